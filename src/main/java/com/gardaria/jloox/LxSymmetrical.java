package com.gardaria.jloox;

/**
 * A component that can be turned over in its bounds.
 */
public interface LxSymmetrical {
  /**
   * Turns the component upside down.
   */
  void flip();

  /**
   * Turns the component left to right.
   */
  void mirror();
}
