package com.gardaria.jloox;

/**
 * A holder of components in stacking order, index 0 lowest: a graph or a group.
 */
public interface LxContainer {
  void add(LxComponent component);

  void add(LxComponent component, int index);

  void remove(LxComponent component);

  void remove(int index);

  void removeAll();

  LxComponent getComponent(int index);

  /**
   * The first component of that name, searched in the children first, then in the containers
   * among them.
   */
  LxComponent getComponent(String name);

  int getComponentCount();

  int getComponentIndex(LxComponent component);

  LxComponent[] getComponents();

  void raise(LxComponent component);

  void lower(LxComponent component);

  void stepUp(LxComponent component);

  void stepDown(LxComponent component);

  void addContainerListener(LxContainerListener l);

  void removeContainerListener(LxContainerListener l);

  void addAppearanceListener(LxAppearanceListener l);

  void removeAppearanceListener(LxAppearanceListener l);
}
