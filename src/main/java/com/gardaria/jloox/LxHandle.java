package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A point of a component that links attach to. Its center is given as a fraction of the
 * component's size from the component's center: (0.5, 0) is the middle of the right side.
 */
public class LxHandle implements Cloneable, Serializable {
  private Point2D _center;
  private LxComponent _component = null;
  private boolean _linkable = true;
  private boolean _filled = true;
  private boolean _resizes = true;
  private Listener _lstnrs = new Listener() { };

  public LxHandle(Point2D center) {
    _center = new Point2DDouble(center.getX(), center.getY());
  }

  public LxComponent getComponent() {
    return _component;
  }

  void _setComponent(LxComponent component) {
    _component = component;
  }

  public double getCenterX() {
    return _center.getX();
  }

  public double getCenterY() {
    return _center.getY();
  }

  /**
   * Moves the handle on its component and tells its listeners.
   */
  void _setCenter(double x, double y) {
    if (x == _center.getX() && y == _center.getY())
      return;
    _center.setLocation(x, y);
    _lstnrs.fire(new Listener.Feeder() {
      public Object getEvent(Object x) {
        return new LxHandleEvent(LxHandle.this);
      }

      public void fire(Object l, Object e) {
        ((LxHandleListener) l).handleMoved((LxHandleEvent) e);
      }
    });
  }

  public boolean isLinkable() {
    return _linkable;
  }

  public void setLinkable(boolean linkable) {
    _linkable = linkable;
  }

  public boolean isFilled() {
    return _filled;
  }

  public void setFilled(boolean filled) {
    _filled = filled;
  }

  public boolean isResizes() {
    return _resizes;
  }

  public void setResizes(boolean resizes) {
    _resizes = resizes;
  }

  public void addHandleListener(LxHandleListener l) {
    _lstnrs.add(l);
  }

  public void removeHandleListener(LxHandleListener l) {
    _lstnrs.remove(l);
  }

  /**
   * A copy for another component, without listeners.
   */
  LxHandle _copy(LxComponent component) {
    try {
      LxHandle h = (LxHandle) super.clone();
      h._center = new Point2DDouble(getCenterX(), getCenterY());
      h._component = component;
      h._lstnrs = new Listener() { };
      return h;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.getMessage());
    }
  }
}
