/*
 * Produces the style rules and markup for a toolbar frame. It fills toolbar templates, loaded once
 * into static fields, and places the result centered in the base frame markup; the orientation
 * decides whether a line break goes at the template's marker.
 */
package com.gardaria.jloox.web;

public class LxWebToolbarFrameManager extends LxWebFrameManager {
	public static final int ORIENTATION_HORIZONTAL = 0;
	public static final int ORIENTATION_VERTICAL = 1;

	private static String _toolbarFrameStyles = null;
	private static String _toolbarFrameHtml = null;

	private int _w = 0;
	private int _h = 0;
	private int _orientation = ORIENTATION_VERTICAL;

	public LxWebToolbarFrameManager(LxWebContext globals, String name) {
		this();
		this.setGlobals(globals);
		this.setName(name);
	}

	public LxWebToolbarFrameManager() {
		if (_toolbarFrameHtml == null && _toolbarFrameStyles == null) {
			_toolbarFrameStyles = LxWebContext
					.getResource("ToolbarFrameStyles");
			_toolbarFrameHtml = LxWebContext.getResource("ToolbarFrameHtml");
		}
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

	public void setOrientation(int orientation) {
		// Any value other than the two constants falls back to vertical; for example, 5 becomes
		// ORIENTATION_VERTICAL.
		if (orientation == ORIENTATION_HORIZONTAL
				|| orientation == ORIENTATION_VERTICAL) {
			_orientation = orientation;
		} else {
			_orientation = ORIENTATION_VERTICAL;
		}
	}

	public int getOrientation() {
		return _orientation;
	}

	public String getStyles() {
		String styles = super.getStyles();
		String toolbarStyles = new String(_toolbarFrameStyles);
		toolbarStyles = LxWebContext.replace(toolbarStyles, "%frameName%", getName());
		toolbarStyles = LxWebContext.replace(toolbarStyles, "%toolbarWidth%",
				getWidth() + "");
		toolbarStyles = LxWebContext.replace(toolbarStyles, "%toolbarHeight%",
				getHeight() + "");
		styles = styles + toolbarStyles;
		return styles;
	}

	public String getDescription() {
		String descr = super.getDescription();
		String tbDescr = new String(_toolbarFrameHtml);

		// Horizontal fills the marker with nothing, and vertical fills it with a <br> tag.
		if (getOrientation() == LxWebToolbarFrameManager.ORIENTATION_HORIZONTAL) {
			tbDescr = LxWebContext.replace(tbDescr, "%doHorizontalToolbar%",
					"");
		} else {
			tbDescr = LxWebContext.replace(tbDescr, "%doHorizontalToolbar%",
					"<br>");
		}
		descr = LxWebContext.replace(descr, "%contentAlignment%",
				"align=\"CENTER\"");
		descr = LxWebContext.replace(descr, "%frameContent%", tbDescr);
		
		// The images folder is replaced again here because the base replaces it only when the
		// titlebar is enabled; this also covers any occurrences in the toolbar content just
		// inserted.
		descr = LxWebContext.replace(descr, "%imagesFolder%", getGlobals().getImagesFolder());
		// The titlebar spans the toolbar width.
		descr = LxWebContext.replace(descr, "%titlebarWidth%", getWidth()+"");

		return descr;
	}

}
