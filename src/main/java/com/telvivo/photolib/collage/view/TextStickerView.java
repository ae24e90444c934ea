/*
 * Hosts text pieces as children of a frame layout and tracks which one is current, forwarding
 * text, color, font and typeface changes to it. Touch handling decides when that selection ends. A
 * tap with no movement clears the current piece's border, drops the selection and hides the
 * keyboard, and a drag past the touch slop clears the selection too. Text input goes through an
 * EditText and a TextEditFragment controller, and the controller's visibility gates focus changes.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.base.common.ads.ConfigFlags;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.editor.TextEditFragment;

@Deprecated
public class TextStickerView extends FrameLayout
{
    private Context context;
    private boolean isPressTextPiece;
    private boolean moved;
    private float downX;
    private float downY;
    private int touchSlop;
    private Paint paint = new Paint();
    private TextPiece mCurrentTextPiece;
    /**
     * Set by callers through setTextPieceCount and never stored below zero. It is used as the
     * child count when finding the top piece.
     */
    private int mTextPieceCount;
    private EditText editText;//输入框EditText
    /**
     * True while the keyboard for editText should be showing. It is flipped by toggleEditTextFocus
     * or set from outside.
     */
    private boolean showInputText = false;
    private PuzzleActivity activity;
    private TextEditFragment editController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts from the FrameLayout default result, which each branch below may override.
        boolean tag = super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        // Requested on every event so that ancestors do not take over the gesture once it has
        // started.
        getParent().requestDisallowInterceptTouchEvent(true);

        // The action is not masked, so multi-touch pointer actions match no case and return the
        // default result.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ConfigFlags.logMessage("TextStickerView", "ACTION_DOWN");
                downX = x;
                downY = y;

                //如果isPressTextPiece为true，说明点击了标签
                //如果mCurrentTextPiece 不为空，说明当前需要绘制边界框
                if (isPressTextPiece || mCurrentTextPiece != null)
                {
                    ConfigFlags.logMessage("TextStickerView", "isPressTextPiece: " + isPressTextPiece);
                    ConfigFlags.logMessage("TextStickerView", "mCurrentTextPiece: " + mCurrentTextPiece);
                    // Consuming the down is what lets the up and move events of this gesture reach
                    // this view.
                    tag=true;
                }
                break;
            // Only a gesture that never passed the slop and had a current piece ends the selection
            // here. A drag leaves that to the move branch.
            case MotionEvent.ACTION_UP:
                ConfigFlags.logMessage("TextStickerView", "ACTION_UP");
                //非点击操作
                if (!moved && mCurrentTextPiece != null) {
                    //没有选中标签, 取消边界绘制
                    cancleBorderLine();
                    // cancleBorderLine reads mCurrentTextPiece, so it must run before the field is
                    // cleared.
                    mCurrentTextPiece = null;
                    ConfigFlags.logMessage("TextStickerView", "\u6ca1\u6709\u9009\u4e2d\u6807\u7b7e\uff0c\u53d6\u6d88\u8fb9\u754c\u7ed8\u5236");
                    if (editController != null) {
                        editController.hideKeyboard();
                    }

                    if(showInputText) //如果是显示输入键盘状态
                    {
                        // This is reached only when showInputText is true, so the toggle hides the
                        // keyboard and clears editText's focus, provided the controller is
                        // visible.
                        toggleEditTextFocus();
                    }
                    isPressTextPiece = false;
                    tag=true;
                }
                // Reset on every up so that the next gesture starts unmoved.
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once moved, each further move clears the border and selection again and returns
                // false. That false does not end the gesture, because the view receiving it was
                // chosen on the down.
                if (moved || checkMoved(x, y))
                {
                    ConfigFlags.logMessage("TextStickerView", "ACTION_MOVE");
                    cancleBorderLine();
                    mCurrentTextPiece=null;
                    isPressTextPiece = false;
                    tag=false;
                }
                break;
        }
        return tag;
    }

    private boolean checkMoved(float x, float y) {
        // The check is a sticky OR. With a slop of 8 and a down at (50,50), a move to (50,59)
        // exceeds the slop by one pixel on y and sets moved for the rest of the gesture.
        this.moved = this.moved || ((float) this.touchSlop) < Math.abs(x - this.downX) || ((float) this.touchSlop) < Math.abs(y - this.downY);
        return this.moved;
    }

    /**
     * 在输入框获取焦点和取消焦点之间切换
     */
    private void toggleEditTextFocus() {
        // Does nothing unless the controller exists and is visible. The focus calls below also
        // need setEditText to have been called first.
        if (editController == null || !editController.isVisible()) {
            ConfigFlags.logMessage("TextStickerView",
                    "switchSelectTextPieceBetweenEditText(): AddTextFragment\u5f53\u524d\u4e0d\u53ef\u89c1\uff0c \u4e0d\u5207\u6362");
            return;
        }
        if (!showInputText) {
            showInputText = true;
            editText.requestFocus();
        } else {
            showInputText = false;
            editController.hideKeyboard();
            editText.clearFocus();
        }
    }

    private void setSelectTextPiece(TextPiece textPiece) {
        // Unlike setCurrentTextPiece, a null argument is ignored and the existing selection is
        // kept.
        if (textPiece == null) {
            return;
        }
        this.mCurrentTextPiece = textPiece;
    }

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Only a context that is itself a PuzzleActivity is kept; a wrapping context leaves
        // activity null.
        if(context instanceof PuzzleActivity)
        {
            activity=(PuzzleActivity)context;
        }
        this.paint.setColor(Color.RED);
        this.paint.setAlpha(100);
        this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ConfigFlags.logMessage("TextStickerView", "on draw!!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ");
        super.onDraw(canvas);
    }

    public void setTextPieceCount(int count) {
        this.mTextPieceCount =count;
        if(count<0)
        {
            mTextPieceCount=0;
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setShowInputText(boolean showInputText) {
        this.showInputText = showInputText;
    }

    /**
     * 获取TopTextPiece
     * @return  最终TopLable
     */
    public TextPiece getTopTextPiece() {
        // With three pieces the index is 2, the last child, which a FrameLayout draws on top. A
        // count of 0 gives -1, for which getChildAt returns null. The cast assumes that the child
        // is a TextPiece.
        int topIndex=mTextPieceCount-1;
        return (TextPiece) getChildAt(topIndex);
    }

    /**
     * 获取当前选中的TextPiece
     */
    public TextPiece getCurrentTextPiece() {
        return mCurrentTextPiece;
    }

    /**
     * 设置当前选中的TextPiece
     */
    public void setCurrentTextPiece(TextPiece currentTextPiece) {
        this.mCurrentTextPiece = currentTextPiece;
    }
    /**
     * 获取标签的颜色，没有标签返回默认颜色
     */
    public int getTextPieceColor(){
        if(mCurrentTextPiece==null)
        {
            return 0;
        }
        return mCurrentTextPiece.getTextColor();
    }
    /**
     * 取消显示标签边界
     */
    public void cancleBorderLine(){
        // Clears only the border flag; callers drop mCurrentTextPiece afterwards.
        if (mCurrentTextPiece != null && mCurrentTextPiece.isNeedDrawBorder()) {
            mCurrentTextPiece.setNeedDrawBorder(false);
        }
    }
    /**
     * 获取标签的内容，如果没有当前标签则返回NULL.
     */
    public String getTextPieceText(){
        if(mCurrentTextPiece==null)
        {
            return null;
        }
        return mCurrentTextPiece.getText();
    }

    /**
     * 设置标签的内容，如果没有当前标签则无效.
     */
    public void setText(String text) {
        if(mCurrentTextPiece==null)
        {
            return;
        }
        mCurrentTextPiece.setText(text);
    }
    /**
     * 设置文字字体颜色，如果没有当前标签则无效.
     */
    public void setTextColor(int color){
        if(mCurrentTextPiece==null)
        {
            return;
        }
        mCurrentTextPiece.setColor(color);
    }
    /**
     * 设置文字字体，如果没有当前标签则无效.
     */
    public void setTextFont(String fontPath){
        if(mCurrentTextPiece==null)
        {
            return;
        }
        mCurrentTextPiece.setFont(fontPath);
    }

    /**
     * 设置字体格式
     */
    public void setTextTypeface(String typeFacePath){
        if(mCurrentTextPiece==null)
        {
            return;
        }
        mCurrentTextPiece.setTypeface(typeFacePath);
    }
}
