/*
 * Looks up the navigation view and web view of MainActivity in the inflated layout and stores them
 * in its fields, failing when an id is missing or of another type; unbind clears both fields.
 */
package com.brilazo.cloundcoin;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.HTML5WebView;
import com.brilazo.cloundcoin.view.navigation.CustomBottomNavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigationView'", CustomBottomNavigationView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", HTML5WebView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigationView = null;
    target.mWebView = null;
  }
}
