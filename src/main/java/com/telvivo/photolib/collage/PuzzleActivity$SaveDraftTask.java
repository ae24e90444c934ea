package com.telvivo.photolib.collage;

import android.view.View;

import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.util.TemplateExporter;
import com.common.code.util.FileUtil;
import com.image.singleselector.file.ImageUtil;

import java.io.File;

/**
 * Writes the current design to a JSON draft, then posts AfterSave to the UI thread with the file
 * name the exporter returned.
 */
class PuzzleActivity$SaveDraftTask implements Runnable {
    final PuzzleActivity owner;
    final boolean finishOnSave;
    PuzzleActivity$SaveDraftTask(PuzzleActivity owner, boolean finishOnSave) {
        this.owner = owner;
        this.finishOnSave = finishOnSave;
    }

    @Override
    public void run() {
                    // Waits 500 ms before saving. An interrupt only cuts the wait short.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    // Once ImageUtil.isDone is set, the draft always goes to the fixed
                    // sessionName_multi.json, replacing any earlier lastPath. The session folder
                    // is also copied to a folder with the _draft suffix.
                    if (ImageUtil.isDone) {
                        owner.lastPath = owner.getExternalFilesDir("PosterMakeUserJson").getAbsoluteFile() + File.separator + owner.sessionName + "_multi.json";
                        FileUtil.copy(owner.getExternalFilesDir(null).getAbsolutePath() + File.separator + owner.sessionName, owner.getExternalFilesDir(null).getAbsolutePath() + File.separator + owner.sessionName + "_draft");
                    } else {
                        // Otherwise a timestamped path is chosen only once and then kept, so
                        // repeated saves from this activity overwrite the same file.
                        if (owner.lastPath == null) {
                            owner.lastPath = owner.getExternalFilesDir("PosterMakeUserJson").getAbsoluteFile() + File.separator + owner.sessionName + System.currentTimeMillis() + ".json";
                        }
                    }

                    // Reset the computed width of left-aligned text before export
                    for (int idx = 0; idx < owner.allViews.size(); idx++) {
                        View view = (View) owner.allViews.get(idx);
                        if (view instanceof StickerTextView) {
                            StickerTextView st = (StickerTextView) view;
                            // Only left-aligned text with a computed width is reset. Its stored
                            // text is then reapplied so the export sees width 0.
                            if (st.getCalculateTextWidth() > 0 && st.getAlign().equals("left")) {
                                st.setCalculateTextWidth(0);
                                st.setText(st.getReadText());
                            }
                        }
                    }

                    String fileName = TemplateExporter.saveTemplate(owner.allViews, owner.sessionName, owner, owner.lastPath);
                    owner.runOnUiThread(new PuzzleActivity$SaveDraftTask$AfterSave(this, fileName));
    }
}
