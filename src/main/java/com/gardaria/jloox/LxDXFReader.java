/*
 * Converts a DXF drawing, read line by line as pairs of a group code line and a value line, into
 * components of an LxGraph. convert walks the file's sections in order. The HEADER gives limits
 * and extents, which finalizeHeader turns into affine transforms from drawing to screen
 * coordinates. TABLES fills the layer and line type tables, BLOCKS stores named block definitions
 * in a private graph, and ENTITIES builds lines, polylines, arcs, texts, dimensions and block
 * copies in the target graph, coloring and styling each one from its layer or its own codes. Every
 * parser shares the current line in _line and the converted point in _transformPoint, so nothing
 * can be converted before finalizeHeader has run; main wraps the reader in a small Swing viewer.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * DXF reader allow to read AutoCAD drawing files DXF (Drawing eXchange Format)
 * to internal JLOOX graph (LxGraph object).
 */
public class LxDXFReader {
   /**
    * Source of all lines, opened by open and read one line per readLine call; while it is null
    * there is nothing for readLine to read.
    */
   private RandomAccessFile _fileRead = null;

   /**
    * Current line: testCode, testVarName and the get...Value methods all look only at it, so each
    * parser must call readLine before testing and must not read past a line it still needs.
    */
   private String _line;

   /**
    * Drawing extents from $EXTMAX and $EXTMIN, in raw drawing units; null until a HEADER supplies
    * them or showLimitDialog fills in defaults.
    */
   private XYZobject _extmax;
   private XYZobject _extmin;

   /**
    * Drawing limits from $LIMMAX and $LIMMIN, raw drawing units; when both are known they take
    * precedence over the extents as the scale reference in finalizeHeader.
    */
   private XYZobject _limmax;
   private XYZobject _limmin;

   /**
    * Target screen rectangle; finalizeHeader uses only its width and height to compute the scale.
    * The constructor sets 0..500 on each axis.
    */
   private XYZobject _screenmin;
   private XYZobject _screenmax;

   // rectangle de tracé des extents dans PaperSpace
   private XYZobject _extPaperMin;
   /**
    * Paper space extents from $PEXTMIN and $PEXTMAX; only when both are present do paper space
    * entities get a transform of their own.
    */
   private XYZobject _extPaperMax;

   /**
    * Running count of lines read by readLine, reset to 0 at the start of convert.
    */
   private int       _no_line            = 0;

   /**
    * When true, readLine hands every line it reads to print.
    */
   private boolean   _trigger            = false;
   /**
    * When true and both limits and extents are known, finalizeHeader shifts the transform so the
    * extents' top-left corner lands at the origin.
    */
   private boolean   _resetToOrigin;
   /**
    * Read by generateColorTable: swaps which of DXF colors 0 and 7 is white or black, and turns
    * the lightest gray of the 250..255 ramp black.
    */
   private boolean   _invertBW;
   /**
    * When true, finalizeHeader uses the smaller axis scale for both axes and computeSize scales by
    * the x factor alone.
    */
   private boolean   _keepAspectRatio;

   /**
    * Target graph given to the constructor; entities of the ENTITIES section are added to it.
    */
   private LxGraph   _graph              = null;
   /**
    * _gBlocks holds each named block definition as one component whose user data is its base
    * point; INSERT clones from it. _gBlocksTemp collects one block's entities before they are
    * moved into _gBlocks. Both exist only while convert runs.
    */
   private LxGraph   _gBlocks            = null;
   private LxGraph   _gBlocksTemp        = null;

   /**
    * Static, so the layer table is shared by every reader and outlives convert; a LAYER table with
    * a non-zero count replaces it. Each entry's position in the vector equals the index at which
    * its LxLayers holds its name.
    */
   private static Vector _tableLayers;      // container for Layers objects
   /**
    * Static line type table, replaced each time an LTYPE table is read.
    */
   private static Vector _tableLineStyles;  // container for LineStyle objects

   /**
    * Position of the last layer found, tried first by the next lookup; after a miss it equals the
    * table size, which the cached check rejects.
    */
   private int          _indexLayers = -1; // "cache" for findLayer()

   /**
    * Array of the 256 DXF colors
    */
   private Color[]                 _color;
   /**
    * Model space transform from drawing to screen coordinates, y axis flipped; rebuilt by every
    * finalizeHeader call and replaceable through setAffineTransform.
    */
   private AffineTransform _transformCoord;
   /**
    * Transform for entities with group 67 = 1; it is the same object as _transformCoord when no
    * paper extents are known.
    */
   private AffineTransform _transformPaperCoord;
   /**
    * Output of computeCoordXY, overwritten by every call, so callers copy x and y out before
    * converting another point.
    */
   private Point2D         _transformPoint;

   /**
    * Scratch buffers reused by polyline, arc and dimension parsing: _pointArray holds x,y pairs
    * and _tanArray one bulge per vertex; each entity clears them before filling them.
    */
   private StoreArray      _pointArray;
   private StoreArray      _tanArray;

   /**
    * Widgets of the limit dialog, created on the first showLimitDialog call and reused by later
    * calls.
    */
   private JTabbedPane _panelDXFDialog       = null;

   private JPanel      _panelExtLimitTxt     = null;
   private JPanel      _panelLimitCheck      = null;
   private JPanel      _panelExtLimChoice    = null;
   private JPanel      _panelExtLim          = null;

   /**
    * Min and max corner typed in the limit dialog; on OK the same four values set both the extents
    * and the limits.
    */
   JTextField          _minTxtX;
   JTextField          _minTxtY;
   JTextField          _maxTxtX;
   JTextField          _maxTxtY;

   private JCheckBox   _checkResetToOrigin;
   private JCheckBox   _checkKeepAspectRatio;
   private JCheckBox   _checkInvertBW;

   private JRadioButton _extButton;
   private JRadioButton _limButton;

   boolean                 _useExt               = false;

   /**
    * String copies of the limits and extents as they stood when the dialog last opened.
    */
   String                  _tempLimMinX;
   String                  _tempLimMaxX;
   String                  _tempLimMinY;
   String                  _tempLimMaxY;
   String                  _tempExtMinX;
   String                  _tempExtMaxX;
   String                  _tempExtMinY;
   String                  _tempExtMaxY;

   private JPanel                  _panelDimRect;
   private JPanel                  _panelOptions;

   /**
    * View rectangle fields of the dialog: x and y give _screenmin, width and height are added to
    * it for _screenmax.
    */
   private   JTextField _rectX;
   private   JTextField _rectY;
   private   JTextField _rectW;
   private   JTextField _rectH;

   /**
    * Check boxes of the layer visibility panel built in main, one per view layer in index order.
    */
   static ArrayList _tabCheckBox;

   /**
    * _layersPanel is built on the first use of the layer visibility menu and rebuilt when
    * _updateLayersDialog was set by loading a new file.
    */
   private static JDialog _layersDialog      = null;
   private static JPanel  _layersPanel       = null;
   private static boolean _updateLayersDialog = false;

   // constantes - getFlags
   private static final int NO_VALID         = 0;
   /**
    * Bit flags combined in _test_limext_valid: limits and extents each set their own bit, so
    * LIM_EXT_VALID means both are known.
    */
   private static final int LIM_VALID        = 1;
   private static final int EXT_VALID        = 2;
   private static final int LIM_EXT_VALID    = 3;

   /**
    * Bit 1 of the POLYLINE 70 flags marks a closed polyline.
    */
   private static final int POLY_CLOSED      = 1;

   /**
    * Dimension types held in the low five bits of the DIMENSION 70 code; a type not listed here,
    * including 0, takes the linear branch of readEntities.
    */
   private static final int DIM_ALIGNED      = 1;
   private static final int DIM_ANGULAR      = 2;
   private static final int DIM_DIAMETER     = 3;
   private static final int DIM_RADIUS       = 4;
   private static final int DIM_ANGULAR3     = 5;
   private static final int DIM_ORDIN        = 6;
   private static final int DIM_TYPEMASK     = 31;        // 0b000011111
   private static final int DIM_TYPEORD      = 64;        // 0b001000000

   /**
    * Height, in screen units, to which every dimension text is scaled.
    */
   private static final int DIMENSION_TEXT_HEIGHT = 6;

   private static final int BLOCK_WITH_ATTRIB = 2;

   // Empty String
   private static final String emptyString = new String("");

   // which of limits (1) and extents (2) were found in the header
   private int _test_limext_valid = NO_VALID;

   /**
    * Layer table entry: the DXF color index used for BYLAYER entities, an LxLayers with only this
    * entry's own index turned on and named, and the name of the layer's line type.
    */
   class Layer {
      int colorNumber;
      LxLayers lxLayers;
      String lineStyleName;

      public Layer(int colorNumber, LxLayers lxLayers, String lineStyleName) {
         this.colorNumber   = colorNumber;
         this.lxLayers      = lxLayers;
         this.lineStyleName = lineStyleName;
      }
   }

   /**
    * Named line type whose dash lengths come from the LTYPE 49 codes, already scaled by 10 when
    * they are added.
    */
   class LineStyle {
      String name;
      
      Vector   dots  = null;
      float[]  fdots = null;

      LineStyle(String name, String text) {
         this.name = name;
      }

      /**
       * Dashes are gathered in a Vector while the table is read because their count is not known
       * in advance.
       */
      public void addDot(float fvalue) {
         if (dots == null)
            dots = new Vector();
         dots.add(new Float(fvalue));
      }

      /**
       * On first use the gathered dashes become a float array and the Vector is dropped, so later
       * calls reuse the array; a style without dashes sets setLineDashes(0) on the element.
       */
      public void apply(LxElement element) {
         if (fdots == null && dots != null) {
            fdots = new float[dots.size()];
            for (int i = 0; i < dots.size(); i++)
               fdots[i] = ((Float) dots.get(i)).floatValue();
            dots = null;
         }
         if (fdots != null)
            element.setLineDashes(fdots);
         else
            element.setLineDashes(0);
      }
   }

   /**
    * Growable array of doubles whose capacity grows in steps equal to its initial size; clear only
    * resets the count, so the storage is kept between entities.
    */
   class StoreArray {
      int _sizeMax;
      int _currentSize;
      /**
       * Growth step, fixed to the initial capacity.
       */
      int _granularity;
      double    _array[];

      public StoreArray(int sizeMax) {
         _sizeMax = sizeMax;
         _currentSize = 0;
         _granularity = sizeMax;
         _array = new double[sizeMax];
      }

      /**
       * Grows by one step when full: starting at 200 the capacity goes 200, 400, 600, with the old
       * values copied over each time.
       */
      public void addValue(double value) {
         double tempArray[];

         if (_currentSize >= _sizeMax) {
            int newSize = ((_sizeMax / _granularity) + 1) * _granularity;
            tempArray = new double[newSize];
            for (int i = 0; i < _sizeMax; i++)
               tempArray[i] = _array[i];
            _array = tempArray;
            _sizeMax = newSize;
         }

         _array[_currentSize] = value;
         _currentSize++;
      }

      /**
       * Stores two values at once and grows when fewer than two free slots remain: with 199 of 200
       * used it grows to 400 before writing.
       */
      public void addValue(double value1, double value2) {
         double tempArray[];

         if (_currentSize >= _sizeMax - 1) {
            int newSize = ((_sizeMax / _granularity) + 1) * _granularity;
            tempArray = new double[newSize];
            for (int i = 0; i < _sizeMax; i++)
               tempArray[i] = _array[i];
            _array = tempArray;
            _sizeMax = newSize;
         }

         _array[_currentSize] = value1;
         _array[_currentSize + 1] = value2;
         _currentSize += 2;
      }

      public void clear() {
         _currentSize = 0;
      }

      /**
       * Copies the stored values into coords, which must hold at least getSize() entries.
       */
      public void copy(double[] coords) {
         for (int i = 0; i < _currentSize; i++)
            coords[i] = _array[i];
      }

      public int getSize() {
         return _currentSize;
      }

      public double getValue(int index) {
         return _array[index];
      }
   }

   /**
    * NUM_ARC_SEGMENTS: Nombre de "segments" dans lequel ont divise un arc.
    * Valeur par defaut 180
    */
   private static final int NUM_ARC_SEGMENTS = 180;

   /**
    * Keeps the target graph and sets defaults: a 500 by 500 screen, reset to origin, black and
    * white inversion and kept aspect ratio all on, and two 200-slot buffers. Transforms and colors
    * are built later by finalizeHeader, which convert calls before reading anything.
    */
   public LxDXFReader(LxGraph graph) {
      _graph = graph;

      _screenmin = new XYZobject(0.0f, 0.0f, 0.0f);
      _screenmax = new XYZobject(500.0f, 500.0f, 500.0f);

      _resetToOrigin    = true;
      _invertBW         = true;
      _keepAspectRatio  = true;

      _pointArray = new StoreArray(200);
      _tanArray = new StoreArray(200);
      _color = null;
   }

   /**
    * Adds a text scaled to the fixed dimension height, dividing the width by the same ratio so
    * proportions stay: a default text 12 high and 40 wide becomes 6 by 20. The text is centered on
    * the given point and then rotated by rot.
    */
   void addTextToDimension(LxGroup g, double textOfsX, double textOfsY, String str, double rot) {
      LxText text = new LxText();

      text.setText(removeTextTags(str));

      double factorTextSize = text.getHeight() / DIMENSION_TEXT_HEIGHT;
      text.setHeight(DIMENSION_TEXT_HEIGHT);
      text.setWidth(text.getWidth() / factorTextSize);

      text.setCenter(textOfsX, textOfsY);
      text.rotate(rot);
      g.add(text);
   }

   /**
    * Closes the DXF file.
    */
   public void close() {
      // Nothing is closed before a file was opened. An IOException only reaches print.
      try {
         if (_fileRead != null)
            _fileRead.close();
      } catch (IOException exception) {
         print("constructor IOException");
      }
   }

   /**
    * Model space shortcut; the converted point is left in _transformPoint.
    */
   void computeCoordXY(float _x, float _y) {
      computeCoordXY(_x, _y, false);
   }

   /**
    * The result is left in _transformPoint. paperSpace selects the paper space transform (group 67 =
    * 1).
    */
   void computeCoordXY(float _x, float _y, boolean paperSpace) {
      // The transform writes into the same point object it reads from, so the input coordinates
      // are replaced by the screen ones.
      _transformPoint.setLocation(_x, _y);
      if (paperSpace)
         _transformPaperCoord.transform(_transformPoint, _transformPoint);
      else
         _transformCoord.transform(_transformPoint, _transformPoint);
   }

   /**
    * Turns a polyline segment with a bulge into points along an arc from (fx,fy) to (sx,sy). The
    * bulge is the tangent of a quarter of the included angle, so the angle is 4·atan(bulge), and
    * the center lies on the chord's perpendicular bisector at chord·(1−b²)/(4b) from its midpoint.
    * Returns start, inner and end points as x,y pairs, or null when fewer than two points would
    * result.
    */
   public double[] computeDXFArc(double fx, double fy, double sx, double sy, double bulge) {
      int numSegments = NUM_ARC_SEGMENTS;
      // The sign is kept in reverse so that bulge can be used as a plain magnitude below.
      int reverse = bulge < 0 ? -1 : 1;
      bulge = Math.abs(bulge);

      // compute circle center
      double fcx, fcy, alpha;
      // A positive bulge gives a negative rotation angle and a negative bulge a positive one; the
      // center offset takes the matching side of the chord in each case.
      if (reverse > 0) {
         fcx = fx + (sx - fx) / 2 + ((sy - fy) * ((1 - bulge * bulge) / (2 * bulge))) / 2;
         fcy = fy + (sy - fy) / 2 - ((sx - fx) * ((1 - bulge * bulge) / (2 * bulge))) / 2;
         alpha = -4 * Math.atan(bulge);
      } else {
         fcx = fx + (sx - fx) / 2 - ((sy - fy) * ((1 - bulge * bulge) / (2 * bulge))) / 2;
         fcy = fy + (sy - fy) / 2 + ((sx - fx) * ((1 - bulge * bulge) / (2 * bulge))) / 2;
         alpha = 4 * Math.atan(bulge);
      }

      // divide alpha in numSegment
      if (bulge == 1.0)
         numSegments = 18;
      else if (alpha > Math.PI)
         numSegments /= 4;
      else if (alpha > Math.PI / 2)
         numSegments /= 2;

      // Point count follows the swept degrees: bulge 1 gives 19·180/360 = 9.5, so 9 points; bulge
      // 0.4142 (a 90° arc) keeps 180 segments and gives 181·90/360, so 45 points.
      int num = (int) Math.abs((numSegments + 1) * Math.toDegrees(alpha) / 360);

      // compute size points table
      if (num <= 1)
         return null;

      // alpha becomes the angle between consecutive points, num−1 steps in all: 180° over 8 steps
      // is 22.5° for the half circle.
      alpha /= (num - 1);

      // create and initialize points
      double[] points = new double[num * 2];

      // rotation complexe matrix
      double[] rotMat = new double[4];
      // Rotation by one step: [cos −sin; sin cos].
      rotMat[0] = Math.cos(alpha);
      rotMat[1] = -1.0 * Math.sin(alpha);
      rotMat[2] = -1.0 * rotMat[1];
      rotMat[3] = rotMat[0];

      // Both ends are set to the exact given points, so rounding in the repeated rotation never
      // moves them.
      points[0] = fx;
      points[1] = fy;
      points[(num - 1) * 2] = sx;
      points[num * 2 - 1] = sy;

      // Each inner point is the previous one rotated one step about the center, so rounding errors
      // add up along the arc but the ends stay exact.
      for (int i = 1; i < num - 1; i++) {
         double dX = (points[(i - 1) * 2] - fcx);
         double dY = (points[(i - 1) * 2 + 1] - fcy);

         points[i * 2] = fcx + (dX * rotMat[0]) + (dY * rotMat[1]);
         points[i * 2 + 1] = fcy + (dX * rotMat[2]) + (dY * rotMat[3]);
      }

      return points;
   }

   /**
    * Converts a length such as a radius, text height or line width to screen units with the scale
    * of the chosen space. With the aspect ratio kept, finalizeHeader has made both factors equal
    * in size, so x is used; otherwise the larger one: with scales 2 and 3, a size of 4 becomes 12.
    */
   float computeSize(float size, boolean paperSpace) {
      double transx;
      double transy;

      if (paperSpace) {
         // The y scale is negative because the transform flips the y axis, hence the absolute
         // value.
         transx = _transformPaperCoord.getScaleX();
         transy = Math.abs(_transformPaperCoord.getScaleY());
      } else {
         transx = _transformCoord.getScaleX();
         transy = Math.abs(_transformCoord.getScaleY());
      }
      if (_keepAspectRatio)
         return (float) (size * transx);
      else
         return (float) (size * (transx > transy ? transx : transy));
   }

   /**
    * Converts the DXF file in a JLOOX graph. The resulting JLOOX graph must be
    * passed to the constructor when the object is created.
    */
   public boolean convert() {
      return convert(null);
   }

   /**
    * Converts the DXF file in a JLOOX graph. The resulting JLOOX graph must be
    * passed to the constructor when the object is created.
    * 
    * @param owner
    *           Owner frame of limit dialog; no dialog is shown when null
    * @return true if the end of the DXF file was reached
    */
   public boolean convert(JFrame owner) {
      // Block graphs are created per conversion and dropped at the end, so blocks never carry over
      // from one file to the next.
      _gBlocks = new LxGraph();
      _gBlocksTemp = new LxGraph();
      boolean end = false;
      _no_line = 0;
      // No extents or limits carry over from an earlier file, and a file without a HEADER section
      // is read with the transforms of none.
      _extPaperMax = null;
      _extPaperMin = null;
      _extmax = null;
      _extmin = null;
      _limmax = null;
      _limmin = null;
      _test_limext_valid = NO_VALID;
      finalizeHeader();

      // Style listeners stay off while components are created in bulk and are switched back on
      // after the loop, whether it ends normally or through an exception.
      Lx.setStyleListenerActivated(false);
      _graph._isReading = true;

      try {
         // Top-level scan: each pass reads one line and acts only on a "  0" code followed by
         // SECTION or EOF. A section name follows a "  2" code, and each section reader consumes
         // lines up to its ENDSEC.
         while (!end) {
            readLine();
            if (testCode("  0")) {
               readLine();
               if (testVarName("SECTION")) {
                  print("found SECTION");
                  readLine();
                  if (testCode("  2")) {
                     readLine();
                     if (testVarName("HEADER")) {
                        // readHeader stores the raw limits and extents; the optional dialog may
                        // override them before finalizeHeader builds the transforms from them.
                        readHeader();

                        // show and hide dialog
                        if (owner != null) {
                           // Cancelling the dialog stops reading with end false, so convert
                           // returns false and nothing past the header is read. A dialog number
                           // that does not parse throws, which the catch below also turns into a
                           // false result.
                           if (showLimitDialog(owner) == false) {
                              end = false;
                              break;
                           }
                        }
                        // Runs again now that the header is known. The bit flags only gain bits,
                        // and the dialog fills both limits and extents, so after a confirmed
                        // dialog both bits are set.
                        finalizeHeader();

                        // positions extents
                        if (_extmin != null) {
                           computeCoordXY(_extmin.x, _extmax.y);
                        }

                        // positions limits
                        if (_limmin != null) {
                           computeCoordXY(_limmin.x, _limmax.y);
                        }
                     } else if (testVarName("TABLES")) {
                        readTables();
                     } else if (testVarName("BLOCKS")) {
                        readBlocks();
                     } else if (testVarName("ENTITIES")) {
                        // Its return value is not checked here; an INSERT whose block is missing
                        // is simply left out.
                        readEntities(_graph);
                     }
                  }
               } else if (testVarName("EOF")) {
                  print("EOF TROUVE");
                  end = true;
               }
            }
         }
      } catch (Exception exception) {
         // Any exception ends reading with end false, including the EOFException readLine throws
         // when the data stops before the EOF marker.
         exception.printStackTrace();
      }

      Lx.setStyleListenerActivated(true);
      _gBlocks = null;
      _gBlocksTemp = null;
      _graph._isReading = false;
      return end;
   }

   /**
    * Builds the model and paper transforms from whatever limits and extents are known, then
    * regenerates the color table. The model scale maps the limits, or without limits the extents,
    * onto the screen size: a 1000 by 1000 screen and limits (0,0)-(420,297) give 2.381 and 3.367,
    * both 2.381 once the aspect ratio is kept. With neither known the scale stays 1 and only y is
    * flipped.
    */
   void finalizeHeader() {
      // Bits are only added here; convert clears them before each new file.
      if ((_limmin != null) && (_limmax != null))
         _test_limext_valid |= LIM_VALID;
      if ((_extmin != null) && (_extmax != null))
         _test_limext_valid |= EXT_VALID;

      double transx = 1.0;
      double transy = 1.0;
      double offsetx = 0.0;
      double offsety = 0.0;
      double wScr = _screenmax.x - _screenmin.x;
      double hScr = _screenmax.y - _screenmin.y;

      // NO_VALID keeps the unit scale; when both are known, the limits set the scale and the
      // extents only the offset.
      switch (_test_limext_valid) {
         case LIM_VALID:

            transx = wScr / (_limmax.x - _limmin.x);
            transy = hScr / (_limmax.y - _limmin.y);
            offsetx = 0.0;
            offsety = 0.0;
            break;
         case EXT_VALID:

            transx = wScr / (_extmax.x - _extmin.x);
            transy = hScr / (_extmax.y - _extmin.y);
            offsetx = 0.0;
            offsety = 0.0;
            break;
         case LIM_EXT_VALID:

            transx = wScr / (_limmax.x - _limmin.x);
            transy = hScr / (_limmax.y - _limmin.y);

            // Offset from the limits' top-left corner to the extents' top-left corner; subtracting
            // it below puts (extmin.x, extmax.y) at the origin.
            if (_resetToOrigin) {
               offsetx = _extmin.x - _limmin.x;
               offsety = _extmax.y - _limmax.y;
            } else {
               offsetx = 0.0;
               offsety = 0.0;
            }
      }

      // Both axes take the smaller factor so shapes keep their proportions and the drawing fits
      // the screen along its tighter axis.
      if (_keepAspectRatio) {
         if (transx < transy)
            transy = transx;
         else
            transx = transy;
      }

      // compute coordinate transformation
      _transformCoord = new AffineTransform();
      // Created here, which is why computeCoordXY can only be used after the first finalizeHeader
      // call.
      _transformPoint = new Point2D.Double();
      // The negative y scale turns the drawing's upward y axis into the screen's downward one. The
      // translates below act on points before the scale and move the top-left corner (limmin.x,
      // limmax.y) to the origin: with the example above, (0,297) maps to (0,0) and (420,0) to
      // (1000,707.1).
      _transformCoord.scale(transx, -transy);
      if (_limmax != null)
         _transformCoord.translate(-_limmin.x, -_limmax.y);
      else if (_extmax != null)
         _transformCoord.translate(-_extmin.x, -_extmax.y);
      // The offsets are non-zero only when both limits and extents are known; in the other cases
      // this translate moves nothing.
      if (_resetToOrigin)
         _transformCoord.translate(-offsetx, -offsety);

      // compute paper space coordinate transformation
      _transformPaperCoord = new AffineTransform();
      transx = 1.0;
      transy = 1.0;
      offsetx = 0.0;
      offsety = 0.0;
      // Paper space gets a scale of its own only when both paper extents were read; its top-left
      // corner (pextmin.x, pextmax.y) is moved to the origin in the same way.
      if ((_extPaperMax != null) && (_extPaperMin != null)) {
         transx = wScr / (_extPaperMax.x - _extPaperMin.x);
         transy = hScr / (_extPaperMax.y - _extPaperMin.y);
         offsetx = 0.0;
         offsety = 0.0;

         if (_keepAspectRatio) {
            if (transx < transy)
               transy = transx;
            else
               transx = transy;
         }
         _transformPaperCoord.scale(transx, -transy);
         _transformPaperCoord.translate(-_extPaperMin.x, -_extPaperMax.y);
      } else {
         // Si extension en PaperSpace non definie , on utilise l'espace définit par
         // l'affinetransform d'object
         _transformPaperCoord = _transformCoord;
      }

      // Установка аффинного преобразования пользователем
      setUserAffineTransform();
      // Rebuilt on every call so a value of _invertBW changed in the dialog takes effect before
      // entities are colored.
      generateColorTable();
   }

   /**
    * Looks a layer up by name, first at the cached index, then by a linear scan that leaves
    * _indexLayers at the match. The name is read from the entry's LxLayers at the entry's own
    * table index, matching how readTables names them. Returns null when no table was read or no
    * name matches; names compare case-sensitively.
    */
   Layer findLayer(String layerName) {
      if (_tableLayers == null) {
         print(new StringBuffer("findLayer name=").append(layerName).append(
               "  _tableLayers == null").toString());
         return null;
      }
      try {
         // A run of entities on the same layer is answered here without scanning.
         if (_indexLayers != -1 && _indexLayers < _tableLayers.size()) {
            Layer layer = (Layer) _tableLayers.get(_indexLayers);
            String name = layer.lxLayers.getLayerName(_indexLayers);
            if (name.equals(layerName))
               return layer;
         }
         // After a miss the loop ends with _indexLayers equal to the size, which the cached check
         // above rejects on the next call.
         for (_indexLayers = 0; _indexLayers < _tableLayers.size(); _indexLayers++) {
            Layer layer = (Layer) _tableLayers.get(_indexLayers);
            String name = layer.lxLayers.getLayerName(_indexLayers);
            if (name.equals(layerName))
               return layer;
         }
      } catch (ArrayIndexOutOfBoundsException exception) {
         print(new StringBuffer("findLayer name=").append(layerName).append(
               "  ArrayIndexOutOfBoundsException").toString());
         return null;
      }
      return null;
   }

   /**
    * The first style with that name wins; none is found before an LTYPE table was read.
    */
   LineStyle findLineStyle(String lineStyleName) {
      for (int i = 0; _tableLineStyles != null && i < _tableLineStyles.size(); i++) {
         LineStyle lineStyle = (LineStyle) _tableLineStyles.get(i);
         if (lineStyle.name.equals(lineStyleName))
            return lineStyle;
      }
      return null;
   }

   /**
    * Fills the 256 DXF color indices: 1 to 6 are the primary colors, 0 and 7 are black and white
    * swapped by _invertBW, 8 and 9 grays, 10 to 249 a hue ring and 250 to 255 a gray ramp.
    */
   void generateColorTable() {
      int i, j, v, c;
      if (_color == null)
         _color = new Color[256];

      if (_invertBW)
         _color[0] = Color.white;
      else
         _color[0] = Color.black;

      _color[1] = Color.red;
      _color[2] = Color.yellow;
      _color[3] = Color.green;
      _color[4] = Color.cyan;
      _color[5] = Color.blue;
      _color[6] = Color.magenta;

      if (_invertBW)
         _color[7] = Color.black;
      else
         _color[7] = Color.white;

      _color[8] = Color.gray;
      _color[9] = Color.lightGray;

      // From 10 to 249 the tens part picks the hue in steps of 1/24 and the units digit lowers
      // saturation and brightness together: 10 is hue 1/24 at 1.0, 15 the same hue at 0.5, and 249
      // hue 1.0, the same as hue 0, at 0.1.
      for (i = 10; i < _color.length - 6; i++) {
         j = i / 10;
         v = 10 - (i % 10);
         _color[i] = Color.getHSBColor(j / 24.0f, v / 10.0f, v / 10.0f);
      }

      for (i = 0; i < 6; i++) {
         // Gray levels with integer division: 51, 91, 132, 173, 214 and 255. With inversion the
         // last one, 255, becomes 0, so index 255 turns black.
         c = (i * 204 / 5) + 51;
         if (_invertBW) {
            if (c == 0)
               c = 0;
            else if (c >= 255)
               c = 0;
         }
         _color[i + 250] = new Color(c, c, c);
      }
   }

   /**
    * gets the AffineTransform used to convert the DXF coordinate to JLOOX
    * coordinates
    */
   public AffineTransform getAffineTransform() {
      // null until the first finalizeHeader call, which convert makes before reading.
      return _transformCoord;
   }

   /**
    * gets the DXF value for EXTMAX.
    * 
    */
   public float[] getExtMax() {
      // Needs the extents to be set, by a HEADER section or by showLimitDialog.
      return new float[] { _extmax.x, _extmax.y, _extmax.z };
   }

   /**
    * gets the DXF value for EXTMIN.
    * 
    */
   public float[] getExtMin() {
      return new float[] { _extmin.x, _extmin.y, _extmin.z };
   }

   /**
    * Parses the current line with surrounding blanks trimmed; a missing or unparsable value gives
    * NaN, which callers test with Float.isNaN to mean that the value was not given.
    */
   float getFloatValue() {
      try {
         if (_line != null) {
            return Float.parseFloat(_line.trim());
         } else {
            return Float.NaN;
         }

      } catch (NumberFormatException exception) {
         return Float.NaN;
      }
   }

   /**
    * Same as getFloatValue but returns int values
    */
   int getIntValue() {
      // 0 when the line is missing or not an integer, which for color codes reads as color 0.
      try {
         if (_line != null) {
            return Integer.parseInt(_line.trim());
         } else {
            return 0;
         }

      } catch (NumberFormatException exception) {
         return 0;
      }
   }

   /**
    * gets the DXF value for LIMMAX.
    * 
    */
   public float[] getLimMax() {
      return new float[] { _limmax.x, _limmax.y, _limmax.z };
   }

   /**
    * gets the DXF value for LIMMIN.
    * 
    */
   public float[] getLimMin() {
      return new float[] { _limmin.x, _limmin.y, _limmin.z };
   }

   /**
    * Returns the current line as it is, padding included, so names keep any blanks around them.
    */
   String getNameValue() {
      return _line;
   }

   /**
    * gets the user value for the screen maximum coordinates.
    * 
    */
   public float[] getScreenMax() {
      return new float[] { _screenmax.x, _screenmax.y, _screenmax.z };
   }

   /**
    * gets the user value for the screen minimum coordinates.
    * 
    */
   public float[] getScreenMin() {
      return new float[] { _screenmin.x, _screenmin.y, _screenmin.z };
   }

   /**
    * @param args
    *           the command line arguments
    */
   public static void main(String[] args) {
      // Demo viewer: a frame with a scrollable view, menus to open a DXF file, save it as JLX,
      // print, zoom and toggle layers, and a status bar that shows the name of the clicked
      // component.
      final JFrame frame = new JFrame();
      final JScrollPane scrollPane = new JScrollPane();

      final LxGraph graph = new LxGraph();
      final LxView view = (LxView) graph.addView();

      // set up status bar
      final JLabel infoLabel = new JLabel(" ");

      // configure scrollbars
      final JScrollBar hBar = scrollPane.getHorizontalScrollBar();
      final JScrollBar vBar = scrollPane.getVerticalScrollBar();
      hBar.setUnitIncrement(10);
      vBar.setUnitIncrement(10);

      // Main code
      view.setEditMode(LxAbstractView.EDITOR_MODE);
      view.setZoomLines(false);

      // Reader set up for a 1000 by 1000 target rectangle; the limit dialog shown by convert can
      // still change these values.
      final LxDXFReader reader = new LxDXFReader(graph);
      reader.setScreenMin(0, 0, 0);
      reader.setScreenMax(1000.0f, 1000.0f, 0);
      reader.setKeepAspectRatio(true);
      reader.setResetToOrigin(true);

      // add view in scrollPane
      view.setPreferredSize(new Dimension(1280, 1024));
      scrollPane.getViewport().add(view);
      scrollPane.setPreferredSize(new Dimension(600, 500));
      frame.getContentPane().add(scrollPane, "Center");

      // Create menus
      JMenuBar menuBar = new JMenuBar();

      JMenu fileMenu = new JMenu("File");
      JMenuItem openItem = new JMenuItem("Open as DXF...");
      fileMenu.add(openItem);
      openItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = new JFileChooser();
            if (fileChooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
               return;
            // The graph is detached from the view while it is cleared and refilled, and reattached
            // at the end whether or not the conversion succeeded.
            view.setGraph(null);
            graph.removeAll();
            reader.open(fileChooser.getSelectedFile().getPath());

            // Only a read that reached EOF sizes the view to the graph, publishes one view layer
            // per table entry with the entry's name, and marks the layer panel for rebuilding.
            if (reader.convert(frame)) {
               view.setPreferredSize(view.getSize());
               view.setGraph(graph);
               view.fitToGraph(100, 100);

               LxDXFReader._updateLayersDialog = true;

               LxLayers resultLayers = new LxLayers();
               // Same loop as registerLayers, with a guard for files that had no LAYER table.
               for (int i = 0; LxDXFReader._tableLayers != null && i < LxDXFReader._tableLayers.size(); i++) {
                  Layer layer = (Layer) LxDXFReader._tableLayers.get(i);

                  resultLayers.setLayer(i, true);
                  resultLayers.setLayerName(i, layer.lxLayers.getLayerName(i));
               }
               view.setLayers(resultLayers);
            }
            reader.close();
            view.setGraph(graph);
         }
      });

      JMenuItem saveItem = new JMenuItem("Save as JLX...");
      fileMenu.add(saveItem);
      saveItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = new JFileChooser();
            if (fileChooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
               return;
            graph.save(fileChooser.getSelectedFile().getPath());
         }
      });
      fileMenu.add(new JSeparator());
      ((LxAbstractAction) view.getAction("print-view-dialog")).addTo(fileMenu);
      fileMenu.add(new JSeparator());
      JMenuItem quitItem = new JMenuItem("Quit");
      fileMenu.add(quitItem);
      quitItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            System.exit(0);
         }
      });

      // Zoom menu
      JMenu zoomMenu = new JMenu("Zoom");
      Action[] actions = new Action[] { view.getAction("zoom-in-graph"),
            view.getAction("zoom-out-graph"),
            null,
            view.getAction("zoom-graph-12"),
            view.getAction("zoom-graph-25"),
            view.getAction("zoom-graph-50"),
            view.getAction("zoom-graph-75"),
            view.getAction("zoom-graph-100"),
            view.getAction("zoom-graph-150"),
            view.getAction("zoom-graph-200"),
            view.getAction("zoom-graph-400"),
            view.getAction("zoom-graph-800"), };
      for (int i = 0; i < actions.length; i++)
         if (actions[i] == null)
            zoomMenu.add(new JSeparator());
         else
            ((LxAbstractAction) actions[i]).addTo(zoomMenu);

      // Options menu
      JMenu optionsMenu = new JMenu("Options");
      ((LxAbstractAction) view.getAction("toggle-antialiasing")).addTo(optionsMenu);
      ((LxAbstractAction) view.getAction("toggle-zoom-lines")).addTo(optionsMenu);
      optionsMenu.add(new JSeparator());
      JMenuItem visibilityItem = new JMenuItem("Layers visibility...");
      optionsMenu.add(visibilityItem);

      visibilityItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Built on first use and rebuilt only after a new file set _updateLayersDialog;
            // otherwise the earlier panel and its check boxes are shown again.
            if (_layersPanel == null || _updateLayersDialog) {
               _tabCheckBox = new ArrayList();
               LxLayers resultLayers = view.getLayers();
               // With a non-zero row count GridLayout works out the columns itself: 10 layers give
               // 5 rows and 2 columns; with fewer than 2 layers the row count is 0 and the single
               // column rule applies.
               final JPanel panel = new JPanel(new GridLayout(resultLayers.getLayerCount() / 2, 1));
               for (int i = 0; i < resultLayers.getLayerCount(); i++) {
                  JCheckBox check = new JCheckBox(resultLayers.getLayerName(i), true);
                  _tabCheckBox.add(i, check);
                  // Each check box gets its own listener bound to the view.
                  check.addActionListener(new DXFLayerCheckListener(view));
                  panel.add(check);
                  check.setVisible(true);
               }

               // Build the scrollpane
               JComponent comp = new JScrollPane(panel);
               comp.setPreferredSize(new Dimension(200, 400));

               _updateLayersDialog = false;

               _layersPanel = new JPanel(new BorderLayout());
               _layersPanel.add(comp, BorderLayout.CENTER);
               JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
               JButton selectAllButton = new JButton("Select all");
               JButton deselectAllButton = new JButton("Deselect all");
               selectAllButton.addActionListener(new DXFShowAllLayersListener(view));
               buttonPanel.add(selectAllButton);
               buttonPanel.add(deselectAllButton);
               deselectAllButton.addActionListener(new DXFHideAllLayersListener(view));

               _layersPanel.add(buttonPanel, BorderLayout.SOUTH);
            }
            JOptionPane.showMessageDialog(frame, _layersPanel, "Displayed layers",
                  JOptionPane.PLAIN_MESSAGE, null);
         }
      });
      // Help menu
      JMenu helpMenu = new JMenu("Help");
      JMenuItem aboutItem = new JMenuItem("About...");
      helpMenu.add(aboutItem);

      aboutItem.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            JOptionPane.showMessageDialog(
                  null,
                  "JLOOX DXF Reader - Version 1.0\n" +
                        "This application reads DXF files and transforms them in JLOOX files.\n" +
                        "For more information:\nUSA: www.vendor.example\nEurope: www.vendor.example\n" +
                        "Copyright Example Vendor 1999", "About this demo", JOptionPane.INFORMATION_MESSAGE);
         }
      });
      // Append menus to Menu Bar.
      menuBar.add(fileMenu);
      menuBar.add(zoomMenu);
      menuBar.add(optionsMenu);
      menuBar.add(helpMenu);
      frame.setJMenuBar(menuBar);

      // Handler closing app
      frame.addWindowListener(new DXFWindowCloser(frame));

      // Info Label
      view.addMouseListener(new MouseListener() {
         public void mouseClicked(MouseEvent e) {
            // Shows the name of the component under the click in the status bar; a click on empty
            // space leaves the label unchanged.
            LxComponent c = view.getLxComponentAt(e.getPoint());
            if (c != null) {
               String info = new StringBuffer("Name : ").append(c.getName()).toString();
               c.getLayers();
               infoLabel.setText(info);
            }
         }
         public void mouseEntered(MouseEvent e) {
         }
         public void mouseExited(MouseEvent e) {
         }
         public void mousePressed(MouseEvent e) {
         }
         public void mouseReleased(MouseEvent e) {
         }
      });
      // Toolbars
      // Top toolbar
      JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
      // Add zoom-in button
      ((LxAbstractAction) view.getAction("zoom-in-graph")).addTo(toolBar);
      // Add zoom-out button
      ((LxAbstractAction) view.getAction("zoom-out-graph")).addTo(toolBar);

      // Add toolbars to frames
      frame.getContentPane().add(BorderLayout.NORTH, toolBar);

      // Bottom toolbar
      final JToolBar statusBar = new JToolBar(JToolBar.HORIZONTAL);
      statusBar.add(infoLabel);
      frame.getContentPane().add(BorderLayout.SOUTH, statusBar);

      frame.setTitle("JLOOX DXF Reader");
      frame.pack();
      frame.setVisible(true);
   }

   /**
    * Opens a DXF file.
    * 
    * @param fileName name of the DXF file to be opened.
    */
   public void open(String fileName) {
      // A file that cannot be opened is only reported through print, and _fileRead keeps its
      // earlier value.
      try {
         _fileRead = new RandomAccessFile(fileName, "r");
      } catch (FileNotFoundException fe) {
         print("constructor FileNotFoundException");
      } catch (IOException exception) {
         print("constructor IOException");
      }
   }

   void print(String str) {
   }

   /**
    * ATTRIB section
    */
   void readAttributes(int defaultColor) {
      // Reads the ATTRIB entities that follow an INSERT with attributes, up to SEQEND, and makes
      // an LxText for _graph from each attribute that has a point and non-empty text. An
      // attribute's own color 0 to 255 wins; otherwise defaultColor, passed by the INSERT, is
      // used.
      XYZobject point1 = null;
      // 256 stands for BYLAYER and makes the text fall back to defaultColor.
      int textColor = 256;

      int spaceCode;
      int end = 0;
      float angle = Float.NaN;
      float heightTxt = Float.NaN;
      float scale = Float.NaN;
      boolean paperSpace = false;
      String txt = null;
      print("ATTRIB SECTION");
      try {
         // Scans line by line until SEQEND; lines that are neither ATTRIB nor SEQEND are skipped.
         while (end == 0) {
            readLine();
            if (testVarName("ATTRIB")) {
               // Reset for each attribute so values of one ATTRIB never leak into the next.
               point1 = null;
               txt = null;
               angle = Float.NaN;
               heightTxt = Float.NaN;
               scale = Float.NaN;

               readLine();

               // Code and value loop: each branch reads its value, then the readLine at the bottom
               // fetches the next code, stopping at the "  0" that begins the next entity.
               while (!testCode("  0")) {
                  if (testCode(" 10")) {
                     // readVarXYZ consumes the 10 code's value, the 20 code and its value, so the
                     // bottom readLine fetches the code after the point.
                     point1 = readVarXYZ('0', false, true, paperSpace);
                  } else if (testCode(" 40")) {
                     readLine();
                     heightTxt = getFloatValue();

                     // Height converted to screen units with the scale of the entity's space.
                     heightTxt = computeSize(heightTxt, paperSpace);

                  } else if (testCode(" 50")) {
                     readLine();
                     angle = getFloatValue();

                  } else if (testCode(" 41")) {
                     readLine();
                     scale = getFloatValue();

                  } else if (testCode(" 62")) {
                     readLine();
                     textColor = getIntValue();

                  } else if (testCode(" 67")) {
                     readLine();
                     spaceCode = getIntValue();
                     paperSpace = (spaceCode == 1 ? true : false);

                  } else if (testCode("  1")) {
                     readLine();
                     txt = getNameValue();

                  } else if (testCode("  2")) {
                     readLine();

                  } else if (testCode("  8")) {
                     readLine();

                  } else {
                     readLine();
                  }
                  readLine();
               }

               if (point1 != null && txt != null && !txt.equals("")) {
                  LxText text = new LxText(_graph);
                  text.setText(removeTextTags(txt));
                  // The location is the text's top-left corner, so subtracting the height puts the
                  // text above the insertion point on the downward screen y axis.
                  text.setLocation(point1.x, point1.y - heightTxt);

                  // Redimensionnement de la taille du texte
                  if (!Float.isNaN(heightTxt)) {
                     // Ratio of the default height to the wanted one; dividing the width by it
                     // keeps proportions: default 12 high, wanted 6, so the width halves.
                     double factorTextSize = text.getHeight() / heightTxt;
                     text.setHeight(heightTxt);
                     text.setWidth(text.getWidth() / factorTextSize);
                  }
                  // Rotation du texte
                  if (!Float.isNaN(angle)) {
                     // Converts the degrees of code 50 to radians and subtracts them from a full
                     // turn, rotating about the insertion point.
                     text.rotate(2 * Math.PI - Math.PI * angle / 180, point1.x, point1.y);
                  }
                  if (!Float.isNaN(scale)) {
                     text.setScale(scale, scale);
                  }
                  // Color setting
                  if (textColor >= 0 && textColor < 256) {
                     setObjectColor(text, null, textColor, false);
                  } else {
                     setObjectColor(text, null, defaultColor, false);
                  }
               }
            } else if (testVarName("SEQEND")) {
               print("SEQEND");
               end = 1;
            }
         }
      } catch (IOException exception) {
         print("Exception in readAttrib function");
      }
   }

   /**
    * Reads each BLOCK of the BLOCKS section into _gBlocks under its 2 or 3 name, with its screen
    * base point as user data. A block of several entities becomes one group, a block of one entity
    * is stored as that entity, and an empty block is not stored. Blocks already stored are
    * skipped, which lets the section be read a second time to pick up blocks that insert blocks
    * defined after them.
    */
   void readBlocks() {
      String blockName = null;
      XYZobject basePoint = null;
      int readAgain = 0;

      int retry = 0;

      print("BLOCKS SECTION");
      try {
         // Start of the section, kept so the whole section can be read again.
         long sectionStart = _fileRead.getFilePointer();
         while (true) {
            int blockEnd = 0;
            readLine();

            if (testVarName("BLOCK")) {
               // Header loop, one line at a time, up to the "  0" that begins the block's first
               // entity.
               while (blockEnd == 0) {
                  readLine();
                  // testVarName compares whole lines, so these codes match only when written
                  // exactly as "  2", " 70" and so on.
                  if (testVarName("  2") || testVarName("  3")) {
                     readLine();
                     blockName = getNameValue();
                  } else if (testVarName(" 70")) {
                     readLine();
                  } else if (testVarName(" 10")) {
                     // Base point in screen coordinates, the same space as the block's entities,
                     // so INSERT can place copies by subtracting it.
                     basePoint = readVarXYZ('0', false, true, false);
                     // Prend en compte le repere pour connaitre le point d'insertion dans le
                     // bloc
                  } else if (testCode(" 67")) {
                     readLine();
                  } else if (testVarName("  1")) {
                     readLine();
                  } else if (testVarName("  0")) {
                     // A block already stored is not read again; its entity lines are skipped by
                     // the outer scan until the next BLOCK or ENDSEC.
                     if (_gBlocks.getComponent(blockName) == null) {
                        // readEntities returns false when an INSERT names a block that is not
                        // stored yet. Such a block is left out, and readAgain asks for one more
                        // pass at ENDSEC.
                        if (readEntities(_gBlocksTemp)) {
                           if (_gBlocksTemp.getComponentCount() > 0) {
                              if (_gBlocksTemp.getComponentCount() > 1) {
                                 LxGroup group = new LxGroup();
                                 // The loop ends only once _gBlocksTemp is empty, so it relies on
                                 // group.add moving the component out of the temporary graph.
                                 while (_gBlocksTemp.getComponentCount() > 0) {
                                    group.add(_gBlocksTemp.getComponent(0));
                                 }
                                 group.setName(blockName);
                                 _gBlocks.add(group);
                                 group.setUserData(basePoint);

                              } else {
                                 LxComponent c = _gBlocksTemp.getComponent(0);
                                 c.setName(blockName);
                                 _gBlocks.add(c);
                                 c.setUserData(basePoint);
                              }
                           }
                        } else {
                           // a referenced block is not read yet: read the section again
                           if (readAgain == 0 && retry == 0)
                              readAgain = 1;
                        }
                        // Emptied for the next block, which also drops the entities of a block
                        // that was left out.
                        _gBlocksTemp.removeAll();
                     }
                     blockName = null;
                     blockEnd = 1;
                  } else {
                     readLine();
                  }
               }
            }
            if (testVarName("ENDSEC")) {
               // At most one extra pass is made: readAgain is only set while retry is still 0.
               if (readAgain != 0) {
                  // Back to the section start with retry set, so every block not yet stored is
                  // read once more.
                  _fileRead.seek(sectionStart);
                  readAgain = 0;
                  retry = 1;
               } else {
                  print("ENDSEC");
                  return;
               }
            }
         }
      } catch (IOException exception) {
         print("readBlocks IOException");
      }
   }

   /**
    * Reads the entities of an ENTITIES section or of a block and puts their
    * LxComponent equivalents into the given graph. Used by readBlocks &
    * convert functions.
    * 
    * @param graph
    *           A LxGraph where the read objects are put
    * @return false if a referenced block is missing or an I/O error occurred,
    *         else true.
    */
   boolean readEntities(LxGraph graph) {
      // Parses entities until ENDSEC or ENDBLK and builds one component per supported type in
      // graph. Each type has a code and value loop that stops on the "  0" code of the next
      // entity, so the next pass reads that entity's name. Name, layers, color and line style are
      // applied in one place at the end of each pass. Lines that name no known type are skipped
      // one at a time.
      int bulgeCount = 0;
      // Set by the ARC or CIRCLE test below: true for ARC, false for CIRCLE.
      boolean complexObject = true;

      int end = 0;
      int error = 0;
      boolean filled = false;

      int objectColorNumber = 256; // "BYLAYER" color by default
      int mirrorX = 0;
      int mirrorY = 0;
      int spaceCode;
      boolean paperSpace = false;
      int hasAttributes = 0;

      float sx;
      float sy;
      float ex;
      float ey;

      float rotationAngle;
      float fScaleX;
      float fScaleY;

      String entityName = null;
      String lineStyleName = null;
      String layerName = null;

      print("ENTITIES SECTION");
      try {
         while (end == 0) {
            // Set by the branch that built something; the post-processing at the end of the pass
            // runs only when it is non-null.
            LxComponent component = null;

            // attributes of the current entity
            entityName = null;
            lineStyleName = null;
            layerName = null;
            objectColorNumber = 256;
            filled = false;
            paperSpace = false;
            mirrorX = 0;
            mirrorY = 0;
            hasAttributes = 0;

            rotationAngle = 0.0f;
            fScaleX = 1.0f;
            fScaleY = 1.0f;

            readLine();

            // INSERT: places a copy of a stored block at the insert point with scale, mirroring
            // and rotation, then reads its attributes when code 66 announces them.
            if (testVarName("INSERT")) {
               readLine();
               XYZobject insertPoint = null;

               while (!testCode("  0")) {
                  if (testCode(" 10")) {
                     insertPoint = readVarXYZ('0', false, true, paperSpace);
                  } else if (testCode(" 2")) {
                     readLine();
                     entityName = getNameValue();
                  } else if (testCode(" 41")) {
                     readLine();
                     fScaleX = getFloatValue();
                     // A negative scale marks a mirror on that axis; its magnitude is kept as the
                     // scale factor.
                     if (fScaleX < 0)
                        mirrorX = 1;
                     fScaleX = Math.abs(fScaleX);
                  } else if (testCode(" 42")) {
                     readLine();
                     fScaleY = getFloatValue();
                     if (fScaleY < 0)
                        mirrorY = 1;
                     fScaleY = Math.abs(fScaleY);
                  } else if (testCode(" 43")) {
                     readLine();
                  } else if (testCode(" 50")) {
                     readLine();
                     rotationAngle = getFloatValue();
                  } else if (testCode(" 62")) {
                     readLine();
                     objectColorNumber = getIntValue();
                  } else if (testCode(" 67")) {
                     readLine();
                     spaceCode = getIntValue();
                     paperSpace = (spaceCode == 1 ? true : false);
                  } else if (testCode("  8")) {
                     readLine();
                     layerName = getNameValue();
                  } else if (testCode(" 66")) {
                     readLine();
                     // 66 = 1 means ATTRIB entities follow this INSERT, ending with SEQEND.
                     int hasAttrib = getIntValue();
                     if (hasAttrib == 1)
                        hasAttributes = 1;
                  } else {
                     readLine();
                  }
                  readLine();
               }
               if (entityName != null) {
                  // Only stored blocks can be inserted; a missing one sets error, so the caller
                  // sees false.
                  LxComponent comp = _gBlocks.getComponent(entityName);
                  if (comp != null) {
                     XYZobject basePoint = (XYZobject) comp.getUserData();

                     Point2D objLoc = comp.getLocation();

                     // The stored definition stays untouched; the clone is what goes into graph.
                     LxComponent b = (LxComponent) comp.clone();

                     if (b instanceof LxGroup) {
                        // Unwrap groups that hold a single component
                        if (((LxGroup) b).getComponentCount() == 1) {
                           LxComponent d = ((LxGroup) b).getComponent(0);
                           ((LxGroup) b).ungroup();
                           b = d;
                        }
                     }
                     // The clone's copy of the base point is cleared from its user data.
                     b.setUserData(null);

                     graph.add(b);

                     // Size taken before moving, then multiplied by the scale factors below.
                     Dimension2D bSize = b.getSize();
                     if (basePoint == null) {
                        // block without base point
                        computeCoordXY(0, 0);
                        // Without a base point, the block's offset from the screen position of the
                        // drawing origin is scaled and added to the insert point.
                        b.setLocation(insertPoint.x + fScaleX * (b.getX() - _transformPoint.getX()), insertPoint.y
                              + fScaleY * (b.getY() - _transformPoint.getY()));
                     } else {
                        // Scaled offset from the base point: a block at (120,80) with base
                        // (100,100), inserted at (300,300) with scale 2, lands at (340,260).
                        b.setLocation(insertPoint.x + fScaleX * (objLoc.getX() - basePoint.x), insertPoint.y
                              + fScaleY * (objLoc.getY() - basePoint.y));
                     }

                     b.setSize(bSize.getWidth() * fScaleX, bSize.getHeight() * fScaleY);

                     // Mirroring flips the shape, then reflects its center about the insert point:
                     // a center x of 340 with insert x 300 moves to 260. Components that are not
                     // LxSymmetrical are not mirrored.
                     if (mirrorX != 0) {
                        if (b instanceof LxSymmetrical) {
                           ((LxSymmetrical) b).mirror();
                           double posX = b.getCenterX();
                           b.setCenterX(posX + 2.0 * (insertPoint.x - posX));
                        }
                     }
                     if (mirrorY != 0) {
                        if (b instanceof LxSymmetrical) {
                           ((LxSymmetrical) b).flip();
                           double posY = b.getCenterY();
                           b.setCenterY(posY + 2.0 * (insertPoint.y - posY));
                        }
                     }
                     // Degrees of code 50 turned into negative radians, rotating about the insert
                     // point.
                     if (rotationAngle != 0.0f) {
                        if (b instanceof LxRotatable) {
                           ((LxRotatable) b).rotate(-Math.toRadians(rotationAngle), insertPoint.x, insertPoint.y);
                        }
                     }
                     b.setName(entityName);
                     component = b;
                     // Attributes take the INSERT's own color; for BYLAYER (256) they take the
                     // layer's color, or 256 again when the layer is unknown.
                     if (hasAttributes == 1) {
                        if (objectColorNumber != 256)
                           readAttributes(objectColorNumber);
                        else {
                           Layer layer = findLayer(layerName);
                           readAttributes(layer != null ? layer.colorNumber : objectColorNumber);
                        }
                     }
                     // Back to BYLAYER, so the post-processing below colors the copy from its
                     // layer, or leaves its colors when it has no layer.
                     objectColorNumber = 256;
                  } else {
                     error = 1;
                  }
               }
            } else if (testVarName("POLYLINE")) {
               // bulgeCount counts the vertices that carry a bulge. When it is 0, the vertices form a
               // plain polyline.
               bulgeCount = 0;
               // Bit 1 of polyFlags closes the polyline; the width starts at 1 screen unit.
               int polyFlags = 0;
               float width = 1f;
               readLine();
               while (!testCode("  0")) {
                  if (testCode(" 10")) {
                     // The POLYLINE's own 10 point is read and dropped; only the VERTEX entities
                     // give geometry.
                     readVarXYZ('0', false, true, paperSpace);
                  } else if (testCode("  2")) {
                     readLine();
                     entityName = getNameValue();

                  } else if (testCode("  8")) {
                     readLine();
                     layerName = getNameValue();

                  } else if (testCode(" 62")) {
                     readLine();
                     objectColorNumber = getIntValue();

                  } else if (testCode(" 70")) {
                     readLine();
                     polyFlags = getIntValue();

                  } else if (testCode(" 67")) {
                     readLine();
                     spaceCode = getIntValue();
                     paperSpace = (spaceCode == 1 ? true : false);

                  } else if (testCode(" 40")) {
                     readLine();
                     width = getFloatValue();
                     // Width in screen units, clamped to 1..8: 0.2 becomes 1 and 20 becomes 8.
                     width = computeSize(width, paperSpace);
                     if (width > 8.0f)
                        width = 8.0f;
                     else if (width < 1.0f)
                        width = 1.0f;
                  } else if (testCode("  6")) {
                     readLine();
                     lineStyleName = getNameValue();
                  } else {
                     readLine();
                  }
                  readLine();
               }
               // One x,y pair per vertex goes to _pointArray and one bulge per vertex to
               // _tanArray, so both are indexed by vertex.
               _pointArray.clear();
               _tanArray.clear();
               float bulge = 0.0f;
               // Reads VERTEX entities until SEQEND; after each vertex loop _line sits on a "  0"
               // code, so the next readLine gets the next entity name.
               while (true) {
                  readLine();
                  if (testVarName("VERTEX")) {
                     XYZobject lineTo = null;
                     boolean hasBulge = false;
                     readLine();
                     while (!testCode("  0")) {
                        if (testCode(" 10")) {
                           lineTo = readVarXYZ('0', false, true, paperSpace);
                        } else if (testCode(" 42")) {
                           readLine();
                           // Only the first 42 code of a vertex counts.
                           if (hasBulge == false) {
                              bulgeCount++;
                              hasBulge = true;
                              bulge = getFloatValue();
                           }

                        } else if (testCode(" 70")) {
                           readLine();

                        } else
                           readLine();

                        readLine();
                     }
                     // a vertex without bulge is stored with a bulge of 0
                     if (!hasBulge) {
                        _tanArray.addValue(0.0);
                     } else {
                        _tanArray.addValue(bulge);
                     }
                     if (lineTo != null) {
                        _pointArray.addValue(lineTo.x, lineTo.y);
                     }
                  }
                  if (testVarName("SEQEND")) {
                     break;
                  }
               }
               // Without bulges the vertices are used as they are.
               if (bulgeCount <= 0) {
                  double coords[];
                  coords = new double[_pointArray.getSize()];
                  _pointArray.copy(coords);
                  LxPolyline pol = new LxPolyline(coords);
                  pol.setClosed((polyFlags & POLY_CLOSED) != 0);
                  pol.setLineThickness(width);
                  component = pol;
                  graph.add(pol);

               } else {

                  // Room for every vertex plus one full arc per bulged vertex; computeDXFArc
                  // returns at most 180 points, 360 values, since an arc stays below 360°, so the
                  // buffer always holds the result.
                  double coords[] = new double[_pointArray.getSize() + (bulgeCount * 2) * (NUM_ARC_SEGMENTS + 1)];
                  // pos1 walks through _pointArray while pos2 is the write position in coords.
                  int numVerts = _pointArray.getSize() / 2;
                  int pos1 = 0;
                  int pos2 = 0;

                  // parcours des polylignes
                  for (int i = 0; i < numVerts; i++) {
                     sx = (float) _pointArray.getValue(pos1++);
                     sy = (float) _pointArray.getValue(pos1++);
                     bulge = (float) _tanArray.getValue(i);

                     boolean straight;

                     // A zero bulge means a straight segment to the next vertex.
                     if ((float) _tanArray.getValue(i) == 0)
                        straight = true;
                     else
                        straight = false;

                     // si ligne polyligne non fermee
                     if ((polyFlags & POLY_CLOSED) == 0)
                        // et super fin de polyligne alors pas d'arc
                        if (i == numVerts - 1)
                           straight = true;

                     // ajout d'un arc
                     if (!straight) {
                        // The closing arc of a closed polyline ends at the first vertex.
                        if (i == numVerts - 1) {
                           ex = (float) _pointArray.getValue(0);
                           ey = (float) _pointArray.getValue(1);
                        } else {
                           // pos1 already points at the next vertex after the two reads above.
                           ex = (float) _pointArray.getValue(pos1);
                           ey = (float) _pointArray.getValue(pos1 + 1);
                        }

                        double[] points;
                        try {
                           points = computeDXFArc(sx, sy, ex, ey, bulge);
                           if (points != null) {
                              for (int k = 0; k < points.length; k++) {
                                 // An arc's first point equal to the last stored point is skipped,
                                 // so segments that meet are not stored twice.
                                 if ((k & 1) == 0 && k <= points.length - 2) {
                                    if (pos2 >= 2
                                          && (coords[pos2 - 2] == points[k] && coords[pos2 - 1] == points[k + 1])) {
                                       k++;
                                    } else {
                                       coords[pos2++] = points[k];
                                       k++;
                                       coords[pos2++] = points[k];
                                    }
                                 } else {
                                    coords[pos2++] = points[k];
                                    k++;
                                    coords[pos2++] = points[k];
                                 }
                              }
                           } else {
                              // no arc: only the start point is added
                              if (pos2 < 2 || coords[pos2 - 2] != sx || coords[pos2 - 1] != sy) {
                                 coords[pos2++] = sx;
                                 coords[pos2++] = sy;
                              }
                           }
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     } else {
                        // A straight segment adds only its start vertex, the next segment supplies
                        // the end; a point equal to the last stored one is not added again.
                        if (pos2 < 2 || coords[pos2 - 2] != sx || coords[pos2 - 1] != sy) {
                           coords[pos2++] = sx;
                           coords[pos2++] = sy;
                        }
                     } // end if
                  }// fin for
                  // vertice fermature poly
                  if (((polyFlags & POLY_CLOSED) != 0) && coords[0] == coords[pos2 - 2]
                        && coords[1] == coords[pos2 - 1]) {
                     pos2 -= 2;
                  }

                  // Creation d'un nouveau tableau pour polyline des bonnes dimensions
                  double coords2[] = new double[pos2];
                  for (int k = 0; k < pos2; k++) {
                     coords2[k] = coords[k];
                  }
                  LxPolyline pol = new LxPolyline(coords2);
                  pol.setClosed((polyFlags & POLY_CLOSED) != 0);
                  pol.setLineThickness(width);
                  component = pol;
                  graph.add(pol);
               }
            } else if (testVarName("LINE")) {
               // LINE: built only when both the 10 and the 11 points were read.
               XYZobject lineFrom = null;
               XYZobject lineTo = null;

               readLine();
               while (!testCode("  0")) {
                  if (testCode(" 10")) {
                     lineFrom = readVarXYZ('0', false, true, paperSpace);
                  } else if (testCode(" 11")) {

                     lineTo = readVarXYZ('1', false, true, paperSpace);
                  } else if (testCode("  2")) {
                     readLine();
                     entityName = getNameValue();
                  } else if (testCode("  8")) {
                     readLine();
                     layerName = getNameValue();
                  } else if (testCode(" 62")) {
                     readLine();
                     objectColorNumber = getIntValue();
                  } else if (testCode(" 67")) {
                     readLine();
                     spaceCode = getIntValue();
                     paperSpace = (spaceCode == 1 ? true : false);
                  } else if (testCode("  6")) {
                     readLine();
                     lineStyleName = getNameValue();
                  } else
                     readLine();
                  readLine();
               }
               if (lineFrom != null && lineTo != null) {
                  LxLine wire = new LxLine(lineFrom.x, lineFrom.y, lineTo.x, lineTo.y);
                  component = wire;
                  graph.add(wire);
               }
            } else if (testVarName("SOLID")) {
               XYZobject pos0 = null;
               XYZobject pos1 = null;
               XYZobject pos2 = null;
               XYZobject pos3 = null;
               // z is read from code 230 of the extrusion direction; a value of -1 mirrors the
               // solid.
               float z = 1.0f;

               readLine();
               while (!testCode("  0")) {
                  if (testCode(" 10")) {
                     pos0 = readVarXYZ('0', false, true, paperSpace);
                  } else if (testCode(" 11")) {
                     pos1 = readVarXYZ('1', false, true, paperSpace);
                  } else if (testCode(" 12")) {
                     pos2 = readVarXYZ('2', false, true, paperSpace);
                  } else if (testCode(" 13")) {
                     pos3 = readVarXYZ('3', false, true, paperSpace);
                  } else if (testCode("  2")) {
                     readLine();
                     entityName = getNameValue();

                  } else if (testCode("  8")) {
                     readLine();
                     layerName = getNameValue();
                  } else if (testCode(" 62")) {
                     readLine();
                     objectColorNumber = getIntValue();
                  } else if (testCode(" 67")) {
                     readLine();
                     spaceCode = getIntValue();
                     paperSpace = (spaceCode == 1 ? true : false);
                  } else if (testCode("210")) {
                     readLine();

                  } else if (testCode("220")) {
                     readLine();

                  } else if (testCode("230")) {
                     readLine();
                     z = getFloatValue();
                  } else
                     readLine();
                  readLine();
               }
               if (pos0 != null && pos1 != null && pos2 != null) {
                  // Mirrors x about the screen position of the drawing origin: with the axis at
                  // 10, x = 50 becomes -30. The points are changed in place.
                  if (z == -1.0f) {
                     computeCoordXY(0, 0, paperSpace);
                     float axisX = (float) _transformPoint.getX();
                     pos0.x = 2 * axisX - pos0.x;
                     pos1.x = 2 * axisX - pos1.x;
                     pos2.x = 2 * axisX - pos2.x;
                     if (pos3 != null)
                        pos3.x = 2 * axisX - pos3.x;
                  }

                  // construction du LxPolyline
                  LxPolyline pol = new LxPolyline();
                  // Corners are listed as 0, 1, 3, 2: the third and fourth DXF corners of a solid
                  // are swapped relative to its outline, and this order gives a quadrilateral
                  // whose sides do not cross.
                  if (pos3 != null) {
                     double coords[] = new double[]
                          { pos0.x, pos0.y, pos1.x, pos1.y, pos3.x, pos3.y, pos2.x, pos2.y };
                     pol.setPoints(coords);
                  } else {
                     double coords[] = new double[]
                          { pos0.x, pos0.y, pos1.x, pos1.y, pos2.x, pos2.y };
                     pol.setPoints(coords);
                  }
                  pol.setClosed(true);
                  pol.setLineThickness(1);
                  component = pol;
                  // filled makes post-processing paint the inside with the line color too.
                  filled = true;
                  graph.add(pol);
               }
            } else if (testVarName("3DFACE")) {
               XYZobject pos0 = null;
               XYZobject pos1 = null;
               XYZobject pos2 = null;
               XYZobject pos3 = null;
               int edgeFlags = 0;
               readLine();
               while (!testCode("  0")) {

                  if (testCode(" 10")) {
                     pos0 = readVarXYZ('0', false, true, paperSpace);
                  } else if (testCode(" 11")) {

                     pos1 = readVarXYZ('1', false, true, paperSpace);
                  } else if (testCode(" 12")) {

                     pos2 = readVarXYZ('2', false, true, paperSpace);
                  } else if (testCode(" 13")) {

                     pos3 = readVarXYZ('3', false, true, paperSpace);
                  } else if (testCode("  2")) {
                     readLine();
                     entityName = getNameValue();

                  } else if (testCode("  8")) {
                     readLine();
                     layerName = getNameValue();
                  } else if (testCode("  6")) {
                     readLine();
                     lineStyleName = getNameValue();
                  } else if (testCode(" 62")) {
                     readLine();
                     objectColorNumber = getIntValue();
                  } else if (testCode(" 67")) {
                     readLine();
                     spaceCode = getIntValue();
                     paperSpace = (spaceCode == 1 ? true : false);
                  } else if (testCode(" 70")) {
                     readLine();
                     edgeFlags = getIntValue();
                  } else
                     readLine();
                  readLine();
               }
               // 3DFACE becomes a group of up to four lines: bit 1 of code 70 hides edge 0-1, bit
               // 2 edge 1-2, bit 4 edge 2-3 and bit 8 edge 3-0.
               LxGroup pol = new LxGroup();

               // bits of the 70 code mark the invisible edges
               if ((edgeFlags & 1) == 0) {
                  if (pos0 != null && pos1 != null) {
                     pol.add(new LxLine(pos0.x, pos0.y, pos1.x, pos1.y));
                  }
               }
               if ((edgeFlags & 2) == 0) {
                  if (pos1 != null && pos2 != null) {
                     pol.add(new LxLine(pos1.x, pos1.y, pos2.x, pos2.y));
                  }
               }
               if ((edgeFlags & 4) == 0) {
                  if (pos2 != null && pos3 != null) {
                     pol.add(new LxLine(pos2.x, pos2.y, pos3.x, pos3.y));
                  }
               }
               if ((edgeFlags & 8) == 0) {
                  if (pos3 != null && pos0 != null) {
                     pol.add(new LxLine(pos3.x, pos3.y, pos0.x, pos0.y));
                  }
               }
               // When the 70 flags hide every edge, nothing is added and component stays null.
               if (pol.getComponentCount() > 0) {
                  graph.add(pol);
                  component = pol;
               } else {
                  component = null;
               }
            } else if (testVarName("POINT")) {

               XYZobject point = null;
               readLine();

               while (!testCode("  0"))
               {
                  if (testCode(" 10")) { // POINT x position
                     point = readVarXYZ('0', false, true, paperSpace);
                  } else if (testCode("  8")) {
                     readLine();
                     layerName = getNameValue();
                  } else if (testCode("  2")) {
                     readLine();
                     entityName = getNameValue();
                  } else if (testCode(" 62")) {
                     readLine();
                     objectColorNumber = getIntValue();
                  } else if (testCode(" 67")) {
                     readLine();
                     spaceCode = getIntValue();
                     paperSpace = (spaceCode == 1 ? true : false);
                  } else {
                     readLine();
                  }
                  readLine();
               }
               if (point != null) {
                  LxMarker marker = new LxMarker();

                  marker.setCenter(point.x, point.y);
                  marker.setMarkerStyle(LxMarker.MARKER_CROSS);
                  // A POINT becomes a cross marker that is set as not zoomable.
                  marker.setZoomable(false);
                  component = marker;
                  graph.add(marker);
               }
            } else if (((complexObject = testVarName("ARC")) == true) || testVarName("CIRCLE")) {
               // The assignment in the test above sets complexObject to true for ARC and false for
               // CIRCLE; the build step below branches on it.
               XYZobject xyz = null;
               float rayon = Float.NaN;
               float sAngle = Float.NaN;
               float eAngle = Float.NaN;

               readLine();
               while (!testCode("  0")) {

                  if (testCode(" 10")) {
                     xyz = readVarXYZ('0', false, true, paperSpace);
                  } else if (testCode(" 40")) {
                     readLine();

                     rayon = getFloatValue();
                     // Radius converted to screen units with the scale of the entity's space.
                     rayon = computeSize(rayon, paperSpace);
                  } else if (testCode(" 50")) {
                     readLine();

                     sAngle = getFloatValue();

                  } else if (testCode(" 51")) {
                     readLine();

                     eAngle = getFloatValue();

                  } else if (testCode("  8")) {
                     readLine();
                     layerName = getNameValue();

                  } else if (testCode("  2")) {
                     readLine();
                     entityName = getNameValue();

                  } else if (testCode(" 62")) {
                     readLine();
                     objectColorNumber = getIntValue();

                  } else if (testCode(" 67")) {
                     readLine();
                     spaceCode = getIntValue();
                     paperSpace = (spaceCode == 1 ? true : false);
                  } else if (testCode("  6")) {
                     readLine();
                     lineStyleName = getNameValue();

                  } else
                     readLine();
                  readLine();
               }
               if (xyz != null && !Float.isNaN(rayon)) {
                  if (complexObject) {
                     if (!Float.isNaN(sAngle) && !Float.isNaN(eAngle)) {

                        // 5 degree step
                        double inc = Math.PI / 36;
                        // Angles in radians; when the start is larger than the end, the arc
                        // crosses 0° and 360° is added to its end: start 350 and end 10 sweep from
                        // 350° to 370°.
                        double angle0 = sAngle * Math.PI / 180;
                        double angle1 = eAngle * Math.PI / 180;
                        if (angle0 > angle1)
                           angle1 = 2 * Math.PI + eAngle * Math.PI / 180;
                        _pointArray.clear();
                        // Samples every 5°, then adds the exact end point. The sine is subtracted
                        // because the screen y axis points down, which keeps the drawing's
                        // counterclockwise sense.
                        for (double i = angle0; i < angle1; i += inc) {
                           _pointArray.addValue(xyz.x + rayon * Math.cos(i), xyz.y - rayon * Math.sin(i));
                        }
                        _pointArray.addValue(xyz.x + rayon * Math.cos(angle1), xyz.y - rayon * Math.sin(angle1));

                        double coords[];
                        coords = new double[_pointArray.getSize()];
                        _pointArray.copy(coords);
                        LxPolyline pol = new LxPolyline(coords);
                        pol.setClosed(false);
                        component = pol;
                     }
                  } else {
                     // A circle is defined by its bounding square around the center.
                     LxCircle circle = new LxCircle();
                     circle.setBounds(xyz.x - rayon, xyz.y - rayon, rayon * 2, rayon * 2);
                     component = circle;
                  }
                  graph.add(component);
               }
            } else if (testVarName("TEXT")) {
               XYZobject xyz = null;
               String txt = null;
               float angle = Float.NaN;
               float heightTxt = Float.NaN;
               float widthTxt = Float.NaN;

               readLine();
               while (!testCode("  0")) {
                  if (testCode(" 10")) {
                     xyz = readVarXYZ('0', false, true, paperSpace);
                  } else if (testCode(" 40")) {
                     readLine();
                     heightTxt = getFloatValue();

                     heightTxt = computeSize(heightTxt, paperSpace);
                  } else if (testCode(" 50")) {
                     readLine();
                     angle = getFloatValue();
                  } else if (testCode(" 41")) {
                     readLine();
                     widthTxt = getFloatValue();
                  } else if (testCode("  1")) {
                     readLine();
                     txt = getNameValue();
                  } else if (testCode("  2")) {
                     readLine();
                     entityName = getNameValue();

                  } else if (testCode("  8")) {
                     readLine();
                     layerName = getNameValue();
                  } else if (testCode(" 62")) {
                     readLine();
                     objectColorNumber = getIntValue();
                  } else if (testCode(" 67")) {
                     readLine();
                     spaceCode = getIntValue();
                     paperSpace = (spaceCode == 1 ? true : false);
                  } else
                     readLine();

                  readLine();
               }
               if (xyz != null && txt != null) {
                  LxText text = new LxText();
                  // No outline thickness; filled below paints the glyphs in the entity's color.
                  text.setLineThickness(0.0f);
                  // An empty string is replaced by a single blank.
                  if (txt.length() > 0)
                     text.setText(removeTextTags(txt));
                  else
                     text.setText(" ");
                  text.setLocation(xyz.x, xyz.y - heightTxt);

                  filled = true;

                  // With a height, the width factor of code 41 multiplies it first: height 10 and
                  // factor 0.8 give 8. Without a height the width factor alone scales the text on
                  // both axes.
                  if (!Float.isNaN(heightTxt)) {
                     if (!Float.isNaN(widthTxt)) {
                        heightTxt = heightTxt * widthTxt;
                     }

                     // Redimensionnement de la taille du texte
                     double factorTextSize = text.getHeight() / heightTxt;

                     text.setHeight(heightTxt);
                     text.setWidth(text.getWidth() / factorTextSize);
                  } else {
                     if (!Float.isNaN(widthTxt)) {
                        text.setScale(widthTxt, widthTxt);
                     }
                  }
                  if (!Float.isNaN(angle)) {
                     // Degrees of code 50 subtracted from a full turn in radians, rotating about
                     // the insertion point.
                     text.rotate(2 * Math.PI - (float) (Math.PI * angle / 180), xyz.x, xyz.y);
                  }
                  component = text;
                  graph.add(text);
               }

            } else if (testVarName("DIMENSION")) {
               // Points come from codes 10, 11, 13, 14, 15 and 16, in screen coordinates; the code
               // 12 point is read and dropped, and txt holds the code 1 text.
               XYZobject point1 = null;
               XYZobject point2 = null;
               XYZobject point3 = null;
               XYZobject point4 = null;
               XYZobject point5 = null;
               XYZobject point6 = null;
               String txt = null;

               int dimFlags = 0;

               readLine();
               while (!testCode("  0")) {
                  if (testCode(" 10")) {
                     point1 = readVarXYZ('0', false, true, paperSpace);
                  } else if (testCode(" 11")) {
                     point2 = readVarXYZ('1', false, true, paperSpace);
                  } else if (testCode(" 12")) {
                     readVarXYZ('2', false, true, paperSpace);

                  } else if (testCode(" 13")) {
                     point3 = readVarXYZ('3', false, true, paperSpace);
                  } else if (testCode(" 14")) {
                     point4 = readVarXYZ('4', false, true, paperSpace);
                  } else if (testCode(" 15")) {

                     point5 = readVarXYZ('5', false, true, paperSpace);
                  } else if (testCode(" 16")) {

                     point6 = readVarXYZ('6', false, true, paperSpace);
                  } else if (testCode("  1")) {

                     readLine();
                     txt = getNameValue();
                  } else if (testCode("  2")) {

                     readLine();
                     entityName = getNameValue();

                  } else if (testCode("  8")) {
                     readLine();
                     layerName = getNameValue();
                  } else if (testCode(" 70")) {
                     readLine();
                     dimFlags = getIntValue();
                  } else if (testCode(" 67")) {
                     readLine();
                     spaceCode = getIntValue();
                     paperSpace = (spaceCode == 1 ? true : false);
                  }

                  else
                     readLine();

                  readLine();
               }
               // Only the low five bits choose the dimension type. The 32 and 64 flags are masked
               // off.
               switch (dimFlags & DIM_TYPEMASK) {
                  case DIM_ALIGNED:
                     print(new StringBuffer("DIM_ALIGNED txt=").append(txt).toString());
                     break;
                  case DIM_ANGULAR:
                     // Intersects the line through point1 and point5 with the one through point3
                     // and point4, written as y = a·x + b and y = c·x + d, to find the arc center.
                     // A vertical line gets an infinite slope with the sign of its rise. Example:
                     // a = 1, b = 0 and c = −1, d = 10 meet at (5,5).
                     if (point1 != null && point3 != null && point4 != null && point5 != null && point6 != null) {
                        LxGroup g = new LxGroup();

                        double a, b, c, d;
                        double angle1, angle2;
                        double rayon;

                        LxLine eLine1 = new LxLine(point4.x, point4.y, point3.x, point3.y);
                        LxLine eLine2 = new LxLine(point1.x, point1.y, point5.x, point5.y);

                        if (point1.x - point5.x != 0) {
                           a = (point1.y - point5.y) / (point1.x - point5.x);
                        } else {
                           a = Double.POSITIVE_INFINITY * (point1.y - point5.y);
                        }
                        b = point1.y - a * point1.x;
                        angle1 = Math.atan(a);
                        if (point3.x - point4.x != 0) {
                           c = (point3.y - point4.y) / (point3.x - point4.x);
                        } else {
                           c = Double.POSITIVE_INFINITY * (point3.y - point4.y);
                        }
                        d = point3.y - c * point3.x;
                        angle2 = Math.atan(c);
                        double centerX, centerY;
                        if (a - c != 0) {
                           centerX = (d - b) / (a - c);
                        } else {
                           centerX = Double.POSITIVE_INFINITY * (d - b);
                        }
                        centerY = a * centerX + b;
                        // The arc radius is the distance from the center to point6.
                        rayon = Point2D.distance(centerX, centerY, point6.x, point6.y);

                        // Boucle definition de l'arc

                        if (angle1 > angle2) {
                           double swap = angle1;
                           angle1 = angle2;
                           angle2 = swap;
                        }

                        // The arc runs from the smaller to the larger line angle in steps of a
                        // sixteenth of the span; the loop bound is exclusive, so the exact end
                        // angle is not added.
                        _pointArray.clear();
                        for (double i = angle1; i < angle2; i += (angle2 - angle1) / 16.0) {
                           _pointArray.addValue(rayon * Math.cos(i) + centerX, rayon * Math.sin(i) + centerY);
                        }

                        double coords[];
                        coords = new double[_pointArray.getSize()];
                        _pointArray.copy(coords);
                        LxAbstractPolyline pol = new LxPolyline(coords);
                        pol.setLineArrow(3);
                        g.add(pol);

                        g.add(eLine1);
                        g.add(eLine2);
                        // Dimension text is centered on point2, unrotated.
                        if (txt != null && !txt.equals(new String(""))) {
                           addTextToDimension(g, point2.x, point2.y, txt, 0);
                           filled = true;
                        }
                        graph.add(g);
                        component = g;
                     }
                     break;
                  case DIM_DIAMETER:
                     // Diameter and radius dimensions build the same group: one line from point5
                     // to point1 and the text at its midpoint.
                     if (point1 != null && point5 != null) {
                        print("DIM_DIAMETER");
                        LxGroup g = new LxGroup();

                        LxAbstractLine eLine1 = new LxLine(point5.x, point5.y, point1.x, point1.y);
                        eLine1.setLineArrow(3);
                        g.add(eLine1);
                        print(new StringBuffer("txt=").append(txt).toString());
                        if (txt != null && !txt.equals(new String(""))) {
                           addTextToDimension(g, (point1.x + point5.x) / 2, (point1.y + point5.y) / 2, txt, 0);
                           filled = true;
                        }
                        graph.add(g);
                        component = g;
                     }
                     break;
                  case DIM_ORDIN:
                     // à voir
                     break;
                  case DIM_ANGULAR3:
                     // Three-point angular dimension: point5 is the vertex, point1 sets the
                     // radius, and extension lines run from point4 and point3 out to that radius
                     // along their directions from the vertex.
                     if (point1 != null && point3 != null && point4 != null && point5 != null) {
                        print("DIM_ANGULAR3");
                        double angle1, angle2;
                        double rayon;

                        angle1 = Math.atan((point4.y - point5.y) / (point4.x - point5.x));
                        angle2 = Math.atan((point3.y - point5.y) / (point3.x - point5.x));

                        rayon = Point2D.distance(point5.x, point5.y, point1.x, point1.y);

                        LxGroup g = new LxGroup();

                        LxLine eLine1 = new LxLine(point4.x, point4.y, rayon * Math.cos(angle1) + point5.x, rayon
                              * Math.sin(angle1) + point5.y);
                        LxLine eLine2 = new LxLine(point3.x, point3.y, rayon * Math.cos(angle2) + point5.x, rayon
                              * Math.sin(angle2) + point5.y);

                        // Boucle definition de l'arc

                        if (angle1 > angle2) {
                           double swap = angle1;
                           angle1 = angle2;
                           angle2 = swap;
                        }

                        _pointArray.clear();
                        for (double i = angle1; i < angle2; i += (angle2 - angle1) / 16.0) {
                           _pointArray
                                 .addValue(rayon * Math.cos(i) + point5.x, rayon * Math.sin(i) + point5.y);
                        }

                        double coords[];
                        coords = new double[_pointArray.getSize()];
                        _pointArray.copy(coords);
                        LxAbstractPolyline pol = new LxPolyline(coords);
                        pol.setLineArrow(3);
                        g.add(pol);

                        g.add(eLine1);
                        g.add(eLine2);
                        if (txt != null && !txt.equals(new String(""))) {
                           addTextToDimension(g, point2.x, point2.y, txt, 0);
                           filled = true;
                        }
                        graph.add(g);
                        component = g;
                     }

                     break;
                  case DIM_RADIUS:
                     if (point1 != null && point5 != null) {
                        print("DIM_RADIUS");
                        LxGroup g = new LxGroup();

                        LxAbstractLine eLine1 = new LxLine(point5.x, point5.y, point1.x, point1.y);
                        eLine1.setLineArrow(3);
                        g.add(eLine1);
                        print(new StringBuffer("txt=").append(txt).toString());
                        if (txt != null && !txt.equals(new String(""))) {
                           addTextToDimension(g, (point1.x + point5.x) / 2, (point1.y + point5.y) / 2, txt, 0);
                           filled = true;
                        }
                        graph.add(g);
                        component = g;
                     }
                     break;
                  default:
                     // Linear dimension: point4 and point3 are the extension line origins and
                     // point1 lies on the dimension line; point7 is the dimension line's other
                     // end, on point3's extension line.
                     if (point1 != null && point3 != null && point4 != null) {

                        print("DIM_LINEAR");
                        XYZobject point7;
                        // When point1 and point4 share y, point7 takes point1's x and point3's y;
                        // when they share x, as for point4 (10,0), point1 (10,20) and point3
                        // (50,0), point7 takes point3's x and point1's y, here (50,20).
                        if (point1.y == point4.y) {// orthogonal
                           point7 = new XYZobject(point1.x, point3.y, 0);

                        } else if (point1.x == point4.x) {
                           point7 = new XYZobject(point3.x, point1.y, 0);

                        } else {
                           // Otherwise point7 is point3 moved by the offset that leads from point4
                           // to point1.
                           point7 = new XYZobject(point3.x + (point1.x - point4.x), point3.y + (point1.y - point4.y),
                                 0);

                        }
                        LxGroup g = new LxGroup();

                        LxLine eLine1 = new LxLine(point4.x, point4.y, point1.x, point1.y);
                        LxLine eLine2 = new LxLine(point3.x, point3.y, point7.x, point7.y);

                        LxAbstractLine eLine3 = new LxLine(point7.x, point7.y, point1.x, point1.y);
                        eLine3.setLineArrow(3);

                        g.add(eLine1);
                        g.add(eLine2);
                        g.add(eLine3);

                        if (txt != null && !txt.equals(new String(""))) {
                           double textAngle = 0;
                           // Text angle is the negated angle of the slope from point4 to point1,
                           // or −π/2 when that line is vertical.
                           if (point4.x - point1.x != 0) {
                              textAngle = -1.0 * Math.atan((point4.y - point1.y) / (point4.x - point1.x));
                           } else {
                              textAngle = -1.0 * Math.PI / 2.0;
                           }
                           addTextToDimension(g, point2.x, point2.y, txt, textAngle);
                           filled = true;
                        }
                        graph.add(g);
                        component = g;
                     }
                     break;
               }
            } else if (testVarName("ATTDEF")) {
               // éventuellement à analyser si besoin..
               if (false) {
                  XYZobject xyz = null;
                  String txt = null;
                  float angle = Float.NaN;
                  float heightTxt = Float.NaN;
                  float widthTxt = Float.NaN;
                  readLine();

                  while (!testCode("  0")) {
                     if (testCode(" 10")) {
                        xyz = readVarXYZ('0', false, true, paperSpace);
                     } else if (testCode(" 40")) {
                        readLine();
                        heightTxt = getFloatValue();

                        heightTxt = computeSize(heightTxt, paperSpace);
                     } else if (testCode(" 50")) {
                        readLine();
                        angle = getFloatValue();
                     } else if (testCode(" 41")) {
                        readLine();
                        widthTxt = getFloatValue();
                     } else if (testCode("  1")) {
                        readLine();
                        txt = getNameValue();
                     } else if (testCode("  2")) {
                        readLine();
                        txt = getNameValue();
                     } else if (testCode("  8")) {
                        readLine();
                        layerName = getNameValue();
                     } else if (testCode(" 62")) {
                        readLine();
                        objectColorNumber = getIntValue();
                     } else if (testCode(" 67")) {
                        readLine();
                        spaceCode = getIntValue();
                        paperSpace = (spaceCode == 1 ? true : false);
                     } else
                        readLine();

                     readLine();
                  }
                  if (xyz != null && txt != null && !txt.equals("-")) {
                     LxText text = new LxText();
                     text.setLineThickness(0.0f);
                     if (txt.length() > 0)
                        text.setText(removeTextTags(txt));
                     else
                        text.setText(" ");
                     text.setLocation(xyz.x, xyz.y - heightTxt);

                     filled = true;

                     if (!Float.isNaN(heightTxt)) {
                        if (!Float.isNaN(widthTxt)) {
                           heightTxt = heightTxt * widthTxt;
                        }

                        // Redimensionnement de la taille du texte
                        double factorTextSize = text.getHeight() / heightTxt;

                        text.setHeight(heightTxt);
                        text.setWidth(text.getWidth() / factorTextSize);
                     } else {
                        if (!Float.isNaN(widthTxt)) {
                           text.setScale(widthTxt, widthTxt);
                        }
                     }
                     if (!Float.isNaN(angle)) {

                        text.rotate(2 * Math.PI - (float) (Math.PI * angle / 180), xyz.x, xyz.y);
                     }
                     component = text;
                     graph.add(text);
                  }
               }

            } else if (testVarName("ENDSEC") || testVarName("ENDBLK")) {
               // ENDBLK ends a block read for readBlocks, ENDSEC ends the ENTITIES section.
               end = 1;
               print("ENDSEC");
            }

            // Post traitement (Layer,couleur)
            if (component != null) {
               if (entityName != null)
                  component.setName(entityName);
               // A known layer is applied to each direct child of a group rather than to the group
               // itself.
               if (layerName != null) {
                  Layer lay = findLayer(layerName);
                  if (lay != null) {
                     if (component instanceof LxGroup) {
                        int nb = ((LxGroup) component).getComponentCount();
                        for (int i = 0; i < nb; i++) {
                           ((LxGroup) component).getComponent(i).setLayers(lay.lxLayers);
                        }
                     } else {
                        component.setLayers(lay.lxLayers);
                     }
                  }
               }

               // Color and line style come last and also consult the layer table; filled extends
               // the color to the fill.
               setObjectColor(component, layerName, objectColorNumber, filled);
               setObjectLineStyle(component, layerName, lineStyleName);
            }
         }

      } catch (IOException exception) {
         print("readEntities IOException");
         error = 1;
      }
      // error is set only by a missing INSERT block or an IOException, which includes running out
      // of lines.
      return (error == 1 ? false : true);

   }

   /**
    * HEADER section read limits EXTMIN, EXTMAX, LIMMIN and LIMMAX
    */
   void readHeader() {
      // Reads header variables up to ENDSEC; each $ name is followed by its 10 and 20 codes, read
      // raw without the screen transform because the transforms are built from them.
      int end = 0;

      print("HEADER SECTION");
      // Paper extents are cleared so a file without them uses the model transform for paper space.
      _extPaperMax = null;
      _extPaperMin = null;

      try {
         while (end == 0) {
            readLine();

            if (testVarName("$EXTMAX")) {

               // first = true: the line after the variable name must be its 10 code, otherwise
               // null is stored.
               _extmax = readVarXYZ('0', true, false, false);

            } else if (testVarName("$EXTMIN")) {

               _extmin = readVarXYZ('0', true, false, false);

            } else if (testVarName("$LIMMAX")) {
               _limmax = readVarXYZ('0', true, false, false);

            } else if (testVarName("$LIMMIN")) {
               _limmin = readVarXYZ('0', true, false, false);

            } else if (testVarName("$PEXTMIN")) {
               _extPaperMin = readVarXYZ('0', true, false, false);

            } else if (testVarName("$PEXTMAX")) {

               _extPaperMax = readVarXYZ('0', true, false, false);

            } else if (testVarName("$PLIMMIN") || testVarName("$PLIMMAX")) {

            } else if (testVarName("ENDSEC")) {
               end = 1;
            }

         }
      } catch (IOException exception) {
         print("readHeader IOException");
      }
   }

   /**
    * Reads the next line into _line. RandomAccessFile.readLine maps each byte to one char, so
    * multibyte text is not decoded. At the end it throws EOFException, an IOException, so each
    * section reader's catch ends its loop and convert's catch ends the read.
    */
   void readLine() throws IOException {
      _line = _fileRead.readLine();
      if (_line == null)
         throw new EOFException();
      if (_trigger)
         print(_line);
      _no_line++;
   }

   /**
    * Reads the LAYER and LTYPE tables of the TABLES section; any other table is skipped line by
    * line until ENDSEC.
    */
   void readTables() {

      int end = 0;
      String layerName = null;
      int colorNumber = 0;

      print("SECTION TABLES");
      try {
         while (end == 0) {
            readLine();
            if (testVarName("TABLE")) {
               readLine();
               if (testCode("  2")) {
                  readLine();
                  if (testVarName("LAYER")) {
                     readLine();
                     // Newer files put a handle and subclass codes before the layer count.
                     while (!testCode(" 70") && !testCode("  0")) {
                        readLine();
                        readLine();
                     }
                     // Reached either on the count or on the first "  0"; only the count starts
                     // reading entries.
                     if (testCode(" 70")) {
                        readLine();
                        int layerCount = getIntValue();

                        // A count of 0 reads no entries and leaves the earlier layer table in
                        // place.
                        if (layerCount != 0) {
                           _tableLayers = new Vector(layerCount);

                           readLine();

                           int layer_end = 0;
                           while (layer_end == 0) {
                              layerName = null;
                              String lineStyleName = null;
                              colorNumber = 0;
                              readLine();

                              if (testVarName("LAYER")) {

                                 // Entry loop: reads a code, then its value for the codes it
                                 // handles, until the "  0" of the next entry.
                                 while (!testCode("  0")) {
                                    readLine();
                                    if (testCode("  2")) {
                                       readLine();
                                       layerName = getNameValue();

                                    } else if (testCode("  6")) {
                                       readLine();
                                       lineStyleName = getNameValue();

                                    } else if (testCode(" 62")) {
                                       readLine();
                                       // The sign, which DXF uses to mark a layer as off, is
                                       // dropped; 256 and above become 0.
                                       colorNumber = Math.abs(getIntValue());

                                       if (colorNumber >= 256)
                                          colorNumber = 0;

                                    } else if (testCode(" 70")) {
                                       readLine();

                                       // With _line null testCode returns false, so a flag value
                                       // can never end the entry loop, whatever it reads.
                                       _line = null; // process if needed...

                                    }
                                 }
                                 // Entries without a name are dropped. The new LxLayers turns
                                 // layer 0 off and turns on and names the index equal to this
                                 // entry's table position, which findLayer and main rely on.
                                 if (layerName != null) {
                                    LxLayers lxLayers = new LxLayers();
                                    lxLayers.setLayer(0, false);
                                    lxLayers.setLayer(_tableLayers.size(), true);
                                    lxLayers.setLayerName(_tableLayers.size(), layerName);
                                    _tableLayers.add(new Layer(colorNumber, lxLayers, lineStyleName));
                                 }

                              } else if (testVarName("ENDTAB")) {
                                 layer_end = 1;
                              }
                           }
                        }
                     }
                  } else if (testVarName("LTYPE")) {
                     boolean ltypeEnd = false;
                     // A new LTYPE table replaces the whole line type table.
                     _tableLineStyles = new Vector();
                     String name = null;
                     LineStyle lineStyle = null;

                     while (ltypeEnd == false) {
                        readLine();
                        if (testVarName("LTYPE")) {
                           name = null;
                           lineStyle = null;

                           while (!testCode("  0")) {
                              readLine();
                              if (testCode("  2")) {
                                 readLine();
                                 name = getNameValue();
                                 // The first 2 code of an entry creates and registers the style; a
                                 // later one in the same entry is ignored.
                                 if (lineStyle == null) {
                                    lineStyle = new LineStyle(name, "");
                                    _tableLineStyles.add(lineStyle);
                                 }
                              } else if (testCode("  3")) {
                                 readLine();
                              } else if (testCode(" 73")) {
                                 readLine();

                              } else if (testCode(" 72")) {
                                 readLine();

                              } else if (testCode(" 40")) {
                                 readLine();

                              } else if (testCode(" 49")) {
                                 readLine();
                                 double offset = getFloatValue();
                                 if (lineStyle != null) {
                                    // Dash lengths lose their sign and are scaled by 10: 0.5
                                    // becomes 5.
                                    lineStyle.addDot((float) Math.abs(offset) * 10);
                                 }
                              }
                           }

                        } else if (testVarName("ENDTAB")) {
                           ltypeEnd = true;
                        }
                     }
                  }
               }
            } else if (testVarName("ENDSEC")) {
               end = 1;
               print("ENDSEC");
            }
         }

      } catch (IOException exception) {
         print("readTables IOException");
      }

   }

   /**
    * Reads a point coded 1n, 2n with n = code, so code '1' reads 11 and 21; the 3n code is left to
    * the caller's loop and z is always 0. With first set it reads the x code line itself,
    * otherwise _line must already be on it. Returns null when either code is missing, leaving
    * _line on the unexpected line. With toScr the point goes through the model or paper transform.
    */
   XYZobject readVarXYZ(char code, boolean first, boolean toScr, boolean paperSpace)
         throws IOException {
      String s1 = " 10".replace('0', code);
      String s2 = " 20".replace('0', code);
      String s3 = " 30".replace('0', code);

      float x, y, z;

      if (first)
         readLine();

      if (!testCode(s1))
         return null;

      readLine();
      x = getFloatValue();

      readLine();
      if (!testCode(s2))
         return null;

      readLine();
      y = getFloatValue();

      z = 0.0f;
      if (toScr) {
         computeCoordXY(x, y, paperSpace);
         x = (float) _transformPoint.getX();
         y = (float) _transformPoint.getY();
      }

      return new XYZobject(x, y, z);

   }

   /**
    * Skips lines until a 10 code and returns that point in screen coordinates, or null at the next
    * "  0".
    */
   XYZobject readVertex(boolean paperSpace) throws IOException {
      readLine();
      while (!testCode("  0")) {

         if (testCode(" 10")) {

            return readVarXYZ('0', false, true, paperSpace);
         } else {

            readLine();
         }

      }
      return null;
   }

   /**
    * Builds one LxLayers with every table layer turned on and named at its table index; it needs a
    * LAYER table to have been read.
    */
   public LxLayers registerLayers() {
      LxLayers resultLayers = new LxLayers();
      for (int i = 0; i < _tableLayers.size(); i++) {
         Layer layer = (Layer) _tableLayers.get(i);

         resultLayers.setLayer(i, true);
         resultLayers.setLayerName(i, layer.lxLayers.getLayerName(i));
      }
      return resultLayers;
   }

   /**
    * Remove tags of DXF text and return the new text without tags.
    * 
    * @param s
    *           string to process
    */
   String removeTextTags(String s) {
      // Strips %%U underline toggles and turns %%% into %: "%%Utitle%%U 50%%%" becomes "title
      // 50%". Other %% codes are left as they are.
      String new_s = s;

      // %%U start/stop underline
      new_s = replaceTextTag(new_s, "%%U", null);

      // %%% -> %
      new_s = replaceTextTag(new_s, "%%%", "%");

      return new_s;
   }

   /**
    * Replaces every occurrence by recursing on the rest of the string after each match; a null
    * replacement deletes the tag, and the depth of recursion grows with the number of matches.
    */
   String replaceTextTag(String s, String tag, String replaceString) {
      String new_s = null;

      int position = s.indexOf(tag);
      if (position != -1) {
         new_s = s.substring(0, position);
         if (replaceString != null)
            new_s = new_s.concat(replaceString);
         new_s = new_s.concat(replaceTextTag(s.substring(position + tag.length()), tag, replaceString));
      } else {
         new_s = s;
      }
      return new_s;
   }

   /**
    * convert rebuilds this transform in finalizeHeader, so a transform set before convert does not
    * survive it.
    */
   public void setAffineTransform(AffineTransform affineTransform) {
      _transformCoord = affineTransform;
   }

   /**
    * Activates/Desactivates the black and white invertion. By opposition
    * (reading a dxf file from AutoCad), White objects will be black and vice
    * versa.
    */
   public void setInvertBlackAndWhite(boolean value) {
      _invertBW = value;
   }

   public void setKeepAspectRatio(boolean value) {
      _keepAspectRatio = value;
   }

   /**
    * Recurses into containers; each element gets the color as line color, and texts, or any
    * element when isText is set, also get it as paint.
    */
   void setObjectColor(LxComponent c, Color color, boolean isText) {
      if (c instanceof LxContainer) {
         LxContainer container = (LxContainer) c;
         for (int i = 0; i < container.getComponentCount(); i++) {
            setObjectColor(container.getComponent(i), color, isText);
         }
      } else if (c instanceof LxElement) {
         ((LxElement) c).setLineColor(color);
         if (isText || c instanceof LxText) {
            ((LxElement) c).setPaint(color);
         }
      }
   }

   void setObjectColor(LxComponent c, String layerName, int colorNumber) {
      setObjectColor(c, layerName, colorNumber, false);
   }

   /**
    * Chooses the color: with a known layer, 256 (BYLAYER) means the layer's color and any other
    * number its own table entry; with no layer name only 0 to 255 apply. A layer name missing from
    * the table leaves the colors unchanged.
    */
   void setObjectColor(LxComponent c, String layerName, int colorNumber, boolean isText) {
      if (layerName != null) {
         /*
          * Retrieve the color associated with the layer
          */
         Layer layer = findLayer(layerName);
         if (layer != null) {
            Color color;
            if (colorNumber == 256)
               color = _color[layer.colorNumber];
            else
               color = _color[colorNumber];

            setObjectColor(c, color, isText);
         }
      } else if (colorNumber >= 0 && colorNumber < 256) {
         setObjectColor(c, _color[colorNumber], isText);
      }
   }

   /**
    * Applies the style to every element inside nested containers.
    */
   void setObjectLineStyle(LxComponent c, LineStyle lineStyle) {
      if (c instanceof LxContainer) {
         LxContainer container = (LxContainer) c;

         for (int i = 0; i < container.getComponentCount(); i++) {
            setObjectLineStyle(container.getComponent(i), lineStyle);
         }
      } else if (c instanceof LxElement) {
         lineStyle.apply((LxElement) c);
      }
   }

   /**
    * Whenever the entity has a layer whose line type is found, that line type wins even over an
    * explicit one; otherwise the entity's own name is looked up. A name of BYLAYER without a
    * usable layer is looked up as a style name itself.
    */
   void setObjectLineStyle(LxComponent c, String layerName, String lineStyleName) {
      if (lineStyleName == null || lineStyleName.equals("") || lineStyleName.equals("BYLAYER")
            || layerName != null) {
         if (layerName != null) {
            Layer layer = findLayer(layerName);
            if (layer != null) {
               LineStyle lineStyle = findLineStyle(layer.lineStyleName);
               if (lineStyle != null) {
                  setObjectLineStyle(c, lineStyle);
                  return;
               }
            }
         }
      }
      if (lineStyleName != null) {
         LineStyle lineStyle = findLineStyle(lineStyleName);

         if (lineStyle != null) {
            setObjectLineStyle(c, lineStyle);
         }
      }
   }

   /**
    * Activates/Desactivates the reset to 0 origin. If active, the upper left
    * point of the limits will be placed at (0,0).
    */
   public void setResetToOrigin(boolean value) {
      _resetToOrigin = value;
   }

   /**
    * specifies the bottom right coordinates of the user screen. Some graphic
    * objects are expressed relative to this. so it is mandatory to enter these
    * values
    * 
    */
   public void setScreenMax(float x, float y, float z) {
      // Only the width and height relative to _screenmin enter the scale in finalizeHeader.
      _screenmax.x = x;
      _screenmax.y = y;
      _screenmax.z = z;
   }

   /**
    * specifies the upper left coordinates of the user screen. Some graphic
    * objects are expressed relative to this. so it is mandatory to enter these
    * values
    * 
    */
   public void setScreenMin(float x, float y, float z) {
      _screenmin.x = x;
      _screenmin.y = y;
      _screenmin.z = z;
   }

   /**
    * Method using by programmer for set affine transformation
    */
   public void setUserAffineTransform() {
   }

   /**
    * Shows the limits dialog modally and, on OK, writes the typed rectangle into both extents and
    * limits, plus the options and the view rectangle, returning true; cancel or close returns
    * false. Missing extents and limits are first filled with default points, so after this call
    * none of them is null.
    */
   boolean showLimitDialog(JFrame owner) {

      JLabel extMinXLabel = new JLabel("EXTMIN  x  ", JLabel.RIGHT);
      JLabel extMinYLabel = new JLabel("EXTMIN  y  ", JLabel.RIGHT);

      JLabel extMaxXLabel = new JLabel("EXTMAX  x  ", JLabel.RIGHT);
      JLabel extMaxYLabel = new JLabel("EXTMAX  y  ", JLabel.RIGHT);

      if (_panelExtLimitTxt == null) {
         // Create panel
         _panelDXFDialog = new JTabbedPane();
         _panelDXFDialog.setPreferredSize(new Dimension(400, 100));

         // EXT-LIM section

         _panelExtLim = new JPanel(new BorderLayout());

         _panelExtLimChoice = new JPanel(new GridLayout());
         _panelExtLimitTxt = new JPanel(new GridLayout(2, 4));
         _panelExtLim.add(_panelExtLimChoice, BorderLayout.NORTH);
         _panelExtLim.add(_panelExtLimitTxt, BorderLayout.CENTER);
         ButtonGroup bgroup = new ButtonGroup();

         _extButton = new JRadioButton("Use extents", true);
         bgroup.add(_extButton);
         _panelExtLimChoice.add(_extButton);

         _extButton.addActionListener(new DXFExtBoundsListener(extMaxXLabel, extMinXLabel, extMaxYLabel, extMinYLabel,
               this));

         JRadioButton button = new JRadioButton("Use limits", true);
         bgroup.add(button);
         _panelExtLimChoice.add(button);

         button.addActionListener(new DXFLimBoundsListener(extMaxXLabel, extMinXLabel, extMaxYLabel, extMinYLabel,
               this));

         _panelExtLimitTxt.add(extMinXLabel);

         _minTxtX = new JTextField();
         _panelExtLimitTxt.add(_minTxtX);
         _panelExtLimitTxt.add(extMinYLabel);

         _minTxtY = new JTextField();
         _panelExtLimitTxt.add(_minTxtY);
         _panelExtLimitTxt.add(extMaxXLabel);

         _maxTxtX = new JTextField();
         _panelExtLimitTxt.add(_maxTxtX);
         _panelExtLimitTxt.add(extMaxYLabel);

         _maxTxtY = new JTextField();
         _panelExtLimitTxt.add(_maxTxtY);

         // Limit checkboxes section

         _panelLimitCheck = new JPanel(new GridLayout());

         _checkResetToOrigin = new JCheckBox("Reset to origin");
         _panelLimitCheck.add(_checkResetToOrigin);
         _checkKeepAspectRatio = new JCheckBox("Keep aspect ratio");
         _panelLimitCheck.add(_checkKeepAspectRatio);

         _panelDimRect = new JPanel(new GridLayout(2, 2));

         JLabel labX = new JLabel("x");
         _panelDimRect.add(labX);

         _rectX = new JTextField();
         _panelDimRect.add(_rectX);

         JLabel labY = new JLabel("y");
         _panelDimRect.add(labY);
         _rectY = new JTextField();
         _panelDimRect.add(_rectY);

         JLabel labW = new JLabel("width");
         _panelDimRect.add(labW);
         _rectW = new JTextField();
         _panelDimRect.add(_rectW);

         JLabel labH = new JLabel("height");
         _panelDimRect.add(labH);
         _rectH = new JTextField();
         _panelDimRect.add(_rectH);

         _panelOptions = new JPanel(new GridLayout());
         _checkInvertBW = new JCheckBox("Invert black and white");
         _checkInvertBW.setSelected(true);
         _panelOptions.add(_checkInvertBW);

         // Add panels in dialog
         _panelDXFDialog.add(_panelExtLim, "Extents/Limits");
         _panelDXFDialog.add(_panelLimitCheck, "Ratio/Origin");
         _panelDXFDialog.add(_panelDimRect, "View dimensions");
         _panelDXFDialog.add(_panelOptions, "Other options");
      }
      // Update data
      // set initial radio status to "useExtents"
      _extButton.doClick();

      _rectX.setText(Float.toString(_screenmin.x));
      _rectY.setText(Float.toString(_screenmin.y));
      _rectW.setText(Float.toString(Math.abs(_screenmax.x - _screenmin.x)));
      _rectH.setText(Float.toString(Math.abs(_screenmax.y - _screenmin.y)));

      // Defaults for a header without extents: (0,0) to (1,1).
      if (_extmin == null)
         _extmin = new XYZobject(0, 0, 0);
      _minTxtX.setText(Float.toString(_extmin.x));
      _minTxtY.setText(Float.toString(_extmin.y));
      _tempExtMinX = Float.toString(_extmin.x);
      _tempExtMinY = Float.toString(_extmin.y);

      if (_extmax == null)
         _extmax = new XYZobject(1, 1, 0);
      _maxTxtX.setText(Float.toString(_extmax.x));
      _maxTxtY.setText(Float.toString(_extmax.y));
      _tempExtMaxX = Float.toString(_extmax.x);
      _tempExtMaxY = Float.toString(_extmax.y);

      if (_limmin == null)
         _limmin = new XYZobject(1, 1, 0);

      _tempLimMinX = Float.toString(_limmin.x);
      _tempLimMinY = Float.toString(_limmin.y);

      if (_limmax == null)
         _limmax = new XYZobject(1, 1, 0);
      _tempLimMaxX = Float.toString(_limmax.x);
      _tempLimMaxY = Float.toString(_limmax.y);

      _checkResetToOrigin.setSelected(_resetToOrigin);
      _checkKeepAspectRatio.setSelected(_keepAspectRatio);

      int ret = JOptionPane.showConfirmDialog(owner, _panelDXFDialog, "Drawing limits", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE, null);

      if (ret == JOptionPane.OK_OPTION) {
         // Extents and limits get the same min and max, so finalizeHeader computes a zero reset
         // offset and scales that one rectangle onto the screen.
         _extmin.x = Float.parseFloat(_minTxtX.getText());
         _extmin.y = Float.parseFloat(_minTxtY.getText());

         _extmax.x = Float.parseFloat(_maxTxtX.getText());
         _extmax.y = Float.parseFloat(_maxTxtY.getText());

         _limmin.x = Float.parseFloat(_minTxtX.getText());
         _limmin.y = Float.parseFloat(_minTxtY.getText());

         _limmax.x = Float.parseFloat(_maxTxtX.getText());
         _limmax.y = Float.parseFloat(_maxTxtY.getText());

         _resetToOrigin = _checkResetToOrigin.isSelected();
         _keepAspectRatio = _checkKeepAspectRatio.isSelected();
         _invertBW = _checkInvertBW.isSelected();
         // The view fields hold x, y, width and height; the max corner is min plus size: x 0 with
         // width 800 gives max x 800.
         _screenmin.x = Float.parseFloat(_rectX.getText());
         _screenmin.y = Float.parseFloat(_rectY.getText());
         _screenmax.x = Float.parseFloat(_rectW.getText()) + _screenmin.x;
         _screenmax.y = Float.parseFloat(_rectH.getText()) + _screenmin.y;

         return true;
      }

      return false;
   }

   /**
    * Matches a group code line: the line must be 3 or 4 characters long and contain code anywhere
    * in it, so a value line of any other length never matches.
    */
   boolean testCode(String code) {
      try {
         return (_line != null && (_line.length() == 3 || _line.length() == 4) && _line.lastIndexOf(code) != -1);
      } catch (NumberFormatException exception) {
         return false;
      }
   }

   /**
    * Exact, case-sensitive comparison with the whole line, so padding must match.
    */
   boolean testVarName(String var_name) {
      if (_line != null) {
         return _line.equals(var_name);
      } else {
         return false;
      }
   }

   /**
    * Mutable point with float coordinates; parsers change instances in place, as the SOLID
    * mirroring and the limit dialog do.
    */
   class XYZobject {
      float x;
      float y;
      float z;

      public XYZobject(float _x, float _y, float _z) {
         x = _x;
         y = _y;
         z = _z;
      }
   }

}
