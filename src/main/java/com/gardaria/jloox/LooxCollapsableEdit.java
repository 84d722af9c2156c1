package com.gardaria.jloox;

import javax.swing.undo.UndoableEdit;

/**
 * Collapsable edit -- when an edit encapsulates another instance of the same
 * object as the previous edit on the undo stack, they are merged to avoid filling
 * up the undo stack with unnecessary events.
 *
 */
abstract class LooxCollapsableEdit extends LooxUndoableEdit {

  LooxCollapsableEdit(Object host, String name) {
    this(host, name, false);
  }

  LooxCollapsableEdit(Object host, String name, boolean state) {
    super(host, name, state);
  }

  /**
   * Returning true means this edit takes the place of anEdit. _setValue pulls the value over from
   * the replaced edit.
   */
  public boolean replaceEdit(UndoableEdit anEdit) {
    // Attempt to collapse an undoable edit into this
    // one --- both will represent a single operation
    // undoable by this edit.
    if (isReplacable(anEdit)) {
      _setValue((LooxCollapsableEdit) anEdit);
      return true;
    }
    return false;
  }

  /**
   * The edits are mergeable only if they are exactly the same class and their hosts are the same
   * object.
   */
  public boolean isReplacable(UndoableEdit anEdit) {
    if ((anEdit == null) || !getClass().equals(anEdit.getClass())) {
      return false;
    }

    LooxCollapsableEdit other = (LooxCollapsableEdit) anEdit;

    return (_getHost() == other._getHost());
  }

  abstract void _setValue(LooxCollapsableEdit anEdit);
}
