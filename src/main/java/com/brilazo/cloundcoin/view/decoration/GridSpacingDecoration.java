/*
 * Adds horizontal spacing on both sides of each grid item and no vertical spacing.
 */
package com.brilazo.cloundcoin.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean includeEdge = false;

    public GridSpacingDecoration(int spacing) {
        super();
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The returned position is not used. The offsets depend only on the span index.
        parent.getChildAdapterPosition(view);
        // The cast needs a GridLayoutManager. Any other layout manager makes it throw a
        // ClassCastException.
        GridLayoutManager.LayoutParams p = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (p.getSpanIndex() == 0) {// left side
            // Both branches set the same offsets, so neighbouring items end up 2 * spacing apart
            // and edge items spacing from the edge.
            outRect.set(spacing, 0, spacing, 0);
        } else { // right side
            outRect.set(spacing, 0, spacing, 0);
        }

    }
}
