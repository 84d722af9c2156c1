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
public final class Resources extends PropertyResourceBundle
{
     /**
      * Stream must hold properties-format text; a read failure propagates as IOException from
      * construction.
      */
     public Resources(InputStream iis) 
     throws IOException { super (iis); }
}
