/*
 * Checks CSSRect's edge rules and arithmetic, the number and colour readers of CSSUtilities, and
 * CSSInvokeMethodUtility's comma splitting, by feeding known values and comparing the results.
 */
package com.garbeno.common.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import org.junit.Test;

public class CSSGeometryTest {

    /**
     * Compares all four edges in one array assertion, so a failure shows every edge at once.
     */
    private static void assertRect(int l, int t, int r, int b, CSSRect rect) {
        assertArrayEquals(new int[] { l, t, r, b }, new int[] { rect.left, rect.top, rect.right, rect.bottom });
    }

    @Test
    public void ptInRectExcludesTheRightAndBottomEdges() {
        CSSRect r = new CSSRect(10, 20, 30, 40);
        assertTrue(r.ptInRect(new Point(10, 20)));
        assertTrue(r.ptInRect(new Point(29, 39)));
        // x = 30 is the right edge and y = 40 the bottom edge, and both lie outside.
        assertFalse(r.ptInRect(new Point(30, 25)));
        assertFalse(r.ptInRect(new Point(15, 40)));
        // After adjustRect with 0, 0, 1, 1 the test expects the old corner (30, 40) to count as
        // in.
        CSSUtilities.adjustRect(r, 0, 0, 1, 1);
        assertTrue(r.ptInRect(new Point(30, 40)));
    }

    @Test
    public void rectsNormalizeInflateAndMove() {
        CSSRect r = new CSSRect(30, 40, 10, 20);
        r.normalizeRect();
        assertRect(10, 20, 30, 40, r);
        // Inflating by (2, 3) moves each side outward: 10 - 2, 20 - 3, 30 + 2, 40 + 3.
        r.inflateRect(2, 3);
        assertRect(8, 17, 32, 43, r);
        r.offsetRect(-8, 3);
        assertRect(0, 20, 24, 46, r);
        // The center is ((0 + 24) / 2, (20 + 46) / 2).
        assertEquals(new Point(12, 33), r.centerPoint());
        // The test expects a negative amount to pull every edge in by one.
        CSSUtilities.expandRect(r, -1);
        assertRect(1, 21, 23, 45, r);
    }

    @Test
    public void parsersReadWhitespaceSeparatedNumbers() {
        assertRect(1, 2, 300, 400, CSSUtilities.parseRectangle(" 1 2\t300 400 "));
        // The test expects reading to stop at the first word that is not a number, leaving the
        // unread edges 0.
        assertRect(5, 0, 0, 0, CSSUtilities.parseRectangle("5 x"));
        assertEquals(new Point(-3, 7), CSSUtilities.parsePoint("-3 7"));
        assertNull(CSSUtilities.parsePoint(null));
        assertEquals(new Dimension(80, 60), CSSUtilities.parseDimension("80 60"));
    }

    @Test
    public void colorsReadCOLORDEFAndRGBText() {
        assertEquals(new Color(0, 128, 255), CSSUtilities.fromCOLORDEF("16744448"));
        assertNull(CSSUtilities.fromCOLORDEF(null));
        assertEquals(new Color(0x12, 0x34, 0x56), CSSUtilities.parseColor("#123456"));
        assertNull(CSSUtilities.parseColor("blue-ish"));
    }

    @Test
    public void arraysSplitOnUnescapedCommasAndKeepSpacesAndEmptyElements() {
        assertArrayEquals(new String[] { "0 0 255", "Sum( Amount )", "", "a,b", " " },
                CSSInvokeMethodUtility.stringToArray("0 0 255,Sum( Amount ),,a\\,b, "));
        // The last element is added after the loop, so a lone comma gives two empty elements,
        // while an empty or null string gives none.
        assertArrayEquals(new String[] { "", "" }, CSSInvokeMethodUtility.stringToArray(","));
        assertEquals(0, CSSInvokeMethodUtility.stringToArray("").length);
        assertEquals(0, CSSInvokeMethodUtility.stringToArray(null).length);
    }
}
