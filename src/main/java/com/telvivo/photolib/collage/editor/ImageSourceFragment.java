/*
 * Edits a collage background across two tabs: the first holds a solid-colour grid and a
 * recent-colours list, the second two-colour palette presets, four type buttons, two colour cards
 * and a gradient grid. Choices leave the fragment as broadcasts limited to this app's package:
 * "change_color" with one colour, or "change_gradient_color" with a type index and start and end
 * colours. A shared HexColorFragment and the view hosting it come in through setHost, and its
 * output is routed by which tab indicator is visible. dismiss stores the picker's colour under
 * "background_color" in default SharedPreferences, and onCreate puts it back at the front of the
 * recent list.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.BackgroundColorAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.GradientAdapter;
import com.telvivo.photolib.collage.adapter.PaletteAdapter;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;

public class ImageSourceFragment extends Fragment implements HexColorFragment.ColorCallback {

    /**
     * Set in onAttach and used as the sender of every broadcast and for SharedPreferences, so
     * those paths need the fragment attached.
     */
    private Context context;
    /**
     * Holds the shared picker; tapping a card or an action cell shows it, while dismiss and
     * setUserVisibleHint(false) hide it. Null until setHost is called.
     */
    private View hostView;
    private HexColorFragment hexFragment;
    private TextView secondTab;

    private View rootView;
    private TextView firstTab;
    private LinearLayout firstPanel;
    private ScrollView secondPanel;
    private View secondTabIndicator;
    private View firstTabIndicator;
    /**
     * Last solid colour applied or passed to selectHexColor; onResetSelected seeds the picker with
     * it.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Five recent colours, newest first, shared with colorListAdapter; onCreate and dismiss both
     * remove index 4 before inserting at 0, which keeps the size at five.
     */
    private final ArrayList<String> colorHexes = new ArrayList<>();
    private PaletteAdapter paletteAdapter;

    private GradientAdapter gradientAdapter;

    private BackgroundColorAdapter hexColorAdapter;
    private ColorListAdapter colorListAdapter;

    private ImageView noneButton;
    private ImageView solidButton;
    private ImageView gradientButton;
    private ImageView patternButton;
    private ImageView imageButton;

    private View noneGroup;
    private View solidGroup;
    private View gradientGroup;
    private View patternGroup;
    private View imageGroup;

    private CardView primaryCard;
    private CardView secondaryCard;
    /**
     * Sixteen drawable ids given to GradientAdapter in this order; in six columns they fill two
     * rows and four cells of a third.
     */
    private int[] gradientResIds = new int[]{ResourceIds.gradient_1, ResourceIds.gradient_2,
            ResourceIds.gradient_3, ResourceIds.gradient_4, ResourceIds.gradient_5, ResourceIds.gradient_6,
            ResourceIds.gradient_7, ResourceIds.gradient_8, ResourceIds.gradient_9,
            ResourceIds.gradient_10, ResourceIds.gradient_11, ResourceIds.gradient_12,
            ResourceIds.gradient_13, ResourceIds.gradient_14,
            ResourceIds.gradient_15, ResourceIds.gradient_16};
    /**
     * Type index sent as gradient_type: -1 after the none button, and 0 to 3 after the solid,
     * gradient, pattern and image buttons in that order.
     */
    private int selectedIndex = -1;

    /**
     * Chooses which card picker output repaints; the primary card sets it true and the secondary
     * card sets it false.
     */
    private boolean editingPrimary = false;
    private int pendingIndex = -1;

    /**
     * Start and end colours of every gradient broadcast, kept equal to the two cards by the
     * palette listener, restoreSelection and the picker callbacks.
     */
    private int primaryColor = Color.WHITE;
    private int secondaryColor = Color.WHITE;

    public static ImageSourceFragment newInstance() {
        return new ImageSourceFragment();
    }

    /**
     * Applies one colour as the background: records it, locks dragging when hosted by a
     * PuzzleActivity and broadcasts change_color, then shows the none overlay and clears palette
     * and type selection without sending a gradient broadcast.
     */
    private void applySolidColor(int color) {
        this.selectedColor = color;
        if (this.getContext() instanceof PuzzleActivity) {
            ((PuzzleActivity) this.getContext()).setDragLocked(true);
        }
        Intent intent = new Intent("change_color");
        intent.setPackage(ImageSourceFragment.this.context.getPackageName());
        intent.putExtra("color", color);
        intent.putExtra("isFromColor", true);
        intent.putExtra("isFromNetPicture", false);
        ImageSourceFragment.this.context.sendBroadcast(intent);

        // Exceptions from the views are swallowed; the views stay null until onActivityCreated
        // binds them.
        try {
            noneGroup.setVisibility(View.VISIBLE);
            solidGroup.setVisibility(View.GONE);
            gradientGroup.setVisibility(View.GONE);
            patternGroup.setVisibility(View.GONE);
            imageGroup.setVisibility(View.GONE);
            resetPaletteSelection();
            selectedIndex = -1;
        } catch (Exception ignored) {
        }
    }

    /**
     * The parameters shadow the fields of the same name, so callers pass the colours explicitly.
     * Clearing the solid grid's highlight afterwards keeps only one kind of background shown as
     * selected.
     */
    private void applyGradient(int gradientType, int primaryColor, int secondaryColor) {
        if (this.getContext() instanceof PuzzleActivity) {
            ((PuzzleActivity) this.getContext()).setDragLocked(true);
        }
        Intent intent;
        intent = new Intent("change_gradient_color");
        intent.setPackage(ImageSourceFragment.this.context.getPackageName());
        intent.putExtra("gradient_type", gradientType);
        intent.putExtra("start_color", primaryColor);
        intent.putExtra("end_color", secondaryColor);
        intent.putExtra("isFromGradient", true);
        intent.putExtra("isFromColor", false);
        intent.putExtra("isFromNetPicture", false);
        ImageSourceFragment.this.context.sendBroadcast(intent);

        if (hexColorAdapter != null) {
            hexColorAdapter.selectedPosition = -1;
            hexColorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        firstTab = rootView.findViewById(ViewIds.first_tab);
        firstTabIndicator = rootView.findViewById(ViewIds.first_tab_indicator);
        secondTab = rootView.findViewById(ViewIds.second_tab);
        secondTabIndicator = rootView.findViewById(ViewIds.second_tab_indicator);
        firstPanel = rootView.findViewById(ViewIds.first_tab_panel);
        secondPanel = rootView.findViewById(ViewIds.second_tab_panel);

        // The active tab gets white text and a visible indicator, the other grey (160,160,160)
        // text and a hidden indicator; the first indicator's visibility later decides where picker
        // output goes.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    firstTab.setTextColor(Color.WHITE);
                    firstTabIndicator.setBackgroundColor(Color.WHITE);
                    firstTabIndicator.setVisibility(View.VISIBLE);

                    secondTab.setTextColor(Color.rgb(160, 160, 160));
                    secondTabIndicator.setBackgroundColor(Color.rgb(160, 160, 160));
                    secondTabIndicator.setVisibility(View.GONE);

                    firstPanel.setVisibility(View.VISIBLE);
                    secondPanel.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    firstTab.setTextColor(Color.rgb(160, 160, 160));
                    firstTabIndicator.setBackgroundColor(Color.rgb(160, 160, 160));
                    firstTabIndicator.setVisibility(View.GONE);

                    secondTab.setTextColor(Color.WHITE);
                    secondTabIndicator.setBackgroundColor(Color.WHITE);
                    secondTabIndicator.setVisibility(View.VISIBLE);

                    firstPanel.setVisibility(View.GONE);
                    secondPanel.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        });

        noneButton = rootView.findViewById(ViewIds.none_button);
        solidButton = rootView.findViewById(ViewIds.solid_button);
        gradientButton = rootView.findViewById(ViewIds.gradient_button);
        patternButton = rootView.findViewById(ViewIds.pattern_button);
        imageButton = rootView.findViewById(ViewIds.image_button);

        noneGroup = rootView.findViewById(ViewIds.none_selected);
        solidGroup = rootView.findViewById(ViewIds.solid_selected);
        gradientGroup = rootView.findViewById(ViewIds.gradient_selected);
        patternGroup = rootView.findViewById(ViewIds.pattern_selected);
        imageGroup = rootView.findViewById(ViewIds.image_selected);

        primaryCard = rootView.findViewById(ViewIds.primary_color_card);
        secondaryCard = rootView.findViewById(ViewIds.secondary_color_card);
        RecyclerView paletteRecyclerView = rootView.findViewById(ViewIds.palette_list);

        paletteRecyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 6));
        if (paletteAdapter == null) {
            paletteAdapter = new PaletteAdapter(this.getContext());
        }
        paletteRecyclerView.setAdapter(paletteAdapter);

        paletteRecyclerView.setNestedScrollingEnabled(false);

        // Each type button shows only its own selected overlay, stores its index and rebroadcasts
        // with the current two colours; none also clears the palette and sends -1.
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noneGroup.setVisibility(View.VISIBLE);
                solidGroup.setVisibility(View.GONE);
                gradientGroup.setVisibility(View.GONE);
                patternGroup.setVisibility(View.GONE);
                imageGroup.setVisibility(View.GONE);
                resetPaletteSelection();
                selectedIndex = -1;
                applyGradient(selectedIndex, primaryColor, secondaryColor);
            }
        });

        solidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noneGroup.setVisibility(View.GONE);
                solidGroup.setVisibility(View.VISIBLE);
                gradientGroup.setVisibility(View.GONE);
                patternGroup.setVisibility(View.GONE);
                imageGroup.setVisibility(View.GONE);
                selectedIndex = 0;
                applyGradient(selectedIndex, primaryColor, secondaryColor);
            }
        });

        gradientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noneGroup.setVisibility(View.GONE);
                solidGroup.setVisibility(View.GONE);
                gradientGroup.setVisibility(View.VISIBLE);
                patternGroup.setVisibility(View.GONE);
                imageGroup.setVisibility(View.GONE);
                selectedIndex = 1;
                applyGradient(selectedIndex, primaryColor, secondaryColor);
            }
        });

        patternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noneGroup.setVisibility(View.GONE);
                solidGroup.setVisibility(View.GONE);
                gradientGroup.setVisibility(View.GONE);
                patternGroup.setVisibility(View.VISIBLE);
                imageGroup.setVisibility(View.GONE);
                selectedIndex = 2;
                applyGradient(selectedIndex, primaryColor, secondaryColor);
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noneGroup.setVisibility(View.GONE);
                solidGroup.setVisibility(View.GONE);
                gradientGroup.setVisibility(View.GONE);
                patternGroup.setVisibility(View.GONE);
                imageGroup.setVisibility(View.VISIBLE);
                selectedIndex = 3;
                applyGradient(selectedIndex, primaryColor, secondaryColor);
            }
        });

        // The parameter shadows the field, hence the qualified assignments. The cards are
        // repainted first, then the matching type button is clicked, so overlay and broadcast run
        // through one path; an index outside 0 to 3 stores the colours but sends nothing. Example:
        // index 1 with red and blue clicks the gradient button, which broadcasts type 1 from red
        // to blue.
        paletteAdapter.setOnItemClickListener(new PaletteAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int firstColor, int secondColor, int selectedIndex) {
                ImageSourceFragment.this.selectedIndex = selectedIndex;
                ImageSourceFragment.this.primaryColor = firstColor;
                ImageSourceFragment.this.secondaryColor = secondColor;
                if (primaryCard != null) {
                    primaryCard.setCardBackgroundColor(firstColor);
                }
                if (secondaryCard != null) {
                    secondaryCard.setCardBackgroundColor(secondColor);
                }
                switch (selectedIndex) {
                    case 0:
                        if (solidButton != null) {
                            solidButton.performClick();
                        }
                        break;
                    case 1:
                        if (gradientButton != null) {
                            gradientButton.performClick();
                        }
                        break;
                    case 2:
                        if (patternButton != null) {
                            patternButton.performClick();
                        }
                        break;
                    case 3:
                        if (imageButton != null) {
                            imageButton.performClick();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Opens the picker on the card's current colour, read as the default of its
        // ColorStateList, and marks the primary card as the one to repaint.
        primaryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editingPrimary = true;
                ImageSourceFragment.this.hostView.setVisibility(View.VISIBLE);
                int color = primaryCard.getCardBackgroundColor().getDefaultColor();
                hexFragment.setColorSmooth(color);
            }
        });

        // Same as the primary card, except that picker output then repaints the secondary card.
        secondaryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editingPrimary = false;
                ImageSourceFragment.this.hostView.setVisibility(View.VISIBLE);
                int color = secondaryCard.getCardBackgroundColor().getDefaultColor();
                hexFragment.setColorSmooth(color);
            }
        });

        RecyclerView bgRecyclerView = rootView.findViewById(ViewIds.color_list);
        bgRecyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 6));
        if (hexColorAdapter == null) {
            hexColorAdapter = new BackgroundColorAdapter(this.context);
        } else
        {
            // A reused adapter would keep its old highlight, so it is cleared here.
            hexColorAdapter.selectedPosition = -1;
            hexColorAdapter.notifyDataSetChanged();
        }
        bgRecyclerView.setAdapter(hexColorAdapter);
        hexColorAdapter.setOnItemClickListener(new BackgroundColorAdapter.BackgroundColorListener() {
            @Override
            public void onResetSelected() {
                // Sets ImageUtil.isEnabled to true, where the colour picker fragment's reset
                // handler sets it to false, then shows the picker seeded through setColorInstant
                // with selectedColor.
                ImageUtil.isEnabled = true;
                ImageSourceFragment.this.hostView.setVisibility(View.VISIBLE);
                hexFragment.setColorInstant(selectedColor);
            }

            @Override
            public void onTransparentSelected() {
                // Shows the picker host and starts absorb mode on the PuzzleActivity host with the
                // value 3, where the colour picker fragment passes 4.
                ImageSourceFragment.this.hostView.setVisibility(View.VISIBLE);
                ((PuzzleActivity) ImageSourceFragment.this.context).startAbsorbMode((byte) 3);
            }

            @Override
            public void onColorSelected(int color, int index) {
                // Preset picks become a solid background directly.
                applySolidColor(color);
            }

            @Override
            public void onHexColorSelected(String hex) {}
        });
        bgRecyclerView.setNestedScrollingEnabled(false);

        RecyclerView customRecyclerView = rootView.findViewById(ViewIds.recent_color_list);
        customRecyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 6));
        if (colorListAdapter == null) {
            colorListAdapter = new ColorListAdapter(colorHexes);
        }
        customRecyclerView.setAdapter(colorListAdapter);

        colorListAdapter.setOnItemClickListener(new ColorListAdapter.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                applySolidColor(color);
            }

            @Override
            public void onMore() {
                // Only shows the picker host; the picker keeps whatever colour it last held.
                ImageSourceFragment.this.hostView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClear() {
                ImageSourceFragment.this.hostView.setVisibility(View.VISIBLE);
                ((PuzzleActivity) ImageSourceFragment.this.context).startAbsorbMode((byte) 3);
            }
        });

        // gradient
        RecyclerView gradientRecyclerView = rootView.findViewById(ViewIds.gradient_list);
        gradientRecyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 6));
        if (gradientAdapter == null) {
            gradientAdapter = new GradientAdapter(gradientResIds, rootView.getContext());
        }
        gradientRecyclerView.setAdapter(gradientAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultValues();

        // Defaults are seeded first; a stored background that parses to anything but white drops
        // the fifth default and goes to the front, keeping five entries. Example: a stored
        // #ff112233 gives [#ff112233, #f6e6c7, #70d3db, #e6c5e0, #d2ddf5]. Colours are compared
        // after parsing, so the fallback #ffffff counts as white.
        String bgColor = PreferenceManager.getDefaultSharedPreferences(this.context).getString("background_color", "#ffffff");
        if (Color.parseColor(bgColor) != Color.WHITE) {
            colorHexes.remove(4);
            colorHexes.add(0, bgColor);
        }
    }

    /**
     * Five fixed colours, inserted at explicit indexes in this order.
     */
    private void defaultValues() {
        colorHexes.add(0, "#f6e6c7");
        colorHexes.add(1, "#70d3db");
        colorHexes.add(2, "#e6c5e0");
        colorHexes.add(3, "#d2ddf5");
        colorHexes.add(4, "#c1e3e5");
    }

    public void resetPaletteSelection()
    {
        if (paletteAdapter != null)
        {
            // -1 means no preset is highlighted; notifyDataSetChanged redraws the rows so the old
            // highlight disappears.
            paletteAdapter.selectedPosition = -1;
            paletteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before any card, action cell, visibility change or dismiss, since each of
     * these uses hostView or hexFragment.
     */
    public void setHost(View host, HexColorFragment hexFragment) {
        this.hostView = host;
        this.hexFragment = hexFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated once and reused across view re-creation; with a null parent the inflater does
        // not apply the root's layout attributes.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragment_background_color, null);
        }
        return rootView;
    }

    /**
     * The adapter's colours are stored without "#" and empty entries are skipped. The first entry
     * equal to the colour gets selected; no match or a colour of 0 leaves nothing selected. A colour
     * of 0 (none given) keeps the picker's seed, as the picker keeps the seed's alpha.
     */
    public void selectHexColor(int selectedColor) {
        if (selectedColor != 0) {
            this.selectedColor = selectedColor;
        }
        if (hexColorAdapter != null) {
            hexColorAdapter.selectedPosition = -1;
            if (selectedColor != 0) {
                for (int i = 0; i < hexColorAdapter.colorHexes.length; i++) {
                    String hex = hexColorAdapter.colorHexes[i];
                    if (TextUtils.isEmpty(hex)) {
                        continue;
                    }
                    int color = Color.parseColor("#" + hexColorAdapter.colorHexes[i]);
                    if (selectedColor == color) {
                        hexColorAdapter.selectedPosition = i;
                        break;
                    }
                }
            } else {
                hexColorAdapter.selectedPosition = -1;
            }
            // Rebinds all rows so both the previous and the new highlight redraw.
            hexColorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replays a saved type and colour pair: the cards are repainted and the matching type button
     * is clicked, which sends the broadcast. Before onActivityCreated the views are null, so only
     * the fields are stored and nothing is sent.
     */
    public void restoreSelection(int index, int primary, int secondary)
    {
        selectedIndex = index;
        primaryColor = primary;
        secondaryColor = secondary;
        if (primaryCard != null) {
            primaryCard.setCardBackgroundColor(primary);
        }
        if (secondaryCard != null) {
            secondaryCard.setCardBackgroundColor(secondary);
        }
        switch (index) {
            case 0:
                if (solidButton != null) solidButton.performClick();
                break;
            case 1:
                if (gradientButton != null) gradientButton.performClick();
                break;
            case 2:
                if (patternButton != null) patternButton.performClick();
                break;
            case 3:
                if (imageButton != null) imageButton.performClick();
                break;
        }
    }

    @Override
    public void onHexColorEntered(int color) {
        // A visible first-tab indicator means the first tab is open, so the colour becomes a solid
        // background; otherwise it repaints the card chosen by editingPrimary, both colours are
        // read back from the cards, and the gradient is rebroadcast with the current type index.
        if (firstTabIndicator.getVisibility() == View.VISIBLE) {
            applySolidColor(color);
        }else
        {
            if (editingPrimary) {
                primaryCard.setCardBackgroundColor(color);
            } else {
                secondaryCard.setCardBackgroundColor(color);
            }
            primaryColor = primaryCard.getCardBackgroundColor().getDefaultColor();
            secondaryColor = secondaryCard.getCardBackgroundColor().getDefaultColor();
            applyGradient(this.selectedIndex, primaryColor, secondaryColor);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the picker host once this page is no longer visible to the user.
        if (!isVisibleToUser) {
            ImageSourceFragment.this.hostView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Closes the picker, stores its colour and puts it at the front of the recent list,
        // dropping index 4 when there are five or more entries. Example: [a,b,c,d,e] with picker
        // colour x becomes [x,a,b,c,d].
        ImageSourceFragment.this.hostView.setVisibility(View.GONE);
        int bgColor = hexFragment.getColor();
        String strbg = ColorPickerPreference.convertToARGB(bgColor);
        PreferenceManager.getDefaultSharedPreferences(this.context).edit()
                .putString("background_color", strbg).apply();
        if (colorHexes.size() >= 5) {
            colorHexes.remove(4);
        }
        colorHexes.add(0, strbg);
        colorListAdapter.setSelectedPosition(1);
        colorListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onColorSelected(int color) {

        // Same routing as onHexColorEntered: the open tab decides between a solid colour and a
        // repainted gradient card.
        if (firstTabIndicator.getVisibility() == View.VISIBLE) {
            applySolidColor(color);
        }
        else
        {
            if (editingPrimary) {
                primaryCard.setCardBackgroundColor(color);
            } else {
                secondaryCard.setCardBackgroundColor(color);
            }
            primaryColor = primaryCard.getCardBackgroundColor().getDefaultColor();
            secondaryColor = secondaryCard.getCardBackgroundColor().getDefaultColor();
            applyGradient(this.selectedIndex, primaryColor, secondaryColor);
        }
    }
}
