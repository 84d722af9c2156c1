package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * The strokes and dash patterns elements are drawn with.
 */
public abstract class LxAbstractStyle {
  /**
   * The predefined dash patterns; 0 is a plain line.
   */
  private static final float[][] DASHES = {
    null, {6f, 6f}, {2f, 4f}, {12f, 4f, 2f, 4f}, {12f, 6f} };

  LxAbstractStyle() {
  }

  static float[] _getDashes(int style) {
    return (style > 0 && style < DASHES.length) ? DASHES[style] : null;
  }

  /**
   * A basic stroke; dashes that are empty or all zero give a plain line, and negative lengths count
   * as positive.
   */
  static Stroke _getStroke(float width, int cap, int join, float miterLimit, float[] dashes,
                           float phase) {
    float[] dash = null;
    if (dashes != null) {
      float sum = 0f;
      dash = new float[dashes.length];
      for (int i = 0; i < dashes.length; i++)
        sum += (dash[i] = Math.abs(dashes[i]));
      if (sum == 0f || dash.length == 0)
        dash = null;
    }
    return new BasicStroke(Math.max(width, 0f), cap, join, Math.max(miterLimit, 1f), dash, phase);
  }
}
