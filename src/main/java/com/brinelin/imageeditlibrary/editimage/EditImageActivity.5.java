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
import com.brinelin.imageeditlibrary.editimage.fragment.FrameSelectFragment;
import com.example.fontlibs.FontStickerContentLayout;
import com.example.fontlibs.FontTextSticker;
import com.example.fontlibs.FontTextStickerEditLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that adds movable text stickers over the edited image and lays collage frame parts
 * around the image bounds.
 */
public class EditImageActivity extends BaseCommonActivity {

    private HorizontalScrollView bottomScrollView2;
    private ImageView scrollCloseButton;
    public FontTextStickerEditLayout stickerEditLayout;
    public FontStickerContentLayout stickerContentLayout;
    public FontTextSticker currentSticker;
    public View bottomBar;
    public FrameSelectFragment adjustFragment3;
    public FrameLayout overlayLayout;
    public ArrayList<FontTextSticker> stickers = new ArrayList<>();

    /**
     * Adds a new text sticker, makes it the only one in edit mode, and opens text input for it at
     * once.
     */
    public void addTextSticker() {
        // Clears edit mode on every existing sticker so only the new one ends up in edit mode.
        if (stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                stickers.get(i).setInEdit(false);
            }
        }
        RectF rect = imageViewTouch.getBitmapRect();
        int y;
        int x;
        // With an image shown, the sticker sits 40dp below the image top. For example, top 100.4
        // and 80px for 40dp give y = 100 + 80 = 180. x is half the image width, not offset by the
        // image left. Without a rect, y is 120dp and x is half the screen width.
        if (rect != null) {
            y = Math.round(rect.top) + DensityUtil.dp2px(40.0F);
            x = (int) rect.width() / 2;
        } else {
            y = DensityUtil.dp2px(120.0F);
            x = ScreenUtil.getScreenWidth() / 2;
        }
        FontTextSticker sticker = new FontTextSticker(this, "Enter text", x, y);
        // The sticker is bounded to the full screen width and 400dp of height.
        sticker.setBoundSize(ScreenUtil.getScreenWidth(), DensityUtil.dp2px(400.0F));
        sticker.setFontPathFromAsset("fonts/Roboto-Regular.ttf");
        // Returning true consumes the long press, so no further long-click handling runs for the
        // sticker.
        sticker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consume long presses.
                return true;
            }
        });
        sticker.setOperationListener(new FontTextSticker.OperationListener() {
            @Override
            public void onEdit(FontTextSticker editSticker) {
                // The listener is set again on every edit. It writes to currentSticker when text
                // is sent, not to editSticker, so the text goes to whichever sticker is current at
                // that moment.
                stickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.OnTextSendListener() {
                    @Override
                    public void onTextSend(String inputText) {
                        if (currentSticker != null) {
                            currentSticker.setText(inputText);
                        }
                    }
                });
                stickerEditLayout.showInput(editSticker.getText(), editSticker);
            }

            @Override
            public void onTop(FontTextSticker sticker) {
                // The sticker must already be in stickers. Moving it to the end changes only list
                // order, not its view order in stickerContentLayout.
                int index = stickers.indexOf(sticker);
                // The sticker is already last, so there is nothing to move.
                if (index == stickers.size() - 1) {
                    return;
                }
                FontTextSticker s = stickers.remove(index);
                stickers.add(stickers.size(), s);
            }

            @Override
            public void onCopy(FontTextSticker sticker) {
                copyTextSticker(sticker);
            }

            @Override
            public void onSelect(FontTextSticker sticker) {
                // Handle gesture action that enables edit mode.
                for (FontTextSticker s : stickers) {
                    // Keeps a single sticker in edit mode at a time.
                    s.setInEdit(false);
                }
                currentSticker = sticker;
                currentSticker.setInEdit(true);
                // While a text sticker is selected, the border and icons of any stickers in
                // stickerView are hidden.
                if (stickerView.getStickerCount() > 0) {
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                }
                // Closing through performClick runs the close button's own listener rather than
                // only hiding the bar.
                if (bottomScrollView2.getVisibility() == View.VISIBLE) {
                    scrollCloseButton.performClick();
                }
                stickerEditLayout.bindSticker(sticker);
            }

            @Override
            public void onDelete(FontTextSticker sticker) {
                // Delete selected item.
                stickers.remove(sticker);
                // The sticker is removed from both the list and the view, so later list walks and
                // drawing no longer see it.
                stickerContentLayout.removeView(sticker);
                sticker.enabled = true;
                // Cleared before the edit layout is closed, so a text send triggered by the
                // confirm click finds no sticker and changes nothing.
                currentSticker = null;
                // When input is open, the confirm path runs as if the user had pressed it.
                // Otherwise the layout is only hidden.
                if (stickerEditLayout.rootView.getVisibility() == View.VISIBLE) {
                    stickerEditLayout.confirmButton.performClick();
                } else {
                    stickerEditLayout.hideLayout();
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        stickerContentLayout.addView(sticker, lp);
        // Start 0 and end 2000. The timestamp is the creation time in milliseconds.
        sticker.setStartTime(0);
        sticker.setEndTime(2000);
        sticker.setTimeStamp(System.currentTimeMillis());
        stickers.add(sticker);
        currentSticker = sticker;
        sticker.setInEdit(true);
        // Same listener as in onEdit. Sent text always goes to the current sticker, which is the
        // new one here.
        stickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.OnTextSendListener() {
            @Override
            public void onTextSend(String inputText) {
                if (currentSticker != null) {
                    currentSticker.setText(inputText);
                }
            }
        });
        // Input opens with the placeholder text already in it.
        stickerEditLayout.showInput(sticker.getText(), sticker);
        // The new text sticker takes the editing focus, so the border and icons of stickerView
        // stickers are hidden.
        if (stickerView.getStickerCount() > 0) {
            stickerView.setShowBorder(false);
            stickerView.setShowIcons(false);
        }
        // overlayLayout may be null. It is shown only when it has been set.
        if (overlayLayout != null) {
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a collage frame from the image files in path. The type picks which parts are shown
     * and how they are sized. Types 1 to 10 expect an image to be shown so rect is not null.
     * Unknown types leave the clip rect set and change nothing else.
     */
    public void applyCollageLayout(int type, String path) {
        List<File> files = FileUtil.listFilesInDir(path);
        List<String> pathes = new ArrayList<>();
        // Convert Files to String paths.
        for (int i = 0; i < files.size(); i++) {
            pathes.add(files.get(i).getAbsolutePath());
        }
        RectF rect = imageViewTouch.getBitmapRect();
        // The clip starts as the current image bounds. Type 0 clears it to remove the frame.
        clipboardFrameView.setClipRectF(rect);
        // Apply the matching frame layout.
        switch (type) {
            case 0:
                clipboardFrameView.setClipRectF(null);
                clipboardFrameView.invalidate();
                break;
            case 1:
                Bitmap bitmap_1_1, bitmap_1_2;
                // Types 1 to 6, 8 and 9 read only the first two listed files. Which one is which
                // depends on whether the first path contains the given name. contains is
                // case-sensitive, so "top.png" does not match "leftTop.png" or "rightTop.png".
                if (pathes.get(0).contains("left.png")) {
                    bitmap_1_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_1_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_1_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_1_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                // Scaled to the image height with aspect ratio kept. For example, a 200x400 part
                // with a rect height of 800 becomes 200 * (800 / 400) = 400 wide and 800 high.
                Bitmap scaleBitmap_1_1 = Bitmap.createScaledBitmap(bitmap_1_1, (int) (bitmap_1_1.getWidth() * (rect.height() / bitmap_1_1.getHeight())), (int) (rect.height()), true);
                Bitmap scaleBitmap_1_2 = Bitmap.createScaledBitmap(bitmap_1_2, (int) (bitmap_1_2.getWidth() * (rect.height() / bitmap_1_2.getHeight())), (int) (rect.height()), true);
                // The eight visibility flags and the eight bitmap slots match by position. Here
                // slots 3 and 4 are used.
                clipboardFrameView.setPartsVisible(false, false, false, true, true, false, false, false);
                clipboardFrameView.setPartBitmaps(null, null, null, scaleBitmap_1_1, scaleBitmap_1_2, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 2:
                Bitmap bitmap_2_1, bitmap_2_2;
                if (pathes.get(0).contains("top.png")) {
                    bitmap_2_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_2_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_2_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_2_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                // Scaled to the full image width with aspect ratio kept. The parts go in slots 1
                // and 6.
                Bitmap scaleBitmap_2_1 = Bitmap.createScaledBitmap(bitmap_2_1, (int) (rect.width()), (int) (bitmap_2_1.getHeight() * (rect.width() / bitmap_2_1.getWidth())), true);
                Bitmap scaleBitmap_2_2 = Bitmap.createScaledBitmap(bitmap_2_2, (int) (rect.width()), (int) (bitmap_2_2.getHeight() * (rect.width() / bitmap_2_2.getWidth())), true);
                clipboardFrameView.setPartsVisible(false, true, false, false, false, false, true, false);
                clipboardFrameView.setPartBitmaps(null, scaleBitmap_2_1, null, null, null, null, scaleBitmap_2_2, null);
                clipboardFrameView.invalidate();
                break;
            case 3:
                Bitmap bitmap_3_1, bitmap_3_2;
                if (pathes.get(0).contains("leftTop.png")) {
                    bitmap_3_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_3_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_3_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_3_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                // Each part is half the image width. The 2f keeps the ratio in floating point. The
                // parts go in slots 0 and 7.
                Bitmap scaleBitmap_3_1 = Bitmap.createScaledBitmap(bitmap_3_1, (int) (rect.width() / 2), (int) (bitmap_3_1.getHeight() * ((rect.width() / 2f) / bitmap_3_1.getWidth())), true);
                Bitmap scaleBitmap_3_2 = Bitmap.createScaledBitmap(bitmap_3_2, (int) (rect.width() / 2), (int) (bitmap_3_2.getHeight() * ((rect.width() / 2f) / bitmap_3_2.getWidth())), true);
                clipboardFrameView.setPartsVisible(true, false, false, false, false, false, false, true);
                clipboardFrameView.setPartBitmaps(scaleBitmap_3_1, null, null, null, null, null, null, scaleBitmap_3_2);
                clipboardFrameView.invalidate();
                break;
            case 4:
                Bitmap bitmap_4_1, bitmap_4_2;
                if (pathes.get(0).contains("top.png")) {
                    bitmap_4_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_4_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_4_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_4_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_4_1 = Bitmap.createScaledBitmap(bitmap_4_1, (int) (rect.width()), (int) (bitmap_4_1.getHeight() * (rect.width() / bitmap_4_1.getWidth())), true);
                Bitmap scaleBitmap_4_2 = Bitmap.createScaledBitmap(bitmap_4_2, (int) (rect.width()), (int) (bitmap_4_2.getHeight() * (rect.width() / bitmap_4_2.getWidth())), true);
                clipboardFrameView.setPartsVisible(false, true, false, false, false, false, true, false);
                clipboardFrameView.setPartBitmaps(null, scaleBitmap_4_1, null, null, null, null, scaleBitmap_4_2, null);
                clipboardFrameView.invalidate();
                break;
            case 5:
                Bitmap bitmap_5_1, bitmap_5_2;
                if (pathes.get(0).contains("top.png")) {
                    bitmap_5_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_5_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_5_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_5_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_5_1 = Bitmap.createScaledBitmap(bitmap_5_1, (int) (rect.width()), (int) (bitmap_5_1.getHeight() * (rect.width() / bitmap_5_1.getWidth())), true);
                Bitmap scaleBitmap_5_2 = Bitmap.createScaledBitmap(bitmap_5_2, (int) (rect.width()), (int) (bitmap_5_2.getHeight() * (rect.width() / bitmap_5_2.getWidth())), true);
                clipboardFrameView.setPartsVisible(false, true, false, false, false, false, true, false);
                clipboardFrameView.setPartBitmaps(null, scaleBitmap_5_1, null, null, null, null, scaleBitmap_5_2, null);
                clipboardFrameView.invalidate();
                break;
            case 6:
                Bitmap bitmap_6_1, bitmap_6_2;
                if (pathes.get(0).contains("top.png")) {
                    bitmap_6_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_6_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_6_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_6_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_6_1 = Bitmap.createScaledBitmap(bitmap_6_1, (int) (rect.width()), (int) (bitmap_6_1.getHeight() * (rect.width() / bitmap_6_1.getWidth())), true);
                Bitmap scaleBitmap_6_2 = Bitmap.createScaledBitmap(bitmap_6_2, (int) (rect.width()), (int) (bitmap_6_2.getHeight() * (rect.width() / bitmap_6_2.getWidth())), true);
                clipboardFrameView.setPartsVisible(false, true, false, false, false, false, true, false);
                clipboardFrameView.setPartBitmaps(null, scaleBitmap_6_1, null, null, null, null, scaleBitmap_6_2, null);
                clipboardFrameView.invalidate();
                break;
            case 7:
                Bitmap bitmap_7_1, bitmap_7_2, bitmap_7_3, bitmap_7_4;
                String p1 = null, p2 = null, p3 = null, p4 = null;
                // All four names must be present in the directory. A missing one leaves its path
                // null. Listing order does not matter because each file is matched by name.
                for (int i = 0; i < pathes.size(); i++) {
                    if (pathes.get(i).contains("leftTop.png")) {
                        p1 = pathes.get(i);
                    } else if (pathes.get(i).contains("rightTop.png")) {
                        p2 = pathes.get(i);
                    } else if (pathes.get(i).contains("leftBottom.png")) {
                        p3 = pathes.get(i);
                    } else if (pathes.get(i).contains("rightBottom.png")) {
                        p4 = pathes.get(i);
                    }
                }
                bitmap_7_1 = BitmapFactory.decodeFile(p1);
                bitmap_7_2 = BitmapFactory.decodeFile(p2);
                bitmap_7_3 = BitmapFactory.decodeFile(p3);
                bitmap_7_4 = BitmapFactory.decodeFile(p4);
                // Each corner part is a quarter of the image width. For example, a width of 1080
                // gives 270, and a 100x150 part becomes 270 x 405. The casts truncate, they do not
                // round.
                Bitmap scaleBitmap_7_1 = Bitmap.createScaledBitmap(bitmap_7_1, (int) ((rect.width() / 4)), (int) (bitmap_7_1.getHeight() * ((rect.width() / 4f) / bitmap_7_1.getWidth())), true);
                Bitmap scaleBitmap_7_2 = Bitmap.createScaledBitmap(bitmap_7_2, (int) ((rect.width() / 4)), (int) (bitmap_7_2.getHeight() * ((rect.width() / 4f) / bitmap_7_2.getWidth())), true);
                Bitmap scaleBitmap_7_3 = Bitmap.createScaledBitmap(bitmap_7_3, (int) ((rect.width() / 4)), (int) (bitmap_7_3.getHeight() * ((rect.width() / 4f) / bitmap_7_3.getWidth())), true);
                Bitmap scaleBitmap_7_4 = Bitmap.createScaledBitmap(bitmap_7_4, (int) ((rect.width() / 4)), (int) (bitmap_7_4.getHeight() * ((rect.width() / 4f) / bitmap_7_4.getWidth())), true);
                // Corners go to slots 0, 2, 5 and 7 in the order leftTop, rightTop, leftBottom,
                // rightBottom.
                clipboardFrameView.setPartsVisible(true, false, true, false, false, true, false, true);
                clipboardFrameView.setPartBitmaps(scaleBitmap_7_1, null, scaleBitmap_7_2, null, null, scaleBitmap_7_3, null, scaleBitmap_7_4);
                clipboardFrameView.invalidate();
                break;
            case 8:
                Bitmap bitmap_8_1, bitmap_8_2;
                // The file whose path contains "rightTop.png" goes to slot 2. The other goes to
                // slot 5. Both are a quarter of the image width.
                if (pathes.get(0).contains("rightTop.png")) {
                    bitmap_8_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_8_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_8_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_8_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_8_1 = Bitmap.createScaledBitmap(bitmap_8_1, (int) ((rect.width() / 4)), (int) (bitmap_8_1.getHeight() * ((rect.width() / 4f) / bitmap_8_1.getWidth())), true);
                Bitmap scaleBitmap_8_2 = Bitmap.createScaledBitmap(bitmap_8_2, (int) ((rect.width() / 4)), (int) (bitmap_8_2.getHeight() * ((rect.width() / 4f) / bitmap_8_2.getWidth())), true);
                clipboardFrameView.setPartsVisible(false, false, true, false, false, true, false, false);
                clipboardFrameView.setPartBitmaps(null, null, scaleBitmap_8_1, null, null, scaleBitmap_8_2, null, null);
                clipboardFrameView.invalidate();
                break;
            case 9:
                Bitmap bitmap_9_1, bitmap_9_2;
                // Same sizing and slots as type 1.
                if (pathes.get(0).contains("left.png")) {
                    bitmap_9_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_9_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_9_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_9_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_9_1 = Bitmap.createScaledBitmap(bitmap_9_1, (int) (bitmap_9_1.getWidth() * (rect.height() / bitmap_9_1.getHeight())), (int) (rect.height()), true);
                Bitmap scaleBitmap_9_2 = Bitmap.createScaledBitmap(bitmap_9_2, (int) (bitmap_9_2.getWidth() * (rect.height() / bitmap_9_2.getHeight())), (int) (rect.height()), true);
                clipboardFrameView.setPartsVisible(false, false, false, true, true, false, false, false);
                clipboardFrameView.setPartBitmaps(null, null, null, scaleBitmap_9_1, scaleBitmap_9_2, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 10:
                Bitmap bitmap_10_1, bitmap_10_2, bitmap_10_3, bitmap_10_4;
                String p11 = null, p12 = null, p13 = null, p14 = null;
                // Same four-corner matching, sizing and slots as type 7.
                for (int i = 0; i < pathes.size(); i++) {
                    if (pathes.get(i).contains("leftTop.png")) {
                        p11 = pathes.get(i);
                    } else if (pathes.get(i).contains("rightTop.png")) {
                        p12 = pathes.get(i);
                    } else if (pathes.get(i).contains("leftBottom.png")) {
                        p13 = pathes.get(i);
                    } else if (pathes.get(i).contains("rightBottom.png")) {
                        p14 = pathes.get(i);
                    }
                }
                bitmap_10_1 = BitmapFactory.decodeFile(p11);
                bitmap_10_2 = BitmapFactory.decodeFile(p12);
                bitmap_10_3 = BitmapFactory.decodeFile(p13);
                bitmap_10_4 = BitmapFactory.decodeFile(p14);
                Bitmap scaleBitmap_10_1 = Bitmap.createScaledBitmap(bitmap_10_1, (int) ((rect.width() / 4)), (int) (bitmap_10_1.getHeight() * ((rect.width() / 4f) / bitmap_10_1.getWidth())), true);
                Bitmap scaleBitmap_10_2 = Bitmap.createScaledBitmap(bitmap_10_2, (int) ((rect.width() / 4)), (int) (bitmap_10_2.getHeight() * ((rect.width() / 4f) / bitmap_10_2.getWidth())), true);
                Bitmap scaleBitmap_10_3 = Bitmap.createScaledBitmap(bitmap_10_3, (int) ((rect.width() / 4)), (int) (bitmap_10_3.getHeight() * ((rect.width() / 4f) / bitmap_10_3.getWidth())), true);
                Bitmap scaleBitmap_10_4 = Bitmap.createScaledBitmap(bitmap_10_4, (int) ((rect.width() / 4)), (int) (bitmap_10_4.getHeight() * ((rect.width() / 4f) / bitmap_10_4.getWidth())), true);
                clipboardFrameView.setPartsVisible(true, false, true, false, false, true, false, true);
                clipboardFrameView.setPartBitmaps(scaleBitmap_10_1, null, scaleBitmap_10_2, null, null, scaleBitmap_10_3, null, scaleBitmap_10_4);
                clipboardFrameView.invalidate();
                break;
            default:
                break;
        }
    }
}
