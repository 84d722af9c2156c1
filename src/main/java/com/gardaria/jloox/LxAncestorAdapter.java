package com.gardaria.jloox;

import java.io.Serializable;

/**
 * An LxAncestorListener that ignores every event; subclasses override what they need.
 */
public abstract class LxAncestorAdapter implements LxAncestorListener, Serializable {
  public LxAncestorAdapter() {
  }

  public void ancestorAdded(LxAncestorEvent e) {
  }

  public void ancestorMoved(LxAncestorEvent e) {
  }

  public void ancestorRemoved(LxAncestorEvent e) {
  }
}
