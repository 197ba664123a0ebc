/*
 * Attaches the five text views of one open-order row to its holder, and clears them on unbind. The
 * constructor fills the holder's fields from the row view by id. unbind can run once, and any
 * further call throws.
 */
package com.brilazo.cloundcoin.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;

public class DetailAdapter$ViewHold_ViewBinding implements Unbinder {
  private DetailAdapter.ViewHold target;

  public DetailAdapter$ViewHold_ViewBinding(DetailAdapter.ViewHold target, View source) {
    this.target = target;

    // The ids are looked up only inside this row's view. So tv_price here does not clash with the
    // header's view of the same id, which is inflated from head_detail_layout.
    target.enSureTypeViwe = Utils.findRequiredViewAsType(source, R.id.tv_ensure_type, "field 'enSureTypeViwe'", TextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'priceView'", TextView.class);
    target.coutView = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'coutView'", TextView.class);
    target.totalView = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'totalView'", TextView.class);
    target.cancelView = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'cancelView'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailAdapter.ViewHold target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enSureTypeViwe = null;
    target.priceView = null;
    target.coutView = null;
    target.totalView = null;
    target.cancelView = null;
  }
}
