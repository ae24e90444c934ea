/*
 * Builds a square tilt-shift editor view: a half-scale copy of sourceBitmap is blurred into two
 * bitmaps, which a TiltShiftManager uses to handle touches and produce the effect in linear (mode
 * 1) or circular (mode 2) form. Background work reports to the handler, where message 0 creates
 * the manager and dismisses the loading dialog, and message 1 passes re-blurred bitmaps to the
 * existing manager. setActivity must run before message 0 is handled, because that case dismisses
 * the dialog without a null check. recycle waits for blurThread, drops pending messages, then
 * frees the bitmaps and the manager.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.base.common.ads.ConfigFlags;
import com.base.common.loading.LoadingDialog;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.tiltshift.ScriptBlur;
import com.brinelin.imageeditlibrary.tiltshift.TiltShiftManager;

/**
 * The view is its own OnTouchListener, and onTouch consumes every event it receives.
 */
public class TiltShiftImageView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Both callbacks fire before the manager sees the event, even while no manager exists yet.
     */
    public interface TouchListener {
        void onTouchUp();

        void onTouchDown();
    }

    private EditImageActivity activity;
    public Bitmap sourceBitmap = null;
    /**
     * Filled once by prepareTask at half of sourceBitmap's size, and reused as the input for every
     * later blur.
     */
    public Bitmap halfSizeBitmap = null;
    /**
     * firstBlurBitmap and secondBlurBitmap hold the same blur, with the second made as a separate
     * copy, and together they feed the manager.
     */
    private Bitmap firstBlurBitmap = null;
    private Bitmap secondBlurBitmap = null;
    private TiltShiftManager tiltShiftProcessor = null;
    private Dialog progressDialog = null;
    @Override
    public void draw(Canvas canvas) {
        // Any exception from drawing is swallowed, so a failed draw leaves the frame incomplete
        // instead of propagating.
        try {
            super.draw(canvas);
        } catch (Exception e) {
        }
    }

    public Bitmap getOriginBitmap() {
        // Renders the view's current contents at view size. A zero width or height makes
        // createBitmap throw, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    public Bitmap getTiltShiftBitmap() {
        Bitmap shiftBitmap = null;
        try {
            // Mode 0 matches neither branch, so shiftBitmap stays null and the method returns
            // null. A null manager throws here, the catch handles it, and the result is also null.
            if (tiltShiftProcessor.getMode() == 1) {
                shiftBitmap = tiltShiftProcessor.getLinearShiftBitmap();
            } else if (tiltShiftProcessor.getMode() == 2) {
                shiftBitmap = tiltShiftProcessor.getRoundShiftBitmap();
            }
            RectF boundF = tiltShiftProcessor.getBound();
            ConfigFlags.logMessage("test", "bitmapBound：" + " " + boundF.toString());
            int toiledWidth = (int) boundF.width();
            int toiledHeight = (int) boundF.height();
            if (shiftBitmap != null && !shiftBitmap.isRecycled()) {
                int shiftBitmapWidth = shiftBitmap.getWidth();
                int shiftBitmapHeight = shiftBitmap.getHeight();
                ConfigFlags.logMessage("test", "shiftBitmapWidth：" + " " + shiftBitmapWidth);
                ConfigFlags.logMessage("test", "shiftBitmapHeight：" + " " + shiftBitmapHeight);
                // This crops a centred region the size of the bound. For example, a 1080x1080
                // shift bitmap with a 1080x720 bound gives offsetX 0 and offsetY 180.
                int offsetX = (shiftBitmapWidth - toiledWidth) / 2;
                int offsetY = (shiftBitmapHeight - toiledHeight) / 2;
                Bitmap output = Bitmap.createBitmap(shiftBitmap, offsetX, offsetY, toiledWidth, toiledHeight);
                return output;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void refreshShift() {
        if (tiltShiftProcessor != null) {
            // Mode 0 is a neutral state that getTiltShiftBitmap cannot export until linear or
            // circular mode is chosen again.
            tiltShiftProcessor.setMode(0);
        }
    }

    // The width spec is used for both dimensions, keeping the view square.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchListener != null) {
                touchListener.onTouchDown();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchListener != null) {
                touchListener.onTouchUp();
            }
        }
        // Returning true even with no manager keeps the rest of the gesture coming to this view
        // after ACTION_DOWN.
        if (tiltShiftProcessor == null) {
            return true;
        }
        tiltShiftProcessor.dispatchTouch(event);
        return true;
    }

    public void recycle() {
        // The join runs before the bitmaps are freed, so a running blur cannot write into bitmaps
        // that are being recycled.
        if (blurThread != null) {
            try {
                blurThread.join();
            } catch (InterruptedException e) {
            }
        }
        if (handler != null) {
            // Clearing the queue stops a pending message 0 or 1 from handing freed bitmaps to a
            // manager.
            handler.removeCallbacksAndMessages(null);
        }
        if (sourceBitmap != null) {
            // sourceBitmap is only released here, not recycled.
            sourceBitmap = null;
        }
        if (halfSizeBitmap != null && !halfSizeBitmap.isRecycled()) {
            halfSizeBitmap.recycle();
            halfSizeBitmap = null;
        }
        if (firstBlurBitmap != null && !firstBlurBitmap.isRecycled()) {
            firstBlurBitmap.recycle();
            firstBlurBitmap = null;
        }
        if (secondBlurBitmap != null && !secondBlurBitmap.isRecycled()) {
            secondBlurBitmap.recycle();
            secondBlurBitmap = null;
        }
        if (tiltShiftProcessor != null) {
            tiltShiftProcessor.release();
            tiltShiftProcessor = null;
        }
        Drawable da = getDrawable();
        if (da != null) {
            da.setCallback(null);
        }
        setBackground(null);
    }



    private Thread blurThread;

    public void resetBlurRadius() {
        // Only the stored value changes. No re-blur happens until setBlurRadius or a task runs.
        blurRadius = defaultBlurRadius;
    }

    public void setLinearMode() {
        if (tiltShiftProcessor != null) {
            tiltShiftProcessor.setMode(1);
        }
    }

    public void setCircularMode() {
        if (tiltShiftProcessor != null) {
            tiltShiftProcessor.setMode(2);
        }
    }

    /**
     * The cast assumes createLoadingDialog returns a LoadingDialog.
     */
    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
        progressDialog = BaseActivity.createLoadingDialog(activity);
        ((LoadingDialog) progressDialog).setMessage(this.activity.loadingMessage);
    }

    private TouchListener touchListener;

    public void setTiltShiftImageViewTouchListener(TouchListener tiltShiftImageViewTouchListener) {
        this.touchListener = tiltShiftImageViewTouchListener;
    }

    public TiltShiftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final int defaultBlurRadius = 5;
    private int blurRadius = defaultBlurRadius;

    /**
     * Messages run on the looper of the thread that created the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    try {
                        tiltShiftProcessor = new TiltShiftManager(activity, firstBlurBitmap, secondBlurBitmap);
                        // Mode 0 is set and then replaced right away, which makes circular the
                        // starting mode. If construction fails, the manager stays null, but the
                        // dialog is still dismissed.
                        tiltShiftProcessor.setMode(0);
                        setCircularMode();
                    } catch (Exception ignored) {
                    } catch (OutOfMemoryError ignored) {
                    }
                    progressDialog.dismiss();
                    break;
                }
                case 1: {
                    try {
                        if (tiltShiftProcessor != null) {
                            tiltShiftProcessor.updateBitmaps(firstBlurBitmap, secondBlurBitmap);
                            tiltShiftProcessor.refresh();
                        }
                    } catch (Exception ignored) {
                    } catch (OutOfMemoryError ignored) {
                    }
                    break;
                }
            }
        }
    };

    /**
     * The radius is stored even when no source exists, so a later prepareTask uses it. This runs
     * synchronously on the caller's thread.
     */
    public void setBlurRadius(int radius) {
        blurRadius = radius;
        if (sourceBitmap == null) {
            return;
        }
        // A radius of 1 or less means no blur, and both bitmaps become plain copies of
        // halfSizeBitmap.
        if (blurRadius <= 1) {
            try {
                firstBlurBitmap = halfSizeBitmap.copy(halfSizeBitmap.getConfig(), true);
                secondBlurBitmap = halfSizeBitmap.copy(halfSizeBitmap.getConfig(), true);
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
            }
            return;
        }
        try {
            // If blur throws, firstBlurBitmap keeps its previous value, and message 1 still
            // refreshes the manager with that value.
            firstBlurBitmap = BitmapUtil.blur(halfSizeBitmap, blurRadius);
        } catch (Exception e) {
        }
        try {
            if (firstBlurBitmap != null) {
                secondBlurBitmap = firstBlurBitmap.copy(firstBlurBitmap.getConfig(), true);
            }
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
        }
    }

    /**
     * Repeats setBlurRadius's logic as a Runnable. It reads whatever blurRadius holds when it
     * runs.
     */
    private Runnable updateBlurTask = new Runnable() {
        @Override
        public void run() {
            if (sourceBitmap == null) {
                return;
            }
            try {
                if (blurRadius <= 1) {
                    firstBlurBitmap = halfSizeBitmap.copy(halfSizeBitmap.getConfig(), true);
                    secondBlurBitmap = halfSizeBitmap.copy(halfSizeBitmap.getConfig(), true);
                    handler.sendEmptyMessage(1);
                    return;
                }
                try {
                    firstBlurBitmap = BitmapUtil.blur(halfSizeBitmap, blurRadius);
                } catch (Exception e) {
                }
                if (firstBlurBitmap != null) {
                    secondBlurBitmap = firstBlurBitmap.copy(firstBlurBitmap.getConfig(), true);
                }
                handler.sendEmptyMessage(1);
            } catch (Exception ignored) {
            }
        }
    };

    private Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Returning here sends no message, so this task neither creates the manager nor
                // dismisses the dialog.
                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    return;
                }
                if (halfSizeBitmap == null) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(0.5f, 0.5f);
                    // A 0.5 scale halves each side, so a 2000x1500 source becomes 1000x750. This
                    // quarters the pixels that each blur must process.
                    halfSizeBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                }
                try {
                    // The first blur uses ScriptBlur with the current radius, which defaults to 5,
                    // while later radius changes go through BitmapUtil.blur.
                    firstBlurBitmap = ScriptBlur.blur(getContext(), halfSizeBitmap, blurRadius);
                } catch (Exception ignored) {
                }
                if (firstBlurBitmap != null) {
                    secondBlurBitmap = firstBlurBitmap.copy(firstBlurBitmap.getConfig(), true);
                } else {
                    // If the blur fails, the manager is built from unblurred copies, so it can
                    // still be created.
                    firstBlurBitmap = halfSizeBitmap.copy(halfSizeBitmap.getConfig(), true);
                    secondBlurBitmap = halfSizeBitmap.copy(halfSizeBitmap.getConfig(), true);
                }
                handler.sendEmptyMessage(0);
            } catch (Exception ee) {
            } catch (OutOfMemoryError oe) {
            }
        }
    };
}
