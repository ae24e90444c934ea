package com.telvivo.photolib.util;

import android.content.Context;
import android.content.Intent;

import com.common.code.util.FontDirUtils;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.a;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

/**
 * Of all these callbacks, only c does anything. It sends the "is_upload_finish" broadcast.
 */
class UploadCallback implements c.f.a.c.b_2<String> {

    final Context context;

    UploadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void a(Progress progress) {

    }

    @Override
    public void f(Request<String, ? extends Request> request) {

    }

    @Override
    public void c(a<String> response) {
        final Intent intent = new Intent("is_upload_finish");
        // setPackage limits delivery to receivers in the app's own package, so other apps do not
        // receive this broadcast.
        intent.setPackage(FontDirUtils.getAppPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void b(a<String> response) {

    }

    @Override
    public void h(a<String> response) {

    }

    @Override
    public void d() {

    }

    @Override
    public String g(Response response) {
        // Always returns null for any response.
        return null;
    }

    @Override
    public void e(Progress progress) {

    }


}
