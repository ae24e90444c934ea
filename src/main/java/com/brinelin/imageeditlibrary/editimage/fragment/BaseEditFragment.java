/*
 * Base for edit panels that caches the host as a BaseCommonActivity in the protected activity
 * field. The cache is filled in onActivityCreated, or by the first getBaseActivity call, and
 * cleared in onDestroy.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brinelin.imageeditlibrary.BaseCommonActivity;

public abstract class BaseEditFragment extends Fragment {

    protected BaseCommonActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getBaseActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        activity = null;
    }

    protected BaseCommonActivity getBaseActivity() {
        if (activity == null) {
            // The cast throws ClassCastException if the host is not a BaseCommonActivity.
            activity = (BaseCommonActivity) getActivity();
        }
        return activity;
    }
}
