/*
 * Tests the popup menu that a view in editor mode builds for a component, the actions in it and
 * the dialogs those actions open. Each test builds a graph and shows a view in a frame through
 * show. It then finds menu items by action command and buttons by text with a recursive component
 * search. Swing work runs on the event thread through invokeAndWait, and dialogWith polls the open
 * windows because a dialog may appear after the click returns. After each test, closeWindows
 * disposes every window so that no dialog carries over into the next test.
 */
package com.gardaria.jloox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Component actions in the view's popup and their dialogs.
 */
public class ComponentActionsTest {
  /**
   * The frame the current test shows; show and the desktop test both set it, and closeWindows
   * disposes it with the rest.
   */
  private JFrame _frame;

  /**
   * Disposes on the event thread, for every window, including dialogs left open by a failed test.
   */
  @After
  public void closeWindows() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        for (Window w : Window.getWindows())
          w.dispose();
      }
    });
  }

  /** A view in editor mode, shown in a frame. */
  private LxAbstractView show(LxGraph graph) throws Exception {
    final LxAbstractView view = graph.addView();
    view.setEditMode(LxAbstractView.EDITOR_MODE);
    // The frame is built on the event thread; invokeAndWait returns only after it has been made
    // visible, so later lookups in _frame find the view showing.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        _frame = new JFrame("actions");
        _frame.getContentPane().add(view);
        _frame.setSize(300, 250);
        _frame.setVisible(true);
      }
    });
    return view;
  }

  /**
   * Depth-first search that collects every descendant of the given type, with the root itself
   * excluded; a matching component that is also a container is searched inside as well.
   */
  static <T extends Component> List<T> find(Container root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c))
        found.add(type.cast(c));
      if (c instanceof Container)
        found.addAll(find((Container) c, type));
    }
    return found;
  }

  /**
   * Returns the first item carrying the command, or null, which callers use to assert that an
   * action is absent.
   */
  static JMenuItem item(JPopupMenu menu, String command) {
    for (JMenuItem i : find(menu, JMenuItem.class))
      if (command.equals(i.getActionCommand()))
        return i;
    return null;
  }

  /** The showing dialog holding a component of that type, waited for. */
  static JDialog dialogWith(Class<? extends Component> type) throws Exception {
    // Up to 100 scans 50 ms apart, about five seconds, before giving up with null; each scan runs
    // on the event thread and keeps the last showing dialog that matches.
    for (int tries = 0; tries < 100; tries++) {
      final JDialog[] found = new JDialog[1];
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, type).isEmpty())
              found[0] = (JDialog) w;
        }
      });
      if (found[0] != null)
        return found[0];
      Thread.sleep(50);
    }
    return null;
  }

  /**
   * invokeAndWait makes the button's action run before click returns, so the caller can check its
   * effect at once.
   */
  static void click(final AbstractButton b) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        b.doClick();
      }
    });
  }

  /**
   * Matches the whole text exactly; returns null when no button has it.
   */
  static JButton button(Container c, String text) {
    for (JButton b : find(c, JButton.class))
      if (text.equals(b.getText()))
        return b;
    return null;
  }

  @Test
  public void anInternalDialogIsCentredOnItsOwnerAndAFrameDialogIsDisposed() throws Exception {
    // The owner is an internal frame placed on a desktop pane, so the dialog centres on the
    // internal frame rather than on a window.
    final JInternalFrame owner = new JInternalFrame("owner");
    final DialogFrame[] dialogs = new DialogFrame[2];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        _frame = new JFrame("desktop");
        JDesktopPane desktop = new JDesktopPane();
        _frame.setContentPane(desktop);
        _frame.setBounds(100, 80, 400, 300);
        desktop.add(owner);
        owner.setBounds(20, 30, 200, 150);
        owner.setVisible(true);
        _frame.setVisible(true);
        // The dialog is 100 x 60 over a 200 x 150 owner, so centring puts it (200 - 100) / 2 = 50
        // right and (150 - 60) / 2 = 45 below the owner's corner, as the assertion below expects.
        dialogs[0] = new DialogFrame(owner, "centred", false);
        dialogs[0].setSize(100, 60);
        dialogs[0].setVisible(true);
        dialogs[0].center();
        // A dialog built from a title alone; after dispose its window must no longer be
        // displayable.
        dialogs[1] = new DialogFrame("frame");
        dialogs[1].pack();
        dialogs[1].dispose();
      }
    });
    Point o = owner.getLocationOnScreen(), d = dialogs[0].getDialog().getLocationOnScreen();
    assertEquals(new Point(o.x + 50, o.y + 45), d);
    assertFalse(dialogs[1].getDialog().isDisplayable());
  }

  @Test
  public void rightClickOnALineOffersItsActions() throws Exception {
    LxGraph graph = new LxGraph();
    LxLine line = new LxLine(20, 20, 120, 60);
    graph.add(line);
    final LxAbstractView view = show(graph);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // A right-button press at (70, 40), the midpoint of the line from (20, 20) to (120, 60);
        // the true argument marks it as a popup trigger.
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                          InputEvent.BUTTON3_DOWN_MASK, 70, 40, 1, true, MouseEvent.BUTTON3));
      }
    });
    // The popup the press opened is taken from the frame's layered pane; the press must also have
    // selected the line.
    JPopupMenu menu = find(_frame.getLayeredPane(), JPopupMenu.class).get(0);
    assertTrue(menu.isShowing());
    assertEquals(line, graph.getSelectedObject(0));
    assertNotNull(item(menu, "vertical-line"));
    // the line's actions are made once and each popup reuses them
    assertSame(item(menu, "vertical-line").getAction(), item(view._createPopupMenu(line), "vertical-line").getAction());
    // Making the line horizontal moves its second point to the first point's y, so (120, 60)
    // becomes (120, 20).
    click(item(menu, "horizontal-line"));
    assertEquals(new Point2D.Double(120, 20), line.getPoint2());
    // a component without actions has no popup
    assertNull(view._createPopupMenu(new LxRectangle()));
  }

  @Test
  public void orthogonalizeTogglesAutomaticOrthogonal() throws Exception {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = LinkTest.rect(graph, 10, 10), r2 = LinkTest.rect(graph, 150, 100);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    graph.add(link);
    LxAbstractView view = show(graph);
    // The popup is built directly, with no mouse event, to inspect the link's actions.
    JPopupMenu menu = view._createPopupMenu(link);
    for (String command : new String[] {"toggle-autoreconnect-enable", "toggle-startonborder-enable",
                                        "labelsettings-action", "customize-action"})
      assertNotNull(command, item(menu, command));
    JMenuItem orthogonalize = item(menu, "orthogonalize-action");
    // The check box starts unselected because the link is of the normal type.
    assertTrue(orthogonalize instanceof JCheckBoxMenuItem && !orthogonalize.isSelected());
    click(orthogonalize);
    assertEquals(LxAbstractLink.LINK_AUTOMATIC_ORTHOGONAL, link.getLinkType());
    // The automatic orthogonal route between these two handles has 4 path points.
    assertEquals(4, link.getPathPointCount());
    // A fresh popup is built so that the check box reflects the link's new type.
    orthogonalize = item(view._createPopupMenu(link), "orthogonalize-action");
    assertTrue(orthogonalize.isSelected());
    click(orthogonalize);
    assertEquals(LxAbstractLink.LINK_NORMAL, link.getLinkType());
    // Back to the normal type, only the two end points remain.
    assertEquals(2, link.getPathPointCount());

    // a route of six points, too, leaves a straight link from handle to handle
    LxLink six = new LxLink(r1.getHandle(1), r2.getHandle(3));
    graph.add(six);
    six.setLinkType(LxAbstractLink.LINK_AUTOMATIC_ORTHOGONAL);
    assertEquals(6, six.getPathPointCount());
    six.setLinkType(LxAbstractLink.LINK_NORMAL);
    assertEquals(2, six.getPathPointCount());
    assertEquals(new Point2D.Double(150, 120), six.getPathPoint(1));
  }

  @Test
  public void customizeShowsTheLinksThemeKeepsItOnApplyAndComesBackAsTheSameDialog() throws Exception {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = LinkTest.rect(graph, 10, 10), r2 = LinkTest.rect(graph, 150, 100);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    graph.add(link);
    // A theme and a joint offset of 7 are set before the dialog opens, so the dialog must show
    // them.
    link.setCustomLinkThemeFromJLX(LinkTest.themeFile().getPath());
    link.setCustomLinkJointOffset(7);
    LxAbstractView view = show(graph);
    graph._select(link, true);

    click(item(view._createPopupMenu(link), "customize-action"));
    JDialog dialog = dialogWith(JSlider.class);
    List<JSlider> sliders = find(dialog, JSlider.class);
    assertTrue(sliders.get(0).isEnabled());
    // The last slider holds the joint offset.
    assertEquals(7, sliders.get(sliders.size() - 1).getValue());
    // A second customize while the dialog is open must bring back the same dialog, not a new one.
    click(item(view._createPopupMenu(link), "customize-action"));
    // This empty task waits for event-thread work queued by the second click before the checks
    // run.
    SwingUtilities.invokeAndWait(() -> { });
    assertSame(dialog, dialogWith(JSlider.class));
    int shown = 0;
    // Exactly one dialog may be showing.
    for (Window w : Window.getWindows())
      shown += (w instanceof JDialog && w.isShowing()) ? 1 : 0;
    assertEquals(1, shown);

    click(button(dialog, "Apply"));
    assertTrue(link.isCustomLink());
    // Apply keeps the link custom and its offset at 7; the zero delta demands an exact match.
    assertEquals(7, link.getCustomLinkJointOffset(), 0);
  }

  @Test
  public void labelDialogSetsTheLabelAndRefusesASegmentThatIsNotANumber() throws Exception {
    LxGraph graph = new LxGraph();
    LxRectangle r1 = LinkTest.rect(graph, 10, 10), r2 = LinkTest.rect(graph, 150, 100);
    LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
    graph.add(link);
    LxAbstractView view = show(graph);

    click(item(view._createPopupMenu(link), "labelsettings-action"));
    JDialog dialog = dialogWith(JSpinner.class);
    assertEquals("Label Settings", dialog.getTitle());
    // The first text field holds the label.
    find(dialog, JTextField.class).get(0).setText("first");
    click(button(dialog, "Apply"));
    assertEquals("first", link.getLabel());
    // Apply with valid input closes the dialog.
    assertTrue(!dialog.isShowing());

    click(item(view._createPopupMenu(link), "labelsettings-action"));
    dialog = dialogWith(JSpinner.class);
    JSpinner spinner = find(dialog, JSpinner.class).get(0);
    ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setText("two");
    final JButton apply = button(dialog, "Apply");
    // Apply is queued rather than waited on because it opens an error dialog that holds the event
    // call until dismissed; the test thread meanwhile finds that dialog with dialogWith.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        apply.doClick();
      }
    });
    JDialog error = dialogWith(JOptionPane.class);
    assertNotNull(error);
    assertEquals("Error", find(error, JOptionPane.class).get(0).getMessage());
    click(find(error, JButton.class).get(0));
    // After the error is dismissed, the label dialog stays open and neither the label nor its
    // segment, still 1, has changed.
    assertTrue(dialog.isShowing());
    assertEquals("first", link.getLabel());
    assertEquals(1, link.getLabelSegment());
  }
}
