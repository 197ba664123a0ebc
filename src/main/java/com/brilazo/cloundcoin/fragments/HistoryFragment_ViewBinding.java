/*
 * Binds HistoryFragment's five view fields to views found by id in its inflated layout, and clears
 * them again on unbind. findRequiredViewAsType fails if a view is absent or of the wrong type, so
 * a layout change shows up at bind time rather than as a null later.
 */
package com.brilazo.cloundcoin.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.ErrorView;
import com.brilazo.cloundcoin.view.HookWebView;

/**
 * Holds the fragment only between construction and unbind. Each bound field is set here and nulled
 * in unbind.
 */
public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;
  
  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;
    
    target.mWebView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", HookWebView.class);
    target.mErrorView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    target.mListView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRootView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.frame_root, "field 'mRootView'", FrameLayout.class);
  }

  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so fragment code that runs later must not
    // touch them.
    target.mWebView = null;
    target.mErrorView = null;
    target.mListView = null;
    target.mRefreshLayout = null;
    target.mRootView = null;
  }
}
