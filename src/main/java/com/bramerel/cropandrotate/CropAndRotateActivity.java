/*
 * Runs a full-screen crop, rotate, flip and skew editor for a bitmap handed in through the static
 * setSourceBitmap before the activity starts. onCreate copies that bitmap into workBitmap and
 * shows it in an ImageViewTouch just long enough to learn its fitted on-screen rectangle. It then
 * moves the image into an ImageSkewView that sits under a CropImageView and a CoverView. The angle
 * seek bar, mode buttons, ratio presets and custom-size dialog all change shared fields: editMode,
 * the per-mode progress values, freeCrop, imageRect and the width and height text views.
 * Rotate-left, flip and each switch into a skew mode bake the skew view's current result back into
 * workBitmap. Confirm starts CropTask, which snapshots the crop container on the UI thread, crops
 * and scales it in the background, writes a JPEG into app storage and records its path in default
 * shared preferences; the exit paths shown broadcast a package-scoped finish action before
 * closing.
 */
package com.bramerel.cropandrotate;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.OrientationHelper;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.FragmentUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;

/**
 * Holds every view reference and all editing state as plain fields, so the anonymous listeners in
 * setupListeners and the inner CropTask all read and write the same values on the UI thread.
 */
public class CropAndRotateActivity extends AppCompatActivity {
    /**
     * Mirror button; its click flips the current skew result horizontally and bakes it into
     * workBitmap.
     */
    private ImageView flipButton;
    /**
     * Tint for the highlighted ratio label and mode icon; initViews replaces this default with a
     * variant-specific color resource before any listener can read it.
     */
    public int selectedColor = 0xFFF7B935;
    /**
     * Tint for every non-highlighted label and, in variant L, for icon color filters.
     */
    public int normalColor = 0xFFFFFFFF;
    /**
     * The frame holding the image, skew, crop and cover layers; CropTask draws this whole frame
     * into a bitmap and cuts the crop rectangle out of that snapshot, so its pixel grid is the
     * coordinate space for cropping.
     */
    private FrameLayout cropContainer;
    /**
     * Clickable row showing the output size; tapping it opens the custom width and height dialog.
     */
    private LinearLayout sizeLayout;
    /**
     * Output width as decimal text; besides display, it is the value read back by the dialog, by
     * the dismiss handler and by CropTask, so it must always hold a parseable integer.
     */
    private TextView widthText;
    /**
     * Output height as decimal text, with the same role and parsing rule as widthText.
     */
    private TextView heightText;
    /**
     * Used only during setup to fit the source bitmap to the screen and report its bitmap
     * rectangle; it is hidden once skewView takes over and cleared in onDestroy.
     */
    private ImageViewTouch imageView;
    /**
     * Displays workBitmap and applies rotation, scale and skew; getResultBitmap is where the
     * transformed image is read back whenever an edit is baked.
     */
    private ImageSkewView skewView;
    /**
     * Draws and reports the crop rectangle; setImageBounds receives the image rectangle plus a
     * width/height ratio, with -1 used for a free crop.
     */
    private CropImageView cropView;
    /**
     * Receives imageRect once layout settles so it can cover the area around the image.
     */
    private CoverView coverView;
    /**
     * Spinner shown from CropTask.onPreExecute until onPostExecute.
     */
    private RotateLoading loadingView;
    /**
     * Shared by three modes: range 0..90 centred on 45 for rotation, and 0..600 centred on 300 for
     * either skew; switching mode changes the max and restores that mode's saved progress.
     */
    private SeekBar angleSeekBar;
    /**
     * Shows the signed offset from the centre of the seek bar and is visible only while the user
     * drags.
     */
    private TextView angleText;
    private ImageView rotateLeftButton;
    private ImageView horizontalSkewButton;
    private ImageView rotateModeButton;
    private ImageView verticalSkewButton;
    /**
     * Captions of the eleven ratio presets; exactly one is tinted selectedColor after a preset is
     * chosen, and none after a custom size is applied.
     */
    private TextView freeRatioLabel;
    private TextView ratio1x1Label;
    private TextView ratio4x5Label;
    private TextView ratio4x3Label;
    private TextView ratio2x1Label;
    private TextView ratio2x3Label;
    private TextView ratio8x3Label;
    private TextView ratio16x9Label;
    private TextView ratio9x16Label;
    private TextView ratio3x4Label;
    private TextView ratio3x2Label;
    /**
     * Icons of the eleven ratio presets; the selected one gets its selected drawable (a separate
     * set for variant A) and, in variant L, a selectedColor tint.
     */
    private ImageView freeRatioIcon;
    private ImageView ratio1x1Icon;
    private ImageView ratio4x5Icon;
    private ImageView ratio4x3Icon;
    private ImageView ratio2x1Icon;
    private ImageView ratio2x3Icon;
    private ImageView ratio8x3Icon;
    private ImageView ratio16x9Icon;
    private ImageView ratio9x16Icon;
    private ImageView ratio3x4Icon;
    private ImageView ratio3x2Icon;
    private ImageView backButton;
    private ImageView closeButton;
    private ImageView confirmButton;
    /**
     * Tap targets of the eleven ratio presets, each wired in setupListeners to set the output size
     * text and crop ratio.
     */
    private LinearLayout freeRatioLayout;
    private LinearLayout ratio1x1Layout;
    private LinearLayout ratio4x5Layout;
    private LinearLayout ratio4x3Layout;
    private LinearLayout ratio2x1Layout;
    private LinearLayout ratio2x3Layout;
    private LinearLayout ratio8x3Layout;
    private LinearLayout ratio16x9Layout;
    private LinearLayout ratio9x16Layout;
    private LinearLayout ratio3x4Layout;
    private LinearLayout ratio3x2Layout;
    /**
     * Static hand-off slot filled by setSourceBitmap before launch; onCreate only copies it and
     * onDestroy drops the reference without recycling it, so the caller keeps ownership of that
     * bitmap.
     */
    private static Bitmap sourceBitmap;
    /**
     * Result of the last crop-and-scale, written from the background thread in CropTask and
     * recycled in onDestroy.
     */
    private Bitmap croppedBitmap;
    /**
     * Recycled in onDestroy if it was ever assigned.
     */
    private Bitmap tempBitmap;
    /**
     * The bitmap currently being edited; rotate-left, flip, skew-mode switches and confirm replace
     * it with a baked copy of the skew view's result, and it is recycled in onDestroy.
     */
    private Bitmap workBitmap;
    /**
     * Untouched mutable copy of the source taken in onCreate, recycled in onDestroy.
     */
    private Bitmap originalBitmap;
    /**
     * Set when the custom-size dialog accepts sizes within 5000 and cleared when it rejects them;
     * the dismiss handler applies the new ratio only while it is true.
     */
    private boolean sizeChanged;
    /**
     * On-screen rectangle of the fitted bitmap inside imageView; every ratio preset and the custom
     * size pass it to cropView as the bounds the crop may cover.
     */
    private RectF imageRect;
    /**
     * Pixel width of the source bitmap; with imageHeight it drives the output-size arithmetic of
     * every ratio preset.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * The crop job most recently started by confirm; kept so a second confirm or onStop can cancel
     * it.
     */
    private CropTask cropTask;
    /**
     * Last zoom applied to skewView for the current rotation, between 1.0 at 0° and 2.6 at ±45° on
     * an elongated image.
     */
    private float skewScale = 1.0F;
    /**
     * Saved rotation seek value, restored when returning to rotation mode; 45 means no rotation.
     */
    private int rotationProgress = 45;
    /**
     * 0 selects rotation, 1 horizontal skew and 2 vertical skew; onProgressChanged branches on it
     * and confirm forces it back to 0.
     */
    private int editMode = 0;
    /**
     * Saved seek values for the two skew modes; 300 means no skew, so the usable offset is
     * -300..300.
     */
    private int horizontalSkewProgress = 300;
    private int verticalSkewProgress = 300;
    /**
     * True after the free preset, false after any fixed ratio; CropTask uses it to decide whether
     * to keep the drawn rectangle's proportions when scaling.
     */
    private boolean freeCrop = true;

    /**
     * Wires every control; it must run after initViews because each listener is attached to, and
     * captures, fields that initViews fills in.
     */
    private void setupListeners() {
        sizeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    View dialogContent;
                    // The dialog layout differs for variant D, but both inflated layouts must
                    // provide the four ids looked up below.
                    if (ChannelChecker.isVariantD(getPackageName())) {
                        dialogContent = View.inflate(CropAndRotateActivity.this, EditResourceIds.dialog_crop_size_variant_d, null);
                    } else {
                        dialogContent = View.inflate(CropAndRotateActivity.this, EditResourceIds.dialog_crop_size, null);
                    }

                    EditText widthInput = dialogContent.findViewById(ViewIds.crop_width);
                    EditText heightInput = dialogContent.findViewById(ViewIds.crop_height);
                    TextView cancelButton = dialogContent.findViewById(ViewIds.dialog_cancel);
                    TextView okButton = dialogContent.findViewById(ViewIds.dialog_ok);
                    // Prefills both fields with the current output size and places the cursor at
                    // the end of each so the user can edit straight away.
                    widthInput.setText(widthText.getText().toString());
                    widthInput.setSelection(widthText.getText().length());
                    heightInput.setText(heightText.getText().toString());
                    heightInput.setSelection(heightText.getText().length());
                    final Dialog dialog = new Dialog(CropAndRotateActivity.this);
                    dialog.setContentView(dialogContent);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    // Looks up the platform's optional title divider by name and blanks it when a
                    // themed dialog has one; on themes without it the lookup yields nothing and
                    // the step is skipped.
                    View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (titleDivider != null) {
                        titleDivider.setBackgroundColor(0);
                    }

                    // Buttons are null-checked because findViewById returns null when the inflated
                    // layout lacks that id.
                    if (cancelButton != null) {
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception var3) {
                                }

                            }
                        });
                    }

                    if (okButton != null) {
                        okButton.setOnClickListener(new View.OnClickListener() {
                            // Parses both fields; any non-integer text, including an empty field,
                            // leaves the dialog open and changes nothing.
                            public void onClick(View v) {
                                int width;
                                int height;
                                try {
                                    width = Integer.valueOf(widthInput.getText().toString().trim()).intValue();
                                    height = Integer.valueOf(heightInput.getText().toString().trim()).intValue();
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                // a custom output size may not exceed 5000 pixels per side
                                if (width <= 5000 && height <= 5000) {
                                    sizeChanged = true;
                                    widthText.setText(widthInput.getText().toString().trim());
                                    heightText.setText(heightInput.getText().toString().trim());
                                    freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                                    ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                                    ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                                    ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                                    ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                                    ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                                    ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                                    ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                                    ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                                    ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                                    ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                                    freeRatioLabel.setTextColor(normalColor);
                                    ratio1x1Label.setTextColor(normalColor);
                                    ratio4x5Label.setTextColor(normalColor);
                                    ratio4x3Label.setTextColor(normalColor);
                                    ratio2x1Label.setTextColor(normalColor);
                                    ratio2x3Label.setTextColor(normalColor);
                                    ratio8x3Label.setTextColor(normalColor);
                                    ratio16x9Label.setTextColor(normalColor);
                                    ratio9x16Label.setTextColor(normalColor);
                                    ratio3x4Label.setTextColor(normalColor);
                                    ratio3x2Label.setTextColor(normalColor);
                                    // Variant L tints icons instead of swapping drawables, so
                                    // every icon tint is reset here as well.
                                    if (ChannelChecker.isVariantL(getPackageName())) {
                                        freeRatioIcon.setColorFilter(normalColor);
                                        ratio1x1Icon.setColorFilter(normalColor);
                                        ratio4x5Icon.setColorFilter(normalColor);
                                        ratio4x3Icon.setColorFilter(normalColor);
                                        ratio2x1Icon.setColorFilter(normalColor);
                                        ratio2x3Icon.setColorFilter(normalColor);
                                        ratio8x3Icon.setColorFilter(normalColor);
                                        ratio16x9Icon.setColorFilter(normalColor);
                                        ratio9x16Icon.setColorFilter(normalColor);
                                        ratio3x4Icon.setColorFilter(normalColor);
                                        ratio3x2Icon.setColorFilter(normalColor);
                                    }

                                    try {
                                        FragmentUtil.hideSoftInput(CropAndRotateActivity.this);
                                        dialog.dismiss();
                                    } catch (Exception var5) {
                                    }
                                } else {
                                    sizeChanged = false;

                                    try {
                                        FragmentUtil.hideSoftInput(CropAndRotateActivity.this);
                                        dialog.dismiss();
                                        ToastUtils2.makeText(CropAndRotateActivity.this, "Width and height cannot exceed 5000", Toast.LENGTH_SHORT).show();
                                    } catch (Exception var6) {
                                    }
                                }

                            }
                        });
                    }

                    // Runs 200 ms after dismissal, and only if the last accepted entry was valid;
                    // the ratio is width over height from the stored text, e.g. 1200 and 600 give
                    // 2.0, and float division means a height of 0 yields Infinity rather than an
                    // exception.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dismissListener) {
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                public void run() {
                                    if (sizeChanged) {
                                        float w = (float) Integer.valueOf(widthText.getText().toString()).intValue() * 1.0F;
                                        float h = (float) Integer.valueOf(heightText.getText().toString()).intValue() * 1.0F;
                                        cropView.setImageBounds(imageRect, w / h);
                                    }

                                }
                            }, 200L);
                        }
                    });
                    dialog.show();
                    // Window size is applied after show(): 305 dp wide, content height, vertically
                    // centred; back cancels it but a touch outside does not.
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = Math.round(DensityUtil.dp2px(305.0F));
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(layoutParams);
                } catch (Exception | Error e) {
                }

            }
        });
        // Sends the finish action restricted to this package, then closes with the exit animation;
        // the close button and the back key run the same sequence.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent("finish_croprotate_view");
                intent.setPackage(CropAndRotateActivity.this.getPackageName());
                CropAndRotateActivity.this.sendBroadcast(intent);
                CropAndRotateActivity.this.finish();
                CropAndRotateActivity.this.overridePendingTransition(0, AnimRes.activity_exit);
            }
        });
        this.angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only user drags are handled; programmatic setProgress calls made when switching
            // modes report fromUser as false, so they restore the bar without re-applying a
            // transform.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    try {
                        // Rotation mode maps progress 0..90 to -45..+45 degrees and rotates the
                        // skew view in place with a zero-length animation.
                        if (editMode == 0) {
                            if (progress == 45) {
                                angleText.setText("0°");
                            } else {
                                angleText.setText(progress - 45 + "°");
                            }

                            rotationProgress = progress;
                            skewView.animate().rotation((float) (progress - 45)).setDuration(0L).start();
                            // very long or very wide images need a stronger zoom to hide the rotated corners
                            if ((double) (imageRect.height() / imageRect.width()) > 1.7D || (double) (imageRect.width() / imageRect.height()) > 1.7D) {
                                skewView.animate().scaleX(1.0F + Math.abs(1.6F * (float) (progress - 45)) / 45.0F).setDuration(0L).start();
                                skewView.animate().scaleY(1.0F + Math.abs(1.6F * (float) (progress - 45)) / 45.0F).setDuration(0L).start();
                                skewScale = 1.0F + Math.abs(1.6F * (float) (progress - 45)) / 45.0F;
                            } else {
                                skewView.animate().scaleX(1.0F + Math.abs(1.0F * (float) (progress - 45)) / 45.0F).setDuration(0L).start();
                                skewView.animate().scaleY(1.0F + Math.abs(1.0F * (float) (progress - 45)) / 45.0F).setDuration(0L).start();
                                skewScale = 1.0F + Math.abs(1.0F * (float) (progress - 45)) / 45.0F;
                            }
                        } else if (editMode == 1) {
                            if (progress == 300) {
                                angleText.setText("0°");
                            } else {
                                angleText.setText(progress - 300 + "°");
                            }

                            horizontalSkewProgress = progress;
                            skewView.setSkewX(progress - 300);
                        } else if (editMode == 2) {
                            if (progress == 300) {
                                angleText.setText("0°");
                            } else {
                                angleText.setText(progress - 300 + "°");
                            }

                            verticalSkewProgress = progress;
                            skewView.setSkewY(progress - 300);
                        }
                    } catch (Exception var4) {
                    }
                }

            }

            // The angle label is visible only between touch start and touch end.
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (angleText != null) {
                    angleText.setVisibility(View.VISIBLE);
                }

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (angleText != null) {
                    angleText.setVisibility(View.GONE);
                }

            }
        });
        // Bakes the current skew view result into a mutable ARGB_8888 copy and rotates it 90°
        // counter-clockwise through a matrix, so width and height swap. The new bitmap is posted
        // to the view rather than set directly; failures leave the previous image in place.
        this.rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    workBitmap = skewView.getResultBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90.0F);
                    workBitmap = Bitmap.createBitmap(workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight(), matrix, true);
                    skewView.post(new Runnable() {
                        public void run() {
                            skewView.setBitmap(workBitmap);
                        }
                    });
                } catch (Exception var3) {
                }

            }
        });
        // Entering horizontal skew first bakes whatever the view currently shows into workBitmap,
        // so earlier rotation and skew become part of the pixels before the new mode edits them.
        this.horizontalSkewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    editMode = 1;
                    // Must set the max before the progress, otherwise a saved value above 90 left
                    // from rotation mode would be clamped.
                    angleSeekBar.setMax(600);
                    angleSeekBar.setProgress(horizontalSkewProgress);
                    workBitmap = skewView.getResultBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    skewView.post(new Runnable() {
                        public void run() {
                            skewView.setBitmap(workBitmap);
                        }
                    });
                    // Resets every mode icon to its plain drawable and marks only this one as
                    // selected, using variant A's own selected drawable when that variant applies.
                    if (rotateLeftButton != null) {
                        rotateLeftButton.setImageResource(DrawableIds.ic_rotate_left);
                    }

                    if (flipButton != null) {
                        flipButton.setImageResource(DrawableIds.ic_flip);
                    }

                    if (ChannelChecker.isVariantA(getPackageName())) {
                        if (horizontalSkewButton != null) {
                            horizontalSkewButton.setImageResource(DrawableIds.ic_skew_horizontal_selected_variant_a);
                        }
                    } else if (horizontalSkewButton != null) {
                        horizontalSkewButton.setImageResource(DrawableIds.ic_skew_horizontal_selected);
                    }

                    if (rotateModeButton != null) {
                        rotateModeButton.setImageResource(DrawableIds.ic_rotate);
                    }

                    if (verticalSkewButton != null) {
                        verticalSkewButton.setImageResource(DrawableIds.ic_skew_vertical);
                    }

                    // Variant L shows selection by tint, so all five mode icons are retinted with
                    // this one in selectedColor.
                    if (ChannelChecker.isVariantL(getPackageName())) {
                        rotateLeftButton.setColorFilter(normalColor);
                        flipButton.setColorFilter(normalColor);
                        horizontalSkewButton.setColorFilter(selectedColor);
                        rotateModeButton.setColorFilter(normalColor);
                        verticalSkewButton.setColorFilter(normalColor);
                    }
                } catch (Exception var3) {
                }

            }
        });
        // Returns to rotation mode without baking, restoring the 0..90 range and the saved
        // rotation value; confirm also calls this through performClick after it has baked.
        this.rotateModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editMode = 0;
                angleSeekBar.setMax(90);
                angleSeekBar.setProgress(rotationProgress);
                if (rotateLeftButton != null) {
                    rotateLeftButton.setImageResource(DrawableIds.ic_rotate_left);
                }

                if (flipButton != null) {
                    flipButton.setImageResource(DrawableIds.ic_flip);
                }

                if (horizontalSkewButton != null) {
                    horizontalSkewButton.setImageResource(DrawableIds.ic_skew_horizontal);
                }

                if (ChannelChecker.isVariantA(getPackageName())) {
                    if (rotateModeButton != null) {
                        rotateModeButton.setImageResource(DrawableIds.ic_rotate_selected_variant_a);
                    }
                } else if (rotateModeButton != null) {
                    rotateModeButton.setImageResource(DrawableIds.ic_rotate_selected);
                }

                if (verticalSkewButton != null) {
                    verticalSkewButton.setImageResource(DrawableIds.ic_skew_vertical);
                }

                if (ChannelChecker.isVariantL(getPackageName())) {
                    rotateLeftButton.setColorFilter(normalColor);
                    flipButton.setColorFilter(normalColor);
                    horizontalSkewButton.setColorFilter(normalColor);
                    rotateModeButton.setColorFilter(selectedColor);
                    verticalSkewButton.setColorFilter(normalColor);
                }

            }
        });
        // Same sequence as horizontal skew but for mode 2 and the vertical offset, again baking
        // the current result first.
        this.verticalSkewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    editMode = 2;
                    angleSeekBar.setMax(600);
                    angleSeekBar.setProgress(verticalSkewProgress);
                    workBitmap = skewView.getResultBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    skewView.post(new Runnable() {
                        public void run() {
                            skewView.setBitmap(workBitmap);
                        }
                    });
                    if (rotateLeftButton != null) {
                        rotateLeftButton.setImageResource(DrawableIds.ic_rotate_left);
                    }

                    if (flipButton != null) {
                        flipButton.setImageResource(DrawableIds.ic_flip);
                    }

                    if (horizontalSkewButton != null) {
                        horizontalSkewButton.setImageResource(DrawableIds.ic_skew_horizontal);
                    }

                    if (rotateModeButton != null) {
                        rotateModeButton.setImageResource(DrawableIds.ic_rotate);
                    }

                    if (ChannelChecker.isVariantA(getPackageName())) {
                        if (verticalSkewButton != null) {
                            verticalSkewButton.setImageResource(DrawableIds.ic_skew_vertical_selected_variant_a);
                        }
                    } else if (verticalSkewButton != null) {
                        verticalSkewButton.setImageResource(DrawableIds.ic_skew_vertical_selected);
                    }

                    if (ChannelChecker.isVariantL(getPackageName())) {
                        rotateLeftButton.setColorFilter(normalColor);
                        flipButton.setColorFilter(normalColor);
                        horizontalSkewButton.setColorFilter(normalColor);
                        rotateModeButton.setColorFilter(normalColor);
                        verticalSkewButton.setColorFilter(selectedColor);
                    }
                } catch (Exception var3) {
                }

            }
        });
        // Mirrors the baked result left to right with a -1 x-scale matrix; createBitmap translates
        // the result back into view, so dimensions stay the same.
        this.flipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    workBitmap = skewView.getResultBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    Matrix matrix = new Matrix();
                    matrix.postScale(-1.0F, 1.0F);
                    workBitmap = Bitmap.createBitmap(workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight(), matrix, true);
                    skewView.post(new Runnable() {
                        public void run() {
                            skewView.setBitmap(workBitmap);
                        }
                    });
                } catch (Exception var3) {
                }

            }
        });
        // Free ratio restores the full source size as output text and passes -1 so the crop view
        // imposes no ratio; it is also clicked programmatically at startup to set the initial
        // crop.
        this.freeRatioLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = true;
                widthText.setText("" + imageWidth);
                heightText.setText("" + imageHeight);
                cropView.setImageBounds(imageRect, -1.0F);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free_selected_variant_a);
                } else {
                    freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free_selected);
                }

                ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                freeRatioLabel.setTextColor(selectedColor);
                ratio1x1Label.setTextColor(normalColor);
                ratio4x5Label.setTextColor(normalColor);
                ratio4x3Label.setTextColor(normalColor);
                ratio2x1Label.setTextColor(normalColor);
                ratio2x3Label.setTextColor(normalColor);
                ratio8x3Label.setTextColor(normalColor);
                ratio16x9Label.setTextColor(normalColor);
                ratio9x16Label.setTextColor(normalColor);
                ratio3x4Label.setTextColor(normalColor);
                ratio3x2Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(selectedColor);
                    ratio1x1Icon.setColorFilter(normalColor);
                    ratio4x5Icon.setColorFilter(normalColor);
                    ratio4x3Icon.setColorFilter(normalColor);
                    ratio2x1Icon.setColorFilter(normalColor);
                    ratio2x3Icon.setColorFilter(normalColor);
                    ratio8x3Icon.setColorFilter(normalColor);
                    ratio16x9Icon.setColorFilter(normalColor);
                    ratio9x16Icon.setColorFilter(normalColor);
                    ratio3x4Icon.setColorFilter(normalColor);
                    ratio3x2Icon.setColorFilter(normalColor);
                }

            }
        });
        // Each fixed preset below clears freeCrop, writes an output size of the chosen ratio that
        // fits the source, passes the same width/height ratio to the crop view and highlights
        // itself. For 1:1 the shorter side is used for both, e.g. 1600x900 gives 900x900 and
        // 900x1600 gives 900x900.
        this.ratio1x1Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = false;
                if (imageWidth > imageHeight) {
                    widthText.setText("" + imageHeight);
                    heightText.setText("" + imageHeight);
                } else if (imageWidth == imageHeight) {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + imageWidth);
                } else {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + imageWidth);
                }

                cropView.setImageBounds(imageRect, 1.0F);
                freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1_selected_variant_a);
                } else {
                    ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1_selected);
                }

                ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                freeRatioLabel.setTextColor(normalColor);
                ratio1x1Label.setTextColor(selectedColor);
                ratio4x5Label.setTextColor(normalColor);
                ratio4x3Label.setTextColor(normalColor);
                ratio2x1Label.setTextColor(normalColor);
                ratio2x3Label.setTextColor(normalColor);
                ratio8x3Label.setTextColor(normalColor);
                ratio16x9Label.setTextColor(normalColor);
                ratio9x16Label.setTextColor(normalColor);
                ratio3x4Label.setTextColor(normalColor);
                ratio3x2Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    ratio1x1Icon.setColorFilter(selectedColor);
                    ratio4x5Icon.setColorFilter(normalColor);
                    ratio4x3Icon.setColorFilter(normalColor);
                    ratio2x1Icon.setColorFilter(normalColor);
                    ratio2x3Icon.setColorFilter(normalColor);
                    ratio8x3Icon.setColorFilter(normalColor);
                    ratio16x9Icon.setColorFilter(normalColor);
                    ratio9x16Icon.setColorFilter(normalColor);
                    ratio3x4Icon.setColorFilter(normalColor);
                    ratio3x2Icon.setColorFilter(normalColor);
                }

            }
        });
        // 4:5 keeps the height for landscape or square sources and derives the width, e.g.
        // 1600x900 gives 720x900; portrait sources keep the width, e.g. 800x1200 gives 800x1000.
        this.ratio4x5Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = false;
                if (imageWidth > imageHeight) {
                    widthText.setText("" + Math.round((float) imageHeight * 0.8F));
                    heightText.setText("" + imageHeight);
                } else if (imageWidth == imageHeight) {
                    widthText.setText("" + Math.round((float) imageWidth * 0.8F));
                    heightText.setText("" + imageWidth);
                } else {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 0.8F));
                }

                cropView.setImageBounds(imageRect, 0.8F);
                freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5_selected_variant_a);
                } else {
                    ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5_selected);
                }

                ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                freeRatioLabel.setTextColor(normalColor);
                ratio1x1Label.setTextColor(normalColor);
                ratio4x5Label.setTextColor(selectedColor);
                ratio4x3Label.setTextColor(normalColor);
                ratio2x1Label.setTextColor(normalColor);
                ratio2x3Label.setTextColor(normalColor);
                ratio8x3Label.setTextColor(normalColor);
                ratio16x9Label.setTextColor(normalColor);
                ratio9x16Label.setTextColor(normalColor);
                ratio3x4Label.setTextColor(normalColor);
                ratio3x2Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    ratio1x1Icon.setColorFilter(normalColor);
                    ratio4x5Icon.setColorFilter(selectedColor);
                    ratio4x3Icon.setColorFilter(normalColor);
                    ratio2x1Icon.setColorFilter(normalColor);
                    ratio2x3Icon.setColorFilter(normalColor);
                    ratio8x3Icon.setColorFilter(normalColor);
                    ratio16x9Icon.setColorFilter(normalColor);
                    ratio9x16Icon.setColorFilter(normalColor);
                    ratio3x4Icon.setColorFilter(normalColor);
                    ratio3x2Icon.setColorFilter(normalColor);
                }

            }
        });
        // 4:3 uses 4/3 as 1.3333334; landscape keeps the height, e.g. 1600x900 gives 1200x900,
        // while square and portrait keep the width, e.g. 900x1600 gives 900x675.
        this.ratio4x3Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = false;
                if (imageWidth > imageHeight) {
                    widthText.setText("" + Math.round((float) imageHeight * 1.3333334F));
                    heightText.setText("" + imageHeight);
                } else if (imageWidth == imageHeight) {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 1.3333334F));
                } else {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 1.3333334F));
                }

                cropView.setImageBounds(imageRect, 1.3333334F);
                freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3_selected_variant_a);
                } else {
                    ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3_selected);
                }

                ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                freeRatioLabel.setTextColor(normalColor);
                ratio1x1Label.setTextColor(normalColor);
                ratio4x5Label.setTextColor(normalColor);
                ratio4x3Label.setTextColor(selectedColor);
                ratio2x1Label.setTextColor(normalColor);
                ratio2x3Label.setTextColor(normalColor);
                ratio8x3Label.setTextColor(normalColor);
                ratio16x9Label.setTextColor(normalColor);
                ratio9x16Label.setTextColor(normalColor);
                ratio3x4Label.setTextColor(normalColor);
                ratio3x2Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    ratio1x1Icon.setColorFilter(normalColor);
                    ratio4x5Icon.setColorFilter(normalColor);
                    ratio4x3Icon.setColorFilter(selectedColor);
                    ratio2x1Icon.setColorFilter(normalColor);
                    ratio2x3Icon.setColorFilter(normalColor);
                    ratio8x3Icon.setColorFilter(normalColor);
                    ratio16x9Icon.setColorFilter(normalColor);
                    ratio9x16Icon.setColorFilter(normalColor);
                    ratio3x4Icon.setColorFilter(normalColor);
                    ratio3x2Icon.setColorFilter(normalColor);
                }

            }
        });
        // 2:1 keeps the height for landscape, e.g. 2000x900 gives 1800x900, and keeps the width
        // for square or portrait, e.g. 900x1600 gives 900x450.
        this.ratio2x1Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = false;
                if (imageWidth > imageHeight) {
                    widthText.setText("" + Math.round((float) imageHeight * 2.0F));
                    heightText.setText("" + imageHeight);
                } else if (imageWidth == imageHeight) {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 2.0F));
                } else {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 2.0F));
                }

                cropView.setImageBounds(imageRect, 2.0F);
                freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1_selected_variant_a);
                } else {
                    ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1_selected);
                }

                ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                freeRatioLabel.setTextColor(normalColor);
                ratio1x1Label.setTextColor(normalColor);
                ratio4x5Label.setTextColor(normalColor);
                ratio4x3Label.setTextColor(normalColor);
                ratio2x1Label.setTextColor(selectedColor);
                ratio2x3Label.setTextColor(normalColor);
                ratio8x3Label.setTextColor(normalColor);
                ratio16x9Label.setTextColor(normalColor);
                ratio9x16Label.setTextColor(normalColor);
                ratio3x4Label.setTextColor(normalColor);
                ratio3x2Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    ratio1x1Icon.setColorFilter(normalColor);
                    ratio4x5Icon.setColorFilter(normalColor);
                    ratio4x3Icon.setColorFilter(normalColor);
                    ratio2x1Icon.setColorFilter(selectedColor);
                    ratio2x3Icon.setColorFilter(normalColor);
                    ratio8x3Icon.setColorFilter(normalColor);
                    ratio16x9Icon.setColorFilter(normalColor);
                    ratio9x16Icon.setColorFilter(normalColor);
                    ratio3x4Icon.setColorFilter(normalColor);
                    ratio3x2Icon.setColorFilter(normalColor);
                }

            }
        });
        // 2:3 uses 0.6666667; landscape and square keep the height, e.g. 1200x900 gives 600x900,
        // while portrait keeps the width, e.g. 900x1600 gives 900x1350.
        this.ratio2x3Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = false;
                if (imageWidth > imageHeight) {
                    widthText.setText("" + Math.round((float) imageHeight * 0.6666667F));
                    heightText.setText("" + imageHeight);
                } else if (imageWidth == imageHeight) {
                    widthText.setText("" + Math.round((float) imageWidth * 0.6666667F));
                    heightText.setText("" + imageWidth);
                } else {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 0.6666667F));
                }

                cropView.setImageBounds(imageRect, 0.6666667F);
                freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3_selected_variant_a);
                } else {
                    ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3_selected);
                }

                ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                freeRatioLabel.setTextColor(normalColor);
                ratio1x1Label.setTextColor(normalColor);
                ratio4x5Label.setTextColor(normalColor);
                ratio4x3Label.setTextColor(normalColor);
                ratio2x1Label.setTextColor(normalColor);
                ratio2x3Label.setTextColor(selectedColor);
                ratio8x3Label.setTextColor(normalColor);
                ratio16x9Label.setTextColor(normalColor);
                ratio9x16Label.setTextColor(normalColor);
                ratio3x4Label.setTextColor(normalColor);
                ratio3x2Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    ratio1x1Icon.setColorFilter(normalColor);
                    ratio4x5Icon.setColorFilter(normalColor);
                    ratio4x3Icon.setColorFilter(normalColor);
                    ratio2x1Icon.setColorFilter(normalColor);
                    ratio2x3Icon.setColorFilter(selectedColor);
                    ratio8x3Icon.setColorFilter(normalColor);
                    ratio16x9Icon.setColorFilter(normalColor);
                    ratio9x16Icon.setColorFilter(normalColor);
                    ratio3x4Icon.setColorFilter(normalColor);
                    ratio3x2Icon.setColorFilter(normalColor);
                }

            }
        });
        // 8:3 is expressed as 2.66; landscape multiplies the height by the double 2.66, e.g.
        // 3000x1000 gives 2660x1000, while square and portrait divide the width by 2.66F, e.g.
        // 1330 wide gives 1330x500.
        this.ratio8x3Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = false;
                if (imageWidth > imageHeight) {
                    widthText.setText("" + Math.round(imageHeight * 2.66));
                    heightText.setText("" + imageHeight);
                } else if (imageWidth == imageHeight) {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 2.66F));
                } else {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 2.66F));
                }

                cropView.setImageBounds(imageRect, 2.66F);
                freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3_selected_variant_a);
                } else {
                    ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3_selected);
                }

                ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                freeRatioLabel.setTextColor(normalColor);
                ratio1x1Label.setTextColor(normalColor);
                ratio4x5Label.setTextColor(normalColor);
                ratio4x3Label.setTextColor(normalColor);
                ratio2x1Label.setTextColor(normalColor);
                ratio2x3Label.setTextColor(normalColor);
                ratio8x3Label.setTextColor(selectedColor);
                ratio16x9Label.setTextColor(normalColor);
                ratio9x16Label.setTextColor(normalColor);
                ratio3x4Label.setTextColor(normalColor);
                ratio3x2Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    ratio1x1Icon.setColorFilter(normalColor);
                    ratio4x5Icon.setColorFilter(normalColor);
                    ratio4x3Icon.setColorFilter(normalColor);
                    ratio2x1Icon.setColorFilter(normalColor);
                    ratio2x3Icon.setColorFilter(normalColor);
                    ratio8x3Icon.setColorFilter(selectedColor);
                    ratio16x9Icon.setColorFilter(normalColor);
                    ratio9x16Icon.setColorFilter(normalColor);
                    ratio3x4Icon.setColorFilter(normalColor);
                    ratio3x2Icon.setColorFilter(normalColor);
                }

            }
        });
        // 16:9 uses 1.7777778; landscape keeps the height, e.g. 1920x1080 gives 1920x1080, and
        // square or portrait keep the width, e.g. 900x1600 gives 900x506.
        this.ratio16x9Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = false;
                if (imageWidth > imageHeight) {
                    widthText.setText("" + Math.round((float) imageHeight * 1.7777778F));
                    heightText.setText("" + imageHeight);
                } else if (imageWidth == imageHeight) {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 1.7777778F));
                } else {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 1.7777778F));
                }

                cropView.setImageBounds(imageRect, 1.7777778F);
                freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9_selected_variant_a);
                } else {
                    ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9_selected);
                }

                ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                freeRatioLabel.setTextColor(normalColor);
                ratio1x1Label.setTextColor(normalColor);
                ratio4x5Label.setTextColor(normalColor);
                ratio4x3Label.setTextColor(normalColor);
                ratio2x1Label.setTextColor(normalColor);
                ratio2x3Label.setTextColor(normalColor);
                ratio8x3Label.setTextColor(normalColor);
                ratio16x9Label.setTextColor(selectedColor);
                ratio9x16Label.setTextColor(normalColor);
                ratio3x4Label.setTextColor(normalColor);
                ratio3x2Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    ratio1x1Icon.setColorFilter(normalColor);
                    ratio4x5Icon.setColorFilter(normalColor);
                    ratio4x3Icon.setColorFilter(normalColor);
                    ratio2x1Icon.setColorFilter(normalColor);
                    ratio2x3Icon.setColorFilter(normalColor);
                    ratio8x3Icon.setColorFilter(normalColor);
                    ratio16x9Icon.setColorFilter(selectedColor);
                    ratio9x16Icon.setColorFilter(normalColor);
                    ratio3x4Icon.setColorFilter(normalColor);
                    ratio3x2Icon.setColorFilter(normalColor);
                }

            }
        });
        // 9:16 uses 0.5625; landscape and square keep the height, e.g. 2000x1600 gives 900x1600,
        // while portrait keeps the width, e.g. 900x1200 gives 900x1600.
        this.ratio9x16Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = false;
                if (imageWidth > imageHeight) {
                    widthText.setText("" + Math.round((float) imageHeight * 0.5625F));
                    heightText.setText("" + imageHeight);
                } else if (imageWidth == imageHeight) {
                    widthText.setText("" + Math.round((float) imageWidth * 0.5625F));
                    heightText.setText("" + imageWidth);
                } else {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 0.5625F));
                }

                cropView.setImageBounds(imageRect, 0.5625F);
                freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16_selected_variant_a);
                } else {
                    ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16_selected);
                }

                ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                freeRatioLabel.setTextColor(normalColor);
                ratio1x1Label.setTextColor(normalColor);
                ratio4x5Label.setTextColor(normalColor);
                ratio4x3Label.setTextColor(normalColor);
                ratio2x1Label.setTextColor(normalColor);
                ratio2x3Label.setTextColor(normalColor);
                ratio8x3Label.setTextColor(normalColor);
                ratio16x9Label.setTextColor(normalColor);
                ratio9x16Label.setTextColor(selectedColor);
                ratio3x4Label.setTextColor(normalColor);
                ratio3x2Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    ratio1x1Icon.setColorFilter(normalColor);
                    ratio4x5Icon.setColorFilter(normalColor);
                    ratio4x3Icon.setColorFilter(normalColor);
                    ratio2x1Icon.setColorFilter(normalColor);
                    ratio2x3Icon.setColorFilter(normalColor);
                    ratio8x3Icon.setColorFilter(normalColor);
                    ratio16x9Icon.setColorFilter(normalColor);
                    ratio9x16Icon.setColorFilter(selectedColor);
                    ratio3x4Icon.setColorFilter(normalColor);
                    ratio3x2Icon.setColorFilter(normalColor);
                }

            }
        });
        // 3:4 uses 0.75; landscape and square keep the height, e.g. 1600x1200 gives 900x1200,
        // while portrait keeps the width, e.g. 900x1600 gives 900x1200.
        this.ratio3x4Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = false;
                if (imageWidth > imageHeight) {
                    widthText.setText("" + Math.round((float) imageHeight * 0.75F));
                    heightText.setText("" + imageHeight);
                } else if (imageWidth == imageHeight) {
                    widthText.setText("" + Math.round((float) imageWidth * 0.75F));
                    heightText.setText("" + imageWidth);
                } else {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 0.75F));
                }

                cropView.setImageBounds(imageRect, 0.75F);
                freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4_selected_variant_a);
                } else {
                    ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4_selected);
                }

                ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2);
                freeRatioLabel.setTextColor(normalColor);
                ratio1x1Label.setTextColor(normalColor);
                ratio4x5Label.setTextColor(normalColor);
                ratio4x3Label.setTextColor(normalColor);
                ratio2x1Label.setTextColor(normalColor);
                ratio2x3Label.setTextColor(normalColor);
                ratio8x3Label.setTextColor(normalColor);
                ratio16x9Label.setTextColor(normalColor);
                ratio9x16Label.setTextColor(normalColor);
                ratio3x4Label.setTextColor(selectedColor);
                ratio3x2Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    ratio1x1Icon.setColorFilter(normalColor);
                    ratio4x5Icon.setColorFilter(normalColor);
                    ratio4x3Icon.setColorFilter(normalColor);
                    ratio2x1Icon.setColorFilter(normalColor);
                    ratio2x3Icon.setColorFilter(normalColor);
                    ratio8x3Icon.setColorFilter(normalColor);
                    ratio16x9Icon.setColorFilter(normalColor);
                    ratio9x16Icon.setColorFilter(normalColor);
                    ratio3x4Icon.setColorFilter(selectedColor);
                    ratio3x2Icon.setColorFilter(normalColor);
                }

            }
        });
        // 3:2 uses 1.5; landscape keeps the height, e.g. 1600x900 gives 1350x900, while square and
        // portrait keep the width, e.g. 900x1600 gives 900x600.
        this.ratio3x2Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                freeCrop = false;
                if (imageWidth > imageHeight) {
                    widthText.setText("" + Math.round((float) imageHeight * 1.5F));
                    heightText.setText("" + imageHeight);
                } else if (imageWidth == imageHeight) {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 1.5F));
                } else {
                    widthText.setText("" + imageWidth);
                    heightText.setText("" + Math.round((float) imageWidth / 1.5F));
                }

                cropView.setImageBounds(imageRect, 1.5F);
                freeRatioIcon.setImageResource(DrawableIds.ic_ratio_free);
                ratio1x1Icon.setImageResource(DrawableIds.ic_ratio_1_1);
                ratio4x5Icon.setImageResource(DrawableIds.ic_ratio_4_5);
                ratio4x3Icon.setImageResource(DrawableIds.ic_ratio_4_3);
                ratio2x1Icon.setImageResource(DrawableIds.ic_ratio_2_1);
                ratio2x3Icon.setImageResource(DrawableIds.ic_ratio_2_3);
                ratio8x3Icon.setImageResource(DrawableIds.ic_ratio_8_3);
                ratio16x9Icon.setImageResource(DrawableIds.ic_ratio_16_9);
                ratio9x16Icon.setImageResource(DrawableIds.ic_ratio_9_16);
                ratio3x4Icon.setImageResource(DrawableIds.ic_ratio_3_4);
                if (ChannelChecker.isVariantA(getPackageName())) {
                    ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2_selected_variant_a);
                } else {
                    ratio3x2Icon.setImageResource(DrawableIds.ic_ratio_3_2_selected);
                }

                freeRatioLabel.setTextColor(normalColor);
                ratio1x1Label.setTextColor(normalColor);
                ratio4x5Label.setTextColor(normalColor);
                ratio4x3Label.setTextColor(normalColor);
                ratio2x1Label.setTextColor(normalColor);
                ratio2x3Label.setTextColor(normalColor);
                ratio8x3Label.setTextColor(normalColor);
                ratio16x9Label.setTextColor(normalColor);
                ratio9x16Label.setTextColor(normalColor);
                ratio3x4Label.setTextColor(normalColor);
                ratio3x2Label.setTextColor(selectedColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    ratio1x1Icon.setColorFilter(normalColor);
                    ratio4x5Icon.setColorFilter(normalColor);
                    ratio4x3Icon.setColorFilter(normalColor);
                    ratio2x1Icon.setColorFilter(normalColor);
                    ratio2x3Icon.setColorFilter(normalColor);
                    ratio8x3Icon.setColorFilter(normalColor);
                    ratio16x9Icon.setColorFilter(normalColor);
                    ratio9x16Icon.setColorFilter(normalColor);
                    ratio3x4Icon.setColorFilter(normalColor);
                    ratio3x2Icon.setColorFilter(selectedColor);
                }

            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent("finish_croprotate_view");
                intent.setPackage(CropAndRotateActivity.this.getPackageName());
                CropAndRotateActivity.this.sendBroadcast(intent);
                CropAndRotateActivity.this.finish();
                CropAndRotateActivity.this.overridePendingTransition(0, AnimRes.activity_exit);
            }
        });
        // Leaving a skew mode first bakes the view's result and switches back to rotation through
        // performClick, so the snapshot taken by CropTask shows the final edits in rotation
        // layout.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (editMode != 0) {
                        editMode = 0;
                        workBitmap = skewView.getResultBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        rotateModeButton.performClick();
                    }

                    // Only one crop job runs at a time: a job still in flight is cancelled before
                    // the new one starts.
                    if (cropTask != null) {
                        cropTask.cancel(true);
                        cropTask = null;
                    }

                    // The bitmap argument goes to execute, but doInBackground crops the container
                    // snapshot taken in onPreExecute.
                    cropTask = new CropTask();
                    cropTask.execute(new Bitmap[]{workBitmap});
                } catch (Exception var3) {
                }

            }
        });
    }

    /**
     * Binds every view by id and then sets the default selection: rotation mode highlighted and
     * the seek bar centred at 45. It also picks selectedColor per variant, tinting the rotate icon
     * for variant L and swapping its drawable otherwise.
     */
    private void initViews() {
        this.sizeLayout = (LinearLayout) this.findViewById(ViewIds.crop_size_layout);
        this.widthText = (TextView) this.findViewById(ViewIds.crop_width);
        this.heightText = (TextView) this.findViewById(ViewIds.crop_height);
        this.backButton = (ImageView) this.findViewById(ViewIds.btn_back);
        this.cropContainer = (FrameLayout) this.findViewById(ViewIds.crop_container);
        this.imageView = (ImageViewTouch) this.findViewById(ViewIds.image_view_touch);
        this.skewView = (ImageSkewView) this.findViewById(ViewIds.skew_view);
        this.cropView = (CropImageView) this.findViewById(ViewIds.crop_view);
        this.coverView = (CoverView) this.findViewById(ViewIds.cover_view);
        this.loadingView = (RotateLoading) this.findViewById(ViewIds.loading_view);
        this.angleText = (TextView) this.findViewById(ViewIds.angle_text);
        this.angleSeekBar = (SeekBar) this.findViewById(ViewIds.angle_seekbar);
        this.rotateLeftButton = (ImageView) this.findViewById(ViewIds.btn_rotate_left);
        this.horizontalSkewButton = (ImageView) this.findViewById(ViewIds.btn_skew_horizontal);
        this.rotateModeButton = (ImageView) this.findViewById(ViewIds.btn_rotate);
        this.verticalSkewButton = (ImageView) this.findViewById(ViewIds.btn_skew_vertical);
        this.flipButton = (ImageView) this.findViewById(ViewIds.btn_flip);
        this.freeRatioLayout = (LinearLayout) this.findViewById(ViewIds.ratio_free_layout);
        this.ratio1x1Layout = (LinearLayout) this.findViewById(ViewIds.ratio_1_1_layout);
        this.ratio4x5Layout = (LinearLayout) this.findViewById(ViewIds.ratio_4_5_layout);
        this.ratio4x3Layout = (LinearLayout) this.findViewById(ViewIds.ratio_4_3_layout);
        this.ratio2x1Layout = (LinearLayout) this.findViewById(ViewIds.ratio_2_1_layout);
        this.ratio2x3Layout = (LinearLayout) this.findViewById(ViewIds.ratio_2_3_layout);
        this.ratio8x3Layout = (LinearLayout) this.findViewById(ViewIds.ratio_8_3_layout);
        this.ratio16x9Layout = (LinearLayout) this.findViewById(ViewIds.ratio_16_9_layout);
        this.ratio9x16Layout = (LinearLayout) this.findViewById(ViewIds.ratio_9_16_layout);
        this.ratio3x4Layout = (LinearLayout) this.findViewById(ViewIds.ratio_3_4_layout);
        this.ratio3x2Layout = (LinearLayout) this.findViewById(ViewIds.ratio_3_2_layout);
        this.freeRatioIcon = (ImageView) this.findViewById(ViewIds.ratio_free_icon);
        this.ratio1x1Icon = (ImageView) this.findViewById(ViewIds.ratio_1_1_icon);
        this.ratio4x5Icon = (ImageView) this.findViewById(ViewIds.ratio_4_5_icon);
        this.ratio4x3Icon = (ImageView) this.findViewById(ViewIds.ratio_4_3_icon);
        this.ratio2x1Icon = (ImageView) this.findViewById(ViewIds.ratio_2_1_icon);
        this.ratio2x3Icon = (ImageView) this.findViewById(ViewIds.ratio_2_3_icon);
        this.ratio8x3Icon = (ImageView) this.findViewById(ViewIds.ratio_8_3_icon);
        this.ratio16x9Icon = (ImageView) this.findViewById(ViewIds.ratio_16_9_icon);
        this.ratio9x16Icon = (ImageView) this.findViewById(ViewIds.ratio_9_16_icon);
        this.ratio3x4Icon = (ImageView) this.findViewById(ViewIds.ratio_3_4_icon);
        this.ratio3x2Icon = (ImageView) this.findViewById(ViewIds.ratio_3_2_icon);
        this.freeRatioLabel = (TextView) this.findViewById(ViewIds.ratio_free_text);
        this.ratio1x1Label = (TextView) this.findViewById(ViewIds.ratio_1_1_text);
        this.ratio4x5Label = (TextView) this.findViewById(ViewIds.ratio_4_5_text);
        this.ratio4x3Label = (TextView) this.findViewById(ViewIds.ratio_4_3_text);
        this.ratio2x1Label = (TextView) this.findViewById(ViewIds.ratio_2_1_text);
        this.ratio2x3Label = (TextView) this.findViewById(ViewIds.ratio_2_3_text);
        this.ratio8x3Label = (TextView) this.findViewById(ViewIds.ratio_8_3_text);
        this.ratio16x9Label = (TextView) this.findViewById(ViewIds.ratio_16_9_text);
        this.ratio9x16Label = (TextView) this.findViewById(ViewIds.ratio_9_16_text);
        this.ratio3x4Label = (TextView) this.findViewById(ViewIds.ratio_3_4_text);
        this.ratio3x2Label = (TextView) this.findViewById(ViewIds.ratio_3_2_text);
        this.closeButton = (ImageView) this.findViewById(ViewIds.btn_close);
        this.confirmButton = (ImageView) this.findViewById(ViewIds.btn_confirm);
        // 45 is the centre of the 0..90 rotation range, i.e. no rotation.
        this.angleSeekBar.setProgress(45);
        if (ChannelChecker.isVariantL(this.getPackageName())) {
            this.selectedColor = this.getResources().getColor(ColorRes.selected_variant_l);
            this.rotateModeButton.setColorFilter(this.selectedColor);
        } else if (ChannelChecker.isVariantA(this.getPackageName())) {
            this.selectedColor = this.getResources().getColor(ColorRes.selected_variant_a);
            this.rotateModeButton.setImageResource(DrawableIds.ic_rotate_selected_variant_a);
        } else {
            this.selectedColor = this.getResources().getColor(ColorRes.selected_default);
            this.rotateModeButton.setImageResource(DrawableIds.ic_rotate_selected);
        }

    }

    /**
     * Must be called before the activity is created; with nothing set, onCreate finishes
     * immediately with an error toast.
     */
    public static void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Chooses the layout and status bar treatment per variant, then runs initViews before
     * setupListeners so the listeners find their views. Any exception or OutOfMemoryError during
     * setup closes the screen with an error toast.
     */
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (ChannelChecker.isVariantD(this.getPackageName())) {
                OrientationHelper.setStatusBarColor(this, this.getResources().getColor(ColorRes.status_bar));
                this.setContentView(EditResourceIds.activity_crop_rotate_variant_d);
            } else if (ChannelChecker.isVariantL(this.getPackageName())) {
                this.setContentView(EditResourceIds.activity_crop_rotate_variant_l);
                // Variant L sets a fixed status bar color from API 23 and falls back to
                // full-screen mode on older versions.
                if (Build.VERSION.SDK_INT >= 23) {
                    this.getWindow().setStatusBarColor(-16053493);
                } else {
                    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                OrientationHelper.setStatusBarColor(this, this.getResources().getColor(ColorRes.status_bar));
                this.setContentView(EditResourceIds.activity_crop_rotate);
            }

            this.initViews();
            this.setupListeners();
            // Both source dimensions come from the source bitmap, not from the screen, so the
            // ratio presets compute output sizes in source pixels.
            if (sourceBitmap != null && this.imageView != null) {
                this.imageWidth = sourceBitmap.getWidth();
                this.imageHeight = sourceBitmap.getHeight();
                this.widthText.setText("" + this.imageWidth);
                this.heightText.setText("" + this.imageHeight);
                // Two mutable copies are made so later edits and recycling never touch the
                // caller's bitmap.
                this.originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                this.workBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                this.imageView.setImageBitmap(this.workBitmap);
                // Fit-to-screen with scaling disabled gives a fixed display rectangle that the
                // crop, skew and cover views can all align to.
                this.imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                this.imageView.setScaleEnabled(false);
                // Read once now to give the crop view a rectangle immediately, then re-read in the
                // delayed runnable because it is only reliable after layout.
                this.imageRect = this.imageView.getBitmapRect();
                this.cropView.setCropRect(this.imageRect);
                // wait for the layout pass so the fitted bitmap rect is known
                this.getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            imageRect = imageView.getBitmapRect();
                            // The programmatic free-ratio click resets the output text to full
                            // size and sets an unconstrained crop over the freshly measured
                            // rectangle before the crop view is shown.
                            freeRatioLayout.performClick();
                            cropView.setVisibility(View.VISIBLE);
                            // The skew view is sized exactly to the fitted rectangle so its
                            // content lines up with the crop coordinates; imageView becomes
                            // INVISIBLE rather than GONE, so it keeps its space in the layout.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) skewView.getLayoutParams();
                            layoutParams.width = Math.round(imageRect.width());
                            layoutParams.height = Math.round(imageRect.height());
                            skewView.setLayoutParams(layoutParams);
                            skewView.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.INVISIBLE);
                            skewView.post(new Runnable() {
                                public void run() {
                                    skewView.setBitmap(workBitmap);
                                }
                            });
                            coverView.setRectF(imageRect);
                        } catch (Exception var2) {
                            finish();
                            ToastUtils2.makeText(CropAndRotateActivity.this, StringRes.crop_rotate_error, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 300L);
            } else {
                this.finish();
                ToastUtils2.makeText(this, StringRes.crop_rotate_error, Toast.LENGTH_SHORT).show();
            }

            // Clearing the window background avoids drawing it beneath the full-screen layout;
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
            this.getWindow().setBackgroundDrawable(null);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception | OutOfMemoryError var2) {
            this.finish();
            ToastUtils2.makeText(this, StringRes.crop_rotate_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the static source reference so the next launch must supply a new one, then recycles
     * each bitmap this activity created. It detaches the image view's drawable callback so the
     * view can be released.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }

        if (this.workBitmap != null && !this.workBitmap.isRecycled()) {
            this.workBitmap.recycle();
            this.workBitmap = null;
        }

        if (this.tempBitmap != null && !this.tempBitmap.isRecycled()) {
            this.tempBitmap.recycle();
            this.tempBitmap = null;
        }

        if (this.croppedBitmap != null && !this.croppedBitmap.isRecycled()) {
            this.croppedBitmap.recycle();
            this.croppedBitmap = null;
        }

        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
        }

        if (this.imageView != null) {
            Drawable drawable = this.imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }

            this.imageView.setImageDrawable(null);
            this.imageView = null;
        }

    }

    /**
     * The back key runs the same broadcast, finish and exit animation as the back and close
     * buttons, and consumes the event; other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("finish_croprotate_view");
            intent.setPackage(this.getPackageName());
            this.sendBroadcast(intent);
            this.finish();
            this.overridePendingTransition(0, AnimRes.activity_exit);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Forwards pause and resume to BitmapLoader with this activity.
     */
    protected void onPause() {
        super.onPause();
        BitmapLoader.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        BitmapLoader.onResume(this);
    }

    /**
     * Cancelling with interruption on stop means AsyncTask calls onCancelled instead of
     * onPostExecute, so a job stopped here never broadcasts the finish action.
     */
    protected void onStop() {
        super.onStop();

        try {
            if (this.cropTask != null) {
                this.cropTask.cancel(true);
            }
        } catch (Exception var2) {
        }

    }

    /**
     * Crops the edited image and saves it as the editor's result. onPreExecute captures every view
     * value on the UI thread, doInBackground does only bitmap work and file IO, and onPostExecute
     * closes the screen on success or shows an error. A null result means failure at any step.
     */
    private final class CropTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Copies of the crop rectangle and the output size text, plus the container snapshot, are
         * taken before the background work starts, so no view is touched off the UI thread.
         */
        private RectF cropRect;
        private Bitmap checkBitmap;
        private String widthValue;
        private String heightValue;

        private CropTask() {
        }

        /**
         * Cuts the crop rectangle, rounded to whole pixels, out of the container snapshot and
         * scales it to the requested output. Any exception or OutOfMemoryError, including an
         * unparseable size string, returns null.
         */
        protected Bitmap doInBackground(Bitmap... oriBitmaps) {
            try {
                CropAndRotateActivity.this.croppedBitmap = BitmapUtil.cropBitmap(checkBitmap, Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.width()), Math.round(cropRect.height()), true);
                float width;
                float height;
                int reqWidth;
                int reqHeight;
                // For a free crop the drawn rectangle's proportions win: the longer side takes the
                // requested size and the other is derived. Example: a 300x200 rectangle with text
                // 1200x800 scales to 1200 x (int)(1200/1.5) = 1200x800, and a 200x300 rectangle
                // with height 900 gives 600x900.
                if (CropAndRotateActivity.this.freeCrop) {
                    width = cropRect.width();
                    height = cropRect.height();
                    reqWidth = Integer.valueOf(widthValue).intValue();
                    reqHeight = Integer.valueOf(heightValue).intValue();
                    if (width > height) {
                        CropAndRotateActivity.this.croppedBitmap = Bitmap.createScaledBitmap(CropAndRotateActivity.this.croppedBitmap, reqWidth, (int) ((float) reqWidth / (width / height)), true);
                    } else {
                        CropAndRotateActivity.this.croppedBitmap = Bitmap.createScaledBitmap(CropAndRotateActivity.this.croppedBitmap, (int) ((float) reqHeight / (height / width)), reqHeight, true);
                    }
                } else {
                    // A fixed ratio or a custom size scales straight to the typed dimensions, so
                    // the output matches the text exactly.
                    CropAndRotateActivity.this.croppedBitmap = Bitmap.createScaledBitmap(CropAndRotateActivity.this.croppedBitmap, Integer.valueOf(widthValue).intValue(), Integer.valueOf(heightValue).intValue(), true);
                }

                // Always writes to the same file in internal storage, so each confirm replaces the
                // previous result; a failed save returns null.
                File file = new File(CropAndRotateActivity.this.getFilesDir(), "croprotate.jpg");
                if (!BitmapUtil.saveBitmap(CropAndRotateActivity.this.croppedBitmap, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG)) {
                    return null;
                }
                // The absolute path is published under a fixed preferences key for whoever reads
                // the result after the finish broadcast; apply writes it asynchronously.
                PreferenceManager.getDefaultSharedPreferences(CropAndRotateActivity.this).edit().putString("croprotate_result_file_path", file.getAbsolutePath()).apply();
                return CropAndRotateActivity.this.croppedBitmap;
            } catch (Exception | OutOfMemoryError var11) {
                return null;
            }
        }

        /**
         * Both cancel callbacks only delegate to AsyncTask, so a cancelled job leaves the spinner
         * state unchanged.
         */
        @TargetApi(11)
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread; the spinner is always hidden, then success sends the
         * package-scoped finish broadcast and closes, while failure keeps the editor open with an
         * error toast.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            try {
                CropAndRotateActivity.this.loadingView.setVisibility(View.GONE);
                CropAndRotateActivity.this.loadingView.stop();
                if (result != null) {
                    Intent intent = new Intent("finish_croprotate_view");
                    intent.setPackage(CropAndRotateActivity.this.getPackageName());
                    CropAndRotateActivity.this.sendBroadcast(intent);
                    CropAndRotateActivity.this.finish();
                    CropAndRotateActivity.this.overridePendingTransition(0, AnimRes.activity_exit);
                } else {
                    ToastUtils2.makeText(CropAndRotateActivity.this, StringRes.crop_rotate_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception var3) {
            }

        }

        /**
         * Starts the spinner and draws the whole crop container into a new ARGB_8888 bitmap of its
         * size. It copies the crop rectangle and size text; if that capture fails, checkBitmap is
         * left null and the background step returns null through its catch.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            CropAndRotateActivity.this.loadingView.setVisibility(View.VISIBLE);
            CropAndRotateActivity.this.loadingView.start();
            try {
                // The rectangle is copied so later changes in the crop view cannot alter the
                // region being cut out.
                cropRect = new RectF(CropAndRotateActivity.this.cropView.getCropRect());
                // render the whole container and cut the crop rectangle out of it
                checkBitmap = Bitmap.createBitmap(CropAndRotateActivity.this.cropContainer.getWidth(), CropAndRotateActivity.this.cropContainer.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas checkCanvas = new Canvas(checkBitmap);
                CropAndRotateActivity.this.cropContainer.draw(checkCanvas);
                widthValue = CropAndRotateActivity.this.widthText.getText().toString();
                heightValue = CropAndRotateActivity.this.heightText.getText().toString();
            } catch (Exception | OutOfMemoryError e) {
                checkBitmap = null;
            }
        }
    }
}
