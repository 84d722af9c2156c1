package com.gardaria.jloox;

/**
 * A polyline: points joined by lines, with arrow heads at its ends.
 */
public abstract class LxAbstractPolyline extends LxAbstractPolypath implements LxArrowElement {
  private Arrow _arrow = null;

  LxAbstractPolyline(String className, LxContainer container, boolean closed) {
    super(className, container, closed);
  }

  public int getLineArrow() {
    return (_arrow == null) ? 0 : _arrow.getLineArrow();
  }

  /**
   * An undoable edit; once made, the Arrow is kept, also at 0.
   */
  public void setLineArrow(int arrow) {
    if (arrow == getLineArrow())
      return;
    if (_arrow == null)
      _arrow = new Arrow(this);
    _arrow.setLineArrow(arrow);
  }

  public Object clone() {
    LxAbstractPolyline p = (LxAbstractPolyline) super.clone();
    if (p != null) {
      p._arrow = null;
      p.setLineArrow(getLineArrow());
    }
    return p;
  }
}
