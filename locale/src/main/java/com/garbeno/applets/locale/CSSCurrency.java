/*
 * Represents a monetary amount as a CSSNumber value tagged with a currency code, a minimum
 * accountable unit, an exchange date and a euro flag. Before an amount in another currency is
 * added, subtracted, divided or compared, it is converted into this currency through the locale's
 * exchange rates. The conversion goes through the euro when either side is a euro currency.
 * setCurrency looks up the currency table entry, converts the amount and adopts that currency's
 * scales and symbol, so calling it changes the stored value, not just its label. Rounding and
 * truncation work in multiples of the minimum accountable unit.
 */
package com.garbeno.applets.locale;

import com.garbeno.common.shared.CSSUtilities;

public class CSSCurrency extends CSSNumber
{
	private	String	m_currencyCode;
	private	double	m_minAcctUnit;
	private	CSSDate	m_exchangeDate;
	private	boolean	m_bEuro;

	public
	CSSCurrency()
	{
		super();
	}

	public
	CSSCurrency(CSSCurrency that)
	{
		super();
		try {
			// Copy errors are ignored, so a failed copy leaves the freshly constructed defaults.
			copy(that);
		} catch (CSSException e) {
			// do nothing
		}
	}

	public
	CSSCurrency(double dVal)
	{
		super();
		setValue(dVal);
	}

	public void
	assign(CSSDatum that)
	throws CSSException
	{
		try {
			finalCSSDatumAssign(that);

			// A CSSCurrency source is converted into this object's currency, while a plain number
			// or string is taken as already being in this currency.
			if (m_bNull)
				m_value = 0.0;
			else
			if (that instanceof CSSCurrency)
				setValue((CSSCurrency) that);
			else
			if (that instanceof CSSNumber)
				setValue(((CSSNumber) that).getValue());
			else
			if (that instanceof CSSString)
				setAsString(((CSSString) that).getValue());

			setError(false);

		} catch (CSSException e) {
			// Any failure, including one from the conversion steps, leaves the value null and
			// flagged in error before rethrowing.
			m_bNull = true;
			m_value = 0.0;
			setError(true);
			throw (e);
		}
	}

	public int
	compare(CSSDatum that, boolean bIgnoreCase)
	{
		CSSCurrency thatCurr = new CSSCurrency();

		try {
			thatCurr.copy(that);
		} catch (CSSException e) {
			return (-1);
		}

		// Converts the second term to the currency of the first, so that both values
		// are compared in the same currency.
		thatCurr.setCurrency(this.m_currencyCode);

		int iRet;

		// Null sorts after any value, as in the other datum types.
		if (isNull() || thatCurr.isNull())
			iRet = (isNull() ? 1 : 0) - (thatCurr.isNull() ? 1 : 0);
		else
		if (this.m_value > thatCurr.m_value)
			iRet = 1;
		else
		if (m_value < thatCurr.m_value)
			iRet = -1;
		else
			iRet = 0;
		
		return (iRet);
	}

	public void
	copy(CSSDatum that)
	throws CSSException
	{
		// Only a currency source carries over its code, exchange date, unit and euro flag; the
		// amount itself is copied by the base class.
		if (that instanceof CSSCurrency) {
			m_currencyCode = ((CSSCurrency) that).m_currencyCode;
			m_exchangeDate = ((CSSCurrency) that).m_exchangeDate;
			m_minAcctUnit = ((CSSCurrency) that).m_minAcctUnit;
			m_bEuro = ((CSSCurrency) that).m_bEuro;
		}

		super.copy(that);
	}

	public int
	getDataType()
	{
		return (CSSConsts.FieldDataType.DTYPE_CURRENCY);
	}

	public String
	getFormat()
	{
		// Without an explicit format, the locale's currency format profile is used.
		return (CSSUtilities.isEmpty(m_format) ? getLocale().getProfile(CSSConsts.LOCAL_CURR_FORMAT) : m_format);
	}

	public void
	init()
	{
		super.init();

		// The default unit of 0.01 makes getRoundValue and getTruncValue work in hundredths until
		// setCurrency installs the table value.
		m_minAcctUnit = 0.01;
		m_bEuro = false;
		m_currencyCode = "";
		m_exchangeDate = new CSSDate();
	}

	public CSSDatum
	operate(short oper, CSSDatum rhs, boolean bIgnoreCase, boolean bNoError)
	throws CSSException
	{
		CSSCurrency thisRet = new CSSCurrency();

		switch (oper) {
			case OPERATOR_PLUS:
			case OPERATOR_MINUS:
			case OPERATOR_MULTIPLY:
			case OPERATOR_DIVIDE:
				try {
					// thisRet takes rhs's value and, when rhs is a currency, its currency; plus
					// and minus then convert it into this object's currency.
					thisRet.copy(rhs);
				} catch (CSSException e) {
					throw new CSSException(CSSConsts.SSASqlErrOperBadTypes,
							new String [] {
								CSSDatum.operErrName[oper],
								this.getClass().getName(),
								rhs.getClass().getName()
								});
				}

				if (isNull() || thisRet.isNull())
					thisRet.setAsString((String) null);
				else
					switch (oper) {
						case OPERATOR_PLUS: thisRet.copy(this.plus(thisRet)); break;
						case OPERATOR_MINUS: thisRet.copy(this.minus(thisRet)); break;
						// Multiplication treats rhs's amount as a plain factor, with no currency
						// conversion.
						case OPERATOR_MULTIPLY: thisRet.copy(this.mul(thisRet.getValue())); break;
						case OPERATOR_DIVIDE:
							// A zero divisor throws only when bNoError is false. Otherwise
							// thisRet is returned as copied from rhs. A nonzero divisor gives a
							// plain ratio, not an amount.
							if (thisRet.m_value != 0.0)
								thisRet.copy(this.div(thisRet));
							else
							if (!bNoError)
								throw new CSSException(CSSConsts.SSASqlErrDivideByZero);

							break;
						default: break;
					}	

				return (thisRet);

			default: break;
		}

		// Operators other than the four arithmetic ones go to finalCSSDatumOperate.
		return (finalCSSDatumOperate(oper, rhs, bIgnoreCase, bNoError));
	}

	public void
	setAsFormattedString(String strVal, String strFormat)
	throws CSSException
	{
		// An empty string first resets the currency attributes as well as the amount.
		if (CSSUtilities.isEmpty(strVal))
			init();

		super.setAsFormattedString(strVal, strFormat);
	}

	public void
	setAsString(String strVal)
	throws CSSException
	{
		if (CSSUtilities.isEmpty(strVal))
			init();

		super.setAsString(strVal);
	}

	public double
	getValue()
	{
		return (m_value);
	}

	public final void
	setValue(CSSCurrency that)
	{
		// The amount is converted from that's currency into this object's currency; e.g. with a
		// direct rate of 0.9, an amount of 100 becomes 90.
		m_bNull = that.m_bNull;
		// Convert through the euro if either currency is a euro currency.
		boolean bEuro = (m_bEuro || that.m_bEuro);
		m_value = that.getAsForeignCurrency(m_currencyCode, (bEuro ? 1 : 0));
	}

	public void
	setValue(double dValue)
	{
		m_bNull = false; 
		m_value = dValue;
	}

	public final CSSCurrency
	plus(CSSCurrency that)
	{
		CSSCurrency thisRet = new CSSCurrency(this);

		thisRet.add(that);
		return (thisRet);
	}

	public final CSSCurrency
	minus(CSSCurrency that)
	{
		CSSCurrency thisRet = new CSSCurrency(this);

		thisRet.subtract(that);
		return (thisRet);
	}

	public final CSSNumber
	div(CSSCurrency that)
	{
		// Convert through the euro if either currency is a euro currency.
		boolean bEuro = (m_bEuro || that.m_bEuro);
		// Both sides are brought to this object's currency first, so the quotient is a unitless
		// ratio returned as a plain CSSNumber.
		return (new CSSNumber((m_value / that.getAsForeignCurrency(m_currencyCode, (bEuro ? 1 : 0)))));
	}

	public final void
	add(CSSCurrency that)
	{
		m_bNull = false; 
		// Convert through the euro if either currency is a euro currency.
		boolean bEuro = (m_bEuro || that.m_bEuro);
		// that's amount is converted into this currency before it is added; this object keeps its
		// own currency.
		m_value += that.getAsForeignCurrency(m_currencyCode, (bEuro ? 1 : 0));
	}

	public final void
	subtract(CSSCurrency that)
	{
		m_bNull = false; 
		// Convert through the euro if either currency is a euro currency.
		boolean bEuro = (m_bEuro || that.m_bEuro);
		m_value -= that.getAsForeignCurrency(m_currencyCode, (bEuro ? 1 : 0));
	}

	public final CSSNumber
	plus(double dValue)
	{
		// The double overloads apply the number as-is in this object's currency and return a
		// currency copy, leaving this object unchanged.
		CSSCurrency thisRet = new CSSCurrency(this);

		thisRet.add(dValue);
		return (thisRet);
	}

	public final CSSNumber
	minus(double dValue)
	{
		CSSCurrency thisRet = new CSSCurrency(this);

		thisRet.subtract(dValue);
		return (thisRet);
	}

	public final CSSNumber
	mul(double dValue)
	{
		CSSCurrency thisRet = new CSSCurrency(this);

		thisRet.multiply(dValue);
		return (thisRet);
	}

	public final CSSNumber
	div(double dValue)
	{
		CSSCurrency thisRet = new CSSCurrency(this);

		thisRet.divide(dValue);
		return (thisRet);
	}

	public final void
	add(double dValue)
	{
		m_bNull = false; 
		m_value += dValue;
	}

	public final void
	subtract(double dValue)
	{
		m_bNull = false; 
		m_value -= dValue;
	}

	public final void
	multiply(double dValue)
	{
		m_bNull = false; 
		m_value *= dValue;
	}

	public final void
	divide(double dValue)
	{
		m_bNull = false; 
		m_value /= dValue;
	}

	public final double
	getAsForeignCurrency(String foreignCurrCode)
	{
		// Passing -1 makes the two-argument overload look up the foreign currency's euro flag in
		// the currency table.
		return (getAsForeignCurrency(foreignCurrCode, -1));
	}

	public final double
	getAsForeignCurrency(String foreignCurrCode, int bEuro)
	{
		// Zero converts to zero without any rate lookup, and an empty or matching currency code
		// returns the amount unchanged.
		if (m_value == 0.0)
			return (0.0);

		if (CSSUtilities.isEmpty(m_currencyCode) ||
		    CSSUtilities.isEmpty(foreignCurrCode) ||
		    m_currencyCode.equals(foreignCurrCode)
		) {
			return (m_value);
		}

		CSSLocale locale = getLocale();

		double dRet;

		// If it is not specified otherwise, the euro status of the foreign
		// currency is determined on the basis of the corresponding data
		// in the currency table.
		if (bEuro == -1) {
			CSSCurrData foreignCurrData = locale.getCurrency(foreignCurrCode);
			bEuro = (m_bEuro || ((foreignCurrData != null) && (foreignCurrData.m_bEuro))) ? 1 : 0;
		}

		// bEuro 0 uses the direct rate; e.g. 100 at a rate of 1.5 gives 150.
		if (bEuro == 0) {
			double dExchRate = locale.getExchangeRate(m_currencyCode, foreignCurrCode, m_exchangeDate);
			dRet = m_value * dExchRate;
		} else {
			double dEuroVal;
			// Otherwise the amount is first brought to euros: a non-euro currency multiplies by
			// its rate to EUR, and a euro currency divides by the EUR-to-own rate. For example,
			// 200 at a EUR rate of 2 gives 100 euros, which at a EUR-to-foreign rate of 1.5 gives
			// 150.
			if (!m_bEuro) {
				double dExchRate =
					locale.getExchangeRate(m_currencyCode, "EUR", m_exchangeDate);
				dEuroVal = m_value * dExchRate;
			} else {
				double dExchRate =
					locale.getExchangeRate("EUR", m_currencyCode, m_exchangeDate);
				dEuroVal = m_value / dExchRate;
			}

			double dExchRate =
				locale.getExchangeRate("EUR", foreignCurrCode, m_exchangeDate);
			dRet = dEuroVal * dExchRate;
		}

		return (dRet);
	}

	public final String
	getCurrencyCode()
	{
		return (m_currencyCode);
	}

	public final String
	getCurrencySymbol()
	{
		return (m_dispCurrSymbol);
	}

	public final CSSDate
	getExchangeDate()
	{
		return (new CSSDate(m_exchangeDate));
	}

	public final double
	getMinAccountableUnit()
	{
		return (m_minAcctUnit);
	}

	public final String
	getDispDecimal()
	{
		CSSLocale locale = getLocale();

		return (locale.getDispCurrencyDecimal());
	}

	public final String
	getDispSeparator()
	{
		CSSLocale locale = getLocale();

		return (locale.getDispCurrencySeparator());
	}

	public final void
	setCurrency(String currencyCode)
	{
		CSSLocale locale = getLocale();
		CSSCurrData currData;

		if ((CSSUtilities.isEmpty(currencyCode)) ||
		    ((currData = locale.getCurrency(currencyCode)) == null)
		) {
			// An empty or unknown code resets the currency attributes through init but keeps the
			// null flag, amount and exchange date. The date is saved as a copy because init
			// replaces m_exchangeDate with a new object.
			boolean bNull = m_bNull;
			double dVal = m_value;
			CSSDate exchDate = new CSSDate(m_exchangeDate);
			init();
			m_bNull = bNull;
			m_value = dVal;
			m_exchangeDate.setValue(exchDate);
		} else {
			// The amount must be converted before m_currencyCode and m_bEuro are replaced, since
			// getAsForeignCurrency reads the old currency's code and euro flag.
			m_value = getAsForeignCurrency(currencyCode);
			m_currencyCode = currencyCode;
			m_dispCurrSymbol = currData.m_symbol;
			m_dispScale = currData.m_stdScale;
			m_scale = currData.m_extScale;
			m_minAcctUnit = currData.m_minAcctUnit;
			m_bEuro = currData.m_bEuro;
		}
	}

	public final void
	setExchangeDate(CSSDate date)
	{
		m_exchangeDate.setValue(date);
	}

	public final void
	setToFunctionalCurrency()
	{
		// Converts to the locale's functional currency, or clears the currency if that code is
		// empty or not in the table.
		setCurrency(getLocale().getFuncCurrCode());	
	}

	public final double
	getRoundValue()
	{
		// A zero unit disables rounding; otherwise the value rounds half up to the unit. With a
		// unit of 0.01, 1.236 gives floor(124.1) * 0.01 = 1.24, and 1.234 gives floor(123.9) *
		// 0.01 = 1.23.
		if (m_minAcctUnit == 0.0)
			return (m_value);
		else
			return (Math.floor((m_value + m_minAcctUnit / 2.0) / m_minAcctUnit)
				* m_minAcctUnit);
	}

	public final double
	getTruncValue()
	{
		// Truncates down to a multiple of the unit: 1.239 gives floor(123.9) * 0.01 = 1.23.
		// Because floor moves toward negative infinity, -1.231 gives -1.24.
		if (m_minAcctUnit == 0.0)
			return (m_value);
		else
			return (Math.floor(m_value / m_minAcctUnit) * m_minAcctUnit);
	}

}
