// A small stand-in for the com.sun.image.codec.jpeg API that left the JDK, handing the
// encoding on to javax.imageio.
package com.sun.image.codec.jpeg;

/**
 * Encoding settings of a JPEGImageEncoder.
 */
public interface JPEGEncodeParam {
	/**
	 * quality runs from 0 to 1. forceBaseline has no javax.imageio counterpart and is ignored.
	 */
	void setQuality(float quality, boolean forceBaseline);
}
