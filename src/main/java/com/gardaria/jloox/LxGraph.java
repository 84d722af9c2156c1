package com.gardaria.jloox;

/**
 * A graph of components.
 */
public class LxGraph extends LxAbstractGraph {
  /**
   * Set while a file is read into the graph.
   */
  boolean _isReading = false;

  public LxGraph() {
  }
}
