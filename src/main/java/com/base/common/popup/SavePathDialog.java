/*
 * Builds a dialog where the user picks an image size, an option from a string-array resource and
 * whether to skip, then reports the choice through SelectCallback. The constructor calls
 * createDialog, which inflates the layout and wires the listeners. Tapping the size or option text
 * builds its dropdown PopupWindow on first use and then toggles it; a row tap writes its text back
 * into sizeText or optionText. Confirm reads those two texts back, matches the size label against
 * the list, fills the shared Selection and then calls onSelected or onEmpty. Dismissing the dialog
 * clears both popups, and show() sizes the window after it appears.
 */
package com.base.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.ads.ConfigFlags;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.ArrayIds;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;
import java.util.ArrayList;

public class SavePathDialog {


    private String name;

    private String defaultOption;

    private String savePath;

    private SelectCallback callback;

    /**
     * Pixel offset from 7 dp, set once in the constructor; both popups open shifted left by this
     * amount from their anchor.
     */
    private int xOffset;

    /**
     * Pixel offset from 3 dp; both popups open shifted up by this amount.
     */
    private int yOffset;

    /**
     * Inverse of the checkbox state, passed to onSelected as isSkip; the checkbox starts checked,
     * so this stays false until the user unchecks it.
     */
    private boolean skipSave = false;

    /**
     * Created on the first tap of the size text and set back to null when the dialog is dismissed,
     * so the next tap builds it again.
     */
    private PopupWindow sizePopup;

    /**
     * Created on the first tap of the option text and set back to null when the dialog is
     * dismissed, like sizePopup.
     */
    private PopupWindow optionPopup;

    /**
     * Holds "label    width * height" with four spaces; confirm splits on that separator to get
     * the label back, so both sides must use the same spacing.
     */
    private TextView sizeText;

    private TextView optionText;

    /**
     * Made on the first confirm and then reused, so an item from an earlier confirm stays if a
     * later label matches nothing.
     */
    private Selection selection;

    /**
     * Null when createDialog got no context or an empty list; show() then reports onEmpty instead
     * of showing.
     */
    private Dialog dialog;

    private final int rowCount = 3;

    private final int columnCount = 2;

    /**
     * Assigned inside createDialog, so it stays null when the dialog could not be built.
     */
    public Button confirmButton;

    public SavePathDialog(Context context, String name, String defaultOption, String savePath,
                          ArrayList<SizeOption> mList, SelectCallback callback) {
        this.name = name;
        this.defaultOption = defaultOption;
        this.savePath = savePath;
        // The dip value is scaled by display density and truncated by the cast; at density 2.0, 7
        // dp gives 14 px.
        this.xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
        this.yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        this.callback = callback;
        // The callback is assigned first so that createDialog can already report onEmpty for a
        // null context or empty list.
        this.dialog = createDialog(context, mList);
    }

    /**
     * Builds the option popup without showing it; the first and second rows put options[0] and
     * options[1] into optionText, so the array needs at least two entries.
     */
    private void buildOptionPopup(Context context, final String[] options) {
        optionPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflaterUse = LayoutInflater.from(context);
        View popupLayout = inflaterUse.inflate(EditResourceIds.popup_option, null);
        optionPopup.setContentView(popupLayout);
        optionPopup.update();
        optionPopup.setOutsideTouchable(true);
        optionPopup.setFocusable(true);
        optionPopup.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.popup_background));
        LinearLayout secondItem = popupLayout.findViewById(ViewIds.option_item_second);
        LinearLayout firstItem = popupLayout.findViewById(ViewIds.option_item_first);
        firstItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options != null) {
                    optionText.setText(options[0]);
                }
                if (optionPopup != null) {
                    optionPopup.dismiss();
                }
            }
        });
        secondItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options != null) {
                    optionText.setText(options[1]);
                }
                if (optionPopup != null) {
                    optionPopup.dismiss();
                }
            }
        });
        // Touches outside are consumed here and this popup stays open; it closes through a row tap
        // or a second tap on optionText.
        optionPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the size popup without showing it. The rows read indices 0 to 2 on tap; a row past the
     * end of the list only closes the popup.
     */
    private void buildSizePopup(Context context, final ArrayList<SizeOption> mList) {
        sizePopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflaterUse = LayoutInflater.from(context);
        View popupLayout = inflaterUse.inflate(EditResourceIds.popup_size, null);
        sizePopup.setContentView(popupLayout);
        sizePopup.setOutsideTouchable(true);
        sizePopup.setFocusable(true);
        sizePopup.setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.popup_background));
        TextView sizeFixed = popupLayout.findViewById(ViewIds.size_label_first);
        TextView sizeFixed2 = popupLayout.findViewById(ViewIds.size_label_second);
        TextView sizeMax = popupLayout.findViewById(ViewIds.size_label_third);
        TextView size = popupLayout.findViewById(ViewIds.size_value_first);
        TextView size2 = popupLayout.findViewById(ViewIds.size_value_second);
        TextView sizeMax2 = popupLayout.findViewById(ViewIds.size_value_third);

        // Row texts are filled only when the list has exactly three entries; with any other count
        // the rows keep the layout's own text.
        if (mList != null && mList.size() == rowCount) {
            sizeFixed.setText(mList.get(0).getLabel());
            sizeFixed2.setText(mList.get(1).getLabel());
            sizeMax.setText(mList.get(2).getLabel());
            size.setText(mList.get(0).describe());
            size2.setText(mList.get(1).describe());
            sizeMax2.setText(mList.get(2).describe());
        }


        LinearLayout sizeCheck = popupLayout.findViewById(ViewIds.size_item_first);
        LinearLayout sizeCheck2 = popupLayout.findViewById(ViewIds.size_item_second);
        LinearLayout sizeCheckMax = popupLayout.findViewById(ViewIds.size_item_third);

        // The first row does not check the list size; createDialog only builds the dialog when the
        // list has at least one entry.
        sizeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList != null) {
                    SizeOption item = mList.get(0);
                    // Same format as the initial text in createDialog, e.g. label "HD" with 1280
                    // by 720 gives "HD    1280 * 720".
                    sizeText.setText(item.getLabel() + "    " + item.describe());
                }
                if (sizePopup != null) {
                    sizePopup.dismiss();
                }
            }
        });
        sizeCheck2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList != null && mList.size() > 1) {
                    SizeOption item = mList.get(1);
                    sizeText.setText(item.getLabel() + "    " + item.describe());
                }
                if (sizePopup != null) {
                    sizePopup.dismiss();
                }
            }
        });
        sizeCheckMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList != null && mList.size() > 2) {
                    SizeOption item = mList.get(2);
                    sizeText.setText(item.getLabel() + "    " + item.describe());
                }
                if (sizePopup != null) {
                    sizePopup.dismiss();
                }
            }
        });

        // Unlike the option popup, a touch outside closes this popup and is consumed.
        sizePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    sizePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public Dialog createDialog(final Context context, final ArrayList<SizeOption> mList) {
        // A null context or a null or empty list yields no dialog; onEmpty fires here, and show()
        // fires it again later because the field is null.
        if (context == null || mList == null || mList.size() == 0) {
            if (callback != null) {
                callback.onEmpty();
            }
            return null;
        }
        // Resource entries for the option popup; it is built from this array on the first tap.
        final String[] lst = context.getResources().getStringArray(ArrayIds.option_items);
        LayoutInflater factory = LayoutInflater.from(context);
        View myView = factory.inflate(EditResourceIds.dialog_save_path, null);

        TextView sizeTextView = myView.findViewById(ViewIds.size_text);
        optionText = myView.findViewById(ViewIds.option_text);
        RelativeLayout sizeLayout = myView.findViewById(ViewIds.size_layout);
        TextView pathText = myView.findViewById(ViewIds.path_text);
        CheckBox checkBox = myView.findViewById(ViewIds.skip_check);
        confirmButton = myView.findViewById(ViewIds.confirm_button);
        FrameLayout openLayout = myView.findViewById(ViewIds.open_layout);
        LinearLayout savePathLayout = myView.findViewById(ViewIds.save_path_layout);
        myView.findViewById(ViewIds.save_path_open);
        sizeText = sizeTextView;
        sizeLayout.setVisibility(View.VISIBLE);
        confirmButton.setAllCaps(false);
        confirmButton.setText(StringRes.confirm);
        // The size row starts on the first list entry, whatever defaultOption is.
        sizeText.setText(mList.get(0).getLabel() + "    " + mList.get(0).describe());
        optionText.setText(defaultOption);
        sizeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Three cases: a built popup that is hidden is shown, a showing one is dismissed,
                // and a null one is built and then shown.
                if (sizePopup != null && !sizePopup.isShowing()) {
                    sizePopup.showAsDropDown(sizeText, -xOffset, -yOffset);
                } else if (sizePopup != null && sizePopup.isShowing()) {
                    sizePopup.dismiss();
                } else {
                    buildSizePopup(context, mList);
                    sizePopup.showAsDropDown(sizeText, -xOffset, -yOffset);

                }

            }
        });
        optionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same toggle as the size text: show when hidden, dismiss when showing, build and
                // show when null.
                if (optionPopup != null && !optionPopup.isShowing()) {
                    optionPopup.showAsDropDown(optionText, -xOffset, -yOffset);
                } else if (optionPopup != null && optionPopup.isShowing()) {
                    optionPopup.dismiss();
                } else {
                    buildOptionPopup(context, lst);
                    optionPopup.showAsDropDown(optionText, -xOffset, -yOffset);

                }

            }
        });

        // Reset so that a new dialog always starts from "do not skip", matching the checked box
        // below.
        skipSave = false;
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                skipSave = !isChecked;
            }
        });
        // Only the folder part of the save path is shown
        int lastIndex = savePath.lastIndexOf(File.separator);
        // Keeps everything before the last separator, e.g. "/storage/Pictures/a.png" becomes
        // "/storage/Pictures"; the path must contain a separator or substring gets -1 and throws.
        String displayPath = savePath.substring(0, lastIndex);
        ConfigFlags.logMessage("test","savePath: " + displayPath);
        pathText.setText(displayPath);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    String sizeString = sizeText.getText().toString();
                    // Splits on the four spaces that the size rows write, so "HD    1280 * 720"
                    // gives "HD" in element 0.
                    String[] splitSize = sizeString.split("    ");
                    String sizeString_w = splitSize[0];
                    String pathString = optionText.getText().toString();

                    if (selection == null) {
                        selection = new Selection();
                    }
                    // Checks every entry by label; with duplicate labels the last match wins, and
                    // with no match the item from an earlier confirm, or null, remains.
                    for (int i = 0; i < mList.size(); i++) {
                        SizeOption size = mList.get(i);
                        if (size != null && sizeString_w.equals(size.getLabel())) {
                            selection.setItem(size);
                        }
                    }
                    selection.setText(pathString);
                    // Uses the field, which holds the value createDialog returned, not the local
                    // Dialog declared further down.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (callback != null) {
                        // onSelected needs both a non-empty option text and a matched item;
                        // otherwise the caller gets onEmpty.
                        if (selection != null && !TextUtils.isEmpty(selection.getText()) && selection.getItem() != null) {
                            callback.onSelected(selection, skipSave);
                        } else {
                            callback.onEmpty();
                        }
                    }
                } catch (Exception e) {
                }

            }
        });

        // This local shadows the field; the constructor stores the returned value in the field.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(myView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Looks up the platform title divider by name; where it exists it is made fully
        // transparent, and where it does not the step is skipped.
        int titleId = context.getResources().getIdentifier("android:id/titleDivider", null,
                null);
        View titleDivider = dialog.findViewById(titleId);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.alpha(0));
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Dropping both popups here means the next dialog builds fresh ones instead of
                // reusing windows that belong to a dismissed dialog.
                sizePopup = null;
                optionPopup = null;
            }
        });
        // A touch outside does not cancel the dialog, but the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;
    }

    public void show() {
        if (dialog != null) {
            try {
                dialog.show();
                // Window attributes are set after show(), giving a 305 dp width, content height
                // and vertical centring.
                WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
                lParams.width = Math.round(DensityUtil.dpToPx(305));
                lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lParams.gravity = Gravity.CENTER_VERTICAL;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(lParams);
            } catch (Exception e) {
            }
        } else {
            // No dialog was built, so the caller gets onEmpty instead.
            if (callback != null) {
                callback.onEmpty();
            }

        }

    }

}
