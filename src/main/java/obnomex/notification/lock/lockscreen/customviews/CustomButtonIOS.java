/*
 * Can be inflated from layout XML through its attribute constructor and behaves exactly as a
 * Button.
 */
package obnomex.notification.lock.lockscreen.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonIOS extends Button {
    public CustomButtonIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
