/*
 * Base for HTML frame generators. It fills shared style and markup templates with this frame's
 * name, position and titlebar choice; the first constructor loads those templates once into static
 * fields. Subclasses call getStyles and getDescription through super and then fill the content
 * placeholders that the base leaves in place.
 */
package com.gardaria.jloox.web;

public abstract class LxWebFrameManager {
	private static String _style = null;
	private static String _html = null;

	private LxWebContext globals = null;
	private String _name = "Frame";
	private int _x = 0;
	private int _y = 0;
	private boolean _titlebarEnabled = false;

	public LxWebFrameManager(LxWebContext globals, String name) {
		this();
		this.setGlobals(globals);
		this.setName(name);
	}

	public LxWebFrameManager() {
		// The templates are static, so every instance and every subclass shares the copy loaded
		// here.
		if (_style == null && _html == null) {
			_style = LxWebContext.getResource("FrameStyles");
			_html = LxWebContext.getResource("FrameHtml");
		}
	}

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setX(int x) {
		_x = x;
	}

	public int getX() {
		return _x;
	}

	public void setY(int y) {
		_y = y;
	}

	public int getY() {
		return _y;
	}

	public void setTitlebarEnabled(boolean isTitlebarEnabled) {
		this._titlebarEnabled = isTitlebarEnabled;
	}
	
	public boolean isTitlebarEnabled() {
		return _titlebarEnabled;
	}
	
	public LxWebContext getGlobals() {
		return globals;
	}

	public void setGlobals(LxWebContext globals) {
		this.globals = globals;
	}

	public String getStyles() {
		String styles = new String(_style);
		styles = LxWebContext.replace(styles, "%frameName%", _name);
		styles = LxWebContext.replace(styles, "%frameX%", getX() + "");
		styles = LxWebContext.replace(styles, "%frameY%", getY() + "");

		return styles;
	}

	public String getDescription() {
		String descr = new String(_html);
		descr = LxWebContext.replace(descr, "%frameName%", _name);
		// A disabled titlebar stays in the markup but is wrapped in HTML comment markers; the
		// enabled branch needs non-null globals to supply the images folder.
		if (_titlebarEnabled==false){
			descr = LxWebContext.replace(descr, "%doTitleBar_start%", "<!--");
			descr = LxWebContext.replace(descr, "%doTitleBar_end%", "-->");			
		}
		else {
			descr = LxWebContext.replace(descr, "%imagesFolder%", getGlobals().getImagesFolder());
			descr = LxWebContext.replace(descr, "%doTitleBar_start%", "");
			descr = LxWebContext.replace(descr, "%doTitleBar_end%", "");			
		}
		return descr;
	}
}
