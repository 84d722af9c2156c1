package com.gardaria.jloox;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * An action with a state, shown as a check item: its name, tooltip and icon are the first ones
 * while the state is off and the second ones while it is on.
 */
public abstract class LxAbstractToggleAction extends LxAbstractAction {
  private final Object[] _off;
  private final Object[] _on;
  private boolean _state;

  public LxAbstractToggleAction(String command, String name, String tooltip, Icon icon,
                                String name2, String tooltip2, Icon icon2, boolean state,
                                boolean showInPopup) {
    super(command, name, tooltip, icon, showInPopup);
    _off = new Object[] {name, tooltip, icon};
    _on = new Object[] {name2, tooltip2, icon2};
    setState(state);
  }

  public boolean getState() {
    return _state;
  }

  public void setState(boolean state) {
    _state = state;
    Object[] values = state ? _on : _off;
    putValue(NAME, values[0]);
    putValue(SHORT_DESCRIPTION, values[1]);
    putValue(SMALL_ICON, values[2]);
    putValue(SELECTED_KEY, Boolean.valueOf(state));
  }

  JMenuItem _createMenuItem() {
    return new JCheckBoxMenuItem(this);
  }
}
