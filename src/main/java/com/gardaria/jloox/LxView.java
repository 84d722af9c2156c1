package com.gardaria.jloox;

/**
 * A view of a graph, as LxAbstractGraph.addView makes it.
 */
public class LxView extends LxAbstractView {
  public LxView() {
  }
}
