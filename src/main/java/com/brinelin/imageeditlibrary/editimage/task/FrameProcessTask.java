package com.brinelin.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;

/**
 * Turns what a frame page shows into the edited bitmap: the bitmap handed to execute is the framed
 * picture as the screen shows it, and imageMatrix is the matrix that maps the photo onto the
 * screen. The picture is scaled back by the inverse of the matrix' scales, so the result has the
 * photo's own resolution; drawOnCanvas may then draw on it. onTaskFinished gets the result, or
 * null when there was nothing to draw or drawing failed.
 */
public abstract class FrameProcessTask extends AsyncTask<Bitmap, Void, Bitmap> {

    private Matrix imageMatrix;

    public void setImageMatrix(Matrix matrix) {
        this.imageMatrix = matrix;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap frameBitmap = params.length > 0 ? params[0] : null;
        if (frameBitmap == null || frameBitmap.isRecycled()) {
            return null;
        }
        try {
            float scaleX = 1f, scaleY = 1f;
            if (imageMatrix != null) {
                float[] values = new float[9];
                imageMatrix.getValues(values);
                if (values[Matrix.MSCALE_X] > 0 && values[Matrix.MSCALE_Y] > 0) {
                    scaleX = values[Matrix.MSCALE_X];
                    scaleY = values[Matrix.MSCALE_Y];
                }
            }
            int width = Math.max(1, Math.round(frameBitmap.getWidth() / scaleX));
            int height = Math.max(1, Math.round(frameBitmap.getHeight() / scaleY));
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Matrix matrix = new Matrix();
            matrix.setScale(width / (float) frameBitmap.getWidth(), height / (float) frameBitmap.getHeight());
            canvas.drawBitmap(frameBitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawOnCanvas(canvas, matrix);
            return result;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onTaskFinished(result);
    }

    public abstract void onTaskFinished(Bitmap result);

    public abstract void drawOnCanvas(Canvas canvas, Matrix matrix);
}
