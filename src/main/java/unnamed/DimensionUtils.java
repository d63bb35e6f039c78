/*
 * Helpers for sizes and for the wallpaper picked in the settings. They convert dp to pixels, turn
 * a picked image's Uri into a file path, and scale that image down before saving it as the file
 * ILockMainActivity loads for imageid "0".
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;

public class DimensionUtils {
    /**
     * The lock screen's wallpaper picked from the gallery, in the app's own files.
     */
    public static final String WALLPAPER_FILE = "wallpaper.jpg";

    public static float dpToPx(Context context, float dp) {
        // Example: 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The file path of a picked image: a file: Uri's own path, otherwise the media store's data
     * column, or null when the media store has no such image.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the data column is projected, so index 0 below reads it.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in finally so the cursor is released on every path, including an empty
            // result.
            cursor.close();
        }
    }

    /**
     * Decodes the image at path, halved while it stays at least the screen's size, and saves it as
     * the lock screen's wallpaper. An image that cannot be decoded leaves the wallpaper as it was.
     */
    public static void processImage(Context context, String path) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still covers the screen in both
        // directions. Example: a 4320 by 7680 image on a 1080 by 1920 screen goes 1, 2, 4 and
        // stops there, since an eighth would be only 540 wide; it decodes at 1080 by 1920.
        while (options.outWidth / (options.inSampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (options.inSampleSize * 2) >= metrics.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        // Private mode replaces any earlier wallpaper file, and the file lands in the same files
        // directory ILockMainActivity reads from.
        try (FileOutputStream out = context.openFileOutput(WALLPAPER_FILE, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
