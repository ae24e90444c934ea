/*
 * Shows one video on a TextureView inside a FrameLayout, with an ImageView play/pause badge kept
 * centred over it, and lets callers move, rotate and scale the pair as one item. After the first
 * layout pass, prepareVideo opens the file with MediaPlayer and sizes the texture to 60% of the
 * frame's height (landscape frame) or width (otherwise). It then centres the texture, or applies
 * the saved position, scale and rotation when recover is set, and sets the clip range to the full
 * duration. buttonsMatrix accumulates every translate, rotate and scale, and cornerPoints is
 * remapped from it to give the item's on-screen outline and pivot. A trimmed range is ended by
 * messageHandler polling the position every 100 ms.
 */
package com.telvivo.photolib.collage.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.cropvideo.MediaInfo;
import com.telvivo.photolib.util.BitmapUtils;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ScreenUtil;

public class VideoTextureView extends FrameLayout
        implements TextureView.SurfaceTextureListener {
    /**
     * Playback range in milliseconds. prepareVideo sets it to 0..duration, and togglePlayback and
     * playClip use it to seek and to decide whether the poller must stop playback early.
     */
    private long clipEndTime;
    private long clipStartTime;
    /**
     * Set when playback reaches its end, either by player completion or by the poller hitting
     * clipEndTime, so the next togglePlayback restarts from clipStartTime instead of resuming.
     */
    private boolean completed = false;
    /**
     * Six (x, y) points after buttonsMatrix: the four corners clockwise from top-left at 0..7,
     * bottom-centre at 8..9 and centre at 10..11, which is the pivot for rotateBy and scaleBy.
     */
    private float[] cornerPoints;
    /**
     * Raw string read from MediaMetadataRetriever key 16 in prepareVideo; isFlagged only checks
     * whether it equals "yes", so null or any other value gives false.
     */
    private String extractedFlag;
    private String filePath;
    /**
     * -1 until setGroupId assigns one.
     */
    private long groupId;
    /**
     * When true, onLayout skips preparation; the path constructor starts it as true for a missing
     * file, so such a view never prepares from layout.
     */
    private boolean layoutHandled;
    private boolean locked;
    private Context context;
    private Handler uiHandler;
    /**
     * A negative value makes getLastIndex fall back to the activity's video count.
     */
    private int lastIndex;
    private MediaPlayer mediaPlayer;
    /**
     * When true, prepareVideo applies the saved textureLeft/Top, textureScale and textureDegree
     * instead of centring the texture and translating buttonsMatrix.
     */
    private boolean recover;
    private Surface surface;
    private TextureView textureView;
    private ImageView buttonView;
    /**
     * Cumulative rotation in degrees applied to both textureView and buttonView; rotateBy adds to
     * it.
     */
    private float textureDegree;
    /**
     * Saved left margin of textureView (textureTop is its top counterpart), written by
     * prepareVideo and translateBy and reapplied by restoreTransform.
     */
    private int textureLeft;
    /**
     * Cumulative scale; scaleBy multiplies it, e.g. 1.0 then 1.2 then 0.5 gives 0.6.
     */
    private float textureScale;
    private int textureTop;
    private VideoActionListener videoActionListener;
    private MediaInfo videoBean;
    /**
     * Video width over height from the player, e.g. 1920x1080 gives about 1.78.
     */
    private float videoRatio;
    /**
     * Measured view width divided by the texture width chosen in prepareVideo; 1.0 until then.
     */
    public float viewScale;
    /**
     * Player gain in 0..1 as passed to MediaPlayer.setVolume; setVolume divides its int argument
     * by 10000 to get it.
     */
    private float volume;
    /**
     * Clip-end poller: message 0 re-posts itself every 100 ms and pauses the player once the
     * position reaches clipEndTime. playClip and togglePlayback (for a trimmed range) start it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        @SuppressLint({"HandlerLeak"})
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Reaching or passing the end pauses, shows the play icon and drops any queued poll so
            // the loop stops; completed makes the next toggle seek back to clipStartTime.
            if (mediaPlayer.getCurrentPosition() >= clipEndTime) {
                completed = true;
                mediaPlayer.pause();
                buttonView.setImageResource(ResourceIds.ic_video_play);
                messageHandler.removeMessages(0);
                return;
            }
            messageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    /**
     * Accumulates every move, rotate and scale applied to the item; mapping basePoints through it
     * yields cornerPoints. getMatrixValue and setButtonsMatrix save and restore its nine values.
     */
    private Matrix buttonsMatrix;

    /**
     * The untransformed outline in texture-local pixels, filled by prepareVideo from the chosen
     * texture width and height.
     */
    private float[] basePoints;

    /**
     * Selection callbacks; this view only stores the listener through setVideoActionListener and
     * never calls it itself.
     */
    public static interface VideoActionListener {
        void onVideoSelected(VideoTextureView videoview);

        void onVideoUnselected(VideoTextureView videoview);
    }

    public VideoTextureView(Context context) {
        super(context);
        volume = 1.0F;
        this.viewScale = 1.0F;
        this.uiHandler = new Handler();
        this.groupId = -1L;
        this.layoutHandled = false;
        initView(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        volume = 1.0F;
        this.viewScale = 1.0F;
        this.uiHandler = new Handler();
        this.groupId = -1L;
        this.layoutHandled = false;
        initView(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        volume = 1.0F;
        this.viewScale = 1.0F;
        this.uiHandler = new Handler();
        this.groupId = -1L;
        this.layoutHandled = false;
        initView(context);
    }

    public VideoTextureView(Context context, String filePath) {
        this(context);
        this.filePath = filePath;
        // A missing file leaves layoutHandled true, so onLayout never schedules prepareVideo for
        // it.
        this.layoutHandled = (!FileUtil.isFileExists(filePath));
    }

    /**
     * Adds the children in z-order, textureView at index 0 under buttonView, and creates the
     * player that prepareVideo later resets and loads.
     */
    private void initView(Context context) {
        this.context = context;
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        this.textureScale = 1.0F;
        this.textureDegree = 0.0F;
        this.textureView = new TextureView(context);
        this.textureView.setSurfaceTextureListener(this);
        addView(this.textureView, 0);
        this.buttonsMatrix = new Matrix();
        this.basePoints = new float[12];
        this.cornerPoints = new float[12];
        this.buttonView = new ImageView(context);
        this.buttonView.setClickable(false);
        this.buttonView.setImageResource(ResourceIds.ic_video_play);
        // The int alpha overload with 0 hides the badge until setEdit or a toggle animation shows
        // it.
        this.buttonView.setAlpha(0);
        // -2 is WRAP_CONTENT for both dimensions.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(-2, -2);
        addView(this.buttonView, buttonParams);
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Moves to position 0 as soon as preparation finishes.
                VideoTextureView.this.mediaPlayer.seekTo(0);
            }
        });
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mediaPlayer) {
                VideoTextureView.this.completed = true;
                VideoTextureView.this.buttonView.setImageResource(ResourceIds.ic_video_play);
            }
        });
        this.videoBean = new MediaInfo();
    }

    public boolean isFlagged() {
        return "yes".equals(this.extractedFlag);
    }

    public Bitmap getBitmap() {
        return this.textureView.getBitmap();
    }

    public Matrix getButtonsMatrix() {
        return this.buttonsMatrix;
    }

    public long getClipEndTime() {
        return this.clipEndTime;
    }

    public long getClipStartTime() {
        return this.clipStartTime;
    }

    public float[] getCornerPoints() {
        return this.cornerPoints;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * 分组Id
     */
    public long getGroupId() {
        return this.groupId;
    }

    /**
     * Negative means not yet placed, so the next index is the size of PuzzleActivity's video list;
     * the context must be a PuzzleActivity or the cast throws.
     */
    public int getLastIndex() {
        if (this.lastIndex < 0) {
            PuzzleActivity activity = (PuzzleActivity) getContext();
            return activity.getVideoViews().size();
        }
        return this.lastIndex;
    }

    /**
     * Returns a new copy of the matrix's nine values, in the form setButtonsMatrix accepts.
     */
    public float[] getMatrixValue() {
        float[] values = new float[9];
        this.buttonsMatrix.getValues(values);
        return values;
    }

    /**
     * Centre of the transformed outline, which is also the rotate and scale pivot.
     */
    public float getRotateMidPointX() {
        return this.cornerPoints[10];
    }

    public float getRotateMidPointY() {
        return this.cornerPoints[11];
    }

    public float getTextureDegree() {
        return this.textureDegree;
    }

    public int getTextureLeft() {
        return this.textureLeft;
    }

    public float getTextureScale() {
        return this.textureScale;
    }

    public int getTextureTop() {
        return this.textureTop;
    }

    /**
     * Screen width converted from pixels to dp; it does not depend on this view's own size.
     */
    public int getTheViewWidth() {
        int width = DensityUtil.pxToDp(ScreenUtil.getScreenWidth());
        return width;
    }

    public VideoActionListener getVideoActionListener() {
        return this.videoActionListener;
    }

    public MediaInfo getVideoBean() {
        return this.videoBean;
    }

    public float getVideoRatio() {
        return this.videoRatio;
    }

    public int getViewHeight() {
        return this.textureView.getHeight();
    }

    public int getViewWidth() {
        return this.textureView.getWidth();
    }

    /**
     * 音量
     */
    public double getVolume() {
        return this.volume;
    }

    /**
     * 是否修剪
     */
    public boolean isTrimmed() {
        // True when the clip span is shorter than the full duration, e.g. 0..8000 of a 10000 ms
        // video gives 8000 < 10000; a full 0..10000 range is not trimmed.
        return this.clipEndTime - this.clipStartTime < this.videoBean.getEndPosition();
    }

    /**
     * 是否锁定
     */
    public boolean isLocked() {
        return this.locked;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The video is prepared only once, after the first layout pass.
        if (this.layoutHandled) return;
        this.layoutHandled = true;
        uiHandler.post(() -> prepareVideo());
    }

    /**
     * Wraps the new SurfaceTexture for the player. If release() has nulled the player, a fresh one
     * is created with only the file path set and no prepare.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.surface = new Surface(surfaceTexture);
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            try {
                this.mediaPlayer.setDataSource(this.filePath);
            } catch (Exception e) {
            }
        }
        this.mediaPlayer.setSurface(this.surface);
        // Stream type 3 is AudioManager.STREAM_MUSIC.
        this.mediaPlayer.setAudioStreamType(3);
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Releases the Surface created for the player. Returning true lets the TextureView release
        // the SurfaceTexture.
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        return true;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Acts only while playing; the badge switches back to the play icon.
     */
    public void pausePlayback() {
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.buttonView.setImageResource(ResourceIds.ic_video_play);
        }
    }

    /**
     * When the span fits within the duration, it seeks to clipStartTime and starts the poller;
     * otherwise it plays from 0 with no end check.
     */
    public void playClip() {
        if (this.clipEndTime - this.clipStartTime <= this.videoBean.getEndPosition()) {
            this.mediaPlayer.seekTo((int) this.clipStartTime);
            this.mediaPlayer.start();
            this.messageHandler.sendEmptyMessage(0);
        } else {
            this.mediaPlayer.seekTo(0);
            this.mediaPlayer.start();
        }
    }

    /**
     * Runs on the UI thread after the first layout, so getMeasuredWidth/Height hold the frame size
     * used for sizing. It loads the source into both the player and a metadata retriever and
     * prepares synchronously. It then derives ratio, duration, clip range, texture size, margins
     * and outline points.
     */
    private void prepareVideo() {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                this.mediaPlayer.reset();
                // From API 29, a path inside this app's package is opened directly; any other path
                // is resolved to a content Uri by BitmapUtils.getVideoUri, and a null Uri leaves
                // no source set.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (this.filePath.contains(getContext().getPackageName())) {
                        try {
                            this.mediaPlayer.setDataSource(this.filePath);
                            retriever.setDataSource(this.filePath);
                        } catch (Exception e) {
                        }
                    } else {
                        Uri uri = BitmapUtils.getVideoUri(getContext(), this.filePath);
                        if (uri != null) {
                            try {
                                this.mediaPlayer.setDataSource(getContext(), uri);
                                retriever.setDataSource(getContext(), uri);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    try {
                        this.mediaPlayer.setDataSource(this.filePath);
                        retriever.setDataSource(this.filePath);
                    } catch (Exception e) {
                    }
                }
                this.mediaPlayer.prepare();
            } catch (Exception e) {
                // On failure the view takes itself out of PuzzleActivity's frame layout and video
                // list.
                this.mediaPlayer.reset();
                ((PuzzleActivity) this.context).getRatioFrameLayout().removeView(this);
                ((PuzzleActivity) this.context).getVideoViews().remove(this);
            }
            this.extractedFlag = retriever.extractMetadata(16);
            this.videoRatio = (this.mediaPlayer.getVideoWidth() * 1.0F / this.mediaPlayer.getVideoHeight());
            this.videoBean.setPath(this.filePath);
            this.videoBean.setEndPosition(this.mediaPlayer.getDuration());

            this.videoBean.setCurrentPosition(0L);
            this.clipStartTime = 0L;
            // The whole video becomes the clip, so isTrimmed is false and togglePlayback does not
            // start the poller.
            this.clipEndTime = this.videoBean.getEndPosition();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            // Landscape frame: height is 60% of the frame and width follows the video's aspect.
            // For a 1000x600 frame and a 1920x1080 video, height is 360 and width is
            // round(360*1.778)=640; a 1080x1440 video gives width round(360/1.333)=270.
            if (getMeasuredWidth() > getMeasuredHeight()) {
                if (this.mediaPlayer.getVideoWidth() > this.mediaPlayer.getVideoHeight()) {
                    float ratio = this.mediaPlayer.getVideoWidth() * 1.0F / this.mediaPlayer.getVideoHeight();
                    params.width = Math.round(Math.round(getMeasuredHeight() * 0.6F) * ratio);
                } else {
                    float ratio = this.mediaPlayer.getVideoHeight() * 1.0F / this.mediaPlayer.getVideoWidth();
                    params.width = Math.round(Math.round(getMeasuredHeight() * 0.6F) / ratio);
                }
                params.height = Math.round(getMeasuredHeight() * 0.6F);
            } else {
                // Taller or square frame: width is 60% of the frame, but under 100 px it becomes
                // frame width minus 100 dp. Height follows the aspect, e.g. a 600-wide frame and a
                // 1080x1920 video give width 360 and height round(360*1.778)=640.
                params.width = Math.round(getMeasuredWidth() * 0.6F);
                if (params.width < 100) {
                    params.width = getMeasuredWidth() - DensityUtil.dp2px(100.0F);
                }
                if (this.mediaPlayer.getVideoWidth() > this.mediaPlayer.getVideoHeight()) {
                    float ratio = this.mediaPlayer.getVideoWidth() * 1.0F / this.mediaPlayer.getVideoHeight();
                    params.height = Math.round(params.width / ratio);
                } else {
                    float ratio = this.mediaPlayer.getVideoHeight() * 1.0F / this.mediaPlayer.getVideoWidth();
                    params.height = Math.round(params.width * ratio);
                }
            }
            // Example: a 1000-wide frame with a 640 texture gives 1.5625.
            this.viewScale = (getMeasuredWidth() * 1.0F / params.width);
            // Centres the texture; a 1000x600 frame with a 640x360 texture gives margins 180 and
            // 120.
            params.leftMargin = ((getMeasuredWidth() - params.width) / 2);
            params.topMargin = ((getMeasuredHeight() - params.height) / 2);
            // Outline in texture-local coordinates: the four corners, then bottom-centre, then
            // centre.
            this.basePoints[0] = 0.0F;
            this.basePoints[1] = 0.0F;
            this.basePoints[2] = (float) params.width;
            this.basePoints[3] = 0.0F;
            this.basePoints[4] = (float) params.width;
            this.basePoints[5] = (float) params.height;
            this.basePoints[6] = 0.0F;
            this.basePoints[7] = (float) params.height;
            this.basePoints[8] = (params.width / 2.0F);
            this.basePoints[9] = (float) params.height;
            this.basePoints[10] = (params.width / 2.0F);
            this.basePoints[11] = (params.height / 2.0F);
            // Fresh placement moves the matrix to the centred margins. On recover the matrix keeps
            // its current values, e.g. those from setButtonsMatrix, and the saved margins, scale
            // and rotation go to the texture.
            if (!this.recover) {
                this.buttonsMatrix.postTranslate(params.leftMargin, params.topMargin);
            } else {
                params.leftMargin = this.textureLeft;
                params.topMargin = this.textureTop;
                this.textureView.setScaleX(this.textureScale);
                this.textureView.setScaleY(this.textureScale);
                this.textureView.setRotation(this.textureDegree);
            }
            FrameLayout.LayoutParams btnViewParams = (FrameLayout.LayoutParams) this.buttonView.getLayoutParams();
            // Centres the badge over the texture, e.g. left 180 + (640 - 96)/2 = 452 for a 96 px
            // badge.
            btnViewParams.leftMargin = (params.leftMargin + (params.width - this.buttonView.getWidth()) / 2);
            btnViewParams.topMargin = (params.topMargin + (params.height - this.buttonView.getHeight()) / 2);
            this.buttonView.setRotation(this.textureDegree);
            this.buttonView.setLayoutParams(btnViewParams);
            // Refreshes cornerPoints from the matrix so the outline matches the placed texture.
            this.buttonsMatrix.mapPoints(this.cornerPoints, this.basePoints);
            this.textureLeft = params.leftMargin;
            this.textureTop = params.topMargin;
            this.textureView.setLayoutParams(params);
            retriever.release();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Frees the surface and player and clears the poller. Afterwards mediaPlayer is null, so
     * methods that use it need a new player from resetPlayer or onSurfaceTextureAvailable.
     */
    public void release() {
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        this.mediaPlayer.release();
        this.mediaPlayer = null;
        this.messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Restarts the clip from clipStartTime and hides the badge. It does nothing when the span
     * exceeds the duration, and unlike playClip it does not start the poller.
     */
    public void replayClip() {
        if (this.clipEndTime - this.clipStartTime <= this.videoBean.getEndPosition()) {
            this.mediaPlayer.seekTo((int) this.clipStartTime);
            this.mediaPlayer.start();
            this.buttonView.setAlpha(0);
        }
    }

    /**
     * Rotates the outline around its current centre and adds the angle to the views, which rotate
     * around their own centres.
     */
    public void rotateBy(float rotateAngle) {
        this.buttonsMatrix.postRotate(rotateAngle, this.cornerPoints[10], this.cornerPoints[11]);
        this.buttonsMatrix.mapPoints(this.cornerPoints, this.basePoints);
        this.textureDegree += rotateAngle;
        this.textureView.setRotation(this.textureDegree);
        this.buttonView.setRotation(this.textureDegree);
    }

    /**
     * Multiplies the stored scale and scales the outline about its centre by the same factor, e.g.
     * factor 2 doubles each corner's distance from the centre.
     */
    public void scaleBy(float factor) {
        this.textureScale *= factor;
        this.textureView.setScaleX(this.textureScale);
        this.textureView.setScaleY(this.textureScale);
        this.buttonsMatrix.postScale(factor, factor, this.cornerPoints[10], this.cornerPoints[11]);
        this.buttonsMatrix.mapPoints(this.cornerPoints, this.basePoints);
    }

    /**
     * Replaces the matrix without remapping cornerPoints; restoreTransform or prepareVideo does
     * that.
     */
    public void setButtonsMatrix(float[] values) {
        this.buttonsMatrix.setValues(values);
    }

    public void setClipEndTime(long clipEndTime) {
        this.clipEndTime = clipEndTime;
    }

    public void setClipStartTime(long clipStartTime) {
        this.clipStartTime = clipStartTime;
        // Seeks immediately so the shown frame matches the new start; setClipEndTime only stores
        // its value.
        this.mediaPlayer.seekTo((int) clipStartTime);
    }

    /**
     * Shows the badge at full int alpha 255 when editable, otherwise hides it.
     */
    public void setEdit(boolean editable) {
        if (editable) {
            this.buttonView.setAlpha(255);
        } else {
            this.buttonView.setAlpha(0);
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }

    public void setRecover(boolean recover) {
        this.recover = recover;
    }

    public void setTextureDegree(float textureDegree) {
        this.textureDegree = textureDegree;
    }

    public void setTextureLeft(int textureLeft) {
        this.textureLeft = textureLeft;
    }

    public void setTextureScale(float textureScale) {
        this.textureScale = textureScale;
    }

    public void setTextureTop(int textureTop) {
        this.textureTop = textureTop;
    }

    public void setVideoActionListener(VideoActionListener listener) {
        this.videoActionListener = listener;
    }

    /**
     * Maps an int level to player gain on both channels, e.g. 5000 gives 0.5 and 10000 gives full
     * volume.
     */
    public void setVolume(int volume) {
        this.volume = (volume / 10000.0F);
        this.mediaPlayer.setVolume(this.volume, this.volume);
    }

    /**
     * Pausing shows the play icon. Starting shows the pause icon, after a finished run first seeks
     * back to clipStartTime. Either way the badge fades from 255 to 0 over one second through the
     * ImageView int alpha setter.
     */
    public void togglePlayback() {
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.buttonView.setImageResource(ResourceIds.ic_video_play);
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this.buttonView, "alpha", new int[]{255, 0});
            objectAnimator.setDuration(1000L);
            objectAnimator.start();
        } else {
            if (this.completed) {
                this.mediaPlayer.seekTo((int) this.clipStartTime);
                this.completed = false;
            }
            this.mediaPlayer.start();
            this.buttonView.setImageResource(ResourceIds.ic_video_pause);
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this.buttonView, "alpha", new int[]{255, 0});
            objectAnimator.setDuration(1000L);
            objectAnimator.start();
            // The poller runs only when the range differs from the full duration; for the full
            // range the player's completion listener marks the end.
            if ((this.clipStartTime != 0L) || (this.clipEndTime != this.mediaPlayer.getDuration())) {
                this.messageHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Moves the matrix, texture margins and badge margins by the same delta so outline and views
     * stay together, and records the new texture margins.
     */
    public void translateBy(int translationX, int translationY) {
        this.buttonsMatrix.postTranslate(translationX, translationY);
        this.buttonsMatrix.mapPoints(this.cornerPoints, this.basePoints);
        FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) this.textureView.getLayoutParams();
        viewParams.leftMargin += translationX;
        viewParams.topMargin += translationY;
        this.textureLeft = viewParams.leftMargin;
        this.textureTop = viewParams.topMargin;
        this.textureView.setLayoutParams(viewParams);
        FrameLayout.LayoutParams btnViewParams = (FrameLayout.LayoutParams) this.buttonView.getLayoutParams();
        btnViewParams.leftMargin += translationX;
        btnViewParams.topMargin += translationY;
        this.buttonView.setLayoutParams(btnViewParams);
    }

    /**
     * Reapplies the saved margins, scale and rotation to the texture, remaps cornerPoints from the
     * current matrix and re-centres the badge; it pairs with setButtonsMatrix and the texture
     * setters.
     */
    public void restoreTransform() {
        FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) this.textureView.getLayoutParams();
        viewParams.leftMargin = this.textureLeft;
        viewParams.topMargin = this.textureTop;
        this.textureView.setScaleX(this.textureScale);
        this.textureView.setScaleY(this.textureScale);
        this.textureView.setRotation(this.textureDegree);
        this.buttonsMatrix.mapPoints(this.cornerPoints, this.basePoints);
        FrameLayout.LayoutParams btnViewParams = (FrameLayout.LayoutParams) this.buttonView.getLayoutParams();
        btnViewParams.leftMargin = (viewParams.leftMargin + (viewParams.width - this.buttonView.getWidth()) / 2);
        btnViewParams.topMargin = (viewParams.topMargin + (viewParams.height - this.buttonView.getHeight()) / 2);
        this.buttonView.setRotation(this.textureDegree);
        this.buttonView.setLayoutParams(btnViewParams);
        this.textureView.setLayoutParams(viewParams);
    }

    /**
     * Creates a fresh player with the same prepared and completion behaviour as initView's, but
     * with no data source or surface set.
     */
    public void resetPlayer() {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener((mp) -> seekToStart(mp));
        this.mediaPlayer.setOnCompletionListener((mp) -> onPlaybackComplete(mp));
    }

    private void seekToStart(MediaPlayer mp) {
        mediaPlayer.seekTo(0);
    }

    private void onPlaybackComplete(MediaPlayer mp) {
        completed = true;
        buttonView.setImageResource(ResourceIds.ic_video_play);
    }
}
