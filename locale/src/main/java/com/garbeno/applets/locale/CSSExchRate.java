/*
 * Public holder pairing a double rate with two long dates.
 */
package com.garbeno.applets.locale;

public class CSSExchRate 
{
	public long m_date1;
	public long m_date2;
	public double m_rate;
}
