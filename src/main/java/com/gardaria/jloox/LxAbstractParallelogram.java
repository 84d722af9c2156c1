package com.gardaria.jloox;

/**
 * A closed path element of four points.
 */
public abstract class LxAbstractParallelogram extends LxPathElement {
  LxAbstractParallelogram(String className, LxContainer container) {
    super(className, container, true);
  }
}
