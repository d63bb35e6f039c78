/*
 * Shows a lock-screen music panel with the current track's title, album, artist, artwork and
 * position, and sends playback commands through a bound NotiLockOS10NotificationListener service.
 * inflate stores the context, parent and instance in static fields, and attach must come after it:
 * attach adds the view to the parent and binds the service, but only when the "ACCESS" preference
 * is true and the platform class android.media.IRemoteControlDisplay loads. Once connected, the
 * service forwards RemoteController callbacks to remoteListener, which updates the views, while
 * progressUpdater polls the position once a second. detach undoes the binding and stops polling,
 * and every control does nothing while bound is false.
 */
package obnomex.notification.lock.lockscreen.layouts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import obnomex.notification.lock.lockscreen.NotiLockOS10NotificationListener;
import obnomex.notification.lock.lockscreen.customviews.BlurringViewiLockScreen;
import obnomex.notification.lock.lockscreen.ultils.ControllOrStartSystemActivity;

import io.monsterx.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MusicPage1Layout extends RelativeLayout implements View.OnClickListener {
    /**
     * These statics are shared by every instance and overwritten by each inflate call, so only the
     * most recently inflated panel is reachable through them.
     */
    public static MusicPage1Layout instance;
    public static Context context;
    public static ViewGroup parentView;
    public BlurringViewiLockScreen blurView;
    protected ImageView prevButton, playPauseButton, nextButton;
    protected TextView titleText, albumText, artistText;
    public ImageView albumArt;
    protected SeekBar trackScrubber;
    private SharedPreferences prefs;
    protected NotiLockOS10NotificationListener notificationListener;
    /**
     * True only between onServiceConnected and a disconnect or detach; every call on
     * notificationListener checks it first, because the field is null until the first connection.
     */
    protected boolean bound = false;
    /**
     * Records that bindService was called, so detach calls unbindService exactly once even if the
     * connection never completed.
     */
    private boolean bindRequested = false;
    private RemoteController.OnClientUpdateListener remoteListener = new RemoteController.OnClientUpdateListener() {
        // Mirrors the position-update flag from the last transport-control update; a PLAYING state
        // starts polling only while this is true.
        private boolean transportControlEnabled = false;

        // checks the position update flag (0x100)
        private boolean isFlagSet(int mask) {
            // Only FLAG_KEY_MEDIA_POSITION_UPDATE is tested, whatever else is set; for example,
            // flags 0x101 give true and 0x001 give false.
            if ((mask & RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE) != 0) {
                return true;
            }
            return false;
        }

        @Override
        public void onClientChange(boolean clearing) {
        }

        @Override
        public void onClientPlaybackStateUpdate(int state) {
            switch (state) {
                case RemoteControlClient.PLAYSTATE_PLAYING:
                    if (transportControlEnabled) {
                        handler.post(progressUpdater);
                    }
                    playing = true;
                    playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_action_background));
                    break;
                // Every state other than PLAYING, such as paused, stopped or buffering, stops
                // polling and shows the non-playing icon.
                default:
                    handler.removeCallbacks(progressUpdater);
                    playing = false;
                    playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_bg));
                    break;
            }
        }

        @Override
        public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
            switch (state) {
                case RemoteControlClient.PLAYSTATE_PLAYING:
                    if (transportControlEnabled) {
                        handler.post(progressUpdater);
                    }
                    playing = true;
                    playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_action_background));
                    break;
                default:
                    handler.removeCallbacks(progressUpdater);
                    playing = false;
                    playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_bg));
                    break;
            }
            // update progress
            if (duration != 0) {
                trackScrubber.setProgress((int) ((currentPosMs * trackScrubber.getMax()) / duration));
            }
        }

        @Override
        public void onClientTransportControlUpdate(int transportControlFlags) {
            // The scrubber is enabled and polled only when the client reports position updates;
            // otherwise it is frozen and the updater is removed.
            this.transportControlEnabled = isFlagSet(transportControlFlags);
            if (transportControlEnabled) {
                trackScrubber.setEnabled(true);

                handler.post(progressUpdater);
            } else {
                trackScrubber.setEnabled(false);

                handler.removeCallbacks(progressUpdater);
            }
        }

        @Override
        public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
            // update the textviews and artwork
            artistText.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, context.getString(R.dimen.notification_large_icon_width))));
            titleText.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, context.getString(R.dimen.notification_large_icon_width)));
            albumText.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, context.getString(R.dimen.notification_large_icon_width)));
            // A missing duration becomes 1 rather than 0, so the non-zero checks before each
            // division still pass.
            duration = metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 1);
            // A null artwork bitmap clears the image left by the previous track.
            albumArt.setImageBitmap(metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null));
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast only works if the service runs in this process and returns its LocalBinder
            // from onBind.
            NotiLockOS10NotificationListener.LocalBinder localBinder = (NotiLockOS10NotificationListener.LocalBinder) binder;
            notificationListener = localBinder.getService();
            // The controller is registered before the listener is handed over, so updates reach
            // remoteListener from then on.
            notificationListener.registerRemoteController();
            notificationListener.setClientUpdateListener(remoteListener);

            bound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only bound is cleared here; bindRequested stays true so detach still unbinds the
            // connection.
            bound = false;
        }
    };
    /**
     * Created on the constructing thread, normally the main thread for views, so posted runnables
     * touch the views there.
     */
    protected Handler handler = new Handler();
    protected boolean playing = false;
    protected long duration = 1;
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 1000 ms only while bound and the duration is non-zero;
            // otherwise it stops, and removeCallbacks also ends the loop.
            if (bound && duration != 0) {
                // update progress
                trackScrubber.setProgress((int) ((notificationListener.getPosition() * trackScrubber.getMax()) / duration));

                // check again in a second
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MusicPage1Layout(Context context) {
        super(context);
    }

    public MusicPage1Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPage1Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parent supplies layout params but the view is not attached yet (false); context is
     * stored before inflating because onFinishInflate reads it.
     */
    public static MusicPage1Layout inflate(Context context, ViewGroup parent) {
        MusicPage1Layout.context = context;
        parentView = parent;
        instance = (MusicPage1Layout) LayoutInflater.from(context).inflate(com.ios11.lockscreen.R.layout.music_page1_layout, parent, false);
        return instance;
    }

    public static MusicPage1Layout getInstance() {
        return instance;
    }

    /**
     * Requires inflate to have set parentView and context; addView throws if this view already has
     * a parent, so each attach must be paired with detach.
     */
    public void attach() {
        parentView.addView(this);

        prefs = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE);

        try {
            // Probes for a hidden platform class; if it is missing, ClassNotFoundException skips
            // binding, and the panel shows with all playback controls inactive.
            Class.forName("android.media.IRemoteControlDisplay");

            try {
                prefs = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
                Log.d("sharedPreferences", "sharedPreferences: " + prefs.getBoolean("ACCESS", false));
                // The "ACCESS" flag in the "SAVE" preferences gates binding here and again inside
                // bindNotificationService.
                if (prefs.getBoolean("ACCESS", false)) {
                    bindNotificationService();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        requestFocus();
        requestLayout();

    }

    private void bindNotificationService() {
        if (prefs.getBoolean("ACCESS", false)) {

            // setPackage limits the action-based intent to a service in this app's own package.
            Intent notificationIntent = new Intent("com.lockscreen.notification.os10.forandroidn.BIND_RC_CONTROL_SERVICE");
            notificationIntent.setPackage(getContext().getPackageName());
            context.bindService(notificationIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            bindRequested = true;
        }
    }

    public void detach() {
        parentView.removeView(this);
        if (bindRequested) {
            if (bound) {
                // The remote controller is unregistered while the binding is still live, before
                // unbindService releases it.
                notificationListener.unregisterRemoteController();
            }
            context.unbindService(serviceConnection);
            bindRequested = false;
            bound = false;
        }
        // Polling is stopped even when no binding was ever requested.
        handler.removeCallbacks(progressUpdater);

        clearFocus();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        blurView = (BlurringViewiLockScreen) findViewById(com.ios11.lockscreen.R.id.blurring_view_control_music);
        prevButton = (ImageView) findViewById(com.ios11.lockscreen.R.id.prev_button);
        playPauseButton = (ImageView) findViewById(com.ios11.lockscreen.R.id.play_pause_button);
        nextButton = (ImageView) findViewById(com.ios11.lockscreen.R.id.next_button);
        titleText = (TextView) findViewById(com.ios11.lockscreen.R.id.title_text);
        albumText = (TextView) findViewById(com.ios11.lockscreen.R.id.album_text);
        artistText = (TextView) findViewById(com.ios11.lockscreen.R.id.artist_text);
        albumArt = (ImageView) findViewById(com.ios11.lockscreen.R.id.album_art);
        trackScrubber = (SeekBar) findViewById(com.ios11.lockscreen.R.id.track_scrubber);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        albumArt.setOnClickListener(this);
        trackScrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Polling resumes once the finger lifts, so the scrubber follows playback again.
                handler.post(progressUpdater);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling pauses during a drag so its setProgress calls do not pull the thumb away
                // from the finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (bound && fromUser) {
                    // Only user drags seek, so setProgress calls from polling never trigger a
                    // seek; for example, duration 200000, progress 50 and max 100 seek to 100000
                    // ms.
                    notificationListener.seekTo((duration * progress) / seekBar.getMax());
                }
            }
        });

        DiscreteSeekBar volumeBar = (DiscreteSeekBar) findViewById(com.ios11.lockscreen.R.id.dsb_volume_mode);
        // Reads the static context, which inflate sets before inflation triggers this method.
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The volume bar spans 0 to the music stream's maximum and starts at its current level.
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(volume);

        volumeBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Flags 0 change the music volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ios11.lockscreen.R.id.prev_button:
                if (bound) {
                    notificationListener.previous();
                }
                break;
            case com.ios11.lockscreen.R.id.play_pause_button:
                if (bound) {
                    // Play or pause is chosen from the state last reported to remoteListener, not
                    // from a fresh query.
                    if (playing) {
                        notificationListener.pause();
                    } else {
                        notificationListener.play();
                    }
                }
                break;
            case com.ios11.lockscreen.R.id.next_button:
                if (bound) {
                    notificationListener.next();
                }
                break;

            case com.ios11.lockscreen.R.id.album_art:
                // Reuses a running ControllOrStartSystemActivity; otherwise it starts one with
                // "key_start" set to "music", and FLAG_ACTIVITY_NEW_TASK lets a non-Activity
                // context start it.
                if (ControllOrStartSystemActivity.getInstance() != null) {
                    ControllOrStartSystemActivity.getInstance().startMusic();
                } else {
                    Intent intent = new Intent(context, ControllOrStartSystemActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("key_start", "music");
                    context.startActivity(intent);
                }
                break;
        }
    }
}
