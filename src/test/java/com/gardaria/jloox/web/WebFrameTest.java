/*
 * Checks that frame managers fill their HTML and CSS templates: the toolbar's description and
 * styles must contain the set id, position and size and no leftover '%' placeholders. The base
 * frame keeps its title bar inside an HTML comment, with its image placeholder unfilled, until the
 * title bar is enabled. All frames share one context whose first argument appears as the image
 * folder in src and url values.
 */
package com.gardaria.jloox.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Styles and HTML of the toolbar frame, and the title bar rule of the base frame.
 */
public class WebFrameTest {
	private static final LxWebContext CONTEXT = new LxWebContext("img", "gen", "/tmp");

	/**
	 * The fixed 120 by 30 size lets toolbarStyles look for those exact numbers.
	 */
	private static LxWebToolbarFrameManager toolbar(int orientation) {
		LxWebToolbarFrameManager frame = new LxWebToolbarFrameManager(CONTEXT, "tools");
		frame.setOrientation(orientation);
		frame.setWidth(120);
		frame.setHeight(30);
		return frame;
	}

	@Test
	public void toolbarOrientations() {
		String horizontal = toolbar(LxWebToolbarFrameManager.ORIENTATION_HORIZONTAL).getDescription();
		String vertical = toolbar(LxWebToolbarFrameManager.ORIENTATION_VERTICAL).getDescription();
		// Every placeholder is filled, and the toolbar sits centered in the frame.
		assertFalse(horizontal, horizontal.contains("%"));
		assertTrue(horizontal.contains("<div id=\"tools\">"));
		assertTrue(horizontal.contains("<div align=\"CENTER\"><div class=\"toolbar\">"));
		assertTrue(horizontal.contains("src=\"img/zoomin.gif\""));
		// Vertical differs only by a line break between the buttons.
		assertFalse(horizontal.contains("<br>"));
		assertTrue(vertical.contains("alt=\"Zoom in\"><br><img"));
		assertEquals(horizontal, vertical.replace("<br>", ""));
	}

	@Test
	public void toolbarStyles() {
		LxWebToolbarFrameManager frame = toolbar(LxWebToolbarFrameManager.ORIENTATION_HORIZONTAL);
		frame.setX(5);
		frame.setY(7);
		String styles = frame.getStyles();
		assertFalse(styles, styles.contains("%"));
		assertTrue(styles.contains("#tools {"));
		assertTrue(styles.contains("left: 5px;"));
		assertTrue(styles.contains("top: 7px;"));
		// The width is set in the .toolbar rule nested under the frame id, not in the frame's own
		// rule.
		assertTrue(styles, styles.contains("#tools .toolbar {\n\twidth: 120px;"));
		assertTrue(styles.contains("height: 30px;"));
	}

	@Test
	public void titleBar() {
		// An empty anonymous subclass makes an instance of the base frame manager with the name
		// "view".
		LxWebFrameManager frame = new LxWebFrameManager(CONTEXT, "view") {
		};
		String without = frame.getDescription();
		// Without a title bar, the markup sits between the comment markers and still holds
		// %imagesFolder%.
		int start = without.indexOf("<!--");
		int end = without.indexOf("-->");
		assertTrue(without, 0 < start && start < end);
		assertTrue(without.substring(start, end).contains("%imagesFolder%/titlebar.gif"));
		assertFalse(without.contains("%doTitleBar"));

		frame.setTitlebarEnabled(true);
		String with = frame.getDescription();
		assertFalse(with.contains("<!--"));
		assertFalse(with.contains("%doTitleBar"));
		assertFalse(with.contains("%imagesFolder%"));
		// Once the title bar is enabled, the folder resolves to img and the frame name is shown as
		// the title text.
		assertTrue(with.contains("url(img/titlebar.gif)\">view</div>"));
	}
}
