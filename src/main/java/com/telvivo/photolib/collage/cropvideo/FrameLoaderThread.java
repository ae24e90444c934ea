/*
 * Runs one VideoFrameExtractor pass off the caller's thread and hands the thumbnails it produces
 * to the callback Handler. The extractor is built in the constructor, so its placeholder bitmap is
 * decoded on the constructing thread. Only start(), not a direct run(), moves the extraction
 * itself onto the new thread.
 */
package com.telvivo.photolib.collage.cropvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FrameLoaderThread extends Thread {
    private VideoFrameExtractor extractor;
    private Context context;
    private MediaInfo mediaInfo;
    private int editMode;
    private int thumbWidth;
    private String path;
    private long startOffset;
    private int frameCount;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Extracts video thumbnails on a background thread and posts them to the given handler.
     */
    public FrameLoaderThread(Context context, int frameWidth, int frameHeight, Handler callback, MediaInfo mediaInfo, String path, long startOffset, int frameCount, int thumbWidth, int editMode) {
        this.context = context;
        this.mediaInfo = mediaInfo;
        this.thumbWidth = thumbWidth;
        this.path = path;
        this.startOffset = startOffset;
        this.frameCount = frameCount;
        this.editMode = editMode;
        extractor = new VideoFrameExtractor(context, frameWidth, frameHeight, callback);
    }

    @Override
    public void run() {
        super.run();
        // Blocks this worker until every requested frame is posted or extraction is cancelled.
        extractor.extractFrames(context, mediaInfo, path, startOffset, frameCount, thumbWidth, editMode);
    }
}
