// Stand-in for ML Kit's SubjectSegmenter (ML Kit is not served). It has no model, so process
// always fails; callers take their failure path and the manual tools do the work.
package com.google.mlkit.vision.segmentation.subject;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

public class SubjectSegmenter {

    public Task<SubjectSegmentationResult> process(InputImage image) {
        return Tasks.forException(new Exception("segmentation model not available"));
    }

    public void close() {
    }
}
