/*
 * Declares six callbacks, one per kind of change that LxAppearanceEvent names; an implementation
 * has to define all six, even those it ignores.
 */
package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Receives the appearance changes of the components of a container.
 */
public interface LxAppearanceListener extends EventListener, Serializable {
  void componentLayerChanged(LxAppearanceEvent e);

  void componentLocationChanged(LxAppearanceEvent e);

  void componentShapeChanged(LxAppearanceEvent e);

  void componentVisibilityChanged(LxAppearanceEvent e);

  void componentVisualChanged(LxAppearanceEvent e);

  void componentZoomableChanged(LxAppearanceEvent e);
}
