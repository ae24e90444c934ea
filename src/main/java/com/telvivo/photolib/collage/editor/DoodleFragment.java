/*
 * Drives doodle, eraser and mosaic drawing on the DoodleView owned by the hosting PuzzleActivity,
 * together with a horizontal color list and a stroke-width seek bar that also belongs to the
 * activity. Three flags, isDoodleMode, isEraserMode and isMosaicMode, hold the tool state. The
 * toggle methods clear the flags that conflict with the tool they switch on and push the resulting
 * mode to the view, and applyDoodleMode also hands the view the current collage bitmap. Button
 * clicks, color picks and the adapter's none-selected callback all go through these toggles.
 * initViews runs once per fragment instance, on the first onActivityCreated.
 */
package com.telvivo.photolib.collage.editor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ConfigFlags;
import com.base.common.imageanim.MySeekBarView;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPickerAdapter2;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;

public class DoodleFragment extends BasePuzzleFragment implements View.OnClickListener, ColorPickerAdapter2.OnColorPickListener {

    /**
     * Log tag, the class's simple name.
     */
    public static final String TAG = DoodleFragment.class.getSimpleName();

    private View rootView;
    /**
     * This field, touchArea and strokeSeekBar are taken from PuzzleActivity in initViews rather
     * than looked up in this fragment's view.
     */
    public LinearLayout doodleLayout;
    public FrameLayout touchArea;
    public MySeekBarView strokeSeekBar;
    private RecyclerView recyclerView;
    private DoodleView doodleView;
    private ColorPickerAdapter2 colorAdapter;

    private TextView doodleLabel, eraserLabel;

    /**
     * Doodle starts selected. Turning the eraser on clears this flag and turning mosaic on sets
     * it.
     */
    public boolean isDoodleMode = true;
    public boolean isEraserMode = false;
    public boolean isMosaicMode = false;
    /**
     * Guards initViews, so listeners and the initial stroke are set up only on this instance's
     * first onActivityCreated.
     */
    private boolean isFirstResume = true;
    /**
     * Set when the eraser is chosen while mosaic is active, so that going back through the doodle
     * button restores mosaic instead of a plain color; cleared once used and on every color pick.
     */
    private boolean mosaicRequested = false;
    private ImageView eraserIcon, doodleIcon;
    private LinearLayout eraserButton, doodleButton;

    private void initViews() {
        // Requires puzzleActivity to be set before onActivityCreated; these four fields share
        // their views with the activity.
        doodleView = puzzleActivity.doodleView;
        doodleLayout = puzzleActivity.layoutStrip;
        touchArea = puzzleActivity.canvasContainer;
        strokeSeekBar = puzzleActivity.seekBarView;
        doodleView.setOnDoodlerTouchListener(new DoodleView.OnDoodleTouchListener() {
            @Override
            public void onStrokeStart() {
                // Each new stroke hides the tool strip with a 50 ms fade; the tool buttons in
                // onClick bring it back.
                AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(50);
                doodleLayout.startAnimation(fadeOut);
                doodleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStrokeEnd() {
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.doodleColorList);
        doodleIcon = (ImageView) rootView.findViewById(ViewIds.doodleIcon);
        eraserIcon = (ImageView) rootView.findViewById(ViewIds.eraserIcon);
        doodleLabel = (TextView) rootView.findViewById(ViewIds.doodleLabel);
        eraserLabel = (TextView) rootView.findViewById(ViewIds.eraserLabel);
        eraserButton = rootView.findViewById(ViewIds.eraserButton);
        doodleButton = rootView.findViewById(ViewIds.doodleButton);

        setupRecycler();
        eraserButton.setOnClickListener(this);
        doodleButton.setOnClickListener(this);

        // Forwards touches on the container to the stroke seek bar, clamped to its width.
        touchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The hit rect is in the parent's coordinates. The forwarded touch sits on the
                // seek bar's vertical center, at the touch's horizontal offset from the bar's left
                // edge.
                Rect seekBarRect = new Rect();
                strokeSeekBar.getHitRect(seekBarRect);
                float seekBarY = seekBarRect.top + seekBarRect.height() / 2;
                float seekBarX = event.getX() - seekBarRect.left;

                // Clamped to [0, width]. Example: with left 40 and width 600, a touch at x 20 maps
                // to 0 and a touch at x 700 maps to 600.
                if (seekBarX < 0) {
                    seekBarX = 0;
                } else if (seekBarX > seekBarRect.width()) {
                    seekBarX = seekBarRect.width();
                }

                // A new event with the original times, action and meta state but moved
                // coordinates; it is recycled as soon as the seek bar has handled it.
                MotionEvent tempEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), seekBarX, seekBarY, event.getMetaState());

                boolean handled = strokeSeekBar.onTouchEvent(tempEvent);
                tempEvent.recycle();
                return handled;
            }
        });

        // The default stroke is set before the seek bar is configured.
        initDoodleStroke();
        setupSizeSeekBar();
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reports picks back to onColorPicked and onNoneSelected on this fragment.
        colorAdapter = new ColorPickerAdapter2(getContext(), this);
        recyclerView.setAdapter(colorAdapter);
    }

    private void initDoodleStroke() {
        doodleView.setColor(Color.WHITE);
        // 3dp converted to pixels, e.g. 9px at density 3.
        float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        doodleView.setStrokeWidth(widthPx);
        updateDoodleUi();
    }

    /**
     * Turning the eraser on clears mosaic, applies eraser mode with a fresh collage bitmap and
     * drops the doodle flag. Turning it off only refreshes the eraser button, whose mode choice
     * then falls back to mosaic or doodle.
     */
    private void toggleEraser() {
        isEraserMode = !isEraserMode;
        updateEraserUi();
        if (isEraserMode) {
            isMosaicMode = false;
            applyDoodleMode();
            isDoodleMode = false;
            updateDoodleUi();
        }
    }

    /**
     * Mosaic on clears the eraser and marks doodle as selected in the UI; mosaic off leaves the
     * other flags as they are and only reapplies the mode.
     */
    private void toggleMosaic() {
        isMosaicMode = !isMosaicMode;
        applyDoodleMode();
        if (isMosaicMode) {
            isEraserMode = false;
            updateEraserUi();
            isDoodleMode = true;
            updateDoodleUi();
        }
    }

    /**
     * Only switching on clears the other tools. Switching off leaves both other flags unchanged,
     * and updateDoodleUi then picks the mode from them.
     */
    private void toggleDoodle() {
        isDoodleMode = !isDoodleMode;
        if (isDoodleMode) {
            isMosaicMode = false;
            applyDoodleMode();
            isEraserMode = false;
            updateEraserUi();
        }
        updateDoodleUi();
    }

    /**
     * Runs when the doodle tool is chosen again. Example: with mosaic active, pressing the eraser
     * sets mosaicRequested; pressing doodle then switches mosaic back on, selects list item 0 and
     * scrolls to it, and clears the flag. Otherwise the list highlights and scrolls to the current
     * stroke color.
     */
    private void applyColorSelection() {
        if (mosaicRequested) {
            ConfigFlags.logMessage(TAG, "切换到马赛克模式");
            isMosaicMode = true;
            applyDoodleMode();
            colorAdapter.setSelectedIndex(0);
            recyclerView.getLayoutManager().scrollToPosition(colorAdapter.getSelectedIndex());
            mosaicRequested = false;
        } else {
            int strokeColor = doodleView.getColor();
            colorAdapter.selectByColor(strokeColor);
            recyclerView.getLayoutManager().scrollToPosition(colorAdapter.getSelectedIndex());
        }
    }

    /**
     * The eraser takes precedence over mosaic here, while applyDoodleMode checks mosaic first; the
     * toggles clear the conflicting flag, so both reach the same mode.
     */
    private void updateEraserUi() {
        eraserIcon.setImageResource(isEraserMode ? ResourceIds.eraserSelected : ResourceIds.eraserNormal);
        eraserLabel.setTextColor(Color.parseColor(isEraserMode ? "#22cc9a" : "#8affffff"));
        if (isEraserMode) {
            doodleView.setMode(DoodleView.Mode.ERASER);
        } else if (isMosaicMode) {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        } else {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }
    }

    /**
     * Also reloads the collage bitmap from the activity into the view each time; the cast requires
     * the host to be a PuzzleActivity.
     */
    private void applyDoodleMode() {
        if (isMosaicMode) {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        } else if (isEraserMode) {
            doodleView.setMode(DoodleView.Mode.ERASER);
        } else {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }

        PuzzleActivity context = (PuzzleActivity) getActivity();
        Bitmap collageBitmap = context.getCollageBitmap();
        doodleView.setBitmap(collageBitmap);
    }

    /**
     * Picks the mode in the same eraser-first order as updateEraserUi.
     */
    private void updateDoodleUi() {
        doodleIcon.setImageResource(isDoodleMode ? ResourceIds.doodleSelected : ResourceIds.doodleNormal);
        doodleLabel.setTextColor(Color.parseColor(isDoodleMode ? "#22cc9a" : "#8affffff"));
        if (isEraserMode) {
            doodleView.setMode(DoodleView.Mode.ERASER);
        } else if (isMosaicMode) {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        } else {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }
    }

    @Override
    public void onColorPicked(int position, int color) {
        // Picking a real color always leaves mosaic and drops any pending mosaic restore.
        isMosaicMode = false;
        mosaicRequested = false;
        applyColor(color);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Since rootView is kept, later calls reuse the views and listeners already set here.
        if (isFirstResume) {
            initViews();
            isFirstResume = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once without a parent and reused on every later call.
            rootView = inflater.inflate(ResourceIds2.fragmentDoodle, null);
        }
        return rootView;
    }

    /**
     * If doodle is off, toggleDoodle switches it on, which clears eraser and mosaic and reloads
     * the bitmap.
     */
    protected void applyColor(int color) {
        doodleView.setColor(color);
        if (isDoodleMode) {
            updateDoodleUi();
        } else {
            toggleDoodle();
        }
    }

    protected void setupSizeSeekBar() {
        // The maximum is 25dp in pixels. Example: at density 3 the max is 75; progress is divided
        // by 3 with integer division, so progress 37 gives 12dp, which is 36px.
        int maxPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        strokeSeekBar.setMax(maxPx);
        strokeSeekBar.setOnProgressChangedListener(new MySeekBarView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(MySeekBarView seekBar, int progress, boolean fromUser) {
                float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress / 3, getResources().getDisplayMetrics());
                doodleView.setStrokeWidth(widthPx);
            }

            @Override
            public void onStartTracking(MySeekBarView seekBar) {
            }

            @Override
            public void onStopTracking(MySeekBarView seekBar) {
            }
        });
        // Starts at half the range, e.g. 37 of 75.
        strokeSeekBar.setProgress(maxPx / 2);
    }

    @Override
    public void onClick(View view) {
        // Each tool button reveals the hidden strip; pressing the tool that is already active
        // hides the strip again and changes nothing else.
        if (view == eraserButton) {
            if (doodleLayout.getVisibility() == View.GONE) {
                doodleLayout.setVisibility(View.VISIBLE);
            } else if (isEraserMode) {
                doodleLayout.setVisibility(View.GONE);
            }

            // Only the switch-on case goes on, so from here toggleEraser always turns the eraser
            // on, and the color list loses its highlight.
            if (isEraserMode) return;

            if (isMosaicMode) {
                mosaicRequested = true;
            }
            toggleEraser();
            colorAdapter.setSelectedIndex(-1);
        } else if (view == doodleButton) {
            if (doodleLayout.getVisibility() == View.GONE) {
                doodleLayout.setVisibility(View.VISIBLE);
            } else if (isDoodleMode) {
                doodleLayout.setVisibility(View.GONE);
            }

            if (isDoodleMode) return;
            toggleDoodle();
            applyColorSelection();
        }
    }

    @Override
    public void onNoneSelected(int index) {
        // A none-selected callback turns mosaic on; a mosaic that is already active stays on.
        if (!isMosaicMode) {
            toggleMosaic();
        }
    }
}
