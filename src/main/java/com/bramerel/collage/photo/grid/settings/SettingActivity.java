package com.bramerel.collage.photo.grid.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.picker.util.DisplayUtils;

import com.base.common.toast.ToastUtils2;

import com.telvivo.photolib.util.AppSettings;

import poster.maker.art.design.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in initViews and used only there to read this app's version name and code.
     */
    public PackageManager packageManager;
    public PackageInfo packageInfo;
    private AppCompatImageView backImage;
    private LinearLayout changeLayout;
    private LinearLayout rateLayout;
    private LinearLayout alignmentLayout;
    private LinearLayout privacyLayout;
    private LinearLayout copyrightLayout;
    private WebView webView;
    /**
     * Built once in initViews and reused on every open, so the radio buttons keep their state
     * between openings; the dialog is dismissed in onDestroy.
     */
    private Dialog userModeDialog;
    private RadioGroup modeGroup;
    private RadioButton uiModeButton;
    private RadioButton userModeButton;
    private RadioButton checkUserButton;
    private RadioButton checkUiButton;
    private RadioButton checkJsonButton;
    private RadioButton checkOssJsonButton;
    private TextView cancelText;
    /**
     * Bound to the main looper, so delayed runnables such as the automatic rate prompt run on the
     * UI thread; onDestroy clears its queue.
     */
    private Handler handler;

    /**
     * Holds the center-line and align checkboxes; like userModeDialog it is created once and only
     * shown or dismissed afterwards.
     */
    private Dialog changeLineDialog;
    private CheckBox centerLineCheck;
    private CheckBox alignLineCheck;
    private TextView cancelChangeLineText;

    public SettingActivity() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reuses the single WebView as a full overlay for a bundled HTML asset and turns the status
     * bar white to match it; onKeyDown hides the overlay and restores the grey bar.
     */
    private void showCopyrightNotice() {
        webView.clearCache(true);
        webView.loadUrl("file:///android_asset/copyright_notice.html");
        webView.setVisibility(View.VISIBLE);

        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
    }

    /**
     * Same overlay flow as showCopyrightNotice, with a different asset; clearCache(true) also
     * drops disk-cached content so the asset is loaded fresh.
     */
    private void showPrivacyPolicy() {

        webView.clearCache(true);
        webView.loadUrl("file:///android_asset/prime_privacy.html");
        webView.setVisibility(View.VISIBLE);

        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
    }

    /**
     * Builds a new rate dialog on every call instead of keeping one; its close and later buttons
     * only dismiss it, and the rate button animates and then sends the user to the store.
     */
    private void showRateDialog() {
        final View dialogView = View.inflate(this, R.layout.dialog_rate_style_one, null);
        ImageView close = dialogView.findViewById(R.id.close);
        TextView textView = dialogView.findViewById(R.id.content);
        Button rateButton = dialogView.findViewById(R.id.rate);
        TextView textView1 = dialogView.findViewById(R.id.later);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The title divider is looked up by name at runtime; the null check covers the case where
        // the dialog has no such view, and the divider is then left alone.
        int dividerID = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerID);
        if (divider != null)
            divider.setBackgroundColor(Color.TRANSPARENT);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The rate button shrinks from 1 to 0.95 and grows back on both axes, and the
                // store opens only once that press effect ends.
                ObjectAnimator o1 = ObjectAnimator.ofFloat(rateButton, "scaleX", 1f, 0.95f);
                ObjectAnimator o2 = ObjectAnimator.ofFloat(rateButton, "scaleX", 0.95f, 1f);

                ObjectAnimator o3 = ObjectAnimator.ofFloat(rateButton, "scaleY", 1f, 0.95f);
                ObjectAnimator o4 = ObjectAnimator.ofFloat(rateButton, "scaleY", 0.95f, 1f);
                o4.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        openStore(SettingActivity.this, getPackageName());
                        dialog.dismiss();
                    }
                });

                AnimatorSet set = new AnimatorSet();
                // o1 and o3 run together first, then o2 and o4 both start after o1 ends;
                // setDuration(200) applies to each child, so the shrink takes 200 ms, the grow
                // another 200 ms, and o4 ends about 400 ms after the tap.
                set.play(o1).with(o3).before(o2).before(o4);
                set.setDuration(200).start();
            }
        });
        dialog.show();

        // The size is set on the window after show(): 330 dp wide, content height, centred
        // vertically.
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.width = Math.round(DisplayUtils.dpToPx(this, 330f));
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setAttributes(wlp);
    }

    /**
     * Tries the Play Store app first and falls back to the web store page, using
     * tryStartActivity's true-on-failure result to choose each branch.
     */
    public static void openStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        // Only entered when the store app could not take the intent; the same intent is reused
        // with an https URL and no fixed package.
        if (tryStartActivity(context, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage(null);

            // When some app such as a browser resolves the web URL, the intent is pinned to that
            // component before it is started.
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            if (componentName != null) {
                intent.setComponent(componentName);
            } else {
                intent = Intent.createChooser(intent, "");
            }

            // The toast appears when nothing resolves the web URL or when starting the resolved
            // activity fails; the short-circuit means no start is tried in the first case.
            if (componentName == null || tryStartActivity(context, intent)) {
                ToastUtils2.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Wires every click and check listener and expects initViews to have filled all the fields
     * first; calling it earlier would throw a NullPointerException on the first
     * setOnClickListener.
     */
    private void bindListeners() {
        this.backImage.setOnClickListener(this);
        this.rateLayout.setOnClickListener(this);
        this.privacyLayout.setOnClickListener(this);
        this.copyrightLayout.setOnClickListener(this);
        this.changeLayout.setOnClickListener(this);
        this.cancelText.setOnClickListener(this);

        // Maps the six radio buttons to AppSettings.mode 0 to 5 and persists the value under
        // "usermode". This mapping must stay in step with the checks in initViews.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == uiModeButton.getId()) {
                    AppSettings.mode = 0;
                } else if (checkedId == userModeButton.getId()) {
                    AppSettings.mode = 1;
                } else if (checkedId == checkUserButton.getId()) {
                    AppSettings.mode = 2;
                } else if (checkedId == checkUiButton.getId()) {
                    AppSettings.mode = 3;
                } else if (checkedId == checkJsonButton.getId()) {
                    AppSettings.mode = 4;
                } else if (checkedId == checkOssJsonButton.getId()) {
                    AppSettings.mode = 5;
                }
                // Runs for any check change, so an id outside the six buttons still writes the
                // current mode again; apply() saves in the background without blocking the UI
                // thread.
                PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit().putInt("usermode", AppSettings.mode).apply();
            }
        });


        this.alignmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeLineDialog();
            }
        });

        this.cancelChangeLineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLineDialog.dismiss();
            }
        });

        // The center-line box drives AppSettings.enableSwipe and the align box drives enableDrag.
        // Each change is written straight to preferences.
        this.centerLineCheck.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            AppSettings.enableSwipe = true;
                        } else {
                            AppSettings.enableSwipe = false;
                        }
                        // The key keeps the center-line name while the value it stores is
                        // enableSwipe, so any reader of this preference must use the same key.
                        PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit().putBoolean("user_change_center_line", AppSettings.enableSwipe).apply();
                    }
                });
        this.alignLineCheck.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            AppSettings.enableDrag = true;
                        } else {
                            AppSettings.enableDrag = false;
                        }
                        PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit().putBoolean("user_change_align", AppSettings.enableDrag).apply();
                    }
                });


    }

    /**
     * Builds both dialogs from their layouts, looks up the screen views, sets fonts and the
     * version label, and checks the controls to match AppSettings. This happens before
     * bindListeners adds any change listener, so the initial setChecked calls do not write to
     * preferences.
     */
    private void initViews() {
        View dialogView = View.inflate(this, R.layout.usermode_layout, null);
        userModeDialog = new Dialog(this);
        this.userModeDialog.setContentView(dialogView);

        // The change-line checkboxes and its cancel text are found inside the dialog's own view,
        // not in the activity layout.
        View centerLineView = View.inflate(this, R.layout.change_line_layout, null);
        this.changeLineDialog = new Dialog(this);
        this.changeLineDialog.setContentView(centerLineView);
        this.centerLineCheck = centerLineView.findViewById(R.id.check_center_line);
        this.alignLineCheck = centerLineView.findViewById(R.id.check_align_line);
        this.cancelChangeLineText = centerLineView.findViewById(R.id.cancel);


        this.backImage = (AppCompatImageView) findViewById(R.id.back_up_img);
        this.changeLayout = (LinearLayout) findViewById(R.id.setting_change_ll);
        this.rateLayout = (LinearLayout) findViewById(R.id.setting_rate_ll);
        this.copyrightLayout = (LinearLayout) findViewById(R.id.setting_copyright_ll);
        this.alignmentLayout = (LinearLayout) findViewById(R.id.setting_alignment_ll);
        this.privacyLayout = (LinearLayout) findViewById(R.id.setting_privacy_ll);

        TextView version = (TextView) findViewById(R.id.version_code_text);
        TextView settingText = (TextView) findViewById(R.id.setting_title_txt);
        TextView rateText = (TextView) findViewById(R.id.rate_txt);
        TextView copyrightText = (TextView) findViewById(R.id.copyright_notice_txt);
        TextView privacyText = (TextView) findViewById(R.id.privacy_txt);

        // Each call loads the Roboto font from assets again; all five labels use the same face.
        version.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        settingText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        rateText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        copyrightText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        privacyText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));

        webView = (WebView) findViewById(R.id.webview);

        packageManager = getPackageManager();

        // If the package lookup fails, the label keeps its layout text and packageInfo stays null.
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

            // With versionName 1.2 and versionCode 12 the label reads "<version_code string>: v1.2
            // (12)".
            version.setText(getResources().getString(R.string.version_code) + ": v" + packageInfo.versionName + " (" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        modeGroup = dialogView.findViewById(R.id.radio_change);
        userModeButton = dialogView.findViewById(R.id.user);
        uiModeButton = dialogView.findViewById(R.id.ui);
        checkUserButton = dialogView.findViewById(R.id.check_user);
        checkUiButton = dialogView.findViewById(R.id.check_ui);
        checkJsonButton = dialogView.findViewById(R.id.check_json);
        checkOssJsonButton = dialogView.findViewById(R.id.check_oss_json);
        cancelText = dialogView.findViewById(R.id.cancel);

        // Mirrors the mode mapping in bindListeners; a mode outside 0 to 5 leaves every radio
        // button unchecked.
        if (AppSettings.mode == 0) {
            uiModeButton.setChecked(true);
        } else if (AppSettings.mode == 1) {
            userModeButton.setChecked(true);
        } else if (AppSettings.mode == 2) {
            checkUserButton.setChecked(true);
        } else if (AppSettings.mode == 3) {
            checkUiButton.setChecked(true);
        } else if (AppSettings.mode == 4) {
            checkJsonButton.setChecked(true);
        } else if (AppSettings.mode == 5) {
            checkOssJsonButton.setChecked(true);
        }

        // Sets the checkboxes before listeners exist, so opening the screen does not rewrite the
        // swipe and drag preferences.
        if (AppSettings.enableSwipe) {
            centerLineCheck.setChecked(true);
        } else {
            centerLineCheck.setChecked(false);
        }

        if (AppSettings.enableDrag) {
            alignLineCheck.setChecked(true);
        } else {
            alignLineCheck.setChecked(false);
        }
    }

    /**
     * Clears the background and title divider each time it opens, then shows the dialog; a failure
     * from show() is printed and the sizing below still runs.
     */
    private void showChangeLineDialog() {
        changeLineDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int dividerID = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = changeLineDialog.findViewById(dividerID);
        if (divider != null)
            divider.setBackgroundColor(Color.TRANSPARENT);

        try {
            changeLineDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayUtils.getScreenHeight(this);
        DisplayUtils.getScreenWidth(this);
        WindowManager.LayoutParams wlp = changeLineDialog.getWindow().getAttributes();
        // 325 dp wide, content height, centred vertically, and cancelable by back or by an outside
        // tap.
        wlp.width = Math.round(DisplayUtils.dpToPx(this, 325f));
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER_VERTICAL;
        changeLineDialog.setCancelable(true);
        changeLineDialog.setCanceledOnTouchOutside(true);
        changeLineDialog.getWindow().setAttributes(wlp);
    }

    /**
     * Same show-and-size steps as showChangeLineDialog, applied to the user-mode radio dialog.
     */
    private void showUserModeDialog() {
        userModeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int dividerID = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = userModeDialog.findViewById(dividerID);
        if (divider != null)
            divider.setBackgroundColor(Color.TRANSPARENT);

        try {
            userModeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayUtils.getScreenHeight(this);
        DisplayUtils.getScreenWidth(this);
        WindowManager.LayoutParams wlp = userModeDialog.getWindow().getAttributes();
        wlp.width = Math.round(DisplayUtils.dpToPx(this, 325f));
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER_VERTICAL;
        userModeDialog.setCancelable(true);
        userModeDialog.setCanceledOnTouchOutside(true);
        userModeDialog.getWindow().setAttributes(wlp);
    }

    // Returns true when no activity could handle the intent.
    private static boolean tryStartActivity(Context context, Intent intent) {
        // Only ActivityNotFoundException is caught; any other exception thrown by startActivity
        // reaches the caller.
        try {
            context.startActivity(intent);
            return false;
        } catch (ActivityNotFoundException e) {
            return true;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Handles taps for the views registered in bindListeners; most rows play a 200 ms shrink and a
     * 200 ms grow and act when the scaleY grow ends.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back icon uses a deeper 0.9 scale and then closes the screen with the same exit
            // animation that onKeyDown uses.
            case R.id.back_up_img:
                ObjectAnimator o1 = ObjectAnimator.ofFloat(backImage, "scaleX", 1f, 0.9f);
                ObjectAnimator o2 = ObjectAnimator.ofFloat(backImage, "scaleX", 0.9f, 1f);

                ObjectAnimator o3 = ObjectAnimator.ofFloat(backImage, "scaleY", 1f, 0.9f);
                ObjectAnimator o4 = ObjectAnimator.ofFloat(backImage, "scaleY", 0.9f, 1f);
                o4.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                });

                AnimatorSet set = new AnimatorSet();
                set.play(o1).with(o3).before(o2).before(o4);
                set.setDuration(200).start();
                break;
            // The rate dialog opens only after the row's press animation ends, so a tap shows the
            // dialog about 400 ms later.
            case R.id.setting_rate_ll:
                ObjectAnimator r1 = ObjectAnimator.ofFloat(rateLayout, "scaleX", 1f, 0.95f);
                ObjectAnimator r2 = ObjectAnimator.ofFloat(rateLayout, "scaleX", 0.95f, 1f);

                ObjectAnimator r3 = ObjectAnimator.ofFloat(rateLayout, "scaleY", 1f, 0.95f);
                ObjectAnimator r4 = ObjectAnimator.ofFloat(rateLayout, "scaleY", 0.95f, 1f);
                r4.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showRateDialog();
                    }
                });

                AnimatorSet rateSet = new AnimatorSet();
                rateSet.play(r1).with(r3).before(r2).before(r4);
                rateSet.setDuration(200).start();
                break;
            // The user-mode row opens its dialog at once, without an animation.
            case R.id.setting_change_ll:
                showUserModeDialog();
                break;
            // R.id.cancel here is the user-mode dialog's cancel text; the line dialog's view with
            // the same id has its own listener in bindListeners.
            case R.id.cancel:
                userModeDialog.dismiss();
                break;
            case R.id.setting_copyright_ll:
                ObjectAnimator m1 = ObjectAnimator.ofFloat(copyrightLayout, "scaleX", 1f, 0.95f);
                ObjectAnimator m2 = ObjectAnimator.ofFloat(copyrightLayout, "scaleX", 0.95f, 1f);

                ObjectAnimator m3 = ObjectAnimator.ofFloat(copyrightLayout, "scaleY", 1f, 0.95f);
                ObjectAnimator m4 = ObjectAnimator.ofFloat(copyrightLayout, "scaleY", 0.95f, 1f);
                m4.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showCopyrightNotice();
                    }
                });

                AnimatorSet copyrightSet = new AnimatorSet();
                copyrightSet.play(m1).with(m3).before(m2).before(m4);
                copyrightSet.setDuration(200).start();
                break;
            case R.id.setting_privacy_ll:
                ObjectAnimator n1 = ObjectAnimator.ofFloat(privacyLayout, "scaleX", 1f, 0.95f);
                ObjectAnimator n2 = ObjectAnimator.ofFloat(privacyLayout, "scaleX", 0.95f, 1f);

                ObjectAnimator n3 = ObjectAnimator.ofFloat(privacyLayout, "scaleY", 1f, 0.95f);
                ObjectAnimator n4 = ObjectAnimator.ofFloat(privacyLayout, "scaleY", 0.95f, 1f);
                n4.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showPrivacyPolicy();
                    }
                });

                AnimatorSet privacySet = new AnimatorSet();
                privacySet.play(n1).with(n3).before(n2).before(n4);
                privacySet.setDuration(200).start();
                break;
        }
    }

    /**
     * Styles the status bar, reads the launch extras, builds and wires the views, and may schedule
     * the rate prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // From API 23 the bar gets dark icons on a light grey background; on older versions the
        // window goes fullscreen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.parseColor("#F5f5f5"));
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_new_setting);

        // Missing extras default to 0 and false.
        final int openSize = getIntent().getIntExtra("openSize", 0);
        boolean isGoToRate = getIntent().getBooleanExtra("isGoToRate", false);
        final int mDeignSize = getIntent().getIntExtra("mDeignSize", 0);

        initViews();
        bindListeners();

        // The rate prompt opens 300 ms after creation only when isGoToRate is false, openSize is
        // exactly 5 and mDeignSize is below 5; for example openSize 5 with mDeignSize 3 shows it,
        // while mDeignSize 5 does not.
        if (!isGoToRate) {
            if (openSize == 0) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 300);
            } else if (openSize == 5 && mDeignSize < 5) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRateDialog();
                    }
                }, 300);
            }
        }
    }

    /**
     * Tears down what this screen owns: pending handler posts, both dialogs and the WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, so the delayed rate prompt cannot run after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (userModeDialog != null) {
            userModeDialog.dismiss();
        }
        if (changeLineDialog != null) {
            changeLineDialog.dismiss();
        }
        // Nulling the field after destroy() makes onKeyDown take the finish branch if it is called
        // later.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The back key first closes the WebView overlay and restores the grey status bar; only when no
     * overlay is showing does it finish the screen with the exit animation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.getVisibility() == View.VISIBLE) {
                webView.goBack();
                webView.clearHistory();
                webView.setVisibility(View.GONE);

                getWindow().setStatusBarColor(Color.parseColor("#F5f5f5"));
            } else {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
            // Returning true consumes the back key in both branches, so the default back handling
            // never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
