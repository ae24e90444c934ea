package com.bramerel.clipboard;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import com.base.common.imagezoom.ImageViewTouch;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;

/**
 * Screen that cuts sourceBitmap2 to a chosen aspect ratio, keeps the unblurred cut in
 * originalBitmap, and shows a blurred result in imageView. frameView is set to the rectangle of
 * that displayed bitmap.
 */
public class ClipboardActivity extends AppCompatActivity {

    private Bitmap originalBitmap; // 比例裁剪后未模糊的bitmap
    private Bitmap previewBitmap2; // 比例裁剪后的预览bitmap
    /**
     * Every crop in applyAspectRatio reads from this bitmap and never writes it. Switching ratios
     * repeatedly therefore starts from the same pixels each time instead of cropping an earlier
     * crop.
     */
    private Bitmap sourceBitmap2;

    private ClipboardFrameView frameView; //裁剪框
    public ImageViewTouch imageView; //大图

    // 按比例居中裁剪原图并刷新预览；裁剪失败时加大边距重试，最终失败则忽略
    public void applyAspectRatio(float aspectRatio) {
        // Ratios are matched by exact float equality, so callers must pass the same expressions
        // used here. For example, 4f / 3 is 1.3333334f, and a literal 1.3333f would match no
        // branch. A value that matches nothing changes no bitmap and only reaches
        // syncStickerSizeToBitmap. Every branch repeats the same crop, blur, show and frame steps,
        // so a change to that pipeline has to be made in each copy.
        if (aspectRatio == -1f) {
            try {
                // With -1f the whole source is taken with no offsets. This branch has no retry, so
                // any failure leaves the previous preview and frame in place.
                Bitmap cropped = Bitmap.createBitmap(sourceBitmap2);
                originalBitmap = Bitmap.createBitmap(cropped);
                // The seek bar progress is integer-divided by 4 before reaching blurBitmap.
                // Progress 50 gives 12, and progress 0 to 3 gives 0. Every branch uses this same
                // value.
                previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                imageView.setImageBitmap(previewBitmap2);
                // The frame rectangle is read from imageView only after the new bitmap is set, so
                // it is taken for the bitmap now shown rather than the one being replaced. Keep
                // this order in every branch.
                frameView.setClipRectF(imageView.getBitmapRect());
                frameView.invalidate();
            } catch (Exception | OutOfMemoryError e) {
            }
        } else if (aspectRatio == 1f) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            try {
                // The square side is the shorter edge, centred along the longer one. For example,
                // 1200x800 gives size 800 at x = 200, y = 0.
                int size = Math.min(width, height);
                // Equal sides fall here with an offset of 0, so a square source is used whole.
                if (width >= height) {
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - size) / 2, 0, size, size);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } else {
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - size) / 2, size, size);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                }
            } catch (Exception | OutOfMemoryError e) {
            }
        } else if (aspectRatio == 0.8f) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            // Landscape and square sources keep the full height and take 4/5 of it as width,
            // centred horizontally. Because clipW is below height, which is at most width, this
            // always fits and needs no retry. For example, 1600x1000 gives 800 wide at x = 400.
            if (width >= height) {
                try {
                    clipW = Math.round(height * 4f / 5);
                    clipH = height;
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, 0, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            } else {
                // p is height over width, computed in float and then widened. Sources at 2.05 or
                // taller get 50dp more margin at each attempt. For example, 1080x2400 gives p of
                // about 2.22.
                double p = height * 1.0f / width;
                try {
                    if (p >= 2.05) {
                        // The height shrinks by a dp margin and the width follows at 4:5, so the
                        // crop fits only while clipW stays within width. If dp2px(100) is 300 on a
                        // 1080x1920 image, the first attempt is 1620 high and 1296 wide, giving x
                        // = -108. The 150dp retry gives 1470x1176, still too wide. The 200dp retry
                        // gives 1320x1056 at x = 12, y = 300.
                        clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 4f / 5);
                        clipH = height - DensityUtil.dp2px(150.0f);
                    } else {
                        clipW = Math.round((height - DensityUtil.dp2px(100.0f)) * 4f / 5);
                        clipH = height - DensityUtil.dp2px(100.0f);
                    }
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    // originalBitmap is assigned before blurring. If blurBitmap or a later step
                    // throws, the next attempt overwrites both fields. After the last attempt
                    // fails, originalBitmap may hold a crop that the preview does not show.
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    // Each retry adds 50dp to the margin on both paths and crops again from
                    // sourceBitmap2. Catching OutOfMemoryError as well lets the smaller crop be
                    // tried when allocating the larger one fails. A failure of the third attempt
                    // is swallowed, and the previous preview stays on screen.
                    try {
                        if (p >= 2.05) {
                            clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 4f / 5);
                            clipH = height - DensityUtil.dp2px(200.0f);
                        } else {
                            clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 4f / 5);
                            clipH = height - DensityUtil.dp2px(150.0f);
                        }
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            if (p >= 2.05) {
                                clipW = Math.round((height - DensityUtil.dp2px(250.0f)) * 4f / 5);
                                clipH = height - DensityUtil.dp2px(250.0f);
                            } else {
                                clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 4f / 5);
                                clipH = height - DensityUtil.dp2px(200.0f);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            }
        } else if (aspectRatio == 4f / 3) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            if (width >= height) {
                try {
                    clipW = width - DensityUtil.dp2px(20.0f);
                    clipH = Math.round(clipW / 4f * 3);
                    // The crop fits vertically only while (width - margin) * 3 / 4 stays within
                    // height. With dp2px(20) = 60, a 1080x1000 image gives 1020x765 at (30, 117),
                    // where 117.5 is truncated by the integer division. A 2000x1000 image gives
                    // heights of 1455, 1275 and 1163 over the three margins, so y is negative on
                    // every attempt.
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        // Only the width margin grows on retry, to 100dp and then 150dp. The
                        // height still follows at 3/4 of the new width.
                        clipW = width - DensityUtil.dp2px(100.0f);
                        clipH = Math.round(clipW / 4f * 3);
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            clipW = width - DensityUtil.dp2px(150.0f);
                            clipH = Math.round(clipW / 4f * 3);
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            } else {
                // For portrait sources the full width is kept and the height is 3/4 of it, which
                // is always below height, so no retry is needed. For example, 1080x1920 gives
                // 1080x810 at y = 555.
                try {
                    clipW = width;
                    clipH = Math.round(clipW / 4f * 3);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        } else if (aspectRatio == 2f) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            if (width >= height) {
                try {
                    clipW = width - DensityUtil.dp2px(20.0f);
                    // Dividing by 2f and multiplying by 1 is half the width. For example, 1020
                    // gives 510.
                    clipH = Math.round(clipW / 2f * 1);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        clipW = width - DensityUtil.dp2px(100.0f);
                        clipH = Math.round(clipW / 2f * 1);
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            clipW = width - DensityUtil.dp2px(150.0f);
                            clipH = Math.round(clipW / 2f * 1);
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            } else {
                try {
                    // For portrait sources the full width is kept and the half-width height always
                    // fits. For example, 1080x1920 gives 540 high at y = 690.
                    clipW = width;
                    clipH = Math.round(clipW / 2f * 1);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        } else if (aspectRatio == 2f / 3) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            if (width >= height) {
                try {
                    // Landscape sources keep the full height and take 2/3 of it as width, centred
                    // horizontally, which always fits.
                    clipH = height;
                    clipW = Math.round(clipH * 2f / 3);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, 0, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            } else {
                double p = height * 1.0f / width;
                try {
                    if (p >= 2.05) {
                        // The same tall-image split and margins apply as in the 4:5 branch. For
                        // example, 1080x1920 with dp2px(100) = 300 gives 1620 high and exactly
                        // 1080 wide, so it fits on the first attempt at x = 0.
                        clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 2f / 3);
                        clipH = height - DensityUtil.dp2px(150.0f);
                    } else {
                        clipW = Math.round((height - DensityUtil.dp2px(100.0f)) * 2f / 3);
                        clipH = height - DensityUtil.dp2px(100.0f);
                    }
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        if (p >= 2.05) {
                            clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 2f / 3);
                            clipH = height - DensityUtil.dp2px(200.0f);
                        } else {
                            clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 2f / 3);
                            clipH = height - DensityUtil.dp2px(150.0f);
                        }
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            if (p >= 2.05) {
                                clipW = Math.round((height - DensityUtil.dp2px(250.0f)) * 2f / 3);
                                clipH = height - DensityUtil.dp2px(250.0f);
                            } else {
                                clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 2f / 3);
                                clipH = height - DensityUtil.dp2px(200.0f);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            }
        } else if (aspectRatio == 2.66f) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            if (width >= height) {
                try {
                    clipW = width - DensityUtil.dp2px(20.0f);
                    // The height is the width divided by 2.66 and rounded. For example, 1020 gives
                    // 383 from 383.46.
                    clipH = Math.round(clipW / 2.66f * 1);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        clipW = width - DensityUtil.dp2px(100.0f);
                        clipH = Math.round(clipW / 2.66f * 1);
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            clipW = width - DensityUtil.dp2px(150.0f);
                            clipH = Math.round(clipW / 2.66f * 1);
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            } else {
                try {
                    clipW = width;
                    // For portrait sources the full width is kept. For example, 1080 wide gives
                    // 406 high from 406.02, centred vertically.
                    clipH = Math.round(clipW / 2.66f * 1);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        } else if (aspectRatio == 16f / 9) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            if (width >= height) {
                try {
                    clipW = width - DensityUtil.dp2px(20.0f);
                    // For example, 1020 wide gives 574 high, from 573.75 rounded.
                    clipH = Math.round(clipW / 16.0f * 9);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        clipW = width - DensityUtil.dp2px(100.0f);
                        clipH = Math.round(clipW / 16.0f * 9);
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            clipW = width - DensityUtil.dp2px(150.0f);
                            clipH = Math.round(clipW / 16.0f * 9);
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            } else {
                try {
                    clipW = width;
                    // For example, 1080 wide gives 608 high, because Math.round takes 607.5 up.
                    clipH = Math.round(clipW / 16.0f * 9);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        } else if (aspectRatio == 9f / 16) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            if (width >= height) {
                try {
                    clipH = height;
                    // Landscape sources keep the full height. For example, 1000 high gives 563
                    // wide from 562.5, so a 1600 wide image is cut at x = 518.
                    clipW = Math.round(clipH * 9f / 16);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, 0, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            } else {
                double p = height * 1.0f / width;
                try {
                    if (p >= 2.05) {
                        // For example, 1080x1920 with dp2px(100) = 300 gives 1620 high and 911
                        // wide. That is x = 84 after truncating 84.5, and y = 150, so it fits on
                        // the first attempt.
                        clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 9f / 16);
                        clipH = height - DensityUtil.dp2px(150.0f);
                    } else {
                        clipW = Math.round((height - DensityUtil.dp2px(100.0f)) * 9f / 16);
                        clipH = height - DensityUtil.dp2px(100.0f);
                    }
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        if (p >= 2.05) {
                            clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 9f / 16);
                            clipH = height - DensityUtil.dp2px(200.0f);
                        } else {
                            clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 9f / 16);
                            clipH = height - DensityUtil.dp2px(150.0f);
                        }
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            if (p >= 2.05) {
                                clipW = Math.round((height - DensityUtil.dp2px(250.0f)) * 9f / 16);
                                clipH = height - DensityUtil.dp2px(250.0f);
                            } else {
                                clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 9f / 16);
                                clipH = height - DensityUtil.dp2px(200.0f);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            }
        } else if (aspectRatio == 3f / 4) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            if (width >= height) {
                try {
                    clipH = height;
                    // Landscape sources keep the full height. For example, 1000 high gives 750
                    // wide, centred horizontally.
                    clipW = Math.round(clipH * 3f / 4);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, 0, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            } else {
                double p = height * 1.0f / width;
                try {
                    if (p >= 2.05) {
                        // For example, 1080x1920 with dp2px(100) = 300 gives 1620x1215, which is
                        // wider than the image, with x = -67. The 150dp retry gives 1470x1103,
                        // still too wide. The 200dp retry gives 1320x990 at x = 45, y = 300.
                        clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 3f / 4);
                        clipH = height - DensityUtil.dp2px(150.0f);
                    } else {
                        clipW = Math.round((height - DensityUtil.dp2px(100.0f)) * 3f / 4);
                        clipH = height - DensityUtil.dp2px(100.0f);
                    }
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        if (p >= 2.05) {
                            clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 3f / 4);
                            clipH = height - DensityUtil.dp2px(200.0f);
                        } else {
                            clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 3f / 4);
                            clipH = height - DensityUtil.dp2px(150.0f);
                        }
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            if (p >= 2.05) {
                                clipW = Math.round((height - DensityUtil.dp2px(250.0f)) * 3f / 4);
                                clipH = height - DensityUtil.dp2px(250.0f);
                            } else {
                                clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 3f / 4);
                                clipH = height - DensityUtil.dp2px(200.0f);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            }
        } else if (aspectRatio == 1.5f) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            if (width >= height) {
                try {
                    clipW = width - DensityUtil.dp2px(20.0f);
                    // The height is 2/3 of the reduced width. For example, 1020 gives 680.
                    clipH = Math.round(clipW / 3f * 2);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        clipW = width - DensityUtil.dp2px(100.0f);
                        clipH = Math.round(clipW / 3f * 2);
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            clipW = width - DensityUtil.dp2px(150.0f);
                            clipH = Math.round(clipW / 3f * 2);
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            } else {
                try {
                    // For portrait sources the full width is kept. For example, 1080 wide gives
                    // 720 high, which always fits below the height.
                    clipW = width;
                    clipH = Math.round(clipW / 3f * 2);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = blurBitmap(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        }
        // This runs after every call: when a branch succeeded, when every attempt failed, and when
        // no ratio matched. It therefore sees whichever bitmap is current at that moment.
        syncStickerSizeToBitmap();
    }

    private ImageView cancelButton;
    /**
     * Its progress, divided by 4, is the blur argument for every preview built in
     * applyAspectRatio.
     */
    private SeekBar opacitySeekBar;
    private LinearLayout layerDownTab;
    private LinearLayout deleteTab;

}
