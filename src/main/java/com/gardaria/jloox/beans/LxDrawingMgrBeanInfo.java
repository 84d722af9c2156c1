package com.gardaria.jloox.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The drawing bean's properties as the Introspector finds them, with the editors of the edit,
 * drag and drop modes.
 */
public class LxDrawingMgrBeanInfo extends SimpleBeanInfo {
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor[] properties =
        Introspector.getBeanInfo(LxDrawingMgr.class, Introspector.IGNORE_IMMEDIATE_BEANINFO).getPropertyDescriptors();
      for (int i = 0; i < properties.length; i++) {
        String name = properties[i].getName();
        if (name.equals("editMode"))
          properties[i].setPropertyEditorClass(EditModeEditor.class);
        else if (name.equals("dragMode") || name.equals("dropMode"))
          properties[i].setPropertyEditorClass(DNDEditor.class);
      }
      return properties;
    } catch (IntrospectionException e) {
      return null;
    }
  }
}
