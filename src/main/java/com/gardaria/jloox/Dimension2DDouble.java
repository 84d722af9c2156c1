/*
 * Mutable Dimension2D that keeps width and height as doubles, so fractional sizes survive;
 * setSize(Dimension2D) copies the other dimension's current width and height.
 */
package com.gardaria.jloox;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * A utility class to store doubles
 */
final class Dimension2DDouble extends Dimension2D implements Serializable {
  private double _height = 0.0;
  private double _width = 0.0;

  Dimension2DDouble(double w, double h) {
    _width = w;
    _height = h;
  }

  public double getHeight() {
    return _height;
  }

  public double getWidth() {
    return _width;
  }

  public void setSize(double w, double h) {
    _width = w;
    _height = h;
  }

  public void setSize(Dimension2D d) {
    setSize(d.getWidth(), d.getHeight());
  }
}
