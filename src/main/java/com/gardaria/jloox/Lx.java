package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * The library's defaults and shared helpers.
 */
public class Lx {
  private static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);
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

  /**
   * A linear gradient from color1 at (x1, y1) to color2 at (x2, y2), repeated beyond them when
   * cyclic.
   */
  public static Paint getGradientPaint(float x1, float y1, Color color1, float x2, float y2, Color color2,
                                       boolean cyclic) {
    return new JLooxGradientPaint(new GradientInfo(x1, y1, color1, x2, y2, color2, cyclic));
  }

  /**
   * A radial gradient from color1 at the center (x1, y1) to color2 at (x2, y2) and beyond.
   */
  public static Paint getRadialGradientPaint(float x1, float y1, Color color1, float x2, float y2,
                                             Color color2) {
    return new JLooxRadialGradientPaint(new GradientInfo(x1, y1, color1, x2, y2, color2, false));
  }

  /**
   * What a gradient is made of, kept so that it can be moved and saved.
   */
  static final class GradientInfo {
    final float _start_x, _start_y, _end_x, _end_y;
    final Color _fill_color, _line_color;
    final boolean _cyclic;

    GradientInfo(float x1, float y1, Color color1, float x2, float y2, Color color2, boolean cyclic) {
      _start_x = x1;
      _start_y = y1;
      _fill_color = color1;
      _end_x = x2;
      _end_y = y2;
      _line_color = color2;
      _cyclic = cyclic;
    }
  }

  public static final class JLooxGradientPaint extends GradientPaint {
    final GradientInfo _info;

    JLooxGradientPaint(GradientInfo i) {
      super(i._start_x, i._start_y, i._fill_color, i._end_x, i._end_y, i._line_color, i._cyclic);
      _info = i;
    }
  }

  /**
   * Paints through a java.awt.RadialGradientPaint, which cannot be extended.
   */
  public static final class JLooxRadialGradientPaint implements Paint {
    final GradientInfo _info;
    private final RadialGradientPaint _paint;

    JLooxRadialGradientPaint(GradientInfo i) {
      _info = i;
      _paint = new RadialGradientPaint(i._start_x, i._start_y,
                                       (float) Point2D.distance(i._start_x, i._start_y, i._end_x, i._end_y),
                                       new float[] {0f, 1f}, new Color[] {i._fill_color, i._line_color});
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
      return _paint.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
      return _paint.getTransparency();
    }
  }

  /**
   * An image repeated from the anchor rectangle.
   */
  public static final class JLooxTexturePaint extends TexturePaint {
    public JLooxTexturePaint(BufferedImage image, Rectangle2D anchor) {
      super(image, anchor);
    }
  }
}
