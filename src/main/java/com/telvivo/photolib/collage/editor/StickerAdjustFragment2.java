/*
 * Connects two seek bar and text field pairs to the activity's current view, but only when that
 * view is a StickerView. Dragging a bar only copies its value into the field. The sticker changes
 * only when the drag ends or when the field's DONE or NEXT action fires, and each time the code
 * calls the setter, then applyRoundedBorder, then invalidate. syncControls copies the sticker's
 * values back into the controls. Edits made before setActivity fail inside the try blocks and are
 * dropped.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.common.code.util.FragmentUtil;

/**
 * Panel for the selected image sticker's border: the border width (0 to 100) and the "size" value
 * (0 to 400), its corner radius, redrawn through applyRoundedBorder. Each value
 * has a seek bar and a text field that mirror each other.
 */
public class StickerAdjustFragment2 extends Fragment {
    /**
     * Inflated in onCreateView, and read by onActivityCreated and resetHeight.
     */
    private View rootView;
    private PuzzleActivity activity; // can be null / inactive
    /**
     * Covers the panel and swallows its touches.
     */
    private LinearLayout touchGuardLayout;
    // Border width UI
    private SeekBar borderWidthSeekBar;
    private EditText borderWidthInput;

    // Size UI
    private SeekBar sizeSeekBar;
    private EditText sizeInput;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fixes the panel at 177 dp, the same height resetHeight reapplies.
        ViewGroup.LayoutParams myParams = rootView.getLayoutParams();
        myParams.height = DensityUtil.dp2px(177.0F);
        rootView.setLayoutParams(myParams);

        touchGuardLayout = rootView.findViewById(ViewIds.stickerAdjustTouchGuard);
        // Returning true ends touch dispatch here, so touches on the panel never reach the views
        // behind it.
        touchGuardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // consume
            }
        });

        // Border width seekbar
        borderWidthSeekBar = (SeekBar) rootView.findViewById(ViewIds.alphaSeekBar);
        // The border width controls use the alpha seek bar and alpha input ids from ViewIds.
        borderWidthInput = (EditText) rootView.findViewById(ViewIds.alphaInput);
        borderWidthInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only DONE and NEXT are handled. Other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        // An empty or non-numeric entry makes valueOf throw. The catch then skips
                        // every change, and the action still counts as handled.
                        int progress = Integer.valueOf(borderWidthInput.getText().toString().trim());
                        // The field is capped at 100. For example, typing "250" gives 100. There
                        // is no lower cap here, only the bar's own range.
                        if (progress > 100) {
                            progress = 100;
                            // When setProgress changes the bar's value, onProgressChanged rewrites
                            // the field, so "250" shows as "100" afterwards.
                            borderWidthSeekBar.setProgress(progress);
                        } else {
                            borderWidthSeekBar.setProgress(progress);
                        }
                        // instanceof is false for null, so a missing selection or a non-sticker
                        // view leaves the value unapplied.
                        View currentView = activity.getCurrentView();
                        if (currentView != null && currentView instanceof StickerView) {
                            ((StickerView) currentView).getSticker().setBorderWidth(progress);
                            ((StickerView) currentView).getSticker().applyRoundedBorder();
                            ((StickerView) currentView).invalidate();
                        }
                        // The keyboard is hidden only after a value parses. Bad input leaves it
                        // open.
                        FragmentUtil.hideSoftInput(getActivity());
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }
        });
        borderWidthSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // The border is redrawn once, when the drag is released, not for each step of
                    // the drag.
                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                        try {
                            int progress = bar.getProgress();
                            View currentView = activity.getCurrentView();
                            if (currentView != null
                                    && currentView instanceof StickerView) {
                                ((StickerView) currentView).getSticker().setBorderWidth(
                                        progress);
                                ((StickerView) currentView).getSticker().applyRoundedBorder();
                                ((StickerView) currentView).invalidate();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar bar, int progress,
                                                  boolean fromUser) {
                        // This runs for every change, programmatic ones included, and keeps the
                        // field in step with the bar without touching the sticker.
                        borderWidthInput.setText(String.valueOf(progress));
                    }
                });

        sizeSeekBar = (SeekBar) rootView.findViewById(ViewIds.sizeSeekBar);
        sizeInput = (EditText) rootView.findViewById(ViewIds.sizeInput);
        sizeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        // For example, "500" becomes 400 before being set as the corner radius.
                        // Non-numeric input is dropped by the catch.
                        int progress= Integer.valueOf(sizeInput.getText().toString().trim());
                        // Same capping as for the border width, with 400 as the upper limit.
                        if(progress>400){
                            progress=400;
                            sizeSeekBar.setProgress(progress);
                        }else{
                            sizeSeekBar.setProgress(progress);
                        }
                        // The value goes to setCornerRadius, so the "size" controls drive the
                        // sticker's corner radius.
                        View currentView = activity.getCurrentView();
                        if (currentView != null && currentView instanceof StickerView) {
                            ((StickerView) currentView).getSticker().setCornerRadius(progress);
                            ((StickerView) currentView).getSticker().applyRoundedBorder();
                            ((StickerView) currentView).invalidate();
                        }
                        // The keyboard closes only after a successful parse.
                        FragmentUtil.hideSoftInput(getActivity());
                    } catch(Exception e){}
                    return true;
                }
                return false;
            }
        });
        // As with the border width, the sticker is resized only when the drag is released.
        sizeSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                        try {
                            // Reads the released bar value and applies it as the corner radius.
                            // Without a StickerView nothing changes.
                            int progress = bar.getProgress();
                            View currentView = activity.getCurrentView();
                            if (currentView != null
                                    && currentView instanceof StickerView) {
                                ((StickerView) currentView).getSticker().setCornerRadius(
                                        progress);
                                ((StickerView) currentView).getSticker().applyRoundedBorder();
                                ((StickerView) currentView).invalidate();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar bar, int progress,
                                                  boolean fromUser) {
                        // This is the same echo as for the border width: the field follows the
                        // bar, and the sticker is left alone.
                        sizeInput.setText(String.valueOf(progress));
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not kept between calls, so each call inflates a new layout.
        rootView = inflater.inflate(ResourceIds2.fragmentPhotoBorder, container, false);
        return rootView;
    }

    /**
     * Copies the current sticker's border width and size into the controls. With no activity, every
     * control is reset to 0. Each view is null-checked because this may run before the views are
     * bound.
     */
    public void syncControls() {
        if (null == activity) {
            // Reset UI
            if (borderWidthSeekBar != null) borderWidthSeekBar.setProgress(0);
            if (borderWidthInput != null) borderWidthInput.setText("0");
            if (sizeSeekBar != null) sizeSeekBar.setProgress(0);
            if (sizeInput != null) sizeInput.setText("0");
            return;
        }
        View currentView = activity.getCurrentView();
        // With no sticker selected, the controls keep their last values.
        if (currentView != null && currentView instanceof StickerView) {
            int borderWidth = ((StickerView) currentView).getSticker().getBorderWidth();
            int size = ((StickerView) currentView).getSticker().getCornerRadius();
            // setProgress already rewrites the field through onProgressChanged when the value
            // changes, and the explicit setText covers the case where the value is unchanged.
            if(borderWidthSeekBar != null)borderWidthSeekBar.setProgress(borderWidth);
            if(borderWidthInput != null) borderWidthInput.setText(String.valueOf(Math.round(borderWidth)));
            if(sizeSeekBar != null)sizeSeekBar.setProgress(size);
            if(sizeInput != null) sizeInput.setText(String.valueOf(Math.round(size)));
        }
    }

    /**
     * Does nothing before onCreateView has run.
     */
    public void resetHeight() {
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(177.0F);
            rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Must be called before the controls are used, as every edit handler reads the current view
     * through it.
     */
    public void setActivity(PuzzleActivity puzzleActivity) {
        this.activity = puzzleActivity;
    }
}
