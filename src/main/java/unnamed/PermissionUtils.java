/*
 * Answers whether a permission is held. The overlay permission is handled apart, since it is
 * granted in system settings rather than at runtime.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class PermissionUtils {
    /**
     * The overlay permission is held when the app may draw over other apps; any other when granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
