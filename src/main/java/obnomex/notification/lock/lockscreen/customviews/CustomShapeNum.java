/*
 * A second Button subclass for layout XML, with no behaviour beyond Button's own.
 */
package obnomex.notification.lock.lockscreen.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomShapeNum extends Button {
    public CustomShapeNum(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
