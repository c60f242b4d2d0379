/*
 * Plain record of one currency table entry, read by CSSCurrency when switching currencies.
 */
package com.garbeno.applets.locale;

import java.util.Hashtable;

public class CSSCurrData
{
	public String		m_symbol;
	public int		m_stdScale;
	public int		m_extScale;
	public double	m_minAcctUnit;
	public boolean	m_bEuro;
	public Hashtable	m_exchData;
}
