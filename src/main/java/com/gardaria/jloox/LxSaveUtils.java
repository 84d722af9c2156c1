/*
 * Reads and writes JLX graph files: "JLX", the version, the link themes, the component count, each
 * component's class name and part, then an end marker. readGraph swaps in fresh static state and
 * restores the outer state afterwards, so a read begun during another read leaves it untouched.
 * Queued post-processing runs only after every component is in the graph.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The primitives of JLX files. Numbers are written in binary as DataOutputStream writes them;
 * strings and colours may be null. Every part ends with a marker that reading checks, so a file
 * that is not JLX, or is cut, is refused.
 */
final class LxSaveUtils {
  /**
   * Written after each part; any other int read there means the stream is out of step.
   */
  private static final int END_OF_PART = 0x4A4C5845;

  /**
   * The work to run once the graph being read is complete.
   */
  private static Storage _postProcessing = new Storage();

  /**
   * The number of components the graph being read had before: references count from there.
   */
  private static int _firstIndex = 0;

  private LxSaveUtils() {
  }

  /**
   * Work deferred until every component of the graph being read has been added.
   */
  interface PostProcessing {
    void run() throws IOException;
  }

  /**
   * Queues onto the list of the readGraph now running; the queue runs in the order added.
   */
  static void addPostProcessing(PostProcessing p) {
    _postProcessing.addElement(p);
  }

  /**
   * Reads the link themes and a graph's components from stream into graph, then runs the
   * post-processing they asked for.
   */
  static void readGraph(LxAbstractGraph graph, InputStream stream) throws IOException {
    // Saves the outer read's state; _setFileThemes(null) also hands back the themes it held.
    Storage outer = _postProcessing;
    int outerFirst = _firstIndex;
    ThemeRepository themes = LxAbstractLink._themeRepository;
    Hashtable outerThemes = themes._setFileThemes(null);
    _postProcessing = new Storage();
    // File references count from here: reading into a graph holding 3 components, a top index 0 in
    // the file means component 3.
    _firstIndex = graph.getComponentCount();
    try {
      // readString gives null for an absent string, which equals() accepts.
      if (!"JLX".equals(readString(stream)))
        throw new IOException("not a JLX file");
      String version = readString(stream);
      // While these file themes are set, getTheme maps the indices carried by component parts to
      // the themes read here.
      themes._setFileThemes(themes._readThemes(stream, version));
      for (int n = readInt(stream); n > 0; n--)
        graph.add(readComponent(stream, version));
      readEndOfPart(stream);
      // size() is checked on each pass, so work queued by post-processing also runs.
      for (int i = 0; i < _postProcessing.size(); i++)
        ((PostProcessing) _postProcessing.elementAt(i)).run();
    } finally {
      // In finally, so a failed read still restores the outer state.
      _postProcessing = outer;
      _firstIndex = outerFirst;
      themes._setFileThemes(outerThemes);
    }
  }

  static void writeGraph(LxAbstractGraph graph, OutputStream stream) throws IOException {
    writeString(stream, "JLX");
    writeString(stream, LxConstants.VERSION);
    LxAbstractLink._themeRepository._writeThemes(stream, graph.getComponents());
    writeComponents(stream, graph.getComponents());
    writeEndOfPart(stream);
  }

  /**
   * The count, then the class and the part of each component.
   */
  static void writeComponents(OutputStream stream, LxComponent[] components) throws IOException {
    writeInt(stream, components.length);
    for (int i = 0; i < components.length; i++) {
      writeString(stream, components[i].getClass().getName());
      components[i].saveAsJLX(stream);
    }
  }

  /**
   * A component rebuilt by class, through its constructor without arguments.
   */
  static LxComponent readComponent(InputStream stream, String version) throws IOException {
    String className = readString(stream);
    LxComponent c;
    try {
      // setAccessible also reaches non-public no-argument constructors; a missing class or
      // constructor becomes an IOException naming the class.
      java.lang.reflect.Constructor ctor = Class.forName(className).getDeclaredConstructor();
      ctor.setAccessible(true);
      c = (LxComponent) ctor.newInstance();
    } catch (Exception e) {
      throw new IOException("cannot rebuild " + className + ": " + e);
    }
    c.readFromJLX(stream, version);
    return c;
  }

  //
  // references: the indices from the graph down to the component, "!" for none
  //

  static void writeReference(OutputStream stream, LxComponent c) throws IOException {
    String ref = "";
    // Walks up, prepending the index in each parent: index 2 in a container at index 0 of the
    // graph gives "0/2".
    for (LxComponent p = c; p != null; ) {
      LxContainer parent = p.getParent();
      int i = (parent != null) ? parent.getComponentIndex(p) : -1;
      // No parent, or a parent that does not hold it, makes the reference "!".
      if (i < 0) {
        ref = "!";
        break;
      }
      ref = (ref.length() == 0) ? String.valueOf(i) : i + "/" + ref;
      // The graph ends the path; its own position is not written.
      if (parent instanceof LxAbstractGraph)
        break;
      p = (LxComponent) parent;
    }
    writeString(stream, ref);
  }

  static String readReference(InputStream stream) throws IOException {
    return readString(stream);
  }

  static LxComponent getComponentByReference(LxAbstractGraph graph, String ref) {
    LxContainer c = graph;
    LxComponent found = null;
    StringTokenizer st = new StringTokenizer(ref, "/");
    for (boolean top = true; st.hasMoreTokens(); top = false) {
      // Only the first index is offset by _firstIndex, which holds the read's value only while
      // readGraph runs, so file references resolve right only during a read.
      int i = Integer.parseInt(st.nextToken()) + (top ? _firstIndex : 0);
      found = c.getComponent(i);
      if (found instanceof LxContainer)
        c = (LxContainer) found;
    }
    return found;
  }

  //
  // primitives
  //

  static void writeInt(OutputStream stream, int value) throws IOException {
    // A new wrapper per call works because DataOutputStream and DataInputStream hold back no bytes
    // between calls.
    new DataOutputStream(stream).writeInt(value);
  }

  static int readInt(InputStream stream) throws IOException {
    return new DataInputStream(stream).readInt();
  }

  static void writeBoolean(OutputStream stream, boolean value) throws IOException {
    new DataOutputStream(stream).writeBoolean(value);
  }

  static boolean readBoolean(InputStream stream) throws IOException {
    return new DataInputStream(stream).readBoolean();
  }

  static void writeDouble(OutputStream stream, double value) throws IOException {
    new DataOutputStream(stream).writeDouble(value);
  }

  static double readDouble(InputStream stream) throws IOException {
    return new DataInputStream(stream).readDouble();
  }

  static void writeString(OutputStream stream, String value) throws IOException {
    // The flag tells null apart from the empty string; writeUTF fails on text over 65535 encoded
    // bytes.
    writeBoolean(stream, value != null);
    if (value != null)
      new DataOutputStream(stream).writeUTF(value);
  }

  static String readString(InputStream stream) throws IOException {
    return readBoolean(stream) ? new DataInputStream(stream).readUTF() : null;
  }

  static void writeColor(OutputStream stream, Color value) throws IOException {
    writeBoolean(stream, value != null);
    // getRGB includes alpha, and readColor passes true for hasalpha, so transparency is kept.
    if (value != null)
      writeInt(stream, value.getRGB());
  }

  static Color readColor(InputStream stream) throws IOException {
    return readBoolean(stream) ? new Color(readInt(stream), true) : null;
  }

  static void writeLayers(OutputStream stream, LxLayers layers) throws IOException {
    writeInt(stream, layers.getLayerCount());
    for (int i = 0; i < layers.getLayerCount(); i++) {
      writeBoolean(stream, layers.getLayer(i));
      writeString(stream, layers.getLayerName(i));
    }
  }

  static LxLayers readLayers(InputStream stream) throws IOException {
    LxLayers layers = new LxLayers();
    // Layers are set by position from 0, flag then name, as writeLayers wrote them.
    for (int i = 0, n = readInt(stream); i < n; i++) {
      layers.setLayer(i, readBoolean(stream));
      layers.setLayerName(i, readString(stream));
    }
    return layers;
  }

  static void writeEndOfPart(OutputStream stream) throws IOException {
    writeInt(stream, END_OF_PART);
  }

  static void readEndOfPart(InputStream stream) throws IOException {
    if (readInt(stream) != END_OF_PART)
      throw new IOException("bad JLX part");
  }
}
