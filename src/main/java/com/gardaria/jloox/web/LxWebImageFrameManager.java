/*
 * Renders a view's graph into a JPEG file and wraps an img tag that refers to it, plus an optional
 * clickable image map, inside the base frame markup. getDescription runs the sequence: it picks a
 * fresh file name, paints the view into a buffered image, writes the file under the globals'
 * generated-images path, then fills the image and frame templates. setView and setGlobals must be
 * called before getDescription, because rendering reads the view, its graph and the output folder.
 */
package com.gardaria.jloox.web;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

public class LxWebImageFrameManager extends LxWebFrameManager {
	public static final int TYPE_JPEG = 0;
	public static final int TYPE_PNG = 1;

	private static String _imageFrameStyles = null;
	private static String _imageFrameHtml = null;

	private LxAbstractView _view = null;
	private LxAbstractGraph _graph = null;
	private String _baseImageName = "image";

	private int _w = 0;
	private int _h = 0;
	
	private String scroll="hidden";
	private double scrollX=0;
	private double scrollY=0;
	
	private LxWebImageMapDescriptor _mapDescriptor = null;

	String fileImageName=null;//file name without its extension

	public LxWebImageFrameManager(LxWebContext globals, String name) {
		this();
		this.setGlobals(globals);
		this.setName(name);
	}

	public LxWebImageFrameManager() {
		// The image templates are shared statically; the implicit super constructor has already
		// loaded the base frame templates.
		if (_imageFrameHtml == null && _imageFrameStyles == null) {
			_imageFrameStyles = LxWebContext.getResource("ImageFrameStyles");
			_imageFrameHtml = LxWebContext.getResource("ImageFrameHtml");
		}
	}

	public void setView(LxAbstractView view) {
		_view = view;
		_graph = _view.getGraph();
	}

	public void setWidth(int w) {
		_w = w;
	}

	public int getWidth() {
		return _w;
	}

	public void setHeight(int h) {
		_h = h;
	}

	public int getHeight() {
		return _h;
	}

	public void setImageName(String name) {
		_baseImageName = name;
	}

	public String getImageName() {
		return _baseImageName;
	}
	
	/**
	 * @param mapDescriptor: the LxWebImageMapDescriptor object we need to use
	 */
	public void setMapDescriptor(LxWebImageMapDescriptor mapDescriptor) {
		this._mapDescriptor = mapDescriptor;
	}
	
	public LxWebImageMapDescriptor getMapDescriptor() {
		return _mapDescriptor;
	}

	public String getStyles() {
		String styles = super.getStyles();
		String imageStyles = new String(_imageFrameStyles);
		imageStyles = LxWebContext.replace(imageStyles, "%frameName%", getName());
		imageStyles = LxWebContext.replace(imageStyles, "%imageViewerWidth%", getWidth()
				+ "");
		imageStyles = LxWebContext.replace(imageStyles, "%imageViewerHeight%",
				getHeight() + "");
		imageStyles = LxWebContext.replace(imageStyles, "%imageViewerScroll%",
				getScroll() + "");
		imageStyles = LxWebContext.replace(imageStyles, "%imageViewerScrollx%",
				getScrollX() + "");
		imageStyles = LxWebContext.replace(imageStyles, "%imageViewerScrolly%",
				getScrollY() + "");
		// The image rules are appended after the base frame rules, so both sets are emitted for
		// the same frame name.
		styles = styles + imageStyles;
		return styles;
	}

	public String getDescription() {
		// A random suffix gives each call a new file name, the base name followed by a fraction
		// such as 0.48..., and the JPEG is written before the markup that names it.
		setFileImageName(_baseImageName + Math.random());
		generateImage(TYPE_JPEG);

		String imgDescr = new String(_imageFrameHtml);
		imgDescr = LxWebContext.replace(imgDescr, "%imageName%",
				fileImageName);

		// The map uses the view's current zoom, so area coordinates match the rendered image.
		// Without a descriptor both map placeholders are left empty.
		if (_mapDescriptor != null) {
			_mapDescriptor.setZoomFactor(_view.getZoomFactor());
			// Both the map name and the usemap reference are built from the base image name, so
			// the two must stay in step.
			String mapDescr = _mapDescriptor.getDescription(_baseImageName+"Map");
			imgDescr = LxWebContext.replace(imgDescr, "%imageMapDescription%",
					mapDescr);
			imgDescr = LxWebContext.replace(imgDescr, "%imageMapTag%",
					"usemap=\"#" + _baseImageName + "Map\"");
		} else {
			imgDescr = LxWebContext.replace(imgDescr, "%imageMapDescription%", "");
			imgDescr = LxWebContext.replace(imgDescr, "%imageMapTag%", "");
		}

		// The base markup is filled last, taking the content, alignment and titlebar-width
		// placeholders it leaves open; the titlebar is as wide as the image viewer.
		String descr = super.getDescription();
		descr = LxWebContext.replace(descr, "%contentAlignment%", "");
		descr = LxWebContext.replace(descr, "%frameContent%", imgDescr);
		
		descr = LxWebContext.replace(descr, "%generatedImagesFolder%", getGlobals().getGeneratedImagesFolder());
		descr = LxWebContext.replace(descr, "%titlebarWidth%", getWidth()+"");
		
		return descr;
	}

	private BufferedImage getBufferedImage() {
		double zoomFactor = _view.getZoomFactor();

		// The size is the graph bounds scaled by the zoom and truncated: for example, a width of
		// 400.7 at zoom 1.5 gives 601 pixels, and a result of zero makes the BufferedImage
		// constructor throw.
		int imageWidth = (int) (_graph.getBounds2D().getWidth() * zoomFactor);
		int imageHeight = (int) (_graph.getBounds2D().getHeight() * zoomFactor);

		BufferedImage image = new BufferedImage(imageWidth, imageHeight,
				BufferedImage.TYPE_INT_RGB);

		Graphics2D g = image.createGraphics();
		// The RGB image has no alpha, so it is cleared to white before painting, and the clip
		// keeps the painting inside the image.
		g.setBackground(Color.white);
		g.clearRect(0, 0, imageWidth, imageHeight);
		g.setClip(0, 0, imageWidth, imageHeight);

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Antialiasing is switched on in the view itself as well as through the rendering hint,
		// and it is left on after the call.
		_view.setAntialiasingActivated(true);
		_view.paintComponent(g);

		return image;
	}

	private void generateImage(int type) {
		BufferedImage bufferedImage = getBufferedImage();

		if (type == TYPE_JPEG) {
			try {
				File fileImage = new File(getGlobals()
						.getGeneratedImagesLocalPath()
						+ "/" + fileImageName +".jpg");
				FileOutputStream outStream = new FileOutputStream(fileImage);
				try {
					JPEGImageEncoder jpegEncoder = JPEGCodec
							.createJPEGEncoder(outStream);

					JPEGEncodeParam param = jpegEncoder
							.getDefaultJPEGEncodeParam(bufferedImage);
					// A quality of 1 asks the encoder for its highest-quality, least-compressed
					// output.
					param.setQuality(1, false);
					jpegEncoder.setJPEGEncodeParam(param);
					jpegEncoder.encode(bufferedImage);
				} finally {
					// The stream is closed even when encoding fails; any exception is printed and
					// not rethrown, so getDescription still returns markup that names the file.
					outStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	void setFileImageName(String imgName){
		// Any file already under the new name is removed before the image is written; a null name
		// skips the deletion but is still stored.
		if (imgName!=null)
			new File(getGlobals().getGeneratedImagesLocalPath()+ "/" + imgName +".jpg").delete();
		this.fileImageName=imgName;
	}
	

	public double getScrollX() {
		return scrollX;
	}

	public void setScrollX(double scrollX) {
		this.scrollX = scrollX;
	}

	public double getScrollY() {
		return scrollY;
	}

	public void setScrollY(double scrollY) {
		this.scrollY = scrollY;
	}

	public String getScroll() {
		return scroll;
	}

	public void setScroll(String scroll) {
		this.scroll = scroll;
	}

}
