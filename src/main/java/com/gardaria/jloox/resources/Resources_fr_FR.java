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
public final class Resources_fr_FR extends PropertyResourceBundle
{
     /**
      * Name suffix ties this bundle to French as used in France specifically.
      */
     public Resources_fr_FR (InputStream iis)
     throws IOException { super (iis); }
}
