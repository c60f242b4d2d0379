/*
 * A time-of-day datum, stored as hour, minute and second fields and exposed by getValue as seconds
 * since midnight. Setting a number of seconds wraps it into one day. addTime either wraps or
 * clamps when a day boundary is passed, and returns the number of days crossed. In operate, PLUS
 * adds seconds, MINUS of two times returns their difference in seconds as a CSSInteger, and MINUS
 * of anything else subtracts seconds. The locale's profile supplies the time format, the hour
 * labels and the AM/PM strings.
 */
package com.garbeno.applets.locale;

import com.garbeno.common.shared.CSSUtilities;

//##############################################################################################################
public class CSSTime extends CSSDateTime
{ 
	// ***************** public functions ********************************************************** 
    //**************************************************
    // 					STANDARD
    //**************************************************
    public CSSTime(){ }
    /**
     * A failed copy leaves the time at init defaults.
     */
    public CSSTime(CSSTime aVal) { try { copy(aVal); } catch (CSSException e) { init(); } } 
    public CSSTime(long aVal) { setValue(aVal); }
    public CSSTime(String aVal) { setValue(aVal); }
    /**
     * If setTime rejects the hour, minute or second, the object falls back to init defaults.
     */
    public CSSTime(int nHour, int nMin, int nSec){ try{ setTime(nHour, nMin, nSec); } catch(CSSException e){ init(); } }
    
    //**************************************************
    // 					DATUM  (A)
    //**************************************************
    public void    assign(CSSDatum other) throws CSSException
    {
      // On failure the time is set to null and the error flag is set before the exception is
      // rethrown.
      try { finalCSSDatumAssign(other); }
      catch(CSSException e){ setValue((String)null); setError(true); throw e; } // set object to DEFAULT (self==NULL) & throw exception
      if(m_bNull){ setValue((String)null); }
      else if(other instanceof CSSDateTime)         { setValue((CSSDateTime)other);		  }
      else if(other instanceof CSSNumber)           { setValue((long) ((CSSNumber)other).getValue());              }
      else if(other instanceof CSSString)           { setValue(((CSSString)other).getValue());                 }
      setError(false);
    }

   public boolean canAssign(CSSDatum other)
   {
   	if(	   (other instanceof CSSDateTime )
   		|| (other instanceof CSSNumber )
   		|| (other instanceof CSSString ) ) return(true);
   	return(false);
   }

    /**
     * When neither time is null they are compared as seconds. Otherwise a null sorts after a
     * non-null: null against a time gives 1, a time against null gives -1, and two nulls give 0.
     */
    public int    compare(CSSDatum other, boolean bCaseInsensitive)
      {
        CSSTime cssTime = new CSSTime();
        try{ cssTime.copy(other);}
        catch(CSSException e){return(-1);}   // CANNOT copy datum (other) as a CSSTime
        int nRet;
        if(!m_bNull && !cssTime.m_bNull){ 
          if(getValue() > cssTime.getValue()) nRet = 1;
          else if(getValue() < cssTime.getValue()) nRet = -1;
          else nRet = 0;
        }
        else nRet = (isNull() ? 1 : 0) - (cssTime.isNull() ? 1 : 0);
        return (nRet);
    }
    
    /**
     * Always uses the fixed 24-hour pattern; getFormat gives the locale-specific one.
     */
    public String   getAsString() { return(_getAsFormattedString("%H:%M:%S")); }
    public int      getDataType() { return(CSSConsts.FieldDataType.DTYPE_TIME); }
    
    /**
     * An explicit m_format takes priority over the locale's time format profile.
     */
    public String  getFormat(){
      if(!CSSUtilities.isEmpty(m_format)){ return(m_format); }
      return(getLocale().getProfile(CSSConsts.LOCAL_TIME_FORMAT));
    }
    
    /**
     * For MINUS, the operand is first tried as a time. If that works, the result is the difference
     * in seconds; for example, 10:00:00 minus 09:30:00 gives 1800. If either time is null, that
     * CSSInteger is returned with no value set. If the operand is not a time, it is handled as a
     * number of seconds.
     */
    public CSSDatum operate(short oper, CSSDatum other, boolean bIgnoreCase, boolean bNoError) throws CSSException
    {
      	CSSTime tmpDatum = new CSSTime();
    	CSSInteger tmpInt = new CSSInteger();
  	    
      switch(oper)
      {
        case OPERATOR_PLUS:    // add seconds below
          break;
        case OPERATOR_MINUS:    // time difference, or subtract seconds below
            try{
                tmpDatum.copy(other);
                if(!isNull() && !tmpDatum.isNull()){ tmpInt.setValue(getValue() - tmpDatum.getValue()); }
                return(tmpInt);
            }
            catch(CSSException e){ break; }   // not a time: treat as a number of seconds
        default: // all other operators are handled by the base class
             return super.operate(oper, other, bIgnoreCase, bNoError);
      }
      // When the operand is a number of seconds, a copy of this time is moved with wrapping. For
      // example, 23:59:30 plus 45 gives 00:00:15. If either side is null, a fresh CSSTime is
      // returned unchanged.
      try{ tmpInt.copy(other); }
      catch(CSSException e){throw new CSSException(CSSConsts.SSASqlErrOperBadTypes, new String[]{operErrName[oper], this.getClass().getName(), other.getClass().getName() }); }
      if(!isNull() && !tmpInt.isNull()){
          try{ tmpDatum.copy(this); }
          catch(CSSException e){ throw e; }
          if(oper == OPERATOR_PLUS){ tmpDatum.addTime(0, 0, (int)tmpInt.getValue(), true); }
          else{ tmpDatum.addTime(0, 0, -(int)tmpInt.getValue(), true); }
      }
      return(tmpDatum);
    }   
    
    //**************************************************
    // 				TIME FUNCTIONS
    //**************************************************
    // getValue() & setValue()
    public final long	 getValue() { return(m_hour*3600L + m_minute*60L + m_second); }
    public final void    setValue(CSSTime aVal)
    					{  
						  m_bNull = aVal.m_bNull;
						  m_hour = aVal.m_hour;
						  m_minute = aVal.m_minute;
						  m_second = aVal.m_second;
					     }
    /**
     * Java's % keeps the sign, so only a non-negative count gives fields in range; addTime
     * normalizes before calling. This setter also marks the time as not null.
     */
    public final void    setValue(long aVal)
    					{
							m_bNull = false;
							long nNumSec = aVal % SECONDS_PER_DAY;
							m_hour =  (int) (nNumSec / 3600);
							nNumSec = nNumSec % 3600;
							m_minute = (int) (nNumSec / 60);
							m_second = (int) (nNumSec % 60);
    				     }
    /**
     * Parse errors are swallowed, so the object keeps whatever state setAsString left behind.
     */
    public void    setValue(String aVal) { try{ setAsString(aVal); }catch(CSSException e){ } }
    // returns the number of days the result overflowed (negative for underflow)
    public final int	 addTime(int hours, int minutes, int seconds, boolean bWrap)
             {
                // A zero shift returns at once, leaving the value and its null state untouched.
                if(hours == 0 && minutes == 0 && seconds == 0){ return(0); }
                int retVal = 0;
				long lTime = getValue() + (long) hours*3600L + (long) minutes*60L + (long) seconds;
                
				if(lTime < 0)
				{ 
				  // The +1 keeps an exact day from counting twice: -86400 gives -1 day, not -2.
				  // For example, 00:30:00 minus one hour gives -1800, so the result is -1 day, and
				  // the time wraps to 23:30:00 or clamps to 00:00:00.
				  retVal = (int) ((lTime + 1L) / (long) SECONDS_PER_DAY - 1L);
				  if(bWrap == false){ lTime = 0; }
				  else{ lTime -= (long) (retVal*SECONDS_PER_DAY); }
				}
				else if(lTime >= SECONDS_PER_DAY)
				{ 
					// For example, 23:00:00 plus 2 hours gives 90000 seconds, so the result is 1
					// day. The time wraps to 01:00:00, or clamps to 23:59:59 when bWrap is false.
					retVal = (int) (lTime / (long) SECONDS_PER_DAY);
					if(bWrap == false){ lTime = 86399L; }
					else{ lTime -= (long) (retVal*SECONDS_PER_DAY); }
				}
				setValue(lTime);
				return(retVal);

	 }
	 
	 /**
	  * The hour pattern is the text of the locale's no-seconds time format before its first ':',
	  * so that format must contain a ':'. A format starting with 'H' yields 24 labels; any other
	  * yields 12 labels, built from hours 0 to 11. The loop uses the temporary time's m_hour field
	  * as its counter.
	  */
	 public final String[]   getClockHours() {
		CSSTime tmpTime = new CSSTime(0,0,0);
		String sFormat = getLocale().getProfile(CSSConsts.LOCAL_TIME_NOSEC_FORMAT);
		String[] saClockStrings;
		
		// only the hour part of the time format is used
		if(sFormat.charAt(0) == 'H')
		{
		  sFormat = sFormat.substring(0, sFormat.indexOf(':'));
		  saClockStrings = new String[24];
		  for(tmpTime.m_hour=0; tmpTime.m_hour < 24; tmpTime.m_hour++) {
		  	saClockStrings[tmpTime.m_hour] = tmpTime.getAsFormattedString(sFormat);
		  }
		}
		else
		{
		  sFormat = sFormat.substring(0, sFormat.indexOf(':'));
		  saClockStrings = new String[12];
		  for(tmpTime.m_hour=0; tmpTime.m_hour < 12; tmpTime.m_hour++) {
		  	saClockStrings[tmpTime.m_hour] = tmpTime.getAsFormattedString(sFormat);
		  }
		}
		return(saClockStrings);
	}

	 /**
	  * A 24-hour format, one that starts with 'H', gives two empty strings. Any other format gives
	  * the locale's AM and PM profile entries.
	  */
	 public final String[] getAmPmStrings()
	 {
	 	String[] saAmPm = new String[2];
	 	CSSLocale cssLoc = getLocale();
	 	String s = cssLoc.getProfile(CSSConsts.LOCAL_TIME_NOSEC_FORMAT);
	 	// ignore am/pm time strings
	 	if(s.charAt(0) == 'H'){
	 	   saAmPm[0] = "";
	 	   saAmPm[1] = "";
	 	}else{
	 	   saAmPm[0] = cssLoc.getProfile(CSSConsts.LOCAL_TIME_AM);
	 	   saAmPm[1] = cssLoc.getProfile(CSSConsts.LOCAL_TIME_PM);
	 	}
	 	return(saAmPm);
	 }
	 
	 public final String getSeparatorString(){
	 	return(getLocale().getProfile(CSSConsts.LOCAL_TIME_SEPARATOR));
	 }
}
