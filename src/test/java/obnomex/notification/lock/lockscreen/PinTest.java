/*
 * Tests the PIN screens reached from the settings screen. Turning the PIN row on opens
 * SetPinActivity, turning it off or changing the PIN opens CheckPinActivity first, and each test
 * checks the saved "Passcode" and "SetPasscode" values and the PIN switch after returning.
 * storePin seeds a saved PIN of 1234, and enter types a PIN and presses done. Most tests end by
 * checking that nothing else was started after the return.
 */
package obnomex.notification.lock.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Switch;

import com.ios11.lockscreen.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The PIN screens, from the settings screen and back to it.
 */
public class PinTest extends AppTestBase {
    @Test
    public void pinOnTakesFourDigitsOnly() {
        click(startApp(), R.id.rlt_Pin);
        SetPinActivity setPin = follow(SetPinActivity.class);
        enter(setPin, "123");
        // Three digits are refused with a toast, and the saved Passcode stays "0", its value
        // before any PIN is set.
        assertEquals("Your PIN must have 4 digits", ShadowToast.getTextOfLatestToast());
        assertEquals("0", setting("Passcode"));
        enter(setPin, "1234");
        // A four-digit PIN is saved and the screen finishes itself.
        assertTrue(setPin.isFinishing());
        assertEquals("1234", setting("Passcode"));
        backToMain();
        assertTrue(pinSwitch().isChecked());
        assertNull(nextStarted());
    }

    @Test
    public void pinOnThenBackLeavesPinOffWithNoOtherPrompt() {
        click(startApp(), R.id.rlt_Pin);
        follow(SetPinActivity.class).onBackPressed();
        backToMain();
        assertFalse(pinSwitch().isChecked());
        // Backing out of the new-PIN screen saves SetPasscode as "No".
        assertEquals("No", setting("SetPasscode"));
        assertNull(nextStarted());
    }

    @Test
    public void pinOffAsksForThePinAndRefusesAWrongOne() {
        storePin();
        click(startApp(), R.id.rlt_Pin);
        CheckPinActivity checkPin = follow(CheckPinActivity.class);
        enter(checkPin, "9999");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN clears the field and leaves the screen open for another try.
        assertEquals("", ((EditText) checkPin.findViewById(R.id.edt_pin)).getText().toString());
        assertFalse(checkPin.isFinishing());
        enter(checkPin, "1234");
        // Only the correct PIN turns SetPasscode to "No".
        assertEquals("No", setting("SetPasscode"));
        backToMain();
        assertFalse(pinSwitch().isChecked());
        assertNull(nextStarted());
    }

    @Test
    public void pinOffThenBackLeavesPinOnWithNoOtherPrompt() {
        storePin();
        click(startApp(), R.id.rlt_Pin);
        follow(CheckPinActivity.class).onBackPressed();
        backToMain();
        assertTrue(pinSwitch().isChecked());
        assertEquals("Yes", setting("SetPasscode"));
        assertNull(nextStarted());
        // A second click on the row must lead to the PIN check again after the cancelled one.
        click(main.get(), R.id.rlt_Pin);
        follow(CheckPinActivity.class);
    }

    @Test
    public void changePinNeedsAPinThenTheOldOneBeforeTheNew() {
        click(startApp(), R.id.rlt_ChangePin);
        // With no PIN saved, the change row only shows a toast and starts nothing.
        assertEquals("Please fill-in your PIN!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        storePin();
        click(main.get(), R.id.rlt_ChangePin);
        enter(follow(CheckPinActivity.class), "1234");
        // The old PIN is checked first, then the new one is set and replaces it.
        enter(follow(SetPinActivity.class), "5678");
        assertEquals("5678", setting("Passcode"));
    }

    @Test
    public void lockOffWithAPinAsksForItAndBackKeepsTheLockOn() {
        storePin();
        set("Start", "Yes");
        click(startApp(), R.id.rlt_Enable_Screen);
        // Start is already "No" right after the click, before any PIN is entered.
        assertEquals("No", setting("Start"));
        follow(CheckPinActivity.class).onBackPressed();
        backToMain();
        assertTrue(((Switch) main.get().findViewById(R.id.swt_Enable_Screen)).isChecked());
        // Backing out of the check puts Start back to "Yes" and the switch back on.
        assertEquals("Yes", setting("Start"));
    }

    /**
     * Writes both values that a set PIN leaves: the digits and the "Yes" flag.
     */
    private void storePin() {
        set("Passcode", "1234");
        set("SetPasscode", "Yes");
    }

    private Switch pinSwitch() {
        return main.get().findViewById(R.id.swt_Pin);
    }

    /**
     * The text is set before done is pressed, so the screen reads the field when done is clicked.
     */
    private static void enter(Activity pinScreen, String pin) {
        ((EditText) pinScreen.findViewById(R.id.edt_pin)).setText(pin);
        click(pinScreen, R.id.tv_pin_done);
    }
}
