package com.gardaria.jloox.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Folders shared by the frames of a web page, and the templates they fill.
 */
public class LxWebContext {
	private final String _imagesFolder;
	private final String _generatedImagesFolder;
	private final String _generatedImagesLocalPath;

	/**
	 * The two folders are named as the HTML refers to them; the local path is where the
	 * generated images are written.
	 */
	public LxWebContext(String imagesFolder, String generatedImagesFolder,
			String generatedImagesLocalPath) {
		_imagesFolder = imagesFolder;
		_generatedImagesFolder = generatedImagesFolder;
		_generatedImagesLocalPath = generatedImagesLocalPath;
	}

	public String getImagesFolder() {
		return _imagesFolder;
	}

	public String getGeneratedImagesFolder() {
		return _generatedImagesFolder;
	}

	public String getGeneratedImagesLocalPath() {
		return _generatedImagesLocalPath;
	}

	/**
	 * Text of a template beside this class: name plus ".css" for the "...Styles" templates,
	 * plus ".html" for the others.
	 */
	public static String getResource(String name) {
		String file = name + (name.endsWith("Styles") ? ".css" : ".html");
		try (InputStream in = LxWebContext.class.getResourceAsStream(file)) {
			if (in == null)
				throw new IllegalArgumentException("No web template " + file);
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Replaces every occurrence of from, as plain text.
	 */
	public static String replace(String text, String from, String to) {
		return text.replace(from, to);
	}
}
