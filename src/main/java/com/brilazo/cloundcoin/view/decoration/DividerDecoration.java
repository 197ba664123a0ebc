/*
 * Works out where to draw a horizontal divider below each RecyclerView item and how much space to
 * leave for it. The thickness comes from whichever provider the base decoration holds: the paint
 * stroke width, then the dimension provider, then the drawable's intrinsic height. Left and right
 * insets come from a SizeProvider. The bounds follow the child's translation, and a reversed
 * layout changes the edge used.
 */
package com.brilazo.cloundcoin.view.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal divider under each item, inset on the left by getLeftInset and on the right by getRightInset.
 */
public class DividerDecoration extends BaseDividerDecoration {

    /**
     * Set from the builder, whose default returns 0 for both insets.
     */
    private SizeProvider sizeProvider;

    /**
     * Protected, so instances are made through DividerBuilder.build, which calls checkParams
     * first.
     */
    protected DividerDecoration(DividerBuilder builder) {
        super(builder);
        sizeProvider = builder.sizeProvider;
    }

    /**
     * Fails with a RuntimeException if no provider is set. It is called for both bounds and
     * offsets, so either one can throw.
     */
    private int getDividerSize(int position, RecyclerView parent) {
        int dividerSize;
        if (paintProvider != null) {
            dividerSize = (int) paintProvider.dividerPaint(position, parent).getStrokeWidth();
        } else if (dimensionProvider != null) {
            dividerSize = dimensionProvider.dividerSize(position, parent);
        } else if (drawableProvider != null) {
            dividerSize = drawableProvider.dividerDrawable(position, parent).getIntrinsicHeight();
        } else {
            throw new RuntimeException("failed to get size");
        }
        return dividerSize;
    }

    @Override
    protected Rect getDividerBounds(int position, RecyclerView parent, View child) {
        Rect bounds = new Rect(0, 0, 0, 0);
        // Adding the child's translation keeps the divider with the item while it is animated.
        final int translationX = (int) ViewCompat.getTranslationX(child);
        final int translationY = (int) ViewCompat.getTranslationY(child);
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();

        // Example: width 1080, padding 16 on each side, insets 72 and 0 give left 88 and right
        // 1064.
        bounds.left = parent.getPaddingLeft() + sizeProvider.getLeftInset(position, parent) + translationX;
        bounds.right = translationX + parent.getWidth() - parent.getPaddingRight() - sizeProvider.getRightInset(position, parent);


        int dividerSize = getDividerSize(position, parent);
        // A drawable needs a full rectangle dividerSize tall. The other types get a zero-height
        // line at the stroke's center.
        if (dividerType == DividerType.DRAWABLE) {
            if (reverseLayout) {
                bounds.bottom = child.getBottom() + params.topMargin + translationY;
                bounds.top = bounds.bottom - dividerSize;
            } else {
                bounds.top = child.getBottom() + params.bottomMargin + translationY;
                bounds.bottom = bounds.top + dividerSize;
            }
        } else {
            if (reverseLayout) {
                bounds.top = child.getBottom() + params.topMargin - (dividerSize / 2) + translationY;
            } else {
                // Half the stroke is added because a stroke is drawn centered on its line. With
                // size 4, the line sits 2px below the margin, and the 4px stroke fills the 4px
                // gap.
                bounds.top = child.getBottom() + params.bottomMargin + (dividerSize / 2) + translationY;
            }
            bounds.bottom = bounds.top;
        }
        return bounds;
    }

    @Override
    protected void getDividerOffsets(Rect outRect, int position, RecyclerView parent) {
        // A reversed layout gets no extra space. Otherwise the bottom offset is exactly the
        // divider thickness, which leaves the gap the bounds above draw into.
        if (reverseLayout) {
            outRect.set(0, 0, 0, 0);
        } else {
            int dividerSize = getDividerSize(position, parent);
            outRect.set(0, 0, 0, dividerSize);
        }
    }


    /**
     * Gives per-position horizontal insets in pixels, measured from the parent's padding.
     */
    public interface SizeProvider {
        int getLeftInset(int position, RecyclerView parent);

        int getRightInset(int position, RecyclerView parent);
    }

    public static class DividerBuilder extends BaseDividerDecoration.BaseBuilder<DividerBuilder> {

        private SizeProvider sizeProvider = new SizeProvider() {
            @Override
            public int getLeftInset(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getRightInset(int position, RecyclerView parent) {
                return 0;
            }
        };

        public DividerBuilder(Context context) {
            super(context);
        }

        public DividerDecoration build() {
            checkParams();
            return new DividerDecoration(this);
        }
    }
}
