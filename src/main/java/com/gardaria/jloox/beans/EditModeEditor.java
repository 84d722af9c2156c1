package com.gardaria.jloox.beans;

public class EditModeEditor extends IntegerTagEditor {

  public EditModeEditor() {
    super(new int[] { 1, 2, 3 }, new String[] { "Standard mode", "Editor mode", "Silent mode" }, 
          new String[] { "com.gardaria.jloox.beans.LxDrawingMgr.STANDARD_MODE", "com.gardaria.jloox.beans.LxDrawingMgr.EDITOR_MODE", "com.gardaria.jloox.beans.LxDrawingMgr.SILENT_MODE" });
  }

}
