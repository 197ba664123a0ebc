/*
 * Fills the item holder's text and icon fields from its item view by id, and fails with a message
 * naming the field when a view is missing or has the wrong type. unbind clears both fields and the
 * stored holder. A second unbind throws IllegalStateException because the holder is already gone.
 */
package com.brilazo.cloundcoin.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;

public class ChoiceKLineModeView$NormalViewHold_ViewBinding implements Unbinder {
  private ChoiceKLineModeView.NormalViewHold target;

  public ChoiceKLineModeView$NormalViewHold_ViewBinding(ChoiceKLineModeView.NormalViewHold target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'textView'", TextView.class);
    target.moreImageView = Utils.findRequiredViewAsType(source, R.id.img_more, "field 'moreImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChoiceKLineModeView.NormalViewHold target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.moreImageView = null;
  }
}
