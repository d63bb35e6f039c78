/*
 * Launches the dialer or a music app for the lock screen, then finishes at once. An unknown or
 * missing key_start just finishes. A static handle is set only while the activity exists.
 */
package obnomex.notification.lock.lockscreen.ultils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a system app from the lock screen, as the extra key_start says ("emergency" or "music"),
 * then closes. It has no screen of its own.
 */
public class ControllOrStartSystemActivity extends Activity {
    private static ControllOrStartSystemActivity instance;

    public static ControllOrStartSystemActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        String start = getIntent().getStringExtra("key_start");
        if ("emergency".equals(start)) {
            startEmergency();
        } else if ("music".equals(start)) {
            startMusic();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public void startEmergency() {
        startSystemActivity(new Intent(Intent.ACTION_DIAL));
    }

    public void startMusic() {
        // Builds a launcher intent whose selector picks an app in the music category.
        startSystemActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC));
    }

    private void startSystemActivity(Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the intent, the failure is only logged; the finish below still runs,
            // so this activity never stays open.
            e.printStackTrace();
        }
        finish();
    }
}
