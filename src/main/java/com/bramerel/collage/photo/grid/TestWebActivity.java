/*
 * Shows a bundled HTML page in a WebView with JavaScript turned on, and gives that page's scripts
 * an object called "Android". When the page finishes loading, init() runs the page's init function
 * with a width, a height, two string options and an SVG path. A view click through testWeb() then
 * calls svg.setRadius(5) in the page.
 */
package com.bramerel.collage.photo.grid;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import poster.maker.art.design.R;

public class TestWebActivity extends AppCompatActivity {
    /**
     * Set in onCreate before the page starts loading, so it is non-null by the time onPageFinished
     * uses it.
     */
    JavascriptBridge bridge;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_web);

        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on the main thread once the page has loaded and defined init() and svg.
                bridge.init();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                String log = "onReceivedHttpError: " + errorResponse.getStatusCode();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                String log = "onReceivedTitle: " + title;
            }
        });
        // Must be created and registered before loadUrl, so the page sees window.Android and
        // onPageFinished never finds bridge null.
        bridge = new JavascriptBridge();
        webView.addJavascriptInterface(
                bridge,
                "Android"
        );
        webView.loadUrl("file:///android_asset/SvgJS.html");

    }

    /**
     * Runs on the main thread, where evaluateJavascript has to be called.
     */
    public void testWeb(View view) {
        bridge.getReturnValue();
    }

    public class JavascriptBridge {
        @JavascriptInterface
        public void getReturnValue() {
            // Runs asynchronously; onReceiveValue gets the result of the expression as a
            // JSON-encoded string.
            webView.evaluateJavascript("javascript:svg.setRadius(5)", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String log = "onReceiveValue: " + value;
                }
            });
        }

        @JavascriptInterface
        public void init() {
            // Every path coordinate lies in 0..192 horizontally and 0..168 vertically, matching
            // the 192 and 168 passed first.
            webView.evaluateJavascript("javascript:init(192,168,\"keep\",\"stretch\",\"M 125.285 0 L 66.7104 0 C 29.8645 0 0 29.1761 0 65.1663 C 0 91.221 15.6564 113.695 38.2764 124.122 L 38.2764 168 L 83.5851 130.331 L 125.285 130.331 C 162.133 130.331 192 101.154 192 65.1639 C 192.003 29.1761 162.133 0 125.285 0\")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String log = "onReceiveValue: " + value;
                }
            });
        }
    }


}
