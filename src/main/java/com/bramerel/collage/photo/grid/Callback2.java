/*
 * Declares a no-argument callback whose onComplete signals that some work has finished.
 */
package com.bramerel.collage.photo.grid;

public interface Callback2 {
    void onComplete();
}
