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
public final class Resources_fr extends PropertyResourceBundle
{
     /**
      * Name suffix ties this bundle to French; it is read from properties-format input.
      */
     public Resources_fr(InputStream iis) 
     throws IOException { super (iis); }
}
