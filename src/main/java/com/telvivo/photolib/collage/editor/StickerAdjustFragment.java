/*
 * Lets the user edit the outline of whichever sticker view the host activity reports as current,
 * and keeps the panel's controls and that sticker in step. The host must call setPuzzleActivity,
 * and onCreateView must run before onActivityCreated, which finds the views and attaches every
 * listener. After that, applyShape resizes the panel and shows the rows for a shape, and
 * syncFromSticker loads the sticker's values into the controls. Each handler fetches
 * puzzleActivity.getCurrentView() at event time, writes to its sticker only if it is a
 * StickerView, then invalidates it so it redraws. Seek bar listeners react only to user drags, but
 * the corner text fields react to every text change, including text this class sets itself.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.common.code.util.FragmentUtil;
import com.image.singleselector.file.KeyboardHeightWatcher;

/**
 * Panel for the outline of the shape sticker currently selected in PuzzleActivity: the "opacity"
 * bar is the outline width, the "shadow mode" tabs its dash style, "size" the corner radius, and
 * the four contract/expand fields the four corner radii of shape_05. Each control writes straight
 * into that sticker and redraws it. syncFromSticker copies the sticker back into the controls.
 */
public class StickerAdjustFragment extends Fragment {

    /**
     * Source of the current view for every handler. The listeners use it without a null check, so
     * setPuzzleActivity must be called before the user can touch any control; syncFromSticker
     * alone tolerates null.
     */
    private PuzzleActivity puzzleActivity;
    /**
     * Set in onCreateView and read by onActivityCreated and applyShape. While it is null,
     * applyShape only records the shape name.
     */
    private View rootView;

    /**
     * Layout that swallows every touch so taps on empty parts of the panel never fall through to
     * the views behind it.
     */
    private LinearLayout touchBlockLayout;
    /**
     * Five tabs for dash styles 0 to 4, in that order. Exactly one shows the selected background
     * at a time, and the index of that tab is kept in selectedMode.
     */
    private FrameLayout tabFrame0, tabFrame1, tabFrame2, tabFrame3, tabFrame4;
    /**
     * Range 0 to 100 in the editor-action handler, which caps typed values at 100; the value is
     * passed to setOutlineWidth.
     */
    private SeekBar opacityBar;
    private EditText opacityText;
    /**
     * Row holding the size bar and text. applyShape hides it for the shapes that get the short
     * 115dp panel.
     */
    private LinearLayout sizeContainer;
    private SeekBar sizeBar;
    private EditText sizeText;

    /**
     * Corner radius fields for corners 0 to 3, in that order. They may be absent from the layout,
     * which is why every use is null-checked or wrapped in a try block.
     */
    private EditText firstValueText, secondValueText, thirdValueText, fourthValueText;

    /**
     * Dash style the width controls apply, 0 to 4. Tab clicks set it, the width controls move it
     * from 0 to 1, and syncFromSticker copies the sticker's own value, which may lie outside 0 to
     * 4.
     */
    private int selectedMode;

    /**
     * Starts empty rather than null so the contains checks in the listeners and syncFromSticker
     * work before applyShape is first called; an empty name matches no shape.
     */
    private String shapeName = "";
    /**
     * The two rows of corner fields, shown only for names containing "shape_05" and hidden for
     * every other shape.
     */
    private LinearLayout extraControlsA;
    private LinearLayout extraControlsB;

    /**
     * Stores the shape name and, once the view exists, resizes the panel and shows only the
     * controls that suit that shape. Before onCreateView, rootView is null and only the name is
     * kept. shapeName must not be null, because every check here and in the listeners calls
     * contains on it. Once rootView is set this also relies on onActivityCreated having run, because
     * extraControlsA and extraControlsB are used without a null check.
     */
    public void applyShape(String shapeName) {
        // Stored even when the view does not exist yet, so the listeners and syncFromSticker see
        // the right shape once the panel is built.
        this.shapeName = shapeName;

        if (rootView != null) {

            // The height picks the panel size by shape: 270dp for "shape_05", which needs room for
            // the two corner rows, 115dp for the listed shapes, which have no size row, and 177dp
            // for all others. Matching is by substring, so "my_shape_42_x" counts as "shape_42".
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            // Example: "shape_05_round" gives 270dp with both corner rows and the size row
            // visible, while "shape_42" gives 115dp with the size row and corner rows hidden.
            if (this.shapeName.contains("shape_05")) {
                params.height = DensityUtil.dpToPx(270.0F);
            } else if (this.shapeName.contains("shape_06") ||
                    this.shapeName.contains("shape_08") ||
                    this.shapeName.contains("shape_28") ||
                    this.shapeName.contains("shape_42") ||
                    this.shapeName.contains("shape_43") ||
                    this.shapeName.contains("shape_44") ||
                    this.shapeName.contains("shape_48") ||
                    this.shapeName.contains("shape_50") ||
                    this.shapeName.contains("shape_57") ||
                    this.shapeName.contains("shape_61") ||
                    this.shapeName.contains("shape_62") ||
                    this.shapeName.contains("shape_63") ||
                    this.shapeName.contains("shape_64") ||
                    this.shapeName.contains("shape_65") ||
                    this.shapeName.contains("shape_66") ||
                    this.shapeName.contains("shape_67") ||
                    this.shapeName.contains("shape_68") ||
                    this.shapeName.contains("shape_69") ||
                    this.shapeName.contains("shape_70") ||
                    this.shapeName.contains("shape_71") ||
                    this.shapeName.contains("shape_72") ||
                    this.shapeName.contains("shape_73") ||
                    this.shapeName.contains("shape_74") ||
                    this.shapeName.contains("shape_75") ||
                    this.shapeName.contains("shape_76") ||
                    this.shapeName.contains("other") ||
                    this.shapeName.contains("abc") ||
                    this.shapeName.contains("number")) {
                params.height = DensityUtil.dpToPx(115.0F);
            } else {
                params.height = DensityUtil.dpToPx(177.0F);
            }
            // Setting the params again is what triggers a new layout pass; changing params.height
            // in place does not do that by itself.
            rootView.setLayoutParams(params);

            if(this.shapeName.contains("shape_05")){
                extraControlsA.setVisibility(View.VISIBLE);
                extraControlsB.setVisibility(View.VISIBLE);
            } else {
                extraControlsA.setVisibility(View.GONE);
                extraControlsB.setVisibility(View.GONE);
            }

            // This list must stay the same as the one in the height check above, so the size row
            // is hidden exactly when the panel is the short 115dp height with no room for it.
            if (this.shapeName.contains("shape_06") ||
                    this.shapeName.contains("shape_08") ||
                    this.shapeName.contains("shape_28") ||
                    this.shapeName.contains("shape_42") ||
                    this.shapeName.contains("shape_43") ||
                    this.shapeName.contains("shape_44") ||
                    this.shapeName.contains("shape_48") ||
                    this.shapeName.contains("shape_50") ||
                    this.shapeName.contains("shape_57") ||
                    this.shapeName.contains("shape_61") ||
                    this.shapeName.contains("shape_62") ||
                    this.shapeName.contains("shape_63") ||
                    this.shapeName.contains("shape_64") ||
                    this.shapeName.contains("shape_65") ||
                    this.shapeName.contains("shape_66") ||
                    this.shapeName.contains("shape_67") ||
                    this.shapeName.contains("shape_68") ||
                    this.shapeName.contains("shape_69") ||
                    this.shapeName.contains("shape_70") ||
                    this.shapeName.contains("shape_71") ||
                    this.shapeName.contains("shape_72") ||
                    this.shapeName.contains("shape_73") ||
                    this.shapeName.contains("shape_74") ||
                    this.shapeName.contains("shape_75") ||
                    this.shapeName.contains("shape_76") ||
                    this.shapeName.contains("other") ||
                    this.shapeName.contains("abc") ||
                    this.shapeName.contains("number")) {
                sizeContainer.setVisibility(View.GONE);
            } else {
                sizeContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts every panel at the default 177dp. An applyShape call that happens after this
        // point overrides the height for the current shape.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = DensityUtil.dpToPx(177.0F);
        rootView.setLayoutParams(params);

        // All lookups go through rootView, so onCreateView must have inflated the layout first; a
        // missing id yields null and a NullPointerException at the first use below.
        touchBlockLayout = rootView.findViewById(ViewIds.touchBlockLayout);

        tabFrame0 = rootView.findViewById(ViewIds.tabFrame0);
        tabFrame1 = rootView.findViewById(ViewIds.tabFrame1);
        tabFrame2 = rootView.findViewById(ViewIds.tabFrame2);
        tabFrame3 = rootView.findViewById(ViewIds.tabFrame3);
        tabFrame4 = rootView.findViewById(ViewIds.tabFrame4);

        // Consume all touches so they do not reach the views underneath the panel.
        touchBlockLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Tab 0 clears the outline: dash style, outline width and shape radius all become 0. The
        // listeners attached here use opacityBar, sizeBar and the corner fields, which are
        // assigned later in this method; that works because clicks are only delivered after this
        // method has returned.
        tabFrame0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabFrame0.setBackgroundResource(ResourceIds.tabSelectedBackground);
                tabFrame1.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);

                // These setProgress calls come from code, so the seek bar listeners see fromUser
                // false and do not write to the sticker a second time.
                opacityBar.setProgress(0);
                sizeBar.setProgress(0);

                selectedMode = 0;
                opacityText.setText("0");
                sizeText.setText("0");

                // Setting the corner fields to "0" fires their TextWatchers, which also set corner
                // radii 0 to 3 of the current sticker to 0. The try block covers a layout that
                // lacks these fields.
                try{
                    firstValueText.setText("0");
                    secondValueText.setText("0");
                    thirdValueText.setText("0");
                    fourthValueText.setText("0");
                } catch (Exception e){}

                // The sticker is looked up on each click rather than cached, so a click always
                // acts on whichever view is current at that moment.
                View currentView = puzzleActivity.getCurrentView();
                if(currentView != null && (currentView instanceof StickerView)){
                    StickerView stickerView = (StickerView) currentView;
                    stickerView.getSticker().setDashStyle(0);
                    stickerView.getSticker().setOutlineWidth(0);

                    stickerView.getSticker().setOutlineWidth(0);
                    stickerView.getSticker().setShapeRadius(0);

                    stickerView.invalidate();
                }
            }
        });

        // Tabs 1 to 4 differ only in the dash style they set. Each gives an outline of width 0 a
        // starting width of 5, so the chosen style is visible at once, and updates the bar and
        // text to match.
        tabFrame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabFrame0.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame1.setBackgroundResource(ResourceIds.tabSelectedBackground);
                tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);

                selectedMode = 1;

                View currentView = puzzleActivity.getCurrentView();
                if(currentView != null && (currentView instanceof StickerView)){
                    StickerView stickerView = (StickerView) currentView;
                    stickerView.getSticker().setDashStyle(1);

                    // A width that is already nonzero is kept. Example: width 12 and a click on
                    // this tab gives style 1 with width 12, while width 0 gives style 1 with width
                    // 5.
                    if(stickerView.getSticker().getOutlineWidth() == 0){
                        stickerView.getSticker().setOutlineWidth(5);

                        // Progress set from code does not call the bar's listener, and setText
                        // does not fire an editor action, so these two lines only update the
                        // display.
                        opacityBar.setProgress(5);
                        opacityText.setText(String.valueOf(5));
                    }

                    stickerView.getSticker().setDashStyle(1);

                    stickerView.invalidate();
                }
            }
        });

        tabFrame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabFrame0.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame1.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame2.setBackgroundResource(ResourceIds.tabSelectedBackground);
                tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);

                selectedMode = 2;

                View currentView = puzzleActivity.getCurrentView();
                if(currentView != null && (currentView instanceof StickerView)){
                    StickerView stickerView = (StickerView) currentView;
                    stickerView.getSticker().setDashStyle(2);

                    if(stickerView.getSticker().getOutlineWidth() == 0){
                        stickerView.getSticker().setOutlineWidth(5);

                        opacityBar.setProgress(5);
                        opacityText.setText(String.valueOf(5));
                    }

                    stickerView.getSticker().setDashStyle(2);

                    stickerView.invalidate();
                }
            }
        });

        tabFrame3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabFrame0.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame1.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame3.setBackgroundResource(ResourceIds.tabSelectedBackground);
                tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);

                selectedMode = 3;

                View currentView = puzzleActivity.getCurrentView();
                if(currentView != null && (currentView instanceof StickerView)){
                    StickerView stickerView = (StickerView) currentView;
                    stickerView.getSticker().setDashStyle(3);

                    if(stickerView.getSticker().getOutlineWidth() == 0){
                        stickerView.getSticker().setOutlineWidth(5);

                        opacityBar.setProgress(5);
                        opacityText.setText(String.valueOf(5));
                    }

                    stickerView.getSticker().setDashStyle(3);

                    stickerView.invalidate();
                }
            }
        });

        tabFrame4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabFrame0.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame1.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
                tabFrame4.setBackgroundResource(ResourceIds.tabSelectedBackground);

                selectedMode = 4;

                View currentView = puzzleActivity.getCurrentView();
                if(currentView != null && (currentView instanceof StickerView)){
                    StickerView stickerView = (StickerView) currentView;
                    stickerView.getSticker().setDashStyle(4);

                    if(stickerView.getSticker().getOutlineWidth() == 0){
                        stickerView.getSticker().setOutlineWidth(5);

                        opacityBar.setProgress(5);
                        opacityText.setText(String.valueOf(5));
                    }

                    stickerView.getSticker().setDashStyle(4);

                    stickerView.invalidate();
                }
            }
        });

        opacityBar = rootView.findViewById(ViewIds.opacityBar);
        opacityText = rootView.findViewById(ViewIds.opacityText);
        // Applies a typed width only when the keyboard's Done or Next action is pressed, not on
        // every keystroke. Text that is not a number throws inside the try block, so nothing
        // changes and the keyboard stays open.
        opacityText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The handler returns true for Done and Next, consuming the action even when
                // parsing failed, and false for any other action so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        int value = Integer.valueOf(opacityText.getText().toString().trim());
                        // Example: typing 250 shows the bar at 100 and applies width 100, while
                        // typing 40 applies 40.
                        if (value > 100) {
                            opacityBar.setProgress(100);
                            value = 100;
                        } else {
                            opacityBar.setProgress(value);
                        }

                        // A nonzero width with the "none" tab still selected would be stored with
                        // dash style 0, so the selection moves to tab 1 first and style 1 is what
                        // gets applied.
                        if (selectedMode == 0) {
                            tabFrame0.setBackgroundResource(ResourceIds.tabNormalBackground);
                            tabFrame1.setBackgroundResource(ResourceIds.tabSelectedBackground);
                            tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
                            tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
                            tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);

                            selectedMode = 1;
                        }


                        View currentView = puzzleActivity.getCurrentView();
                        if (currentView != null && (currentView instanceof StickerView)) {
                            ((StickerView) currentView).getSticker().setDashStyle(selectedMode);
                            ((StickerView) currentView).getSticker().setOutlineWidth(value);
                            // For a sticker where isEmbed() is true, the size bar's current value
                            // is written again along with the width. For "shape_05" that also sets
                            // all four corners to the size value. Example: bar at 40 gives corner
                            // radii 0 to 3 and the shape radius all 40, replacing any different
                            // values typed in the corner fields.
                            if (((StickerView) currentView).isEmbed()) {
                                if (shapeName.contains("shape_05")) {
                                    ((StickerView) currentView).getSticker().setCornerRadius0(sizeBar.getProgress());
                                    ((StickerView) currentView).getSticker().setCornerRadius1(sizeBar.getProgress());
                                    ((StickerView) currentView).getSticker().setCornerRadius2(sizeBar.getProgress());
                                    ((StickerView) currentView).getSticker().setCornerRadius3(sizeBar.getProgress());
                                    ((StickerView) currentView).getSticker().setShapeRadius(sizeBar.getProgress());
                                } else {
                                    ((StickerView) currentView).getSticker().setShapeRadius(sizeBar.getProgress());
                                }
                            }
                            ((StickerView) currentView).invalidate();
                        }

                        // Reached only after a successful parse, so the keyboard closes only when
                        // a value was actually applied.
                        FragmentUtil.hideSoftInput(getActivity());
                    } catch (Exception e) {
                    }

                    return true;
                }
                return false;
            }
        });
        // Drags change the width live. The fromUser check skips calls caused by setProgress from
        // code, such as the tab handlers or syncFromSticker, so those updates are not written back
        // to the sticker.
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    try {
                        // Same move from tab 0 to tab 1 as in the text handler, so dragging the
                        // width up from the "none" tab selects a visible style.
                        if (selectedMode == 0) {
                            tabFrame0.setBackgroundResource(ResourceIds.tabNormalBackground);
                            tabFrame1.setBackgroundResource(ResourceIds.tabSelectedBackground);
                            tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
                            tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
                            tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);

                            selectedMode = 1;
                        }

                        // The text field follows the drag one value at a time. setText does not
                        // fire the editor action, so this does not loop back into the handler
                        // above.
                        opacityText.setText(String.valueOf(progress));
                        View currentView = puzzleActivity.getCurrentView();
                        if (currentView != null && (currentView instanceof StickerView)) {
                            ((StickerView) currentView).getSticker().setDashStyle(selectedMode);
                            ((StickerView) currentView).getSticker().setOutlineWidth(progress);
                            if (((StickerView) currentView).isEmbed()) {
                                if (shapeName.contains("shape_05")) {
                                    ((StickerView) currentView).getSticker().setCornerRadius0(sizeBar.getProgress());
                                    ((StickerView) currentView).getSticker().setCornerRadius1(sizeBar.getProgress());
                                    ((StickerView) currentView).getSticker().setCornerRadius2(sizeBar.getProgress());
                                    ((StickerView) currentView).getSticker().setCornerRadius3(sizeBar.getProgress());
                                    ((StickerView) currentView).getSticker().setShapeRadius(sizeBar.getProgress());
                                } else {
                                    ((StickerView) currentView).getSticker().setShapeRadius(sizeBar.getProgress());
                                }
                            }
                            ((StickerView) currentView).invalidate();
                        }
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent once per drag, when the finger lifts, not on every progress step.
                // setPackage keeps the broadcast inside this app's own package.
                Intent intent = new Intent("update_svg_state_action_up");
                intent.setPackage(puzzleActivity.getPackageName());
                puzzleActivity.sendBroadcast(intent);
            }
        });

        sizeContainer = rootView.findViewById(ViewIds.sizeContainer);
        sizeBar = rootView.findViewById(ViewIds.sizeBar);
        sizeText = rootView.findViewById(ViewIds.sizeText);
        // Same Done/Next rule as the width field, but with a cap of 400. For "shape_05" one value
        // sets all four corner radii as well as the shape radius.
        sizeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        int value = Integer.valueOf(sizeText.getText().toString().trim());
                        // Example: typing 900 moves the bar to 400 and applies 400 everywhere,
                        // while typing 30 applies 30.
                        if (value > 400) {
                            sizeBar.setProgress(400);
                            value = 400;
                        } else {
                            sizeBar.setProgress(value);
                        }

                        View currentView = puzzleActivity.getCurrentView();
                        if (currentView != null && (currentView instanceof StickerView)) {
                            if (shapeName.contains("shape_05")) {
                                ((StickerView) currentView).getSticker().setCornerRadius0(value);
                                ((StickerView) currentView).getSticker().setCornerRadius1(value);
                                ((StickerView) currentView).getSticker().setCornerRadius2(value);
                                ((StickerView) currentView).getSticker().setCornerRadius3(value);

                                ((StickerView) currentView).getSticker().setShapeRadius(value);
                            } else {
                                ((StickerView) currentView).getSticker().setShapeRadius(value);
                            }
                            ((StickerView) currentView).invalidate();
                        }


                        // Filling the corner fields fires their TextWatchers, which write the same
                        // value to each corner again. The visible fields and the sticker therefore
                        // agree, and typing in one field afterwards changes only that corner.
                        if(shapeName.contains("shape_05")) {
                            try{
                                firstValueText.setText(String.valueOf(value));
                                secondValueText.setText(String.valueOf(value));
                                thirdValueText.setText(String.valueOf(value));
                                fourthValueText.setText(String.valueOf(value));
                            } catch (Exception e){}
                        }

                        FragmentUtil.hideSoftInput(getActivity());
                    } catch (Exception e) {
                    }

                    return true;
                }
                return false;
            }
        });
        // A drag on the size bar sets the shape radius live, and for "shape_05" also all four
        // corners and their fields. As with the width bar, setProgress from code is ignored
        // through the fromUser check.
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    try {
                        sizeText.setText(String.valueOf(progress));
                        View currentView = puzzleActivity.getCurrentView();
                        if (currentView != null && (currentView instanceof StickerView)) {
                            if (shapeName.contains("shape_05")) {
                                ((StickerView) currentView).getSticker().setCornerRadius0(progress);
                                ((StickerView) currentView).getSticker().setCornerRadius1(progress);
                                ((StickerView) currentView).getSticker().setCornerRadius2(progress);
                                ((StickerView) currentView).getSticker().setCornerRadius3(progress);

                                ((StickerView) currentView).getSticker().setShapeRadius(progress);
                            } else {
                                ((StickerView) currentView).getSticker().setShapeRadius(progress);
                            }
                            ((StickerView) currentView).invalidate();
                        }

                        // Each setText here runs a corner TextWatcher, which writes the corner
                        // again and invalidates once more; the result matches what was written
                        // just above.
                        if(shapeName.contains("shape_05")){
                            firstValueText.setText(String.valueOf(progress));
                            secondValueText.setText(String.valueOf(progress));
                            thirdValueText.setText(String.valueOf(progress));
                            fourthValueText.setText(String.valueOf(progress));
                        }
                    } catch (Exception e) {
                    }
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the same in-package action as the width bar, once per finished drag on the
                // size bar.
                Intent intent = new Intent("update_svg_state_action_up");
                intent.setPackage(puzzleActivity.getPackageName());
                puzzleActivity.sendBroadcast(intent);
            }
        });

        // applyShape uses these two rows without a null check, so it can only show or hide them
        // after this point.
        extraControlsA = rootView.findViewById(ViewIds.extraControlsA);
        extraControlsB = rootView.findViewById(ViewIds.extraControlsB);

        firstValueText = rootView.findViewById(ViewIds.firstValueText);
        secondValueText = rootView.findViewById(ViewIds.secondValueText);
        thirdValueText = rootView.findViewById(ViewIds.thirdValueText);
        fourthValueText = rootView.findViewById(ViewIds.fourthValueText);

        // Each field is optional in the layout. A missing one gets no listener, and the try blocks
        // elsewhere absorb the resulting null access.
        if(firstValueText != null){
            firstValueText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        if(!TextUtils.isEmpty(firstValueText.getText())){
                            int value = Math.round(Integer.valueOf(firstValueText.getText().toString().trim()));

                            View currentView = puzzleActivity.getCurrentView();
                            if (currentView != null && (currentView instanceof StickerView)) {
                                ((StickerView) currentView).getSticker().setCornerRadius0(value);
                                ((StickerView) currentView).invalidate();
                            }
                        }
                    } catch (Exception e){}
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        if(secondValueText != null){
            secondValueText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        if(!TextUtils.isEmpty(secondValueText.getText())){
                            int value = Math.round(Integer.valueOf(secondValueText.getText().toString().trim()));

                            View currentView = puzzleActivity.getCurrentView();
                            if (currentView != null && (currentView instanceof StickerView)) {
                                ((StickerView) currentView).getSticker().setCornerRadius1(value);
                                ((StickerView) currentView).invalidate();
                            }
                        }
                    } catch (Exception e){}
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        if(thirdValueText != null){
            thirdValueText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        if(!TextUtils.isEmpty(thirdValueText.getText())){
                            int value = Math.round(Integer.valueOf(thirdValueText.getText().toString().trim()));

                            View currentView = puzzleActivity.getCurrentView();
                            if (currentView != null && (currentView instanceof StickerView)) {
                                ((StickerView) currentView).getSticker().setCornerRadius2(value);
                                ((StickerView) currentView).invalidate();
                            }
                        }
                    } catch (Exception e){}
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        if(fourthValueText != null){
            fourthValueText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        if(!TextUtils.isEmpty(fourthValueText.getText())){
                            int value = Math.round(Integer.valueOf(fourthValueText.getText().toString().trim()));

                            View currentView = puzzleActivity.getCurrentView();
                            if (currentView != null && (currentView instanceof StickerView)) {
                                ((StickerView) currentView).getSticker().setCornerRadius3(value);
                                ((StickerView) currentView).invalidate();
                            }
                        }
                    } catch (Exception e){}
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // The keyboard watcher is built on getActivity() when it is not null, otherwise on puzzleActivity.
        // If both are null, no watcher is created and helper stays null.
        if(getActivity() != null) {
            // The listener asks getActivity() again when the event arrives rather than reusing the
            // instance it was built with.
            helper = new KeyboardHeightWatcher(getActivity());
            helper.setListener(new KeyboardHeightWatcher.OnKeyboardListener() {
                // Keyboard height changes are not used. Only the moment the keyboard appears is
                // reported, with the same in-package action the seek bars send when a drag ends.
                @Override
                public void onKeyboardShown(int height) {
                    Intent intent = new Intent("update_svg_state_action_up");
                    intent.setPackage(getActivity().getPackageName());
                    getActivity().sendBroadcast(intent);
                }

                @Override
                public void onKeyboardHidden(int height) {
                }
            });
        } else {
            if(puzzleActivity != null) {
                helper = new KeyboardHeightWatcher(puzzleActivity);
                helper.setListener(new KeyboardHeightWatcher.OnKeyboardListener() {
                    @Override
                    public void onKeyboardShown(int height) {
                        Intent intent = new Intent("update_svg_state_action_up");
                        intent.setPackage(puzzleActivity.getPackageName());
                        puzzleActivity.sendBroadcast(intent);
                    }

                    @Override
                    public void onKeyboardHidden(int height) {
                    }
                });
            }
        }
    }

    /**
     * The only reference this class keeps to the keyboard watcher. It is assigned in
     * onActivityCreated and not read anywhere else in this class.
     */
    private KeyboardHeightWatcher helper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. The host adds it, and
        // applyShape and onActivityCreated later change its layout height.
        rootView = inflater.inflate(ResourceIds2.fragmentStickerAdjust, container, false);

        return rootView;
    }

    /**
     * Copies the current sticker's outline width, shape radius, dash style and corner radii into
     * the controls. If puzzleActivity is null, every control is reset to zero with tab 0 selected.
     * If the current view is not a StickerView, nothing at all changes, not even selectedMode.
     * Every view field is null-checked, so this can be called before onActivityCreated has found
     * the views.
     */
    public void syncFromSticker(){
        if(puzzleActivity != null) {
            View currentView = puzzleActivity.getCurrentView();
            if (currentView != null && (currentView instanceof StickerView)) {

                int opacity = ((StickerView)currentView).getSticker().getOutlineWidth();
                int size = ((StickerView)currentView).getSticker().getShapeRadius();
                int shadowMode = ((StickerView)currentView).getSticker().getDashStyle();

                int horizContract = ((StickerView)currentView).getSticker().getCornerRadius0();
                int horizExpand = ((StickerView)currentView).getSticker().getCornerRadius1();
                int vertContract = ((StickerView)currentView).getSticker().getCornerRadius2();
                int vertExpand = ((StickerView)currentView).getSticker().getCornerRadius3();

                // Only dash styles 0 to 4 change the tab backgrounds. Any other value leaves the
                // tabs as they were, but selectedMode is still set to it below.
                if(shadowMode == 0) {
                    if(tabFrame0 != null) {
                        tabFrame0.setBackgroundResource(ResourceIds.tabSelectedBackground);
                    }
                    if(tabFrame1 != null) {
                        tabFrame1.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame2 != null) {
                        tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame3 != null) {
                        tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame4 != null) {
                        tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                } else if(shadowMode == 1){
                    if(tabFrame0 != null) {
                        tabFrame0.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame1 != null) {
                        tabFrame1.setBackgroundResource(ResourceIds.tabSelectedBackground);
                    }
                    if(tabFrame2 != null) {
                        tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame3 != null) {
                        tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame4 != null) {
                        tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                } else if(shadowMode == 2){
                    if(tabFrame0 != null) {
                        tabFrame0.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame1 != null) {
                        tabFrame1.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame2 != null) {
                        tabFrame2.setBackgroundResource(ResourceIds.tabSelectedBackground);
                    }
                    if(tabFrame3 != null) {
                        tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame4 != null) {
                        tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                } else if(shadowMode == 3){
                    if(tabFrame0 != null) {
                        tabFrame0.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame1 != null) {
                        tabFrame1.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame2 != null) {
                        tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame3 != null) {
                        tabFrame3.setBackgroundResource(ResourceIds.tabSelectedBackground);
                    }
                    if(tabFrame4 != null) {
                        tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                } else if(shadowMode == 4){
                    if(tabFrame0 != null) {
                        tabFrame0.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame1 != null) {
                        tabFrame1.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame2 != null) {
                        tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame3 != null) {
                        tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
                    }
                    if(tabFrame4 != null) {
                        tabFrame4.setBackgroundResource(ResourceIds.tabSelectedBackground);
                    }
                }


                // Progress set from code does not reach the seek bar listeners, so loading values
                // never writes them back to the sticker. SeekBar clamps the value to its own
                // range, so the bar can show less than the stored value while the text shows the
                // full number.
                if(opacityBar != null) {
                    opacityBar.setProgress(opacity);
                }
                if(opacityText != null) {
                    opacityText.setText(String.valueOf(Math.round(opacity)));
                }
                if(sizeBar != null) {
                    sizeBar.setProgress(size);
                }
                if(sizeText != null) {
                    sizeText.setText(String.valueOf(Math.round(size)));
                }

                // Setting each corner field fires its TextWatcher, so a corner shown in place of 0
                // is also stored in the sticker. Example: shape radius 30 with corner 1 at 0 shows
                // "30" in the second field and sets corner 1 to 30.
                if(shapeName.contains("shape_05")) {
                    try{

                        // A value of 0 means "not set", so the overall size is shown instead.
                        if(horizContract == 0){
                            horizContract = sizeBar.getProgress();
                        }
                        firstValueText.setText(String.valueOf(Math.round(horizContract)));

                        if(horizExpand == 0){
                            horizExpand = sizeBar.getProgress();
                        }
                        secondValueText.setText(String.valueOf(Math.round(horizExpand)));

                        if(vertContract == 0){
                            vertContract = sizeBar.getProgress();
                        }
                        thirdValueText.setText(String.valueOf(Math.round(vertContract)));

                        if(vertExpand == 0){
                            vertExpand = sizeBar.getProgress();
                        }
                        fourthValueText.setText(String.valueOf(Math.round(vertExpand)));

                    } catch (Exception e){}
                }

                // Set last, so the next width change uses the sticker's own dash style instead of
                // whatever tab was clicked before.
                selectedMode = shadowMode;
            }
        } else {
            if(tabFrame0 != null) {
                tabFrame0.setBackgroundResource(ResourceIds.tabSelectedBackground);
            }
            if(tabFrame1 != null) {
                tabFrame1.setBackgroundResource(ResourceIds.tabNormalBackground);
            }
            if(tabFrame2 != null) {
                tabFrame2.setBackgroundResource(ResourceIds.tabNormalBackground);
            }
            if(tabFrame3 != null) {
                tabFrame3.setBackgroundResource(ResourceIds.tabNormalBackground);
            }
            if(tabFrame4 != null) {
                tabFrame4.setBackgroundResource(ResourceIds.tabNormalBackground);
            }


            if(opacityBar != null) {
                opacityBar.setProgress(0);
            }
            if(opacityText != null) {
                opacityText.setText("0");
            }
            if(sizeBar != null) {
                sizeBar.setProgress(0);
            }
            if(sizeText != null) {
                sizeText.setText("0");
            }

            selectedMode = 0;
        }
    }

    /**
     * Must be called before the panel is shown. Without it, every control handler throws on its
     * first use, and syncFromSticker only resets the controls.
     */
    public void setPuzzleActivity(PuzzleActivity puzzleActivity) {
        this.puzzleActivity = puzzleActivity;
    }
}
