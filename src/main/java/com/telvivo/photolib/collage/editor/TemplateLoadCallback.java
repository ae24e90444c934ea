/*
 * Receives the OkGo response for the template list when TemplateFragment has no cached JSON.
 * onSuccess parses preview URLs and the two flag lists for the fragment's current category,
 * appends them to the fragment's lists, posts buildTemplateItems and writes the raw body to the
 * file loadTemplateList reads next time. buildTemplateItems builds the beans and passes them to
 * TemplateListUpdater on the UI thread. Exceptions in either method are caught without changing
 * any view.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Handler;

import com.lzy.okgo.callback.StringCallback;

import com.telvivo.photolib.collage.bean.TemplateBean;
import com.telvivo.photolib.collage.online.TemplateParser;
import com.lzy.okgo.model.Response;
import com.telvivo.photolib.util.AppSettings;
import com.common.code.util.FileTextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class TemplateLoadCallback extends StringCallback
{
    final TemplateFragment fragment;
    /**
     * The fragment's own templateNames list, so URLs appended here are visible to the fragment as
     * well.
     */
    final List names;

    TemplateLoadCallback(TemplateFragment fragment, List names)
    {
        this.fragment = fragment;
        this.names = names;
    }

    /**
     * Here the item count follows names, capped at the shorter flag list, so names without
     * flags are not shown.
     */
    private void buildTemplateItems(List list)
    {
        try
        {
            List<TemplateBean> items = new ArrayList<>();

            // Example: 12 names, 12 pay flags and 10 video flags give 10 items.
            int count = Math.min(list.size(), Math.min(fragment.payFlags.size(), fragment.subFlags.size()));
            for (int i = 0; i < count; i++)
            {
                items.add(new TemplateBean((String) list.get(i), fragment.payFlags.get(i), fragment.subFlags.get(i)));
            }

            fragment.getActivity().runOnUiThread(new TemplateListUpdater(this, items));
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onSuccess(Response<String> response)
    {
        try
        {
            String body = response.body();
            List<String> jsons = TemplateParser.parsePreviewUrls(body, fragment.templateName);
            List<Boolean> proFlags = TemplateParser.parseProFlags(fragment.getActivity(), body, fragment.templateName);
            List<Boolean> videoFlags = TemplateParser.parseVideoFlags(fragment.getActivity(), body, fragment.templateName);

            if (jsons != null)
            {
                names.addAll(jsons);
            }

            // Appends rather than replaces, relying on loadTemplateList having cleared both flag
            // lists before the request.
            if (proFlags != null && proFlags.size() != 0)
            {
                fragment.payFlags.addAll(proFlags);
            }

            if (videoFlags != null && videoFlags.size() != 0)
            {
                fragment.subFlags.addAll(videoFlags);
            }

            // new Handler() binds to the calling thread's Looper, so buildTemplateItems runs after
            // onSuccess returns and the cache file below is written first.
            new Handler().post(() -> buildTemplateItems(names));

            // Kept under the name loadTemplateList and a pick (DraftRestoreListener.loadTemplate) read.
            FileTextUtils.writeText(fragment.context.getExternalFilesDir("templateJson") + File.separator + (AppSettings.mode == 4 || AppSettings.mode == 5 ? "test_templates.json" : "templates.json"), body);

        }
        catch (Exception e)
        {

        }
    }
}
