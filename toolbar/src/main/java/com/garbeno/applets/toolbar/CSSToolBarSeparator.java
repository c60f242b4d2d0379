package com.garbeno.applets.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/** class for toolbar separator 
 * 
 */
public class CSSToolBarSeparator extends Component {
	
	/** paint method, draws a separator
	 * 
	 * @param	g		graphics context for painting
	 */
	public void paint(Graphics g) {
		
		// Width is fixed at 2 px and height follows the parent. A dark line is drawn at x=0 and a
		// light line at x=1, each inset 2 px at the top and bottom.
		Dimension d = getPreferredSize();
		
		g.setColor(new Color(128, 128, 128));	
		g.drawLine(0, 2, 0, d.height - 2);
		g.setColor(new Color(224, 224, 244));
		g.drawLine(1, 2, 1, d.height - 2);
	}
	
	/** method interface implementation
	 */
	public Dimension getPreferredSize() {
		
		// The component needs a parent. Its size is read again on every call, so the separator
		// tracks toolbar resizes.
		int h = getParent().getSize().height;
		return new Dimension(2, h);
	}
	
	/** method interface implementation
	 */
	public Dimension getMinimumSize() {
		
		int h = getParent().getSize().height;
		return new Dimension(2, h);
	}
	
	/** method interface implementation
	 */
	public Dimension getMaximumSize()	{
		
		return getPreferredSize();
	}
}
