/*
 * Short vibrations for the passcode page: 100 ms, as a wrong PIN gives, and 30 ms for each keypad
 * tap.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }

    /**
     * A shorter tap, for each key of the keypad.
     */
    public static void vibrateKeyPress(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
    }
}
