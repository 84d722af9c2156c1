package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse filling its bounds, a circle when they are square.
 */
public abstract class LxAbstractCircle extends LxElement {
  LxAbstractCircle(String className, LxContainer container) {
    super(className, container);
    _addBoxHandles();
  }

  protected void paintElement(Graphics2D g) {
    _paintShape(g, new Ellipse2D.Double(-getWidth() / 2, -getHeight() / 2, getWidth(), getHeight()), true);
  }
}
