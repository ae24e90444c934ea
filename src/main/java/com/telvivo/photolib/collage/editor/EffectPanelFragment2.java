/*
 * Lets the user assign an entrance effect to each view in itemViews and previews it with property
 * animators on that view. The host supplies the activity, the item list and, for multi-select, the
 * selected views; onCreateView binds the buttons and onActivityCreated wires their clicks. Most
 * single-item handlers reset the current item to no effect at once, then 100 ms later end the
 * running animator, store the new code, start the effect and highlight its icon. The apply-to-all
 * handlers store a code for positions 1 and up and replay every selected index through
 * applyAllEffects; the host reads back codes, selection and timing.
 */
package com.telvivo.photolib.collage.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import androidx.collection.ArraySet;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;

import java.util.ArrayList;

/**
 * Panel that assigns an entrance effect to each item view and previews it. effectTypes maps an
 * index in itemViews to an effect code: 0 none, 1 typewriter, 2 bouncing letters, 3 overshoot, 4
 * drop and fade, 5 shaking letters, 6 elastic letters, 7 sliding letters, 8 pulse, 9 fade in, 10
 * slide in on X, 11 slide up, 12 rotate and slide in, 13 wiggle. The latest running animator is
 * tracked in currentAnimator, and those started for several views are also kept in
 * startedAnimators. durationMs holds the length of the last effect started.
 */
public class EffectPanelFragment2 extends Fragment {
    // 顶部滚动区域
    private HorizontalScrollView topScroll;
    // 底部滚动区域
    private HorizontalScrollView bottomScroll;
    // 模式：0-当前选中，1-多选
    int batchMode = 0;
    // 根视图
    private View rootView;

    // 顶部按钮
    ImageView noneButton; // 无效果
    /**
     * These top-row buttons and noneButton, together with the four bottom single-item buttons,
     * form one group of fourteen icons. After a handler's update exactly one of them shows its
     * selected variant and the other thirteen show the plain one.
     */
    ImageView typewriterButton; // 打字机效果
    /**
     * This handler ignores batchMode and acts only on the activity's current view. So do the
     * typewriter, overshoot, drop-fade, shake, elastic and slide-letters handlers.
     */
    ImageView bounceLettersButton; // 字符逐个弹跳效果
    /**
     * Overshoot, drop-fade and every per-letter effect animate only a StickerTextView. For other
     * views the handler still stores the code and highlights the icon, but nothing moves.
     */
    ImageView overshootButton; // 过冲效果
    ImageView dropFadeButton; // 下落淡入效果
    ImageView shakeLettersButton; // 字符抖动效果
    ImageView elasticButton; // 弹性效果
    ImageView slideLettersButton; // 字符滑动效果
    /**
     * The pulse and fade-in handlers, like the four bottom single-item ones, read batchMode. In
     * mode 1 they apply their effect to every view in selectedViews instead of the current one.
     */
    ImageView pulseButton; // 脉冲效果
    ImageView fadeInButton; // 淡入效果

    // 底部按钮
    ImageView translateXButton; // X轴移动
    /**
     * The bottom single-item buttons share the top row's highlighting. Picking one of them
     * therefore also clears the selected look of whichever top-row button had it.
     */
    ImageView slideUpButton; // 上滑效果
    ImageView slideInRotateButton; // 旋转滑入效果
    ImageView wiggleButton; // 摇摆效果
    /**
     * The clear button and the six apply-to-all buttons form their own group. Their handlers
     * highlight only within this group and write codes for item positions 1 and above, never for
     * position 0.
     */
    ImageView clearAllButton; // 清空所有效果
    ImageView fadeAllButton; // 全部淡入
    ImageView pulseAllButton; // 全部脉冲
    ImageView translateXAllButton; // 全部X轴移动
    ImageView slideUpAllButton; // 全部上滑
    ImageView slideInAllButton; // 全部旋转滑入
    ImageView wiggleAllButton; // 全部摇摆

    // 选中的索引集合
    ArraySet<Integer> selectedIndexes = new ArraySet<>();
    // 效果类型映射（key:索引，value:效果类型）
    SparseIntArray effectTypes = new SparseIntArray();
    /**
     * The seven section views are switched together by hideSections and showSections; nothing else
     * here reads them.
     */
    private View sectionOne;
    private View sectionTwo;
    private View sectionThree;
    private View sectionFour;
    private View sectionFive;
    private View sectionSix;
    private View sectionSeven;
    /**
     * Source of getCurrentView, which every single-item path reads to find the item to change. It
     * must be set through setActivity before any button is pressed.
     */
    PuzzleActivity activity;
    /**
     * Positions in this list are the keys of effectTypes and selectedIndexes. Lookups use indexOf,
     * so a view appearing twice always resolves to its first position.
     */
    ArrayList<View> itemViews;
    /**
     * Only the most recently started animator is kept here. When several views are animated in one
     * pass, each apply call overwrites it, and the others are kept in startedAnimators.
     */
    Animator currentAnimator; // 当前动画
    // 多个视图一次启动的动画，重放前一起结束
    private final ArrayList<Animator> startedAnimators = new ArrayList<>();
    /**
     * Set by each apply method that actually starts an animator, to that effect's length in ms. An
     * apply call that returns without animating leaves the previous value in place.
     */
    private int durationMs; // 持续时间
    /**
     * Set by setSelectedViews, which also switches batchMode to 1. The list is kept by reference,
     * so changes the host makes later show up in the next batch click; null entries are skipped by
     * the loops that read it.
     */
    ArrayList<View> selectedViews; // 选中的视图列表
    /**
     * Only written by setLocked and returned by isLocked; no click path here reads it.
     */
    private boolean locked;

    /**
     * 对指定索引应用效果
     *
     * @param index 视图索引
     */
    public void applyEffectAt(int index) {
        // Looks up the stored code, defaulting to 0, so an index with no code, code 0 or a code
        // above 13 starts nothing and never touches itemViews. Any other code needs index to be a
        // valid position. Unlike applyAllEffects, it does not end the running animator first.
        int type = effectTypes.get(index, 0);
        switch (type) {
            case 1: // 打字机效果
                applyTypewriter(itemViews.get(index));
                break;
            case 2: // 字符逐个弹跳效果
                applyBounceLetters(itemViews.get(index));
                break;
            case 3: // 过冲效果
                applyOvershoot(itemViews.get(index));
                break;
            case 4: // 下落淡入效果
                applyDropFade(itemViews.get(index));
                break;
            case 5: // 字符抖动效果
                applyShakeLetters(itemViews.get(index));
                break;
            case 6: // 弹性效果
                applyElasticLetters(itemViews.get(index));
                break;
            case 7: // 滑动文本效果
                applySlideLetters(itemViews.get(index));
                break;
            case 8: // 脉冲缩放效果
                applyPulse(itemViews.get(index));
                break;
            case 9: // 淡入效果
                applyFadeIn(itemViews.get(index));
                break;
            case 10: // X轴移动效果
                applyTranslateX(itemViews.get(index));
                break;
            case 11: // 上滑效果
                applySlideUp(itemViews.get(index));
                break;
            case 12: // 旋转滑入效果
                applySlideInRotate(itemViews.get(index));
                break;
            case 13: // 摇摆效果
                applyWiggle(itemViews.get(index));
                break;
        }
    }


    /**
     * 重置单选图标
     */
    private void resetSingleSelectionIcons() {
        // Puts the activity's current item back to code 0 and shows all fourteen single-item
        // icons, none included, as unselected. When indexOf returns -1 because the current view is
        // not in itemViews, it does nothing. Every delayed single-item handler calls it first, so
        // from the click until the delayed step runs the item is stored with no effect.
        View currentView = activity.getCurrentView(); // 当前视图
        int index = itemViews.indexOf(currentView); // 获取索引
        if (index >= 0) {
            //停止上一个动画
            if (currentAnimator != null) {
                // end() jumps the animator to its final values and runs its end listeners, so a
                // per-letter effect restores its text before the item is reset.
                currentAnimator.end();
            }
            // The index stays in selectedIndexes with code 0. applyAllEffects therefore still
            // visits it, and isAllEffectsCleared treats it as cleared.
            selectedIndexes.add(index); // 添加到选中列表
            effectTypes.put(index, 0); // 设置为无效果
            // Even the none icon gets its plain variant here, so no single-item button looks
            // selected until the delayed step highlights one.
            noneButton.setImageResource(ResourceIds.icEffectNone);
            typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
            bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
            overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
            dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
            shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
            elasticButton.setImageResource(ResourceIds.icEffectElastic);
            slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
            pulseButton.setImageResource(ResourceIds.icEffectPulse);
            fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
            translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
            slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
            slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
            wiggleButton.setImageResource(ResourceIds.icEffectWiggle);


        }
    }

    /**
     * 重置所有选中图标
     */
    private void resetAllSelectionIcons() {
        // Starts at 1, so position 0 keeps whatever code it had. With a list of size 3 only
        // positions 1 and 2 are reset; with size 0 or 1 the loop does nothing. No animator is
        // ended here.
        for (int i = 1; i < itemViews.size(); i++) {
            selectedIndexes.add(i); // 添加到选中列表
            effectTypes.put(i, 0); // 设置为无效果
        }

        // Only the seven apply-to-all icons are reset; the single-item row keeps its highlight.
        clearAllButton.setImageResource(ResourceIds.icEffectNone);
        pulseAllButton.setImageResource(ResourceIds.icEffectPulse);
        fadeAllButton.setImageResource(ResourceIds.icEffectFadeIn);
        translateXAllButton.setImageResource(ResourceIds.icEffectTranslateX);
        slideUpAllButton.setImageResource(ResourceIds.icEffectSlideUp);
        slideInAllButton.setImageResource(ResourceIds.icEffectSlideInRotate);
        wiggleAllButton.setImageResource(ResourceIds.icEffectWiggle);
    }

    /**
     * Fades any view type from fully transparent to opaque over 1000 ms at a constant rate,
     * whatever alpha the view had before.
     */
    final void applyFadeIn(View view) {
        ObjectAnimator objectAnimator =
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f); // 透明度动画

        objectAnimator.setDuration(1000); // 设置持续时间
        objectAnimator.setInterpolator(new LinearInterpolator()); // 设置线性插值器
        objectAnimator.start(); // 开始动画
        // Recorded after start so a later handler or applyAllEffects can end it. In a batch, the
        // caller copies it into startedAnimators right after this returns.
        currentAnimator = objectAnimator; // 赋值为当前动画
        durationMs = 1000; // 设置持续时间
    }

    /**
     * Slides the view up by dp2px(20) pixels onto the translationY it had when called, while
     * fading it in. For example, with translationY 10 and dp2px(20) giving 40, it moves from 50 to
     * 10. Because the end value is read at call time, the single-item callers end the running
     * animator first, which puts the view back at its resting position.
     */
    final void applySlideUp(View view) {
        ObjectAnimator upAnimator =
                ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY() + DensityUtil.dp2px(20), view.getTranslationY()); // 上滑动画

        upAnimator.setDuration(1000); // 设置持续时间
        ObjectAnimator fadeAnimator =
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f); // 透明度动画
        // The fade takes 500 ms against the slide's 1000 ms, so the view is opaque halfway up.
        // durationMs takes the longer of the two.
        fadeAnimator.setDuration(500); // 设置持续时间
        AnimatorSet animSet = new AnimatorSet(); // 创建动画集合
        animSet.playTogether(upAnimator, fadeAnimator); // 同时播放上滑和淡入动画
        animSet.start(); // 开始动画
        currentAnimator = animSet; // 赋值为当前动画
        durationMs = 1000; // 设置持续时间
    }

    /**
     * Slides the view in from the left while fading in, ending at its translationX at call time.
     * The start is -getWidth() / 2 computed in int, so a width of 301 gives -150. An unlaid-out
     * view with width 0 starts its X part at 0.
     */
    final void applyTranslateX(View view) {
        ObjectAnimator translateXAnimator =
                ObjectAnimator.ofFloat(view, "translationX", -view.getWidth() / 2, view.getTranslationX()); // X轴移动动画

        translateXAnimator.setDuration(1000); // 设置持续时间
        ObjectAnimator fadeAnimator =
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f); // 透明度动画
        // As in the slide-up effect, the fade finishes at 500 ms while the movement runs its full
        // 1000 ms.
        fadeAnimator.setDuration(500); // 设置持续时间
        AnimatorSet animSet = new AnimatorSet(); // 创建动画集合
        animSet.playTogether(translateXAnimator, fadeAnimator); // 同时播放X轴移动和淡入动画
        animSet.start(); // 开始动画
        currentAnimator = animSet; // 赋值为当前动画
        durationMs = 1000; // 设置持续时间
    }

    /**
     * Swings the view in from the lower left, with three parts: rotation from -45 to 0,
     * translationX from minus its full width to its value at call time, and translationY from
     * dp2px(80) pixels below its value at call time up to that value. Calling setDuration on the
     * set makes all three last 1000 ms. Rotation always ends at 0, not at any rotation the view
     * had before.
     */
    final void applySlideInRotate(View view) {
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view, "rotation"
                , -45, 0);

        // The pivot is set only when the rotation actually starts, to the rotation midpoint
        // reported by each of the three sticker and video view types. Any other view keeps its
        // current pivot. An exception from a getter is caught, so the animation still runs.
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                try {
                    if (view instanceof StickerTextView) {
                        float midX = ((StickerTextView) view).getRotateMidpointX();
                        float midY = ((StickerTextView) view).getRotateMidpointY();
                        view.setPivotX(midX);
                        view.setPivotY(midY);
                    } else if (view instanceof StickerView) {
                        float midX = ((StickerView) view).getRotationMidPointX();
                        float midY = ((StickerView) view).getRotationMidPointY();
                        view.setPivotX(midX);
                        view.setPivotY(midY);
                    } else if (view instanceof VideoTextureView) {
                        float midX = ((VideoTextureView) view).getRotateMidPointX();
                        float midY = ((VideoTextureView) view).getRotateMidPointY();
                        view.setPivotX(midX);
                        view.setPivotY(midY);
                    }
                }catch (Exception e){}

            }
        });

        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "translationX",
                -view.getWidth(), view.getTranslationX());

        // Reads getTranslationY at call time, like the X animator above, so both parts end on the
        // resting position.
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "translationY",
                view.getTranslationY() + DensityUtil.dp2px(80), view.getTranslationY());


        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(rotateAnimator, xAnimator, yAnimator);
        animSet.setDuration(1000);
        animSet.start();
        currentAnimator = animSet;
        durationMs = 1000;
    }

    /**
     * Plays three steps in order, 500 ms in all, matching durationMs: a dp2px(15) pixel nudge
     * right in 100 ms, a 300 ms swing from 8 through -25 to 0 degrees, and a 100 ms return to
     * translationX 0. Both nudges use absolute values, so a view that had a non-zero translationX
     * ends at 0.
     */
    final void applyWiggle(View view) {
        ObjectAnimator wiggleAnimator = ObjectAnimator.ofFloat(view, "rotation",
                8, -25, 0); // 左右摆动

        wiggleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                try {
                    if (view instanceof StickerTextView) {
                        float midX = ((StickerTextView) view).getRotateMidpointX();
                        float midY = ((StickerTextView) view).getRotateMidpointY();
                        // For a text sticker the pivot moves dp2px(30) pixels right of its
                        // rotation midpoint. The other view types pivot on the midpoint itself.
                        view.setPivotX(midX + DensityUtil.dp2px(30));
                        view.setPivotY(midY);
                    } else if (view instanceof StickerView) {
                        float midX = ((StickerView) view).getRotationMidPointX();
                        float midY = ((StickerView) view).getRotationMidPointY();
                        view.setPivotX(midX);
                        view.setPivotY(midY);
                    } else if (view instanceof VideoTextureView) {
                        float midX = ((VideoTextureView) view).getRotateMidPointX();
                        float midY = ((VideoTextureView) view).getRotateMidPointY();
                        view.setPivotX(midX);
                        view.setPivotY(midY);
                    }
                }catch (Exception e){}
            }
        });

        wiggleAnimator.setDuration(300); // 设置持续时间
        ObjectAnimator startAnimator = ObjectAnimator.ofFloat(view, "translationX",
                0, DensityUtil.dp2px(15)); // 初始微动动画
        startAnimator.setDuration(100); // 设置持续时间
        ObjectAnimator endAnimator = ObjectAnimator.ofFloat(view, "translationX",
                DensityUtil.dp2px(15), 0); // 结束微动动画
        endAnimator.setDuration(100); // 设置持续时间

        AnimatorSet animSet = new AnimatorSet(); // 创建动画集合
        // An interpolator set on an AnimatorSet is passed to each child, so all three steps
        // accelerate.
        animSet.setInterpolator(new AccelerateInterpolator()); // 设置加速插值器
        animSet.playSequentially(startAnimator, wiggleAnimator, endAnimator); // 顺序播放动画
        animSet.start(); // 开始动画
        currentAnimator = animSet; // 赋值为当前动画
        durationMs = 500; // 设置持续时间
    }

    /**
     * Only a StickerTextView is animated. It drops dp2px(30) pixels onto its translationY at call
     * time in 500 ms, while fading in over the first 250 ms. For any other view nothing starts,
     * and currentAnimator and durationMs keep their previous values.
     */
    final void applyDropFade(View view) {
        if (view instanceof StickerTextView) {
            ObjectAnimator moveDownAnim =
                    ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY() - DensityUtil.dp2px(30), view.getTranslationY()); // 下落动画
            moveDownAnim.setDuration(500); // 设置持续时间为500ms
            ObjectAnimator fadeInAnim =
                    ObjectAnimator.ofFloat(view, "alpha", 0f, 1f); // 淡入动画
            fadeInAnim.setDuration(250); // 设置持续时间为250ms
            AnimatorSet animSet = new AnimatorSet(); // 创建动画集合
            animSet.playTogether(moveDownAnim, fadeInAnim); // 同时播放下落和淡入效果
            animSet.start(); // 开始动画
            currentAnimator = animSet; // 更新当前动画
            durationMs = 500; // 更新持续时间
        }
    }

    /**
     * 过冲效果
     *
     * @param view 视图
     */
    final void applyOvershoot(View view) {
        if (view instanceof StickerTextView) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.25f, 1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.25f, 1f);

            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
            objectAnimator.setDuration(500); // 设置持续时间
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    try {
                        if (view instanceof StickerTextView) {
                            float midX = ((StickerTextView) view).getRotateMidpointX();
                            float midY = ((StickerTextView) view).getRotateMidpointY();
                            view.setPivotX(midX);
                            view.setPivotY(midY);
                        } else if (view instanceof StickerView) {
                            float midX = ((StickerView) view).getRotationMidPointX();
                            float midY = ((StickerView) view).getRotationMidPointY();
                            view.setPivotX(midX);
                            view.setPivotY(midY);
                        } else if (view instanceof VideoTextureView) {
                            float midX = ((VideoTextureView) view).getRotateMidPointX();
                            float midY = ((VideoTextureView) view).getRotateMidPointY();
                            view.setPivotX(midX);
                            view.setPivotY(midY);
                        }
                    }catch (Exception e){}

                }
            });
            objectAnimator.setInterpolator(new OvershootInterpolator()); // 设置过冲插值器
            objectAnimator.start(); // 开始动画
            currentAnimator = objectAnimator; // 设置当前动画
            durationMs = 500; // 设置持续时间
        }
    }

    /**
     * 字符跳起来，从左到右，不要淡入淡出
     *
     * @param view 视图
     */
    final void applyBounceLetters(View view) {
        if (view instanceof StickerTextView) {
            StickerTextView stickerTextView = (StickerTextView) view;
            // Called before the text is read and the animator starts; each per-character effect
            // makes this same call first.
            stickerTextView.prepareCharPositions();
            final String displayedText = stickerTextView.getText();
            final int textLength = displayedText.length();
            // A one-element array serves as a counter the listener can change, because a captured
            // local must be effectively final. It is 0 at start and rises by one per repeat.
            final int[] charIndex = {0}; // 初始索引
            // 创建位移动画
            ValueAnimator moveAnimator = ValueAnimator.ofFloat(DensityUtil.dp2px(-40), 0f); // -40 到 0
            // Each frame writes the current offset. Which character that offset moves is chosen
            // through setMoveTextIndex in the listener below.
            moveAnimator.addUpdateListener(animation -> ((StickerTextView) view).setDynamicControl((float) animation.getAnimatedValue()));
            moveAnimator.setDuration(100); // 设置每字符处理时间为100ms
            // Math.max keeps the repeat count at 0 for empty text. That single cycle then fails on
            // charAt(0), which the catch ignores, and durationMs becomes 0.
            moveAnimator.setRepeatCount(Math.max(0, textLength - 1));
            moveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Shows the first character as the moving one; the following characters come
                    // from onAnimationRepeat.
                    super.onAnimationStart(animation);
                    try {
                        char currentChar = displayedText.charAt(charIndex[0]);
                        String currentDisplayedChar = String.valueOf(currentChar);
                        ((StickerTextView) view).setSingleAnimatedText(currentDisplayedChar);
                        ((StickerTextView) view).setMoveTextIndex(charIndex[0]);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs when the last cycle finishes or when end() is called early. It clears
                    // the moving character, sets the index to the full length and restores
                    // alignment, so an ended effect shows the whole text.
                    super.onAnimationEnd(animation);
                    ((StickerTextView) view).setSingleAnimatedText("");
                    ((StickerTextView) view).setMoveTextIndex(textLength);
                    ((StickerTextView) view).restoreAlign();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    try {
                        // Incremented before charAt, so repeat n shows character n. With
                        // repeatCount textLength - 1, the last repeat reaches the final character.
                        charIndex[0]++;
                        char currentChar = displayedText.charAt(charIndex[0]);
                        String currentDisplayedChar = String.valueOf(currentChar);
                        ((StickerTextView) view).setSingleAnimatedText(currentDisplayedChar);
                        ((StickerTextView) view).setMoveTextIndex(charIndex[0]);
                    } catch (Exception e) {
                    }
                }
            });

            moveAnimator.setInterpolator(new BounceInterpolator());
            moveAnimator.start();
            currentAnimator = moveAnimator; // 赋值为当前动画
            durationMs = textLength * 100; // 设置总持续时间
        }
    }

    /**
     * Clears the effect at once, with no delay. In single mode it treats the current view as
     * resetSingleSelectionIcons does, but shows the none icon as selected. In batch mode it writes
     * code 0 for each non-null selected view.
     */
    private void onNoneClick(View view) {
        if (batchMode == 0) {
            View currentView = activity.getCurrentView();
            int index = itemViews.indexOf(currentView); // 获取索引
            if (index >= 0) {
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                selectedIndexes.add(index); // 添加到选中列表
                effectTypes.put(index, 0); // 设置为无效果
                noneButton.setImageResource(ResourceIds.icEffectNoneSelected);
                typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                elasticButton.setImageResource(ResourceIds.icEffectElastic);
                slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                pulseButton.setImageResource(ResourceIds.icEffectPulse);
                fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
            }
        } else {
            for (int i = 0; i < selectedViews.size(); i++) {
                View child = selectedViews.get(i);
                if (child != null) {
                    int index = itemViews.indexOf(child);
                    // indexOf gives -1 for a selected view that is not in itemViews. This loop has
                    // no contains check, so -1 is stored in both collections as it is.
                    selectedIndexes.add(index);
                    effectTypes.put(index, 0); // 设置为无效果
                }
            }
            // Ends only the animator started last. Others from an earlier batch keep running until
            // applyAllEffects ends them.
            if (currentAnimator != null) {
                currentAnimator.end();
            }
            noneButton.setImageResource(ResourceIds.icEffectNoneSelected);
            typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
            bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
            overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
            dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
            shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
            elasticButton.setImageResource(ResourceIds.icEffectElastic);
            slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
            pulseButton.setImageResource(ResourceIds.icEffectPulse);
            fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
            translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
            slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
            slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
            wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
        }
    }

    /**
     * Resets the current item at once. After 100 ms it stores code 1 and starts the typewriter
     * effect on whichever view is current at that moment. It ignores batchMode, and getActivity()
     * must be non-null when the button is pressed.
     */
    private void onTypewriterClick(View view) {
        resetSingleSelectionIcons();

        // postDelayed on the decor view runs the block on the UI thread after 100 ms. The current
        // view is looked up again inside it, so a selection change during the delay decides which
        // item gets the effect.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 当前视图
                View selectedView = activity.getCurrentView();
                // 索引
                int index = itemViews.indexOf(selectedView);
                if (index >= 0) {
                    // Ends whatever animator is current when the delayed step runs. That can
                    // differ from the one ended at click time if another effect started in
                    // between.
                    if (currentAnimator != null) {
                        currentAnimator.end();
                    }
                    selectedIndexes.add(index); // 添加到选中列表
                    // The code is stored even when the view is not a text sticker and nothing will
                    // animate, so applyAllEffects later replays code 1 for it and again starts
                    // nothing.
                    effectTypes.put(index, 1); // 设置为打字机效果
                    applyTypewriter(selectedView);
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriterSelected);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);

                }
            }
        }, 100);

    }

    /**
     * 效果1
     *
     * @param view 视图
     */
    final void applyTypewriter(View view) {
        if (view instanceof StickerTextView) {
            int length = ((StickerTextView) view).getText().length();
            ValueAnimator animator = ValueAnimator.ofInt(0, length);
            animator.addUpdateListener(animation -> ((StickerTextView) view).setMoveTextIndex((int) (animation.getAnimatedValue())));
            int dur = length * 100;
            animator.setDuration(dur);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            currentAnimator = animator;
            durationMs = dur;
        }
    }

    /**
     * 弹性效果
     *
     * @param view 视图
     */
    final void applyElasticLetters(View view) {
        if (view instanceof StickerTextView) {
            StickerTextView stickerTextView = (StickerTextView) view;
            stickerTextView.prepareCharPositions();
            final String displayedText = stickerTextView.getText();
            final int textLength = displayedText.length();
            int moveControl = DensityUtil.dp2px(20);
            final int[] charIndex = {0};
            ValueAnimator animator = ValueAnimator.ofFloat(moveControl, 0f);
            animator.addUpdateListener(animation -> ((StickerTextView) view).setDynamicControl(((float) animation.getAnimatedValue())));
            animator.setDuration(100);
            animator.setRepeatCount(Math.max(0, textLength - 1));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    try {
                        char currentChar = displayedText.charAt(charIndex[0]);
                        String currentDisplayedChar = String.valueOf(currentChar);
                        ((StickerTextView) view).setSingleAnimatedText(currentDisplayedChar);
                        ((StickerTextView) view).setMoveTextIndex(charIndex[0]);
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ((StickerTextView) view).setSingleAnimatedText("");
                    ((StickerTextView) view).setMoveTextIndex(textLength);
                    ((StickerTextView) view).restoreAlign();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    try {
                        charIndex[0]++;
                        char currentChar = displayedText.charAt(charIndex[0]);
                        String currentDisplayedChar = String.valueOf(currentChar);
                        ((StickerTextView) view).setSingleAnimatedText(currentDisplayedChar);
                        ((StickerTextView) view).setMoveTextIndex(charIndex[0]);
                    } catch (Exception e) {
                    }
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            currentAnimator = animator;
            durationMs = textLength * 100;
        }
    }

    /**
     * 逐字符滑动效果
     *
     * @param view 视图
     */
    final void applySlideLetters(View view) {
        if (view instanceof StickerTextView) {
            StickerTextView stickerTextView = (StickerTextView) view;
            stickerTextView.prepareCharPositions();
            final String displayedText = stickerTextView.getText();
            final int textLength = displayedText.length();
            int moveControl = DensityUtil.dp2px(100);
            final int[] charIndex = {0};
            ValueAnimator animator = ValueAnimator.ofFloat(moveControl, 0f);
            animator.setDuration(100);
            animator.setRepeatCount(Math.max(0, textLength - 1));
            animator.addUpdateListener(animation -> ((StickerTextView) view).setSlideControl(((float) animation.getAnimatedValue())));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    try {
                        char currentChar = displayedText.charAt(charIndex[0]);
                        String currentDisplayedChar = String.valueOf(currentChar);
                        ((StickerTextView) view).setSingleAnimatedText(currentDisplayedChar);
                        ((StickerTextView) view).setMoveTextIndex(charIndex[0]);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ((StickerTextView) view).setSingleAnimatedText("");
                    ((StickerTextView) view).setMoveTextIndex(textLength);
                    ((StickerTextView) view).restoreAlign();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    try {
                        charIndex[0]++;
                        char currentChar = displayedText.charAt(charIndex[0]);
                        String currentDisplayedChar = String.valueOf(currentChar);
                        ((StickerTextView) view).setSingleAnimatedText(currentDisplayedChar);
                        ((StickerTextView) view).setMoveTextIndex(charIndex[0]);
                    } catch (Exception e) {
                    }
                }
            });
            // The animator is wrapped in an AnimatorSet of one, and the set becomes
            // currentAnimator. Ending the set ends the inner animator, which runs the listener
            // that restores the text.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);
            animatorSet.start();
            currentAnimator = animatorSet;
            durationMs = textLength * 100;
        }
    }

    /**
     * 字体抖动，通过左右移动实现
     *
     * @param view 视图
     */
    final void applyShakeLetters(View view) {
        if (view instanceof StickerTextView) {
            StickerTextView stickerTextView = (StickerTextView) view;
            stickerTextView.prepareCharPositions();
            final String displayedText = stickerTextView.getText();
            final int textLength = displayedText.length();
            final int[] charIndex = {0};
            float moveControlFront = DensityUtil.dp2px(20);
            float moveControlBack = DensityUtil.dp2px(-20);
            ((StickerTextView) view).setDynamicControl(moveControlFront);

            PropertyValuesHolder values = PropertyValuesHolder.ofKeyframe("dynamicControl",
                    Keyframe.ofFloat(0f, moveControlFront),  // Start value
                    Keyframe.ofFloat(0.5f, moveControlBack), // Middle value
                    Keyframe.ofFloat(0.5f, moveControlBack), // Hold back
                    Keyframe.ofFloat(1f, 0));
            // Before start, the view's offset is set to the first keyframe's value, so the first
            // character begins from that side.
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    try {
                        char currentChar = displayedText.charAt(charIndex[0]);
                        String currentDisplayedChar = String.valueOf(currentChar);
                        ((StickerTextView) view).setSingleAnimatedText(currentDisplayedChar);
                        ((StickerTextView) view).setMoveTextIndex(charIndex[0]);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ((StickerTextView) view).setSingleAnimatedText("");
                    ((StickerTextView) view).setMoveTextIndex(textLength);
                    ((StickerTextView) view).restoreAlign();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    try {
                        charIndex[0]++;
                        char currentChar = displayedText.charAt(charIndex[0]);
                        String currentDisplayedChar = String.valueOf(currentChar);
                        ((StickerTextView) view).setSingleAnimatedText(currentDisplayedChar);
                        ((StickerTextView) view).setMoveTextIndex(charIndex[0]);
                    } catch (Exception e) {
                    }
                }
            });
            animator.setDuration(100);
            // As in the other per-character effects, textLength - 1 repeats give one cycle per
            // character; "hi" runs 200 ms.
            animator.setRepeatCount(Math.max(0, textLength - 1));
            animator.start();
            currentAnimator = animator;
            durationMs = textLength * 100;
        }
    }

    /**
     * Same flow as onTypewriterClick, with code 2. The bounce runs only if the current view is a
     * text sticker.
     */
    private void onBounceLettersClick(View view) {
        resetSingleSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 当前视图
                View selectedView = activity.getCurrentView();
                // 索引
                int index = itemViews.indexOf(selectedView);
                if (index >= 0) {
                    if (currentAnimator != null) {
                        currentAnimator.end();
                    }
                    selectedIndexes.add(index); // 添加到选中列表
                    effectTypes.put(index, 2); // 设置为字符弹跳效果
                    applyBounceLetters(selectedView);
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounceSelected);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);

                }
            }
        }, 100);

    }

    /**
     * Same flow, with code 3. Only a text sticker is scaled, but the code is stored for any view
     * found in itemViews.
     */
    private void onOvershootClick(View view) {
        resetSingleSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {

                // 当前视图
                View selectedView = activity.getCurrentView();
                // 索引
                int index = itemViews.indexOf(selectedView);
                if (index >= 0) {
                    if (currentAnimator != null) {
                        currentAnimator.end();
                    }
                    selectedIndexes.add(index); // 添加到选中列表
                    effectTypes.put(index, 3); // 设置为过冲效果
                    applyOvershoot(selectedView);

                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershootSelected);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                }
            }
        }, 100);
    }


    /**
     * Same flow, with code 4. The drop starts from the translationY the item has once the previous
     * animator has been ended.
     */
    private void onDropFadeClick(View view) {
        resetSingleSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 当前视图
                View selectedView = activity.getCurrentView();
                // 索引
                int index = itemViews.indexOf(selectedView);
                if (index >= 0) {
                    if (currentAnimator != null) {
                        currentAnimator.end();
                    }
                    selectedIndexes.add(index); // 添加到选中列表
                    effectTypes.put(index, 4); // 设置为下落淡入效果
                    applyDropFade(selectedView);
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFadeSelected);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                }
            }
        }, 100);
    }

    /**
     * Same flow, with code 5, for the per-character shake.
     */
    private void onShakeLettersClick(View view) {
        resetSingleSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 当前视图
                View selectedView = activity.getCurrentView();
                // 索引
                int index = itemViews.indexOf(selectedView);
                if (index >= 0) {
                    if (currentAnimator != null) {
                        currentAnimator.end();
                    }
                    selectedIndexes.add(index); // 添加到选中列表
                    effectTypes.put(index, 5); // 设置为字符抖动效果
                    applyShakeLetters(selectedView);
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShakeSelected);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);

                }
            }
        }, 100);
    }

    /**
     * Same flow, with code 6, for the per-character elastic effect.
     */
    private void onElasticClick(View view) {
        resetSingleSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 当前视图
                View selectedView = activity.getCurrentView();
                // 索引
                int index = itemViews.indexOf(selectedView);
                if (index >= 0) {
                    if (currentAnimator != null) {
                        currentAnimator.end();
                    }
                    selectedIndexes.add(index); // 添加到选中列表
                    effectTypes.put(index, 6); // 设置为弹性效果
                    applyElasticLetters(selectedView);
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElasticSelected);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                }
            }
        }, 100);
    }

    /**
     * Same flow, with code 7, for the per-character slide.
     */
    private void onSlideLettersClick(View view) {
        resetSingleSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 当前视图
                View selectedView = activity.getCurrentView();
                // 索引
                int index = itemViews.indexOf(selectedView);
                if (index >= 0) {
                    if (currentAnimator != null) {
                        currentAnimator.end();
                    }
                    selectedIndexes.add(index); // 添加到选中列表
                    effectTypes.put(index, 7); // 设置为字符滑动效果
                    applySlideLetters(selectedView);
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLettersSelected);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                }
            }
        }, 100);
    }

    /**
     * Scales any view type from 0.8 past 1.08 to 1 over 1000 ms, around the rotation midpoint for
     * the three known view types. Over the first 500 ms, alpha rises from 0.3 to 1. The set's
     * AccelerateInterpolator is passed to both children, replacing the linear one set on the scale
     * animator. Scale ends at 1 whatever it was before.
     */
    final void applyPulse(View view) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.08f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.08f, 1f);

        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        scaleAnimator.setDuration(1000);
        scaleAnimator.setInterpolator(new LinearInterpolator());

        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                try {
                    if (view instanceof StickerTextView) {
                        float midX = ((StickerTextView) view).getRotateMidpointX();
                        float midY = ((StickerTextView) view).getRotateMidpointY();
                        view.setPivotX(midX);
                        view.setPivotY(midY);
                    } else if (view instanceof StickerView) {
                        float midX = ((StickerView) view).getRotationMidPointX();
                        float midY = ((StickerView) view).getRotationMidPointY();
                        view.setPivotX(midX);
                        view.setPivotY(midY);
                    } else if (view instanceof VideoTextureView) {
                        float midX = ((VideoTextureView) view).getRotateMidPointX();
                        float midY = ((VideoTextureView) view).getRotateMidPointY();
                        view.setPivotX(midX);
                        view.setPivotY(midY);
                    }
                }catch (Exception e){}
            }
        });

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f);
        alphaAnimator.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(scaleAnimator, alphaAnimator);
        animatorSet.start();
        currentAnimator = animatorSet;
        durationMs = 1000;
    }

    /**
     * Single mode works like the letter handlers, but first checks that the view is non-null and
     * in itemViews. Batch mode starts a pulse on every valid selected view together, without
     * ending earlier animators. resetSingleSelectionIcons still runs at click time on the current
     * view, so that item is reset to code 0 even in batch mode.
     */
    private void onPulseClick(View view) {
        resetSingleSelectionIcons();

        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (batchMode == 0) {
                    View currentView = activity.getCurrentView();
                    if (currentView != null && itemViews.contains(currentView)) {
                        if (currentAnimator != null) {
                            currentAnimator.end();
                        }
                        int index = itemViews.indexOf(currentView); // 获取索引
                        // Like the letter effects, this branch runs only when the view is found
                        // in itemViews, so the index is never negative.
                        selectedIndexes.add(index); // 添加到选中列表
                        effectTypes.put(index, 8); // 设置为脉冲效果
                        applyPulse(currentView);
                        noneButton.setImageResource(ResourceIds.icEffectNone);
                        typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                        bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                        overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                        dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                        shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                        elasticButton.setImageResource(ResourceIds.icEffectElastic);
                        slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                        pulseButton.setImageResource(ResourceIds.icEffectPulseSelected);
                        fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                        translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                        slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                        slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                        wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                    }
                } else {
                    // In batch mode every selected view gets the pulse. Each applyPulse call
                    // replaces currentAnimator, so it holds only the last view's animator
                    // afterwards; all are kept in startedAnimators. Null entries in
                    // selectedViews, and views not in itemViews, are skipped.
                    for (int i = 0; i < selectedViews.size(); i++) {
                        View child = selectedViews.get(i);
                        if (child != null && itemViews.contains(child)) {
                            int index = itemViews.indexOf(child);
                            selectedIndexes.add(index);
                            effectTypes.put(index, 8); // 设置为脉冲效果
                            applyPulse(child);
                            startedAnimators.add(currentAnimator);
                        }
                    }
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulseSelected);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                }
            }
        }, 100);

    }

    /**
     * Same two-mode flow as onPulseClick, with code 9.
     */
    private void onFadeInClick(View view) {
        resetSingleSelectionIcons();

        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (batchMode == 0) {
                    View currentView = activity.getCurrentView();
                    if (currentView != null && itemViews.contains(currentView)) {
                        if (currentAnimator != null) {
                            currentAnimator.end();
                        }
                        int index = itemViews.indexOf(currentView);
                        selectedIndexes.add(index); // 添加到选中列表
                        effectTypes.put(index, 9); // 设置为淡入效果
                        applyFadeIn(currentView);
                        noneButton.setImageResource(ResourceIds.icEffectNone);
                        typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                        bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                        overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                        dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                        shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                        elasticButton.setImageResource(ResourceIds.icEffectElastic);
                        slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                        pulseButton.setImageResource(ResourceIds.icEffectPulse);
                        fadeInButton.setImageResource(ResourceIds.icEffectFadeInSelected);
                        translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                        slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                        slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                        wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                    }
                } else {
                    // Every selected view starts from alpha 0 together. Each animator is collected
                    // into startedAnimators, so the next applyAllEffects can end them all.
                    for (int i = 0; i < selectedViews.size(); i++) {
                        View child = selectedViews.get(i);
                        if (child != null && itemViews.contains(child)) {
                            int index = itemViews.indexOf(child);
                            selectedIndexes.add(index);
                            effectTypes.put(index, 9); // 设置为淡入效果
                            applyFadeIn(child);
                            startedAnimators.add(currentAnimator);
                        }
                    }
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeInSelected);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                }
            }
        }, 100);


    }

    /**
     * Same two-mode flow, with code 10.
     */
    private void onTranslateXClick(View view) {
        resetSingleSelectionIcons();

        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (batchMode == 0) {
                    View currentView = activity.getCurrentView();
                    if (currentView != null && itemViews.contains(currentView)) {
                        if (currentAnimator != null) {
                            currentAnimator.end();
                        }
                        int index = itemViews.indexOf(currentView); // 获取索引
                        selectedIndexes.add(index); // 添加到选中列表
                        effectTypes.put(index, 10); // 设置为X轴移动效果
                        applyTranslateX(currentView);
                        noneButton.setImageResource(ResourceIds.icEffectNone);
                        typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                        bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                        overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                        dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                        shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                        elasticButton.setImageResource(ResourceIds.icEffectElastic);
                        slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                        pulseButton.setImageResource(ResourceIds.icEffectPulse);
                        fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                        translateXButton.setImageResource(ResourceIds.icEffectTranslateXSelected);
                        slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                        slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                        wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                    }
                } else {
                    // Each view's start point comes from its own width, so in a batch wider views
                    // come in from further left.
                    for (int i = 0; i < selectedViews.size(); i++) {
                        View child = selectedViews.get(i);
                        if (child != null && itemViews.contains(child)) {
                            int index = itemViews.indexOf(child);
                            selectedIndexes.add(index);
                            effectTypes.put(index, 10); // 设置为X轴移动效果
                            applyTranslateX(child);
                            startedAnimators.add(currentAnimator);
                        }
                    }
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateXSelected);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                }
            }
        }, 100);

    }

    /**
     * Same two-mode flow, with code 11.
     */
    private void onSlideUpClick(View view) {
        resetSingleSelectionIcons();

        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (batchMode == 0) {
                    View currentView = activity.getCurrentView();
                    if (currentView != null && itemViews.contains(currentView)) {
                        if (currentAnimator != null) {
                            currentAnimator.end();
                        }
                        int index = itemViews.indexOf(currentView); // 获取索引
                        selectedIndexes.add(index); // 添加到选中列表
                        effectTypes.put(index, 11); // 设置为上滑效果
                        applySlideUp(currentView);
                        noneButton.setImageResource(ResourceIds.icEffectNone);
                        typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                        bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                        overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                        dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                        shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                        elasticButton.setImageResource(ResourceIds.icEffectElastic);
                        slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                        pulseButton.setImageResource(ResourceIds.icEffectPulse);
                        fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                        translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                        slideUpButton.setImageResource(ResourceIds.icEffectSlideUpSelected);
                        slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                        wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                    }
                } else {
                    for (int i = 0; i < selectedViews.size(); i++) {
                        View child = selectedViews.get(i);
                        if (child != null && itemViews.contains(child)) {
                            int index = itemViews.indexOf(child);
                            selectedIndexes.add(index);
                            effectTypes.put(index, 11); // 设置为上滑效果
                            applySlideUp(child);
                            startedAnimators.add(currentAnimator);
                        }
                    }
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUpSelected);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                }
            }
        }, 100);

    }

    /**
     * Same two-mode flow, with code 12.
     */
    private void onSlideInRotateClick(View view) {
        resetSingleSelectionIcons();

        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (batchMode == 0) {
                    View currentView = activity.getCurrentView();
                    if (currentView != null && itemViews.contains(currentView)) {
                        if (currentAnimator != null) {
                            currentAnimator.end();
                        }
                        int index = itemViews.indexOf(currentView); // 获取索引
                        selectedIndexes.add(index); // 添加到选中列表
                        effectTypes.put(index, 12); // 设置为旋转滑入效果
                        applySlideInRotate(currentView);
                        noneButton.setImageResource(ResourceIds.icEffectNone);
                        typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                        bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                        overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                        dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                        shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                        elasticButton.setImageResource(ResourceIds.icEffectElastic);
                        slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                        pulseButton.setImageResource(ResourceIds.icEffectPulse);
                        fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                        translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                        slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                        slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotateSelected);
                        wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                    }
                } else {
                    // Each selected view gets its own pivot when its rotation starts, read from
                    // that view's midpoint.
                    for (int i = 0; i < selectedViews.size(); i++) {
                        View child = selectedViews.get(i);
                        if (child != null && itemViews.contains(child)) {
                            int index = itemViews.indexOf(child);
                            selectedIndexes.add(index);
                            effectTypes.put(index, 12); // 设置为旋转滑入效果
                            applySlideInRotate(child);
                            startedAnimators.add(currentAnimator);
                        }
                    }
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotateSelected);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggle);
                }
            }
        }, 100);

    }

    /**
     * Same two-mode flow, with code 13.
     */
    private void onWiggleClick(View view) {
        resetSingleSelectionIcons();

        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (batchMode == 0) {
                    View currentView = activity.getCurrentView();
                    if (currentView != null && itemViews.contains(currentView)) {
                        if (currentAnimator != null) {
                            currentAnimator.end();
                        }
                        int index = itemViews.indexOf(currentView); // 获取索引
                        selectedIndexes.add(index); // 添加到选中列表
                        effectTypes.put(index, 13); // 设置为摇摆效果
                        applyWiggle(currentView);
                        noneButton.setImageResource(ResourceIds.icEffectNone);
                        typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                        bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                        overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                        dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                        shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                        elasticButton.setImageResource(ResourceIds.icEffectElastic);
                        slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                        pulseButton.setImageResource(ResourceIds.icEffectPulse);
                        fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                        translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                        slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                        slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                        wiggleButton.setImageResource(ResourceIds.icEffectWiggleSelected);
                    }
                } else {
                    // All selected views wiggle at the same time, and each ends at translationX 0.
                    for (int i = 0; i < selectedViews.size(); i++) {
                        View child = selectedViews.get(i);
                        if (child != null && itemViews.contains(child)) {
                            int index = itemViews.indexOf(child);
                            selectedIndexes.add(index);
                            effectTypes.put(index, 13); // 设置为摇摆效果
                            applyWiggle(child);
                            startedAnimators.add(currentAnimator);
                        }
                    }
                    noneButton.setImageResource(ResourceIds.icEffectNone);
                    typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
                    bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
                    overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
                    dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
                    shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
                    elasticButton.setImageResource(ResourceIds.icEffectElastic);
                    slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
                    pulseButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleButton.setImageResource(ResourceIds.icEffectWiggleSelected);
                }
            }
        }, 100);


    }

    /**
     * Sets code 0 for positions 1 and up at once, with no delay, and highlights the clear icon.
     * Position 0, the single-item icons and any running animators are left as they are, so an
     * effect already playing finishes.
     */
    private void onClearAllClick(View view) {

        for (int i = 1; i < itemViews.size(); i++) {
            selectedIndexes.add(i);
            effectTypes.put(i, 0);
        }
        clearAllButton.setImageResource(ResourceIds.icEffectNoneSelected);
        pulseAllButton.setImageResource(ResourceIds.icEffectPulse);
        fadeAllButton.setImageResource(ResourceIds.icEffectFadeIn);
        translateXAllButton.setImageResource(ResourceIds.icEffectTranslateX);
        slideUpAllButton.setImageResource(ResourceIds.icEffectSlideUp);
        slideInAllButton.setImageResource(ResourceIds.icEffectSlideInRotate);
        wiggleAllButton.setImageResource(ResourceIds.icEffectWiggle);
    }

    /**
     * resetAllSelectionIcons first writes code 0 for positions 1 and up; 100 ms later they get
     * code 8. applyAllEffects then replays every index in selectedIndexes, including position 0
     * and any index selected earlier, each with its own stored code, so the replay is not limited
     * to pulses.
     */
    private void onPulseAllClick(View view) {
        resetAllSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i < itemViews.size(); i++) {
                    selectedIndexes.add(i);
                    effectTypes.put(i, 8);
                }
                // Runs even when the list has fewer than two items; then only indexes already in
                // selectedIndexes replay.
                applyAllEffects();
                clearAllButton.setImageResource(ResourceIds.icEffectNone);
                pulseAllButton.setImageResource(ResourceIds.icEffectPulseSelected);
                fadeAllButton.setImageResource(ResourceIds.icEffectFadeIn);
                translateXAllButton.setImageResource(ResourceIds.icEffectTranslateX);
                slideUpAllButton.setImageResource(ResourceIds.icEffectSlideUp);
                slideInAllButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                wiggleAllButton.setImageResource(ResourceIds.icEffectWiggle);
            }
        }, 100);

    }

    /**
     * Same as the pulse version, with code 9; the replay covers every selected index.
     */
    private void onFadeAllClick(View view) {
        resetAllSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i < itemViews.size(); i++) {
                    selectedIndexes.add(i);
                    effectTypes.put(i, 9);
                }
                applyAllEffects();
                clearAllButton.setImageResource(ResourceIds.icEffectNone);
                pulseAllButton.setImageResource(ResourceIds.icEffectPulse);
                fadeAllButton.setImageResource(ResourceIds.icEffectFadeInSelected);
                translateXAllButton.setImageResource(ResourceIds.icEffectTranslateX);
                slideUpAllButton.setImageResource(ResourceIds.icEffectSlideUp);
                slideInAllButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                wiggleAllButton.setImageResource(ResourceIds.icEffectWiggle);
            }
        }, 100);

    }

    /**
     * Same as the pulse version, with code 10.
     */
    private void onTranslateXAllClick(View view) {
        resetAllSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i < itemViews.size(); i++) {
                    selectedIndexes.add(i);
                    effectTypes.put(i, 10);
                }
                applyAllEffects();
                clearAllButton.setImageResource(ResourceIds.icEffectNone);
                pulseAllButton.setImageResource(ResourceIds.icEffectPulse);
                fadeAllButton.setImageResource(ResourceIds.icEffectFadeIn);
                translateXAllButton.setImageResource(ResourceIds.icEffectTranslateXSelected);
                slideUpAllButton.setImageResource(ResourceIds.icEffectSlideUp);
                slideInAllButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                wiggleAllButton.setImageResource(ResourceIds.icEffectWiggle);
            }
        }, 100);
    }

    /**
     * Same as the pulse version, with code 11.
     */
    private void onSlideUpAllClick(View view) {
        resetAllSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i < itemViews.size(); i++) {
                    selectedIndexes.add(i);
                    effectTypes.put(i, 11);
                }
                applyAllEffects();
                clearAllButton.setImageResource(ResourceIds.icEffectNone);
                pulseAllButton.setImageResource(ResourceIds.icEffectPulse);
                fadeAllButton.setImageResource(ResourceIds.icEffectFadeIn);
                translateXAllButton.setImageResource(ResourceIds.icEffectTranslateX);
                slideUpAllButton.setImageResource(ResourceIds.icEffectSlideUpSelected);
                slideInAllButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                wiggleAllButton.setImageResource(ResourceIds.icEffectWiggle);
            }
        }, 100);
    }

    /**
     * Same pattern, with code 12. Unlike the pulse, fade, move and slide-up versions, for an empty
     * list the delayed step does nothing: no replay and no icon change.
     */
    private void onSlideInAllClick(View view) {
        resetAllSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (itemViews.size() > 0) {
                    for (int i = 1; i < itemViews.size(); i++) {
                        selectedIndexes.add(i);
                        effectTypes.put(i, 12);
                    }
                    applyAllEffects();
                    clearAllButton.setImageResource(ResourceIds.icEffectNone);
                    pulseAllButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeAllButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXAllButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpAllButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInAllButton.setImageResource(ResourceIds.icEffectSlideInRotateSelected);
                    wiggleAllButton.setImageResource(ResourceIds.icEffectWiggle);
                }
            }
        }, 100);
    }

    /**
     * Same pattern and empty-list guard as the slide-in version, with code 13.
     */
    private void onWiggleAllClick(View view) {
        resetAllSelectionIcons();
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (itemViews.size() > 0) {
                    for (int i = 1; i < itemViews.size(); i++) {
                        selectedIndexes.add(i);
                        effectTypes.put(i, 13);
                    }
                    applyAllEffects();
                    clearAllButton.setImageResource(ResourceIds.icEffectNone);
                    pulseAllButton.setImageResource(ResourceIds.icEffectPulse);
                    fadeAllButton.setImageResource(ResourceIds.icEffectFadeIn);
                    translateXAllButton.setImageResource(ResourceIds.icEffectTranslateX);
                    slideUpAllButton.setImageResource(ResourceIds.icEffectSlideUp);
                    slideInAllButton.setImageResource(ResourceIds.icEffectSlideInRotate);
                    wiggleAllButton.setImageResource(ResourceIds.icEffectWiggleSelected);
                }
            }
        }, 100);
    }

    /**
     * Stores the list by reference and switches to batch mode, which lasts until resetPanel sets
     * batchMode back to 0.
     */
    public void setSelectedViews(ArrayList<View> selectedViews) {
        this.selectedViews = selectedViews;
        batchMode = 1; // 多选模式
    }

    /**
     * Needed before any single-item click, since each such path calls activity.getCurrentView().
     */
    public void setActivity(PuzzleActivity activity) {
        this.activity = activity;
    }

    /**
     * The flag is stored first, so it holds even if the icon updates fail, for instance when
     * called before onCreateView has bound the buttons; the catch then drops the exception. Twelve
     * single-item icons are shown unselected, while the none and wiggle buttons keep theirs.
     */
    public void setLocked(boolean locked) {
        try {
            this.locked = locked;
            typewriterButton.setImageResource(ResourceIds.icEffectTypewriter);
            bounceLettersButton.setImageResource(ResourceIds.icEffectBounce);
            overshootButton.setImageResource(ResourceIds.icEffectOvershoot);
            dropFadeButton.setImageResource(ResourceIds.icEffectDropFade);
            shakeLettersButton.setImageResource(ResourceIds.icEffectShake);
            elasticButton.setImageResource(ResourceIds.icEffectElastic);
            slideLettersButton.setImageResource(ResourceIds.icEffectSlideLetters);
            pulseButton.setImageResource(ResourceIds.icEffectPulse);
            fadeInButton.setImageResource(ResourceIds.icEffectFadeIn);
            translateXButton.setImageResource(ResourceIds.icEffectTranslateX);
            slideUpButton.setImageResource(ResourceIds.icEffectSlideUp);
            slideInRotateButton.setImageResource(ResourceIds.icEffectSlideInRotate);
        } catch (Exception e) {
        }
    }

    /**
     * 应用所有已选中视图的效果
     */
    public void applyAllEffects() {

        // Replays every selected index with its stored code. It first ends currentAnimator and
        // each started entry of startedAnimators, so views snap to their end values, then clears
        // the list. Any exception stops the replay at that index: effects already started keep
        // running and the rest are skipped.
        try {
            if (currentAnimator != null) {
                currentAnimator.end();
            }
            for (Animator animator : startedAnimators) {
                // isStarted skips entries that already finished or were ended, so end() is not
                // called on them again.
                if (animator.isStarted()) {
                    animator.end();
                }
            }
            startedAnimators.clear();

            // Every started effect replaces currentAnimator, so after the loop it holds only the
            // last view's animator; each one is also kept in startedAnimators. The durationMs
            // value also reflects that last effect.
            for (int idx : selectedIndexes) {
                // Indexes at or past the list end are passed over, so a stale index from a longer
                // list starts nothing. A negative index reaches the lookup and starts nothing
                // unless a code was stored for it.
                if (idx >= itemViews.size()) {
                    continue;
                }
                int type = effectTypes.get(idx, 0);
                switch (type) {
                    case 1:
                        applyTypewriter(itemViews.get(idx));
                        break;
                    case 2:
                        applyBounceLetters(itemViews.get(idx));
                        break;
                    case 3:
                        applyOvershoot(itemViews.get(idx));
                        break;
                    case 4:
                        applyDropFade(itemViews.get(idx));
                        break;
                    case 5:
                        applyShakeLetters(itemViews.get(idx));
                        break;
                    case 6:
                        applyElasticLetters(itemViews.get(idx));
                        break;
                    case 7:
                        applySlideLetters(itemViews.get(idx));
                        break;
                    case 8:
                        applyPulse(itemViews.get(idx));
                        break;
                    case 9:
                        applyFadeIn(itemViews.get(idx));
                        break;
                    case 10:
                        applyTranslateX(itemViews.get(idx));
                        break;
                    case 11:
                        applySlideUp(itemViews.get(idx));
                        break;
                    case 12:
                        applySlideInRotate(itemViews.get(idx));
                        break;
                    case 13:
                        applyWiggle(itemViews.get(idx));
                        break;
                }
                // Added after every index, even one whose code is 0 or whose effect did not start,
                // so the same animator can appear more than once. The isStarted check above keeps
                // a repeated entry from being ended twice.
                if (currentAnimator != null) {
                    startedAnimators.add(currentAnimator);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Sets the panel to dp2px(95) pixels tall, as resetPanel does, and connects each button to its
     * handler. It relies on onCreateView having already bound rootView and every button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 设置根视图高度
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = DensityUtil.dp2px(95);
        rootView.setLayoutParams(layoutParams);

        //顶部点击
        noneButton.setOnClickListener((View view) -> {
            onNoneClick(view);
        });

        typewriterButton.setOnClickListener(v -> {
            onTypewriterClick(v);
        });

        bounceLettersButton.setOnClickListener(v -> {
            onBounceLettersClick(v);
        });

        overshootButton.setOnClickListener(v -> {
            onOvershootClick(v);
        });

        dropFadeButton.setOnClickListener(v -> {
            onDropFadeClick(v);
        });

        shakeLettersButton.setOnClickListener(v -> {
            onShakeLettersClick(v);
        });

        elasticButton.setOnClickListener(v -> {
            onElasticClick(v);
        });

        slideLettersButton.setOnClickListener(v -> {
            onSlideLettersClick(v);
        });

        pulseButton.setOnClickListener(v -> {
            onPulseClick(v);
        });

        fadeInButton.setOnClickListener(v -> {
            onFadeInClick(v);
        });


        //点击动画
        translateXButton.setOnClickListener(v -> {
            onTranslateXClick(v);
        });

        slideUpButton.setOnClickListener(v -> {
            onSlideUpClick(v);
        });

        slideInRotateButton.setOnClickListener(v -> {
            onSlideInRotateClick(v);
        });

        wiggleButton.setOnClickListener(v -> {
            onWiggleClick(v);
        });

        //一键操作
        clearAllButton.setOnClickListener(v -> {
            onClearAllClick(v);
        });

        pulseAllButton.setOnClickListener(v -> {
            onPulseAllClick(v);
        });

        fadeAllButton.setOnClickListener(v -> {
            onFadeAllClick(v);
        });

        translateXAllButton.setOnClickListener(v -> {
            onTranslateXAllClick(v);
        });

        slideUpAllButton.setOnClickListener(v -> {
            onSlideUpAllClick(v);
        });

        slideInAllButton.setOnClickListener(v -> {
            onSlideInAllClick(v);
        });

        wiggleAllButton.setOnClickListener(v -> {
            onWiggleAllClick(v);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, container only supplies layout parameters; the fragment
        // framework adds the view itself.
        rootView = inflater.inflate(ResourceIds2.fragmentEffectPanel, container, false);
        // These two rows are switched against each other by showTopScroll and showBottomScroll.
        topScroll = rootView.findViewById(ViewIds.topScroll);
        bottomScroll = rootView.findViewById(ViewIds.bottomScroll);

        // 顶部
        noneButton = rootView.findViewById(ViewIds.noneButton);
        typewriterButton = rootView.findViewById(ViewIds.typewriterButton);
        bounceLettersButton = rootView.findViewById(ViewIds.bounceLettersButton);
        overshootButton = rootView.findViewById(ViewIds.overshootButton);
        dropFadeButton = rootView.findViewById(ViewIds.dropFadeButton);
        shakeLettersButton = rootView.findViewById(ViewIds.shakeLettersButton);
        elasticButton = rootView.findViewById(ViewIds.elasticButton);
        slideLettersButton = rootView.findViewById(ViewIds.slideLettersButton);
        pulseButton = rootView.findViewById(ViewIds.pulseButton);
        fadeInButton = rootView.findViewById(ViewIds.fadeInButton);

        // 底部
        translateXButton = rootView.findViewById(ViewIds.translateXButton);
        slideUpButton = rootView.findViewById(ViewIds.slideUpButton);
        slideInRotateButton = rootView.findViewById(ViewIds.slideInRotateButton);
        wiggleButton = rootView.findViewById(ViewIds.wiggleButton);

        // 一键操作
        clearAllButton = rootView.findViewById(ViewIds.clearAllButton);
        fadeAllButton = rootView.findViewById(ViewIds.fadeAllButton);
        pulseAllButton = rootView.findViewById(ViewIds.pulseAllButton);
        translateXAllButton = rootView.findViewById(ViewIds.translateXAllButton);
        slideUpAllButton = rootView.findViewById(ViewIds.slideUpAllButton);
        slideInAllButton = rootView.findViewById(ViewIds.slideInAllButton);
        wiggleAllButton = rootView.findViewById(ViewIds.wiggleAllButton);

        // 各区域
        sectionOne = rootView.findViewById(ViewIds.sectionOne);
        sectionTwo = rootView.findViewById(ViewIds.sectionTwo);
        sectionThree = rootView.findViewById(ViewIds.sectionThree);
        sectionFour = rootView.findViewById(ViewIds.sectionFour);
        sectionFive = rootView.findViewById(ViewIds.sectionFive);
        sectionSix = rootView.findViewById(ViewIds.sectionSix);
        sectionSeven = rootView.findViewById(ViewIds.sectionSeven);
        return rootView;
    }

    /**
     * Adds an index with no code. Until setEffectType or a handler stores one, it counts as code 0
     * in applyAllEffects and isAllEffectsCleared. Adding it twice has no effect, since ArraySet
     * keeps one copy.
     */
    public void addSelectedIndex(int index) {
        selectedIndexes.add(index);
    }

    /**
     * True when every selected index has code 0, and also when nothing is selected. Codes stored
     * for indexes outside selectedIndexes are not checked.
     */
    public boolean isAllEffectsCleared() {
        for (int idx : selectedIndexes) {
            int type = effectTypes.get(idx, 0);
            if (type != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Length of the last started effect plus 100 ms, for example 600 after a typewriter run over
     * "hello". With no effect started yet it returns 100, and after a batch it reflects only the
     * last view animated.
     */
    public int getAnimationTotalTime() {
        return durationMs + 100;
    }

    /**
     * Shows the top row of buttons and hides the bottom one; showBottomScroll does the reverse.
     */
    public void showTopScroll() {
        topScroll.setVisibility(View.VISIBLE);
        bottomScroll.setVisibility(View.GONE);
    }

    /**
     * Returns the live map rather than a copy, so the host reads codes as they change, and its own
     * writes change what applyAllEffects plays.
     */
    public SparseIntArray getEffectTypes() {
        return effectTypes;
    }

    public void showBottomScroll() {
        topScroll.setVisibility(View.GONE);
        bottomScroll.setVisibility(View.VISIBLE);
    }

    /**
     * Derives a number from raw according to the code stored for idx. For codes 1, 2, 5, 6 and 7
     * it is ceil(raw times 100 / 1000 times 28): raw 5 gives 0.5 times 28 = 14, and raw 3 gives
     * 8.4, rounded up to 9. Codes 3 and 4 give 30, and every other code, 0 included, gives 1.
     */
    public int computeEffectSize(int raw, int idx) {
        int type = effectTypes.get(idx, 0);
        switch (type) {
            case 1:
                // raw * 100 is an int product taken before the float division, so it wraps for raw
                // above 21474836.
                return (int) Math.ceil(raw * 100 / 1000f * 28f);
            case 2:
                return (int) Math.ceil(raw * 100 / 1000f * 28f);
            case 3:
                return 30;
            case 4:
                return 30;
            case 5:
                return (int) Math.ceil(raw * 100 / 1000f * 28f);
            case 6:
                return (int) Math.ceil(raw * 100 / 1000f * 28f);
            case 7:
                return (int) Math.ceil(raw * 100 / 1000f * 28f);
        }
        return 1;
    }

    /**
     * Returns the live set, so indexes the host adds or removes directly change what
     * applyAllEffects replays.
     */
    public ArraySet<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }

    /**
     * Hides all seven sections; it needs onCreateView to have bound them.
     */
    public void hideSections() {
        sectionOne.setVisibility(View.GONE);
        sectionTwo.setVisibility(View.GONE);
        sectionThree.setVisibility(View.GONE);
        sectionFour.setVisibility(View.GONE);
        sectionFive.setVisibility(View.GONE);
        sectionSix.setVisibility(View.GONE);
        sectionSeven.setVisibility(View.GONE);
    }

    /**
     * Stores a code without selecting the index or starting any animation. The effect plays once
     * the index is also in selectedIndexes and applyAllEffects runs, or when applyEffectAt is
     * called for it.
     */
    public void setEffectType(int idx, int type) {
        effectTypes.put(idx, type);
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Restores the panel height when the view exists and returns to single mode. selectedViews,
     * the stored codes and the selection are all kept.
     */
    public void resetPanel() {
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(95);
            rootView.setLayoutParams(layoutParams);
        }
        // In single mode the batch-aware handlers act on the activity's current view again, not on
        // selectedViews.
        batchMode = 0;

    }

    /**
     * Kept by reference. Stored codes are keyed by position, so reordering or replacing the list
     * makes each code apply to whatever view now sits at that position.
     */
    public void setItemViews(ArrayList<View> itemViews) {
        this.itemViews = itemViews;
    }

    /**
     * Shows all seven sections again; the counterpart of hideSections.
     */
    public void showSections() {
        sectionOne.setVisibility(View.VISIBLE);
        sectionTwo.setVisibility(View.VISIBLE);
        sectionThree.setVisibility(View.VISIBLE);
        sectionFour.setVisibility(View.VISIBLE);
        sectionFive.setVisibility(View.VISIBLE);
        sectionSix.setVisibility(View.VISIBLE);
        sectionSeven.setVisibility(View.VISIBLE);
    }
}
