package com.brinelin.imageeditlibrary;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.UI.CompareButton;
import com.base.common.imagezoom.ImageViewTouch;
import com.brinelin.imageeditlibrary.editimage.ui.TextStickerView;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;
import com.bramerel.clipboard.ClipboardFrameView;
import com.bramerel.sticker.StickerView;

/**
 * Holds the bitmaps and shared editor views as public fields, which subclasses and other classes
 * read and assign directly.
 */
public class BaseCommonActivity extends com.brinelin.imageeditlibrary.BaseActivity {
    public Bitmap resultBitmap;

    public BackgroundView backgroundView;
    public StickerView stickerView;
    public TagStickerView tagStickerView;
    public TextStickerView textStickerView;
    public ClipboardFrameView clipboardFrameView;
    public ImageViewTouch imageViewTouch;
    public CompareButton compareButton;
    public Bitmap previewBitmap;
    public Bitmap sourceBitmap;

    public ImageView undoImageView;
    public TextView titleTextView;
    public FrameLayout stickerContainer;
    public CustomViewPager customViewPager;
    public ImageView closeImageView;
    public ImageView shareImageView;
    public FrameLayout bottomBarFrame;
    public LinearLayout coinButtonLayout;
    public TextView coinLabel;
    public LinearLayout proButtonLayout;
    public ImageView cutoutImageView;
    public TextView cutoutLabelView;
    public View toolbarDivider;

    public RelativeLayout relativeLayout;

    public ImageViewTouch previewImageView;
    public LinearLayout sliderLayout;
    public SeekBar sliderSeekBar;
    public TextView sliderLabel;
    public FrameLayout sliderFrame;
    // Page title and the bar shown while a page is open (with its apply button); the editor binds them,
    // its pages (also through this type) show, hide and clear them.
    public TextView titleText;
    public LinearLayout modeBar;
    public ImageView applyButton;
    // Hint shown over the photo while a tag is edited (the tag page shows and hides it).
    public FrameLayout tagHintLayout;
    // Compare icon and the overlay it sits on, the container of text stickers, and whether the
    // clipboard frame was showing when a page hid it (the editor binds them; the filter page reads them too).
    public ImageView previewImage;
    public FrameLayout overlayLayout;
    public FrameLayout overlayContainer;
    public boolean clipboardFrameVisible;

    /**
     * False until code sets it; nothing in this class changes it.
     */
    public boolean isEditing = false;

    public int stickerMode;

    /**
     * Empty hook; subclasses override it to take an edited bitmap as the current result.
     */
    public void applyEditedBitmap(Bitmap bitmap) {
    }
}
