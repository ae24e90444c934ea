/*
 * Shows a bundled HTML page full screen in a WebView. On a load error it retries once with a
 * different cache mode, and the back key steps through the page history.
 */
package com.telvivo.photolib.collage.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;

public class WebViewActivity extends Activity {

    private WebView webView;

    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().getCacheMode();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        // On an error while the cache mode is -1, the mode is set to 1 and the failing URL
        // reloads. The mode then stays 1, so a further error does not retry again.
        @Override
        public void onReceivedError(
                WebView view, int errorCode, String description, String failingUrl) {
            boolean cacheEnabled = view.getSettings().getCacheMode() == -1;
            if (cacheEnabled) {
                view.getSettings().setCacheMode(1);
                view.loadUrl(failingUrl);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and flags are set before setContentView, because requestWindowFeature
        // must be called before content is added.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(ResourceIds2.activityWebView);
        webView = findViewById(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(pageClient);
        webView.loadUrl("file:///android_asset/prime_detail.html");
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps back through the page history when possible and consumes the event. Otherwise
        // the default Activity handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
