package com.gardaria.jloox;

/**
 * A polyline.
 */
public class LxPolyline extends LxAbstractPolyline {
  public LxPolyline() {
    super("LxPolyline", null, false);
    _postInitialize();
  }

  /**
   * The points x0, y0, x1, y1, ...
   */
  public LxPolyline(double[] coords) {
    this();
    setPath(coords);
  }

  /**
   * The closed outline of a rectangle, through its four corners; precision is not used.
   */
  public LxPolyline(LxAbstractRectangle r, double precision) {
    this(new double[] {r.getX(), r.getY(), r.getX() + r.getWidth(), r.getY(),
                       r.getX() + r.getWidth(), r.getY() + r.getHeight(), r.getX(), r.getY() + r.getHeight()});
    setClosed(true);
  }

  /**
   * The closed outline of a circle, a point every precision degrees.
   */
  public LxPolyline(LxAbstractCircle c, double precision) {
    this();
    int n = Math.max(3, (int) Math.ceil(360.0 / precision));
    double[] coords = new double[2 * n];
    for (int i = 0; i < n; i++) {
      double a = 2 * Math.PI * i / n;
      coords[2 * i] = c.getCenterX() + c.getWidth() / 2 * Math.cos(a);
      coords[2 * i + 1] = c.getCenterY() + c.getHeight() / 2 * Math.sin(a);
    }
    setPath(coords);
    setClosed(true);
  }

  public void setPoints(double[] coords) {
    setPath(coords);
  }
}
