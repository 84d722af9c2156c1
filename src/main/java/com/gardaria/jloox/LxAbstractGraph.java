package com.gardaria.jloox;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.UndoableEditListener;

/**
 * The top container of a drawing. Its children are kept by a Manager, which reports their
 * changes to the graph's container, appearance and undoable edit listeners.
 */
public abstract class LxAbstractGraph implements LxContainer, ItemSelectable, Serializable {
  /**
   * The message of the licence check, empty once a licence was accepted.
   */
  static String dmess = "unitialized";

  private final Manager _manager = new Manager(this);
  private final AppearanceListeners _appearLstnrs = new AppearanceListeners();
  private final int _defaultLineArrow = Lx.getDefaultLineArrow();
  private final Storage _views = new Storage();
  private final Storage _selection = new Storage();
  private final ItemListeners _itemLstnrs = new ItemListeners();
  private int _animationPeriod = 100;
  private int _blinkingPeriod = 500;
  private transient Timer _animationTimer = null;
  private transient Timer _blinkingTimer = null;
  private boolean _blinkHidden = false;

  LxAbstractGraph() {
    _manager.addAppearanceListener(_appearLstnrs);
    // a component that leaves the graph leaves the selection
    _manager.addContainerListener(new LxContainerListener() {
      public void componentAdded(LxContainerEvent e) {
      }

      public void componentRemoved(LxContainerEvent e) {
        _select(e.getChild(), false);
      }

      public void componentRestacked(LxContainerEvent e) {
      }
    });
    // a component that starts or stops blinking is shown again
    _manager._addBlinkListener(new SerializableChangeListener() {
      public void stateChanged(ChangeEvent e) {
        _repaintViews();
      }
    });
  }

  Manager getManager() {
    return _manager;
  }

  /**
   * The line arrow given to the lines and links made in this graph.
   */
  public int getDefaultLineArrow() {
    return _defaultLineArrow;
  }

  /**
   * The area of the drawing: from the origin of the graph to its farthest component.
   */
  public Rectangle2D getBounds2D() {
    Rectangle2D r = new Rectangle2D.Double();
    LxComponent[] components = getComponents();
    for (int i = 0; i < components.length; i++)
      r.add(components[i].getStrokedBounds2D());
    return r;
  }

  //
  // views
  //

  /**
   * A new view showing this graph.
   */
  public LxAbstractView addView() {
    LxView view = new LxView();
    view.setGraph(this);
    return view;
  }

  public LxAbstractView getView(int i) {
    return (LxAbstractView) _views.elementAt(i);
  }

  public int getViewCount() {
    return _views.size();
  }

  void _addView(LxAbstractView view) {
    _views.addElement(view);
  }

  void _removeView(LxAbstractView view) {
    _views.removeElement(view);
  }

  /**
   * Lets go of a graph that is no longer used: its views leave it and its selection is cleared.
   */
  public void cleanUp() {
    _clearSelection();
    while (getViewCount() > 0)
      getView(0).setGraph(null);
  }

  private void _repaintViews() {
    for (int i = 0; i < getViewCount(); i++)
      getView(i).repaint();
  }

  //
  // animation and blinking
  //

  /**
   * While animated, the views repaint every animation period.
   */
  public void setAnimated(boolean animated) {
    if (animated == isAnimated())
      return;
    if (animated) {
      _animationTimer = new Timer(_animationPeriod, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _repaintViews();
        }
      });
      _animationTimer.start();
    } else {
      _animationTimer.stop();
      _animationTimer = null;
    }
  }

  public boolean isAnimated() {
    return _animationTimer != null;
  }

  /**
   * In milliseconds.
   */
  public void setAnimationPeriod(int period) {
    _animationPeriod = period;
    if (_animationTimer != null)
      _animationTimer.setDelay(period);
  }

  public int getAnimationPeriod() {
    return _animationPeriod;
  }

  /**
   * While blinking, the components whose blinking is enabled are shown and hidden in turn every
   * blinking period.
   */
  public void setBlinking(boolean blinking) {
    if (blinking == isBlinking())
      return;
    if (blinking) {
      _blinkingTimer = new Timer(_blinkingPeriod, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _blink();
        }
      });
      _blinkingTimer.start();
    } else {
      _blinkingTimer.stop();
      _blinkingTimer = null;
      _blinkHidden = false;
      _repaintViews();
    }
  }

  public boolean isBlinking() {
    return _blinkingTimer != null;
  }

  /**
   * In milliseconds.
   */
  public void setBlinkingPeriod(int period) {
    _blinkingPeriod = period;
    if (_blinkingTimer != null)
      _blinkingTimer.setDelay(period);
  }

  public int getBlinkingPeriod() {
    return _blinkingPeriod;
  }

  /**
   * One blinking period: the blinking components are shown if they were hidden, else hidden.
   */
  void _blink() {
    _blinkHidden = !_blinkHidden;
    _repaintViews();
  }

  boolean _isBlinkHidden() {
    return _blinkHidden;
  }

  //
  // selection, reported as item events
  //

  public LxComponent getSelectedObject(int i) {
    return (i >= 0 && i < _selection.size()) ? (LxComponent) _selection.elementAt(i) : null;
  }

  public LxComponent[] getSelectedObjects() {
    LxComponent[] selected = new LxComponent[_selection.size()];
    _selection.copyInto(selected);
    return selected;
  }

  boolean _isSelected(LxComponent c) {
    return _selection.contains(c);
  }

  void _select(LxComponent c, boolean on) {
    if (on == _selection.contains(c))
      return;
    if (on)
      _selection.addElement(c);
    else
      _selection.removeElement(c);
    _itemLstnrs.fireStateChanged(this, c, on);
  }

  void _clearSelection() {
    LxComponent[] selected = getSelectedObjects();
    for (int i = 0; i < selected.length; i++)
      _select(selected[i], false);
  }

  public void addItemListener(ItemListener l) {
    _itemLstnrs.add(l);
  }

  public void removeItemListener(ItemListener l) {
    _itemLstnrs.remove(l);
  }

  //
  // JLX
  //

  /**
   * Writes the graph as a JLX file; a failure is reported and the file may be incomplete.
   */
  public void save(String path) {
    try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(path))) {
      saveAsJLX(stream);
    } catch (IOException e) {
      System.err.println("cannot save " + path + ": " + e.getMessage());
    }
  }

  public void saveAsJLX(OutputStream stream) throws IOException {
    LxSaveUtils.writeGraph(this, stream);
  }

  /**
   * Adds the components of a JLX file; a failure is reported and leaves the graph as it was.
   */
  public void read(String path) {
    int count = getComponentCount();
    try (InputStream stream = new BufferedInputStream(new FileInputStream(path))) {
      readFromJLX(stream);
    } catch (IOException | RuntimeException e) {
      System.err.println("cannot read " + path + ": " + e);
      while (getComponentCount() > count)
        remove(getComponent(getComponentCount() - 1));
    }
  }

  public void readFromJLX(InputStream stream) throws IOException {
    LxSaveUtils.readGraph(this, stream);
  }

  //
  // LxContainer members
  //

  public void add(LxComponent component) {
    _manager.add(component);
  }

  public void add(LxComponent component, int index) {
    _manager.add(component, index);
  }

  public void remove(LxComponent component) {
    _manager.remove(component);
  }

  public void remove(int index) {
    _manager.remove(index);
  }

  public void removeAll() {
    _manager.removeAll();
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
   * The edits of the graph and of every component in it go to this one listener.
   */
  public void addUndoableEditListener(UndoableEditListener l) {
    _manager.addUndoableEditListener(l);
  }

  public void removeUndoableEditListener(UndoableEditListener l) {
    _manager.removeUndoableEditListener(l);
  }
}
