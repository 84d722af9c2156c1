package com.gardaria.jloox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.Test;

/**
 * The DXF reader, its drawing saved as JLX and read back, and its view's zoom, options and
 * layers as the program's menus use them. sample.dxf has extents 0..100 x 0..50
 * and limits 0..100 x 0..100, so on the default 500 x 500 screen a DXF point (x, y) lands at
 * (5x, 250 - 5y).
 */
public class DxfReaderTest {
  static String sample() throws Exception {
    return new File(DxfReaderTest.class.getResource("sample.dxf").toURI()).getPath();
  }

  static LxDXFReader convert(LxGraph graph, String path) {
    LxDXFReader reader = new LxDXFReader(graph);
    reader.open(path);
    assertTrue(reader.convert(null));
    reader.close();
    return reader;
  }

  static void assertPoint(double x, double y, Point2D p) {
    assertEquals(x, p.getX(), 1e-6);
    assertEquals(y, p.getY(), 1e-6);
  }

  @Test
  public void convertsEachEntityWithItsLayerColourLineTypeAndPlace() throws Exception {
    LxGraph graph = new LxGraph();
    LxDXFReader reader = convert(graph, sample());
    LxComponent[] c = graph.getComponents();
    assertEquals(7, c.length);

    // LINE on WALLS: the layer's colour 1 and its DASHED line type (lengths times 10)
    LxLine line = (LxLine) c[0];
    assertPoint(0, 250, line.getPathPoint(0));
    assertPoint(500, 0, line.getPathPoint(1));
    assertEquals(Color.red, line.getLineColor());
    assertArrayEquals(new float[] {5f, 2.5f}, line.getLineDashes(), 0f);
    assertTrue(line.getLayers().getLayer(0) && !line.getLayers().getLayer(1));

    assertEquals(new Rectangle2D.Double(200, 75, 100, 100), ((LxCircle) c[1]).getBounds2D());

    // ARC of radius 5 about (20, 20) from 0 to 90 degrees, in its own colour 3
    LxPolyline arc = (LxPolyline) c[2];
    assertFalse(arc.isClosed());
    assertPoint(125, 150, arc.getPathPoint(0));
    assertPoint(100, 125, arc.getPathPoint(arc.getPathPointCount() - 1));
    assertEquals(Color.green, arc.getLineColor());

    LxPolyline polyline = (LxPolyline) c[3];
    assertTrue(polyline.isClosed());
    assertEquals(3, polyline.getPathPointCount());
    assertPoint(150, 150, polyline.getPathPoint(2));

    // TEXT on NOTES (colour 5): its tags removed, its baseline at the DXF point, 5 units high
    LxText text = (LxText) c[4];
    assertEquals("Plan one%", text.getText());
    assertEquals(75, text.getY(), 1e-6);
    assertEquals(25, text.getHeight(), 1e-6);
    assertEquals(Color.blue, text.getPaint());
    assertTrue(text.getLayers().getLayer(1) && !text.getLayers().getLayer(0));

    LxMarker point = (LxMarker) c[5];
    assertPoint(350, 200, new Point2D.Double(point.getCenterX(), point.getCenterY()));
    assertFalse(point.isZoomable());

    // INSERT of the two-line block BOX at (60, 20), scaled by 2 and turned 90 degrees: the block's
    // first line, (0, 0) to (10, 0), now runs up from the insertion point
    LxGroup box = (LxGroup) c[6];
    assertEquals("BOX", box.getName());
    assertEquals(new Rectangle2D.Double(200, 50, 100, 100), box.getBounds2D());
    LxLine first = (LxLine) box.getComponent(0);
    assertPoint(300, 150, first._toGraph(first.getPathPoint(0).getX(), first.getPathPoint(0).getY()));
    assertPoint(300, 50, first._toGraph(first.getPathPoint(1).getX(), first.getPathPoint(1).getY()));
    assertEquals(Color.red, first.getLineColor());

    LxLayers layers = reader.registerLayers();
    assertEquals(2, layers.getLayerCount());
    assertEquals("WALLS", layers.getLayerName(0));
    assertEquals("NOTES", layers.getLayerName(1));
    assertTrue(layers.getLayer(0) && layers.getLayer(1));
  }

  /** A temporary file holding the sample with each pair of texts replaced in turn. */
  static String sampleWith(String... replacements) throws Exception {
    String dxf = new String(Files.readAllBytes(new File(sample()).toPath()), "US-ASCII");
    for (int i = 0; i < replacements.length; i += 2)
      dxf = dxf.replace(replacements[i], replacements[i + 1]);
    File file = File.createTempFile("changed", ".dxf");
    file.deleteOnExit();
    Files.write(file.toPath(), dxf.getBytes("US-ASCII"));
    return file.getPath();
  }

  @Test
  public void aLayerNameNotInTheTableLeavesTheLaterEntitiesTheirLayers() throws Exception {
    LxGraph graph = new LxGraph();
    convert(graph, sampleWith("TEXT\n  8\nNOTES", "TEXT\n  8\nOTHER"));
    // the point after the text is still on NOTES
    assertTrue(graph.getComponent(5).getLayers().getLayer(1));
  }

  @Test
  public void newerTablesFlaggedDimensionsAndAttributesOnAnUnknownLayerAreRead() throws Exception {
    // a handle and subclass before the layer count, WALLS now yellow; a radius dimension flagged
    // 32; attributes after an insert on a layer that is not in the table
    LxGraph graph = new LxGraph();
    convert(graph, sampleWith("LAYER\n 70\n2", "LAYER\n  5\n2\n100\nAcDbSymbolTable\n 70\n2",
                              "WALLS\n 70\n0\n 62\n1", "WALLS\n 70\n0\n 62\n2",
                              "INSERT\n  8\nWALLS", "INSERT\n  8\nOTHER\n 66\n1",
                              "  0\nENDSEC\n  0\nEOF", "  0\nATTRIB\n 10\n0.0\n 20\n40.0\n  1\nTAG\n"
                              + "  0\nSEQEND\n  0\nDIMENSION\n  8\nWALLS\n 70\n36\n 10\n10.0\n 20\n10.0\n"
                              + " 15\n20.0\n 25\n10.0\n  0\nENDSEC\n  0\nEOF"));
    assertEquals(Color.yellow, ((LxLine) graph.getComponent(0)).getLineColor());
    assertEquals("TAG", ((LxText) graph.getComponent(7)).getText());
    LxLine radius = (LxLine) ((LxGroup) graph.getComponent(8)).getComponent(0);
    assertPoint(50, 200, radius._toGraph(radius.getPathPoint(1).getX(), radius.getPathPoint(1).getY()));
  }

  @Test
  public void entitiesWithoutAHeaderAreConverted() throws Exception {
    File file = File.createTempFile("noheader", ".dxf");
    file.deleteOnExit();
    Files.write(file.toPath(), ("  0\nSECTION\n  2\nENTITIES\n  0\nLINE\n  8\nX\n 10\n0.0\n 20\n0.0\n"
                                + " 11\n10.0\n 21\n5.0\n  0\nENDSEC\n  0\nEOF\n").getBytes("US-ASCII"));
    LxGraph graph = new LxGraph();
    convert(graph, file.getPath());
    assertPoint(10, -5, ((LxLine) graph.getComponent(0)).getPathPoint(1));
  }

  @Test
  public void theCrossProductIsPerpendicularToBothVectors() {
    XYZobject a = new XYZobject(1, 2, 3), b = new XYZobject(4, 5, 6), c = a.vectoriel(b);
    assertEquals(0, c.x * a.x + c.y * a.y + c.z * a.z, 1e-9);
    assertEquals(0, c.x * b.x + c.y * b.y + c.z * b.z, 1e-9);
  }

  @Test
  public void aMissingFileOrOneWithoutEofIsNotConverted() throws Exception {
    LxGraph graph = new LxGraph();
    LxDXFReader reader = new LxDXFReader(graph);
    reader.open(new File("target", "no-such.dxf").getPath());
    assertFalse(reader.convert(null));
    assertFalse(graph._isReading);
    assertTrue(Lx.isStyleListenerActivated());

    List<String> lines = Files.readAllLines(new File(sample()).toPath());
    assertEquals("EOF", lines.get(lines.size() - 1));
    File cut = File.createTempFile("noeof", ".dxf");
    cut.deleteOnExit();
    Files.write(cut.toPath(), lines.subList(0, lines.size() - 2));
    reader = new LxDXFReader(graph);
    reader.open(cut.getPath());
    assertFalse(reader.convert(null));
    reader.close();
    assertFalse(graph._isReading);
    assertTrue(Lx.isStyleListenerActivated());
  }

  @Test
  public void aConvertedDrawingSavedAsJlxReadsBackTheSame() throws Exception {
    LxGraph graph = new LxGraph();
    convert(graph, sample());
    File file = File.createTempFile("dxf", ".jlx");
    file.deleteOnExit();
    graph.save(file.getPath());
    LxGraph read = new LxGraph();
    read.read(file.getPath());

    LxComponent[] before = graph.getComponents(), after = read.getComponents();
    assertEquals(before.length, after.length);
    for (int i = 0; i < before.length; i++) {
      assertSame(before[i].getClass(), after[i].getClass());
      assertEquals(before[i].getName(), after[i].getName());
      assertEquals(before[i].getBounds2D(), after[i].getBounds2D());
      assertEquals(before[i].getLayers().getLayer(1), after[i].getLayers().getLayer(1));
      if (before[i] instanceof LxElement) {
        assertEquals(((LxElement) before[i]).getLineColor(), ((LxElement) after[i]).getLineColor());
        assertArrayEquals(((LxElement) before[i]).getLineDashes(), ((LxElement) after[i]).getLineDashes(), 0f);
      }
    }
    assertEquals("Plan one%", ((LxText) after[4]).getText());
    assertEquals(2, ((LxGroup) after[6]).getComponentCount());
  }

  @Test
  public void viewActionsZoomAndToggleAndALayerCheckBoxHidesItsComponents() throws Exception {
    LxGraph graph = new LxGraph();
    LxDXFReader reader = convert(graph, sample());
    LxView view = (LxView) graph.addView();
    view.setZoomLines(false);
    view.setLayers(reader.registerLayers());

    view.fitToGraph(100, 100);
    Dimension fitted = view.getPreferredSize();
    view.getAction("zoom-in-graph").actionPerformed(null);
    assertEquals(2.0, view.getZoomFactor(), 0);
    // the scrollable size follows the zoom
    assertEquals(new Dimension(2 * fitted.width, 2 * fitted.height), view.getPreferredSize());
    view.getAction("zoom-graph-50").actionPerformed(null);
    assertEquals(0.5, view.getZoomFactor(), 0);
    view.getAction("toggle-antialiasing").actionPerformed(null);
    assertTrue(view.isAntialiasingActivated());
    view.getAction("toggle-zoom-lines").actionPerformed(null);
    assertTrue(view.getZoomLines());

    // the text spans (150, 75) to (263, 100) on NOTES; its check box in the layers dialog hides it
    view.getAction("zoom-graph-100").actionPerformed(null);
    Point onText = new Point(170, 80);
    assertSame(graph.getComponent(4), view.getLxComponentAt(onText));
    JCheckBox notes = new JCheckBox("NOTES", false);
    new DXFLayerCheckListener(view).actionPerformed(new ActionEvent(notes, ActionEvent.ACTION_PERFORMED, ""));
    assertFalse(view.getLayers().getLayer(1));
    assertTrue(view.getLayers().getLayer(0));
    assertNull(view.getLxComponentAt(onText));
  }

  /** The transform of a file holding only a header with the given $ points. */
  static AffineTransform transform(boolean keepAspectRatio, boolean resetToOrigin, double[]... points)
      throws Exception {
    String[] names = {"$LIMMIN", "$LIMMAX", "$EXTMIN", "$EXTMAX"};
    StringBuilder dxf = new StringBuilder("  0\nSECTION\n  2\nHEADER\n");
    for (int i = 0; i < points.length; i++)
      if (points[i] != null)
        dxf.append("  9\n").append(names[i]).append("\n 10\n").append(points[i][0]).append("\n 20\n")
           .append(points[i][1]).append("\n 30\n0.0\n");
    dxf.append("  0\nENDSEC\n  0\nEOF\n");
    File file = File.createTempFile("header", ".dxf");
    file.deleteOnExit();
    Files.write(file.toPath(), dxf.toString().getBytes("US-ASCII"));
    LxDXFReader reader = new LxDXFReader(new LxGraph());
    reader.setKeepAspectRatio(keepAspectRatio);
    reader.setResetToOrigin(resetToOrigin);
    reader.open(file.getPath());
    assertTrue(reader.convert(null));
    reader.close();
    return reader.getAffineTransform();
  }

  static void assertMaps(AffineTransform t, double x, double y, double sx, double sy) {
    assertPoint(sx, sy, t.transform(new Point2D.Double(x, y), null));
  }

  @Test
  public void headerTransformFollowsLimitsExtentsOriginAndAspectRatio() throws Exception {
    // limits only: scales 5 and 10, kept to the smaller
    AffineTransform t = transform(true, true, new double[] {0, 0}, new double[] {100, 50});
    assertMaps(t, 100, 0, 500, 250);
    assertMaps(t, 0, 50, 0, 0);
    // extents only: the top-left corner of the extents at the origin
    t = transform(true, true, null, null, new double[] {10, 20}, new double[] {110, 70});
    assertMaps(t, 10, 70, 0, 0);
    assertMaps(t, 110, 20, 500, 250);
    // both: the limits give the scale; the extents' top-left corner goes to the origin only on reset
    double[][] both = {{0, 0}, {100, 100}, {10, 20}, {60, 50}};
    assertMaps(transform(true, true, both), 10, 50, 0, 0);
    assertMaps(transform(true, false, both), 10, 50, 50, 250);
    // aspect ratio not kept: each axis fills the screen
    t = transform(false, true, new double[] {0, 0}, new double[] {100, 50});
    assertMaps(t, 100, 0, 500, 500);
  }

  @Test
  public void bulgedSegmentBecomesAnArcOfPoints() {
    LxDXFReader reader = new LxDXFReader(new LxGraph());
    // bulge 1: a half circle about (5, 0), below the chord on the screen, in 9 points
    double[] p = reader.computeDXFArc(0, 0, 10, 0, 1);
    assertEquals(18, p.length);
    assertPoint(0, 0, new Point2D.Double(p[0], p[1]));
    assertPoint(10, 0, new Point2D.Double(p[16], p[17]));
    for (int i = 0; i < p.length; i += 2)
      assertEquals(5, Point2D.distance(5, 0, p[i], p[i + 1]), 1e-9);
    assertEquals(5, p[9], 1e-9);
    // a negative bulge turns the other way
    assertEquals(-5, reader.computeDXFArc(0, 0, 10, 0, -1)[9], 1e-9);
    assertEquals(22, reader.computeDXFArc(0, 0, 10, 0, 0.1).length);
    assertNull(reader.computeDXFArc(0, 0, 10, 0, 0.001));
  }

  @Test
  public void textTagsAreRemoved() {
    LxDXFReader reader = new LxDXFReader(new LxGraph());
    assertEquals("ab%", reader.removeTextTags("%%Uab%%%"));
    assertEquals("50% off", reader.removeTextTags("50%%% %%Uoff%%U"));
    assertEquals("plain", reader.removeTextTags("plain"));
  }
}
