/*
 * Runs the toolbar's start-up work on its own thread. After a one-second pause it collects client
 * info and, when high interactivity is set, waits for the application object. In ActiveX mode it
 * checks the page's JavaScript bridge before going on. It then sends each InitCommandN applet
 * parameter, with the client info appended, through CSSUtil.sendCommand and passes every reply to
 * the toolbar's processCommand. It reads the applet's fields and methods directly, and any
 * exception is logged and ends the run.
 */
package com.garbeno.applets.toolbar;

import netscape.javascript.JSObject;

public class CSSInitThread extends Thread {

    private CSSToolBarApplet m_applet;

    CSSInitThread(CSSToolBarApplet a) {
        m_applet = a;
    }                                                                              

    public void run() {
        if (m_applet == null) {
        	CSSUtil.LogMsg("CSSInitThread: invalid applet pointer"); 
            return;
        }
        CSSUtil.LogMsg("CSSInitThread begin");

        try {
            sleep(1000);                              
            String clientInfo  = CSSUtil.getClientInfo();	
            if (m_applet.m_bIsHighInteract) {
                m_applet.waitForAppObject();
            }

            // Calls the page's CheckAxComm once a second until the reply is anything other than
            // NOTOK or 31 attempts are used up. Only the exact reply OK counts as success. A
            // missing window gives an empty reply, which stops polling and counts as failure.
            if (m_applet.m_bUseAx) {
                int nMaxTry = 30;
                int nTryTime = 0;
                boolean bOK = true;
                String strRet;
                while (true) {
                    strRet = "";
                    try {
                    	JSObject hWin=JSObject.getWindow(m_applet);
						if(hWin!=null)
								strRet = hWin.call("CheckAxComm",null).toString();
						
                    } catch (Exception e) {
                        strRet = "NOTOK";
                        CSSUtil.LogMsg("CSSInitThread.CheckAxComm: " + e);   
                    }
                    nTryTime++;
                    if (!strRet.equals("NOTOK") || nTryTime > nMaxTry)
                        break;
                    CSSUtil.LogMsg("CSSInitThread.CheckAxComm: NOTOK, retry..."); 
                    sleep(1000);                    
                }
                if (strRet.equals("OK")) {
                	CSSUtil.LogMsg("CSSInitThread.CheckAxComm: OK"); 
                } else {
                	CSSUtil.LogMsg("ERROR: CSSInitThread.CheckAxComm failed!");
                    bOK = false;
                    try {
                        JSObject hWin=JSObject.getWindow(m_applet);
						if(hWin!=null)
								hWin.call("AlertAxError",null);	
                    } catch (Exception e) {
                        CSSUtil.LogMsg("CSSInitThread.AlertAxError: " + e);   
                    }
                }
                // On failure the page is asked to run AlertAxError and no init commands are sent.
                if (!bOK) 
                    return;

                // OnLoad on the page is called only when automation is enabled.
                if (m_applet.m_bAutomationEnabled) {
                    strRet = "";
                    try {
                    	CSSUtil.LogMsg("Toolbar calls CSSInitThread.OnLoad"); 
                    	JSObject hWin=JSObject.getWindow(m_applet);
						if(hWin!=null)
						{
								strRet=hWin.call("OnLoad",null).toString();
						}
                    } catch (Exception e) {
                        strRet = "NOTOK";
                        CSSUtil.LogMsg("CSSInitThread.OnLoad: " + e);   
                    }
                }
            }
            String TmpStr = m_applet.getParameter("NoOfInitCommands");
            if (TmpStr==null)
                TmpStr = m_applet.getParameter("NoOfInitCommands");
            if (TmpStr != null) {    
                // A non-numeric count throws here, and the outer catch logs it and ends the
                // thread.
                int NoOfInitCommands = Integer.parseInt(TmpStr);
                for (int I = 0; I < NoOfInitCommands; I++) {
		    // Parameters are numbered from 1, e.g. a count of 2 reads InitCommand1 and
		    // InitCommand2. A missing one is logged and skipped.
		    String strInitCmd = m_applet.getParameter("InitCommand" + (I+1));
                    if(strInitCmd == null)
                        strInitCmd = m_applet.getParameter("InitCommand" + (I+1));
                    if (strInitCmd != null) {
                        strInitCmd += clientInfo; 
                        CSSUtil.LogMsg("startInitCommands send: " + strInitCmd);
                        // TmpStr is reused for the reply; the loop bound was already parsed.
                        TmpStr  = CSSUtil.sendCommand(m_applet.getCodeBase1(), strInitCmd, m_applet, false, false);
                        CSSUtil.LogMsg("startInitCommands receive: " + TmpStr);
                        m_applet.getToolBar().processCommand(TmpStr);
                      } else {
                            CSSUtil.LogMsg("Warning: InitCommand" + (I+1) + " parameter is missing.");
                      }
                }
            } else {
                CSSUtil.LogMsg("Warning: NoOfInitCommands parameter is missing.");                
            }
        } catch (Exception E) {
            CSSUtil.LogMsg("CSSInitThread: " + E);                        
        }                     

        CSSUtil.LogMsg("CSSInitThread end");
    }
}
