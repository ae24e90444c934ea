/*
 * Application class that sets up the shared HTTP client, screen density and deferred library init
 * in every process of the app. onCreate asks isMainProcess, which finds this process's name by
 * matching its pid among the running processes and compares it with the package name. Both
 * branches store the static instance and configure the same OkHttp client. Only the main process
 * copies the bundled page assets to external storage, and only the other processes set a WebView
 * data directory suffix, on API 28 and up. AppInitUtil.init runs here only after the splash has
 * stored ShowSplash as false.
 */
package com.bramerel.collage.photo.grid;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import app.picker.util.DisplayUtils;
import lib.net.http.HttpRequest;

import com.common.code.util.AppInitUtil;
import com.telvivo.photolib.util.TemplateExporter;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class ScanvasApplication extends Application {
    /**
     * Assigned in onCreate in both branches, so getInstance returns null before
     * Application.onCreate has run.
     */
    public static ScanvasApplication instance;

    public static ScanvasApplication getInstance() {
        return instance;
    }

    /**
     * Returns null when no running process has this pid.
     */
    private String queryProcessName() {
        String processName = null;
        Context context = getApplicationContext();
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }
        return processName;
    }

    public boolean isMainProcess() {
        // Starts as true, so a null process name or any exception during the lookup counts as the
        // main process.
        boolean ret = true;
        try {
            String mainPackName = "";
            String processName = queryProcessName();
            if (processName != null) {
                mainPackName = getApplicationContext().getPackageName();
                ret = mainPackName.equals(processName);
            }
        } catch (Exception e) {
        }
        return ret;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess()) {
            instance = this;
            // Read, write and connect timeouts are 30000 ms each, and Proxy.NO_PROXY makes
            // requests go direct even when the device has a proxy configured.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(30000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(30000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
            builder.proxy(Proxy.NO_PROXY);

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {

                @Override
                public boolean verify(String aHostname, SSLSession aSession) {
                    try {
                        // An empty requested hostname or an empty peer host fails the check.
                        // Otherwise the platform's default verifier decides, and any exception it
                        // throws also yields false.
                        if (TextUtils.isEmpty(aHostname) || TextUtils.isEmpty(aSession.getPeerHost())) {
                            return false;
                        } else {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(aHostname, aSession);
                        }
                    } catch (Exception localException) {
                    }
                    return false;
                }
            };

            builder.hostnameVerifier(hostnameVerifier);
            HttpRequest.getInstance().init(this).setOkHttpClient(builder.build()).setRetryCount(3);
            DisplayUtils.initDensity(this);
            // The blank pages a new page or a sized project starts from (app_poster_9_16.jpg/.json ...) ship in assets.
            TemplateExporter.copyAssetsDir(this, "pz_pages", getExternalFilesDir(null).getAbsolutePath());
            // ShowSplash defaults to true, so on first launch the init waits for
            // SplashActivity.enterMain, which stores false and calls AppInitUtil.init itself.
            boolean show = getSharedPreferences("RateSize", Context.MODE_PRIVATE).getBoolean("ShowSplash", true);
            if (!show) {
                AppInitUtil.init(this);
            }
        }else {
            // Same setup as the main-process branch, without the asset copy.
            instance = this;
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(30000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(30000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
            builder.proxy(Proxy.NO_PROXY);

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {

                @Override
                public boolean verify(String aHostname, SSLSession aSession) {
                    try {
                        if (TextUtils.isEmpty(aHostname) || TextUtils.isEmpty(aSession.getPeerHost())) {
                            return false;
                        } else {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(aHostname, aSession);
                        }
                    } catch (Exception localException) {
                    }
                    return false;
                }
            };

            builder.hostnameVerifier(hostnameVerifier);
            HttpRequest.getInstance().init(this).setOkHttpClient(builder.build()).setRetryCount(3);
            DisplayUtils.initDensity(this);
            boolean show = getSharedPreferences("RateSize", Context.MODE_PRIVATE).getBoolean("ShowSplash", true);
            if (!show) {
                AppInitUtil.init(this);
            }
            // Secondary processes need their own WebView data directory
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // This must happen before any WebView is created in this process, because Android
                // throws if the suffix is set after WebView has initialised.
                WebView.setDataDirectorySuffix("poster.maker.art.design.web");
            }
        }
    }
}
