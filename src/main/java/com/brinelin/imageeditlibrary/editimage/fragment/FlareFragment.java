/*
 * Lets the user lay one of six flare images over the editor's current picture, set its opacity,
 * and then either bake the result into the picture or go back to the snapshot. showFlareEditor
 * prepares the host activity. It hides sticker layers, takes a mutable copy of sourceBitmap and,
 * after a short delay, reads the displayed image bounds, swaps the image view for the flare view
 * and selects the first flare. onClick passes the bounds, the snapshot and a decoded flare to the
 * flare view, and the seek bar drives the flare's alpha. cropAndApply renders the flare view,
 * crops it to the image bounds and hands the result to the activity. restoreEditor, which also
 * runs when cropAndApply fails, undoes the layout changes and puts the snapshot back when nothing
 * was saved.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.imagezoom.ImageViewTouchBase;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.FlareView;

public class FlareFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public static final String TAG = FlareFragment.class.getName();
	/**
	 * Host activity, injected through setActivity. Almost every method reads its views and fields,
	 * so it must be set before onActivityCreated and showFlareEditor run.
	 */
	private EditImageActivity activity;

	private SeekBar alphaSeekBar;
	private FlareView flareView;
	private FrameLayout flareButton1;
	private FrameLayout flareButton2;
	private FrameLayout flareButton3;
	private FrameLayout flareButton4;
	private FrameLayout flareButton5;
	private FrameLayout flareButton6;
	private View rootView;
	/**
	 * Mutable copy of the activity's sourceBitmap, taken in showFlareEditor. It is the base image
	 * handed to the flare view and the bitmap restored when the edit is not saved; it is null when
	 * there was no source bitmap.
	 */
	private Bitmap originalBitmap;
	/**
	 * Image bounds inside the flare view. It stays null until the delayed runnable in
	 * showFlareEditor gets a non-null rect, and both onClick and cropAndApply read it.
	 */
	private RectF bitmapRect;
	/**
	 * Becomes true only after applyEditedBitmap returns in cropAndApply. restoreEditor reads it to
	 * choose between keeping the result and reapplying originalBitmap, then sets it back to false.
	 */
	private boolean saved = false;
	private TextView alphaLabel;

	public static FlareFragment newInstance() {
		FlareFragment fragment = new FlareFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without setActivity this block is skipped, so every view field stays null and the
		// listeners are never attached.
		if (activity != null) {
			flareView = activity.flareView;
			alphaLabel = activity.alphaValueText;

			alphaSeekBar = (SeekBar) rootView.findViewById(R.id.flare_alpha_seekbar);
			flareButton1 = (FrameLayout) rootView.findViewById(R.id.flare_item_1);
			flareButton2 = (FrameLayout) rootView.findViewById(R.id.flare_item_2);
			flareButton3 = (FrameLayout) rootView.findViewById(R.id.flare_item_3);
			flareButton4 = (FrameLayout) rootView.findViewById(R.id.flare_item_4);
			flareButton5 = (FrameLayout) rootView.findViewById(R.id.flare_item_5);
			flareButton6 = (FrameLayout) rootView.findViewById(R.id.flare_item_6);

			alphaSeekBar.setOnSeekBarChangeListener(this);

			flareButton1.setOnClickListener(this);
			flareButton2.setOnClickListener(this);
			flareButton3.setOnClickListener(this);
			flareButton4.setOnClickListener(this);
			flareButton5.setOnClickListener(this);
			flareButton6.setOnClickListener(this);

			// Starts at full opacity. Because this call is not from the user, onProgressChanged
			// leaves the flare view and the label untouched.
			alphaSeekBar.setProgress(255);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the view already inflated. onDestroyView clears rootView, so the next call
		// inflates a fresh layout.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_flare, null);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Drops the fragment's own view references once its view is gone. flareView and alphaLabel
		// belong to the activity and are kept.
		super.onDestroyView();
		if (rootView != null) {
			rootView = null;
		}
		if (alphaSeekBar != null) {
			alphaSeekBar = null;
		}

		if (flareButton1 != null) {
			flareButton1 = null;
		}
		if (flareButton2 != null) {
			flareButton2 = null;
		}
		if (flareButton3 != null) {
			flareButton3 = null;
		}
		if (flareButton4 != null) {
			flareButton4 = null;
		}
		if (flareButton5 != null) {
			flareButton5 = null;
		}
		if (flareButton6 != null) {
			flareButton6 = null;
		}
	}

	public void cropAndApply() {
		try {
			// Draws the whole flare view, image and flare together, into an ARGB_8888 bitmap and
			// then keeps only bitmapRect. For example, a 1080x1600 view with the image at top 200
			// and height 1200 gives a crop at x 0, y 200, size 1080x1200; fractional edges are cut
			// off by the int casts.
			Bitmap newBit = Bitmap.createBitmap(flareView.getWidth(),
					flareView.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBit);
			flareView.draw(canvas);
			// keep only the area covered by the displayed image
			newBit = BitmapUtil.cropBitmap(newBit, (int) bitmapRect.left,
					(int) bitmapRect.top, (int) bitmapRect.width(),
					(int) bitmapRect.height(), true);
			activity.applyEditedBitmap(newBit);
			saved = true;

			restoreEditor();

		} catch (Exception e) {
			saved = false;
			restoreEditor();
		}
	}

	/**
	 * Shows each sticker layer again only if it has content, leaves the flare mode, and brings the
	 * main image view back. The empty catch means a failure while restoring the layers does not
	 * stop the rest of the reset.
	 */
	public void restoreEditor() {
		try {
			if (activity.stickerView != null
					&& activity.stickerView.getStickerCount() > 0) {
				activity.stickerView.setVisibility(View.VISIBLE);
			}

			if (activity.textStickerView != null
					&& activity.textStickerView.getChildCount() > 0) {
				activity.textStickerView.setVisibility(View.VISIBLE);
			}

			if (activity.tagStickerView != null
					&& activity.tagStickerView.getChildCount() > 0) {
				activity.tagStickerView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}

		// Undoes the stickerMode value 15 that showFlareEditor set.
		activity.stickerMode = 0;
		activity.customViewPager.setCurrentItem(0);
		if (saved) {
			activity.imageViewTouch.setVisibility(View.VISIBLE);
		} else {
			if (originalBitmap != null)
				activity.applyEditedBitmap(originalBitmap);
			activity.imageViewTouch.setVisibility(View.VISIBLE);
		}
		if (alphaLabel != null)
			alphaLabel.setVisibility(View.GONE);
		// Releases the flare view's bitmaps before hiding it. A later flare selection gives it new
		// ones through setSource.
		flareView.recycleBitmaps();
		flareView.setVisibility(View.GONE);
		activity.bottomPanel.setVisibility(View.GONE);
		activity.titleText.setText("");
		activity.modeBar.setVisibility(View.GONE);
		saved = false;

		// Returns the pager to the 70dp height it had before showFlareEditor raised it to 125dp.
		LinearLayout.LayoutParams landscape = (LinearLayout.LayoutParams) activity.customViewPager
				.getLayoutParams();
		landscape.width = LinearLayout.LayoutParams.MATCH_PARENT;
		landscape.height = DensityUtil.dpToPx(70.0f);
		activity.customViewPager.setLayoutParams(landscape);

	}

	/**
	 * Puts the activity into flare mode, mirroring what restoreEditor undoes. It hides sticker
	 * layers that have content and shows sourceBitmap fit to screen, so getBitmapRect reports the
	 * bounds the user actually sees.
	 */
	public void showFlareEditor() {
		try {
			if (activity.stickerView != null
					&& activity.stickerView.getStickerCount() > 0) {
				activity.stickerView.setVisibility(View.GONE);
			}

			if (activity.textStickerView != null
					&& activity.textStickerView.getChildCount() > 0) {
				activity.textStickerView.setVisibility(View.GONE);
			}
			if (activity.tagStickerView != null
					&& activity.tagStickerView.getChildCount() > 0) {
				activity.tagStickerView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		activity.stickerMode = 15;
		activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
		activity.imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		// With no source bitmap, originalBitmap is null.
		if (activity.sourceBitmap != null)
			originalBitmap = activity.sourceBitmap.copy(
					activity.sourceBitmap.getConfig(), true);
		else
			originalBitmap = null;

		// wait until the image is laid out so its displayed bounds are known
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the bounds are still null after the delay, nothing switches: the image view
				// stays visible, the flare view stays hidden and no flare is selected.
				RectF bitmapRectF = activity.imageViewTouch.getBitmapRect();
				if (bitmapRectF != null) {
					bitmapRect = bitmapRectF;
					activity.imageViewTouch.setVisibility(View.GONE);
					flareView.setVisibility(View.VISIBLE);
					// Selects the first flare through onClick, so the initial choice and the
					// user's choices follow the same path.
					flareButton1.performClick();
				}
			}
		}, 80L);
		activity.modeBar.setVisibility(View.VISIBLE);
		activity.applyButton.setVisibility(View.VISIBLE);
		activity.toolbarLayout.setVisibility(View.GONE);

		LinearLayout.LayoutParams landscape = (LinearLayout.LayoutParams) activity.customViewPager
				.getLayoutParams();
		landscape.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Taller pager while flare mode is active; restoreEditor sets it back to 70dp.
		landscape.height = DensityUtil.dpToPx(125.0f);
		activity.customViewPager.setLayoutParams(landscape);
	}

	/**
	 * All six branches repeat the same steps with a different drawable. Each resets the seek bar
	 * and the flare alpha to 255, gives the flare view the bounds, the snapshot and a newly
	 * decoded flare, and highlights only the chosen button. Because setProgress is called from
	 * code, the percentage label keeps its last text.
	 */
	@Override
	public void onClick(View v) {
		if (v == flareButton1) {
			alphaSeekBar.setProgress(255);
			flareView.setBounds(bitmapRect);
			flareView.setSource(
					originalBitmap,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.flare_1));
			flareView.setAlpha(255);

			flareButton1.setBackgroundResource(R.drawable.flare_item_selected);
			flareButton2.setBackgroundResource(0);
			flareButton3.setBackgroundResource(0);
			flareButton4.setBackgroundResource(0);
			flareButton5.setBackgroundResource(0);
			flareButton6.setBackgroundResource(0);
			flareView.invalidate();

		} else if (v == flareButton2) {
			alphaSeekBar.setProgress(255);
			flareView.setBounds(bitmapRect);
			flareView.setSource(
					originalBitmap,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.flare_2));
			flareView.setAlpha(255);

			flareButton1.setBackgroundResource(0);
			flareButton2.setBackgroundResource(R.drawable.flare_item_selected);
			flareButton3.setBackgroundResource(0);
			flareButton4.setBackgroundResource(0);
			flareButton5.setBackgroundResource(0);
			flareButton6.setBackgroundResource(0);
			flareView.invalidate();
		} else if (v == flareButton3) {
			alphaSeekBar.setProgress(255);
			flareView.setBounds(bitmapRect);
			flareView.setSource(
					originalBitmap,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.flare_3));
			flareView.setAlpha(255);

			flareButton1.setBackgroundResource(0);
			flareButton2.setBackgroundResource(0);
			flareButton3.setBackgroundResource(R.drawable.flare_item_selected);
			flareButton4.setBackgroundResource(0);
			flareButton5.setBackgroundResource(0);
			flareButton6.setBackgroundResource(0);
			flareView.invalidate();
		} else if (v == flareButton4) {
			alphaSeekBar.setProgress(255);
			flareView.setBounds(bitmapRect);
			flareView.setSource(
					originalBitmap,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.flare_4));
			flareView.setAlpha(255);

			flareButton1.setBackgroundResource(0);
			flareButton2.setBackgroundResource(0);
			flareButton3.setBackgroundResource(0);
			flareButton4.setBackgroundResource(R.drawable.flare_item_selected);
			flareButton5.setBackgroundResource(0);
			flareButton6.setBackgroundResource(0);
			flareView.invalidate();
		} else if (v == flareButton5) {
			alphaSeekBar.setProgress(255);
			flareView.setBounds(bitmapRect);
			flareView.setSource(
					originalBitmap,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.flare_5));
			flareView.setAlpha(255);

			flareButton1.setBackgroundResource(0);
			flareButton2.setBackgroundResource(0);
			flareButton3.setBackgroundResource(0);
			flareButton4.setBackgroundResource(0);
			flareButton5.setBackgroundResource(R.drawable.flare_item_selected);
			flareButton6.setBackgroundResource(0);
			flareView.invalidate();
		} else if (v == flareButton6) {
			alphaSeekBar.setProgress(255);
			flareView.setBounds(bitmapRect);
			flareView.setSource(
					originalBitmap,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.flare_6));
			flareView.setAlpha(255);

			flareButton1.setBackgroundResource(0);
			flareButton2.setBackgroundResource(0);
			flareButton3.setBackgroundResource(0);
			flareButton4.setBackgroundResource(0);
			flareButton5.setBackgroundResource(0);
			flareButton6.setBackgroundResource(R.drawable.flare_item_selected);
			flareView.invalidate();
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user change the flare, which keeps programmatic resets in onClick from
		// being echoed here. The label shows a percentage: progress 128 gives 128 / 2.55 = 50.2,
		// rounded to 50, and 255 gives 100.
		if (fromUser) {
			if (flareView != null)
				flareView.setAlpha(progress);
			// show the alpha as a percentage of 255
			if (alphaLabel != null)
				alphaLabel.setText(String
						.valueOf(Math.round(progress / 2.55f)));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The percentage label is visible only while the user is dragging the seek bar.
		if (alphaLabel != null)
			alphaLabel.setVisibility(View.VISIBLE);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (alphaLabel != null)
			alphaLabel.setVisibility(View.GONE);
	}

	/**
	 * Must be called before the fragment reaches onActivityCreated; otherwise the view wiring
	 * there is skipped.
	 */
	public void setActivity(EditImageActivity activity) {
		this.activity = activity;
	}

}
