/*
 * Sets the visibility of each component added to a container whose name equals the part label for
 * partId. The component is shown only while the owning toggle's variable equals partState, and
 * other components are left untouched.
 */
package com.gardaria.jloox;

final class LxAbstractToggle$1
  extends LxContainerAdapter
{
  private final boolean partState;
  private final LxAbstractToggle.Toggle toggle;
  private final int partId;
  
  LxAbstractToggle$1(int partId, boolean partState, LxAbstractToggle.Toggle toggle)
  {
    this.partId = partId;this.partState = partState;this.toggle = toggle;
  }
  
  public void componentAdded(LxContainerEvent event)
  {
    LxComponent component = event.getComponent();
    // A newly added part is shown only while the variable matches its state
    if (component.getName().equals(LxAbstractDyno.getPartLabel(this.partId))) {
      component.setVisible(this.toggle.this$0._variable.get() == this.partState);
    }
  }
}
