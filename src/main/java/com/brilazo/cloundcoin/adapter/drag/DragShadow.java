/*
 * Builds a drag shadow the size of the dragged view, with its touch point at the offset where the
 * item was grabbed, so that spot stays under the pointer.
 */
package com.brilazo.cloundcoin.adapter.drag;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class DragShadow extends View.DragShadowBuilder {

  public final static String logTag = DragShadow.class.getSimpleName();

  final Point touchOffset = new Point();

  public DragShadow(View view, Point touchOffset) {
    super(view);
    // The coordinates are copied, so later changes to the caller's Point do not move the touch
    // point.
    this.touchOffset.set(touchOffset.x, touchOffset.y);
  }

  @Override
  public void onDrawShadow(Canvas canvas) {

    super.onDrawShadow(canvas);
  }

  @Override
  public void onProvideShadowMetrics(Point dim, Point offset) {
    View view = getView();
    if (view != null) {
      dim.set(view.getWidth(), view.getHeight());
      offset.set(touchOffset.x, touchOffset.y);
    }
  }

}
