/*
 * Builds its layout in code in onCreate: a 240 dp ColorPickerView above a row holding a bordered
 * swatch and an OK text button. The picker is seeded with the initial colour. Its change callback
 * repaints the swatch and, when optionEnabled is set, passes each colour on to the
 * ColorChangedListener. OK passes on the picker's current colour and dismisses the dialog.
 */
package com.bramerel.palette;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivo.photolib.collage.colorpicker.ColorPickerView;

/**
 * The palette dialog of the background and clipboard colour pages: a saturation/value square and
 * hue bar (the collage's ColorPickerView), a swatch of the picked colour and an OK button. The
 * listener hears the colour on OK; with the option enabled it also hears each colour as it is
 * picked, so the page previews it live.
 */
public class ColorPickerDialog extends Dialog {

    public interface ColorChangedListener {
        void onColorChanged(int color);
    }

    private final int initialColor;
    private ColorChangedListener listener;
    /**
     * Controls only the live forwarding of each picked colour. OK reports to the listener whether
     * or not this is set.
     */
    private boolean optionEnabled;
    private ColorPickerView pickerView;
    private View swatchView;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        this.initialColor = initialColor;
    }

    public void setOnColorChangedListener(ColorChangedListener listener) {
        this.listener = listener;
    }

    public void setOptionEnabled(boolean enabled) {
        this.optionEnabled = enabled;
    }

    /**
     * Sets the same flag as setOptionEnabled.
     */
    public void setFeatureEnabled(boolean enabled) {
        setOptionEnabled(enabled);
    }

    /**
     * Valid only after onCreate has run, that is once the dialog has been shown. Before that,
     * pickerView is still null.
     */
    public int getColor() {
        return pickerView.getColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // The 12 dp padding is converted with the screen density; for example, density 3 gives 36
        // px.
        int pad = Math.round(12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        pickerView = new ColorPickerView(context);
        root.addView(pickerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(240 * density)));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(0, pad, 0, 0);
        // The swatch stands in a 1 dp grey edge, so a white pick shows on the white ground.
        FrameLayout swatchEdge = new FrameLayout(context);
        swatchEdge.setBackgroundColor(Color.GRAY);
        // The max keeps the border at least 1 px even where the density would round to 0.
        int edge = Math.max(1, Math.round(density));
        swatchEdge.setPadding(edge, edge, edge, edge);
        swatchView = new View(context);
        swatchEdge.addView(swatchView, new FrameLayout.LayoutParams(Math.round(48 * density), Math.round(32 * density)));
        bottom.addView(swatchEdge);
        View space = new View(context);
        // A zero-width spacer with weight 1 takes the free space, pushing OK to the right end of
        // the row.
        bottom.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        TextView okButton = new TextView(context);
        okButton.setText(android.R.string.ok);
        okButton.setTextColor(Color.rgb(0xff, 0x40, 0x81));
        okButton.setPadding(pad, pad / 2, pad, pad / 2);
        bottom.addView(okButton);
        root.addView(bottom);
        setContentView(root);

        pickerView.setColor(initialColor, false);
        // The swatch is set directly as well, so it shows the initial colour before any change
        // callback arrives.
        swatchView.setBackgroundColor(initialColor);
        pickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                swatchView.setBackgroundColor(color);
                // Live forwarding lets the page preview each colour while the dialog is still
                // open.
                if (optionEnabled && listener != null) {
                    listener.onColorChanged(color);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // OK reports the picker's current colour even if it never changed, so the
                    // listener always hears once on OK.
                    listener.onColorChanged(pickerView.getColor());
                }
                dismiss();
            }
        });
    }
}
