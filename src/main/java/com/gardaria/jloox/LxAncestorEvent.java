package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Sent to a component when it, or a container above it, is added, moved or removed. The ancestor
 * is the component that changed and the ancestor parent the container that holds, or held, it.
 */
public class LxAncestorEvent extends EventObject {
  public static final int ANCESTOR_ADDED = 1;
  public static final int ANCESTOR_MOVED = 2;
  public static final int ANCESTOR_REMOVED = 3;

  private final LxComponent _ancestor;
  private final LxContainer _ancestorParent;

  LxAncestorEvent(LxComponent source, LxComponent ancestor, LxContainer ancestorParent) {
    super(source);
    _ancestor = ancestor;
    _ancestorParent = ancestorParent;
  }

  public LxComponent getAncestor() {
    return _ancestor;
  }

  public LxContainer getAncestorParent() {
    return _ancestorParent;
  }
}
