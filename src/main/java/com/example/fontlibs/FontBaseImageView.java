/*
 * Holds the state of an editable image sticker: position, size, scale, rotation, a transform
 * matrix, a list of frame bitmaps, timing values, resource and gif ids, and draw filters for
 * animation. Nearly all members are plain getters and setters over protected fields, so subclasses
 * and callers share this state directly. The x and y position is kept in its own fields rather
 * than moving the view, while getParentX and getParentY still read the real view position. Every
 * constructor runs init, which installs a default BitmapDrawAnimation as the current animation and
 * sets the end time to 2000.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brinelin.imageeditlibrary.DrawableIds;

import java.util.ArrayList;
import java.util.List;

public class FontBaseImageView extends AppCompatImageView{
    public boolean enabled     = false;
    // 当前动画启动
    protected boolean animating   = false;
    protected long    frameTime;
    // 动画开始时间
    protected long    startTime   = 0;
    // 动画结束时间
    protected long    endTime;
    protected float   viewX;
    protected float   viewY;
    protected float   baseValue   = 100.0F;
    protected float   viewWidth;
    protected float   viewHeight;
    protected Matrix  matrix      = new Matrix();
    protected float[] centerCoord = new float[2];
    protected float   scaleX;
    protected float   scaleY;
    protected float   rotateDegree;
    protected boolean inEdit      = false;
    protected boolean gif         = false;
    protected long    lastFramePts = 0L;
    protected String  resourceGif;
    protected int     gifId;
    protected int     resourceId;
    protected float   leftBottomX;
    protected float   leftBottomY;
    protected long    timeStamp;
    protected float   posX;
    protected float   posY;
    protected float   rotation = 0.0f;
    protected List<Bitmap> bitmaps;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Filter installed by init; it is separate from the animations list, which starts empty.
     */
    BitmapDrawFilter currentAnimation;
    protected List<BitmapDrawFilter> animations = new ArrayList<>();
    private int animateMode = 0;
    public int animDuration = 600;
    private boolean fromNet;
    /**
     * Returns the center of the segment between (bx, by) and (ex, ey) as a new two-element array;
     * half the distance plus the smaller coordinate equals the average, so (10, 40) and (30, 0)
     * give (20, 20).
     */
    protected float[] midpoint(final float bx, final float by, final float ex, final float ey) {
        float ox = (Math.abs(bx - ex) / 2) + Math.min(bx, ex);// 得出中心点的x
        float oy = (Math.abs(by - ey) / 2) + Math.min(by, ey);// 得出中心点的y
        float[] xy = {ox, oy};
        return xy;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    public int getAnimate_mode() {
        return animateMode;
    }

    /**
     * Returns the live list, so changes the caller makes to it show up in this view.
     */
    public List<BitmapDrawFilter> getAnimations() {
        return animations;
    }

    /**
     * The live list, or null until setBitmaps is called; setFrameIndex depends on its size.
     */
    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public Bitmap getBitmap() {
       return null;
    }
    public Paint getPaint(){
        return null;
    }
    public List<Bitmap> getBitmapList(){
        return null;
    }
    public Bitmap getMatrixBitmap() {
        return null;
    }
    /**
     * The same array object backs each call, so writing into it changes this view's center.
     */
    public float[] getCenterCoord() {
        return centerCoord;
    }



    public long getEndTime() {
        return endTime;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public int getGifId() {
        return gifId;
    }

    public long getLastFramePts() {
        return lastFramePts;
    }

    public float getLeftBottomX() {
        return leftBottomX;
    }

    public float getLeftBottomY() {
        return leftBottomY;
    }

    /**
     * Returns the view's own Matrix object, not a copy, so edits to it change this view's
     * transform.
     */
    public Matrix getMatrix2() {
        return matrix;
    }

    /**
     * Reads the position the View superclass tracks, because getX below is overridden to return
     * the stored viewX.
     */
    public float getParentX() {
        return super.getX();
    }

    public float getParentY() {
        return super.getY();
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public String getResourceGif() {
        return resourceGif;
    }

    public int getResourceId() {
        return resourceId;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public List<String> getUrls() {
        return urls;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    /**
     * Returns the value last given to setX, not the view's on-screen position.
     */
    @Override
    public float getX() {
        return viewX;
    }

    @Override
    public float getY() {
        return viewY;
    }

    public float getmScaleX() {
        return scaleX;
    }

    public float getmScaleY() {
        return scaleY;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public void setAnimate_mode(int animateMode) {
        this.animateMode = animateMode;
    }

    /**
     * This boolean overload is separate from View.setAnimation(Animation) and only stores the
     * flag.
     */
    public void setAnimation(boolean animating) {
        this.animating = animating;
    }

    public void setAnimations(List<BitmapDrawFilter> animations) {

        this.animations = animations;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }



    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Position in bitmaps of the current frame; it stays 0 until setFrameIndex is called with a
     * non-empty list.
     */
    private int frameIndex;
    /**
     * Wraps the index around the frame list. For 5 frames, 5 gives 0, -1 gives 4, 0 gives 0,
     * and 3 gives 3. Index 0 maps to the first frame. With a null or empty list the
     * call is ignored and frameIndex keeps its old value.
     */
    public void setFrameIndex(int index) {
        if (this.bitmaps == null || this.bitmaps.isEmpty()){
            return;
        }
        // Indexes past the end reset to 0 rather than taking a remainder, so 7 with five frames
        // gives 0, and any negative index such as -3 gives the last frame.
        if (index>= this.bitmaps.size()){
            this.frameIndex =0;
        }else if (index<0){
            this.frameIndex =this.bitmaps.size()-1;
        }else{
            this.frameIndex = index;
        }
    }

    public void setFromNet(boolean fromNet) {
        this.fromNet = fromNet;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public void setGifId(int gifId) {
        this.gifId = gifId;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
    }

    public void setLastFramePts(long lastFramePts) {
        this.lastFramePts = lastFramePts;
    }

    public void setLeftBottomX(float leftBottomX) {
        this.leftBottomX = leftBottomX;
    }

    public void setLeftBottomY(float leftBottomY) {
        this.leftBottomY = leftBottomY;
    }

    /**
     * Stores the caller's matrix itself, so later changes the caller makes to it also change this
     * view.
     */
    public void setMatrix(Matrix matrix) {

            this.matrix=matrix;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setResourceGif(String resourceGif) {
        this.resourceGif = resourceGif;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    private List<String> urls;

    public void setUrls(List<String> urls){
        this.urls = urls;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * Does not call the superclass, so the view is not moved on screen; only viewX changes.
     */
    @Override
    public void setX(float x) {
        viewX = x;
    }

    /**
     * As with setX, only viewY is stored and the layout position stays unchanged.
     */
    @Override
    public void setY(float y) {
        viewY = y;
    }

    public void setmScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setmScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public FontBaseImageView(Context context) {
        super(context);
        init();
    }

    public FontBaseImageView(Context context,  AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }
    /**
     * Called from every constructor, so endTime starts at 2000 and currentAnimation is never null
     * after construction.
     */
    private void init() {
        currentAnimation = new BitmapDrawAnimation(DrawableIds.p3);
        endTime = 2000L;
    }

    public FontBaseImageView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        init();
    }

}
