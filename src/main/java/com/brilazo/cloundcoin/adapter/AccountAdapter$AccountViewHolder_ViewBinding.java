/*
 * Connects an AccountAdapter.AccountViewHolder to the six text views in its row layout, and later
 * releases them. The constructor looks up each view by id in the given row view and stores it in
 * the matching holder field, and unbind reverses this. The holder's bind method relies on these
 * fields being set before it runs.
 */
package com.brilazo.cloundcoin.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;

public class AccountAdapter$AccountViewHolder_ViewBinding implements Unbinder {
  private AccountAdapter.AccountViewHolder target;

  public AccountAdapter$AccountViewHolder_ViewBinding(AccountAdapter.AccountViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view is not a
    // TextView, so the row layout must contain all six ids.
    target.nameView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameView'", TextView.class);
    target.percentView = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'percentView'", TextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'priceView'", TextView.class);
    target.totalMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'totalMoneyView'", TextView.class);
    target.countView = Utils.findRequiredViewAsType(source, R.id.tv_cout, "field 'countView'", TextView.class);
    target.freezeView = Utils.findRequiredViewAsType(source, R.id.tv_freeze, "field 'freezeView'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountAdapter.AccountViewHolder target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.percentView = null;
    target.priceView = null;
    target.totalMoneyView = null;
    target.countView = null;
    target.freezeView = null;
  }
}
