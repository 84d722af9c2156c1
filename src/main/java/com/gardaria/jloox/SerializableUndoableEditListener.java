package com.gardaria.jloox;

import java.io.Serializable;

import javax.swing.event.UndoableEditListener;

/**
 * Listener interface combining UndoableEditListener and Serializable.
 */
interface SerializableUndoableEditListener extends UndoableEditListener, Serializable {
}
