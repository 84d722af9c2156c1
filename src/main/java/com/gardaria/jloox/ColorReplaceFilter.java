package com.gardaria.jloox;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

class ColorReplaceFilter extends RGBImageFilter {
  private final Color foreground;


  ColorReplaceFilter(Color fc) {
    foreground = fc;
    // Filtering the palette of an indexed image is valid because filterRGB ignores x and y.
    this.canFilterIndexColorModel = true;
  }

  /**
   * Simple filter defined just to replace the Color.black pixels with foreground color
   */
  public int filterRGB(int x, int y, int rgb) {
    // Only an exact match on opaque black is replaced; translucent or near-black pixels are kept.
    if (rgb == Color.black.getRGB())
      rgb = foreground.getRGB();

    return rgb;
  }
}
