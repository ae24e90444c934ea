/*
 * Lets the user crop the image given as the intent data and returns the crop as a JPEG file URI.
 * onCreate reads the clip size from extras, and initView fits it to the screen and wires the
 * buttons. onResume shows one of two ClipViewLayouts and loads the image. Confirm saves the crop
 * to the cache directory and finishes.
 */
package com.telvivo.photolib.collage.clipimg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipImageActivity extends AppCompatActivity implements View.OnClickListener {

	private ClipViewLayout primaryClipView;
	private ClipViewLayout secondaryClipView;
	private ImageView closeButton;
	private TextView cancelButton;
	private TextView confirmButton;
	private int viewWidth, viewHeight;
	private int clipMode;

	/**
	 * clipMode 1 crops from the primary view. Any other value, including the initial 0, uses the
	 * secondary one, matching the view that onResume made visible.
	 */
	private void saveCroppedImage() {
		Bitmap croppedBitmap;
		if (clipMode == 1) {
			croppedBitmap = primaryClipView.getClippedBitmap();
		} else {
			croppedBitmap = secondaryClipView.getClippedBitmap();
		}
		if (croppedBitmap == null) {
			// With no bitmap, the activity stays open and sets no result.
			return;
		}

		// The millisecond timestamp gives each crop its own name in the cache directory, and the
		// JPEG is written at quality 90.
		File outputFile = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
		Uri destinationUri = Uri.fromFile(outputFile);

		if (destinationUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(destinationUri);
				if (outputStream != null) {
					croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			Intent resultIntent = new Intent();
			resultIntent.setData(destinationUri);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	public void initView() {
		primaryClipView = findViewById(ViewIds.primaryClipLayout);
		secondaryClipView = findViewById(ViewIds.secondaryClipLayout);
		// A size wider than the screen, or taller than the screen height less dpToPx(130), is
		// halved once on both axes, keeping its ratio. For example, 1200 by 800 becomes 600 by
		// 400, with no further halving even if it still does not fit.
		if(viewWidth > ScreenUtil.getScreenWidth() || viewHeight > ScreenUtil.getScreenHeight()-DensityUtil.dpToPx(130.0F)){
			viewWidth = viewWidth/2 ;
			viewHeight = viewHeight/2 ;
		}
		secondaryClipView.setClipSize(viewWidth ,viewHeight);
		closeButton = findViewById(ViewIds.closeButton);
		cancelButton = findViewById(ViewIds.cancelButton);
		confirmButton = findViewById(ViewIds.confirmButton);
		closeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ViewIds.closeButton) {
			finish();
		} else if (id == ViewIds.cancelButton) {
			finish();
		} else if (id == ViewIds.confirmButton) {
			saveCroppedImage();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds2.clipImageLayout);

		// Float extras are truncated to int and default to 150 by 400. They must be read before
		// initView, which scales them.
		viewWidth = (int) getIntent().getFloatExtra("temSViewWidth", 150f);
		viewHeight = (int) getIntent().getFloatExtra("temSViewHeight", 400f);
		initView();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setBackgroundDrawable(null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (clipMode == 1) {
			primaryClipView.setVisibility(View.VISIBLE);
			secondaryClipView.setVisibility(View.GONE);
			primaryClipView.setImageSrc(getIntent().getData());
		} else {
			secondaryClipView.setVisibility(View.VISIBLE);
			primaryClipView.setVisibility(View.GONE);
			secondaryClipView.setImageSrc(getIntent().getData());
		}
	}
}
