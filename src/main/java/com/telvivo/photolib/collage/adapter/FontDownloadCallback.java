/*
 * Handles the OkGo download started by FontAdapter, saving the body as destFileName in
 * destFileDir. On success it selects the downloaded row by writing the adapter's package-visible
 * selectedPosition and calling its listener.
 */
package com.telvivo.photolib.collage.adapter;

import com.lzy.okgo.callback.FileCallback;

import com.lzy.okgo.model.Response;

import java.io.File;

class FontDownloadCallback extends FileCallback {
    final FontAdapter adapter;
    final FontAdapter.FontViewHolder holder;
    final int position;

    FontDownloadCallback(FontAdapter fontAdapter, String destFileDir, String destFileName, FontAdapter.FontViewHolder fontViewHolder, int i) {
        super(destFileDir, destFileName);
        this.adapter = fontAdapter;
        this.holder = fontViewHolder;
        this.position = i;
    }

    @Override
    public void onError(Response<File> response) {
        // On failure only the spinner stops; the selection and the adapter's downloadPosition stay
        // as they were.
        super.onError(response);
        this.holder.loadingView.stop();
    }

    @Override
    public void onSuccess(Response<File> response) {
        this.holder.loadingView.stop();
        // The row is selected only if the saved file exists, and the position passed on is the
        // adapter position (6 or more), not the FontInfo index.
        if (response.body().exists()) {
            this.adapter.listener.onItemSelected(this.position);
            this.adapter.selectedPosition = this.position;
            this.adapter.notifyDataSetChanged();
        }
    }
}
