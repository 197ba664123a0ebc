/*
 * Binds the ten view fields of a HisEnTrustViewHoler to views in its row layout by id, and clears
 * them again on unbind. Each lookup is required, so a missing id or a view of another class throws
 * at construction, with the quoted field name in the message. unbind may run once per binding: it
 * drops the target first, so a second call finds it null and throws IllegalStateException.
 */
package com.brilazo.cloundcoin.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.RoudTextView;

public class HistoryEnTrustAdapter$HisEnTrustViewHoler_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, so the holder can be released together with its views.
   */
  private HistoryEnTrustAdapter.HisEnTrustViewHoler target;

  public HistoryEnTrustAdapter$HisEnTrustViewHoler_ViewBinding(HistoryEnTrustAdapter.HisEnTrustViewHoler target,
      View source) {
    this.target = target;

    // Every lookup searches under source, the row view passed to the binding.
    target.timeView = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timeView'", TextView.class);
    target.moneyType = Utils.findRequiredViewAsType(source, R.id.tv_money_type, "field 'moneyType'", TextView.class);
    target.entrustPrice = Utils.findRequiredViewAsType(source, R.id.tv_entrust_price, "field 'entrustPrice'", TextView.class);
    target.entrustCount = Utils.findRequiredViewAsType(source, R.id.tv_entrust_count, "field 'entrustCount'", TextView.class);
    target.averagePriceView = Utils.findRequiredViewAsType(source, R.id.tv_average_transaction_price, "field 'averagePriceView'", TextView.class);
    target.transactionCount = Utils.findRequiredViewAsType(source, R.id.tv_transaction_count, "field 'transactionCount'", TextView.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'statusView'", TextView.class);
    target.mTotalMoney = Utils.findRequiredViewAsType(source, R.id.tv_entrust_total_money, "field 'mTotalMoney'", TextView.class);
    target.cancelView = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'cancelView'", RoudTextView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.cardview, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    HistoryEnTrustAdapter.HisEnTrustViewHoler target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field so the holder no longer references the row's views.
    target.timeView = null;
    target.moneyType = null;
    target.entrustPrice = null;
    target.entrustCount = null;
    target.averagePriceView = null;
    target.transactionCount = null;
    target.statusView = null;
    target.mTotalMoney = null;
    target.cancelView = null;
    target.cardView = null;
  }
}
