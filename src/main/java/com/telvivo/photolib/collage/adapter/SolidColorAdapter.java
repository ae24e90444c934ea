/*
 * Binds a 24-row color picker: row 0 is reset, row 1 is transparent, and rows 2 to 23 are opaque
 * colors parsed from colorHexes. A tap updates the shared selectedPosition and calls
 * notifyDataSetChanged so every visible row rebinds its highlight. It then reports the choice
 * through the registered SolidColorListener.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.view.XCRoundRectImageView;
import com.common.code.util.DensityUtil;

public class SolidColorAdapter extends RecyclerView.Adapter<SolidColorAdapter.SolidColorHolder>  {

	/**
	 * -1 means no highlight. Rows 0 and 1 set it back to -1, and other rows store their own
	 * position.
	 */
	public int selectedPosition = -1;
	private SolidColorListener colorListener;
	private Context context;

	/**
	 * Indexed by row. The two empty strings keep rows 0 and 1 in place and are never parsed.
	 */
	public String[] colorHexes = new String[] {"", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101",
											   "F63A39", "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF",
											   "29A8F5", "1FFFFF", "62DBCC", "72DF44", "CCE17C", "FEF102",
											   "F8C06B", "FAA36E", "C9AD7B"};
	
	public SolidColorAdapter(Context context) {
		this.context = context.getApplicationContext();
	}
	
	@Override
	public void onBindViewHolder(SolidColorHolder holder, final int position) {
		// The checkmark is fixed to row 7 ("010101") and does not follow selection. Other rows
		// hide it so recycled views lose it.
		if (position == 7) {
			holder.checkmark.setVisibility(View.VISIBLE);
		} else {
			holder.checkmark.setVisibility(View.GONE);
		}

		if (position == 0) {
			holder.colorSwatch.setVisibility(View.VISIBLE);
			holder.colorSwatch.setImageResource(ResourceIds.resetIcon);
		} else if (position == 1) {
			holder.colorSwatch.setVisibility(View.VISIBLE);
			holder.colorSwatch.setImageResource(ResourceIds.transparentIcon);
		} else {
			// Row 2 parses "#FFFFFF" into the opaque int 0xFFFFFFFF. Clearing the image resource
			// next drops an icon left over from row 0 or 1 on a recycled view.
			int backgroundColor = Color.parseColor("#" + colorHexes[position]);
			holder.colorSwatch.setImageResource(0);
			holder.colorSwatch.setColor(backgroundColor);
			holder.colorSwatch.setRadius(DensityUtil.dp2px(8.0F));
		}

		holder.colorSwatch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == 0) {
					selectedPosition = -1;
					notifyDataSetChanged();
					if (colorListener != null) {
						colorListener.onResetSelected();
					}
				} else if (position == 1) {
					selectedPosition = -1;
					notifyDataSetChanged();
					if (colorListener != null) {
						colorListener.onTransparentSelected();
					}
				} else {
					// The listener is called here with no null check, so it must be set before a
					// color row is tapped. onColorSelected comes first, then onHexColorSelected
					// with '#' in front.
					selectedPosition = position;
					notifyDataSetChanged();
					
					int backgroundColor = Color.parseColor("#" + colorHexes[position]);
					colorListener.onColorSelected(backgroundColor, position);
					colorListener.onHexColorSelected("#" + colorHexes[position]);
				}
			}
		});

		// The highlight is applied last on every bind. Setting 0 clears the background left on a
		// recycled container.
		if (selectedPosition == position) {
			holder.container.setBackgroundResource(ResourceIds.selectedColorBackground);
		} else {
			holder.container.setBackgroundResource(0);
		}
		
	}

	@Override
	public SolidColorHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemColor, parent, false);
		return new SolidColorHolder(view);
	}
	
	@Override
	public int getItemCount() {
		return colorHexes.length;
	}
	
	public static class SolidColorHolder extends RecyclerView.ViewHolder {

		public FrameLayout container;
		public XCRoundRectImageView colorSwatch;
		public View checkmark;

		public SolidColorHolder(View view) {
			super(view);
			
			container = (FrameLayout) view.findViewById(ViewIds.colorContainer);
			colorSwatch = (XCRoundRectImageView) view.findViewById(ViewIds.colorSwatch);
			checkmark = view.findViewById(ViewIds.checkmark);
		}
	}
	
	public interface SolidColorListener {
		
		void onHexColorSelected(String hexColor);
		void onColorSelected(int color, int position);
		void onResetSelected();
		void onTransparentSelected();
	}
	
	public void setOnItemClickListener(SolidColorListener colorListener) {
		this.colorListener = colorListener;
	}
}
