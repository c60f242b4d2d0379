package com.garbeno.applets.toolbar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** class implements action and mouse listener for toolbar items
 * 
 */
public class CSSToolBarListener extends MouseAdapter implements ActionListener {
	
	/** time between two button clicks in millisecond
	 */
	static final long DOUBLE_CLICK_TIME = 750L;
	
	/** time when last click on the button
	 */
	long lastMouseClickTime = 0L;
	
	/** toolbar item corresponding to listener
	 */
	private CSSToolBarItem toolbarItem = null;
	
	/** constructor
	 * 
	 * @param	value	toolbar item corresponding to listener
	 */
	public CSSToolBarListener(CSSToolBarItem value) {
		toolbarItem = value;
	}
	
	/** action listener
	 */
	public void actionPerformed(ActionEvent event) {

		String command;
		String strParam;
				
		command = toolbarItem.getCommand();

		// A text button can be the popup arrow or a scroll button too: as in mouseReleased, these
		// act here and send nothing.
		if (command.equals("SidewayPopup") || command.equals("ShiftLeft") || command.equals("ShiftRight")) {
			CSSToolBar toolBar = toolbarItem.getApplet().getToolBar();
			if (command.equals("SidewayPopup"))
				toolBar.showSidewayPopup(toolbarItem.getSeqStr());
			else if (command.equals("ShiftLeft"))
				toolBar.scrollLeft();
			else
				toolBar.scrollRight();
			return;
		}

		// Control values are appended to the command as URL-style parameters before it is sent to
		// the toolbar.
		strParam = toolbarItem.getApplet().getToolBar().getControlValuesAsURLString();
		command = command + strParam;

		try {
			toolbarItem.getApplet().getToolBar().invokeCommand(command);	
		}
		catch (Exception e) {
			System.out.println("actionPerformed: " + e);
		}
	}
	
	/** mouse adapter
	 */
	public void mouseReleased(MouseEvent event) {
		
		if (toolbarItem == null)
		{
			return;
		}

		String command;
		String strParam;
		
		if (!toolbarItem.isEnable()) {    //if disabled, don't allow mouse stuff
			return;
		}
		
		// if the MouseRelease is not in the target item, bail
		Dimension d = toolbarItem.getComponent().getSize();
		// A release outside the item's bounds is dropped, so dragging off the button cancels the
		// click. Both edges count as inside.
		if ( event.getX() < 0 || event.getX() > d.width || 
			 event.getY() < 0 || event.getY() > d.height )
			return;

		if ( (event.getModifiers() & InputEvent.BUTTON1_MASK) == 0 )
			return; // MouseRelease is not the left one
			
		command = toolbarItem.getCommand();
		
		// Popup and scroll commands run at once and skip the double-click filter. They still stamp
		// the time, so a normal click within 750 ms after a scroll is ignored.
		if ( command.equals("SidewayPopup")== true ) {
			strParam = new Integer(toolbarItem.getSeq()).toString();
			toolbarItem.getApplet().getToolBar().showSidewayPopup(strParam);
			lastMouseClickTime = event.getWhen();
			return;
		}
		else if (command.equals("ShiftLeft") == true) {
			toolbarItem.getApplet().getToolBar().scrollLeft();
			lastMouseClickTime = event.getWhen();
			return;
		}
		else if (command.equals("ShiftRight") == true) {
			toolbarItem.getApplet().getToolBar().scrollRight();
			lastMouseClickTime = event.getWhen();
			return;
		}
		else if (event.getWhen() - lastMouseClickTime < DOUBLE_CLICK_TIME) {
			// ignore a click that follows the previous one too closely
			lastMouseClickTime = event.getWhen();
			return;
		}

		lastMouseClickTime = event.getWhen();

		if (toolbarItem != null && toolbarItem.m_bSticky) {
			toolbarItem.getApplet().getToolBar().ApplySticky(toolbarItem);
		}

		toolbarItem.getApplet().RecordEvent("ButtonClick", toolbarItem.getName());
		
		strParam = toolbarItem.getApplet().getToolBar().getControlValuesAsURLString("MOUSE_RELEASED");
		command = command + strParam;

		if (CSSUtil.IsPSRLogEnabled()) {
			// The PSR log is attached only to the item whose tool tip is exactly "Write PSR Log".
			if (toolbarItem.getToolTip().equals("Write PSR Log")) {
				strParam = CSSUtil.GetPSRLog();
				command = command + "&PSRLog=" + java.net.URLEncoder.encode(strParam);
			}
		}
		
		try {
			if (toolbarItem.getApplet().m_bPerformance) {
				System.out.println(CSSUtil.getTimeStamp() + toolbarItem.getName());
			}

			// The sticky state and the recorded event above apply even when no press was
			// registered. Only sending the command depends on it.
			if (toolbarItem.isMousePressed()) {
				if (CSSUtil.HasPendingPopup(toolbarItem.getApplet())){
					CSSUtil.LogMsg("CSSToolBarListener.mouseReleased: cannot invoke command if any popup displays");
					return;
				}
				toolbarItem.getApplet().getToolBar().invokeCommand(command);
			}
		}
		catch (Exception e) {
			System.out.println("mouseReleased: " + e);
		}
	}
}
