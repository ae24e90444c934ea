/*
 * Shows a bundled HTML page from the app assets in a WebView, with a loading dialog while pages
 * start. On a load error the page client retries once with a different cache mode. The back key
 * walks the page history before it closes the screen.
 */
package com.telvivo.photolib.collage.payment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.LoadingDialog;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;

public class PrimeDetailActivity extends AppCompatActivity {

    private WebView webView;

    /**
     * The dialog is shown only while the cache mode is -1. Once an error has switched the mode to
     * 1, later page starts load without the dialog.
     */
    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            boolean cacheEnabled = view.getSettings().getCacheMode() == -1;
            if (cacheEnabled) {
                showLoading();
            }
        }

        @Override
        public void onReceivedError(
                WebView view, int errorCode, String description, String failingUrl) {
            // On the first error, mode -1 is switched to 1 and the failing URL reloads. The mode
            // then stays 1, so a second error only hides the dialog and does not retry.
            boolean cacheEnabled = view.getSettings().getCacheMode() == -1;
            if (cacheEnabled) {
                view.getSettings().setCacheMode(1);
                view.loadUrl(failingUrl);
            }
            hideLoading();
        }
    };

    private void hideLoading() {
        LoadingDialog.dismissDialog();
    }

    /**
     * JavaScript is enabled and the client is attached before loadUrl, so the client sees the
     * first page start.
     */
    private void initWebView() {
        webView = findViewById(ViewIds.webView);
        webView.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(pageClient);
        webView.loadUrl("file:///android_asset/subcription.html");
    }

    private void showLoading() {
        try {
            LoadingDialog.showDialog(this, "Loading...");
        } catch (Exception e) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while styling the window, inflating the layout or setting up the WebView
        // finishes the activity instead of letting the exception escape.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(-1);
            } else {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setContentView(ResourceIds2.activityPrimeDetail);
            initWebView();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is removed from its parent before it is destroyed. If it has no parent,
            // removeView throws, the exception is swallowed and destroy is skipped.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first, and only when there is none does it finish
        // with the exit animation. The event is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
                overridePendingTransition(0, AnimIds.exitAnim);
            }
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
