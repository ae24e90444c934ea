/*
 * Draws a draggable list of thumbnails, one per layer View, choosing the rendering by runtime
 * type. A StickerTextView shows its text, colour and typeface in a TextView, and a StickerView
 * shows a bitmap picked from its SVG, shape, tinted or source images. A VideoTextureView shows its
 * current frame, and a PhotoView shows a capture of the view. Every row also gets eye and delete
 * icons from the view's enabled and selected flags, plus a border marking the row at
 * selectedIndex.
 */
package com.telvivo.photolib.collage.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.BitmapCropper;
import com.common.code.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ItemThumbnailAdapter extends BaseItemDraggableAdapter<View, BaseViewHolder> {

  /**
   * Layout position of the highlighted row; setSelectedIndex changes it and rebinds every row.
   */
  private int selectedIndex;

  public ItemThumbnailAdapter(int layoutResId, List<View> data, int selectedIndex) {
    super(layoutResId, data);
    this.selectedIndex = selectedIndex;
  }

  @Override protected void convert(BaseViewHolder helper, View item) {

    if (item instanceof StickerTextView) {
      TextView tv = (TextView) helper.getView(ViewIds.l6);
      String text = ((StickerTextView) item).getText();
      String fontColor = ((StickerTextView) item).getFontColor();
      Typeface typeface = ((StickerTextView) item).getmTypeface();

      tv.setText(text);
      // The font colour string must be one that Color.parseColor accepts, such as "#RRGGBB";
      // otherwise it throws IllegalArgumentException, which nothing here catches.
      tv.setTextColor(Color.parseColor(fontColor));
      tv.setTypeface(typeface);

      helper.setVisible(ViewIds.j6, true);
      helper.setVisible(ViewIds.g6, true);
      // Clearing i6 keeps a recycled row from showing a bitmap left over from another layer type.
      helper.setImageBitmap(ViewIds.i6, null);
    } else if (item instanceof StickerView) {
      StickerView stickerView = (StickerView) item;
      Bitmap srcBitmap = stickerView.getSrcImage();
      boolean fromGraph = stickerView.fromGraph;
      boolean isFromSvg = stickerView.isDrawSvg();

      // Clearing l6 removes any text left by a StickerTextView previously bound to this holder.
      helper.setText(ViewIds.l6, "");
      helper.setVisible(ViewIds.j6, true);
      helper.setVisible(ViewIds.g6, true);

      // In every branch a non-null SVG bitmap wins. Otherwise a non-graph sticker falls back to
      // its source image, and an SVG graph falls back to its shape bitmap.
      if (!fromGraph) {
        Bitmap bitmap = stickerView.getSvgBitmap();
        if (bitmap != null) {
          helper.setImageBitmap(ViewIds.i6, bitmap);
        } else {
          helper.setImageBitmap(ViewIds.i6, srcBitmap);
        }
      } else {
        if (isFromSvg) {
          Bitmap bitmap = stickerView.getSvgBitmap();

          if (bitmap != null) {
            helper.setImageBitmap(ViewIds.i6, bitmap);
          } else {
            Bitmap shapeBitmap = stickerView.getShapeBitmap();
            helper.setImageBitmap(ViewIds.i6, shapeBitmap);
          }
        } else {
          Bitmap bitmap = stickerView.getSvgBitmap();
          if (bitmap != null) {
            helper.setImageBitmap(ViewIds.i6, bitmap);
          } else {
            // A graph sticker with no SVG drawing and no SVG bitmap is tinted with its first fill
            // colour, but only when it has both image bitmaps and fill colours; otherwise the
            // source image is shown untinted.
            ArrayList<String> colorList = stickerView.getFillColorList();
            List<Bitmap> imageBitmapList = stickerView.getImageBitmapList();
            if (imageBitmapList != null && !imageBitmapList.isEmpty()) {
              if (colorList != null && !colorList.isEmpty()) {
                try {
                  Bitmap tintedBitmap = BitmapCropper.tintBitmap(srcBitmap,
                      Color.parseColor(colorList.get(0)));
                  helper.setImageBitmap(ViewIds.i6, tintedBitmap);
                } catch (Exception e) {
                  // If the first colour is unparsable, or the first tint throws any exception, a
                  // fixed grey tint is used instead.
                  Bitmap tintedBitmap = BitmapCropper.tintBitmap(srcBitmap, Color.parseColor("#d9d9d9"));
                  helper.setImageBitmap(ViewIds.i6, tintedBitmap);
                }
              } else {
                helper.setImageBitmap(ViewIds.i6, srcBitmap);
              }
            } else {
              helper.setImageBitmap(ViewIds.i6, srcBitmap);
            }
          }
        }
      }
    } else if (item instanceof VideoTextureView) {
      helper.setText(ViewIds.l6, "");
      helper.setVisible(ViewIds.j6, true);
      helper.setVisible(ViewIds.g6, true);
      Bitmap bitmap = ((VideoTextureView) item).getBitmap();
      helper.setImageBitmap(ViewIds.i6, bitmap);
    } else if (item instanceof PhotoView) {
      // The capture is sampled at pixel (50, 50). A bitmap smaller than 51 pixels in either
      // direction makes getPixel throw, and the catch keeps the capture as it is.
      Bitmap bitmap = BitmapUtil.viewToBitmap((PhotoView) item);
      try {
        // A transparent capture is shown as a plain white thumbnail
        int pixel = bitmap.getPixel(50, 50);
        if (pixel == Color.TRANSPARENT) {
          // Built at the view's own size; a zero width or height makes createBitmap throw, which
          // is also caught and leaves the transparent capture in place.
          Bitmap bg =
              Bitmap.createBitmap(((PhotoView) item).getWidth(), ((PhotoView) item).getHeight(),
                  Bitmap.Config.ARGB_4444);
          Canvas canvas = new Canvas(bg);
          canvas.drawColor(Color.WHITE);
          bitmap = bg;
        }
      } catch (Exception e) {
      }
      helper.setText(ViewIds.l6, "");
      // Photo rows hide j6 and g6, unlike the text, sticker and video rows.
      helper.setVisible(ViewIds.j6, false);
      helper.setVisible(ViewIds.g6, false);
      helper.setImageBitmap(ViewIds.i6, bitmap);
    }

    // Registered on every bind, even for photo rows where j6 and g6 are hidden.
    helper.addOnClickListener(ViewIds.O5);
    helper.addOnClickListener(ViewIds.j6);
    helper.addOnClickListener(ViewIds.g6);

    ImageView eyeIconView = (ImageView) helper.getView(ViewIds.h6);
    ImageView deleteIconView = (ImageView) helper.getView(ViewIds.k6);
    FrameLayout borderView = (FrameLayout) helper.getView(ViewIds.O5);
    eyeIconView.setImageResource(
        item.isEnabled() ? ResourceIds.F3 : ResourceIds.E3);
    deleteIconView.setImageResource(
        item.isSelected() ? ResourceIds.D3 : ResourceIds.C3);

    // Only the row at selectedIndex gets the c4 border; every other row gets b4.
    if (helper.getLayoutPosition() == selectedIndex) {
      borderView.setBackgroundResource(ResourceIds.c4);
    } else {
      borderView.setBackgroundResource(ResourceIds.b4);
    }
  }

  public void refresh() {
    // Rebinds all rows so the thumbnails and icons are redrawn from the views' current state.
    notifyDataSetChanged();
  }

  public void setSelectedIndex(int index) {
    this.selectedIndex = index;
    notifyDataSetChanged();
  }
}
