package com.gardaria.jloox;

import java.awt.event.ItemListener;
import java.io.Serializable;

/**
 * Listener interface combining ItemListener and Serializable.
 */
interface SerializableItemListener extends ItemListener, Serializable {
}
