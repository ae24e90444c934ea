/*
 * Shows one text tag inside a frame that can be dragged, rotated and scaled, built from an
 * inflated layout holding a text view and two handle buttons. A single touch listener serves the
 * frame, the text and both buttons. On touch-down it picks a mode: move from the text, rotate or
 * scale from the handles. Each move then changes the inflated root's translation or rotation, or
 * the text's scale, measured against midPoint, which onLayout recomputes. While moving, it sets
 * the static guide flags on SyveLorCard and asks the activity to redraw. applyStyle styles a new
 * tag, applyTagState restores a saved one, and the getters read the same values back.
 */
package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import app.resid.LayoutRes;
import app.resid.ViewIds;

import com.common.code.util.DensityUtil;
import com.common.code.util.FontDirUtils;
import com.common.code.util.VibrateUtil;
import com.common.code.util.FileUtil;
import com.bramerel.syvelor.storylibrary.activity.SyveLorActivity;

public class FrameTagView extends FrameLayout {

    // Touch modes of the current gesture
    private static final byte SCALE_TEXT = 2;
    private static final byte ROTATE_TEXT = 3;
    private static final byte MOVE_TEXT = 1;
    private static final byte NOTHING = 0;

    private View rootView;
    private TextView textView;
    /**
     * Centre of the tag in raw screen pixels, the same space as getRawX and getRawY, so scale and
     * rotation are measured around it; onLayout resets it and each move offsets it.
     */
    private PointF midPoint;

    /**
     * Reused buffer for getLocationOnScreen in onLayout, which adds the frame's screen offset into
     * midPoint.
     */
    private int[] locationOnScreen;

    private OnFrameTagActionListener listener;

    /**
     * Set on the first layout, or by applyTagState, so the default centring and 2/3 scale in
     * onLayout run at most once and do not overwrite a restored position.
     */
    private boolean initialized = false;

    private SyveLorActivity activity;

    private ImageButton rotateButton;
    private ImageButton scaleButton;

    /**
     * Index of the background style, kept only to be returned by getNinePatchIndex; the drawable
     * itself lives on the text view.
     */
    private int ninePatchIndex;
    /**
     * Stored here because each shadow setter rebuilds the whole shadow layer from all four values.
     */
    private float shadowRadius = 0;
    private float shadowX = 0;
    private float shadowY = 0;
    private String shadowColor = "#000000";

    /**
     * Raw screen position of the previous touch event; the next move measures its step from it.
     */
    float lastX;
    float lastY;

    private byte touchMode;

    /**
     * True while the tag is selected; drags do nothing until setHandling(true).
     */
    private boolean handling;
    private String fontPath;
    /**
     * Time of the last touch-down on the text, used to spot a double tap.
     */
    private long lastClickTime;

    public FrameTagView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Angle in degrees of (x, y) around midPoint, from -180 to 180; since screen y grows downward,
     * a point straight below the centre gives 90.
     */
    private float angleFromCenter(float x, float y) {
        double dx = x - midPoint.x;
        double dy = y - midPoint.y;

        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Inflates the tag layout without attaching it, then routes touches from all four views
     * through one listener so that its view argument tells which one was hit.
     */
    private void init(Context context) {
        // FrameLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);

        midPoint = new PointF();

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(LayoutRes.frameTag, this, false);
        textView = rootView.findViewById(ViewIds.tagText);
        rotateButton = rootView.findViewById(ViewIds.rotateButton);
        scaleButton = rootView.findViewById(ViewIds.scaleButton);

        locationOnScreen = new int[2];

        setOnTouchListener(touchListener);
        textView.setOnTouchListener(touchListener);
        rotateButton.setOnTouchListener(touchListener);
        scaleButton.setOnTouchListener(touchListener);

        addView(rootView);
    }

    /**
     * Works in raw screen coordinates so that events from the frame, the text and both handles
     * share one space with midPoint.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();

            boolean consumedEvent = true;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Every touch-down first asks the activity to refresh its text panel.
                    if (activity != null) {
                        activity.refreshTextFragment();
                    }
                    if (v.equals(textView)) {
                        touchMode = MOVE_TEXT;

                        // A second tap within 300 ms asks for editing
                        if (System.currentTimeMillis() - lastClickTime < 300) {
                            // The listener must be set before the text is touched, since it is
                            // called here without a null check.
                            listener.onEditRequested();
                        }
                        lastClickTime = System.currentTimeMillis();
                    }

                    else if (v.equals(rotateButton))
                        touchMode = ROTATE_TEXT;

                    else if (v.equals(scaleButton))
                        touchMode = SCALE_TEXT;

                    // A touch on the frame itself leaves touchMode at NOTHING; in every case the
                    // start point is recorded.
                    lastX = x;
                    lastY = y;

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // An unselected tag ignores drags.
                    if (!handling)
                        break;

                    if (touchMode == SCALE_TEXT) {
                        float lastDist, newDist;
                        // These locals shadow the fields, so the stored start point is read
                        // through FrameTagView.this.
                        float lastX, lastY;
                        double tmp;
                        float scale;

                        lastX = FrameTagView.this.lastX - midPoint.x;
                        lastY = FrameTagView.this.lastY - midPoint.y;
                        tmp = lastX * lastX + lastY * lastY;
                        lastDist = (float) Math.sqrt(tmp);

                        lastX = x - midPoint.x;
                        lastY = y - midPoint.y;
                        tmp = lastX * lastX + lastY * lastY;
                        newDist = (float) Math.sqrt(tmp);

                        // Ratio of the finger's distance from the centre now to before. For
                        // example, 100 px then 120 px gives 1.2, taking a 2/3 scale to 0.8. X and
                        // Y always change together, so getRecentScale reads X only.
                        scale = newDist / lastDist;

                        textView.setScaleX(textView.getScaleX() * scale);
                        textView.setScaleY(textView.getScaleY() * scale);
                        rootView.requestLayout();
                    } else if (touchMode == ROTATE_TEXT) {
                        float lastAngle, newAngle;

                        // Here lastX and lastY are the fields again. Moving from 100 px right of
                        // the centre (0 degrees) to 100 px below it (90 degrees) turns the tag 90
                        // degrees clockwise.
                        lastAngle = angleFromCenter(lastX, lastY);
                        newAngle = angleFromCenter(x, y);

                        rootView.setRotation(rootView.getRotation() +
                                (newAngle - lastAngle));

                        if (activity != null) {
                            // Passes the new absolute rotation so the activity can show it;
                            // ACTION_UP hides it again.
                            activity.onAngleChanged(rootView.getRotation());
                        }
                    } else if (touchMode == MOVE_TEXT) {
                        float deltaX, deltaY;
                        float TX, TY;
                        int measuredHeight;

                        deltaX = x - lastX;
                        deltaY = y - lastY;

                        rootView.setTranslationX(rootView.getTranslationX() + deltaX);
                        rootView.setTranslationY(rootView.getTranslationY() + deltaY);

                        // Keeps the centre in step with the translation, so a rotate or scale
                        // later in the same gesture needs no new layout.
                        midPoint.offset(deltaX, deltaY);

                        TX = rootView.getTranslationX();
                        TY = rootView.getTranslationY();
                        measuredHeight = rootView.getHeight();
                        // Vibrate and flag the guide when the tag reaches the left edge
                        if (TX >= 0 && TX <= 2) {
                            try {
                                // Errors from the vibration helper are ignored, so the guide flag
                                // is still set.
                                VibrateUtil.vibrate(3);
                            } catch (Exception e) {
                            }

                            SyveLorCard.leftAligned = true;
                        } else {
                            try {
                                VibrateUtil.cancel();
                            } catch (Exception e) {
                            }

                            SyveLorCard.leftAligned = false;
                        }

                        // Offset of the tag's centre from the card's vertical middle. With TY 300,
                        // height 200 and card height 800 it is 300 + 100 - 400 = 0, which counts
                        // as centred. measuredHeight / 2 uses integer division.
                        float center = TY + measuredHeight / 2 - SyveLorCard.cardHeight / 2;

                        // Vibrate and flag the guide when the tag is vertically centered
                        if (Math.abs(center) <= 2) {
                            try {
                                VibrateUtil.vibrate(3);
                            } catch (Exception e) {
                            }

                            SyveLorCard.verticalCentered = true;
                        } else {
                            try {
                                // Stops the vibration only if the left-edge snap is not also
                                // holding it.
                                if (!SyveLorCard.leftAligned) {
                                    VibrateUtil.cancel();
                                }
                            } catch (Exception e) {
                            }

                            SyveLorCard.verticalCentered = false;
                        }

                        if (activity != null) {
                            // Lets the card redraw its guides from the flags just set.
                            activity.invalidateCard();
                        }
                    }

                    // These assignments reach the fields, because the scale branch's locals are
                    // out of scope here.
                    lastX = x;
                    lastY = y;

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // The guides are cleared whenever a finger lifts.
                    SyveLorCard.leftAligned = false;
                    SyveLorCard.verticalCentered = false;

                    if (touchMode != NOTHING) {
                        // A finished gesture is reported so the caller can record the tag's new
                        // state; the listener must be set.
                        listener.onTagMoved(FrameTagView.this);
                    } else {
                        // A touch that started no mode deselects the tag.
                        handling = false;
                    }

                    touchMode = NOTHING;
                    consumedEvent = false;

                    if (activity != null) {
                        activity.hideAngleText();
                    }

                    break;
                }

            }

            // The relayout recomputes midPoint from the new translation in onLayout.
            FrameTagView.this.requestLayout();

            // Touches that start no mode are not consumed, so they pass to the views beneath.
            return touchMode == NOTHING ? false : consumedEvent;
        }
    };

    public int getAlignment() {
        return textView.getTextAlignment();
    }

    public int getFontColor() {
        return textView.getCurrentTextColor();
    }

    public String getFontPath() {
        return fontPath;
    }

    /**
     * Letter spacing exists only from Lollipop on; older devices report 0.
     */
    public float getLetterSpacing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return textView.getLetterSpacing();
        }

        return 0;
    }

    public float getMidX() {
        return midPoint.x;
    }

    public float getMidY() {
        return midPoint.y;
    }

    public int getNinePatchIndex() {
        return ninePatchIndex;
    }

    /**
     * Size of the text view before the gesture's scale is applied.
     */
    public float getRealHeight() {
        return textView.getMeasuredHeight();
    }

    public float getRealWidth() {
        return textView.getMeasuredWidth();
    }

    public float getRecentRotation() {
        return rootView.getRotation();
    }

    public float getRecentScale() {
        return textView.getScaleX();
    }

    public float getRecentTransX() {
        return rootView.getTranslationX();
    }

    public float getRecentTransY() {
        return rootView.getTranslationY();
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowX() {
        return shadowX;
    }

    public float getShadowY() {
        return shadowY;
    }

    public float getSkewX() {
        return textView.getPaint().getTextSkewX();
    }

    public float getSpacingMult() {
        return textView.getLineSpacingMultiplier();
    }

    public Drawable getTagBackground() {
        return textView.getBackground();
    }

    public String getText() {
        return textView.getText().toString();
    }

    public float getTextSize() {
        return textView.getTextSize();
    }

    public Typeface getTypeface() {
        return textView.getTypeface();
    }

    /**
     * Styles a new tag with placeholder text, centred alignment and the given background, then
     * asks the listener to open editing.
     */
    public void applyStyle(int ninePatchIndex, NinePatchDrawable npd, float textSize, float letterSpacing, int fontColor, boolean isFakeBold, String fontPath, float fontSkew, float spacingMult) {
        try {
            textView.setText("Double click edit");
            // Setting the size on the paint takes raw pixels, unlike TextView.setTextSize, which
            // takes sp.
            textView.getPaint().setTextSize(textSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setLetterSpacing(letterSpacing);
            }
            textView.setTextColor(fontColor);
            textView.getPaint().setFakeBoldText(isFakeBold);

            Typeface typeface = null;
            this.fontPath = fontPath;
            // Paths starting with "fonts" and not inside FontDirUtils.getFontDir() are loaded as
            // assets. Other paths to existing files load from disk, and anything else falls back
            // to the bundled Roboto, as do a null fontPath and a file that fails to load.
            if (fontPath != null && fontPath.startsWith("fonts") && !fontPath.contains(FontDirUtils.getFontDir())) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            } else if (fontPath != null && FileUtil.isFileExists(fontPath)) {
                try {
                    typeface = Typeface.createFromFile(fontPath);
                } catch (Exception e) {
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
                }
            } else {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            }

            textView.setTypeface(typeface);
            textView.getPaint().setTextSkewX(fontSkew);

            textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            textView.setLineSpacing(0.0f, spacingMult);

            textView.setBackground(npd);
            this.ninePatchIndex = ninePatchIndex;

            // Posts the edit request 150 ms later on the calling thread's looper, which must
            // exist. If no listener is set by then, nothing happens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEditRequested();
                    }
                }
            }, 150);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // First layout only: centres the root horizontally and lifts it 110 dp above the vertical
        // middle at 2/3 scale. For example, a 1080 px frame and a 600 px root give an X
        // translation of 240.
        if (!initialized) {
            initialized = true;

            float width, height;

            width = (getMeasuredWidth() - rootView.getMeasuredWidth()) / 2.0f;
            height = (getMeasuredHeight() - rootView.getMeasuredHeight()) / 2.0f - DensityUtil.dp2px(110);

            rootView.setTranslationX(width);
            rootView.setTranslationY(height);
            textView.setScaleX(2 / 3.0f);
            textView.setScaleY(2 / 3.0f);
        }

        // On every layout, midPoint becomes the root's translation plus half its measured size
        // plus the frame's screen offset.
        getLocationOnScreen(locationOnScreen);

        midPoint.set(rootView.getTranslationX() + rootView.getMeasuredWidth() / 2.0f + locationOnScreen[0],
                rootView.getTranslationY() + rootView.getMeasuredHeight() / 2.0f + locationOnScreen[1]);

    }

    /**
     * Keeps the index and the drawable in step so both can be saved together.
     */
    public void setTagBackground(Drawable background, int ninePatchIndex) {
        this.ninePatchIndex = ninePatchIndex;
        textView.setBackground(background);
    }

    public boolean isBold() {
        return textView.getPaint().isFakeBoldText();
    }

    public void setAlignment(int alignment) {
        textView.setTextAlignment(alignment);
    }

    public void setBold(boolean isFakeBold) {
        textView.getPaint().setFakeBoldText(isFakeBold);
        textView.invalidate();
    }

    public void setDeleteLine(boolean deleteLine) {
        textView.getPaint().setStrikeThruText(deleteLine);
        textView.invalidate();
    }

    public void setFontColor(int fontColor) {
        textView.setTextColor(fontColor);
    }

    public void setFontSize(int fontSize) {
        textView.getPaint().setTextSize(fontSize);
        textView.requestLayout();
    }

    /**
     * Selecting shows the handles and allows drags. Deselecting hides them; GONE handles receive
     * no touches.
     */
    public void setHandling(boolean handling) {
        this.handling = handling;
        if (handling) {
            rotateButton.setVisibility(View.VISIBLE);
            scaleButton.setVisibility(View.VISIBLE);
        } else {
            rotateButton.setVisibility(View.GONE);
            scaleButton.setVisibility(View.GONE);
        }

        invalidate();
    }

    public void setLetterSpacing(float letterSpacing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setLetterSpacing(letterSpacing);
        }
    }

    public void setOnFrameTagActionListener(OnFrameTagActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each shadow setter rebuilds the layer from all four stored values, so they can be called in
     * any order. Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
        textView.getPaint().setShadowLayer(shadowRadius, shadowX, shadowY, Color.parseColor(shadowColor));
        textView.invalidate();
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        textView.getPaint().setShadowLayer(shadowRadius, shadowX, shadowY, Color.parseColor(shadowColor));
        textView.invalidate();
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
        textView.getPaint().setShadowLayer(shadowRadius, shadowX, shadowY, Color.parseColor(shadowColor));
        textView.invalidate();
    }

    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
        textView.getPaint().setShadowLayer(shadowRadius, shadowX, shadowY, Color.parseColor(shadowColor));
        textView.invalidate();
    }

    public void setSkewX(float fontSkew) {
        textView.getPaint().setTextSkewX(fontSkew);
        textView.invalidate();
    }

    /**
     * Line spacing here is a multiplier only; the added extra is always 0.
     */
    public void setSpacingMult(float spacingMult) {
        textView.setLineSpacing(0, spacingMult);
    }

    public void setSyveLorActivity(SyveLorActivity activity) {
        this.activity = activity;
    }

    /**
     * The relayout moves midPoint to the new centre as the text's size changes.
     */
    public void setText(String text) {
        textView.setText(text);
        requestLayout();
    }

    /**
     * Same lookup as applyStyle, except a null fontPath throws.
     */
    public void setTypeface(String fontPath) {
        Typeface typeface = null;
        this.fontPath = fontPath;
        if (fontPath.startsWith("fonts") && !fontPath.contains(FontDirUtils.getFontDir())) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        } else if (FileUtil.isFileExists(fontPath)) {
            try {
                typeface = Typeface.createFromFile(fontPath);
            } catch (Exception e) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            }
        } else {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        }

        textView.setTypeface(typeface);
    }

    public void setUnderLine(boolean underLine) {
        textView.getPaint().setUnderlineText(underLine);
        textView.invalidate();
    }

    public boolean isDeleteLine() {
        return textView.getPaint().isStrikeThruText();
    }

    public boolean isUnderLine() {
        return textView.getPaint().isUnderlineText();
    }

    /**
     * Restores a saved tag: handles are hidden, the transform is set directly, and initialized is
     * set so the first layout does not re-centre it.
     */
    public void applyTagState(float scale, float transX, float transY, float rotation, int ninePatchIndex, NinePatchDrawable background, String text, float textSize , float letterSpacing, int fontColor, boolean isFakeBold, boolean hasUnderLine, boolean hasDeleteLine, String fontPath, float fontSkew, int fontAlign, float spacingMult, float shadowRadius, float shadowX, float shadowY, String shadowColor) {
        rotateButton.setVisibility(View.GONE);
        scaleButton.setVisibility(View.GONE);

        textView.setScaleX(scale);
        textView.setScaleY(scale);
        rootView.setTranslationX(transX);
        rootView.setTranslationY(transY);
        rootView.setRotation(rotation);
        initialized = true;

        textView.setText(text);
        textView.getPaint().setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setLetterSpacing(letterSpacing);
        }
        textView.setTextColor(fontColor);
        textView.getPaint().setFakeBoldText(isFakeBold);
        textView.getPaint().setUnderlineText(hasUnderLine);
        textView.getPaint().setStrikeThruText(hasDeleteLine);
        Typeface typeface = null;
        this.fontPath = fontPath;
        // Same font lookup as setTypeface: fontPath must not be null, and an error while loading
        // the file is not caught here.
        if (fontPath.startsWith("fonts") && !fontPath.contains(FontDirUtils.getFontDir())) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        } else if (FileUtil.isFileExists(fontPath)) {
            typeface = Typeface.createFromFile(fontPath);
        } else {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        }
        textView.setTypeface(typeface);
        textView.getPaint().setTextSkewX(fontSkew);
        textView.setTextAlignment(fontAlign);
        textView.setLineSpacing(0.0f, spacingMult);
        textView.setBackground(background);

        // Going through the setters keeps the stored shadow fields equal to what the paint draws;
        // shadowColor must be parseable.
        setShadowRadius(shadowRadius);
        setShadowX(shadowX);
        setShadowY(shadowY);
        setShadowColor(shadowColor);

        this.ninePatchIndex = ninePatchIndex;
    }

    /**
     * Alternates between 90 and 270 degrees. Any angle other than exactly 90, including 0, goes to
     * 90.
     */
    public void toggleOrientation() {
        if (rootView.getRotation() == 90) {
            rootView.setRotation(270);
            requestLayout();
        } else {
            rootView.setRotation(90);
            requestLayout();
        }
    }

    /**
     * Takes the text color as a string, with the same parsing rule as the shadow color.
     */
    public void setFontColor(String mShadowColor) {
        textView.setTextColor(Color.parseColor(mShadowColor));
    }

    /**
     * onEditRequested fires on a double tap and after applyStyle; onTagMoved fires when a move,
     * rotate or scale gesture ends.
     */
    public interface OnFrameTagActionListener {

        void onEditRequested();

        void onTagMoved(FrameTagView tagView);

    }

}
