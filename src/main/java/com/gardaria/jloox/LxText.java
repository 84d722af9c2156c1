package com.gardaria.jloox;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A line of text stretched to its bounds and turned about its center. A new text, or a text set
 * anew, takes the size of its font scaled as it was.
 */
public class LxText extends LxElement implements LxRotatable {
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private String _text = "";
  private Font _font = Lx.getDefaultFont();
  private double _angle = 0.0;

  public LxText() {
    this(null);
  }

  public LxText(LxContainer container) {
    super("LxText", container);
    _addBoxHandles();
    Rectangle2D n = _getNaturalBounds();
    _setGeometry(n.getWidth() / 2, n.getHeight() / 2, n.getWidth(), n.getHeight());
    _postInitialize();
  }

  /**
   * The size of the text in its font: its width, and ascent plus descent.
   */
  private Rectangle2D _getNaturalBounds() {
    LineMetrics lm = _font.getLineMetrics(_text, FRC);
    return new Rectangle2D.Double(0, 0, _font.getStringBounds(_text, FRC).getWidth(),
                                  lm.getAscent() + lm.getDescent());
  }

  public String getText() {
    return _text;
  }

  public void setText(String text) {
    _setTextAndFont(text, _font);
  }

  public Font getFont() {
    return _font;
  }

  public void setFont(Font font) {
    _setTextAndFont(_text, font);
  }

  private void _setTextAndFont(String text, Font font) {
    Rectangle2D n = _getNaturalBounds();
    double sx = n.getWidth() == 0 ? 1 : getWidth() / n.getWidth();
    double sy = n.getHeight() == 0 ? 1 : getHeight() / n.getHeight();
    Rectangle2D old = getStrokedBounds2D();
    _text = text;
    _font = font;
    n = _getNaturalBounds();
    _setBounds(getX() + n.getWidth() * sx / 2, getY() + n.getHeight() * sy / 2, n.getWidth() * sx,
               n.getHeight() * sy, false);
    fireComponentMorphed(old);
  }

  /**
   * Keeps the top-left corner.
   */
  public void setWidth(double w) {
    setSize(w, getHeight());
  }

  public void setHeight(double h) {
    setSize(getWidth(), h);
  }

  /**
   * Sizes the text to its font's size times the factors.
   */
  public void setScale(double sx, double sy) {
    Rectangle2D n = _getNaturalBounds();
    setSize(n.getWidth() * sx, n.getHeight() * sy);
  }

  /**
   * The angle the text is turned by, clockwise in radians.
   */
  public double getAngle() {
    return _angle;
  }

  /**
   * Turns the text about its center.
   */
  public void rotate(double angle) {
    Rectangle2D old = getStrokedBounds2D();
    _angle += angle;
    fireComponentMorphed(old);
  }

  /**
   * Turns the text about (x, y).
   */
  public void rotate(double angle, double x, double y) {
    Point2D c = AffineTransform.getRotateInstance(angle, x, y).transform(
      new Point2D.Double(getCenterX(), getCenterY()), null);
    setCenter(c.getX(), c.getY());
    rotate(angle);
  }

  /**
   * The box of the text as it is turned, relative to the center.
   */
  private Shape _getBox() {
    Shape box = new Rectangle2D.Double(-getWidth() / 2, -getHeight() / 2, getWidth(), getHeight());
    return AffineTransform.getRotateInstance(_angle).createTransformedShape(box);
  }

  public Rectangle2D getStrokedBounds2D(Rectangle2D r) {
    Rectangle2D b = _getBox().getBounds2D();
    r.setRect(b.getX() + getCenterX(), b.getY() + getCenterY(), b.getWidth(), b.getHeight());
    return r;
  }

  boolean _intersects(double x, double y, double w, double h, LxLayers layers,
                      boolean includeCompositeHits, double slop) {
    return super._intersects(x, y, w, h, layers, includeCompositeHits, slop)
      && _getBox().intersects(x - getCenterX() - slop, y - getCenterY() - slop, w + 2 * slop, h + 2 * slop);
  }

  /**
   * Fills the glyphs with the paint, or the line colour when there is no paint.
   */
  protected void paintElement(Graphics2D g) {
    Rectangle2D n = _getNaturalBounds();
    if (n.getWidth() == 0 || n.getHeight() == 0)
      return;
    AffineTransform t = g.getTransform();
    g.rotate(_angle);
    g.scale(getWidth() / n.getWidth(), getHeight() / n.getHeight());
    g.setFont(_font);
    g.setPaint(getPaint() != null ? getPaint() : getLineColor());
    g.drawString(_text, (float) (-n.getWidth() / 2),
                 (float) (-n.getHeight() / 2 + _font.getLineMetrics(_text, FRC).getAscent()));
    g.setTransform(t);
  }

  public void saveAsJLX(OutputStream stream) throws IOException {
    super.saveAsJLX(stream);
    LxSaveUtils.writeString(stream, _text);
    LxSaveUtils.writeString(stream, _font.getName());
    LxSaveUtils.writeInt(stream, _font.getStyle());
    LxSaveUtils.writeInt(stream, _font.getSize());
    LxSaveUtils.writeDouble(stream, _angle);
    LxSaveUtils.writeEndOfPart(stream);
  }

  /**
   * The size read before the text is kept.
   */
  public void readFromJLX(InputStream stream, String version) throws IOException {
    super.readFromJLX(stream, version);
    _text = LxSaveUtils.readString(stream);
    String name = LxSaveUtils.readString(stream);
    int style = LxSaveUtils.readInt(stream);
    _font = new Font(name, style, LxSaveUtils.readInt(stream));
    _angle = LxSaveUtils.readDouble(stream);
    LxSaveUtils.readEndOfPart(stream);
  }
}
