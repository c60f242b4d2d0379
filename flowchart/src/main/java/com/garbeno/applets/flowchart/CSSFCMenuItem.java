/*
 * Builds an AWT menu item that stores a command string and picks a keyboard shortcut from that
 * command. getCommand returns the stored command, and commands not matched in the chain get no
 * shortcut.
 */
package com.garbeno.applets.flowchart;

import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.KeyEvent;

public class CSSFCMenuItem extends MenuItem 
{
	private String m_command;

	/**
	 * command must not be null, because equals is called on it. AWT MenuShortcut uses the platform
	 * menu key, and a true second argument adds Shift.
	 */
	public CSSFCMenuItem(String label, String command)
	{
		super(label);
		m_command	= command;

		// The chain is checked in order and the first equal constant decides, so only one shortcut
		// is ever set.
		if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_DELETE))				
			setShortcut(new MenuShortcut(KeyEvent.VK_DELETE));			
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_CONTRACTHORIZX))	
			setShortcut(new MenuShortcut(KeyEvent.VK_LEFT, true));		
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_MOVELEFTX))		
			setShortcut(new MenuShortcut(KeyEvent.VK_LEFT, false));		
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_EXPANDHORIZX))		
			setShortcut(new MenuShortcut(KeyEvent.VK_RIGHT, true));		
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_MOVERIGHTX))		
			setShortcut(new MenuShortcut(KeyEvent.VK_RIGHT, false));		
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_CONTRACTVERTX))	
			setShortcut(new MenuShortcut(KeyEvent.VK_UP, true));			
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_MOVEUPX))			
			setShortcut(new MenuShortcut(KeyEvent.VK_UP, false));			
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_EXPANDVERTX))		
			setShortcut(new MenuShortcut(KeyEvent.VK_DOWN, true));		
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_MOVEDOWNX))		
			setShortcut(new MenuShortcut(KeyEvent.VK_DOWN, false));		
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_ADDPOINT))			
			setShortcut(new MenuShortcut(KeyEvent.VK_A));					
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_MOVETEXT_BACK))	
			setShortcut(new MenuShortcut(KeyEvent.VK_B));					
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_MOVETEXT_FORWARD))	
			setShortcut(new MenuShortcut(KeyEvent.VK_F));					
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_REMOVEPOINT))		
			setShortcut(new MenuShortcut(KeyEvent.VK_R));					
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_REDO))				
			setShortcut(new MenuShortcut(KeyEvent.VK_Y));					
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_UNDO))				
			setShortcut(new MenuShortcut(KeyEvent.VK_Z));					
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_ZOOMIN))			
			setShortcut(new MenuShortcut(KeyEvent.VK_PAGE_DOWN));			
		else if (m_command.equals(CSSFCConsts.FLOWCHART_MENU_ZOOMOUT))			
			setShortcut(new MenuShortcut(KeyEvent.VK_PAGE_UP));			
	}

	public	String	getCommand()
	{
		return m_command;
	}
}
