package com.gardaria.jloox;

import java.io.Serializable;
import java.util.BitSet;

/**
 * A set of numbered layers, each on or off and each with a name. A new set has layer 0 on.
 */
public class LxLayers implements Cloneable, Serializable {
  private BitSet _on = new BitSet();
  private Storage _names = new Storage();

  public LxLayers() {
    _on.set(0);
  }

  /**
   * One more than the highest layer that is on or named.
   */
  public int getLayerCount() {
    return Math.max(_on.length(), _names.size());
  }

  public boolean getLayer(int layer) {
    return _on.get(layer);
  }

  public void setLayer(int layer, boolean on) {
    _on.set(layer, on);
  }

  /**
   * An unnamed layer is named by its number.
   */
  public String getLayerName(int layer) {
    String name = layer < _names.size() ? (String) _names.elementAt(layer) : null;
    return name != null ? name : String.valueOf(layer);
  }

  public void setLayerName(int layer, String name) {
    if (layer >= _names.size())
      _names.setSize(layer + 1);
    _names.setElementAt(name, layer);
  }

  /**
   * True when a layer is on in both sets.
   */
  public boolean intersects(LxLayers layers) {
    return layers != null && _on.intersects(layers._on);
  }

  public Object clone() {
    try {
      LxLayers layers = (LxLayers) super.clone();
      layers._on = (BitSet) _on.clone();
      layers._names = (Storage) _names.clone();
      return layers;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.getMessage());
    }
  }
}
