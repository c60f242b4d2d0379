/*
 * A horizontal strip of toolbar items placed by hand under a null layout. addItem positions each
 * button and grows ww and hh, the running content width and tallest height. getPreferredSize
 * returns those sizes, and paint draws a black one-pixel border around them. setShow records
 * visibility and hides item tooltips when the strip is hidden; ApplyReflection marks every stored
 * item sticky.
 */
package com.garbeno.applets.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.util.Vector;

// horizontal panel for popup menu
public class CSSSidewayPopup extends Panel
{

	public int m_iPosition = 0; // x-offset
	private int m_iSeq = 0;
	public boolean m_bShow = false;
	
	private Vector m_Vector = new Vector();
	
	/**
	 * Width starts at 1 for the left border and grows by each item's width plus a 1 pixel gap. Two
	 * 20 pixel buttons give 1 + 21 + 21 = 43. Height is at least 7.
	 */
	private int ww = 1;
	private int hh = 7;
	private boolean bIn = false;

	CSSSidewayPopup(int seq)
	{
		setLayout(null);
		m_iSeq = seq;
		setName("SidewayBtn");
	}

	public int getSeq()
	{
		return m_iSeq;
	}
	
	public void setPosition(int xPos)
	{
		m_iPosition = xPos;
	}

	public void addItem(CSSToolBarItem button, int seq)
	{
		if (button != null)
		{
			add(button.getComponent(), seq);
			// A seq of -1 appends the button at the current right edge. Any other value inserts it
			// at x = 1 and shifts every component right by the new width. The new button is
			// already in the list and is moved too, but its bounds are set again afterwards.
			if( seq == -1 )
				button.getComponent().setBounds(ww, 1, button.getComponent().getPreferredSize().width, button.getComponent().getPreferredSize().height - 2);
			else
			{
				int w = button.getComponent().getPreferredSize().width;
				for (int i = 0; i < getComponentCount(); i++)
				{
					Component c = getComponent(i);
					Rectangle r = c.getBounds();
					
					// adjust x offset
					r.x += w;
					c.setBounds(r);
				}
				
				// Height is reduced by 2 and y is 1 so the button sits inside the border.
				button.getComponent().setBounds(1, 1, button.getComponent().getPreferredSize().width, button.getComponent().getPreferredSize().height - 2);
			}

			ww += button.getComponent().getPreferredSize().width;
			ww += 1;
			if( hh < button.getComponent().getPreferredSize().height )
				hh = button.getComponent().getPreferredSize().height;
			m_Vector.addElement(button);
		}
	}

	public void setShow(boolean bShow )
	{
		m_bShow = bShow;
		
		if (m_bShow == false) // clean up
		{
			for (int i = 0; i < m_Vector.size(); i++)
			{
				CSSToolBarItem b = (CSSToolBarItem) m_Vector.elementAt(i);
				if (b != null)
					b.hideToolTip();
			}
		}
	}
	
	public void paint(Graphics g)
	{
		g.setColor(new Color(0,0,0) );
		// A width of ww - 1 makes the rectangle outline span exactly ww pixels.
		g.drawRect(0,0,ww-1, hh-1);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(ww, hh);		
	}
	
	public void ApplyReflection()
	{
		for (int i = 0; i < m_Vector.size(); i++)
		{
			CSSToolBarItem b = (CSSToolBarItem) m_Vector.elementAt(i);
			if (b != null)
				b.m_bSticky = true;
		}
	}
}
