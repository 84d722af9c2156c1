/*
 * ObjectStreamException carrying a message and keeping the given texture paint in a private field.
 */
package com.gardaria.jloox;

import java.io.ObjectStreamException;

class LxTexturePaintException2 extends ObjectStreamException {
  private final Lx.JLooxTexturePaint texturePaint;

  LxTexturePaintException2(Lx.JLooxTexturePaint tp, String message) {
    super(message);
    texturePaint = tp;
  }
}
