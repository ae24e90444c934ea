/*
 * Plays one local video, whose path arrives as the "saved_media_file" intent extra, in an
 * ExoPlayer drawn onto a SurfaceView sized from the video's first frame. onCreate calls setupUi,
 * which prepares the player and wires the play/pause, loop, seek bar, speed and info controls.
 * surfaceCreated then attaches the surface and starts from position 0. Player state callbacks fill
 * in the duration and start a Handler loop that keeps the seek bar and clock in step, and the end
 * of media either restarts (loop on) or stops that loop. The flags playing, ended and looping are
 * shared by every click handler and lifecycle callback to decide what the play button, pause and
 * resume do.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.MediaStoreHelper;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.image.singleselector.toast.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements SurfaceHolder.Callback to learn when the drawing surface exists, and
 * Player.EventListener for playback state and errors; setupUi registers both.
 */
public class VideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {

    private String mediaPath;
    private Uri mediaUri;
    private SimpleExoPlayer player;
    private SurfaceView surfaceView;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private ImageView playButton;
    private ImageView loopButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView speedHalfText;
    private TextView speedThreeQuarterText;
    private TextView speedNormalText;
    private TextView speedOneQuarterText;
    private TextView speedOneHalfText;
    private TextView speedDoubleText;
    /**
     * Starts true because playback begins without a click (onResume and surfaceCreated set
     * playWhenReady); the play button reads it to choose between pausing and resuming.
     */
    private boolean playing = true;
    /**
     * Set only when the media ends with looping off; while set, the play button and onResume
     * restart from 0 instead of resuming, and onPause leaves the player alone.
     */
    private boolean ended;
    /**
     * Flipped only by the loop button and read only when the player reports STATE_ENDED.
     */
    private boolean looping;

    /**
     * Pixel size of the first decoded frame; it sizes the surface and is also the width and height
     * shown in the info dialog.
     */
    private float videoWidth;
    private float videoHeight;
    /**
     * Copied from the MediaStore row whose DATA path equals mediaPath each time the info button is
     * pressed; they keep their previous values (null or 0 at first) when no row matches.
     */
    private String dateTaken;
    private String displayName;
    private String fileSize;
    /**
     * Length in milliseconds from the MediaStore DURATION column.
     */
    private long videoDuration;
    private String filePath;

    /**
     * Must run after super.onCreate. Any exception thrown here, for example getWidth on a null
     * frame from extractFrame, reaches the catch in onCreate and finishes the activity.
     */
    private void setupUi() {
        getWindow();
        // From M on the status bar is tinted; older versions hide it with FLAG_FULLSCREEN instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.statusBarColor));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(LayoutRes.activityVideo);
        mediaPath = getIntent().getStringExtra("saved_media_file");
        // Uses the same package-name test as extractFrame, so the player and the frame grab read
        // the same source; a null mediaPath skips the MediaStoreHelper branch and reaches
        // Uri.parse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if (mediaPath != null && !mediaPath.contains(this.getPackageName())){
                mediaUri = MediaStoreHelper.getVideoUri(this,mediaPath);
            }else {
                mediaUri = Uri.parse(mediaPath);
            }
        }else {
            mediaUri = Uri.parse(mediaPath);
        }

        FrameLayout videoContainer = findViewById(IdRes.videoContainer);
        surfaceView = findViewById(IdRes.surfaceView);
        // dateFormat uses the device time zone for the capture date, while timeFormat is pinned to
        // UTC so a millisecond count formats as elapsed time: 83000 ms shows 01:23.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        ImageView backBtn = findViewById(IdRes.backButton);
        ImageView infoBtn = findViewById(IdRes.infoButton);
        playButton = findViewById(IdRes.playButton);
        loopButton = findViewById(IdRes.loopButton);
        seekBar = findViewById(IdRes.seekBar);
        currentTimeText = findViewById(IdRes.currentTime);
        durationText = findViewById(IdRes.totalTime);
        speedHalfText = findViewById(IdRes.speedHalf);
        speedThreeQuarterText = findViewById(IdRes.speedThreeQuarter);
        speedNormalText = findViewById(IdRes.speedNormal);
        speedOneQuarterText = findViewById(IdRes.speedOneQuarter);
        speedOneHalfText = findViewById(IdRes.speedOneHalf);
        speedDoubleText = findViewById(IdRes.speedDouble);

        // The first frame's shape picks the layout: a frame narrower than it is tall takes the
        // screen height minus 240dp and derives the width; any other frame, square included, takes
        // the full screen width and derives the height.
        Bitmap bitmap = extractFrame(mediaPath);
        videoWidth = (1.0f * bitmap.getWidth());
        videoHeight = (1.0f * bitmap.getHeight());
        if (videoWidth < videoHeight) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            params.height = ScreenUtil.getScreenHeight() - DensityUtil.dp2px(240.0F);
            // Example: a 1080x1920 frame with a 2000 px screen and 240dp = 720 px gives height
            // 1280 and width round(1280 / (1920/1080)) = 720.
            params.width = Math.round((params.height) / ((1.0f * videoHeight) / (1.0f * videoWidth)));
            surfaceView.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = ScreenUtil.getScreenWidth();
            // Example: a 1920x1080 frame on a 1080 px wide screen gives height round(1080 /
            // 1.7778) = round(607.5) = 608.
            params.height = Math.round(ScreenUtil.getScreenWidth() / (videoWidth / videoHeight));
            surfaceView.setLayoutParams(params);
        }
        // The player gets its surface in surfaceCreated, because the holder's Surface cannot be
        // drawn on before that callback.
        surfaceView.getHolder().addCallback(this);
        // The player is prepared before any surface exists; playWhenReady keeps its default of
        // false until onResume or surfaceCreated sets it.
        player = ExoPlayerFactory.newSimpleInstance(this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, this.getPackageName()));
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
        player.prepare(videoSource);
        player.addListener(this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with exitAnim and no enter animation, the same exit the back key takes in
                // onKeyDown.
                VideoActivity.this.finish();
                VideoActivity.this.overridePendingTransition(0, AnimRes.exitAnim);
            }
        });
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception in this block is swallowed by the empty catch at its end, so a
                // failure anywhere here just shows no dialog.
                try {
                    String[] proj = new String[]{MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATE_TAKEN};
                    Cursor cursor = getContentResolver()
                            .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
                    // File.getPath normalises the path string, for example by dropping duplicate
                    // separators, so rows are matched against that form of mediaPath.
                    File file = new File(mediaPath);
                    if (cursor != null) {
                        // The scan does not stop at the first match; if several rows share the
                        // path, the last one's values are kept.
                        while (cursor.moveToNext()) {
                            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            if (file.getPath().equals(filePath)) {
                                displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                                fileSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                // Qualified with VideoActivity.this because the local filePath
                                // declared in this loop shadows the field.
                                VideoActivity.this.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            }
                        }
                        cursor.close();
                    }
                    View videoDescView = View.inflate(VideoActivity.this, LayoutRes.dialogVideoInfo, null);
                    TextView titleText = videoDescView.findViewById(IdRes.infoName);
                    TextView videoText = videoDescView.findViewById(IdRes.infoVideoText);
                    videoText.setVisibility(View.GONE);
                    TextView dateText = videoDescView.findViewById(IdRes.infoDate);
                    TextView widthText = videoDescView.findViewById(IdRes.infoWidth);
                    TextView heightText = videoDescView.findViewById(IdRes.infoHeight);
                    TextView durationText = videoDescView.findViewById(IdRes.infoDuration);
                    durationText.setVisibility(View.VISIBLE);
                    TextView sizeText = videoDescView.findViewById(IdRes.infoSize);
                    TextView pathText = videoDescView.findViewById(IdRes.infoPath);
                    LinearLayout closeBtn = videoDescView.findViewById(IdRes.infoClose);
                    // Cuts at the last dot to drop the extension: "clip.v2.mp4" becomes "clip.v2";
                    // a name without a dot is shown whole, and a null name prints as "null".
                    if(displayName!=null&&displayName.contains(".")){
                        displayName = displayName.substring(0,displayName.lastIndexOf("."));
                    }
                    titleText.setText(VideoActivity.this.getResources().getString(StringIds.labelName) + ": " + displayName);
                    // dateTaken holds epoch milliseconds as text; a null or non-numeric value
                    // makes Long.valueOf throw NumberFormatException and the line reads "failure".
                    try {
                        dateText.setText(VideoActivity.this.getResources().getString(StringIds.labelDate) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                    } catch (Resources.NotFoundException e) {
                        dateText.setText(VideoActivity.this.getResources().getString(StringIds.labelDate) + ": " + "failure");
                    } catch (NumberFormatException e) {
                        dateText.setText(VideoActivity.this.getResources().getString(StringIds.labelDate) + ": " + "failure");
                    }
                    // Width and height come from the decoded first frame rather than from the
                    // MediaStore row.
                    widthText.setText(VideoActivity.this.getResources().getString(StringIds.labelWidth) + ": " + Math.round(videoWidth));
                    heightText.setText(VideoActivity.this.getResources().getString(StringIds.labelHeight) + ": " + Math.round(videoHeight));
                    // The duration is formatted as a UTC clock time; from an hour on the pattern is
                    // "HH:mm:ss" (set when the player is ready), so 65 minutes shows 01:05:00.
                    durationText.setText(VideoActivity.this.getResources().getString(StringIds.labelDuration) + ": " + timeFormat.format(new Date(videoDuration)));
                    // Sizes above 1024 KB are shown in MB, others in KB, with one decimal:
                    // 5,242,880 bytes is 5120 KB, so 5.0 MB; 512,000 bytes is 500.0 KB. A
                    // non-numeric size throws into the outer catch and no dialog appears.
                    if (fileSize != null) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        if ((Long.parseLong(fileSize) / 1024f) > 1024f) {
                            sizeText.setText(VideoActivity.this.getResources().getString(StringIds.labelSize) + ": " + decimalFormat.format(Long.valueOf(fileSize) / 1024f / 1024f) + " MB");
                        } else {
                            sizeText.setText(VideoActivity.this.getResources().getString(StringIds.labelSize) + ": " + decimalFormat.format(Long.valueOf(fileSize) / 1024f) + " KB");
                        }
                    } else {
                        sizeText.setText(VideoActivity.this.getResources().getString(StringIds.labelSize) + ": " + "failure");
                    }
                    // This is the field, so it shows "null" until some press has found a matching
                    // row.
                    pathText.setText(VideoActivity.this.getResources().getString(StringIds.labelPath) + ": " + filePath);
                    final Dialog dialog = new Dialog(VideoActivity.this);
                    dialog.setContentView(videoDescView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Looks up the platform title divider by name at runtime; it is made
                    // transparent only when such a view is found in the dialog.
                    int dividerId = VideoActivity.this.getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Width 330dp, height wrapping content and vertical centring are applied to
                    // the window attributes after the dialog is shown.
                    dialog.show();
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = Math.round(DensityUtil.dp2px(330.0F));
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().setAttributes(layoutParams);
                } catch (Exception e) {

                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: after the end it restarts from 0 and clears ended; while playing it
                // pauses; while paused it resumes from the current position. The icon always
                // follows the new state.
                if (ended) {
                    ended = false;
                    playing = true;
                    if (player != null) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(DrawableRes.iconPlaying);
                    }
                } else if (playing) {
                    playing = false;
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(DrawableRes.iconPaused);
                    }
                } else {
                    playing = true;
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(DrawableRes.iconPlaying);
                    }
                }
            }
        });

        loopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag and the icon tint; the flag takes effect the next time the
                // player reports STATE_ENDED.
                if (!looping) {
                    looping = true;
                    loopButton.setImageResource(DrawableRes.iconLoopOn);
                    loopButton.setColorFilter(getResources().getColor(ColorRes.highlightColor));
                } else {
                    looping = false;
                    loopButton.setImageResource(DrawableRes.iconLoopOff);
                    loopButton.setColorFilter(Color.WHITE);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The progress the Handler loop sets each tick
                // arrives with fromUser false and is ignored here, so the loop and this listener
                // do not feed back into each other.
                if (fromUser) {
                    if (player != null) {
                        // Progress is in milliseconds because onPlayerStateChanged sets the bar's
                        // maximum to the duration. Seeking also resumes playback and clears ended.
                        player.seekTo(progress);
                        player.setPlayWhenReady(true);
                        playing = true;
                        ended = false;
                        if (playButton != null) {
                            playButton.setImageResource(DrawableRes.iconPlaying);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The six speed labels set rates 0.5, 0.75, 1, 1.25, 1.5 and 2 in that order; each
        // restarts from 0, resumes, highlights its own label and turns the other five white. With
        // player null a tap changes nothing, not even the colours.
        speedHalfText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // The one-argument PlaybackParameters changes speed only; pitch stays at 1.
                    PlaybackParameters playbackParameters = new PlaybackParameters(0.5f);
                    player.setPlaybackParameters(playbackParameters);
                    // Seeking to 0 means a speed change always restarts the video rather than
                    // continuing from the current point.
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speedHalfText.setTextColor(getResources().getColor(ColorRes.highlightColor));
                    speedThreeQuarterText.setTextColor(Color.WHITE);
                    speedNormalText.setTextColor(Color.WHITE);
                    speedOneQuarterText.setTextColor(Color.WHITE);
                    speedOneHalfText.setTextColor(Color.WHITE);
                    speedDoubleText.setTextColor(Color.WHITE);
                }
            }
        });
        speedThreeQuarterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Same steps as the 0.5 label, at 0.75.
                    PlaybackParameters playbackParameters = new PlaybackParameters(0.75f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speedHalfText.setTextColor(Color.WHITE);
                    speedThreeQuarterText.setTextColor(getResources().getColor(ColorRes.highlightColor));
                    speedNormalText.setTextColor(Color.WHITE);
                    speedOneQuarterText.setTextColor(Color.WHITE);
                    speedOneHalfText.setTextColor(Color.WHITE);
                    speedDoubleText.setTextColor(Color.WHITE);
                }
            }
        });
        speedNormalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Same steps at normal speed, 1.
                    PlaybackParameters playbackParameters = new PlaybackParameters(1f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speedHalfText.setTextColor(Color.WHITE);
                    speedThreeQuarterText.setTextColor(Color.WHITE);
                    speedNormalText.setTextColor(getResources().getColor(ColorRes.highlightColor));
                    speedOneQuarterText.setTextColor(Color.WHITE);
                    speedOneHalfText.setTextColor(Color.WHITE);
                    speedDoubleText.setTextColor(Color.WHITE);
                }
            }
        });
        speedOneQuarterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Same steps at 1.25.
                    PlaybackParameters playbackParameters = new PlaybackParameters(1.25f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speedHalfText.setTextColor(Color.WHITE);
                    speedThreeQuarterText.setTextColor(Color.WHITE);
                    speedNormalText.setTextColor(Color.WHITE);
                    speedOneQuarterText.setTextColor(getResources().getColor(ColorRes.highlightColor));
                    speedOneHalfText.setTextColor(Color.WHITE);
                    speedDoubleText.setTextColor(Color.WHITE);
                }
            }
        });
        speedOneHalfText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Same steps at 1.5.
                    PlaybackParameters playbackParameters = new PlaybackParameters(1.5f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speedHalfText.setTextColor(Color.WHITE);
                    speedThreeQuarterText.setTextColor(Color.WHITE);
                    speedNormalText.setTextColor(Color.WHITE);
                    speedOneQuarterText.setTextColor(Color.WHITE);
                    speedOneHalfText.setTextColor(getResources().getColor(ColorRes.highlightColor));
                    speedDoubleText.setTextColor(Color.WHITE);
                }
            }
        });
        speedDoubleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Same steps at 2.
                    PlaybackParameters playbackParameters = new PlaybackParameters(2f);
                    player.setPlaybackParameters(playbackParameters);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    playing = true;
                    ended = false;
                    speedHalfText.setTextColor(Color.WHITE);
                    speedThreeQuarterText.setTextColor(Color.WHITE);
                    speedNormalText.setTextColor(Color.WHITE);
                    speedOneQuarterText.setTextColor(Color.WHITE);
                    speedOneHalfText.setTextColor(Color.WHITE);
                    speedDoubleText.setTextColor(getResources().getColor(ColorRes.highlightColor));
                }
            }
        });
    }

    /**
     * Can be called repeatedly: after the first call player is null and later calls do nothing.
     * Every handler and callback null-checks player because onPlayerError, onRestart and onDestroy
     * all clear it here.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(VideoActivity.this);
            player = null;
        }
    }

    /**
     * Message 0 drives a polling loop: each tick copies the player position to the clock and the
     * seek bar, then schedules the next tick 1 ms later. The loop stops when message 0 is removed
     * (end of media, onDestroy) or when player is null.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (player != null) {
                        long current = player.getCurrentPosition();
                        currentTimeText.setText(timeFormat.format(new Date(current)));
                        // The int cast holds positions up to Integer.MAX_VALUE ms, about 24.8
                        // days.
                        seekBar.setProgress((int) current);
                        // Clearing pending ticks first keeps at most one queued, so repeated
                        // STATE_READY calls do not start parallel loops.
                        progressHandler.removeMessages(0);
                        progressHandler.sendEmptyMessageDelayed(0, 1);
                    }
                    break;
            }
        }
    };

    /**
     * On Q and later a path outside this app's package directory is read through the content Uri
     * from MediaStoreHelper. Other paths and earlier versions read the raw path.
     */
    public Bitmap extractFrame(String filePath) {
        // getFrameAtTime with no time returns a representative frame, or null when none can be
        // decoded. release runs in finally and its own exceptions are ignored, so they cannot
        // replace the result or an exception from the grab.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A null filePath throws here on Q and later, before the retriever is given a source.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !filePath.contains(this.getPackageName())){
                retriever.setDataSource(this,MediaStoreHelper.getVideoUri(this,filePath));
            }else {
                retriever.setDataSource(filePath);
            }
            return retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // STATE_READY can arrive more than once, for example after a seek or rebuffering, so
        // duration and position are read again each time.
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_READY:
                if (player != null) {
                    long duration = player.getDuration();
                    long current = player.getCurrentPosition();
                    // Videos of an hour or more switch the shared timeFormat to HH:mm:ss for the
                    // clock, this label and the info dialog; 3,725,000 ms then shows 01:02:05. No
                    // code switches it back to mm:ss.
                    if (duration >= 3600000) {
                        timeFormat.applyPattern("HH:mm:ss");
                    }
                    currentTimeText.setText(timeFormat.format(new Date(current)));
                    durationText.setText(timeFormat.format(new Date(duration)));
                    // The bar's maximum is the duration in ms, matching the millisecond progress
                    // the Handler and the seek listener use.
                    seekBar.setMax((int) duration);
                    seekBar.setProgress((int) current);
                    // Starts the polling loop; the loop clears earlier ticks itself, so a repeated
                    // start here leaves only one running.
                    progressHandler.sendEmptyMessageDelayed(0, 0);
                }
                break;
            case Player.STATE_ENDED:
                // With looping on, the end seeks to 0 and keeps playing, so ended never becomes
                // true and the polling loop continues.
                if (looping) {
                    if (player != null) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    if (playButton != null) {
                        playButton.setImageResource(DrawableRes.iconPlaying);
                    }
                    playing = true;
                    ended = false;
                } else {
                    if (playButton != null) {
                        playButton.setImageResource(DrawableRes.iconPaused);
                    }
                    // Marks the end for the play button, onPause and onResume. The polling loop is
                    // removed 100 ms later rather than at once, so a few more ticks still update
                    // the seek bar and clock.
                    ended = true;
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressHandler != null) {
                                progressHandler.removeMessages(0);
                            }
                        }
                    }, 100);
                }
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Clears player, so afterwards every control only changes icons and flags through its null
        // check, until onRestart builds a new player.
        releasePlayer();
        ToastUtil.makeText(VideoActivity.this, "error", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception from super.onCreate or setupUi closes the activity instead of crashing it;
        // the window background is cleared only when setup succeeded.
        try {
            super.onCreate(savedInstanceState);
            setupUi();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        mediaUri = null;
        // Removing message 0 ends the polling loop; a tick that still ran would find player null
        // and not reschedule.
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same exit animation as the back button and consumes the key; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, AnimRes.exitAnim);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After the end the player has already stopped and shows the paused icon, so nothing
        // changes; otherwise playback is paused and the icon switched, while playing keeps its
        // value.
        if (!ended) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            if (playButton != null) {
                playButton.setImageResource(DrawableRes.iconPaused);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Runs when the activity comes back from stopped: a fresh player is prepared from
        // mediaUri, given the holder's current surface and started from 0. Exceptions are ignored;
        // one raised after releasePlayer leaves player null and the controls inert.
        super.onRestart();
        try {
            releasePlayer();
            surfaceView.getHolder().addCallback(this);
            player = ExoPlayerFactory.newSimpleInstance(this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, this.getPackageName()));
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
            player.prepare(videoSource);
            player.addListener(this);
            player.setVideoSurface(surfaceView.getHolder().getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            playing = true;
            ended = false;
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        // Always shows the playing icon. After the end it restarts from 0 and clears ended. On
        // first launch the player exists but has no surface yet; this sets playWhenReady, and
        // surfaceCreated then seeks to 0.
        super.onResume();
        if (ended) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            playing = true;
            ended = false;
            if (playButton != null) {
                playButton.setImageResource(DrawableRes.iconPlaying);
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            if (playButton != null) {
                playButton.setImageResource(DrawableRes.iconPlaying);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs on first layout and again whenever the surface is recreated; each time it attaches
        // the surface, restarts from 0 and resets the clock to 00:00.
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            currentTimeText.setText(timeFormat.format(new Date(0)));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
