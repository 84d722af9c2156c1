/*
 * Each LxAppearanceListener callback passes its event to _fire together with the id of that
 * callback. _fire hands the inherited fire a Feeder whose fire method casts the listener and event
 * and calls the callback matching the id.
 */
package com.gardaria.jloox;

import java.io.Serializable;

/**
 * Hands the appearance events of a container's components on to every registered listener.
 */
final class AppearanceListeners extends Listener implements LxAppearanceListener, Serializable {
  private void _fire(final int id, final LxAppearanceEvent event) {
    fire(new Feeder() {
      // The argument is ignored, and the event is returned exactly as it was received.
      public Object getEvent(Object x) {
        return event;
      }

      public void fire(Object l, Object e) {
        LxAppearanceListener al = (LxAppearanceListener) l;
        LxAppearanceEvent ae = (LxAppearanceEvent) e;
        // The id was fixed by the callback that called _fire, so each listener is called back the
        // same way the container was.
        switch (id) {
          case LxAppearanceEvent.COMPONENT_LAYER_CHANGED: al.componentLayerChanged(ae); break;
          case LxAppearanceEvent.COMPONENT_LOCATION_CHANGED: al.componentLocationChanged(ae); break;
          case LxAppearanceEvent.COMPONENT_SHAPE_CHANGED: al.componentShapeChanged(ae); break;
          case LxAppearanceEvent.COMPONENT_VISIBILITY_CHANGED: al.componentVisibilityChanged(ae); break;
          case LxAppearanceEvent.COMPONENT_VISUAL_CHANGED: al.componentVisualChanged(ae); break;
          // Only componentZoomableChanged passes COMPONENT_ZOOMABLE_CHANGED, and that id lands
          // here; any other id not named above would land here too.
          default: al.componentZoomableChanged(ae);
        }
      }
    });
  }

  public void componentLayerChanged(LxAppearanceEvent e) {
    _fire(LxAppearanceEvent.COMPONENT_LAYER_CHANGED, e);
  }

  public void componentLocationChanged(LxAppearanceEvent e) {
    _fire(LxAppearanceEvent.COMPONENT_LOCATION_CHANGED, e);
  }

  public void componentShapeChanged(LxAppearanceEvent e) {
    _fire(LxAppearanceEvent.COMPONENT_SHAPE_CHANGED, e);
  }

  public void componentVisibilityChanged(LxAppearanceEvent e) {
    _fire(LxAppearanceEvent.COMPONENT_VISIBILITY_CHANGED, e);
  }

  public void componentVisualChanged(LxAppearanceEvent e) {
    _fire(LxAppearanceEvent.COMPONENT_VISUAL_CHANGED, e);
  }

  public void componentZoomableChanged(LxAppearanceEvent e) {
    _fire(LxAppearanceEvent.COMPONENT_ZOOMABLE_CHANGED, e);
  }
}
