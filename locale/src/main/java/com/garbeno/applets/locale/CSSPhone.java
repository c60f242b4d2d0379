package com.garbeno.applets.locale;

import com.garbeno.common.shared.CSSUtilities;
import com.garbeno.common.shared.CSSStringRef;

/**
 * This class contains methods for handling a phone datatype.  A phone datatype is a string 
 * that is formatted using a pre-defined format, similar to a DateTime datatype.
 * 
 * @see CSSDatum
 */
public class CSSPhone
    extends CSSDatum
{
    /*
     * Constructors & Initializers
     */

    /** 
     * Default constructor
     */
    public CSSPhone()   
    {
    }
    
    /**
     * Copy constructor
     *
     * @param rSrc  the CSSPhone object to be copied
     */
    public CSSPhone(CSSPhone rSrc)
    {
        try
        {
            copy(rSrc);
        }
        catch (CSSException e)
        {
            // A failed copy leaves the object with empty fields.
            init();
        }
    }

    /*
     * Public Methods
     */
   
    /**
     * Init the variable values of this object.
     *
     * @see CSSDatum#init
     */
    public void init()
    {
        // Empty strings rather than null, because getAsString calls equals on m_country and
        // methods call length on m_value.
        m_value = "";
        m_format = "";
        m_country = "";
        m_bCustomFormat = false;
    }

    /**
     * Assign datum to this
     *
     * @param rDatum  The CSSDatum object to be assigned
     * @exception CSSException Denoting some error has occurred, value is unchanged.
     * @see CSSDatum#assign
     */
    public void assign(CSSDatum rDatum)
        throws CSSException
    {
        try
        {
            super.assign(rDatum);
        }
        catch (CSSException e)
        {
            // The value is cleared and the error flag set before the exception is passed on.
            m_value = "";
            setError(true);
            throw e;
        }
        
        // m_bNull comes from super.assign; a null source stores "".
        if (m_bNull)
        {
            m_value = "";
        }
        else if (rDatum instanceof CSSPhone)
        {
            setValue((CSSPhone)rDatum);
        }
        else if (rDatum instanceof CSSString)
        {
            // Parse errors are swallowed by setValue(String), and the error flag is still cleared
            // below.
            setValue(((CSSString)rDatum).getValue());
        }
        
        setError(false);
    }

    /**
     * Checks if assign will work
     *
     * @param rDatum  The CSSDatum object to be assigned
     * @return boolean true if we can assign, false otherwise
     * @see CSSDatum#canAssign
     */
    public boolean canAssign(CSSDatum rDatum)
    {
        if (rDatum instanceof CSSPhone || 
            rDatum instanceof CSSString) 
        {
            return true;
        }
        return false;
    }
    
    /**
     * Compares two datums.
     *
     * @param rDatum     The CSSDatum object to be compared
     * @param bIgnoreCase  Boolean to indicate if the comparison ignores case (not used: case is always ignored)
     * @see CSSDatum#compare
     */
    public int compare(CSSDatum rDatum, boolean bIgnoreCase)
    {
        CSSPhone tmpDatum = new CSSPhone();

        // Copy datum, return -1 if operation fails
        try 
        {
            // A datum that cannot be copied as a phone compares as less.
            tmpDatum.copy(rDatum);
        } 
        catch (CSSException e) 
        {
            return -1;
        }

        // Only the unformatted values are compared, ignoring case, so formats and country codes do
        // not affect the result.
        return CSSUtilities.compareNoCase(m_value, tmpDatum.m_value);   
    }
    
    /**
     * Returns a string representation of a phone number.  This routine takes into 
     * account all formats available to the client and country.
     * 
     * @param format  not used, the object's own format is applied
     * @return the formatted phone number
     */
    public String getAsFormattedString(String format)
    {
        int         i;
        int         numRequired = 0;
        int         numToFormat = 0;
        String      tmpStr = "";
        CSSLocale   locale = getLocale();
        String      countryCd = "";

        // A number that starts with '0' and has no country is not formatted. The "?" prefix marks
        // it so setAsFormattedString can strip it again and keep the leading '0'.
        if (CSSUtilities.isEmpty(m_country) && !CSSUtilities.isEmpty(m_value) &&
            m_value.charAt(0) == '0')
        {
            // Check if use wants to start a number with "0" e.g. "01234"
            return "?"+m_value;
        }
        
        // The country code is printed only when it differs from the profile 18 value. It replaces
        // the first '+' in the profile 8 string, or stands alone when there is no '+'.
        if (!CSSUtilities.isEmpty(m_country) && !m_country.equals(locale.getProfile(CSSConsts.LOCAL_PHONE_COUNTRY)))
        {
            // If call is not within country, will need to specify country code
            String tmpFormat = locale.getProfile(CSSConsts.LOCAL_PHONE_CTRY_FORMAT);
            int     index = tmpFormat.indexOf( '+' );
            if ( index != -1 )
            {
                countryCd = tmpFormat.substring(0,index) + m_country + tmpFormat.substring(index+1);
            }
            else
            {
                countryCd = m_country;
            }
        }


        if (CSSUtilities.isEmpty(m_value))
        {
            // we didn't have a proper number, just return the country code
            return countryCd;
        }
        
        // Use country or locale format
        String  usedFormat = getFormat();

        // without a format, return the number unformatted
        if (CSSUtilities.isEmpty(usedFormat))
        {
            return countryCd+m_value;
        }

        // count the '0's, and the '0's and '#'s together
        for (i = 0; i < usedFormat.length(); i++)
        {
            // '0' marks a required digit and '#' an optional one. Example: "(000) 000-0000" gives
            // numRequired 10 and numToFormat 10.
            switch (usedFormat.charAt(i))
            {
            case '0':
                numRequired += 1;
                // a '0' is also counted below
            case '#':
                numToFormat += 1;
                break;
            }
        }

        // if number is shorter than the required digits, return unformatted
        if (m_value.length() < numRequired)
        {
            // Without this check, too few digits would make charAt run past the value in the loop
            // below.
            return countryCd+m_value;
        }

        int stringIndex = 0;
        for (i = 0; i < usedFormat.length(); i++)
        {
            switch (usedFormat.charAt(i))
            {
            case '0':
                tmpStr += m_value.charAt(stringIndex++);
                break;
            case '#':
                // if there aren't enough digits to fill into remaining '#'s,
                // then they can be ignored, so decrement the counter and
                // output nothing
                if (m_value.length() < numToFormat)
                {
                    // Surplus '#'s are dropped from the left. Example: with format "0##0" and
                    // value "123", the first '#' is skipped (3 < 4, count becomes 3) and the
                    // second takes a digit, giving "123".
                    numToFormat -= 1;
                }
                else
                {
                    tmpStr += m_value.charAt(stringIndex++);
                }
                break;
            default:
                tmpStr += usedFormat.charAt(i);
            }
        }

        // is there more (such as an extension)?
        if (stringIndex < m_value.length())
        {
            // Digits beyond the format follow the profile 9 string. Example: "(000) 000-0000" with
            // "555123456789" gives "(555) 123-4567", then that string, then "89".
            String  ext = locale.getProfile(CSSConsts.LOCAL_PHONE_EXT_FORMAT);
            tmpStr += ext + m_value.substring(stringIndex);
        }

        return countryCd+tmpStr;

    } // end of getAsFormattedString()

    /**
     * Returns the phone datatype id.
     *
     * @return int the datatype id
     * @see CSSDatum#getDataType
     */
    public int getDataType()
    {
        return CSSConsts.FieldDataType.DTYPE_PHONE;
    }

    /**
     * Retrieves the unformatted value as this object's string representation.
     * The string may contain both a phone number and extension, which is indicated
     * by a newline then its format. 
     *
     * @return the object's value
     * @see CSSDatum#getAsString
     */
    public String getAsString() 
    {
        String retVal = "";
        // "+1" is left out. setAsString restores it for a value without a leading '+'.
        if (!m_country.equals("+1"))
        {
            retVal = m_country;
        }
        retVal += m_value;
        if (m_bCustomFormat)
        {
            // A custom format follows a newline, which setAsString splits off again.
            retVal += "\n"+m_format;
        }

        return retVal;
    }
    
    /**
     * This datatype has a format specifier, returns true
     *
     * @return boolean true
     */
    public boolean hasFormat()
    {
        return true;
    }

    /**
     * Return if this CSSDatum is null or not.
     *
     * @see CSSDatum#isNull
     */
    public boolean isNull()
    {
        return CSSUtilities.isEmpty(m_value);
    }

    /**
     * Binary operation.  The phone datatype allows only the LIKE and NOTLIKE operators, in
     * all other cases it performs the base class's functionality.
     *
     * @param op    The operation to perform, LIKE or NOTLIKE
     * @param rDatum The CSSDatum object to operate on
     * @param bIgnoreCase Boolean to indicate if the operation ignores case
     * @param bNoError  Boolean to indicate that a division by zero gives no error
     * @exception CSSException Denoting some error has occurred
     * @see CSSDatum#operate
     */
    public CSSDatum operate(short op, CSSDatum rDatum, 
        boolean bIgnoreCase, boolean bNoError) throws CSSException
    {
        CSSDatum        lResult;
        CSSDatum        lDatum;

        // Execute type-specific functionality
        switch (op)
        {
            case OPERATOR_LIKE:
            case OPERATOR_NOTLIKE:
                // Create datum that will be returned later
                lResult = new CSSBool();

                // Create a representation of rDatum as a string
                lDatum = new CSSString();
                try 
                {
                    lDatum.copy(rDatum);
                } 
                catch (CSSException e) 
                {
                    // A failed conversion becomes CSSException(2), naming the operator and both
                    // classes.
                    throw new CSSException(
                        CSSConsts.SSASqlErrOperBadTypes, 
                        new String[] { CSSDatum.operErrName[op], this.getClass().getName(), rDatum.getClass().getName() });
                }

                // If this datatype of rDatum's datatype is null with a null, or a null with
                // this, return null
                if (isNull() || rDatum.isNull())
                {
                    // If either side is null, the result is null rather than false.
                    lResult.setAsString(null);
                }
                else
                {
                    // Both valid, perform operation
                    ((CSSBool)lResult).setValue(isLike((CSSString)lDatum, bIgnoreCase));

                    // NOTLIKE is the negated LIKE result.
                    if (op == OPERATOR_NOTLIKE)
                        ((CSSBool)lResult).setValue(!((CSSBool)lResult).getValue());
                }
                break;

            default:
                lResult = super.operate(op, rDatum, bIgnoreCase, bNoError);
        }

        return lResult;
    }

    /**
     * Sets this object's format.  Not implemented yet for this datatype.
     * @param format  format string to set
     */
    public void setFormat(String format)
    {
        // XXX not implemented yet
        return;
    }   
    
    /**
     * Sets this object's value from a formatted phone string.
     *
     * @param output  the formatted phone string
     * @param input  not used
     * @exception CSSException Denoting some error has occurred, bad string for input.
     */
    public void setAsFormattedString(String output, String input)
        throws CSSException
    {
        m_value = output;
        m_country = "";
        m_format = "";
        m_bCustomFormat = false;
        
        if (CSSUtilities.isEmpty(m_value))
        {
            return;
        }

        // This reverses the "?" marker added by getAsFormattedString. The number is stored without
        // the marker and without country or format.
        if (m_value.length() > 1 && m_value.charAt(0) == '?' && m_value.charAt(1) == '0')
        {
            // Check if use wants to start a number with "0" e.g. "01234"
            m_value = m_value.substring(1);
            return;
        }

        String      countryCd = "";
        CSSPhone    tmpDatum = new CSSPhone();
        String      tmpStr = "";

        CSSLocale   locale = getLocale();
        String      tmpFormat = locale.getProfile(CSSConsts.LOCAL_PHONE_CTRY_FORMAT);
        String      tmpExten = locale.getProfile(CSSConsts.LOCAL_PHONE_EXT_FORMAT);

        CSSStringRef tempVal = new CSSStringRef(m_value);
        CSSStringRef tempFmt = new CSSStringRef(m_format);
        extract(tempVal, tempFmt);
        m_value = tempVal.toString();
        m_format = tempFmt.toString();

        if (m_value.length() == 0 || m_value.charAt(0) != '+')
        {
            // No country could be found so default to home country
            countryCd = locale.getProfile(CSSConsts.LOCAL_PHONE_COUNTRY);
        }

        // The loop runs at most once and acts as a breakable block. Every path either returns or
        // breaks, and each break falls through to the reset below, which clears all fields, flags
        // the error and throws CSSException(4).
        do
        {
            // Extraction only drops characters, so a shorter value means the input held separators
            // and may carry its own layout.
            if (m_value.length() < output.length())
            {
                // we might have a format
                tmpDatum.setAsString(countryCd+m_value);
                // check our own format
                if (tmpDatum.getAsFormattedString().equals(output))
                {
                    // it matched so take the output of tmpDatum and store.
                    try 
                    {
                        // This is reached only when formatting the parsed number with the standard
                        // format reproduces the input exactly. The standard result is kept and no
                        // custom format is stored.
                        copy(tmpDatum);
                    } 
                    catch (CSSException e) 
                    {
                        break ;
                    }
                }
                else // the custom format is different, lets set it manually
                {
                    m_bCustomFormat = true;
                    // if we don't have a country code, set the format to
                    // compensate for it
                    m_value = tmpDatum.m_value;
                    m_country = tmpDatum.m_country;
                    // countryCd is non-empty only when the input had no leading '+' and the
                    // profile 18 value was prepended. The extracted format has no positions for
                    // that prefix yet, so '0's are added for it: a three-character countryCd gives
                    // "000", placed where the '+' sits in the profile 8 string.
                    if (!CSSUtilities.isEmpty(countryCd))
                    {
                        // remove country code from format
                        m_format = cleanFormat(m_format, 0);
                        if (CSSUtilities.isEmpty(m_country))
                        {
                            // add prefix to format
                            int     index = tmpFormat.indexOf('+');
                            if (index != -1)
                                m_format = tmpFormat.substring(0,index) +
                                    CSSUtilities.makeString('0', countryCd.length())+
                                    tmpFormat.substring(index+1) + m_format;
                            else 
                                m_format = 
                                    CSSUtilities.makeString('0', countryCd.length())+
                                    m_format;
                        }
                    }
                    else {
                        // With a '+' in the input, the format starts with one '0' per country-code
                        // character, and cleanFormat cuts those.
                        m_format = cleanFormat(m_format, m_country.length());
                    }
                }
            }
            else {
                try 
                {
                    // no format, so set it normally
                    setAsString(countryCd+m_value);
                } 
                catch (CSSException e) 
                {
                    break;
                }
            }

            // For "+1", fewer than ten digits or a leading '0' takes the break, which ends in the
            // error path. Otherwise the custom format is replaced by the locale's "+1" format.
            if (m_country.equals("+1"))
            {
                // ignore the format that came from the country prefix
                if (m_value.length() < 10 || m_value.charAt(0) == '0')
                {
                    // we are missing some info, so lets remove the format.
                    break;
                };
                m_bCustomFormat = false;
                CSSStringRef tempCountry = new CSSStringRef(m_country);
                tempFmt = new CSSStringRef(m_format);
                // get the US format for this phone number
                locale.getPhoneFormat("+1", tempCountry, tempFmt);
                m_country = tempCountry.toString();
                m_format = tempFmt.toString();
            }

            // getAsString includes the country (unless "+1") and any custom format. A result over
            // 40 characters ends in the error path.
            if (getAsString().length() > 40) 
            {
                // the stored value is limited to 40 characters
                break;
            }
            else
            {
                // Things went well
                return;
            }
        } while (true);

        // Either validity check failed or copy failed, set null sate val
        m_bNull = true;
        // Every field is reset before the throw, so a failed parse never leaves a partly set
        // value.
        m_value = "";
        m_country = "";
        m_format = "";
        m_bCustomFormat = false;
        setError(true);
        throw new CSSException(CSSConsts.SSASqlErrInvalAssign);
    }

    /**
     * Sets this object's value for the string specified, the string may contain a 
     * both phone number and extension, which is indicated by a newline then its
     * format.
     *
     * @param value  the string used to set the object's value
     * @exception CSSException Denoting some error has occurred, bad string for value.
     * @see CSSDatum#setAsString
     */
    public void setAsString(String value) 
        throws CSSException
    {
        m_value = value;
        m_country = "";
        m_format = "";
        m_bCustomFormat = false;

        if (CSSUtilities.isEmpty(m_value))
        {
            return;
        }

        // A leading '0' keeps the raw value with no country or format, matching the "?" handling
        // in the formatted-string methods.
        if (!CSSUtilities.isEmpty(m_value) && m_value.charAt(0) == '0')
        {
            return;
        }

        String      tmpStr = "";
        CSSLocale   locale = getLocale();

        int index;
            
        // This is the form getAsString produces, and the text after the newline is stored as the
        // format unchanged.
        if ((index = m_value.indexOf( '\n' )) != -1)
        {
            // value already includes a newline
            m_bCustomFormat = true;

            // everything after the newline is the format specification
            m_format = m_value.substring( index + 1 );

            // everything before is the value
            m_value = m_value.substring( 0, index );

            // verify that we have a global number, don't know
            // what the country is without it
            if ( m_value.charAt( 0 ) == '+' )
            {
                // if we have a global number, then let locale figure out
                // the country; the format after the newline is kept.
                CSSStringRef tempCountry = new CSSStringRef(m_country);
                CSSStringRef tempFmt = new CSSStringRef(m_format);
                // getPhoneFormat sets the country. tempFmt is not read back, so the format from
                // after the newline stays.
                m_value = locale.getPhoneFormat(m_value, tempCountry, tempFmt);
                m_country = tempCountry.toString();
            }
            else
            {
                m_country = "+1";
            }

            // All done.
            return;
        }

        CSSStringRef tempVal = new CSSStringRef(m_value);
        CSSStringRef tempFmt = new CSSStringRef(m_format);
        extract(tempVal, tempFmt);
        m_value = tempVal.toString();
        m_format = tempFmt.toString();

        // Separators alone leave no number, which is an error.
        if (m_value.length() == 0)
        {
            m_format = "";
            setError(true);
            throw new CSSException(CSSConsts.SSASqlErrInvalAssign);
        }

        // A shorter result means the value held separators, and that layout is taken as a custom
        // format.
        if (m_value.length() < value.length())
        {
            // we have a custom format
            m_bCustomFormat = true;
            if (m_value.charAt(0) == '+')
            {
                // number is in international format
                CSSStringRef tempCountry = new CSSStringRef(m_country);
                tempFmt = new CSSStringRef(m_format);
                m_value = locale.getPhoneFormat(m_value, tempCountry, tempFmt);
                m_country = tempCountry.toString();
                // The format begins with one '0' per country-code character, the '+' included.
                // Example: country "+1" makes cleanFormat skip the first two '0's.
                m_format = cleanFormat(m_format, m_country.length());
            }
            else
            {
                // number without country code, so assume US
                CSSStringRef tempCountry = new CSSStringRef(m_country);
                // tmpStr collects the locale's "+1" format, which is used below when the number
                // has enough digits.
                tempFmt = new CSSStringRef(tmpStr);
                locale.getPhoneFormat("+1", tempCountry, tempFmt);
                m_country = tempCountry.toString();
                tmpStr = tempFmt.toString();
                m_format = cleanFormat(m_format, 0);
            }
                
            // Ensure that users in North America don't have to specify country
            if (m_country.equals("+1") && m_value.length() >= 10)
            {
                // With ten or more digits under "+1", the typed separators are discarded and the
                // standard format applies.
                m_bCustomFormat = false;
                m_format = tmpStr;
            }
        }
        else
        {
            if (m_value.charAt(0) == '+')
            {
                // number is in international format
                CSSStringRef tempCountry = new CSSStringRef(m_country);
                tempFmt = new CSSStringRef(m_format);
                m_value = locale.getPhoneFormat(m_value, tempCountry, tempFmt);
                m_country = tempCountry.toString();
                m_format = tempFmt.toString();
            }
            else
            {
                // number without country code, so assume US
                CSSStringRef tempCountry = new CSSStringRef();
                tempFmt = new CSSStringRef();
                locale.getPhoneFormat("+1", tempCountry, tempFmt);
                m_country = tempCountry.toString();
                m_format = tempFmt.toString();
            }

            // Ensure we have a reasonable format. The number must have at least
            // as many digits as there are '0's in the format.
            int     digits = 0;
            int     i = 0;

            // Determine the number of digits
            for (i = 0; i < m_format.length(); i++)
            {
                if (m_format.charAt(i) == '0')
                {
                    digits++;
                }
            }

            if (m_value.length() < digits)
            {
                // The format is cleared when the value has fewer digits than the format's '0's, so
                // formatting does not read past the value.
                m_format = "";
            }
        }

    } // end of setAsString()

    /**
     * Sets the CSSPhone's data to that of the given src object
     * 
     * @param rSrc  the CSSPhone object to be copied
     */
    public final void setValue(CSSPhone rSrc)
    {
        m_value = rSrc.m_value;
        m_country = rSrc.m_country;
        m_format = rSrc.m_format;
        m_bCustomFormat = rSrc.m_bCustomFormat;
    }

    /**
     * Sets the CSSPhone's value from the given string
     * 
     * @param value  the string value used to set the phone value
     */
    public final void setValue(String value)
    {
        // errors are ignored
        try
        {
            setAsString(value);
        }
        catch (CSSException e)
        {
        }
    }

    /**
     * Returns the country code of this object.
     *
     * @return the country code
     */
    public final String getCountryCode()
    {
        return m_country;
    }

    /**
     * Gets the extension of the phone given the phone and the format.
     *
     * @return the extension
     */
    public final String getExtension()
    {
        String        tmpStr = "";

        String        prefix = getLocale().getProfile(CSSConsts.LOCAL_PHONE_EXT_FORMAT);
        String        val = getAsFormattedString();   
        int index = val.indexOf(prefix);
        if ( index != -1 )
        {
            // Even if prefix occurs more than once, we always search for the extension after the
            // last prefix occurrance.

            while ( index != -1 )
            {
                // Each step drops text up to and including the first character of the match. After
                // the loop, val starts one character into the last occurrence.
                val = val.substring(index+1);
                index = val.indexOf(prefix);
            }

            // This skips the rest of that occurrence. Example: with " x" and "555-1234 x12", val
            // becomes "x12" and the extension is "12".
            tmpStr = val.substring(prefix.length() - 1);
            CSSStringRef ref = new CSSStringRef(tmpStr);
            extract(ref);
            tmpStr = ref.toString();
        }

        return tmpStr;

    } // end of getExtension()

    /**
     * Returns the phone number without extension.
     * 
     * @return the phone number
     */
    public final String getPhoneNumber()
    {
        String        tmpStr = "";

        tmpStr = getExtension();
        // The extension is taken to be the tail of m_value, and that many characters are cut.
        tmpStr = m_value.substring(0, m_value.length() - tmpStr.length());
        if ((m_country.length() == 0) && (m_value.length() > 0)
            && (m_value.charAt(0) == '0'))
        {
            CSSStringRef ref = new CSSStringRef(tmpStr);
            extract(ref);
            tmpStr = ref.toString();
        }

        return tmpStr;

    } // end of getPhoneNumber()

    /**
     * This method removes the location where locale-specific separators would appear.
     *
     * @param format  The format that has the location of the extension
     * @param digits  The maximum number digits permissible before any location can be ignored
     * @return the given format without the extraneous info
     */
    private final String cleanFormat(String format, int digits)
    {
        int i, index;
        String  result = "";
        CSSLocale locale = getLocale();
        String prefix = locale.getProfile(CSSConsts.LOCAL_PHONE_CTRY_FORMAT);
        String prefix2 = locale.getProfile(CSSConsts.LOCAL_PHONE_EXT_FORMAT);
        // The loop stops just past the digits-th '0', so the country code's positions are cut from
        // the front. With digits 0 it does not run and nothing is cut here.
        for (i = 0, index = 0; i < format.length() && index < digits; i++)
        {
            if (format.charAt(i) == '0')
            {
                index++;
            }
        }
        if (index == digits && index > 0)
        {
            // After the country code, format characters equal to those following '+' in the
            // profile 8 string are skipped too. This removes the separator that the country prefix
            // brings.
            index = prefix.indexOf('+');
            if (index != -1)
            {
                index++;
                while (i < format.length() && index < prefix.length() &&
                    format.charAt(i) == prefix.charAt(index))
                {
                    index++;
                    i++;
                }
            }
        }
        result = format.substring(i);
        if ((index = result.indexOf(prefix2)) != -1)
        {
            // could have more than one occurance, cut before the last one
            String rest = result;
            do
            {
                rest = rest.substring(index+1);
            } while ((index = rest.indexOf(prefix2)) != -1);
            // The cut falls at the start of the last occurrence of the profile 9 string, dropping
            // it and everything after it. Example: with "x" as that string, "000-0000x000" becomes
            // "000-0000".
            result = result.substring(0, result.length() - rest.length() - 1);
        }
        return result;
    }

    /**
     * Removes the separator characters from a phone string, keeping the result in the
     * given reference.
     *
     * @param value  The phone string that needed to be extracted
     */
    private final void extract(CSSStringRef value)
    {
        CSSStringRef dummy = new CSSStringRef();
        extract(value, dummy);
    }


    /**
     * Splits a phone string into its characters and its format. The kept characters are
     * stored back in val, and fmt receives the format with a '0' for each kept character.
     *
     * @param val The variable to extract
     * @param fmt The format to store corresponding dummy characters for the flags.
     */
    private final void extract(CSSStringRef val, CSSStringRef fmt)
    {
        String      value;
        String      exten = "";
        int         i, index;
        int         length;
        int         fmtLength;
        char        buff[] = new char[128];
        char        dummy[] = new char[128];

        CSSLocale   locale = getLocale();
        String      tmpStr = locale.getProfile(CSSConsts.LOCAL_PHONE_EXT_FORMAT);

        if (CSSUtilities.isEmpty(val.toString()))
        {
            return;
        }
            
        // Values of 128 characters or more are left unchanged and fmt is not written, because both
        // work arrays have 128 slots.
        if (val.getValue().length() >= 128)
        {
            // Too big to put into array buffers
            return;
        }

        // exten ends as the text after the last occurrence of the profile 9 string, or the whole
        // value when it does not occur.
        exten = val.toString();

        // Set exten equal to everything after tmpStr
        while ((index = exten.indexOf(tmpStr)) != -1)
        {
            // there may be more than one occurance of tmpStr, need to make
            // sure we extract the last one. 
            exten = exten.substring(index+tmpStr.length());
        }

        // This is the start of that last occurrence. Example: with "x" as that string and value
        // "555-1234x12", exten is "12" and index is 11 - 2 - 1 = 8. When the string does not
        // occur, index is minus its length, so no non-negative position matches.
        index = val.getValue().length() - exten.length() - tmpStr.length();

        length = 0;
        fmtLength = 0;
        for (i = 0; i < val.getValue().length(); i++)
        {
            // That occurrence goes into the format unchanged and is left out of the value. i skips
            // its remaining characters.
            if (i == index)
            {
                // store tmpStr in format parallel.
                int     j;
                for (j = 0; j < tmpStr.length(); j++)
                {
                    dummy[fmtLength + j] = tmpStr.charAt(j);
                }
                i += tmpStr.length() - 1;
                fmtLength+=tmpStr.length();
            }
            // Keep digits, letters and legal format characters; a '+' only as the
            // first kept character.
            else if (Character.isLetterOrDigit(val.getValue().charAt(i)) || 
                val.getValue().charAt(i) == '#' ||
                val.getValue().charAt(i) == '*' ||
                (length == 0 && val.getValue().charAt(i) == '+'))
            {
                buff[length++] = val.getValue().charAt(i);

                // Place a '0' in dummy for each kept character.
                dummy[fmtLength++] = '0';
            }
            else {
                // a separator goes only into the format
                dummy[fmtLength++] = val.getValue().charAt(i);
            }
        }

        // Example: "(555) 123-4567" yields value "5551234567" and format "(000) 000-0000".
        value = new String(buff, 0, length);

        val.setValue(value);

        fmt.setValue(new String(dummy, 0, fmtLength));


    } // end of extract()

    /*
     * Attributes
     */

    protected String                m_country;          // Country code for phone number
    protected boolean               m_bCustomFormat;    // Allows format to be set with a string
    protected String                m_value;            // Raw,unformatted string

// end of class CSSPhone
}
