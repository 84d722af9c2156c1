package com.gardaria.jloox;

import java.util.EventObject;

/**
 * A handle that moved on its component.
 */
public class LxHandleEvent extends EventObject {
  LxHandleEvent(LxHandle source) {
    super(source);
  }

  public LxHandle getHandle() {
    return (LxHandle) getSource();
  }
}
