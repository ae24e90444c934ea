/*
 * Bare fragment base whose lifecycle overrides only call the superclass, so subclasses get plain
 * Fragment behavior.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
