package com.gardaria.jloox;

/**
 * A group of components that move, scale and turn together.
 */
public class LxGroup extends LxAbstractGroup {
  public LxGroup() {
    this(null);
  }

  public LxGroup(LxContainer container) {
    super("LxGroup", container);
    _postInitialize();
  }
}
