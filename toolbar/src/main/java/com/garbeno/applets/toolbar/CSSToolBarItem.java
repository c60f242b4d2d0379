/*
 * Wraps one configured toolbar control. The constructor builds an AWT component chosen by the type
 * string, sets its enabled state and attaches itself as mouse listener. When HTML toolbar mode is
 * on, it also creates a matching HTML control through the applet. Later calls such as changeValue,
 * blink, the timer calls and the tooltip updates act on the component by its runtime class and
 * push the same change to the HTML side. Images come through getImage, which caches each file name
 * per item and retries a failed download once. Static fields record which item has focus and when
 * focus was last lost, and all items share them.
 */
package com.garbeno.applets.toolbar;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.image.MemoryImageSource;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CSSToolBarItem extends MouseAdapter implements KeyListener
{
    // Types
    static public String TYPE_BUTTON     = "Button";
    static public String TYPE_SBUTTON    = "SButton";
    static public String TYPE_LABEL      = "Label";
    static public String TYPE_EDIT       = "Edit";
    static public String TYPE_COMBOBOX   = "Combo Box";
    static public String TYPE_SEPARATOR  = "Separator";
    static public String TYPE_TIMER      = "Timer";
    static public String TYPE_MESSAGEBAR = "Message Bar";
    /**
     * This focus bookkeeping is shared by every item and updated only by WindowFocusListener; the
     * item named SidewayPopup is never recorded as the current focus item.
     */
    static public CSSToolBarItem currentFocusItem = null;
    static public CSSToolBarItem m_lastLostFocusItem           = null;
    static public long   m_lastLostFocusTimeStamp = 0;
    /**
     * Milliseconds between the last focus loss and the next focus gain; focusLost sets it to 1000
     * until a gain recomputes it.
     */
    static public long m_lElapse = 0;   

    private CSSToolBarApplet  m_applet = null;
    private String            m_name = "";
	private String            m_type = "";
	private String            m_label = "";
	private String            m_image = "";
    private String            m_disableImage = "";
	private String            m_values = "";
	private String            m_enableControl = "";
	private String            m_command = "";
    private String            m_imgURL = "";
    private int m_width = 5;
	private int m_iSeq = 0;


	private String		  m_tooltip = "";
    private String m_dynamictooltip="";
    private boolean    m_enabled = true;
    public  Component  m_component = null;
    private Color      m_color = null;
    private Color      m_background = null;
    private Image      m_img = null;
    private Image      m_disableImg = null;
    
    /**
     * Cache of this item's loaded images keyed by file name, filled by getImage so repeated names
     * skip the download.
     */
    private Hashtable  m_imageMap=null;

    public int m_index = 0;
    
    public boolean m_bSticky = false;
	
	
    /**
     * Set while the pointer is over the component; ShowTooltip opens a tip only while this is
     * true.
     */
    public boolean    m_bMouseEnter = false;
    public boolean    m_bMousePressed = false;
    
    private CSSToolTip m_tip=null;

    /**
     * Order matters here: createComponent must run before setEnabled so the new component receives
     * the enabled state. The mouse listener is attached only when a component was built, and an
     * unknown type string leaves the component null.
     */
    public CSSToolBarItem(CSSToolBarApplet applet, String name, String type, String label, String image, 
            String disableImage, String values, int width, int iSeq, String tooltip, boolean enabled, 
            String enableControl, String command, Color color, Color background, int iIndex, boolean bSticky,
            String dynamictooltip)
    {
    	m_applet = applet;
        m_name = name;
        m_type = type;
        m_label = label;
        m_image = image;
        m_disableImage = disableImage;
        m_values = values;
        m_width = width;
        m_iSeq = iSeq;
        m_enabled = enabled;
        m_enableControl = enableControl;
        m_command = command;
        m_color = color;
        m_background = background;
        m_index = iIndex;
        m_bSticky = bSticky;
        m_dynamictooltip=dynamictooltip;
        
        m_tooltip=tooltip;
        m_imageMap = new Hashtable(5);
        
        createComponent();
        setEnabled(enabled);

        if (m_component != null)
        {
            m_component.addMouseListener(this);
        }
        // In HTML toolbar mode a matching HTML control is created alongside the AWT one, using the
        // same name, values and images.
        if (m_applet.m_bUseHTMLToolbar)
        {
            m_applet.CreateHTMLControl(type, name, values, enabled, image, disableImage, width, iSeq, iIndex);
        }
    }

    public String getName()
    {
        return m_name;
    }

    public String getType()
    {
        return m_type;
    }
    
    public String getLabel()
    {
        return m_label;
    }
    
    public String getDynamicTooltip() {
    	return m_dynamictooltip;    	
    }
    
	public int getSeq()             { return m_iSeq; }
    public void setSeq(int seq)     { m_iSeq = seq; }
    public String getSeqStr()       { return (new Integer(m_iSeq)).toString(); }

	public int getIndex()
	{
		return m_index;
    }

    public boolean isMousePressed()
    {
        return m_bMousePressed;
    }

    // set/get apis
    public void setEnabled(boolean flag)
    {
        // The flag is stored even without a component, so isEnable and getCurrentImage still
        // reflect it; the HTML control gets the state Enabled or Disabled.
        if (m_component != null)
        {
            m_component.setEnabled(flag);
            if (m_applet.m_bUseHTMLToolbar)
            {
                String on_off;
                if (flag)
                    on_off = "Enabled";
                else
                    on_off = "Disabled"; 
                m_applet.UpdateHTMLControl(m_name, "state=" + on_off);
            }
        }
        m_enabled = flag;
        if (flag)
            CSSUtil.PSRLog("[PSR] Enabled [" + m_name + "]");
    }
    
	public String getCommand() {
        return m_command;
    }

    public Component getComponent() {
        return m_component;
    }

    public boolean isEnable() 
    { 
    	return m_enabled; 
    }
    
    public boolean isBlinking()
    {
        if (m_component instanceof CSSImageButton)
        {
            return ((CSSImageButton)m_component).isBlinking();
        }
        return false;
    }

    public boolean isToggle()
    {
        if (m_component instanceof CSSImageButton)
        {
            return ((CSSImageButton)m_component).isToggle();
        }
        return false;
    }
    
    public String getCurrentImage()
    {
		// Returns the disable image only when the item is disabled and a non-empty disable image
		// is configured; in every other case it returns the normal image.
		if (m_enabled)
			return m_image;
		else if (m_disableImage.equals(""))
			return m_image;
		else
			return m_disableImage;
	}
    
    // Methods
    public void createComponent()
    {
        // Type matching here is exact and case-sensitive, unlike isTypeValid. An unmatched type
        // leaves m_component null, so no focus listener is added.
        if (m_type.equals(TYPE_BUTTON))
        {
            createButton(false);
        }
        else if (m_type.equals(TYPE_SBUTTON))
        {
            createButton(true);
        }
        else if (m_type.equals(TYPE_LABEL))
        {
            m_component = new Label(getLabel());
        }
        else if (m_type.equals(TYPE_SEPARATOR))
        {
        	m_component = new CSSToolBarSeparator();
        }
        else if (m_type.equals(TYPE_EDIT))
        {
        	m_component = new TextField(m_width);
        	((TextField)m_component).addTextListener(new TextChangedListener());
        	((TextField)m_component).addKeyListener(this);
        	((TextField)m_component).addKeyListener(getApplet());
        }
        else if (m_type.equals(TYPE_COMBOBOX))
        {
            m_component = new CSSChoice(m_width, this, m_applet);

            // Each comma-separated value is trimmed, then cut to m_width characters when m_width
            // is positive. For example, width 3 turns "Apple" into "App", while width 0 keeps the
            // full text.
            StringTokenizer tokenizer = new StringTokenizer(m_values, ",");
            while (tokenizer.hasMoreTokens())
            {
                String item = tokenizer.nextToken().trim();
                int    width = item.length();
                if (m_width > 0)
                    width = (m_width > item.length()) ? item.length() : m_width;
                item = item.substring(0, width);
                ((Choice)m_component).addItem(item);
            }
            ((Choice)m_component).addKeyListener(getApplet());
        }
        else if (m_type.equals(TYPE_TIMER))
        {
            m_component = new CSSTimerControl(getLabel());
        }
        else if (m_type.equals(TYPE_MESSAGEBAR))
        {
            m_component = new MessageBarApplet();
        }
        
        if (m_component != null)
        {
        	WindowFocusListener listener = new WindowFocusListener(this);
        	m_component.addFocusListener(listener);
        }
    }

    /**
     * Without an image file, a plain Button labelled with m_label is built. With an image file, a
     * CSSImageButton is sized from the loaded image's width and height. Any exception while doing
     * this falls back to a plain Button.
     */
    private void createButton(boolean bSticky)
    {
        // If image is not provided, it is a normal button, then label should be provided
        if (m_image.length()==0)
        {
            m_component = new Button(getLabel());
            ((Button)m_component).addActionListener(new CSSToolBarListener(this));
        }
        else // image button
        {
            try
            {
            	if (getApplet().m_bDebug)
                    CSSUtil.LogMsg(getApplet().getCodeBase1() + 
                    		       getApplet().getParameter("ImageURL") + "/" +
                    		       m_image);
				
                m_img=getImage(m_image);
                
                if (m_disableImage != null && m_disableImage.length()>0)
                {
                	if (getApplet().m_bDebug)
	                    CSSUtil.LogMsg("Retriving disable image " + 
	                		            getApplet().getCodeBase1() + 
	                		            getApplet().getParameter("ImageURL") + "/" +
	                		            m_disableImage);
                	m_disableImg=getImage(m_disableImage);
                }

                // Tells the image button whether the enabled and disabled images share one file.
                boolean bSameImage=false;
                if (m_image.equals(m_disableImage)) bSameImage=true;
                
                m_component = new CSSImageButton(m_img, 
                								 m_disableImg, 
                								 m_img.getWidth(getApplet()), 
                								 m_img.getHeight(getApplet()), 
                								 bSameImage,
                								 bSticky);
                ((CSSImageButton)m_component).addMouseListener(new CSSToolBarListener(this));
                ((CSSImageButton)m_component).addKeyListener(getApplet());
            }
            catch (Exception e)
            {
                CSSUtil.LogMsg("CSSToolBarItem.createButton: " + e);
                // use normal button when error happens
                m_component = new Button(m_label);
                ((Button)m_component).addActionListener(new CSSToolBarListener(this));
            }
        }
    }

    /**
     * The value is read according to the component. An edit box takes it whole, a combo box reads
     * alternating display and value pairs, and a message bar shows it. An image button splits it
     * at the first comma into the image and the disable image.
     */
    public void changeValue(String value)
    {
        String image="";
        String disableImage="";
        String firstValue=new String();
        String secondValue=new String();

        // The format would be "image-file1,image-file2" when it is a button control
        int i=value.indexOf(',');
        // For "a.gif,b.gif" the split gives image a.gif and disable image b.gif; without a comma
        // the whole value is the image and the disable image stays empty.
        if (i != -1)
        {
            firstValue = value.substring(0, i);
            secondValue = value.substring(i+1, value.length());
            image = firstValue;
            disableImage = secondValue;
        }
        else
        {
            // It is either combo box or edit box
            image = value;
        }

        if (m_component instanceof TextField)
        {
        	((TextField)m_component).setText(value);
        }
        else if (m_component instanceof Choice)
        {
            ((CSSChoice)m_component).removeAll();
            String item = "";
            String value1="";
            int j=1;
            // Tokens alternate display text then value: "Red,1,Blue,2" adds Red with 1 and Blue
            // with 2. Display text at odd positions is held in item until its paired value
            // arrives.
            StringTokenizer tokenizer = new StringTokenizer(value, ",");
            while (tokenizer.hasMoreTokens())
            {
                String itemValue = tokenizer.nextToken().trim();

                if (j%2==1)  {
                	item = itemValue;
                }
                else  {
                	value1 = itemValue;
                	((CSSChoice)m_component).addItem(item, itemValue);
                }
                j++;
            }
            
            // After the loop, j is one past the token count, so an even j means an odd count and
            // the last display text had no value. For example, three tokens leave j at 4.
            if (j%2==0) {
            	CSSUtil.LogMsg("changeValue: got wrong format");
            }
            if (m_applet.m_bSolaris) {
            	m_applet.validate();
            }
        }
        else if (m_component instanceof MessageBarApplet)
        {
            CSSUtil.LogMsg(value);
            ((MessageBarApplet)m_component).setMessage("0", value);
        }
        else if (m_component instanceof CSSImageButton)
        {
            // getImage returns null for an empty name, so a value without a comma leaves the
            // button with no disable image.
            m_image = image;
            m_img=getImage(m_image);
            m_disableImage=disableImage;
        	m_disableImg=getImage(m_disableImage);
            ((CSSImageButton)m_component).setImage(m_img, m_disableImg);            
        }
        if (m_applet.m_bUseHTMLToolbar)
        {
            // The HTML side receives full image URLs built from the code base and the ImageURL
            // parameter; an empty file name stays empty.
            if (m_component instanceof CSSImageButton)
            {
                value = getImageFile(image) + "," + getImageFile(disableImage);
            }
            m_applet.UpdateHTMLControl(m_name, "value=" + value);
        }
    }

    private String getImageFile(String file)
    {
        if (file.length()>0)
            return (m_applet.getCodeBase1() + m_applet.getParameter("ImageURL") + "/" + file);
        else
            return ("");
    }

    public void mouseEntered(MouseEvent e)
    {
    	ActionOnMouseEntered();
    }

    
    /**
     * A dynamic tooltip command takes priority. The control name, with spaces turned into plus
     * signs, and the current control values are appended to it; for example, name "Save All" adds
     * "&ControlName=Save+All". A monitor thread, when present, receives the request; otherwise the
     * command runs at once. The static tooltip is used only when no dynamic one is set and the
     * item is not SidewayPopup.
     */
    public void ActionOnMouseEntered()   {
    	String popupName="SidewayPopup";
        
        if( m_dynamictooltip.length() > 0 ) {
        	
        		String dyntooltipCmd = new StringBuffer(m_dynamictooltip).append ("&ControlName=").append (getName().replace (' ', '+')).toString();
        		String argsStr = getApplet().getToolBar ().getControlValuesAsURLString ("MOUSE_ENTERED");
    		    String command = new StringBuffer(dyntooltipCmd).append(argsStr).toString ();
    		
            synchronized (this) {
            	m_bMouseEnter = true;
            	
            	if(getApplet().m_MonitorTooltipThread !=null) {
            		getApplet().m_MonitorTooltipThread.EnterButton (this.getName (), command, true, m_tooltip);
            	} else {
            		getApplet().getToolBar ().invokeCommandToolTip (command);
            	}
            }
        	
        } else if (!getName().equals(popupName) && m_tooltip.length() >0  ) {
        	
            synchronized (this) {
            	m_bMouseEnter = true;
            	
            	if(getApplet().m_MonitorTooltipThread !=null) {
            		getApplet().m_MonitorTooltipThread.EnterButton (this.getName (), "", false, m_tooltip);
            	} else {
            		m_applet.getToolBar ().processCommand (m_tooltip);
            	}
            }        	
        }    	
    }
    
    /**
     * Clears the pressed flag; only items of type Button log a click.
     */
    public void mouseReleased(MouseEvent e)
    {
        m_bMousePressed = false;
    	if (m_type.equals("Button"))
    	{
            CSSUtil.PSRLog("[PSR] Clicking [" + m_name + "]");
    	}
    }

    public void mousePressed(MouseEvent e)
    {
        m_bMousePressed = true;
    }

    /**
     * Clearing m_bMouseEnter under the lock stops a later ShowTooltip from opening a tip for this
     * item.
     */
    public void mouseExited(MouseEvent e)
    {
        synchronized (this)
        {
            m_bMouseEnter = false;
            
            if(getApplet().m_MonitorTooltipThread !=null) {
        		getApplet().m_MonitorTooltipThread.LeaveButton(this.getName());
        	}
            this.hideToolTip();
        }
    }
	
    /**
     * Any existing tip is closed first, so each item holds at most one tip window. A new tip is
     * made only if the text is non-empty and the pointer is still over the item. The text also
     * goes to the status bar even when the window is not shown.
     */
    public void ShowTooltip()
	{
		synchronized (this)
		{
			hideToolTip();
			
    		if (m_tooltip!=null && !m_tooltip.equals("") && m_bMouseEnter)
    		{
				m_tip = new CSSToolTip(getApplet(), m_tooltip, m_component);
				
                if(getApplet().m_bShowWindow)
				    m_tip.showTipWindow();
				
				getApplet().showStatus(m_tooltip);
    		}
		}
    }
	
	public void hideToolTip()
	{
        synchronized (this)
        {
            if (m_tip!=null)
            {
                m_tip.hideTipWindow();
                m_tip=null;
            }
        }
	}

    public CSSToolBarApplet getApplet()
    {
    	return m_applet;
    }

    /**
     * Acts only on image buttons; the HTML control is told only when blinking starts, not when it
     * stops.
     */
    public void blink(boolean bFlag)
    {
        if (m_component instanceof CSSImageButton)
        {
            ((CSSImageButton)m_component).blink(bFlag);
            if (m_applet.m_bUseHTMLToolbar && bFlag)
            {
                m_applet.UpdateHTMLControl(m_name, "state=Blinking");
            }
            if (bFlag)
                CSSUtil.PSRLog("[PSR] Blinking [" + m_name + "]");
        }
    }

    /**
     * Only timer components react; the HTML control gets the start time and the current time as a
     * comma-separated value.
     */
    public void startTimer(long startTime, long currentTime)
    {
        if (m_component instanceof CSSTimerControl)
        {
            ((CSSTimerControl)m_component).start(startTime, currentTime);
            if (m_applet.m_bUseHTMLToolbar)
            {
                m_applet.UpdateHTMLControl(m_name, "value=start," + startTime + "," + currentTime);
            }
        }
    }
    
    public void stopTimer()
    {
        if (m_component instanceof CSSTimerControl)
        {
            ((CSSTimerControl)m_component).stop();
            if (m_applet.m_bUseHTMLToolbar)
            {
                m_applet.UpdateHTMLControl(m_name, "value=stop");
            }
        }
    }

    public void	changeToolTip(String tooltip)
    {
    	m_tooltip=tooltip;
        if (m_applet.m_bUseHTMLToolbar)
            m_applet.UpdateHTMLControl(m_name, "tooltip=" + tooltip);
    }
    
    public String getToolTip()
    {
    	return m_tooltip;
    }
    
    /**
     * When the toggle is cleared, the HTML state goes back to Enabled or Disabled according to the
     * stored enabled flag.
     */
    public void setToggle(boolean bToggle)
    {
        if (m_component instanceof CSSImageButton)
        {
            ((CSSImageButton)m_component).setToggle(bToggle);
            if (m_applet.m_bUseHTMLToolbar)
            {
                if (bToggle)
                {
                    m_applet.UpdateHTMLControl(m_name, "state=Toggled");
                }
                else
                {
                    String on_off;
                    if (m_enabled)
                        on_off = "Enabled";
                    else
                        on_off = "Disabled"; 
                    m_applet.UpdateHTMLControl(m_name, "state=" + on_off);
                }
            }
        }
    }

    /**
     * Enables the control named by m_enableControl only while this edit box holds non-empty text.
     * It then reruns the mouse-entered action for whichever item is under the pointer, so an open
     * tip reflects the new value.
     */
    private class TextChangedListener implements TextListener
    {
        public void textValueChanged(TextEvent evt)
        {
            if (m_enableControl!=null && !m_enableControl.equals(""))
            {
            	String value = ((TextField)m_component).getText();

                Component comp = getApplet().getToolBar().getControl(m_enableControl);
                if (comp != null)
                {
                    comp.setEnabled(!value.equals(""));
                }
            }
            
    		// If the tip-window is up, we need to update it so that it can grab the current value
            CSSToolBarItem item = getApplet().getToolBar().getMouseOnItem();
            if (item != null)
                item.ActionOnMouseEntered(); 
        }
    }

    /**
     * Copies configuration fields from another item and reloads both images through this item's
     * cache. The component itself is kept, and the sequence number, index and enabled flag are not
     * copied.
     */
    public void ReplaceInfo(CSSToolBarItem source)
    {
        m_name = source.m_name;
        m_type = source.m_type;
        m_label = source.m_label;
        m_image = source.m_image;
        m_disableImage = source.m_disableImage;
        m_values = source.m_values;
        m_width = source.m_width;
        m_tooltip = source.m_tooltip;
        m_enableControl = source.m_enableControl;
        m_command = source.m_command;
        m_imgURL = source.m_imgURL;
        
        m_color=source.m_color;
        m_background=source.m_background;
        
        Image image = getImage(m_image);
        Image disableImg = getImage(m_disableImage);
        
        ((CSSImageButton)m_component).setImage (image, disableImg);
    	
    }


    /**
     * The comparison ignores case, so "button" passes here although createComponent matches exact
     * case.
     */
    public static boolean isTypeValid(String strType)
    {
        if ( strType.equalsIgnoreCase(TYPE_BUTTON)
            || strType.equalsIgnoreCase(TYPE_SBUTTON)
            || strType.equalsIgnoreCase(TYPE_LABEL)
            || strType.equalsIgnoreCase(TYPE_EDIT)
            || strType.equalsIgnoreCase(TYPE_COMBOBOX)
            || strType.equalsIgnoreCase(TYPE_SEPARATOR)
            || strType.equalsIgnoreCase(TYPE_TIMER)
            || strType.equalsIgnoreCase(TYPE_MESSAGEBAR))
        {
            return true;
        }
        else
        {
            return false;
        }    
    }

    /**
     * Returns null for an empty name or a missing ImageURL parameter; otherwise it returns a
     * cached image or a new download. A download waits up to 5 seconds and then retries once with
     * up to 7.5 seconds. If both attempts fail, an 18x18 solid-filled placeholder built in memory
     * is used instead.
     */
    private Image getImage(String img)
    {
        Image tmpImg=null;
        
        if (img==null || img.length()==0)
        {
        	tmpImg=null;
        	CSSUtil.LogMsg("Warning: imageFile name is missing.");
        	return tmpImg;
        }
        
        Image tmp=(Image)m_imageMap.get(img);
        if (tmp!=null) 
        {
        	tmpImg=tmp;
        }
        else
        {
        	// m_imgURL is read from the ImageURL parameter on first use and reused after that.
        	if ("".equals(m_imgURL))  {
        		m_imgURL = getApplet().getParameter("ImageURL");
        	}
        	
        	if (m_imgURL==null) {
        		m_imgURL = getApplet().getParameter("ImageURL");
        	}
        	
        	if (m_imgURL==null)
        	{
        		tmpImg = null;
        		CSSUtil.LogMsg("Warning: ImageURL parameter is missing.");
        		return tmpImg;
        	}
        	
            try
            {
            	tmpImg = getApplet().getImage(new URL(getApplet().getCodeBase1() + 
            								  m_imgURL +         					
            								  "/" + img));

            	MediaTracker tracker=new MediaTracker(getApplet());
            	tracker.addImage(tmpImg, 0);
                tracker.waitForID(0, 5000);    // Wait up to 5 sec

            	if (tracker.isErrorID(0))	{

            		// Get a chance to retry the download
            		tmpImg = getApplet().getImage(new URL(getApplet().getCodeBase1() + 
							  m_imgURL +         					
							  "/" + img));

            		tracker = new MediaTracker(getApplet());
            		tracker.addImage(tmpImg, 0);
            		tracker.waitForID(0, 7500);    // Wait up to 7.5 sec

            		if (tracker.isErrorID(0))	{
            			// Fall back to a plain 18x18 placeholder image
        				int[] image = new int[18*18];
        				for(int i=0; i<(18*18); i++) {
        					image[i] = 0xff6666cc;
        				}
            			tmpImg = getApplet().createImage(new MemoryImageSource(18, 18, image, 0, 18));
            			CSSUtil.LogMsg("CSSToolBarItem.getImage: Failed to download image file " + img);
            		}

            	}
                
            }
            catch (Exception e)
            {
                CSSUtil.LogMsg("CSSToolBarItem.getImage: " + e);
            }
                
            // Adding the element always overwrites the current value
            m_imageMap.put(img, tmpImg);
        }

        return tmpImg;
    }

    /**
     * These key events are ignored here; the applet, added as a separate key listener, receives
     * the same events.
     */
    public void keyPressed(KeyEvent e)   { }
    public void keyReleased(KeyEvent e)  { }
    public void keyTyped(KeyEvent e)     { }

    /**
     * Tracks focus across all items through the static fields, so any item's loss or gain updates
     * state that every item sees.
     */
    private class WindowFocusListener implements FocusListener {

    	private CSSToolBarItem focusObject = null;
    	
    	public WindowFocusListener(CSSToolBarItem focusObject)  {
    		super();
    		this.focusObject = focusObject;
    	}
    	
    	public void focusGained(FocusEvent arg0)  {
      	     	
        	String gain_object = this.focusObject.getName();

        	String popupName = "SidewayPopup";
        	
        	if( !gain_object.equals(popupName)) {
        		currentFocusItem = focusObject;
        	}

        	// Time since any item last lost focus, so a gain right after another item's loss gives
        	// a small value.
        	m_lElapse = java.lang.System.currentTimeMillis() - CSSToolBarItem.m_lastLostFocusTimeStamp;
          	
        }
    	
    	public void focusLost(FocusEvent arg0)  {

    		m_lastLostFocusItem = focusObject;
    	    m_lastLostFocusTimeStamp = java.lang.System.currentTimeMillis();		
    		// currentFocusItem becomes null on any loss, even if another item then gains focus
    		// later.
    		currentFocusItem = null;
    		// Reset the elapsed time
    		m_lElapse = 1000;
    		
        	// Leaving an edit box records its current text with the applet as a SetWorkEdit event.
        	if (m_component instanceof TextField) {
        		String value = ((TextField)m_component).getText();
        		getApplet().RecordEvent("SetWorkEdit", value);
        	}
    	}
    } 
}
