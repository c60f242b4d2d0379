/*
 * Holds the two scroll buttons that shift the toolbar's visible items left and right. The
 * constructor builds each button through createScrollButton, which reads its on and off bitmap
 * names from applet parameters. It assembles a semicolon-separated property string and hands it to
 * CSSUtil.createToolBarItem. The left and then right button are added to a left-aligned
 * FlowLayout. ScrollLeft and ScrollRight forward to the applet's toolbar.
 */
package com.garbeno.applets.toolbar;

import java.awt.FlowLayout;
import java.awt.Panel;

public class CSSScrollPanel extends Panel
{

	public CSSToolBarItem m_leftScrollButton = null;
	public CSSToolBarItem m_rightScrollButton = null;
	private CSSToolBarApplet m_parentApplet = null;
	/**
	 * Left alignment. A zero horizontal gap puts the two scroll buttons side by
	 * side with no space.
	 */
	FlowLayout fl = new FlowLayout(FlowLayout.LEFT);

	public CSSScrollPanel(CSSToolBarApplet parent)
	{
		m_parentApplet = parent;
		fl.setHgap(0);
        this.setLayout(fl);
        // createScrollButton reads m_parentApplet, so the parent must be stored before these
        // calls.
        m_leftScrollButton = createScrollButton("ShiftLeft");
		m_rightScrollButton = createScrollButton("ShiftRight");
		add(m_leftScrollButton.getComponent());
	    add(m_rightScrollButton.getComponent());
		
		CSSUtil.LogMsg("CSSScrollPanel is created");

	}

	
	private CSSToolBarItem createScrollButton(String command)
	{
		CSSToolBarItem btn = null;
		String type = "Button";
		String enabled = "true";
		// The starting enabled state follows reading direction. In left-to-right layout the right
		// button starts enabled and the left disabled; in right-to-left the states swap.
		if (command.equals("ShiftRight"))
		{
			if( !m_parentApplet.isRTL())
				enabled = "true";
			else
				enabled = "false";
			type = "Button";

			String file1 = getApplet().getParameter("ScreenJumpTabRightOnBitmap");
			if (file1 == null)
				file1 = getApplet().getParameter("ScreenJumpTabRightOnBitmap");

			String file2 = getApplet().getParameter("ScreenJumpTabRightOffBitmap");
			if (file2 == null)
				file2 = getApplet().getParameter("ScreenJumpTabRightOffBitmap");

			// For a left-to-right applet this gives "name=ScrollButton;Image=<on
			// file>;DisabledImage=<off
			// file>;Type=Button;Command=ShiftRight;Enabled=true;Sequence=35". A missing parameter
			// is concatenated as the text "null".
			String p = "name=ScrollButton;Image=" + file1
					+ ";DisabledImage=" + file2 + ";Type=" + type
					+ ";Command=" + command + ";Enabled=" + enabled
					+ ";Sequence=35";

			// A second Type field, SButton, follows the Button one, preceded by a space.
			String t = p + "; Type=SButton";

			btn = CSSUtil
					.createToolBarItem(m_parentApplet, 100, t);
		}
		else
		{
			
			if( m_parentApplet.isRTL())
				enabled = "true";
			else
				enabled = "false";
			
			type = "Button";

			String file1 = getApplet().getParameter("ScreenJumpTabLeftOnBitmap");
			if (file1 == null)
				file1 = getApplet().getParameter("ScreenJumpTabLeftOnBitmap");

			String file2 = getApplet().getParameter("ScreenJumpTabLeftOffBitmap");
			if (file2 == null)
				file2 = getApplet().getParameter("ScreenJumpTabLeftOffBitmap");

			String p = "name=ScrollButton;Image=" + file1
					+ ";DisabledImage=" + file2 + ";Type=" + type
					+ ";Command=" + command + ";Enabled=" + enabled
					+ ";Sequence=35";

			String t = p + "; Type=SButton";

			btn = CSSUtil
					.createToolBarItem(m_parentApplet, 100, t);
		}

		return btn;

	}

	public CSSToolBarApplet getApplet()
	{
		return m_parentApplet;
	}
	
	public CSSToolBarItem getLeftScrollButton()
	{
		return m_leftScrollButton;
	}
	public CSSToolBarItem getRightScrollButton()
	{
		return m_rightScrollButton;
	}

	public void ScrollLeft()
	{
		getApplet().getToolBar().scrollLeft();
	}

	public void ScrollRight()
	{
		getApplet().getToolBar().scrollRight();
	}
}
