/*
 * The lock screen itself. onCreate reads the settings once from PreferenceStore (wallpaper, clock
 * format, slide text, camera shortcut), attaches the music page and prepares the passcode page on
 * the same root. A sideways drag on the slide text longer than a third of its width unlocks. With
 * SetPasscode Yes the drag shows the passcode page instead; otherwise the lock service is told to
 * unlock, so it stops as well. The static handle, kept while the activity exists, is what the
 * service checks to avoid a second lock screen and uses to unlock it.
 */
package obnomex.notification.lock.lockscreen.ultils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.ios11.lockscreen.R;

import java.io.File;

import obnomex.notification.lock.lockscreen.layouts.MusicPage1Layout;
import obnomex.notification.lock.lockscreen.layouts.PasscodeScreenLayout;
import obnomex.notification.lock.lockscreen.service.GenneralLockScreenService;

import unnamed.DimensionUtils;
import unnamed.PreferenceStore;

/**
 * The lock screen: wallpaper, clock, slide text and camera shortcut from the settings, with the
 * music page on it. Sliding across the text unlocks, through the passcode page when a PIN is set.
 */
public class ILockMainActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Indexed by imageid minus one, so "2" gives wallpaper_2.
     */
    private static final int[] WALLPAPERS = {R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3};
    private static ILockMainActivity instance;
    private MusicPage1Layout musicPage;
    private PasscodeScreenLayout passcodePage;
    private float slideStartX;

    public static ILockMainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_lock);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.rlt_lock_root);
        showWallpaper(root);

        // TimeFormat Yes is the 12-hour clock, as in the settings' date format dialog.
        String format = PreferenceStore.getString(this, "TimeFormat").equalsIgnoreCase("Yes") ? "h:mm" : "HH:mm";
        TextClock clock = (TextClock) findViewById(R.id.tc_lock_clock);
        // The same pattern goes into both setters, so the clock keeps the chosen format whatever
        // the system's 24-hour setting is.
        clock.setFormat12Hour(format);
        clock.setFormat24Hour(format);

        String name = PreferenceStore.getString(this, "name");
        TextView slideText = (TextView) findViewById(R.id.tv_slide_text);
        // An unset name reads "0", so the default text shows until a name is saved.
        slideText.setText(name.equalsIgnoreCase("0") ? "> Slide to unlock" : name);
        // The slide text is the only view that unlocks by touch.
        slideText.setOnTouchListener(this);

        // Camera is opt-out, as in the settings screen: only an explicit No hides the shortcut.
        ImageView camera = (ImageView) findViewById(R.id.img_lock_camera);
        camera.setVisibility(PreferenceStore.getString(this, "Camera").equalsIgnoreCase("No") ? View.GONE : View.VISIBLE);
        camera.setOnClickListener(this);

        musicPage = MusicPage1Layout.inflate(this, root);
        // Paired with detach in onDestroy.
        musicPage.attach();
        // The page starts with no parent and counts as showing only while it has one.
        passcodePage = PasscodeScreenLayout.inflate(this, root);
    }

    /**
     * imageid "0" is the picture taken from the gallery, "1" to "3" the built-in wallpapers; with
     * neither the layout's own colour stays.
     */
    private void showWallpaper(View root) {
        String imageId = PreferenceStore.getString(this, "imageid");
        File picked = new File(getFilesDir(), DimensionUtils.WALLPAPER_FILE);
        // "0" is also what an unset key reads, so whether the saved file exists decides if a
        // picture shows.
        if (imageId.equals("0") && picked.exists()) {
            root.setBackground(Drawable.createFromPath(picked.getPath()));
        } else if (imageId.matches("[1-3]")) {
            // Reached only for a single digit from 1 to 3, so parseInt cannot fail and the index
            // stays in range.
            root.setBackgroundResource(WALLPAPERS[Integer.parseInt(imageId) - 1]);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            slideStartX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - slideStartX) > view.getWidth() / 3f) {
            // Example: on a 600 px wide text, down at 100 and up at 350 is a move of 250, over the
            // 200 threshold, so it unlocks; either direction counts.
            slideToUnlock();
        }
        // Returning true keeps the touch events coming to this listener up to ACTION_UP.
        return true;
    }

    private void slideToUnlock() {
        if (PreferenceStore.getString(this, "SetPasscode").equalsIgnoreCase("Yes")) {
            // Keeps the page from being shown again while it is already attached.
            if (passcodePage.getParent() == null) {
                passcodePage.show();
            }
        } else if (GenneralLockScreenService.getInstance() != null) {
            // Going through the service finishes this activity and stops the service together.
            GenneralLockScreenService.getInstance().showLockScreen(false);
        } else {
            // With no service running, only this activity closes.
            unlock();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the camera shortcut has this listener, so every click opens the still-image
            // camera; a missing camera app is only logged.
            startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back closes the passcode page, and does nothing else on the lock screen.
     */
    @Override
    public void onBackPressed() {
        // super is never called, so Back cannot close the lock screen.
        if (passcodePage.getParent() != null) {
            passcodePage.hide();
        }
    }

    public void unlock() {
        finish();
    }

    @Override
    protected void onDestroy() {
        musicPage.detach();
        instance = null;
        super.onDestroy();
    }
}
