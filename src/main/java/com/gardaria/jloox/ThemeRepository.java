package com.gardaria.jloox;

import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The shared link themes. Links that ask for the same shapes and paints get one theme, offsets
 * included. A theme keeps its index while a link holds it: a link's JLX part gives its theme by
 * index, and the graph's file carries the themes its links hold (_writeThemes, _readThemes).
 */
final class ThemeRepository {
  /**
   * Weak references to the themes, by index: a theme goes once no link holds it.
   */
  private final Vector _themes = new Vector();
  /**
   * While a file is read, its themes by the index they were written with.
   */
  private Hashtable _fileThemes = null;

  synchronized CustomDrawInfo requestTheme(LxAbstractLink link, GeneralPath[] shapes, Paint[] linePaint,
                                           Paint[] fillPaint) {
    for (int i = 0; i < _themes.size(); i++) {
      CustomDrawInfo t = _get(i);
      if (t != null && Arrays.equals(t._shapes, shapes) && Arrays.equals(t._linePaint, linePaint)
          && Arrays.equals(t._fillPaint, fillPaint))
        return t;
    }
    CustomDrawInfo t = new CustomDrawInfo();
    t._shapes = shapes;
    t._linePaint = linePaint;
    t._fillPaint = fillPaint;
    _add(t);
    return t;
  }

  /**
   * Nothing to do: the theme leaves the repository by itself once no link holds it.
   */
  void releaseTheme(LxAbstractLink link, CustomDrawInfo theme) {
  }

  /**
   * The theme of an index; while a file is read, of an index written in that file.
   */
  synchronized CustomDrawInfo getTheme(int index) {
    if (_fileThemes != null)
      return (CustomDrawInfo) _fileThemes.get(Integer.valueOf(index));
    return (index >= 0 && index < _themes.size()) ? _get(index) : null;
  }

  /**
   * -1 for a theme that is not shared.
   */
  synchronized int getThemeIndex(CustomDrawInfo theme) {
    for (int i = 0; i < _themes.size(); i++)
      if (theme != null && _get(i) == theme)
        return i;
    return -1;
  }

  private CustomDrawInfo _get(int i) {
    return (CustomDrawInfo) ((WeakReference) _themes.elementAt(i)).get();
  }

  /**
   * Puts a theme in the first free index.
   */
  private void _add(CustomDrawInfo theme) {
    for (int i = 0; i < _themes.size(); i++)
      if (_get(i) == null) {
        _themes.setElementAt(new WeakReference(theme), i);
        return;
      }
    _themes.addElement(new WeakReference(theme));
  }

  /**
   * Writes the count, then the index and the theme of each shared theme that a link among
   * components, or below them, saves.
   */
  void _writeThemes(OutputStream f, LxComponent[] components) throws IOException {
    Hashtable used = new Hashtable();
    _collect(components, used);
    LxSaveUtils.writeInt(f, used.size());
    for (Enumeration e = used.keys(); e.hasMoreElements(); ) {
      Integer i = (Integer) e.nextElement();
      LxSaveUtils.writeInt(f, i.intValue());
      ((CustomDrawInfo) used.get(i)).save(f);
    }
  }

  private void _collect(LxComponent[] components, Hashtable used) {
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof LxAbstractLink) {
        LxAbstractLink link = (LxAbstractLink) components[i];
        int index = getThemeIndex(link._customDrawInfo);
        if (link.isCustomLink() && link._customDrawInfo._shapes != null && index >= 0)
          used.put(Integer.valueOf(index), link._customDrawInfo);
      } else if (components[i] instanceof LxContainer) {
        _collect(((LxContainer) components[i]).getComponents(), used);
      }
    }
  }

  /**
   * Reads what _writeThemes wrote; the themes become shared. Returns them by their index in the
   * file, for _setFileThemes.
   */
  Hashtable _readThemes(InputStream f, String version) throws IOException {
    Hashtable read = new Hashtable();
    for (int n = LxSaveUtils.readInt(f); n > 0; n--) {
      Integer i = Integer.valueOf(LxSaveUtils.readInt(f));
      CustomDrawInfo t = CustomDrawInfo.readTheme(f, version);
      synchronized (this) {
        _add(t);
      }
      read.put(i, t);
    }
    return read;
  }

  /**
   * Makes getTheme give the themes of the file being read, or the shared ones for null; returns
   * what it gave before.
   */
  synchronized Hashtable _setFileThemes(Hashtable themes) {
    Hashtable old = _fileThemes;
    _fileThemes = themes;
    return old;
  }
}
