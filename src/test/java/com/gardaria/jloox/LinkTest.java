/*
 * Tests LxLink: path ends that follow rectangle handles as the rectangles move or resize, and
 * links that read back attached to the same handles. Other tests cover orthogonal routing, ends
 * placed on outlines, links removed with their components, label placement, and custom themes
 * taken from a JLX file or set directly. Theme tests paint a view and count pure red or green
 * pixels in chosen rectangles. Tests that read themes swap in an empty ThemeRepository in the
 * shared static field and restore it in a finally block. The last test creates links by simulated
 * mouse drags.
 */
package com.gardaria.jloox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

/**
 * Links between components and links created by a drag.
 */
public class LinkTest {
  /**
   * The rectangle is 40 x 20 and is built with the graph's constructor. The tests rely on that to
   * put it in the graph, so a link added after two of them sits at index 2.
   */
  static LxRectangle rect(LxGraph graph, double x, double y) {
    LxRectangle r = new LxRectangle(graph);
    r.setBounds(x, y, 40, 20);
    return r;
  }

  /**
   * Saves to memory and reads into a new graph, a JLX round trip with no file.
   */
  static LxGraph readBack(LxGraph graph) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    graph.saveAsJLX(out);
    LxGraph copy = new LxGraph();
    copy.readFromJLX(new ByteArrayInputStream(out.toByteArray()));
    return copy;
  }

  @Test
  public void linkFollowsItsComponentsAndReadsBack() throws Exception {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = rect(graph, 10, 10), r2 = rect(graph, 150, 100);
    // With r1 at (10, 10), handle 6 is expected at (50, 20), the middle of its right edge. With r2
    // at (150, 100), handle 2 is expected at (150, 110), the middle of its left edge.
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    graph.add(link);
    assertEquals(new Point2D.Double(50, 20), link.getPathPoint(0));
    assertEquals(new Point2D.Double(150, 110), link.getPathPoint(1));

    // Moving r1 by (20, 30) carries point 0 to (70, 50). Resizing r2 to 60 x 40 keeps its left
    // edge at 150 and puts the middle at 100 + 40 / 2 = 120.
    r1.setLocation(30, 40);
    assertEquals(new Point2D.Double(70, 50), link.getPathPoint(0));
    r2.setSize(60, 40);
    assertEquals(new Point2D.Double(150, 120), link.getPathPoint(1));

    LxGraph copy = readBack(graph);
    LxLink read = (LxLink) copy.getComponent(2);
    // assertSame requires the read link to hold the very handle objects of the read rectangles, so
    // moving the copy's rectangle below still drags the link.
    assertSame(copy.getComponent(0).getHandle(6), read.getHandle1());
    assertSame(copy.getComponent(1).getHandle(2), read.getHandle2());
    copy.getComponent(1).setLocation(200, 200);
    assertEquals(new Point2D.Double(200, 220), read.getPathPoint(1));
  }

  @Test
  public void automaticOrthogonalLinkKeepsRightAngles() {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = rect(graph, 10, 10), r2 = rect(graph, 150, 100);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    graph.add(link);
    // The link type is changed while the link is in the graph, and both rectangles then move. The
    // expected ends are r1's handle 6 at (0 + 40, 100 + 10) and r2's handle 2 at (120, 180 + 10).
    link.setLinkType(LxAbstractLink.LINK_AUTOMATIC_ORTHOGONAL);
    r2.setLocation(120, 180);
    r1.setLocation(0, 100);
    assertEquals(new Point2D.Double(40, 110), link.getPathPoint(0));
    assertEquals(new Point2D.Double(120, 190), link.getPathPoint(link.getPathPointCount() - 1));
    // Every pair of consecutive points shares x or y, so each segment is horizontal or vertical.
    for (int i = 1; i < link.getPathPointCount(); i++) {
      Point2D a = link.getPathPoint(i - 1), b = link.getPathPoint(i);
      assertTrue("segment " + i, a.getX() == b.getX() || a.getY() == b.getY());
    }
  }

  @Test
  public void startOnBorderEndsOnTheOutline() {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = rect(graph, 10, 10), r2 = rect(graph, 150, 10);
    LxLink link = new LxLink(r1.getHandle(0), r2.getHandle(0));
    graph.add(link);
    // Both ends use handle 0. In both layouts the expected points lie on the line joining the
    // rectangles' centres, where it crosses each outline. Side by side, the centres (30, 20) and
    // (170, 20) give (50, 20) and (150, 20). Stacked, the centres (30, 20) and (30, 110) give r1's
    // bottom (30, 30) and r2's top (30, 100).
    link.setStartOnBorder(true);
    assertEquals(new Point2D.Double(50, 20), link.getPathPoint(0));
    assertEquals(new Point2D.Double(150, 20), link.getPathPoint(1));
    r2.setLocation(10, 100);
    assertEquals(new Point2D.Double(30, 30), link.getPathPoint(0));
    assertEquals(new Point2D.Double(30, 100), link.getPathPoint(1));
  }

  @Test
  public void removingALinkedComponentRemovesTheLink() {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = rect(graph, 10, 10), r2 = rect(graph, 150, 10), r3 = rect(graph, 150, 100);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    graph.add(link);
    graph.add(new LxLink(r1.getHandle(6), r3.getHandle(2)));
    // Five components: r1, r2, r3 and two links. Removing r2 takes its link too, leaving three.
    // Removing r1 then takes the second link, leaving only r3.
    graph.remove(r2);
    assertEquals(3, graph.getComponentCount());
    assertFalse(graph.getComponentIndex(link) >= 0);
    graph.remove(r1);
    assertEquals(1, graph.getComponentCount());
    assertSame(r3, graph.getComponent(0));
  }

  @Test
  public void centeredLabelSitsInTheMiddleOfItsSegment() {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = rect(graph, 10, 10), r2 = rect(graph, 150, 100);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    graph.add(link);
    // A bend at index 1 gives the path (50, 20), (100, 20), (150, 110).
    link.insertPath(100, 20, 1);
    link.setLabel("middle");
    link.setLabelPosition(LxAbstractLink.LABEL_POSITION_CENTER);
    link.setLabelSegment(2);
    link.setLabelHAlign(LxAbstractLink.LABEL_HALIGN_CENTER);
    link.setLabelVAlign(LxAbstractLink.LABEL_VALIGN_CENTER);
    link.updateLabel();
    // segment 2 runs from (100, 20) to (150, 110)
    Point2D p = link._getLabelCoordinates();
    // The label coordinates are relative to the link's centre, so adding the centre gives the
    // segment midpoint ((100 + 150) / 2, (20 + 110) / 2) = (125, 65).
    assertEquals(125, link.getCenterX() + p.getX(), 1e-9);
    assertEquals(65, link.getCenterY() + p.getY(), 1e-9);
    assertTrue(link.getLabelBounds().contains(125, 65));
    assertTrue(link.getStrokedBounds2D().contains(link.getLabelBounds()));
  }

  static File themeFile() throws Exception {
    return themeFile(false);
  }

  /** A theme file: four corners, red attachment, joint and green segment line, by name. */
  static File themeFile(boolean onlyLine) throws Exception {
    // Indices 0 to 3 are 12 x 12 corner rectangles, 4 and 5 are 12 x 12 circles, and 6 is a 30 x 4
    // rectangle. onlyLine starts the loop at 6, so only the line part is written. Only index 4 is
    // filled red; all others are green.
    LxGraph theme = new LxGraph();
    String[] names = {"UL", "UR", "LL", "LR", "A", "J", "L"};
    for (int i = onlyLine ? 6 : 0; i < names.length; i++) {
      LxElement e = (i == 4 || i == 5) ? new LxCircle() : new LxRectangle();
      theme.add(e);
      e.setBounds(0, 0, i == 6 ? 30 : 12, i == 6 ? 4 : 12);
      e.setName(names[i]);
      e.setLineColor(Color.black);
      e.setPaint(i == 4 ? Color.red : Color.green);
    }
    // The file is removed when the JVM exits, not after each test.
    File file = File.createTempFile("theme", ".jlx");
    file.deleteOnExit();
    theme.save(file.getPath());
    return file;
  }

  @Test
  public void themeFromAJLXFilePaintsTheLinkAndReadsBack() throws Exception {
    File file = themeFile();
    LxGraph graph = new LxGraph();
    LxRectangle r1 = rect(graph, 10, 10), r2 = rect(graph, 150, 10);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    graph.add(link);
    LxAbstractView view = graph.addView();
    BufferedImage plain = ViewTest.paint(view, 220, 60);
    link.setCustomLinkThemeFromJLX(file.getPath());
    assertTrue(link.isCustomLink());
    BufferedImage themed = ViewTest.paint(view, 220, 60);
    // the red attachments sit on both ends of the link, the green line between them
    assertEquals(0, red(plain, new Rectangle(40, 10, 120, 20)));
    assertTrue(red(themed, new Rectangle(40, 10, 20, 20)) > 10);
    assertTrue(red(themed, new Rectangle(140, 10, 20, 20)) > 10);
    assertTrue(green(themed, new Rectangle(60, 15, 80, 10)) > 10);

    // read in a fresh run: the repository holds none of this run's themes
    ThemeRepository shared = LxAbstractLink._themeRepository;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    graph.saveAsJLX(out);
    LxAbstractLink._themeRepository = new ThemeRepository();
    try {
      LxGraph copy = new LxGraph();
      copy.readFromJLX(new ByteArrayInputStream(out.toByteArray()));
      LxLink read = (LxLink) copy.getComponent(2);
      assertTrue(read.isCustomLink());
      // Seven shapes, one for each named part of the theme file. Fill 4 is red, like part "A".
      assertEquals(7, read.getCustomLinkShapes().length);
      assertEquals(Color.red, read.getCustomLinkFillPaint()[4]);
      BufferedImage image = ViewTest.paint(copy.addView(), 220, 60);
      assertTrue(red(image, new Rectangle(40, 10, 20, 20)) > 10);
      assertTrue(red(image, new Rectangle(140, 10, 20, 20)) > 10);
    } finally {
      LxAbstractLink._themeRepository = shared;
    }
  }

  @Test
  public void aThemeOfOnlyALinePaintsJointsCornersAndEndsAsNothing() throws Exception {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = rect(graph, 10, 10), r2 = rect(graph, 150, 100);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    graph.add(link);
    // The bend at (100, 60) makes two slanted segments. The green count covers the area between
    // the two rectangles.
    link.insertPath(100, 60, 1);
    link.setCustomLinkThemeFromJLX(themeFile(true).getPath());
    LxAbstractView view = graph.addView();
    assertTrue(green(ViewTest.paint(view, 220, 140), new Rectangle(50, 20, 100, 90)) > 10);
    // at right angles the bends are corners
    link.replacePath(100, 20, 1);
    link.insertPath(100, 110, 2);
    link.setLinkType(LxAbstractLink.LINK_ORTHOGONAL);
    assertTrue(green(ViewTest.paint(view, 220, 140), new Rectangle(95, 25, 10, 80)) > 10);
  }

  @Test
  public void aLabelledLinkAddedToAGraphCopiesItsLabel() {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = rect(graph, 10, 10), r2 = rect(graph, 150, 100);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    link.setLabel("copied");
    graph.add(link);
    // The label was set before the link joined the graph and must survive both the add and the
    // clone.
    assertEquals("copied", ((LxLink) link.clone()).getLabel());
  }

  @Test
  public void themePaintsOfEachKindReadBack() throws Exception {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = rect(graph, 10, 10), r2 = rect(graph, 150, 10);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    graph.add(link);
    // Seven 8 x 6 ellipses, one for each theme part. They are given with line paints all null and
    // one fill paint of each kind: a plain colour, a cyclic linear gradient, a radial gradient, a
    // texture, and nulls.
    GeneralPath[] shapes = new GeneralPath[7];
    for (int i = 0; i < shapes.length; i++)
      shapes[i] = new GeneralPath(new Ellipse2D.Double(0, 0, 8, 6));
    BufferedImage tile = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
    // One pixel of the 2 x 2 tile is set, and the read texture must give back that same ARGB value
    // at (1, 0).
    tile.setRGB(1, 0, 0xff0000ff);
    Paint[] fill = {Color.red, Lx.getGradientPaint(0, 0, Color.red, 8, 0, Color.blue, true),
                    Lx.getRadialGradientPaint(4, 3, Color.white, 8, 3, Color.green),
                    new Lx.JLooxTexturePaint(tile, new Rectangle(0, 0, 2, 2)), null, null, null};
    link.setCustomLinkTheme(shapes, new Paint[7], fill);
    link.setCustomLinkJointOffset(3);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    graph.saveAsJLX(out);
    ThemeRepository shared = LxAbstractLink._themeRepository;
    LxAbstractLink._themeRepository = new ThemeRepository();
    try {
      LxGraph copy = new LxGraph();
      copy.readFromJLX(new ByteArrayInputStream(out.toByteArray()));
      LxLink read = (LxLink) copy.getComponent(2);
      Paint[] p = read.getCustomLinkFillPaint();
      assertEquals(Color.red, p[0]);
      Lx.GradientInfo g = ((Lx.JLooxGradientPaint) p[1])._info;
      // The linear gradient must come back with end x 8, cyclic, and its end colour blue held in
      // _line_color.
      assertTrue(g._end_x == 8 && g._cyclic && Color.blue.equals(g._line_color));
      assertEquals(Color.green, ((Lx.JLooxRadialGradientPaint) p[2])._info._line_color);
      assertEquals(0xff0000ff, ((Lx.JLooxTexturePaint) p[3]).getImage().getRGB(1, 0));
      assertEquals(null, p[4]);
      assertEquals(shapes[6].getBounds2D(), read.getCustomLinkShapes()[6].getBounds2D());
      assertEquals(3, read.getCustomLinkJointOffset(), 0);
    } finally {
      LxAbstractLink._themeRepository = shared;
    }
  }

  static int red(BufferedImage image, Rectangle r) {
    return count(image, r, 0xff0000);
  }

  static int green(BufferedImage image, Rectangle r) {
    return count(image, r, 0x00ff00);
  }

  /**
   * Scans x from r.x up to but not including r.x + r.width, and likewise y. The mask drops alpha,
   * so any opacity counts. The rectangle must lie inside the image, or getRGB throws.
   */
  private static int count(BufferedImage image, Rectangle r, int rgb) {
    int n = 0;
    for (int x = r.x; x < r.x + r.width; x++)
      for (int y = r.y; y < r.y + r.height; y++)
        if ((image.getRGB(x, y) & 0xffffff) == rgb)
          n++;
    return n;
  }

  @Test
  public void dragFromHandleToHandleAddsALink() {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = rect(graph, 10, 10), r2 = rect(graph, 150, 100);
    LxAbstractView view = graph.addView();
    view.setSize(300, 200);
    view.setEditMode(LxAbstractView.EDITOR_MODE);
    // The press at (51, 21) is a pixel off r1's handle 6 at (50, 20). The release at (149, 109) is
    // a pixel off r2's handle 2 at (150, 110). Orthogonal creation is expected to give
    // LINK_ORTHOGONAL.
    LxLink.createInteractively(view, LxAbstractLink.ORTHOGONAL_CREATION);
    ViewTest.mouse(view, MouseEvent.MOUSE_PRESSED, 51, 21);
    ViewTest.mouse(view, MouseEvent.MOUSE_DRAGGED, 100, 60);
    ViewTest.mouse(view, MouseEvent.MOUSE_RELEASED, 149, 109);
    assertEquals(3, graph.getComponentCount());
    LxLink link = (LxLink) graph.getComponent(2);
    assertSame(r1.getHandle(6), link.getHandle1());
    assertSame(r2.getHandle(2), link.getHandle2());
    assertEquals(LxAbstractLink.LINK_ORTHOGONAL, link.getLinkType());
    // a drag that does not end on a handle adds nothing
    LxAbstractLink.createInteractively(LxLink.class, view);
    ViewTest.mouse(view, MouseEvent.MOUSE_PRESSED, 51, 21);
    ViewTest.mouse(view, MouseEvent.MOUSE_RELEASED, 100, 150);
    assertEquals(3, graph.getComponentCount());
    assertNotNull(link.getGraph());
  }
}
