/*
 * Connects a DetailFiveChangedapter.MyViewHolder to its price and count text views and the divider
 * line in its row. The divider is looked up as a plain View with no type check, while the two text
 * views must be TextViews. unbind clears all three and throws on a second call.
 */
package com.brilazo.cloundcoin.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;

public class DetailFiveChangedapter$MyViewHolder_ViewBinding implements Unbinder {
  private DetailFiveChangedapter.MyViewHolder target;

  public DetailFiveChangedapter$MyViewHolder_ViewBinding(
      DetailFiveChangedapter.MyViewHolder target, View source) {
    this.target = target;

    target.priceView = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'priceView'", TextView.class);
    target.coutView = Utils.findRequiredViewAsType(source, R.id.tv_cout, "field 'coutView'", TextView.class);
    target.diverLine = Utils.findRequiredView(source, R.id.view_diver, "field 'diverLine'");
  }

  @Override
  public void unbind() {
    DetailFiveChangedapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceView = null;
    target.coutView = null;
    target.diverLine = null;
  }
}
