/*
 * A LinearLayoutManager that sizes its RecyclerView to its content when either measure spec is not
 * EXACTLY. onMeasure walks the adapter positions and measures each child through the recycler into
 * the shared childSizes array, or reuses a fixed default size after setDefaultSize. It sums sizes
 * along the orientation axis, takes the cross size from the first item, and stops once a bounded
 * axis is filled. The total plus padding is clamped to the parent's bound. If built with a
 * RecyclerView whose over-scroll mode was IF_CONTENT_SCROLLS, it switches over-scroll off whenever
 * the content fits.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Once setDefaultSize is called, children are no longer measured and every item counts as the
     * seeded default size.
     */
    private boolean childSizeOverridden;

    public MyLinearLayoutManager(Context context) {
        super(context);
        // Without a RecyclerView, the over-scroll adjustment in onMeasure never runs.
        recyclerView = null;
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        recyclerView = null;
    }

    public MyLinearLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        // The over-scroll mode is read once here; later changes to the RecyclerView's mode are not
        // seen.
        overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }

    public MyLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
        this.recyclerView = recyclerView;
        overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }

    /**
     * Scratch [width, height] for the most recent item, written by measureChild and read by
     * onMeasure. A position that cannot be measured keeps the previous item's values, which are
     * then counted again.
     */
    private final int[] childSizes = new int[2];
    /**
     * Pixels along the scroll axis, used to seed childSizes and, after setDefaultSize, as the size
     * of every item.
     */
    private int defaultSize = 100;
    private int overScrollMode = View.OVER_SCROLL_ALWAYS;
    private final Rect childDecorRect = new Rect();
    private final RecyclerView recyclerView;

    /**
     * Seeds only when both entries are zero: on first use, or after setDefaultSize or an
     * orientation change. Vertical seeds [parentWidth, defaultSize] and horizontal seeds
     * [defaultSize, parentHeight].
     */
    private void setDefaultChildSize(int parentWidth, int parentHeight, boolean vertical) {
        if (childSizes[0] == 0 && childSizes[1] == 0) {
            if (vertical) {
                childSizes[0] = parentWidth;
                childSizes[1] = defaultSize;
            } else {
                childSizes[0] = defaultSize;
                childSizes[1] = parentHeight;
            }
        }
    }

    /**
     * The two parent arguments are passed to getChildMeasureSpec as sizes. onMeasure supplies the
     * parent's size on the cross axis and 0 on the scroll axis.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int parentWidthSpec, int parentHeightSpec, int[] outDimensions) {
        View child;
        try {
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            // A position the recycler cannot supply returns without touching outDimensions.
            return;
        }

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        final int hMargin = lp.leftMargin + lp.rightMargin;
        final int vMargin = lp.topMargin + lp.bottomMargin;

        // Marking the insets dirty makes the decoration insets recompute for this measurement. The
        // second mark after measuring makes the real layout recompute them as well.
        markLayoutParamsDirty(lp);

        calculateItemDecorationsForChild(child, childDecorRect);
        int decorWidth = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        int decorHeight = getTopDecorationHeight(child) + getBottomDecorationHeight(child);

        int childWidthSpec = getChildMeasureSpec(parentWidthSpec,
                hPadding + hMargin + decorWidth, lp.width, canScrollHorizontally());
        int childHeightSpec = getChildMeasureSpec(parentHeightSpec,
                vPadding + vMargin + decorHeight, lp.height, canScrollVertically());

        child.measure(childWidthSpec, childHeightSpec);

        // The result is the decorated size plus margins. For example, a 300 px tall child with 8
        // px decorations on each side and 4 px top and bottom margins gives 324.
        outDimensions[0] = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
        outDimensions[1] = getDecoratedMeasuredHeight(child) + lp.bottomMargin + lp.topMargin;

        markLayoutParamsDirty(lp);

        // The sacrificial view goes back to the recycler so layout can reuse it.
        recycler.recycleView(child);
    }

    /**
     * Creates an unspecified size spec for measuring children
     *
     * @return An always unspecified measure specification
     * @see #measureChild(RecyclerView.Recycler, int, int, int, int[])
     */
    public static int makeUnspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }


    /**
     * Static, so the field lookup is cached and one failure disables the reflection for every
     * instance.
     */
    private static Field layoutParamsField = null;
    private static boolean reflectionEnabled = true;

    /**
     * Sets the layout params' private boolean field "mInsetsDirty" by reflection;
     * stops trying after the first failure.
     */
    private static void markLayoutParamsDirty(RecyclerView.LayoutParams lp) {
        if (reflectionEnabled) {
            try {
                if (layoutParamsField == null) {
                    layoutParamsField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                    layoutParamsField.setAccessible(true);
                }
                layoutParamsField.set(lp, true);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                disableReflection();
            }
        }


    }

    private static void disableReflection() {
        reflectionEnabled = false;
    }

    private void skipPosition(int position) {
    }

    /**
     * @param spacePx Default item dimension in pixels along the scroll axis
     */
    public void setDefaultSize(int spacePx) {
        // Zeroing childSizes makes the next onMeasure reseed it from defaultSize; a new layout is
        // requested only when the value actually changes.
        childSizeOverridden = true;
        childSizes[0] = childSizes[1] = 0;
        if (defaultSize != spacePx) {
            defaultSize = spacePx;
            requestLayout();
        }
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width, height;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        // haveStretchSet and isVerticallyScrolling apply the same test, true for an EXACTLY or
        // AT_MOST height.
        boolean haveStretchSet = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean isVerticallyScrolling = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean haveWidthSet = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean isHorizontallyScrolling = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean widthDimensionKnown = widthMode == View.MeasureSpec.EXACTLY;
        boolean heightDimensionKnown = heightMode == View.MeasureSpec.EXACTLY;

        final int unspecified = makeUnspecifiedSpec();

        // Both dimensions are exact: use the default measuring
        if (widthDimensionKnown && heightDimensionKnown) {
            // With both dimensions exact, no content measuring is needed.
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        boolean vertical = getOrientation() == VERTICAL;
        setDefaultChildSize(widthSize, heightSize, vertical);

        int measuredWidth = 0, measuredHeight = 0;
        // Clears scrapped and cached views before the sacrificial measurements.
        recycler.clear();
        // Positions at or beyond the state's item count are not measured, so they reuse the last
        // childSizes.
        final int stateCount = state.getItemCount();
        final int adapterCount = getItemCount();
        for (int i = 0; i < adapterCount; i++) {
            if (vertical) {
                //Measure our (sacrificial) child
                if (!childSizeOverridden) {
                    if (i < stateCount) {
                        // Only positions within the state's item count are measured
                        measureChild(recycler, i, widthSize, unspecified, childSizes);
                    } else {
                        skipPosition(i);
                    }
                }

                // Height accumulates per item, while width comes from the first item only.
                measuredHeight = measuredHeight + childSizes[1];
                if (i == 0) {
                    measuredWidth = childSizes[0];
                }

                if (isVerticallyScrolling) {
                    // Stops early once the bounded height is reached. For example, with AT_MOST
                    // 500 and 200 px items, the loop breaks after the third item at 600.
                    if (measuredHeight >= heightSize) {
                        break;
                    }
                }
            } else {
                //Measure our (sacrificial) child
                if (!childSizeOverridden) {
                    if (i < stateCount) {
                        // Only positions within the state's item count are measured
                        measureChild(recycler, i, unspecified, heightSize, childSizes);
                    } else {
                        skipPosition(i);
                    }
                }
                measuredWidth = measuredWidth + childSizes[0];
                if (i == 0) {
                    measuredHeight = childSizes[1];
                }

                if (isHorizontallyScrolling) {
                    if (measuredWidth >= widthSize) {
                        break;
                    }
                }
            }
        }

        if (widthDimensionKnown) {
            width = widthSize;
        } else {
            width = getPaddingLeft() + getPaddingRight() + measuredWidth;
            if (haveWidthSet) {
                // An AT_MOST width caps the content width; an UNSPECIFIED width keeps the full
                // total.
                width = Math.min(width, widthSize);
            }
        }

        if (heightDimensionKnown) {
            height = heightSize;
        } else {
            height = getPaddingTop() + getPaddingBottom() + measuredHeight;
            if (haveStretchSet) {
                // Continuing the example, 600 plus padding is clamped to 500.
                height = Math.min(height, heightSize);
            }
        }

        setMeasuredDimension(width, height);

        if (recyclerView != null && overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
            // Content fits when the scroll axis is unbounded or the final size is strictly below
            // the bound. In the clamped example 500 is not below 500, so over-scroll stays ALWAYS,
            // while 300 of 500 would switch it to NEVER.
            final boolean contentFits = (vertical && (!isVerticallyScrolling || height < heightSize))
                    || (!vertical && (!isHorizontallyScrolling || width < widthSize));
            ViewCompat.setOverScrollMode(recyclerView, contentFits ?
                    View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
        }


    }

    @Override
    public void setOrientation(int orientation) {
        // The LinearLayoutManager constructor calls setOrientation before this class's field
        // initialisers run, so childSizes can still be null here.
        if (childSizes != null) {
            // Changing the axis zeroes the cached sizes so onMeasure reseeds them for the new
            // orientation.
            if (getOrientation() != orientation) {
                childSizes[0] = 0;
                childSizes[1] = 0;
            }
        }
        super.setOrientation(orientation);
    }
}
