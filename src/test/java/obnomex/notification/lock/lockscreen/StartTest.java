/*
 * Tests the settings screen opened from the launcher. The test prints the visible text and switch
 * states of the whole window to standard output, draws the window into a PNG under target, then
 * checks that every settings row has a click listener and that the defaults are lock off, camera
 * on and a "0s" time lock.
 */
package obnomex.notification.lock.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.ios11.lockscreen.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the settings screen from the launcher, as text and as target/settings-screen.png.
 */
public class StartTest extends AppTestBase {
    @Test
    public void launcherOpensTheSettingsScreenWithEveryRowBound() throws Exception {
        MainActivity activity = startApp();
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the window's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "settings-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Every row of the settings screen, from the preview down to the rate row, in screen
        // order.
        int[] rows = {R.id.rlt_preview, R.id.rlt_Enable_Screen, R.id.rlt_Pin, R.id.rlt_ChangePin, R.id.rlt_LockWallpaper,
                R.id.rlt_DateFormat, R.id.rlt_SetTextSlide, R.id.rlt_LockSound, R.id.rlt_Vibration, R.id.rlt_Camera,
                R.id.rlt_timeLock, R.id.rlt_ShareApp, R.id.rlt_RateApp};
        for (int row : rows) {
            assertTrue(activity.findViewById(row).hasOnClickListeners());
        }
        assertFalse(((Switch) activity.findViewById(R.id.swt_Enable_Screen)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.swt_Camera)).isChecked());
        assertEquals("0s", ((TextView) activity.findViewById(R.id.tv_timeLock)).getText().toString());
    }

    /**
     * Walks the view tree depth first, printing each shown TextView's text. Switch is a TextView,
     * so it is printed as "switch on" or "switch off" instead of its text. Children of a hidden
     * group are still visited, but isShown is false for them, so they print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            String text = ((TextView) view).getText().toString();
            System.out.println(view instanceof Switch ? "  switch " + (((Switch) view).isChecked() ? "on" : "off") : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
