/*
 * Shows a text tip in an undecorated, non-focusable frame just below a component. showTipWindow
 * builds a new ToolTip frame each time it is called, 10 pixels right of and 10 pixels below the
 * component's lower-left screen corner. hideTipWindow disposes that frame. The ToolTip packs
 * itself before placing itself, so its width is known when it is positioned. The applet given to
 * the constructor must be a CSSToolBarApplet, because show casts it to read the text direction.
 */
package com.garbeno.applets.toolbar;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CSSToolTip implements ActionListener {
	private String				text = "";
	private Component			insideComponent = null;
	private boolean				enabled = true;
	private ToolTip				toolTip = null;

	private Applet				m_applet;


	//--------------------------------------------------------------------
	// public methods
	//--------------------------------------------------------------------
	public CSSToolTip(Applet applet, String text, Component comp) {
		this.insideComponent = comp;
		this.text = text;
		this.m_applet = applet;
	}

	/**
	 * Does nothing while the component is not on screen, where getLocationOnScreen cannot be used,
	 * or while the tip is disabled.
	 */
	public void showTipWindow() {
		if ((insideComponent != null) && (insideComponent.isShowing())) {
			if (enabled) {
				Point pt = new Point(10, insideComponent.getSize().height + 10);
				Point compLocation = insideComponent.getLocationOnScreen();
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

				Point newPt = new Point();

				if (pt != null) {
					newPt.x = compLocation.x + pt.x;
					newPt.y = compLocation.y + pt.y;
				}
					
				toolTip = new ToolTip(text);
				toolTip.show(newPt.x, newPt.y);
			}
		}
	}

	public void actionPerformed( ActionEvent e ) {
  		System.out.println( "Clicked" );
	} 

	/**
	 * Safe to call repeatedly, because the frame reference is cleared after dispose.
	 */
	void hideTipWindow() {
		if (toolTip != null) {
			toolTip.dispose();
			toolTip = null;
		}
	}
	
	class TipLabel extends Label
	{
	  public TipLabel(String str,int align)
	  {
	    super(str,align);
	  }

	  /**
	   * Draws a black border along the label's edge, one pixel inside its width and height.
	   */
	  public void paint(Graphics g)
	  {
		g.setColor(new Color(0,0,0));
		g.drawRect(0,0,getWidth()-1,getHeight()-1);
	  }
	}


	// A Java frame of type tooltip
	class ToolTip extends Frame {
		Dimension	screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		public ToolTip(String text) {
			this.setUndecorated(true);
			this.setFocusableWindowState(false);
			this.setBackground(new Color(255, 255, 231));
			this.setLayout(new BorderLayout());
			Component c = new TipLabel(text, Label.CENTER);
			add(c, BorderLayout.CENTER);
		}

		public void show(int x, int y) {
			pack();
			int tipWidth = getWidth();

			// In right-to-left layout the tip ends at x and is clamped at 0. Otherwise it is
			// pulled back so it does not cross the screen's right edge, e.g. x 1900, width 100 and
			// screen 1920 give 1820.
			if  (((CSSToolBarApplet) m_applet).isRTL()){
				x = x - tipWidth;
				if (x < 0) {
					x = 0;
				}
			} else  if ((x + tipWidth) >= screenSize.width){
				x = screenSize.width - tipWidth;
			}
			
			setLocation(x, y);
			setVisible(true);
		}
	}
}
