package com.gardaria.jloox;

import java.io.Serializable;

import javax.swing.event.ChangeListener;

/**
 * Listener interface combining ChangeListener and Serializable.
 */
interface ChangeListener2 extends ChangeListener, Serializable {
}
