/*
 * Defines the callbacks a PhotoView uses to report touches on itself.
 */
package com.telvivo.photolib.collage.photoview;

public class PhotoViewController {
    public interface ActionListener {
        /**
         * PhotoView calls this on each finger-down, even when locked or pinned.
         */
        void onPhotoSelected(PhotoView view);

        void onPhotoTouched(PhotoView view);
    }
}
