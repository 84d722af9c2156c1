package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.event.ChangeEvent;
import javax.swing.event.UndoableEditListener;

/**
 * A component made of components. The children keep their centers relative to the group's
 * getX/getY, so they move and scale with the group.
 */
public abstract class LxAbstractGroup extends LxComponent
  implements LxContainer, LxRotatable, LxSymmetrical {
  /**
   * Set while components move into or between groups, and while a group is ungrouped: links
   * ignore the events this causes.
   */
  static boolean isGrouping = false;
  static boolean isUnGrouping = false;

  private Manager _manager;
  private AppearanceListeners _appearLstnrs;

  LxAbstractGroup(String className, LxContainer container) {
    super(className, container);
    _newManager();
    _addBoxHandles();
  }

  private void _newManager() {
    _manager = new Manager(this);
    _appearLstnrs = new AppearanceListeners();
    _manager.addAppearanceListener(_appearLstnrs);
    // a blinking child is reported as a blink change of the group
    _manager._addBlinkListener(new SerializableChangeListener() {
      public void stateChanged(ChangeEvent e) {
        _firePropertyChanged("blink", null, e.getSource());
      }
    });
  }

  Manager getManager() {
    return _manager;
  }

  //
  // LxContainer members
  //

  public void add(LxComponent component) {
    add(component, -1);
  }

  /**
   * The component keeps its place in the graph.
   */
  public void add(LxComponent component, int index) {
    if (component.getParent() == this)
      return;
    boolean grouping = isGrouping;
    isGrouping = true;
    try {
      Point2D center = component._toGraph(component.getCenterX(), component.getCenterY());
      _manager.add(component, index);
      Point2D origin = _toGraph(getX(), getY());
      component._setCenter(center.getX() - origin.getX(), center.getY() - origin.getY(), false);
      _calcBounds();
    } finally {
      isGrouping = grouping;
    }
  }

  /**
   * The component leaves with its center in graph coordinates.
   */
  public void remove(LxComponent component) {
    if (component.getParent() != this)
      return;
    Point2D center = component._toGraph(component.getCenterX(), component.getCenterY());
    _manager.remove(component);
    component._setCenter(center.getX(), center.getY(), false);
  }

  public void remove(int index) {
    remove(getComponent(index));
  }

  public void removeAll() {
    LxComponent[] children = getComponents();
    for (int i = children.length - 1; i >= 0; i--)
      remove(children[i]);
  }

  public LxComponent getComponent(int index) {
    return _manager.getComponent(index);
  }

  public LxComponent getComponent(String name) {
    return _manager.getComponent(name);
  }

  public int getComponentCount() {
    return _manager.getComponentCount();
  }

  public int getComponentIndex(LxComponent component) {
    return _manager.getComponentIndex(component);
  }

  public LxComponent[] getComponents() {
    return _manager.getComponents();
  }

  public void raise(LxComponent component) {
    _manager.raise(component);
  }

  public void lower(LxComponent component) {
    _manager.lower(component);
  }

  public void stepUp(LxComponent component) {
    _manager.stepUp(component);
  }

  public void stepDown(LxComponent component) {
    _manager.stepDown(component);
  }

  public void addContainerListener(LxContainerListener l) {
    _manager.addContainerListener(l);
  }

  public void removeContainerListener(LxContainerListener l) {
    _manager.removeContainerListener(l);
  }

  public void addAppearanceListener(LxAppearanceListener l) {
    _appearLstnrs.add(l);
  }

  public void removeAppearanceListener(LxAppearanceListener l) {
    _appearLstnrs.remove(l);
  }

  /**
   * The children's edits go to the same listener as the group's.
   */
  public void addUndoableEditListener(UndoableEditListener l) {
    super.addUndoableEditListener(l);
    _manager.addUndoableEditListener(l);
  }

  public void removeUndoableEditListener(UndoableEditListener l) {
    super.removeUndoableEditListener(l);
    _manager.removeUndoableEditListener(l);
  }

  /**
   * Makes the group's bounds those of its children, which keep their place in the graph, then
   * those of the enclosing groups. An empty group adds nothing.
   */
  void _calcBounds() {
    Rectangle2D r = null;
    LxComponent[] children = getComponents();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof LxAbstractGroup && ((LxAbstractGroup) children[i]).getComponentCount() == 0)
        continue;
      if (r == null)
        r = children[i].getBounds2D();
      else
        r.add(children[i].getBounds2D());
    }
    if (r == null)
      return;
    for (int i = 0; i < children.length; i++)
      children[i]._setCenter(children[i].getCenterX() - r.getX(), children[i].getCenterY() - r.getY(),
                             false);
    _setGeometry(getX() + r.getCenterX(), getY() + r.getCenterY(), r.getWidth(), r.getHeight());
    if (getParent() instanceof LxAbstractGroup)
      ((LxAbstractGroup) getParent())._calcBounds();
  }

  /**
   * A new size scales the children's centers and sizes.
   */
  void _reshape(double cx, double cy, double w, double h) {
    double sx = getWidth() == 0 ? 1 : w / getWidth();
    double sy = getHeight() == 0 ? 1 : h / getHeight();
    if (sx != 1 || sy != 1) {
      LxComponent[] children = getComponents();
      for (int i = 0; i < children.length; i++) {
        LxComponent c = children[i];
        c._setBounds(c.getCenterX() * sx, c.getCenterY() * sy, c.getWidth() * sx, c.getHeight() * sy,
                     false);
      }
    }
    _setGeometry(cx, cy, w, h);
  }

  /**
   * Moves the children back to the group's container, where the group was, and removes the
   * group.
   */
  public void ungroup() {
    LxContainer parent = getParent();
    boolean ungrouping = isUnGrouping;
    isUnGrouping = true;
    try {
      LxComponent[] children = getComponents();
      int index = (parent != null) ? parent.getComponentIndex(this) : -1;
      for (int i = 0; i < children.length; i++) {
        if (parent != null)
          parent.add(children[i], index + 1 + i);
        else
          remove(children[i]);
      }
      if (parent != null)
        parent.remove(this);
    } finally {
      isUnGrouping = ungrouping;
    }
  }

  /**
   * Turns the children about (x, y), given where the group's center is given.
   */
  public void rotate(double angle, double x, double y) {
    Rectangle2D old = getStrokedBounds2D();
    double px = x - getX(), py = y - getY();
    double cos = Math.cos(angle), sin = Math.sin(angle);
    LxComponent[] children = getComponents();
    for (int i = 0; i < children.length; i++) {
      LxComponent c = children[i];
      if (c instanceof LxRotatable) {
        ((LxRotatable) c).rotate(angle, px, py);
      } else {
        double dx = c.getCenterX() - px, dy = c.getCenterY() - py;
        c._setCenter(px + dx * cos - dy * sin, py + dx * sin + dy * cos, false);
      }
    }
    _calcBounds();
    fireComponentMorphed(old);
  }

  public void flip() {
    _turnOver(false);
  }

  public void mirror() {
    _turnOver(true);
  }

  private void _turnOver(boolean mirror) {
    Rectangle2D old = getStrokedBounds2D();
    LxComponent[] children = getComponents();
    for (int i = 0; i < children.length; i++) {
      LxComponent c = children[i];
      if (mirror)
        c._setCenter(getWidth() - c.getCenterX(), c.getCenterY(), false);
      else
        c._setCenter(c.getCenterX(), getHeight() - c.getCenterY(), false);
      if (c instanceof LxSymmetrical) {
        if (mirror)
          ((LxSymmetrical) c).mirror();
        else
          ((LxSymmetrical) c).flip();
      }
    }
    fireComponentMorphed(old);
  }

  /**
   * Paints the children, from the lowest.
   */
  void _paint(Graphics2D g, LxLayers layers) {
    if (!isVisible())
      return;
    g.translate(getX(), getY());
    try {
      LxComponent[] children = getComponents();
      for (int i = 0; i < children.length; i++)
        children[i]._paint(g, layers);
    } finally {
      g.translate(-getX(), -getY());
    }
  }

  public Rectangle2D getStrokedBounds2D(Rectangle2D r) {
    getBounds2D(r);
    LxComponent[] children = getComponents();
    for (int i = 0; i < children.length; i++) {
      Rectangle2D b = children[i].getStrokedBounds2D();
      r.add(new Rectangle2D.Double(b.getX() + getX(), b.getY() + getY(), b.getWidth(), b.getHeight()));
    }
    return r;
  }

  /**
   * Hit when one of the children is hit.
   */
  boolean _intersects(double x, double y, double w, double h, LxLayers layers,
                      boolean includeCompositeHits, double slop) {
    LxComponent[] children = getComponents();
    for (int i = 0; i < children.length; i++)
      if (children[i]._intersects(x - getX(), y - getY(), w, h, layers, includeCompositeHits, slop))
        return true;
    return false;
  }

  public void saveAsJLX(OutputStream stream) throws IOException {
    super.saveAsJLX(stream);
    LxSaveUtils.writeComponents(stream, getComponents());
    LxSaveUtils.writeEndOfPart(stream);
  }

  /**
   * The children keep the centers they were saved with, relative to the group.
   */
  public void readFromJLX(InputStream stream, String version) throws IOException {
    super.readFromJLX(stream, version);
    for (int n = LxSaveUtils.readInt(stream); n > 0; n--)
      _manager.add(LxSaveUtils.readComponent(stream, version));
    LxSaveUtils.readEndOfPart(stream);
  }

  /**
   * A copy holding copies of the children.
   */
  public Object clone() {
    LxAbstractGroup g = (LxAbstractGroup) super.clone();
    if (g == null)
      return null;
    g._newManager();
    LxComponent[] children = getComponents();
    for (int i = 0; i < children.length; i++)
      g._manager.add((LxComponent) children[i].clone());
    return g;
  }
}
