package com.gardaria.jloox;

/**
 * A link between two handles of two components.
 */
public class LxLink extends LxAbstractLink {
  public LxLink(LxHandle h1, LxHandle h2) {
    super("LxLink", h1, h2);
  }

  /**
   * A link without handles, that JLX reading completes.
   */
  LxLink() {
    this(null, null);
  }

  /**
   * Arms the view: a drag from a handle of one component to a handle of another adds a link
   * between them; creationType is NORMAL_CREATION or ORTHOGONAL_CREATION.
   */
  public static void createInteractively(LxAbstractView view, int creationType) {
    createInteractively(LxLink.class, view, creationType);
  }
}
