/*
 * Holds text stickers as TextPiece children of a FrameLayout and tracks one selected piece, which
 * AddTextFragment edits through the set* methods. Each piece reports down, move, click and delete
 * events to a single shared TextPieceListener, which raises, selects or deselects pieces.
 * onTouchEvent on the container handles taps on empty space (deselect, hide keyboard) and drags
 * past the touch slop (deselect). mTextPieceCount is kept by hand beside the child list:
 * addTextPiece increments it, while onDelete and removeUnsavedPieces decrement it. A piece counts
 * as saved once markAllSaved sets its mIgnoreTouch flag. setAddTextFragment and setEditText must
 * be called before touches arrive, because tap handling calls into both.
 */
package com.brinelin.imageeditlibrary.editimage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.base.common.ads.ConfigFlags;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.editimage.fragment.CropToolFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Children are assumed to all be TextPiece, since several loops cast getChildAt results without
 * checking.
 */
public class TextStickerView extends FrameLayout {
    private static final String TAG = "TextStickerView";

    private Context mContext;
    private EditText mEditText;
    private Paint mBorderPaint;

    /**
     * Null when nothing is selected; each editing setter does nothing in that case.
     */
    private TextPiece mCurrentTextPiece;
    /**
     * Raised from 0 to 100 dp on the first addTextPiece and only logged; pieces themselves use
     * WRAP_CONTENT.
     */
    private int mTextPieceWidth;
    private int mTextPieceHeight;

    /**
     * True while toggleInputFocus has given the EditText focus; a later toggle hides the keyboard
     * and clears it.
     */
    private boolean mIsShowInputText = false;

    /**
     * Set when a piece reports a down event; cleared on a drag past the slop or on a tap on empty
     * space.
     */
    private boolean mIsPressTextPiece;
    private int mTextPieceCount;

    private AddTextFragment mAddTextFragment;
    private TextPiece.OnTextTouchListener mOnTextTouchListener;

    // 用于判断是否移动
    private int touchSlop;
    /**
     * Sticky once the slop is exceeded, until ACTION_UP resets it.
     */
    private boolean hasMoved;
    private float downX;
    private float downY;

    /**
     * The border paint is red at alpha 100. touchSlop comes from ViewConfiguration, already scaled
     * for screen density.
     */
    private void init(Context context) {
        mContext = context;
        mBorderPaint = new Paint();
        mBorderPaint.setColor(Color.RED);
        mBorderPaint.setAlpha(100);

        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Stops the parent from intercepting, so a pager or scroller around this view cannot steal the
     * gesture. On DOWN the event is consumed while a piece is pressed or selected, so MOVE and UP
     * keep arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumedTouchEvent = super.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();

        //  父控件不要拦截本控件的事件
        getParent().requestDisallowInterceptTouchEvent(true);

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                ConfigFlags.logMessage(TAG, "ACTION_DOWN");

                downX = x;
                downY = y;

                if(mIsPressTextPiece || mCurrentTextPiece != null) {
                    ConfigFlags.logMessage(TAG, "isPressTextPiece: " + mIsPressTextPiece);
                    ConfigFlags.logMessage(TAG, "mCurrentTextPiece: " + mCurrentTextPiece);

                    consumedTouchEvent = true;
                }

                break;
            case MotionEvent.ACTION_MOVE:

                // Moves inside the slop are ignored. With touchSlop 24 and a down at (100,100), a
                // move to (110,130) differs by 30 in y, so it counts as a drag.
                if(!hasMoved && !checkMoved(x, y)) {
                    break;
                }

                ConfigFlags.logMessage(TAG, "ACTION_MOVE");

                // Dragging on the container deselects the current piece and reports MOVE as not
                // consumed.
                hideCurrentBorder();
                mCurrentTextPiece = null;
                mIsPressTextPiece = false;

                consumedTouchEvent = false;

                break;
            case MotionEvent.ACTION_UP:

                ConfigFlags.logMessage(TAG, "ACTION_UP");

                // An UP that ends a drag only resets the flag and leaves the selection as it is.
                if(hasMoved) {
                    hasMoved = false;
                    break;
                }

                //  点击空白区域，取消标签选择
                if(mCurrentTextPiece != null && !hasMoved) {
                    hideCurrentBorder();
                    mCurrentTextPiece = null;
                    ConfigFlags.logMessage(TAG, "没有选中标签，取消边界绘制");
                    mAddTextFragment.hideKeyboard();
                    if(mIsShowInputText) {
                        toggleInputFocus();
                    }
                    mIsPressTextPiece = false;

                    consumedTouchEvent = true;
                }

                hasMoved = false;

                break;
        }

        return consumedTouchEvent;
    }

    /**
     * Returns true once either axis moves past touchSlop from the down point, and keeps returning
     * true until hasMoved is reset.
     */
    private boolean checkMoved(float x, float y) {
        if((Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
            hasMoved = true;
            return true;
        }

        return hasMoved;
    }

    /**
     * Unlike setCurrentTextPiece, ignores null and keeps the existing selection.
     */
    private void setSelectTextPiece(TextPiece piece) {
        if(piece == null) {
            return;
        }

        mCurrentTextPiece = piece;
    }

    /**
     * Removes the border from every other child within mTextPieceCount, then draws it on the given
     * piece, so at most one border shows. If the counter exceeds the child count, getChildAt
     * returns null and the null check skips it.
     */
    private void selectTextPiece(TextPiece piece) {
        //  取消其他标签的边框绘制
        for(int i = 0; i < mTextPieceCount; i++) {
            TextPiece tp = (TextPiece)getChildAt(i);
            if(tp != piece && tp != null && tp.isNeedDrawBorder()) {
                tp.setNeedDrawBorder(false);
            }
        }

        mCurrentTextPiece = piece;

        if(piece != null && !mCurrentTextPiece.isNeedDrawBorder()) {
            mCurrentTextPiece.setNeedDrawBorder(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ConfigFlags.logMessage(TAG, "on draw!!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ");

        super.onDraw(canvas);
    }

    /**
     * Runs only when stickerMode is 0. It reflectively calls the no-argument method t3 declared on
     * CropToolFragment against the activity's baseFragment, then sends a "receiver_btn_click"
     * broadcast, limited to this app's package, with the send-button label. Any exception,
     * including a baseFragment that is not a CropToolFragment, ends it silently.
     */
    private void sendButtonClickBroadcast() {
        try {
            if(EditImageActivity.instance.stickerMode == 0) {

                Method method = CropToolFragment.class.getDeclaredMethod("t3");
                method.setAccessible(true);
                method.invoke(EditImageActivity.instance.baseFragment);

                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(StringRes.sendButtonName));
                intent.setPackage(mAddTextFragment.getActivity().getPackageName());
                mAddTextFragment.getActivity().sendBroadcast(intent);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Does nothing while the fragment is not visible. Otherwise it flips mIsShowInputText: on
     * gives the EditText focus, off hides the keyboard and clears focus.
     */
    private void toggleInputFocus() {
        if(!mAddTextFragment.isVisible()) {
            ConfigFlags.logMessage(TAG, "switchSelectTextPieceBetweenEditText(): " +
                    "AddTextFragment当前不可见， 不切换");
            return;
        }

        if(!mIsShowInputText) {
            mIsShowInputText = true;
            mEditText.requestFocus();
        }
        else {
            mIsShowInputText = false;
            mAddTextFragment.hideKeyboard();
            mEditText.clearFocus();
        }
    }

    public TextPiece getCurrentTextPiece() {
        return mCurrentTextPiece;
    }

    /**
     * Uses the counter, not getChildCount; with a count of 0 it asks for index -1 and gets null.
     */
    public TextPiece getTopTextPiece() {
        return (TextPiece)getChildAt(mTextPieceCount - 1);
    }

    /**
     * Returns 0 when nothing is selected.
     */
    public int getTextPieceColor() {
        if(mCurrentTextPiece == null) {
            return 0;
        }

        return mCurrentTextPiece.getTextColor();
    }

    public String getTextPieceText() {
        if(mCurrentTextPiece == null) {
            return null;
        }

        return mCurrentTextPiece.getText();
    }

    // 添加标签
    public void addTextPiece() {
        // Makes the view visible if it was gone, and gives each new piece the single shared touch
        // listener. The piece is centered with WRAP_CONTENT, added on top, and selected, which
        // removes the borders from the others.
        mTextPieceCount++;

        if(mTextPieceCount > 0 && getVisibility() == View.GONE) {
            this.setVisibility(View.VISIBLE);
        }

        TextPiece textPiece = new TextPiece(getContext());
        if(mOnTextTouchListener == null) {
            mOnTextTouchListener = new TextPieceListener();
        }
        textPiece.setOnTextTouchListener(mOnTextTouchListener);

        if(mTextPieceWidth == 0 || mTextPieceHeight == 0) {
            // Both start at 0, so on the first call += sets each to 100 dp.
            mTextPieceWidth += DensityUtil.dpToPx(100.0F);
            mTextPieceHeight += DensityUtil.dpToPx(100.0F);
            ConfigFlags.logMessage(TAG, "mTextPieceWidth: " + mTextPieceWidth + "; mTextPieceHeight: " + mTextPieceHeight);
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        textPiece.setLayoutParams(layoutParams);
        addView(textPiece);

        selectTextPiece(textPiece);
    }

    public void setAddTextFragment(AddTextFragment fragment) {
        mAddTextFragment = fragment;
    }

    public void setCurrentTextPiece(TextPiece piece) {
        mCurrentTextPiece = piece;
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    public void setShowInputText(boolean isShowInputText) {
        mIsShowInputText = isShowInputText;
    }

    /**
     * Like the color and font setters below, does nothing when no piece is selected.
     */
    public void setText(String text) {
        if(mCurrentTextPiece == null) {
            return;
        }

        mCurrentTextPiece.setText(text);
    }

    public void setTextColor(int color) {
        if(mCurrentTextPiece == null) {
            return;
        }

        mCurrentTextPiece.setColor(color);
    }

    /**
     * 取消选择
     */
    public void resetSelection() {
        // Hides the border but keeps mCurrentTextPiece, then blanks the hints of empty pieces.
        hideCurrentBorder();
        updateEmptyHints();
    }

    public void hideCurrentBorder() {
        if(mCurrentTextPiece != null && mCurrentTextPiece.isNeedDrawBorder()) {
            mCurrentTextPiece.setNeedDrawBorder(false);
        }
    }

    // 给当前文字标签设置字体
    public void setTextFont(String fontPath) {
        if(mCurrentTextPiece == null) {
            return;
        }

        mCurrentTextPiece.setFont(fontPath);
    }

    /**
     * Clamps negative values to 0.
     */
    public void setTextPieceCount(int count) {
        mTextPieceCount = count;
        if(mTextPieceCount < 0) {
            mTextPieceCount = 0;
        }
    }

    public boolean isShowInputText() {
        return mIsShowInputText;
    }

    // 设置文字字体
    public void setTextTypeface(String path) {
        if(mCurrentTextPiece == null) {
            return;
        }

        mCurrentTextPiece.setTypeface(path);
    }

    /**
     * 触摸事件处理
     */
    private class TextPieceListener implements TextPiece.OnTextTouchListener {
        /**
         * A down raises the touched piece above the others so it draws and receives touches first.
         */
        @Override
        public void onDown(TextPiece tp, float x, float y) {
            mIsPressTextPiece = true;
            bringPieceToTop(tp);
        }

        @Override
        public void onMove(TextPiece tp, float x, float y) {
            // Dragging a piece selects it and moves the border to it.
            selectTextPiece(tp);
        }

        @Override
        public void onRotate(TextPiece tp, float x, double angle) {

        }

        @Override
        public void onDelete(TextPiece tp) {
            // Drops input focus if it was shown, clears the selection, then closes the panel,
            // which also removes every unsaved piece.
            mTextPieceCount--;

            if(mIsShowInputText) {
                toggleInputFocus();
            }

            mCurrentTextPiece = null;
            mAddTextFragment.closeTextPanel();
        }

        @Override
        public void onClick(TextPiece tp) {
            // On the first tap the piece is selected and gets its border; a tap on an already
            // selected piece toggles EditText focus instead. updatePanel runs after
            // mCurrentTextPiece is set, so the controls show this piece.
            if(mCurrentTextPiece != tp) {
                hideCurrentBorder();
                mCurrentTextPiece = tp;
                ConfigFlags.logMessage(TAG, "text: " + tp.getText());
            }

            ConfigFlags.logMessage(TAG, "mCurrentTextPeice: " + mCurrentTextPiece);

            sendButtonClickBroadcast();

            mAddTextFragment.updatePanel();

            if(!mCurrentTextPiece.isNeedDrawBorder()) {
                ConfigFlags.logMessage(TAG, "初次选中标签，绘制边界");
                mCurrentTextPiece.setNeedDrawBorder(true);
            }
            else {
                ConfigFlags.logMessage(TAG, "点击了已被选中的标签，切换选图或输入");
                toggleInputFocus();
            }
        }
    }

    /**
     * 清除空标签的提示文字
     */
    public void updateEmptyHints() {
        // Blanks the hint of each piece with empty text, so empty pieces show nothing once editing
        // ends.
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            TextPiece tp = (TextPiece)getChildAt(i);
            if(tp != null && TextUtils.isEmpty(tp.getText())) {
                tp.mTextView.setHint("");
            }
        }
    }

    // 将标签移到最上层
    private void bringPieceToTop(TextPiece tp) {
        // Removing the piece and adding it again moves it to the last child index, which draws
        // last. Its rotation is then applied again with its own value.
        TextPiece topChild = (TextPiece) getChildAt(getChildCount() - 1);
        if (topChild != tp) {
            TextPiece gestureImageView = tp;
            removeView(gestureImageView);
            addView(gestureImageView);
            gestureImageView.setRotation(gestureImageView.getRotation());
        }
    }

    /**
     * 将所有标签标记为已保存
     */
    public void markAllSaved() {
        // Marks every piece as saved; removeUnsavedPieces keeps only pieces with this flag set.
        int c = getChildCount();

        for(int i = 0; i < c; i++) {
            TextPiece p = (TextPiece)getChildAt(i);
            p.mIgnoreTouch = true;
        }
    }

    /**
     * 删除关闭编辑之前未保存状态的标签
     */
    public void removeUnsavedPieces() {
        // Collects first and removes afterwards, because removing by index during the scan would
        // shift children and skip some. With [A saved, B, C], B and C are removed and the counter
        // drops by 2.
        ArrayList<View> children = new ArrayList<>();
        int c = getChildCount();
        for(int i = 0; i < c; i++) {
            TextPiece p = (TextPiece) getChildAt(i);
            if(!p.mIgnoreTouch) {
                children.add(p);
            }
        }

        for(int i = 0; i < children.size(); i++) {
            this.removeView(children.get(i));
        }

        mTextPieceCount -= children.size();
    }

    /**
     * Clears the selection and drops EditText focus, so no later edit reaches a stale piece.
     */
    public void clearCurrentPiece() {
        hideCurrentBorder();
        mCurrentTextPiece = null;

        if(mIsShowInputText) {
            toggleInputFocus();
        }
    }
}
