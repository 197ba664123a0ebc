/*
 * Connects a DetailEnSureAdapter.ViewHold to the five text views of its row: type, price, count,
 * total and cancel. Each view is found by id in the row view when the binding is built. unbind
 * nulls them and throws if called twice.
 */
package com.brilazo.cloundcoin.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;

public class DetailEnSureAdapter$ViewHold_ViewBinding implements Unbinder {
  private DetailEnSureAdapter.ViewHold target;

  public DetailEnSureAdapter$ViewHold_ViewBinding(DetailEnSureAdapter.ViewHold target,
      View source) {
    this.target = target;

    target.enSureTypeViwe = Utils.findRequiredViewAsType(source, R.id.tv_ensure_type, "field 'enSureTypeViwe'", TextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'priceView'", TextView.class);
    target.coutView = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'coutView'", TextView.class);
    target.totalView = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'totalView'", TextView.class);
    // All five ids must exist in the row layout; a missing one makes the constructor throw.
    target.cancelView = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'cancelView'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailEnSureAdapter.ViewHold target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enSureTypeViwe = null;
    target.priceView = null;
    target.coutView = null;
    target.totalView = null;
    target.cancelView = null;
  }
}
