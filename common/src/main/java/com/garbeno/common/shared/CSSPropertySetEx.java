package com.garbeno.common.shared;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A property set: a type, a value, named string properties and an ordered list of child sets. It
 * travels between the applets, the page and the server as text:
 * <pre>type|value|name|value|...{child}{child}...</pre>
 * Each '|' ends a name or a value, and each child is a whole set between '{' and '}'. A backslash
 * escapes '|', '{', '}', '^' and itself; "\n" and "\r" stand for line breaks. A '^' ends the text.
 * Example: <code>Chart|1|Title|Funnel|{Axis|0|Maximum|100|}</code>
 */
public class CSSPropertySetEx
{
    private String m_type = "";
    private String m_value = "";
    private final Map<String, String> m_props = new LinkedHashMap<String, String>();
    private final Vector<CSSPropertySetEx> m_children = new Vector<CSSPropertySetEx>();

    public CSSPropertySetEx() { }

    public String getType() { return m_type; }

    public void setType(String type) { m_type = type; }

    public String getValue() { return m_value; }

    public void setValue(String value) { m_value = value; }

    /** The value of a property, or null when the set has none of that name. */
    public String getProperty(String name) { return m_props.get(name); }

    /** Sets or replaces a property; null is kept as null. */
    public void setProperty(String name, String value) { m_props.put(name, value); }

    public void removeProperty(String name) { m_props.remove(name); }

    /** The property names. */
    public Enumeration enumProperties() { return new Vector<String>(m_props.keySet()).elements(); }

    /** The number of children of the type, or of all children when type is null. */
    public int getChildCount(String type) { return children(type).size(); }

    /** The child at a position counted from 0, or null past the end. */
    public CSSPropertySetEx getChild(int index)
    {
        return index >= 0 && index < m_children.size() ? m_children.get(index) : null;
    }

    public void addChild(CSSPropertySetEx child) { m_children.add(child); }

    public Enumeration enumChildren() { return m_children.elements(); }

    /** The children of the type, in order; past the last one nextElement gives null. */
    public Enumeration enumChildren(String type)
    {
        final Enumeration e = children(type).elements();
        return new Enumeration()
        {
            public boolean hasMoreElements() { return e.hasMoreElements(); }

            public Object nextElement() { return e.hasMoreElements() ? e.nextElement() : null; }
        };
    }

    private Vector<CSSPropertySetEx> children(String type)
    {
        Vector<CSSPropertySetEx> v = new Vector<CSSPropertySetEx>();
        for (CSSPropertySetEx child : m_children)
            if (type == null || type.equals(child.m_type))
                v.add(child);
        return v;
    }

    /** A copy that shares nothing with this set. */
    public CSSPropertySetEx copy()
    {
        CSSPropertySetEx ps = new CSSPropertySetEx();
        ps.m_type = m_type;
        ps.m_value = m_value;
        ps.m_props.putAll(m_props);
        for (CSSPropertySetEx child : m_children)
            ps.m_children.add(child.copy());
        return ps;
    }

    /** Empties the set. */
    public void reset()
    {
        m_type = "";
        m_value = "";
        m_props.clear();
        m_children.clear();
    }

    public String encodeAsString()
    {
        StringBuffer sb = new StringBuffer();
        encode(sb);
        return sb.toString();
    }

    private void encode(StringBuffer sb)
    {
        escape(sb, m_type);
        escape(sb, m_value);
        for (Map.Entry<String, String> e : m_props.entrySet())
            if (e.getKey() != null && e.getValue() != null)
            {
                escape(sb, e.getKey());
                escape(sb, e.getValue());
            }
        for (CSSPropertySetEx child : m_children)
        {
            sb.append('{');
            child.encode(sb);
            sb.append('}');
        }
    }

    private static void escape(StringBuffer sb, String s)
    {
        for (int i = 0; s != null && i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else
                sb.append("|{}^\\".indexOf(c) >= 0 ? "\\" : "").append(c);
        }
        sb.append('|');
    }

    /**
     * Replaces this set with the one the text holds; false, leaving the set empty, when the text
     * is not a set.
     */
    public boolean decodeFromString(String s)
    {
        reset();
        if (s == null)
            return false;
        int[] at = { 0 };
        if (decode(s, at) && (at[0] == s.length() || s.charAt(at[0]) == '^'))
            return true;
        reset();
        return false;
    }

    /** Reads one set from s at at[0], up to the end, a '}' or a '^'. */
    private boolean decode(String s, int[] at)
    {
        Vector<String> fields = new Vector<String>();
        StringBuffer field = new StringBuffer();
        boolean pending = false;
        for (; at[0] < s.length(); at[0]++)
        {
            char c = s.charAt(at[0]);
            if (c == '}' || c == '^')
                break;
            if (c == '{')
            {
                if (pending || fields.size() < 2)
                    return false;
                at[0]++;
                CSSPropertySetEx child = new CSSPropertySetEx();
                if (!child.decode(s, at) || at[0] >= s.length() || s.charAt(at[0]) != '}')
                    return false;
                m_children.add(child);
            }
            else if (c == '|')
            {
                fields.add(field.toString());
                field.setLength(0);
                pending = false;
            }
            else
            {
                if (c == '\\')
                {
                    if (++at[0] >= s.length())
                        return false;
                    c = s.charAt(at[0]);
                    c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
                }
                field.append(c);
                pending = true;
            }
        }
        if (pending || fields.size() < 2 || fields.size() % 2 != 0)
            return false;
        m_type = fields.get(0);
        m_value = fields.get(1);
        for (int i = 2; i < fields.size(); i += 2)
            m_props.put(fields.get(i), fields.get(i + 1));
        return true;
    }
}
