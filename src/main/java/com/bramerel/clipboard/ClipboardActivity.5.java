package com.bramerel.clipboard;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.popup.Selection;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.LayoutRes;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.bramerel.sticker.Sticker;
import com.bramerel.sticker.StickerItem;
import com.bramerel.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen that holds the zoomable image, the sticker layer on top of it, the frame overlay,
 * and the background and border panels.
 */
public class ClipboardActivity extends AppCompatActivity {

    private ClipboardFrameView frameView;

    /**
     * Backup written by confirmBlur and read by restoreOriginalBitmap; skipped when null or
     * recycled.
     */
    private Bitmap originalBitmap;
    private Bitmap processedBitmap;
    public StickerView stickerView;
    public ImageViewTouch imageView;

    private TextView titleText;
    /**
     * Set by applyFrameTemplate: false for no frame and for template 1, true for every other
     * template.
     */
    private boolean adReady = false;

    // 设置贴纸属性
    public void updateStickerAttributes(int borderWidth, int cornerRadius, boolean isAsset,
                                        int selectedColor, Bitmap originalBackgroundBitmap) {
        // Any failure is swallowed and leaves the sticker unchanged, including a drawable that is
        // not a FilteredImageDrawable.
        try {
            Sticker currentSticker = stickerView.getCurrentSticker();
            if (currentSticker != null) {
                FilteredImageDrawable drawable = (FilteredImageDrawable) currentSticker.getDrawable();
                if (drawable != null) {
                    drawable.setBorderWidth(borderWidth);
                    drawable.setCornerRadius(cornerRadius);
                    drawable.setAsset(isAsset);
                    drawable.setSelectedColor(selectedColor);
                    drawable.setBackgroundBitmap(originalBackgroundBitmap);
                    // 强制刷新贴纸
                    drawable.invalidateSelf();
                    // The same drawable is wrapped in a new item and swapped in for the current
                    // sticker, so the view takes up the new attributes.
                    StickerItem sticker = new StickerItem(drawable);
                    stickerView.replace(sticker);
                }
            }
        } catch (Exception ignore) {
        }
    }

    // 调整贴纸大小
    public void syncStickerSizeToBitmap() {
        // Deferred 400 ms so the image view has finished layout and its bitmap rect matches the
        // current image. The sticker layer is then resized to it, truncated to whole pixels.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                RectF bitmapRect = imageView.getBitmapRect();
                // When the image view reports no rect, the sticker layer keeps its old size.
                if (bitmapRect != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                    params.width = (int) bitmapRect.width();
                    params.height = (int) bitmapRect.height();
                    stickerView.setLayoutParams(params);
                }
            }
        }, 400);
    }

    // 隐藏确认按钮面板方法
    public void hideConfirmPanel() {
        // Clicking cancel runs that button's own listener to close the panel. The flag is cleared
        // even when the button is null.
        if (bgFragment.cancelButton != null) {
            bgFragment.cancelButton.performClick();
        }
        bgActive = false;
    }

    // 显示退出弹窗
    public void showExitDialog() {

        View layoutDialog = View.inflate(this, LayoutRes.dialog_exit, null);
        final TextView tvYes = layoutDialog.findViewById(ViewIds.tv_yes);
        final TextView tvNo = layoutDialog.findViewById(ViewIds.tv_no);
        TextView tvTitle = layoutDialog.findViewById(ViewIds.tv_title);
        tvTitle.setText(StringRes.exit_tip);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(layoutDialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // On themes that draw a title divider it is made transparent; if no such view is found,
        // nothing happens.
        View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));

        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // overridePendingTransition must come right after finish() to apply to this exit.
                // The preference flag is written afterwards, asynchronously through apply().
                dialog.dismiss();
                finish();
                overridePendingTransition(0, AnimRes.exit_anim);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this);
                sp.edit().putBoolean("from_homepage_clipboard", true).apply();
            }
        });
        try {
            // Window attributes are set after show() so they apply to the created window: 305 dp
            // wide, height wrapping content. Back dismisses the dialog, touches outside do not.
            // Any failure while showing is ignored.
            dialog.show();
            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            p.width = Math.round(DensityUtil.dpToPx(305));
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(p);
        } catch (Exception ignore) {
        }
    }

    // 确认背景调整：备份当前图片并显示处理后的图片
    public void confirmBlur() {
        // Backs up the current image before the preview replaces what is displayed;
        // restoreOriginalBitmap reads this back.
        originalBitmap = Bitmap.createBitmap(processedBitmap);
        // Integer division on the progress: 10 gives 2, and 0 to 3 give 0.
        previewBitmap = applyBlur(processedBitmap, opacitySeekBar.getProgress() / 4);
        imageView.setImageBitmap(previewBitmap);
        bgPanel.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().remove(bgFragment).commit();
    }

    // 恢复原图方法
    public void restoreOriginalBitmap() {
        // 恢复原始图片
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            // Works from a mutable copy, so the backup itself is never handed to processedBitmap.
            processedBitmap = Bitmap.createBitmap(originalBitmap.copy(originalBitmap.getConfig(), true));
            bgPanel.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().remove(bgFragment).commit();
        } else {
            // 如果没有原图，直接隐藏面板
            bgPanel.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().remove(bgFragment).commit();
        }
    }

    // 隐藏边框面板
    public void hideOptionPanel() {
        // Same body as closeOptionPanel: it only hides the border panel and clears its flag.
        borderPanel.setVisibility(View.GONE);
        borderActive = false;
    }

    // 关闭面板的通用方法
    public void closeOptionPanel() {
        borderPanel.setVisibility(View.GONE);
        borderActive = false;
    }

    // 应用边框效果
    public void applyFrameTemplate(int effectIndex, String effectName) {
        // 获取所有资源文件
        List<File> outputFile = FileUtil.listFiles(effectName);

        List<String> paths = new ArrayList<>();

        for (int i = 0; i < outputFile.size(); i++) {
            paths.add(outputFile.get(i).getAbsolutePath());
        }

        // Frame pieces are sized from the image's on-screen rect, so this must run after layout.
        // Every case except 0 uses the rect without a null check.
        RectF rectF = imageView.getBitmapRect();

        // 设置画布大小
        frameView.setClipRectF(rectF);

        Bitmap topBitmap = null;
        Bitmap bottomBitmap = null;
        Bitmap leftBitmap = null;
        Bitmap rightBitmap = null;

        String lb = null;

        Bitmap cLTBitmap = null;
        Bitmap cTRBitmap = null;
        Bitmap cBLBitmap = null;
        Bitmap cBRBitmap = null;

        String ld = null;
        String rd = null;
        String rb = null;
        // An index outside 0 to 10 draws nothing new but leaves the clip set to the current bitmap
        // rect.
        switch (effectIndex) {
            // Clears the clip so no frame is drawn; the listed files are not used.
            case 0: // 无效果
                // 清除裁剪区域
                adReady = false;
                frameView.setClipRectF(null);
                frameView.invalidate();
                break;
            case 1: // 水平

                adReady = false;

                // Pair templates expect exactly two files. Which one is the left strip is decided
                // by file name, so the listing order does not matter. The match is case-sensitive,
                // so "leftTop.png" never matches "left.png".
                if(paths.get(0).contains("left.png")){  //左、右边
                    leftBitmap = BitmapFactory.decodeFile(paths.get(0));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    leftBitmap = BitmapFactory.decodeFile(paths.get(1));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                // Side strips are scaled to the displayed image height, keeping their aspect
                // ratio. For example, a 40x200 strip on a 500 px tall rect becomes 100x500.
                int lbWidth = (int)(leftBitmap.getWidth() * (rectF.height() / leftBitmap.getHeight()));
                // 处理左边
                Bitmap leftAdjusted = Bitmap.createScaledBitmap(leftBitmap,
                        lbWidth, (int) rectF.height(), true);

                // 处理右边
                int rbWidth = (int)(rightBitmap.getWidth() * (rectF.height() / rightBitmap.getHeight()));

                Bitmap rightAdjusted = Bitmap.createScaledBitmap(rightBitmap,
                        rbWidth, (int) rectF.height(), true);

                // The eight visibility flags line up with the eight bitmap slots below. Every
                // template keeps a flag true exactly where it passes a bitmap.
                frameView.setCornerVisibility(false, false, false, true, true, false, false, false);

                frameView.setBitmaps(null, null,null,leftAdjusted,rightAdjusted,null,null,null
                );
                frameView.invalidate();

                break;
            case 2: // 垂直

                adReady = true;

                if(paths.get(0).contains("top.png")){  //上、下
                    topBitmap = BitmapFactory.decodeFile(paths.get(0));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    topBitmap = BitmapFactory.decodeFile(paths.get(1));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                // Top and bottom strips are scaled to the displayed image width, keeping their
                // aspect ratio. For example, a 300x60 strip on a 600 px wide rect becomes 600x120.
                // "leftTop.png" does not match "top.png" because the match is case-sensitive.
                int toHeight = (int)(topBitmap.getHeight() * (rectF.width() / topBitmap.getWidth()));
                // 处理上边
                Bitmap topAdjusted = Bitmap.createScaledBitmap(topBitmap,
                        (int) rectF.width(), toHeight, true);

                // 处理下边
                int beHeight = (int)(bottomBitmap.getHeight() * (rectF.width() / bottomBitmap.getWidth()));

                Bitmap bottomAdjusted = Bitmap.createScaledBitmap(bottomBitmap,
                        (int) rectF.width(), beHeight, true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, topAdjusted, null,
                        null, null, null, bottomAdjusted, null);

                frameView.invalidate();

                break;
            case 3:

                adReady = true;

                if(paths.get(0).contains("leftTop.png")){  //左上、右上角
                    leftBitmap = BitmapFactory.decodeFile(paths.get(0));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    leftBitmap = BitmapFactory.decodeFile(paths.get(1));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                // Each top corner takes half the rect width, so on 600 px both become 300 px wide,
                // with the height kept in proportion.
                int ldHeight = (int)(leftBitmap.getHeight() * ((rectF.width()/2) / leftBitmap.getWidth()));
                // 处理左上角
                Bitmap topLeftAdjusted = Bitmap.createScaledBitmap(leftBitmap,
                        (int) rectF.width() / 2, ldHeight, true);

                // 处理右上角
                int rdHeight = (int)(rightBitmap.getHeight() * ((rectF.width()/2) / rightBitmap.getWidth()));

                Bitmap topRightAdjusted = Bitmap.createScaledBitmap(rightBitmap,
                        (int) rectF.width() / 2, rdHeight, true);

                frameView.setCornerVisibility(true, false, false, false, false, false, false, true);
                frameView.setBitmaps(topLeftAdjusted, null,null,null,null,null,null,topRightAdjusted);

                frameView.invalidate();

                break;
            case 4:

                adReady = true;

                if(paths.get(0).contains("top.png")){  //上、下
                    topBitmap = BitmapFactory.decodeFile(paths.get(0));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    topBitmap = BitmapFactory.decodeFile(paths.get(1));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                int toHeight2 = (int)(topBitmap.getHeight() * (rectF.width() / topBitmap.getWidth()));
                // 处理上边
                Bitmap topAdjusted2 = Bitmap.createScaledBitmap(topBitmap,
                        (int) rectF.width(), toHeight2, true);

                // 处理下边
                int beHeight2 = (int)(bottomBitmap.getHeight() * (rectF.width() / bottomBitmap.getWidth()));

                Bitmap bottomAdjusted2 = Bitmap.createScaledBitmap(bottomBitmap,
                        (int) rectF.width(), beHeight2, true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, topAdjusted2, null,
                        null, null, null, bottomAdjusted2, null);

                frameView.invalidate();
                break;
            case 5:

                adReady = true;

                if(paths.get(0).contains("top.png")){  //上、下
                    topBitmap = BitmapFactory.decodeFile(paths.get(0));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    topBitmap = BitmapFactory.decodeFile(paths.get(1));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                int toHeight3 = (int)(topBitmap.getHeight() * (rectF.width() / topBitmap.getWidth()));
                // 处理上边
                Bitmap topAdjusted3 = Bitmap.createScaledBitmap(topBitmap,
                        (int) rectF.width(), toHeight3, true);

                // 处理下边
                int beHeight3 = (int)(bottomBitmap.getHeight() * (rectF.width() / bottomBitmap.getWidth()));

                Bitmap bottomAdjusted3 = Bitmap.createScaledBitmap(bottomBitmap,
                        (int) rectF.width(), beHeight3, true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, topAdjusted3, null,
                        null, null, null, bottomAdjusted3, null);

                frameView.invalidate();
                break;
            case 6:

                adReady = true;

                if(paths.get(0).contains("top.png")){  //上、下
                    topBitmap = BitmapFactory.decodeFile(paths.get(0));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    topBitmap = BitmapFactory.decodeFile(paths.get(1));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                int toHeight4 = (int)(topBitmap.getHeight() * (rectF.width() / topBitmap.getWidth()));
                // 处理上边
                Bitmap topAdjusted4 = Bitmap.createScaledBitmap(topBitmap,
                        (int) rectF.width(), toHeight4, true);

                // 处理下边
                int beHeight4 = (int)(bottomBitmap.getHeight() * (rectF.width() / bottomBitmap.getWidth()));

                Bitmap bottomAdjusted4 = Bitmap.createScaledBitmap(bottomBitmap,
                        (int) rectF.width(), beHeight4, true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, topAdjusted4, null,
                        null, null, null, bottomAdjusted4, null);

                frameView.invalidate();

                break;

            case 7:
                adReady = true;

                // All four corner files must be present. Names that match none of them are
                // ignored, and if a name repeats, the last match wins.
                for (int i = 0; i < paths.size(); i++) {
                    if (paths.get(i).contains("leftTop.png")) {
                        ld = paths.get(i);
                    } else if (paths.get(i).contains("rightTop.png")) {
                        rd = paths.get(i);
                    } else if (paths.get(i).contains("leftBottom.png")) {
                        lb = paths.get(i);
                    } else if (paths.get(i).contains("rightBottom.png")) {
                        rb = paths.get(i);
                    }
                }

                cLTBitmap = BitmapFactory.decodeFile(ld);
                cTRBitmap = BitmapFactory.decodeFile(rd);
                cBLBitmap = BitmapFactory.decodeFile(lb);
                cBRBitmap = BitmapFactory.decodeFile(rb);

                // Corners take a quarter of the rect width. The cast happens before the division,
                // so 601.7 px becomes 601 and then 150.
                int rbHeight = (int)(cLTBitmap.getHeight() * ((rectF.width() / 4) / cLTBitmap.getWidth()));
                // 处理左上角
                Bitmap cLTAdjusted = Bitmap.createScaledBitmap(cLTBitmap,
                        (int) rectF.width() / 4, rbHeight, true);

                int rdHeight2 = (int)(cTRBitmap.getHeight() * ((rectF.width() / 4) / cTRBitmap.getWidth()));
                // 处理右上
                Bitmap cTRAdjusted = Bitmap.createScaledBitmap(cTRBitmap,
                        (int) rectF.width() / 4, rdHeight2, true);

                int lbHeight = (int)(cBLBitmap.getHeight() * ((rectF.width() / 4) / cBLBitmap.getWidth()));
                // 处理左下角
                Bitmap cBLAdjusted = Bitmap.createScaledBitmap(cBLBitmap,
                        (int) rectF.width() / 4, lbHeight, true);

                int rbHeight2 = (int)(cBRBitmap.getHeight() * ((rectF.width() / 4) / cBRBitmap.getWidth()));
                // 处理右下角
                Bitmap cBRAdjusted = Bitmap.createScaledBitmap(cBRBitmap,
                        (int) rectF.width() / 4, rbHeight2, true);

                frameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                frameView.setBitmaps(cLTAdjusted,null,cTRAdjusted,null,null,cBLAdjusted,null,cBRAdjusted);

                frameView.invalidate();

                break;
            case 8:
                adReady = true;

                // Whatever the variable names say, the file named rightTop.png goes into the third
                // slot and the other file into the sixth.
                if(paths.get(0).contains("rightTop.png")){
                    cLTBitmap = BitmapFactory.decodeFile(paths.get(0));
                    cTRBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    cLTBitmap = BitmapFactory.decodeFile(paths.get(1));
                    cTRBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                int rdHeight3 = (int)(cLTBitmap.getHeight() * ((rectF.width() / 4) / cLTBitmap.getWidth()));
                // 处理右上角
                Bitmap cLTAdjusted2 = Bitmap.createScaledBitmap(cLTBitmap,
                        (int) rectF.width() / 4, rdHeight3, true);

                int lbHeight3 = (int)(cTRBitmap.getHeight() * ((rectF.width() / 4) / cTRBitmap.getWidth()));
                // 处理左下角
                Bitmap cTRAdjusted2 = Bitmap.createScaledBitmap(cTRBitmap,
                        (int) rectF.width() / 4, lbHeight3, true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null,null,cLTAdjusted2,null,null,cTRAdjusted2,null,null);
                frameView.invalidate();
                break;
            case 9:
                adReady = true;

                if(paths.get(0).contains("left.png")){  //左、右边
                    leftBitmap = BitmapFactory.decodeFile(paths.get(0));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    leftBitmap = BitmapFactory.decodeFile(paths.get(1));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                int lbWidth2 = (int)(leftBitmap.getWidth() * (rectF.height() / leftBitmap.getHeight()));
                // 处理左边
                Bitmap leftAdjusted2 = Bitmap.createScaledBitmap(leftBitmap,
                        lbWidth2, (int) rectF.height(), true);

                // 处理右边
                int rbWidth2 = (int)(rightBitmap.getWidth() * (rectF.height() / rightBitmap.getHeight()));

                Bitmap rightAdjusted2 = Bitmap.createScaledBitmap(rightBitmap,
                        rbWidth2, (int) rectF.height(), true);

                frameView.setCornerVisibility(false, false, false, true, true, false, false, false);

                frameView.setBitmaps(null, null,null,leftAdjusted2,rightAdjusted2,null,null,null
                );
                frameView.invalidate();
                break;
            case 10:

                adReady = true;

                for (int i = 0; i < paths.size(); i++) {
                    if (paths.get(i).contains("leftTop.png")) {
                        ld = paths.get(i);
                    } else if (paths.get(i).contains("rightTop.png")) {
                        rd = paths.get(i);
                    } else if (paths.get(i).contains("leftBottom.png")) {
                        lb = paths.get(i);
                    } else if (paths.get(i).contains("rightBottom.png")) {
                        rb = paths.get(i);
                    }
                }

                cLTBitmap = BitmapFactory.decodeFile(ld);
                cTRBitmap = BitmapFactory.decodeFile(rd);
                cBLBitmap = BitmapFactory.decodeFile(lb);
                cBRBitmap = BitmapFactory.decodeFile(rb);

                int rbHeight4 = (int)(cLTBitmap.getHeight() * ((rectF.width() / 4) / cLTBitmap.getWidth()));
                // 处理左上角
                Bitmap cLTAdjusted4 = Bitmap.createScaledBitmap(cLTBitmap,
                        (int) rectF.width() / 4, rbHeight4, true);

                int rdHeight5 = (int)(cTRBitmap.getHeight() * ((rectF.width() / 4) / cTRBitmap.getWidth()));
                // 处理右上
                Bitmap cTRAdjusted5 = Bitmap.createScaledBitmap(cTRBitmap,
                        (int) rectF.width() / 4, rdHeight5, true);

                int lbHeight7 = (int)(cBLBitmap.getHeight() * ((rectF.width() / 4) / cBLBitmap.getWidth()));
                // 处理左下角
                Bitmap cBLAdjusted7 = Bitmap.createScaledBitmap(cBLBitmap,
                        (int) rectF.width() / 4, lbHeight7, true);

                int rbHeight9 = (int)(cBRBitmap.getHeight() * ((rectF.width() / 4) / cBRBitmap.getWidth()));
                // 处理右下角
                Bitmap cBRAdjusted9 = Bitmap.createScaledBitmap(cBRBitmap,
                        (int) rectF.width() / 4, rbHeight9, true);

                frameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                frameView.setBitmaps(cLTAdjusted4,null,cTRAdjusted5,null,null,cBLAdjusted7,null,cBRAdjusted9);

                frameView.invalidate();

                break;
        }
    }

    private BackgroundFragment bgFragment;
    private SeekBar opacitySeekBar;
    private boolean bgActive;    // 标识背景面板是否激活
    private boolean borderActive; // 标识边框面板是否激活
    private FrameLayout bgPanel;
    private FrameLayout borderPanel;
    private Bitmap previewBitmap;
    private Selection selection;
}
