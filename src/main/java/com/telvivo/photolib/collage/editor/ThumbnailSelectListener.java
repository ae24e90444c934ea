/*
 * Handles a click on a preview item by switching the fragment to the Collections configuration and
 * showing the clicked folder's thumbnails in a panel that slides in from the right. It broadcasts
 * the chosen folder name, then checks the folder's thumbnail directory. If the directory already
 * has files, the list is rebuilt at once; otherwise a blocking layout is shown and
 * ThumbnailLoadHandler polls until the files appear. ThumbnailLoadHandler and ShowViewListener
 * read resultCodes, panel and the fragment through this listener.
 */
package com.telvivo.photolib.collage.editor;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.adapter.PhotoGridAdapter;
import com.telvivo.photolib.collage.adapter.PreviewAdapter;
import com.common.code.util.FileUtil;
import com.common.code.util.FragmentUtil;
import com.google.gson.JsonArray;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;

class ThumbnailSelectListener implements PreviewAdapter.PreviewClickListener {
    final String[] names;
    final ArrayList resultCodes;
    final View panel;
    final MaterialFragment fragment;

    ThumbnailSelectListener(MaterialFragment fragment, String[] names, ArrayList resultCodes, View panel) {
        this.fragment = fragment;
        this.names = names;
        this.resultCodes = resultCodes;
        this.panel = panel;
    }

    @Override
    public void onItemClick(int position) {
        try {
            ImageUtil.isReady = true;
            fragment.resourceType = "Collections";
            fragment.currentConfig = fragment.collectionsConfig;

            String[] folderNames = new String[1];

            // Copies the single name at position; a position outside names throws, the catch below
            // logs it, and nothing after it runs.
            System.arraycopy(names, position, folderNames, 0, folderNames.length);

            Intent thumbIntent = new Intent("update_material_thumbnail");

            // setPackage limits delivery of the broadcast to receivers in this app's own package.
            thumbIntent.setPackage(fragment.context.getPackageName());
            thumbIntent.putExtra("update_name", folderNames[0]);

            fragment.context.sendBroadcast(thumbIntent);

            // The path is <external files>/MaterialResource/thumbnail/Collections/<name>/, because
            // resourceType was just set above. getExternalFilesDir can return null when external
            // storage is unavailable, which also ends in the catch.
            String path = fragment.context.getExternalFilesDir("MaterialResource").getAbsolutePath()
                    + File.separator + "thumbnail" + File.separator + fragment.resourceType + File.separator
                    + folderNames[0] + File.separator;

            // When the directory already holds files, the list is built now;
            // fragment.lastFolderName must be non-null here, because equals is called on it.
            if ((FileUtil.exists(path) && FileUtil.listFiles(path).size() > 0)) {
                fragment.blockingLayout.setVisibility(View.GONE);
                // lastFolderName holds the last clicked folder name. Clicking the same folder again
                // with thumbnails present leaves the list as it is.
                if (!fragment.lastFolderName.equals(folderNames[0])) {
                    RecyclerView recyclerView = (RecyclerView) fragment.rootView.findViewById(ViewIds.thumbnailRecyclerView);

                    // resultCodes is shared with the new adapter and reset to the single mode code
                    // of this folder.
                    resultCodes.clear();

                    resultCodes.add(fragment.getModeCode(folderNames[0]));

                    PhotoGridAdapter adapter;

                    if ("Flower".equals(folderNames[0])) {
                        JsonArray array = fragment.
                                currentConfig.get("Flower").getAsJsonObject().get("resource_array").getAsJsonArray();
                        boolean[] isPngArray = new boolean[array.size()];

                        for (int j = 0; j < array.size(); j++) {
                            String resourceType = array.get(j).getAsJsonObject().get("resource_mode").getAsString();

                            isPngArray[j] = "png".equals(resourceType);
                        }

                        adapter = new PhotoGridAdapter(fragment.context, fragment.materialDir,
                                (byte) 4, folderNames, resultCodes, isPngArray);
                    } else {
                        adapter = new PhotoGridAdapter(fragment.context, fragment.materialDir,
                                (byte) 4, folderNames, resultCodes);
                    }

                    adapter.setOnPhotoClickListener(fragment);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(fragment.context, RecyclerView.VERTICAL, false));
                    OkGo.getInstance().cancelAll();
                }
            } else {
                // thumbnails not ready yet, poll until they appear
                fragment.blockingLayout.setVisibility(View.VISIBLE);
                // Bound to the main looper, so the polling checks and the list building run on the
                // UI thread.
                ThumbnailLoadHandler thumbnailLoadHandler = new ThumbnailLoadHandler(this, Looper.getMainLooper(), path, folderNames);
                thumbnailLoadHandler.sendEmptyMessageDelayed(0, 1000);
            }
            // Recorded in both branches. So once a still-loading folder's thumbnails exist, a
            // repeat click on it skips the rebuild and the pending handler fills the list.
            fragment.lastFolderName = folderNames[0];

            // Slides the panel in from one panel width off to the right to 0 over 300 ms;
            // ShowViewListener makes it visible as the animation starts.
            ObjectAnimator mShowAnimator = ObjectAnimator.
                    ofFloat(panel, "translationX", panel.getWidth(), 0);

            mShowAnimator.addListener(new ShowViewListener(this));
            mShowAnimator.setDuration(300);
            mShowAnimator.start();

            FragmentUtil.update(fragment.getActivity());
        }catch (Exception e){
            Log.e("ThumbnailSelectListener", "onItemClick failed", e);
        }
    }
}
