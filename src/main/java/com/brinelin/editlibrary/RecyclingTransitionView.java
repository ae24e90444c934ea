/*
 * Stacks two image views from an inflated layout and plays a separate preloaded animation on each,
 * so the pair moves through one transition together. Every constructor funnels into the
 * three-argument one, which inflates the layout into this frame and loads both animations once.
 * After that, startAnimations and stopAnimations attach and clear those same animations.
 * setBitmapImage swaps the drawable on both views and remembers the last resource id so it can
 * skip repeats.
 */
package com.brinelin.editlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

public class RecyclingTransitionView extends FrameLayout {

    private ImageView firstImageView;
    private ImageView secondImageView;

    private Animation firstImageAnimation;
    private Animation secondImageAnimation;

    /**
     * Default and currently displayed image resources
     */
    private int defaultImageRes = DrawableIds.recycling_transition_default;
    /**
     * Starts equal to the default, so calling setBitmapImage with the default id returns early and
     * leaves both views as the layout inflated them.
     */
    private int currentImageRes = defaultImageRes;

    public RecyclingTransitionView(Context context) {
        // Passes null attributes down the chain so that initViews runs exactly once, from the
        // three-argument constructor.
        this(context, null);
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(EditResourceIds.layout_recycling_transition, this);
        firstImageView = (ImageView) rootView.findViewById(ViewIds.recycling_transition_first_image);
        secondImageView = (ImageView) rootView.findViewById(ViewIds.recycling_transition_second_image);

        firstImageAnimation = AnimationUtils.loadAnimation(context, AnimRes.recycling_transition_first);
        secondImageAnimation = AnimationUtils.loadAnimation(context, AnimRes.recycling_transition_second);
    }

    public RecyclingTransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclingTransitionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Start the two transition animations on the two image view
     */
    public void startAnimations() {
        // The same two Animation objects are reused on every call, so each start restarts them
        // from the beginning instead of loading new ones.
        firstImageView.startAnimation(firstImageAnimation);
        secondImageView.startAnimation(secondImageAnimation);
    }

    /**
     * Stop the two transition animations
     */
    public void stopAnimations() {
        firstImageView.clearAnimation();
        secondImageView.clearAnimation();
    }

    /**
     * Set the image shown on both image views.
     */
    public void setBitmapImage(int imageRes) {
        // if the image was already set, we don't do anything
        if (imageRes == currentImageRes) return;

        // Ids are compared by value only. A new id updates both views and is then recorded, so a
        // second call with the same id does nothing.
        firstImageView.setImageResource(imageRes);
        secondImageView.setImageResource(imageRes);
        currentImageRes = imageRes;
    }

}
