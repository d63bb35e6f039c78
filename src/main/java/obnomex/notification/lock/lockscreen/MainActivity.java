/*
 * Runs the lock-screen settings screen. Each row in activity_main either flips one of five
 * switches or opens a dialog, and each choice is stored in PreferenceStore under string keys such
 * as Start, Vibrate, Camera, TimeLock and name. onContentChanged makes this activity the click
 * listener for the rows and the check listener for the switches. onClick turns row taps into
 * switch flips, dialogs or launches, and onCheckedChanged turns switch state into stored values,
 * starting or stopping the lock service through LockServiceController. onResume sets all five
 * switches from the stored values, and each of those changes runs onCheckedChanged again. Several
 * rows first show a loaded interstitial ad and run their action only after the ad is closed.
 */
package obnomex.notification.lock.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ios11.lockscreen.R;

import obnomex.notification.lock.lockscreen.customviews.CustomRadioIOS;
import obnomex.notification.lock.lockscreen.customviews.TextViewFontIOSFontSan;
import obnomex.notification.lock.lockscreen.service.GenneralLockScreenService;

import unnamed.VibrationHelper;
import unnamed.LockServiceController;
import unnamed.ShareHelper;
import unnamed.PreferenceStore;
import unnamed.DimensionUtils;

/**
 * Serves as both the row click listener and the switch check listener, so a single onClick and a
 * single onCheckedChanged handle every row and switch by comparing ids or switch references.
 */
public class MainActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request code for the gallery pick. It is the only request code that onActivityResult acts
     * on.
     */
    private static final int REQUEST_IMAGE = 1;
    /**
     * Every PIN-related launch shares this code: set, check, change and question. Their results
     * cannot be told apart by request code.
     */
    private static final int REQUEST_PIN = 11;
    /**
     * Created in onContentChanged, played by setLockSound when the lock sound is turned on, and
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * When true, turning the enable switch on also opens the notification-listener settings. An
     * enable-row tap sets it to true, and so does onResume whenever the lock is stored as off.
     */
    private boolean requestNotificationAccess = false;
    /**
     * Written as true just before each test in the PIN branch of onCheckedChanged.
     */
    private boolean pinToggled;
    /**
     * One-shot guard. Setting it to false before a programmatic pinSwitch change lets
     * onCheckedChanged skip the PIN screen once and re-arm the guard, instead of opening
     * SetPinActivity or CheckPinActivity.
     */
    private boolean showPinPrompt = true;

    /**
     * Switches bound in onContentChanged. Their check changes all go to onCheckedChanged, which
     * tells them apart by reference.
     */
    private Switch enableScreenSwitch;
    private Switch pinSwitch;
    private Switch vibrationSwitch;
    private Switch lockSoundSwitch;
    private Switch cameraSwitch;

    /**
     * Tappable rows bound in onContentChanged. Their clicks go to onClick, which tells them apart
     * by view id.
     */
    private RelativeLayout previewLayout;
    private RelativeLayout enableScreenLayout;
    private RelativeLayout pinLayout;
    private RelativeLayout changePinLayout;
    private RelativeLayout lockWallpaperLayout;
    private RelativeLayout dateFormatLayout;
    private RelativeLayout textSlideLayout;
    private RelativeLayout lockSoundLayout;
    private RelativeLayout vibrationLayout;
    private RelativeLayout timeLockLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout rateAppLayout;
    private RelativeLayout shareAppLayout;

    /**
     * Assigned only while the enable row is handled. It points at the "SAVE" preference file,
     * which is separate from the store behind PreferenceStore, and mirrors the ISLOCK flag there.
     */
    private SharedPreferences prefs;
    /**
     * Replaced by loadInterstitialAd after each close, so the next tap finds a fresh ad instead of
     * one that has already been shown.
     */
    InterstitialAd interstitialAd;
    LinearLayout nativeAdContainer;
    // Admob banner
    private AdView adView;

    /**
     * Shows the time-lock label. The time-lock dialog and onResume both write it, using the same
     * value-to-label table.
     */
    private TextView timeLockText;
    private LayoutInflater layoutInflater;

    /**
     * Builds a new interstitial and starts loading it. Loading finishes later, and onClick tests
     * isLoaded before showing the ad, so a tap that arrives before the load is done runs its
     * action directly.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(com.facebook.R.dimen.cardview_default_elevation));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity.setContentView calls onContentChanged, so every row, switch and listener is
        // bound by the time this line returns, before onResume reads them.
        setContentView(R.layout.activity_main);
        adView = (AdView) findViewById(R.id.adView);
        // The banner is optional in the layout. Each lifecycle call on it is guarded against a
        // missing view.
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        loadInterstitialAd();
        layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        nativeAdContainer = (LinearLayout)findViewById(R.id.native_ad_container);
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed at the end of onResume, so
        // ad refresh stops while the screen is not in front.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The player can be null if MediaPlayer.create failed in onContentChanged, so release is
        // guarded.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // current preview lock screen lock
            case R.id.rlt_preview:
                // With an ad ready, the action moves into onAdClosed, and a new ad is loaded
                // first. Without one, the action runs immediately. The listener is reset on each
                // tap, so the latest row decides what runs after the close. The same pattern is
                // used for the enable, wallpaper and lock-sound rows.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            startLockScreenService();
                        }
                    });
                    interstitialAd.show();
                } else {
                    startLockScreenService();
                }
                break;
            // lock screen on and off
            case R.id.rlt_Enable_Screen:
                // Flips the enable switch and writes ISLOCK into the "SAVE" file. The flip itself
                // goes through onCheckedChanged, which starts or stops the service and writes the
                // PreferenceStore values.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            prefs = getSharedPreferences("SAVE", Activity.MODE_PRIVATE);
                            if (enableScreenSwitch.isChecked()) {
                                enableScreenSwitch.setChecked(false);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("ISLOCK", false);
                                editor.commit();
                            } else {
                                // Set before setChecked(true) so that the onCheckedChanged call
                                // fired by the flip already sees the flag and opens the
                                // notification-listener settings.
                                requestNotificationAccess = true;

                                enableScreenSwitch.setChecked(true);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("ISLOCK", true);
                                editor.commit();
                            }
                        }
                    });
                    interstitialAd.show();
                } else {
                    prefs = getSharedPreferences("SAVE", Activity.MODE_PRIVATE);
                    if (enableScreenSwitch.isChecked()) {
                        enableScreenSwitch.setChecked(false);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("ISLOCK", false);
                        editor.commit();
                    } else {
                        // Same ordering as the ad-closed path: the flag must be set before the
                        // flip fires onCheckedChanged.
                        requestNotificationAccess = true;

                        enableScreenSwitch.setChecked(true);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("ISLOCK", true);
                        editor.commit();
                    }
                }
                break;
            // pin
            case R.id.rlt_Pin:
                // Only flips the switch. Storing the choice and opening the set or check PIN
                // screen happen in onCheckedChanged.
                if (pinSwitch.isChecked()) {
                    pinSwitch.setChecked(false);
                } else {
                    pinSwitch.setChecked(true);
                }
                break;
            // change pin
            case R.id.rlt_ChangePin:
                // Changing the PIN is allowed only when SetPasscode reads Yes. If the PIN switch
                // is off, it is turned on with the prompt suppressed, so onCheckedChanged does not
                // open a second PIN screen alongside the one changePin opens.
                if (PreferenceStore.getString(MainActivity.this, "SetPasscode").equalsIgnoreCase("Yes")) {
                    if (!pinSwitch.isChecked()) {
                        showPinPrompt = false;
                        pinSwitch.setChecked(true);
                    }
                    changePin();
                } else {
                    Toast.makeText(MainActivity.this, "Please fill-in your PIN!", Toast.LENGTH_SHORT).show();
                }
                break;
            // wallpaper
            case R.id.rlt_LockWallpaper:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            showWallpaperDialog();
                        }
                    });
                    interstitialAd.show();
                } else {
                    showWallpaperDialog();
                }
                break;
            // date format 12/24h
            case R.id.rlt_DateFormat:
                showDateFormatDialog();
                break;
            case R.id.rlt_SetTextSlide:
                showTextSlideDialog();
                break;
            // The flip runs setLockSound through onCheckedChanged, which stores Screen_Sound and
            // plays the sound when it is turned on.
            case R.id.rlt_LockSound:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            if (lockSoundSwitch.isChecked()) {
                                lockSoundSwitch.setChecked(false);
                            } else {
                                lockSoundSwitch.setChecked(true);
                            }
                        }
                    });
                    interstitialAd.show();
                } else {
                    if (lockSoundSwitch.isChecked()) {
                        lockSoundSwitch.setChecked(false);
                    } else {
                        lockSoundSwitch.setChecked(true);
                    }
                }
                break;
            case R.id.rlt_Camera:
                if (cameraSwitch.isChecked()) {
                    cameraSwitch.setChecked(false);
                } else {
                    cameraSwitch.setChecked(true);
                }
                break;
            case R.id.rlt_Vibration:
                if (vibrationSwitch.isChecked()) {
                    vibrationSwitch.setChecked(false);
                } else {
                    vibrationSwitch.setChecked(true);
                }
                break;
            case R.id.rlt_timeLock:
                showTimeLockDialog();
                break;
            // Sharing is handed entirely to ShareHelper. This class keeps no state for it.
            case R.id.rlt_ShareApp:
                ShareHelper.shareApp(MainActivity.this);
                break;
            // Reuses the back-press logic. It shows the rating prompt until the user has accepted
            // it once, and after that the tap finishes the activity.
            case R.id.rlt_RateApp:
                onBackPressed();
                break;
        }
    }

    /**
     * Shows a radio list of lock delays and marks the one matching TimeLock. The value is compared
     * as a string against the same codes the listeners write, so "60000" marks the 1m radio. A
     * value that matches none leaves every radio unchecked. The initial check happens before any
     * listener is attached, so pre-selecting does not save anything or close the dialog.
     */
    private void showTimeLockDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radio_timelock);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        CustomRadioIOS radio_0s = (CustomRadioIOS) dialog.findViewById(R.id.rdo_0s);
        CustomRadioIOS radio_5s = (CustomRadioIOS) dialog.findViewById(R.id.rdo_5s);
        CustomRadioIOS radio_10s = (CustomRadioIOS) dialog.findViewById(R.id.rdo_10s);
        CustomRadioIOS radio_15s = (CustomRadioIOS) dialog.findViewById(R.id.rdo_15s);
        CustomRadioIOS radio_20s = (CustomRadioIOS) dialog.findViewById(R.id.rdo_20s);
        CustomRadioIOS radio_25s = (CustomRadioIOS) dialog.findViewById(R.id.rdo_25s);
        CustomRadioIOS radio_30s = (CustomRadioIOS) dialog.findViewById(R.id.rdo_30s);
        CustomRadioIOS radio_1m = (CustomRadioIOS) dialog.findViewById(R.id.rdo_1m);
        CustomRadioIOS radio_10m = (CustomRadioIOS) dialog.findViewById(R.id.rdo_10m);
        CustomRadioIOS radio_15m = (CustomRadioIOS) dialog.findViewById(R.id.rdo_15m);
        CustomRadioIOS radio_30m = (CustomRadioIOS) dialog.findViewById(R.id.rdo_30m);

        // Read as a string and compared case-insensitively. The stored form is the millisecond
        // count as text, since each listener below pairs its value with the label shown: 5000 with
        // 5s, 1800000 with 30m.
        String timelock = PreferenceStore.getString(MainActivity.this, "TimeLock");

        if (timelock.equalsIgnoreCase("0")) {
            radio_0s.setChecked(true);
        } else if (timelock.equalsIgnoreCase("5000")) {
            radio_5s.setChecked(true);
        } else if (timelock.equalsIgnoreCase("10000")) {
            radio_10s.setChecked(true);
        } else if (timelock.equalsIgnoreCase("15000")) {
            radio_15s.setChecked(true);
        } else if (timelock.equalsIgnoreCase("20000")) {
            radio_20s.setChecked(true);
        } else if (timelock.equalsIgnoreCase("25000")) {
            radio_25s.setChecked(true);
        } else if (timelock.equalsIgnoreCase("30000")) {
            radio_30s.setChecked(true);
        } else if (timelock.equalsIgnoreCase("60000")) {
            radio_1m.setChecked(true);
        } else if (timelock.equalsIgnoreCase("600000")) {
            radio_10m.setChecked(true);
        } else if (timelock.equalsIgnoreCase("900000")) {
            radio_15m.setChecked(true);
        } else if (timelock.equalsIgnoreCase("1800000")) {
            radio_30m.setChecked(true);
        }

        // Each listener stores its value and updates timeLockText only when its radio becomes
        // checked. The listeners for the other ten radios follow the same pattern with their own
        // value and label.
        radio_0s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "0");
                    timeLockText.setText("0s");
                }
                // Runs for a change in either direction, so the dialog also closes when a radio is
                // unchecked.
                dialog.cancel();
            }
        });
        radio_5s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "5000");
                    timeLockText.setText("5s");
                }
                dialog.cancel();
            }
        });
        radio_10s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "10000");
                    timeLockText.setText("10s");
                }
                dialog.cancel();
            }
        });
        radio_15s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "15000");
                    timeLockText.setText("15s");
                }
                dialog.cancel();
            }
        });
        radio_20s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "20000");
                    timeLockText.setText("20s");
                }
                dialog.cancel();
            }
        });
        radio_25s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "25000");
                    timeLockText.setText("25s");
                }
                dialog.cancel();
            }
        });
        radio_30s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "30000");
                    timeLockText.setText("30s");
                }
                dialog.cancel();
            }
        });
        radio_1m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "60000");
                    timeLockText.setText("1m");
                }
                dialog.cancel();
            }
        });
        radio_10m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "600000");
                    timeLockText.setText("10m");
                }
                dialog.cancel();
            }
        });
        radio_15m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "900000");
                    timeLockText.setText("15m");
                }
                dialog.cancel();
            }
        });
        radio_30m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeLock", "1800000");
                    timeLockText.setText("30m");
                }
                dialog.cancel();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // The text form stored for every switch. The PIN and camera branches test or store the
        // same Yes/No pair.
        String checkedValue = isChecked ? "Yes" : "No";

        if (compoundButton == enableScreenSwitch) {
            if (isChecked) {
                // While requestNotificationAccess is set, turning the lock on also opens the system
                // notification-listener settings. This class never clears the flag, so once it is
                // set, every later enable does the same. The start and ISLOCK writes below run
                // whether or not the flag is set.
                if (requestNotificationAccess) {
                    PreferenceStore.putString(MainActivity.this, "Start", checkedValue);
                    LockServiceController.getInstance(MainActivity.this).start();
                    PreferenceStore.putBoolean("ISLOCK", true);
                    // Opens the system screen where the user grants notification-listener access.
                    // This activity then goes to the background, and its onResume re-reads the
                    // stored Start value when the user returns.
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                }
                PreferenceStore.putString(MainActivity.this, "Start", checkedValue);
                LockServiceController.getInstance(MainActivity.this).start();
                PreferenceStore.putBoolean("ISLOCK", true);
            } else {
                // Turning the lock off stops the service and stores Start=No and ISLOCK=false
                // before any PIN check. The CheckPinActivity launched below therefore runs after
                // the lock is already recorded as off.
                PreferenceStore.putString(MainActivity.this, "Start", checkedValue);
                LockServiceController.getInstance(MainActivity.this).stop();
                PreferenceStore.putBoolean("ISLOCK", false);
                // Turning the lock off while a PIN exists asks for the PIN. The result comes back
                // under REQUEST_PIN, which onActivityResult does not read. The screen state
                // is reloaded from preferences in onResume instead.
                if (PreferenceStore.getString(MainActivity.this, "SetPasscode").equalsIgnoreCase("Yes")) {
                    Intent intent = new Intent(MainActivity.this, CheckPinActivity.class);
                    // The enable_lock extra tells CheckPinActivity why it was opened. The other
                    // launches use change_pin or question_pin for the same purpose.
                    intent.putExtra("enable_lock", true);
                    startActivityForResult(intent, REQUEST_PIN);
                }
            }
        } else if (compoundButton == pinSwitch) {
            // A Yes in FromSetPinActivity makes this one switch change skip all PIN handling. The
            // marker is reset to No at once, so only a single change is skipped.
            if (PreferenceStore.getString(MainActivity.this, "FromSetPinActivity").equalsIgnoreCase("Yes")) {
                PreferenceStore.putString(MainActivity.this, "FromSetPinActivity", "No");
            } else if (isChecked) {
                pinToggled = true;
                if (pinToggled) {
                    if (!PreferenceStore.getString(MainActivity.this, "CheckPassCodeToUnLock").equalsIgnoreCase("0")) {
                        PreferenceStore.putString(MainActivity.this, "CheckPassCodeToUnLock", "0");
                    } else {
                        // showPinPrompt set to false suppresses exactly one prompt, then re-arms
                        // itself.
                        if (showPinPrompt) {
                            openPinScreen("Yes");
                        } else {
                            showPinPrompt = true;
                        }
                    }
                }
            } else {
                // Turning the PIN off follows the same steps as turning it on. The only difference
                // is that the prompt is CheckPinActivity with question_pin, reached through
                // openPinScreen("No").
                pinToggled = true;
                if (pinToggled) {
                    if (!PreferenceStore.getString(MainActivity.this, "CheckPassCodeToUnLock").equalsIgnoreCase("0")) {
                        PreferenceStore.putString(MainActivity.this, "CheckPassCodeToUnLock", "0");
                    } else {
                        if (showPinPrompt) {
                            openPinScreen("No");
                        } else {
                            showPinPrompt = true;
                        }
                    }
                }
            }
        } else if (compoundButton == lockSoundSwitch) {
            setLockSound(checkedValue);
        } else if (compoundButton == vibrationSwitch) {
            setVibration(checkedValue);
        } else if (compoundButton == cameraSwitch) {
            // Stores the same Yes/No as checkedValue. onResume reads Camera back by testing only
            // for No.
            if (checkedValue.equalsIgnoreCase("Yes")) {
                PreferenceStore.putString(MainActivity.this, "Camera", "Yes");
            } else {
                PreferenceStore.putString(MainActivity.this, "Camera", "No");
            }
        }
    }

    /**
     * When Passcode reads No or 0, SetPinActivity opens directly. Any other value first goes
     * through CheckPinActivity with change_pin set. Both launches use REQUEST_PIN.
     */
    private void changePin() {
        String checkPass = PreferenceStore.getString(MainActivity.this, "Passcode");
        if (checkPass.equalsIgnoreCase("No") || checkPass.equalsIgnoreCase("0")) {
            startActivityForResult(new Intent(this, SetPinActivity.class), REQUEST_PIN);
        } else {
            Intent intent = new Intent(this, CheckPinActivity.class);
            intent.putExtra("change_pin", true);
            startActivityForResult(intent, REQUEST_PIN);
        }
    }

    /**
     * "No" opens CheckPinActivity with question_pin, and "Yes" opens SetPinActivity. Because
     * equalsIgnoreCase is used, "yes" or "NO" work too, and any other string opens nothing.
     */
    public void openPinScreen(String state) {
        if (state.equalsIgnoreCase("No")) {
            Log.d("appdebug", "no");
            Intent intent = new Intent(this, CheckPinActivity.class);
            intent.putExtra("question_pin", true);
            startActivityForResult(intent, REQUEST_PIN);
        } else {
            if (state.equalsIgnoreCase("Yes")) {
                Log.d("appdebug", "yes");
                startActivityForResult(new Intent(this, SetPinActivity.class), REQUEST_PIN);
            }
        }
    }

    /**
     * Runs from setContentView inside onCreate, so every field used by onClick, onCheckedChanged
     * and onResume is assigned here first. Each view must be found before its listener is set.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        previewLayout = findViewById(R.id.rlt_preview);
        enableScreenLayout = findViewById(R.id.rlt_Enable_Screen);
        pinLayout = findViewById(R.id.rlt_Pin);
        changePinLayout = findViewById(R.id.rlt_ChangePin);
        lockWallpaperLayout = findViewById(R.id.rlt_LockWallpaper);
        dateFormatLayout = findViewById(R.id.rlt_DateFormat);
        textSlideLayout = findViewById(R.id.rlt_SetTextSlide);
        lockSoundLayout = findViewById(R.id.rlt_LockSound);
        vibrationLayout = findViewById(R.id.rlt_Vibration);
        cameraLayout = findViewById(R.id.rlt_Camera);
        timeLockLayout = findViewById(R.id.rlt_timeLock);
        shareAppLayout = findViewById(R.id.rlt_ShareApp);
        rateAppLayout = findViewById(R.id.rlt_RateApp);

        enableScreenSwitch = findViewById(R.id.swt_Enable_Screen);
        pinSwitch = findViewById(R.id.swt_Pin);
        vibrationSwitch = findViewById(R.id.swt_Vibration);
        lockSoundSwitch = findViewById(R.id.swt_LockSound);
        cameraSwitch = findViewById(R.id.swt_Camera);
        timeLockText = (TextView) findViewById(R.id.tv_timeLock);

        previewLayout.setOnClickListener(this);
        enableScreenLayout.setOnClickListener(this);
        pinLayout.setOnClickListener(this);
        changePinLayout.setOnClickListener(this);
        lockWallpaperLayout.setOnClickListener(this);
        dateFormatLayout.setOnClickListener(this);
        textSlideLayout.setOnClickListener(this);
        lockSoundLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        timeLockLayout.setOnClickListener(this);
        vibrationLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);

        enableScreenSwitch.setOnCheckedChangeListener(this);
        pinSwitch.setOnCheckedChangeListener(this);
        cameraSwitch.setOnCheckedChangeListener(this);
        vibrationSwitch.setOnCheckedChangeListener(this);
        lockSoundSwitch.setOnCheckedChangeListener(this);

        // MediaPlayer.create returns null when the player cannot be built, which is why
        // setLockSound and onDestroy check for null.
        mediaPlayer = MediaPlayer.create(this, io.monsterx.R.string.abc_action_bar_home_description);
    }

    @Override
    protected void onResume() {
        // The screen state comes from Start. Yes re-stores ISLOCK and Start, checks the switch and
        // starts the service on every resume. setChecked only runs onCheckedChanged when the
        // switch actually changes state.
        if (PreferenceStore.getString(MainActivity.this, "Start").equalsIgnoreCase("Yes")) {
            PreferenceStore.putBoolean("ISLOCK", true);
            PreferenceStore.putString(MainActivity.this, "Start", "Yes");
            enableScreenSwitch.setChecked(true);
            LockServiceController.getInstance(MainActivity.this).start();
        } else {
            PreferenceStore.putBoolean("ISLOCK", false);
            PreferenceStore.putString(MainActivity.this, "Start", "No");

            enableScreenSwitch.setChecked(false);
            // Each resume that finds the lock off re-arms the notification-access request for the
            // next time the lock is enabled.
            requestNotificationAccess = true;
            LockServiceController.getInstance(MainActivity.this).stop();
        }

        if (PreferenceStore.getString(MainActivity.this, "SetPasscode").equalsIgnoreCase("Yes")) {
            // Restoring the PIN switch is no toggle: a flip here (a fresh screen) opens no PIN
            // screen, and the prompt is re-armed afterwards for the next real toggle.
            showPinPrompt = false;
            // The switch change here comes from restored state, not from a tap.
            pinSwitch.setChecked(true);
            showPinPrompt = true;
        } else {
            // If the switch was on, unchecking it runs the PIN branch of onCheckedChanged with the
            // prompt armed.
            pinSwitch.setChecked(false);
            // Normalizes SetPasscode to No whenever it is not Yes. Screen_Sound and Vibrate below
            // get the same treatment.
            PreferenceStore.putString(MainActivity.this, "SetPasscode", "No");
        }
        if (PreferenceStore.getString(MainActivity.this, "Screen_Sound").equalsIgnoreCase("Yes")) {
            // Switching the lock sound on here runs setLockSound, which also plays the sound once.
            lockSoundSwitch.setChecked(true);
        } else {
            lockSoundSwitch.setChecked(false);
            PreferenceStore.putString(MainActivity.this, "Screen_Sound", "No");
        }
        if (PreferenceStore.getString(MainActivity.this, "Vibrate").equalsIgnoreCase("Yes")) {
            vibrationSwitch.setChecked(true);
        } else {
            vibrationSwitch.setChecked(false);
            PreferenceStore.putString(MainActivity.this, "Vibrate", "No");
        }

        // Only a stored No, in any case, shows the camera switch off. Every other value, including
        // whatever an unset key returns, shows it on.
        if (PreferenceStore.getString(MainActivity.this, "Camera").equalsIgnoreCase("No")) {
            cameraSwitch.setChecked(false);
        } else {
            cameraSwitch.setChecked(true);
        }

        // Uses the same value-to-label table as showTimeLockDialog. An unmatched value leaves the
        // label as the layout set it.
        String timelock = PreferenceStore.getString(MainActivity.this, "TimeLock");
        if (timelock.equalsIgnoreCase("0")) {
            timeLockText.setText("0s");
        } else if (timelock.equalsIgnoreCase("5000")) {
            timeLockText.setText("5s");
        } else if (timelock.equalsIgnoreCase("10000")) {
            timeLockText.setText("10s");
        } else if (timelock.equalsIgnoreCase("15000")) {
            timeLockText.setText("15s");
        } else if (timelock.equalsIgnoreCase("20000")) {
            timeLockText.setText("20s");
        } else if (timelock.equalsIgnoreCase("25000")) {
            timeLockText.setText("25s");
        } else if (timelock.equalsIgnoreCase("30000")) {
            timeLockText.setText("30s");
        } else if (timelock.equalsIgnoreCase("60000")) {
            timeLockText.setText("1m");
        } else if (timelock.equalsIgnoreCase("600000")) {
            timeLockText.setText("10m");
        } else if (timelock.equalsIgnoreCase("900000")) {
            timeLockText.setText("15m");
        } else if (timelock.equalsIgnoreCase("1800000")) {
            timeLockText.setText("30m");
        }

        if (adView != null) {
            adView.resume();
        }

        super.onResume();
    }

    /**
     * When GenneralLockScreenService.getInstance returns an instance, the lock screen is shown
     * through it. Otherwise the service is started with a plain Intent.
     */
    public void startLockScreenService() {
        if (GenneralLockScreenService.getInstance() != null) {
            GenneralLockScreenService.getInstance().showLockScreen(true);
        } else {
            startService(new Intent(this, GenneralLockScreenService.class));
        }
    }

    /**
     * Stores the choice first, then plays the sound once as a preview, and only when it is being
     * turned on.
     */
    public void setLockSound(String state) {
        PreferenceStore.putString(MainActivity.this, "Screen_Sound", state);

        if (state.equalsIgnoreCase("Yes")) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Same pattern as setLockSound: the choice is stored, and turning it on gives one vibration
     * through VibrationHelper as feedback.
     */
    private void setVibration(final String state) {
        PreferenceStore.putString(MainActivity.this, "Vibrate", state);
        if(state.equalsIgnoreCase("Yes")) {
            VibrationHelper.vibrate(MainActivity.this);
        }
    }

    /**
     * Offers two ways to set a wallpaper. The gallery pick comes back in onActivityResult under
     * REQUEST_IMAGE. The other option opens SetWallpagerActivity, and the slide animation is
     * applied by the overridePendingTransition call placed right after startActivity.
     */
    private void showWallpaperDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.set_wallpager_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        TextViewFontIOSFontSan tv_new_wallpager = (TextViewFontIOSFontSan) dialog.findViewById(R.id.tv_new_wallpager);
        TextViewFontIOSFontSan tv_wallpager_from_gallery = (TextViewFontIOSFontSan) dialog.findViewById(R.id.tv_wallpager_from_gallery);

        tv_wallpager_from_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing after starting the picker keeps the dialog from showing again when
                // the picker returns.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_IMAGE);
                dialog.dismiss();
            }
        });
        tv_new_wallpager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SetWallpagerActivity.class));
                dialog.dismiss();
                overridePendingTransition(R.anim.slide_in_from_left, 0);
            }
        });
    }

    /**
     * TimeFormat reading Yes means 12h, and any other value checks the 24h radio. As in the
     * time-lock dialog, the radio is checked before the listeners are attached, so showing the
     * dialog stores nothing.
     */
    private void showDateFormatDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_format_datetime_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        CustomRadioIOS radio_12h = (CustomRadioIOS) dialog.findViewById(R.id.rdo_12h);
        CustomRadioIOS radio_24h = (CustomRadioIOS) dialog.findViewById(R.id.rdo_24h);

        if (PreferenceStore.getString(MainActivity.this, "TimeFormat").equalsIgnoreCase("Yes")) {
            radio_12h.setChecked(true);
        } else {
            radio_24h.setChecked(true);
        }
        radio_12h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeFormat", "Yes");
                }
                dialog.cancel();
            }
        });
        radio_24h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceStore.putString(MainActivity.this, "TimeFormat", "No");
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Edits the unlock prompt text stored under name. If name reads 0, the field shows the
     * built-in prompt instead.
     */
    private void showTextSlideDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.set_text_slide_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        final EditText input = (EditText) dialog.findViewById(R.id.edt_inputtext);
        TextViewFontIOSFontSan tv_cancel = (TextViewFontIOSFontSan) dialog.findViewById(R.id.tv_cancel);
        TextViewFontIOSFontSan tv_Done = (TextViewFontIOSFontSan) dialog.findViewById(R.id.tv_Done);

        if (PreferenceStore.getString(MainActivity.this, "name").equalsIgnoreCase("0")) {
            input.setText("> Slide to unlock");
        } else {
            input.setText(PreferenceStore.getString(MainActivity.this, "name"));
        }

        tv_Done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before it is stored, so an all-space entry is saved as an
                // empty string. Cancel closes the dialog without writing anything.
                PreferenceStore.putString(MainActivity.this, "name", input.getText().toString().trim());
                dialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick that returns data is handled. PIN results under
        // REQUEST_PIN fall through unread.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            // Resolves the picked URI to a file path and stores it as ImagePath. imageid is reset
            // to 0 before DimensionUtils.processImage is handed that same path.
            String realPathFromURI = DimensionUtils.getRealPathFromURI(this, data.getData());
            PreferenceStore.putString(MainActivity.this, "ImagePath", realPathFromURI);
            PreferenceStore.putString(MainActivity.this, "imageid", "0");
            DimensionUtils.processImage(MainActivity.this, realPathFromURI);
        }
    }

    /**
     * Shows the rating prompt until lockscreen/check is 1. Later finishes the activity without
     * recording anything, so the prompt appears on the next back press too. Yes records check=1
     * and opens the store page while the activity stays open.
     */
    @Override
    public void onBackPressed() {
        // The editor is created up front but committed only in the Yes handler, so nothing is
        // written unless the user accepts.
        final SharedPreferences.Editor editor = getSharedPreferences("lockscreen", MODE_PRIVATE).edit();
        SharedPreferences lockscreenPrefs = getSharedPreferences("lockscreen", MODE_PRIVATE);
        if (lockscreenPrefs.getInt("check", 0) == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Please go to the Play Store and rate your 5 favorite apps");
            builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putInt("check", 1);
                    editor.commit();
                    openMarketPage();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            finish();
        }
    }

    /**
     * Opens the store listing for this package through a market: URI. If no app can handle it, the
     * exception is only printed and the user stays on this screen.
     */
    private void openMarketPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }

    }
}
