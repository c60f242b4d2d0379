/*
 * A label that shows its caption followed by an elapsed time as HH:MM:SS. A one-second Timer
 * calling timeElapsed refreshes it. start takes the start and current server times in seconds and
 * records the local clock; stop discards the timer and restores the blank 00:00:00 text and the
 * disabled state.
 */
package com.garbeno.applets.toolbar;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Label;

public class CSSTimerControl extends Label implements TimerListener
{
	public static String BLANK_TIMER_TEXT = " 00:00:00";

	private Timer m_blinkTimer;
	private long m_startTime = 0; // Browser client time
	private long m_starttime_server = 0; // Server start time
	private long m_currenttime_server = 0; // Server current time
	private String m_text;
	private Dimension m_dDimension;

	public CSSTimerControl(String text)
	{
		super(text + BLANK_TIMER_TEXT);
		setEnabled(false);
		m_text = text;
		m_dDimension = new Dimension(0,0);
	}

	public void start(long serverTime, long serverCurrentTime)
	{
		// Server times arrive in seconds and are kept in milliseconds to match
		// System.currentTimeMillis.
		m_starttime_server = serverTime * 1000;
		m_currenttime_server = serverCurrentTime * 1000;
		m_startTime = System.currentTimeMillis();

		// Restarting rather than replacing an existing timer keeps a single timer ticking.
		if (m_blinkTimer == null)
			m_blinkTimer = new Timer(1000, this);
		else
			m_blinkTimer.stop();

		m_blinkTimer.start();
		setEnabled(true);
	}

	public void stop()
	{
		if (m_blinkTimer != null)
		{
			m_blinkTimer.stop();
			m_blinkTimer = null;
		}
		setText(m_text + BLANK_TIMER_TEXT);
		setEnabled(false);
	}

	public void timeElapsed()
	{
		// adjust timer elapse time, consider both server time and client time
		// in case of different local system time
		long current = System.currentTimeMillis();

		// Equals server elapsed at start plus local elapsed since start, so a skewed local clock
		// cancels out. With server start 1000 s, server current 1060 s and 5 s passed locally, the
		// result is 65 s, shown as 00:01:05.
		long diff = (((current - m_starttime_server) + 
					  (m_currenttime_server - m_startTime)) / 1000);

		long hh = 0;
		long mm = 0;
		long ss = 0;

		// Hours have no upper bound, so 100 hours displays as 100:MM:SS.
		if (diff > 3599)
			hh = (long) Math.floor(diff / 3600);

		diff -= (hh * 3600);

		if (diff > 59)
			mm = (long) Math.floor(diff / 60);

		ss = diff - (mm * 60);

		String timeElapsed = "";
		if (hh < 10)
			timeElapsed = timeElapsed.concat("0" + hh + ":");
		else
			timeElapsed = timeElapsed.concat(hh + ":");

		if (mm < 10)
			timeElapsed = timeElapsed.concat("0" + mm + ":");
		else
			timeElapsed = timeElapsed.concat(mm + ":");

		if (ss < 10)
			timeElapsed = timeElapsed.concat("0" + ss);
		else
			timeElapsed = timeElapsed.concat(ss + "");

		setText(m_text + " " + timeElapsed);
	}
	
	public Dimension getPreferredSize()
	{
		setDimension();
		return m_dDimension;		
	}
	public Dimension getMinimumSize()
	{
		setDimension();
		return m_dDimension;
	}
	private void setDimension()
	{
		// Computed once and cached, so the width stays fixed while the digits change: the blank
		// text's width plus 10 pixels. It needs getGraphics, which AWT supplies only after the
		// label is displayable.
		if (m_dDimension.width == 0) 
		{
			m_dDimension = super.getPreferredSize();
			FontMetrics fm = getGraphics().getFontMetrics();
			String s = m_text + BLANK_TIMER_TEXT;
			m_dDimension.width = fm.stringWidth(s) + 10;
		}
	}
}
