/*
 * A rectangle component, built with or without a container, then post-initialized.
 */
package com.gardaria.jloox;

/**
 * A rectangle.
 */
public class LxRectangle extends LxAbstractRectangle {
  public LxRectangle() {
    this(null);
  }

  public LxRectangle(LxContainer container) {
    super("LxRectangle", container);
    _postInitialize();
  }
}
