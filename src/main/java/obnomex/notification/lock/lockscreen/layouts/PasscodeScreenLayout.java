/*
 * Shows a four-digit passcode keypad over the lock screen and unlocks when the typed digits match
 * the stored "Passcode" preference. inflate stores the context, parent and instance statically;
 * show then adds the view and sets the keypad's visibility from the "SetPasscode" preference, and
 * hide removes it. Each key press goes through keypadClickListener to appendDigit, which grows
 * enteredPasscode and calls refreshDots. On the fourth digit refreshDots compares the code, then
 * either unlocks through GenneralLockScreenService and ILockMainActivity or shakes the row and
 * resets. The "Vibrate" and "Screen_Sound" preferences add haptic and sound feedback.
 */
package obnomex.notification.lock.lockscreen.layouts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ios11.lockscreen.R;

import obnomex.notification.lock.lockscreen.customviews.CustomButtonIOS;
import obnomex.notification.lock.lockscreen.customviews.CustomShapeNum;
import obnomex.notification.lock.lockscreen.service.GenneralLockScreenService;
import obnomex.notification.lock.lockscreen.ultils.ControllOrStartSystemActivity;
import obnomex.notification.lock.lockscreen.ultils.ILockMainActivity;

import unnamed.PermissionUtils;
import unnamed.VibrationHelper;
import unnamed.PreferenceStore;
import unnamed.DimensionUtils;

public class PasscodeScreenLayout extends RelativeLayout {
    /**
     * Shared statics set by inflate; each later inflate replaces them.
     */
    public static PasscodeScreenLayout instance;
    public static Context context;
    public static ViewGroup parentView;
    private RelativeLayout showPasscodeLayout, showPasscodePassLayout, dotLayout;
    private ImageView dotOne, dotTwo, dotThree, dotFour;
    private CustomShapeNum numberOne, numberTwo, numberThree, numberFour, numberFive, numberSix, numberSeven, numberEight, numberNine;
    private CustomButtonIOS numberZero;
    private TextView enterPasscodeText, emergencyText, clearText;
    /**
     * Bound to the constructing thread; refreshDots posts its work here.
     */
    private Handler handler = new Handler();

    public PasscodeScreenLayout(Context context) {
        super(context);
    }

    public PasscodeScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasscodeScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static PasscodeScreenLayout inflate(Context context, ViewGroup parent) {
        PasscodeScreenLayout.context = context;
        parentView = parent;
        instance = (PasscodeScreenLayout) LayoutInflater.from(context).inflate(R.layout.layout_setpin, parent, false);
        return instance;
    }

    public static PasscodeScreenLayout getInstance() {
        return instance;
    }

    /**
     * The passcode block shows unless "SetPasscode" is "No" or "0", compared case-insensitively,
     * so "no" also hides it.
     */
    public void updateVisibility() {
        if (!PreferenceStore.getString(context, "SetPasscode").equalsIgnoreCase("No")
                && !PreferenceStore.getString(context, "SetPasscode").equalsIgnoreCase("0")) {
            showPasscodeLayout.setVisibility(View.VISIBLE);
        } else {
            showPasscodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a prior inflate so parentView and context are set; calling show twice without hide
     * makes addView throw because the view already has a parent.
     */
    public void show() {
        attach();
        requestFocus();
        requestLayout();
    }

    /**
     * enteredPasscode is not cleared here, so digits typed before hiding are still there on the
     * next show.
     */
    public void hide() {
        parentView.removeView(this);
        clearFocus();
    }

    private void attach() {
        // With the required permission granted, the emergency and clear labels get a 35 dp bottom
        // margin; without it, the margins from the layout stay.
        if (PermissionUtils.hasPermission(PasscodeScreenLayout.context, GenneralLockScreenService.requiredPermission)) {
            RelativeLayout.LayoutParams rltEmergencyParams = (RelativeLayout.LayoutParams) emergencyText.getLayoutParams();
            rltEmergencyParams.bottomMargin = (int) DimensionUtils.dpToPx(PasscodeScreenLayout.context, 35.0F);
            emergencyText.setLayoutParams(rltEmergencyParams);

            RelativeLayout.LayoutParams rltClearParams = (RelativeLayout.LayoutParams) clearText.getLayoutParams();
            rltClearParams.bottomMargin = (int) DimensionUtils.dpToPx(PasscodeScreenLayout.context, 35.0F);
            clearText.setLayoutParams(rltClearParams);
        }
        parentView.addView(this);
        updateVisibility();
    }

    /**
     * Holds zero to four digits; it returns to "" after every four-digit check and on clear.
     */
    private String enteredPasscode = "";

    public void appendDigit(String digit) {
        // A length above 3 means four digits are already entered, so a fifth press only shows a
        // toast and is dropped; "1234" plus "5" stays "1234".
        if (enteredPasscode.length() > 3) {
            Toast.makeText(context, getResources().getString(io.monsterx.R.dimen.abc_action_bar_stacked_max_height), Toast.LENGTH_SHORT).show();
        } else {
            enteredPasscode += digit;
            // Dots are refreshed after the append so refreshDots sees the new length.
            refreshDots(enteredPasscode);
            if (PreferenceStore.getString(context, "Vibrate").equalsIgnoreCase("Yes")) {
                VibrationHelper.vibrateKeyPress(context);
            }
        }
    }

    /**
     * Resets the input and all four dots, and uses the plain vibrate call rather than the
     * key-press one.
     */
    private void clearInput() {
        enteredPasscode = "";
        refreshDots(enteredPasscode);
        if (PreferenceStore.getString(context, "Vibrate").equalsIgnoreCase("Yes")) {
            VibrationHelper.vibrate(context);
        }
    }

    private void openEmergency() {
        // Reuses a running ControllOrStartSystemActivity, otherwise starts one with "key_start"
        // set to "emergency" in a new task.
        if (ControllOrStartSystemActivity.getInstance() != null) {
            ControllOrStartSystemActivity.getInstance().startEmergency();
        } else {
            Intent intent = new Intent(context, ControllOrStartSystemActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_start", "emergency");
            context.startActivity(intent);
        }
    }

    /**
     * Only the dot matching the new length is filled, and earlier dots keep their filled image
     * from earlier calls; for example, "12" fills dotTwo while dotOne was filled by the "1" pass.
     * Length 0 resets all four.
     */
    private void refreshDots(final String digits) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // run() is called directly rather than start(), so this body runs on the handler's
                // thread instead of a new one.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (digits.length() == 0) {
                            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.shape_circle_pin)).getBitmap();
                            dotOne.setImageBitmap(bitmap);
                            dotTwo.setImageBitmap(bitmap);
                            dotThree.setImageBitmap(bitmap);
                            dotFour.setImageBitmap(bitmap);
                        }
                        if (digits.length() == 1) {
                            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap();
                            dotOne.setImageBitmap(bitmap);
                        }
                        if (digits.length() == 2) {
                            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap();
                            dotTwo.setImageBitmap(bitmap);
                        }
                        if (digits.length() == 3) {
                            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap();
                            dotThree.setImageBitmap(bitmap);
                        }
                        if (digits.length() == 4) {
                            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap();
                            dotFour.setImageBitmap(bitmap);
                            // Reads the enteredPasscode field rather than digits; appendDigit
                            // never lets it exceed four, so here both hold the same four digits.
                            if (enteredPasscode.equalsIgnoreCase(PreferenceStore.getString(context, "Passcode"))) {
                                if (PreferenceStore.getString(context, "Screen_Sound").equalsIgnoreCase("Yes")) {
                                    // MediaPlayer.create returns null when the player cannot be
                                    // created, so playback is started only on a non-null result.
                                    MediaPlayer player = MediaPlayer.create(context, io.monsterx.R.string.abc_action_bar_home_description);
                                    if (player != null) {
                                        player.start();
                                    }
                                }
                                // The input is reset before unlocking, and the nested refreshDots
                                // posts another pass that restores all four empty dots.
                                enteredPasscode = "";
                                refreshDots(enteredPasscode);
                                // Both unlock paths run when present; either singleton may be null
                                // and is then skipped.
                                if (GenneralLockScreenService.getInstance() != null) {
                                    GenneralLockScreenService.getInstance().showLockScreen(false);
                                }
                                if (ILockMainActivity.getInstance() != null) {
                                    ILockMainActivity.getInstance().unlock();
                                }
                            } else {
                                try {
                                    // On a mismatch the digit row shakes, the optional vibration
                                    // fires and the input resets; an exception thrown here skips
                                    // the reset.
                                    shakeView(context, showPasscodePassLayout);
                                    if (PreferenceStore.getString(context, "Vibrate").equalsIgnoreCase("Yes")) {
                                        VibrationHelper.vibrate(context);
                                    }
                                    enteredPasscode = "";
                                    refreshDots(enteredPasscode);
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }).run();

            }
        });
    }

    private void shakeView(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_shake));
    }

    /**
     * Matches keys by view identity, so every keypad view must be assigned in onFinishInflate
     * before a click arrives.
     */
    public View.OnClickListener keypadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == numberOne) {
                appendDigit("1");
            } else if (view == numberTwo) {
                appendDigit("2");
            } else if (view == numberThree) {
                appendDigit("3");
            } else if (view == numberFour) {
                appendDigit("4");
            } else if (view == numberFive) {
                appendDigit("5");
            } else if (view == numberSix) {
                appendDigit("6");
            } else if (view == numberSeven) {
                appendDigit("7");
            } else if (view == numberEight) {
                appendDigit("8");
            } else if (view == numberNine) {
                appendDigit("9");
            } else if (view == numberZero) {
                appendDigit("0");
            } else if (view == clearText) {
                clearInput();
            } else if (view == emergencyText) {
                openEmergency();
            }

        }

    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showPasscodeLayout = (RelativeLayout) findViewById(R.id.rlt_layout_passcode_showhide);
        showPasscodePassLayout = (RelativeLayout) findViewById(R.id.rlt_layout_show_passcode_pass);
        dotLayout = (RelativeLayout) findViewById(R.id.rlt_lout_dot);
        enterPasscodeText = (TextView) findViewById(R.id.tv_layout_enter_passcode);
        dotOne = (ImageView) findViewById(R.id.img_layout_passcode_shape1);
        dotTwo = (ImageView) findViewById(R.id.img_layout_passcode_shape2);
        dotThree = (ImageView) findViewById(R.id.img_layout_passcode_shape3);
        dotFour = (ImageView) findViewById(R.id.img_layout_passcode_shape4);
        numberOne = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number1);
        numberTwo = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number2);
        numberThree = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number3);
        numberFour = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number4);
        numberFive = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number5);
        numberSix = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number6);
        numberSeven = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number7);
        numberEight = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number8);
        numberNine = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number9);
        numberZero = (CustomButtonIOS) findViewById(R.id.btn_layout_passcode_number0);
        emergencyText = (TextView) findViewById(R.id.txv_layout_passcode_emergency);
        clearText = (TextView) findViewById(R.id.txv_layout_passcode_clear);

        // This field initializer runs during construction, before onFinishInflate, so the listener
        // already exists when it is attached here.
        numberOne.setOnClickListener(keypadClickListener);
        numberTwo.setOnClickListener(keypadClickListener);
        numberThree.setOnClickListener(keypadClickListener);
        numberFour.setOnClickListener(keypadClickListener);
        numberFive.setOnClickListener(keypadClickListener);
        numberSix.setOnClickListener(keypadClickListener);
        numberSeven.setOnClickListener(keypadClickListener);
        numberEight.setOnClickListener(keypadClickListener);
        numberNine.setOnClickListener(keypadClickListener);
        numberZero.setOnClickListener(keypadClickListener);
        emergencyText.setOnClickListener(keypadClickListener);
        clearText.setOnClickListener(keypadClickListener);
    }

}
