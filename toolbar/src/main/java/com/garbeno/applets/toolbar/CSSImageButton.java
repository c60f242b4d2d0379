/*
 * Draws a fixed-size image as a clickable toolbar button on an AWT canvas. It shows a grayed copy
 * when disabled, a bevelled border that follows mouse hover and press, a sunken border in toggle
 * mode, and an optional blink. The disabled image is built once through CSSGrayFilter and cached.
 * Blinking uses a Timer whose timeElapsed callback alternates the normal image with a
 * CSSBlinkFilter copy. m_bEnable starts false, so until setEnabled(true) is called the button
 * paints as disabled and ignores the mouse.
 */
package com.garbeno.applets.toolbar;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class CSSImageButton extends Canvas
      implements TimerListener,MouseListener {

   
   private Image im,dim;
   private int width;
   private int height;    

   private int m_blinkState;
   private boolean m_isBlinking;
   private Timer m_blinkTimer;

   private boolean m_isStatic;
   private boolean m_isSmall;
   private boolean m_bToggle;
   private boolean m_bEnable;
   private boolean m_bNoDisableImg;
   /**
    * A null d means the disabled image is generated on first use. w and h are the image size; the
    * canvas adds a margin for the border.
    */
   public CSSImageButton(Image i,Image d,int w, int h,boolean isStatic, boolean isSmall) {
       super();
       dim            = null;
       m_blinkState   = 0;
       m_isBlinking   = false;
       m_blinkTimer   = null;
       m_isStatic     = false; 
       m_isSmall      = false;
       m_bToggle	  = false;
       m_bNoDisableImg= true;
       im = i;
       dim=d;
       width = w;
       height = h;
       m_isStatic = isStatic;
       m_isSmall  = isSmall;
       if (d!=null)
       	 m_bNoDisableImg=false;
       addMouseListener(this);
   }

   /**
    * The background fill covers width+5 by height+5, the full non-small preferred size, so old
    * borders and blink frames are wiped. Small buttons draw at (0,1) and others at (2,2), inside
    * the border. A static button always shows the normal image.
    */
   public void paint(Graphics g) {
       if(im != null)
       {
	   g.setColor(getBackground());
	   g.fillRect(0,0,width+5,height+5);
           if(!m_bEnable && !m_isStatic)
           {	
		 Image dis=getDisabledImage();
		 if (dis==null)
		 	if(m_isSmall)
				g.drawImage(im, 0,1,getBackground(),this);
			else
				g.drawImage(im, 2,2,getBackground(),this);
		 else
		 	if(m_isSmall)
        		   g.drawImage(dis, 0,1,getBackground(),this);
		 	else	
        			g.drawImage(dis, 2,2,getBackground(),this);
	   }
           else
           {
           	if(m_isSmall)
			g.drawImage(im, 0,1,getBackground(),this);
		else
			g.drawImage(im, 2,2,getBackground(),this);
           }

          // Toggle mode draws dark top and left edges and light bottom and right edges, a sunken
          // frame. drawRectangle skips toggle buttons, so hovering never overwrites this frame.
          if(m_bToggle)
          {
                 
                 Color clr=g.getColor();
                 
                 int newHeight=height+5;
                 int newWidth =width+5;
                 g.setColor(getBackground().darker().darker());
                 g.drawLine(0,0,0,newHeight-1);
                 g.drawLine(1,0,newWidth-1,0);
                 g.setColor(getBackground().brighter().brighter());
                 g.drawLine(1,newHeight-1,newWidth-1,newHeight-1);
                 g.drawLine(newWidth-1,1,newWidth-1,newHeight-2);
                 g.setColor(clr);
          }
            
            
       }
       else
           g.clearRect(2,2,width,height);
   }

   /**
    * Only records the flag and repaints, without calling super.setEnabled; paint and the mouse
    * handlers read this flag.
    */
   public void setEnabled(boolean e)
   {
   	m_bEnable=e;
   	repaint();
   }
   public Dimension getPreferredSize() {
	if (!m_isSmall)
        	return new Dimension(width + 5, height + 5);
        else
        	return new Dimension(width + 1, height + 2);
   }    
   public Dimension getMinimumSize() {
	if (!m_isSmall)
        	return new Dimension(width + 5, height + 5);
        else
        	return new Dimension(width + 1, height + 2);
   }
   /**
    * Built once and cached in dim. MediaTracker waits up to 5 seconds so paint gets loaded pixels;
    * a timeout or interrupt is only logged.
    */
   private Image getDisabledImage() {
   	if(dim==null){
             	dim = CSSGrayFilter.createImage(im);
             	//force dim image to be loaded
             	MediaTracker mt = new MediaTracker(this);
		mt.addImage(dim, 0);
		try { mt.waitForID(0, 5000); } 
		catch (Exception e) {System.out.println("CSSImageButton.getDisabledImage: "+e);}
	}
	return dim;
    }
    
   /**
    * Unlike the disabled image, a new filtered image is built and waited for on every call, which
    * happens on every second blink tick.
    */
   private Image getBlinkImage() {
    	Image bi = CSSBlinkFilter.createImage(im);
	MediaTracker mt = new MediaTracker(this);
	mt.addImage(bi, 0);
	try { mt.waitForID(0, 5000); } 
	catch (Exception e) {System.out.println("CSSImageButton.getBlinkImage: "+e);}
	return bi;
   }   

   /**
    * Starting a button that is already blinking does nothing. Stopping discards the timer, so the
    * next start creates a fresh one, and repaints to restore the normal image.
    */
   public void blink(boolean blinking) {
       if(blinking) {
	   if(!m_isBlinking) {
	       m_isBlinking = true;
		if ( m_blinkTimer==null)
			m_blinkTimer = new Timer(500, this);
		m_blinkTimer.start();
	   }
       } else {
	   m_isBlinking = false;
	   if(m_blinkTimer != null)
              m_blinkTimer.stop();
           repaint();
	   m_blinkTimer = null;
       }
   }

   /**
    * Draws straight onto the screen with getGraphics, outside paint and always at (2,2), then
    * flips m_blinkState between 0 and 1. Returns quietly when the canvas has no graphics yet.
    */
   public void doBlinkAction() {
       Graphics g = getGraphics();
       if(g == null)
           return;
       if(m_blinkState == 0)
           g.drawImage(im, 2, 2, getBackground(), this);
       else
           g.drawImage(getBlinkImage(), 2, 2, getBackground(), this);
       g.dispose();
       m_blinkState = 1 - m_blinkState;                
   }

   public boolean isBlinking() {
       return m_isBlinking;
   }
   public boolean isToggle() {
       return m_bToggle;
   }

   public synchronized void timeElapsed()
   {
       doBlinkAction();
   }  

   public void mouseEntered( MouseEvent event ) {
	   if (!m_bEnable)
		return;
           this.setCursor( new Cursor(Cursor.HAND_CURSOR) );
	   drawRectangle(event);
   }

   public void mouseExited( MouseEvent event ) {
   	   if (!m_bEnable)
		return;
       	   this.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
	   drawRectangle(event);
   }

   public void mousePressed( MouseEvent event ) {
   	   if (!m_bEnable)
		return;
	   // Only a left-button press draws the pressed border.
	   if ((event.getModifiers()&  InputEvent.BUTTON1_MASK)==0)
	   		return;
	   drawRectangle(event);
   }

   public void mouseReleased( MouseEvent event ) {
   	   if (!m_bEnable)
		return;
	   drawRectangle(event);
   }
   public void mouseClicked( MouseEvent event ) {
   }
   
   /**
    * Static, small and toggle buttons get no hover border. Entering draws light top-left and dark
    * bottom-right edges (raised) and pressing reverses them (sunken). Exit or release draws all
    * four edges in the background colour, which erases the frame.
    */
   private void drawRectangle(MouseEvent event){
		if (m_isStatic)
			return;
		if (m_isSmall)
			return;
		if (m_bToggle)
			return;
		Graphics g=getGraphics();
		Color clr=g.getColor();
		int newHeight=height+5;
		int newWidth =width+5;
		
		
		switch(event.getID()){
		case MouseEvent.MOUSE_ENTERED:
			 g.setColor(getBackground().brighter().brighter());
			 break;
		case MouseEvent.MOUSE_EXITED:
		case MouseEvent.MOUSE_RELEASED:
			 g.setColor(getBackground());
			 break;
		case MouseEvent.MOUSE_PRESSED:
			 g.setColor(getBackground().darker().darker());
		}
		g.drawLine(0,0,0,newHeight-1);
		g.drawLine(1,0,newWidth-1,0);
		
		if (event.getID()==MouseEvent.MOUSE_ENTERED)
			g.setColor(getBackground().darker().darker());
		else if (event.getID()==MouseEvent.MOUSE_PRESSED)
			 g.setColor(getBackground().brighter().brighter());
			
		g.drawLine(1,newHeight-1,newWidth-1,newHeight-1);
		g.drawLine(newWidth-1,1,newWidth-1,newHeight-2);
		
		g.setColor(clr);
   }
   

   /**
    * Stops any blink around the repaint and then restores the previous blink state, so blinking
    * resumes with the new image. A null disImage makes a gray copy be built on demand.
    */
   public void setImage(Image image,Image disImage){
                im=image;
                dim=disImage;
                boolean isBlinking=m_isBlinking;
		blink(false);
		repaint();
                blink(isBlinking);
   }
   
   public void setToggle(boolean toggle)
   {
   	m_bToggle=toggle;
   	repaint();
   }
  
  }
