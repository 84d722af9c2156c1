/*
 * Watches loading of the LxAbstractImage image tied to one Bitmap. Progress is handed to the Swing
 * event thread as LxAbstractImage$2, $3 and $4 runnables queued with invokeLater. Updates for any
 * image other than the owner's current one are refused. A multi-frame image that is not animated
 * is drawn frame by frame into the bitmap data's graphics from the loading thread, for as long as
 * it stays current. When this observer is finalized, it removes the bitmap's value from Lx's cache
 * unless images are shared by default.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.SwingUtilities;

class LxAbstractImage$1 implements LxAbstractImage.MyImageObserver
{
  final LxAbstractImage.Bitmap bitmap;

  LxAbstractImage$1(LxAbstractImage.Bitmap bitmap)
  {
    this.bitmap = bitmap;
  }

  public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height)
  {
    // Returning false stops further updates once the owner has switched to another image.
    if (image != this.bitmap.this$0._image._value)
      return false;
    // These two exact flag values return true at once, without queuing any work.
    if (infoflags == 4)
      return true;
    if (infoflags == 8)
      return true;
    // width or height known
    if (((infoflags & 0x1) != 0) || ((infoflags & 0x2) != 0))
      SwingUtilities.invokeLater(new LxAbstractImage$2(this, infoflags, width, height));
    // frame or whole image loaded
    if (((infoflags & 0x10) != 0) || ((infoflags & 0x20) != 0))
      SwingUtilities.invokeLater(new LxAbstractImage$3(this, infoflags));
    // loading failed or aborted
    if (((infoflags & 0x40) != 0) || ((infoflags & 0x80) != 0))
      SwingUtilities.invokeLater(new LxAbstractImage$4(this));
    // A multi-frame image that is not animated is drawn frame by frame from this thread
    if ((infoflags == 16) && (!this.bitmap.this$0.isAnimated()) && (this.bitmap.this$0._multiframe))
    {
      Thread thread = Thread.currentThread();
      this.bitmap._data.setThread(thread);
      // The loop ends when the image becomes animated, stops being multi-frame, is replaced, or
      // the data's registered thread is no longer this one.
      while ((!this.bitmap.this$0.isAnimated()) && (this.bitmap.this$0._multiframe) && (this.bitmap.this$0._image._value == image) && (this.bitmap._data._thread == thread))
      {
        Graphics2D graphics2D = this.bitmap._data.getGraphics2D();
        // No drawing happens on this pass when the data has no graphics to hand out.
        if (graphics2D != null)
        {
          graphics2D.drawImage(image, null, this);
          this.bitmap._data.resetGraphics2D(graphics2D);
        }
        if (this.bitmap._data._main != null)
        {
          try
          {
            // Marks the data sleeping and wakes the main thread before pausing one second; an
            // interrupt only cuts the pause short.
            this.bitmap._data.setSleeping(true);
            this.bitmap._data.wakeMain();
            Thread.sleep(1000L);
          }
          catch (InterruptedException e)
          {
          }
          while (this.bitmap._data.isSleeping())
            try
            {
              this.bitmap._data.setSleeping(false);
            }
            catch (Exception e)
            {
            }
        }
        this.bitmap._data.clearThread(thread);
      }
      // Keeps receiving updates only while this image is still the owner's current one.
      return this.bitmap.this$0._image._value == image;
    }
    // Asks for no further updates once bit 0x20 or 0x80 is set.
    return (infoflags & 0xA0) == 0;
  }

  protected final void finalize()
    throws Throwable
  {
    if ((!LxAbstractImage._sharedByDefault) && (this.bitmap._value != null))
      Lx.removeImageFromCache(this.bitmap._value);
  }
}
