package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import network.http.api.HttpRequest;
import network.http.api.callback.TextCallback;
import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.collage.adapter.BackgroundAdapter;
import com.telvivo.photolib.collage.adapter.ColorAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.FontAdapter;
import com.telvivo.photolib.collage.adapter.ShapeAdapter;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.collage.online.FontInfo;
import com.telvivo.photolib.collage.online.FontParser;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.common.code.util.FontDirUtils;
import com.common.code.util.FragmentUtil;
import com.elder.utils.StorageUtils;
import com.example.fontlibs.StyleItemAdapter;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Response;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public class TextEditFragment extends BasePuzzleFragment implements
        BackgroundAdapter.OnBackgroundSelectListener, FontAdapter.OnFontSelectListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, HexColorFragment.ColorCallback,
        ColorListAdapter.OnColorPickedListener {

    // UI references
    private View rootView;
    private View overlayView;
    private EditText textInput;

    private FrameLayout closeOverlayFrame;
    private ImageView colorIcon;
    private ImageView bubbleToggleIcon;
    private ImageView editIcon;
    private ImageView fontIcon;
    private ImageView styleIcon;

    private SeekBar fontSizeSeekBar;
    private EditText fontSizeInput;
    private SeekBar bendingOffsetYSeekBar;
    private TextView shadowXValue;
    private EditText bendingInput;

    private RecyclerView recyclerView;  // fonts
    private RecyclerView colorListView2;
    private RecyclerView colorRecycler;
    private RecyclerView styleList;
    private LinearLayout bubbleList;
    private LinearLayout stylePanel;


    // State & control
    private boolean firstRun = true;
    private boolean alignPanelActive = false;


    // Text panel
    private StickerTextView stickerTextView;
    private StickerView stickerView;
    private ImageView bulletIcon, numberIcon;


    // Background & colour
    private HexColorFragment colorPicker;

    public ControlButtonView controlButtonView;
    private TextView cancelText;
    public int selectedIndex;

    // Colour adapter
    private ColorAdapter colorAdapter;
    private ShapeAdapter shapeAdapter;
    private StyleItemAdapter styleItemAdapter;

    // Fonts
    private FontAdapter fontAdapter;
    private ArrayList<FontInfo> colorItems;
    private String[] fontFileNames = {"PlayfairDisplay-Regular.otf", "PlayfairDisplaySC-Regular.otf", "Azedo-Light.otf",
            "Thin_Line_Font.otf", "Merak-Free.otf", "SHOWG.TTF"};

    // Utilities
    private InputMethodManager inputMethodManager;
    private Context appContext;
    private KeyboardLayoutListener keyboardListener;

    @Override
    public void onItemSelected(int position) {
        applyFontByIndex(position);
    }

    private BackgroundAdapter colorAdapter2;
    private ColorListAdapter colorAdapter3;

    private ArrayList<String> recentFonts = new ArrayList<>();
    @Override
    public void L1(Bundle savedInstanceState) {
        super.L1(savedInstanceState);

        recentFonts.add(0,"#f6e6c7");
        recentFonts.add(1,"#70d3db");
        recentFonts.add(2,"#e6c5e0");
        recentFonts.add(3,"#d2ddf5");
        recentFonts.add(4,"#c1e3e5");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // appContext is assigned in onAttach, so this read depends on onAttach having run first.
        // The list seeded above must keep five entries, because index 4 is removed here.
        String recentColor = preferences.getString("text_color", "#ffffff");
        int recentColorInt = Color.parseColor(recentColor);
        // A stored colour other than white drops the last seeded colour and goes to the front, so
        // the list stays at five entries.
        if(recentColorInt != Color.WHITE)
        {
            recentFonts.remove(4);
            recentFonts.add(0, recentColor);
        }

    }

    public void refreshTextInput() {
        if (stickerTextView != null && textInput != null) {

            textInput.setText(stickerTextView.getText());
            textInput.requestFocus();
                // Placeholder text is fully selected so typing replaces it. Real text keeps the
                // caret at the end.
                if (isPlaceholderText()) {
                    textInput.selectAll();
                } else {
                    textInput.setSelection(stickerTextView.getText().length());
                }
            // For a text view, the keyboard is hidden only while EditorFragment.bottomBar is GONE.
            // Any exception from that check is ignored.
            if (FragmentUtil.isKeyboardShown(G0())) {


                try {

                    if(EditorFragment.bottomBar.getVisibility() == View.GONE) {

                        FragmentUtil.hideKeyboard(G0());

                    }

                }catch (Exception e) {   }



            }

            String string = stickerTextView.getText();

            if (bulletIcon != null && numberIcon != null) {
                if (!TextUtils.isEmpty(string)) {
                    if (string.startsWith(" \u2022 ")) {
                        bulletIcon.setColorFilter(i1().getColor(ColorIds.highlight));
                        numberIcon.setColorFilter(Color.WHITE);
                    } else if (string.startsWith(" 1. ")) {
                        bulletIcon.setColorFilter(Color.WHITE);
                        numberIcon.setColorFilter(i1().getColor(ColorIds.highlight));
                    } else {
                        bulletIcon.setColorFilter(Color.WHITE);
                        numberIcon.setColorFilter(Color.WHITE);
                    }
                } else {
                    bulletIcon.setColorFilter(Color.WHITE);
                    numberIcon.setColorFilter(Color.WHITE);
                }
            }
        }


        // This block runs separately from the one above. showTextEditor and showStickerEditor each
        // clear the other field, so normally only one block applies.
        if (stickerView != null && textInput != null) {

            textInput.setText(stickerView.getSticker().getText());
            textInput.requestFocus();
            if (isPlaceholderText()) {
                textInput.selectAll();
            } else {
                textInput.setSelection(stickerView.getSticker().getText().length());
            }
            // Unlike the text view branch, a sticker always hides an open keyboard.
            if (FragmentUtil.isKeyboardShown(G0())) {

                try {

                    FragmentUtil.hideKeyboard(G0());

                }catch (Exception e) {   }


            }

            String string2 = stickerView.getSticker().getText();

            if (bulletIcon != null && numberIcon != null) {
                if (!TextUtils.isEmpty(string2)) {
                    if (string2.startsWith(" \u2022 ")) {
                        bulletIcon.setColorFilter(i1().getColor(ColorIds.highlight));
                        numberIcon.setColorFilter(Color.WHITE);
                    } else if (string2.startsWith(" 1. ")) {
                        bulletIcon.setColorFilter(Color.WHITE);
                        numberIcon.setColorFilter(i1().getColor(ColorIds.highlight));
                    } else {
                        bulletIcon.setColorFilter(Color.WHITE);
                        numberIcon.setColorFilter(Color.WHITE);
                    }
                } else {
                    bulletIcon.setColorFilter(Color.WHITE);
                    numberIcon.setColorFilter(Color.WHITE);
                }
            }
        }

    }

    private boolean isPlaceholderText()
    {
        boolean status = false;

        if(textInput != null) {
            String string = textInput.getText().toString().trim();

            if(string.equalsIgnoreCase("Add normal text") ||
                    string.equalsIgnoreCase("Add title") || string.equalsIgnoreCase("Add subtitle")
            || string.equalsIgnoreCase("Add small size text") || ImageUtil.isCancelled) {
                status = true;
                // Calling this clears ImageUtil.isCancelled whenever it returns true, so the flag
                // is consumed by the first call. Each branch of refreshTextInput calls it only
                // once for that reason.
                ImageUtil.isCancelled = false;
            }
        }


        return status;
    }

    public static boolean isLowerCaseText(String text) {
        // The regex must match the whole string, and "+" rejects an empty string. Text made only
        // of digits and spaces, such as "123", passes both this check and isUpperCaseText.
        return text != null && text.matches("[a-z0-9\\s]+");
    }

    public static boolean isUpperCaseText(String text) {
        return text != null && text.matches("[A-Z0-9\\s]+");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    private void downloadFontConfig(String url) {
        HttpRequest.get(url).execute(new TextCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();

                String path = StorageUtils.getAppDir(appContext) + File.separator + "fonts_cfg.txt";
                File downloadedFile = new File(path);

                FileOutputStream stream;
                try {
                    stream = new FileOutputStream(downloadedFile);

                    // UTF-8 is given explicitly so the saved file does not depend on the platform
                    // default charset.
                    Writer outWriter = new OutputStreamWriter(stream, "UTF-8");

                    outWriter.write(data);


                    outWriter.flush();
                    outWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // This check runs after the file write, so an empty body still replaces the cached
                // fonts_cfg.txt. Only the adapter is left unchanged.
                if (TextUtils.isEmpty(data)) return;

                colorItems = FontParser.parseFonts(data);

                // Each successful download builds a new adapter holding the bundled names plus the
                // parsed entries. The click listener has to be set again on it.
                fontAdapter = new FontAdapter(appContext, fontFileNames, colorItems);
                fontAdapter.setOnItemClickListener(TextEditFragment.this);

                if (recyclerView != null) recyclerView.setAdapter(fontAdapter);


            }
        });
    }


    public static TextEditFragment newInstance() {
        return new TextEditFragment();
    }



    @Override
    public void F1(Bundle savedInstanceState) {
        super.F1(savedInstanceState);

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

        layoutParams.height = DensityUtil.dpToPx(392);

        rootView.setLayoutParams(layoutParams);


        // rootView is kept across onCreateView calls, so views are bound only once. F1 is still
        // forced to a height of 392 dp every time.
        if (firstRun) {

            bindViews();


            firstRun = false;
        }

        ViewTreeObserver observer;

        // Q1 removes only the listener stored in this field.
        keyboardListener = new KeyboardLayoutListener();

        observer = rootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(keyboardListener);
    }

    public void highlightFontInList(String currentFont) {

        if(fontAdapter == null) return;

        // Bundled fonts are paths that start with "fonts" and are not inside
        // FontDirUtils.getFontDir(). Matching is by substring, so if several names match, the last
        // match sets the scroll position. currentFont must be non-null.
        if(currentFont.startsWith("fonts") &&
                !currentFont.contains(FontDirUtils.getFontDir())) {

            for(int i = 0; i < fontFileNames.length; i++) {
                if(currentFont.contains(fontFileNames[i])) {
                    fontAdapter.selectByName(currentFont);

                    if(recyclerView != null) recyclerView.g1(i);
                }
            }

        } else if(colorItems != null && colorItems.size() > 0) {

            for(int i = 0; i < colorItems.size(); i++) {
                if(currentFont.contains(colorItems.get(i).getFileName())) {

                    fontAdapter.selectByName(currentFont);

                    // Downloaded fonts sit after the six bundled entries in the list, so the
                    // scroll target is offset by 6, matching getFontPath.
                    if(recyclerView != null) recyclerView.g1(i+6);

                }
            }

        }

    }


    public void setControlButton(ControlButtonView controlButtonView) {
        this.controlButtonView = controlButtonView;
    }

    @Override
    public void onFontSelected(String fontName) {

        applyFontPath(fontName);

    }




    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void showTextEditor(StickerTextView view) {

        try {
            stickerTextView = view;
            stickerView = null;

            // Any exception here is swallowed, and the fields after the failing line are left as
            // they were.
            colorPicker.setColorSmooth(Color.parseColor(view.getFontColor()));
            if (ImageUtil.isSoundOn) {
                // Seek bar progress is the font size minus 6, so progress 0 means size 6. When
                // ImageUtil.isSoundOn is set, the size is divided by ImageUtil.zoomLevel first.
                // For example, size 30 at zoom 1.5 gives progress 14.
                fontSizeSeekBar.setProgress(Math.round(view.getFontSize() / ImageUtil.zoomLevel - 6.0F));
            } else {
                fontSizeSeekBar.setProgress(Math.round(view.getFontSize() - 6.0F));
            }

            // The text field always shows the raw rounded size, even when the seek bar value was
            // divided by the zoom level.
            fontSizeInput.setText("" + Math.round(view.getFontSize()));
            if (closeOverlayFrame != null) closeOverlayFrame.setVisibility(View.VISIBLE);

            if (colorIcon != null) {
                colorIcon.setColorFilter(Color.WHITE);
                colorIcon.setEnabled(true);
            }
            if (bubbleToggleIcon != null) bubbleToggleIcon.setVisibility(View.VISIBLE);

            if (cancelText != null) {
                cancelText.setVisibility(View.VISIBLE);
            }


        }catch (Exception e) {

        }

    }

    public void showStickerEditor(StickerView view) {

        try {
            stickerView = view;
            stickerTextView = null;

            colorPicker.setColorSmooth(Color.parseColor(view.getSticker().getTextColor()));
            if (ImageUtil.isSoundOn) {
                fontSizeSeekBar.setProgress(Math.round(view.getSticker().getTextSize() / ImageUtil.zoomLevel - 6.0F));
            } else {
                fontSizeSeekBar.setProgress(Math.round(view.getSticker().getTextSize() - 6.0F));
            }

            fontSizeInput.setText("" + Math.round(view.getSticker().getTextSize()));
            if (closeOverlayFrame != null) closeOverlayFrame.setVisibility(View.VISIBLE);

            if (colorIcon != null) {
                // Plain stickers get a greyed, disabled colour icon, and the bubble toggle and
                // cancel text are hidden.
                colorIcon.setColorFilter(0xff858585);
                colorIcon.setEnabled(false);
            }
            if (bubbleToggleIcon != null) bubbleToggleIcon.setVisibility(View.GONE);

            if (cancelText != null) {
                cancelText.setVisibility(View.GONE);
            }


        }catch (Exception e) {

        }



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.textEditLayout, null);
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        return rootView;
    }

    public void refreshFontAdapter() {
        if (fontAdapter != null) fontAdapter.j();
    }

    @Override
    public void Q1() {

        super.Q1();

        try {

            hideKeyboard();
            // Cleared here so that onCreateView fetches the service again. If hideKeyboard throws,
            // this line and the listener removal below are skipped.
            inputMethodManager = null;
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);

        }catch (Exception e) {   }

    }


    private void setupRecyclerViews() {

        colorListView2.setHasFixedSize(false);
        // The colour grid has six columns.
        GridLayoutManager layoutManager3 = new GridLayoutManager(N0(), 6);
        colorListView2.setLayoutManager(layoutManager3);



        // Adapters are created once and reused. colorAdapter3 is given the recentFonts list built
        // in L1.
        if (colorAdapter2 == null) {
            colorAdapter2 = new BackgroundAdapter(appContext, this);
            colorAdapter2.setOnItemClickListener(this);
            colorAdapter2.setMode(1);
        }
        colorListView2.setAdapter(colorAdapter2);


        colorRecycler.setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(N0(), 6);

       if (colorAdapter3 == null) {
            colorAdapter3 = new ColorListAdapter(recentFonts);
            colorAdapter3.setOnItemClickListener(this);
        }
        colorRecycler.setAdapter(colorAdapter3);
        colorRecycler.setLayoutManager(layoutManager);

    }

    @Override
    public void V1(boolean isVisibleToUser) {
        super.V1(isVisibleToUser);
        if (isVisibleToUser) {
            if (overlayView != null) overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHexColorEntered(int color) {

        try {

            // Typed hex colours are applied only while the colour overlay is shown.
            if(overlayView.getVisibility() == View.VISIBLE) {

                if (stickerTextView != null) {
                    stickerTextView.setFontColor(ColorPickerPreference.g(color));
                    stickerTextView.updateText();
                    stickerTextView.invalidate();
                }
                if (stickerView != null) {

                    stickerView.getSticker().setTextColor(ColorPickerPreference.g(color));
                    stickerView.getSticker().updateText();
                    stickerView.invalidate();
                }
            }

        }catch (Exception e) {

        }
    }

    @Override
    public void onMore() {
        ImageUtil.isEnabled = true;
        // The picker is synced to the current text colour before use.
        overlayView.setVisibility(View.VISIBLE);


        if (stickerTextView != null) {
            colorPicker.setColorSmooth(Color.parseColor(stickerTextView.getFontColor()));
        }
        if (stickerView != null) {
            colorPicker.setColorSmooth(Color.parseColor(stickerView.getSticker().getTextColor()));
        }
    }

    @Override
    public void b2() {
        super.b2();
    }


    @Override
    public void onClear() {

        EditorFragment.switchPanel((byte)0);
    }

    @Override
    public void dismiss() {
        // hidden via overlayView
        try {
            overlayView.setVisibility(View.GONE);
        }catch (Exception e) {   }
    }

    @Override
    public void g2() {
        super.g2();
        if (artList != null) {
            artList.requestLayout();
        }
    }

    @Override
    public void j2() {
        super.j2();
    }


    public String getFontPath(Context context, int position) {
        // The first six list positions hold the bundled fontFileNames, so downloaded fonts start
        // at position 6. For example, position 8 reads colorItems.get(2). Positions below 6 give a
        // negative index.
        return context.getExternalFilesDir("fonts").getAbsolutePath() + File.separator + colorItems.get(position-6).getFileName();
    }


    @Override
    public void onColorSelected(int position, String item) {
        applyTextColor(item);
    }

    @Override
    public void onGradientSelected(int position, String item, String FGColor) {
        if (stickerTextView != null) {
            // The edit listener is notified before the gradient is applied.
            stickerTextView.getOnStickerTextActionListener().onTextStickerEdit(stickerTextView);
            stickerTextView.setGradientColors(item, FGColor);
            stickerTextView.invalidate();
        }

        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerEdit(stickerView);
            stickerView.getSticker().setGradientColors(item, FGColor);
            stickerView.invalidate();
        }
    }


    @Override
    public void onColorPicked(int i) {


        if (stickerTextView != null) {
            // The edit listener is notified before the colour changes.
            stickerTextView.getOnStickerTextActionListener().onTextStickerEdit(stickerTextView);
            stickerTextView.setFontColor(ColorPickerPreference.g(i));
            stickerTextView.updateText();
            stickerTextView.invalidate();
        }


        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerEdit(stickerView);
            stickerView.getSticker().setTextColor(ColorPickerPreference.g(i));
            stickerView.getSticker().updateText();
            stickerView.invalidate();
        }
    }



    public static String formatColorHex(int color) {


        // Alpha is dropped and the hex is left-padded to six lowercase digits. For example,
        // 0xFF00FF00 gives "#00ff00" and 0x0A gives "#00000a".
        String s = Integer.toHexString(color & 0x00FFFFFF);

        while (s.length() < 6) {
            s = "0" + s;
        }

        return "#"+s;

    }


    private final class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(G0());
            }catch (Exception e) {   }

            // Every mode flag is reset before refreshStyleIcons so the icons match the main panel
            // shown next.
            boldOn = false;
            colorMode = false;
            alignLeftOn = false;
            alignPanelActive = false;
            alignMode = false;
            refreshStyleIcons();
            mainPanel.setVisibility(View.VISIBLE);
            fontPanel2.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            bubbleList.setVisibility(View.GONE);
            alignPanel3.setVisibility(View.GONE);

        }
    }

    private final class FontPanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            try {
                FragmentUtil.hideKeyboard(G0());
            }catch (Exception e) {   }


            // Turns colorMode on and shows colorPanel, hiding the other panels.
            boldOn = false;
            colorMode = true;
            alignLeftOn = false;
            alignCenterOn = false;
            alignPanelActive = false;
            alignMode = false;
            refreshStyleIcons();
            colorPanel.setVisibility(View.VISIBLE);
            fontPanel2.setVisibility(View.GONE);
            alignPanel2.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            bubbleList.setVisibility(View.GONE);
            alignPanel3.setVisibility(View.GONE);


        }
    }

    private final class ColorTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(G0());
            }catch (Exception e) {   }


            boldOn = false;
            colorMode = false;
            alignLeftOn = false;
            alignCenterOn = false;
            // Only alignPanelActive stays set, and bubbleList is the one panel shown.
            alignPanelActive = true;
            alignMode = false;
            refreshStyleIcons();
            fontPanel2.setVisibility(View.GONE);
            alignPanel2.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            bubbleList.setVisibility(View.VISIBLE);
            alignPanel3.setVisibility(View.GONE);



        }
    }

    private final class AlignClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(G0());
            }catch (Exception e) {   }


            boldOn = false;
            colorMode = false;
            alignLeftOn = false;
            alignCenterOn = false;
            alignPanelActive = false;
            // alignMode is the only flag left on, with alignPanel3 shown.
            alignMode = true;
            refreshStyleIcons();
            fontPanel2.setVisibility(View.GONE);
            alignPanel2.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            bubbleList.setVisibility(View.GONE);
            alignPanel3.setVisibility(View.VISIBLE);



        }
    }


    // Grows the text input by the amount the root view exceeds the recorded height
    public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            try {
                if (ImageUtil.offsetY != 0.0f) {
                    if (rootView.getHeight() > ImageUtil.offsetY) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textInput.getLayoutParams();
                        // Worked example: with a root height of 900 px and offsetY of 700, the
                        // input becomes 42 dp plus 200 px. An offsetY of 0 leaves the input height
                        // untouched. The cast requires the input's parent to be a FrameLayout.
                        lp.height = DensityUtil.dpToPx(42) + (int) (rootView.getHeight() - ImageUtil.offsetY);
                        textInput.setLayoutParams(lp);
                    } else {
                        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) textInput.getLayoutParams();
                        lp2.height = DensityUtil.dpToPx(42);
                        textInput.setLayoutParams(lp2);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    public void triggerPanelClick() {
        if (alignCenterIcon != null) {
            // Runs the icon's click listener as if tapped. Does nothing before the icon exists.
            alignCenterIcon.performClick();
        }
    }
}
