package com.gardaria.jloox;

import java.util.EventObject;

/**
 * A change of the layers of a component, with the layers it had before.
 */
public class LxLayerEvent extends EventObject {
  private final LxLayers _oldLayers;

  public LxLayerEvent(LxComponent source, LxLayers oldLayers) {
    super(source);
    _oldLayers = oldLayers;
  }

  LxLayers _getOldLayers() {
    return _oldLayers;
  }
}
