/*
 * Wraps one window behind a single API, so callers need not know whether it is a JFrame, a JDialog
 * or a JInternalFrame. The title-only constructor builds a JFrame. The owner constructor first
 * resolves an owner: an internal frame, a desktop pane or a frame, looked up from the given
 * component if needed. It then builds an internal frame in that desktop, or a JDialog on that
 * frame. Most methods dispatch on the runtime type of _dialog. setVisible records _opened, which
 * the owner listener reads to hide and reshow the window with its owner; dispose detaches that
 * listener.
 */
package com.gardaria.jloox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class DialogFrame {
  Container _dialog = null;
  private Component _owner = null;
  /**
   * Set only when the owner is an internal frame; dispose uses it to detach from that owner.
   */
  private InternalFrameAdapter _ownerListener = null;
  /**
   * Last value passed to setVisible, so iconifying the owner hides, and deiconifying reshows, only
   * a window that is open.
   */
  boolean _opened = false;

  public DialogFrame(String title) {
    _owner = null;
    _dialog = new JFrame(title);
  }

  public DialogFrame(Component owner, String title, final boolean modal) {
    // Any other component is replaced by its enclosing internal frame if one is found, otherwise
    // by its frame, so an internal frame wins over a frame.
    if (!(owner instanceof JInternalFrame) && !(owner instanceof JDesktopPane) && !(owner instanceof java.awt.Frame)) {
      JInternalFrame jif = Util.getInternalFrame(owner);
      if (jif != null)
        _owner = jif;
      else {
        Frame frame = Util.getFrame(owner);
        if (frame != null)
          _owner = frame;
      }
    } else {
      _owner = owner;
    }
    if ((_owner instanceof JInternalFrame) || (_owner instanceof JDesktopPane)) {
      final JInternalFrame jif = new JInternalFrame(title);
      JDesktopPane desktopPane = (_owner instanceof JDesktopPane) ? (JDesktopPane) _owner : ((JInternalFrame) _owner).getDesktopPane();

      // For an internal frame, modal only picks the layer: MODAL_LAYER sits above the palette and
      // default layers, and nothing here blocks input to other frames.
      desktopPane.add(jif, modal ? JLayeredPane.MODAL_LAYER : JLayeredPane.PALETTE_LAYER);
      jif.setResizable(true);
      jif.setMaximizable(false);
      jif.setIconifiable(false);
      jif.setClosable(true);

      _dialog = jif;

      // The dialog follows its owner when the owner is iconified and deiconified, but only while
      // it is open as recorded by setVisible, and until it is disposed.
      if (_owner instanceof JInternalFrame) {
        ((JInternalFrame) _owner).addInternalFrameListener(_ownerListener = new InternalFrameAdapter() {
          public void internalFrameIconified(InternalFrameEvent e) {
            if (_opened)
              _dialog.setVisible(false);
          }

          public void internalFrameDeiconified(InternalFrameEvent e) {
            if (_opened)
              _dialog.setVisible(true);
          }
        });
      }
      // setSelected can throw a veto exception; it is ignored, and the selection may then stay as
      // it was.
      try {
        //Deselect all frames and select the new one
        JInternalFrame[] frames = desktopPane.getAllFrames();
        for (int i = 0; i < frames.length; i++)
          frames[i].setSelected(false);
        jif.setSelected(true);
      } catch (Exception ex) {
      }
    } else if (_owner instanceof java.awt.Frame) {
      _dialog = new JDialog((java.awt.Frame) _owner, title, modal);
    }
  }

  public DialogFrame(LxAbstractGraph graph, String title, boolean modal) {
    // The graph's view at index 0 serves as the owner component.
    this(graph.getView(0), title, modal);
  }

  public void setVisible(boolean visible) {
    _dialog.setVisible(visible);
    _opened = visible;
    //Give the selection back to the owner internal frame
    if (!_opened && _owner instanceof JInternalFrame) {
      try {
        ((JInternalFrame) _owner).setSelected(true);
      } catch (Exception ex) {
      }
    }
  }

  public void show() {
    setVisible(true);
  }

  public void toFront() {
    if (_dialog instanceof Window) {
      ((Window) _dialog).toFront();
    } else if (_dialog instanceof JInternalFrame) {
      ((JInternalFrame) _dialog).toFront();
    }
  }

  public void requestFocus() {
    _dialog.requestFocus();
  }

  public void setTitle(String title) {
    if (_dialog instanceof Dialog) {
      ((Dialog) _dialog).setTitle(title);
    } else if (_dialog instanceof java.awt.Frame) {
      ((java.awt.Frame) _dialog).setTitle(title);
    } else if (_dialog instanceof JInternalFrame) {
      ((JInternalFrame) _dialog).setTitle(title);
    }
  }

  public void pack() {
    if (_dialog instanceof Window) {
      ((Window) _dialog).pack();
    } else if (_dialog instanceof JInternalFrame) {
      ((JInternalFrame) _dialog).pack();
    }
  }

  public Container getDialog() {
    return _dialog;
  }

  public Component getOwnerFrame() {
    return _owner;
  }

  /**
   * Returns null only when _dialog is not a RootPaneContainer; JFrame, JDialog and JInternalFrame
   * all are.
   */
  public JRootPane getRootPane() {
    if (_dialog instanceof RootPaneContainer) {
      return ((RootPaneContainer) _dialog).getRootPane();
    } else {
      return null;
    }
  }

  public Container getContentPane() {
    if (_dialog instanceof RootPaneContainer) {
      return ((RootPaneContainer) _dialog).getContentPane();
    } else {
      return null;
    }
  }

  /**
   * A JDialog uses Swing's own placement. Otherwise the nearest internal frame or desktop pane
   * around the component is searched for. The window is centred on the screen if that search fails
   * or either part is not showing, and on the component otherwise, clamped to the screen.
   */
  public void setLocationRelativeTo(Component component) {
    if (component == null)
      component = _owner;

    if (_dialog instanceof JDialog) {
      ((JDialog) _dialog).setLocationRelativeTo(component);
    } else {
      Container container = null;
      if (component != null) {
        if (component instanceof JInternalFrame) {
          container = (JInternalFrame) component;
        } else {
          container = component.getParent();

          while (container != null) {
            if ((container instanceof JInternalFrame) || (container instanceof JDesktopPane))
              break;
            container = container.getParent();
          }
        }
      }
      // getLocationOnScreen below throws unless the component is showing, so this check must come
      // first. In the screen case, a 400x300 window on a 1920x1080 screen goes to (760, 390).
      if ((component == null || !component.isShowing()) || (container == null || !container.isShowing())) {
        Dimension dialogSize = _dialog.getSize();
        Dimension screenSize = _dialog.getToolkit().getScreenSize();
        _dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

      } else {
        Dimension componentSize = null;
        Point componentLocation = null;
        componentSize = component.getSize();

        Rectangle dialogBounds = _dialog.getBounds();

        componentLocation = component.getLocationOnScreen();
        // A component at (100, 100) sized 600x400 and a 200x100 window give (300, 250). The shift
        // halves a negative difference rounding down, so a wider window starts left of the
        // component.
        int xpos = componentLocation.x + ((componentSize.width - dialogBounds.width) >> 1);
        int ypos = componentLocation.y + ((componentSize.height - dialogBounds.height) >> 1);

        //Control the screen bounds
        Dimension screenSize = _dialog.getToolkit().getScreenSize();
        // An overflowing bottom puts the window on the screen's bottom edge and beside the
        // component: on its right if its left edge is in the left half of the screen, else on its
        // left. With a 1920x1080 screen, a component at (1500, 900) sized 300x150 and a 400x300
        // window, ypos 825 becomes 780 and xpos 1100.
        if (ypos + dialogBounds.height > screenSize.height) {
          ypos = screenSize.height - dialogBounds.height;
          xpos = componentLocation.x < (screenSize.width >> 1) ? componentLocation.x + componentSize.width : componentLocation.x - dialogBounds.width;
        }
        // The right edge is clamped before the left and top, so a window larger than the screen
        // ends at 0 on that axis.
        if (xpos + dialogBounds.width > screenSize.width)
          xpos = screenSize.width - dialogBounds.width;
        if (xpos < 0)
          xpos = 0;
        if (ypos < 0)
          ypos = 0;
        // An internal frame is placed in its desktop's coordinates.
        Point location = new Point(xpos, ypos);
        // When the parent is not showing, the screen point is used unchanged as the location.
        if (_dialog instanceof JInternalFrame && _dialog.getParent() != null && _dialog.getParent().isShowing())
          SwingUtilities.convertPointFromScreen(location, _dialog.getParent());
        _dialog.setLocation(location);
      }
    }
  }


  /**
   * With a null owner this centres on the screen.
   */
  public void center() {
    setLocationRelativeTo(_owner);
  }

  public void setJMenuBar(JMenuBar mb) {
    if (_dialog instanceof JDialog) {
      ((JDialog) _dialog).setJMenuBar(mb);
    } else if (_dialog instanceof JFrame) {
      ((JFrame) _dialog).setJMenuBar(mb);
    } else if (_dialog instanceof JInternalFrame) {
      ((JInternalFrame) _dialog).setJMenuBar(mb);
    }
  }

  public void dispose() {
    if (_dialog instanceof Window) {
      ((Window) _dialog).dispose();
    } else if (_dialog instanceof JInternalFrame) {
      ((JInternalFrame) _dialog).dispose();
    }
    // The listener sits on the owner, not on the window, so it is removed here; afterwards
    // iconifying the owner no longer hides or shows this window.
    if (_ownerListener != null)
      ((JInternalFrame) _owner).removeInternalFrameListener(_ownerListener);
  }

  public void setSize(int w, int h) {
    _dialog.setSize(w, h);
  }

  public void setSize(Dimension d) {
    _dialog.setSize(d);
  }

  public Dimension getMinimumSize() {
    return _dialog.getMinimumSize();
  }

  public static void showMessageDialog(Component component, Object message, String title, int messageType) {
    if (component instanceof JInternalFrame) {
      JOptionPane.showMessageDialog(component, message, title, messageType);
    } else {
      JOptionPane.showMessageDialog(component, message, title, messageType);
    }
  }

  /**
   * Returns JOptionPane's value for the button pressed, or CLOSED_OPTION when the box is closed.
   */
  public static int showConfirmDialog(Component component, Object message, String title, int optionType, int messageType) {
    if (component instanceof JInternalFrame) {
      return JOptionPane.showConfirmDialog(component, message, title, optionType, messageType);
    } else {
      return JOptionPane.showConfirmDialog(component, message, title, optionType, messageType);
    }
  }

  public static Object showInputDialog(Component component, Object message, String title, int messageType) {
    if (component instanceof JInternalFrame) {
      return JOptionPane.showInputDialog(component, message, title, messageType);
    } else {
      return JOptionPane.showInputDialog(component, message, title, messageType);
    }
  }

  /**
   * The user picks one of selectionValues and the choice is returned, or null when cancelled.
   */
  public static Object showInputDialog(Component component, Object message, String title, int messageType,
                                       Icon icon, Object selectionValues[], Object initialSelectionValue) {
    if (component instanceof JInternalFrame) {
      return JOptionPane.showInputDialog(component, message, title, messageType,
                                         icon, selectionValues, initialSelectionValue);
    } else {
      return JOptionPane.showInputDialog(component, message, title, messageType,
                                         icon, selectionValues, initialSelectionValue);
    }
  }


}
