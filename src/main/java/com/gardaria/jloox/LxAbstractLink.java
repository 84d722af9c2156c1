/*
 * Keeps a polyline joined to two handles of other components, with an optional label and themed
 * decorations. Component, handle and ancestor listeners re-snap the end points (to handle
 * positions, or on borders via computeLinkStart); LINK_ORTHOGONAL links then realign their second
 * and next-to-last points with updateOrthoLink, and LINK_AUTOMATIC_ORTHOGONAL links are rebuilt by
 * orthogonalize. The static _fireEvents flag mutes link events while a link rewrites its own
 * points, and _updating blocks re-entry from its listeners. fitLabel sizes the label,
 * getLabelXYAngle places it and paintElement draws it; readFromJLX and saveAsJLX share one
 * version-dependent field order. Nested actions offer label, theme, border and reconnection
 * settings.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Abstract base for concrete links. createInteractively builds subclasses by reflection, so each
 * one needs a public constructor taking two LxHandle arguments. The handle pair is either both
 * null (a detached link with no path points) or both set, as setHandles enforces.
 */
public abstract class LxAbstractLink extends LxAbstractPolypath implements Serializable, LxArrowElement {
   // class name given to the super constructor
   static final String CLASS_NAME = "LxAbstractLink";

   /**
    * Public entry point for subclasses and reflection; passes CLASS_NAME as the class name and
    * otherwise behaves like the package constructor below.
    */
   public LxAbstractLink(LxHandle h1, LxHandle h2) {
      this (CLASS_NAME, h1, h2);
   }

////////////////////////////////////////////PUBLIC CONSTANTS////////////////////////////////////////////

   /** Represents a "normal" link creation type */
  public final static short NORMAL_CREATION = 0;

   /** Represents an "orthogonal" link creation type */
  public final static short ORTHOGONAL_CREATION = 1;

   /** Basic link */
    public final static short LINK_NORMAL = 0;
   /** Orthogonal link, float handles */
    public final static short LINK_ORTHOGONAL = 1;
   /** Orthogonal link, automatic handles placement */
    public final static short LINK_AUTOMATIC_ORTHOGONAL = 2;
   /** Specifies that link starts horizontally at first point */
    private final static int LINK_START_HORIZONTAL = 0;
   /** Specifies that link ends horizontally at last point */
    private final static int LINK_END_HORIZONTAL = 1;
   /** Specifies that link starts vertically at first point */
    private final static int LINK_START_VERTICAL = 2;   
   /** Specifies that link ends vertically at last point */
    private final static int LINK_END_VERTICAL = 3;

   /** Specifies that the label is at start point */
    public final static short LABEL_POSITION_POINT1 = 0;
   /** Specifies that the label is at center of the link */
    public final static short LABEL_POSITION_CENTER = 1;
   /** Specifies that the label is at end point */
    public final static short LABEL_POSITION_POINT2 = 2;

   /** Specifies that the label is vertically aligned with the bottom of text */
    public final static short LABEL_VALIGN_BOTTOM = 0;
   /** Specifies that the label is vertically aligned with the text center */
    public final static short LABEL_VALIGN_CENTER = 1;
  /** Specifies that the label is vertically aligned with the top of text */
    public final static short LABEL_VALIGN_TOP = 2;

   /** Specifies that the label is left aligned */
    public final static short LABEL_HALIGN_LEFT = 0;
   /** Specifies that the label is horizontally centered */
    public final static short LABEL_HALIGN_CENTER = 1;
   /** Specifies that the label is right aligned */
    public final static short LABEL_HALIGN_RIGHT = 2;

   /** Specifies that the label is horizontal */
    public final static short LABEL_ORIENTATION_HORIZONTAL = 0;
   /** Specifies that the label is inclined with an angle depending on the angle of its line */
    public final static short LABEL_ORIENTATION_ROTATED = 1;

   /** Specifies that the link intersection with component borders uses a segment */
    public final static short LINK_INTERSECTION_SEGMENT = 0;
   /** Specifies that the link intersection with component borders uses the direct line */
    public final static short LINK_INTERSECTION_DIRECT = 1;

   /**
    * Smallest font size at which a label is still shown: fitLabel drops the label font when the
    * fitted size falls below it, and paintElement skips fonts smaller than it. With the value 2, a
    * fitted size of 1.8 hides the label.
    */
   private static int FONT_LIMIT = 2;

   /**
    * Static flag that is true only while readFromJLX reads a link's own fields; it is set back to
    * false before that method returns.
    */
   static boolean isReading = false;

///////////////////////////////////////////private static final CONSTANTS////////////////////////////////////////
   static final BasicStroke _stdStroke = new BasicStroke();

///////////////////////////////////////////static variables for theme file//////////////////////////

   static transient ThemeRepository _themeRepository= new ThemeRepository();

   /**
    * Theme data for custom drawing: shapes, line and fill paints, offsets and the cached drawing
    * bounds. It stays null until a theme is set, and isCustomLink reports false while it is null
    * even if the custom flag is on.
    */
   CustomDrawInfo _customDrawInfo = null;

   /**
    * Static, so the five action classes are registered by the first link constructed and never
    * again for later links.
    */
   private static boolean actions_inited = false;

   /**
    * Offset from the label anchor to the text origin, along the label's own axes, written by
    * getLabelXYAngle and read by fitLabel and paintElement.
    */
   private double _dx;
   private double _dy;
   /**
    * True when getLabelXYAngle turned a rotated label by half a turn so that it is not drawn
    * upside down; fitLabel then swaps the roles of the start and end alignments.
    */
   private boolean _invert;
   /**
    * Label width measured with the unfitted font, set by setLabel and setLabelFont; fitLabel
    * scales the font by the segment length over this width.
    */
   double _originalW;
   /**
    * Six-slot scratch buffer for PathIterator.currentSegment, which may write up to three
    * coordinate pairs; reused by computeLinkStart on every call.
    */
   double[] _coordsArray;
   /**
    * Detour length used by orthogonalize, in the link's coordinates; the constructor sets 20, and
    * files older than 2.0.0 load 0.
    */
   private int _minSegSize;

   /**
    * Static, so it is shared by every link: while one link rewrites its own path,
    * fireComponentMorphed and fireComponentMoved return at once for all links. Code that clears it
    * must set it again, or no link would send these events any more.
    */
   private static boolean _fireEvents = true;

   /**
    * Last directory chosen in the theme file chooser, shared by all customize dialogs so the next
    * chooser opens there; null lets JFileChooser start in its default directory.
    */
   static File _currentThemeDirectory = null;

   /**
    * Class objects cached by the constructor through classForName, so each nested action class is
    * loaded by name only once.
    */
   static Class autoReconnectActionClass;
   static Class linkClass;
   static Class startOnBorderActionClass;
   static Class labelSettingsActionClass;
   static Class orthogonalizeActionClass;
   static Class customizeActionClass;

////////////////////////////////////////////CONSTR////////////////////////////////////////////

   /** Two objects are assigned to link's start and end. Properties are set to default
    * depending on the attributes of the graph where link is inserted (@see setLineArrow)
    * @param h1 handle1
    * @param h2 handle2
    */
   LxAbstractLink(String className, LxHandle h1, LxHandle h2) {
      // The parent given here is always null (see _getParent); the link gets its container only
      // when it is added, and only then can its handle listeners be attached.
      super(className, _getParent(h1, h2), false);
      
      // Plain static check-and-set: the registration block below runs for the first link
      // constructed.
      if (!actions_inited) {
         actions_inited = true;
         // registers the link actions
         LxComponent.registerActionClass(AUTORECONNECT_ACTION, (autoReconnectActionClass == null) ? (autoReconnectActionClass = classForName("com.gardaria.jloox.LxAbstractLink$AutoReconnectAction")) : autoReconnectActionClass, (linkClass==null) ? (linkClass = classForName("com.gardaria.jloox.LxAbstractLink")) : linkClass);
         LxComponent.registerActionClass(STARTONBORDER_ACTION, (startOnBorderActionClass == null) ? (startOnBorderActionClass = classForName("com.gardaria.jloox.LxAbstractLink$StartOnBorderAction")) : startOnBorderActionClass, (linkClass==null) ? (linkClass = classForName("com.gardaria.jloox.LxAbstractLink")) : linkClass);
         LxComponent.registerActionClass(LABELSETTINGS_ACTION, (labelSettingsActionClass == null) ? (labelSettingsActionClass = classForName("com.gardaria.jloox.LxAbstractLink$LabelSettingsAction")) : labelSettingsActionClass, (linkClass==null) ? (linkClass = classForName("com.gardaria.jloox.LxAbstractLink")) : linkClass);
         LxComponent.registerActionClass(ORTHOGONALIZE_ACTION, (orthogonalizeActionClass == null) ? (orthogonalizeActionClass = classForName("com.gardaria.jloox.LxAbstractLink$OrthogonalizeAction")) : orthogonalizeActionClass, (linkClass==null) ? (linkClass = classForName("com.gardaria.jloox.LxAbstractLink")) : linkClass);
         LxComponent.registerActionClass(CUSTOMIZE_ACTION, (customizeActionClass == null) ? (customizeActionClass = classForName("com.gardaria.jloox.LxAbstractLink$CustomizeAction")) : customizeActionClass, (linkClass==null) ? (linkClass = classForName("com.gardaria.jloox.LxAbstractLink")) : linkClass);
      }

      // Per-instance defaults: no label offset, no inversion and a minimum detour segment of 20.
      _dx = 0.0;
      _dy = 0.0;
      _invert = false;
      _originalW = 0.0;
      _coordsArray = new double[6];
      _minSegSize = 20;

      // Must come before setLineArrow and setHandles: it resets _arrow to null, so running it
      // later would discard the arrow, and it creates the listener objects that setHandles
      // attaches.
      _initObjectVariables();

      // The arrow type comes from the graph's default when the link already reports a graph, else
      // from the library-wide default.
      LxAbstractGraph g = getGraph();
      if (g != null) {
         setLineArrow(g.getDefaultLineArrow());
      } else {
         setLineArrow(Lx.getDefaultLineArrow()); // same as for polypaths
      }
      // Links are always open paths.
      setClosed(false);
      // With no path points yet, setHandles adds exactly two, one at each handle. Passing one null
      // handle and one non-null handle throws IllegalArgumentException.
      setHandles(h1, h2);
      // Calls the superclass directly because this class's own setPaint ignores every paint; this
      // clears the fill once at creation.
      super.setPaint(null);
      _postInitialize();
   }

////////////////////////////////////////////CONSTR////////////////////////////////////////////

   public Object clone() {
      // Starts from the superclass copy, whose listener fields still reference the original link's
      // listener objects.
      LxAbstractLink p = (LxAbstractLink) super.clone();
      if (p==null)
         return null;

      // The copy shares the same handle objects, so both links end up attached to the same
      // components.
      p._h1 = _h1;
      p._h2 = _h2;
      // Gives the copy its own listeners, bound to the copy through the enclosing instance;
      // reusing the copied references would make handle events update the original link. It also
      // clears _arrow and _labelInfo, which are rebuilt below.
      p._initObjectVariables();

      // Rebuilds the arrow object that _initObjectVariables cleared.
      p.setLineArrow(getLineArrow());

      // Listeners are added directly rather than through _attachListeners, so they are attached
      // even though the copy may not be in any container yet.
      if (_h1 != null){
         _h1.getComponent().addComponentListener(p._l1);
         _h1.getComponent().addAncestorListener(p._lstnr);
         _h1.addHandleListener(p._l3);
      }
      if (_h2 != null){
         _h2.getComponent().addComponentListener(p._l2);
         _h2.getComponent().addAncestorListener(p._lstnr);
         _h2.addHandleListener(p._l3);
      }
      p.setLineArrow(getLineArrow());
      // The copy gets a new LabelInfo built from this link's, so later label changes on the copy
      // replace only the copy's object.
      if (_labelInfo!=null)
            p._labelInfo = new LabelInfo(_labelInfo); 
      // Asks the copy to re-snap its ends to its handles; fireComponentMoved does that only when
      // the copy sits in a graph.
      p.fireComponentMoved((Point2D) p.getLocation().clone());
      return p;
   }

///////////////////////////////////////////EVENT MANAGEMENT///////////////////////////////////////

   /**
    * @see LxEventSource#fireComponentMorphed(java.awt.geom.Rectangle2D)
    */
    public void fireComponentMorphed(Rectangle2D r) {
      // Returns without notifying anyone while a link is rewriting its own points.
      if (!_fireEvents)
         return;
      super.fireComponentMorphed(r);
   
   }

   /**
    * @see LxEventSource#fireComponentMoved(java.awt.geom.Point2D)
    */
    protected void fireComponentMoved(Point2D p) {
      // Muted while any link rewrites its own points, so the path changes made below do not
      // trigger this method again.
      if (!_fireEvents)
         return;
      super.fireComponentMoved(p);

      // A path with fewer than two points has no separate start and end to align.
      if (getPathPointCount()<2) {
        return;
      }
      // Both handles are needed to compute the end positions.
      if (_h1==null || _h2==null) { // this link is dangling...
        return;
      }
      
      LxContainer c = getParent();

      // Inside a group only the label is recomputed; with no parent or any other kind of container
      // nothing more happens.
      if (!(c instanceof LxAbstractGraph)) {
         if (c instanceof LxAbstractGroup)
            updateLabel();
         return;
      }
      
      // Set by the component and handle listeners while they replace path points themselves;
      // returning here stops the re-snap from running inside them.
      if (_updating)
        return;

      // The old value is restored at the end rather than forced to true, so a caller that had
      // muted events keeps them muted.
      boolean oldFire = _fireEvents;
      _fireEvents = false;

      // move absolute link
      Point2D d1 = _toAbsolute(_h1);
      Point2D d2;

      // pathEnd first holds the current first path point for the comparison below.
      Point2D pathEnd = getPathPoint(0);

      // Bends are realigned before the ends move; part 2 means both the second and the
      // next-to-last point.
      if (getLinkType()==LINK_ORTHOGONAL)
         updateOrthoLink(2);
      
      if (!getStartOnBorder()){
         // Points are replaced only when off by more than 0.001 in x or y. Example: handle at
         // (100.0004, 50) and first point at (100, 50) differ by 0.0004, so nothing changes.
         if (_notCloseEnough(d1.getX(),pathEnd.getX()) || _notCloseEnough(d1.getY(),pathEnd.getY())) {
            replacePath(d1.getX(),d1.getY(),0);
         }
         d2 = _toAbsolute(_h2);
         pathEnd = getPathPoint(getPathPointCount()-1);
         if (_notCloseEnough(d2.getX(),pathEnd.getX()) || _notCloseEnough(d2.getY(),pathEnd.getY())) {
            replacePath(d2.getX(),d2.getY(),getPathPointCount()-1);
         }
      } else {
         // Border start: both ends are recomputed, because the border point of each end depends on
         // the line towards the other end.
         Point2D p1 = computeLinkStart(_h1);
         Point2D p2 = computeLinkStart(_h2);
         if (_notCloseEnough(p1.getX(),pathEnd.getX()) || _notCloseEnough(p1.getY(),pathEnd.getY())) {
            replacePath(p1.getX(),p1.getY(),0);
         }
         // d2 is reused here to hold the current last path point.
         d2 = getPathPoint(getPathPointCount()-1);
         if (_notCloseEnough(p2.getX(),d2.getX()) || _notCloseEnough(p2.getY(),d2.getY())) {
            replacePath(p2.getX(),p2.getY(),getPathPointCount()-1);
         }
      }

      // Remembers the zoom of the first view at this update; paintElement compares against it to
      // detect zoom changes.
      if (getGraph() != null && getGraph().getViewCount() > 0 && getGraph().getView(0) != null) _previousZoom = getGraph().getView(0).getZoomFactor();

     // Automatic orthogonal links have their interior rebuilt from the new ends.
     if (getLinkType()==LINK_AUTOMATIC_ORTHOGONAL)
         orthogonalize();

      _fireEvents = oldFire;
   }

   /**
    * True when the values differ by more than 0.001. Example: 5.0 and 5.002 differ by 0.002,
    * giving true; 5.0 and 5.0005 give false.
    */
   private static boolean _notCloseEnough(double a, double b) {
      double diff = Math.abs(a-b);
      return diff>0.001;
   }

///////////////////////////////////////////PERSISTENCE////////////////////////////////////////////

   public void readFromJLX(InputStream f, final String version) throws IOException {
      // The read order must match the write order of saveAsJLX exactly: two handle references each
      // followed by a handle index, the auto-reconnect flag, the 1.3.0 block, the 2.0.0 block,
      // then the end-of-part marker.
      super.readFromJLX(f, version);

      isReading = true;

      // References and indices are only stored here; they are turned into handles in the
      // post-processing block below, where the components they name are looked up in the graph.
      final String ref1 = LxSaveUtils.readReference(f);
      final int i1 = LxSaveUtils.readInt(f);
      final String ref2 = LxSaveUtils.readReference(f);
      final int i2 = LxSaveUtils.readInt(f);

      // Version checks use String.compareTo, which compares character by character. Files older
      // than 1.1.2 carry no auto-reconnect flag, so it defaults to false.
      final boolean autoRec;
      if (version.compareTo("1.1.2")>=0) {
         autoRec = LxSaveUtils.readBoolean(f);
      } else
         autoRec = false;

      // All values are held in final locals so the anonymous post-processing object below can read
      // them later.
      final boolean startBorder;
      final short intersectionMethod;
     final short ltype;
      final String label;
      final String labelFont;
      final int labelStyle;
      final int labelSize;
      final Color labelColor;
      final short labelPosition;
      final int labelSegment;
      final short labelOrientation;
      final short labelVAlign, labelHAlign;
      final boolean labelFitToLink;
      final double labelOffsetX,labelOffsetY;
      final boolean isVisible;

      // Fields from 1.3.0 on: border start, intersection method, link type, then the label
      // settings in the order saveAsJLX writes them.
      if (version.compareTo("1.3.0")>=0) {
         startBorder = LxSaveUtils.readBoolean(f);
         intersectionMethod = (short) LxSaveUtils.readInt(f);
        ltype = (short) LxSaveUtils.readInt(f);
         label = LxSaveUtils.readString(f);
         labelFont = LxSaveUtils.readString(f);
         labelStyle = LxSaveUtils.readInt(f);
         labelSize = LxSaveUtils.readInt(f);
         labelColor = LxSaveUtils.readColor(f);
         labelPosition = (short) LxSaveUtils.readInt(f);
         labelSegment = LxSaveUtils.readInt(f);
         labelOrientation = (short) LxSaveUtils.readInt(f);
         labelVAlign = (short) LxSaveUtils.readInt(f);
        labelHAlign = (short) LxSaveUtils.readInt(f);
        labelFitToLink = LxSaveUtils.readBoolean(f);
        labelOffsetX = LxSaveUtils.readDouble(f);
        labelOffsetY = LxSaveUtils.readDouble(f);
        isVisible = LxSaveUtils.readBoolean(f);
      } else {
        // Defaults for older files; the null label means the post-processing block applies none of
        // the label settings.
        startBorder = false;
        intersectionMethod = LINK_INTERSECTION_SEGMENT;
        ltype = LINK_NORMAL;
        label = null;
        labelFont = null;
        labelStyle = 0;
        labelSize = 0;
        labelColor = null;
        labelPosition = LABEL_POSITION_POINT1;
        labelSegment = 0;
        labelOrientation = LABEL_ORIENTATION_HORIZONTAL;
        labelVAlign = LABEL_VALIGN_BOTTOM;
        labelHAlign = LABEL_HALIGN_LEFT;
        labelFitToLink = false;
        labelOffsetX=0.0;
        labelOffsetY=0.0;
        isVisible = true;
      }
     final int minSegSize;
     final boolean isCustomLink;
     final GeneralPath[] customLinkShapes;
     final Paint[] customLinkLinePaint, customLinkFillPaint;
     final double customLinkCornerOffsetX, customLinkCornerOffsetY;
     final double customLinkAttachmentOffsetX, customLinkAttachmentOffsetY;
     final double customLinkJointOffset;
     final int customLinkTheme;

      // 2.0.0 and later store the minimum segment size and a custom-link flag. Files from 2.0.0 up
      // to but not including 2.0.1 hold the theme inline; from 2.0.1 on they hold an index into
      // the theme repository.
      if (version.compareTo("2.0.0")>=0) {
         minSegSize = LxSaveUtils.readInt(f);
         isCustomLink = LxSaveUtils.readBoolean(f);
         if (isCustomLink && version.compareTo("2.0.0")>=0 && version.compareTo("2.0.1")<0) {
              setCustomLink(true);
            // The inline theme is read from the stream right away, since the following fields come
            // after it; its values are applied in the post-processing block.
            CustomDrawInfo c = CustomDrawInfo.readTheme(f, version);
            customLinkShapes = c._shapes;
            customLinkLinePaint = c._linePaint;
            customLinkFillPaint = c._fillPaint;
            customLinkCornerOffsetX = c._cornerOffsetX;
            customLinkCornerOffsetY = c._cornerOffsetY;
            customLinkAttachmentOffsetX = c._attachmentOffsetX;
            customLinkAttachmentOffsetY = c._attachmentOffsetY;
            customLinkJointOffset = c._customLinkJoinOffset;
            // -1 marks an inline theme for the post-processing block.
            customLinkTheme = -1;
         } else if (isCustomLink && version.compareTo("2.0.1")>=0){
            // Index into _themeRepository; the theme itself is fetched in the post-processing
            // block.
            customLinkTheme = LxSaveUtils.readInt(f);
            customLinkShapes = null;
            customLinkLinePaint = null;
            customLinkFillPaint = null;
            customLinkCornerOffsetX = 0.0;
            customLinkCornerOffsetY = 0.0;
            customLinkAttachmentOffsetX = 0.0;
            customLinkAttachmentOffsetY = 0.0;
            customLinkJointOffset = 0.0;
         } else {
            customLinkTheme = -1;
            customLinkShapes = null;
            customLinkLinePaint = null;
            customLinkFillPaint = null;
            customLinkCornerOffsetX = 0.0;
            customLinkCornerOffsetY = 0.0;
            customLinkAttachmentOffsetX = 0.0;
            customLinkAttachmentOffsetY = 0.0;
            customLinkJointOffset = 0.0;
            if (!isCustomLink)
               setCustomLink(false);
         }
      } else {
         // Pre-2.0.0 files get a minimum segment size of 0, which replaces the constructor's 20
         // once post-processing runs.
         minSegSize = 0;
         customLinkTheme = -1;
         isCustomLink = false;
         customLinkShapes = null;
         customLinkLinePaint = null;
         customLinkFillPaint = null;
         customLinkCornerOffsetX = 0.0;
         customLinkCornerOffsetY = 0.0;
         customLinkAttachmentOffsetX = 0.0;
         customLinkAttachmentOffsetY = 0.0;
         customLinkJointOffset = 0.0;
         setCustomLink(false);
      }
      // Reads this link's end-of-part marker.
      LxSaveUtils.readEndOfPart(f);
      // Handles and the settings that depend on them are applied in a deferred block registered
      // with LxSaveUtils, where the referenced components are looked up in the graph.
      LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {
         public void run() throws IOException {
            LxAbstractGraph g = getGraph();

            // The removal is queued with SwingUtilities.invokeLater, so it runs later on the event
            // thread instead of during post-processing.
            if (ref1.equals("!") || ref2.equals("!")) {
                  // link handles can't be found: remove this link after loading
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
		        getParent().remove(LxAbstractLink.this);
                     }
                  });
                  return;
            }

            // Components are looked up in this link's graph by the stored references.
            LxComponent c1 = LxSaveUtils.getComponentByReference(g, ref1);
            LxComponent c2 = LxSaveUtils.getComponentByReference(g, ref2);

            // An index at or past the component's handle count is logged to standard error and
            // leaves _h1 unchanged; _h2 is handled the same way below.
            if (i1<c1.getHandleCount()) {
                  _h1 = c1.getHandle(i1);
            } else {
                  System.err.println("!Cant find handle1 "+i1+" for "+c1+"("+ref1+")");
            }
            if (i2<c2.getHandleCount()) {
                  _h2 = c2.getHandle(i2);
            } else {
                  System.err.println("!Cant find handle2 "+i2+" for "+c2+"("+ref2+")");
            }

           // Listeners go on only if the link already has a parent; otherwise _notifyParentChanged
           // attaches them when one is set.
           _attachListeners();

            // Settings are applied after the handles, since several of them recompute end points
            // from the handles.
            setAutoReconnected(autoRec);
            setStartOnBorder(startBorder);
            setIntersectionMethod(intersectionMethod);
            setLinkType(ltype);
            // Label settings are applied only when a label text was read.
            if (label!=null) {
               setLabel(label);
               // The font is rebuilt from its stored name, style and size, and setLabelFont
               // measures the text again with it.
               setLabelFont(new Font(labelFont, labelStyle, labelSize));
               setLabelColor(labelColor);
               setLabelPosition(labelPosition);
               setLabelSegment(labelSegment);
               setLabelOrientation(labelOrientation);
               setLabelVAlign(labelVAlign);
               setLabelHAlign(labelHAlign);
               setLabelFitToLink(labelFitToLink);
               setLabelOffsetX(labelOffsetX);
               setLabelOffsetY(labelOffsetY);
               setLabelVisible(isVisible);
               // One recompute after all label settings, since most of those setters do not
               // refresh the layout themselves.
               updateLabel();
            }
            setMinimumSegmentLength(minSegSize);
            if (isCustomLink) {
               // -1 means an inline theme from a 2.0.0 file, applied as a shared theme with its
               // stored offsets; otherwise the theme is taken from the repository by index.
               if (customLinkTheme == -1) {
                setCustomLinkTheme(customLinkShapes, customLinkLinePaint, customLinkFillPaint);
                  setCustomLinkCornerOffsetX(customLinkCornerOffsetX);
                  setCustomLinkCornerOffsetY(customLinkCornerOffsetY);
                  setCustomLinkAttachmentOffsetX(customLinkAttachmentOffsetX);
                  setCustomLinkAttachmentOffsetY(customLinkAttachmentOffsetY);
                  setCustomLinkJointOffset(customLinkJointOffset);
               } else {
                  setCustomLink(true);
                  _customDrawInfo = _themeRepository.getTheme(customLinkTheme);
               }
            }
         }
      });
      isReading = false;
   }

   /**
    * Writes fields in the order readFromJLX reads them. Both handles must be set, since their
    * components are dereferenced to write references and handle indices.
    */
   public void saveAsJLX(OutputStream f) throws IOException {
      super.saveAsJLX(f);

      LxSaveUtils.writeReference(f, _h1.getComponent());
      LxSaveUtils.writeInt(f, _h1.getComponent().getHandleIndex(_h1));
      LxSaveUtils.writeReference(f, _h2.getComponent());
      LxSaveUtils.writeInt(f, _h2.getComponent().getHandleIndex(_h2));
      // Handle indices are positions in each component's handle list, turned back into handles
      // with getHandle on load.
      LxSaveUtils.writeBoolean(f, isAutoReconnected());

      // A temporary LabelInfo lets the label getters below read from a LabelInfo object even when
      // the link has none; it is dropped again after writing, so an unlabeled link stays
      // unlabeled.
      boolean infoCreated = _labelInfo != null;
      if (_labelInfo==null)
         _labelInfo = new LabelInfo();
      // Fields of the 1.3.0 block.
      LxSaveUtils.writeBoolean(f, getStartOnBorder());
      LxSaveUtils.writeInt(f, getIntersectionMethod());
      LxSaveUtils.writeInt(f, getLinkType());

      LxSaveUtils.writeString(f, getLabel());
      LxSaveUtils.writeString(f, getLabelFont().getName());
      LxSaveUtils.writeInt(f, getLabelFont().getStyle());
      LxSaveUtils.writeInt(f, getLabelFont().getSize());
      LxSaveUtils.writeColor(f, getLabelColor());
      LxSaveUtils.writeInt(f, getLabelPosition());
      LxSaveUtils.writeInt(f, getLabelSegment());
      LxSaveUtils.writeInt(f, getLabelOrientation());
      LxSaveUtils.writeInt(f, getLabelVAlign());
      LxSaveUtils.writeInt(f, getLabelHAlign());
     LxSaveUtils.writeBoolean(f, isLabelFitToLink());
      LxSaveUtils.writeDouble(f, getLabelOffsetX());
      LxSaveUtils.writeDouble(f, getLabelOffsetY());
      LxSaveUtils.writeBoolean(f, isLabelVisible());

      // Restores the null label state when the LabelInfo was only created for writing.
      if (!infoCreated)
         _labelInfo = null;

      // Fields of the 2.0.0 block.
      LxSaveUtils.writeInt(f, getMinimumSegmentLength());

      // The flag is true only when a theme with shapes is present. The theme data follows whenever
      // isCustomLink is true: inline when LxConstants.VERSION sorts before 2.0.1, otherwise as the
      // theme's repository index.
      boolean saveCustomLink=isCustomLink() && _customDrawInfo._shapes != null;
      LxSaveUtils.writeBoolean(f, saveCustomLink);
      // the current format (3.4.0) stores the theme index
      if (isCustomLink())
            if (LxConstants.VERSION.compareTo("2.0.1")<0)
               _customDrawInfo.save(f);
            else
               LxSaveUtils.writeInt(f, _themeRepository.getThemeIndex(_customDrawInfo));

      // Closes this link's part of the stream.
      LxSaveUtils.writeEndOfPart(f);
   }

   /**
    * Applies to this link the defaults set for this graph through menus or {@link LxAbstractGraph#setAttribute(int, Object)}
    * @param g graph to apply attributes from
    */
   protected void applyAttributes(LxAbstractGraph g) {
      super.applyAttributes(g);
      // After the superclass defaults, the graph's default arrow type replaces the link's arrow.
      setLineArrow(g.getDefaultLineArrow());
   }

///////////////////////////////////////////ABSTRACT CONSTRUCTION////////////////////////////////////////////

   protected static void createInteractively(Class c, LxAbstractView v) {
     // Interactive creation of a plain, non-orthogonal link.
     createInteractively(c, v, NORMAL_CREATION);
   }

   /**
    * The view runs a rectangular creation with NO_SQUARE and calls createLink with the two handles
    * it picked; the new link is added to the view's graph and the view repainted.
    */
   protected static void createInteractively(final Class c, final LxAbstractView v, final int creationType) {
      v._createInteractively(new LxVectorial.RectangularCreation(LxVectorial.RectangularCreation.NO_SQUARE) {
         // builds a link of the requested class between two handles and adds it to the graph
         LxAbstractLink createLink(LxHandle h1, LxHandle h2) throws Exception {
            // The same class c is built for both creation types. Orthogonal
            // creation only differs by setting LINK_ORTHOGONAL afterwards.
            // The class needs a public (LxHandle, LxHandle) constructor for getConstructor to find
            // it.
            LxAbstractLink link = (LxAbstractLink) c
                  .getConstructor(new Class[] {LxHandle.class, LxHandle.class})
                  .newInstance(new Object[] {h1, h2});
            // Orthogonal creation sets the type after construction, so setLinkStartEndType reads
            // the two-point path the constructor made.
            if (creationType == ORTHOGONAL_CREATION)
               link.setLinkType(LINK_ORTHOGONAL);
            // Adding the link gives it a parent, which is required before its handle listeners can
            // be attached.
            v.getGraph().add(link);
            v.repaint();
            return link;
         }
      });
   }

   /**
    * Creates a handle for a path point: only intermediate points are filled,
    * linkable and resizing.
    */
   protected LxHandle createHandle(Point2D p, int type, int index) {
		// Only intermediate path points get handles that are filled, linkable and resizing; the
		// first and last points are not linkable, so no other link can attach to a link's ends.
		// Example: with four path points, indices 1 and 2 are linkable and 0 and 3 are not.
		LxHandle h = super.createHandle(p,type,index);
		boolean linkable = index!=0 && index!=getPathPointCount()-1;
		h.setFilled(linkable);
		h.setLinkable(linkable);
		h.setResizes(linkable);
		return h;
	}

   /**
    * Parent given to the super constructor: none, the link gets its parent when it is added.
    */
   private static LxContainer _getParent (LxHandle h1, LxHandle h2) {
      return null;
   }

   /**
    * Links have no fill: any paint passed here is ignored.
    */
   public void setPaint(Paint p) {
      // do nothing (no filling for links)
   }
///////////////////////////////////////////ACCESSORS////////////////////////////////////////////

   /**
    * start handle
    * @return start handle
    */
   public LxHandle getHandle1() {return _h1;}

   /**
    * end handle
    * @return end handle
    */
   public LxHandle getHandle2() {return _h2;}

   /**
    * Set new handles for link. Throws an exception if only one of the two handles
    * is null.
    */
   public void setHandles(LxHandle h1, LxHandle h2) {
      // Throw exception if only one of the two handles is null
      if (h1==null && h2!=null || h2==null && h1!=null)
            throw new IllegalArgumentException ("bad handles");
      // Setting the same pair again is a no-op, so listeners are not detached and reattached.
      if (_h1==h1 && _h2==h2)
            return;
      // Listeners leave the old handles before the fields change, since _detachListeners works
      // from _h1 and _h2.
      _detachListeners();
      LxHandle old1 = _h1;
      LxHandle old2 = _h2;
      _h1 = h1;
      _h2 = h2;

      // link detached
      if (h1==null) {
         // Two null handles detach the link and clear all its path points.
         removeAllPathPoints();
         return;
      }

      LxComponent c1 = h1.getComponent();
      LxComponent c2 = h2.getComponent();
      Point2D d1 = _toAbsolute(h1);
      Point2D d2 = _toAbsolute(h2);

      // A new link gets two points, at the start and end handles.
      if (getPathPointCount() == 0) {
         // if new link
         addPath(d1.getX(),d1.getY());
         addPath(d2.getX(),d2.getY());
      } else {
         // An existing path keeps its interior points; only the first and last are replaced.
         if (getStartOnBorder()) {
            Point2D p1,p2;
            p1 = computeLinkStart(_h1);
            replacePath(p1.getX(),p1.getY(),0);
            p2 = computeLinkStart(_h2);
            replacePath(p2.getX(),p2.getY(),getPathPointCount()-1);
         } else {
            replacePath(d1.getX(),d1.getY(),0);
            replacePath(d2.getX(),d2.getY(),getPathPointCount()-1);
         }

         if (getLinkType()==LINK_AUTOMATIC_ORTHOGONAL) {
            orthogonalize();
         }

         if (getGraph() != null && getGraph().getViewCount() > 0 && getGraph().getView(0) != null)
            _previousZoom = getGraph().getView(0).getZoomFactor();
      }
      // Attaches to the new handles only if the link has a parent.
      _attachListeners();
   }

///////////////////////////////////////////CONSTRUCTION////////////////////////////////////////////
   private void _initObjectVariables() {
      // Both are cleared so a fresh instance or a clone starts with no arrow object and no label
      // state.
      _arrow = null;
      _labelInfo = null;

      // Listens to the link's own ancestors: when one is added, the cached label bounds are
      // cleared so the next paint recomputes them.
      addAncestorListener(new LxAncestorAdapter() {
         public void ancestorAdded(LxAncestorEvent e) {update();}
         public void ancestorMoved(LxAncestorEvent e) {}
         public void ancestorRemoved(LxAncestorEvent e) {}

         public void update() {
            if (_labelInfo!=null)
               _labelInfo._labelBounds = null;
         }
      });

      // One ancestor listener is attached to both handle components, so _update has to find out
      // which end an event belongs to.
      _lstnr = new LxAncestorAdapter() {
         // Non-null only during the removal in ancestorRemoved, so events fired by that removal do
         // not start a second one.
         private LxContainer _parent = null; // set while this link is being removed

         // While groups are being built, moved or split, ancestor events are ignored and the ends
         // are not re-snapped.
         public void ancestorAdded(LxAncestorEvent e) {
            if (LxAbstractGroup.isGrouping){ // group is moved or merged...
               return;
            }
            if (LxAbstractGroup.isUnGrouping) { // group is un-grouped...
               return;
            }
            // Updates only when the link is in some container.
            if (getParent() != null)
                  _update((LxComponent)e.getSource());
         }

         // Re-snaps only when the link sits directly in a graph.
         public void ancestorMoved(LxAncestorEvent e) {
            if (LxAbstractGroup.isGrouping){ // group is moved or merged...
               return;
            }
            if (LxAbstractGroup.isUnGrouping){ // group is un-grouped...
               return;
            }
 
	  	if (getParent() instanceof LxAbstractGraph) {
                  _update((LxComponent)e.getSource());
               }

         }

         public void ancestorRemoved(LxAncestorEvent e) {
            if (LxAbstractGroup.isGrouping){ // group is moved or merged...
               return;
            }
            if (LxAbstractGroup.isUnGrouping){ // group is un-grouped...
               return;
            }
 
           System.out.println("e="+e.getAncestor().getParent()+" "+e.getAncestorParent());
           // Only an ancestor removed from the link's own container causes the link to be removed.
           if (e != null && e.getAncestorParent() != getParent()) {
              // ancestor was not in the same container as this link
              return;
           }
           // Removing a linked component from the graph removes the link too.
           if (getParent() instanceof LxAbstractGraph) {
              if (_h1!=null || _h2!=null) {
                  if (_parent!=null) { // if this link is already in the process of removed
                     return;
		  }
                  _parent=getParent();
                  if (_parent!=null) {
                        _parent.remove(LxAbstractLink.this);
                        _parent=null;
		  }
              }
           }
         }

         // Re-snaps the end whose handle belongs to c; events about the link itself are ignored.
         private void _update (LxComponent c) {
            if (c==LxAbstractLink.this) {
               return;
	    }

            Point2D p;
            LxHandle h;
            int idx;

            // If both handles sit on the same component, the start end is the one updated.
            if (_h1!=null && _h1.getComponent()==c) {
               h = _h1;
               idx = 0;
	    } else if (_h2!=null && _h2.getComponent()==c) {
               h = _h2;
               idx = getPathPointCount()-1;
	    } else {
               // can happen because listener is attached to all components
               return;
            }

            // Absolute position of the matching handle, used when the ends are not on borders.
            p = _toAbsolute(h);

            if (getLinkType()==LINK_ORTHOGONAL)
               updateOrthoLink(2);

            // On borders both ends are recomputed, since each border point depends on the line to
            // the other end.
            if (getStartOnBorder()){
               Point2D pStart1 = computeLinkStart(_h1);
               replacePath(pStart1.getX(),pStart1.getY(),0);
               Point2D pStart2 = computeLinkStart(_h2);
               replacePath(pStart2.getX(),pStart2.getY(),getPathPointCount()-1);
            } else {
               // Otherwise only the end at index idx moves: 0 for the start, the last index for
               // the end.
               replacePath(p.getX(),p.getY(),idx);
            }

            if (getLinkType()==LINK_AUTOMATIC_ORTHOGONAL)
               orthogonalize();

            if (getGraph() != null && getGraph().getViewCount() > 0 && getGraph().getView(0) != null)
               _previousZoom = getGraph().getView(0).getZoomFactor();
	 }
      };

      // Listener for the start component: moves, morphs and resizes all re-snap the first point.
      _l1 = new LxComponentAdapter() {
         public void componentMoved(LxComponentEvent e) {
            if (LxAbstractGroup.isGrouping) { // group is moved or merged...
               return;
	    }
            if (LxAbstractGroup.isUnGrouping) { // group is un-grouped...
               return;
	    }
 
	  	if (getParent() instanceof LxAbstractGraph) {
                  // autoReconnect runs first, because it may switch both handles and the position
                  // below must use the new _h1.
                  autoReconnect();
                  Point2D p = _toAbsolute(_h1);
                  // Path updates are bracketed by startUndoEdit and cancelUndoEdit, and _updating
                  // is held true meanwhile so fireComponentMoved does not re-snap again.
                  startUndoEdit("throw me away!");
                  _updating = true;
                  // With auto reconnection both bends are realigned, because either handle may
                  // have changed; otherwise only the second point, next to the moved start.
                  if (getLinkType()==LINK_ORTHOGONAL) {
                     if (isAutoReconnected()) {
                        updateOrthoLink(2);
			} else {
                        updateOrthoLink(0);
			}
		  }

                  if (getStartOnBorder()) {
                     Point2D pStart1 = computeLinkStart(_h1);
                     replacePath(pStart1.getX(),pStart1.getY(),0);
                     Point2D pStart2 = computeLinkStart(_h2);
                     replacePath(pStart2.getX(),pStart2.getY(),getPathPointCount()-1);
                  } else {
                     replacePath(p.getX(),p.getY(),0);
		  }

                  if (getLinkType()==LINK_AUTOMATIC_ORTHOGONAL)
                     orthogonalize();

                  if (getGraph() != null && getGraph().getViewCount() > 0 && getGraph().getView(0) != null)
                     _previousZoom = getGraph().getView(0).getZoomFactor();

                  // Both flags are reset in the reverse order they were set.
                  _updating = false;
                  cancelUndoEdit();
		}
	 }

         // Morphs and resizes move the handle positions, so they are handled as moves.
         public void componentMorphed(LxComponentEvent e) {componentMoved (e);}
         public void componentResized(LxComponentEvent e) {componentMoved (e);}
      };
      // Same as the start listener, for the end component and the last path point.
      _l2 = new LxComponentAdapter() {
         public void componentMoved(LxComponentEvent e) {
            if (LxAbstractGroup.isGrouping) { // group is moved or merged...
               return;
	    }
            if (LxAbstractGroup.isUnGrouping) { // group is un-grouped...
               return;
	    }
 
           if (getParent() instanceof LxAbstractGraph) {
              autoReconnect();
              Point2D p = _toAbsolute(_h2);
              startUndoEdit("throw me away!");
              _updating = true;
              // Part 1 realigns the next-to-last point, the one next to the moved end.
              if (getLinkType()==LINK_ORTHOGONAL) {
			if (isAutoReconnected()) {
                           updateOrthoLink(2);
			} else {
                           updateOrthoLink(1);
			}
	          }
              if (getStartOnBorder()) {
                 Point2D pStart1 = computeLinkStart(_h1);
                 replacePath(pStart1.getX(),pStart1.getY(),0);
                 Point2D pStart2 = computeLinkStart(_h2);
                 replacePath(pStart2.getX(),pStart2.getY(),getPathPointCount()-1);
              } else {
                   replacePath(p.getX(),p.getY(),getPathPointCount()-1);
	      }

              if (getLinkType()==LINK_AUTOMATIC_ORTHOGONAL)
                  orthogonalize();

              if (getGraph() != null && getGraph().getViewCount() > 0 && getGraph().getView(0) != null)
                  _previousZoom = getGraph().getView(0).getZoomFactor();

              _updating = false;
              cancelUndoEdit();
		}

	 }

         public void componentMorphed(LxComponentEvent e) {componentMoved (e);}
         public void componentResized(LxComponentEvent e) {componentMoved (e);}
      };

      // follows the moves of the linked handles
      _l3 = new LxHandleAdapter() {
         // Called when a handle moves within its component; e.getHandle tells which end it is.
         public void handleMoved(LxHandleEvent e) {
            if (LxAbstractGroup.isGrouping){ // group is moved or merged...
               return;
            }
            if (LxAbstractGroup.isUnGrouping){ // group is un-grouped...
               return;
            }
 
           if (getParent() instanceof LxAbstractGraph) {
              LxHandle h = e.getHandle();
              Point2D p = _toAbsolute(h);
              startUndoEdit("throw me away!");
              _updating = true;
              if (getLinkType()==LINK_ORTHOGONAL) {
                 if (isAutoReconnected()) {
                     updateOrthoLink(2);
		  } else {
                     // Part 0 for the start handle, 1 for the end handle.
                     updateOrthoLink(h==_h1?0:1);
		 }
              }
              if (getStartOnBorder()) {
                 // Only the moved end is recomputed on the border, unlike the component listeners,
                 // which recompute both.
                 Point2D pStart1 = computeLinkStart(h);
                 replacePath(pStart1.getX(),pStart1.getY(),h==_h1?0:getPathPointCount()-1);
              } else {
                   replacePath(p.getX(),p.getY(),h==_h1?0:getPathPointCount()-1);
	      }

              if (getLinkType()==LINK_AUTOMATIC_ORTHOGONAL)
                  orthogonalize();

              if (getGraph() != null && getGraph().getViewCount() > 0 && getGraph().getView(0) != null)
                  _previousZoom = getGraph().getView(0).getZoomFactor();

              _updating = false;
              cancelUndoEdit();
	   }
	 }
      };
   }

   /**
    * Start and end handles; both null for a detached link, else both set.
    */
   private LxHandle _h1, _h2;
   /**
    * Shared by both handle components; created in _initObjectVariables.
    */
   private LxAncestorListener _lstnr = null;
   /**
    * Component listeners for the start and end components respectively.
    */
   private LxComponentListener _l1,_l2;
   /**
    * One handle listener added to both handles.
    */
   private LxHandleListener _l3;
   /**
    * When true, autoReconnect picks the closest pair of linkable handles each time a linked
    * component moves.
    */
   private boolean _autoReconnected=false;

   /**
    * Zoom factor of the graph's first view at the last end update; starts at 1.0.
    */
   private double _previousZoom=1.0;

   /**
    * One of LINK_NORMAL, LINK_ORTHOGONAL or LINK_AUTOMATIC_ORTHOGONAL; setLinkType stores any
    * value given.
    */
   private short _linkType=LINK_NORMAL;
   private boolean _startOnBorder=false;
   private short _intersectionMethod=LINK_INTERSECTION_SEGMENT;

   /**
    * Orientation of the first and last segments, -1 until setLinkStartEndType runs; they hold
    * LINK_START_* and LINK_END_* values and tell updateOrthoLink which coordinate to copy from the
    * handle.
    */
   private int _start=-1, _end=-1;

   /**
    * True while a listener rewrites the path, so fireComponentMoved skips its re-snap.
    */
   private boolean _updating=false;

   /**
    * User flag; custom drawing also needs _customDrawInfo to be non-null.
    */
   private boolean _isCustomLink = false;

///////////////////////////////////////////DRAWING////////////////////////////////////////////

   // the link is also hit when its label is hit
   boolean _intersects(double x, double y, double w, double h, LxLayers layers, boolean includeCompositeHits, double slop) {
      // Hit test: the path first, then the label's cached bounds.
      if (super._intersects(x, y, w, h, layers, includeCompositeHits, slop))
         return true;
      return interectsLabel(x,y,w,h);
   }

   /**
    * Null means no label state: getters return fixed defaults and each label setter creates it on
    * first use.
    */
   private LabelInfo _labelInfo = null;
   /**
    * Static flag shared by all links, only read and written through setHandlesIgnored and
    * isHandlesIgnored.
    */
   static boolean _handlesIgnored = false;

   /**
    * Absolute point of handle h: the absolute center of its component plus the handle's relative
    * offset times the component size, divided by the view zoom when the component's outermost
    * ancestor does not zoom. Example: center (100, 50), width 40, handle x offset 0.5 and zoom 1
    * give x 120; zoom 2 gives 110.
    */
   private Point2D _toAbsolute(LxHandle h) {
      // A missing handle or component yields the origin.
      if (h==null || h.getComponent()==null) {
          return new Point2D.Double(0,0);
      }
      double z = 1.0;
      LxComponent c = h.getComponent();
      // The zoom of the graph's first view is used only when the outermost ancestor of the
      // component does not zoom.
      if (!isZoomable(c) &&  c.getGraph() != null && c.getGraph().getViewCount()!=0) 
          z = c.getGraph().getView(0).getZoomFactor();
      // The component's absolute center, already corrected for zoom inside nested components.
      Point2D p = _toAbsoluteCenter(c);
      p.setLocation(p.getX()+h.getCenterX()*c.getWidth() / z,
            p.getY()+h.getCenterY()*c.getHeight() / z);
      return p;
   }

   /**
    * Absolute center of c: for a nested component, its own center plus the x and y of every
    * containing component, then pulled toward the outermost component's center by 1/zoom when that
    * component does not zoom. Example: child center (10, 10) in a group at (100, 200) gives (110,
    * 210); with group center (120, 220) and zoom 2 that becomes (115, 215).
    */
   private  Point2D _toAbsoluteCenter(LxComponent c) {
      LxContainer p = c.getParent();
      double x,y;

      if (p instanceof LxComponent) {
         x=c.getCenterX();
         y=c.getCenterY();

         // Climbs until the parent is not a component; c ends as the outermost component.
         while (p instanceof LxComponent) {
            c = (LxComponent)p;
            p = c.getParent();

            x+=c.getX();
            y+=c.getY();
		 }
        double z = 1.0;
        if (!c.isZoomable() && c.getGraph() != null && c.getGraph().getViewCount()!=0) {
            z = c.getGraph().getView(0).getZoomFactor();
        }

        x=c.getCenterX()+(x-c.getCenterX())/z;
        y=c.getCenterY()+(y-c.getCenterY())/z;
     } else {
            // A top-level component's own center is already absolute.
            x=c.getCenterX();
            y=c.getCenterY();
     }

      return new Point2D.Double(x, y);
   }

///////////////////////////////////////////SUBCLASS EVENTS///////////////////////////////////////////

   /**
    * @return the arrow type of this link
    * @see com.gardaria.jloox.LxArrowElement
    */
   public int getLineArrow() {
      // A null _arrow means arrow type 0; once made, the Arrow is kept, also at 0.
      if (_arrow == null) {
         return 0;
      }
      return _arrow.getLineArrow();
   }

   /**
    * @param lineArrow specifies the arrow type for this link
    * @see com.gardaria.jloox.LxArrowElement
    */
   public void setLineArrow(int lineArrow) {
      // An equal type returns early, so asking for 0 on a link without an Arrow never creates one.
      if (lineArrow==getLineArrow())
            return;
      if (_arrow==null)
         _arrow=new Arrow(this);
      _arrow.setLineArrow(lineArrow);
   }

   private Arrow _arrow = null;

///////////////////////////////////////////AUTOCONNECT///////////////////////////////////////////
   /**
    * If <b>autoReconnected</b> is set to true, when a linked component is moved or resized the closest handles
    * are used for link's start and end.
    */
   public void setAutoReconnected(boolean value) {
      // Only a real change is recorded and applied.
      if (_autoReconnected != value) {
         // The undo edit keeps the old flag and the current handles, which undo restores.
         if (_undoOn())
            addUndoEdit(new AutoReconnectedEdit(this,_autoReconnected));
         _autoReconnected = value;
         // Turning the flag on reconnects at once; turning it off leaves the handles as they are,
         // since autoReconnect does nothing then.
         autoReconnect();
         // After a possible handle change, the orthogonal layout is refreshed.
         if (getLinkType()==LINK_ORTHOGONAL)
            updateOrthoLink(2);
         else if (getLinkType()==LINK_AUTOMATIC_ORTHOGONAL)
            orthogonalize();
      }
   }

   /**
    * @return true if link is auto reconnected
    */
   public boolean isAutoReconnected() {
      return _autoReconnected;
   }

   /**
    * Tries every pair of linkable handles on the two components and attaches to the closest pair;
    * nothing happens when the flag is off. Both handles must be set.
    */
   protected void autoReconnect() {
      if (_autoReconnected) {
        // Points store ints, so handle positions are rounded to whole numbers before distances are
        // compared.
        Point p1 = new Point();
        Point p2 = new Point();
        Point vector = new Point();

        // Handle changes are bracketed by startUndoEdit and cancelUndoEdit.
        startUndoEdit("throw me away!");

        // calculates distance between all available handles
        short closestH1=0, closestH2=0;
        // bestDistance below zero means no pair has been seen yet. Distances are compared squared,
        // and a tie keeps the first pair found because the test is strict. Example: pairs at
        // squared distances 25, 16 and 16 select the second. If no handle is linkable, index 0 on
        // each side is used.
        double bestDistance=-1,d;

        LxHandle[] handles1 = _h1.getComponent().getHandles();
        LxHandle[] handles2 = _h2.getComponent().getHandles();

        LxComponent c1 = _h1.getComponent();
        LxComponent c2 = _h2.getComponent();
        for (short i=0;i<handles1.length;i++) {
           if (!handles1[i].isLinkable())
              continue;
           // Handle positions here use the component's own center, without the absolute conversion
           // of _toAbsolute.
           p1.setLocation(c1.getCenterX()+c1.getWidth()*handles1[i].getCenterX(),
                 c1.getCenterY()+c1.getHeight()*handles1[i].getCenterY());
           for (short j=0;j<handles2.length;j++) {
              if (!handles2[j].isLinkable())
                 continue;
              p2.setLocation(c2.getCenterX()+c2.getWidth()*handles2[j].getCenterX(),
                    c2.getCenterY()+c2.getHeight()*handles2[j].getCenterY());
              vector.x = p2.x-p1.x;
              vector.y = p2.y-p1.y;
              d = vector.x*vector.x+vector.y*vector.y;
              if (bestDistance<0) {
                 bestDistance = d;
                 closestH1 = i;
                 closestH2 = j;
			} else {
                 if (d<bestDistance) {
                    bestDistance = d;
                    closestH1 = i;
                    closestH2 = j;
				}
			}
        }
        }
        // setHandles returns early when the closest pair is the current one.
        setHandles(handles1[closestH1],handles2[closestH2]);

        cancelUndoEdit();
      }
   }

////////////////////////////////////////ORTHO LINE/////////////////////////////////////////

   /**
    * Sets the link type: LINK_NORMAL, LINK_ORTHOGONAL or LINK_AUTOMATIC_ORTHOGONAL.
    */

   public void setLinkType(short ltype) {
      // The new type is stored first because the helpers called below read it through getLinkType.
      short oldType = _linkType;
      _linkType = ltype;
      if (_linkType == LINK_ORTHOGONAL) {
         // Orthogonal links cannot be resized by the user; the orientation of the first and last
         // segments is then recorded from the current path.
         setUserResizable(false);
         setLinkStartEndType();
		} else if (_linkType == LINK_AUTOMATIC_ORTHOGONAL) {
         // Automatic orthogonal links can be neither resized nor moved by the user, and the path
         // is rebuilt right away.
         setUserResizable(false);
         setUserMovable(false);
         orthogonalize();
         // Border ends are recomputed after the rebuild, because with the segment intersection
         // method they depend on the neighbouring path points.
         if (getStartOnBorder()) {
            Point2D p1 = new Point2D.Double(), p2 = new Point2D.Double();
            p1 = computeLinkStart(_h1);
            p2 = computeLinkStart(_h2);
            replacePath(p1.getX(),p1.getY(),0);
            replacePath(p2.getX(),p2.getY(),getPathPointCount()-1);

            if (getGraph() != null && getGraph().getViewCount() > 0 && getGraph().getView(0) != null)
              _previousZoom = getGraph().getView(0).getZoomFactor();
         }
      } else if (oldType==LINK_AUTOMATIC_ORTHOGONAL) {
         // Leaving automatic orthogonal collapses the path to its two ends. Example: a five-point
         // path loses index 1 three times, leaving the first and last points, and the saved last
         // point is written back at index 1.
         Point2D p = getPathPoint(getPathPointCount()-1);
         while (getPathPointCount()>2)
            removePath(1);
         replacePath(p.getX(),p.getY(),1);
      }
      // Listeners are told that the look changed, whatever the type.
      fireVisualChanged();
   }

   public short getLinkType() {
      return _linkType;
   }

   /**
    * Nothing to record without points or when the type is not LINK_ORTHOGONAL.
    */
   private void setLinkStartEndType() {
      if (getPathPointCount()<=0 || getLinkType()!=LINK_ORTHOGONAL)
         return;

      double x_start_p0 = getPathPoint(0).getX(),
             y_start_p0 = getPathPoint(0).getY(),
             x_end_p0 = getPathPoint(getPathPointCount()-1).getX(),
             y_end_p0 = getPathPoint(getPathPointCount()-1).getY();

      // Segments are judged on int-truncated y values: the first segment is horizontal when points
      // 0 and 1 share the whole part of y, else vertical. Example: y 10.7 and 10.2 both truncate
      // to 10, so horizontal.
      if ((int)y_start_p0 == (int)getPathPoint(1).getY())
        _start=LINK_START_HORIZONTAL;
      else
        _start=LINK_START_VERTICAL;

     // The last segment is checked the same way with the next-to-last and last points.
     if ((int)getPathPoint(getPathPointCount()-2).getY() == (int)y_end_p0)
        _end=LINK_END_HORIZONTAL;
     else
        _end=LINK_END_VERTICAL;
   }

////////////////////////////////BOUNDING////////////////////////////////////

   /**
    * @see LxVectorial#getBounds()
    */
    public Rectangle getBounds() {
      // Integer bounds enclosing the double bounds below.
      return getBounds2D().getBounds();
   }

   /**
    * @see LxVectorial#getBounds2D()
    */
   public synchronized Rectangle2D getBounds2D() {
      // A new rectangle filled by the superclass on each call; the label and theme decorations are
      // not included here.
      Rectangle2D.Double r2 = new Rectangle2D.Double();

      super.getBounds2D(r2);

      return r2;
   }

   /**
    * @see LxVectorial#getBounds2D(Rectangle2D)
    */
   public synchronized Rectangle2D getBounds2D(Rectangle2D r) {
      // Copies the bounds into r but returns the new rectangle, not r.
      Rectangle2D r2 = getBounds2D();

      r.setRect(r2);
      return r2;
   }

   /**
    * @see LxVectorial#getStrokedBounds2D(Rectangle2D)
    */
   public Rectangle2D getStrokedBounds2D(Rectangle2D r) {
      // Stroked bounds grown to cover the path bounds, the label and the last painted theme
      // decorations.
      super.getStrokedBounds2D(r);

      r.add(getBounds2D());
      if (_labelInfo!=null && _labelInfo._label!=null && _labelInfo._label.length()>0) {
         // Computes the label layout on demand when its bounds were cleared; the bounds stay null
         // when the font is null or the segment lies outside the path.
         if (_labelInfo._labelBounds == null) getLabelXYAngle();

         if (_labelInfo._labelBounds != null) r.add(_labelInfo._labelBounds);
      }
      // Theme bounds come from the last paintThemeCustomLink call.
      if (isCustomLink() && _customDrawInfo._customDrawBounds!=null) {
         r.add(_customDrawInfo._customDrawBounds);
      }
      return r;
   }

//////////////////////////////////////////LABEL/////////////////////////////////////////////

   private void getLabelXYAngle() {
      // Computes, relative to the link center, the label anchor and angle, then the text offsets
      // _dx and _dy, the label transform and the label's absolute bounds. A null current font, set
      // by fitLabel when the text would be too small, leaves nothing to place.
      if (_labelInfo._currentFont == null) {
         return;
      }
      // The segment's start and end point indexes must both be valid path indexes.
      if (getPathPointCount()<2 || _labelInfo._labelSegmentStartPoint<0 || _labelInfo._labelSegmentStartPoint>getPathPointCount()-1
            || _labelInfo._labelSegmentEndPoint<0 || _labelInfo._labelSegmentEndPoint>getPathPointCount()-1) {
         // label segment is not part of the link: nothing to compute
         return;
      }

      // calculate label position (center) according to label segment and label position
      double X0,Y0,X1,Y1,centerX,centerY;
      // End points of the label segment in absolute coordinates, made relative to the link center
      // below.
      X0 = getPathPoint(_labelInfo._labelSegmentStartPoint).getX();
      Y0 = getPathPoint(_labelInfo._labelSegmentStartPoint).getY();
      X1 = getPathPoint(_labelInfo._labelSegmentEndPoint).getX();
      Y1 = getPathPoint(_labelInfo._labelSegmentEndPoint).getY();

      centerX = getCenterX();
      centerY = getCenterY();

      short newAlign = getLabelHAlign();
      // coordinates relative to the link center
      X0 = X0-centerX;
      Y0 = Y0-centerY;
      X1 = X1-centerX;
      Y1 = Y1-centerY;

      // Horizontal labels keep angle 0.
      _labelInfo._labelAngle = 0.0;
      if (getLabelOrientation() == LABEL_ORIENTATION_ROTATED) {
         // atan2 is called with x and y swapped, giving the angle from the y axis; PI/2 minus it
         // is the angle from the x axis. Example: segment (0,0)-(10,0) gives atan2(10,0) = PI/2
         // and an angle of 0; the reversed segment gives PI, that is 180 degrees.
         _labelInfo._labelAngle = java.lang.Math.atan2(X1-X0,Y1-Y0);
         // reports the angle between text and x axe
         _labelInfo._labelAngle = (Math.PI/2)-_labelInfo._labelAngle;
         // Angles strictly between 90 and 270 degrees are turned by half a turn so the text reads
         // left to right, and the horizontal alignment is mirrored. Example: 180 degrees becomes 0
         // and LEFT becomes RIGHT; exactly 90 degrees is not turned.
         if (isLabelAlwaysReadable() && (java.lang.Math.toDegrees(_labelInfo._labelAngle)>90) && (java.lang.Math.toDegrees(_labelInfo._labelAngle)<270)) {
            // invert the text
            _invert=true;
            _labelInfo._labelAngle = _labelInfo._labelAngle - Math.PI;

            if (getLabelHAlign() == LABEL_HALIGN_LEFT) newAlign = LABEL_HALIGN_RIGHT;
            else if (getLabelHAlign() == LABEL_HALIGN_RIGHT) newAlign = LABEL_HALIGN_LEFT;
         } else
            _invert=false;
      }

      // Anchor at the segment start, end or midpoint; any other position value falls to the
      // midpoint.
      switch (getLabelPosition()) {
         case LABEL_POSITION_POINT1:
            _labelInfo._labelX = X0;
            _labelInfo._labelY = Y0;
            break;
         case LABEL_POSITION_POINT2:
            _labelInfo._labelX = X1;
            _labelInfo._labelY = Y1;
            break;
         case LABEL_POSITION_CENTER:
         default:
            _labelInfo._labelX = X0 + ((X1-X0)/2.0);
            _labelInfo._labelY = Y0 + ((Y1-Y0)/2.0);
            break;
      } // switch

      // offsets of the text from the label position, according to alignments
      double ofsX = _labelInfo._labelOffsetX;
      // Offsets are in the label's own axes, since the transform below applies them after the
      // rotation.
      double ofsY = _labelInfo._labelOffsetY;

      // to be sure text is over the stroked link and not under, add lineThickness
      // get rid of descent Y
      if (getLabelVAlign()==LABEL_VALIGN_BOTTOM) ofsY = ofsY + _labelInfo._labelDescent+(getLineThickness() / 2.0F);

      // For bottom alignment the offset first grows by the text descent and half the line
      // thickness, so the text sits clear of the stroke. Then top puts the baseline at height plus
      // offset, center at half the height, ignoring the offset, and bottom at minus the offset.
      // Example: bottom, offset 2, descent 3, thickness 2 gives ofsY 6 and _dy -6.
      switch (getLabelVAlign()) {
         case LABEL_VALIGN_TOP:
            _dy = _labelInfo._labelHeight + ofsY;
            break;
         case LABEL_VALIGN_CENTER:
            _dy = _labelInfo._labelHeight / 2.0;
            break;
         case LABEL_VALIGN_BOTTOM:
         default:
            _dy = 0.0 - ofsY;
            break;
         } // switch

         // Right ends the text at the anchor minus the offset, center centres it, left starts it
         // at the offset. Example: width 40 and offset 5 give _dx -45 for right, -20 for center
         // and 5 for left.
         switch (newAlign) {
            case LABEL_HALIGN_RIGHT:
            _dx = -_labelInfo._labelWidth - ofsX;
            break;
         case LABEL_HALIGN_CENTER:
            _dx = -_labelInfo._labelWidth / 2.0;
            break;
         case LABEL_HALIGN_LEFT:
         default:
            _dx = 0.0 + ofsX;
            break;
      } // switch

      // Absolute anchor from the link center.
      double X = getCenterX()+_labelInfo._labelX;
      double Y = getCenterY() + _labelInfo._labelY;

      // Same order as the drawing in paintElement: move to the anchor, rotate, then shift by the
      // text offsets, so the bounds match the painted text.
      _labelInfo._labelTransform.setToIdentity();
      _labelInfo._labelTransform.translate(X, Y);
      _labelInfo._labelTransform.rotate(_labelInfo._labelAngle);
      _labelInfo._labelTransform.translate(_dx, _dy);

      // create TextLayout for calculation only
      FontRenderContext frc = new FontRenderContext(null, _labelInfo._labelAntialiased, false);
      // The render context uses the antialiasing state recorded at the last paint, so measurements
      // match the drawing.
      TextLayout tl = new TextLayout(_labelInfo._label, _labelInfo._currentFont, frc);

      // Layout bounds are relative to the text origin; transformed, they give the label's absolute
      // outline, whose bounding box is cached.
      _labelInfo._labelBounds = tl.getBounds();
      Shape shape = _labelInfo._labelTransform.createTransformedShape(_labelInfo._labelBounds);
      _labelInfo._labelBounds = shape.getBounds2D();
   }

   /**
    * Anchor relative to the link center; requires label state.
    */
   Point2D _getLabelCoordinates() {
      return new Point2D.Double(_labelInfo._labelX, _labelInfo._labelY);
   }

   /**
    * Text offsets from the last getLabelXYAngle call.
    */
   Point2D _getLabelOffsets() {
      return new Point2D.Double (_dx, _dy);
   }

   double _getLabelAngle() {
      return _labelInfo._labelAngle;
   }

   Font _getLabelCurrentFont() {
      return _labelInfo._currentFont;
   }

   /** Moves the second (part 0), the last but one (part 1) or both (part 2) path points
     * so that the first and last segments stay aligned with the linked handles
    */
   void updateOrthoLink(int part) {
      // Moves bends so the first and last segments stay on the axis recorded by
      // setLinkStartEndType: part 0 the second point, part 1 the next-to-last, part 2 both. Paths
      // of fewer than three points have no bend to move.
      if (getPathPointCount()<3)
            return;
      double x = 0,y = 0;

      // For a horizontal start the second point takes the handle's y; for a vertical start, its x.
      // Example: horizontal start, handle at y 40 and second point (80, 35) give (80, 40). With
      // _start still -1 the point is written back unchanged.
      if (part==2 || part==0) {
         x = getPathPoint(1).getX();
         y = getPathPoint(1).getY();

         // Handle position from the component's own center, without the absolute conversion or
         // zoom of _toAbsolute.
         double xh1 = _h1.getComponent().getCenterX()+_h1.getCenterX()*_h1.getComponent().getWidth();
         double yh1 = _h1.getComponent().getCenterY()+_h1.getCenterY()*_h1.getComponent().getHeight();

         if (_start==LINK_START_HORIZONTAL)
            y = yh1;
         else if (_start==LINK_START_VERTICAL)
            x = xh1;

         // Events are muted only around the replace and then set to true.
         _fireEvents = false;
         replacePath(x,y,1);
         _fireEvents = true;
      }

      // Same for the end side, on the next-to-last point.
      if (part==2 || part==1) {
         int n = getPathPointCount();
         x = getPathPoint(n-2).getX();
         y = getPathPoint(n-2).getY();

         double xh2 = _h2.getComponent().getCenterX()+_h2.getCenterX()*_h2.getComponent().getWidth();
         double yh2 = _h2.getComponent().getCenterY()+_h2.getCenterY()*_h2.getComponent().getHeight();

         if (_end==LINK_END_HORIZONTAL)
            y = yh2;

         else if (_end==LINK_END_VERTICAL)
            x = xh2;

         _fireEvents = false;
         replacePath(x,y,getPathPointCount()-2);
         _fireEvents = true;
      }
   }

   /**
    * Shrinks the label font so the text fits the room left on its segment; only for visible,
    * rotated labels with fit-to-link on and some text. The result goes into the current font and
    * the measured width and height.
    */
   private void fitLabel() {

      if (!isLabelVisible()) return;
      // Label segment numbers above the path's segment count are skipped.
      if (getPathPointCount()<2 || getLabelSegment() > getPathSegmentCount()) return;

      if (isLabelFitToLink() && getLabelOrientation()==LABEL_ORIENTATION_ROTATED && _labelInfo!=null && _labelInfo._label!=null && _labelInfo._label.length()>0) {
         if (getPathPointCount()<2 || _labelInfo._labelSegmentStartPoint<0 || _labelInfo._labelSegmentStartPoint>getPathPointCount()-1
               || _labelInfo._labelSegmentEndPoint<0 || _labelInfo._labelSegmentEndPoint>getPathPointCount()-1)
            // label segment is not part of the link: nothing to fit
            return;
         // Full length of the label segment, reduced below by the room taken by the offsets.
         double lengthS = Point2D.distance(getPathPoint(_labelInfo._labelSegmentStartPoint).getX(),getPathPoint(_labelInfo._labelSegmentStartPoint).getY(),getPathPoint(_labelInfo._labelSegmentEndPoint).getX(),getPathPoint(_labelInfo._labelSegmentEndPoint).getY());

         boolean check = false;
         float fittedSize = 0;

         // Starts from the base font each time, so a previous fit does not shrink the label
         // further.
         _labelInfo._currentFont = getLabelFont();
         short position = getLabelPosition();
         short align = getLabelHAlign();
         short valign = getLabelVAlign();

         // Upright text, when _dx passes the checks: an anchor at the start with left alignment,
         // or at the end with right alignment, gets the whole segment less the offset; a centred
         // anchor gets half the segment less the offset for left or right alignment, and the whole
         // segment for centred alignment. _dx comes from the previous getLabelXYAngle call.
         if (!_invert) {
            if (position == LABEL_POSITION_POINT1 && align == LxAbstractLink.LABEL_HALIGN_LEFT && _dx>=0.0) {
               lengthS = lengthS - _dx;
               check = true;
            }

            if (position == LABEL_POSITION_POINT2 && align == LABEL_HALIGN_RIGHT && _dx<=_labelInfo._labelWidth) {
               lengthS = lengthS - _labelInfo._labelOffsetX;
               check = true;
            }
            if (position == LABEL_POSITION_CENTER) {
               if (align == LABEL_HALIGN_LEFT && _dx>=0.0) {
                  lengthS = lengthS / 2 - _dx;
               }
               if (align == LABEL_HALIGN_RIGHT && _dx<=_labelInfo._labelWidth) {
                  lengthS = lengthS / 2 - _labelInfo._labelOffsetX;
               }

               check = true;
            }
         } else {
            // Turned text runs the other way, so the start and end roles of the alignments swap.
            if (position == LxAbstractLink.LABEL_POSITION_POINT1 && align == LxAbstractLink.LABEL_HALIGN_LEFT && _dx<=_labelInfo._labelWidth) {
               lengthS = lengthS - _labelInfo._labelOffsetX;
               check = true;
            }

            if (position == LxAbstractLink.LABEL_POSITION_POINT2 && align == LxAbstractLink.LABEL_HALIGN_RIGHT && _dx>=0.0) {
               lengthS = lengthS - _dx;
               check = true;
            }
            if (position == LxAbstractLink.LABEL_POSITION_CENTER) {
               if (align == LxAbstractLink.LABEL_HALIGN_LEFT && _dx<=_labelInfo._labelWidth) {
                  lengthS = lengthS / 2 - _labelInfo._labelOffsetX;
               }
               if (align == LxAbstractLink.LABEL_HALIGN_RIGHT && _dx>=0.0) {
                  lengthS = lengthS / 2 - _dx;
               }

               check = true;
            }
         }

         // When no case matched, the base font stays.
         if (check) {
            // The fitted size is the base size scaled by the room over the unfitted width plus 5.
            // Example: size 12, room 100 and width 115 give 12 * 100 / 120 = 10.
            fittedSize = (float)(getLabelFont().getSize() * lengthS / (_originalW+5 ));

            // Below FONT_LIMIT the current font is cleared, which hides the label; a size above
            // the base size keeps the base font, so labels never grow.
            if (fittedSize < FONT_LIMIT) {
               fittedSize=0;
               _labelInfo._currentFont = null;
               return;
            } else {
               if (fittedSize > getLabelFont().getSize()) {
                  _labelInfo._currentFont = getLabelFont();
               }
               else {
                  _labelInfo._currentFont = getLabelFont().deriveFont(fittedSize);
               }
            }

            // Width and height are remeasured with the fitted font because getLabelXYAngle aligns
            // with them.
            FontRenderContext frc = new FontRenderContext(null, _labelInfo._labelAntialiased, false);
            Rectangle2D r2 = _labelInfo._currentFont.getStringBounds(getLabel(),frc);
            _labelInfo._labelWidth = r2.getWidth();
            _labelInfo._labelHeight = r2.getHeight();
         }
      }
   }

   /**
    * Updates label to align it to link
    */
   public void updateLabel() {
      // Nothing to do without label text.
      if (_labelInfo == null || _labelInfo._label==null || _labelInfo._label.length()==0)
            return;
      // Bounds are taken before the recompute, so the morph event below carries the label's old
      // area.
      Rectangle2D r = getStrokedBounds2D();
      // fitLabel runs first because the placement uses the fitted width and height.
      fitLabel();
      getLabelXYAngle();
      fireComponentMorphed(r); // label is graphic dependent, so fireComponentMorphed
   }

   /**
    * Walks up through containing components until a graph or a non-component container, and
    * returns the outermost component's zoomable flag.
    */
   private boolean isZoomable(LxComponent c) {

     LxContainer container = c.getParent();
     while (container != null && !(container instanceof LxAbstractGraph) && (container instanceof LxComponent)) {
        c=(LxComponent)container;
        container = c.getParent();
     }
     return c.isZoomable();
   }

   /**
    * @see com.gardaria.jloox.LxVectorial#paintElement(Graphics2D)
    */
    protected void paintElement(Graphics2D g) {
      // Lays out the label when its cached bounds were cleared by a path or ancestor change.
      if (_labelInfo!=null && _labelInfo._label!=null && _labelInfo._label.length()>0 && _labelInfo._labelBounds==null) {
         fitLabel();
         getLabelXYAngle();
      }
 
     // When the first view's zoom has changed since the last end update and a handle's component
     // does not zoom, the handles' absolute positions have changed, so the ends are re-snapped.
     if (getGraph()!= null && getGraph().getViewCount() > 0 && getGraph().getView(0) != null && getGraph().getView(0).getZoomFactor() !=  _previousZoom && ((getHandle1()!=null && !isZoomable(getHandle1().getComponent())) ||
  (getHandle2()!=null && !isZoomable(getHandle2().getComponent()))))
         fireComponentMoved((Point2D) getLocation().clone());
      // Antialiasing of the graphics is copied to the label, so later measurements match, and text
      // antialiasing is set to follow it.
      if (_labelInfo!=null) {
         Object antiAliasingHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
         if (antiAliasingHint == RenderingHints.VALUE_ANTIALIAS_ON)
            _labelInfo._labelAntialiased=true;
         else
            _labelInfo._labelAntialiased=false;
         g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
               (antiAliasingHint==RenderingHints.VALUE_ANTIALIAS_ON) ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      }
      // paint link first

      if (isCustomLink() && _customDrawInfo._shapes != null) {
         paintThemeCustomLink(g); // deal with stroke and gradient in subcalls
      } else if (_isCustomLink) {
         paintUserCustomLink(g); // you have to deal with stroke and gradient
      } else {
         // no custom, deal with stroke and gradient
         super.paintElement(g);
      }

      // label is drawn on top
      if (_labelInfo==null || _labelInfo._label==null ||  !isLabelVisible() || getPathPointCount()<2 || _labelInfo._currentFont == null )
            return;
      // A font below FONT_LIMIT is not drawn.
      if (_labelInfo._currentFont.getSize() < FONT_LIMIT ) {
         return;
      }

      g.setFont(_labelInfo._currentFont);
      // Rotated labels use the copy of the color with alpha 254, horizontal ones the color as set.
      if (_labelInfo._labelAngle!=0.0) {
         g.setPaint(_labelInfo._labelColorTransp);
		} else {
         g.setPaint(_labelInfo._labelColor);
		}

      // rotate
      g.rotate(_labelInfo._labelAngle, _labelInfo._labelX, _labelInfo._labelY);
      // translate, draw, reverse translate:
      g.translate(_labelInfo._labelX, _labelInfo._labelY);
      // Drawing at the origin after these moves puts the text baseline at the anchor plus the
      // offsets, the same composition as _labelTransform but with the anchor relative to the link
      // center.
      g.translate(_dx, _dy);
      g.drawString(_labelInfo._label, 0, 0);

      // The moves are undone in reverse order so the graphics is left as it was given.
      g.translate(-_dx, -_dy);
      g.translate(-_labelInfo._labelX, -_labelInfo._labelY);
      // reverse rotate
      g.rotate(-_labelInfo._labelAngle, _labelInfo._labelX, _labelInfo._labelY);
   }

   /**
    * Sets label for this link
    */
   public void setLabel(String s) {
      // Null removes all label state, so color, font, position and alignments go back to the
      // getters' defaults.
      if (s==null) {
         _labelInfo=null;
         _originalW = 0.0;
         fireComponentMorphed(getStrokedBounds2D());
         return;
      }

      if (_labelInfo==null)
            _labelInfo=new LabelInfo();
      // An empty string keeps the label settings but clears the text.
      if (s.length()>0)
            _labelInfo._label=s;
      else
            _labelInfo._label = null;

      if (_labelInfo._label!=null) {
         // Measures the text with the base font; its width becomes _originalW, the reference for
         // fitLabel.
         FontRenderContext frc = new FontRenderContext(null, _labelInfo._labelAntialiased, false);
         TextLayout tl = new TextLayout(_labelInfo._label, _labelInfo._labelFont, frc);
         _labelInfo._labelDescent = tl.getDescent();
         _labelInfo._labelWidth = tl.getBounds().getWidth();
         _originalW = _labelInfo._labelWidth;
         _labelInfo._labelHeight = tl.getBounds().getHeight();
		} else {
         _labelInfo._labelBounds = null;
         _originalW = 0.0;
		}

      // A new transform for getLabelXYAngle to fill.
      _labelInfo._labelTransform = new AffineTransform();
      updateLabel();

   }

   /**
    * @return Current  label
    */
   public String getLabel() {
      if (_labelInfo!=null)
            return _labelInfo._label;
      return null;
   }

   /**
    * Sets the color for the text of this link
    */
   public void setLabelColor(Color s) {
      // Null is ignored and keeps the current color.
      if (s==null)
            return;
      if (_labelInfo==null)
            _labelInfo=new LabelInfo();
      _labelInfo._labelColor=s;
      // Second copy with alpha 254, used for rotated labels.
      _labelInfo._labelColorTransp = new Color(s.getRed(),s.getGreen(),s.getBlue(),254);
      updateLabel();


   }

   /**
    * @return color of text for this link
    */
   public Color getLabelColor() {
      if (_labelInfo!=null)
            return _labelInfo._labelColor;
      // Default when no label state exists.
      return Color.black;
   }

   /**
    * Sets the font for the text of this link
    */
   public void setLabelFont(Font s) {
      if (_labelInfo==null)
            _labelInfo=new LabelInfo();
      // Both the base and the current font are replaced, undoing any fit.
      _labelInfo._labelFont=s;
      _labelInfo._currentFont = s;
      // Remeasures only when both a font and text exist; otherwise the cached bounds and reference
      // width are cleared.
      if (_labelInfo._labelFont!=null && _labelInfo._label!=null && _labelInfo._label.length()>0) {
         FontRenderContext frc = new FontRenderContext(null, _labelInfo._labelAntialiased, false);
         TextLayout tl = new TextLayout(_labelInfo._label, _labelInfo._labelFont, frc);
         _labelInfo._labelDescent = tl.getDescent();
         _labelInfo._labelWidth = tl.getBounds().getWidth();
         _originalW = _labelInfo._labelWidth;
         _labelInfo._labelHeight = tl.getBounds().getHeight();
         _labelInfo._currentFont = _labelInfo._labelFont;
		} else {
         _labelInfo._labelBounds = null;
         _originalW = 0.0;
		}
   }

   /**
    * @return font for text
    */
   public Font getLabelFont() {
      if (_labelInfo!=null)
            return _labelInfo._labelFont;
      return Lx.getDefaultFont();
   }

   /**
    * Specifies in which position the label will be displayed: start point, center and end point
    */
   public void setLabelPosition(short i) {
      if (_labelInfo==null)
            _labelInfo=new LabelInfo();
      // Unknown values become LABEL_POSITION_CENTER. Example: 7 gives CENTER.
      if (i!=LABEL_POSITION_POINT1 && i!=LABEL_POSITION_POINT2 && i!=LABEL_POSITION_CENTER)
            _labelInfo._labelPosition = LABEL_POSITION_CENTER;
      else
            _labelInfo._labelPosition = i;

   }

   /**
    * Returns the position of the label (start point, end point or center)
    * @return Position of the label
    */
   public short getLabelPosition() {
      if (_labelInfo!=null)
            return _labelInfo._labelPosition;
      return LABEL_POSITION_CENTER;
   }

   /**
    * Specifies in which vertical position the label will be displayed: label can be
    * above(TOP), in the center (CENTER) or below (BOTTOM) the baseline defined by the two
    * link points.
    */
   public void setLabelVAlign(short i) {
      if (_labelInfo==null)
            _labelInfo=new LabelInfo();
      // Unknown values become LABEL_VALIGN_CENTER, while the getter's default without label state
      // is BOTTOM.
      if (i!=LABEL_VALIGN_TOP && i!=LABEL_VALIGN_BOTTOM && i!=LABEL_VALIGN_CENTER)
            _labelInfo._labelVAlign = LABEL_VALIGN_CENTER;
      else
            _labelInfo._labelVAlign = i;

   }

   /**
    * @return Returns the vertical alignment of label.
    */
   public short getLabelVAlign() {
      if (_labelInfo!=null)
            return _labelInfo._labelVAlign;
      return LABEL_VALIGN_BOTTOM;
   }

   /**
    * Specifies the horizontal alignment for the label: LEFT, CENTER or RIGHT of the
    * label position.
    */
   public void setLabelHAlign(short i) {
      if (_labelInfo==null)
            _labelInfo=new LabelInfo();
      // Unknown values become LABEL_HALIGN_CENTER.
      if (i!=LABEL_HALIGN_RIGHT && i!=LABEL_HALIGN_LEFT && i!=LABEL_HALIGN_CENTER)
            _labelInfo._labelHAlign = LABEL_HALIGN_CENTER;
      else
            _labelInfo._labelHAlign = i;

   }

   /**
    * @return Returns the horizontal alignment of label.
    */
   public short getLabelHAlign() {
      if (_labelInfo!=null)
            return _labelInfo._labelHAlign;
      return LABEL_HALIGN_CENTER;
   }

   /**
    * Sets the label orientation as LABEL_ORIENTATION_HORIZONTAL or LABEL_ORIENTATION_ROTATED.
    * @see #LABEL_ORIENTATION_HORIZONTAL
    * @see #LABEL_ORIENTATION_ROTATED
    */
   public void setLabelOrientation(short i) {
      if (_labelInfo==null)
            _labelInfo=new LabelInfo();
      // The angle is reset; the next layout sets it again.
      _labelInfo._labelAngle = 0.0;
      // Unknown values become horizontal, while the getter's default without label state is
      // rotated.
      if (i!=LABEL_ORIENTATION_ROTATED && i!=LABEL_ORIENTATION_HORIZONTAL)
            _labelInfo._labelOrientation = LABEL_ORIENTATION_HORIZONTAL;
      else
            _labelInfo._labelOrientation = i;
   }

    /**
    * Returns the label orientation.
    * @see #LABEL_ORIENTATION_HORIZONTAL
    * @see #LABEL_ORIENTATION_ROTATED
    */
   public short getLabelOrientation() {
      if (_labelInfo!=null)
            return _labelInfo._labelOrientation;
      return LABEL_ORIENTATION_ROTATED;
   }

   void setLabelAlwaysReadable(boolean b) {
      if (_labelInfo==null)
            _labelInfo=new LabelInfo();
      _labelInfo._labelAlwaysReadable = b;
   }

   boolean isLabelAlwaysReadable() {
      if (_labelInfo!=null)
            return _labelInfo._labelAlwaysReadable;
      return true;
   }

   /**
    * Specifies the link segment where label is put (segment number) With this parameter,
    * label size can be adapted to label length.
    */
   public void setLabelSegment(int i) {
      if (_labelInfo==null)
            _labelInfo=new LabelInfo();

      // Accepts only values above 0 and below getPathSegmentCount(); anything else becomes 1.
      // Example: with a count of 3, 2 is kept while 0 and 3 become 1.
      if (i>0 && i<getPathSegmentCount())
            _labelInfo._labelSegment=i;
      else
            _labelInfo._labelSegment = 1;
      // Segment n runs from path point n-1 to point n. Example: segment 2 uses points 1 and 2.
      _labelInfo._labelSegmentStartPoint = _labelInfo._labelSegment-1;
      _labelInfo._labelSegmentEndPoint = _labelInfo._labelSegment;
   }

   /**
    * Returns the label segment number (where it is placed)
    */
   public int getLabelSegment() {
      if (_labelInfo!=null)
            return _labelInfo._labelSegment;
      return 1;
   }

   /**
    * If fitToLink is true, the label font is reduced to fit the length of its segment
    * according to orientation, position, text size and segment length.
    */
   public void setLabelFitToLink(boolean b) {
      if (_labelInfo==null)
            _labelInfo=new LabelInfo();
      _labelInfo._labelFitToLink = b;
   }

   /**
    * @return boolean indicating if the label is adapted to the link size
    */
   public boolean isLabelFitToLink() {
      if (_labelInfo!=null)
            return _labelInfo._labelFitToLink;
      return false;
   }

////////////////////////////////////////START ON BORDER////////////////////////////////
   /**
    * If startOnBorder is true, link will start and end on border, not at centers of
    * handles.
    */
   public void setStartOnBorder(boolean b) {
      // The flag is stored even without handles; ends move only when both are set.
      _startOnBorder = b;
      if (_h1!=null && _h2!=null) {

         // Each end goes either to its border point or to its handle position.
         if (_startOnBorder) {
            Point2D p1, p2;
            p1 = computeLinkStart(_h1);
            replacePath(p1.getX(),p1.getY(),0);
            p2 = computeLinkStart(_h2);
            replacePath(p2.getX(),p2.getY(),getPathPointCount()-1);
		} else {
            Point2D d1,d2;
            d1 = _toAbsolute(_h1);
            replacePath(d1.getX(),d1.getY(),0);
            d2 = _toAbsolute(_h2);
            replacePath(d2.getX(),d2.getY(),getPathPointCount()-1);
		}

         // Automatic orthogonal paths are rebuilt from the new ends.
         if (getLinkType()==LINK_AUTOMATIC_ORTHOGONAL) {
            orthogonalize();
         }

         if (getGraph() != null && getGraph().getViewCount() > 0 && getGraph().getView(0) != null)
            _previousZoom = getGraph().getView(0).getZoomFactor();
         updateLabel();
      }
   }

   /**
    * Do start of link will be on border
    */
   public boolean getStartOnBorder() {
      return _startOnBorder;
   }

////////////////////////////////////////////INTERSECTION METHODS/////////////////////////////////////////

   /**
    * Returns the start and the end point of this link by using the current intersection
    * method (segment or direct line).
    * <br>
    * Start and end points are centers of handles (if startOnBorder is false)
    * @param pt1 start Point of Link
    * @param pt2 end Point of Link
    */
   public void getIntersection(Point2D pt1, Point2D pt2) {

      // Both outputs come from computeLinkStart whatever the startOnBorder flag is; both handles
      // must be set.
      Point2D p1, p2;
      p1 = computeLinkStart(_h1);
      p2 = computeLinkStart(_h2);

      pt1.setLocation(p1);
      pt2.setLocation(p2);
   }

   /**
    * Computes the center for a Point array
    */
   private Point2D.Double getCenter(Point2D[] pPathPoint) {
      // Center of the bounding box of the points, not their average. Example: (0,0), (10,0) and
      // (10,30) give (5, 15). The array must hold at least one point.
      double minX, minY, maxX, maxY;
      double px,py;
      minX = maxX = pPathPoint[0].getX();
      minY = maxY = pPathPoint[0].getY();

      for (int i=0;i<pPathPoint.length;i++) {
         px = pPathPoint[i].getX();
         py = pPathPoint[i].getY();
         minX = px<minX?px:minX;
         minY = py<minY?py:minY;
         maxX = px>maxX?px:maxX;
         maxY = py>maxY?py:maxY;
      }
      return new Point2D.Double((minX+maxX)/2.0,(minY+maxY)/2.0);
   }

   /**
    * Computes link start
    */
   private Point2D computeLinkStart(LxHandle h) {
      // Start or end point for handle h. It begins at the handle's absolute point; if h is handle
      // 0 of its component, the point moves to where the line between the two ends crosses the
      // component outline. The result is then put in the link parent's coordinates when that
      // parent is a component.
      double newLinkX=0,newLinkY=0;
      double z1 = 1,z2 = 1,z = 1;

      // center of handles in general coordinates:
      Point2D d = _toAbsolute(h);

      // Zoom factors per end: the first view's zoom for an end whose component does not zoom, else
      // 1.
      if (getGraph()!= null && getGraph().getViewCount() > 0 && getGraph().getView(0) != null) {
         if (!isZoomable(_h1.getComponent()))
            z1 = getGraph().getView(0).getZoomFactor();
         if (!isZoomable(_h2.getComponent()))
            z2 = getGraph().getView(0).getZoomFactor();
      }
      LxComponent c = h.getComponent();
      LxComponent c1 = _h1.getComponent();
      LxComponent c2 = _h2.getComponent();
      Point2D cc = _toAbsoluteCenter(c);

      // The handle point lx, ly is scaled by the zoom of h's own end.
      z = (h==_h1)?z1:z2;
      double lx = cc.getX()  + h.getCenterX()*c.getWidth() / z;
      double ly = cc.getY() + h.getCenterY()*c.getHeight() / z;
      double lx1,ly1,lx2,ly2;
      // By default the crossing line runs between the two handle points, the direct method.
      lx1 = _toAbsolute(_h1).getX();
      ly1 = _toAbsolute(_h1).getY();
      lx2 = _toAbsolute(_h2).getX();
      ly2 = _toAbsolute(_h2).getY();

      // Only handle 0 is moved to the border; any other handle keeps its handle point.
      if (h == c.getHandle(0)) {
         // calculate center according to index for start and end
         Point2D.Double centerLink = getCenter(getPathPoints());
         // Second and next-to-last path points; they stay 0 for a path of fewer than two points.
         double xp0=0, yp0=0, xpn=0, ypn=0;
         if (getPathPointCount()>=2) {
            xp0 = getPathPoint(1).getX();
            yp0 = getPathPoint(1).getY();
            xpn = getPathPoint(getPathPointCount()-2).getX();
            ypn = getPathPoint(getPathPointCount()-2).getY();
         }

         // Segment method on a path with bends: the far end of the line is the neighbouring path
         // point instead of the other handle, mapped from the path's bounding-box center to the
         // link's absolute center.
         if (getIntersectionMethod()==LINK_INTERSECTION_SEGMENT && getPathPointCount()>2) {
            // with the segment method, the other end is the neighbouring path point
            if (h==_h1) {
               cc = _toAbsoluteCenter(this);
               lx2 = cc.getX() + xp0 - centerLink.x;
               ly2 = cc.getY() + yp0 - centerLink.y;
		} else {
               cc = _toAbsoluteCenter(this);
               lx1 = cc.getX() + xpn - centerLink.x;
               ly1 = cc.getY() + ypn - centerLink.y;
			}
	 }

         // Ellipse: the border point is found from the line's direction, with the handle point d
         // taken as center and the radii scaled by 1/zoom.
         if (c instanceof LxAbstractCircle) {
            double rx = c.getWidth()/2 / z;
            double ry = c.getHeight()/2 / z;
            if (rx==0 || ry==0) {
               newLinkX = d.getX();
               newLinkY = d.getY();
		} else {
               // For an ellipse the direction components are scaled by the opposite radius before
               // the angle is taken.
               double u = lx2-lx1;
               double v = ly2-ly1;
               if (rx!=ry) {
                        u *= ry;
                        v *= rx;
			}

               double angle;

               // The angle is set up so that, after adding PI, the point lies toward the other
               // end. Example: start handle with the other end straight to the right: u 10 and v 0
               // give atan2(0,-10) = PI, plus PI is 2PI, so the point is d plus rx along x.
               if (h==_h2)
                  angle = Math.atan2(-v,u);
               else
                  angle = Math.atan2(v,-u);

               // y is subtracted because screen y grows downward while the angle is measured with
               // y up.
               angle = angle+Math.PI;
               newLinkX = d.getX() + Math.cos(angle) * rx;
               newLinkY = d.getY() - Math.sin(angle) * ry;
		}
		} else if (c instanceof LxPathElement) {
            // Path element: collect its outline points, intersect each edge with the line and keep
            // the hit farthest from the handle point.
            Point2D[] outline=null;
            Point2D coordInPrm = new Point2D.Double();
            Vector listPts = new Vector();
            LxPathElement pe = (LxPathElement)c;

            double lInter=0;
            Point2D pt = null;

            double componentCenterX = _toAbsoluteCenter(c).getX();
            double componentCenterY = _toAbsoluteCenter(c).getY();

            // Polylines and parallelograms use their path points, shifted so their bounding-box
            // center is the origin.
            if (c instanceof LxAbstractPolyline || c instanceof LxAbstractParallelogram) {
               // polyline case: path points relative to their center
               outline = pe.getPathPoints();
               Point2D.Double distCG = getCenter(outline);
               for (int i=0;i<outline.length;i++) {
                  outline[i].setLocation(outline[i].getX()-distCG.x,outline[i].getY()-distCG.y);
               }
            } else if (c instanceof LxPathElement) {
               // Other path elements: the first shape is flattened with flatness 0 and its move
               // and line points collected; a FlatteningPathIterator yields no curve segments, and
               // close segments add no point.
               PathIterator pi = pe.getShape()[0].getPathIterator(null);
               FlatteningPathIterator fpi = new FlatteningPathIterator(pi,0);
               Vector v = new Vector();

               while (!fpi.isDone()) {
                  int type = fpi.currentSegment(_coordsArray);
                  if (type == PathIterator.SEG_MOVETO) {
                     v.add(new Point2D.Double(_coordsArray[0], _coordsArray[1]));
				} else if (type==PathIterator.SEG_LINETO) {
                     v.add(new Point2D.Double(_coordsArray[0], _coordsArray[1]));
					}

                  fpi.next();
               }

               outline = new Point2D[v.size()];
               for (int i=0;i<outline.length;i++) outline[i] = (Point2D)v.get(i);
		}

            if (outline!=null) {
               // Each edge from point i-1 to point i is placed around the component's absolute
               // center with 1/zoom scaling before intersecting.
               for (int i=1;i<outline.length;i++) {
                  // intersect applied to components coordinate system
                  pt = _getIntersection(lx1,ly1,lx2,ly2,
                                       componentCenterX + outline[i-1].getX()/z,
                                       componentCenterY + outline[i-1].getY()/z,
                                       componentCenterX + outline[i].getX()/z,
                                       componentCenterY + outline[i].getY()/z,
                                       coordInPrm);

                  if (pt!=null) listPts.add(pt);

               }

               // Closed outlines also test the edge from the last point back to the first.
               if (pe.isClosed()) {
                  // adds intersection between last and first point
                  pt = _getIntersection(lx1,ly1,lx2,ly2,
                                       componentCenterX + outline[outline.length-1].getX()/z,
                                       componentCenterY + outline[outline.length-1].getY()/z,
                                       componentCenterX + outline[0].getX()/z,
                                       componentCenterY + outline[0].getY()/z,
                                       coordInPrm);

                  if (pt!=null) listPts.add(pt);

				}

			if (listPts.size()>0)
			{
			// When there are several intersections,
                        // choose the one which is farthest from the handle point lx,ly
                        double maxlInter =0;
			for(int i=0;i<listPts.size();i++)
			{
                          pt = ((Point2D)listPts.get(i));
                          lInter = pt.distance(lx,ly);
                          if(lInter>maxlInter)
                          {
                            maxlInter=lInter;
                            newLinkX=pt.getX();
                            newLinkY=pt.getY();
                          }
			}
			}
			else
			{
				// No edge hit: the handle point is kept.
				newLinkX=d.getX();
				newLinkY=d.getY();
			}
			}
			else
			{
				newLinkX=d.getX();
				newLinkY=d.getY();
			}
			}
	else
	{

            // Any other component is treated as its bounding rectangle, sized by 1/zoom around its
            // absolute center.
            Point2D pInter = null;
	    Point2D coordInPrm = new Point2D.Double();
            Point2D pComp = _toAbsoluteCenter(c);
            double widthComp = c.getWidth()/z;
            double heightComp =c.getHeight()/z;
            double xC = pComp.getX()-widthComp/2;
            double yC = pComp.getY()-heightComp/2;

            // Edges are tried top, bottom, left, right, and the first one the line crosses gives
            // the point, even if another edge is crossed too.
            if ((pInter = _getIntersection(lx1,ly1,lx2,ly2,xC,yC,xC+widthComp,yC,coordInPrm)) != null)
            {
                // top horizontal
                newLinkX = pInter.getX();
                newLinkY = pInter.getY();
            }
	    else
	    {
		if ((pInter = _getIntersection(lx1,ly1,lx2,ly2,xC,yC+heightComp,xC+widthComp,yC+heightComp,coordInPrm)) != null)
		{
		    // bottom horizontal
	            newLinkX = pInter.getX();
        	    newLinkY = pInter.getY();
		}
		else
		{
		    if ((pInter = _getIntersection(lx1,ly1,lx2,ly2,xC,yC,xC,yC+heightComp,coordInPrm)) != null) {
			// left vertical
			newLinkX = pInter.getX();
			newLinkY = pInter.getY();
		    } else {
			if ((pInter = _getIntersection(lx1,ly1,lx2,ly2,xC+widthComp,yC,xC+widthComp,yC+heightComp,coordInPrm)) != null)
			{
			    // right vertical
			    newLinkX = pInter.getX();
			    newLinkY = pInter.getY();
			}
			else
			{
			    newLinkX=d.getX();
			    newLinkY=d.getY();
			}
		    }
		}
            }
			}

 		// Only handle 0 reaches here; d now holds the border point.
 		d.setLocation(newLinkX,newLinkY);
		}

    // For a link inside a component, the absolute point is shifted by the difference between the
    // link's local and absolute centers.
    if (getParent() instanceof LxComponent) {
        Point2D linkCenter = _toAbsoluteCenter(this);
    	d.setLocation(d.getX()-linkCenter.getX()+getCenterX(),d.getY()-linkCenter.getY()+getCenterY());
	}

	return d;
	}
	// gets intersection between segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4)
	private Point2D _getIntersection(double x1, double y1, double x2,
                        double y2, double x3, double y3, double x4, double y4,
                        Point2D p) {
		// Intersection of two segments through their parameters, r1 along the first and r2 along
		// the second. d is zero for parallel or collinear segments, which yield null.
		double d = ((y4-y3)*(x2-x1)-(x4-x3)*(y2-y1));
		if (d==0)
			return null;
		double numr1 = ((x4-x3)*(y1-y3)-(y4-y3)*(x1-x3));
		double r1 = numr1/d;

		double numr2 = ((x2-x1)*(y1-y3)-(y2-y1)*(x1-x3));
		double r2 = numr2/d;

		// Both parameters within [0, 1] means the crossing lies on both segments. Example:
		// (0,0)-(10,0) and (5,-5)-(5,5) give d 100, r1 0.5 and r2 0.5, so the point (5, 0) is
		// written into p and returned.
		if (r1>=0 && r1<=1 && r2 >=0 && r2 <=1){

			p.setLocation(x1+r1*(x2-x1),y1+r1*(y2-y1));
			return p;
		}
		return null;
	}

	/**
	 * Specifies what's the method for computing link intersection with components borders: passing by link segment or by direct route.
	 */
	public void setIntersectionMethod(short method) {
		// Stores the method and refreshes the label; the ends move at the next re-snap, not here.
		_intersectionMethod = method;
		updateLabel();

	}
	/**
	 * Get the method for computing link intersection with components borders: passing by link segment or by direct route.
	 */
	public short getIntersectionMethod() {
		return _intersectionMethod;
	}

////////////////////////////////////////PATH UPDATE////////////////////////////////////////
   /**
    * Resets the label bounds and refits the label when the path changes.
    */
    public void pathUpdated() {
      // Any path change invalidates the cached label bounds and refits the font; the next paint or
      // stroked-bounds call lays the label out again.
      super.pathUpdated();

      if (_labelInfo!=null) {
        _labelInfo._labelBounds = null;
        fitLabel();
      }
   }

   /**
	 * Specifies if handles have to be used for displaying link or not
	 */
	public static void setHandlesIgnored(boolean b) {
		_handlesIgnored = b;
	}

	/**
	 * Returns true if handles are ignored
	 */
	public static boolean isHandlesIgnored() {
		return _handlesIgnored;
	}

	/**
	 * Sets horizontal offset for label
	 */
	public void setLabelOffsetX(double v) {
		// The offset setters do not refresh the layout; callers follow them with updateLabel, as
		// the label dialog does.
		if (_labelInfo==null) _labelInfo = new LabelInfo();
		_labelInfo._labelOffsetX = v;
	}

	/**
	 * Returns horizontal offset of label
	 */
	public double getLabelOffsetX() {
		if (_labelInfo!=null)
			return _labelInfo._labelOffsetX;
		return 0.0;
	}
	/**
	 * Sets vertical offset for label
	 */
	public void setLabelOffsetY(double v) {
		if (_labelInfo==null) _labelInfo = new LabelInfo();
		_labelInfo._labelOffsetY = v;
	}

	/**
	 * Returns vertical offset for label
	 */
	public double getLabelOffsetY() {
		if (_labelInfo!=null) {
			return _labelInfo._labelOffsetY;
		}
		return 0.0;
	}
	/**
	 * Set visible or not
	 */
	public void setLabelVisible(boolean b) {
		// Like the offsets, visibility takes effect at the next layout or paint.
		if (_labelInfo==null) _labelInfo = new LabelInfo();
		_labelInfo._labelVisible = b;
	}

	public boolean isLabelVisible() {
		if (_labelInfo!=null)
			return _labelInfo._labelVisible;
		return true;
	}

	/**
	 * Uses the cached bounds, so a label not yet laid out does not count as hit.
	 */
	public boolean interectsLabel(double x, double y, double w, double h) {

		if (_labelInfo==null || _labelInfo._label==null || _labelInfo._label.length()<=0)
			return false;

		if (_labelInfo._labelBounds==null || !isLabelVisible())
			return false;

		return _labelInfo._labelBounds.intersects(x,y,w,h);
	}

	/**
	 * Null without label text; may also be null before the first layout.
	 */
	public Rectangle2D getLabelBounds() {
           if (_labelInfo==null || _labelInfo._label==null || _labelInfo._label.length()<=0)
			return null;
           return _labelInfo._labelBounds;
	}

////////////////////////////////////////LISTENERS ATTACH////////////////////////////////

   private void _attachListeners() {
      // Listeners are attached only while the link has a parent; _notifyParentChanged attaches
      // them when one is set.
      if (getParent()==null)
            return;

      // The start component gets _l1 and the end component _l2; both handles get _l3 and both
      // components the shared ancestor listener.
      if (_h1!=null) {
         _h1.getComponent().addComponentListener(_l1);
        _h1.addHandleListener(_l3);
        _h1.getComponent().addAncestorListener(_lstnr);
      }
      if (_h2!=null) {
         _h2.getComponent().addComponentListener(_l2);
        _h2.addHandleListener(_l3);
        _h2.getComponent().addAncestorListener(_lstnr);
      }
   }

   /**
    * Removes the same listener objects from the current handles; runs before the handles change.
    */
   private void _detachListeners() {
      if (_h1!=null) {
         _h1.getComponent().removeComponentListener(_l1);
	_h1.removeHandleListener(_l3);
        _h1.getComponent().removeAncestorListener(_lstnr);
      }
      if (_h2!=null) {
	 _h2.getComponent().removeComponentListener(_l2);
	_h2.removeHandleListener(_l3);
        _h2.getComponent().removeAncestorListener(_lstnr);
      }
   }

   /**
    * Leaving a container detaches from the handles and joining one attaches, so a removed link no
    * longer follows its components.
    */
   void _notifyParentChanged(LxContainer old) {
      if (getParent() == null) {
         _detachListeners();
      } else {
         _attachListeners();
      }
   }

///////////////////////////////////////////MANAGE MIN SEGMENT///////////////////////////////

/**
 * Sets minimum length for a segment in this link (orthogonal or automatic orthogonal)
 */
public void setMinimumSegmentLength(int v) {
	// No range check; the value is used by the next orthogonalize call.
	_minSegSize = v;
}

/**
 * Returns minimum length for a segment in this link.
 */
public int getMinimumSegmentLength() {
	return _minSegSize;
}

////////////////////////////////////////////ORTHOGONAL METHOD///////////////////////////////////////

// returns start and end direction of the orthogonal link:
// 0 -> leaves to the right (+x)
// 1 -> leaves upwards (-y)
// 2 -> leaves to the left (-x)
// 3 -> leaves downwards (+y)

private void getDirectionForOrthogonalLink(int[] directions) {

	// Direction codes for both ends, from each handle's relative position on its component:
	// comparing x with y and with -y splits the plane along its two diagonals. Examples: (0.5, 0)
	// gives 0, (0, -0.5) gives 1, (-0.5, 0) gives 2 and (0, 0.5) gives 3.
	double xh1c,yh1c,yh1cN,xh2c,yh2c,yh2cN;
	int start = -1;

	xh1c = _h1.getCenterX();
	yh1c = _h1.getCenterY(); yh1cN = -yh1c;
	xh2c = _h2.getCenterX();
	yh2c = _h2.getCenterY(); yh2cN = -yh2c;

  // Both |x - y| and |x + y| below 0.001 means x and y are near zero: a center handle.
  if (Math.abs(xh1c-yh1c) < 0.001 && Math.abs(xh1c+yh1c) < 0.001) {
     // handle is at the component center: direction from the other end

     Point2D p = _toAbsolute(_h1);
     Point2D p2 = _toAbsolute(_h2);

     // The same diagonal test runs on the vector to the other end, with its y component negated
     // for the second test. Example: other end at (+100, +10) fails both tests, giving 0, leaving
     // to the right.
     double vx1 = p2.getX()-p.getX();
	   double vy1 = p2.getY()-p.getY();
     double vx2 = p2.getX()-p.getX();
	   double vy2 = p.getY()-p2.getY();

	if (vx1<vy1) {
		if (vx2<vy2)
			start = 2;
		else
			start = 3;
		} else {
			if (vx2<vy2)
				start = 1;
			else
				start = 0;
		}
	} else if (Math.abs(xh1c-yh1c) < 0.001 || Math.abs(xh1c+yh1c) < 0.001) {
		// Exactly on a diagonal, a corner handle leaves vertically: up for negative y, down
		// otherwise. Example: (0.5, -0.5) gives 1.
		if (yh1c<0) {
			// upper corner handle
			start = 1;
		} else {
			// lower corner handle
			start = 3;
		}
	} else {
		// Both tests true gives left, only x < y gives down, only x < -y gives up, neither gives
		// right.
		boolean test1 = xh1c<yh1c;
		boolean test2 = xh1c<yh1cN;
		start = -1;

		if (test1) {
			if (test2)
				start = 2;
			else
				start = 3;
		} else {
			if (test2)
				start = 1;
			else
				start = 0;
	}
	}
	// Every branch sets start, so the result is always 0 to 3.
	directions[0] = start;

  // Same classification for the end handle.
  if (Math.abs(xh2c-yh2c) < 0.001 && Math.abs(xh2c+yh2c) < 0.001) {
     // handle is at the component center: direction from the other end

     Point2D p = _toAbsolute(_h2);
     Point2D p2 = _toAbsolute(_h1);

     double vx1 = p2.getX()-p.getX();
	   double vy1 = p2.getY()-p.getY();
     double vx2 = p2.getX()-p.getX();
	   double vy2 = p.getY()-p2.getY();

	if (vx1<vy1) {
		if (vx2<vy2)
			start = 2;
		else
			start = 3;
		} else {
			if (vx2<vy2)
				start = 1;
			else
				start = 0;
		}
	} else if (Math.abs(xh2c-yh2c) < 0.001 || Math.abs(xh2c+yh2c) < 0.001) {
		if (yh2c<0) {
			// upper corner handle
			start = 1;
		} else {
			// lower corner handle
			start = 3;
		}
	} else {
		boolean test1 = xh2c<yh2c;
		boolean test2 = xh2c<yh2cN;
		start = -1;

		if (test1) {
			if (test2)
				start = 2;
			else
				start = 3;
		} else {
			if (test2)
				start = 1;
			else
				start = 0;
	}
	}
	directions[1] = start;
}

// rebuilds the path as an orthogonal link between its first and last points,
// leaving and entering in the directions given by the linked handles.
// When the ends are too close or behind each other, detours of _minSegSize are added.
private void orthogonalize() {
	// Events are muted while the path is replaced and set to true afterwards.
	_fireEvents = false;

	int[] directions = {-1,-1};
	getDirectionForOrthogonalLink(directions);
	
	// Codes from getDirectionForOrthogonalLink: 0 right, 1 up, 2 left, 3 down; an odd sum means
	// one end is horizontal and the other vertical.
	int start = directions[0];
	int end = directions[1];

	// Only the first and last points survive; everything between is rebuilt.
	Point2D p0 = getPathPoint(0);
	Point2D pn = getPathPoint(getPathPointCount()-1);

	if ((start+end)%2 != 0) {
		// one end is horizontal, the other one vertical
		if (start!=0 && start!=2) {
			// vertical start
			boolean needsDetour = start==1 && pn.getY()>p0.getY()-_minSegSize
					|| start==3 && pn.getY()<p0.getY()+_minSegSize
					|| start==1 && end==0 && pn.getX()>p0.getX()
					|| start==1 && end==2 && pn.getX()<p0.getX()
					|| start==3 && end==0 && pn.getX()>p0.getX()
					|| start==3 && end==2 && pn.getX()<p0.getX();
			// needsDetour is true when an L would go backwards or be shorter than _minSegSize. Worked
			// example: start 1 (up), p0.y=100, pn.y=90 and _minSegSize 20. Then 90>80, so a detour
			// is needed.
			if (!needsDetour) {
				// L link
				setPath(new double[] {p0.getX(),p0.getY(),p0.getX(),pn.getY(),pn.getX(),pn.getY()});
			} else {
				// Detour: five points, leaving p0 by _minSegSize, running past pn by _minSegSize
				// and coming back in. Example: start 1, end 0, p0 (100,100), pn (150,90) and
				// _minSegSize 20 give (100,80), (170,80), (170,90).
				setPath(new double[] {p0.getX(),p0.getY(),0,0,0,0,0,0,pn.getX(),pn.getY()});
				if (start==1) {
					if (end==0) {
						replacePath(p0.getX(),p0.getY()-_minSegSize,1);
						replacePath(pn.getX()+_minSegSize,p0.getY()-_minSegSize,2);
						replacePath(pn.getX()+_minSegSize,pn.getY(),3);
					} else if (end==2) {
						replacePath(p0.getX(),p0.getY()-_minSegSize,1);
						replacePath(pn.getX()-_minSegSize,p0.getY()-_minSegSize,2);
						replacePath(pn.getX()-_minSegSize,pn.getY(),3);
					}
				} else if (start==3) {
					if (end==0) {
						replacePath(p0.getX(),p0.getY()+_minSegSize,1);
						replacePath(pn.getX()+_minSegSize,p0.getY()+_minSegSize,2);
						replacePath(pn.getX()+_minSegSize,pn.getY(),3);
					} else if (end==2) {
						replacePath(p0.getX(),p0.getY()+_minSegSize,1);
						replacePath(pn.getX()-_minSegSize,p0.getY()+_minSegSize,2);
						replacePath(pn.getX()-_minSegSize,pn.getY(),3);
					}
				}
			}
		} else {
			// horizontal start
			boolean needsDetour = start==0 && pn.getX()<p0.getX()+_minSegSize
					|| start==2 && pn.getX()>p0.getX()-_minSegSize
					|| start==0 && end==1 && pn.getY()<p0.getY()
					|| start==0 && end==3 && pn.getY()>p0.getY()
					|| start==2 && end==1 && pn.getY()<p0.getY()
					|| start==2 && end==3 && pn.getY()>p0.getY();
			// Horizontal start: the L corner is at (pn.x, p0.y) unless the end is too close or
			// behind, which takes the same kind of five-point detour.
			if (!needsDetour) {
				// L link
				setPath(new double[] {p0.getX(),p0.getY(),pn.getX(),p0.getY(),pn.getX(),pn.getY()});
			} else {
				setPath(new double[] {p0.getX(),p0.getY(),0,0,0,0,0,0,pn.getX(),pn.getY()});
				if (start==0) {
					if (end==1) {
						replacePath(p0.getX()+_minSegSize,p0.getY(),1);
						replacePath(p0.getX()+_minSegSize,pn.getY()-_minSegSize,2);
						replacePath(pn.getX(),pn.getY()-_minSegSize,3);
					} else if (end==3) {
						replacePath(p0.getX()+_minSegSize,p0.getY(),1);
						replacePath(p0.getX()+_minSegSize,pn.getY()+_minSegSize,2);
						replacePath(pn.getX(),pn.getY()+_minSegSize,3);
					}
				} else if (start==2) {
					if (end==1) {
						replacePath(p0.getX()-_minSegSize,p0.getY(),1);
						replacePath(p0.getX()-_minSegSize,pn.getY()-_minSegSize,2);
						replacePath(pn.getX(),pn.getY()-_minSegSize,3);
					} else if (end==3) {
						replacePath(p0.getX()-_minSegSize,p0.getY(),1);
						replacePath(p0.getX()-_minSegSize,pn.getY()+_minSegSize,2);
						replacePath(pn.getX(),pn.getY()+_minSegSize,3);
					}
				}
			}
		}
	} else if ((start+end)%2 == 0) {
		// both ends on the same axis
		if (start!=end) {
			// Opposite directions on one axis.
			if (start!=0 && start!=2) {
				// vertical ends
				boolean needsDetour = start==1 && pn.getY()+_minSegSize>p0.getY()-_minSegSize
						|| start==3 && pn.getY()-_minSegSize<p0.getY()+_minSegSize;
				if (!needsDetour) {
					// Z link through the midpoint height. Example: start 3, p0 (0,0), pn
					// (100,100), _minSegSize 20: 80 is not below 20, so the bends are (0,50) and
					// (100,50).
					setPath(new double[] {p0.getX(),p0.getY(),p0.getX(),(p0.getY()+pn.getY())/2,pn.getX(),(p0.getY()+pn.getY())/2,pn.getX(),pn.getY()});
				} else {
					// Detour: six points that step out from both ends by _minSegSize and cross at
					// the midpoint x.
					setPath(new double[] {p0.getX(),p0.getY(),0,0,0,0,0,0,0,0,pn.getX(),pn.getY()});
					if (start==1) {
						replacePath(p0.getX(),p0.getY()-_minSegSize,1);
						replacePath((p0.getX()+pn.getX())/2,p0.getY()-_minSegSize,2);
						replacePath((p0.getX()+pn.getX())/2,pn.getY()+_minSegSize,3);
						replacePath(pn.getX(),pn.getY()+_minSegSize,4);
					} else {
						replacePath(p0.getX(),p0.getY()+_minSegSize,1);
						replacePath((p0.getX()+pn.getX())/2,p0.getY()+_minSegSize,2);
						replacePath((p0.getX()+pn.getX())/2,pn.getY()-_minSegSize,3);
						replacePath(pn.getX(),pn.getY()-_minSegSize,4);
					}
				}
			} else {
				// horizontal ends
				boolean needsDetour = start==0 && pn.getX()-_minSegSize<p0.getX()+_minSegSize
						|| start==2 && pn.getX()+_minSegSize>p0.getX()-_minSegSize;
				if (!needsDetour) {
					// Z link through the midpoint x. Example: start 0, p0 (0,0), pn (100,50),
					// _minSegSize 20: 80 is not below 20, so the bends are (50,0) and (50,50).
					setPath(new double[] {p0.getX(),p0.getY(),(p0.getX()+pn.getX())/2,p0.getY(),(p0.getX()+pn.getX())/2,pn.getY(),pn.getX(),pn.getY()});
				} else {
					setPath(new double[] {p0.getX(),p0.getY(),0,0,0,0,0,0,0,0,pn.getX(),pn.getY()});
					if (start==0) {
						replacePath(p0.getX()+_minSegSize,p0.getY(),1);
						replacePath(p0.getX()+_minSegSize,(p0.getY()+pn.getY())/2,2);
						replacePath(pn.getX()-_minSegSize,(p0.getY()+pn.getY())/2,3);
						replacePath(pn.getX()-_minSegSize,pn.getY(),4);
					} else {
						replacePath(p0.getX()-_minSegSize,p0.getY(),1);
						replacePath(p0.getX()-_minSegSize,(p0.getY()+pn.getY())/2,2);
						replacePath(pn.getX()+_minSegSize,(p0.getY()+pn.getY())/2,3);
						replacePath(pn.getX()+_minSegSize,pn.getY(),4);
					}
				}
			}
		} else {
			// both ends leave in the same direction: U link
			setPath(new double[] {p0.getX(),p0.getY(),0,0,0,0,pn.getX(),pn.getY()});
			// U link: both ends leave the same way, and the two bends sit _minSegSize beyond
			// whichever end reaches further. Example: start 0, p0.x 100, pn.x 150 and _minSegSize
			// 20 give x 170 for both bends.
			if (start==0) {
				double max = Math.max(p0.getX()+_minSegSize, pn.getX()+_minSegSize);
				replacePath(max,p0.getY(),1);
				replacePath(max,pn.getY(),2);
			} else if (start==2) {
				double min = Math.min(p0.getX()-_minSegSize, pn.getX()-_minSegSize);
				replacePath(min,p0.getY(),1);
				replacePath(min,pn.getY(),2);
			} else if (start==1) {
				double min = Math.min(p0.getY()-_minSegSize, pn.getY()-_minSegSize);
				replacePath(p0.getX(),min,1);
				replacePath(pn.getX(),min,2);
			} else if (start==3) {
				double max = Math.max(p0.getY()+_minSegSize, pn.getY()+_minSegSize);
				replacePath(p0.getX(),max,1);
				replacePath(pn.getX(),max,2);
			}
		}
	}

	_fireEvents = true;
}
	
///////////////////////////////////////////CUSTOM SHAPES LINK METHODS///////////////////////////////////////////
   
   /**
     * Sets offset defining where joints are drawn (along the segments)
     */
    public void setCustomLinkJointOffset(double val) {
      // Theme setters take effect only while a theme is active; otherwise the value is dropped,
      // and the getters return 0.
      if (isCustomLink())
         _customDrawInfo._customLinkJoinOffset = val;
   }

   /**
     * Returns custom link join offset
     */
    public double getCustomLinkJointOffset() {
      if (isCustomLink())
         return _customDrawInfo._customLinkJoinOffset;
      return 0.0;
   }

    /**
     * Sets the X component of the offset used for corners placement
     */
    public void setCustomLinkCornerOffsetX(double val) {
      if (isCustomLink())
         _customDrawInfo._cornerOffsetX = val;
   }

   /**
     * Returns the X component of the offset used for corners placement
     */
    public double getCustomLinkCornerOffsetX() {
      if (isCustomLink())
         return _customDrawInfo._cornerOffsetX;
      return 0.0;
   }

    /**
     * Sets the Y component of the offset used for corners placement
     */
    public void setCustomLinkCornerOffsetY(double val) {
      if (isCustomLink())
         _customDrawInfo._cornerOffsetY = val;
   }

   /**
     * Returns the Y component of the offset used for corners placement
     */
   public double getCustomLinkCornerOffsetY() {
      if (isCustomLink())
         return _customDrawInfo._cornerOffsetY;
      return 0.0;
   }

    /**
     * Sets the X component of the offset used for attachement placement
     */
   public void setCustomLinkAttachmentOffsetX(double val) {
      if (isCustomLink())
         _customDrawInfo._attachmentOffsetX = val;
   }

   /**
     * Returns the X component of the offset used for attachement placement
     */
    public double getCustomLinkAttachmentOffsetX() {
      if (isCustomLink())
         return _customDrawInfo._attachmentOffsetX;
      return 0.0;
   }

    /**
     * Sets the Y component of the offset used for attachement placement
     */
   public void setCustomLinkAttachmentOffsetY(double val) {
      if (isCustomLink())
         _customDrawInfo._attachmentOffsetY = val;
   }

   /**
     * Returns the Y component of the offset used for attachement placement
     */
    public double getCustomLinkAttachmentOffsetY() {
      if (isCustomLink())
         return _customDrawInfo._attachmentOffsetY;
      return 0.0;
   }

   /**
    * Allows setting the shape of the corners, joint and attachments with a .jlx file.
    * @param JLXFile Name of the .jlx file detailing the custom visual link
    */
    public void setCustomLinkThemeFromJLX(String JLXFile) {
      // Opens the file by name; any failure, including a missing file, is ignored.
      try {
            FileInputStream fi = new FileInputStream(JLXFile);
            setCustomLinkThemeFromJLX(fi,true);
            fi.close();
	} catch (Exception e) {
      }
   }

   /**
    * Allows setting the shape of the corners, joint and attachments with a .jlx file.
    * @param fis InputStream from the .jlx file detailing the custom visual link
    */
    public void setCustomLinkThemeFromJLX(InputStream fis) {
      setCustomLinkThemeFromJLX(fis, true);
   }

    /**
     * Loads a theme drawing into a scratch graph, takes the components named UL, UR, LL, LR, A, J
     * and L as shapes 0 to 6, derives offsets and the minimum segment length, then installs the
     * theme. fromTR chooses between the shared repository and a private theme.
     */
    void setCustomLinkThemeFromJLX(InputStream fis, boolean fromTR) {
      // The custom flag is turned on before loading, whether or not loading succeeds.
      setCustomLink(true);
      LxAbstractGraph theGraph = new LxGraph();
      try {
         theGraph.readFromJLX(fis);
      } catch (Exception e) {
         // A read failure clears the scratch graph and returns without touching the theme.
         theGraph.removeAll();
       theGraph.cleanUp();
         theGraph=null;
         return;
      }

      // The order must follow the shape indexes documented at setCustomLinkTheme: four corners,
      // attachment, joint, line.
      String[] names = new String[] {"UL", "UR", "LL", "LR", "A", "J", "L"};
      GeneralPath[] customLinkShapes = new GeneralPath[] {null, null, null, null, null, null, null};
      Paint[] customLinkLinePaint = new Paint[] {null, null, null, null, null, null, null};
      Paint[] customLinkFillPaint = new Paint[] {null, null, null, null, null, null, null};
      double customLinkCornerOffsetX = 0, customLinkCornerOffsetY = 0;
      double customLinkAttachmentOffsetX = 0, customLinkAttachmentOffsetY = 0;
      double customLinkJointOffset = 0;
      double customLinkSegmentSize = 0, customLinkAttachSize = 0;

      // the width of the OFFSETJOINT node gives the joint offset
      LxComponent c = theGraph.getComponent("OFFSETJOINT");
      // The width of OFFSETJOINT is the joint offset.
      if (c!=null)
         customLinkJointOffset = c.getWidth();

      // search nodes using theme names to setup the 7 shapes of a theme,
      // the ULMARKER and AMARKER nodes give the corner and attachment offsets
      for (int a=0 ; a<names.length; ++a) {
         c = theGraph.getComponent(names[a]);
         // compute min segment size when everything is over...
         if (c!=null && c.getName().equals("UL"))
               customLinkSegmentSize=c.getWidth();
         // UL width and A width feed the minimum segment length computed below.
         if (c!=null && c.getName().equals("A"))
               customLinkAttachSize=c.getWidth();
         // The center of ULMARKER relative to the UL shape gives the corner offset.
         if (a==0 && c!=null) {
               LxComponent c2 = theGraph.getComponent("ULMARKER");
               if (c2!=null) {
                     customLinkCornerOffsetX = c2.getCenterX()-c.getCenterX();
                     customLinkCornerOffsetY = c2.getCenterY()-c.getCenterY();
               }
         }
         // The center of AMARKER relative to the A shape gives the attachment offset.
         if (a==4 && c!=null) {
               LxComponent c2=theGraph.getComponent("AMARKER");
               if (c2!=null) {
                  customLinkAttachmentOffsetX = c2.getCenterX()-c.getCenterX();
                  customLinkAttachmentOffsetY = c2.getCenterY()-c.getCenterY();
               }
         }
         // Missing names give a null shape and null paints; the painter skips null shapes.
         customLinkShapes[a]=getCustomLinkShapeFromComponent(c);
         customLinkLinePaint[a]=getCustomLinkLinePaintFromComponent(c);
         customLinkFillPaint[a]=getCustomLinkFillPaintFromComponent(c);
      }

      // The minimum segment length is the UL width minus the absolute attachment x offset plus the
      // A width, truncated to int. Example: 30 - |-5| + 12 = 37.
      setMinimumSegmentLength((int)(customLinkSegmentSize-Math.abs(customLinkAttachmentOffsetX)+customLinkAttachSize));

      setCustomLinkTheme(customLinkShapes, customLinkLinePaint, customLinkFillPaint, fromTR);

      // Offsets are set after the theme, since their setters do nothing without one.
      setCustomLinkCornerOffsetX(customLinkCornerOffsetX);
      setCustomLinkCornerOffsetY(customLinkCornerOffsetY);
      setCustomLinkAttachmentOffsetX(customLinkAttachmentOffsetX);
      setCustomLinkAttachmentOffsetY(customLinkAttachmentOffsetY);
      setCustomLinkJointOffset(customLinkJointOffset);


      fireVisualChanged();
      // The scratch graph is emptied and cleaned up after its shapes have been copied out.
      theGraph.removeAll();
      theGraph.cleanUp();
      theGraph = null;
   }

   /**
    * Appends lc's outline to path. Rectangles and circles go through an LxPolyline built from
    * them, path elements through a clone, and groups recurse over their members into the same
    * path; anything else returns false.
    */
   private boolean getCustomLinkShapeFromComponent(LxComponent lc, GeneralPath path, boolean moveShape) {
      LxPathElement pe = null;
      if (lc==null)
            return false;

      if (lc instanceof LxAbstractRectangle) pe = new LxPolyline((LxAbstractRectangle)lc,10.0);
      else if (lc instanceof LxAbstractCircle) pe = new LxPolyline((LxAbstractCircle)lc,10.0);
      else if (lc instanceof LxPathElement) pe = (LxPathElement)lc.clone();
      else if (lc instanceof LxAbstractGroup) {
           LxAbstractGroup g = (LxAbstractGroup)lc;
            // Group members are appended without moving them, so they keep their positions
            // relative to each other.
            for (int m=0 ; m<g.getComponentCount(); ++m)
                  getCustomLinkShapeFromComponent(g.getComponent(m),path,false);
            return true;
      } else
            return false;

      // Top-level shapes are moved to location 0,0, so stored shapes start at the origin.
      if (moveShape)
            pe.setLocation(0,0);
      // Segment data is offset by the element's center to get positions in the path.
      float xl = (float)pe.getCenterX();
      float yl = (float)pe.getCenterY();
      int segCount = pe.getPathSegmentCount();
      for (int seg = 0 ; seg<segCount ; ++seg) {
         int segType = pe.getPathSegmentType(seg);
         float[] coord = pe.getPathSegmentData(seg);
         switch (segType) {
           case PathIterator.SEG_MOVETO: path.moveTo(coord[0]+xl, coord[1]+yl);break;
           case PathIterator.SEG_LINETO: path.lineTo(coord[0]+xl, coord[1]+yl);break;
           case PathIterator.SEG_QUADTO: path.quadTo(coord[0]+xl, coord[1]+yl, coord[2]+xl, coord[3]+yl);break;
           case PathIterator.SEG_CUBICTO: path.curveTo(coord[0]+xl, coord[1]+yl, coord[2]+xl, coord[3]+yl, coord[4]+xl, coord[5]+yl);break;
           case PathIterator.SEG_CLOSE: path.closePath();break;
           default: break;
         }
   }

      return true;
   }

   /**
    * A new path for lc, or null when lc is null or of no supported kind.
    */
   private GeneralPath getCustomLinkShapeFromComponent(LxComponent lc) {
      if (lc==null)
            return null;
      GeneralPath gp = new GeneralPath();
      if (getCustomLinkShapeFromComponent(lc,gp,true))
            return gp;
      return null;
   }

   /**
    * Line color of lc, or of the first member of a group that is an element; null otherwise.
    */
   private Paint getCustomLinkLinePaintFromComponent(LxComponent lc) {
      if (lc instanceof LxElement) return((LxElement)lc).getLineColor();
	    else if (lc instanceof LxAbstractGroup) {
         LxAbstractGroup group = (LxAbstractGroup)lc;
            for (int m = 0 ; m<group.getComponentCount(); ++m) {
            LxComponent member = group.getComponent(m);
	        if (member instanceof LxElement)
                  return ((LxElement)member).getLineColor();
		  }
	  }
	  return null;

   }

   /**
    * Fill paint of lc or of the first element member of a group. Colors and textures are returned
    * as they are; gradients are rebuilt with their points shifted by center minus location, the
    * same shift applied to the shapes; any other paint gives null.
    */
   private Paint getCustomLinkFillPaintFromComponent(LxComponent lc) {
      if (lc==null)
            return null;
      Paint p = null;
	  if (lc instanceof LxAbstractGroup) {
         LxAbstractGroup group = (LxAbstractGroup)lc;
            for (int m = 0 ; m<group.getComponentCount(); ++m) {
            lc = group.getComponent(m);
	        if (lc instanceof LxElement) {
                  p= ((LxElement)lc).getPaint();
                  break;
			 }
		  }
      } else
            p = ((LxElement)lc).getPaint();

		if (p instanceof Color)
			return p;

      if (p instanceof Lx.JLooxGradientPaint) {
         Lx.GradientInfo g = ((Lx.JLooxGradientPaint)p)._info;
         float[] points = new float[] {g._start_x, g._start_y, g._end_x, g._end_y};
        // The shift from the element's location to its center is applied to all four gradient
        // coordinates.
        points[0]=(float)(lc.getCenterX()+points[0]-lc.getX());
        points[1]=(float)(lc.getCenterY()+points[1]-lc.getY());
        points[2]=(float)(lc.getCenterX()+points[2]-lc.getX());
        points[3]=(float)(lc.getCenterY()+points[3]-lc.getY());
         return Lx.getGradientPaint(points[0], points[1], g._fill_color,
                  points[2], points[3], g._line_color, g._cyclic);
		} else if (p instanceof Lx.JLooxRadialGradientPaint) {
         Lx.GradientInfo g = ((Lx.JLooxRadialGradientPaint)p)._info;
         float[] points = new float[] {g._start_x, g._start_y, g._end_x, g._end_y};
        points[0]=(float)(lc.getCenterX()+points[0]-lc.getX());
        points[1]=(float)(lc.getCenterY()+points[1]-lc.getY());
        points[2]=(float)(lc.getCenterX()+points[2]-lc.getX());
        points[3]=(float)(lc.getCenterY()+points[3]-lc.getY());
         return Lx.getRadialGradientPaint(points[0], points[1], g._fill_color,
                  points[2], points[3], g._line_color);
		} else if (p instanceof Lx.JLooxTexturePaint)
			return p;

		return null;
	}

   /**
     * Activates custom link and specifies the shapes and paint to be used when displaying the link.
     * <br>
     * Parameters contain:
     * <p>
     * <b>shapes[]</b>
     * <ul><li>shapes[0]: general path used for upper left corner
     * <li>shapes[1]: general path used for upper right corner
     * <li>shapes[2]: general path used for lower left corner
     * <li>shapes[3]: general path used for lower right corner
     * <li>shapes[4]: general path used for links attachments
     * <li>shapes[5]: general path used for joint (vertices)
     * <li>shapes[6]: general path used for the line between joint and attachments
     * </ul>
     * <b>linePaint[]</b> and
     * <b>fillPaint[]</b>
     * <ul><li>idem shapes, but for respectively line color/fill pattern
     * </ul>
     * </p>
     */
    public void setCustomLinkTheme(GeneralPath[] customLinkShapes, Paint[] customLinkLinePaint, Paint[] customLinkFillPaint) {
        // The public version always uses the shared repository.
        setCustomLinkTheme(customLinkShapes, customLinkLinePaint, customLinkFillPaint, true);
    }

    // fromTR: share the theme through the theme repository
    void setCustomLinkTheme(GeneralPath[] customLinkShapes, Paint[] customLinkLinePaint, Paint[] customLinkFillPaint, boolean fromTR) {
      // Turns the custom flag on before installing the theme.
      setCustomLink(true);
      // Shared: this link's current theme is released before the new one is requested for it.
      if (fromTR) {
        	_themeRepository.releaseTheme(this, _customDrawInfo);
	        _customDrawInfo = _themeRepository.requestTheme(this, customLinkShapes, customLinkLinePaint, customLinkFillPaint);
      } else {
		  // Private: a new CustomDrawInfo holds the given arrays, as used by the preview link in
		  // the customize dialog.
		  _customDrawInfo = new CustomDrawInfo();
		     _customDrawInfo._shapes = customLinkShapes;
		     _customDrawInfo._linePaint = customLinkLinePaint;
		     _customDrawInfo._fillPaint = customLinkFillPaint;
	  }

      // A move event re-snaps the ends and notifies listeners through the superclass; it is
      // skipped while events are muted.
      fireComponentMoved((Point2D) getLocation().clone());
   }

   /**
    * @return an array of general path used for drawing custom link shape
    */
    public GeneralPath[] getCustomLinkShapes () {
      // Theme getters need an active theme, since _customDrawInfo is dereferenced directly.
      return _customDrawInfo._shapes;
   }

   /**
    * @return an array of paints used for drawing custom link line
    */
    public Paint[] getCustomLinkLinePaint () {
      return _customDrawInfo._linePaint;
   }

   /**
    * @return an array of paints used for filling custom link shape
    */
    public Paint[] getCustomLinkFillPaint () {
      return _customDrawInfo._fillPaint;
   }

   /**
     * Activates custom link drawing
     */
    public void setCustomLink (boolean isCustomLink) {
      // Flag only; custom drawing also needs a theme, see isCustomLink.
      this._isCustomLink = isCustomLink;
      fireVisualChanged();
   }

   /**
     * @return true if custom link is to be drawn
     */
    public boolean isCustomLink () {
      return _isCustomLink && _customDrawInfo!=null;
   }

   /**
     * Custom way to paint the link.
     * You have to manage the stroke yourself in the method
     */
    protected void paintUserCustomLink(Graphics2D g) {
   }

   /**
    * True when the segments p2-p1 and p2-p3 meet at a right angle. Differences under 0.001 are
    * snapped to zero before the exact dot-product test. Example: p1 (0,0), p2 (10, 0.0005), p3
    * (10, 20): y1 and x3 snap to 0, so the dot product is 0.
    */
   private boolean areSegmentsOrthogonal (Point2D p1, Point2D p2, Point2D p3) {
      double x1 = p1.getX(), y1 = p1.getY();
      double x2 = p2.getX(), y2 = p2.getY();
      double x3 = p3.getX(), y3 = p3.getY();
      double precision = 0.001;
      if (Math.abs(x1-x2) < precision)
         x1 = 0;
      else
      x1 = x1 - x2;
      if (Math.abs(x3-x2) < precision)
         x3 = 0;
      else
      x3 = x3 - x2;
      if (Math.abs(y1-y2) < precision)
         y1 = 0;
      else
      y1 = y1 - y2;
      if (Math.abs(y3-y2) < precision)
         y3 = 0;
      else
      y3 = y3 - y2;
      if ((x1*x3)+(y1*y3) == 0) {
         return true;
            } else {
         return false;
      }
   }

   /**
    * True when the three points lie on one line, by an exact zero cross product with no tolerance;
    * used to skip joints on straight runs.
    */
   private boolean aligned (Point2D p1, Point2D p2, Point2D p3) {
      double x1 = p1.getX(), x2 = p2.getX(), x3 = p3.getX();
      double y1 = p1.getY(), y2 = p2.getY(), y3 = p3.getY();
      double result = (x1 - x2) * (y1 - y3) - (x1 - x3) * (y1 - y2);
      return result == 0.0;
   }

    // returns the corner shape index (0 to 3) for the corner at p2, -1 if there is none
    private int getCustomLinkCornerIndex (Point2D p1, Point2D p2, Point2D p3) {

      // Classifies the move into p2 (type1) and out of p2 (type2) as r, l, d or u, with y growing
      // downward; 'n' marks a segment on neither axis. A repeated point gives -1.
      int type1, type2;
        type1 = type2 = 'n';
      if (p1.equals(p2) || p2.equals(p3))
         return -1;
      double x1 = p1.getX(), y1 = p1.getY();
      double x2 = p2.getX(), y2 = p2.getY();
      double x3 = p3.getX(), y3 = p3.getY();
      double precision = 0.001;
      if (Math.abs(y1-y2) < precision) {
         if (x1 < x2)
               type1 = 'r';
         else
               type1 = 'l';
      } else if (Math.abs(x1-x2) < precision) {
         if (y1 < y2)
               type1 = 'd';
         else
               type1 = 'u';
      }
      if (Math.abs(y3-y2) < precision) {
         if (x3 > x2)
               type2 = 'r';
         else
               type2 = 'l';
      } else if (Math.abs(x3-x2) < precision) {
         if (y3 > y2)
               type2 = 'd';
         else
               type2 = 'u';
      }
      if ((type1 == 'n') || (type2 == 'n'))
            return -1;
      // Index 0 is the upper-left corner of an L, 1 upper-right, 2 lower-left, 3 lower-right,
      // matching UL, UR, LL and LR. Example: p1 (0,10), p2 (0,0), p3 (10,0) goes up then right,
      // giving 0.
      if (((type1 == 'u') && (type2 == 'r')) || ((type1 == 'l') && (type2 == 'd')))
            return 0;
      if (((type1 == 'r') && (type2 == 'd')) || ((type1 == 'u') && (type2 == 'l')))
            return 1;
      if (((type1 == 'd') && (type2 == 'r')) || ((type1 == 'l') && (type2 == 'u')))
            return 2;
      if (((type1 == 'd') && (type2 == 'l')) || ((type1 == 'r') && (type2 == 'u')))
            return 3;
      return -1;

   }

   /**
    * Releases the theme of this link and stops custom drawing
    */
   public void releaseCustomLinkTheme() {
      // Gives the theme back to the repository, drops it and turns custom drawing off.
      _themeRepository.releaseTheme(this, _customDrawInfo);
      _customDrawInfo = null;
      setCustomLink(false);
      fireVisualChanged();
   }

   /**
    * The theme is released when the link is finalized.
    */
   protected void finalize() throws Throwable {
      releaseCustomLinkTheme();
   }

    /**
 	 * Paints the link with the shapes of its theme
 	 */
    private void paintThemeCustomLink(Graphics2D g) {
      // Drawing bounds are created on first paint and reset to the link's rectangle on later ones,
      // then grown by every decoration drawn below.
      if (_customDrawInfo._customDrawBounds==null)
            _customDrawInfo._customDrawBounds = new Rectangle2DDouble();
      else
            _customDrawInfo._customDrawBounds.setRect(getX(),getY(),getWidth(),getHeight());
      // Decorations are drawn with coordinates relative to the link center cx, cy.
      Point2D points[] = getPathPoints();
      int len = points.length;
      Shape transformedShape = null;
      double cx = getCenterX();
      double cy = getCenterY();
      double angle = 0;
      // Starts from a default BasicStroke, which also makes the cast to BasicStroke below hold.
      g.setStroke(_stdStroke);
      // first convert zoom zoom to boolean:
      Object key = g.getRenderingHint(LxAbstractView.KEY_ZOOMABLE_LINES);
      // Unless the zoomable-lines hint is on, decorations are scaled down when the graphics is
      // zoomed in, to keep their screen size.
      boolean evenIfZoomed = (key!=null)?key.equals(LxAbstractView.VALUE_ZOOM_LINES_ON):false;
      double ratioX=1.0;
	double ratioY=1.0;
      double ratio=1.0;
      if (!evenIfZoomed) {
         // keep the line thickness when the graphics is zoomed
         AffineTransform at = g.getTransform();
         BasicStroke bs = (BasicStroke)g.getStroke();
         // Only when the x scale or x shear exceeds 1, the factor is the stroke width over the x
         // scale (or over the shear when the scale is 0), at least 0.003. Example: width 1 and
         // scale 4 give 0.25, so a 16-unit corner shape is drawn 4 units wide and shows 16 on
         // screen. The stroke is thinned by the same factor.
         if (at.getScaleX()>1 || at.getShearX()>1) {
				double r;
				if (at.getScaleX()!=0) {
					r = bs.getLineWidth() / at.getScaleX();
				} else {
					r = bs.getLineWidth() / at.getShearX();
				}

				if (r<0.003)
					r = 0.003;
				ratioX=r;
				ratioY=r;
				ratio=r;
				g.setStroke(LxAbstractStyle._getStroke((float)r, bs.getEndCap(),
				bs.getLineJoin(), bs.getMiterLimit(), bs.getDashArray(), bs.getDashPhase()));
				transformedShape = null;
			}
      }
    // segment lines (shape 6)
    if (_customDrawInfo._shapes[6] != null) {
         // Line shape 6 is stretched along each segment, shortened by the joint offset at both
         // ends, and rotated to the segment's direction.
         for (int i = 0; i < len; i++) {
            if (i > 0) {
               double pointX1 = points[i - 1].getX() - cx;
               double pointY1 = points[i - 1].getY() - cy;
					   // Example: segment length 100, joint offset 10 and a shape 40 wide give a
					   // scale of 80 / 40 = 2 along the segment.
					   double segLength = Math.sqrt((points[i].getX()-points[i-1].getX())*(points[i].getX()-points[i-1].getX())+
                                        (points[i].getY()-points[i-1].getY())*(points[i].getY()-points[i-1].getY()))-
						            2*_customDrawInfo._customLinkJoinOffset;
					   // Direction in degrees with the same swapped atan2 as the label angle,
					   // minus 90: a segment going right gives atan2(dx, 0) = 90, so 0 and no
					   // rotation.
					   double orient = Math.toDegrees(Math.atan2(points[i].getX()-points[i-1].getX(), points[i].getY()-points[i-1].getY())) - 90;
               double lineLengthNew = _customDrawInfo._shapes[6].getBounds2D().getWidth();
               double lineThicknessNew = _customDrawInfo._shapes[6].getBounds2D().getHeight();
					   double scaleX = segLength / lineLengthNew;
					   // Move to the segment start, rotate, then step in by the joint offset and
					   // up by half the scaled thickness to centre the shape on the line; undone
					   // in reverse order after drawing.
					   g.translate(pointX1, pointY1);
               g.rotate(Math.toRadians(-orient));
					   g.translate(_customDrawInfo._customLinkJoinOffset,-(lineThicknessNew*ratio)/2);
               if (_customDrawInfo._fillPaint[6]!=null ) {
						      g.setPaint(_customDrawInfo._fillPaint[6]);
						      transformedShape = _customDrawInfo._shapes[6].createTransformedShape(AffineTransform.getScaleInstance(scaleX,
                                                                                                     ratio));
						      g.fill(transformedShape);
					   }
               if (_customDrawInfo._linePaint[6]!=null ) {
						      g.setPaint(_customDrawInfo._linePaint[6]);
						      transformedShape = _customDrawInfo._shapes[6].createTransformedShape(AffineTransform.getScaleInstance(scaleX,
                                                                                                     ratio));
						      g.draw(transformedShape);
					   }
               g.translate(-_customDrawInfo._customLinkJoinOffset,lineThicknessNew*ratio/2);
					   g.rotate(Math.toRadians(orient));
					   g.translate(-(pointX1), -(pointY1));
				}
			}
		}

      // corners (shapes 0 to 3) and joints (shape 5)
      int shape = 0;
      // Interior points get a corner shape on orthogonal bends and a joint shape on other bends.
      for (int i = 1; i < len - 1; i++) {
        double coordX = points[i].getX() - cx;
        double coordY = points[i].getY() - cy;

        shape = 0;

         // Manual orthogonal links need a measured right angle; automatic orthogonal links are
         // taken as orthogonal at every point.
         if (((areSegmentsOrthogonal(points[i-1], points[i], points[i+1]) == true) && (getLinkType() ==
                                                           LxAbstractLink.LINK_ORTHOGONAL)) ||
            (getLinkType() == LxAbstractLink.LINK_AUTOMATIC_ORTHOGONAL)) {
				// Bends that are not on the axes give -1 and are skipped.
				shape = getCustomLinkCornerIndex(points[i-1], points[i], points[i+1]);
      		if (shape < 0)
         			continue;

      			transformedShape = (_customDrawInfo._shapes[shape] == null) ? null : _customDrawInfo._shapes[shape].createTransformedShape(AffineTransform.getScaleInstance(ratioX,
                                                                        ratioY));
				if (transformedShape==null)
					continue;
			   double seg1 = Math.sqrt((points[i].getX()-points[i-1].getX())*(points[i].getX()-points[i-1].getX())+
                                (points[i].getY()-points[i-1].getY())*(points[i].getY()-points[i-1].getY()));
			   double seg2 = Math.sqrt((points[i+1].getX()-points[i].getX())*(points[i+1].getX()-points[i].getX())+
							(points[i+1].getY()-points[i].getY())*(points[i+1].getY()-points[i].getY()));
					// A corner is drawn only if both adjoining segments are longer than the
					// shape's larger side. Example: a 16 by 12 shape needs both segments above 16.
					double compTrsW = Math.max(transformedShape.getBounds2D().getWidth(),
							   transformedShape.getBounds2D().getHeight());
                if (transformedShape!=null && seg1>compTrsW && seg2>compTrsW) {
                    Paint fillC = _customDrawInfo._fillPaint[shape];
                    Paint lineC = _customDrawInfo._linePaint[shape];

                     // Offsets centre the shape on the point; the corner offset then moves it with
                     // signs mirrored per corner: UL +x +y, UR -x +y, LL +x -y, LR -x -y.
                     double widthOffset  = transformedShape.getBounds2D().getWidth() / 2;
                    double heightOffset = transformedShape.getBounds2D().getHeight() / 2;
                     switch (shape) {
                        case 0:
                        widthOffset += _customDrawInfo._cornerOffsetX*ratioX;
                        heightOffset += _customDrawInfo._cornerOffsetY*ratioY;
                        break;
                        case 1:
                        widthOffset -= _customDrawInfo._cornerOffsetX*ratioX;
                        heightOffset += _customDrawInfo._cornerOffsetY*ratioY;
                        break;
                        case 2:
                        widthOffset += _customDrawInfo._cornerOffsetX*ratioX;
                        heightOffset -= _customDrawInfo._cornerOffsetY*ratioY;
                        break;
                        case 3:
                        widthOffset -= _customDrawInfo._cornerOffsetX*ratioX;
                        heightOffset -= _customDrawInfo._cornerOffsetY*ratioY;
                        break;
			   }
                    g.translate((coordX - widthOffset), (coordY - heightOffset));
                    if (fillC != null) {
                     g.setPaint(fillC);
                        g.fill(transformedShape);
					}

                    if (lineC != null) {
						  g.setPaint(lineC);
                        g.draw(transformedShape);
					}
			    g.translate(-(coordX - widthOffset), -(coordY - heightOffset));
                    // Drawing bounds grow by the shape's extent around the absolute bend point.
                    _customDrawInfo._customDrawBounds.add(points[i].getX() -
                                                          widthOffset,
                                                          points[i].getY() -
                                                          heightOffset);
                    _customDrawInfo._customDrawBounds.add(points[i].getX() +
                                                          widthOffset,
                                                          points[i].getY() +
                                                          heightOffset);
				}
			} else if (!aligned(points[i - 1], points[i], points[i + 1])) {
			// Joint shape 5 on a bend that is not straight; it is centred on the point and no
			// theme offset is applied.
			shape = 5;
         transformedShape = (_customDrawInfo._shapes[shape] == null) ? null : _customDrawInfo._shapes[shape].createTransformedShape(AffineTransform.getScaleInstance(ratioX,
                                                                       ratioY));
		   if (transformedShape==null)
				continue;

			double widthOffset  = _customDrawInfo._shapes[shape].getBounds2D().getWidth() / 2 * ratioX;
			double heightOffset = _customDrawInfo._shapes[shape].getBounds2D().getHeight() / 2 * ratioY;

			g.translate((coordX - widthOffset), (coordY - heightOffset));

			   if (_customDrawInfo._fillPaint[shape]!=null)
					g.setPaint(_customDrawInfo._fillPaint[shape]);
                g.fill(transformedShape);
   			   if (_customDrawInfo._linePaint[shape]!=null)
					g.setPaint(_customDrawInfo._linePaint[shape]);
                g.draw(transformedShape);
		    g.translate(-(coordX - widthOffset), -(coordY - heightOffset));
				_customDrawInfo._customDrawBounds.add(points[i].getX() -widthOffset, points[i].getY() -heightOffset);
				_customDrawInfo._customDrawBounds.add(points[i].getX() +widthOffset, points[i].getY() +heightOffset);
			}
		}
        // attachments (shape 4) at both ends
        for (int end = 0; end < 2; end++) {
			// end 0 is the first point and end 1 the last. An attachment is drawn only when the
			// path has more than one point.
			int i = end==0?0:len-1;
        // Attachment shape 4 at the first and last point, with coordinates relative to the link
        // center.
        double coordX = points[i].getX() - cx;
        double coordY = points[i].getY() - cy;
         if ((i == 0 || i == len - 1) && (points.length > 1)) {
            shape = 4;
            transformedShape = (_customDrawInfo._shapes[shape] == null) ? null : _customDrawInfo._shapes[shape]
            .createTransformedShape(AffineTransform.getScaleInstance(ratioX,
                                                                     ratioY));
		  	if (transformedShape==null)
				continue;

            // The start attachment uses the first segment's direction minus 90 degrees and the end
            // one the last segment's direction plus 90, so the two are turned half a turn from
            // each other relative to their segments.
            if (i == 0)
					angle = Math.toDegrees(Math.atan2(points[1].getX()-points[0].getX(), points[1].getY()-points[0].getY())) - 90;
            else
                		angle = Math.toDegrees(Math.atan2(points[i].getX()-points[i-1].getX(), points[i].getY()-points[i-1].getY())) + 90;

            double widthOffset  = transformedShape.getBounds2D().getWidth() / 2;
				double heightOffset = transformedShape.getBounds2D().getHeight() / 2;

            // Move to the end, rotate, then centre the shape and apply the attachment offset;
            // undone in reverse order.
            g.translate(coordX, coordY);
				g.rotate(Math.toRadians(-angle));
            g.translate(-(widthOffset+_customDrawInfo._attachmentOffsetX*ratioX), -(heightOffset+_customDrawInfo._attachmentOffsetY*ratioY));
				if (_customDrawInfo._fillPaint[shape]!=null)
					 g.setPaint(_customDrawInfo._fillPaint[shape]);
            g.fill(transformedShape);
				if (_customDrawInfo._linePaint[shape]!=null)
					 g.setPaint(_customDrawInfo._linePaint[shape]);
            g.draw(transformedShape);
				g.translate(widthOffset+_customDrawInfo._attachmentOffsetX*ratioX, heightOffset+_customDrawInfo._attachmentOffsetY*ratioY);
				g.rotate(Math.toRadians(angle));
				g.translate(-coordX, -coordY);
				// bounds of the attachment:
            _customDrawInfo._gpb.reset();

            // Attachment bounds: the shape's rectangle is rebuilt in the scratch path, put through
            // the same moves in absolute coordinates and added to the drawing bounds.
            _customDrawInfo._gpb.moveTo(0,0);

				_customDrawInfo._gpb.lineTo((float)(2*widthOffset), 0);
				_customDrawInfo._gpb.lineTo((float)(2*widthOffset), (float)(2*heightOffset));
				_customDrawInfo._gpb.lineTo(0, (float)(2*heightOffset));

            _customDrawInfo._atgpb.setToIdentity();
            _customDrawInfo._atgpb.translate(points[i].getX(), points[i].getY());
            _customDrawInfo._atgpb.rotate(Math.toRadians(-angle));
            _customDrawInfo._atgpb.translate(-(widthOffset+_customDrawInfo._attachmentOffsetX*ratioX), -(heightOffset+_customDrawInfo._attachmentOffsetY*ratioY));
            _customDrawInfo._gpb.transform(_customDrawInfo._atgpb);

            _customDrawInfo._customDrawBounds.add(_customDrawInfo._gpb.getBounds2D());
			}
		}
	}

///////////////////////////////////////////UTILITY///////////////////////////////////////////////

   static Class classForName(String className) {
      // Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the constructor
      // fails with an error when a nested action class cannot be loaded.
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

///////////////////////////////////////////CUSTOM LINK DIALOG SETTINGS///////////////////////////////////

   public final static String ORTHOGONALIZE_ACTION = "orthogonalize-action";

   /**
    * Toggle between automatic orthogonal and normal; a link of type LINK_ORTHOGONAL is switched to
    * automatic as well.
    */
   final static class OrthogonalizeAction extends LxAbstractToggleAction implements Serializable {
      private final LxAbstractLink link;

      OrthogonalizeAction(LxAbstractLink link) {
         super(ORTHOGONALIZE_ACTION, Resources.get(ORTHOGONALIZE_ACTION, "Orthogonalize"), Resources.get(ORTHOGONALIZE_ACTION, "Orthogonalize this link"), null, Resources.get(ORTHOGONALIZE_ACTION, "Orthogonalize"), Resources.get(ORTHOGONALIZE_ACTION, "Orthogonalize this link"), null, false, true);

         this.link = link;
         // The toggle state follows the link type at creation and again in isEnabled.
         setState(link.getLinkType() == LINK_AUTOMATIC_ORTHOGONAL);
      }

      public void processAction(ActionEvent e) {
         if (link.getLinkType() != LINK_AUTOMATIC_ORTHOGONAL)
               link.setLinkType(LxAbstractLink.LINK_AUTOMATIC_ORTHOGONAL);
         else
               link.setLinkType(LxAbstractLink.LINK_NORMAL);
      }

      /**
       * Refreshes the state from the link whenever enabled-ness is asked for, so the toggle shows
       * the current type.
       */
      public boolean isEnabled() {
         // set link state.
         setState(link.getLinkType() == LINK_AUTOMATIC_ORTHOGONAL);
         // std routine:
         return super.isEnabled();
      }
   }

   public final static String CUSTOMIZE_ACTION = "customize-action";

   /**
    * Theme dialog: a preview link in its own graph carries a private copy of the theme being
    * edited, and Apply or Update copy it to every selected link through the shared repository.
    */
   final static class CustomizeAction extends LxAbstractAction implements Serializable {
      private final static String DIALOG = "theme-dialog", DIALOG_TITLE = "theme-dialogTitle", DIALOG_POPUPMENU_LABEL = "theme-dialogPopupLabel", DIALOG_POPUPMENU_TOOLTIP = "theme-dialogPopupTooltipLabel", DIALOG_FRAME_THEME_TITLE = "theme-dialogFrameThemeTitleLabel", DIALOG_FRAME_THEME_BUTTON = "theme-dialogFrameThemeButtonLabel", DIALOG_FRAME_REMOVETHEME_BUTTON = "theme-dialogFrameRemoveThemeButtonLabel", DIALOG_FRAME_THEME_CHECKBOX = "theme-dialogFrameThemeCheckboxLabel", DIALOG_FRAME_OFFSET_TITLE = "theme-dialogFrameOffsetTitleLabel", DIALOG_FRAME_OFFSETC_LABEL = "theme-dialogFrameOffsetCLabelLabel", DIALOG_FRAME_OFFSETCX_LABEL = "theme-dialogFrameOffsetCXLabelLabel", DIALOG_FRAME_OFFSETCY_LABEL = "theme-dialogFrameOffsetCYLabelLabel", DIALOG_FRAME_OFFSETA_LABEL = "theme-dialogFrameOffsetALabelLabel", DIALOG_FRAME_OFFSETAX_LABEL = "theme-dialogFrameOffsetAXLabelLabel", DIALOG_FRAME_OFFSETAY_LABEL = "theme-dialogFrameOffsetAYLabelLabel", DIALOG_FRAME_JOINT_LABEL = "theme-dialogFrameOffsetJLabelLabel",
      DIALOG_COMMAND_OK = "theme-dialogCommandOkLabel", DIALOG_COMMAND_UPDATE = "theme-dialogCommandUpdateLabel", DIALOG_COMMAND_CANCEL = "theme-dialogCommandCancelLabel", DIALOG_FILE_CHOOSER = "theme-dialogFileChooserLabel";
      /**
       * Graph of the link at action creation; if the link had none, the dialog never opens.
       */
      LxAbstractGraph _graph;
      /**
       * Open dialog, or null; reset when the dialog is hidden.
       */
      DialogFrame dialog;
      /**
       * Preview link, created after the dialog is shown.
       */
      LxLink testLink;
      JPanel offsetPanel;
      JLabel labelCornerOffset, labelCornerOffsetX, labelCornerOffsetY;
      JSlider cornerOffsetXSlider, cornerOffsetYSlider;
      JTextField cornerOffsetXValue, cornerOffsetYValue;
      JLabel labelAttachmentOffset, labelAttachmentOffsetX, labelAttachmentOffsetY;
      JSlider attachmentOffsetXSlider, attachmentOffsetYSlider;
      JTextField attachmentOffsetXValue, attachmentOffsetYValue;
      JLabel labelJointOffset;
      JSlider jointOffsetSlider;
      JTextField jointOffsetValue;
      /**
       * True when the preview link holds a theme; enables the offset controls.
       */
      boolean _themeLoaded;
      private final LxAbstractLink link;

      CustomizeAction(LxAbstractLink link) {
         super(CUSTOMIZE_ACTION, // ACTION_COMMAND
         Resources.get(DIALOG_POPUPMENU_LABEL, "Customize..."), // MENU_ITEM_NAME
         Resources.get(DIALOG_POPUPMENU_TOOLTIP, "Customize this link"), // MENU_ITEM_TOOLTIP
         null, // icon
         true); // showInPopup

         this.link=link;

         _graph = null;
         dialog = null;
         testLink = null;
         _themeLoaded=false;
         _graph=link.getGraph();
      }

      /**
       * The dialog is built later on the event thread.
       */
      public void processAction(ActionEvent e) {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               displayDialog();
            }
         });
      }

      /**
       * Copies the theme and offsets of the first selected object, if it is a link with a theme,
       * into the preview link as a private theme.
       */
      final void updateTestLink() {
         if (_graph==null)
               return;
         // The first selected object is used, which need not be the link this action belongs to.
         LxComponent c = _graph.getSelectedObject(0);
         if (c==null || !(c instanceof LxAbstractLink))
               return;

         LxAbstractLink link = (LxAbstractLink) c;
         if (link.isCustomLink()) {
               GeneralPath[] shapes = link.getCustomLinkShapes();
               Paint[] linePaint = link.getCustomLinkLinePaint();
               Paint[] fillPaint = link.getCustomLinkFillPaint();
               // The preview's previous theme object is dropped before the copy is installed.
               testLink._customDrawInfo=null;
               testLink.setCustomLinkTheme(shapes, linePaint, fillPaint, false);
               testLink.setCustomLinkCornerOffsetX(link.getCustomLinkCornerOffsetX());
               testLink.setCustomLinkCornerOffsetY(link.getCustomLinkCornerOffsetY());
               testLink.setCustomLinkAttachmentOffsetX(link.getCustomLinkAttachmentOffsetX());
               testLink.setCustomLinkAttachmentOffsetY(link.getCustomLinkAttachmentOffsetY());
               testLink.setCustomLinkJointOffset(link.getCustomLinkJointOffset());
               // Sliders are updated after the link; each value is truncated to int and kept
               // within the slider's -100 to 100 range, and the change listeners write any changed
               // value back to the preview link.
               cornerOffsetXSlider.setValue((int)link.getCustomLinkCornerOffsetX());
               cornerOffsetYSlider.setValue((int)link.getCustomLinkCornerOffsetY());
               attachmentOffsetXSlider.setValue((int)link.getCustomLinkAttachmentOffsetX());
               attachmentOffsetYSlider.setValue((int)link.getCustomLinkAttachmentOffsetY());
               jointOffsetSlider.setValue((int)link.getCustomLinkJointOffset());
               testLink.fireVisualChanged();
               _themeLoaded=true;
			} else
               _themeLoaded=false;
      }

      /**
       * Enables or disables every offset control together.
       */
      final void enabled(boolean b) {
         labelCornerOffset.setEnabled(b);
         labelCornerOffsetX.setEnabled(b);
         labelCornerOffsetY.setEnabled(b);
         cornerOffsetXSlider.setEnabled(b);
         cornerOffsetYSlider.setEnabled(b);
         cornerOffsetXValue.setEnabled(b);
         cornerOffsetYValue.setEnabled(b);
         labelAttachmentOffset.setEnabled(b);
         labelAttachmentOffsetX.setEnabled(b);
         labelAttachmentOffsetY.setEnabled(b);
         attachmentOffsetXSlider.setEnabled(b);
         attachmentOffsetYSlider.setEnabled(b);
         attachmentOffsetXValue.setEnabled(b);
         attachmentOffsetYValue.setEnabled(b);
         labelJointOffset.setEnabled(b);
         jointOffsetSlider.setEnabled(b);
         jointOffsetValue.setEnabled(b);
      }

      final void displayDialog() {
         // An open dialog is reused and shown again.
         if (dialog!=null) { // Already opened, show it again:
            enabled(_themeLoaded);
            dialog.center();
            dialog.setVisible(true);
            return;
         }

         if (_graph==null)
               return;

         dialog = new DialogFrame(_graph.getView(0), Resources.get(DIALOG_TITLE, "Link customization"), false);

         LxAbstractView.MDImanagement(dialog.getDialog(), Resources.get(DIALOG_TITLE, "Link customization"));
         // STANDARD CONTAINER:
         JPanel content = new JPanel();
         content.setLayout(new GridBagLayout());

         // THEME OPTION:
         JPanel themePanel = new JPanel();
         content.add(themePanel, new GridBagConstraints(
            0, // column
            0, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets(0, 0, 0, 0), 0, 0));
         themePanel.setLayout(new BorderLayout());
         final TitledBorder border = BorderFactory.createTitledBorder(Resources.get(DIALOG_FRAME_THEME_TITLE, "Theme"));
         border.setBorder(BorderFactory.createEtchedBorder());
         themePanel.setBorder(border);
         // preview view:
         LxAbstractGraph gtest = new LxGraph();
         // Preview view with a preferred size of 200 by 100 and antialiasing on.
         final LxAbstractView vtest = gtest.addView();
         vtest.setPreferredSize(new Dimension(200, 100));
         vtest.setAntialiasingActivated(true);
         themePanel.add(vtest, BorderLayout.NORTH);
         // add bottom options:
         final JCheckBox cb = new JCheckBox(Resources.get(DIALOG_FRAME_THEME_CHECKBOX, "orthogonal"));
         // Starts selected to match the preview link, which is created orthogonal.
         cb.setSelected(true);
         themePanel.add(cb, BorderLayout.CENTER);
         // Switches the preview between orthogonal and normal; Apply and Update copy the chosen
         // type to the selected links.
         cb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
               boolean b = cb.isSelected();
  			if (testLink==null)
            		return;
   		 testLink.setLinkType(b?LINK_ORTHOGONAL:LINK_NORMAL);
               vtest.repaint();
         	}
		});

         JPanel themeButtons = new JPanel();
         themeButtons.setLayout(new FlowLayout());
         themePanel.add(themeButtons, BorderLayout.SOUTH);
         JButton theme = new JButton(Resources.get(DIALOG_FRAME_THEME_BUTTON, "Choose a theme"));
         themeButtons.add(theme);
         theme.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // loads a .jlx theme file into the preview link
               JFileChooser chooser = new JFileChooser(_currentThemeDirectory);
               // The chooser opens in the last directory used.
               chooser.setDialogTitle(Resources.get(DIALOG_FILE_CHOOSER, "File chooser"));
               if (chooser.showOpenDialog(dialog.getDialog()) != JFileChooser.APPROVE_OPTION)
                  return;
               _currentThemeDirectory = chooser.getCurrentDirectory();
			try {
         			InputStream fis = new FileInputStream(chooser.getSelectedFile());
				// Loads the file as a private theme on the preview link; read errors are ignored
				// and leave the preview's theme as it was.
				testLink.setCustomLinkThemeFromJLX(fis, false);
         			fis.close();
         			// The offset controls are enabled only if a theme is now in place.
         			_themeLoaded = testLink.isCustomLink();
         			enabled(_themeLoaded);
         			vtest.repaint();
   		 		}
			catch(Exception exp) {
         			// if error do nothing:
				}
			}
   		 });

         JButton removeTheme = new JButton(Resources.get(DIALOG_FRAME_REMOVETHEME_BUTTON, "Remove theme"));
         themeButtons.add(removeTheme);
         removeTheme.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Removes the preview's theme; Apply then releases the theme of each selected link.
               testLink.releaseCustomLinkTheme();
               _themeLoaded = false;
               enabled(_themeLoaded);
               vtest.repaint();
		}
   		 });

         // OFFSET OPTION:
         offsetPanel = new JPanel();
         content.add(offsetPanel, new GridBagConstraints(
            0, // column
            1, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets(0, 0, 0, 0), 0, 0));
         offsetPanel.setLayout(new GridBagLayout());
         final TitledBorder border2 = BorderFactory.createTitledBorder(Resources.get(DIALOG_FRAME_OFFSET_TITLE, "Offsets"));
         border2.setBorder(BorderFactory.createEtchedBorder());
         offsetPanel.setBorder(border2);

         labelCornerOffset = new JLabel(Resources.get(DIALOG_FRAME_OFFSETC_LABEL, "Corners"));
         labelCornerOffsetX = new JLabel(Resources.get(DIALOG_FRAME_OFFSETCX_LABEL, "X"));
         labelCornerOffsetY = new JLabel(Resources.get(DIALOG_FRAME_OFFSETCY_LABEL, "Y"));
         // Slider range -100 to 100 for every offset; values outside it are clamped when set on a
         // slider.
         cornerOffsetXSlider = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
         cornerOffsetYSlider = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
         cornerOffsetXValue = new JTextField("0", 3);
         cornerOffsetYValue = new JTextField("0", 3);
         offsetPanel.add(labelCornerOffset, new GridBagConstraints(
            0, // column
            0, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.WEST, // fill
            new Insets(0, 0, 0, 0), 0, 0));
         offsetPanel.add(labelCornerOffsetX,
                         new GridBagConstraints(
            0, // column
            1, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.EAST, // anchor
            GridBagConstraints.WEST, // fill
            new Insets(0, 0, 0, 0), 0, 0));
         offsetPanel.add(labelCornerOffsetY,
                         new GridBagConstraints(
            0, // column
            2, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.EAST, // anchor
            GridBagConstraints.WEST, // fill
            new Insets(0, 0, 0, 0), 0, 0));
         offsetPanel.add(cornerOffsetXSlider,
                         new GridBagConstraints(
            1, // column
            1, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(0, 5, 0, 0), 0, 0));
         offsetPanel.add(cornerOffsetYSlider,
                         new GridBagConstraints(
            1, // column
            2, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(0, 5, 0, 0), 0, 0));
         offsetPanel.add(cornerOffsetXValue,
                         new GridBagConstraints(
            2, // column
            1, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(0, 5, 0, 0), 0, 0));
         offsetPanel.add(cornerOffsetYValue,
                         new GridBagConstraints(
            2, // column
            2, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(0, 5, 0, 0), 0, 0));

         // add listeners to group:
         ChangeListener cl = new ChangeListener() {
            // Slider moves show the value in the text field and apply it to the preview.
            public void stateChanged(ChangeEvent evt) {
               JSlider source = (JSlider)evt.getSource();
               int value = source.getValue();
               if (source == cornerOffsetXSlider) {
                  cornerOffsetXValue.setText(value+" ");
                  testLink.setCustomLinkCornerOffsetX(value);
			}
			else if (source == cornerOffsetYSlider) {
                  cornerOffsetYValue.setText(value+" ");
                  testLink.setCustomLinkCornerOffsetY(value);
			}
               testLink.fireVisualChanged();
               vtest.repaint();
		}
		};
         cornerOffsetXSlider.addChangeListener(cl);
         cornerOffsetYSlider.addChangeListener(cl);

         // Enter in a text field sets the slider and the preview to the typed integer, after
         // trimming the space the slider listener appends.
         ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               JTextField source = (JTextField)event.getSource();
               String value = source.getText().trim();
               if (source == cornerOffsetXValue) {
                  cornerOffsetXSlider.setValue(Integer.parseInt(value));
                  testLink.setCustomLinkCornerOffsetX(Integer.parseInt(value));
			}
			else if (source == cornerOffsetYValue) {
                  cornerOffsetYSlider.setValue(Integer.parseInt(value));
                  testLink.setCustomLinkCornerOffsetY(Integer.parseInt(value));
			}
               testLink.fireVisualChanged();
               vtest.repaint();
   		}
   		 };
         cornerOffsetXValue.addActionListener(al);
         cornerOffsetYValue.addActionListener(al);

         // same than above with attachments:

         labelAttachmentOffset = new JLabel(Resources.get(DIALOG_FRAME_OFFSETA_LABEL, "Attachments"));
         labelAttachmentOffsetX = new JLabel(Resources.get(DIALOG_FRAME_OFFSETAX_LABEL, "X"));
         labelAttachmentOffsetY = new JLabel(Resources.get(DIALOG_FRAME_OFFSETAY_LABEL, "Y"));
         attachmentOffsetXSlider = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
         attachmentOffsetYSlider = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
         attachmentOffsetXValue = new JTextField("0", 3);
         attachmentOffsetYValue = new JTextField("0", 3);
         offsetPanel.add(labelAttachmentOffset, new GridBagConstraints(
            0, // column
            3, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.WEST, // fill
            new Insets(0, 0, 0, 0), 0, 0));
         offsetPanel.add(labelAttachmentOffsetX,
                         new GridBagConstraints(
            0, // column
            4, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.EAST, // anchor
            GridBagConstraints.WEST, // fill
            new Insets(0, 0, 0, 0), 0, 0));
         offsetPanel.add(labelAttachmentOffsetY,
                         new GridBagConstraints(
            0, // column
            5, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.EAST, // anchor
            GridBagConstraints.WEST, // fill
            new Insets(0, 0, 0, 0), 0, 0));
         offsetPanel.add(attachmentOffsetXSlider,
                         new GridBagConstraints(
            1, // column
            4, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(0, 5, 0, 0), 0, 0));
         offsetPanel.add(attachmentOffsetYSlider,
                         new GridBagConstraints(
            1, // column
            5, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(0, 5, 0, 0), 0, 0));
         offsetPanel.add(attachmentOffsetXValue,
                         new GridBagConstraints(
            2, // column
            4, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(0, 5, 0, 0), 0, 0));
         offsetPanel.add(attachmentOffsetYValue,
                         new GridBagConstraints(
            2, // column
            5, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets(0, 5, 0, 0), 0, 0));

         // Same pairing of sliders and fields for the attachment offsets.
         ChangeListener cl2 = new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
               JSlider source = (JSlider)evt.getSource();
               int value = source.getValue();
               if (source == attachmentOffsetXSlider) {
                  attachmentOffsetXValue.setText(value+" ");
                  testLink.setCustomLinkAttachmentOffsetX(value);
			}
			else if (source == attachmentOffsetYSlider) {
                  attachmentOffsetYValue.setText(value+" ");
                  testLink.setCustomLinkAttachmentOffsetY(value);
			}
               testLink.fireVisualChanged();
               vtest.repaint();
		}
		};
         attachmentOffsetXSlider.addChangeListener(cl2);
         attachmentOffsetYSlider.addChangeListener(cl2);

         ActionListener al2 = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               JTextField source = (JTextField)event.getSource();
               String value = source.getText().trim();
               if (source == attachmentOffsetXValue) {
                  attachmentOffsetXSlider.setValue(Integer.parseInt(value));
                  testLink.setCustomLinkAttachmentOffsetX(Integer.parseInt(value));
			}
			else if (source == attachmentOffsetYValue) {
                  attachmentOffsetYSlider.setValue(Integer.parseInt(value));
                  testLink.setCustomLinkAttachmentOffsetY(Integer.parseInt(value));
			}
               testLink.fireVisualChanged();
               vtest.repaint();
   		}
   		 };
         attachmentOffsetXValue.addActionListener(al2);
         attachmentOffsetYValue.addActionListener(al2);

         // same than above with joints:

         labelJointOffset = new JLabel(Resources.get(DIALOG_FRAME_JOINT_LABEL, "Joints"));
         jointOffsetSlider = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
         jointOffsetValue = new JTextField("0", 3);
         offsetPanel.add(labelJointOffset, new GridBagConstraints(
            0, // column
            6, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.WEST, // fill
            new Insets(0, 0, 0, 0), 0, 0));
         offsetPanel.add(jointOffsetSlider,
                         new GridBagConstraints(
            1, // column
            7, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.WEST, // fill
            new Insets(0, 5, 0, 0), 0, 0));
         offsetPanel.add(jointOffsetValue,
                         new GridBagConstraints(
            2, // column
            7, // row
            1, // gridwidth
            1, // gridheight
            0, // weightX
            0, // weightY
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.WEST, // fill
            new Insets(0, 5, 0, 0), 0, 0));

         // And for the joint offset.
         ChangeListener cl3 = new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
               JSlider source = (JSlider)evt.getSource();
               int value = source.getValue();
               if (source == jointOffsetSlider) {
                  jointOffsetValue.setText(value+" ");
                  testLink.setCustomLinkJointOffset(value);
			}
               testLink.fireVisualChanged();
               vtest.repaint();
		}
		};
         jointOffsetSlider.addChangeListener(cl3);

         ActionListener al3 = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               JTextField source = (JTextField)event.getSource();
               String value = source.getText().trim();
               if (source == jointOffsetValue) {
                  jointOffsetSlider.setValue(Integer.parseInt(value));
                  testLink.setCustomLinkJointOffset(Integer.parseInt(value));
			}
               testLink.fireVisualChanged();
               vtest.repaint();
   		}
   		 };
         jointOffsetValue.addActionListener(al3);

         // Offset controls start disabled until a theme is loaded.
         enabled(_themeLoaded);

         // BUTTONS:
         JPanel bp = new JPanel();
         bp.setLayout(new FlowLayout());

         content.add(bp,
                     new GridBagConstraints(
            0, // column
            2, // row
            1, // gridwidth
            1, // gridheight
            2, // weightX
            2, // weightY
            GridBagConstraints.CENTER, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets(0, 0, 0, 0), 2, 2));
         JButton ok = new JButton(Resources.get(DIALOG_COMMAND_OK, "Apply"));
         ok.setDefaultCapable(true);
         JButton update = new JButton(Resources.get(DIALOG_COMMAND_UPDATE, "Update"));
         JButton cancel = new JButton(Resources.get(DIALOG_COMMAND_CANCEL, "Close"));
         bp.add(ok);
         bp.add(update);
         bp.add(cancel);
         // Apply is the default button when the dialog is a JDialog.
         if (dialog.getDialog() instanceof JDialog) ((JDialog)dialog.getDialog()).getRootPane().setDefaultButton(ok);

         // Apply copies the preview to every selected link, then hides the dialog.
         ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               LxComponent[] customlinks = _graph.getSelectedObjects();
               LxAbstractLink link;
               for (int i = 0 ; i<customlinks.length ; ++i) {

        if (!(customlinks[i] instanceof LxAbstractLink))
                 continue;

        link=(LxAbstractLink)customlinks[i];

        // No preview theme: the selected link's theme is released.
        if (!testLink.isCustomLink()) {
              link.releaseCustomLinkTheme();
        } else {
              // The theme is shared through the repository first; offsets and minimum segment
              // length follow, since the offset setters need an active theme.
              link.setCustomLinkTheme(testLink.getCustomLinkShapes(), testLink.getCustomLinkLinePaint(), testLink.getCustomLinkFillPaint(), true);
              link.setCustomLinkCornerOffsetX(testLink.getCustomLinkCornerOffsetX());
              link.setCustomLinkCornerOffsetY(testLink.getCustomLinkCornerOffsetY());
              link.setCustomLinkAttachmentOffsetX(testLink.getCustomLinkAttachmentOffsetX());
              link.setCustomLinkAttachmentOffsetY(testLink.getCustomLinkAttachmentOffsetY());
              link.setCustomLinkJointOffset(testLink.getCustomLinkJointOffset());
              link.setMinimumSegmentLength(testLink.getMinimumSegmentLength());
        }
        // The preview's link type is applied in both cases.
        link.setLinkType(testLink.getLinkType());
               }
	    dialog.setVisible(false);
    	}
		});
         // Update does the same as Apply but leaves the dialog open.
         update.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               LxComponent[] customlinks = _graph.getSelectedObjects();
               LxAbstractLink link;
               for (int i = 0 ; i<customlinks.length ; ++i) {
        		if (!(customlinks[i] instanceof LxAbstractLink))
                 	continue;
                 	link=(LxAbstractLink)customlinks[i];
                 	if (!testLink.isCustomLink()) {
                        link.releaseCustomLinkTheme();
                 	} else {
				link.setCustomLinkTheme(testLink.getCustomLinkShapes(),
                                                testLink.getCustomLinkLinePaint(),
                                                testLink.getCustomLinkFillPaint(), true);
				link.setCustomLinkCornerOffsetX(testLink.getCustomLinkCornerOffsetX());
                 link.setCustomLinkCornerOffsetY(testLink.getCustomLinkCornerOffsetY());
				link.setCustomLinkAttachmentOffsetX(testLink.getCustomLinkAttachmentOffsetX());
				link.setCustomLinkAttachmentOffsetY(testLink.getCustomLinkAttachmentOffsetY());
				link.setCustomLinkJointOffset(testLink.getCustomLinkJointOffset());
                        link.setMinimumSegmentLength(testLink.getMinimumSegmentLength());
                 	}
                        link.setLinkType(testLink.getLinkType());
               	}
   		 	}
		});
         cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
    	 		dialog.setVisible(false);
   		 }
		});

         // Hiding the dialog releases the preview's theme and disposes the dialog; the next
         // opening builds a new one.
         dialog.getDialog().addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
				testLink.releaseCustomLinkTheme();
				dialog.dispose();
			dialog = null;
		}
		});
         dialog.getContentPane().add(content);
         dialog.pack();
         dialog.center();
         dialog.setVisible(true);

         // CREATE PREVIEW LINK:
            double dx = vtest.getWidth();
            // The preview is built after the dialog is shown so the view has its real size.
            // Example: a 200 by 100 view gives bends at (66.7, 20), (66.7, 66.7), (133.3, 66.7)
            // and (133.3, 20).
            double dy = vtest.getHeight();
         // Two 20 by 20 rectangles near the top left and top right of the view.
         LxComponent r1 = new LxRectangle(gtest);
         r1.setLocation(10, 10);
         r1.setSize(20, 20);
         LxComponent r2 = new LxRectangle(gtest);
         r2.setLocation(dx - 30, 10);
         r2.setSize(20, 20);
         // The preview link joins handle 6 of the left rectangle to handle 2 of the right one.
         testLink = new LxLink(r1.getHandle(6), r2.getHandle(2));
         // Made orthogonal before the bends are inserted.
         testLink.setLinkType(LxAbstractLink.LINK_ORTHOGONAL);
         testLink.insertPath(dx / 3, 20, 1);
         testLink.insertPath(dx / 3, dy * 2 / 3, 2);
         testLink.insertPath(2 * dx / 3, dy * 2 / 3, 3);
         testLink.insertPath(2 * dx / 3, 20, 4);
         gtest.add(testLink);
         // Copies the selected link's theme, if any, into the preview.
         updateTestLink();
         enabled(_themeLoaded);
         }
      }

////////////////////////////////////////////////LABEL CONFIGURATION DIALOG////////////////////////////////////////

	public final static String LABELSETTINGS_ACTION = "labelsettings-action";

	/**
	 * Label dialog: shows the link's current label settings and, on OK, writes them all back and
	 * refreshes the label.
	 */
	final static class LabelSettingsAction extends LxAbstractAction implements Serializable {
		private final static String DIALOG = "label-dialog", DIALOG_TITLE = "label-dialogTitle"
		, DIALOG_POPUPMENU_LABEL = "label-dialogPopupLabel", DIALOG_POPUPMENU_TOOLTIP = "label-dialogPopupTooltipLabel"
		, DIALOG_FRAME_LABEL_TITLE = "label-dialogFrameLabelTitleLabel", DIALOG_FRAME_LABEL_TEXT = "label-dialogFrameLabelTextLabel", DIALOG_FRAME_LABEL_FONT = "label-dialogFrameLabelFontLabel", DIALOG_FRAME_LABEL_COLOR = "label-dialogFrameLabelColorLabel", DIALOG_FRAME_POSITION_TITLE = "label-dialogFramePositionTitleLabel", DIALOG_FRAME_POSITION_POINT1 = "label-dialogFramePositionPoint1Label", DIALOG_FRAME_POSITION_CENTER = "label-dialogFramePositionCenterLabel", DIALOG_FRAME_POSITION_POINT2 = "label-dialogFramePositionPoint2Label", DIALOG_FRAME_POSITION_SEGMENT = "label-dialogFramePositionSegmentLabel", DIALOG_FRAME_POSITION_VISIBLE = "label-dialogFramePositionVisibleLabel", DIALOG_FRAME_ALIGN_TITLE = "label-dialogFrameAlignmentTitleLabel", DIALOG_FRAME_ALIGN_HORIZONTAL = "label-dialogFrameAlignmentHorizontalLabel", DIALOG_FRAME_ALIGN_VERTICAL = "label-dialogFrameAlignmentVerticalLabel", DIALOG_FRAME_ALIGN_TOP = "label-dialogFrameAlignmentTopLabel", DIALOG_FRAME_ALIGN_CENTERV = "label-dialogFrameAlignmentCenterVLabel", DIALOG_FRAME_ALIGN_BOTTOM = "label-dialogFrameAlignmentBottomLabel", DIALOG_FRAME_ALIGN_LEFT = "label-dialogFrameAlignmentLeftLabel", DIALOG_FRAME_ALIGN_CENTERH = "label-dialogFrameAlignmentCenterHLabel", DIALOG_FRAME_ALIGN_RIGHT = "label-dialogFrameAlignmentRightLabel", DIALOG_FRAME_ALIGN_OFFSET = "label-dialogFrameAlignmentOffsetLabel", DIALOG_FRAME_ADAPT_TITLE = "label-dialogFrameAdaptTitleLabel", DIALOG_FRAME_ADAPT_ORIENTATION = "label-dialogFrameAdaptOrientationLabel", DIALOG_FRAME_ADAPT_READABLE = "label-dialogFrameAdaptReadableLabel", DIALOG_FRAME_ADAPT_FIT = "label-dialogFrameAdaptFitLabel", DIALOG_COMMAND_OK = "label-dialogCommandOkLabel", DIALOG_COMMAND_CANCEL = "label-dialogCommandCancelLabel", DIALOG_ERROR_SEGMENT_NAN = "label-dialogErrorSegmentNANLabel", DIALOG_ERROR_OFFSETX_NAN = "label-dialogErrorOffsetXNANLabel", DIALOG_ERROR_OFFSETY_NAN = "label-dialogErrorOffsetYNANLabel";
		final LxAbstractLink link;

		LabelSettingsAction(LxAbstractLink link) {
			super(LABELSETTINGS_ACTION, // ACTION_COMMAND
			Resources.get(DIALOG_POPUPMENU_LABEL, "Label..."), // MENU_ITEM_NAME
			Resources.get(DIALOG_POPUPMENU_TOOLTIP, "Set label of this object."), // MENU_ITEM_TOOLTIP
			null, // icon
			true); // showInPopup

			this.link=link;
		}

		/**
		 * A new dialog is built on the event thread each time the action runs.
		 */
		public void processAction(ActionEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							final DialogFrame d = new DialogFrame(link.getGraph().getView(0),
									Resources.get(DIALOG_TITLE, "Label Settings"), false);
							LxAbstractView.MDImanagement(d.getDialog(), Resources.get(
									DIALOG_TITLE, "Label Settings"));
							JPanel content = new JPanel();
							content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
////////////////////////////////////LABEL PANEL///////////////////////////////////////////////////////////////////////
							JPanel lpanel = new JPanel();
							content.add(lpanel);
							TitledBorder border = BorderFactory.createTitledBorder(Resources.get(
									DIALOG_FRAME_LABEL_TITLE, "Label"));
							border.setBorder(BorderFactory.createEtchedBorder());
							lpanel.setBorder(border);
							// TEXT FIELD:
							lpanel.add(new JLabel(Resources.get(DIALOG_FRAME_LABEL_TEXT, "Label text : ")));
							// An empty field when the link has no label.
							final JTextField labelText = new JTextField(link.getLabel() == null ? "" : link.getLabel(), 20);
							lpanel.add(labelText);
							// LABEL COLOR:
							lpanel.add(new JLabel(Resources.get(DIALOG_FRAME_LABEL_COLOR, "Color:")));
							final JButton colorButton = new JButton(" ");
							// The button background holds the color being edited.
							colorButton.setBackground(link.getLabelColor() == null ? Color.black : link.getLabelColor());
							colorButton.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									Color c = JColorChooser.showDialog(colorButton,
											Resources.get(DIALOG_FRAME_LABEL_COLOR, "Color:"), colorButton.getBackground());
									if (c != null)
										colorButton.setBackground(c);
								}
							});
							lpanel.add(colorButton);
////////////////////////////////////POSITION PANEL////////////////////////////////////////////////////////////////////
							JPanel ppanel = new JPanel();
							ppanel.setLayout(new GridBagLayout());
							content.add(ppanel);
							TitledBorder border2 = BorderFactory.createTitledBorder(Resources.get(
									DIALOG_FRAME_POSITION_TITLE, "Position"));
							border2.setBorder(BorderFactory.createEtchedBorder());
							ppanel.setBorder(border2);
							// Label position radio buttons
							final int pval = link.getLabelPosition();
							ButtonGroup labpos = new ButtonGroup();
							final JRadioButton pos1 = new JRadioButton(Resources.get(DIALOG_FRAME_POSITION_POINT1,
									"From start point"), pval == LxAbstractLink.LABEL_POSITION_POINT1);
							final JRadioButton posc = new JRadioButton(Resources.get(DIALOG_FRAME_POSITION_CENTER,
									"At center"), pval == LxAbstractLink.LABEL_POSITION_CENTER);
							final JRadioButton pos2 = new JRadioButton(Resources.get(DIALOG_FRAME_POSITION_POINT2,
									"From end point"), pval == LxAbstractLink.LABEL_POSITION_POINT2);
							labpos.add(pos1);
							labpos.add(posc);
							labpos.add(pos2);
							ppanel.add(pos1, new GridBagConstraints(0, 0, 1, 1, 0, 0,
									GridBagConstraints.WEST, GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));
							ppanel.add(posc, new GridBagConstraints(0, 1, 1, 1, 0, 0,
									GridBagConstraints.WEST, GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));
							ppanel.add(pos2, new GridBagConstraints(0, 2, 1, 1, 0, 0,
									GridBagConstraints.WEST, GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));
							// label segment choice:
							SpinnerNumberModel spnmodel;
							// The segment spinner allows 1 to the path's segment count; a path
							// with no segments gets a disabled 0 to 0 spinner.
							if (link.getPathSegmentCount() > 0)
								spnmodel = new SpinnerNumberModel(link.getLabelSegment(), 1,
										link.getPathSegmentCount(), 1);
							else
								spnmodel = new SpinnerNumberModel(0, 0, 0, 1);
							final JSpinner spin = new JSpinner(spnmodel);
							JPanel p1 = new JPanel();
							p1.setLayout(new FlowLayout());
							JLabel l1 = new JLabel(Resources.get(DIALOG_FRAME_POSITION_SEGMENT,
									"Segment :"));
							p1.add(l1);
							spin.setPreferredSize(new Dimension(50, spin.getPreferredSize().height));
							p1.add(spin);
							spin.setEnabled(link.getPathSegmentCount() > 0);
							ppanel.add(p1, new GridBagConstraints(1, 0, 1, 5, 1, 1,
									GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));
							final JCheckBox visibleBox = new JCheckBox(Resources.get(
									DIALOG_FRAME_POSITION_VISIBLE, "Visible"), link.isLabelVisible());
							ppanel.add(visibleBox, new GridBagConstraints(0, 3, 1, 1, 0, 0,
									GridBagConstraints.WEST, GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));

////////////////////////////////////ALIGNMENT PANEL//////////////////////////////////////////////////////////////////
							JPanel apanel = new JPanel();
							apanel.setLayout(new BoxLayout(apanel, BoxLayout.Y_AXIS));
							content.add(apanel);
							TitledBorder border3 = BorderFactory.createTitledBorder(Resources.get(
									DIALOG_FRAME_ALIGN_TITLE, "Alignement"));
							border3.setBorder(BorderFactory.createEtchedBorder());
							apanel.setBorder(border3);
							// vertical alignment
							JPanel va1 = new JPanel();
							va1.setLayout(new FlowLayout(FlowLayout.LEFT));
							va1.add(new JLabel(Resources.get(DIALOG_FRAME_ALIGN_VERTICAL, "Vertical")));
							int aval = link.getLabelVAlign();
							ButtonGroup vAlignGroup = new ButtonGroup();
							final JRadioButton topButton = new JRadioButton(Resources.get(DIALOG_FRAME_ALIGN_TOP, "Top"), aval == LxAbstractLink.LABEL_VALIGN_TOP);
							final JRadioButton vCenterButton = new JRadioButton(Resources.get(DIALOG_FRAME_ALIGN_CENTERV,
									"Center"), aval == LxAbstractLink.LABEL_VALIGN_CENTER);
							final JRadioButton bottomButton = new JRadioButton(Resources.get(DIALOG_FRAME_ALIGN_BOTTOM,
									"Bottom"), aval == LxAbstractLink.LABEL_VALIGN_BOTTOM);
							vAlignGroup.add(topButton);
							vAlignGroup.add(vCenterButton);
							vAlignGroup.add(bottomButton);
							va1.add(topButton);
							va1.add(vCenterButton);
							va1.add(bottomButton);
							apanel.add(va1);
							// horizontal alignment
							JPanel ha1 = new JPanel();
							ha1.setLayout(new FlowLayout(FlowLayout.LEFT));
							ha1.add(new JLabel(Resources.get(DIALOG_FRAME_ALIGN_HORIZONTAL, "Horizontal")));
							aval = link.getLabelHAlign();
							ButtonGroup hAlignGroup = new ButtonGroup();
							final JRadioButton leftButton = new JRadioButton(Resources.get(DIALOG_FRAME_ALIGN_LEFT, "Left"), aval == LxAbstractLink.LABEL_HALIGN_LEFT);
							final JRadioButton hCenterButton = new JRadioButton(Resources.get(DIALOG_FRAME_ALIGN_CENTERH,
									"Center"), aval == LxAbstractLink.LABEL_HALIGN_CENTER);
							final JRadioButton rightButton = new JRadioButton(Resources.get(DIALOG_FRAME_ALIGN_RIGHT,
									"Right"), aval == LxAbstractLink.LABEL_HALIGN_RIGHT);
							hAlignGroup.add(leftButton);
							hAlignGroup.add(hCenterButton);
							hAlignGroup.add(rightButton);
							ha1.add(leftButton);
							ha1.add(hCenterButton);
							ha1.add(rightButton);
							apanel.add(ha1);
							// Offset:
							JPanel alast = new JPanel();
							alast.setLayout(new FlowLayout(FlowLayout.LEFT));
							JLabel xOffsetLabel = new JLabel(Resources.get(DIALOG_FRAME_ALIGN_OFFSET,
									"Offset : "));
							alast.add(xOffsetLabel);
							final JTextField offsetXField = new JTextField("" + link.getLabelOffsetX(), 12);
							alast.add(offsetXField);
							JLabel yOffsetLabel = new JLabel(", ");
							alast.add(yOffsetLabel);
							final JTextField offsetYField = new JTextField("" + link.getLabelOffsetY(), 12);
							alast.add(offsetYField);
							apanel.add(alast);
////////////////////////////////////ADAPTATION PANEL//////////////////////////////////////////////////////////////////
							JPanel adpanel = new JPanel();
							adpanel.setLayout(new BoxLayout(adpanel, BoxLayout.Y_AXIS));
							content.add(adpanel);
							TitledBorder border4 = BorderFactory.createTitledBorder(Resources.get(
									DIALOG_FRAME_ADAPT_TITLE, "Adaptation"));

							border4.setBorder(BorderFactory.createEtchedBorder());
							adpanel.setBorder(border4);
							final JCheckBox readableBox = new JCheckBox(Resources.get(
									DIALOG_FRAME_ADAPT_READABLE, "Always readable"), link.isLabelAlwaysReadable());
							// Always readable applies only to rotated labels, so the box is
							// disabled otherwise and its value is written back only for them.
							readableBox.setEnabled(link.getLabelOrientation()==LxAbstractLink.LABEL_ORIENTATION_ROTATED);
							adpanel.add(readableBox);
							final JCheckBox fitBox = new JCheckBox(Resources.get(DIALOG_FRAME_ADAPT_FIT,
									"Limited to some link offsets"), link.isLabelFitToLink());
							adpanel.add(fitBox);

////////////////////////////////////BUTTONS///////////////////////////////////////////////////////////////////////
							JButton ok = new JButton(Resources.get(DIALOG_COMMAND_OK, "Apply"));
							ok.setDefaultCapable(true);
    		if (d.getDialog() instanceof JDialog)
							((JDialog) d.getDialog()).getRootPane().setDefaultButton(ok);
							JButton cancel = new JButton(Resources.get(DIALOG_COMMAND_CANCEL, "Cancel"));
							JPanel bp = new JPanel();
							bp.setLayout(new FlowLayout(FlowLayout.CENTER));
							bp.add(ok);
							bp.add(cancel);
							content.add(bp);
							// OK applies each setting in turn; a parse error shows a message and
							// keeps the dialog open, but the settings before and after the failing
							// field are still applied.
							ok.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									boolean accepted = true;
									// An empty text keeps the label state with no text; only null
									// removes the label, and this dialog never passes null.
									link.setLabel(labelText.getText());
									link.setLabelColor(colorButton.getBackground());
									// LABEL POSITION
									if (pos1.isSelected()) {
										link.setLabelPosition(LxAbstractLink.LABEL_POSITION_POINT1);
									} else if (posc.isSelected())
										link.setLabelPosition(LxAbstractLink.LABEL_POSITION_CENTER);
									else {
										link.setLabelPosition(LxAbstractLink.LABEL_POSITION_POINT2);
									}
									try {
										// the typed text: the spinner's value keeps its last number whatever is typed
										Integer na = Integer.valueOf(((JSpinner.DefaultEditor) spin.getEditor()).getTextField().getText().trim());
										// setLabelSegment turns out-of-range numbers into 1.
										link.setLabelSegment(na.intValue());
									} catch (NumberFormatException ex) {
										accepted = false;
										JOptionPane.showMessageDialog(d.getDialog(), Resources.get(
												DIALOG_ERROR_SEGMENT_NAN, "Error"));

									}
									// VISIBLE CHECKBOX
									link.setLabelVisible(visibleBox.isSelected());
									// vertical alignment
									if (topButton.isSelected()) {
										link.setLabelVAlign(LxAbstractLink.LABEL_VALIGN_TOP);
									} else if (vCenterButton.isSelected())
										link.setLabelVAlign(LxAbstractLink.LABEL_VALIGN_CENTER);
									else {
										link.setLabelVAlign(LxAbstractLink.LABEL_VALIGN_BOTTOM);
									}
									// horizontal alignment
									if (leftButton.isSelected()) {
										link.setLabelHAlign(LxAbstractLink.LABEL_HALIGN_LEFT);
									} else if (hCenterButton.isSelected())
										link.setLabelHAlign(LxAbstractLink.LABEL_HALIGN_CENTER);
									else {
										link.setLabelHAlign(LxAbstractLink.LABEL_HALIGN_RIGHT);
									}
									try {
										// Offsets are parsed as double; text that is not a number
										// leaves the offset unchanged.
										double dval = Double.valueOf(offsetXField.getText()).doubleValue();
										link.setLabelOffsetX(dval);
									} catch (NumberFormatException ex) {
										accepted = false;
										JOptionPane.showMessageDialog(d.getDialog(), Resources.get(
												DIALOG_ERROR_OFFSETX_NAN, "Error"));

									}
									try {
										double dval = Double.valueOf(offsetYField.getText()).doubleValue();
										link.setLabelOffsetY(dval);
									} catch (NumberFormatException ex) {
										accepted = false;
										JOptionPane.showMessageDialog(d.getDialog(), Resources.get(
												DIALOG_ERROR_OFFSETY_NAN, "Error"));

									}

									if (link.getLabelOrientation()==LxAbstractLink.LABEL_ORIENTATION_ROTATED)
										link.setLabelAlwaysReadable(readableBox.isSelected());
									link.setLabelFitToLink(fitBox.isSelected());
									// One refresh after all setters, since several of them, such
									// as the offsets, alignments and visibility, do not refresh
									// the label themselves.
									link.updateLabel();

									if (accepted)
										d.setVisible(false);
			}
								});
							cancel.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									d.setVisible(false);
		}
							});
							d.getContentPane().add(content);
							d.pack();
							d.center();
							d.setVisible(true);
						}
					});
		}
	}

///////////////////////////////////////////////////START ON BORDER ACTION/////////////////////////////////////////////////

	public final static String STARTONBORDER_ACTION = "toggle-startonborder-enable";

	/**
	 * Toggle for border starts; turning it on first moves each end to handle 0 of its component,
	 * since computeLinkStart moves only handle 0 to the border.
	 */
	final static class StartOnBorderAction extends LxAbstractToggleAction implements Serializable {
		private final LxAbstractLink link;

		StartOnBorderAction(LxAbstractLink link) {
			super(STARTONBORDER_ACTION, "Start on border",
					"Link doesn't start on component border when linked to handle 0",
					null,
					"Start on border",
					"Link starts on component border when linked to handle 0",
					null, false, true);
			this.link=link;
			setState(link.getStartOnBorder());
		}

		public void processAction(ActionEvent e) {
					// before starting on border, link both ends to handle 0 of their components
					if (!link.getStartOnBorder()) {
						LxHandle h1 = link.getHandle1();
						LxHandle h2 = link.getHandle2();
						boolean modified = false;
						if (h1 != null) {
							LxComponent c1 = h1.getComponent();
							// Only components that have a handle 0 are switched.
							if (c1 != null && c1.getHandle(0) != null) {
								h1 = c1.getHandle(0);
								modified = true;
							}
						}
						if (h2 != null) {
							LxComponent c2 = h2.getComponent();
							if (c2 != null && c2.getHandle(0) != null) {
								h2 = c2.getHandle(0);
								modified = true;
							}
						}
						// setHandles applies both new handles at once.
						if (modified)
							link.setHandles(h1, h2);
					}
					// The toggle always flips the flag; turning it off keeps the handle-0 ends.
					link.setStartOnBorder(!link.getStartOnBorder());
		}
	}

	public final static String AUTORECONNECT_ACTION = "toggle-autoreconnect-enable";

	final static class AutoReconnectAction extends LxAbstractToggleAction implements Serializable {
		private final LxAbstractLink link;

		AutoReconnectAction(LxAbstractLink link) {
			super(AUTORECONNECT_ACTION, "Remove auto-reconnection",
					"Link doesn't auto reconnect itself to nearest objects's handles",
					null,
					"Auto reconnect",
					"Link auto reconnect itself to nearest objects's handles",
					null, false, true);
			this.link=link;
			setState(link.isAutoReconnected());
		}

		/**
		 * Flips auto reconnection; setAutoReconnected records the undo edit.
		 */
		public void processAction(ActionEvent e) {
					link.setAutoReconnected(!link.isAutoReconnected());
		}
	}

////////////////////////////////////UNDO EDIT////////////////////////////////////////////////////////////////////
	private static final class AutoReconnectedEdit extends LooxCollapsableEdit {
		private static final String AUTO_RECONNECTED_UNDO = "auto-reconnectedUndo";
		/**
		 * The flag value to set on undo, and the handles in place when the edit was made.
		 */
		private boolean _value;
		private LxHandle _h1, _h2;

		public AutoReconnectedEdit(LxAbstractLink link, boolean oldAutoReconnected) {
			super(link, Resources.get(AUTO_RECONNECTED_UNDO, "auto reconnect"));
			_value = oldAutoReconnected;
			_h1 = link.getHandle1();
			_h2 = link.getHandle2();
		}

		/**
		 * When edits collapse, the value is taken from the other edit.
		 */
		void _setValue(LooxCollapsableEdit e) {

			_value = ((AutoReconnectedEdit) e)._value;
		}

		/**
		 * Sets the stored flag, restores the stored handles when that flag is false, then keeps
		 * the flag it replaced so the next undo or redo flips back.
		 */
		void _undoEdit(boolean undo) {
			LxAbstractLink al = (LxAbstractLink) _getHost();
			boolean oldValue = al.isAutoReconnected();
			// The changes are bracketed by startUndoEdit and cancelUndoEdit, as in the link's own
			// listeners.
			al.startUndoEdit("throw me away!");
			al.setAutoReconnected(_value);
			if (!_value) {
				// restores the handles used before auto reconnection
				al.setHandles(_h1, _h2);
	}
			al.cancelUndoEdit();
			_value = oldValue;

		}
	}
}
