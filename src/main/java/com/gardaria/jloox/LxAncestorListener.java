package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Receives the changes of a component or of the containers above it.
 */
public interface LxAncestorListener extends EventListener, Serializable {
  void ancestorAdded(LxAncestorEvent e);

  void ancestorMoved(LxAncestorEvent e);

  void ancestorRemoved(LxAncestorEvent e);
}
