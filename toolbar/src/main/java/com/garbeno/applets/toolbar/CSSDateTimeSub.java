/*
 * Holds a calendar date and a time of day as separate year, month, day, hour, minute and second
 * fields, plus a running day number and a null flag for an unset or invalid value. Setters that
 * change year, month or day call dateToJulian to refresh the day number. addDays works the other
 * way: it moves the day number and calls julianToDate to rebuild the fields, so both views stay in
 * step and compare can order by day number first. Text in m/d/y h:m:s form goes through
 * setAsString, which reads numbers via getNextInt inside parseDate and parseTime and then calls
 * setDateTime. Time arithmetic carries whole days into addDays.
 */
package com.garbeno.applets.toolbar;

import com.garbeno.common.shared.CSSStringRef;
import com.garbeno.common.shared.CSSUtilities;

import java.util.Calendar;
import java.util.Date;

public class CSSDateTimeSub extends Date 
{
   /**
    * Used by addTime to carry seconds over into whole days.
    */
   static public int SECONDS_PER_DAY = 86400;

   /**
    * Every field keeps its Java default: the value is not null, and year, month, day and day
    * number are all zero.
    */
   public CSSDateTimeSub(){
   }
   
 
  


  /**
   * An empty string gives a null value. Non-empty text that fails to parse clears the null flag
   * and leaves the fields at their zero defaults.
   */
  public CSSDateTimeSub (String value)
  {
    setValue(value);
  }
  

  /**
   * An out-of-range month or a non-positive day makes the value null and skips the time. A day
   * past the end of the month is clamped, e.g. (2001, 2, 30, ...) gives 28 February.
   */
  public CSSDateTimeSub (int year,int month,int day,int hour,int minute,int second)
  {
    setDateTime(year, month, day, hour, minute, second);
  }
    
  

 
    /**
     * Returns negative, zero or positive, ordering by day number and then by hour, minute and
     * second. A null value sorts after a set one and two nulls compare equal, e.g. null against a
     * set value gives 1 - 0 = 1. This relies on m_julian being current, which the date setters
     * maintain through dateToJulian.
     */
    public int          compare(CSSDateTimeSub rhs,boolean bDateOnly){
            if (this.m_bNull || rhs.m_bNull)
                return(m_bNull?1:0) - (rhs.m_bNull?1:0);

            int cmp=0;	
            // The day number alone decides the result when the dates differ; the time fields only
            // break ties.
            if (this.m_julian> rhs.m_julian )
                    cmp=1;	
            else if (this.m_julian < rhs.m_julian )
                    cmp=-1;			
            else {
                            if (this.m_hour> rhs.m_hour )
                                    cmp=1;		
                            else if (this.m_hour< rhs.m_hour)
                                    cmp=-1;	
                            else if (this.m_minute > rhs.m_minute)
                                    cmp=1;	
                            else if (this.m_minute< rhs.m_minute)
                                    cmp=-1;
                            else if (this.m_second> rhs.m_second   )
                                    cmp=1;		
                            else if (this.m_second < rhs.m_second)
                                    cmp=-1;			
            }


           return cmp;
   }

  /**
   * Zeroes every date and time field, including the day number; the null flag keeps its value.
   */
  public void    init (){
				m_year          = 0;         
				m_month         =0;        
				m_day           =0;        
				m_julian        =0;   
				m_hour          =0;      
				m_minute        =0;       
				m_second        =0;       
    
   }
	

  /**
   * Moves the day number and rebuilds year, month and day from it, so month and year boundaries
   * roll over correctly; the time of day is unchanged. E.g. 31 Dec 1999 plus 1 gives 1 Jan 2000.
   */
  public final void    addDays (int days){
               if (days!=0){
                    this.m_julian+=days;
                    julianToDate();
               }
  }

  /**
   * Shifts the month and carries into the year, then clamps the day and recomputes the day number.
   * So 31 January plus one month gives 28 or 29 February.
   */
  public final void    addMonths (int months){
					if (months!=0){
								m_month += months;
								// Brings a month outside 1..12 back into range. Java division
								// truncates toward zero, so below 1 needs the extra -1. E.g. month
								// -1: years = 0 - 1 = -1, and the month becomes -1 + 12 = 11 of
								// the previous year. Month 13: years = 12 / 12 = 1, and the month
								// becomes 1.
								if(m_month  < 1 || m_month  > 12)
								{
												 int years;
												if(m_month < 1)
																years= (m_month / 12) - 1;
												else
																years= (m_month - 1) / 12;
												 this.m_year+= years;
												m_month -= years * 12;
								}
								// Must come after the normalisation, because getDaysInMonth reads
								// the corrected month and year.
								m_day = Math.min(m_day, getDaysInMonth());
								dateToJulian();
					}
        }

     
  /**
   * Adds an offset to the time of day and carries whole days into the date through addDays, so the
   * hour, minute and second end in their normal ranges.
   */
  public final void    addTime (int hours, int mins,  int secs){
                    long deltaDays,seconds;
					if (hours != 0 || mins != 0 || secs != 0)
					{
									// Totals the new time as seconds since midnight, in long
									// arithmetic, before the days are split back out.
									seconds= ((long)this.m_hour + hours) * 60L * 60L + ((long)this.m_minute+ mins) * 60L+((long) this.m_second+ secs);
									// Floor division by a day. Truncating division would round
									// negative totals toward zero, so (seconds + 1) / 86400 - 1 is
									// used instead. E.g. 00:00:00 minus 1 second gives seconds =
									// -1 and deltaDays = -1; seconds becomes 86399, which is
									// 23:59:59 on the previous day.
									if(seconds < 0L){
													deltaDays = ((seconds + 1L) / (long)SECONDS_PER_DAY) - 1L;
                                    }
									else
												if(seconds >= (long)SECONDS_PER_DAY)
															deltaDays = seconds / (long)SECONDS_PER_DAY;
												else
															deltaDays = 0L;
									// The remainder now lies in 0..86399. E.g. 23:00 plus 2 hours
									// is 90000 seconds: one day is carried and 3600 seconds
									// remain, giving 01:00:00.
									seconds -= deltaDays * (long)SECONDS_PER_DAY;
									// addDays needs m_julian to match the current date before it
									// moves it.
									addDays((int)deltaDays);
									m_hour = (int)seconds / 3600;
									seconds %= 3600L;
									m_minute =(int) seconds / 60;
									seconds %= 60L;
									this.m_second =(int) seconds;
                    }
  }

  /**
   * Shifts the year and clamps the day, so 29 February 2000 plus one year becomes 28 February
   * 2001.
   */
  public final void    addYears (int years) {
					if (years!=0){
									m_year+=years;
									m_day = Math.min(m_day, getDaysInMonth());
									dateToJulian();
					}
   }

  public final int    getDay (){
                    return m_day;
   }

  public final int    getHour (){
            return m_hour;
   }

  public final int    getMinute (){
                   return m_minute;
   }

  public final int    getMonth (){
                    return m_month;
   }

  public final int    getSecond (){
                   return m_second;
   }

  public final int    getYear (){
                   return m_year;
   }

  /**
   * Applies the Gregorian rule in order: divisible by 4 is a leap year, except centuries, except
   * multiples of 400. So 1900 is not a leap year and 2000 is.
   */
  public final boolean    isLeapYear (){
            		boolean leapYear = false;
                    if (m_year % 4 == 0)
                        leapYear = true;
                    if (m_year % 100 == 0)
                        leapYear = false;
                    if (m_year % 400 == 0)
                        leapYear = true;

                    return leapYear;
   }

   /**
    * Calendar.MONTH counts from 0, hence the +1. dateToJulian reads only year, month and day, so
    * it can run before the time fields are filled.
    */
   public final void    setToNow(){
                    Calendar myDT = Calendar.getInstance();
                    m_bNull=false;
                    m_year=myDT.get(Calendar.YEAR);
                    m_month=myDT.get(Calendar.MONTH) + 1;
                    m_day=myDT.get(Calendar.DAY_OF_MONTH);
                    dateToJulian();
                    m_hour=myDT.get(Calendar.HOUR_OF_DAY);
                    m_minute=myDT.get(Calendar.MINUTE);
                    m_second=myDT.get(Calendar.SECOND);
  }

  /**
   * Also overwrites the time of day, since it delegates to setToNow.
   */
  public final void    setToToday (){
                    setToNow();
 }

  /**
   * The time is applied only when the date is valid. An invalid date sets the null flag and leaves
   * the old time fields in place.
   */
  public final void    setDateTime (int year,int month,int day,int hour,int minute,int second){
                    setDate(year, month, day);
					if (!m_bNull)
						setTime(hour, minute, second);
  }

  /**
   * Index 0 of nDaysInMonth holds the leap-year February length, and months 1..12 index the table
   * directly. So m_month must be in 1..12.
   */
  public final int    getDaysInMonth (){
            int days;
			if(m_month == 2 && isLeapYear())
						days = nDaysInMonth[0];
			else
						days = nDaysInMonth[m_month];
	        return days;
 }

  /**
   * Only month and day are range-checked; any year is accepted.
   */
  public final void    setDate (int year,int month,int day){
					if (month < 1 || month > 12 || day < 1)
									this.m_bNull=true;
					else
							{
									m_bNull=false;
									m_year = year;
									m_month = month;
									// m_month must already be set here, because getDaysInMonth
									// reads it. The clamp turns 31 April into 30 April.
									m_day = Math.min(day, getDaysInMonth());
									dateToJulian();
							}
 }

  /**
   * Any part out of range makes the whole value null. If a null value receives a valid time,
   * setToNow first supplies today's date, so the result is a complete date and time.
   */
  public final void    setTime (int hour,int minute,int second){
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59)
							m_bNull=true;
			else
			{
						if (this.m_bNull)
									setToNow(); // set date to default value first
						m_bNull=false;
						m_hour = hour;
						m_minute= minute;
						m_second=   second;
			}

  }

  public void    setValue (String val){
    setAsString(val);
  }

  /**
   * Copies every field, including the null flag and day number, so nothing needs recomputing.
   */
  public final void      setValue (CSSDateTimeSub val){
   
            m_bNull=val.m_bNull;
            m_year=val.m_year;
            m_month=val.m_month;
            m_day=val.m_day;
            m_julian=val.m_julian;
            m_hour=val.m_hour;
            m_minute=val.m_minute;
            m_second=val.m_second;
    }

     /*
        Sets the date and time from a string

        Format: m/d/y h:m:s  (either the date or the time part may be left out;
        without a date part the current date is used)

        if year is in 00-99 range then adjust year as follows:
            if year>=50 then year+=1900 else year+=2000
    */
     public void    setAsString (String strDate){
                int m,d,y,hr=0,min=0,sec=0;
                int i=0;

                // An empty string marks the value null and zeroes all fields. Any other string
                // clears the null flag before parsing, so a failed parse returns early with the
                // flag cleared and the previous fields kept.
                if (strDate.length()==0)
                    this.m_bNull=true;
                else
	                m_bNull=false;
                
                if (this.m_bNull){
                    m_year=m_month=m_day=m_hour=m_minute=m_second=0;
                    m_julian=0;
                    return;
                }

                
                //
                // assume US locale form
                //
                m = d = y = hr = min = sec = 0;
                boolean bHasDate = false;
                boolean bHasTime = false;

                // retrieve the date part and error exit if invalid
                int[] m_ref=new int[1];
		// One-element arrays act as out parameters. parseDate, parseTime and getNextInt all
		// advance the shared position i_ref.
		int[]  d_ref=new int[1];
			int[]  y_ref=new int[1];
				int[]  hr_ref=new int[1];
			int[]  min_ref=new int[1];
				int[]  sec_ref=new int[1];
				int[]  i_ref=new int[1];
                
                
                // Without a slash the date part defaults to today.
                if (strDate.indexOf('/') != -1)
                {
                    // E.g. "12/5/99 10:00:00" gives month 12, day 5 and year 1999, and leaves the
                    // position on the space before the time.
                    if (!parseDate(strDate, i_ref,y_ref,m_ref,d_ref))
                        return;
			// hr, min and sec copied here are still zero; the time part below sets them.
			m=m_ref[0];d=d_ref[0];y=y_ref[0];hr=hr_ref[0];min=min_ref[0];sec=sec_ref[0];i=i_ref[0];
                    bHasDate = true;
                }

                else
                {
                    // A string without a slash is read as a time only, e.g. "10:30:15" keeps
                    // today's date.
                    CSSDateTimeSub today = new CSSDateTimeSub();
                    today.setToNow();
                    y = today.m_year;
                    m = today.m_month;
                    d = today.m_day;
                }
                // retrieve the time part and error exit if invalid
                if (i < strDate.length() && strDate.substring(i).indexOf(':') != -1)
                {
                    // parseTime resumes from the shared position, skips the space, and succeeds
                    // only if the time ends the string.
                    if (!parseTime(strDate, i_ref,hr_ref, min_ref, sec_ref))
                        return;
			hr=hr_ref[0];min=min_ref[0];sec=sec_ref[0];i=i_ref[0];
                    bHasTime = true;
                }

                // if we got through everything and didn't parse the whole string then error
                if (i != strDate.length() || !bHasDate && !bHasTime)
                    return;
    

                // Reached only when the whole string was consumed. setDateTime then checks the
                // ranges, so "13/1/2000" parses but becomes null.
                setDateTime(y, m, d, hr, min, sec);
                return;
            }


     public boolean     isNull(){
                        return m_bNull;
    }

        /**
        * Converts a date to it's Julian date equivalent
        **/
     protected final void    dateToJulian (){
            // For years up to 0, a below is negative and casting 365.25 * a to long truncates toward zero.
            // Subtracting 0.75 makes that cast match floor(365.25 * a).
            double gg=(m_year<= 0 ? 0.75:0.0);
            double u = this.m_day;
            long a, b, c = 0;
            a = m_year;
            b = m_month;
            // January and February count as months 13 and 14 of the previous year, so any leap day
            // falls at the end of the counting year.
            if(b <= 2) {
                a--;
                b += 12;
            }
            // Packs the shifted year, month and day into one yyyymmdd-style number, which is
            // compared with 15821015 in the same form to decide on the century correction.
            double dtDate=(double)a;
            dtDate*=10000.0;
            dtDate+=b* 100.0;
            dtDate+=u;
            double gjd=dtDate;
            gjd=Math.floor(gjd);
  // check for Gregorian calendar
            if(gjd >= 15821015.0) {
                // c is the century correction 2 - a/100 + a/400, with a/400 written as (a/100)/4.
                // E.g. a = 2000 gives 2 - 20 + 5 = -13.
                long aaa = a / 100;
                c = 2 - aaa + aaa / 4;
            }
            dtDate=(365.25 * (double)a - gg);
            dtDate=(double)(long)dtDate;
            double JD=dtDate;
            dtDate=(30.6001 * (double)(b + 1));
            dtDate=Math.floor(dtDate);
    
            // Worked example for 1 March 2000: 365.25 * 2000 = 730500, floor(30.6001 * 4) = 122,
            // and adding day 1, 1720995 and c = -13 gives 2451605.
            JD+=dtDate;
            JD+=u;
            JD+=1720995.0;
            JD+=c;
            this.m_julian=(long)JD;
            
        }

  
  /**
   * Skips non-digits from pos, then reads at most nNumChars digits and leaves pos just after them,
   * with the digit text in strResult. Callers check the length of that text to tell an empty read
   * from a real number. E.g. "12/05" from 0 with a limit of 2 returns 12 and leaves pos on the
   * slash.
   */
  protected  static final   int    getNextInt (String strString,int[] pos, CSSStringRef strResult,int nNumChars){
                // skip over any non-numeric characters
                while (pos[0] < strString.length() && !Character.isDigit(strString.charAt(pos[0])))
                    pos[0]++;
                int nStart = pos[0];
                for(int i = 0; i < nNumChars && pos[0] < strString.length() &&
				Character.isDigit(strString.charAt(pos[0])); i++)
                    pos[0]++;
                String strValue = strString.substring(nStart,pos[0]);
                strResult.setValue(strValue);
                return CSSUtilities.atoi(strValue);


  }
  
  
  /**
   * Inverse of dateToJulian. Below 2299161 no century correction is applied; from there on it is
   * added back first. For 2451605: tb = 16, b = 2451618, tc = 6716, td = 2453019 and te = 4,
   * giving day 123 - 122 = 1, month 3 and year 2000.
   */
  protected final void    julianToDate (){
                    long b;
                    if(m_julian < 2299161L)
                        b = m_julian;
                    else
                    {
                        long tb = (long)((m_julian - 1867216.25) / 36524.25);
                        b = m_julian + tb +(long) 1 - (tb / 4L);
                    }
                    long tb = b + (long) 1524;
                    long tc = (long)(((double)tb - 122.1) / 365.25);
                    long td = (long)(365.25 * (double)tc);
                    long te = (long)((double)(tb - td) / 30.6001);
                    this.m_day =(int)( (tb - td) - (long)(30.6001 * (double)te));
                    // te values of 14 and 15 are January and February, which belong to the
                    // following calendar year. That is why months up to 2 subtract 4715 instead of
                    // 4716.
                    this.m_month =(int)(te >= (long)14? te- (long)13 : te - 1L);
                    this.m_year = (int)(this.m_month > 2? tc - (long)4716 : tc - (long)4715);	
      }
  
  
  
  /**
   * Reads month and day of up to two digits and a year of two or four digits, each separated by
   * '/'. The year must end the string or be followed by a space. Two-digit years 50..99 map to the
   * 1900s and 00..49 to the 2000s, e.g. 49 becomes 2049. A one- or three-digit year fails.
   */
  protected final boolean    parseDate (String strString, int[] pos,  int[] y,  int[] m,  int[] d){
                boolean bOk = false;

                CSSStringRef strTemp=new CSSStringRef();
                
                m[0] = getNextInt(strString, pos,strTemp,2);
                if(strTemp.toString().length() != 0 && pos[0] < strString.length() && strString.charAt(pos[0]) == '/')
                {
                    d[0] = getNextInt(strString, pos,strTemp,2);
                    if(strTemp.toString().length() != 0 && pos[0] < strString.length() && strString.charAt(pos[0]) == '/')
                    {
                        y[0] = getNextInt(strString, pos,strTemp,4);
                        if((strTemp.toString().length() == 2 || strTemp.toString().length() == 4) && (pos[0] == strString.length() || strString.charAt(pos[0]) == ' '))
                        {
                            if(strTemp.toString().length() == 2)
                                y[0] += y[0] >= 50 ? 1900 : 2000;
                            bOk = true;
                        }
                    }
                }
                return bOk;
            }

        /**
        * hh:mm:ss
        **/
     protected final boolean   parseTime (String strString,  int[] pos,  int[] hr,   int[] min,   int[] sec){
                // All three parts are required, so "10:30" fails, and the seconds must end the
                // string. No range check happens here; setTime does that.
                boolean bOk = false;

                CSSStringRef strTemp=new CSSStringRef();

                hr[0] = getNextInt(strString, pos,strTemp,2);
                if(strTemp.toString().length() != 0 && pos[0] < strString.length() && strString.charAt(pos[0]) == ':')
                {
                    min[0] = getNextInt(strString, pos,strTemp,2);
                    if(strTemp.toString().length() != 0 && pos[0] < strString.length() && strString.charAt(pos[0]) == ':')
                    {
                        sec[0] = getNextInt(strString, pos,strTemp,2);
                        bOk = pos[0] == strString.length();
                    }
                }
                return bOk;
            }

   
        
    


/**
 * True when the value is unset or the last setter received an out-of-range date or time.
 */
private boolean    m_bNull;
protected int          m_year;
protected   int          m_month;
protected  int          m_day;
/**
 * Day count kept in step with year, month and day; compare and addDays use it.
 */
protected long          m_julian;
protected   int          m_hour;
protected   int          m_minute;
protected   int          m_second;
/**
 * Index 0 is the leap-year February; indexes 1..12 are January to December in a common year.
 */
static protected final int [] nDaysInMonth = {29, 31,  28,  31,  30, 31,  30, 31,  31, 30, 31,  30, 31};
}
