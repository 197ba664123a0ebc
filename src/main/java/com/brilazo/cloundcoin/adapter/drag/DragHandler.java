/*
 * Drives drag-to-reorder for one RecyclerView. On each location event of a platform drag whose
 * local state is a DragInfo, it finds the row under the pointer and asks the DraggableAdapter to
 * move the dragged item there. A move waits until the ItemAnimator is idle, and only one is
 * pending at a time, tracked by whether lastDragPoint is set or cleared; DraggableAdapter clears
 * it when it auto-scrolls. getDragState exposes the current DragInfo so the adapter's scroll
 * listener can keep scrolling while the pointer stays near an edge.
 */
package com.brilazo.cloundcoin.adapter.drag;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

import java.lang.ref.WeakReference;

final class DragHandler implements View.OnDragListener {
  private final DraggableAdapter<?> adapter;
  /**
   * Held weakly so the listener does not keep the RecyclerView alive; once the reference no longer
   * matches the view, onDrag ignores its events.
   */
  private final WeakReference<RecyclerView> recyclerRef;
  private long draggedItemId = -1;

  /**
   * The MIN_VALUE pair marks "no move pending"; any other value is the latest pointer position
   * that the pending move will use.
   */
  private final PointF lastDragPoint = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);

  private DragInfo dragState;

  public DragHandler(RecyclerView recycler, DraggableAdapter<?> adapter) {
    this.recyclerRef = new WeakReference<RecyclerView>(recycler);
    this.adapter = adapter;
  }

  void resetDragPoint() {
    lastDragPoint.set(Float.MIN_VALUE, Float.MIN_VALUE);
  }

  DragInfo getDragState() {
    return dragState;
  }

  @Override
  public boolean onDrag(View view, DragEvent event) {
    boolean processed = false;
    // Events are handled only if they reach this handler's own RecyclerView and carry a DragInfo.
    // For those, true is returned, which on ACTION_DRAG_STARTED tells the platform to keep sending
    // this view the rest of the drag.
    if (view == recyclerRef.get() && event.getLocalState() instanceof DragInfo) {
      final RecyclerView recyclerView = (RecyclerView) view;

      final DragInfo localData = (DragInfo) event.getLocalState();
      processed = true;
      final long itemId = localData.getItemId();

      switch(event.getAction()) {
        case DragEvent.ACTION_DRAG_STARTED:
          draggedItemId = itemId;
          adapter.notifyItemChanged(recyclerView.findViewHolderForItemId(itemId).getAdapterPosition());
          break;
        case DragEvent.ACTION_DRAG_LOCATION:
          final float touchX = event.getX();
          final float touchY = event.getY();

          // The position is looked up by stable id every time, because earlier moves change where
          // the dragged item sits during the drag.
          final int origPosition = adapter.getPositionForId(itemId);
          View targetChild = recyclerView
              .findChildViewUnder(event.getX(), event.getY());
          int targetPosition = -1;
          if (targetChild != null) {
            final RecyclerView.ViewHolder targetHolder = recyclerView.getChildViewHolder(targetChild);
            targetPosition = targetHolder.getAdapterPosition();
          }

          // Nothing is scheduled while the pointer is over a gap between rows (position -1) or
          // still over the dragged row itself.
          if (targetPosition >= 0 && origPosition != targetPosition) {

            final RecyclerView.ItemAnimator itemAnimator =
                recyclerView.getItemAnimator();

            final boolean isDragPointCleared = lastDragPoint
                .equals(Float.MIN_VALUE, Float.MIN_VALUE);
            // The point is stored even when a move is already pending, so that move uses the
            // newest pointer position when it runs.
            lastDragPoint.set(touchX, touchY);
            if (isDragPointCleared) {
              // move the item once the running animations have finished
              itemAnimator.isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                  // A cleared point here means autoScrollOnDrag reset it after this listener was
                  // registered, so the stale move is dropped.
                  if (!lastDragPoint.equals(Float.MIN_VALUE, Float.MIN_VALUE)) {
                    final int fromPosition = adapter.getPositionForId(itemId);
                    final View childUnderPoint = recyclerView.findChildViewUnder(lastDragPoint.x, lastDragPoint.y);
                    if (childUnderPoint != null) {
                      final RecyclerView.ViewHolder targetHolder = recyclerView.getChildViewHolder(childUnderPoint);
                      final int toPosition = targetHolder.getAdapterPosition();

                      if (adapter.moveItem(fromPosition, toPosition)) {
                        if ((fromPosition == 0 || toPosition == 0)) {
                          recyclerView.scrollToPosition(0);
                        }
                        // notifyItemMoved is posted to run later, after the animator callback
                        // returns, rather than being issued inside it.
                        recyclerView.post(new Runnable() {
                          @Override
                          public void run() {
                            if (fromPosition != toPosition) {
                              adapter.notifyItemMoved(fromPosition, toPosition);
                            }
                          }
                        });
                      }
                    }
                    // The point is cleared after every attempt, successful or not, so the next
                    // location event can schedule a new move.
                    resetDragPoint();
                  }
                }
              });
            }
          }
          // dragState is set only on location events, so getDragState stays null, and the scroll
          // listener cannot auto-scroll, until the pointer first moves.
          dragState = localData;
          dragState.setTouchPosition(touchX, touchY);
          adapter.autoScrollOnDrag(recyclerView, localData);
          break;
        case DragEvent.ACTION_DROP:
          adapter.onDragEnded();
          break;
        default:
          break;
      }

      // ACTION_DRAG_ENDED passes through the switch's default and is handled here; clearing
      // dragState stops further auto-scroll.
      if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
        draggedItemId = -1;
        dragState = null;

        recyclerView.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
          @Override
          public void onAnimationsFinished() {
            final int adapterCurrentPosition = adapter.getPositionForId(itemId);
            adapter.onDragCleared();

            final RecyclerView.ViewHolder dragEndVH = recyclerView.findViewHolderForItemId(itemId);
            // If the bound holder still sits at a different position than the adapter reports, the
            // refresh waits one posted frame and then for the animations again before notifying
            // that position.
            if (dragEndVH != null && dragEndVH.getAdapterPosition() != adapterCurrentPosition) {
              recyclerView.post(new Runnable() {
                @Override
                public void run() {
                  recyclerView.getItemAnimator()
                      .isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                        @Override
                        public void onAnimationsFinished() {
                          adapter.notifyItemChanged(adapter.getPositionForId(itemId));
                        }
                      });
                }
              });
            } else {

              adapter.notifyItemChanged(adapter.getPositionForId(itemId));
            }
          }
        });

      }
    }
    return processed;
  }
}
