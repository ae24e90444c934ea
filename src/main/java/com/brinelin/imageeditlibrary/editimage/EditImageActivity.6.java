package com.brinelin.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.base.common.imagezoom.ImageViewTouchBase;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.example.fontlibs.FontStickerContentLayout;
import com.bramerel.clipboard.ClipboardFrameView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责最后加载编辑图片的详情
 */
public class EditImageActivity extends BaseCommonActivity {
    public FontStickerContentLayout stickerContentLayout;
    public FrameLayout bottomPanelContainer;

    /**
     * Makes the given bitmap the current edit result: shows it fit to screen, resizes the overlays
     * to it, and saves it as a JPEG. Errors in either half, including OutOfMemoryError, are caught
     * and end that half silently.
     */
    @Override
    public void applyEditedBitmap(Bitmap bitmap){
        // 复制一份新的bitmap，不依赖传入的bitmap
        try {
            // This is a mutable copy, so later drawing on editedBitmap never changes the caller's
            // bitmap. If the copy throws, editedBitmap keeps its previous value, and that value is
            // what gets saved below.
            editedBitmap = bitmap.copy(bitmap.getConfig(), true);
            if (imageViewTouch != null) {
                imageViewTouch.setImageBitmap(editedBitmap);
                imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                // Scaling stays off so the bitmap rect keeps the fit-to-screen size that the
                // containers are sized to.
                imageViewTouch.setScaleEnabled(false);
            }

            // 这里要重新设置下容器最新的宽高
            getWindow().getDecorView().postDelayed(() -> {
                // Deferred by 400 ms so the view has had a chance to lay out the new bitmap.
                // getBitmapRect then gives the fitted on-screen bounds, and the photo container,
                // sticker layer and clip frame all take that size so the overlays line up with the
                // picture.
                RectF rectF = imageViewTouch.getBitmapRect();
                if (rectF!=null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                            photoContainer.getLayoutParams();
                    // Float sizes are truncated, so 719.8 becomes 719.
                    layoutParams.width = (int) rectF.width();
                    layoutParams.height = (int) rectF.height();
                    photoContainer.setLayoutParams(layoutParams);

                    layoutParams = (FrameLayout.LayoutParams)
                            stickerContentLayout.getLayoutParams();
                    layoutParams.width = (int) rectF.width();
                    layoutParams.height = (int) rectF.height();
                    stickerContentLayout.setLayoutParams(layoutParams);

                    if (clipboardFrameView != null) {
                        clipboardFrameView.setClipRectF(rectF);
                    }
                }
            }, 400);
        } catch (Exception | OutOfMemoryError error) {
        }

        // This runs even if the display step above threw. Each successful run overwrites
        // "edit.jpg" in the app's private files directory at JPEG quality 100 and stores its
        // absolute path under "edit_result_file_path".
        try {
            Bitmap temp = Bitmap.createBitmap(editedBitmap);
            File file = new File(getFilesDir(), "edit.jpg");
            FileOutputStream out = new FileOutputStream(file);
            temp.compress(Bitmap.CompressFormat.JPEG, 100, out);

            PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit().putString("edit_result_file_path", file.getAbsolutePath()).apply();
            out.flush();
            out.close();
        } catch (Exception | OutOfMemoryError exception) {
        }
    }


    public void applyCollageTemplate(int templateId,String templatePath){
        // Listing order matters only for ids 3, 4, 5, 7 and 10, which pick files by index; the
        // others match on names. Ids 3 to 5 need at least two files, and ids 7 and 10 need at
        // least one.
        List<File> files = FileUtil.listFiles(templatePath);
        ArrayList<String> paths = new ArrayList<>();
        for (int i=0;i<files.size();i++){
            paths.add(files.get(i).getAbsolutePath());
        }

        RectF rectF = imageViewTouch.getBitmapRect();
        // This is set for every id; id 0 then clears it again so the picture shows without a
        // frame.
        clipboardFrameView.setClipRectF(rectF);
        // Ids 1 and 2 build the same frame, as do 6, 8 and 9, and also 7 and 10. An id outside 0
        // to 10 leaves only the clip rect set above, with no new bitmaps and no invalidate.
        switch (templateId){
            case 0:{//原图
                clipboardFrameView.setClipRectF(null);
                clipboardFrameView.invalidate();
            }
            break;
            case 1:{
                String left_top = null;
                String right_top = null;
                String left_bottom = null;
                String right_bottom = null;
                for (int i =0;i< paths.size();i++) {
                    // Matching is by case-sensitive substring, and if several names match the same
                    // slot, the last one listed wins.
                    if (paths.get(i).contains("leftTop.png"))
                    {
                        left_top = paths.get(i);
                    }else if (paths.get(i).contains("rightTop.png"))
                    {
                        right_top = paths.get(i);
                    }else if (paths.get(i).contains("leftBottom.png"))
                    {
                        left_bottom = paths.get(i);
                    }else if (paths.get(i).contains("rightBottom.png"))
                    {
                        right_bottom = paths.get(i);
                    }
                }

                // decodeFile gives null for a missing name, and the scaling below then throws, so
                // all four corner files must be in the folder.
                Bitmap bit1 = BitmapFactory.decodeFile(left_top);
                Bitmap bit2 = BitmapFactory.decodeFile(right_top);
                Bitmap bit3 = BitmapFactory.decodeFile(left_bottom);
                Bitmap bit4 = BitmapFactory.decodeFile(right_bottom);
                // Each corner is scaled to a quarter of the displayed width, keeping its aspect
                // ratio. For a rect 803.7 wide and a 400x300 image, the width is 803/4 = 200
                // (truncated first) and the height is 300 * (803.7/4/400) = 150.
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bit1, (int) rectF.width() / 4, (int) (bit1.getHeight() * ((rectF.width() / 4f / bit1.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bit2, (int) rectF.width() / 4, (int) (bit2.getHeight() * ((rectF.width() / 4f / bit2.getWidth()))), true);
                Bitmap cutBmp3 = Bitmap.createScaledBitmap(bit3, (int) rectF.width() / 4, (int) (bit3.getHeight() * ((rectF.width() / 4f / bit3.getWidth()))), true);
                Bitmap cutBmp4 = Bitmap.createScaledBitmap(bit4, (int) rectF.width() / 4, (int) (bit4.getHeight() * ((rectF.width() / 4f / bit4.getWidth()))), true);
                // setCornerVisibility and setBitmaps share one slot order. Files named leftTop,
                // rightTop, leftBottom and rightBottom go to slots 0, 2, 5 and 7, and a flag is
                // true exactly where a bitmap is passed, so keep both lists in step.
                clipboardFrameView.setCornerVisibility(true,false,true,false,false,true,false,true);
                clipboardFrameView.setBitmaps(cutBmp1, null, cutBmp2, null, null,cutBmp3, null, cutBmp4);
                clipboardFrameView.invalidate();
            }
            break;
            case 2:{
                String left_top = null;
                String right_top = null;
                String left_bottom = null;
                String right_bottom = null;
                for (int i =0;i< paths.size();i++) {
                    if (paths.get(i).contains("leftTop.png"))
                    {
                        left_top = paths.get(i);
                    }else if (paths.get(i).contains("rightTop.png"))
                    {
                        right_top = paths.get(i);
                    }else if (paths.get(i).contains("leftBottom.png"))
                    {
                        left_bottom = paths.get(i);
                    }else if (paths.get(i).contains("rightBottom.png"))
                    {
                        right_bottom = paths.get(i);
                    }
                }

                Bitmap bit1 = BitmapFactory.decodeFile(left_top);
                Bitmap bit2 = BitmapFactory.decodeFile(right_top);
                Bitmap bit3 = BitmapFactory.decodeFile(left_bottom);
                Bitmap bit4 = BitmapFactory.decodeFile(right_bottom);
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bit1, (int) rectF.width() / 4, (int) (bit1.getHeight() * ((rectF.width() / 4f / bit1.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bit2, (int) rectF.width() / 4, (int) (bit2.getHeight() * ((rectF.width() / 4f / bit2.getWidth()))), true);
                Bitmap cutBmp3 = Bitmap.createScaledBitmap(bit3, (int) rectF.width() / 4, (int) (bit3.getHeight() * ((rectF.width() / 4f / bit3.getWidth()))), true);
                Bitmap cutBmp4 = Bitmap.createScaledBitmap(bit4, (int) rectF.width() / 4, (int) (bit4.getHeight() * ((rectF.width() / 4f / bit4.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(true,false,true,false,false,true,false,true);
                clipboardFrameView.setBitmaps(cutBmp1, null, cutBmp2, null, null,cutBmp3, null, cutBmp4);
                clipboardFrameView.invalidate();
            }
            break;
            case 3:{//上下
                Bitmap bmp = null;
                Bitmap bmp2 = null;
                // Index 0 is the top image only when its name contains "top.png". Any other name
                // makes index 1 the top and index 0 the bottom (slots 1 and 6).
                if (paths.get(0).contains("top.png")){
                    bmp = BitmapFactory.decodeFile(paths.get(0));
                    bmp2 = BitmapFactory.decodeFile(paths.get(1));
                }else {
                    bmp = BitmapFactory.decodeFile(paths.get(1));
                    bmp2 = BitmapFactory.decodeFile(paths.get(0));
                }
                // Scaled to the full displayed width, with height by aspect ratio: a 600x150 strip
                // on an 800-wide rect becomes 800x200.
                Bitmap cutBmp = Bitmap.createScaledBitmap(bmp, (int) rectF.width(), (int) (bmp.getHeight() * ((rectF.width() / bmp.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bmp2, (int) rectF.width(), (int) (bmp2.getHeight() * ((rectF.width() / bmp2.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(false,true,false,false,false,false,true,false);
                clipboardFrameView.setBitmaps(null,cutBmp, null, null, null, null, cutBmp2, null);
                clipboardFrameView.invalidate();
            }
            break;
            case 4:{//左右
                Bitmap bmp = null;
                Bitmap bmp2 = null;
                if (paths.get(0).contains("left.png")){
                    bmp = BitmapFactory.decodeFile(paths.get(0));
                    bmp2 = BitmapFactory.decodeFile(paths.get(1));
                }else {
                    bmp = BitmapFactory.decodeFile(paths.get(1));
                    bmp2 = BitmapFactory.decodeFile(paths.get(0));
                }
                // Side strips are fitted to the displayed height instead, with width by aspect
                // ratio: 100x500 on a 1000-high rect becomes 200x1000. They fill slots 3 and 4.
                Bitmap cutBmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * ((rectF.height() / bmp.getHeight()))), (int) rectF.height(), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bmp2, (int) (bmp2.getWidth() * ((rectF.height() / bmp2.getHeight()))), (int) rectF.height(), true);
                clipboardFrameView.setCornerVisibility(false,false,false,true,true,false,false,false);
                clipboardFrameView.setBitmaps(null,null, null, cutBmp, cutBmp2,null, null, null);
                clipboardFrameView.invalidate();
            }
            break;
            case 5:{
                Bitmap bmp = null;
                Bitmap bmp2 = null;
                // The file whose name contains "rightTop.png" goes to slot 2 and the other to slot
                // 5. Each is half the displayed width, so 800 gives 400.
                if (paths.get(0).contains("rightTop.png")){
                    bmp = BitmapFactory.decodeFile(paths.get(0));
                    bmp2 = BitmapFactory.decodeFile(paths.get(1));
                }else {
                    bmp = BitmapFactory.decodeFile(paths.get(1));
                    bmp2 = BitmapFactory.decodeFile(paths.get(0));
                }
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bmp, (int) rectF.width()/2, (int) (bmp .getHeight() * ((rectF.width() / 2f / bmp.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bmp2, (int) rectF.width()/2, (int) (bmp2 .getHeight() * ((rectF.width() / 2f / bmp2.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(false,false,true,false,false,true,false,false);
                clipboardFrameView.setBitmaps(null,null,cutBmp1, null, null,cutBmp2, null, null);
                clipboardFrameView.invalidate();
            }
            break;
            case 6:{
                String top = null;
                String left_bottom = null;
                String right_bottom = null;

                for (int i =0;i< paths.size();i++) {
                    // The match is case-sensitive, so names such as "leftTop.png" are not taken
                    // for the top strip.
                    if (paths.get(i).contains("top.png"))
                    {
                        top = paths.get(i);
                    }else if (paths.get(i).contains("leftBottom.png"))
                    {
                        left_bottom = paths.get(i);
                    }else if (paths.get(i).contains("rightBottom.png"))
                    {
                        right_bottom = paths.get(i);
                    }
                }

                Bitmap bit1 = BitmapFactory.decodeFile(top);
                Bitmap bit2 = BitmapFactory.decodeFile(left_bottom);
                Bitmap bit3 = BitmapFactory.decodeFile(right_bottom);
                // The top strip spans the full width, and each of the two bottom corners takes a
                // quarter.
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bit1, (int) rectF.width(), (int) (bit1.getHeight() * ((rectF.width() / bit1.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bit2,(int) rectF.width()/4, (int) (bit2.getHeight() * ((rectF.width() / 4f / bit2.getWidth()))), true);
                Bitmap cutBmp3 = Bitmap.createScaledBitmap(bit3, (int) rectF.width()/4, (int) (bit3.getHeight() * ((rectF.width() / 4f / bit3.getWidth()))), true);

                clipboardFrameView.setCornerVisibility(false,true,false,false,false,true,false,true);
                clipboardFrameView.setBitmaps(null,cutBmp1, null, null, null,cutBmp2, null, cutBmp3);
                clipboardFrameView.invalidate();
            }
            break;
            case 7:{
                // Only the first listed file is used, as a full-width strip in slot 1.
                Bitmap bmp = BitmapFactory.decodeFile(paths.get(0));
                Bitmap cutBmp = Bitmap.createScaledBitmap(bmp, (int) rectF.width(), (int) (bmp.getHeight() * ((rectF.width() / bmp.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(false,true,false,false,false,false,false,false);
                clipboardFrameView.setBitmaps(null,cutBmp, null, null, null, null, null, null);
                clipboardFrameView.invalidate();
            }
            break;
            case 8:{
                String top = null;
                String left_bottom = null;
                String right_bottom = null;
                for (int i =0;i< paths.size();i++) {
                    if (paths.get(i).contains("top.png"))
                    {
                        top = paths.get(i);
                    }else if (paths.get(i).contains("leftBottom.png"))
                    {
                        left_bottom = paths.get(i);
                    }else if (paths.get(i).contains("rightBottom.png"))
                    {
                        right_bottom = paths.get(i);
                    }
                }

                Bitmap bit1 = BitmapFactory.decodeFile(top);
                Bitmap bit2 = BitmapFactory.decodeFile(left_bottom);
                Bitmap bit3 = BitmapFactory.decodeFile(right_bottom);
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bit1, (int) rectF.width(), (int) (bit1.getHeight() * ((rectF.width() / bit1.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bit2,(int) rectF.width()/4, (int) (bit2.getHeight() * ((rectF.width() / 4f / bit2.getWidth()))), true);
                Bitmap cutBmp3 = Bitmap.createScaledBitmap(bit3, (int) rectF.width()/4, (int) (bit3.getHeight() * ((rectF.width() / 4f / bit3.getWidth()))), true);

                clipboardFrameView.setCornerVisibility(false,true,false,false,false,true,false,true);
                clipboardFrameView.setBitmaps(null,cutBmp1, null, null, null,cutBmp2, null, cutBmp3);
                clipboardFrameView.invalidate();
            }
            break;
            case 9:{
                String top = null;
                String left_bottom = null;
                String right_bottom = null;
                for (int i =0;i< paths.size();i++) {
                    if (paths.get(i).contains("top.png"))
                    {
                        top = paths.get(i);
                    }else if (paths.get(i).contains("leftBottom.png"))
                    {
                        left_bottom = paths.get(i);
                    }else if (paths.get(i).contains("rightBottom.png"))
                    {
                        right_bottom = paths.get(i);
                    }
                }

                Bitmap bit1 = BitmapFactory.decodeFile(top);
                Bitmap bit2 = BitmapFactory.decodeFile(left_bottom);
                Bitmap bit3 = BitmapFactory.decodeFile(right_bottom);
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bit1, (int) rectF.width(), (int) (bit1.getHeight() * ((rectF.width() / bit1.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bit2,(int) rectF.width()/4, (int) (bit2.getHeight() * ((rectF.width() / 4f / bit2.getWidth()))), true);
                Bitmap cutBmp3 = Bitmap.createScaledBitmap(bit3, (int) rectF.width()/4, (int) (bit3.getHeight() * ((rectF.width() / 4f / bit3.getWidth()))), true);

                clipboardFrameView.setCornerVisibility(false,true,false,false,false,true,false,true);
                clipboardFrameView.setBitmaps(null,cutBmp1, null, null, null,cutBmp2, null, cutBmp3);
                clipboardFrameView.invalidate();
            }
            break;
            case 10:{
                Bitmap bmp = BitmapFactory.decodeFile(paths.get(0));
                Bitmap cutBmp = Bitmap.createScaledBitmap(bmp, (int) rectF.width(), (int) (bmp .getHeight() * ((rectF.width() / bmp.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(false,true,false,false,false,false,false,false);
                clipboardFrameView.setBitmaps(null,cutBmp, null, null, null, null, null, null);
                clipboardFrameView.invalidate();
            }
            break;
        }
    }
}
