/*
 * Lets the user pick a color on a ColorPickerView or type an ARGB hex string on an on-screen hex
 * keypad, and keeps the preview swatch, the hex text and a ColorCallback in step. Moves on the
 * picker go through onColorChanged, which writes the hex text. Every change to that text then
 * passes through the TextWatcher, which completes partial input, parses it and reports it. onClick
 * switches between the picker and the keypad panel, edits the text one character at a time, and
 * restores the text saved when editing began. The callback must be set through
 * setOnColorChangedListener before the views produce any change, because both paths call it
 * without a null check.
 */
package com.telvivo.photolib.collage.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.collage.colorpicker.ColorPickerView;

import java.util.Locale;

public class HexColorFragment extends Fragment implements ColorPickerView.OnColorChangedListener, View.OnClickListener {
    private ColorCallback callback;
    private ColorPickerView colorPicker;
    private ImageView colorPreview;
    private TextView hexInput;
    /**
     * True while the hex keypad is showing; onClick reads it to decide whether back closes the
     * keypad or dismisses through the callback.
     */
    private boolean hexEditing;
    private View hexPanel;
    /**
     * Text of hexInput captured when keypad editing starts. It is written back on cancel, and on
     * back when the edited text is shorter than 9 characters.
     */
    private CharSequence savedHexText;
    private View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView is assigned in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated, so these lookups find the inflated layout.
        colorPicker = (ColorPickerView) rootView.findViewById(ViewIds.colorPickerView);
        colorPicker.setOnColorChangedListener(this);
        colorPreview = (ImageView) rootView.findViewById(ViewIds.colorPreview);

        hexInput = (TextView) rootView.findViewById(ViewIds.hexText);
        hexInput.setOnClickListener(this);
        hexInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every text change, including setText from onColorChanged(int) and the restores on
                // back and cancel, so onHexColorEntered fires for those as well. Text shorter than
                // 9 characters is completed to "#AARRGGBB" before parsing.
                if (s.length() < 9) {
                    // A 7-character text is always read as #RRGGBB, even part way through typing
                    // eight digits: "#1A2B3C" becomes "#FF1A2B3C", an opaque color.
                    if (s.length() == 7) {
                        // "#RRGGBB": insert a fully opaque alpha channel
                        String tempColor = s.toString().substring(0, 1) + "FF" + s.toString().substring(1, 7);
                        int color = Color.parseColor(tempColor);

                        colorPreview.setBackgroundColor(color);
                        callback.onHexColorEntered(color);
                    } else {
                        // pad an incomplete "#AARRGGBB" value with zeros
                        StringBuilder tempBuilder = new StringBuilder();
                        tempBuilder.append(s.toString());

                        // The bound is read from s, which does not grow as the builder does. So
                        // "#12" gets 6 zeros and parses as "#12000000", and a lone "#" becomes
                        // "#00000000", fully transparent black.
                        for (int i = 0; i < 9 - s.length(); i++) {
                            tempBuilder.append("0");
                        }

                        int color = Color.parseColor(tempBuilder.toString());
                        colorPreview.setBackgroundColor(color);
                        callback.onHexColorEntered(color);
                    }
                } else {
                    // Nine or more characters are parsed as given; keypad appends stop at 9, so
                    // typed input reaching here is the full "#AARRGGBB" form.
                    int color = Color.parseColor(s.toString());

                    colorPreview.setBackgroundColor(color);
                    callback.onHexColorEntered(color);
                }
            }
        });

        rootView.findViewById(ViewIds.backButton).setOnClickListener(this);

        hexPanel = rootView.findViewById(ViewIds.hexKeyboard);
        rootView.findViewById(ViewIds.keyA).setOnClickListener(this);
        rootView.findViewById(ViewIds.keyB).setOnClickListener(this);
        rootView.findViewById(ViewIds.keyC).setOnClickListener(this);
        rootView.findViewById(ViewIds.keyD).setOnClickListener(this);
        rootView.findViewById(ViewIds.keyE).setOnClickListener(this);
        rootView.findViewById(ViewIds.keyF).setOnClickListener(this);
        rootView.findViewById(ViewIds.key1).setOnClickListener(this);
        rootView.findViewById(ViewIds.key2).setOnClickListener(this);
        rootView.findViewById(ViewIds.key3).setOnClickListener(this);
        rootView.findViewById(ViewIds.key4).setOnClickListener(this);
        rootView.findViewById(ViewIds.key5).setOnClickListener(this);
        rootView.findViewById(ViewIds.key6).setOnClickListener(this);
        rootView.findViewById(ViewIds.key7).setOnClickListener(this);
        rootView.findViewById(ViewIds.key8).setOnClickListener(this);
        rootView.findViewById(ViewIds.key9).setOnClickListener(this);
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.key0).setOnClickListener(this);
        rootView.findViewById(ViewIds.deleteKey).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView for onActivityCreated; attachToRoot is false
        // because the fragment manager adds the view to container itself.
        return rootView = inflater.inflate(ResourceIds2.fragmentHexColor, container, false);
    }

    @Override
    public void onColorChanged(int color) {
        colorPreview.setBackgroundColor(color);
        // setText runs the TextWatcher synchronously, so the callback gets onHexColorEntered
        // before onColorSelected below. Uppercasing with Locale.ENGLISH keeps the hex letters
        // independent of the device locale.
        hexInput.setText(ColorPickerPreference.convertToARGB(color).toUpperCase(Locale.ENGLISH));
        callback.onColorSelected(color);
    }

    /**
     * Reads the picker, not the hex text: typed hex goes only to the preview and the callback,
     * never into the picker.
     */
    public int getColor() {
        return colorPicker.getColor();
    }

    /**
     * setColorInstant and setColorSmooth differ only in the flag they pass to
     * ColorPickerView.setColor.
     */
    public void setColorInstant(int color) {
        colorPicker.setColor(color, false);
    }

    public void setColorSmooth(int color) {
        colorPicker.setColor(color, true);
    }

    @Override
    public void onClick(View v) {
        try {
            // Tapping the hex text opens the keypad and hides the picker. It saves the current
            // text so that cancel or back can restore it.
            if (v.getId() == ViewIds.hexText) {
                hexEditing = true;

                hexPanel.setVisibility(View.VISIBLE);
                colorPicker.setVisibility(View.GONE);
                savedHexText = hexInput.getText().toString();
            } else if (v.getId() == ViewIds.backButton) {
                if (hexEditing) {
                    hexEditing = false;

                    hexPanel.setVisibility(View.GONE);
                    colorPicker.setVisibility(View.VISIBLE);

                    // Leaving the keypad with fewer than 9 characters puts back the saved text;
                    // complete input is kept.
                    if (hexInput.getText().length() < 9) {
                        hexInput.setText(savedHexText);
                    }
                } else {
                    // Back outside keypad editing closes the whole color screen through the
                    // callback.
                    callback.dismiss();
                }
            } else if (v.getId() == ViewIds.keyA) {
                // Each key appends only while the text is under 9 characters, so the keypad never
                // yields more than a first character plus 8 hex digits.
                if (hexInput.getText().length() < 9) {
                    hexInput.append("A");
                }
            } else if (v.getId() == ViewIds.keyB) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("B");
                }
            } else if (v.getId() == ViewIds.keyC) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("C");
                }
            } else if (v.getId() == ViewIds.keyD) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("D");
                }
            } else if (v.getId() == ViewIds.keyE) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("E");
                }
            } else if (v.getId() == ViewIds.keyF) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("F");
                }
            } else if (v.getId() == ViewIds.key1) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("1");
                }
            } else if (v.getId() == ViewIds.key2) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("2");
                }
            } else if (v.getId() == ViewIds.key3) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("3");
                }
            } else if (v.getId() == ViewIds.key4) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("4");
                }
            } else if (v.getId() == ViewIds.key5) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("5");
                }
            } else if (v.getId() == ViewIds.key6) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("6");
                }
            } else if (v.getId() == ViewIds.key7) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("7");
                }
            } else if (v.getId() == ViewIds.key8) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("8");
                }
            } else if (v.getId() == ViewIds.key9) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("9");
                }
            } else if (v.getId() == ViewIds.cancelButton) {
                hexEditing = false;

                hexPanel.setVisibility(View.GONE);
                colorPicker.setVisibility(View.VISIBLE);
                // Unlike back, cancel restores the saved text whatever the length of the edited
                // text.
                hexInput.setText(savedHexText);
            } else if (v.getId() == ViewIds.key0) {
                if (hexInput.getText().length() < 9) {
                    hexInput.append("0");
                }
            } else if (v.getId() == ViewIds.deleteKey) {
                CharSequence c = hexInput.getText();

                // Delete never removes the first character, so the text never becomes empty.
                if (c.length() > 1) {
                    hexInput.setText(c.subSequence(0, c.length() - 1));
                }
            }
        } catch (Exception e) {
        }
    }

    public void setOnColorChangedListener(ColorCallback callback) {
        this.callback = callback;
    }

    /**
     * onHexColorEntered receives each parsed hex text, onColorSelected each picker change, and
     * dismiss is called when back is pressed outside keypad editing.
     */
    public interface ColorCallback {
        void onHexColorEntered(int color);

        void dismiss();

        void onColorSelected(int color);
    }
}
