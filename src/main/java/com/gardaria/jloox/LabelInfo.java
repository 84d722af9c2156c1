/*
 * Groups the settings of one label (text, geometry, font, colors, alignment, transform and the
 * link segment it sits on) as public fields with no accessors. The no-argument constructor keeps
 * the defaults shown; the copy constructor duplicates another instance. Only _labelBounds is
 * transient, so it is null after deserialization until measured again.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Simple helper class holding all the label fields
 */
class LabelInfo implements Serializable {
  public String _label = null;
  public double _labelX = 0.0;
  public double _labelY = 0.0;
  public double _labelWidth = 0.0;
  public double _labelHeight = 0.0;
  public transient Rectangle2D _labelBounds = null;
  public Font _labelFont = Lx.getDefaultFont();
  public Color _labelColor = Color.black;
  public Color _labelColorTransp = Color.black;
  public double _labelAngle = 0.0;
  public short _labelPosition = 1;
  public short _labelVAlign = 0;
  public short _labelHAlign = 1;
  public short _labelOrientation = 1;
  public AffineTransform _labelTransform = null;
  public boolean _labelAlwaysReadable = true;
  public boolean _labelFitToLink = false;
  public int _labelSegment = 1;
  public int _labelSegmentStartPoint = 0;
  public int _labelSegmentEndPoint = 1;
  public boolean _labelAntialiased = true;
  /**
   * Fields initialise in declaration order, so this starts as the default font of _labelFont;
   * later changes to _labelFont do not update it.
   */
  public Font _currentFont = _labelFont;
  public float _labelDescent = 0.0f;
  public double _labelOffsetX = 0.0;
  public double _labelOffsetY = 0.0;
  public boolean _labelVisible = true;

  public LabelInfo() {
  }

  public LabelInfo(LabelInfo linfo) {
    // A null source, or one with no text, leaves every field at its default, so the copy is
    // unlabelled even if the source had other settings.
    if (linfo == null || linfo._label == null)
      return;

    _label = linfo._label;
    _labelX = linfo._labelX;
    _labelY = linfo._labelY;
    _labelWidth = linfo._labelWidth;
    _labelHeight = linfo._labelHeight;
    // A labelled source must have a non-null transform; its bounds may be null until they are
    // measured again. These two are cloned so the copy can change them without touching the
    // source. Fonts and colors are shared by reference.
    _labelBounds = (linfo._labelBounds == null) ? null : (Rectangle2D) linfo._labelBounds.clone();
    _labelFont = linfo._labelFont;
    _labelColor = linfo._labelColor;
    _labelColorTransp = linfo._labelColorTransp;
    _labelAngle = linfo._labelAngle;
    _labelPosition = linfo._labelPosition;
    _labelVAlign = linfo._labelVAlign;
    _labelHAlign = linfo._labelHAlign;
    _labelOrientation = linfo._labelOrientation;
    _labelTransform = (AffineTransform) linfo._labelTransform.clone();
    _labelAlwaysReadable = linfo._labelAlwaysReadable;
    _labelFitToLink = linfo._labelFitToLink;
    _labelSegment = linfo._labelSegment;
    _labelSegmentStartPoint = linfo._labelSegmentStartPoint;
    _labelSegmentEndPoint = linfo._labelSegmentEndPoint;
    _labelAntialiased = linfo._labelAntialiased;
    _currentFont = linfo._currentFont;
    _labelDescent = linfo._labelDescent;
    _labelOffsetX = linfo._labelOffsetX;
    _labelOffsetY = linfo._labelOffsetY;
    _labelVisible = linfo._labelVisible;
  }
}
