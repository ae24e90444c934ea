/*
 * Moves a story card between its child views and JSON in two shapes. saveFrame writes a
 * template-shaped file with dp corners and the card's dp width, copies pictures into a per-name
 * material folder, zips that folder, saves a thumbnail and broadcasts the paths; saveTemplateJson
 * writes a draft with raw pixel values and source paths. loadTemplate picks one template from a
 * list file, downloads fonts and the material zip when they are not ready, then posts
 * applyTemplateElements, which rescales dp corners to the current card and adds the views.
 * restoreFromJson replays either shape, and the static templateName set before applying decides
 * where resources are read. uploadTemplate posts three files from a new thread.
 */
package app.syvelor.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.Layout;
import android.view.View;

import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;

import com.telvivo.photolib.util.DraftRestoreListener;
import com.telvivo.photolib.util.TemplateExporter;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.FontDirUtils;
import com.common.code.util.ZipExtractor;
import com.elder.utils.ZipUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.bramerel.syvelor.storylibrary.activity.SyveLorActivity;
import com.bramerel.syvelor.storylibrary.view.DesignPictureView;
import com.bramerel.syvelor.storylibrary.view.FramePhotoView;
import com.bramerel.syvelor.storylibrary.view.FrameTagView;
import com.bramerel.syvelor.storylibrary.view.FrameTextView;
import com.bramerel.syvelor.storylibrary.view.PictureView;
import com.bramerel.syvelor.storylibrary.view.SyveLorCard;
import com.bramerel.syvelor.storylibrary.view.StoryStickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 负责相框模板的保存(saveFrame), 上传(uploadTemplate), 读取(loadTemplate)
 */
public class StoryTemplateIo {
  /**
   * Set by loadTemplate, or by restoreFromJson for a frame saveFrame wrote, only after the name
   * passes checkInside, and read by applyTemplateElements to choose per-template corner offsets
   * and the folder its resources are read from. It must be set before
   * applyTemplateElements runs, because the offset checks call equals on it. A later load
   * overwrites it for every template applied after that.
   */
  private static String templateName;

  // JSON 中各元素有自己对应的角点坐标，这边将这些角点映射到该显示设备对应的角点
  public static void applyTemplateElements(final SyveLorActivity activity, final JsonObject root) {
    // Expects root to carry storyRatio, theViewWidth and elements, and each element the keys its
    // branch reads outside a try block; only the text style fields and isMirror, which are guarded
    // by try blocks, may be absent. The views are added from a runnable the card posts, so this
    // method returns before any element exists.
    SyveLorCard syveLorCard = activity.getFrameCard();
    // The ratio is set before the delay so that the width read 100 ms later is the card's width at
    // this ratio.
    syveLorCard.setRatio(root.get("storyRatio").getAsFloat());
    // 延迟100ms获取FrameCard实际长度
    syveLorCard.postDelayed(() -> {
      // 获取TheView实际宽度(DP)
      int displayedFrameCardWidth = DensityUtil.pxToDp(syveLorCard.getMeasuredWidth());
      // 宽度缩放比例
      float widthRatio = displayedFrameCardWidth / (float) root.get("theViewWidth").getAsInt();
      // widthRatio is the current card width over the width the template was drawn on, both in dp,
      // with the current width held as a whole number of dp. Example: a card measured at 1080 px
      // on a density-3 screen is 360 dp; with theViewWidth 300, widthRatio is 1.2, and a stored x1
      // of 100 dp becomes dpToPx(100) * 1.2, about 300 * 1.2 = 360 px.
      JsonArray elements = root.get("elements").getAsJsonArray();
      // Elements are handled in array order, which is the child order saveFrame wrote them in; the
      // type string picks a branch, and a type with no branch here, such as the plain sticker type
      // saveFrame can write, is skipped without error.
      for (int i = 0; i < elements.size(); i++) {
        JsonObject element = elements.get(i).getAsJsonObject();
        // 根据类型区, 并将角点坐标值转换成当前设备
        if ("FramePhoto".equals(element.get("type").getAsString())) {
          // Eight values, x then y for corners one to four, each read as a whole number of dp,
          // turned into device px and scaled by widthRatio so the quad keeps its place relative to
          // the card's width.
          float[] cornerPoints = new float[]{
              DensityUtil.dpToPx(element.get("x1").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y1").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("x2").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y2").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("x3").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y3").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("x4").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y4").getAsInt()) * widthRatio};
          // The stored resourcePath only contributes its file name; the file itself is read from
          // this template's material folder.
          String path = materialPath(activity, element.get("resourcePath").getAsString());
          // 特殊相框数据增加偏移量
          if (templateName.equals("37912921697764856241")) {
            // In this template the inset depends on which resource the slot uses, matched by a
            // substring of its resolved path; a path matching neither listed name takes the last
            // set.
            if (path.contains("曲线6.png")) {
              // Example at density 3: 2.5 dp is about 7.5 px added to x1 whatever widthRatio is,
              // so on a wider card the inset is a smaller share of the slot.
              cornerPoints[0] += DensityUtil.dpToPx(2.5f);
              cornerPoints[1] += DensityUtil.dpToPx(1.5f);
              cornerPoints[2] -= DensityUtil.dpToPx(2f);
              cornerPoints[3] += DensityUtil.dpToPx(1.5f);
              cornerPoints[4] -= DensityUtil.dpToPx(2f);
              cornerPoints[5] -= DensityUtil.dpToPx(4f);
              cornerPoints[6] += DensityUtil.dpToPx(2.5f);
              cornerPoints[7] -= DensityUtil.dpToPx(4f);
            } else if (path.contains("photo-1620127682229-33388276e540.png")) {
              // This set differs from the first only in a 2 dp drop for y1 and y2 and a 3 dp
              // pull-in for x2 and x3.
              cornerPoints[0] += DensityUtil.dpToPx(2.5f);
              cornerPoints[1] += DensityUtil.dpToPx(2.0f);
              cornerPoints[2] -= DensityUtil.dpToPx(3f);
              cornerPoints[3] += DensityUtil.dpToPx(2.0f);
              cornerPoints[4] -= DensityUtil.dpToPx(3f);
              cornerPoints[5] -= DensityUtil.dpToPx(4f);
              cornerPoints[6] += DensityUtil.dpToPx(2.5f);
              cornerPoints[7] -= DensityUtil.dpToPx(4f);
            } else {
              // The fallback matches the first set except that y3 and y4 rise by 3 dp instead of
              // 4.
              cornerPoints[0] += DensityUtil.dpToPx(2.5f);
              cornerPoints[1] += DensityUtil.dpToPx(1.5f);
              cornerPoints[2] -= DensityUtil.dpToPx(2f);
              cornerPoints[3] += DensityUtil.dpToPx(1.5f);
              cornerPoints[4] -= DensityUtil.dpToPx(2f);
              cornerPoints[5] -= DensityUtil.dpToPx(3f);
              cornerPoints[6] += DensityUtil.dpToPx(2.5f);
              cornerPoints[7] -= DensityUtil.dpToPx(3f);
            }
          } else if (templateName.equals("65501848670711988199")) {
            // For this resource x1 and x4 stay put (0 dp), y1 and y2 drop 4 dp, x2 and x3 move in
            // 1.5 dp and y3 and y4 rise 2 dp.
            if (path.contains("photo-1553531384-2a97de235d45")) {
              cornerPoints[0] += DensityUtil.dpToPx(0f);
              cornerPoints[1] += DensityUtil.dpToPx(4f);
              cornerPoints[2] -= DensityUtil.dpToPx(1.5f);
              cornerPoints[3] += DensityUtil.dpToPx(4f);
              cornerPoints[4] -= DensityUtil.dpToPx(1.5f);
              cornerPoints[5] -= DensityUtil.dpToPx(2f);
              cornerPoints[6] += DensityUtil.dpToPx(0f);
              cornerPoints[7] -= DensityUtil.dpToPx(2f);
            } else {
              // Every other photo in this template moves x1 and x4 in by 5 dp, leaves x2 and x3
              // unchanged, drops y1 and y2 by 3 dp and raises y3 and y4 by 6 dp.
              cornerPoints[0] += DensityUtil.dpToPx(5f);
              cornerPoints[1] += DensityUtil.dpToPx(3f);
              cornerPoints[2] -= DensityUtil.dpToPx(0f);
              cornerPoints[3] += DensityUtil.dpToPx(3f);
              cornerPoints[4] -= DensityUtil.dpToPx(0f);
              cornerPoints[5] -= DensityUtil.dpToPx(6f);
              cornerPoints[6] += DensityUtil.dpToPx(5f);
              cornerPoints[7] -= DensityUtil.dpToPx(6f);
            }
          } else if (templateName.equals("97782512896393356271")) {
            // This template uses one set for all its photos, whatever the resource.
            cornerPoints[0] += DensityUtil.dpToPx(3.0f);
            cornerPoints[1] += DensityUtil.dpToPx(2.0f);
            cornerPoints[2] -= DensityUtil.dpToPx(1.0f);
            cornerPoints[3] += DensityUtil.dpToPx(2.0f);
            cornerPoints[4] -= DensityUtil.dpToPx(1.0f);
            cornerPoints[5] -= DensityUtil.dpToPx(0.5f);
            cornerPoints[6] += DensityUtil.dpToPx(3.0f);
            cornerPoints[7] -= DensityUtil.dpToPx(0.5f);
          } else if (templateName.equals("94675729520545035676")) {
            // A uniform 2 dp inset on every coordinate.
            cornerPoints[0] += DensityUtil.dpToPx(2.0f);
            cornerPoints[1] += DensityUtil.dpToPx(2.0f);
            cornerPoints[2] -= DensityUtil.dpToPx(2.0f);
            cornerPoints[3] += DensityUtil.dpToPx(2.0f);
            cornerPoints[4] -= DensityUtil.dpToPx(2.0f);
            cornerPoints[5] -= DensityUtil.dpToPx(2.0f);
            cornerPoints[6] += DensityUtil.dpToPx(2.0f);
            cornerPoints[7] -= DensityUtil.dpToPx(2.0f);
          }
          // FramePhoto is what saveFrame writes for a DIY design picture, so these slots are
          // recreated as photo views with the adjusted px corners.
          activity.addPhotoView(path, cornerPoints);
        } else if ("PictureView".equals(element.get("type").getAsString())) {
          // Plain pictures get the same scaling but never the per-template insets.
          float[] cornerPoints = new float[]{
              DensityUtil.dpToPx(element.get("x1").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y1").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("x2").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y2").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("x3").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y3").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("x4").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y4").getAsInt()) * widthRatio};
          // The resource is again looked up by file name inside the material folder.
          activity.addPictureView(materialPath(activity, element.get("resourcePath").getAsString()), cornerPoints);
        } else if ("FrameTextView".equals(element.get("type").getAsString())) {
          // Ten values: the four corners plus the stored midpoint, all scaled the same way so the
          // text box and its anchor stay consistent.
          float[] cornerPoints = new float[]{
              DensityUtil.dpToPx(element.get("x1").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y1").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("x2").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y2").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("x3").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y3").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("x4").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("y4").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("midX").getAsInt()) * widthRatio,
              DensityUtil.dpToPx(element.get("midY").getAsInt()) * widthRatio,
          };

          // Only the exact strings left and right select normal and opposite alignment; any other
          // value, including center, gives centered text.
          Layout.Alignment alignment = "left".equals(element.get("alignment").getAsString())
              ? Layout.Alignment.ALIGN_NORMAL : ("right".equals(element.get("alignment").getAsString()) ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER);

          String fontPath = element.get("fontPath").getAsString();
          // The bundled regular font is named by a relative path in the JSON, so it is rewritten
          // to the copy under the app's external files fonts folder; any other font path is passed
          // through as stored.
          if (fontPath.equals("fonts/Roboto-Regular.ttf")) {
            fontPath = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + "fonts" + File.separator + "Roboto-Regular.ttf";
          }
          // Each optional field below is read in its own try block: a missing key makes get return
          // null and the call throw, and a value that cannot be converted also throws, so the
          // default declared just above survives. Defaults are false for the line styles, 0 for
          // shadow radius and offsets and for the bubble, art and bubble style values, null for
          // shadow, stroke and blur colours, empty strings for gradient colours, 0.1 for stroke
          // and blur size, 0xff (255) for transparency and -1 for the stroke style position.
          boolean isUnderLine = false;
          try { // 兼容没有该元素的情况
            isUnderLine = element.get("isUnderLine").getAsBoolean();
          } catch (Exception ignored) {
          }

          boolean isDeleteLine = false;
          try { // 兼容没有该元素的情况
            isDeleteLine = element.get("isDeleteLine").getAsBoolean();
          } catch (Exception ignored) {
          }

          float shadowRadius = 0f;
          try {
            shadowRadius = element.get("shadowRadius").getAsFloat();
          } catch (Exception ignored) {
          }

          float shadowX = 0f;
          try {
            shadowX = element.get("shadowX").getAsFloat();
          } catch (Exception ignored) {
          }

          float shadowY = 0f;
          try {
            shadowY = element.get("shadowY").getAsFloat();
          } catch (Exception ignored) {
          }

          // Absent colours differ by field: shadow, stroke and blur colours fall back to null
          // while the gradient colours fall back to an empty string, so the receiving view sees
          // two different markers for none.
          String shadowColor = null;
          try {
            shadowColor = element.get("shadowColor").getAsString();
          } catch (Exception ignored) {
          }

          float strokeSize = 0.1f;
          try {
            strokeSize = element.get("strokeSize").getAsFloat();
          } catch (Exception ignore) {
          }

          String strokeColor = null;
          try {
            strokeColor = element.get("strokeColor").getAsString();
          } catch (Exception ignore) {
          }

          float blurSize = 0.1f;
          try {
            blurSize = element.get("blurSize").getAsFloat();
          } catch (Exception ignore) {
          }

          String blurColor = null;
          try {
            blurColor = element.get("blurColor").getAsString();
          } catch (Exception ignore) {
          }

          String startGradientColor = "";
          try {
            startGradientColor = element.get("startGradientColor").getAsString();
          } catch (Exception ignore) {
          }

          String endGradientColor = "";
          try {
            endGradientColor = element.get("endGradientColor").getAsString();
          } catch (Exception ignore) {
          }

          int transparency = 0xff;
          try {
            transparency = element.get("transparency").getAsInt();
          } catch (Exception ignore) {
          }

          int bubbleId = 0;
          try {
            bubbleId = element.get("bubbleId").getAsInt();
          } catch (Exception ignore) {
          }

          int bubbleShowLeft = 0;
          try {
            bubbleShowLeft = element.get("bubbleShowLeft").getAsInt();
          } catch (Exception ignore) {
          }

          int bubbleShowTop = 0;
          try {
            bubbleShowTop = element.get("bubbleShowTop").getAsInt();
          } catch (Exception ignore) {
          }

          int bubbleShowWidth = 0;
          try {
            bubbleShowWidth = element.get("bubbleShowWidth").getAsInt();
          } catch (Exception ignore) {
          }

          int strokeStylePosition = -1;
          try {
            strokeStylePosition = element.get("strokeStylePosition").getAsInt();
          } catch (Exception ignore) {
          }

          int artStylePosition = 0;
          try {
            artStylePosition = element.get("artStylePosition").getAsInt();
          } catch (Exception ignore) {
          }

          int bubbleStylePosition = 0;
          try {
            bubbleStylePosition = element.get("bubbleStylePosition").getAsInt();
          } catch (Exception ignore) {
          }

          // The remaining text fields, content, fontSize, letterSpacing, fontColor, isBold, skewX
          // and spacingMultiplier, are read without a fallback and must be present. addTextView
          // takes its arguments by position, with many neighbouring floats, ints and strings of
          // the same type, so a reordering here still compiles; keep it matching the call in
          // restoreFromJson.
          activity.addTextView(element.get("content").getAsString(),
              element.get("fontSize").getAsFloat(),
              element.get("letterSpacing").getAsFloat(),
              element.get("fontColor").getAsInt(),
              element.get("isBold").getAsBoolean(),
              isUnderLine, isDeleteLine, fontPath,
              element.get("skewX").getAsFloat(),
              alignment,
              element.get("spacingMultiplier").getAsFloat(),
              cornerPoints, shadowRadius, shadowX, shadowY, shadowColor,
              strokeSize, strokeColor, blurSize, blurColor, startGradientColor,
              endGradientColor, transparency, bubbleId, bubbleShowLeft, bubbleShowTop,
              bubbleShowWidth, strokeStylePosition, artStylePosition, bubbleStylePosition);
        } else if ("StoryShapeView".equals(element.get("type").getAsString())) { // 解析并讲shape加入
          // A shape keeps parallel lists of bitmap paths and colours; the paths are used exactly
          // as saved, not redirected into the material folder the way picture resources are.
          ArrayList<String> bitmapPathList = new ArrayList<>();
          ArrayList<Integer> colorList = new ArrayList<>();
          JsonArray bitmapPathListJson = element.get("bitmapPathList").getAsJsonArray();
          JsonArray colorListJson = element.get("colorList").getAsJsonArray();
          for (int j = 0; j < bitmapPathListJson.size(); j++) {
            bitmapPathList.add(bitmapPathListJson.get(j).getAsString());
          }
          for (int j = 0; j < colorListJson.size(); j++) {
            colorList.add(colorListJson.get(j).getAsInt());
          }

          // Nine matrix values in the order Matrix.getValues produced them when saving; a shorter
          // array leaves the remaining entries at 0.
          float[] stickerMatrix = new float[9]; // 解析matrix
          JsonArray matrixJson = element.get("stickerMatrix").getAsJsonArray();
          for (int k = 0; k < matrixJson.size(); k++) {
            stickerMatrix[k] = matrixJson.get(k).getAsFloat();
          }
          // isEmbed is required, but isMirror is optional: saveFrame never writes it, so
          // template-shaped shapes fall back to not mirrored, while saveTemplateJson drafts carry
          // it.
          boolean isEmbed = element.get("isEmbed").getAsBoolean();
          boolean isMirror = false;
          try {
            isMirror = element.get("isMirror").getAsBoolean();
          } catch (Exception e) {
          }
          String embedBitmapPath = null;
          float[] embedMatrix = null;
          // Embed data is read only for embedded shapes; otherwise a null path and null matrix go
          // to addStickerFromPaths. The embed path is used as stored, which for saveFrame output
          // is the copy inside that frame's material folder.
          if (isEmbed) { // 处理Embed内容
            embedBitmapPath = element.get("embedBitmapPath").getAsString();
            JsonArray embedMatrixJson = element.get("embedArray").getAsJsonArray();
            embedMatrix = new float[9];
            for (int k = 0; k < embedMatrixJson.size(); k++) {
              embedMatrix[k] = embedMatrixJson.get(k).getAsFloat();
            }
          }

          activity.addStickerFromPaths(bitmapPathList, colorList, stickerMatrix, isEmbed,
              embedBitmapPath, embedMatrix, isMirror);
        }
      }
      // The loading views are hidden only after every element has been added, inside the same
      // delayed runnable.
      activity.templateLoadingView.stopLoading();
      activity.loadingView.setVisibility(View.GONE);
    }, 100);
  }

  // The material zip is unpacked into storyTemplates/<templateName>/ (saveFrame copies a frame's
  // pictures there too); a resource is read there under its file name.
  private static String materialPath(SyveLorActivity activity, String resourcePath) {
    // Example: resourcePath a/b/pic.png under template name N gives the storyTemplates external
    // files folder, then N, then pic.png; a path with no slash has lastIndexOf -1, so the
    // substring starts at 0 and the whole string is the file name.
    return activity.getExternalFilesDir("storyTemplates").getAbsolutePath() + File.separator + templateName
        + File.separator + resourcePath.substring(resourcePath.lastIndexOf("/") + 1);
  }

  // 加载模板
  public static void loadTemplate(final SyveLorActivity activity, String filename, int position) {
    // filename names a JSON list whose templates array is indexed by position; a position out of
    // range, a missing key or a failed path check throws and is caught at the end, leaving only a
    // stack trace and no template applied.
    JsonParser parser = new JsonParser();
    try (FileReader reader = new FileReader(filename)) {
      JsonObject jsonObject = (JsonObject) parser.parse(reader);
      JsonObject wantedTemplate = jsonObject.get("templates").getAsJsonArray().get(position).getAsJsonObject();
      String templateName = wantedTemplate.get("name").getAsString();
      String absPath = activity.getExternalFilesDir("storyTemplates").getAbsolutePath();
      // The name is checked before it is stored, so a name that resolves outside storyTemplates
      // leaves the previous templateName in place and ends the load.
      checkInside(absPath, templateName);
      // From here on, materialPath and the inset checks in applyTemplateElements use this
      // template, including while the downloads below are still running.
      StoryTemplateIo.templateName = templateName;
      // 获取fonts文件夹目录
      String fonts_path = FontDirUtils.getFontDir(activity);
      // fontNames removes duplicates so each font is downloaded once and totalFontFiles counts
      // distinct fonts; fontFiles may list the same file twice, which only repeats the readiness
      // check.
      HashSet<String> fontNames = new HashSet<>();
      ArrayList<File> fontFiles = new ArrayList<>();
      JsonArray elements = wantedTemplate.get("elements").getAsJsonArray();
      for (int i = 0; i < elements.size(); i++) {
        JsonObject element = elements.get(i).getAsJsonObject();
        // Only text elements carry fonts; other element types add nothing to either collection.
        if ("FrameTextView".equals(element.get("type").getAsString())) {
          String fontPath = element.get("fontPath").getAsString();
          // Only the part after the last slash is kept and checked against the fonts folder, so
          // the directory stored with the font does not matter here.
          String fontName = fontPath.substring(fontPath.lastIndexOf("/") + 1);
          checkInside(fonts_path, fontName);
          fontNames.add(fontName);
          fontFiles.add(new File(fonts_path + File.separator + fontName));
        }
      }
      // The material counts as present when its folder exists; the folder's contents are not
      // checked.
      File materialDir = new File(absPath + File.separator + templateName);
      // isFontsReady stays true for an empty font list and turns false at the first file FileUtil
      // does not report ready, ending the scan.
      boolean isFontsReady = true;
      for (File file : fontFiles) {
        isFontsReady = FileUtil.isFileReady(file);
        if (!isFontsReady) break;
      }
      // With both parts ready the template is applied at once, posted to the main looper so the
      // view changes run on the main thread.
      if (materialDir.exists() && isFontsReady) {
        new Handler(activity.getMainLooper()).post(() ->
            applyTemplateElements(activity, wantedTemplate));
      } else { // 没有下载本地zip
        // If either part is missing, every distinct font and the material zip are downloaded
        // again, even those that were already ready. The font callbacks and the zip callback share
        // the counter and flag below, and whichever of them finishes with everything in place
        // applies the template.
        int totalFontFiles = fontNames.size();
        // One-element arrays give the anonymous callbacks a mutable counter and flag, since
        // captured locals must be effectively final.
        int[] currentDownloadedFontFileNumber = new int[1];
        currentDownloadedFontFileNumber[0] = 0;
        boolean[] isZipDone = new boolean[1];

        if (!fontNames.isEmpty()) {
          for (String fontName : fontNames) {
            // Each font is saved under its own name in the fonts folder that FontDirUtils returns.
            HttpRequest.<File>get("https://res.example/posterMake/fonts/" + fontName)
                .execute(new FileCallback(FontDirUtils.getFontDir(activity), fontName) {

                  // 加载字体
                  @Override
                  public void onSuccess(Response<File> response) {
                    currentDownloadedFontFileNumber[0]++;
                    // Only successful font downloads are counted. This callback applies the
                    // template only once the zip has been handled and the material folder exists.
                    // If the zip finishes later, the zip callback does the applying instead.
                    boolean isAllFontsLoaded = currentDownloadedFontFileNumber[0] >= totalFontFiles;
                    // Example with two fonts: the first success gives 1 >= 2, false; the second
                    // gives 2 >= 2, and the template is posted if the zip has already been
                    // extracted and its folder exists.
                    if (isZipDone[0] && materialDir.exists() && isAllFontsLoaded) {
                      new Handler(activity.getMainLooper()).post(() ->
                          applyTemplateElements(activity, wantedTemplate));
                    }
                  }

                  @Override
                  public void onError(Response<File> response) {
                    super.onError(response);
                    DraftRestoreListener.restoreDraft(activity);
                    FileUtil.deleteFile(response.body());
                  }
                });
          }
        }
        // 获取素材
        String zipURL = wantedTemplate.get("material-url").getAsString();
        // The zip goes to the templateZip folder as the template name plus .zip, after the same
        // check that the name stays inside that folder.
        String absZipPath = activity.getExternalFilesDir("templateZip").getAbsolutePath();
        checkInside(absZipPath, templateName + ".zip");
        HttpRequest.<File>get(zipURL).execute(new FileCallback(absZipPath, templateName + ".zip") {
          @Override
          public void onSuccess(Response<File> response) {
            try {
              // The archive is unpacked into the storyTemplates root, so materialDir exists
              // afterwards only when the archive itself holds a top-level folder named after the
              // template.
              ZipExtractor.extractAll(absZipPath + File.separator + templateName + ".zip", absPath);
            } catch (Exception e) {
              // An extraction failure is only printed; the folder check below then decides whether
              // the template is applied.
              e.printStackTrace();
            }
            // The fonts count as loaded when every font callback has run (none when there are no
            // fonts); a font on disk whose callback is still pending applies the template itself.
            isZipDone[0] = true;
            // Example: a template with no text elements has totalFontFiles 0, so 0 >= 0 and the
            // zip callback alone applies it.
            boolean isFontsLoaded = currentDownloadedFontFileNumber[0] >= totalFontFiles;
            if (materialDir.exists() && isFontsLoaded) {
              new Handler(activity.getMainLooper()).post(() ->
                  applyTemplateElements(activity, wantedTemplate));
            }
            // 删除之前下载的zip
            FileUtil.deleteFile(response.body());
          }

          @Override
          public void onError(Response<File> response) {
            super.onError(response);
            // A failed zip download restores the draft and deletes the partial file, and nothing
            // applies the template.
            DraftRestoreListener.restoreDraft(activity);
            FileUtil.deleteFile(response.body());
          }

          @Override
          public void downloadProgress(Progress progress) {
            super.downloadProgress(progress);
            // Percent uses integer division: 512000 of 1024000 bytes gives 50. It is capped at 99
            // so 100% is not shown while extraction and applying are still ahead.
            int percent = (int) (progress.currentSize * 100 / progress.totalSize);
            if (percent >= 100) percent = 99;
            // The text is only set when the total size is known to be positive.
            if (progress.totalSize > 0) activity.loadingPercentText.setText(percent + "%");
          }
        });
      }
    } catch (Exception e) {
      // Every failure in reading or checking is only printed; the loading views are left as they
      // are.
      e.printStackTrace();
    }
  }

  // 确认名称对应的文件位于指定目录之内
  private static void checkInside(String baseDir, String name) throws IOException {
    // Both paths are made canonical, which resolves . and .. segments and links, before comparing.
    // Example: a name of ../x resolves to a sibling of the base folder, fails the prefix test and
    // throws, while a/b resolves below the base and passes. Adding the separator to the prefix
    // keeps a sibling such as storyTemplatesX from matching.
    File base = new File(baseDir).getCanonicalFile();
    File file = new File(base, name).getCanonicalFile();
    if (!file.getPath().startsWith(base.getPath() + File.separator)) {
      throw new IOException("Invalid file name: " + name);
    }
  }

  // 上传模板文件
  public static void uploadTemplate(final Context context, String url, String userJson, String thumbnail,
                                    String material) {
    // A new thread is started per call; the three paths are sent as file parameters named
    // userJson, thumbnail and material, and the response goes to an UploadCallback, which
    // broadcasts on success.
    new Thread(() -> {
      HttpRequest.<String>post(url)
          .params("userJson", new File(userJson))
          .params("thumbnail", new File(thumbnail))
          .params("material", new File(material))
          .execute(new UploadCallback(context));
    }).start();
  }

  // 从json还原StoryFrameCard
  public static void restoreFromJson(SyveLorActivity activity, String jsonPath) {
    // Any exception, from a missing file, a failed name check or a missing required key, is
    // swallowed by the empty catch at the end; in the draft branch the elements added before the
    // failing one remain on the card.
    JsonParser parser = new JsonParser();
    try (FileReader reader = new FileReader(jsonPath)) {
      JsonObject jsonObject = (JsonObject) parser.parse(reader);
      // A frame saveFrame wrote (the designer's save) is in a template's form: dp corners, the
      // card width they were drawn on, photo slots as "FramePhoto". It is laid out as one.
      if (jsonObject.has("theViewWidth")) {
        // The name is checked against storyTemplates before it replaces templateName, so a
        // rejected name keeps the previous value and adds nothing. applyTemplateElements then
        // reads pictures from the folder of that name, where saveFrame copied them.
        checkInside(activity.getExternalFilesDir("storyTemplates").getAbsolutePath(), jsonObject.get("name").getAsString());
        templateName = jsonObject.get("name").getAsString();
        applyTemplateElements(activity, jsonObject);
        return;
      }
      // Otherwise the file is a saveTemplateJson draft: coordinates are raw px used without any
      // scaling, and resource paths are used as stored, so a draft comes back at the pixel
      // positions of the card it was saved from.
      SyveLorCard syveLorCard = activity.getFrameCard();
      syveLorCard.setRatio(jsonObject.get("storyRatio").getAsFloat());
      JsonArray elements = jsonObject.get("elements").getAsJsonArray();
      for (int i = 0; i < elements.size(); i++) {
        JsonObject element = elements.get(i).getAsJsonObject();
        if ("PictureView".equals(element.get("type").getAsString())) {
          activity.addPictureView(element.get("resourcePath").getAsString(),
              new float[]{element.get("x1").getAsFloat(),
                  element.get("y1").getAsFloat(),
                  element.get("x2").getAsFloat(),
                  element.get("y2").getAsFloat(),
                  element.get("x3").getAsFloat(),
                  element.get("y3").getAsFloat(),
                  element.get("x4").getAsFloat(),
                  element.get("y4").getAsFloat()});
        } else if ("FramePhotoView".equals(element.get("type").getAsString())) { //添加FramePhotoView视图
          String photoPath;
          // The stored photoPath is used only when isCustomized is true; otherwise null is passed
          // even though saveTemplateJson always writes the path.
          boolean isCustomized = element.get("isCustomized").getAsBoolean();
          if (isCustomized) {
            photoPath = element.get("photoPath").getAsString();
          } else {
            photoPath = null;
          }
          // Matrix and profile arrays are sized nine; shorter JSON arrays leave zeros at the end.
          float[] matrixValues = new float[9];
          JsonArray matrixValuesJson = element.get("matrixValues").getAsJsonArray();
          for (int j = 0; j < matrixValuesJson.size(); j++) {
            matrixValues[j] = matrixValuesJson.get(j).getAsFloat();
          }

          String profilePath = element.get("profilePath").getAsString();
          float[] profileValues = new float[9];
          JsonArray profileValuesJson = element.get("profileValues").getAsJsonArray();
          for (int j = 0; j < profileValuesJson.size(); j++) {
            profileValues[j] = profileValuesJson.get(j).getAsFloat();
          }

          // Drafts without randomColor fall back to the light grey rgb(229, 229, 229).
          int randomColor;
          try {
            randomColor = element.get("randomColor").getAsInt();
          } catch (Exception e) {
            randomColor = Color.rgb(229, 229, 229);
          }

          activity.addFramePhoto(photoPath, matrixValues, profilePath, profileValues,
              randomColor);
        } else if ("FrameTextView".equals(element.get("type").getAsString())) {
          float[] cornerPoints =
              new float[]{element.get("x1").getAsFloat(),
                  element.get("y1").getAsFloat(),
                  element.get("x2").getAsFloat(),
                  element.get("y2").getAsFloat(),
                  element.get("x3").getAsFloat(),
                  element.get("y3").getAsFloat(),
                  element.get("x4").getAsFloat(),
                  element.get("y4").getAsFloat(),
                  element.get("midX").getAsFloat(),
                  element.get("midY").getAsFloat()};

          Layout.Alignment alignment = "left".equals(element.get("alignment").getAsString())
              ? Layout.Alignment.ALIGN_NORMAL : ("right".equals(element.get("alignment").getAsString()) ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER);

          // The optional fields and their defaults are the same as in applyTemplateElements.
          boolean isUnderLine = false;
          try { // 兼容没有该元素的情况
            isUnderLine = element.get("isUnderLine").getAsBoolean();
          } catch (Exception ignored) {
          }

          boolean isDeleteLine = false;
          try { // 兼容没有该元素的情况
            isDeleteLine = element.get("isDeleteLine").getAsBoolean();
          } catch (Exception ignored) {
          }

          float shadowRadius = 0f;
          try {
            shadowRadius = element.get("shadowRadius").getAsFloat();
          } catch (Exception ignored) {
          }

          float shadowX = 0f;
          try {
            shadowX = element.get("shadowX").getAsFloat();
          } catch (Exception ignored) {
          }

          float shadowY = 0f;
          try {
            shadowY = element.get("shadowY").getAsFloat();
          } catch (Exception ignored) {
          }

          String shadowColor = null;
          try {
            shadowColor = element.get("shadowColor").getAsString();
          } catch (Exception ignored) {
          }

          float strokeSize = 0.1f;
          try {
            strokeSize = element.get("strokeSize").getAsFloat();
          } catch (Exception ignore) {
          }

          String strokeColor = null;
          try {
            strokeColor = element.get("strokeColor").getAsString();
          } catch (Exception ignore) {
          }

          float blurSize = 0.1f;
          try {
            blurSize = element.get("blurSize").getAsFloat();
          } catch (Exception ignore) {
          }

          String blurColor = null;
          try {
            blurColor = element.get("blurColor").getAsString();
          } catch (Exception ignore) {
          }

          String startGradientColor = "";
          try {
            startGradientColor = element.get("startGradientColor").getAsString();
          } catch (Exception ignore) {
          }

          String endGradientColor = "";
          try {
            endGradientColor = element.get("endGradientColor").getAsString();
          } catch (Exception ignore) {
          }

          int transparency = 0xff;
          try {
            transparency = element.get("transparency").getAsInt();
          } catch (Exception ignore) {
          }

          int bubbleId = 0;
          try {
            bubbleId = element.get("bubbleId").getAsInt();
          } catch (Exception ignore) {
          }

          int bubbleShowLeft = 0;
          try {
            bubbleShowLeft = element.get("bubbleShowLeft").getAsInt();
          } catch (Exception ignore) {
          }

          int bubbleShowTop = 0;
          try {
            bubbleShowTop = element.get("bubbleShowTop").getAsInt();
          } catch (Exception ignore) {
          }

          int bubbleShowWidth = 0;
          try {
            bubbleShowWidth = element.get("bubbleShowWidth").getAsInt();
          } catch (Exception ignore) {
          }

          int strokeStylePosition = -1;
          try {
            strokeStylePosition = element.get("strokeStylePosition").getAsInt();
          } catch (Exception ignore) {
          }

          int artStylePosition = 0;
          try {
            artStylePosition = element.get("artStylePosition").getAsInt();
          } catch (Exception ignore) {
          }

          int bubbleStylePosition = 0;
          try {
            bubbleStylePosition = element.get("bubbleStylePosition").getAsInt();
          } catch (Exception ignore) {
          }

          // Same argument order as the call in applyTemplateElements, but fontPath is passed
          // through unchanged, with no rewriting of the bundled font path.
          activity.addTextView(element.get("content").getAsString(),
              element.get("fontSize").getAsFloat(),
              element.get("letterSpacing").getAsFloat(),
              element.get("fontColor").getAsInt(),
              element.get("isBold").getAsBoolean(), isUnderLine, isDeleteLine,
              element.get("fontPath").getAsString(),
              element.get("skewX").getAsFloat(),
              alignment,
              element.get("spacingMultiplier").getAsFloat(),
              cornerPoints, shadowRadius, shadowX, shadowY, shadowColor,
              strokeSize, strokeColor, blurSize, blurColor, startGradientColor,
              endGradientColor, transparency, bubbleId, bubbleShowLeft, bubbleShowTop,
              bubbleShowWidth, strokeStylePosition, artStylePosition, bubbleStylePosition);
        } else if ("FrameTagView".equals(element.get("type").getAsString())) {
          // Tags carry fewer optional fields, only the line styles and shadow, and store their
          // placement as scale, translation and rotation instead of corner points.
          boolean isUnderLine = false;
          try { // 兼容没有该元素的情况
            isUnderLine = element.get("isUnderLine").getAsBoolean();
          } catch (Exception ignored) {
          }

          boolean isDeleteLine = false;
          try { // 兼容没有该元素的情况
            isDeleteLine = element.get("isDeleteLine").getAsBoolean();
          } catch (Exception ignored) {
          }

          float shadowRadius = 0f;
          try {
            shadowRadius = element.get("shadowRadius").getAsFloat();
          } catch (Exception ignored) {
          }

          float shadowX = 0f;
          try {
            shadowX = element.get("shadowX").getAsFloat();
          } catch (Exception ignored) {
          }

          float shadowY = 0f;
          try {
            shadowY = element.get("shadowY").getAsFloat();
          } catch (Exception ignored) {
          }

          String shadowColor = null;
          try {
            shadowColor = element.get("shadowColor").getAsString();
          } catch (Exception ignored) {
          }
          // alignment is read as an int here, matching what saveTemplateJson writes for tags,
          // while text elements store it as a string.
          activity.addTag(element.get("scale").getAsFloat(),
              element.get("transX").getAsFloat(),
              element.get("transY").getAsFloat(),
              element.get("rotation").getAsFloat(),
              element.get("index").getAsInt(),
              element.get("content").getAsString(),
              element.get("fontSize").getAsFloat(),
              element.get("letterSpacing").getAsFloat(),
              element.get("fontColor").getAsInt(),
              element.get("isBold").getAsBoolean(), isUnderLine, isDeleteLine,
              element.get("fontPath").getAsString(),
              element.get("skewX").getAsFloat(),
              element.get("alignment").getAsInt(),
              element.get("spacingMultiplier").getAsFloat(),
              shadowRadius, shadowX, shadowY,
              shadowColor);
        } else if ("StoryShapeView".equals(element.get("type").getAsString())) { // 解析并讲shape加入
          // Shapes are rebuilt exactly as in applyTemplateElements; in a draft the embed path is
          // the original one saveTemplateJson recorded, not a copy.
          ArrayList<String> bitmapPathList = new ArrayList<>();
          ArrayList<Integer> colorList = new ArrayList<>();
          JsonArray bitmapPathListJson = element.get("bitmapPathList").getAsJsonArray();
          JsonArray colorListJson = element.get("colorList").getAsJsonArray();
          for (int j = 0; j < bitmapPathListJson.size(); j++) {
            bitmapPathList.add(bitmapPathListJson.get(j).getAsString());
          }
          for (int j = 0; j < colorListJson.size(); j++) {
            colorList.add(colorListJson.get(j).getAsInt());
          }

          float[] stickerMatrix = new float[9]; // 解析matrix
          JsonArray matrixJson = element.get("stickerMatrix").getAsJsonArray();
          for (int k = 0; k < matrixJson.size(); k++) {
            stickerMatrix[k] = matrixJson.get(k).getAsFloat();
          }

          boolean isEmbed = element.get("isEmbed").getAsBoolean();
          boolean isMirror = false;
          try {
            isMirror = element.get("isMirror").getAsBoolean();
          } catch (Exception e) {

          }
          String embedBitmapPath = null;
          float[] embedMatrix = null;
          if (isEmbed) { // 处理Embed内容
            embedBitmapPath = element.get("embedBitmapPath").getAsString();
            JsonArray embedMatrixJson = element.get("embedArray").getAsJsonArray();
            embedMatrix = new float[9];
            for (int k = 0; k < embedMatrixJson.size(); k++) {
              embedMatrix[k] = embedMatrixJson.get(k).getAsFloat();
            }
          }

          activity.addStickerFromPaths(bitmapPathList, colorList, stickerMatrix, isEmbed,
              embedBitmapPath, embedMatrix, isMirror);
        } else if ("StoryStickerView".equals(element.get("type").getAsString())) { // 添加Sticker时传入color
          // A plain sticker needs its path, nine matrix values and colour; like photo slots and
          // tags, it is restored here but has no branch in applyTemplateElements.
          JsonArray stickerMatrixJson = element.get("stickerMatrix").getAsJsonArray();
          float[] stickerMatrix = new float[9];
          for (int j = 0; j < stickerMatrixJson.size(); j++) {
            stickerMatrix[j] = stickerMatrixJson.get(j).getAsFloat();
          }
          activity.addStickerFromPath(element.get("stickerPath").getAsString(), stickerMatrix, element.get("color").getAsInt());
        }
      }
    } catch (Exception e) {
    }
  }

  // 将StoryFrameCard保存，并调起保存完成的广播
  public static void saveFrame(SyveLorCard syveLorCard, Context context, boolean isPro) {
    // The generated name is shared by the material folder, the zip, the JSON file, the thumbnail
    // and the broadcast resourceName.
    String name = TemplateExporter.generateRandomDigits();
    // All copied pictures and embed bitmaps go into this folder; the result of mkdirs is not
    // checked.
    String absPath = context.getExternalFilesDir("storyTemplates").getAbsolutePath()
        + File.separator + name;
    new File(absPath).mkdirs();
    JsonObject root = new JsonObject();
    root.addProperty("name", name);
    // theViewWidth is the card width in dp; applyTemplateElements divides the current dp width by
    // it to scale every corner. Its presence is also what makes restoreFromJson treat the file as
    // template-shaped.
    root.addProperty("theViewWidth",
        DensityUtil.pxToDp(syveLorCard.getMeasuredWidth()));
    root.addProperty("storyRatio", syveLorCard.getRatio());
    // isPro is written but not read anywhere in this class.
    root.addProperty("isPro", isPro);
    JsonArray elements = new JsonArray();
    // 遍历StoryFrameCard每个元素
    for (int i = 0; i < syveLorCard.getChildCount(); i++) {
      // Children are saved in their view order, and views of other types are skipped.
      View view = syveLorCard.getChildAt(i);
      // 如果是设计背景
      if (view instanceof DesignPictureView) {
        DesignPictureView designPictureView = (DesignPictureView) view;
        JsonObject element = new JsonObject();
        // A DIY picture is saved as FramePhoto, so on reload it becomes a photo slot; any other
        // design picture stays a picture.
        if (designPictureView.isDIY()) {
          element.addProperty("type", "FramePhoto");
        } else {
          element.addProperty("type", "PictureView");
        }

        // Corners are stored in dp. Example at density 3: x1 = 360 px is saved as 120; reopened on
        // a card at the same density but twice as wide in dp, applyTemplateElements gives
        // dpToPx(120) * 2, about 720 px.
        element.addProperty("x1", DensityUtil.pxToDp(designPictureView.getCornerPoints()[0]));
        element.addProperty("y1", DensityUtil.pxToDp(designPictureView.getCornerPoints()[1]));
        element.addProperty("x2", DensityUtil.pxToDp(designPictureView.getCornerPoints()[2]));
        element.addProperty("y2", DensityUtil.pxToDp(designPictureView.getCornerPoints()[3]));
        element.addProperty("x3", DensityUtil.pxToDp(designPictureView.getCornerPoints()[4]));
        element.addProperty("y3", DensityUtil.pxToDp(designPictureView.getCornerPoints()[5]));
        element.addProperty("x4", DensityUtil.pxToDp(designPictureView.getCornerPoints()[6]));
        element.addProperty("y4", DensityUtil.pxToDp(designPictureView.getCornerPoints()[7]));
        // The picture keeps its file name, taken after the last slash, inside the material folder.
        String imgName = designPictureView.getResourcePath().substring(
            designPictureView.getResourcePath().lastIndexOf("/") + 1);
        TemplateExporter.copyFile(context, designPictureView.getResourcePath(),
            absPath + File.separator + imgName);
        // The recorded path points at the copy; applyTemplateElements keeps only its file name and
        // looks it up in the storyTemplates folder of this name, the same place.
        element.addProperty("resourcePath",
            absPath + File.separator + imgName);
        elements.add(element);
        // 如果是普通视图
      } else if (view instanceof FrameTextView) {
        // Text corners and midpoint are converted to dp like the pictures; fontSize, letterSpacing
        // and the other style values are stored as they are, and applyTemplateElements does not
        // scale them by widthRatio.
        FrameTextView frameTextView = (FrameTextView) view;
        JsonObject element = new JsonObject();
        element.addProperty("type", "FrameTextView");
        element.addProperty("x1", DensityUtil.pxToDp(frameTextView.getCornerPoints()[0]));
        element.addProperty("y1", DensityUtil.pxToDp(frameTextView.getCornerPoints()[1]));
        element.addProperty("x2", DensityUtil.pxToDp(frameTextView.getCornerPoints()[2]));
        element.addProperty("y2", DensityUtil.pxToDp(frameTextView.getCornerPoints()[3]));
        element.addProperty("x3", DensityUtil.pxToDp(frameTextView.getCornerPoints()[4]));
        element.addProperty("y3", DensityUtil.pxToDp(frameTextView.getCornerPoints()[5]));
        element.addProperty("x4", DensityUtil.pxToDp(frameTextView.getCornerPoints()[6]));
        element.addProperty("y4", DensityUtil.pxToDp(frameTextView.getCornerPoints()[7]));
        element.addProperty("midX", DensityUtil.pxToDp(frameTextView.getCornerPoints()[8]));
        element.addProperty("midY", DensityUtil.pxToDp(frameTextView.getCornerPoints()[9]));
        element.addProperty("content", frameTextView.getContent());
        element.addProperty("fontSize", frameTextView.getTextSize());
        element.addProperty("letterSpacing", frameTextView.getLetterSpacing());
        element.addProperty("fontColor", frameTextView.getFontColor());
        element.addProperty("isBold", frameTextView.isBold());
        element.addProperty("isUnderLine", frameTextView.isUnderLine());
        element.addProperty("isDeleteLine", frameTextView.isDeleteLine());
        element.addProperty("skewX", frameTextView.getSkewX());
        element.addProperty("alignment", frameTextView.getStringAlignment());
        element.addProperty("spacingMultiplier", frameTextView.getSpacingMult());
        element.addProperty("fontPath", frameTextView.getFontPath());
        element.addProperty("shadowRadius", frameTextView.getShadowRadius());
        element.addProperty("shadowX", frameTextView.getShadowX());
        element.addProperty("shadowY", frameTextView.getShadowY());
        element.addProperty("shadowColor", frameTextView.getShadowColor());

        element.addProperty("strokeSize", frameTextView.getStrokeSize());
        element.addProperty("strokeColor", frameTextView.getStrokeColor());
        element.addProperty("blurSize", frameTextView.getBlurSize());
        element.addProperty("blurColor", frameTextView.getBlurColor());

        element.addProperty("startGradientColor", frameTextView.getStartGradientColor());
        element.addProperty("endGradientColor", frameTextView.getEndGradientColor());

        element.addProperty("transparency", frameTextView.getTransparency());

        element.addProperty("bubbleId", frameTextView.getBubbleId());
        element.addProperty("bubbleShowLeft", frameTextView.getBubbleShowLeft());
        element.addProperty("bubbleShowTop", frameTextView.getBubbleShowTop());
        element.addProperty("bubbleShowWidth", frameTextView.getBubbleShowWidth());

        element.addProperty("strokeStylePosition", frameTextView.getStrokeStylePosition());
        element.addProperty("artStylePosition", frameTextView.getArtStylePosition());
        element.addProperty("bubbleStylePosition", frameTextView.getBubbleStylePosition());
        elements.add(element);
      } else if (view instanceof StoryStickerView) { // Sticker和Shape保存时都用StickerView
        StoryStickerView storyStickerView = (StoryStickerView) view;
        JsonObject element = new JsonObject();
        // Shapes and plain stickers both save their nine matrix values first; the matrix is stored
        // as is, not converted to dp and not rescaled on template load.
        Matrix stickerMatrix = storyStickerView.getStickerMatrix(); // 将每个视图的matrix添加到json
        float[] stickerMatrixArray = new float[9];
        stickerMatrix.getValues(stickerMatrixArray);
        JsonArray stickerMatrixJsonArray = new JsonArray();
        for (int j = 0; j < 9; j++) {
          stickerMatrixJsonArray.add(stickerMatrixArray[j]);
        }
        element.add("stickerMatrix", stickerMatrixJsonArray);
        // A shape's bitmap paths are saved as given and are not copied into the material folder;
        // only an embed bitmap is copied.
        if (storyStickerView.isShape()) { // 如果是shape
          element.addProperty("type", "StoryShapeView");
          JsonArray bitmapPathListJson = new JsonArray();
          JsonArray colorListJson = new JsonArray();
          for (String bitmapPath : storyStickerView.getBitmapPathList()) { // 添加bitmapPathList
            bitmapPathListJson.add(bitmapPath);
          }
          for (int color : storyStickerView.getColorIntList()) { // 添加ColorList
            colorListJson.add(color);
          }
          element.add("bitmapPathList", bitmapPathListJson);
          element.add("colorList", colorListJson);
          if (storyStickerView.hasEmbedBitmap()) { // 如果有embedbitmap
            element.addProperty("isEmbed", true);
            String embedPath = storyStickerView.getEmbedBitmapPath();
            // The embed bitmap's file name is cut after the last File.separator, and the copy is
            // what embedBitmapPath records.
            FileUtil.copyFile(embedPath, absPath + File.separator +
                storyStickerView.getEmbedBitmapPath().substring(storyStickerView.getEmbedBitmapPath()
                    .lastIndexOf(File.separator) + 1));
            element.addProperty("embedBitmapPath", absPath + File.separator +
                storyStickerView.getEmbedBitmapPath().substring(storyStickerView.getEmbedBitmapPath()
                    .lastIndexOf(File.separator) + 1));
            Matrix embedMatrix = storyStickerView.getEmbedMatrix();
            float[] embedMatrixArray = new float[9];
            embedMatrix.getValues(embedMatrixArray);
            JsonArray embedJsonArray = new JsonArray();
            for (int j = 0; j < 9; j++) {
              embedJsonArray.add(embedMatrixArray[j]);
            }
            element.add("embedArray", embedJsonArray);
          } else {
            element.addProperty("isEmbed", false);
          }
        } else { // 如果是Sticker
          // A plain sticker is written with its path and most recent colour; this method writes no
          // isMirror key for either kind of sticker.
          element.addProperty("type", "StoryStickerView");
          element.addProperty("stickerPath", storyStickerView.getStickerPath());
          element.addProperty("color", storyStickerView.getRecentColor());
        }

        elements.add(element);
      }
    }
    root.add("elements", elements);
    // 保存StoryFrameJson
    String outputJsonPath = context.getExternalFilesDir("PosterMakeUserJson").getAbsolutePath()
        + File.separator + name + ".json";
    // The JSON lives outside the material folder, under PosterMakeUserJson with the generated
    // name, written as UTF-8; a write failure is only printed and the zip, thumbnail and broadcast
    // still happen.
    File outputJsonFile = new File(outputJsonPath);
    try (FileOutputStream outputStream = new FileOutputStream(outputJsonFile);
         Writer out = new OutputStreamWriter(outputStream, "UTF-8")) {
      out.write(root.toString());
      out.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }

    try {
      // The material folder is zipped to a sibling file of the same name plus .zip; the JSON file
      // is not part of it. A failure here is only printed.
      ZipUtils.zipFolder(absPath, absPath + ".zip");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 保存StoryFrameThumbnail
    Bitmap thumbnail = syveLorCard.createBitmap();
    // absPath is reused for the thumbnail path under designThumbnail, which is also the thumbPath
    // extra.
    absPath = context.getExternalFilesDir("designThumbnail").getAbsolutePath()
        + File.separator + name;
    TemplateExporter.saveBitmapFile(context, thumbnail, absPath); // 保存thumbnail
    // 发送保存完成的广播
    Intent intent = new Intent("receiver_my_frame");
    // Setting the package limits delivery to receivers in this app; the extras give them the JSON
    // path, thumbnail path, ratio and generated name.
    intent.setPackage(context.getPackageName());
    intent.putExtra("jsonPath", outputJsonPath);
    intent.putExtra("thumbPath", absPath);
    intent.putExtra("storyRatio", syveLorCard.getRatio());
    intent.putExtra("resourceName", name);
    context.sendBroadcast(intent);
  }

  // 将StoryFrameCard写成json，返回该json的路径
  public static String saveTemplateJson(SyveLorCard syveLorCard, String folderName, Context context) {
    // The millisecond timestamp names both the JSON file and its "name" field. folderName only
    // names a folder that is created under storyTemplates.
    String timeFlag = System.currentTimeMillis() + "";
    String absPath = context.getExternalFilesDir("storyTemplates").getAbsolutePath()
        + File.separator + folderName;

    File file = new File(absPath);
    if (!file.exists()) {
      file.mkdirs();
    }
    // No theViewWidth is written, so restoreFromJson treats this file as a draft; templateIndex is
    // written but restoreFromJson does not read it.
    JsonObject root = new JsonObject();
    root.addProperty("name", timeFlag);
    root.addProperty("templateIndex", syveLorCard.getTemplatesIndex());
    root.addProperty("storyRatio", syveLorCard.getRatio());
    JsonArray elements = new JsonArray();
    // 遍历StoryFrameCard每个元素
    for (int i = 0; i < syveLorCard.getChildCount(); i++) {
      View view = syveLorCard.getChildAt(i); // 如果是设计背景
      // Picture corners are written in raw px and the picture's own path is recorded; nothing is
      // copied.
      if (view instanceof PictureView) {
        JsonObject element = new JsonObject();
        element.addProperty("type", "PictureView");
        PictureView pictureView = (PictureView) view;
        element.addProperty("x1", pictureView.getCornerPoints()[0]);
        element.addProperty("y1", pictureView.getCornerPoints()[1]);
        element.addProperty("x2", pictureView.getCornerPoints()[2]);
        element.addProperty("y2", pictureView.getCornerPoints()[3]);
        element.addProperty("x3", pictureView.getCornerPoints()[4]);
        element.addProperty("y3", pictureView.getCornerPoints()[5]);
        element.addProperty("x4", pictureView.getCornerPoints()[6]);
        element.addProperty("y4", pictureView.getCornerPoints()[7]);
        element.addProperty("resourcePath", pictureView.getPicturePath());
        elements.add(element);
        // 如果是设计照片
      } else if (view instanceof FramePhotoView) {
        FramePhotoView framePhotoView = (FramePhotoView) view;
        JsonObject element = new JsonObject();
        element.addProperty("type", "FramePhotoView");
        // isCustomized tells restoreFromJson whether to use photoPath, which is written even when
        // the view has no photo.
        element.addProperty("isCustomized", framePhotoView.hasPhoto());
        element.addProperty("randomColor", framePhotoView.getRandomColor());
        // 获取照片路径和matrix
        String photoPath = framePhotoView.getPhotoPath();
        element.addProperty("photoPath", photoPath);
        // The photo and profile matrices are written as whatever float arrays the view returns;
        // restoreFromJson reads them into arrays of nine.
        float[] matrixFloats = framePhotoView.getPhotoMatrix();
        JsonArray matrixJsonArray = new JsonArray();
        for (float f : matrixFloats) {
          matrixJsonArray.add(f);
        }
        element.add("matrixValues", matrixJsonArray);

        // 获取轮廓图路径和matrix
        String profilePath = framePhotoView.getProfilePath();
        element.addProperty("profilePath", profilePath);
        float[] profileMatrixFloats = framePhotoView.getProfileMatrix();
        JsonArray profileMatrixJsonArray = new JsonArray();
        for (float f : profileMatrixFloats) {
          profileMatrixJsonArray.add(f);
        }
        element.add("profileValues", profileMatrixJsonArray);
        elements.add(element);
        // 如果是普通视图
      } else if (view instanceof FrameTextView) {
        FrameTextView frameTextView = (FrameTextView) view;
        JsonObject element = new JsonObject();
        element.addProperty("type", "FrameTextView");
        // Text corners and midpoint stay in raw px, unlike saveFrame's dp values.
        element.addProperty("x1", frameTextView.getCornerPoints()[0]);
        element.addProperty("y1", frameTextView.getCornerPoints()[1]);
        element.addProperty("x2", frameTextView.getCornerPoints()[2]);
        element.addProperty("y2", frameTextView.getCornerPoints()[3]);
        element.addProperty("x3", frameTextView.getCornerPoints()[4]);
        element.addProperty("y3", frameTextView.getCornerPoints()[5]);
        element.addProperty("x4", frameTextView.getCornerPoints()[6]);
        element.addProperty("y4", frameTextView.getCornerPoints()[7]);
        element.addProperty("midX", frameTextView.getCornerPoints()[8]);
        element.addProperty("midY", frameTextView.getCornerPoints()[9]);
        element.addProperty("content", frameTextView.getContent());
        element.addProperty("fontSize", frameTextView.getTextSize());
        element.addProperty("letterSpacing", frameTextView.getLetterSpacing());
        element.addProperty("fontColor", frameTextView.getFontColor());
        element.addProperty("isBold", frameTextView.isBold());
        element.addProperty("isUnderLine", frameTextView.isUnderLine());
        element.addProperty("isDeleteLine", frameTextView.isDeleteLine());
        element.addProperty("skewX", frameTextView.getSkewX());
        element.addProperty("alignment", frameTextView.getStringAlignment());
        element.addProperty("spacingMultiplier", frameTextView.getSpacingMult());
        element.addProperty("fontPath", frameTextView.getFontPath());
        element.addProperty("shadowRadius", frameTextView.getShadowRadius());
        element.addProperty("shadowX", frameTextView.getShadowX());
        element.addProperty("shadowY", frameTextView.getShadowY());
        element.addProperty("shadowColor", frameTextView.getShadowColor());

        element.addProperty("strokeSize", frameTextView.getStrokeSize());
        element.addProperty("strokeColor", frameTextView.getStrokeColor());
        element.addProperty("blurSize", frameTextView.getBlurSize());
        element.addProperty("blurColor", frameTextView.getBlurColor());

        element.addProperty("startGradientColor", frameTextView.getStartGradientColor());
        element.addProperty("endGradientColor", frameTextView.getEndGradientColor());

        element.addProperty("transparency", frameTextView.getTransparency());

        element.addProperty("bubbleId", frameTextView.getBubbleId());
        element.addProperty("bubbleShowLeft", frameTextView.getBubbleShowLeft());
        element.addProperty("bubbleShowTop", frameTextView.getBubbleShowTop());
        element.addProperty("bubbleShowWidth", frameTextView.getBubbleShowWidth());

        element.addProperty("strokeStylePosition", frameTextView.getStrokeStylePosition());
        element.addProperty("artStylePosition", frameTextView.getArtStylePosition());
        element.addProperty("bubbleStylePosition", frameTextView.getBubbleStylePosition());
        elements.add(element);
      } else if (view instanceof FrameTagView) {
        // Tags store their nine-patch index and latest transform; no corner points are written.
        FrameTagView frameTagView = (FrameTagView) view;
        JsonObject element = new JsonObject();
        element.addProperty("type", "FrameTagView");

        element.addProperty("index", frameTagView.getNinePatchIndex());
        element.addProperty("scale", frameTagView.getRecentScale());
        element.addProperty("transX", frameTagView.getRecentTransX());
        element.addProperty("transY", frameTagView.getRecentTransY());
        element.addProperty("rotation", frameTagView.getRecentRotation());

        element.addProperty("content", frameTagView.getText());
        element.addProperty("fontSize", frameTagView.getTextSize());
        element.addProperty("letterSpacing", frameTagView.getLetterSpacing());
        element.addProperty("fontColor", frameTagView.getFontColor());
        element.addProperty("isBold", frameTagView.isBold());
        element.addProperty("isUnderLine", frameTagView.isUnderLine());
        element.addProperty("isDeleteLine", frameTagView.isDeleteLine());
        element.addProperty("fontPath", frameTagView.getFontPath());
        element.addProperty("skewX", frameTagView.getSkewX());
        element.addProperty("alignment", frameTagView.getAlignment());
        element.addProperty("spacingMultiplier", frameTagView.getSpacingMult());

        element.addProperty("shadowRadius", frameTagView.getShadowRadius());
        element.addProperty("shadowX", frameTagView.getShadowX());
        element.addProperty("shadowY", frameTagView.getShadowY());
        element.addProperty("shadowColor", frameTagView.getShadowColor());

        elements.add(element);
      } else if (view instanceof StoryStickerView) { // Sticker和Shape保存时都用StickerView
        StoryStickerView storyStickerView = (StoryStickerView) view;
        JsonObject element = new JsonObject();
        Matrix stickerMatrix = storyStickerView.getStickerMatrix(); // 将每个视图的matrix添加到json
        float[] stickerMatrixArray = new float[9];
        stickerMatrix.getValues(stickerMatrixArray);
        JsonArray stickerMatrixJsonArray = new JsonArray();
        for (int j = 0; j < 9; j++) {
          stickerMatrixJsonArray.add(stickerMatrixArray[j]);
        }
        // isMirror is true only when scaleX is exactly -1; any other scale saves as not mirrored.
        element.addProperty("isMirror", storyStickerView.getScaleX() == -1f);
        element.add("stickerMatrix", stickerMatrixJsonArray);
        if (storyStickerView.isShape()) { // 如果是shape
          element.addProperty("type", "StoryShapeView");
          JsonArray bitmapPathListJson = new JsonArray();
          JsonArray colorListJson = new JsonArray();
          for (String bitmapPath : storyStickerView.getBitmapPathList()) { // 添加bitmapPathList
            String logMessage = "saveMyFrame: bitmap Path : " + bitmapPath;
            bitmapPathListJson.add(bitmapPath);
          }
          for (int color : storyStickerView.getColorIntList()) { // 添加ColorList
            colorListJson.add(color);
          }
          element.add("bitmapPathList", bitmapPathListJson);
          element.add("colorList", colorListJson);
          if (storyStickerView.hasEmbedBitmap()) { // 如果有embedbitmap
            element.addProperty("isEmbed", true);
            // The embed path is the original file, not a copy.
            element.addProperty("embedBitmapPath", storyStickerView.getEmbedBitmapPath());
            Matrix embedMatrix = storyStickerView.getEmbedMatrix();
            float[] embedMatrixArray = new float[9];
            embedMatrix.getValues(embedMatrixArray);
            JsonArray embedJsonArray = new JsonArray();
            for (int j = 0; j < 9; j++) {
              embedJsonArray.add(embedMatrixArray[j]);
            }
            element.add("embedArray", embedJsonArray);
          } else {
            element.addProperty("isEmbed", false);
          }

        } else { // 如果是Sticker
          element.addProperty("type", "StoryStickerView");
          element.addProperty("stickerPath", storyStickerView.getStickerPath());
          element.addProperty("color", storyStickerView.getRecentColor());
        }
        elements.add(element);
      }
    }
    root.add("elements", elements);
    String outputJsonPath = context.getExternalFilesDir("PosterMakeUserJson").getAbsolutePath()
        + File.separator + timeFlag + ".json";
    // Two saves in the same millisecond share this file name, and the second overwrites the first.
    File outputJsonFile = new File(outputJsonPath);
    try (FileOutputStream outputStream = new FileOutputStream(outputJsonFile);
         Writer out = new OutputStreamWriter(outputStream, "UTF-8")) {
      out.write(root.toString());
      out.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The path is returned even when writing failed, so the file may be absent.
    return outputJsonPath;
  }

  // 调起指定相框服务器路径
  public static String getTemplateZipUrl(Context context) {
    // The context is not used; the same fixed address is always returned.
    return "https://res.example/posterMake/template_json/frame_templates.zip";
  }

}
