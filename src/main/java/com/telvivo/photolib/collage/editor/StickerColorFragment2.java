/*
 * Sticker colour panel with two six-column grids: preset colours from ColorWithNoneAdapter, and a
 * five-entry list of sticker swatches. A HexColorFragment picker takes the place of the scroll
 * view while it is open. Grid taps go to the StickerColorListener set by setStickerListener, and
 * picker colours go out as onStickerColorChanged. Closing the picker saves its colour in default
 * shared preferences under "sticker_color" and puts it at the front of the swatch list; onAttach
 * rebuilds that list from the same key. onAttach must run before onActivityCreated, because the
 * adapters use the context and the list it fills.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.ColorWithNoneAdapter;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;

import java.util.ArrayList;

public class StickerColorFragment2 extends Fragment implements HexColorFragment.ColorCallback {

  /**
   * Set in onAttach. It is used for the layout managers, the preferences, and the colour-pick
   * request.
   */
  private Context context;

  private ScrollView scrollView;
  private StickerColorListener listener;

  /**
   * Hex strings passed to ColorListAdapter, then edited in place by onAttach and dismiss before
   * each adapter refresh.
   */
  private ArrayList<String> stickerColors = new ArrayList<>();
  private ColorListAdapter stickerAdapter;
  private ColorWithNoneAdapter colorAdapter;

  private View rootView;
  private View bottomPanel;
  private HexColorFragment colorPicker;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      // Inflated with no parent, so the container supplies no layout params.
      rootView = inflater.inflate(ResourceIds2.fragmentStickerColor, null);
    }
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    scrollView = (ScrollView) rootView.findViewById(ViewIds.stickerColorScroll);
    bottomPanel = rootView.findViewById(ViewIds.stickerColorPickerContainer);

    colorPicker = new HexColorFragment();
    colorPicker.setOnColorChangedListener(this);
    // replace leaves a single picker in the container even if onActivityCreated runs again.
    getChildFragmentManager().beginTransaction().replace(ViewIds.stickerColorPickerContainer, colorPicker).commit();

    RecyclerView colorRv = (RecyclerView) rootView.findViewById(ViewIds.colorRecycler);
    colorRv.setLayoutManager(new GridLayoutManager(context, 6));
    if (colorAdapter == null) {
      colorAdapter = new ColorWithNoneAdapter(context);
    }
    colorRv.setAdapter(colorAdapter);
    colorAdapter.setOnItemClickListener(new ColorWithNoneAdapter.ColorWithNoneListener() {
      @Override
      public void onColorSelected(int position, int oldPos) {
        // Passes the tapped grid position to the listener unchanged.
        listener.onColorSelected(position);
      }

      @Override
      public void onHexColorSelected(String color) {
      }

      @Override
      public void onResetSelected() {
        // the grid's first cell opens the picker, as in the other colour panels
        scrollView.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.VISIBLE);
      }

      @Override
      public void onTransparentSelected() {
      }
    });
    colorRv.setNestedScrollingEnabled(false);

    RecyclerView stickerRv = (RecyclerView) rootView.findViewById(ViewIds.stickerColorRecycler);
    stickerRv.setLayoutManager(new GridLayoutManager(context, 6));
    if (stickerAdapter == null) {
      stickerAdapter = new ColorListAdapter(stickerColors);
    }
    stickerRv.setAdapter(stickerAdapter);
    stickerAdapter.setOnItemClickListener(new ColorListAdapter.OnColorPickedListener() {
      @Override
      public void onColorPicked(int pos) {
        listener.onStickerSelected(pos);
      }

      @Override
      public void onMore() {
        // The swatch grid's "more" cell opens the picker in place of the scroll view; dismiss
        // switches the two views back.
        scrollView.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.VISIBLE);
      }

      @Override
      public void onClear() {
        try {
          //进入取色模式
          ((PuzzleActivity) context).startAbsorbMode((byte) 5);
        } catch (Exception e) {
          // Reached when the context is not a PuzzleActivity. The same request then goes out as a
          // broadcast with action change_absorbColor.
          Intent intent = new Intent("change_absorbColor");
          //意图只让自己的程序相应
          intent.setPackage(context.getPackageName());
          context.sendBroadcast(intent);
        }
      }
    });
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;

    // Five defaults fill indices 0 to 4. The step below keeps the count at five.
    stickerColors.add(0, "#f6e6c7");
    stickerColors.add(1, "#70d3db");
    stickerColors.add(2, "#e6c5e0");
    stickerColors.add(3, "#d2ddf5");
    stickerColors.add(4, "#c1e3e5");

    // a saved custom color replaces the last default one and goes first
    String lastSaved = PreferenceManager.getDefaultSharedPreferences(this.context)
        .getString("sticker_color", "#ffffff");
    // White is the preference default, so only a stored colour other than white changes the list.
    // For example, a saved value drops "#c1e3e5" and becomes entry 0. A stored string that
    // parseColor cannot read throws here.
    if (Color.parseColor(lastSaved) != Color.WHITE) {
      stickerColors.remove(4);
      stickerColors.add(0, lastSaved);
    }
  }

  /**
   * Typed hex colours and picked colours both go out as onStickerColorChanged.
   */
  @Override
  public void onHexColorEntered(int color) {
    listener.onStickerColorChanged(color);
  }

  @Override
  public void onColorSelected(int color) {
    listener.onStickerColorChanged(color);
  }

  @Override
  public void dismiss() {
    scrollView.setVisibility(View.VISIBLE);
    bottomPanel.setVisibility(View.GONE);
    // Reads the picker's current colour, converts it to a hex string and saves it under the key
    // that onAttach reads.
    int color = colorPicker.getColor();
    String hex = ColorPickerPreference.convertToARGB(color);
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit().putString("sticker_color", hex).apply();
    // Keeps the list at five entries. For example, [a, b, c, d, e] with a new colour x becomes [x,
    // a, b, c, d].
    if (stickerColors.size() >= 5) {
      stickerColors.remove(4);
    }
    stickerColors.add(0, hex);
    stickerAdapter.setSelectedPosition(1);
    stickerAdapter.notifyDataSetChanged();
  }

  /**
   * The null checks let a host call this before the views are found. StickerTransparencyFragment
   * calls it when it is shown again.
   */
  public void showColorList() {
    if (scrollView != null) {
      scrollView.setVisibility(View.VISIBLE);
    }
    if (bottomPanel != null) {
      bottomPanel.setVisibility(View.GONE);
    }
  }

  public void setStickerListener(StickerColorListener listener) {
    this.listener = listener;
  }

  /**
   * Grid positions go to onStickerSelected and onColorSelected; picker colours go to
   * onStickerColorChanged.
   */
  public interface StickerColorListener {
    void onStickerSelected(int pos);

    void onStickerColorChanged(int color);

    void onColorSelected(int color);
  }
}
