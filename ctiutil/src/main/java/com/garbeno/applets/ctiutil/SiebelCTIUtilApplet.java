package com.garbeno.applets.ctiutil;

import javax.swing.JApplet;

/**
 * 
 * Function: CTIUtilApplet provides the client host name and host IP address
 * to JavaScript.
 * Returns:
 * String: Host and IP address.
 */
public class SiebelCTIUtilApplet extends JApplet {

	public SiebelCTIUtilApplet(){
		System.out.println("=========SiebelCTIUtilApplet===============");
	}
	
	/**
	 * Stays empty until init runs, so JavaScript calls made before then receive an empty string.
	 */
	public String hostInfo = "";

    /**
     * Reports that the applet is available.
     * @return always true
     */
    public boolean isAppletValidate(){
    	return true;
    }
    
    /**
     * Format for return object: &amp;Host=${hostname}&amp;Addr=xx.xx.xx.xx
     * @return the host information collected in init
     */
    public String getHostInfoFromJavaScript()
    {
    	return this.hostInfo;
    }

    
    @Override
    public void init(){
    	try{
            
        	System.out.println("===============SiebelCTIUtilApplet::INIT================");
        	
        	// Computed once at init; later host or address changes are not reflected in what
        	// JavaScript reads.
        	this.hostInfo = CSSUtil.getClientInfo();

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
}
