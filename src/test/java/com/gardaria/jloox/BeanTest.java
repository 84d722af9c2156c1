/*
 * Tests the drawing bean and its property editors. A bean loads a saved file and paints its
 * shapes, and the editors map tags to constants whose Java initialization strings compile against
 * the built classes. Introspection gives the mode properties their editors, a serialized bean
 * paints the same pixels after reading back, blinking alternates painting, and the drop mode
 * decides whether a drop is taken. The tests share only the temporary folder rule. Painting and
 * area counting go through ViewTest, and LinkTest.rect builds rectangles.
 */
package com.gardaria.jloox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.beans.DNDEditor;
import com.gardaria.jloox.beans.EditModeEditor;
import com.gardaria.jloox.beans.LxDrawingMgr;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.TransferHandler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The drawing bean and its property editors.
 */
public class BeanTest {
  /**
   * A fresh directory is made before each test and deleted after it; the saved .jlx file,
   * Caller.java and its compiled class all go there.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void drawingBeanShowsAJlxFile() {
    LxGraph graph = new LxGraph();
    LxRectangle r = new LxRectangle(graph);
    r.setBounds(10, 10, 30, 20);
    r.setPaint(Color.black);
    String path = new File(tmp.getRoot(), "bean.jlx").getPath();
    // The graph is written to disk so that the bean reads it through its file-name property, as a
    // bean user would set it.
    graph.save(path);

    LxDrawingMgr bean = new LxDrawingMgr();
    bean.setDrawingFileName(path);
    assertEquals(1, bean.getGraph().getComponentCount());
    // The checked area equals the rectangle's bounds, 30 x 20 = 600 pixels, so the threshold of
    // 500 asks for most of it to be painted, not just an edge.
    assertTrue(ViewTest.drawn(ViewTest.paint(bean, 60, 40), new Rectangle(10, 10, 30, 20)) > 500);
    bean.setBlinkingPeriod(250);
    assertEquals(250, bean.getBlinkingPeriod());
    bean.setZoomLines(false);
    assertFalse(bean.isZoomLines());
  }

  @Test
  public void propertyEditorsFollowTheirTags() throws Exception {
    EditModeEditor edit = new EditModeEditor();
    // The tag text is parsed back to the edit-mode constant.
    edit.setAsText("Editor mode");
    assertEquals(LxDrawingMgr.EDITOR_MODE, edit.getValue());
    assertEquals("com.gardaria.jloox.beans.LxDrawingMgr.EDITOR_MODE", edit.getJavaInitializationString());
    // Every initialization string goes into one int array initializer so that a single compile
    // checks them all; Java allows the trailing comma each append leaves.
    StringBuilder caller = new StringBuilder("class Caller { int[] modes = { ");
    for (String tag : edit.getTags()) {
      edit.setAsText(tag);
      caller.append(edit.getJavaInitializationString()).append(", ");
    }
    DNDEditor dnd = new DNDEditor();
    // The order of these values must match the order of the editor's tags, because index i pairs
    // them.
    int[] values = {LxAbstractView.DND_ALL_MODES, LxAbstractView.DND_EDITOR_MODE, LxAbstractView.DND_NO_MODES,
                    LxAbstractView.DND_STANDARD_MODE, LxAbstractView.DND_SILENT_MODE};
    String[] tags = dnd.getTags();
    assertEquals(values.length, tags.length);
    for (int i = 0; i < tags.length; i++) {
      dnd.setAsText(tags[i]);
      assertEquals(values[i], dnd.getValue());
      assertEquals(tags[i], dnd.getAsText());
      // Setting the value and reading the text back checks the reverse mapping, from constant to
      // tag.
      dnd.setValue(values[i]);
      assertEquals(tags[i], dnd.getAsText());
      caller.append(dnd.getJavaInitializationString()).append(", ");
    }
    // the initialization strings compile in a class of the caller's
    File source = new File(tmp.getRoot(), "Caller.java");
    // "}; }" closes the array and the class, giving a source such as "class Caller { int[] modes =
    // { A, B, }; }".
    Files.write(source.toPath(), caller.append("}; }").toString().getBytes("US-ASCII"));
    // The classpath is the location LxDrawingMgr was loaded from, so the fully qualified constants
    // in the strings resolve.
    String classes = new File(LxDrawingMgr.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    // A result of 0 means the compile succeeded; the null streams leave the compiler on the
    // standard input, output and error.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d",
                                                             tmp.getRoot().getPath(), source.getPath()));
  }

  @Test
  public void beanInfoGivesTheModesTheirEditors() throws Exception {
    // Maps each property name to its editor class; a property with no editor maps to null, which
    // containsKey tells apart from a property that is absent.
    Map<String, Class<?>> editors = new HashMap<>();
    for (PropertyDescriptor p : Introspector.getBeanInfo(LxDrawingMgr.class).getPropertyDescriptors())
      editors.put(p.getName(), p.getPropertyEditorClass());
    assertEquals(EditModeEditor.class, editors.get("editMode"));
    assertEquals(DNDEditor.class, editors.get("dragMode"));
    assertEquals(DNDEditor.class, editors.get("dropMode"));
    assertTrue(editors.containsKey("drawingFileName"));
    assertNull(editors.get("drawingFileName"));
  }

  @Test
  public void aBeanShowingADrawingSerializesAndReadsBack() throws Exception {
    LxDrawingMgr bean = new LxDrawingMgr();
    LxGraph graph = (LxGraph) bean.getGraph();
    LxRectangle r1 = LinkTest.rect(graph, 10, 10), r2 = LinkTest.rect(graph, 150, 100);
    LxCircle circle = new LxCircle();
    graph.add(circle);
    circle.setBounds(80, 20, 30, 30);
    graph.add(new LxLink(r1.getHandle(6), r2.getHandle(2)));
    // The original's picture is taken before serializing, so that the copy is compared against
    // what the original painted.
    BufferedImage before = ViewTest.paint(bean, 200, 130);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      // The whole bean, graph included, goes through standard Java serialization into the byte
      // array.
      out.writeObject(bean);
    }
    LxDrawingMgr read;
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
      read = (LxDrawingMgr) in.readObject();
    }
    // The two rectangles, the circle and the link.
    assertEquals(4, read.getGraph().getComponentCount());
    BufferedImage after = ViewTest.paint(read, 200, 130);
    // Every pixel of the 200 x 130 image must match exactly.
    for (int x = 0; x < 200; x++)
      for (int y = 0; y < 130; y++)
        assertEquals(before.getRGB(x, y), after.getRGB(x, y));
  }

  @Test
  public void blinkingComponentIsPaintedEveryOtherTick() {
    LxGraph graph = new LxGraph();
    LxRectangle r = new LxRectangle(graph);
    r.setBounds(10, 10, 20, 20);
    r.setBlinkingEnabled(true);
    LxAbstractView view = graph.addView();
    graph.setBlinking(true);
    try {
      Rectangle area = new Rectangle(0, 0, 40, 40);
      assertTrue(ViewTest.drawn(ViewTest.paint(view, 40, 40), area) > 0);
      // Calling _blink directly advances one tick at a time: after one tick the blinking rectangle
      // is hidden, and after the second it shows again.
      graph._blink();
      assertEquals(0, ViewTest.drawn(ViewTest.paint(view, 40, 40), area));
      graph._blink();
      assertTrue(ViewTest.drawn(ViewTest.paint(view, 40, 40), area) > 0);
    } finally {
      // Runs in finally so that blinking is switched off even when an assertion fails.
      graph.setBlinking(false);
    }
  }

  @Test
  public void dropIsRefusedInAModeTheDropModeExcludes() throws Exception {
    LxGraph graph = new LxGraph();
    LxAbstractView view = graph.addView();
    final LxRectangle r = new LxRectangle();
    r.setBounds(0, 0, 10, 10);
    // The transferable offers only the view's flavor and always hands back the same rectangle r.
    Transferable t = new Transferable() {
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {ViewTransferHandler.FLAVOR};
      }

      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return ViewTransferHandler.FLAVOR.equals(flavor);
      }

      public Object getTransferData(DataFlavor flavor) {
        return r;
      }
    };
    view.setEditMode(LxAbstractView.EDITOR_MODE);
    view.setDropMode(LxAbstractView.DND_STANDARD_MODE);
    TransferHandler handler = view.getTransferHandler();
    // The view is in editor mode, which a standard-mode drop excludes, so the import is refused
    // and the graph stays empty.
    assertFalse(handler.importData(new TransferHandler.TransferSupport(view, t)));
    assertEquals(0, graph.getComponentCount());
    view.setDropMode(LxAbstractView.DND_EDITOR_MODE);
    assertTrue(handler.importData(new TransferHandler.TransferSupport(view, t)));
    assertEquals(1, graph.getComponentCount());
    assertTrue(graph.getComponent(0) instanceof LxRectangle);
    // The drop adds a new rectangle rather than r itself, and r is left without a parent.
    assertTrue(graph.getComponent(0) != r);
    assertSame(null, r.getParent());
  }
}
