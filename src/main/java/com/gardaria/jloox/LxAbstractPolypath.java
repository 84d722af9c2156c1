package com.gardaria.jloox;

/**
 * A path element of any number of points.
 */
public abstract class LxAbstractPolypath extends LxPathElement {
  LxAbstractPolypath(String className, LxContainer container, boolean closed) {
    super(className, container, closed);
  }
}
