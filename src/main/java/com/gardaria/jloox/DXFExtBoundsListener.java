/*
 * Replaces the four bound text fields' limit values with extent values and relabels the fields to
 * match when an action fires. The reader's _useExt flag records which set is shown, so a repeat
 * action while extents are shown does nothing. The limit values are parked in the reader's
 * _tempLim fields, where DXFLimBoundsListener reads them when it swaps back.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

final class DXFExtBoundsListener
  implements ActionListener
{
  private final JLabel labelYMax;
  private final JLabel labelXMax;
  private final JLabel labelYMin;
  private final JLabel labelXMin;
  private final LxDXFReader reader;
  
  DXFExtBoundsListener(JLabel labelXMax, JLabel labelXMin, JLabel labelYMax, JLabel labelYMin, LxDXFReader reader)
  {
    this.labelXMax = labelXMax;this.labelXMin = labelXMin;this.labelYMax = labelYMax;this.labelYMin = labelYMin;this.reader = reader;
  }
  
  public void actionPerformed(ActionEvent event)
  {
    // Switch the fields to the EXT bounds, keeping the LIM values for later
    if (!this.reader._useExt)
    {
      this.labelXMin.setText("EXTMIN x  ");
      this.labelYMin.setText("EXTMIN y  ");
      this.labelXMax.setText("EXTMAX x  ");
      this.labelYMax.setText("EXTMAX y  ");
      // Flipped here so DXFLimBoundsListener, which checks this flag, will perform the reverse
      // swap on its next action.
      this.reader._useExt = true;
      this.reader._tempLimMinX = this.reader._minTxtX.getText();
      this.reader._tempLimMaxX = this.reader._maxTxtX.getText();
      this.reader._tempLimMinY = this.reader._minTxtY.getText();
      this.reader._tempLimMaxY = this.reader._maxTxtY.getText();
      // The _tempExt values written here are whatever DXFLimBoundsListener last saved, so extents
      // typed by the user survive a round trip.
      this.reader._minTxtX.setText(this.reader._tempExtMinX);
      this.reader._maxTxtX.setText(this.reader._tempExtMaxX);
      this.reader._minTxtY.setText(this.reader._tempExtMinY);
      this.reader._maxTxtY.setText(this.reader._tempExtMaxY);
    }
  }
}
