/*
 * Serves as an overlay that hosts an editor for text shown by an anchor view. A touch down that
 * reaches the layout copies the editor's text back to the anchor and closes the editor. onMeasure
 * sizes the layout to the set aspect ratio.
 */
package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telvivo.photolib.collage.view.DynamicEditText;
import com.common.code.util.DensityUtil;

public class DynamicEditTextLayout extends FrameLayout {

    private DynamicEditText editText;
    private float ratio;
    private View anchorView;

    public DynamicEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(touchListener);
    }

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean enable = false;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // editText must be non-null here when the anchor is a FrameTextView or
                    // FrameTagView, since its text is read; any other anchor type just closes the
                    // editor.
                    if (!v.equals(editText)) {
                        if (anchorView instanceof FrameTextView) {
                            ((FrameTextView) anchorView).setContent(editText.getText().toString());
                        } else if (anchorView instanceof FrameTagView) {
                            ((FrameTagView) anchorView).setText(editText.getText().toString());
                        }
                        hideEditor();
                        enable = true;
                    }
                    break;
            }

            return enable;
        }
    };

    /**
     * Drops the editor, hides the overlay and shows the anchor again.
     */
    public void hideEditor() {
        removeAllViews();
        editText = null;
        setVisibility(GONE);
        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A ratio of 1 or more keeps the full width. Below 1, 40dp comes off the height and the
        // width is derived from it: ratio 0.75 with height 1000px at density 2 gives 920 by 690.
        // An unset ratio of 0 takes the second branch and gives width 0.
        if (ratio >= 1) {
            height = (int) (width / ratio);
        } else {
            height = height - DensityUtil.dpToPx(40);
            width = (int) (height * ratio);
        }
        setMeasuredDimension(width, height);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
