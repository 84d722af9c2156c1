package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A drawn component: it has a line colour, a line thickness, dashes and a fill paint.
 */
public abstract class LxElement extends LxComponent implements LxVectorial {
  private Color _lineColor = Color.black;
  private Paint _paint = null;
  private float _lineThickness = 1.0f;
  private float[] _lineDashes = null;
  private Listener _visualLstnrs = new Listener() { };
  private LayerListeners _layerLstnrs = new LayerListeners();

  LxElement(String className, LxContainer container) {
    super(className, container);
  }

  public Color getLineColor() {
    return _lineColor;
  }

  public void setLineColor(Color color) {
    _lineColor = color;
    fireVisualChanged();
  }

  /**
   * The fill paint, null for none.
   */
  public Paint getPaint() {
    return _paint;
  }

  public void setPaint(Paint paint) {
    _paint = paint;
    fireVisualChanged();
  }

  public float getLineThickness() {
    return _lineThickness;
  }

  public void setLineThickness(float thickness) {
    if (thickness == _lineThickness)
      return;
    Rectangle2D old = getStrokedBounds2D();
    _lineThickness = thickness;
    fireComponentMorphed(old);
  }

  /**
   * The dash lengths, null for a plain line.
   */
  public float[] getLineDashes() {
    return _lineDashes;
  }

  public void setLineDashes(float[] dashes) {
    _lineDashes = dashes;
    fireVisualChanged();
  }

  /**
   * One of the predefined dash patterns of LxAbstractStyle; 0 is a plain line.
   */
  public void setLineDashes(int style) {
    setLineDashes(LxAbstractStyle._getDashes(style));
  }

  public Rectangle2D getStrokedBounds2D(Rectangle2D r) {
    getBounds2D(r);
    double d = _lineThickness / 2.0;
    r.setRect(r.getX() - d, r.getY() - d, r.getWidth() + 2 * d, r.getHeight() + 2 * d);
    return r;
  }

  /**
   * The stroke of the line: without the zoom lines hint of a view, the line keeps its width on
   * the screen whatever the scale of g.
   */
  Stroke _getStroke(Graphics2D g) {
    float width = _lineThickness;
    double scale = Math.sqrt(Math.abs(g.getTransform().getDeterminant()));
    if (!LxAbstractView.VALUE_ZOOM_LINES_ON.equals(g.getRenderingHint(LxAbstractView.KEY_ZOOMABLE_LINES))
        && scale > 0)
      width /= scale;
    return LxAbstractStyle._getStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, _lineDashes, 0f);
  }

  /**
   * Fills the shape with the paint, when filled and there is one, then draws its line.
   */
  void _paintShape(Graphics2D g, Shape shape, boolean filled) {
    if (filled && _paint != null) {
      g.setPaint(_paint);
      g.fill(shape);
    }
    g.setStroke(_getStroke(g));
    g.setPaint(_lineColor);
    g.draw(shape);
  }

  /**
   * Draws the element; g has its origin at the element's center.
   */
  protected abstract void paintElement(Graphics2D g);

  void _paint(Graphics2D g, LxLayers layers) {
    if (!isVisible() || _isBlinkHidden() || (layers != null && !getLayers().intersects(layers)))
      return;
    g.translate(getCenterX(), getCenterY());
    try {
      paintElement(g);
    } finally {
      g.translate(-getCenterX(), -getCenterY());
    }
  }

  public void saveAsJLX(OutputStream stream) throws IOException {
    super.saveAsJLX(stream);
    LxSaveUtils.writeColor(stream, _lineColor);
    // only plain colours are kept as fill paints
    LxSaveUtils.writeColor(stream, (_paint instanceof Color) ? (Color) _paint : null);
    LxSaveUtils.writeDouble(stream, _lineThickness);
    LxSaveUtils.writeInt(stream, _lineDashes == null ? -1 : _lineDashes.length);
    for (int i = 0; _lineDashes != null && i < _lineDashes.length; i++)
      LxSaveUtils.writeDouble(stream, _lineDashes[i]);
    LxSaveUtils.writeEndOfPart(stream);
  }

  public void readFromJLX(InputStream stream, String version) throws IOException {
    super.readFromJLX(stream, version);
    _lineColor = LxSaveUtils.readColor(stream);
    _paint = LxSaveUtils.readColor(stream);
    _lineThickness = (float) LxSaveUtils.readDouble(stream);
    int n = LxSaveUtils.readInt(stream);
    _lineDashes = (n < 0) ? null : new float[n];
    for (int i = 0; i < n; i++)
      _lineDashes[i] = (float) LxSaveUtils.readDouble(stream);
    LxSaveUtils.readEndOfPart(stream);
  }

  public void addVisualListener(ChangeListener l) {
    _visualLstnrs.add(l);
  }

  public void removeVisualListener(ChangeListener l) {
    _visualLstnrs.remove(l);
  }

  public void addLayerListener(LxLayerListener l) {
    _layerLstnrs.add(l);
  }

  public void removeLayerListener(LxLayerListener l) {
    _layerLstnrs.remove(l);
  }

  /**
   * Tells the visual listeners that the element looks different, in the same place, unless the
   * style listeners are deactivated (Lx.setStyleListenerActivated).
   */
  public void fireVisualChanged() {
    if (!Lx.isStyleListenerActivated())
      return;
    _visualLstnrs.fire(new Listener.Feeder() {
      public Object getEvent(Object x) {
        return new ChangeEvent(LxElement.this);
      }

      public void fire(Object l, Object e) {
        ((ChangeListener) l).stateChanged((ChangeEvent) e);
      }
    });
  }

  void _layersChanged(LxLayers old) {
    _layerLstnrs.fireChanged(this, old);
  }

  public Object clone() {
    LxElement e = (LxElement) super.clone();
    if (e != null) {
      e._visualLstnrs = new Listener() { };
      e._layerLstnrs = new LayerListeners();
    }
    return e;
  }
}
