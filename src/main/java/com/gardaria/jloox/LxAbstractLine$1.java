package com.gardaria.jloox;

/**
 * Keeps the horizontal line action of a line enabled as the line changes, through the action's
 * own _setEnabled (the action class is private to LxAbstractLine).
 */
class LxAbstractLine$1 extends LxComponentAdapter {
  private final LxAbstractAction _action;

  LxAbstractLine$1(LxAbstractAction action) {
    _action = action;
  }

  public void componentMorphed(LxComponentEvent e) {
    try {
      java.lang.reflect.Method m = _action.getClass().getDeclaredMethod("_setEnabled");
      m.setAccessible(true);
      m.invoke(_action);
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException(ex);
    }
  }

  public void componentResized(LxComponentEvent e) {
    componentMorphed(e);
  }
}
