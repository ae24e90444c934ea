package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Overrides only pass through to the superclass.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void F1(Bundle savedInstanceState) {
        super.F1(savedInstanceState);
    }

    @Override
    public void Q1() {
        super.Q1();
    }

}
