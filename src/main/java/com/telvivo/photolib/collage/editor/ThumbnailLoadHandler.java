/*
 * Polls once a second on the given looper until the thumbnail folder at path exists and holds
 * files, then fills the fragment's thumbnail list for folderNames[0]. ThumbnailSelectListener
 * creates it and sends the first delayed message when the thumbnails are missing. Each failed
 * check, including one that throws, schedules the next message to this same handler. Once the
 * files are there, it hides the blocking layout and builds the adapter the same way the listener
 * does on its direct path, sharing the listener's resultCodes list with that adapter.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.adapter.PhotoGridAdapter;
import com.common.code.util.FileUtil;
import com.google.gson.JsonArray;

class ThumbnailLoadHandler extends Handler {
    final ThumbnailSelectListener selectListener;
    final String path;
    final String[] folderNames;

    ThumbnailLoadHandler(ThumbnailSelectListener listener, Looper looper, String path, String[] folderNames) {
        super(looper);
        selectListener = listener;
        this.path = path;
        this.folderNames = folderNames;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            if (FileUtil.exists(path) && FileUtil.listFiles(path).size() > 0) {
            } else {
                // thumbnails not ready yet, check again later
                sendEmptyMessageDelayed(0, 1000);
                return;
            }
        } catch (Exception e) {
            sendEmptyMessageDelayed(0, 1000);
            return;
        }
        try {
            selectListener.fragment.blockingLayout.setVisibility(View.GONE);
            RecyclerView recyclerView = (RecyclerView) selectListener.fragment.rootView.findViewById(ViewIds.thumbnailRecyclerView);

            // resultCodes is the listener's list, handed to the adapter below; it is reset to hold
            // only the mode code of the chosen folder.
            selectListener.resultCodes.clear();

            selectListener.resultCodes.add(selectListener.fragment.getModeCode(folderNames[0]));

            PhotoGridAdapter adapter;

            // For "Flower", each entry of the config's resource_array records whether its
            // resource_mode is "png"; modes ["png", "jpg"] give {true, false}.
            if ("Flower".equals(folderNames[0])) {
                JsonArray array = selectListener.fragment.currentConfig.get("Flower").getAsJsonObject().get("resource_array").getAsJsonArray();
                boolean[] isPngArray = new boolean[array.size()];

                for (int j = 0; j < array.size(); j++) {
                    String resourceType = array.get(j).getAsJsonObject().get("resource_mode").getAsString();

                    isPngArray[j] = "png".equals(resourceType);
                }

                adapter = new PhotoGridAdapter(selectListener.fragment.context, selectListener.fragment.materialDir,
                        (byte) 4, folderNames, selectListener.resultCodes, isPngArray);
            } else {
                adapter = new PhotoGridAdapter(selectListener.fragment.context, selectListener.fragment.materialDir,
                        (byte) 4, folderNames, selectListener.resultCodes);
            }

            adapter.setOnPhotoClickListener(selectListener.fragment);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(selectListener.fragment.context, RecyclerView.VERTICAL, false));
            OkGo.getInstance().cancelAll();
        }catch (Exception e){}
    }
}
