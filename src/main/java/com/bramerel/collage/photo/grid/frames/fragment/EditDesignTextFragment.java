/*
 * Holds the text box for editing a design's text. Each edit passes through DesignTextWatcher.
 * hideThisAndSave hands the final text to the SyveLorLayout, clears ImageActivity.editingText,
 * hides the container and the keyboard, and removes this fragment.
 */
package com.bramerel.collage.photo.grid.frames.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.bramerel.collage.photo.grid.frames.ImageActivity;
import com.bramerel.collage.photo.grid.frames.SyveLorLayout;

import poster.maker.art.design.R;

public class EditDesignTextFragment extends Fragment {

    public TextInputEditText editDesignTextEt;

    /**
     * The passed view only supplies the window token for closing the keyboard; the removal is
     * committed asynchronously.
     */
    public void hideThisAndSave(View mainView){
        Editable editable = editDesignTextEt.getText();
        // A null Editable is saved as an empty string.
        String text = editable !=null ? editable.toString():"";
        SyveLorLayout syveLorLayout = getActivity().findViewById(R.id.story_fm);
        syveLorLayout.updateText(text);

        ImageActivity.editingText = false;

        getActivity().findViewById(R.id.edit_design_text_fragment).setVisibility(View.GONE);
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState){
        // Inflated without attaching to the parent; the field is set here, so setText works only
        // after this view exists.
        View v = inflater.inflate(R.layout.fragment_edit_design_text_layout, group, false);
        editDesignTextEt = v.findViewById(R.id.edit_design_text_et);
        editDesignTextEt.addTextChangedListener(new DesignTextWatcher(this));

        v.setOnClickListener(new TouchConsumeListener(this));

        return v;
    }

    /**
     * Fills the box, which triggers DesignTextWatcher just as a typed edit does.
     */
    public void setText(String text) {
        editDesignTextEt.setText(text);
    }
}
