package com.telvivo.photolib.collage.adapter;

import android.content.Context;

import c.a.a.c.a.b_2;
import c.a.a.c.a.c_2;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.bean.ValueBean;

import java.util.List;

public class FilterAdapter extends b_2<ValueBean, c_2> {
  private Context context;
  /**
   * -1 means no row is highlighted.
   */
  private int selectedPosition = -1;

  public FilterAdapter(int layoutResId, List<ValueBean> data, Context context) {
    super(layoutResId, data);
    this.context = context;
  }

  @Override protected void J(c_2 helper, ValueBean item) {
    // Any exception or OutOfMemoryError while binding is swallowed, so the row may be left partly
    // bound.
    try {
      helper.V(ViewIds.S3, true).N(ViewIds.S3);
      helper.T(ViewIds.S5, item.getValue());

      helper.V(ViewIds.I6, helper.m() == selectedPosition);
    } catch (Exception e) {
    } catch (OutOfMemoryError error) {

    }
  }

  /**
   * Rebinds every row so the old highlight is cleared.
   */
  public void setSelectedPosition(int position) {
    selectedPosition = position;
    notifyDataSetChanged();
  }
}
