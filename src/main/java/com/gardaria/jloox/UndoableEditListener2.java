package com.gardaria.jloox;

import java.io.Serializable;

import javax.swing.event.UndoableEditListener;

/**
 * Listener interface combining UndoableEditListener and Serializable.
 */
interface UndoableEditListener2 extends UndoableEditListener, Serializable {
}
