/*
 * Collects link data for each component and emits an HTML map of rectangular areas that match
 * those components in a zoomed image. A Hashtable maps each component to its Data record, while a
 * Vector keeps insertion order for output; the setters create the record on first use. The image
 * frame manager sets the zoom factor just before getDescription, so area coordinates match the
 * rendered pixels.
 */
package com.gardaria.jloox.web;

import com.gardaria.jloox.LxComponent;

import java.util.Hashtable;
import java.util.Vector;

public class LxWebImageMapDescriptor {
	final private Hashtable _areas;
	final private Vector _componentList;

	public static final String TARGET_SELF = "_self";
	public static final String TARGET_BLANK = "_blank";
	public static final String TARGET_PARENT = "_parent";
	public static final String TARGET_TOP = "_top";
	
	//For conversion
	private double zoomFactor=1d;
		
	/**
	 * Defaults to 1, which gives coordinates equal to the component bounds.
	 */
	void setZoomFactor(double zoomFactor){
		this.zoomFactor=zoomFactor;
	}
	
	public LxWebImageMapDescriptor(LxWebContext globals) {
		this();
	}
	
	public LxWebImageMapDescriptor() {
		_areas = new Hashtable();
		_componentList = new Vector();
	}

	public void addArea(LxComponent comp) {
		if (comp == null)
			return;

		// Adding a component again replaces its record with a fresh one and lists it a second
		// time, so getDescription emits two areas for it.
		_areas.put(comp, new Data());
		_componentList.add(comp);
	}

	public void removeArea(LxComponent comp) {
		if (comp == null)
			return;

		_areas.remove(comp);
		// Vector.remove drops only the first listed occurrence.
		_componentList.remove(comp);
	}

	public void setUrl(LxComponent comp, String url) {
		setUrl(comp, url, TARGET_SELF);
	}
	
	public void setUrl(LxComponent comp, String url, String urlTarget) {
		// A null URL leaves any existing record untouched; a null target is stored, and
		// TARGET_SELF replaces it when the map is written.
		if (comp == null || url == null)
			return;

		Data area = (Data) _areas.get(comp);
		if (area == null) {
			this.addArea(comp);
			area = (Data) _areas.get(comp);
		}

		area._url = url;
		area._urlTarget = urlTarget;
	}

	public String getUrl(LxComponent comp) {
		if (comp == null)
			return null;

		Data area = (Data) _areas.get(comp);
		if (area == null)
			return null;
		else
			return area._url;
	}

	public String getUrlTarget(LxComponent comp) {
		if (comp == null)
			return null;

		Data area = (Data) _areas.get(comp);
		if (area == null)
			return null;
		else
			return area._urlTarget;
	}

	public void setTooltip(LxComponent comp, String tooltip) {
		if (comp == null)
			return;

		Data area = (Data) _areas.get(comp);
		if (area == null) {
			this.addArea(comp);
			area = (Data) _areas.get(comp);
		}

		area._tooltip = tooltip;
	}

	public String getTooltip(LxComponent comp) {
		if (comp == null)
			return null;

		Data area = (Data) _areas.get(comp);
		if (area == null)
			return null;
		else
			return area._tooltip;
	}

	public void setMenuItems(LxComponent comp, String[] menuItems, String[] menuItemsUrl) {
		if (comp == null)
			return;
		Data area = (Data) _areas.get(comp);
		if (area == null) {
			this.addArea(comp);
			area = (Data) _areas.get(comp);
		}
		area._menuItems = menuItems;
		area._menuItemsUrl = menuItemsUrl;
	}
	
	public String[] getMenuItems(LxComponent comp) {
		if (comp == null)
			return null;
		Data area = (Data) _areas.get(comp);
		if (area == null)
			return null;
		else
			return area._menuItems;
	}
	
	public String[] getMenuItemsUrl(LxComponent comp) {
		if (comp == null)
			return null;
		Data area = (Data) _areas.get(comp);
		if (area == null)
			return null;
		else
			return area._menuItemsUrl;
	}
	
	public String getDescription(String generatedMapName) {
		String areaName = "";
		String href="";
		String target="";
		String tooltip = "";
		String defaultTarget=TARGET_SELF;
		
		int x1=0; int y1=0; int x2=0; int y2=0;
		
		String descr ="<map name=\"" +generatedMapName+"\">\n";
		int n=_componentList.size();
		//For the conversion
		double zF=zoomFactor;
			
		for (int i=0;i<n;i++){
			LxComponent c=(LxComponent)_componentList.get(i);
			areaName=c.getName();
			x1=(int)(c.getBounds().getX()*zF);
			y1=(int)(c.getBounds().getY()*zF);
			// Each corner is truncated separately: for example, x 10.6 and width 20.6 at zoom 2
			// give x1 = 21 and x2 = 21 + 41 = 62.
			x2=x1+(int)(c.getBounds().getWidth()*zF);
			y2=y1+(int)(c.getBounds().getHeight()*zF);
			
			href=getUrl(c);
			// A missing URL leaves the area without href, a missing target opens in the same
			// frame, and a missing tooltip becomes empty text.
			tooltip=(getTooltip(c)!=null)?getTooltip(c):"";
			target=(getUrlTarget(c)!=null)?getUrlTarget(c):defaultTarget;
			String[] menuItems=getMenuItems(c);
			String menuItemsList="";
			if (menuItems != null) {
				for (int j = 0; j < menuItems.length; j++) {
					// Each item is followed by a comma, so {A, B} becomes A,B, and an absent array
					// becomes empty text.
					menuItemsList = menuItemsList+ menuItems[j] + ",";
				}
			}
			String[] menuItemsUrl=getMenuItemsUrl(c);
			String menuItemsUrlList="";
			if (menuItemsUrl != null) {
				for (int j = 0; j < menuItemsUrl.length; j++) {
					menuItemsUrlList = menuItemsUrlList+ menuItemsUrl[j] + ",";
				}
			}
			
			// When href is omitted, the quote that would have closed it closes coords instead,
			// which keeps the attributes well formed; menuItems and menuItemsUrl are written as
			// custom attributes.
			descr += "	<area name=\"" + areaName
					+ "\" shape=\"rect\" coords=\"" + x1 + "," + y1 + "," + x2 + "," + y2
					+ ((href != null) ? "\" href=\"" + href : "")
					+ "\"  target=\""+target
					+"\" Title=\"" + tooltip
					+"\" menuItems=\"" + menuItemsList
					+"\"  menuItemsUrl=\"" + menuItemsUrlList
					+"\" >\n";
		}
		
		descr=descr+"</map>\n";
		return descr;
	} 

	static class Data {
		/**
		 * A new record targets the same frame and has no URL, tooltip or menu.
		 */
		public String _url = null;
		public String _urlTarget = LxWebImageMapDescriptor.TARGET_SELF;
		public String _tooltip = null;
		
		public String[] _menuItems = null;
		public String[] _menuItemsUrl = null;
	}
}
