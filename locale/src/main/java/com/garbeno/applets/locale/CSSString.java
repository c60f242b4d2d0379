/*
 * A text value in the CSSDatum family: it holds a string that can be assigned from any other
 * datum, compared, cut into substrings and combined through the LIKE, NOT LIKE, SOUNDS LIKE and
 * PLUS operators, with all other operators passed to the base class. A case mode set by
 * setUpperCase, setLowerCase or setFirstUpperCase is stored, and forceCase applies it again on
 * every setValue(String) and append. Numbers become text through a DecimalFormat that init sets
 * up, bounded by the scale fields. The substring helpers clamp their indexes and return an empty
 * result instead of throwing.
 */
package com.garbeno.applets.locale;

import com.garbeno.common.shared.CSSUtilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

//##############################################################################################################
public class CSSString extends CSSDatum
{ 
	// ***************** public functions ********************************************************** 

	//**************************************************
	// 					STANDARD
	//**************************************************
	public CSSString(){ }
	/**
	 * If copying fails, the object is reset to init defaults rather than left half-copied.
	 */
	public CSSString(CSSString aVal) { try { copy(aVal); } catch (CSSException e) { init(); } } 
	public CSSString(String aVal) { setValue(aVal); }
	
	//**************************************************
	// 					DATUM  (A)
	//**************************************************
    public void assign(CSSDatum other) throws CSSException
    { 
      // If the base assign throws, the value is cleared and the error flag is set before the
      // exception is rethrown.
      try { super.assign(other); }
      catch (CSSException e) { m_value = ""; setError(true); throw e; }   // set object to DEFAULT (self==NULL) & throw exception
      // Booleans store "Y"/"N" and numbers go through setValue(double). Any other datum type uses
      // its getAsString text, which is why canAssign accepts every type.
      if(m_bNull == true){ m_value = ""; }
      else if(other instanceof CSSBool)            { setValue( ((CSSBool)other).getValue() );    }
      else if(other instanceof CSSNumber)          { setValue( ((CSSNumber)other).getValue() );    }
      else if(other instanceof CSSString)          { setValue( ((CSSString)other).getValue() );    }
      else /*non-standard cases*/                  { setValue( other.getAsString() );                                    }
      // The error flag is cleared only after the conversion has succeeded.
      setError(false);
    }
	
    public boolean canAssign(CSSDatum other)
    {
      return (true);   // a CSSString can ALWAYS be assigned from any other datatype
    }

	/**
	 * The other datum is first copied into a temporary CSSString. If that copy fails, -1 is
	 * returned, as though this value were the smaller one.
	 */
	public int compare(CSSDatum other, boolean bCaseInsensitive)
	{
	    CSSString cssStr = new CSSString();
	    try{ cssStr.copy(other);}
	    catch(CSSException e){return(-1);}   // CANNOT copy datum (other) as a CSSString
		if(bCaseInsensitive==true) return(CSSUtilities.compareNoCase(m_value, cssStr.m_value));
		return(CSSUtilities.compare(m_value, cssStr.m_value));
	}

    /**
     * The case mode and scale fields are taken only from another CSSString. The base copy then
     * handles the rest and may throw.
     */
    public void  copy(CSSDatum other) throws CSSException
    {  
    	if(other instanceof CSSString)
    	{
    	  m_forceCase = ((CSSString)other).m_forceCase;
    	  m_scale = ((CSSString)other).m_scale;
    	  m_minScale = ((CSSString)other).m_minScale;
    	}
    	super.copy(other);
    }  
	
    public   String getAsString() { return(m_value); };
	public   int    getDataType() { return(CSSConsts.FieldDataType.DTYPE_TEXT); }
	
	/**
	 * Only a case mode counts as a format here; a non-default scale does not.
	 */
	public boolean  hasFormat() { return(m_forceCase != NOCASE); }
	
	public void init()
	{
		super.init();
		m_value = "";
		m_forceCase = NOCASE;
		m_scale = 15;    // default maximum scale
		m_minScale = 0;    // only output enough dec places as necessary to fit max scale (i.e. can be ZERO)
		// US symbols keep '.' as the decimal separator whatever the locale. With grouping off and
		// no affixes apart from '-', 1234.5 formats as "1234.5".
		m_decimalFormat = new java.text.DecimalFormat("", new java.text.DecimalFormatSymbols(Locale.US));
		m_decimalFormat.setGroupingUsed(false);
		m_decimalFormat.setDecimalSeparatorAlwaysShown(false);
		m_decimalFormat.setNegativePrefix("-");
		m_decimalFormat.setNegativeSuffix("");
		m_decimalFormat.setPositivePrefix("");
		m_decimalFormat.setPositiveSuffix("");
		m_decimalFormat.setMultiplier(1);
	}
	
	/**
	 * No separate null flag is used: an empty string counts as null. Because setValue(null) stores
	 * "", null input also reads as null.
	 */
	public boolean isNull() { return(CSSUtilities.isEmpty(m_value)); }

    /**
     * Every operand is copied into a temporary CSSString first, and a failed copy raises the
     * bad-types error naming the operator and both classes. LIKE, NOT LIKE and SOUNDS LIKE return
     * a CSSBool, which is set to null when either side is empty. PLUS returns a new CSSString and
     * leaves this object unchanged.
     */
    public CSSDatum operate(short oper, CSSDatum other, boolean bIgnoreCase, boolean bNoError) throws CSSException
    {
    	CSSString tmpDatum = new CSSString();
    	CSSBool   tmpBool = new CSSBool();
    	CSSDatum returnDatum = tmpDatum;

      	switch (oper)
		{
		 case OPERATOR_LIKE:
		 case OPERATOR_NOTLIKE:
			try{ tmpDatum.copy(other);}
			catch(CSSException e){throw new CSSException(CSSConsts.SSASqlErrOperBadTypes, new String[]{operErrName[oper], this.getClass().getName(), other.getClass().getName() }); }
			returnDatum = tmpBool;

			if(isNull() == true || tmpDatum.isNull() == true){ tmpBool.setAsString(null); }
			else
		    {
		      tmpBool.setValue(this.isLike(tmpDatum, bIgnoreCase));
		      if(oper == OPERATOR_NOTLIKE){ tmpBool.setValue(!tmpBool.getValue()); }
		    }
		  break;
		 case OPERATOR_SOUNDSLIKE:
			try{ tmpDatum.copy(other); }
			catch(CSSException e){throw new CSSException(CSSConsts.SSASqlErrOperBadTypes, new String[]{operErrName[oper], this.getClass().getName(), other.getClass().getName() }); }
			returnDatum = tmpBool;

			if(isNull() == true || other.isNull() == true){ tmpBool.setAsString(null); }
			else 
			{
			  // Two strings match when their soundex codes are equal. For example, "Robert" and
			  // "Rupert" both give 18163.
			  tmpBool.setValue((soundex() == tmpDatum.soundex()) ? true : false);
			}
		  break;
		 case OPERATOR_PLUS:
			try{ tmpDatum.copy(other); }
			catch(CSSException e){throw new CSSException(CSSConsts.SSASqlErrOperBadTypes, new String[]{operErrName[oper], this.getClass().getName(), other.getClass().getName() }); }
			// plus builds a new string from this value followed by the operand's text, and the
			// result is copied into the temporary that is returned.
			tmpDatum.copy(plus(tmpDatum.getValue()));
			returnDatum = tmpDatum;
		  break;
		  default:  // all other operators are handled by the base class
		   	return super.operate(oper, other, bIgnoreCase, bNoError);
		}
    	return(returnDatum);
    }

	public void setAsString(String aVal) { setValue(aVal); }
	
	///////////////////////////////////////////////////////////////////////////////////////
	
	//**************************************************
	// 			   	STRING RELATED FUNCTIONS
	//**************************************************
	// getValue() & setValue()
	public final String getValue() { return(m_value); }
	/**
	 * Nothing is written when compare reports the two values as equal.
	 */
	public final void    setValue(CSSString aVal) { if(compare(aVal) != 0){ setValue(aVal.getValue()); } }
    public final void    setValue(char aVal) { setValue(String.valueOf(aVal)); }
    public final void    setValue(String aVal) { m_value = (aVal == null? "" : aVal); forceCase(); }
    /**
     * This setter bypasses forceCase, so "Y"/"N" keep their case even in lowercase mode.
     */
    public final void    setValue(boolean aVal){ m_value = (aVal == true ? "Y" : "N"); }    
    /**
     * For values up to 999999999, the maximum fraction digits come from m_scale and the minimum
     * from m_minScale. Larger values are formatted with whatever digit limits the formatter
     * already holds.
     */
    public final void    setValue(double aVal)
{
		//  Check for large, treat specially ?			
		if(aVal <= (double) 999999999)
		{
			// A non-zero locale scale overwrites m_scale, so the new scale also applies to later
			// calls.
			if(getLocale().getScale() != 0){ m_scale = getLocale().getScale(); }
			m_decimalFormat.setMaximumFractionDigits(m_scale);
			m_decimalFormat.setMinimumFractionDigits(m_minScale);
			//  round half up explicitly when the scale is two decimals
			if(m_scale == 2)
			{
			   	// At scale 2 the value is rounded half up by hand before formatting. For example,
			   	// 0.125 gives tmpVal 12.5 and dec 0.5, so it becomes 13/100 and prints "0.13".
			   	double tmpVal = aVal * Math.pow(10, m_scale);
			   	double dec = tmpVal - Math.floor(tmpVal);
			   	if(dec >= 0.5){ aVal = Math.ceil(tmpVal) / Math.pow(10, m_scale); }
			}
			
		}
		m_value = m_decimalFormat.format(aVal);		
		return;
}

    // STRINGS functions
    public final void    append(char aVal) { m_value += String.valueOf(aVal); forceCase();}
    public final void    append(String aVal) { m_value = m_value.concat(aVal); forceCase(); }

	public final CSSString plus(char aVal){ return(new CSSString(m_value + String.valueOf(aVal))); } 
	public final CSSString plus(String aVal){ return(new CSSString(m_value + aVal)); } 
    public final char      charAt(int nIdx){ return(nIdx >= m_value.length()? (char)0 : m_value.charAt(nIdx)); }
    /**
     * Only the first nCharCnt characters of each side are compared, and a negative count counts as
     * zero. A null argument returns -1. For example, "Apple" against "Apricot" with a count of 2
     * compares "Ap" with "Ap".
     */
    public final int       compare(String aVal, int nCharCnt)
	{
 		int nRet = -1;
		String sBuf = aVal;

		if(aVal != null)
		{
		    int nLen = Math.max(0, Math.min(nCharCnt, m_value.length()));
		    int nLen2 = Math.max(0, Math.min(nCharCnt, aVal.length()));
			try 
			{
			  nRet = CSSUtilities.compare(m_value.substring(0, nLen) , sBuf.substring(0, nLen2));
			}
			catch (StringIndexOutOfBoundsException ex) { ; } // just in case
		}
		return (nRet);		
	}
    /**
     * Same clamping as compare(String, int), with the case-insensitive comparison.
     */
    public final int       compareNoCase(String aVal, int nCharCnt)
	{
 		int nRet = -1;
		String sBuf = aVal;

		if(aVal != null)
		{
		    int nLen = Math.max(0, Math.min(nCharCnt, m_value.length()));
		    int nLen2 = Math.max(0, Math.min(nCharCnt, aVal.length()));
			try 
			{
			  nRet = CSSUtilities.compareNoCase(m_value.substring(0, nLen) , sBuf.substring(0, nLen2));
			}
			catch (StringIndexOutOfBoundsException ex) { ; } // just in case
		}
		return (nRet);		
	}
    /**
     * Returns char 0 rather than throwing for an index at or past the end.
     */
    public final char     getAt(int nIdx){ return(nIdx >= m_value.length()? (char)0 : m_value.charAt(nIdx)); }
    public final int      getLength(){ return(m_value.length()); }
    /**
     * A length of zero or less gives an empty result, and a length longer than the value gives the
     * whole value. For example, "abc" with 5 gives "abc".
     */
    public final CSSString   left(int nLen)
	{
      		CSSString returnStr = new CSSString();
            try
            {
                if(nLen > 0)
                {
                    nLen = Math.max(0, Math.min(nLen, m_value.length()));
                    returnStr.setValue(m_value.substring(0, nLen));
                }
            }catch(StringIndexOutOfBoundsException ex){}
           return(returnStr);
	}
    /**
     * The start index is clamped to the range 0 to the value's length, so a start past the end
     * gives "".
     */
    public final CSSString mid(int nIdx)
    {
      CSSString returnStr = new CSSString();
	  try
	  {
    	  nIdx = Math.max(0, Math.min(nIdx, m_value.length()));
    	  returnStr.setValue(m_value.substring(nIdx));
      }catch(StringIndexOutOfBoundsException ex){}
      return (returnStr);
    }
    /**
     * For example, "abcdef" from index 2 with length 3 gives "cde". The end is cut at the value's
     * length, and a length of zero or less gives "".
     */
    public final CSSString mid(int nIdx, int nLen)
    {
      CSSString returnStr = new CSSString();
	  try
	  {
          if(nLen > 0)
          {
              int  nLenLimit = m_value.length();
              nIdx = Math.max(0, Math.min(nIdx, nLenLimit));
              int nIdxLimit = Math.min((nIdx + nLen), nLenLimit);
              returnStr.setValue(m_value.substring(nIdx, nIdxLimit));
          }
	  }catch(StringIndexOutOfBoundsException ex){}
      return(returnStr);
    }
 
    /**
     * For example, "abcdef" with 2 gives start 4 and end 6, so "ef". A length longer than the
     * value clamps the start to 0 and returns the whole value.
     */
    public final CSSString right(int nLen)
    { 
      CSSString returnStr = new CSSString();
      try
      { 
	    if(nLen > 0)
	    {
	        int nLenLimit = m_value.length();
	        int nIdx = Math.max(0, Math.min(nLenLimit, (nLenLimit - nLen)));
	        int nIdxLimit = Math.min(nIdx+nLen, nLenLimit);
		    if(nIdx <= nIdxLimit){ returnStr.setValue(m_value.substring(nIdx, nIdxLimit)); }
		}
      }catch(StringIndexOutOfBoundsException ex){}
	  return (returnStr);
    }

    /**
     * The sign of the count picks the end to remove. For example, "abcdef" with 2 gives "abcd" and
     * with -2 gives "cdef". Removing as many characters as the value holds, or more, empties it.
     */
    public final void  truncate(int nLen)
    {
       if(nLen == 0){ return; }
       int nIdx = 0, nIdxLimit = m_value.length();

       if(nLen < 0)
       {
       	// truncate out leftmost (the leftmost nLen chars)
       	nIdx = Math.min(-nLen, m_value.length()); 
       }
       else if(nLen > 0)
       {
		   // truncate out rightmost (the rightmost nLen* chars)
       	nIdxLimit = Math.max(nIdx, m_value.length()-(nLen));
       }
       	
       if(nIdx < nIdxLimit)
       {
         try{ m_value = m_value.substring(nIdx, nIdxLimit); }
         catch(StringIndexOutOfBoundsException ex) {}     
       }
       else empty();  // truncated everything - prevent out-of-bound exceptions!
        
    }

    /**
     * Returns -1 when the value is empty, without searching.
     */
    public final int  find(String aVal){ return(CSSUtilities.isEmpty(m_value) ? -1 : m_value.indexOf(aVal)); }

    /**
     * For example, "  abc" with " " returns 2. The result is -1 when every character is in the set
     * or when either string is empty.
     */
    public final int  findNoneOf(String aVal) // Return index first char not in aVal
   	{
       int nIdx = 0;

   	   if(!CSSUtilities.isEmpty(m_value) && !CSSUtilities.isEmpty(aVal))
   	   {
	      for(; nIdx < m_value.length(); nIdx++)
	      {
	           if(aVal.indexOf(m_value.charAt(nIdx)) == -1) break;
	      }
	      return(nIdx >= m_value.length() ? -1 : nIdx);
   	   }
   	   return(-1);
    }
   	/**
   	 * For example, "abc,def" with ",;" returns 3. The result is -1 when no character matches or
   	 * when either string is empty.
   	 */
   	public final int  findOneOf(String aVal) // Return index of first char in aVal
   	{
       int nIdx = 0;

       if(!CSSUtilities.isEmpty(m_value) && !CSSUtilities.isEmpty(aVal))
       {
	      for(; nIdx < m_value.length(); nIdx++)
   	   	  {
		        if(aVal.indexOf(m_value.charAt(nIdx)) != -1) break;
   	   	  }
          return(nIdx >= m_value.length() ? -1 : nIdx);
   	   }
   	   return(-1);
    }

    // LOCALIZE FUNCTIONS
    public final int  compare(String aVal){ return(CSSUtilities.compare(m_value, aVal)); }
    public final int  compareNoCase(String aVal){ return(CSSUtilities.compareNoCase(m_value, aVal)); }
	public final void empty() { m_value = ""; }
    public final int  find(char aVal){ return(CSSUtilities.isEmpty(m_value) ? -1 : m_value.indexOf(aVal)); }
    public final boolean isEmpty() { return(CSSUtilities.isEmpty(m_value)); }
    public final boolean isLowerCase(){ return((int) m_forceCase == LOWERCASE); }
    public final boolean isUpperCase(){ return((int) m_forceCase == UPPERCASE); }
	/**
	 * Upper-cases the first character and each character that follows a space, and leaves every
	 * other character as it is. For example, "hello woRLD" becomes "Hello WoRLD".
	 */
	public final String makeFirstUpper(String s)
	{
		StringBuffer sb = new StringBuffer(s);
		boolean bIsFirstAfterSpace = false;
		
		for(int x=0; x < s.length(); x++)
		{
			char c = s.charAt(x);
			if(x==0 || bIsFirstAfterSpace==true) sb.setCharAt(x, Character.toUpperCase(c));
			bIsFirstAfterSpace = (c == ' ');
		}
		return(sb.toString());
	}
  /**
   * The mode is also kept, so later setValue(String) and append calls apply it again.
   */
  public final void setFirstUpperCase(){ m_forceCase = FIRSTUPPERCASE; m_value = makeFirstUpper(m_value); }   // does a one-time conversion of CURRENT value ONLY
  public final void setLowerCase(){ m_forceCase = LOWERCASE; m_value = m_value.toLowerCase(); }      // does a one-time conversion of CURRENT value ONLY
  public final void setUpperCase(){ m_forceCase = UPPERCASE; m_value = m_value.toUpperCase(); }   // does a one-time conversion of CURRENT value ONLY
    /**
     * Replaces occurrences from left to right and returns how many it replaced. A count of 1
     * replaces only the first occurrence; a count of zero or less replaces all of them. The
     * finished prefix moves into tmpVal, so replacement text is never searched again. For example,
     * "a-b-c" with "-" to "+" gives "a+b+c" and returns 2.
     */
    public final int subst(String aPattern, String aReplace, int nNumSubs)
    {
		int nNum = 0;
		String tmpVal = "";
		
		if(CSSUtilities.isEmpty(m_value)) return(nNum);
		int nIdx, nLen = aPattern.length();
		while(true)
		{
			nIdx = m_value.indexOf(aPattern);
			if(nIdx == -1) break;
			nNum ++;
			if(nNumSubs == 1){
				m_value = m_value.substring(0, nIdx) + aReplace +  m_value.substring(nIdx+nLen, m_value.length()); 
				break;
			}
			tmpVal += m_value.substring(0, nIdx) + aReplace;
			m_value = m_value.substring(nIdx+nLen, m_value.length());
			if(nNumSubs > 1) if(nNum >= nNumSubs) break;
		}
		if(tmpVal.length() > 0){ m_value = tmpVal + m_value; }
		return (nNum);
    }   

     // ***************** private functions ************************************************************** 
	private final void forceCase() 
	{
		// In the default case, NOCASE, the value is left untouched.
		switch((int) m_forceCase)
		{
			case UPPERCASE: m_value = m_value.toUpperCase(); break;
			case LOWERCASE: m_value = m_value.toLowerCase(); break;
			case FIRSTUPPERCASE: m_value = makeFirstUpper(m_value); break;
			default:
					 break;
		}
	 }

     /**
      * Builds a number: the first letter's alphabet position times 1000, plus up to three group
      * digits in the hundreds, tens and units places. Leading non-letters are skipped, and a value
      * with no letter returns 0. For example, "Robert" gives r=18000, then b adds 100, r adds 60
      * and t adds 3, for 18163.
      */
     protected final int soundex()
     {
     	int retVal = 0;
  		int idx = 0;
  		int nc = 0;                      // numeric code
  		int oc = 0;                      // old numeric code
  		int len = 0; 
  		int pos = 100;
  		
  		String sTmp = "";

  		sTmp     = m_value.toLowerCase();
  		len = sTmp.length();
  		
  		// skip spaces and non-alpha characters
  		// ------------------------------------
  		while (idx < len && (sTmp.charAt(idx) < 'a' || sTmp.charAt(idx) > 'z'))
     	      idx++;

  		if (idx == len)            // string is empty
     	    return retVal;
     	    
  		// calculate soundex value
  		// -----------------------
  		
  		retVal  = (sTmp.charAt(idx++) - 'a' + 1) * 1000;

  		while(idx < len && pos > 0)
  		{
     		switch (sTmp.charAt(idx))
     		{
        	  // 1st group
        	  case 'b':
        	  case 'f':
        	  case 'p':
        	  case 'v':
        	     nc = 1;   break;

        	  // 2nd group
        	  case 'c':
        	  case 'g':
        	  case 'j':
        	  case 'k':
        	  case 'q':
        	  case 's':
        	  case 'x':
        	  case 'z':
        	     nc = 2;  break;
        	  // 3rd group
        	  case 'd':
        	  case 't':
        	     nc = 3;   break;
        	  // 4th group
        	  case 'l':
        	     nc = 4;    break;
        	  // 5th group
        	  case 'm':
        	  case 'n':
        	     nc = 5;    break;
        	  // 6th group
        	  case 'r':
        	     nc = 6;    break;
        	  default:
        	     nc = 0;

     		} // end switch

     		// A letter with the same code as the one before it is skipped. Vowels and other
     		// characters reset the previous code to 0, so a repeat after them counts again.
     		if (oc != nc)    // if current code is not duplicate
     		  {
     		  	oc = nc;

     		  	if (oc > 0)
     	     	{
     	     	   retVal += nc * pos;
     	     	   pos /= 10;
     	    	}
     		  }
     		idx++;
  		}  // end while(idx < len && pos > 0)

  		return(retVal);
	}
 	// ******************************* DATA MEMBERS *****************************
   	private String m_value; // the string

    /**
     * Holds NOCASE, UPPERCASE, LOWERCASE or FIRSTUPPERCASE, and forceCase reads it.
     */
    private short              m_forceCase;
    /**
     * The maximum number of fraction digits setValue(double) writes.
     */
    protected int                  m_scale;
    /**
     * The minimum number of fraction digits; zero means none are padded.
     */
    protected int              m_minScale;
    protected DecimalFormat    m_decimalFormat;

}
