package com.telvivo.photolib.util;

import android.view.View;

import com.bramerel.syvelor.storylibrary.activity.SyveLorActivity;
import com.common.code.util.FileUtil;
import com.common.code.util.ZipExtractor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Response;
import com.telvivo.photolib.collage.PuzzleActivity;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;

/**
 * Puts saved pages back on the PuzzleActivity canvas. A page is a draft JSON file
 * ({"page":[{"elements":[...]}]}, as TemplateExporter.writeDraftJson writes it); the pages of a
 * multi-page project or template are the multi_N.json files listed in ImageUtil.selectedPaths.
 */
public class DraftRestoreListener {

    private final PuzzleActivity activity;

    public DraftRestoreListener(PuzzleActivity activity) {
        this.activity = activity;
    }

    /**
     * Called by BitmapUtils.restoreCollageDraft once the pages of a multi-page draft are listed:
     * the given page is loaded.
     */
    public void onRestore(PuzzleActivity activity, int page) {
        loadItem(activity, page);
    }

    // Loads the elements of page "page" (0-based) of ImageUtil.selectedPaths onto the canvas,
    // its background and collage grids with them.
    public void loadItem(PuzzleActivity activity, int page) {
        if (page < 0 || page >= ImageUtil.selectedPaths.size()) {
            return;
        }
        BitmapUtils.restoreCollageDraft(activity, ImageUtil.selectedPaths.get(page), false, null);
    }

    /**
     * Loads template "position" of the group templateName from the downloaded template list
     * (templateJson/templates.json; test_templates.json in modes 4 and 5, as TemplateFragment
     * reads it). Each template entry holds its page like a draft, so it is written to a page file
     * of the template's folder and restored from there, once the template's "material-url" zip
     * is downloaded and unpacked (as StoryTemplateIo.loadTemplate does for story templates).
     */
    public void loadTemplate(PuzzleActivity activity, int position, String templateName, float ratio) {
        try {
            File dir = activity.getExternalFilesDir("templateJson");
            String listName = AppSettings.mode == 4 || AppSettings.mode == 5 ? "test_templates.json" : "templates.json";
            JsonObject root;
            try (FileReader reader = new FileReader(new File(dir, listName))) {
                root = (JsonObject) new JsonParser().parse(reader);
            }
            JsonArray templates = root.getAsJsonObject(templateName).getAsJsonArray("templates");
            if (position < 0 || position >= templates.size()) {
                return;
            }
            JsonObject template = templates.get(position).getAsJsonObject();
            // The template's own is_new_template, as a draft restore reads it; none is false.
            ImageUtil.isSoundOn = template.has("template") && template.getAsJsonObject("template").get("is_new_template").getAsBoolean();
            String name = template.has("name") ? template.get("name").getAsString() : String.valueOf(position);
            File materialDir = activity.getExternalFilesDir("tempates");
            // The elements' pictures are read from the template's material folder under their
            // file name, as StoryTemplateIo.materialPath does for stories: the paths a template
            // holds name the folder of the device it was made on.
            try {
                for (JsonElement element : template.getAsJsonArray("page").get(0).getAsJsonObject().getAsJsonArray("elements")) {
                    JsonObject sticker = element.getAsJsonObject();
                    if (sticker.has("PictureResource") && sticker.get("PictureResource").getAsString().contains("/")) {
                        sticker.addProperty("PictureResource", materialPath(materialDir, name, sticker.get("PictureResource").getAsString()));
                    }
                    if (sticker.has("graphBitmapPathArray")) {
                        for (JsonElement graph : sticker.getAsJsonArray("graphBitmapPathArray")) {
                            graph.getAsJsonObject().addProperty("graphBitmapPath", materialPath(materialDir, name, graph.getAsJsonObject().get("graphBitmapPath").getAsString()));
                        }
                    }
                }
            } catch (Exception ignored) {
                // A template with no page has no pictures.
            }
            File pageFile = new File(new File(dir, name), "multi_1.json");
            pageFile.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(pageFile)) {
                writer.write(template.toString());
            }
            // 获取素材: the material zip holds the template's folder (<name>/...), unzipped where
            // TemplateExporter keeps it (tempates/<name>), where the elements' pictures are read
            // (above). A failed download restores what it can without the material.
            if (template.has("material-url") && !new File(materialDir, name).exists()) {
                HttpRequest.<File>get(template.get("material-url").getAsString()).execute(new FileCallback(activity.getExternalFilesDir("templateZip").getAbsolutePath(), name + ".zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        try {
                            ZipExtractor.extractAll(response.body(), materialDir);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FileUtil.deleteFile(response.body());
                        restoreTemplate(activity, pageFile);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        FileUtil.deleteFile(response.body());
                        restoreTemplate(activity, pageFile);
                    }
                });
            } else {
                restoreTemplate(activity, pageFile);
            }
        } catch (Exception ignored) {
            // A missing list or template leaves the canvas as it is.
            restoreTemplate(activity, null);
        }
    }

    // <material folder>/<template name>/<the path's file name>.
    private static String materialPath(File materialDir, String name, String path) {
        return new File(new File(materialDir, name), path.substring(path.lastIndexOf("/") + 1)).getAbsolutePath();
    }

    // Restores the template page (none when null); then the loading overlay the editor put up for
    // the template comes down and the editor takes edits (its bars show), as after a draft restore.
    private static void restoreTemplate(PuzzleActivity activity, File pageFile) {
        if (pageFile != null) {
            BitmapUtils.restoreStickerElements(activity, pageFile.getAbsolutePath(), false);
        }
        activity.templateLoadingView.stopLoading();
        activity.loadingOverlay.setVisibility(View.GONE);
        activity.updateLayoutState();
    }

    /**
     * Adds the elements of a text template (the JSON array TextTemplateFragment hands on) to the
     * canvas and returns the group id they carry, -1 when they carry none.
     */
    public long restoreGroupDraft(PuzzleActivity activity, String category, String elementsJson) {
        long groupId = -1;
        try {
            JsonArray elements = new JsonParser().parse(elementsJson).getAsJsonArray();
            for (int i = 0; i < elements.size() && groupId == -1; i++) {
                JsonObject element = elements.get(i).getAsJsonObject();
                if (element.has("groupId")) {
                    groupId = element.get("groupId").getAsLong();
                }
            }
            JsonObject page = new JsonObject();
            page.add("elements", elements);
            JsonArray pages = new JsonArray();
            pages.add(page);
            JsonObject draft = new JsonObject();
            draft.add("page", pages);
            File groupFile = new File(activity.getExternalFilesDir("arttext"), category + "_group.json");
            try (FileWriter writer = new FileWriter(groupFile)) {
                writer.write(draft.toString());
            }
            BitmapUtils.restoreStickerElements(activity, groupFile.getAbsolutePath(), false);
        } catch (Exception ignored) {
        }
        return groupId;
    }

    /**
     * The story editor's fallback when a template's material can't be downloaded: the template
     * is given up and the loading indicators are taken down, leaving the card as it was.
     */
    public static void restoreDraft(SyveLorActivity activity) {
        activity.runOnUiThread(() -> {
            activity.templateLoadingView.stopLoading();
            activity.loadingView.setVisibility(View.GONE);
        });
    }
}
