// Stand-in for ML Kit's SubjectSegmentation entry point (ML Kit is not served).
package com.google.mlkit.vision.segmentation.subject;

public final class SubjectSegmentation {

    public static SubjectSegmenter getClient(SubjectSegmenterOptions options) {
        return new SubjectSegmenter();
    }
}
