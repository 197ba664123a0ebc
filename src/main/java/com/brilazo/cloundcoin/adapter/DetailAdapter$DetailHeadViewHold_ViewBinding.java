/*
 * Attaches the views of the order-detail header holder to that holder's fields, and detaches them
 * again later. The constructor looks up each of the twelve views by id inside the given root view.
 * It stores each one, cast to the field's type, directly into the holder. unbind nulls the same
 * fields. The binding keeps its holder only until unbind, and unbind can succeed only once.
 */
package com.brilazo.cloundcoin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.tifezh.kchartlib.chart.view.KChartView;
import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.ChoiceKLineModeView;
import com.brilazo.cloundcoin.view.MyPointView;

public class DetailAdapter$DetailHeadViewHold_ViewBinding implements Unbinder {
  private DetailAdapter.DetailHeadViewHold target;

  public DetailAdapter$DetailHeadViewHold_ViewBinding(DetailAdapter.DetailHeadViewHold target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field if the id is missing from the root
    // or the view has another type. A layout change that drops or retypes one of these views
    // therefore breaks header creation at this point.
    target.mCurrentStatusView = Utils.findRequiredViewAsType(source, R.id.ll_status, "field 'mCurrentStatusView'", LinearLayout.class);
    target.mKChartView = Utils.findRequiredViewAsType(source, R.id.kchart_view, "field 'mKChartView'", KChartView.class);
    target.mCurrenPriceView = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mCurrenPriceView'", TextView.class);
    target.mCurrenPercentView = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'mCurrenPercentView'", TextView.class);
    target.mMaxHightPriceView = Utils.findRequiredViewAsType(source, R.id.tv_max_price, "field 'mMaxHightPriceView'", TextView.class);
    target.mMinLowPriceView = Utils.findRequiredViewAsType(source, R.id.tv_min_price, "field 'mMinLowPriceView'", TextView.class);
    target.mOpenPriceView = Utils.findRequiredViewAsType(source, R.id.tv_open_price, "field 'mOpenPriceView'", TextView.class);
    target.mVolumeView = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field 'mVolumeView'", TextView.class);
    target.mClosePriceView = Utils.findRequiredViewAsType(source, R.id.tv_close_price, "field 'mClosePriceView'", TextView.class);
    target.mChoiceModeView = Utils.findRequiredViewAsType(source, R.id.lin_kline_choice, "field 'mChoiceModeView'", ChoiceKLineModeView.class);
    target.mFiveDetailListView = Utils.findRequiredViewAsType(source, R.id.detail_five_list, "field 'mFiveDetailListView'", RecyclerView.class);
    target.mPointCountView = Utils.findRequiredViewAsType(source, R.id.lin_point_cout, "field 'mPointCountView'", MyPointView.class);
  }

  @Override
  public void unbind() {
    DetailAdapter.DetailHeadViewHold target = this.target;
    // The holder is copied to a local and the field is cleared before the views are released, so a
    // second unbind throws instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these references means the holder no longer keeps its views reachable.
    target.mCurrentStatusView = null;
    target.mKChartView = null;
    target.mCurrenPriceView = null;
    target.mCurrenPercentView = null;
    target.mMaxHightPriceView = null;
    target.mMinLowPriceView = null;
    target.mOpenPriceView = null;
    target.mVolumeView = null;
    target.mClosePriceView = null;
    target.mChoiceModeView = null;
    target.mFiveDetailListView = null;
    target.mPointCountView = null;
  }
}
