/*
 * On attach, and only on API 19 and 20, pads the toolbar's top by the status bar height and grows
 * its layout height by the difference from the current top padding. A repeated attach adds
 * nothing: with a 72 px status bar the first attach adds 72, the next adds 72 − 72 = 0.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.brilazo.cloundcoin.util.FormatUtils;

public class CommonToolbar extends Toolbar {

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            int statusPadding = FormatUtils.getStatusBarHeight(getContext());
            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            layoutParams.height += statusPadding - getPaddingTop();

            this.setPadding(0, statusPadding, 0, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyStatusBarPadding();
    }
}
