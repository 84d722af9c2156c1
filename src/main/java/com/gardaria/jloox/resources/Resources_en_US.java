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
public final class Resources_en_US extends PropertyResourceBundle
{
     /**
      * Name suffix ties this bundle to US English, the most specific English locale.
      */
     public Resources_en_US(InputStream iis) 
     throws IOException { super (iis); }
}
