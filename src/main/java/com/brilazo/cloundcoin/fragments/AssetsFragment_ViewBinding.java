package com.brilazo.cloundcoin.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.ErrorView;
import com.brilazo.cloundcoin.view.HTML5WebView;

/**
 * Wires each view field of AssetsFragment to its view in the given layout when constructed, and
 * sets those fields back to null in unbind. The layout must hold every listed id with the expected
 * view class, because each lookup is required. A second unbind finds no target and throws.
 */
public class AssetsFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null means the bindings are already cleared.
   */
  private AssetsFragment target;

  public AssetsFragment_ViewBinding(AssetsFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent or the view has another
    // class; the quoted names only feed those messages.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", HTML5WebView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    target.mSortNameImageView = Utils.findRequiredViewAsType(source, R.id.img_sort_name, "field 'mSortNameImageView'", ImageView.class);
    target.mSortPercentImageView = Utils.findRequiredViewAsType(source, R.id.img_sort_percent, "field 'mSortPercentImageView'", ImageView.class);
    target.mSortPriceImageView = Utils.findRequiredViewAsType(source, R.id.img_sort_price, "field 'mSortPriceImageView'", ImageView.class);
    target.mSortAssetsImageView = Utils.findRequiredViewAsType(source, R.id.img_sort_assets, "field 'mSortAssetsImageView'", ImageView.class);
    target.mSortCoutImageView = Utils.findRequiredViewAsType(source, R.id.img_sort_count, "field 'mSortCoutImageView'", ImageView.class);
    target.mRefrshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mRefrshLayout'", SwipeRefreshLayout.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.frame_root, "field 'mRootView'", FrameLayout.class);
  }

  public void unbind() {
    AssetsFragment target = this.target;
    // Clearing target before the fields makes a repeated unbind throw here instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the fragment outlive its layout without holding the old
    // views.
    target.mListView = null;
    target.mWebView = null;
    target.mErrorView = null;
    target.mSortNameImageView = null;
    target.mSortPercentImageView = null;
    target.mSortPriceImageView = null;
    target.mSortAssetsImageView = null;
    target.mSortCoutImageView = null;
    target.mRefrshLayout = null;
    target.mRootView = null;
  }
}
