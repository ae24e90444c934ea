package com.brinelin.imageeditlibrary.editimage;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.DrawableRes;
import com.brinelin.imageeditlibrary.IdRes;
import com.brinelin.imageeditlibrary.LayoutRes;
import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameSelectFragment;
import com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorLeftView;
import com.brinelin.imageeditlibrary.StringRes;

/**
 * 图片编辑主页面
 */
public class EditImageActivity extends BaseCommonActivity {

	private ImageView backButton;

	public static EditImageActivity instance;

	/** 底部工具栏 Layout */
	public FrameLayout bottomPanelContainer;
	/**
	 * 镜像
	 */
	public MirrorLeftView mirrorLeftView;
	/**
	 * 文字
	 */
	public AddTextFragment textStickerPanel;

	/**
	 * 涂鸦
	 */
	public DoodleView doodleView;

	/** 标签 */
	public AddTagFragment addTagFragment;
	/** 背景 */
	public BackgroundFragment backgroundFragment;

	public FrameSelectFragment frameSelectFragment;

	/**
	 * Wires the back, undo, share, tool-switch and compare controls. Every view it touches must
	 * already be bound, or the setOnClickListener calls throw.
	 */
	private void initListeners() {

		//返回修图
		this.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetToEditor();
			}
		});

		//撤销
		this.undoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View dialog_alert_view = View.inflate(EditImageActivity.this, LayoutRes.dialog_alert, null);
				final TextView message = (TextView) dialog_alert_view.findViewById(IdRes.tv_message);
				final TextView cancel = (TextView) dialog_alert_view.findViewById(IdRes.tv_cancel);
				final TextView ok = (TextView) dialog_alert_view.findViewById(IdRes.tv_ok);
				message.setText("Reset image to original state?");

				final Dialog dialog = new Dialog(EditImageActivity.this);
				dialog.setContentView(dialog_alert_view);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				// Looks up the platform title divider by name. It may not exist in the current
				// theme, so the result can be null.
				View mDividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
				if (mDividerView != null){
					mDividerView.setBackgroundColor(Color.TRANSPARENT);
				}

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// Dismisses first, so the dialog closes even if copying the bitmap
							// fails.
							dialog.dismiss();
							// Passes a mutable copy, so later edits never write into
							// originalBitmap and the reset can be repeated.
							applyEditedBitmap(originalBitmap.copy(originalBitmap.getConfig(), true));
						}catch (Exception e){
							ToastUtils2.makeText(EditImageActivity.this, StringRes.failedtoadjust, Toast.LENGTH_SHORT).show();
						}
					}
				});

				try{
					// Width, gravity and cancel rules are applied after show(), on the live window
					// attributes. Back cancels the dialog; a tap outside does not.
					dialog.show();
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					// The dialog is 305dp wide, converted to whole pixels.
					lp.width = Math.round(com.common.code.util.DensityUtil.dpToPx(305.0F));
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.gravity = Gravity.CENTER_VERTICAL;
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setAttributes(lp);
				}catch (Exception e){

				}
			}
		});

		this.shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetToEditor();
			}
		});

		this.toolSwitchButton.setOnClickListener(new ToolSwitchClickListener());

		//点击看原图
		compareButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						try {
							switch (currentMode) {
								case 2:
								case 9:
								case 11:
								case 12:
								case 13:
									originalImageView.setVisibility(View.VISIBLE);
									compareIconView.setImageResource(DrawableRes.ic_compare_pressed);
									break;
								case 5:
									textStickerPanel.hideTextStickerView();
									compareIconView.setImageResource(DrawableRes.ic_compare_pressed);
									break;
								case 7:
									addTagFragment.hideTagLayer();
									originalImageView.setVisibility(View.VISIBLE);
									compareIconView.setImageResource(DrawableRes.ic_compare_pressed);
									break;
								// Modes 6 and 16 leave the compare icon unchanged.
								case 6:
									doodleView.setIsNeedToShowOriginal(true);
									break;
								case 16:
									effectOverlayView.setVisibility(View.GONE);
									break;
							}
						} catch (Exception | OutOfMemoryError e) {
						}
						break;
					case MotionEvent.ACTION_UP:
						try {
							switch (currentMode) {
								case 2:
								case 9:
								case 11:
								case 12:
								case 13:
									originalImageView.setVisibility(View.GONE);
									compareIconView.setImageResource(DrawableRes.ic_compare);
									break;
								case 5:
									textStickerPanel.showTextStickerView();
									compareIconView.setImageResource(DrawableRes.ic_compare);
									break;
								case 7:
									addTagFragment.showTagLayer();
									originalImageView.setVisibility(View.GONE);
									compareIconView.setImageResource(DrawableRes.ic_compare);
									break;
								case 6:
									doodleView.setIsNeedToShowOriginal(false);
									break;
								case 16:
									effectOverlayView.setVisibility(View.VISIBLE);
									break;
							}
						} catch (Exception | OutOfMemoryError e) {
						}
						break;
				}
				// Consumes every event, so ACTION_UP is still delivered after ACTION_DOWN.
				return true;
			}
		});
	}
}
