/*
 * Shows a panel of eleven aspect-ratio choices plus confirm and cancel buttons, and reports the
 * chosen ratio to a ClipboardActivity. onCreateView inflates the panel once, choosing one of two
 * layouts from the package name, and onActivityCreated then looks up every layout, icon and label
 * and installs one click handler per choice. Each choice handler first sends a float ratio through
 * applyAndClose, which swallows any failure, and then repaints all eleven icons and labels so only
 * the chosen one shows its selected drawable and selectedColor. Confirm and cancel call back into
 * the activity, restore the idle look through resetRatioSelection and drop the activity reference,
 * so setClipboardActivity has to be called again before the panel reaches an activity.
 */
package com.bramerel.clipboard;

import static com.base.common.ads.ChannelChecker.isVariantA;
import static com.base.common.ads.ChannelChecker.isVariantL;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

public class ClipboardRatioFragment extends Fragment implements View.OnClickListener {
    /**
     * Icon of the choice whose layout click sends 3f / 2f. It is the last icon written in every
     * drawable and tint sequence, and it pairs with threeByTwoLabel.
     */
    private ImageView threeByTwoLandscapeIcon;
    /**
     * Inflated panel root. It is null before the first onCreateView and again after onDestroyView,
     * and onActivityCreated reads every child view from it, so it has to be non-null by then.
     */
    private View rootView;
    /**
     * Public, unlike the other ratio icons. It is the icon that the nineBySixteenLayout handler
     * highlights, and it is paired with nineBySixteenLabel in every handler and in
     * resetRatioSelection.
     */
    public ImageView pointRatioIcon;
    private ImageView threeByFourIcon;
    private TextView threeByTwoLabel;
    /**
     * Receiver of applyAspectRatio, closePanel and dismissPanel. Every call through it is
     * null-checked, so while it is null a ratio click only repaints the panel and the buttons only
     * reset it.
     */
    private ClipboardActivity clipboardActivity;
    private ImageView eightByThreeIcon;
    private TextView eightByThreeLabel;
    private ImageView twoByThreeIcon;
    private TextView twoByOneLabel;
    /**
     * This value holds only until onActivityCreated overwrites it from a color resource. normalColor is never
     * reassigned in this class.
     */
    public int selectedColor = -542411;
    /**
     * As an Android ARGB color int, -1 is 0xFFFFFFFF: alpha, red, green and blue all at 255, so
     * opaque white. Every unselected label, and every unselected icon in variant L, is painted
     * with it.
     */
    public int normalColor = -1;
    private LinearLayout twoByThreeLayout;
    private LinearLayout eightByThreeLayout;
    private ImageView sixteenByNineIcon;
    private TextView fourByFiveLabel;
    private TextView fourByThreeLabel;
    private TextView twoByThreeLabel;
    /**
     * Public together with cancelButton. onClick tells the two apart by reference, so these fields
     * must keep pointing at the exact views that received this fragment as their click listener.
     */
    public ImageView confirmButton;
    private LinearLayout twoByOneLayout;
    public ImageView cancelButton;
    private ImageView freeRatioIcon;
    private LinearLayout fourByFiveLayout;
    private TextView freeRatioLabel;
    private ImageView squareRatioIcon;
    private LinearLayout nineBySixteenLayout;
    private LinearLayout threeByFourLayout;
    private LinearLayout fourByThreeLayout;
    private ImageView fourByFiveIcon;
    private LinearLayout freeRatioLayout;
    private LinearLayout sixteenByNineLayout;
    private LinearLayout squareRatioLayout;
    private TextView squareRatioLabel;
    private LinearLayout threeByTwoLayout;
    private TextView sixteenByNineLabel;
    private TextView nineBySixteenLabel;
    private ImageView fourByThreeIcon;
    private ImageView twoByOneIcon;
    private TextView threeByFourLabel;

    // Aplica la relación en la Activity; cualquier error se ignora
    private void applyAndClose(float ratio) {
        // Only applyAspectRatio is called here. The panel callbacks closePanel and dismissPanel
        // are reached only from onClick, so a ratio click never closes the panel by itself. When
        // clipboardActivity is null, which is the state after confirm, cancel or onDestroyView,
        // this method does nothing.
        try {
            if (clipboardActivity != null) {
                // Because any exception is caught here, each handler that calls this method still
                // goes on to repaint its icons and labels, even if the activity fails to apply the
                // ratio. The highlight can then show a choice that was not applied.
                clipboardActivity.applyAspectRatio(ratio);
            }
        } catch (Exception ignored) {}
    }

    /**
     * This puts every icon on its idle drawable and every label on normalColor, leaving no choice
     * highlighted. It sends no ratio to the activity. It needs onActivityCreated to have run first, because every
     * field it touches is assigned there.
     */
    private void resetRatioSelection() {
        // These idle drawables are the same ones each choice handler sets for the ten choices it
        // does not pick, so after this block no icon shows a selected drawable in any variant.
        freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
        squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
        fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
        fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
        twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
        twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
        eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
        sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
        pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
        threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
        threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
        
        // A label left on selectedColor here would still look chosen the next time the panel is
        // shown, because nothing else recolors labels until a choice is clicked.
        freeRatioLabel.setTextColor(normalColor);
        squareRatioLabel.setTextColor(normalColor);
        fourByFiveLabel.setTextColor(normalColor);
        fourByThreeLabel.setTextColor(normalColor);
        twoByOneLabel.setTextColor(normalColor);
        twoByThreeLabel.setTextColor(normalColor);
        eightByThreeLabel.setTextColor(normalColor);
        sixteenByNineLabel.setTextColor(normalColor);
        nineBySixteenLabel.setTextColor(normalColor);
        threeByFourLabel.setTextColor(normalColor);
        threeByTwoLabel.setTextColor(normalColor);

        // getActivity() is dereferenced, so this must run while the fragment is attached. The tint
        // is only touched in variant L, as in the handlers and in the initial setup; in other
        // variants no color filter is set anywhere in this class, so there is none to clear.
        if (isVariantL(getActivity().getPackageName())) {
            freeRatioIcon.setColorFilter(normalColor);
            squareRatioIcon.setColorFilter(normalColor);
            fourByFiveIcon.setColorFilter(normalColor);
            fourByThreeIcon.setColorFilter(normalColor);
            twoByOneIcon.setColorFilter(normalColor);
            twoByThreeIcon.setColorFilter(normalColor);
            eightByThreeIcon.setColorFilter(normalColor);
            sixteenByNineIcon.setColorFilter(normalColor);
            pointRatioIcon.setColorFilter(normalColor);
            threeByFourIcon.setColorFilter(normalColor);
            threeByTwoLandscapeIcon.setColorFilter(normalColor);
        }
    }

    /**
     * Binds every view field and installs every click handler. These fields are assigned only
     * here, so resetRatioSelection and the handlers depend on this method having run. It reads
     * from rootView, so it relies on onCreateView having returned the inflated panel first; a
     * missing id would leave a field null and fail at its first use below.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The eleven layouts are the click targets. The icons and labels found after them are only
        // repainted by the handlers and never receive clicks of their own.
        freeRatioLayout = rootView.findViewById(ViewIds.freeRatioLayout);
        squareRatioLayout = rootView.findViewById(ViewIds.squareRatioLayout);
        fourByFiveLayout = rootView.findViewById(ViewIds.fourByFiveLayout);
        fourByThreeLayout = rootView.findViewById(ViewIds.fourByThreeLayout);
        twoByOneLayout = rootView.findViewById(ViewIds.twoByOneLayout);
        twoByThreeLayout = rootView.findViewById(ViewIds.twoByThreeLayout);
        eightByThreeLayout = rootView.findViewById(ViewIds.eightByThreeLayout);
        sixteenByNineLayout = rootView.findViewById(ViewIds.sixteenByNineLayout);
        nineBySixteenLayout = rootView.findViewById(ViewIds.nineBySixteenLayout);
        threeByFourLayout = rootView.findViewById(ViewIds.threeByFourLayout);
        threeByTwoLayout = rootView.findViewById(ViewIds.threeByTwoLayout);
        freeRatioIcon = rootView.findViewById(ViewIds.freeRatioIcon);
        squareRatioIcon = rootView.findViewById(ViewIds.squareRatioIcon);
        fourByFiveIcon = rootView.findViewById(ViewIds.fourByFiveIcon);
        fourByThreeIcon = rootView.findViewById(ViewIds.fourByThreeIcon);
        twoByOneIcon = rootView.findViewById(ViewIds.twoByOneIcon);
        twoByThreeIcon = rootView.findViewById(ViewIds.twoByThreeIcon);
        eightByThreeIcon = rootView.findViewById(ViewIds.eightByThreeIcon);
        sixteenByNineIcon = rootView.findViewById(ViewIds.sixteenByNineIcon);
        pointRatioIcon = rootView.findViewById(ViewIds.pointRatioIcon);
        threeByFourIcon = rootView.findViewById(ViewIds.threeByFourIcon);
        threeByTwoLandscapeIcon = rootView.findViewById(ViewIds.threeByTwoLandscapeIcon);

        freeRatioLabel = rootView.findViewById(ViewIds.freeRatioLabel);
        squareRatioLabel = rootView.findViewById(ViewIds.squareRatioLabel);
        fourByFiveLabel = rootView.findViewById(ViewIds.fourByFiveLabel);
        fourByThreeLabel = rootView.findViewById(ViewIds.fourByThreeLabel);
        twoByOneLabel = rootView.findViewById(ViewIds.twoByOneLabel);
        twoByThreeLabel = rootView.findViewById(ViewIds.twoByThreeLabel);
        eightByThreeLabel = rootView.findViewById(ViewIds.eightByThreeLabel);
        sixteenByNineLabel = rootView.findViewById(ViewIds.sixteenByNineLabel);
        nineBySixteenLabel = rootView.findViewById(ViewIds.nineBySixteenLabel);
        threeByFourLabel = rootView.findViewById(ViewIds.threeByFourLabel);
        threeByTwoLabel = rootView.findViewById(ViewIds.threeByTwoLabel);

        // Both buttons share this fragment as their listener, so the onClick method of the class
        // handles them, while the eleven choices get their own anonymous listeners.
        confirmButton = rootView.findViewById(ViewIds.confirmButton);
        cancelButton = rootView.findViewById(ViewIds.cancelButton);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Replaces the field initializer before any handler is installed. The value is read once
        // per call of this method, and every handler below reads the field at click time, so all
        // of them paint with this color.
        selectedColor = getResources().getColor(ColorRes.selectedColor);
        // Every choice handler follows the same three steps: send its ratio, set all eleven
        // drawables with only its own on a selected drawable, then color all eleven labels and, in
        // variant L, tint all eleven icons. Each step rewrites every view rather than only the
        // previous choice, so no record of the earlier selection is kept or needed.
        freeRatioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1f is the only non-positive value any handler sends. Every other handler sends
                // the first term of its ratio divided by the second, for example 4f / 3f or 0.8f.
                applyAndClose(-1f);
                // isVariantA decides only which selected drawable the chosen icon gets; the idle
                // drawables set for the other ten icons are the same in every variant.
                if (isVariantA(getActivity().getPackageName())) {
                    freeRatioIcon.setImageResource(DrawableIds.freeRatioSelectedVariant);
                } else {
                    freeRatioIcon.setImageResource(DrawableIds.freeRatioSelectedDefault);
                }
                // The ten other icons are forced to idle whether or not they were selected before,
                // so clicking the same choice twice sends the ratio again and gives the same
                // result.
                squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
                fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
                fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
                twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
                twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
                eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
                sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
                pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
                threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
                threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
                
                // Only the chosen label gets selectedColor. The other ten are set to normalColor
                // whatever they showed before, including the colors they carried from the inflated
                // layout.
                freeRatioLabel.setTextColor(selectedColor);
                squareRatioLabel.setTextColor(normalColor);
                fourByFiveLabel.setTextColor(normalColor);
                fourByThreeLabel.setTextColor(normalColor);
                twoByOneLabel.setTextColor(normalColor);
                twoByThreeLabel.setTextColor(normalColor);
                eightByThreeLabel.setTextColor(normalColor);
                sixteenByNineLabel.setTextColor(normalColor);
                nineBySixteenLabel.setTextColor(normalColor);
                threeByFourLabel.setTextColor(normalColor);
                threeByTwoLabel.setTextColor(normalColor);
                
                // ImageView.setColorFilter(int) applies the color in SRC_ATOP mode, so each icon
                // keeps its shape and transparency but is drawn in one flat color. In variant L
                // the chosen icon therefore shows selectedColor on top of its selected drawable.
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(selectedColor);
                    squareRatioIcon.setColorFilter(normalColor);
                    fourByFiveIcon.setColorFilter(normalColor);
                    fourByThreeIcon.setColorFilter(normalColor);
                    twoByOneIcon.setColorFilter(normalColor);
                    twoByThreeIcon.setColorFilter(normalColor);
                    eightByThreeIcon.setColorFilter(normalColor);
                    sixteenByNineIcon.setColorFilter(normalColor);
                    pointRatioIcon.setColorFilter(normalColor);
                    threeByFourIcon.setColorFilter(normalColor);
                    threeByTwoLandscapeIcon.setColorFilter(normalColor);
                }
            }
        });
        // Square choice. Apart from the ratio and which icon and label are highlighted, this
        // handler matches the free handler step for step.
        squareRatioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1f means width equals height; this is the only handler whose value is exactly
                // one.
                applyAndClose(1f);
                // Here the free icon goes back to idle, so a change from free to square removes
                // the free highlight in the same click.
                freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
                if (isVariantA(getActivity().getPackageName())) {
                    squareRatioIcon.setImageResource(DrawableIds.squareRatioSelectedVariant);
                } else {
                    squareRatioIcon.setImageResource(DrawableIds.squareRatioSelectedDefault);
                }
                fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
                fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
                twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
                twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
                eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
                sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
                pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
                threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
                threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
                
                // The label order is the same in every handler, which makes the single
                // selectedColor line easy to find when adding or removing a choice.
                freeRatioLabel.setTextColor(normalColor);
                squareRatioLabel.setTextColor(selectedColor);
                fourByFiveLabel.setTextColor(normalColor);
                fourByThreeLabel.setTextColor(normalColor);
                twoByOneLabel.setTextColor(normalColor);
                twoByThreeLabel.setTextColor(normalColor);
                eightByThreeLabel.setTextColor(normalColor);
                sixteenByNineLabel.setTextColor(normalColor);
                nineBySixteenLabel.setTextColor(normalColor);
                threeByFourLabel.setTextColor(normalColor);
                threeByTwoLabel.setTextColor(normalColor);
                
                // The tint block repeats the label pattern: one icon gets selectedColor and the
                // other ten get normalColor.
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    squareRatioIcon.setColorFilter(selectedColor);
                    fourByFiveIcon.setColorFilter(normalColor);
                    fourByThreeIcon.setColorFilter(normalColor);
                    twoByOneIcon.setColorFilter(normalColor);
                    twoByThreeIcon.setColorFilter(normalColor);
                    eightByThreeIcon.setColorFilter(normalColor);
                    sixteenByNineIcon.setColorFilter(normalColor);
                    pointRatioIcon.setColorFilter(normalColor);
                    threeByFourIcon.setColorFilter(normalColor);
                    threeByTwoLandscapeIcon.setColorFilter(normalColor);
                }
            }
        });
        fourByFiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0.8f is 4 divided by 5 and is written directly as a decimal. Values below one
                // come from the choices whose first term is smaller: 0.8f here, 2f / 3f, 9f / 16f
                // and 3f / 4f.
                applyAndClose(0.8f);
                freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
                squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
                // The choice is read from the package name on every click rather than once, so
                // each click calls getActivity() and needs the fragment attached.
                if (isVariantA(getActivity().getPackageName())) {
                    fourByFiveIcon.setImageResource(DrawableIds.fourByFiveSelectedVariant);
                } else {
                    fourByFiveIcon.setImageResource(DrawableIds.fourByFiveSelectedDefault);
                }
                fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
                twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
                twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
                eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
                sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
                pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
                threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
                threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
                
                // Labels are recolored after the drawables, but both run in one click on the UI
                // thread, so no mixed state is ever drawn between them.
                freeRatioLabel.setTextColor(normalColor);
                squareRatioLabel.setTextColor(normalColor);
                fourByFiveLabel.setTextColor(selectedColor);
                fourByThreeLabel.setTextColor(normalColor);
                twoByOneLabel.setTextColor(normalColor);
                twoByThreeLabel.setTextColor(normalColor);
                eightByThreeLabel.setTextColor(normalColor);
                sixteenByNineLabel.setTextColor(normalColor);
                nineBySixteenLabel.setTextColor(normalColor);
                threeByFourLabel.setTextColor(normalColor);
                threeByTwoLabel.setTextColor(normalColor);
                
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    squareRatioIcon.setColorFilter(normalColor);
                    fourByFiveIcon.setColorFilter(selectedColor);
                    fourByThreeIcon.setColorFilter(normalColor);
                    twoByOneIcon.setColorFilter(normalColor);
                    twoByThreeIcon.setColorFilter(normalColor);
                    eightByThreeIcon.setColorFilter(normalColor);
                    sixteenByNineIcon.setColorFilter(normalColor);
                    pointRatioIcon.setColorFilter(normalColor);
                    threeByFourIcon.setColorFilter(normalColor);
                    threeByTwoLandscapeIcon.setColorFilter(normalColor);
                }
            }
        });
        fourByThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 4f / 3f evaluates in float to about 1.3333; its inverse 3f / 4f is sent by
                // threeByFourLayout.
                applyAndClose(4f / 3f);
                freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
                squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
                fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
                // The selected drawable moves one position along the same fixed icon order in each
                // handler; here it is the fourth icon.
                if (isVariantA(getActivity().getPackageName())) {
                    fourByThreeIcon.setImageResource(DrawableIds.fourByThreeSelectedVariant);
                } else {
                    fourByThreeIcon.setImageResource(DrawableIds.fourByThreeSelectedDefault);
                }
                twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
                twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
                eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
                sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
                pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
                threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
                threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
                
                freeRatioLabel.setTextColor(normalColor);
                squareRatioLabel.setTextColor(normalColor);
                fourByFiveLabel.setTextColor(normalColor);
                fourByThreeLabel.setTextColor(selectedColor);
                twoByOneLabel.setTextColor(normalColor);
                twoByThreeLabel.setTextColor(normalColor);
                eightByThreeLabel.setTextColor(normalColor);
                sixteenByNineLabel.setTextColor(normalColor);
                nineBySixteenLabel.setTextColor(normalColor);
                threeByFourLabel.setTextColor(normalColor);
                threeByTwoLabel.setTextColor(normalColor);
                
                // In variant L the tint is rewritten for all eleven icons on every click, so a
                // tint left by the previous choice is always replaced.
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    squareRatioIcon.setColorFilter(normalColor);
                    fourByFiveIcon.setColorFilter(normalColor);
                    fourByThreeIcon.setColorFilter(selectedColor);
                    twoByOneIcon.setColorFilter(normalColor);
                    twoByThreeIcon.setColorFilter(normalColor);
                    eightByThreeIcon.setColorFilter(normalColor);
                    sixteenByNineIcon.setColorFilter(normalColor);
                    pointRatioIcon.setColorFilter(normalColor);
                    threeByFourIcon.setColorFilter(normalColor);
                    threeByTwoLandscapeIcon.setColorFilter(normalColor);
                }
            }
        });
        twoByOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2f means the first term is twice the second; it is written as a plain value
                // because the quotient 2 / 1 needs no division.
                applyAndClose(2f);
                freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
                squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
                fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
                fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
                // Only this icon gets a selected drawable in this handler; the icons before and
                // after it are set to idle in the same fixed order.
                if (isVariantA(getActivity().getPackageName())) {
                    twoByOneIcon.setImageResource(DrawableIds.twoByOneSelectedVariant);
                } else {
                    twoByOneIcon.setImageResource(DrawableIds.twoByOneSelectedDefault);
                }
                twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
                eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
                sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
                pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
                threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
                threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
                
                freeRatioLabel.setTextColor(normalColor);
                squareRatioLabel.setTextColor(normalColor);
                fourByFiveLabel.setTextColor(normalColor);
                fourByThreeLabel.setTextColor(normalColor);
                // twoByOneLabel is the fifth label in the sequence, matching the position of
                // twoByOneIcon in the drawable block above.
                twoByOneLabel.setTextColor(selectedColor);
                twoByThreeLabel.setTextColor(normalColor);
                eightByThreeLabel.setTextColor(normalColor);
                sixteenByNineLabel.setTextColor(normalColor);
                nineBySixteenLabel.setTextColor(normalColor);
                threeByFourLabel.setTextColor(normalColor);
                threeByTwoLabel.setTextColor(normalColor);
                
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    squareRatioIcon.setColorFilter(normalColor);
                    fourByFiveIcon.setColorFilter(normalColor);
                    fourByThreeIcon.setColorFilter(normalColor);
                    twoByOneIcon.setColorFilter(selectedColor);
                    twoByThreeIcon.setColorFilter(normalColor);
                    eightByThreeIcon.setColorFilter(normalColor);
                    sixteenByNineIcon.setColorFilter(normalColor);
                    pointRatioIcon.setColorFilter(normalColor);
                    threeByFourIcon.setColorFilter(normalColor);
                    threeByTwoLandscapeIcon.setColorFilter(normalColor);
                }
            }
        });

        twoByThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2f / 3f is about 0.6667, the inverse of the 3f / 2f that threeByTwoLayout sends.
                applyAndClose(2f / 3f);
                freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
                squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
                fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
                fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
                twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
                // The selected drawable here depends on the package name in the same way as in
                // every other handler, so both variants show this choice highlighted.
                if (isVariantA(getActivity().getPackageName())) {
                    twoByThreeIcon.setImageResource(DrawableIds.twoByThreeSelectedVariant);
                } else {
                    twoByThreeIcon.setImageResource(DrawableIds.twoByThreeSelectedDefault);
                }
                eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
                sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
                pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
                threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
                threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
                
                freeRatioLabel.setTextColor(normalColor);
                squareRatioLabel.setTextColor(normalColor);
                fourByFiveLabel.setTextColor(normalColor);
                fourByThreeLabel.setTextColor(normalColor);
                twoByOneLabel.setTextColor(normalColor);
                // Only twoByThreeLabel receives selectedColor here, so after this click exactly
                // one label in the panel shows that color.
                twoByThreeLabel.setTextColor(selectedColor);
                eightByThreeLabel.setTextColor(normalColor);
                sixteenByNineLabel.setTextColor(normalColor);
                nineBySixteenLabel.setTextColor(normalColor);
                threeByFourLabel.setTextColor(normalColor);
                threeByTwoLabel.setTextColor(normalColor);
                
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    squareRatioIcon.setColorFilter(normalColor);
                    fourByFiveIcon.setColorFilter(normalColor);
                    fourByThreeIcon.setColorFilter(normalColor);
                    twoByOneIcon.setColorFilter(normalColor);
                    twoByThreeIcon.setColorFilter(selectedColor);
                    eightByThreeIcon.setColorFilter(normalColor);
                    sixteenByNineIcon.setColorFilter(normalColor);
                    pointRatioIcon.setColorFilter(normalColor);
                    threeByFourIcon.setColorFilter(normalColor);
                    threeByTwoLandscapeIcon.setColorFilter(normalColor);
                }
            }
        });

        eightByThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2.66 is passed as a literal here, while the four-by-three, two-by-three,
                // sixteen-by-nine, nine-by-sixteen, three-by-four and three-by-two handlers pass a
                // quotient.
                applyAndClose(2.66f);
                freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
                squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
                fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
                fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
                twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
                twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
                // This is the seventh icon in the fixed order, so six idle drawables are set
                // before this branch and four after it.
                if (isVariantA(getActivity().getPackageName())) {
                    eightByThreeIcon.setImageResource(DrawableIds.eightByThreeSelectedVariant);
                } else {
                    eightByThreeIcon.setImageResource(DrawableIds.eightByThreeSelectedDefault);
                }
                sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
                pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
                threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
                threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
                
                freeRatioLabel.setTextColor(normalColor);
                squareRatioLabel.setTextColor(normalColor);
                fourByFiveLabel.setTextColor(normalColor);
                fourByThreeLabel.setTextColor(normalColor);
                twoByOneLabel.setTextColor(normalColor);
                twoByThreeLabel.setTextColor(normalColor);
                eightByThreeLabel.setTextColor(selectedColor);
                sixteenByNineLabel.setTextColor(normalColor);
                nineBySixteenLabel.setTextColor(normalColor);
                threeByFourLabel.setTextColor(normalColor);
                threeByTwoLabel.setTextColor(normalColor);
                
                // The tint block runs after the labels; since both sit in the same handler, a
                // variant L panel never shows a tinted icon without its matching label color.
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    squareRatioIcon.setColorFilter(normalColor);
                    fourByFiveIcon.setColorFilter(normalColor);
                    fourByThreeIcon.setColorFilter(normalColor);
                    twoByOneIcon.setColorFilter(normalColor);
                    twoByThreeIcon.setColorFilter(normalColor);
                    eightByThreeIcon.setColorFilter(selectedColor);
                    sixteenByNineIcon.setColorFilter(normalColor);
                    pointRatioIcon.setColorFilter(normalColor);
                    threeByFourIcon.setColorFilter(normalColor);
                    threeByTwoLandscapeIcon.setColorFilter(normalColor);
                }
            }
        });

        sixteenByNineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 16f / 9f is about 1.7778, the largest value after 2.66 among the handlers; its
                // inverse 9f / 16f is sent by nineBySixteenLayout.
                applyAndClose(16f / 9f);
                freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
                squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
                fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
                fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
                twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
                twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
                eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
                // Only the selected drawable depends on the variant; in variant L the tint set
                // further down is drawn on top of whichever drawable this picks.
                if (isVariantA(getActivity().getPackageName())) {
                    sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineSelectedVariant);
                } else {
                    sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineSelectedDefault);
                }
                pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
                threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
                threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
                
                freeRatioLabel.setTextColor(normalColor);
                squareRatioLabel.setTextColor(normalColor);
                fourByFiveLabel.setTextColor(normalColor);
                fourByThreeLabel.setTextColor(normalColor);
                twoByOneLabel.setTextColor(normalColor);
                twoByThreeLabel.setTextColor(normalColor);
                eightByThreeLabel.setTextColor(normalColor);
                sixteenByNineLabel.setTextColor(selectedColor);
                nineBySixteenLabel.setTextColor(normalColor);
                threeByFourLabel.setTextColor(normalColor);
                threeByTwoLabel.setTextColor(normalColor);
                
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    squareRatioIcon.setColorFilter(normalColor);
                    fourByFiveIcon.setColorFilter(normalColor);
                    fourByThreeIcon.setColorFilter(normalColor);
                    twoByOneIcon.setColorFilter(normalColor);
                    twoByThreeIcon.setColorFilter(normalColor);
                    eightByThreeIcon.setColorFilter(normalColor);
                    sixteenByNineIcon.setColorFilter(selectedColor);
                    pointRatioIcon.setColorFilter(normalColor);
                    threeByFourIcon.setColorFilter(normalColor);
                    threeByTwoLandscapeIcon.setColorFilter(normalColor);
                }
            }
        });

        // This handler highlights pointRatioIcon together with nineBySixteenLabel; that icon and
        // that label are treated as a pair in every handler and in resetRatioSelection.
        nineBySixteenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 9f / 16f is exactly 0.5625 in float, because 16 is a power of two and the
                // quotient needs no rounding.
                applyAndClose(9f / 16f);
                freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
                squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
                fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
                fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
                twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
                twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
                eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
                sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
                if (isVariantA(getActivity().getPackageName())) {
                    pointRatioIcon.setImageResource(DrawableIds.pointRatioSelectedVariant);
                } else {
                    pointRatioIcon.setImageResource(DrawableIds.pointRatioSelectedDefault);
                }
                threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
                threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
                
                freeRatioLabel.setTextColor(normalColor);
                squareRatioLabel.setTextColor(normalColor);
                fourByFiveLabel.setTextColor(normalColor);
                fourByThreeLabel.setTextColor(normalColor);
                twoByOneLabel.setTextColor(normalColor);
                twoByThreeLabel.setTextColor(normalColor);
                eightByThreeLabel.setTextColor(normalColor);
                sixteenByNineLabel.setTextColor(normalColor);
                // nineBySixteenLabel is the only label recolored to selectedColor here, in step
                // with pointRatioIcon being the only icon that gets a selected drawable above.
                nineBySixteenLabel.setTextColor(selectedColor);
                threeByFourLabel.setTextColor(normalColor);
                threeByTwoLabel.setTextColor(normalColor);
                
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    squareRatioIcon.setColorFilter(normalColor);
                    fourByFiveIcon.setColorFilter(normalColor);
                    fourByThreeIcon.setColorFilter(normalColor);
                    twoByOneIcon.setColorFilter(normalColor);
                    twoByThreeIcon.setColorFilter(normalColor);
                    eightByThreeIcon.setColorFilter(normalColor);
                    sixteenByNineIcon.setColorFilter(normalColor);
                    pointRatioIcon.setColorFilter(selectedColor);
                    threeByFourIcon.setColorFilter(normalColor);
                    threeByTwoLandscapeIcon.setColorFilter(normalColor);
                }
            }
        });

        threeByFourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 3f / 4f is exactly 0.75 in float, since 4 is a power of two; its inverse, sent
                // by fourByThreeLayout, is not exact.
                applyAndClose(3f / 4f);
                freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
                squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
                fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
                fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
                twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
                twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
                eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
                sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
                pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
                // The tenth icon takes the selected drawable; only threeByTwoLandscapeIcon is set
                // to idle after it.
                if (isVariantA(getActivity().getPackageName())) {
                    threeByFourIcon.setImageResource(DrawableIds.threeByFourSelectedVariant);
                } else {
                    threeByFourIcon.setImageResource(DrawableIds.threeByFourSelectedDefault);
                }
                threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeIdle);
                
                freeRatioLabel.setTextColor(normalColor);
                squareRatioLabel.setTextColor(normalColor);
                fourByFiveLabel.setTextColor(normalColor);
                fourByThreeLabel.setTextColor(normalColor);
                twoByOneLabel.setTextColor(normalColor);
                twoByThreeLabel.setTextColor(normalColor);
                eightByThreeLabel.setTextColor(normalColor);
                sixteenByNineLabel.setTextColor(normalColor);
                nineBySixteenLabel.setTextColor(normalColor);
                threeByFourLabel.setTextColor(selectedColor);
                threeByTwoLabel.setTextColor(normalColor);
                
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    squareRatioIcon.setColorFilter(normalColor);
                    fourByFiveIcon.setColorFilter(normalColor);
                    fourByThreeIcon.setColorFilter(normalColor);
                    twoByOneIcon.setColorFilter(normalColor);
                    twoByThreeIcon.setColorFilter(normalColor);
                    eightByThreeIcon.setColorFilter(normalColor);
                    sixteenByNineIcon.setColorFilter(normalColor);
                    pointRatioIcon.setColorFilter(normalColor);
                    threeByFourIcon.setColorFilter(selectedColor);
                    threeByTwoLandscapeIcon.setColorFilter(normalColor);
                }
            }
        });

        threeByTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 3f / 2f is exactly 1.5 in float and is the inverse of the 2f / 3f sent by
                // twoByThreeLayout.
                applyAndClose(3f / 2f);
                freeRatioIcon.setImageResource(DrawableIds.freeRatioIdle);
                squareRatioIcon.setImageResource(DrawableIds.squareRatioIdle);
                fourByFiveIcon.setImageResource(DrawableIds.fourByFiveIdle);
                fourByThreeIcon.setImageResource(DrawableIds.fourByThreeIdle);
                twoByOneIcon.setImageResource(DrawableIds.twoByOneIdle);
                twoByThreeIcon.setImageResource(DrawableIds.twoByThreeIdle);
                eightByThreeIcon.setImageResource(DrawableIds.eightByThreeIdle);
                sixteenByNineIcon.setImageResource(DrawableIds.sixteenByNineIdle);
                pointRatioIcon.setImageResource(DrawableIds.pointRatioIdle);
                threeByFourIcon.setImageResource(DrawableIds.threeByFourIdle);
                // threeByTwoLandscapeIcon is the last icon in every sequence, so here the selected
                // branch ends the drawable block and no idle drawable follows it.
                if (isVariantA(getActivity().getPackageName())) {
                    threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeSelectedVariant);
                } else {
                    threeByTwoLandscapeIcon.setImageResource(DrawableIds.threeByTwoLandscapeSelectedDefault);
                }
                
                freeRatioLabel.setTextColor(normalColor);
                squareRatioLabel.setTextColor(normalColor);
                fourByFiveLabel.setTextColor(normalColor);
                fourByThreeLabel.setTextColor(normalColor);
                twoByOneLabel.setTextColor(normalColor);
                twoByThreeLabel.setTextColor(normalColor);
                eightByThreeLabel.setTextColor(normalColor);
                sixteenByNineLabel.setTextColor(normalColor);
                nineBySixteenLabel.setTextColor(normalColor);
                threeByFourLabel.setTextColor(normalColor);
                threeByTwoLabel.setTextColor(selectedColor);
                
                // As in every handler, the tint block only runs in variant L, so in other variants
                // the icon highlight comes from the selected drawable alone.
                if (isVariantL(getActivity().getPackageName())) {
                    freeRatioIcon.setColorFilter(normalColor);
                    squareRatioIcon.setColorFilter(normalColor);
                    fourByFiveIcon.setColorFilter(normalColor);
                    fourByThreeIcon.setColorFilter(normalColor);
                    twoByOneIcon.setColorFilter(normalColor);
                    twoByThreeIcon.setColorFilter(normalColor);
                    eightByThreeIcon.setColorFilter(normalColor);
                    sixteenByNineIcon.setColorFilter(normalColor);
                    pointRatioIcon.setColorFilter(normalColor);
                    threeByFourIcon.setColorFilter(normalColor);
                    threeByTwoLandscapeIcon.setColorFilter(selectedColor);
                }
            }
        });
        // Initial variant L tint, set before any click. Labels are not colored here, so until the
        // first choice or reset they keep whatever color the inflated layout gives them, and no
        // icon starts tinted with selectedColor.
        if (isVariantL(getActivity().getPackageName())) {
            freeRatioIcon.setColorFilter(normalColor);
            squareRatioIcon.setColorFilter(normalColor);
            fourByFiveIcon.setColorFilter(normalColor);
            fourByThreeIcon.setColorFilter(normalColor);
            twoByOneIcon.setColorFilter(normalColor);
            twoByThreeIcon.setColorFilter(normalColor);
            eightByThreeIcon.setColorFilter(normalColor);
            sixteenByNineIcon.setColorFilter(normalColor);
            pointRatioIcon.setColorFilter(normalColor);
            threeByFourIcon.setColorFilter(normalColor);
            threeByTwoLandscapeIcon.setColorFilter(normalColor);
        }
    }

    /**
     * This must be set before ratio clicks have any effect. Confirm, cancel and onDestroyView all clear it
     * again.
     */
    public void setClipboardActivity(ClipboardActivity activity) {
        // The reference is replaced, not merged: the activity set last is the one every later
        // ratio click and button click reaches, until confirm, cancel or onDestroyView clears it.
        clipboardActivity = activity;
    }

    /**
     * getActivity() is read while inflating, so the fragment must already be attached when the
     * view is created. The base implementation is called but its return value is discarded; only
     * rootView is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and reused by later onCreateView calls until onDestroyView clears
        // rootView. The variant L layout is chosen only at that first inflation. Because null is
        // passed as the parent, the container's layout parameters are not applied to the inflated
        // root.
        if (rootView == null) {
            if (isVariantL(getActivity().getPackageName())) {
                rootView = inflater.inflate(EditResourceIds.ratioPanelLayoutVariantL, null);
            } else {
                rootView = inflater.inflate(EditResourceIds.ratioPanelLayout, null);
            }
        }
        return rootView;
    }

    /**
     * Clearing rootView makes the next onCreateView inflate a new panel. The icon, label and
     * button fields are not cleared here and still point at the old views until onActivityCreated
     * binds them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }
        if (clipboardActivity != null) {
            // Without this, a ratio click after onDestroyView could still reach the old activity.
            clipboardActivity = null;
        }
    }

    /**
     * Only the confirm and cancel buttons reach this method, matched by reference against the
     * fields set in onActivityCreated. Any other view passed in is ignored.
     */
    @Override
    public void onClick(View view) {
        // Confirm and cancel differ only in which activity callback runs: closePanel for confirm
        // and dismissPanel for cancel. Both then reset the panel and clear the activity.
        if (view == confirmButton) {
            if (clipboardActivity != null) {
                clipboardActivity.closePanel();
            }
            // Reset icons and labels for next use
            resetRatioSelection();
            // Cleared only after closePanel has used it; clearing it first would skip the
            // callback, because that call is null-checked. From here on, ratio clicks only repaint
            // the panel.
            clipboardActivity = null;
        } else if (view == cancelButton) {
            if (clipboardActivity != null) {
                // dismissPanel is the only activity call on the cancel path; no ratio is sent
                // here, so whatever applyAspectRatio received from earlier choice clicks is left
                // to the activity.
                clipboardActivity.dismissPanel();
            }
            // Reset icons and labels for next use
            resetRatioSelection();
            // The reset just above runs whether or not an activity was set, so the panel returns
            // to its idle look even when no callback happened; clearing the reference here matches
            // the confirm path.
            clipboardActivity = null;
        }
    }
}
