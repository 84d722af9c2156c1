package com.gardaria.jloox.beans;

public class DNDEditor extends IntegerTagEditor {

  public DNDEditor() {
    super(new int[] { LxDrawingMgr.DND_ALL_MODES, LxDrawingMgr.DND_EDITOR_MODE, LxDrawingMgr.DND_NO_MODES,
                      LxDrawingMgr.DND_STANDARD_MODE, LxDrawingMgr.DND_SILENT_MODE }, new String[] { "Always", "Editor mode", "Never", "Standard mode",  "Silent mode" }, 
          new String[] { "LxViewBean.DND_ALL_MODES", "LxViewBean.DND_EDITOR_MODE", "LxViewBean.DND_NO_MODES", "LxViewBean.DND_STANDARD_MODE", "LxViewBean.DND_SILENT_MODE" });
  }

}
