/*
 * Passes IntegerTagEditor three index-aligned arrays for the edit modes, for example index 1
 * pairing EDITOR_MODE with "Editor mode".
 */
package com.gardaria.jloox.beans;

public class EditModeEditor extends IntegerTagEditor {

  public EditModeEditor() {
    super(new int[] { LxDrawingMgr.STANDARD_MODE, LxDrawingMgr.EDITOR_MODE, LxDrawingMgr.SILENT_MODE }, new String[] { "Standard mode", "Editor mode", "Silent mode" }, 
          new String[] { "com.gardaria.jloox.beans.LxDrawingMgr.STANDARD_MODE", "com.gardaria.jloox.beans.LxDrawingMgr.EDITOR_MODE", "com.gardaria.jloox.beans.LxDrawingMgr.SILENT_MODE" });
  }

}
