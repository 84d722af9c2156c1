package com.gardaria.jloox;

import java.io.Serializable;

/**
 * An LxHandleListener that ignores every event; subclasses override what they need.
 */
public abstract class LxHandleAdapter implements LxHandleListener, Serializable {
  public LxHandleAdapter() {
  }

  public void handleMoved(LxHandleEvent e) {
  }
}
