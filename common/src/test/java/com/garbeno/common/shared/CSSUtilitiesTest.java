/*
 * Checks that search text made from field data turns back into the same data, with '*' escaped and
 * quoted.
 */
package com.garbeno.common.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CSSUtilitiesTest {

    @Test
    public void searchTextRoundTripsThroughQuotesAndEscapes() {
        assertEquals("\"smi\\*\"", CSSUtilities.fieldDataToSearch("smi*"));
        for (String value : new String[] { "smi*", "a\\b?", "\"x\"\"y?\"", "plain" })
            assertEquals(value, CSSUtilities.searchToFieldData(CSSUtilities.fieldDataToSearch(value)));
        // stripQuotes drops the outer pair and turns each doubled quote inside into one.
        assertEquals("\"a", CSSUtilities.stripQuotes("\"\"\"a\""));
        assertEquals("a\"\"b", CSSUtilities.stripQuotes("\"a\"\"\"\"b\""));
    }
}
