// Stand-in for ML Kit's SubjectSegmentationResult (ML Kit is not served).
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

public class SubjectSegmentationResult {
    private final Bitmap foregroundBitmap;

    public SubjectSegmentationResult(Bitmap foregroundBitmap) {
        this.foregroundBitmap = foregroundBitmap;
    }

    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }
}
