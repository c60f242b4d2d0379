/*
 * Holds the shared state of every datum (a null flag, an error flag, a format string) and a single
 * locale shared by all instances, and gives default behaviour for assignment, comparison, string
 * conversion and operators. Assignment, copy and cloning pass through finalCSSDatumAssign, which
 * sets the error flag from canAssign, so a subclass must override canAssign to accept any source.
 * Comparison operators are resolved in finalCSSDatumOperate by calling the overridable compare and
 * wrapping the outcome in a CSSBool. isLike turns both values into strings and runs a recursive
 * wildcard matcher over them.
 */
package com.garbeno.applets.locale;

import com.garbeno.common.shared.CSSUtilities;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * This is the class for represent DB generic types.
 * It is the base class of all data type classes.
 *
 */
public class CSSDatum 
{	
	public static final short MIN_YEAR = 1950;
	
	public static final short MAX_YEAR = 2049;
	
	public static final short DATE_BUFFER_SIZE = 100;
	
	public static final short OPERATOR_LIKE = 1;
	public static final short OPERATOR_NOTLIKE = 2;
	public static final short OPERATOR_SOUNDSLIKE = 3;
	public static final short OPERATOR_EQ = 4;
	public static final short OPERATOR_NE = 5;
	public static final short OPERATOR_LE = 6;
	public static final short OPERATOR_LT = 7;
	public static final short OPERATOR_GE = 8;
	public static final short OPERATOR_GT = 9;
	public static final short OPERATOR_AND = 10;
	public static final short OPERATOR_OR = 11;
	public static final short OPERATOR_PLUS = 12;
	public static final short OPERATOR_MINUS = 13;
	public static final short OPERATOR_MULTIPLY = 14;
	public static final short OPERATOR_DIVIDE = 15;

	/**
	 * Indexed directly by the OPERATOR_ codes to name the operator in error messages; slot 0 is a
	 * placeholder so that OPERATOR_LIKE (1) maps to "LIKE", and the order must follow the codes.
	 */
	protected static final String[] operErrName =
	{
		"unused",
		"LIKE",
		"NOT LIKE", 
		"SOUNDSLIKE",
		"=",
		"<>",
		"<=",
		"<",
		">=",
		">",
		"AND",
		"OR",
		"+",
		"-",
		"*",
		"/"
	};

	protected static final short NOCASE =0;
	protected static final short UPPERCASE = 1;
	protected static final short LOWERCASE = 2;
	protected static final short FIRSTUPPERCASE = 3;
	protected static final short DOUBLE_MAX_DIGITS = 15;
	protected static final short NUMBER_MAX_BUFLEN = 128;
	protected static final int SECONDS_PER_DAY = 24*60*60;

	/**
	 * Set true by init, so a new datum is null until a subclass stores a value or assignment
	 * copies the flag from a source.
	 */
	protected boolean m_bNull;	
	protected String m_format;		
	private boolean m_bError;

	public CSSDatum()
	{
		init();
	}

	public void assign(CSSDatum srcDatum) throws CSSException
	{
		finalCSSDatumAssign(srcDatum);		
	}

	public boolean canAssign(CSSDatum datum)
	{ 
		return false;
	}

	/**
	 * Needs a public no-argument constructor on the runtime class; if creating or copying fails,
	 * the caller silently gets a plain null CSSDatum rather than the subclass.
	 */
	public final CSSDatum cloneDatum()
	{
		try
		{
			CSSDatum cloneObj = (CSSDatum) this.getClass().newInstance();
			cloneObj.copy(this);
			return cloneObj;
		}
		catch(Exception e)
		{
		}
		return new CSSDatum();
	}	

	public final int compare(CSSDatum datum)
	{
		return compare(datum, false);
	}	

	/**
	 * Base answer is always -1, so until a subclass overrides this, EQ is false and LT is true for
	 * any two non-null datums.
	 */
	public int compare(CSSDatum datum, boolean bIgnoreCase)
	{
		return -1;	
	}

	/**
	 * The format is copied only when one class is an instance of the other; the type check and
	 * value transfer then happen in assign, which may throw after the format has already changed.
	 */
	public void copy(CSSDatum datum) throws CSSException
	{
		if (getClass().isInstance(datum) || datum.getClass().isInstance(this))  
				m_format = datum.getFormat();

		assign(datum);
	}

	public final String getAsFormattedString()
	{		
		return getAsFormattedString(null);
	}

	public String getAsFormattedString(String format)
	{
		return getAsString();
	}	

	public String getAsString()
	{
		return "";
	}

	public int getDataType()
	{
		return CSSConsts.FieldDataType.DTYPE_UNKNOWN;
	}

	public String getFormat()
	{
		return m_format;
	}

	public final String getFormattedString()
	{		
		return getFormattedString(null);
	}

	public final String getFormattedString(String format)
	{
		return getAsFormattedString(format);
	}

	public static CSSLocale getLocale()
	{
		return m_locale;
	}

	/**
	 * Goes through getFormat, so a subclass fallback (such as a locale default) counts as having a
	 * format even when m_format is empty.
	 */
	public boolean hasFormat()
	{
		String format = getFormat(); 
		return (format != null && format.length() > 0);
	}

	public void init()
	{
		m_bError = false;
		m_bNull = true;
		m_format = "";
	}

	public final CSSDatum operate(short operator, CSSDatum datum)
		throws CSSException
	{
		return operate(operator, datum, false, false);
	}

	public CSSDatum operate(
		short operator, CSSDatum datum, 
		boolean bIgnoreCase, boolean bNoError)
		
		throws CSSException
	{
		return finalCSSDatumOperate(operator, datum, bIgnoreCase, bNoError);
	}

	public void setAsFormattedString(String value)
		throws CSSException
	{
		setAsFormattedString(value, null);
	}

	public void setAsFormattedString(String value, String format)
		throws CSSException
	{
		setAsString(value);
	}
	
	public void setAsString(String value)
		throws CSSException
	{
		// The base type accepts no text, so subclasses that can be set from strings must override
		// this.
		throw new CSSException(CSSConsts.SSASqlErrAssignBadTypes, new String[]{getClass().getName(), "String"});
	}

	public final boolean isError()
	{
		return m_bError;
	}

	public final boolean isLike(CSSDatum datum)
	{
		return isLike(datum,false);	
	}		

	public final boolean isLike(CSSDatum datum, boolean bIgnoreCase)
	{	
		String uthis = getAsString();
		String utemplate = datum.getAsString();
		if( bIgnoreCase )
		{
			uthis = uthis.toUpperCase();
			utemplate = utemplate.toUpperCase();
		}										

		return _isLike(uthis, utemplate);
	}

	public boolean isNull()
	{
		return m_bNull;
	}

	public final void setError(boolean bError)
	{
		m_bError = bError;
	}

	public void setFormat(String format)
	{
		m_format = format;
	}

	public static void setLocale(CSSLocale locale)
	{
		m_locale = locale;
	}

	/////////////////
	// PROTECTED	
	/////////////////
	protected final void finalCSSDatumAssign(CSSDatum srcDatum) 
	throws CSSException
	{			
		// The null flag is taken from the source before the type check, so a rejected assignment
		// still leaves this datum's null state changed.
		m_bNull = srcDatum.isNull();
		if( !canAssign(srcDatum) ) 
		{
			setError(true);
			throw new CSSException(CSSConsts.SSASqlErrAssignBadTypes, 
				new String[]{getClass().getName(), srcDatum.getClass().getName()});
		}
		
		setError(false);
	}	

   /**
    * Only the six comparison operators are handled here; every other code throws, which lets
    * subclasses handle their own operators and fall back to this for comparisons.
    */
   protected CSSDatum finalCSSDatumOperate(
	   short operator, CSSDatum datum, 
	   boolean bIgnoreCase, boolean bNoError) 
		 throws CSSException
	{
		int compValue;
		CSSBool ret = new CSSBool();
		switch( operator ) 
		{			
			case OPERATOR_EQ:
			case OPERATOR_NE:
			case OPERATOR_LE:
			case OPERATOR_LT:
		   case OPERATOR_GE:
			case OPERATOR_GT:
				if( ! canAssign(datum))
					throw new CSSException(CSSConsts.SSASqlErrOperBadTypes,
						new String[]{operErrName[operator], 
						getClass().getName(), 
						datum.getClass().getName()});
				// Three-valued logic: if either side is null, the CSSBool result is set to null
				// instead of true or false; for example compare returning -1 gives true for LE and
				// LT and false for the rest.
				if (!isNull() && !datum.isNull())
				{
					compValue = compare(datum, bIgnoreCase);            
					switch( operator ) 
					{            
						case OPERATOR_EQ:
							ret.setValue(compValue == 0);
						break;
						
						case OPERATOR_NE:
							ret.setValue(compValue != 0);
						break;
						
						case OPERATOR_LE:
							ret.setValue(compValue <= 0);
						break;
						
						case OPERATOR_LT:
							ret.setValue(compValue < 0);
						break;
						
						case OPERATOR_GE:
							ret.setValue(compValue >= 0);
						break;
						
						case OPERATOR_GT:
							ret.setValue(compValue > 0);
						break;
					}
				}
				else
					ret.setAsString(null);
			break;
			
			default:
				throw new CSSException(CSSConsts.SSASqlErrOperBadType, 
					new String[]{operErrName[operator], getClass().getName()});
		}
		
		return ret;
	}

	///////////////////
	// PRIVATE	
	///////////////////
	// Matches a string against a template with '*' and '?' wildcards; '\\' escapes the next template char
	private final boolean _isLike(String ustring, String utemplate)
	{	
		// True when the previous template char was a backslash, so the current template char is
		// matched literally even if it is '*', '?' or '\\'.
		boolean slash = false;	
		boolean ret = false;
		// Both strings are walked in step: curStr holds the current char of ustring and curTemp
		// the current char of utemplate.
		StringCharacterIterator tempIt = new StringCharacterIterator(utemplate);
		StringCharacterIterator strIt = new StringCharacterIterator(ustring);
		// An empty input starts at DONE, so the main loop is skipped and only the trailing-star
		// check below decides the result.
		char curStr = CSSUtilities.isEmpty(ustring) ? CharacterIterator.DONE : 
													   strIt.first();
		char curTemp = CSSUtilities.isEmpty(utemplate) ? CharacterIterator.DONE : 
													    tempIt.first();
		
		while( curStr != CharacterIterator.DONE && curTemp != CharacterIterator.DONE )
		{	
			if( !slash && curTemp == '\\' )
			{
				slash = true;
				curTemp = tempIt.next();
				continue;
			}

			// '?' takes any one char; curStr cannot be DONE inside the loop, so this falls through
			// to advance both iterators.
			if( !slash && curTemp == '?' ) 
			{
				if( curStr == CharacterIterator.DONE )
					return ret;
			}
			else if( !slash && curTemp == '*' )
			{
				// After a star, any run of further '*' and '?' is consumed; each '?' uses one char
				// of the string, and a template that ends there matches whatever is left.
				curTemp = tempIt.next();
				if( curTemp == CharacterIterator.DONE )	
				{
					ret = true;
					return ret;
				}

				while( true ) 
				{
					if( curTemp == '*' )
						;
					else if( curTemp != '?' )
						break;
					else
					{						
						if( curStr == CharacterIterator.DONE )
							return ret;

						curStr = strIt.next();
					}
					curTemp = tempIt.next();
				}
		
				if( curTemp == CharacterIterator.DONE ) 
				{
					ret = true;
					return ret;
				}
				
				// Backtracking: for each string position equal to the next literal template char,
				// the remaining suffixes are matched recursively. For "abcbd" against "*bd", the
				// first 'b' recurses "bcbd"/"bd" and fails, and the second recurses "bd"/"bd" and
				// succeeds.
				while( curStr != CharacterIterator.DONE ) 
				{
					if( curStr != curTemp )
					{
						curStr = strIt.next();
						continue;
					}					
					
					ret = _isLike(ustring.substring(strIt.getIndex()), 
						         utemplate.substring(tempIt.getIndex()));
					if( ret )
						return ret;

					curStr = strIt.next();
				}
		
				return ret;
			}
			else if( curTemp != curStr )
				return ret;            		
			
			slash = false;
			curStr = strIt.next();
			curTemp = tempIt.next();
		}

		// With the string used up, the template matches only if what remains is all stars; if the
		// template ran out first with chars left, the result stays false.
		if( curStr == CharacterIterator.DONE )
		{
			while( curTemp == '*' )
				curTemp = tempIt.next();

			if( curTemp == CharacterIterator.DONE )
				ret = true;
		}

		return ret;
	}	

	/**
	 * One locale for all datums, null until setLocale is called; the integer format fallback reads
	 * it without a null check.
	 */
	private static CSSLocale m_locale = null;
}
