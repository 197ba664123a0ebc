/*
 * Base RecyclerView decoration: a subclass says where each divider goes and how much room it
 * takes, and this class picks which positions get one and paints it. BaseBuilder collects a colour
 * and a size. Its checkParams turns them into either the COLOR type with a size provider, or the
 * DRAWABLE type with the theme's listDivider. dividerType and its provider are set only by
 * checkParams, so a subclass builder calls it before passing itself to the constructor.
 * getItemOffsets and onDraw both ask hasDivider, which also refreshes reverseLayout for the
 * subclass's geometry.
 */
package com.brilazo.cloundcoin.view.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws one divider per item, at the bounds and with the offsets a subclass gives. The last item
 * gets none unless setShowLastDivider(true).
 */
public abstract class BaseDividerDecoration extends RecyclerView.ItemDecoration {

    protected enum DividerType {
        DRAWABLE, COLOR
    }

    /**
     * Chosen once from the builder; onDraw switches on it for every divider.
     */
    protected DividerType dividerType;
    // no builder sets a paint, so this stays null
    protected PaintProvider paintProvider;
    protected DimensionProvider dimensionProvider;
    protected DrawableProvider drawableProvider;
    /**
     * Rewritten by hasDivider before each getDividerOffsets or getDividerBounds call, so a
     * subclass reads the current layout direction.
     */
    protected boolean reverseLayout;
    private int color;
    /**
     * One Paint is reused for every line; onDraw resets its colour and stroke width each time.
     */
    private Paint paint = new Paint();
    /**
     * False by default, so the last adapter item gets neither space nor a line.
     */
    private boolean showLastDivider;

    /**
     * The builder's state is copied here, so changing the builder afterwards does not reach this
     * decoration.
     */
    protected BaseDividerDecoration(BaseBuilder builder) {
        dividerType = builder.dividerType;
        dimensionProvider = builder.dimensionProvider;
        drawableProvider = builder.drawableProvider;
        color = builder.color;
    }

    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    protected abstract Rect getDividerBounds(int position, RecyclerView parent, View child);

    protected abstract void getDividerOffsets(Rect outRect, int position, RecyclerView parent);

    /**
     * Also takes reverseLayout from the list's LinearLayoutManager.
     */
    private boolean hasDivider(int position, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Only a LinearLayoutManager can report a reversed layout; any other manager, or none,
        // counts as not reversed.
        reverseLayout = layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
        // With 5 items, positions 0 to 3 get a divider and 4 does not, unless showLastDivider is
        // set. NO_POSITION, given for a view with no adapter position, never gets one.
        return position != RecyclerView.NO_POSITION
                && (showLastDivider || position < parent.getAdapter().getItemCount() - 1);
    }

    /**
     * Items without a divider reserve no space, so their outRect is set to all zeros.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasDivider(position, parent)) {
            getDividerOffsets(outRect, position, parent);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so the drawing work grows with the visible rows, not
        // with the adapter size.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) {
                continue;
            }
            Rect bounds = getDividerBounds(position, parent, child);
            switch (dividerType) {
                case DRAWABLE:
                    // checkParams's provider hands back the same Drawable for every position, so
                    // its bounds are set again right before each draw.
                    Drawable drawable = drawableProvider.dividerDrawable(position, parent);
                    drawable.setBounds(bounds);
                    drawable.draw(c);
                    break;
                case COLOR:
                    paint.setColor(color);
                    // The stroke width is the provider's size, and the line runs from the bounds'
                    // top-left corner to their bottom-right corner. Bounds meant for a straight
                    // line therefore have top equal to bottom, or left equal to right.
                    paint.setStrokeWidth(dimensionProvider.dividerSize(position, parent));
                    c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
                    break;
            }
        }
    }

    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    public interface DimensionProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable dividerDrawable(int position, RecyclerView parent);
    }

    /**
     * T is the concrete builder type, so setColor and setSize return it and a chain of calls keeps
     * the subclass's own methods.
     */
    public static class BaseBuilder<T extends BaseBuilder> {
        private Context context;
        private DividerType dividerType;
        private DimensionProvider dimensionProvider;
        private DrawableProvider drawableProvider;
        private int color;
        /**
         * Kept apart from color so that 0, a transparent colour, still counts as a colour that was
         * set.
         */
        private boolean hasColor;

        public BaseBuilder(Context context) {
            this.context = context;
        }

        public T setColor(int color) {
            this.color = color;
            hasColor = true;
            return (T) this;
        }

        /**
         * The divider's thickness in pixels.
         */
        public T setSize(final int size) {
            // The size is captured once and returned for every position.
            dimensionProvider = new DimensionProvider() {
                @Override
                public int dividerSize(int position, RecyclerView parent) {
                    return size;
                }
            };
            return (T) this;
        }

        /**
         * A colour draws a line, 2 px thick unless a size is set; without one the theme's
         * listDivider drawable is drawn.
         */
        protected void checkParams() {
            // A colour wins whenever one was set; a size alone does not pick the COLOR type.
            if (hasColor) {
                dividerType = DividerType.COLOR;
                if (dimensionProvider == null) {
                    // Only dimensionProvider is filled here; drawableProvider stays unset for the
                    // COLOR type.
                    setSize(2);
                }
            } else {
                dividerType = DividerType.DRAWABLE;
                // The drawable is read from the context's theme, and the TypedArray is recycled as
                // soon as the drawable is taken out.
                TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
                final Drawable divider = a.getDrawable(0);
                a.recycle();
                // The same theme drawable instance serves every position.
                drawableProvider = new DrawableProvider() {
                    @Override
                    public Drawable dividerDrawable(int position, RecyclerView parent) {
                        return divider;
                    }
                };
            }
        }
    }
}
