package com.gardaria.jloox;

import java.awt.Font;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * The library's defaults and shared helpers.
 */
public class Lx {
  private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);
  private static boolean _styleListenerActivated = true;

  private Lx() {
  }

  public static Font getDefaultFont() {
    return DEFAULT_FONT;
  }

  /**
   * No arrow.
   */
  public static int getDefaultLineArrow() {
    return 0;
  }

  public static Image getImage(URL url) throws IOException {
    return ImageIO.read(url);
  }

  /**
   * While deactivated, style changes of elements (colours, paints, dashes) are not reported to
   * their listeners.
   */
  public static void setStyleListenerActivated(boolean activated) {
    _styleListenerActivated = activated;
  }

  static boolean isStyleListenerActivated() {
    return _styleListenerActivated;
  }
}
