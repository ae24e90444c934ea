/*
 * Shows a bottom toolbar of eight buttons and forwards each tap to one ToolbarListener callback
 * chosen by the button id. onCreateView inflates the layout into rootView; onActivityCreated then
 * makes this fragment the click handler of each button, and setListener supplies the receiver.
 */
package com.telvivo.photolib.collage.chosen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;

public class ToolbarFragment extends Fragment implements View.OnClickListener {
    private ToolbarListener listener;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here, since the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(LayoutIds.PHOTO_TOOLBAR_BOTTOM_PANEL, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already set.
        rootView.findViewById(ViewIds.TOOLBAR_CONFIRM).setOnClickListener(this);
        rootView.findViewById(ViewIds.TOOLBAR_DELETE).setOnClickListener(this);
        rootView.findViewById(ViewIds.TOOLBAR_REPLACE).setOnClickListener(this);
        rootView.findViewById(ViewIds.TOOLBAR_EDIT).setOnClickListener(this);

        rootView.findViewById(ViewIds.TOOLBAR_ALIGN).setOnClickListener(this);
        rootView.findViewById(ViewIds.TOOLBAR_UNGROUP).setOnClickListener(this);
        rootView.findViewById(ViewIds.TOOLBAR_DUPLICATE).setOnClickListener(this);
        rootView.findViewById(ViewIds.TOOLBAR_GROUP).setOnClickListener(this);
    }

    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    /**
     * listener is used without a null check, so setListener must run before the first tap; ids
     * matching no branch are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.TOOLBAR_CONFIRM) {
            this.listener.onConfirm();
        } else if (v.getId() == ViewIds.TOOLBAR_DELETE) {
            this.listener.onDelete();
        } else if (v.getId() == ViewIds.TOOLBAR_REPLACE) {
            this.listener.onReplace();
        } else if (v.getId() == ViewIds.TOOLBAR_EDIT) {
            this.listener.onEdit();
        } else if (v.getId() == ViewIds.TOOLBAR_ALIGN) {
            this.listener.onAlign();
        } else if (v.getId() == ViewIds.TOOLBAR_UNGROUP) {
            this.listener.onUngroup();
        } else if (v.getId() == ViewIds.TOOLBAR_DUPLICATE) {
            this.listener.onDuplicate();
        } else if (v.getId() == ViewIds.TOOLBAR_GROUP) {
            this.listener.onGroup();
        }
    }

    public interface ToolbarListener {
        void onConfirm();
        void onDelete();
        void onReplace();
        void onEdit();
        void onAlign();
        void onUngroup();
        void onDuplicate();
        void onGroup();
    }
}
