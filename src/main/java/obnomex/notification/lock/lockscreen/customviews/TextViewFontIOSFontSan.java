/*
 * Can be inflated from layout XML through its attribute constructor and behaves exactly as a
 * TextView.
 */
package obnomex.notification.lock.lockscreen.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFontIOSFontSan extends TextView {
    public TextViewFontIOSFontSan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
