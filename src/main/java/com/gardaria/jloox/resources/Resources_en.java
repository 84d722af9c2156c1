package com.gardaria.jloox.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

/**
 *       This class contains all resources
 *                strings localized.
 *
 *  @type public
 ****/
public final class Resources_en extends PropertyResourceBundle
{
     /**
      * Name suffix ties this bundle to English; it is read from properties-format input.
      */
     public Resources_en (InputStream iis)
     throws IOException { super (iis); }
}
