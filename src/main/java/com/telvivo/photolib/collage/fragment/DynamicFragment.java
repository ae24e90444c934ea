/*
 * Lets the user pick an entrance animation for each element of a collage, plays it once as a
 * preview, and stores the choice so it can be replayed and timed later. The caller must pass in
 * the element list with setViews and the host with setPuzzleActivity before any effect button is
 * tapped, because the click handlers read both. A tap finds the current element's position in
 * views and records the effect in effects under that position. It then adds the position to
 * animatedIndexes and starts the matching animate method, which stores its animator in
 * currentAnimator and raises maxDuration. reapplyAll replays every recorded position, and
 * getFrameCount, getTotalDuration and isAllNone let other code size and check the result.
 */
package com.telvivo.photolib.collage.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import androidx.collection.ArraySet;

import com.blankj.utilcode.util.SizeUtils;
import com.telvivo.photolib.ResourceDrawables;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceLayouts;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.puzzle.StickerTextView;

import java.util.ArrayList;

public class DynamicFragment extends Fragment {
    /**
     * The two effect panels: materialScroll holds effects for the selected element and pageScroll
     * holds effects for every element. The two tab buttons make one of them visible and the other
     * GONE.
     */
    private HorizontalScrollView materialScroll;
    private HorizontalScrollView pageScroll;
    private View materialBtn;
    private View pageBtn;
    /**
     * Icons on the element panel. Each click handler shows the pressed drawable on its own icon
     * and the plain drawable on the other twelve, so only one icon appears selected at a time.
     */
    private ImageView clearImg;
    private ImageView textPrintImg;
    private ImageView textBounceImg;
    private ImageView textPopImg;
    private ImageView textShiftImg;
    private ImageView textFlipImg;
    private ImageView textRiseImg;
    private ImageView textSlideImg;
    /**
     * Rows holding the seven text effects, hidden or shown together by hideTextEffectLayouts and
     * showTextEffectLayouts.
     */
    private View textPrintLl;
    private View textBounceLl;
    private View textPopLl;
    private View textShiftLl;
    private View textFlipLl;
    private View textRiseLl;
    private View textSlideLl;
    private ImageView biggerImg;
    private ImageView fadeInImg;
    private ImageView transImg;
    private ImageView viewRiseImg;
    private ImageView rollImg;
    /**
     * Icons on the page panel. Each page handler marks one of these six as pressed and resets the
     * other five.
     */
    private ImageView pageClearImg;
    private ImageView pageFadeInImg;
    private ImageView pageBiggerImg;
    private ImageView pageTransImg;
    private ImageView pageRiseImg;
    private ImageView pageRollImg;
    /**
     * Elements in order. A position in this list is the key used in effects and animatedIndexes,
     * so reordering the list without moving those entries would attach effects to different
     * elements.
     */
    private ArrayList<View> views;
    /**
     * Host whose getCurrentView supplies the element that the element-panel handlers act on.
     */
    private PuzzleActivity puzzleActivity;
    /**
     * Holds only the most recently started animator, because each animate method overwrites it.
     * Ending it therefore affects that animator alone, not others started earlier in the same
     * reapplyAll pass.
     */
    private Animator currentAnimator;
    /**
     * Longest preview time started so far, in milliseconds. The animate methods only raise it with
     * Math.max, and nothing in this class lowers it.
     */
    private int maxDuration;
    /**
     * Positions whose effect was set at least once, including positions set back to None.
     * reapplyAll and isAllNone walk only these positions.
     */
    private ArraySet<Integer> animatedIndexes = new ArraySet<>();
    /**
     * Keyed by position in views. A missing key reads as None everywhere this map is read, because
     * every get passes None as the default.
     */
    private SparseArray<DynamicNum> effects = new SparseArray<>();// 0:no effect 1:text print 2:bounce 3:text pop 4:move 5:flip 6:text rise 7:text slide

    /**
     * Flag stored by setEnabled and returned by isEnabled; no other code in this class reads it.
     */
    private boolean enabled;

    /**
     * Inflates the panel layout and caches every button, icon and row for onActivityCreated and
     * the public methods. All of these fields stay null until this has run, so calling setEnabled
     * or the show/hide methods earlier throws NullPointerException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceLayouts.fragment_edit_dynamic, container, false);
        materialScroll = view.findViewById(ResourceIds.material_dynamic_scroll);
        pageScroll =  view.findViewById(ResourceIds.page_dynamic_scroll);
        materialBtn = view.findViewById(ResourceIds.material_dynamic_btn);
        pageBtn = view.findViewById(ResourceIds.page_dynamic_btn);
        clearImg = view.findViewById(ResourceIds.clear_effect_img);
        textPrintImg = view.findViewById(ResourceIds.text_print_effect_img);
        textBounceImg = view.findViewById(ResourceIds.text_bounce_effect_img);
        textPopImg = view.findViewById(ResourceIds.text_pop_effect_img);
        textShiftImg = view.findViewById(ResourceIds.text_shift_effect_img);
        textFlipImg = view.findViewById(ResourceIds.text_flip_effect_img);
        textRiseImg = view.findViewById(ResourceIds.text_rise_effect_img);
        textSlideImg = view.findViewById(ResourceIds.text_slide_effect_img);
        biggerImg = view.findViewById(ResourceIds.bigger_effect_img);
        fadeInImg = view.findViewById(ResourceIds.fade_in_effect_img);
        transImg = view.findViewById(ResourceIds.trans_effect_img);
        viewRiseImg = view.findViewById(ResourceIds.view_rise_effect_img);
        rollImg = view.findViewById(ResourceIds.roll_effect_img);
        pageClearImg = view.findViewById(ResourceIds.page_clear_effect_img);
        pageFadeInImg = view.findViewById(ResourceIds.page_fade_in_effect_img);
        pageBiggerImg = view.findViewById(ResourceIds.page_bigger_effect_img);
        pageTransImg = view.findViewById(ResourceIds.page_trans_effect_img);
        pageRiseImg = view.findViewById(ResourceIds.page_rise_effect_img);
        pageRollImg = view.findViewById(ResourceIds.page_roll_effect_img);
        textPrintLl = view.findViewById(ResourceIds.text_print_effect_ll);
        textBounceLl = view.findViewById(ResourceIds.text_bounce_effect_ll);
        textPopLl = view.findViewById(ResourceIds.text_pop_effect_ll);
        textShiftLl = view.findViewById(ResourceIds.text_shift_effect_ll);
        textFlipLl = view.findViewById(ResourceIds.text_flip_effect_ll);
        textRiseLl = view.findViewById(ResourceIds.text_rise_effect_ll);
        textSlideLl = view.findViewById(ResourceIds.text_slide_effect_ll);
        return view;
    }

    /**
     * Stores the flag and resets the twelve effect icons on the element panel to their unpressed
     * drawables. clearImg and the page icons keep whatever they currently show, and the method
     * needs onCreateView to have run first.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
        textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
        textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
        textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
        textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
        textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
        textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
        biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
        fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
        transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
        viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
        rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
    }

    /**
     * Converts the stored effect for a position into a frame count at 30 frames per second, using
     * the same milliseconds per character that the animate methods use. For TextBounce with 4
     * characters: 180 * 4 = 720, then 720 / 1000f = 0.72, then 0.72 * 30 = 21.6, rounded up to 22.
     * None and the five whole-element effects keep the starting value and return 1.
     */
    public int getFrameCount(int textLength, int index){
        // Result for effects whose length does not depend on the text: one frame.
        double duration = 1;
        DynamicNum dyNum = effects.get(index, DynamicNum.None);
        switch (dyNum){
            case TextPrint:
                // 200 * textLength is computed as int and only becomes float at the division. With
                // 5 characters it gives 1000 / 1000f * 30 = 30 frames exactly.
                duration = Math.ceil(200 * textLength / 1000f * 30);
                break;
            case TextBounce:
                duration = Math.ceil(180 * textLength / 1000f * 30);
                break;
            case TextPop:
                duration = Math.ceil(200 * textLength / 1000f * 30);
                break;
            case TextShift:
                duration = Math.ceil(145 * textLength / 1000f * 30);
                break;
            case TextFlip:
                duration = Math.ceil(170 * textLength / 1000f * 30);
                break;
            case TextRise:
                duration = Math.ceil(166 * textLength / 1000f * 30);
                break;
            case TextSlide:
                // TextSlide with 3 characters: 330 / 1000f * 30 = 9.9, rounded up to 10 frames.
                duration = Math.ceil(110 * textLength / 1000f * 30);
                break;
        }
        return (int)duration;
    }

    /**
     * Marks a position as animated without changing its effect, so reapplyAll and isAllNone will
     * include it. Adding the same position twice has no further effect, since it is a set.
     */
    public void addAnimatedIndex(int index){
        this.animatedIndexes.add(index);
    }

    /**
     * Maps an integer code to an effect in the enum's declaration order, from 0 for None through
     * 12 for Roll. Any other code, negative or larger, falls back to None. This is the inverse of
     * toIndex.
     */
    public DynamicNum toDynamicNum(int index){
        switch (index){
            case 0:
                return DynamicNum.None;
            case 1:
                return DynamicNum.TextPrint;
            case 2:
                return DynamicNum.TextBounce;
            case 3:
                return DynamicNum.TextPop;
            case 4:
                return DynamicNum.TextShift;
            case 5:
                return DynamicNum.TextFlip;
            case 6:
                return DynamicNum.TextRise;
            case 7:
                return DynamicNum.TextSlide;
            case 8:
                return DynamicNum.Bigger;
            case 9:
                return DynamicNum.FadeIn;
            case 10:
                return DynamicNum.Translate;
            case 11:
                return DynamicNum.Rise;
            case 12:
                return DynamicNum.Roll;
        }
        return DynamicNum.None;
    }

    /**
     * Returns the field itself, not a copy, so changes made by the caller affect later replays and
     * frame counts.
     */
    public SparseArray<DynamicNum> getEffects(){
        return effects;
    }

    /**
     * Keeps the caller's list object itself; every position key used elsewhere in this class
     * refers to it.
     */
    public void setViews(ArrayList<View> views){
        this.views = views;
    }

    /**
     * Records an effect without touching animatedIndexes. reapplyAll and isAllNone see it only if
     * the position is also added there, for example through addAnimatedIndex.
     */
    public void setEffect(int index, DynamicNum dynamicNum){
        effects.put(index, dynamicNum);
    }

    /**
     * Plays the stored effect of one position; None plays nothing. Unlike the click handlers, it
     * neither ends currentAnimator nor marks the position as animated. For any effect other than
     * None, views.get(index) throws if index is outside the list.
     */
    public void applyEffect(int index){
        DynamicNum dyNum = effects.get(index, DynamicNum.None);
        switch (dyNum){
            case TextPrint:
                animateTextPrint(views.get(index));
                break;
            case TextBounce:
                animateTextBounce(views.get(index));
                break;
            case TextPop:
                animateTextPop(views.get(index));
                break;
            case TextShift:
                animateTextShift(views.get(index));
                break;
            case TextFlip:
                animateTextFlip(views.get(index));
                break;
            case TextRise:
                animateTextRise(views.get(index));
                break;
            case TextSlide:
                animateTextSlide(views.get(index));
                break;
            case Bigger:
                animateBigger(views.get(index));
                break;
            case FadeIn:
                animateFadeIn(views.get(index));
                break;
            case Translate:
                animateTranslate(views.get(index));
                break;
            case Rise:
                animateRise(views.get(index));
                break;
            case Roll:
                animateRoll(views.get(index));
                break;
        }
    }

    /**
     * Inverse of toDynamicNum: returns the enum's declaration position, from 0 for None through 12
     * for Roll. A null argument makes the switch throw NullPointerException.
     */
    public int toIndex(DynamicNum num){
        switch (num){
            case None:
                return 0;
            case TextPrint:
                return 1;
            case TextBounce:
                return 2;
            case TextPop:
                return 3;
            case TextShift:
                return 4;
            case TextFlip:
                return 5;
            case TextRise:
                return 6;
            case TextSlide:
                return 7;
            case Bigger:
                return 8;
            case FadeIn:
                return 9;
            case Translate:
                return 10;
            case Rise:
                return 11;
            case Roll:
                return 12;
        }
        // Reached only for a constant with no case above; every current constant of DynamicNum has
        // one.
        return 0;
    }

    /**
     * Wires every button after the view exists. The handlers depend on views and puzzleActivity
     * already being set, so a tap before setViews or setPuzzleActivity throws
     * NullPointerException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tab for the selected element: highlights its own button, resets the page button and
        // swaps which panel is visible. Using GONE also removes the hidden panel from the layout.
        materialBtn.setOnClickListener(v -> {
            materialBtn.setBackgroundResource(ResourceDrawables.dynamic_material_btn_active);
            pageBtn.setBackgroundResource(ResourceDrawables.dynamic_page_btn);
            materialScroll.setVisibility(View.VISIBLE);
            pageScroll.setVisibility(View.GONE);
        });

        pageBtn.setOnClickListener(v -> {
            materialBtn.setBackgroundResource(ResourceDrawables.dynamic_material_btn);
            pageBtn.setBackgroundResource(ResourceDrawables.dynamic_page_btn_active);
            materialScroll.setVisibility(View.GONE);
            pageScroll.setVisibility(View.VISIBLE);
        });

        // Clearing sets the element's effect to None but still marks its position, so isAllNone
        // checks it and reapplyAll plays nothing for it. No animation starts here; ending
        // currentAnimator only jumps the last preview to its end values.
        clearImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            // indexOf gives -1 when the current element is not in views. The whole tap is then
            // ignored, including the icon change.
            int index = views.indexOf(view);
            if(index >= 0){
                // Finishes the last started preview at its end values before anything new begins.
                // end() also delivers onAnimationEnd to that animator's listeners.
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                animatedIndexes.add(index);
                effects.put(index, DynamicNum.None);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear_press);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Text print uses the same flow as every text handler: store the effect, start the preview
        // on the current element, then show only this icon as pressed. The animate method ignores
        // elements that are not StickerTextView, yet the effect is still recorded for them.
        textPrintImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            int index = views.indexOf(view);
            if(index >= 0){
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                animatedIndexes.add(index);
                effects.put(index, DynamicNum.TextPrint);
                animateTextPrint(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print_press);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Bounce follows the print handler's flow with TextBounce, and shows the bounce icon as
        // pressed.
        textBounceImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            int index = views.indexOf(view);
            if(index >= 0){
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                animatedIndexes.add(index);
                effects.put(index, DynamicNum.TextBounce);
                animateTextBounce(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce_press);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Pop follows the print handler's flow with TextPop, and shows the pop icon as pressed.
        textPopImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            int index = views.indexOf(view);
            if(index >= 0){
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                animatedIndexes.add(index);
                effects.put(index, DynamicNum.TextPop);
                animateTextPop(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop_press);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Shift follows the print handler's flow with TextShift, and shows the shift icon as
        // pressed.
        textShiftImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            int index = views.indexOf(view);
            if(index >= 0){
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                animatedIndexes.add(index);
                effects.put(index, DynamicNum.TextShift);
                animateTextShift(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift_press);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Flip follows the print handler's flow with TextFlip, and shows the flip icon as pressed.
        textFlipImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            int index = views.indexOf(view);
            if(index >= 0){
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                animatedIndexes.add(index);
                effects.put(index, DynamicNum.TextFlip);
                animateTextFlip(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip_press);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Text rise follows the print handler's flow with TextRise, and shows the text-rise icon
        // as pressed.
        textRiseImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            int index = views.indexOf(view);
            if(index >= 0){
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                animatedIndexes.add(index);
                effects.put(index, DynamicNum.TextRise);
                animateTextRise(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise_press);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Slide follows the print handler's flow with TextSlide, and shows the sliding icon as
        // pressed.
        textSlideImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            int index = views.indexOf(view);
            if(index >= 0){
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                animatedIndexes.add(index);
                effects.put(index, DynamicNum.TextSlide);
                animateTextSlide(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding_press);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Whole-element handlers differ from the text ones: any non-null current element is
        // animated, even one missing from views. The effect is recorded only when the element has
        // a position there.
        biggerImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            if(view != null) {
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                int index = views.indexOf(view);
                if (index >= 0) {
                    animatedIndexes.add(index);
                    effects.put(index, DynamicNum.Bigger);
                }
                // Runs outside the index check, so the preview plays whether or not the element
                // was found in views.
                animateBigger(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger_press);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Fade in uses the same null check and conditional recording as the bigger handler.
        fadeInImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            if(view != null) {
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                int index = views.indexOf(view);
                if (index >= 0) {
                    animatedIndexes.add(index);
                    effects.put(index, DynamicNum.FadeIn);
                }
                animateFadeIn(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in_press);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Translate uses the same null check and conditional recording as the bigger handler.
        transImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            if(view != null) {
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                int index = views.indexOf(view);
                if (index >= 0) {
                    animatedIndexes.add(index);
                    effects.put(index, DynamicNum.Translate);
                }
                animateTranslate(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans_press);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Rise uses the same null check and conditional recording as the bigger handler.
        viewRiseImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            if(view != null) {
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                int index = views.indexOf(view);
                if (index >= 0) {
                    animatedIndexes.add(index);
                    effects.put(index, DynamicNum.Rise);
                }
                animateRise(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise_press);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
            }
        });

        // Roll uses the same null check and conditional recording as the bigger handler.
        rollImg.setOnClickListener(v -> {
            View view = puzzleActivity.getCurrentView();
            if(view != null) {
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                int index = views.indexOf(view);
                if (index >= 0) {
                    animatedIndexes.add(index);
                    effects.put(index, DynamicNum.Roll);
                }
                animateRoll(view);
                clearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
                textPrintImg.setImageResource(ResourceDrawables.dynamic_effect_print);
                textBounceImg.setImageResource(ResourceDrawables.dynamic_effect_bounce);
                textPopImg.setImageResource(ResourceDrawables.dynamic_effect_pop);
                textShiftImg.setImageResource(ResourceDrawables.dynamic_effect_shift);
                textFlipImg.setImageResource(ResourceDrawables.dynamic_effect_flip);
                textRiseImg.setImageResource(ResourceDrawables.dynamic_effect_text_rise);
                textSlideImg.setImageResource(ResourceDrawables.dynamic_effect_sliding);
                biggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
                fadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
                transImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
                viewRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
                rollImg.setImageResource(ResourceDrawables.dynamic_effect_roll_press);
            }
        });

        // Page-wide clear sets None at positions 1 through views.size() - 1 and marks each of
        // them. Position 0 is left unchanged, as in every page handler. There is no preview and no
        // reapplyAll call, so animations already running carry on.
        pageClearImg.setOnClickListener(v -> {
            // Starts at 1, so with a list of zero or one elements the loop body never runs.
            for(int i = 1; i < views.size(); i++){
                animatedIndexes.add(i);
                effects.put(i, DynamicNum.None);
            }
            pageClearImg.setImageResource(ResourceDrawables.dynamic_effect_clear_press);
            pageBiggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
            pageFadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
            pageTransImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
            pageRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
            pageRollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
        });

        // Applies Bigger to positions 1 onward, then reapplyAll replays every marked position.
        // That includes position 0 or earlier element-panel choices if they were marked before.
        pageBiggerImg.setOnClickListener(v -> {
            for(int i = 1; i < views.size(); i++){
                animatedIndexes.add(i);
                effects.put(i, DynamicNum.Bigger);
            }
            reapplyAll();
            pageClearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
            pageBiggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger_press);
            pageFadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
            pageTransImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
            pageRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
            pageRollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
        });

        // Same as the page bigger handler, but stores FadeIn.
        pageFadeInImg.setOnClickListener(v -> {
            for(int i = 1; i < views.size(); i++){
                animatedIndexes.add(i);
                effects.put(i, DynamicNum.FadeIn);
            }
            reapplyAll();
            pageClearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
            pageBiggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
            pageFadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in_press);
            pageTransImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
            pageRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
            pageRollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
        });

        // Same as the page bigger handler, but stores Translate.
        pageTransImg.setOnClickListener(v -> {
            for(int i = 1; i < views.size(); i++){
                animatedIndexes.add(i);
                effects.put(i, DynamicNum.Translate);
            }
            reapplyAll();
            pageClearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
            pageBiggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
            pageFadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
            pageTransImg.setImageResource(ResourceDrawables.dynamic_effect_trans_press);
            pageRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
            pageRollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
        });

        // Same as the page bigger handler, but stores Rise.
        pageRiseImg.setOnClickListener(v -> {
            for(int i = 1; i < views.size(); i++){
                animatedIndexes.add(i);
                effects.put(i, DynamicNum.Rise);
            }
            reapplyAll();
            pageClearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
            pageBiggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
            pageFadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
            pageTransImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
            pageRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise_press);
            pageRollImg.setImageResource(ResourceDrawables.dynamic_effect_roll);
        });

        // Same as the page bigger handler, but stores Roll.
        pageRollImg.setOnClickListener(v -> {
            for(int i = 1; i < views.size(); i++){
                animatedIndexes.add(i);
                effects.put(i, DynamicNum.Roll);
            }
            reapplyAll();
            pageClearImg.setImageResource(ResourceDrawables.dynamic_effect_clear);
            pageBiggerImg.setImageResource(ResourceDrawables.dynamic_effect_bigger);
            pageFadeInImg.setImageResource(ResourceDrawables.dynamic_effect_fade_in);
            pageTransImg.setImageResource(ResourceDrawables.dynamic_effect_trans);
            pageRiseImg.setImageResource(ResourceDrawables.dynamic_effect_rise);
            pageRollImg.setImageResource(ResourceDrawables.dynamic_effect_roll_press);
        });
    }

    /**
     * Reveals text one character at a time by feeding setMoveTextIndex an integer from 0 up to the
     * text length, at 200 ms per character and linear. With 6 characters the animator runs 1200
     * ms, and empty text gives a 0 ms animator. Views that are not StickerTextView are skipped and
     * leave currentAnimator and maxDuration unchanged.
     */
    private void animateTextPrint(View view){
        if(view instanceof StickerTextView) {
            int length = ((StickerTextView) view).getText().length();
            ValueAnimator animator = ValueAnimator.ofInt(0, length);
            // The animated value is boxed; the cast to Integer matches the ofInt animator it comes
            // from.
            animator.addUpdateListener(valueAnimator -> ((StickerTextView) view).setMoveTextIndex((Integer)valueAnimator.getAnimatedValue()));
            int duration = length * 200;
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            currentAnimator = animator;

            // Uses the same 200 ms per character as getFrameCount uses for TextPrint.
            maxDuration = Math.max(maxDuration, duration);
        }
    }

    /**
     * Plays one 200 ms run per character, growing the animated paint's text size from 1 to the
     * size read below, with TextPopListener receiving the text, counter and view. The total is 200
     * * length, for example 800 ms for 4 characters.
     */
    private void animateTextPop(View view){
        if(view instanceof StickerTextView) {
            ((StickerTextView) view).prepareAnimation();
            // Read after prepareAnimation, so each run ends at whatever size the animated paint
            // has after that call.
            float textSize = ((StickerTextView) view).getAnimatedPaint().getTextSize();
            String text = ((StickerTextView) view).getText();
            final int length = text.length();
            // A one-element array, so the counter can be shared with the listener and changed
            // after this method returns, which a final int could not allow.
            final int[] index = {0};
            ValueAnimator animator = ValueAnimator.ofFloat(1f, textSize);
            animator.addUpdateListener(valueAnimator -> ((StickerTextView) view).setAnimatedPaintSize((Float) valueAnimator.getAnimatedValue()));
            animator.setDuration(200);
            // The repeat count is the number of runs minus one, so length - 1 repeats give one run
            // per character. Math.max keeps empty text at a single run; otherwise the count would
            // be -1, which ValueAnimator treats as INFINITE.
            animator.setRepeatCount(Math.max(0, length - 1));
            animator.addListener(new TextPopListener(this, text, index, view, length));
            animator.setInterpolator(new BounceInterpolator());
            animator.start();
            currentAnimator = animator;

            maxDuration = Math.max(maxDuration, 200 * length);
        }
    }

    /**
     * Starts one linear run per character through the repeat count and feeds each value to
     * setDynamicControl. TextRiseListener receives the text, view and shared counter.
     */
    private void animateTextRise(View view){
        if(view instanceof StickerTextView) {
            ((StickerTextView) view).prepareAnimation();
            String text = ((StickerTextView) view).getText();
            int length = text.length();
            final int[] index = {0};
            // Moves dynamicControl from SizeUtils.dp2px(11) to 0 for each character in 166 ms, linear. For
            // example, 4 characters take 664 ms.
            ValueAnimator animator = ValueAnimator.ofFloat(SizeUtils.dp2px(11), 0);
            animator.addUpdateListener(valueAnimator -> ((StickerTextView) view).setDynamicControl((Float) valueAnimator.getAnimatedValue()));
            animator.setDuration(166);
            animator.setRepeatCount(Math.max(0, length - 1));
            animator.addListener(new TextRiseListener(this, text, index, view, length));
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            currentAnimator = animator;

            // Uses the same 166 ms per character as getFrameCount uses for TextRise.
            maxDuration = Math.max(maxDuration, 166 * length);
        }
    }

    /**
     * Mirrors animateTextRise but starts from a negative offset and uses TextShiftListener. The
     * total is 145 * length, for example 580 ms for 4 characters.
     */
    private void animateTextShift(View view){
        if(view instanceof StickerTextView) {
            ((StickerTextView) view).prepareAnimation();
            String text = ((StickerTextView) view).getText();
            final int length = text.length();
            final int[] index = {0};
            // Same scheme as text rise, but it starts from SizeUtils.dp2px(-11) and takes 145 ms per
            // character.
            ValueAnimator animator = ValueAnimator.ofFloat(SizeUtils.dp2px(-11), 0);
            animator.addUpdateListener(valueAnimator -> ((StickerTextView) view).setDynamicControl((Float) valueAnimator.getAnimatedValue()));
            animator.setDuration(145);
            animator.setRepeatCount(Math.max(0, length - 1));
            animator.addListener(new TextShiftListener(this, text, index, view, length));
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            currentAnimator = animator;

            maxDuration = Math.max(maxDuration, 145 * length);
        }
    }

    /**
     * Drives setDynamicControl like the rise effect but with BounceInterpolator, so each
     * character's run ends in bounces that settle at 0. TextBounceListener receives the shared
     * counter.
     */
    private void animateTextBounce(View view){
        if(view instanceof StickerTextView) {
            ((StickerTextView) view).prepareAnimation();
            String text = ((StickerTextView) view).getText();
            final int length = text.length();
            final int[] index = {0};
            // Starts at SizeUtils.dp2px(-28) and settles at 0 with BounceInterpolator, 180 ms per character.
            // For example, 5 characters take 900 ms.
            ValueAnimator animator = ValueAnimator.ofFloat(SizeUtils.dp2px(-28), 0);
            animator.addUpdateListener(valueAnimator -> ((StickerTextView) view).setDynamicControl((Float) valueAnimator.getAnimatedValue()));
            animator.setDuration(180);
            animator.setRepeatCount(Math.max(0, length - 1));
            animator.addListener(new TextBounceListener(this, text, index, view, length));
            animator.setInterpolator(new BounceInterpolator());
            animator.start();
            currentAnimator = animator;

            maxDuration = Math.max(maxDuration, 180 * length);
        }
    }

    /**
     * Animates the property name "dynamicControl", which ObjectAnimator resolves by reflection to
     * a float setter setDynamicControl on the view, so renaming that setter breaks it without a
     * compile error. In each 170 ms run the value starts at -dp2px(18f), peaks at dp2px(11f) at 68
     * ms (fraction 0.4), jumps straight back, then reaches 0.
     */
    private void animateTextFlip(View view){
        if(view instanceof StickerTextView) {
            ((StickerTextView) view).prepareAnimation();
            String text = ((StickerTextView) view).getText();
            final int length = text.length();
            final int[] index = {0};
            float start = SizeUtils.dp2px(-18f);
            float peak = SizeUtils.dp2px(11f);
            ((StickerTextView) view).setDynamicControl(start);
            // jumps back to the start value right after the peak to give a flip per character
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofKeyframe("dynamicControl", Keyframe.ofFloat(0f, start),
                    Keyframe.ofFloat(0.4f, peak), Keyframe.ofFloat(0.4000001f, start), Keyframe.ofFloat(1f, 0f)));
            animator.addListener(new TextFlipListener(this, text, index, view, length));
            animator.setDuration(170);
            // One run per character, as in the other text effects, so 5 characters take 850 ms. No
            // interpolator is set, so each run uses ObjectAnimator's default
            // AccelerateDecelerateInterpolator.
            animator.setRepeatCount(Math.max(0, length - 1));
            animator.start();
            currentAnimator = animator;

            maxDuration = Math.max(maxDuration, 170 * length);
        }
    }

    /**
     * Uses two 110 ms-per-character animators started together in an AnimatorSet, so they stay in
     * step. One moves setSlideControl from dp2px(11) to 0 and the other turns setAnimatedDegree
     * from -45 to 0. Only the translate animator has TextSlideListener attached.
     */
    private void animateTextSlide(View view){
        if(view instanceof StickerTextView) {

            ((StickerTextView) view).prepareAnimation();

            String text = ((StickerTextView) view).getText();
            final int length = text.length();
            final int[] index = {0};

            ValueAnimator animatorTranslate = ValueAnimator.ofFloat(SizeUtils.dp2px(11), 0);
            animatorTranslate.setDuration(110);
            animatorTranslate.setRepeatCount(Math.max(0, length - 1));
            animatorTranslate.addUpdateListener(valueAnimator -> ((StickerTextView) view).setSlideControl( (Float) valueAnimator.getAnimatedValue()));
            animatorTranslate.addListener(new TextSlideListener(this, text, index, view, length));

            ValueAnimator animatorRotate = ValueAnimator.ofFloat(-45, 0);
            animatorRotate.setDuration(110);
            animatorRotate.setRepeatCount(Math.max(0, length - 1));
            animatorRotate.addUpdateListener(valueAnimator -> ((StickerTextView) view).setAnimatedDegree((Float) valueAnimator.getAnimatedValue()));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorTranslate, animatorRotate);
            animatorSet.start();
            // currentAnimator holds the set, so ending it also ends both of its children.
            currentAnimator = animatorSet;
            maxDuration = Math.max(maxDuration, 110 * length);
        }
    }

    /**
     * Grows the view from 73% to full size on both axes over 6000 ms, linear, while alpha rises
     * from 0.3 to 1 during the first 3000 ms. BiggerListener is attached to the scale pair. At
     * 3000 ms, for example, the scale is 0.73 + 0.27 * 0.5 = 0.865 and alpha has just reached 1.
     */
    private void animateBigger(View view){
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.73f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.73f, 1f);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(animatorX, animatorY);
        // A duration set on an AnimatorSet overrides its children's, so both scale animators run
        // 6000 ms. The outer set sets none, so the alpha animator keeps its own 3000 ms.
        animatorSet1.setDuration(6000);
        animatorSet1.setInterpolator(new LinearInterpolator());
        animatorSet1.addListener(new BiggerListener(this, view));

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f);
        animatorAlpha.setDuration(3000);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(animatorSet1, animatorAlpha);
        animatorSet2.start();

        currentAnimator = animatorSet2;
        maxDuration = Math.max(maxDuration, 6000);
    }

    /**
     * Fades from fully transparent to opaque over 1660 ms, linear, so alpha is 0.5 at 830 ms.
     * Unlike the text effects, it works on any View.
     */
    private void animateFadeIn(View view){
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(1660);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        currentAnimator = animator;
        maxDuration = Math.max(maxDuration, 1660);
    }

    /**
     * Start and end are read from the current translationX. The view therefore slides in from
     * SizeUtils.dp2px(100f) to the left and stops exactly where it rested. Alpha reaches 1 after 130 ms, the
     * first tenth of the 1300 ms slide.
     */
    private void animateTranslate(View view){
        float from = view.getTranslationX() - SizeUtils.dp2px(100f);
        ObjectAnimator animatorTranslate = ObjectAnimator.ofFloat(view, "translationX", from, view.getTranslationX());
        animatorTranslate.setDuration(1300);

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animatorAlpha.setDuration(130);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorTranslate, animatorAlpha);
        animatorSet.start();

        currentAnimator = animatorSet;
        maxDuration = Math.max(maxDuration, 1300);
    }

    /**
     * Vertical counterpart of animateTranslate: starts 100 dp below the current translationY
     * (positive Y points down) and returns to it over 1300 ms. Alpha reaches 1 after 130 ms.
     */
    private void animateRise(View view){
        // The target is read when this method runs. If an earlier animation is still moving this
        // view's translationY, that midway value becomes the resting point.
        float from = view.getTranslationY() + SizeUtils.dp2px(100f);
        ObjectAnimator animatorTranslate = ObjectAnimator.ofFloat(view, "translationY", from, view.getTranslationY());
        animatorTranslate.setDuration(1300);

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animatorAlpha.setDuration(130);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorTranslate, animatorAlpha);
        animatorSet.start();

        currentAnimator = animatorSet;
        maxDuration = Math.max(maxDuration, 1300);
    }

    /**
     * Rolls the view in from the left: rotation goes from 45 to 0 degrees while translationX goes
     * from minus the view's width to its current translationX. Both take the 1100 ms set on the
     * AnimatorSet, and RollListener is attached to the rotation only.
     */
    private void animateRoll(View view){
        ObjectAnimator animatorRotate = ObjectAnimator.ofFloat(view, "rotation", 45f, 0f);
        animatorRotate.addListener(new RollListener(this, view));

        // The start is -getWidth() as an absolute value, not an offset from the current
        // translationX as in animateTranslate. Before layout, getWidth is 0.
        ObjectAnimator animatorTranslate = ObjectAnimator.ofFloat(view, "translationX", -view.getWidth(), view.getTranslationX());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorRotate, animatorTranslate);
        animatorSet.setDuration(1100);
        animatorSet.start();

        currentAnimator = animatorSet;
        maxDuration = Math.max(maxDuration, 1100);
    }

    /**
     * Replays every position in animatedIndexes with its stored effect, starting them all in one
     * pass; None entries play nothing. Only the last started animator is ended first. Each
     * replayed position needs an element at that index in views, or views.get throws.
     */
    public void reapplyAll(){
        if (currentAnimator != null) {
            currentAnimator.end();
        }
        // After the loop, currentAnimator holds whichever animator started last, and maxDuration
        // is at least the longest of these previews.
        for(int i : animatedIndexes){
            DynamicNum num = this.effects.get(i, DynamicNum.None);
            switch (num){
                case TextPrint:
                    animateTextPrint(views.get(i));
                    break;
                case TextBounce:
                    animateTextBounce(views.get(i));
                    break;
                case TextPop:
                    animateTextPop(views.get(i));
                    break;
                case TextShift:
                    animateTextShift(views.get(i));
                    break;
                case TextFlip:
                    animateTextFlip(views.get(i));
                    break;
                case TextRise:
                    animateTextRise(views.get(i));
                    break;
                case TextSlide:
                    animateTextSlide(views.get(i));
                    break;
                case Bigger:
                    animateBigger(views.get(i));
                    break;
                case FadeIn:
                    animateFadeIn(views.get(i));
                    break;
                case Translate:
                    animateTranslate(views.get(i));
                    break;
                case Rise:
                    animateRise(views.get(i));
                    break;
                case Roll:
                    animateRoll(views.get(i));
                    break;
            }
        }
    }

    /**
     * Hides only the seven text-effect rows; the clear icon and the five whole-element icons stay
     * as they are.
     */
    public void hideTextEffectLayouts(){
        textPrintLl.setVisibility(View.GONE);
        textBounceLl.setVisibility(View.GONE);
        textPopLl.setVisibility(View.GONE);
        textShiftLl.setVisibility(View.GONE);
        textFlipLl.setVisibility(View.GONE);
        textRiseLl.setVisibility(View.GONE);
        textSlideLl.setVisibility(View.GONE);
    }

    /**
     * Inverse of hideTextEffectLayouts: makes the same seven rows visible again.
     */
    public void showTextEffectLayouts(){
        textPrintLl.setVisibility(View.VISIBLE);
        textBounceLl.setVisibility(View.VISIBLE);
        textPopLl.setVisibility(View.VISIBLE);
        textShiftLl.setVisibility(View.VISIBLE);
        textFlipLl.setVisibility(View.VISIBLE);
        textRiseLl.setVisibility(View.VISIBLE);
        textSlideLl.setVisibility(View.VISIBLE );
    }

    /**
     * Must be called before any tap on the element panel, since those handlers call getCurrentView
     * on this object.
     */
    public void setPuzzleActivity(PuzzleActivity activity){
        this.puzzleActivity = activity;
    }

    /**
     * Returns the live set, not a copy, so additions by the caller are replayed by reapplyAll.
     */
    public ArraySet<Integer> getAnimatedIndexes(){
        return this.animatedIndexes;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    /**
     * True when no marked position holds an effect other than None, so an empty set also gives
     * true. Positions stored through setEffect but never marked are not checked.
     */
    public boolean isAllNone(){
        for(int i : animatedIndexes){
            DynamicNum effect = effects.get(i, DynamicNum.None);
            if(!effect.equals(DynamicNum.None)){
                return false;
            }
        }
        return true;
    }

    /**
     * Longest preview started so far plus 100 ms, for example 6100 ms once any Bigger preview has
     * run. It returns 100 if nothing has played.
     */
    public int getTotalDuration(){
        return maxDuration + 100;
    }

    /**
     * Effect kinds. Their declaration order matches the codes 0 to 12 that toIndex and
     * toDynamicNum map case by case. The seven text effects animate only a StickerTextView, while
     * the last five work on any View.
     */
    public enum DynamicNum {
        None,
        TextPrint,
        TextBounce,
        TextPop,
        TextShift,
        TextFlip,
        TextRise,
        TextSlide,
        Bigger,
        FadeIn,
        Translate,
        Rise,
        Roll
    }
}
