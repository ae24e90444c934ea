package com.base.common.ads;

import android.content.Context;

/**
 * One app-wide loading dialog, shown and dismissed by static calls from the screens that run a
 * long task. A context that can't hold a window (an application context) shows nothing.
 */
public class LoadingDialog {

    private static com.base.common.loading.LoadingDialog dialog;

    public static void showDialog(Context context, String message) {
        dismissDialog();
        try {
            dialog = new com.base.common.loading.LoadingDialog(context);
            dialog.setMessage(message);
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }
    }

    public static void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            dialog = null;
        }
    }
}
