package com.gardaria.jloox;

import java.awt.geom.Point2D;

/**
 * Creates a line of the given class from the press to the release point, in the view's graph.
 */
final class LxAbstractLine$4 extends LxVectorial.RectangularCreation {
  private final Class _type;
  private final LxAbstractView _view;

  LxAbstractLine$4(Class type, LxAbstractView view, Class type2, LxAbstractView view2) {
    super(NO_SQUARE);
    _type = type;
    _view = view;
  }

  LxComponent create(Point2D p1, Point2D p2) throws Exception {
    LxAbstractLine line = (LxAbstractLine) _type.getConstructor(
      new Class[] {double.class, double.class, double.class, double.class}).newInstance(
      new Object[] {p1.getX(), p1.getY(), p2.getX(), p2.getY()});
    _view.getGraph().add(line);
    return line;
  }
}
