/*
 * A Rectangle2D.Double with package-private constructors: empty, or from position and size.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

/**
 * A serializable rectangle of doubles.
 */
final class Rectangle2DDouble extends Rectangle2D.Double {
  Rectangle2DDouble() {
  }

  Rectangle2DDouble(double x, double y, double w, double h) {
    super(x, y, w, h);
  }
}
