package com.gardaria.jloox;

import java.io.Serializable;

import javax.swing.event.ChangeListener;

/**
 * Listener interface combining ChangeListener and Serializable.
 */
interface SerializableChangeListener extends ChangeListener, Serializable {
}
