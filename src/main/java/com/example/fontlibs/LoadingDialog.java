/*
 * Modal progress dialog that back press and outside touches cannot close. It is 305dp wide,
 * vertically centred, and shows a message above a 0 to 100 progress bar. Progress values travel
 * through a Handler, so setProgress calls are coalesced and applied on the handler's thread, and
 * dismissing the dialog drops any queued update.
 */
package com.example.fontlibs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

public class LoadingDialog extends Dialog {

    private FontHorizontalProgressView progressView;
    private TextView messageText;
    private Handler handler;

    public LoadingDialog(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        // With both flags off, only code can close the dialog, through dismiss or hide.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(EditResourceIds.fontLoadingDialog);
        // Make the window background transparent
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Looks up the platform title divider by name; the null check covers dialogs that have no
        // such view.
        View dividerView = findViewById(getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            dividerView.setBackgroundColor(Color.TRANSPARENT);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is DensityUtil.dpToPx(305) rounded to whole pixels, and height follows the
        // content.
        lp.width = Math.round(DensityUtil.dpToPx(305));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_VERTICAL;
        getWindow().setAttributes(lp);

        // Must run after setContentView, because it finds its views in the inflated layout.
        setupProgressView(context);

        // 初始化 handler
        handler = new Handler() {
            // msg.arg1 carries the int given to setProgress.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 更新进度
                progressView.setProgress(msg.arg1);
            }
        };

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handler != null) {
                    // Clearing pending messages keeps a queued update from reaching the bar after
                    // dismissal.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    private void setupProgressView(Context context) {
        // Find views
        messageText = findViewById(ViewIds.loadingMessage);
        progressView = findViewById(ViewIds.loadingProgress);

        // Configure progress view appearance
        progressView.setStartProgress(0);
        // With a 0 to 100 range, setProgress values are read as parts of 100; for example
        // setProgress(40) sets the bar to 40 of 100.
        progressView.setEndProgress(100f);
        // Start and end colors are equal, so the bar is drawn in a single color.
        progressView.setStartColor(0xFFF7B935);
        progressView.setEndColor(0xFFF7B935);
        progressView.setTrackEnabled(true);

        // Set animation type
        progressView.setAnimateType(0);

        // Set initial progress
        progressView.setProgress(0);
    }

    public void setMessage(String message) {
        // Null only if the layout lacks the view, in which case the message is ignored.
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    public void setProgress(int progress) {
        // While an update is still queued, it is replaced by the new value rather than queued. At most one
        // pending update exists, so a burst of calls may skip intermediate values.
        if (handler != null) {
            handler.removeMessages(0);
            // obtainMessage takes a Message from the shared pool instead of allocating a new one.
            Message msg = handler.obtainMessage();
            msg.arg1 = progress;
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
    }
}
