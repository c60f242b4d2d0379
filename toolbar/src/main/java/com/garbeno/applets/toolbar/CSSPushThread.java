/*
 * Feeds server commands into the toolbar in one of two modes chosen at construction. In push mode,
 * run registers through the page's RegAxPush JavaScript function when the applet uses Ax. It then
 * keeps one CSSPushWorkerThread alive at a time, tagging each request with an incremented refID. A
 * worker calls WorkerHandler when it finishes, and that sets m_bNewPush so the loop starts the
 * next worker. In pull mode, RunGetMsgThread polls every m_iInterval seconds and passes replies to
 * processCommand. Both modes end when m_bRun is cleared or after more than 30 consecutive failed
 * session checks.
 */
package com.garbeno.applets.toolbar;

import netscape.javascript.JSObject;

// thread class
public class CSSPushThread extends Thread
{
	private CSSToolBarApplet m_applet = null;

	private String m_sCmd = "";
	private boolean m_bPush = false;
	private CSSPushWorkerThread m_workerThread = null;
	private int m_refID = 0;
	private int m_aliveCnt = 0;
	/**
	 * Only the pull loop uses this interval.
	 */
	private int m_iInterval = 2; // seconds
	/**
	 * The loop starts a new worker whenever this is set: after the start delay, by WorkerHandler,
	 * when a dead worker is detected, or after an exception.
	 */
	private boolean m_bNewPush = false;

	public boolean m_bRun = false;

	// constructor
	public CSSPushThread(CSSToolBarApplet applet, String cmd, boolean bPush,
			int interval)
	{
		m_applet = applet;
		m_sCmd = cmd;
		m_bPush = bPush; // Choose between a push command and pull command.
		m_bRun = true;
		m_iInterval = interval;
	}

	// thread's main
	public void run()
	{
		if (m_bPush == false)
		{
			RunGetMsgThread();
			return;
		}
		
		try
		{
			sleep(1500);
			m_bNewPush = true;
		}
		catch (InterruptedException e)
		{
			CSSUtil.LogMsg("CSSPushThread: " + e);
		}

		CSSUtil.LogMsg("Push Thread STARTED: " + m_sCmd);

		// only for Ax push
		// first register for the Ax push through the page's RegAxPush function
		
		if (m_applet.m_bUseAx)
		{
			String regResult = "";
			try
			{
				JSObject jso = JSObject.getWindow(m_applet);

				if (jso != null)
				{
					String[] args = null;
					regResult = jso.call("RegAxPush", args).toString();
				}
			}
			catch (Exception ex)
			{
				regResult = "NOTOK";
				CSSUtil.LogMsg("CSSPushThread.RegAxPush: " + ex);
			}

			// A failed registration is only logged; the worker loop runs regardless.
			if (regResult.equals("NOTOK"))
			{
				CSSUtil.LogMsg("ERROR: CSSPushThread.RegAxPush failed!");
			}
		}
		int iRetry = 0;

		while (m_bRun)
		{
			m_aliveCnt++;
			// Watchdog: each pass takes about 100 ms, so 600 passes is roughly one minute. A
			// worker that died without calling WorkerHandler is replaced within about that time,
			// since the count restarts whenever a worker is started.
			if ( m_workerThread != null && 
				 m_aliveCnt >= 600) 
			{
				if (!m_workerThread.isAlive())
				{
					CSSUtil.LogMsg("FATAL: Push Worker Thread is dead! m_refID="+m_refID);
					m_bNewPush = true;
				}
				m_aliveCnt = 0;
			}

			try
			{				
				if (m_bNewPush)
				{
					if (CSSUtil.IsValidCookieSession(m_applet))	
					{
						// The incremented id lets WorkerHandler ignore late notifications from
						// workers that have already been replaced.
						m_refID++;
						m_workerThread = null;
						m_workerThread = new CSSPushWorkerThread(m_applet, m_sCmd
								+ "&refID=" + m_refID, this, m_refID);
						m_bNewPush = false;
						m_aliveCnt = 0;
						iRetry = 0;

						CSSUtil.LogMsg("INFO: before start worker thread: "+m_refID);
						m_workerThread.start();
						
					}
					else
					{
						iRetry++;
						m_aliveCnt = 0;
						CSSUtil.LogMsg("Warning: invalid cookie/session: "
								+ iRetry);
						// stop retrying after 30 failed checks
						if (iRetry > 30)
						{
							m_bRun = false;
							CSSUtil.LogMsg("FATAL: Stop Push Thread");
						}							
						else
							sleep(1000); // do not check too often
					}
				}
				sleep(100);
			}
			catch (Exception ex)
			{
				// Drops the worker reference and asks for a fresh worker after a one second pause.
				CSSUtil.LogMsg("CSSPushThread: " + ex);
				m_workerThread = null;
				m_bNewPush = true;
				
				try
				{
					sleep(1000);
				}
				catch (Exception ex2)
				{
					 CSSUtil.LogMsg("CSSPushThread: Exception1: " + ex2);
				}				
			}
		}

		// Detaches a still-running worker so it neither processes its reply nor notifies this
		// thread.
		if (m_workerThread != null && m_workerThread.isAlive())
			m_workerThread.m_pushMgr = null;
		
		CSSUtil.LogMsg("PUSH THREAD IS GONE");
	}

	// synchronized function called by worker thread only
	public synchronized void WorkerHandler(int refId)
	{
		if ( refId != m_refID )
		{
			CSSUtil.LogMsg("FATAL: Push Thread out of sync! m_refID=" + m_refID
				+ " workerRefID=" + refId);
			return;
		}

		m_bNewPush = true;
	}

	private void RunGetMsgThread()
	{
		CSSUtil.LogMsg("RunGetMsgThread THREAD IS Started");
		int iRetry = 0;

		try
		{
			sleep(1500);
		}
		catch (InterruptedException e)
		{
			CSSUtil.LogMsg("RunGetMsgThread: " + e);
		}

		while (m_bRun)
		{
			try
			{
				sleep(1000 * m_iInterval);

				if (CSSUtil.IsValidCookieSession(m_applet) && m_applet != null)
				{
					m_refID++;
					String sCmd = m_sCmd + "&refID=" + m_refID;

					CSSUtil.LogMsg("Send: " + sCmd);

					String sRecvMsg = CSSUtil.sendCommand(m_applet.getCodeBase1(),
							sCmd, m_applet, false, false);

					CSSUtil.LogMsg("Recieve Data: " + sRecvMsg);

					// Replies of two characters or fewer and the csException marker are not passed
					// to the toolbar.
					if (m_applet != null && sRecvMsg.length() > 2 &&
						m_bRun && !sRecvMsg.equals(CSSUtil.csException))
						m_applet.getToolBar().processCommand(sRecvMsg);

					iRetry = 0;
				}
				else
				{
					iRetry++;
					CSSUtil.LogMsg("Warning: invalid cookie/session: "
							+ iRetry);
					if (iRetry > 30)
					{
						m_bRun = false;
						CSSUtil.LogMsg("FATAL: Stop RunGetMsgThread");
					}				
					else
						sleep(1000);
				}
			}
			catch (InterruptedException e)
			{
				CSSUtil.LogMsg("RunGetMsgThread: " + e);
			}
		}

		CSSUtil.LogMsg("RunGetMsgThread THREAD IS Stopped");
	}
	
	public int GetRefId()
	{
		// The last refID issued, which is 0 before any request.
		return m_refID;
	}
}
