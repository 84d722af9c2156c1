// A small stand-in for the com.sun.image.codec.jpeg API that left the JDK, handing the
// encoding on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new Encoder(out);
	}

	private static class Param implements JPEGEncodeParam {
		// The default quality of the former API.
		float quality = 0.75f;

		public void setQuality(float quality, boolean forceBaseline) {
			this.quality = quality;
		}
	}

	private static class Encoder implements JPEGImageEncoder {
		private final OutputStream out;
		private Param param = new Param();

		Encoder(OutputStream out) {
			this.out = out;
		}

		public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
			return new Param();
		}

		public void setJPEGEncodeParam(JPEGEncodeParam param) {
			this.param = (Param) param;
		}

		public void encode(BufferedImage image) throws IOException {
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam writeParam = writer.getDefaultWriteParam();
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionQuality(param.quality);
			// Closing the image stream flushes it but leaves out open.
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
				writer.setOutput(ios);
				writer.write(null, new IIOImage(image, null, null), writeParam);
			} finally {
				writer.dispose();
			}
		}
	}
}
