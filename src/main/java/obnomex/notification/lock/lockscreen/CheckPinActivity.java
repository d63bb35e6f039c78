/*
 * Checks the typed PIN against the stored Passcode. On a match it carries out the change that the
 * starting intent asks for, chosen by its boolean extras in the order change_pin, then
 * question_pin. A wrong PIN clears the field and keeps the screen open. Backing out writes the
 * settings that tell the settings screen how to undo the change when it resumes.
 */
package obnomex.notification.lock.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ios11.lockscreen.R;

import unnamed.PreferenceStore;

/**
 * Asks for the stored PIN before the settings screen turns the lock off (enable_lock), turns the
 * PIN off (question_pin) or changes it (change_pin).
 */
public class CheckPinActivity extends Activity implements View.OnClickListener {
    private EditText pinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        ((TextView) findViewById(R.id.tv_pin_title)).setText("Enter your PIN");
        pinInput = (EditText) findViewById(R.id.edt_pin);
        findViewById(R.id.tv_pin_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The match is an exact string comparison with no trimming, and each of the three cases
        // finishes only after it.
        if (pinInput.getText().toString().equals(PreferenceStore.getString(CheckPinActivity.this, "Passcode"))) {
            if (getIntent().getBooleanExtra("change_pin", false)) {
                // This screen still finishes below, so backing out of the new-PIN screen returns
                // to the settings screen, not here.
                startActivity(new Intent(CheckPinActivity.this, SetPinActivity.class));
            } else if (getIntent().getBooleanExtra("question_pin", false)) {
                PreferenceStore.putString(CheckPinActivity.this, "SetPasscode", "No");
            }
            // With enable_lock the lock was already turned off, and stays off.
            finish();
        } else {
            Toast.makeText(CheckPinActivity.this, "Wrong PIN", Toast.LENGTH_SHORT).show();
            // Cleared so the next try starts from an empty field.
            pinInput.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out undoes the change that opened this screen when MainActivity resumes.
        if (getIntent().getBooleanExtra("enable_lock", false)) {
            PreferenceStore.putString(CheckPinActivity.this, "Start", "Yes");
        } else if (getIntent().getBooleanExtra("question_pin", false)) {
            // The PIN switch turns back on then; this tells it to open no new PIN screen.
            PreferenceStore.putString(CheckPinActivity.this, "CheckPassCodeToUnLock", "1");
        }
        finish();
    }
}
