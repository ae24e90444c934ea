package com.base.common.toast;

import android.widget.Toast;

/**
 * Told by SafeToastContext when a toast's window could not be added because its token was no
 * longer valid.
 */
public interface ToastFailureListener {

    void onFailure(Toast toast);
}
