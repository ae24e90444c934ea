package com.brinelin.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

/**
 * Composes an edit into a mutable copy of the given bitmap in the background: the subclass draws
 * onto the copy's canvas with the image matrix captured before the task ran, and gets the result
 * (null on failure) back on the main thread.
 */
public abstract class FrameProcessTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final Matrix imageMatrix = new Matrix();

    public void setImageMatrix(Matrix matrix) {
        if (matrix != null) imageMatrix.set(matrix);
    }

    public abstract void drawOnCanvas(Canvas canvas, Matrix matrix);

    public abstract void onTaskFinished(Bitmap result);

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        try {
            if (params[0] == null) return null;
            Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
            drawOnCanvas(new Canvas(result), imageMatrix);
            return result;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onTaskFinished(result);
    }
}
