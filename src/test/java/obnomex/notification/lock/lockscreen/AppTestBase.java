/*
 * Base for Robolectric tests that drive the real app from its launch intent. Started activities
 * and the service are not run automatically: the test takes each start the app recorded, checks
 * its target and builds it by hand, so every step is explicit. Work posted to the main looper runs
 * when idle() is called. After each test every built activity and the service are destroyed, which
 * clears their static handles before the next test.
 */
package obnomex.notification.lock.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import obnomex.notification.lock.lockscreen.service.GenneralLockScreenService;
import obnomex.notification.lock.lockscreen.ultils.ILockMainActivity;
import unnamed.PreferenceStore;

/**
 * Runs the app as a user would: from the launcher's intent, following each activity and service
 * that it starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> main;
    protected ServiceController<GenneralLockScreenService> service;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    protected MainActivity startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.ios11.lockscreen");
        // setup runs create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return main.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected Intent nextStarted() {
        // Consumes the recorded start, so a second call sees the next one; gives null when none is
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the activity that was started last, which must be of the given class. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Remembered so that closeAll can destroy it.
        opened.add(controller);
        return controller.get();
    }

    /** The settings screen comes back to the front. */
    protected void backToMain() {
        // Pause then resume runs the settings screen's resume logic, as when it returns from a
        // child screen.
        main.pause().resume();
        idle();
    }

    /** Runs the lock screen service that was started, and the lock screen it opens. */
    protected ILockMainActivity followLockScreen() {
        // create and then startCommand run onCreate and onStartCommand; the latter records the
        // lock screen's start for follow to pick up.
        service = Robolectric.buildService(GenneralLockScreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return follow(ILockMainActivity.class);
    }

    /** Preview on the settings screen. */
    protected ILockMainActivity followPreview() {
        click(main.get(), com.ios11.lockscreen.R.id.rlt_preview);
        return followLockScreen();
    }

    protected ILockMainActivity showLockScreen() {
        startApp();
        return followPreview();
    }

    protected String setting(String key) {
        return PreferenceStore.getString(app, key);
    }

    protected void set(String key, String value) {
        PreferenceStore.putString(app, key, value);
    }

    @After
    public void closeAll() {
        // Destroying the lock screen clears its static handle and detaches the music page.
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }
}
