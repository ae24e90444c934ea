/*
 * Rebuilds collage editing pages from JSON draft files. It reads the first page's elements array
 * and, for each element, dispatches on its type string to a PuzzleActivity factory for image or
 * shape stickers, text, video, photos, puzzle grids and free-path layouts. Positions are four
 * corner points rescaled from the saved view width to the current screen width in dp; drafts
 * without the new_draft flag are treated as dp and converted to px first. restoreCollageDraft also
 * fills ImageUtil's shared path lists from a draft folder and hands control to a listener for
 * paths containing multi, sets ImageUtil.isSoundOn and replays dynamics entries into
 * effectPanelFragment2; restoreStickerElements repeats only the sticker, text and video parts
 * inside one catch-all try. loadBitmap and decodeBitmapFile choose between direct file decoding
 * with EXIF rotation and MediaStoreHelper by path and API level, and getVideoUri maps a video path
 * to a MediaStore content Uri.
 */
package com.telvivo.photolib.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import app.picker.util.DisplayUtils;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.telvivo.photolib.Dimens;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.photoview.PhotoPoints;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Holds only static methods and no fields; all state these methods change lives in ImageUtil's
 * static fields or in the PuzzleActivity passed in.
 */
public class BitmapUtils {
    /**
     * 加载草稿
     */
    public static void restoreCollageDraft(PuzzleActivity activity, String draftFileJsonPath, boolean isWallpaper, DraftRestoreListener listener) {
        // pageWidth is the display width converted to whole dp, and each scale factor below
        // divides it by the width an element was saved with. For example, a 1080 px screen at
        // density 3 gives 360, and an element saved with theViewWidth 720 then gets scale 0.5.
        // Video elements create a Handler with the no-argument constructor, so this method must
        // run on a thread that has a Looper.
        int pageWidth = DisplayUtils.pxToDp(activity, activity.getWindowManager().getDefaultDisplay().getWidth());
        JsonParser jsonParser = new JsonParser();
        // isNewDraft stays false unless the root has new_draft true; false means stored positions
        // and sizes are treated as dp and converted to px before use.
        boolean isNewDraft = false;
        JsonObject jsonRoot;
        try {
            // Any path containing "multi", whether in the file name or a directory, takes the
            // multi-page branch. This branch never parses the JSON; it only collects the draft
            // folder's files and hands off to the listener. With no listener the file is one
            // page of the project on screen (DraftRestoreListener.loadItem), restored as it is.
            if (listener != null && draftFileJsonPath.contains("multi")) {
                // isDone is set to true here and to false on the single-page path with a listener;
                // when listener is null it is left as it was, whatever the path.
                ImageUtil.isDone = true;
                // 多页草稿：收集草稿目录中的图片和json
                String fileName = FileUtil.getFileName(draftFileJsonPath);
                // The file name must contain an underscore: with none, lastIndexOf returns -1, and
                // substring(0, -1) throws an unchecked exception that the IOException catch below
                // does not handle. For a name such as trip_multi_2, the prefix trip_multi is
                // stored in lastImagePath, and the folder read is trip_multi_draft.
                ImageUtil.lastImagePath = fileName.substring(0, fileName.lastIndexOf("_"));
                String draftDirName = fileName.substring(0, fileName.lastIndexOf("_")) + "_draft";
                // Both shared lists are emptied before filling, so paths from an earlier restore
                // do not mix with this draft's files.
                ImageUtil.selectedPaths.clear();
                ImageUtil.recentPaths.clear();
                // The folder is looked up directly under getExternalFilesDir(null), keyed only by
                // the prefix taken from the file name, so two paths sharing that prefix read the
                // same folder.
                List<File> numCountList = FileUtil.listSortedFiles(activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + draftDirName
                        , new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                // Compares bare file names with String.compareTo, so numbering
                                // sorts lexicographically: page_10 comes before page_2 because the
                                // character 1 is less than 2.
                                return o1.getName().compareTo(o2.getName());
                            }
                        });


                // Each file is classified by a substring test on its absolute path, not by its
                // extension. Any path containing jpg becomes a recent image; otherwise any
                // containing json becomes a selected entry; everything else is skipped. The jpg
                // test runs first, so a path containing both strings lands in recentPaths.
                for (int i = 0; i < numCountList.size(); i++) {
                    if (numCountList.get(i).getAbsolutePath().contains("jpg")) {
                        ImageUtil.recentPaths.add(numCountList.get(i).getAbsolutePath());
                    } else if (numCountList.get(i).getAbsolutePath().contains("json")) {
                        ImageUtil.selectedPaths.add(numCountList.get(i).getAbsolutePath());

                    }
                }
                // The listener gets the activity and the literal 0. The early return leaves
                // isSoundOn, shapeScale and the activity's views untouched for this path.
                listener.onRestore(activity, 0);
                return;
            } else if (listener != null) {
                // Reached with a listener and a path lacking multi: isDone becomes false before
                // single-page parsing starts.
                ImageUtil.isDone = false;
            }
            // try-with-resources closes the reader once parsing ends. The catch below handles only
            // IOException, such as a missing file, by printing and returning with nothing
            // restored. Gson reports malformed JSON with unchecked exceptions, and the cast throws
            // ClassCastException if the root is not an object; neither is caught here.
            try (FileReader srcReader = new FileReader(draftFileJsonPath)) { // 读入json
                jsonRoot = (JsonObject) jsonParser.parse(srcReader);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // A missing key yields null, and the resulting NullPointerException is swallowed, so
            // drafts without new_draft are read as old dp-based drafts.
            isNewDraft = jsonRoot.get("new_draft").getAsBoolean();
        } catch (Exception e) {
        }
        //草稿文件的父节点
        JsonArray pageArray = jsonRoot.get("page").getAsJsonArray();
        //草稿文件的子节点
        JsonObject element = pageArray.get(0).getAsJsonObject();
        // Only the first entry of page is read; any further pages in the same file are ignored.
        // Elements go to the activity in array order. A missing page or elements key throws
        // NullPointerException, and nothing after the parse catches it, so it leaves the method.
        JsonArray stickerElements = element.get("elements").getAsJsonArray();
        try {
            // isSoundOn mirrors template.is_new_template. If template or the flag is missing, the
            // exception is swallowed and isSoundOn keeps whatever value an earlier restore left in
            // it.
            if (jsonRoot.get("template").getAsJsonObject().get("is_new_template").getAsBoolean()) {
                ImageUtil.isSoundOn = true;
            } else {
                ImageUtil.isSoundOn = false;
            }
        } catch (Exception e) {
        }
        //循环每个节点恢复成 之前的效果
        for (int i = 0; i < stickerElements.size(); i++) {
            // Each element needs a string type. A type that matches none of the branches below is
            // skipped without error, because the loop body simply ends.
            JsonObject sticker = stickerElements.get(i).getAsJsonObject();
            // Image, shape and graph stickers. Most properties are optional with a default. Those
            // read without a guard (the six source flags, templateResource, PictureResource,
            // color, transparency and isFromUGCpackage) must be present; otherwise the exception
            // ends the whole restore, keeping the elements already added.
            if ("stickerview".equals(sticker.get("type").getAsString())) {
                float scale;
                try {
                    // A missing theViewWidth prints the stack trace and falls back to 1, which
                    // keeps coordinates unscaled. A stored 0 never reaches the catch, because
                    // float division yields Infinity instead of throwing.
                    scale = pageWidth / sticker.get("theViewWidth").getAsFloat();
                } catch (Exception e) {
                    e.printStackTrace();
                    scale = 1f;
                }

                boolean isNewGraphCode = false;
                // With correctSequence true, x3/y3 and x4/y4 are read in stored order; otherwise
                // the third and fourth stored points are swapped. For example, stored x3 = 10 and
                // x4 = 90 without the flag give X3 = 90 and X4 = 10. Points 1 and 2 are never
                // swapped.
                if (sticker.get("correctSequence") != null && sticker.get("correctSequence").getAsBoolean()) {
                    isNewGraphCode = true;
                }
                PhotoPoints photoPoints = new PhotoPoints();
                // New drafts hold pixel values that are only multiplied by scale; old drafts go
                // through dpToPx first. Old-draft example: x1 = 50 at density 3 gives 150 px, then
                // scale 0.5 gives 75. Each coordinate is parsed from its string form with
                // Float.parseFloat, so a non-numeric value throws NumberFormatException.
                if (isNewDraft) { // 是新的草稿文件
                    photoPoints.setX1(Float.parseFloat(sticker.get("x1").getAsString()) * scale);
                    photoPoints.setY1(Float.parseFloat(sticker.get("y1").getAsString()) * scale);

                    photoPoints.setX2(Float.parseFloat(sticker.get("x2").getAsString()) * scale);
                    photoPoints.setY2(Float.parseFloat(sticker.get("y2").getAsString()) * scale);

                    if (isNewGraphCode) {
                        photoPoints.setX3(Float.parseFloat(sticker.get("x3").getAsString()) * scale);
                        photoPoints.setY3(Float.parseFloat(sticker.get("y3").getAsString()) * scale);

                        photoPoints.setX4(Float.parseFloat(sticker.get("x4").getAsString()) * scale);
                        photoPoints.setY4(Float.parseFloat(sticker.get("y4").getAsString()) * scale);
                    } else {
                        photoPoints.setX3(Float.parseFloat(sticker.get("x4").getAsString()) * scale);
                        photoPoints.setY3(Float.parseFloat(sticker.get("y4").getAsString()) * scale);

                        photoPoints.setX4(Float.parseFloat(sticker.get("x3").getAsString()) * scale);
                        photoPoints.setY4(Float.parseFloat(sticker.get("y3").getAsString()) * scale);
                    }
                } else {
                    photoPoints.setX1(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x1").getAsString())) * scale);
                    photoPoints.setY1(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y1").getAsString())) * scale);

                    photoPoints.setX2(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x2").getAsString())) * scale);
                    photoPoints.setY2(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y2").getAsString())) * scale);

                    if (isNewGraphCode) {
                        photoPoints.setX3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x3").getAsString())) * scale);
                        photoPoints.setY3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y3").getAsString())) * scale);

                        photoPoints.setX4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x4").getAsString())) * scale);
                        photoPoints.setY4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y4").getAsString())) * scale);
                    } else {
                        photoPoints.setX3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x4").getAsString())) * scale);
                        photoPoints.setY3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y4").getAsString())) * scale);

                        photoPoints.setX4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x3").getAsString())) * scale);
                        photoPoints.setY4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y3").getAsString())) * scale);
                    }
                }

                // 宽或高几乎为0时撑开1dp
                if (Math.abs(photoPoints.y1 - photoPoints.y3) < DensityUtil.dpToPx(1.0F)) {
                    // Only one axis is widened, and the height check runs first, so when both
                    // height and width are under 1 dp only y3 and y4 move. The dp is added, not
                    // assigned: with y1 = y3 = 100 at density 3, y3 and y4 each become 103.
                    photoPoints.y3 += (float) DensityUtil.dpToPx(1.0F);
                    photoPoints.y4 += (float) DensityUtil.dpToPx(1.0F);
                } else if (Math.abs(photoPoints.x1 - photoPoints.x2) < DensityUtil.dpToPx(1.0F)) {
                    photoPoints.x2 += (float) DensityUtil.dpToPx(1.0F);
                    photoPoints.x3 += (float) DensityUtil.dpToPx(1.0F);
                }

                // These six flags choose the bitmap source and the factory below. A missing one
                // throws NullPointerException out of restoreCollageDraft, after earlier elements
                // have already been added.
                boolean isFromNetPhoto = sticker.get("isFromNetPhoto").getAsBoolean();
                boolean isFromTemplate = sticker.get("isFromTemplate").getAsBoolean();
                boolean isBackground = sticker.get("isBackground").getAsBoolean();
                boolean isFromColor = sticker.get("isFromColor").getAsBoolean();
                boolean isFromSticker = sticker.get("isFromSticker").getAsBoolean();
                boolean isFromGraph = sticker.get("isFromGraph").getAsBoolean();
                boolean isDrawSvg = false;
                // Optional flags are guarded by a null check rather than try/catch, so an absent
                // key means false.
                if (sticker.get("isDrawSvg") != null && sticker.get("isDrawSvg").getAsBoolean()) {
                    isDrawSvg = true;
                }
                boolean isRemainFrame = false;
                if (sticker.get("isRemainFrame") != null && sticker.get("isRemainFrame").getAsBoolean()) {
                    isRemainFrame = true;
                }
                boolean forbidEmbed = false;
                if (sticker.get("forbidEmbed") != null && sticker.get("forbidEmbed").getAsBoolean()) {
                    forbidEmbed = true;
                }
                boolean isEmbedded = false;
                if (sticker.get("isEmbedded") != null && sticker.get("isEmbedded").getAsBoolean()) {
                    isEmbedded = true;
                }
                boolean isMirror = false;
                // The mirror flags are both null-checked and wrapped in try, so a value Gson
                // cannot read as a boolean, such as an object or array, also falls back to false.
                try {
                    if (sticker.get("isMirror") != null && sticker.get("isMirror").getAsBoolean()) {
                        isMirror = true;
                    }
                } catch (Exception e) {
                }
                boolean isVerticalMirror = false;
                try {
                    if (sticker.get("isVerticalMirror") != null && sticker.get("isVerticalMirror").getAsBoolean()) {
                        isVerticalMirror = true;
                    }
                } catch (Exception e) {
                }

                int shapeBorderWidth = 0;
                try {
                    // Shape border width and radius use the new/old rule: new drafts store pixel
                    // ints, and old drafts store dp that is converted and truncated. For example,
                    // 2 dp at density 2.75 gives 5.5 and then 5. Unlike positions, these sizes are
                    // not multiplied by scale.
                    shapeBorderWidth = isNewDraft ? sticker.get("shapeBorderWidth").getAsInt() : (int) DisplayUtils.dpToPx(activity, sticker.get("shapeBorderWidth").getAsInt());
                } catch (Exception e) {
                }
                int shapeBorderRadius = 0;
                try {
                    shapeBorderRadius = isNewDraft ? sticker.get("shapeBorderRadius").getAsInt() : (int) DisplayUtils.dpToPx(activity, sticker.get("shapeBorderRadius").getAsInt());
                } catch (Exception e) {
                }
                int shapeRectRadius1 = 0;
                int shapeRectRadius2 = 0;
                int shapeRectRadius3 = 0;
                int shapeRectRadius4 = 0;
                try {
                    // shapeRectBorderRadius holds four corner radii, converted like the border
                    // values. Assignment stops at the first failing index, so a two-entry array
                    // sets radius 1 and 2 and leaves 3 and 4 at 0.
                    JsonArray rectArray = sticker.get("shapeRectBorderRadius").getAsJsonArray();
                    shapeRectRadius1 = isNewDraft ? rectArray.get(0).getAsInt() : (int) DisplayUtils.dpToPx(activity, rectArray.get(0).getAsInt());
                    shapeRectRadius2 = isNewDraft ? rectArray.get(1).getAsInt() : (int) DisplayUtils.dpToPx(activity, rectArray.get(1).getAsInt());
                    shapeRectRadius3 = isNewDraft ? rectArray.get(2).getAsInt() : (int) DisplayUtils.dpToPx(activity, rectArray.get(2).getAsInt());
                    shapeRectRadius4 = isNewDraft ? rectArray.get(3).getAsInt() : (int) DisplayUtils.dpToPx(activity, rectArray.get(3).getAsInt());
                } catch (Exception e) {
                }
                // The border color is stored as an ARGB int; Color.BLACK is used when it is
                // missing or unreadable.
                int shapeBorderColor = Color.BLACK;
                try {
                    shapeBorderColor = sticker.get("shapeBorderColor").getAsInt();
                } catch (Exception e) {
                }
                int shapeEffectMode = 0;
                try {
                    // Stored under the key shapeBorderEffectMode but kept in shapeEffectMode; 0
                    // when missing.
                    shapeEffectMode = sticker.get("shapeBorderEffectMode").getAsInt();
                } catch (Exception e) {
                }
                float colorMatrixAdjustValue = 0;
                try {
                    // The value read here is the element's shapeScale despite the local name
                    // colorMatrixAdjustValue; it is 0 when absent or unreadable.
                    colorMatrixAdjustValue = sticker.get("shapeScale").getAsFloat();
                } catch (Exception e) {
                }
                // shapeScale is a shared static field written once per stickerview element; the shape
                // renderer takes it as the preset scale when its page has loaded.
                // After the loop it holds the shapeScale of the last stickerview read, or 0 if
                // that element had none.
                ImageUtil.shapeScale = colorMatrixAdjustValue;

                // font
                String fontColor = "#000000";
                // The text properties from here through bubbleStylePosition, and the three
                // gradient ints, reach only addShapeSticker in the SVG branch; the image sticker
                // factories below take none of them. Defaults apply per key: text color #000000,
                // font size 6 with no dp conversion, left alignment, and a single space as
                // content.
                try {
                    fontColor = sticker.get("fontColor").getAsString();
                } catch (Exception e) {
                }
                float fontSize = 6;
                try {
                    // fontSize follows the new/old dp rule but is not multiplied by scale: 12 dp
                    // at density 3 becomes 36 px in an old draft.
                    fontSize = isNewDraft ? sticker.get("fontSize").getAsFloat() : DisplayUtils.dpToPx(activity, sticker.get("fontSize").getAsFloat());
                } catch (Exception e) {
                }
                boolean isBold = false;
                try {
                    isBold = sticker.get("isBold").getAsBoolean();
                } catch (Exception e) {
                }
                boolean isUnderLine = false;
                try {
                    isUnderLine = sticker.get("isUnderLine").getAsBoolean();
                } catch (Exception e) {
                }
                boolean isDeleteLine = false;
                try {
                    isDeleteLine = sticker.get("isDeleteLine").getAsBoolean();
                } catch (Exception e) {
                }
                float shadowRadius = 0;

                try {
                    shadowRadius = sticker.get("shadowRadius").getAsFloat();
                } catch (Exception e) {
                }
                float shadowX = 0;
                try {
                    shadowX = sticker.get("shadowX").getAsFloat();
                } catch (Exception e) {
                }
                float shadowY = 0;
                try {
                    shadowY = sticker.get("shadowY").getAsFloat();
                } catch (Exception e) {
                }
                String shadowColor = null;
                try {
                    shadowColor = sticker.get("shadowColor").getAsString();
                } catch (Exception e) {
                }
                // Stroke and blur sizes default to 0.1, and their colors to null, when the keys
                // are absent.
                float strokeSize = (float) 0.1;
                try {
                    strokeSize = sticker.get("strokeSize").getAsFloat();
                } catch (Exception e) {
                }
                String strokeColor = null;
                try {
                    strokeColor = sticker.get("strokeColor").getAsString();
                } catch (Exception e) {
                }
                float blurSize = (float) 0.1;
                try {
                    blurSize = sticker.get("blurSize").getAsFloat();
                } catch (Exception e) {
                }
                String blurColor = null;
                try {
                    blurColor = sticker.get("blurColor").getAsString();
                } catch (Exception e) {
                }
                // 渐变颜色
                String startGradientColor = "";
                // Gradient start and end colors default to the empty string, not null, when
                // absent.
                try {
                    startGradientColor = sticker.get("startGradientColor").getAsString();
                } catch (Exception e) {
                }
                String endGradientColor = "";
                try {
                    endGradientColor = sticker.get("endGradientColor").getAsString();
                } catch (Exception e) {
                }
                String align = "left";
                try {
                    align = sticker.get("align").getAsString();
                } catch (Exception e) {
                }
                float skew = -0.0f;
                try {
                    // skew keeps -0.0f both when the key is absent (null check) and when its value
                    // cannot be read as a float (catch).
                    skew = sticker.get("skew") != null ? sticker.get("skew").getAsFloat() : -0.0f;
                } catch (Exception e) {
                }
                String textcontent = " ";
                try {
                    textcontent = sticker.get("textcontent").getAsString();
                } catch (Exception e) {
                }
                float letterSpacing = 0;
                try {
                    letterSpacing = sticker.get("letterSpacing").getAsFloat();
                } catch (Exception e) {
                }
                float spacingAdd = 0;
                try {
                    spacingAdd = sticker.get("spacingAdd").getAsFloat();
                } catch (Exception e) {
                }
                float spacingMult = 1;
                try {
                    spacingMult = sticker.get("spacingMult").getAsFloat();
                } catch (Exception e) {
                }
                String fontPath = null;
                try {
                    // fontPath stays null when absent; unlike the text-element branch, this branch
                    // does not rewrite the fonts/Roboto-Regular.ttf path.
                    fontPath = sticker.get("fontPath").getAsString();
                } catch (Exception e) {
                }
                boolean isShapeStyle = false;
                try {
                    isShapeStyle = sticker.get("isShapeStyle").getAsBoolean();
                } catch (Exception e) {
                }
                String shapeSvgName = null;
                try {
                    shapeSvgName = sticker.get("shapeSvgName").getAsString();
                } catch (Exception e) {
                }
                //弯曲
                int bendingProgress = 0;
                try {
                    // The bending value and its X and Y offsets are plain ints, passed through
                    // without conversion or scaling.
                    bendingProgress = sticker.get("bendingValue").getAsInt();
                } catch (Exception e) {
                }
                int bendingProgressOffsetX = 0;
                try {
                    bendingProgressOffsetX = sticker.get("bendingValueOffsetX").getAsInt();
                } catch (Exception e) {
                }
                int bendingProgressOffsetY = 0;
                try {
                    bendingProgressOffsetY = sticker.get("bendingValueOffsetY").getAsInt();
                } catch (Exception e) {
                }
                int strokeStylePosition = -1;
                try {
                    // strokeStylePosition defaults to -1, while the art and bubble style positions
                    // default to 0.
                    strokeStylePosition = sticker.get("strokeStylePosition").getAsInt();
                } catch (Exception e) {
                }
                int artStylePosition = 0;
                try {
                    artStylePosition = sticker.get("artStylePosition").getAsInt();
                } catch (Exception e) {
                }
                int bubbleStylePosition = 0;
                try {
                    bubbleStylePosition = sticker.get("bubbleStylePosition").getAsInt();
                } catch (Exception e) {
                }
                int imageBorderColor = 0;
                try {
                    // Image border color, width and radius are passed exactly as stored, with no
                    // dp conversion and no scale, unlike the shape border values above.
                    imageBorderColor = sticker.get("imageBorderColor").getAsInt();
                } catch (Exception e) {
                }
                int imageBorderWidth = 0;
                try {
                    imageBorderWidth = sticker.get("imageBorderWidth").getAsInt();
                } catch (Exception e) {
                }
                int imageBorderRadius = 0;
                try {
                    imageBorderRadius = sticker.get("imageBorderRadius").getAsInt();
                } catch (Exception e) {
                }
                boolean isEnabled = true;
                try {
                    // Read from the key isEnable; true when missing. Each factory call below is
                    // followed by setEnabled with this value.
                    isEnabled = sticker.get("isEnable").getAsBoolean();
                } catch (Exception e) {
                }
                long groupId = -1;
                try {
                    // groupId defaults to -1, and each view this branch creates gets it through
                    // setGroupId right after creation.
                    groupId = sticker.get("groupId").getAsLong();
                } catch (Exception e) {
                }
                int gradientType = -1;
                try {
                    // gradientType defaults to -1. The start and end colors share the default int
                    // -2500135, which imageShadowColor also uses below.
                    gradientType = sticker.get("gradientType").getAsInt();
                } catch (Exception e) {
                }
                int gradientStartColor = -2500135;
                try {
                    gradientStartColor = sticker.get("gradientStartColor").getAsInt();
                } catch (Exception e) {
                }
                int gradientEndColor = -2500135;
                try {
                    gradientEndColor = sticker.get("gradientEndColor").getAsInt();
                } catch (Exception e) {
                }
                int imageShadowType = 0;
                try {
                    // Image shadow settings, passed only to createStickerView. The type and X, Y,
                    // Z offsets default to 0, the scale to 1.0, the blur radius to 22.0 and the
                    // alpha to 127.
                    imageShadowType = sticker.get("imageShadowType").getAsInt();
                } catch (Exception e) {
                }
                int imageShadowOffsetX = 0;
                try {
                    imageShadowOffsetX = sticker.get("imageShadowOffsetX").getAsInt();
                } catch (Exception e) {
                }
                int imageShadowOffsetY = 0;
                try {
                    imageShadowOffsetY = sticker.get("imageShadowOffsetY").getAsInt();
                } catch (Exception e) {
                }
                int imageShadowOffsetZ = 0;
                try {
                    imageShadowOffsetZ = sticker.get("imageShadowOffsetZ").getAsInt();
                } catch (Exception e) {
                }
                int imageShadowColor = -2500135;
                try {
                    imageShadowColor = sticker.get("imageShadowColor").getAsInt();
                } catch (Exception e) {
                }
                float imageShadowScale = 1.0f;
                try {
                    imageShadowScale = sticker.get("imageShadowScale").getAsFloat();
                } catch (Exception e) {
                }
                float imageShadowBlurRadius = 22.0f;
                try {
                    imageShadowBlurRadius = sticker.get("imageShadowBlurRadius").getAsFloat();
                } catch (Exception e) {
                }
                int imageShadowAlpha = 127;
                try {
                    imageShadowAlpha = sticker.get("imageShadowAlpha").getAsInt();
                } catch (Exception e) {
                }
                // 第一、二个点之间的距离
                int stickerWidth = (int) Math.sqrt(Math.pow(photoPoints.getX1() - photoPoints.getX2(), 2.0) + Math.pow(photoPoints.getY1() - photoPoints.getY2(), 2.0));
                // stickerWidth, computed just above, is the length from point 1 to point 2
                // truncated to int: points (0,0) and (30,40) give 50. It is passed to
                // addShapeSticker and addSticker. The five keys read next have no fallback and
                // must be present.
                int isFromTemplateLocalPic = sticker.get("templateResource").getAsInt();
                // isFromLocalPicPath is just the PictureResource string, so later reads through
                // either name use the same path.
                String isFromLocalPicPath = sticker.get("PictureResource").getAsString();
                int color = sticker.get("color").getAsInt();
                int alpha = sticker.get("transparency").getAsInt();
                boolean isFromUGCPackage = sticker.get("isFromUGCpackage").getAsBoolean();
                float finalRotation = 0;

                try {
                    // Only NullPointerException is caught: a missing key leaves rotation at 0, but
                    // a value that is not a number throws NumberFormatException, which passes
                    // through.
                    finalRotation = sticker.get("finalRotation").getAsFloat();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // New lists for each element. Where bitmaps are decoded from the paths below,
                // index h in bitmapArray matches index h in graphBitmapPathArray.
                ArrayList<String> graphBitmapPathArray = new ArrayList<>();
                ArrayList<String> graphColorPathArray = new ArrayList<>();
                ArrayList<Bitmap> bitmapArray = new ArrayList<>();
                // 图形路径
                if (sticker.get("graphBitmapPathArray") != null) {
                    // Each entry is an object whose graphBitmapPath string is collected in array
                    // order; without the key, the list stays empty.
                    JsonArray array = sticker.get("graphBitmapPathArray").getAsJsonArray();
                    for (int h = 0; h < array.size(); h++) {
                        graphBitmapPathArray.add(array.get(h).getAsJsonObject().get("graphBitmapPath").getAsString());
                    }
                }
                // 图形填充颜色
                if (sticker.get("fillColorArray") != null) {
                    // Fill colors are collected as strings in stored order; no check ties their
                    // count to the number of paths.
                    JsonArray fillColorArray = sticker.get("fillColorArray").getAsJsonArray();
                    for (int h = 0; h < fillColorArray.size(); h++) {
                        graphColorPathArray.add(fillColorArray.get(h).getAsJsonObject().get("fillColor").getAsString());
                    }
                }
                // stickerBitmap decides whether the creation block below runs. It stays null when
                // the SVG branch builds its view directly, or when the template-graph loop has no
                // paths to decode.
                Bitmap stickerBitmap = null;
                Bitmap embedBitmap = null;
                Matrix matrix = null;

                // For UGC-package elements, the source tests run in this order: non-template net
                // photo, raster graph, solid color, sticker file, then loadBitmap for anything
                // else. An SVG graph fails the raster-graph test and falls through to the later
                // tests.
                if (isFromUGCPackage) {
                    if (!isFromTemplate && isFromNetPhoto) {
                        stickerBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                    } else if (isFromGraph && !isDrawSvg) {
                        // Each graph path is decoded and turned by its EXIF rotation.
                        // stickerBitmap ends up holding the last one; on the addSticker path it
                        // only serves as the non-null signal for view creation.
                        for (int h = 0; h < graphBitmapPathArray.size(); h++) {
                            Bitmap bitmap = BitmapLoader.decodeBitmap(activity, graphBitmapPathArray.get(h));
                            stickerBitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(activity, graphBitmapPathArray.get(h)), bitmap);
                            bitmapArray.add(stickerBitmap);
                        }
                        if (isEmbedded) {
                            // The embedded image is decoded with the same EXIF handling, and its
                            // matrix is restored from embedMatrixValues through Matrix.setValues.
                            // The float array has a fixed length of 9: fewer stored values leave
                            // trailing zeros, and more run past the array and throw.
                            Bitmap bitmap = BitmapLoader.decodeBitmap(activity, sticker.get("embedBitmapPath").getAsString());
                            embedBitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(activity, sticker.get("embedBitmapPath").getAsString()), bitmap);
                            float[] matrixValue = new float[9];
                            JsonArray array = sticker.get("embedMatrixValues").getAsJsonArray();
                            for (int h = 0; h < array.size(); h++) {
                                matrixValue[h] = array.get(h).getAsFloat();
                            }
                            matrix = new Matrix();
                            matrix.setValues(matrixValue);
                        }

                    } else if (isFromColor) {
                        // A solid-color sticker is a square ARGB_8888 bitmap whose side is the
                        // colorBitmapSize dimension in pixels, filled with the stored color int.
                        stickerBitmap = Bitmap.createBitmap((int) activity.getResources().getDimension(Dimens.colorBitmapSize), (int) activity.getResources().getDimension(Dimens.colorBitmapSize), Bitmap.Config.ARGB_8888);
                        stickerBitmap.eraseColor(color);
                    } else if (isFromSticker) {
                        // Sticker files go through decodeBitmapFile, which has no public-folder
                        // test and uses BitmapFactory rather than BitmapUtil.
                        stickerBitmap = decodeBitmapFile(activity, sticker.get("PictureResource").getAsString());
                    } else {
                        stickerBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                    }
                } else if (isFromTemplate || !isFromNetPhoto) {
                    // Reached for non-UGC elements that come from a template or are not net
                    // photos. SVG graphs are handled first and build their view directly from
                    // paths, fill colors and all the text, shape and gradient values.
                    if (isDrawSvg && isFromGraph) {
                        // stickerBitmap stays null here, so the generic creation block below skips
                        // this element. For that reason the enabled state, groupId and
                        // suspendEditing are applied right after this call.
                        StickerView stickerView = activity.addShapeSticker(graphBitmapPathArray, photoPoints, graphColorPathArray, alpha, shapeBorderWidth, shapeBorderRadius,
                                shapeBorderColor, shapeEffectMode, stickerWidth, textcontent, fontColor, fontSize, align, fontPath, isBold, isUnderLine,
                                isDeleteLine, skew, letterSpacing, spacingAdd, spacingMult, shadowRadius, shadowX, shadowY, shadowColor, strokeSize, strokeColor, blurSize, blurColor,
                                startGradientColor, endGradientColor, bendingProgress, bendingProgressOffsetX, bendingProgressOffsetY, isMirror, isVerticalMirror, shapeRectRadius1,
                                shapeRectRadius2, shapeRectRadius3, shapeRectRadius4, strokeStylePosition, artStylePosition, bubbleStylePosition, gradientType, gradientStartColor, gradientEndColor);
                        stickerView.setEnabled(isEnabled);
                        stickerView.setGroupId(groupId);
                        activity.suspendEditing();
                    } else if (isFromTemplate && isFromGraph) {
                        // Template graphs decode every path. stickerBitmap becomes the last
                        // bitmap, or stays null when there are no paths, in which case no view is
                        // created for the element.
                        for (int h = 0; h < graphBitmapPathArray.size(); h++) {
                            Bitmap bitmap = BitmapLoader.decodeBitmap(activity, graphBitmapPathArray.get(h));
                            stickerBitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(activity, graphBitmapPathArray.get(h)), bitmap);
                            bitmapArray.add(stickerBitmap);
                        }

                    } else if (!isFromTemplate && isFromGraph) {
                        // Non-template graphs take the first decoded bitmap as stickerBitmap, so
                        // at least one path is required: an empty list throws
                        // IndexOutOfBoundsException from get(0).
                        for (int h = 0; h < graphBitmapPathArray.size(); h++) {
                            Bitmap bitmap = BitmapLoader.decodeBitmap(activity, graphBitmapPathArray.get(h));
                            bitmapArray.add(BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(activity, graphBitmapPathArray.get(h)), bitmap));
                        }
                        stickerBitmap = bitmapArray.get(0);
                        if (isEmbedded) {
                            Bitmap bitmap = BitmapLoader.decodeBitmap(activity, sticker.get("embedBitmapPath").getAsString());
                            embedBitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(activity, sticker.get("embedBitmapPath").getAsString()), bitmap);
                            float[] matrixValue = new float[9];
                            JsonArray array = sticker.get("embedMatrixValues").getAsJsonArray();
                            for (int h = 0; h < array.size(); h++) {
                                matrixValue[h] = array.get(h).getAsFloat();
                            }
                            matrix = new Matrix();
                            matrix.setValues(matrixValue);
                        }
                    } else if (isFromColor) {
                        stickerBitmap = Bitmap.createBitmap((int) activity.getResources().getDimension(Dimens.colorBitmapSize), (int) activity.getResources().getDimension(Dimens.colorBitmapSize), Bitmap.Config.ARGB_8888);
                        stickerBitmap.eraseColor(color);
                    } else if (isFromSticker) {
                        // The same PictureResource string as in the UGC case, read here through
                        // isFromLocalPicPath.
                        stickerBitmap = decodeBitmapFile(activity, isFromLocalPicPath);
                    } else {
                        stickerBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                    }

                } else {
                    // Net photos that are neither UGC nor from a template go straight to
                    // loadBitmap.
                    stickerBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                }

                StickerView stickerView = null;
                // The creation order matters. isFromSticker is tested before the graph test, so an
                // element flagged as both a sticker and a graph goes to createStickerView with its
                // graph flag passed along, not to addSticker.
                if (stickerBitmap != null) {
                    if (isFromSticker) {
                        stickerView = activity.createStickerView(stickerBitmap, photoPoints, isFromLocalPicPath, isFromTemplateLocalPic, color, alpha, isWallpaper, isBackground, isFromNetPhoto, isFromTemplate, false, isFromColor, isFromGraph, true, isFromUGCPackage, finalRotation, isMirror, isVerticalMirror, imageBorderColor, imageBorderWidth, imageBorderRadius, imageShadowType, imageShadowOffsetX, imageShadowOffsetY, imageShadowOffsetZ, imageShadowColor, imageShadowScale, imageShadowBlurRadius, imageShadowAlpha);
                        stickerView.setEnabled(isEnabled);
                        stickerView.setGroupId(groupId);
                    } else if (isFromGraph && !isDrawSvg) {
                        // Raster graphs pass the path, bitmap and color lists together with the
                        // embed bitmap and matrix, which stay null unless isEmbedded was set.
                        // suspendEditing follows, as in the SVG branch.
                        stickerView = activity.addSticker(graphBitmapPathArray, bitmapArray, graphColorPathArray, photoPoints, alpha, isBackground, isFromNetPhoto, isFromTemplate, true, false, isWallpaper,
                                isFromUGCPackage, finalRotation, isRemainFrame, forbidEmbed, isEmbedded, embedBitmap, matrix,
                                isMirror, isVerticalMirror, isShapeStyle, shapeSvgName, shapeBorderWidth, shapeBorderRadius, shapeBorderColor, shapeEffectMode, stickerWidth, shapeRectRadius1,
                                shapeRectRadius2, shapeRectRadius3, shapeRectRadius4);

                        stickerView.setEnabled(isEnabled);
                        stickerView.setGroupId(groupId);
                        activity.suspendEditing();
                    } else {
                        // Everything else, such as solid colors, net photos and template pictures,
                        // becomes a plain sticker with both graph-related flags passed as false.
                        stickerView = activity.createStickerView(stickerBitmap, photoPoints, isFromLocalPicPath, isFromTemplateLocalPic, color, alpha, isWallpaper, isBackground, isFromNetPhoto, isFromTemplate, false, isFromColor
                                , false, false, isFromUGCPackage, finalRotation, isMirror, isVerticalMirror, imageBorderColor, imageBorderWidth, imageBorderRadius, imageShadowType, imageShadowOffsetX, imageShadowOffsetY, imageShadowOffsetZ, imageShadowColor, imageShadowScale, imageShadowBlurRadius, imageShadowAlpha);
                        stickerView.setEnabled(isEnabled);
                        stickerView.setGroupId(groupId);
                    }
                }
                // These list objects were handed to the activity above. Clearing runs after those
                // calls return, so any code that kept the same objects sees them empty.
                graphBitmapPathArray.clear();
                bitmapArray.clear();
                graphColorPathArray.clear();
                continue;
            } else if ("stickertextview".equals(sticker.get("type").getAsString())) {
                // Text elements have no fallback for theViewWidth: it is read as an int, and a
                // missing key throws. The width is cast to float before dividing, so 360 over 720
                // gives 0.5 rather than integer 0.
                float scale = (float) pageWidth / sticker.get("theViewWidth").getAsInt();
                PhotoPoints photoPoints = new PhotoPoints();
                // Text corners are read in stored order, with no correctSequence swap and no 1 dp
                // widening afterwards.
                if (isNewDraft) { // 是新的草稿文件
                    photoPoints.setX1(Float.parseFloat(sticker.get("x1").getAsString()) * scale);
                    photoPoints.setY1(Float.parseFloat(sticker.get("y1").getAsString()) * scale);
                    photoPoints.setX2(Float.parseFloat(sticker.get("x2").getAsString()) * scale);
                    photoPoints.setY2(Float.parseFloat(sticker.get("y2").getAsString()) * scale);
                    photoPoints.setX3(Float.parseFloat(sticker.get("x3").getAsString()) * scale);
                    photoPoints.setY3(Float.parseFloat(sticker.get("y3").getAsString()) * scale);
                    photoPoints.setX4(Float.parseFloat(sticker.get("x4").getAsString()) * scale);
                    photoPoints.setY4(Float.parseFloat(sticker.get("y4").getAsString()) * scale);
                } else {
                    photoPoints.setX1(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x1").getAsString())) * scale);
                    photoPoints.setY1(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y1").getAsString())) * scale);
                    photoPoints.setX2(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x2").getAsString())) * scale);
                    photoPoints.setY2(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y2").getAsString())) * scale);
                    photoPoints.setX3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x3").getAsString())) * scale);
                    photoPoints.setY3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y3").getAsString())) * scale);
                    photoPoints.setX4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x4").getAsString())) * scale);
                    photoPoints.setY4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y4").getAsString())) * scale);
                }

                // font
                String fontColor = sticker.get("fontColor").getAsString();
                // Unlike the sticker branch, the text color, size and bold flag are required here;
                // size follows the same new/old dp rule and is not scaled.
                float fontSize = isNewDraft ? sticker.get("fontSize").getAsFloat() : DisplayUtils.dpToPx(activity, sticker.get("fontSize").getAsFloat());
                boolean isBold = sticker.get("isBold").getAsBoolean();
                boolean isUnderLine = false;
                try {
                    isUnderLine = sticker.get("isUnderLine").getAsBoolean();
                } catch (Exception e) {
                }
                boolean isDeleteLine = false;
                try {
                    isDeleteLine = sticker.get("isDeleteLine").getAsBoolean();
                } catch (Exception e) {
                }
                float shadowRadius = 0;

                try {
                    shadowRadius = sticker.get("shadowRadius").getAsFloat();
                } catch (Exception e) {
                }
                float shadowX = 0;
                try {
                    shadowX = sticker.get("shadowX").getAsFloat();
                } catch (Exception e) {
                }
                float shadowY = 0;
                try {
                    shadowY = sticker.get("shadowY").getAsFloat();
                } catch (Exception e) {
                }
                String shadowColor = null;
                try {
                    shadowColor = sticker.get("shadowColor").getAsString();
                } catch (Exception e) {
                }
                float strokeSize = (float) 0.1;
                try {
                    strokeSize = sticker.get("strokeSize").getAsFloat();
                } catch (Exception e) {
                }
                String strokeColor = null;
                try {
                    strokeColor = sticker.get("strokeColor").getAsString();
                } catch (Exception e) {
                }
                float blurSize = (float) 0.1;
                try {
                    blurSize = sticker.get("blurSize").getAsFloat();
                } catch (Exception e) {
                }
                String blurColor = null;
                try {
                    blurColor = sticker.get("blurColor").getAsString();
                } catch (Exception e) {
                }
                int calculateTextWidth = 0;
                try {
                    // The saved text width is scaled and rounded. A new draft's 200 with scale 0.5
                    // gives 100; an old draft's 200 dp at density 2 gives 400, then 200. A stored
                    // 0 is forced back to 0, and a missing or unparseable value also gives 0.
                    calculateTextWidth = isNewDraft ? Math.round(scale * Float.parseFloat(sticker.get("calculateTextWidth").getAsString())) : Math.round(scale * DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("calculateTextWidth").getAsString())));
                    if (Float.parseFloat(sticker.get("calculateTextWidth").getAsString()) == 0) {
                        calculateTextWidth = 0;
                    }
                } catch (Exception e) {
                    calculateTextWidth = 0;
                }
                // 渐变颜色
                String startGradientColor = "";
                try {
                    startGradientColor = sticker.get("startGradientColor").getAsString();
                } catch (Exception e) {
                }
                String endGradientColor = "";
                try {
                    endGradientColor = sticker.get("endGradientColor").getAsString();
                } catch (Exception e) {
                }
                //弯曲
                int bendingProgress = 0;
                try {
                    bendingProgress = sticker.get("bendingValue").getAsInt();
                } catch (Exception e) {
                }
                int bendingProgressOffsetX = 0;
                try {
                    bendingProgressOffsetX = sticker.get("bendingValueOffsetX").getAsInt();
                } catch (Exception e) {
                }
                int bendingProgressOffsetY = 0;
                try {
                    bendingProgressOffsetY = sticker.get("bendingValueOffsetY").getAsInt();
                } catch (Exception e) {
                }
                int bubbleId = 0;
                try {
                    // The bubble id and its left, top and width values are passed as stored ints,
                    // without dp conversion or scaling; all default to 0.
                    bubbleId = sticker.get("bubbleId").getAsInt();
                } catch (Exception e) {
                }
                int bubbleShowLeft = 0;
                try {
                    bubbleShowLeft = sticker.get("bubbleShowLeft").getAsInt();
                } catch (Exception e) {
                }
                int bubbleShowTop = 0;
                try {
                    bubbleShowTop = sticker.get("bubbleShowTop").getAsInt();
                } catch (Exception e) {
                }
                int bubbleShowWidth = 0;
                try {
                    bubbleShowWidth = sticker.get("bubbleShowWidth").getAsInt();
                } catch (Exception e) {
                }
                int strokeStylePosition = -1;
                try {
                    strokeStylePosition = sticker.get("strokeStylePosition").getAsInt();
                } catch (Exception e) {
                }
                int artStylePosition = 0;
                try {
                    artStylePosition = sticker.get("artStylePosition").getAsInt();
                } catch (Exception e) {
                }
                int bubbleStylePosition = 0;
                try {
                    bubbleStylePosition = sticker.get("bubbleStylePosition").getAsInt();
                } catch (Exception e) {
                }
                boolean isEnabled = true;
                try {
                    isEnabled = sticker.get("isEnable").getAsBoolean();
                } catch (Exception e) {
                }
                long groupId = -1;
                try {
                    groupId = sticker.get("groupId").getAsLong();
                } catch (Exception e) {
                }
                String bgColor = null;
                try {
                    // Text background: the color string defaults to null, the alpha to 0xff (255)
                    // and the corner radius to 0.
                    bgColor = sticker.get("textBackgroundColor").getAsString();
                } catch (Exception e) {
                }
                int textBackgroundAlpha = 0xff;
                try {
                    textBackgroundAlpha = sticker.get("textBackgroundAlpha").getAsInt();
                } catch (Exception e) {
                }
                int textBgCornerRadius = 0;
                try {
                    textBgCornerRadius = sticker.get("textBgCornerRadius").getAsInt();
                } catch (Exception e) {
                }
                // align is required here, while the sticker branch falls back to left.
                String align = sticker.get("align").getAsString();
                // 旧草稿可能没有此字段
                float skew = -0.0f;
                // Only a null check guards skew here, so a value that cannot be read as a float
                // throws instead of falling back.
                if (sticker.get("skew") != null) { // 判断当前文字框是否包含此属性
                    skew = sticker.get("skew").getAsFloat();
                }
                // Offsets, content, spacing values and fontPath are required and used as stored,
                // without scale or dp conversion.
                float offsetX = sticker.get("offsetX").getAsFloat();
                float offsetY = sticker.get("offsetY").getAsFloat();
                String textcontent = sticker.get("textcontent").getAsString();
                float letterSpacing = sticker.get("letterSpacing").getAsFloat();
                float spacingAdd = sticker.get("spacingAdd").getAsFloat();
                float spacingMult = sticker.get("spacingMult").getAsFloat();
                String fontPath = sticker.get("fontPath").getAsString();
                // The result is discarded; the line still makes the key mandatory, since a missing
                // isFromUGCpackage throws NullPointerException here.
                sticker.get("isFromUGCpackage").getAsBoolean();
                // A fontPath equal to fonts/Roboto-Regular.ttf is rebased under the app's external
                // files directory; any other path is passed unchanged. The first argument is the
                // literal true.
                StickerTextView stickerView = activity.createStickerTextView(true, photoPoints, fontColor, fontSize, align, fontPath.equals("fonts/Roboto-Regular.ttf") ? activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + fontPath : fontPath, isBold, isUnderLine, isDeleteLine, skew, offsetX, offsetY, textcontent, letterSpacing, spacingAdd, spacingMult, shadowRadius, shadowX, shadowY, shadowColor, strokeSize, strokeColor, blurSize, blurColor, calculateTextWidth, startGradientColor, endGradientColor, bendingProgress, bendingProgressOffsetX, bendingProgressOffsetY, bubbleId, bubbleShowLeft, bubbleShowTop, bubbleShowWidth, strokeStylePosition, artStylePosition, bubbleStylePosition, bgColor, textBackgroundAlpha, textBgCornerRadius);


                stickerView.setEnabled(isEnabled);
                stickerView.setGroupId(groupId);
                continue;
            } else if ("videotextureview".equals(sticker.get("type").getAsString())) {
                // 恢复视频贴图
                JsonArray matrixValueJsonArray = sticker.get("matrixValue").getAsJsonArray();
                // The matrix length follows the stored array rather than a fixed size, and each
                // entry is an object with a numeric value field.
                float[] matrixValue = new float[matrixValueJsonArray.size()];
                for (int h = 0; h < matrixValueJsonArray.size(); h++) {
                    matrixValue[h] = matrixValueJsonArray.get(h).getAsJsonObject().get("value").getAsFloat();
                }
                boolean isEnabled = true;
                try {
                    isEnabled = sticker.get("isEnable").getAsBoolean();
                } catch (Exception e) {
                }
                long groupId = -1;
                try {
                    groupId = sticker.get("groupId").getAsLong();
                } catch (Exception e) {
                }
                //视频贴图的裁剪区间
                long clipStartTime = 0;
                // Clip bounds default to 0. Equal start and end times, including both missing,
                // mean no clip is applied below.
                try {
                    clipStartTime = sticker.get("clipStartTime").getAsLong();
                } catch (Exception e) {
                }
                long clipEndTime = 0;
                try {
                    clipEndTime = sticker.get("clipEndTime").getAsLong();
                } catch (Exception e) {
                }
                // filePath, left, top, scale and degree are required; left and top are ints, used
                // without page scaling.
                final VideoTextureView videoTextureView = activity.addVideoView(sticker.get("filePath").getAsString(),
                        matrixValue,
                        sticker.get("left").getAsInt(),
                        sticker.get("top").getAsInt(),
                        sticker.get("scale").getAsFloat(),
                        sticker.get("degree").getAsFloat());
                // The clip bounds are applied 300 ms later on a Handler bound to the calling
                // thread's Looper, and then replayClip runs. For start 1000 and end 5000, both
                // values are set after the delay and the clip replays. The enabled state and
                // groupId below are set at once, before the delayed clip.
                if (clipStartTime != clipEndTime) {
                    final long finalClipStartTime = clipStartTime;
                    final long finalClipEndTime = clipEndTime;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoTextureView.setClipStartTime(finalClipStartTime);
                            videoTextureView.setClipEndTime(finalClipEndTime);
                            videoTextureView.replayClip();
                        }
                    }, 300);
                }
                videoTextureView.setEnabled(isEnabled);
                videoTextureView.setGroupId(groupId);
                continue;
            } else if ("photoview".equals(sticker.get("type").getAsString())) {
                // Photo elements are not scaled to the page width: new drafts use the stored
                // pixels as they are, old drafts only convert dp to px, and corners are never
                // swapped.
                PhotoPoints photoPoints = new PhotoPoints();
                if (isNewDraft) { // 是新的草稿文件
                    photoPoints.setX1(Float.parseFloat(sticker.get("x1").getAsString()));
                    photoPoints.setY1(Float.parseFloat(sticker.get("y1").getAsString()));
                    photoPoints.setX2(Float.parseFloat(sticker.get("x2").getAsString()));
                    photoPoints.setY2(Float.parseFloat(sticker.get("y2").getAsString()));
                    photoPoints.setX3(Float.parseFloat(sticker.get("x3").getAsString()));
                    photoPoints.setY3(Float.parseFloat(sticker.get("y3").getAsString()));
                    photoPoints.setX4(Float.parseFloat(sticker.get("x4").getAsString()));
                    photoPoints.setY4(Float.parseFloat(sticker.get("y4").getAsString()));
                } else {
                    photoPoints.setX1(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x1").getAsString())));
                    photoPoints.setY1(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y1").getAsString())));
                    photoPoints.setX2(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x2").getAsString())));
                    photoPoints.setY2(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y2").getAsString())));
                    photoPoints.setX3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x3").getAsString())));
                    photoPoints.setY3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y3").getAsString())));
                    photoPoints.setX4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x4").getAsString())));
                    photoPoints.setY4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y4").getAsString())));
                }

                boolean isFromNetPhoto = sticker.get("isFromNetPhoto").getAsBoolean();
                boolean isFromTemplate = sticker.get("isFromTemplate").getAsBoolean();
                boolean isFromColor = sticker.get("isFromColor").getAsBoolean();
                // isFromGradient is optional and false when missing; it is the only optional
                // source flag here.
                boolean isFromGradient = sticker.get("isFromGradient") != null && sticker.get("isFromGradient").getAsBoolean();
                if (sticker.get("gradientResId") != null) {
                    // gradientResId is read and discarded when present, so a non-numeric value
                    // would still throw.
                    sticker.get("gradientResId").getAsInt();
                }
                // isFromFilter, templateResource, PictureResource and color have no fallback, like
                // the three flags above.
                boolean isFromFilter = sticker.get("isFromFilter").getAsBoolean();
                int isFromTemplateLocalPic = sticker.get("templateResource").getAsInt();
                String isFromLocalPicPath = sticker.get("PictureResource").getAsString();
                int color = sticker.get("color").getAsInt();
                boolean isFromUGCPackage = false;
                if (sticker.get("isFromUGCpackage") != null) {
                    isFromUGCPackage = sticker.get("isFromUGCpackage").getAsBoolean();
                }
                Bitmap photoBitmap;
                // The first match picks the photo's source. For UGC elements, a net photo, a
                // filter or anything but a color loads PictureResource. Otherwise the order is net
                // photo, filter, template resource id, color, then PictureResource. No null check
                // follows; whatever a decoder returns goes to addPhotoBitmapView.
                if (isFromUGCPackage) {
                    if (isFromNetPhoto) {
                        photoBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                    } else if (isFromFilter) {
                        photoBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                    } else if (isFromColor) {
                        photoBitmap = Bitmap.createBitmap((int) activity.getResources().getDimension(Dimens.colorBitmapSize), (int) activity.getResources().getDimension(Dimens.colorBitmapSize), Bitmap.Config.ARGB_8888);
                        photoBitmap.eraseColor(color);
                    } else {
                        photoBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                    }
                } else if (isFromNetPhoto) {
                    photoBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                } else if (isFromFilter) {
                    photoBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                } else if (isFromTemplate) {
                    // Template photos decode the resource id stored in templateResource;
                    // BitmapFactory.decodeResource returns null when the resource cannot be
                    // decoded as an image.
                    photoBitmap = BitmapFactory.decodeResource(activity.getResources(), isFromTemplateLocalPic);
                } else if (isFromColor) {
                    photoBitmap = Bitmap.createBitmap((int) activity.getResources().getDimension(Dimens.colorBitmapSize), (int) activity.getResources().getDimension(Dimens.colorBitmapSize), Bitmap.Config.ARGB_8888);
                    photoBitmap.eraseColor(color);
                } else {
                    photoBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                }
                // Here the three gradient values default to -1, not to the sticker branch's
                // -2500135.
                int gradientType = -1;
                try {
                    gradientType = sticker.get("gradientType").getAsInt();
                } catch (Exception e) {
                }
                int gradientStartColor = -1;
                try {
                    gradientStartColor = sticker.get("gradientStartColor").getAsInt();
                } catch (Exception e) {
                }
                int gradientEndColor = -1;
                try {
                    gradientEndColor = sticker.get("gradientEndColor").getAsInt();
                } catch (Exception e) {
                }
                // Both the decoded bitmap and its source description (path, template id, color,
                // flags) are passed together, and the literals false and 0 fill fixed argument
                // slots.
                activity.addPhotoBitmapView(photoBitmap, photoPoints, isFromLocalPicPath, isFromTemplateLocalPic, color, isWallpaper, isFromNetPhoto, isFromTemplate, false, isFromColor, isFromGradient, 0, isFromUGCPackage, gradientType, gradientStartColor, gradientEndColor);
                continue;
            }
            // Reached only when none of the branches above matched, because each of them ends in
            // continue. Puzzle grids require the theme, the three progress values and the
            // background color string.
            if ("puzzleView".equals(sticker.get("type").getAsString())) { // 拼图
                int itemTheme = sticker.get("itemTheme").getAsInt(); // 获取模版
                int borderProgress = sticker.get("borderProgress").getAsInt();
                int cornerProgress = sticker.get("cornerProgress").getAsInt();
                int marginProgress = sticker.get("marginProgress").getAsInt();
                String themeBackgroundColor = sticker.get("backgroundColor").getAsString();
                // The same scale rule as for stickers, but with no fallback when theViewWidth is
                // missing.
                float scale = pageWidth / sticker.get("theViewWidth").getAsFloat();
                ArrayList<PhotoPoints> puzzlePoints = new ArrayList<>();
                JsonArray puzzlePiecesArray = sticker.get("puzzlePiecesArray").getAsJsonArray();
                ArrayList<Bitmap> itemBitmaps = new ArrayList<>();// 拼图的图片数据
                ArrayList<String> itemTexts = new ArrayList<>(); // bitmap路径或者颜色，取决于itemIsColor
                ArrayList<Boolean> itemIsColor = new ArrayList<>(); // 是否为纯色块
                // Four parallel lists are filled per piece, so index j refers to the same piece in
                // points, bitmaps, texts and color flags. Corners are scaled like sticker corners,
                // without swapping.
                for (int j = 0; j < puzzlePiecesArray.size(); j++) {
                    PhotoPoints puzzlePoint = new PhotoPoints();
                    JsonObject jsonElement = puzzlePiecesArray.get(j).getAsJsonObject();
                    if (isNewDraft) {
                        puzzlePoint.setX1(Float.parseFloat(jsonElement.get("x1").getAsString()) * scale);
                        puzzlePoint.setY1(Float.parseFloat(jsonElement.get("y1").getAsString()) * scale);

                        puzzlePoint.setX2(Float.parseFloat(jsonElement.get("x2").getAsString()) * scale);
                        puzzlePoint.setY2(Float.parseFloat(jsonElement.get("y2").getAsString()) * scale);

                        puzzlePoint.setX3(Float.parseFloat(jsonElement.get("x3").getAsString()) * scale);
                        puzzlePoint.setY3(Float.parseFloat(jsonElement.get("y3").getAsString()) * scale);

                        puzzlePoint.setX4(Float.parseFloat(jsonElement.get("x4").getAsString()) * scale);
                        puzzlePoint.setY4(Float.parseFloat(jsonElement.get("y4").getAsString()) * scale);
                    } else {
                        puzzlePoint.setX1(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("x1").getAsString())) * scale);
                        puzzlePoint.setY1(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("y1").getAsString())) * scale);

                        puzzlePoint.setX2(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("x2").getAsString())) * scale);
                        puzzlePoint.setY2(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("y2").getAsString())) * scale);

                        puzzlePoint.setX3(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("x3").getAsString())) * scale);
                        puzzlePoint.setY3(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("y3").getAsString())) * scale);

                        puzzlePoint.setX4(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("x4").getAsString())) * scale);
                        puzzlePoint.setY4(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("y4").getAsString())) * scale);
                    }
                    boolean isColor = jsonElement.get("isColor").getAsBoolean();
                    if (isColor) {
                        // Color pieces store the color string in itemTexts and a square bitmap
                        // filled through Color.parseColor, which throws IllegalArgumentException
                        // for a string it cannot parse.
                        String stringColor = jsonElement.get("stringColor").getAsString();
                        Bitmap bitmap = Bitmap.createBitmap((int) activity.getResources().getDimension(Dimens.colorBitmapSize), (int) activity.getResources().getDimension(Dimens.colorBitmapSize), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.parseColor(stringColor));
                        itemBitmaps.add(bitmap);
                        itemTexts.add(stringColor);
                        itemIsColor.add(true);
                    } else {
                        // Image pieces store their path in itemTexts and the loaded bitmap at the
                        // same index.
                        String bitmapPath = jsonElement.get("bitmapPath").getAsString();
                        itemBitmaps.add(loadBitmap(activity, bitmapPath));
                        itemTexts.add(bitmapPath);
                        itemIsColor.add(false);
                    }
                    puzzlePoints.add(puzzlePoint);
                }
                // itemTheme goes in as the last argument, the slot that the free-path branch fills
                // with its layout index.
                activity.addPuzzleView(itemBitmaps, puzzlePoints, itemTexts, itemIsColor, borderProgress, cornerProgress, marginProgress, themeBackgroundColor, itemTheme);
                continue;
            }

            // Free-path layouts read the same fields as puzzle grids. The differences are that the
            // layout index comes from CollageLayoutModelPosition and the pieces from
            // freePathPiecesArray. They go to the same addPuzzleView, with the layout index in the
            // theme slot.
            if ("freePathView".equals(sticker.get("type").getAsString())) { // 自由拼图
                int layoutPosition = sticker.get("CollageLayoutModelPosition").getAsInt(); // 获取模版
                int borderProgress = sticker.get("borderProgress").getAsInt();
                int cornerProgress = sticker.get("cornerProgress").getAsInt();
                int marginProgress = sticker.get("marginProgress").getAsInt();
                String themeBackgroundColor = sticker.get("backgroundColor").getAsString();
                float scale = pageWidth / sticker.get("theViewWidth").getAsFloat();
                ArrayList<Bitmap> itemBitmaps = new ArrayList<>();// 拼图的图片数据
                ArrayList<String> itemTexts = new ArrayList<>(); // bitmap路径或者颜色，取决于itemIsColor
                ArrayList<Boolean> itemIsColor = new ArrayList<>(); // 是否为纯色块
                ArrayList<PhotoPoints> puzzlePoints = new ArrayList<>();
                JsonArray freePathPiecesArray = sticker.get("freePathPiecesArray").getAsJsonArray();
                // Each piece is converted exactly as in the puzzle branch, filling the same four
                // parallel lists.
                for (int j = 0; j < freePathPiecesArray.size(); j++) {
                    PhotoPoints puzzlePoint = new PhotoPoints();
                    JsonObject jsonElement = freePathPiecesArray.get(j).getAsJsonObject();
                    if (isNewDraft) {
                        puzzlePoint.setX1(Float.parseFloat(jsonElement.get("x1").getAsString()) * scale);
                        puzzlePoint.setY1(Float.parseFloat(jsonElement.get("y1").getAsString()) * scale);

                        puzzlePoint.setX2(Float.parseFloat(jsonElement.get("x2").getAsString()) * scale);
                        puzzlePoint.setY2(Float.parseFloat(jsonElement.get("y2").getAsString()) * scale);

                        puzzlePoint.setX3(Float.parseFloat(jsonElement.get("x3").getAsString()) * scale);
                        puzzlePoint.setY3(Float.parseFloat(jsonElement.get("y3").getAsString()) * scale);

                        puzzlePoint.setX4(Float.parseFloat(jsonElement.get("x4").getAsString()) * scale);
                        puzzlePoint.setY4(Float.parseFloat(jsonElement.get("y4").getAsString()) * scale);
                    } else {
                        puzzlePoint.setX1(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("x1").getAsString())) * scale);
                        puzzlePoint.setY1(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("y1").getAsString())) * scale);

                        puzzlePoint.setX2(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("x2").getAsString())) * scale);
                        puzzlePoint.setY2(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("y2").getAsString())) * scale);

                        puzzlePoint.setX3(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("x3").getAsString())) * scale);
                        puzzlePoint.setY3(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("y3").getAsString())) * scale);

                        puzzlePoint.setX4(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("x4").getAsString())) * scale);
                        puzzlePoint.setY4(DisplayUtils.dpToPx(activity, Float.parseFloat(jsonElement.get("y4").getAsString())) * scale);
                    }
                    boolean isColor = jsonElement.get("isColor").getAsBoolean();
                    if (isColor) {
                        String stringColor = jsonElement.get("stringColor").getAsString();
                        Bitmap bitmap = Bitmap.createBitmap((int) activity.getResources().getDimension(Dimens.colorBitmapSize), (int) activity.getResources().getDimension(Dimens.colorBitmapSize), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.parseColor(stringColor));
                        itemBitmaps.add(bitmap);
                        itemTexts.add(stringColor);
                        itemIsColor.add(true);
                    } else {
                        String bitmapPath = jsonElement.get("bitmapPath").getAsString();
                        itemBitmaps.add(loadBitmap(activity, bitmapPath));
                        itemTexts.add(bitmapPath);
                        itemIsColor.add(false);
                    }
                    puzzlePoints.add(puzzlePoint);
                }
                activity.addPuzzleView(itemBitmaps, puzzlePoints, itemTexts, itemIsColor, borderProgress, cornerProgress, marginProgress, themeBackgroundColor, layoutPosition);
                continue;

            }
        }

        // dynamics is optional. If it is absent, or any entry fails, the catch skips the rest,
        // including suspendEditing.
        try {
            // Each entry registers its index with effectPanelFragment2 before setting the effect
            // type for that index, so within an entry addSelectedIndex precedes setEffectType. An
            // empty array still reaches suspendEditing.
            JsonArray dynamics = element.get("dynamics").getAsJsonArray();
            for (int i = 0; i < dynamics.size(); i++) {
                JsonObject dynamic = dynamics.get(i).getAsJsonObject();
                int index = dynamic.get("index").getAsInt();
                int dynamicNum = dynamic.get("DynamicNum").getAsInt();
                activity.effectPanelFragment2.addSelectedIndex(index);
                activity.effectPanelFragment2.setEffectType(index, dynamicNum);
            }
            activity.suspendEditing();
        } catch (Exception e) {
        }

    }

    /**
     * 加载bitmap
     */
    public static Bitmap loadBitmap(Context context, String sourcePath) {
        // A path containing the app's package name and not in a public folder, such as one under
        // the app's own external files directory, is decoded directly from the file and turned by
        // its EXIF rotation. Other paths use MediaStoreHelper on API 29 (Q) and later, and the
        // same direct decode before that.
        if (sourcePath.contains(context.getPackageName())
                && !ImageUtil.isInPublicFolder(sourcePath)) {
            //模板草稿在应用的私有目录下
            return BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(context, sourcePath),
                    BitmapUtil.decodeFile(sourcePath));
        } else {
            // Build.VERSION_CODES.Q is API level 29; below it, public-folder paths are decoded
            // directly, like private ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //如果保存在公共目录下
                return MediaStoreHelper.loadBitmap(context, sourcePath);
            } else {
                //如果保存在公共目录下
                return BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(context, sourcePath),
                        BitmapUtil.decodeFile(sourcePath));
            }
        }
    }

    /**
     * Like loadBitmap, but without the public-folder test and using BitmapFactory.decodeFile. Any
     * path containing the package name, and every path below API 29, is decoded directly and
     * EXIF-rotated; other paths go to MediaStoreHelper.
     */
    private static Bitmap decodeBitmapFile(Activity context, String sourcePath) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !sourcePath.contains(context.getPackageName())) {
            //如果保存在公共目录下
            return MediaStoreHelper.loadBitmap(context, sourcePath);
        } else {
            // BitmapFactory.decodeFile returns null when the file is missing or is not an image,
            // and that value is handed to rotateBitmap as it is.
            bitmap = BitmapFactory.decodeFile(sourcePath);
            return BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(context, sourcePath), bitmap);
        }

    }

    /**
     * 根据视频绝对路径获取ContentUrl
     */
    public static Uri getVideoUri(Context context, String videoPath) {
        try {
            // Looks the video up by MediaStore's DATA column, which holds the file path, and
            // requests only the _ID column.
            Cursor cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[]{videoPath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // 获得视频的uri
                final Uri baseUri = Uri.parse("content://media/external/video/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                // With no match, the cursor is closed here before falling back to inserting a row.
                if (cursor != null) {
                    cursor.close();
                }
                // 如果媒体库中没有该视频而文件存在，创建一个新的内容uri
                File imageFile = new File(videoPath);
                // When no row matches but the file exists, a new MediaStore row with DATA set to
                // the path is inserted, and the Uri from insert is returned. A missing file gives
                // null.
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, videoPath);
                    return context.getApplicationContext().getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            // Any exception from the query, column lookup or insert yields null.
            return null;
        }
    }

    /**
     * 加载草稿中的贴纸、文字和视频元素
     */
    public static void restoreStickerElements(PuzzleActivity activity, String draftFileJsonPath, boolean isWallpaper) {
        // Restores only stickerview, stickertextview and videotextureview elements from the first
        // page. Photo, puzzle and free-path elements, dynamics, the template flag and the
        // multi-page folder logic are not handled. The whole body sits in one try whose catch
        // ignores every Exception, so a missing required key or an unreadable file ends the
        // restore quietly, keeping elements already added.
        int pageWidth = DisplayUtils.pxToDp(activity, activity.getWindowManager().getDefaultDisplay().getWidth());
        JsonParser jsonParser = new JsonParser();
        boolean isNewDraft = false;
        // try-with-resources closes the reader on every exit, including when an exception jumps to
        // the outer catch.
        try (FileReader srcReader = new FileReader(draftFileJsonPath)) { // 读入json
            JsonObject jsonRoot = (JsonObject) jsonParser.parse(srcReader);
            try {
                // As in restoreCollageDraft, a missing new_draft key leaves isNewDraft false, so
                // values are treated as dp.
                isNewDraft = jsonRoot.get("new_draft").getAsBoolean();
            } catch (Exception e) {
            }
            //草稿文件的父节点
            JsonArray pageArray = jsonRoot.get("page").getAsJsonArray();
            //草稿文件的子节点
            JsonObject element = pageArray.get(0).getAsJsonObject();
            // Only the first page's elements are read; a missing page or elements key jumps to the
            // outer catch, and nothing is restored.
            JsonArray stickerElements = element.get("elements").getAsJsonArray();
            //循环每个节点恢复成 之前的效果
            for (int i = 0; i < stickerElements.size(); i++) {
                JsonObject sticker = stickerElements.get(i).getAsJsonObject();
                // Unknown types, including photoview, puzzleView and freePathView, fall through
                // the chain without effect.
                if ("stickerview".equals(sticker.get("type").getAsString())) {
                    float scale;
                    try {
                        // A missing theViewWidth falls back to 1, as in the other method; a stored
                        // 0 gives Infinity rather than reaching this catch.
                        scale = pageWidth / sticker.get("theViewWidth").getAsFloat();
                    } catch (Exception e) {
                        e.printStackTrace();
                        scale = 1f;
                    }

                    boolean isNewGraphCode = false;
                    // The same correctSequence rule applies: without the flag, the third and
                    // fourth stored points are swapped.
                    if (sticker.get("correctSequence") != null && sticker.get("correctSequence").getAsBoolean()) {
                        isNewGraphCode = true;
                    }
                    PhotoPoints photoPoints = new PhotoPoints();
                    if (isNewDraft) { // 是新的草稿文件
                        photoPoints.setX1(Float.parseFloat(sticker.get("x1").getAsString()) * scale);
                        photoPoints.setY1(Float.parseFloat(sticker.get("y1").getAsString()) * scale);

                        photoPoints.setX2(Float.parseFloat(sticker.get("x2").getAsString()) * scale);
                        photoPoints.setY2(Float.parseFloat(sticker.get("y2").getAsString()) * scale);

                        if (isNewGraphCode) {
                            photoPoints.setX3(Float.parseFloat(sticker.get("x3").getAsString()) * scale);
                            photoPoints.setY3(Float.parseFloat(sticker.get("y3").getAsString()) * scale);

                            photoPoints.setX4(Float.parseFloat(sticker.get("x4").getAsString()) * scale);
                            photoPoints.setY4(Float.parseFloat(sticker.get("y4").getAsString()) * scale);
                        } else {
                            photoPoints.setX3(Float.parseFloat(sticker.get("x4").getAsString()) * scale);
                            photoPoints.setY3(Float.parseFloat(sticker.get("y4").getAsString()) * scale);

                            photoPoints.setX4(Float.parseFloat(sticker.get("x3").getAsString()) * scale);
                            photoPoints.setY4(Float.parseFloat(sticker.get("y3").getAsString()) * scale);
                        }
                    } else {
                        photoPoints.setX1(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x1").getAsString())) * scale);
                        photoPoints.setY1(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y1").getAsString())) * scale);

                        photoPoints.setX2(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x2").getAsString())) * scale);
                        photoPoints.setY2(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y2").getAsString())) * scale);

                        if (isNewGraphCode) {
                            photoPoints.setX3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x3").getAsString())) * scale);
                            photoPoints.setY3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y3").getAsString())) * scale);

                            photoPoints.setX4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x4").getAsString())) * scale);
                            photoPoints.setY4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y4").getAsString())) * scale);
                        } else {
                            photoPoints.setX3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x4").getAsString())) * scale);
                            photoPoints.setY3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y4").getAsString())) * scale);

                            photoPoints.setX4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x3").getAsString())) * scale);
                            photoPoints.setY4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y3").getAsString())) * scale);
                        }
                    }

                    // 宽或高几乎为0时撑开1dp
                    if (Math.abs(photoPoints.y1 - photoPoints.y3) < DensityUtil.dpToPx(1.0F)) {
                        // The same 1 dp widening applies, and the height check wins when both
                        // height and width are degenerate.
                        photoPoints.y3 += (float) DensityUtil.dpToPx(1.0F);
                        photoPoints.y4 += (float) DensityUtil.dpToPx(1.0F);
                    } else if (Math.abs(photoPoints.x1 - photoPoints.x2) < DensityUtil.dpToPx(1.0F)) {
                        photoPoints.x2 += (float) DensityUtil.dpToPx(1.0F);
                        photoPoints.x3 += (float) DensityUtil.dpToPx(1.0F);
                    }

                    // A missing flag here throws into the outer catch, which stops the loop, so
                    // later elements in the array are not restored.
                    boolean isFromNetPhoto = sticker.get("isFromNetPhoto").getAsBoolean();
                    boolean isFromTemplate = sticker.get("isFromTemplate").getAsBoolean();
                    boolean isBackground = sticker.get("isBackground").getAsBoolean();
                    boolean isFromColor = sticker.get("isFromColor").getAsBoolean();
                    boolean isFromSticker = sticker.get("isFromSticker").getAsBoolean();
                    boolean isFromGraph = sticker.get("isFromGraph").getAsBoolean();
                    boolean isDrawSvg = false;
                    if (sticker.get("isDrawSvg") != null && sticker.get("isDrawSvg").getAsBoolean()) {
                        isDrawSvg = true;
                    }
                    boolean isRemainFrame = false;
                    if (sticker.get("isRemainFrame") != null && sticker.get("isRemainFrame").getAsBoolean()) {
                        isRemainFrame = true;
                    }
                    boolean forbidEmbed = false;
                    if (sticker.get("forbidEmbed") != null && sticker.get("forbidEmbed").getAsBoolean()) {
                        forbidEmbed = true;
                    }
                    boolean isEmbedded = false;
                    if (sticker.get("isEmbedded") != null && sticker.get("isEmbedded").getAsBoolean()) {
                        isEmbedded = true;
                    }
                    boolean isMirror = false;
                    try {
                        if (sticker.get("isMirror") != null && sticker.get("isMirror").getAsBoolean()) {
                            isMirror = true;
                        }
                    } catch (Exception e) {
                    }
                    boolean isVerticalMirror = false;
                    try {
                        if (sticker.get("isVerticalMirror") != null && sticker.get("isVerticalMirror").getAsBoolean()) {
                            isVerticalMirror = true;
                        }
                    } catch (Exception e) {
                    }

                    int shapeBorderWidth = 0;
                    try {
                        shapeBorderWidth = isNewDraft ? sticker.get("shapeBorderWidth").getAsInt() : (int) DisplayUtils.dpToPx(activity, sticker.get("shapeBorderWidth").getAsInt());
                    } catch (Exception e) {
                    }
                    int shapeBorderRadius = 0;
                    try {
                        shapeBorderRadius = isNewDraft ? sticker.get("shapeBorderRadius").getAsInt() : (int) DisplayUtils.dpToPx(activity, sticker.get("shapeBorderRadius").getAsInt());
                    } catch (Exception e) {
                    }
                    int shapeRectRadius1 = 0;
                    int shapeRectRadius2 = 0;
                    int shapeRectRadius3 = 0;
                    int shapeRectRadius4 = 0;
                    try {
                        JsonArray rectArray = sticker.get("shapeRectBorderRadius").getAsJsonArray();
                        shapeRectRadius1 = isNewDraft ? rectArray.get(0).getAsInt() : (int) DisplayUtils.dpToPx(activity, rectArray.get(0).getAsInt());
                        shapeRectRadius2 = isNewDraft ? rectArray.get(1).getAsInt() : (int) DisplayUtils.dpToPx(activity, rectArray.get(1).getAsInt());
                        shapeRectRadius3 = isNewDraft ? rectArray.get(2).getAsInt() : (int) DisplayUtils.dpToPx(activity, rectArray.get(2).getAsInt());
                        shapeRectRadius4 = isNewDraft ? rectArray.get(3).getAsInt() : (int) DisplayUtils.dpToPx(activity, rectArray.get(3).getAsInt());
                    } catch (Exception e) {
                    }
                    int shapeBorderColor = Color.BLACK;
                    try {
                        shapeBorderColor = sticker.get("shapeBorderColor").getAsInt();
                    } catch (Exception e) {
                    }
                    int shapeEffectMode = 0;
                    try {
                        shapeEffectMode = sticker.get("shapeBorderEffectMode").getAsInt();
                    } catch (Exception e) {
                    }
                    float colorMatrixAdjustValue = 0;
                    try {
                        colorMatrixAdjustValue = sticker.get("shapeScale").getAsFloat();
                    } catch (Exception e) {
                    }
                    // The shared shapeScale is written for each stickerview here too, so the last
                    // stickerview processed decides its value.
                    ImageUtil.shapeScale = colorMatrixAdjustValue;

                    // font
                    String fontColor = "#000000";
                    // The text properties read here reach only addShapeSticker, with the same
                    // defaults as in restoreCollageDraft.
                    try {
                        fontColor = sticker.get("fontColor").getAsString();
                    } catch (Exception e) {
                    }
                    float fontSize = 6;
                    try {
                        fontSize = isNewDraft ? sticker.get("fontSize").getAsFloat() : DisplayUtils.dpToPx(activity, sticker.get("fontSize").getAsFloat());
                    } catch (Exception e) {
                    }
                    boolean isBold = false;
                    try {
                        isBold = sticker.get("isBold").getAsBoolean();
                    } catch (Exception e) {
                    }
                    boolean isUnderLine = false;
                    try {
                        isUnderLine = sticker.get("isUnderLine").getAsBoolean();
                    } catch (Exception e) {
                    }
                    boolean isDeleteLine = false;
                    try {
                        isDeleteLine = sticker.get("isDeleteLine").getAsBoolean();
                    } catch (Exception e) {
                    }
                    float shadowRadius = 0;

                    try {
                        shadowRadius = sticker.get("shadowRadius").getAsFloat();
                    } catch (Exception e) {
                    }
                    float shadowX = 0;
                    try {
                        shadowX = sticker.get("shadowX").getAsFloat();
                    } catch (Exception e) {
                    }
                    float shadowY = 0;
                    try {
                        shadowY = sticker.get("shadowY").getAsFloat();
                    } catch (Exception e) {
                    }
                    String shadowColor = null;
                    try {
                        shadowColor = sticker.get("shadowColor").getAsString();
                    } catch (Exception e) {
                    }
                    float strokeSize = (float) 0.1;
                    try {
                        strokeSize = sticker.get("strokeSize").getAsFloat();
                    } catch (Exception e) {
                    }
                    String strokeColor = null;
                    try {
                        strokeColor = sticker.get("strokeColor").getAsString();
                    } catch (Exception e) {
                    }
                    float blurSize = (float) 0.1;
                    try {
                        blurSize = sticker.get("blurSize").getAsFloat();
                    } catch (Exception e) {
                    }
                    String blurColor = null;
                    try {
                        blurColor = sticker.get("blurColor").getAsString();
                    } catch (Exception e) {
                    }
                    // 渐变颜色
                    String startGradientColor = "";
                    try {
                        startGradientColor = sticker.get("startGradientColor").getAsString();
                    } catch (Exception e) {
                    }
                    String endGradientColor = "";
                    try {
                        endGradientColor = sticker.get("endGradientColor").getAsString();
                    } catch (Exception e) {
                    }
                    String align = "left";
                    try {
                        align = sticker.get("align").getAsString();
                    } catch (Exception e) {
                    }
                    float skew = -0.0f;
                    try {
                        skew = sticker.get("skew") != null ? sticker.get("skew").getAsFloat() : -0.0f;
                    } catch (Exception e) {
                    }
                    String textcontent = " ";
                    try {
                        textcontent = sticker.get("textcontent").getAsString();
                    } catch (Exception e) {
                    }
                    float letterSpacing = 0;
                    try {
                        letterSpacing = sticker.get("letterSpacing").getAsFloat();
                    } catch (Exception e) {
                    }
                    float spacingAdd = 0;
                    try {
                        spacingAdd = sticker.get("spacingAdd").getAsFloat();
                    } catch (Exception e) {
                    }
                    float spacingMult = 1;
                    try {
                        spacingMult = sticker.get("spacingMult").getAsFloat();
                    } catch (Exception e) {
                    }
                    String fontPath = null;
                    try {
                        fontPath = sticker.get("fontPath").getAsString();
                    } catch (Exception e) {
                    }
                    boolean isShapeStyle = false;
                    try {
                        isShapeStyle = sticker.get("isShapeStyle").getAsBoolean();
                    } catch (Exception e) {
                    }
                    String shapeSvgName = null;
                    try {
                        shapeSvgName = sticker.get("shapeSvgName").getAsString();
                    } catch (Exception e) {
                    }
                    //弯曲
                    int bendingProgress = 0;
                    try {
                        bendingProgress = sticker.get("bendingValue").getAsInt();
                    } catch (Exception e) {
                    }
                    int bendingProgressOffsetX = 0;
                    try {
                        bendingProgressOffsetX = sticker.get("bendingValueOffsetX").getAsInt();
                    } catch (Exception e) {
                    }
                    int bendingProgressOffsetY = 0;
                    try {
                        bendingProgressOffsetY = sticker.get("bendingValueOffsetY").getAsInt();
                    } catch (Exception e) {
                    }
                    int strokeStylePosition = -1;
                    try {
                        strokeStylePosition = sticker.get("strokeStylePosition").getAsInt();
                    } catch (Exception e) {
                    }
                    int artStylePosition = 0;
                    try {
                        artStylePosition = sticker.get("artStylePosition").getAsInt();
                    } catch (Exception e) {
                    }
                    int bubbleStylePosition = 0;
                    try {
                        bubbleStylePosition = sticker.get("bubbleStylePosition").getAsInt();
                    } catch (Exception e) {
                    }
                    int imageBorderColor = 0;
                    try {
                        // As in the other method, image border values pass through without dp
                        // conversion or scaling.
                        imageBorderColor = sticker.get("imageBorderColor").getAsInt();
                    } catch (Exception e) {
                    }
                    int imageBorderWidth = 0;
                    try {
                        imageBorderWidth = sticker.get("imageBorderWidth").getAsInt();
                    } catch (Exception e) {
                    }
                    int imageBorderRadius = 0;
                    try {
                        imageBorderRadius = sticker.get("imageBorderRadius").getAsInt();
                    } catch (Exception e) {
                    }
                    boolean isEnabled = true;
                    try {
                        isEnabled = sticker.get("isEnable").getAsBoolean();
                    } catch (Exception e) {
                    }
                    long groupId = -1;
                    try {
                        groupId = sticker.get("groupId").getAsLong();
                    } catch (Exception e) {
                    }
                    int gradientType = -1;
                    try {
                        gradientType = sticker.get("gradientType").getAsInt();
                    } catch (Exception e) {
                    }
                    int gradientStartColor = -2500135;
                    try {
                        gradientStartColor = sticker.get("gradientStartColor").getAsInt();
                    } catch (Exception e) {
                    }
                    int gradientEndColor = -2500135;
                    try {
                        gradientEndColor = sticker.get("gradientEndColor").getAsInt();
                    } catch (Exception e) {
                    }
                    int imageShadowType = 0;
                    try {
                        imageShadowType = sticker.get("imageShadowType").getAsInt();
                    } catch (Exception e) {
                    }
                    int imageShadowOffsetX = 0;
                    try {
                        imageShadowOffsetX = sticker.get("imageShadowOffsetX").getAsInt();
                    } catch (Exception e) {
                    }
                    int imageShadowOffsetY = 0;
                    try {
                        imageShadowOffsetY = sticker.get("imageShadowOffsetY").getAsInt();
                    } catch (Exception e) {
                    }
                    int imageShadowOffsetZ = 0;
                    try {
                        imageShadowOffsetZ = sticker.get("imageShadowOffsetZ").getAsInt();
                    } catch (Exception e) {
                    }
                    int imageShadowColor = -2500135;
                    try {
                        imageShadowColor = sticker.get("imageShadowColor").getAsInt();
                    } catch (Exception e) {
                    }
                    float imageShadowScale = 1.0f;
                    try {
                        imageShadowScale = sticker.get("imageShadowScale").getAsFloat();
                    } catch (Exception e) {
                    }
                    float imageShadowBlurRadius = 22.0f;
                    try {
                        imageShadowBlurRadius = sticker.get("imageShadowBlurRadius").getAsFloat();
                    } catch (Exception e) {
                    }
                    int imageShadowAlpha = 127;
                    try {
                        imageShadowAlpha = sticker.get("imageShadowAlpha").getAsInt();
                    } catch (Exception e) {
                    }
                    // 第一、二个点之间的距离
                    int stickerWidth = (int) Math.sqrt(Math.pow(photoPoints.getX1() - photoPoints.getX2(), 2.0) + Math.pow(photoPoints.getY1() - photoPoints.getY2(), 2.0));
                    // The same five required keys; absence ends the restore through the outer
                    // catch instead of escaping the method.
                    int isFromTemplateLocalPic = sticker.get("templateResource").getAsInt();
                    String isFromLocalPicPath = sticker.get("PictureResource").getAsString();
                    int color = sticker.get("color").getAsInt();
                    int alpha = sticker.get("transparency").getAsInt();
                    boolean isFromUGCPackage = sticker.get("isFromUGCpackage").getAsBoolean();
                    float finalRotation = 0;

                    try {
                        // A non-numeric finalRotation is not caught here but by the outer catch,
                        // which ends the restore at this element.
                        finalRotation = sticker.get("finalRotation").getAsFloat();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    ArrayList<String> graphBitmapPathArray = new ArrayList<>();
                    ArrayList<String> graphColorPathArray = new ArrayList<>();
                    ArrayList<Bitmap> bitmapArray = new ArrayList<>();
                    // 图形路径
                    if (sticker.get("graphBitmapPathArray") != null) {
                        JsonArray array = sticker.get("graphBitmapPathArray").getAsJsonArray();
                        for (int h = 0; h < array.size(); h++) {
                            graphBitmapPathArray.add(array.get(h).getAsJsonObject().get("graphBitmapPath").getAsString());
                        }
                    }
                    // 图形填充颜色
                    if (sticker.get("fillColorArray") != null) {
                        JsonArray fillColorArray = sticker.get("fillColorArray").getAsJsonArray();
                        for (int h = 0; h < fillColorArray.size(); h++) {
                            graphColorPathArray.add(fillColorArray.get(h).getAsJsonObject().get("fillColor").getAsString());
                        }
                    }

                    Bitmap stickerBitmap = null;
                    Bitmap embedBitmap = null;
                    Matrix matrix = null;

                    // The same source table as restoreCollageDraft: UGC elements test net photo,
                    // raster graph, color and sticker file in that order.
                    if (isFromUGCPackage) {
                        if (!isFromTemplate && isFromNetPhoto) {
                            stickerBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                        } else if (isFromGraph && !isDrawSvg) {
                            for (int h = 0; h < graphBitmapPathArray.size(); h++) {
                                Bitmap bitmap = BitmapLoader.decodeBitmap(activity, graphBitmapPathArray.get(h));
                                stickerBitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(activity, graphBitmapPathArray.get(h)), bitmap);
                                bitmapArray.add(stickerBitmap);
                            }
                            if (isEmbedded) {
                                Bitmap bitmap = BitmapLoader.decodeBitmap(activity, sticker.get("embedBitmapPath").getAsString());
                                embedBitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(activity, sticker.get("embedBitmapPath").getAsString()), bitmap);
                                float[] matrixValue = new float[9];
                                JsonArray array = sticker.get("embedMatrixValues").getAsJsonArray();
                                for (int h = 0; h < array.size(); h++) {
                                    matrixValue[h] = array.get(h).getAsFloat();
                                }
                                matrix = new Matrix();
                                matrix.setValues(matrixValue);
                            }

                        } else if (isFromColor) {
                            stickerBitmap = Bitmap.createBitmap((int) activity.getResources().getDimension(Dimens.colorBitmapSize), (int) activity.getResources().getDimension(Dimens.colorBitmapSize), Bitmap.Config.ARGB_8888);
                            stickerBitmap.eraseColor(color);
                        } else if (isFromSticker) {
                            stickerBitmap = decodeBitmapFile(activity, sticker.get("PictureResource").getAsString());
                        } else {
                            stickerBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                        }
                    } else if (isFromTemplate || !isFromNetPhoto) {
                        if (isDrawSvg && isFromGraph) {
                            StickerView stickerView = activity.addShapeSticker(graphBitmapPathArray, photoPoints, graphColorPathArray, alpha, shapeBorderWidth, shapeBorderRadius,
                                    shapeBorderColor, shapeEffectMode, stickerWidth, textcontent, fontColor, fontSize, align, fontPath, isBold, isUnderLine,
                                    isDeleteLine, skew, letterSpacing, spacingAdd, spacingMult, shadowRadius, shadowX, shadowY, shadowColor, strokeSize, strokeColor, blurSize, blurColor,
                                    startGradientColor, endGradientColor, bendingProgress, bendingProgressOffsetX, bendingProgressOffsetY, isMirror, isVerticalMirror, shapeRectRadius1,
                                    shapeRectRadius2, shapeRectRadius3, shapeRectRadius4, strokeStylePosition, artStylePosition, bubbleStylePosition, gradientType, gradientStartColor, gradientEndColor);
                            stickerView.setEnabled(isEnabled);
                            stickerView.setGroupId(groupId);
                            activity.suspendEditing();
                        } else if (isFromTemplate && isFromGraph) {
                            for (int h = 0; h < graphBitmapPathArray.size(); h++) {
                                Bitmap bitmap = BitmapLoader.decodeBitmap(activity, graphBitmapPathArray.get(h));
                                stickerBitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(activity, graphBitmapPathArray.get(h)), bitmap);
                                bitmapArray.add(stickerBitmap);
                            }

                        } else if (!isFromTemplate && isFromGraph) {
                            for (int h = 0; h < graphBitmapPathArray.size(); h++) {
                                Bitmap bitmap = BitmapLoader.decodeBitmap(activity, graphBitmapPathArray.get(h));
                                bitmapArray.add(BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(activity, graphBitmapPathArray.get(h)), bitmap));
                            }
                            // An empty graph list throws from get(0) into the outer catch, ending
                            // the restore at this element.
                            stickerBitmap = bitmapArray.get(0);
                            if (isEmbedded) {
                                Bitmap bitmap = BitmapLoader.decodeBitmap(activity, sticker.get("embedBitmapPath").getAsString());
                                embedBitmap = BitmapLoader.rotateBitmap(BitmapLoader.readExifRotation(activity, sticker.get("embedBitmapPath").getAsString()), bitmap);
                                float[] matrixValue = new float[9];
                                JsonArray array = sticker.get("embedMatrixValues").getAsJsonArray();
                                for (int h = 0; h < array.size(); h++) {
                                    matrixValue[h] = array.get(h).getAsFloat();
                                }
                                matrix = new Matrix();
                                matrix.setValues(matrixValue);
                            }
                        } else if (isFromColor) {
                            stickerBitmap = Bitmap.createBitmap((int) activity.getResources().getDimension(Dimens.colorBitmapSize), (int) activity.getResources().getDimension(Dimens.colorBitmapSize), Bitmap.Config.ARGB_8888);
                            stickerBitmap.eraseColor(color);
                        } else if (isFromSticker) {
                            stickerBitmap = decodeBitmapFile(activity, isFromLocalPicPath);
                        } else {
                            stickerBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                        }

                    } else {
                        stickerBitmap = loadBitmap(activity, sticker.get("PictureResource").getAsString());
                    }

                    StickerView stickerView = null;
                    // The same creation order applies: the sticker flag is tested before the graph
                    // flag.
                    if (stickerBitmap != null) {
                        if (isFromSticker) {
                            stickerView = activity.createStickerView(stickerBitmap, photoPoints, isFromLocalPicPath, isFromTemplateLocalPic, color, alpha, isWallpaper, isBackground, isFromNetPhoto, isFromTemplate, false, isFromColor, isFromGraph, true, isFromUGCPackage, finalRotation, isMirror, isVerticalMirror, imageBorderColor, imageBorderWidth, imageBorderRadius, imageShadowType, imageShadowOffsetX, imageShadowOffsetY, imageShadowOffsetZ, imageShadowColor, imageShadowScale, imageShadowBlurRadius, imageShadowAlpha);
                            stickerView.setEnabled(isEnabled);
                            stickerView.setGroupId(groupId);
                        } else if (isFromGraph && !isDrawSvg) {
                            stickerView = activity.addSticker(graphBitmapPathArray, bitmapArray, graphColorPathArray, photoPoints, alpha, isBackground, isFromNetPhoto, isFromTemplate, true, false, isWallpaper,
                                    isFromUGCPackage, finalRotation, isRemainFrame, forbidEmbed, isEmbedded, embedBitmap, matrix,
                                    isMirror, isVerticalMirror, isShapeStyle, shapeSvgName, shapeBorderWidth, shapeBorderRadius, shapeBorderColor, shapeEffectMode, stickerWidth, shapeRectRadius1,
                                    shapeRectRadius2, shapeRectRadius3, shapeRectRadius4);

                            stickerView.setEnabled(isEnabled);
                            stickerView.setGroupId(groupId);
                            activity.suspendEditing();
                        } else {
                            stickerView = activity.createStickerView(stickerBitmap, photoPoints, isFromLocalPicPath, isFromTemplateLocalPic, color, alpha, isWallpaper, isBackground, isFromNetPhoto, isFromTemplate, false, isFromColor
                                    , false, false, isFromUGCPackage, finalRotation, isMirror, isVerticalMirror, imageBorderColor, imageBorderWidth, imageBorderRadius, imageShadowType, imageShadowOffsetX, imageShadowOffsetY, imageShadowOffsetZ, imageShadowColor, imageShadowScale, imageShadowBlurRadius, imageShadowAlpha);
                            stickerView.setEnabled(isEnabled);
                            stickerView.setGroupId(groupId);
                        }
                    }
                    // As in the other method, clearing runs only after the activity calls have
                    // returned.
                    graphBitmapPathArray.clear();
                    bitmapArray.clear();
                    graphColorPathArray.clear();
                    continue;
                } else if ("stickertextview".equals(sticker.get("type").getAsString())) {
                    // theViewWidth is a required int here; a missing one ends the restore through
                    // the outer catch.
                    float scale = (float) pageWidth / sticker.get("theViewWidth").getAsInt();
                    PhotoPoints photoPoints = new PhotoPoints();
                    if (isNewDraft) { // 是新的草稿文件
                        photoPoints.setX1(Float.parseFloat(sticker.get("x1").getAsString()) * scale);
                        photoPoints.setY1(Float.parseFloat(sticker.get("y1").getAsString()) * scale);
                        photoPoints.setX2(Float.parseFloat(sticker.get("x2").getAsString()) * scale);
                        photoPoints.setY2(Float.parseFloat(sticker.get("y2").getAsString()) * scale);
                        photoPoints.setX3(Float.parseFloat(sticker.get("x3").getAsString()) * scale);
                        photoPoints.setY3(Float.parseFloat(sticker.get("y3").getAsString()) * scale);
                        photoPoints.setX4(Float.parseFloat(sticker.get("x4").getAsString()) * scale);
                        photoPoints.setY4(Float.parseFloat(sticker.get("y4").getAsString()) * scale);
                    } else {
                        photoPoints.setX1(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x1").getAsString())) * scale);
                        photoPoints.setY1(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y1").getAsString())) * scale);
                        photoPoints.setX2(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x2").getAsString())) * scale);
                        photoPoints.setY2(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y2").getAsString())) * scale);
                        photoPoints.setX3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x3").getAsString())) * scale);
                        photoPoints.setY3(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y3").getAsString())) * scale);
                        photoPoints.setX4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("x4").getAsString())) * scale);
                        photoPoints.setY4(DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("y4").getAsString())) * scale);
                    }

                    // font
                    String fontColor = sticker.get("fontColor").getAsString();
                    float fontSize = isNewDraft ? sticker.get("fontSize").getAsFloat() : DisplayUtils.dpToPx(activity, sticker.get("fontSize").getAsFloat());
                    boolean isBold = sticker.get("isBold").getAsBoolean();
                    boolean isUnderLine = false;
                    try {
                        isUnderLine = sticker.get("isUnderLine").getAsBoolean();
                    } catch (Exception e) {
                    }
                    boolean isDeleteLine = false;
                    try {
                        isDeleteLine = sticker.get("isDeleteLine").getAsBoolean();
                    } catch (Exception e) {
                    }
                    float shadowRadius = 0;

                    try {
                        shadowRadius = sticker.get("shadowRadius").getAsFloat();
                    } catch (Exception e) {
                    }
                    float shadowX = 0;
                    try {
                        shadowX = sticker.get("shadowX").getAsFloat();
                    } catch (Exception e) {
                    }
                    float shadowY = 0;
                    try {
                        shadowY = sticker.get("shadowY").getAsFloat();
                    } catch (Exception e) {
                    }
                    String shadowColor = null;
                    try {
                        shadowColor = sticker.get("shadowColor").getAsString();
                    } catch (Exception e) {
                    }
                    float strokeSize = (float) 0.1;
                    try {
                        strokeSize = sticker.get("strokeSize").getAsFloat();
                    } catch (Exception e) {
                    }
                    String strokeColor = null;
                    try {
                        strokeColor = sticker.get("strokeColor").getAsString();
                    } catch (Exception e) {
                    }
                    float blurSize = (float) 0.1;
                    try {
                        blurSize = sticker.get("blurSize").getAsFloat();
                    } catch (Exception e) {
                    }
                    String blurColor = null;
                    try {
                        blurColor = sticker.get("blurColor").getAsString();
                    } catch (Exception e) {
                    }
                    int calculateTextWidth = 0;
                    try {
                        // The same width rule: scaled and rounded, and 0 when the stored value is
                        // zero, missing or unparseable.
                        calculateTextWidth = isNewDraft ? Math.round(scale * Float.parseFloat(sticker.get("calculateTextWidth").getAsString())) : Math.round(scale * DisplayUtils.dpToPx(activity, Float.parseFloat(sticker.get("calculateTextWidth").getAsString())));
                        if (Float.parseFloat(sticker.get("calculateTextWidth").getAsString()) == 0) {
                            calculateTextWidth = 0;
                        }
                    } catch (Exception e) {
                        calculateTextWidth = 0;
                    }
                    // 渐变颜色
                    String startGradientColor = "";
                    try {
                        startGradientColor = sticker.get("startGradientColor").getAsString();
                    } catch (Exception e) {
                    }
                    String endGradientColor = "";
                    try {
                        endGradientColor = sticker.get("endGradientColor").getAsString();
                    } catch (Exception e) {
                    }
                    //弯曲
                    int bendingProgress = 0;
                    try {
                        bendingProgress = sticker.get("bendingValue").getAsInt();
                    } catch (Exception e) {
                    }
                    int bendingProgressOffsetX = 0;
                    try {
                        bendingProgressOffsetX = sticker.get("bendingValueOffsetX").getAsInt();
                    } catch (Exception e) {
                    }
                    int bendingProgressOffsetY = 0;
                    try {
                        bendingProgressOffsetY = sticker.get("bendingValueOffsetY").getAsInt();
                    } catch (Exception e) {
                    }
                    int bubbleId = 0;
                    try {
                        bubbleId = sticker.get("bubbleId").getAsInt();
                    } catch (Exception e) {
                    }
                    int bubbleShowLeft = 0;
                    try {
                        bubbleShowLeft = sticker.get("bubbleShowLeft").getAsInt();
                    } catch (Exception e) {
                    }
                    int bubbleShowTop = 0;
                    try {
                        bubbleShowTop = sticker.get("bubbleShowTop").getAsInt();
                    } catch (Exception e) {
                    }
                    int bubbleShowWidth = 0;
                    try {
                        bubbleShowWidth = sticker.get("bubbleShowWidth").getAsInt();
                    } catch (Exception e) {
                    }
                    int strokeStylePosition = -1;
                    try {
                        strokeStylePosition = sticker.get("strokeStylePosition").getAsInt();
                    } catch (Exception e) {
                    }
                    int artStylePosition = 0;
                    try {
                        artStylePosition = sticker.get("artStylePosition").getAsInt();
                    } catch (Exception e) {
                    }
                    int bubbleStylePosition = 0;
                    try {
                        bubbleStylePosition = sticker.get("bubbleStylePosition").getAsInt();
                    } catch (Exception e) {
                    }
                    boolean isEnabled = true;
                    try {
                        isEnabled = sticker.get("isEnable").getAsBoolean();
                    } catch (Exception e) {
                    }
                    long groupId = -1;
                    try {
                        groupId = sticker.get("groupId").getAsLong();
                    } catch (Exception e) {
                    }

                    String bgColor = null;
                    try {
                        bgColor = sticker.get("textBackgroundColor").getAsString();
                    } catch (Exception e) {
                    }
                    int textBackgroundAlpha = 0xff;
                    try {
                        textBackgroundAlpha = sticker.get("textBackgroundAlpha").getAsInt();
                    } catch (Exception e) {
                    }
                    int textBgCornerRadius = 0;
                    try {
                        textBgCornerRadius = sticker.get("textBgCornerRadius").getAsInt();
                    } catch (Exception e) {
                    }
                    // align, offsets, content, spacing and fontPath are required, as in
                    // restoreCollageDraft.
                    String align = sticker.get("align").getAsString();
                    // 旧草稿可能没有此字段
                    float skew = -0.0f;
                    if (sticker.get("skew") != null) { // 判断当前文字框是否包含此属性
                        skew = sticker.get("skew").getAsFloat();
                    }
                    float offsetX = sticker.get("offsetX").getAsFloat();
                    float offsetY = sticker.get("offsetY").getAsFloat();
                    String textcontent = sticker.get("textcontent").getAsString();
                    float letterSpacing = sticker.get("letterSpacing").getAsFloat();
                    float spacingAdd = sticker.get("spacingAdd").getAsFloat();
                    float spacingMult = sticker.get("spacingMult").getAsFloat();
                    String fontPath = sticker.get("fontPath").getAsString();
                    sticker.get("isFromUGCpackage").getAsBoolean();
                    // The same rebasing of fonts/Roboto-Regular.ttf under the external files
                    // directory; other paths pass unchanged.
                    StickerTextView stickerView = activity.createStickerTextView(true, photoPoints, fontColor, fontSize, align, fontPath.equals("fonts/Roboto-Regular.ttf") ? activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + fontPath : fontPath, isBold, isUnderLine, isDeleteLine, skew, offsetX, offsetY, textcontent, letterSpacing, spacingAdd, spacingMult, shadowRadius, shadowX, shadowY, shadowColor, strokeSize, strokeColor, blurSize, blurColor, calculateTextWidth, startGradientColor, endGradientColor, bendingProgress, bendingProgressOffsetX, bendingProgressOffsetY, bubbleId, bubbleShowLeft, bubbleShowTop, bubbleShowWidth, strokeStylePosition, artStylePosition, bubbleStylePosition, bgColor, textBackgroundAlpha, textBgCornerRadius);


                    stickerView.setEnabled(isEnabled);
                    stickerView.setGroupId(groupId);
                    continue;
                } else if ("videotextureview".equals(sticker.get("type").getAsString())) {
                    // 恢复视频贴图
                    JsonArray matrixValueJsonArray = sticker.get("matrixValue").getAsJsonArray();
                    float[] matrixValue = new float[matrixValueJsonArray.size()];
                    for (int h = 0; h < matrixValueJsonArray.size(); h++) {
                        matrixValue[h] = matrixValueJsonArray.get(h).getAsJsonObject().get("value").getAsFloat();
                    }
                    boolean isEnabled = true;
                    try {
                        isEnabled = sticker.get("isEnable").getAsBoolean();
                    } catch (Exception e) {
                    }
                    long groupId = -1;
                    try {
                        groupId = sticker.get("groupId").getAsLong();
                    } catch (Exception e) {
                    }
                    //视频贴图的裁剪区间
                    long clipStartTime = 0;
                    try {
                        clipStartTime = sticker.get("clipStartTime").getAsLong();
                    } catch (Exception e) {
                    }
                    long clipEndTime = 0;
                    try {
                        clipEndTime = sticker.get("clipEndTime").getAsLong();
                    } catch (Exception e) {
                    }
                    final VideoTextureView videoTextureView = activity.addVideoView(sticker.get("filePath").getAsString(),
                            matrixValue,
                            sticker.get("left").getAsInt(),
                            sticker.get("top").getAsInt(),
                            sticker.get("scale").getAsFloat(),
                            sticker.get("degree").getAsFloat());
                    // The same 300 ms delayed clip setup, which needs a Looper on the calling
                    // thread; equal start and end times skip it.
                    if (clipStartTime != clipEndTime) {
                        final long finalClipStartTime = clipStartTime;
                        final long finalClipEndTime = clipEndTime;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoTextureView.setClipStartTime(finalClipStartTime);
                                videoTextureView.setClipEndTime(finalClipEndTime);
                                videoTextureView.replayClip();
                            }
                        }, 300);
                    }
                    videoTextureView.setEnabled(isEnabled);
                    videoTextureView.setGroupId(groupId);
                    continue;
                }
            }
        } catch (Exception e) {
            // 解析失败时放弃恢复
        }
    }
}
