/*
 * Carries one drag's state as the platform drag's local state: the item's stable id, the shadow
 * size, the point where the shadow was grabbed, and the latest pointer position. From these, the
 * edge tests tell whether the shadow reaches past the parent's bounds.
 */
package com.brilazo.cloundcoin.adapter.drag;

import android.graphics.Point;
import android.graphics.PointF;

final class DragInfo {
  private final long itemId;
  private final Point shadowSize;
  private final Point touchOffset;
  private final PointF touchPosition;

  public DragInfo(long itemId, Point shadowSize, Point touchOffset, PointF touchPosition) {
    this.itemId = itemId;
    this.shadowSize = new Point(shadowSize);
    this.touchOffset = new Point(touchOffset);
    this.touchPosition = touchPosition;
  }

  long getItemId() {
    return itemId;
  }

  void setTouchPosition(float x, float y) {
    touchPosition.set(x, y);
  }

  boolean isNearEndX(int parentWidth) {
    // True once the shadow's right edge passes the parent width; with width 1000 and a 300-wide
    // shadow grabbed at x 100 the threshold is 800, so a touch at 850 counts.
    return touchPosition.x > parentWidth - (shadowSize.x - touchOffset.x);
  }

  boolean isNearStartX() {
    // True when the shadow's left edge, touch x minus the grab offset, falls below zero.
    return touchPosition.x < touchOffset.x;
  }

  boolean isNearEndY(int parentHeight) {
    return touchPosition.y > parentHeight - (shadowSize.y - touchOffset.y);
  }

  boolean isNearStartY() {
    return touchPosition.y < touchOffset.y;
  }
}
