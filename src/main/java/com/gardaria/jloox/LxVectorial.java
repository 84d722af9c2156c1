package com.gardaria.jloox;

/**
 * An element drawn with lines.
 */
public interface LxVectorial {
  float getLineThickness();
}
