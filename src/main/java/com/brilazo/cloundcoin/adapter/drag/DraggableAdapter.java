/*
 * Base adapter for rows that can be dragged to reorder. Its constructor turns on stable ids and
 * wires up a DragHandler, a touch listener that records the last touch point, and a scroll
 * listener that keeps auto-scrolling during a drag. A DragViewHolder starts the drag from the
 * recorded point. The handler then calls back getPositionForId, moveItem, onDragEnded and
 * onDragCleared, which subclasses supply.
 */
package com.brilazo.cloundcoin.adapter.drag;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public abstract class DraggableAdapter<VH extends DraggableAdapter.DragViewHolder> extends RecyclerView.Adapter<VH> {
  
  private static final String logTag = DraggableAdapter.class.getSimpleName();

  private final DragHandler dragHandler;

  /**
   * Two density-independent pixels per step; at density 3 that is 6 pixels.
   */
  private final int scrollStep =
      (int) (2 * Resources.getSystem().getDisplayMetrics().density);

  private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
  private final PointF lastTouchPoint = new PointF();

  public DraggableAdapter(RecyclerView recycler) {
    // Stable ids are required because DragHandler finds the dragged row and its position by item
    // id throughout the drag.
    setHasStableIds(true);
    dragHandler = new DragHandler(recycler, this);
    recycler.setOnDragListener(dragHandler);
    recycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        lastTouchPoint.set(e.getX(), e.getY());
        // Returning false only observes the touch, so the gesture still reaches the rows; the
        // recorded point later fixes where a drag starts.
        return false;
      }

      @Override
      public void onTouchEvent(RecyclerView rv, MotionEvent e) {
      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
      }
    });
    recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView r, int newState) {
        scrollState = newState;
        switch (newState) {
          case RecyclerView.SCROLL_STATE_IDLE:
            autoScroll(r);
            break;
          default:
            break;
        }
      }

      @Override
      public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        // scrollBy in autoScrollOnDrag leads to onScrolled, which posts another check, so
        // scrolling repeats frame after frame while the pointer stays near an edge.
        recyclerView.post(new Runnable() {
          @Override
          public void run() {
            autoScroll(recyclerView);
          }
        });
      }
    });
  }

  private void autoScroll(final RecyclerView recycler) {
    // Auto-scroll runs only while the list is idle, so it never adds to a fling or a user scroll.
    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
      DragInfo dragState = dragHandler.getDragState();
      if (dragState != null) {

        autoScrollOnDrag(recycler, dragState);
      }
    }
  }

  public abstract int getPositionForId(long id);

  void autoScrollOnDrag(final RecyclerView recycler, DragInfo dragState) {
    // horizontal layout
    if (recycler.getLayoutManager().canScrollHorizontally()) {
      if (recycler.canScrollHorizontally(-1) && dragState.isNearStartX()) {
        recycler.scrollBy(-scrollStep, 0);
        // Scrolling shifts rows under the pointer, so clearing DragHandler's drag point cancels
        // any pending move.
        dragHandler.resetDragPoint();
      } else if (recycler.canScrollHorizontally(1)
          && dragState.isNearEndX(recycler.getWidth())) {
        recycler.scrollBy(scrollStep, 0);
        dragHandler.resetDragPoint();
      }

    // vertical layout
    } else if (recycler.getLayoutManager().canScrollVertically()) {
      if (recycler.canScrollVertically(-1) && dragState.isNearStartY()) {
        recycler.scrollBy(0, -scrollStep);
        dragHandler.resetDragPoint();
      } else if (recycler.canScrollVertically(1)
          && dragState.isNearEndY(recycler.getHeight())) {
        recycler.scrollBy(0, scrollStep);
        dragHandler.resetDragPoint();
      }

    }
  }

  public abstract boolean moveItem(int from, int to);

  public abstract void onDragCleared();

  public void onDragEnded() {}

  public PointF getLastTouchPoint() {
    return new PointF(lastTouchPoint.x, lastTouchPoint.y);
  }

  public static abstract class DragViewHolder extends RecyclerView.ViewHolder {

    final DraggableAdapter<?> adapter;

    public DragViewHolder(DraggableAdapter<?> adapter, View itemView) {
      super(itemView);

      this.adapter = adapter;
    }

    public View.DragShadowBuilder createDragShadow(View v, Point touchOffset) {
      return new DragShadow(v, touchOffset);
    }

    public final void startDrag(View.DragShadowBuilder builder) {
      Point shadowSize = new Point(), touchOffset = new Point();
      // The builder fills in the shadow size and touch offset, which DragInfo needs for its edge
      // tests.
      builder.onProvideShadowMetrics(shadowSize, touchOffset);

      // No ClipData and no flags are passed; the DragInfo local state is what DragHandler checks
      // for.
      itemView.startDrag(null, builder, new DragInfo(getItemId(),
          shadowSize,
          touchOffset,
          adapter.getLastTouchPoint()), 0);
      adapter.notifyItemChanged(getAdapterPosition());
    }

    public final void startDragFromItem() {
      PointF lastTouchPoint = adapter.getLastTouchPoint();
      // The touch point is in RecyclerView coordinates and getX/getY give the item's place in its
      // parent, so the difference is the grab offset; a touch at (150, 420) on a row at (0, 400)
      // gives (150, 20).
      int offsetX = (int) (lastTouchPoint.x - itemView.getX());
      int offsetY = (int) (lastTouchPoint.y - itemView.getY());

      startDrag(createDragShadow(itemView,
          new Point(offsetX, offsetY)));
    }
  }
}
