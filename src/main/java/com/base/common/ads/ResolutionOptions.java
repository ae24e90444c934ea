/*
 * Turns a source image's pixel size into a list of save-size choices: the original size, plus
 * 1080-wide and 720-wide options whose heights keep the source aspect ratio. Their labels depend
 * on how the source width compares with 1080 and 720. getFileResolutionOptions first reads the
 * file's dimensions without decoding pixels, and swaps them when EXIF reports a 90 or 270 degree
 * rotation. It falls back to the caller's size when a read dimension is zero. resolutionLabel maps
 * a chosen option back to a short tag.
 */
package com.base.common.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;

import com.base.common.popup.Selection;
import com.base.common.popup.SizeOption;
import com.brinelin.imageeditlibrary.StringRes;

/**
 * Generates save resolution options based on source image size.
 */
public class ResolutionOptions {

    /**
     * Get a short name for the selected resolution
     */
    public static String resolutionLabel(Selection selection) {
        // A null selection or item throws instead of returning a tag.
        if (selection == null) {
            throw new RuntimeException("saveOption = null");
        }
        if (selection.getItem() == null) {
            throw new RuntimeException("saveOption.getResolution() = null");
        }
        // The label is checked before the width, so an item labelled exactly "Original" reports
        // "Original" even when it is 1080 or 720 wide. Otherwise a width of 1080 or 720 gives that
        // number, and any other width gives null.
        if ("Original".equals(selection.getItem().getLabel())) {
            return "Original";
        }
        if (1080 == selection.getItem().getWidth()) {
            return "1080";
        }
        return 720 == selection.getItem().getWidth() ? "720" : null;
    }

    /**
     * Build resolution options based on image dimensions
     */
    public static ArrayList<SizeOption> buildResolutionOptions(Resources resources, int width, int height) {
        // Heights come from width divided by aspect and are truncated. For example, 3000x2000 has
        // a ratio of 1.5, which gives 1080x720 and 720x480. A height of 0 makes the ratio
        // infinite, so both derived heights become 0.
        float aspectRatio = (width * 1.0f) / height;
        ArrayList<SizeOption> options = new ArrayList();
        
        // The three branches cover every width, so the list always holds three options in the
        // order original, 1080, 720. Only the labels change: from 1080 up the 1080 option is
        // recommended, from 720 to 1079 it is upscaled, and below 720 it is upscaled while 720 is
        // recommended.
        if (width >= 1080) {
            options.add(new SizeOption(resources.getString(StringRes.resolutionOriginal), width, height));
            options.add(new SizeOption(resources.getString(StringRes.resolutionRecommended), 1080, (int) (1080 / aspectRatio)));
            options.add(new SizeOption(resources.getString(StringRes.resolutionReduced), 720, (int) (720 / aspectRatio)));
        } else if (width >= 720 && width < 1080) {
            options.add(new SizeOption(resources.getString(StringRes.resolutionOriginal), width, height));
            options.add(new SizeOption(resources.getString(StringRes.resolutionUpscaled), 1080, (int) (1080 / aspectRatio)));
            options.add(new SizeOption(resources.getString(StringRes.resolutionReduced), 720, (int) (720 / aspectRatio)));
        } else if (width < 720) {
            options.add(new SizeOption(resources.getString(StringRes.resolutionOriginal), width, height));
            options.add(new SizeOption(resources.getString(StringRes.resolutionUpscaled), 1080, (int) (1080 / aspectRatio)));
            options.add(new SizeOption(resources.getString(StringRes.resolutionRecommended), 720, (int) (720 / aspectRatio)));
        }
        
        return options;
    }

    /**
     * Load image dimensions and generate resolution options
     */
    public static ArrayList<SizeOption> getFileResolutionOptions(Context context, Resources resources, String imagePath, int width, int height) {
        BitmapFactory.Options options;
        ParcelFileDescriptor pfd;
        int imgWidth = width;
        int imgHeight = height;

        int rotation;

        // A path that contains the package name and is not in the public picture directory is read
        // directly from the file, whatever the API level.
        if (imagePath.contains(context.getPackageName()) && !BitmapLoader.isInPublicPictureDir(imagePath)) {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixel memory
            // is allocated.
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, boundsOptions);
            rotation = BitmapLoader.readExifRotation(context, imagePath);
            // A 90 or 270 degree rotation swaps the dimensions, so a 4000x3000 file with rotation
            // 90 is treated as 3000x4000.
            if (rotation != 90 && rotation != 270) {
                imgWidth = boundsOptions.outWidth;
                imgHeight = boundsOptions.outHeight;
            } else {
                imgWidth = boundsOptions.outHeight;
                imgHeight = boundsOptions.outWidth;
            }
        } else if (Build.VERSION.SDK_INT >= 29) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            pfd = null;
            try {
                pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(MediaStoreHelper.getImageUri(context, imagePath), "");
                if (!(pfd == null || pfd.getFileDescriptor() == null)) {
                    BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                }
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception e2) {
                    }
                }
            } catch (Exception e3) {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable th) {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception e4) {
                    }
                }
                throw th;
            }
            // The rotation is read by path even when the bounds came from the descriptor.
            rotation = BitmapLoader.readExifRotation(context, imagePath);
            if (rotation != 90 && rotation != 270) {
                imgWidth = options.outWidth;
                imgHeight = options.outHeight;
            } else {
                imgWidth = options.outHeight;
                imgHeight = options.outWidth;
            }
        } else {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            rotation = BitmapLoader.readExifRotation(context, imagePath);
            if (rotation != 90 && rotation != 270) {
                imgWidth = options.outWidth;
                imgHeight = options.outHeight;
            } else {
                imgWidth = options.outHeight;
                imgHeight = options.outWidth;
            }
        }
        // If either read dimension is 0, the caller's width and height are used instead.
        if (!(imgWidth == 0 || imgHeight == 0)) {
            width = imgWidth;
            height = imgHeight;
        }

        return buildResolutionOptions(resources, width, height);
    }

    /**
     * Build resolution options for the given size
     */
    public static ArrayList<SizeOption> getSizeOptions(Resources resources, int width, int height) {
        // Skips the file entirely and builds options from the given size as it is.
        return buildResolutionOptions(resources, width, height);
    }
}
