package com.gardaria.jloox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The print dialog's Print button, printing to the JDK's PostScript stream print service.
 * The dialog needs a display (xvfb-run).
 */
public class PrintTest {
  static AbstractButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
        return (AbstractButton) child;
      if (child instanceof Container) {
        AbstractButton b = button((Container) child, text);
        if (b != null)
          return b;
      }
    }
    return null;
  }

  /** A dialog for a 1000 x 500 view of the sample drawing, its deferred defaults applied. */
  static PrintDialog dialog() throws Exception {
    LxGraph graph = new LxGraph();
    DxfReaderTest.convert(graph, DxfReaderTest.sample());
    LxView view = (LxView) graph.addView();
    view.setSize(1000, 500);
    PrintDialog[] dialog = new PrintDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = new PrintDialog(view));
    SwingUtilities.invokeAndWait(() -> { });
    return dialog[0];
  }

  static void printTo(PrintDialog dialog, OutputStream out) throws Exception {
    dialog.getPrintJob().setPrintService(
      PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out));
  }

  @Test
  public void printButtonWritesEachPageOfTheView() throws Exception {
    PrintDialog dialog = dialog();
    // the default: the whole view fitted to one A4 page
    LxAbstractView.PrintData data = dialog.getPrintData();
    PageFormat pf = data.getPageFormat();
    assertEquals(21 * PrintDialog.CM, pf.getWidth(), 0.01);
    assertEquals(new Rectangle2D.Double(0, 0, 1000, 500), data.getViewBounds());
    assertEquals(pf.getImageableWidth(), data.getPrintBounds().getWidth(), 1e-9);
    assertEquals(pf.getImageableWidth() / 2, data.getPrintBounds().getHeight(), 1e-9);
    assertEquals(1, data.getPageCount());

    // half as wide again, typed in centimetres in the pages tab: two pages side by side, the
    // height following the width
    JTextField width = dialog.twidth_text;
    SwingUtilities.invokeAndWait(() -> {
      width.setText(String.valueOf(1.5 * pf.getImageableWidth() / PrintDialog.CM));
      dialog.apply_2_lstnr.actionPerformed(null);
    });
    data = dialog.getPrintData();
    assertEquals(2, data.getHorizontalPageCount());
    assertEquals(1, data.getVerticalPageCount());
    assertEquals(0.5, data.getPrintBounds().getHeight() / data.getPrintBounds().getWidth(), 0.01);
    // a pointer over the landscape button changes nothing
    SwingUtilities.invokeAndWait(() -> orientationButtons(dialog).get(1).getModel().setRollover(true));
    assertEquals(2, dialog.getPrintData().getHorizontalPageCount());

    File file = File.createTempFile("print", ".ps");
    file.deleteOnExit();
    try (FileOutputStream out = new FileOutputStream(file)) {
      printTo(dialog, out);
      SwingUtilities.invokeAndWait(() -> button(dialog.getContentPane(), "Print").doClick());
    }
    String ps = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    assertTrue(ps.startsWith("%!PS"));
    assertEquals(2, ps.split("%%Page:", -1).length - 1);
  }

  /** The portrait and landscape buttons of the paper tab. */
  static List<JToggleButton> orientationButtons(PrintDialog dialog) {
    List<JToggleButton> buttons = ComponentActionsTest.find(dialog.getContentPane(), JToggleButton.class);
    buttons.removeIf(b -> b.getClass() != JToggleButton.class || b.getIcon() == null);
    return buttons;
  }

  @Test
  public void theDefaultPaperTakesItsOrientationFromTheResources() throws Exception {
    Resources.set(PrintDialog.ACTION + "PaperOrientation", "L");
    try {
      PrintDialog dialog = dialog();
      assertTrue(orientationButtons(dialog).get(1).isSelected());
      SwingUtilities.invokeAndWait(() -> dialog.pdefault_lstnr.actionPerformed(null));
      SwingUtilities.invokeAndWait(() -> { });
      PageFormat pf = dialog.getPrintData().getPageFormat();
      assertEquals(29.7 * PrintDialog.CM, pf.getWidth(), 0.01);
      assertEquals(21 * PrintDialog.CM, pf.getHeight(), 0.01);
    } finally {
      Resources.set(PrintDialog.ACTION + "PaperOrientation", "P");
    }
  }

  /** The PostScript of the sample view at that zoom, printed with its Trimmed view selection. */
  static String trimmedPrint(double zoom) throws Exception {
    PrintDialog dialog = dialog();
    dialog.getPrintData()._getView().setZoomFactor(zoom);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    printTo(dialog, out);
    SwingUtilities.invokeAndWait(() -> {
      button(dialog.getContentPane(), "Trimmed").doClick();
      button(dialog.getContentPane(), "Print").doClick();
    });
    return out.toString("ISO-8859-1");
  }

  @Test
  public void aZoomedTrimmedPrintIsTheSameAsAt100() throws Exception {
    // the same drawing from the first colour on; before it, the view's white background is
    // filled over the whole view at its own zoom
    String a = trimmedPrint(1), b = trimmedPrint(2);
    assertEquals(a.substring(a.indexOf(" SC")), b.substring(b.indexOf(" SC")));
  }

  @Test
  public void printAreaKeepsTheViewProportionsAndSetsThePageCount() {
    LxView view = new LxView();
    PageFormat letter = new PageFormat(); // imageable 468 x 648 points
    LxAbstractView.PrintData data = view.new PrintData(new Rectangle2D.Double(0, 0, 200, 100), letter,
                                                       new Rectangle2D.Double(10, 20, 300, 300));
    assertEquals(new Rectangle2D.Double(10, 20, 300, 150), data.getPrintBounds());
    assertEquals(1, data.getPageCount());
    // a print area passing a page edge by a rounding error takes no extra page
    Rectangle2D wide = new Rectangle2D.Double(0, 0, 1000, 100);
    assertEquals(2, view.new PrintData(wide, letter, new Rectangle2D.Double(0, 0, 938, 1000)).getPageCount());
    assertEquals(3, view.new PrintData(wide, letter, new Rectangle2D.Double(0, 0, 940, 1000)).getPageCount());
    // defaults: a view without a size is 100 x 100, drawn on one page's imageable area
    data = view.new PrintData(null, null, null);
    assertEquals(new Rectangle2D.Double(0, 0, 100, 100), data.getViewBounds());
    assertEquals(new Rectangle2D.Double(0, 0, 468, 468), data.getPrintBounds());
  }

  @Test
  public void aPrintingFailureIsReportedInADialog() throws Exception {
    PrintDialog dialog = dialog();
    printTo(dialog, new OutputStream() {
      public void write(int b) throws IOException {
        throw new IOException("paper jam");
      }
    });
    SwingUtilities.invokeLater(() -> button(dialog.getContentPane(), "Print").doClick());
    JDialog error = null;
    for (int i = 0; i < 100 && error == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && "Print error".equals(((JDialog) w).getTitle()))
          error = (JDialog) w;
    }
    assertNotNull(error);
    JDialog shown = error;
    SwingUtilities.invokeAndWait(() -> shown.dispose());
  }
}
