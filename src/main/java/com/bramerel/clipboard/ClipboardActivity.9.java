package com.bramerel.clipboard;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.base.common.ShareActivity;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.ads.OrientationHelper;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.bramerel.sticker.StickerItem;
import com.bramerel.sticker.StickerView;
import com.bramerel.sticker.StickerIcon;
import com.bramerel.sticker.ZoomAction;
import com.bramerel.sticker.FlipAction;
import com.bramerel.sticker.ResizeAction;
import com.bramerel.sticker.DeleteAction;

import java.io.File;
import java.util.Arrays;

/**
 * Editor screen that shows imageView with the output of applyBlur, and the same image added on top
 * as a sticker with a 50-pixel white border. Results from other screens arrive through
 * SharedPreferences keys read in onResume.
 */
public class ClipboardActivity extends AppCompatActivity {
	
	public RelativeLayout rootLayout;
    private HorizontalScrollView toolScroll;
    public StickerView stickerView;
    private String sourcePath;
    private String outputPath;
    private LinearLayout bottomRowFive;
    private FrameLayout contentLayout;
    private FrameLayout cropFrame;
    private Bitmap originalBitmap;
    private Bitmap previewBitmap;
    private Bitmap sourceBitmap2;
    private Bitmap previewBitmap2;
    private boolean isDrawing;
	private int cropX; 
	private int cropY; 
	public static boolean isForeground;
	private RotateLoading loadingView;
    private int imageWidth;
    private int imageHeight;
    public static ClipboardActivity instance;
    private TextView titleText;
    public ImageViewTouch imageView;
    private FrameLayout filterLayout;
    private ClipboardFrameFragment effectController;
    private ClipboardFrameView frameView;
    private boolean frameActive;
    private boolean borderActive;
    private LinearLayout borderToggleTab;
    private SeekBar opacitySeekBar;
	private ImageView doneButton;
	private TextView actionLabelOne;
	private FrameLayout borderPanel;
    private ClipboardFragment bgFragment;
    private LinearLayout bgTab;
    private FrameLayout bgPanel;
    private ClipboardFragment2 backgroundFragment;
    private boolean bgActive;
    private LoadTask loadTask;
    private ClipboardRatioFragment frameMenu;
    private ImageView cancelButton;
    private ImageView colorCancelButton;
    private ImageView iconB;
    private static boolean fromHomepage;
    private static Bitmap cachedBitmap;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        boolean isVariantL = ChannelChecker.isVariantL(getPackageName());
        // Variant L uses its own layout. It colours the status bar on Android M and later, and
        // goes fullscreen on earlier versions.
        if (isVariantL) {
			setContentView(EditResourceIds.activity_clipboard_variant);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				getWindow().setStatusBarColor(0xFF0B0B0B);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
			}
		} else {
			OrientationHelper.setStatusBarColor(ClipboardActivity.this, getResources().getColor(ColorRes.status_bar));
			setContentView(EditResourceIds.activity_clipboard);
		}
        
        IntentFilter selectReceiver = new IntentFilter();
		selectReceiver.addAction("receiver_finish");
		selectReceiver.addAction("show_rotate_value");
		selectReceiver.addAction("hide_rotate_value");
		// Not exported, so only this app's broadcasts reach messageReceiver. It is unregistered in
		// onDestroy.
		ContextCompat.registerReceiver(ClipboardActivity.this, messageReceiver, selectReceiver, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        initViews();
		bindListeners();
		
		// A cachedBitmap supplied before launch is used directly, and no LoadTask is started for
		// it.
		if (cachedBitmap != null) {
            try {
                originalBitmap = cachedBitmap;
                imageWidth = originalBitmap.getWidth();
                imageHeight = originalBitmap.getHeight();
                // sourceBitmap2 is a separate mutable copy used as the sticker frame, while
                // originalBitmap becomes the sticker content. Recycling one therefore does not
                // free the other.
                sourceBitmap2 = Bitmap.createBitmap(originalBitmap.copy(originalBitmap.getConfig(), true));
                previewBitmap2 = applyBlur(originalBitmap, 5);
                imageView.setImageBitmap(previewBitmap2);
                imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                imageView.setScaleEnabled(false);
                // The slider starts at 20 so that later re-blurs at progress / 4 use the same
                // radius of 5 used just above.
                opacitySeekBar.setProgress(20);
                frameView.setClipRectF(imageView.getBitmapRect());
                StickerIcon zoomIcon = new StickerIcon(ContextCompat.d(this, DrawableIds.sticker_zoom), 0);
				zoomIcon.setIconEvent(new ZoomAction());
				StickerIcon flipIcon = new StickerIcon(ContextCompat.d(this, DrawableIds.sticker_flip), 3);
				flipIcon.setIconEvent(new FlipAction());
				StickerIcon resizeIcon = new StickerIcon(ContextCompat.d(this, DrawableIds.sticker_resize), 2);
				resizeIcon.setIconEvent(new ResizeAction());
				StickerIcon removeIcon = new StickerIcon(ContextCompat.d(this, DrawableIds.sticker_delete), 1);
				removeIcon.setIconEvent(new DeleteAction());
				stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon, resizeIcon, removeIcon));
				stickerView.refreshIcons();
				FilteredImageDrawable foregroundDrawable = new FilteredImageDrawable();
				foregroundDrawable.setBitmap(originalBitmap);
				foregroundDrawable.setFrame(sourceBitmap2);
				foregroundDrawable.setBorderWidth(50);
				foregroundDrawable.setCornerRadius(0);
				foregroundDrawable.setBorderColor(android.graphics.Color.WHITE);
				foregroundDrawable.setSolidColor(true);
				StickerItem item = new StickerItem(foregroundDrawable);
				stickerView.addSticker(item, 1);
				stickerView.setShowBorder(true);
				stickerView.setShowIcons(true);
                toolScroll.setVisibility(View.VISIBLE);
                // When edit_open_frame is set, the sticker border, the icons and the tool strip
                // are hidden, and bottomRowFive's handler runs at once.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("edit_open_frame", false)) {
					stickerView.setShowBorder(false);
					stickerView.setShowIcons(false);
					toolScroll.setVisibility(View.GONE);
					bottomRowFive.performClick();
				}
                syncStickerSizeToBitmap();
            } catch (Exception | OutOfMemoryError e) {}
            
        }
        // Cleared on every launch, so Back shows the exit dialog until something sets autoSave
        // again.
        BitmapLoader.autoSave = false;
	    
	    // Reset on each launch so a transparent-background choice from an earlier session is not
	    // carried over.
	    PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("is_select_transparent_bg", false).apply();
	    getWindow().setBackgroundDrawable(null);
	    // Block screenshots and screen recording of the editor
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		// Stored selection values are reset to -1 and 1 so that the next editor session does not
		// start with this session's values.
		PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putInt("select_item_position", -1).apply();
		PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putInt("select_item_mode", 1).apply();
		if (imageView != null) {
			Drawable d = imageView.getDrawable();
			if (d != null) {
				// Detaching the callback keeps the drawable from holding a reference to this view
				// after the activity is gone.
				d.setCallback(null);
			}
			imageView.setImageDrawable(null);
			imageView = null;
		}
		// Static fields outlive the activity. instance is cleared here so it never points at a
		// destroyed activity.
		instance = null;
		// The homepage path only drops the static reference to cachedBitmap without recycling it,
		// and leaves originalBitmap alone, because onCreate assigns originalBitmap from
		// cachedBitmap. The else branch recycles originalBitmap and sourceBitmap2.
		if (fromHomepage) {
            fromHomepage = false;
            if (cachedBitmap != null) cachedBitmap = null;
            if(previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
                previewBitmap = null;
            }
        } else {
            if(originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
                originalBitmap = null;
            }
            if(sourceBitmap2 != null && !sourceBitmap2.isRecycled()) {
                sourceBitmap2.recycle();
                sourceBitmap2 = null;
            }
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost open layer first, checked in this order. Only when no panel is
        // visible does it leave the editor.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (rootLayout.getVisibility() == View.VISIBLE) {
                    colorCancelButton.performClick();
                } else if (toolScroll.getVisibility() == View.VISIBLE) {
                    // Set before performClick, because the listener runs synchronously and so sees
                    // borderActive as true.
                    borderActive = true;
                    doneButton.performClick();
                } else if (cropFrame.getVisibility() == View.VISIBLE) {
					if (frameMenu.pointRatioIcon != null) {
						frameMenu.pointRatioIcon.performClick();
					}
				} else if (bgPanel.getVisibility() == View.VISIBLE) {
                    if (bgFragment.cancelButton != null) {
						bgFragment.cancelButton.performClick();
					}
                } else if (borderPanel.getVisibility() == View.VISIBLE) {
                    if (backgroundFragment.secondActionView != null) {
                        backgroundFragment.secondActionView.performClick();
                    }
                } else if (filterLayout.getVisibility() == View.VISIBLE) {
                    if (effectController.confirmButton != null) {
						effectController.confirmButton.performClick();
					}
                } else {
                    if (fromHomepage) {
                        PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("from_homepage_edit", true).apply();
                        finish();
                        overridePendingTransition(0, AnimRes.exit_to_home);
                    } else {
                        // With autoSave off, leaving goes through the exit dialog instead of
                        // finishing directly.
                        if (BitmapLoader.autoSave) {
                            finish();
                            overridePendingTransition(0, AnimRes.exit_slide_out);
                        } else {
                            showExitDialog();
                        }
                    }
                }
                // The mode flags and fragment references are cleared after any panel has handled
                // Back.
                isDrawing = false;
                bgActive = false;
                borderActive = false;
                frameActive = false;
                frameMenu = null;
                bgFragment = null;
                effectController = null;
            } catch (Exception e) {
                if (fromHomepage) {
                    PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("from_homepage_edit", true).apply();
                    finish();
                    overridePendingTransition(0, AnimRes.exit_to_home);
                } else {
                    if (BitmapLoader.autoSave) {
                        finish();
                        overridePendingTransition(0, AnimRes.exit_slide_out);
                    } else {
                        showExitDialog();
                    }
                }
            }
            // Back is always consumed here and never passed to the superclass.
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String addPhotoPath = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getString("clipboard_add_photo_path", null);
        if (addPhotoPath != null) {
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = BitmapLoader.loadScaledBitmap(ClipboardActivity.this, addPhotoPath);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									FilteredImageDrawable foregroundDrawable = new FilteredImageDrawable();
									foregroundDrawable.setBitmap(bitmap);
									foregroundDrawable.setFrame(bitmap);
									foregroundDrawable.setBorderWidth(50);
									foregroundDrawable.setCornerRadius(0);
									foregroundDrawable.setBorderColor(android.graphics.Color.WHITE);
									foregroundDrawable.setSolidColor(true);
									StickerItem item = new StickerItem(foregroundDrawable);
									stickerView.addSticker(item, 1);
									stickerView.setShowBorder(false);
									stickerView.setShowIcons(false);
								} catch (Exception | OutOfMemoryError e) {}
							}
						});
					}
				}).start();
            } catch (Exception | OutOfMemoryError e) {}
            // Each of these preference keys is a one-shot handoff and is cleared once read. The
            // path was already copied into the local used by the thread, so clearing it now does
            // not affect the load.
            PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putString("clipboard_add_photo_path", null).apply();
        }
        final String scaleFilePath = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getString("clipboard_scale_result_file_path", null);
		if (scaleFilePath != null) {
            try {
                // The static isForeground decides whether the scaled file replaces the current
                // sticker's content or the whole base image. It is cleared on both paths, so it
                // applies to one result only.
                if (isForeground) {
					// The border panel's toggle is clicked first when that panel is open, before
					// the current sticker is replaced.
					if (borderPanel.getVisibility() == View.VISIBLE) {
						borderToggleTab.performClick();
					}
					isForeground = false;
					final Bitmap foreBitmap = BitmapFactory.decodeFile(scaleFilePath);
					FilteredImageDrawable oldItem = (FilteredImageDrawable) stickerView.getCurrentSticker().getContent();
					Bitmap frameBitmap = oldItem.getFrame();
					FilteredImageDrawable foreItem = new FilteredImageDrawable();
					foreItem.setBitmap(foreBitmap);
					foreItem.setFrame(frameBitmap);
					foreItem.setBorderWidth(oldItem.getBorderWidth());
					foreItem.setCornerRadius(oldItem.getCornerRadius());
					foreItem.setBorderColor(oldItem.getBorderColor());
					foreItem.setSolidColor(oldItem.isSolidColor());
					foreItem.setShaderBitmap(oldItem.getShaderBitmap());
					StickerItem newItem = new StickerItem(foreItem);
					// Ratio of the old content width to the new one, passed to replaceSticker. For
					// example, an old width of 1000 and a new width of 500 give 2.0.
					float i_scal = 1.0f * oldItem.getBitmap().getWidth() / foreBitmap.getWidth() * 1.0f;
					stickerView.replaceSticker(newItem, i_scal);
				} else {
					Bitmap newBitmap = BitmapFactory.decodeFile(scaleFilePath);
					originalBitmap = Bitmap.createBitmap(newBitmap);
					sourceBitmap2 = Bitmap.createBitmap(originalBitmap.copy(originalBitmap.getConfig(), true));
					// Integer division of the slider value gives the blur radius. The initial
					// progress of 20 gives 20 / 4 = 5, matching the radius used at first load.
					// Progress 0 to 3 gives 0.
					previewBitmap2 = applyBlur(newBitmap, opacitySeekBar.getProgress() / 4);
					imageView.setImageBitmap(previewBitmap2);
					frameView.setClipRectF(imageView.getBitmapRect());
				}
            } catch (Exception | OutOfMemoryError e){}
            PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putString("clipboard_scale_result_file_path", null).apply();
        } else {
            isForeground = false;
        }
        String shapeFilePath = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getString("clipboard_shape_result_file_path", null);
        if (shapeFilePath != null) {
            try {
                Bitmap newBitmap = BitmapFactory.decodeFile(shapeFilePath);
                FilteredImageDrawable oldItem = (FilteredImageDrawable) stickerView.getCurrentSticker().getContent();
                Bitmap frameBitmap = oldItem.getFrame();
                FilteredImageDrawable foreItem = new FilteredImageDrawable();
                foreItem.setBitmap(newBitmap);
                foreItem.setFrame(frameBitmap);
                foreItem.setBorderWidth(oldItem.getBorderWidth());
                foreItem.setCornerRadius(oldItem.getCornerRadius());
                foreItem.setBorderColor(oldItem.getBorderColor());
                foreItem.setSolidColor(oldItem.isSolidColor());
                foreItem.setShaderBitmap(oldItem.getShaderBitmap());
                StickerItem newItem = new StickerItem(foreItem);
                float i_scal = 1.0f * oldItem.getBitmap().getWidth() / newBitmap.getWidth() * 1.0f;
				stickerView.replaceSticker(newItem, i_scal);
				// Restores the shape selection stored by the shape screen. 0 is used when none is
				// stored.
				stickerView.setShapeItemSelectPosition(PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getInt("image_shape_select_position", 0));
            } catch (Exception | OutOfMemoryError e) {}
            PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putString("clipboard_shape_result_file_path", null).apply();
        }
        try {
            final String tempPath = this.getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png";
            // The existence of this file is the signal that a cutout result is waiting. It is
            // deleted only after the UI-thread replacement succeeds, so a failed replacement
            // leaves it to be tried again on the next resume.
            if (FileUtil.exists(tempPath)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = BitmapLoader.loadScaledBitmap(ClipboardActivity.this, tempPath);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									FilteredImageDrawable oldItem = (FilteredImageDrawable) stickerView.getCurrentSticker().getContent();
									FilteredImageDrawable foreItem = new FilteredImageDrawable();
									foreItem.setBitmap(bitmap);
									foreItem.setFrame(oldItem.getFrame());
									foreItem.setBorderWidth(oldItem.getBorderWidth());
									foreItem.setCornerRadius(oldItem.getCornerRadius());
									foreItem.setBorderColor(oldItem.getBorderColor());
									foreItem.setSolidColor(oldItem.isSolidColor());
									foreItem.setShaderBitmap(oldItem.getShaderBitmap());
									StickerItem newItem = new StickerItem(foreItem);
									float i_scal = 1.0f * oldItem.getBitmap().getWidth() / bitmap.getWidth() * 1.0f;
									stickerView.replaceSticker(newItem, i_scal);
									// After a cutout, the border and icons are shown again so the
									// new sticker can be adjusted.
									stickerView.setShowBorder(true);
									stickerView.setShowIcons(true);
									FileUtil.delete(tempPath);
								} catch (Exception | OutOfMemoryError e) {}
							}
						});
					}
				}).start();
            }
        } catch (Exception | OutOfMemoryError e) {
            String tempPath = this.getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png";
            FileUtil.delete(tempPath);
        }
        
	}
    
    /**
     * Returns the frame bitmap of the current sticker. Any exception gives null, such as content
     * that is not a FilteredImageDrawable, or getCurrentSticker returning null.
     */
    public Bitmap getResultBitmap() {
        try {
            FilteredImageDrawable oldItem = (FilteredImageDrawable) stickerView.getCurrentSticker().getContent();
            Bitmap result = oldItem.getFrame();
            return result;
        }catch (Exception e){
            return null;
        }
    }
    
    /**
     * Loads the image off the UI thread and then sets up the blurred background and the foreground
     * sticker. The spinner is visible only while the task runs.
     */
    private final class LoadTask extends android.os.AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingView.setVisibility(View.VISIBLE);
			loadingView.start();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
            try {
                // This first pass only records the full-size dimensions, after EXIF rotation on
                // the older path. The decoded bitmap is dropped, and the displayed image comes
                // from the sampled decode below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Bitmap loaded = MediaStoreHelper.loadBitmap(ClipboardActivity.this, params[0]);
                    imageWidth = loaded.getWidth();
                    imageHeight = loaded.getHeight();
                } else {
                    Bitmap netBitmap = BitmapFactory.decodeFile(params[0]);
                    int orientationValue = BitmapLoader.readExifRotation(ClipboardActivity.this, params[0]);
                    Bitmap rotated = BitmapLoader.rotateBitmap(orientationValue, netBitmap);
                    imageWidth = rotated.getWidth();
                    imageHeight = rotated.getHeight();
                }
            } catch (Exception | OutOfMemoryError e) {
                // 0 x 0 marks the size as unknown. onPostExecute then falls back to the size of
                // the loaded bitmap.
                imageWidth = 0;
                imageHeight = 0;
            }
            try {
                Bitmap oriBitmap = decodeSampledBitmap(ClipboardActivity.this, params[0], cropX, cropY);
                if (oriBitmap != null && !oriBitmap.isRecycled()) {
                    // Scales to twice cropX by cropY. For example, 540 x 960 becomes 1080 x 1920.
                    Bitmap netBitmapErt = scaleBitmap(oriBitmap, cropX * 2, cropY * 2);
                    return netBitmapErt;
                }
            } catch (Exception | OutOfMemoryError e) {}
            
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			loadingView.stop();
			loadingView.setVisibility(View.GONE);
			boolean failed = true;
			if (result != null) {
                try {
                    originalBitmap = result;
					int orientation = BitmapLoader.readExifRotation(ClipboardActivity.this, sourcePath);
					boolean rotateFailed;
					// When rotation fails, the unrotated bitmap is still shown. failed then stays
					// true, so the load-failed toast still appears.
					try {
						originalBitmap = BitmapLoader.rotateBitmap(orientation, originalBitmap);
						rotateFailed = false;
					} catch (Exception | OutOfMemoryError e) {
						System.gc();
						rotateFailed = true;
					}
					// Both values are zero only when the dimension pass in doInBackground failed.
					if (imageWidth == 0 && imageHeight == 0) {
						imageWidth = originalBitmap.getWidth();
                        imageHeight = originalBitmap.getHeight();
                    }
                    sourceBitmap2 = Bitmap.createBitmap(originalBitmap.copy(originalBitmap.getConfig(), true));
                    previewBitmap2 = applyBlur(originalBitmap, 5);
                    imageView.setImageBitmap(previewBitmap2);
                    imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    imageView.setScaleEnabled(false);
                    opacitySeekBar.setProgress(20);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    StickerIcon zoomIcon = new StickerIcon(ContextCompat.d(ClipboardActivity.this, DrawableIds.sticker_zoom), 0);
					zoomIcon.setIconEvent(new ZoomAction());
					StickerIcon flipIcon = new StickerIcon(ContextCompat.d(ClipboardActivity.this, DrawableIds.sticker_flip), 3);
					flipIcon.setIconEvent(new FlipAction());
					StickerIcon resizeIcon = new StickerIcon(ContextCompat.d(ClipboardActivity.this, DrawableIds.sticker_resize), 2);
					resizeIcon.setIconEvent(new ResizeAction());
					StickerIcon removeIcon = new StickerIcon(ContextCompat.d(ClipboardActivity.this, DrawableIds.sticker_delete), 1);
					removeIcon.setIconEvent(new DeleteAction());
					stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon, resizeIcon, removeIcon));
					stickerView.refreshIcons();
					FilteredImageDrawable foregroundDrawable = new FilteredImageDrawable();
					foregroundDrawable.setBitmap(originalBitmap);
					foregroundDrawable.setFrame(sourceBitmap2);
					foregroundDrawable.setBorderWidth(50);
					foregroundDrawable.setCornerRadius(0);
					foregroundDrawable.setBorderColor(android.graphics.Color.WHITE);
					foregroundDrawable.setSolidColor(true);
					StickerItem item = new StickerItem(foregroundDrawable);
					stickerView.addSticker(item, 1);
					stickerView.setShowBorder(true);
					stickerView.setShowIcons(true);
                    toolScroll.setVisibility(View.VISIBLE);
                    syncStickerSizeToBitmap();
                    // Reached only when every step above succeeded. Any exception leaves failed
                    // true.
                    failed = rotateFailed;
                } catch (Exception | OutOfMemoryError e) {}
			}
			if (failed) { 
                try {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.load_image_failed, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    
                }
            }
		}

	}
    
    protected void shareResult() {
        BitmapLoader.notifyPath(ClipboardActivity.this, "clipboard_click_save");
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("enter_from_camera", false);
        intent.putExtra("extra_output", outputPath);
        // The image is saved and scanned before ShareActivity starts, with outputPath passed as
        // extra_output.
        MediaStoreHelper.saveImageAndScan(getApplicationContext(), outputPath);
        startActivity(intent);
        overridePendingTransition(AnimRes.enter_slide_in, 0);
    }
    
    public void loadImage(String sourcePath) {
		if (loadTask != null) {
			// A cancelled AsyncTask does not get onPostExecute, so an earlier, slower load cannot
			// overwrite the image from the latest call.
			loadTask.cancel(true);
		}
		loadTask = new LoadTask();
		loadTask.execute(sourcePath);
	}
	
}
