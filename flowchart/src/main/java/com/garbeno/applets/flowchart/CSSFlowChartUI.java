/*
 * Builds and drives the flowchart panel: create() lays out an optional shape template, a scrolled
 * workspace and a status bar, and the other methods move data between the hosting applet and that
 * workspace. Inbound property sets arrive at notifyGeneric, which either runs a full populate
 * (template, workspace options, graphics, menus, then shape images and popups), runs a workspace
 * menu command, or applies a graphics update. Outbound user actions go through createClientAction,
 * which packs the action and the current selection into a property set, records a renamed
 * automation event when the applet is recording, and hands the encoded set to the applet. create
 * must run before the populate and selection methods, since they dereference the workspace it
 * builds.
 */
package com.garbeno.applets.flowchart;

import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSRect;
import com.garbeno.common.shared.CSSUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Panel whose flags, template and workspace are shared with the template and workspace objects it
 * creates, which receive this instance in their constructors.
 */
public class CSSFlowChartUI extends Panel
{

  /**
   * Set only by create and only when not in run-time mode, so a run-time chart is never editable.
   */
  private boolean         m_bEditable;
  /**
   * Chosen in create; an org chart gets no template, and its move actions are renamed in
   * fireAutomationEvent.
   */
  private boolean         m_bOrgChart;
  /**
   * Run-time mode suppresses both the template and editing.
   */
  private boolean         m_bRunTime;
  /**
   * Passed on to the workspace constructor in create.
   */
  private String          m_language;
  /**
   * Read once from the applet in the constructor; it decides scrollbar policy, which side the
   * template sits on, status bar alignment and whether shape images are mirrored.
   */
  public boolean          m_bRTL;
  public CSSFCTemplate    m_template;
  public CSSFCWorkspace   m_workspace;
  /**
   * Workspace option flags filled by populateWorkspace from "0" or non-"0" strings; the two wrap
   * flags start true and the rest start false.
   */
  boolean                 m_bAutoWrapConnText;
  boolean                 m_bAutoWrapStepText;
  boolean                 m_bConnsMustBeAttached;
  boolean                 m_bNotifySelChanges;
  boolean                 m_bIgnoreSelChgForNewGfc;
  /**
   * Default connector and step sizes; create derives them from the grid, and populateWorkspace
   * overwrites their fields in place, keeping the same Dimension objects.
   */
  Dimension               m_szConnDefault;
  Dimension               m_szStepDefault;
  private Label           m_statusBar;
  /**
   * Filled on the first getPreferredSize call from the applet's WIDTH and HEIGHT parameters and
   * reused afterwards.
   */
  private Dimension       m_szWindow         = null;
  private ScrollPane      m_scrollPaneTemplate   = null;
  public ScrollPane      m_scrollPaneWorkspace  = null;
  public CSSFlowChartApplet     m_applet = null;
  /**
   * Fixed palette of 17 colors, static so every instance shares one array.
   */
  public static final Color _fillColors[] =
              {
               CSSFCConsts.FC_COLOR_PURPLE,
               CSSFCConsts.FC_COLOR_TURQUOISE,
               CSSFCConsts.FC_COLOR_YELLOW,
               CSSFCConsts.FC_COLOR_ORANGE,
               CSSFCConsts.FC_COLOR_RED,
               CSSFCConsts.FC_COLOR_BLUE,
               CSSFCConsts.FC_COLOR_GREEN,
               CSSFCConsts.FC_COLOR_OLIVE,
               CSSFCConsts.FC_COLOR_WHITE,
               CSSFCConsts.FC_COLOR_PUREBLUE,
               CSSFCConsts.FC_COLOR_DARKGREEN,
               CSSFCConsts.FC_COLOR_PUREGREEN,
               CSSFCConsts.FC_COLOR_PURERED,
               CSSFCConsts.FC_COLOR_REDBLUE,
               CSSFCConsts.FC_COLOR_REDGREEN,
               CSSFCConsts.FC_COLOR_YELLOW2,
               CSSFCConsts.FC_COLOR_REDBLUE2,
              };

  // color intents accepted by setColor
  private static final int FC_TEMPLATE_BACKGROUND = 0;
  private static final int FC_TEMPLATE_TITLEBG = 1;
  private static final int FC_TEMPLATE_TITLETEXT = 2;
  private static final int FC_TEMPLATE_TEXT = 3;
  private static final int FC_TEMPLATE_SELTEXT = 4;
  private static final int FC_TEMPLATE_SELTEXTBG = 5;
  /**
   * The shape line and fill intents, and every workspace intent from 14 up, have no branch in
   * setColor, which returns false for them.
   */
  private static final int FC_TEMPLATE_SHAPELINE = 6;
  private static final int FC_TEMPLATE_SHAPEFILL = 7;
  private static final int FC_TEMPLATE_STEPBG = 8;
  private static final int FC_TEMPLATE_STEPLINEDARK = 9;
  private static final int FC_TEMPLATE_STEPLINELIGHT = 10;
  private static final int FC_TEMPLATE_CONNBG = 11;
  private static final int FC_TEMPLATE_CONNLINEDARK = 12;
  private static final int FC_TEMPLATE_CONNLINELIGHT = 13;
  private static final int FC_WORKSPACE_BACKGROUND = 14;
  private static final int FC_WORKSPACE_SELHANDLE = 15;
  private static final int FC_WORKSPACE_CONNSELHANDLE = 16;
  private static final int FC_WORKSPACE_MULTISELHANDLE = 17;
  private static final int FC_WORKSPACE_GRID = 18;
  private static final int FC_WORKSPACE_CONNPT = 19;

  /**
   * Records only the applet and defaults; template and workspace stay null until create, so any
   * method that touches the workspace must not run before it.
   */
  public CSSFlowChartUI(CSSFlowChartApplet  applet)
  {
    m_applet = applet;
    m_bAutoWrapConnText = true;
    m_bAutoWrapStepText = true;
    m_bConnsMustBeAttached = false;
    m_bNotifySelChanges = false;
    m_bIgnoreSelChgForNewGfc = false;
    m_bEditable  = false;
    m_bOrgChart  = false;
    m_bRunTime   = false;
    // The applet must be non-null here, since its RTL setting is queried at once.
    m_bRTL = m_applet.isRTL();

    m_template  = null;
    m_workspace = null;
    m_szConnDefault = new Dimension(0,0);
    m_szStepDefault = new Dimension(0,0);
  }

  // template shape management
  public void addTemplateShape(int nShapeId, String template, Color clrFill, Color clrLine) {
      if (m_template == null)
          return;
      // Text is padded with one space on each side, so "Start" becomes " Start "; a null text
      // becomes " null " through string concatenation.
      String padded = " " + template + " ";
      m_template.m_arrShapeIDs.addElement(new Integer(nShapeId));
      m_template.m_arrStrs.addElement(padded);
      m_template.m_arrFillClrs.addElement(clrFill);
      m_template.m_arrLineClrs.addElement(clrLine);
  }

  /**
   * Returns false without building anything when parent is null; otherwise builds the components,
   * adds them under a BorderLayout and returns true.
   */
  public boolean create(Component parent, boolean bRunTime, boolean bEditable, boolean bOrgChart, String language) {
      if (parent == null)
          return false;
      m_bRunTime = bRunTime;
      m_bOrgChart = bOrgChart;
      m_language = language;
      // In run-time mode bEditable is ignored and the panel stays read-only.
      if (!m_bRunTime)
          m_bEditable = bEditable;
      // The template exists only in design mode for ordinary flowcharts; many later methods test
      // m_template for null because of this.
      if (!m_bRunTime && !bOrgChart)
          m_template = new CSSFCTemplate(this);
      m_workspace = new CSSFCWorkspace(this,m_language);
      // Defaults derive from the workspace grid, so the workspace must exist first: a 10 by 10
      // grid gives a connector default of 60 by 0 and a step default of 80 by 40.
      Dimension grid = m_workspace.getGridSize();
      m_szConnDefault = new Dimension(grid.width*6, 0);
      m_szStepDefault = new Dimension(grid.width*8, grid.height*4);
  	// Right-to-left layouts never show workspace scrollbars and put the pane inside an LSPanel
  	// together with the workspace, instead of adding the pane directly.
  	if (m_bRTL)
  		m_scrollPaneWorkspace = new ScrollPane(ScrollPane.SCROLLBARS_NEVER);
  	else
  		m_scrollPaneWorkspace = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
      m_scrollPaneWorkspace.add(m_workspace);
  
      m_statusBar = new Label("                                                       ");
      if (m_bRTL) {
      	m_statusBar.setAlignment(Label.RIGHT);
      }
  	
      // The status bar takes the template background color as it is now; a later populateTemplate
      // stores a new Color on the template and leaves the status bar unchanged.
      if (m_template != null)
          m_statusBar.setBackground(m_template.m_clrBg);
      setLayout(new BorderLayout());
      if (m_template != null) {
          m_scrollPaneTemplate = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
          m_scrollPaneTemplate.add(m_template);
          m_scrollPaneTemplate.setSize(150,150);
          // The template pane goes on the side where reading starts: east for right-to-left, west
          // otherwise.
          if (m_bRTL)
          	add(m_scrollPaneTemplate,BorderLayout.EAST);
          else
          	add(m_scrollPaneTemplate,BorderLayout.WEST);
      }
      if (m_bRTL) {
      	add(new LSPanel(m_scrollPaneWorkspace,m_workspace), BorderLayout.CENTER);
      } else {
      	add(m_scrollPaneWorkspace,BorderLayout.CENTER);
      }
      add(m_statusBar,BorderLayout.SOUTH);
      return true;
  }

  /**
   * Records a user action as an automation event when the applet is recording. The event name
   * defaults to the action and is renamed for a few cases, and a copy of the set has its graphic
   * IDs replaced by center-point strings from the workspace. Returns before any work for a null or
   * empty action.
   */
  public void fireAutomationEvent(String action, CSSPropertySetEx psOut) {
      String sEventName = action;
      // The event ID is fixed at 14 for every action.
      int nEventId = 14;
      if (action == null || action.equals(""))
          return;
      // The action key is dropped from the copy; the action travels as the event name instead.
      final CSSPropertySetEx hashMap = psOut.copy();
      hashMap.removeProperty("action");
      String shpId = psOut.getProperty("shpId");
      String frId = psOut.getProperty("frId");
      String ptPos = psOut.getProperty("ptPos");
      String rect = psOut.getProperty("rect");
      String sel = psOut.getProperty("sel");
      // A resize that carries a point but no rectangle is reported as Connect_Shape.
      if (action.equals("resize")) {
          if (ptPos != null && rect == null)
              sEventName = "Connect_Shape";
      } else if (action.equals("newGfc")) {
          // newGfc with a shape ID and no source ID becomes Add_Shape; any non-empty frId becomes
          // Add_Connector, even when a shape ID is present too.
          if (shpId != null && shpId.length() > 0 && (frId == null || frId.length() == 0)) {
              sEventName = "Add_Shape";
          } else if (frId != null && frId.length() > 0) {
              sEventName = "Add_Connector";
          }
      } else if (isOrgChart() && action.equals("move")) {
          // In an org chart a move with ctrl "0" is reported as AddReportTo and any other ctrl
          // value as AddInfluence; ctrl must be present.
          String ctrl = psOut.getProperty("ctrl");
          if (ctrl.equals("0"))
              sEventName = "AddReportTo";
          else
              sEventName = "AddInfluence";
      }
      // The source ID is replaced by the workspace's center-point string for that graphic.
      if (frId != null && frId.length() > 0)
          hashMap.setProperty("frId",
                              m_workspace.getGraphicCenterPointStr(frId));
      // Space-separated IDs become comma-separated center-point strings, so "a b" becomes the
      // point of a, a comma, then the point of b.
      if (sel != null && sel.length() > 0) {
          String ids = "";
          StringTokenizer st = new StringTokenizer(sel," ");
          while (st.hasMoreTokens()) {
              if (ids.length() > 0)
                  ids += ",";
              ids += m_workspace.getGraphicCenterPointStr(st.nextToken());
          }
          ids.trim();
          hashMap.setProperty("sel",ids);
      }
      // Nothing is sent unless the applet is recording, and all the renaming above is then
      // discarded.
      if (m_applet.isRecording()) {
            this.m_applet.fireSeblEvent("Flow Chart", sEventName, 0, nEventId, "JavaApplet",
                                    hashMap);
      }
  }
  
  /**
   * Entry point for user actions. moreInfo is a flat array of alternating keys and values, so
   * {"shpId","3"} sets shpId to 3; an odd length throws ArrayIndexOutOfBoundsException on the
   * final key. sel and action are set after the pairs, so they override any pair with the same
   * key.
   */
  public void createClientAction(String action, String moreInfo[]) {
      final CSSPropertySetEx psOut = new CSSPropertySetEx();
      psOut.setType("PSFCClientAction");
      if (moreInfo != null)
          for (int i = 0; i < moreInfo.length; i += 2)
              psOut.setProperty(moreInfo[i],moreInfo[i + 1]);
      psOut.setProperty("sel",m_workspace.getSelectedGraphicsString());
      psOut.setProperty("action",action);
      // selection changes are not recorded
      if (!action.equals("selChanged"))
          fireAutomationEvent(action,psOut);
      // Every action, selection changes included, then goes to the applet as an encoded string,
      // after any recording.
      invokeMethod(psOut);
  }

  /**
   * Size comes from the applet's WIDTH and HEIGHT parameters, parsed once; the same Dimension
   * object is returned each call, so a caller that changes it changes the cached size.
   */
  public Dimension getPreferredSize() {
      if (m_szWindow == null) {
          m_szWindow = new Dimension();
          String str = m_applet.getParameter("WIDTH");
          m_szWindow.width = CSSUtilities.atoi(str);
          str = m_applet.getParameter("HEIGHT");
          m_szWindow.height = CSSUtilities.atoi(str);
      }
      return m_szWindow;
  }

  /**
   * Maps the template's selected index to the shape ID stored at that index; -1 when there is no
   * template or the index is negative.
   */
  public final int getTemplateSelShape() {
      if (m_template != null && m_template.m_iSel >= 0)
          return ((Integer)m_template.m_arrShapeIDs.elementAt(m_template.m_iSel)).intValue();
      return -1;
  }

  /**
   * Before the workspace exists the zoom reads as 1.0, and setZoom does nothing.
   */
  public double getZoom() {
      if (m_workspace != null)
          return m_workspace.getZoom();
      return 1.0;
  }

  /**
   * All outbound traffic to the applet passes through here as one encoded string.
   */
  private void invokeMethod(CSSPropertySetEx psOut) {
	  m_applet.invokeMethod(psOut.encodeAsString());
  }

  public boolean isEditable() {
     return m_bEditable;
  }

  public boolean isOrgChart() {
     return m_bOrgChart;
  }

  /**
   * Builds a connector from a copy of the stock shape for shape_id with its points replaced by the
   * given ones, then attaches its ends and sets text placement. Returns null when points are
   * missing, shape_id is not a connector, the count is outside 2 to MAX_SHAPE_POINTS, or the
   * workspace yields no graphic.
   */
  public final CSSFCGraphic newConnector(Point[] pnts, 
            int nPoints, CSSFCShapeProps props, 
            String sAttTo0, int idxHotSpot0, 
            String sAttTo1, int idxHotSpot1, 
            String id, int shape_id, 
            String txt, String toolTip, int nTxtPos, int nTxtPerc, int behProps) {
    CSSFCConnector newConn = null;
    CSSFCShape newShape = new CSSFCShape();
    if (pnts == null || !CSSFCShape.isConnector(shape_id) || nPoints < 2 || 
            nPoints > CSSFCConsts.MAX_SHAPE_POINTS)
        return newConn;
    // grow runs only when the caller supplies more points than the copied shape holds, so the loop
    // below can write every index.
    newShape.copy(CSSFCShape.getShape(shape_id));
    if (newShape.m_nPoints < nPoints)
        newShape.grow(nPoints);
    if (nPoints > 0) {
        newShape.m_nPoints = nPoints;
        for (int i = 0; i < nPoints; ++i) {
            newShape.m_points[i].x = pnts[i].x;
            newShape.m_points[i].y = pnts[i].y;
        }
    }
    // The rectangle argument is null; the shape's points carry the geometry.
    newConn = (CSSFCConnector)m_workspace.newGraphic(id, shape_id, txt, toolTip, 
                    null, null, props, newShape, behProps);
    if (newConn == null)
        return newConn;
    // Each end is attached only when its ID is given; a null ID leaves that end free, and its hot
    // spot index is ignored.
    if (sAttTo0 != null) {
        newConn.m_fromID = sAttTo0;
        newConn.m_fromHotSpot = idxHotSpot0;
    }
    if (sAttTo1 != null) {
        newConn.m_toID = sAttTo1;
        newConn.m_toHotSpot = idxHotSpot1;
    }
    // Text position must be a segment index below nPoints - 2: with 4 points only 0 and 1 are
    // accepted, and any other value leaves the field as newGraphic set it.
    if (nTxtPos >= 0 && nTxtPos < nPoints - 2)
        newConn.m_iTextPos = nTxtPos;
    // The percentage must be 0 to 99; a value outside that range leaves the field as created.
    if (nTxtPerc >= 0 && nTxtPerc < 100)
        newConn.m_iTextPerc = nTxtPerc;
    return newConn;
  }

  /**
   * Dispatches on the property set type, ignoring case: PSFlowChartUI triggers a full populate,
   * PSFlowChartCmd runs the named menu command, and any other type is treated as a graphics
   * update. Focus and a repaint follow in every case.
   */
  public void notifyGeneric(String property, CSSPropertySetEx value) {
      if (value.getType().equalsIgnoreCase("PSFlowChartUI"))
          populate(value);
      else if (value.getType().equalsIgnoreCase("PSFlowChartCmd"))
          m_workspace.invokeMenuMethod(value.getProperty("Command"));
      else
          populateGraphics(value);
      m_workspace.requestFocus();
      m_workspace.repaint();
  }

  /**
   * An already selected graphic returns true at once; otherwise the graphic's position is looked
   * up and selected with false as select's second argument, and select's result is returned.
   */
  public boolean selectGraphic(String id) {
      if (m_workspace.isSelected(id))
          return true;
      int pos = m_workspace.getGraphicPos(m_workspace.getGraphic(id));
      return m_workspace.select(pos, false);
  }

  /**
   * Sets one template color by intent and returns whether an intent matched. With no template it
   * returns true without storing anything; an unmatched intent returns false.
   */
  public boolean setColor(int intent, Color clr) {
      boolean bChanged = true;
      if (m_template == null)
          return true;
      if (intent == FC_TEMPLATE_BACKGROUND)
          m_template.m_clrBg = clr;
      else if (intent == FC_TEMPLATE_TITLEBG)
          m_template.m_clrTitleBg = clr;
      else if (intent == FC_TEMPLATE_TITLETEXT)
          m_template.m_clrTitleText = clr;
      else if (intent == FC_TEMPLATE_TEXT)
          m_template.m_clrText = clr;
      else if (intent == FC_TEMPLATE_SELTEXT)
          m_template.m_clrSelText = clr;
      else if (intent == FC_TEMPLATE_SELTEXTBG)
          m_template.m_clrSelTextBg = clr;
      else if (intent == FC_TEMPLATE_STEPBG)
          m_template.m_clrStepBg = clr;
      else if (intent == FC_TEMPLATE_STEPLINEDARK)
          m_template.m_clrStepLnDk = clr;
      else if (intent == FC_TEMPLATE_STEPLINELIGHT)
          m_template.m_clrStepLnLt = clr;
      else if (intent == FC_TEMPLATE_CONNBG)
          m_template.m_clrConnBg = clr;
      else if (intent == FC_TEMPLATE_CONNLINEDARK)
          m_template.m_clrConnLnDk = clr;
      else if (intent == FC_TEMPLATE_CONNLINELIGHT)
          m_template.m_clrConnLnLt = clr;
      else
          bChanged = false;
      if (bChanged)
          return true;
      return false;
  }

  /**
   * Ignored before the workspace exists.
   */
  public void setZoom(double pct) {
      if (m_workspace != null)
          m_workspace.setZoom(pct);
  }

  /**
   * A full population reads five children by fixed position: 0 template, 1 workspace options, 2
   * graphics, 3 menus, 4 shape images and popups. Workspace options such as grid and page size are
   * therefore in place before graphics are added.
   */
  private void populate(CSSPropertySetEx pms) {
      populateTemplate(pms.getChild(0));
      populateWorkspace(pms.getChild(1));
      populateGraphics(pms.getChild(2));
      populateMenus(pms.getChild(3));
      populateShape(pms.getChild(4));
  }
  
  /**
   * Reverses each row left to right, giving a horizontal mirror: with width 3, a row a,b,c becomes
   * c,b,a, and rows keep their order. Returns null when the array length is not width times
   * height.
   */
  private int[] rowFlipPixels(int[] rgb, int width, int height) {
  	int[] newRgb = null;
  	if ((width*height) == rgb.length) {
  		newRgb = new int[width*height];
  		
  		int offset = 0;
  		for (int y = 0; y < height; y++) {
  			for (int x = width -1; x >= 0; x--) {
  				newRgb[offset++] = rgb[(y * width) + x];
  			}
  		}
  	}
	return newRgb;
  }

  /**
   * For each child, looks up the stock shape by Shape Id, loads its picture if it has none yet,
   * and builds a popup menu from the child's own children. Does nothing for a null or empty set.
   */
  private void populateShape(CSSPropertySetEx pms) {
      CSSFCShape shape;
      if (pms == null)
          return;
      int count = pms.getChildCount(null);
      if (count == 0)
          return;
      // Every image is registered under ID 0, so the single wait at the end covers all of them.
      MediaTracker imgTracker = new MediaTracker(this);
      for (int i = 0; i < count; ++i) {
          CSSPropertySetEx hmp = pms.getChild(i);
          shape = CSSFCShape.getShape(CSSUtilities.atoi(hmp
                          .getProperty("Shape Id")));
          String picFile = hmp.getProperty("File Name");
          // An image already on the shape is kept, so a repeated populate does not reload it.
          if (shape.m_Image == null && picFile != null) {
              try {
                 // The file is resolved next to the page: the document base is cut at its last
                 // slash and the file name appended, so a base ending in dir/page.html with
                 // pic.gif gives dir/pic.gif.
                 String fileLocation =  m_applet.getDocumentBase().toString();
                 fileLocation = fileLocation.substring(0,fileLocation.lastIndexOf("/"));
                 fileLocation += "/" + picFile; 
                 shape.m_Image = m_applet.getImage(new URL(fileLocation));
                 imgTracker.addImage(shape.m_Image,0);
                 
            	// For right-to-left, waits for all queued images so the size is known, copies the
            	// pixels and replaces the image with its mirrored copy.
            	if (m_bRTL) {
            		try {
						imgTracker.waitForAll();
						int width = shape.m_Image.getWidth(this);
						int height = shape.m_Image.getHeight(this);
						
						int[] rgb = new int[width*height];
						
					    PixelGrabber pg = new PixelGrabber(shape.m_Image, 0, 0, width, height, rgb,0,width);
				        pg.grabPixels();

				        // The scan size equals the width, matching the row-by-row layout that
				        // rowFlipPixels produces.
				        shape.m_Image = createImage(new MemoryImageSource(width,height,rowFlipPixels(rgb,width,height),0,width));
					} catch (InterruptedException e) {
						System.out.println("interrupted rendering pixels from " + picFile);
					}            		
            	}
              } catch (MalformedURLException e)
              {
	              System.out.println("Bad URL :" + m_applet.getDocumentBase().toString() 
			                          + " loading applet image from " + picFile + " : " + e);
			}
          }
          // Child rows become menu items; any earlier popup menu on the shape is replaced by a new
          // one.
          if (hmp.getChildCount(null) > 0) {
              shape.m_popupMenu = new PopupMenu();
              for (int j = 0; j < hmp.getChildCount(null); ++j) {
                  CSSPropertySetEx hmp2 = hmp.getChild(j);
                  String caption = hmp2.getProperty("txt");
                  // Ampersands are stripped from captions, and a missing caption or command
                  // becomes an empty string.
                  caption = m_workspace.removeChar(caption, "&");
                  if (caption == null)
                      caption = "";
                  String action = hmp2.getProperty("cmd");
                  if (action == null)
                      action = "";
                  CSSFCMenuItem m = new CSSFCMenuItem(caption, action);
                  // Only items marked exactly "true" get the workspace as their listener; others
                  // are added disabled. IsEnabled must be present.
                  if (hmp2.getProperty("IsEnabled")
                          .compareTo("true") == 0)
                      m.addActionListener(m_workspace);
                  else
                      m.setEnabled(false);
                  shape.m_popupMenu.add(m);
              }
              // The menu is attached to the workspace, since an AWT PopupMenu must belong to a
              // component before it can be shown.
              m_workspace.add(shape.m_popupMenu);
          }
      }
      try {
          // Blocks until every image queued under ID 0 has finished; an interruption just ends the
          // wait.
          imgTracker.waitForID(0);
      } catch (InterruptedException e) {
      }
  }

  /**
   * Applies a graphics update: undo and redo flags, an optional full clear, page size, then each
   * child's New, Deleted or Changed action, and finally the selection. Children are applied in
   * order, so a later child can change or delete a graphic that an earlier one created.
   */
  private void populateGraphics(CSSPropertySetEx pms) {
      // shared across children: a child without a rectangle keeps the previous one
      CSSRect rect = new CSSRect();
      String canUndo = pms.getProperty("canUndo");
      // A missing or "0" flag means false; any other value means true.
      if (canUndo == null || canUndo.equals("0"))
          m_workspace.m_bCanUndo = false;
      else
          m_workspace.m_bCanUndo = true;
      String canRedo = pms.getProperty("canRedo");
      if (canRedo == null || canRedo.equals("0"))
          m_workspace.m_bCanRedo = false;
      else
          m_workspace.m_bCanRedo = true;
      String repopGfcs = pms.getProperty("repopGfcs");
      int i;
      // repopGfcs of 1 clears every graphic before the children are applied, turning the update
      // into a full replacement.
      if (repopGfcs != null && repopGfcs.equals("1"))
          m_workspace.removeAllGraphics();
      // Page height is read only when a width is given, and non-positive values are skipped; the
      // current zoom is then passed to setZoom again after the size change.
      String s = pms.getProperty("pageWth");
      if (s != null) {
          i = CSSUtilities.atoi(s);
          if (i > 0)
              m_workspace.m_szPage.width = i;
          s = pms.getProperty("pageHt");
          i = CSSUtilities.atoi(s);
          if (i > 0)
              m_workspace.m_szPage.height = i;
          m_workspace.setZoom(m_workspace.getZoom());
      }
      int count = pms.getChildCount(null);
      CSSPropertySetEx pms2;
      for (int idx = 0; idx < count; ++idx) {
          pms2 = pms.getChild(idx);
          String action = pms2.getProperty("action");
          String id = pms2.getProperty("id");
          int shapeId = CSSUtilities.atoi(pms2.getProperty("shpId"));
          String txt = pms2.getProperty("txt");
          String tooltip = pms2.getProperty("tooltip");
          int behProps = CSSUtilities.atoi(pms2.getProperty("behProps"));
          CSSFCGraphic g = null;
          // The first grandchild carries the per-graphic properties used by every branch below.
          CSSPropertySetEx pms3 = pms2.getChild(0);
          if (pms3 != null) {
              s = pms3.getProperty("r");
              if (s != null)
                  rect.copyRect(CSSUtilities.parseRectangle(s));
          }
          // The action must be present; unknown actions are ignored.
          if (action.equalsIgnoreCase("New")) {
              // Connectors are built from NPts points P0, P1 and so on in the first grandchild,
              // with end attachments and text placement; text position defaults to 1 and the
              // percentage to DEF_TEXT_PERCENT when absent.
              if (CSSFCShape.isConnector(shapeId)) {
                  CSSPropertySetEx pms4 = pms2.getChild(0);
                  int nPoints = 
                      CSSUtilities.atoi(pms4.getProperty("NPts"));
                  Point[] pnts = new Point[nPoints];
                  for (int j = 0; j < nPoints; ++j)
                      pnts[j] = CSSUtilities.parsePoint(pms4
                              .getProperty("P" + j));
                  String sAttTo0 = pms4.getProperty("FromID");
                  int idxHotSpot0 = 
                      CSSUtilities.atoi(pms4.getProperty("FrHS"));
                  String sAttTo1 = pms4.getProperty("ToID");
                  int idxHotSpot1 = 
                      CSSUtilities.atoi(pms4.getProperty("ToHS"));
                  String sTxtPos = pms4.getProperty("TxtPos");
                  int nTxtPos = 1;
                  if (sTxtPos != null)
                      nTxtPos = CSSUtilities.atoi(sTxtPos);
                  sTxtPos = pms4.getProperty("TxtPerc");
                  int nTxtPerc = CSSFCConnector.DEF_TEXT_PERCENT;
                  if (sTxtPos != null)
                      nTxtPerc = CSSUtilities.atoi(sTxtPos);
                  g = newConnector(pnts, nPoints, null, sAttTo0, idxHotSpot0, 
                          sAttTo1, idxHotSpot1, id, shapeId, txt, tooltip, 
                          nTxtPos, nTxtPerc, behProps);
                  // Properties are applied by looking the graphic up by ID, so they reach any
                  // graphic with that ID even when newConnector returned null.
                  CSSFCGraphic gfc = m_workspace.getGraphic(id);
                  if (gfc != null) {
                      gfc.applyGfcStrProps(pms3);
                      if (gfc instanceof CSSFCConnector)
                          ((CSSFCConnector)gfc).applyConnStrProps(pms3);
                  }
              } else {
                  // Shapes other than connectors take the shared rectangle as their bounds.
                  g = m_workspace.newGraphic(id, shapeId, txt, tooltip, rect, 
                          null, null, null, behProps);
                  if (g != null)
                      g.applyGfcStrProps(pms3);
              }
          } else if (action.equalsIgnoreCase("Deleted"))
              m_workspace.deleteGraphic(id);
          else if (action.equalsIgnoreCase("Changed")) {
              // Changed affects only an existing graphic; unknown IDs are skipped.
              g = m_workspace.getGraphic(id);
              if (g != null) {
                  g.applyGfcStrProps(pms3);
                  if (g instanceof CSSFCConnector)
                      ((CSSFCConnector)g).applyConnStrProps(pms3);
                  // Properties are applied before the text and tooltip are set; an absent one stays.
                  if (txt != null)
                      g.setText(txt);
                  if (tooltip != null)
                      g.setToolTip(tooltip);
              }
          }
      }
      // A present sel, even an empty one, clears the current selection; an absent one leaves it as
      // it is.
      String sel = pms.getProperty("sel");
      if (sel != null)
          populateSelection(sel);
  }

  /**
   * Delegates menu building to the workspace; public, unlike the other populate methods.
   */
  public void populateMenus(CSSPropertySetEx pms) {
      m_workspace.populateMenus(pms);
  }

  /**
   * Clears the selection, then selects each space-separated ID in turn through selectGraphic.
   */
  private void populateSelection(String sellst) {
      m_workspace.clearSel();
      StringTokenizer st = new StringTokenizer(sellst, " ");
      while (st.hasMoreTokens())
          selectGraphic(st.nextToken());
  }

  /**
   * Reads the template title, colors, shape box size and shape rows. Colors are replaced only when
   * present, but the title is overwritten even when absent, leaving it null.
   */
  private void populateTemplate(CSSPropertySetEx pms) {
      Object obj;
      String id;
      String txt;
      if (m_template == null)
          return;
      obj = pms.getProperty("tit");
      m_template.m_title = (String)obj;
      obj = pms.getProperty("bgClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrBg = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("titBGClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrTitleBg = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("titTxtClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrTitleText = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("txtClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrText = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("selTxtClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrSelText = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("selTxtBGClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrSelTextBg = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("stepBGClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrStepBg = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("stepLineDkClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrStepLnDk = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("stepLineLtClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrStepLnLt = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("connBGClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrConnBg = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("connLineDkClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrConnLnDk = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("connLineLtClr");
      if (obj != null) {
          String clr = (String)obj;
          m_template.m_clrConnLnLt = CSSUtilities.fromCOLORDEF(clr);
      }
      obj = pms.getProperty("templateShapeSz");
      if (obj != null) {
          String s = (String)obj;
          m_template.m_shapeBoxSize = CSSUtilities.parseDimension(s);
      }
      // Each child row adds one template shape; rows accumulate on top of any shapes already
      // present, since nothing clears the vectors here.
      int count = pms.getChildCount(null);
      for (int i = 0; i < count; ++i) {
          CSSPropertySetEx pms2 = pms.getChild(i);
          id = pms2.getProperty("shpId");
          txt = pms2.getProperty("txt");
          String fc = pms2.getProperty("fillClr");
          String lc = pms2.getProperty("lineClr");
          addTemplateShape(CSSUtilities.atoi(id), txt, 
                          CSSUtilities.fromCOLORDEF(fc), 
                          CSSUtilities.fromCOLORDEF(lc));
      }
  }

  /**
   * Every key is optional and changes its setting only when present; boolean keys treat "0" as
   * false and any other value as true.
   */
  private void populateWorkspace(CSSPropertySetEx pms) {
      Object obj;
      obj = pms.getProperty("bAWCT");
      if (obj != null) {
          String s = (String)obj;
          if (s.equals("0"))
              m_bAutoWrapConnText = false;
          else
              m_bAutoWrapConnText = true;
      }
      obj = pms.getProperty("bAWST");
      if (obj != null) {
          String s = (String)obj;
          if (s.equals("0"))
              m_bAutoWrapStepText = false;
          else
              m_bAutoWrapStepText = true;
      }
      obj = pms.getProperty("bCMBA");
      if (obj != null) {
          String s = (String)obj;
          if (s.equals("0"))
              m_bConnsMustBeAttached = false;
          else
              m_bConnsMustBeAttached = true;
      }
      obj = pms.getProperty("bNSC");
      if (obj != null) {
          String s = (String)obj;
          if (s.equals("0"))
              m_bNotifySelChanges = false;
          else
              m_bNotifySelChanges = true;
      }
      obj = pms.getProperty("bISCNFNG");
      if (obj != null) {
          String s = (String)obj;
          if (s.equals("0"))
              m_bIgnoreSelChgForNewGfc = false;
          else
              m_bIgnoreSelChgForNewGfc = true;
      }
      obj = pms.getProperty("bSG");
      if (obj != null) {
          String s = (String)obj;
          if (s.equals("0"))
              m_workspace.m_bShowGrid = false;
          else
              m_workspace.m_bShowGrid = true;
      }
      obj = pms.getProperty("bSHS");
      if (obj != null) {
          String s = (String)obj;
          if (s.equals("0"))
              m_workspace.m_bShowHotSpots = false;
          else
              m_workspace.m_bShowHotSpots = true;
      }
      obj = pms.getProperty("bSTG");
      if (obj != null) {
          String s = (String)obj;
          if (s.equals("0"))
              m_workspace.m_bSnapToGrid = false;
          else
              m_workspace.m_bSnapToGrid = true;
      }
      // Connector and step defaults are copied field by field into the existing Dimension objects,
      // while page and grid sizes go through workspace setters.
      obj = pms.getProperty("szCD");
      if (obj != null) {
          String s = (String)obj;
          Dimension d = CSSUtilities.parseDimension(s);
          m_szConnDefault.width = d.width;
          m_szConnDefault.height = d.height;
      }
      obj = pms.getProperty("szSD");
      if (obj != null) {
          String s = (String)obj;
          Dimension d = CSSUtilities.parseDimension(s);
          m_szStepDefault.width = d.width;
          m_szStepDefault.height = d.height;
      }
      obj = pms.getProperty("szPg");
      if (obj != null) {
          String s = (String)obj;
          Dimension d = CSSUtilities.parseDimension(s);
          m_workspace.setPageSize(d);
      }
      obj = pms.getProperty("szG");
      if (obj != null) {
          String s = (String)obj;
          Dimension d = CSSUtilities.parseDimension(s);
          m_workspace.setGridSize(d);
      }
      // Workspace colors and status bar format strings are stored as given.
      obj = pms.getProperty("bgClr");
      if (obj != null) {
          String s = (String)obj;
          m_workspace.m_clrBg = CSSUtilities.fromCOLORDEF(s);
      }
      obj = pms.getProperty("selHClr");
      if (obj != null) {
          String s = (String)obj;
          m_workspace.m_clrSelHandle = CSSUtilities.fromCOLORDEF(s);
      }
      obj = pms.getProperty("connSelHClr");
      if (obj != null) {
          String s = (String)obj;
          m_workspace.m_clrConnSelHandle = CSSUtilities.fromCOLORDEF(s);
      }
      obj = pms.getProperty("mulSelHClr");
      if (obj != null) {
          String s = (String)obj;
          m_workspace.m_clrMultiSelHandle = CSSUtilities.fromCOLORDEF(s);
      }
      obj = pms.getProperty("grdClr");
      if (obj != null) {
          String s = (String)obj;
          m_workspace.m_clrGrid = CSSUtilities.fromCOLORDEF(s);
      }
      obj = pms.getProperty("connPtClr");
      if (obj != null) {
          String s = (String)obj;
          m_workspace.m_clrHotSpot = CSSUtilities.fromCOLORDEF(s);
      }
      obj = pms.getProperty("statBarPt");
      if (obj != null) {
          String s = (String)obj;
          m_workspace.m_cszStatusBarPoint = s;
      }
      obj = pms.getProperty("statBarRct2");
      if (obj != null) {
          String s = (String)obj;
          m_workspace.m_cszStatusBarRect2 = s;
      }
  }

  /**
   * Newlines become spaces so the text fits the one-line status label; a null text throws.
   */
  public void showToolTip(String toolTipText) {
        toolTipText = toolTipText.replace('\n', ' ');         //replace '\n' with space
        m_statusBar.setText(toolTipText);

      }
}
