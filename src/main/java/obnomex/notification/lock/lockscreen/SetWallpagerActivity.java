/*
 * Lists the built-in wallpapers as the children of one layout. Tapping any child stores that
 * child's tag as imageid, which the lock screen maps to its built-in image, and then the screen
 * closes.
 */
package obnomex.notification.lock.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ios11.lockscreen.R;

import unnamed.PreferenceStore;

/**
 * The built-in wallpapers; tapping one stores its number ("1" to "3") as imageid and closes.
 */
public class SetWallpagerActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpager);
        LinearLayout wallpapers = (LinearLayout) findViewById(R.id.lnl_wallpapers);
        // Every child gets the listener, so each must carry a String tag or the cast in onClick
        // fails.
        for (int i = 0; i < wallpapers.getChildCount(); i++) {
            wallpapers.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        PreferenceStore.putString(SetWallpagerActivity.this, "imageid", (String) view.getTag());
        finish();
    }
}
