/*
 * Ties an OkGo String request to an app-local completion broadcast.
 */
package com.telvivo.photolib.util;

import android.content.Context;
import android.content.Intent;

import com.common.code.util.FontDirUtils;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Of all these callbacks, only onSuccess does anything. It sends the "is_upload_finish" broadcast.
 */
class UploadCallback implements Callback<String> {

    /**
     * Held for the whole request, since onSuccess needs it to send the broadcast.
     */
    final Context context;

    UploadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void uploadProgress(Progress progress) {

    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {

    }

    @Override
    public void onSuccess(Response<String> response) {
        final Intent intent = new Intent("is_upload_finish");
        // setPackage limits delivery to receivers in the app's own package.
        intent.setPackage(FontDirUtils.getAppPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onError(Response<String> response) {

    }

    @Override
    public void onCacheSuccess(Response<String> response) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public String convertResponse(okhttp3.Response response) {
        // Reads nothing from the HTTP response and converts it to null.
        return null;
    }

    @Override
    public void downloadProgress(Progress progress) {

    }


}
