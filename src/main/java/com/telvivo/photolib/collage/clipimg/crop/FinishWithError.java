package com.telvivo.photolib.collage.clipimg.crop;

import com.telvivo.photolib.StringIds;
import com.base.common.toast.ToastUtils2;

/**
 * Posted when compress returns false or saving throws. It shows the crop error toast, then
 * cancels.
 */
class FinishWithError implements Runnable {

    final CropImgActivity activity;

    FinishWithError(CropImgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        ToastUtils2.showShortToast(activity, StringIds.crop_error);
        activity.cancelCrop();
    }
}
