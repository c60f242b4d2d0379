/*
 * Integer datum that keeps its value in the inherited double m_value but truncates to long when
 * reading it, formatting it and doing arithmetic. Assignment converts from CSSBool, CSSNumber or
 * CSSString sources after the base type check. Arithmetic operators copy the right operand into a
 * new CSSInteger and replace it with the computed result, while all other operators go to the base
 * comparison logic.
 */
package com.garbeno.applets.locale;

import com.garbeno.common.shared.CSSUtilities;

/**
 * CSSDatum subclass used for long data type. 
 * The CSSInteger type is intended to represent the internal binary representation of the long type.
 *
 */
public class CSSInteger extends CSSNumber
{
	public CSSInteger()
	{
	}

	/**
	 * If copying fails, the object falls back to the cleared init state instead of throwing.
	 */
	public CSSInteger(CSSInteger rhs)
	{
		try
		{
			copy(rhs);				
		}
		catch(CSSException e)
		{
			init();
		}
	}

	public CSSInteger(long d) 
	{
		setValue(d);
	}
	
	/**
	 * On a rejected type the value is zeroed, marked null and in error before the exception is
	 * rethrown; a null source leaves value 0.
	 */
	public void assign(CSSDatum datum) throws CSSException
	{
		try
		{
			finalCSSDatumAssign(datum);
		}
		catch(CSSException e)
		{
			m_value = 0L;
			m_bNull = true;
			setError(true);
			throw e;
		}              		

		if( m_bNull )
		 m_value = 0L;
		else if( datum instanceof CSSBool )
		{
			setValue(((CSSBool)datum).getValue() ? 1.0 : 0.0);			
		}
		else if( datum instanceof CSSNumber )
		 setValue(((CSSNumber)datum).getValue());
		else if( datum instanceof CSSString )
			setAsString(((CSSString)datum).getValue());

		setError(false);
	}	

	public int getDataType() 
	{
		return CSSConsts.FieldDataType.DTYPE_INTEGER;
	}	

	/**
	 * The empty-format fallback asks the static locale for its profile, so setLocale must have
	 * been called first.
	 */
	public String getFormat()
	{
		if (!CSSUtilities.isEmpty(m_format))
         return m_format;
		else
			return getLocale().getProfile(CSSConsts.LOCAL_INTEGER_FORMAT);
	}
		
	public void init(boolean bLocaleDep)
	{
		super.init();		
		m_scale = 0;
	}

	/**
	 * Copying the right operand converts it to an integer first. For 7 / 2 the result starts as 2,
	 * and div then gives 7 / 2 = 3 by long division.
	 */
	public CSSDatum operate(short op, CSSDatum datum, boolean bIgnoreCase, boolean bNoError) 
		throws CSSException 
	{
		CSSInteger result = new CSSInteger();
		switch( op )
      {			
			case OPERATOR_PLUS:
			case OPERATOR_MINUS:
			case OPERATOR_MULTIPLY:
				case OPERATOR_DIVIDE:
					try
					{
						result.copy(datum);
					}
					catch(CSSException e) {
						// Any conversion failure is replaced by a generic operator-type error
						// naming both classes.
						throw new CSSException(CSSConsts.SSASqlErrOperBadTypes,
							new String[]{operErrName[op], getClass().getName(), datum.getClass().getName()});
					}
					if(!isNull() && !result.isNull())
					{	
						switch( op )
						{
							case OPERATOR_PLUS: 
								result.copy(plus(result.m_value));
							break;
							
							case OPERATOR_MINUS:
								result.copy(minus(result.m_value));
							break;
							
							case OPERATOR_MULTIPLY:
								result.copy(mul(result.m_value));
							break;
							
							case OPERATOR_DIVIDE:
								// A divisor that truncates to zero throws error 5 unless bNoError is
								// set. In that case the result keeps the copied divisor.
								if (result.getValue() != 0.0)
									result.copy(div(result.m_value));
								else if (!bNoError)
									throw new CSSException(CSSConsts.SSASqlErrDivideByZero);
							break;
						}
					}
					else
						result.setAsString(null);
			break;
			
			default:
				return finalCSSDatumOperate(op, datum, bIgnoreCase, bNoError);
		}					

		return result;	
	}

	/**
	 * Only digits, '.', '-' and '+' are kept before parsing. "1,234.5" becomes 1234.5 and reads as
	 * 1234, while "12-3" fails to parse and is stored as 0 and not null.
	 */
	public void setAsString(String str) throws CSSException
	{
		double result;
		String cleanString = new String();
		m_bNull = CSSUtilities.isEmpty(str);
		if (m_bNull)
			m_value = 0.0;
		else
		{
			try{					
				for(int i=0;i<str.length(); ){
					
					char curr=str.charAt(i++);
            	
					if(curr=='0'||curr=='1'||curr=='2'||curr=='3'||curr=='4'||curr=='5'||curr=='6'||
						curr=='7'||curr=='8'||curr=='9'||curr=='.'||curr=='-'||curr=='+') 

						cleanString += curr;
            	    
				}	
				result = Double.valueOf(cleanString).doubleValue();
			}
			catch(NumberFormatException e)
			{
				result = 0.0D;
			}
			setValue(result);
		}
	}

	public void setScale(int scale)
	{
		//does nothing
	}

	/**
	 * A cast to long truncates toward zero, so a stored 2.9 reads as 2 and -2.7 as -2.
	 */
	public double getValue()
	{
		return (long)m_value;
	}


	public void setValue(double value)
	{
		m_bNull = false;
		m_value = value;
	}

	/**
	 * A null value is shown as "0", not as an empty string.
	 */
	public String getAsString()
	{
		if(isNull())
			return "0";
		else
			return (new Long((long)m_value)).toString();
	}

	/**
	 * Compares the raw stored double, so a stored 2.5 does not equal 2 even though getValue
	 * returns 2.
	 */
	public boolean equals(long rhs)
	{
		return (m_value == (double)rhs);
	}

	public boolean notEquals(long rhs)
	{
		return !(m_value == (double)rhs);
	}	

	/**
	 * Both operands are truncated to long before the operation, and overflow wraps silently as
	 * long arithmetic.
	 */
	public CSSNumber plus(double d)
	{
		return new CSSInteger((long)m_value + (long)d);
	}
	
	public CSSNumber minus(double d)
	{
		return new CSSInteger((long)m_value - (long)d);
	}
	
	public CSSNumber mul(double d)
	{
		return new CSSInteger((long)m_value * (long)d);
	}

	/**
	 * A divisor that truncates to 0 makes long division throw ArithmeticException; operate checks
	 * for a zero divisor before calling this.
	 */
	public CSSNumber div(double d)
	{
		return new CSSInteger((long)m_value / (long)d);
	}

	/**
	 * Only the argument is truncated, so a fraction already stored in m_value is kept.
	 */
	public void add(double d)
	{
		m_bNull = false;
		m_value += (long)d;
	}
	
	public void subtract(double d)
	{
		m_bNull = false;
		m_value -= (long)d;
	}

	public void multiply(double d)
	{
		m_bNull = false;
		m_value *= (long)d;
	}

	public void divide(double d)
	{
		m_bNull = false;
		m_value /= (long)d;
	}	
}
