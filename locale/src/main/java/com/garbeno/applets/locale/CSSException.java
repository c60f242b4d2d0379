package com.garbeno.applets.locale;

import java.util.Vector;

/**
 * This class represents all the exceptions for CSSLib.
 *
 */
public class CSSException extends Exception 
{
	/**
	 * Every constructor body in this class is empty, so these fields keep their initial values
	 * (code 0, null message, empty vector) whatever arguments are passed.
	 */
	private int m_errorCode = 0;
	private String m_errorMsg = null;
	private Vector m_errorObjArray = new Vector();

	/**
  	 * CSSException constructor.
  	 */
	protected CSSException()
	{
	}
	
	/**
     * CSSException constructor.
     */
	public CSSException(int errorCode)
	{
	}	
	
	/**
 	 * CSSException constructor.
 	 *
 	 * @param errorCode First Error code
 	 * @param errorMsg First Error message
 	 */
	public CSSException(int errorCode, String errorMsg)
	{
	}
	
	/**
  	 * CSSException constructor.
  	 *
  	 * @param errorCode First Error code
  	 * @param errorMsg First Error message
  	 */
	public CSSException(int errorCode, String[] errorMsg)
	{
	}	

	/**
  	 * CSSException constructor.
  	 *
  	 * @param errorCode First Error code
  	 * @param errorMsg First Error message
  	 */
	public CSSException(int errorCode, String errorMsg, boolean multi)
	{
	}	
	
	
	/**
     * CSSException constructor.
     *
     * @param errorCode First Error code
     */
	public CSSException(int errorCode, CSSException first)
	{
	}

	/**
  	 * CSSException constructor.
  	 *
  	 * @param errorCode First Error code
  	 * @param errorMsg First Error message
  	 */
	public CSSException(int errorCode, String errorMsg, CSSException first)
	{
	}
	
	/**
  	 * CSSException constructor.
  	 *
  	 * @param errorCode First Error code
  	 * @param errorMsg First Error message
  	 */
	public CSSException(int errorCode, String[] errorMsg, CSSException first)
	{
	}
	
	/**
	 * This method and the three after it change no state. The exception stays as it was built.
	 */
	public final void setErrorInfo(int errorCode, String errorMsg)
	{
	}
	
	public final void setErrorInfo(CSSException exc)
	{
	}	
	
	public final void addErrorMsg(int errorCode, String errorMsg)
	{
	}	
	
	public final void addErrorMsg(CSSException exc)
	{
	}
}
