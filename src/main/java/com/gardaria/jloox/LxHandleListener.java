package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Receives the moves of a handle on its component.
 */
public interface LxHandleListener extends EventListener, Serializable {
  void handleMoved(LxHandleEvent e);
}
