/*
 * Swing drag and drop for a view: offers its drag component, and on a drop clones it into the
 * view's graph.
 */
package com.gardaria.jloox;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drags a copy of a component out of a view, and adds a copy of a component dropped on a view
 * where it is dropped, each in the edit modes the view's drag and drop modes allow.
 */
final class ViewTransferHandler extends TransferHandler {
  static final DataFlavor FLAVOR;
  static {
    try {
      // A JVM-local flavor hands over the component object itself, not a serialized copy.
      FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + LxComponent.class.getName());
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private final LxAbstractView _view;

  ViewTransferHandler(LxAbstractView view) {
    _view = view;
  }

  public int getSourceActions(JComponent c) {
    return COPY;
  }

  protected Transferable createTransferable(JComponent c) {
    // Captured when the drag starts; with no drag component nothing is offered.
    final LxComponent dragged = _view._dragComponent;
    if (dragged == null)
      return null;
    return new Transferable() {
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {FLAVOR};
      }

      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR.equals(flavor);
      }

      public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor))
          throw new UnsupportedFlavorException(flavor);
        // The live component; the copy is made on import.
        return dragged;
      }
    };
  }

  public boolean canImport(TransferSupport support) {
    return support.isDataFlavorSupported(FLAVOR) && _view.getGraph() != null
      && _view._dndAllows(_view.getDropMode());
  }

  public boolean importData(TransferSupport support) {
    if (!canImport(support))
      return false;
    try {
      // The dropped component is a clone, not the dragged one; any failure, such as a bad cast,
      // makes the import return false.
      LxComponent c = (LxComponent) ((LxComponent) support.getTransferable().getTransferData(FLAVOR)).clone();
      // A paste without a drop location lands at the origin.
      Point p = support.isDrop() ? support.getDropLocation().getDropPoint() : new Point();
      // View pixels divided by the zoom give graph coordinates: a drop at x 200 with zoom 2
      // centers the copy at x 100.
      c.setCenter(p.x / _view.getZoomFactor(), p.y / _view.getZoomFactor());
      _view.getGraph().add(c);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
