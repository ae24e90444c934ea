/*
 * Shows a font download's progress on the clicked item: a spinner while the download runs, and the
 * download mark again if it fails. On success the downloaded font becomes the adapter's selection.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.download.DownloadCallback;

class FontDownloadCallback implements DownloadCallback {

    final FontClickListener clickListener;

    FontDownloadCallback(FontClickListener fontClickListener) {
        this.clickListener = fontClickListener;
    }

    @Override
    public void onStart() {
        // The spinner replaces the download mark while the download runs.
        clickListener.holder.loadingView.setVisibility(View.VISIBLE);
        clickListener.holder.loadingView.start();
        clickListener.holder.downloadMark.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        clickListener.holder.loadingView.setVisibility(View.GONE);
        clickListener.holder.loadingView.stop();
        clickListener.holder.downloadMark.setVisibility(View.GONE);

        // The selection is set directly rather than through setSelectedIndex, and then every item
        // rebinds so the new highlight and the hidden mark appear.
        clickListener.adapter.selectedIndex = clickListener.position;

        clickListener.adapter.notifyDataSetChanged();

        if (clickListener.adapter.listener != null) {
            // Success is reported through onFontDownloaded with only the position, not through
            // onFontSelected with a path.
            clickListener.adapter.listener.onFontDownloaded(clickListener.position);
        }
    }

    @Override
    public void onFailure() {
        clickListener.holder.loadingView.setVisibility(View.GONE);
        clickListener.holder.loadingView.stop();
        // The download mark reappears, as it was before the download.
        clickListener.holder.downloadMark.setVisibility(View.VISIBLE);
    }
}
