/*
 * Callbacks for bottom-bar taps; onTabIntercept is always asked first.
 */
package com.brilazo.cloundcoin.view.navigation;

public interface OnNavigationClickListener {
    void onTabSelected(int index);

    void onTabReselected(int index);

    /**
     * Returning true stops the tap: the tab is neither selected nor reselected.
     */
    boolean onTabIntercept(int index);
}
