/*
 * Tests the lock screen's music page and the notification listener that controls playback. The
 * Config installs ActiveSession as the shadow of every MediaController in these tests, so any
 * controller reports that it takes transport controls and records the media keys sent to it in the
 * static keysReceived list instead of passing them on. The first test drives the page's volume
 * slider and album art, then closes the page. The second connects the listener, checks what it
 * saves and which binder it returns, then sends playback commands to a playing session.
 */
package obnomex.notification.lock.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

import com.ios11.lockscreen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

import java.util.ArrayList;
import java.util.List;

import obnomex.notification.lock.lockscreen.layouts.MusicPage1Layout;
import obnomex.notification.lock.lockscreen.ultils.ControllOrStartSystemActivity;
import obnomex.notification.lock.lockscreen.ultils.ILockMainActivity;

/**
 * The music page and the notification listener behind it.
 */
@Config(shadows = MusicTest.ActiveSession.class)
public class MusicTest extends AppTestBase {
    /**
     * Shared by every ActiveSession shadow and both tests, and static, so it keeps entries across
     * tests; it is cleared just before the commands whose keys are checked.
     */
    static final List<String> keysReceived = new ArrayList<>();

    /** A media session that takes transport controls and records the media keys it is sent. */
    @Implements(MediaController.class)
    public static class ActiveSession extends ShadowMediaController {
        /**
         * Every shadowed controller reports that it handles transport controls, so any check of
         * these flags for that support passes.
         */
        @Implementation
        protected long getFlags() {
            return MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
        }

        /**
         * Each key is stored as "action:keyCode", so ACTION_DOWN (0) of KEYCODE_MEDIA_PLAY (126)
         * becomes "0:126"; returning true reports the event as handled.
         */
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            keysReceived.add(event.getAction() + ":" + event.getKeyCode());
            return true;
        }
    }

    @Test
    public void volumeSliderSetsMusicVolumeAndAlbumArtOpensTheMusicApp() {
        // ACCESS is saved as true before the lock screen is shown, so the music page starts with
        // access already on.
        app.getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putBoolean("ACCESS", true).commit();
        ILockMainActivity lock = showLockScreen();
        ((android.widget.SeekBar) lock.findViewById(R.id.dsb_volume_mode)).setProgress(5);
        // Slider progress 5 must come out as music stream volume 5, one to one.
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        lock.findViewById(R.id.album_art).performClick();
        // The helper activity started by the album art click must already be finishing, and the
        // intent it starts next is the one checked below.
        assertTrue(follow(ControllOrStartSystemActivity.class).isFinishing());
        Intent music = nextStarted();
        assertEquals(Intent.ACTION_MAIN, music.getAction());
        // The music app is reached through a main-action intent whose selector carries the music
        // app category, not through one named app.
        assertTrue(music.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));

        // With access on but nothing bound (this SDK has no IRemoteControlDisplay), closing the page unbinds nothing.
        MusicPage1Layout.getInstance().detach();
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void listenerRecordsAccessHandsOutItsBinderAndReachesTheActiveSession() {
        // The service is built and created but never bound, so its callbacks below are called
        // directly.
        NotiLockOS10NotificationListener listener = Robolectric.buildService(NotiLockOS10NotificationListener.class).create().get();
        listener.onListenerConnected();
        assertTrue(app.getSharedPreferences("SAVE", Context.MODE_PRIVATE).getBoolean("ACCESS", false));
        Intent bind = new Intent("com.lockscreen.notification.os10.forandroidn.BIND_RC_CONTROL_SERVICE");
        // Only the custom bind action gets a LocalBinder, and that binder returns this same
        // listener; the empty intent below gets some other binder.
        assertSame(listener, ((NotiLockOS10NotificationListener.LocalBinder) listener.onBind(bind)).getService());
        assertFalse(listener.onBind(new Intent()) instanceof NotiLockOS10NotificationListener.LocalBinder);

        MediaController session = new MediaSession(app, "player").getController();
        // Playing at 4000 ms with speed 1, so the listener has a known position to report.
        shadowOf(session).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 4000, 1).build());
        // The session's controller is added to the session manager's shadow before
        // registerRemoteController runs, so the lookup there can find it.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(session);
        listener.registerRemoteController();
        // Drops keys left by earlier calls, since the list is static.
        keysReceived.clear();
        listener.play();
        listener.next();
        // Each command sends a down then an up event: play uses KEYCODE_MEDIA_PLAY (126) and next
        // uses KEYCODE_MEDIA_NEXT (87), in call order.
        assertEquals(List.of("0:126", "1:126", "0:87", "1:87"), keysReceived);
        // The position comes from the session's playback state, 4000 ms.
        assertEquals(4000, listener.getPosition());
    }
}
