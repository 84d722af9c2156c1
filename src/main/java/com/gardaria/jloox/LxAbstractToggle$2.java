/*
 * Recomputes visibility once on each variable change and applies it to every child under partId.
 * The children are shown only while the owning toggle's variable equals partState.
 */
package com.gardaria.jloox;

final class LxAbstractToggle$2
  implements LxVariableListener
{
  private final boolean partState;
  private final LxAbstractToggle.Toggle toggle;
  private final int partId;
  
  LxAbstractToggle$2(int partId, boolean partState, LxAbstractToggle.Toggle toggle)
  {
    this.partId = partId;this.partState = partState;this.toggle = toggle;
  }
  
  public void valueChanged(LxVariableEvent event)
  {
    LxComponent[] children = this.toggle.this$0.getChildren(this.partId);
    boolean visible = this.toggle.this$0._variable.get() == this.partState;
    for (int i = 0; i < children.length; i++) {
      children[i].setVisible(visible);
    }
  }
}
