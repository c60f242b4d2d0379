package com.garbeno.applets.ctiutil;

import java.net.InetAddress;

public class CSSUtil {

	
	public CSSUtil() {
	}
	
	/**
	 * Builds the client host information from the local host name and IP address.
	 * If the local host cannot be resolved, both values stay empty.
	 * @return client info in the form &amp;Host=${hostName}&amp;Addr=${hostIP}
	 */
	public static String getClientInfo()
	{
		
		String hostName = "",hostIP="";
		try {
			
			InetAddress inetAdd = InetAddress.getLocalHost();
			// The address is read before the name, so if the name lookup throws, the address still
			// appears in the result.
			hostIP = inetAdd.getHostAddress();
			hostName = inetAdd.getCanonicalHostName();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "&Host="+hostName + "&Addr=" + hostIP;
	}

}
