/*
 * Connects an AccountAdapter.FootViewHold to the total-money text view of the footer layout in its
 * constructor, and unbind drops that reference again. A second unbind throws because target is
 * already null.
 */
package com.brilazo.cloundcoin.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;

public class AccountAdapter$FootViewHold_ViewBinding implements Unbinder {
  private AccountAdapter.FootViewHold target;

  public AccountAdapter$FootViewHold_ViewBinding(AccountAdapter.FootViewHold target, View source) {
    this.target = target;

    target.totalMoney = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'totalMoney'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountAdapter.FootViewHold target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.totalMoney = null;
  }
}
