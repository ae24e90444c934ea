/*
 * Holds a multi-line text field capped at five lines and passes its contents to a listener when
 * the fragment's root view is clicked. A TextWatcher trims one character whenever the line count
 * goes over five, and dispatchText reads the current text and forwards it. activity is stored on
 * attach. setText has an effect only after onCreateView has created editText.
 */
package app.poster.fonteditor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.resid.LayoutRes;
import app.resid.ViewIds;

import com.google.android.material.textfield.TextInputEditText;

@Deprecated
public class TextInputFragment extends Fragment {

    public TextInputEditText editText;
    private FragmentActivity activity;

    private TextChangeListener listener;

    /**
     * A null Editable is sent as the empty string, so the listener gets a non-null String here.
     */
    private void dispatchText(View v) {
        Editable et = editText.getText();
        String text = "";
        if (et != null) {
            text = et.toString();
        }

        listener.onTextChange(text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        activity = (FragmentActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any exception during inflation or listener setup makes this return null, and the
        // fragment then has no view.
        try {
            View root = inflater.inflate(LayoutRes.fragmentTextInput, container, false);

            editText = root.findViewById(ViewIds.textInput);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // keep the input at no more than five lines
                    if (editText.getLineCount() > 5) {
                        String text = s.toString();
                        int selectStart = editText.getSelectionStart();
                        // With a collapsed cursor strictly inside the text, the character before
                        // the cursor is removed; for example, "abc\ndef" with the cursor at 3
                        // becomes "ab\ndef". A selected range, or a cursor at 0 or at the end,
                        // drops the last character instead.
                        if (selectStart == editText.getSelectionEnd() && selectStart < text.length() && selectStart >= 1) {
                            text = text.substring(0, selectStart - 1) + text.substring(selectStart);
                        } else { //delete last character
                            text = text.substring(0, s.length() - 1);
                        }
                        // setText fires this watcher again, so the line count is checked anew on
                        // the shortened text; the cursor is then moved to the end whichever branch
                        // ran.
                        editText.setText(text);
                        editText.setSelection(editText.getText().length());
                    }
                }
            });
            // The text reaches the listener only when the root view is clicked, not on each edit,
            // and listener must be set by then.
            root.setOnClickListener(this::dispatchText);
            return root;
        } catch (Exception e) {
            return null;
        }
    }

    public void setText(String sample) {
        // Until onCreateView has assigned editText, the call is ignored.
        if (editText != null) {
            editText.setText(sample);
        }
    }

    public interface TextChangeListener {
        public void onTextChange(String text);
    }

    public void setOnChangeTextListener(TextChangeListener listener) {
        this.listener = listener;
    }
}
