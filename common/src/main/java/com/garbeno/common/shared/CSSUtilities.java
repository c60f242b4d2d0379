package com.garbeno.common.shared;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class contains various utility methods, including string helper methods.
 *
 */
public final class CSSUtilities
{
    //Following are for trim of quote sign in the field data:
    static final char escChar = 0x5c; // '\'
    /**
     * Backslash comes first because fieldDataToSearch escapes in array order; the others are '?'
     * and '*'.
     */
    static final int[] specialChars = {escChar, 0x3f, 0x2a};

    /**
     * Shared by getStoreString and getDisplayString. Each call clears it before use.
     */
    private static StringBuffer textBuffer;
    private static boolean m_bInASSERT = false;
    /**
     * Adds quotes at the beginning and the end of the string. Every quote
     * already in the passed string is replaced with two quotes.
     * <br>
     * For Example:
     * <br>
     * given a double quote
     * <br>
     *      hello           -> "hello"<br>
     *      simple"goodbye" -> "simple""goodbye"""<br>
     *
     * @param value     string to add quotes to
     * @param quote     quote to add before and after string
     *
     * @return the string surrounded in quotes
     */
    public static String addQuotes(String value, char quote)
    {
        if(value == null)
            return null;

        StringBuffer sb;
        int p, q = 0;
        sb = new StringBuffer("");

        sb.append(quote);

        // q marks where unscanned text begins; each quote found is written twice. An empty value
        // gives just the two surrounding quotes.
        while ((p = value.indexOf(quote, q)) != -1)
        {
            sb.append(value.substring(q, p)).append(quote).append(quote);
            q = p + 1;
        }

        sb.append(value.substring(q));

        sb.append(quote);

        return sb.toString();
    }

  /**
     *  If the input string contains '?' or '*', every character defined in
     *  array specialChars is escaped with the escape character "\".
     *  The result is then surrounded with double quotes by addQuotes.
     *  For example: smi* -> "smi\*"
     */

   public static String fieldDataToSearch(String value)
   {
       if(value == null)
           return null;

       int p, q;
       boolean foundSpecialChars = false;

       StringBuffer sb;

       // Starts at 1, so only '?' or '*' triggers escaping; a value holding only backslashes is
       // quoted but not escaped.
       for (int i = 1; i < specialChars.length; i++) {
           p = value.indexOf(specialChars[i]);
           if(p != -1) {
               foundSpecialChars = true;
               break;
           }
       }

       if(foundSpecialChars) {
          String valueWithEscChar = value;

          // Backslash must be escaped first, so the backslashes added in front of '?' and '*' by
          // the later passes are not doubled. For example, a\b? becomes a\\b\?, then "a\\b\?"
          // after quoting.
          for (int i = 0; i < specialChars.length; i++) {
              q = 0;
              sb = new StringBuffer("");

              while ((p = valueWithEscChar.indexOf(specialChars[i], q)) != -1)
              {
                  sb.append(valueWithEscChar.substring(q, p))
                    .append(CSSUtilities.escChar)
                    .append((char)specialChars[i]);
                  q = p + 1;
              }

              sb.append(valueWithEscChar.substring(q));
              valueWithEscChar = sb.toString();
          }
          value = valueWithEscChar;
       }

       return CSSUtilities.addQuotes(value, '"');
    }

  /**
     * Removes quotes from a string if they are surrounding.
     * Only double or single quotes are stripped, and only when the first
     * and the last character are the same quote.
     * For Example:
     *  given a double quote
     *
     *  "hello"           -> hello
     *  "simpl""goodbye"  -> simpl"goodbye
     *
     * @param value     string to strip quotes from
     *
     * @return string without quotes.
     */
   public static String stripQuotes(String value)
   {
       if(CSSUtilities.isEmpty(value))
       {
           return value;
       }
       char firstQuote = value.charAt(0);
       if(  (firstQuote == '"' || firstQuote == '\'')
            &&
            value.length() > 1
            &&
            value.charAt(value.length()-1) == firstQuote
          )
       {
           value = delQuotes(value, firstQuote);
       }
       return value;
   }

  /**
     * Removes the given quote from a string if it is surrounding, and
     * replaces doubled quotes inside the value with single ones.
     * If the string is not surrounded by the quote, it is returned unchanged.
     * For Example:
     *  given a double quote
     *
     *  "hello"           -> hello
     *  "simpl""goodbye"  -> simpl"goodbye
     *
     * @param value     string to strip quotes from
     *
     * @return string without quotes.
     */

   public static String delQuotes(String value, char quote)
   {
      String strTemp = "";
      String strRet = value;
      // value must be non-null and non-empty; stripQuotes checks this before calling.
      if((value.charAt(0) == quote) && (value.charAt(value.length()-1) == quote))
      {
        strRet = value.substring(1, value.length()-1);

        String strQuote = new String( new char[] {quote} );

        String strDouQuo = new StringBuffer()
                                   .append(strQuote)
                                   .append(strQuote)
                                   .toString();

        int iindex = 0;
        // Each pass keeps text up to and including the first quote of a doubled pair and drops the
        // second. For example, simpl""goodbye gives simpl" then goodbye, joined as simpl"goodbye.
        while(( iindex = strRet.indexOf(strDouQuo) ) >= 0){
            strTemp = new StringBuffer()
                          .append(strTemp)
                          .append(strRet.substring(0, iindex+1))
                          .toString();
            strRet = strRet.substring(iindex+2);
        }
        strRet = new StringBuffer()
                      .append(strTemp)
                      .append(strRet)
                      .toString();
      }
      return strRet;
   }

   /**
     * Strips surrounding quotes and, if the value contains '?' or '*', removes
     * the escape characters in front of escaped characters.
     *
     * @param value   string to strip escape characters from
     *
     * @return string without escape characters.
    */
   public static String searchToFieldData(String value)
   {
       StringBuffer result = new StringBuffer("");
       int pos;
       String remains = stripQuotes(value);

       // Unescaping is done only when '?' or '*' appears, as fieldDataToSearch escapes only then;
       // otherwise the unquoted value is returned as is.
       if (!CSSUtilities.isEmpty(remains) && (remains.indexOf('?') >= 0 || remains.indexOf('*') >= 0))
       {
           // Stops when the escape character is the last one, leaving it in place, since nothing
           // follows it.
           while (!CSSUtilities.isEmpty(remains) && (pos = remains.indexOf(escChar)) > -1
                   && pos + 1 != remains.length())
           {
               // Drops the escape character and keeps the next one literally, then resumes after
               // both. An escaped backslash therefore yields one backslash and is not read again
               // as an escape.
               result.append(remains.substring(0, pos))
                   .append(remains.substring(pos + 1, pos + 2));

               remains = remains.substring(pos + 2);
           }

           result.append(remains);
       }
       else
           return remains;

       return result.toString();
   }
    /**
     * Gets the next word from a string whose words are separated by
     * blanks, tabs or line feeds. If the word starts with a quote, the text
     * up to the next quote is taken as one token, regardless of any blanks
     * or tabs in between.
     *
     * E.g. given a string
     *
     * + hello            -> {hello, +++blank+++}
     * + simpl            -> {simpl, +++blank+++}
     *
     * @param value     string to get the first word from
     *
     * @return array of length 2 containing the first word and the remaining string.
     *         If there are no words in the string, both values will be null.
     */
    public static String[] getNextToken(String value)
    {
        int deduct = 0;
        String retMe[] = new String[2];
        String firstToken;

        StringTokenizer st = new StringTokenizer(value, " \t\n");
        try
        {
            firstToken = st.nextToken();
            if(firstToken.charAt(0) == '"' || firstToken.charAt(0) == '\'')
            {
                /*  If a token starts with a quote, then everything in
                 *  quotes is one token no matter what is in the quotes,
                 *  so the quotes are used as the delimiters.
                 */
                st = new StringTokenizer(value.trim(), "'\"");
                firstToken = st.nextToken();
                if(st.hasMoreElements())
                {
                    // A closing quote follows the token, so one more character is skipped from the
                    // remainder.
                    deduct = 1;
                }
            }
            retMe[0] = firstToken;
            // The remainder starts after the first occurrence of the token in the original value.
            retMe[1] = value.substring( value.indexOf(firstToken) + firstToken.length() + deduct );
        }
        catch (NoSuchElementException e)
        {
        }
        return retMe;
    }

    /** method to determine if value is 'empty'. i.e. either blank or
     * null, both for String and CSSStringRef types.
     * 
     * @param s - string object
     * 
     * @return true if s is blank or null
     */
    public static final boolean isEmpty(String s)
    {
        return (s==null || s.length()==0);
    }

    /** method to determine if value is 'empty'. i.e. either blank or
     * null, both for String and CSSStringRef types.
     * 
     * @return true if s is blank or null
     */
    public static final boolean isEmpty(CSSStringRef s)
    {
        return isEmpty(s.getValue());
    }


    /**
     * Compares two strings in alphabetical order, ignoring case. <br>
     * If one or both strings are empty, compare on the basis of<br>
     * empty strings less than others.
     * @return -1 if a < b<br>
     *          0 if a == b<br>
     *          1 if a > b<br>
     *
     */
    public static final int compareNoCase(String a, String b)
    {
       int result;
       if(!isEmpty(a) && !isEmpty(b))
       {
            result = a.toLowerCase().compareTo(b.toLowerCase());
       }
       else
       {
           // With an empty or null side, this gives -1, 0 or 1, and two empty values compare
           // equal.
           result = (isEmpty(a)?0:1) - (isEmpty(b)?0:1);
       }
       // compareTo may return any magnitude, so the result is clamped to -1, 0 or 1.
       if(result < 0) result = -1;
       if(result > 0) result = 1;
       return result;
    }

    /**
     * Compares two strings in alphabetical order. <br>
     * If one or both strings are empty, compare on the basis of<br>
     * empty strings are less than others.
     * @return -1 if a < b<br>
     *          0 if a == b<br>
     *          1 if a > b<br>
     *
     */
    public static final int compare(String a, String b)
    {
       int result;
       if(!isEmpty(a) && !isEmpty(b))
       {
            result = a.compareTo(b);
       }
       else
       {
           result = (isEmpty(a)?0:1) - (isEmpty(b)?0:1);
       }
       if(result < 0) result = -1;
       if(result > 0) result = 1;
       return result;
    }

    /**
     * returns a string of repeating characters. <br>
     * @param c - the character to repeat. <br>
     * @param size - number of times. <br>
     * @return the "repeat string".
     */
    public static final String makeString(char c, int size){
        String s = new String();
        String t = String.valueOf(c);
        // A size of zero or less gives an empty string.
        while(size-- > 0){
            s += t;
        }
     return s;
    }

    /**
     * ASCII to Integer <br>
     * @param s - the ASCII string to be converted to int.
     * @return the converted int if successful or 0 if not
     *          successful.
     */
    public static final int atoi(String s)
    {
        try
        {
            // Null, blanks, non-digits and values outside the int range all make parseInt throw,
            // giving 0.
            return Integer.parseInt(s);
        }
        catch(NumberFormatException e)
        {
            /* upon error return zero. */
        }
        return 0;
    }

    /**
     * Boolean to Integer <br>
     * @param b - boolean to convert <br>
     * return 0 if b is false and 1 if b is true.
     */
    public static final int btoi(boolean b){
        return b ? 1 : 0;
    }

    /**
     * Integer to Boolean
     * @param i - integer to convert <br>
     * return false if i is == 0 else true;
     */
    public static final boolean itob(int i){
        return i != 0;
    }

    /**
     * Integer to ASCII
     * @param i - integer to convert <br>
     * return ASCII representation of int
     */
    public static final String itoa(int i){
        return String.valueOf(i);
    }

    /**
     * PRIVATE: Checks whether the string looks like a URL (has a scheme or
     * starts with "www.") and stores it in dest, prefixed with "http://"
     * if it has no scheme.
     * @param s - the string to check for whether it is a URL or not. <br>
     * @return true if the string looks like a URL
     */
    private static final boolean getURL(String s, CSSStringRef dest){
        boolean status = false;
        boolean hasType = false;
        String lower = s.toLowerCase().trim();
        if(lower.indexOf("://") != -1){
            hasType = true;
            status = true;
        }
        else{
            if(lower.startsWith("www.")){
                status = true;
            }
        }
        String fixedURL;
        if(!hasType){
            // Uses the untrimmed, original-case s. The prefix is added whenever no "://" is
            // present, even if status stays false.
            fixedURL = "http://" + s;
        }
        else{
            fixedURL = s;
        }
        dest.setValue(fixedURL); // assigned even if the string is not a URL

      return status;
    }


    /**
     * Get the String for storing in database (\n are replaced by "\r\n"). <br>
     * @param s - string to convert.
     * @return converted string.
     */
    public static String getStoreString(String s)
    {
        if( !isEmpty(s) )
        {
            int p, q = 0;
            p = s.indexOf('\n');

            resetTextBuffer();

            while (p != -1)
            {
                // For example, a\nb becomes a\r\nb.
                textBuffer.append(s.substring(q, p)).append("\r\n");
                q = p + 1;
                p = s.indexOf('\n', q);
            }

            textBuffer.append(s.substring(q));
            s = textBuffer.toString();
        }
        return s;
    }

    /**
     * Get the String for displaying (Line Breaks are replaced by "\n"). <br>
     * @param s - string to convert.
     * @return converted string.
     */
    public static String getDisplayString(String s)
    {
        if( !isEmpty(s) )
        {
            int p, q = 0;
            p = s.indexOf("\r\n");

            resetTextBuffer();

            while (p != -1)
            {
                textBuffer.append(s.substring(q, p)).append("\n");
                // Skips both characters of "\r\n". For example, a\r\nb becomes a\nb. A lone '\n'
                // is kept.
                q = p + 2;
                p = s.indexOf("\r\n", q);
            }
            textBuffer.append(s.substring(q));
            s = textBuffer.toString();
        }

        return s;
    }

    /**
     * create the textBuffer, or clear it if it already exists
     */
    private static void resetTextBuffer()
    {
        if (textBuffer == null)
            textBuffer = new StringBuffer();
        else
            textBuffer.setLength(0);
    }
	   
    public static String getFirstLine(String s)
    {
        if( !isEmpty(s) )
        {
            int p;
            // "\r\n" is checked first, so a trailing '\r' is not left on the first line.
            p = s.indexOf("\r\n");
            if (p > -1)
            {
                s = s.substring(0, s.indexOf("\r\n"));
            }
            else
            {
                p = s.indexOf("\n");
                if (p > -1)
                    s = s.substring(0, s.indexOf("\n"));
            }
        }
        return s;
    }

    /**
     * Colour from a COLORDEF: a decimal number whose low byte is red, then green, then blue in the
     * high byte. Null gives null.
     */
    public static java.awt.Color fromCOLORDEF(String s)
    {
        if (s == null)
            return null;
        int c = atoi(s.trim());
        return new java.awt.Color(c & 0xff, (c >> 8) & 0xff, (c >> 16) & 0xff);
    }

    /**
     * Colour from "#RRGGBB", "0xRRGGBB" or a decimal RGB number; null when the text is none of these.
     */
    public static java.awt.Color parseColor(String s)
    {
        try
        {
            return java.awt.Color.decode(s.trim());
        }
        catch(RuntimeException e)
        {
            return null;
        }
    }

    /**
     * The whitespace-separated integers of s, as many as n; missing or bad ones are 0.
     */
    private static int[] parseInts(String s, int n)
    {
        int[] a = new int[n];
        StringTokenizer st = new StringTokenizer(s);
        for (int i = 0; i < n && st.hasMoreTokens(); i++)
            a[i] = atoi(st.nextToken());
        return a;
    }

    /** Dimension from "width height". */
    public static java.awt.Dimension parseDimension(String s)
    {
        int[] a = parseInts(s, 2);
        return new java.awt.Dimension(a[0], a[1]);
    }

    /** Point from "x y"; null gives null. */
    public static java.awt.Point parsePoint(String s)
    {
        if (s == null)
            return null;
        int[] a = parseInts(s, 2);
        return new java.awt.Point(a[0], a[1]);
    }

    /** Rectangle from "left top right bottom". */
    public static CSSRect parseRectangle(String s)
    {
        int[] a = parseInts(s, 4);
        return new CSSRect(a[0], a[1], a[2], a[3]);
    }

    /** Moves every side of r outward by d (inward when d is negative). */
    public static void expandRect(CSSRect r, int d)
    {
        adjustRect(r, -d, -d, d, d);
    }

    /** Adds the deltas to the left, top, right and bottom of r. */
    public static void adjustRect(CSSRect r, int dl, int dt, int dr, int db)
    {
        r.left += dl;
        r.top += dt;
        r.right += dr;
        r.bottom += db;
    }
}
