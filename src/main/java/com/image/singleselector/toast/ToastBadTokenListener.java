package com.image.singleselector.toast;

import android.widget.Toast;

/**
 * <p>  Interface used to listen to
 * {@link android.view.WindowManager.BadTokenException BadTokenException}.</p>
 */
public interface ToastBadTokenListener {
    void onToastBadToken(Toast toast);
}
