package com.bramerel.clipboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.base.common.imagezoom.ImageViewTouch;
import com.common.code.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClipboardActivity extends AppCompatActivity {

    public ImageViewTouch imageView;

    private ClipboardFrameFragment effectController;


    private FrameLayout filterLayout;


    private ClipboardFrameView frameView;

    private boolean adReady = false;

    /**
     * Builds a frame from the image files in path and draws it on frameView at the image's
     * on-screen bounds. Position 0 clears the frame, position 1 needs the four corner files by
     * name, and positions 2 to 10 pick files by list index.
     */
    public void applyFlowerFrame(int position, String path) {

        // Only absolute paths are kept, so the corner lookups below match against the full path
        // string.
        List<File> files1 = FileUtil.listFiles(path);

        ArrayList<String> assets = new ArrayList<>();
        for (int i = 0; i < files1.size(); i++) {
            assets.add(files1.get(i).getAbsolutePath());
        }

        Bitmap bitmap1;
        Bitmap bitmap2;
        Bitmap bitmap3;
        Bitmap bitmap4;
        Bitmap newB1;
        Bitmap newB2;
        Bitmap newB3;
        Bitmap newB4;

        // The frame is clipped to where the image is shown now. Applying a frame again after zoom
        // or a layout change picks up the new bounds.
        RectF rectF = imageView.getBitmapRect();
        frameView.setClipRectF(rectF);
        switch (position) {
            case 0:{
                // Position 0 drops the clip rect set above, so no frame is drawn at all.
                adReady = false;
                frameView.setClipRectF(null);
                frameView.invalidate();
                break;
            }
            case 1:{
                adReady = false;

                String path1 = null;
                String path2 = null;
                String path3 = null;
                String path4 = null;
                // Matching is by substring on the path. A later file that also matches overwrites
                // the earlier one.
                for (int i = 0; i < assets.size(); i++) {
                    if (assets.get(i).contains("leftTop.png")) {
                        path1 = assets.get(i);
                    } else if (assets.get(i).contains("rightTop.png")) {
                        path2 = assets.get(i);
                    } else if (assets.get(i).contains("leftBottom.png")) {
                        path3 = assets.get(i);
                    } else if (assets.get(i).contains("rightBottom.png")) {
                        path4 = assets.get(i);
                    }
                }

                // All four corner files must be present and decodable, because each result is
                // scaled at once with no null check.
                bitmap1 = BitmapFactory.decodeFile(path1);
                bitmap2 = BitmapFactory.decodeFile(path2);
                bitmap3 = BitmapFactory.decodeFile(path3);
                bitmap4 = BitmapFactory.decodeFile(path4);

                // Every piece is a quarter of the image width, and its height keeps the source
                // aspect ratio. For example, a 1000 px rect and a 200x300 source give 250x375. The
                // width is integer-divided, so the rect must be at least 4 px wide, because
                // createScaledBitmap rejects a zero width.
                newB1 = Bitmap.createScaledBitmap(bitmap1, (int) rectF.width() / 4, (int) (bitmap1.getHeight() * ((float) (rectF.width() / 4) / bitmap1.getWidth())), true);
                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width() / 4, (int) (bitmap2.getHeight() * ((float) (rectF.width() / 4) / bitmap2.getWidth())), true);
                newB3 = Bitmap.createScaledBitmap(bitmap3, (int) rectF.width() / 4, (int) (bitmap3.getHeight() * ((float) (rectF.width() / 4) / bitmap3.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 4, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 4) / bitmap4.getWidth())), true);

                // The visibility flags mirror which of the eight setBitmaps slots get a bitmap.
                // Here the corner images go to slots 1, 3, 6 and 8.
                frameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                frameView.setBitmaps(newB1, null, newB2, null, null,
                        newB3, null, newB4);
                frameView.invalidate();
                break;
            }
            case 2:{
                adReady = true;
                // Either listing order is handled by testing index 0. The folder must still hold
                // these two images first, since whatever is not at index 0 is taken from index 1.
                if (assets.get(0).contains("rightTop.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width() / 4, (int) (bitmap2.getHeight() * ((float) (rectF.width() / 4) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 4, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 4) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null, null, newB2, null, null,
                        newB4, null, null);
                frameView.invalidate();
                break;
            }
            case 3:{
                adReady = true;
                // A single image is used, so the folder needs at least one file. It is scaled to
                // the full rect width and placed in slot 7 alone.
                bitmap2 = BitmapFactory.decodeFile(assets.get(0));

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width(), (int) (bitmap2.getHeight() * ((float) (rectF.width()) / bitmap2.getWidth())), true);

                frameView.setCornerVisibility(false, false, false, false, false, false, true, false);
                frameView.setBitmaps(null, null, null, null, null,
                        null, newB2, null);
                frameView.invalidate();
                break;
            }
            case 4:{
                adReady = true;
                if (assets.get(0).contains("leftTop.png")) {
                    bitmap1 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap1 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                // This case uses half-width pieces, so a 1000 px rect and a 400x400 source give
                // 500x500.
                newB1 = Bitmap.createScaledBitmap(bitmap1, (int) rectF.width() / 2, (int) (bitmap1.getHeight() * ((float) (rectF.width() / 2) / bitmap1.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 2, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 2) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(true, false, false, false, false, false, false, true);
                frameView.setBitmaps(newB1, null, null, null, null,
                        null, null, newB4);
                frameView.invalidate();
                break;
            }
            case 5:{
                adReady = true;
                if (assets.get(0).contains("rightTop.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width() / 2, (int) (bitmap2.getHeight() * ((float) (rectF.width() / 2) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 2, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 2) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null, null, newB2, null, null,
                        newB4, null, null);
                frameView.invalidate();

                break;
            }
            case 6:{
                adReady = true;
                // Unlike the corner cases, this check looks for "top.png" in lower case. Cases 6,
                // 7 and 10 run the same steps, and only the folder read differs.
                if (assets.get(0).contains("top.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width(), (int) (bitmap2.getHeight() * ((float) (rectF.width()) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width(), (int) (bitmap4.getHeight() * ((float) (rectF.width()) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, newB2, null, null, null,
                        null, newB4, null);
                frameView.invalidate();

                break;
            }
            case 7:{
                adReady = true;
                if (assets.get(0).contains("top.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width(), (int) (bitmap2.getHeight() * ((float) (rectF.width()) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width(), (int) (bitmap4.getHeight() * ((float) (rectF.width()) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, newB2, null, null, null,
                        null, newB4, null);
                frameView.invalidate();

                break;
            }
            case 8:{
                adReady = true;
                if (assets.get(0).contains("rightTop.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width() / 2, (int) (bitmap2.getHeight() * ((float) (rectF.width() / 2) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 2, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 2) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null, null, newB2, null, null,
                        newB4, null, null);
                frameView.invalidate();

                break;
            }
            case 9:{
                adReady = true;
                if (assets.get(0).contains("rightTop.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width() / 2, (int) (bitmap2.getHeight() * ((float) (rectF.width() / 2) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 2, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 2) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null, null, newB2, null, null,
                        newB4, null, null);
                frameView.invalidate();

                break;
            }
            case 10:{
                adReady = true;
                if (assets.get(0).contains("top.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width(), (int) (bitmap2.getHeight() * ((float) (rectF.width()) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width(), (int) (bitmap4.getHeight() * ((float) (rectF.width()) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, newB2, null, null, null,
                        null, newB4, null);
                frameView.invalidate();

                break;
            }

        }
    }


    // Re-applies the frame stored in preferences, then hides the frame panel.
    public void applySavedFrame() {
        // A position of -1 is the stored value for "no frame". The mode defaults to 1 when none is
        // saved.
        int position = PreferenceManager.getDefaultSharedPreferences(this).getInt("select_item_position", -1);
        int mode = PreferenceManager.getDefaultSharedPreferences(this).getInt("select_item_mode", 1);
        if (position == -1) {
            frameView.setClipRectF(null);
            frameView.invalidate();
        } else {
            if(mode == 1){
                // Folders are numbered from 1, so position 0 reads Cartoon_Frame_1. Each mode
                // reads its own folder family, and a mode outside 1 to 4 applies nothing.
                applyFrameTemplate(position, getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Cartoon_Frame_" + (position + 1));
            }else if(mode == 2){
                applyClipLayout(position, getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Festival_Frame_" + (position + 1));
            }else if(mode == 3){
                applyFlowerFrame(position, getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Flower_Frame_" + (position + 1));
            }else if(mode == 4){
                applyTemplate(position, getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Nature_Frame_" + (position + 1));
            }
        }
        // The panel is hidden whether or not a frame was applied.
        filterLayout.setVisibility(View.GONE);
        I1().k().o(effectController).i();
    }


    /**
     * This runs the same teardown as the end of applySavedFrame and leaves the current frame
     * unchanged.
     */
    public void hideFramePanel() {
        filterLayout.setVisibility(View.GONE);
        I1().k().o(effectController).i();
    }


}
