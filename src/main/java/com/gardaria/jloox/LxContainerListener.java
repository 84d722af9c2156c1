package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Receives the children added to, removed from and restacked in a container.
 */
public interface LxContainerListener extends EventListener, Serializable {
  void componentAdded(LxContainerEvent e);

  void componentRemoved(LxContainerEvent e);

  void componentRestacked(LxContainerEvent e);
}
