package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.BackgroundAdapter;
import com.telvivo.photolib.collage.adapter.ColorAdapter;
import com.telvivo.photolib.collage.adapter.ColorGridAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.FontAdapter;
import com.telvivo.photolib.collage.adapter.ShapeAdapter;
import com.telvivo.photolib.collage.online.FontInfo;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.example.fontlibs.ArtAdapter;
import com.example.fontlibs.BubbleAdapter;
import com.example.fontlibs.StyleItemAdapter;
import com.image.singleselector.file.ImageUtil;
import com.image.singleselector.file.KeyboardHeightWatcher;
import com.common.code.util.DensityUtil;
import java.util.ArrayList;

/**
 * This fragment is its own listener for clicks, seek bars, font, background and colour selection,
 * and the hex colour callback. Those callbacks all land on the fields declared below.
 */
public class TextEditFragment extends BasePuzzleFragment implements BackgroundAdapter.OnBackgroundSelectListener, FontAdapter.OnFontSelectListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, HexColorFragment.ColorCallback, ColorListAdapter.OnColorPickedListener {

    /**
     * Resizes the text input so that it stays above the soft keyboard.
     */
    public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * This runs on every global layout pass. setLayoutParams below requests another pass, so
         * it is called again, but the same root height and offsetY give the same height each time.
         */
        @Override
        public void onGlobalLayout() {
            // Any exception here is swallowed, so a failed pass leaves the input at whatever
            // height it already had. One example is layout params that are not
            // FrameLayout.LayoutParams.
            try {
                // An offsetY of zero is treated as "not measured yet". Nothing is changed then,
                // and the input keeps its current height.
                if (ImageUtil.offsetY != 0.0F) {
                    // The input grows only while the root view extends below offsetY. When the two
                    // are equal, the else branch applies and the input keeps just its base height.
                    if (TextEditFragment.this.rootView.getHeight() > ImageUtil.offsetY) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) TextEditFragment.this.textInput.getLayoutParams();
                        // The height is the 42 dp base plus the part of the root below offsetY.
                        // For example, with a root height of 1800 px and an offsetY of 1500.0, the
                        // extra is 300 px. If 42 dp converts to 126 px, the height is 426 px. A
                        // fractional difference is truncated by the int cast.
                        layoutParams.height = DensityUtil.dp2px(42.0F)
                                + (int) (TextEditFragment.this.rootView.getHeight() - ImageUtil.offsetY);
                        TextEditFragment.this.textInput.setLayoutParams(layoutParams);
                    } else {
                        // When the root is not taller than offsetY, the input is reset to the
                        // plain 42 dp base, so a height added on an earlier pass does not stick.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) TextEditFragment.this.textInput.getLayoutParams();
                        layoutParams.height = DensityUtil.dp2px(42.0F);
                        TextEditFragment.this.textInput.setLayoutParams(layoutParams);
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    private LinearLayout alignPanel;
    private ColorGridAdapter colorGridAdapter;
    private EditText textInput;
    private SeekBar fontSizeSeekBar;
    private ImageView alignLeftButton;
    private SeekBar letterSpacingSeekBar;
    private ImageView alignCenterButton;
    private SeekBar lineSpacingSeekBar;
    private ImageView alignRightButton;
    private TextView fontSizeValue;
    private ImageView boldIcon;
    private TextView letterSpacingValue;
    private ImageView capsButton;
    private TextView lineSpacingValue;
    private ImageView capitalizeButton;
    private RecyclerView styleList;
    public int selectedIndex;
    private StyleItemAdapter styleItemAdapter;
    private LinearLayout colorPanel;
    private RecyclerView colorList;
    private ColorAdapter colorAdapter;
    private SeekBar backgroundAlphaBar;
    private TextView backgroundAlphaValue;
    private RecyclerView shapeList;
    private TextView tabAlignText;
    private ShapeAdapter shapeAdapter;
    private TextView cancelText;
    private LinearLayout backgroundPanel;
    private TextView confirmText;
    private TextView backgroundRadiusValue;
    private TextView deleteText;
    private TextView shadowXValue;
    private LinearLayout tabBar;
    private SeekBar backgroundRadiusSeekBar;
    private RelativeLayout stylePanel;
    private SeekBar shadowSeekBar;
    private RelativeLayout fontSubPanel;
    private LinearLayout artPanel;
    private RelativeLayout alignSubPanel;
    private RecyclerView artList;
    private ImageView alignLeftIcon;
    private ArtAdapter artAdapter;
    private ImageView alignCenterIcon;
    private FrameLayout colorFrame;
    private ImageView alignRightIcon;
    private KeyboardHeightWatcher keyboardHeightWatcher;
    private ImageView bulletIcon;
    private LinearLayout bubblePanel;
    private ImageView numberIcon;
    private RecyclerView bubbleList;
    private ImageView colorIcon;
    private BubbleAdapter bubbleAdapter;
    private ImageView fontSizeButton;
    private FrameLayout closeTextButton;
    private ImageView alignLeftIcon2;
    private ImageView alignCenterIcon2;
    public ControlButtonView controlButtonView;
    private ImageView alignRightIcon2;
    private StickerTextView stickerTextView;
    private ImageView italicIcon;
    private LinearLayout shadowPanel;
    private StickerView stickerView;
    private SeekBar bendingSeekBar;
    private LinearLayout bendingPanel;
    private SeekBar bendingOffsetXSeekBar;
    private ImageView closeIcon;
    private View rootView;
    private SeekBar bendingOffsetYSeekBar;
    private ImageView confirmIcon;
    private View contentView;
    private SeekBar shadowXSeekBar;
    private PuzzleActivity puzzleActivity;
    private HexColorFragment hexColorFragment;
    private SeekBar shadowYSeekBar;
    private String textValue;
    private ImageView backIcon;
    private SeekBar shadowRadiusSeekBar;
    private KeyboardLayoutListener keyboardListener;
    private FrameLayout closeOverlayFrame;
    private EditText fontSizeInput;
    private Context context;
    private ImageView keyboardIcon;
    private EditText letterSpacingInput;
    private InputMethodManager inputMethodManager;
    private EditText lineSpacingInput;
    private RecyclerView fontList;
    private EditText bendingInput;
    private RecyclerView recyclerView;
    private EditText bendingOffsetXInput;
    private FontAdapter fontAdapter;
    private EditText bendingOffsetYInput;
    private ArrayList<FontInfo> fontInfoList;
    private RecyclerView colorListView;
    private BackgroundAdapter backgroundAdapter;
    private ColorListAdapter colorListAdapter;
    private LinearLayout fontPanel;
    private LinearLayout alignPanel2;
    private LinearLayout fontPanel2;
    private LinearLayout alignPanel3;
    private RecyclerView colorListView2;
    /**
     * firstShow is the only one of these flags that starts true. The rest start false, except
     * panelEnabled.
     */
    private boolean firstShow = true;
    private boolean editStarted = false;
    private boolean textChanged = false;
    private boolean panelEnabled = true;
    private boolean colorPicked = false;
    private boolean shadowApplied = false;
    private boolean backgroundApplied = false;
    private ArrayList<String> stringList = new ArrayList<>();
    public int backgroundColorIndex = 0;
    private int fontColorIndex = 0;
    private int shadowColorIndex = 0;
    private int styleIndex = 0;
    private boolean keyboardShown = false;
    private String[] fontFileNames = {"PlayfairDisplay-Regular.otf", "PlayfairDisplaySC-Regular.otf", "Azedo-Light.otf",
            "Thin_Line_Font.otf", "Merak-Free.otf", "SHOWG.TTF"};
}
