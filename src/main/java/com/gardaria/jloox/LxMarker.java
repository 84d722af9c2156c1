/*
 * Draws a small point marker, 6 by 6 by default, in one of four styles chosen by an int.
 * LxElement's _paint has already moved the origin to the marker's center, so paintElement builds
 * its shape around 0,0. It fills that shape and then strokes its outline. The style is saved after
 * the LxElement part of a JLX record and read back in the same order.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A small mark of a point: a square, a circle, a diamond or a cross, filled with its paint or
 * else its line colour.
 */
public class LxMarker extends LxElement {
  public static final int MARKER_SQUARE = 0;
  public static final int MARKER_CIRCLE = 1;
  public static final int MARKER_DIAMOND = 2;
  public static final int MARKER_CROSS = 3;

  private int _style = MARKER_SQUARE;

  public LxMarker() {
    super("LxMarker", null);
    _addBoxHandles();
    // Center x, center y, width and height, the same order _pathUpdatedSilently in LxPathElement
    // uses.
    _setGeometry(0, 0, 6, 6);
    _postInitialize();
  }

  public int getMarkerStyle() {
    return _style;
  }

  public void setMarkerStyle(int style) {
    _style = style;
    fireVisualChanged();
  }

  protected void paintElement(Graphics2D g) {
    double w = getWidth(), h = getHeight();
    Shape shape;
    // A cross has no inside, so it is only stroked, and its two diagonals span the whole box.
    if (_style == MARKER_CROSS) {
      GeneralPath cross = new GeneralPath();
      cross.moveTo(-w / 2, -h / 2);
      cross.lineTo(w / 2, h / 2);
      cross.moveTo(-w / 2, h / 2);
      cross.lineTo(w / 2, -h / 2);
      _paintShape(g, cross, false);
      return;
    }
    if (_style == MARKER_CIRCLE) {
      shape = new Ellipse2D.Double(-w / 2, -h / 2, w, h);
    } else if (_style == MARKER_DIAMOND) {
      GeneralPath diamond = new GeneralPath();
      diamond.moveTo(0, -h / 2);
      diamond.lineTo(w / 2, 0);
      diamond.lineTo(0, h / 2);
      diamond.lineTo(-w / 2, 0);
      diamond.closePath();
      shape = diamond;
    } else {
      shape = new Rectangle2D.Double(-w / 2, -h / 2, w, h);
    }
    // The inside takes the fill paint, or the line colour when there is none. _paintShape is then
    // told not to fill, so it only strokes the outline over it.
    g.setPaint(getPaint() != null ? getPaint() : getLineColor());
    g.fill(shape);
    _paintShape(g, shape, false);
  }

  public void saveAsJLX(OutputStream stream) throws IOException {
    super.saveAsJLX(stream);
    // Written after the LxElement fields, and readFromJLX must read them in the same order.
    LxSaveUtils.writeInt(stream, _style);
    LxSaveUtils.writeEndOfPart(stream);
  }

  public void readFromJLX(InputStream stream, String version) throws IOException {
    super.readFromJLX(stream, version);
    _style = LxSaveUtils.readInt(stream);
    LxSaveUtils.readEndOfPart(stream);
  }
}
