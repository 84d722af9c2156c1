/*
 * Lets the user set up the printing of a diagram view in a modal dialog, then prints it. The
 * dialog has up to four tabs: paper, view selection, page layout and a per-page preview. All
 * settings live in one LxAbstractView.PrintData held in _data: every Apply or Default listener
 * builds a new one, then calls _tab_lstnr, which reloads the selected tab's fields and picture
 * from it. JDoubleField keeps lengths in points and shows them in centimeters or inches. doPrint
 * and the preview tab place each page through the same chain of translations, clips and scales.
 * _tab_lstnr must be assigned before any listener runs.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * PrintDialog handles the print preferences for a diagram view.
 */
class PrintDialog extends JDialog implements LxConstants
{
  /**
   * Gap of 3 pixels, used both as the grid-bag cell insets and as the inner padding of the shared
   * panel border.
   */
  private static final Insets STD_INSETS = new Insets(3, 3, 3, 3);

  // (Internationalized strings)
  static final String ACTION = "print-view-dialog";
  /**
   * Resource keys for titles, labels and messages, each built as ACTION plus a suffix; every
   * Resources.get call in this class passes such a key together with an English text as its second
   * argument.
   */
  static final String DIALOG_TITLE = ACTION + "Title";
  static final String DIALOG_PAPER_STR = ACTION + "PaperLabel";
  static final String DIALOG_SELECTION_STR = ACTION + "SelectionLabel";
  static final String DIALOG_PAGES_STR = ACTION + "PagesLabel";
  static final String DIALOG_PREVIEW_STR = ACTION + "PreviewLabel";
  static final String DIALOG_FORMAT_STR = ACTION + "FormatLabel";
  static final String DIALOG_CUSTOM_STR = ACTION + "CustomLabel";
  static final String DIALOG_ORIENTATION_STR = ACTION + "OrientationLabel";
  static final String DIALOG_PWIDTH_STR = ACTION + "PageWidthLabel";
  static final String DIALOG_PHEIGHT_STR = ACTION + "PageHeightLabel";
  static final String DIALOG_TOPM_STR = ACTION + "TopMarginLabel";
  static final String DIALOG_BOTTOMM_STR = ACTION + "BottomMarginLabel";
  static final String DIALOG_LEFTM_STR = ACTION + "LeftMarginLabel";
  static final String DIALOG_RIGHTM_STR = ACTION + "RightMarginLabel";
  static final String DIALOG_VSTARTX_STR = ACTION + "ViewStartXLabel";
  static final String DIALOG_VSTARTY_STR = ACTION + "ViewStartYLabel";
  static final String DIALOG_VWIDTH_STR = ACTION + "ViewWidthLabel";
  static final String DIALOG_VHEIGHT_STR = ACTION + "ViewHeightLabel";
  static final String DIALOG_TRIMMED_STR = ACTION + "TrimmedLabel";
  static final String DIALOG_TPOS_STR = ACTION + "PrintPositionLabel";
  static final String DIALOG_TSTARTX_STR = ACTION + "PrintStartXLabel";
  static final String DIALOG_TSTARTY_STR = ACTION + "PrintStartYLabel";
  static final String DIALOG_TWIDTH_STR = ACTION + "PrintWidthLabel";
  static final String DIALOG_THEIGHT_STR = ACTION + "PrintHeightLabel";
  static final String DIALOG_TRESOL_STR = ACTION + "PrintResolutionLabel";
  static final String DIALOG_TPAGES_STR = ACTION + "PrintPagesLabel";
  static final String DIALOG_PPAGE_STR = ACTION + "PreviewPageLabel";
  static final String DIALOG_APPLY_STR = ACTION + "ApplyLabel";
  static final String DIALOG_PRINT_STR = ACTION + "PrintLabel";
  static final String DIALOG_CLOSE_STR = ACTION + "CloseLabel";
  static final String DIALOG_DEFAULT_ALL_STR = ACTION + "DefaultAllLabel";
  static final String DIALOG_DEFAULT_STR = ACTION + "DefaultLabel";
  static final String DIALOG_UNIT_STR = ACTION + "UnitLabel";
  static final String DIALOG_CM_STR = ACTION + "CmLabel";
  static final String DIALOG_INCH_STR = ACTION + "InchLabel";
  static final String DIALOG_ERROR_TITLE = ACTION + "ErrorTitle";
  static final String BAD_FORMAT_ERR = ACTION + "BadFormatError";
  // (Resource variables)
  private static final String UNIT = ACTION + "Unit";
  /**
   * Keys of stored settings: PAPER_FORMAT holds a format index or a format name, the paper sizes
   * and margins are read in centimeters, and the SELECTION_* and PAGES_* values are parsed as
   * doubles (PAGES_NUMPAGE as an int) each time their tab is refreshed.
   */
  private static final String PAPER_FORMAT = ACTION + "PaperFormat";
  private static final String PAPER_WIDTH = ACTION + "PaperWidth";
  private static final String PAPER_HEIGHT = ACTION + "PaperHeight";
  private static final String PAPER_MARGIN_LEFT = ACTION + "PaperMarginLeft";
  private static final String PAPER_MARGIN_RIGHT = ACTION + "PaperMarginRight";
  private static final String PAPER_MARGIN_TOP = ACTION + "PaperMarginTop";
  private static final String PAPER_MARGIN_BOTTOM = ACTION + "PaperMarginBottom";
  private static final String PAPER_ORIENTATION = ACTION + "PaperOrientation";
  private static final String SELECTION_STARTX = ACTION + "SelectionStartX";
  private static final String SELECTION_STARTY = ACTION + "SelectionStartY";
  private static final String SELECTION_WIDTH = ACTION + "SelectionWidth";
  private static final String SELECTION_HEIGHT = ACTION + "SelectionHeight";
  private static final String PAGES_STARTX = ACTION + "PagesStartX";
  private static final String PAGES_STARTY = ACTION + "PagesStartY";
  private static final String PAGES_WIDTH = ACTION + "PagesWidth";
  private static final String PAGES_HEIGHT = ACTION + "PagesHeight";
  private static final String PAGES_RESOLUTION = ACTION + "PagesResolution";
  private static final String PAGES_NUMPAGE = ACTION + "PagesNumPage";
  // (Parameters)
  /**
   * Length in points of 1 centimeter.
   */
  public static final double CM = 28.346456692913385;
  /**
   * Length in points of 1 inch.
   */
  public static final double INCH = 72.;

  /**
   * At most two decimals with a '.' separator whatever the default locale, so the text setValue
   * writes can be parsed back by Double.valueOf in getValue. It must stay declared above the
   * JDoubleField fields, because field initializers run in textual order and their constructors
   * already call setValue, which uses this formatter.
   */
  private final DecimalFormat _dformat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
  /**
   * Receives the 11 fields whose unit is not 0 (six paper fields, four print position and size
   * fields and the resolution field), each registering itself from its constructor. It must be
   * declared above those fields, and its length must match their count, for that registration to
   * find the array and a free slot.
   */
  private final JDoubleField[] _unit_fields = new JDoubleField[11];
  /**
   * Supplies the default PageFormat that every paper update starts from, and runs the print in
   * doPrint.
   */
  private final PrinterJob _printJob = PrinterJob.getPrinterJob();

  /**
   * Refreshes the selected tab from _data. It is assigned near the end of the constructor, and
   * every apply and default listener calls it with a null event, which leaves focus where it is.
   */
  private ChangeListener _tab_lstnr = null;

  // Content fields
  LxAbstractView.PrintData _data = null;
  /**
   * Row-major index of the page the preview tab draws; reset to 0 each time the preview tab is
   * refreshed and changed by its page buttons.
   */
  int _current_page = 0;
  final JTabbedPane tab_pane;
  // (Paper tab)
  final JDoubleField width_text = new JDoubleField(this, 1, 0);
  final JDoubleField height_text = new JDoubleField(this, 1, 0);
  final JDoubleField top_margin_text = new JDoubleField(this, 1, 0);
  final JDoubleField bottom_margin_text = new JDoubleField(this, 1, 0);
  final JDoubleField left_margin_text = new JDoubleField(this, 1, 0);
  final JDoubleField right_margin_text = new JDoubleField(this, 1, 0);
  final JComponent paper_preview;
  // (View selection tab)
  final JDoubleField vstartx_text = new JDoubleField(this, 0, 0);
  /**
   * Like vstartx_text, the four view-selection fields have unit 0: view coordinates are shown as
   * they are, with no centimeter or inch conversion.
   */
  final JDoubleField vstarty_text = new JDoubleField(this, 0, 0);
  final JDoubleField vwidth_text = new JDoubleField(this, 0, 0);
  final JDoubleField vheight_text = new JDoubleField(this, 0, 0);
  final JComponent selection_preview;
  // (Page tab)
  final JDoubleField tstartx_text = new JDoubleField(this, 1, 0);
  final JDoubleField tstarty_text = new JDoubleField(this, 1, 0);
  final JDoubleField twidth_text = new JDoubleField(this, 1, 0);
  final JDoubleField theight_text = new JDoubleField(this, 1, 0);
  /**
   * Unit -1: holds view units per point and shows them per chosen unit, so 1 view unit per point
   * reads as 28.35 in centimeters or 72 in inches.
   */
  final JDoubleField tresol_text = new JDoubleField(this, -1, 0);
  /**
   * Unit 0 with 1 as its start value: a plain page count that is never converted.
   */
  final JDoubleField tpages_text = new JDoubleField(this, 0, 1);
  final JComponent pages_preview;
  // (Global preview tab)
  final JPanel label_btn_page_panel = new JPanel();
  final JPanel border_btn_page_panel = new JPanel(new GridBagLayout());
  final JPanel btn_page_panel = new JPanel();
  final JLabel preview_label;

  // Main panel
  final JPanel paper_panel = new JPanel();
  final JPanel selection_panel = new JPanel();
  final JPanel pages_panel = new JPanel();
  final JPanel preview_panel;
  final JComponent global_preview;


  // Listeners
  final ActionListener apply_0_lstnr;
  final ActionListener apply_1_lstnr;
  final ActionListener apply_2_lstnr;
  /**
   * Kept as fields, rather than as anonymous listeners only, so the Default-all button, the end of
   * the constructor and updateParameters can replay them directly with a null event.
   */
  final ActionListener pdefault_lstnr;
  final ActionListener vdefault_lstnr;
  final ActionListener tdefault_lstnr;


  /**
   * Builds the four tab panels and wires their listeners, then loads the defaults and fills every
   * tab. The view is kept by the listeners to paint previews and to create each new PrintData.
   */
  public PrintDialog(LxAbstractView view)
  {
    // Modal dialog owned by the frame that contains the view.
    super(JOptionPane.getFrameForComponent(view), true);
    // Placeholder data with no bounds, format or print area; the default listeners run at the end
    // of this constructor replace it.
    _data = view.new PrintData(null, null, null);
    // One border instance is set on every field panel and on every preview component.
    final CompoundBorder b = new CompoundBorder(new EmptyBorder(6, 6, 6, 6),
    									new CompoundBorder(new EtchedBorder(), new EmptyBorder(STD_INSETS)));
    // General content
    setTitle(Resources.get(DIALOG_TITLE, "Print view"));

    // ***
    // *** Paper panel
    // ***

    // Paper picture
    paper_preview = new JComponent()
    {
      // Draws the paper and its imageable area, scaled to 80% of the tighter fit and centered. For
      // A4, 595.28 × 841.89 points, in a 200 × 200 component the scale is 0.8 × 200 / 841.89 ≈
      // 0.19, giving a 113 × 160 page at (43, 20).
      public void paint(Graphics g)
      {
        super.paint(g);
        final PageFormat pf = _data.getPageFormat();
        final double bbox_width = getWidth();
        final double bbox_height = getHeight();
        final double pf_width = pf.getWidth();
        final double pf_height = pf.getHeight();
        final double pf_scale = 0.8 * Math.min(bbox_width / pf_width, bbox_height / pf_height);
        final int xpage = (int)((bbox_width - pf_width * pf_scale) * 0.5);
        final int ypage = (int)((bbox_height - pf_height * pf_scale) * 0.5);
        final int wpage = (int)(pf_width * pf_scale);
        final int hpage = (int)(pf_height * pf_scale);

        // ~ Draw the white rectangle representing the paper.
        g.setColor(Color.white);
        g.fillRect(xpage, ypage, wpage, hpage);

        // ~ Draw the imageable area inside the paper.
        g.setColor(Color.gray);
        g.drawRect((int)(xpage + pf.getImageableX() * pf_scale),
                (int)(ypage + pf.getImageableY() * pf_scale),
                (int)(pf.getImageableWidth() * pf_scale),
                (int)(pf.getImageableHeight() * pf_scale));

        // ~ Draw the black rectangle delimiting the paper on the preview page.
        g.setColor(Color.black);
        // The frame sits one pixel outside the white fill on each side, so it does not cover the
        // paper's edge.
        g.drawRect(xpage - 1, ypage - 1, wpage + 2, hpage + 2);
      }
    };
    paper_preview.setPreferredSize(new Dimension(200, 200));
    paper_preview.setBorder(b);
    // Paper content
    final JComponent paper_panel_content = new JPanel();
    final JPanel paper_panel_buttons = new JPanel();
    final JPanel paper_fields_panel = new JPanel();
    final JComboBox default_formats = new JComboBox(LxAbstractView.getPageFormats());
    final JLabel format_label = new JLabel(Resources.get(DIALOG_FORMAT_STR, "Paper format:"));
    final JLabel width_label = new JLabel(Resources.get(DIALOG_PWIDTH_STR, "Paper width:"));
    final JLabel height_label = new JLabel(Resources.get(DIALOG_PHEIGHT_STR, "Paper height:"));
    final JLabel top_margin_label = new JLabel(Resources.get(DIALOG_TOPM_STR, "Top margin:"));
    final JLabel bottom_margin_label = new JLabel(Resources.get(DIALOG_BOTTOMM_STR, "Bottom margin:"));
    final JLabel left_margin_label = new JLabel(Resources.get(DIALOG_LEFTM_STR, "Left margin:"));
    final JLabel right_margin_label = new JLabel(Resources.get(DIALOG_RIGHTM_STR, "Right margin:"));
    final JLabel l_orientation = new JLabel(Resources.get(DIALOG_ORIENTATION_STR, "Orientation:"));

    final GridBagLayout gbl = new GridBagLayout();
    final GridBagConstraints cvs = new GridBagConstraints();

    paper_fields_panel.setLayout(gbl);
    paper_fields_panel.setBorder(b);
    // The same constraints object serves every cell of all three field grids;
    // GridBagLayout.setConstraints stores a copy, so changing it afterwards does not alter cells
    // already added.
    cvs.weighty = 1;

    cvs.weightx = 1;
    cvs.gridheight = 1;

    cvs.insets = STD_INSETS;

    // Each row pairs a label (gridwidth 1, anchored east) with a field whose REMAINDER width ends
    // the row, so every label sits to the left of its own field.
    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(format_label, cvs);
    paper_fields_panel.add(format_label);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(default_formats, cvs);
    paper_fields_panel.add(default_formats);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(width_label, cvs);
    paper_fields_panel.add(width_label);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(width_text, cvs);
    paper_fields_panel.add(width_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(height_label, cvs);
    paper_fields_panel.add(height_label);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(height_text, cvs);
    paper_fields_panel.add(height_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(top_margin_label, cvs);
    paper_fields_panel.add(top_margin_label);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(top_margin_text, cvs);
    paper_fields_panel.add(top_margin_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(bottom_margin_label, cvs);
    paper_fields_panel.add(bottom_margin_label);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(bottom_margin_text, cvs);
    paper_fields_panel.add(bottom_margin_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(left_margin_label, cvs);
    paper_fields_panel.add(left_margin_label);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(left_margin_text, cvs);
    paper_fields_panel.add(left_margin_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(right_margin_label, cvs);
    paper_fields_panel.add(right_margin_label);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(right_margin_text, cvs);
    paper_fields_panel.add(right_margin_text);

    // Portrait starts selected; the button group keeps only one of the two buttons selected at a
    // time.
    final JToggleButton portrait_btn = new JToggleButton(Resources.getIcon("com/gardaria/jloox/images/portrait.gif"), true);
    final JToggleButton landscape_btn = new JToggleButton(Resources.getIcon("com/gardaria/jloox/images/landscape.gif"), false);
    final ButtonGroup orientationGroup = new ButtonGroup();
    orientationGroup.add(portrait_btn);
    orientationGroup.add(landscape_btn);
    // Listening on the landscape button alone catches both directions, because the group deselects
    // it when portrait is chosen and either change fires an item event. The new orientation is set
    // on the current PageFormat, and null print bounds are passed, so no earlier page layout is
    // carried over.
    landscape_btn.addItemListener(
            new ItemListener()
            {
              public void itemStateChanged(ItemEvent e)
              {
                final PageFormat pf = _data.getPageFormat();
                pf.setOrientation(landscape_btn.isSelected() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
                _data = view.new PrintData(_data.getViewBounds(), pf, null);
                // Reloads the selected tab. PageFormat reports width and height for its
                // orientation, so the paper fields then show them swapped.
                _tab_lstnr.stateChanged(null);
              }
            }
    );
    final JPanel orientation_panel = new JPanel();

    orientation_panel.add(portrait_btn);
    orientation_panel.add(landscape_btn);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(l_orientation, cvs);
    paper_fields_panel.add(l_orientation);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(orientation_panel, cvs);
    paper_fields_panel.add(orientation_panel);

    final JButton apply_btn_0 = new JButton(Resources.get(DIALOG_APPLY_STR, "Apply"));
    // Reads the paper fields, all in points, and builds a new PageFormat from them. Each field is
    // clamped as it is read. A field that does not parse ends the apply at once, with _data
    // unchanged.
    apply_0_lstnr =
            new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                final boolean landscape = landscape_btn.isSelected();
                double paper_width = width_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
                if (Double.isNaN(paper_width)) {
                  return;
                }
                double paper_height = height_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
                if (Double.isNaN(paper_height)) {
                  return;
                }
                // Keeps at least 0.01 point of printable length. The top margin may reach height −
                // 0.01, and the bottom margin only what the top leaves, height − top − 0.01; the
                // left and right margins are bounded the same way across the width.
                final double min_margin = .01;
                double ypmargin1 = top_margin_text.getBoundedValue(0, paper_height - min_margin);
                if (Double.isNaN(ypmargin1)) {
                  return;
                }
                double ypmargin2 = bottom_margin_text.getBoundedValue(0, paper_height - ypmargin1 - min_margin);
                if (Double.isNaN(ypmargin2)) {
                  return;
                }
                double xpmargin1 = left_margin_text.getBoundedValue(0, paper_width - min_margin);
                if (Double.isNaN(xpmargin1)) {
                  return;
                }
                double xpmargin2 = right_margin_text.getBoundedValue(0, paper_width - xpmargin1 - min_margin);
                if (Double.isNaN(xpmargin2)) {
                  return;
                }
                // The fields describe the sheet as oriented, while Paper is always upright.
                // Landscape fields of 29.7 × 21 with margins top 1, right 2, bottom 3 and left 4
                // become paper 21 × 29.7 with top 2, right 3, bottom 4 and left 1.
                if (landscape) {
                  // Rotate the paper size and margins into portrait coordinates.
                  double t = paper_width;
                  paper_width = paper_height;
                  paper_height = t;
                  t = ypmargin1;
                  ypmargin1 = xpmargin2;
                  xpmargin2 = ypmargin2;
                  ypmargin2 = xpmargin1;
                  xpmargin1 = t;
                }
                // Starts from a fresh default page of the print job, so the PageFormat held by the
                // current data is not modified, and replaces its paper.
                final PageFormat pf = _printJob.defaultPage();
                final Paper p = pf.getPaper();
                p.setSize(paper_width, paper_height);
                p.setImageableArea(xpmargin1,
                        ypmargin1,
                        paper_width - xpmargin1 - xpmargin2,
                        paper_height - ypmargin1 - ypmargin2);
                pf.setPaper(p);
                // The orientation is set after the paper, which stays in upright terms.
                pf.setOrientation(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
                // Keeps the current view selection and passes null print bounds, so the page
                // layout is not carried over to the new paper.
                _data = view.new PrintData(_data.getViewBounds(), pf, null);
                _tab_lstnr.stateChanged(null);
              }
            };
    apply_btn_0.addActionListener(apply_0_lstnr);
    paper_panel_buttons.add(apply_btn_0);
    final JButton pdefault_btn = new JButton(Resources.get(DIALOG_DEFAULT_STR, "Default"));
    pdefault_lstnr =
            new ActionListener()
            {
              // Loads the default paper from resources: first the format, then the orientation,
              // then the size and margins in centimeters, converted to points with CM.
              public void actionPerformed(ActionEvent e)
              {
                // ~ The paper format is stored either as an index or as the format name.
                final String format = Resources.get(PAPER_FORMAT, "1");
                int paper_format;
                try {
                  paper_format = Integer.parseInt(format);
                } catch (NumberFormatException nfe) {
                  // The stored value is not a number, so it is looked up among the formats'
                  // toString names, stopping at the first match.
                  paper_format = 0;
                  while (paper_format < LxAbstractView.getPageFormats().length &&
                          !LxAbstractView.getPageFormats()[paper_format].toString().equals(format)) {
                    paper_format++;
                  }
                }
                final int paper_format1 = paper_format;
                // The selection is deferred to the event queue. If it changes the combo's index,
                // the combo listener then fills width and height from the format and applies the
                // paper fields, replacing the PageFormat built below.
                SwingUtilities.invokeLater(
                        new Runnable()
                        {
                          public void run()
                          {
                            default_formats.setSelectedIndex(paper_format1);
                          }
                        }
                );
                // Any stored orientation other than "P" means landscape. Selecting a button whose
                // state changes fires the landscape listener, which already rebuilds _data once
                // before the code below.
                final boolean is_portrait = Resources.get(PAPER_ORIENTATION, "P").equals("P");
                if (is_portrait) {
                  portrait_btn.setSelected(true);
                } else {
                  landscape_btn.setSelected(true);
                }

                // Defaults in centimeters: 21 × 29.7 with 2.54 margins, which multiplied by CM is
                // 595.28 × 841.89 points with 72-point margins.
                double paper_width = 21;
                double paper_height = 29.7;
                double xpmargin1 = 2.54;
                double xpmargin2 = 2.54;
                double ypmargin1 = 2.54;
                double ypmargin2 = 2.54;
                // Only format index 6 takes its sizes and margins from resources. Any other index
                // keeps the values above until the combo listener sets width and height.
                if (paper_format == 6) {
                  paper_width = Double.parseDouble(Resources.get(PAPER_WIDTH, "21.0"));
                  paper_height = Double.parseDouble(Resources.get(PAPER_HEIGHT, "29.7"));
                  xpmargin1 = Double.parseDouble(Resources.get(PAPER_MARGIN_LEFT, "2.54"));
                  xpmargin2 = Double.parseDouble(Resources.get(PAPER_MARGIN_RIGHT, "2.54"));
                  ypmargin1 = Double.parseDouble(Resources.get(PAPER_MARGIN_TOP, "2.54"));
                  ypmargin2 = Double.parseDouble(Resources.get(PAPER_MARGIN_BOTTOM, "2.54"));
                }
                final PageFormat pf = _printJob.defaultPage();
                final Paper p = pf.getPaper();
                // Unlike apply_0, no swap is done, so the stored sizes are taken as those of the
                // upright sheet, and the orientation is set afterwards.
                p.setSize(paper_width * CM, paper_height * CM);
                p.setImageableArea(xpmargin1 * CM,
                        ypmargin1 * CM,
                        paper_width * CM - (xpmargin1 + xpmargin2) * CM,
                        paper_height * CM - (ypmargin1 + ypmargin2) * CM);
                pf.setPaper(p);
                pf.setOrientation(is_portrait ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
                _data = view.new PrintData(_data.getViewBounds(), pf, null);
                _tab_lstnr.stateChanged(null);
              }
            };
    pdefault_btn.addActionListener(pdefault_lstnr);
    paper_panel_buttons.add(pdefault_btn);
    // Acts only on SELECTED, ignoring the DESELECTED event for the previous item. A format of
    // width 0 unlocks width and height for typing. Any other format fills them in points, swapped
    // when landscape, and locks them. In both cases the paper fields are applied at once.
    default_formats.addItemListener(
            new ItemListener()
            {
              public void itemStateChanged(ItemEvent e)
              {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                  final LxAbstractView.PrintPageFormat item = (LxAbstractView.PrintPageFormat)e.getItem();
                  if (item.getWidth() == 0.) {
                    width_text.setEditable(true);
                    height_text.setEditable(true);
                  } else {
                    final boolean landscape = landscape_btn.isSelected();
                    width_text.setEditable(false);
                    height_text.setEditable(false);
                    width_text.setValue((landscape) ? item.getHeight() : item.getWidth());
                    height_text.setValue((landscape) ? item.getWidth() : item.getHeight());
                  }
                  apply_0_lstnr.actionPerformed(null);
                }
              }
            }
    );
    // Pressing Enter in any paper field applies the whole tab, the same as the Apply button.
    width_text.addActionListener(apply_0_lstnr);
    height_text.addActionListener(apply_0_lstnr);
    left_margin_text.addActionListener(apply_0_lstnr);
    right_margin_text.addActionListener(apply_0_lstnr);
    top_margin_text.addActionListener(apply_0_lstnr);
    bottom_margin_text.addActionListener(apply_0_lstnr);

    // Fields and buttons are stacked in the left half of the tab, and the paper picture fills the
    // right half.
    paper_panel_content.setLayout(new BoxLayout(paper_panel_content, BoxLayout.Y_AXIS));
    paper_panel_content.add(paper_fields_panel);
    paper_panel_content.add(paper_panel_buttons);
    // Paper total
    paper_panel.setLayout(new GridLayout(1, 2));
    paper_panel.add(paper_panel_content);
    paper_panel.add(paper_preview);

    // ***
    // *** View selection panel
    // ***

    // View selection picture
    selection_preview = new JComponent()
    {
      // Paints the view itself into a box fitted to the selected bounds. scale maps view units to
      // preview pixels. It is divided by the zoom factor to give scale2, because paintComponent
      // draws in zoomed pixels; the translation is also in zoomed pixels. For bounds of 500 × 250
      // in 200 × 200 pixels, scale = 0.8 × min(0.4, 0.8) = 0.32, giving a 160 × 80 box at (20,
      // 60).
      public void paint(Graphics g)
      {
        super.paint(g);
        final RectangularShape view_bounds = _data.getViewBounds();
        final double bbox_width = getWidth();
        final double bbox_height = getHeight();
        final double w = view_bounds.getWidth();
        final double h = view_bounds.getHeight();
        final double scale = 0.8 * Math.min(bbox_width / w, bbox_height / h);
        final double scale2 = scale / view.getZoomFactor();
        final double page_w = w * scale;
        final double page_h = h * scale;
        final int xpage = (int)((bbox_width - page_w) * 0.5);
        final int ypage = (int)((bbox_height - page_h) * 0.5);
        final int wpage = (int)page_w;
        final int hpage = (int)page_h;
        // The created graphics is translated and clipped to the box, so the view cannot paint
        // outside it.
        final Graphics2D g2 = (Graphics2D)g.create(xpage, ypage, wpage, hpage);
        g2.scale(scale2, scale2);
        g2.translate(-view_bounds.getX() * view.getZoomFactor(), -view_bounds.getY() * view.getZoomFactor());
        view.setSynchronousPainting(true);
        view.paintComponent(g2);
        view.setSynchronousPainting(false);
        g2.dispose();
        g.setColor(Color.black);
        g.drawRect(xpage - 1, ypage - 1, wpage + 2, hpage + 2);
      }
    };
    selection_preview.setPreferredSize(new Dimension(200, 200));
    selection_preview.setBorder(b);
    // View selection content
    final JComponent selection_content = new JPanel();
    final JPanel selection_fields_panel = new JPanel();
    final JPanel selection_panel_buttons = new JPanel();
    final JLabel selectionStartXLabel = new JLabel(Resources.get(DIALOG_VSTARTX_STR, "start x:"));
    final JLabel selectionStartYLabel = new JLabel(Resources.get(DIALOG_VSTARTY_STR, "start y:"));
    final JLabel selectionWidthLabel = new JLabel(Resources.get(DIALOG_VWIDTH_STR, "width:"));
    final JLabel selectionHeightLabel = new JLabel(Resources.get(DIALOG_VHEIGHT_STR, "height:"));

    final GridBagLayout selection_gridbag = new GridBagLayout();
    selection_fields_panel.setLayout(selection_gridbag);
    selection_fields_panel.setBorder(b);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    selection_gridbag.setConstraints(selectionStartXLabel, cvs);
    selection_fields_panel.add(selectionStartXLabel);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    selection_gridbag.setConstraints(vstartx_text, cvs);
    selection_fields_panel.add(vstartx_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    selection_gridbag.setConstraints(selectionStartYLabel, cvs);
    selection_fields_panel.add(selectionStartYLabel);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    selection_gridbag.setConstraints(vstarty_text, cvs);
    selection_fields_panel.add(vstarty_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    selection_gridbag.setConstraints(selectionWidthLabel, cvs);
    selection_fields_panel.add(selectionWidthLabel);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    selection_gridbag.setConstraints(vwidth_text, cvs);
    selection_fields_panel.add(vwidth_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    selection_gridbag.setConstraints(selectionHeightLabel, cvs);
    selection_fields_panel.add(selectionHeightLabel);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    selection_gridbag.setConstraints(vheight_text, cvs);
    selection_fields_panel.add(vheight_text);

    final JButton apply_btn_1 = new JButton(Resources.get(DIALOG_APPLY_STR, "Apply"));
    apply_1_lstnr =
            new ActionListener()
            {
              // Start coordinates may be any number, and width and height are clamped to 0 or
              // more, all in view units. The current page format is kept and the print bounds are
              // dropped.
              public void actionPerformed(ActionEvent e)
              {
                final double view_startx = vstartx_text.getBoundedValue(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
                if (Double.isNaN(view_startx)) {
                  return;
                }
                final double view_starty = vstarty_text.getBoundedValue(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
                if (Double.isNaN(view_starty)) {
                  return;
                }
                final double view_width = vwidth_text.getBoundedValue(0., Double.POSITIVE_INFINITY);
                if (Double.isNaN(view_width)) {
                  return;
                }
                final double view_height = vheight_text.getBoundedValue(0., Double.POSITIVE_INFINITY);
                if (Double.isNaN(view_height)) {
                  return;
                }
                final Rectangle2DDouble view_bounds = new Rectangle2DDouble(view_startx,
                        view_starty,
                        view_width,
                        view_height);
                _data = view.new PrintData(view_bounds, _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
              }
            };


    apply_btn_1.addActionListener(apply_1_lstnr);
    selection_panel_buttons.add(apply_btn_1);
    vstartx_text.addActionListener(apply_1_lstnr);
    vstarty_text.addActionListener(apply_1_lstnr);
    vwidth_text.addActionListener(apply_1_lstnr);
    vheight_text.addActionListener(apply_1_lstnr);

    final JButton vdefault_btn = new JButton(Resources.get(DIALOG_DEFAULT_STR, "Default"));
    vdefault_lstnr =
            new ActionListener()
            {
              // Null view bounds with the current page format; the print bounds are dropped as
              // well.
              public void actionPerformed(ActionEvent e)
              {
                _data = view.new PrintData(null, _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
              }
            };
    vdefault_btn.addActionListener(vdefault_lstnr);
    selection_panel_buttons.add(vdefault_btn);

    final JButton trimmed_btn = new JButton(Resources.get(DIALOG_TRIMMED_STR, "Trimmed"));
    trimmed_btn.addActionListener(
            new ActionListener()
            {
              // computeBounds is divided by the zoom factor to get the unzoomed view units that
              // the selection fields use.
              public void actionPerformed(ActionEvent e)
              {
                Rectangle viewtrimmed = view.computeBounds();
                final double zoom = view.getZoomFactor();

                // Rectangle holds ints, and setRect with doubles stores the smallest integer
                // rectangle enclosing the result. Zoom 3 turns (10, 10, 100, 50) into (3, 3, 34,
                // 17).
                viewtrimmed.setRect(viewtrimmed.getX() / zoom,
                        viewtrimmed.getY() / zoom,
                        viewtrimmed.getWidth() / zoom,
                        viewtrimmed.getHeight() / zoom);

                if (viewtrimmed.isEmpty()) {
                  // ~ Give an empty bounding box a square, non-zero size.
                  double side = Math.max(viewtrimmed.getWidth(), viewtrimmed.getHeight());
                  // Zoom 2 and bounds (10, 20, 300, 0) give (5, 10, 150, 0), which becomes 150 ×
                  // 150; when both sides are 0, a 100 × 100 square is used.
                  if (side == 0) {
                    side = 100;
                  }
                  viewtrimmed.setRect(viewtrimmed.getX(),
                          viewtrimmed.getY(),
                          side,
                          side);
                }

                _data = view.new PrintData(viewtrimmed, _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
              }
            }
    );
    selection_panel_buttons.add(trimmed_btn);
    selection_content.setLayout(new BoxLayout(selection_content, BoxLayout.Y_AXIS));
    selection_content.add(selection_fields_panel);
    selection_content.add(selection_panel_buttons);
    // View selection total
    selection_panel.setLayout(new GridLayout(1, 2));
    selection_panel.add(selection_content);
    selection_panel.add(selection_preview);

    // ***
    // *** Pages panel
    // ***

    // Pages picture
    pages_preview = new JComponent()
    {
      // Draws one white imageable area per page as a grid, then the print bounds in gray over it.
      // The print bounds are in points from the top-left of the first page's imageable area, the
      // same origin doPrint uses, so a shape at x = 201 starts 201 points into the first column.
      public void paint(Graphics g)
      {
        super.paint(g);
        final PageFormat pf = _data.getPageFormat();
        final RectangularShape shape = _data.getPrintBounds();
        final int horizontal_page_count = _data.getHorizontalPageCount();
        final int vertical_page_count = _data.getVerticalPageCount();
        final double imgable_width = pf.getImageableWidth();
        final double imgable_height = pf.getImageableHeight();
        final double total_width = horizontal_page_count * imgable_width;
        final double total_height = vertical_page_count * imgable_height;
        // For 2 × 1 pages of 451.28 × 697.89 points in 200 × 200 pixels, the total is 902.56 ×
        // 697.89 points and the scale is 0.8 × min(0.2216, 0.2866) ≈ 0.177.
        final double scale = 0.8 * Math.min(getWidth() / total_width, getHeight() / total_height);
        final int xpages = (int)((getWidth() - total_width * scale) * 0.5);
        final int ypages = (int)((getHeight() - total_height * scale) * 0.5);
        final int wpage = (int)(imgable_width * scale);
        final int hpage = (int)(imgable_height * scale);

        // ~ Draw the imageable area of every page.
        for (int j = 0; j < vertical_page_count; j++) {
          for (int i = 0; i < horizontal_page_count; i++) {
            final int xpage = xpages + (int)(i * imgable_width * scale);
            final int ypage = ypages + (int)(j * imgable_height * scale);
            g.setColor(Color.white);
            g.fillRect(xpage, ypage, wpage, hpage);
            g.setColor(Color.black);
            g.drawRect(xpage, ypage, wpage, hpage);
          }
        }

        // ~ Draw the printed area over the pages.
        g.setColor(Color.gray);
        g.drawRect(xpages + (int)(shape.getX() * scale),
                ypages + (int)(shape.getY() * scale),
                (int)(shape.getWidth() * scale),
                (int)(shape.getHeight() * scale));
      }
    };
    pages_preview.setPreferredSize(new Dimension(200, 200));
    pages_preview.setBorder(b);
    // Pages content
    final JComponent pages_content = new JPanel();
    final JPanel pages_fields_panel = new JPanel();
    final JPanel pages_panel_buttons = new JPanel();
    final JRadioButton tposition_btn = new JRadioButton(Resources.get(DIALOG_TPOS_STR, "Position / size"), true);
    final JRadioButton tresol_btn = new JRadioButton(Resources.get(DIALOG_TRESOL_STR, "Resolution (pixel/unit):"), false);
    final JRadioButton tpages_btn = new JRadioButton(Resources.get(DIALOG_TPAGES_STR, "Pages:"), false);
    final JLabel pagesStartXLabel = new JLabel(Resources.get(DIALOG_TSTARTX_STR, "start x:"));
    final JLabel pagesStartYLabel = new JLabel(Resources.get(DIALOG_TSTARTY_STR, "start y:"));
    final JLabel pagesWidthLabel = new JLabel(Resources.get(DIALOG_TWIDTH_STR, "width:"));
    final JLabel pagesHeightLabel = new JLabel(Resources.get(DIALOG_THEIGHT_STR, "height:"));

    final ButtonGroup pages_mode_group = new ButtonGroup();
    pages_mode_group.add(tposition_btn);
    pages_mode_group.add(tresol_btn);
    pages_mode_group.add(tpages_btn);
    // Only the fields of the chosen mode are editable; each of the three change listeners follows
    // its own button's state.
    tposition_btn.addChangeListener(
            new ChangeListener()
            {
              public void stateChanged(ChangeEvent e)
              {
                final boolean selected = tposition_btn.isSelected();
                tstartx_text.setEditable(selected);
                tstarty_text.setEditable(selected);
                twidth_text.setEditable(selected);
                theight_text.setEditable(selected);
              }
            }
    );
    tresol_btn.addChangeListener(
            new ChangeListener()
            {
              public void stateChanged(ChangeEvent e)
              {
                tresol_text.setEditable(tresol_btn.isSelected());
              }
            }
    );
    tpages_btn.addChangeListener(
            new ChangeListener()
            {
              public void stateChanged(ChangeEvent e)
              {
                tpages_text.setEditable(tpages_btn.isSelected());
              }
            }
    );
    // Resolution and page count start read-only, to match Position / size being selected at first.
    tresol_text.setEditable(false);
    tpages_text.setEditable(false);

    final GridBagLayout gridbag_pages = new GridBagLayout();
    pages_fields_panel.setLayout(gridbag_pages);
    pages_fields_panel.setBorder(b);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.WEST;
    gridbag_pages.setConstraints(tposition_btn, cvs);
    pages_fields_panel.add(tposition_btn);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gridbag_pages.setConstraints(pagesStartXLabel, cvs);
    pages_fields_panel.add(pagesStartXLabel);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gridbag_pages.setConstraints(tstartx_text, cvs);
    pages_fields_panel.add(tstartx_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gridbag_pages.setConstraints(pagesStartYLabel, cvs);
    pages_fields_panel.add(pagesStartYLabel);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gridbag_pages.setConstraints(tstarty_text, cvs);
    pages_fields_panel.add(tstarty_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gridbag_pages.setConstraints(pagesWidthLabel, cvs);
    pages_fields_panel.add(pagesWidthLabel);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gridbag_pages.setConstraints(twidth_text, cvs);
    pages_fields_panel.add(twidth_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.EAST;
    gridbag_pages.setConstraints(pagesHeightLabel, cvs);
    pages_fields_panel.add(pagesHeightLabel);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gridbag_pages.setConstraints(theight_text, cvs);
    pages_fields_panel.add(theight_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.WEST;
    gridbag_pages.setConstraints(tresol_btn, cvs);
    pages_fields_panel.add(tresol_btn);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gridbag_pages.setConstraints(tresol_text, cvs);
    pages_fields_panel.add(tresol_text);

    cvs.gridwidth = 1;
    cvs.anchor = GridBagConstraints.WEST;
    gridbag_pages.setConstraints(tpages_btn, cvs);
    pages_fields_panel.add(tpages_btn);

    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gridbag_pages.setConstraints(tpages_text, cvs);
    pages_fields_panel.add(tpages_text);

    final JButton apply_btn_2 = new JButton(Resources.get(DIALOG_APPLY_STR, "Apply"));
    apply_2_lstnr = new ActionListener()
    {
      // Rebuilds the print bounds from the selected mode, keeping the current view bounds and page
      // format. Each mode reads only its own fields, and any field that does not parse ends the
      // apply with _data unchanged.
      public void actionPerformed(ActionEvent e)
      {
        final PageFormat pf = _data.getPageFormat();
        final Rectangle2D vs = _data.getViewBounds();
        Rectangle2D shape = null;
        if (tposition_btn.isSelected()) {
          final double print_startx = tstartx_text.getBoundedValue(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
          if (Double.isNaN(print_startx)) {
            return;
          }
          final double print_starty = tstarty_text.getBoundedValue(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
          if (Double.isNaN(print_starty)) {
            return;
          }
          double print_width = twidth_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
          if (Double.isNaN(print_width)) {
            return;
          }
          double print_height = theight_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
          if (Double.isNaN(print_height)) {
            return;
          }
          // ~ When only one dimension was changed, keep the view's aspect ratio.
          final boolean previous_w_modified = (Math.abs(print_width - _data.getPrintBounds().getWidth()) > .5);
          // Both checks use 0.5 point. A field shows at most two decimals, so redisplaying a value
          // moves it by up to 0.005 cm (0.14 point) or 0.005 inch (0.36 point), and an untouched
          // field is not taken as changed.
          final boolean previous_h_modified = (Math.abs(print_height - _data.getPrintBounds().getHeight()) > .5);
          // Example: view 400 × 200 with print size 400 × 200; entering width 600 and leaving
          // height alone gives height 600 × 200 / 400 = 300. When both sides changed, both are
          // kept as typed.
          if (previous_w_modified && !previous_h_modified) {
            print_height = (print_width * vs.getHeight()) / vs.getWidth();
          } else if (previous_h_modified && !previous_w_modified) {
            print_width = (print_height * vs.getWidth()) / vs.getHeight();
          }
          shape = new Rectangle2DDouble(print_startx,
                  print_starty,
                  print_width,
                  print_height);
        } else if (tresol_btn.isSelected()) {
          final double print_resolution = tresol_text.getBoundedValue(0, Double.POSITIVE_INFINITY);
          if (Double.isNaN(print_resolution)) {
            return;
          }
          final double vs_w = vs.getWidth();
          final double vs_h = vs.getHeight();
          // Resolution is view units per point, so dividing the view size by it gives the printed
          // size in points. A 1000-unit view at 2 per point needs 500 points. With a 451.28-point
          // imageable width that is ceil(1.108) = 2 columns, with 902.56 − 500 = 402.56 points
          // left over, so the shape starts at x = 201.28 to be centered.
          final double needed_paper_width_unit = vs_w / print_resolution;
          final double needed_paper_height_unit = vs_h / print_resolution;
          // ~ Get the net (imageable) area of the paper format to calculate
          //   the number of pages needed.
          final int hpage = (int)Math.ceil(needed_paper_width_unit / pf.getImageableWidth());
          final int vpage = (int)Math.ceil(needed_paper_height_unit / pf.getImageableHeight());
          // Center :
          final double emptyWidth = hpage * pf.getImageableWidth() - needed_paper_width_unit;
          final double emptyHeight = vpage * pf.getImageableHeight() - needed_paper_height_unit;
          shape = new Rectangle2DDouble(0.5 * emptyWidth,
                  0.5 * emptyHeight,
                  needed_paper_width_unit,
                  needed_paper_height_unit);
          _data = view.new PrintData(vs, pf, shape);
        } else if (tpages_btn.isSelected()) {
          // The count is rounded up after clamping to at least 1, so 2.3 asks for 3 pages.
          double requested_pages = Math.ceil(tpages_text.getBoundedValue(1, Double.POSITIVE_INFINITY));
          if (Double.isNaN(requested_pages)) {
            return;
          }
          final int tot_pages = (int)requested_pages;
          // Starting one column above the count, with 0 rows, makes the first pass score N columns
          // by 1 row.
          int hpage = tot_pages + 1;
          int vpage = 0;
          // ~ Try the column counts from the largest down and keep the
          //   column/row split whose pages best fit the view.
          int bx = 0;
          int by = 0;
          double last_greatest_fit_ratio = -1;
          {
            final double imgable_width = pf.getImageableWidth();
            final double imgable_height = pf.getImageableHeight();
            final double vs_w = vs.getWidth();
            final double vs_h = vs.getHeight();
            double greatest_fit_ratio = 0;
            // The search stops at the first candidate that does not beat the previous score, and
            // that previous pair stays in bx and by. The score is the factor by which the view
            // could grow to fill the grid, the smaller of the two axes.
            while (greatest_fit_ratio > last_greatest_fit_ratio) {
              bx = hpage;
              by = vpage;
              last_greatest_fit_ratio = greatest_fit_ratio;
              // Rows are N / columns rounded down, so the grid never holds more than N pages: N =
              // 5 with 2 columns gives 2 rows, 4 pages. Only the largest column count for each new
              // row count is scored.
              hpage--;
              // ~ Skip the column counts giving the same number of rows.
              while (hpage > 0 && (vpage = tot_pages / hpage) == by) {
                hpage--;
              }
              // Reached after the single-column grid has been scored; the last accepted pair is
              // kept. With N = 1 this leaves 1 × 1.
              if (hpage <= 0) {
                break;
              }
              // N = 4, view 1000 × 500, imageable 451.28 × 697.89: 4 × 1 scores min(1.81, 1.40) =
              // 1.40, then 2 × 2 scores min(0.90, 2.79) = 0.90, which is lower, so 4 columns and 1
              // row are kept.
              greatest_fit_ratio = Math.min(imgable_width * hpage / vs_w, imgable_height * vpage / vs_h);
            }
            hpage = bx;
            vpage = by;
          }
          // The requested shape covers every page of the chosen grid, from the origin.
          final double needed_paper_width_unit = hpage * pf.getImageableWidth();
          final double needed_paper_height_unit = vpage * pf.getImageableHeight();
          shape = new Rectangle2DDouble(0.,
                  0.,
                  needed_paper_width_unit,
                  needed_paper_height_unit);
          _data = view.new PrintData(vs, pf, shape);
          // ~ Adjust the print area to the page count actually used.
          int real_hpage = (int)Math.ceil(_data.getPrintBounds().getWidth() / pf.getImageableWidth() - .005);
          // The counts come from the print bounds that the new _data reports, rounded up after
          // subtracting 0.005, so 2.004 imageable widths still count as 2 pages.
          int real_vpage = (int)Math.ceil(_data.getPrintBounds().getHeight() / pf.getImageableHeight() - .005);
          // A print area narrower or shorter than 0.005 of a page would give 0 pages; it is
          // counted as 1.
          if (real_hpage == 0) {
            real_hpage = 1;
          }
          if (real_vpage == 0) {
            real_vpage = 1;
          }
          // Only when the counts differ from the chosen grid is the shape resized to exactly that
          // many whole pages before being used below.
          if (real_hpage != hpage || real_vpage != vpage) {
            shape.setRect(0, 0, real_hpage * pf.getImageableWidth(), real_vpage * pf.getImageableHeight());
          }
        }
        // Every mode ends here, building the final data from its shape and refreshing the tab.
        _data = view.new PrintData(vs, pf, shape);
        _tab_lstnr.stateChanged(null);
      }
    };
    apply_btn_2.addActionListener(apply_2_lstnr);
    tstartx_text.addActionListener(apply_2_lstnr);
    tstarty_text.addActionListener(apply_2_lstnr);
    twidth_text.addActionListener(apply_2_lstnr);
    theight_text.addActionListener(apply_2_lstnr);
    tresol_text.addActionListener(apply_2_lstnr);
    tpages_text.addActionListener(apply_2_lstnr);

    pages_panel_buttons.add(apply_btn_2);
    final JButton tdefault_btn = new JButton(Resources.get(DIALOG_DEFAULT_STR, "Default"));
    tdefault_lstnr =
            new ActionListener()
            {
              // Keeps the view bounds and page format and drops the print bounds, which discards
              // any position, resolution or page count set on this tab.
              public void actionPerformed(ActionEvent e)
              {
                _data = view.new PrintData(_data.getViewBounds(), _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
              }
            };
    tdefault_btn.addActionListener(tdefault_lstnr);
    pages_panel_buttons.add(tdefault_btn);
    pages_content.setLayout(new BoxLayout(pages_content, BoxLayout.Y_AXIS));
    pages_content.add(pages_fields_panel);
    pages_content.add(pages_panel_buttons);
    // Pages total
    pages_panel.setLayout(new GridLayout(1, 2));
    pages_panel.add(pages_content);
    pages_panel.add(pages_preview);

    // ***
    // *** Global preview
    // ***

    preview_panel = new JPanel();
    // Picture
    global_preview = new JComponent()
    {
      // Shows the page at _current_page with its paper and the slice of the view printed on it,
      // through the same chain of transforms as doPrint. vsScale maps zoomed view pixels to points
      // from the print-bounds height: a 300-point-high shape for a 150-unit-high selection at zoom
      // 2 gives 300 / (150 × 2) = 1.
      public void paint(Graphics g)
      {
        super.paint(g);

        final PageFormat pf = _data.getPageFormat();
        final RectangularShape vs = _data.getViewBounds();
        final RectangularShape shape = _data.getPrintBounds();
        final double bbox_width = getWidth();
        final double bbox_height = getHeight();
        double pf_width = pf.getWidth();
        double pf_height = pf.getHeight();
        final double imgable_width = pf.getImageableWidth();
        final double imgable_height = pf.getImageableHeight();
        // When the format reports no paper size, the imageable size is used instead, which keeps
        // the fit ratios finite.
        if (pf_width <= 0.) {
          pf_width = imgable_width;
        }
        if (pf_height <= 0.) {
          pf_height = imgable_height;
        }
        final double pf_scale = 0.8 * Math.min(bbox_width / pf_width, bbox_height / pf_height);
        final double pf_ps_width = pf_width * pf_scale;
        final double pf_ps_height = pf_height * pf_scale;
        final double pf_startx = (bbox_width - pf_ps_width) * 0.5;
        final double pf_starty = (bbox_height - pf_ps_height) * 0.5;
        final double vsScale = shape.getHeight() / (vs.getHeight() * view.getZoomFactor());
        final int xpage = (int)pf_startx;
        final int ypage = (int)pf_starty;
        final int wpage = (int)pf_ps_width;
        final int hpage = (int)pf_ps_height;
        final int horizontal_page_count = _data.getHorizontalPageCount();
        // ~ Column and row of the current page, pages being numbered row by row.
        final int col_index = _current_page % horizontal_page_count;
        // With 3 columns, page index 4 is column 1, row 1.
        final int row_index = _current_page / horizontal_page_count;
        // ~ Draw the white rectangle representing the paper.
        g.setColor(Color.white);
        g.fillRect(xpage, ypage, wpage, hpage);

        // ~ Create the graphics for the imageable area and set up the clipping area.
        final Graphics2D page = (Graphics2D)g.create((int)(pf_startx + pf.getImageableX() * pf_scale),
                (int)(pf_starty + pf.getImageableY() * pf_scale),
                (int)(imgable_width * pf_scale),
                (int)(imgable_height * pf_scale));
        // ~ Scale to screen resolution.
        page.scale(pf_scale, pf_scale);
        // ~ Scroll inside the view to get the current page.
        page.translate(-col_index * imgable_width,
                -row_index * imgable_height);
        // Clipping to the shape after moving to the page hides whatever lies outside the print
        // bounds, in addition to the imageable-area clip set by create.
        page.clip(shape);
        // ~ Scroll to the actual printing beginning in the view.
        page.translate(shape.getX(), shape.getY());
        // ~ Scale the view to fit the print shape.
        page.scale(vsScale, vsScale);
        // ~ Scroll to the view origin.
        page.translate(-vs.getX() * view.getZoomFactor(), -vs.getY() * view.getZoomFactor());
        // ~ Paint the view.
        view.setSynchronousPainting(true);
        view.paintComponent(page);
        view.setSynchronousPainting(false);
        page.dispose();

        // ~ Draw the black rectangle delimiting the paper on the preview page.
        g.setColor(Color.black);
        g.drawRect(xpage - 1, ypage - 1, wpage + 2, hpage + 2);
      }
    };
    global_preview.setPreferredSize(new Dimension(200, 200));
    global_preview.setBorder(b);
    // Page choice
    final JPanel label_btn_page_panel = new JPanel();
    final JPanel border_btn_page_panel = new JPanel(new GridBagLayout());
    final JPanel btn_page_panel = new JPanel();
    border_btn_page_panel.add(btn_page_panel);
    GridBagLayout gridbag = new GridBagLayout();
    label_btn_page_panel.setLayout(gridbag);
    label_btn_page_panel.setBorder(b);
    preview_label = new JLabel(Resources.get(DIALOG_PPAGE_STR, "Select the page to preview"));
    cvs.gridwidth = GridBagConstraints.REMAINDER;
    cvs.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(preview_label, cvs);
    label_btn_page_panel.add(preview_label);
    gridbag.setConstraints(border_btn_page_panel, cvs);
    label_btn_page_panel.add(border_btn_page_panel);
    // Preview total
    preview_panel.add(label_btn_page_panel);
    preview_panel.add(global_preview);

    // ***
    // *** Global panel
    // ***

    tab_pane = new JTabbedPane();
    tab_pane.setBorder(new EtchedBorder());

    String title;
    // A tab whose title resolves to an empty string is not added, so _tab_lstnr never sees that
    // panel selected.
    if ((title = Resources.get(DIALOG_PAPER_STR, "Paper")).length() > 0) {
      tab_pane.addTab(title, paper_panel);
    }
    if ((title = Resources.get(DIALOG_SELECTION_STR, "View selection")).length() > 0) {
      tab_pane.addTab(title, selection_panel);
    }
    if ((title = Resources.get(DIALOG_PAGES_STR, "Pages")).length() > 0) {
      tab_pane.addTab(title, pages_panel);
    }
    if ((title = Resources.get(DIALOG_PREVIEW_STR, "Preview")).length() > 0) {
      tab_pane.addTab(title, preview_panel);
    }
    _tab_lstnr = new ChangeListener()
    {
      // Refreshes whichever tab is selected. A non-null event comes from the user switching tabs,
      // and only then is focus moved; listener calls pass null. A tab added by addAccessory
      // matches no branch and is left as it is.
      public void stateChanged(ChangeEvent e)
      {
        final Component tab = tab_pane.getSelectedComponent();
        if (tab == paper_panel) {
          setPaperParameters();
          if (e != null) {
            apply_btn_0.requestFocus();
          }
        } else if (tab == selection_panel) {
          setSelectionParameters();
          if (e != null) {
            apply_btn_1.requestFocus();
          }
        } else if (tab == pages_panel) {
          setPageParameters();
          if (e != null) {
            apply_btn_2.requestFocus();
          }
        } else if (tab == preview_panel) {
          // The preview tab is rebuilt on each refresh: one toggle button per page, labeled from 1
          // in row-major order, laid out in the page grid, with the first page selected.
          final PageFormat pf = _data.getPageFormat();
          final int horizontal_page_count = _data.getHorizontalPageCount();
          final int vertical_page_count = _data.getVerticalPageCount();
          _current_page = 0;
          btn_page_panel.removeAll();
          btn_page_panel.setLayout(new GridLayout(vertical_page_count, horizontal_page_count));
          final ButtonGroup page_btn_group = new ButtonGroup();
          final Insets zero_inset = new Insets(0, 0, 0, 0);
          for (int j = 0; j < vertical_page_count; j++) {
            for (int i = 0; i < horizontal_page_count; i++) {
              // Row-major index, matching the col_index and row_index split in the preview paint.
              final int page_index = j * horizontal_page_count + i;
              final JToggleButton btn = new JToggleButton((page_index + 1) + "", false);
              btn.addActionListener(
                      new ActionListener()
                      {
                        public void actionPerformed(ActionEvent e)
                        {
                          _current_page = page_index;
                          global_preview.repaint();
                        }
                      }
              );
              btn.setMargin(zero_inset);
              btn_page_panel.add(btn);
              page_btn_group.add(btn);
            }
          }
          // Sizes the button grid like the page grid, at 80% of the room left under the label. For
          // 2 × 1 A4 pages (1190.56 × 841.89 points) in 300 × 200 pixels, the scale is 0.8 ×
          // min(0.252, 0.238) ≈ 0.19, giving 226 × 160.
          final Dimension max_size = label_btn_page_panel.getSize();

          max_size.height -= preview_label.getPreferredSize().height;
          final double preview_page_width = horizontal_page_count * pf.getWidth();
          final double preview_page_height = vertical_page_count * pf.getHeight();
          final double scale = 0.8 * Math.min(max_size.getWidth() / preview_page_width, max_size.getHeight() / preview_page_height);

          btn_page_panel.setPreferredSize(new Dimension((int)(scale * preview_page_width),
                  (int)(scale * preview_page_height)));
          // Layout and validation are redone so the replaced buttons take their places in the new
          // grid.
          border_btn_page_panel.doLayout();
          border_btn_page_panel.validate();
          label_btn_page_panel.doLayout();
          label_btn_page_panel.validate();
          // setSelected fires no action event, so this only marks the first button; _current_page
          // was already reset to 0 above.
          final JToggleButton btn = (JToggleButton)btn_page_panel.getComponent(0);
          btn.setSelected(true);
          if (e != null) {
            btn.requestFocus();
          }
        }
      }
    };
    tab_pane.addChangeListener(_tab_lstnr);
    // The layout is set after the children were added; GridLayout keeps no per-child data, so it
    // places them in the order they were added.
    preview_panel.setLayout(new GridLayout(1, 2));
    // Total

    final JPanel bbox = new JPanel();

    final JLabel unit_label = new JLabel(Resources.get(DIALOG_UNIT_STR, "Unit:"));
    final JRadioButton cm_btn = new JRadioButton(Resources.get(DIALOG_CM_STR, "cm"), false);
    final JRadioButton inch_btn = new JRadioButton(Resources.get(DIALOG_INCH_STR, "inch"), false);
    final ButtonGroup units = new ButtonGroup();
    units.add(cm_btn);
    units.add(inch_btn);
    cm_btn.addChangeListener(
            new ChangeListener()
            {
              // Any change to the centimeter button, including being deselected when inch is
              // picked, redisplays all 11 unit fields from their stored point values.
              public void stateChanged(ChangeEvent e)
              {
                final double conv = cm_btn.isSelected() ? CM : INCH;
                for (int i = 0; i < 11; i++) {
                  _unit_fields[i].updateUnit(conv);
                }
              }
            }
    );
    // Selected at once so the fields show centimeters from the start; the stored unit choice is
    // applied later, from the event queue.
    cm_btn.setSelected(true);
    SwingUtilities.invokeLater(
            new Runnable()
            {
              public void run()
              {
                final String unit = Resources.get(UNIT, "CM");
                if (unit.equals("CM")) {
                  cm_btn.setSelected(true);
                } else {
                  inch_btn.setSelected(true);
                }
              }
            }
    );
    final JButton defaultAll_btn = new JButton(
            Resources.get(DIALOG_DEFAULT_ALL_STR, "Default"));
    final JButton print_btn = new JButton(
            Resources.get(DIALOG_PRINT_STR, "Print"));
    final JButton close_btn = new JButton(
            Resources.get(DIALOG_CLOSE_STR, "Close"));
    defaultAll_btn.addActionListener(
            new ActionListener()
            {
              // Replays the three default listeners in paper, selection, pages order, then
              // refreshes the selected tab.
              public void actionPerformed(ActionEvent e)
              {
                pdefault_lstnr.actionPerformed(null);
                vdefault_lstnr.actionPerformed(null);
                tdefault_lstnr.actionPerformed(null);
                _tab_lstnr.stateChanged(null);
              }
            });
    print_btn.addActionListener(
            new ActionListener()
            {
              // doPrint handles its own print errors, so the dialog is hidden whether or not
              // printing succeeded.
              public void actionPerformed(ActionEvent e)
              {
                doPrint();
                PrintDialog.this.setVisible(false);
              }
            }
    );
    close_btn.addActionListener(
            new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                PrintDialog.this.setVisible(false);
              }
            }
    );
    bbox.add(unit_label);
    bbox.add(cm_btn);
    bbox.add(inch_btn);
    bbox.add(Box.createHorizontalStrut(40));
    bbox.add(defaultAll_btn);
    bbox.add(print_btn);
    bbox.add(close_btn);
    // All listeners call _tab_lstnr unconditionally, so it must already be assigned before these
    // first calls. Defaults are loaded first. Each set*Parameters then fills its tab's fields from
    // _data, or from a resource value that overrides it, and the following apply writes those
    // fields back into _data. The pages come last, after the paper format that the Default button
    // selects later, as the other applies reset the print area.
    pdefault_lstnr.actionPerformed(null);
    vdefault_lstnr.actionPerformed(null);
    tdefault_lstnr.actionPerformed(null);
    setPreviewParameters();
    setSelectionParameters();
    apply_1_lstnr.actionPerformed(null);
    setPaperParameters();
    apply_0_lstnr.actionPerformed(null);
    SwingUtilities.invokeLater(
            new Runnable()
            {
              public void run()
              {
                setPageParameters();
                apply_2_lstnr.actionPerformed(null);
              }
            }
    );
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tab_pane, BorderLayout.CENTER);
    getContentPane().add(bbox, BorderLayout.SOUTH);
    pack();
    apply_btn_0.requestFocus();
  }

  /**
   * Called when the "print" button is clicked: prints every page of the print data through the
   * print job, each page drawn as the preview tab shows it, and reports a failure in a dialog.
   */
  public void doPrint()
  {
    // The data is read once, so the Printable keeps printing this layout even if the dialog builds
    // a new _data afterwards.
    final LxAbstractView.PrintData data = _data;
    final LxAbstractView view = data._getView();
    _printJob.setPrintable(
            new Printable()
            {
              // The format argument is not used for layout: the page is placed from data's own
              // format, which is also the one given to setPrintable.
              public int print(Graphics g, PageFormat format, int page_index)
              {
                // Returning NO_SUCH_PAGE past the last page of the grid ends the job.
                if (page_index >= data.getPageCount()) {
                  return NO_SUCH_PAGE;
                }
                // The preview's drawing, at one point a unit and with the paper at the origin.
                final PageFormat pf = data.getPageFormat();
                final Rectangle2D vs = data.getViewBounds();
                final Rectangle2D shape = data.getPrintBounds();
                final double imgable_width = pf.getImageableWidth();
                final double imgable_height = pf.getImageableHeight();
                final double vsScale = shape.getHeight() / (vs.getHeight() * view.getZoomFactor());
                final int horizontal_page_count = data.getHorizontalPageCount();
                final Graphics2D page = (Graphics2D)g.create();
                page.translate(pf.getImageableX(), pf.getImageableY());
                page.clip(new Rectangle2D.Double(0, 0, imgable_width, imgable_height));
                // Shifts the grid so the wanted page's cell lies on the imageable area: page 4 of
                // a 3-column grid moves 1 imageable width left and 1 imageable height up.
                page.translate(-(page_index % horizontal_page_count) * imgable_width,
                        -(page_index / horizontal_page_count) * imgable_height);
                // This second clip intersects with the imageable-area clip above, keeping output
                // inside both.
                page.clip(shape);
                page.translate(shape.getX(), shape.getY());
                page.scale(vsScale, vsScale);
                page.translate(-vs.getX() * view.getZoomFactor(), -vs.getY() * view.getZoomFactor());
                view.setSynchronousPainting(true);
                view.paintComponent(page);
                view.setSynchronousPainting(false);
                page.dispose();
                return PAGE_EXISTS;
              }
            },
            data.getPageFormat());
    try {
      _printJob.print();
    }
    catch (PrinterException e) {
      // The PrinterException's message is shown with the localized error title.
      DialogFrame.showConfirmDialog(this,
              e.getMessage(),
              Resources.get(DIALOG_ERROR_TITLE, "Print error"),
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Returns the PrintData built by the last apply or default listener.
   */
  public LxAbstractView.PrintData getPrintData()
  {
    return _data;
  }

  /**
   * The same job doPrint uses, whose default page is the starting point of every paper change.
   */
  public PrinterJob getPrintJob()
  {
    return _printJob;
  }

  /**
   * Fills the paper fields in points from the format as oriented. The right and bottom margins are
   * what remains, for example 595.28 − 451.28 − 72 = 72 points on the default A4.
   */
  private void setPaperParameters()
  {
    final PageFormat pf = _data.getPageFormat();
    width_text.setValue(pf.getWidth());
    height_text.setValue(pf.getHeight());
    left_margin_text.setValue(pf.getImageableX());
    right_margin_text.setValue(pf.getWidth() - pf.getImageableWidth() - pf.getImageableX());
    top_margin_text.setValue(pf.getImageableY());
    bottom_margin_text.setValue(pf.getHeight() - pf.getImageableHeight() - pf.getImageableY());
    paper_preview.repaint();
  }

  /**
   * Each value goes through Resources.get with the current bound, as text, as its second argument
   * and is parsed back, so a stored selection setting takes the place of _data's value.
   */
  private void setSelectionParameters()
  {
    final RectangularShape view_bounds = _data.getViewBounds();
    final double view_startx = Double.parseDouble(Resources.get(SELECTION_STARTX, view_bounds.getX() + ""));
    final double view_starty = Double.parseDouble(Resources.get(SELECTION_STARTY, view_bounds.getY() + ""));
    final double view_width = Double.parseDouble(Resources.get(SELECTION_WIDTH, view_bounds.getWidth() + ""));
    final double view_height = Double.parseDouble(Resources.get(SELECTION_HEIGHT, view_bounds.getHeight() + ""));
    vstartx_text.setValue(view_startx);
    vstarty_text.setValue(view_starty);
    vwidth_text.setValue(view_width);
    vheight_text.setValue(view_height);
    selection_preview.repaint();
  }

  /**
   * The resolution shown is the view width over the print width, in view units per point: a
   * 1000-unit view printed 500 points wide gives 2.
   */
  private void setPageParameters()
  {
    final RectangularShape shape = _data.getPrintBounds();
    final double print_startx = Double.parseDouble(Resources.get(PAGES_STARTX, shape.getX() + ""));
    final double print_starty = Double.parseDouble(Resources.get(PAGES_STARTY, shape.getY() + ""));
    final double print_width = Double.parseDouble(Resources.get(PAGES_WIDTH, shape.getWidth() + ""));
    final double print_height = Double.parseDouble(Resources.get(PAGES_HEIGHT, shape.getHeight() + ""));
    final double print_resolution = Double.parseDouble(Resources.get(PAGES_RESOLUTION, (_data.getViewBounds().getWidth() / shape.getWidth()) + ""));
    final int print_pages = Integer.parseInt(Resources.get(PAGES_NUMPAGE, _data.getPageCount() + ""));
    tstartx_text.setValue(print_startx);
    tstarty_text.setValue(print_starty);
    twidth_text.setValue(print_width);
    theight_text.setValue(print_height);
    tresol_text.setValue(print_resolution);
    tpages_text.setValue(print_pages);
    pages_preview.repaint();
  }

  private void setPreviewParameters()
  {
    preview_panel.repaint();
  }

  /**
   * Adds an extra tab titled with the component's name, and ignores null.
   */
  void addAccessory(JComponent c)
  {
    if (c != null) {
      tab_pane.add(c.getName(), c);
    }
  }

  /**
   * Refreshes all the tabs from the current print data, first resetting
   * everything to the defaults if asked to do so.
   *
   * @param reloadProperties  whether to reset the paper, selection and pages
   *     settings to their defaults first.
   */
  void updateParameters(boolean reloadProperties)
  {
    if (reloadProperties) {
      pdefault_lstnr.actionPerformed(null);
      vdefault_lstnr.actionPerformed(null);
      tdefault_lstnr.actionPerformed(null);
    }
    // As at the end of the constructor, the pages settings are applied last, after the paper
    // fields are reloaded and applied.
    setPreviewParameters();
    // This first pages apply still uses the current paper; only the final one, after the paper
    // fields are applied again, computes the print bounds on that paper.
    setPageParameters();
    apply_2_lstnr.actionPerformed(null);
    setSelectionParameters();
    apply_1_lstnr.actionPerformed(null);
    setPaperParameters();
    apply_0_lstnr.actionPerformed(null);
    apply_2_lstnr.actionPerformed(null);
  }

  /**
   * Text field holding a double in points, shown divided by a conversion factor. Unit 1 fields
   * convert by points per chosen unit, unit -1 fields by its inverse, and unit 0 fields never
   * convert. In centimeters, 595.28 points show as 21.
   */
  private static class JDoubleField extends JTextField
  {
    private final int _unit;
    private double _conversion;
    /**
     * Last value in points, set by setValue or by a successful getValue; used to redisplay the
     * field when the unit changes.
     */
    private double _value;
    private final PrintDialog dialog;

    /**
     * A field whose unit is not 0 registers itself in the next free slot of the dialog's
     * _unit_fields, so such fields must not outnumber its 11 slots.
     */
    public JDoubleField(PrintDialog dialog, int unit, double value)
    {
      super(6);
      this.dialog = dialog;
      // The conversion starts at 1, so the field shows points until the unit listener first runs.
      _conversion = 1;
      _unit = unit;
      setValue(value);
      // ~ Fields with a unit follow the dialog's unit choice.
      if (_unit != 0) {
        int i = 0;
        while (dialog._unit_fields[i] != null) {
          i++;
        }
        dialog._unit_fields[i] = this;
      }
    }

    /**
     * Clamps the parsed value to [min, max], both in points, and writes a clamped value back into
     * the field. A NaN from a failed parse is returned unclamped, and callers stop on it. With max
     * 841.88, typing 900 in points gives 841.88, and that text replaces the input.
     */
    public double getBoundedValue(double min, double max)
    {
      double d = getValue();
      if (!Double.isNaN(d)) {
        if (d < min) {
          setValue(d = min);
        } else if (d > max) {
          setValue(d = max);
        }
      }
      return d;
    }

    /**
     * Parses the text and multiplies it by the conversion to get points, so "2.54" in centimeters
     * gives 72. On text that is not a number it selects the text, shows an error and returns NaN.
     */
    public double getValue()
    {
      try {
        _value = _conversion * Double.valueOf(getText()).doubleValue();
        return _value;
      }
      catch (NumberFormatException e) {
        requestCorrection();
        final String errorTitle = Resources.get(DIALOG_ERROR_TITLE, "Print error");
        final String errorString = Resources.get(BAD_FORMAT_ERR, "Bad format: field is not a valid real number");
        DialogFrame.showConfirmDialog(dialog,
                errorString,
                errorTitle,
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE);

        // Called again once the dialog call returns, so the focus and selection are back on the
        // bad field.
        requestCorrection();
      }
      return Double.NaN;
    }

    /**
     * Stores the value in points and shows it in the current unit.
     */
    public void setValue(double d)
    {
      _value = d;
      setText(dialog._dformat.format(d / _conversion));
    }

    /**
     * conv is points per unit, CM or INCH. Resolution fields take 1 / conv, so 2 view units per
     * point show as 2 × 72 = 144 per inch.
     */
    public void updateUnit(double conv)
    {
      if (_unit == 1) {
        _conversion = conv;
      } else if (_unit == -1) {
        _conversion = 1. / conv;
      } // fields without unit keep their conversion
      setValue(_value);
    }

    public void requestCorrection()
    {
      requestFocus();
      selectAll();
    }
  }
}
