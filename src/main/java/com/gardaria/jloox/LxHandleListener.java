package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Receives the moves of a handle on its component.
 */
public interface LxHandleListener extends EventListener {
  void handleMoved(LxHandleEvent e);
}
