/*
 * A FrameLayout that holds Tag children and tracks which one is selected. Tags are added from a
 * resource id or from a nine-patch file, centered and then shifted by a random vertical offset.
 * One shared TagTouchListener passes each tag's down, move, click and delete events back here, so
 * this view can raise, select and count its tags. Touches on the empty area clear the selection,
 * and the FrameEditCallback controller and the shared EditText switch text entry on and off.
 * setController and setEditText must be called before tags are added or touched, because those
 * paths use both fields without null checks.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameEditCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TagStickerView extends FrameLayout {

    private static int defaultTagId = 0;
    private Context context;
    private Paint borderPaint = new Paint();
    private TagTouchListener touchListener;

    /**
     * Kept by hand: add raises it, and onDelete and removeUnsavedTags lower it. selectTag and
     * getTopTag use it as a child index bound, so it can differ from getChildCount.
     */
    private int tagCount;

    private Tag selectedTag;

    private FrameEditCallback controller;

    private boolean showInputText = false;
    private EditText editText;
    private int tagId;
    /**
     * Measured from the first image added, plus 10 dp on each side. Later tags reuse these sizes
     * even if their images are a different size.
     */
    private int tagWidth;
    private int tagHeight;

    /**
     * Set when a tag reports onDown. Cleared by a drag past the touch slop or by a tap-up that
     * deselects. While it is set, a down on this container is consumed.
     */
    private boolean tagDragging;

    private float downX;
    private float downY;
    /**
     * Latches true once the pointer moves past touchSlop from downX/downY, and is back to false
     * after each ACTION_UP.
     */
    private boolean moved;
    private int touchSlop;

    public TagStickerView(Context context) {
        super(context);
        init(context);
    }

    public TagStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Does nothing while the controller reports that it is not visible. Otherwise it always
     * cancels through the controller first, then flips showInputText. Turning entry on focuses the
     * EditText; turning it off applies through the controller and drops focus.
     */
    private void toggleInputText() {
        if (!controller.isVisible())
            return;
        controller.onCancel();
        if (!showInputText) {
            showInputText = true;
            editText.requestFocus();
        } else {
            showInputText = false;
            controller.onApply();
            editText.clearFocus();
        }
    }

    /**
     * FrameLayout draws its last child on top, so a tag that is not last is removed and added
     * again to move it to the end.
     */
    private void bringTagToFront(Tag paramitem) {
        Tag localView = (Tag) getChildAt(-1 + getChildCount());
        if (localView != paramitem) {
            removeView(paramitem);
            addView(paramitem);
            paramitem.setRotation(paramitem.getRotation());
        }
    }

    /**
     * Either axis alone can set the flag. For example, with a slop of 16 px, a drift of 20 px in x
     * and 0 in y latches moved.
     */
    private boolean checkMoved(float curX, float curY) {
        if ((Math.abs(curX - this.downX) > this.touchSlop) || (Math.abs(curY - this.downY) > this.touchSlop))
            this.moved = true;
        return this.moved;
    }

    private void init(Context context) {
        this.context = context;
        tagId = defaultTagId;
        borderPaint.setColor(Color.RED);
        borderPaint.setAlpha(100);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }

    private void setSelectTag(Tag tag) {
        if (tag == null)
            return;
        selectedTag = tag;
    }

    /**
     * Clears the border on every other tag among the first tagCount children, then stores the tag
     * and shows its border. Passing null clears all borders and the selection.
     */
    private void selectTag(Tag tag) {
        for (int index = 0; index < tagCount; index++) {
            Tag localtag = (Tag) TagStickerView.this.getChildAt(index);
            if ((localtag != tag) && (localtag != null) && (localtag.isNeedDrawBorder()))
                localtag.setNeedDrawBorder(false);
        }
        selectedTag = tag;
        if ((tag != null) && (!selectedTag.isNeedDrawBorder()))
            selectedTag.setNeedDrawBorder(true);
    }

    /**
     * setPackage limits delivery to receivers inside this app's own package.
     */
    private void sendAddTagBroadcast() {
        Intent localIntent = new Intent("receiver_show_addtagfragment");
        localIntent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(localIntent);
    }

    public Tag getCurrentTag() {
        return selectedTag;
    }

    public int getTagColor() {
        if (selectedTag == null)
            return 0;
        return selectedTag.getTextColor();
    }

    public String getTagText() {
        if (selectedTag == null)
            return null;
        return selectedTag.getText();
    }

    public Tag getTopTag() {
        // With tagCount at 0 this asks for index -1, and getChildAt returns null for an
        // out-of-range index.
        return (Tag) getChildAt(tagCount - 1);
    }

    /**
     * 从资源里面添加标签
     *
     * @param paramInt 标签背景资源 id
     */
    public void addTagFromResource(final int paramInt) {
        // The count is raised before the view is added, so the selectTag call below includes the
        // new tag in its loop. A GONE container becomes visible again.
        this.tagCount = (1 + this.tagCount);
        if ((this.tagCount > 0) && (getVisibility() == View.GONE))
            setVisibility(View.VISIBLE);
        Tag localTag = new Tag(getContext());

        if (this.touchListener == null)
            this.touchListener = new TagTouchListener();
        localTag.setOnTagTouchListener(this.touchListener);

        // A bounds-only decode reads the size without allocating pixels. It runs only while either
        // cached size is still 0.
        if ((this.tagWidth == 0) || (this.tagHeight == 0)) {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), paramInt, localOptions);
            this.tagWidth = localOptions.outWidth;
            this.tagHeight = localOptions.outHeight;

            tagWidth += DensityUtil.dpToPx(10.0F);
            tagHeight += DensityUtil.dpToPx(10.0F);
        }
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Subtraction binds tighter than the shift, so this halves the difference: width 1080 and
        // tagWidth 300 give a margin of 390. Before layout, getWidth is 0 and the margin is
        // negative.
        localLayoutParams.leftMargin = (getWidth() - this.tagWidth >> 1);
        localLayoutParams.topMargin = (getHeight() - this.tagHeight >> 1);
        localTag.setLayoutParams(localLayoutParams);
        addView(localTag);

        selectTag(localTag);

        Random random = new Random();
        int tmpYdirection = 1;
        // nextInt(10) yields 0–9. Six of those values (0–5) pick the upward direction, so upward
        // is slightly more likely.
        if (random.nextInt(10) <= 5)
            tmpYdirection = -1;

        // The magnitude is from 0 up to, but not including, 120 dp converted to px.
        int ydelta = random.nextInt(Math.round(DensityUtil.dpToPx(120.0F))) * tmpYdirection;
        localTag.setY(localTag.getY() + ydelta);

        localTag.textView.setBackgroundResource(paramInt);
        localTag.textView.setHint(StringRes.tagHint);
        // Clears the shared input field for the new tag. It throws if setEditText was never
        // called.
        editText.setText("");
    }

    /**
     * 从文件里面加载标签
     *
     * @param imgFileName 9.png 图片文件路径
     */
    public void addTagFromFile(final String imgFileName) {
        this.tagCount = (1 + this.tagCount);
        if ((this.tagCount > 0) && (getVisibility() == View.GONE))
            setVisibility(View.VISIBLE);
        Tag localTag = new Tag(getContext());

        if (this.touchListener == null)
            this.touchListener = new TagTouchListener();
        localTag.setOnTagTouchListener(this.touchListener);

        if ((this.tagWidth == 0) || (this.tagHeight == 0)) {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inJustDecodeBounds = true;
            // If the file can't be decoded, the size fields come back as -1. Adding 10 dp then
            // makes them nonzero, so that bad size is cached for later tags.
            BitmapFactory.decodeFile(imgFileName, localOptions);
            this.tagWidth = localOptions.outWidth;
            this.tagHeight = localOptions.outHeight;

            tagWidth += DensityUtil.dpToPx(10.0F);
            tagHeight += DensityUtil.dpToPx(10.0F);
        }
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localLayoutParams.leftMargin = (getWidth() - this.tagWidth >> 1);
        localLayoutParams.topMargin = (getHeight() - this.tagHeight >> 1);
        localTag.setLayoutParams(localLayoutParams);
        addView(localTag);

        selectTag(localTag);

        Random random = new Random();
        int tmpYdirection = 1;
        if (random.nextInt(10) <= 5)
            tmpYdirection = -1;

        int ydelta = random.nextInt(Math.round(DensityUtil.dpToPx(120.0F))) * tmpYdirection;
        localTag.setY(localTag.getY() + ydelta);
        // The file should hold a nine-patch with its chunk; otherwise the plain bitmap is used.
        // parse returns null for an unserialized chunk. The chunk padding becomes the drawable
        // padding, which places the text inside the content area.
        Bitmap localBitmap = BitmapFactory.decodeFile(imgFileName);
        byte[] arrayOfByte = localBitmap == null ? null : localBitmap.getNinePatchChunk();
        NinePatchChunk localChunk = arrayOfByte == null ? null : NinePatchChunk.parse(arrayOfByte);
        if (localChunk != null) {
            NinePatchDrawable localNinePatchDrawable = new NinePatchDrawable(getResources(), localBitmap, arrayOfByte, localChunk.padding, null);
            localTag.textView.setBackground(localNinePatchDrawable);
        } else if (localBitmap != null) {
            // When the bitmap fails to decode, neither branch runs and the tag keeps its default
            // background.
            localTag.textView.setBackground(new BitmapDrawable(getResources(), localBitmap));
        }
        localTag.textView.setHint(StringRes.tagHint);
        editText.setText("");
    }

    /**
     * Hides the selected tag's border but keeps the selectedTag reference, then blanks the hint on
     * tags with empty text.
     */
    public void refresh() {
        this.clearSelectionBorder();
        updateHints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        float curX = event.getX();
        float curY = event.getY();
        // Asks the parent not to intercept the rest of this gesture, so the MOVE and UP events
        // keep arriving here.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = curX;
                downY = curY;
                if (tagDragging) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any drag past the slop on the empty area drops the selection and ends the drag
                // flag.
                if (moved || checkMoved(curX, curY)) {
                    this.clearSelectionBorder();
                    selectedTag = null;
                    tagDragging = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap, meaning the slop was never exceeded, with a tag selected deselects it,
                // applies through the controller and closes text entry if it is open.
                if (!moved && selectedTag != null) {
                    this.clearSelectionBorder();
                    selectedTag = null;

                    controller.onApply();
                    if (showInputText)
                        toggleInputText();
                    tagDragging = false;
                    return true;
                }
                // Resets the latch so the next gesture starts fresh.
                moved = false;
                break;
        }
        return handled;
    }

    /**
     * Hides the border only; selectedTag stays set, and callers that deselect set it to null
     * themselves.
     */
    public void clearSelectionBorder() {
        if ((selectedTag == null) || (!selectedTag.isNeedDrawBorder()))
            return;
        selectedTag.setNeedDrawBorder(false);
    }

    public boolean isShowInputText() {
        return this.showInputText;
    }

    public void setController(FrameEditCallback controller) {
        this.controller = controller;
    }

    public void setCurrentTag(final Tag tag) {
        if (tag != null)
            selectedTag = tag;
    }


    public void setEditText(EditText paramEditText) {
        this.editText = paramEditText;
    }

    public void setShowInputText(boolean paramboolean) {
        this.showInputText = paramboolean;
    }

    /**
     * A negative count is clamped to 0.
     */
    public void setTagCount(int paramint) {
        this.tagCount = paramint;//可能为0
        if (tagCount < 0)
            tagCount = 0;
    }

    public void setTagFont(String font) {
        if (selectedTag == null)
            return;
        selectedTag.setFont(font);
    }

    public void setTagText(String text) {
        if (selectedTag == null)
            return;
        selectedTag.setText(text);
    }

    public void setTagTextColor(int paramInt) {
        if (selectedTag == null)
            return;
        selectedTag.setColor(paramInt);
    }

    public void setTextTypeface(String paramString) {
        if (selectedTag == null)
            return;
        selectedTag.setTypeface(paramString);
    }

    /**
     * Drops the held references, empties each Tag's own children, then removes the tags. Touch and
     * add paths must not be used afterwards, because controller and editText are now null.
     */
    public void release() {

        this.context = null;
        this.borderPaint = null;
        this.controller = null;
        this.selectedTag = null;
        this.editText = null;

        int count = this.getChildCount();
        if (count > 0) {
            int idx = 0;
            Tag localTag = null;
            for (; idx < count; idx++) {
                localTag = ((Tag) this.getChildAt(idx));
                if (localTag != null)
                    localTag.removeAllViews();
            }
        }
        removeAllViews();
    }

    /**
     * Tags whose active flag is false are collected first and removed afterwards. Removing them
     * inside the index loop would shift the later children onto indices that were already visited.
     * The number removed is then subtracted from tagCount.
     */
    public void removeUnsavedTags() {
        List<Tag> deleteTag = new ArrayList<Tag>();
        int children = getChildCount();
        Tag tag = null;
        for (int index = 0; index < children; ++index) {
            tag = (Tag) getChildAt(index);
            if (!tag.active) {
                deleteTag.add(tag);
            }
        }

        for (int index = 0; index < deleteTag.size(); index++) {
            this.removeView(deleteTag.get(index));
        }

        tagCount -= deleteTag.size();
    }

    public void deselectTag() {
        clearSelectionBorder();
        selectedTag = null;
        if (showInputText)
            toggleInputText();
    }

    /**
     * Only tags with empty text lose their hint; tags that have text are skipped.
     */
    public void updateHints() {
        int len = getChildCount();
        Tag tag;
        for (int index = 0; index < len; index++) {
            tag = (Tag) TagStickerView.this.getChildAt(index);
            if (tag == null || !TextUtils.isEmpty(tag.getText()))
                continue;
            tag.textView.setHint("");
        }
    }

    /**
     * Sets active on every child, so a later removeUnsavedTags keeps all of them.
     */
    public void markAllTagsSaved() {
        int childCount = getChildCount();
        int i = 0;
        while (i < childCount) {
            ((Tag) getChildAt(i)).active = true;
            i++;
        }
    }

    /**
     * One instance is created lazily and shared by every tag, so the callbacks act on this
     * container's state.
     */
    private class TagTouchListener implements Tag.TagListener {
        @Override
        public void onMove(Tag tag, float paramFloat1, float paramFloat2) {
            selectTag(tag);
        }

        @Override
        public void onDelete(Tag tag) {
            // The container is hidden only when the count reaches exactly 0, and open text entry
            // is closed.
            tagCount = (-1 + tagCount);
            if (tagCount == 0)
                setVisibility(View.GONE);

            if (showInputText)
                toggleInputText();
        }

        @Override
        public void onClick(final Tag tag) {
            // When the controller has a frame, the add-tag broadcast goes out and selection waits
            // 150 ms; otherwise the Runnable is posted with no delay. delayCopy gives the Runnable
            // a final copy of the chosen delay.
            long delay = 0;
            final long delayCopy;
            if (controller.hasFrame()) {
                delay = 150;
                sendAddTagBroadcast();
            }

            delayCopy = delay;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedTag != tag) {
                        clearSelectionBorder();
                        selectedTag = tag;
                    }
                    controller.onClose();

                    // Clicking a tag that has no border shows its border, and opens entry only on
                    // the delayed path while entry is closed. Clicking a tag that already has a
                    // border toggles entry.
                    if (!selectedTag.isNeedDrawBorder()) {
                        selectedTag.setNeedDrawBorder(true);
                        if (delayCopy > 0 && !showInputText)
                            toggleInputText();
                    } else
                        toggleInputText();
                    if (!showInputText) {
                    }
                }
            }, delay);
        }

        @Override
        public void onDown(Tag paramTag, float paramFloat1, float paramFloat2) {
            // The flag makes the container consume the matching down, and raising the tag keeps it
            // drawn above the others while it is dragged.
            tagDragging = true;
            bringTagToFront(paramTag);
        }

        @Override
        public void onRotate(Tag tag, float paramFloat, double paramDouble) {
        }
    }

}
