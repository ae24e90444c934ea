/*
 * Declares the callbacks for a frame editor: colour item selection, visibility and frame queries,
 * progress updates, and cancel, apply and close actions.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import com.brinelin.imageeditlibrary.editimage.adapter.color.ColorAdapter.ColorViewHolder;

public interface FrameEditCallback {

	void onItemSelected(ColorViewHolder holder, int position);

	boolean isVisible();

	boolean hasFrame();

	void setProgress(int progress);

	void onCancel();

	void onApply();

	void onClose();
}
