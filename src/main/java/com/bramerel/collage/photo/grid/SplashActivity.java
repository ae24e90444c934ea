/*
 * First-run consent screen that shows the terms and privacy notice with tappable links. On
 * continue it records ShowSplash as false, runs the deferred AppInitUtil init and opens
 * MainActivity. On later launches ShowSplash is already false, so onCreate deletes the thumbnail
 * folder once (guarded by delete_shape) and forwards straight to MainActivity. The links load
 * bundled HTML pages into a WebView over the screen, and back first hides that WebView before it
 * leaves the activity. ScanvasApplication reads the same ShowSplash flag to decide whether to run
 * the init at startup.
 */
package com.bramerel.collage.photo.grid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.BitmapLoader;
import com.telvivo.photolib.util.StartupHelper;
import com.common.code.util.FileUtil;
import com.common.code.util.AppInitUtil;

import java.io.File;

import poster.maker.art.design.R;

public class SplashActivity extends AppCompatActivity {
    private boolean showSplash;
    private WebView webView;
    private SpannableStringBuilder privacyText;
    private TextView privacyTextView;

    private void enterMain(View view) {
        // Stored with apply(), so the next launch skips this screen and ScanvasApplication runs
        // AppInitUtil.init at startup instead of waiting for this call.
        this.showSplash = false;
        getSharedPreferences("RateSize", Context.MODE_PRIVATE).edit().putBoolean("ShowSplash", this.showSplash).apply();
        AppInitUtil.init(getApplication());
        Intent intent = new Intent(this, MainActivity.class);
        overridePendingTransition(R.anim.activity_in, 0);
        startActivity(intent);
        finish();
    }

    /**
     * Declining only finishes this activity; ShowSplash stays true, so the notice shows again on
     * the next launch.
     */
    private void exitApp(View view) {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            BitmapLoader.versionName = "10.3";
            BitmapLoader.versionCode = 100;
            // ShowSplash defaults to true, so a first launch shows the notice.
            this.showSplash = getSharedPreferences("RateSize", Context.MODE_PRIVATE).getBoolean("ShowSplash", true);
            if (!this.showSplash) {
                // delete_shape defaults to true, so the thumbnail folder is deleted on the first
                // launch that skips the notice. Storing the flag as false stops later deletes
                // here.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("delete_shape", true)) {
                    FileUtil.delete(getExternalFilesDir(null).getAbsolutePath() + File.separator + "MaterialResource" + File.separator + "thumbnail");
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("delete_shape", false).apply();
                }
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.activity_in, 0);
                // finish() does not end onCreate, so the layout and link setup below still run for
                // this finishing instance.
                finish();
            }

            StartupHelper.init(this);
            // Screens taller than 1.9 times their width get the tall layout. For example,
            // 2960x1440 gives about 2.06 and gets it, while 1920x1080 gives about 1.78 and gets
            // the normal one.
            if ((getResources().getDisplayMetrics().heightPixels * 1.0f) / (getResources().getDisplayMetrics().widthPixels * 1.0f) > 1.9d) {
                setContentView(R.layout.activity_privacy_s8);
            } else {
                setContentView(R.layout.activity_privacy);
            }

            this.privacyTextView = findViewById(R.id.privacy_text);
            final TextView continueButton = findViewById(R.id.privacy_start);
            TextView exitButton = findViewById(R.id.exit_splash_activity);
            this.webView = findViewById(R.id.show_web);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/EBRIMA.TTF");
            this.privacyTextView.setTypeface(typeface);
            continueButton.setTypeface(typeface);
            exitButton.setTypeface(typeface);

            try {
                String terms = getResources().getString(R.string.terms);
                String privacy = getResources().getString(R.string.privacy);
                String privacyText = getResources().getString(R.string.teams_service_detail);
                this.privacyText = new SpannableStringBuilder(privacyText);

                // indexOf finds the first occurrence of the terms string in the notice. If the
                // string is absent, index is -1 and setSpan throws, so the catch below leaves the
                // text view without the linked notice.
                int index = privacyText.indexOf(terms);
                int endIndex = index + terms.length();

                this.privacyText.setSpan(new ClickableSpan() {
                    public void onClick(View widget) {
                        // Loads the bundled terms page into the WebView and shows it over the
                        // screen; back hides it again.
                        webView.loadUrl("file:///android_asset/prime_terms.html");
                        webView.setVisibility(View.VISIBLE);
                    }
                }, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.privacyText.setSpan(new ForegroundColorSpan(Color.WHITE), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.privacyText.setSpan(new UnderlineSpan(), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                // The same three spans are applied to the privacy string. SPAN_EXCLUSIVE_EXCLUSIVE
                // keeps text inserted at either edge unstyled.
                index = privacyText.indexOf(privacy);
                endIndex = index + privacy.length();
                this.privacyText.setSpan(new ClickableSpan() {
                    public void onClick(View widget) {
                        webView.loadUrl("file:///android_asset/prime_privacy.html");
                        webView.setVisibility(View.VISIBLE);
                    }
                }, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.privacyText.setSpan(new ForegroundColorSpan(Color.WHITE), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.privacyText.setSpan(new UnderlineSpan(), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod is what lets the ClickableSpans receive taps.
                this.privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                this.privacyTextView.setText(this.privacyText);
            } catch (Exception e) {

            }

            continueButton.setOnClickListener(view -> enterMain(view));
            exitButton.setOnClickListener(view -> exitApp(view));

            // From API 21, content is laid out behind the status and navigation bars, and the
            // navigation bar is drawn transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            // After a setup failure the stored flag decides. A returning user still reaches
            // MainActivity, with the same one-time cleanup, while a first-run user just sees the
            // activity close.
            this.showSplash = getSharedPreferences("RateSize", Context.MODE_PRIVATE).getBoolean("ShowSplash", true);
            if (!this.showSplash) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("delete_shape", true)) {
                    FileUtil.delete(getExternalFilesDir(null).getAbsolutePath() + File.separator + "MaterialResource" + File.separator + "thumbnail");
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("delete_shape", false).apply();
                }
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.activity_in, 0);
                finish();
            } else {
                finish();
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else if (this.webView == null || this.webView.getVisibility() != View.VISIBLE) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        } else {
            this.webView.setVisibility(View.GONE);
            this.privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            this.privacyTextView.setText(this.privacyText);
            return true;
        }
    }
}
