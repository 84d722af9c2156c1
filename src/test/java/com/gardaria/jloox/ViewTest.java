/*
 * Paints a graph's view into an off-screen image and counts non-white pixels to check where and
 * how elements are drawn, and dispatches mouse events to the view to check line creation,
 * selection and moving. The paint helper sizes the view and calls paintComponent on the image's
 * graphics, drawn counts pixels inside a rectangle clipped to the image, and mouse builds a
 * button-one event. The undo tests register an UndoManager on the graph before making any change,
 * so that every change after it is recorded as an edit.
 */
package com.gardaria.jloox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.undo.UndoManager;

import org.junit.Test;

/**
 * A graph shown in a view, line edits and lines created by a drag.
 */
public class ViewTest {
  /**
   * The size is set before painting so the view covers the whole image. A new TYPE_INT_RGB image
   * starts all black, so drawn would count any pixel the view leaves unpainted.
   */
  static BufferedImage paint(LxAbstractView view, int w, int h) {
    view.setSize(w, h);
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g = image.createGraphics();
    view.paintComponent(g);
    g.dispose();
    return image;
  }

  /** The number of pixels that are not white in a rectangle of the image. */
  static int drawn(BufferedImage image, Rectangle r) {
    int n = 0;
    // The loops clip the rectangle to the image: for (70, 100, 150, 40) on a 220 by 140 image, x
    // runs 70 to 219 and y runs 100 to 139. The mask drops the top byte, so only the red, green
    // and blue bytes are compared with white.
    for (int x = Math.max(0, r.x); x < Math.min(image.getWidth(), r.x + r.width); x++)
      for (int y = Math.max(0, r.y); y < Math.min(image.getHeight(), r.y + r.height); y++)
        if ((image.getRGB(x, y) & 0xffffff) != 0xffffff)
          n++;
    return n;
  }

  static void mouse(LxAbstractView view, int id, int x, int y) {
    // Only drags carry BUTTON1_DOWN_MASK, because a drag happens with the button held. Presses and
    // releases have no modifier mask, a click count of 1 and no popup trigger.
    view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                                      id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false,
                                      MouseEvent.BUTTON1));
  }

  /**
   * Every top-level component, the group included, must leave pixels inside its stroked bounds.
   * The sum over all bounds must reach the whole image's count, so nothing is drawn outside every
   * bounds; overlapping bounds can count a pixel twice, hence at least rather than equal.
   */
  @Test
  public void eachElementIsPaintedWhereItIs() {
    LxGraph graph = new LxGraph();
    LxComponent[] all = {
      new LxLine(10, 10, 60, 10), new LxPolyline(new double[] {10, 40, 60, 40, 60, 70}), new LxRectangle(),
      new LxCircle(), new LxText(), new LxMarker() };
    all[2].setBounds(100, 10, 40, 30);
    all[3].setBounds(160, 10, 30, 30);
    ((LxText) all[4]).setText("Text");
    all[4].setLocation(100, 60);
    all[5].setCenter(180, 70);
    LxGroup group = new LxGroup();
    for (LxComponent c : all)
      graph.add(c);
    graph.add(group);
    LxRectangle inGroup = new LxRectangle();
    inGroup.setBounds(20, 100, 20, 20);
    group.add(inGroup);
    LxAbstractView view = graph.addView();
    BufferedImage image = paint(view, 220, 140);
    for (LxComponent c : graph.getComponents())
      assertTrue(c.getName() + " painted", drawn(image, c.getStrokedBounds2D().getBounds()) > 0);
    int inside = 0;
    for (LxComponent c : graph.getComponents())
      inside += drawn(image, c.getStrokedBounds2D().getBounds());
    assertTrue(inside >= drawn(image, new Rectangle(0, 0, 220, 140)));
    // The strip x 70 to 220, y 100 to 140 lies to the right of the grouped rectangle, which spans
    // x 20 to 40, and must stay white.
    assertEquals(0, drawn(image, new Rectangle(70, 100, 150, 40)));
  }

  /**
   * The line runs along y 50 from x 10 to 110. The box x 104 to 109, y 46 to 48 lies just above
   * its end at point 2 and must hold more than 3 dark pixels, while the same box at point 1 stays
   * white.
   */
  @Test
  public void lineArrowIsPaintedAtPoint2() {
    LxGraph graph = new LxGraph();
    LxLine line = new LxLine(10, 50, 110, 50);
    graph.add(line);
    LxAbstractView view = graph.addView();
    line.setLineArrow(2);
    BufferedImage image = paint(view, 130, 100);
    assertTrue(drawn(image, new Rectangle(104, 46, 6, 3)) > 3);
    assertEquals(0, drawn(image, new Rectangle(10, 46, 6, 3)));
  }

  /**
   * Three edits are recorded in this order: the add, setPoint2 and setLineArrow. Undo reverts them
   * from the last one back, and three redos replay all three.
   */
  @Test
  public void lineEditsUndoAndRedo() {
    LxGraph graph = new LxGraph();
    UndoManager undo = new UndoManager();
    graph.addUndoableEditListener(undo);
    LxLine line = new LxLine(0, 0, 10, 10);
    graph.add(line);
    line.setPoint2(30, 0);
    line.setLineArrow(2);
    undo.undo();
    assertEquals(0, line.getLineArrow());
    undo.undo();
    assertEquals(new Point2D.Double(10, 10), line.getPoint2());
    undo.undo();
    assertEquals(0, graph.getComponentCount());
    undo.redo();
    undo.redo();
    undo.redo();
    assertEquals(new Point2D.Double(30, 0), line.getPoint2());
    assertEquals(2, line.getLineArrow());
  }

  /**
   * createInteractively arms the view. The press at (20, 30) sets point 1 and the release at (120,
   * 80) sets point 2, so the drag point (60, 50) does not remain in the line.
   */
  @Test
  public void dragInAnArmedViewCreatesALine() {
    LxGraph graph = new LxGraph();
    LxAbstractView view = graph.addView();
    view.setSize(200, 200);
    LxLine.createInteractively(LxLine.class, view);
    mouse(view, MouseEvent.MOUSE_PRESSED, 20, 30);
    mouse(view, MouseEvent.MOUSE_DRAGGED, 60, 50);
    mouse(view, MouseEvent.MOUSE_RELEASED, 120, 80);
    assertEquals(1, graph.getComponentCount());
    LxLine line = (LxLine) graph.getComponent(0);
    assertEquals(new Point2D.Double(20, 30), line.getPoint1());
    assertEquals(new Point2D.Double(120, 80), line.getPoint2());
    // the view is armed for one creation only
    mouse(view, MouseEvent.MOUSE_PRESSED, 20, 30);
    mouse(view, MouseEvent.MOUSE_RELEASED, 120, 80);
    assertEquals(1, graph.getComponentCount());
  }

  /**
   * In the default mode a click on the rectangle selects nothing. In editor mode the press selects
   * it, and the drags move it by the press-to-release offset (50, 20), from (10, 10) to (60, 30).
   * A single undo restores (10, 10), so the whole drag counts as one edit.
   */
  @Test
  public void editorModeSelectsAndMovesAsOneEdit() {
    LxGraph graph = new LxGraph();
    UndoManager undo = new UndoManager();
    graph.addUndoableEditListener(undo);
    LxRectangle r = new LxRectangle(graph);
    r.setBounds(10, 10, 40, 40);
    LxAbstractView view = graph.addView();
    view.setSize(200, 200);
    mouse(view, MouseEvent.MOUSE_PRESSED, 30, 30);
    mouse(view, MouseEvent.MOUSE_RELEASED, 30, 30);
    assertEquals(0, graph.getSelectedObjects().length);
    view.setEditMode(LxAbstractView.EDITOR_MODE);
    mouse(view, MouseEvent.MOUSE_PRESSED, 30, 30);
    assertSame(r, graph.getSelectedObject(0));
    mouse(view, MouseEvent.MOUSE_DRAGGED, 40, 35);
    mouse(view, MouseEvent.MOUSE_DRAGGED, 80, 50);
    mouse(view, MouseEvent.MOUSE_RELEASED, 80, 50);
    assertEquals(60, r.getX(), 1e-9);
    assertEquals(30, r.getY(), 1e-9);
    undo.undo();
    assertEquals(10, r.getX(), 1e-9);
    assertEquals(10, r.getY(), 1e-9);
    undo.redo();
    assertEquals(60, r.getX(), 1e-9);
  }

  /**
   * At zoom 2 the 20 by 20 rectangle paints as 40 by 40, about four times the pixels. The 0.25
   * tolerance allows for rounding at the outline, and zoom-out brings the factor back from 2 to 1.
   */
  @Test
  public void zoomActionDoublesThePaintedSize() {
    LxGraph graph = new LxGraph();
    LxRectangle r = new LxRectangle(graph);
    r.setBounds(10, 10, 20, 20);
    r.setPaint(Color.black);
    LxAbstractView view = graph.addView();
    int before = drawn(paint(view, 100, 100), new Rectangle(0, 0, 100, 100));
    view.getAction("zoom-graph-200").actionPerformed(new ActionEvent(view, 0, null));
    assertEquals(2.0, view.getZoomFactor(), 0);
    int after = drawn(paint(view, 100, 100), new Rectangle(0, 0, 100, 100));
    assertEquals(4.0, after / (double) before, 0.25);
    view.getAction("zoom-out-graph").actionPerformed(new ActionEvent(view, 0, null));
    assertEquals(1.0, view.getZoomFactor(), 0);
  }

  /**
   * At zoom 4 the line lies on y 40 from x 20 to 80. In the 10-pixel-wide strip at x 40, the
   * zoomed stroke of 2 times 4 gives 10 times 8, which is 80 pixels; once toggled off, the 2-pixel
   * stroke gives 20.
   */
  @Test
  public void withoutZoomLinesALineKeepsItsScreenWidth() {
    LxGraph graph = new LxGraph();
    LxLine line = new LxLine(5, 10, 20, 10);
    line.setLineThickness(2);
    graph.add(line);
    LxAbstractView view = graph.addView();
    view.setZoomFactor(4);
    int zoomed = drawn(paint(view, 100, 100), new Rectangle(40, 0, 10, 100));
    view.getAction("toggle-zoom-lines").actionPerformed(new ActionEvent(view, 0, null));
    assertFalse(view.getZoomLines());
    int kept = drawn(paint(view, 100, 100), new Rectangle(40, 0, 10, 100));
    assertEquals(80, zoomed);
    assertEquals(20, kept);
  }

  /**
   * The rectangle is on layer 1 only and the view shows layer 1, so the rectangle is painted and
   * found at (10, 20) on its left edge. Hiding layer 1 in the view removes it from both painting
   * and hit testing.
   */
  @Test
  public void componentOnAHiddenLayerIsNotPainted() {
    LxGraph graph = new LxGraph();
    LxRectangle r = new LxRectangle(graph);
    r.setBounds(10, 10, 20, 20);
    LxLayers layers = new LxLayers();
    layers.setLayer(0, false);
    layers.setLayer(1, true);
    r.setLayers(layers);
    LxView view = (LxView) graph.addView();
    LxLayers shown = new LxLayers();
    shown.setLayer(1, true);
    view.setLayers(shown);
    assertTrue(drawn(paint(view, 50, 50), new Rectangle(0, 0, 50, 50)) > 0);
    assertSame(r, view.getLxComponentAt(new Point(10, 20)));
    view.setLayer(1, false);
    assertEquals(0, drawn(paint(view, 50, 50), new Rectangle(0, 0, 50, 50)));
    assertEquals(null, view.getLxComponentAt(new Point(10, 20)));
  }

  /**
   * high is added after low, so it wins at the overlapping point (30, 30) until raise puts low on
   * top. (69, 69) is still inside high, which spans 20 to 70, and (90, 90) is outside both.
   */
  @Test
  public void componentAtAPointIsTheTopmost() {
    LxGraph graph = new LxGraph();
    LxRectangle low = new LxRectangle(graph), high = new LxRectangle(graph);
    low.setBounds(0, 0, 50, 50);
    low.setPaint(Color.red);
    high.setBounds(20, 20, 50, 50);
    high.setPaint(Color.blue);
    LxView view = (LxView) graph.addView();
    assertSame(high, view.getLxComponentAt(new Point(30, 30)));
    assertSame(low, view.getLxComponentAt(new Point(10, 10)));
    graph.raise(low);
    assertSame(low, view.getLxComponentAt(new Point(30, 30)));
    assertNotNull(view.getLxComponentAt(new Point(69, 69)));
    assertEquals(null, view.getLxComponentAt(new Point(90, 90)));
  }
}
