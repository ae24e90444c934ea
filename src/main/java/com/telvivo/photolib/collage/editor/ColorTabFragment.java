/*
 * Shows a color tab for the collage editor with five mode buttons (an empty mode and four indexed
 * ones) and their indicator panels, a six-column palette grid, two color cards, and a hex color
 * wheel child fragment that takes the list's place while a card is being edited. Palette picks and
 * wheel edits both end in ItemSelectionListener.onColorsSelected, which carries the two card
 * colors and a mode index, and mode changes end in onItemSelected. selectedIndex is the shared
 * state: -1 for the empty mode and 0 to 3 for the others. onActivityCreated must run initViews
 * before setupClickListeners, because the listeners are attached to the views that initViews looks
 * up.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.adapter.PaletteAdapter;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

public class ColorTabFragment extends Fragment implements HexColorFragment.ColorCallback {

    /**
     * Inflated once in onCreateView and kept, so later view creations return the same tree and the
     * lookups in initViews keep pointing into it.
     */
    private View rootView;

    /**
     * Set in onAttach only when the host is a FragmentActivity, and null otherwise; it is the
     * context for the grid layout manager and the palette adapter.
     */
    private FragmentActivity activity;

    /**
     * Mode buttons. Each click handler shows only its own panel from the group below and sets
     * selectedIndex: -1 for emptyButton and 0 to 3 for the others, in order.
     */
    private ImageView emptyButton, firstButton, secondButton, thirdButton, fourthButton;
    private View emptyPanel, firstPanel, secondPanel, thirdPanel, fourthPanel;
    /**
     * The card backgrounds hold the current pair of colors, and onColorSelected reads them back
     * with getDefaultColor, so the cards are the only place these colors are stored.
     */
    private CardView firstCard, secondCard;

    /**
     * Created anew each time initViews runs and placed into pickerContainer by a fragment replace.
     */
    private HexColorFragment colorWheel;
    private View pickerContainer;
    private ColorTabFragment.ItemSelectionListener selectionListener;

    private ScrollView mainScroll;

    private PaletteAdapter colorGridAdapter;
    /**
     * -1 means the empty mode and 0 to 3 match the four mode buttons; a wheel edit sends this as
     * the base index.
     */
    private int selectedIndex = -1;

    /**
     * Chooses which card the wheel edits. It is true after firstCard is tapped, false after
     * secondCard is tapped, and false before either.
     */
    private boolean isFirstCardActive = false;

    /**
     * Callbacks to the owner of this tab; every call is skipped while no listener is set.
     */
    public interface ItemSelectionListener {
        void onItemSelected(int index);

        /**
         * baseIndex is the palette item index on a grid pick, or selectedIndex on a wheel edit.
         */
        void onColorsSelected(int color1, int color2, int baseIndex);
    }

    /**
     * Views are looked up before any click listener is attached; swapping these two calls would
     * leave setupClickListeners working on null fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupClickListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated without a parent, so the layout is not attached here; the fragment
            // machinery adds the returned view to the container.
            rootView = inflater.inflate(ResourceIds2.fragmentColorTab, null);
        }
        return rootView;
    }

    private void initViews() {
        emptyButton = rootView.findViewById(ViewIds.emptyModeButton);
        firstButton = rootView.findViewById(ViewIds.firstModeButton);
        secondButton = rootView.findViewById(ViewIds.secondModeButton);
        thirdButton = rootView.findViewById(ViewIds.thirdModeButton);
        fourthButton = rootView.findViewById(ViewIds.fourthModeButton);
        emptyPanel = rootView.findViewById(ViewIds.emptyModeIndicator);
        firstPanel = rootView.findViewById(ViewIds.firstModeIndicator);
        secondPanel = rootView.findViewById(ViewIds.secondModeIndicator);
        thirdPanel = rootView.findViewById(ViewIds.thirdModeIndicator);
        fourthPanel = rootView.findViewById(ViewIds.fourthModeIndicator);
        firstCard = rootView.findViewById(ViewIds.firstColorCard);
        secondCard = rootView.findViewById(ViewIds.secondColorCard);
        RecyclerView gridRecycler = (RecyclerView) rootView.findViewById(ViewIds.paletteGrid);
        // Six colors per grid row.
        gridRecycler.setLayoutManager(new GridLayoutManager(activity, 6));
        // The adapter survives view recreation, so its selectedPosition is kept until resetGrid
        // clears it a few lines below.
        if (colorGridAdapter == null) {
            colorGridAdapter = new PaletteAdapter(activity);
        }
        gridRecycler.setAdapter(colorGridAdapter);
        // Keeps the grid out of nested scrolling with the enclosing scroll view.
        gridRecycler.setNestedScrollingEnabled(false);
        resetGrid();
        mainScroll = rootView.findViewById(ViewIds.colorListScroll);
        pickerContainer = rootView.findViewById(ViewIds.colorWheelContainer);
        LinearLayout.LayoutParams pickerParams = (LinearLayout.LayoutParams) pickerContainer.getLayoutParams();
        // The wheel container is 280dp tall on wide screens and 255dp otherwise; the cast requires
        // it to sit in a LinearLayout.
        if (ImageUtil.isWideScreen()) {
            pickerParams.height = DensityUtil.dp2px(280.0F);
        } else {
            pickerParams.height = DensityUtil.dp2px(255.0F);
        }
        pickerContainer.setLayoutParams(pickerParams);
        colorWheel = new HexColorFragment();
        colorWheel.setOnColorChangedListener(this);
        // replace, not add, so after a repeated initViews the container holds one wheel, the
        // newest one, wired to this fragment.
        getChildFragmentManager().beginTransaction().replace(ViewIds.colorWheelContainer, colorWheel).commit();
    }

    /**
     * ColorCallback method that swaps the wheel back out for the palette list; unlike
     * showColorList it needs initViews to have run.
     */
    @Override
    public void dismiss() {
        mainScroll.setVisibility(View.VISIBLE);
        pickerContainer.setVisibility(View.GONE);
    }

    /**
     * Makes the same swap as dismiss but skips views that are still null, so it can be called
     * before initViews.
     */
    public void showColorList() {
        if (mainScroll != null) {
            mainScroll.setVisibility(View.VISIBLE);
        }
        if (pickerContainer != null) {
            pickerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns to the empty mode like the empty button does, but without telling the listener.
     * Before initViews the panels are null, so the first setVisibility throws; the exception is
     * caught and nothing changes, selectedIndex included.
     */
    public void resetSelection() {
        try {
            emptyPanel.setVisibility(View.VISIBLE);
            firstPanel.setVisibility(View.GONE);
            secondPanel.setVisibility(View.GONE);
            thirdPanel.setVisibility(View.GONE);
            fourthPanel.setVisibility(View.GONE);
            resetGrid();
            selectedIndex = -1;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Clears the palette highlight by setting the adapter's selectedPosition to -1 and redrawing
     * every item; does nothing before the adapter exists.
     */
    public void resetGrid() {
        if (colorGridAdapter != null) {
            colorGridAdapter.selectedPosition = -1;
            colorGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Colors the cards first, then clicks the matching mode button, whose handler sets
     * selectedIndex again, shows the right panel and reports onItemSelected. Example:
     * selectIndex(2, red, blue) colors the cards red and blue, then thirdButton's click reports
     * onItemSelected(2). An index outside -1..3 only stores the index and colors the cards, with
     * no click and no callback.
     */
    public void selectIndex(int index, int color1, int color2) {
        selectedIndex = index;
        if (firstCard != null) {
            firstCard.setCardBackgroundColor(color1);
        }
        if (secondCard != null) {
            secondCard.setCardBackgroundColor(color2);
        }
        switch (index) {
            case 0:
                if (firstButton != null) firstButton.performClick();
                break;
            case 1:
                if (secondButton != null) secondButton.performClick();
                break;
            case 2:
                if (thirdButton != null) thirdButton.performClick();
                break;
            case 3:
                if (fourthButton != null) fourthButton.performClick();
                break;
            // Through the empty button's handler, the empty mode also clears the grid highlight.
            case -1:
                if (emptyButton != null) emptyButton.performClick();
                break;
        }
    }

    public void setSelectionListener(ColorTabFragment.ItemSelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Must run after initViews, because every view and the adapter used here are dereferenced
     * without null checks.
     */
    private void setupClickListeners() {
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyPanel.setVisibility(View.VISIBLE);
                firstPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.GONE);
                thirdPanel.setVisibility(View.GONE);
                fourthPanel.setVisibility(View.GONE);
                // The listener hears the mode change before resetGrid runs and before
                // selectedIndex is updated.
                if (selectionListener != null) {
                    selectionListener.onItemSelected(-1);
                }
                resetGrid();
                selectedIndex = -1;
            }
        });
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyPanel.setVisibility(View.GONE);
                firstPanel.setVisibility(View.VISIBLE);
                secondPanel.setVisibility(View.GONE);
                thirdPanel.setVisibility(View.GONE);
                fourthPanel.setVisibility(View.GONE);
                if (selectionListener != null) {
                    selectionListener.onItemSelected(0);
                }
                selectedIndex = 0;
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyPanel.setVisibility(View.GONE);
                firstPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.VISIBLE);
                thirdPanel.setVisibility(View.GONE);
                fourthPanel.setVisibility(View.GONE);
                if (selectionListener != null) {
                    selectionListener.onItemSelected(1);
                }
                selectedIndex = 1;
            }
        });
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyPanel.setVisibility(View.GONE);
                firstPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.GONE);
                thirdPanel.setVisibility(View.VISIBLE);
                fourthPanel.setVisibility(View.GONE);
                if (selectionListener != null) {
                    selectionListener.onItemSelected(2);
                }
                selectedIndex = 2;
            }
        });
        fourthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyPanel.setVisibility(View.GONE);
                firstPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.GONE);
                thirdPanel.setVisibility(View.GONE);
                fourthPanel.setVisibility(View.VISIBLE);
                if (selectionListener != null) {
                    selectionListener.onItemSelected(3);
                }
                selectedIndex = 3;
            }
        });
        // On a palette pick the listener gets onColorsSelected first, the cards are colored next,
        // and the button click then adds onItemSelected for the same index. Example: picking item
        // 1 gives onColorsSelected(c1, c2, 1) followed by onItemSelected(1). An index outside 0..3
        // gives only the first callback and leaves selectedIndex unchanged.
        colorGridAdapter.setOnItemClickListener(new PaletteAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int color1, int color2, int index) {
                if (selectionListener != null) {
                    selectionListener.onColorsSelected(color1, color2, index);
                }
                if (firstCard != null) {
                    firstCard.setCardBackgroundColor(color1);
                }
                if (secondCard != null) {
                    secondCard.setCardBackgroundColor(color2);
                }

                switch (index) {
                    case 0:
                        if (firstButton != null) firstButton.performClick();
                        break;
                    case 1:
                        if (secondButton != null) secondButton.performClick();
                        break;
                    case 2:
                        if (thirdButton != null) thirdButton.performClick();
                        break;
                    case 3:
                        if (fourthButton != null) fourthButton.performClick();
                        break;
                }
            }
        });
        // Opens the wheel for the first card. The list is hidden, and the wheel starts from the
        // card's current color, so an edit begins from the color shown.
        firstCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstCardActive = true;
                mainScroll.setVisibility(View.GONE);
                pickerContainer.setVisibility(View.VISIBLE);
                // The card background is a ColorStateList, and its default color is the plain
                // color given to setCardBackgroundColor.
                int currentColor = firstCard.getCardBackgroundColor().getDefaultColor();
                colorWheel.setColorSmooth(currentColor);
            }
        });
        secondCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstCardActive = false;
                mainScroll.setVisibility(View.GONE);
                pickerContainer.setVisibility(View.VISIBLE);
                int currentColor = secondCard.getCardBackgroundColor().getDefaultColor();
                colorWheel.setColorSmooth(currentColor);
            }
        });
    }

    /**
     * Hex entry is ignored here; only onColorSelected changes the cards.
     */
    @Override
    public void onHexColorEntered(int color) {
    }

    /**
     * Writes the wheel color into the card tapped last, then reports both card colors with the
     * current mode index. Example: after secondCard was tapped with selectedIndex 1, a wheel color
     * X gives onColorsSelected(firstColor, X, 1). The grid highlight is not touched.
     */
    @Override
    public void onColorSelected(int color) {
        if (isFirstCardActive) {
            firstCard.setCardBackgroundColor(color);
        } else {
            secondCard.setCardBackgroundColor(color);
        }
        int color1 = firstCard.getCardBackgroundColor().getDefaultColor();
        int color2 = secondCard.getCardBackgroundColor().getDefaultColor();
        if (selectionListener != null) {
            selectionListener.onColorsSelected(color1, color2, selectedIndex);
        }
    }
}
