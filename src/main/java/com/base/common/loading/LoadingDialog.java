/*
 * A modal dialog around a RotateLoading spinner and an optional message. When a laid-out parent is
 * set, show() measures the dialog's own window and offsets it into the middle of that parent, then
 * starts the spinner; dismiss() stops the spinner before closing.
 */
package com.base.common.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvivo.photolib.R;

/**
 * A modal spinner shown while a save or an effect runs; the owner dismisses it. With a parent
 * view set, it sits over the middle of that view instead of the middle of the screen.
 */
public class LoadingDialog extends Dialog {

    private final RotateLoading loadingView;
    private final TextView messageView;
    private View parentView;

    public LoadingDialog(Context context) {
        super(context);
        // Neither back nor an outside touch closes it, so only a call to dismiss() does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.base_loading_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingView = findViewById(R.id.loading_rotate);
        messageView = findViewById(R.id.loading_message);
    }

    public void setColor(int color) {
        loadingView.setLoadingColor(color);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // A null or empty message hides the text line.
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void show() {
        // A width of 0 means the parent is not laid out yet, so the dialog keeps its default
        // place.
        if (parentView != null && parentView.getWidth() > 0) {
            int[] location = new int[2];
            parentView.getLocationOnScreen(location);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.TOP | Gravity.START;
            View content = getWindow().getDecorView();
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Centres by offsets from the top-left: a parent at x 100 and 600 wide with a 200-wide
            // dialog gives x = 100 + (600 - 200) / 2 = 300.
            lp.x = location[0] + (parentView.getWidth() - content.getMeasuredWidth()) / 2;
            lp.y = location[1] + (parentView.getHeight() - content.getMeasuredHeight()) / 2;
            getWindow().setAttributes(lp);
        }
        super.show();
        loadingView.start();
    }

    @Override
    public void dismiss() {
        loadingView.stop();
        super.dismiss();
    }
}
