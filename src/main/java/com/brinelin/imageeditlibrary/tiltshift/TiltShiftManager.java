/*
 * Sets up the tilt-shift editing surface in the activity's container. It picks a layout size from
 * the screen and an 800-pixel working bitmap size, and computes the image's fitted bound. It then
 * creates four hidden overlay views (linear blur, guide lines, round blur and round guide) and
 * gives each pair to its controller. mode decides which controller receives touches and is shown:
 * 0 none, 1 linear, 2 round. The constructor runs this whole sequence at once, and release removes
 * the views and recycles both source bitmaps.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import com.bramerel.blur.BlurUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.ViewIds;

public class TiltShiftManager {
    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    private LinearBlurView linearBlurView; //imageView
    private LineView lineView;  //line
    private RoundBlurView roundBlurView;
    private RoundView roundView;
    private RelativeLayout container;
    /**
     * 0 for no effect, 1 for linear, 2 for round; it starts at 0 in both orientations.
     */
    private int mode;
    /**
     * Side length of every overlay view, in layout pixels.
     */
    private int layoutSize;
    /**
     * Side length of every overlay's working bitmap, fixed at 800.
     */
    private int bitmapSize;
    /**
     * layoutSize divided by bitmapSize; the overlays divide incoming layout coordinates by it.
     */
    private double scale;
    private Context context;
    /**
     * Fitted image rectangle in bitmap pixels, given to both guide overlays, which each copy it.
     */
    private RectF bound;
    private TiltShiftController linearController;
    private RoundBlurController roundController;
    private Activity activity;

    public TiltShiftManager(Activity activity, Bitmap firstBitmap, Bitmap secondBitmap) {
        this.activity = activity;
        this.firstBitmap = firstBitmap;
        this.secondBitmap = secondBitmap;
        init();
    }

    private void createLineView() {
        lineView = new LineView(context, bitmapSize, scale);
        RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
        layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lineView.setLayoutParams(layoutParams0);
        lineView.setBound(bound);
        // The initial draw centres the band with a width of 0.1875 of the layout; with layoutSize
        // 1080 that is (540, 540) and 202.5, or (400, 400) and 150 in bitmap pixels.
        lineView.draw(layoutSize / 2, layoutSize / 2, 0, layoutSize * 0.1875f);
        lineView.setVisibility(View.GONE);
        container.addView(lineView);
    }

    private void createLinearBlurView() {
        linearBlurView = new LinearBlurView(context, bitmapSize, scale);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linearBlurView.setLayoutParams(layoutParams1);
        // Index 1 selects the last bitmap argument, and the two bitmaps are passed swapped, so
        // firstBitmap is the one drawn here.
        linearBlurView.drawLinearShift(1, layoutSize / 2, layoutSize / 2, 0, layoutSize * 0.1875f, secondBitmap, firstBitmap);
        linearBlurView.setVisibility(View.GONE);
        container.addView(linearBlurView);
    }

    private void createRoundBlurView() {
        roundBlurView = new RoundBlurView(context, bitmapSize, scale);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        roundBlurView.setLayoutParams(layoutParams2);
        // The same swap as in the linear layer means firstBitmap is drawn.
        roundBlurView.drawRoundShift(1, layoutSize / 2, layoutSize / 2, layoutSize * 0.1875f, secondBitmap, firstBitmap);
        roundBlurView.setVisibility(View.GONE);
        container.addView(roundBlurView);
    }

    private void createRoundView() {
        roundView = new RoundView(context, bitmapSize, scale);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        roundView.setLayoutParams(layoutParams3);
        roundView.setBound(bound);
        roundView.draw(layoutSize / 2, layoutSize / 2, layoutSize * 0.1875f);
        roundView.setVisibility(View.GONE);
        container.addView(roundView);
    }

    /**
     * The order matters. setupControllers sets the bitmapSize, layoutSize and scale that
     * computeBound and the views need, and the views must exist before applyEffects passes them to
     * the controllers.
     */
    private void init() {
        context = activity.getApplicationContext();
        container = (RelativeLayout) activity.findViewById(ViewIds.tilt_shift_container);
        setupControllers();
        computeBound();
        createViews();
        applyEffects();
    }

    private void applyEffects() {
        linearController.setViews(linearBlurView, lineView, this.firstBitmap, this.secondBitmap);
        roundController.setViews(roundBlurView, roundView, this.firstBitmap, this.secondBitmap);
    }

    private void computeBound() {
        int width = 0;
        int height = 0;
        // Uses the same aspect fit as the blur views' source drawing, so the clip matches the
        // drawn image; a 1200 by 1600 image gives 600 by 800.
        if (firstBitmap.getWidth() > firstBitmap.getHeight()) {
            width = bitmapSize;
            height = firstBitmap.getHeight() * bitmapSize / firstBitmap.getWidth();
        } else {
            width = bitmapSize * firstBitmap.getWidth() / firstBitmap.getHeight();
            height = bitmapSize;
        }
        bound = new RectF(0, 0, width, height);
    }

    private void setupControllers() {
        // Portrait images size the square to the screen height minus 170 dp, and all others to the
        // screen width; the flag passed to both controllers is true only for portrait images.
        if (firstBitmap.getHeight() > firstBitmap.getWidth()) {
            roundController = new RoundBlurController(context, true);
            linearController = new TiltShiftController(context, true);
            mode = 0;
            layoutSize = BlurUtils.getScreenHeight(context) - DensityUtil.dpToPx(170.0F);
            bitmapSize = 800;
            scale = (double) layoutSize / (bitmapSize + 0.0);
        } else {
            roundController = new RoundBlurController(context, false);
            linearController = new TiltShiftController(context, false);
            mode = 0;
            layoutSize = BlurUtils.getScreenWidth(context);
            bitmapSize = 800;
            // Example: a screen width of 1080 pixels gives a scale of 1.35.
            scale = (double) BlurUtils.getScreenWidth(context) / (bitmapSize + 0.0);
        }
    }

    public RectF getBound() {
        return bound;
    }

    public int getMode() {
        return mode;
    }

    public Bitmap getLinearShiftBitmap() {
        return linearBlurView.getLinearShiftBitmap();
    }

    public Bitmap getRoundShiftBitmap() {
        return roundBlurView.getRoundShiftBitmap();
    }

    /**
     * In mode 0, or any value other than 1 or 2, the event is consumed without being passed on.
     */
    public boolean dispatchTouch(MotionEvent event) {
        if (mode == 1) {
            return linearController.onTouchEvent(event);
        } else if (mode == 2) {
            return roundController.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Views are added in this order, so in the RelativeLayout each later view draws above the
     * earlier ones.
     */
    public void createViews() {
        createLinearBlurView();
        createLineView();
        createRoundBlurView();
        createRoundView();
    }

    /**
     * Re-applies the current mode's visibility changes and controller show call.
     */
    public void refresh() {
        setMode(mode);
    }

    /**
     * Removing the views triggers each attached overlay's onDetachedFromWindow, which recycles
     * that overlay's bitmap. The source bitmaps are recycled as well, so callers must not use them
     * afterwards.
     */
    public void release() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }

        try {
            if ((secondBitmap != null) && (!secondBitmap.isRecycled())) {
                secondBitmap.recycle();
                secondBitmap = null;
            }
            if ((firstBitmap != null) && (!firstBitmap.isRecycled())) {
                firstBitmap.recycle();
                firstBitmap = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * New bitmaps are accepted only when both match the current bitmaps' sizes exactly; otherwise,
     * or when either argument is null, nothing changes. The current bitmaps must still be present,
     * so this cannot be called after release.
     */
    public void updateBitmaps(Bitmap firstBitmap2, Bitmap secondBitmap2) {
        if ((firstBitmap2 == null) || (secondBitmap2 == null)) {
            return;
        }
        int firstWidth2 = firstBitmap2.getWidth();
        int firstHeight2 = firstBitmap2.getHeight();
        int secondWidth2 = secondBitmap2.getWidth();
        int secondHeight2 = secondBitmap2.getHeight();
        int firstWidth = firstBitmap.getWidth();
        int firstHeight = firstBitmap.getHeight();
        int secondWidth = secondBitmap.getWidth();
        int secondHeight = secondBitmap.getHeight();
        if ((firstWidth2 == firstWidth) && (firstHeight2 == firstHeight) && (secondWidth2 == secondWidth) && (secondHeight2 == secondHeight)) {
            firstBitmap = firstBitmap2;
            secondBitmap = secondBitmap2;
            if (linearController != null) {
                linearController.setBitmaps(firstBitmap, secondBitmap);
            }
            if (roundController != null) {
                roundController.setBitmaps(this.firstBitmap, this.secondBitmap);
            }
        }
    }

    /**
     * Values other than 0, 1 and 2 are stored but change no visibility. Mode 0 hides only the two
     * blur layers. Modes 1 and 2 hide the other effect's blur layer and then call the chosen
     * controller's show; no mode here touches the two guide views.
     */
    public void setMode(int strength) {
        mode = strength;
        switch (mode) {
            case 0:
                if (roundBlurView != null && linearBlurView != null) {
                    roundBlurView.setVisibility(View.GONE);
                    linearBlurView.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (roundBlurView != null && linearController != null) {
                    roundBlurView.setVisibility(View.GONE);
                    linearController.show();
                }
                break;
            case 2:
                if (linearBlurView != null && roundController != null) {
                    linearBlurView.setVisibility(View.GONE);
                    roundController.show();
                }
                break;
            default:
                break;
        }
    }
}
