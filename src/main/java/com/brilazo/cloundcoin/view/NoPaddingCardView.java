/*
 * Makes a CardView that does not inset its content to avoid the rounded corners. Before Lollipop
 * it turns on compat padding. Its layout margins shrink by the extra padding, so that padding does
 * not add to the space around the card.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class NoPaddingCardView extends CardView {

    public NoPaddingCardView(Context context) {
        super(context);
        configureCard();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureCard();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureCard();
    }

    private void configureCard() {
        // With false, CardView does not add padding to keep content clear of the rounded corners.
        setPreventCornerOverlap(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setUseCompatPadding(true);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only MarginLayoutParams carry margins. Other params are passed on unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
            // Takes out the padding the card adds beyond its content padding. For example, padding
            // 10 with content padding 2 lowers bottomMargin by 8, so it can become negative.
            p.bottomMargin -= getPaddingBottom() - getContentPaddingBottom();
            p.leftMargin -= getPaddingLeft() - getContentPaddingLeft();
            p.rightMargin -= getPaddingRight() - getContentPaddingRight();
            p.topMargin -= getPaddingTop() - getContentPaddingTop();
        }
        super.setLayoutParams(params);
    }
}
