/*
 * Carries one change of a component to its listeners. The source is the changed component, the id
 * is one of the constants 200 to 205, and the bounds, stroked bounds and center from before the
 * change are kept so a listener can compare them with the component's current values.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.EventObject;

/**
 * A change of a component's place, shape, visibility or zoomability, with the values it had
 * before.
 */
public class LxComponentEvent extends EventObject {
  public static final int COMPONENT_MOVED = 200;
  public static final int COMPONENT_RESIZED = 201;
  public static final int COMPONENT_MORPHED = 202;
  public static final int COMPONENT_SHOWN = 203;
  public static final int COMPONENT_HIDDEN = 204;
  public static final int COMPONENT_ZOOMABLE_CHANGED = 205;

  private final int _id;
  private final Rectangle2D _oldBounds;
  private final Rectangle2D _oldStrokedBounds;
  private final Point2D _oldCenter;

  /**
   * Only library code in this package can build one, and the old values are stored as passed,
   * without checks.
   */
  LxComponentEvent(LxComponent source, int id, Rectangle2D oldBounds, Rectangle2D oldStrokedBounds,
                   Point2D oldCenter) {
    super(source);
    _id = id;
    _oldBounds = oldBounds;
    _oldStrokedBounds = oldStrokedBounds;
    _oldCenter = oldCenter;
  }

  public int getID() {
    return _id;
  }

  public LxComponent getComponent() {
    return (LxComponent) getSource();
  }

  Rectangle2D _getOldBounds2D() {
    return _oldBounds;
  }

  Rectangle2D _getOldStrokedBounds2D() {
    return _oldStrokedBounds;
  }

  Point2D _getOldCenter() {
    return _oldCenter;
  }
}
