/*
 * Binds each ValueBean as a grid cell whose S5 image is the bean's value used as a drawable
 * resource id, and shows the I6 marker only on the cell whose layout position equals the
 * externally set selection; S3 taps go through BaseQuickAdapter's child-click listener.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.ValueBean;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<ValueBean, BaseViewHolder> {
  private Context context;
  /**
   * -1 matches no layout position, so no marker shows until a selection is set.
   */
  private int selectedPosition = -1;

  public FilterAdapter(int layoutResId, List<ValueBean> data, Context context) {
    super(layoutResId, data);
    this.context = context;
  }

  /**
   * Any Exception or OutOfMemoryError while binding is swallowed, so a failing row stays partly
   * bound instead of crashing the list.
   */
  @Override protected void convert(BaseViewHolder helper, ValueBean item) {
    try {
      helper.setVisible(ViewIds.S3, true).addOnClickListener(ViewIds.S3);
      helper.setImageResource(ViewIds.S5, item.getValue());

      helper.setVisible(ViewIds.I6, helper.getLayoutPosition() == selectedPosition);
    } catch (Exception e) {
    } catch (OutOfMemoryError error) {

    }
  }

  public void setSelectedPosition(int position) {
    selectedPosition = position;
    // Rebinds every row so the marker leaves the old cell and appears on the new one.
    notifyDataSetChanged();
  }
}
