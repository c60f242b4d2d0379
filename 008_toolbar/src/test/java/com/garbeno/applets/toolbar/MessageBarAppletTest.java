package com.garbeno.applets.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppletHost;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class MessageBarAppletTest {

    private AppletHost host;

    private AppletHost open(String page) throws Exception {
        host = AppletHost.open(new File(getClass().getResource(page).toURI()));
        return host;
    }

    @After
    public void close() {
        if (host != null)
            host.close();
    }

    @Test
    public void startTellsThe508PageThenForwardsTheMessagesFetchedWithTheSession() throws Exception {
        open("/messagebar.html");
        assertTrue(host.waitFor("setTimeout", 3000));
        List<String> log = host.log();
        int section = log.indexOf("window.UpdateHTMLMessagebar(\"SetSection508\", \"\")");
        int fetch = log.indexOf("app.CallService(\"Message Bar\", \"UpdatePrefMsg\", \"||SWEJSXInfo|false|IsInitiated|FALSE|_sn|abc+1|SRN|7|\")");
        int update = log.indexOf("window.UpdateHTMLMessagebar(\"UpdatePrefMsg\", \"first\")");
        int focus = log.indexOf("window.eval(\"window.setTimeout('this.focus()', 200);\")");
        assertTrue(log.toString(), 0 <= section && section < fetch && fetch < update && update < focus);
    }

    @Test
    public void refreshRunsTheNamedMethodOnTheThreadAndRetriesAFailedFetch() throws Exception {
        open("/messagebar.html");
        assertTrue(host.waitFor("\"first\"", 3000));
        assertEquals("", host.run("InvokeMsgBarServiceMethod(\"Query\")"));
        assertTrue(host.waitFor("window.UpdateHTMLMessagebar(\"Query\", \"second\")", 6000));
        // fetched twice, once failed; IsInitiated is sent only until the first success
        assertEquals(2, host.log().stream()
                .filter(l -> l.equals("app.CallService(\"Message Bar\", \"Query\", \"||SWEJSXInfo|false|_sn|abc+1|SRN|7|\")")).count());
    }

    @Test
    public void queueUpdateAnswersInitNewDeleteSameOrError() throws Exception {
        open("/messagebar.html");
        assertEquals("INIT,1,a", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"1,a,1,1\")"));
        assertEquals("NEW,1,c", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"2,a,1,1,c,3,3\")"));
        assertEquals("same", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"2,a,1,1,c,3,3\")"));
        // a changed triple is new even with a known id; a deletion goes by id
        assertEquals("NEW,1,a", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"2,a,1,2,c,3,3\")"));
        assertEquals("DELETE,1,a", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"1,c,3,3\")"));
        assertEquals("error", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"\")"));
    }

    @Test
    public void playMusicPlaysTheFileBesideThePageAndSizeGoesToThePage() throws Exception {
        open("/messagebar.html");
        host.run("InvokeMsgBarPlayMusic(\"ring.wav\")");
        assertTrue(host.log().contains("play(\"" + getClass().getResource("/ring.wav") + "\") 60 bytes"));
        host.run("onResize(\"800\")");
        assertTrue(host.log().contains("window.resizeHTMLMsgBar()"));
        assertEquals("1280", host.run("getWindowWidth()"));
    }

    @Test
    public void aResultWithoutValueKeepsTheThreadAliveAndAnUnansweredWidthFallsBack() throws Exception {
        open("/messagebar-noresult.html");
        assertTrue(host.waitFor("CallService", 3000));
        Thread.sleep(500); // the start's fetch ends with nothing to forward
        assertEquals("", host.run("InvokeMsgBarServiceMethod(\"UpdatePrefMsg\")"));
        assertTrue(host.waitFor("window.UpdateHTMLMessagebar(\"UpdatePrefMsg\", \"later\")", 3000));
        assertFalse(host.log().toString().contains("SetSection508"));
        assertEquals("1000", host.run("getWindowWidth()"));
    }
}
