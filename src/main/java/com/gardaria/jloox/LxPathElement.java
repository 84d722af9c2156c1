/*
 * Keeps an ordered list of points in the same coordinates as the element's center, plus one handle
 * for each point, and takes the element's bounds from the box around the points. A change goes the
 * same way each time: the stroked bounds are taken first and the points are edited in place. Then
 * _pathChanged recomputes the geometry, moves each point handle to its point's new fraction of the
 * size, and fires a morph event with the old bounds. Drawing, hit tests and the segment accessors
 * work relative to the center, while JLX files and the public point accessors use the stored
 * coordinates.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.undo.UndoableEdit;

/**
 * An element drawn through a path of points joined by lines, closed or open. Its bounds are
 * those of its points, and each point has a handle.
 */
public abstract class LxPathElement extends LxElement implements LxRotatable, LxSymmetrical {
  /**
   * The points, where the element's center is given.
   */
  private Storage _points = new Storage();
  /**
   * Parallel to _points: handle i belongs to point i. insertPath and setPath keep these handles as
   * the component's last ones, in point order, and clone relies on that.
   */
  private Storage _pointHandles = new Storage();
  private boolean _closed;

  LxPathElement(String className, LxContainer container, boolean closed) {
    super(className, container);
    _closed = closed;
  }

  //
  // points
  //

  public int getPathPointCount() {
    return _points.size();
  }

  /**
   * A copy of point i.
   */
  public Point2D getPathPoint(int i) {
    // Changing the returned point leaves the path alone. Edits go through replacePath or setPath
    // so that the bounds and handles follow.
    Point2D p = (Point2D) _points.elementAt(i);
    return new Point2D.Double(p.getX(), p.getY());
  }

  public Point2D[] getPathPoints() {
    Point2D[] points = new Point2D[_points.size()];
    for (int i = 0; i < points.length; i++)
      points[i] = getPathPoint(i);
    return points;
  }

  public boolean isClosed() {
    return _closed;
  }

  public void setClosed(boolean closed) {
    if (closed == _closed)
      return;
    // Taken before the change so the morph event carries the bounds as they were.
    Rectangle2D old = getStrokedBounds2D();
    _closed = closed;
    _pathChanged(old);
  }

  public void addPath(double x, double y) {
    insertPath(x, y, _points.size());
  }

  /**
   * Inserts a point before point index.
   */
  public void insertPath(double x, double y, int index) {
    Rectangle2D old = getStrokedBounds2D();
    _points.insertElementAt(new Point2DDouble(x, y), index);
    // The bounds must include the new point before createHandle, because a handle's center is its
    // point's fraction of the size. With points (0,0), (10,0) and (10,20), the box is centered at
    // (5,10) and measures 10 by 20, so the last handle sits at (0.5, 0.5).
    _pathUpdatedSilently();
    LxHandle h = createHandle(getPathPoint(index), index == 0 ? PathIterator.SEG_MOVETO : PathIterator.SEG_LINETO,
                              index);
    // Point handles are the tail of the component's handles, so point index maps to handle
    // position handleCount - pointHandles + index. An appended point is added at the end.
    if (index == _pointHandles.size())
      _addHandle(h, true);
    else
      _insertHandle(getHandleCount() - _pointHandles.size() + index, h);
    _pointHandles.insertElementAt(h, index);
    // The other point handles keep their fractions of the old box until pathUpdated, called here,
    // moves them.
    _pathChanged(old);
  }

  /**
   * Moves point index, as an undoable edit.
   */
  public void replacePath(double x, double y, int index) {
    Point2D p = (Point2D) _points.elementAt(index);
    if (p.getX() == x && p.getY() == y)
      return;
    // ReplaceEdit copies p before _replace changes the same object in place, so the edit keeps the
    // old place. A point that does not move records no edit.
    addUndoEdit(new ReplaceEdit(this, p, index));
    _replace(x, y, index);
  }

  private void _replace(double x, double y, int index) {
    Rectangle2D old = getStrokedBounds2D();
    ((Point2D) _points.elementAt(index)).setLocation(x, y);
    _pathChanged(old);
  }

  /**
   * Removes point index; an index out of the path changes nothing.
   */
  public void removePath(int index) {
    if (index < 0 || index >= _points.size())
      return;
    Rectangle2D old = getStrokedBounds2D();
    _points.removeElementAt(index);
    // The point and its handle are removed at the same index, which keeps the two lists parallel.
    _removeHandle((LxHandle) _pointHandles.elementAt(index));
    _pointHandles.removeElementAt(index);
    _pathChanged(old);
  }

  public void removeAllPathPoints() {
    Rectangle2D old = getStrokedBounds2D();
    for (int i = 0; i < _pointHandles.size(); i++)
      _removeHandle((LxHandle) _pointHandles.elementAt(i));
    _pointHandles.removeAllElements();
    _points.removeAllElements();
    // With no points left, _pathUpdatedSilently keeps the last geometry, so the element keeps its
    // old center and size.
    _pathChanged(old);
  }

  /**
   * Makes the path the points x0, y0, x1, y1, ... The handles are kept while the number of points
   * stays.
   */
  public void setPath(double[] coords) {
    // A trailing odd coordinate is ignored: 5 numbers make 2 points.
    int n = coords.length / 2;
    // With the same count, the points move in place and the existing handles are only moved, so
    // listeners on them stay attached.
    if (n == _points.size()) {
      Rectangle2D old = getStrokedBounds2D();
      for (int i = 0; i < n; i++)
        ((Point2D) _points.elementAt(i)).setLocation(coords[2 * i], coords[2 * i + 1]);
      _pathChanged(old);
      return;
    }
    // Otherwise the path is rebuilt, and removeAllPathPoints already fires a morph with the bounds
    // from before the clear.
    removeAllPathPoints();
    for (int i = 0; i < n; i++)
      _points.addElement(new Point2DDouble(coords[2 * i], coords[2 * i + 1]));
    _pathUpdatedSilently();
    for (int i = 0; i < n; i++) {
      LxHandle h = createHandle(getPathPoint(i), i == 0 ? PathIterator.SEG_MOVETO : PathIterator.SEG_LINETO, i);
      _addHandle(h, true);
      _pointHandles.addElement(h);
    }
    // The old bounds passed here are already the new ones, since the clear above reported the
    // earlier bounds.
    _pathChanged(getStrokedBounds2D());
  }

  /**
   * The handle of a path point, at the point.
   */
  protected LxHandle createHandle(Point2D p, int type, int index) {
    return new LxHandle(_toHandleCenter(p.getX(), p.getY()));
  }

  /**
   * A side of length 0 gives 0. A horizontal line from (0,5) to (10,5) puts both handles at y
   * fraction 0, with x fractions -0.5 and 0.5.
   */
  private Point2D _toHandleCenter(double x, double y) {
    return new Point2DDouble(getWidth() == 0 ? 0 : (x - getCenterX()) / getWidth(),
                             getHeight() == 0 ? 0 : (y - getCenterY()) / getHeight());
  }

  private void _pathChanged(Rectangle2D old) {
    pathUpdated();
    fireComponentMorphed(old);
  }

  /**
   * Takes the bounds of the points and moves the point handles with their points.
   */
  public void pathUpdated() {
    _pathUpdatedSilently();
    for (int i = 0; i < _pointHandles.size(); i++) {
      Point2D p = (Point2D) _points.elementAt(i);
      Point2D c = _toHandleCenter(p.getX(), p.getY());
      ((LxHandle) _pointHandles.elementAt(i))._setCenter(c.getX(), c.getY());
    }
  }

  /**
   * Sets the geometry to the box around the points without firing events, and an empty path leaves
   * the geometry as it was. The box starts as the first point with zero size and grows with each
   * other point.
   */
  private void _pathUpdatedSilently() {
    if (_points.isEmpty())
      return;
    Rectangle2D r = null;
    for (int i = 0; i < _points.size(); i++) {
      Point2D p = (Point2D) _points.elementAt(i);
      if (r == null)
        r = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
      else
        r.add(p);
    }
    _setGeometry(r.getCenterX(), r.getCenterY(), r.getWidth(), r.getHeight());
  }

  /**
   * The points follow the new center and size; a side of length 0 only moves.
   */
  void _reshape(double cx, double cy, double w, double h) {
    // Scales each axis about the old center: widening from 10 to 20 around center 5 sends x 0 to 5
    // + (0 - 5) * 2 = -5.
    double sx = getWidth() == 0 ? 1 : w / getWidth();
    double sy = getHeight() == 0 ? 1 : h / getHeight();
    double ocx = getCenterX(), ocy = getCenterY();
    for (int i = 0; i < _points.size(); i++) {
      Point2D p = (Point2D) _points.elementAt(i);
      p.setLocation(cx + (p.getX() - ocx) * sx, cy + (p.getY() - ocy) * sy);
    }
    // No event is fired here. pathUpdated recomputes the box from the moved points and moves the
    // point handles.
    _setGeometry(cx, cy, w, h);
    pathUpdated();
  }

  /**
   * Moves the points in place and then lets _pathChanged rebuild the box, so after a rotation the
   * bounds are the box around the turned points.
   */
  private void _transform(AffineTransform t) {
    Rectangle2D old = getStrokedBounds2D();
    for (int i = 0; i < _points.size(); i++) {
      Point2D p = (Point2D) _points.elementAt(i);
      t.transform(p, p);
    }
    _pathChanged(old);
  }

  /**
   * Turns the path upside down in its bounds.
   */
  public void flip() {
    // y becomes 2 * centerY - y: with center y 10, a point at y 4 goes to 16, so the box stays in
    // place.
    AffineTransform t = AffineTransform.getTranslateInstance(0, 2 * getCenterY());
    t.scale(1, -1);
    _transform(t);
  }

  /**
   * Turns the path left to right in its bounds.
   */
  public void mirror() {
    AffineTransform t = AffineTransform.getTranslateInstance(2 * getCenterX(), 0);
    t.scale(-1, 1);
    _transform(t);
  }

  public void rotate(double angle, double x, double y) {
    // The angle is in radians, as AffineTransform takes it, around (x, y) in stored coordinates.
    _transform(AffineTransform.getRotateInstance(angle, x, y));
  }

  //
  // segments and shape, relative to the center
  //

  /**
   * A moveto, a lineto for every other point, and a close for a closed path.
   */
  public int getPathSegmentCount() {
    // An empty path has no segments, even when closed, and three closed points give four.
    return _points.size() + (_closed && !_points.isEmpty() ? 1 : 0);
  }

  public int getPathSegmentType(int i) {
    if (i == 0)
      return PathIterator.SEG_MOVETO;
    // Any index past the last point is the close segment.
    return (i < _points.size()) ? PathIterator.SEG_LINETO : PathIterator.SEG_CLOSE;
  }

  public float[] getPathSegmentData(int i) {
    if (i >= _points.size())
      return new float[0];
    Point2D p = (Point2D) _points.elementAt(i);
    // Relative to the center and narrowed to float.
    return new float[] {(float) (p.getX() - getCenterX()), (float) (p.getY() - getCenterY())};
  }

  /**
   * The path, relative to the center.
   */
  public Shape[] getShape() {
    GeneralPath path = new GeneralPath();
    for (int i = 0; i < getPathSegmentCount(); i++) {
      float[] d = getPathSegmentData(i);
      switch (getPathSegmentType(i)) {
        case PathIterator.SEG_MOVETO: path.moveTo(d[0], d[1]); break;
        case PathIterator.SEG_LINETO: path.lineTo(d[0], d[1]); break;
        default: path.closePath();
      }
    }
    return new Shape[] {path};
  }

  /**
   * The arrow heads, relative to the center.
   */
  private Shape[] _getArrows() {
    int n = _points.size();
    // Only arrow elements with at least two points have heads.
    if (!(this instanceof LxArrowElement) || n < 2)
      return new Shape[0];
    Point2D c = new Point2D.Double(getCenterX(), getCenterY());
    // Passed in this order: the first point, the one after it, the last point and the one before
    // it. Each is made relative to the center below.
    Point2D[] p = new Point2D[] {getPathPoint(0), getPathPoint(1), getPathPoint(n - 1), getPathPoint(n - 2)};
    for (int i = 0; i < p.length; i++)
      p[i].setLocation(p[i].getX() - c.getX(), p[i].getY() - c.getY());
    return Arrow._getArrows((LxArrowElement) this, p[0], p[1], p[2], p[3]);
  }

  public Rectangle2D getStrokedBounds2D(Rectangle2D r) {
    // The base adds half the line thickness on each side, so a box from 0 to 10 with thickness 2
    // becomes -1 to 11. The arrow heads are built relative to the center, so they are shifted back
    // before they are added.
    super.getStrokedBounds2D(r);
    Shape[] arrows = _getArrows();
    for (int i = 0; i < arrows.length; i++) {
      Rectangle2D b = arrows[i].getBounds2D();
      r.add(new Rectangle2D.Double(b.getX() + getCenterX(), b.getY() + getCenterY(), b.getWidth(), b.getHeight()));
    }
    return r;
  }

  /**
   * Hit when the stroked path, or the inside of a filled closed path, meets the rectangle.
   */
  boolean _intersects(double x, double y, double w, double h, LxLayers layers,
                      boolean includeCompositeHits, double slop) {
    // The base test must pass first, and it gets the same layers and slop.
    if (!super._intersects(x, y, w, h, layers, includeCompositeHits, slop))
      return false;
    Shape path = getShape()[0];
    // The rectangle moves into center-relative coordinates and grows by slop on each side: slop 2
    // turns a point test at (x, y) into a 4 by 4 square around it.
    double rx = x - getCenterX() - slop, ry = y - getCenterY() - slop;
    if (_closed && getPaint() != null && path.intersects(rx, ry, w + 2 * slop, h + 2 * slop))
      return true;
    // Otherwise only the outline counts, stroked at least 1 wide so that thinner lines can still
    // be hit.
    Shape stroked = new BasicStroke(Math.max(getLineThickness(), 1f)).createStrokedShape(path);
    return stroked.intersects(rx, ry, w + 2 * slop, h + 2 * slop);
  }

  protected void paintElement(Graphics2D g) {
    // _paintShape leaves the line stroke and colour set on g, and the arrow heads below reuse
    // them.
    _paintShape(g, getShape()[0], _closed);
    Shape[] arrows = _getArrows();
    for (int i = 0; i < arrows.length; i++) {
      // Heads are filled only when the line-arrow value has its 4 bit set, and their outline is
      // drawn in every case.
      if ((((LxArrowElement) this).getLineArrow() & 4) != 0)
        g.fill(arrows[i]);
      g.draw(arrows[i]);
    }
    if (this instanceof LxTickMarksHost) {
      Enumeration marks = ((LxTickMarksHost) this).getTickMarks();
      while (marks != null && marks.hasMoreElements())
        ((LxTickMarks) marks.nextElement())._paint(g, this);
    }
  }

  //
  // JLX
  //

  public void saveAsJLX(OutputStream stream) throws IOException {
    super.saveAsJLX(stream);
    LxSaveUtils.writeBoolean(stream, _closed);
    // Elements without arrows write 0, so every path record has the same layout.
    LxSaveUtils.writeInt(stream, (this instanceof LxArrowElement) ? ((LxArrowElement) this).getLineArrow() : 0);
    // Points are written in stored coordinates, as a count followed by x, y pairs, and readFromJLX
    // reads them in the same order.
    LxSaveUtils.writeInt(stream, _points.size());
    for (int i = 0; i < _points.size(); i++) {
      Point2D p = (Point2D) _points.elementAt(i);
      LxSaveUtils.writeDouble(stream, p.getX());
      LxSaveUtils.writeDouble(stream, p.getY());
    }
    LxSaveUtils.writeEndOfPart(stream);
  }

  public void readFromJLX(InputStream stream, String version) throws IOException {
    super.readFromJLX(stream, version);
    setClosed(LxSaveUtils.readBoolean(stream));
    // Read in file order but applied only after setPath has rebuilt the points. An element that is
    // not an arrow element reads the value and drops it.
    int arrow = LxSaveUtils.readInt(stream);
    double[] coords = new double[2 * LxSaveUtils.readInt(stream)];
    for (int i = 0; i < coords.length; i++)
      coords[i] = LxSaveUtils.readDouble(stream);
    setPath(coords);
    if (this instanceof LxArrowElement)
      ((LxArrowElement) this).setLineArrow(arrow);
    LxSaveUtils.readEndOfPart(stream);
  }

  /**
   * A copy with its own points, and handles for them.
   */
  public Object clone() {
    LxPathElement e = (LxPathElement) super.clone();
    if (e == null)
      return null;
    // Fresh point objects, so moving a point of the copy leaves this element's path alone.
    e._points = new Storage();
    for (int i = 0; i < _points.size(); i++)
      e._points.addElement(getPathPoint(i));
    e._pointHandles = new Storage();
    // Takes the copy's last handles as its point handles, relying on the handle layout that
    // insertPath and setPath keep.
    int first = e.getHandleCount() - _pointHandles.size();
    for (int i = 0; i < _pointHandles.size(); i++)
      e._pointHandles.addElement(e.getHandle(first + i));
    return e;
  }

  /**
   * Restores a point of a path; undo and redo swap it with the point's current place. Successive
   * moves of the same point make one edit.
   */
  static final class ReplaceEdit extends LooxCollapsableEdit {
    private final int _index;
    private Point2D _point;

    ReplaceEdit(LxPathElement host, Point2D point, int index) {
      super(host, Resources.get("replaceUndo", "move point"));
      // Copied because the host changes the original point object in place.
      _point = new Point2D.Double(point.getX(), point.getY());
      _index = index;
    }

    public boolean isReplacable(UndoableEdit edit) {
      // Merges only with an edit of the same point index.
      return super.isReplacable(edit) && ((ReplaceEdit) edit)._index == _index;
    }

    void _setValue(LooxCollapsableEdit edit) {
      _point = ((ReplaceEdit) edit)._point;
    }

    void _undoEdit(boolean undo) {
      LxPathElement e = (LxPathElement) _getHost();
      // Taken before the change so the next call puts the point back here. An edit holding (1,1)
      // for a point now at (5,5) restores (1,1) and then holds (5,5) for redo.
      Point2D now = e.getPathPoint(_index);
      _noUndo++;
      try {
        // _replace is called instead of replacePath, so no new edit is recorded. The counter is
        // lowered in finally even if the change throws.
        e._replace(_point.getX(), _point.getY(), _index);
      } finally {
        _noUndo--;
      }
      _point = now;
    }
  }
}
