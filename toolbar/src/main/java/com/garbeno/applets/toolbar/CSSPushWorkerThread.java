/*
 * Performs one push request for CSSPushThread and hands the result to the toolbar. run sends
 * m_sCmd through CSSUtil.sendCommand. In Ax mode an "OK" reply only acknowledges the request, so
 * run waits in 50 ms steps for m_applet.m_cmdStr to be filled and consumes it. The csError marker
 * marks the session bad, disables all buttons and stops the manager; csException pauses one
 * second; other replies longer than two characters go to processCommand. Afterwards run notifies
 * the manager with its refID unless the manager was detached or stopped.
 */
package com.garbeno.applets.toolbar;

public class CSSPushWorkerThread extends Thread
{
	private CSSToolBarApplet m_applet = null;

	private String m_sCmd = "";
	private int m_refID = 0;

	/**
	 * Public so the manager can null it to detach this worker, which ends the Ax wait and
	 * suppresses processing and notification.
	 */
	public CSSPushThread m_pushMgr = null;

	// constructor
	public CSSPushWorkerThread(CSSToolBarApplet applet, String cmd,
			CSSPushThread thread, int refId)
	{
		m_applet = applet;
		m_sCmd = cmd;
		m_pushMgr = thread;
		m_refID = refId;
	}

	// thread's main, get command and pass it to the toolbar
	public void run()
	{
		CSSUtil.LogMsg("Push Worker Thread <"+m_refID+"> STARTED: "+m_sCmd);

		try
		{
			if (m_applet == null)
			{
				CSSUtil.LogMsg("FATAL: m_applet is null in CSSPushWorkerThread<"+m_refID+">");
			}
			else
			{
				String cmdStr = CSSUtil.sendCommand(m_applet.getCodeBase1(), m_sCmd, m_applet, true, false);

				// only for Ax push 
				if (m_applet != null && m_applet.m_bUseAx && cmdStr.equals("OK"))
				{
					// The wait also ends as soon as the manager is detached or stops running.
					while (m_pushMgr != null && m_pushMgr.m_bRun
							&& m_applet != null && m_applet.m_cmdStr.equals(""))
					{
						sleep(50);
					}

					if (m_pushMgr == null || m_pushMgr.m_bRun == false)
					{
						CSSUtil.LogMsg("Push Worker Thread <"+m_refID+"> IS GONE");
						return;
					}

					cmdStr = m_applet.m_cmdStr;
					// Resetting to empty marks the command consumed, so the next worker waits for
					// a new one.
					m_applet.m_cmdStr = "";
				}

				CSSUtil.LogMsg("Got push command: " + cmdStr);
				if (cmdStr.equals(CSSUtil.csError))
				{
					m_applet.m_bGoodSession = false;
					CSSUtil.LogMsg("FATAL: the CTI session is closed, disable the toolbar!");
					m_applet.getToolBar().disableAllButtons();
					// Stopping the manager prevents any further requests on a closed session.
					if (m_pushMgr != null)
						m_pushMgr.m_bRun = false;
				}
				else if (cmdStr.equals(CSSUtil.csException))
				{
					CSSUtil.LogMsg("FATAL: sendCommand failed in CSSPushWorkerThread<"+m_refID+">");
					// Pausing before the notification keeps the next request from being sent
					// immediately after a failure.
					sleep(1000);
				}
				else if (m_pushMgr != null)
				{
					if (m_applet != null && cmdStr.length() > 2)
						m_applet.getToolBar().processCommand(cmdStr);
				}
				else
				{
					CSSUtil.LogMsg("FATAL: CSSPushWorkerThread<"+m_refID+"> is invalid, m_pushMgr is null");
				}
			}
		}
		catch (InterruptedException e)
		{
			CSSUtil.LogMsg("CSSPushWorkerThread<"+m_refID+">: " + e);
		}
		catch (Exception ex)
		{
			CSSUtil.LogMsg("CSSPushWorkerThread<"+m_refID+">: " + ex);
		}

		if (m_pushMgr != null && m_pushMgr.m_bRun)
		{
			m_pushMgr.WorkerHandler(m_refID); 	// notify push manager
			CSSUtil.LogMsg("CSSPushWorkerThread<"+m_refID+">: notification sent");
		}
		CSSUtil.LogMsg("Push Worker Thread <"+m_refID+"> IS GONE");
	}
}
