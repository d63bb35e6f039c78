/*
 * Watches screen on and off broadcasts through one receiver registered on the application context.
 * Every broadcast first cancels any pending lock, and a screen-off then posts a new one on the
 * main looper after TimeLock milliseconds. When it fires, the running lock service is asked to
 * show the lock screen, or the service is started if it is not running. start and stop may be
 * called repeatedly, because the watching flag keeps the receiver registered at most once.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import obnomex.notification.lock.lockscreen.service.GenneralLockScreenService;

/**
 * While started, turning the screen off shows the lock screen after the TimeLock delay
 * (milliseconds). Turning the screen back on before then cancels that pending lock.
 */
public class LockServiceController {
    private static LockServiceController instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean watching = false;

    private final Runnable showLockScreen = new Runnable() {
        @Override
        public void run() {
            if (GenneralLockScreenService.getInstance() != null) {
                GenneralLockScreenService.getInstance().showLockScreen(true);
            } else {
                context.startService(new Intent(context, GenneralLockScreenService.class));
            }
        }
    };

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            handler.removeCallbacks(showLockScreen);
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // An unset TimeLock reads "0", so the lock shows on the next looper pass. Example:
                // with a 5000 ms delay, screen off at 0 and on at 4000 removes the pending run,
                // and nothing opens.
                long delay = Long.parseLong(PreferenceStore.getString(context, "TimeLock"));
                handler.postDelayed(showLockScreen, delay);
            }
        }
    };

    private LockServiceController(Context context) {
        this.context = context;
    }

    public static LockServiceController getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Any other application context gets a new controller, whose receiver is not yet
        // registered.
        if (instance == null || instance.context != appContext) {
            instance = new LockServiceController(appContext);
        }
        return instance;
    }

    public void start() {
        if (!watching) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenReceiver, filter);
            watching = true;
        }
    }

    public void stop() {
        // Cancelled first so that a lock already posted cannot fire after stop.
        handler.removeCallbacks(showLockScreen);
        if (watching) {
            context.unregisterReceiver(screenReceiver);
            watching = false;
        }
    }
}
