package com.gardaria.jloox;

import java.awt.event.ItemListener;
import java.io.Serializable;

/**
 * Listener interface combining ItemListener and Serializable.
 */
interface ItemListener2 extends ItemListener, Serializable {
}
