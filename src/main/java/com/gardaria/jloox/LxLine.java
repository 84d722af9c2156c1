package com.gardaria.jloox;

/**
 * A line between two points.
 */
public class LxLine extends LxAbstractLine {
  public LxLine() {
    super();
  }

  public LxLine(double x1, double y1, double x2, double y2) {
    super(x1, y1, x2, y2);
  }
}
