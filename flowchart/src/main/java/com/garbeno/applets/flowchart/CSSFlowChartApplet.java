/*
 * Hosts a flow chart editor in an applet and connects it to the page's script and to a server.
 * Incoming notifications go through notifyGeneric: a PSFlowChartUI property set rebuilds the
 * CSSFlowChartUI component, a RequestClientCallBack opens a pop-up through the page, and any other
 * set goes to the current UI. Automation clients name an action from the OP_ constants.
 * validateAutomationRequest checks that action against a lazily built table of view and edit
 * actions. doAutomationRequest turns coordinate-style ids into graphic ids and then runs the
 * action against the UI's workspace; outgoing requests such as populate are encoded as property
 * sets and sent through invokeMethod on background threads.
 */
package com.garbeno.applets.flowchart;

import com.garbeno.common.shared.CSSBaseJavaApplet;
import com.garbeno.common.shared.CSSPropertySetEx;

import java.awt.Color;
import java.awt.Point;
import java.util.Hashtable;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

/**
 * Holds one flow chart UI at a time in m_flowChartUI. The automation methods read it without a
 * null check, so they assume a PSFlowChartUI notification has already arrived.
 */
public class CSSFlowChartApplet extends CSSBaseJavaApplet {

	/**
	 * Replaced rather than updated each time notifyGeneric receives a PSFlowChartUI set, and the
	 * old component is removed from the applet first. It stays null until the first such set.
	 */
	public CSSFlowChartUI    m_flowChartUI;

	/**
	 * Action names shared by both automation methods: validateAutomationRequest keys its access
	 * table by these strings, and doAutomationRequest dispatches on them.
	 */
	public static final String OP_ADD_CONNECTOR = "Add_Connector";
	public static final String OP_SELECTION_CHANGED = "selChanged";
	public static final String OP_ADD_SHAPE = "Add_Shape";
	public static final String OP_DELETE_OBJECT = "Delete";
	public static final String OP_DOUBLE_CLICK = "dblClk";
	public static final String OP_GET_OBJECTATLOC = "get_objectatloc";
	public static final String OP_GET_OBJECTCOUNT = "get_objectcount";
	public static final String OP_GET_OBJECTID = "get_objectid";
	public static final String OP_GET_OBJECTNAME = "get_objectname";
	public static final String OP_GET_SHADING = "get_shading";
	public static final String OP_GET_TEXT = "get_text";
	public static final String OP_GRID_TOGGLE = "Grid";
	public static final String OP_MOVE_OBJECT = "move";
	public static final String OP_SELECT_OBJECT = "select_object";
    public static final String OP_CONNECT_SHAPE = "Connect_Shape";
	public static final String OP_PRINT = "Print";
	public static final String OP_SNAPTOGRID = "SnapToGrid";
	public static final String OP_ZOOM = "Zoom";
	public static final String OP_HOTSPOTS = "HotSpots";
	public static final String OP_AUTOSIZE = "AutoSizePage";
	public static final String OP_SIZEDEFAULT = "SetDefaultSize";
    /**
     * These movement, expansion, undo, redo, alignment and same-size names have no branch of their
     * own in doAutomationRequest and reach it through the menuCommand fallback at the end.
     */
    public static final String OP_MOVERIGHT1 = "MoveRight1";
	public static final String OP_MOVELEFT1 = "MoveLeft1";
	public static final String OP_MOVEUP1 = "MoveUp1";
	public static final String OP_MOVEDOWN1 = "MoveDown1";
	public static final String OP_MOVERIGHT = "MoveRight";
	public static final String OP_MOVELEFT = "MoveLeft";
	public static final String OP_MOVEUP = "MoveUp";
	public static final String OP_MOVEDOWN = "MoveDown";
	public static final String OP_EXPANDRIGHT1 = "ExpandRight1";
	public static final String OP_EXPANDLEFT1 = "ExpandLeft1";
	public static final String OP_EXPANDUP1 = "ExpandUp1";
	public static final String OP_EXPANDDOWN1 = "ExpandDown1";
	public static final String OP_EXPANDRIGHT = "ExpandRight";
	public static final String OP_EXPANDLEFT = "ExpandLeft";
	public static final String OP_EXPANDUP = "ExpandUp";
	public static final String OP_EXPANDDOWN = "ExpandDown";
	public static final String OP_UNDO = "Undo";
	public static final String OP_REDO = "Redo";
	public static final String OP_RESIZE = "resize";
	public static final String OP_ALIGNLEFTS = "AlignLefts";
	public static final String OP_ALIGNRIGHTS = "AlignRights";
	public static final String OP_ALIGNCENTERS = "AlignCenters";
	public static final String OP_ALIGNTOPS = "AlignTops";
	public static final String OP_ALIGNMIDDLES = "AlignMiddles";
	public static final String OP_ALIGNBOTTOMS = "AlignBottoms";
	public static final String OP_SAMESIZEWIDTH = "SameSizeWidth";
	public static final String OP_SAMESIZEHEIGHT = "SameSizeHeight";
	public static final String OP_SAMESIZEBOTH = "SameSizeBoth";
    public static final String OP_ADD_INFLUENCE = "AddInfluence";
    public static final String OP_ADD_REPORT_TO = "AddReportTo";
/**
 Runs the populate request on its own thread.
 <p>
 It implements the runnable interface.
 */
	class PopulateRun implements Runnable {
		/**
		 * The applet whose UI is populated; run checks it for null before using it.
		 */
		private CSSFlowChartApplet m_aplt;

		PopulateRun (CSSFlowChartApplet aplt) {
			m_aplt = aplt;
		}

		public void run() {
            if (m_aplt == null) {
                System.out.println ("PopulateRun: invalid applet pointer");
                return;
            }

			try {
	            // The request is built as a PSFCClientAction property set carrying
	            // action=populate, then encoded to a string for invokeMethod.
	            CSSPropertySetEx ps = new CSSPropertySetEx();
	            ps.setType("PSFCClientAction");
	            ps.setProperty("action","populate");

	           	String sExec = ps.encodeAsString();
	           	// Sends the encoded request under the MsgFCNotifyServer method name; the repaints
	           	// below run only after this call returns.
	           	m_aplt.invokeMethod(sExec);

	            // Repaints the workspace, and the template when one exists, so the display catches
	            // up with whatever the request changed. If m_flowChartUI is still null, this
	            // throws and the catch below prints the exception.
	            m_aplt.m_flowChartUI.m_workspace.repaint();

                if (m_aplt.m_flowChartUI.m_template != null)
                    m_aplt.m_flowChartUI.m_template.repaint();
            }
            catch (Exception e) {
                // Every failure, including a missing UI, ends here as a printed message, and the
                // thread then ends without retrying.
                System.out.println ("PopulateRun Exception: " + e);
            }
		}
	}

	/**
	 * Returns at once because the request and repaint happen on a new thread, so callers cannot
	 * rely on the chart being filled when this returns.
	 */
	public void populate () {
		System.out.println ("Enter CSSFlowChartApplet::populate function - Create New Thread");

		PopulateRun pr = new PopulateRun(this);
		Thread     t = new Thread(pr);
		t.start();
	}

	/**
	 * Every outgoing request from this applet goes out under the single method name
	 * MsgFCNotifyServer, with sArgs as the encoded payload.
	 */
	public void invokeMethod (String sArgs) {
		super.invokeMethod("MsgFCNotifyServer", sArgs);
	}

	public void notifyGeneric(String sMethod, String strPropSet) {
		// These defaults hold when a PSFlowChartUI set omits a flag: editable, real time and
		// overwrite colors. Zoom stays 1.0 unless an existing UI or the Zoom parameter supplies
		// another value.
		boolean bEditMode  = true;
		boolean bRealTime  = true;
        boolean overwriteColors = true;
		double  dblZoom = 1.0;

	    // Only method names that start with SWE are ignored, because indexOf must return 0; a name
	    // like "XSWE" gives 3 and is still processed.
	    if ((sMethod.indexOf("SWE")) == 0) {
	        return;
	    }

	    // parse it
	    CSSPropertySetEx ps = new CSSPropertySetEx();
	    // The string is decoded into ps first, and the type of ps then picks which of the three
	    // branches runs.
	    ps.decodeFromString(strPropSet);
	    if (ps.getType().equalsIgnoreCase("PSFlowChartUI")) {
            // The old component's zoom is read before that component is removed, so a rebuilt UI
            // keeps the current zoom unless the Zoom applet parameter overrides it.
            if (m_flowChartUI != null) {
	            dblZoom  = m_flowChartUI.getZoom();
	            this.remove(m_flowChartUI);
            }

            m_flowChartUI = new CSSFlowChartUI (this);
	        // Flags come from the second child (index 1) of the set. Only the exact value "0"
	        // turns a flag off; a missing property or any other value leaves it on, so bE=1 or no
	        // bE keeps edit mode.
	        CSSPropertySetEx cps = ps.getChild(1);
	        String sVal = cps.getProperty("bE");
	        if (sVal != null && sVal.equals("0")) {
		      bEditMode = false;
	        }
	        sVal = cps.getProperty("bOC");
	        if (sVal != null && sVal.equals("0")) {
	          overwriteColors = false;
	        }

	        sVal = cps.getProperty("bRT");
	        if (sVal != null && sVal.equals("0")) {
	          bRealTime = false;
	        }
	        // The language argument is fixed to "enu" here.
	        m_flowChartUI.create (this, bRealTime, bEditMode, overwriteColors, "enu");

	        String sZoom = this.getParameter("Zoom"); 
	        if (sZoom != null) {
	        	// A non-numeric Zoom parameter makes the Double constructor throw
	        	// NumberFormatException out of this method before the new UI is added.
	        	dblZoom = (new Double(sZoom)).doubleValue();
	        }
        	
	        // The UI gets its zoom and the full property set before it is added, so validate and
	        // repaint run on a component that is already set up.
	        m_flowChartUI.setZoom(dblZoom);
	        m_flowChartUI.notifyGeneric(sMethod, ps);

            this.add (m_flowChartUI);
            this.validate();
            this.repaint();
        }
        else
        if (ps.getType().equalsIgnoreCase("RequestClientCallBack")) {
            // Url, Width and Height are passed on unchecked as strings, and a missing one goes to
            // the script as null.
            String sUrl = ps.getProperty("Url");
            String sWidth = ps.getProperty("Width");
            String sHeight = ps.getProperty("Height");

            // Open the pop-up on a separate thread.
            ShowPopupRun spr = new ShowPopupRun(sUrl, sWidth, sHeight);
            Thread  t = new Thread(spr);
            t.start();
        }
        else
	    if (m_flowChartUI != null) {
            m_flowChartUI.notifyGeneric(sMethod, ps);
        }
	}

	/**
	 Opens a pop-up window through the page's OpenPopup script function.
	 <p>
	 It implements the runnable interface.
	 */
	class ShowPopupRun implements Runnable {
	    /**
	     * The pop-up settings are kept exactly as the strings received with the notification.
	     */
	    private String m_url;
	    private String m_width;
	    private String m_height;

	    ShowPopupRun (String url, String width, String height) {
	        m_url = url;
	        m_width = width;
	        m_height = height;
	    }

	    public void run() {
	        // The script gets five arguments in this order: url, height, width, then two literal
	        // "false" strings, so height comes before width.
	        Object  args[] = new Object[5];
	        // getJSApplicationObject comes from the base applet, and the script call runs on this
	        // worker thread rather than on the thread that handled the notification.
	        JSObject jso = getJSApplicationObject();
	        
	        args[0] = m_url;
	        args[1] = m_height;
	        args[2] = m_width;
	        args[3] = "false";
	        args[4] = "false";
	        jso.call ("OpenPopup", args);
	    }
	}

	/**
	 * setValue discards its input and getValue always returns an empty string.
	 */
	public void setValue(String sValue) {
	}

	public String getValue() {
		return "";
	}

	/**
	 * Push commands are accepted and ignored.
	 */
	public void processPushCommand (String sCommand){
        
    }

    //==================================================================
    //
    // For DOT automation calls
    //
    //==================================================================

	/**
    * Entry point for all clients that want to perform automation
    * actions against us.
    *
    * @param action the action performed.
    *
    * @param params the propertyset that contains the parameters
    *
    */
   protected String doAutomationRequest(JSObject jso, String action, CSSPropertySetEx params) {
      // Default result, returned unchanged when a command branch's doCommand reports false; for
      // example, a Grid request whose toggle fails gets this error instead of "success".
      String              str = automationError("Unknown error");

      // Every branch below works on this workspace, so m_flowChartUI must already exist when an
      // automation request arrives.
      CSSFCWorkspace m_workspace = m_flowChartUI.m_workspace;

      // Ids end in "_<x>_<y>", a centre in page units; replace them with the id of the graphic there.
      String sInput = params.getProperty("frId");
      if (sInput != null && sInput.length() > 0) {
         // The text after the last underscore becomes y, and the text between the last two
         // underscores becomes x. For "box_120_80", sY is "80", sRest is "box_120" and sX is
         // "120"; both must parse as integers or Integer.parseInt throws.
         String sY = sInput.substring(sInput.lastIndexOf('_') + 1);
         String sRest = sInput.substring(0, sInput.lastIndexOf('_'));
         String sX = sRest.substring(sRest.lastIndexOf('_') + 1);

         // The page-unit point goes through toWindowSpace before getGraphicAt finds the graphic
         // there, and that graphic's m_id replaces frId.
         Point pt = new Point (Integer.parseInt(sX), Integer.parseInt(sY));
         m_workspace.toWindowSpace(pt);
         params.setProperty("frId", m_workspace.getGraphic(m_workspace.getGraphicAt(pt)).m_id);
      }

      // sel may hold several comma-separated coordinate ids, and each is resolved the same way.
      // The results are joined with single spaces, so "a_10_20,b_30_40" becomes the id found at
      // 10,20, a space, and the id found at 30,40.
      sInput = params.getProperty("sel");
      if (sInput != null && sInput.length() > 0) {
          String sNewInput = "";

         //  String tokinizer of sInput by ,
         StringTokenizer t = new StringTokenizer(sInput, ",");
         while (t.hasMoreTokens()) {
            // The separator goes before every id except the first, so the result has no leading or
            // trailing space.
            if (sNewInput.length() > 0) sNewInput += " ";
            String sTmp = t.nextToken();
            String sY = sTmp.substring(sTmp.lastIndexOf('_') + 1);
            String sRest = sTmp.substring(0, sTmp.lastIndexOf('_'));
            String sX = sRest.substring(sRest.lastIndexOf('_') + 1);

            Point pt = new Point (Integer.parseInt(sX), Integer.parseInt(sY));
            m_workspace.toWindowSpace(pt);
            sNewInput += m_workspace.getGraphic(m_workspace.getGraphicAt(pt)).m_id;
         }
         params.setProperty("sel", sNewInput);
      }

      // Adding a shape and adding a connector both become one newGfc client action, with frId,
      // already rewritten above, naming the graphic the new one attaches to. Both return null
      // rather than a message.
      if (action.equalsIgnoreCase(OP_ADD_SHAPE) ||
          action.equalsIgnoreCase(OP_ADD_CONNECTOR)) {
          String sShpId = params.getProperty("shpId");
          String sPreGfcId = params.getProperty("frId");
          String sRect = params.getProperty("rect");

          m_flowChartUI.createClientAction("newGfc",
                                  new String [] {"shpId", sShpId,
                                                 "frId", sPreGfcId,
                                                 "rect", sRect});

          str = null;
      }
      else if (action.equalsIgnoreCase(OP_SELECT_OBJECT)) {
         String xval, yval;

         xval = params.getProperty("xloc");
         yval = params.getProperty("yloc");

         // Unlike the coordinate ids above, xloc and yloc are used as given, without
         // toWindowSpace. The graphic found there is selected and its id returned.
         m_workspace.select(m_workspace.getGraphicAt(new Point(Integer.parseInt(xval), Integer.parseInt(yval))), true);

         str = m_workspace.getSelGraphic().m_id;
      }
      else if (action.equalsIgnoreCase(OP_GET_OBJECTID)) {
         str = m_workspace.getSelGraphic().m_id;
      }
      else if (action.equalsIgnoreCase(OP_SELECTION_CHANGED)) {
          // No parameters are sent, and the reply is the id of whatever the workspace has selected
          // afterwards.
          m_flowChartUI.createClientAction(OP_SELECTION_CHANGED, new String[]{});
          str = m_workspace.getSelGraphic().m_id;
      }
      else if (action.equalsIgnoreCase(OP_CONNECT_SHAPE)) {
         // The connection point is applied through the resize client action with pt and ptPos, so
         // it acts on the current selection; when sel is absent, the existing selection is used.
         String sPoint = params.getProperty("pt");
         String sPointPos = params.getProperty("ptPos");
         String sObjId = params.getProperty("sel");

         // Select the graphic named by 'sel' before attaching the
         // connection point.
         if (sObjId != null && sObjId.length() > 0) {
            CSSFCGraphic g = m_workspace.getGraphic(sObjId);
            m_workspace.select(m_workspace.getGraphicPos(g), true);
         }

         m_flowChartUI.createClientAction(OP_RESIZE,
                                 new String [] {"pt", sPoint,
                                                "ptPos", sPointPos});

         // Returns the Object Id of the shape modified
         str = m_workspace.getSelGraphic().m_id;
      }
      else if (action.equalsIgnoreCase(OP_RESIZE)) {
          String sRect = params.getProperty("rect");

          // Resize acts on the current selection, and the rect string is passed on unparsed.
          m_flowChartUI.createClientAction(OP_RESIZE, new String [] {"rect", sRect});

          // Returns the Object Id of the shape modified
          str = m_workspace.getSelGraphic().m_id;
      }
      else if (action.equalsIgnoreCase(OP_DELETE_OBJECT)) {
         String sId = params.getProperty("sel");

         // The graphic is selected first because the Delete client action takes no id and works on
         // the selection. The reply is the id from the request itself.
         CSSFCGraphic g = m_workspace.getGraphic(sId);
         m_workspace.select(m_workspace.getGraphicPos(g), true);

         m_flowChartUI.createClientAction(OP_DELETE_OBJECT, new String [] {});

         // Returns the deleted object ID
         str = sId;
      }
      else if (action.equalsIgnoreCase(OP_AUTOSIZE)) {
         m_flowChartUI.createClientAction(OP_AUTOSIZE, new String [] {});

         str = null;
      }
      else if (action.equalsIgnoreCase(OP_DOUBLE_CLICK)) {
         String sId = params.getProperty("sel");

         // Double-click both selects the graphic and passes its id as gfcId with the client
         // action.
         CSSFCGraphic g = m_workspace.getGraphic(sId);
         m_workspace.select(m_workspace.getGraphicPos(g), true);

          m_flowChartUI.createClientAction(OP_DOUBLE_CLICK,
                               new String [] {"gfcId", sId});

         // Returns the Object Id of the shape modified
         str = sId;
      }
      else if (action.equalsIgnoreCase(OP_MOVE_OBJECT) ||
               action.equalsIgnoreCase(OP_ADD_REPORT_TO) ||
               action.equalsIgnoreCase(OP_ADD_INFLUENCE)) {
         // Move, add-report-to and add-influence share this handling, and all three send the move
         // client action.
         String sId = params.getProperty("sel");
         String sNewPos = params.getProperty("pt");
         String sCtrlDown = params.getProperty("ctrl");

         if (sId != null && sId.length() > 0) {
            CSSFCGraphic g = m_workspace.getGraphic(sId);
            m_workspace.select(m_workspace.getGraphicPos(g), true);
         }

         // Issue the move action only when a destination point is given
         if (sNewPos != null && sNewPos.length() > 0) {
            // ctrl is forwarded only when the request carries it, and any value, even an empty
            // one, counts as present.
            if (sCtrlDown != null) {
                m_flowChartUI.createClientAction(OP_MOVE_OBJECT,
                                        new String [] {"pt", sNewPos,
                                                       "ctrl", sCtrlDown});
            }
            else {
                m_flowChartUI.createClientAction(OP_MOVE_OBJECT,
                                        new String [] {"pt", sNewPos});
            }
         }

         // Returns the Object Id of the shape modified
         str = sId;
      }
      else if (action.equalsIgnoreCase(OP_GET_OBJECTATLOC)) {
         String sXLoc = params.getProperty("xloc");
         String sYLoc = params.getProperty("yloc");

         m_workspace.select(m_workspace.getGraphicAt(new Point(Integer.parseInt(sXLoc), Integer.parseInt(sYLoc))), true);

         str = m_workspace.getSelGraphic().m_id;
      }
      else if (action.equalsIgnoreCase(OP_GET_OBJECTCOUNT)) {
         // The count is the size of the workspace's whole graphic list, so valid offsets for
         // get_objectname run from 0 to this count minus one.
         java.util.Vector  v = m_workspace.m_arrGraphics;
         String            sNum = "";
         sNum = String.valueOf(v.size());

         str = sNum;
      }
      else if (action.equalsIgnoreCase(OP_GET_OBJECTNAME)) {
         java.util.Vector  v = m_workspace.m_arrGraphics;
         int               offset;

         // offset indexes that same list. A value outside 0..count-1 makes Vector.elementAt throw
         // ArrayIndexOutOfBoundsException, and a non-numeric value makes parseInt throw
         // NumberFormatException.
         offset = Integer.parseInt(params.getProperty("offset"));

         // Returns the Object Id at the given offset in the list of all
         // items in the view.
         str = ((CSSFCGraphic)v.elementAt (offset)).m_id;
      }
      else if (action.equalsIgnoreCase(OP_GET_TEXT)) {
         // Returns the string that appears in the flowchart object.
         String      sId = params.getProperty("objectId");
         // An unknown id gives an error string rather than an exception.
         CSSFCGraphic g = m_workspace.getGraphic(sId);

         if (g != null) {
            str = g.m_text;
         }
         else {
            str = automationError("Object does not exist: " + sId);
         }
      }
      else
      if (action.equalsIgnoreCase(OP_GET_SHADING)) {

          // Returns the shading of the given object.
          // The shading values are...
          // none, light gray, gray
          //
          String      sId = params.getProperty("objectId");
          CSSFCGraphic g = m_workspace.getGraphic(sId);

          if (g != null) {
              // the object's fill color
              Color color = g.m_shapeProps.m_fillBgColor;

              // The three recognized colors return straight from the method. The final else
              // belongs to the innermost if, so any other fill color leaves an error in str.
              if (Color.white.equals(color))
                  return "none";
              else
                  if (Color.lightGray.equals(color))
                      return "light gray";
                  else
                      if (color.equals(Color.decode("0x8C8C8C")))
                          return "gray";
              else
                  str = automationError("Degree of shading not recognized");

          }
          else {
              str = automationError("Object does not exist: " + sId);
          }
      }
      else if (action.equalsIgnoreCase(OP_GRID_TOGGLE)) {
         // Grid, Print, HotSpots, SetDefaultSize and SnapToGrid each map to one workspace command
         // id. str becomes "success" only when doCommand returns true and otherwise keeps the
         // default error.
         if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_SHOW_GRID))
             str = "success";
      }
      else if (action.equalsIgnoreCase(OP_PRINT)) {
         if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_PRINT))
            str = "success";
      }
      else if (action.equalsIgnoreCase(OP_HOTSPOTS)) {
         if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_HOTSPOTS))
             str = "success";
      }
      else if (action.equalsIgnoreCase(OP_SIZEDEFAULT)) {
         if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_SIZEDEFAULT))
             str = "success";
      }
      else if (action.equalsIgnoreCase(OP_SNAPTOGRID)) {
         if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_GRID))
            str = "success";
      }
      else if (action.equalsIgnoreCase(OP_ZOOM)) {
         // Only six exact strings are recognized: 1.0, 1.5, 2.0, 4.0, 0.5 and 0.75. A value such
         // as "1" or "100" falls to the final error, and a missing value makes equalsIgnoreCase
         // throw on null.
         String sZoomVal = params.getProperty("value");

         // Set Zoom based on value string. 
         if (sZoomVal.equalsIgnoreCase("1.0")) {
             if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_ZOOM100))
             str = "success";
         }
         else
             if (sZoomVal.equalsIgnoreCase("1.5")) {
             if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_ZOOM150))
                str = "success";
            }
            else
                if (sZoomVal.equalsIgnoreCase("2.0")) {
             if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_ZOOM200))
                str = "success";
            }
            else
                if (sZoomVal.equalsIgnoreCase("4.0")) {
             if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_ZOOM400))
                str = "success";
            }
            else
                if (sZoomVal.equalsIgnoreCase("0.5")) {
             if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_ZOOM50))
                str = "success";
            }
            else
                if (sZoomVal.equalsIgnoreCase("0.75")) {
             if (m_workspace.doCommand(CSSFCConsts.ID_FLOWCHART_ZOOM75))
                str = "success";
            }
            else
                str = automationError(action + " action not handled");
      }
      else {
         // Any other action is passed on as a menu command.
         String sId = params.getProperty("sel");
         // Actions not handled above reach here; when sel is given, that graphic is selected
         // first, and the action name then goes to menuCommand unchanged.
         if (sId != null) {
             CSSFCGraphic g = m_workspace.getGraphic(sId);
             m_workspace.select(m_workspace.getGraphicPos(g), true);
         }

         m_workspace.menuCommand (action);

         // This branch reports "success" whatever menuCommand did with the action.
         str = "success";
      }

      return str;
   }

   /**
    * Validates an automation request by its action name and the
    * parameters it requires.
    *
    * @return "success" if it's a valid call, or a string to
    * pass to the automation client as the string return value with
    * an error msg.
    */
   public String validateAutomationRequest(String action, CSSPropertySetEx params)
   {
      // Returned only if every check below passes, because each failing check returns its own
      // error at once.
      String         str = "success";
      // Verbs numbered above EDIT_BASE require an editable flow chart
      final int      EDIT_BASE = 100;
      // Both counters are incremented before each put, so view verbs get 2 through 16 and edit
      // verbs 101 through 136. View verbs must stay at or below EDIT_BASE for the editable check
      // to hold.
      int            iView = 1;
      int            iEdit = EDIT_BASE;

      // The table is static and built on the first call, then shared by every later call and every
      // instance.
      if (s_validActions == null) {
         s_validActions = new Hashtable();
          // No Editing Required
          iView++; s_validActions.put(OP_DOUBLE_CLICK, new Integer(iView));
          iView++; s_validActions.put(OP_GET_OBJECTATLOC, new Integer(iView));
          iView++; s_validActions.put(OP_GET_OBJECTCOUNT, new Integer(iView));
          iView++; s_validActions.put(OP_GET_OBJECTID, new Integer(iView));
          iView++; s_validActions.put(OP_GET_OBJECTNAME, new Integer(iView));
          iView++; s_validActions.put(OP_GET_TEXT, new Integer(iView));
          iView++; s_validActions.put(OP_GET_SHADING, new Integer(iView));
          iView++; s_validActions.put(OP_GRID_TOGGLE, new Integer(iView));
          iView++; s_validActions.put(OP_PRINT, new Integer(iView));
          iView++; s_validActions.put(OP_SNAPTOGRID, new Integer(iView));
          iView++; s_validActions.put(OP_ZOOM, new Integer(iView));
          iView++; s_validActions.put(OP_HOTSPOTS, new Integer(iView));
          iView++; s_validActions.put(OP_AUTOSIZE, new Integer(iView));
          iView++; s_validActions.put(OP_SIZEDEFAULT, new Integer(iView));
          iView++; s_validActions.put(OP_SELECT_OBJECT, new Integer(iView));
          // Editing Required: these change the chart
          iEdit++; s_validActions.put(OP_MOVERIGHT1, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_MOVELEFT1, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_MOVEUP1, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_MOVEDOWN1, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_MOVERIGHT, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_MOVELEFT, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_MOVEUP, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_MOVEDOWN, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_EXPANDRIGHT1, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_EXPANDLEFT1, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_EXPANDUP1, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_EXPANDDOWN1, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_EXPANDRIGHT, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_EXPANDLEFT, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_EXPANDUP, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_EXPANDDOWN, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_UNDO, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_REDO, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_RESIZE, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_ALIGNLEFTS, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_ALIGNRIGHTS, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_ALIGNCENTERS, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_ALIGNTOPS, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_ALIGNMIDDLES, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_ALIGNBOTTOMS, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_SAMESIZEWIDTH, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_SAMESIZEHEIGHT, new Integer(iEdit));
          iEdit++; s_validActions.put(OP_SAMESIZEBOTH, new Integer(iEdit));

         // Editing Required
         iEdit++; s_validActions.put(OP_ADD_CONNECTOR, new Integer(iEdit));
         iEdit++; s_validActions.put(OP_CONNECT_SHAPE, new Integer(iEdit));
         iEdit++; s_validActions.put(OP_SELECTION_CHANGED, new Integer(iEdit));
         iEdit++; s_validActions.put(OP_ADD_SHAPE, new Integer(iEdit));
         iEdit++; s_validActions.put(OP_DELETE_OBJECT, new Integer(iEdit));
         iEdit++; s_validActions.put(OP_MOVE_OBJECT, new Integer(iEdit));
         iEdit++; s_validActions.put(OP_ADD_INFLUENCE, new Integer(iEdit));
         iEdit++; s_validActions.put(OP_ADD_REPORT_TO, new Integer(iEdit));
      }

      // The lookup is exact and case-sensitive, so "undo" is refused here even though
      // doAutomationRequest matches action names ignoring case.
      Integer access = (Integer) s_validActions.get(action);
      if (access == null)
         return automationError(action + " not a valid action name");

      // For a read-only chart, any action with a code above 100 is refused; for example, Undo
      // (code 117) is rejected while Print (code 10) passes.
      if (m_flowChartUI.isEditable() == false) {
          if (access.intValue() > EDIT_BASE)
              return automationError("Flow chart is not editable");
      }

      // For some of the commands, we must perform additional validation
      // at this level
      if (action.equals (OP_SELECT_OBJECT)) {
          // select_object needs both coordinates, and here they are checked only for presence.
          String xloc = params.getProperty("xloc");
          if (xloc == null)
             return automationError("Missing parameter 'xloc'");

          String yloc = params.getProperty("yloc");
          if (yloc == null)
             return automationError("Missing parameter 'yloc'");
      }

      // The remaining checks form one else-if chain, so at most one of them runs for a given
      // action.
      if (action.equals (OP_ADD_SHAPE)) {
         String shapeId = params.getProperty("shpId");
         if (shapeId == null)
            return automationError("Missing parameter 'shapeId'");
      }
      else
      if (action.equals (OP_ADD_CONNECTOR)) {
         String frId = params.getProperty("frId");
         if (frId == null)
            return automationError("Missing parameter 'from_shapeId'");
      }
      else
      if (action.equals (OP_GET_TEXT) ||
          action.equals (OP_GET_SHADING)) {
         String id = params.getProperty("objectId");

         // A missing objectId gives an error with an empty message.
         if (id == null)
            return automationError("");
      }
      else
      if (action.equals (OP_MOVE_OBJECT) ||
          action.equals (OP_ADD_REPORT_TO) ||
          action.equals (OP_ADD_INFLUENCE)) {
         // All three move-style actions need both sel and pt, the two values doAutomationRequest
         // reads for them.
         String sel = params.getProperty("sel");
         if (sel == null)
            return automationError("Missing parameter 'sel'");
         String pt = params.getProperty("pt");
         if (pt == null)
            return automationError("Missing parameter 'pt'");
      }
      else
      if (action.equals (OP_DOUBLE_CLICK) ||
          action.equals (OP_DELETE_OBJECT)) {
         String sel = params.getProperty("sel");
         if (sel == null)
            return automationError("Missing parameter 'sel'");
      }
      else
      if (action.equals (OP_GET_OBJECTATLOC)) {
         // get_objectatloc is the only action whose coordinates are also checked as integers, so
         // the later parseInt calls on them cannot fail for this action.
         String xloc = params.getProperty("xloc");
         if (xloc == null)
            return automationError("Missing parameter 'xloc'");

         String yloc = params.getProperty("yloc");
         if (yloc == null)
            return automationError("Missing parameter 'yloc'");

         /*
          * Ensure the parameter value is a number.
          */
         try {
            Integer.parseInt(xloc);
         } catch (NumberFormatException nfe) {
            return automationError("NumberFormatException for 'xloc'");
         }

         try {
            Integer.parseInt(yloc);
         } catch (NumberFormatException nfe) {
            return automationError("NumberFormatException for 'yloc'");
         }
      }
      else
      if (action.equals (OP_GET_OBJECTNAME)) {
         // Only the presence of offset is checked here.
         String offset = params.getProperty("offset");
         if (offset == null)
            return automationError("Missing parameter 'offset'");
      }

      return str;
   }

   /**
    * Maps each valid action name to its access code, and stays null until the first
    * validateAutomationRequest call fills it.
    */
   private static Hashtable s_validActions = null;
}
