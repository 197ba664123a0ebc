/*
 * Lays out four TextViews as a single-choice picker for a point value from 0 to 3, where 3 is
 * tv_original_price, 2 tv_point_two_zero, 1 tv_point_one_zero and 0 tv_point_none. onFinishInflate
 * binds the children and gives all four one shared click handler. A click marks one child
 * selected, notifies the optional listener and then stores the value with Prefs.setPoint. The view
 * starts on 3 without storing anything.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.callback.OnSelectListener;
import com.brilazo.cloundcoin.data.Prefs;

public class MyPointView extends LinearLayout {

    /**
     * Optional, so selectPoint checks it for null before each notification.
     */
    private OnSelectListener listener;

    @BindView(R.id.tv_original_price)
    TextView mOriginalView;

    @BindView(R.id.tv_point_two_zero)
    TextView mPointTwoView;

    @BindView(R.id.tv_point_one_zero)
    TextView mPointOneView;

    @BindView(R.id.tv_point_none)
    TextView mPointNoneView;

    /**
     * The only constructor takes XML attributes, so the view is built by inflation. The children
     * are not bound until onFinishInflate runs.
     */
    public MyPointView(Context context, AttributeSet xmlAttr) {
        super(context, xmlAttr);
    }


    /**
     * Sets exactly one child as selected and clears the other three. A value outside 0 to 3 leaves
     * the selection as it is, but the listener is still notified with that value.
     */
    private void selectPoint(int point) {

        if (point == 3) {
            mPointNoneView.setSelected(false);
            mPointTwoView.setSelected(false);
            mPointOneView.setSelected(false);
            mOriginalView.setSelected(true);
        } else if (point == 2) {
            mPointNoneView.setSelected(false);
            mPointTwoView.setSelected(true);
            mPointOneView.setSelected(false);
            mOriginalView.setSelected(false);
        } else if (point == 1) {
            mPointNoneView.setSelected(false);
            mPointTwoView.setSelected(false);
            mPointOneView.setSelected(true);
            mOriginalView.setSelected(false);
        } else if (point == 0) {
            mPointNoneView.setSelected(true);
            mPointTwoView.setSelected(false);
            mPointOneView.setSelected(false);
            mOriginalView.setSelected(false);
        }

        if (listener != null) {
            listener.onSelected(point);
        }

    }

    /**
     * A field initializer, so it is assigned during construction, before onFinishInflate attaches
     * it to the children.
     */
    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_original_price:

                    selectPoint(3);
                    // Runs after selectPoint, so the listener is notified before the value is
                    // stored.
                    Prefs.setPoint(getContext(), 3);
                    break;
                case R.id.tv_point_two_zero:

                    selectPoint(2);
                    Prefs.setPoint(getContext(), 2);
                    break;
                case R.id.tv_point_one_zero:

                    selectPoint(1);
                    Prefs.setPoint(getContext(), 1);
                    break;
                case R.id.tv_point_none:

                    selectPoint(0);
                    Prefs.setPoint(getContext(), 0);
                    break;
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the four child fields. It must run before they are used below, or they would be
        // null.
        ButterKnife.bind(this);

        mPointTwoView.setOnClickListener(clickListener);
        mPointOneView.setOnClickListener(clickListener);
        mPointNoneView.setOnClickListener(clickListener);
        mOriginalView.setOnClickListener(clickListener);
        // Only selects the starting value and tells any listener already set; nothing is written
        // to Prefs.
        selectPoint(3);
    }

    /**
     * Takes labels in display order: original, two, one, none. A null array, or one that does not
     * have exactly four entries, is ignored and leaves the texts unchanged.
     */
    public void setLabel(String[] labels) {
        if (labels != null && labels.length == 4) {
            mOriginalView.setText(labels[0]);
            mPointTwoView.setText(labels[1]);
            mPointOneView.setText(labels[2]);
            mPointNoneView.setText(labels[3]);
        }
    }

    public void setPointCoutChangeListens(OnSelectListener listener) {
        this.listener = listener;
    }
}
