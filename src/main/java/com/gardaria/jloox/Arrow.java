/*
 * Builds arrowhead shapes for line elements and keeps one element's arrow type, with undo support.
 * The type is a bit set: 1 puts an arrow on the start segment, 2 on the end segment, 4 fills it,
 * and 8 (neither 1 nor 2) puts one at the middle of the end segment. _getArrows picks the segments
 * from the type and asks _getShape to move and rotate a fixed template onto each one. The zoom
 * settings made through setZoomLine are static, so they act on every arrow drawn afterwards.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

class Arrow implements LxArrowElement, LxConstants, Serializable {

  /**
   * Shared zero-length result for type 0, so no array is allocated on each call.
   */
  static private final Shape NO_ARROWS[] = { };
  /**
   * Both templates have their tip at the origin and their base at y=-6, so they open toward +y
   * with a depth of 6; the normal outline is notched, with its inner vertex at y=-2.
   */
  private static Shape FILLED_ARROW;
  private static Shape NORMAL_ARROW;
  static {
    GeneralPath filled=new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    filled.moveTo(0f, 0f);
    filled.lineTo(4f, -6f);
    filled.lineTo(-4f, -6f);
    filled.closePath();
    FILLED_ARROW=filled;
    //
    GeneralPath normal=new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    normal.moveTo(0f, 0f);
    normal.lineTo(4f, -6f);
    normal.lineTo(3f, -6f);
    normal.lineTo(0f, -2f);
    normal.lineTo(-3f, -6f);
    normal.lineTo(-4f, -6f);
    normal.closePath();
    NORMAL_ARROW=normal;
  }

  /**
   * Each arrow's tip lands on the first point of its pair (s1 or s2), and its barbs open toward
   * the second point (e1 or e2).
   */
  static Shape[] _getArrows(LxArrowElement element, Point2D s1, Point2D e1, Point2D s2, Point2D e2) {
    int type=element.getLineArrow();
    float thickness = 1f;
    // Elements that are not LxVectorial keep thickness 1, which leaves the template unscaled.
    if (element instanceof LxVectorial) {
        thickness = ((LxVectorial)element).getLineThickness();
    }
    if (type == 0) return NO_ARROWS;
    boolean filled=( (type & 4) != 0);
    if ( ( type & 1) != 0
         && ( type & 2) != 0) return
      new Shape[] { _getShape(s1, e1, filled, thickness), _getShape(s2, e2, filled, thickness) };
    else if ( ( type & 1) != 0)
      return new Shape[] { _getShape(s1, e1, filled, thickness) };
    else if ( ( type & 2) != 0)
      return new Shape[] { _getShape(s2, e2, filled, thickness) };
    else {
      // Reached only for types with neither bit 1 nor bit 2, such as 8 or 12; the tip sits at the
      // segment midpoint, so s2 (0,0) and e2 (10,0) give (5,0).
      double mx=s2.getX()+(e2.getX()-s2.getX())/2;
      double my=s2.getY()+(e2.getY()-s2.getY())/2;
      return new Shape[] { _getShape(new Point2D.Double(mx, my), e2, filled, thickness) };
    }
  }

  private static Shape _getShape(Point2D start, Point2D end, boolean filled, float thickness) {
    Shape arrow=filled ? FILLED_ARROW : NORMAL_ARROW;
    // The x difference is passed first, so the angle is measured from the y axis: start (0,0) and
    // end (0,10) give atan2(0,-10)=pi, and rotate(-pi) turns the barbs toward +y, on the end side.
    double angle=Math.atan2(start.getX()-end.getX(), start.getY()-end.getY());
    AffineTransform transform=new AffineTransform();
    transform.translate(start.getX(), start.getY());
    if (thickness > 1.0f) {
      double xfactor = 1.0;
      // The stretch grows by one eighth per unit above 1, so thickness 9 gives a factor of 2.
      double yfactor = 1.0f + (thickness - 1.0f)/8;
      transform.scale( xfactor, yfactor);
    }
    transform.rotate(-angle);
    // keep arrows size constant, discarding zoom factor
    if ((!isZoomedLines) && (zoomfactor != 1))  {
          transform.scale(zoomfactor,zoomfactor);
    }
    // A new shape is returned on each call, and the static templates stay unchanged.
    return transform.createTransformedShape(arrow);
  }

  /**
   * Any value outside this set throws; for example 4 (filled, with no position bit) is rejected.
   */
  static void _verifyLineArrow(int type) {
    if ( (type != 0)
         && (type != 1)
         && (type != 2)
         && (type != 8)
         && (type != 3)
         && (type != 5)
         && (type != 6)
         && (type != 12)
         && (type != 7))
      throw new IllegalArgumentException("unknown line arrow: "+type);
  }

  private LxElement _host;

  private int _type=0; // 0001=>start, 0010=>end, 0100 filled

  Arrow(LxElement host) {
    _host=host;
    if (_host.getGraph()!=null) {}
  }

  /**
   * Shared by the public setter (notify true) and by undo (notify false), so undoing records no
   * new edit.
   */
  private void _setType(int type, boolean notify) {
    final int old=_type;
    if (type == old) return;
    // The bounds are captured before _type changes, so the morph event covers the area the old
    // arrows took up.
    Rectangle2D bounds=_host.getStrokedBounds2D();
    // Validating before the assignment means an unknown type throws and leaves _type and the undo
    // history as they were.
    _verifyLineArrow(type);
    _type=type;
    if (notify)
      _host.addUndoEdit(new TypeEdit(this, old));
    _host.fireComponentMorphed(bounds);
    _host._firePropertyChanged("arrow", new Integer(old), new Integer(type));
  }

  public int getLineArrow() {
    return _type;
  }

  public void setLineArrow(int type) {
    _setType(type, true);
  }

  private static final String TYPE_UNDO="arrow-typeUndo";

  /**
   * Stores the previous type; each undo or redo swaps it with the current one, so one edit object
   * can switch back and forth.
   */
  private final static class TypeEdit extends LooxUndoableEdit {
    public TypeEdit(Arrow host, int val) {
      super(host, Resources.get(TYPE_UNDO, "arrow"));
      _val=val;
    }
    void _undoEdit(boolean redoable) {
      Arrow arrow=(Arrow)(_getHost());
      int old=arrow.getLineArrow();
      arrow._setType(_val, false);
      // Keeping the replaced value makes the next call restore it.
      _val=old;
    }
    private int _val;
  }

  private static boolean isZoomedLines = true;
  private static double zoomfactor = 1;
  static void setZoomLine(final boolean value, double zoom) {
    isZoomedLines = value;
    zoomfactor = zoom;
  }

  /**
   * The 6 is the template depth, scaled by the current zoom.
   */
  static double getArrowSize() {
    return 6*zoomfactor;
  }

}
