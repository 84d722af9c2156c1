package com.gardaria.jloox;

import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Holds the bundle text for jLoox; lookups go through a cache that set() can also fill.
 */
final class Resources implements LxConstants {
	/**
	 * Resources contains the resources used by jLoox
	 */
	private static ClassLoader _loader;
	private static ResourceBundle _resources;
	private static Hashtable _hash = new Hashtable();

	static /* synthetic */ Class resourcesClass;

	private Resources() {
	}

	/**
	 * Returns a string of external context.
	 */
	public static String get(String key, String def) {
		// The cache is checked first, so a value given to set() overrides the bundle for that key.
		String value = (String) _hash.get(key);
		if (value != null) {
			return value;
		}

		try {
			// ResourceBundle.getString throws MissingResourceException for an unknown key, so the
			// default then comes from the catch below and is not cached.
			value = _resources.getString(key);

			if (value == null)
				value = def;
			if (value != null)
				_hash.put(key, value);

			return value;
		} catch (MissingResourceException e) {
			return def;
		}
	}

	/**
	 * Returns a icon from external context. The path is evaluated from the
	 * local place external context.
	 */
	public static Icon getIcon(String filename) {
		try {
			Image image = getImage(filename);
			if (image == null)
				return null;
			return new ImageIcon(image);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns a image from external context. The filename is evaluated from the
	 * local place external context.
	 */
	public static Image getImage(String filename) {
		if (filename == null)
			return null;

		try {
			return Lx.getImage(getURL(filename));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns a URL.
	 */
	public static URL getURL(String filename) {
		// Lookups use the loader that loaded this class; classes on the bootstrap path have a null
		// loader, so the system loader is used instead.
		if (_loader != null)
			return _loader.getResource(filename);
		return ClassLoader.getSystemResource(filename);
	}

	/**
	 * Sets a jLoox resource variable to a new value.
	 */
	public static void set(String key, String value) {
		_hash.put(key, value);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static {
		// Runs once at class load. The bundle must exist or the JVM exits with status 1, because
		// every get() uses _resources.
		_loader = ((resourcesClass == null) ? (resourcesClass = classForName("com.gardaria.jloox.Resources"))
				: resourcesClass).getClassLoader();
		String bundleName = "com/gardaria/jloox".replace('/', '.') + ".resources."
				+ "Resources";
		try {
			_resources = ResourceBundle.getBundle(bundleName, Locale
					.getDefault());
		} catch (MissingResourceException mre) {
			System.err.println(bundleName + ".properties not found");
			System.exit(1);
		}

		/* Gives access to jLoox version */
		/* Applets cannot access this information */
		try {
			// A security manager may refuse this; that case is ignored so class loading still
			// succeeds.
			System.setProperty("jloox.version", "3.4.0");
		} catch (SecurityException e) {
		}
	}
}
