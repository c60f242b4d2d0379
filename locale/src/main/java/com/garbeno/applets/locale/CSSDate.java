/*
 * Represents a nullable calendar date held as a Julian day number in m_julian, with year, month
 * and day derived from it through julianToDate. Dates compare by Julian day. Arithmetic adds or
 * subtracts whole days, or takes the difference of two dates in days. Assignment accepts other
 * date-time values, numbers read as Julian days, and strings.
 */
package com.garbeno.applets.locale;

import com.garbeno.common.shared.CSSUtilities;

public class CSSDate extends CSSDateTime
{
	public
	CSSDate()
	{
		super();
	}

	public
	CSSDate(CSSDate that)
	{
		super();
		try {
			// A failed copy leaves the date reset by init.
			copy(that);
		} catch (CSSException e) {
			init();
		}
	}

	public
	CSSDate(long lVal)
	{
		super();
		setValue(lVal);
	}

	public
	CSSDate(String	strVal)
	{
		super();
		setValue(strVal);
	}

	public
	CSSDate(int year, int month, int day)
	{
		try {
			// If setDate throws for the given parts, the date is reset by init.
			setDate(year, month, day);
		} catch (CSSException e) {
			init();
		}
	}

	public void
	assign(CSSDatum that) throws CSSException
	{
		try {
			finalCSSDatumAssign(that);
		} catch (CSSException e) {
			setValue((String) null);
			setError(true);
			throw (e);
		}

		if (m_bNull)
			setAsString((String) null);
		else
		if (that instanceof CSSDateTime)
			setValue((CSSDateTime) that);
		else
		if (that instanceof CSSNumber)
			setValue((long) ((CSSNumber) that).getValue());
		else
		if (that instanceof CSSString)
			setAsString(((CSSString) that).getValue());

		setError(false);
	}

	public boolean
	canAssign(CSSDatum that)
	{
		return (that instanceof CSSDateTime
			|| that instanceof CSSNumber
			|| that instanceof CSSString
			);
	}

	public int
	compare(CSSDatum that, boolean bIgnoreCase)
	{
		CSSDate thatDate = new CSSDate();

		try {
			thatDate.copy(that);
		} catch (CSSException e) {
			return (-1);
		}

		int iRet;

		// Null sorts after any date, and a source that cannot become a date gives -1.
		if ((m_bNull) || (thatDate.m_bNull))
			iRet = (m_bNull ? 1 : 0) - (thatDate.m_bNull ? 1 : 0);
		else
		if (m_julian > thatDate.m_julian)
			iRet = 1;
		else
		if (m_julian < thatDate.m_julian)
			iRet = -1;
		else
			iRet = 0;
		
		return (iRet);
	}


	public String
	getAsString()
	{
		// The plain string form uses a fixed month/day/year pattern, independent of the locale
		// format returned by getFormat.
		return (_getAsFormattedString("%m/%d/%Y"));
	}

	public int
	getDataType()
	{
		return (CSSConsts.FieldDataType.DTYPE_DATE);
	}

	public String
	getFormat()
	{
		if (!CSSUtilities.isEmpty(m_format))
			return (m_format);

		CSSLocale locale = getLocale();
		return (locale.getProfile(CSSConsts.LOCAL_DATE_FORMAT));
	}

	public CSSDatum
	operate(short oper, CSSDatum rhs, boolean bIgnoreCase, boolean bNoError)
	throws CSSException
	{
		CSSDate thisRet = new CSSDate();
		CSSInteger thatRet = new CSSInteger();

		switch (oper) {
		case OPERATOR_PLUS:
			break;

		case OPERATOR_MINUS:
			// A non-numeric rhs is first tried as a date. If both dates are set, the result is the
			// day count, e.g. Julian 105 minus Julian 100 gives 5; otherwise an unset CSSInteger
			// is returned.
			if (!(rhs instanceof CSSNumber)) {
				// Date minus date gives the number of days between them.
				try {
					thisRet.copy(rhs);
					if (!isNull() && (!thisRet.isNull())) 
						thatRet.setValue(getValue() - thisRet.getValue());

					return (thatRet);
				} catch (CSSException e) {
					// Not a date: handled below as date minus a number of days
				}
			}
			break;

		default:
			return (super.operate(oper, rhs, bIgnoreCase, bNoError));
		}

		// Both date plus a number and date minus a number reach here: rhs must become an integer
		// number of days, or the operator is rejected.
		try {
			thatRet.copy(rhs);
		} catch (CSSException e) {
			throw new CSSException(CSSConsts.SSASqlErrOperBadTypes,
					new String [] {
						CSSDatum.operErrName[oper],
						this.getClass().getName(),
						rhs.getClass().getName()
						});
		}

		// With either side null, thisRet is returned as constructed.
		if (!isNull() && !thatRet.isNull()) {
			try {
				thisRet.copy(this);
			} catch (CSSException e) {
				throw (e);
			}

			if (oper == OPERATOR_PLUS)
				thisRet.addDays((int) thatRet.getValue());
			else
				thisRet.addDays(-(int) thatRet.getValue());
		}

		return (thisRet);

	}

	public final long
	getValue()
	{
		return (m_julian);
	}

	public final void
	setValue(CSSDate that)
	{
		m_bNull = that.m_bNull;
		m_year = that.m_year;
		m_month = that.m_month;
		m_day = that.m_day;
		m_julian = that.m_julian;
	}

	public final void
	setValue(long lVal)
	{
		m_bNull = false;
		m_julian = lVal;
		julianToDate();
	}

	public void
	setValue(String strVal)
	{
		try {
			setAsString(strVal);
		} catch (CSSException e) {
			// Do nothing
		}
	}

	public boolean
	areDatesInSameWeek(CSSDate that, boolean bMonFirst)
	{
		CSSDate thisWeekDate = new CSSDate(this);
		CSSDate thatWeekDate = new CSSDate(that);

	int thisDayOfWeek = thisWeekDate.getDayOfWeek();
	int thatDayOfWeek = thatWeekDate.getDayOfWeek();

	// Each date is moved back by its offset to the first day of its week, and then the two week
	// starts are compared. With bMonFirst false the offset is getDayOfWeek() minus one, with 0
	// wrapping to 6; e.g. values 0 and 3 give offsets 6 and 2.
	if(!bMonFirst)
	{
		thisDayOfWeek--;
		if(thisDayOfWeek == -1)
		{
			thisDayOfWeek = 6;
		}
		thatDayOfWeek--;
		if(thatDayOfWeek == -1)
		{
			thatDayOfWeek = 6;
		}
	}

	thisWeekDate.addDays(-thisDayOfWeek);
	thatWeekDate.addDays(-thatDayOfWeek);

	if(thisWeekDate.compare(thatWeekDate, true) == 0)
	{
		return true;
	}
	else
	{
		return false;
	}
	}

}
