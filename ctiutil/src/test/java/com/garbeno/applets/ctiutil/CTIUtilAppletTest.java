/*
 * Opens the ctiutil test page in the applet host and checks that its script finds the applet valid
 * and reads the client's host name and address.
 */
package com.garbeno.applets.ctiutil;

import static org.junit.Assert.assertEquals;

import host.AppletHost;
import java.io.File;
import java.net.InetAddress;
import org.junit.Test;

public class CTIUtilAppletTest {

    @Test
    public void pageScriptGetsTheClientsHostNameAndAddress() throws Exception {
        AppletHost host = AppletHost.open(new File(getClass().getResource("/ctiutil.html").toURI()));
        try {
            assertEquals("true", host.run("isAppletValidate()"));
            InetAddress local = InetAddress.getLocalHost();
            assertEquals("&Host=" + local.getCanonicalHostName() + "&Addr=" + local.getHostAddress(),
                    host.run("getHostInfoFromJavaScript()"));
        } finally {
            // Closing in finally releases the host even when an assertion fails.
            host.close();
        }
    }
}
