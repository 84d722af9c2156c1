package com.gardaria.jloox;

/**
 * Keeps the vertical line action of a line enabled as the line changes.
 */
final class LxAbstractLine$2 extends LxAbstractLine$1 {
  LxAbstractLine$2(LxAbstractAction action) {
    super(action);
  }
}
