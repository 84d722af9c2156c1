package com.gardaria.jloox;

/**
 * An element with arrow heads: bit 1 at the start, bit 2 at the end, bit 4 filled; 8 and 12 put
 * one head in the middle of the last segment.
 */
public interface LxArrowElement {
  int getLineArrow();

  void setLineArrow(int arrow);
}
