/*
 * A listener that does nothing: each of the six component callbacks has an empty body, so a
 * subclass overrides only the events it needs and ignores the rest.
 */
package com.gardaria.jloox;

import java.io.Serializable;

/**
 * An LxComponentListener that ignores every event; subclasses override what they need.
 */
public abstract class LxComponentAdapter implements LxComponentListener, Serializable {
  public LxComponentAdapter() {
  }

  public void componentHidden(LxComponentEvent e) {
  }

  public void componentMorphed(LxComponentEvent e) {
  }

  public void componentMoved(LxComponentEvent e) {
  }

  public void componentResized(LxComponentEvent e) {
  }

  public void componentShown(LxComponentEvent e) {
  }

  public void componentZoomableChanged(LxComponentEvent e) {
  }
}
