/*
 * Applies a network-loaded template list to TemplateFragment's views on the UI thread: it hides
 * the spinner, then either installs a new TemplateAdapter with click handling or shows the empty
 * text when the list is empty. TemplateLoadCallback.buildTemplateItems posts it through
 * runOnUiThread; it reads the fragment's templateName and aspectRatio when it runs, and any
 * Exception or OutOfMemoryError leaves the grid hidden and the empty text shown.
 */
package com.telvivo.photolib.collage.editor;

import android.view.View;

import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.adapter.TemplateAdapter;

import java.util.List;

class TemplateListUpdater implements Runnable
{

    final TemplateLoadCallback callback;
    final List items;

    TemplateListUpdater(TemplateLoadCallback callback, List items)
    {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void run()
    {
        try
        {
            callback.fragment.loadingLayout.setVisibility(View.GONE);

            if (items.size() > 0)
            {
                callback.fragment.adapter = new TemplateAdapter(R.layout.H, items, callback.fragment.getActivity(), callback.fragment.templateName, callback.fragment.aspectRatio);
                callback.fragment.recyclerView.setAdapter(callback.fragment.adapter);
                callback.fragment.bindItemClicks(items);

                callback.fragment.recyclerView.setVisibility(View.VISIBLE);
                callback.fragment.emptyText.setVisibility(View.GONE);
            }
            else
            {
                callback.fragment.recyclerView.setVisibility(View.GONE);
                callback.fragment.emptyText.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception | OutOfMemoryError e)
        {
            callback.fragment.recyclerView.setVisibility(View.GONE);
            callback.fragment.emptyText.setVisibility(View.VISIBLE);
        }
    }
}
