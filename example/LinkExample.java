import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;

/**
 * Two rectangles joined by a link, a text and a line with an arrow, in a view in editor mode. A
 * right-click on a component offers its actions; after a toolbar button, a drag from a handle of
 * one rectangle to a handle of the other adds a link.
 */
public class LinkExample {
  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        LxGraph graph = new LxGraph();
        LxRectangle r1 = new LxRectangle(graph);
        r1.setBounds(40, 80, 100, 50);
        r1.setPaint(new Color(0xd0e0ff));
        LxRectangle r2 = new LxRectangle(graph);
        r2.setBounds(320, 200, 100, 50);
        r2.setPaint(new Color(0xffe0c0));
        LxLink link = new LxLink(r1.getHandle(6), r2.getHandle(2));
        graph.add(link);
        link.setLabel("link");
        LxText text = new LxText(graph);
        text.setText("Right-click a component for its actions");
        text.setLocation(40, 20);
        LxLine line = new LxLine(40, 300, 200, 300);
        graph.add(line);
        line.setLineArrow(2);

        final LxAbstractView view = graph.addView();
        view.setEditMode(LxAbstractView.EDITOR_MODE);
        view.setAntialiasingActivated(true);
        JToolBar bar = new JToolBar();
        bar.add(new AbstractAction("New link") {
          public void actionPerformed(ActionEvent e) {
            LxLink.createInteractively(view, LxAbstractLink.NORMAL_CREATION);
          }
        });
        bar.add(new AbstractAction("New orthogonal link") {
          public void actionPerformed(ActionEvent e) {
            LxLink.createInteractively(view, LxAbstractLink.ORTHOGONAL_CREATION);
          }
        });
        JFrame frame = new JFrame("jLoox links");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(bar, BorderLayout.NORTH);
        frame.getContentPane().add(view, BorderLayout.CENTER);
        frame.setSize(500, 400);
        frame.setVisible(true);
      }
    });
  }
}
