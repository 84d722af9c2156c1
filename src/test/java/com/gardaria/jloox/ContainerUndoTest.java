/*
 * Tests restacking, removal and grouping of components in a graph and in a group, with every edit
 * reported to an UndoManager that listens on the graph. editAndUndo runs one script against any
 * container, and both the graph test and the group test use it. assertOrder checks both the child
 * array and each child's parent link. Other tests check that a step at the end records nothing,
 * that arrow changes and removeAll undo in one step, that a child moved into a group keeps its
 * place, and which IDs container events carry.
 */
package com.gardaria.jloox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoManager;

import org.junit.Test;

/**
 * Container editing in a graph and in a group, undone and redone.
 */
public class ContainerUndoTest {
  /** A plain element with a box for the tests. */
  static final class Box extends LxElement {
    Box(String name, double x, double y, double w, double h) {
      super("Box", null);
      setName(name);
      _addBoxHandles();
      setBounds(x, y, w, h);
    }

    /**
     * Paints nothing; only structure and bounds are under test.
     */
    protected void paintElement(java.awt.Graphics2D g) {
    }
  }

  /**
   * Compares the order from index 0 upward, then checks that each child's parent is the container.
   */
  private static void assertOrder(LxContainer c, LxComponent... expected) {
    assertArrayEquals(expected, c.getComponents());
    for (LxComponent e : expected)
      assertSame(c, e.getParent());
  }

  private static void editAndUndo(LxGraph graph, LxContainer c) {
    UndoManager undo = new UndoManager();
    // The listener is attached before the adds, so the three adds are recorded as edits too.
    graph.addUndoableEditListener(undo);
    Box a = new Box("a", 0, 0, 10, 10), b = new Box("b", 20, 0, 10, 10), d = new Box("d", 40, 0, 10, 10);
    c.add(a);
    c.add(b);
    c.add(d);
    assertOrder(c, a, b, d);
    // lower moves d to index 0 and raise moves it to the end; stepDown moves a child one place
    // toward index 0 and stepUp moves it one place toward the end.
    c.lower(d);
    assertOrder(c, d, a, b);
    c.raise(d);
    assertOrder(c, a, b, d);
    c.stepDown(d);
    assertOrder(c, a, d, b);
    c.stepUp(a);
    assertOrder(c, d, a, b);
    c.remove(a);
    assertOrder(c, d, b);
    assertNull(a.getParent());

    // The six undos reverse, in reverse order, the remove, stepUp, stepDown, raise, lower and
    // finally the add of d.
    undo.undo();
    assertOrder(c, d, a, b);
    undo.undo();
    assertOrder(c, a, d, b);
    undo.undo();
    assertOrder(c, a, b, d);
    undo.undo();
    assertOrder(c, d, a, b);
    undo.undo();
    assertOrder(c, a, b, d);
    undo.undo();
    assertOrder(c, a, b);
    assertNull(d.getParent());
    // The first redo adds d back at the end, giving a, b, d, and the second repeats the lower,
    // giving d, a, b.
    undo.redo();
    undo.redo();
    assertOrder(c, d, a, b);
    // The remaining redos replay raise, stepDown, stepUp and the remove.
    while (undo.canRedo())
      undo.redo();
    assertOrder(c, d, b);
    assertNull(a.getParent());
  }

  @Test
  public void graphEditsUndoAndRedo() {
    LxGraph graph = new LxGraph();
    editAndUndo(graph, graph);
  }

  @Test
  public void groupEditsUndoAndRedo() {
    LxGraph graph = new LxGraph();
    LxGroup group = new LxGroup();
    graph.add(group);
    editAndUndo(graph, group);
  }

  @Test
  public void aStepAtTheEndRecordsNothing() {
    LxGraph graph = new LxGraph();
    Box a = new Box("a", 0, 0, 1, 1), b = new Box("b", 0, 0, 1, 1);
    graph.add(a);
    graph.add(b);
    UndoManager undo = new UndoManager();
    graph.addUndoableEditListener(undo);
    // a is already first and b already last, so neither step moves anything or records an edit.
    graph.stepDown(a);
    graph.stepUp(b);
    assertFalse(undo.canUndo());
    assertOrder(graph, a, b);
  }

  @Test
  public void anArrowSetTo0UndoesAndRedoes() {
    LxGraph graph = new LxGraph();
    UndoManager undo = new UndoManager();
    graph.addUndoableEditListener(undo);
    LxRectangle r1 = LinkTest.rect(graph, 10, 10), r2 = LinkTest.rect(graph, 150, 100);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    // A line, a polyline and a link all go through the same arrow check.
    LxArrowElement[] lines = {new LxLine(0, 0, 50, 0), new LxPolyline(new double[] {0, 0, 50, 0, 50, 50}), link};
    for (LxArrowElement line : lines) {
      graph.add((LxComponent) line);
      line.setLineArrow(3);
      // Setting 0 after 3 must record an edit, so that one undo restores 3.
      line.setLineArrow(0);
      undo.undo();
      assertEquals(3, line.getLineArrow());
      undo.redo();
      assertEquals(0, line.getLineArrow());
    }
  }

  @Test
  public void aGroupInAGroupFilledLaterHasTheBoundsOfWhatItHolds() {
    LxGraph graph = new LxGraph();
    LxGroup outer = new LxGroup(), inner = new LxGroup();
    graph.add(outer);
    outer.add(inner);
    outer.add(new Box("a", 100, 50, 20, 10));
    // The inner group is still empty, so the outer bounds are those of box a alone.
    assertEquals(new Rectangle2D.Double(100, 50, 20, 10), outer.getBounds2D());
    inner.add(new Box("b", 130, 70, 10, 10));
    // Filling the inner group later still grows the outer one: from (100, 50) to b's far corner
    // (140, 80) gives 40 x 30, while the inner bounds are relative to outer's corner, 130 - 100 =
    // 30 and 70 - 50 = 20.
    assertEquals(new Rectangle2D.Double(100, 50, 40, 30), outer.getBounds2D());
    assertEquals(new Rectangle2D.Double(30, 20, 10, 10), inner.getBounds2D());
  }

  @Test
  public void containerEventsReachListeners() {
    LxGraph graph = new LxGraph();
    final List<String> events = new ArrayList<>();
    graph.addContainerListener(new LxContainerListener() {
      public void componentAdded(LxContainerEvent e) {
        events.add(e.getID() + " " + e.getChild().getName());
      }

      public void componentRemoved(LxContainerEvent e) {
        events.add(e.getID() + " " + e.getChild().getName());
      }

      public void componentRestacked(LxContainerEvent e) {
        events.add(e.getID() + " " + e.getChild().getName());
      }
    });
    Box a = new Box("a", 0, 0, 1, 1), b = new Box("b", 0, 0, 1, 1);
    graph.add(a);
    graph.add(b);
    graph.raise(a);
    graph.remove(b);
    // Added is 300, removed 301 and restacked 302, in the order a added, b added, a raised, b
    // removed.
    assertEquals(List.of("300 a", "300 b", "302 a", "301 b"), events);
  }

  @Test
  public void removeAllUndoesInOneStep() {
    LxGraph graph = new LxGraph();
    Box a = new Box("a", 0, 0, 1, 1), b = new Box("b", 0, 0, 1, 1);
    graph.add(a);
    graph.add(b);
    UndoManager undo = new UndoManager();
    graph.addUndoableEditListener(undo);
    // removeAll records a single edit, so one undo restores both boxes in their order.
    graph.removeAll();
    assertEquals(0, graph.getComponentCount());
    undo.undo();
    assertOrder(graph, a, b);
    undo.redo();
    assertEquals(0, graph.getComponentCount());
  }

  @Test
  public void childMovedIntoGroupKeepsItsPlace() {
    LxGraph graph = new LxGraph();
    UndoManager undo = new UndoManager();
    graph.addUndoableEditListener(undo);
    LxGroup group = new LxGroup();
    Box a = new Box("a", 100, 50, 20, 10), b = new Box("b", 130, 70, 10, 10);
    graph.add(a);
    graph.add(b);
    graph.add(group);
    group.add(a);
    group.add(b);
    // the group spans both, and the children keep centers relative to its corner
    assertEquals(100, group.getX(), 1e-9);
    assertEquals(50, group.getY(), 1e-9);
    // a spans x 100..120 and b spans 130..140, so the width is 40; b's centre (135, 75) less the
    // group's corner (100, 50) gives (35, 25).
    assertEquals(40, group.getWidth(), 1e-9);
    assertEquals(35, b.getCenterX(), 1e-9);
    assertEquals(25, b.getCenterY(), 1e-9);
    group.setLocation(200, 100);
    // With the corner moved to (200, 100), b's centre in graph coordinates is 200 + 35 = 235.
    assertEquals(235, b._toGraph(b.getCenterX(), b.getCenterY()).getX(), 1e-9);

    undo.undo(); // the move
    undo.undo(); // b into the group
    undo.undo(); // b out of the graph
    // Back in the graph, b's centre is in graph coordinates again, at (135, 75).
    assertSame(graph, b.getParent());
    assertEquals(135, b.getCenterX(), 1e-9);
    assertEquals(75, b.getCenterY(), 1e-9);
    // The two redos take b out of the graph and put it into the group; the move is not redone, so
    // b's graph position is 135 again.
    undo.redo();
    undo.redo();
    assertSame(group, b.getParent());
    assertEquals(135, b._toGraph(b.getCenterX(), b.getCenterY()).getX(), 1e-9);

    // Ungrouping returns the children to the graph in their order, in graph coordinates: a's
    // centre is 100 + 20 / 2 = 110 and b's is 135.
    group.ungroup();
    assertOrder(graph, a, b);
    assertEquals(135, b.getCenterX(), 1e-9);
    assertEquals(110, a.getCenterX(), 1e-9);
  }
}
