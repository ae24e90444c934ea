/*
 * Handles a tap on a font icon. A font that FontManager reports as downloaded is highlighted at
 * once and reported with its path. Otherwise, after a network check, a download dialog is opened.
 * The class reads and writes FontAdapter's package-private fields directly, and it hands itself to
 * FontDownloadCallback so the download updates the same holder and position.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.base.common.ads.BitmapLoader;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.editimage.download.FontManager;
import com.brinelin.imageeditlibrary.editimage.download.ResourceDownloadDialog;

class FontClickListener implements View.OnClickListener {

    final int position;
    final FontAdapter adapter;
    final FontAdapter.FontHolder holder;

    FontClickListener(FontAdapter adapter, int position, FontAdapter.FontHolder fontHolder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = fontHolder;
    }

    @Override
    public void onClick(View arg0) {
        // The application context is used for FontManager and the network check; the toast uses
        // the adapter's own context.
        Context ctx = adapter.context.getApplicationContext();

        if (FontManager.isFontDownloaded(ctx, position)) {
            adapter.selectedIndex = position;
            adapter.notifyDataSetChanged();

            if(adapter.listener != null) {
                adapter.listener.onFontSelected(position, adapter.fontPaths[position]);
            }

        } else {
            if (!BitmapLoader.isNetworkAvailable(ctx)) {
                // Any exception from showing the toast is swallowed, and the click still ends
                // without starting a download.
                try {
                    ToastUtils2.makeText(adapter.context, StringRes.networkUnavailable, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                return;
            }
            // The URL and file name come from FontManager arrays indexed by this same position,
            // and FontManager's font directory is the download target.
            ResourceDownloadDialog.showDecorDownloadDialog(ctx, FontManager.fontUrls[position], FontManager.getFontDir(ctx),
                FontManager.fontNames[position], FontManager.fontNames[position], new FontDownloadCallback(this), adapter.activity);
        }
    }
}
