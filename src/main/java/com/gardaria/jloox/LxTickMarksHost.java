package com.gardaria.jloox;

import java.util.Enumeration;

/**
 * An element that draws tick marks.
 */
public interface LxTickMarksHost {
  void addTickMarks(LxTickMarks marks);

  void removeTickMarks(LxTickMarks marks);

  /**
   * The LxTickMarks of the element, or null.
   */
  Enumeration getTickMarks();
}
