package com.brinelin.imageeditlibrary.editimage;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditImageActivity extends BaseCommonActivity {

    public void applyFlowerFrame(int position, String dirPath) {
        // Absolute paths are kept in listing order. Cases 2 to 10 read indexes 0 and 1 directly,
        // so those layouts need at least one or two files in the directory.
        List<File> list = FileUtil.listFiles(dirPath);
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            strings.add(list.get(i).getAbsolutePath());
        }
        // The clip rect is set to the image's displayed bounds before any frame is chosen.
        // Positions above 10 match no case, so only this clip rect changes: no bitmaps are set and
        // the view is not invalidated.
        RectF bitmapRect = imageViewTouch.getBitmapRect();
        clipboardFrameView.setClipRectF(bitmapRect);
        switch (position) {
            case 0:
                // Position 0 clears the clip rect that was just set, so no frame is drawn.
                clipboardFrameView.setClipRectF(null);
                clipboardFrameView.invalidate();
                break;
            case 1:
                // Corner pieces are picked by their file names
                String leftTopPath = null;
                String rightTopPath = null;
                String leftBottomPath = null;
                String rightBottomPath = null;
                for (int i = 0; i < strings.size(); i++) {
                    if (strings.get(i).contains("leftTop.png")) {
                        leftTopPath = strings.get(i);
                    } else if (strings.get(i).contains("rightTop.png")) {
                        rightTopPath = strings.get(i);
                    } else if (strings.get(i).contains("leftBottom.png")) {
                        leftBottomPath = strings.get(i);
                    } else if (strings.get(i).contains("rightBottom.png")) {
                        rightBottomPath = strings.get(i);
                    }
                }
                Bitmap leftTop = BitmapFactory.decodeFile(leftTopPath);
                Bitmap rightTop = BitmapFactory.decodeFile(rightTopPath);
                Bitmap leftBottom = BitmapFactory.decodeFile(leftBottomPath);
                Bitmap rightBottom = BitmapFactory.decodeFile(rightBottomPath);
                // Each corner is scaled to a quarter of the image width, keeping its aspect ratio.
                // For example, a 1000-wide rect and a 100x150 piece give 1000/4 = 250 wide and 150
                // * (250f/100) = 375 high. The width cast truncates before dividing, while the
                // height uses the float quarter.
                leftTop = Bitmap.createScaledBitmap(leftTop, (int) bitmapRect.width() / 4, (int) (leftTop.getHeight() * ((bitmapRect.width() / 4f) / leftTop.getWidth())), true);
                rightTop = Bitmap.createScaledBitmap(rightTop, (int) bitmapRect.width() / 4, (int) (rightTop.getHeight() * ((bitmapRect.width() / 4f) / rightTop.getWidth())), true);
                leftBottom = Bitmap.createScaledBitmap(leftBottom, (int) bitmapRect.width() / 4, (int) (leftBottom.getHeight() * ((bitmapRect.width() / 4f) / leftBottom.getWidth())), true);
                rightBottom = Bitmap.createScaledBitmap(rightBottom, (int) bitmapRect.width() / 4, (int) (rightBottom.getHeight() * ((bitmapRect.width() / 4f) / rightBottom.getWidth())), true);
                // The eight edge flags and the eight bitmap slots use the same order. Here slots
                // 0, 2, 5 and 7 receive leftTop, rightTop, leftBottom and rightBottom, and only
                // those flags are true.
                clipboardFrameView.setFrameEdges(true, false, true, false, false, true, false, true);
                clipboardFrameView.setFrameBitmaps(leftTop, null, rightTop, null, null, leftBottom, null, rightBottom);
                clipboardFrameView.invalidate();
                break;
            case 2:
                Bitmap bmp0;
                Bitmap bmp1;
                // The listing order is not relied on. Only the first name is checked, so exactly
                // two files are expected and the other one is taken as bmp1.
                if (strings.get(0).contains("rightTop.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width() / 4, (int) (bmp0.getHeight() * ((bitmapRect.width() / 4f) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width() / 4, (int) (bmp1.getHeight() * ((bitmapRect.width() / 4f) / bmp1.getWidth())), true);
                clipboardFrameView.setFrameEdges(false, false, true, false, false, true, false, false);
                clipboardFrameView.setFrameBitmaps(null, null, bmp0, null, null, bmp1, null, null);
                clipboardFrameView.invalidate();
                break;
            case 3:
                Bitmap bmp = BitmapFactory.decodeFile(strings.get(0));
                // The width ratio is float division because RectF.width() is a float. For example,
                // 1000 / 500 = 2.0 doubles a 500x80 strip to 1000x160.
                bmp = Bitmap.createScaledBitmap(bmp, (int) bitmapRect.width(), (int) (bmp.getHeight() * (bitmapRect.width() / bmp.getWidth())), true);
                clipboardFrameView.setFrameEdges(false, false, false, false, false, false, true, false);
                clipboardFrameView.setFrameBitmaps(null, null, null, null, null, null, bmp, null);
                clipboardFrameView.invalidate();
                break;
            case 4:
                if (strings.get(0).contains("leftTop.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                // The two pieces are scaled to half the image width and placed in opposite corner
                // slots, 0 and 7.
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width() / 2, (int) (bmp0.getHeight() * ((bitmapRect.width() / 2f) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width() / 2, (int) (bmp1.getHeight() * ((bitmapRect.width() / 2f) / bmp1.getWidth())), true);
                clipboardFrameView.setFrameEdges(true, false, false, false, false, false, false, true);
                clipboardFrameView.setFrameBitmaps(bmp0, null, null, null, null, null, null, bmp1);
                clipboardFrameView.invalidate();
                break;
            case 5:
                if (strings.get(0).contains("rightTop.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width() / 2, (int) (bmp0.getHeight() * ((bitmapRect.width() / 2f) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width() / 2, (int) (bmp1.getHeight() * ((bitmapRect.width() / 2f) / bmp1.getWidth())), true);
                clipboardFrameView.setFrameEdges(false, false, true, false, false, true, false, false);
                clipboardFrameView.setFrameBitmaps(null, null, bmp0, null, null, bmp1, null, null);
                clipboardFrameView.invalidate();
                break;
            case 6:
                // contains() is case-sensitive, so "rightTop.png" and "leftTop.png" do not match
                // "top.png". The file named with "top.png" goes to slot 1 and the other goes to
                // slot 6.
                if (strings.get(0).contains("top.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width(), (int) (bmp0.getHeight() * ((bitmapRect.width()) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width(), (int) (bmp1.getHeight() * ((bitmapRect.width()) / bmp1.getWidth())), true);
                clipboardFrameView.setFrameEdges(false, true, false, false, false, false, true, false);
                clipboardFrameView.setFrameBitmaps(null, bmp0, null, null, null, null, bmp1, null);
                clipboardFrameView.invalidate();
                break;
            case 7:
                if (strings.get(0).contains("top.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width(), (int) (bmp0.getHeight() * ((bitmapRect.width()) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width(), (int) (bmp1.getHeight() * ((bitmapRect.width()) / bmp1.getWidth())), true);
                clipboardFrameView.setFrameEdges(false, true, false, false, false, false, true, false);
                clipboardFrameView.setFrameBitmaps(null, bmp0, null, null, null, null, bmp1, null);
                clipboardFrameView.invalidate();
                break;
            case 8:
                if (strings.get(0).contains("rightTop.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width() / 2, (int) (bmp0.getHeight() * ((bitmapRect.width() / 2f) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width() / 2, (int) (bmp1.getHeight() * ((bitmapRect.width() / 2f) / bmp1.getWidth())), true);
                clipboardFrameView.setFrameEdges(false, false, true, false, false, true, false, false);
                clipboardFrameView.setFrameBitmaps(null, null, bmp0, null, null, bmp1, null, null);
                clipboardFrameView.invalidate();
                break;
            case 9:
                if (strings.get(0).contains("rightTop.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width() / 2, (int) (bmp0.getHeight() * ((bitmapRect.width() / 2f) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width() / 2, (int) (bmp1.getHeight() * ((bitmapRect.width() / 2f) / bmp1.getWidth())), true);
                clipboardFrameView.setFrameEdges(false, false, true, false, false, true, false, false);
                clipboardFrameView.setFrameBitmaps(null, null, bmp0, null, null, bmp1, null, null);
                clipboardFrameView.invalidate();
                break;
            case 10:
                if (strings.get(0).contains("top.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width(), (int) (bmp0.getHeight() * ((bitmapRect.width()) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width(), (int) (bmp1.getHeight() * ((bitmapRect.width()) / bmp1.getWidth())), true);
                clipboardFrameView.setFrameEdges(false, true, false, false, false, false, true, false);
                clipboardFrameView.setFrameBitmaps(null, bmp0, null, null, null, null, bmp1, null);
                clipboardFrameView.invalidate();
                break;
        }
    }

    public void applySavedFrame(){
        // A missing position defaults to 0, which is the first frame. A missing mode defaults to
        // 1.
        int savedFramePosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("select_item_position", 0);
        int type = PreferenceManager.getDefaultSharedPreferences(this).getInt("select_item_mode", 1);
        // -1 means no frame is saved. The frame is cleared whatever the mode is.
        if (savedFramePosition == -1) {
            clipboardFrameView.setClipRectF(null);
            clipboardFrameView.invalidate();
        } else if (type == 1) {
            // Positions are zero-based, but directory suffixes start at 1. For example, position 2
            // reads ".../PhotoEditor/Cartoon_Frame_3".
            String decorationImgRawDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Cartoon_Frame_" + (savedFramePosition + 1);
            applyCollageLayout(savedFramePosition, decorationImgRawDir);
        } else if (type == 2) {
            String decorationImgRawDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Festival_Frame_" + (savedFramePosition + 1);
            applyCollageTemplate(savedFramePosition, decorationImgRawDir);
        } else if (type == 3) {
            String decorationImgRawDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Flower_Frame_" + (savedFramePosition + 1);
            applyFlowerFrame(savedFramePosition, decorationImgRawDir);
        } else if (type == 4) {
            String decorationImgRawDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Nature_Frame_" + (savedFramePosition + 1);
            applyCollageLayout2(savedFramePosition, decorationImgRawDir);
        }
    }

}
