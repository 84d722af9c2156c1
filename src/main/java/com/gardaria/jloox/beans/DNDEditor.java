/*
 * Offers LxDrawingMgr's five drag-and-drop mode constants to IntegerTagEditor as three
 * index-aligned arrays: int values, display labels and fully qualified constant names.
 */
package com.gardaria.jloox.beans;

public class DNDEditor extends IntegerTagEditor {

  public DNDEditor() {
    // Index 2 pairs DND_NO_MODES with "Never", so a new mode needs an entry at the same position
    // in each array.
    super(new int[] { LxDrawingMgr.DND_ALL_MODES, LxDrawingMgr.DND_EDITOR_MODE, LxDrawingMgr.DND_NO_MODES,
                      LxDrawingMgr.DND_STANDARD_MODE, LxDrawingMgr.DND_SILENT_MODE }, new String[] { "Always", "Editor mode", "Never", "Standard mode",  "Silent mode" }, 
          new String[] { "com.gardaria.jloox.beans.LxDrawingMgr.DND_ALL_MODES", "com.gardaria.jloox.beans.LxDrawingMgr.DND_EDITOR_MODE", "com.gardaria.jloox.beans.LxDrawingMgr.DND_NO_MODES", "com.gardaria.jloox.beans.LxDrawingMgr.DND_STANDARD_MODE", "com.gardaria.jloox.beans.LxDrawingMgr.DND_SILENT_MODE" });
  }

}
