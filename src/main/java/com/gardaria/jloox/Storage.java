package com.gardaria.jloox;

import java.util.Vector;

/**
 * The vector the library keeps its lists in.
 */
final class Storage extends Vector {
  Storage() {
    super();
  }

  Storage(int capacity) {
    super(capacity);
  }
}
