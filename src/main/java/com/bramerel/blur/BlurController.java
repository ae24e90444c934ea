/*
 * Sets up and switches between two interactive blur overlays, linear and round, drawn over an
 * image inside a RelativeLayout found in the host activity. The constructor runs a fixed chain. It
 * picks a square view size and a scale from the screen and the image's shape, fits the image into
 * a bounding rectangle, adds four hidden views to the container, and hands each pair of views plus
 * the two bitmaps to a touch handler. Afterwards setMode decides which handler shows its overlay,
 * and onTouch forwards events only to the handler of the current mode. Each handler keeps its own
 * centre, radius and rotation.
 */
package com.bramerel.blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.ViewIds;

public class BlurController {
    private Bitmap blurBitmap;
    private Bitmap shiftBitmap;
    private Activity activity;
    /**
     * viewSize is the side in pixels of every square overlay view, targetSize is the fixed side
     * the image is fitted into, and scale is their ratio; initHandlers sets all three.
     */
    private int viewSize;
    private int targetSize;
    /**
     * Current mode: 0 hides both blur views, 1 uses the linear handler, 2 uses the round one;
     * initHandlers starts it at 0.
     */
    private int mode;
    private RectF bounds;

    private LinearBlurTouchHandler linearTouchHandler;
    private RoundBlurTouchHandler roundTouchHandler;
    private Context context;
    private double scale;
    private RelativeLayout container;
    private BlurLinearBlurView linearBlurView;
    private BlurLineView lineView;
    private BlurRoundBlurView roundBlurView;
    private BlurRoundView roundView;

    private void initLineView() {
        lineView = new BlurLineView(context, targetSize, scale);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(viewSize, viewSize);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lineView.setLayoutParams(lineParams);
        lineView.setBound(bounds);
        // The first drawing centres the lines in the square with rotation 0 and a radius of
        // viewSize * 0.1875, e.g. 202.5 for a 1080-pixel side. The linear handler starts from its
        // own radius and redraws with it on its first applyBlur.
        lineView.drawBlurLines(viewSize / 2, viewSize / 2, 0, viewSize * 0.1875f);
        lineView.setVisibility(View.GONE);
        container.addView(lineView);
    }

    private void initLinearView() {
        linearBlurView = new BlurLinearBlurView(context, targetSize, scale);
        RelativeLayout.LayoutParams blurParams = new RelativeLayout.LayoutParams(viewSize, viewSize);
        blurParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linearBlurView.setLayoutParams(blurParams);
        linearBlurView.drawLinearBlur(1, viewSize / 2, viewSize / 2, 0, viewSize * 0.1875f, shiftBitmap, blurBitmap);
        linearBlurView.setVisibility(View.GONE);
        container.addView(linearBlurView);
    }

    private void initRoundBlurView() {
        roundBlurView = new BlurRoundBlurView(context, targetSize, scale);
        RelativeLayout.LayoutParams blurParams = new RelativeLayout.LayoutParams(viewSize, viewSize);
        blurParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        roundBlurView.setLayoutParams(blurParams);
        roundBlurView.drawRoundBlur(1, viewSize / 2, viewSize / 2, viewSize * 0.1875f, shiftBitmap, blurBitmap);
        roundBlurView.setVisibility(View.GONE);
        container.addView(roundBlurView);
    }


    private void initRoundView() {
        roundView = new BlurRoundView(context, targetSize, scale);
        RelativeLayout.LayoutParams roundParams = new RelativeLayout.LayoutParams(viewSize, viewSize);
        roundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        roundView.setLayoutParams(roundParams);
        roundView.setBound(bounds);
        roundView.drawRoundBlur(viewSize / 2, viewSize / 2, viewSize * 0.1875f);
        roundView.setVisibility(View.GONE);
        container.addView(roundView);
    }

    /**
     * blurBitmap must be non-null and the activity must hold the container view, because init
     * reads the bitmap's size and adds children to that container straight away.
     */
    public BlurController(Activity activity, Bitmap blurBitmap, Bitmap shiftBitmap) {
        this.activity = activity;
        this.blurBitmap = blurBitmap;
        this.shiftBitmap = shiftBitmap;
        init();
    }

    /**
     * Order matters: initHandlers sets viewSize, targetSize and scale, which computeBounds and the
     * view builders read, and applyBitmaps needs the views that initViews creates.
     */
    private void init() {
        context = activity.getApplicationContext();
        container = activity.findViewById(ViewIds.blur_container);
        initHandlers();
        computeBounds();
        initViews();
        applyBitmaps();
    }

    private void applyBitmaps() {
        linearTouchHandler.setViews(linearBlurView, lineView, blurBitmap, shiftBitmap);
        roundTouchHandler.setViews(roundBlurView, roundView, blurBitmap, shiftBitmap);
    }

    /**
     * Fits the blur bitmap into a targetSize square while keeping its aspect ratio, multiplying
     * before dividing so integer division loses less. Example: a 1600x1200 image gives width 800
     * and height 1200*800/1600 = 600, and a 1200x1600 image gives height 800 and width 600.
     */
    private void computeBounds() {
        int width;
        int height;
        if (blurBitmap.getWidth() > blurBitmap.getHeight()) {
            width = targetSize;
            height = blurBitmap.getHeight() * width / blurBitmap.getWidth();
        } else {
            height = targetSize;
            width = targetSize * blurBitmap.getWidth() / blurBitmap.getHeight();
        }
        bounds = new RectF(0, 0, width, height);
    }


    /**
     * An image taller than it is wide is sized against the screen height minus 170 dp; any other
     * image, a square one included, is sized against the full screen width. The same flag makes
     * each handler size itself by the same rule, so handler size and viewSize agree.
     */
    private void initHandlers() {
        if (blurBitmap.getHeight() > blurBitmap.getWidth()) {//长图

            roundTouchHandler = new RoundBlurTouchHandler(context, true);
            linearTouchHandler = new LinearBlurTouchHandler(context, true);
            mode = 0;
            viewSize = BlurUtils.getScreenHeight(context) - DensityUtil.dp2px(170);

            targetSize = 800;
            // View pixels per unit of target, e.g. a 1600-pixel view over 800 gives 2.0; adding
            // 0.0 forces floating-point division.
            scale = viewSize / (targetSize + 0.0);
        } else {
            roundTouchHandler = new RoundBlurTouchHandler(context, false);
            linearTouchHandler = new LinearBlurTouchHandler(context, false);
            mode = 0;
            viewSize = BlurUtils.getScreenWidth(context);

            targetSize = 800;
            scale = BlurUtils.getScreenWidth(context) / (targetSize + 0.0);
        }
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getMode() {
        return mode;
    }

    public Bitmap getLinearBitmap() {
        return linearBlurView.getLinearShiftBitmap();
    }

    public Bitmap getRoundBitmap() {
        return roundBlurView.getRoundShiftBitmap();
    }

    /**
     * Events go only to the handler of the current mode; in mode 0 or any other value they are
     * consumed with no effect.
     */
    public boolean onTouch(MotionEvent event) {
        if (mode == 1) {
            return linearTouchHandler.handleTouch(event);
        } else if (mode == 2) {
            return roundTouchHandler.handleTouch(event);
        }
        return true;
    }

    public void initViews() {
        initLinearView();
        initLineView();
        initRoundBlurView();
        initRoundView();
    }

    /**
     * Calling setMode again with the stored mode makes the active handler show its overlay and
     * replay its show animation.
     */
    public void refresh() {
        setMode(mode);
    }

    /**
     * Null arguments are ignored. The replacements are stored and passed to both handlers only
     * when all four dimensions equal the current ones, so the bounds and view sizes computed at
     * construction still match. Otherwise the call does nothing. The handlers draw with the new
     * bitmaps from their next redraw.
     */
    public void updateBitmaps(Bitmap blurBitmap, Bitmap shiftBitmap) {
        if (blurBitmap == null || shiftBitmap == null) {
            return;
        }
        int newBlurWidth = blurBitmap.getWidth();
        int newBlurHeight = blurBitmap.getHeight();
        int newShiftWidth = shiftBitmap.getWidth();
        int newShiftHeight = shiftBitmap.getHeight();

        int oldBlurWidth = this.blurBitmap.getWidth();
        int oldBlurHeight = this.blurBitmap.getHeight();
        int oldShiftWidth = this.shiftBitmap.getWidth();
        int oldShiftHeight = this.shiftBitmap.getHeight();

        if (newBlurWidth == oldBlurWidth && newBlurHeight == oldBlurHeight && newShiftWidth == oldShiftWidth && newShiftHeight == oldShiftHeight) {
            this.blurBitmap = blurBitmap;
            this.shiftBitmap = shiftBitmap;
            if (linearTouchHandler != null) {
                linearTouchHandler.setBitmaps(blurBitmap, shiftBitmap);
            }
            if (roundTouchHandler != null) {
                roundTouchHandler.setBitmaps(blurBitmap, shiftBitmap);
            }
        }
    }

    /**
     * The mode is stored before the null checks, so it sticks even when a view or handler is
     * missing. Mode 1 hides the round blur view and lets the linear handler show its own; mode 2
     * does the reverse; mode 0 hides both blur views; any other value only changes the stored
     * mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 0:
                if (roundBlurView == null || linearBlurView == null) {
                    return;
                }
                roundBlurView.setVisibility(View.GONE);
                linearBlurView.setVisibility(View.GONE);
                break;
            case 1:
                if (roundBlurView == null || linearTouchHandler == null) {
                    return;
                }
                roundBlurView.setVisibility(View.GONE);
                linearTouchHandler.show();
                break;
            case 2:
                if (linearBlurView == null || roundTouchHandler == null) {
                    return;
                }
                linearBlurView.setVisibility(View.GONE);
                roundTouchHandler.show();
                break;
        }
    }
}
