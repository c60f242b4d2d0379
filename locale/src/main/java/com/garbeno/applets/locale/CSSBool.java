/*
 * Holds a nullable boolean field value that can be assigned from other datum types, compared, and
 * combined by AND and OR using three-valued logic. Assignment accepts booleans, numbers and
 * strings: a number maps to true when nonzero, and a string maps to true only for "Y", "y" or "1".
 * The null flag m_bNull is shared with the base class, and each setter keeps m_bValue false
 * whenever it marks the value null.
 */
package com.garbeno.applets.locale;

public class CSSBool extends CSSDatum
{
	private	boolean	m_bValue;

	public
	CSSBool()
	{
		super();
	}

	public
	CSSBool(CSSBool that)
	{
		super();
		try {
			// A failed copy leaves the new object reset to its initial state rather than
			// half-copied.
			copy(that);
		} catch (CSSException e) {
			init();
		}
	}

	public void
	assign(CSSDatum that) throws CSSException
	{
		try {
			super.assign(that);
		} catch (CSSException e) {
			// On a failed base assignment the value is forced to null before rethrowing, so the
			// caller never sees a stale value.
			m_bNull = true;
			m_bValue = false;
			throw (e);
		}
		// m_bNull here is whatever super.assign set from that; a source of any other type leaves
		// m_bValue as it was.
		if (m_bNull)
			m_bValue = false;
		else if (that instanceof CSSBool)
			setValue(((CSSBool) that).getValue());
		else
		if (that instanceof CSSNumber)
			setValue(((CSSNumber) that).getValue());
		else
		if (that instanceof CSSString)
			setValue(((CSSString) that).getValue());

		setError(false);
	}

	public boolean
	canAssign(CSSDatum that)
	{
		return (that instanceof CSSBool
			|| that instanceof CSSNumber
			|| that instanceof CSSString
			);
	}

	public int
	compare(CSSDatum that, boolean bIgnoreCase)
	{
		CSSBool thatBool = new CSSBool();

		try {
			// that is converted to a boolean through copy; if that fails the result is -1, as if
			// this sorted first.
			thatBool.copy(that);
		} catch (CSSException e) {
			return (-1);
		}

		int iRet;

		// Null sorts after any value and equals another null: null vs true gives 1 - 0 = 1, and
		// false vs true gives 0 - 1 = -1.
		if ((m_bNull) || (thatBool.m_bNull))
			iRet = (m_bNull ? 1 : 0) - (thatBool.m_bNull ? 1 : 0);
		else
			iRet = (m_bValue ? 1 : 0) - (thatBool.m_bValue ? 1 : 0);

		return (iRet);
		
	}

	public String
	getAsString()
	{
		if (m_bNull)
			return ("");
		else
			return (m_bValue ? "Y" : "N");
	}

	public int
	getDataType()
	{
		return (CSSConsts.FieldDataType.DTYPE_BOOL);
	}

	public void
	init()
	{
		super.init();
		m_bValue = false;
	}

	public CSSDatum
	operate(short oper, CSSDatum rhs, boolean bIgnoreCase, boolean bNoError)
	throws CSSException
	{
		CSSBool thatRet = new CSSBool();

		switch (oper) {
			case OPERATOR_AND:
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

				// Three-valued AND: true only if both are true, false if either is false,
				// otherwise null; e.g. false AND null gives false, and true AND null gives null.
				if ((!isNull() && getValue()) && (!thatRet.isNull() && thatRet.getValue()))
					thatRet.setValue(true);
				else
				if ((!isNull() && !getValue()) || (!thatRet.isNull() && !thatRet.getValue()))
					thatRet.setValue(false);
				else
					thatRet.setAsString((String) null);

				break;

			case OPERATOR_OR:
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

				// Three-valued OR: true if either is true, false only if both are false, otherwise
				// null; e.g. true OR null gives true, and false OR null gives null.
				if ((!isNull() && getValue()) || (!thatRet.isNull() && thatRet.getValue()))
					thatRet.setValue(true);
				else
				if ((!isNull() && !getValue()) && (!thatRet.isNull() && !thatRet.getValue()))
					thatRet.setValue(false);
				else
					thatRet.setAsString((String) null);

				break;

			default:
				return (super.operate(oper, rhs, bIgnoreCase, bNoError));
		}

		return (thatRet);

	}

	public void
	setAsString(String strVal)
	{
		// A boolean field can be set with both an internal or a display string
		if ((strVal == null) || (strVal.length() == 0)) {
			m_bNull = true;
			m_bValue = false;
		} else {
			m_bNull = false;
			// Any other non-empty string, such as "N" or "true", yields false.
			m_bValue = ((strVal.compareTo("Y") == 0) ||
					(strVal.compareTo("y") == 0) ||
					(strVal.compareTo("1") == 0));
		}
	}

	public final boolean
	getValue()
	{
		return (m_bValue);
	}

	public final void
	setValue(boolean bVal)
	{
		m_bNull = false; 
		m_bValue = bVal;
	}

	public final void
	setValue(double dValue)
	{
		m_bNull = false; 
		m_bValue = (dValue != 0.0);
	}

	public final void
	setValue(String strVal)
	{
		setAsString(strVal);
	}

}
