/*
 * Models a two-point straight path element with an optional arrow and a list of tick-mark sets.
 * The package-private constructor registers the horizontal- and vertical-line actions on first
 * use, sets up the arrow and tick marks, and takes the default arrow from the graph or from Lx. It
 * then adds the two path points; every public constructor passes CLASS_NAME to it. setPoint1 and
 * setPoint2 record a ReplaceEdit before moving a point, so the move can be undone. In JLX streams
 * the tick marks follow the superclass data, and on reading they are installed in a
 * post-processing step.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public abstract class LxAbstractLine extends LxPathElement
  implements Serializable, LxArrowElement, LxSymmetrical, LxTickMarksHost
{
  LxAbstractLine(String name, LxContainer container, double x1, double y1, double x2, double y2)
  {
    super(name, container, false);
    // The static flag makes action registration run only during the first construction of any
    // line.
    if (!actions_inited)
    {
      actions_inited = true;
      // The action and line Class objects are looked up only when their static fields are still
      // null, and then cached there; classForName turns a missing class into NoClassDefFoundError.
      LxComponent.registerActionClass(HORIZONTAL_LINE_ACTION, horizontalLineActionClass == null ? (horizontalLineActionClass = classForName("com.gardaria.jloox.LxAbstractLine$HorizontalLineAction")) : horizontalLineActionClass, lineClass == null ? (lineClass = classForName("com.gardaria.jloox.LxAbstractLine")) : lineClass);

      LxComponent.registerActionClass(VERTICAL_LINE_ACTION, verticalLineActionClass == null ? (verticalLineActionClass = classForName("com.gardaria.jloox.LxAbstractLine$VerticalLineAction")) : verticalLineActionClass, lineClass == null ? (lineClass = classForName("com.gardaria.jloox.LxAbstractLine")) : lineClass);
    }

    this._arrow = null;

    this._tickMarks = null;
    _initObjectVariables();
    // A line without a container has no graph, so the library-wide default arrow is used instead.
    LxAbstractGraph graph = getGraph();
    if (graph != null)
      setLineArrow(graph.getDefaultLineArrow());
    else
      setLineArrow(Lx.getDefaultLineArrow());
    // The path is open, and the two addPath calls create point indices 0 and 1, which getPoint1
    // and getPoint2 read.
    setClosed(false);
    addPath(x1, y1);
    addPath(x2, y2);

    _postInitialize();
  }

  public Object clone()
  {
    // If super.clone gives null, clone returns null too.
    LxAbstractLine line = (LxAbstractLine)super.clone();
    if (line == null)
      return null;
    // The clone gets a fresh empty tick-mark vector and no arrow of its own, then its own arrow
    // setting and a clone of each non-null tick-mark set.
    line._initObjectVariables();
    line.setLineArrow(getLineArrow());
    if (this._tickMarks != null)
      for (int i = 0; i < this._tickMarks.size(); i++)
      {
        LxTickMarks marks = (LxTickMarks)this._tickMarks.get(i);
        if (marks != null)
          line.addTickMarks((LxTickMarks)marks.clone());
      }
    return line;
  }

  void _addHandle(LxHandle handle, boolean flag)
  {
    // The first handle of a line is a fixed, non-resizing one
    if (getHandleCount() == 0)
    {
      // It is added ahead of the caller's handle, so the caller's handle ends up second.
      LxHandle firstHandle = new LxHandle(new Point2DDouble());
      firstHandle.setResizes(false);
      super._addHandle(firstHandle, false);
    }
    super._addHandle(handle, flag);
  }

  public void readFromJLX(InputStream stream, String version)
    throws IOException
  {
    // The superclass data is read first, in the same order saveAsJLX writes it.
    super.readFromJLX(stream, version);

    Vector tickMarks;
    // Tick marks are stored from format 3.0.1 on
    if (version.compareTo("3.0.1") >= 0)
    {
      tickMarks = new Vector(10, 10);

      // The tick-mark part is a count, then that many tick-mark sets, then an end-of-part marker;
      // a count of 0 gives an empty vector.
      for (int i = LxSaveUtils.readInt(stream); i > 0; i--)
      {
        LxTickMarks marks = new LxTickMarks();
        marks.read(stream);
        tickMarks.add(marks);
      }

      LxSaveUtils.readEndOfPart(stream);
    }
    else
    {
      tickMarks = null;
    }

    // Tick marks are installed only when LxSaveUtils runs its queued post-processing steps, not
    // right away; a stream from an older version leaves tickMarks null, so the line keeps its
    // current tick marks.
    LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing()
    {
      public final void run() throws IOException {
        if (tickMarks != null)
        {
          // The old vector is replaced by a new one holding exactly the sets just read.
          LxAbstractLine.this._tickMarks = null;
          LxAbstractLine.this._tickMarks = new Vector(10, 10);
          LxAbstractLine.this._tickMarks.clear();
          LxAbstractLine.this._tickMarks.addAll(tickMarks);
        }
      }
    });
  }

  public void saveAsJLX(OutputStream stream)
    throws IOException
  {
    super.saveAsJLX(stream);

    // A null vector is written as count 0, so the reader always finds a count followed by the
    // end-of-part marker.
    if (this._tickMarks != null)
    {
      int size = this._tickMarks.size();
      LxSaveUtils.writeInt(stream, size);
      for (int j = 0; j < size; j++)
        ((LxTickMarks)this._tickMarks.get(j)).save(stream);
    }
    else
    {
      LxSaveUtils.writeInt(stream, 0);
    }
    LxSaveUtils.writeEndOfPart(stream);
  }

  protected void applyAttributes(LxAbstractGraph graph)
  {
    super.applyAttributes(graph);
    setLineArrow(graph.getDefaultLineArrow());
  }

  protected static void createInteractively(Class type, LxAbstractView view)
  {
    view._createInteractively(new LineCreation(type, view));
  }

  public LxAbstractLine()
  {
    // Builds a zero-length line at the origin with no container.
    this(CLASS_NAME, null, 0.0D, 0.0D, 0.0D, 0.0D);
  }

  public LxAbstractLine(LxContainer container)
  {
    this(CLASS_NAME, container, 0.0D, 0.0D, 0.0D, 0.0D);
  }

  public LxAbstractLine(Point2D point1, Point2D point2)
  {
    this(CLASS_NAME, null, point1.getX(), point1.getY(), point2.getX(), point2.getY());
  }

  public LxAbstractLine(double x1, double y1, double x2, double y2)
  {
    this(CLASS_NAME, null, x1, y1, x2, y2);
  }

  public LxAbstractLine(LxContainer container, Point2D point1, Point2D point2)
  {
    this(CLASS_NAME, container, point1.getX(), point1.getY(), point2.getX(), point2.getY());
  }

  public LxAbstractLine(LxContainer container, double x1, double y1, double x2, double y2)
  {
    this(CLASS_NAME, container, x1, y1, x2, y2);
  }

  public Point2D getPoint1()
  {
    return getPathPoint(0);
  }

  public Point2D getPoint2()
  {
    return getPathPoint(1);
  }

  public void setPoint1(Point2D point)
  {
    setPoint1(point.getX(), point.getY());
  }

  public void setPoint1(double x, double y)
  {
    Point2D point = getPathPoint(0);
    // ReplaceEdit receives the old point before replacePath moves it, so undo can restore point 0.
    addUndoEdit(new LxPathElement.ReplaceEdit(this, point, 0));

    replacePath(x, y, 0);
  }

  public void setPoint2(Point2D point)
  {
    setPoint2(point.getX(), point.getY());
  }

  public void setPoint2(double x, double y)
  {
    Point2D point = getPathPoint(1);
    // The same pattern as setPoint1, applied to point index 1.
    addUndoEdit(new LxPathElement.ReplaceEdit(this, point, 1));

    replacePath(x, y, 1);
  }

  private void _initObjectVariables()
  {
    this._arrow = null;

    this._tickMarks = new Vector(10, 10);
  }

  public int getLineArrow()
  {
    // A line with no Arrow object reports arrow value 0.
    if (this._arrow == null) {
      return 0;
    }
    return this._arrow.getLineArrow();
  }

  public void setLineArrow(int arrow)
  {
    // Setting the current value does nothing, so setting 0 on a line without an arrow never
    // creates an Arrow.
    if (arrow == getLineArrow()) return;
    if (this._arrow == null)
      this._arrow = new Arrow(this);
    this._arrow.setLineArrow(arrow);
  }

  public void flip()
  {
    super.flip();
  }

  public void mirror()
  {
    super.mirror();
  }

  public Rectangle2D getStrokedBounds2D(Rectangle2D bounds)
  {
    // The caller's rectangle is filled by the superclass, grown by each tick-mark set's bounds
    // (sets with null bounds are skipped) and returned.
    super.getStrokedBounds2D(bounds);
    if (this._tickMarks != null)
      for (int i = 0; i < this._tickMarks.size(); i++)
      {
        LxTickMarks marks = (LxTickMarks)this._tickMarks.get(i);
        Rectangle2D marksBounds = marks.getBounds2D(this);
        if (marksBounds != null)
          bounds.add(marksBounds);
      }
    return bounds;
  }

  public void addTickMarks(LxTickMarks marks)
  {
    // Relies on _tickMarks being non-null, which the constructor and clone ensure through
    // _initObjectVariables.
    this._tickMarks.add(marks);
  }

  public void removeTickMarks(LxTickMarks marks)
  {
    this._tickMarks.remove(marks);
  }

  public Enumeration getTickMarks()
  {
    // Returns null when there is no vector, rather than an empty enumeration.
    if (this._tickMarks != null)
      return this._tickMarks.elements();
    return null;
  }

  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private Arrow _arrow;
  private Vector _tickMarks;
  private static boolean actions_inited = false;

  private static Class horizontalLineActionClass = null;

  static final String CLASS_NAME = "LxAbstractLine";
  public static final String HORIZONTAL_LINE_ACTION = "horizontal-line";
  public static final String VERTICAL_LINE_ACTION = "vertical-line";
  private static Class verticalLineActionClass = null;

  private static Class lineClass = null;

  private static final class HorizontalLineAction extends LxAbstractAction
    implements Serializable
  {
    HorizontalLineAction(LxAbstractLine line)
    {
      super(HORIZONTAL_LINE_ACTION, "Horizontal line", "make this line horizontal", null, true);
      this.line = line;
      _setEnabled();
      line.addComponentListener(new ActionEnabler(this));
    }

    public void processAction(ActionEvent event) {
      // Example: from (0,0) to (0,5) the vertical branch gives (5,0); from (0,0) to (3,4) the
      // other branch gives (3,0), which drops the vertical extent.
      Point2D point1 = this.line.getPoint1();
      Point2D point2 = this.line.getPoint2();
      // A vertical line is turned so that its length is kept
      if (point2.getX() == point1.getX())
        point2.setLocation(point1.getX() + point2.getY() - point1.getY(), point1.getY());
      else
        point2.setLocation(point2.getX(), point1.getY());
      // Going through setPoint2 records an undo edit for the change.
      this.line.setPoint2(point2);
    }

    final void _setEnabled()
    {
      // The action is enabled only while the line's height is non-zero.
      setEnabled(this.line.getHeight() != 0.0D);
    }

    private final LxAbstractLine line;
  }

  private static final class VerticalLineAction extends LxAbstractAction
    implements Serializable
  {
    VerticalLineAction(LxAbstractLine line)
    {
      super(VERTICAL_LINE_ACTION, "Vertical line", "make this line vertical", null, true);
      this.line = line;
      _setEnabled();
      line.addComponentListener(new ActionEnabler(this));
    }

    public void processAction(ActionEvent event) {
      // Example: from (0,0) to (5,0) the horizontal branch gives (0,5); from (0,0) to (3,4) the
      // other branch gives (0,4).
      Point2D point1 = this.line.getPoint1();
      Point2D point2 = this.line.getPoint2();
      // A horizontal line is turned so that its length is kept
      if (point2.getY() == point1.getY())
        point2.setLocation(point1.getX(), point1.getY() + point2.getX() - point1.getX());
      else
        point2.setLocation(point1.getX(), point2.getY());
      this.line.setPoint2(point2);
    }

    final void _setEnabled()
    {
      // The action is enabled only while the line's width is non-zero.
      setEnabled(this.line.getWidth() != 0.0D);
    }

    private final LxAbstractLine line;
  }

  /**
   * Keeps a line action enabled as the line changes, through the action's own _setEnabled.
   */
  private static final class ActionEnabler extends LxComponentAdapter
  {
    ActionEnabler(LxAbstractAction action)
    {
      _action = action;
    }

    public void componentMorphed(LxComponentEvent e)
    {
      try {
        // Looks up _setEnabled declared on the action's own class, which both line actions
        // provide; if it cannot be called, the listener throws IllegalStateException.
        java.lang.reflect.Method m = _action.getClass().getDeclaredMethod("_setEnabled");
        m.setAccessible(true);
        m.invoke(_action);
      } catch (ReflectiveOperationException ex) {
        throw new IllegalStateException(ex);
      }
    }

    public void componentResized(LxComponentEvent e)
    {
      // A resize re-evaluates the enabled state the same way a morph does.
      componentMorphed(e);
    }

    private final LxAbstractAction _action;
  }

  /**
   * Creates a line of the given class from the press to the release point, in the view's graph.
   */
  private static final class LineCreation extends LxVectorial.RectangularCreation
  {
    LineCreation(Class type, LxAbstractView view)
    {
      super(NO_SQUARE);
      _type = type;
      _view = view;
    }

    LxComponent create(Point2D p1, Point2D p2) throws Exception
    {
      // The line class needs a public constructor taking four doubles; the coordinates are
      // autoboxed, and any reflection failure reaches the caller as an Exception.
      LxAbstractLine line = (LxAbstractLine) _type.getConstructor(
        new Class[] {double.class, double.class, double.class, double.class}).newInstance(
        new Object[] {p1.getX(), p1.getY(), p2.getX(), p2.getY()});
      // The new line is added to the view's graph before it is returned.
      _view.getGraph().add(line);
      return line;
    }

    private final Class _type;
    private final LxAbstractView _view;
  }
}
