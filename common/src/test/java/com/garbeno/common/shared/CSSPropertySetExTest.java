/*
 * Round-trips property sets through encodeAsString and decodeFromString, and checks the decoder's
 * refusals, null answers for absent children and properties, filtering of children by type, and
 * that copies are deep.
 */
package com.garbeno.common.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CSSPropertySetExTest {

    @Test
    public void encodingKeepsTypeValuePropertiesAndOrderedChildren() {
        CSSPropertySetEx ps = new CSSPropertySetEx();
        ps.setType("PSFlowChartUI");
        // The value holds every character the encoder escapes: '|', '{', '}', '^' and backslash.
        ps.setValue("a|b{c}^d\\e");
        ps.setProperty("txt", "line one\nline \"two\" & <b>three</b>, four");
        ps.setProperty("empty", "");
        for (int i = 0; i < 3; i++) {
            CSSPropertySetEx child = new CSSPropertySetEx();
            child.setType("Step" + i);
            child.setProperty("id", "" + i);
            ps.addChild(child);
        }
        CSSPropertySetEx grandchild = new CSSPropertySetEx();
        // A property made of the two brace characters checks escaping inside a nested set.
        grandchild.setProperty("deep", "}{");
        ps.getChild(1).addChild(grandchild);

        CSSPropertySetEx back = new CSSPropertySetEx();
        assertTrue(back.decodeFromString(ps.encodeAsString()));
        assertEquals("PSFlowChartUI", back.getType());
        assertEquals("a|b{c}^d\\e", back.getValue());
        assertEquals("line one\nline \"two\" & <b>three</b>, four", back.getProperty("txt"));
        assertEquals("", back.getProperty("empty"));
        assertEquals(3, back.getChildCount(null));
        for (int i = 0; i < 3; i++)
            assertEquals("Step" + i, back.getChild(i).getType());
        assertEquals("}{", back.getChild(1).getChild(0).getProperty("deep"));
        // Re-encoding gives the same text because properties keep their insertion order and the
        // decoder adds them in text order.
        assertEquals(ps.encodeAsString(), back.encodeAsString());
    }

    @Test
    public void anEmptySetSurvivesTheRoundTrip() {
        CSSPropertySetEx back = new CSSPropertySetEx();
        // An empty set encodes as two '|', one ending its empty type and one ending its empty
        // value.
        assertTrue(back.decodeFromString(new CSSPropertySetEx().encodeAsString()));
        assertEquals("", back.getType());
        assertEquals(0, back.getChildCount(null));
        assertFalse(back.enumProperties().hasMoreElements());
    }

    @Test
    public void malformedTextIsRefusedAndLeavesTheSetEmpty() {
        CSSPropertySetEx ps = new CSSPropertySetEx();
        // Each fails differently: an unfinished field, an odd number of fields, an unclosed child,
        // a stray '}', trailing text, a name with no value after a child, a backslash at the end,
        // and a child before type and value.
        String[] bad = { "no delimiter", "T|v|name|", "T|v|{C|v|", "T|v|}", "T|v|trailing", "T|v|{C|v|}x|", "T|v|\\", "|{C|v|}" };
        for (String s : bad) {
            // Setting a property first shows that the set is emptied even when decoding fails.
            ps.setProperty("kept", "x");
            assertFalse(s, ps.decodeFromString(s));
            assertNull(s, ps.getProperty("kept"));
        }
        // A '^' ends the text, so what follows it is not read.
        assertTrue(ps.decodeFromString("Chart|1|Title|Funnel|{Axis|0|Maximum|100|}^ignored"));
        assertEquals("100", ps.getChild(0).getProperty("Maximum"));
    }

    @Test
    public void missingChildrenAndPropertiesAreNull() {
        CSSPropertySetEx ps = new CSSPropertySetEx();
        ps.addChild(new CSSPropertySetEx());
        assertNull(ps.getChild(1));
        assertNull(ps.getChild(-1));
        assertNull(ps.getProperty("absent"));
        ps.setProperty("x", "1");
        // A null value is stored as null, so it reads the same as an absent property.
        ps.setProperty("x", null);
        assertNull(ps.getProperty("x"));
    }

    @Test
    public void childrenAreFilteredByTypeAndCopiesAreIndependent() {
        CSSPropertySetEx out = new CSSPropertySetEx();
        assertTrue(out.decodeFromString("||{Other||}{ResultSet||Name|first|}{ResultSet||Name|second|}"));
        assertEquals("first", ((CSSPropertySetEx) out.enumChildren("ResultSet").nextElement()).getProperty("Name"));
        assertEquals(2, out.getChildCount("ResultSet"));

        CSSPropertySetEx copy = out.copy();
        copy.getChild(1).setProperty("Name", "changed");
        copy.removeProperty("Name");
        // The copy's children are new sets, so changing one leaves the original child's Name
        // alone.
        assertEquals("first", out.getChild(1).getProperty("Name"));
    }
}
