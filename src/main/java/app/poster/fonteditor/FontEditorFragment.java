/*
 * Drives a text-styling panel that restyles one bound canvas view, either a FrameTextView or a
 * FrameTagView, held in currentView. A host binds that view with bindTextView or bindTagView,
 * which store it and move the sliders, number fields, icons and list selections to match its
 * current state; after that, slider listeners, adapter callbacks, icon clicks and the text watcher
 * write their values straight into currentView and redraw it. Six bottom buttons choose one
 * sub-panel at a time through selection flags that refreshPanelIcons turns into icons, and three
 * tabs swap the main, font and effect panels. The font list joins six bundled font files with
 * entries parsed from a fonts_cfg.txt cache in the font folder, which is downloaded first when it
 * is absent. Views are looked up in onActivityCreated, so the bind methods need it to have run,
 * while the trigger methods do nothing before then.
 */
package app.poster.fonteditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.poster.ColorIds;
import app.resid.DrawableRes;
import app.resid.LayoutRes;
import app.poster.ViewIds;

import com.telvivo.photolib.collage.adapter.BackgroundAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.FontAdapter;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.collage.editor.HexColorFragment;
import com.telvivo.photolib.collage.online.FontInfo;
import com.telvivo.photolib.collage.online.FontParser;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.FontDirUtils;
import com.common.code.util.FragmentUtil;
import com.example.fontlibs.ArtAdapter;
import com.example.fontlibs.BubbleAdapter;
import com.example.fontlibs.FontColorAdapter;
import com.example.fontlibs.GridSpacingItemDecoration;
import com.example.fontlibs.OutlineColorAdapter;
import com.example.fontlibs.SpacingItemDecoration;
import com.example.fontlibs.StyleItemAdapter;
import com.image.singleselector.file.KeyboardHeightWatcher;
import com.lzy.okgo.model.Response;
import com.bramerel.syvelor.storylibrary.view.FrameTagView;
import com.bramerel.syvelor.storylibrary.view.FrameTextView;

import lib.net.http.HttpRequest;
import lib.net.http.callback.TextCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Serves as the listener for the color grid, the font list, the color history list, the hex color
 * picker, four of its own seek bars and eleven style icons, so those widgets call straight back
 * into this class, which routes each event to currentView.
 */
public class FontEditorFragment extends Fragment implements BackgroundAdapter.OnBackgroundSelectListener, FontAdapter.OnFontSelectListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, HexColorFragment.ColorCallback, ColorListAdapter.OnColorPickedListener {
    /**
     * Selection flags for the six bottom buttons. The six button listeners below each set one flag
     * true and the other five false, and refreshPanelIcons turns each flag into a selected or
     * normal icon; styleSelected starts true. tagSelected also gates the keyboard watcher's commit
     * of the number fields.
     */
    private boolean textEditSelected = false;
    private boolean spacingSelected = false;
    private boolean styleSelected = true;
    private boolean tagSelected = false;
    private boolean artSelected = false;
    private boolean bubbleLayoutSelected = false;
    /**
     * Inflated once in onCreateView and returned again if the view is recreated, so the lookups in
     * onActivityCreated run against this same tree.
     */
    private View rootView;
    private ImageView closeButton;
    private FrameLayout colorPreviewFrame;
    private ImageView colorPreviewImage;
    private View colorPickerContainer;
    private HexColorFragment colorPicker;
    private ImageView textEditButton;
    private ImageView strokeButton;
    private ImageView styleButton;
    private ImageView tagButton;
    private ImageView artButton;
    private ImageView bubbleButton;
    /**
     * Set in onAttach, which the fragment lifecycle calls before onCreate, so onCreate can read
     * preferences through it.
     */
    private Context appContext;
    private RecyclerView colorGridList;
    /**
     * Grid of solid colors and gradients; bindTextView writes its selectedPosition field directly,
     * from 0 to 39, to highlight the bound view's fill.
     */
    private BackgroundAdapter colorGridAdapter;
    private RecyclerView fontList;
    /**
     * Null until a font config has been parsed; selectFontFromPath returns early while it is null.
     */
    private FontAdapter fontAdapter;
    private TextView tabMain;
    private TextView tabFont;
    private TextView tabEffect;
    private ImageView alignLeftIcon;
    private ImageView alignCenterIcon;
    private ImageView alignRightIcon;
    private ImageView boldIcon;
    private ImageView italicIcon;
    private ImageView underlineIcon;
    private ImageView strikeIcon;
    private ImageView uppercaseIcon;
    private ImageView lowercaseIcon;
    private ImageView capitalizeIcon;
    private ImageView resetStyleIcon;
    private SeekBar fontSizeSeekBar;
    private SeekBar letterSpacingSeekBar;
    private SeekBar lineSpacingSeekBar;
    private LinearLayout mainPanel;
    private RelativeLayout fontPanel;
    private RelativeLayout effectPanel;
    private LinearLayout fillPanel;
    private LinearLayout tagPanel;
    private LinearLayout sizePanel;
    private LinearLayout outlinePanel;
    private LinearLayout artPanel;
    private LinearLayout bubbleLayoutPanel;
    //edit text panel
    private EditText textInput;
    /**
     * Grid of recent colors backed by colorHistory.
     */
    private RecyclerView colorHistoryList;
    private ColorListAdapter colorHistoryAdapter;
    private RecyclerView shadowColorList;
    private RecyclerView styleList;
    private RecyclerView artList;
    private RecyclerView bubbleList;
    private StyleItemAdapter styleAdapter;
    private ArtAdapter artAdapter;
    private BubbleAdapter bubbleAdapter;
    /**
     * Editable mirrors of the font size, letter spacing, line spacing and transparency sliders;
     * each commits its value on the keyboard's Done or Next action, and the keyboard watcher can
     * commit them as well.
     */
    private EditText fontSizeEdit;
    private EditText letterSpacingEdit;
    private EditText lineSpacingEdit;
    private LinearLayout shadowPanel;
    private LinearLayout bulletListButton;
    private ImageView bulletIcon;
    private LinearLayout numberListButton;
    private ImageView numberIcon;
    private TextView shadowRadiusLabel;
    private TextView shadowXLabel;
    private TextView shadowYLabel;
    private SeekBar shadowRadiusSeekBar;
    private SeekBar shadowXSeekBar;
    private SeekBar shadowYSeekBar;
    private LinearLayout strokeSizePanel;
    private TextView strokeSizeLabel;
    private SeekBar strokeSizeSeekBar;
    private RecyclerView strokeColorList;
    private SeekBar transparencySeekBar;
    private EditText transparencyEdit;
    /**
     * Outline color row; its selected index is matched to the bound view's outline color in
     * bindTextView.
     */
    private OutlineColorAdapter strokeColorAdapter;
    /**
     * Shadow color row; its selected index is matched to the bound view's shadow color in
     * bindTextView.
     */
    private FontColorAdapter shadowColorAdapter;
    /**
     * Raised by any change to one of the four number fields, including setText calls from the bind
     * methods and from onProgressChanged, and cleared when the keyboard hides or after
     * onKeyboardShown commits the fields.
     */
    private boolean textEditedByUser = false;
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Recent colors as hex strings, newest first, seeded to five entries in onCreate; dismiss
     * keeps the count at five by dropping index 4 before inserting at the front.
     */
    private ArrayList<String> colorHistory = new ArrayList<>();
    /**
     * Reports the soft keyboard appearing and disappearing; its listener commits or discards
     * pending number field edits.
     */
    private KeyboardHeightWatcher keyboardWatcher;
    /**
     * Optional receiver for onClear; while null, onClear sends a package-scoped broadcast instead.
     */
    private AbsorbColorCallback absorbCallback;

    /**
     * Rewrites the bound text view's content as a numbered list and highlights the number icon,
     * reading from the view rather than from the edit box. The text watcher calls it after each
     * edit whose text starts with " 1. ", so the view carries renumbered lines while the edit box
     * keeps raw input. Trace: pressing Enter after " 1. a" gives " 1. a\n", which split reduces to
     * one line and leaves as " 1. a"; typing "b" next gives " 1. a\nb", whose last line becomes "
     * 2. b".
     */
    private void applyNumberedList() {
        bulletIcon.setColorFilter(Color.WHITE);
        numberIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
        // The cast holds because the one caller, the text watcher in onActivityCreated, returns
        // early unless currentView is a FrameTextView.
        String content = ((FrameTextView) currentView).getContent();
        // Empty or null content becomes the lone marker " 1. " and the method stops there.
        if (TextUtils.isEmpty(content)) {
            ((FrameTextView) currentView).setContent(" 1. ");
            ((FrameTextView) currentView).invalidate();
            return;
        }
        // Bullets to numbers: a single line swaps its marker in place, a multi-line text is
        // rebuilt line by line. The bullet prefix is three characters, so substring(3) strips it;
        // a later line without a bullet gets a number prepended to its whole text instead.
        if (content.startsWith(" \u2022 ")) {
            if (!content.contains("\n")) {
                content = content.replace(" \u2022 ", " 1. ");
            } else {
                StringBuilder builder = new StringBuilder();
                // String.split drops trailing empty strings, so a final newline produces no empty
                // line and no marker is added for it.
                String[] lines = content.split("\n");
                for (int i = 0; i < lines.length; ++i) {
                    if (i == lines.length - 1) {
                        if (lines[i].startsWith(" \u2022 ")) {
                            builder.append(" " + (i + 1) + ". ").append(lines[i].substring(3));
                        } else {
                            builder.append(" " + (i + 1) + ". ").append(lines[i]);
                        }
                    } else if (i == 0) {
                        builder.append(" " + (i + 1) + ". ").append(lines[i].substring(3)).append("\n");
                    } else {
                        if (lines[i].startsWith(" \u2022 ")) {
                            builder.append(" " + (i + 1) + ". ").append(lines[i].substring(3)).append("\n");
                        } else {
                            builder.append(" " + (i + 1) + ". ").append(lines[i]).append("\n");
                        }
                    }
                }
                content = builder.toString();
            }
        } else if (content.startsWith(" 1. ")) {
            if (content.contains("\n")) {
                StringBuilder builder = new StringBuilder();
                String[] lines = content.split("\n");
                for (int i = 0; i < lines.length; ++i) {
                    if (i == lines.length - 1) {
                        if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                            if (!lines[i].equals(" " + (i + 1) + ". "))
                                builder.append(" " + (i + 1) + ". ").append(lines[i].substring(4));
                        } else {
                            builder.append(" " + (i + 1) + ". ").append(lines[i]);
                        }
                    } else if (i == 0) {
                        // The first line is copied unchanged since the content test already proved
                        // it starts with " 1. ".
                        builder.append(lines[i]).append("\n");
                    } else {
                        if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                            builder.append(" " + (i + 1) + ". ").append(lines[i].substring(4)).append("\n");
                        } else {
                            builder.append(" " + (i + 1) + ". ").append(lines[i]).append("\n");
                        }
                    }
                }
                content = builder.toString();
            }
        } else {
            if (!content.contains("\n")) {
                content = " 1. " + content;
            } else {
                StringBuilder builder = new StringBuilder();
                String[] lines = content.split("\n");
                for (int i = 0; i < lines.length; ++i) {
                    if (i == lines.length - 1) {
                        builder.append(" " + (i + 1) + ". ").append(lines[i]);
                    } else if (i == 0) {
                        builder.append(" 1. ").append(lines[i]).append("\n");
                    } else {
                        builder.append(" " + (i + 1) + ". ").append(lines[i]).append("\n");
                    }
                }
                content = builder.toString();
            }
        }
        ((FrameTextView) currentView).setContent(content);
        ((FrameTextView) currentView).invalidate();
    }

    /**
     * Bullet counterpart of applyNumberedList: numbered text becomes bulleted, an existing bullet
     * list is tidied and plain lines are prefixed, then the bullet icon is highlighted. Unlike the
     * bullet button's handler it does not strip markers, so repeated calls from the text watcher
     * leave a bullet list in place.
     */
    private void applyBulletList() {
        bulletIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
        numberIcon.setColorFilter(Color.WHITE);
        String content = ((FrameTextView) currentView).getContent();
        if (TextUtils.isEmpty(content)) {
            ((FrameTextView) currentView).setContent(" \u2022 ");
            ((FrameTextView) currentView).invalidate();
            return;
        }
        // Numbers to bullets: substring(4) removes a four-character " n. " prefix where the line
        // starts with its own position's number. Example: " 1. a\n 2. b" becomes " • a\n • b".
        if (content.startsWith(" 1. ")) {
            if (!content.contains("\n")) {
                content = content.replace(" 1. ", " \u2022 ");
            } else {
                StringBuilder builder = new StringBuilder();
                String[] lines = content.split("\n");
                for (int i = 0; i < lines.length; ++i) {
                    if (i == lines.length - 1) {
                        if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                            builder.append(" \u2022 ").append(lines[i].substring(4));
                        } else {
                            builder.append(" \u2022 ").append(lines[i]);
                        }
                    } else if (i == 0) {
                        builder.append(" \u2022 ").append(lines[i].substring(4)).append("\n");
                    } else {
                        if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                            builder.append(" \u2022 ").append(lines[i].substring(4)).append("\n");
                        } else {
                            builder.append(" \u2022 ").append(lines[i]).append("\n");
                        }
                    }
                }
                content = builder.toString();
            }
        } else if (content.startsWith(" \u2022 ")) {
            // Already bulleted: a single line stays as it is; otherwise lines after the first gain
            // a bullet if they lack one, and a last line holding only " • " is dropped. Example: "
            // • a\nb" becomes " • a\n • b".
            if (content.contains("\n")) {
                StringBuilder builder = new StringBuilder();
                String[] lines = content.split("\n");
                for (int i = 0; i < lines.length; ++i) {
                    if (i == lines.length - 1) {
                        if (lines[i].startsWith(" \u2022 ")) {
                            if (!lines[i].equals(" \u2022 "))
                                builder.append(" \u2022 ").append(lines[i].substring(3));
                        } else {
                            builder.append(" \u2022 ").append(lines[i]);
                        }
                    } else if (i == 0) {
                        builder.append(lines[i]).append("\n");
                    } else {
                        if (lines[i].startsWith(" \u2022 ")) {
                            builder.append(" \u2022 ").append(lines[i].substring(3)).append("\n");
                        } else {
                            builder.append(" \u2022 ").append(lines[i]).append("\n");
                        }
                    }
                }
                content = builder.toString();
            }
        } else {
            if (!content.contains("\n")) {
                content = " \u2022 " + content;
            } else {
                StringBuilder builder = new StringBuilder();
                String[] lines = content.split("\n");
                for (int i = 0; i < lines.length; ++i) {
                    if (i == lines.length - 1) {
                        builder.append(" \u2022 ").append(lines[i]);
                    } else if (i == 0) {
                        builder.append(" \u2022 ").append(lines[i]).append("\n");
                    } else {
                        builder.append(" \u2022 ").append(lines[i]).append("\n");
                    }
                }
                content = builder.toString();
            }
        }
        ((FrameTextView) currentView).setContent(content);
        ((FrameTextView) currentView).invalidate();
    }

    /**
     * Sets each of the six bottom buttons to its selected or normal drawable from its flag; the
     * panel listeners call it after changing the flags so the icons match the panel they show.
     */
    private void refreshPanelIcons() {
        textEditButton.setImageResource(textEditSelected ? DrawableRes.textEditSelected : DrawableRes.textEditNormal);
        strokeButton.setImageResource(spacingSelected ? DrawableRes.strokeSelected : DrawableRes.strokeNormal);
        styleButton.setImageResource(styleSelected ? DrawableRes.styleSelected : DrawableRes.styleNormal);
        tagButton.setImageResource(tagSelected ? DrawableRes.tagSelected : DrawableRes.tagNormal);
        artButton.setImageResource(artSelected ? DrawableRes.artSelected : DrawableRes.artNormal);
        bubbleButton.setImageResource(bubbleLayoutSelected ? DrawableRes.bubbleSelected : DrawableRes.bubbleNormal);
    }

    /**
     * Builds the starting color history before any view exists, reading the saved text color
     * through appContext, which onAttach has already set.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Five preset hex colors fill indices 0 to 4.
        colorHistory.add(0, "#f6e6c7");
        colorHistory.add(1, "#70d3db");
        colorHistory.add(2, "#e6c5e0");
        colorHistory.add(3, "#d2ddf5");
        colorHistory.add(4, "#c1e3e5");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String savedColor = prefs.getString("text_color", "#ffffff");
        // The saved color is compared as a parsed int, so "#FFFFFF" and "#ffffff" both count as
        // white and change nothing. Example: a saved "#ff0000" drops "#c1e3e5" and the list
        // becomes "#ff0000", "#f6e6c7", "#70d3db", "#e6c5e0", "#d2ddf5".
        if (Color.parseColor(savedColor) != Color.WHITE) {
            colorHistory.remove(4);
            colorHistory.add(0, savedColor);
        }
    }

    /**
     * Wires the six-column color grid and the six-column history grid. onActivityCreated calls it
     * after looking up both RecyclerViews; the null checks mean a second call reuses the existing
     * adapters and their selection instead of building new ones.
     */
    private void initColorLists() {
        colorGridList.setHasFixedSize(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        colorGridList.setLayoutManager(gridLayoutManager);
        if (colorGridAdapter == null) {
            colorGridAdapter = new BackgroundAdapter(getContext(), this);
            colorGridAdapter.setOnItemClickListener(this);
            colorGridAdapter.setMode(1);
        }
        colorGridList.setAdapter(colorGridAdapter);
        // The history grid leaves nested scrolling to its parent instead of scrolling on its own.
        colorHistoryList.setNestedScrollingEnabled(false);
        GridLayoutManager historyLayoutManager = new GridLayoutManager(getContext(), 6);
        if (colorHistoryAdapter == null) {
            colorHistoryAdapter = new ColorListAdapter(colorHistory);
            colorHistoryAdapter.setOnItemClickListener(this);
        }
        colorHistoryList.setAdapter(colorHistoryAdapter);
        colorHistoryList.setLayoutManager(historyLayoutManager);
    }

    /**
     * Formats a color int as "#rrggbb" in lowercase, dropping alpha with the mask and left-padding
     * with zeros. Example: opaque blue 0xFF0000FF masks to 0xFF, gives "ff", pads to "0000ff" and
     * returns "#0000ff"; Color.BLACK masks to 0 and returns "#000000", the value bindTextView
     * tests for.
     */
    public static String toHexColor(int color) {
        String hex = Integer.toHexString(color & 0x00ffffff);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }

    /**
     * Applies a font chosen by list position; getFontPath turns the position into a file in the
     * font folder by subtracting the six bundled rows.
     */
    @Override
    public void onItemSelected(int position) {
        if (currentView instanceof FrameTextView) {
            ((FrameTextView) currentView).setTypeface(getFontPath(appContext.getApplicationContext(), position));
        } else if (currentView instanceof FrameTagView) {
            ((FrameTagView) currentView).setTypeface(getFontPath(appContext.getApplicationContext(), position));
        }
    }

    /**
     * Applies a font chosen as a ready path, with no position arithmetic; both view types take the
     * same path string.
     */
    @Override
    public void onFontSelected(String path) {
        if (currentView instanceof FrameTextView) {
            ((FrameTextView) currentView).setTypeface(path);
        } else if (currentView instanceof FrameTagView) {
            ((FrameTagView) currentView).setTypeface(path);
        }
    }

    /**
     * Fetches the font config text from url with an asynchronous GET. On success the body is
     * cached as fonts_cfg.txt in the font folder, which onActivityCreated reads on later runs
     * instead of downloading, and a non-empty body is parsed into fontItems and shown in the font
     * list.
     */
    private void downloadFontConfig(final String url) {
        HttpRequest.get(url).execute(new TextCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String responseString = response.body();
                final String path = FontDirUtils.getFontDir(appContext) + File.separator + "fonts_cfg.txt";
                File file = new File(path);
                FileOutputStream out = null;
                try {
                    // Opening the stream truncates any earlier cache file, so the new body
                    // replaces it whole.
                    out = new FileOutputStream(file);
                    Writer writer = new OutputStreamWriter(out, "UTF-8");
                    writer.write(responseString);
                    writer.flush();
                    // Closing the writer also closes out; the second close in finally has nothing
                    // left to release and its error, if any, is ignored.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // An empty body is still written to the cache above but builds no adapter, so the
                // list keeps whatever adapter it had.
                if (!TextUtils.isEmpty(responseString)) {
                    fontItems = FontParser.parseFonts(responseString);
                    // A fresh adapter combines the six bundled names with the parsed entries and
                    // replaces any earlier one, with this fragment as its click listener.
                    fontAdapter = new FontAdapter(appContext, fontFileNames, fontItems);
                    fontAdapter.setOnItemClickListener(FontEditorFragment.this);
                    fontList.setAdapter(fontAdapter);
                }
            }
        });
    }

    /**
     * Bundled font files listed before the downloaded ones. Their count, six, is the offset that
     * getFontPath subtracts and that selectFontFromPath adds when scrolling to a downloaded font.
     */
    private String[] fontFileNames = {
            "PlayfairDisplay-Regular.otf",
            "PlayfairDisplaySC-Regular.otf",
            "Azedo-Light.otf",
            "Thin_Line_Font.otf",
            "Merak-Free.otf",
            "SHOWG.TTF"};

    /**
     * Keeps the host context for preference, file and adapter work; onCreate depends on it being
     * set here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    /**
     * Inflates the panel layout the first time and returns the cached tree afterward. Inflating
     * without a parent drops the XML root's own layout size, so onActivityCreated sets the height
     * explicitly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fontEditorPanel, null);
        }
        return rootView;
    }

    /**
     * Padding for the selected bubble, filled from BubbleAdapter.dimensions by the loaders below
     * and passed to setBubble. A loader leaves all four untouched for a position outside its
     * range, so they keep the last values assigned.
     */
    private int bubblePaddingLeft = 0;
    private int bubblePaddingTop = 0;
    private int bubblePaddingRight = 0;
    private int bubblePaddingBottom = 0;

    // Each bubble position owns four consecutive padding values in BubbleAdapter.dimensions.
    private void loadBubblePaddingFirst(int position) {
        // Positions 1 to 25. Example: position 3 reads dimensions[8], [9], [10] and [11] as left,
        // top, right and bottom, since (3 - 1) * 4 = 8.
        if (position == 1) {
            bubblePaddingLeft = BubbleAdapter.dimensions[0];
            bubblePaddingTop = BubbleAdapter.dimensions[1];
            bubblePaddingRight = BubbleAdapter.dimensions[2];
            bubblePaddingBottom = BubbleAdapter.dimensions[3];
        } else if (position == 2) {
            bubblePaddingLeft = BubbleAdapter.dimensions[4];
            bubblePaddingTop = BubbleAdapter.dimensions[5];
            bubblePaddingRight = BubbleAdapter.dimensions[6];
            bubblePaddingBottom = BubbleAdapter.dimensions[7];
        } else if (position == 3) {
            bubblePaddingLeft = BubbleAdapter.dimensions[8];
            bubblePaddingTop = BubbleAdapter.dimensions[9];
            bubblePaddingRight = BubbleAdapter.dimensions[10];
            bubblePaddingBottom = BubbleAdapter.dimensions[11];
        } else if (position == 4) {
            bubblePaddingLeft = BubbleAdapter.dimensions[12];
            bubblePaddingTop = BubbleAdapter.dimensions[13];
            bubblePaddingRight = BubbleAdapter.dimensions[14];
            bubblePaddingBottom = BubbleAdapter.dimensions[15];
        } else if (position == 5) {
            bubblePaddingLeft = BubbleAdapter.dimensions[16];
            bubblePaddingTop = BubbleAdapter.dimensions[17];
            bubblePaddingRight = BubbleAdapter.dimensions[18];
            bubblePaddingBottom = BubbleAdapter.dimensions[19];
        } else if (position == 6) {
            bubblePaddingLeft = BubbleAdapter.dimensions[20];
            bubblePaddingTop = BubbleAdapter.dimensions[21];
            bubblePaddingRight = BubbleAdapter.dimensions[22];
            bubblePaddingBottom = BubbleAdapter.dimensions[23];
        } else if (position == 7) {
            bubblePaddingLeft = BubbleAdapter.dimensions[24];
            bubblePaddingTop = BubbleAdapter.dimensions[25];
            bubblePaddingRight = BubbleAdapter.dimensions[26];
            bubblePaddingBottom = BubbleAdapter.dimensions[27];
        } else if (position == 8) {
            bubblePaddingLeft = BubbleAdapter.dimensions[28];
            bubblePaddingTop = BubbleAdapter.dimensions[29];
            bubblePaddingRight = BubbleAdapter.dimensions[30];
            bubblePaddingBottom = BubbleAdapter.dimensions[31];
        } else if (position == 9) {
            bubblePaddingLeft = BubbleAdapter.dimensions[32];
            bubblePaddingTop = BubbleAdapter.dimensions[33];
            bubblePaddingRight = BubbleAdapter.dimensions[34];
            bubblePaddingBottom = BubbleAdapter.dimensions[35];
        } else if (position == 10) {
            bubblePaddingLeft = BubbleAdapter.dimensions[36];
            bubblePaddingTop = BubbleAdapter.dimensions[37];
            bubblePaddingRight = BubbleAdapter.dimensions[38];
            bubblePaddingBottom = BubbleAdapter.dimensions[39];
        } else if (position == 11) {
            bubblePaddingLeft = BubbleAdapter.dimensions[40];
            bubblePaddingTop = BubbleAdapter.dimensions[41];
            bubblePaddingRight = BubbleAdapter.dimensions[42];
            bubblePaddingBottom = BubbleAdapter.dimensions[43];
        } else if (position == 12) {
            bubblePaddingLeft = BubbleAdapter.dimensions[44];
            bubblePaddingTop = BubbleAdapter.dimensions[45];
            bubblePaddingRight = BubbleAdapter.dimensions[46];
            bubblePaddingBottom = BubbleAdapter.dimensions[47];
        } else if (position == 13) {
            bubblePaddingLeft = BubbleAdapter.dimensions[48];
            bubblePaddingTop = BubbleAdapter.dimensions[49];
            bubblePaddingRight = BubbleAdapter.dimensions[50];
            bubblePaddingBottom = BubbleAdapter.dimensions[51];
        } else if (position == 14) {
            bubblePaddingLeft = BubbleAdapter.dimensions[52];
            bubblePaddingTop = BubbleAdapter.dimensions[53];
            bubblePaddingRight = BubbleAdapter.dimensions[54];
            bubblePaddingBottom = BubbleAdapter.dimensions[55];
        } else if (position == 15) {
            bubblePaddingLeft = BubbleAdapter.dimensions[56];
            bubblePaddingTop = BubbleAdapter.dimensions[57];
            bubblePaddingRight = BubbleAdapter.dimensions[58];
            bubblePaddingBottom = BubbleAdapter.dimensions[59];
        } else if (position == 16) {
            bubblePaddingLeft = BubbleAdapter.dimensions[60];
            bubblePaddingTop = BubbleAdapter.dimensions[61];
            bubblePaddingRight = BubbleAdapter.dimensions[62];
            bubblePaddingBottom = BubbleAdapter.dimensions[63];
        } else if (position == 17) {
            bubblePaddingLeft = BubbleAdapter.dimensions[64];
            bubblePaddingTop = BubbleAdapter.dimensions[65];
            bubblePaddingRight = BubbleAdapter.dimensions[66];
            bubblePaddingBottom = BubbleAdapter.dimensions[67];
        } else if (position == 18) {
            bubblePaddingLeft = BubbleAdapter.dimensions[68];
            bubblePaddingTop = BubbleAdapter.dimensions[69];
            bubblePaddingRight = BubbleAdapter.dimensions[70];
            bubblePaddingBottom = BubbleAdapter.dimensions[71];
        } else if (position == 19) {
            bubblePaddingLeft = BubbleAdapter.dimensions[72];
            bubblePaddingTop = BubbleAdapter.dimensions[73];
            bubblePaddingRight = BubbleAdapter.dimensions[74];
            bubblePaddingBottom = BubbleAdapter.dimensions[75];
        } else if (position == 20) {
            bubblePaddingLeft = BubbleAdapter.dimensions[76];
            bubblePaddingTop = BubbleAdapter.dimensions[77];
            bubblePaddingRight = BubbleAdapter.dimensions[78];
            bubblePaddingBottom = BubbleAdapter.dimensions[79];
        } else if (position == 21) {
            bubblePaddingLeft = BubbleAdapter.dimensions[80];
            bubblePaddingTop = BubbleAdapter.dimensions[81];
            bubblePaddingRight = BubbleAdapter.dimensions[82];
            bubblePaddingBottom = BubbleAdapter.dimensions[83];
        } else if (position == 22) {
            bubblePaddingLeft = BubbleAdapter.dimensions[84];
            bubblePaddingTop = BubbleAdapter.dimensions[85];
            bubblePaddingRight = BubbleAdapter.dimensions[86];
            bubblePaddingBottom = BubbleAdapter.dimensions[87];
        } else if (position == 23) {
            bubblePaddingLeft = BubbleAdapter.dimensions[88];
            bubblePaddingTop = BubbleAdapter.dimensions[89];
            bubblePaddingRight = BubbleAdapter.dimensions[90];
            bubblePaddingBottom = BubbleAdapter.dimensions[91];
        } else if (position == 24) {
            bubblePaddingLeft = BubbleAdapter.dimensions[92];
            bubblePaddingTop = BubbleAdapter.dimensions[93];
            bubblePaddingRight = BubbleAdapter.dimensions[94];
            bubblePaddingBottom = BubbleAdapter.dimensions[95];
        } else if (position == 25) {
            bubblePaddingLeft = BubbleAdapter.dimensions[96];
            bubblePaddingTop = BubbleAdapter.dimensions[97];
            bubblePaddingRight = BubbleAdapter.dimensions[98];
            bubblePaddingBottom = BubbleAdapter.dimensions[99];
        }
    }

    private void loadBubblePaddingSecond(int position) {
        // Same mapping for positions 26 to 50. Example: position 26 starts at (26 - 1) * 4 = 100
        // and reads dimensions[100] to [103].
        if (position == 26) {
            bubblePaddingLeft = BubbleAdapter.dimensions[100];
            bubblePaddingTop = BubbleAdapter.dimensions[101];
            bubblePaddingRight = BubbleAdapter.dimensions[102];
            bubblePaddingBottom = BubbleAdapter.dimensions[103];
        } else if (position == 27) {
            bubblePaddingLeft = BubbleAdapter.dimensions[104];
            bubblePaddingTop = BubbleAdapter.dimensions[105];
            bubblePaddingRight = BubbleAdapter.dimensions[106];
            bubblePaddingBottom = BubbleAdapter.dimensions[107];
        } else if (position == 28) {
            bubblePaddingLeft = BubbleAdapter.dimensions[108];
            bubblePaddingTop = BubbleAdapter.dimensions[109];
            bubblePaddingRight = BubbleAdapter.dimensions[110];
            bubblePaddingBottom = BubbleAdapter.dimensions[111];
        } else if (position == 29) {
            bubblePaddingLeft = BubbleAdapter.dimensions[112];
            bubblePaddingTop = BubbleAdapter.dimensions[113];
            bubblePaddingRight = BubbleAdapter.dimensions[114];
            bubblePaddingBottom = BubbleAdapter.dimensions[115];
        } else if (position == 30) {
            bubblePaddingLeft = BubbleAdapter.dimensions[116];
            bubblePaddingTop = BubbleAdapter.dimensions[117];
            bubblePaddingRight = BubbleAdapter.dimensions[118];
            bubblePaddingBottom = BubbleAdapter.dimensions[119];
        } else if (position == 31) {
            bubblePaddingLeft = BubbleAdapter.dimensions[120];
            bubblePaddingTop = BubbleAdapter.dimensions[121];
            bubblePaddingRight = BubbleAdapter.dimensions[122];
            bubblePaddingBottom = BubbleAdapter.dimensions[123];
        } else if (position == 32) {
            bubblePaddingLeft = BubbleAdapter.dimensions[124];
            bubblePaddingTop = BubbleAdapter.dimensions[125];
            bubblePaddingRight = BubbleAdapter.dimensions[126];
            bubblePaddingBottom = BubbleAdapter.dimensions[127];
        } else if (position == 33) {
            bubblePaddingLeft = BubbleAdapter.dimensions[128];
            bubblePaddingTop = BubbleAdapter.dimensions[129];
            bubblePaddingRight = BubbleAdapter.dimensions[130];
            bubblePaddingBottom = BubbleAdapter.dimensions[131];
        } else if (position == 34) {
            bubblePaddingLeft = BubbleAdapter.dimensions[132];
            bubblePaddingTop = BubbleAdapter.dimensions[133];
            bubblePaddingRight = BubbleAdapter.dimensions[134];
            bubblePaddingBottom = BubbleAdapter.dimensions[135];
        } else if (position == 35) {
            bubblePaddingLeft = BubbleAdapter.dimensions[136];
            bubblePaddingTop = BubbleAdapter.dimensions[137];
            bubblePaddingRight = BubbleAdapter.dimensions[138];
            bubblePaddingBottom = BubbleAdapter.dimensions[139];
        } else if (position == 36) {
            bubblePaddingLeft = BubbleAdapter.dimensions[140];
            bubblePaddingTop = BubbleAdapter.dimensions[141];
            bubblePaddingRight = BubbleAdapter.dimensions[142];
            bubblePaddingBottom = BubbleAdapter.dimensions[143];
        } else if (position == 37) {
            bubblePaddingLeft = BubbleAdapter.dimensions[144];
            bubblePaddingTop = BubbleAdapter.dimensions[145];
            bubblePaddingRight = BubbleAdapter.dimensions[146];
            bubblePaddingBottom = BubbleAdapter.dimensions[147];
        } else if (position == 38) {
            bubblePaddingLeft = BubbleAdapter.dimensions[148];
            bubblePaddingTop = BubbleAdapter.dimensions[149];
            bubblePaddingRight = BubbleAdapter.dimensions[150];
            bubblePaddingBottom = BubbleAdapter.dimensions[151];
        } else if (position == 39) {
            bubblePaddingLeft = BubbleAdapter.dimensions[152];
            bubblePaddingTop = BubbleAdapter.dimensions[153];
            bubblePaddingRight = BubbleAdapter.dimensions[154];
            bubblePaddingBottom = BubbleAdapter.dimensions[155];
        } else if (position == 40) {
            bubblePaddingLeft = BubbleAdapter.dimensions[156];
            bubblePaddingTop = BubbleAdapter.dimensions[157];
            bubblePaddingRight = BubbleAdapter.dimensions[158];
            bubblePaddingBottom = BubbleAdapter.dimensions[159];
        } else if (position == 41) {
            bubblePaddingLeft = BubbleAdapter.dimensions[160];
            bubblePaddingTop = BubbleAdapter.dimensions[161];
            bubblePaddingRight = BubbleAdapter.dimensions[162];
            bubblePaddingBottom = BubbleAdapter.dimensions[163];
        } else if (position == 42) {
            bubblePaddingLeft = BubbleAdapter.dimensions[164];
            bubblePaddingTop = BubbleAdapter.dimensions[165];
            bubblePaddingRight = BubbleAdapter.dimensions[166];
            bubblePaddingBottom = BubbleAdapter.dimensions[167];
        } else if (position == 43) {
            bubblePaddingLeft = BubbleAdapter.dimensions[168];
            bubblePaddingTop = BubbleAdapter.dimensions[169];
            bubblePaddingRight = BubbleAdapter.dimensions[170];
            bubblePaddingBottom = BubbleAdapter.dimensions[171];
        } else if (position == 44) {
            bubblePaddingLeft = BubbleAdapter.dimensions[172];
            bubblePaddingTop = BubbleAdapter.dimensions[173];
            bubblePaddingRight = BubbleAdapter.dimensions[174];
            bubblePaddingBottom = BubbleAdapter.dimensions[175];
        } else if (position == 45) {
            bubblePaddingLeft = BubbleAdapter.dimensions[176];
            bubblePaddingTop = BubbleAdapter.dimensions[177];
            bubblePaddingRight = BubbleAdapter.dimensions[178];
            bubblePaddingBottom = BubbleAdapter.dimensions[179];
        } else if (position == 46) {
            bubblePaddingLeft = BubbleAdapter.dimensions[180];
            bubblePaddingTop = BubbleAdapter.dimensions[181];
            bubblePaddingRight = BubbleAdapter.dimensions[182];
            bubblePaddingBottom = BubbleAdapter.dimensions[183];
        } else if (position == 47) {
            bubblePaddingLeft = BubbleAdapter.dimensions[184];
            bubblePaddingTop = BubbleAdapter.dimensions[185];
            bubblePaddingRight = BubbleAdapter.dimensions[186];
            bubblePaddingBottom = BubbleAdapter.dimensions[187];
        } else if (position == 48) {
            bubblePaddingLeft = BubbleAdapter.dimensions[188];
            bubblePaddingTop = BubbleAdapter.dimensions[189];
            bubblePaddingRight = BubbleAdapter.dimensions[190];
            bubblePaddingBottom = BubbleAdapter.dimensions[191];
        } else if (position == 49) {
            bubblePaddingLeft = BubbleAdapter.dimensions[192];
            bubblePaddingTop = BubbleAdapter.dimensions[193];
            bubblePaddingRight = BubbleAdapter.dimensions[194];
            bubblePaddingBottom = BubbleAdapter.dimensions[195];
        } else if (position == 50) {
            bubblePaddingLeft = BubbleAdapter.dimensions[196];
            bubblePaddingTop = BubbleAdapter.dimensions[197];
            bubblePaddingRight = BubbleAdapter.dimensions[198];
            bubblePaddingBottom = BubbleAdapter.dimensions[199];
        }
    }

    private void loadBubblePaddingThird(int position) {
        // Same mapping for positions 51 to 74; position 51 starts at 200 and position 74 reads the
        // last block here, dimensions[292] to [295].
        if (position == 51) {
            bubblePaddingLeft = BubbleAdapter.dimensions[200];
            bubblePaddingTop = BubbleAdapter.dimensions[201];
            bubblePaddingRight = BubbleAdapter.dimensions[202];
            bubblePaddingBottom = BubbleAdapter.dimensions[203];
        } else if (position == 52) {
            bubblePaddingLeft = BubbleAdapter.dimensions[204];
            bubblePaddingTop = BubbleAdapter.dimensions[205];
            bubblePaddingRight = BubbleAdapter.dimensions[206];
            bubblePaddingBottom = BubbleAdapter.dimensions[207];
        } else if (position == 53) {
            bubblePaddingLeft = BubbleAdapter.dimensions[208];
            bubblePaddingTop = BubbleAdapter.dimensions[209];
            bubblePaddingRight = BubbleAdapter.dimensions[210];
            bubblePaddingBottom = BubbleAdapter.dimensions[211];
        } else if (position == 54) {
            bubblePaddingLeft = BubbleAdapter.dimensions[212];
            bubblePaddingTop = BubbleAdapter.dimensions[213];
            bubblePaddingRight = BubbleAdapter.dimensions[214];
            bubblePaddingBottom = BubbleAdapter.dimensions[215];
        } else if (position == 55) {
            bubblePaddingLeft = BubbleAdapter.dimensions[216];
            bubblePaddingTop = BubbleAdapter.dimensions[217];
            bubblePaddingRight = BubbleAdapter.dimensions[218];
            bubblePaddingBottom = BubbleAdapter.dimensions[219];
        } else if (position == 56) {
            bubblePaddingLeft = BubbleAdapter.dimensions[220];
            bubblePaddingTop = BubbleAdapter.dimensions[221];
            bubblePaddingRight = BubbleAdapter.dimensions[222];
            bubblePaddingBottom = BubbleAdapter.dimensions[223];
        } else if (position == 57) {
            bubblePaddingLeft = BubbleAdapter.dimensions[224];
            bubblePaddingTop = BubbleAdapter.dimensions[225];
            bubblePaddingRight = BubbleAdapter.dimensions[226];
            bubblePaddingBottom = BubbleAdapter.dimensions[227];
        } else if (position == 58) {
            bubblePaddingLeft = BubbleAdapter.dimensions[228];
            bubblePaddingTop = BubbleAdapter.dimensions[229];
            bubblePaddingRight = BubbleAdapter.dimensions[230];
            bubblePaddingBottom = BubbleAdapter.dimensions[231];
        } else if (position == 59) {
            bubblePaddingLeft = BubbleAdapter.dimensions[232];
            bubblePaddingTop = BubbleAdapter.dimensions[233];
            bubblePaddingRight = BubbleAdapter.dimensions[234];
            bubblePaddingBottom = BubbleAdapter.dimensions[235];
        } else if (position == 60) {
            bubblePaddingLeft = BubbleAdapter.dimensions[236];
            bubblePaddingTop = BubbleAdapter.dimensions[237];
            bubblePaddingRight = BubbleAdapter.dimensions[238];
            bubblePaddingBottom = BubbleAdapter.dimensions[239];
        } else if (position == 61) {
            bubblePaddingLeft = BubbleAdapter.dimensions[240];
            bubblePaddingTop = BubbleAdapter.dimensions[241];
            bubblePaddingRight = BubbleAdapter.dimensions[242];
            bubblePaddingBottom = BubbleAdapter.dimensions[243];
        } else if (position == 62) {
            bubblePaddingLeft = BubbleAdapter.dimensions[244];
            bubblePaddingTop = BubbleAdapter.dimensions[245];
            bubblePaddingRight = BubbleAdapter.dimensions[246];
            bubblePaddingBottom = BubbleAdapter.dimensions[247];
        } else if (position == 63) {
            bubblePaddingLeft = BubbleAdapter.dimensions[248];
            bubblePaddingTop = BubbleAdapter.dimensions[249];
            bubblePaddingRight = BubbleAdapter.dimensions[250];
            bubblePaddingBottom = BubbleAdapter.dimensions[251];
        } else if (position == 64) {
            bubblePaddingLeft = BubbleAdapter.dimensions[252];
            bubblePaddingTop = BubbleAdapter.dimensions[253];
            bubblePaddingRight = BubbleAdapter.dimensions[254];
            bubblePaddingBottom = BubbleAdapter.dimensions[255];
        } else if (position == 65) {
            bubblePaddingLeft = BubbleAdapter.dimensions[256];
            bubblePaddingTop = BubbleAdapter.dimensions[257];
            bubblePaddingRight = BubbleAdapter.dimensions[258];
            bubblePaddingBottom = BubbleAdapter.dimensions[259];
        } else if (position == 66) {
            bubblePaddingLeft = BubbleAdapter.dimensions[260];
            bubblePaddingTop = BubbleAdapter.dimensions[261];
            bubblePaddingRight = BubbleAdapter.dimensions[262];
            bubblePaddingBottom = BubbleAdapter.dimensions[263];
        } else if (position == 67) {
            bubblePaddingLeft = BubbleAdapter.dimensions[264];
            bubblePaddingTop = BubbleAdapter.dimensions[265];
            bubblePaddingRight = BubbleAdapter.dimensions[266];
            bubblePaddingBottom = BubbleAdapter.dimensions[267];
        } else if (position == 68) {
            bubblePaddingLeft = BubbleAdapter.dimensions[268];
            bubblePaddingTop = BubbleAdapter.dimensions[269];
            bubblePaddingRight = BubbleAdapter.dimensions[270];
            bubblePaddingBottom = BubbleAdapter.dimensions[271];
        } else if (position == 69) {
            bubblePaddingLeft = BubbleAdapter.dimensions[272];
            bubblePaddingTop = BubbleAdapter.dimensions[273];
            bubblePaddingRight = BubbleAdapter.dimensions[274];
            bubblePaddingBottom = BubbleAdapter.dimensions[275];
        } else if (position == 70) {
            bubblePaddingLeft = BubbleAdapter.dimensions[276];
            bubblePaddingTop = BubbleAdapter.dimensions[277];
            bubblePaddingRight = BubbleAdapter.dimensions[278];
            bubblePaddingBottom = BubbleAdapter.dimensions[279];
        } else if (position == 71) {
            bubblePaddingLeft = BubbleAdapter.dimensions[280];
            bubblePaddingTop = BubbleAdapter.dimensions[281];
            bubblePaddingRight = BubbleAdapter.dimensions[282];
            bubblePaddingBottom = BubbleAdapter.dimensions[283];
        } else if (position == 72) {
            bubblePaddingLeft = BubbleAdapter.dimensions[284];
            bubblePaddingTop = BubbleAdapter.dimensions[285];
            bubblePaddingRight = BubbleAdapter.dimensions[286];
            bubblePaddingBottom = BubbleAdapter.dimensions[287];
        } else if (position == 73) {
            bubblePaddingLeft = BubbleAdapter.dimensions[288];
            bubblePaddingTop = BubbleAdapter.dimensions[289];
            bubblePaddingRight = BubbleAdapter.dimensions[290];
            bubblePaddingBottom = BubbleAdapter.dimensions[291];
        } else if (position == 74) {
            bubblePaddingLeft = BubbleAdapter.dimensions[292];
            bubblePaddingTop = BubbleAdapter.dimensions[293];
            bubblePaddingRight = BubbleAdapter.dimensions[294];
            bubblePaddingBottom = BubbleAdapter.dimensions[295];
        }
    }

    /**
     * Lets a host open the text edit panel as if its button were tapped; the null check makes the
     * call do nothing before onActivityCreated has looked the button up.
     */
    public void triggerTextEditClick() {
        if (textEditButton != null) textEditButton.performClick();
    }

    /**
     * Opens the fill panel the same way, through the style button's listener.
     */
    public void triggerStyleClick() {
        if (styleButton != null) styleButton.performClick();
    }

    /**
     * Opens the outline panel through strokeButton, whose listener sets spacingSelected.
     */
    public void triggerStrokeClick() {
        if (strokeButton != null) strokeButton.performClick();
    }

    /**
     * Opens the tag panel, whose flag lets the keyboard watcher commit edited number fields.
     */
    public void triggerTagClick() {
        if (tagButton != null) tagButton.performClick();
    }

    /**
     * Opens the art preset panel the same way.
     */
    public void triggerArtClick() {
        if (artButton != null) artButton.performClick();
    }

    /**
     * Opens the bubble panel the same way.
     */
    public void triggerBubbleLayoutClick() {
        if (bubbleButton != null) bubbleButton.performClick();
    }

    /**
     * Highlights the bound view's font in the list and scrolls to it. It returns at once while the
     * adapter or the parsed fonts are missing, so a bind that happens before the config loads
     * selects nothing.
     */
    private void selectFontFromPath(String path) {
        if (fontAdapter == null || fontItems == null) return;
        // A path that starts with "fonts" and does not contain the download folder is taken as a
        // bundled font, whose row index equals its index in fontFileNames.
        if (path.startsWith("fonts") && !path.contains(FontDirUtils.getFontDir())) {
            for (int i = 0; i < fontFileNames.length; ++i) {
                // The loop does not stop at a match; each matching name selects and scrolls again,
                // so the last match decides the scroll position.
                if (path.contains(fontFileNames[i])) {
                    // selectByName receives the whole path, not the matched file name.
                    fontAdapter.selectByName(path);
                    fontList.scrollToPosition(i);
                }
            }
        } else {
            // Downloaded fonts are matched by name inside the path and sit after the six bundled
            // rows, so item i scrolls to row i + 6; item 0 is row 6.
            if (fontItems.size() > 0) {
                for (int i = 0; i < fontItems.size(); ++i) {
                    if (path.contains(fontItems.get(i).getName())) {
                        fontAdapter.selectByName(path);
                        fontList.scrollToPosition(i + 6);
                    }
                }
            }
        }
    }

    /**
     * Looks up the panel's views and sets up the lists, tabs, listeners and font config, ending
     * with the list buttons. Listeners set early may use fields assigned later in this method,
     * such as shadowRadiusSeekBar or strokeSizeSeekBar; they only run on user actions after this
     * method returns.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Fixes the panel at 385 dp tall; the params come from the container rootView was added
        // to, since it was inflated without a parent.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = DensityUtil.dpToPx(385.0F);
        rootView.setLayoutParams(params);
        //color picker
        colorPickerContainer = rootView.findViewById(ViewIds.colorPickerContainer);
        // The hex color picker runs as a child fragment inside colorPickerContainer and reports
        // back through this fragment's callback methods; replace removes any picker already in
        // that container.
        colorPicker = new HexColorFragment();
        colorPicker.setOnColorChangedListener(this);
        getChildFragmentManager().beginTransaction().replace(ViewIds.colorPickerContainer, colorPicker).commit();
        closeButton = rootView.findViewById(ViewIds.closeButton);
        // The close button returns to the main panel and hides the fill, outline and size panels.
        closeButton.setOnClickListener(new PanelResetClickListener());
        colorPreviewFrame = rootView.findViewById(ViewIds.colorPreviewFrame);
        colorPreviewImage = rootView.findViewById(ViewIds.colorPreviewImage);
        mainPanel = rootView.findViewById(ViewIds.mainPanel);
        fillPanel = rootView.findViewById(ViewIds.fillPanel);
        textEditButton = rootView.findViewById(ViewIds.textEditButton);
        // Each of the six bottom buttons gets its own listener, which sets the flags, refreshes
        // the icons and shows one sub-panel.
        textEditButton.setOnClickListener(new TextEditClickListener());
        strokeButton = rootView.findViewById(ViewIds.strokeButton);
        strokeButton.setOnClickListener(new SpacingPanelClickListener());
        styleButton = rootView.findViewById(ViewIds.styleButton);
        styleButton.setOnClickListener(new StylePanelClickListener());
        tagButton = rootView.findViewById(ViewIds.tagButton);
        tagButton.setOnClickListener(new TagPanelClickListener());
        artButton = rootView.findViewById(ViewIds.artButton);
        artButton.setOnClickListener(new ArtPanelClickListener());
        bubbleButton = rootView.findViewById(ViewIds.bubbleButton);
        bubbleButton.setOnClickListener(new BubbleLayoutClickListener());
        colorGridList = rootView.findViewById(ViewIds.colorGridList);
        fontList = rootView.findViewById(ViewIds.fontList);
        // Font rows stack vertically; the adapter is attached later, once a config is available.
        fontList.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false));
        tabMain = rootView.findViewById(ViewIds.tabMain);
        tabFont = rootView.findViewById(ViewIds.tabFont);
        tabEffect = rootView.findViewById(ViewIds.tabEffect);
        tagPanel = rootView.findViewById(ViewIds.tagPanel);
        fontPanel = rootView.findViewById(ViewIds.fontPanel);
        effectPanel = rootView.findViewById(ViewIds.effectPanel);
        alignLeftIcon = rootView.findViewById(ViewIds.alignLeft);
        alignCenterIcon = rootView.findViewById(ViewIds.alignCenter);
        alignRightIcon = rootView.findViewById(ViewIds.alignRight);
        boldIcon = rootView.findViewById(ViewIds.bold);
        italicIcon = rootView.findViewById(ViewIds.italic);
        underlineIcon = rootView.findViewById(ViewIds.underline);
        strikeIcon = rootView.findViewById(ViewIds.strike);
        uppercaseIcon = rootView.findViewById(ViewIds.uppercase);
        lowercaseIcon = rootView.findViewById(ViewIds.lowercase);
        capitalizeIcon = rootView.findViewById(ViewIds.capitalize);
        resetStyleIcon = rootView.findViewById(ViewIds.resetStyle);
        // These eleven icons share this fragment's onClick, which tells them apart by comparing
        // the clicked view with each field.
        alignLeftIcon.setOnClickListener(this);
        alignCenterIcon.setOnClickListener(this);
        alignRightIcon.setOnClickListener(this);
        boldIcon.setOnClickListener(this);
        italicIcon.setOnClickListener(this);
        underlineIcon.setOnClickListener(this);
        strikeIcon.setOnClickListener(this);
        uppercaseIcon.setOnClickListener(this);
        lowercaseIcon.setOnClickListener(this);
        capitalizeIcon.setOnClickListener(this);
        resetStyleIcon.setOnClickListener(this);
        fontSizeSeekBar = rootView.findViewById(ViewIds.fontSizeSeekBar);
        fontSizeEdit = rootView.findViewById(ViewIds.fontSizeEdit);
        letterSpacingEdit = rootView.findViewById(ViewIds.letterSpacingEdit);
        lineSpacingEdit = rootView.findViewById(ViewIds.lineSpacingEdit);
        transparencyEdit = rootView.findViewById(ViewIds.transparencyEdit);
        // The font size, letter spacing, line spacing and transparency bars share
        // onProgressChanged, which ignores changes that don't come from the user.
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        outlinePanel = rootView.findViewById(ViewIds.outlinePanel);
        sizePanel = rootView.findViewById(ViewIds.sizePanel);
        textInput = rootView.findViewById(ViewIds.textInput);
        colorHistoryList = rootView.findViewById(ViewIds.colorHistoryList);
        letterSpacingSeekBar = rootView.findViewById(ViewIds.letterSpacingSeekBar);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        lineSpacingSeekBar = rootView.findViewById(ViewIds.lineSpacingSeekBar);
        lineSpacingSeekBar.setOnSeekBarChangeListener(this);
        transparencySeekBar = rootView.findViewById(ViewIds.transparencySeekBar);
        transparencySeekBar.setOnSeekBarChangeListener(this);
        // Has to follow the lookups of colorGridList and colorHistoryList, which it uses without a
        // null check.
        initColorLists();
        mainPanel.setClickable(true);
        // When the cache file is missing it is downloaded and the font list fills in later, when
        // the response arrives; otherwise the file is read now and the list fills at once.
        String localFontCfg = FontDirUtils.getFontDir(appContext) + File.separator + "fonts_cfg.txt";
        File localCfgFile = new File(localFontCfg);
        if (!FileUtil.exists(localCfgFile)) {
            String androidCfgUrl = "https://fonts.example/posterMake/fonts_cfg/fonts_cfg.txt";
            downloadFontConfig(androidCfgUrl);
        } else {
            StringBuilder contentBuilder = new StringBuilder();
            FileInputStream fis = null;
            BufferedReader reader = null;
            try {
                fis = new FileInputStream(localCfgFile);
                reader = new BufferedReader(new InputStreamReader(fis));
                String line;
                // readLine strips line breaks, so the lines reach FontParser joined end to end
                // with no separator.
                while ((line = reader.readLine()) != null)
                    contentBuilder.append(line);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream and its reader are closed in separate try blocks, so a failing close
                // of one does not skip the other.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e2) {
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            String config = contentBuilder.toString();
            // An empty or unreadable file leaves fontItems and fontAdapter null, which
            // selectFontFromPath checks before using them.
            if (!TextUtils.isEmpty(config)) {
                fontItems = FontParser.parseFonts(config);
                fontAdapter = new FontAdapter(appContext, fontFileNames, fontItems);
                fontAdapter.setOnItemClickListener(this);
                fontList.setAdapter(fontAdapter);
            }
        }
        // The three tabs are exclusive: the tapped one takes the selected color, the other two the
        // normal color, and only its own panel stays visible.
        tabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabMain.setTextColor(getResources().getColor(ColorIds.tabSelected));
                tabFont.setTextColor(getResources().getColor(ColorIds.tabNormal));
                tabEffect.setTextColor(getResources().getColor(ColorIds.tabNormal));
                mainPanel.setVisibility(View.VISIBLE);
                fontPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
            }
        });
        tabFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabMain.setTextColor(getResources().getColor(ColorIds.tabNormal));
                tabFont.setTextColor(getResources().getColor(ColorIds.tabSelected));
                tabEffect.setTextColor(getResources().getColor(ColorIds.tabNormal));
                mainPanel.setVisibility(View.GONE);
                fontPanel.setVisibility(View.VISIBLE);
                effectPanel.setVisibility(View.GONE);
            }
        });
        tabEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabMain.setTextColor(getResources().getColor(ColorIds.tabNormal));
                tabFont.setTextColor(getResources().getColor(ColorIds.tabNormal));
                tabEffect.setTextColor(getResources().getColor(ColorIds.tabSelected));
                mainPanel.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                effectPanel.setVisibility(View.VISIBLE);
            }
        });
        // Simulating a tap on the first tab sets the starting tab colors and panel visibility
        // through the same code as a real tap.
        tabMain.performClick();
        // Keeps the bound view in step with the text input as the user types.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Each change copies the whole input text into the view, replacing any list
                // reformatting done after the previous change; afterTextChanged then reapplies it.
                if (currentView instanceof FrameTextView) {
                    ((FrameTextView) currentView).setContent(charSequence.toString());
                    ((FrameTextView) currentView).invalidate();
                } else if (currentView instanceof FrameTagView) {
                    ((FrameTagView) currentView).setText(charSequence.toString());
                    ((FrameTagView) currentView).invalidate();
                }
                // Clearing the text removes the highlight from the three case icons.
                if (TextUtils.isEmpty(charSequence)) {
                    uppercaseIcon.setColorFilter(Color.WHITE);
                    lowercaseIcon.setColorFilter(Color.WHITE);
                    capitalizeIcon.setColorFilter(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                // Only non-empty text bound to a FrameTextView is checked for list markers; tags
                // get no list formatting.
                if (TextUtils.isEmpty(content) || !(currentView instanceof FrameTextView)) {
                    return;
                }
                // The decision uses the input text's leading marker; the helpers then rework the
                // view's copy, which equals the input after onTextChanged.
                if (content.startsWith(" \u2022 ")) {
                    applyBulletList();
                } else if (content.startsWith(" 1. ")) {
                    applyNumberedList();
                }
            }
        });
        shadowPanel = rootView.findViewById(ViewIds.shadowPanel);
        shadowColorList = rootView.findViewById(ViewIds.shadowColorList);
        shadowColorAdapter = new FontColorAdapter(getContext().getApplicationContext());
        shadowColorList.setAdapter(shadowColorAdapter);
        LinearLayoutManager shadowColorManager = new LinearLayoutManager(getContext());
        shadowColorManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shadowColorList.setLayoutManager(shadowColorManager);
        // One decoration with 12 dp left and right spacing is shared by the shadow, style and
        // outline color lists.
        SpacingItemDecoration decoration = new SpacingItemDecoration();
        decoration.setLeftSpacing(DensityUtil.dpToPx(12.0F));
        decoration.setRightSpacing(DensityUtil.dpToPx(12.0F));
        shadowColorList.addItemDecoration(decoration);
        // A color of 0 means no shadow; it reaches a FrameTextView only, as a null shadow color,
        // and a tag keeps its shadow.
        shadowColorAdapter.setOnColorItemClickListener(new FontColorAdapter.OnFontColorClickListener() {
            @Override
            public void onColorSelected(int color) {
                if (color == 0) {
                    if (currentView instanceof FrameTextView) {
                        ((FrameTextView) currentView).setShadowColor(null);
                    }
                } else {
                    // Any other color reveals shadowPanel and starts a radius of 5.0.
                    // setProgress(50) fires the radius listener, which writes 50 / 10 = 5.0 and
                    // the label "50%"; the explicit setShadowRadius(5.0F) covers a bar already at
                    // 50, where setProgress fires no callback. The color itself goes out as
                    // "#rrggbb" from toHexColor, so its alpha is dropped.
                    shadowPanel.setVisibility(View.VISIBLE);
                    shadowRadiusSeekBar.setProgress(50);
                    if (currentView instanceof FrameTextView) {
                        ((FrameTextView) currentView).setShadowColor(FontEditorFragment.toHexColor(color));
                        ((FrameTextView) currentView).setShadowRadius(5.0F);
                    } else if (currentView instanceof FrameTagView) {
                        ((FrameTagView) currentView).setShadowColor(FontEditorFragment.toHexColor(color));
                        ((FrameTagView) currentView).setShadowRadius(5.0F);
                    }
                }
            }
        });
        shadowRadiusLabel = rootView.findViewById(ViewIds.shadowRadiusLabel);
        shadowXLabel = rootView.findViewById(ViewIds.shadowXLabel);
        shadowYLabel = rootView.findViewById(ViewIds.shadowYLabel);
        shadowRadiusSeekBar = rootView.findViewById(ViewIds.shadowRadiusSeekBar);
        // The radius bar runs 0 to 100 and maps progress p to a radius of p / 10, from 0.0 to
        // 10.0, with p plus a percent sign as the label. Example: 35 gives radius 3.5 and "35%".
        // This listener has no fromUser check, so setProgress calls from code also write into the
        // view.
        shadowRadiusSeekBar.setMax(100);
        shadowRadiusSeekBar.setProgress(0);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentView instanceof FrameTextView) {
                    ((FrameTextView) currentView).setShadowRadius(progress / 10f);
                    ((FrameTextView) currentView).invalidate();
                } else if (currentView instanceof FrameTagView) {
                    ((FrameTagView) currentView).setShadowRadius(progress / 10f);
                    ((FrameTagView) currentView).invalidate();
                }
                shadowRadiusLabel.setText(shadowRadiusSeekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        shadowXSeekBar = rootView.findViewById(ViewIds.shadowXSeekBar);
        // The horizontal offset bar runs 0 to 200 with 100 as its centre; progress i gives (i -
        // 100) / 10, from -10.0 to 10.0. Example: 130 gives 3.0 and label "30%", 70 gives -3.0 and
        // "-30%".
        shadowXSeekBar.setMax(200);
        shadowXSeekBar.setProgress(100);
        shadowXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (currentView instanceof FrameTextView) {
                    ((FrameTextView) currentView).setShadowX((i - 100) / 10f);
                    ((FrameTextView) currentView).invalidate();
                } else if (currentView instanceof FrameTagView) {
                    ((FrameTagView) currentView).setShadowX((i - 100) / 10f);
                    ((FrameTagView) currentView).invalidate();
                }
                // The three label branches all print progress minus 100, with the zero case
                // written out as "0%".
                int progress = shadowXSeekBar.getProgress();
                if (progress == 100) {
                    shadowXLabel.setText("0%");
                } else if (progress > 100) {
                    shadowXLabel.setText(progress - 100 + "%");
                } else if (progress < 100) {
                    shadowXLabel.setText(-(100 - progress) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowYSeekBar = rootView.findViewById(ViewIds.shadowYSeekBar);
        // The vertical offset uses the same 0 to 200 bar, the same mapping and the same labels as
        // the horizontal one.
        shadowYSeekBar.setMax(200);
        shadowYSeekBar.setProgress(100);
        shadowYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (currentView instanceof FrameTextView) {
                    ((FrameTextView) currentView).setShadowY((i - 100) / 10f);
                    ((FrameTextView) currentView).invalidate();
                } else if (currentView instanceof FrameTagView) {
                    ((FrameTagView) currentView).setShadowY((i - 100) / 10f);
                    ((FrameTagView) currentView).invalidate();
                }
                int progress = shadowYSeekBar.getProgress();
                if (progress == 100) {
                    shadowYLabel.setText("0%");
                } else if (progress > 100) {
                    shadowYLabel.setText(progress - 100 + "%");
                } else if (progress < 100) {
                    shadowYLabel.setText(-(100 - progress) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        styleList = rootView.findViewById(ViewIds.styleList);
        styleAdapter = new StyleItemAdapter(getContext().getApplicationContext());
        styleList.setAdapter(styleAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleList.setLayoutManager(manager);
        styleList.addItemDecoration(decoration);
        // Applies a preset style of fill and outline colors to a text view; tags are left as they
        // are. The pick also switches the tab row to the font tab and its panel.
        styleAdapter.setOnStyleItemClickListener(new StyleItemAdapter.OnStyleClickListener() {
            @Override
            public void onStyleSelected(int position, int fontColor, int strokeColor) {
                if (currentView instanceof FrameTextView) {
                    tabFont.performClick();
                    ((FrameTextView) currentView).setStrokeStylePosition(position);
                    // Position 0 clears the style: the outline bar goes to 0, which makes its
                    // listener set stroke size 0.1 if the bar moved, no outline color is
                    // highlighted, and the view gets black fill, no gradient and no outline color.
                    if (position == 0) {
                        strokeSizeSeekBar.setProgress(0);
                        strokeColorAdapter.setSelectedIndex(-1);
                        strokeColorAdapter.notifyDataSetChanged();
                        ((FrameTextView) currentView).setFontColor("#000000");
                        ((FrameTextView) currentView).clearGradient();
                        ((FrameTextView) currentView).setStrokeColor(null);
                        ((FrameTextView) currentView).invalidate();
                    } else {
                        // Other positions set the outline bar to 5, which its listener turns into
                        // stroke size 5.0 and label "50%", then apply the adapter's fill and
                        // outline colors as "#rrggbb"; a bar already at 5 fires no callback and
                        // the current size stays.
                        strokeSizeSeekBar.setProgress(5);
                        ((FrameTextView) currentView).setFontColor(FontEditorFragment.toHexColor(fontColor));
                        ((FrameTextView) currentView).clearGradient();
                        ((FrameTextView) currentView).setStrokeColor(FontEditorFragment.toHexColor(strokeColor));
                        ((FrameTextView) currentView).invalidate();
                    }
                }
            }
        });
        strokeSizePanel = rootView.findViewById(ViewIds.strokeSizePanel);
        strokeColorList = rootView.findViewById(ViewIds.strokeColorList);
        strokeColorAdapter = new OutlineColorAdapter(getContext().getApplicationContext());
        strokeColorList.setAdapter(strokeColorAdapter);
        LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
        manager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        strokeColorList.setLayoutManager(manager2);
        strokeColorList.addItemDecoration(decoration);
        strokeColorAdapter.setOnColorItemClickListener(new OutlineColorAdapter.OnOutlineColorClickListener() {
            @Override
            public void onOutlineColorSelected(int color) {
                // 0 removes the outline color on a text view; the stroke size bar is left where it
                // is.
                if (color == 0) {
                    if (currentView instanceof FrameTextView) {
                        ((FrameTextView) currentView).setStrokeColor(null);
                        ((FrameTextView) currentView).invalidate();
                    }
                } else {
                    // Any other color reveals strokeSizePanel and, when the width is 0, moves the
                    // bar to 5 so its listener gives the outline a width of 5.0; only a
                    // FrameTextView receives the color.
                    strokeSizePanel.setVisibility(View.VISIBLE);
                    if (strokeSizeSeekBar.getProgress() == 0) strokeSizeSeekBar.setProgress(5);
                    if (currentView instanceof FrameTextView) {
                        ((FrameTextView) currentView).setStrokeColor(FontEditorFragment.toHexColor(color));
                        ((FrameTextView) currentView).invalidate();
                    }
                }
            }
        });
        strokeSizeLabel = rootView.findViewById(ViewIds.strokeSizeLabel);
        strokeSizeSeekBar = rootView.findViewById(ViewIds.strokeSizeSeekBar);
        // The outline width bar runs 0 to 10; the label shows progress times 10 as a percent and
        // the width equals the progress, except 0, which sets 0.1. Example: 3 gives width 3.0 and
        // "30%". Only a FrameTextView is updated, label included.
        strokeSizeSeekBar.setMax(10);
        strokeSizeSeekBar.setProgress(0);
        strokeSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentView instanceof FrameTextView) {
                    strokeSizeLabel.setText(strokeSizeSeekBar.getProgress() * 10 + "%");
                    if (progress == 0) {
                        ((FrameTextView) currentView).setStrokeSize(0.1f);
                    } else {
                        ((FrameTextView) currentView).setStrokeSize(progress * 1.0f);
                    }
                    ((FrameTextView) currentView).invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        artList = rootView.findViewById(ViewIds.artList);
        artPanel = rootView.findViewById(ViewIds.artPanel);
        artAdapter = new ArtAdapter(getContext().getApplicationContext());
        // Art presets and bubbles both use four-column staggered grids with 10 dp spacing.
        artList.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        artList.setAdapter(artAdapter);
        artList.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dpToPx(10.0F), false));
        artAdapter.setOnArtItemClickListener(new ArtAdapter.OnArtItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The art position is stored on the text view before any other change; positions 1
                // to 23 then pass fixed color sets to setColors, and positions above 23 change
                // nothing else.
                if (currentView instanceof FrameTextView) {
                    ((FrameTextView) currentView).setArtStylePosition(position);
                    // Position 0 calls reset() and then moves the stroke and shadow controls to
                    // their zero values. The bar listeners fire on these calls and write their
                    // mapped values into the view after the reset.
                    if (position == 0) {
                        ((FrameTextView) currentView).reset();
                        strokeColorAdapter.setSelectedIndex(0);
                        strokeSizeSeekBar.setProgress(0);
                        shadowColorAdapter.setSelectedIndex(0);
                        shadowXSeekBar.setProgress(100);
                        shadowYSeekBar.setProgress(100);
                        shadowRadiusSeekBar.setProgress(0);
                    } else if (position == 1) {
                        ((FrameTextView) currentView).setColors(position, Color.BLACK, Color.WHITE, -15204356, Color.TRANSPARENT, Color.TRANSPARENT);
                    } else if (position == 2) {
                        ((FrameTextView) currentView).setColors(position, Color.BLACK, Color.WHITE, -59401, Color.TRANSPARENT, Color.TRANSPARENT);
                    } else if (position == 3) {
                        ((FrameTextView) currentView).setColors(position, Color.BLACK, Color.WHITE, -3817, Color.TRANSPARENT, Color.TRANSPARENT);
                    } else if (position == 4) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.TRANSPARENT, -35494, Color.TRANSPARENT, Color.TRANSPARENT);
                    } else if (position == 5) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.TRANSPARENT, -434945, Color.TRANSPARENT, Color.TRANSPARENT);
                    } else if (position == 6) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.TRANSPARENT, -11056385, Color.TRANSPARENT, Color.TRANSPARENT);
                    } else if (position == 7) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.TRANSPARENT, -10682440, Color.TRANSPARENT, Color.TRANSPARENT);
                    } else if (position == 8) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.TRANSPARENT, -8092, -8947969, -5362447);
                    } else if (position == 9) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.TRANSPARENT, -1822465, -15872769, -12099329);
                    } else if (position == 10) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.TRANSPARENT, -13715201, -340958, -510464);
                    } else if (position == 11) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.TRANSPARENT, -11518209, -773548, -92021);
                    } else if (position == 12) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.WHITE, -13172749, -3611654, -1694576);
                    } else if (position == 13) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.WHITE, -51592, -13651069, -15161237);
                    } else if (position == 14) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.WHITE, -19900, -14028388, -16604679);
                    } else if (position == 15) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, -4447517, -14811198, -4063799, -11012703);
                    } else if (position == 16) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.WHITE, Color.TRANSPARENT, -585729, -15542561);
                    } else if (position == 17) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.WHITE, Color.TRANSPARENT, -3325809, -16166973);
                    } else if (position == 18) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.WHITE, Color.TRANSPARENT, -27828, -47280);
                    } else if (position == 19) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, Color.WHITE, Color.TRANSPARENT, -35699, -33361);
                    } else if (position == 20) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, -49525, Color.TRANSPARENT, -5639713, -17477);
                    } else if (position == 21) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, -50551, Color.TRANSPARENT, -13062738, -3397286);
                    } else if (position == 22) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, -13919269, Color.TRANSPARENT, -5730050, -1405555);
                    } else if (position == 23) {
                        ((FrameTextView) currentView).setColors(position, Color.WHITE, -34642, Color.TRANSPARENT, -2574849, -14766440);
                    }
                }
            }
        });
        // On Done or Next, parses the field as a whole number and applies it with the slider's
        // limits: 260 or more becomes 260 with the bar at 254, which the slider maps back to 260;
        // 0 or less becomes 6 with the bar at 0; other values set the bar to value - 6. Example:
        // "40" puts the bar at 34 and the size at 40. This setProgress is not from the user, so
        // onProgressChanged skips it and the field keeps the typed text.
        fontSizeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        String sizeTxt = fontSizeEdit.getText().toString().trim();
                        int size;
                        if (Integer.valueOf(sizeTxt) >= 260) {
                            fontSizeSeekBar.setProgress(254);
                            size = 260;
                        } else if (Integer.valueOf(sizeTxt) <= 0) {
                            fontSizeSeekBar.setProgress(0);
                            size = 6;
                        } else {
                            fontSizeSeekBar.setProgress(Integer.valueOf(sizeTxt) - 6);
                            size = Integer.valueOf(sizeTxt);
                        }
                        if (currentView instanceof FrameTextView) {
                            ((FrameTextView) currentView).setFontSize(size);
                        } else if (currentView instanceof FrameTagView) {
                            ((FrameTagView) currentView).setFontSize(size);
                        }
                        // The keyboard hides only after a value was applied; text that is not a
                        // whole number throws before this point, so nothing changes and the
                        // keyboard stays open.
                        FragmentUtil.hideKeyboard(getActivity());
                    } catch (Exception e) {
                    }
                    // Returning true consumes Done and Next even when parsing failed; other
                    // actions return false and get the default handling.
                    return true;
                }
                return false;
            }
        });
        // Any change, typed or set from code, marks the fields as edited for the keyboard watcher.
        fontSizeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                textEditedByUser = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Letter spacing is kept between -0.2 and 1, and the bar stores spacing * 1000 + 200,
        // giving 0 to 1200. Example: "0.05" sets spacing 0.05 and bar 250; "3" clamps to 1 with
        // bar 1200.
        letterSpacingEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        String spacing = letterSpacingEdit.getText().toString().trim();
                        float letterSpacing;
                        if (Float.valueOf(spacing) >= 1) {
                            letterSpacing = 1;
                            letterSpacingSeekBar.setProgress(1200);
                        } else if (Float.valueOf(spacing) <= -0.2f) {
                            letterSpacing = -0.2f;
                            letterSpacingSeekBar.setProgress(0);
                        } else {
                            letterSpacing = Float.valueOf(spacing);
                            // The int cast truncates toward zero, so a value between bar steps
                            // lands on the step nearer zero offset.
                            letterSpacingSeekBar.setProgress((int) (Float.valueOf(spacing) * 1000) + 200);
                        }
                        if (currentView instanceof FrameTextView) {
                            ((FrameTextView) currentView).setLetterSpacing(letterSpacing);
                        } else if (currentView instanceof FrameTagView) {
                            ((FrameTagView) currentView).setLetterSpacing(letterSpacing);
                        }
                        FragmentUtil.hideKeyboard(getActivity());
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }
        });
        letterSpacingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                textEditedByUser = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The line spacing multiplier is kept between 0.5 and 2.5 on the view. Inside that range
        // the bar gets round(x * 10) - 5, the inverse of the slider mapping. Example: "1.2" gives
        // round(12) - 5 = 7, and bar 7 maps back to (7 + 5) * 0.1 = 1.2.
        lineSpacingEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        String spacing = lineSpacingEdit.getText().toString().trim();
                        float spacingMult;
                        if (Float.valueOf(spacing) >= 2.5f) {
                            spacingMult = 2.5f;
                            lineSpacingSeekBar.setProgress(15);
                        } else if (Float.valueOf(spacing) <= 0.5f) {
                            spacingMult = 0.5f;
                            lineSpacingSeekBar.setProgress(-5);
                        } else {
                            spacingMult = Float.valueOf(spacing);
                            lineSpacingSeekBar.setProgress(Math.round(Float.valueOf(spacing) * 10) - 5);
                        }
                        if (currentView instanceof FrameTextView) {
                            ((FrameTextView) currentView).setSpacingMult(spacingMult);
                        } else if (currentView instanceof FrameTagView) {
                            ((FrameTagView) currentView).setSpacingMult(spacingMult);
                        }
                        FragmentUtil.hideKeyboard(getActivity());
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }
        });
        lineSpacingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                textEditedByUser = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Transparency is kept between 0 and 255 and the bar receives the same number. Example:
        // "300" sets 255 on the view and the bar; "-4" sets 0.
        transparencyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        String level = transparencyEdit.getText().toString().trim();
                        if (Integer.valueOf(level) >= 255) {
                            ((FrameTextView) currentView).setTransparency(255);
                            transparencySeekBar.setProgress(255);
                        } else if (Integer.valueOf(level) <= 0) {
                            ((FrameTextView) currentView).setTransparency(0);
                            transparencySeekBar.setProgress(0);
                        } else {
                            ((FrameTextView) currentView).setTransparency(Integer.valueOf(level));
                            transparencySeekBar.setProgress(Integer.valueOf(level));
                        }
                        FragmentUtil.hideKeyboard(getActivity());
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }
        });
        transparencyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                textEditedByUser = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Watches the soft keyboard. When it appears after a number field changed while the tag
        // flag is set, the four fields are committed to the view with the same limits as their
        // Done handlers; each field has its own try, so one field that fails to parse does not
        // stop the rest.
        keyboardWatcher = new KeyboardHeightWatcher(getActivity());
        keyboardWatcher.setListener(new KeyboardHeightWatcher.OnKeyboardListener() {
            @Override
            public void onKeyboardShown(int i) {
                if (textEditedByUser && tagSelected) {
                    try {
                        String sizeTxt = fontSizeEdit.getText().toString().trim();
                        if (Integer.valueOf(sizeTxt) >= 260) {
                            fontSizeSeekBar.setProgress(254);
                            ((FrameTextView) currentView).setFontSize(260f);
                        } else if (Integer.valueOf(sizeTxt) <= 0) {
                            fontSizeSeekBar.setProgress(0);
                            ((FrameTextView) currentView).setFontSize(6f);
                        } else {
                            fontSizeSeekBar.setProgress(Integer.valueOf(sizeTxt) - 6);
                            ((FrameTextView) currentView).setFontSize(Integer.valueOf(sizeTxt));
                        }
                    } catch (Exception e) {
                    }
                    try {
                        String spacing = letterSpacingEdit.getText().toString().trim();
                        if (Float.valueOf(spacing) >= 1) {
                            ((FrameTextView) currentView).setLetterSpacing(1);
                            letterSpacingSeekBar.setProgress(1200);
                        } else if (Float.valueOf(spacing) <= -0.2f) {
                            ((FrameTextView) currentView).setLetterSpacing(-0.2f);
                            letterSpacingSeekBar.setProgress(0);
                        } else {
                            ((FrameTextView) currentView).setLetterSpacing(Float.valueOf(spacing));
                            letterSpacingSeekBar.setProgress((int) (Float.valueOf(spacing) * 1000) + 200);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        String spacing = lineSpacingEdit.getText().toString().trim();
                        if (Float.valueOf(spacing) >= 2.5f) {
                            ((FrameTextView) currentView).setSpacingMult(2.5f);
                            lineSpacingSeekBar.setProgress(15);
                        } else if (Float.valueOf(spacing) <= 0.5f) {
                            ((FrameTextView) currentView).setSpacingMult(0.5f);
                            lineSpacingSeekBar.setProgress(-5);
                        } else {
                            ((FrameTextView) currentView).setSpacingMult(Float.valueOf(spacing));
                            lineSpacingSeekBar.setProgress(Math.round(Float.valueOf(spacing) * 10) - 5);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        String level = transparencyEdit.getText().toString().trim();
                        if (Integer.valueOf(level) >= 255) {
                            ((FrameTextView) currentView).setTransparency(255);
                            transparencySeekBar.setProgress(255);
                        } else if (Integer.valueOf(level) <= 0) {
                            ((FrameTextView) currentView).setTransparency(0);
                            transparencySeekBar.setProgress(0);
                        } else {
                            ((FrameTextView) currentView).setTransparency(Integer.valueOf(level));
                            transparencySeekBar.setProgress(Integer.valueOf(level));
                        }
                    } catch (Exception e) {
                    }
                    // Clearing the flag makes the next commit wait for another field change.
                    textEditedByUser = false;
                }
            }

            @Override
            public void onKeyboardHidden(int i) {
                // Hiding the keyboard clears the flag without committing, so field text not
                // confirmed with Done is not applied by this watcher.
                textEditedByUser = false;
            }
        });
        bubbleLayoutPanel = rootView.findViewById(ViewIds.bubbleLayoutPanel);
        bubbleList = rootView.findViewById(ViewIds.bubbleList);
        bubbleAdapter = new BubbleAdapter(getContext().getApplicationContext());
        bubbleList.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        bubbleList.setAdapter(bubbleAdapter);
        bubbleList.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dpToPx(10.0F), false));
        bubbleAdapter.setOnBubbleItemClickListener(new BubbleAdapter.OnBubbleItemClickListener() {
            @Override
            public void onBubbleSelected(int position, int resId) {
                // Bubbles apply to text views only.
                if (!(currentView instanceof FrameTextView)) return;
                // The bubble image is decoded from resId on each pick and handed to the view
                // together with the padding.
                Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), resId);
                // Position 0 passes resource id 0 and zero padding on all four sides.
                if (position == 0) {
                    ((FrameTextView) currentView).setBubble(0, position, baseBitmap, 0, 0, 0, 0);
                } else {
                    // The three loaders split the positions into 1-25, 26-50 and 51-74. Later
                    // positions read their four values from (position - 1) * 4 of the same table.
                    if (position >= 1 && position <= 25) {
                        loadBubblePaddingFirst(position);
                    } else if (position >= 26 && position <= 50) {
                        loadBubblePaddingSecond(position);
                    } else if (position >= 51 && position <= 74) {
                        loadBubblePaddingThird(position);
                    } else if (position >= 75) {
                        // Example: position 80 starts at (80 - 1) * 4 = 316 and reads
                        // dimensions[316] to [319].
                        int start = (position - 1) * 4;
                        bubblePaddingLeft = BubbleAdapter.dimensions[start];
                        bubblePaddingTop = BubbleAdapter.dimensions[start + 1];
                        bubblePaddingRight = BubbleAdapter.dimensions[start + 2];
                        bubblePaddingBottom = BubbleAdapter.dimensions[start + 3];
                    }
                    ((FrameTextView) currentView).setBubble(resId, position, baseBitmap, bubblePaddingLeft, bubblePaddingTop, bubblePaddingRight, bubblePaddingBottom);
                }
            }
        });
        bulletListButton = rootView.findViewById(com.telvivo.photolib.ViewIds.bulletListButton);
        bulletIcon = rootView.findViewById(com.telvivo.photolib.ViewIds.bulletIcon);
        numberListButton = rootView.findViewById(com.telvivo.photolib.ViewIds.numberListButton);
        numberIcon = rootView.findViewById(com.telvivo.photolib.ViewIds.numberIcon);
        // Toggles bullets on the bound text view: numbered text becomes bulleted, bulleted text
        // loses its markers, and other text gains them; empty content becomes " • ". The bullet
        // icon is highlighted and the number icon whitened, except after removal, when the bullet
        // icon returns to white too.
        bulletListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(currentView instanceof FrameTextView)) return;
                bulletIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
                numberIcon.setColorFilter(Color.WHITE);
                // The list is built from the view's content; the text input is not updated, so its
                // next change copies the input's text back over this result.
                String text = ((FrameTextView) currentView).getContent();
                if (!TextUtils.isEmpty(text)) {
                    // Numbers to bullets, as in applyBulletList. Example: " 1. a\n 2. b" becomes "
                    // • a\n • b".
                    if (text.startsWith(" 1. ")) {
                        if (!text.contains("\n")) {
                            text = text.replace(" 1. ", " \u2022 ");
                        } else {
                            StringBuilder builder = new StringBuilder();
                            String[] lines = text.split("\n");
                            for (int i = 0; i < lines.length; ++i) {
                                if (i == lines.length - 1) {
                                    if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                        builder.append(" \u2022 ").append(lines[i].substring(4));
                                    } else {
                                        builder.append(" \u2022 ").append(lines[i]);
                                    }
                                } else if (i == 0) {
                                    builder.append(" \u2022 ").append(lines[i].substring(4)).append("\n");
                                } else {
                                    if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                        builder.append(" \u2022 ").append(lines[i].substring(4)).append("\n");
                                    } else {
                                        builder.append(" \u2022 ").append(lines[i]).append("\n");
                                    }
                                }
                            }
                            text = builder.toString();
                        }
                    } else if (text.startsWith(" \u2022 ")) {
                        if (!text.contains("\n")) {
                            text = text.substring(3);
                        } else {
                            StringBuilder builder = new StringBuilder();
                            String[] lines = text.split("\n");
                            for (int i = 0; i < lines.length; ++i) {
                                if (i == lines.length - 1) {
                                    if (lines[i].startsWith(" \u2022 ")) {
                                        builder.append(lines[i].substring(3));
                                    } else {
                                        builder.append(lines[i]);
                                    }
                                } else if (i == 0) {
                                    builder.append(lines[i].substring(3)).append("\n");
                                } else {
                                    if (lines[i].startsWith(" \u2022 ")) {
                                        builder.append(lines[i].substring(3)).append("\n");
                                    } else {
                                        builder.append(lines[i]).append("\n");
                                    }
                                }
                            }
                            text = builder.toString();
                        }
                        bulletIcon.setColorFilter(Color.WHITE);
                    } else {
                        // Plain text gains a bullet on each line. Example: "a\nb" becomes " • a\n
                        // • b".
                        if (!text.contains("\n")) {
                            text = " \u2022 " + text;
                        } else {
                            StringBuilder builder = new StringBuilder();
                            String[] lines = text.split("\n");
                            for (int i = 0; i < lines.length; ++i) {
                                if (i == lines.length - 1) {
                                    builder.append(" \u2022 ").append(lines[i]);
                                } else if (i == 0) {
                                    builder.append(" \u2022 ").append(lines[i]).append("\n");
                                } else {
                                    builder.append(" \u2022 ").append(lines[i]).append("\n");
                                }
                            }
                            text = builder.toString();
                        }
                    }
                    ((FrameTextView) currentView).setContent(text);
                    ((FrameTextView) currentView).invalidate();
                } else {
                    ((FrameTextView) currentView).setContent(" \u2022 ");
                    ((FrameTextView) currentView).invalidate();
                }
            }
        });
        // Numbered counterpart of the bullet button: bullets become numbers, numbered text loses
        // its numbers, and other text is numbered; empty content becomes " 1. ". As with bullets,
        // only the view's content changes, not the text input.
        numberListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(currentView instanceof FrameTextView)) return;
                bulletIcon.setColorFilter(Color.WHITE);
                numberIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
                String text = ((FrameTextView) currentView).getContent();
                if (!TextUtils.isEmpty(text)) {
                    // Bullets to numbers by line position. Example: " • a\n • b" becomes " 1. a\n
                    // 2. b".
                    if (text.startsWith(" \u2022 ")) {
                        if (!text.contains("\n")) {
                            text = text.replace(" \u2022 ", " 1. ");
                        } else {
                            StringBuilder builder = new StringBuilder();
                            String[] lines = text.split("\n");
                            for (int i = 0; i < lines.length; ++i) {
                                if (i == lines.length - 1) {
                                    if (lines[i].startsWith(" \u2022 ")) {
                                        builder.append(" " + (i + 1) + ". ").append(lines[i].substring(3));
                                    } else {
                                        builder.append(" " + (i + 1) + ". ").append(lines[i]);
                                    }
                                } else if (i == 0) {
                                    builder.append(" " + (i + 1) + ". ").append(lines[i].substring(3)).append("\n");
                                } else {
                                    if (lines[i].startsWith(" \u2022 ")) {
                                        builder.append(" " + (i + 1) + ". ").append(lines[i].substring(3)).append("\n");
                                    } else {
                                        builder.append(" " + (i + 1) + ". ").append(lines[i]).append("\n");
                                    }
                                }
                            }
                            text = builder.toString();
                        }
                    } else if (text.startsWith(" 1. ")) {
                        // Removing numbers strips a four-character " n. " prefix only where it
                        // matches the line's position. Example: " 1. a\n 2. b" becomes "a\nb"; a
                        // line " 5. c" in third place is kept whole, since it does not start with
                        // " 3. ".
                        if (!text.contains("\n")) {
                            text = text.substring(4);
                        } else {
                            StringBuilder builder = new StringBuilder();
                            String[] lines = text.split("\n");
                            for (int i = 0; i < lines.length; ++i) {
                                if (i == lines.length - 1) {
                                    if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                        builder.append(lines[i].substring(4));
                                    } else {
                                        builder.append(lines[i]);
                                    }
                                } else if (i == 0) {
                                    builder.append(lines[i].substring(4)).append("\n");
                                } else {
                                    if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                        builder.append(lines[i].substring(4)).append("\n");
                                    } else {
                                        builder.append(lines[i]).append("\n");
                                    }
                                }
                            }
                            text = builder.toString();
                        }
                        // After removal the number icon returns to white as well.
                        numberIcon.setColorFilter(Color.WHITE);
                    } else {
                        // Example: "a\nb\nc" becomes " 1. a\n 2. b\n 3. c", and a single line "a"
                        // becomes " 1. a".
                        if (!text.contains("\n")) {
                            text = " 1. " + text;
                        } else {
                            StringBuilder builder = new StringBuilder();
                            String[] lines = text.split("\n");
                            for (int i = 0; i < lines.length; ++i) {
                                if (i == lines.length - 1) {
                                    builder.append(" " + (i + 1) + ". ").append(lines[i]);
                                } else if (i == 0) {
                                    builder.append(" 1. ").append(lines[i]).append("\n");
                                } else {
                                    builder.append(" " + (i + 1) + ". ").append(lines[i]).append("\n");
                                }
                            }
                            text = builder.toString();
                        }
                    }
                    ((FrameTextView) currentView).setContent(text);
                    ((FrameTextView) currentView).invalidate();
                } else {
                    ((FrameTextView) currentView).setContent(" 1. ");
                    ((FrameTextView) currentView).invalidate();
                }
            }
        });
    }

    /**
     * Closing the color picker when the fragment is hidden means it starts closed when shown
     * again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && colorPickerContainer != null) {
            colorPickerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the bound view's text into the input, focuses it and selects it all, so typing
     * replaces it. setText fires the input's watcher, which writes the same text back into the
     * view. Nothing happens with no bound view or before onActivityCreated.
     */
    public void fillTextEditFromSelection() {
        if (currentView != null && textInput != null) {
            if (currentView instanceof FrameTextView) {
                textInput.setText(((FrameTextView) currentView).getContent());
                textInput.requestFocus();
                textInput.selectAll();
            } else if (currentView instanceof FrameTagView) {
                textInput.setText(((FrameTagView) currentView).getText());
                textInput.requestFocus();
                textInput.selectAll();
            }
        }
    }

    /**
     * The view every control acts on, set by bindTextView or bindTagView. Controls that only a
     * text view has (opacity, outline, style, art, bubble, gradient, list markers) leave a tag as
     * it is.
     */
    private View currentView;

    /**
     * Makes frameTextView the target of the panel's controls and moves the controls to its current
     * values. Slider positions set here are not from the user, so the shared onProgressChanged
     * skips them; the shadow bars' own listeners have no such check and write their mapped values
     * back whenever a position changes.
     */
    public void bindTextView(FrameTextView frameTextView) {
        currentView = frameTextView;
        colorPicker.setColorSmooth(frameTextView.getFontColor());
        boldIcon.setImageResource(frameTextView.isBold() ? DrawableRes.boldOn : DrawableRes.boldOff);
        italicIcon.setImageResource(frameTextView.getSkewX() == 0 ? DrawableRes.italicOff : DrawableRes.italicOn);
        underlineIcon.setImageResource(frameTextView.isUnderLine() ? DrawableRes.underlineOn : DrawableRes.underlineOff);
        strikeIcon.setImageResource(frameTextView.isDeleteLine() ? DrawableRes.strikeOn : DrawableRes.strikeOff);
        // The bar position is size minus 6, the inverse of onProgressChanged. Example: size 40
        // gives 34; the cast truncates a fractional size.
        fontSizeSeekBar.setProgress((int) frameTextView.getTextSize() - 6);
        // This setText fires the field's watcher, so binding itself raises textEditedByUser.
        fontSizeEdit.setText("" + (int) frameTextView.getTextSize());
        fontSizeEdit.setSelection(fontSizeEdit.getText().length());
        // Spacing 0.05 gives bar 250; the field then shows (250 - 200) * 0.001 formatted in the
        // default locale with at most two decimals, which is "0.05" where the decimal separator is
        // a point.
        letterSpacingSeekBar.setProgress((int) (frameTextView.getLetterSpacing() * 1000) + 200);
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        letterSpacingEdit.setText("" + nf.format((letterSpacingSeekBar.getProgress() - 200) * 0.001f));
        letterSpacingEdit.setSelection(letterSpacingEdit.getText().length());
        // Multiplier 1.2 gives bar 7; the field shows (7 + 5) * 0.1 rounded half-up to one
        // decimal, "1.2", hiding any floating point noise in the product.
        lineSpacingSeekBar.setProgress(Math.round(frameTextView.getSpacingMult() * 10) - 5);
        int lineSpacingVal = lineSpacingSeekBar.getProgress() + 5;
        BigDecimal spacingBd = BigDecimal.valueOf(lineSpacingVal * 0.1).setScale(1, BigDecimal.ROUND_HALF_UP);
        lineSpacingEdit.setText("" + spacingBd);
        lineSpacingEdit.setSelection(lineSpacingEdit.getText().length());
        // Transparency maps one to one onto its bar and field.
        transparencySeekBar.setProgress(frameTextView.getTransparency());
        transparencyEdit.setText("" + frameTextView.getTransparency());
        transparencyEdit.setSelection(transparencyEdit.getText().length());
        selectFontFromPath(frameTextView.getFontPath());
        // Radius r gives bar (int)(r * 10), and the bar's listener writes bar / 10 back, so 3.45
        // returns as 3.4. The offset bars do the same around 100: an x of 2.35 gives 123 and
        // returns as 2.3.
        shadowRadiusSeekBar.setProgress((int) (frameTextView.getShadowRadius() * 10));
        shadowRadiusLabel.setText(shadowRadiusSeekBar.getProgress() + "%");
        shadowXSeekBar.setProgress((int) (frameTextView.getShadowX() * 10 + 100));
        int xProgress = shadowXSeekBar.getProgress();
        if (xProgress == 100) {
            shadowXLabel.setText("0%");
        } else if (xProgress > 100) {
            shadowXLabel.setText(xProgress - 100 + "%");
        } else if (xProgress < 100) {
            shadowXLabel.setText(-(100 - xProgress) + "%");
        }
        shadowYSeekBar.setProgress((int) (frameTextView.getShadowY() * 10 + 100));
        int yProgress = shadowYSeekBar.getProgress();
        if (yProgress == 100) {
            shadowYLabel.setText("0%");
        } else if (yProgress > 100) {
            shadowYLabel.setText(yProgress - 100 + "%");
        } else if (yProgress < 100) {
            shadowYLabel.setText(-(100 - yProgress) + "%");
        }
        // The list icons reflect the content's leading marker: bullet, number or neither.
        String content = frameTextView.getContent();
        if (!TextUtils.isEmpty(content)) {
            if (content.startsWith(" \u2022 ")) {
                bulletIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
                numberIcon.setColorFilter(Color.WHITE);
            } else if (content.startsWith(" 1. ")) {
                bulletIcon.setColorFilter(Color.WHITE);
                numberIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
            } else {
                bulletIcon.setColorFilter(Color.WHITE);
                numberIcon.setColorFilter(Color.WHITE);
            }
        } else {
            bulletIcon.setColorFilter(Color.WHITE);
            numberIcon.setColorFilter(Color.WHITE);
        }
        // Outline and shadow colors are matched by index against this 50-entry table of lowercase
        // hex colors, where a match must equal "#" plus the entry exactly. No match leaves the
        // adapter's selection as it was, while an empty color selects index -1.
        String strokeHex = frameTextView.getStrokeColor();
        String shadowHex = frameTextView.getShadowColor();
        String[] outlineShadowColorHex = new String[]{
                "ffffff", "000000", "7f7f7f", "cccccc", "a91718",
                "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766",
                "c12534", "fe653c", "fe9900", "fdcd0b", "fdd45f",
                "fedfa6", "fceec9", "ffff01", "fbffc2", "c2d1b4",
                "aaff03", "c6c569", "9bab52", "24c752", "55cfb6",
                "689902", "688d6c", "9bc4ca", "b4d1d7", "84d6fe",
                "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8", "adaad9",
                "85a0cb", "7f97d7", "414dce", "8e71ff", "c969f7",
                "8b2d9d", "3f0068", "473f34", "56361f", "69311a",
                "3b1e32", "461519", "223931", "18231d", "172a30"
        };
        if (!TextUtils.isEmpty(strokeHex)) {
            for (int i = 0; i < 50; ++i) {
                if (strokeHex.equals("#" + outlineShadowColorHex[i])) {
                    strokeColorAdapter.setSelectedIndex(i);
                    strokeColorAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            strokeColorAdapter.setSelectedIndex(-1);
            strokeColorAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(shadowHex)) {
            for (int i = 0; i < 50; ++i) {
                if (shadowHex.equals("#" + outlineShadowColorHex[i])) {
                    shadowColorAdapter.setSelectedIndex(i);
                    shadowColorAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            shadowColorAdapter.setSelectedIndex(-1);
            shadowColorAdapter.notifyDataSetChanged();
        }
        // The fill grid is matched differently: a solid color compares case-insensitively against
        // this 24-entry table, whose first two entries are empty and so can never equal a
        // seven-character hex.
        String fontHex = toHexColor(frameTextView.getFontColor());
        String startGradientColor = frameTextView.getStartGradientColor();
        String endGradientColor = frameTextView.getEndGradientColor();
        String[] fontColorHex = new String[]{
                "", "", "FFFFFF", "D9D9D9", "A6A6A6",
                "747474", "545454", "010101", "F63A39", "FB597E",
                "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF",
                "29A8F5", "1FFFFF", "62DBCC", "72DF44", "CCE17C",
                "FEF102", "F8C06B", "FAA36E", "C9AD7B"
        };
        if (TextUtils.isEmpty(startGradientColor)) {
            // Black is handled first and mapped to index 7, whose table entry is "010101"; any
            // other color with no match leaves the grid's selection unchanged.
            if (!fontHex.equals("#000000")) {
                for (int i = 0; i < 24; ++i) {
                    if (fontHex.equalsIgnoreCase("#" + fontColorHex[i])) {
                        colorGridAdapter.selectedPosition = i;
                        colorGridAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                colorGridAdapter.selectedPosition = 7;//black
                colorGridAdapter.notifyDataSetChanged();
            }
        } else {
            // A gradient is matched as an exact uppercase start and end pair to positions 24 to
            // 39; any other gradient selects position 0.
            if (startGradientColor.equals("#FFDEE9") && endGradientColor.equals("#B5FFFC")) {
                colorGridAdapter.selectedPosition = 24;
            } else if (startGradientColor.equals("#8EC5FC") && endGradientColor.equals("#E0C3FC")) {
                colorGridAdapter.selectedPosition = 25;
            } else if (startGradientColor.equals("#D9AFD9") && endGradientColor.equals("#A8F6FF")) {
                colorGridAdapter.selectedPosition = 26;
            } else if (startGradientColor.equals("#A9C9FF") && endGradientColor.equals("#FFBBEC")) {
                colorGridAdapter.selectedPosition = 27;
            } else if (startGradientColor.equals("#FAACA8") && endGradientColor.equals("#DDD6F3")) {
                colorGridAdapter.selectedPosition = 28;
            } else if (startGradientColor.equals("#74EBD5") && endGradientColor.equals("#9FACE6")) {
                colorGridAdapter.selectedPosition = 29;
            } else if (startGradientColor.equals("#85FFBD") && endGradientColor.equals("#FFFB7D")) {
                colorGridAdapter.selectedPosition = 30;
            } else if (startGradientColor.equals("#08AEEA") && endGradientColor.equals("#2AF598")) {
                colorGridAdapter.selectedPosition = 31;
            } else if (startGradientColor.equals("#0093E9") && endGradientColor.equals("#80D0C7")) {
                colorGridAdapter.selectedPosition = 32;
            } else if (startGradientColor.equals("#FA8BFF") && endGradientColor.equals("#2BD2FF")) {
                colorGridAdapter.selectedPosition = 33;
            } else if (startGradientColor.equals("#21D4FD") && endGradientColor.equals("#B721FF")) {
                colorGridAdapter.selectedPosition = 34;
            } else if (startGradientColor.equals("#FBDA61") && endGradientColor.equals("#FF5ACD")) {
                colorGridAdapter.selectedPosition = 35;
            } else if (startGradientColor.equals("#FEE140") && endGradientColor.equals("#FA709A")) {
                colorGridAdapter.selectedPosition = 36;
            } else if (startGradientColor.equals("#F4D03F") && endGradientColor.equals("#16A085")) {
                colorGridAdapter.selectedPosition = 37;
            } else if (startGradientColor.equals("#FFE53B") && endGradientColor.equals("#FF2525")) {
                colorGridAdapter.selectedPosition = 38;
            } else if (startGradientColor.equals("#00DBDE") && endGradientColor.equals("#FC00FF")) {
                colorGridAdapter.selectedPosition = 39;
            } else {
                colorGridAdapter.selectedPosition = 0;
            }
            colorGridAdapter.notifyDataSetChanged();
        }
        // A style position of -1 is shown as the first style.
        if (frameTextView.getStrokeStylePosition() == -1) {
            styleAdapter.setSelectedIndex(0);
        } else {
            styleAdapter.setSelectedIndex(frameTextView.getStrokeStylePosition());
        }
        styleAdapter.notifyDataSetChanged();
        // The art and bubble lists select the positions stored on the view.
        artAdapter.setSelectedPosition(frameTextView.getArtStylePosition());
        artAdapter.notifyDataSetChanged();
        bubbleAdapter.setSelectedPosition(frameTextView.getBubbleStylePosition());
        bubbleAdapter.notifyDataSetChanged();
    }

    /**
     * Tag counterpart of bindTextView. It syncs the font color, the four style icons, size, letter
     * and line spacing, the font and the shadow bars; transparency, outline and shadow colors, the
     * fill grid, style, art, bubble and list icons are not touched and keep showing their last
     * values.
     */
    public void bindTagView(FrameTagView frameTagView) {
        currentView = frameTagView;
        colorPicker.setColorSmooth(frameTagView.getFontColor());
        boldIcon.setImageResource(frameTagView.isBold() ? DrawableRes.boldOn : DrawableRes.boldOff);
        italicIcon.setImageResource(frameTagView.getSkewX() == 0 ? DrawableRes.italicOff : DrawableRes.italicOn);
        underlineIcon.setImageResource(frameTagView.isUnderLine() ? DrawableRes.underlineOn : DrawableRes.underlineOff);
        strikeIcon.setImageResource(frameTagView.isDeleteLine() ? DrawableRes.strikeOn : DrawableRes.strikeOff);
        fontSizeSeekBar.setProgress((int) frameTagView.getTextSize() - 6);
        fontSizeEdit.setText("" + (int) frameTagView.getTextSize());
        fontSizeEdit.setSelection(fontSizeEdit.getText().length());
        letterSpacingSeekBar.setProgress((int) (frameTagView.getLetterSpacing() * 1000) + 200);
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        letterSpacingEdit.setText("" + nf.format((letterSpacingSeekBar.getProgress() - 200) * 0.001f));
        letterSpacingEdit.setSelection(letterSpacingEdit.getText().length());
        lineSpacingSeekBar.setProgress(Math.round(frameTagView.getSpacingMult() * 10) - 5);
        int lineSpacingVal = lineSpacingSeekBar.getProgress() + 5;
        BigDecimal spacingBd = BigDecimal.valueOf(lineSpacingVal * 0.1).setScale(1, BigDecimal.ROUND_HALF_UP);
        lineSpacingEdit.setText("" + spacingBd);
        lineSpacingEdit.setSelection(lineSpacingEdit.getText().length());
        selectFontFromPath(frameTagView.getFontPath());
        shadowRadiusSeekBar.setProgress((int) (frameTagView.getShadowRadius() * 10));
        shadowRadiusLabel.setText(shadowRadiusSeekBar.getProgress() + "%");
        shadowXSeekBar.setProgress((int) (frameTagView.getShadowX() * 10 + 100));
        int xProgress = shadowXSeekBar.getProgress();
        if (xProgress == 100) {
            shadowXLabel.setText("0%");
        } else if (xProgress > 100) {
            shadowXLabel.setText(xProgress - 100 + "%");
        } else if (xProgress < 100) {
            shadowXLabel.setText(-(100 - xProgress) + "%");
        }
        shadowYSeekBar.setProgress((int) (frameTagView.getShadowY() * 10 + 100));
        int yProgress = shadowYSeekBar.getProgress();
        if (yProgress == 100) {
            shadowYLabel.setText("0%");
        } else if (yProgress > 100) {
            shadowYLabel.setText(yProgress - 100 + "%");
        } else if (yProgress < 100) {
            shadowYLabel.setText(-(100 - yProgress) + "%");
        }
    }

    /**
     * Applies a color int from the picker to either view type and redraws it; invalidate is called
     * on currentView directly, so a view has to be bound first.
     */
    @Override
    public void onColorPicked(int color) {
        if (currentView instanceof FrameTextView) {
            ((FrameTextView) currentView).setFontColor(color);
        } else if (currentView instanceof FrameTagView) {
            ((FrameTagView) currentView).setFontColor(color);
        }
        currentView.invalidate();
    }

    /**
     * Same as onColorPicked, for a color typed as hex in the picker.
     */
    @Override
    public void onHexColorEntered(int hexColor) {
        if (currentView instanceof FrameTextView) {
            ((FrameTextView) currentView).setFontColor(hexColor);
        } else if (currentView instanceof FrameTagView) {
            ((FrameTagView) currentView).setFontColor(hexColor);
        }
        currentView.invalidate();
    }

    /**
     * Opens the picker preset to the bound view's fill color; with no bound view it opens showing
     * its previous color.
     */
    @Override
    public void onMore() {
        if (currentView instanceof FrameTextView) {
            colorPicker.setColorSmooth(((FrameTextView) currentView).getFontColor());
        } else if (currentView instanceof FrameTagView) {
            colorPicker.setColorSmooth(((FrameTagView) currentView).getFontColor());
        }
        colorPickerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Requests a color pick from the canvas. A callback registered with setAbsorbCallback handles
     * it directly; without one, a "change_absorbColor" broadcast goes out, limited by setPackage
     * to receivers in this app's package.
     */
    @Override
    public void onClear() {
        if (absorbCallback != null) {
            absorbCallback.onAbsorbRequested();
        } else {
            Intent intent = new Intent("change_absorbColor");
            intent.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Runs when the picker closes: hides it, shows the chosen color in the preview swatch and
     * records it as the newest history entry. An exception in any of these steps is caught and
     * ignored, skipping the steps after it.
     */
    @Override
    public void dismiss() {
        try {
            colorPickerContainer.setVisibility(View.GONE);
            Bitmap blankBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.colorSwatch);
            // decodeResource can return an immutable bitmap, so a mutable copy is made before
            // eraseColor fills it with the picked color.
            Bitmap bgBitmap = blankBitmap.copy(blankBitmap.getConfig(), true);
            bgBitmap.eraseColor(colorPicker.getColor());
            // Black gets the blackSwatchBackground frame; other colors clear the frame's
            // background with resource 0.
            if (colorPicker.getColor() == Color.BLACK) {
                colorPreviewFrame.setBackgroundResource(DrawableRes.blackSwatchBackground);
            } else {
                colorPreviewFrame.setBackgroundResource(0);
            }
            colorPreviewImage.setImageBitmap(bgBitmap);
            // The picked color is stored as an ARGB hex string from ColorPickerPreference.
            String colorHex = ColorPickerPreference.convertToARGB(colorPicker.getColor());
            // Dropping index 4 before inserting at 0 keeps the list at five entries, with the
            // oldest falling off the end.
            if (colorHistory.size() >= 5) {
                colorHistory.remove(4);
            }
            colorHistory.add(0, colorHex);
            colorHistoryAdapter.setSelectedPosition(1);
            colorHistoryAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Handles a solid color chosen from a list by its hex string: updates the preview swatch the
     * same way as dismiss and sets the string as the bound view's fill.
     */
    @Override
    public void onColorSelected(int position, String color) {
        Bitmap blankBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.colorSwatch);
        Bitmap bgBitmap = blankBitmap.copy(blankBitmap.getConfig(), true);
        bgBitmap.eraseColor(Color.parseColor(color));
        // "#010101" is the black entry of the fill table in bindTextView and gets the black frame
        // background.
        if (color.equals("#010101")) {
            colorPreviewFrame.setBackgroundResource(DrawableRes.blackSwatchBackground);
        } else {
            colorPreviewFrame.setBackgroundResource(0);
        }
        colorPreviewImage.setImageBitmap(bgBitmap);
        if (currentView instanceof FrameTextView) {
            ((FrameTextView) currentView).setFontColor(color);
        } else if (currentView instanceof FrameTagView) {
            ((FrameTagView) currentView).setFontColor(color);
        }
    }

    /**
     * Applies a two-color gradient fill to text views; tags keep their fill.
     */
    @Override
    public void onGradientSelected(int position, String startColor, String endColor) {
        if (currentView instanceof FrameTextView) {
            ((FrameTextView) currentView).setGradientColors(startColor, endColor);
            ((FrameTextView) currentView).invalidate();
        }
    }

    /**
     * reset config panel
     */
    private final class PanelResetClickListener implements View.OnClickListener {
        /**
         * Hides the keyboard, ignoring errors, returns to the main panel and hides the fill,
         * outline and size panels. Only the text edit, outline and style flags are cleared; the
         * tag, art and bubble flags and panels keep their state.
         */
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(getActivity());
            } catch (Exception e) {
            }
            textEditSelected = false;
            spacingSelected = false;
            styleSelected = false;
            refreshPanelIcons();
            mainPanel.setVisibility(View.VISIBLE);
            fillPanel.setVisibility(View.GONE);
            outlinePanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
        }
    }

    /**
     * text edit panel
     */
    private final class TextEditClickListener implements View.OnClickListener {
        /**
         * Selects the text edit panel, then fills the input after 200 ms and shows the keyboard
         * after 400 ms if it isn't already showing, so the text is in place before the keyboard
         * opens.
         */
        @Override
        public void onClick(View view) {
            textEditSelected = true;
            spacingSelected = false;
            styleSelected = false;
            tagSelected = false;
            artSelected = false;
            bubbleLayoutSelected = false;
            refreshPanelIcons();
            fillPanel.setVisibility(View.GONE);
            tagPanel.setVisibility(View.GONE);
            outlinePanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.VISIBLE);
            artPanel.setVisibility(View.GONE);
            bubbleLayoutPanel.setVisibility(View.GONE);
            // Both delayed steps run on the decor view's message queue; this one gives the input
            // the bound view's text, focus and a full selection.
            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentView instanceof FrameTextView) {
                        textInput.setText(((FrameTextView) currentView).getContent());
                        textInput.requestFocus();
                        textInput.selectAll();
                    } else if (currentView instanceof FrameTagView) {
                        textInput.setText(((FrameTagView) currentView).getText());
                        textInput.requestFocus();
                        textInput.selectAll();
                    }
                }
            }, 200);
            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!FragmentUtil.isKeyboardShowing(getActivity())) {
                        try {
                            FragmentUtil.showKeyboard(getActivity());
                        } catch (Exception e) {
                        }
                    }
                }
            }, 400);
        }
    }

    /**
     * stroke panel
     */
    private final class SpacingPanelClickListener implements View.OnClickListener {
        /**
         * Selects the outline panel behind strokeButton; the keyboard is hidden first and any
         * error from that is ignored.
         */
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(getActivity());
            } catch (Exception e) {
            }
            textEditSelected = false;
            spacingSelected = true;
            styleSelected = false;
            tagSelected = false;
            artSelected = false;
            bubbleLayoutSelected = false;
            refreshPanelIcons();
            outlinePanel.setVisibility(View.VISIBLE);
            fillPanel.setVisibility(View.GONE);
            tagPanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            bubbleLayoutPanel.setVisibility(View.GONE);
        }
    }

    /**
     * style panel
     */
    private final class StylePanelClickListener implements View.OnClickListener {
        /**
         * Selects the fill panel; styleSelected is also the flag that is true at start.
         */
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(getActivity());
            } catch (Exception e) {
            }
            textEditSelected = false;
            spacingSelected = false;
            styleSelected = true;
            tagSelected = false;
            artSelected = false;
            bubbleLayoutSelected = false;
            refreshPanelIcons();
            fillPanel.setVisibility(View.VISIBLE);
            tagPanel.setVisibility(View.GONE);
            outlinePanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            bubbleLayoutPanel.setVisibility(View.GONE);
        }
    }

    /**
     * tag panel
     */
    private final class TagPanelClickListener implements View.OnClickListener {
        /**
         * Selects the tag panel. While its flag is set, the keyboard watcher commits edited number
         * fields when the keyboard appears.
         */
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(getActivity());
            } catch (Exception e) {
            }
            textEditSelected = false;
            spacingSelected = false;
            styleSelected = false;
            tagSelected = true;
            artSelected = false;
            bubbleLayoutSelected = false;
            refreshPanelIcons();
            fillPanel.setVisibility(View.GONE);
            tagPanel.setVisibility(View.VISIBLE);
            outlinePanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            bubbleLayoutPanel.setVisibility(View.GONE);
        }
    }

    /**
     * art panel
     */
    private final class ArtPanelClickListener implements View.OnClickListener {
        /**
         * Selects the art preset panel, hiding the keyboard first.
         */
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(getActivity());
            } catch (Exception e) {
            }
            textEditSelected = false;
            spacingSelected = false;
            styleSelected = false;
            tagSelected = false;
            artSelected = true;
            bubbleLayoutSelected = false;
            refreshPanelIcons();
            fillPanel.setVisibility(View.GONE);
            tagPanel.setVisibility(View.GONE);
            outlinePanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.VISIBLE);
            bubbleLayoutPanel.setVisibility(View.GONE);
        }
    }

    /**
     * bubble layout panel
     */
    private final class BubbleLayoutClickListener implements View.OnClickListener {
        /**
         * Selects the bubble panel, hiding the keyboard first.
         */
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(getActivity());
            } catch (Exception e) {
            }
            textEditSelected = false;
            spacingSelected = false;
            styleSelected = false;
            tagSelected = false;
            artSelected = false;
            bubbleLayoutSelected = true;
            refreshPanelIcons();
            fillPanel.setVisibility(View.GONE);
            tagPanel.setVisibility(View.GONE);
            outlinePanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            bubbleLayoutPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the eleven style icons by identity. Alignment and the style toggles act on either
     * view type and recolor or swap their icons, the case icons go through the text input, and the
     * last icon changes orientation.
     */
    @Override
    public void onClick(View view) {
        if (view == alignLeftIcon) {
            // A text view takes a Layout.Alignment, a tag takes the integer codes 2, 4 and 3 for
            // the left, centre and right icons; the pressed icon gets the accent tint and the
            // other two turn white.
            if (currentView instanceof FrameTextView) {
                ((FrameTextView) currentView).setAlignment(Layout.Alignment.ALIGN_NORMAL);
            } else if (currentView instanceof FrameTagView) {
                ((FrameTagView) currentView).setAlignment(2);
            }
            alignLeftIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
            alignCenterIcon.setColorFilter(Color.WHITE);
            alignRightIcon.setColorFilter(Color.WHITE);
        } else if (view == alignCenterIcon) {
            if (currentView instanceof FrameTextView) {
                ((FrameTextView) currentView).setAlignment(Layout.Alignment.ALIGN_CENTER);
            } else if (currentView instanceof FrameTagView) {
                ((FrameTagView) currentView).setAlignment(4);
            }
            alignLeftIcon.setColorFilter(Color.WHITE);
            alignCenterIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
            alignRightIcon.setColorFilter(Color.WHITE);
        } else if (view == alignRightIcon) {
            if (currentView instanceof FrameTextView) {
                ((FrameTextView) currentView).setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            } else if (currentView instanceof FrameTagView) {
                ((FrameTagView) currentView).setAlignment(3);
            }
            alignLeftIcon.setColorFilter(Color.WHITE);
            alignCenterIcon.setColorFilter(Color.WHITE);
            alignRightIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
        } else if (view == boldIcon) {
            // Bold, underline and strike each flip the view's current state and show the matching
            // on or off icon.
            if (currentView instanceof FrameTextView) {
                if (!((FrameTextView) currentView).isBold()) {
                    ((FrameTextView) currentView).setBold(true);
                    boldIcon.setImageResource(DrawableRes.boldOn);
                } else {
                    ((FrameTextView) currentView).setBold(false);
                    boldIcon.setImageResource(DrawableRes.boldOff);
                }
            } else if (currentView instanceof FrameTagView) {
                if (!((FrameTagView) currentView).isBold()) {
                    ((FrameTagView) currentView).setBold(true);
                    boldIcon.setImageResource(DrawableRes.boldOn);
                } else {
                    ((FrameTagView) currentView).setBold(false);
                    boldIcon.setImageResource(DrawableRes.boldOff);
                }
            }
        } else if (view == italicIcon) {
            if (currentView instanceof FrameTextView) {
                // Italic is a horizontal skew: a skew equal to zero becomes -0.2, anything else
                // returns to zero. -0 here is the int 0, so both 0.0f and -0.0f count as upright.
                if (((FrameTextView) currentView).getSkewX() == -0) {
                    ((FrameTextView) currentView).setSkewX(-0.2f);
                    italicIcon.setImageResource(DrawableRes.italicOn);
                } else {
                    ((FrameTextView) currentView).setSkewX(-0f);
                    italicIcon.setImageResource(DrawableRes.italicOff);
                }
            } else if (currentView instanceof FrameTagView) {
                if (((FrameTagView) currentView).getSkewX() == -0) {
                    ((FrameTagView) currentView).setSkewX(-0.2f);
                    italicIcon.setImageResource(DrawableRes.italicOn);
                } else {
                    ((FrameTagView) currentView).setSkewX(-0f);
                    italicIcon.setImageResource(DrawableRes.italicOff);
                }
            }
        } else if (view == underlineIcon) {
            if (currentView instanceof FrameTextView) {
                if (!((FrameTextView) currentView).isUnderLine()) {
                    ((FrameTextView) currentView).setUnderLine(true);
                    underlineIcon.setImageResource(DrawableRes.underlineOn);
                } else {
                    ((FrameTextView) currentView).setUnderLine(false);
                    underlineIcon.setImageResource(DrawableRes.underlineOff);
                }
            } else if (currentView instanceof FrameTagView) {
                if (!((FrameTagView) currentView).isUnderLine()) {
                    ((FrameTagView) currentView).setUnderLine(true);
                    underlineIcon.setImageResource(DrawableRes.underlineOn);
                } else {
                    ((FrameTagView) currentView).setUnderLine(false);
                    underlineIcon.setImageResource(DrawableRes.underlineOff);
                }
            }
        } else if (view == strikeIcon) {
            if (currentView instanceof FrameTextView) {
                if (!((FrameTextView) currentView).isDeleteLine()) {
                    ((FrameTextView) currentView).setDeleteLine(true);
                    strikeIcon.setImageResource(DrawableRes.strikeOn);
                } else {
                    ((FrameTextView) currentView).setDeleteLine(false);
                    strikeIcon.setImageResource(DrawableRes.strikeOff);
                }
            } else if (currentView instanceof FrameTagView) {
                if (!((FrameTagView) currentView).isDeleteLine()) {
                    ((FrameTagView) currentView).setDeleteLine(true);
                    strikeIcon.setImageResource(DrawableRes.strikeOn);
                } else {
                    ((FrameTagView) currentView).setDeleteLine(false);
                    strikeIcon.setImageResource(DrawableRes.strikeOff);
                }
            }
        } else if (view == uppercaseIcon) {
            // Case changes go through textInput.setText, whose watcher writes the new text into
            // the view; empty content changes nothing and leaves the icons as they are.
            if (currentView instanceof FrameTextView) {
                String content = ((FrameTextView) currentView).getContent();
                if (!TextUtils.isEmpty(content)) {
                    textInput.setText(content.toUpperCase());
                    textInput.requestFocus();
                    textInput.selectAll();
                    uppercaseIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
                    lowercaseIcon.setColorFilter(Color.WHITE);
                    capitalizeIcon.setColorFilter(Color.WHITE);
                }
            } else if (currentView instanceof FrameTagView) {
                String content = ((FrameTagView) currentView).getText();
                if (!TextUtils.isEmpty(content)) {
                    textInput.setText(content.toUpperCase());
                    textInput.requestFocus();
                    textInput.selectAll();
                    uppercaseIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
                    lowercaseIcon.setColorFilter(Color.WHITE);
                    capitalizeIcon.setColorFilter(Color.WHITE);
                }
            }
        } else if (view == lowercaseIcon) {
            if (currentView instanceof FrameTextView) {
                String content = ((FrameTextView) currentView).getContent();
                if (!TextUtils.isEmpty(content)) {
                    textInput.setText(content.toLowerCase());
                    textInput.requestFocus();
                    textInput.selectAll();
                    uppercaseIcon.setColorFilter(Color.WHITE);
                    lowercaseIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
                    capitalizeIcon.setColorFilter(Color.WHITE);
                }
            } else if (currentView instanceof FrameTagView) {
                String content = ((FrameTagView) currentView).getText();
                if (!TextUtils.isEmpty(content)) {
                    textInput.setText(content.toLowerCase());
                    textInput.requestFocus();
                    textInput.selectAll();
                    uppercaseIcon.setColorFilter(Color.WHITE);
                    lowercaseIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
                    capitalizeIcon.setColorFilter(Color.WHITE);
                }
            }
        } else if (view == capitalizeIcon) {
            if (currentView instanceof FrameTextView) {
                try {
                    String content = ((FrameTextView) currentView).getContent();
                    if (!TextUtils.isEmpty(content)) {
                        // Lowercases the whole text and uppercases its first character. Example:
                        // "hELLO wORLD" becomes "Hello world"; a text starting with a list marker
                        // begins with a space, so only the lowercasing shows.
                        String lowerContent = content.toLowerCase();
                        content = lowerContent.substring(0, 1).toUpperCase() + lowerContent.substring(1);
                        textInput.setText(content);
                        textInput.requestFocus();
                        textInput.selectAll();
                        uppercaseIcon.setColorFilter(Color.WHITE);
                        lowercaseIcon.setColorFilter(Color.WHITE);
                        capitalizeIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
                    }
                } catch (Exception e) {
                }
            } else if (currentView instanceof FrameTagView) {
                try {
                    String content = ((FrameTagView) currentView).getText();
                    if (!TextUtils.isEmpty(content)) {
                        String lowerContent = content.toLowerCase();
                        content = lowerContent.substring(0, 1).toUpperCase() + lowerContent.substring(1);
                        textInput.setText(content);
                        textInput.requestFocus();
                        textInput.selectAll();
                        uppercaseIcon.setColorFilter(Color.WHITE);
                        lowercaseIcon.setColorFilter(Color.WHITE);
                        capitalizeIcon.setColorFilter(getResources().getColor(com.telvivo.photolib.ColorIds.accent));
                    }
                } catch (Exception e) {
                }
            }
        } else if (view == resetStyleIcon) {
            // This icon rotates a text view by calling rotate90 and switches a tag's orientation
            // with toggleOrientation.
            if (currentView instanceof FrameTextView) {
                ((FrameTextView) currentView).rotate90();
            } else if (currentView instanceof FrameTagView) {
                ((FrameTagView) currentView).toggleOrientation();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Shared handler for the font size, letter spacing, line spacing and transparency sliders.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, from the bind methods and the Done handlers, return
        // here, so they neither rewrite the fields nor echo into the view.
        if (!fromUser) return;
        if (seekBar == fontSizeSeekBar) {
            // Size is progress plus 6, so bar 0 is size 6 and bar 254 is 260. Example: 34 gives
            // 40.
            int size = progress + 6;
            fontSizeEdit.setText("" + size);
            fontSizeEdit.setSelection(fontSizeEdit.getText().length());
            if (currentView instanceof FrameTextView) {
                ((FrameTextView) currentView).setFontSize(size);
            } else if (currentView instanceof FrameTagView) {
                ((FrameTagView) currentView).setFontSize(size);
            }
        } else if (seekBar == letterSpacingSeekBar) {
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(2);
            // Bar p gives (p - 200) * 0.001. Example: 250 gives 0.05, and 0 gives -0.2.
            float letterSpacing = (progress - 200) * 0.001f;
            // A tiny negative product formats as "-0" at two decimals, so the field shows "0"
            // instead. Example: bar 199 gives -0.001.
            if (nf.format(letterSpacing).equals("-0")) {
                letterSpacingEdit.setText("0");
            } else {
                letterSpacingEdit.setText("" + nf.format(letterSpacing));
            }
            letterSpacingEdit.setSelection(letterSpacingEdit.getText().length());
            if (currentView instanceof FrameTextView) {
                ((FrameTextView) currentView).setLetterSpacing(letterSpacing);
            } else if (currentView instanceof FrameTagView) {
                ((FrameTagView) currentView).setLetterSpacing(letterSpacing);
            }
        } else if (seekBar == lineSpacingSeekBar) {
            int spacing = progress + 5;
            // Progress p maps to (p+5) tenths, so progress 5 is a multiplier of 1.0. The text is
            // fixed at one decimal even when the double product carries noise.
            BigDecimal spacingBd = BigDecimal.valueOf(spacing * 0.1).setScale(1, BigDecimal.ROUND_HALF_UP);
            lineSpacingEdit.setText("" + spacingBd);
            lineSpacingEdit.setSelection(lineSpacingEdit.getText().length());
            if (currentView instanceof FrameTextView) {
                ((FrameTextView) currentView).setSpacingMult(spacing * 0.1f);
            } else if (currentView instanceof FrameTagView) {
                ((FrameTagView) currentView).setSpacingMult(spacing * 0.1f);
            }
        } else if (seekBar == transparencySeekBar) {
            // Transparency uses the raw progress, 0 to 255 as in its Done handler; only a
            // FrameTextView is updated.
            transparencyEdit.setText("" + progress);
            transparencyEdit.setSelection(transparencyEdit.getText().length());
            if (currentView instanceof FrameTextView) ((FrameTextView) currentView).setTransparency(progress);
        }
    }

    /**
     * Downloaded font entries in list order after the bundled six; null until a config is parsed.
     */
    private ArrayList<FontInfo> fontItems;

    // Positions below 6 are the bundled asset fonts; downloaded fonts follow them.
    public String getFontPath(Context context, int position) {
        // Precondition: position is at least 6 and fontItems is loaded; a smaller position indexes
        // fontItems at a negative index and throws.
        return FontDirUtils.getFontDir(context) + File.separator + fontItems.get(position - 6).getName();
    }

    /**
     * Registers the receiver for onClear's color request; passing null restores the broadcast.
     */
    public void setAbsorbCallback(AbsorbColorCallback callback) {
        this.absorbCallback = callback;
    }

    /**
     * Applies a color int to the bound view's fill and redraws it, like onColorPicked.
     */
    @Override
    public void onColorSelected(int color) {
        if (currentView instanceof FrameTextView) {
            ((FrameTextView) currentView).setFontColor(color);
        } else if (currentView instanceof FrameTagView) {
            ((FrameTagView) currentView).setFontColor(color);
        }
        currentView.invalidate();
    }

    /**
     * Lets a host handle the color-pick request from onClear directly instead of through the
     * broadcast.
     */
    public interface AbsorbColorCallback {
        void onAbsorbRequested();
    }
}
