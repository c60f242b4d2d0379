/*
 * Sends one command to the server on its own thread through CSSUtil.sendCommand. While the reply
 * equals CSSUtil.gRetryStr, it retries with doubling delays. The first other reply longer than one
 * character is passed to the toolbar's processCommand.
 */
package com.garbeno.applets.toolbar;

public class CSSCommandThread extends Thread
{
	private CSSToolBarApplet m_applet;
	private String m_Cmd;
	private boolean m_bRPCNotify;
	/**
	 * Loop flag; it is cleared once a reply has been processed or the server gives no usable
	 * reply.
	 */
	public boolean m_bRun;

	public CSSCommandThread(CSSToolBarApplet applet, String sCmd, boolean bRPCNotify)
	{
		m_applet = applet;
		m_Cmd = sCmd;
		m_bRPCNotify = bRPCNotify;
	}

	public void run()
	{
		int sleeptime;	// thread sleep time base unit

		if (m_applet.m_bGoodSession ==false) { CSSUtil.LogMsg("CSSCommandThread: invalid session/cookie"); return; }

		if (m_applet == null ) { CSSUtil.LogMsg("Error: CSSCommandThread's m_applet is null"); return; }

		CSSUtil.LogMsg("Command sent: " + m_Cmd);

		m_bRun = true;
		sleeptime = 1;
		String rc;

		while (m_bRun)
		{
			rc = CSSUtil.sendCommand( m_applet.getCodeBase1(), m_Cmd, m_applet, false, m_bRPCNotify );
			if (rc.length()> 1)
			{
				CSSUtil.LogMsg("Command received: " + rc);

				if (rc.equals(CSSUtil.gRetryStr))
				{
					CSSUtil.LogMsg("Info: swe is busy, loop!");
					try {  sleep((long)200*sleeptime );  } catch (Exception e) { CSSUtil.LogMsg("CSSCommandThread: " + e); break; }
					// Delays are 200 ms times 1, 2, 4 and so on up to 128. After the 25600 ms wait
					// at 128 the thread gives up, about 51 seconds of waiting in all.
					if (sleeptime >=128)
					{
						CSSUtil.LogMsg("Error: swe is too busy, exit!");
						break;
					}
					sleeptime = sleeptime *2;
				}
				else
				{
					m_applet.getToolBar().processCommand(rc);
					m_bRun = false;
				}
			}
			else		// terminate thread due to server problem
			{
				// A reply of zero or one character ends the thread without processing.
				m_bRun = false;
			}
		}	// end of while

      CSSUtil.LogMsg("CMDTHREAD IS GONE");

	}	// end of run()
}
