/*
 * Lets the user crop a photo passed in through a static setter, then writes the cropped region to
 * an image file in the external cache. onCreate copies the static bitmap and shows it fitted in a
 * touch image view with scaling turned off. After a 300 ms delay it reads the displayed bitmap's
 * rectangle and applies the free ratio, so the crop overlay appears over the photo. Each ratio
 * button gives that rectangle and a ratio to the crop view and restyles all eleven icons and
 * labels so only the chosen one stands out. Confirm starts a task that records the image view's
 * drawing on the UI thread, replays it into a container-sized bitmap on a worker thread, cuts out
 * the crop view's rectangle and saves it as JPEG or PNG. The saved path goes back as the result
 * intent's data and into default shared preferences before the screen closes.
 */
package com.telvivo.photolib.collage.clipimg.crop;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crop editor screen: holds the views found once by findViews, the working copy of the source
 * bitmap and the rectangle the crop frame is fitted to. findViews must run before setupListeners,
 * because registering the listeners dereferences the button fields and each handler dereferences
 * the icon, label and crop view fields.
 */
public class CropImageActivity extends AppCompatActivity {
    /**
     * Mutable copy of sourceBitmap made in onCreate. The image view shows this copy rather than
     * the caller's bitmap, and onDestroy recycles only this copy, never the original.
     */
    private Bitmap sourceCopy;
    private Bitmap tempBitmap;
    /**
     * Assigned on the save task's worker thread and also returned to onPostExecute as the success
     * marker; onDestroy recycles it if it is still set.
     */
    private Bitmap croppedBitmap;
    private ImageViewTouch touchImageView;
    private FrameLayout cropContainer;
    private ImageView closeButton;
    private CropView cropView;
    private RotateLoading loadingView;

    private LinearLayout freeRatioButton;
    private LinearLayout squareRatioButton;
    private LinearLayout ratio45Button;
    private LinearLayout ratio43Button;
    private LinearLayout ratio21Button;
    private LinearLayout ratio23Button;
    private LinearLayout ratio83Button;
    private LinearLayout ratio169Button;
    private LinearLayout ratio916Button;
    private LinearLayout ratio34Button;
    private LinearLayout ratio32Button;

    private ImageView freeIcon;
    private ImageView squareIcon;
    private ImageView ratio45Icon;
    private ImageView ratio43Icon;
    private ImageView ratio21Icon;
    private ImageView ratio23Icon;
    private ImageView ratio83Icon;
    private ImageView ratio169Icon;
    private ImageView ratio916Icon;
    private ImageView ratio34Icon;
    private ImageView ratio32Icon;

    private TextView freeLabel;
    private TextView squareLabel;
    private TextView ratio45Label;
    private TextView ratio43Label;
    private TextView ratio21Label;
    private TextView ratio23Label;
    private TextView ratio83Label;
    private TextView ratio169Label;
    private TextView ratio916Label;
    private TextView ratio34Label;
    private TextView ratio32Label;

    private ImageView cancelButton;
    private ImageView confirmButton;
    /**
     * findViews overwrites this with a color resource, so the literal applies only until the views
     * are found; handlers read the field at click time.
     */
    public int selectedColor = 0xFFF7B935;
    /**
     * Used for every unselected label, and for the tint of unselected icons when the isVariantL
     * check passes.
     */
    public int normalColor = 0xFFFFFFFF;
    /**
     * Bounds of the displayed bitmap inside the image view, from getBitmapRect. onCreate reads it
     * once, then again after a 300 ms delay. Every ratio handler passes this same object to the
     * crop view as the area the frame must stay within.
     */
    private RectF cropRect;
    /**
     * The save that is running, if any. Confirm cancels it before starting a new one, and
     * onDestroy cancels it when the screen goes away.
     */
    private SaveCropTask saveTask;

    // ✅ Bitmap từ bên ngoài
    private static Bitmap sourceBitmap;

    /**
     * Taken from the "input_path" intent extra and used only to pick the output file's name
     * prefix. If the extra is absent the field stays null, the contains call in doInBackground
     * throws, and the save ends with the error toast.
     */
    private String inputPath;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute on the UI thread.
     * AsyncTask runs onPostExecute after doInBackground returns, so the value read there is the
     * path just written, including any .png swap.
     */
    private String outputPath;

    /**
     * Registers click handlers for close, cancel, confirm and the eleven ratio buttons. Every
     * ratio handler has the same shape: set the crop frame with one ratio value, give its own icon
     * the selected drawable and the other ten the plain one, color its label selectedColor and the
     * rest normalColor, then tint the icons the same way when isVariantL passes. Adding a ratio
     * means touching every handler, or the earlier choice stays highlighted next to the new one.
     */
    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller's result at the platform default,
                // RESULT_CANCELED. The zero enter animation and exitAnim replace the default close
                // transition.
                finish();
                overridePendingTransition(0, AnimIds.exitAnim);
            }
        });

        freeRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the value this screen uses for the unconstrained frame; every other button
                // passes a positive ratio. The delayed runnable in onCreate calls performClick on
                // this button, so this handler also sets the screen's first frame.
                cropView.setFrameAndRatio(cropRect, -1);
                // Only the chosen icon gets its _selected drawable. The other ten are reset on
                // every tap because any of them may have been the selected one before.
                freeIcon.setImageResource(ResourceIds.ic_crop_free_selected);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2);
                // Labels mirror the icons: selectedColor for the chosen option, normalColor for
                // all the others.
                freeLabel.setTextColor(selectedColor);
                squareLabel.setTextColor(normalColor);
                ratio45Label.setTextColor(normalColor);
                ratio43Label.setTextColor(normalColor);
                ratio21Label.setTextColor(normalColor);
                ratio23Label.setTextColor(normalColor);
                ratio83Label.setTextColor(normalColor);
                ratio169Label.setTextColor(normalColor);
                ratio916Label.setTextColor(normalColor);
                ratio34Label.setTextColor(normalColor);
                ratio32Label.setTextColor(normalColor);
                // Only when this check passes are the icons also tinted. Otherwise the selected
                // and plain drawables alone show which option is active, and any earlier tint is
                // left as it was.
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(selectedColor);
                    squareIcon.setColorFilter(normalColor);
                    ratio45Icon.setColorFilter(normalColor);
                    ratio43Icon.setColorFilter(normalColor);
                    ratio21Icon.setColorFilter(normalColor);
                    ratio23Icon.setColorFilter(normalColor);
                    ratio83Icon.setColorFilter(normalColor);
                    ratio169Icon.setColorFilter(normalColor);
                    ratio916Icon.setColorFilter(normalColor);
                    ratio34Icon.setColorFilter(normalColor);
                    ratio32Icon.setColorFilter(normalColor);
                }
            }
        });
        squareRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ratio of 1 gives a square frame: the two sides are always equal in length.
                cropView.setFrameAndRatio(cropRect, 1);
                freeIcon.setImageResource(ResourceIds.ic_crop_free);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1_selected);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2);
                freeLabel.setTextColor(normalColor);
                squareLabel.setTextColor(selectedColor);
                ratio45Label.setTextColor(normalColor);
                ratio43Label.setTextColor(normalColor);
                ratio21Label.setTextColor(normalColor);
                ratio23Label.setTextColor(normalColor);
                ratio83Label.setTextColor(normalColor);
                ratio169Label.setTextColor(normalColor);
                ratio916Label.setTextColor(normalColor);
                ratio34Label.setTextColor(normalColor);
                ratio32Label.setTextColor(normalColor);
                // Same tint pattern as in the free handler, with the square icon taking
                // selectedColor.
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(normalColor);
                    squareIcon.setColorFilter(selectedColor);
                    ratio45Icon.setColorFilter(normalColor);
                    ratio43Icon.setColorFilter(normalColor);
                    ratio21Icon.setColorFilter(normalColor);
                    ratio23Icon.setColorFilter(normalColor);
                    ratio83Icon.setColorFilter(normalColor);
                    ratio169Icon.setColorFilter(normalColor);
                    ratio916Icon.setColorFilter(normalColor);
                    ratio34Icon.setColorFilter(normalColor);
                    ratio32Icon.setColorFilter(normalColor);
                }
            }
        });
        ratio45Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0.8 equals 4 / 5, written as a decimal instead of the division form that the
                // 4:3, 16:9 and 3:4 handlers use.
                cropView.setFrameAndRatio(cropRect, 0.8f);
                freeIcon.setImageResource(ResourceIds.ic_crop_free);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5_selected);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2);
                freeLabel.setTextColor(normalColor);
                squareLabel.setTextColor(normalColor);
                ratio45Label.setTextColor(selectedColor);
                ratio43Label.setTextColor(normalColor);
                ratio21Label.setTextColor(normalColor);
                ratio23Label.setTextColor(normalColor);
                ratio83Label.setTextColor(normalColor);
                ratio169Label.setTextColor(normalColor);
                ratio916Label.setTextColor(normalColor);
                ratio34Label.setTextColor(normalColor);
                ratio32Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(normalColor);
                    squareIcon.setColorFilter(normalColor);
                    ratio45Icon.setColorFilter(selectedColor);
                    ratio43Icon.setColorFilter(normalColor);
                    ratio21Icon.setColorFilter(normalColor);
                    ratio23Icon.setColorFilter(normalColor);
                    ratio83Icon.setColorFilter(normalColor);
                    ratio169Icon.setColorFilter(normalColor);
                    ratio916Icon.setColorFilter(normalColor);
                    ratio34Icon.setColorFilter(normalColor);
                    ratio32Icon.setColorFilter(normalColor);
                }
            }
        });
        ratio43Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 4f / 3f is about 1.333; float division is used so the value is not truncated to
                // the integer 1, as 4 / 3 would be.
                cropView.setFrameAndRatio(cropRect, 4f / 3f);
                freeIcon.setImageResource(ResourceIds.ic_crop_free);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3_selected);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2);
                freeLabel.setTextColor(normalColor);
                squareLabel.setTextColor(normalColor);
                ratio45Label.setTextColor(normalColor);
                ratio43Label.setTextColor(selectedColor);
                ratio21Label.setTextColor(normalColor);
                ratio23Label.setTextColor(normalColor);
                ratio83Label.setTextColor(normalColor);
                ratio169Label.setTextColor(normalColor);
                ratio916Label.setTextColor(normalColor);
                ratio34Label.setTextColor(normalColor);
                ratio32Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(normalColor);
                    squareIcon.setColorFilter(normalColor);
                    ratio45Icon.setColorFilter(normalColor);
                    ratio43Icon.setColorFilter(selectedColor);
                    ratio21Icon.setColorFilter(normalColor);
                    ratio23Icon.setColorFilter(normalColor);
                    ratio83Icon.setColorFilter(normalColor);
                    ratio169Icon.setColorFilter(normalColor);
                    ratio916Icon.setColorFilter(normalColor);
                    ratio34Icon.setColorFilter(normalColor);
                    ratio32Icon.setColorFilter(normalColor);
                }
            }
        });
        ratio21Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 is the value for 2:1. The 2:3 handler passes 2f / 3f, which is the reciprocal
                // of the 3:2 handler's 1.5 rather than of this value.
                cropView.setFrameAndRatio(cropRect, 2);
                freeIcon.setImageResource(ResourceIds.ic_crop_free);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1_selected);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2);
                freeLabel.setTextColor(normalColor);
                squareLabel.setTextColor(normalColor);
                ratio45Label.setTextColor(normalColor);
                ratio43Label.setTextColor(normalColor);
                ratio21Label.setTextColor(selectedColor);
                ratio23Label.setTextColor(normalColor);
                ratio83Label.setTextColor(normalColor);
                ratio169Label.setTextColor(normalColor);
                ratio916Label.setTextColor(normalColor);
                ratio34Label.setTextColor(normalColor);
                ratio32Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(normalColor);
                    squareIcon.setColorFilter(normalColor);
                    ratio45Icon.setColorFilter(normalColor);
                    ratio43Icon.setColorFilter(normalColor);
                    ratio21Icon.setColorFilter(selectedColor);
                    ratio23Icon.setColorFilter(normalColor);
                    ratio83Icon.setColorFilter(normalColor);
                    ratio169Icon.setColorFilter(normalColor);
                    ratio916Icon.setColorFilter(normalColor);
                    ratio34Icon.setColorFilter(normalColor);
                    ratio32Icon.setColorFilter(normalColor);
                }
            }
        });
        ratio23Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2f / 3f is about 0.667, the reciprocal of the 3:2 handler's 3f / 2f.
                cropView.setFrameAndRatio(cropRect, 2f / 3f);
                freeIcon.setImageResource(ResourceIds.ic_crop_free);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3_selected);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2);
                freeLabel.setTextColor(normalColor);
                squareLabel.setTextColor(normalColor);
                ratio45Label.setTextColor(normalColor);
                ratio43Label.setTextColor(normalColor);
                ratio21Label.setTextColor(normalColor);
                ratio23Label.setTextColor(selectedColor);
                ratio83Label.setTextColor(normalColor);
                ratio169Label.setTextColor(normalColor);
                ratio916Label.setTextColor(normalColor);
                ratio34Label.setTextColor(normalColor);
                ratio32Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(normalColor);
                    squareIcon.setColorFilter(normalColor);
                    ratio45Icon.setColorFilter(normalColor);
                    ratio43Icon.setColorFilter(normalColor);
                    ratio21Icon.setColorFilter(normalColor);
                    ratio23Icon.setColorFilter(selectedColor);
                    ratio83Icon.setColorFilter(normalColor);
                    ratio169Icon.setColorFilter(normalColor);
                    ratio916Icon.setColorFilter(normalColor);
                    ratio34Icon.setColorFilter(normalColor);
                    ratio32Icon.setColorFilter(normalColor);
                }
            }
        });
        ratio83Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2.66f is a two-decimal literal rather than the division 8f / 3f, which is about
                // 2.6667. With this value a side of 100 pairs with 266, where 8/3 would give
                // 266.67.
                cropView.setFrameAndRatio(cropRect, 2.66f);
                freeIcon.setImageResource(ResourceIds.ic_crop_free);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3_selected);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2);
                freeLabel.setTextColor(normalColor);
                squareLabel.setTextColor(normalColor);
                ratio45Label.setTextColor(normalColor);
                ratio43Label.setTextColor(normalColor);
                ratio21Label.setTextColor(normalColor);
                ratio23Label.setTextColor(normalColor);
                ratio83Label.setTextColor(selectedColor);
                ratio169Label.setTextColor(normalColor);
                ratio916Label.setTextColor(normalColor);
                ratio34Label.setTextColor(normalColor);
                ratio32Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(normalColor);
                    squareIcon.setColorFilter(normalColor);
                    ratio45Icon.setColorFilter(normalColor);
                    ratio43Icon.setColorFilter(normalColor);
                    ratio21Icon.setColorFilter(normalColor);
                    ratio23Icon.setColorFilter(normalColor);
                    ratio83Icon.setColorFilter(selectedColor);
                    ratio169Icon.setColorFilter(normalColor);
                    ratio916Icon.setColorFilter(normalColor);
                    ratio34Icon.setColorFilter(normalColor);
                    ratio32Icon.setColorFilter(normalColor);
                }
            }
        });
        ratio169Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 16f / 9f is about 1.778. The 9:16 handler passes the reciprocal, 0.5625.
                cropView.setFrameAndRatio(cropRect, 16f / 9f);
                freeIcon.setImageResource(ResourceIds.ic_crop_free);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9_selected);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2);
                freeLabel.setTextColor(normalColor);
                squareLabel.setTextColor(normalColor);
                ratio45Label.setTextColor(normalColor);
                ratio43Label.setTextColor(normalColor);
                ratio21Label.setTextColor(normalColor);
                ratio23Label.setTextColor(normalColor);
                ratio83Label.setTextColor(normalColor);
                ratio169Label.setTextColor(selectedColor);
                ratio916Label.setTextColor(normalColor);
                ratio34Label.setTextColor(normalColor);
                ratio32Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(normalColor);
                    squareIcon.setColorFilter(normalColor);
                    ratio45Icon.setColorFilter(normalColor);
                    ratio43Icon.setColorFilter(normalColor);
                    ratio21Icon.setColorFilter(normalColor);
                    ratio23Icon.setColorFilter(normalColor);
                    ratio83Icon.setColorFilter(normalColor);
                    ratio169Icon.setColorFilter(selectedColor);
                    ratio916Icon.setColorFilter(normalColor);
                    ratio34Icon.setColorFilter(normalColor);
                    ratio32Icon.setColorFilter(normalColor);
                }
            }
        });
        ratio916Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 9f / 16f equals 0.5625, the reciprocal of the 16:9 handler's value.
                cropView.setFrameAndRatio(cropRect, 9f / 16f);
                freeIcon.setImageResource(ResourceIds.ic_crop_free);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16_selected);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2);
                freeLabel.setTextColor(normalColor);
                squareLabel.setTextColor(normalColor);
                ratio45Label.setTextColor(normalColor);
                ratio43Label.setTextColor(normalColor);
                ratio21Label.setTextColor(normalColor);
                ratio23Label.setTextColor(normalColor);
                ratio83Label.setTextColor(normalColor);
                ratio169Label.setTextColor(normalColor);
                ratio916Label.setTextColor(selectedColor);
                ratio34Label.setTextColor(normalColor);
                ratio32Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(normalColor);
                    squareIcon.setColorFilter(normalColor);
                    ratio45Icon.setColorFilter(normalColor);
                    ratio43Icon.setColorFilter(normalColor);
                    ratio21Icon.setColorFilter(normalColor);
                    ratio23Icon.setColorFilter(normalColor);
                    ratio83Icon.setColorFilter(normalColor);
                    ratio169Icon.setColorFilter(normalColor);
                    ratio916Icon.setColorFilter(selectedColor);
                    ratio34Icon.setColorFilter(normalColor);
                    ratio32Icon.setColorFilter(normalColor);
                }
            }
        });
        ratio34Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3f / 4f equals 0.75, the reciprocal of the 4:3 handler's 1.333.
                cropView.setFrameAndRatio(cropRect, 3f / 4f);
                freeIcon.setImageResource(ResourceIds.ic_crop_free);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4_selected);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2);
                freeLabel.setTextColor(normalColor);
                squareLabel.setTextColor(normalColor);
                ratio45Label.setTextColor(normalColor);
                ratio43Label.setTextColor(normalColor);
                ratio21Label.setTextColor(normalColor);
                ratio23Label.setTextColor(normalColor);
                ratio83Label.setTextColor(normalColor);
                ratio169Label.setTextColor(normalColor);
                ratio916Label.setTextColor(normalColor);
                ratio34Label.setTextColor(selectedColor);
                ratio32Label.setTextColor(normalColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(normalColor);
                    squareIcon.setColorFilter(normalColor);
                    ratio45Icon.setColorFilter(normalColor);
                    ratio43Icon.setColorFilter(normalColor);
                    ratio21Icon.setColorFilter(normalColor);
                    ratio23Icon.setColorFilter(normalColor);
                    ratio83Icon.setColorFilter(normalColor);
                    ratio169Icon.setColorFilter(normalColor);
                    ratio916Icon.setColorFilter(normalColor);
                    ratio34Icon.setColorFilter(selectedColor);
                    ratio32Icon.setColorFilter(normalColor);
                }
            }
        });
        ratio32Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3f / 2f equals 1.5, the reciprocal of the 2:3 handler's 0.667.
                cropView.setFrameAndRatio(cropRect, 3f / 2f);
                freeIcon.setImageResource(ResourceIds.ic_crop_free);
                squareIcon.setImageResource(ResourceIds.ic_crop_1_1);
                ratio45Icon.setImageResource(ResourceIds.ic_crop_4_5);
                ratio43Icon.setImageResource(ResourceIds.ic_crop_4_3);
                ratio21Icon.setImageResource(ResourceIds.ic_crop_2_1);
                ratio23Icon.setImageResource(ResourceIds.ic_crop_2_3);
                ratio83Icon.setImageResource(ResourceIds.ic_crop_8_3);
                ratio169Icon.setImageResource(ResourceIds.ic_crop_16_9);
                ratio916Icon.setImageResource(ResourceIds.ic_crop_9_16);
                ratio34Icon.setImageResource(ResourceIds.ic_crop_3_4);
                ratio32Icon.setImageResource(ResourceIds.ic_crop_3_2_selected);
                freeLabel.setTextColor(normalColor);
                squareLabel.setTextColor(normalColor);
                ratio45Label.setTextColor(normalColor);
                ratio43Label.setTextColor(normalColor);
                ratio21Label.setTextColor(normalColor);
                ratio23Label.setTextColor(normalColor);
                ratio83Label.setTextColor(normalColor);
                ratio169Label.setTextColor(normalColor);
                ratio916Label.setTextColor(normalColor);
                ratio34Label.setTextColor(normalColor);
                ratio32Label.setTextColor(selectedColor);
                if (ChannelChecker.isVariantL(getPackageName())) {
                    freeIcon.setColorFilter(normalColor);
                    squareIcon.setColorFilter(normalColor);
                    ratio45Icon.setColorFilter(normalColor);
                    ratio43Icon.setColorFilter(normalColor);
                    ratio21Icon.setColorFilter(normalColor);
                    ratio23Icon.setColorFilter(normalColor);
                    ratio83Icon.setColorFilter(normalColor);
                    ratio169Icon.setColorFilter(normalColor);
                    ratio916Icon.setColorFilter(normalColor);
                    ratio34Icon.setColorFilter(normalColor);
                    ratio32Icon.setColorFilter(selectedColor);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the close button: no result is set, so the caller sees a
                // cancellation.
                finish();
                overridePendingTransition(0, AnimIds.exitAnim);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from creating or starting the task is swallowed. The screen then
                // stays as it was, with no loading ring and no toast.
                try {
                    // A task still running from an earlier tap is cancelled, so its onPostExecute
                    // never runs and only the newest task delivers a result. execute uses
                    // AsyncTask's default serial executor, so the new task's background work waits
                    // until the old one's has returned.
                    if (saveTask != null) {
                        saveTask.cancel(true);
                        saveTask = null;
                    }
                    // Each tap needs a new instance because an AsyncTask can be executed only
                    // once. A new instance also records its own picture of the current view in
                    // onPreExecute.
                    saveTask = new SaveCropTask();
                    // The task renders the photo view itself. Its result does not depend on the
                    // pixels of the bitmap passed here.
                    saveTask.execute(sourceCopy);
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Must run after setContentView, because every lookup searches the inflated layout; missing
     * ids give null fields. It also reads the input path from the launching intent, and its last
     * step replaces selectedColor's literal with the resource color before any handler can run.
     */
    private void findViews() {
        inputPath = getIntent().getStringExtra("input_path");

        closeButton = findViewById(ViewIds.close_button);
        cropContainer = findViewById(ViewIds.crop_container);
        touchImageView = findViewById(ViewIds.touch_image_view);
        cropView = findViewById(ViewIds.crop_view);
        loadingView = findViewById(ViewIds.loading_view);
        freeRatioButton = findViewById(ViewIds.free_ratio_button);
        squareRatioButton = findViewById(ViewIds.square_ratio_button);
        ratio45Button = findViewById(ViewIds.ratio_4_5_button);
        ratio43Button = findViewById(ViewIds.ratio_4_3_button);
        ratio21Button = findViewById(ViewIds.ratio_2_1_button);
        ratio23Button = findViewById(ViewIds.ratio_2_3_button);
        ratio83Button = findViewById(ViewIds.ratio_8_3_button);
        ratio169Button = findViewById(ViewIds.ratio_16_9_button);
        ratio916Button = findViewById(ViewIds.ratio_9_16_button);
        ratio34Button = findViewById(ViewIds.ratio_3_4_button);
        ratio32Button = findViewById(ViewIds.ratio_3_2_button);

        freeIcon = findViewById(ViewIds.free_ratio_icon);
        squareIcon = findViewById(ViewIds.square_ratio_icon);
        ratio45Icon = findViewById(ViewIds.ratio_4_5_icon);
        ratio43Icon = findViewById(ViewIds.ratio_4_3_icon);
        ratio21Icon = findViewById(ViewIds.ratio_2_1_icon);
        ratio23Icon = findViewById(ViewIds.ratio_2_3_icon);
        ratio83Icon = findViewById(ViewIds.ratio_8_3_icon);
        ratio169Icon = findViewById(ViewIds.ratio_16_9_icon);
        ratio916Icon = findViewById(ViewIds.ratio_9_16_icon);
        ratio34Icon = findViewById(ViewIds.ratio_3_4_icon);
        ratio32Icon = findViewById(ViewIds.ratio_3_2_icon);

        freeLabel = findViewById(ViewIds.free_ratio_label);
        squareLabel = findViewById(ViewIds.square_ratio_label);
        ratio45Label = findViewById(ViewIds.ratio_4_5_label);
        ratio43Label = findViewById(ViewIds.ratio_4_3_label);
        ratio21Label = findViewById(ViewIds.ratio_2_1_label);
        ratio23Label = findViewById(ViewIds.ratio_2_3_label);
        ratio83Label = findViewById(ViewIds.ratio_8_3_label);
        ratio169Label = findViewById(ViewIds.ratio_16_9_label);
        ratio916Label = findViewById(ViewIds.ratio_9_16_label);
        ratio34Label = findViewById(ViewIds.ratio_3_4_label);
        ratio32Label = findViewById(ViewIds.ratio_3_2_label);
        cancelButton = findViewById(ViewIds.cancel_button);
        confirmButton = findViewById(ViewIds.confirm_button);
        selectedColor = getResources().getColor(ColorIds.crop_selected_color);
    }

    /**
     * Samples four points near the corners, (1,1), (width-1,1), (1,height-1) and
     * (width-1,height-1), and returns true if any of them is the int 0, meaning zero alpha and
     * zero color. For a 300x200 bitmap it reads (1,1), (299,1), (1,199) and (299,199). A null
     * bitmap counts as having no transparent corner.
     */
    private boolean hasTransparentCorner(Bitmap bitmap) {
        if (bitmap != null) {
            // A pixel with zero alpha but non-zero color bits does not equal 0, so it is not
            // counted as transparent. A bitmap under 2 pixels wide or tall makes getPixel(1, ...)
            // throw; in doInBackground that exception is caught and the save reports failure.
            if (bitmap.getPixel(1, 1) == 0 ||
                    bitmap.getPixel(bitmap.getWidth() - 1, 1) == 0 ||
                    bitmap.getPixel(1, bitmap.getHeight() - 1) == 0 ||
                    bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1) == 0)
                return true;
            else
                return false;
        }
        return false;
    }

    // ✅ Set bitmap trước khi start Activity
    public static void setSourceBitmap(Bitmap bitmap) {
        // The caller sets this before starting the activity. onCreate ends with the crop_error
        // toast if it is still null. onDestroy clears it, so each launch needs a fresh call, and
        // one launch can pick up the bitmap set for another.
        sourceBitmap = bitmap;
    }

    /**
     * Every failure here ends the same way: no source bitmap, an exception, or running out of
     * memory while copying all finish the screen and show the crop_error toast, so the caller gets
     * no result. finish only schedules the close, so the toast after it still has a live activity
     * as its context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Window window = this.getWindow();
            // From API 23 the status bar takes the themed color; below that the window goes
            // full-screen instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                window.setStatusBarColor(getResources().getColor(ColorIds.status_bar_color));
            else
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // setupListeners must follow findViews because it calls setOnClickListener on the
            // fields findViews fills; reversing them throws a NullPointerException, which the
            // outer catch turns into the error exit.
            setContentView(ResourceIds2.activity_crop_image);
            findViews();
            setupListeners();

            // Both a missing source bitmap and a layout without the touch image view lead to the
            // same error exit below.
            if (sourceBitmap != null && touchImageView != null) {
                try {
                    // The copy keeps the source's config and is mutable, so the caller's bitmap is
                    // never displayed or recycled here. Copying a large image can throw
                    // OutOfMemoryError, which the inner catch handles.
                    sourceCopy = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    touchImageView.setImageBitmap(sourceCopy);

                    // Fit-to-screen with scaling disabled fixes the displayed scale, so the bitmap
                    // rectangle read afterwards stays valid as the crop bounds.
                    touchImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    touchImageView.setScaleEnabled(false);
                    // Read right away, but the view may not be laid out yet, so this value can be
                    // stale or empty; the delayed runnable reads it again.
                    cropRect = touchImageView.getBitmapRect();

                    // Gives the crop view an initial rectangle before the delayed update replaces
                    // the frame.
                    cropView.setCropRect(cropRect);

                    CropImageActivity activity = this;
                    // The 300 ms delay lets layout and the fit-to-screen pass run before the final
                    // bounds are read. The crop view is made visible only in the runnable, after
                    // the free ratio has set its frame.
                    activity.getWindow()
                            .getDecorView()
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CropImageActivity activity2 = CropImageActivity.this;
                                    // Reassigns the field itself, so every later ratio tap passes
                                    // the settled bounds and not the early ones.
                                    activity2.cropRect = activity2.touchImageView.getBitmapRect();
                                    // performClick runs the free ratio handler, so the screen
                                    // opens with free selected and highlighted, exactly as if the
                                    // user had tapped it.
                                    CropImageActivity.this.freeRatioButton.performClick();
                                    cropView.setVisibility(View.VISIBLE);
                                }
                            }, 300L);

                } catch (Exception | OutOfMemoryError e) {
                    finish();
                    ToastUtils2.makeText(CropImageActivity.this, StringIds.crop_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                finish();
                ToastUtils2.makeText(CropImageActivity.this, StringIds.crop_error, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            finish();
            ToastUtils2.makeText(CropImageActivity.this, StringIds.crop_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // ✅ Cleanup
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute. Closing the
        // screen mid-save then sets no result and does not finish from the task. doInBackground
        // never checks for cancellation, so the file and preference may still be written.
        try {
            // A task that has already finished ignores cancel, so this is harmless after a
            // completed save.
            if (saveTask != null) {
                saveTask.cancel(true);
            }
        } catch (Exception e) {
        }
        // Clearing the static field stops this class from holding the caller's bitmap after the
        // screen is gone; the bitmap itself is not recycled because the caller owns it.
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
        // Only bitmaps this activity created are recycled, and each is checked first so a bitmap
        // recycled elsewhere is not recycled twice.
        if (sourceCopy != null && !sourceCopy.isRecycled()) {
            sourceCopy.recycle();
            sourceCopy = null;
        }
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here before the default handling, so it closes with the same exit
        // animation as close and cancel; returning true consumes the key and no result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, AnimIds.exitAnim);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to BitmapLoader with this activity; onResume forwards the matching
        // resume.
        BitmapLoader.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BitmapLoader.onResume(this);
    }

    /**
     * The save is split over AsyncTask's phases: onPreExecute records the image view on the UI
     * thread, doInBackground replays that recording, crops it and writes the file, and
     * onPostExecute closes the screen on success or shows the error toast on failure. The result
     * is the cropped bitmap, or null after any exception or OutOfMemoryError.
     */
    private final class SaveCropTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Holds the image view's drawing, recorded in onPreExecute so that the view itself is
         * drawn on the UI thread. One picture per task, since each tap creates a new task.
         */
        private final Picture shownPhoto = new Picture();

        private SaveCropTask() {
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            try {
                // ✅ Tạo tên file output
                if (inputPath.contains("poster_qrcode")) {
                    // The millisecond timestamp keeps file names distinct between saves. If the
                    // input path contains poster_qrcode, that marker carries into the output name.
                    // getExternalCacheDir returns null when external storage is unavailable, and
                    // the resulting exception lands in the catch below.
                    outputPath = (getExternalCacheDir().getAbsolutePath() + File.separator + "TEMP_poster_qrcode_" + System.currentTimeMillis()) + ".jpg";
                } else {
                    // Example: with a cache directory of /c and a time of 1000, the path is
                    // /c/TEMP_IMG_1000.jpg until the transparency check below.
                    outputPath = (getExternalCacheDir().getAbsolutePath() + File.separator + "TEMP_IMG_" + System.currentTimeMillis()) + ".jpg";
                }

                // Its coordinates are applied directly to the container-sized bitmap, with no
                // scaling to the source bitmap's full resolution.
                RectF rect = cropView.getCropRect();

                // ✅ Tạo bitmap từ cropContainer
                Bitmap bitmap = Bitmap.createBitmap(cropContainer.getWidth(), cropContainer.getHeight(), Bitmap.Config.ARGB_8888);
                // The output is the photo as the container shows it at screen size, not the source
                // bitmap at full resolution; the crop frame and the loading ring over it are left out.
                Canvas mCanvas = new Canvas(bitmap);
                // Replaying the recording reproduces the pixels the image view showed when confirm
                // was tapped, even if the view changes while this runs. Parts of the container the
                // view did not draw stay fully transparent, which the corner check later detects.
                mCanvas.drawPicture(shownPhoto);

                // Each value is rounded on its own: left 10.4, top 20.6, width 300.5 and height
                // 200.2 become 10, 21, 301 and 200. The width comes from rect.width(), not from
                // the right edge minus the rounded left edge.
                croppedBitmap = BitmapUtil.cropBitmap(bitmap,
                        Math.round(rect.left),
                        Math.round(rect.top),
                        Math.round(rect.width()),
                        Math.round(rect.height()),
                        true);

                // Any transparent sample switches the extension to .png so that alpha is kept,
                // since JPEG has no alpha channel; replace changes every ".jpg" in the string.
                if (hasTransparentCorner(croppedBitmap)) {
                    outputPath = outputPath.replace(".jpg", ".png");
                }

                // ✅ Lưu vào file
                File file = new File(outputPath);
                // The stream is closed in the finally even if compress or the preference write
                // throws. The exception then reaches the outer catch and the task returns null.
                FileOutputStream fOut = new FileOutputStream(file);
                try {
                    // Checked again on the same bitmap, so the format always matches the extension
                    // chosen above. Quality 100 is the highest JPEG setting; PNG is lossless and
                    // ignores it.
                    if (!hasTransparentCorner(croppedBitmap)) {
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    } else {
                        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    }

                    // The path is saved before the stream is flushed and closed. apply updates the
                    // in-memory preferences at once and writes to disk in the background.
                    PreferenceManager.getDefaultSharedPreferences(CropImageActivity.this).edit()
                            .putString("image_crop_result_file_path", file.getAbsolutePath())
                            .apply();

                    fOut.flush();
                } finally {
                    fOut.close();
                }

                // A non-null return tells onPostExecute the save succeeded. The same bitmap stays
                // in croppedBitmap, so onDestroy recycles it.
                return croppedBitmap;

            } catch (Exception | OutOfMemoryError e) {
                // Catching OutOfMemoryError as well means a container bitmap too large to allocate
                // ends in the error toast, not a crash.
                return null;
            }
        }

        /**
         * Runs instead of onPostExecute after cancel and only calls the default, so a cancelled
         * save sets no result, hides no ring and shows no toast.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread. Success returns RESULT_OK with the output path and closes the
            // screen. Failure hides the ring, shows crop_error and leaves the screen open so
            // confirm can be tapped again.
            super.onPostExecute(bitmap);
            try {
                loadingView.setVisibility(View.GONE);
                loadingView.stop();

                if (bitmap != null) {
                    // ✅ Trả về file path
                    Intent intent = new Intent();
                    // Uri.parse on a bare path gives a URI with no scheme whose path is the file
                    // path; the extension is .jpg or .png, matching the format written.
                    intent.setData(Uri.parse(outputPath));
                    setResult(RESULT_OK, intent);

                    finish();
                    overridePendingTransition(0, AnimIds.exitAnim);
                } else {
                    ToastUtils2.makeText(CropImageActivity.this, StringIds.crop_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // The null check guards against the exception having come from the first
                // loadingView call; otherwise the ring is hidden just as above.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    loadingView.stop();
                }
                ToastUtils2.makeText(CropImageActivity.this, StringIds.crop_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // beginRecording must be matched by endRecording before the picture is drawn in
            // doInBackground; the canvas it returns is valid only until then.
            touchImageView.draw(shownPhoto.beginRecording(cropContainer.getWidth(), cropContainer.getHeight()));
            shownPhoto.endRecording();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        @Override
        protected void onCancelled() {
            // The no-argument form is also only the default and adds no handling of its own.
            super.onCancelled();
        }
    }
}
