// A small stand-in for the com.sun.image.codec.jpeg API that left the JDK, handing the
// encoding on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Writes images as JPEG to the stream it was created for, which it leaves open.
 */
public interface JPEGImageEncoder {
	JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image);

	void setJPEGEncodeParam(JPEGEncodeParam param);

	void encode(BufferedImage image) throws IOException;
}
