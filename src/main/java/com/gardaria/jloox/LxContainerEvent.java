package com.gardaria.jloox;

import java.util.EventObject;

/**
 * A child added to (300), removed from (301) or restacked in (302) a container. Manager reuses
 * one instance, so a listener must not keep it.
 */
public class LxContainerEvent extends EventObject {
  public static final int COMPONENT_ADDED = 300;
  public static final int COMPONENT_REMOVED = 301;
  public static final int COMPONENT_RESTACKED = 302;

  private int _id;
  private LxComponent _child;

  public LxContainerEvent(Object source, int id, LxComponent child) {
    super(source == null ? LxContainerEvent.class : source);
    _reset(source, id, child);
  }

  void _reset(Object source, int id, LxComponent child) {
    this.source = source;
    _id = id;
    _child = child;
  }

  public int getID() {
    return _id;
  }

  public LxComponent getChild() {
    return _child;
  }

  public LxContainer getContainer() {
    return (LxContainer) getSource();
  }
}
