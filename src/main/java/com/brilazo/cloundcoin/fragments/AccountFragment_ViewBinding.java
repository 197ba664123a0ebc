/*
 * Wires each view field of AccountFragment to its view in the given layout when constructed, and
 * clears those fields again in unbind. The constructor needs an inflated layout that holds every
 * listed id, because each lookup is required. unbind may run only once: a second call finds no
 * target and throws.
 */
package com.brilazo.cloundcoin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.ErrorView;
import com.brilazo.cloundcoin.view.HookWebView;

public class AccountFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null means the bindings are already cleared.
   */
  private AccountFragment target;

  public AccountFragment_ViewBinding(AccountFragment target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the field if the id is absent, or, for typed
    // lookups, if the view has another type. The quoted field names only feed those messages.
    target.mUserNameView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mUserNameView'", TextView.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'mEmailView'", TextView.class);
    target.mAvailableMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'mAvailableMoneyView'", TextView.class);
    target.mTotalMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'mTotalMoneyView'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", HookWebView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    target.mUnLogin = Utils.findRequiredViewAsType(source, R.id.tv_un_login, "field 'mUnLogin'", TextView.class);
    target.mFreezeMoney = Utils.findRequiredViewAsType(source, R.id.tv_freeze_money, "field 'mFreezeMoney'", TextView.class);
    // Untyped lookups keep the field as a plain View, so any view class fits these ids.
    target.mLoginView = Utils.findRequiredView(source, R.id.rl_login, "field 'mLoginView'");
    target.assetsMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_assets_money, "field 'assetsMoneyView'", TextView.class);
    target.mTotalMoneyParentView = Utils.findRequiredView(source, R.id.rl_total_money, "field 'mTotalMoneyParentView'");
    target.mSetDelayed = Utils.findRequiredView(source, R.id.set_refresh_delayed, "field 'mSetDelayed'");
    target.mTvDelayed = Utils.findRequiredViewAsType(source, R.id.refresh_delayed, "field 'mTvDelayed'", TextView.class);
    target.mCheckUpdate = Utils.findRequiredView(source, R.id.rl_check_update, "field 'mCheckUpdate'");
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mLogout = Utils.findRequiredView(source, R.id.rl_logout, "field 'mLogout'");
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRootView'", ViewGroup.class);
  }

  public void unbind() {
    AccountFragment target = this.target;
    // Clearing target before the fields makes a repeated unbind throw here instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the fragment outlive its layout without holding the old
    // views.
    target.mUserNameView = null;
    target.mEmailView = null;
    target.mAvailableMoneyView = null;
    target.mTotalMoneyView = null;
    target.mListView = null;
    target.mWebView = null;
    target.mErrorView = null;
    target.mUnLogin = null;
    target.mFreezeMoney = null;
    target.mLoginView = null;
    target.assetsMoneyView = null;
    target.mTotalMoneyParentView = null;
    target.mSetDelayed = null;
    target.mTvDelayed = null;
    target.mCheckUpdate = null;
    target.mTvVersion = null;
    target.mLogout = null;
    target.mRootView = null;
  }
}
