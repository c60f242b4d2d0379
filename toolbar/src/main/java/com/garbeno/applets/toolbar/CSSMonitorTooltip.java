/*
 * Delays toolbar tooltips until the pointer has rested on one button. EnterButton records the
 * button, its command and a ChangeToolTip command string under this object's lock. The run loop
 * polls every 100 ms and, once the same name has been seen on enough consecutive polls, either
 * asks the toolbar for a dynamic tooltip by command or sends the static string through
 * processCommand. LeaveButton and clean reset the shared fields, which cancels a pending tooltip.
 * The delay applies only while the thread is running; otherwise EnterButton requests the tooltip
 * at once.
 */
package com.garbeno.applets.toolbar;

public class CSSMonitorTooltip extends Thread
{
	private CSSToolBarApplet m_applet = null;
	
	private String m_sBtnName = "";
	private String m_sCmd = "";
	private String m_sPrevBtnName = "";
	private String m_sTooltip = "";
	private boolean m_bDynamic = false;

	private int m_iSleep = 100;
	private int m_iPrintOut = 20;
	private int m_iCount = 0;
	private boolean m_bAlive = false;

	public boolean m_bRun = true;

	// constructor
	CSSMonitorTooltip(CSSToolBarApplet applet)
	{
		m_applet = applet;
	}

	// thread's main
	public void run()
	{
		if (m_applet == null)
		{
			System.out.println("CSSMonitorTooltip: invalid applet pointer");
			return;
		}
		int count = 0;
		m_bAlive = true;

		while (m_bRun)
		{
			try
			{
				sleep(m_iSleep);

				synchronized (this)
				{
					// An empty name means no button is pending, either because none was entered or
					// because clean cleared it.
					if (m_sBtnName.length() > 0)
					{
						// EnterButton resets m_sPrevBtnName to empty, so the first poll after
						// entry only copies the name across and the counting starts on the next
						// poll.
						if (m_sBtnName.equals(m_sPrevBtnName))
						{
							if (m_applet != null)
							{
								// show the tooltip once the pointer has stayed on the same button long enough
								if (m_iCount >= 5)
								{
									// Trace after EnterButton: one poll copies the name, five
									// polls raise m_iCount from 0 to 5, and the seventh poll shows
									// the tooltip, roughly 700 ms at the 100 ms sleep.
									if (m_bDynamic)
										m_applet.getToolBar().invokeCommandToolTip(
												m_sCmd);
									else
										m_applet.getToolBar().processCommand(
												m_sTooltip);
									// Clearing after showing makes the tooltip fire once per entry
									// rather than on every later poll.
									clean();
								}
								else
									m_iCount++;
							}
						}
						else
							m_sPrevBtnName = m_sBtnName;
					}
				}

				count++;
				if (count > m_iPrintOut * 1000 / m_iSleep)
				{
					count = 0;
				}
			}
			catch (InterruptedException e)
			{
				System.out.println("CSSMonitorTooltip: thread exception" + e);
				m_bAlive = false;
			}
		}
		System.out.println("MONITOR TOOLTIP THREAD IS GONE");
	}

	public void EnterButton(String btnName, String cmd, boolean bAx, String value)
	{
		// for CTI text replacement, no matter bAx 
		m_sTooltip = "<command name=\"ChangeToolTip\" control=\"" + btnName
				+ "\" value=\"" + value + "\" />";

		// Before the applet is initialised, dynamic tooltips are forced off, so the delayed path
		// sends the static ChangeToolTip string.
		if (m_applet.m_bInit == false)
			bAx = false;

		synchronized (this)
		{
			m_bDynamic = bAx;
			// Without a running monitor there is no delay: the command's tooltip is requested
			// immediately.
			if (m_bAlive)
			{
				m_iCount = 0;
				m_sBtnName = btnName;
				m_sCmd = cmd;
				m_sPrevBtnName = "";
			}
			else
			{
				if (m_applet != null)
					m_applet.getToolBar().invokeCommandToolTip(cmd);
			}
		}
	}

	public void LeaveButton(String btnName)
	{
		// Before initialisation, leaving a button does not reset the pending state.
		if (m_applet.m_bInit == false)
			return;

		clean();
	}

	public void clean()
	{
		synchronized (this)
		{
			m_iCount = 0;
			m_sBtnName = "";
			m_sPrevBtnName = "";
		}
	}
}
