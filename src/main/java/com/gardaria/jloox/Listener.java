package com.gardaria.jloox;

import java.io.Serializable;

/**
 * One listener is kept in _first with no Storage allocated, and two or more are kept in _list. At
 * most one of the two is non-null.
 */
abstract class Listener implements Serializable {
  private static final boolean OLD_BEHAVIOR = false;

  /** An array to generate easy optimal ensureCapacity parameters from a
   * "good" size to a fairly ok size.
   */
  private static final int HINTS[] = { -1, 3, -1, 4, 6, -1, 9 };
  
  private Storage _list = null;
  private Object _first = null;

  /**
   * Add a listener to this object. Once added, each event fired from this object
   * will generate calls to the listener.
   *
   * @param listener the listener to add.
   */
  public void add(Object listener) {
    // There is no duplicate check, so adding the same listener twice stores it twice.
    if (_list == null && _first == null) {
      _first = listener;
      return;
    }
    // The second listener moves the first one into a Storage of capacity 3.
    if (_list == null) {
      _list = new Storage(3);
      _list.addElement(_first);
      _first = null;
    }
    // Growth uses HINTS indexed by the current capacity and doubles beyond the table: 3 -> 4 -> 6
    // -> 9 -> 18 -> 36.
    if (_list.capacity() <= _list.size()) {
      int oldCapacity = _list.capacity();
      _list.ensureCapacity((HINTS.length > oldCapacity) ? HINTS[oldCapacity] : oldCapacity << 1);
    }

    _list.addElement(listener);
  }

  //---------------------------------------------------------------------------
  // Syntactic sugar: we define aliases here for fire(), for simplicity
  //---------------------------------------------------------------------------
  /**
   * Broadcast an event to all registered listeners.
   *
   * @param feeder the event generator for this broadcast.
   */
  public void fire(Feeder feeder) {
    _fire(feeder, null);
  }

  /**
   * Broadcast an event to all registered listeners, in the context
   * given to the event generator (an opaque object).
   *
   * @param feeder the event generator for this broadcast.
   * @param ectx an opaque value passed to the feeder's getEvent()
   * method.
   */
  public void fire(Feeder2 feeder, Object ectx) {
    _fire(feeder, ectx);
  }

  /**
   * Get the total registered listeners' count
   */
  public int getSize() {
    int length;
    
    if (_first != null)
      length = 1;
    else
      if (_list != null)
	length = _list.size();
      else
	length = 0;

    return length;
  }

  /**
   * Remove a listener from this object.
   *
   * @param listener the listener to remove.
   */
  public void remove(Object listener) {
    // The single listener is matched by identity.
    if (_first != null && listener == _first) {
      _first = null;
      return;
    }
    if (_list != null)
      _list.removeElement(listener);

    // With one listener left the class returns to the _first form, and an empty list is dropped.
    if (_list != null && _list.size() == 1) {
      _first = _list.firstElement();
      _list.removeAllElements();
      _list = null;
    } else if (_list != null && _list.isEmpty())
      _list = null;
  }

  //---------------------------------------------------------------------------
  // Private machinery
  //---------------------------------------------------------------------------
  private void _fire(Feeder feeder, Object ectx) {
    // Single-listener path, which builds no array.
    if (_first != null) {
      //only one listener
      Object event = feeder.getEvent(ectx);
      feeder.fire(_first, event);
      if (feeder instanceof Feeder2) {
        // Allow the feeder to release the event.
        ((Feeder2) feeder).releaseEvent(event, ectx);
      }
      return;
    }
    if (_list == null)
      return;

    // The loop runs over an array taken before any listener is called.
    Object[] listeners = _list.toArray();
    Object event = null;

    for (int i = 0; i < listeners.length; i++) {
      Object listener = listeners[i];
      // The event is built lazily on the first listener, so getEvent runs at most once per fire.
      if (event == null)
        event = feeder.getEvent(ectx);
      feeder.fire(listener, event);
    }

    if (feeder instanceof Feeder2) {
      //Allow the feeder to release the event.
      ((Feeder2) feeder).releaseEvent(event, ectx);
    }
  }

  //---------------------------------------------------------------------------
  // The following interface encapsulates different _fire() strategies
  //---------------------------------------------------------------------------
  interface Feeder {
    /**
     * getEvent builds the event, and fire delivers it to one listener.
     */
    Object getEvent(Object ectx);

    void fire(Object user, Object event);
  }

  interface Feeder2 extends Feeder {
    /**
     * Called once after every listener has been called, with the same event object.
     */
    void releaseEvent(Object event, Object ectx);
  }
}
