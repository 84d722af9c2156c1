/*
 * Paints a rectangle of the element's own width and height, centered on the element's origin, and
 * gives the element box handles.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle filling its bounds.
 */
public abstract class LxAbstractRectangle extends LxElement {
  LxAbstractRectangle(String className, LxContainer container) {
    super(className, container);
    _addBoxHandles();
  }

  protected void paintElement(Graphics2D g) {
    // For a width of 40 and a height of 20, the rectangle spans x from -20 to 20 and y from -10 to
    // 10.
    _paintShape(g, new Rectangle2D.Double(-getWidth() / 2, -getHeight() / 2, getWidth(), getHeight()), true);
  }
}
