/*
 * Callback given the clicked item's position and its view.
 */
package com.telvivo.photolib.collage.ui.listener;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(int position, View view);
}
