/*
 * Describes one appearance change of a container's component: an id naming the kind of change,
 * plus the bounds, stroked bounds, center and layers from before it. The instance is refilled in
 * place rather than rebuilt. _reset must run first, since it clears every old value, and the
 * _reset setters then fill only those that the change needs.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.EventObject;

/**
 * A change of how a component of a container looks: visibility (456), location (458), shape
 * (459), visual attributes (460), zoomability (461) or layers (462). Manager reuses one instance,
 * so a listener must not keep it.
 */
public class LxAppearanceEvent extends EventObject {
  public static final int COMPONENT_VISIBILITY_CHANGED = 456;
  public static final int COMPONENT_LOCATION_CHANGED = 458;
  public static final int COMPONENT_SHAPE_CHANGED = 459;
  public static final int COMPONENT_VISUAL_CHANGED = 460;
  public static final int COMPONENT_ZOOMABLE_CHANGED = 461;
  public static final int COMPONENT_LAYER_CHANGED = 462;

  private int _id;
  private Rectangle2D _oldBounds;
  private Rectangle2D _oldStrokedBounds;
  private Point2D _oldCenter;
  private LxLayers _oldLayers;

  public LxAppearanceEvent(LxComponent source, int id) {
    // EventObject throws on a null source, so the class object is passed here; _reset then writes
    // source directly, null included.
    super(source == null ? LxAppearanceEvent.class : source);
    _reset(source, id);
  }

  /**
   * Clears all four old values, so a reused event never carries those of an earlier change.
   */
  void _reset(LxComponent source, int id) {
    this.source = source;
    _id = id;
    _oldBounds = null;
    _oldStrokedBounds = null;
    _oldCenter = null;
    _oldLayers = null;
  }

  void _resetBounds(Rectangle2D r) {
    _oldBounds = r;
  }

  void _resetStrokedBounds(Rectangle2D r) {
    _oldStrokedBounds = r;
  }

  void _resetCenter(Point2D p) {
    _oldCenter = p;
  }

  void _resetLayers(LxLayers layers) {
    _oldLayers = layers;
  }

  public int getID() {
    return _id;
  }

  public LxComponent getComponent() {
    return (LxComponent) getSource();
  }

  /**
   * Null unless _resetBounds was called since the last _reset; the same holds for the three
   * getters below.
   */
  public Rectangle2D getOldBounds2D() {
    return _oldBounds;
  }

  public Rectangle2D getOldStrokedBounds2D() {
    return _oldStrokedBounds;
  }

  public Point2D getOldCenter() {
    return _oldCenter;
  }

  public LxLayers getOldLayers() {
    return _oldLayers;
  }
}
