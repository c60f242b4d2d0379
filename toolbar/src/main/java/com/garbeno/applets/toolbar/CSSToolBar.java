/*
 * Builds a toolbar panel from applet parameters, runs text commands against its controls, and
 * scrolls the controls when they do not fit. The parameter definitions are parsed into base
 * controls and sideway items, renumbered into consecutive groups and stored in hashtables keyed by
 * name and by sequence string. The layout methods then add each group's components in order, or in
 * reverse for right-to-left layouts. processCommand splits incoming text into `<command .../>`
 * elements, and executeCommand dispatches each one by type. The dispatch can change item state,
 * record status messages in a ten-entry history, call page JavaScript, or hand the work to a
 * command, tooltip or pool thread, each of which replaces or reuses the previous one.
 * createControls must fill the tables before either layout method runs, and scrolling keeps the
 * m_iStartCtrl cursor in step with the components' visibility.
 */
package com.garbeno.applets.toolbar;

import com.garbeno.common.shared.CSSPropertySetEx;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Being a Panel, its child order is the display order, and the scroll methods index into it
 * directly with getComponent.
 */
public class CSSToolBar extends Panel implements ActionListener {
    /**
     * m_tblControlNames maps an item name to a base (index 0) item; m_tblControlSeq maps a group's
     * sequence string ("1", "2", ...) to that group's base item. createItems fills both, and the
     * layout loops read m_tblControlSeq for "1" up to m_numControls.
     */
    private Hashtable m_tblControlNames, m_tblControlSeq;
    /**
     * Maps a group's sequence string to the CSSSidewayPopup holding that group's extra items;
     * createItems creates an entry the first time a group needs one.
     */
    private Hashtable m_tblSidewayPanel;
    /**
     * Maps names of sideway items (index > 0) and of sticky base items; getItem falls back to it
     * when a name is not among the base controls.
     */
    private Hashtable m_tblCtrlNamesInSideway;
    private CSSToolBarApplet m_parentApplet;

    /**
     * Scroll cursor: how many leading components (counted from the left, or from the right in RTL)
     * are hidden by scrolling; 0 means nothing is scrolled out.
     */
    private int m_iStartCtrl;
    /**
     * Starts at the NumberOfControls value and is decremented in createItems for every missing or
     * failed definition and every sideway item, so afterwards it counts base controls.
     */
    private int m_numControls;
    /**
     * First preferred height seen by getPreferredSize; 0 means not yet recorded.
     */
    private int iOrgY;
    public int m_minWidth;
    private JSObject popupWin;
    /**
     * Each is stopped before a replacement is started, so at most one of each is tracked at a
     * time.
     */
    private CSSCommandThread m_commandThread, m_tooltipThread;
    /**
     * Created lazily by addSlowCmdToPoolThread and recreated there once it is no longer alive.
     */
    private CSSCmdPoolThread m_CmdPoolThread;

    /**
     * Slot count of CSSToolBarEventTextQueue: slot 0 is the newest value, slot 1 the one before
     * it.
     */
    private static final int QUEUESIZE = 2;
    /**
     * Two-slot history used so a mouse-release event can get back the text stored by the preceding
     * call.
     */
    private class CSSToolBarEventTextQueue
	{
		private String[] selTextQ = new String[QUEUESIZE];

		public CSSToolBarEventTextQueue()
		{
			selTextQ[0] = "";
			selTextQ[1] = "";
		}

		/**
		 * Every call shifts slot 0 into slot 1 and stores selText in slot 0. For "MOUSE_RELEASED"
		 * it returns the previous value; for any other source it returns selText. Example: a call
		 * with "A" for "MOUSE_ENTERED" returns "A", and a following call with "" for
		 * "MOUSE_RELEASED" returns "A" and leaves "" in slot 0. A null eventSource throws
		 * NullPointerException.
		 */
		public String selTextQ_PUTandPOP(String selText, String eventSource)
		{
			selTextQ[1] = selTextQ[0]; //POP
			selTextQ[0] = selText; //PUT

			if(eventSource.equals("MOUSE_ENTERED"))
				return selTextQ[0];
			else if(eventSource.equals("MOUSE_RELEASED"))
			{
				// return the value stored before this call
				return selTextQ[1];
			}
			else //Nothing, not get but PUT for getting ready to POP
				return selTextQ[0];
		}
	}

    /**
     * Holds the last control-value URL built by getControlValuesAsURLString, so a release event
     * can reuse it.
     */
    private CSSToolBarEventTextQueue m_evtTxtQueue;
    private CSSToolBarEventTextQueue m_evtFocusQueue;

    /**
     * Status message history capped at 10 entries by addMessageToQ. msgIndex is the browse cursor
     * used by showPreviousMessage, showNextMessage and getCurrentMessage; it is set to the history
     * size after each new status message.
     */
    private Vector msgQ;
    private int msgIndex;

    /**
     * Passed as the second argument to the page's setMessageText; a MSGDISPLAYINTERVAL command
     * replaces it.
     */
    private String m_sMsgDisplayInterval;
    /**
     * Put before status text sent to the HTML status box; a CTIMESSAGEPREFIX command with an empty
     * value turns the prefix off.
     */
    private String m_sCTIMsgPrefix;



    /*
     * <Method> Constructor of Class CSSToolBar
     * 
     *  It's the main panel for the AWT-based Siebel CTI Toolbar.
     *  It derives from Panel. It creates all Siebel CTI
     *  toolbar buttons and sideway popups.
     *
     *@param    applet is the CSSToolBarApplet.
     */
    public CSSToolBar(CSSToolBarApplet applet) {


        this.m_tblControlNames = new Hashtable();
        this.m_tblControlSeq = new Hashtable();
        this.m_tblSidewayPanel = new Hashtable();
        this.m_tblCtrlNamesInSideway = new Hashtable();
        this.m_parentApplet = null;
        this.m_iStartCtrl = 0;
        this.m_numControls = 0;
        this.iOrgY = 0;
        m_minWidth = -1;
        this.popupWin = null;
        this.m_commandThread = null;
        this.m_tooltipThread = null;
        this.m_CmdPoolThread = null;


        this.m_evtTxtQueue = new CSSToolBarEventTextQueue();
        this.m_evtFocusQueue = new CSSToolBarEventTextQueue();

        this.msgQ = new Vector(10); // initial capacity
        this.msgIndex = 0;
        this.m_sMsgDisplayInterval = "7000";
        this.m_sCTIMsgPrefix = "CTI Message";

        // Must be assigned before the layout choice below, because isRTL and all later getApplet
        // calls read it.
        m_parentApplet = applet;

		//support UI language layout direction
		FlowLayout fLayout = null;
		// Right-to-left UIs align the flow to the right; reverselayoutControls also adds the
		// groups in reverse, so the order mirrors the left-to-right layout.
		if (!m_parentApplet.isRTL()) fLayout = new FlowLayout(FlowLayout.LEFT);
		else fLayout = new FlowLayout(FlowLayout.RIGHT);


        // Zero vertical gap keeps the toolbar a single tight row of controls.
        fLayout.setHgap(2);
        fLayout.setVgap(0);
        setLayout(fLayout);
        // Fills the item and popup tables that the layout methods read, so it must come before
        // them.
        createControls();

        // In HTML toolbar mode no AWT components are added; the controls are only kept in the
        // tables for command handling.
        if(!getApplet().m_bUseHTMLToolbar)
        {
			//support the layout direction
			if (getApplet().isRTL()) reverselayoutControls();
			else layoutControls();
        }

    }

    /*
     * <Method> Panel::getPreferredSize
     * 
     *  Method of class Panel, overridden to keep the first computed height
     *
     */
    public Dimension getPreferredSize() {
        Dimension d;

	  d = super.getPreferredSize();

        // Records the height from the first call and forces it on every later call. Hiding
        // components while scrolling, or showing a sideway popup, changes the width but not the
        // row height. Example: if the first call gives 24, a later layout reporting 30 is returned
        // with height 24.
        if (iOrgY==0 ) {
            iOrgY = d.height;
        }
        else {
            d.height = iOrgY;
        }

	  return d;
    }

    /**
     * "left" selects the left scroll button; any other string selects the right one.
     */
    public void enableScrollers(String ind,boolean onoff){

	if (ind.equals("left")){
	    (getApplet().getLeftScrollPanel()).getLeftScrollButton().setEnabled(onoff);

	}else{
	    (getApplet().getLeftScrollPanel()).getRightScrollButton().setEnabled(onoff);
      }
    }

    /*
     * <Method> CSSToolbar::createControls
     * 
     *  The API to call CSSUtil::createToolbarItem to create the toolbar items
     *  and the sideway popups
     *
     */
    private void createControls() {
        String sControlz, control;

        // Returns without creating anything when the parameter is missing or not an integer;
        // m_numControls then keeps its initial 0.
        sControlz = getApplet().getParameter("NumberOfControls");
        if(sControlz == null)
            sControlz = getApplet().getParameter("NumberOfControls");
        if(sControlz == null) {
            CSSUtil.LogMsg("Warning: NumberOfControls parameter is missing.");
            return;
        }

        try {
            m_numControls = Integer.parseInt(sControlz);
        } catch(Exception e) {
            CSSUtil.LogMsg("Warning: Value of NumberOfControls is: " + sControlz);
            return;
        }

        // Get the list of controls
        String[] ss = new String[m_numControls];
        // Reads Control1 to ControlN; a missing one is kept as null in ss, and createItems skips
        // it and reduces the count.
        for(int i = 0; i < m_numControls; i++) {
            control = "Control" + (i+1);
            sControlz = getApplet().getParameter(control);
            if(sControlz == null)
                sControlz = getApplet().getParameter(control);
            if(sControlz == null) {
                CSSUtil.LogMsg("Warning: Parameter with name " + control + " is missing.");
            }
            ss[i] = sControlz;
        }

        // Each definition's array position plus one is passed on to createToolBarItem as the
        // item's position.
        createItems(ss);
    }

    /*
     * <Method> CSSToolbar::createItems
     * 
     *  For each set the toolBarItems, which can form whole toolBar UI
     *
     *@param ss is the array of String, which records the description of all toolbar items and sideway popups
     */
    private void createItems(String[] ss) {

        // seq is the renumbered group counter, seq2 the last declared sequence seen, and index the
        // running position of sideway items inside the current group.
        int index, seq, seq2;

        seq = 0;
        seq2 = -1;
        index = 0;

        for(int i = 0; i < ss.length; i++) {
            // Missing definitions reduce m_numControls, so later loops do not look for a group
            // that was never created.
            if(ss[i] == null) {
                m_numControls--;
                continue;   /* to next */
            }

            CSSToolBarItem tbItem = CSSUtil.createToolBarItem(getApplet(), i+1, ss[i]);

            // make sure item, component is created successfully before add to storage
            if(tbItem == null || tbItem.getComponent() == null) {
                m_numControls--;
                continue;
            }

            // Consecutive items with the same declared sequence form one group, and each change in
            // the declared value starts the next group number and resets index. Example: declared
            // sequences 5, 5, 9 become groups 1, 1, 2. This assumes the items of a group are
            // listed next to each other.
            if(seq2 != tbItem.getSeq()) {
                seq2 = tbItem.getSeq();
                seq++;
                index = 0;
            }
            tbItem.setSeq(seq);

            // Any positive declared index is replaced by its running position within the group.
            // Example: declared indexes 0, 3, 8 in one group become 0, 1, 2.
            if(tbItem.m_index > 0) {
                index++;
                tbItem.m_index = index;
            }

            // Only index-0 items are reachable by sequence; if a group had two, the later one
            // replaces the earlier under that sequence key.
            if(tbItem.getIndex() == 0) {
                m_tblControlSeq.put(tbItem.getSeqStr(), tbItem);
                m_tblControlNames.put(tbItem.getName(), tbItem);
            }

            // A sideway item (index > 0) leaves the base-control count and is added to its group's
            // popup. A sticky base item is only registered by name in the sideway table and gets a
            // popup created, without being added to it. For a sticky base item, both name tables
            // therefore hold the same object.
            if(tbItem.getIndex() > 0 || tbItem.m_bSticky) {
                if(tbItem.getIndex() > 0)
                    m_numControls--;
                m_tblCtrlNamesInSideway.put(tbItem.getName(), tbItem);
                CSSSidewayPopup popup = (CSSSidewayPopup)m_tblSidewayPanel.get(tbItem.getSeqStr());
                if(popup == null) {
                    popup = new CSSSidewayPopup(tbItem.getSeq());
                    m_tblSidewayPanel.put(tbItem.getSeqStr(), popup);
                }
		// Base buttons stay in the toolbar row; only sideway items go into the popup, appended for
		// LTR or put at the front for RTL so their visible order mirrors.
		if (tbItem.getIndex() != 0){ //not a base button
			if (! getApplet().isRTL()) // add sideway item
				popup.addItem(tbItem,-1); //add to end if not RTL
			else
				popup.addItem(tbItem,0); //add to front if RTL
		}
            } // has sideway popup

        } // loop for parsing control definition

	//Apply sticky for initial loading
	for( int i = 0; i < m_numControls; i++ )
	{
		// Walks the renumbered groups 1 to m_numControls and calls ApplyReflection on the popup of
		// each sticky base item.
		String seqStr = new Integer(i+1).toString();

		CSSToolBarItem tbItem = (CSSToolBarItem)m_tblControlSeq.get(seqStr);

		if(tbItem != null && tbItem.m_bSticky)
		{
			CSSSidewayPopup popup = (CSSSidewayPopup)m_tblSidewayPanel.get(seqStr);

			if(popup != null)
				popup.ApplyReflection(); //Apply sticky for initial loading
		}
	}

    }

    /*
     * <Method> CSSToolbar::getApplet
     * 
     *  API get main applet of toolbar
     *
     *@return m_parentApplet the return is main applet pointer
     */
    public CSSToolBarApplet getApplet() {
        // Every other method reaches the applet's parameters and flags through this reference.
        return m_parentApplet;
    }

    /*
     * <Method> CSSToolbar::getControl
     * 
     *  API get the Component of the item found by getItem(name)
     * 	
     *@param name to be find
     *@return The Component to be find, or null if no such item exists
     */
    public Component getControl(String name) {
        CSSToolBarItem item;

        // Returns null both for an unknown name and for an item without a component.
        return (item = getItem(name)) != null ? item.getComponent() : null;
    }

    /*
     * <Method> CSSToolbar::getItem
     * 
     *  API get CSSToolbaritem based on Name
     * 	
     *@param name is used for find in Table
     *@return the tbItem of CSSToolbarItem, which was find in Table
     */
    public CSSToolBarItem getItem(String name) {
        CSSToolBarItem tbItem;
        String info;

        // An empty name returns null without logging; a null name throws NullPointerException.
        if(name.length() == 0)
            return null;

        info = "getItem(): Find (" + name + ") ";
        // Base controls are searched first, so a sticky name present in both tables resolves to
        // the base entry; only a failed lookup is logged.
        tbItem = (CSSToolBarItem)m_tblControlNames.get(name);
        if(tbItem == null) {
            if((tbItem = (CSSToolBarItem)m_tblCtrlNamesInSideway.get(name)) != null)
                info += "at m_tblCtrlNamesInSideway";
        } else {
            info += "at m_tblControlNames";
        }

        if(tbItem == null)
            CSSUtil.LogMsg(info + "Fail");
        return tbItem;
    }

    /*
     * <Method> CSSToolbar::getItemByType
     * 
     *  API get CSSToolbarItem based on type
     * 	
     *@param type to be find
     *@return the CSSToolbarItem to be find
     */
    public CSSToolBarItem getItemByType(String type) {
        // Returns the first base item of the given type in Hashtable enumeration order. That order
        // is unspecified, so with several items of one type the one returned is arbitrary.
        // Sideway-only items are not searched.
        Enumeration e = m_tblControlNames.keys();
        while(e.hasMoreElements())
        {
            Object object = e.nextElement();

	    CSSToolBarItem tbItem = (CSSToolBarItem)m_tblControlNames.get( object );
	    if( tbItem != null )
	    {
		  // "Reason Code List" is only considered on IE

		  if( !tbItem.getName().equals("Reason Code List") || m_parentApplet.m_bIsIE == true ) {

		      if( type.equals(tbItem.getType()) )
			    return tbItem;
		  }
		}
        }

        return null;
    }

    /*
     * <Method> CSSToolbar::getMouseOnItem
     * 
     *  API get CSSToolbarItem on which mouse is located
     * 	
     *@return the CSSToolbarItem on which mouse is located
     */
    public CSSToolBarItem getMouseOnItem() {

        // Checks base items first, then sideway items, and returns the first one whose
        // m_bMouseEnter flag is set; returns null when none is set.
        Enumeration e = m_tblControlNames.keys();
        while(e.hasMoreElements()) {
            Object object = e.nextElement();
            CSSToolBarItem tbItem = (CSSToolBarItem)m_tblControlNames.get(object);
            if( tbItem != null && tbItem.m_bMouseEnter ) {
                return tbItem;
            }
        }

        e = m_tblCtrlNamesInSideway.keys();
        while(e.hasMoreElements()) {
            Object object = e.nextElement();
            CSSToolBarItem tbItem = (CSSToolBarItem)m_tblCtrlNamesInSideway.get(object);
            if( tbItem != null && tbItem.m_bMouseEnter ) {
                return tbItem;
            }
        }
            return null;
    }

	public String getAllButtonNames()
	{
		// Builds a semicolon-terminated list of base button names, e.g. "Dial;Hold;", in Hashtable
		// order; returns "" when there are none.
		String sNames = "";
		Enumeration e = m_tblControlNames.keys();
		while(e.hasMoreElements())
		{
			Object object = e.nextElement();
			CSSToolBarItem tbItem = (CSSToolBarItem)m_tblControlNames.get(object);

			if(tbItem != null)
			{
				if(tbItem.getName().equals("Reason Code List") && m_parentApplet.m_bIsIE == false)
					continue;

				if(CSSToolBarItem.TYPE_BUTTON.equals(tbItem.getType()))
					sNames = sNames + object + ";";
			}
		}
		return sNames;
	}

    public void disableAllButtons()
    {
		CSSUtil.LogMsg("disable all toolbar controls!");

		// Only base controls are disabled; items held only in sideway popups keep their state.
		Enumeration e = m_tblControlNames.keys();

		while(e.hasMoreElements())
		{
		    Object object = e.nextElement();
		    CSSToolBarItem tbItem = (CSSToolBarItem)m_tblControlNames.get(object);

		    if(tbItem != null)
			tbItem.setEnabled(false);
		}
	}

	/**
	 * In RTL the right scroller brings hidden controls back, so it maps to scrollBackward, and
	 * only that path calls UpdateBound.
	 */
	public void scrollRight(){
	    //scroll support
	    if (!m_parentApplet.isRTL()) scrollForward();
		else {
            scrollBackward();
            m_parentApplet.UpdateBound();
        }

        validate();
	}

	/**
	 * Left scroll reveals in LTR and hides in RTL, mirroring scrollRight.
	 */
	public void scrollLeft(){
	    //scroll support
		if (!m_parentApplet.isRTL()){
            scrollBackward();
        }else  {
            scrollForward();
        }
        validate();
    }

    /*
     * <Method> CSSToolbar::GetSidewayString
     * 
     *  API get SidewayPoup URL string
     * 	
     *@return String is SidewayPoup URL string
     */
    private String GetSidewayString() {
        // The result is a control definition for a SidewayPopup button; the layout methods append
        // ";Sequence=n" so each button knows which popup it toggles.
        String sideway = getApplet().getParameter("SidewayPopup");
        if(sideway == null)
            sideway = getApplet().getParameter("SidewayPopup");
        return sideway + ";Type=Button;Command=SidewayPopup;Enabled=true";
    }

    private void printCursor() {
        CSSUtil.LogMsg("m_iStartCtrl: "+m_iStartCtrl);
    }

    /**
     * Hides one more group from the leading edge: the component at the old cursor first, then
     * following components up to the next one named "BaseBtn". Each step advances m_iStartCtrl, so
     * the cursor counts hidden components, not groups.
     */
    private void scrollForward() {
	int n = 0, i;

        CSSUtil.LogMsg("scrollForward");
        printCursor();
        n = getComponentCount();

        // base case
	if(m_iStartCtrl >= (n-1))
	    return;

        m_iStartCtrl++;

	// In RTL the leading edge is the end of the child list. Example: with 6 components and the
	// cursor at 0, the cursor becomes 1 and component 5 is hidden.
	if(!m_parentApplet.isRTL()) {
	    getComponent(m_iStartCtrl-1).setVisible(false);

            for(i = m_iStartCtrl; i < n && "BaseBtn" != getComponent(i).getName(); i++) {
                getComponent(i).setVisible(false);
                m_iStartCtrl++;
            }

        } else {
            getComponent(n - m_iStartCtrl).setVisible(false);
            for(i = m_iStartCtrl; i < n && "BaseBtn" != getComponent(n - m_iStartCtrl - 1).getName(); i++) {
                m_iStartCtrl++;
                getComponent(n - m_iStartCtrl).setVisible(false);
            }
        }


	// FlowLayout's preferred size leaves out invisible children, so this width reflects what is
	// still shown.
	int controlSize = getPreferredSize().width;
	int windowSize = m_parentApplet.getWidth();
	String debugInfo;


	if( m_parentApplet.m_bDebug )
	{
		debugInfo = "<Scroll> ToolbarWidth: " + controlSize;
		CSSUtil.LogMsg(debugInfo);

		debugInfo = "<Scroll> WindowWidth: " + windowSize;
		CSSUtil.LogMsg(debugInfo);
	}


        // Once the remaining controls fit beside the scroll area, the forward scroller is disabled
        // because nothing else needs hiding.
        if(controlSize <=(windowSize-m_parentApplet.getScrollWidth())){

	    if (!m_parentApplet.isRTL())
		enableScrollers("right",false);
	    else
		enableScrollers("left",false);
	}

	// Something is now hidden, so the backward scroller is enabled.
	if (!m_parentApplet.isRTL())
	    enableScrollers("left",true);
	else
	    enableScrollers("right",true);

	printCursor();

    }//end ScrollForward

    private void scrollBackward() {

	// n and m count the loop steps in the LTR and RTL branches; the cursor itself is decremented
	// inside them.
	int n = 0;
	int m;

        CSSUtil.LogMsg("scrollBackward");
        printCursor();

        // base case
	if( m_iStartCtrl <= 0 )
	return;

	  // enable scroll right button
	if (!m_parentApplet.isRTL())
	    enableScrollers("right",true);
	else
	    enableScrollers("left",true);

        m_iStartCtrl--;

        // The backward scroller is disabled once the cursor is back at the first control.
        if(m_iStartCtrl==0)
	{
	    if (!m_parentApplet.isRTL())
		enableScrollers("left",false);
	    else
		enableScrollers("right",false);
	}

	// A component named "SidewayBtn" is cast to CSSSidewayPopup and shown again only if its
	// m_bShow flag is set, so closed popups stay hidden.
	if (!m_parentApplet.isRTL()){
            if (getComponent(m_iStartCtrl).getName() == "SidewayBtn")
            {
                if( ((CSSSidewayPopup) getComponent( m_iStartCtrl )).m_bShow )
                    getComponent(m_iStartCtrl).setVisible(true);
            } else
                getComponent(m_iStartCtrl).setVisible(true);

            // If the revealed component is not a base button, it keeps stepping back and showing
            // components until it reaches one named "BaseBtn", so a whole group reappears
            // together.
            if (getComponent(m_iStartCtrl).getName() != "BaseBtn"){
                boolean bLoop = true;

                for(n=m_iStartCtrl; n>0 && bLoop; n--){
                getComponent(--m_iStartCtrl).setVisible(true);
                    if(getComponent(m_iStartCtrl).getName() == "BaseBtn")
                        bLoop = false;
                }//end for
            }//end if
	  }else{
            // The RTL branch repeats the same steps, mapping each cursor position c to child
            // numButtons - c - 1.
            int numButtons = getComponentCount();
       
            if (getComponent(numButtons - m_iStartCtrl - 1).getName() == "SidewayBtn"){
                if( ((CSSSidewayPopup) getComponent (numButtons- m_iStartCtrl - 1)).m_bShow )
                    getComponent(numButtons- m_iStartCtrl - 1).setVisible(true);
	    } else{
                getComponent(numButtons- m_iStartCtrl - 1).setVisible(true);
	    }//end if
            if (getComponent(numButtons- m_iStartCtrl - 1).getName() != "BaseBtn"){
                boolean bLoop = true;
                for(m=m_iStartCtrl; m>0 && bLoop; m--){
	          m_iStartCtrl--;
                    getComponent(numButtons- m_iStartCtrl - 1).setVisible(true);
	          if (getComponent(numButtons- m_iStartCtrl - 1).getName() == "BaseBtn"){
	              bLoop = false;
	      }
	    }//end for
	  }//end if
	}//end if
	printCursor();
    }//end scrollBackward

    /**
     * Called from BLINKCONTROL so a blinking control that was scrolled out becomes visible. It
     * shows every hidden leading component except those named "SidewayBtn", then resets the
     * cursor.
     */
    public void addScrollOutControlBack()
    {
        int i = 0, n = 0;

        // LTR hides from the start of the child list; RTL hides from the end, hence n-i-1.
        if( ! m_parentApplet.isRTL() ) {
            for( i=0; i < m_iStartCtrl; i++ ){
                if( getComponent(i).getName() != "SidewayBtn" ) {
                    getComponent(i).setVisible(true);
                }
            }

        } else {

	            n = getComponentCount();

            for( i=0; i < m_iStartCtrl; i++ ) {
                if( getComponent(n-i-1).getName() != "SidewayBtn" )
                    getComponent(n-i-1).setVisible(true);
            }//end for
            validate();
        }  //end if

        // After this the cursor no longer reflects any hidden component, so callers run
        // UpdateScrollButton to refresh the scrollers.
        m_iStartCtrl = 0;
        printCursor();
    } //end addScrollOutControlBack()


    /*
     * <Method> CSSToolbar::reverselayoutControls
     * 
     *  RTL counterpart of layoutControls()
     *
     */
    public void reverselayoutControls(){

	// count is the number of buttons added so far in this pass, and it becomes each popup's
	// position.
	int count = 0;
	CSSToolBarItem tbItem;

	CSSUtil.LogMsg("reverselayoutControls: ");

        // Rebuilds the whole row from the tables, so it can run again after popups close (see
        // invokeCommand).
        removeAll();
	String sidewayString = GetSidewayString();

	// Walks the groups from last to first. For each one it adds the hidden popup first, then its
	// sideway button, then the base control, so right alignment shows the LTR order mirrored.
	for (int i = m_numControls - 1; i >= 0; i--){
            String s = new Integer(i+1).toString();
            // Relies on every sequence from 1 to m_numControls having a base item; tbItem is
            // dereferenced without a check.
            tbItem = (CSSToolBarItem)m_tblControlSeq.get(s);             

            Component comp = tbItem.getComponent();
		    
	    CSSSidewayPopup popup = (CSSSidewayPopup)m_tblSidewayPanel.get(s);

	    if( popup != null) { // selSW
            add(popup); 
		popup.setVisible(false);
		String tmpstring = sidewayString + ";Sequence=" + s;
		CSSToolBarItem csi = CSSUtil.createToolBarItem(getApplet(), 0, tmpstring);
		if( csi != null && csi.getComponent() != null ) {
		    csi.setSeq(i+1);
                add( csi.getComponent() );	    
		    // The position is taken before count is incremented for this button. Example: for the
		    // first group with a popup, the popup gets position 0, the sideway button makes count
		    // 1, and the base control makes it 2.
		    popup.setPosition(count);
                count++;
            }
            
        }//end if
	    
	    
	if( comp != null ) {
            add(comp);
	    count++;
        }

    }
    }

    /*
     * <Method> CSSToolbar::layoutControls
     * 
     *  Adds each control; if it has a SidewayPopup, its sideway button and the hidden popup follow it.
     *
     */
    public void layoutControls()
    {
        // sCtrl is the sequence key of the current group, and j counts the components added so far
        // without the popups.
        String sCtrl;

        int j = 0;
        CSSToolBarItem tbItem;

        CSSUtil.LogMsg("layoutControls: ");

        // Clears previous children so repeated calls do not duplicate controls.
        removeAll();

        String sidewayString = GetSidewayString();

        // Groups are added in sequence order: base control, then its sideway button if it has a
        // popup, then the hidden popup itself.
        for(int i = 0; i < m_numControls; i++) {
            /* Get the Seq associated with the Button to display. Assign this index to
               Id attr of all the controls which will be part of this asssociation.
            */

            sCtrl = new Integer(i+1).toString();
            // Like the RTL version, this expects a base item for every sequence up to
            // m_numControls.
            tbItem = (CSSToolBarItem)m_tblControlSeq.get(sCtrl);

            Component comp = tbItem.getComponent();

            CSSSidewayPopup popup = (CSSSidewayPopup)m_tblSidewayPanel.get(sCtrl);

            if(comp != null) {
                add(comp);
                j++;
            }

            if(popup != null) { // sideway button goes before its popup
                String tmpstring = sidewayString + ";Sequence=" + sCtrl;
                CSSToolBarItem addPopup = CSSUtil.createToolBarItem(getApplet(), 0, tmpstring);
                if(addPopup != null && addPopup.getComponent() != null ) {
                    addPopup.setSeq(i+1);
                    add(addPopup.getComponent());
                    j++;
                    // The popup position is the count including its own sideway button. Example:
                    // base button (j=1), sideway button (j=2), so setPosition(2). The position is
                    // not set when the button could not be created.
                    popup.setPosition(j);
                }

                // The popup is added even without its sideway button, so it keeps its place in the
                // child list.
                add(popup);
                popup.setVisible(false);
            }
        }
    }

    /*
     * <Method> CSSToolbar::actionPerformed
     * 
     *  Intentionally empty.
     *        
     *@param evt is the action event, which is defined in interface of ActionListenser
     */
    public void actionPerformed(ActionEvent evt) {

    }

    /*
     * <Method> CSSToolbar::processCommand
     * 
     *  API from the Main Appplet to invoke Command
     *
     *@param commands is the String of command to be executed in NDI 
     */
    public synchronized void processCommand(String commands) {

        int ind;
        int ind2;

        // Scans for each "<command" and the next "/>" and executes the substring including "/>".
        // Example: "<command a/>x<command b/>" runs two commands, and the text between them is
        // ignored. A trailing element without "/>" is logged and dropped. synchronized keeps one
        // caller's batch from interleaving with another's.
        ind = commands.indexOf("<command");

        while(ind != -1) {
            ind2 = commands.indexOf("/>", ind);
            if(ind2 == -1) {
                CSSUtil.LogMsg("End of command /> is missing from command string");
                break;
            }

            //Execute the command
            executeCommand(commands.substring(ind, ind2+2));

            ind = commands.indexOf("<command", ind2);
        }

    }

    /*
     * <Method> CSSToolbar::executeCommand
     * 
     *  Track NDI command and take action based on different type
     *  	 command string is in m_control(fields) of Command
     *        first check if it is valid command and valid control
     *        it it is sticky, get appropriate items for both border bar and secway bar
     *        Execute the command based on different type
     *        
     *@param commandText is the command string to be executed in NDI
     */
    private synchronized void executeCommand(String commandText) {
        // tbItem is the item named by the command; tbItem2 is the copy found in the sideway table
        // when the item is sticky.
        CSSToolBarItem tbItem = null, tbItem2 = null;
        boolean bAutoAnswer;

        // CSSCommand parses the element's attributes into m_type, m_control, m_value and the other
        // fields read below.
        CSSCommand cmd = new CSSCommand(commandText);

        // These two types do not name a toolbar control, so no item lookup is done and no "Fail"
        // is logged.
        if( cmd.m_type != CSSCommand.UPDATEMENU && cmd.m_type != CSSCommand.MSGDISPLAYINTERVAL)
            tbItem = getItem(cmd.m_control);

        // A sticky item also has an entry in the sideway table, and commands are applied to that
        // copy too. When createItems put the same object in both tables, tbItem2 == tbItem and the
        // guards below avoid applying the change twice.
        if( tbItem != null && tbItem.m_bSticky ) {
            tbItem2 = (CSSToolBarItem)m_tblCtrlNamesInSideway.get(cmd.m_control);
            String strlInfo = "It is sticky item, find item from Sideway, ";
            if( tbItem2 != null )
                strlInfo += "OK";
            else
                strlInfo += "Fail";

            if( tbItem2 == null )
                CSSUtil.LogMsg( strlInfo );
        }
        switch( cmd.m_type ) {
            case CSSCommand.ENABLECONTROL:    // Verify valid control and enable/disable it
                if( isValidItem( tbItem, cmd.m_control ) ) {
                    tbItem.setEnabled( CSSUtil.get_boolean(cmd.m_value) );
                    if( tbItem2 != null && tbItem2 != tbItem )
                        tbItem2.setEnabled( CSSUtil.get_boolean(cmd.m_value));
                }
                break;

            case CSSCommand.CHANGEVALUE:  // Verify valid control, change its value
                if( isValidItem( tbItem, cmd.m_control ) ) {
                    tbItem.changeValue( cmd.m_value );
                    if( tbItem2 != null && tbItem2 != tbItem )
                        tbItem2.changeValue( cmd.m_value );
                }
                break;

            case CSSCommand.BLINKCONTROL:     // Verify valid control, blink/unblink it
                if( isValidItem( tbItem, cmd.m_control ) ) {
			// In scroll mode, when the item's base position is below the scroll cursor, every
			// scrolled-out control is shown again and the scrollers are refreshed before blinking.
			if(m_parentApplet.isScrollMode())
			{
				int iSeq = GetItemSeq(tbItem);
				if(iSeq < m_iStartCtrl)	//means blink control is scrolled out
				{
					addScrollOutControlBack();
					UpdateScrollButton();
				}
			}

                    tbItem.blink( CSSUtil.get_boolean(cmd.m_value) );
                    if( tbItem2 != null && tbItem2 != tbItem )
                        tbItem2.blink( CSSUtil.get_boolean(cmd.m_value) );

			if(CSSUtil.get_boolean(cmd.m_value) && m_parentApplet.m_bPerformance)
				CSSUtil.LogMsg("(Blink), " + cmd.m_control);

                    // with auto answer on, run the "Accept Work" command
                    if( getApplet().m_bAutoAnswer ) {
                        tbItem = getItem("Accept Work");
                        if( tbItem != null )
                            invokeCommand( tbItem.getCommand() );
                    }
                }
                break;

            case CSSCommand.CHANGETOOLTIP:   // Verify valid control, change its ToolTip
                if( isValidItem(tbItem, cmd.m_control) ) {
                    String sTipList = cmd.m_value;
                    // Backslashes in the tooltip list become spaces before it is applied.
                    sTipList = sTipList.replace('\\',' ');

                    tbItem.changeToolTip(sTipList);
                    tbItem.ShowTooltip();
                    if( tbItem2 != null && tbItem2 != tbItem ) {
                        tbItem2.changeToolTip(sTipList);
                        tbItem2.ShowTooltip();
                    }
                }
                break;

            case CSSCommand.SHOWALERT:
                // Slow commands go to the back of the pool thread's queue instead of running on
                // this thread.
                addSlowCmdToPoolThread(cmd,false);
                break;

            case CSSCommand.SHOWDOCUMENT:
            case CSSCommand.DOPOPUP:
            case CSSCommand.DOSWEENCODECMD:
                // Without m_bCheckPopup the command is queued at once. Otherwise the page's
                // isPopupPending decides: "false" queues it. Any other non-empty answer drops it
                // and shows m_szPopupErrMsg, and for an InvokeMethod command (not DOSWEENCODECMD)
                // it first calls the method with ExecuteCommand=No. A null or empty answer does
                // nothing, and when no page window is returned the default "false" queues the
                // command.
                if( ! cmd.m_bCheckPopup ) {
                    addSlowCmdToPoolThread(cmd,false);
                } else {
                    try{
                        JSObject jsw = JSObject.getWindow( getApplet() );
			   String sHasPendingPopup = "false";
                        String args[] = { "" };
			   if (jsw != null)
				sHasPendingPopup = (String)jsw.call("isPopupPending",args);

                        if (sHasPendingPopup!=null&&sHasPendingPopup.length()>0) {
                            if (sHasPendingPopup.equals("false")) {
                                addSlowCmdToPoolThread(cmd,false);
                            } else {
					  //if there is pending popup, revert the cmdMgr menuitem.
                                if( cmd.m_command!=null && cmd.m_command.length()>0 &&
                                                cmd.m_type != CSSCommand.DOSWEENCODECMD && cmd.m_szSWEService!=null && cmd.m_szSWEService.length()>0 &&
                                                cmd.m_szSWEMethod!=null && cmd.m_szSWEMethod.length()>0 &&
                                                cmd.m_szSWECmd.equalsIgnoreCase("InvokeMethod")) {
					  CSSPropertySetEx psetIn = new CSSPropertySetEx();

                                    cmd.m_urlParameters.setProperty("ExecuteCommand","No");
					  getApplet().invokeMethod(cmd.m_szSWEService,cmd.m_szSWEMethod,cmd.m_urlParameters,psetIn);
				    }

                                getApplet().showStatus(cmd.m_szPopupErrMsg);
			        addMessageToQ(cmd.m_szPopupErrMsg);
                                msgIndex = msgQ.size();
			        showMessage(cmd.m_szPopupErrMsg);
                            }
                        }
                    } catch(Exception ee) {
                        CSSUtil.LogMsg("CSSToolBar.executeCommand: " + ee);
                    }
                }
                break;

            case CSSCommand.REMOVEPOPUP: // killing location popup page
		    CSSUtil.removePopup(getApplet(), cmd.m_target);
                break;

            case CSSCommand.STARTTIMER:   // Start the timer
                if( isValidItem(tbItem, cmd.m_control) ) {

                    // m_value and m_value1 must be decimal longs; otherwise NumberFormatException
                    // leaves executeCommand uncaught.
                    Long lStartTime = new Long( cmd.m_value );
                    Long lCurrentTime = new Long( cmd.m_value1 );

                    tbItem.startTimer(lStartTime, lCurrentTime);

					// Performance logging numbers work items with the applet's m_iCount,
					// incremented once per STARTTIMER.
					if(m_parentApplet.m_bPerformance == true)
					{
						m_parentApplet.m_iCount++;
						Integer iCount = new Integer(m_parentApplet.m_iCount);
						CSSUtil.LogMsg("Workitem Start: " + iCount.toString());
					}
                }
                break;

            case CSSCommand.STOPTIMER:        // Stop the timer
                if( isValidItem(tbItem, cmd.m_control) ) {
                    tbItem.stopTimer();

		    	  if( m_parentApplet.m_bPerformance == true)
		    		    CSSUtil.LogMsg("Workitem Stop");
                }
                break;

            case CSSCommand.TOGGLECONTROL:
                if( isValidItem(tbItem, cmd.m_control) ) {
                    tbItem.setToggle( CSSUtil.get_boolean(cmd.m_value) );
                }
               	break;

            case CSSCommand.SHOWERRORSTATUSTEXT:              // Beep
                // An error status beeps and then falls through to the same display path as a
                // normal status text.
                Toolkit.getDefaultToolkit().beep();     /* falls through */
            case CSSCommand.SHOWSTATUSTEXT:    // Status text
                getApplet().showStatus(cmd.m_value);
                addMessageToQ(cmd.m_value);
                // Putting the cursor one past the newest message makes the next
                // showPreviousMessage step onto the newest entry. Example: with 3 messages
                // msgIndex becomes 3, and previous moves it to 2.
                msgIndex = msgQ.size();
								showMessage(cmd.m_value);

			if(getApplet().m_bUseHTMLToolbar)
			{
				String strStatus = cmd.m_value;
				// The prefix and a line break go before the text, e.g. "CTI Message:\r\nLine
				// busy"; an empty prefix sends the text alone.
				if(!(m_sCTIMsgPrefix.equals("")))
					strStatus = m_sCTIMsgPrefix + ":\r\n" + cmd.m_value;

				getApplet().UpdateHTMLControl("statusBox", "msg=" + strStatus);
			}

                break;

            case CSSCommand.PLAYSOUND:     // Play a sound
                if(cmd.m_value != null && cmd.m_value.length() > 0) {
                    // playSound returns "OK" or an error text, and only an error text is shown and
                    // logged.
                    String szErrMsg = playSound(cmd.m_value);
                    if( ! szErrMsg.equals("OK") )
                    {
                        showMessage(szErrMsg);
                        CSSUtil.LogMsg(szErrMsg);
                    }
                }
                break;

            case CSSCommand.INVOKEMETHOD:
                if( ( cmd.m_value != null ) && ( cmd.m_value.length() > 0 ) ) {
                    // The method name from m_value is appended as given, without URL encoding; the
                    // new thread replaces any running command thread.
                    String command = "start.swe?SWECmd=InvokeMethod&SWEService=HTML+Communication+Client&SWEMethod=" + cmd.m_value;
                    stopCommandThread();
                    m_commandThread = new CSSCommandThread(getApplet(), command, true);
                    m_commandThread.start();
                }
                break;

            case CSSCommand.WAITCOMMAND:
                // Both push cases mark the applet initialised. WAITCOMMAND passes true and 0 to
                // startPushThread, while GETMESSAGECMD passes false and the command's polling
                // value.
                getApplet().m_bInit = true;
                getApplet().startPushThread(cmd.m_value, true, 0);
                break;

            case CSSCommand.GETMESSAGECMD:
                getApplet().m_bInit = true;
                getApplet().startPushThread(cmd.m_value, false, cmd.m_polling);
			break;

            case CSSCommand.BROWSERONFOCUS:
                try {
                    JSObject jsw = JSObject.getWindow(getApplet());
                    String args[] = { "" };

                    if( jsw != null )
			      jsw.call("bringToFront", args);
                }catch(Exception e) {
                    CSSUtil.LogMsg("CSSToolBar.executeCommand: " + e);
                }
                break;

            case CSSCommand.SHOWNEXTMESSAGE:
                // The empty checks matter because both show methods call elementAt, which throws
                // on an empty history.
                if( ! msgQ.isEmpty() )
                    showNextMessage();
                break;

            case CSSCommand.SHOWPREVIOUSMESSAGE:
                if( ! msgQ.isEmpty() )
                    showPreviousMessage();
                break;

            case CSSCommand.DOPUREPOPUP:
                CSSUtil.doPurePopup(getApplet(),
                    cmd.m_url, cmd.m_target, cmd.m_toolbar, cmd.m_width, cmd.m_height,
                    cmd.m_position, cmd.m_feature);
                break;

            case CSSCommand.AUTOANSWER: //Auto Answer
                //auto answer
                if( cmd.m_value.equals("TRUE")) {
                    bAutoAnswer = true;
                } else {
                    bAutoAnswer = false;
                }

                getApplet().m_bAutoAnswer = bAutoAnswer;
                break;

            //update the cmdMgr menu, retry through the pool thread when SWE is busy
            case CSSCommand.UPDATEMENU:
                String sReturn = CSSUtil.UpdateCmdMgrMenu(getApplet(),cmd.m_control,cmd.m_value);
                // A retry goes to the front of the pool queue (bFromFront true), unlike the other
                // queued commands.
                if (sReturn.equals(CSSUtil.gRetryStr)) {      //Retry
                    CSSUtil.LogMsg("INFO: swe is busy, add the fast queue!");
                    addSlowCmdToPoolThread(cmd,true);
                }
                break;

            case CSSCommand.MSGDISPLAYINTERVAL:
                m_sMsgDisplayInterval = cmd.m_value;
                break;

            //turn implicit save on or off
            case CSSCommand.IMPLICITSAVE:
                if(cmd.m_value.equalsIgnoreCase("TRUE"))
                    getApplet().m_bImpSave = true;
                else
                    getApplet().m_bImpSave = false;
                break;

            case CSSCommand.CTIMESSAGEPREFIX:
                m_sCTIMsgPrefix = cmd.m_value;
                break;

            case CSSCommand.SERIOUSREFIDERROR:
                getApplet().SeriousRefIDError();
                break;

            case CSSCommand.MAXREFIDERROR:
                // m_value must parse as an int; otherwise NumberFormatException escapes
                // executeCommand.
                getApplet().SetMaxRefIDError(Integer.parseInt(cmd.m_value),cmd.m_message);
                break;

            // Asks the page whether a popup is pending and reports that answer, plus the optional
            // value, to the named service method when the command is an InvokeMethod.
            case CSSCommand.HASPENDINGPOPUP:
                try{
                    JSObject jsw = JSObject.getWindow( getApplet() );
			   String sHasPendingPopup = "false";
                        String args[] = { "" };
			   if (jsw != null)
				sHasPendingPopup = (String)jsw.call("isPopupPending",args);

                        if (sHasPendingPopup!=null&&sHasPendingPopup.length()>0) {
                                if( cmd.m_szSWEService!=null && cmd.m_szSWEService.length()>0 &&
                                                cmd.m_szSWEMethod!=null && cmd.m_szSWEMethod.length()>0 &&
                                                cmd.m_szSWECmd.equalsIgnoreCase("InvokeMethod")) {
					CSSPropertySetEx psetIn = new CSSPropertySetEx();
					CSSPropertySetEx psetOut = new CSSPropertySetEx();

					psetIn.setProperty("HasPendingPopup",sHasPendingPopup);
					if (cmd.m_value!=null&&cmd.m_value.length()>0)
					    psetIn.setProperty("Value",cmd.m_value);

					CSSUtil.LogMsg("CSSToolBar.invokeMethod - Service:" + cmd.m_szSWEService + "; Method:" + cmd.m_szSWEMethod + "; Popup:" + sHasPendingPopup);
					getApplet().invokeMethod(cmd.m_szSWEService,cmd.m_szSWEMethod,psetIn,psetOut);
				    }
			  }
				
			  break;
                    } catch(Exception ee) {
                      CSSUtil.LogMsg("CSSToolBar.executeCommand: " + ee);
			}
                break;

		case CSSCommand.ENABLEPSRLOG:
			CSSUtil.SetEnablePSRLog();
			break;

		case CSSCommand.SETCLIENTPSRLOGLENGTH:
			// The IsInteger check keeps parseInt from throwing on a bad length.
			if(CSSUtil.IsInteger(cmd.m_value))
				CSSUtil.SetClientPSRLogLength(Integer.parseInt(cmd.m_value));
			break;

            case CSSCommand.GETCMDTOOLBARDATA:   // Call from CTI to refresh the viewmode of the shell
                try {
                    if(cmd.m_value != null && cmd.m_value.length() > 0) {
                        String command = getApplet().getParameter("InitCommand1");
                        if(command != null) {
                            // replaceAll treats cm.m_value as a regex replacement, so '$' or '\'
                            // in it are special. The control values are then appended with
                            // MOUSE_ENTERED, which also stores that URL for a later release event.
                            command = command.replaceAll("ShellUIInit", cmd.m_value);
                            String ceURL = getControlValuesAsURLString("MOUSE_ENTERED");
                            command = command + ceURL;
                            invokeCommand(command);
                        }
                    }
                } catch(Exception ex) {
                    CSSUtil.LogMsg("CSSToolBar.executeCommand: " + ex);
                }
                break;

            default:
                break;

        } // switch
    } // ExecuteCommand


    /**
     * Starts a pool thread when none exists or the previous one has ended, then adds the command.
     * bFromFront is passed through to CmdQueueOperate unchanged.
     */
    private void addSlowCmdToPoolThread(CSSCommand cmd,boolean bFromFront) {
        if (m_CmdPoolThread==null) {
            m_CmdPoolThread = new CSSCmdPoolThread(getApplet());
            m_CmdPoolThread.start();
        } else if (!m_CmdPoolThread.isAlive()) {
            m_CmdPoolThread = new CSSCmdPoolThread(getApplet());
            m_CmdPoolThread.start();
        }

        m_CmdPoolThread.CmdQueueOperate("add", cmd, bFromFront);
    }

    /*
     * <Method> CSSToolbar::isValidItem
     * 
     * Check if the tbItem is valid. Log a warning otherwise
     *  	 
     *@param tbItem is the Item to be validated
     *@param control is the Item's name
     *@return true if it is valid
     */
    public boolean isValidItem(CSSToolBarItem tbItem, String control) {
        if( tbItem== null ) {
            CSSUtil.LogMsg("Warning: Control not found : " + control);
            return false;
        }
        return true;
    }


    /*
     * <Method> CSSToolbar::getControlValuesAsURLString
     * 
     * Create the URL String to the application server for PopupURL call
     * 	 
     *@return the URL String
     */
    public String getControlValuesAsURLString()
    {
		// An empty event type is not "MOUSE_RELEASED", so this always builds a fresh URL and
		// stores it in the event queue.
		return getControlValuesAsURLString("");
	}

    /*
     * <Method> CSSToolbar::getControlValuesAsURLString
     *
     * Create the URL String to the application server for PopupURL call
     *
     *@param eventType is the eventType, which can be MOUSE_ENTERED etc
     *@return the URL String
     */
    public String getControlValuesAsURLString(String eventType)
    {
	    // A release returns the URL stored by the previous call, typically the mouse-enter one,
	    // and stores "" in its place. A second release in a row therefore returns "".
	    if( eventType.equals("MOUSE_RELEASED") )
			return m_evtTxtQueue.selTextQ_PUTandPOP("", eventType);

		String ceURL = "";
	    	// The result always starts with "&FromCTIToolBar=true" and ends with "&refID=..." so
	    	// it can be appended to an existing query string.
	    	ceURL += "&FromCTIToolBar=" + true;

		Component _comp;
		String controlName = "Reason Code List";

		Enumeration e = m_tblControlNames.keys();

		while( e.hasMoreElements() )
		{
			Object object = e.nextElement();

			CSSToolBarItem tbItem = (CSSToolBarItem)m_tblControlNames.get(object);

			if( tbItem == null || (tbItem.getName().equals(controlName) && !m_parentApplet.m_bIsIE))
				continue;

			_comp = tbItem.getComponent();

			// Non-timer text fields add "Name=encoded text&Name_HasFocus=true|false", with spaces
			// in the name turned into '+'. Example: item "Phone Number" holding "555 01" gives
			// "&Phone+Number=555+01&Phone+Number_HasFocus=false".
			if( (_comp instanceof TextField) && !tbItem.getType().equals(CSSToolBarItem.TYPE_TIMER) )
			{
			    String ButtonName = tbItem.getName().replace(' ','+');
			    boolean bHasFocus = false;

			    //for focus
			    if (CSSToolBarItem.currentFocusItem == tbItem) {
				    bHasFocus = true;
			    }

			    // the item lost focus only a moment ago
			    if (CSSToolBarItem.m_lastLostFocusItem == tbItem && CSSToolBarItem.m_lElapse < 100) {
				    bHasFocus = true;
			    }

			    ceURL = ceURL + "&" + ButtonName + "=" + java.net.URLEncoder.encode(((TextField)_comp).getText()) +
				    "&" + ButtonName + "_HasFocus=" + (bHasFocus ? "true" : "false");

			}
			else if( _comp instanceof Choice  )
			{
				// Choices add "Name=selected" with spaces turned into '+' but no other encoding;
				// an empty or absent selection adds nothing.
				String strTmp = ((Choice)_comp).getSelectedItem();

				if( strTmp != null && strTmp.length() > 0 )
					ceURL = ceURL + "&"+tbItem.getName().replace(' ','+') + "="+(((CSSChoice)_comp).getSelectedItem()).replace(' ','+');
			}
			else continue;

		}//while

        JSObject jsWebPage = null;

        try {
            jsWebPage = JSObject.getWindow(getApplet());
            if (jsWebPage != null) {
                    String args[] = { "" };
			  // Adds the page's selected text, URL-encoded. An empty result or the string
			  // "undefined" adds nothing, and a null result ends in the catch below.
			  String selText = (String)jsWebPage.call("getSelText",args);

                CSSUtil.LogMsg("CSSToolBar.getSelText: " + selText);

                    if( selText.length() > 0 && ! selText.equals("undefined") ) {
			        String encodeText = URLEncoder.encode(selText);
			        ceURL = ceURL + "&SelectedText=" + encodeText;
			    }
		    }
	    } catch (Exception e2) {
                CSSUtil.LogMsg("CSSToolBar.getSelText: " + e2);
		}

	    try {
	    //Add focus information to url
		    if (jsWebPage == null) //reuse webpage object
			    jsWebPage = JSObject.getWindow(getApplet());

		    if( jsWebPage != null ) {

			    String szTemp = "";
			    String szFocusValue = "";
			    String szDesire = "";
			    String focusInfo = null;

			    String args[] = { "" };
			    // The page's focus info is split at the first comma. Example: "Contact,Last Name"
			    // yields "&FocusBusComp=Contact&FocusField=Last+Name"; without a comma only
			    // FocusBusComp is added.
			    focusInfo = (String) jsWebPage.call("getFocusInfo",args);

                CSSUtil.LogMsg("CSSToolBar.getFocusInfo1: (" + focusInfo + ")");

			    if( focusInfo != null && focusInfo.length() > 0 ) {
				    int iTempIndex = focusInfo.indexOf(',');

				    if( iTempIndex != -1 )
				    {
					    szFocusValue = focusInfo.substring(0, iTempIndex);
					    szDesire = focusInfo.substring(iTempIndex+1);
				    }
				    else
				    {
					    szFocusValue = focusInfo;
				    }
			    }

			    if( szFocusValue != null && szFocusValue.length() > 0 )
			    {
				    szTemp = java.net.URLEncoder.encode(szFocusValue);
				    szFocusValue = "FocusBusComp=" + szTemp;

				    if( szDesire != null && szDesire.length() > 0 )
				    {
					    szTemp = java.net.URLEncoder.encode(szDesire);
					    szFocusValue = szFocusValue + "&FocusField=" + szTemp;
				    }
			    }

			    if( szFocusValue != null && szFocusValue.length() > 0 )
			    {
				    ceURL += "&" + szFocusValue;
			    }

                CSSUtil.LogMsg("CSSToolBar.getFocusInfo2: " + ceURL);
		    }
		}catch(Exception ee) {
                CSSUtil.LogMsg("CSSToolBar.getFocusInfo: " + ee);
		}

	    // refID is added even when the page calls above failed.
	    ceURL += "&refID=" + getApplet().GetRefId();

	    //Call to store the values of each control with focus stuff to two element Queue
	    m_evtTxtQueue.selTextQ_PUTandPOP(ceURL,eventType);

		return ceURL;
	}


    /*
     * <Method> CSSToolbar::invokeCommand
     * 
     *  Closes all open sideway popups, updates the display
     *  and runs the command on a new command thread
     *
     *@param command is the command String to be executed
     */
    public void invokeCommand( String command ) {
        // stop retrieve button toolTip
        if( getApplet().m_MonitorTooltipThread !=null)
            getApplet().m_MonitorTooltipThread.clean();

        // bStatus records whether any sideway popup was open; only then does the row need
        // rebuilding and resizing.
        boolean bStatus = false;
        Enumeration e = m_tblSidewayPanel.elements();
        while(e.hasMoreElements()) {
            CSSSidewayPopup sidewayPopup = (CSSSidewayPopup)e.nextElement();

            if( sidewayPopup != null && sidewayPopup.m_bShow ) {
                sidewayPopup.setVisible(false);
                sidewayPopup.setShow(false);
                bStatus = true;
            }
        }
        // RTL popups sit in the child list with fixed positions, so the row is rebuilt after they
        // close; then the applet is validated and resized to its current width in both directions.
        if( bStatus == true ) {
			if (m_parentApplet.isRTL())
			{
			    reverselayoutControls();
				m_parentApplet.UpdateBound();
			}
		    m_parentApplet.validate();
			m_parentApplet.OnResize(m_parentApplet.getWidth());
        }

        // The new command replaces any running command thread rather than waiting for it.
        stopCommandThread();
        m_commandThread = new CSSCommandThread(getApplet(), command, true);
        m_commandThread.start();
    }//end invokeCommand


    /*
     * <Method> CSSToolbar::invokeCommandToolTip
     * 
     *  Open new CommandThread to handle ToolTip; no tooltip while a popup is pending
     *
     *@param commandText is the command String to be executed
     */
    public void invokeCommandToolTip( String commandText ) {
        // No tooltip is fetched while the page reports a pending popup.
        if(CSSUtil.HasPendingPopup(getApplet()))
        {
            CSSUtil.LogMsg("invokeCommandToolTip: no tooltip supported if any popup displays");
	     return;	
        }

        int iStart = commandText.indexOf("ControlName=");
        int iEnd = commandText.indexOf("&", iStart);
        // When "ControlName=" is followed by '&', the value with '+' turned into spaces is
        // recorded, e.g. "ControlName=Make+Call&..." records "Make Call".
        if( iEnd > iStart ) {
            String sControlName = commandText.substring(iStart + "ControlName=".length(), iEnd).replace('+', ' ');
            getApplet().RecordEvent( "RetrieveButtonTooltip", sControlName );
        }

        CSSUtil.LogMsg("invokeCommandToolTip: " + commandText);
        stopTooltipThread();
        // Tooltip requests use their own thread, so a tooltip fetch does not stop a running button
        // command, and vice versa.
        m_tooltipThread = new CSSCommandThread(getApplet(), commandText, false);
        m_tooltipThread.start();
    }

    /*
     * <Method> CSSToolbar::stopTooltipThread
     * 
     *  Stops the tooltip thread if it is running
     */
    public void stopTooltipThread() {
        if( m_tooltipThread != null && m_tooltipThread.isAlive() )
            m_tooltipThread.stop();
    }

    /*
     * <Method> CSSToolbar::stopCommandThread
     * 
     *  Clears the run flag and stops the command thread if it is running
     *  and is not the calling thread, which ends by itself after its reply
     */
    public void stopCommandThread() {
        if( m_commandThread != null && m_commandThread.isAlive() && m_commandThread != Thread.currentThread() ) {
            if( m_commandThread.m_bRun )
                m_commandThread.m_bRun = false;

            m_commandThread.stop();
        }
    }

    /**
     * Only clears the run flag; the thread is not stopped here and the reference is kept, so
     * addSlowCmdToPoolThread keeps reusing it while isAlive is still true.
     */
    public void stopCmdPoolThread() {
        if (m_CmdPoolThread != null && m_CmdPoolThread.isAlive() ) {
            m_CmdPoolThread.m_bRun = false;
        }
    }


    /*
     * <Method> CSSToolbar::showSidewayPopup
     * 
     *  Show the sideway popup according to the sequence referring toolbar application
     *
     *@param sSeq is the Seqence of the sidewayPopup
     */
    public void showSidewayPopup(String sSeq) {
        CSSSidewayPopup popup;
        // A non-numeric sequence throws NumberFormatException before any popup is touched.
        int iIndex = new Integer(sSeq).intValue();

        popup = (CSSSidewayPopup) m_tblSidewayPanel.get(sSeq);

        // Every other open popup is closed first, so at most one popup stays open after the
        // toggle.
        Enumeration e = m_tblSidewayPanel.elements();
        while(e.hasMoreElements()) {
            CSSSidewayPopup sidewayPopup = (CSSSidewayPopup) e.nextElement();

            if ( sidewayPopup != null && sidewayPopup != popup && sidewayPopup.m_bShow ) {
                sidewayPopup.setVisible(false);
                sidewayPopup.setShow(false);
            }

        }

        // An unknown sequence still closes the other popups but toggles nothing.
        if (popup == null)
            return;

        popup.setVisible(!popup.m_bShow);   // Toggle

        popup.setShow(!popup.m_bShow);

        // Validation and OnResize reflow the row, because opening or closing a popup changes its
        // width.
        m_parentApplet.validate();

		m_parentApplet.OnResize(m_parentApplet.getWidth());
    }

    /*
     * <Method> CSSToolbar::ApplySticky
     * 
     *  Apply the sticky item and update it in m_tblControlNames at the first
     *
     *@param tbItem is the sticky item to apply
     */
    public void ApplySticky(CSSToolBarItem tbItem) {
        // Finds the base item of tbItem's group, copies tbItem's information into it and enables
        // it. The name key is removed before ReplaceInfo and re-added after, because the copy can
        // change the base item's name.
        CSSToolBarItem _tbItem = (CSSToolBarItem)m_tblControlSeq.get(tbItem.getSeqStr());
        if( tbItem != null && _tbItem != null ) {
            m_tblControlNames.remove(_tbItem.getName());
		    _tbItem.ReplaceInfo(tbItem);
            _tbItem.setEnabled(true);
		    m_tblControlNames.put(_tbItem.getName(), _tbItem);
        }
    }

    public void addMessageToQ(String msg)
    {
        // Keeps at most 10 entries; the 11th message drops the oldest. msgIndex is not adjusted
        // here, so callers reset it.
        if(msgQ.size() < 10)
            msgQ.addElement(msg);
        else
        {
            msgQ.removeElementAt(0);
            msgQ.addElement(msg);
        }
    }

    public void showMessage(String msg)
    {
        // Shows the text in the browser status bar and passes it, with the display interval, to
        // the page's setMessageText; failures are only logged.
        getApplet().showStatus(msg);

        try
        {
            JSObject jsw = JSObject.getWindow( getApplet() );
            String args[] = { msg, m_sMsgDisplayInterval };

            if( jsw != null )
                jsw.call("setMessageText", args);
        }catch(Exception e) {
            CSSUtil.LogMsg("CSSToolBar.showMessage: " + e);
        }

    }

	/**
	 * Same status update as showMessage, but displays the text with the page's alert; failures are
	 * ignored.
	 */
	public void showMessageAlert(String msg)
	{
		getApplet().showStatus(msg);

		try
		{
		    JSObject jsw = JSObject.getWindow( getApplet() );
		    String args[] = { "" };
		    args[0] = msg;

		    if( jsw != null )
			jsw.call("alert", args);
		}catch(Exception e) {
		}

	}


    /**
     * msgIndex 0 gives the first entry, and 1..size gives entry msgIndex-1. Example: after a third
     * message (msgIndex 3) it returns entry 2, the newest; an out-of-range cursor gives "".
     */
    public String getCurrentMessage()
    {
        if(msgQ.size() == 0)
            return "";

        if(msgIndex == 0)
            return (String)msgQ.elementAt(0);

        if(msgIndex > 0 && msgIndex <= msgQ.size())
        return (String)msgQ.elementAt(msgIndex - 1);

        return "";
    }

    public void showPreviousMessage()
    {
        String sContent;

        // Steps back one entry; at 0 it keeps showing the first. The label uses the 0-based
        // cursor, e.g. "2. text".
        if(msgIndex > 0)
        {
            msgIndex--;
            sContent = (String) msgQ.elementAt(msgIndex);
        }
        else	//already at the beginning of the vector, show the first message
        {
            sContent = (String) msgQ.elementAt(0);
        }

	  String sMsg = Integer.toString(msgIndex) + ". " + sContent;

	  if(getApplet().m_bUseHTMLToolbar)
	  {
		showMessageAlert(sMsg);
	  }
	  else
	  {
		showMessage(sMsg);
	  }
    }

    public void showNextMessage()
    {
        String sContent;

        // Steps forward while below the last entry; otherwise it shows the last entry without
        // moving. Example: 3 messages with msgIndex 3 (just after a new message) shows entry 2
        // labelled "3. ".
        if(msgIndex < msgQ.size()-1)
        {
            msgIndex ++;
            sContent = (String)msgQ.elementAt(msgIndex);
        }
        else	//already at the end of the vector, show the last message
        {
            sContent = (String)msgQ.elementAt(msgQ.size()-1);
        }

	  String sMsg = Integer.toString(msgIndex) + ". " + sContent;

	  if(getApplet().m_bUseHTMLToolbar)
	  {
		showMessageAlert(sMsg);
	  }
	  else
	  {
		showMessage(sMsg);
  	  }
    }

    public void UpdateScrollButton()
    {
	// Does nothing outside scroll mode. The forward scroller is enabled only when the row is wider
	// than the applet minus the scroll area, and the backward scroller only when the cursor is
	// above 0; RTL swaps which button is which.
	if(m_parentApplet.isScrollMode())
	{
	    if(!m_parentApplet.isRTL()) {
		    if(getPreferredSize().width <= (m_parentApplet.getWidth()-m_parentApplet.getScrollWidth()))
		    {
			    enableScrollers("right",false);
		    }
		    else//enable the right scroll button
		    {
			    enableScrollers("right",true);
		    }

		    if(m_iStartCtrl > 0)
		    {
			    enableScrollers("left",true);
		    }
		    else
		    {
			    enableScrollers("left",false);
		    }
            } else {
		    if(getPreferredSize().width <= (m_parentApplet.getWidth()-m_parentApplet.getScrollWidth()))
		    {
			    enableScrollers("left",false);
		    }
		    else//enable the left scroll button
		    {
			    enableScrollers("left",true);
		    }

		    if(m_iStartCtrl > 0)
		    {
			    enableScrollers("right",true);
		    }
		    else
		    {
			    enableScrollers("right",false);
		    }
            }
	    m_parentApplet.validate();
	}//end if
    }//end UpdateScrollButton

    public int GetItemSeq(CSSToolBarItem item)
    {
		// Returns the 0-based group position of the base item whose name matches; 0 both for the
		// first group and for no match.
		for(int i = 0; i < m_numControls; i++)
		{
			CSSToolBarItem tbItem = (CSSToolBarItem)m_tblControlSeq.get(Integer.toString(i+1));
			if(item.getName().equals(tbItem.getName()))
				return i;
		}

		return 0;
	}//end GetItemSeq

    /**
     * Tries three URLs in turn: relative to getCodeBase1, then as an absolute URL, then with
     * "file:" prepended. openStream checks that the sound can be reached before play is called.
     */
    private String playSound(String url) {
        URL codeurl;

	   codeurl = null;
        try {
            codeurl = new URL(getApplet().getCodeBase1(), url);
            codeurl.openStream();
            getApplet().play(codeurl);
        } catch (Exception ne) {
            CSSUtil.LogMsg("CSSToolBar.playSound: " + ne);

	     try
	     {
       			codeurl = new URL(url);
       			codeurl.openStream();
       			getApplet().play(codeurl);
	     }
	     catch (Exception en)
	     {
			CSSUtil.LogMsg("CSSToolBar.playSound: " + en);
		     try
		     {
	     			codeurl = new URL("file:" + url);
	     			codeurl.openStream();
	     			getApplet().play(codeurl);
		     }
		     catch (Exception oo)
		     {
				CSSUtil.LogMsg("CSSToolBar.playSound: " + oo);
 		        return "Error in playing sound: check the sound file url and use siebel-signed applet";
			}
	     }
        }
        return "OK";
    }//end play()

    /**
     * Returns null for an empty name, otherwise "OK". It appends "&name=value" to the command's
     * url and, when an encoded command exists, sets the property on the decoded set and re-encodes
     * it. Each changed value is written back into m_command's quoted section when ReplaceSection
     * finds it.
     */
    private String AppendAttribute(CSSCommand cmd,String name, String value) {
        String status = "";
        JSObject jsobj=null;

        String command = null;
        if ((name == null) || (name.length() == 0))
            return null;

        if(cmd.m_url != null && cmd.m_url.length() > 0) {
            cmd.m_url = cmd.m_url + "&" + name + "=" + value;
            command = ReplaceSection(cmd,"url",cmd.m_url);
            if( command != null && command.length() > 0 ) {
                cmd.m_command = command;
            }
        }
	    if(cmd.m_encodedCmd != null && cmd.m_encodedCmd.length() > 0) {
            String encodedCmdUrl = "";
            CSSPropertySetEx prop = new CSSPropertySetEx();
            prop.decodeFromString(cmd.m_encodedCmd);
	        prop.setProperty(name,value);
            String newEncodedCmd = prop.encodeAsString();
            if( newEncodedCmd != null && newEncodedCmd.length() > 0 ) {
                cmd.m_encodedCmd = newEncodedCmd;
	            encodedCmdUrl = "&encodedCmd=" + cmd.m_encodedCmd;
                command = ReplaceSection(cmd,"encodedCmd",cmd.m_encodedCmd);
                if( command != null && command.length() > 0 ) {
                    cmd.m_command = command;
                }
            }
	    }
        return "OK";
    }// AppendAttribute(CSSCommand cmd,String name, String value){

    /**
     * Replaces the quoted value after the first "key=" in m_command. Example: key "url", value
     * "a&n=v" turns `url="a"` into `url="a&n=v"` and keeps the rest of the text. It returns null
     * when key or value is null or the key is absent, and "" when no closing quote pair follows;
     * callers treat both as no change.
     */
    private String ReplaceSection( CSSCommand cmd, String key, String sValue ) {
    	    int indx = -1;
        int diIndex = -1;
        int diIndex2 = -1;
        String command = "";

        if( key != null &&  sValue != null ) {

            String searchKey = key + '=';

            indx = cmd.m_command.indexOf(searchKey);
	        if( indx == -1 ) {
         	return null;
            }

            diIndex = cmd.m_command.indexOf('"', indx );
            diIndex2 = cmd.m_command.indexOf('"', diIndex + 1);
            if( diIndex2 > diIndex && diIndex2 != -1 && diIndex != -1 ) {
                command = cmd.m_command.substring(0, indx) + searchKey + '"' + sValue + '"';
                command = command + cmd.m_command.substring(diIndex2+1, cmd.m_command.length());
            }
        } else {
            return null;
        }
        return command;
    }
}
