/*
 * Looks up the four TextViews of a MyPointView by id and assigns them to its fields when
 * ButterKnife.bind runs. unbind clears those fields again.
 */
package com.brilazo.cloundcoin.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;

public class MyPointView_ViewBinding implements Unbinder {
    private MyPointView target;

    public MyPointView_ViewBinding(MyPointView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing from the layout or is not a TextView.
        // The quoted field name appears in that error.
        target.mOriginalView = Utils.findRequiredViewAsType(source, R.id.tv_original_price, "field 'mOriginalView'", TextView.class);
        target.mPointTwoView = Utils.findRequiredViewAsType(source, R.id.tv_point_two_zero, "field 'mPointTwoView'", TextView.class);
        target.mPointOneView = Utils.findRequiredViewAsType(source, R.id.tv_point_one_zero, "field 'mPointOneView'", TextView.class);
        target.mPointNoneView = Utils.findRequiredViewAsType(source, R.id.tv_point_none, "field 'mPointNoneView'", TextView.class);
    }

    @Override
    public void unbind() {
        // Clearing this.target first makes a second call to unbind return early and do nothing.
        MyPointView target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.mOriginalView = null;
        target.mPointTwoView = null;
        target.mPointOneView = null;
        target.mPointNoneView = null;
    }
}
