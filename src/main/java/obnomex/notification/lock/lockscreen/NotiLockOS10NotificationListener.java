/*
 * Connects the platform's media remote control to the lock screen's music page. A component in the
 * same process binds with the private action, gets this service from LocalBinder, calls
 * registerRemoteController and sets its own update listener. Playback, metadata and transport
 * updates then arrive here and are passed on to that listener. Play, pause, next, previous and
 * seek go back out through the same controller. registerRemoteController must run before any
 * control call, since every control call uses the controller it creates.
 */
package obnomex.notification.lock.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.view.KeyEvent;

/**
 * With notification access granted, this listener reaches the active media session through a
 * RemoteController, for the lock screen's music page. The platform looks up the media sessions by
 * the RemoteController's listener class, so this service is that listener and hands each update on.
 */
public class NotiLockOS10NotificationListener extends NotificationListenerService implements RemoteController.OnClientUpdateListener {
    /**
     * Only binds with this action get the local binder; the system's own binding as a notification
     * listener falls through to the superclass.
     */
    private static final String ACTION_BIND_RC_CONTROL = "com.lockscreen.notification.os10.forandroidn.BIND_RC_CONTROL_SERVICE";
    private final IBinder localBinder = new LocalBinder();
    private RemoteController remoteController;
    private RemoteController.OnClientUpdateListener clientUpdateListener;

    /**
     * Hands a caller in the same process the service object itself.
     */
    public class LocalBinder extends Binder {
        public NotiLockOS10NotificationListener getService() {
            return NotiLockOS10NotificationListener.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (ACTION_BIND_RC_CONTROL.equals(intent.getAction())) {
            return localBinder;
        }
        return super.onBind(intent);
    }

    /**
     * The system connects the listener only once the user has granted notification access.
     */
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Stored in the "SAVE" preferences file, not in PreferenceStore's file, so PreferenceStore
        // never reads this flag.
        getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putBoolean("ACCESS", true).apply();
    }

    public void setClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
        // Null stops the forwarding, and updates that arrive with no listener are dropped.
        clientUpdateListener = listener;
    }

    public void registerRemoteController() {
        // The service acts as both the context and the update listener.
        remoteController = new RemoteController(this, this);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerRemoteController(remoteController);
    }

    /**
     * Unregisters whichever controller the last registerRemoteController call created.
     */
    public void unregisterRemoteController() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterRemoteController(remoteController);
    }

    public void play() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public void pause() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    public void next() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void previous() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    private void sendMediaKey(int keyCode) {
        // Both events carry the same time, so the player sees one complete press: key down, then
        // key up.
        long now = SystemClock.uptimeMillis();
        remoteController.sendMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        remoteController.sendMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }

    public void seekTo(long position) {
        remoteController.seekTo(position);
    }

    public long getPosition() {
        return remoteController.getEstimatedMediaPosition();
    }

    @Override
    public void onClientChange(boolean clearing) {
        if (clientUpdateListener != null) {
            clientUpdateListener.onClientChange(clearing);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        if (clientUpdateListener != null) {
            clientUpdateListener.onClientPlaybackStateUpdate(state);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        if (clientUpdateListener != null) {
            clientUpdateListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
        }
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        if (clientUpdateListener != null) {
            clientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
        }
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        if (clientUpdateListener != null) {
            clientUpdateListener.onClientMetadataUpdate(metadataEditor);
        }
    }
}
