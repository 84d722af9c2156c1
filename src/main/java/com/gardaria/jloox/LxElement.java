package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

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
