/*
 * Hosts a toolbar inside a browser page as an applet. init reads page parameters such as base URL,
 * session naming, cookie use, colour and interaction mode, then measures the browser window
 * through JavaScript. It then lays out the toolbar with an optional scroll panel and starts helper
 * threads. start, stop and destroy restart or end the push thread and the helper threads. OnResize
 * and UpdateBound switch scroll mode when the window crosses the toolbar's minimum width, sharing
 * m_bScroll, m_windowWidth and m_availWidth. The remaining public methods take string commands and
 * forward them to the toolbar or to functions of the page's JavaScript window, or read toolbar
 * item state back as strings.
 */
package com.garbeno.applets.toolbar;

import com.garbeno.common.shared.CSSBaseJavaApplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.net.URLEncoder;

import netscape.javascript.JSObject;

public class CSSToolBarApplet extends CSSBaseJavaApplet
{
	/**
	 * Sits at the leading edge of the toolbar and is visible only while m_bScroll is true; it
	 * stays null until init creates it.
	 */
	public CSSScrollPanel				m_leftScrollPanel = null;	
	private CSSToolBar					m_toolBar = null;												   
	/**
	 * Null when no push thread exists; stopPushThread drops the reference as soon as it signals
	 * the thread to end.
	 */
	private CSSPushThread				m_pushThread = null;	
	public CSSMonitorTooltip				m_MonitorTooltipThread = null;
	private CSSCSExercise					m_CSExerciseThread = null;
	private CSSInitThread				m_InitThread = null;
	
	public static final String			csNullCmd = "start.swe?SWECmd=";
	public static final String			csSidewayPopup = "SidewayPopup";

	public boolean						m_bShowWindow = true;
	public boolean						m_bIsIE = false;
	public Color							m_bgColor = Color.lightGray;
	
	/**
	 * Taken from the URLBase parameter and returned by getCodeBase1, which prefixes exit commands
	 * and HTML toolbar image URLs.
	 */
	private URL							oURLBase = null;					

	/**
	 * Set only by stop, so that a later start knows the push thread was ended and must be
	 * recreated.
	 */
	private boolean						m_bStop = false;					
	private boolean						m_bScroll = false;					
	/**
	 * The last command and flag given to startPushThread, kept so start can recreate the push
	 * thread with the same settings.
	 */
	private String						m_sPushCmd = "";					
	private boolean						m_bPush = true;					
	/**
	 * Browser window width reported by page script, or the applet's preferred width as a fallback;
	 * OnResize replaces it and getWidth returns it.
	 */
	private int							m_windowWidth = 0;					
	/**
	 * Total width UpdateBound shares between the scroll panel and the toolbar.
	 */
	private int							m_availWidth = 0;					

	public boolean						m_bInit = false;					
	public boolean						m_bDebug = true;					
	public boolean						m_bPerformance = false;
	public int							m_iCount=0;

	public boolean						m_bUseSUN = false;					
	public boolean						m_bAutoAnswer = false;				
	public boolean						m_bSolaris = false;
	public boolean						m_bMSJVM = true;					
	public boolean						m_bUseCookies = true;			
	public String						m_strSessionId = "";				
	public String						m_strSessionRN = "";				
	public String						m_cmdStr = "";						
	public boolean						m_bUseAx = false;						
	public boolean						m_bGoodSession = true;				
	public boolean						m_bUseHTMLToolbar = false;
	public boolean						m_bAutomationEnabled = false;
	public boolean						m_bImpSave = false;

	/**
	 * Ref ID error count and its limit; a limit of 0 means SeriousRefIDError never stops polling.
	 */
	private int							m_iNumRefIDErr = 0;					
	private int							m_iMaxRefIDErr = 0;					
	private String						m_sRefIDErrMsg = "";				


 public void init()
 {
  
  PrintOut("INIT.begin");

  // SunOS makes init call the page's Resize function once setup is done.
  if((System.getProperty("os.name")).equals("SunOS")) // check platform
	m_bSolaris = true;

  // m_bMSJVM starts true, so only a vendor string not beginning with "Microsoft" clears it.
  if(!((System.getProperty("java.vendor")).startsWith("Microsoft")))
	m_bMSJVM = false;

  CSSUtil.LogMsg("MSJVM = " + m_bMSJVM);

 
  try
  {
	String url = getParameter("URLBase");
	if(url==null)
	  url = getParameter("URLBase");
	if(url==null)
	  CSSUtil.LogMsg("Warning: URLBase parameter is missing.");
	// A missing or malformed URLBase makes this constructor throw; the catch below logs it and
	// oURLBase stays null.
	oURLBase = new URL(url);
	PrintOut(url+"    "+oURLBase);
  }
  catch(Exception e)
  {
	CSSUtil.LogMsg("CSSToolBarApplet.init: " + e );
  }
  
  
  
  m_bIsIE = CSSUtil.checkBrowser(this); //get browser
  String check = getParameter("Is508Compliance");
  
  // Boolean parsing yields true only for "true" in any letter case, so a missing parameter keeps
  // the Java toolbar.
  m_bUseHTMLToolbar = (new Boolean(check)).booleanValue();
  // m_bIsHighInteract is inherited; it also gates RecordEvent below.
  m_bIsHighInteract = CSSUtil.get_boolean(getParameter("IsHighInteract")); //check session type
  CSSUtil.LogMsg("IsHighInteract = " + m_bIsHighInteract);
  
  m_bAutomationEnabled = CSSUtil.get_boolean(getParameter("AutomationEnabled"));
  // m_bUseAx starts false and is only ever switched on here.
  if(m_bIsHighInteract)
	m_bUseAx = true;
  CSSUtil.LogMsg("UseAx = " + m_bUseAx);
  m_strSessionRN = getParameter("SRN");
  
  
  m_bUseCookies = CSSUtil.get_boolean(getParameter("IsUseCookie")); //get Use Cookie parameter
  CSSUtil.LogMsg("IsUseCookie = " + m_bUseCookies);

  // Without cookies the session name and id come from parameters; the id is URL-encoded so it can
  // be appended to a query string as is.
  if(!m_bUseCookies)
  {
	 
	m_strSessionName = getParameter("SNAME");
	if(m_strSessionName !=null)
	{
		m_strSessionId = getParameter("SID");
		if(m_strSessionId==null)
	     {
		 m_strSessionId = "";
		} else {
		     m_strSessionId = URLEncoder.encode(m_strSessionId);
		}
	}
	else 
		CSSUtil.LogMsg("Warning: SNAME parameter is missing.");
   }

   
  String bgColor = getParameter("BGColor");
  if(bgColor != null)         // if color is specified
	m_bgColor = CSSUtil.parseColor2(bgColor);
  // Applied even when BGColor is absent, in which case the light grey default is used.
  setBackground(m_bgColor);

  
  int screenWidth = 0;
  
  
  try
  {
    PrintOut("INIT.GetWindow");
    // Calls the page functions getWindowWidth and getScreenWidth; any failure, such as a missing
    // function or a null result, is logged and leaves the widths at 0.
    JSObject myWindow = JSObject.getWindow(this);
    if (myWindow != null)
    {
      Number a = (Number)(myWindow.call("getWindowWidth", null));
      m_windowWidth = a.intValue();
    
      Number c = (Number)(myWindow.call("getScreenWidth", null));
      screenWidth = c.intValue()-10;
    }
  }
  catch(Exception e)
  {
    CSSUtil.LogMsg("INIT.GetWindow: "+e);
  }
  
  // Falls back to the applet's preferred width when script gave no width.
  if(m_windowWidth==0)
    m_windowWidth=getPreferredSize().width;
  if(screenWidth==0)
    screenWidth=getPreferredSize().width;

  
  // With no layout manager the children are placed only by the setBounds calls in UpdateBound.
  setLayout(null);

  
  m_toolBar = new CSSToolBar(this);
  add(m_toolBar);
  
 
 // Read after the toolbar is added and before the scroll panel is.
 m_availWidth=getPreferredSize().width;


  m_leftScrollPanel = new CSSScrollPanel(this);
  add(m_leftScrollPanel);

  
  // For a toolbar preferring 650 pixels, a window of 800 starts without scrolling, while a window
  // of 650 or 600 starts in scroll mode.
  if(m_windowWidth>m_toolBar.getPreferredSize().width)
  {
	PrintOut("Disable Scrolling");
	m_leftScrollPanel.setVisible(false);	   
	UpdateBound();
  }
  else
  {
	PrintOut("Enable Scrolling");
	m_leftScrollPanel.setVisible(true);
	m_bScroll = true;
	UpdateBound();
  }
  
  PrintOut("INIT.StartThreads");
  startMonitorTooltipThread();
  startCSExerciseThread();
  startInitThread();

 
 // Asks the page to resize only after the toolbar is laid out and the threads are running.
 if(m_bSolaris)
 {
    try
    {
	PrintOut("INIT.resize");
      JSObject myWindow = JSObject.getWindow(this);
      if (myWindow != null)
      {
	  myWindow.call("Resize", null);
      }
    }
    catch(Exception e)
    {
       CSSUtil.LogMsg("INIT.resize "+e);
    }
  }
	
  PrintOut("INIT.end");
}

public void destroy()
{
  PrintOut("DESTROY.begin");
  // The push and tooltip monitor threads end only when they next see their cleared m_bRun flag;
  // the one-second sleep below holds destroy while they and the toolbar's threads wind down.
  stopPushThread();

  getToolBar().stopCmdPoolThread();	  
  stopInitThread();
  stopMonitorTooltipThread();
  stopCSExerciseThread();
  getToolBar().stopCommandThread();
  getToolBar().stopTooltipThread();
  
  try{
	Thread.sleep(1000);
  }
  catch(Exception e)
  {
     CSSUtil.LogMsg("CSSToolBarApplet.destroy: " + e);
  }

  PrintOut("DESTROY.end");
}

 
 public void stop()
 {
  PrintOut("STOP.begin");

  // Outside IE the push thread does not survive stop; in IE it keeps running between stop and
  // start.
  if(!m_bIsIE)
  {  
	   stopPushThread();
	   m_bStop = true;
  }

  PrintOut("STOP.end");  
 }

 
 public void start()
 {
   PrintOut("START.begin");

   // m_bStop is never cleared, so every later start comes here; startPushThread returns at once
   // while the thread is alive.
   if(m_bStop && !m_bIsIE)
   {   
	  startPushThread(m_sPushCmd, m_bPush,1);
	  
   }

   PrintOut("START.end");

   // Runs on each start while the flag holds; a failed script call in CreateHTMLToolbar clears the
   // flag so later starts skip it.
   if(m_bUseHTMLToolbar)
   {
	   CSSUtil.LogMsg("Begin create HTMLToolbar");
	   CreateHTMLToolbar();
   }

 }

  
 public CSSToolBar getToolBar()
 {
	 return m_toolBar;
 }

  
 public int GetRefId()
 {
	 // Returns 0 when there is no push thread or it has ended.
	 if(m_pushThread != null && m_pushThread.isAlive())
		return m_pushThread.GetRefId();
	 else
		 return 0;
 }


 /**
  * With NoOfExitCommands "2" this sends ExitCommand1 then ExitCommand2 to the base URL; a
  * non-numeric count or any failed send is logged and ends the loop.
  */
 private void invokeExitCommands()
 {
	try
	{
		String str = getParameter("NoOfExitCommands");
		if(str == null)
			return;
		
		int iNoOfExitCmds = Integer.parseInt(str);

		for(int iCnt = 0; iCnt < iNoOfExitCmds; iCnt++)
		{
			str = getParameter("ExitCommand" + (iCnt + 1));
			CSSUtil.sendCommand(getCodeBase1(), str, this, false, false);
		}
	}
	catch(Exception e)
	{
		CSSUtil.LogMsg("CSSToolBarApplet.invokeExitCommands: " + e);
	}
 }


 public void startPushThread(String pushCmd, boolean bPush, int delay)
 {
	// Only one live push thread is allowed; a dead one is cleared by stopPushThread before the new
	// one is built.
	if(m_pushThread != null && m_pushThread.isAlive())
	  return;

	stopPushThread();          

	m_sPushCmd = pushCmd;
	m_bPush = bPush;
	m_pushThread = new CSSPushThread(this, m_sPushCmd, m_bPush, delay);
	m_pushThread.start();
 }

 private void stopPushThread()
 {
	try
	{
	  if(m_pushThread != null)
		{
		  // Stopping is cooperative: the thread sees m_bRun false on its own schedule, while the
		  // reference is dropped at once so GetRefId returns 0 and a new thread may start.
		  m_pushThread.m_bRun = false;
		  m_pushThread = null;
		  PrintOut("Push Thread STOPPED");
		}
	}
	catch(Exception e)
	{
	  CSSUtil.LogMsg("CSSToolBarApplet.stopPushThread: "+e);
	}
	  
 }

 private void startMonitorTooltipThread()
 { 
	 // Ends any earlier monitor first so only one monitors tooltips.
	 stopMonitorTooltipThread();          
	 m_MonitorTooltipThread = new CSSMonitorTooltip(this);
	 if(m_MonitorTooltipThread!= null)
		m_MonitorTooltipThread.start();
 }
 
private void stopMonitorTooltipThread()
 {
	try
	{
	  if(m_MonitorTooltipThread != null)
		{
		 m_MonitorTooltipThread.m_bRun = false;
		 m_MonitorTooltipThread = null;
		  PrintOut("tooltip monitor Thread STOPPED");
		}
	}
	catch(Exception e)
	{
	  CSSUtil.LogMsg("CSSToolBarApplet.stopMonitorTooltipThread: "+e);
	}
 }

private void startInitThread()
{
	 stopInitThread();
	 m_InitThread = new CSSInitThread(this);

	 if(m_InitThread!=null)
		 m_InitThread.start();
}

private void stopInitThread()
{
	try{
       if(m_InitThread != null)
       {
		// Unlike the push and monitor threads, the init thread is halted with Thread.stop instead
		// of a run flag.
		m_InitThread.stop();
		m_InitThread = null;
		PrintOut("Init Thread STOPPED");
       }
	}
	catch(Exception e)
	{
	 CSSUtil.LogMsg("CSSToolBar.stopInitThread: "+e);
	}
}

private void startCSExerciseThread()
{
  if(false)
  {
	 m_CSExerciseThread = new CSSCSExercise(this);
         if(m_CSExerciseThread!=null)
	   m_CSExerciseThread.start();
  }
}

private void stopCSExerciseThread()
{
	try
	{
     if(m_CSExerciseThread!=null)
	   {
	     m_CSExerciseThread.stop();
	     PrintOut("exercise Thread STOPPED");
	   }
	}
	catch(Exception e)
	{
	   CSSUtil.LogMsg("CSSToolBarApplet.stopCSExerciseThread: "+e);
	}
}

   
 public URL getCodeBase1()
 {
  return oURLBase;
 }

 /**
  * A SwePluginType of 2 or 3 sets m_bUseSUN; absent gives 0 and false, and a non-numeric value
  * throws NumberFormatException to the caller.
  */
 private void setPluginType()
 {
	String plugin_str = getParameter("SwePluginType");
	int plugin = 0;
	if(plugin_str != null)
		plugin = (new Integer(plugin_str)).intValue();
	if(plugin==2 || plugin==3)
		m_bUseSUN = true;
	else
		m_bUseSUN = false;

	PrintOut("will use SUN's package: " +m_bUseSUN );
 }
 
 /**
  * Needs a Frame among the applet's ancestors and an installed security manager;
  * checkTopLevelWindow reports false when a window from this code would be shown with a warning
  * banner.
  */
 private boolean checkSecurity()
 {
	Component c = this;
	while(!(c instanceof Frame))
	{
	  c = c.getParent();
	}
	Window w = new Window((Frame)c);

	SecurityManager theSecMgr = System.getSecurityManager();
	boolean bIsSecondWindowOk = theSecMgr.checkTopLevelWindow(w);
	return bIsSecondWindowOk;
 }

 
 public CSSScrollPanel getLeftScrollPanel()
 {
  return m_leftScrollPanel;
 }

   
 /**
  * Overrides Component.getWidth to return the browser window width rather than the applet's own
  * width.
  */
 public int getWidth()
 {
	return m_windowWidth;
 }

  
 public boolean isScrollMode()
 {
   return m_bScroll;
 }

 
 /**
  * Returns 0 before init creates the scroll panel.
  */
 public int getScrollWidth()
 {
   if(m_leftScrollPanel !=null)
	   return m_leftScrollPanel.getPreferredSize().width;
   else
	   return 0;
 } 


   
 public void OnResize(int width)
 {
  // m_minWidth only grows, tracking the widest preferred toolbar width seen so far.
  if(m_toolBar.m_minWidth < m_toolBar.getPreferredSize().width)
      m_toolBar.m_minWidth = m_toolBar.getPreferredSize().width;
  
  m_windowWidth = width;
  
  if(m_bDebug)
  {
    PrintOut("<OnResize> m_minWidth: "+m_toolBar.m_minWidth);
	PrintOut("<OnResize> WindowWidth: "+m_windowWidth);
	PrintOut("<OnResize> ToolbarWidth: "+m_toolBar.getPreferredSize().width);
  }
  
  // With m_minWidth 700, a width of 650 enters scroll mode and 700 or more leaves it; leaving also
  // puts back controls the toolbar scrolled out.
  if(m_bScroll)
  {
	  if(m_windowWidth >= m_toolBar.m_minWidth)
	  {
		  PrintOut("Disable Scrolling");
		  m_bScroll = false;
		  m_leftScrollPanel.setVisible(false);
		  m_toolBar.addScrollOutControlBack();
		  UpdateBound();
		  validate();
	  }
  }
  else
  {
	  if(!m_bScroll && m_windowWidth < m_toolBar.m_minWidth)
	  {
		  CSSUtil.LogMsg("Enable Scrolling");
		  m_bScroll = true;
		  m_leftScrollPanel.setVisible(true);
		  UpdateBound();
		  validate();
	  }
  }
  // Called on every resize, whether or not the mode changed.
  m_toolBar.UpdateScrollButton();   
}

public void UpdateBound()
{
	// Components sit 5 pixels below the top inset in every case.
	Insets ins = getInsets();
	if(!isRTL()) // normal toolbar
	{
		// With m_availWidth 600 and a 40-pixel scroll panel, scroll mode puts the toolbar at the
		// left inset plus 40 with width 560.
		if(!m_bScroll) // no scroll
		{
			m_toolBar.setBounds(ins.left, ins.top + 5, m_availWidth, m_toolBar.getPreferredSize().height);
		   
		}
		else //scroll
		{
			m_leftScrollPanel.setBounds(ins.left, ins.top + 5, 
						  m_leftScrollPanel.getPreferredSize().width,
						  m_leftScrollPanel.getPreferredSize().height);
			
			m_toolBar.setBounds(ins.left + m_leftScrollPanel.getPreferredSize().width, 
								ins.top + 5,
								m_availWidth - m_leftScrollPanel.getPreferredSize().width,
								m_toolBar.getPreferredSize().height);
		}
	}
	else //RTL toolbar
	{
		// Right-to-left keeps the toolbar at its preferred width, aligned to m_availWidth without
		// horizontal insets: with width 600, toolbar 500 and panel 40, scroll mode puts the panel
		// at 560 and the toolbar at 60.
		if(!m_bScroll) // no scroll
		{
			m_toolBar.setBounds(m_availWidth-m_toolBar.getPreferredSize().width, ins.top + 5,
				  				m_toolBar.getPreferredSize().width, m_toolBar.getPreferredSize().height);
		}
		else //scroll
		{
			m_leftScrollPanel.setBounds(m_availWidth-m_leftScrollPanel.getPreferredSize().width, ins.top + 5, 
						  m_leftScrollPanel.getPreferredSize().width,m_leftScrollPanel.getPreferredSize().height);
			
			m_toolBar.setBounds(m_availWidth-m_toolBar.getPreferredSize().width-m_leftScrollPanel.getPreferredSize().width, 
								ins.top + 5,
				  				m_toolBar.getPreferredSize().width, m_toolBar.getPreferredSize().height);

		}
	}
}

/**
 * isRTL in UpdateBound and the fields m_bIsHighInteract and m_strSessionName are inherited from
 * the base applet.
 */
private void PrintOut(String outStr)
{
	CSSUtil.LogMsg("CSSToolBarApplet."+outStr);
}

   
 public void InvokeCommandForSI(String cmd)
 {
  // The new command thread is not kept anywhere, so nothing in this class stops it later.
  m_toolBar.stopCommandThread();
  CSSCommandThread commandThread = new CSSCommandThread(this, cmd, false);
  commandThread.start();
 }

 public void InvokeToolbarCommand(String sCmd, String arg, String value)
 {
	CSSToolBarItem item = m_toolBar.getItem(arg);
	String cmd = "";
	// Only InvokeCommand and GetDynamicTooltip are handled; any other command does nothing.
	if (sCmd.equals("InvokeCommand"))
	{
		cmd = item.getCommand();
	}
	else if (sCmd.equals("GetDynamicTooltip"))
	{
		cmd = item.getDynamicTooltip();
		cmd += "&ControlName=" + item.getName().replace(' ', '+'); // instead of space use + 
	}
	else
	{
		return;
	}
	 
	// Spaces become '+', so item "Work Edit" with value "a b" yields the tooltip command followed
	// by "&ControlName=Work+Edit" and then "a+b".
	String userInput = value.replace(' ', '+');
	cmd += userInput;
	CSSUtil.LogMsg("InvokeToolbarCommand " + cmd);
	m_toolBar.invokeCommand(cmd);
 }


 public void UpdateHTMLControl(String sControl, String sValue)
 {
	 try
     {
		JSObject myWindow = JSObject.getWindow(this);
		if (myWindow != null)
		{
			String[] args = new String[2];
			args[0] = sControl;
			args[1] = sValue;
			myWindow.call("UpdateHTMLControl", args);
		}
    }
    catch(Exception e)
    {
       CSSUtil.LogMsg("CSSToolBarApplet.UpdateHTMLControl: " + e);
    }
 }

 public void CreateHTMLControl(String sControl, String sName, String sCmd, boolean bEnable, String sUpImage, String sDownImage, int row, int col, int height)
 {
	String up_image_url = "";
	String down_image_url = "";
	// An empty image name gives an empty URL; otherwise base URL, ImageURL parameter, "/" and the
	// file name are joined, as in base plus "img/x.gif".
	if(sUpImage.length() > 0)
		up_image_url = getCodeBase1() + getParameter("ImageURL") + "/" + sUpImage;
	if(sDownImage.length() > 0)
		down_image_url = getCodeBase1() + getParameter("ImageURL") + "/" + sDownImage;
	 try
     {
		JSObject myWindow = JSObject.getWindow(this);
		if (myWindow != null)
		{
			// Page script receives all nine arguments as strings, with the boolean and numbers
			// converted by concatenation.
			String[] args = new String[9];
			args[0] = sControl;
			args[1] = sName;
			args[2] = sCmd;
			args[3] = bEnable+"";
			args[4] = up_image_url;
			args[5] = down_image_url;
			args[6] = row+"";
			args[7] = col+"";
			args[8] = height+"";

			myWindow.call("CreateHTMLControl", args);
		}
    }
    catch(Exception e)
    {
       CSSUtil.LogMsg("CSSToolBarApplet.CreateHTMLControl: " + e);
	   // Falls back to the Java toolbar for later start calls.
	   m_bUseHTMLToolbar = false;
    }
 }

 public void CreateHTMLToolbar()
 {
	 try
     {
		JSObject myWindow = JSObject.getWindow(this);
		if (myWindow != null)
		{
			myWindow.call("CreateHTMLToolbar", null);
		}
    }
    catch(Exception e)
    {
       CSSUtil.LogMsg("CSSToolBarApplet.CreateHTMLToolbar: " + e);
	   m_bUseHTMLToolbar = false;
    }
 }

 public void SetPushData(String cmdStr)
 {
	 m_cmdStr = cmdStr;
 }


public void RecordEvent(String cmdStr, String paramStr)
{
	// Events are recorded only when automation is enabled in a high-interactivity session.
	if(!m_bAutomationEnabled || !m_bIsHighInteract)
		return;
	
	CSSUtil.LogMsg("CSSToolBarApplet.RecordEvent: "+cmdStr+","+paramStr);
	try
     {
		JSObject myWindow = JSObject.getWindow(this);
		if (myWindow != null)
		{
			String[] args = new String[2];
			args[0] = cmdStr;
			args[1] = paramStr;
			myWindow.call("RecordEvent", args);
		}
    }
    catch(Exception e)
    {
       CSSUtil.LogMsg("CSSToolBarApplet.RecordingEvent: " + e);
    }
 }

public void InvokeAutoRequest(String action, String param)
{
	CSSUtil.LogMsg("CSSToolBarApplet.Playback: "+action+","+param);
	
	// Replays recorded actions; unknown actions are ignored.
	if(action.equals("ButtonClick"))
	{
		String cmd = m_toolBar.getItem(param).getCommand();
		// Unlike InvokeToolbarCommand, replay appends the toolbar's current control values rather
		// than a user value.
		String value = m_toolBar.getControlValuesAsURLString("MOUSE_ENTERED");
		cmd += value;
		CSSUtil.LogMsg("ButtonClick command: "+cmd);
		m_toolBar.invokeCommand(cmd);
	}
	else if(action.equals("RetrieveTooltip"))
	{
		CSSToolBarItem item = m_toolBar.getItem(param);
		String cmd=item.getDynamicTooltip();
		// Builds the same tooltip command as InvokeToolbarCommand but sends it through the tooltip
		// path.
		cmd += "&ControlName=" + item.getName().replace(' ', '+'); // instead of space use +
		String value = m_toolBar.getControlValuesAsURLString("MOUSE_ENTERED");
		cmd += value;
		CSSUtil.LogMsg("Tooltip command: "+cmd);
		m_toolBar.invokeCommandToolTip(cmd);
	}
	else if(action.equals("SetWorkEdit"))
	{
		CSSToolBarItem item = m_toolBar.getItem("Work Edit");
		Component c = item.getComponent();
		((TextField)c).setText(param);
		((TextField)c).requestFocus();
	}
	else if(action.equals("SelectWorkItem"))
	{
		CSSToolBarItem item = m_toolBar.getItem("Work Item List");
		CSSChoice c = (CSSChoice)item.getComponent();
		// The parameter is a list index; a non-numeric value throws NumberFormatException.
		c.select(Integer.parseInt(param));
	}
}

public String GetProperty(String property, String param)
{
	CSSUtil.LogMsg("CSSToolBarApplet.GetProperty: "+property+","+param);
	// IsEnabled and IsVisible always answer "Y" without consulting any item.
	if(property.equals("IsEnabled"))
	{
		return "Y";
	}
	else if(property.equals("IsVisible"))
	{
		return "Y";
	}
	else if(property.equals("Message"))
	{
		return m_toolBar.getCurrentMessage();
	}
	else
	{
		CSSToolBarItem item;
		// Four property names map to fixed items, three of them found by control type; any other
		// property is treated as an item name.
		if(property.equals("MediaType"))
			item = m_toolBar.getItem("Media Indicator");
		else if(property.equals("WorkEdit"))
			item=m_toolBar.getItemByType(CSSToolBarItem.TYPE_EDIT);
		else if(property.equals("CurrentWorkItem"))
			item=m_toolBar.getItemByType(CSSToolBarItem.TYPE_COMBOBOX);
		else if(property.equals("WorkingTime"))
			item=m_toolBar.getItemByType(CSSToolBarItem.TYPE_TIMER);
		else
			item = m_toolBar.getItem(property);
		
		// An unknown item yields an empty string.
		if(item == null)
			return "";
		
		Component c = item.getComponent();

		if(property.equals("MediaType"))
		{
			return item.getToolTip();
		}
		else if(item.getType().equals(CSSToolBarItem.TYPE_EDIT))
		{
			return ((TextField)c).getText();
		}
		else if(item.getType().equals(CSSToolBarItem.TYPE_COMBOBOX))
		{
			int sel = ((CSSChoice)c).getSelectedIndex();
			String ret = "";
			// A combo box with no selection reports index -1, which gives an empty string.
			if(sel >= 0)
				ret = ((CSSChoice)c).getItem(sel);
			return ret;
		}
		else if(item.getType().equals(CSSToolBarItem.TYPE_TIMER))
		{
			return ((CSSTimerControl)c).getText();
		}
		else if(item.getType().equals(CSSToolBarItem.TYPE_BUTTON) && param.equals("state"))
		{
			String ret = "";
			if(item.isEnable())
			{
				ret = "Enabled";
			}
			else
			{
				ret = "Disabled";
			}
			if(item.isBlinking())
			{
				ret+="Blinking";
			}
			if(item.isToggle())
			{
				ret+="Toggled";
			}
			return ret;
		}
		else if(item.getType().equals(CSSToolBarItem.TYPE_BUTTON) && param.equals("tooltip"))
		{
			return item.getToolTip();
		}
	}
	// Reached for buttons with any other param and for item types not handled above.
	return "";
}

public String GetAllButtonNames()
{
	return m_toolBar.getAllButtonNames();
}

public void keyReleased(KeyEvent e) {
	super.keyReleased(e);
}

 
public void SeriousRefIDError()
{
	// The count is never reset in this class, so errors accumulate across the whole applet
	// lifetime.
	m_iNumRefIDErr++;
	CSSUtil.LogMsg("Serious Error <"+m_iNumRefIDErr+">: Ref ID is less than expected!");
	// With a limit of 3, the third error ends the push thread and shows the message; each later
	// error shows it again.
	if(m_iMaxRefIDErr > 0 && m_iNumRefIDErr >= m_iMaxRefIDErr)
	{
		// stop all polling for good
		stopPushThread();
		CSSUtil.LogMsg(m_sRefIDErrMsg);
		m_toolBar.showMessage(m_sRefIDErrMsg);
	}
}

/*
 * Set MAX_REFID_ERRORS value and message
 */
public void SetMaxRefIDError(int maxAllowed, String msg)
{
	// A value of 0 or below disables the limit check in SeriousRefIDError.
	m_iMaxRefIDErr = maxAllowed;
	m_sRefIDErrMsg = msg;
}

}
