/*
 * Base for a single reversible change on a host object. Subclasses put the actual change in
 * _undoEdit, which both undo and redo call with the current state flag and then flip. An edit
 * built with state true calls _undoEdit(true) on undo and _undoEdit(false) on the following redo,
 * so the subclass picks the direction from the flag. The labels put a localized Undo or Redo
 * before the name and leave out the space when the name is empty.
 */
package com.gardaria.jloox;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

abstract class LooxUndoableEdit extends AbstractUndoableEdit
{
  LooxUndoableEdit(Object host, String name)
  {
    this(host, name, true);
  }

  LooxUndoableEdit(Object host, String name, boolean state)
  {
    this._host = host;
    this._name = name;
    this._state = state;
  }

  public final String getUndoPresentationName()
  {
    String label = Resources.get("undoLabel", "Undo");
    String presentationName = getPresentationName();
    return !"".equals(presentationName) ? label + " " + presentationName : label;
  }

  public final String getPresentationName()
  {
    return this._name;
  }

  public final String getRedoPresentationName()
  {
    String label = Resources.get("redoLabel", "Redo");
    String presentationName = getPresentationName();
    return !"".equals(presentationName) ? label + " " + presentationName : label;
  }

  public final void redo()
    throws CannotRedoException
  {
    // super.redo throws CannotRedoException when a redo is not allowed now, so _undoEdit and the
    // flip run only after a permitted redo.
    super.redo();
    _undoEdit(this._state);
    this._state = (!this._state);
  }

  public final void undo()
    throws CannotUndoException
  {
    try
    {
      // The rethrow keeps _undoEdit and the state flip from running when super.undo refuses.
      super.undo();
    }
    catch (CannotUndoException e)
    {
      throw e;
    }
    _undoEdit(this._state);
    this._state = (!this._state);
  }

  public boolean getState()
  {
    return this._state;
  }

  public void setState(boolean state)
  {
    this._state = state;
  }

  Object _getHost()
  {
    return this._host;
  }

  abstract void _undoEdit(boolean state);

  private final Object _host;

  private final String _name;

  private boolean _state;
}
