package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Marks across a line at even intervals, from its first point to its last.
 */
public class LxTickMarks implements Cloneable, Serializable {
  private int _count = 11;
  private double _length = 6.0;

  public LxTickMarks() {
  }

  /**
   * The bounds of the marks on a line, in the line's coordinates.
   */
  public Rectangle2D getBounds2D(LxAbstractLine line) {
    Rectangle2D r = line.getBounds2D();
    double d = _length / 2;
    return new Rectangle2D.Double(r.getX() - d, r.getY() - d, r.getWidth() + 2 * d, r.getHeight() + 2 * d);
  }

  /**
   * Draws the marks; g has its origin at the line's center.
   */
  void _paint(Graphics2D g, LxPathElement line) {
    int n = line.getPathPointCount();
    if (n < 2 || _count < 2)
      return;
    Point2D p0 = line.getPathPoint(0), p1 = line.getPathPoint(n - 1);
    double dx = p1.getX() - p0.getX(), dy = p1.getY() - p0.getY();
    double len = Math.sqrt(dx * dx + dy * dy);
    if (len == 0)
      return;
    // half a mark across the line
    double nx = -dy / len * _length / 2, ny = dx / len * _length / 2;
    for (int i = 0; i < _count; i++) {
      double x = p0.getX() - line.getCenterX() + dx * i / (_count - 1);
      double y = p0.getY() - line.getCenterY() + dy * i / (_count - 1);
      g.draw(new Line2D.Double(x - nx, y - ny, x + nx, y + ny));
    }
  }

  public void save(OutputStream stream) throws IOException {
    LxSaveUtils.writeInt(stream, _count);
    LxSaveUtils.writeDouble(stream, _length);
  }

  public void read(InputStream stream) throws IOException {
    _count = LxSaveUtils.readInt(stream);
    _length = LxSaveUtils.readDouble(stream);
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }
}
