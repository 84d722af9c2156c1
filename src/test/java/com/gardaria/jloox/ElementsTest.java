/*
 * Exercises drawing elements and JLX files: polyline edits undone and redone through an
 * UndoManager that listens to the graph, a mixed drawing saved and read back and compared
 * component by component, polylines built from a rectangle's or a circle's outline, mirroring and
 * flipping, and reads of a malformed, a missing and a truncated file. Each test builds its own
 * LxGraph. Files go in a folder the rule creates before each test and removes after it.
 */
package com.gardaria.jloox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.undo.UndoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The drawing elements and JLX files.
 */
public class ElementsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void polylineEditsUndoAndRedo() {
    LxGraph graph = new LxGraph();
    UndoManager undo = new UndoManager();
    // The UndoManager receives the graph's undoable edits, and the polyline's edits below are made
    // only after it joins that graph.
    graph.addUndoableEditListener(undo);
    LxPolyline p = new LxPolyline(new double[] {0, 0, 50, 0, 50, 50});
    graph.add(p);
    p.setLineArrow(3);
    // Point 1 moves from (50, 0) to (80, 20), so the x extent grows from 0..50 to 0..80 and the
    // width becomes 80.
    p.replacePath(80, 20, 1);
    assertEquals(new Point2D.Double(80, 20), p.getPathPoint(1));
    assertEquals(80, p.getWidth(), 1e-9);
    // Each undo reverses one edit, the latest first: this one the path change, the next the arrow
    // change, back to the 0 a new polyline is expected to have. The redos then replay both edits
    // in their first order.
    undo.undo();
    assertEquals(new Point2D.Double(50, 0), p.getPathPoint(1));
    assertEquals(50, p.getWidth(), 1e-9);
    undo.undo();
    assertEquals(0, p.getLineArrow());
    undo.redo();
    undo.redo();
    assertEquals(3, p.getLineArrow());
    assertEquals(new Point2D.Double(80, 20), p.getPathPoint(1));
  }

  /**
   * Turns layer 0 off and the given layer on, naming it "L" plus its number, so a read can be
   * checked for both states and for the name.
   */
  private static LxLayers layers(int layer) {
    LxLayers l = new LxLayers();
    l.setLayer(0, false);
    l.setLayer(layer, true);
    l.setLayerName(layer, "L" + layer);
    return l;
  }

  @Test
  public void graphSavedAndReadGivesTheSameDrawing() throws Exception {
    LxGraph graph = new LxGraph();
    LxPolyline poly = new LxPolyline(new double[] {10, 10, 60, 30, 20, 80});
    poly.setName("poly");
    poly.setClosed(true);
    poly.setLineArrow(6);
    poly.setPaint(Color.yellow);
    poly.setLineDashes(new float[] {4, 2});
    // A rectangle given the graph in its constructor is never passed to graph.add, yet it is
    // expected back from the file, first in component order.
    LxRectangle rect = new LxRectangle(graph);
    rect.setName("rect");
    rect.setBounds(100, 20, 40, 30);
    rect.setLineColor(Color.red);
    rect.setLineThickness(3);
    rect.setLayers(layers(2));
    LxCircle circle = new LxCircle();
    circle.setName("circle");
    circle.setBounds(150, 100, 20, 20);
    circle.setPaint(Color.green);
    LxText text = new LxText();
    text.setName("text");
    text.setText("Hello");
    text.setFont(new Font("Serif", Font.BOLD, 20));
    text.setLocation(30, 150);
    text.rotate(0.5);
    LxMarker marker = new LxMarker();
    marker.setName("marker");
    marker.setCenter(200, 200);
    marker.setMarkerStyle(LxMarker.MARKER_CROSS);
    marker.setZoomable(false);
    LxPolyline inGroup = new LxPolyline(new double[] {300, 300, 340, 320});
    inGroup.setName("inGroup");
    LxRectangle inGroup2 = new LxRectangle();
    inGroup2.setName("inGroup2");
    inGroup2.setBounds(320, 280, 10, 10);
    graph.add(poly);
    graph.add(circle);
    graph.add(text);
    graph.add(marker);
    LxGroup group = new LxGroup();
    group.setName("group");
    graph.add(group);
    group.add(inGroup);
    group.add(inGroup2);

    String path = new File(tmp.getRoot(), "drawing.jlx").getPath();
    graph.save(path);
    LxGraph read = new LxGraph();
    read.read(path);

    // Components are compared by index, so reading must keep the saved order as well as each
    // class, name, bounds and zoomable flag.
    assertEquals(graph.getComponentCount(), read.getComponentCount());
    for (int i = 0; i < graph.getComponentCount(); i++) {
      LxComponent a = graph.getComponent(i), b = read.getComponent(i);
      assertEquals(a.getClass(), b.getClass());
      assertEquals(a.getName(), b.getName());
      assertEquals(a.getBounds2D(), b.getBounds2D());
      assertEquals(a.isZoomable(), b.isZoomable());
    }
    LxPolyline poly2 = (LxPolyline) read.getComponent("poly");
    assertArrayEquals(poly.getPathPoints(), poly2.getPathPoints());
    assertTrue(poly2.isClosed());
    assertEquals(6, poly2.getLineArrow());
    assertEquals(Color.yellow, poly2.getPaint());
    assertArrayEquals(new float[] {4, 2}, poly2.getLineDashes(), 0f);
    LxRectangle rect2 = (LxRectangle) read.getComponent("rect");
    assertEquals(Color.red, rect2.getLineColor());
    assertEquals(3f, rect2.getLineThickness(), 0f);
    assertTrue(rect2.getLayers().getLayer(2));
    assertEquals("L2", rect2.getLayers().getLayerName(2));
    assertTrue(!rect2.getLayers().getLayer(0));
    LxText text2 = (LxText) read.getComponent("text");
    assertEquals("Hello", text2.getText());
    assertEquals(new Font("Serif", Font.BOLD, 20), text2.getFont());
    assertEquals(0.5, text2.getAngle(), 1e-12);
    assertEquals(LxMarker.MARKER_CROSS, ((LxMarker) read.getComponent("marker")).getMarkerStyle());
    LxGroup group2 = (LxGroup) read.getComponent("group");
    assertEquals(2, group2.getComponentCount());
    LxComponent inGroupRead = group2.getComponent("inGroup2");
    // inGroup2 was placed at 320, 280 with size 10. Its centre, mapped to graph coordinates, must
    // land at x = 320 + 10 / 2 = 325, so neither grouping nor reading shifts it.
    assertEquals(325, inGroupRead._toGraph(inGroupRead.getCenterX(), inGroupRead.getCenterY()).getX(), 1e-9);
  }

  @Test
  public void polylineFollowsTheOutlineOfARectangleAndACircle() {
    LxRectangle r = new LxRectangle();
    r.setBounds(10, 20, 30, 40);
    // Bounds 10, 20, 30, 40 give a closed path through the corners (10, 20), (40, 20), (40, 60),
    // (10, 60), in that order.
    LxPolyline p = new LxPolyline(r, 10.0);
    assertTrue(p.isClosed());
    assertArrayEquals(new Point2D[] {new Point2D.Double(10, 20), new Point2D.Double(40, 20),
                                     new Point2D.Double(40, 60), new Point2D.Double(10, 60)},
                      p.getPathPoints());
    LxCircle c = new LxCircle();
    c.setBounds(0, 0, 100, 100);
    // The circle is centred at (50, 50) with radius 50. 36 points are expected, each exactly on
    // the circle, and their bounds must equal the circle's, so points fall on its leftmost,
    // rightmost, top and bottom.
    LxPolyline q = new LxPolyline(c, 10.0);
    assertEquals(36, q.getPathPointCount());
    for (Point2D point : q.getPathPoints())
      assertEquals(50, point.distance(50, 50), 1e-9);
    assertEquals(c.getBounds2D(), q.getBounds2D());
  }

  @Test
  public void flipAndMirrorTurnThePathOverInItsBounds() {
    // The bounds are x 0..10 and y 0..20. Mirror maps x to 10 - x and flip maps y to 20 - y,
    // keeping the point order, so (10, 20) becomes (0, 20) and then (0, 0).
    LxPolyline p = new LxPolyline(new double[] {0, 0, 10, 0, 10, 20});
    p.mirror();
    assertArrayEquals(new Point2D[] {new Point2D.Double(10, 0), new Point2D.Double(0, 0), new Point2D.Double(0, 20)},
                      p.getPathPoints());
    p.flip();
    assertArrayEquals(new Point2D[] {new Point2D.Double(10, 20), new Point2D.Double(0, 20), new Point2D.Double(0, 0)},
                      p.getPathPoints());
  }

  @Test
  public void readingAFileThatIsNotJlxLeavesTheGraphEmpty() throws Exception {
    File bad = tmp.newFile("bad.jlx");
    try (FileOutputStream out = new FileOutputStream(bad)) {
      out.write("0\nSECTION\n".getBytes());
    }
    LxGraph graph = new LxGraph();
    // Reading must neither throw nor add a component, and the same holds for the missing file
    // below.
    graph.read(bad.getPath());
    assertEquals(0, graph.getComponentCount());
    graph.read(new File(tmp.getRoot(), "missing.jlx").getPath());
    assertEquals(0, graph.getComponentCount());
    // a file cut after its first component is refused as a whole
    LxGraph full = new LxGraph();
    full.add(new LxRectangle());
    full.add(new LxCircle());
    String path = new File(tmp.getRoot(), "cut.jlx").getPath();
    full.save(path);
    byte[] data = java.nio.file.Files.readAllBytes(new File(path).toPath());
    // Drops the last 10 bytes of the saved file. The read that follows must leave the graph at
    // zero components rather than keep what was read before the cut.
    java.nio.file.Files.write(new File(path).toPath(), java.util.Arrays.copyOf(data, data.length - 10));
    graph.read(path);
    assertEquals(0, graph.getComponentCount());
  }
}
