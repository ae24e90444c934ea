/*
 * Shows a live camera preview on a SurfaceView that registers itself as its own surface callback,
 * so the three callbacks start, reconfigure and tear down the preview as the surface appears,
 * changes and goes away. On each surface change it stops the preview and picks, from the supported
 * preview sizes, the one whose width is nearest targetWidth. It applies that size to both preview
 * and picture, takes the last listed frame rate, turns on continuous picture focus when it is
 * offered, rotates by 90 degrees and restarts the preview. The Camera comes from the caller but is
 * released here when the surface is destroyed, and the field is then null.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * 目标宽
     */
    private int targetWidth;
    /**
     * 目标高
     */
    private int targetHeight;
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        holder.addCallback(this);
        surfaceHolder = holder;
        // Without a surface there is nothing to bind the preview to.
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        // The preview has to be stopped before parameters change; any exception is swallowed, so a
        // preview that is not running or a null camera does not end the method here.
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
        // The camera is null after surfaceDestroyed has released it, and then the size and focus
        // setup is skipped.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            int[] xPosition = new int[sizes.size()];
            int yPosition[] = new int[sizes.size()];
            for (int x = 0; x < sizes.size(); x++) {
                int y = sizes.get(x).height;
                xPosition[x] = Math.abs(sizes.get(x).width - targetWidth);
                yPosition[x] = Math.abs(y - targetHeight);
            }
            int xMin = xPosition[0];
            int xIndex = 0;
            // The <= test keeps the last of equally close widths: with target 1280 and widths
            // 1920, 1280, 1280 the distances are 640, 0, 0, and index 2 is chosen.
            for (int x = 0; x < xPosition.length; x++) {
                if (xPosition[x] <= xMin) {
                    xMin = xPosition[x];
                    xIndex = x;
                }
            }
            int yMin = yPosition[0];
            int yIndex = 0;
            // Uses strict <, so the first of equally close heights wins. The size set below takes
            // both width and height from the closest width entry.
            for (int y = 0; y < yPosition.length; y++) {
                if (yPosition[y] < yMin) {
                    yMin = yPosition[y];
                    yIndex = y;
                }
            }
            List<Integer> supportedFrameRates = parameters.getSupportedPreviewFrameRates();
            // Preview and picture share one size taken from the closest width entry.
            parameters.setPreviewSize(sizes.get(xIndex).width, sizes.get(xIndex).height);
            parameters.setPictureSize(sizes.get(xIndex).width, sizes.get(xIndex).height);
            // The last entry of the supported frame-rate list is used as it stands.
            parameters.setPreviewFrameRate(supportedFrameRates.get(supportedFrameRates.size() - 1));
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // setRotation affects captured pictures, and setDisplayOrientation below affects the
            // on-screen preview, so both are set to 90.
            parameters.setRotation(90);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
        }
        try {
            // The preview starts only after the parameters are applied; a failure is logged, not
            // thrown.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.cancelAutoFocus();
        } catch (Exception e) {
            Log.e("CameraPreview", "Failed to start camera preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
        } catch (IOException e) {
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            // The callback is removed and the camera released, then the field is nulled so no
            // later callback reaches the released camera.
            surfaceHolder.removeCallback(this);
            camera.stopPreview();
            camera.release();

            camera = null;
        }
    }

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }
}
