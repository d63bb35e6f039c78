/*
 * Can be inflated from layout XML through its attribute constructor and behaves exactly as a
 * RadioButton.
 */
package obnomex.notification.lock.lockscreen.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CustomRadioIOS extends RadioButton {
    public CustomRadioIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
