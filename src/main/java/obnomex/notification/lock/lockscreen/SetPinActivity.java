/*
 * Saves a new PIN and turns the PIN on when the typed text has exactly four characters; otherwise
 * a toast asks again. Backing out while no PIN is on leaves a flag for the settings screen.
 */
package obnomex.notification.lock.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ios11.lockscreen.R;

import unnamed.PreferenceStore;

/**
 * Takes a new 4-digit PIN and turns the PIN on.
 */
public class SetPinActivity extends Activity implements View.OnClickListener {
    private EditText pinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        ((TextView) findViewById(R.id.tv_pin_title)).setText("Enter a new 4-digit PIN");
        pinInput = (EditText) findViewById(R.id.edt_pin);
        findViewById(R.id.tv_pin_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String pin = pinInput.getText().toString();
        // Only the length is checked here.
        if (pin.length() == 4) {
            // Passcode is written before SetPasscode turns on; these are the values
            // CheckPinActivity and the lock screen read.
            PreferenceStore.putString(SetPinActivity.this, "Passcode", pin);
            PreferenceStore.putString(SetPinActivity.this, "SetPasscode", "Yes");
            finish();
        } else {
            Toast.makeText(SetPinActivity.this, "Your PIN must have 4 digits", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The PIN switch turns back off when MainActivity resumes; FromSetPinActivity tells it that
        // this change asks for no other PIN screen.
        if (!PreferenceStore.getString(SetPinActivity.this, "SetPasscode").equalsIgnoreCase("Yes")) {
            // Reached when SetPasscode is anything but Yes, including an unset key, which reads
            // "0". After a change of PIN the switch is already Yes, so nothing is written.
            PreferenceStore.putString(SetPinActivity.this, "FromSetPinActivity", "Yes");
        }
        finish();
    }
}
