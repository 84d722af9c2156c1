package com.gardaria.jloox;

/**
 * Constants shared by the library classes.
 */
interface LxConstants {
  /** The library version, also the version written in JLX files. */
  String VERSION = "3.4.0";
}
