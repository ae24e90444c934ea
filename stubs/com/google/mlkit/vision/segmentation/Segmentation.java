// Stand-in for ML Kit's Segmentation entry point (ML Kit is not served).
package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public final class Segmentation {

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter();
    }
}
