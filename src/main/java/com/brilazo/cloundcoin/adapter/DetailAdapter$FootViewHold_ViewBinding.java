/*
 * Attaches the footer holder's status text and loading spinner by id, and clears them on unbind. A
 * second unbind throws IllegalStateException.
 */
package com.brilazo.cloundcoin.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;

public class DetailAdapter$FootViewHold_ViewBinding implements Unbinder {
  private DetailAdapter.FootViewHold target;

  public DetailAdapter$FootViewHold_ViewBinding(DetailAdapter.FootViewHold target, View source) {
    this.target = target;

    // Both views must exist in the footer layout with these types, or the lookup throws and the
    // footer cannot be created.
    target.statusView = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'statusView'", TextView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DetailAdapter.FootViewHold target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusView = null;
    target.mLoading = null;
  }
}
