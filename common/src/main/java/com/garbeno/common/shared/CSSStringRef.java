package com.garbeno.common.shared;

/*************************************************************************************
 * CSSStringRef - used by locale objects for the sake of a Java inability to pass
 *                value parameters by reference
 ************************************************************************************/
public final class CSSStringRef
{
	/**
	 * Mutable holder so a method can hand back a String through a parameter; the value starts as
	 * null and may stay null.
	 */
	public CSSStringRef() { }
	public CSSStringRef(String sVal) { setValue(sVal); }
	
	public String getValue() { return(m_val); }
	public void   setValue(String sVal) { m_val = sVal; }
	public String toString() { return(m_val); }
	
	//******************** vvv
	private String m_val = null;
	//******************** ^^^
}
