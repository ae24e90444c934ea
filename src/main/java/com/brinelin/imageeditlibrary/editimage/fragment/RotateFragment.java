/*
 * Runs a rotate-and-flip editing mode on top of an EditImageActivity, borrowing many of its views.
 * showRotateMode copies the activity's source bitmap, waits 80 ms, reads the displayed bitmap
 * rectangle and hands bitmap and rectangle to the activity's RotateImageView. The four buttons
 * animate that view in quarter turns and record the turns in two counters, and the borrowed seek
 * bar writes a fine angle into the view. saveEdit renders the view, crops it to the recorded
 * rectangle, rotates the pixels by the counted quarter turns and passes the result to the
 * activity. resetRotation undoes the view state afterwards. setActivity must come before
 * onActivityCreated, and showRotateMode before saveEdit.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.imagezoom.ImageViewTouchBase;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;

/**
 * Listens to its own four buttons through onClick and to the borrowed angle seek bar through the
 * SeekBar callbacks.
 */
public class RotateFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	public static final String TAG = RotateFragment.class.getName();
	
	/**
	 * Inflated at most once per view lifetime in onCreateView, then cleared in onDestroyView so
	 * the next onCreateView inflates a fresh layout.
	 */
	private View rootView;
	private ImageView rotateLeftButton, rotateRightButton, flipHorizontalButton, flipVerticalButton;
	private RotateImageView rotateImageView;
	/**
	 * A mutable copy of activity.sourceBitmap taken in showRotateMode. It is handed back to the
	 * activity when the mode is left unsaved or when saveEdit throws.
	 */
	private Bitmap originalBitmap;
	/**
	 * Quarter-turn counters in the range 0..3. Left steps turn the view by +90 each and right
	 * steps by -90 each. Every button press folds the other counter into its own and zeroes it, so
	 * at most one of them is non-zero at a time.
	 */
	private int leftRotateSteps, rightRotateSteps;
	
	/**
	 * Each animator field is replaced on every press, so each one holds only the most recent
	 * animation in its direction.
	 */
	private ObjectAnimator leftRotateAnimator;
	private AnimatorSet leftAnimatorSet;
	private ObjectAnimator rightRotateAnimator;
	private AnimatorSet rightAnimatorSet;
	/**
	 * viewHeight and viewWidth are sampled from rotateImageView just before each scaling animation
	 * and are not kept valid between presses.
	 */
	private int viewHeight;
	private int viewWidth;
	/**
	 * Size of the displayed bitmap rectangle, captured in showRotateMode. Comparing the two picks
	 * the square, tall or wide animation branch.
	 */
	private float cropWidth;
	private float cropHeight;
	
	/**
	 * Set through setActivity. While it is null, onActivityCreated wires nothing.
	 */
	private EditImageActivity activity;
	/**
	 * These views belong to the activity and are only borrowed here. touchOverlay redirects its
	 * touches onto angleSeekBar, and closeButton hides controlPanel.
	 */
	private FrameLayout touchOverlay;
	private SeekBar angleSeekBar;
    private TextView angleText;
    private LinearLayout controlPanel;
    private View closeButton;
    
    /**
     * Rectangle of the bitmap as shown by activity.imageViewTouch. saveEdit uses it as the crop
     * bounds. It stays null until the delayed runnable in showRotateMode finds a rectangle.
     */
    private RectF cropRect;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so progress changes outside
     * a user drag are ignored.
     */
    private boolean tracking;
    /**
     * saveEdit sets this before calling resetRotation so that the edited bitmap is not overwritten
     * by originalBitmap. resetRotation clears it at the end.
     */
    private boolean saved = false;
	
	public static RotateFragment newInstance() {
		
		return new RotateFragment();
	}

	/**
	 * Runs after onCreateView, so rootView is already inflated when the buttons are looked up.
	 * setActivity must already have been called, or no listener is attached at all.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(activity != null)
		{
			rotateImageView = activity.rotateImageView;

			rotateLeftButton = (ImageView)rootView.findViewById(ViewIds.rotate_left);
			rotateRightButton = (ImageView)rootView.findViewById(ViewIds.rotate_right);
			flipHorizontalButton = (ImageView)rootView.findViewById(ViewIds.flip_horizontal);
			flipVerticalButton = (ImageView)rootView.findViewById(ViewIds.flip_vertical);
			rotateLeftButton.setOnClickListener(this);
			rotateRightButton.setOnClickListener(this);
			flipHorizontalButton.setOnClickListener(this);
			flipVerticalButton.setOnClickListener(this);
			// The rotate controls reuse activity widgets that carry other names, such as sizePanel
			// and alphaSeekBar, so any other screen that uses those widgets shares them with this
			// fragment.
			controlPanel = activity.sizePanel;
	        touchOverlay = activity.textureContainer;
	        closeButton = activity.textureDivider;
	        angleSeekBar = activity.alphaSeekBar;
	        angleText = activity.alphaValueText;
	        // Only hides the panel. The fine angle and the quarter-turn counters are left
	        // unchanged.
	        closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					controlPanel.setVisibility(View.GONE);
				}
			});
	        
	        // Lets a drag anywhere in the overlay move the seek bar. The horizontal position is
	        // taken from the finger, and the vertical position is pinned to the middle of the seek
	        // bar's hit rectangle.
	        touchOverlay.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(final View v, final MotionEvent event) {
	            	try
	            	{
		                // Calculate the SeekBar's center source from its parent
		                final Rect seekBarRect = new Rect();
		                // The hit rectangle is in the seek bar's parent coordinates, and its
		                // height is halved with integer division, so a height of 49 gives an
		                // offset of 24.
		                angleSeekBar.getHitRect(seekBarRect);

		                final float newY = seekBarRect.top + (
		                    seekBarRect.height() / 2
		                );

		                // Calculate X based on the touch source, and reset the bound (if it exceeds it).
		                final float newX = event.getX() - seekBarRect.left;
		                final float boundX;
		                
		                // Clamps x to the range 0 through the bar width. For example, with left 40
		                // and width 600, a touch at x 20 gives -20 and becomes 0, and a touch at x
		                // 700 gives 660 and becomes 600.
		                if (newX < 0f)
		                	boundX = 0;
		                else if (newX > seekBarRect.width())
		                    boundX = seekBarRect.width();
		                else
		                    boundX = newX;

		                // The synthetic event copies the original down time, event time, action
		                // and meta state, so the seek bar sees down, move and up in the same
		                // sequence as the real finger.
		                final MotionEvent touchEvent = MotionEvent.obtain(
		                        event.getDownTime(),
		                        event.getEventTime(),
		                        event.getAction(),
		                        boundX,
		                        newY,
		                        event.getMetaState()
		                );

		                // The event is recycled after dispatch because MotionEvent.obtain takes it
		                // from a shared pool. Returning the seek bar's result decides whether the
		                // overlay consumes the touch.
		                boolean handled = angleSeekBar.onTouchEvent(touchEvent);
		                touchEvent.recycle();
		                return handled;
	            	}
	            	catch(Exception e)
	            	{
	            		// Any failure, for example angleSeekBar still being null, leaves the touch
	            		// unconsumed.
	            		return false;
	            	}
	            }
	        });
	        angleSeekBar.setOnSeekBarChangeListener(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if(rootView == null)
		{
			// Inflated with a null parent, so layout parameters from the container are not applied
			// to the root.
			rootView = inflater.inflate(EditResourceIds.fragment_rotate, null);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		if(rootView != null)
		{
			rootView = null;
		}
	}

	@Override
	public void onClick(View view)
	{	
		// Buttons are matched by identity against the fields set in onActivityCreated. Each branch
		// swallows every exception, so a failure part way through leaves the counters as far as
		// they had got.
		if(view == rotateLeftButton)
		{
			try
			{
				if(rotateImageView != null)
				{
					//从右转回来处理
					switch(rightRotateSteps)
					{
					// Folds right steps into left steps, since k right quarter turns leave the
					// view at the same angle as 4 - k left ones. Right 1 leaves the view at 270,
					// which equals left 3, so the left switch below continues from 270 to 360.
					case 0:
						break;
					case 1:
						this.leftRotateSteps = 3;
						break;
					case 2:
						this.leftRotateSteps = 2;
						break;
					case 3:
						this.leftRotateSteps = 1;
						break;
					}
					// Keeps only one counter non-zero. saveEdit and resetRotation apply both
					// counters, so a stale right count would add a second rotation.
					rightRotateSteps = 0;
					
					// Case k animates rotation from k*90 to (k+1)*90 over 100 ms. Odd target
					// angles scale the view away from 1 and even target angles scale it back to 1,
					// because a quarter turn swaps which side of the crop lies along which side of
					// the view.
					switch(leftRotateSteps)
					{
					case 0:
						// Exact float equality. Only a perfectly square crop takes the
						// rotation-only path.
						if(cropWidth == cropHeight)
						{
							// Create animator for rotating the visualization of the bitmap
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 0, 90);
							this.leftRotateAnimator.setDuration(100);
							this.leftRotateAnimator.start();
						}
						else if(cropHeight > cropWidth)
						{
							// Tall crop: after a quarter turn the crop height lies across the view
							// width, so the view is scaled by viewWidth / cropHeight. For example,
							// cropHeight 1200 and viewWidth 1080 give scale 1.11, and 1/scale 0.9
							// brings 1200 down to 1080.
							viewWidth = rotateImageView.getWidth();
							float scale = cropHeight/viewWidth;
							this.leftAnimatorSet = new AnimatorSet();
							this.leftAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1, 1/scale);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1, 1/scale);
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 0, 90);

							leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
							leftAnimatorSet.start();
						}
						else
						{
							// Wide crop: after a quarter turn the crop width lies along the view
							// height, so the view is scaled by viewHeight / cropWidth. For
							// example, viewHeight 1600 and cropWidth 1080 give a scale of about
							// 1.48.
							viewHeight = rotateImageView.getHeight();
							float scale = (float)viewHeight/cropWidth;
							
							this.leftAnimatorSet = new AnimatorSet();
							this.leftAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1, scale);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1, scale);
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 0, 90);

							leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
							leftAnimatorSet.start();
						}
						
						leftRotateSteps++;
						break;
					// From 90 to 180 the sides swap back, so the scale returns from the value set
					// in case 0 to 1.
					case 1:
						if(cropWidth == cropHeight)
						{
							// Create animator for rotating the visualization of the bitmap
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 180);
							this.leftRotateAnimator.setDuration(100);
							this.leftRotateAnimator.start();
						}
						else if(cropHeight > cropWidth)
						{
							viewWidth = rotateImageView.getWidth();
							float scale = cropHeight/viewWidth;
							this.leftAnimatorSet = new AnimatorSet();
							this.leftAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1/scale, 1);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1/scale, 1);
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 180);

							leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
							leftAnimatorSet.start();
						}
						else
						{
							viewHeight = rotateImageView.getHeight();
							float scale = (float)viewHeight/cropWidth;
							this.leftAnimatorSet = new AnimatorSet();
							this.leftAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", scale, 1);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", scale, 1);
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 180);	
							
							leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
							leftAnimatorSet.start();
						}
						
						leftRotateSteps++;
						break;
					// Same scaling as case 0, because 270 is again a sideways orientation.
					case 2:
						if(cropWidth == cropHeight)
						{
							// Create animator for rotating the visualization of the bitmap
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 180, 270);
							this.leftRotateAnimator.setDuration(100);
							this.leftRotateAnimator.start();
						}
						else if(cropHeight > cropWidth)
						{
							viewWidth = rotateImageView.getWidth();
							float scale = cropHeight/viewWidth;
							this.leftAnimatorSet = new AnimatorSet();
							this.leftAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1, 1/scale);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1, 1/scale);
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 180, 270);

							leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
							leftAnimatorSet.start();
						}
						else
						{
							viewHeight = rotateImageView.getHeight();
							float scale = (float)viewHeight/cropWidth;
							this.leftAnimatorSet = new AnimatorSet();
							this.leftAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1, scale);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1, scale);
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 180, 270);	
							
							leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
							leftAnimatorSet.start();
						}
						
						leftRotateSteps++;
						break;
					// Turns from 270 to 360 and wraps the counter to 0 so the next press starts
					// case 0 at angle 0.
					case 3:
						if(cropWidth == cropHeight)
						{
							// Create animator for rotating the visualization of the bitmap
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 360);
							this.leftRotateAnimator.setDuration(100);
							this.leftRotateAnimator.start();
							// The listener is attached right after start, well before the 100 ms
							// end. On finish it snaps rotation from 360 to the equal angle 0, so
							// that case 0 and the right-hand animations start from a matching
							// value.
							this.leftRotateAnimator.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) 
								{
									super.onAnimationEnd(animation);
									
									leftRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 0);
									leftRotateAnimator.setDuration(0);
									leftRotateAnimator.start();
								}
							});
						}
						else if(cropHeight > cropWidth)
						{
							viewWidth = rotateImageView.getWidth();
							float scale = cropHeight/viewWidth;
							this.leftAnimatorSet = new AnimatorSet();
							this.leftAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1/scale, 1);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1/scale, 1);
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 360);

							leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
							leftAnimatorSet.start();
							// Same snap back to 0 as in the square branch, attached to the whole
							// set so that it runs after the scale and rotation both finish.
							leftAnimatorSet.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) 
								{
									super.onAnimationEnd(animation);
									
									leftRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 0);
									leftRotateAnimator.setDuration(0);
									leftRotateAnimator.start();
								}
							});
						}
						else
						{
							viewHeight = rotateImageView.getHeight();
							float scale = (float)viewHeight/cropWidth;
							this.leftAnimatorSet = new AnimatorSet();
							this.leftAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", scale, 1);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", scale, 1);
							this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 360);	
							
							leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
							leftAnimatorSet.start();
							leftAnimatorSet.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) 
								{
									super.onAnimationEnd(animation);
									
									leftRotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 360, 0);
									leftRotateAnimator.setDuration(0);
									leftRotateAnimator.start();
								}
							});
						}
						
						leftRotateSteps = 0;
						break;
					}
				}
				
				// Any rotation reveals the apply button and marks only this button's icon as
				// selected.
				if(activity != null && activity.applyButton != null)
					activity.applyButton.setVisibility(View.VISIBLE);
				if(rotateLeftButton != null)
					rotateLeftButton.setImageResource(DrawableIds.rotate_left_selected);
				if(rotateRightButton != null)
					rotateRightButton.setImageResource(DrawableIds.rotate_right_normal);
				if(flipHorizontalButton != null)
					flipHorizontalButton.setImageResource(DrawableIds.flip_horizontal_normal);
				if(flipVerticalButton != null)
					flipVerticalButton.setImageResource(DrawableIds.flip_vertical_normal);
			}
			catch(Exception e)
			{}
		}
		else if(view == rotateRightButton)
		{
			try
			{
				if(rotateImageView != null)
				{
					//从左转回来处理
					switch(leftRotateSteps)
					{
					case 0:
						break;
					case 1:
						this.rightRotateSteps = 3;
						break;
					case 2:
						this.rightRotateSteps = 2;
						break;
					case 3:
						this.rightRotateSteps = 1;
						break;
					}
					leftRotateSteps = 0;
					
					// Right case k animates from 360 - k*90 down by 90 degrees. Case 3 ends at 0
					// by itself, so unlike the left side it needs no snap-back listener.
					switch(rightRotateSteps)
					{
					case 0:
						if(cropWidth == cropHeight)
						{
							// Create animator for rotating the visualization of the bitmap
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 360, 270);
							this.rightRotateAnimator.setDuration(100);
							this.rightRotateAnimator.start();
						}
						else if(cropHeight > cropWidth)
						{
							viewWidth = rotateImageView.getWidth();
							float scale = cropHeight/viewWidth;
							this.rightAnimatorSet = new AnimatorSet();
							this.rightAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1, 1/scale);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1, 1/scale);
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 360, 270);

							rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
							rightAnimatorSet.start();
						}
						else
						{
							viewHeight = rotateImageView.getHeight();
							float scale = (float)viewHeight/cropWidth;
							this.rightAnimatorSet = new AnimatorSet();
							this.rightAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1, scale);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1, scale);
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 360, 270);

							rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
							rightAnimatorSet.start();
						}
						rightRotateSteps++;
						break;
					case 1:
						if(cropWidth == cropHeight)
						{
							// Create animator for rotating the visualization of the bitmap
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 180);
							this.rightRotateAnimator.setDuration(100);
							this.rightRotateAnimator.start();
						}
						else if(cropHeight > cropWidth)
						{
							viewWidth = rotateImageView.getWidth();
							float scale = cropHeight/viewWidth;
							this.rightAnimatorSet = new AnimatorSet();
							this.rightAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1/scale, 1);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1/scale, 1);
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 180);

							rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
							rightAnimatorSet.start();
						}
						else
						{
							viewHeight = rotateImageView.getHeight();
							float scale = (float)viewHeight/cropWidth;
							this.rightAnimatorSet = new AnimatorSet();
							this.rightAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", scale, 1);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", scale, 1);
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 180);

							rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
							rightAnimatorSet.start();
						}
						
						rightRotateSteps++;
						break;
					case 2:
						if(cropWidth == cropHeight)
						{
							// Create animator for rotating the visualization of the bitmap
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 180, 90);
							this.rightRotateAnimator.setDuration(100);
							this.rightRotateAnimator.start();
						}
						else if(cropHeight > cropWidth)
						{
							viewWidth = rotateImageView.getWidth();
							float scale = cropHeight/viewWidth;
							this.rightAnimatorSet = new AnimatorSet();
							this.rightAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1, 1/scale);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1, 1/scale);
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 180, 90);
							
							rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
							rightAnimatorSet.start();
						}
						else
						{
							viewHeight = rotateImageView.getHeight();
							float scale = (float)viewHeight/cropWidth;
							this.rightAnimatorSet = new AnimatorSet();
							this.rightAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1, scale);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1, scale);
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 180, 90);
							
							rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
							rightAnimatorSet.start();
						}
						
						rightRotateSteps++;
						break;
					case 3:
						if(cropWidth == cropHeight)
						{
							// Create animator for rotating the visualization of the bitmap
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 0);
							this.rightRotateAnimator.setDuration(100);
							this.rightRotateAnimator.start();
						}
						else if(cropHeight > cropWidth)
						{
							viewWidth = rotateImageView.getWidth();
							float scale = cropHeight/viewWidth;
							this.rightAnimatorSet = new AnimatorSet();
							this.rightAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1/scale, 1);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1/scale, 1);
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 0);
							
							rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
							rightAnimatorSet.start();
						}
						else
						{
							viewHeight = rotateImageView.getHeight();
							float scale = (float)viewHeight/cropWidth;
							this.rightAnimatorSet = new AnimatorSet();
							this.rightAnimatorSet.setDuration(100);
							
							ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", scale, 1);
							ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", scale, 1);
							this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 0);
							
							rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
							rightAnimatorSet.start();
						}
						
						// Four right presses return to angle 0 with the counter back at 0.
						rightRotateSteps = 0;
						break;
					}
				}
				
				if(activity != null && activity.applyButton != null)
					activity.applyButton.setVisibility(View.VISIBLE);
				if(rotateLeftButton != null)
					rotateLeftButton.setImageResource(DrawableIds.rotate_left_normal);
				if(rotateRightButton != null)
					rotateRightButton.setImageResource(DrawableIds.rotate_right_selected);
				if(flipHorizontalButton != null)
					flipHorizontalButton.setImageResource(DrawableIds.flip_horizontal_normal);
				if(flipVerticalButton != null)
					flipVerticalButton.setImageResource(DrawableIds.flip_vertical_normal);
			}
			catch(Exception e)
			{}
		}
		else if(view == flipHorizontalButton)
		{
			// Flips are delegated to rotateImageView and change neither counter. saveEdit later
			// captures whatever the view draws, including the flip.
			try
			{
				if(rotateImageView != null)
					rotateImageView.flipHorizontal();
				if(activity != null && activity.applyButton != null)
					activity.applyButton.setVisibility(View.VISIBLE);
				if(rotateLeftButton != null)
					rotateLeftButton.setImageResource(DrawableIds.rotate_left_normal);
				if(rotateRightButton != null)
					rotateRightButton.setImageResource(DrawableIds.rotate_right_normal);
				if(flipHorizontalButton != null)
					flipHorizontalButton.setImageResource(DrawableIds.flip_horizontal_selected);
				if(flipVerticalButton != null)
					flipVerticalButton.setImageResource(DrawableIds.flip_vertical_normal);
			}
			catch(Exception e)
			{}
		}
		else if(view == flipVerticalButton)
		{	
			try
			{
				if(rotateImageView != null)
					rotateImageView.flipVertical();
				if(activity != null && activity.applyButton != null)
					activity.applyButton.setVisibility(View.VISIBLE);
				if(rotateLeftButton != null)
					rotateLeftButton.setImageResource(DrawableIds.rotate_left_normal);
				if(rotateRightButton != null)
					rotateRightButton.setImageResource(DrawableIds.rotate_right_normal);
				if(flipHorizontalButton != null)
					flipHorizontalButton.setImageResource(DrawableIds.flip_horizontal_normal);
				if(flipVerticalButton != null)
					flipVerticalButton.setImageResource(DrawableIds.flip_vertical_selected);
			}
			catch(Exception e)
			{}
		}
	}
    
    /**
     * Maps progress to a signed angle by subtracting 45, so 45 is level, 30 gives -15 and 90 gives
     * 45.
     */
    @Override //Callback method when the value of angleSeekBar was changed.
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// setProgress calls from code arrive with fromUser false and are dropped here, so
    	// resetting the bar to 45 does not reset the view's angle.
    	if (!fromUser || !tracking)
            return;
    	
        // Progress 45 yields angle 0 on both branches. This branch only writes the 0 directly.
        if (progress == 45)
        {
        	rotateImageView.rotation = 0;
        	rotateImageView.postInvalidate();
        	if(angleText!=null)
        	{
        		angleText.setVisibility(View.VISIBLE);
        		angleText.setText(String.valueOf(0));
        	}
        }
        else
        {
        	// Writes the angle straight into the view's rotation field. postInvalidate then
        	// schedules a redraw so that the view's onDraw picks up the new angle.
        	rotateImageView.rotation = progress - 45;
            rotateImageView.postInvalidate();
            int angle = progress - 45;
            if(angleText!=null)
            {
            	angleText.setVisibility(View.VISIBLE);
            	angleText.setText(String.valueOf(angle));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    /**
     * Hides the angle label 500 ms after release and shows the apply button. postDelayed on the
     * label runs the runnable on the UI thread.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	tracking = false;
    	if(angleText!=null)
    	{
    		angleText.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					angleText.setVisibility(View.GONE);
					if(activity != null && activity.applyButton != null)
						activity.applyButton.setVisibility(View.VISIBLE);
				}
    		}, 500);
    	}
    }

	/**
	 * Requires showRotateMode to have set cropRect and onActivityCreated to have set angleSeekBar.
	 * Either being null throws, which falls into the catch and applies originalBitmap instead.
	 */
	public void saveEdit()
	{
		try
		{
			Bitmap cropBmp;
			if(rotateImageView != null)
			{
				rotateImageView.setIsToSaveBitmap(true);
				// Because fromUser is false, onProgressChanged ignores this call, so the fine
				// angle already in the view stays in the capture. Only the bar position is reset.
				angleSeekBar.setProgress(45);
				
				// View.draw renders the view's content without its own rotation and scale
				// properties, which are applied by the parent. For that reason the quarter turns
				// are applied to the pixels afterwards with a Matrix.
				Bitmap bitmap = Bitmap.createBitmap(rotateImageView.getWidth(), rotateImageView.getHeight(), Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);
				// Lays the view out at its layout-param size before drawing, so the canvas
				// receives content sized to those parameters rather than to the last measured
				// size.
				rotateImageView.layout(0, 0, rotateImageView.getLayoutParams().width, rotateImageView.getLayoutParams().height);
				rotateImageView.draw(canvas);	
				
				// Crops using the rectangle read from imageViewTouch, with each edge rounded. For
				// example, left 0.4 becomes 0 and width 1079.6 becomes 1080.
				cropBmp = BitmapUtil.cropBitmap(bitmap, Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.width()), Math.round(cropRect.height()));
				
				// Left step k rotates the pixels by +90k and right step k by -90k. Only one of the
				// two switches changes the bitmap, because at most one counter is non-zero. Odd
				// steps swap the dimensions, for example 1080x720 becomes 720x1080.
				switch(leftRotateSteps)
				{
				case 0:
					break;
				case 1:
					Matrix matrix1 = new Matrix();
					matrix1.postRotate(90);
					cropBmp = Bitmap.createBitmap(cropBmp, 0, 0, cropBmp.getWidth(), cropBmp.getHeight(), matrix1, true);
					break;
				case 2:
					Matrix matrix2 = new Matrix();
					matrix2.postRotate(180);
					cropBmp = Bitmap.createBitmap(cropBmp, 0, 0, cropBmp.getWidth(), cropBmp.getHeight(), matrix2, true);
					break;
				case 3:
					Matrix matrix3 = new Matrix();
					matrix3.postRotate(270);
					cropBmp = Bitmap.createBitmap(cropBmp, 0, 0, cropBmp.getWidth(), cropBmp.getHeight(), matrix3, true);
					break;
				}
				
				switch(rightRotateSteps)
				{
				case 0:
					break;
				case 1:
					Matrix matrix1 = new Matrix();
					matrix1.postRotate(-90);
					cropBmp = Bitmap.createBitmap(cropBmp, 0, 0, cropBmp.getWidth(), cropBmp.getHeight(), matrix1, true);
					break;
				case 2:
					Matrix matrix2 = new Matrix();
					matrix2.postRotate(-180);
					cropBmp = Bitmap.createBitmap(cropBmp, 0, 0, cropBmp.getWidth(), cropBmp.getHeight(), matrix2, true);
					break;
				case 3:
					Matrix matrix3 = new Matrix();
					matrix3.postRotate(-270);
					cropBmp = Bitmap.createBitmap(cropBmp, 0, 0, cropBmp.getWidth(), cropBmp.getHeight(), matrix3, true);
					break;
				}
				
				// saved must be true before resetRotation runs, or resetRotation would replace
				// this result with originalBitmap.
				activity.applyEditedBitmap(cropBmp);
				saved = true;
				
				resetRotation();
				rotateImageView.setIsToSaveBitmap(false);
			}
		} 
		catch(Exception e)
		{
			// Fallback for any failure above: the unedited copy is applied and the mode is closed
			// just as on success.
			activity.applyEditedBitmap(originalBitmap);
			saved = true;
			
			resetRotation();
			rotateImageView.setIsToSaveBitmap(false);
		}
	}
	
	/**
	 * Closes the rotate mode whether or not it was saved. It dereferences controlPanel and the
	 * four buttons, so it needs onActivityCreated to have wired them.
	 */
	public void resetRotation()
	{
		// Leave rotate mode and show the main image again
		activity.stickerMode = 0;
		activity.customViewPager.setCurrentItem(0);
		
		// Without a save, the pre-edit copy is pushed back to the activity before the main image
		// view is shown again.
		if(saved == true)
			activity.imageViewTouch.setVisibility(View.VISIBLE);
		else
		{
			if(originalBitmap != null)
				activity.applyEditedBitmap(originalBitmap);
			activity.imageViewTouch.setVisibility(View.VISIBLE);
		}
		
		if(rotateImageView != null)
		{
			// The rotate view drops its bitmap and is hidden before its rotation is undone below.
			rotateImageView.recycleBitmap();
			rotateImageView.setVisibility(View.GONE);
		}

    	// Returns the view's rotation and scale to 0 and 1 so that the next session starts level.
    	// Step 2 needs no scale animator, because even steps already sit at scale 1. The
    	// non-square branches still run 100 ms animations while the view is hidden.
    	switch(leftRotateSteps)
		{
		case 0:
			break;
		case 1:
			if(cropWidth == cropHeight)
			{
				//Create animator for rotating the visualization of the bitmap
				this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 0);
				this.leftRotateAnimator.setDuration(0);
				this.leftRotateAnimator.start();
			}
			else if(cropHeight > cropWidth)
			{
				viewWidth = rotateImageView.getWidth();
				float scale = cropHeight/viewWidth;
				this.leftAnimatorSet = new AnimatorSet();
				this.leftAnimatorSet.setDuration(100);
				
				ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1/scale, 1);
				ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1/scale, 1);
				this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 0);

				leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
				leftAnimatorSet.start();
			}
			else
			{
				viewHeight = rotateImageView.getHeight();
				float scale = (float)viewHeight/cropWidth;
				this.leftAnimatorSet = new AnimatorSet();
				this.leftAnimatorSet.setDuration(100);
				
				ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", scale, 1);
				ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", scale, 1);
				this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 0);

				leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
				leftAnimatorSet.start();
			}
			
			break;
		case 2:
			//Create animator for rotating the visualization of the bitmap
			this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 180, 0);
			this.leftRotateAnimator.setDuration(0);
			this.leftRotateAnimator.start();
			
			break;
		case 3:
			if(cropWidth == cropHeight)
			{
				//Create animator for rotating the visualization of the bitmap
				this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 0);
				this.leftRotateAnimator.setDuration(0);
				this.leftRotateAnimator.start();
			}
			else if(cropHeight > cropWidth)
			{
				viewWidth = rotateImageView.getWidth();
				float scale = cropHeight/viewWidth;
				this.leftAnimatorSet = new AnimatorSet();
				this.leftAnimatorSet.setDuration(100);
				
				ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1/scale, 1);
				ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1/scale, 1);
				this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 0);

				leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
				leftAnimatorSet.start();
			}
			else
			{
				viewHeight = rotateImageView.getHeight();
				float scale = (float)viewHeight/cropWidth;
				this.leftAnimatorSet = new AnimatorSet();
				this.leftAnimatorSet.setDuration(100);
				
				ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", scale, 1);
				ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", scale, 1);
				this.leftRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 0);

				leftAnimatorSet.play(animaX).with(animaY).with(this.leftRotateAnimator);
				leftAnimatorSet.start();
			}
			
			break;
		}
		// Both counters end at 0, which matches the view's angle once the undo animations finish.
		leftRotateSteps = 0;
    	
    	switch(rightRotateSteps)
		{
		case 0:
			break;
		case 1:
			if(cropWidth == cropHeight)
			{
				//Create animator for rotating the visualization of the bitmap
				this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 0);
				this.rightRotateAnimator.setDuration(100);
				this.rightRotateAnimator.start();
			}
			else if(cropHeight > cropWidth)
			{
				viewWidth = rotateImageView.getWidth();
				float scale = cropHeight/viewWidth;
				this.rightAnimatorSet = new AnimatorSet();
				this.rightAnimatorSet.setDuration(100);
				
				ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1/scale, 1);
				ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1/scale, 1);
				this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 0);

				rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
				rightAnimatorSet.start();
			}
			else
			{
				viewHeight = rotateImageView.getHeight();
				float scale = (float)viewHeight/cropWidth;
				this.rightAnimatorSet = new AnimatorSet();
				this.rightAnimatorSet.setDuration(100);
				
				ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", scale, 1);
				ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", scale, 1);
				this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 270, 0);

				rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
				rightAnimatorSet.start();
			}
			break;
			
		case 2:
			//Create animator for rotating the visualization of the bitmap
			this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 180, 0);
			this.rightRotateAnimator.setDuration(0);
			this.rightRotateAnimator.start();
			
			break;
		case 3:
			if(cropWidth == cropHeight)
			{
				//Create animator for rotating the visualization of the bitmap
				this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 0);
				this.rightRotateAnimator.setDuration(0);
				this.rightRotateAnimator.start();
			}
			else if(cropHeight > cropWidth)
			{
				viewWidth = rotateImageView.getWidth();
				float scale = cropHeight/viewWidth;
				this.rightAnimatorSet = new AnimatorSet();
				this.rightAnimatorSet.setDuration(100);
				
				ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", 1/scale, 1);
				ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", 1/scale, 1);
				this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 0);

				rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
				rightAnimatorSet.start();
			}
			else
			{
				viewHeight = rotateImageView.getHeight();
				float scale = (float)viewHeight/cropWidth;
				this.rightAnimatorSet = new AnimatorSet();
				this.rightAnimatorSet.setDuration(100);
				
				ObjectAnimator animaX = ObjectAnimator.ofFloat(this.rotateImageView, "scaleX", scale, 1);
				ObjectAnimator animaY = ObjectAnimator.ofFloat(this.rotateImageView, "scaleY", scale, 1);
				this.rightRotateAnimator = ObjectAnimator.ofFloat(this.rotateImageView, "rotation", 90, 0);

				rightAnimatorSet.play(animaX).with(animaY).with(this.rightRotateAnimator);
				rightAnimatorSet.start();
			}
			
			break;
		}
		rightRotateSteps = 0;
    	
    	
		// Hides the mode chrome and clears the title.
		activity.modeBar.setVisibility(View.GONE);
		activity.titleText.setText("");
		activity.applyButton.setVisibility(View.GONE);
		controlPanel.setVisibility(View.GONE);
		
		// Cleared so that the next session, if it is left without saving, restores originalBitmap
		// again.
		saved = false;
		
		rotateLeftButton.setImageResource(DrawableIds.rotate_left_normal);
		rotateRightButton.setImageResource(DrawableIds.rotate_right_normal);
		flipHorizontalButton.setImageResource(DrawableIds.flip_horizontal_normal);
		flipVerticalButton.setImageResource(DrawableIds.flip_vertical_normal);
	}
	
	/**
	 * Enters rotate mode by showing the source bitmap fit to the screen in imageViewTouch. The
	 * rotate view is set up 80 ms later, letting the image view apply the new bitmap and display
	 * type before its rectangle is read.
	 */
	public void showRotateMode()
	{
		//进入旋转模式
		activity.stickerMode = 4;
		activity.imageViewTouch.setImageBitmap(activity.sourceBitmap);
		activity.imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		Bitmap sourceBitmap = activity.sourceBitmap;
		// A mutable copy, so the later restore does not depend on the activity's source bitmap
		// staying unchanged.
		if(sourceBitmap != null)
			originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
		else
			originalBitmap = null;

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run()
			{	
				RectF rect = activity.imageViewTouch.getBitmapRect();
				// If no rectangle is available, nothing switches: imageViewTouch stays visible and
				// cropRect keeps any earlier value.
				if(rect != null)
				{
					cropRect = rect;
					activity.rotateImageView.setBitmapRectF(rect);
					activity.rotateImageView.setBitmap(activity.sourceBitmap);
					
					activity.imageViewTouch.setVisibility(View.GONE);
					activity.rotateImageView.setVisibility(View.VISIBLE);
					// Captured only here, so the animation branch chosen by later presses depends
					// on the bitmap's shape at entry.
					cropWidth = cropRect.width();
					cropHeight = cropRect.height();
					
					activity.sizePanel.setVisibility(View.VISIBLE);
					// 45 is the zero-angle position. It is set from code, so onProgressChanged
					// ignores it.
					activity.alphaSeekBar.setProgress(45);
					activity.rotateImageView.postInvalidate();
				}
			}
		}, 80);
		
    	// Runs right away, before the delayed runnable. The apply button stays hidden until a
    	// rotation, flip or angle drag shows it.
    	activity.applyButton.setVisibility(View.GONE);
		activity.modeBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Must be called before onActivityCreated, which reads this field to wire all the controls.
	 */
	public void setActivity(EditImageActivity activity)
	{
		this.activity = activity;
	}
}
