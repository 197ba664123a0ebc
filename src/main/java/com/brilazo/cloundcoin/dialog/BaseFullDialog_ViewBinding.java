/*
 * ButterKnife binding for BaseFullDialog, layered on the base binding. super binds the shared form
 * views first, then the order-book views are looked up by id. unbind clears this level's fields
 * and then calls super.unbind to clear the base ones. Each level keeps its own typed target and
 * throws on a second unbind.
 */
package com.brilazo.cloundcoin.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.MyPointView;

public class BaseFullDialog_ViewBinding extends BaseDialog_ViewBinding {
  private BaseFullDialog target;

  public BaseFullDialog_ViewBinding(BaseFullDialog target, View source) {
    // Java requires super to come first; it also fills the inherited form fields before these are
    // bound.
    super(target, source);
    this.target = target;

    target.mSellPre = Utils.findRequiredViewAsType(source, R.id.sell_per, "field 'mSellPre'", TextView.class);
    target.mBuyPre = Utils.findRequiredViewAsType(source, R.id.buy_per, "field 'mBuyPre'", TextView.class);
    target.mSellPreColor = Utils.findRequiredViewAsType(source, R.id.sell_per_color, "field 'mSellPreColor'", TextView.class);
    target.mBuyPreColor = Utils.findRequiredViewAsType(source, R.id.buy_per_color, "field 'mBuyPreColor'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mPointCountView = Utils.findRequiredViewAsType(source, R.id.lin_point_cout, "field 'mPointCountView'", MyPointView.class);
  }

  @Override
  public void unbind() {
    BaseFullDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSellPre = null;
    target.mBuyPre = null;
    target.mSellPreColor = null;
    target.mBuyPreColor = null;
    target.mListView = null;
    target.mPointCountView = null;

    // Runs after this level's own null check, so a repeated unbind fails here before reaching the
    // base binding.
    super.unbind();
  }
}
