package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

/**
 * A component of a graph: an element or a group. It has a center and a size; getX/getY give its
 * top-left corner. Inside a group, the center is relative to the group's getX/getY.
 */
public abstract class LxComponent implements Cloneable, Serializable {
  /**
   * Component class to the names and classes of its actions, in registration order.
   */
  private static final Hashtable _actionClasses = new Hashtable();

  /**
   * Handle centers of a box: the center, then around from the top-left corner down the left side,
   * so that 2 is the middle of the left side and 6 the middle of the right side.
   */
  private static final double[] BOX_HANDLES = {
    0, 0, -.5, -.5, -.5, 0, -.5, .5, 0, .5, .5, .5, .5, 0, .5, -.5, 0, -.5 };

  /**
   * Above 0 while an edit is undone or redone: the changes it makes record no new edit.
   */
  static int _noUndo = 0;

  private final String _className;
  private String _name = null;
  private LxContainer _parent = null;
  private LxContainer _initContainer;
  private Object _userData = null;
  private LxLayers _layers = new LxLayers();
  private boolean _visible = true;
  private boolean _zoomable = true;
  private boolean _blinkingEnabled = false;
  private boolean _userMovable = true;
  private boolean _userResizable = true;
  private double _cx = 0.0, _cy = 0.0, _w = 0.0, _h = 0.0;
  private Storage _handles = new Storage();
  private Listener _compLstnrs = new Listener() { };
  private Listener _ancestorLstnrs = new Listener() { };
  private Listener _undoLstnrs = new Listener() { };
  private PropertyChangeSupport _props = new PropertyChangeSupport(this);
  private LooxCompoundEdit _undoGroup = null;
  private int _undoDepth = 0;
  private transient Vector _actions = null;

  /**
   * The container is joined by _postInitialize, once the subclass is built.
   */
  LxComponent(String className, LxContainer container) {
    _className = className;
    _initContainer = container;
  }

  /**
   * Ends the construction: a component made in a container joins it and takes its graph's
   * attributes.
   */
  void _postInitialize() {
    LxContainer container = _initContainer;
    _initContainer = null;
    if (container == null)
      return;
    container.add(this);
    if (getGraph() != null)
      applyAttributes(getGraph());
  }

  /**
   * Applies to this component the defaults of a graph.
   */
  protected void applyAttributes(LxAbstractGraph graph) {
  }

  public static void registerActionClass(String name, Class actionClass, Class componentClass) {
    Vector actions = (Vector) _actionClasses.get(componentClass);
    if (actions == null) {
      actions = new Vector();
      _actionClasses.put(componentClass, actions);
    }
    actions.addElement(new Object[] {name, actionClass});
  }

  /**
   * The names and classes of the actions registered for a class itself, not its superclasses.
   */
  static Vector _getActionClasses(Class componentClass) {
    Vector actions = (Vector) _actionClasses.get(componentClass);
    return actions != null ? actions : new Vector();
  }

  /**
   * The actions registered for the component's class and its superclasses, each made for the
   * component by its one constructor on first use, then kept.
   */
  Vector _getActions() {
    if (_actions != null)
      return _actions;
    _actions = new Vector();
    for (Class k = getClass(); k != null; k = k.getSuperclass()) {
      Vector actions = _getActionClasses(k);
      for (int i = 0; i < actions.size(); i++) {
        Class actionClass = (Class) ((Object[]) actions.elementAt(i))[1];
        java.lang.reflect.Constructor ctor = actionClass.getDeclaredConstructors()[0];
        ctor.setAccessible(true);
        try {
          _actions.addElement(ctor.newInstance(new Object[] {this}));
        } catch (ReflectiveOperationException ex) {
          throw new IllegalStateException("cannot make the action " + ctor, ex);
        }
      }
    }
    return _actions;
  }

  public String toString() {
    return _name != null ? _name : _className;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public Object getUserData() {
    return _userData;
  }

  public void setUserData(Object data) {
    _userData = data;
  }

  //
  // parent
  //

  public LxContainer getParent() {
    return _parent;
  }

  public LxAbstractGraph getGraph() {
    LxContainer p = _parent;
    while (p instanceof LxComponent)
      p = ((LxComponent) p).getParent();
    return (p instanceof LxAbstractGraph) ? (LxAbstractGraph) p : null;
  }

  void _addNotify(LxContainer parent) {
    LxContainer old = _parent;
    _parent = parent;
    _notifyParentChanged(old);
    _fireAncestor(LxAncestorEvent.ANCESTOR_ADDED, this, parent);
  }

  void _removeNotify() {
    LxContainer old = _parent;
    _parent = null;
    _notifyParentChanged(old);
    _fireAncestor(LxAncestorEvent.ANCESTOR_REMOVED, this, old);
  }

  /**
   * Called once the parent has changed.
   */
  void _notifyParentChanged(LxContainer old) {
  }

  /**
   * The children of a container, none for an element.
   */
  LxComponent[] _getChildren() {
    return (this instanceof LxContainer) ? ((LxContainer) this).getComponents() : new LxComponent[0];
  }

  /**
   * Converts a point given where this component's center is given to graph coordinates.
   */
  Point2D _toGraph(double x, double y) {
    for (LxContainer p = _parent; p instanceof LxComponent; p = ((LxComponent) p).getParent()) {
      x += ((LxComponent) p).getX();
      y += ((LxComponent) p).getY();
    }
    return new Point2D.Double(x, y);
  }

  //
  // attributes
  //

  public LxLayers getLayers() {
    return _layers;
  }

  public void setLayers(LxLayers layers) {
    LxLayers old = _layers;
    _layers = layers;
    _layersChanged(old);
  }

  /**
   * Called once the layers have changed.
   */
  void _layersChanged(LxLayers old) {
  }

  public boolean isVisible() {
    return _visible;
  }

  public void setVisible(boolean visible) {
    if (visible == _visible)
      return;
    _visible = visible;
    _fireComponent(visible ? LxComponentEvent.COMPONENT_SHOWN : LxComponentEvent.COMPONENT_HIDDEN,
                   null, null, null);
  }

  public boolean isZoomable() {
    return _zoomable;
  }

  /**
   * A component that is not zoomable keeps its screen size when its view zooms.
   */
  public void setZoomable(boolean zoomable) {
    if (zoomable == _zoomable)
      return;
    _zoomable = zoomable;
    _fireComponent(LxComponentEvent.COMPONENT_ZOOMABLE_CHANGED, null, null, null);
  }

  public boolean isBlinkingEnabled() {
    return _blinkingEnabled;
  }

  public void setBlinkingEnabled(boolean blinking) {
    if (blinking == _blinkingEnabled)
      return;
    _blinkingEnabled = blinking;
    _firePropertyChanged("blink", Boolean.valueOf(!blinking), Boolean.valueOf(blinking));
  }

  /**
   * Whether a user may move the component in a view.
   */
  public boolean isUserMovable() {
    return _userMovable;
  }

  public void setUserMovable(boolean movable) {
    _userMovable = movable;
  }

  public boolean isUserResizable() {
    return _userResizable;
  }

  public void setUserResizable(boolean resizable) {
    _userResizable = resizable;
  }

  /**
   * True while the component blinks and its graph hides the blinking components.
   */
  boolean _isBlinkHidden() {
    LxAbstractGraph graph = getGraph();
    return _blinkingEnabled && graph != null && graph.isBlinking() && graph._isBlinkHidden();
  }

  //
  // geometry
  //

  public double getCenterX() {
    return _cx;
  }

  public double getCenterY() {
    return _cy;
  }

  public double getX() {
    return _cx - _w / 2;
  }

  public double getY() {
    return _cy - _h / 2;
  }

  public double getWidth() {
    return _w;
  }

  public double getHeight() {
    return _h;
  }

  public Point2D getLocation() {
    return new Point2D.Double(getX(), getY());
  }

  public Dimension2D getSize() {
    return new Dimension2DDouble(_w, _h);
  }

  public Rectangle2D getBounds2D() {
    return getBounds2D(new Rectangle2D.Double());
  }

  /**
   * Fills r with the bounds and returns it.
   */
  public Rectangle2D getBounds2D(Rectangle2D r) {
    r.setRect(getX(), getY(), _w, _h);
    return r;
  }

  public Rectangle getBounds() {
    return getBounds2D().getBounds();
  }

  /**
   * The bounds of what is painted, lines and arrows included.
   */
  public Rectangle2D getStrokedBounds2D() {
    return getStrokedBounds2D(new Rectangle2D.Double());
  }

  public Rectangle2D getStrokedBounds2D(Rectangle2D r) {
    return getBounds2D(r);
  }

  public void setCenter(double x, double y) {
    _setCenter(x, y, true);
  }

  public void setCenterX(double x) {
    setCenter(x, _cy);
  }

  public void setCenterY(double y) {
    setCenter(_cx, y);
  }

  public void setLocation(double x, double y) {
    setCenter(x + _w / 2, y + _h / 2);
  }

  /**
   * Keeps the top-left corner.
   */
  public void setSize(double w, double h) {
    setBounds(getX(), getY(), w, h);
  }

  public void setBounds(double x, double y, double w, double h) {
    _setBounds(x + w / 2, y + h / 2, w, h, true);
  }

  void _setCenter(double x, double y, boolean notify) {
    _setBounds(x, y, _w, _h, notify);
  }

  /**
   * Reshapes the component; when notified, as an undoable edit, with the component events and
   * the ancestor events of the components below it.
   */
  void _setBounds(double cx, double cy, double w, double h, boolean notify) {
    boolean resized = w != _w || h != _h;
    if (!resized && cx == _cx && cy == _cy)
      return;
    if (!notify) {
      _reshape(cx, cy, w, h);
      return;
    }
    Rectangle2D bounds = getBounds2D();
    Rectangle2D stroked = getStrokedBounds2D();
    Point2D center = new Point2D.Double(_cx, _cy);
    addUndoEdit(new BoundsEdit(this));
    _reshape(cx, cy, w, h);
    if (resized)
      _fireComponent(LxComponentEvent.COMPONENT_RESIZED, bounds, stroked, center);
    else
      fireComponentMoved(center);
    LxComponent[] children = _getChildren();
    for (int i = 0; i < children.length; i++)
      children[i]._fireAncestor(LxAncestorEvent.ANCESTOR_MOVED, this, _parent);
  }

  /**
   * Gives the component its new center and size; subclasses move what they hold with it.
   */
  void _reshape(double cx, double cy, double w, double h) {
    _setGeometry(cx, cy, w, h);
  }

  final void _setGeometry(double cx, double cy, double w, double h) {
    _cx = cx;
    _cy = cy;
    _w = w;
    _h = h;
  }

  /**
   * True when the component is on one of the layers and its stroked bounds meet the rectangle
   * grown by slop.
   */
  boolean _intersects(double x, double y, double w, double h, LxLayers layers,
                      boolean includeCompositeHits, double slop) {
    if (layers != null && !_layers.intersects(layers))
      return false;
    return getStrokedBounds2D().intersects(x - slop, y - slop, w + 2 * slop, h + 2 * slop);
  }

  /**
   * Paints the component where it shares one of the layers, all of it for null layers; g is in
   * the coordinates its center is given in.
   */
  abstract void _paint(Graphics2D g, LxLayers layers);

  //
  // JLX
  //

  /**
   * Writes the component's part of a JLX file; subclasses add theirs after it.
   */
  public void saveAsJLX(OutputStream stream) throws IOException {
    LxSaveUtils.writeString(stream, _name);
    LxSaveUtils.writeDouble(stream, _cx);
    LxSaveUtils.writeDouble(stream, _cy);
    LxSaveUtils.writeDouble(stream, _w);
    LxSaveUtils.writeDouble(stream, _h);
    LxSaveUtils.writeLayers(stream, _layers);
    LxSaveUtils.writeBoolean(stream, _visible);
    LxSaveUtils.writeBoolean(stream, _zoomable);
    LxSaveUtils.writeBoolean(stream, _blinkingEnabled);
    LxSaveUtils.writeBoolean(stream, _userMovable);
    LxSaveUtils.writeBoolean(stream, _userResizable);
    LxSaveUtils.writeEndOfPart(stream);
  }

  /**
   * Reads what saveAsJLX wrote; version is the version of the file.
   */
  public void readFromJLX(InputStream stream, String version) throws IOException {
    _name = LxSaveUtils.readString(stream);
    double cx = LxSaveUtils.readDouble(stream), cy = LxSaveUtils.readDouble(stream);
    _setBounds(cx, cy, LxSaveUtils.readDouble(stream), LxSaveUtils.readDouble(stream), false);
    setLayers(LxSaveUtils.readLayers(stream));
    setVisible(LxSaveUtils.readBoolean(stream));
    setZoomable(LxSaveUtils.readBoolean(stream));
    setBlinkingEnabled(LxSaveUtils.readBoolean(stream));
    _userMovable = LxSaveUtils.readBoolean(stream);
    _userResizable = LxSaveUtils.readBoolean(stream);
    LxSaveUtils.readEndOfPart(stream);
  }

  //
  // handles
  //

  public LxHandle getHandle(int i) {
    return (i >= 0 && i < _handles.size()) ? (LxHandle) _handles.elementAt(i) : null;
  }

  public int getHandleCount() {
    return _handles.size();
  }

  public LxHandle[] getHandles() {
    LxHandle[] handles = new LxHandle[_handles.size()];
    _handles.copyInto(handles);
    return handles;
  }

  public int getHandleIndex(LxHandle handle) {
    return _handles.indexOf(handle);
  }

  /**
   * pathPoint is true for the handle of a path point.
   */
  void _addHandle(LxHandle handle, boolean pathPoint) {
    handle._setComponent(this);
    _handles.addElement(handle);
  }

  void _insertHandle(int index, LxHandle handle) {
    handle._setComponent(this);
    _handles.insertElementAt(handle, index);
  }

  void _removeHandle(LxHandle handle) {
    _handles.removeElement(handle);
  }

  /**
   * Gives a box its nine handles.
   */
  final void _addBoxHandles() {
    for (int i = 0; i < BOX_HANDLES.length; i += 2)
      _addHandle(new LxHandle(new Point2DDouble(BOX_HANDLES[i], BOX_HANDLES[i + 1])), false);
  }

  //
  // listeners and events
  //

  public void addComponentListener(LxComponentListener l) {
    _compLstnrs.add(l);
  }

  public void removeComponentListener(LxComponentListener l) {
    _compLstnrs.remove(l);
  }

  public void addAncestorListener(LxAncestorListener l) {
    _ancestorLstnrs.add(l);
  }

  public void removeAncestorListener(LxAncestorListener l) {
    _ancestorLstnrs.remove(l);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    _props.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    _props.removePropertyChangeListener(l);
  }

  public void addUndoableEditListener(UndoableEditListener l) {
    _undoLstnrs.add(l);
  }

  public void removeUndoableEditListener(UndoableEditListener l) {
    _undoLstnrs.remove(l);
  }

  void _firePropertyChanged(String name, Object oldValue, Object newValue) {
    _props.firePropertyChange(name, oldValue, newValue);
  }

  /**
   * Tells the listeners that the component moved from the given center.
   */
  protected void fireComponentMoved(Point2D oldCenter) {
    _fireComponent(LxComponentEvent.COMPONENT_MOVED, null, null, oldCenter);
  }

  /**
   * Tells the listeners that the shape changed; r holds the stroked bounds before the change.
   */
  public void fireComponentMorphed(Rectangle2D r) {
    _fireComponent(LxComponentEvent.COMPONENT_MORPHED, r, r, null);
  }

  private void _fireComponent(final int id, final Rectangle2D bounds, final Rectangle2D stroked,
                              final Point2D center) {
    _compLstnrs.fire(new Listener.Feeder() {
      public Object getEvent(Object x) {
        return new LxComponentEvent(LxComponent.this, id, bounds, stroked, center);
      }

      public void fire(Object l, Object e) {
        LxComponentListener cl = (LxComponentListener) l;
        LxComponentEvent ce = (LxComponentEvent) e;
        switch (id) {
          case LxComponentEvent.COMPONENT_MOVED: cl.componentMoved(ce); break;
          case LxComponentEvent.COMPONENT_RESIZED: cl.componentResized(ce); break;
          case LxComponentEvent.COMPONENT_MORPHED: cl.componentMorphed(ce); break;
          case LxComponentEvent.COMPONENT_SHOWN: cl.componentShown(ce); break;
          case LxComponentEvent.COMPONENT_HIDDEN: cl.componentHidden(ce); break;
          default: cl.componentZoomableChanged(ce);
        }
      }
    });
  }

  /**
   * Tells this component and the ones below it that ancestor changed in parent.
   */
  void _fireAncestor(final int id, final LxComponent ancestor, final LxContainer parent) {
    _ancestorLstnrs.fire(new Listener.Feeder() {
      public Object getEvent(Object x) {
        return new LxAncestorEvent(LxComponent.this, ancestor, parent);
      }

      public void fire(Object l, Object e) {
        LxAncestorListener al = (LxAncestorListener) l;
        LxAncestorEvent ae = (LxAncestorEvent) e;
        if (id == LxAncestorEvent.ANCESTOR_ADDED)
          al.ancestorAdded(ae);
        else if (id == LxAncestorEvent.ANCESTOR_MOVED)
          al.ancestorMoved(ae);
        else
          al.ancestorRemoved(ae);
      }
    });
    LxComponent[] children = _getChildren();
    for (int i = 0; i < children.length; i++)
      children[i]._fireAncestor(id, ancestor, parent);
  }

  //
  // undo
  //

  /**
   * Records an edit: in the open group if startUndoEdit opened one, else for the undoable edit
   * listeners.
   */
  public void addUndoEdit(UndoableEdit edit) {
    if (_noUndo > 0)
      return;
    if (_undoGroup != null) {
      _undoGroup.addEdit(edit);
      return;
    }
    final UndoableEditEvent event = new UndoableEditEvent(this, edit);
    _undoLstnrs.fire(new Listener.Feeder() {
      public Object getEvent(Object x) {
        return event;
      }

      public void fire(Object l, Object e) {
        ((UndoableEditListener) l).undoableEditHappened((UndoableEditEvent) e);
      }
    });
  }

  /**
   * True when an edit recorded now would reach an undo listener.
   */
  boolean _undoOn() {
    return _noUndo == 0 && _undoGroup == null && _undoLstnrs.getSize() > 0;
  }

  /**
   * Opens a group that the following edits go to; groups nest.
   */
  void startUndoEdit(String name) {
    if (_undoDepth++ == 0)
      _undoGroup = new LooxCompoundEdit(name);
  }

  /**
   * Closes the group that startUndoEdit opened and throws its edits away.
   */
  void cancelUndoEdit() {
    if (_undoDepth > 0 && --_undoDepth == 0)
      _undoGroup = null;
  }

  /**
   * A copy with no parent, no listeners and its own handles.
   */
  public Object clone() {
    try {
      LxComponent c = (LxComponent) super.clone();
      c._parent = null;
      c._initContainer = null;
      c._layers = (LxLayers) _layers.clone();
      c._compLstnrs = new Listener() { };
      c._ancestorLstnrs = new Listener() { };
      c._undoLstnrs = new Listener() { };
      c._props = new PropertyChangeSupport(c);
      c._undoGroup = null;
      c._undoDepth = 0;
      c._actions = null;
      c._handles = new Storage();
      for (int i = 0; i < _handles.size(); i++)
        c._handles.addElement(((LxHandle) _handles.elementAt(i))._copy(c));
      return c;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Restores the center and size a component had; undo and redo swap them.
   */
  static final class BoundsEdit extends LooxCollapsableEdit {
    private double[] _bounds;

    BoundsEdit(LxComponent host) {
      super(host, Resources.get("boundsUndo", "move"));
      _bounds = new double[] {host._cx, host._cy, host._w, host._h};
    }

    void _setValue(LooxCollapsableEdit edit) {
      _bounds = ((BoundsEdit) edit)._bounds;
    }

    void _undoEdit(boolean undo) {
      LxComponent c = (LxComponent) _getHost();
      double[] now = {c._cx, c._cy, c._w, c._h};
      _noUndo++;
      try {
        c._setBounds(_bounds[0], _bounds[1], _bounds[2], _bounds[3], true);
      } finally {
        _noUndo--;
      }
      _bounds = now;
    }
  }
}
