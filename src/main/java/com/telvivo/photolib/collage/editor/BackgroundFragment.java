/*
 * Turns the library background picker's choices into broadcasts limited to this app's package
 * rather than applying them here. prepareEditMode sets the activity's stickerMode to 4, hides
 * PuzzleActivity's toolbar and asks for the current background to be saved. resetEditorState asks
 * for a restore and then a return to the main screen. A colour pick sends a colour int and a file
 * pick sends a path, each with its list position, and the list then scrolls to that position. The
 * four list-refresh hooks do nothing.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.telvivo.photolib.collage.PuzzleActivity;

public class BackgroundFragment extends com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment {

    public static BackgroundFragment newInstance2() {
        return new BackgroundFragment();
    }

    private void restoreBackground() {
        Intent intent = new Intent("receiver_background_restore_bg");
        // Limiting the broadcast to this app's package keeps it from reaching receivers in other
        // apps, and every broadcast in this class does the same.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    private void saveBackground() {
        if (activity != null) {
            Intent intent = new Intent("receiver_background_save_bg");
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void resetEditorState() {
        // The restore request is sent before the back-to-main request.
        restoreBackground();

        Intent intent = new Intent("receiver_back_to_main");
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    @Override
    public void prepareEditMode() {
        if (activity != null) {
            activity.stickerMode = 4;
            ((PuzzleActivity) activity).toolbarLayout.setVisibility(View.GONE);
        }
        saveBackground();
    }

    @Override
    protected void refreshByTypeOneList() {

    }

    @Override
    protected void refreshByTypeThreeList() {

    }

    @Override
    protected void refreshByTypeFourList() {

    }

    @Override
    protected void refreshSolidList() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the reference cleared, prepareEditMode and saveBackground skip their activity work
        // once the fragment is destroyed.
        activity = null;
    }

    @Override
    public void onSuccess(int position, String key) {
        Intent intent = new Intent("receiver_background_set_color");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("position", position);
        // key is a hex colour without the leading '#'. For example, "FF0000" becomes "#FF0000" and
        // parses to 0xFFFF0000. A malformed key makes parseColor throw before anything is sent.
        intent.putExtra("bgColor", Color.parseColor("#" + key));
        activity.sendBroadcast(intent);
        super.scrollRecyclerTo(position);
    }

    @Override
    public void onFailure(int position, String path) {
        // A file choice goes out under its own action with the file path instead of a colour, so
        // receivers can tell a fill from a solid colour.
        Intent intent = new Intent("receiver_background_set_fill");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("position", position);
        intent.putExtra("filePath", path);
        activity.sendBroadcast(intent);
        super.scrollRecyclerTo(position);
    }
}
