/*
 * Reports picks from the background lists: colour options by position and hex string, images by
 * position and file path.
 */
package com.bramerel.clipboard;

public interface BackgroundSelectListener {
    void onOptionSelected(int position, String colorHex);

    void onImageSelected(int position, String imagePath);
}
