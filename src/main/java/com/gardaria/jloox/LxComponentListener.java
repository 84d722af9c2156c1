package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Receives the changes of a component's place, shape, visibility and zoomability.
 */
public interface LxComponentListener extends EventListener, Serializable {
  void componentHidden(LxComponentEvent e);

  void componentMorphed(LxComponentEvent e);

  void componentMoved(LxComponentEvent e);

  void componentResized(LxComponentEvent e);

  void componentShown(LxComponentEvent e);

  void componentZoomableChanged(LxComponentEvent e);
}
