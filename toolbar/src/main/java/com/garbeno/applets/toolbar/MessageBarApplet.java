/*
 * Feeds a message bar in the browser page from the server's "Message Bar" service. init reads
 * session, cookie and URL parameters; with m_bUseHTMLMsgBar true, the default, it stops there and
 * builds no AWT CSSMessageBar. start launches a thread whose run asks the service once, then
 * checks every 2 seconds whether a refresh is pending and passes each non-empty answer to the
 * page's UpdateHTMLMessagebar script. Outside callers request a refresh through
 * InvokeMsgBarServiceMethod, which only flags the request for that thread.
 * InvokeMsgBarNotifyMsgQueueUpdate compares successive message-ID vectors sent by the page.
 */
package com.garbeno.applets.toolbar;

import com.garbeno.common.shared.CSSBaseJavaApplet;
import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSUtilities;

import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;

import netscape.javascript.JSObject;

//------------------------------------------------------------------------------------------------------------------------
// Applet class
//------------------------------------------------------------------------------------------------------------------------
public class MessageBarApplet extends CSSBaseJavaApplet implements Runnable {

	//--------------------------------------------------------------------
	// private data
	//	
	Thread msgThread = null;

	private CSSMessageBar msgBar = null;
	private Dimension 	size = new Dimension();
	public	Color		m_bgColor = Color.lightGray;
	public 	boolean		m_bUseHTMLMsgBar = true;
	private String		m_methodName = "";
	/**
	 * Set to 1 while a service call is wanted or has failed, and to 0 once a call completes. The
	 * run loop calls the service only while it is 1.
	 */
	private int			m_needRefresh = 0;
	/**
	 * Stays 0 until the first non-empty result; while it is 0, each request carries
	 * IsInitiated=FALSE.
	 */
	private int			m_isInitiated = 0;
	private boolean		m_bIs508Compliance = false;
	/**
	 * Vector passed to the previous InvokeMsgBarNotifyMsgQueueUpdate call; empty until the first
	 * call.
	 */
	private String		m_msgIdVec = "";
	//--------------------------------------------------------------------
	// Applet interface
	//--------------------------------------------------------------------
	public void init() {
		System.out.println("MsgBarApplet: init START");

		m_bIs508Compliance = (new Boolean(getParameter("Is508Compliance"))).booleanValue();

		String is = getParameter("IsHighInteract");
		if(is != null){
			m_bIsHighInteract = (new Boolean(is)).booleanValue();
			System.out.println("Warning: MsgBarApplet: IsHighInteract parameter is found.");
		}
		else {
			System.out.println("Warning: MsgBarApplet: IsHighInteract parameter is missing.");
		}

		for (int i=0; i<3; i++) {
			m_strURLBase = getParameter("URLBase");		 
			if (m_strURLBase != null)
				break;
		}

		if (m_strURLBase == null) {
			String codebase = getDocumentBase().toString();

			int	length = codebase.indexOf("start.swe");
			System.out.println("codebase_URLBase: " + codebase.substring(0, length));
			m_strURLBase = codebase.substring(0, length);
		}

		m_strSessionRN = getParameter("SRN");

		boolean b_useCookie = CSSUtil.get_boolean(getParameter("IsUseCookie"));
		System.out.println("IsUseCookie = " + b_useCookie);
		m_bUseCookies = b_useCookie;
		// Without cookies, the session name and the URL-encoded ID are kept so each service
		// request can carry them; a missing ID becomes empty.
		if (!m_bUseCookies) {
			m_strSessionName = getParameter("SNAME");
			if (m_strSessionName != null) {
				m_strSessionId = getParameter("SID");
				if (m_strSessionId == null)
					m_strSessionId = "";
				else {
					m_strSessionId = URLEncoder.encode(m_strSessionId);
				}
			}
			else {
				System.out.println("Warning: SNAME parameter is missing.");
			}
		}

		// In HTML mode msgBar stays null, so setMessage does nothing and onResize skips its AWT
		// branch.
		if (m_bUseHTMLMsgBar)
			return;

		if(m_bIsHighInteract) {
			waitForAppObject();
		}
		String  nparam = getParameter("BGColor");

		if (nparam != null) {
			m_bgColor = CSSUtil.parseColor2(nparam);
		}

		nparam = getParameter("Height");

		size.height = CSSUtilities.atoi(nparam);
		size.width = getWindowWidth();
		
		setLayout(new BorderLayout());

		msgBar = new CSSMessageBar(this);

		add(msgBar);

		Rectangle r = getBounds();

		// In right-to-left layout the bar is right-aligned within the applet's bounds; otherwise
		// it sits one pixel in from the left.
		if (isRTL()){
			msgBar.setBounds(r.width - size.width + 1, 1, size.width, size.height);
		}else
			msgBar.setBounds(1, 1, size.width, size.height);

		validate();
		
	}

	public void start() {
		if (msgThread == null) {
		msgThread = new Thread(this);
		msgThread.start();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	public void run(){
		
		if (msgThread != null) {

			System.out.println("MsgBarApplet: start getting init_info");

			if (m_bIs508Compliance) {
				UpdateHTMLMessagebar("SetSection508", "");				
			}

			// Set to 1 first so that the call below reaches the service instead of only recording
			// the method name.
			m_needRefresh = 1;
			m_methodName = "UpdatePrefMsg";

			String strResult = InvokeMsgBarServiceMethod(m_methodName);
			if (strResult.length() > 0){				
				//now update HTML Messagebar
				UpdateHTMLMessagebar(m_methodName, strResult);
				m_needRefresh = 0;

				// Focus is moved to the page only after the first successful result; later results
				// in the loop do not refocus it.
				if (m_isInitiated == 0) {
					setFocusOnDocument();
				}

				m_isInitiated = 1;
			}

			try {
				// poll the service every 2 seconds while a refresh is pending
				while (true){
					// A failed call (an exception or no ResultSet) leaves the flag at 1, so the
					// call is retried on the next pass. A completed call with an empty answer
					// clears the flag.
					if (m_needRefresh == 1) {
						strResult = InvokeMsgBarServiceMethod(m_methodName);
						if (strResult.length() > 0){
							//now update HTML Messagebar
							UpdateHTMLMessagebar(m_methodName, strResult);
							m_needRefresh = 0;
							m_isInitiated = 1;
						}
					}

					// The loop has no exit test; it runs until an exception occurs or destroy
					// stops the thread.
					Thread.sleep(2000);
				}
			}
			catch (Exception e){
				System.out.println("MessageBarApplet.run: " + e.toString());
			}
		}
	}
	
	public void stop() {
		System.out.println("MsgBarApplet: stop");
	}

	public void destroy() {
		if (msgThread != null) {
			msgThread.stop();
			msgThread = null;
		}
		
		System.out.println("MsgBarApplet: destroy");

		if (msgBar != null)
			msgBar.onDestroy();
	}

	//--------------------------------------------------------------------
	// interface for other applet
	//--------------------------------------------------------------------
	public void setMessage(String msg, String id) {
		if ( msgBar != null )
			msgBar.set(msg, id);
	}

	/**
	 * Width is updated under the bar's lock only when the AWT bar exists. In HTML mode the page's
	 * resizeHTMLMsgBar script is also called, and its errors are only logged.
	 */
	public void onResize(String w) {
		if ( msgBar != null )
			synchronized(msgBar){
				size.width = CSSUtilities.atoi( w );
				msgBar.onSize(size.width, size.height);
			}
		
		if (m_bUseHTMLMsgBar) {
			try {
				JSObject win = JSObject.getWindow(this);
			
				if (win != null) {
					win.call("resizeHTMLMsgBar", null);
				}
			}
			catch (Exception e) {
				System.out.println("MessageBarApplet.onResize: " + e);
			}
		}
	}

	public int getWindowWidth() {
		// 1000 is kept when the page script cannot be called; the script's number arrives as a
		// Double and is truncated to an int.
		int len = 1000;

		try {
			JSObject win = JSObject.getWindow(this);

			if (win != null) {
				Double d = (Double)win.call("getWindowWidth", null);
				len = d.intValue();
			}
		}
		catch (Exception e) {
			System.out.println("CSSMsgBarApplet Exception in getWindowWidth: " + e);
		}
		
		return len;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Invokes a method of the "Message Bar" service and returns the "returnVal" property
	// of its result set, or "" if there is no result.
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public String InvokeMsgBarServiceMethod(String methodname) {

		// When called from outside with the flag at 0, e.g. InvokeMsgBarServiceMethod("X"), it
		// sets the flag and name and returns "" at once. Within 2 seconds the run loop calls it
		// again with the flag at 1, makes the real service call and clears the flag when the call
		// completes.
		System.out.println("get in InvokeMsgBarServiceMethod, needRefresh=" + m_needRefresh);

		// once this function is called, stop the Thread loop, except it's a reset
		if (m_needRefresh == 0) {
			// Disable its thread loop
			m_needRefresh = 1;
			
			//just set the calling method name, then back to caller
			this.m_methodName = methodname;
			return "";	// return "" for null or no update at all
		}

		CSSPropertySetEx in, out;
		in = new CSSPropertySetEx();
		out = new CSSPropertySetEx();
		String result = new String("");

		if(m_strURLBase == null){
			m_strURLBase = getParameter("URLBase");
		}
		
		try{
			in.setProperty("SWEJSXInfo", "false");
			if (m_isInitiated == 0) {
				in.setProperty("IsInitiated", "FALSE");
			}

			if (!m_bUseCookies) {
				in.setProperty(m_strSessionName, m_strSessionId);
			}
			
			in.setProperty("SRN", m_strSessionRN);

			invokeMethod("Message Bar", methodname, in, out);

			// Only the first ResultSet child is read. If it or the enumeration is missing, "" is
			// returned and m_needRefresh stays at 1.
			Enumeration e_root = out.enumChildren("ResultSet");
			if(e_root == null) {
				System.out.println(methodname + ".ResultSet return null");
				return result;
			}
			
			CSSPropertySetEx grset = (CSSPropertySetEx) e_root.nextElement();

			if(grset == null){
				System.out.println(methodname + ".nextElement return null");
				return result;
			} // extract result string				

			result = grset.getProperty("returnVal");
			if (result == null)
				result = "";
		} catch(Exception e) {	// Error handle 
			System.out.println("MessageBarApplet.InvokeMsgBarServiceMethod: " + e);

			return result;
		}
		
		System.out.println("result:" + result);
		// Enable back the thread loop
		m_needRefresh = 0;			
			
		return result;
	}

	/**
	 * Passes the method name and result to the page's UpdateHTMLMessagebar script; script errors
	 * are only logged.
	 */
	public void UpdateHTMLMessagebar(String methodName, String strResult) {
		try {
			// update the HTML message bar if it exists
			JSObject win = JSObject.getWindow(this);
			
			System.out.println("UpdateHTMLMessagebar " + methodName + ":" + strResult);

			if (win != null) {
				String sArg[] = { methodName, strResult };

				win.call("UpdateHTMLMessagebar", sArg);
			}
		}
		catch (Exception e) {
			System.out.println("MessagebarApplet: " + "UpdateHTMLMessagebar " + e);
		}
	}

	private void setFocusOnDocument() {
		try {
			JSObject win = JSObject.getWindow(this);
			// Focus is requested through the page's own setTimeout, 200 ms later.
			String command = "window.setTimeout(\'this.focus()\', 200);";
			win.eval(command);
		}
		catch (Exception e) {
			System.out.println("setFocusOnDocument: " + e.toString());
		}
	}

	public void InvokeMsgBarPlayMusic(String soundFile) {
		
		String destUrl = "";
		String urlstring = "";

		String sTmp = getCodeBase().toString();
		int nPos = sTmp.length();

		// strip the last three path segments of the code base
		for (int i = 0; i < 3; i++){
			nPos = sTmp.lastIndexOf("/", nPos-1);
			sTmp = sTmp.substring(0, nPos);
		}
	
		destUrl = sTmp +"/";
		urlstring = destUrl+soundFile;

		try {
			AudioClip Music;
			Music = getAudioClip(new URL(urlstring));
			Music.stop();
			Music.play();			
		}
		catch (Exception e) {
		}
	}

	/**
	 * Compares the page's message-ID vector with the one from the previous call. A vector is a
	 * count followed by that many triples, and only the first field of each triple is reported. An
	 * empty vector gives "error" and the first call gives "INIT,count,ids". After that, added
	 * triples give "NEW,n,ids", or else vanished IDs give "DELETE,n,ids", or else the result is
	 * "same".
	 */
	public String InvokeMsgBarNotifyMsgQueueUpdate(String strMsgIdVec){

		String strResult = null;
		String[] oldVec = null;
		String[] newVec = null;
		String	strDelim = "\\,";
		boolean	bNew = false;
		int		i,j;
		int		newItemCounter = 0;
		int		deletedItemCounter = 0;

		//filter bad msg vec
		if ("".equals(strMsgIdVec)) {
			return "error";
		}
		//case 1 first time init
		if ("" == m_msgIdVec) {		

			System.out.println("MESSAGE QUEUE INIT");

			// The first vector becomes the baseline, e.g. "2,a,x,1,b,y,2" returns INIT,2,a,b.
			m_msgIdVec = strMsgIdVec;

			String[] vec = strMsgIdVec.split(strDelim);
			
			if (vec.length < 1) {
				return "error";
			}

			int c =	Integer.parseInt(vec[0]);

			StringBuffer sb = new StringBuffer();

			sb.append("INIT");
			sb.append(",");
			sb.append(String.valueOf(c));

			for (i = 1; i <= c*3; i+=3) {
				sb.append(",");
				sb.append(vec[i]);
			}

			strResult = new String(); 
			strResult = sb.toString();

			return strResult;
		}

		//case 2 look up the differnce between initial vector and new vector
		oldVec = m_msgIdVec.split(strDelim);

		newVec = strMsgIdVec.split(strDelim);
		
		if (oldVec.length < 1 || newVec.length < 1) {
			return "error";
		}

		// The new vector is stored before comparing, so the next call compares against this one.
		m_msgIdVec = strMsgIdVec;

		int oc =	Integer.parseInt(oldVec[0]);
		int nc =	Integer.parseInt(newVec[0]);
		StringBuffer hb = new StringBuffer();

		//build the new items
		for (i = 1; i <= nc*3; i+=3 ) {
			
			bNew = true;

			// A triple counts as already present only if all three fields match an old triple,
			// e.g. old 1,a,x,1 and new 2,a,x,1,b,y,2 give NEW,1,b.
			for (j = 1; j <= oc*3; j+=3) {
				if (oldVec[j].equals(newVec[i]) 
					&& oldVec[j+1].equals(newVec[i+1])
					&& oldVec[j+2].equals(newVec[i+2]) ){
					bNew = false;
					break;
				}
			}

			if (bNew){
				++newItemCounter;
				hb.append(",");
				hb.append(newVec[i]);
			}
		}

		//if have new items, set return str
		if ( 0 != newItemCounter) {

			// The method returns here when anything is new, so deletions in the same update are
			// not reported.
			hb.insert(0, String.valueOf(newItemCounter));

			hb.insert(0, ",");
			hb.insert(0, "NEW");
			
			strResult = new String(); 
			strResult = hb.toString();

			System.out.println("MESSAGE QUEUE UPDATE");	
			return strResult;
		}

		//then look up deleleted items
		for (i = 1; i <= oc*3; i+=3 ) {
			
			bNew = true;

			for (j = 1; j <= nc*3; j+=3) {
				// A deletion is judged on the first field alone, e.g. old 2,a,x,1,b,y,2 and new
				// 1,b,y,2 give DELETE,1,a.
				if (oldVec[i].equals(newVec[j])){
					bNew = false;
					break;
				}
			}

			if (bNew){
				++deletedItemCounter;
				hb.append(",");
				hb.append(oldVec[i]);
			}
		}

		//still no new or deleted items
		if ( 0 == newItemCounter && 0 == deletedItemCounter) {
			System.out.println("MESSAGE QUEUE NOCHANGE");
			return "same";
		}

		//if have deleted items, build the deleteitems result string
		hb.insert(0, String.valueOf(deletedItemCounter));

		hb.insert(0, ",");
		hb.insert(0, "DELETE");

		strResult = new String(); 
		strResult = hb.toString();

		System.out.println("MESSAGE QUEUE UPDATE");
		return strResult;
	}
}
