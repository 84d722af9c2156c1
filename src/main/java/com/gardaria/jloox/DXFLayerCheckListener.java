/*
 * Shows or hides one layer of the view according to the selected state of the check box that
 * fired.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class DXFLayerCheckListener
  implements ActionListener
{
  private final LxView view;
  
  DXFLayerCheckListener(LxView view)
  {
    this.view = view;
  }
  
  public void actionPerformed(ActionEvent event)
  {
    LxLayers layers = this.view.getLayers();
    JCheckBox source = (JCheckBox)event.getSource();
    String text = source.getText();
    // The check box text names the layer it toggles
    for (int i = 0; i < layers.getLayerCount(); i++) {
      // The break means only the first layer with a matching name changes; if no layer name
      // matches, nothing happens.
      if (text.equals(layers.getLayerName(i)))
      {
        if (source.isSelected()) {
          this.view.setLayer(i, true);
        } else {
          this.view.setLayer(i, false);
        }
        break;
      }
    }
  }
}
