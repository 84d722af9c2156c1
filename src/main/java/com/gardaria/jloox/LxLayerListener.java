package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Receives the layer changes of a component.
 */
public interface LxLayerListener extends EventListener {
  void layerChanged(LxLayerEvent e);
}
