package com.garbeno.common.shared;

import java.util.Vector;

/**
 * Reads the arrays that the server sends in a single property: the elements are separated by ','
 * and a backslash escapes a ',' or a backslash inside an element. Spaces belong to the elements.
 * Example: <code>0 0 255,Sum( Amount ),,a\,b</code> holds "0 0 255", "Sum( Amount )", "" and "a,b".
 */
public class CSSInvokeMethodUtility
{
    public CSSInvokeMethodUtility() { }

    /** The elements of the array text; null or "" give no elements. */
    public static String[] stringToArray(String s)
    {
        Vector<String> v = new Vector<String>();
        if (s != null && s.length() > 0)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if (c == '\\' && i + 1 < s.length())
                    sb.append(s.charAt(++i));
                else if (c == ',')
                {
                    v.add(sb.toString());
                    sb.setLength(0);
                }
                else
                    sb.append(c);
            }
            v.add(sb.toString());
        }
        return v.toArray(new String[v.size()]);
    }
}
