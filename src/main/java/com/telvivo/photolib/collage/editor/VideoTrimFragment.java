/*
 * Panel that trims and sets the volume of the VideoTextureView given through setVideoView. It
 * switches between three sections: a main one with trim and volume buttons, a trim section with a
 * thumbnail range bar, and a volume section with a seek bar. The image button returns to the main
 * section. FrameLoaderThread posts frames to a main-thread handler that appends them to the
 * thumbnail adapter. Range bar callbacks update the clip bounds and the time label, then replay
 * the clip. onCreateView must find the views before onActivityCreated wires them, and selectTab
 * and triggerImageClick depend on both.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.cropvideo.BubbleHandleView;
import com.telvivo.photolib.collage.cropvideo.FrameLoaderThread;
import com.telvivo.photolib.collage.cropvideo.SpaceItemDecoration;
import com.telvivo.photolib.collage.cropvideo.ThumbnailAdapter;
import com.telvivo.photolib.collage.cropvideo.TimeFormat;
import com.telvivo.photolib.collage.cropvideo.VideoEditInfo;
import com.telvivo.photolib.collage.cropvideo.VideoSpeedRangeBar;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.common.code.util.DensityUtil;
import java.util.Objects;
import com.common.code.util.ToastUtils;

import java.io.File;

public class VideoTrimFragment extends Fragment implements VideoSpeedRangeBar.OnRangeChangeListener {
    /**
     * Screen width in pixels, set in onActivityCreated and used to size thumbnail slots.
     */
    public int screenWidth;
    private View rootView;
    private View trimButton;
    private View sectionOne;
    private View sectionTwo;
    private TextView timeLabel;
    private VideoTextureView videoView;
    private VideoSpeedRangeBar trimRangeBar;
    private ThumbnailAdapter thumbAdapter;
    /**
     * Total video length read on each trim click; it is the second half of the time label.
     */
    private long durationMillis;
    private View volumeButton;
    private View sectionThree;
    private SeekBar volumeSeekBar;
    private TextView volumeLabel;
    private ImageView imageButton;
    /**
     * Runs on the main looper so the adapter is changed on the UI thread. Only what 0, carrying a
     * VideoEditInfo, is handled; other messages are ignored.
     */
    private Handler frameHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    VideoEditInfo info = (VideoEditInfo) msg.obj;
                    thumbAdapter.addThumb(info);
                    break;
            }
        }
    };

    private void generateThumbnails() {
        // Old thumbnails are cleared first, so repeated trim clicks do not append a second set.
        thumbAdapter.clearThumbs();
        // The bar takes the current clip bounds, so its handles reflect any earlier trim.
        trimRangeBar.setDuration(durationMillis);
        trimRangeBar.setTrimStartTime(videoView.getClipStartTime());
        trimRangeBar.setTrimEndTime(videoView.getClipEndTime());

        // Calculate desired thumbnail dimensions
        int slotWidth = (screenWidth - DensityUtil.dp2px(80f)) / 8;
        // The 80 dp removed matches the 40 dp item spacing on each side. Example: a 1080 px screen
        // at density 3 gives (1080 - 240) / 8 = 105, so the panel width is 106.
        int thumbnailsPanelWidth = slotWidth + 1;

        int thumbnailWidth = 60;
        int thumbnailHeight = 60;

        // Eight thumbnails are requested, one per slot.
        int thumbnailsCount = 8;
        String mediaPath = getActivity().getExternalFilesDir(null).getAbsolutePath();
        // Temporary frames go under the app's external files directory, in
        // CoolVideoEditor/tempPics.
        mediaPath = mediaPath + File.separator + "CoolVideoEditor" + File.separator + "tempPics";
        try {
            if (videoView != null) {
                new FrameLoaderThread(getContext(), thumbnailWidth, thumbnailHeight, frameHandler,
                        videoView.getVideoBean(),
                        mediaPath, 0, thumbnailsCount,
                        thumbnailsPanelWidth, 0).start();
            } else {
                ToastUtils.show("Please select a video.");
            }
        } catch (Exception e) {
            // A failure while starting the loader thread shows a short "Error!" toast.
            ToastUtils2.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    private void onTrimClick(View v) {
        if (videoView != null) {
            // The duration is read again on each click, so thumbnails and label match the current
            // video.
            durationMillis = videoView.getVideoBean().getTotalTime();
            generateThumbnails();

            // Update time label
            timeLabel.setText(TimeFormat.formatTime(videoView.getClipEndTime() - videoView.getClipStartTime()) + " / " + TimeFormat.formatTime(durationMillis));
            // Show trim layout
            sectionOne.setVisibility(View.GONE);
            // The label shows clip length over total length.
            sectionTwo.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.show("Please select a video.");
        }
    }

    private void onVolumeClick(View v) {
        if (videoView != null) {
            // Example: a volume of 0.5 gives progress 5000 and the label "50".
            volumeSeekBar.setProgress((int) (videoView.getVolume() * 10000.0));
            volumeLabel.setText((int) (videoView.getVolume() * 100.0) + "");

            // Show volume layout
            sectionOne.setVisibility(View.GONE);
            sectionThree.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.show("Please select a video.");
        }
    }

    /**
     * Brings back the main section and hides both sub-sections and this button.
     */
    private void onResetClick(View v) {
        sectionOne.setVisibility(View.VISIBLE);
        sectionTwo.setVisibility(View.GONE);
        sectionThree.setVisibility(View.GONE);
        imageButton.setVisibility(View.GONE);
    }

    @Override
    public void onStartChanged(int startTime) {
        // Label length is end minus the new start, both in the clip's time units.
        videoView.setClipStartTime(startTime);
        timeLabel.setText(TimeFormat.formatTime(videoView.getClipEndTime() - startTime) + " / " + TimeFormat.formatTime(durationMillis));
        videoView.replayClip();
    }

    @Override
    public void onEndChanged(int endTime) {
        videoView.setClipEndTime(endTime);
        timeLabel.setText(TimeFormat.formatTime(endTime - videoView.getClipStartTime()) + " / " + TimeFormat.formatTime(durationMillis));
        videoView.replayClip();
    }

    @Override
    public void onScrollPanelMoved(int i) {

    }

    @Override
    public void onBubbleClicked(BubbleHandleView bubbleHandleView) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        trimButton.setOnClickListener(this::onTrimClick);
        volumeButton.setOnClickListener(this::onVolumeClick);
        imageButton.setOnClickListener(this::onResetClick);
        // The progress is set before the listener is attached, so this initial value fires no
        // volume change.
        volumeSeekBar.setProgress(10000);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes apply only while this video is the activity's current view. The raw
                // progress goes to setVolume, and the label shows progress / 100, e.g. 7350 shows
                // "73".
                if (videoView != null && Objects.equals(videoView, ((PuzzleActivity) getActivity()).getCurrentView())) {
                    videoView.setVolume(progress);
                    volumeLabel.setText(progress / 100 + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        trimRangeBar.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new ThumbnailAdapter(getActivity(), 0);
        trimRangeBar.setAdapter(thumbAdapter);
        // screenWidth must be set here before generateThumbnails runs.
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // The range width leaves room for the 40 dp left and right item spacing added below.
        int tempScreenWidth = screenWidth - DensityUtil.dp2px(80f);
        trimRangeBar.initViews();
        trimRangeBar.setRangeWidth(tempScreenWidth);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration();
        itemDecoration.setLeftSpace(DensityUtil.dp2px(40f));
        itemDecoration.setRightSpace(DensityUtil.dp2px(40f));
        trimRangeBar.addItemDecoration(itemDecoration);
        // Registers this fragment for the start and end callbacks that trim the clip.
        trimRangeBar.setVideoTrimRangeBarListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up once, and the same root view is reused on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.H0, container, false);
            sectionOne = rootView.findViewById(ViewIds.V3);
            sectionTwo = rootView.findViewById(ViewIds.M0);
            sectionThree = rootView.findViewById(ViewIds.k);
            trimButton = rootView.findViewById(ViewIds.R4);
            volumeButton = rootView.findViewById(ViewIds.Q4);
            volumeSeekBar = rootView.findViewById(ViewIds.j);
            volumeLabel = rootView.findViewById(ViewIds.vd);
            imageButton = rootView.findViewById(ViewIds.D);
            timeLabel = rootView.findViewById(ViewIds.Gc);
            trimRangeBar = rootView.findViewById(ViewIds.Fc);
        }
        return rootView;
    }

    /**
     * Acts as a tap on the return button; does nothing before the view exists.
     */
    public void triggerImageClick() {
        if (imageButton != null) {
            imageButton.performClick();
        }
    }

    /**
     * Index 0 opens trim and 1 opens volume; other values are ignored. The click listeners exist
     * only after onActivityCreated.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                trimButton.performClick();
                break;
            case 1:
                volumeButton.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Until a view is set, the trim and volume buttons only show a "Please select a video." toast.
     */
    public void setVideoView(VideoTextureView videoView) {
        this.videoView = videoView;
    }
}
