package com.gardaria.jloox;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * Listener interface combining PropertyChangeListener and Serializable.
 */
interface SerializablePropertyChangeListener extends PropertyChangeListener, Serializable {
}
