/*
 * Shows every layer in the view when an action fires, first selecting each check box in the
 * reader's shared static _tabCheckBox list so the boxes agree with the visible layers.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class DXFShowAllLayersListener
  implements ActionListener
{
  private final LxView view;
  
  DXFShowAllLayersListener(LxView view)
  {
    this.view = view;
  }
  
  public void actionPerformed(ActionEvent event)
  {
    LxLayers layers = this.view.getLayers();
    for (int i = 0; i < LxDXFReader._tabCheckBox.size(); i++) {
      ((JCheckBox)LxDXFReader._tabCheckBox.get(i)).setSelected(true);
    }
    for (int i = 0; i < layers.getLayerCount(); i++) {
      this.view.setLayer(i, true);
    }
  }
}
