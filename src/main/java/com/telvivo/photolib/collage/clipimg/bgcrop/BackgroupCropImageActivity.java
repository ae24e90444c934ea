/*
 * Lets the user pick a region of an image, writes that region to a JPEG in the app's external
 * files directory and stores the file path in the default shared preferences. The launching intent
 * supplies the image path, a target area width and height that set the crop aspect ratio, and a
 * flag that picks between a frame flow and a background flow. LoadImageTask decodes the image off
 * the main thread and shows it in a zoomable ImageViewTouch, and a delayed runnable then fits the
 * crop overlay to the displayed bitmap rectangle. The rotate and flip buttons replace sourceBitmap
 * with a transformed copy and reset the overlay in the same way. CropImageTask maps the overlay
 * rectangle back into bitmap pixels, cuts it out, rescales the static CropFlags size and saves the
 * result. An orientation listener turns the three buttons so they stay upright as the device
 * turns.
 */
package com.telvivo.photolib.collage.clipimg.bgcrop;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.BitmapUtil;
import com.image.singleselector.file.ImageUtil;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;

import java.io.File;

/**
 * sourceBitmap is the working image: rotate and flip replace it, and CropImageTask reads it;
 * cropBitmap and resultBitmap hold the last crop until onDestroy recycles them.
 */
public class BackgroupCropImageActivity extends AppCompatActivity {

  private int halfWidth;
  private int halfHeight;
  private ImageViewTouch imageViewTouch;
  private BackgroupCropImageView cropView;
  private LoadImageTask loadTask;
  /**
   * Last bitmap rectangle read from the image view, in view coordinates; it becomes the overlay's
   * crop rect before the ratio is applied.
   */
  private RectF cropRect;
  private Bitmap sourceBitmap;
  /**
   * Target area width divided by height from the intent, for example 600 by 400 gives 1.5.
   */
  private float cropAspectRatio;
  private String imagePath;
  private CropImageTask cropTask;
  private Bitmap cropBitmap;
  private Bitmap resultBitmap;
  private OrientationEventListener orientationListener;
  /**
   * Device orientation snapped to 0, 90, 180 or 270 by the listener; it starts at 0 and also picks
   * the flip axis.
   */
  private int orientation;
  private ImageView cropButton;
  private ImageView rotateButton;
  private ImageView flipButton;
  private TextView hintText;
  private boolean fromFrame;
  private int rotateCount = 0;

  /**
   * The delta is wrapped into about -181..181 degrees. For example, a current rotation of 270 and
   * a target of 0 give -270, which becomes 90, so the view turns a quarter forward instead of
   * three quarters back.
   */
  private void animateRotation(View view, float targetValue) {
    // rotate along the shorter direction
    float delta = targetValue - view.getRotation();
    if (delta > 180 + 1) {
      delta -= 360;
    } else if (delta < -(180 + 1)) {
      delta += 360;
    }
    // rotationBy is relative, so the wrapped delta is added to whatever rotation the view already
    // has, over 100 ms.
    view.animate()
        .rotationBy(delta)
        .setDuration(100)
        .setInterpolator(new AccelerateDecelerateInterpolator())
        .start();
  }

  /**
   * Static so LoadImageTask can call it on its worker thread with the context it holds; a null
   * result makes that task show an error toast.
   */
  public static Bitmap loadBitmap(Context context, String filePath) {
    return BitmapLoader.loadScaledBitmap(context, filePath);
  }

  private void setupClickListeners() {

    cropButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            // An AsyncTask instance can run only once, so each tap builds a new task, which
            // snapshots the crop rect and image matrix before it starts.
            cropTask = new CropImageTask();
            cropTask.execute(sourceBitmap);
          }
        });

    rotateButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {

            // The overlay border stays hidden while the image changes, and the delayed runnable
            // below restores it after the crop rect has been reset.
            cropView.setIsNeedToDrawBorder(false);
            // Every arm applies the same -90 degree rotation, which swaps the bitmap's width and
            // height, for example 800x600 becomes 600x800. If createBitmap throws, sourceBitmap
            // keeps its previous content and is shown again.
            switch (rotateCount) {
              case 0:
                try {
                  Matrix matrix = new Matrix();
                  matrix.postRotate(-90);
                  sourceBitmap =
                      Bitmap.createBitmap(
                          sourceBitmap,
                          0,
                          0,
                          sourceBitmap.getWidth(),
                          sourceBitmap.getHeight(),
                          matrix,
                          true);
                } catch (Exception e) {
                }
                break;

              case 1:
                try {
                  Matrix matrix = new Matrix();
                  matrix.postRotate(-90);
                  sourceBitmap =
                      Bitmap.createBitmap(
                          sourceBitmap,
                          0,
                          0,
                          sourceBitmap.getWidth(),
                          sourceBitmap.getHeight(),
                          matrix,
                          true);
                } catch (Exception e) {
                }
                break;
              case 2:
                try {
                  Matrix matrix = new Matrix();
                  matrix.postRotate(-90);
                  sourceBitmap =
                      Bitmap.createBitmap(
                          sourceBitmap,
                          0,
                          0,
                          sourceBitmap.getWidth(),
                          sourceBitmap.getHeight(),
                          matrix,
                          true);
                } catch (Exception e) {
                }
                break;
              case 3:
                try {
                  Matrix matrix = new Matrix();
                  matrix.postRotate(-90);
                  sourceBitmap =
                      Bitmap.createBitmap(
                          sourceBitmap,
                          0,
                          0,
                          sourceBitmap.getWidth(),
                          sourceBitmap.getHeight(),
                          matrix,
                          true);
                } catch (Exception e) {
                }
                break;
            }
            // rotateCount cycles 0, 1, 2, 0; every press still rotates by the same -90 degrees.
            rotateCount = rotateCount + 1;
            if (rotateCount == 3) {
              rotateCount = 0;
            }
            // The overlay is reset after a 300 ms delay, so the bitmap rectangle is read after the
            // view has had time to show the new bitmap.
            imageViewTouch.setImageBitmap(sourceBitmap);
            getWindow()
                .getDecorView()
                .postDelayed(
                    new Runnable() {
                      @Override
                      public void run() {
                        cropView.setIsNeedToDrawBorder(true);
                        // The crop rect is first set to the whole displayed bitmap, then
                        // setCropRectWithRatio gets the same rectangle together with the target
                        // aspect ratio.
                        cropRect = imageViewTouch.getBitmapRect();

                        if (cropRect != null) {
                          cropView.setCropRect(cropRect);
                        }
                        RectF bitmapRect = imageViewTouch.getBitmapRect();
                        cropView.setCropRectWithRatio(bitmapRect, cropAspectRatio);
                      }
                    },
                    300);
          }
        });

    flipButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            // At 90 or 270 the device is held sideways, so the bitmap is mirrored top to bottom,
            // which that user sees as a left-right mirror; otherwise it is mirrored left to right.
            if (orientation == 90 || orientation == 270) {
              try {
                Matrix matrix = new Matrix();
                // Scaling by -1 keeps the bitmap's size, but the overlay is still reset from the
                // new bitmap rectangle.
                matrix.postScale(1, -1);
                sourceBitmap =
                    Bitmap.createBitmap(
                        sourceBitmap,
                        0,
                        0,
                        sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(),
                        matrix,
                        true);
                imageViewTouch.setImageBitmap(sourceBitmap);
                getWindow()
                    .getDecorView()
                    .postDelayed(
                        new Runnable() {
                          @Override
                          public void run() {
                            cropRect = imageViewTouch.getBitmapRect();

                            if (cropRect != null) {
                              cropView.setCropRect(cropRect);
                            }
                            RectF bitmapRect = imageViewTouch.getBitmapRect();
                            cropView.setCropRectWithRatio(bitmapRect, cropAspectRatio);
                          }
                        },
                        300);
              } catch (Exception e) {
              }
            } else {

              try {
                Matrix matrix = new Matrix();
                matrix.postScale(-1, 1);
                sourceBitmap =
                    Bitmap.createBitmap(
                        sourceBitmap,
                        0,
                        0,
                        sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(),
                        matrix,
                        true);
                imageViewTouch.setImageBitmap(sourceBitmap);
                getWindow()
                    .getDecorView()
                    .postDelayed(
                        new Runnable() {
                          @Override
                          public void run() {
                            cropRect = imageViewTouch.getBitmapRect();

                            if (cropRect != null) {
                              cropView.setCropRect(cropRect);
                            }
                            RectF bitmapRect = imageViewTouch.getBitmapRect();
                            cropView.setCropRectWithRatio(bitmapRect, cropAspectRatio);
                          }
                        },
                        300);
              } catch (Exception e) {
              }
            }
          }
        });
  }

  /**
   * Must run after setContentView, because it looks up views in that layout, and before
   * setupClickListeners, which uses the button fields set here.
   */
  private void bindViews() {
    Intent intent = getIntent();
    if (intent != null) {
      imagePath = intent.getStringExtra("extra_file_path");
      // Missing extras default to 0.
      int targetWidth = intent.getIntExtra("extra_area_width", 0);
      int targetHeight = intent.getIntExtra("extra_area_height", 0);

      // Float division, so 1080 and 1920 give 0.5625, and a height of 0 gives Infinity or NaN
      // instead of throwing. Without an intent, cropAspectRatio stays 0 and imagePath stays null.
      cropAspectRatio = targetWidth * 1.0f / targetHeight * 1.0f;

      // fromFrame picks the hint text, the output file name and the preference key.
      fromFrame = intent.getBooleanExtra("extra_from_frame", false);
    }
    imageViewTouch = (ImageViewTouch) findViewById(ViewIds.imageViewTouch);
    cropView = (BackgroupCropImageView) findViewById(ViewIds.cropView);
    cropButton = (ImageView) findViewById(ViewIds.cropButton);

    rotateButton = (ImageView) findViewById(ViewIds.rotateButton);
    flipButton = (ImageView) findViewById(ViewIds.flipButton);
    hintText = (TextView) findViewById(ViewIds.hintText);

    if (fromFrame) {
      hintText.setText("Drag to adjust how the item fits within the frame");
    } else {
      hintText.setText("Select background area");
    }

    loadImage(imagePath);
  }

  /**
   * Adds the display rotation to the sensed orientation and turns the buttons the opposite way.
   * For example, ROTATION_0 with orientation 90 gives 90, then (360 - 90) % 360 = 270, and
   * animateRotation turns a button at 0 by -90.
   */
  public void updateViewRotation() {
    try {
      int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
      int degrees = 0;
      switch (rotation) {
        case Surface.ROTATION_0:
          degrees = 0;
          break;
        case Surface.ROTATION_90:
          degrees = 90;
          break;
        case Surface.ROTATION_180:
          degrees = 180;
          break;
        case Surface.ROTATION_270:
          degrees = 270;
          break;
      }
      int targetRotation = (degrees + this.orientation) % 360;
      targetRotation = (360 - targetRotation) % 360;

      animateRotation(this.findViewById(ViewIds.cropButton), targetRotation);
      animateRotation(this.findViewById(ViewIds.rotateButton), targetRotation);
      animateRotation(this.findViewById(ViewIds.flipButton), targetRotation);

    } catch (Exception | OutOfMemoryError ex) {
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Window win = getWindow();

    // On API 23 and above the status bar is tinted; below that the window goes full screen.
    if (Build.VERSION.SDK_INT >= 23) {
      win.setStatusBarColor(getResources().getColor(ColorIds.status_bar_color));
    } else {
      win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    setContentView(ResourceIds2.cropImageLayout);

    // update size on screen
    DisplayMetrics dm = getResources().getDisplayMetrics();
    halfWidth = dm.widthPixels / 2;
    halfHeight = dm.heightPixels / 2;

    // bindViews comes first, because the listeners are attached to the button fields it sets and
    // would otherwise hit null.
    bindViews();
    setupClickListeners();

    orientationListener = new OrientationEventListener(getApplicationContext()) {
      @Override
      public void onOrientationChanged(int updatedOrientation) {
        try {
          if (updatedOrientation == ORIENTATION_UNKNOWN) {
            return;
          }

          // Circular distance between the new reading and the current snapped orientation.
          int diff = Math.abs(updatedOrientation - orientation);
          if (diff > 180) {
            diff = 360 - diff;
          }
          // diff indicator from 0 - 180
          if (diff > 60) {
            // The listener only reacts once the reading is more than 60 degrees away, then snaps
            // to the nearest quarter turn. From orientation 0, a reading of 50 is ignored, while
            // 70 gives (115 / 90) * 90 = 90. A reading of 320 gives 365 / 90 * 90 % 360 = 0.
            int normalized = ((updatedOrientation + 45) / 90 * 90) % 360;
            if (normalized != orientation) {
              orientation = normalized;
              updateViewRotation();
            }
          }
        }catch (Exception e){}

      }
    };
    // Orientation events are received only when the device can report orientation.
    if (orientationListener.canDetectOrientation()) {
      orientationListener.enable();
    } else {
      orientationListener.disable();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Only the crop bitmaps are recycled here, and only if not already recycled; the fields are
    // nulled afterwards.
    if (cropBitmap != null && !cropBitmap.isRecycled()) {
      cropBitmap.recycle();
      cropBitmap = null;
    }

    if (resultBitmap != null && !resultBitmap.isRecycled()) {
      resultBitmap.recycle();
      resultBitmap = null;
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {

    // Back closes the activity with the exit animation and consumes the key; other keys get the
    // default handling.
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
    // The listener stops while paused and is turned back on in onResume, so no sensor events
    // arrive while the activity is off screen.
    if (orientationListener != null) {
      orientationListener.disable();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (orientationListener != null && orientationListener.canDetectOrientation()) {
      orientationListener.enable();
    }
  }

  public void loadImage(String imagePath) {

    // Cancelling the previous load means AsyncTask calls its onCancelled instead of onPostExecute,
    // so an older image cannot replace a newer one.
    if (loadTask != null) {
      loadTask.cancel(true);
    }

    loadTask = new LoadImageTask(this);
    loadTask.execute(imagePath);
  }

  private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
    private Context context;

    LoadImageTask(Context context) {
      this.context = context;
    }

    /**
     * Only the first path is used.
     */
    protected Bitmap doInBackground(String... pathName) {
      return BackgroupCropImageActivity.loadBitmap(context, pathName[0]);
    }

    /**
     * Runs on the main thread; failed stays true when the bitmap is null or the view setup throws,
     * and the user then sees an error toast.
     */
    protected void onPostExecute(Bitmap bitmap) {
      super.onPostExecute(bitmap);
      boolean failed = true;
      if (bitmap != null) {
        try {
          sourceBitmap = bitmap;

          imageViewTouch.setImageBitmap(sourceBitmap);
          imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
          // The overlay is sized from the fitted bitmap rectangle 100 ms later and only then made
          // visible.
          getWindow()
              .getDecorView()
              .postDelayed(
                  new Runnable() {
                    public void run() {

                      cropRect = imageViewTouch.getBitmapRect();

                      if (cropRect != null) {
                        cropView.setCropRect(cropRect);
                      }
                      RectF bitmapRect = imageViewTouch.getBitmapRect();
                      cropView.setCropRectWithRatio(bitmapRect, cropAspectRatio);
                      cropView.setVisibility(View.VISIBLE);
                    }
                  },
                  100);
          // Set right after posting, so an exception inside the delayed runnable does not reach
          // this catch.
          failed = false;
        } catch (Exception e) {
        }
      }

      if (failed) {
        try {
          Toast.makeText(BackgroupCropImageActivity.this, "Error!", Toast.LENGTH_SHORT).show();
        } catch (Exception ne) {
        }
      }
    }
  }

  /**
   * doInBackground uses the rect and matrix copied in onPreExecute, writes cropBitmap and
   * resultBitmap on the activity, and updates the static CropFlags size.
   */
  private final class CropImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private RectF startCropRect;
    private float[] startMatrixValues;

    protected Bitmap doInBackground(Bitmap... bitmaps) {

      try {
        // mapRect below overwrites dstRect in place, so from there on it holds bitmap pixel
        // coordinates.
        RectF dstRect = startCropRect;
        float[] mValues = startMatrixValues;

        // The view matrix maps bitmap pixels to screen coordinates, and its inverse maps them
        // back. For example, with a scale of 2 and a shift of (100, 50), screen point (300, 250)
        // maps back to bitmap pixel (100, 100).
        Matrix3 m3t = new Matrix3(mValues);
        Matrix3 m3tInverse = m3t.invert();

        Matrix matrix = new Matrix();
        matrix.setValues(m3tInverse.getValues());
        /* mapRect will be the final location of the crop rect */
        matrix.mapRect(dstRect);

        // Clamping runs when the rect leaves the bitmap. On a 1000 px wide bitmap, left -10.4 with
        // width 500.6 gives left 0 and width 501, while left 700.8 with width 400.2 gives left 700
        // and width 300.
        if (bitmaps[0].getWidth() < ((int) dstRect.left + Math.round(dstRect.width()))
            || bitmaps[0].getHeight() < ((int) dstRect.top + Math.round(dstRect.height()))
            || dstRect.left < 0
            || dstRect.top < 0) {
          // clamp the crop rect to the bitmap bounds
          float cropLeft = dstRect.left < 0 ? 0 : (int) dstRect.left;
          float cropTop = dstRect.top < 0 ? 0 : (int) dstRect.top;
          float cropWidth =
              (int) cropLeft + Math.round(dstRect.width()) < bitmaps[0].getWidth()
                  ? Math.round(dstRect.width())
                  : bitmaps[0].getWidth() - (int) cropLeft;

          float cropHeight =
              (int) cropTop + Math.round(dstRect.height()) < bitmaps[0].getHeight()
                  ? Math.round(dstRect.height())
                  : bitmaps[0].getHeight() - (int) cropTop;
          if (cropView.getRatio() == 1.0f) {
            cropBitmap = Bitmap.createBitmap(bitmaps[0], (int) cropLeft, (int) cropTop, (int) cropWidth, (int) cropHeight);
            resultBitmap = Bitmap.createBitmap(cropBitmap);
          } else {
            cropBitmap = Bitmap.createBitmap(bitmaps[0], (int) cropLeft, (int) cropTop, (int) cropWidth, (int) cropHeight);
            resultBitmap = Bitmap.createBitmap(cropBitmap);
          }
        } else {
          if (cropView.getRatio() == 1.0f) {
            cropBitmap =
                Bitmap.createBitmap(
                    bitmaps[0],
                    (int) dstRect.left,
                    (int) dstRect.top,
                    Math.round(dstRect.width()),
                    Math.round(dstRect.height()));
            resultBitmap = Bitmap.createBitmap(cropBitmap);
          } else {
            cropBitmap =
                Bitmap.createBitmap(
                    bitmaps[0],
                    (int) dstRect.left,
                    (int) dstRect.top,
                    Math.round(dstRect.width()),
                    Math.round(dstRect.height()));
            resultBitmap = Bitmap.createBitmap(cropBitmap);
          }
        }

        // When no size is known yet, the original file is decoded to get its full dimensions. On
        // API 29 and above, paths containing the package name and not in a public folder are
        // decoded directly, and the others go through MediaStoreHelper.
        if (!CropFlags.isSizeKnown()) {

          Bitmap resultImage = null;

          if (Build.VERSION.SDK_INT >= 29) {
            String packageName = getPackageName();
            if (imagePath.contains(packageName) && !ImageUtil.isInPublicFolder(imagePath)) {
              resultImage = BitmapFactory.decodeFile(imagePath);
            } else {
              resultImage = MediaStoreHelper.loadBitmap(BackgroupCropImageActivity.this, imagePath);
            }
          } else {
            resultImage = BitmapFactory.decodeFile(imagePath);
          }

          int exifRotation = BitmapLoader.readExifRotation(BackgroupCropImageActivity.this, imagePath);
          // An EXIF rotation of 90 or 270 swaps the sides, so a stored 4000x3000 image counts as
          // 3000 wide and 4000 tall.
          if (exifRotation == 90 || exifRotation == 270) {
            CropFlags.viewWidth = resultImage.getHeight();
            CropFlags.viewHeight = resultImage.getWidth();
          } else {
            CropFlags.viewWidth = resultImage.getWidth();
            CropFlags.viewHeight = resultImage.getHeight();
          }
        }

        // The stored size is scaled by the share of the working bitmap that was selected, using
        // the rounded but unclamped rect. With ratio -1, each axis is scaled on its own: viewWidth
        // 4000, sWidth 1000 and a selection 250 wide give 1000.
        float ratio = cropView.getRatio();
        int sWidth = bitmaps[0].getWidth();
        int sHeight = bitmaps[0].getHeight();
        int selectedImageWidth = Math.round(dstRect.width());
        int selectedImageHeight = Math.round(dstRect.height());

        if (ratio == -1) {
          CropFlags.viewWidth = (int) (CropFlags.viewWidth * selectedImageWidth * 1.0f / sWidth);
          CropFlags.viewHeight = (int) (CropFlags.viewHeight * selectedImageHeight * 1.0f / sHeight);
        } else if (ratio == 1.0f) {
          // A square ratio scales the shorter side and copies it, for example viewHeight 3000,
          // sHeight 750 and a selection 500 tall give 2000 by 2000.
          if (sWidth > sHeight) {
            CropFlags.viewWidth =
                (int) (CropFlags.viewHeight * selectedImageHeight * 1.0f / sHeight);
            CropFlags.viewHeight = CropFlags.viewWidth;
          } else {
            CropFlags.viewWidth =
                (int) (CropFlags.viewWidth * selectedImageWidth * 1.0f / sWidth);
            CropFlags.viewHeight = CropFlags.viewWidth;
          }
        } else if (ratio > 1.0f) { // landscape
          // Width is scaled and height is derived from it: 4000 * 600 / 1000 = 2400, and with
          // ratio 1.5 the height is 1600.
          CropFlags.viewWidth = (int) (CropFlags.viewWidth * selectedImageWidth * 1.0f / sWidth);
          CropFlags.viewHeight = (int)(CropFlags.viewWidth / ratio);
        } else {
          // Height is scaled and width is derived by multiplying by the ratio.
          CropFlags.viewHeight = (int) (CropFlags.viewHeight * selectedImageHeight * 1.0f / sHeight);
          CropFlags.viewWidth = (int)(CropFlags.viewHeight * ratio);
        }
      } catch (Exception | OutOfMemoryError ex) {
        // Any exception or OutOfMemoryError yields null, which onPostExecute reports with a toast.
        return null;
      }
      return resultBitmap;
    }

    @TargetApi(11)
    protected void onCancelled(Bitmap result) {
      super.onCancelled(result);
    }

    protected void onCancelled() {
      super.onCancelled();
    }

    /**
     * Runs on the main thread before doInBackground, so the crop rect and image matrix are
     * captured as they were when the button was tapped.
     */
    protected void onPreExecute() {
      super.onPreExecute();
      startCropRect = cropView.getCropRect();
      Matrix m = imageViewTouch.getImageViewMatrix();
      startMatrixValues = new float[9];
      m.getValues(startMatrixValues);
    }

    /**
     * The parameter hides the field of the same name; it is the value that doInBackground
     * returned.
     */
    protected void onPostExecute(Bitmap resultBitmap) {
      super.onPostExecute(resultBitmap);

      try {
        if (resultBitmap == null) {
          Toast.makeText(BackgroupCropImageActivity.this, "Error!", Toast.LENGTH_SHORT).show();
        } else {
          // The copy is saved and recycled at once unless it is resultBitmap itself, which is left
          // for onDestroy to recycle.
          Bitmap bmpResult = Bitmap.createBitmap(resultBitmap);
          // getExternalFilesDir can return null when storage is unavailable; the resulting
          // exception lands in the catch below and shows an error toast.
          String outPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "cropimage.jpg";

          if (fromFrame) {
            // The frame flow uses its own file name, so each flow overwrites only its own previous
            // output.
            outPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "cropimageframe.jpg";
          }

          BitmapUtil.saveBitmap(bmpResult, outPath, Bitmap.CompressFormat.JPEG);
          if (bmpResult != resultBitmap && !bmpResult.isRecycled()) {
            bmpResult.recycle();
          }

          if (fromFrame) {
            // The path goes under a key for its flow, and apply writes it asynchronously.
            PreferenceManager.getDefaultSharedPreferences(BackgroupCropImageActivity.this)
                .edit()
                .putString("final_crop_image_frame_path", outPath)
                .apply();
          } else {
            PreferenceManager.getDefaultSharedPreferences(BackgroupCropImageActivity.this)
                .edit()
                .putString("final_crop_image_path", outPath)
                .apply();
          }
          // The activity closes only after a successful save. If saving throws, it stays open and
          // shows an error message.
          finish();
          // Uses the same exit animation as the back key.
          overridePendingTransition(0, AnimIds.exitAnim);
        }
      } catch (Exception e) {
        Toast.makeText(BackgroupCropImageActivity.this, "Error!", Toast.LENGTH_SHORT).show();
      }
    }
  }
}
