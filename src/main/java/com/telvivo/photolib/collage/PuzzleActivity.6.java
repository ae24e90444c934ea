package com.telvivo.photolib.collage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.picker.util.DisplayUtils;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.chosen.BackgroundFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.editor.chosen.FrameFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.editor.chosen.RatioFragment;
import com.telvivo.photolib.collage.editor.chosen.ShapeFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoGestureHelper;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.AppSettings;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.telvivo.photolib.util.TemplateExporter;
import com.common.code.util.BitmapUtil;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collage editor screen. allViews holds the canvas layers in order, and pieceBitmaps must stay
 * index-aligned with the grid pieces so that swaps and exports agree.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener,
        ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, BackgroundFragment.BackgroundListener, FrameFragment.FrameListener,
        ShapeFragment.ShapeListener, RatioFragment.RatioListener, StickerListener, StickerTextListener, VideoTextureView.VideoActionListener,
        EditToolbarFragment.ToolbarListener, PhotoGestureHelper.GestureListener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener,
        OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {

    public PuzzleView puzzleView;//九宫格画布
    public RatioFrameLayout canvasLayout;
    public ZoomGroup zoomGroup;
    public EffectPanelFragment2 collageController;
    private LinearLayout actionPanel;
    private LinearLayout controlLayout;
    private LinearLayout instagramShare;
    private LinearLayout optionRow;//twitter
    private LinearLayout actionRow;//whatsapp
    private LinearLayout bottomLayout2;
    private RecyclerView recyclerView;
    private ImageToolsFragment borderPathPicker;
    private int pieceCount;
    public List<Bitmap> pieceBitmaps = new ArrayList<>();//九宫格的图片list
    private long lastActionTime = 0L;
    private FrameLayout.LayoutParams layoutParams;
    String lastPath;
    private float initialScale;
    private WebView webView;
    private RadioButton radioButton;
    private boolean isEditing2 = false;
    private PaintFlagsDrawFilter drawFilter;
    private boolean isFirstShareClick;
    private ControlButtonView controlButtonView;
    private float[] matrixValues;

    public FreePathView freePathView;//自由空间
    private boolean hasPendingAlignment;
    ArrayList<View> allViews;

    private void showTermsDialog() {
        View view = View.inflate(this, ResourceIds2.termsDialogLayout, null);
        TextView agreeButton = view.findViewById(ViewIds.termsAgree);

        TextView cancelButton = view.findViewById(ViewIds.termsCancel);
        TextView termsLink = view.findViewById(ViewIds.termsLink);

        ImageView checkIcon = view.findViewById(ViewIds.termsCheck);

        Dialog dialog = new Dialog(this);

        dialog.setContentView(view);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // getIdentifier returns 0 when the platform has no title divider, so the lookup can give
        // null and is guarded.
        View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // 监听勾选框
        checkIcon.setOnClickListener(v -> {
            // isEditing2 true means the box currently shows unchecked. Each click flips the icon,
            // the Agree button's clickability and colours, and the flag, so the flag always holds
            // the opposite of the visible state.
            if (isEditing2) {
                agreeButton.setClickable(true);
                checkIcon.setImageResource(ResourceIds.checkboxChecked);
                agreeButton.setBackgroundResource(ResourceIds.agreeButtonEnabledBg);
                agreeButton.setTextColor(Color.parseColor("#ffffff"));
                isEditing2 = false;
            } else {
                checkIcon.setImageResource(ResourceIds.checkboxUnchecked);
                agreeButton.setClickable(false);
                agreeButton.setBackgroundResource(ResourceIds.agreeButtonDisabledBg);
                agreeButton.setTextColor(Color.parseColor("#e9e9e9"));
                isEditing2 = true;
            }
        });

        // 监听 Terms 链接
        termsLink.setOnClickListener(v -> {
            // Leaving through the Terms link or Cancel sets the flag back to false, so the next
            // dialog starts from the same toggle state.
            isEditing2 = false; // 重置状态
            webView.loadUrl("file:///android_asset/terms.html");
            webView.setVisibility(View.VISIBLE);
            dialog.dismiss();
        });

        // 监听 Agree 按钮

        agreeButton.setOnClickListener(v -> {
            isFirstShareClick = false;
            // 同意条款后的处理
            dialog.dismiss();
            saveDesignAndFinish();
        });

        // 监听 Cancel 按钮
        cancelButton.setOnClickListener(v -> {
            isEditing2 = false; // 重置状态
            dialog.dismiss();
        });
        // If show() throws, the error is only logged and the window attributes below are still
        // applied.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayUtils.getScreenHeight(this);
        DisplayUtils.getScreenWidth(this);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Fixed 330 dp dialog width, e.g. 990 px on a 3x density screen, with height following the
        // content.
        params.width = Math.round(DisplayUtils.dpToPx(this, 330.0F));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setAttributes(params);

    }

    private void setShareListeners() {

        actionPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is offered only in UI mode 0. Any other mode just shows a toast.
                if (AppSettings.mode == 0) {
                    showSaveOptionsDialog();
                } else {
                    ToastUtils2.makeText(PuzzleActivity.this, "Set UI Mode firstly.", 1).show();

                }
            }
        });
        controlLayout.setOnClickListener(v -> {
            shareToPackage("com.facebook.katana");
        });

        instagramShare.setOnClickListener(v -> {
            shareToPackage("com.instagram.android");
        });

        optionRow.setOnClickListener(v -> {
            shareToPackage("com.twitter.android");
        });

        actionRow.setOnClickListener(v -> {
            shareToPackage("com.whatsapp");
        });
    }

    private String makeBackgroundVideo() {
        try {
            String desDir = getExternalFilesDir("MakeVideo").getAbsolutePath() + File.separator;

            // The frame is sized from the first layer, so allViews must be non-empty and laid out.
            // A zero width or height makes createBitmap throw, and the method then returns null.
            // ARGB_4444 keeps an alpha channel.
            Bitmap bitmap = Bitmap.createBitmap(allViews.get(0).getWidth(), allViews.get(0).getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(drawFilter);
            // Background source by priority: grid view, then free-path view, then the first
            // PhotoView layer. If no layer is a PhotoView, photoIndex stays 0 and the first layer
            // is drawn.
            if (puzzleView != null) {
                puzzleView.draw(canvas);
            } else if (freePathView != null) {
                freePathView.draw(canvas);
            } else {
                int photoIndex = 0;
                if (!(allViews.get(0) instanceof PhotoView)) {
                    for (int i = 0; i < allViews.size(); i++) {
                        if (allViews.get(i) instanceof PhotoView) {
                            photoIndex = i;
                            break;
                        }
                    }
                    allViews.get(photoIndex).draw(canvas);
                } else {
                    allViews.get(0).draw(canvas);
                }
            }
            String imPath = desDir + "BackGround_" + System.currentTimeMillis() + ".png";
            BitmapUtil.saveBitmap(bitmap, imPath, Bitmap.CompressFormat.PNG);
            // The timestamp is read again here, so the .png and .mov names may differ in their
            // number.
            String videoPath = desDir + "BackGround_" + System.currentTimeMillis() + ".mov";

            // 将背景图循环编码为与动画时长相同的视频
            FFmpeg.execute(" -f image2 -r 30 -loop 1 -i " + imPath + " -c:v qtrle -b:v 8000k -t " + collageController.getAnimationTotalTime() + "ms -r 30 " + videoPath);
            return videoPath;
        } catch (Exception e) {
            return null;
        }
    }

    //画布中不同图片的切换
    private void swapBitmaps(Intent intent) {

        // A single-piece layout has nothing to swap with.
        if (pieceCount == 1) {
            return;
        }
        int replace = intent.getIntExtra("switch_bitmap_replace", 0);
        int willReplace = intent.getIntExtra("switch_bitmap_will_replace", 0);
        // Both indices default to 0 when the extras are missing and must be below the list size.
        // Equal indices leave everything unchanged.
        if (pieceBitmaps.size() > 0 && pieceBitmaps.size() > replace && pieceBitmaps.size() > willReplace) {
            Bitmap a = pieceBitmaps.get(replace);
            Bitmap b = pieceBitmaps.get(willReplace);
            // The piece views and pieceBitmaps are swapped together so that they keep matching.
            setPieceBitmap(replace, b);
            setPieceBitmap(willReplace, a);

            pieceBitmaps.set(replace, b);
            pieceBitmaps.set(willReplace, a);
        }
    }


    /**
     * Set once per activity instance, so every export from this screen uses the same session name.
     */
    String sessionName = "new_" + System.currentTimeMillis();

    //导出最终编辑完后画布的图片
    private void exportCollage(String jpgPath, String jsonPath) {
        try {
            // 防止一秒内重复导出
            if (System.currentTimeMillis() - lastActionTime > 1000L) {
                float originScale = 1.0F;
                if (zoomGroup != null) {
                    originScale = zoomGroup.getScale();
                }
                // Edit handles, selection state and borders are switched off here so they do not
                // show up in the saved JSON or image.
                if (controlButtonView != null) {
                    controlButtonView.setHandlingView(null);
                }
                if (allViews.size() > 0) {
                    for (int i = 0; i < allViews.size(); i++) {
                        if (allViews.get(i) instanceof StickerView) {
                            ((StickerView) allViews.get(i)).setEdit(false);
                        } else if (allViews.get(i) instanceof StickerTextView) {
                            ((StickerTextView) allViews.get(i)).setEdit(false);
                            // Hidden text stickers are made visible so they appear in the capture.
                            if (((StickerTextView) allViews.get(i)).getVisibility() == View.INVISIBLE)
                                ((StickerTextView) allViews.get(i)).setVisibility(View.VISIBLE);
                        } else if (allViews.get(i) instanceof VideoTextureView) {
                            ((VideoTextureView) allViews.get(i)).setEdit(false);
                        }
                    }
                }
                if (puzzleView != null) {
                    puzzleView.setNeedDrawBorder(false);
                    puzzleView.setNeedDrawOuterBorder(false);
                    puzzleView.setNeedDrawWhiteBorder(false);
                }
                if (freePathView != null) {
                    freePathView.setNeedDrawPathBorder(false);
                    freePathView.setNeedDrawOuterBorder(false);
                    freePathView.setNeedDrawRedLine(false);
                    freePathView.setNeedDrawWhiteBorder(false);
                }

                String desDir = getExternalFilesDir(null).getAbsolutePath();
                String tempJsonPath = desDir + File.separator + "multi" + File.separator + "temp.json";
                if (!FileUtil.exists(tempJsonPath))
                    FileUtil.createFile(tempJsonPath);
                for (int i = 0; i < allViews.size(); i++) {
                    View view = allViews.get(i);
                    if (view instanceof StickerTextView) {
                        if (((StickerTextView) view).getCalculateTextWidth() > 0) {
                            // Left-aligned text that has a measured width gets the width reset to
                            // 0 and its text set again from getReadText before the layout is
                            // written to JSON.
                            if (((StickerTextView) view).getAlign().equals("left")) {
                                ((StickerTextView) view).setCalculateTextWidth(0);
                                ((StickerTextView) view).setText(((StickerTextView) view).getReadText());
                            }
                        }
                    }
                }
                // temp.json is created above when missing, so the exporter always has a scratch
                // file to use.
                String exportJson = TemplateExporter.exportTemplateJson(allViews, sessionName, this, tempJsonPath);
                FileUtil.writeFile(exportJson, jsonPath);

                //还原ZoomGroup显示
                zoomGroup.setScale(1.0F);
                zoomGroup.setScale(initialScale);
                zoomGroup.setClampedTranslation(0.0F, 0.0F);

                //取消图片的选择
                clearPhotoSelection();
                // The photo selection is cleared above so the capture has no highlight. The user's
                // zoom is restored right after saving.
                Bitmap bitmap = captureView(canvasLayout);
                BitmapUtil.saveBitmap(bitmap, jpgPath, Bitmap.CompressFormat.JPEG);
                if (zoomGroup != null) {
                    zoomGroup.setScale(originScale);
                }
                lastActionTime = System.currentTimeMillis();
                // The first photo is selected again once the export has finished.
                highlightFirstPhoto();
            }
        } catch (Exception e) {

        }
    }
}
