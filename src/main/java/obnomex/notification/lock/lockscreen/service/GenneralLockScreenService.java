/*
 * Shows the lock screen whenever it is started. While alive it keeps a static handle to itself, so
 * the lock screen and LockServiceController can call it directly. showLockScreen(false) is the way
 * out: it finishes the lock screen and stops the service, which clears the handle.
 */
package obnomex.notification.lock.lockscreen.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import obnomex.notification.lock.lockscreen.ultils.ILockMainActivity;

/**
 * Shows the lock screen when started, and stops once it is unlocked.
 */
public class GenneralLockScreenService extends Service {
    /**
     * Needed to start the lock screen from the background.
     */
    public static final String requiredPermission = Manifest.permission.SYSTEM_ALERT_WINDOW;
    private static GenneralLockScreenService instance;

    public static GenneralLockScreenService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showLockScreen(true);
        // If the process is killed, the system does not restart the service; the next delayed lock
        // from LockServiceController starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * true starts the lock screen unless it already shows; false unlocks it and stops the service.
     */
    public void showLockScreen(boolean show) {
        if (show) {
            // Keeps a second lock screen from opening while one already shows.
            if (ILockMainActivity.getInstance() == null) {
                Intent intent = new Intent(this, ILockMainActivity.class);
                // Needed because a service has no task of its own to start an activity into.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            if (ILockMainActivity.getInstance() != null) {
                ILockMainActivity.getInstance().unlock();
            }
            stopSelf();
        }
    }
}
