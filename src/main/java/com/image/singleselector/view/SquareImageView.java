/*
 * An AppCompat image view whose measured height follows its width constraint; its three
 * constructors only forward to the parent.
 */
package com.image.singleselector.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 高度设置为宽度一致
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as both specs measures height under the width's constraint, e.g.
		// EXACTLY 300 px wide gives 300 px tall.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
