package com.brinelin.imageeditlibrary;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.loading.LoadingDialog;

/**
 * Base of the editor screens (EditImageActivity, PuzzleActivity through BaseCommonActivity).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The spinner the editors show while a bitmap is saved or processed; the caller shows and
     * dismisses it.
     */
    public static LoadingDialog createLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }

    /**
     * Window flags for systems without the newer window API: keeps the editor's content out of
     * screenshots.
     */
    public void applyLegacyWindowFlags(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
