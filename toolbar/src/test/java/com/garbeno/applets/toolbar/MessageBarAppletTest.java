/*
 * Tests MessageBarApplet through AppletHost pages, both by page scripts run with host.run and by
 * checks on the order of logged page calls. It also builds a CSSMessageBar by hand on the event
 * thread to scroll messages step by step, and checks CSSDateTimeSub's date arithmetic and parsing
 * directly.
 */
package com.garbeno.applets.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppletHost;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Label;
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
        // Each indexOf gives -1 when the call is missing, which makes the ordering check below
        // fail.
        int section = log.indexOf("window.UpdateHTMLMessagebar(\"SetSection508\", \"\")");
        // The third argument holds pipe-separated name and value pairs. The first fetch sends
        // IsInitiated FALSE, and the session values _sn and SRN follow it.
        int fetch = log.indexOf("app.CallService(\"Message Bar\", \"UpdatePrefMsg\", \"||SWEJSXInfo|false|IsInitiated|FALSE|_sn|abc+1|SRN|7|\")");
        int update = log.indexOf("window.UpdateHTMLMessagebar(\"UpdatePrefMsg\", \"first\")");
        int focus = log.indexOf("window.eval(\"window.setTimeout('this.focus()', 200);\")");
        assertTrue(log.toString(), 0 <= section && section < fetch && fetch < update && update < focus);
    }

    @Test
    public void refreshRunsTheNamedMethodOnTheThreadAndRetriesAFailedFetch() throws Exception {
        open("/messagebar.html");
        assertTrue(host.waitFor("\"first\"", 3000));
        // The script returns "" at once, because the named method runs later on the applet's
        // thread.
        assertEquals("", host.run("InvokeMsgBarServiceMethod(\"Query\")"));
        // The 6 s wait leaves room for a failed first fetch and its retry.
        assertTrue(host.waitFor("window.UpdateHTMLMessagebar(\"Query\", \"second\")", 6000));
        // fetched twice, once failed; IsInitiated is sent only until the first success
        assertEquals(2, host.log().stream()
                .filter(l -> l.equals("app.CallService(\"Message Bar\", \"Query\", \"||SWEJSXInfo|false|_sn|abc+1|SRN|7|\")")).count());
    }

    @Test
    public void queueUpdateAnswersInitNewDeleteSameOrError() throws Exception {
        open("/messagebar.html");
        // The first field is the number of triples that follow. The first update answers INIT with
        // the count and the id of each triple.
        assertEquals("INIT,1,a", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"1,a,1,1\")"));
        assertEquals("NEW,1,c", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"2,a,1,1,c,3,3\")"));
        // An update equal to the previous one answers "same".
        assertEquals("same", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"2,a,1,1,c,3,3\")"));
        // a changed triple is new even with a known id; a deletion goes by id
        assertEquals("NEW,1,a", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"2,a,1,2,c,3,3\")"));
        assertEquals("DELETE,1,a", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"1,c,3,3\")"));
        // Empty input answers "error".
        assertEquals("error", host.run("InvokeMsgBarNotifyMsgQueueUpdate(\"\")"));
    }

    @Test
    public void playMusicPlaysTheFileBesideThePageAndSizeGoesToThePage() throws Exception {
        open("/messagebar.html");
        host.run("InvokeMsgBarPlayMusic(\"ring.wav\")");
        // The clip is the 60-byte ring.wav beside the page. It is read through a local file URL
        // and not through a server.
        assertTrue(host.log().contains("play(\"" + getClass().getResource("/ring.wav") + "\") 60 bytes"));
        host.run("onResize(\"800\")");
        assertTrue(host.log().contains("window.resizeHTMLMsgBar()"));
        // The width comes from the page's reply, 1280.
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
        // On this page no width is answered, so getWindowWidth falls back to 1000.
        assertEquals("1000", host.run("getWindowWidth()"));
    }

    @Test
    public void dateTimeCarriesIntoDecemberAndAFailedParseKeepsTheValue() {
        // Months are counted from 1. November 28 plus 5 days passes November's 30th and gives
        // December 3.
        CSSDateTimeSub d = new CSSDateTimeSub(2026, 11, 28, 9, 0, 0);
        d.addDays(5);
        assertEquals("2026-12-3", d.getYear() + "-" + d.getMonth() + "-" + d.getDay());
        // Month 13 in "13/01/2026" cannot be parsed, and neither can day 0, so both values are
        // null.
        assertTrue(new CSSDateTimeSub("13/01/2026 09:00:00").isNull());
        assertTrue(new CSSDateTimeSub(2026, 2, 0, 9, 0, 0).isNull());
        // A string that fails to parse leaves the date as it was.
        d.setAsString("9:00");
        assertEquals("2026-12-3", d.getYear() + "-" + d.getMonth() + "-" + d.getDay());
    }

    @Test
    public void theAwtBarDropsExpiredMessagesAndKeepsItsHeadAcrossRemovals() throws Exception {
        MessageBarApplet applet = (MessageBarApplet) open("/messagebar.html").applet();
        // Before any AWT bar exists, setMessage answers "null".
        assertEquals("null", host.run("setMessage(\"0\", \"Call back\")")); // no AWT bar here
        CSSMessageBar bar = new CSSMessageBar(applet);
        EventQueue.invokeAndWait(() -> {
            applet.setLayout(new BorderLayout());
            applet.add(bar);
            applet.validate();
        });
        try {
            // Set-up order: broadcast first, then speed, then the offscreen image the scroll draws
            // into.
            bar.initBroadcast();
            bar.setSpeed(0, 50, 50); // the timer only polls; the test scrolls
            bar.initOffscreenImage();
            assertTrue(bar.toggleState()); // its preferences call fails
            // Each field is preceded by its length: "8*Old news" is 8 characters and each date 19.
            // The first message ended in 2020, so it is expired, and the second runs to 2099.
            bar.updateBroadcastMsgs("Msg*1*1*8*Old news*6*Normal*19*01/01/2020 09:00:00*19*01/01/2020 18:00:00"
                    + "Msg*1*2*7*Current*4*High*19*01/01/2020 09:00:00*19*12/31/2099 18:00:00");
            // Scrolling drops the expired message, leaving message "2" at index 0.
            scrollUntil(bar, 1);
            assertEquals(0, bar.find("2"));

            // a head at the last index goes: shown, once it scrolls out; hidden, at once
            bar.set("3", "Third");
            bar.set("4", "Fourth");
            assertEquals("3 of 3", counter(bar));
            bar.remove("2");
            scrollUntil(bar, 2);
            // Removing message "2" while it is shown takes effect once it scrolls out. That leaves
            // 2 messages, counted from the first.
            assertEquals("1 of 2", counter(bar));
            scrollUntil(bar, "2 of 2");
            // A head removed while the bar is hidden goes at once, so after showing again one
            // message remains.
            bar.showIt(false);
            bar.remove(bar.msg(1).m_id);
            bar.showIt(true);
            scrollUntil(bar, "1 of 1");
        } finally {
            bar.onDestroy();
        }
    }

    private static void scrollUntil(CSSMessageBar bar, int count) {
        // At most 5000 single steps are taken, then the count is asserted, so a bar that never
        // drops a message fails instead of looping.
        for (int i = 0; i < 5000 && bar.messageCount() > count; i++)
            bar.scroll(1);
        assertEquals(count, bar.messageCount());
    }

    private static void scrollUntil(CSSMessageBar bar, String counter) {
        for (int i = 0; i < 5000 && !counter.equals(counter(bar)); i++)
            bar.scroll(1);
        assertEquals(counter, counter(bar));
    }

    private static String counter(CSSMessageBar bar) {
        // The counter is the text of the bar's first Label, such as "3 of 3". It is null when the
        // bar has no Label.
        for (Component c : bar.getComponents())
            if (c instanceof Label)
                return ((Label) c).getText();
        return null;
    }
}
