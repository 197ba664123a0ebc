/*
 * Connects a CoinAllTypeAdapter.CoinViewHolder to its four row views: the name, the price, the
 * CoverTextView used for the price trend, and the change percentage. The constructor stores each
 * view found by id in the holder, and unbind clears them again and throws on a second call.
 */
package com.brilazo.cloundcoin.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.CoverTextView;

public class CoinAllTypeAdapter$CoinViewHolder_ViewBinding implements Unbinder {
  private CoinAllTypeAdapter.CoinViewHolder target;

  public CoinAllTypeAdapter$CoinViewHolder_ViewBinding(CoinAllTypeAdapter.CoinViewHolder target,
      View source) {
    this.target = target;

    target.coinName = Utils.findRequiredViewAsType(source, R.id.tv_coin_name, "field 'coinName'", TextView.class);
    target.coinPrice = Utils.findRequiredViewAsType(source, R.id.tv_coin_price, "field 'coinPrice'", TextView.class);
    // The cover view is looked up as a CoverTextView, so the layout must use that class for this
    // id or the lookup fails.
    target.coinPriceCover = Utils.findRequiredViewAsType(source, R.id.tv_coin_price_cover, "field 'coinPriceCover'", CoverTextView.class);
    target.downAndUpView = Utils.findRequiredViewAsType(source, R.id.tv_up_and_down, "field 'downAndUpView'", TextView.class);
  }

  @Override
  public void unbind() {
    CoinAllTypeAdapter.CoinViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coinName = null;
    target.coinPrice = null;
    target.coinPriceCover = null;
    target.downAndUpView = null;
  }
}
