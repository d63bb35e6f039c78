/*
 * Tests of showing and unlocking the lock screen, each starting the app from scratch and following
 * the screens it opens. Settings are written before the lock screen is built, because it reads
 * them only in onCreate. Unset keys read "0", and several tests rely on that for defaults: no PIN,
 * a 24-hour clock, the default slide text, the camera shown and no vibration.
 */
package obnomex.notification.lock.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.ios11.lockscreen.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import obnomex.notification.lock.lockscreen.layouts.MusicPage1Layout;
import obnomex.notification.lock.lockscreen.layouts.PasscodeScreenLayout;
import obnomex.notification.lock.lockscreen.service.GenneralLockScreenService;
import obnomex.notification.lock.lockscreen.ultils.ILockMainActivity;

/**
 * Showing the lock screen and unlocking it.
 */
public class LockScreenTest extends AppTestBase {
    @Test
    public void previewShowsTheLockScreenOnceWhileItShows() {
        ILockMainActivity lock = showLockScreen();
        assertSame(lock, ILockMainActivity.getInstance());
        // follow already took the earlier starts, so any start found now would come from this
        // second preview.
        click(main.get(), R.id.rlt_preview);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(nextStarted());
    }

    @Test
    public void lockOnShowsTheLockScreenWhenTheScreenTurnsOffAndOffStopsWatching() {
        MainActivity activity = startApp();
        // Enabling the lock writes Start Yes, and the screen-off that follows starts the service
        // at once, since an unset TimeLock gives a zero delay.
        click(activity, R.id.rlt_Enable_Screen);
        assertEquals("Yes", setting("Start"));
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(GenneralLockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Turning the lock off stops the watch, so a later screen-off starts nothing.
        click(activity, R.id.rlt_Enable_Screen);
        assertEquals("No", setting("Start"));
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenOffWaitsForTheTimeLockDelayAndScreenOnCancelsIt() {
        MainActivity activity = startApp();
        click(activity, R.id.rlt_timeLock);
        // Picks the five-second option in the time-lock dialog before the lock is enabled.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rdo_5s).performClick();
        click(activity, R.id.rlt_Enable_Screen);
        screen(Intent.ACTION_SCREEN_OFF);
        // Screen on at 4 s cancels the pending lock, and 5 more seconds pass with no start; a
        // fresh screen-off then starts the service once the full delay has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        screen(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(app).getNextStartedService());

        screen(Intent.ACTION_SCREEN_OFF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void lockScreenShowsTheSettingsWithTheMusicPage() {
        set("imageid", "2");
        ILockMainActivity lock = showLockScreen();
        View root = lock.findViewById(R.id.rlt_lock_root);
        // The background must be a bitmap whose corner pixel matches the second built-in
        // wallpaper; the clock, slide text and camera checks cover the unset defaults.
        assertEquals(0xFF1B5E20, ((BitmapDrawable) root.getBackground()).getBitmap().getPixel(0, 0));
        assertEquals("HH:mm", ((TextClock) lock.findViewById(R.id.tc_lock_clock)).getFormat24Hour());
        assertEquals("> Slide to unlock", ((TextView) lock.findViewById(R.id.tv_slide_text)).getText().toString());
        assertTrue(lock.findViewById(R.id.img_lock_camera).isShown());
        // The music page sits on the lock screen's root.
        assertSame(root, MusicPage1Layout.getInstance().getParent());
    }

    @Test
    public void cameraShortcutOpensTheCamera() {
        showLockScreen().findViewById(R.id.img_lock_camera).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextStarted().getAction());
    }

    @Test
    public void slideWithoutPinUnlocksAndStopsTheService() {
        ILockMainActivity lock = showLockScreen();
        slide(lock);
        // Without a PIN the slide goes through the service, which finishes the lock screen and
        // stops itself.
        assertTrue(lock.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void passcodePageUnlocksOnlyWithTheRightPin() {
        set("Passcode", "1234");
        set("SetPasscode", "Yes");
        set("Vibrate", "Yes");
        set("Screen_Sound", "Yes");
        ILockMainActivity lock = showLockScreen();
        slide(lock);
        // After the slide, the passcode page is attached to the lock screen's root.
        PasscodeScreenLayout page = PasscodeScreenLayout.getInstance();
        assertSame(lock.findViewById(R.id.rlt_lock_root), page.getParent());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        press(page, R.id.btn_layout_passcode_number1);
        // Each key tap vibrates for 30 ms and fills the next dot, and clear empties the dots.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        assertTrue(filled(page, R.id.img_layout_passcode_shape1));
        assertFalse(filled(page, R.id.img_layout_passcode_shape2));
        press(page, R.id.txv_layout_passcode_clear);
        assertFalse(filled(page, R.id.img_layout_passcode_shape1));

        // Four wrong digits go in without idling, and one more key follows before the looper runs.
        for (int key : new int[]{R.id.btn_layout_passcode_number1, R.id.btn_layout_passcode_number2, R.id.btn_layout_passcode_number3, R.id.btn_layout_passcode_number5}) {
            page.findViewById(key).performClick();
        }
        page.findViewById(R.id.btn_layout_passcode_number0).performClick();
        assertEquals("48.0dip", ShadowToast.getTextOfLatestToast());
        // Once the looper idles, the wrong PIN starts an animation on the show-passcode view,
        // vibrates for 100 ms and empties the dots, and the lock stays.
        idle();
        assertFalse(shadowOf((View) page.findViewById(R.id.rlt_layout_show_passcode_pass)).getAnimations().isEmpty());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertFalse(filled(page, R.id.img_layout_passcode_shape4));
        assertFalse(lock.isFinishing());

        // The right PIN, 1234, finishes the lock screen and stops the service.
        for (int key : new int[]{R.id.btn_layout_passcode_number1, R.id.btn_layout_passcode_number2, R.id.btn_layout_passcode_number3, R.id.btn_layout_passcode_number4}) {
            press(page, key);
        }
        assertTrue(lock.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void wrongPinDoesNotVibrateWhenVibrationIsOff() {
        set("Passcode", "1234");
        set("SetPasscode", "Yes");
        ILockMainActivity lock = showLockScreen();
        slide(lock);
        for (int i = 0; i < 4; i++) {
            press(PasscodeScreenLayout.getInstance(), R.id.btn_layout_passcode_number9);
        }
        // Vibrate was left unset, so the four wrong nines give no vibration at all.
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(lock.isFinishing());
    }

    @Test
    public void backHidesThePasscodePageAndOtherwiseKeepsTheLock() {
        set("SetPasscode", "Yes");
        ILockMainActivity lock = showLockScreen();
        slide(lock);
        // The first Back detaches the passcode page, and the second leaves the lock screen open.
        lock.onBackPressed();
        assertNull(PasscodeScreenLayout.getInstance().getParent());
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
    }

    @Test
    public void emergencyOpensTheDialer() {
        set("SetPasscode", "Yes");
        ILockMainActivity lock = showLockScreen();
        slide(lock);
        press(PasscodeScreenLayout.getInstance(), R.id.txv_layout_passcode_emergency);
        // The emergency key starts the system-app activity, which opens the dialer and finishes at
        // once.
        assertTrue(follow(obnomex.notification.lock.lockscreen.ultils.ControllOrStartSystemActivity.class).isFinishing());
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
    }

    private void screen(String action) {
        // Sent on the application, where LockServiceController's receiver listens; it is delivered
        // when the looper idles.
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private static void slide(ILockMainActivity lock) {
        View text = lock.findViewById(R.id.tv_slide_text);
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves to half the text's width from x 10. On a 300 px text that is a move of 140 px,
        // over the 100 px third, so it counts as a slide.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, text.getWidth() / 2f, 10, 0));
        idle();
    }

    private static void press(View page, int key) {
        page.findViewById(key).performClick();
        idle();
    }

    private static boolean filled(View page, int dot) {
        ImageView image = page.findViewById(dot);
        // A dot counts as filled when its bitmap is white at (12, 12).
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(12, 12) == Color.WHITE;
    }
}
