/*
 * Can be inflated from layout XML through its attribute constructor and adds nothing to View's
 * behaviour.
 */
package obnomex.notification.lock.lockscreen.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BlurringViewiLockScreen extends View {
    public BlurringViewiLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
