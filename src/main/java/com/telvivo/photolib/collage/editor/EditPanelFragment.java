package com.telvivo.photolib.collage.editor;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.fragment.AddTextFragment;

public class EditPanelFragment extends AddTextFragment {
    private final String tag = getClass().getSimpleName();

    // Tell parent activity the editing state at this point
    @Override
    public void enterTagEditMode() {
        // Mode 7 marks tag editing on the host. exitTagEditMode sets it back to 0, which
        // isPanelClosed checks.
        activity.editMode = 7;
        activity.panelView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void logTagClick(int btnId) {
    }

    @Override
    public boolean isPanelClosed() {
        // Counts as closed only when hidden and the host is out of edit mode.
        return !isVisible() && activity.editMode == 0;
    }

    @Override
    public void exitTagEditMode() {
        activity.editMode = 0;
    }
}
