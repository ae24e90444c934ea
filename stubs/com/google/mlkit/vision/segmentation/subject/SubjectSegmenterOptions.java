// Stand-in for ML Kit's SubjectSegmenterOptions (ML Kit is not served).
package com.google.mlkit.vision.segmentation.subject;

public class SubjectSegmenterOptions {
    private final boolean foregroundBitmap;

    private SubjectSegmenterOptions(boolean foregroundBitmap) {
        this.foregroundBitmap = foregroundBitmap;
    }

    public boolean isForegroundBitmapEnabled() {
        return foregroundBitmap;
    }

    public static class Builder {
        private boolean foregroundBitmap;

        public Builder enableForegroundBitmap() {
            foregroundBitmap = true;
            return this;
        }

        public SubjectSegmenterOptions build() {
            return new SubjectSegmenterOptions(foregroundBitmap);
        }
    }
}
