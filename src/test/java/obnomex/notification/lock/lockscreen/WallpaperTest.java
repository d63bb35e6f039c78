/*
 * Tests the wallpaper dialog's two ways of setting the lock screen background. Choosing a new
 * wallpaper opens SetWallpagerActivity with built-in images, and choosing the gallery starts a
 * pick intent whose result is fed back to the settings screen. The checks read the saved settings,
 * the wallpaper file in the app's files directory, and the top-left pixel of the preview's
 * background through background().
 */
package obnomex.notification.lock.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.LinearLayout;

import com.ios11.lockscreen.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.DimensionUtils;

/**
 * The wallpaper dialog's two paths to the lock screen's background.
 */
public class WallpaperTest extends AppTestBase {
    @Test
    public void newWallpaperSetsABuiltInOne() {
        click(startApp(), R.id.rlt_LockWallpaper);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_wallpager).performClick();
        SetWallpagerActivity choice = follow(SetWallpagerActivity.class);
        ((LinearLayout) choice.findViewById(R.id.lnl_wallpapers)).getChildAt(2).performClick();
        // Index 2 is saved as "3", one more than its child index.
        assertEquals("3", setting("imageid"));
        assertTrue(choice.isFinishing());
        // The preview's top-left pixel must equal this exact ARGB value of the chosen wallpaper.
        assertEquals(0xFF4A148C, background());
    }

    @Test
    public void galleryPickIsScaledDownAndShown() throws Exception {
        // A solid red 1600 by 2400 image is written as a PNG to a real cache file, so the returned
        // Uri points at something that decodes.
        Bitmap image = Bitmap.createBitmap(1600, 2400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = pickFromGallery();
        // Returns the picked file's Uri as an OK result for the same pick intent that was started.
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getPath(), setting("ImagePath"));
        // A gallery pick saves the file's path and sets imageid to "0".
        assertEquals("0", setting("imageid"));
        Bitmap wallpaper = BitmapFactory.decodeFile(new File(app.getFilesDir(), DimensionUtils.WALLPAPER_FILE).getPath());
        // The saved copy is narrower than the 1600-pixel source but no narrower than the screen,
        // so it was scaled down but not below the display width.
        assertTrue(wallpaper.getWidth() < 1600 && wallpaper.getWidth() >= app.getResources().getDisplayMetrics().widthPixels);
        int shown = background();
        // Red above 240 and green below 16 leave room for small color changes from scaling and
        // compression.
        assertTrue(Color.red(shown) > 240 && Color.green(shown) < 16);
    }

    @Test
    public void cancelledPickChangesNothing() {
        set("imageid", "1");
        Intent pick = pickFromGallery();
        // A cancelled pick carries no data.
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("1", setting("imageid"));
        // Neither the saved imageid nor the wallpaper file is touched.
        assertFalse(new File(app.getFilesDir(), DimensionUtils.WALLPAPER_FILE).exists());
    }

    /**
     * Starts the settings screen each time and returns the pick intent, so the caller can answer
     * that same intent with a result.
     */
    private Intent pickFromGallery() {
        click(startApp(), R.id.rlt_LockWallpaper);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wallpager_from_gallery).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return pick;
    }

    private int background() {
        // Casts the preview root's background to BitmapDrawable, so any other kind of background
        // throws here.
        BitmapDrawable drawable = (BitmapDrawable) followPreview().findViewById(R.id.rlt_lock_root).getBackground();
        return drawable.getBitmap().getPixel(0, 0);
    }
}
