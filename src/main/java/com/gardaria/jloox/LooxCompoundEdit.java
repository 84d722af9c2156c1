/*
 * Groups several undoable edits under one display name so that they are undone and redone as one
 * significant step. When TRACE is set, each step also prints the contained edits to standard
 * output. Undo lists them newest first and redo lists them oldest first, which is the order
 * CompoundEdit applies them in. replaceEdit lets a later compound edit of the same length be
 * merged into this one, but only when each contained edit is a LooxCollapsableEdit that accepts
 * its counterpart at the same position.
 */
package com.gardaria.jloox;

import java.util.Enumeration;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

final class LooxCompoundEdit extends CompoundEdit
  implements LxConstants
{
  LooxCompoundEdit(String name)
  {
    this._name = name;
  }

  public final void undo()
    throws CannotUndoException
  {
    if (TRACE)
    {
      System.out.println("(UNDO)Undoing:");
      for (int i = this.edits.size() - 1; i >= 0; i--)
      {
        UndoableEdit edit = this.edits.elementAt(i);
        System.out.println(" " + edit);
      }
    }
    super.undo();
  }

  public final void redo()
    throws CannotRedoException
  {
    if (TRACE)
    {
      System.out.println("(UNDO)Redoing:");
      Enumeration enumeration = this.edits.elements();
      while (enumeration.hasMoreElements())
      {
        UndoableEdit edit = (UndoableEdit)enumeration.nextElement();
        System.out.println(" " + edit);
      }
    }
    super.redo();
  }

  public final boolean addEdit(UndoableEdit edit)
  {
    if (TRACE) System.out.println("(UNDO)Adding:" + edit);
    return super.addEdit(edit);
  }

  public final String getPresentationName()
  {
    return this._name;
  }

  public final String getRedoPresentationName()
  {
    return Resources.get("redoLabel", "Redo") + " " + getPresentationName();
  }

  public final String getUndoPresentationName()
  {
    return Resources.get("undoLabel", "Undo") + " " + getPresentationName();
  }

  public final boolean isSignificant()
  {
    // Always significant, so an UndoManager counts the whole group as one undo step even if none
    // of its parts is significant.
    return true;
  }

  public final boolean replaceEdit(UndoableEdit edit)
  {
    if (TRACE) System.out.println("(UNDO)Replacing:" + edit);
    // Anything other than a LooxCompoundEdit with exactly as many contained edits returns false,
    // so the new edit stays a separate undo step.
    if ((edit instanceof LooxCompoundEdit))
    {
      LooxCompoundEdit other = (LooxCompoundEdit)edit;
      if (this.edits.size() == other.edits.size())
      {
        int size = this.edits.size();
        // Every contained edit must be able to absorb its counterpart
        boolean replaceable = true;
        // This first pass checks every pair before any edit is changed, so a mismatch late in the
        // list leaves all earlier edits untouched.
        for (int k = 0; k < size; k++)
        {
          UndoableEdit ownEdit = this.edits.elementAt(k);
          UndoableEdit otherEdit = other.edits.elementAt(k);
          if ((!(ownEdit instanceof LooxCollapsableEdit)) || (!((LooxCollapsableEdit)ownEdit).isReplacable(otherEdit)))
          {
            replaceable = false;
            break;
          }
        }
        if (!replaceable) return false;
        // Returns false at the first contained edit whose replaceEdit refuses, even though
        // isReplacable accepted it; the edits before it have already absorbed their counterparts.
        for (int k = 0; k < size; k++)
        {
          LooxCollapsableEdit collapsableEdit = (LooxCollapsableEdit)this.edits.elementAt(k);
          if (!collapsableEdit.replaceEdit(other.edits.elementAt(k)))
            return false;
        }
        // Only reached when every pair was merged, so this is always true here.
        return replaceable;
      }
    }
    return false;
  }

  public String toString()
  {
    return this.edits.toString();
  }

  private final String _name;
  /**
   * Static, so one switch turns tracing on or off for every compound edit; it is off until set.
   */
  static boolean TRACE = false;
}
