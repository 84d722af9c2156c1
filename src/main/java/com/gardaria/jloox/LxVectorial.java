package com.gardaria.jloox;

import java.awt.geom.Point2D;

/**
 * An element drawn with lines.
 */
public interface LxVectorial {
  float getLineThickness();

  /**
   * Creation by a drag in a view (LxAbstractView._createInteractively): the press and the
   * release give two points, or the handles under them.
   */
  static class RectangularCreation {
    /** The two points are taken as they are. */
    public static final int NO_SQUARE = 0;

    private final int _square;

    public RectangularCreation(int square) {
      _square = square;
    }

    int getSquare() {
      return _square;
    }

    /**
     * Creates the component between two points of the view's graph; the default creates nothing.
     */
    LxComponent create(Point2D p1, Point2D p2) throws Exception {
      return null;
    }

    /**
     * Creates a link between two handles; the default creates none.
     */
    LxComponent createLink(LxHandle h1, LxHandle h2) throws Exception {
      return null;
    }

    /**
     * Ends the creation: a link when both points are on handles of two components and a link is
     * created, else the component between the points.
     */
    final LxComponent _finish(LxAbstractView view, Point2D p1, Point2D p2) throws Exception {
      LxHandle h1 = view._getHandleAt(p1), h2 = view._getHandleAt(p2);
      if (h1 != null && h2 != null && h1.getComponent() != h2.getComponent()) {
        LxComponent link = createLink(h1, h2);
        if (link != null)
          return link;
      }
      return create(p1, p2);
    }
  }
}
