/*
 * save and readTheme use one layout in the same order: a count, then for each entry its shape,
 * line paint and fill paint, then five offsets and an end-of-part mark. A shape is written as its
 * winding rule and its path segments, and _coordCount gives the number of coordinates for each
 * segment type. A paint is written as a kind number followed by that kind's values. The painting
 * bounds and the two work objects are not saved.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * A link theme: the seven shapes a custom link is drawn with (four corners, attachment, joint,
 * segment line; see LxAbstractLink.setCustomLinkTheme), their line and fill paints, the offsets,
 * and what the painting works out.
 */
final class CustomDrawInfo {
  /**
   * The three arrays run in parallel, so entry i of each belongs to the same shape. save takes its
   * count from _shapes, so the paint arrays must be at least that long.
   */
  GeneralPath[] _shapes;
  Paint[] _linePaint;
  Paint[] _fillPaint;
  double _cornerOffsetX, _cornerOffsetY;
  double _attachmentOffsetX, _attachmentOffsetY;
  double _customLinkJoinOffset;
  /**
   * The bounds of the last painting, shapes included.
   */
  Rectangle2D _customDrawBounds = null;
  /**
   * Work objects of the painting: an attachment's box and its transform.
   */
  GeneralPath _gpb = new GeneralPath();
  AffineTransform _atgpb = new AffineTransform();

  /**
   * Writes the shapes, paints and offsets. Colours, the library's gradients and textures are
   * kept; any other paint is written as none.
   */
  void save(OutputStream f) throws IOException {
    // The count comes first so that readTheme can size all three arrays before reading any entry.
    LxSaveUtils.writeInt(f, _shapes.length);
    for (int i = 0; i < _shapes.length; i++) {
      _writeShape(f, _shapes[i]);
      _writePaint(f, _linePaint[i]);
      _writePaint(f, _fillPaint[i]);
    }
    // readTheme reads these back one by one in this order, so the two lists must change together.
    double[] offsets = {_cornerOffsetX, _cornerOffsetY, _attachmentOffsetX, _attachmentOffsetY,
                        _customLinkJoinOffset};
    for (int i = 0; i < offsets.length; i++)
      LxSaveUtils.writeDouble(f, offsets[i]);
    LxSaveUtils.writeEndOfPart(f);
  }

  /**
   * Only the saved fields are filled in; _customDrawBounds stays null until the next painting.
   */
  static CustomDrawInfo readTheme(InputStream f, String version) throws IOException {
    CustomDrawInfo c = new CustomDrawInfo();
    int n = LxSaveUtils.readInt(f);
    c._shapes = new GeneralPath[n];
    c._linePaint = new Paint[n];
    c._fillPaint = new Paint[n];
    for (int i = 0; i < n; i++) {
      c._shapes[i] = _readShape(f);
      c._linePaint[i] = _readPaint(f);
      c._fillPaint[i] = _readPaint(f);
    }
    c._cornerOffsetX = LxSaveUtils.readDouble(f);
    c._cornerOffsetY = LxSaveUtils.readDouble(f);
    c._attachmentOffsetX = LxSaveUtils.readDouble(f);
    c._attachmentOffsetY = LxSaveUtils.readDouble(f);
    c._customLinkJoinOffset = LxSaveUtils.readDouble(f);
    LxSaveUtils.readEndOfPart(f);
    return c;
  }

  /**
   * The winding rule, then each segment as its type and coordinates, then -1; -2 for no shape.
   */
  private static void _writeShape(OutputStream f, GeneralPath s) throws IOException {
    // -2 cannot be confused with a winding rule, because Java's two rules are 0 and 1.
    if (s == null) {
      LxSaveUtils.writeInt(f, -2);
      return;
    }
    LxSaveUtils.writeInt(f, s.getWindingRule());
    double[] c = new double[6];
    // A null transform gives the path's own coordinates. Six doubles hold the largest segment, a
    // cubic.
    for (PathIterator pi = s.getPathIterator(null); !pi.isDone(); pi.next()) {
      int type = pi.currentSegment(c);
      LxSaveUtils.writeInt(f, type);
      // Only the coordinates the type uses are written: a SEG_QUADTO writes 4 doubles, and a
      // SEG_CLOSE writes none.
      for (int i = 0; i < _coordCount(type); i++)
        LxSaveUtils.writeDouble(f, c[i]);
    }
    // Segment types are 0 to 4, so -1 can safely end the list.
    LxSaveUtils.writeInt(f, -1);
  }

  private static GeneralPath _readShape(InputStream f) throws IOException {
    int rule = LxSaveUtils.readInt(f);
    if (rule == -2)
      return null;
    GeneralPath s = new GeneralPath(rule);
    double[] c = new double[6];
    // The coordinates are read into c before the switch, so each case can use them.
    for (int type = LxSaveUtils.readInt(f); type != -1; type = LxSaveUtils.readInt(f)) {
      for (int i = 0; i < _coordCount(type); i++)
        c[i] = LxSaveUtils.readDouble(f);
      switch (type) {
        case PathIterator.SEG_MOVETO: s.moveTo(c[0], c[1]); break;
        case PathIterator.SEG_LINETO: s.lineTo(c[0], c[1]); break;
        case PathIterator.SEG_QUADTO: s.quadTo(c[0], c[1], c[2], c[3]); break;
        case PathIterator.SEG_CUBICTO: s.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]); break;
        // SEG_CLOSE, which has no coordinates, ends up here.
        default: s.closePath();
      }
    }
    return s;
  }

  private static int _coordCount(int segmentType) {
    switch (segmentType) {
      case PathIterator.SEG_MOVETO:
      case PathIterator.SEG_LINETO: return 2;
      case PathIterator.SEG_QUADTO: return 4;
      case PathIterator.SEG_CUBICTO: return 6;
      // Both the writer and the reader rely on this 0 for SEG_CLOSE, so neither side writes or
      // reads coordinates for it.
      default: return 0;
    }
  }

  /**
   * A kind (0 none, 1 colour, 2 gradient, 3 radial gradient, 4 texture), then its values.
   */
  private static void _writePaint(OutputStream f, Paint p) throws IOException {
    // g holds the saved values of either library gradient, and is null for every other paint.
    Lx.GradientInfo g = (p instanceof Lx.JLooxGradientPaint) ? ((Lx.JLooxGradientPaint) p)._info
      : (p instanceof Lx.JLooxRadialGradientPaint) ? ((Lx.JLooxRadialGradientPaint) p)._info : null;
    if (p instanceof Color) {
      LxSaveUtils.writeInt(f, 1);
      LxSaveUtils.writeColor(f, (Color) p);
    } else if (g != null) {
      // Both gradient kinds write the same seven values. On reading, the radial kind ignores the
      // cyclic flag.
      LxSaveUtils.writeInt(f, (p instanceof Lx.JLooxGradientPaint) ? 2 : 3);
      LxSaveUtils.writeDouble(f, g._start_x);
      LxSaveUtils.writeDouble(f, g._start_y);
      LxSaveUtils.writeColor(f, g._fill_color);
      LxSaveUtils.writeDouble(f, g._end_x);
      LxSaveUtils.writeDouble(f, g._end_y);
      LxSaveUtils.writeColor(f, g._line_color);
      LxSaveUtils.writeBoolean(f, g._cyclic);
    } else if (p instanceof Lx.JLooxTexturePaint) {
      Lx.JLooxTexturePaint t = (Lx.JLooxTexturePaint) p;
      LxSaveUtils.writeInt(f, 4);
      // The PNG is encoded in memory first, so that its byte length can be written before the
      // bytes themselves.
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(t.getImage(), "png", png);
      LxSaveUtils.writeInt(f, png.size());
      png.writeTo(f);
      Rectangle2D r = t.getAnchorRect();
      double[] anchor = {r.getX(), r.getY(), r.getWidth(), r.getHeight()};
      for (int i = 0; i < anchor.length; i++)
        LxSaveUtils.writeDouble(f, anchor[i]);
    } else {
      // A null paint fails every instanceof test and also ends up as kind 0.
      LxSaveUtils.writeInt(f, 0);
    }
  }

  private static Paint _readPaint(InputStream f) throws IOException {
    int kind = LxSaveUtils.readInt(f);
    if (kind == 1)
      return LxSaveUtils.readColor(f);
    if (kind == 2 || kind == 3) {
      // The values were widened from floats when saved, so narrowing them here gives the same
      // values back.
      float x1 = (float) LxSaveUtils.readDouble(f), y1 = (float) LxSaveUtils.readDouble(f);
      Color c1 = LxSaveUtils.readColor(f);
      float x2 = (float) LxSaveUtils.readDouble(f), y2 = (float) LxSaveUtils.readDouble(f);
      Color c2 = LxSaveUtils.readColor(f);
      boolean cyclic = LxSaveUtils.readBoolean(f);
      // cyclic is read for both kinds to keep the stream in step, but only the linear gradient
      // uses it.
      return (kind == 2) ? Lx.getGradientPaint(x1, y1, c1, x2, y2, c2, cyclic)
        : Lx.getRadialGradientPaint(x1, y1, c1, x2, y2, c2);
    }
    if (kind == 4) {
      byte[] png = new byte[LxSaveUtils.readInt(f)];
      // readFully either fills the whole array or throws EOFException, where a plain read could
      // return fewer bytes. The next reads then continue right after the image.
      new DataInputStream(f).readFully(png);
      double x = LxSaveUtils.readDouble(f), y = LxSaveUtils.readDouble(f);
      double w = LxSaveUtils.readDouble(f), h = LxSaveUtils.readDouble(f);
      return new Lx.JLooxTexturePaint(ImageIO.read(new ByteArrayInputStream(png)),
                                      new Rectangle2D.Double(x, y, w, h));
    }
    // Kind 0 and any unknown kind both give no paint.
    return null;
  }
}
