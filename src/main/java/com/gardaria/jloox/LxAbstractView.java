package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

/**
 * A Swing view of a graph: it paints the components that share one of its layers, in stacking
 * order, at its zoom factor, and lets a user select, move and create components in editor mode.
 */
public abstract class LxAbstractView extends JComponent {
  /**
   * The rendering hint that tells elements whether their lines grow with the zoom.
   */
  public static final RenderingHints.Key KEY_ZOOMABLE_LINES = new RenderingHints.Key(1) {
    public boolean isCompatibleValue(Object value) {
      return value == VALUE_ZOOM_LINES_ON || value == VALUE_ZOOM_LINES_OFF;
    }
  };
  public static final Object VALUE_ZOOM_LINES_ON = "zoom lines on";
  public static final Object VALUE_ZOOM_LINES_OFF = "zoom lines off";

  /** Edit modes: the view shows the graph; a user edits it; the view shows it and ignores the mouse. */
  public static final int STANDARD_MODE = 1;
  public static final int EDITOR_MODE = 2;
  public static final int SILENT_MODE = 3;

  /** Drag and drop modes: the edit modes in which components are dragged out of, or dropped on, the view. */
  public static final int DND_NO_MODES = 0;
  public static final int DND_STANDARD_MODE = 1;
  public static final int DND_EDITOR_MODE = 2;
  public static final int DND_SILENT_MODE = 4;
  public static final int DND_ALL_MODES = 7;

  /** The distance, in screen pixels, within which a press takes a component or a handle. */
  private static final double SLOP = 3.0;

  private LxAbstractGraph _graph = null;
  private double _zoom = 1.0;
  private boolean _antialiasing = false;
  private boolean _zoomLines = true;
  private boolean _synchronousPainting = false;
  private LxLayers _layers = new LxLayers();
  private int _editMode = STANDARD_MODE;
  private int _dragMode = DND_NO_MODES;
  private int _dropMode = DND_NO_MODES;
  /** The component a drag out of the view would carry. */
  LxComponent _dragComponent = null;
  private final Hashtable _actions = new Hashtable();

  private LxVectorial.RectangularCreation _creation = null;
  private Point2D _pressPoint = null;
  private Point2D _dragPoint = null;
  private LooxCompoundEdit _moveEdit = null;

  private final GraphListener _graphListener = new GraphListener();

  public LxAbstractView() {
    setOpaque(true);
    setBackground(Color.white);
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        _pressed(e);
      }

      public void mouseDragged(MouseEvent e) {
        _dragged(e);
      }

      public void mouseReleased(MouseEvent e) {
        _released(e);
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
    setTransferHandler(new ViewTransferHandler(this));
    _addZoomAction("zoom-in-graph", "Zoom in", -2);
    _addZoomAction("zoom-out-graph", "Zoom out", -0.5);
    int[] percents = {12, 25, 50, 75, 100, 150, 200, 400, 800};
    for (int i = 0; i < percents.length; i++)
      _addZoomAction("zoom-graph-" + percents[i], percents[i] + "%", percents[i] == 12 ? 0.125 : percents[i] / 100.0);
    _actions.put("toggle-antialiasing", new ToggleAction("toggle-antialiasing", "Antialiasing"));
    _actions.put("toggle-zoom-lines", new ToggleAction("toggle-zoom-lines", "Zoom lines"));
    _actions.put("print-view-dialog", new LxAbstractAction("print-view-dialog",
                                                           Resources.get("print-view-dialog", "Print..."), null,
                                                           null, false) {
      public void processAction(ActionEvent e) {
        PrintDialog dialog = new PrintDialog(LxAbstractView.this);
        dialog.setVisible(true);
        dialog.dispose();
      }
    });
  }

  /**
   * A factor above 0 sets the zoom; below 0, the zoom is multiplied by its opposite.
   */
  private void _addZoomAction(final String command, String name, final double factor) {
    _actions.put(command, new LxAbstractAction(command, Resources.get(command, name), null, null, false) {
      public void processAction(ActionEvent e) {
        setZoomFactor(factor > 0 ? factor : -factor * getZoomFactor());
      }
    });
  }

  /**
   * The view's action of that name, or null.
   */
  public Action getAction(String name) {
    return (Action) _actions.get(name);
  }

  //
  // graph
  //

  public LxAbstractGraph getGraph() {
    return _graph;
  }

  /**
   * Shows a graph; null detaches the view.
   */
  public void setGraph(LxAbstractGraph graph) {
    if (_graph != null) {
      _graph.removeAppearanceListener(_graphListener);
      _graph.removeContainerListener(_graphListener);
      _graph._removeView(this);
    }
    _graph = graph;
    if (graph != null) {
      graph.addAppearanceListener(_graphListener);
      graph.addContainerListener(_graphListener);
      graph._addView(this);
    }
    _repaint();
  }

  private void _repaint() {
    if (_synchronousPainting && isShowing())
      paintImmediately(0, 0, getWidth(), getHeight());
    else
      repaint();
  }

  /**
   * Repaints on every change of the graph, except while a file is read into it.
   */
  private final class GraphListener implements LxAppearanceListener, LxContainerListener {
    private void _changed() {
      if (!(_graph instanceof LxGraph) || !((LxGraph) _graph)._isReading)
        _repaint();
    }

    public void componentLayerChanged(LxAppearanceEvent e) {
      _changed();
    }

    public void componentLocationChanged(LxAppearanceEvent e) {
      _changed();
    }

    public void componentShapeChanged(LxAppearanceEvent e) {
      _changed();
    }

    public void componentVisibilityChanged(LxAppearanceEvent e) {
      _changed();
    }

    public void componentVisualChanged(LxAppearanceEvent e) {
      _changed();
    }

    public void componentZoomableChanged(LxAppearanceEvent e) {
      _changed();
    }

    public void componentAdded(LxContainerEvent e) {
      _changed();
    }

    public void componentRemoved(LxContainerEvent e) {
      _changed();
    }

    public void componentRestacked(LxContainerEvent e) {
      _changed();
    }
  }

  //
  // display settings
  //

  public double getZoomFactor() {
    return _zoom;
  }

  /**
   * A preferred size that was set grows and shrinks with the zoom, so that it stays scrollable.
   */
  public void setZoomFactor(double zoom) {
    if (isPreferredSizeSet()) {
      Dimension d = getPreferredSize();
      setPreferredSize(new Dimension((int) Math.round(d.width * zoom / _zoom), (int) Math.round(d.height * zoom / _zoom)));
    }
    _zoom = zoom;
    revalidate();
    _repaint();
  }

  public boolean isAntialiasingActivated() {
    return _antialiasing;
  }

  public void setAntialiasingActivated(boolean on) {
    _antialiasing = on;
    ((LxAbstractToggleAction) getAction("toggle-antialiasing")).setState(on);
    _repaint();
  }

  /**
   * Whether line widths grow with the zoom; off, they keep their screen width.
   */
  public boolean getZoomLines() {
    return _zoomLines;
  }

  public void setZoomLines(boolean on) {
    _zoomLines = on;
    ((LxAbstractToggleAction) getAction("toggle-zoom-lines")).setState(on);
    _repaint();
  }

  /**
   * While on, the view paints at once when its graph changes.
   */
  public void setSynchronousPainting(boolean on) {
    _synchronousPainting = on;
  }

  public LxLayers getLayers() {
    return _layers;
  }

  public void setLayers(LxLayers layers) {
    _layers = layers;
    _repaint();
  }

  /**
   * Shows or hides the components of a layer.
   */
  public void setLayer(int layer, boolean on) {
    _layers.setLayer(layer, on);
    _repaint();
  }

  public int getEditMode() {
    return _editMode;
  }

  public void setEditMode(int mode) {
    _editMode = mode;
  }

  public int getDragMode() {
    return _dragMode;
  }

  public void setDragMode(int mode) {
    _dragMode = mode;
  }

  public int getDropMode() {
    return _dropMode;
  }

  public void setDropMode(int mode) {
    _dropMode = mode;
  }

  /**
   * True when a drag or drop mode allows the current edit mode.
   */
  boolean _dndAllows(int dndMode) {
    return (dndMode & (1 << (_editMode - 1))) != 0;
  }

  private final class ToggleAction extends LxAbstractToggleAction {
    ToggleAction(String command, String name) {
      super(command, Resources.get(command, name), null, null, Resources.get(command, name), null, null,
            false, false);
    }

    public void processAction(ActionEvent e) {
      if (getValue(ACTION_COMMAND_KEY).equals("toggle-antialiasing"))
        setAntialiasingActivated(!isAntialiasingActivated());
      else
        setZoomLines(!getZoomLines());
    }
  }

  //
  // geometry
  //

  /**
   * The bounds of the graph's components on the view, zoomed.
   */
  public Rectangle computeBounds() {
    Rectangle2D r = null;
    LxComponent[] components = (_graph == null) ? new LxComponent[0] : _graph.getComponents();
    for (int i = 0; i < components.length; i++) {
      Rectangle2D b = components[i].getStrokedBounds2D();
      if (r == null)
        r = b;
      else
        r.add(b);
    }
    if (r == null)
      return new Rectangle();
    return new Rectangle2D.Double(r.getX() * _zoom, r.getY() * _zoom, r.getWidth() * _zoom,
                                  r.getHeight() * _zoom).getBounds();
  }

  /**
   * Makes the view as large as its graph at the zoom, plus the given margins.
   */
  public void fitToGraph(int marginX, int marginY) {
    Rectangle r = computeBounds();
    setPreferredSize(new Dimension(Math.max(0, r.x + r.width) + marginX, Math.max(0, r.y + r.height) + marginY));
    revalidate();
    _repaint();
  }

  /**
   * A point of the graph under a point of the view.
   */
  private Point2D _toGraph(Point2D p) {
    return new Point2D.Double(p.getX() / _zoom, p.getY() / _zoom);
  }

  /**
   * The same point, in the frame of a component that keeps its screen size.
   */
  private Point2D _toComponent(LxComponent c, Point2D p) {
    if (c.isZoomable())
      return p;
    return new Point2D.Double(c.getCenterX() + (p.getX() - c.getCenterX()) * _zoom,
                              c.getCenterY() + (p.getY() - c.getCenterY()) * _zoom);
  }

  /**
   * The topmost component shown at a point of the view, or null.
   */
  public LxComponent getLxComponentAt(Point point) {
    return _getComponentAt(_toGraph(point));
  }

  private LxComponent _getComponentAt(Point2D p) {
    if (_graph == null)
      return null;
    LxComponent[] components = _graph.getComponents();
    for (int i = components.length - 1; i >= 0; i--) {
      LxComponent c = components[i];
      Point2D q = _toComponent(c, p);
      if (c.isVisible() && c._intersects(q.getX(), q.getY(), 0, 0, _layers, true, SLOP / _zoom))
        return c;
    }
    return null;
  }

  /**
   * The linkable handle of a component shown nearest a point of the graph, within reach, or null.
   */
  LxHandle _getHandleAt(Point2D p) {
    if (_graph == null)
      return null;
    LxComponent[] components = _graph.getComponents();
    for (int i = components.length - 1; i >= 0; i--) {
      LxComponent c = components[i];
      if (!c.isVisible() || !c.getLayers().intersects(_layers))
        continue;
      Point2D q = _toComponent(c, p);
      LxHandle best = null;
      double bestDistance = (SLOP + 2) / _zoom;
      for (int j = 0; j < c.getHandleCount(); j++) {
        LxHandle h = c.getHandle(j);
        double d = q.distance(c.getCenterX() + h.getCenterX() * c.getWidth(),
                              c.getCenterY() + h.getCenterY() * c.getHeight());
        if (h.isLinkable() && d <= bestDistance) {
          best = h;
          bestDistance = d;
        }
      }
      if (best != null)
        return best;
    }
    return null;
  }

  //
  // printing
  //

  /**
   * A paper format of the print dialog, in points. The custom format, whose size the user types,
   * has a width of 0.
   */
  public static class PrintPageFormat {
    private final String _name;
    private final double _width;
    private final double _height;

    PrintPageFormat(String name, double width, double height) {
      _name = name;
      _width = width;
      _height = height;
    }

    public double getWidth() {
      return _width;
    }

    public double getHeight() {
      return _height;
    }

    public String toString() {
      return _name;
    }
  }

  /**
   * A4 comes second and the custom format seventh, as the print dialog's resources number them.
   */
  private static final PrintPageFormat[] PAGE_FORMATS = {
    new PrintPageFormat("A3", 29.7 * PrintDialog.CM, 42 * PrintDialog.CM),
    new PrintPageFormat("A4", 21 * PrintDialog.CM, 29.7 * PrintDialog.CM),
    new PrintPageFormat("A5", 14.8 * PrintDialog.CM, 21 * PrintDialog.CM),
    new PrintPageFormat("Letter", 8.5 * PrintDialog.INCH, 11 * PrintDialog.INCH),
    new PrintPageFormat("Legal", 8.5 * PrintDialog.INCH, 14 * PrintDialog.INCH),
    new PrintPageFormat("Executive", 7.25 * PrintDialog.INCH, 10.5 * PrintDialog.INCH),
    new PrintPageFormat(Resources.get(PrintDialog.DIALOG_CUSTOM_STR, "Custom"), 0, 0)};

  public static PrintPageFormat[] getPageFormats() {
    return PAGE_FORMATS;
  }

  /**
   * What a print of this view covers: an area of the view, in graph units, drawn on a page format
   * into a print area, in points from the top-left corner of the first page's imageable area. The
   * pages' imageable areas are laid edge to edge, and the print area keeps the view area's
   * proportions.
   */
  public class PrintData {
    private final Rectangle2D _viewBounds = new Rectangle2D.Double();
    private final PageFormat _pageFormat;
    private final Rectangle2D _printBounds;

    /**
     * A null or empty view area is the whole view; a null page format is the default one; a null
     * or empty print area is one page's imageable area. The print area keeps its top-left corner
     * and shrinks on one side to the view area's proportions.
     */
    public PrintData(Rectangle2D viewBounds, PageFormat pageFormat, Rectangle2D printBounds) {
      if (viewBounds == null || viewBounds.isEmpty()) {
        Dimension d = (getWidth() > 0 && getHeight() > 0) ? getSize() : getPreferredSize();
        viewBounds = new Rectangle2D.Double(0, 0, d.width > 0 ? d.width / _zoom : 100,
                                            d.height > 0 ? d.height / _zoom : 100);
      }
      _viewBounds.setRect(viewBounds);
      _pageFormat = (pageFormat != null) ? pageFormat : new PageFormat();
      if (printBounds == null || printBounds.isEmpty())
        printBounds = new Rectangle2D.Double(0, 0, _pageFormat.getImageableWidth(),
                                             _pageFormat.getImageableHeight());
      double scale = Math.min(printBounds.getWidth() / _viewBounds.getWidth(),
                              printBounds.getHeight() / _viewBounds.getHeight());
      _printBounds = new Rectangle2D.Double(printBounds.getX(), printBounds.getY(),
                                            _viewBounds.getWidth() * scale, _viewBounds.getHeight() * scale);
    }

    public Rectangle2D getViewBounds() {
      return _viewBounds;
    }

    /**
     * The format itself, not a copy: the print dialog turns it in place.
     */
    public PageFormat getPageFormat() {
      return _pageFormat;
    }

    public Rectangle2D getPrintBounds() {
      return _printBounds;
    }

    /**
     * The columns of pages the print area reaches; passing a page edge by less than 0.5% of a
     * page adds none.
     */
    public int getHorizontalPageCount() {
      return Math.max(1, (int) Math.ceil(_printBounds.getMaxX() / _pageFormat.getImageableWidth() - .005));
    }

    public int getVerticalPageCount() {
      return Math.max(1, (int) Math.ceil(_printBounds.getMaxY() / _pageFormat.getImageableHeight() - .005));
    }

    public int getPageCount() {
      return getHorizontalPageCount() * getVerticalPageCount();
    }

    LxAbstractView _getView() {
      return LxAbstractView.this;
    }
  }

  //
  // painting
  //

  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      if (isOpaque()) {
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
      }
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          _antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
      g2.setRenderingHint(KEY_ZOOMABLE_LINES, _zoomLines ? VALUE_ZOOM_LINES_ON : VALUE_ZOOM_LINES_OFF);
      Arrow.setZoomLine(_zoomLines, 1 / _zoom);
      g2.scale(_zoom, _zoom);
      LxComponent[] components = (_graph == null) ? new LxComponent[0] : _graph.getComponents();
      for (int i = 0; i < components.length; i++) {
        LxComponent c = components[i];
        Graphics2D gc = (Graphics2D) g2.create();
        if (!c.isZoomable()) {
          gc.translate(c.getCenterX(), c.getCenterY());
          gc.scale(1 / _zoom, 1 / _zoom);
          gc.translate(-c.getCenterX(), -c.getCenterY());
        }
        c._paint(gc, _layers);
        gc.dispose();
      }
      _paintEditing(g2);
    } finally {
      g2.dispose();
    }
  }

  /**
   * The handles of the selected components and the line of a creation under way.
   */
  private void _paintEditing(Graphics2D g) {
    g.setStroke(new BasicStroke((float) (1 / _zoom)));
    g.setColor(Color.blue);
    LxComponent[] selected = (_graph == null) ? new LxComponent[0] : _graph.getSelectedObjects();
    double s = 3 / _zoom;
    for (int i = 0; i < selected.length; i++) {
      LxComponent c = selected[i];
      if (c.getParent() != _graph)
        continue;
      for (int j = 0; j < c.getHandleCount(); j++) {
        LxHandle h = c.getHandle(j);
        Point2D p = _toComponent(c, new Point2D.Double(c.getCenterX() + h.getCenterX() * c.getWidth(),
                                                       c.getCenterY() + h.getCenterY() * c.getHeight()));
        g.draw(new Rectangle2D.Double(p.getX() - s, p.getY() - s, 2 * s, 2 * s));
      }
    }
    if (_creation != null && _pressPoint != null && _dragPoint != null)
      g.draw(new Line2D.Double(_pressPoint, _dragPoint));
  }

  //
  // editing
  //

  /**
   * Arms the view: the next press, drag and release in it create a component.
   */
  void _createInteractively(LxVectorial.RectangularCreation creation) {
    _creation = creation;
  }

  private void _pressed(MouseEvent e) {
    _pressPoint = _toGraph(e.getPoint());
    _dragPoint = null;
    if (_creation == null && _editMode == EDITOR_MODE && _graph != null
        && (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)) {
      _dragComponent = null;
      _showPopupMenu(e);
      return;
    }
    // where a drag mode allows it, a drag carries the component out instead of moving it
    _dragComponent = (_creation == null && _dndAllows(_dragMode)) ? _getComponentAt(_pressPoint) : null;
    if (_dragComponent != null)
      return;
    if (_creation != null || _editMode != EDITOR_MODE || _graph == null || e.getButton() != MouseEvent.BUTTON1)
      return;
    LxComponent c = _getComponentAt(_pressPoint);
    if (c == null) {
      _graph._clearSelection();
    } else if (!_graph._isSelected(c)) {
      if (!e.isShiftDown())
        _graph._clearSelection();
      _graph._select(c, true);
    }
    // the moves of a drag are recorded as one edit, from where the components were
    LxComponent[] selected = _graph.getSelectedObjects();
    _moveEdit = new LooxCompoundEdit(Resources.get("moveUndo", "move"));
    for (int i = 0; i < selected.length; i++)
      _moveEdit.addEdit(new LxComponent.BoundsEdit(selected[i]));
    _repaint();
  }

  /**
   * Shows the popup menu of the component under a press, which becomes the selection.
   */
  private void _showPopupMenu(MouseEvent e) {
    LxComponent c = _getComponentAt(_pressPoint);
    JPopupMenu menu = (c == null) ? null : _createPopupMenu(c);
    if (menu == null)
      return;
    if (!_graph._isSelected(c)) {
      _graph._clearSelection();
      _graph._select(c, true);
      _repaint();
    }
    menu.show(this, e.getX(), e.getY());
  }

  /**
   * The component's actions that are shown in popups; null when there is none.
   */
  JPopupMenu _createPopupMenu(LxComponent c) {
    JPopupMenu menu = new JPopupMenu();
    Vector actions = c._getActions();
    for (int i = 0; i < actions.size(); i++) {
      LxAbstractAction action = (LxAbstractAction) actions.elementAt(i);
      if (action.isShowInPopup())
        menu.add(action._createMenuItem());
    }
    return (menu.getComponentCount() > 0) ? menu : null;
  }

  private void _dragged(MouseEvent e) {
    if (_dragComponent != null) {
      getTransferHandler().exportAsDrag(this, e, TransferHandler.COPY);
      _pressPoint = null;
    }
    if (_pressPoint == null)
      return;
    Point2D p = _toGraph(e.getPoint());
    Point2D last = (_dragPoint != null) ? _dragPoint : _pressPoint;
    _dragPoint = p;
    if (_creation != null) {
      _repaint();
      return;
    }
    if (_moveEdit == null)
      return;
    LxComponent[] selected = _graph.getSelectedObjects();
    LxComponent._noUndo++;
    try {
      for (int i = 0; i < selected.length; i++) {
        LxComponent c = selected[i];
        if (c.getParent() == _graph && c.isUserMovable())
          c.setCenter(c.getCenterX() + p.getX() - last.getX(), c.getCenterY() + p.getY() - last.getY());
      }
    } finally {
      LxComponent._noUndo--;
    }
  }

  private void _released(MouseEvent e) {
    Point2D p1 = _pressPoint;
    _pressPoint = null;
    if (_creation != null && p1 != null) {
      LxVectorial.RectangularCreation creation = _creation;
      _creation = null;
      try {
        creation._finish(this, p1, _toGraph(e.getPoint()));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      _repaint();
      return;
    }
    LxComponent[] selected = (_graph == null) ? new LxComponent[0] : _graph.getSelectedObjects();
    if (_moveEdit != null && _dragPoint != null && selected.length > 0) {
      _moveEdit.end();
      selected[0].addUndoEdit(_moveEdit);
    }
    _moveEdit = null;
  }

  /**
   * Lets a component that is not a window, as an internal frame, be found under its title.
   */
  public static void MDImanagement(Container dialog, String title) {
    dialog.setName(title);
  }
}
