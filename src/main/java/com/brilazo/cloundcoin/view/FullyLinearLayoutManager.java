/*
 * Lets a RecyclerView size itself to its content when its measure spec is not exact in both
 * directions. onMeasure measures children one at a time through measureChild, which writes each
 * child's size plus margins into the shared measuredSize array. It adds those sizes along the
 * layout axis until the available size is reached, and the cross axis takes the first child's
 * size. recordSize seeds measuredSize with a default once, and setOrientation zeroes it so the
 * seed is redone for the new axis. When built with a RecyclerView whose overscroll mode was
 * if-content-scrolls, each measure also turns its overscroll off or on depending on whether the
 * content fits.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

/**
 * LinearLayoutManager that measures its own children in the onMeasure override. Used when a dimension is
 * not exact. When both are exact it defers to the superclass.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);

        recyclerView = null;
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);

        recyclerView = null;
    }

    public FullyLinearLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());

        this.recyclerView = recyclerView;
        overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }

    public FullyLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);

        this.recyclerView = recyclerView;
        overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }

    /**
     * Shared by all instances: after one reflection failure, no instance marks insets dirty any
     * more.
     */
    private static boolean reflectionEnabled = true;

    private static Field insetsDirtyField = null;

    private final int[] measuredSize = new int[2];

    /**
     * Size along the layout axis that stands in until a child has actually been measured.
     */
    private int defaultSize = 100;

    private boolean childSizeOverridden;

    private int overScrollMode = View.OVER_SCROLL_ALWAYS;

    private final Rect tmpRect = new Rect();

    /**
     * Null for the context constructors, which turns off the overscroll update in onMeasure.
     */
    private final RecyclerView recyclerView;

    private void skipPosition(int position) {
        // NOP
    }

    /**
     * Acts only while both entries are zero, that is, on the first measure after construction or
     * after an orientation change. For example, vertical with a width of 720 stores [720, 100].
     */
    private void recordSize(int availableWidth, int availableHeight, boolean vertical) {
        if (measuredSize[0] == 0 && measuredSize[1] == 0) {
            if (vertical) {
                measuredSize[0] = availableWidth;
                measuredSize[1] = defaultSize;
            } else {
                measuredSize[0] = defaultSize;
                measuredSize[1] = availableHeight;
            }
        }
    }

    /**
     * If the position no longer exists in the recycler, it returns without touching measuredSize,
     * so the caller reuses the previous size.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredSize) {
        View child;
        try {
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        int hMargin = p.leftMargin + p.rightMargin;
        int vMargin = p.topMargin + p.bottomMargin;

        // we must make insets dirty in order calculateItemDecorationsForChild to work
        setInsetsDirty(p);

        calculateItemDecorationsForChild(child, tmpRect);
        int hDecor = getLeftDecorationWidth(child) + getRightDecorationWidth(child);
        int vDecor = getBottomDecorationHeight(child) + getTopDecorationHeight(child);

        // view margins and decorations both reduce the space available to the child
        int hMargins = hMargin + hDecor;
        int vMargins = vMargin + vDecor;

        // Each spec is built from the parent spec minus padding, margins and decorations, together
        // with the child's own layout width or height.
        int hSpec = getChildMeasureSpec(widthSpec, hPadding + hMargins,
                p.width, canScrollHorizontally());
        int vSpec = getChildMeasureSpec(heightSpec, vPadding + vMargins,
                p.height, canScrollVertically());

        child.measure(hSpec, vSpec);

        // note the margins, we'll use them as our measurement
        measuredSize[0] = getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
        measuredSize[1] = getDecoratedMeasuredHeight(child) + p.bottomMargin + p.topMargin;

        // Leaves the insets dirty again so later layout recomputes them instead of reusing the
        // values just calculated.
        setInsetsDirty(p);
        // The measured view goes back to the recycler so normal layout can reuse it.
        recycler.recycleView(child);
    }

    /**
     * Size 0 with no limit, passed on the layout axis so each child reports its full wanted size.
     */
    public static int unspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private static void setInsetsDirty(RecyclerView.LayoutParams p) {
        // The field lookup is cached in a static after the first success. NoSuchFieldException or
        // IllegalAccessException switches reflection off for good.
        if (reflectionEnabled) {
            try {
                if (insetsDirtyField == null) {
                    insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                    insetsDirtyField.setAccessible(true);
                }
                insetsDirtyField.set(p, true);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                disableReflection();
            }
        }
    }

    private static void disableReflection() {
        reflectionEnabled = false;
    }

    @Override
    public void onMeasure(final RecyclerView.Recycler recycler, RecyclerView.State state,
                         int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        // Despite the name, this is true for both at-most and exact modes, and only then is the
        // running sum capped by the available size.
        boolean wrapWidth = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean wrapHeight = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean exactWidth = widthMode == View.MeasureSpec.EXACTLY;
        boolean exactHeight = heightMode == View.MeasureSpec.EXACTLY;
        int unspecified = unspecifiedSpec();

        if (!exactWidth || !exactHeight) {
            final boolean vertical = getOrientation() == VERTICAL;
            recordSize(widthSize, heightSize, vertical);

            int width = 0;
            int height = 0;

            // Clears scrap views held by the recycler before children are fetched one by one.
            recycler.clear();

            // count comes from the layout state and childCount from the manager. Positions at or
            // beyond count are skipped instead of measured.
            final int count = state.getItemCount();
            final int childCount = getItemCount();
            // measure children one by one until the available size along the layout axis is filled
            for (int i = 0; i < childCount; i++) {
                if (vertical) {
                    if (!childSizeOverridden) {
                        if (i < count) {
                            measureChild(recycler, i, widthSize, unspecified, measuredSize);
                        } else {
                            skipPosition(i);
                        }
                    }
                    // Each step adds the last measured size, so skipped or failed positions repeat
                    // a stale size. With childSizeOverridden every step reuses it, e.g. 5 steps at 100
                    // px give 500 px.
                    height += measuredSize[1];
                    if (i == 0) {
                        width = measuredSize[0];
                    }
                    // Stops once the sum reaches the limit, e.g. an at-most height of 300 with 120
                    // px items stops after the third item at 360.
                    if (wrapHeight && height >= heightSize) {
                        break;
                    }
                } else {
                    if (!childSizeOverridden) {
                        if (i < count) {
                            measureChild(recycler, i, unspecified, heightSize, measuredSize);
                        } else {
                            skipPosition(i);
                        }
                    }
                    width += measuredSize[0];
                    if (i == 0) {
                        height = measuredSize[1];
                    }
                    if (wrapWidth && width >= widthSize) {
                        break;
                    }
                }
            }

            if (exactWidth) {
                width = widthSize;
            } else {
                width += getPaddingLeft() + getPaddingRight();
                if (wrapWidth) {
                    width = Math.min(width, widthSize);
                }
            }

            if (exactHeight) {
                height = heightSize;
            } else {
                height += getPaddingTop() + getPaddingBottom();
                if (wrapHeight) {
                    // Continuing the example, 360 plus 20 px of padding gives 380, which is capped
                    // to 300.
                    height = Math.min(height, heightSize);
                }
            }

            setMeasuredDimension(width, height);

            // Only with a RecyclerView whose overscroll mode was if-content-scrolls: overscroll is
            // off when content fits and always on otherwise.
            if (recyclerView != null && overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
                boolean contentFits;
                if (vertical) {
                    // Continuing, a capped height of 300 is not below 300, so the content does not
                    // fit and overscroll stays on. A result of 250 would turn it off.
                    contentFits = !wrapHeight || height < heightSize;
                } else {
                    contentFits = !wrapWidth || width < widthSize;
                }
                ViewCompat.setOverScrollMode(recyclerView,
                        contentFits ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
            }
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // measuredSize can still be null when this runs from the superclass constructor, because
        // field initializers run only after that constructor returns.
        if (measuredSize != null) {
            // Changing the axis resets the array so recordSize seeds it again for the new
            // orientation. Setting the same orientation keeps it.
            if (getOrientation() != orientation) {
                measuredSize[0] = 0;
                measuredSize[1] = 0;
            }
        }
        super.setOrientation(orientation);
    }
}
