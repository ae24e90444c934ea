package com.brinelin.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.fragment.AddTextFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameSelectFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment2;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment3;
import com.example.fontlibs.FontStickerContentLayout;
import com.example.fontlibs.FontTextSticker;
import com.example.fontlibs.FontTextStickerEditLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditImageActivity extends BaseCommonActivity {
    public FontStickerContentLayout stickerContentLayout;
    public FontTextStickerEditLayout stickerEditLayout;
    /*添加文字贴图*/
    public FontTextSticker currentSticker;
    public CropFragment brushFragment;
    public RotateFragment cropFragment;
    public FilterListFragment filterListFragment;
    public AddTextFragment addTagFragment;
    public StickerFragment secondaryFragment;
    public StickerFragment2 clipFragment;
    public com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment cropPanel;
    public FrameSelectFragment adjustFragment3;
    public ArrayList<FontTextSticker> stickers = new ArrayList<>();
    private HorizontalScrollView bottomScrollView2;
    private ImageView scrollCloseButton;
    private BitmapProcessTask bitmapTask;
    public StickerFragment3 adjustFragment;
    public View bottomBar;
    public FrameLayout overlayLayout;
    public FrameLayout overlayContainer;

    /**
     * Builds the collage pieces for layout index from the image files in filePath and hands them
     * to clipboardFrameView. Files are told apart by name, so the order of the directory listing
     * does not matter. Every piece is scaled to a share of the current image rect, either a share
     * of its width or its full height, keeping the file's aspect ratio.
     */
    public void applyCollageLayout2(int index, final String filePath) {
        //生成网格拼图的图片
        List<File> fileList = FileUtil.listFilesInDir(filePath);
        List<String> pathList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            pathList.add(fileList.get(i).getAbsolutePath());
        }
        // The clip rect is set before the switch, so every layout draws inside the image bounds as
        // they are now. Any index without a case keeps this clip and leaves the pieces unchanged.
        RectF clipRectF = mainImage.getBitmapRect();
        clipboardFrameView.setClipRectF(clipRectF);

        switch (index) {
            case 0:
                // Index 0 removes the clip set above and shows no new pieces.
                clipboardFrameView.setClipRectF(null);
                clipboardFrameView.invalidate();
                break;
            case 1:
                Bitmap top = null;
                Bitmap bottom = null;
                // Two-file layouts need at least two files in the directory. If the first path
                // does not contain the expected name, the second file is taken for that slot
                // instead.
                if (pathList.get(0).contains("leftTop.png")) {
                    top = BitmapFactory.decodeFile(pathList.get(0));
                    bottom = BitmapFactory.decodeFile(pathList.get(1));
                } else {
                    top = BitmapFactory.decodeFile(pathList.get(1));
                    bottom = BitmapFactory.decodeFile(pathList.get(0));
                }
                // The int cast binds before the division, so the width is floored first: a width
                // of 1081.6 gives 1081 / 2 = 540. The height uses the unfloored float ratio: for a
                // 600x300 file at width 1080, 300 * (540 / 600) = 270.
                Bitmap scaleTop = Bitmap.createScaledBitmap(top, (int) clipRectF.width() / 2, (int) (top.getHeight() * (clipRectF.width() / 2f / top.getWidth())), true);
                Bitmap scaleBottom = Bitmap.createScaledBitmap(bottom, (int) clipRectF.width() / 2, (int) (bottom.getHeight() * (clipRectF.width() / 2f / bottom.getWidth())), true);
                // Both calls take eight slots in the same positional order. Each slot marked true
                // here must receive a non-null bitmap in the same position of setPieceBitmaps.
                clipboardFrameView.setPiecesShown(true, false, false, false, false, false, false, true);
                clipboardFrameView.setPieceBitmaps(scaleTop, null, null, null, null, null, null, scaleBottom);
                clipboardFrameView.invalidate();
                break;
            case 2:
                Bitmap rightTopLevel2 = null;
                Bitmap rightBottomLevel2 = null;

                if (pathList.get(0).contains("rightTop.png")) {
                    rightTopLevel2 = BitmapFactory.decodeFile(pathList.get(0));
                    rightBottomLevel2 = BitmapFactory.decodeFile(pathList.get(1));
                } else {
                    rightTopLevel2 = BitmapFactory.decodeFile(pathList.get(1));
                    rightBottomLevel2 = BitmapFactory.decodeFile(pathList.get(0));
                }
                Bitmap scaleRightTopLevel2 = Bitmap.createScaledBitmap(rightTopLevel2, (int) clipRectF.width() / 2, (int) (rightTopLevel2.getHeight() * (clipRectF.width() / 2f / rightTopLevel2.getWidth())), true);
                Bitmap scaleRightBottomLevel2 = Bitmap.createScaledBitmap(rightBottomLevel2, (int) clipRectF.width() / 2, (int) (rightBottomLevel2.getHeight() * (clipRectF.width() / 2f / rightBottomLevel2.getWidth())), true);
                clipboardFrameView.setPiecesShown(false, false, true, false, false, true, false, false);
                clipboardFrameView.setPieceBitmaps(null, null, scaleRightTopLevel2, null, null, scaleRightBottomLevel2, null, null);
                clipboardFrameView.invalidate();
                break;
            case 3:
                Bitmap topLevel3 = BitmapFactory.decodeFile(pathList.get(0));
                // A single piece at the full clip width goes into the second slot.
                Bitmap scaleTopLevel3 = Bitmap.createScaledBitmap(topLevel3, (int) clipRectF.width(), (int) (topLevel3.getHeight() * (clipRectF.width() / topLevel3.getWidth())), true);
                clipboardFrameView.setPiecesShown(false, true, false, false, false, false, false, false);
                clipboardFrameView.setPieceBitmaps(null, scaleTopLevel3, null, null, null, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 4:
                String leftTop = null;
                String rightTop = null;
                String leftBottom = null;
                String rightBottom = null;
                // All four corner names must be in the directory. A name that is not found leaves
                // its path null, BitmapFactory then returns no bitmap, and the scaling below
                // throws.
                for (int i = 0; i < pathList.size(); i++) {
                    if (pathList.get(i).contains("leftTop.png")) {
                        leftTop = pathList.get(i);
                    } else if (pathList.get(i).contains("rightTop.png")) {
                        rightTop = pathList.get(i);
                    } else if (pathList.get(i).contains("leftBottom.png")) {
                        leftBottom = pathList.get(i);
                    } else if (pathList.get(i).contains("rightBottom.png")) {
                        rightBottom = pathList.get(i);
                    }
                }
                Bitmap bitmapLeftTopLevel4 = BitmapFactory.decodeFile(leftTop);//左上最原始的位图
                Bitmap rightTopLevel4 = BitmapFactory.decodeFile(rightTop);//右上最原始的位图
                Bitmap bitmapLeftBottomLevel4 = BitmapFactory.decodeFile(leftBottom);//左下最原始的位图
                Bitmap rightBottomLevel4 = BitmapFactory.decodeFile(rightBottom);//右下最原始的位图

                // Quarter-width corner pieces. For a clip width of 1080 and a 400x200 file, the
                // piece is 270 wide and 200 * (270 / 400) = 135 high.
                Bitmap scaleLeftTopLevel4 = Bitmap.createScaledBitmap(bitmapLeftTopLevel4, (int) clipRectF.width() / 4, (int) (bitmapLeftTopLevel4.getHeight() * (clipRectF.width() / 4f / bitmapLeftTopLevel4.getWidth())), true);
                Bitmap scaleRightTopLevel4 = Bitmap.createScaledBitmap(rightTopLevel4, (int) clipRectF.width() / 4, (int) (rightTopLevel4.getHeight() * (clipRectF.width() / 4f / rightTopLevel4.getWidth())), true);
                Bitmap scaleLeftBottomLevel4 = Bitmap.createScaledBitmap(bitmapLeftBottomLevel4, (int) clipRectF.width() / 4, (int) (bitmapLeftBottomLevel4.getHeight() * (clipRectF.width() / 4f / bitmapLeftBottomLevel4.getWidth())), true);
                Bitmap scaleRightBottomLevel4 = Bitmap.createScaledBitmap(rightBottomLevel4, (int) clipRectF.width() / 4, (int) (rightBottomLevel4.getHeight() * (clipRectF.width() / 4f / rightBottomLevel4.getWidth())), true);
                clipboardFrameView.setPiecesShown(true, false, true, false, false, true, false, true);
                clipboardFrameView.setPieceBitmaps(scaleLeftTopLevel4, null, scaleRightTopLevel4, null, null, scaleLeftBottomLevel4, null, scaleRightBottomLevel4);
                clipboardFrameView.invalidate();
                break;
            case 5:
                Bitmap left = null;
                Bitmap right = null;
                if (pathList.get(0).contains("left.png")) {
                    left = BitmapFactory.decodeFile(pathList.get(0));
                    right = BitmapFactory.decodeFile(pathList.get(1));
                } else {
                    left = BitmapFactory.decodeFile(pathList.get(1));
                    right = BitmapFactory.decodeFile(pathList.get(0));
                }
                // These pieces are fitted to the clip height instead, and the width follows the
                // file's ratio. For a height of 900 and a 300x600 file, the piece is 300 * (900 /
                // 600) = 450 wide and 900 high.
                Bitmap scaleleft = Bitmap.createScaledBitmap(left, (int) (left.getWidth() * (clipRectF.height() / left.getHeight())), (int) clipRectF.height(), true);
                Bitmap scaleright = Bitmap.createScaledBitmap(right, (int) (right.getWidth() * (clipRectF.height() / right.getHeight())), (int) clipRectF.height(), true);
                clipboardFrameView.setPiecesShown(false, false, false, true, true, false, false, false);
                clipboardFrameView.setPieceBitmaps(null, null, null, scaleleft, scaleright, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 6:
                Bitmap leftLevel6 = null;
                Bitmap rightLevel6 = null;
                if (pathList.get(0).contains("left.png")) {
                    leftLevel6 = BitmapFactory.decodeFile(pathList.get(0));
                    rightLevel6 = BitmapFactory.decodeFile(pathList.get(1));
                } else {
                    leftLevel6 = BitmapFactory.decodeFile(pathList.get(1));
                    rightLevel6 = BitmapFactory.decodeFile(pathList.get(0));
                }
                // Builds the same pieces and slots as case 5.
                Bitmap scaleleftLevel6 = Bitmap.createScaledBitmap(leftLevel6, (int) (leftLevel6.getWidth() * (clipRectF.height() / leftLevel6.getHeight())), (int) clipRectF.height(), true);
                Bitmap scalerightLevel6 = Bitmap.createScaledBitmap(rightLevel6, (int) (rightLevel6.getWidth() * (clipRectF.height() / rightLevel6.getHeight())), (int) clipRectF.height(), true);
                clipboardFrameView.setPiecesShown(false, false, false, true, true, false, false, false);
                clipboardFrameView.setPieceBitmaps(null, null, null, scaleleftLevel6, scalerightLevel6, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 7:
                Bitmap topLevel7 = BitmapFactory.decodeFile(pathList.get(0));
                Bitmap scaletopLevel7 = Bitmap.createScaledBitmap(topLevel7, (int) clipRectF.width(), (int) (topLevel7.getHeight() * (clipRectF.width() / topLevel7.getWidth())), true);
                clipboardFrameView.setPiecesShown(false, true, false, false, false, false, false, false);
                clipboardFrameView.setPieceBitmaps(null, scaletopLevel7, null, null, null, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 8:
                String leftTopLevel8 = null;
                String rightTopLevel8 = null;
                String leftBottomLevel8 = null;
                String rightBottomLevel8 = null;
                for (int i = 0; i < pathList.size(); i++) {
                    if (pathList.get(i).contains("leftTop.png")) {
                        leftTopLevel8 = pathList.get(i);
                    } else if (pathList.get(i).contains("rightTop.png")) {
                        rightTopLevel8 = pathList.get(i);
                    } else if (pathList.get(i).contains("leftBottom.png")) {
                        leftBottomLevel8 = pathList.get(i);
                    } else if (pathList.get(i).contains("rightBottom.png")) {
                        rightBottomLevel8 = pathList.get(i);
                    }
                }
                Bitmap bitmapLeftTopLevel8 = BitmapFactory.decodeFile(leftTopLevel8);//左上最原始的位图
                Bitmap rightTopLevel8Bitmap = BitmapFactory.decodeFile(rightTopLevel8);//右上最原始的位图
                Bitmap bitmapLeftBottomLevel8 = BitmapFactory.decodeFile(leftBottomLevel8);//左下最原始的位图
                Bitmap rightBottomLevel8Bitmap = BitmapFactory.decodeFile(rightBottomLevel8);//右下最原始的位图

                Bitmap scaleLeftTopLevel8 = Bitmap.createScaledBitmap(bitmapLeftTopLevel8, (int) clipRectF.width() / 4, (int) (bitmapLeftTopLevel8.getHeight() * (clipRectF.width() / 4f / bitmapLeftTopLevel8.getWidth())), true);
                Bitmap scaleRightTopLevel8 = Bitmap.createScaledBitmap(rightTopLevel8Bitmap, (int) clipRectF.width() / 4, (int) (rightTopLevel8Bitmap.getHeight() * (clipRectF.width() / 4f / rightTopLevel8Bitmap.getWidth())), true);
                Bitmap scaleLeftBottomLevel8 = Bitmap.createScaledBitmap(bitmapLeftBottomLevel8, (int) clipRectF.width() / 4, (int) (bitmapLeftBottomLevel8.getHeight() * (clipRectF.width() / 4f / bitmapLeftBottomLevel8.getWidth())), true);
                Bitmap scaleRightBottomLevel8 = Bitmap.createScaledBitmap(rightBottomLevel8Bitmap, (int) clipRectF.width() / 4, (int) (rightBottomLevel8Bitmap.getHeight() * (clipRectF.width() / 4f / rightBottomLevel8Bitmap.getWidth())), true);
                clipboardFrameView.setPiecesShown(true, false, true, false, false, true, false, true);
                clipboardFrameView.setPieceBitmaps(scaleLeftTopLevel8, null, scaleRightTopLevel8, null, null, scaleLeftBottomLevel8, null, scaleRightBottomLevel8);
                clipboardFrameView.invalidate();
                break;
            case 9:
                String leftTopLevel9 = null;
                String rightTopLevel9 = null;
                String leftBottomLevel9 = null;
                String rightBottomLevel9 = null;
                String bottomLevel9 = null;
                for (int i = 0; i < pathList.size(); i++) {
                    if (pathList.get(i).contains("leftTop.png")) {
                        leftTopLevel9 = pathList.get(i);
                    } else if (pathList.get(i).contains("rightTop.png")) {
                        rightTopLevel9 = pathList.get(i);
                    } else if (pathList.get(i).contains("leftBottom.png")) {
                        leftBottomLevel9 = pathList.get(i);
                    } else if (pathList.get(i).contains("rightBottom.png")) {
                        rightBottomLevel9 = pathList.get(i);
                    } else if (pathList.get(i).contains("bottom.png")) {
                        bottomLevel9 = pathList.get(i);
                    }
                }
                Bitmap bitmapLeftTopLevel9 = BitmapFactory.decodeFile(leftTopLevel9);//左上最原始的位图
                Bitmap rightTopLevel9Bitmap = BitmapFactory.decodeFile(rightTopLevel9);//右上最原始的位图
                Bitmap bitmapLeftBottomLevel9 = BitmapFactory.decodeFile(leftBottomLevel9);//左下最原始的位图
                Bitmap rightBottomLevel9Bitmap = BitmapFactory.decodeFile(rightBottomLevel9);//右下最原始的位图
                Bitmap bottomLevel9Bitmap = BitmapFactory.decodeFile(bottomLevel9);//中间最原始的位图

                Bitmap scaleLeftTopLevel9 = Bitmap.createScaledBitmap(bitmapLeftTopLevel9, (int) clipRectF.width() / 4, (int) (bitmapLeftTopLevel9.getHeight() * (clipRectF.width() / 4f / bitmapLeftTopLevel9.getWidth())), true);
                Bitmap scaleRightTopLevel9 = Bitmap.createScaledBitmap(rightTopLevel9Bitmap, (int) clipRectF.width() / 4, (int) (rightTopLevel9Bitmap.getHeight() * (clipRectF.width() / 4f / rightTopLevel9Bitmap.getWidth())), true);
                Bitmap scaleLeftBottomLevel9 = Bitmap.createScaledBitmap(bitmapLeftBottomLevel9, (int) clipRectF.width() / 4, (int) (bitmapLeftBottomLevel9.getHeight() * (clipRectF.width() / 4f / bitmapLeftBottomLevel9.getWidth())), true);
                Bitmap scaleRightBottomLevel9 = Bitmap.createScaledBitmap(rightBottomLevel9Bitmap, (int) clipRectF.width() / 4, (int) (rightBottomLevel9Bitmap.getHeight() * (clipRectF.width() / 4f / rightBottomLevel9Bitmap.getWidth())), true);
                // The bottom piece spans the full clip width, while the four corners stay at a
                // quarter.
                Bitmap scaleBottomLevel9 = Bitmap.createScaledBitmap(bottomLevel9Bitmap, (int) clipRectF.width(), (int) (bottomLevel9Bitmap.getHeight() * (clipRectF.width() / bottomLevel9Bitmap.getWidth())), true);
                clipboardFrameView.setPiecesShown(true, false, true, false, false, true, true, true);
                clipboardFrameView.setPieceBitmaps(scaleLeftTopLevel9, null, scaleRightTopLevel9, null, null, scaleLeftBottomLevel9, scaleBottomLevel9, scaleRightBottomLevel9);
                clipboardFrameView.invalidate();
                break;
            case 10:
                Bitmap leftLevel10 = null;
                Bitmap rightLevel10 = null;
                // Only the two bottom-corner slots are filled. Which file goes left depends on
                // whether the first path names "leftBottom.png".
                if (pathList.get(0).contains("leftBottom.png")) {
                    leftLevel10 = BitmapFactory.decodeFile(pathList.get(0));
                    rightLevel10 = BitmapFactory.decodeFile(pathList.get(1));
                } else {
                    leftLevel10 = BitmapFactory.decodeFile(pathList.get(1));
                    rightLevel10 = BitmapFactory.decodeFile(pathList.get(0));
                }
                Bitmap scaleleftLevel10 = Bitmap.createScaledBitmap(leftLevel10, (int) clipRectF.width() / 4, (int) (leftLevel10.getHeight() * (clipRectF.width() / 4f / leftLevel10.getWidth())), true);
                Bitmap scalerightLevel10 = Bitmap.createScaledBitmap(rightLevel10, (int) clipRectF.width() / 4, (int) (rightLevel10.getHeight() * (clipRectF.width() / 4f / rightLevel10.getWidth())), true);
                clipboardFrameView.setPiecesShown(false, false, false, false, false, true, false, true);
                clipboardFrameView.setPieceBitmaps(null, null, null, null, null, scaleleftLevel10, null, scalerightLevel10);
                clipboardFrameView.invalidate();
                break;
        }
    }

    /**
     * Adds a new text sticker that copies the style, text and transform of getSticker. The copy is
     * placed last in stickers and becomes the only sticker in edit state. A flip on any sticker
     * made here calls this method again, so copies can be copied.
     */
    public void copyTextSticker(final FontTextSticker getSticker) {
        // First deselect all other stickers
        if (stickers.size() > 0) {
            for (int z = 0; z < stickers.size(); z++) {
                stickers.get(z).setInEdit(false);
            }
        }

        int stickerOriginInitialX;
        int stickerOriginInitialY;
        RectF rectF = mainImage.getBitmapRect();
        if (rectF != null) {
            // This is the starting point passed to the constructor: 40 dp below the image top, at
            // half the image width. Half the width is not offset by the rect's left edge. Without
            // an image rect, the screen centre and 120 dp are used.
            stickerOriginInitialY = Math.round(rectF.top) + DensityUtil.dp2px(40);
            stickerOriginInitialX = (int) rectF.width() / 2;
        } else {
            stickerOriginInitialX = ScreenUtil.getScreenWidth() / 2;
            stickerOriginInitialY = DensityUtil.dp2px(120);
        }

        final FontTextSticker sticker = new FontTextSticker(EditImageActivity.this, "Enter text", stickerOriginInitialX, stickerOriginInitialY);
        sticker.setMaxSize(ScreenUtil.getScreenWidth(), DensityUtil.dp2px(400));
        // This default font is replaced further down by the source sticker's font path.
        sticker.setFontPathFromAsset("fonts/Roboto-Regular.ttf");

        // Setup sticker listeners
        sticker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it goes no further.
                return true;
            }
        });
        sticker.setOperationListener(new FontTextSticker.OperationListener() {
            @Override
            public void onEdit(FontTextSticker sticker) {
                // The listener writes to currentSticker, not to the sticker passed in. Text goes
                // to whichever sticker was touched last.
                stickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.TextSendListener() {
                    @Override
                    public void onTextSend(String text) {
                        if (currentSticker != null)
                            currentSticker.setText(text);
                    }
                });
                stickerEditLayout.showEditor(sticker.getText(), sticker);
            }

            @Override
            public void onTouchEnd(FontTextSticker sticker) {
                // Moves the touched sticker to the end of the list, so the list ends with the most
                // recently touched one. For example, touching A in [A, B, C] gives [B, C, A].
                int sticker_position = stickers.indexOf(sticker);
                if (sticker_position == stickers.size() - 1) {
                    //  the sticker is already at the end
                } else {
                    FontTextSticker getSticker = stickers.remove(sticker_position);
                    stickers.add(stickers.size(), getSticker);
                }
            }

            @Override
            public void onFlip(FontTextSticker sticker) {
                copyTextSticker(sticker);
            }

            @Override
            public void onTouchBegin(FontTextSticker sticker) {
                // Only one text sticker is kept in edit state at a time.
                for (FontTextSticker text : stickers) {
                    text.setInEdit(false);
                }
                currentSticker = sticker;
                sticker.setInEdit(true);
                // While a text sticker is selected, stickerView hides its own border and icons.
                if (stickerView.getStickerCount() > 0) {
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                }

                if (bottomScrollView2.getVisibility() == View.VISIBLE) {
                    // Closing goes through the close button's click, so that button's own handler
                    // runs.
                    scrollCloseButton.performClick();
                }
                stickerEditLayout.bindStickerForEdit(sticker);
            }

            @Override
            public void onRemove(FontTextSticker sticker) {
                // Clears currentSticker so the edit listeners stop writing to the removed sticker.
                stickers.remove(sticker);
                stickerContentLayout.removeView(sticker);
                sticker.removed = true;
                currentSticker = null;
                // An open editor is closed through its confirm button's click; otherwise only the
                // edit panel is hidden.
                if (stickerEditLayout.rootView.getVisibility() == View.VISIBLE) {
                    stickerEditLayout.confirmButton.performClick();
                } else {
                    stickerEditLayout.hideEditPanel();
                }
            }
        });

        // Copy properties from original selected sticker
        sticker.setText(getSticker.getText());
        sticker.setTextSize(getSticker.textSize);
        sticker.setTextColor(getSticker.getTextColor());
        sticker.setTextAlpha(getSticker.getTextAlpha());
        sticker.setFontPathFromAsset(getSticker.getFontPath());
        sticker.setBold(getSticker.isBold());
        sticker.setSkewX(getSticker.getSkewX());
        sticker.setUnderLine(getSticker.isUnderLine());
        sticker.setStrikeThru(getSticker.isStrikeThru());
        sticker.setAlignment(getSticker.getAlignment());
        sticker.setCharSpacing(getSticker.charSpacing);
        sticker.setLineSpacing(getSticker.lineSpacing);
        sticker.setBackgroundColor(getSticker.getBackgroundColor());
        sticker.setBackgroundAlphaValue(getSticker.getBackgroundAlpha(), false);
        sticker.setStrokeColor(getSticker.strokeColor);
        sticker.setStrokeSize(getSticker.strokeWidth);
        sticker.setShadowColor(getSticker.shadowColor);
        sticker.setShadowRadius(getSticker.getShadowRadius());
        sticker.setShadowX(getSticker.getShadowX());
        sticker.setShadowY(getSticker.getShadowY());
        sticker.setBendingValue(getSticker.bendingValue);
        sticker.setBendingOffsetXValue(getSticker.bendingOffsetX);
        sticker.setBendingOffsetYValue(getSticker.bendingOffsetY);
        // Style index 0 is skipped. Any other index is applied again through the edit layout after
        // the copied properties.
        if (getSticker.styleIndex != 0)
            stickerEditLayout.applyStickerStyle(sticker, getSticker.styleIndex);

        // Add sticker to view
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The sticker view fills the whole content layout.
        stickerContentLayout.addView(sticker, params);
        sticker.setStartTime(0);
        // The copy is shown from 0 to 2000 ms, and its timestamp is the time of copying.
        sticker.setEndTime(2 * 1000);
        sticker.setTimeStamp(System.currentTimeMillis());
        // Adding last puts the copy at the end, the same place onTouchEnd gives the last-touched
        // sticker.
        stickers.add(sticker);

        currentSticker = sticker;
        sticker.setInEdit(true);
        // Gives the copy the source's text points and matrix, so it starts with the same
        // transform.
        sticker.setMatrixValues(getSticker.getTextPoints(), getSticker.getMatrixValue());

        // Registered again so that editor text goes to the new copy, which is now currentSticker.
        stickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.TextSendListener() {
            @Override
            public void onTextSend(String text) {
                if (currentSticker != null)
                    currentSticker.setText(text);
            }
        });

        if (stickerView.getStickerCount() > 0) {
            stickerView.setShowBorder(false);
            stickerView.setShowIcons(false);
        }

        if(overlayLayout!=null)
          overlayLayout.setVisibility(View.VISIBLE);
    }

    public void runBitmapTask() {
        // Only the latest task is kept. The previous one is cancelled before a new one is started
        // on originBitmap.
        if (bitmapTask != null) {
            bitmapTask.cancel(true);
        }

        bitmapTask = new BitmapProcessTask();
        bitmapTask.execute(new Bitmap[]{originBitmap});
    }

    /**
     * Returns a mutable copy of mainBitmap in the same config. Any exception or out-of-memory
     * error gives null, so callers must handle a null result.
     */
    public Bitmap copyMainBitmap() {
            try {
                return mainBitmap.copy(mainBitmap.getConfig(), true);
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
    }
}
