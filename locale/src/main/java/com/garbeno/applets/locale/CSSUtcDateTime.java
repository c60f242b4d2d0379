package com.garbeno.applets.locale;

//##############################################################################################################
public class CSSUtcDateTime extends CSSDateTime
{ 
	// ***************** public functions ********************************************************** 
	public int getDataType() { return(CSSConsts.FieldDataType.DTYPE_UTCDATETIME); }

	/**
	 * With bTwoAdjust, the from-zone offset is removed and the current zone's is added. Otherwise
	 * the current offset is removed and the from-zone's is added.
	 */
	public void adjustForTimeZone(String from, boolean bTwoAdjust)
	{
		CSSLocale cssLocale = getLocale();
		if(m_bNull == true){ return; } // !!! nothing to do here
		
		// adjusts only when a 'from' zone is specified
		if(from != null && !from.equals(""))
		{
		  if(bTwoAdjust == true)
		  {
			 addTime(0, -cssLocale.getUtcOffset(from, true), 0);  // remove from-TZ's utc offset to get UTC
			 addTime(0, cssLocale.getUtcOffset("", false), 0); // add to-TZ's utc offset
		  }
		  else
		  {									// overwrite current TZ's offset with the from/This zone offset
			 addTime(0, -cssLocale.getUtcOffset("", true), 0); // remove the current UTC offset
			 addTime(0, cssLocale.getUtcOffset(from, false), 0);   // add the to-zone utc
		  }
	   }
	}

    public String   getAsUtcString()
    			    {  	CSSLocale cssLocal = getLocale();
    		  	 	    // A copy is shifted, so the object's own value stays as it is.
    		  	 	    CSSDateTime utc = new CSSDateTime(); utc.setValue(this);
    		  	 	    if(m_bNull == false){ utc.addTime(0, -cssLocal.getUtcOffset("", true), 0); }
						return(utc.getAsString());
    		  		}
    public void     setAsUtcString(String aVal) throws CSSException
    				{
	    				CSSLocale cssLocal = getLocale();
    				  	try{ setAsString(aVal); }
    				  	catch(CSSException e){ setError(true); throw e; }
    				  	if(m_bNull == false){ addTime(0, cssLocal.getUtcOffset("", false), 0); }
    				  	return; 
				    }

    public final void    setValue(CSSUtcDateTime aVal)
    { 
    	super.setValue(aVal);
    }
    
}
