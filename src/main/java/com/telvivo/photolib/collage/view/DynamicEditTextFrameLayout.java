/*
 * Hosts a text editor, a DynamicEditText as first child, and measures itself to a set
 * width-to-height ratio. A touch-down outside the editor, padded by 30dp on every side, copies the
 * edited text into the linked StickerTextView, shows it and the activity's control button view,
 * then removes the editor. Each constructor keeps the activity only when the context is a
 * PuzzleActivity, and the sticker is supplied through setStickerTextView.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.common.code.util.DensityUtil;

public class DynamicEditTextFrameLayout extends FrameLayout {
    private float ratio;
    private PuzzleActivity activity;
    private StickerTextView stickerTextView;

    public DynamicEditTextFrameLayout(Context context) {
        super(context);
        if (context instanceof PuzzleActivity) {
            activity = ((PuzzleActivity) getContext());
        }

    }

    /**
     * Works in screen coordinates and grows the view's box by the margin on all sides. For
     * example, a view at (100, 200) sized 200x50 with a 90px margin accepts x from 10 to 390 and y
     * from 110 to 340.
     */
    private boolean isPointInsideView(View v, int x, int y) {
        if (v == null) {
            return false;
        }
        int margin = DensityUtil.dp2px(30f);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        final int viewX = location[0] - margin;
        final int viewY = location[1] - margin;
        return (y >= viewY) && (y <= viewY + v.getMeasuredHeight() + margin * 2)
                && (x >= viewX) && (x <= viewX + v.getMeasuredWidth() + margin * 2);
    }

    public DynamicEditTextFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof PuzzleActivity) {
            activity = ((PuzzleActivity) getContext());
        }
    }

    public DynamicEditTextFrameLayout(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof PuzzleActivity) {
            activity = ((PuzzleActivity) getContext());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Raw coordinates are used so they match the screen position from getLocationOnScreen.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (getChildAt(0) != null) {
            // The first child must be a DynamicEditText, or this cast fails.
            DynamicEditText editText = (DynamicEditText) getChildAt(0);
            // Only the first touch-down counts, so moves and lifts outside the editor do nothing.
            boolean touchInFrameLayout = ev.getActionMasked() == MotionEvent.ACTION_DOWN && (!isPointInsideView(editText, x, y));
            if (touchInFrameLayout) {
                if (stickerTextView != null) {
                    stickerTextView.setText(editText.getText().toString());
                    stickerTextView.setVisibility(VISIBLE);
                    stickerTextView.invalidate();
                    // This relies on activity having been captured, so a layout with a sticker set
                    // must be built with a PuzzleActivity context.
                    activity.getControlButtonView().setVisibility(VISIBLE);
                    activity.getControlButtonView().invalidate();
                }
                // The editor is removed only after its text is copied, and the event is still
                // passed on to the now empty layout.
                removeAllViews();
            }
            return super.dispatchTouchEvent(ev);

        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Trims one side to fit the ratio. At ratio 1.5 a 1000x1000 result becomes 1000x667, and
     * 1200x400 (source ratio 3) becomes 600x400. A ratio of 0 keeps the measured size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        float sourceRatio = width * 1.0f / height;
        int resizeWidth, resizeHeight, primary;
        if (sourceRatio > ratio) {
            primary = height;
        } else {
            primary = width;
        }
        if (ratio == 0f) {
            resizeWidth = width;
            resizeHeight = height;
        } else {
            if (primary == width) {
                resizeWidth = width;
                resizeHeight = Math.round(resizeWidth / ratio);
            } else {
                resizeHeight = height;
                resizeWidth = Math.round(resizeHeight * ratio);
            }
        }
        setMeasuredDimension(resizeWidth, resizeHeight);
    }

    /**
     * No new layout is requested here, so the ratio takes effect at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setStickerTextView(StickerTextView stickerTextView) {
        this.stickerTextView = stickerTextView;
    }
}
