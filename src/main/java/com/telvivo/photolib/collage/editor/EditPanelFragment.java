/*
 * Extends the library's text-adding panel so that entering and leaving tag editing writes a mode
 * value into the inherited activity's stickerMode field and shows the activity's tag sticker view.
 */
package com.telvivo.photolib.collage.editor;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.fragment.AddTextFragment;

public class EditPanelFragment extends AddTextFragment {
    private final String tag = getClass().getSimpleName();

    // Tell parent activity the editing state at this point
    @Override
    public void enterTagEditMode() {
        // Mode 7 is set on entry, and exitTagEditMode puts it back to 0.
        activity.stickerMode = 7;
        activity.tagStickerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void logTagClick(int btnId) {
    }

    @Override
    public boolean hasFrame() {
        // True only while this panel is hidden and the activity's mode is back at 0, the value
        // exitTagEditMode restores.
        return !isVisible() && activity.stickerMode == 0;
    }

    @Override
    public void exitTagEditMode() {
        activity.stickerMode = 0;
    }
}
