/*
 * Exposes a drawing as a bean that owns one LxGraph, created in the constructor and handed to
 * setGraph. Edit, drag and drop modes, antialiasing and zoom lines go to the inherited view, while
 * file loading, animation, blinking and listener registration go to the owned graph.
 */
package com.gardaria.jloox.beans;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxAppearanceListener;
import com.gardaria.jloox.LxContainerListener;
import com.gardaria.jloox.LxGraph;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LxDrawingMgr extends LxAbstractView implements Serializable {
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * Only recorded by setDrawingFileName, so the getter returns the last name passed in.
   */
  private String drawingFileName = null;
  /**
   * Every graph-delegating method below uses this without a null check.
   */
  private LxAbstractGraph _graph = null;

  public LxDrawingMgr() {
    try {
      // jbInit runs first so the BorderLayout is set before setGraph is called.
      jbInit();
      _graph = new  LxGraph();
      setGraph(_graph);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
  }

  /**
   * Only builds one instance and discards it.
   */
  static void main(String[] args){
    new LxDrawingMgr();
  }

  public void setDrawingFileName(String fileName) {
    drawingFileName = fileName;
    // Clearing first makes the file's content replace the current drawing rather than add to it.
    _graph.removeAll();
    _graph.read( drawingFileName);
  }

  public String getDrawingFileName() {
    return drawingFileName;
  }

  /**
   * EditModeEditor offers STANDARD_MODE, EDITOR_MODE and SILENT_MODE for this value.
   */
  public void setEditMode( int mode ) {
    super.setEditMode( mode );
  }

  public int getEditMode() {
    return super.getEditMode();
  }

  /**
   * DNDEditor offers the DND_ constants for this and for setDropMode.
   */
  public void setDragMode( int mode ) {
    super.setDragMode( mode );
  }

  public int getDragMode() {
    return super.getDragMode();
  }

  public void setDropMode( int mode ) {
    super.setDropMode( mode );
  }

  public int getDropMode() {
    return super.getDropMode();
  }

  /**
   * Animation and blinking settings live on the graph, so these pass straight to _graph.
   */
  public void setAnimationPeriod(int period) {
    _graph.setAnimationPeriod(period);
  }

  public int getAnimationPeriod() {
    return _graph.getAnimationPeriod();
  }

  public void setAnimated(boolean b) {
    _graph.setAnimated(b);
  }

  public boolean isAnimated() {
    return _graph.isAnimated();
  }

  /**
   * Listeners end up on the graph; synchronized locks this bean, not the graph.
   */
  public synchronized void removeLxContainerListener(LxContainerListener l) {
    _graph.removeContainerListener(l);
  }

  public synchronized void addLxContainerListener(LxContainerListener l) {
    _graph.addContainerListener(l);
  }

  public synchronized void removeLxAppearanceListener(LxAppearanceListener l) {
    _graph.removeAppearanceListener(l);
  }

  public synchronized void addLxAppearanceListener(LxAppearanceListener l) {
    _graph.addAppearanceListener(l);
   }

  public void setBlinking(boolean b) {
    _graph.setBlinking(b);
  }

  public boolean isBlinking() {
    return _graph.isBlinking();
  }

  public void setBlinkingPeriod(int i) {
    _graph.setBlinkingPeriod(i);
  }

  public int getBlinkingPeriod() {
    return _graph.getBlinkingPeriod();
  }

  public void setAntialiasingActivated(boolean b) {
    super.setAntialiasingActivated(b);
  }

  public boolean isAntialiasingActivated() {
    return super.isAntialiasingActivated();
  }

  /**
   * Writes only the default fields, matching the default read in readObject.
   */
  void writeObject( ObjectOutputStream stream ) throws IOException {
    stream.defaultWriteObject();
  }

  void readObject( ObjectInputStream stream ) throws ClassNotFoundException, IOException {
    stream.defaultReadObject();
  }
  
  public void setZoomLines(boolean b) {
    super.setZoomLines(b);
  }

  /**
   * Exposes the superclass getZoomLines value under an is-prefixed name.
   */
  public boolean isZoomLines() {
    return super.getZoomLines();
  }

}
