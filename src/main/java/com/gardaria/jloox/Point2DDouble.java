package com.gardaria.jloox;

import java.awt.geom.Point2D;

/**
 * A serializable point of doubles.
 */
final class Point2DDouble extends Point2D.Double {
  Point2DDouble() {
  }

  Point2DDouble(double x, double y) {
    super(x, y);
  }
}
