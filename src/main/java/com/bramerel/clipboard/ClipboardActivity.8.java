package com.bramerel.clipboard;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.StringRes;
import com.bramerel.sticker.Sticker;
import com.bramerel.sticker.StickerItem;
import com.bramerel.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClipboardActivity extends AppCompatActivity {
    private TextView captionFive;
    private TextView titleText;

    public FrameLayout canvasContainer;
    private Bitmap previewBitmap2;
    private FrameLayout cropFrame;
    public ImageViewTouch imageView;
    public StickerView stickerView;

    private FrameLayout contentLayout;
    private ClipboardFragment bgFragment;
    private ClipboardFragment2 backgroundFragment;
    private ClipboardRatioFragment frameMenu;
    private LinearLayout borderTab;

    private RectF cropRect;
    private boolean cropFull;

    private ClipboardFrameView frameView;
    private SaveBitmapTask saveTask;

    private Bitmap originalBitmap;

    // Loads the frame pieces of the chosen template from its folder, scales them to the image and places them on the frame view.
    public void applyTemplate(int type, String folderName) {

        List<File> objects = FileUtil.listFiles(folderName);
        List<String> path = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            path.add(objects.get(i).getAbsolutePath());
        }
        // Every piece is sized against this rectangle, so the frame fits the image as it is
        // displayed when this method runs.
        RectF rectF = imageView.getBitmapRect();
        // The clip is set for every type, including unknown ones that fall through to default.
        // Only type 0 clears it again.
        frameView.setClipRectF(rectF);

        switch (type) {
            case 0:
                // Types 0 and 1 clear adReady, and every other known type sets it.
                adReady = false;
                frameView.setClipRectF(null);
                frameView.invalidate();
                break;
            case 1: {
                adReady = false;
                Bitmap bmLeft, bmRight;

                // The folder listing order is not relied on. Whichever file of the pair has this
                // name is taken as the left piece and the other as the right, so the folder must
                // hold at least two files.
                if (path.get(0).contains("leftTop.png"))
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(0));
                    bmRight = BitmapFactory.decodeFile(path.get(1));
                }
                else
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(1));
                    bmRight = BitmapFactory.decodeFile(path.get(0));
                }
                // The width is cast to int before halving, while the height ratio uses the float
                // half. For a 1081.6 px wide image and a 400x200 piece, the width is 1081/2 = 540
                // and the height is 200 * (540.8 / 400) = 270.
                bmLeft = Bitmap.createScaledBitmap(bmLeft, (int) rectF.width()/2, (int) (bmLeft.getHeight() * (rectF.width()/2.0f / bmLeft.getWidth())), true);
                bmRight = Bitmap.createScaledBitmap(bmRight, (int) rectF.width()/2, (int) (bmRight.getHeight() * (rectF.width()/2.0f / bmRight.getWidth())), true);
                // The eight visibility flags and the eight bitmap slots use the same order. Each
                // flag is true exactly where a bitmap is passed in the next call.
                frameView.setBorderVisible(true, false, false, false, false, false, false, true);
                frameView.setBorderBitmaps(bmLeft, null, null, null, null, null, null, bmRight);
                frameView.invalidate();
            }
            break;
            case 2: {
                adReady = true;
                Bitmap bmTop, bmBottom;
                // The file whose path contains "rightTop.png" becomes the top piece, and the other
                // file becomes the bottom piece. This template also needs two files.
                if (path.get(0).contains("rightTop.png"))
                {
                    bmTop = BitmapFactory.decodeFile(path.get(0));
                    bmBottom = BitmapFactory.decodeFile(path.get(1));
                }
                else
                {
                    bmTop = BitmapFactory.decodeFile(path.get(1));
                    bmBottom = BitmapFactory.decodeFile(path.get(0));
                }
                bmTop = Bitmap.createScaledBitmap(bmTop, (int) rectF.width()/2, (int) (bmTop.getHeight() * (rectF.width()/2.0f / bmTop.getWidth())), true);
                bmBottom = Bitmap.createScaledBitmap(bmBottom, (int) rectF.width()/2, (int) (bmBottom.getHeight() * (rectF.width()/2.0f / bmBottom.getWidth())), true);

                frameView.setBorderVisible(false, false, true, false, false, true, false, false);
                frameView.setBorderBitmaps(null, null, bmTop, null, null, bmBottom, null, null);
                frameView.invalidate();
            }break;
            case 3: {
                adReady = true;
                Bitmap frame;
                // Single-piece templates use the first listed file whatever its name, scaled to
                // the full image width.
                frame = BitmapFactory.decodeFile(path.get(0));
                frame = Bitmap.createScaledBitmap(frame, (int) rectF.width(), (int) (frame.getHeight() * (rectF.width() / frame.getWidth())), true);
                frameView.setBorderVisible(false, true, false, false, false, false, false, false);
                frameView.setBorderBitmaps(null, frame, null, null, null, null, null, null);
                frameView.invalidate();
            }
            break;
            case 4: {
                adReady = true;
                String topLeftPath = null;
                String topRightPath = null;
                String bottomLeftPath = null;
                String bottomRightPath = null;
                for (int i = 0; i < path.size(); i++) {
                    // Matching uses contains on the whole absolute path and is case-sensitive, so
                    // "leftBottom.png" never matches "bottom.png". All four corner files must be
                    // present, because a missing one leaves its path null and the scaling below
                    // fails.
                    if (path.get(i).contains("leftTop.png")) {
                        topLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightTop.png")) {
                        topRightPath = path.get(i);
                    } else if (path.get(i).contains("leftBottom.png")) {
                        bottomLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightBottom.png")) {
                        bottomRightPath = path.get(i);
                    }
                }
                // Corner pieces are scaled to a quarter of the image width, keeping their aspect
                // ratio. For an 800 px wide image and a 100x150 piece, the result is 200x300.
                Bitmap topLeft = BitmapFactory.decodeFile(topLeftPath);
                Bitmap topRight = BitmapFactory.decodeFile(topRightPath);
                Bitmap bottomLeft = BitmapFactory.decodeFile(bottomLeftPath);
                Bitmap bottomRight = BitmapFactory.decodeFile(bottomRightPath);
                topLeft = Bitmap.createScaledBitmap(topLeft, (int) rectF.width()/4, (int) (topLeft.getHeight() * (rectF.width()/4.0f / topLeft.getWidth())), true);
                topRight = Bitmap.createScaledBitmap(topRight, (int) rectF.width()/4, (int) (topRight.getHeight() * (rectF.width()/4.0f / topRight.getWidth())), true);
                bottomLeft = Bitmap.createScaledBitmap(bottomLeft, (int) rectF.width()/4, (int) (bottomLeft.getHeight() * (rectF.width()/4.0f / bottomLeft.getWidth())), true);
                bottomRight = Bitmap.createScaledBitmap(bottomRight, (int) rectF.width()/4, (int) (bottomRight.getHeight() * (rectF.width()/4.0f / bottomRight.getWidth())), true);
                frameView.setBorderVisible(true, false, true, false, false, true, false, true);
                frameView.setBorderBitmaps(topLeft, null, topRight, null, null, bottomLeft, null, bottomRight);
                frameView.invalidate();
            }
            break;
            case 5: {
                adReady = true;
                Bitmap bmLeft, bmRight;
                if (path.get(0).contains("left.png"))
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(0));
                    bmRight = BitmapFactory.decodeFile(path.get(1));
                }
                else
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(1));
                    bmRight = BitmapFactory.decodeFile(path.get(0));
                }
                // Side pieces are scaled to the full image height and keep their aspect ratio. For
                // an 800 px tall image and a 60x400 piece, the result is 120x800.
                bmLeft = Bitmap.createScaledBitmap(bmLeft, (int) (bmLeft.getWidth() * (rectF.height() / bmLeft.getHeight())), (int) (rectF.height()), true);
                bmRight = Bitmap.createScaledBitmap(bmRight, (int) (bmRight.getWidth() * (rectF.height() / bmRight.getHeight())),(int) rectF.height(), true);

                frameView.setBorderVisible(false, false, false, true, true, false, false, false);
                frameView.setBorderBitmaps(null, null, null, bmLeft, bmRight, null, null, null);
                frameView.invalidate();
            }
            break;
            case 6: {
                adReady = true;
                Bitmap bmLeft, bmRight;
                if (path.get(0).contains("left.png"))
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(0));
                    bmRight = BitmapFactory.decodeFile(path.get(1));
                }
                else
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(1));
                    bmRight = BitmapFactory.decodeFile(path.get(0));
                }

                bmLeft = Bitmap.createScaledBitmap(bmLeft, (int) (bmLeft.getWidth() * (rectF.height() / bmLeft.getHeight())), (int) (rectF.height()), true);
                bmRight = Bitmap.createScaledBitmap(bmRight, (int) (bmRight.getWidth() * (rectF.height() / bmRight.getHeight())),(int) rectF.height(), true);
                frameView.setBorderVisible(false, false, false, true, true, false, false, false);
                frameView.setBorderBitmaps(null, null, null, bmLeft, bmRight, null, null, null);
                frameView.invalidate();

            }
            break;
            case 7: {
                adReady = true;
                Bitmap frame;
                frame = BitmapFactory.decodeFile(path.get(0));
                frame = Bitmap.createScaledBitmap(frame, (int) rectF.width(), (int) (frame.getHeight() * (rectF.width() / frame.getWidth())), true);
                frameView.setBorderVisible(false, true, false, false, false, false, false, false);
                frameView.setBorderBitmaps(null, frame, null, null, null, null, null, null);
                frameView.invalidate();
            }
            break;
            case 8: {
                adReady = true;
                String topLeftPath = null;
                String topRightPath = null;
                String bottomLeftPath = null;
                String bottomRightPath = null;
                for (int i = 0; i < path.size(); i++) {
                    if (path.get(i).contains("leftTop.png")) {
                        topLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightTop.png")) {
                        topRightPath = path.get(i);
                    } else if (path.get(i).contains("leftBottom.png")) {
                        bottomLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightBottom.png")) {
                        bottomRightPath = path.get(i);
                    }
                }
                Bitmap topLeft = BitmapFactory.decodeFile(topLeftPath);
                Bitmap topRight = BitmapFactory.decodeFile(topRightPath);
                Bitmap bottomLeft = BitmapFactory.decodeFile(bottomLeftPath);
                Bitmap bottomRight = BitmapFactory.decodeFile(bottomRightPath);
                topLeft = Bitmap.createScaledBitmap(topLeft, (int) rectF.width()/4, (int) (topLeft.getHeight() * (rectF.width()/4.0f / topLeft.getWidth())), true);
                topRight = Bitmap.createScaledBitmap(topRight, (int) rectF.width()/4, (int) (topRight.getHeight() * (rectF.width()/4.0f / topRight.getWidth())), true);
                bottomLeft = Bitmap.createScaledBitmap(bottomLeft, (int) rectF.width()/4, (int) (bottomLeft.getHeight() * (rectF.width()/4.0f / bottomLeft.getWidth())), true);
                bottomRight = Bitmap.createScaledBitmap(bottomRight, (int) rectF.width()/4, (int) (bottomRight.getHeight() * (rectF.width()/4.0f / bottomRight.getWidth())), true);
                frameView.setBorderVisible(true, false, true, false, false, true, false, true);
                frameView.setBorderBitmaps(topLeft, null, topRight, null, null, bottomLeft, null, bottomRight);
                frameView.invalidate();
            }
            break;
            case 9: {
                adReady = true;
                String topLeftPath = null;
                String topRightPath = null;
                String bottomLeftPath = null;
                String bottomRightPath = null;
                String bottomPath = null;
                for (int i = 0; i < path.size(); i++) {
                    if (path.get(i).contains("leftTop.png")) {
                        topLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightTop.png")) {
                        topRightPath = path.get(i);
                    } else if (path.get(i).contains("leftBottom.png")) {
                        bottomLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightBottom.png")) {
                        bottomRightPath = path.get(i);
                    } else if (path.get(i).contains("bottom.png")) {
                        bottomPath = path.get(i);
                    }
                }
                Bitmap topLeft = BitmapFactory.decodeFile(topLeftPath);
                Bitmap topRight = BitmapFactory.decodeFile(topRightPath);
                Bitmap bottomLeft = BitmapFactory.decodeFile(bottomLeftPath);
                Bitmap bottomRight = BitmapFactory.decodeFile(bottomRightPath);
                Bitmap bottom = BitmapFactory.decodeFile(bottomPath);

                topLeft = Bitmap.createScaledBitmap(topLeft, (int) rectF.width() / 4, (int) (topLeft.getHeight()* (rectF.width() / 4.0f / topLeft.getWidth())), true);
                // This corner is scaled like the other corners.
                topRight = Bitmap.createScaledBitmap(topRight, (int) rectF.width() / 4, (int) (topRight.getHeight()* (rectF.width() / 4.0f / topRight.getWidth())), true);
                bottomLeft = Bitmap.createScaledBitmap(bottomLeft, (int) rectF.width() / 4, (int) (bottomLeft.getHeight()* (rectF.width() / 4.0f / bottomLeft.getWidth())), true);
                bottomRight = Bitmap.createScaledBitmap(bottomRight, (int) rectF.width() / 4, (int) (bottomRight.getHeight()* (rectF.width() / 4.0f / bottomRight.getWidth())), true);
                // The bottom strip takes the full image width and keeps its aspect ratio.
                bottom = Bitmap.createScaledBitmap(bottom, (int) rectF.width(), (int) (bottom.getHeight() * (rectF.width() / bottom.getWidth())), true);

                frameView.setBorderVisible(true, false, true, false, false, true, true, true);
                frameView.setBorderBitmaps(topLeft, null, topRight, null, null, bottomLeft, bottom, bottomRight);
                frameView.invalidate();
            }
            break;
            case 10: {
                adReady = true;
                Bitmap bmLeft, bmRight;
                // The file whose path contains "leftBottom.png" goes to the bottom-left slot, and
                // the other file goes to the bottom-right slot.
                if (path.get(0).contains("leftBottom.png"))
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(0));
                    bmRight = BitmapFactory.decodeFile(path.get(1));
                }
                else
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(1));
                    bmRight = BitmapFactory.decodeFile(path.get(0));
                }
                bmLeft = Bitmap.createScaledBitmap(bmLeft, (int) rectF.width()/4, (int) (bmLeft.getHeight() * (rectF.width()/4.0f / bmLeft.getWidth())), true);
                bmRight = Bitmap.createScaledBitmap(bmRight, (int) rectF.width()/4, (int) (bmRight.getHeight() * (rectF.width()/4.0f / bmRight.getWidth())), true);
                frameView.setBorderVisible(false, false, false, false, false, true, false, true);
                frameView.setBorderBitmaps(null, null, null, null, null, bmLeft, null, bmRight);
                frameView.invalidate();
            }
            break;
            default:
                break;
        }
    }

    public void closePanel() {
        // Both panel methods hide the content area and run the same call chain on frameMenu.
        contentLayout.setVisibility(View.GONE);
        I1().k().o(frameMenu).i();
    }

    public void dismissPanel() {
        contentLayout.setVisibility(View.GONE);
        I1().k().o(frameMenu).i();
    }

    public void saveImage() {
        try {
            // The sticker border and icons are hidden before capturing so they do not appear in
            // the saved image. They are not turned back on here.
            stickerView.setShowBorder(false);
            stickerView.setShowIcons(false);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // With a transparent background, only the selected sticker is saved, at its drawable's
            // intrinsic size, without the canvas behind it.
            if (sp.getBoolean("is_select_transparent_bg", false)) {
                Sticker sticker = stickerView.getCurrentSticker();
                // If no sticker is selected, the method returns without saving and without showing
                // a message.
                if (sticker == null) return;
                // A sticker whose drawable is of another type throws here, and the catch below
                // reports a failed save.
                FilteredImageDrawable de = (FilteredImageDrawable) sticker.getDrawable();
                Bitmap bitmap = Bitmap.createBitmap(de.getIntrinsicWidth(), de.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                de.draw(new Canvas(bitmap));

                // Any earlier save task is cancelled, so only the newest request writes a file.
                if (saveTask != null) {
                    saveTask.cancel(true);
                }
                saveTask = new SaveBitmapTask();
                saveTask.execute(bitmap);
            } else {
                Bitmap bitmap = BitmapUtil.captureView(canvasContainer);
                // The capture covers the whole container, so it is cut down to cropRect unless the
                // full area is chosen. Each edge is rounded on its own: left 10.4 becomes 10, and
                // width 500.5 becomes 501.
                if (!cropFull) {
                    bitmap = BitmapUtil.cropBitmap(bitmap,
                            Math.round(cropRect.left), Math.round(cropRect.top),
                            Math.round(cropRect.width()), Math.round(cropRect.height()), true);
                }
                if (saveTask != null) {
                    saveTask.cancel(true);
                }
                saveTask = new SaveBitmapTask();
                saveTask.execute(bitmap);
            }
        } catch (Exception e) {
            ToastUtils2.makeText(ClipboardActivity.this, StringRes.save_failed, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns a mutable copy so callers can draw on it without touching the preview. If
     * previewBitmap2 is null or cannot be copied, it falls back to originalBitmap.
     */
    public Bitmap getBitmapCopy() {
        try {
            return previewBitmap2.copy(previewBitmap2.getConfig(), true);
        } catch (Exception e) {
            return originalBitmap.copy(originalBitmap.getConfig(), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 18 adds the picked image as a new sticker. Codes 19 and 20 hand the path to the
        // matching background fragment if that fragment exists.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            // This assumes a non-null result intent whenever the result is OK.
            String path = MediaStoreHelper.getRealPath(this, data.getData());
            if (path != null) {
                try {
                    // The image is decoded off the main thread, and the sticker is built and added
                    // on the UI thread because it changes views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = BitmapLoader.loadBitmap(ClipboardActivity.this, path);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FilteredImageDrawable de = new FilteredImageDrawable();
                                        // The same bitmap serves as both the displayed image and
                                        // the filter source.
                                        de.setBitmap(bitmap);
                                        de.setSourceBitmap(bitmap);
                                        de.setIntensity(50);
                                        de.setMode(0);
                                        de.setTintColor(0xffffffff);
                                        de.setEnabled(true);
                                        StickerItem stickerItem = new StickerItem(de);
                                        stickerView.addSticker(stickerItem, 1);
                                        stickerView.setShowBorder(false);
                                        stickerView.setShowIcons(false);
                                    } catch (Exception | OutOfMemoryError ignored) {
                                    }
                                }
                            });

                        }
                    }).start();

                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        } else if (requestCode == 19 && resultCode == RESULT_OK) {
            String path = MediaStoreHelper.getRealPath(this, data.getData());
            // The path may be null here, and the fragment receives it unchanged.
            if(bgFragment != null) bgFragment.onImagePicked(path);
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            String path = MediaStoreHelper.getRealPath(this, data.getData());
            if(backgroundFragment != null) backgroundFragment.onImagePicked(path);
        }
    }
    private boolean adReady = false;
}
