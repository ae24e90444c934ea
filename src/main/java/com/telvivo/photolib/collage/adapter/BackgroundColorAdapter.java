/*
 * Binds a 40-row background picker in a RecyclerView and sends each tap to one of two outputs.
 * Action rows and solid-color rows call the registered BackgroundColorListener. Gradient rows send
 * an app-local broadcast that carries the drawable id. Every bind rebuilds a row from its position
 * alone and sets the visibility of both the swatch and the gradient card, so a recycled holder
 * drops whatever its previous row showed. selectedPosition is the shared state: click handlers
 * write it, then call notifyDataSetChanged so every visible row rebinds and only the matching row
 * keeps the highlight background.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.view.XCRoundRectImageView;
import com.common.code.util.DensityUtil;

/**
 * Background picker. Rows 0 and 1 are the reset and transparent actions, rows 2 to 23 are solid
 * colors from colorHexes, and rows 24 to 39 are bound as gradients from gradientResIds. The item
 * count covers both colorHexes and gradientResIds.
 */
public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.BackgroundColorHolder>  {

	/**
	 * Row whose container gets the highlight background; -1 means none. Rows 0 and 1 set it back
	 * to -1, and any other tapped row stores its own position. It is public, so a caller that sets
	 * it must refresh the adapter itself.
	 */
	public int selectedPosition = -1;
	private BackgroundColorListener colorListener;
	/**
	 * Holds the application context taken in the constructor; it supplies the package name and
	 * sendBroadcast for gradient taps.
	 */
	private Context context;
	
	/**
	 * Gradient drawables in display order. Row p from 24 upward shows and broadcasts
	 * gradientResIds[p - 24], so row 24 maps to index 0 and row 39 to index 15.
	 */
	private int[] gradientResIds = new int[] { ResourceIds.gradient1,
															 ResourceIds.gradient2, ResourceIds.gradient3, ResourceIds.gradient4, ResourceIds.gradient5, ResourceIds.gradient6, ResourceIds.gradient7, ResourceIds.gradient8, ResourceIds.gradient9,
															 ResourceIds.gradient10, ResourceIds.gradient11, ResourceIds.gradient12, ResourceIds.gradient13, ResourceIds.gradient14, ResourceIds.gradient15, ResourceIds.gradient16 };

	/**
	 * Hex codes without the leading '#', indexed by row. The two empty strings keep rows 0 and 1
	 * in place and are never parsed, because those rows take the icon branches first.
	 */
	public String[] colorHexes = new String[] {"", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101",
											   "F63A39", "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF",
											   "29A8F5", "1FFFFF", "62DBCC", "72DF44", "CCE17C", "FEF102",
											   "F8C06B", "FAA36E", "C9AD7B"};
	
	public BackgroundColorAdapter(Context context) {
		// Keeps only the application context, so the adapter does not hold on to the Context
		// passed in, such as an Activity.
		this.context = context.getApplicationContext();
	}
	
	@Override
	public void onBindViewHolder(BackgroundColorHolder holder, final int position) {
		
		// The checkmark is tied to the fixed row 7 (colorHexes[7] is "010101"), not to
		// selectedPosition. Every other row hides it, so a recycled view loses it.
		if (position == 7) {
			holder.checkmark.setVisibility(View.VISIBLE);
		} else {
			holder.checkmark.setVisibility(View.GONE);
		}
		
		if (position == 0) {
			holder.gradientCard.setVisibility(View.GONE);
			holder.colorSwatch.setVisibility(View.VISIBLE);
			holder.colorSwatch.setImageResource(ResourceIds.resetIcon);
		} else if (position == 1) {
			holder.gradientCard.setVisibility(View.GONE);
			holder.colorSwatch.setVisibility(View.VISIBLE);
			holder.colorSwatch.setImageResource(ResourceIds.transparentIcon);
		} else if (position <= 23) {
			holder.gradientCard.setVisibility(View.GONE);
			holder.colorSwatch.setVisibility(View.VISIBLE);
			
			// parseColor on a six-digit code gives an opaque color: "F63A39" at row 8 becomes
			// 0xFFF63A39.
			int backgroundColor = Color.parseColor("#" + colorHexes[position]);
			// Clears any icon the recycled view kept from row 0 or 1 before the solid color is
			// applied.
			holder.colorSwatch.setImageResource(0);
			holder.colorSwatch.setColor(backgroundColor);
			holder.colorSwatch.setRadius(DensityUtil.dp2px(8.0F));
		} else if (position == 24) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient1);
		} else if (position == 25) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient2);
		} else if (position == 26) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient3);
		} else if (position == 27) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient4);
		} else if (position == 28) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient5);
		} else if (position == 29) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient6);
		} else if (position == 30) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient7);
		} else if (position == 31) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient8);
		} else if (position == 32) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient9);
		} else if (position == 33) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient10);
		} else if (position == 34) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient11);
		} else if (position == 35) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient12);
		} else if (position == 36) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient13);
		} else if (position == 37) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient14);
		} else if (position == 38) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient15);
		} else if (position == 39) {
			holder.gradientCard.setVisibility(View.VISIBLE);
			holder.colorSwatch.setVisibility(View.GONE);
			holder.gradientImage.setImageResource(ResourceIds.gradient16);
		}
		
		// Listeners are rebuilt on every bind and capture this bind's position, so a tap always
		// acts on the row the holder currently shows.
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
					// Rows 2 to 23 call colorListener with no null check, so a listener must be
					// registered before a color row is tapped. onColorSelected gets the parsed int
					// and the row first, then onHexColorSelected gets the same code with '#' in
					// front.
					selectedPosition = position;
					notifyDataSetChanged();
					
					int backgroundColor = Color.parseColor("#" + colorHexes[position]);
					colorListener.onColorSelected(backgroundColor, position);
					colorListener.onHexColorSelected("#" + colorHexes[position]);
				}
			}
		});
		
		// Gradient taps skip the listener and broadcast instead, and setPackage limits delivery to
		// receivers in this app. For example, row 30 sends the extra resId = gradientResIds[6].
		// The card is visible only on rows 24 to 39, so position - 24 stays within 0..15 for a
		// tap.
		holder.gradientCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				
				Intent intent = new Intent("receiver_change_background_gradient");
				intent.setPackage(context.getPackageName());
				intent.putExtra("resId", gradientResIds[position - 24]);
				context.sendBroadcast(intent);
				
				notifyDataSetChanged();
			}
		});
		
		// The highlight is applied last on every bind. Setting 0 clears the background that a
		// recycled container may still carry from its previous row.
		if (selectedPosition == position) {
			holder.container.setBackgroundResource(ResourceIds.selectedColorBackground);
		} else {
			holder.container.setBackgroundResource(0);
		}
		
	}

	@Override
	public BackgroundColorHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemColor, parent, false);
		return new BackgroundColorHolder(view);
	}
	
	@Override
	public int getItemCount() {
		// 24 color entries plus 16 gradients give 40 rows, which matches the last branch in
		// onBindViewHolder (row 39).
		return colorHexes.length + gradientResIds.length;
	}
	
	/**
	 * Holds the views of one item row. The swatch and the gradient card share one layout, and each
	 * bind shows one of them.
	 */
	public static class BackgroundColorHolder extends RecyclerView.ViewHolder {

		public FrameLayout container;
		public XCRoundRectImageView colorSwatch;
		public View checkmark;
		
		public CardView gradientCard;
		public ImageView gradientImage;
		
		public BackgroundColorHolder(View view) {
			super(view);
			
			container = (FrameLayout) view.findViewById(ViewIds.colorContainer);
			colorSwatch = (XCRoundRectImageView) view.findViewById(ViewIds.colorSwatch);
			checkmark = view.findViewById(ViewIds.checkmark);
			
			gradientCard = (CardView) view.findViewById(ViewIds.gradientCard);
			gradientImage = (ImageView) view.findViewById(ViewIds.gradientImage);
		}
	}
	
	/**
	 * Callbacks for the non-gradient rows; a gradient choice arrives through the broadcast
	 * instead.
	 */
	public interface BackgroundColorListener {
		
		void onHexColorSelected(String hexColor);
		void onColorSelected(int color, int position);
		void onResetSelected();
		void onTransparentSelected();
		
	}
	
	/**
	 * There is a single listener slot, so a later call replaces the earlier one. With null, reset
	 * and transparent taps report nothing.
	 */
	public void setOnItemClickListener(BackgroundColorListener colorListener) {
		this.colorListener = colorListener;
	}
	
}
