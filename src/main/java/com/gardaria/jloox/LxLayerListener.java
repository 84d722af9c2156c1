package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Receives the layer changes of a component.
 */
public interface LxLayerListener extends EventListener, Serializable {
  void layerChanged(LxLayerEvent e);
}
