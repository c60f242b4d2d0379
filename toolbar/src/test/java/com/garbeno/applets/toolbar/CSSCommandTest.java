/*
 * Checks that CSSCommand reads one command tag. The tag has quoted attributes with
 * backslash-escaped quotes and numeric sizes. Its url query is split so that SWECmd, SWEService
 * and SWEMethod land, decoded ("+" becomes a space), in their own fields.
 */
package com.garbeno.applets.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CSSCommandTest {

    @Test
    public void attributesEscapesAndUrlParametersAreRead() {
        CSSCommand cmd = new CSSCommand("<command name=\"showdocument\" control=\"Make Call\" value=\"say \\\"hi\\\"\""
                + " checkPopup=\"true\" popupErrMsg=\"Close it\" width=\"400\""
                + " url=\"start.swe?SWECmd=InvokeMethod&SWEService=Comm+Client&SWEMethod=Go&Id=9\" />");
        assertEquals(CSSCommand.SHOWDOCUMENT, cmd.m_type);
        assertEquals("Make Call", cmd.m_control);
        assertEquals("say \"hi\"", cmd.m_value);
        assertTrue(cmd.m_bCheckPopup);
        assertEquals("Close it", cmd.m_szPopupErrMsg);
        assertEquals(400, cmd.m_width);
        // The tag has no height attribute, so 600 is the height a command gets without one.
        assertEquals(600, cmd.m_height);
        assertEquals("InvokeMethod", cmd.m_szSWECmd);
        assertEquals("Comm Client", cmd.m_szSWEService);
        assertEquals("Go", cmd.m_szSWEMethod);
        assertEquals("9", cmd.m_urlParameters.getProperty("Id"));
        // SWECmd is moved out into m_szSWECmd, so it is absent from the remaining url parameters,
        // while Id stays there.
        assertEquals(null, cmd.m_urlParameters.getProperty("SWECmd"));
    }
}
