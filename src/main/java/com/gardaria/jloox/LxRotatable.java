package com.gardaria.jloox;

/**
 * A component that turns about a point.
 */
public interface LxRotatable {
  /**
   * Turns the component by angle radians, clockwise on the screen, about (x, y), given where the
   * component's center is given.
   */
  void rotate(double angle, double x, double y);
}
