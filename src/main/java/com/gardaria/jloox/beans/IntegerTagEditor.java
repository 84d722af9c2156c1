package com.gardaria.jloox.beans;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for an int property that takes one of a few values: each value has a tag
 * shown to the user and the Java code that initializes it.
 */
public class IntegerTagEditor extends PropertyEditorSupport {
  private final int[] _values;
  private final String[] _tags;
  private final String[] _initializations;

  public IntegerTagEditor(int[] values, String[] tags, String[] initializations) {
    _values = values;
    _tags = tags;
    _initializations = initializations;
  }

  public String[] getTags() {
    return _tags;
  }

  /**
   * The position of the current value among the values, or -1.
   */
  private int _index() {
    Object value = getValue();
    for (int i = 0; value instanceof Integer && i < _values.length; i++)
      if (_values[i] == ((Integer) value).intValue())
        return i;
    return -1;
  }

  public String getAsText() {
    int i = _index();
    return (i < 0) ? null : _tags[i];
  }

  public void setAsText(String text) {
    for (int i = 0; i < _tags.length; i++) {
      if (_tags[i].equals(text)) {
        setValue(Integer.valueOf(_values[i]));
        return;
      }
    }
    throw new IllegalArgumentException(text);
  }

  public String getJavaInitializationString() {
    int i = _index();
    return (i < 0) ? null : _initializations[i];
  }
}
