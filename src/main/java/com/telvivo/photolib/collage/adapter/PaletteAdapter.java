/*
 * Shows a fixed row of 11 colour swatches from colorResIds and turns a tap into a colour pair for
 * the OnColorSelectListener. A tap records the position as selectedPosition and rebinds all rows,
 * so only that row gets the G5 background. It then passes the two hard-coded colour ints and a
 * type code for that position: positions 0 to 2 send type 0, 3 to 5 type 1, 6 to 8 type 2, and 9
 * to 10 type 3.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.view.XCRoundRectImageView;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.ColorViewHolder> {
  /**
   * Public; -1 highlights no swatch.
   */
  public int selectedPosition = -1;
  private OnColorSelectListener listener;
  /**
   * The order of these ids must stay aligned with the switch cases in onBindViewHolder, because
   * the swatch at position p sends the colours of case p.
   */
  public int[] colorResIds = new int[] {
      ResourceIds.r3, ResourceIds.u3, ResourceIds.v3, ResourceIds.w3, ResourceIds.x3,
      ResourceIds.y3, ResourceIds.z3, ResourceIds.A3, ResourceIds.B3, ResourceIds.s3,
      ResourceIds.t3,
  };
  private Context context;

  public PaletteAdapter(Context context) {
    // Only the application context is kept, so the adapter holds no reference to the calling
    // Activity.
    this.context = context.getApplicationContext();
  }

  @Override public void onBindViewHolder(ColorViewHolder holder, final int position) {
    // selectionBorder is always hidden; the selection shows only through the container background
    // set below.
    holder.selectionBorder.setVisibility(View.GONE);
    holder.swatch.setVisibility(View.VISIBLE);
    holder.swatch.setImageResource(colorResIds[position]);
    holder.swatch.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The final position captured in this bind becomes the selection, and every row is rebound
        // before the listener runs.
        selectedPosition = position;
        PaletteAdapter.this.notifyDataSetChanged();
        switch (position) {
          case 0:
            if (listener != null) {
              // Without a listener the tap still moves the highlight but sends nothing; the two
              // ints and the type are passed through unchanged.
              listener.onColorSelected(-6005791, -14574877, 0);
            }
            break;
          case 1:
            if (listener != null) {
              listener.onColorSelected(-10090, -627604, 0);
            }
            break;
          case 2:
            if (listener != null) {
              listener.onColorSelected(-10622828, -13441561, 0);
            }
            break;
          case 3:
            if (listener != null) {
              listener.onColorSelected(-36439, -7314221, 1);
            }
            break;
          case 4:
            if (listener != null) {
              listener.onColorSelected(-270245, -5380027, 1);
            }
            break;
          case 5:
            if (listener != null) {
              listener.onColorSelected(-10593285, -11343437, 1);
            }
            break;
          case 6:
            if (listener != null) {
              listener.onColorSelected(-2303, -118422, 2);
            }
            break;
          case 7:
            if (listener != null) {
              listener.onColorSelected(-852223, -13504258, 2);
            }
            break;
          case 8:
            if (listener != null) {
              listener.onColorSelected(-63231, -13542658, 2);
            }
            break;
          case 9:
            if (listener != null) {
              listener.onColorSelected(-10945, -44973, 3);
            }
            break;
          case 10:
            if (listener != null) {
              listener.onColorSelected(-11337775, -11503873, 3);
            }
            break;
          // Unreachable while colorResIds has 11 entries, which covers exactly positions 0 to 10.
          default:
            break;
        }
      }
    });
    if (selectedPosition == position) {
      holder.container.setBackgroundResource(ResourceIds.G5);
    } else {
      // Resource id 0 clears a highlight left on a recycled holder by an earlier selection.
      holder.container.setBackgroundResource(0);
    }
  }

  @Override public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(LayoutIds.s, parent, false);
    return new ColorViewHolder(itemView);
  }

  @Override public int getItemCount() {
    return colorResIds.length;
  }

  public static class ColorViewHolder extends RecyclerView.ViewHolder {
    public View selectionBorder;
    public FrameLayout container;
    public XCRoundRectImageView swatch;

    public ColorViewHolder(View itemView) {
      super(itemView);
      this.container = (FrameLayout) itemView.findViewById(ViewIds.L3);
      this.swatch = (XCRoundRectImageView) itemView.findViewById(ViewIds.h5);
      this.selectionBorder = itemView.findViewById(ViewIds.a3);
    }
  }

  public void setOnItemClickListener(OnColorSelectListener listener) {
    this.listener = listener;
  }

  public interface OnColorSelectListener {
    /**
     * color1 and color2 are the two ints of the tapped case, and type is 0 to 3 as grouped by
     * position.
     */
    void onColorSelected(int color1, int color2, int type);
  }
}
