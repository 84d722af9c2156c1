package com.gardaria.jloox;

/**
 * A circle, or an ellipse.
 */
public class LxCircle extends LxAbstractCircle {
  public LxCircle() {
    super("LxCircle", null);
    _postInitialize();
  }
}
