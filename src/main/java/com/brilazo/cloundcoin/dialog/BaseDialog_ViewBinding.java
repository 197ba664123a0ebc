/*
 * ButterKnife binding for BaseDialog. The constructor looks up each view by id in source and
 * assigns it to the dialog's matching package-private field, and unbind sets those fields back to
 * null. Utils.findRequiredView and findRequiredViewAsType throw when an id is absent or the view
 * has the wrong type, and the quoted field name appears in that error. unbind works once; a second
 * call throws IllegalStateException because target is already null.
 */
package com.brilazo.cloundcoin.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.MyEditTextView;
import com.brilazo.cloundcoin.view.RoudTextView;

public class BaseDialog_ViewBinding implements Unbinder {
  private BaseDialog target;

  public BaseDialog_ViewBinding(BaseDialog target, View source) {
    this.target = target;

    target.priceEditView = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'priceEditView'", MyEditTextView.class);
    target.coutEditView = Utils.findRequiredViewAsType(source, R.id.et_count, "field 'coutEditView'", MyEditTextView.class);
    target.moneyEditView = Utils.findRequiredViewAsType(source, R.id.et_money, "field 'moneyEditView'", MyEditTextView.class);
    target.mDoneView = Utils.findRequiredViewAsType(source, R.id.tv_done, "field 'mDoneView'", RoudTextView.class);
    target.exitMoney = Utils.findRequiredViewAsType(source, R.id.tv_display_money, "field 'exitMoney'", TextView.class);
    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mStatusView'", TextView.class);
    target.hintCoutView = Utils.findRequiredViewAsType(source, R.id.text_input_cout, "field 'hintCoutView'", TextView.class);
    // closeView is bound as a plain View, so no type check is made for it.
    target.closeView = Utils.findRequiredView(source, R.id.rl_close, "field 'closeView'");
    target.mCloseImageView = Utils.findRequiredViewAsType(source, R.id.img_close, "field 'mCloseImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    BaseDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any repeated unbind fails at the null check above.
    this.target = null;

    target.priceEditView = null;
    target.coutEditView = null;
    target.moneyEditView = null;
    target.mDoneView = null;
    target.exitMoney = null;
    target.mStatusView = null;
    target.hintCoutView = null;
    target.closeView = null;
    target.mCloseImageView = null;
  }
}
