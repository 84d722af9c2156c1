package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

final class LayerListeners extends Listener implements EventListener, Serializable {
  /**
   * Call this method to notify all listeners that the layers have changed.
   */
  public void fireChanged(final LxComponent source, final LxLayers old_layers) {
    // Each fire builds one LxLayerEvent holding the previous layers, and every listener receives
    // that same event.
    fire(new Feeder() {
      public Object getEvent(Object context) {
        return new LxLayerEvent(source, old_layers);
      }

      public void fire(Object user, Object event) {
        ((LxLayerListener) user).layerChanged((LxLayerEvent) event);
      }
    });
  }
}
