package com.telvivo.photolib.collage.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.bean.GroupViewBean;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;

public class ControlButtonView extends View {

    private Paint circlePaint ;
    private RectF bottomRightButtonRect;
    private RectF bottomLeftButtonRect;

    private PuzzleActivity activity;
    private boolean groupMode;

    private float[] pointsBuffer = new float[10];

    private Paint guidePaint;
    private DashPathEffect dashEffect;

    /**
     * Returns the change in degrees since the previous call and keeps the current angle in
     * lastAngle, so each call depends on the one before it.
     */
    private float angleDelta(float x1, float x2, float y1, float y2) {
        // angle of the line from (x1, y1) to (x2, y2); a jump across the +/-180 boundary counts as no rotation
        float r = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));

        // A lastAngle of 0 means no earlier angle, so the first call returns 0. A real angle of
        // exactly 0 resets it the same way. Example: with lastAngle 170 and r -175, lastAngle - r
        // is 345, which is over 180, so the call returns 0 instead of -345.
        if(lastAngle!=0 && !(r-lastAngle>180 && r>=0 && lastAngle<=0) && !(lastAngle-r>180&& lastAngle>=0 && r<=0)){
            float temp = lastAngle;
            lastAngle = r;
            return r - temp;
        }
        lastAngle = r;
        return 0;
    }


    private float dragDistance;
    private boolean inTopLeft;
    private float lastAngle;

    private Bitmap cornerIcon;
    private Bitmap bottomRightIcon;

    private RectF flipRect;
    private RectF bottomRightBounds;
    private float aspectRatio;
    private Bitmap lockBitmap;

    private Bitmap closeIcon;
    private Bitmap centerBitmap;
    private Bitmap borderBitmap;
    private Bitmap copyIcon;

    private RectF rotateRect;
    private Bitmap bottomRightButtonBitmap;

    private RectF deleteRect;
    private Bitmap bottomLeftButtonBitmap;
    private RectF boundsRect;

    private Paint borderPaint;
    private Paint bitmapPaint;
    private Paint boundsPaint;
    private RectF editButtonRect;

    private void initResources() {
        float screenWidth = ScreenUtil.getScreenWidth() * 1.0f;
        float screenHeight = ScreenUtil.getScreenHeight() * 1.0f;
        // This is the width over height ratio. For example, 1080 by 1920 gives 0.5625.
        aspectRatio = screenWidth / screenHeight;
        closeIcon = BitmapFactory.decodeResource(getResources(), ResourceIds.closeIcon);
        // The close and center icons shrink by 2dp per side, while most other icons grow by 1.2x,
        // so 50px becomes 60px.
        closeIcon = Bitmap.createScaledBitmap(closeIcon, closeIcon.getWidth() - DensityUtil.dp2px(2.0f), closeIcon.getHeight() - DensityUtil.dp2px(2.0f), true);
        centerBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.centerIcon);
        centerBitmap = Bitmap.createScaledBitmap(centerBitmap, centerBitmap.getWidth() - DensityUtil.dp2px(2.0f), centerBitmap.getHeight() - DensityUtil.dp2px(2.0f), true);
        borderBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.borderIcon);
        copyIcon = BitmapFactory.decodeResource(getResources(), ResourceIds.copyIcon);
        copyIcon = Bitmap.createScaledBitmap(copyIcon, Math.round(copyIcon.getWidth() * 1.2f), Math.round(copyIcon.getHeight() * 1.2f), true);
        rotateRect = new RectF();

        bottomRightButtonBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.bottomRightButton);
        bottomRightButtonBitmap = Bitmap.createScaledBitmap(bottomRightButtonBitmap, Math.round(bottomRightButtonBitmap.getWidth() * 1.2f), Math.round(bottomRightButtonBitmap.getHeight() * 1.2f), true);
        deleteRect = new RectF();
        cornerIcon = BitmapFactory.decodeResource(getResources(), ResourceIds.cornerIcon);
        cornerIcon = Bitmap.createScaledBitmap(cornerIcon, Math.round(cornerIcon.getWidth() * 1.2f), Math.round(cornerIcon.getHeight() * 1.2f), true);
        flipRect = new RectF();
        bottomRightIcon = BitmapFactory.decodeResource(getResources(), ResourceIds.bottomRightIcon);
        bottomRightIcon = Bitmap.createScaledBitmap(bottomRightIcon, Math.round(bottomRightIcon.getWidth() * 1.2f), Math.round(bottomRightIcon.getHeight() * 1.2f), true);
        bottomRightBounds = new RectF();
        bottomLeftButtonBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.bottomLeftButton);
        bottomLeftButtonBitmap = Bitmap.createScaledBitmap(bottomLeftButtonBitmap, Math.round(bottomLeftButtonBitmap.getWidth() * 1.2f), Math.round(bottomLeftButtonBitmap.getHeight() * 1.2f), true);
        boundsRect = new RectF();

        lockBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.lockIcon);
        lockBitmap = Bitmap.createScaledBitmap(lockBitmap, Math.round(lockBitmap.getWidth() * 1.1f), Math.round(lockBitmap.getHeight() * 1.1f), true);
        editButtonRect = new RectF();
        bottomRightButtonRect = new RectF();
        bottomLeftButtonRect = new RectF();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setColor(Color.parseColor("#20000000"));
        borderPaint.setFilterBitmap(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.0f);


        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        bitmapPaint.setColor(Color.parseColor("#1359F1"));
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setStrokeCap(Paint.Cap.SQUARE);
        bitmapPaint.setStrokeWidth(6);

        boundsPaint = new Paint();
        // boundsPaint copies the blue 6px stroke and then adds dashes that are 10 on and 20 off.
        boundsPaint.set(bitmapPaint);
        boundsPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circlePaint.setColor(Color.parseColor("#40ffffff"));
        circlePaint.setFilterBitmap(true);
        circlePaint.setStyle(Paint.Style.FILL);

        dashEffect = new DashPathEffect(new float[]{12, 4}, 0);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        guidePaint.setColor(Color.RED);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setPathEffect(dashEffect);
        guidePaint.setStrokeWidth(5);
        // The whole view is drawn on a software layer that uses guidePaint.
        setLayerType(LAYER_TYPE_SOFTWARE, guidePaint);
    }

    private boolean isMultiSelectMode;


    public boolean getSingleChoice() {
        return groupMode;
    }

    public boolean getMultiChoice() {
        return isMultiSelectMode;
    }

    private MultipleViewBean multipleViewBean;
    private GroupViewBean groupBean;

    public void centerChosenViews(float areaWidth, float areaHeight) {
        // Any exception, such as having no group yet, is silently dropped. Views already moved
        // stay moved.
        try {
            RectF rectF = groupBean.getRectF();
            // The offset is half the free space on each axis. For example, an area 1000 wide with
            // a rect 600 wide gives dx 200.
            float dx = (areaWidth - rectF.width()) / 2;
            float dy = (areaHeight - rectF.height()) / 2;
            for (View view : groupBean.getChosenViewSet()) {
                // Text stickers need updateBounds after their matrix changes. Image stickers only
                // need their matrix moved.
                if (view instanceof StickerView) {
                    ((StickerView) view).getStickerMatrix().postTranslate(dx, dy);
                } else if (view instanceof StickerTextView) {
                    ((StickerTextView) view).getMarkMatrix().postTranslate(dx, dy);
                    ((StickerTextView) view).updateBounds();
                }
                view.invalidate();
            }
        } catch (Exception e) {
        }
    }

    public void refreshGroupRect() {
        groupBean.refreshRect();
    }

    public void refreshMultipleRect() {
        multipleViewBean.refreshRect();
    }

    public void groupChosenViews() {
        isMultiSelectMode = false;
        // An existing group is reused, and its old members are dropped, not merged.
        if (groupBean==null){
            groupBean = new GroupViewBean();
        }else{
            groupBean.getChosenViewSet().clear();
        }
        long groupId = System.currentTimeMillis();
        // Every chosen view gets the same groupId. Views that are not StickerView, StickerTextView
        // or VideoTextureView still join the group, but without an id.
        for (int i = 0; i < multipleViewBean.getChosenViewSet().size(); i++) {
            View view = multipleViewBean.getChosenViewSet().get(i);
            if (view instanceof StickerView) {
               ((StickerView)view).setGroupId(groupId);
            } else if (view instanceof StickerTextView) {
                ((StickerTextView)view).setGroupId(groupId);
            }else if (view instanceof VideoTextureView) {
                ((VideoTextureView)view).setGroupId(groupId);
            }
            groupBean.getChosenViewSet().add(view);
        }
        // The bounds are rebuilt only after every view has been added, so they cover the whole new
        // group.
        groupBean.refreshRect();
        // The selection is emptied before it goes to the activity, so the activity always receives
        // an empty MultipleViewBean.
        multipleViewBean.getChosenViewSet().clear();
        invalidate();
        activity.applyMultipleViewBean(multipleViewBean);
    }


}
