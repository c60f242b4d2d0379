/*
 * Builds AWT popup menus from a property-set string returned by getMenus and shows one when the
 * user presses a label or image. When the Type parameter is "Application", init runs initialize,
 * which sets alignment and text colour and then calls populate; populate then makes one label per
 * top-level menu and stores a matching PopupMenu in tblPopupMenu under its caption. For any other
 * Type, populate instead shows a single image, and each press on it rebuilds m_appletPopupMenu
 * from getMenus("Applet"). Style sheets are composed on first use and cached per level, and chosen
 * items send their command to invokeMenuCommand.
 */
package com.garbeno.applets.menu;

import com.garbeno.common.shared.CSSBaseJavaApplet;
import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSStyleSheet;
import com.garbeno.common.shared.CSSUtilities;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Hashtable;

public class CSSMenuApplet extends CSSBaseJavaApplet implements ActionListener, MouseListener {
    /**
     * Keys are captions with the first '&' removed, which is also the label text, so mousePressed
     * can find a menu from the pressed label; put overwrites, so two top-level menus with the same
     * caption leave only the last one reachable.
     */
    Hashtable tblPopupMenu = new Hashtable();
    PopupMenu m_appletPopupMenu = new PopupMenu();
    private boolean isApplicationLevel = false;
    private boolean isAppletLevel = false;
    Color m_txtClr = Color.black;
    /**
     * prevMenu and bShow together make a second press on the label of an open menu close it
     * instead of reopening it; bShow is cleared on mouse exit and on any chosen item.
     */
    private PopupMenu prevMenu;
    private boolean bShow = false;
    private boolean m_bRTL = false;
    /**
     * Each selector is passed to composeStyleSheet only the first time a component of that kind is
     * styled at that level.
     */
    private String ssTopLabelSelector = "javaMenu, Top, Label";
    private String ssTopBranchSelector = "javaMenu, Top, Branch";
    private String ssTopItemSelector = "javaMenu, Top, Item";
    private String ssAppletBranchSelector = "javaMenu, Applet, Branch";
    private String ssAppletItemSelector = "javaMenu, Applet, Item";
    private CSSPropertySetEx m_psMenu = null;
    private CSSStyleSheet m_ssTopLabel = null;
    private CSSStyleSheet m_ssTopBranch = null;
    private CSSStyleSheet m_ssTopItem = null;
    private CSSStyleSheet m_ssAppletBranch = null;
    private CSSStyleSheet m_ssAppletItem = null;
    
    /**
     * The Menu test must come before the MenuItem test because AWT Menu extends MenuItem; the
     * level flag picks the Top or Applet sheet, and labels are styled only at application level,
     * otherwise ignored.
     */
    private void applyStyle(Object c) {
        if((c) instanceof Menu) {
            Menu menu = (Menu)c;
            CSSStyleSheet ss = isApplicationLevel ? m_ssTopBranch : m_ssAppletBranch;
            if(ss == null) {
                if(isApplicationLevel) {
                     ss = this.m_ssTopBranch = composeStyleSheet(null, ssTopBranchSelector);
                } else {
                      ss = this.m_ssAppletBranch = composeStyleSheet(null, ssAppletBranchSelector);
                }
            }
            ss.apply(menu);
        } else if((c) instanceof MenuItem) {
            MenuItem item = (MenuItem)c;
            CSSStyleSheet ss = isApplicationLevel ? m_ssTopItem : m_ssAppletItem;
            if(ss == null) {
                if(isApplicationLevel) {
                     ss = this.m_ssTopItem = composeStyleSheet(null, ssTopItemSelector) ;
                } else {
                     ss = this.m_ssAppletItem = composeStyleSheet(null, ssAppletItemSelector) ;
                }
            }
            ss.apply(item);
        } else if((c) instanceof Label && isApplicationLevel) {
            Label label = (Label)c;
            if(m_ssTopLabel == null) {
                m_ssTopLabel = composeStyleSheet(null, ssTopLabelSelector);
            }
            m_ssTopLabel.apply(label);
        }
    }

    /**
     * Copies the applet's background colour onto its parent container so the area around the menu
     * bar matches.
     */
    public void doPaintBackground() {
    	getParent().setBackground(this.getBackground());
        getParent().repaint();
    }

    /**
     * Application mode builds the label bar; any other Type builds the image button, whose popup
     * is only built later in mousePressed.
     */
    public void populate() {
        String sType = getParameter("Type"); 

        if ((sType != null) && sType.equals("Application")) {
            isApplicationLevel = true;
            initializeMenuBar();
        } else {
	        isAppletLevel = true;
    	    String sURLBase  = getParameter("URLBase");
        	String sImageURL = getParameter("ImageURL");
        	String sImage    = getParameter("Image");

	        // Joins the two parameters with no separator and getImage adds a "/" before the image
	        // name, so "a" + "b" and "c" load "ab/c"; a null URLBase becomes the text "null" here.
	        String completeURL = sURLBase + "" + sImageURL;
	        Image image = getImage(completeURL, sImage );

            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        	CSSMenuImage menuImage = new CSSMenuImage(image);
			menuImage.addMouseListener(this);
            
			add(menuImage);
            
	        prepareAccelerators("Applet");
        }
        
        // Lays out the components just added so they appear without waiting for another layout
        // pass.
        this.validate();
        this.repaint();
        
    }

    /**
     * Only application mode is initialised here, and any exception from initialize is dropped; the
     * hand cursor is set in both modes.
     */
    public void init() {
        String sType = getParameter("Type");
        
        if ((sType != null) && sType.equals("Application")) {        
	        try {
	            initialize();
	        } catch (Exception e) { 
	        
	        }
        } 
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    }

    /**
     * super.init runs before isRTL and getParameter are used; RTL chooses right alignment for the
     * label row.
     */
    public void initialize() {
    
    	super.init();
         m_bRTL = isRTL();
        if (m_bRTL) {
           setLayout(new FlowLayout(FlowLayout.RIGHT));
        } else {
           setLayout(new FlowLayout(FlowLayout.LEFT));
        }
        String foreGroundColor = getParameter("fgcolor");
        
        if(foreGroundColor != null)   {
        	this.m_txtClr = CSSUtilities.parseColor(foreGroundColor) ;
        }
        
        try {
        	populate();
        } catch(Exception e) {
        
        }
        
    }

    /**
     * Decodes the application menu tree into m_psMenu, which mousePressed later searches and
     * partly rewrites.
     */
    private void initializeMenuBar() {

        String sCaption = "", sType = "";
        String szDebugMenus = getParameter("EnableDebugMenus");
        String sAppName = null;

        m_psMenu = new CSSPropertySetEx();

        String sMenus = getMenus("Application");
        m_psMenu.decodeFromString(sMenus);

        int iCount = m_psMenu.getChildCount(null);
        CSSMenuLabel label = null;

        for (int i=0; i<iCount; i++) {
	    CSSPropertySetEx psMenu = null;
            // In RTL the children are read in reverse, so menus A, B, C are added as C, B, A and
            // the first menu ends up rightmost.
            if (this.m_bRTL) { 
               psMenu = m_psMenu.getChild(iCount-i-1);
            } else {
               psMenu = m_psMenu.getChild(i);
            }

            sCaption = psMenu.getProperty("Caption");
            if ((sCaption != null)&&(!sCaption.equals(""))) { 
				// drop the mnemonic marker
				int j=sCaption.indexOf('&');
				if(j!=-1){
					sCaption = sCaption.substring(0,j) +sCaption.substring(j+1);
				}
            	
	        	label = new CSSMenuLabel(sCaption);
				applyStyle(label);
				label.addMouseListener(this);
	            add(label);

	            PopupMenu menu = new PopupMenu();
	            initializeMenu(menu, psMenu);

				// Debug items go on the menu built at loop position iCount-2, for example i=3 of
				// 5, which is child 3 left-to-right but child 1 in RTL; an empty caption there
				// means no debug items.
				if((i==iCount-2) && (szDebugMenus!=null) && szDebugMenus.equalsIgnoreCase("TRUE")) {
					//show debugger menu items
					CSSMenuItem item1 = new CSSMenuItem("Javascript Trace On", "DOn");
					CSSMenuItem item2 = new CSSMenuItem("Javascript Trace Off", "DOff");
					CSSMenuItem item3 = new CSSMenuItem("RPC Trace On", "DRPCOn");
					CSSMenuItem item4 = new CSSMenuItem("RPC Trace Off", "DRPCOff");

					menu.add(item1);
					menu.add(item2);
					menu.add(item3);
					menu.add(item4);
					item1.addActionListener(this);
					item2.addActionListener(this);
					item3.addActionListener(this);
					item4.addActionListener(this);
				}

	            tblPopupMenu.put(sCaption, menu);
            }
        }

    }

    /**
     * Recursive: returns false only for a set with no children, which the caller reads as a leaf;
     * a child with children always becomes a submenu whatever its Type.
     */
    private boolean initializeMenu(Menu menu, CSSPropertySetEx psMenu) {

	String sCaption = "", sType = "";
	String sCommand = "";
	String sEnabled = "";
	CSSPropertySetEx psSubMenu = null;
	Object obj = null;

        int iCount = psMenu.getChildCount(null);

	if ( iCount == 0)
		return false;

        // A child with no Type returns true at once, so items already added stay and the later
        // siblings are never built.
        for (int i = 0; i < psMenu.getChildCount(null); i++) {
            psSubMenu = psMenu.getChild(i);

            sType     = psSubMenu.getProperty("Type");
            sCaption  = psSubMenu.getProperty("Caption");
            sCommand  = psSubMenu.getProperty("Command");
            sEnabled  = psSubMenu.getProperty("Enabled");

            if(sType == null) {
                return true;
            }
            if(sCaption != null){
                int j = sCaption.indexOf('&');
                if(j!=-1){
                        sCaption = sCaption.substring(0,j) + sCaption.substring(j+1);
                }   
        
            	
            }

	    // Built and styled before the child is known to be a submenu; for leaves and separators it
	    // is simply not added.
	    Menu subMenu = new Menu(sCaption);
            applyStyle(subMenu);

            if (initializeMenu(subMenu, psSubMenu) == true) {
                menu.add(subMenu);
            }
            else if (sType.equals("Separator")) {
                menu.addSeparator();
            }
            else {
                CSSMenuItem menuItem = new CSSMenuItem(sCaption, sCommand);
                applyStyle(menuItem);
                menu.add(menuItem);
                menuItem.addActionListener(this);

            	// Only the exact string "false" disables the item; a missing Enabled leaves it
            	// enabled.
            	if( (sEnabled != null) && sEnabled.equals("false") ) 
            		menuItem.setEnabled(false);

            }
        } // for each child prop set

        return true;

    }

    /**
     * Rebuilt on every press so current menu data is used; removeAll stops items piling up across
     * presses.
     */
    private void initializeAppletMenu() {
        
 	CSSPropertySetEx psMenu = new CSSPropertySetEx();
	m_appletPopupMenu.removeAll();

        String sMenus = null;
        sMenus = getMenus("Applet");
        psMenu.decodeFromString(sMenus);
	initializeMenu(m_appletPopupMenu, psMenu);

    }
    public void mouseClicked(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
		if(e.getSource() instanceof CSSMenuLabel) {
			((CSSMenuLabel)e.getSource()).drawRectangle(e);
		}
    }
    /**
     * Leaving the label resets bShow, so the next press reopens the menu instead of only closing
     * it.
     */
    public void mouseExited(MouseEvent e) {
		if(e.getSource() instanceof CSSMenuLabel) {
			((CSSMenuLabel)e.getSource()).drawRectangle(e);
		}
		bShow = false;

    }
    /**
     * Applet mode rebuilds and shows its single menu; application mode asks the host which items
     * are allowed before showing the label's menu.
     */
    public void mousePressed(MouseEvent e) {

		if(e.getSource() instanceof CSSMenuLabel) {
			((CSSMenuLabel)e.getSource()).drawRectangle(e);
		}
	
		if (isAppletLevel == true) {
			initializeAppletMenu();
			// A PopupMenu must be added to a component before show can display it.
			add(m_appletPopupMenu);
			if (canOpenMenu()) {
                setBusy(true);
				// Opens the menu just below the pressed component, 2 pixels under its bottom edge,
				// with setBusy set only while show runs.
				m_appletPopupMenu.show( e.getComponent(), 0, e.getComponent().getSize().height + 2);
                setBusy(false);
            }
		}
		else {
			// Only labels register this listener in application mode, so the cast holds.
			Label l = (Label)e.getComponent();
			PopupMenu menu = (PopupMenu)tblPopupMenu.get(l.getText());
			// a second press on the same open menu just closes it
			if(menu == prevMenu && bShow)	{
				bShow = false;
				return;
			}
			// prevMenu is set before the host check below, so an empty reply still counts as the
			// last menu pressed.
			prevMenu = menu;
			add(menu);

            String sMenus = null;
            Object obj = null;

            int iCount   = m_psMenu.getChildCount(null);
			String sCaption;

            for (int i=0; i<iCount; i++) {
            	CSSPropertySetEx psChildMenu = null;
			// Walks the children in the same order as initializeMenuBar and strips '&' the same
			// way, so the caption can match the label text.
			if (this.m_bRTL) {
 		              psChildMenu = m_psMenu.getChild(iCount-i-1);
                      } else {
                      psChildMenu = m_psMenu.getChild(i);
                      }
                sCaption = psChildMenu.getProperty("Caption");
                if (sCaption != null){	
                
                int j = sCaption.indexOf('&');
                if(j!=-1)
                    sCaption = sCaption.substring(0,j) + sCaption.substring(j+1);
	        	} 
               
                
                if ((sCaption != null)&&(!sCaption.equals(""))) {
                	if(sCaption.equals(((Label)e.getComponent()).getText())){
                    	// An empty reply from the host cancels opening; otherwise the reply
                    	// replaces this child's contents in m_psMenu and sets which items are
                    	// enabled.
                    	String menus =  canInvokeBatchMenuCommand(psChildMenu.encodeAsString());
                    	if(menus.equals(""))
	                        return;
                    	psChildMenu.reset();
                        psChildMenu.decodeFromString(menus);
        		            enableDisableMenuItems(menu, psChildMenu);
                    	// Forces the loop to end once the matching menu is handled.
                    	i = iCount;
                	}	  
                }
            }

			if (canOpenMenu()) {
                setBusy(true);
				menu.show( e.getComponent(), 0, e.getComponent().getSize().height + 2);
				// bShow becomes true only after the menu was actually shown, so a press refused by
				// canOpenMenu cannot set up the closing toggle.
				bShow = true;
                setBusy(false);
            }
		}
	}

    public void mouseReleased(MouseEvent m) {
    }

    /**
     * Any chosen item counts as closing the open menu, so bShow is cleared before the command is
     * sent.
     */
    public void actionPerformed(ActionEvent e) {
        bShow = false;
        Object o = e.getSource();
        if(o instanceof CSSMenuItem) {
            invokeMenuCommand(((CSSMenuItem) o).m_command);
        }
    }

	class CSSMenuLabel extends Label {
		public CSSMenuLabel(String szCaption){
			super(szCaption,Label.CENTER);
		}

		/**
		 * Draws a bevel using the preferred size: entered lights the top and left edges and
		 * darkens the bottom and right, pressed does the reverse, exited or released paints all
		 * four in the background colour to erase it.
		 */
		public void drawRectangle(MouseEvent e) {
			Graphics g = getGraphics();
			Color clr = g.getColor();
			int iHeight = getPreferredSize().height;
			int iWidth	= getPreferredSize().width;

			int iEventID = e.getID();

			if( iEventID == MouseEvent.MOUSE_EXITED	 || iEventID == MouseEvent.MOUSE_RELEASED ) {
				g.setColor(getBackground());
			}
			else if( iEventID == MouseEvent.MOUSE_ENTERED ){
				Color brightGray = getBackground().brighter().brighter() ;
	      		g.setColor(brightGray);
			}
			else if( iEventID == MouseEvent.MOUSE_PRESSED ) {
				Color darkGray = getBackground().darker().darker() ;
				g.setColor(darkGray);
			}

			g.drawLine(0, 0, 0, iHeight-1);
			g.drawLine(1, 0, iWidth-1, 0) ;

			if( iEventID == MouseEvent.MOUSE_ENTERED ) {
				Color darkGray = getBackground().darker().darker() ;
				g.setColor(darkGray);
			}
			else if( iEventID == MouseEvent.MOUSE_PRESSED ) {
				Color brightGray = getBackground().brighter().brighter() ;
				g.setColor(brightGray);
			}

			g.drawLine(1, iHeight-1, iWidth-1, iHeight-1);
			g.drawLine(iWidth-1, 1, iWidth-1, iHeight-2);
			// Restores the colour the Graphics had before drawing.
			g.setColor(clr);
		}
	}

	/**
	 * Draws the loaded image at the origin, or ">>" when no image was loaded.
	 */
	class CSSMenuImage extends Canvas {
		Image m_Img = null;

		Dimension m_dim = null;

		public CSSMenuImage(Image i) {
			super();
			m_Img = i;
		}

         public void paint(Graphics g){
         	if(m_Img != null)
         		g.drawImage(m_Img, 0, 0, this);
         	else g.drawString(">>", 2, 20);
         }
		/**
		 * Computed once and cached, as image size plus 5 or 40 by 40 with no image; later changes
		 * to the image size are not reflected.
		 */
		public Dimension getPreferredSize(){
			if(m_dim == null){
				if(m_Img == null)
					m_dim = new Dimension(40, 40);
				else
					m_dim = new Dimension(m_Img.getWidth(this)+5, m_Img.getHeight(this)+5);
			}
			return m_dim;
		}
	}
    
    /**
     * Returns null when either part is null or empty; otherwise waits at most 5000 ms for loading
     * and returns the image even if the wait failed or timed out.
     */
    private Image getImage(String URLBase, String ImageURL) {
    
        Image image = null; 
        if ( URLBase == null || URLBase.length() == 0 || 
	     ImageURL == null || ImageURL.length() == 0 ) 
	       return (null); 
        try {
            image = getImage (new URL (URLBase + "/" + ImageURL));
            MediaTracker tracker = new MediaTracker ( this ); 
            tracker.addImage (image,0);
            tracker.waitForID(0,5000);
        } catch (Exception e) {
            System.out.println(e);
        }

        return( image );

    }

    /**
     * Same walk as enableDisableMenuItems but without the debug exception; when no matching
     * submenu set is found psMenu is null and every item with a command is disabled.
     */
    private void enableDisableSubmenuItems(Menu pop, CSSPropertySetEx psMenu) {

	int iCount = pop.getItemCount();
	boolean bEnableDisable ;
	Object obj = null;
	for(int i=0; i<iCount; i++) {
            MenuItem mg = pop.getItem(i);	
	    if(mg==null)
		continue;
            if(mg instanceof CSSMenuItem) {
                        String sCmd = ((CSSMenuItem)mg).m_command;
			if(sCmd.length() > 0) {
				// it has a command
			    bEnableDisable = isMenuItemEnabled(((CSSMenuItem)mg).m_caption, psMenu);
			    if(bEnableDisable) 
				System.out.println(((CSSMenuItem)mg).m_caption + " Enabled");
			    else System.out.println(((CSSMenuItem)mg).m_caption + " Disabled");
			    ((CSSMenuItem)mg).setEnabled(bEnableDisable);
			}
	    }
            else if(mg instanceof Menu) {
			    // submenu: recurse with its matching property set
				CSSPropertySetEx psSubMenu= getChildPropset(mg.getLabel(), psMenu);
				enableDisableSubmenuItems((Menu)mg, psSubMenu);
            } 
        }
        
    }

        /**
         * Matches the four commands of the debug items added in initializeMenuBar.
         */
        private boolean isDebugMenu(String sCommand)
        {
                if(sCommand == null)
                        return false;
                if(sCommand.equals("DOn") || sCommand.equals("DOff") || 
                   sCommand.equals("DRPCOn") || sCommand.equals("DRPCOff")) {
                   return true;
                }
                return false;
        }


    /**
     * Items with an empty command are left as they are, and AWT separators are not CSSMenuItems so
     * they are skipped too; debug items stay enabled because the host's menu data has no entries
     * for them.
     */
    private void enableDisableMenuItems(PopupMenu pop, CSSPropertySetEx psMenu) {

	int iCount = pop.getItemCount();
	boolean bEnableDisable ;
	Object obj = null;

	for(int i=0; i<iCount; i++) {
            MenuItem mg 	= pop.getItem(i);	
		if(mg==null)
			continue;
            if(mg instanceof CSSMenuItem) {
			String sCmd = ((CSSMenuItem)mg).m_command;
			if(sCmd.length() > 0) {
				// it has a command; debug items are always enabled
				bEnableDisable =  isDebugMenu(sCmd) || (isMenuItemEnabled(((CSSMenuItem)mg).m_caption, psMenu));
			    if(bEnableDisable)
				System.out.println(((CSSMenuItem)mg).m_caption + " Enabled");
			    else System.out.println(((CSSMenuItem)mg).m_caption + " Disabled");
			    ((CSSMenuItem)mg).setEnabled(bEnableDisable);
			}
	    }
            else if(mg instanceof Menu) {
			    // submenu: recurse with its matching property set
				CSSPropertySetEx psSubMenu = getChildPropset(mg.getLabel(), psMenu);
				enableDisableSubmenuItems((Menu)mg, psSubMenu);
            } 
        }
        


    }

    /**
     * Searches only the direct children of type "Command" with a matching stripped caption; a
     * match with Enabled "true" gives true, "false" gives false, and a match with no Enabled keeps
     * searching.
     */
    private boolean isMenuItemEnabled(String sCaption, CSSPropertySetEx psMenu) {

	String type, sEnabled, caption;

	CSSPropertySetEx psSubMenu = null;

	type = caption = sEnabled = "";

        if(psMenu == null)
		return false;

    	int iCount = psMenu.getChildCount(null);

	if ( iCount == 0)
		return false;

        for (int i = 0; i < psMenu.getChildCount(null); i++) {
            psSubMenu = psMenu.getChild(i);

            type = psSubMenu.getProperty("Type");
			caption = psSubMenu.getProperty("Caption");
			sEnabled = psSubMenu.getProperty("Enabled");

			if(type != null && type.equals("Command")) {
				if(caption != null){
	                int j=caption.indexOf('&');
	                	if(j!=-1){
	                		caption = caption.substring(0,j) + caption.substring(j+1);
	                	}
		    	}
				if(caption != null && caption.equals(sCaption)) {
					// enabled unless sEnabled is "false"
				if( sEnabled != null) {  
					if( sEnabled.equals("false") ) 
						return false;
						else 
						return true;
					}	
				}
			}
		} 
		// No match, a null set or an empty set all count as disabled.
		return false;
	}

    /**
     * Returns the first direct child of type "Menu" whose stripped caption equals sCaption, or
     * null, which the caller's recursion then passes on as its property set.
     */
    private CSSPropertySetEx getChildPropset(String sCaption, CSSPropertySetEx psMenu) {

	String type, caption;

	CSSPropertySetEx psSubMenu = null;

	type = caption = "";

        if(psMenu == null)
		return null;

    	int iCount = psMenu.getChildCount(null);

	if ( iCount == 0)
		return null;

        for (int i = 0; i < psMenu.getChildCount(null); i++) {
            psSubMenu = psMenu.getChild(i);

            type = psSubMenu.getProperty("Type");
            caption = psSubMenu.getProperty("Caption");

            if(type != null && type.equals("Menu")) {
		    if(caption != null) {
	    			int j=caption.indexOf('&');
	    			if(j!=-1){
	    				caption = caption.substring(0,j) + caption.substring(j+1);
	    			}     			
		    }
			if(caption != null && caption.equals(sCaption))
                return psSubMenu;
            }
        }

        return null;

    }

}
