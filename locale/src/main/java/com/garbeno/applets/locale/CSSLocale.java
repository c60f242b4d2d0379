package com.garbeno.applets.locale;

import com.garbeno.common.shared.CSSBaseJavaApplet;
import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSStringRef;
import com.garbeno.common.shared.CSSUtilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to format data into correct intl format.
 */
public final class CSSLocale extends CSSBaseJavaApplet {
    
    /**
     * True until the locale info has been loaded.
     */
    private boolean m_bPreLoadLocale = true;

    private CSSPropertySetEx m_profile = null;

    private CSSPropertySetEx m_dayOfWeek = null;

    private CSSPropertySetEx m_month = null;

    private CSSPropertySetEx m_getPhoneFormat = null;

    protected Hashtable m_currData;

    protected String m_currency;

    private CSSPropertySetEx m_getCurrencyData = null;

    protected int m_phoneCountry;

    protected int m_phoneCountryMaxLen;

    protected Hashtable m_phoneFormat;

    private CSSPropertySetEx m_getLocalString = null;

    private String m_ownServiceName = "SWE Locale Service";

    private String m_currencyCode;
    
    protected Hashtable m_timezoneOffsets;
    
    protected Hashtable m_LocalString;
    
    private String m_dateFormat = null;
    
    private String m_timeFormat = null;

    private String m_timeZoneList = null;

    private String m_timeZoneName = null;

    private int m_utcOffset = 0;

    private String m_errCode = null;

    // User-defined currency code and exchange date used for currency values.
    private String m_currCode = null;

    private String m_exchDate = null;

    private int m_scale = 0;
        

    /**
     * Empty maps mean "not yet loaded". Each loader tests isEmpty before fetching.
     */
    public CSSLocale() {
        super();
        m_currData = new Hashtable();
        m_currency = "";
        m_phoneCountry = 0;
        m_phoneCountryMaxLen = 0;
        m_phoneFormat = new Hashtable();
        m_currencyCode = "";
        m_timezoneOffsets = new Hashtable();
        m_LocalString = new Hashtable();
        CSSDatum.setLocale(this);
    }

    /**
     * Loads currency data from the service if it is not already cached.
     */
    public String getFuncCurrCode() {
        m_getCurrencyData = getData("GetCurrencyData", m_getCurrencyData);
        return m_getCurrencyData.getProperty("currencyCode");
    }

    /**
     * Converts passed in unformatted value into a formatted value.
     * @param locDatumType a string representation of the internal datum type to process.
     * @param unformattedValue unformatted value in a string representation.
     * @param format the requested format.
     * @return The value in its locale formatted state (if applicable) or <code>null</code>.
     */
    public String FormattedToString(final String locDatumType, final String unformattedValue, final String format) {
        // Every public formatting call first makes sure the locale data is loaded, and this also
        // resets m_errCode to "OK". HasErrorMsg therefore reports only failures since the latest
        // call.
        PreLoadLocale();
        try {
            CSSDatum datum = getDatum(locDatumType);
            if (datum != null) {
                datum.setAsFormattedString(unformattedValue, format);
                return datum.getAsString();
            }
        } catch (final Exception ex) {
            // Returns null here, and also without setting an error code when the datum type is
            // unknown.
            m_errCode = "LocaleErrFormattedToString";
        }
        return null;
    }
    
    /**
     * Converts passed in unformatted value into a formatted value.
     * @param locDatumType a string representation of the internal datum type to process.
     * @param string a string representation of the internal datum type to process.
     * @param format the requested format.
     * @return The value in its locale formatted state (if applicable) or <code>null</code>.
     */
    public String StringToFormatted(final String locDatumType, final String string, final String format) {
        PreLoadLocale();
        try {
            final CSSDatum datum = getDatum(locDatumType);
            if (datum != null) {
                datum.setAsString(string);
                return datum.getAsFormattedString(format);
            }
        } catch (final Exception ex) {
            m_errCode = "LocaleErrStringToFormatted";
        }
        return null;
    }

    public String StringToFormattedConv(final String locDatumType, final String string, final String format) {
        PreLoadLocale();
        try {
            final CSSDatum datum = getDatum(locDatumType);

			if (datum != null) {
				// The currency is set to the default m_currency before the string is parsed.
				// m_currCode and m_exchDate are applied only afterwards, so they replace what
				// getDatum set.
				if (locDatumType.equalsIgnoreCase("Currency")) {
					// Called only for its side effect of loading currency data and m_currency. The
					// returned entry is ignored.
					getCurrency("");
					((CSSCurrency)datum).setCurrency(m_currency);
					datum.setAsString(string);
					if (m_exchDate != null) {
						((CSSCurrency)datum).setExchangeDate(new CSSDate(m_exchDate));
					}
					if (m_currCode != null) {
						((CSSCurrency)datum).setCurrency(m_currCode);
					}
				} else {				
					datum.setAsString(string);
				}
				return datum.getAsFormattedString(format);
			}
		} catch (final Exception ex) {
			m_errCode = "LocaleErrStringToFormatted";
		}
		return null;
    }


    /**
     * Applies to currency datums created after this call. null brings back the functional
     * currency.
     */
    public synchronized void setCurrencyCode(String currencyCode)
    {
	    m_currCode = currencyCode;
    }

    /**
     * Applies to currency datums created after this call. null means no exchange date is set.
     */
    public synchronized void setExchDate(String date)
    {
	    m_exchDate = date;
    }

    /**
     * Converts passed in unformatted value into a formatted value.
     * @param dateString a string representation of the internal datum type to process.
     * @param timeZone a string representation of the internal datum type to process.
     * @param format the requested format.
     * @return The value in its locale formatted state (if applicable) or <code>null</code>.
     */
    public String getStringFromDateTime(final String dateString, final String timeZone, final String format) {
        PreLoadLocale();
        try {
            final CSSDatum datum = getDatum("UtcDateTime");
            if (datum != null) {
            	datum.setAsFormattedString(dateString, null);
            	((CSSUtcDateTime) datum).adjustForTimeZone(timeZone, false);
                return datum.getAsFormattedString(format);
            }
        } catch (final Exception ex) {}
        return null;
    }

    public synchronized String getDateFormat() {
        PreLoadLocale();
        CSSDatum datum = getDatum("Date");
        if (datum != null)
        {
            // returns the format string. i.e mm/dd/yy
            if (m_dateFormat == null)
			{
                m_dateFormat = datum.getFormat();
			}
            return m_dateFormat;
        }
        return null;
    }

    public synchronized String getTimeFormat() {
        PreLoadLocale();
        CSSDatum datum = getDatum("Time");
        if (datum != null)
        {
            // returns the format string. i.e. HH:mi:ss
            if (m_timeFormat == null)
			{
                m_timeFormat = datum.getFormat();
			}
            return m_timeFormat;
        }
        return null;
    }

    /**
     * Returns the time zone list.
     * @return the time zone list.
     */
    public synchronized String getTimeZoneList() 
    {
		try {

        if (m_timeZoneList == null)
			{
				CSSPropertySetEx inputps = new CSSPropertySetEx();
				CSSPropertySetEx outputps = new CSSPropertySetEx();
					
				inputps.setProperty("SWEJI", "false");
				invokeMethod( m_ownServiceName, "GetTimeZoneList", inputps, outputps );
				// The list is fetched once and then cached for the life of this object.
				m_timeZoneList= ( ( CSSPropertySetEx )(outputps.enumChildren( "ResultSet" ).nextElement()) ) .getProperty( "TimeZoneList" );
			}
        return m_timeZoneList ;

		} catch (Exception e) 
			{
				return null;
			}

    }

    /**
     * Returns the time zone name.
     * @return the time zone name.
     */
    public synchronized String getTimeZoneName() 
    {
		try {

        if (m_timeZoneName == null)
			{
				CSSPropertySetEx inputps = new CSSPropertySetEx();
				CSSPropertySetEx outputps = new CSSPropertySetEx();
					
				inputps.setProperty("SWEJI", "false");
				invokeMethod( m_ownServiceName, "GetTimeZoneName", inputps, outputps );
				// Fetched once and cached. Any failure returns null and leaves the cache empty, so
				// the next call tries again.
				m_timeZoneName= ( ( CSSPropertySetEx )(outputps.enumChildren( "ResultSet" ).nextElement()) ) .getProperty( "TimeZoneName" );
			}
        return m_timeZoneName;

		} catch (Exception e) 
			{
				return null;
			}

    }

	     /**
     * Returns the utc offset.
     * @return the utc offset.
     */
		public synchronized int getUtcOffset(final String TimeZoneName, final boolean bLocal) 
		{
			try {

        String bLocalS= "0";
				if (TimeZoneName != null)
				{
					if (bLocal)
					{
                        bLocalS = "1";
                    }
                    
                    StringBuffer bufZoneKey = new StringBuffer();
                    bufZoneKey.append(TimeZoneName);
                    bufZoneKey.append(":");
                    bufZoneKey.append(bLocalS);
                    String zoneKey = bufZoneKey.toString();

                    String UtcOffsetS;

						if (!m_timezoneOffsets.isEmpty()) 
						{
                            UtcOffsetS = (String) m_timezoneOffsets.get(zoneKey);
							if (UtcOffsetS != null) 
							{
                                // The cached string was parsed before it was stored, so it is
                                // known to be a valid integer.
                                m_utcOffset = Integer.valueOf(UtcOffsetS).intValue();
								return m_utcOffset;
							}
						}

						//Otherwise make a request to the server for the offset.
						CSSPropertySetEx inputps = new CSSPropertySetEx();
						CSSPropertySetEx outputps = new CSSPropertySetEx();
					
					
						inputps.setProperty("SWEJI", "false");
						inputps.setProperty("TimeZoneName", TimeZoneName);
						inputps.setProperty("bLocal", bLocalS);

						// Send Invoke Method 
						invokeMethod( m_ownServiceName, "GetUtcOffset", inputps, outputps );
						UtcOffsetS = ( ( CSSPropertySetEx )(outputps.enumChildren( "ResultSet" ).nextElement()) ) .getProperty( "UtcOffset" );
                        m_utcOffset = Integer.valueOf(UtcOffsetS).intValue();
                        // The offset is stored only after it parses, so a bad value is never
                        // cached.
                        m_timezoneOffsets.put(zoneKey, UtcOffsetS);
                    }
                return m_utcOffset;
                
			} catch (Exception e) 
				{
					return 0;
				}
	
		}

    /**
     * Compare strValue1 with strValue2.
     * @param locDatumType
     *        datum type of the values
     * @param strValue1
     *        first value to be compared
     * @param strValue2
     *        2nd value to be compared
     * @param ignorCase
     *        if true, ignore case
     * @return the comparison result of the datum type,
     *         or -1 if locDatumType is not valid or an error occurs
     */
    public int compare( final String locDatumType, final String strValue1, final String strValue2, final boolean ignorCase ) {
        PreLoadLocale();
        try {
            final CSSDatum datum1 = getDatum( locDatumType );
            // Two separate datums are needed because each one holds its own value. -1 is also
            // returned on error, which looks the same as "less than".
            final CSSDatum datum2 = getDatum( locDatumType );

            if ( datum1 != null && datum2 != null ) {
                datum1.setAsString( strValue1 );
                datum2.setAsString( strValue2 );
                return datum1.compare( datum2 , ignorCase );
            }
        } catch ( final Exception ex ) {}
        return -1;
    }   


    public boolean HasErrorMsg()
    {
	    return ( ( m_errCode != null ) && !(m_errCode.equals( "OK" )) );
    }

    public String GetErrorCode()
    {
	    return m_errCode;
    }



    /**
     * The first call loads every currency entry into m_currData. Later calls are plain lookups by
     * code. The result is null for an unknown code.
     */
    public synchronized CSSCurrData getCurrency(String currencyCode ) {
        String key, symbol, stdScale, extScale, minAcctUnit, bEuro;
        Enumeration e;
        CSSCurrData currData=null;
        
        if (m_currData.isEmpty()) {
            CSSNumber number = new CSSNumber();
            CSSPropertySetEx child;

            try {
                m_getCurrencyData = getData("GetCurrencyData", m_getCurrencyData);
                m_currency = m_getCurrencyData.getProperty("currencyCode");

                if (m_currency != null) {
                    e = m_getCurrencyData.enumChildren();

                    while (e.hasMoreElements()) {
                        currData = new CSSCurrData();
                        child = (CSSPropertySetEx)e.nextElement();
                        key = child.getProperty("code");

                        symbol = child.getProperty("symbol");
                        // A child missing any of the five properties stops the whole loop. Entries
                        // read before it are kept, and it and all later children are dropped.
                        if (symbol == null) {
                            break;
                        }
                        currData.m_symbol = symbol;

                        stdScale = child.getProperty("stdScale");
                        if (stdScale == null) {
                            break;
                        }
                        currData.m_stdScale = CSSUtilities.atoi(stdScale);

                        extScale = child.getProperty("extScale");
                        if (extScale == null) {
                            break;
                        }
                        currData.m_extScale = CSSUtilities.atoi(extScale);

                        minAcctUnit = child.getProperty("minAcctUnit");
                        if (minAcctUnit == null) {
                            break;
                        }
                        number.setAsString(minAcctUnit);
                        currData.m_minAcctUnit = number.getValue();

                        bEuro = child.getProperty("bEuro");
                        if (bEuro == null) {
                            break;
                        }
                        currData.m_bEuro = CSSUtilities.atoi(bEuro) != 0;
                        m_currData.put(key, currData);
                        currData = null;
                    }
                }
            } catch (Exception ex) {}
            
            // To handle failure on this or subsequent calls.
            if (m_currData.isEmpty()) {
                m_currData.put("No Match", new CSSCurrData());
            }
        }
        return (CSSCurrData)m_currData.get(currencyCode);
    }

    /**
     * Get the localized string for the day of the week, in long format.
     * @param index The index of the day you want.
     * @return String for the given day.
     */
    public final String getDayOfWeek(final int index) {
        return getDayOfWeek(index, false);
    }

    /**
     * Get the localized string for the day of the week.
     * @param index The index of the day you want.
     * @param bShort true if you want short format, false otherwise.
     * @return String for the given day.
     */
    public String getDayOfWeek(final int index, final boolean bShort) {
        m_dayOfWeek = getData("DayOfWeek", m_dayOfWeek);
        StringBuffer buf = new StringBuffer();
        buf.append(new Integer(index).toString());
        buf.append(":");
        buf.append(bShort ? "1" : "0");

        return m_dayOfWeek.getProperty(buf.toString());
    }

    /**
     * Get the numeric date seperator.
     * @return The separator string.
     */
    public String getDispDateSeparator() {
        return getProfile(CSSConsts.LOCAL_DATE_SEPARATOR);
    }

    /**
     * Get the numeric decimal symbol.
     * @return String representing the decimal symbol.
     */
    public String getDispNumberDecimal() {
        return getProfile(CSSConsts.LOCAL_NUMBER_DECIMAL);
    }
    
    /**
     * Get the standard display scale for numbers.  Used for formatting a number
     * for presentation to the end-user.
     * @return the scale, or 2 if it can't be read.
     */
    public int getDispNumberScale() {
      try {
				// Falls back to 2 when the profile value is missing or not a number.
				return new Integer(getProfile(CSSConsts.LOCAL_NUMBER_SCALE)).intValue();
			}
			catch (Exception e) {
				return 2;
			}
    }

    /**
     * Get the numeric thousands separator.
     * @return The thousands separator string.
     */
    public String getDispNumberSeparator() {
        return getProfile(CSSConsts.LOCAL_NUMBER_SEPARATOR);
    }

    /**
     * Get the currency decimal symbol.
     * @return String representing the currency decimal symbol.
     */
    public String getDispCurrencyDecimal() {
        return getProfile(CSSConsts.LOCAL_CURRENCY_DECIMAL);
    }

    /**
     * Get the currency thousands separator.
     * @return The currency thousands separator string.
     */
    public String getDispCurrencySeparator() {
        return getProfile(CSSConsts.LOCAL_CURRENCY_SEPARATOR);
    }

    /**
     * Get the representation for 'AM' times.
     * @return The 'AM' representation string.
     */
    public String getDispTimeAM() {
        return getProfile(CSSConsts.LOCAL_TIME_AM);
    }

    /**
     * Get the representation for 'PM' times.
     * @return The 'PM' representation string.
     */
    public String getDispTimePM() {
        return getProfile(CSSConsts.LOCAL_TIME_PM);
    }

    /**
     * Get the time separator.
     * @return The character to use to separate HH:MM:SS
     */
    public String getDispTimeSeparator() {
        return getProfile(CSSConsts.LOCAL_TIME_SEPARATOR);
    }

    public double getExchangeRate(String src, String dest, CSSDate date) {
        double dExchangeRate = 1.0;
        CSSDate today = null;
        CSSDate tmpDate2 = null;
        CSSNumber number = null;
        CSSPropertySetEx child = null, inputps = null, outputps = null;
        CSSExchRate exchRate = null;
        Vector vector = null;
        String rate, date1;
        int i;
    
        // The rate is 1.0 when either code is empty, when both codes are the same, when the source
        // currency is unknown, or when the service gives no rate.
        if (CSSUtilities.isEmpty(src) || CSSUtilities.isEmpty(dest) || src.equalsIgnoreCase(dest)) {
            return dExchangeRate;
        }
    
        // Make a copy so the original is not altered
        today = new CSSDate(date);
    
        // A null date means today.
        if (today.isNull()) {
            today.setToToday();
        }
    
        // Attempt to locate in cache
        CSSCurrData tmpCCD = getCurrency(src);
        if (tmpCCD == null) {
            return dExchangeRate;
        }

        // m_exchData maps a destination code to a Vector of cached rates for that source currency.
        if ((tmpCCD.m_exchData == null) || ((vector = (Vector)tmpCCD.m_exchData.get(dest)) == null)) 
        {
            vector = new Vector();
            if (tmpCCD.m_exchData == null) tmpCCD.m_exchData = new Hashtable();
            tmpCCD.m_exchData.put(dest, vector);
        }
        // The scan relies on entries being kept in order. It stops at the first entry whose
        // m_date2 is before the wanted day, and that index i is where a new entry is inserted.
        for (i = 0; i < vector.size(); i++) 
        {
            exchRate = (CSSExchRate)vector.elementAt(i);
            if (today.getValue() > exchRate.m_date2)
            {
                // Cache miss.
                break;
            }
            // A hit needs m_date1 <= day <= m_date2.
            if (today.getValue() >= exchRate.m_date1) 
            {
                // Cache hit.
                return exchRate.m_rate;
            }
        }
    
        // Allocate needed temporary variables.
        // Note that errors here are considered non-fatal.
        try 
        {
            tmpDate2 = new CSSDate();
            number = new CSSNumber();

    
            // Invoke Service
            inputps = new CSSPropertySetEx();
            outputps = new CSSPropertySetEx();
    
            inputps.setProperty("from", src);
            inputps.setProperty("to", dest);
            inputps.setProperty("date", today.getAsString());
            inputps.setProperty("SWEJI", "false");
            
            invokeMethod(m_ownServiceName, "GetExchangeRate", inputps, outputps);
    
            child = (CSSPropertySetEx)(outputps.enumChildren("ResultSet").nextElement());
            rate = child.getProperty("rate");
            if (rate == null)
            {
                return dExchangeRate;
            }
    
            number.setAsString(rate);
            dExchangeRate = number.getValue();
    
            date1 = child.getProperty("date1");
            if (date1 == null)
            {
                return dExchangeRate;
            }
    
            number.setAsString(date1);
            tmpDate2.setValue((long) number.getValue());
    
            // Cache result.
            exchRate = new CSSExchRate();
            exchRate.m_date1 = tmpDate2.getValue();
            exchRate.m_date2 = today.getValue();
            exchRate.m_rate = dExchangeRate;
            vector.insertElementAt(exchRate, i);
        } 
        catch (Exception ex)
        {
            // Can't access number formatting routines. Rate can't
            // be retrieved because of wrong format.
            ;
        }
    
        return dExchangeRate;
    }

    /**
     * Get the localized string for the month, in long format.
     * @param index The index of the month you want.
     * @return String for the given month.
     */
    public final String getMonth(final int index) {
        return getMonth(index, false);
    }

    /**
     * Get the localized string for the month.
     * @param index The index of the month you want.
     * @param bShort true if you want short format, false otherwise.
     * @return String for the given month.
     */
    public String getMonth(final int index, final boolean bShort) {
        m_month = getData("Month", m_month);
        StringBuffer buf = new StringBuffer();
        buf.append(new Integer(index).toString());
        buf.append(":");
        buf.append(bShort ? "1" : "0");

        return m_month.getProperty(buf.toString());
    }

    public int getPhoneCountry() {
        try
        {
			// 0 when the profile value is missing or not a number.
			return (new Integer(getProfile(CSSConsts.LOCAL_PHONE_COUNTRY)).intValue());
        }
        catch( Exception e)
		{
			return 0;
		}
    }

    public String getLocalString( String key )
    {
		Enumeration e;
		try
		{
			// Every property of the result is copied once. If there are none, the copy repeats on
			// each call, but m_getLocalString stops the service from being asked again.
			if (m_LocalString.isEmpty()) 
			{
				m_getLocalString = getData("GetLocalString", m_getLocalString);

				e = m_getLocalString.enumProperties();

				while (e.hasMoreElements())
				{
					  String propName = (String) e.nextElement();

					  String value = m_getLocalString.getProperty(propName);
					  m_LocalString.put(propName, value);
				}			
			}

			return (String) m_LocalString.get(key);
		}
		catch( Exception e2 )
		{
			return null;
		}
    }    

    /**
     * With src "+442071234567" and a format keyed "+44", the prefixes "+4" and then "+44" are
     * tried. The result is "2071234567", with country "+44".
     */
    public String getPhoneFormat(String src, CSSStringRef country, CSSStringRef format) {
        int i;
        
        if (m_phoneFormat.isEmpty()) {
            Enumeration e;

            m_getPhoneFormat = getData("GetPhoneFormats", m_getPhoneFormat);
            e = m_getPhoneFormat.enumProperties();
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                String value = m_getPhoneFormat.getProperty(key);
                m_phoneFormat.put(key, value);
                // m_phoneCountryMaxLen only ever grows. It bounds the prefix search below.
                if (m_phoneCountryMaxLen < key.length())
                    m_phoneCountryMaxLen = key.length();
            }
            // To handle failure on this or subsequent calls.
            if (m_phoneFormat.isEmpty()) {
                m_phoneFormat.put("No Match", "");
            }
        }

        if (!CSSUtilities.isEmpty(src)) {
            // A number without a leading '+' keeps all its digits and uses the user's own country
            // code from the profile as the key.
            if (src.charAt(0) != '+') { // not fully qualified
                country.setValue(getProfile(CSSConsts.LOCAL_PHONE_COUNTRY));
                String phoneFormat = (String)m_phoneFormat.get(country.toString());

                if (phoneFormat != null) {
                    format.setValue(phoneFormat);
                    return src;
                }
            } else {
                // Prefixes are tried shortest first, from length 2, and the first match wins. A
                // longer key starting with a shorter key is never reached. Keys must include the
                // '+'.
                for (i = 2; i <= m_phoneCountryMaxLen; i++) 
                {
                    if( i > src.length() )
                        break;
                        
                    country.setValue(src.substring(0, i));
                    String phoneFormat = (String)m_phoneFormat.get(country.toString());
                    if (phoneFormat != null) {
                        format.setValue(phoneFormat);
                        return src.substring(country.toString().length());
                    }
                }
            }
        }
        // On an empty src or no match, both out-parameters are cleared and src is returned
        // unchanged.
        country.setValue("");
        format.setValue("");
        return src;
    }


    public String getProfile(int index) {
        m_profile = getData("Profile", m_profile);
        return m_profile.getProperty(new Integer(index).toString());
    }

    /**
     * Loads locale data from an encoded string instead of a service request. Only the first of
     * InitLocale or PreLoadLocale has any effect.
     */
    public synchronized void InitLocale( String strRequest )
    {
	    if( m_bPreLoadLocale )
	    {
			CSSPropertySetEx localeInfo = new CSSPropertySetEx();
			localeInfo.decodeFromString( strRequest );

			ParseLocaleInfo( localeInfo );
			
			m_bPreLoadLocale = false;

	    }
    }

    /**
     * Does one service round-trip for all locale sets. Their results are then reused by getData
     * without further requests.
     */
    public synchronized void PreLoadLocale()
    {
		if( m_bPreLoadLocale)
		{

			CSSPropertySetEx inputps  = new CSSPropertySetEx();
			CSSPropertySetEx outputps = new CSSPropertySetEx();
					
			inputps.setProperty("SWEJI", "false");
			invokeMethod( m_ownServiceName, "PreLoadLocale", inputps, outputps );
			CSSPropertySetEx localeInfo = (CSSPropertySetEx)(outputps.enumChildren("ResultSet").nextElement());

			ParseLocaleInfo( localeInfo );
			
			m_bPreLoadLocale = false;
		}
		m_errCode = "OK";

    }


    /**
     * Stores the locale data found in the children of the given property set.
     * @param localeInfo
     */
    private synchronized void ParseLocaleInfo( CSSPropertySetEx localeInfo )
    {
		String propType;
		
		Enumeration e = localeInfo.enumChildren();

		while( e.hasMoreElements() )
		{
			CSSPropertySetEx propertyset = (CSSPropertySetEx) e.nextElement();
			propType = propertyset.getType();

			// Types not listed here are ignored. The time zone list and name are kept as strings,
			// so their getters skip the service.
			if( propType.equals("Profile") )
				m_profile = propertyset;
			else if( propType.equals("DayOfWeek") )
				m_dayOfWeek = propertyset;
			else if( propType.equals("Month") )
				m_month = propertyset;
			else if( propType.equals("GetPhoneFormats") )
				m_getPhoneFormat = propertyset;
			else if( propType.equals("GetCurrencyData") )
				m_getCurrencyData = propertyset;
			else if( propType.equals("GetLocalString") )
				m_getLocalString = propertyset;
			else if( propType.equals("GetTimeZoneList") )
				m_timeZoneList = propertyset.getProperty("TimeZoneList");
			else if( propType.equals("GetTimeZoneName") )
				m_timeZoneName = propertyset.getProperty("TimeZoneName");

		}

    }

    public synchronized void setScale(int scale) {

        m_scale = scale;

    }

    public int getScale() {

        return( m_scale );

    }

    private CSSDatum getDatum(final String locDatumType) {
        CSSDatum datum = null;
        // This class-level call makes this instance the locale used by datums. The datum type name
        // is matched ignoring case, and an unknown name gives null.
        CSSDatum.setLocale(this);

        if (locDatumType.equalsIgnoreCase("Datum")) {
            datum = new CSSDatum();
        } else if (locDatumType.equalsIgnoreCase("String")) {
            datum = new CSSString();
        } else if (locDatumType.equalsIgnoreCase("Bool")) {
            datum = new CSSBool();
        } else if (locDatumType.equalsIgnoreCase("Number")) {
            datum = new CSSNumber();
        } else if (locDatumType.equalsIgnoreCase("Integer")) {
            datum = new CSSInteger();
        } else if (locDatumType.equalsIgnoreCase("Currency")) {
            datum = new CSSCurrency();
        } else if (locDatumType.equalsIgnoreCase("Date")) {
            datum = new CSSDate();
        } else if (locDatumType.equalsIgnoreCase("Time")) {
            datum = new CSSTime();
        } else if (locDatumType.equalsIgnoreCase("DateTime")) {
            datum = new CSSDateTime();
        } else if (locDatumType.equalsIgnoreCase("UtcDateTime")) {
            datum = new CSSUtcDateTime();
        } else if (locDatumType.equalsIgnoreCase("Phone")) {
            datum = new CSSPhone();
	}
        if (datum == null) {
            return null;
        }
        // The user-set code takes priority over the functional currency. The exchange date applies
        // only when set.
        if (locDatumType.equalsIgnoreCase("Currency")) {
            if (m_currCode != null) {
                ((CSSCurrency)datum).setCurrency(m_currCode);
            } else {
                ((CSSCurrency) datum).setToFunctionalCurrency();
            }

            if (m_exchDate != null) {
                ((CSSCurrency)datum).setExchangeDate(new CSSDate(m_exchDate));
            }
        }
        return datum;
    }

    /**
     * A cache hit happens only if the caller stores the result back into the field it passed in.
     * Every caller does this by assigning to that same field.
     */
    private synchronized CSSPropertySetEx getData(final String CallStr, CSSPropertySetEx cachePS) {
	    if ( cachePS == null )
	    {
			CSSPropertySetEx inputps = new CSSPropertySetEx();
			CSSPropertySetEx outputps = new CSSPropertySetEx();
					
			inputps.setProperty("SWEJI", "false");
			invokeMethod( m_ownServiceName, CallStr, inputps, outputps );
			cachePS = (CSSPropertySetEx)(outputps.enumChildren("ResultSet").nextElement());
	    }
	return cachePS;
    }

}
