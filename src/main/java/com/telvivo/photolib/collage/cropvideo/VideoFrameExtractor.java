/*
 * Samples evenly spaced frames from a video with MediaMetadataRetriever, shrinks each one, and
 * posts it as a VideoEditInfo message to the Handler given at construction. extractFrames opens
 * the source and picks the span and offset from MediaInfo according to the edit mode. It then
 * loops once per requested frame through extractFrame, ImageScaler.scale and emitFrame. A shared
 * placeholder bitmap, decoded once, stands in for unreadable frames, or for all frames when the
 * source cannot be opened. The volatile cancelled flag is checked before each frame.
 */
package com.telvivo.photolib.collage.cropvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.base.common.ads.MediaStoreHelper;
import com.telvivo.photolib.ResourceIds;
import com.common.code.util.DensityUtil;

import lombok.SneakyThrows;

public class VideoFrameExtractor {

    private Handler handler;
    private int frameWidth;
    private int frameHeight;
    private int editMode;
    private String logTag = VideoFrameExtractor.class.getName();
    private Bitmap placeholderBitmap;
    private Context context;

    public VideoFrameExtractor(Context context, int frameWidth, int frameHeight, Handler handler) {
        this.handler = handler;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes the placeholder at a quarter of each dimension, which is a
        // sixteenth of the pixels.
        options.inSampleSize = 4;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.framePlaceholder, options);
    }


    private Bitmap extractFrame(MediaMetadataRetriever retriever, long time, String path) {
        Bitmap bitmap = null;
        // Converts milliseconds to the microseconds getFrameAtTime expects, e.g. 2500 becomes
        // 2500000. OPTION_CLOSEST_SYNC returns the sync frame nearest that time.
        time = time * MSEC_PER_SEC;
        try {
            bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // Null and out-of-memory results both fall back to the placeholder, so this method
            // never returns null.
            if(bitmap == null) {
                bitmap = placeholderBitmap;
            }

        } catch (OutOfMemoryError e) {
            bitmap = placeholderBitmap;
        }
        return bitmap;
    }

    private static final int MSEC_PER_SEC = 1000;
    /**
     * volatile so that the loop on the worker thread sees a change made on another thread without
     * locking.
     */
    private volatile boolean cancelled = false;

    private void emitFrame(Bitmap bitmap, long time, int thumbWidth, int editMode, int index) {
        VideoEditInfo videoEditInfo = new VideoEditInfo();
        videoEditInfo.bitmap = bitmap;
        // The reported time is the caller's value, which every call site sets to (i + 1) * 3000
        // rather than the sampled position; e.g. index 2 reports 9000.
        videoEditInfo.time = time;
        videoEditInfo.index = index;
        videoEditInfo.thumbWidth = thumbWidth;
        Message msg = handler.obtainMessage();
        // Message.what carries the edit mode; any other mode leaves what at its obtained value.
        if (editMode == 0) {
            msg.what = 0;
        } else if (editMode == 1) {
            msg.what = 1;
        }

        msg.obj = videoEditInfo;
        handler.sendMessage(msg);
    }

    // Posts placeholder frames when the video cannot be opened
    private void emitFrames(MediaInfo mediaInfo, int length, int thumbWidth) {
        if (editMode == 0) {
            mediaInfo.getEndPosition();
            for (int i = 0; i < length && !cancelled; i++) {
                Bitmap frame = placeholderBitmap;
                emitFrame(frame, (i + 1) * 3000, thumbWidth, 0, i);
            }
        } else if (editMode == 1) {
            long duration = mediaInfo.getStartPosition();
            for (int i = 0; i < length && !cancelled; i++) {
                long pos = (long) ((float) duration / length) * i;
                Bitmap frame = placeholderBitmap;
                emitFrame(frame, (i + 1) * 3000, thumbWidth, 1, i);
            }
        }
    }

    @SneakyThrows
    public void extractFrames(Context context, MediaInfo mediaInfo, String path, long startOffset, int length, int thumbWidth, int editMode) {
        this.context = context;
        this.editMode = editMode;
        long duration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // On API 29 and later, paths containing this app's package name are opened directly,
            // while other paths are first resolved to a MediaStore content Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mediaInfo.getPath().contains(context.getPackageName())) {
                    retriever.setDataSource(mediaInfo.getPath());
                } else{
                    Uri uri = MediaStoreHelper.getVideoUri(context,mediaInfo.getPath());
                    retriever.setDataSource(context,uri);
                }
            } else {
                retriever.setDataSource(mediaInfo.getPath());
            }

        } catch (Exception e) {
            // Any failure opening the source frees the retriever and sends the same number of
            // placeholder frames, so the receiver still gets length messages unless extraction is
            // cancelled.
            retriever.release();
            emitFrames(mediaInfo, length, thumbWidth);
            return;
        }

        if (editMode == 0) {
            duration = mediaInfo.getEndPosition();
            System.gc();
            for (int i = 0; i < length; i++) {
                // Cancellation stops extraction before the next frame; frames already posted stay
                // with the receiver.
                if (cancelled) {
                    retriever.release();
                    break;
                }
                // The per-frame step is truncated to whole milliseconds before multiplying. For
                // example, a duration of 10001 with length 8 gives a step of 1250 and samples 0,
                // 1250, and so on up to 8750 past the offset.
                long pos = (long) ((float) duration / length) * i;
                Bitmap frame = extractFrame(retriever, mediaInfo.getCurrentPosition() + pos, path);

                // Reduces the frame to 60dp on its longer side. The full-size frame is recycled
                // whenever a new bitmap is made, unless it is the shared placeholder.
                frame = ImageScaler.scale(frame, DensityUtil.dp2px(60.0F), frame != placeholderBitmap);
                emitFrame(frame, (i + 1) * 3000, thumbWidth, 0, i);
            }
        } else if (editMode == 1) {
            // Mode 1 samples the same way, but spans getStartPosition() and offsets by
            // getLastPosition().
            duration = mediaInfo.getStartPosition();
            for (int i = 0; i < length; i++) {
                if (cancelled) {
                    retriever.release();
                    break;
                }
                long pos = (long) ((float) duration / length) * i;
                Bitmap frame = extractFrame(retriever, mediaInfo.getLastPosition() + pos, path);
                frame = ImageScaler.scale(frame, DensityUtil.dp2px(60.0F), frame != placeholderBitmap);
                emitFrame(frame, (i + 1) * 3000, thumbWidth, 1, i);
            }
        }

        // Frees the retriever's native resources once the loop ends.
        retriever.release();
    }
}
