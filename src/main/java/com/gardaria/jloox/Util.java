package com.gardaria.jloox;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JInternalFrame;

final class Util {

    private Util() {
    }


    /**
     * Returns the first {@link Window} for the specified
     * {@link LxAbstractGraph}. When the
     * <code>LxAbstractGraph</code> is not attached to any window
     * <code>null</code> is returned.
     * @param graph the specified graph
     * @return the first window for the specified graph or <code>null</code>
     */
    public static Window getFirstWindow(LxAbstractGraph graph) {

      Component c = graph.getView(0);
      while (c != null) {
        if (c instanceof Window) {
          return (Window) c;
        }
        c = c.getParent();
      }
      return null;
    }


    /**
     * Returns the first {@link JInternalFrame} for the specified
     * {@link java.awt.Component Component}. This method climbs the
     * parent hierarchy until a <code>JInternalFrame</code> is found. If there is no
     * <code>JInternalFrame</code> found <code>null</code> is returned.
     * @param component the specified component
     * @return the first internal frame component's parent hierarchy or <code>null</code>
     */
    public static JInternalFrame getInternalFrame(Component component) {

      if (component == null) {
        return null;
      }

      Component c = component;
      while (c != null) {
        if (c instanceof JInternalFrame) {
          return (JInternalFrame) c;
        }
        c = c.getParent();
      }
      return null;
    }


    /**
     * Returns the first {@link JInternalFrame} for the specified
     * {@link LxAbstractGraph}. When the
     * <code>LxAbstractGraph</code> is not contained within any
     * <code>JInternalFrame</code> <code>null</code> is returned.
     * @param graph the specified graph
     * @return the first internal frame for the specified graph or <code>null</code>
     */
    public static JInternalFrame getInternalFrame(LxAbstractGraph graph) {
      return getInternalFrame(graph.getView(0));
    }


    /**
     * Returns the first {@link Frame} for the specified
     * {@link LxAbstractGraph}. When the
     * <code>LxAbstractGraph</code> is not attached to any window
     * <code>null</code> is returned.
     * @param graph the specified graph
     * @return the first frame for the specified graph or <code>null</code>
     */
    public static Frame getFrame(LxAbstractGraph graph) {
      return getFrame(graph.getView(0));
    }


    /**
     * Returns the first {@link Frame} for the specified
     * {@link java.awt.Component Component}. This method climbs the
     * parent hierarchy until a <code>Frame</code> is found. If there is no
     * <code>Frame</code> found <code>null</code> is returned.
     * @param component the specified Component
     * @return the first frame component's parent hierarchy or <code>null</code>
     */
    public static Frame getFrame(Component component) {

      if (component == null) {
        return null;
      }

      Component c = component;
      while (c != null) {
        if (c instanceof Frame) {
          return (Frame) c;
        }
        c = c.getParent();
      }
      return null;
    }


    /**
     * Returns all {@link Frame} for the specified
     * {@link LxAbstractGraph}. When the
     * <code>LxAbstractGraph</code> is not attached to any window
     * <code>null</code> is returned.
     * @param graph the specified graph
     * @return an array of frame for the specified graph, or <code>null</code> if no frames are found
     */
    public static Frame[] getFrames(LxAbstractGraph graph) {

      int viewCount = graph.getViewCount();
      if (viewCount == 0) {
        return null;
      }
      Frame[] result = new Frame[viewCount];
      int pos = 0;
      Component c = null;

      for (int i = 0; i < viewCount; i++) {
        c = graph.getView(i);
        while (c != null) {
          if (c instanceof Frame) {
            result[pos++] = (Frame) c;
          }
          else {
            result[i] = null;
          }
          c = c.getParent();
        }
      }

      if (pos == 0) {
        return null;
      }

      Frame[] finalFrames = new Frame[pos];
      for (int i = 0; i < finalFrames.length; i++) {
        finalFrames[i] = result[i];
      }

      return finalFrames;
    }

    /**
     * Splits the string on whitespace; <code>null</code> gives an empty array.
     */
    public static String[] tokenize(String str) {
      if (str == null) {
        return new String[0];
      }
      Vector tokens = new Vector();
      StringTokenizer tokenizer = new StringTokenizer(str);
      while (tokenizer.hasMoreTokens()) {
        tokens.addElement(tokenizer.nextToken());
      }

      String[] result = new String[tokens.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = (String) tokens.elementAt(i);
      }

      return result;
    }

}
