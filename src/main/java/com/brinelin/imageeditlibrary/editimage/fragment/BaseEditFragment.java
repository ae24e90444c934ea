package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brinelin.imageeditlibrary.BaseCommonActivity;

public abstract class BaseEditFragment extends Fragment {

    protected BaseCommonActivity activity;

    @Override
    public void F1(Bundle savedInstanceState) {
        super.F1(savedInstanceState);

        getBaseActivity();
    }

    @Override
    public void Q1() {
        super.Q1();

        // Drops the cached host.
        activity = null;
    }

    /**
     * Caches the host on first call. The host must be a BaseCommonActivity, or the cast throws.
     */
    protected BaseCommonActivity getBaseActivity() {
        if (activity == null) {
            activity = (BaseCommonActivity) G0();
        }
        return activity;
    }
}
