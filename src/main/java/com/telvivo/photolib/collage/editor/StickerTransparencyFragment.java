/*
 * Transparency panel for stickers: a SeekBar whose progress is shown in a text view and reported
 * to a TransparencyListener, with a StickerColorFragment2 added through the activity's fragment
 * manager. The colour listener must be set with setColorListener before onActivityCreated, because
 * addColorFragment passes it on at that point only. A public broadcast receiver lets another
 * component push a sticker's stored progress into the bar; the class itself never registers it.
 */
package com.telvivo.photolib.collage.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.DensityUtil;

public class StickerTransparencyFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

  private FragmentActivity activity;
  private View rootView;

  private SeekBar seekBar;
  private TextView valueText;
  private LinearLayout panel;

  private TransparencyListener transparencyListener;
  private StickerColorFragment2 colorFragment;

  private StickerColorFragment2.StickerColorListener colorListener;

  /**
   * When the new value differs, setProgress also fires onProgressChanged, so the pushed value is
   * reported to transparencyListener as well. A missing extra reads as 0.
   */
  public BroadcastReceiver stickerClickReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("RECEIVER_STICKER_ONCLICK_FRAGMENT".equals(intent.getAction())) {
        int progress = intent.getIntExtra("transparencyProgress", 0);
        seekBar.setProgress(progress);
        valueText.setText("" + progress);
      }
    }
  };

  private void findViews() {
    seekBar = (SeekBar) rootView.findViewById(ViewIds.transparencySeekBar);
    valueText = (TextView) rootView.findViewById(ViewIds.transparencyValue);
    panel = (LinearLayout) rootView.findViewById(ViewIds.transparencyPanel);
  }

  private void bindSeekBar() {
    seekBar.setOnSeekBarChangeListener(this);
  }

  /**
   * Uses the activity's fragment manager rather than the child manager. A new colour fragment is
   * added each time onActivityCreated runs.
   */
  private void addColorFragment() {
    colorFragment = new StickerColorFragment2();
    colorFragment.setStickerListener(colorListener);
    activity.getSupportFragmentManager().beginTransaction().add(ViewIds.stickerColorContainer, colorFragment).commit();
  }

  public static StickerTransparencyFragment newInstance() {
    return new StickerTransparencyFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
    // The root is cached and reused across onCreateView calls.
    if (rootView == null) {
      rootView = inflater.inflate(ResourceIds2.fragmentStickerTransparency, null);
    }
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A failure stops the remaining steps and is ignored. For example, a null seekBar makes
    // bindSeekBar throw, so the colour fragment is never added.
    try {
      findViews();
      bindSeekBar();
      addColorFragment();
    } catch (Exception e) {
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // activity stays null for other hosts, and addColorFragment then throws inside the try in onActivityCreated.
    if (context instanceof FragmentActivity) {
      activity = (FragmentActivity) context;
    }
  }

  /**
   * Fires for user drags and for programmatic setProgress alike, since fromUser is not checked.
   * transparencyListener must be set before the first change.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    transparencyListener.onTransparencyChanged(progress);
    valueText.setText(String.valueOf(progress));
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onHiddenChanged(boolean isVisibleToUser) {
    super.onHiddenChanged(isVisibleToUser);
    if (panel != null) {
      panel.setVisibility(View.VISIBLE);
    }
    if (!isVisibleToUser) {
      if (colorFragment != null) {
        colorFragment.showColorList();
      }
    }
  }

  /**
   * Uses a fixed 300 dp, with no wide-screen rule.
   */
  public void resetHeight() {
    if (rootView != null) {
      ViewGroup.LayoutParams params = rootView.getLayoutParams();
      params.height = DensityUtil.dpToPx(300.0F);
      rootView.setLayoutParams(params);
    }
  }

  public void setStickerOnClickListener(TransparencyListener listener) {
    transparencyListener = listener;
  }

  public void setColorListener(StickerColorFragment2.StickerColorListener listener) {
    this.colorListener = listener;
  }

  public interface TransparencyListener {
    void onTransparencyChanged(int progress);
  }
}
