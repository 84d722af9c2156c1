/*
 * Checks that an image frame writes its view as a JPEG into the context's folder and returns HTML
 * that references the file and carries an image map. The map's area coordinates are in zoomed
 * image pixels. The TemporaryFolder rule gives each test an empty directory, so the single file
 * listed is the one the frame wrote.
 */
package com.gardaria.jloox.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxRectangle;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A web frame showing a view as a JPEG with an image map.
 */
public class WebImageFrameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void imageFrameWritesTheViewAndItsMap() throws Exception {
		LxGraph graph = new LxGraph();
		LxRectangle a = new LxRectangle(graph), b = new LxRectangle(graph);
		a.setBounds(10, 20, 40, 30);
		b.setBounds(100, 60, 20, 20);
		a.setName("a");
		b.setName("b");
		LxAbstractView view = graph.addView();
		// Zoom 2 doubles every coordinate: a at (10, 20, 40, 30) maps to 20,40,100,100 and b at
		// (100, 60, 20, 20) maps to 200,120,240,160.
		view.setZoomFactor(2);

		LxWebImageMapDescriptor map = new LxWebImageMapDescriptor();
		map.setUrl(a, "a.html");
		map.setTooltip(a, "the A");
		map.setMenuItems(a, new String[] {"open"}, new String[] {"open.html"});
		map.setTooltip(b, "the B");
		LxWebImageFrameManager frame = new LxWebImageFrameManager(
			new LxWebContext("img", "gen", tmp.getRoot().getPath()), "viewer");
		frame.setView(view);
		frame.setWidth(300);
		frame.setHeight(200);
		frame.setMapDescriptor(map);

		String html = frame.getDescription();
		File[] files = tmp.getRoot().listFiles();
		assertEquals(1, files.length);
		BufferedImage image = ImageIO.read(files[0]);
		// The image is the graph's bounds times the zoom, truncated to int. Pixel (20, 70) lies on
		// a's left edge: x is 10 times 2, and y falls between 40 and 100. Only the blue byte is
		// tested because JPEG is lossy.
		int w = (int) (graph.getBounds2D().getWidth() * 2), h = (int) (graph.getBounds2D().getHeight() * 2);
		assertEquals(w, image.getWidth());
		assertEquals(h, image.getHeight());
		// the rectangle's outline is drawn dark at its place on the image
		assertTrue((image.getRGB(20, 70) & 0xff) < 128);
		String name = files[0].getName();
		assertTrue(html, html.contains("src=\"gen/" + name + "\""));
		assertTrue(html.contains("usemap=\"#imageMap\""));
		// The group captures the coords of the area named a, which must be followed directly by
		// its href.
		Matcher area = Pattern.compile("<area name=\"a\" shape=\"rect\" coords=\"([^\"]*)\" href=\"a.html\"").matcher(html);
		assertTrue(html, area.find());
		assertEquals("20,40,100,100", area.group(1));
		// The menu items are joined with a trailing comma.
		assertTrue(html.contains("Title=\"the A\" menuItems=\"open,\""));
		// an area without a URL links nowhere
		assertTrue(html, html.contains("coords=\"200,120,240,160\"  target=\"_self\" Title=\"the B\""));

		// the sizes apply to this frame alone
		String styles = frame.getStyles();
		// The sizes from setWidth and setHeight are scoped to #viewer.
		assertTrue(styles, styles.contains("#viewer .imageViewer {\n\twidth: 300px;"));
		assertTrue(styles.contains("height: 200px;"));
		assertFalse(styles, styles.contains("%"));
	}

	/**
	 * Without a map descriptor, the image map placeholder must be removed and the img tag must end
	 * with an empty alt.
	 */
	@Test
	public void imageFrameWithoutAMapLeavesNoPlaceholder() throws Exception {
		LxGraph graph = new LxGraph();
		new LxRectangle(graph).setBounds(10, 20, 40, 30);
		LxWebImageFrameManager frame = new LxWebImageFrameManager(
			new LxWebContext("img", "gen", tmp.getRoot().getPath()), "viewer");
		frame.setView(graph.addView());
		String html = frame.getDescription();
		assertFalse(html, html.contains("%imageMap"));
		assertTrue(html, html.contains(".jpg\"  alt=\"\">"));
	}
}
