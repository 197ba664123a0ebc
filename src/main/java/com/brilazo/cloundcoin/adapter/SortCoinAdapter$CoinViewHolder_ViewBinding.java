/*
 * Binds the coin name text, the sort handle and the top button of a SortCoinAdapter.CoinViewHolder
 * by id, and nulls them on unbind. Every lookup is required and throws if its id is missing, and a
 * second unbind throws IllegalStateException.
 */
package com.brilazo.cloundcoin.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;

public class SortCoinAdapter$CoinViewHolder_ViewBinding implements Unbinder {
  private SortCoinAdapter.CoinViewHolder target;

  public SortCoinAdapter$CoinViewHolder_ViewBinding(SortCoinAdapter.CoinViewHolder target, View source) {
    this.target = target;

    target.coinName = Utils.findRequiredViewAsType(source, R.id.tv_coin_name, "field 'coinName'", TextView.class);
    // sortView and topView are taken as plain View, with no class check.
    target.sortView = Utils.findRequiredView(source, R.id.rl_sort, "field 'sortView'");
    target.topView = Utils.findRequiredView(source, R.id.rl_top, "field 'topView'");
  }

  @Override
  public void unbind() {
    SortCoinAdapter.CoinViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coinName = null;
    target.sortView = null;
    target.topView = null;
  }
}
