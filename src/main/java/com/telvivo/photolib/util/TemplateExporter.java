/*
 * Turns a list of editor views (StickerView, StickerTextView, VideoTextureView, PhotoView,
 * PuzzleView and FreePathView) into a Gson tree and writes it to disk as UTF-8 JSON. The tree is a
 * root holding a "page" array with one page, and that page holds an "elements" array and usually a
 * "dynamics" array. exportTemplateJson and exportPosterZip copy the referenced pictures, fonts,
 * graph bitmaps and videos into a per-export folder under the external "tempates" directory and
 * point the JSON at those copies. exportPosterZip also converts most sizes with
 * DisplayUtils.pxToDp and zips the folder. writeDraftJson and exportDuplicateDraft keep the
 * original paths and unconverted values. Every method that builds "dynamics" casts its Context to
 * PuzzleActivity, so it must be called from that activity.
 */
package com.telvivo.photolib.util;

import app.picker.util.DisplayUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Toast;

import com.lzy.okgo.OkGo;

import com.base.common.ads.MediaStoreHelper;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.PuzzlePiece;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.elder.utils.ZipUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.request.PostRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods and no fields. The methods share nothing but the folders they create
 * under the app's external files directory, so they can be called in any order.
 */
public class TemplateExporter {

    /**
     * Copies one file to targetPath by one of three routes, chosen from the API level, from
     * MediaStoreHelper.containsExcludedMarker and from where sourcePath lies. It returns nothing
     * in every case. A missing, non-regular or unreadable source, a source equal to the target, or
     * any Exception or Error raised along the way ends the call without a signal, so the caller
     * cannot tell whether the target now exists. The export methods write the target path into
     * their JSON either way.
     */
    public static void copyFile(Context context, String sourcePath, String targetPath) {
        try {
            // On API 29 and above, a path for which MediaStoreHelper.containsExcludedMarker
            // returns true leaves the plain File route. Below API 29, or when that call returns
            // false, control skips this whole block and reaches the direct copy at the end of the
            // method.
            if (Build.VERSION.SDK_INT >= 29 && MediaStoreHelper.containsExcludedMarker(sourcePath)) {
                // Within the flagged case, a path that contains this app's package name and that
                // ImageUtil.isInPublicFolder rejects is still read as a plain file. Every other
                // flagged path goes through the ContentResolver route below.
                if (sourcePath.contains(context.getPackageName()) && !ImageUtil.isInPublicFolder(sourcePath)) {
                    File file = new File(sourcePath);
                    // A source that does not exist falls through to the return after this block,
                    // and no target file is created.
                    if (file.exists()) {
                        if (!file.isFile())
                            return;
                        if (!file.canRead())
                            return;
                        // Same-path guard. The FileOutputStream opened below truncates its file on
                        // open, so copying a file onto itself would empty it before the first byte
                        // could be read.
                        if (targetPath.equals(sourcePath))
                            return;
                        // Try-with-resources closes both streams even when a read or write throws.
                        // Such an exception then reaches the outer catch and is dropped, which can
                        // leave a partly written target.
                        try (FileInputStream fileInputStream = new FileInputStream(sourcePath);
                             FileOutputStream fileOutputStream = new FileOutputStream(targetPath)) {
                            // A read can return fewer bytes than the buffer holds, so only the
                            // bytes actually read are written. A 2500-byte file is written in
                            // chunks of 1024, 1024 and 452, and the next read returns -1.
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = fileInputStream.read(buffer);
                                if (-1 != read) {
                                    fileOutputStream.write(buffer, 0, read);
                                    continue;
                                }
                                // The flush happens before the return, and the streams close as
                                // the try block exits.
                                fileOutputStream.flush();
                                return;
                            }
                        }
                    }
                    return;
                }
                // 通过 ContentResolver 读取媒体文件
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    // The media item is opened through the ContentResolver, using the Uri that
                    // MediaStoreHelper.getImageUri gives for the path, instead of opening the path
                    // itself. openInputStream may return null. In that case the target is never
                    // opened, so no target file is created and nothing is copied.
                    inputStream = context.getApplicationContext().getContentResolver()
                            .openInputStream(MediaStoreHelper.getImageUri(context, sourcePath));
                    if (inputStream != null)
                        outputStream = new FileOutputStream(targetPath);
                    // The output stream exists only if the input opened. A 4096-byte buffer is
                    // used here, which changes only how many read and write calls are made, not
                    // the bytes that end up in the target.
                    if (outputStream != null) {
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                    }
                } catch (Exception exception) {
                } finally {
                    // The finally block closes both streams, each inside its own try, so a failure
                    // closing the input does not stop the output from being closed. Exceptions
                    // from opening, reading or writing were already dropped by the empty catch
                    // above, which leaves a partial or absent target.
                    if (inputStream != null)
                        try {
                            inputStream.close();
                        } catch (Exception exception) {
                        }
                    if (outputStream != null)
                        try {
                            outputStream.close();
                        } catch (Exception exception) {
                        }
                }
                // The ContentResolver route returns here and never falls through to the plain File
                // copy below.
                return;
            }
            // Direct File route, used below API 29 and for paths that containsExcludedMarker does
            // not flag. It makes the same checks and uses the same 1024-byte chunked copy as the
            // owned-path branch above.
            File file = new File(sourcePath);
            if (file.exists()) {
                if (!file.isFile())
                    return;
                if (!file.canRead())
                    return;
                // Same guard as before: a copy onto its own path would truncate the source before
                // it is read.
                if (targetPath.equals(sourcePath))
                    return;
                try (FileInputStream fileInputStream = new FileInputStream(sourcePath);
                     FileOutputStream fileOutputStream = new FileOutputStream(targetPath)) {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (-1 != read) {
                            fileOutputStream.write(buffer, 0, read);
                            continue;
                        }
                        fileOutputStream.flush();
                        return;
                    }
                }
            }
            // A source that does not exist ends here without creating the target.
            return;
        } catch (Exception exception) {
            // A null sourcePath or targetPath ends up here as an exception wherever it is first
            // used, and the call ends quietly.
            return;
        } catch (Error error) {
            // Errors are caught too, so even an OutOfMemoryError raised during the copy does not
            // leave this method.
            return;
        }
    }


    // 辅助方法：递归复制 assets 目录
    public static void copyAssetsDir(Context context, String assetsPath, String targetPath) {
        try {
            // AssetManager.list returns the bare names of the entries directly under assetsPath,
            // not full paths. A non-empty result marks a folder. An empty result is treated as a
            // file, so an empty asset folder or a missing asset reaches open and fails there. For
            // a font such as fonts/Title.ttf the export methods pass outDir/Title.ttf as
            // targetPath.
            String[] fileList = context.getAssets().list(assetsPath);
            if (fileList.length > 0) {
                // 这是一个目录，递归处理
                File targetDir = new File(targetPath);
                // mkdirs also creates any missing parents. Its boolean result is ignored, so a
                // failure shows up later, when a child file cannot be opened for writing.
                targetDir.mkdirs();
                for (String fileName : fileList) {
                    // Child paths are rebuilt by joining with "/". Each child runs in its own call
                    // with its own try, so a child that fails prints its stack trace while its
                    // siblings are still copied.
                    copyAssetsDir(context, assetsPath + "/" + fileName, targetPath + "/" + fileName);
                }
            } else {
                // 这是一个文件，复制它
                try (InputStream is = context.getAssets().open(assetsPath);
                     FileOutputStream fos = new FileOutputStream(new File(targetPath))) {
                    // A file asset is streamed in 1024-byte chunks into a FileOutputStream, which
                    // replaces any existing target.
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, n);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            // Failures are only printed to the log. The caller gets no result and cannot tell a
            // full copy from a partial one.
            e.printStackTrace();
        }
    }

    // 生成 20 位随机数字串
    public static String generateRandomDigits(){
        // Each of the 20 positions takes (int)(Math.random() * 10). Math.random is at least 0 and
        // below 1, so each digit is 0 to 9. Leading zeros are kept, so the result is always
        // exactly 20 characters long. Two calls return the same string only by chance, with a
        // probability of one in 10^20. exportPosterZip uses the result as a folder name and a file
        // name.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            int digit = (int) (Math.random() * 10);
            sb.append(digit);
        }
        return sb.toString();
    }
    /**
     * Writes the template JSON for the views in list to outputJsonPath and returns that same
     * string, whether or not the write succeeded. Resources are copied into <external
     * files>/tempates/<name>/ and the JSON names those copies. Coordinates and most sizes stay in
     * the views' own units, and only the video translations pass through DensityUtil.pxToDp.
     * context must be a PuzzleActivity, because the dynamics step casts it.
     */
    public static String exportTemplateJson(List<View> list, String name, Context context, String outputJsonPath) {
        File jsonFile = null;
        // name becomes a folder name as it stands. Two exports with the same name share one
        // folder, and files with equal names inside it are overwritten.
        String outDir = context.getExternalFilesDir("tempates").getAbsolutePath() + File.separator + name;
        File resDir = new File(outDir);
        // The name folder must exist before the copies below, because FileOutputStream does not
        // create missing folders.
        if (!resDir.exists()) resDir.mkdirs();

        // Shape of the result: root, then the "page" array, then one page object holding
        // "templateName", "elements" (one object per recognised view, in list order) and
        // "dynamics".
        JsonObject root = new JsonObject();
        JsonObject page = new JsonObject();
        JsonArray pagesArr = new JsonArray();
        JsonArray element = new JsonArray();

        // templateName holds the same name that was used for the folder.
        page.addProperty("templateName", name);

        // Each view is tested against six types in a fixed order, and only the first matching
        // branch runs. A view of none of these types adds no entry, so the positions in "elements"
        // can differ from the positions in list.
        for (int i = 0; i < list.size(); i++) {
            // StickerView
            if (list.get(i) instanceof StickerView) {
                //JsonObject，可用于将 JSON 字符串解析为 JsonObject 对象，进而获取 JSON 字符串中的每个字段和子字段等
                StickerView stickerView = (StickerView) list.get(i);
                JsonObject stickerViewJsonObject = new JsonObject();
                JsonArray mFillColorArr = new JsonArray();
                // Readers tell the entries apart by the "type" string. Each branch writes its own
                // fixed value, and the casing differs between branches ("stickerview" here,
                // "puzzleView" further down).
                stickerViewJsonObject.addProperty("type", "stickerview");
                // correctSequence is the constant true for every sticker entry written by this
                // method.
                stickerViewJsonObject.addProperty("correctSequence", true);
                // The four corner points are written as strings through String.valueOf, not as
                // JSON numbers. A float 120.5 is stored as "120.5".
                stickerViewJsonObject.addProperty("x1", String.valueOf(stickerView.getX1()));
                stickerViewJsonObject.addProperty("y1", String.valueOf(stickerView.getY1()));
                stickerViewJsonObject.addProperty("x2", String.valueOf(stickerView.getX2()));
                stickerViewJsonObject.addProperty("y2", String.valueOf(stickerView.getY2()));
                stickerViewJsonObject.addProperty("x3", String.valueOf(stickerView.getX3()));
                stickerViewJsonObject.addProperty("y3", String.valueOf(stickerView.getY3()));
                stickerViewJsonObject.addProperty("x4", String.valueOf(stickerView.getX4()));
                stickerViewJsonObject.addProperty("y4", String.valueOf(stickerView.getY4()));
                stickerViewJsonObject.addProperty("isFromNetPhoto", stickerView.isFromNetPhoto());
                // Whether or not isFromSticker is set, a non-null picture is copied the same way.
                // The part after the last '/' becomes the file name, so /sdcard/DCIM/a.jpg lands
                // at outDir/a.jpg and the JSON records that copy. A path with no '/' is used
                // whole. Two pictures with the same file name map to the same copy, and the later
                // one overwrites the earlier.
                if (stickerView.getPictureResource() != null && !stickerView.isFromSticker()) {
                    copyFile(context, stickerView.getPictureResource(), outDir + File.separator + stickerView.getPictureResource().substring(stickerView.getPictureResource().lastIndexOf("/") + 1));
                    stickerViewJsonObject.addProperty("PictureResource", outDir + File.separator + stickerView.getPictureResource().substring(stickerView.getPictureResource().lastIndexOf("/") + 1));
                } else if (stickerView.getPictureResource() != null && stickerView.isFromSticker()) {
                    copyFile(context, stickerView.getPictureResource(), outDir + File.separator + stickerView.getPictureResource().substring(stickerView.getPictureResource().lastIndexOf("/") + 1));
                    stickerViewJsonObject.addProperty("PictureResource", outDir + File.separator + stickerView.getPictureResource().substring(stickerView.getPictureResource().lastIndexOf("/") + 1));
                } else {
                    // Only a null picture reaches this branch. String.valueOf turns it into the
                    // four-letter string "null", not a JSON null.
                    stickerViewJsonObject.addProperty("PictureResource", String.valueOf(stickerView.getPictureResource()));
                }
                // finalRotation is stored as a string, like the corners, with no unit conversion.
                stickerViewJsonObject.addProperty("finalRotation", String.valueOf(stickerView.getFinalRotation()));
                stickerViewJsonObject.addProperty("isFromTemplate", stickerView.isFromTemplate());
                stickerViewJsonObject.addProperty("isBackground", stickerView.getIsBackground());
                stickerViewJsonObject.addProperty("isEdited", stickerView.isEdited());
                stickerViewJsonObject.addProperty("isFromColor", stickerView.isFromColor());
                // isFromFilter is the constant false whatever state the view is in.
                // isFromUGCpackage, a few keys below, is the constant true.
                stickerViewJsonObject.addProperty("isFromFilter", false);
                stickerViewJsonObject.addProperty("isFromGraph", stickerView.isFromGraph());
                stickerViewJsonObject.addProperty("isDrawSvg", stickerView.isDrawSvg());
                stickerViewJsonObject.addProperty("isRemainFrame", stickerView.isRemainFrame());
                stickerViewJsonObject.addProperty("forbidEmbed", stickerView.isForbidEmbed());
                // theViewWidth is the view's own value and is written unconverted.
                stickerViewJsonObject.addProperty("theViewWidth", stickerView.getTheViewWidth());
                stickerViewJsonObject.addProperty("isFromUGCpackage", true);
                stickerViewJsonObject.addProperty("isMirror", stickerView.getIsMirror());
                stickerViewJsonObject.addProperty("isVerticalMirror", stickerView.getIsVerticalMirror());

                // From here on most values come from the object that getSticker returns. That
                // object is dereferenced many times with no null check, so any StickerView in the
                // list must have one.
                stickerViewJsonObject.addProperty("shapeBorderWidth", stickerView.getSticker().getOutlineWidth());
                stickerViewJsonObject.addProperty("shapeBorderRadius", stickerView.getSticker().getShapeRadius());
                // The corner radii go into the array in the order radius0, radius1, radius3,
                // radius2. A reader must map slot 2 to radius3 and slot 3 to radius2 to get the
                // corners back.
                JsonArray corners = new JsonArray();
                corners.add(stickerView.getSticker().getCornerRadius0());
                corners.add(stickerView.getSticker().getCornerRadius1());
                corners.add(stickerView.getSticker().getCornerRadius3());
                corners.add(stickerView.getSticker().getCornerRadius2());
                stickerViewJsonObject.add("shapeRectBorderRadius", corners);
                stickerViewJsonObject.addProperty("shapeBorderColor", stickerView.getSticker().getOutlineColor());
                stickerViewJsonObject.addProperty("shapeBorderEffectMode", stickerView.getSticker().getDashStyle());
                stickerViewJsonObject.addProperty("shapeScale", stickerView.getSticker().getScale());
                // The text-style fields are written for every sticker, whether or not it shows
                // text. String.valueOf turns a null reference among these into the string "null".
                stickerViewJsonObject.addProperty("fontColor", String.valueOf(stickerView.getSticker().getColorHex()));
                stickerViewJsonObject.addProperty("startGradientColor", String.valueOf(stickerView.getSticker().getTextGradientStart()));
                stickerViewJsonObject.addProperty("endGradientColor", String.valueOf(stickerView.getSticker().getTextGradientEnd()));
                stickerViewJsonObject.addProperty("font", String.valueOf(stickerView.getSticker().getFontPath()));
                // fontSize is the sticker's raw text size. It is not multiplied by a view scale,
                // unlike the StickerTextView branch below.
                stickerViewJsonObject.addProperty("fontSize", stickerView.getSticker().getTextSize());
                stickerViewJsonObject.addProperty("isBold", stickerView.getSticker().isBold());
                stickerViewJsonObject.addProperty("isUnderLine", stickerView.getSticker().isUnderline());
                stickerViewJsonObject.addProperty("isDeleteLine", stickerView.getSticker().isStrikeThrough());
                stickerViewJsonObject.addProperty("skew", stickerView.getSticker().getSkewX());
                stickerViewJsonObject.addProperty("align", stickerView.getSticker().getAlignString());
                stickerViewJsonObject.addProperty("textcontent", String.valueOf(stickerView.getSticker().getText()));
                stickerViewJsonObject.addProperty("letterSpacing", stickerView.getSticker().getLetterSpacing());
                stickerViewJsonObject.addProperty("spacingAdd", stickerView.getSticker().getLineSpacingAdd());
                stickerViewJsonObject.addProperty("spacingMult", stickerView.getSticker().getLineSpacingMultiplier());
                stickerViewJsonObject.addProperty("shadowRadius", stickerView.getSticker().getShadowRadius());
                stickerViewJsonObject.addProperty("shadowX", stickerView.getSticker().getShadowDx());
                stickerViewJsonObject.addProperty("shadowY", stickerView.getSticker().getShadowDy());
                stickerViewJsonObject.addProperty("shadowColor", stickerView.getSticker().getTextShadowColor());
                stickerViewJsonObject.addProperty("strokeSize", stickerView.getSticker().getStrokeWidth());
                stickerViewJsonObject.addProperty("strokeColor", stickerView.getSticker().getStrokeColor());
                stickerViewJsonObject.addProperty("blurSize", stickerView.getSticker().getBlurWidth());
                stickerViewJsonObject.addProperty("blurColor", stickerView.getSticker().getBlurColor());
                // The font is copied next to the other resources. A path starting with "fonts" is
                // taken as an asset path and copied from the app's assets, and any other path is
                // copied as a file. If getFontPath returns null, startsWith throws, the empty
                // catch swallows the exception, and the entry gets no "fontPath" key while "font"
                // above holds "null".
                try {
                    if (stickerView.getSticker().getFontPath().startsWith("fonts"))
                        copyAssetsDir(context, stickerView.getSticker().getFontPath(), outDir + File.separator + stickerView.getSticker().getFontPath().substring(stickerView.getSticker().getFontPath().lastIndexOf("/") + 1));
                    else copyFile(context, stickerView.getSticker().getFontPath(), outDir + File.separator + stickerView.getSticker().getFontPath().substring(stickerView.getSticker().getFontPath().lastIndexOf("/") + 1));
                    // fontPath records the intended copy's location. Neither copy method reports
                    // an outcome, so the key is written whether or not the copy produced a file.
                    stickerViewJsonObject.addProperty("fontPath", outDir + File.separator + stickerView.getSticker().getFontPath().substring(stickerView.getSticker().getFontPath().lastIndexOf("/") + 1));
                } catch (Exception exception) {}
                stickerViewJsonObject.addProperty("isShapeStyle", stickerView.isShapeStyle());
                // shapeSvgName comes from the first layer, so a shape-style sticker must have at
                // least one layer. This line has no try around it, so an exception here leaves the
                // whole export before anything is written.
                if (stickerView.isShapeStyle())
                    stickerViewJsonObject.addProperty("shapeSvgName", stickerView.getSticker().getLayers().get(0).getLabel());
                stickerViewJsonObject.addProperty("bendingValue", stickerView.getSticker().getCurveOffset());
                stickerViewJsonObject.addProperty("bendingValueOffsetX", stickerView.getSticker().getPathHOffset());
                stickerViewJsonObject.addProperty("bendingValueOffsetY", stickerView.getSticker().getPathVOffset());
                stickerViewJsonObject.addProperty("strokeStylePosition", stickerView.getSticker().getStrokeStylePosition());
                stickerViewJsonObject.addProperty("artStylePosition", stickerView.getSticker().getArtStylePosition());
                stickerViewJsonObject.addProperty("bubbleStylePosition", stickerView.getSticker().getBubbleStylePosition());
                stickerViewJsonObject.addProperty("imageBorderColor", stickerView.getSticker().getBorderColor());
                stickerViewJsonObject.addProperty("imageBorderWidth", stickerView.getSticker().getBorderWidth());
                stickerViewJsonObject.addProperty("imageBorderRadius", stickerView.getSticker().getCornerRadius());
                // isEnable and groupId are written for stickers in this method and in the draft
                // methods.
                stickerViewJsonObject.addProperty("isEnable", stickerView.isEnabled());
                stickerViewJsonObject.addProperty("groupId", stickerView.getGroupId());
                stickerViewJsonObject.addProperty("gradientType", stickerView.getSticker().getGradientType());
                stickerViewJsonObject.addProperty("gradientStartColor", stickerView.getSticker().getGradientStartColor());
                stickerViewJsonObject.addProperty("gradientEndColor", stickerView.getSticker().getGradientEndColor());
                stickerViewJsonObject.addProperty("imageShadowType", stickerView.getSticker().getFillMode());
                stickerViewJsonObject.addProperty("imageShadowOffsetX", stickerView.getSticker().getBitmapOffsetX());
                stickerViewJsonObject.addProperty("imageShadowOffsetY", stickerView.getSticker().getBitmapOffsetY());
                stickerViewJsonObject.addProperty("imageShadowOffsetZ", stickerView.getSticker().getExtraWidth());
                stickerViewJsonObject.addProperty("imageShadowColor", stickerView.getSticker().getMaskColor());
                stickerViewJsonObject.addProperty("imageShadowScale", stickerView.getSticker().getBitmapScale());
                stickerViewJsonObject.addProperty("imageShadowBlurRadius", stickerView.getSticker().getMaskBlurRadius());
                stickerViewJsonObject.addProperty("imageShadowAlpha", stickerView.getSticker().getMaskAlpha());
                JsonArray mBitmapPathArray = new JsonArray();
                // Each graph bitmap path is copied and replaced by its copy in the same way as the
                // picture. An empty path list gives an empty graphBitmapPathArray, and the key is
                // still present.
                for (int q = 0; q < stickerView.getShapePathList().size(); q++) {
                    JsonObject mMBitmapPathJsonObject = new JsonObject();
                    copyFile(context, stickerView.getShapePathList().get(q), outDir + File.separator + stickerView.getShapePathList().get(q).substring(stickerView.getShapePathList().get(q).lastIndexOf("/") + 1));
                    mMBitmapPathJsonObject.addProperty("graphBitmapPath", outDir + File.separator + stickerView.getShapePathList().get(q).substring(stickerView.getShapePathList().get(q).lastIndexOf("/") + 1));
                    mBitmapPathArray.add(mMBitmapPathJsonObject);
                }
                stickerViewJsonObject.add("graphBitmapPathArray", mBitmapPathArray);
                // An embedded sticker's bitmap exists only in memory, so it is saved as a new PNG
                // named Embed_<current millis>.png. Two embeds saved in the same millisecond get
                // the same name, and the later one replaces the earlier.
                if (stickerView.isEmbed()) {
                    Bitmap bitmap = stickerView.getEmbedBitmap();
                    String outPath = outDir + File.separator + "Embed_" + System.currentTimeMillis() + ".png";
                    File outPathFile = new File(outPath);
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPathFile));
                        // A quality of 100 has no effect for PNG, which is lossless. If opening or
                        // writing fails, the stack trace is printed and the JSON below still names
                        // outPath.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    stickerViewJsonObject.addProperty("isEmbedded", true);
                    stickerViewJsonObject.addProperty("embedBitmapPath", outPath);
                    // The embed matrix is stored as its nine values in getValues order: scaleX,
                    // skewX, transX, skewY, scaleY, transY, then the three perspective entries. An
                    // identity matrix gives [1,0,0,0,1,0,0,0,1]. The values are written
                    // unconverted here.
                    Matrix matrix = stickerView.getEmbedMatrix();
                    float[] values = new float[9];
                    matrix.getValues(values);
                    JsonArray embedMatrixJsonArray = new JsonArray();
                    for (int p = 0; p < 9; p++) {
                        embedMatrixJsonArray.add(values[p]);
                    }
                    stickerViewJsonObject.add("embedMatrixValues", embedMatrixJsonArray);
                } else stickerViewJsonObject.addProperty("isEmbedded", false);

                // A null fill-colour list still produces an empty fillColorArray, so the key is
                // present on every sticker entry.
                if (stickerView.getFillColorList() != null) {
                    for (int w = 0; w < stickerView.getFillColorList().size(); w++) {
                        JsonObject mFillColorJsonObject = new JsonObject();
                        mFillColorJsonObject.addProperty("fillColor", stickerView.getFillColorList().get(w));
                        mFillColorArr.add(mFillColorJsonObject);
                    }
                }
                stickerViewJsonObject.add("fillColorArray", mFillColorArr);

                stickerViewJsonObject.addProperty("color", stickerView.getColor());
                stickerViewJsonObject.addProperty("transparency", stickerView.getTransparency());
                stickerViewJsonObject.addProperty("templateResource", stickerView.getTemplateResource());
                stickerViewJsonObject.addProperty("isFromSticker", stickerView.isFromSticker());
                // The finished object is appended in list order, after all of its keys are set.
                element.add(stickerViewJsonObject);
            }
            // StickerTextView
            else if (list.get(i) instanceof StickerTextView) {
                StickerTextView stickerTextView = (StickerTextView) list.get(i);
                JsonObject stickerTextViewJsonObject = new JsonObject();
                // A text view carries the same four corner strings as a sticker, but reads its
                // style from its own getters and not from a sticker object.
                stickerTextViewJsonObject.addProperty("type", "stickertextview");
                stickerTextViewJsonObject.addProperty("x1", String.valueOf(stickerTextView.getX1()));
                stickerTextViewJsonObject.addProperty("y1", String.valueOf(stickerTextView.getY1()));
                stickerTextViewJsonObject.addProperty("x2", String.valueOf(stickerTextView.getX2()));
                stickerTextViewJsonObject.addProperty("y2", String.valueOf(stickerTextView.getY2()));
                stickerTextViewJsonObject.addProperty("x3", String.valueOf(stickerTextView.getX3()));
                stickerTextViewJsonObject.addProperty("y3", String.valueOf(stickerTextView.getY3()));
                stickerTextViewJsonObject.addProperty("x4", String.valueOf(stickerTextView.getX4()));
                stickerTextViewJsonObject.addProperty("y4", String.valueOf(stickerTextView.getY4()));
                stickerTextViewJsonObject.addProperty("fontColor", String.valueOf(stickerTextView.getFontColor()));
                stickerTextViewJsonObject.addProperty("startGradientColor", String.valueOf(stickerTextView.getStartGradientColor()));
                stickerTextViewJsonObject.addProperty("endGradientColor", String.valueOf(stickerTextView.getEndGradientColor()));
                stickerTextViewJsonObject.addProperty("font", String.valueOf(stickerTextView.getFontPath()));
                // The text size on screen is the stored font size times the view's scale, and that
                // scale is recovered from the mark matrix. For a matrix made only of a uniform
                // scale s and a rotation r, MSCALE_X is s·cos r and MSKEW_X is -s·sin r. atan2 of
                // these gives -r, and dividing MSCALE_X by cos(-r) returns s.
                Matrix matrix = stickerTextView.getMarkMatrix();
                float[] values = new float[9];
                matrix.getValues(values);
                double degree = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
                // Example: s = 2 and r = 30° give MSCALE_X ≈ 1.732 and MSKEW_X = -1. atan2 gives
                // -30°, cos is ≈ 0.866, and the quotient is 2. For r = 135° both entries are
                // negative, cos(-135°) is negative too, and the quotient is still +2, so the sign
                // survives the division.
                float scale = (float) (values[Matrix.MSCALE_X] / Math.cos(Math.toRadians(degree)));
                // A zero result falls back to 1, so sizes are never multiplied by 0. Comparing
                // with -0 here is the same test as comparing with 0. With a scale of 1 the font
                // size passes through unchanged.
                if (scale == 0 || scale == -0) {
                    scale = 1;
                }
                // The stored fontSize includes the view scale: 18 at scale 1.5 is written as 27.
                // No dp conversion is applied in this method.
                stickerTextViewJsonObject.addProperty("fontSize", stickerTextView.getFontSize() * scale);
                stickerTextViewJsonObject.addProperty("isBold", stickerTextView.getIsBold());
                stickerTextViewJsonObject.addProperty("isUnderLine", stickerTextView.getIsUnderLine());
                stickerTextViewJsonObject.addProperty("isDeleteLine", stickerTextView.getIsDeleteLine());
                stickerTextViewJsonObject.addProperty("skew", stickerTextView.getSkewX());
                stickerTextViewJsonObject.addProperty("align", stickerTextView.getAlign());
                // offsetX and offsetY are written unconverted and unscaled.
                stickerTextViewJsonObject.addProperty("offsetX", stickerTextView.getOffsetX());
                stickerTextViewJsonObject.addProperty("offsetY", stickerTextView.getOffsetY());
                stickerTextViewJsonObject.addProperty("textcontent", String.valueOf(stickerTextView.getText()));
                stickerTextViewJsonObject.addProperty("isEdited", stickerTextView.isEdited());
                stickerTextViewJsonObject.addProperty("letterSpacing", stickerTextView.getLetterSpacing());
                stickerTextViewJsonObject.addProperty("spacingAdd", stickerTextView.getSpacingAdd());
                stickerTextViewJsonObject.addProperty("spacingMult", stickerTextView.getspacingMult());
                stickerTextViewJsonObject.addProperty("shadowRadius", stickerTextView.getShadowRadius());
                stickerTextViewJsonObject.addProperty("shadowX", stickerTextView.getShadowX());
                stickerTextViewJsonObject.addProperty("shadowY", stickerTextView.getShadowY());
                stickerTextViewJsonObject.addProperty("shadowColor", stickerTextView.getShadowColor());
                stickerTextViewJsonObject.addProperty("strokeSize", stickerTextView.getStrokeSize());
                stickerTextViewJsonObject.addProperty("strokeColor", stickerTextView.getStrokeColor());
                stickerTextViewJsonObject.addProperty("blurSize", stickerTextView.getBlurSize());
                stickerTextViewJsonObject.addProperty("blurColor", stickerTextView.getBlurColor());
                // calculateTextWidth gets the same scale factor as fontSize and is written as a
                // string. A width of 200 at scale 1.5 becomes "300.0".
                stickerTextViewJsonObject.addProperty("calculateTextWidth", String.valueOf(stickerTextView.getCalculateTextWidth() * scale));
                stickerTextViewJsonObject.addProperty("bendingValue", stickerTextView.getBendingValue());
                stickerTextViewJsonObject.addProperty("bendingValueOffsetX", stickerTextView.getBendingOffsetXValue());
                stickerTextViewJsonObject.addProperty("bendingValueOffsetY", stickerTextView.getBendingOffsetYValue());
                // The bubble id and its left, top and width values are copied as they are, with no
                // scaling.
                stickerTextViewJsonObject.addProperty("bubbleId", stickerTextView.getBubbleId());
                stickerTextViewJsonObject.addProperty("bubbleShowLeft", stickerTextView.getBubbleShowLeft());
                stickerTextViewJsonObject.addProperty("bubbleShowTop", stickerTextView.getBubbleShowTop());
                stickerTextViewJsonObject.addProperty("bubbleShowWidth", stickerTextView.getBubbleShowWidth());
                stickerTextViewJsonObject.addProperty("strokeStylePosition", stickerTextView.getStrokeStylePosition());
                stickerTextViewJsonObject.addProperty("artStylePosition", stickerTextView.getArtStylePosition());
                stickerTextViewJsonObject.addProperty("bubbleStylePosition", stickerTextView.getBubbleStylePosition());
                stickerTextViewJsonObject.addProperty("isEnable", stickerTextView.isEnabled());
                stickerTextViewJsonObject.addProperty("textBackgroundColor", stickerTextView.getTextBackgroundColor());
                stickerTextViewJsonObject.addProperty("textBackgroundAlpha", stickerTextView.getTextBackgroundAlpha());
                stickerTextViewJsonObject.addProperty("textBgCornerRadius", stickerTextView.getTextBgCornerRadius());
                stickerTextViewJsonObject.addProperty("groupId", stickerTextView.getGroupId());
                // The font copy works as in the sticker branch: an asset copy for a "fonts" prefix
                // and a file copy otherwise. A null path makes startsWith throw inside the try,
                // and the entry then has no "fontPath" key.
                try {
                    if (stickerTextView.getFontPath().startsWith("fonts"))
                        copyAssetsDir(context, stickerTextView.getFontPath(), outDir + File.separator + stickerTextView.getFontPath().substring(stickerTextView.getFontPath().lastIndexOf("/") + 1));
                    else
                        copyFile(context, stickerTextView.getFontPath(), outDir + File.separator + stickerTextView.getFontPath().substring(stickerTextView.getFontPath().lastIndexOf("/") + 1));
                    stickerTextViewJsonObject.addProperty("fontPath", outDir + File.separator + stickerTextView.getFontPath().substring(stickerTextView.getFontPath().lastIndexOf("/") + 1));
                } catch (Exception exception) {

                }
                stickerTextViewJsonObject.addProperty("theViewWidth", stickerTextView.getTheViewWidth());
                // As for stickers, isFromUGCpackage is the constant true in this export.
                stickerTextViewJsonObject.addProperty("isFromUGCpackage", true);
                element.add(stickerTextViewJsonObject);
            }
            // VideoTextureView
            else if (list.get(i) instanceof VideoTextureView) {
                VideoTextureView videoTextureView = (VideoTextureView) list.get(i);
                JsonObject videoTextureViewJsonObject = new JsonObject();
                JsonArray matrixValueJsonArray = new JsonArray();
                videoTextureViewJsonObject.addProperty("type", "videotextureview");
                // The video entry keeps the whole transform matrix as an array of {"value": v}
                // objects. Only the slots Matrix.MTRANS_X and Matrix.MTRANS_Y, the two
                // translations, go through DensityUtil.pxToDp. The scale, skew and perspective
                // slots have no unit and are written as they are.
                float[] matrixValues = videoTextureView.getMatrixValue();
                // The loop follows the length of the array that getMatrixValue returns, not a
                // fixed count of nine.
                for (int l = 0; l < matrixValues.length; l++) {
                    JsonObject matrixValueJsonObject = new JsonObject();
                    if (l == Matrix.MTRANS_X || l == Matrix.MTRANS_Y) {
                        matrixValueJsonObject.addProperty("value", DensityUtil.pxToDp(matrixValues[l]));
                    } else {
                        matrixValueJsonObject.addProperty("value", matrixValues[l]);
                    }
                    matrixValueJsonArray.add(matrixValueJsonObject);
                }
                videoTextureViewJsonObject.add("matrixValue", matrixValueJsonArray);
                // left and top also go through DensityUtil.pxToDp, while scale and degree just
                // below are written unchanged.
                videoTextureViewJsonObject.addProperty("left", DensityUtil.pxToDp(videoTextureView.getTextureLeft()));
                videoTextureViewJsonObject.addProperty("top", DensityUtil.pxToDp(videoTextureView.getTextureTop()));
                videoTextureViewJsonObject.addProperty("scale", videoTextureView.getTextureScale());
                videoTextureViewJsonObject.addProperty("degree", videoTextureView.getTextureDegree());
                videoTextureViewJsonObject.addProperty("theViewWidth", videoTextureView.getTheViewWidth());
                // The video file is copied into outDir under its last path segment, in the same
                // way as pictures. getFilePath must be non-null, because nothing here catches a
                // failed substring call.
                copyFile(context, videoTextureView.getFilePath(), outDir + File.separator + videoTextureView.getFilePath().substring(videoTextureView.getFilePath().lastIndexOf("/") + 1));
                videoTextureViewJsonObject.addProperty("filePath", outDir + File.separator + videoTextureView.getFilePath().substring(videoTextureView.getFilePath().lastIndexOf("/") + 1));
                videoTextureViewJsonObject.addProperty("isEnable", videoTextureView.isEnabled());
                // clipStartTime and clipEndTime are copied as the view reports them, with no
                // conversion.
                videoTextureViewJsonObject.addProperty("clipStartTime", videoTextureView.getClipStartTime());
                videoTextureViewJsonObject.addProperty("clipEndTime", videoTextureView.getClipEndTime());
                videoTextureViewJsonObject.addProperty("groupId", videoTextureView.getGroupId());
                element.add(videoTextureViewJsonObject);
            }
            // PhotoView
            else if (list.get(i) instanceof PhotoView) {
                PhotoView photoView = (PhotoView) list.get(i);
                JsonObject photoJsonObject = new JsonObject();
                photoJsonObject.addProperty("type", "photoview");
                photoJsonObject.addProperty("x1", String.valueOf(photoView.getX1()));
                photoJsonObject.addProperty("y1", String.valueOf(photoView.getY1()));
                photoJsonObject.addProperty("x2", String.valueOf(photoView.getX2()));
                photoJsonObject.addProperty("y2", String.valueOf(photoView.getY2()));
                photoJsonObject.addProperty("x3", String.valueOf(photoView.getX3()));
                photoJsonObject.addProperty("y3", String.valueOf(photoView.getY3()));
                photoJsonObject.addProperty("x4", String.valueOf(photoView.getX4()));
                photoJsonObject.addProperty("y4", String.valueOf(photoView.getY4()));
                // TextUtils.isEmpty is true for both null and "". In either case nothing is copied
                // and PictureResource becomes the empty string, unlike the sticker branch, which
                // writes "null".
                if (!TextUtils.isEmpty(photoView.getResourcePath())) {
                    copyFile(context, photoView.getResourcePath(), outDir + File.separator + photoView.getResourcePath().substring(photoView.getResourcePath().lastIndexOf("/") + 1));
                    photoJsonObject.addProperty("PictureResource", outDir + File.separator + photoView.getResourcePath().substring(photoView.getResourcePath().lastIndexOf("/") + 1));
                } else {
                    photoJsonObject.addProperty("PictureResource", "");
                }
                photoJsonObject.addProperty("isFromNetPhoto", photoView.isFromNetPhoto());
                photoJsonObject.addProperty("isFromTemplate", photoView.isFromTemplate());
                photoJsonObject.addProperty("isEdited", photoView.isEdited());
                photoJsonObject.addProperty("isFromColor", photoView.isFromColor());
                photoJsonObject.addProperty("isFromGradient", photoView.isFromGradient());
                // gradientResId is stored as the view returns it. It is not resolved to a file or
                // copied.
                photoJsonObject.addProperty("gradientResId", photoView.getGradientResId());
                photoJsonObject.addProperty("isFromFilter", photoView.isFromFilter());
                photoJsonObject.addProperty("color", photoView.getColor());
                photoJsonObject.addProperty("templateResource", photoView.getTemplateResource());
                // scale is the photo view's own value and is written unconverted.
                photoJsonObject.addProperty("scale", photoView.getScale());
                photoJsonObject.addProperty("isFromUGCpackage", true);
                photoJsonObject.addProperty("gradientType", photoView.getGradientType());
                photoJsonObject.addProperty("gradientStartColor", photoView.getGradientStartColor());
                photoJsonObject.addProperty("gradientEndColor", photoView.getGradientEndColor());
                element.add(photoJsonObject);
            }
            // PuzzleView
            else if (list.get(i) instanceof PuzzleView) {
                PuzzleView puzzleView = (PuzzleView) list.get(i);
                JsonObject puzzleViewJSON = new JsonObject();
                JsonArray puzzlePieceJSON = new JsonArray();
                puzzleViewJSON.addProperty("type", "puzzleView");
                // A puzzle view is stored as its layout settings (theme, bitmap count, border,
                // corner and margin progress, background colour, width), followed by one object
                // per piece in puzzlePiecesArray.
                puzzleViewJSON.addProperty("itemTheme", puzzleView.getItemTheme());
                puzzleViewJSON.addProperty("bitmapCount", puzzleView.getBitmapNumber());
                puzzleViewJSON.addProperty("borderProgress", puzzleView.getBorderProgress());
                puzzleViewJSON.addProperty("cornerProgress", puzzleView.getCornerProgress());
                puzzleViewJSON.addProperty("marginProgress", puzzleView.getMarginProgress());
                puzzleViewJSON.addProperty("backgroundColor", puzzleView.getStringBackColor());
                puzzleViewJSON.addProperty("theViewWidth", puzzleView.getTheViewWidth());
                // Each element of getPuzzlePieces is cast to PuzzlePiece, so the list may hold
                // only PuzzlePiece instances. The four corners of each piece are stored as
                // strings, like the sticker corners.
                for (int j = 0; j < puzzleView.getPuzzlePieces().size(); j++) {
                    JsonObject puzzlePieceJsonObject = new JsonObject();
                    puzzlePieceJsonObject.addProperty("x1", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner0X()));
                    puzzlePieceJsonObject.addProperty("y1", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner0Y()));
                    puzzlePieceJsonObject.addProperty("x2", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner1X()));
                    puzzlePieceJsonObject.addProperty("y2", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner1Y()));
                    puzzlePieceJsonObject.addProperty("x3", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner2X()));
                    puzzlePieceJsonObject.addProperty("y3", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner2Y()));
                    puzzlePieceJsonObject.addProperty("x4", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner3X()));
                    puzzlePieceJsonObject.addProperty("y4", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner3Y()));
                    puzzlePieceJsonObject.addProperty("isColor", ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).isColor());
                    puzzlePieceJsonObject.addProperty("stringColor", ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getStringColor());
                    // bitmapPath is first written as the original path, and Gson stores a null
                    // path as a JSON null. When the path is non-null, it is copied and the same
                    // key is then set to the copy's path. JsonObject.add replaces an existing key,
                    // so only one bitmapPath remains.
                    puzzlePieceJsonObject.addProperty("bitmapPath", ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath());
                    if (((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath() != null) {
                        copyFile(context, ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath(), outDir + File.separator + ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath().substring(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath().lastIndexOf("/") + 1));
                        puzzlePieceJsonObject.addProperty("bitmapPath",outDir + File.separator + ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath().substring(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath().lastIndexOf("/") + 1));
                    }
                    puzzlePieceJSON.add(puzzlePieceJsonObject);
                }
                puzzleViewJSON.add("puzzlePiecesArray", puzzlePieceJSON);
                element.add(puzzleViewJSON);
            }
            // FreePathView
            else if (list.get(i) instanceof FreePathView) {
                // A free-path layout is stored in the same shape as a puzzle view, but its layout
                // position goes under CollageLayoutModelPosition, and it has no itemTheme or
                // bitmapCount.
                FreePathView freePathView = (FreePathView) list.get(i);
                JsonObject freePathViewJSON = new JsonObject();
                JsonArray freePathPieceJSON = new JsonArray();
                freePathViewJSON.addProperty("type", "freePathView");
                freePathViewJSON.addProperty("CollageLayoutModelPosition", freePathView.getPosition());
                freePathViewJSON.addProperty("borderProgress", freePathView.getBorderProgress());
                freePathViewJSON.addProperty("cornerProgress", freePathView.getCornerProgress());
                freePathViewJSON.addProperty("marginProgress", freePathView.getMarginProgress());
                freePathViewJSON.addProperty("backgroundColor", freePathView.getStringBackColor());
                freePathViewJSON.addProperty("theViewWidth", freePathView.getTheViewWidth());
                for (int j = 0; j < freePathView.getFreePathPieces().size(); j++) {
                    JsonObject freePathPieceJsonObject = new JsonObject();
                    freePathPieceJsonObject.addProperty("x1", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner0X()));
                    freePathPieceJsonObject.addProperty("y1", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner0Y()));
                    freePathPieceJsonObject.addProperty("x2", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner1X()));
                    freePathPieceJsonObject.addProperty("y2", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner1Y()));
                    freePathPieceJsonObject.addProperty("x3", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner2X()));
                    freePathPieceJsonObject.addProperty("y3", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner2Y()));
                    freePathPieceJsonObject.addProperty("x4", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner3X()));
                    freePathPieceJsonObject.addProperty("y4", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner3Y()));
                    // The piece keys reuse the puzzle names: isColor holds isSelected, stringColor
                    // holds getLabel, and bitmapPath holds getPieceTag.
                    freePathPieceJsonObject.addProperty("isColor", freePathView.getFreePathPieces().get(j).isSelected());
                    freePathPieceJsonObject.addProperty("stringColor", freePathView.getFreePathPieces().get(j).getLabel());
                    freePathPieceJsonObject.addProperty("bitmapPath", freePathView.getFreePathPieces().get(j).getPieceTag());
                    // A non-null piece tag is treated as a file path. It is copied and then
                    // replaced by the copy's path under the same key, as for puzzle pieces.
                    if (freePathView.getFreePathPieces().get(j).getPieceTag() != null) {
                        copyFile(context, freePathView.getFreePathPieces().get(j).getPieceTag(), outDir + File.separator + freePathView.getFreePathPieces().get(j).getPieceTag().substring(freePathView.getFreePathPieces().get(j).getPieceTag().lastIndexOf("/") + 1));
                        freePathPieceJsonObject.addProperty("bitmapPath", outDir + File.separator + freePathView.getFreePathPieces().get(j).getPieceTag().substring(freePathView.getFreePathPieces().get(j).getPieceTag().lastIndexOf("/") + 1));
                    }
                    freePathPieceJSON.add(freePathPieceJsonObject);
                }
                freePathViewJSON.add("freePathPiecesArray", freePathPieceJSON);
                element.add(freePathViewJSON);
            }
        }
        // elements is attached once the loop has built every entry.
        page.add("elements", element);

        // dynamics lists the effect panel's selected indexes, with one {index, DynamicNum} object
        // for each.
        JsonArray dynamicJSON = new JsonArray();
        // This cast needs context to be the PuzzleActivity. With any other Context it throws
        // ClassCastException, and by then all resources have already been copied into outDir.
        PuzzleActivity puzzleActivity = (PuzzleActivity) context;
        androidx.collection.ArraySet<Integer> puzzleViewsIndex = puzzleActivity.effectPanelFragment2.getSelectedIndexes();
        SparseIntArray puzzleViewsDynamicNum = puzzleActivity.effectPanelFragment2.getEffectTypes();
        for (int index : puzzleViewsIndex) {
            JsonObject viewObject = new JsonObject();
            viewObject.addProperty("index", index);
            // SparseIntArray.get with a default of 0 gives a DynamicNum of 0 for a selected index
            // that has no effect type recorded. Selected {1, 3} with recorded types {1: 4} gives
            // DynamicNum values of 4 and 0.
            viewObject.addProperty("DynamicNum", puzzleViewsDynamicNum.get(index, 0));
            dynamicJSON.add(viewObject);
        }
        page.add("dynamics", dynamicJSON);

        // The page array holds exactly one page in this output.
        pagesArr.add(page);
        root.add("page", pagesArr);
        // new_draft is the constant true in this output.
        root.addProperty("new_draft", true);

        // The JSON goes to outputJsonPath as given, which need not lie inside outDir. Its parent
        // folder must already exist, because FileOutputStream does not create folders.
        jsonFile = new File(outputJsonPath);
        // The text is written as explicit UTF-8, so non-ASCII text content does not depend on
        // the platform's default charset.
        try (FileOutputStream fileOutputStream = new FileOutputStream(jsonFile);
             Writer writer = new OutputStreamWriter(fileOutputStream, "UTF-8")) {
            // root.toString() produces compact JSON with no indentation.
            writer.write(root.toString());
            writer.flush();
        } catch (IOException e) {
            // A failed write is only printed, and the path is still returned, so the result alone
            // does not tell the caller whether the file exists.
            e.printStackTrace();
        }

        return outputJsonPath;
    }

    // 在子线程中上传模板文件
    public static void uploadTemplate(Context context, String url, String userJson, String thumbnail, String material, String flag) {
        // Every call starts its own new Thread. On it, the method builds an OkGo POST to url with
        // the three paths wrapped as File parameters named userJson, thumbnail and material, plus
        // the text parameter flag, and executes it with an UploadCallback built on context. The
        // Files are created from the paths without checking that they exist. Nothing is returned,
        // so any outcome reaches the app only through UploadCallback.
        new Thread(() -> {
            PostRequest post = OkGo
                    .post(url)
                    .params("userJson", new File(userJson))
                    .params("thumbnail", new File(thumbnail))
                    .params("material", new File(material))
                    .params("flag", flag);
            post.execute(new UploadCallback(context));
        }).start();
    }

    /**
     * Builds a poster package under a fresh 20-digit name and returns only that name. Resources
     * are copied into <external files>/tempates/<name>/, and that folder is then zipped to
     * <name>.zip beside it. The JSON goes to <external files>/PosterMakeUserJson/<name>.json, so
     * it is not inside the zip. Coordinates and most sizes pass through DisplayUtils.pxToDp. isPro
     * and isVideo are stored as given, and context must be a PuzzleActivity.
     */
    public static String exportPosterZip(List<View> list, String resourceName, Context context, boolean isPro, boolean isVideo) {
        File jsonFile = null;
        // The random name keys every output of this call: the folder, the zip, the JSON file and
        // the file names in the remote URLs.
        String resName = TemplateExporter.generateRandomDigits();
        String posterPath = context.getExternalFilesDir("tempates").getAbsolutePath() + File.separator + resName;
        File resDir = new File(posterPath);
        if (!resDir.exists()) resDir.mkdirs();
        JsonObject root = new JsonObject();
        // resourceName is the zip's file name, while templateName further down holds the bare name
        // without the extension.
        root.addProperty("resourceName", resName + ".zip");
        // AppSettings.mode picks between two remote folders for the zip and the preview image. Any
        // mode other than 0 or 1 leaves both URL keys out. These strings only name where the files
        // are expected; this method uploads nothing.
        if(AppSettings.mode == 1) {
            root.addProperty("material-url", "https://uploads.example/posterMake_upload/zip/" + File.separator + resName + ".zip");
            root.addProperty("previewImage-url", "https://uploads.example/posterMake_upload/thumb/" + File.separator + resName + ".jpg");
        }else if(AppSettings.mode == 0) {
            root.addProperty("material-url", "https://uploads.example/posterMake_ui_upload/zip/" + File.separator + resName + ".zip");
            root.addProperty("previewImage-url", "https://uploads.example/posterMake_ui_upload/thumb/" + File.separator + resName + ".jpg");
        }
        // template_flag comes from the activity's getStickerPath. This is a second place where
        // context must be the PuzzleActivity, besides the dynamics step.
        root.addProperty("template_flag", ((PuzzleActivity)context).getStickerPath());
        root.addProperty("comeFrom","user");
        root.addProperty("isPro",isPro);
        root.addProperty("isVideo",isVideo);
        // The canvas size comes from the first view in the list and passes through pxToDp
        // like the coordinates below. An empty list throws here.
        root.addProperty("viewHeight", DisplayUtils.pxToDp(context, (list.get(0).getHeight())));
        root.addProperty("viewWidth", DisplayUtils.pxToDp(context, (list.get(0).getWidth())));
        // template_time uses the pattern year, month, day, underscore, hour, minute, second, in
        // the device's default time zone and locale.
        root.addProperty("template_time", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));

        JsonObject page = new JsonObject();
        JsonArray pagesArr = new JsonArray();
        JsonArray element = new JsonArray();
        // templateName is the random name itself, matching the folder name.
        page.addProperty("templateName", resName);

        // The same six-way type dispatch as in exportTemplateJson, except that copies go to
        // posterPath and most position and size values are converted.
        for (int i = 0; i < list.size(); i++) {
            // StickerView
            if (list.get(i) instanceof StickerView) {
                //JsonObject，可用于将 JSON 字符串解析为 JsonObject 对象，进而获取 JSON 字符串中的每个字段和子字段等
                StickerView stickerView = (StickerView) list.get(i);
                JsonObject stickerViewJsonObject = new JsonObject();
                JsonArray mFillColorArr = new JsonArray();
                stickerViewJsonObject.addProperty("type", "stickerview");
                stickerViewJsonObject.addProperty("correctSequence", true);
                // Unlike exportTemplateJson, every coordinate here goes through DisplayUtils.pxToDp.
                // Values from this method and from the other methods are not interchangeable.
                stickerViewJsonObject.addProperty("x1", String.valueOf(DisplayUtils.pxToDp(context,stickerView.getX1())));
                stickerViewJsonObject.addProperty("y1", String.valueOf(DisplayUtils.pxToDp(context,stickerView.getY1())));
                stickerViewJsonObject.addProperty("x2", String.valueOf(DisplayUtils.pxToDp(context,stickerView.getX2())));
                stickerViewJsonObject.addProperty("y2", String.valueOf(DisplayUtils.pxToDp(context,stickerView.getY2())));
                stickerViewJsonObject.addProperty("x3", String.valueOf(DisplayUtils.pxToDp(context,stickerView.getX3())));
                stickerViewJsonObject.addProperty("y3", String.valueOf(DisplayUtils.pxToDp(context,stickerView.getY3())));
                stickerViewJsonObject.addProperty("x4", String.valueOf(DisplayUtils.pxToDp(context,stickerView.getX4())));
                stickerViewJsonObject.addProperty("y4", String.valueOf(DisplayUtils.pxToDp(context,stickerView.getY4())));
                stickerViewJsonObject.addProperty("isFromNetPhoto", stickerView.isFromNetPhoto());
                // The picture is handled as in exportTemplateJson: a non-null picture is copied
                // into posterPath under its file name, and the copy's path is recorded. The JSON
                // therefore holds an absolute device path, not a path relative to the zip's
                // contents.
                if (stickerView.getPictureResource() != null && !stickerView.isFromSticker()) {
                    copyFile(context, stickerView.getPictureResource(), posterPath + File.separator + stickerView.getPictureResource().substring(stickerView.getPictureResource().lastIndexOf("/") + 1));
                    stickerViewJsonObject.addProperty("PictureResource", posterPath + File.separator + stickerView.getPictureResource().substring(stickerView.getPictureResource().lastIndexOf("/") + 1));
                } else if (stickerView.getPictureResource() != null && stickerView.isFromSticker()) {
                    copyFile(context, stickerView.getPictureResource(), posterPath + File.separator + stickerView.getPictureResource().substring(stickerView.getPictureResource().lastIndexOf("/") + 1));
                    stickerViewJsonObject.addProperty("PictureResource", posterPath + File.separator + stickerView.getPictureResource().substring(stickerView.getPictureResource().lastIndexOf("/") + 1));
                } else {
                    stickerViewJsonObject.addProperty("PictureResource", String.valueOf(stickerView.getPictureResource()));
                }
                // finalRotation is written as a string and is not converted.
                stickerViewJsonObject.addProperty("finalRotation", String.valueOf(stickerView.getFinalRotation()));
                stickerViewJsonObject.addProperty("isFromTemplate", stickerView.isFromTemplate());
                stickerViewJsonObject.addProperty("isBackground", stickerView.getIsBackground());
                stickerViewJsonObject.addProperty("isEdited", stickerView.isEdited());
                stickerViewJsonObject.addProperty("isFromColor", stickerView.isFromColor());
                stickerViewJsonObject.addProperty("isFromFilter", false);
                stickerViewJsonObject.addProperty("isFromGraph", stickerView.isFromGraph());
                stickerViewJsonObject.addProperty("isDrawSvg", stickerView.isDrawSvg());
                stickerViewJsonObject.addProperty("isRemainFrame", stickerView.isRemainFrame());
                stickerViewJsonObject.addProperty("forbidEmbed", stickerView.isForbidEmbed());
                // theViewWidth is written without pxToDp, unlike the coordinates above.
                stickerViewJsonObject.addProperty("theViewWidth", stickerView.getTheViewWidth());
                stickerViewJsonObject.addProperty("isFromUGCpackage", true);
                stickerViewJsonObject.addProperty("isMirror", stickerView.getIsMirror());
                stickerViewJsonObject.addProperty("isVerticalMirror", stickerView.getIsVerticalMirror());

                // The border width and corner radii go through the same DisplayUtils.pxToDp as the
                // coordinates. Colors, the effect mode and shapeScale are written unchanged.
                stickerViewJsonObject.addProperty("shapeBorderWidth", DisplayUtils.pxToDp(context,stickerView.getSticker().getOutlineWidth()));
                stickerViewJsonObject.addProperty("shapeBorderRadius", DisplayUtils.pxToDp(context,stickerView.getSticker().getShapeRadius()));
                JsonArray corners = new JsonArray();
                // The radii keep the slot order radius0, radius1, radius3, radius2 used by the
                // other methods, so readers can use one mapping for all outputs.
                corners.add(DisplayUtils.pxToDp(context,stickerView.getSticker().getCornerRadius0()));
                corners.add(DisplayUtils.pxToDp(context,stickerView.getSticker().getCornerRadius1()));
                corners.add(DisplayUtils.pxToDp(context,stickerView.getSticker().getCornerRadius3()));
                corners.add(DisplayUtils.pxToDp(context,stickerView.getSticker().getCornerRadius2()));
                stickerViewJsonObject.add("shapeRectBorderRadius", corners);
                stickerViewJsonObject.addProperty("shapeBorderColor", stickerView.getSticker().getOutlineColor());
                stickerViewJsonObject.addProperty("shapeBorderEffectMode", stickerView.getSticker().getDashStyle());
                stickerViewJsonObject.addProperty("shapeScale", stickerView.getSticker().getScale());
                stickerViewJsonObject.addProperty("fontColor", String.valueOf(stickerView.getSticker().getColorHex()));
                stickerViewJsonObject.addProperty("startGradientColor", String.valueOf(stickerView.getSticker().getTextGradientStart()));
                stickerViewJsonObject.addProperty("endGradientColor", String.valueOf(stickerView.getSticker().getTextGradientEnd()));
                stickerViewJsonObject.addProperty("font", String.valueOf(stickerView.getSticker().getFontPath()));
                // Unlike the other methods, the sticker fontSize here also passes through
                // DisplayUtils.pxToDp.
                stickerViewJsonObject.addProperty("fontSize", DisplayUtils.pxToDp(context, stickerView.getSticker().getTextSize()));
                stickerViewJsonObject.addProperty("isBold", stickerView.getSticker().isBold());
                stickerViewJsonObject.addProperty("isUnderLine", stickerView.getSticker().isUnderline());
                stickerViewJsonObject.addProperty("isDeleteLine", stickerView.getSticker().isStrikeThrough());
                // skew and the spacing values below are written unconverted.
                stickerViewJsonObject.addProperty("skew", stickerView.getSticker().getSkewX());
                stickerViewJsonObject.addProperty("align", stickerView.getSticker().getAlignString());
                stickerViewJsonObject.addProperty("textcontent", String.valueOf(stickerView.getSticker().getText()));
                stickerViewJsonObject.addProperty("letterSpacing", stickerView.getSticker().getLetterSpacing());
                stickerViewJsonObject.addProperty("spacingAdd", stickerView.getSticker().getLineSpacingAdd());
                stickerViewJsonObject.addProperty("spacingMult", stickerView.getSticker().getLineSpacingMultiplier());
                // The shadow, stroke and blur sizes are written without pxToDp, unlike fontSize
                // above.
                stickerViewJsonObject.addProperty("shadowRadius", stickerView.getSticker().getShadowRadius());
                stickerViewJsonObject.addProperty("shadowX", stickerView.getSticker().getShadowDx());
                stickerViewJsonObject.addProperty("shadowY", stickerView.getSticker().getShadowDy());
                stickerViewJsonObject.addProperty("shadowColor", stickerView.getSticker().getTextShadowColor());
                stickerViewJsonObject.addProperty("strokeSize", stickerView.getSticker().getStrokeWidth());
                stickerViewJsonObject.addProperty("strokeColor", stickerView.getSticker().getStrokeColor());
                stickerViewJsonObject.addProperty("blurSize", stickerView.getSticker().getBlurWidth());
                stickerViewJsonObject.addProperty("blurColor", stickerView.getSticker().getBlurColor());
                // As in exportTemplateJson, a photo sticker's null font path is skipped, so its
                // entry has no "fontPath" key.
                try {
                if (stickerView.getSticker().getFontPath().startsWith("fonts"))
                    copyAssetsDir(context, stickerView.getSticker().getFontPath(), posterPath + File.separator + stickerView.getSticker().getFontPath().substring(stickerView.getSticker().getFontPath().lastIndexOf("/") + 1));
                else
                    copyFile(context, stickerView.getSticker().getFontPath(), posterPath + File.separator + stickerView.getSticker().getFontPath().substring(stickerView.getSticker().getFontPath().lastIndexOf("/") + 1));
                stickerViewJsonObject.addProperty("fontPath", posterPath + File.separator + stickerView.getSticker().getFontPath().substring(stickerView.getSticker().getFontPath().lastIndexOf("/") + 1));
                } catch (Exception exception) {}
                stickerViewJsonObject.addProperty("isShapeStyle", stickerView.isShapeStyle());
                // As in the other methods, a shape-style sticker needs a first layer, and this
                // line has no try around it.
                if (stickerView.isShapeStyle())
                    stickerViewJsonObject.addProperty("shapeSvgName", stickerView.getSticker().getLayers().get(0).getLabel());
                stickerViewJsonObject.addProperty("bendingValue", stickerView.getSticker().getCurveOffset());
                stickerViewJsonObject.addProperty("bendingValueOffsetX", stickerView.getSticker().getPathHOffset());
                stickerViewJsonObject.addProperty("bendingValueOffsetY", stickerView.getSticker().getPathVOffset());
                stickerViewJsonObject.addProperty("strokeStylePosition", stickerView.getSticker().getStrokeStylePosition());
                stickerViewJsonObject.addProperty("artStylePosition", stickerView.getSticker().getArtStylePosition());
                stickerViewJsonObject.addProperty("bubbleStylePosition", stickerView.getSticker().getBubbleStylePosition());
                stickerViewJsonObject.addProperty("imageBorderColor", stickerView.getSticker().getBorderColor());
                // imageBorderWidth and imageBorderRadius stay unconverted here, while
                // shapeBorderWidth and the corner radii above were converted.
                stickerViewJsonObject.addProperty("imageBorderWidth", stickerView.getSticker().getBorderWidth());
                stickerViewJsonObject.addProperty("imageBorderRadius", stickerView.getSticker().getCornerRadius());
                // Sticker entries from this method carry no isEnable or groupId keys, unlike those
                // from exportTemplateJson.
                stickerViewJsonObject.addProperty("gradientType", stickerView.getSticker().getGradientType());
                stickerViewJsonObject.addProperty("gradientStartColor", stickerView.getSticker().getGradientStartColor());
                stickerViewJsonObject.addProperty("gradientEndColor", stickerView.getSticker().getGradientEndColor());
                stickerViewJsonObject.addProperty("imageShadowType", stickerView.getSticker().getFillMode());
                stickerViewJsonObject.addProperty("imageShadowOffsetX", stickerView.getSticker().getBitmapOffsetX());
                stickerViewJsonObject.addProperty("imageShadowOffsetY", stickerView.getSticker().getBitmapOffsetY());
                stickerViewJsonObject.addProperty("imageShadowOffsetZ", stickerView.getSticker().getExtraWidth());
                stickerViewJsonObject.addProperty("imageShadowColor", stickerView.getSticker().getMaskColor());
                stickerViewJsonObject.addProperty("imageShadowScale", stickerView.getSticker().getBitmapScale());
                stickerViewJsonObject.addProperty("imageShadowBlurRadius", stickerView.getSticker().getMaskBlurRadius());
                stickerViewJsonObject.addProperty("imageShadowAlpha", stickerView.getSticker().getMaskAlpha());
                JsonArray mBitmapPathArray = new JsonArray();
                // The graph bitmaps are copied into posterPath and so end up in the zip. Their
                // recorded paths are absolute device paths.
                for (int q = 0; q < stickerView.getShapePathList().size(); q++) {
                    JsonObject mMBitmapPathJsonObject = new JsonObject();
                    copyFile(context, stickerView.getShapePathList().get(q), posterPath + File.separator + stickerView.getShapePathList().get(q).substring(stickerView.getShapePathList().get(q).lastIndexOf("/") + 1));
                    mMBitmapPathJsonObject.addProperty("graphBitmapPath", posterPath + File.separator + stickerView.getShapePathList().get(q).substring(stickerView.getShapePathList().get(q).lastIndexOf("/") + 1));
                    mBitmapPathArray.add(mMBitmapPathJsonObject);
                }
                stickerViewJsonObject.add("graphBitmapPathArray", mBitmapPathArray);
                // The embed PNG is written into posterPath, so the zip packs it. embedMatrixValues
                // are stored unconverted, translations included.
                if (stickerView.isEmbed()) {
                    Bitmap bitmap = stickerView.getEmbedBitmap();
                    String outPath = posterPath + File.separator + "Embed_" + System.currentTimeMillis() + ".png";
                    File outPathFile = new File(outPath);
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPathFile));
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    stickerViewJsonObject.addProperty("isEmbedded", true);
                    stickerViewJsonObject.addProperty("embedBitmapPath", outPath);
                    Matrix matrix = stickerView.getEmbedMatrix();
                    float[] values = new float[9];
                    matrix.getValues(values);
                    JsonArray embedMatrixJsonArray = new JsonArray();
                    for (int p = 0; p < 9; p++) {
                        embedMatrixJsonArray.add(values[p]);
                    }
                    stickerViewJsonObject.add("embedMatrixValues", embedMatrixJsonArray);
                } else stickerViewJsonObject.addProperty("isEmbedded", false);

                // As before, a null fill-colour list still yields an empty fillColorArray.
                if (stickerView.getFillColorList() != null) {
                    for (int w = 0; w < stickerView.getFillColorList().size(); w++) {
                        JsonObject mFillColorJsonObject = new JsonObject();
                        mFillColorJsonObject.addProperty("fillColor", stickerView.getFillColorList().get(w));
                        mFillColorArr.add(mFillColorJsonObject);
                    }
                }
                stickerViewJsonObject.add("fillColorArray", mFillColorArr);

                stickerViewJsonObject.addProperty("color", stickerView.getColor());
                stickerViewJsonObject.addProperty("transparency", stickerView.getTransparency());
                stickerViewJsonObject.addProperty("templateResource", stickerView.getTemplateResource());
                stickerViewJsonObject.addProperty("isFromSticker", stickerView.isFromSticker());
                element.add(stickerViewJsonObject);
            }
            // StickerTextView
            else if (list.get(i) instanceof StickerTextView) {
                StickerTextView stickerTextView = (StickerTextView) list.get(i);
                JsonObject stickerTextViewJsonObject = new JsonObject();
                stickerTextViewJsonObject.addProperty("type", "stickertextview");
                // Text corners are converted with DisplayUtils.pxToDp before being turned into
                // strings.
                stickerTextViewJsonObject.addProperty("x1", String.valueOf(DisplayUtils.pxToDp(context, stickerTextView.getX1())));
                stickerTextViewJsonObject.addProperty("y1", String.valueOf(DisplayUtils.pxToDp(context, stickerTextView.getY1())));
                stickerTextViewJsonObject.addProperty("x2", String.valueOf(DisplayUtils.pxToDp(context, stickerTextView.getX2())));
                stickerTextViewJsonObject.addProperty("y2", String.valueOf(DisplayUtils.pxToDp(context, stickerTextView.getY2())));
                stickerTextViewJsonObject.addProperty("x3", String.valueOf(DisplayUtils.pxToDp(context, stickerTextView.getX3())));
                stickerTextViewJsonObject.addProperty("y3", String.valueOf(DisplayUtils.pxToDp(context, stickerTextView.getY3())));
                stickerTextViewJsonObject.addProperty("x4", String.valueOf(DisplayUtils.pxToDp(context, stickerTextView.getX4())));
                stickerTextViewJsonObject.addProperty("y4", String.valueOf(DisplayUtils.pxToDp(context, stickerTextView.getY4())));
                stickerTextViewJsonObject.addProperty("fontColor", String.valueOf(stickerTextView.getFontColor()));
                stickerTextViewJsonObject.addProperty("startGradientColor", String.valueOf(stickerTextView.getStartGradientColor()));
                stickerTextViewJsonObject.addProperty("endGradientColor", String.valueOf(stickerTextView.getEndGradientColor()));
                stickerTextViewJsonObject.addProperty("font", String.valueOf(stickerTextView.getFontPath()));
                Matrix matrix = stickerTextView.getMarkMatrix();
                float[] values = new float[9];
                matrix.getValues(values);
                // The scale is recovered from the mark matrix exactly as in exportTemplateJson,
                // and a zero result becomes 1.
                double degree = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
                float scale = (float) (values[Matrix.MSCALE_X] / Math.cos(Math.toRadians(degree)));
                if (scale == 0 || scale == -0) {
                    scale = 1;
                }
                // The scaled size is then passed through DisplayUtils.pxToDp, the same as the
                // coordinates. A size of 24 under scale 2 becomes q(48).
                stickerTextViewJsonObject.addProperty("fontSize", DisplayUtils.pxToDp(context, stickerTextView.getFontSize() * scale));
                stickerTextViewJsonObject.addProperty("isBold", stickerTextView.getIsBold());
                stickerTextViewJsonObject.addProperty("isUnderLine", stickerTextView.getIsUnderLine());
                stickerTextViewJsonObject.addProperty("isDeleteLine", stickerTextView.getIsDeleteLine());
                stickerTextViewJsonObject.addProperty("skew", stickerTextView.getSkewX());
                stickerTextViewJsonObject.addProperty("align", stickerTextView.getAlign());
                // offsetX and offsetY are written unconverted, unlike fontSize and the
                // coordinates.
                stickerTextViewJsonObject.addProperty("offsetX", stickerTextView.getOffsetX());
                stickerTextViewJsonObject.addProperty("offsetY", stickerTextView.getOffsetY());
                stickerTextViewJsonObject.addProperty("textcontent", String.valueOf(stickerTextView.getText()));
                stickerTextViewJsonObject.addProperty("isEdited", stickerTextView.isEdited());
                stickerTextViewJsonObject.addProperty("letterSpacing", stickerTextView.getLetterSpacing());
                stickerTextViewJsonObject.addProperty("spacingAdd", stickerTextView.getSpacingAdd());
                stickerTextViewJsonObject.addProperty("spacingMult", stickerTextView.getspacingMult());
                // The shadow, stroke and blur values are written unconverted in this method.
                stickerTextViewJsonObject.addProperty("shadowRadius", stickerTextView.getShadowRadius());
                stickerTextViewJsonObject.addProperty("shadowX", stickerTextView.getShadowX());
                stickerTextViewJsonObject.addProperty("shadowY", stickerTextView.getShadowY());
                stickerTextViewJsonObject.addProperty("shadowColor", stickerTextView.getShadowColor());
                stickerTextViewJsonObject.addProperty("strokeSize", stickerTextView.getStrokeSize());
                stickerTextViewJsonObject.addProperty("strokeColor", stickerTextView.getStrokeColor());
                stickerTextViewJsonObject.addProperty("blurSize", stickerTextView.getBlurSize());
                stickerTextViewJsonObject.addProperty("blurColor", stickerTextView.getBlurColor());
                // The width gets the same treatment as fontSize: it is scaled first and then
                // passed through DisplayUtils.pxToDp.
                stickerTextViewJsonObject.addProperty("calculateTextWidth", String.valueOf(DisplayUtils.pxToDp(context, stickerTextView.getCalculateTextWidth() * scale)));
                stickerTextViewJsonObject.addProperty("bendingValue", stickerTextView.getBendingValue());
                stickerTextViewJsonObject.addProperty("bendingValueOffsetX", stickerTextView.getBendingOffsetXValue());
                stickerTextViewJsonObject.addProperty("bendingValueOffsetY", stickerTextView.getBendingOffsetYValue());
                // The bubble values are copied unconverted. Only the corners, fontSize and
                // calculateTextWidth of a text entry pass through pxToDp.
                stickerTextViewJsonObject.addProperty("bubbleId", stickerTextView.getBubbleId());
                stickerTextViewJsonObject.addProperty("bubbleShowLeft", stickerTextView.getBubbleShowLeft());
                stickerTextViewJsonObject.addProperty("bubbleShowTop", stickerTextView.getBubbleShowTop());
                stickerTextViewJsonObject.addProperty("bubbleShowWidth", stickerTextView.getBubbleShowWidth());
                stickerTextViewJsonObject.addProperty("strokeStylePosition", stickerTextView.getStrokeStylePosition());
                stickerTextViewJsonObject.addProperty("artStylePosition", stickerTextView.getArtStylePosition());
                stickerTextViewJsonObject.addProperty("bubbleStylePosition", stickerTextView.getBubbleStylePosition());
                stickerTextViewJsonObject.addProperty("textBackgroundColor", stickerTextView.getTextBackgroundColor());
                stickerTextViewJsonObject.addProperty("textBackgroundAlpha", stickerTextView.getTextBackgroundAlpha());
                stickerTextViewJsonObject.addProperty("textBgCornerRadius", stickerTextView.getTextBgCornerRadius());
                // The font is copied into posterPath, from the assets when the path starts with
                // "fonts" and as a file otherwise, so it is packed into the zip.
                if (stickerTextView.getFontPath().startsWith("fonts"))
                    copyAssetsDir(context, stickerTextView.getFontPath(), posterPath + File.separator + stickerTextView.getFontPath().substring(stickerTextView.getFontPath().lastIndexOf("/") + 1));
                else
                    copyFile(context, stickerTextView.getFontPath(), posterPath + File.separator + stickerTextView.getFontPath().substring(stickerTextView.getFontPath().lastIndexOf("/") + 1));
                // fontPath records the copy's absolute device path inside posterPath.
                stickerTextViewJsonObject.addProperty("fontPath", posterPath + File.separator + stickerTextView.getFontPath().substring(stickerTextView.getFontPath().lastIndexOf("/") + 1));
                // As for stickers, isFromUGCpackage is the constant true in this export.
                stickerTextViewJsonObject.addProperty("theViewWidth", stickerTextView.getTheViewWidth());
                stickerTextViewJsonObject.addProperty("isFromUGCpackage", true);
                element.add(stickerTextViewJsonObject);
            }
            // VideoTextureView
            else if (list.get(i) instanceof VideoTextureView) {
                // Video entries from this method end after filePath. They carry no isEnable,
                // clipStartTime, clipEndTime or groupId keys, unlike those from
                // exportTemplateJson.
                VideoTextureView videoTextureView = (VideoTextureView) list.get(i);
                JsonObject videoTextureViewJsonObject = new JsonObject();
                JsonArray matrixValueJsonArray = new JsonArray();
                videoTextureViewJsonObject.addProperty("type", "videotextureview");
                float[] matrixValues = videoTextureView.getMatrixValue();
                for (int l = 0; l < matrixValues.length; l++) {
                    JsonObject matrixValueJsonObject = new JsonObject();
                    // As in exportTemplateJson, translation slots 2 and 5 are converted with px2dp
                    // and the rest are written unchanged. The coordinates above are not passed
                    // through DisplayUtils.pxToDp.
                    if (l == Matrix.MTRANS_X || l == Matrix.MTRANS_Y) {
                        matrixValueJsonObject.addProperty("value", DensityUtil.pxToDp(matrixValues[l]));
                    } else {
                        matrixValueJsonObject.addProperty("value", matrixValues[l]);
                    }
                    matrixValueJsonArray.add(matrixValueJsonObject);
                }
                videoTextureViewJsonObject.add("matrixValue", matrixValueJsonArray);
                videoTextureViewJsonObject.addProperty("left", DensityUtil.pxToDp(videoTextureView.getTextureLeft()));
                videoTextureViewJsonObject.addProperty("top", DensityUtil.pxToDp(videoTextureView.getTextureTop()));
                videoTextureViewJsonObject.addProperty("scale", videoTextureView.getTextureScale());
                videoTextureViewJsonObject.addProperty("degree", videoTextureView.getTextureDegree());
                videoTextureViewJsonObject.addProperty("theViewWidth", videoTextureView.getTheViewWidth());
                // The video file is copied into posterPath, so it becomes part of the zip.
                copyFile(context, videoTextureView.getFilePath(), posterPath + File.separator + videoTextureView.getFilePath().substring(videoTextureView.getFilePath().lastIndexOf("/") + 1));
                videoTextureViewJsonObject.addProperty("filePath", posterPath + File.separator + videoTextureView.getFilePath().substring(videoTextureView.getFilePath().lastIndexOf("/") + 1));
                element.add(videoTextureViewJsonObject);
            }
            // PhotoView
            else if (list.get(i) instanceof PhotoView) {
                PhotoView photoView = (PhotoView) list.get(i);
                JsonObject photoJsonObject = new JsonObject();
                photoJsonObject.addProperty("type", "photoview");
                // Photo coordinates also pass through DisplayUtils.pxToDp. The picture copy and the
                // empty-path rule match exportTemplateJson.
                photoJsonObject.addProperty("x1", String.valueOf(DisplayUtils.pxToDp(context, photoView.getX1())));
                photoJsonObject.addProperty("y1", String.valueOf(DisplayUtils.pxToDp(context, photoView.getY1())));
                photoJsonObject.addProperty("x2", String.valueOf(DisplayUtils.pxToDp(context, photoView.getX2())));
                photoJsonObject.addProperty("y2", String.valueOf(DisplayUtils.pxToDp(context, photoView.getY2())));
                photoJsonObject.addProperty("x3", String.valueOf(DisplayUtils.pxToDp(context, photoView.getX3())));
                photoJsonObject.addProperty("y3", String.valueOf(DisplayUtils.pxToDp(context, photoView.getY3())));
                photoJsonObject.addProperty("x4", String.valueOf(DisplayUtils.pxToDp(context, photoView.getX4())));
                photoJsonObject.addProperty("y4", String.valueOf(DisplayUtils.pxToDp(context, photoView.getY4())));
                if (!TextUtils.isEmpty(photoView.getResourcePath())) {
                    copyFile(context, photoView.getResourcePath(), posterPath + File.separator + photoView.getResourcePath().substring(photoView.getResourcePath().lastIndexOf("/") + 1));
                    photoJsonObject.addProperty("PictureResource", posterPath + File.separator + photoView.getResourcePath().substring(photoView.getResourcePath().lastIndexOf("/") + 1));
                } else {
                    photoJsonObject.addProperty("PictureResource", "");
                }
                // The photo flags and gradient fields are written exactly as in
                // exportTemplateJson, unconverted.
                photoJsonObject.addProperty("isFromNetPhoto", photoView.isFromNetPhoto());
                photoJsonObject.addProperty("isFromTemplate", photoView.isFromTemplate());
                photoJsonObject.addProperty("isEdited", photoView.isEdited());
                photoJsonObject.addProperty("isFromColor", photoView.isFromColor());
                photoJsonObject.addProperty("isFromGradient", photoView.isFromGradient());
                photoJsonObject.addProperty("gradientResId", photoView.getGradientResId());
                photoJsonObject.addProperty("isFromFilter", photoView.isFromFilter());
                photoJsonObject.addProperty("color", photoView.getColor());
                photoJsonObject.addProperty("templateResource", photoView.getTemplateResource());
                // scale is the photo view's own value and is not converted.
                photoJsonObject.addProperty("scale", photoView.getScale());
                photoJsonObject.addProperty("isFromUGCpackage", true);
                photoJsonObject.addProperty("gradientType", photoView.getGradientType());
                photoJsonObject.addProperty("gradientStartColor", photoView.getGradientStartColor());
                photoJsonObject.addProperty("gradientEndColor", photoView.getGradientEndColor());
                element.add(photoJsonObject);
            }
            // PuzzleView
            else if (list.get(i) instanceof PuzzleView) {
                PuzzleView puzzleView = (PuzzleView) list.get(i);
                JsonObject puzzleViewJSON = new JsonObject();
                JsonArray puzzlePieceJSON = new JsonArray();
                puzzleViewJSON.addProperty("type", "puzzleView");
                puzzleViewJSON.addProperty("itemTheme", puzzleView.getItemTheme());
                puzzleViewJSON.addProperty("bitmapCount", puzzleView.getBitmapNumber());
                // The puzzle layout settings, including the progress values and theViewWidth, are
                // not converted. Only the piece corners below are.
                puzzleViewJSON.addProperty("borderProgress", puzzleView.getBorderProgress());
                puzzleViewJSON.addProperty("cornerProgress", puzzleView.getCornerProgress());
                puzzleViewJSON.addProperty("marginProgress", puzzleView.getMarginProgress());
                puzzleViewJSON.addProperty("backgroundColor", puzzleView.getStringBackColor());
                puzzleViewJSON.addProperty("theViewWidth", puzzleView.getTheViewWidth());
                for (int j = 0; j < puzzleView.getPuzzlePieces().size(); j++) {
                    JsonObject puzzlePieceJsonObject = new JsonObject();
                    // Puzzle piece corners go through DisplayUtils.pxToDp. bitmapPath is replaced by the
                    // copied path when it is non-null.
                    puzzlePieceJsonObject.addProperty("x1", String.valueOf(DisplayUtils.pxToDp(context, ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner0X())));
                    puzzlePieceJsonObject.addProperty("y1", String.valueOf(DisplayUtils.pxToDp(context, ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner0Y())));
                    puzzlePieceJsonObject.addProperty("x2", String.valueOf(DisplayUtils.pxToDp(context, ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner1X())));
                    puzzlePieceJsonObject.addProperty("y2", String.valueOf(DisplayUtils.pxToDp(context, ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner1Y())));
                    puzzlePieceJsonObject.addProperty("x3", String.valueOf(DisplayUtils.pxToDp(context, ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner2X())));
                    puzzlePieceJsonObject.addProperty("y3", String.valueOf(DisplayUtils.pxToDp(context, ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner2Y())));
                    puzzlePieceJsonObject.addProperty("x4", String.valueOf(DisplayUtils.pxToDp(context, ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner3X())));
                    puzzlePieceJsonObject.addProperty("y4", String.valueOf(DisplayUtils.pxToDp(context, ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner3Y())));
                    puzzlePieceJsonObject.addProperty("isColor", ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).isColor());
                    puzzlePieceJsonObject.addProperty("stringColor", ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getStringColor());
                    puzzlePieceJsonObject.addProperty("bitmapPath", ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath());
                    if (((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath() != null) {
                        copyFile(context, ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath(), posterPath + File.separator + ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath().substring(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath().lastIndexOf("/") + 1));
                        puzzlePieceJsonObject.addProperty("bitmapPath",posterPath + File.separator + ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath().substring(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath().lastIndexOf("/") + 1));
                    }
                    puzzlePieceJSON.add(puzzlePieceJsonObject);
                }
                puzzleViewJSON.add("puzzlePiecesArray", puzzlePieceJSON);
                element.add(puzzleViewJSON);
            }
            // FreePathView
            else if (list.get(i) instanceof FreePathView) {
                FreePathView freePathView = (FreePathView) list.get(i);
                JsonObject freePathViewJSON = new JsonObject();
                JsonArray freePathPieceJSON = new JsonArray();
                freePathViewJSON.addProperty("type", "freePathView");
                freePathViewJSON.addProperty("CollageLayoutModelPosition", freePathView.getPosition());
                freePathViewJSON.addProperty("borderProgress", freePathView.getBorderProgress());
                freePathViewJSON.addProperty("cornerProgress", freePathView.getCornerProgress());
                freePathViewJSON.addProperty("marginProgress", freePathView.getMarginProgress());
                freePathViewJSON.addProperty("backgroundColor", freePathView.getStringBackColor());
                freePathViewJSON.addProperty("theViewWidth", freePathView.getTheViewWidth());
                for (int j = 0; j < freePathView.getFreePathPieces().size(); j++) {
                    JsonObject freePathPieceJsonObject = new JsonObject();
                    // Free-path corners go through DisplayUtils.pxToDp like puzzle corners. The
                    // key mapping from isSelected, getLabel and getPieceTag is the same as in
                    // exportTemplateJson.
                    freePathPieceJsonObject.addProperty("x1", String.valueOf(DisplayUtils.pxToDp(context, freePathView.getFreePathPieces().get(j).getCorner0X())));
                    freePathPieceJsonObject.addProperty("y1", String.valueOf(DisplayUtils.pxToDp(context, freePathView.getFreePathPieces().get(j).getCorner0Y())));
                    freePathPieceJsonObject.addProperty("x2", String.valueOf(DisplayUtils.pxToDp(context, freePathView.getFreePathPieces().get(j).getCorner1X())));
                    freePathPieceJsonObject.addProperty("y2", String.valueOf(DisplayUtils.pxToDp(context, freePathView.getFreePathPieces().get(j).getCorner1Y())));
                    freePathPieceJsonObject.addProperty("x3", String.valueOf(DisplayUtils.pxToDp(context, freePathView.getFreePathPieces().get(j).getCorner2X())));
                    freePathPieceJsonObject.addProperty("y3", String.valueOf(DisplayUtils.pxToDp(context, freePathView.getFreePathPieces().get(j).getCorner2Y())));
                    freePathPieceJsonObject.addProperty("x4", String.valueOf(DisplayUtils.pxToDp(context, freePathView.getFreePathPieces().get(j).getCorner3X())));
                    freePathPieceJsonObject.addProperty("y4", String.valueOf(DisplayUtils.pxToDp(context, freePathView.getFreePathPieces().get(j).getCorner3Y())));
                    freePathPieceJsonObject.addProperty("isColor", freePathView.getFreePathPieces().get(j).isSelected());
                    freePathPieceJsonObject.addProperty("stringColor", freePathView.getFreePathPieces().get(j).getLabel());
                    freePathPieceJsonObject.addProperty("bitmapPath", freePathView.getFreePathPieces().get(j).getPieceTag());
                    // A non-null piece tag is copied into posterPath, where the zip picks it up,
                    // and the key is then set to the copy's path.
                    if (freePathView.getFreePathPieces().get(j).getPieceTag() != null) {
                        copyFile(context, freePathView.getFreePathPieces().get(j).getPieceTag(), posterPath + File.separator + freePathView.getFreePathPieces().get(j).getPieceTag().substring(freePathView.getFreePathPieces().get(j).getPieceTag().lastIndexOf("/") + 1));
                        freePathPieceJsonObject.addProperty("bitmapPath", posterPath + File.separator + freePathView.getFreePathPieces().get(j).getPieceTag().substring(freePathView.getFreePathPieces().get(j).getPieceTag().lastIndexOf("/") + 1));
                    }
                    freePathPieceJSON.add(freePathPieceJsonObject);
                }
                freePathViewJSON.add("freePathPiecesArray", freePathPieceJSON);
                element.add(freePathViewJSON);
            }
        }
        page.add("elements", element);

        // dynamics is built as in exportTemplateJson. The activity cast here comes after every
        // resource has already been copied into posterPath.
        JsonArray dynamicJSON = new JsonArray();
        PuzzleActivity puzzleActivity = (PuzzleActivity) context;
        androidx.collection.ArraySet<Integer> puzzleViewsIndex = puzzleActivity.effectPanelFragment2.getSelectedIndexes();
        SparseIntArray puzzleViewsDynamicNum = puzzleActivity.effectPanelFragment2.getEffectTypes();
        for (int index : puzzleViewsIndex) {
            JsonObject viewObject = new JsonObject();
            viewObject.addProperty("index", index);
            viewObject.addProperty("DynamicNum", puzzleViewsDynamicNum.get(index, 0));
            dynamicJSON.add(viewObject);
        }
        page.add("dynamics", dynamicJSON);

        pagesArr.add(page);
        root.add("page", pagesArr);

        // The JSON goes to a separate PosterMakeUserJson folder as <resName>.json. It is written
        // before the zip is made but lies outside posterPath, so it is never inside the zip.
        File posterJsonHome = context.getExternalFilesDir("PosterMakeUserJson");
        String posterJsonPath = posterJsonHome.getAbsolutePath();
        jsonFile = new File(posterJsonPath + File.separator + resName + ".json");
        try (FileOutputStream fos = new FileOutputStream(jsonFile);
             Writer writer = new OutputStreamWriter(fos, "UTF-8")) {
            // The text is written as UTF-8 through an explicit writer. A failed write is printed,
            // and zipping still goes ahead.
            writer.write(root.toString());
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // zipFolder packs posterPath into the sibling file posterPath + ".zip", which is
            // tempates/<resName>.zip. On failure a short "zip fail" toast is shown, and the name
            // is still returned.
            ZipUtils.zipFolder(posterPath, posterPath + ".zip");
        } catch (Exception e) {
            ToastUtils2.makeText(context, "zip fail", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Only the random name is returned. Callers must rebuild the folder, zip and JSON paths
        // from it with the same folder names used above.
        return resName;
    }

    /**
     * Writes the bitmap to filePath as a JPEG at quality 100, replacing any existing file. JPEG
     * has no alpha channel, so transparent areas are not kept. The parent folder of filePath must
     * already exist, and failures to open or write are only printed.
     */
    public static void saveBitmapFile(Context context, Bitmap bitmap, String filePath) {
        String logMessage = "saveBitmapFile: filePath : " + filePath;
        File file = new File(filePath);
        BufferedOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 导出实体的文件键值对JSON文件
     */
    public static String writeDraftJson(List<View> list, String name, Context context, String outputJsonPath) {
        // Writes a draft JSON that records every path as it stands, without copying. Only embedded
        // sticker bitmaps, which exist only in memory, are saved as PNGs into <external
        // files>/tempates/<name>/. Values are raw, with no px-to-dp conversion.
        // Returns the absolute path of outputJsonPath, and context must be a PuzzleActivity.
        File jsonFile = null;
        // Unlike the export methods, outDir here ends with a separator, so file names such as
        // StickerView_<millis>.png are appended without adding another one.
        String outDir = context.getExternalFilesDir("tempates").getAbsolutePath() + File.separator + name + File.separator;
        // 若没有则创建文件夹
        File resDir = new File(outDir);
        // In this method the folder receives only embedded-sticker PNGs.
        if (!resDir.exists()) resDir.mkdirs();

        JsonObject root = new JsonObject();
        JsonObject page = new JsonObject();
        JsonArray pagesArr = new JsonArray();
        JsonArray element = new JsonArray();

        // The same six-way type dispatch as in the export methods, but no file is copied, and
        // views of other types add no entry.
        for (int i = 0; i < list.size(); i++) {
            // StickerView
            if (list.get(i) instanceof StickerView) {
                //JsonObject，可用于将 JSON 字符串解析为 JsonObject 对象，进而获取 JSON 字符串中的每个字段和子字段等
                StickerView stickerView = (StickerView) list.get(i);
                JsonObject stickerViewJsonObject = new JsonObject();
                JsonArray mFillColorArr = new JsonArray();
                stickerViewJsonObject.addProperty("type", "stickerview");
                stickerViewJsonObject.addProperty("correctSequence", true);
                // The corners are stored as strings of the raw values, with no dp conversion.
                stickerViewJsonObject.addProperty("x1", String.valueOf(stickerView.getX1()));
                stickerViewJsonObject.addProperty("y1", String.valueOf(stickerView.getY1()));
                stickerViewJsonObject.addProperty("x2", String.valueOf(stickerView.getX2()));
                stickerViewJsonObject.addProperty("y2", String.valueOf(stickerView.getY2()));
                stickerViewJsonObject.addProperty("x3", String.valueOf(stickerView.getX3()));
                stickerViewJsonObject.addProperty("y3", String.valueOf(stickerView.getY3()));
                stickerViewJsonObject.addProperty("x4", String.valueOf(stickerView.getX4()));
                stickerViewJsonObject.addProperty("y4", String.valueOf(stickerView.getY4()));
                stickerViewJsonObject.addProperty("isFromNetPhoto", stickerView.isFromNetPhoto());
                // PictureResource keeps the original path as it is, and a null path becomes the
                // string "null".
                stickerViewJsonObject.addProperty("PictureResource", String.valueOf(stickerView.getPictureResource()));
                stickerViewJsonObject.addProperty("finalRotation", String.valueOf(stickerView.getFinalRotation()));
                stickerViewJsonObject.addProperty("isFromTemplate", stickerView.isFromTemplate());
                stickerViewJsonObject.addProperty("isBackground", stickerView.getIsBackground());
                stickerViewJsonObject.addProperty("isEdited", stickerView.isEdited());
                stickerViewJsonObject.addProperty("isFromColor", stickerView.isFromColor());
                stickerViewJsonObject.addProperty("isFromFilter", false);
                stickerViewJsonObject.addProperty("isFromGraph", stickerView.isFromGraph());
                stickerViewJsonObject.addProperty("isDrawSvg", stickerView.isDrawSvg());
                stickerViewJsonObject.addProperty("isRemainFrame", stickerView.isRemainFrame());
                stickerViewJsonObject.addProperty("forbidEmbed", stickerView.isForbidEmbed());
                stickerViewJsonObject.addProperty("theViewWidth", stickerView.getTheViewWidth());
                // isFromUGCpackage comes from the view instead of the constant true the export
                // methods use, so a reloaded draft keeps the view's own flag.
                stickerViewJsonObject.addProperty("isFromUGCpackage", stickerView.isFromUGCpackage());
                stickerViewJsonObject.addProperty("isMirror", stickerView.getIsMirror());
                stickerViewJsonObject.addProperty("isVerticalMirror", stickerView.getIsVerticalMirror());

                // The shape border and corner radii are raw, and the slot order radius0, radius1,
                // radius3, radius2 is kept.
                stickerViewJsonObject.addProperty("shapeBorderWidth", stickerView.getSticker().getOutlineWidth());
                stickerViewJsonObject.addProperty("shapeBorderRadius", stickerView.getSticker().getShapeRadius());
                JsonArray corners = new JsonArray();
                corners.add(stickerView.getSticker().getCornerRadius0());
                corners.add(stickerView.getSticker().getCornerRadius1());
                corners.add(stickerView.getSticker().getCornerRadius3());
                corners.add(stickerView.getSticker().getCornerRadius2());
                stickerViewJsonObject.add("shapeRectBorderRadius", corners);
                stickerViewJsonObject.addProperty("shapeBorderColor", stickerView.getSticker().getOutlineColor());
                stickerViewJsonObject.addProperty("shapeBorderEffectMode", stickerView.getSticker().getDashStyle());
                stickerViewJsonObject.addProperty("shapeScale", stickerView.getSticker().getScale());
                stickerViewJsonObject.addProperty("fontColor", String.valueOf(stickerView.getSticker().getColorHex()));
                stickerViewJsonObject.addProperty("startGradientColor", String.valueOf(stickerView.getSticker().getTextGradientStart()));
                stickerViewJsonObject.addProperty("endGradientColor", String.valueOf(stickerView.getSticker().getTextGradientEnd()));
                stickerViewJsonObject.addProperty("font", String.valueOf(stickerView.getSticker().getFontPath()));
                // The sticker text size is raw and unscaled, as in exportTemplateJson.
                stickerViewJsonObject.addProperty("fontSize", stickerView.getSticker().getTextSize());
                stickerViewJsonObject.addProperty("isBold", stickerView.getSticker().isBold());
                stickerViewJsonObject.addProperty("isUnderLine", stickerView.getSticker().isUnderline());
                stickerViewJsonObject.addProperty("isDeleteLine", stickerView.getSticker().isStrikeThrough());
                stickerViewJsonObject.addProperty("skew", stickerView.getSticker().getSkewX());
                stickerViewJsonObject.addProperty("align", stickerView.getSticker().getAlignString());
                stickerViewJsonObject.addProperty("textcontent", String.valueOf(stickerView.getSticker().getText()));
                stickerViewJsonObject.addProperty("letterSpacing", stickerView.getSticker().getLetterSpacing());
                stickerViewJsonObject.addProperty("spacingAdd", stickerView.getSticker().getLineSpacingAdd());
                stickerViewJsonObject.addProperty("spacingMult", stickerView.getSticker().getLineSpacingMultiplier());
                stickerViewJsonObject.addProperty("shadowRadius", stickerView.getSticker().getShadowRadius());
                stickerViewJsonObject.addProperty("shadowX", stickerView.getSticker().getShadowDx());
                stickerViewJsonObject.addProperty("shadowY", stickerView.getSticker().getShadowDy());
                stickerViewJsonObject.addProperty("shadowColor", stickerView.getSticker().getTextShadowColor());
                stickerViewJsonObject.addProperty("strokeSize", stickerView.getSticker().getStrokeWidth());
                stickerViewJsonObject.addProperty("strokeColor", stickerView.getSticker().getStrokeColor());
                stickerViewJsonObject.addProperty("blurSize", stickerView.getSticker().getBlurWidth());
                stickerViewJsonObject.addProperty("blurColor", stickerView.getSticker().getBlurColor());
                // fontPath is the original path. Gson stores a null path as a JSON null here,
                // while "font" above holds the string "null".
                stickerViewJsonObject.addProperty("fontPath", stickerView.getSticker().getFontPath());
                stickerViewJsonObject.addProperty("isShapeStyle", stickerView.isShapeStyle());
                if (stickerView.isShapeStyle())
                    stickerViewJsonObject.addProperty("shapeSvgName", stickerView.getSticker().getLayers().get(0).getLabel());
                stickerViewJsonObject.addProperty("bendingValue", stickerView.getSticker().getCurveOffset());
                stickerViewJsonObject.addProperty("bendingValueOffsetX", stickerView.getSticker().getPathHOffset());
                stickerViewJsonObject.addProperty("bendingValueOffsetY", stickerView.getSticker().getPathVOffset());
                stickerViewJsonObject.addProperty("strokeStylePosition", stickerView.getSticker().getStrokeStylePosition());
                stickerViewJsonObject.addProperty("artStylePosition", stickerView.getSticker().getArtStylePosition());
                stickerViewJsonObject.addProperty("bubbleStylePosition", stickerView.getSticker().getBubbleStylePosition());
                stickerViewJsonObject.addProperty("imageBorderColor", stickerView.getSticker().getBorderColor());
                stickerViewJsonObject.addProperty("imageBorderWidth", stickerView.getSticker().getBorderWidth());
                stickerViewJsonObject.addProperty("imageBorderRadius", stickerView.getSticker().getCornerRadius());
                stickerViewJsonObject.addProperty("isEnable", stickerView.isEnabled());
                stickerViewJsonObject.addProperty("groupId", stickerView.getGroupId());
                stickerViewJsonObject.addProperty("gradientType", stickerView.getSticker().getGradientType());
                stickerViewJsonObject.addProperty("gradientStartColor", stickerView.getSticker().getGradientStartColor());
                stickerViewJsonObject.addProperty("gradientEndColor", stickerView.getSticker().getGradientEndColor());
                stickerViewJsonObject.addProperty("imageShadowType", stickerView.getSticker().getFillMode());
                stickerViewJsonObject.addProperty("imageShadowOffsetX", stickerView.getSticker().getBitmapOffsetX());
                stickerViewJsonObject.addProperty("imageShadowOffsetY", stickerView.getSticker().getBitmapOffsetY());
                stickerViewJsonObject.addProperty("imageShadowOffsetZ", stickerView.getSticker().getExtraWidth());
                stickerViewJsonObject.addProperty("imageShadowColor", stickerView.getSticker().getMaskColor());
                stickerViewJsonObject.addProperty("imageShadowScale", stickerView.getSticker().getBitmapScale());
                stickerViewJsonObject.addProperty("imageShadowBlurRadius", stickerView.getSticker().getMaskBlurRadius());
                stickerViewJsonObject.addProperty("imageShadowAlpha", stickerView.getSticker().getMaskAlpha());
                JsonArray mBitmapPathArray = new JsonArray();
                for (int q = 0; q < stickerView.getShapePathList().size(); q++) {
                    JsonObject mMBitmapPathJsonObject = new JsonObject();
                    // The graph bitmap paths are recorded as they are, without copying.
                    mMBitmapPathJsonObject.addProperty("graphBitmapPath", stickerView.getShapePathList().get(q));
                    mBitmapPathArray.add(mMBitmapPathJsonObject);
                }
                stickerViewJsonObject.add("graphBitmapPathArray", mBitmapPathArray);
                if (stickerView.isEmbed()) {
                    Bitmap bitmap = stickerView.getEmbedBitmap();
                    // Embedded bitmaps are the one resource written to disk here, as
                    // StickerView_<millis>.png in outDir. Each save makes a new file unless two
                    // saves fall in the same millisecond.
                    String outPath = outDir + "StickerView_" + System.currentTimeMillis() + ".png";
                    File outPathFile = new File(outPath);
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPathFile));
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    stickerViewJsonObject.addProperty("isEmbedded", true);
                    stickerViewJsonObject.addProperty("embedBitmapPath", outPath);
                    Matrix matrix = stickerView.getEmbedMatrix();
                    float[] values = new float[9];
                    matrix.getValues(values);
                    JsonArray embedMatrixJsonArray = new JsonArray();
                    for (int p = 0; p < 9; p++) {
                        embedMatrixJsonArray.add(values[p]);
                    }
                    stickerViewJsonObject.add("embedMatrixValues", embedMatrixJsonArray);
                } else stickerViewJsonObject.addProperty("isEmbedded", false);

                if (stickerView.getFillColorList() != null) {
                    for (int w = 0; w < stickerView.getFillColorList().size(); w++) {
                        JsonObject mFillColorJsonObject = new JsonObject();
                        mFillColorJsonObject.addProperty("fillColor", stickerView.getFillColorList().get(w));
                        mFillColorArr.add(mFillColorJsonObject);
                    }
                }
                stickerViewJsonObject.add("fillColorArray", mFillColorArr);

                stickerViewJsonObject.addProperty("color", stickerView.getColor());
                stickerViewJsonObject.addProperty("transparency", stickerView.getTransparency());
                stickerViewJsonObject.addProperty("templateResource", stickerView.getTemplateResource());
                stickerViewJsonObject.addProperty("isFromSticker", stickerView.isFromSticker());
                element.add(stickerViewJsonObject);
            }
            // StickerTextView
            else if (list.get(i) instanceof StickerTextView) {
                StickerTextView stickerTextView = (StickerTextView) list.get(i);
                JsonObject stickerTextViewJsonObject = new JsonObject();
                stickerTextViewJsonObject.addProperty("type", "stickertextview");
                // Text corners are stored as raw strings.
                stickerTextViewJsonObject.addProperty("x1", String.valueOf(stickerTextView.getX1()));
                stickerTextViewJsonObject.addProperty("y1", String.valueOf(stickerTextView.getY1()));
                stickerTextViewJsonObject.addProperty("x2", String.valueOf(stickerTextView.getX2()));
                stickerTextViewJsonObject.addProperty("y2", String.valueOf(stickerTextView.getY2()));
                stickerTextViewJsonObject.addProperty("x3", String.valueOf(stickerTextView.getX3()));
                stickerTextViewJsonObject.addProperty("y3", String.valueOf(stickerTextView.getY3()));
                stickerTextViewJsonObject.addProperty("x4", String.valueOf(stickerTextView.getX4()));
                stickerTextViewJsonObject.addProperty("y4", String.valueOf(stickerTextView.getY4()));
                stickerTextViewJsonObject.addProperty("fontColor", String.valueOf(stickerTextView.getFontColor()));
                stickerTextViewJsonObject.addProperty("startGradientColor", String.valueOf(stickerTextView.getStartGradientColor()));
                stickerTextViewJsonObject.addProperty("endGradientColor", String.valueOf(stickerTextView.getEndGradientColor()));
                stickerTextViewJsonObject.addProperty("font", String.valueOf(stickerTextView.getFontPath()));
                Matrix matrix = stickerTextView.getMarkMatrix();
                float[] values = new float[9];
                matrix.getValues(values);
                double degree = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
                // Same scale recovery as in the export methods: scale 2 at 30° gives MSCALE_X ≈
                // 1.732, which divided by cos 30° ≈ 0.866 returns 2, and a zero result becomes 1.
                float scale = (float) (values[Matrix.MSCALE_X] / Math.cos(Math.toRadians(degree)));
                if (scale == 0 || scale == -0) {
                    scale = 1;
                }
                // The saved size includes the view scale, so 24 under scale 2 is stored as 48.
                // Unlike exportPosterZip, it is not passed through DisplayUtils.pxToDp.
                stickerTextViewJsonObject.addProperty("fontSize", stickerTextView.getFontSize() * scale);
                stickerTextViewJsonObject.addProperty("isBold", stickerTextView.getIsBold());
                stickerTextViewJsonObject.addProperty("isUnderLine", stickerTextView.getIsUnderLine());
                stickerTextViewJsonObject.addProperty("isDeleteLine", stickerTextView.getIsDeleteLine());
                stickerTextViewJsonObject.addProperty("skew", stickerTextView.getSkewX());
                stickerTextViewJsonObject.addProperty("align", stickerTextView.getAlign());
                stickerTextViewJsonObject.addProperty("offsetX", stickerTextView.getOffsetX());
                stickerTextViewJsonObject.addProperty("offsetY", stickerTextView.getOffsetY());
                stickerTextViewJsonObject.addProperty("textcontent", String.valueOf(stickerTextView.getText()));
                stickerTextViewJsonObject.addProperty("isEdited", stickerTextView.isEdited());
                stickerTextViewJsonObject.addProperty("letterSpacing", stickerTextView.getLetterSpacing());
                stickerTextViewJsonObject.addProperty("spacingAdd", stickerTextView.getSpacingAdd());
                stickerTextViewJsonObject.addProperty("spacingMult", stickerTextView.getspacingMult());
                stickerTextViewJsonObject.addProperty("shadowRadius", stickerTextView.getShadowRadius());
                stickerTextViewJsonObject.addProperty("shadowX", stickerTextView.getShadowX());
                stickerTextViewJsonObject.addProperty("shadowY", stickerTextView.getShadowY());
                stickerTextViewJsonObject.addProperty("shadowColor", stickerTextView.getShadowColor());
                stickerTextViewJsonObject.addProperty("strokeSize", stickerTextView.getStrokeSize());
                stickerTextViewJsonObject.addProperty("strokeColor", stickerTextView.getStrokeColor());
                stickerTextViewJsonObject.addProperty("blurSize", stickerTextView.getBlurSize());
                stickerTextViewJsonObject.addProperty("blurColor", stickerTextView.getBlurColor());
                // fontPath is the original path, with no copy. A null path becomes a JSON null.
                stickerTextViewJsonObject.addProperty("fontPath", stickerTextView.getFontPath());
                stickerTextViewJsonObject.addProperty("theViewWidth", stickerTextView.getTheViewWidth());
                // isFromUGCpackage comes from the text view's own flag.
                stickerTextViewJsonObject.addProperty("isFromUGCpackage", stickerTextView.isFromUgcPackage());
                // The width is multiplied by the same scale as fontSize and stored as a string, so
                // 200 at scale 2 becomes "400.0".
                stickerTextViewJsonObject.addProperty("calculateTextWidth", String.valueOf(stickerTextView.getCalculateTextWidth() * scale));
                stickerTextViewJsonObject.addProperty("bendingValue", stickerTextView.getBendingValue());
                stickerTextViewJsonObject.addProperty("bendingValueOffsetX", stickerTextView.getBendingOffsetXValue());
                stickerTextViewJsonObject.addProperty("bendingValueOffsetY", stickerTextView.getBendingOffsetYValue());
                stickerTextViewJsonObject.addProperty("bubbleId", stickerTextView.getBubbleId());
                stickerTextViewJsonObject.addProperty("bubbleShowLeft", stickerTextView.getBubbleShowLeft());
                stickerTextViewJsonObject.addProperty("bubbleShowTop", stickerTextView.getBubbleShowTop());
                stickerTextViewJsonObject.addProperty("bubbleShowWidth", stickerTextView.getBubbleShowWidth());
                stickerTextViewJsonObject.addProperty("strokeStylePosition", stickerTextView.getStrokeStylePosition());
                stickerTextViewJsonObject.addProperty("artStylePosition", stickerTextView.getArtStylePosition());
                stickerTextViewJsonObject.addProperty("bubbleStylePosition", stickerTextView.getBubbleStylePosition());
                stickerTextViewJsonObject.addProperty("isEnable", stickerTextView.isEnabled());
                stickerTextViewJsonObject.addProperty("textBackgroundColor", stickerTextView.getTextBackgroundColor());
                stickerTextViewJsonObject.addProperty("textBackgroundAlpha", stickerTextView.getTextBackgroundAlpha());
                stickerTextViewJsonObject.addProperty("textBgCornerRadius", stickerTextView.getTextBgCornerRadius());
                stickerTextViewJsonObject.addProperty("groupId", stickerTextView.getGroupId());
                element.add(stickerTextViewJsonObject);
            }
            // VideoTextureView
            else if (list.get(i) instanceof VideoTextureView) {
                VideoTextureView videoTextureView = (VideoTextureView) list.get(i);
                JsonObject videoTextureViewJsonObject = new JsonObject();
                JsonArray matrixValueJsonArray = new JsonArray();
                videoTextureViewJsonObject.addProperty("type", "videotextureview");
                // filePath is written first and as given, and the video is not copied.
                videoTextureViewJsonObject.addProperty("filePath", videoTextureView.getFilePath());
                // Every matrix value, the translations included, is stored unconverted, and so are
                // left and top. The export methods convert these with DensityUtil.pxToDp.
                for (float value : videoTextureView.getMatrixValue()) {
                    JsonObject matrixValueJsonObject = new JsonObject();
                    matrixValueJsonObject.addProperty("value", value);
                    matrixValueJsonArray.add(matrixValueJsonObject);
                }
                videoTextureViewJsonObject.add("matrixValue", matrixValueJsonArray);
                videoTextureViewJsonObject.addProperty("left", videoTextureView.getTextureLeft());
                videoTextureViewJsonObject.addProperty("top", videoTextureView.getTextureTop());
                videoTextureViewJsonObject.addProperty("scale", videoTextureView.getTextureScale());
                videoTextureViewJsonObject.addProperty("degree", videoTextureView.getTextureDegree());
                videoTextureViewJsonObject.addProperty("isEnable", videoTextureView.isEnabled());
                // The clip times and groupId are kept, as in exportTemplateJson.
                videoTextureViewJsonObject.addProperty("clipStartTime", videoTextureView.getClipStartTime());
                videoTextureViewJsonObject.addProperty("clipEndTime", videoTextureView.getClipEndTime());
                videoTextureViewJsonObject.addProperty("groupId", videoTextureView.getGroupId());
                element.add(videoTextureViewJsonObject);
            }
            // PhotoView
            else if (list.get(i) instanceof PhotoView) {
                PhotoView photoView = (PhotoView) list.get(i);
                JsonObject photoJsonObject = new JsonObject();
                photoJsonObject.addProperty("type", "photoview");
                photoJsonObject.addProperty("x1", String.valueOf(photoView.getX1()));
                photoJsonObject.addProperty("y1", String.valueOf(photoView.getY1()));
                photoJsonObject.addProperty("x2", String.valueOf(photoView.getX2()));
                photoJsonObject.addProperty("y2", String.valueOf(photoView.getY2()));
                photoJsonObject.addProperty("x3", String.valueOf(photoView.getX3()));
                photoJsonObject.addProperty("y3", String.valueOf(photoView.getY3()));
                photoJsonObject.addProperty("x4", String.valueOf(photoView.getX4()));
                photoJsonObject.addProperty("y4", String.valueOf(photoView.getY4()));
                // A null resource path becomes "" here, and a path that is already empty stays
                // empty. This matches the empty-string convention of the export methods' photo
                // branch.
                String path = photoView.getResourcePath() == null ? "" : photoView.getResourcePath();
                photoJsonObject.addProperty("PictureResource", path);
                photoJsonObject.addProperty("isFromNetPhoto", photoView.isFromNetPhoto());
                photoJsonObject.addProperty("isFromTemplate", photoView.isFromTemplate());
                photoJsonObject.addProperty("isEdited", photoView.isEdited());
                photoJsonObject.addProperty("isFromColor", photoView.isFromColor());
                photoJsonObject.addProperty("isFromGradient", photoView.isFromGradient());
                photoJsonObject.addProperty("gradientResId", photoView.getGradientResId());
                photoJsonObject.addProperty("isFromFilter", photoView.isFromFilter());
                photoJsonObject.addProperty("color", photoView.getColor());
                photoJsonObject.addProperty("templateResource", photoView.getTemplateResource());
                photoJsonObject.addProperty("scale", photoView.getScale());
                // isFromUGCpackage comes from the photo view's own flag.
                photoJsonObject.addProperty("isFromUGCpackage", photoView.isFromUGCpackage());
                photoJsonObject.addProperty("gradientType", photoView.getGradientType());
                photoJsonObject.addProperty("gradientStartColor", photoView.getGradientStartColor());
                photoJsonObject.addProperty("gradientEndColor", photoView.getGradientEndColor());
                element.add(photoJsonObject);
            }
            // PuzzleView
            else if (list.get(i) instanceof PuzzleView) {
                PuzzleView puzzleView = (PuzzleView) list.get(i);
                JsonObject puzzleViewJSON = new JsonObject();
                JsonArray puzzlePieceJSON = new JsonArray();
                puzzleViewJSON.addProperty("type", "puzzleView");
                puzzleViewJSON.addProperty("itemTheme", puzzleView.getItemTheme());
                puzzleViewJSON.addProperty("bitmapCount", puzzleView.getBitmapNumber());
                puzzleViewJSON.addProperty("borderProgress", puzzleView.getBorderProgress());
                puzzleViewJSON.addProperty("cornerProgress", puzzleView.getCornerProgress());
                puzzleViewJSON.addProperty("marginProgress", puzzleView.getMarginProgress());
                puzzleViewJSON.addProperty("backgroundColor", puzzleView.getStringBackColor());
                puzzleViewJSON.addProperty("theViewWidth", puzzleView.getTheViewWidth());
                for (int j = 0; j < puzzleView.getPuzzlePieces().size(); j++) {
                    JsonObject puzzlePieceJsonObject = new JsonObject();
                    puzzlePieceJsonObject.addProperty("x1", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner0X()));
                    puzzlePieceJsonObject.addProperty("y1", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner0Y()));
                    puzzlePieceJsonObject.addProperty("x2", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner1X()));
                    puzzlePieceJsonObject.addProperty("y2", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner1Y()));
                    puzzlePieceJsonObject.addProperty("x3", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner2X()));
                    puzzlePieceJsonObject.addProperty("y3", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner2Y()));
                    puzzlePieceJsonObject.addProperty("x4", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner3X()));
                    puzzlePieceJsonObject.addProperty("y4", String.valueOf(((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getCorner3Y()));
                    puzzlePieceJsonObject.addProperty("isColor", ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).isColor());
                    puzzlePieceJsonObject.addProperty("stringColor", ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getStringColor());
                    // bitmapPath is the original path, and a null path is stored as a JSON null.
                    puzzlePieceJsonObject.addProperty("bitmapPath", ((PuzzlePiece) puzzleView.getPuzzlePieces().get(j)).getBitmapPath());
                    puzzlePieceJSON.add(puzzlePieceJsonObject);
                }
                puzzleViewJSON.add("puzzlePiecesArray", puzzlePieceJSON);
                element.add(puzzleViewJSON);
            }
            // FreePathView
            else if (list.get(i) instanceof FreePathView) {
                FreePathView freePathView = (FreePathView) list.get(i);
                JsonObject freePathViewJSON = new JsonObject();
                JsonArray freePathPieceJSON = new JsonArray();
                freePathViewJSON.addProperty("type", "freePathView");
                freePathViewJSON.addProperty("CollageLayoutModelPosition", freePathView.getPosition());
                freePathViewJSON.addProperty("borderProgress", freePathView.getBorderProgress());
                freePathViewJSON.addProperty("cornerProgress", freePathView.getCornerProgress());
                freePathViewJSON.addProperty("marginProgress", freePathView.getMarginProgress());
                freePathViewJSON.addProperty("backgroundColor", freePathView.getStringBackColor());
                freePathViewJSON.addProperty("theViewWidth", freePathView.getTheViewWidth());
                for (int j = 0; j < freePathView.getFreePathPieces().size(); j++) {
                    JsonObject freePathPieceJsonObject = new JsonObject();
                    freePathPieceJsonObject.addProperty("x1", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner0X()));
                    freePathPieceJsonObject.addProperty("y1", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner0Y()));
                    freePathPieceJsonObject.addProperty("x2", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner1X()));
                    freePathPieceJsonObject.addProperty("y2", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner1Y()));
                    freePathPieceJsonObject.addProperty("x3", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner2X()));
                    freePathPieceJsonObject.addProperty("y3", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner2Y()));
                    freePathPieceJsonObject.addProperty("x4", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner3X()));
                    freePathPieceJsonObject.addProperty("y4", String.valueOf(freePathView.getFreePathPieces().get(j).getCorner3Y()));
                    freePathPieceJsonObject.addProperty("isColor", freePathView.getFreePathPieces().get(j).isSelected());
                    freePathPieceJsonObject.addProperty("stringColor", freePathView.getFreePathPieces().get(j).getLabel());
                    // The piece tag is stored as given, and the keys isColor and stringColor again
                    // hold isSelected and getLabel.
                    freePathPieceJsonObject.addProperty("bitmapPath", freePathView.getFreePathPieces().get(j).getPieceTag());
                    freePathPieceJSON.add(freePathPieceJsonObject);
                }
                freePathViewJSON.add("freePathPiecesArray", freePathPieceJSON);
                element.add(freePathViewJSON);
            }
        }
        page.add("elements", element);

        JsonArray dynamicJSON = new JsonArray();
        // As in the export methods, context must be the PuzzleActivity, or this cast throws before
        // anything is written.
        PuzzleActivity puzzleActivity = (PuzzleActivity) context;

        androidx.collection.ArraySet<Integer> puzzleViewsIndex = puzzleActivity.effectPanelFragment2.getSelectedIndexes();
        SparseIntArray puzzleViewsDynamicNum = puzzleActivity.effectPanelFragment2.getEffectTypes();
        for (int index : puzzleViewsIndex) {
            JsonObject viewObject = new JsonObject();
            viewObject.addProperty("index", index);
            viewObject.addProperty("DynamicNum", puzzleViewsDynamicNum.get(index, 0));
            dynamicJSON.add(viewObject);
        }
        page.add("dynamics", dynamicJSON);

        pagesArr.add(page);
        root.add("page", pagesArr);
        // template.is_new_template copies the static ImageUtil.isSoundOn flag as it stands at the
        // moment of saving. Both branches build the same object and differ only in the boolean.
        if (ImageUtil.isSoundOn) {
            JsonObject isNewTemplate = new JsonObject();
            isNewTemplate.addProperty("is_new_template", true);
            root.add("template", isNewTemplate);
        }
        else {
            JsonObject isNewTemplate = new JsonObject();
            isNewTemplate.addProperty("is_new_template", false);
            root.add("template", isNewTemplate);
        }
        // new_draft is the constant true, as in exportTemplateJson.
        root.addProperty("new_draft", true);
        jsonFile = new File(outputJsonPath);
        // The text is written as UTF-8. On an IOException the trace is printed, and the absolute
        // path is still returned below.
        try (FileOutputStream fileOutputStream = new FileOutputStream(jsonFile);
             Writer writer = new OutputStreamWriter(fileOutputStream, "UTF-8")) {
            writer.write(root.toString());
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonFile.getAbsolutePath();
    }

    /**
     * 导出副本实体的文件键值对JSON文件
     */
    public static void exportDuplicateDraft(Context context, View view) {
        // Saves one view as a draft with a single element in <external
        // files>/duplicate/duplicate.json, replacing the previous file on each call. Values and
        // paths are kept raw, as in writeDraftJson. Only StickerView, StickerTextView and
        // VideoTextureView produce an entry, and any other view gives an empty elements array. No
        // dynamics or template keys are written, and the method returns nothing, so no failure is
        // reported to the caller.
        File jsonFile = null;
        // outDir ends with a separator, so the embedded-bitmap names below are appended directly.
        String outDir = context.getExternalFilesDir("duplicate").getAbsolutePath() + File.separator;
        // 若没有则创建文件夹
        File resDir = new File(outDir);
        if (!resDir.exists()) resDir.mkdirs();

        JsonObject root = new JsonObject();
        JsonObject page = new JsonObject();
        JsonArray pagesArr = new JsonArray();
        JsonArray element = new JsonArray();

        // The three type checks are separate if statements, not an else-if chain. A view fills at
        // most one entry per type it matches.
        if (view instanceof StickerView) {
            // StickerView
            //JsonObject，可用于将 JSON 字符串解析为 JsonObject 对象，进而获取 JSON 字符串中的每个字段和子字段等
            StickerView stickerView = (StickerView) view;
            JsonObject stickerViewJsonObject = new JsonObject();
            JsonArray mFillColorArr = new JsonArray();
            stickerViewJsonObject.addProperty("type", "stickerview");
            stickerViewJsonObject.addProperty("correctSequence", true);
            // The corners are raw strings, with no dp conversion.
            stickerViewJsonObject.addProperty("x1", String.valueOf(stickerView.getX1()));
            stickerViewJsonObject.addProperty("y1", String.valueOf(stickerView.getY1()));
            stickerViewJsonObject.addProperty("x2", String.valueOf(stickerView.getX2()));
            stickerViewJsonObject.addProperty("y2", String.valueOf(stickerView.getY2()));
            stickerViewJsonObject.addProperty("x3", String.valueOf(stickerView.getX3()));
            stickerViewJsonObject.addProperty("y3", String.valueOf(stickerView.getY3()));
            stickerViewJsonObject.addProperty("x4", String.valueOf(stickerView.getX4()));
            stickerViewJsonObject.addProperty("y4", String.valueOf(stickerView.getY4()));
            stickerViewJsonObject.addProperty("isFromNetPhoto", stickerView.isFromNetPhoto());
            // The original picture path is kept, and a null path becomes the string "null".
            stickerViewJsonObject.addProperty("PictureResource", String.valueOf(stickerView.getPictureResource()));
            stickerViewJsonObject.addProperty("finalRotation", String.valueOf(stickerView.getFinalRotation()));
            stickerViewJsonObject.addProperty("isFromTemplate", stickerView.isFromTemplate());
            stickerViewJsonObject.addProperty("isBackground", stickerView.getIsBackground());
            stickerViewJsonObject.addProperty("isEdited", stickerView.isEdited());
            stickerViewJsonObject.addProperty("isFromColor", stickerView.isFromColor());
            stickerViewJsonObject.addProperty("isFromFilter", false);
            stickerViewJsonObject.addProperty("isFromGraph", stickerView.isFromGraph());
            stickerViewJsonObject.addProperty("isDrawSvg", stickerView.isDrawSvg());
            stickerViewJsonObject.addProperty("isRemainFrame", stickerView.isRemainFrame());
            stickerViewJsonObject.addProperty("forbidEmbed", stickerView.isForbidEmbed());
            stickerViewJsonObject.addProperty("theViewWidth", stickerView.getTheViewWidth());
            // isFromUGCpackage comes from the view, as in writeDraftJson.
            stickerViewJsonObject.addProperty("isFromUGCpackage", stickerView.isFromUGCpackage());
            stickerViewJsonObject.addProperty("isMirror", stickerView.getIsMirror());
            stickerViewJsonObject.addProperty("isVerticalMirror", stickerView.getIsVerticalMirror());

            stickerViewJsonObject.addProperty("shapeBorderWidth", stickerView.getSticker().getOutlineWidth());
            stickerViewJsonObject.addProperty("shapeBorderRadius", stickerView.getSticker().getShapeRadius());
            JsonArray corners = new JsonArray();
            corners.add(stickerView.getSticker().getCornerRadius0());
            corners.add(stickerView.getSticker().getCornerRadius1());
            corners.add(stickerView.getSticker().getCornerRadius3());
            corners.add(stickerView.getSticker().getCornerRadius2());
            stickerViewJsonObject.add("shapeRectBorderRadius", corners);
            stickerViewJsonObject.addProperty("shapeBorderColor", stickerView.getSticker().getOutlineColor());
            stickerViewJsonObject.addProperty("shapeBorderEffectMode", stickerView.getSticker().getDashStyle());
            stickerViewJsonObject.addProperty("shapeScale", stickerView.getSticker().getScale());
            stickerViewJsonObject.addProperty("fontColor", String.valueOf(stickerView.getSticker().getColorHex()));
            stickerViewJsonObject.addProperty("startGradientColor", String.valueOf(stickerView.getSticker().getTextGradientStart()));
            stickerViewJsonObject.addProperty("endGradientColor", String.valueOf(stickerView.getSticker().getTextGradientEnd()));
            stickerViewJsonObject.addProperty("font", String.valueOf(stickerView.getSticker().getFontPath()));
            // The sticker text size is raw and unscaled.
            stickerViewJsonObject.addProperty("fontSize", stickerView.getSticker().getTextSize());
            stickerViewJsonObject.addProperty("isBold", stickerView.getSticker().isBold());
            stickerViewJsonObject.addProperty("isUnderLine", stickerView.getSticker().isUnderline());
            stickerViewJsonObject.addProperty("isDeleteLine", stickerView.getSticker().isStrikeThrough());
            stickerViewJsonObject.addProperty("skew", stickerView.getSticker().getSkewX());
            stickerViewJsonObject.addProperty("align", stickerView.getSticker().getAlignString());
            stickerViewJsonObject.addProperty("textcontent", String.valueOf(stickerView.getSticker().getText()));
            stickerViewJsonObject.addProperty("letterSpacing", stickerView.getSticker().getLetterSpacing());
            stickerViewJsonObject.addProperty("spacingAdd", stickerView.getSticker().getLineSpacingAdd());
            stickerViewJsonObject.addProperty("spacingMult", stickerView.getSticker().getLineSpacingMultiplier());
            stickerViewJsonObject.addProperty("shadowRadius", stickerView.getSticker().getShadowRadius());
            stickerViewJsonObject.addProperty("shadowX", stickerView.getSticker().getShadowDx());
            stickerViewJsonObject.addProperty("shadowY", stickerView.getSticker().getShadowDy());
            stickerViewJsonObject.addProperty("shadowColor", stickerView.getSticker().getTextShadowColor());
            stickerViewJsonObject.addProperty("strokeSize", stickerView.getSticker().getStrokeWidth());
            stickerViewJsonObject.addProperty("strokeColor", stickerView.getSticker().getStrokeColor());
            stickerViewJsonObject.addProperty("blurSize", stickerView.getSticker().getBlurWidth());
            stickerViewJsonObject.addProperty("blurColor", stickerView.getSticker().getBlurColor());
            // fontPath is the original path, and a null path is stored as a JSON null.
            stickerViewJsonObject.addProperty("fontPath", stickerView.getSticker().getFontPath());
            stickerViewJsonObject.addProperty("isShapeStyle", stickerView.isShapeStyle());
            // As in every method here, a shape-style sticker needs at least one layer.
            if (stickerView.isShapeStyle())
                stickerViewJsonObject.addProperty("shapeSvgName", stickerView.getSticker().getLayers().get(0).getLabel());
            stickerViewJsonObject.addProperty("bendingValue", stickerView.getSticker().getCurveOffset());
            stickerViewJsonObject.addProperty("bendingValueOffsetX", stickerView.getSticker().getPathHOffset());
            stickerViewJsonObject.addProperty("bendingValueOffsetY", stickerView.getSticker().getPathVOffset());
            stickerViewJsonObject.addProperty("strokeStylePosition", stickerView.getSticker().getStrokeStylePosition());
            stickerViewJsonObject.addProperty("artStylePosition", stickerView.getSticker().getArtStylePosition());
            stickerViewJsonObject.addProperty("bubbleStylePosition", stickerView.getSticker().getBubbleStylePosition());
            stickerViewJsonObject.addProperty("imageBorderColor", stickerView.getSticker().getBorderColor());
            stickerViewJsonObject.addProperty("imageBorderWidth", stickerView.getSticker().getBorderWidth());
            stickerViewJsonObject.addProperty("imageBorderRadius", stickerView.getSticker().getCornerRadius());
            stickerViewJsonObject.addProperty("isEnable", stickerView.isEnabled());
            stickerViewJsonObject.addProperty("groupId", stickerView.getGroupId());
            stickerViewJsonObject.addProperty("gradientType", stickerView.getSticker().getGradientType());
            stickerViewJsonObject.addProperty("gradientStartColor", stickerView.getSticker().getGradientStartColor());
            stickerViewJsonObject.addProperty("gradientEndColor", stickerView.getSticker().getGradientEndColor());
            stickerViewJsonObject.addProperty("imageShadowType", stickerView.getSticker().getFillMode());
            stickerViewJsonObject.addProperty("imageShadowOffsetX", stickerView.getSticker().getBitmapOffsetX());
            stickerViewJsonObject.addProperty("imageShadowOffsetY", stickerView.getSticker().getBitmapOffsetY());
            stickerViewJsonObject.addProperty("imageShadowOffsetZ", stickerView.getSticker().getExtraWidth());
            stickerViewJsonObject.addProperty("imageShadowColor", stickerView.getSticker().getMaskColor());
            stickerViewJsonObject.addProperty("imageShadowScale", stickerView.getSticker().getBitmapScale());
            stickerViewJsonObject.addProperty("imageShadowBlurRadius", stickerView.getSticker().getMaskBlurRadius());
            stickerViewJsonObject.addProperty("imageShadowAlpha", stickerView.getSticker().getMaskAlpha());
            JsonArray mBitmapPathArray = new JsonArray();
            for (int q = 0; q < stickerView.getShapePathList().size(); q++) {
                JsonObject mMBitmapPathJsonObject = new JsonObject();
                // The graph bitmap paths are recorded as they are, with no copying.
                mMBitmapPathJsonObject.addProperty("graphBitmapPath", stickerView.getShapePathList().get(q));
                mBitmapPathArray.add(mMBitmapPathJsonObject);
            }
            stickerViewJsonObject.add("graphBitmapPathArray", mBitmapPathArray);
            // Embedded bitmaps are written into the duplicate folder as StickerView_<millis>.png.
            // The JSON names that file and keeps the nine raw matrix values.
            if (stickerView.isEmbed()) {
                Bitmap bitmap = stickerView.getEmbedBitmap();
                String outPath = outDir + "StickerView_" + System.currentTimeMillis() + ".png";
                File outPathFile = new File(outPath);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPathFile));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                stickerViewJsonObject.addProperty("isEmbedded", true);
                stickerViewJsonObject.addProperty("embedBitmapPath", outPath);
                Matrix matrix = stickerView.getEmbedMatrix();
                float[] values = new float[9];
                matrix.getValues(values);
                JsonArray embedMatrixJsonArray = new JsonArray();
                for (int p = 0; p < 9; p++) {
                    embedMatrixJsonArray.add(values[p]);
                }
                stickerViewJsonObject.add("embedMatrixValues", embedMatrixJsonArray);
            } else stickerViewJsonObject.addProperty("isEmbedded", false);

            // A null fill-colour list still gives an empty fillColorArray.
            if (stickerView.getFillColorList() != null) {
                for (int w = 0; w < stickerView.getFillColorList().size(); w++) {
                    JsonObject mFillColorJsonObject = new JsonObject();
                    mFillColorJsonObject.addProperty("fillColor", stickerView.getFillColorList().get(w));
                    mFillColorArr.add(mFillColorJsonObject);
                }
            }
            stickerViewJsonObject.add("fillColorArray", mFillColorArr);

            stickerViewJsonObject.addProperty("color", stickerView.getColor());
            stickerViewJsonObject.addProperty("transparency", stickerView.getTransparency());
            stickerViewJsonObject.addProperty("templateResource", stickerView.getTemplateResource());
            stickerViewJsonObject.addProperty("isFromSticker", stickerView.isFromSticker());
            element.add(stickerViewJsonObject);
        }
        if (view instanceof StickerTextView) {
            // StickerTextView
            StickerTextView stickerTextView = (StickerTextView) view;
            JsonObject stickerTextViewJsonObject = new JsonObject();
            stickerTextViewJsonObject.addProperty("type", "stickertextview");
            stickerTextViewJsonObject.addProperty("x1", String.valueOf(stickerTextView.getX1()));
            stickerTextViewJsonObject.addProperty("y1", String.valueOf(stickerTextView.getY1()));
            stickerTextViewJsonObject.addProperty("x2", String.valueOf(stickerTextView.getX2()));
            stickerTextViewJsonObject.addProperty("y2", String.valueOf(stickerTextView.getY2()));
            stickerTextViewJsonObject.addProperty("x3", String.valueOf(stickerTextView.getX3()));
            stickerTextViewJsonObject.addProperty("y3", String.valueOf(stickerTextView.getY3()));
            stickerTextViewJsonObject.addProperty("x4", String.valueOf(stickerTextView.getX4()));
            stickerTextViewJsonObject.addProperty("y4", String.valueOf(stickerTextView.getY4()));
            stickerTextViewJsonObject.addProperty("fontColor", String.valueOf(stickerTextView.getFontColor()));
            stickerTextViewJsonObject.addProperty("startGradientColor", String.valueOf(stickerTextView.getStartGradientColor()));
            stickerTextViewJsonObject.addProperty("endGradientColor", String.valueOf(stickerTextView.getEndGradientColor()));
            stickerTextViewJsonObject.addProperty("font", String.valueOf(stickerTextView.getFontPath()));
            // The scale is recovered from the mark matrix as in the other methods. fontSize and
            // calculateTextWidth below are multiplied by it, and a zero result becomes 1.
            Matrix matrix = stickerTextView.getMarkMatrix();
            float[] values = new float[9];
            matrix.getValues(values);
            double degree = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
            float scale = (float) (values[Matrix.MSCALE_X] / Math.cos(Math.toRadians(degree)));
            if (scale == 0 || scale == -0) {
                scale = 1;
            }
            stickerTextViewJsonObject.addProperty("fontSize", stickerTextView.getFontSize() * scale);
            stickerTextViewJsonObject.addProperty("isBold", stickerTextView.getIsBold());
            stickerTextViewJsonObject.addProperty("isUnderLine", stickerTextView.getIsUnderLine());
            stickerTextViewJsonObject.addProperty("isDeleteLine", stickerTextView.getIsDeleteLine());
            stickerTextViewJsonObject.addProperty("skew", stickerTextView.getSkewX());
            stickerTextViewJsonObject.addProperty("align", stickerTextView.getAlign());
            stickerTextViewJsonObject.addProperty("offsetX", stickerTextView.getOffsetX());
            stickerTextViewJsonObject.addProperty("offsetY", stickerTextView.getOffsetY());
            stickerTextViewJsonObject.addProperty("textcontent", String.valueOf(stickerTextView.getText()));
            stickerTextViewJsonObject.addProperty("isEdited", stickerTextView.isEdited());
            stickerTextViewJsonObject.addProperty("letterSpacing", stickerTextView.getLetterSpacing());
            stickerTextViewJsonObject.addProperty("spacingAdd", stickerTextView.getSpacingAdd());
            stickerTextViewJsonObject.addProperty("spacingMult", stickerTextView.getspacingMult());
            stickerTextViewJsonObject.addProperty("shadowRadius", stickerTextView.getShadowRadius());
            stickerTextViewJsonObject.addProperty("shadowX", stickerTextView.getShadowX());
            stickerTextViewJsonObject.addProperty("shadowY", stickerTextView.getShadowY());
            stickerTextViewJsonObject.addProperty("shadowColor", stickerTextView.getShadowColor());
            stickerTextViewJsonObject.addProperty("strokeSize", stickerTextView.getStrokeSize());
            stickerTextViewJsonObject.addProperty("strokeColor", stickerTextView.getStrokeColor());
            stickerTextViewJsonObject.addProperty("blurSize", stickerTextView.getBlurSize());
            stickerTextViewJsonObject.addProperty("blurColor", stickerTextView.getBlurColor());
            // fontPath is the original path, with no copy.
            stickerTextViewJsonObject.addProperty("fontPath", stickerTextView.getFontPath());
            stickerTextViewJsonObject.addProperty("theViewWidth", stickerTextView.getTheViewWidth());
            // isFromUGCpackage comes from the text view's own flag.
            stickerTextViewJsonObject.addProperty("isFromUGCpackage", stickerTextView.isFromUgcPackage());
            stickerTextViewJsonObject.addProperty("calculateTextWidth", String.valueOf(stickerTextView.getCalculateTextWidth() * scale));
            stickerTextViewJsonObject.addProperty("bendingValue", stickerTextView.getBendingValue());
            stickerTextViewJsonObject.addProperty("bendingValueOffsetX", stickerTextView.getBendingOffsetXValue());
            stickerTextViewJsonObject.addProperty("bendingValueOffsetY", stickerTextView.getBendingOffsetYValue());
            stickerTextViewJsonObject.addProperty("bubbleId", stickerTextView.getBubbleId());
            stickerTextViewJsonObject.addProperty("bubbleShowLeft", stickerTextView.getBubbleShowLeft());
            stickerTextViewJsonObject.addProperty("bubbleShowTop", stickerTextView.getBubbleShowTop());
            stickerTextViewJsonObject.addProperty("bubbleShowWidth", stickerTextView.getBubbleShowWidth());
            stickerTextViewJsonObject.addProperty("strokeStylePosition", stickerTextView.getStrokeStylePosition());
            stickerTextViewJsonObject.addProperty("artStylePosition", stickerTextView.getArtStylePosition());
            stickerTextViewJsonObject.addProperty("bubbleStylePosition", stickerTextView.getBubbleStylePosition());
            stickerTextViewJsonObject.addProperty("isEnable", stickerTextView.isEnabled());
            stickerTextViewJsonObject.addProperty("textBackgroundColor", stickerTextView.getTextBackgroundColor());
            stickerTextViewJsonObject.addProperty("textBackgroundAlpha", stickerTextView.getTextBackgroundAlpha());
            stickerTextViewJsonObject.addProperty("textBgCornerRadius", stickerTextView.getTextBgCornerRadius());
            stickerTextViewJsonObject.addProperty("groupId", stickerTextView.getGroupId());
            element.add(stickerTextViewJsonObject);
        }
        if (view instanceof VideoTextureView) {
            // VideoTextureView
            VideoTextureView videoTextureView = (VideoTextureView) view;
            JsonObject videoTextureViewJsonObject = new JsonObject();
            JsonArray matrixValueJsonArray = new JsonArray();
            videoTextureViewJsonObject.addProperty("type", "videotextureview");
            // The video path, the whole matrix, left and top are all kept raw, with no copy and no
            // conversion.
            videoTextureViewJsonObject.addProperty("filePath", videoTextureView.getFilePath());
            for (float value : videoTextureView.getMatrixValue()) {
                JsonObject matrixValueJsonObject = new JsonObject();
                matrixValueJsonObject.addProperty("value", value);
                matrixValueJsonArray.add(matrixValueJsonObject);
            }
            videoTextureViewJsonObject.add("matrixValue", matrixValueJsonArray);
            videoTextureViewJsonObject.addProperty("left", videoTextureView.getTextureLeft());
            videoTextureViewJsonObject.addProperty("top", videoTextureView.getTextureTop());
            videoTextureViewJsonObject.addProperty("scale", videoTextureView.getTextureScale());
            videoTextureViewJsonObject.addProperty("degree", videoTextureView.getTextureDegree());
            videoTextureViewJsonObject.addProperty("isEnable", videoTextureView.isEnabled());
            videoTextureViewJsonObject.addProperty("clipStartTime", videoTextureView.getClipStartTime());
            videoTextureViewJsonObject.addProperty("clipEndTime", videoTextureView.getClipEndTime());
            videoTextureViewJsonObject.addProperty("groupId", videoTextureView.getGroupId());
            element.add(videoTextureViewJsonObject);
        }
        // elements may be empty when the view is of none of the three types handled above.
        page.add("elements", element);

        pagesArr.add(page);
        root.add("page", pagesArr);
        // new_draft is the constant true, as in the other draft output.
        root.addProperty("new_draft", true);
        // outDir already ends with a separator, so the joined path has a doubled separator, which
        // java.io.File collapses when it normalises the path. The fixed name means each call
        // replaces the previous duplicate.json.
        jsonFile = new File(outDir + File.separator + "duplicate.json");
        // Any exception during the write is dropped without even a log line, so nothing shows
        // whether duplicate.json was updated.
        try (FileOutputStream fileOutputStream = new FileOutputStream(jsonFile);
             Writer writer = new OutputStreamWriter(fileOutputStream, "UTF-8")) {
            writer.write(root.toString());
            writer.flush();
        } catch (Exception e) {
        }
    }
}
