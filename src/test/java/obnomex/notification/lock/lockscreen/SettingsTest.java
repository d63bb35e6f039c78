/*
 * Tests the rows of the settings screen and how it restores itself on start. Each test starts the
 * settings screen, clicks a row or opens a dialog, and then checks the saved setting, the screen's
 * own views, or the lock screen preview reached through followPreview. The share and rate rows are
 * checked through the intents they start, and the rate prompt through the latest alert dialog.
 */
package obnomex.notification.lock.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextClock;
import android.widget.TextView;

import com.ios11.lockscreen.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen's rows and how it restores itself.
 */
public class SettingsTest extends AppTestBase {
    @Test
    public void resumeRestoresSwitchesAndTimeLockLabelFromTheSettings() {
        set("Screen_Sound", "Yes");
        set("Vibrate", "yes");
        set("Camera", "No");
        set("TimeLock", "600000");
        set("SetPasscode", "maybe");
        MainActivity activity = startApp();
        assertTrue(((Switch) activity.findViewById(R.id.swt_LockSound)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.swt_Vibration)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.swt_Camera)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.swt_Pin)).isChecked());
        assertEquals("No", setting("SetPasscode"));
        // TimeLock is in milliseconds: 600000 ms is 10 minutes, shown as "10m".
        assertEquals("10m", ((TextView) activity.findViewById(R.id.tv_timeLock)).getText().toString());
    }

    @Test
    public void dateFormatDialogSetsTheLockScreenClock() {
        click(startApp(), R.id.rlt_DateFormat);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rdo_12h).performClick();
        // Choosing 12-hour saves TimeFormat as "Yes" and closes the dialog.
        assertEquals("Yes", setting("TimeFormat"));
        assertFalse(dialog.isShowing());
        // The preview clock then uses the 12-hour pattern "h:mm".
        assertEquals("h:mm", ((TextClock) followPreview().findViewById(R.id.tc_lock_clock)).getFormat12Hour());
    }

    @Test
    public void slideTextIsSavedTrimmedOnDoneAndKeptOnCancel() {
        MainActivity activity = startApp();
        click(activity, R.id.rlt_SetTextSlide);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edt_inputtext);
        // With nothing saved, the dialog opens with the default slide text.
        assertEquals("> Slide to unlock", input.getText().toString());
        input.setText("  Hello  ");
        dialog.findViewById(R.id.tv_Done).performClick();
        // Done saves the text with its leading and trailing spaces trimmed: "  Hello  " becomes
        // "Hello".
        assertEquals("Hello", setting("name"));

        click(activity, R.id.rlt_SetTextSlide);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_inputtext)).setText("Other");
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Cancel discards the edit, so the earlier saved text stays.
        assertEquals("Hello", setting("name"));
        assertEquals("Hello", ((TextView) followPreview().findViewById(R.id.tv_slide_text)).getText().toString());
    }

    @Test
    public void lockSoundRowTogglesTheSetting() {
        MainActivity activity = startApp();
        click(activity, R.id.rlt_LockSound);
        // A fresh install has the sound off, since the first click gives "Yes".
        assertEquals("Yes", setting("Screen_Sound"));
        click(activity, R.id.rlt_LockSound);
        assertEquals("No", setting("Screen_Sound"));
    }

    @Test
    public void vibrationRowTogglesTheSettingWithOneSampleVibration() {
        MainActivity activity = startApp();
        click(activity, R.id.rlt_Vibration);
        assertEquals("Yes", setting("Vibrate"));
        // Turning vibration on plays one 100 ms sample.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        click(activity, R.id.rlt_Vibration);
        assertEquals("No", setting("Vibrate"));
    }

    @Test
    public void cameraRowTogglesTheLockScreenShortcut() {
        MainActivity activity = startApp();
        click(activity, R.id.rlt_Camera);
        // The camera shortcut starts on, so one click turns it to "No" and hides its icon in the
        // preview.
        assertEquals("No", setting("Camera"));
        assertFalse(followPreview().findViewById(R.id.img_lock_camera).isShown());
    }

    @Test
    public void timeLockDialogSetsTheDelayAndLabel() {
        MainActivity activity = startApp();
        click(activity, R.id.rlt_timeLock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rdo_1m).performClick();
        // One minute is saved as 60000 ms, labelled "1m", and the dialog closes.
        assertEquals("60000", setting("TimeLock"));
        assertEquals("1m", ((TextView) activity.findViewById(R.id.tv_timeLock)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareRowOffersTheAppLinkAsPlainText() {
        click(startApp(), R.id.rlt_ShareApp);
        Intent chooser = nextStarted();
        // The share is wrapped in a chooser, and the inner intent is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.ios11.lockscreen"));
    }

    @Test
    public void rateYesSavesTheFlagAndOpensTheStoreThenBackClosesAtOnce() {
        MainActivity activity = startApp();
        click(activity, R.id.rlt_RateApp);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Posted work runs before the started intent is read.
        idle();
        // Rating opens the store page for the app through a market link.
        assertEquals("market://details?id=com.ios11.lockscreen", nextStarted().getDataString());
        assertFalse(activity.isFinishing());
        // Clears the dialog record, so the check below proves that the back press opens no new
        // dialog.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once rated, back closes the screen without a prompt.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateLaterClosesWithoutSaving() {
        MainActivity activity = startApp();
        // Before any rating, back shows the rate prompt instead of closing.
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The neutral button closes the screen, and "check" in the "lockscreen" preferences stays
        // 0, which is also what an unsaved key reads as.
        assertEquals(0, app.getSharedPreferences("lockscreen", 0).getInt("check", 0));
    }
}
