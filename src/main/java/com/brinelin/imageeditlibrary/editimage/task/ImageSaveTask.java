package com.brinelin.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * Draws the tag stickers into the photo before saving. The tag layer lies over the photo in view
 * coordinates, so it is drawn through the inverse of the photo's view matrix; the result becomes
 * the activity's bitmap, the tags are cleared, and the usual save runs.
 */
public class ImageSaveTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final EditImageActivity activity;
    private final Matrix imageMatrix = new Matrix();
    private final Picture tagPicture = new Picture();
    private int shownWidth;
    private int shownHeight;

    public ImageSaveTask(EditImageActivity activity) {
        this.activity = activity;
    }

    public void setImageMatrix(Matrix matrix) {
        if (matrix != null) imageMatrix.set(matrix);
        if (activity.imageViewTouch.getDrawable() != null) {
            shownWidth = activity.imageViewTouch.getDrawable().getIntrinsicWidth();
            shownHeight = activity.imageViewTouch.getDrawable().getIntrinsicHeight();
        }
    }

    @Override
    protected void onPreExecute() {
        Canvas tagCanvas = tagPicture.beginRecording(activity.tagStickerView.getWidth(),
                activity.tagStickerView.getHeight());
        activity.tagStickerView.draw(tagCanvas);
        tagPicture.endRecording();
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        try {
            Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            // The matrix places the shown bitmap; the one handed in may be the container capture
            // at screen size, so the shown bitmap's pixels are scaled onto it.
            if (shownWidth > 0 && shownHeight > 0) {
                canvas.scale(result.getWidth() / (float) shownWidth, result.getHeight() / (float) shownHeight);
            }
            canvas.concat(inverse);
            canvas.drawPicture(tagPicture);
            return result;
        } catch (Exception | OutOfMemoryError e) {
            Log.e("ImageSaveTask", "Drawing tags into the photo failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (activity.isFinishing()) return;
        if (result != null) {
            activity.applyEditedBitmap(result);
            activity.tagStickerView.removeAllViews();
        } else {
            ToastUtils2.makeText(activity, StringRes.save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.runBitmapTask();
    }
}
