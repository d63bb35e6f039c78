/*
 * Sends the app's store page link, built from the package name, through the system share chooser.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class ShareHelper {
    /**
     * Opens a chooser to send this app's store link as plain text.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share app"));
    }
}
