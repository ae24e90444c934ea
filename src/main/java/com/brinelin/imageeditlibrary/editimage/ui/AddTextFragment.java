/*
 * Runs the text-editing panel of the image editor. It wires an EditText, a color list and a font
 * list to the TextStickerView owned by EditImageActivity, so typing, picking a color or choosing a
 * font changes that view's current TextPiece, and updatePanel copies the selected piece's text,
 * color and font back into the controls. setActivity must be called before onActivityCreated,
 * because initViews takes the sticker view from the activity and most methods reach into its
 * toolbar, bottom bar, pager and tag layer. showTextPanel opens editing and adds a piece when none
 * is selected; closeTextPanel also discards pieces never marked saved, while hideTextPanel only
 * deselects. Opening and closing shift each Tag in the activity's tag layer by 25 dp in opposite
 * directions, so a matching open and close leave the tags where they started.
 */
package com.brinelin.imageeditlibrary.editimage.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ConfigFlags;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPickerAdapter2;
import com.brinelin.imageeditlibrary.editimage.adapter.FontAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.SwatchColorAdapter;
import com.brinelin.imageeditlibrary.editimage.download.FontManager;
import com.brinelin.imageeditlibrary.editimage.fragment.BaseFragment;
import com.example.doodle.CircleColorView;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;

/**
 * Acts as the EditText's TextWatcher and as the listener for the swatch and font adapters, so
 * every control reports straight back to this fragment.
 */
public class AddTextFragment extends BaseFragment implements TextWatcher,
        ColorPickerAdapter2.OnColorPickListener,
        FontAdapter.OnFontSelectListener {
    public static final String TAG = AddTextFragment.class.getName();
    /**
     * Set by setActivity. If it is still null when initViews runs, textStickerView stays null,
     * initViews stops at its first use of it, and the controls after that point are never bound.
     */
    private EditImageActivity activity;
    /**
     * Inflated once and then cached, so a recreated view returns the same hierarchy with its
     * listeners already bound.
     */
    private View rootView;

    private EditText editText;
    /**
     * Same instance the activity holds; every edit made in this fragment goes through its current
     * TextPiece.
     */
    private TextStickerView textStickerView;

    private LinearLayout fontPanel, colorPanel;
    private ImageView clearButton;             // 清除文字按钮
    private ImageView colorPanelCloseButton;   // 色彩列表的关闭按钮
    private ImageView fontPanelCloseButton;    // 字体列表的关闭按钮
    private ImageView fontPanelOpenButton;
    private CircleColorView currentColorView; // 显示当前选色的view

    private View closeButton;
    private ImageView confirmButton;

    private RecyclerView colorRecyclerView;
    private SwatchColorAdapter colorAdapter;
    private RecyclerView fontRecyclerView;
    private FontAdapter fontAdapter;
    private InputMethodManager inputMethodManager;

    /**
     * Cleared after the first onActivityCreated, so initViews runs at most once per fragment
     * instance.
     */
    private boolean needsInit = true;
    /**
     * Last color passed to applyTextColor; white until the user picks one.
     */
    private int textColor = Color.WHITE;

    public static AddTextFragment newInstance() {
        AddTextFragment fragment = new AddTextFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both the input manager and the root view are created lazily, once each. isKeyboardActive and
     * hideKeyboard rely on onCreateView having set inputMethodManager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if(rootView == null) {
            // Inflated with a null parent, so the container's layout params are not applied to the
            // root.
            rootView = inflater.inflate(EditResourceIds.fragmentAddText, null);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(needsInit == true) {
            try
            {
                // Any exception from initViews is caught and dropped, and needsInit is still set
                // to false, so a failed initialization is not retried.
                initViews();
            }
            catch (Exception e)
            {
                
            }
            needsInit = false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds views and listeners. textStickerView must be assigned first because setEditText and
     * the listeners below call into it.
     */
    private void initViews() {
        if(activity != null) {
            textStickerView = activity.textStickerView;
        }

        closeButton = rootView.findViewById(ViewIds.textClose);
        editText = (EditText) rootView.findViewById(ViewIds.textInput);
        confirmButton = (ImageView) rootView.findViewById(ViewIds.textConfirm);

        closeButton.setOnClickListener(new CloseClickListener());
        confirmButton.setOnClickListener(new ShowTextPanelListener());

        editText.addTextChangedListener(this);
        // On Enter, hides the keyboard, drops focus and clears the sticker view's show-input flag,
        // so the next tap on the selected piece asks for focus again in toggleInputFocus.
        // Returning true keeps the Enter key from reaching the EditText.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER) {

                    String text = editText.getText().toString().trim();

                    hideKeyboard();
                    editText.clearFocus();

                    textStickerView.setEditText(editText);

                    if(textStickerView.isShowInputText()) {
                        textStickerView.setShowInputText(false);
                    }

                    return true;
                }
                return false;
            }
        });

        // Lets TextStickerView request or clear focus on this EditText when a selected piece is
        // tapped.
        textStickerView.setEditText(editText);

        // 色彩面板
        colorPanel = (LinearLayout) rootView.findViewById(ViewIds.colorPanel);
        // 字体面板
        fontPanel = (LinearLayout) rootView.findViewById(ViewIds.fontPanel);

        colorPanelCloseButton = (ImageView) rootView.findViewById(ViewIds.colorPanelClose);
        colorPanelCloseButton.setOnClickListener(new HideColorPanelListener());

        fontPanelCloseButton = (ImageView) rootView.findViewById(ViewIds.fontPanelClose);
        fontPanelCloseButton.setOnClickListener(new HideFontPanelListener());

        currentColorView = (CircleColorView) rootView.findViewById(ViewIds.currentColor);

        // 展开字体列表面板的按钮
        fontPanelOpenButton = (ImageView) rootView.findViewById(ViewIds.fontPanelOpen);
        fontPanelOpenButton.setOnClickListener(new ShowFontPanelListener());

        colorRecyclerView = (RecyclerView) rootView.findViewById(ViewIds.colorList);
        fontRecyclerView = (RecyclerView) rootView.findViewById(ViewIds.fontList);

        setupColorList();
        setupFontList();

        clearButton = (ImageView) rootView.findViewById(ViewIds.textClear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editText != null) {
                    // setText("") fires afterTextChanged, which empties the current piece's text
                    // and hides this button again.
                    editText.setText("");
                    clearButton.setVisibility(View.GONE);
                }
            }
        });


        colorPanel.setClickable(false);
        // Returning true consumes every touch on the color panel, so touches inside it never reach
        // the image or stickers beneath.
        colorPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Horizontal swatch list. The adapter is created once and reused when the list is set up
     * again; picks arrive in onColorPicked.
     */
    private void setupColorList() {
        // use a linear layout manager
        colorRecyclerView.setHasFixedSize(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecyclerView.setLayoutManager(linearLayoutManager);

        if(colorAdapter == null) {
            colorAdapter = new SwatchColorAdapter(getContext(), this);
        }
        colorRecyclerView.setAdapter(colorAdapter);
    }

    /**
     * Horizontal font list built like the color list. The adapter is given the host activity on
     * each setup; choices arrive in onFontSelected and onFontDownloaded.
     */
    private void setupFontList() {
        // use a linear layout manager
        fontRecyclerView.setHasFixedSize(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fontRecyclerView.setLayoutManager(linearLayoutManager);

        if(fontAdapter == null) {
            fontAdapter = new FontAdapter(getContext(), this);
        }
        fontAdapter.setActivity(getActivity());
        fontRecyclerView.setAdapter(fontAdapter);
    }

    public void showTextStickerView() {
        if(textStickerView != null) {
            textStickerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideTextStickerView() {
        if(textStickerView != null) {
            textStickerView.setVisibility(View.GONE);
        }
    }

    // 显示文本编辑面板，使编辑可见
    public void showTextPanel() {
        // Sets stickerMode to 5, adds a piece when none is selected (so updatePanel has one to
        // read), then shows the toolbar and enables scaling. If dpToPx(25.0F) gives 75, a tag at
        // topMargin 300 moves to 225, and closeTextPanel adds the 75 back. Any exception silently
        // skips the remaining steps.
        try
        {
            activity.stickerMode = 5;

            textStickerView.setVisibility(View.VISIBLE);

            editText.clearFocus();

            if(textStickerView.getCurrentTextPiece() == null) {
                textStickerView.addTextPiece();
            }

            updatePanel();

            activity.toolbarLayout.setVisibility(View.VISIBLE);
            activity.bottomBar.setVisibility(View.VISIBLE);

            if(fontAdapter != null) {
                fontAdapter.notifyDataSetChanged(); // 更新font列表
            }

            activity.imageViewTouch.setScaleEnabled(true);

            if(activity.tagStickerView.getChildCount() > 0) {
                for (int i = 0; i < activity.tagStickerView.getChildCount(); i++) {
                    Tag view = (Tag) activity.tagStickerView.getChildAt(i);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
                    params.topMargin -= DensityUtil.dpToPx(25.0F);
                }

                activity.tagStickerView.requestLayout();
                activity.tagStickerView.invalidate();
            }
        }
        catch (Exception e)
        {

        }


    }

    /**
     * Returns early when no piece is selected. Called from showTextPanel and when a piece is
     * tapped. Setting the EditText fires afterTextChanged, which writes the trimmed text back to
     * the same piece. The cursor goes to the trimmed length, so "hi " puts it at 2, before the
     * trailing space. The adapters are used without null checks, so initViews must have run.
     */
    public void updatePanel() {
        TextPiece tp = textStickerView.getCurrentTextPiece();
        if(tp == null) {
            return;
        }

        String text = tp.getText();
        int textColor = tp.getTextColor();
        String textFont = tp.getTextFont();

        ConfigFlags.logMessage(TAG, "updatePanel text: " + text);

        if(editText != null && text != null) {
            editText.setText(text);
            editText.setSelection(text.trim().length());
        }

        // Selects the matching swatch and scrolls to its index, so the list and the round preview
        // both show the piece's color.
        colorAdapter.selectByColor(textColor);
        colorRecyclerView.getLayoutManager().scrollToPosition(colorAdapter.getSelectedIndex());
        currentColorView.setColor(textColor);
        currentColorView.postInvalidate();

        fontAdapter.selectFontByPath(textFont);
        fontRecyclerView.getLayoutManager().scrollToPosition(fontAdapter.getSelectedIndex());
    }

    // 关闭文本编辑面板，移除未保存的标签
    public void closeTextPanel() {
        // Deselects before removing unsaved pieces, so the current piece is not left pointing at a
        // removed view. It then resets stickerMode to 0, returns the pager to page 0, hides every
        // panel and bar, disables scaling, and pushes the tags back down by the 25 dp that
        // showTextPanel took away.
        hideKeyboard();

        textStickerView.clearCurrentPiece();
        textStickerView.removeUnsavedPieces();

        activity.stickerMode = 0;
        activity.customViewPager.setCurrentItem(0);

        activity.toolbarLayout.setVisibility(View.GONE);
        activity.titleText.setText("");
        fontPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        activity.bottomBar.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        activity.toolbarLayout.setVisibility(View.GONE);
        activity.imageViewTouch.setScaleEnabled(false);

        try {
            //  调整Tag的位置
            if (activity.tagStickerView.getChildCount() > 0) {
                for (int i = 0; i < activity.tagStickerView.getChildCount(); i++) {
                    Tag view = (Tag) activity.tagStickerView.getChildAt(i);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    params.topMargin += DensityUtil.dpToPx(25.0F);
                }

                activity.tagStickerView.requestLayout();
                activity.tagStickerView.invalidate();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Unlike closeTextPanel, this keeps unsaved pieces, leaves the font and color panels and the
     * bottom bar as they are, and does not touch tag margins.
     */
    public void hideTextPanel() {

        textStickerView.clearCurrentPiece();

        activity.imageViewTouch.setScaleEnabled(false);
        activity.stickerMode = 0;
        activity.customViewPager.setCurrentItem(0);
        activity.toolbarLayout.setVisibility(View.GONE);
        activity.titleText.setText("");
        activity.toolbarLayout.setVisibility(View.GONE);
    }

    public void setActivity(EditImageActivity editImageActivity) {
        activity = editImageActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Sends the trimmed text to the current piece on every edit. The bottom bar becomes visible in
     * both branches; the clear button shows only while there is non-blank text, so typing "  "
     * hides it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try{
            String text = s.toString().trim();
            textStickerView.setText(text);

            if(text != null && text.length() > 0) {
                activity.bottomBar.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
            }

            if(text != null && text.length() == 0) {
                activity.bottomBar.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
            }
        }catch(Exception e){
        }
    }

    /**
     * Updates the preview circle first, then recolors the current piece and remembers the color.
     */
    @Override
    public void onColorPicked(int position, int color) {
        currentColorView.setColor(color);
        currentColorView.postInvalidate();

        applyTextColor(color);
    }

    private void applyTextColor(int color) {
        textColor = color;
        textStickerView.setTextColor(textColor);
    }

    /**
     * Positions 0 and 1 pass the adapter's path to setTextFont. Any higher position is resolved by
     * FontManager from its index and applied as a typeface, so position 3 uses
     * FontManager.getFontPath(context, 3).
     */
    @Override
    public void onFontSelected(int position, String path) {
        if(position < 2) {
            applyTextFont(path);
        }
        else {
            // 为Typeface字体文件
            applyTypeface(position);
        }
    }

    // 给当前文字标签设置字体
    private void applyTextFont(String fontPath) {
        textStickerView.setTextFont(fontPath);
    }

    private void applyTypeface(int position) {
        if(textStickerView != null) {
            textStickerView.setTextTypeface(
                    FontManager.getFontPath(getContext().getApplicationContext(), position));
        }
    }

    /**
     * Applies a font as soon as its download finishes, to whichever piece is current at that
     * moment.
     */
    @Override
    public void onFontDownloaded(int position) {
        applyTypeface(position);
    }

    @Override
    public void onNoneSelected(int position) {

    }

    /**
     * Reports InputMethodManager.isActive(), which needs inputMethodManager to have been set in
     * onCreateView.
     */
    public boolean isKeyboardActive() {
        return inputMethodManager.isActive();
    }

    public void hideKeyboard() {
        // Hides the soft keyboard only when the fragment is attached, some view has focus and the
        // input method is active; it uses the focused view's window token.
        if (getActivity() != null && getActivity().getCurrentFocus() != null && isKeyboardActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示色彩选择面板
     */
    private final class ShowTextPanelListener implements View.OnClickListener {
        /**
         * Bound to the confirm button; the only thing it does is show the color panel.
         */
        @Override
        public void onClick(View v) {
            colorPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭文本面板
     */
    private final class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            closeTextPanel();
        }
    }

    /**
     * 隐藏色彩选择面板
     */
    private final class HideColorPanelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            colorPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏字体选择面板
     */
    private final class HideFontPanelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            fontPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 显示字体选择面板
     */
    private final class ShowFontPanelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            fontPanel.setVisibility(View.VISIBLE);
        }
    }

}
