/*
 * Replaces the four bound text fields' extent values with limit values and relabels the fields to
 * match when an action fires. Acting only while _useExt is true makes a repeat action a no-op. The
 * extent values are parked in the reader's _tempExt fields, where DXFExtBoundsListener reads them
 * to restore the extents.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

final class DXFLimBoundsListener
  implements ActionListener
{
  private final JLabel labelYMax;
  private final JLabel labelXMax;
  private final JLabel labelYMin;
  private final JLabel labelXMin;
  private final LxDXFReader reader;
  
  DXFLimBoundsListener(JLabel labelXMax, JLabel labelXMin, JLabel labelYMax, JLabel labelYMin, LxDXFReader reader)
  {
    this.labelXMax = labelXMax;this.labelXMin = labelXMin;this.labelYMax = labelYMax;this.labelYMin = labelYMin;this.reader = reader;
  }
  
  public void actionPerformed(ActionEvent event)
  {
    // Switch the fields to the LIM bounds, keeping the EXT values for later
    if (this.reader._useExt)
    {
      this.labelXMin.setText("LIMMIN x  ");
      this.labelYMin.setText("LIMMIN y  ");
      this.labelXMax.setText("LIMMAX x  ");
      this.labelYMax.setText("LIMMAX y  ");
      // Cleared so that DXFExtBoundsListener, which acts only when this flag is false, will swap
      // the extents back on its next action.
      this.reader._useExt = false;
      this.reader._tempExtMinX = this.reader._minTxtX.getText();
      this.reader._tempExtMaxX = this.reader._maxTxtX.getText();
      this.reader._tempExtMinY = this.reader._minTxtY.getText();
      this.reader._tempExtMaxY = this.reader._maxTxtY.getText();
      // These _tempLim values are whatever DXFExtBoundsListener saved when it last switched away
      // from limits.
      this.reader._minTxtX.setText(this.reader._tempLimMinX);
      this.reader._maxTxtX.setText(this.reader._tempLimMaxX);
      this.reader._minTxtY.setText(this.reader._tempLimMinY);
      this.reader._maxTxtY.setText(this.reader._tempLimMaxY);
    }
  }
}
