/*
 * Ends the program when the window is closing; if System.exit throws, such as a SecurityException,
 * it hides the content and disposes the frame.
 */
package com.gardaria.jloox;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

final class DXFWindowCloser
  extends WindowAdapter
{
  private final JFrame frame;
  
  DXFWindowCloser(JFrame frame)
  {
    this.frame = frame;
  }
  
  public void windowClosing(WindowEvent event)
  {
    try
    {
      System.exit(0);
    }
    catch (Throwable e)
    {
      this.frame.getContentPane().setVisible(false);
      this.frame.dispose();
    }
  }
}
