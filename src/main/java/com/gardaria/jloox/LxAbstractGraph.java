package com.gardaria.jloox;

import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.UndoableEditListener;

/**
 * The top container of a drawing. Its children are kept by a Manager, which reports their
 * changes to the graph's container, appearance and undoable edit listeners.
 */
public abstract class LxAbstractGraph implements LxContainer, Serializable {
  /**
   * The message of the licence check, empty once a licence was accepted.
   */
  static String dmess = "unitialized";

  private final Manager _manager = new Manager(this);
  private final AppearanceListeners _appearLstnrs = new AppearanceListeners();
  private final int _defaultLineArrow = Lx.getDefaultLineArrow();

  LxAbstractGraph() {
    _manager.addAppearanceListener(_appearLstnrs);
    _manager._addBlinkListener(new ChangeListener2() {
      public void stateChanged(ChangeEvent e) {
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
