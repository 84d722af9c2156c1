package com.gardaria.jloox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.beans.DNDEditor;
import com.gardaria.jloox.beans.EditModeEditor;
import com.gardaria.jloox.beans.LxDrawingMgr;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;

import javax.swing.TransferHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J16: the drawing bean and its property editors.
 */
public class BeanTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void drawingBeanShowsAJlxFile() {
    LxGraph graph = new LxGraph();
    LxRectangle r = new LxRectangle(graph);
    r.setBounds(10, 10, 30, 20);
    r.setPaint(Color.black);
    String path = new File(tmp.getRoot(), "bean.jlx").getPath();
    graph.save(path);

    LxDrawingMgr bean = new LxDrawingMgr();
    bean.setDrawingFileName(path);
    assertEquals(1, bean.getGraph().getComponentCount());
    assertTrue(ViewTest.drawn(ViewTest.paint(bean, 60, 40), new Rectangle(10, 10, 30, 20)) > 500);
    bean.setBlinkingPeriod(250);
    assertEquals(250, bean.getBlinkingPeriod());
    bean.setZoomLines(false);
    assertFalse(bean.isZoomLines());
  }

  @Test
  public void propertyEditorsFollowTheirTags() {
    EditModeEditor edit = new EditModeEditor();
    edit.setAsText("Editor mode");
    assertEquals(2, edit.getValue());
    assertEquals("LxViewBean.EDITOR_MODE", edit.getJavaInitializationString());
    DNDEditor dnd = new DNDEditor();
    int[] values = {LxAbstractView.DND_ALL_MODES, LxAbstractView.DND_EDITOR_MODE, LxAbstractView.DND_NO_MODES,
                    LxAbstractView.DND_STANDARD_MODE, LxAbstractView.DND_SILENT_MODE};
    String[] tags = dnd.getTags();
    assertEquals(values.length, tags.length);
    for (int i = 0; i < tags.length; i++) {
      dnd.setAsText(tags[i]);
      assertEquals(values[i], dnd.getValue());
      assertEquals(tags[i], dnd.getAsText());
      dnd.setValue(values[i]);
      assertEquals(tags[i], dnd.getAsText());
    }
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
      graph._blink();
      assertEquals(0, ViewTest.drawn(ViewTest.paint(view, 40, 40), area));
      graph._blink();
      assertTrue(ViewTest.drawn(ViewTest.paint(view, 40, 40), area) > 0);
    } finally {
      graph.setBlinking(false);
    }
  }

  @Test
  public void dropIsRefusedInAModeTheDropModeExcludes() throws Exception {
    LxGraph graph = new LxGraph();
    LxAbstractView view = graph.addView();
    final LxRectangle r = new LxRectangle();
    r.setBounds(0, 0, 10, 10);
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
    assertFalse(handler.importData(new TransferHandler.TransferSupport(view, t)));
    assertEquals(0, graph.getComponentCount());
    view.setDropMode(LxAbstractView.DND_EDITOR_MODE);
    assertTrue(handler.importData(new TransferHandler.TransferSupport(view, t)));
    assertEquals(1, graph.getComponentCount());
    assertTrue(graph.getComponent(0) instanceof LxRectangle);
    assertTrue(graph.getComponent(0) != r);
    assertSame(null, r.getParent());
  }
}
