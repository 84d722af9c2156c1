package com.gardaria.jloox;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;

/**
 * Holds the ItemListeners of a component and delivers their item state-change events.
 */
final class ItemListeners extends Listener implements Serializable {
  /**
   * Call this method to notify all listeners that a component was selected or
   * deselected.
   */
  public void fireStateChanged(final ItemSelectable source,
                               final LxComponent component,
                               final boolean state
  ) {

    // One ItemEvent is built per fire and shared by all listeners, with component as the item and
    // SELECTED or DESELECTED taken from state.
    fire(new Feeder() {
      public Object getEvent(Object context) {
        return new ItemEvent(source, ItemEvent.ITEM_STATE_CHANGED, component,
                             state ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
      }

      public void fire(Object user, Object event) {
        ((ItemListener) user).itemStateChanged((ItemEvent) event);
      }
    });
  }
}
