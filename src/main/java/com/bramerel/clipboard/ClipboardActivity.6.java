package com.bramerel.clipboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import androidx.appcompat.app.AppCompatActivity;
import com.base.common.imagezoom.ImageViewTouch;
import com.common.code.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClipboardActivity extends AppCompatActivity {

    public ImageViewTouch imageView;
    private ClipboardFrameView frameView;

    private boolean adReady = false;

    // Loads the frame images found in folderPath, scales them to the width (or height)
    // of the displayed bitmap and places them on the frame view according to style.
    public void applyClipLayout(int style, String folderPath){
        // The paths are collected once, and every style below looks up its pieces by name in this
        // list.
        List<File> fileList = FileUtil.listFiles(folderPath);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            list.add(fileList.get(i).getAbsolutePath());
        }
        RectF bit = imageView.getBitmapRect();
        // The clip rect is set to the displayed bitmap's rect before any style is applied. Style 0
        // then sets it back to null.
        frameView.setClipRectF(bit);
        switch (style){
            case 0:
                // adReady is false only for styles 0 and 1. Every other known style sets it to
                // true, and an unknown style leaves it unchanged.
                adReady = false;
                frameView.setClipRectF(null);
                frameView.invalidate();
                break;
            case 1:
                adReady = false;
                String LT = null, RT = null, LB = null, RB = null;
                // When more than one file name contains the same key, the last one in the listing
                // wins.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).contains("leftTop.png")){
                        LT = list.get(i);
                    }else if (list.get(i).contains("rightTop.png")){
                        RT = list.get(i);
                    }else if (list.get(i).contains("leftBottom.png")){
                        LB = list.get(i);
                    }else if (list.get(i).contains("rightBottom.png")){
                        RB = list.get(i);
                    }
                }
                // Each name must have been found in the folder. A null or undecodable path gives
                // no bitmap to scale, and a rect narrower than 4 pixels gives a zero target width.
                // Bitmap.createScaledBitmap rejects both.
                Bitmap LTbitmap = BitmapFactory.decodeFile(LT);
                Bitmap RTbitmap = BitmapFactory.decodeFile(RT);
                Bitmap LBbitmap = BitmapFactory.decodeFile(LB);
                Bitmap RBbitmap = BitmapFactory.decodeFile(RB);

                // The cast binds before the division, so the width is the whole-pixel bitmap width
                // divided by four, while the height keeps the float ratio. For a bitmap rect
                // 1003.6 wide and a 200x100 corner image, the result is 250 wide and 100 * (250.9
                // / 200) = 125 high, so the aspect ratio is kept.
                Bitmap LTbitmap_new = Bitmap.createScaledBitmap(LTbitmap, (int)bit.width()/4, (int) (LTbitmap.getHeight() *((bit.width()/4f)/(float)LTbitmap.getWidth())), true);
                Bitmap RTbitmap_new = Bitmap.createScaledBitmap(RTbitmap, (int)bit.width()/4, (int) (RTbitmap.getHeight() *((bit.width()/4f)/(float)RTbitmap.getWidth())), true);
                Bitmap LBbitmap_new = Bitmap.createScaledBitmap(LBbitmap, (int)bit.width()/4, (int) (LBbitmap.getHeight() *((bit.width()/4f)/(float)LBbitmap.getWidth())), true);
                Bitmap RBbitmap_new = Bitmap.createScaledBitmap(RBbitmap, (int)bit.width()/4, (int) (RBbitmap.getHeight() *((bit.width()/4f)/(float)RBbitmap.getWidth())), true);

                // The eight flags follow the same slot order as setBitmaps. A flag is true exactly
                // where a bitmap is passed.
                frameView.setCornerVisibility(true, false, true, false,
                        false, true, false, true);
                // Across this switch, the eight slots are filled in this order: left-top, top,
                // right-top, left, right, left-bottom, bottom, right-bottom. Every style that sets
                // bitmaps passes all eight, so pieces from an earlier style are replaced with
                // null.
                frameView.setBitmaps(LTbitmap_new, null, RTbitmap_new,
                        null, null, LBbitmap_new,  null, RBbitmap_new);
                frameView.invalidate();
                break;
            case 2:
                adReady = true;
                String LTT = null, RTT = null, LBB = null, RBB = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).contains("leftTop.png")){
                        LTT = list.get(i);
                    }else if (list.get(i).contains("rightTop.png")){
                        RTT = list.get(i);
                    }else if (list.get(i).contains("leftBottom.png")){
                        LBB = list.get(i);
                    }else if (list.get(i).contains("rightBottom.png")){
                        RBB = list.get(i);
                    }
                }
                Bitmap LTbitmapp = BitmapFactory.decodeFile(LTT);
                Bitmap RTbitmapp = BitmapFactory.decodeFile(RTT);
                Bitmap LBbitmapp = BitmapFactory.decodeFile(LBB);
                Bitmap RBbitmapp = BitmapFactory.decodeFile(RBB);

                Bitmap LTbitmapp_new = Bitmap.createScaledBitmap(LTbitmapp, (int)bit.width()/4, (int) (LTbitmapp.getHeight() *((bit.width()/4f)/(float)LTbitmapp.getWidth())), true);
                Bitmap RTbitmapp_new = Bitmap.createScaledBitmap(RTbitmapp, (int)bit.width()/4, (int) (RTbitmapp.getHeight() *((bit.width()/4f)/(float)RTbitmapp.getWidth())), true);
                Bitmap LBbitmapp_new = Bitmap.createScaledBitmap(LBbitmapp, (int)bit.width()/4, (int) (LBbitmapp.getHeight() *((bit.width()/4f)/(float)LBbitmapp.getWidth())), true);
                Bitmap RBbitmapp_new = Bitmap.createScaledBitmap(RBbitmapp, (int)bit.width()/4, (int) (RBbitmapp.getHeight() *((bit.width()/4f)/(float)RBbitmapp.getWidth())), true);

                frameView.setCornerVisibility(true, false, true, false,
                        false, true, false, true);
                frameView.setBitmaps(LTbitmapp_new, null, RTbitmapp_new,
                        null, null, LBbitmapp_new,  null, RBbitmapp_new);
                frameView.invalidate();
                break;
            case 3:
                adReady = true;
                Bitmap top = null,bot = null;
                // This relies on the folder holding two files, with the listing order not fixed.
                // Whichever file name contains "top.png" becomes the top piece, and the other file
                // becomes the bottom piece.
                if (list.get(0).contains("top.png")){
                    top = BitmapFactory.decodeFile(list.get(0));
                    bot = BitmapFactory.decodeFile(list.get(1));
                }else {
                    top = BitmapFactory.decodeFile(list.get(1));
                    bot = BitmapFactory.decodeFile(list.get(0));
                }
                // Top and bottom pieces span the full bitmap width, with their height scaled by
                // the same factor.
                Bitmap top_new1 = Bitmap.createScaledBitmap(top, (int)bit.width(), (int) (top.getHeight() *((bit.width())/(float)top.getWidth())), true);
                Bitmap bot_new1 = Bitmap.createScaledBitmap(bot, (int)bit.width(), (int) (bot.getHeight() *((bit.width())/(float)bot.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false,
                        false, false, true, false);
                frameView.setBitmaps(null, top_new1, null,
                        null, null, null,  bot_new1, null);
                frameView.invalidate();
                break;
            case 4:
                adReady = true;
                Bitmap left = null,right = null;
                if (list.get(0).contains("left.png")){
                    left = BitmapFactory.decodeFile(list.get(0));
                    right = BitmapFactory.decodeFile(list.get(1));
                }else {
                    left = BitmapFactory.decodeFile(list.get(1));
                    right = BitmapFactory.decodeFile(list.get(0));
                }
                // Side pieces are fitted to the bitmap height instead of the width. For a 50x400
                // image and a rect 800 high, the result is 100 wide and 800 high.
                Bitmap left_new1 = Bitmap.createScaledBitmap(left, (int) (left.getWidth() *((bit.height())/(float)left.getHeight())), (int)bit.height(), true);
                Bitmap right_new1 = Bitmap.createScaledBitmap(right, (int) (right.getWidth() *((bit.height())/(float)right.getHeight())), (int)bit.height(), true);

                frameView.setCornerVisibility(false, false,  false, true,
                        true, false, false, false);
                frameView.setBitmaps(null, null,  null, left_new1,
                        right_new1, null,  null, null);
                frameView.invalidate();
                break;
            case 5:
                adReady = true;
                Bitmap leftt = null,rightt = null;
                // The file whose name contains "rightTop.png" goes into the third slot, the one
                // style 1 uses for the right-top corner. The other file goes into the sixth slot,
                // the one style 1 uses for the left-bottom corner. Each piece is half the bitmap
                // width.
                if (list.get(0).contains("rightTop.png")){
                    leftt = BitmapFactory.decodeFile(list.get(0));
                    rightt = BitmapFactory.decodeFile(list.get(1));
                }else {
                    leftt = BitmapFactory.decodeFile(list.get(1));
                    rightt = BitmapFactory.decodeFile(list.get(0));
                }
                Bitmap lefttt = Bitmap.createScaledBitmap(leftt, (int)bit.width()/2, (int) (leftt.getHeight() *(((bit.width()/2f))/(float)leftt.getWidth())), true);
                Bitmap righttt = Bitmap.createScaledBitmap(rightt, (int)bit.width()/2, (int) (rightt.getHeight() *(((bit.width()/2f))/(float)rightt.getWidth())), true);

                frameView.setCornerVisibility(false, false,  true, false,
                        false, true, false, false);
                frameView.setBitmaps(null, null,  lefttt, null,
                        null, righttt,  null, null);
                frameView.invalidate();
                break;
            case 6:
                adReady = true;
                String TD = null, LBDL = null, RBDL = null;
                for (int i = 0; i < list.size(); i++) {
                    // Matching is case-sensitive, so "leftTop.png" and "rightTop.png" do not match
                    // "top.png". Only a file whose name contains "top.png" in lower case fills the
                    // top slot.
                    if (list.get(i).contains("top.png")){
                        TD = list.get(i);
                    }else if (list.get(i).contains("leftBottom.png")){
                        LBDL = list.get(i);
                    }else if (list.get(i).contains("rightBottom.png")){
                        RBDL = list.get(i);
                    }
                }
                Bitmap topdl = BitmapFactory.decodeFile(TD);
                Bitmap leftBottomdl = BitmapFactory.decodeFile(LBDL);
                Bitmap rightBottomdl = BitmapFactory.decodeFile(RBDL);

                // The top piece spans the full width, and the two bottom corners take a quarter of
                // the width each.
                Bitmap topdl_new = Bitmap.createScaledBitmap(topdl, (int)bit.width(), (int) (topdl.getHeight() *((bit.width())/(float)topdl.getWidth())), true);
                Bitmap leftBottomdl_new = Bitmap.createScaledBitmap(leftBottomdl, (int)bit.width()/4, (int) (leftBottomdl.getHeight() *((bit.width()/4f)/(float)leftBottomdl.getWidth())), true);
                Bitmap rightBottomdl_new = Bitmap.createScaledBitmap(rightBottomdl, (int)bit.width()/4, (int) (rightBottomdl.getHeight() *((bit.width()/4f)/(float)rightBottomdl.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false,
                        false, true, false, true);
                frameView.setBitmaps(null, topdl_new,  null, null,
                        null, leftBottomdl_new,  null, rightBottomdl_new);
                frameView.invalidate();
                break;
            case 7:
                adReady = true;
                // Only the first listed file is used, so the folder is expected to hold that
                // single top image.
                Bitmap top1 = BitmapFactory.decodeFile(list.get(0));
                Bitmap top_new11 = Bitmap.createScaledBitmap(top1, (int)bit.width(), (int) (top1.getHeight() *((bit.width())/(float)top1.getWidth())), true);
                frameView.setCornerVisibility(false, true, false, false,
                        false, false, false, false);
                frameView.setBitmaps(null, top_new11, null, null,
                        null, null,  null, null);
                frameView.invalidate();
                break;
            case 8:
                adReady = true;
                String TJ = null, LBJ = null, RBJ = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).contains("top.png")){
                        TJ = list.get(i);
                    }else if (list.get(i).contains("leftBottom.png")){
                        LBJ = list.get(i);
                    }else if (list.get(i).contains("rightBottom.png")){
                        RBJ = list.get(i);
                    }
                }
                Bitmap topjieji = BitmapFactory.decodeFile(TJ);
                Bitmap leftBottomjieji = BitmapFactory.decodeFile(LBJ);
                Bitmap rightBottomjieji = BitmapFactory.decodeFile(RBJ);

                Bitmap topjieji_new = Bitmap.createScaledBitmap(topjieji, (int)bit.width(), (int) (topjieji.getHeight() *((bit.width())/(float)topjieji.getWidth())), true);
                Bitmap leftBottomjieji_new = Bitmap.createScaledBitmap(leftBottomjieji, (int)bit.width()/4, (int) (leftBottomjieji.getHeight() *((bit.width()/4f)/(float)leftBottomjieji.getWidth())), true);
                Bitmap rightBottomjieji_new = Bitmap.createScaledBitmap(rightBottomjieji, (int)bit.width()/4, (int) (rightBottomjieji.getHeight() *((bit.width()/4f)/(float)rightBottomjieji.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false,
                        false, true, false, true);
                frameView.setBitmaps(null, topjieji_new,  null, null,
                        null, leftBottomjieji_new,  null, rightBottomjieji_new);
                frameView.invalidate();
                break;
            case 9:
                adReady = true;
                String TB = null, LBB1 = null, RBB1 = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).contains("top.png")){
                        TB = list.get(i);
                    }else if (list.get(i).contains("leftBottom.png")){
                        LBB1 = list.get(i);
                    }else if (list.get(i).contains("rightBottom.png")){
                        RBB1 = list.get(i);
                    }
                }
                Bitmap topbi = BitmapFactory.decodeFile(TB);
                Bitmap leftBottombi = BitmapFactory.decodeFile(LBB1);
                Bitmap rightBottombi = BitmapFactory.decodeFile(RBB1);

                Bitmap topbi_new = Bitmap.createScaledBitmap(topbi, (int)bit.width(), (int) (topbi.getHeight() *((bit.width())/(float)topbi.getWidth())), true);
                Bitmap leftBottombi_new = Bitmap.createScaledBitmap(leftBottombi, (int)bit.width()/4, (int) (leftBottombi.getHeight() *((bit.width()/4f)/(float)leftBottombi.getWidth())), true);
                Bitmap rightBottombi_new = Bitmap.createScaledBitmap(rightBottombi, (int)bit.width()/4, (int) (rightBottombi.getHeight() *((bit.width()/4f)/(float)rightBottombi.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false,
                        false, true, false, true);
                frameView.setBitmaps(null, topbi_new,  null, null,
                        null, leftBottombi_new,  null, rightBottombi_new);
                frameView.invalidate();
                break;
            case 10:
                adReady = true;
                Bitmap top2 = BitmapFactory.decodeFile(list.get(0));
                Bitmap top_new2 = Bitmap.createScaledBitmap(top2, (int)bit.width(), (int) (top2.getHeight() *((bit.width())/(float)top2.getWidth())), true);
                frameView.setCornerVisibility(false, true, false, false,
                        false, false, false, false);
                frameView.setBitmaps(null, top_new2, null, null,
                        null, null,  null, null);
                frameView.invalidate();
                break;
            default:
                break;
        }
    }
}
