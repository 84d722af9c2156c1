package com.gardaria.jloox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * An action of a view or of a component; actionPerformed hands the event to processAction.
 */
public abstract class LxAbstractAction extends AbstractAction {
  private final boolean _showInPopup;

  public LxAbstractAction(String command, String name, String tooltip, Icon icon, boolean showInPopup) {
    super(name, icon);
    putValue(ACTION_COMMAND_KEY, command);
    putValue(SHORT_DESCRIPTION, tooltip);
    _showInPopup = showInPopup;
  }

  /**
   * Whether the action is offered in the popup menu of its component.
   */
  public boolean isShowInPopup() {
    return _showInPopup;
  }

  public final void actionPerformed(ActionEvent e) {
    processAction(e);
  }

  public abstract void processAction(ActionEvent e);

  /**
   * The menu item that shows this action.
   */
  JMenuItem _createMenuItem() {
    return new JMenuItem(this);
  }

  public void addTo(JMenu menu) {
    menu.add(_createMenuItem());
  }

  public void addTo(JToolBar toolBar) {
    toolBar.add(this);
  }
}
