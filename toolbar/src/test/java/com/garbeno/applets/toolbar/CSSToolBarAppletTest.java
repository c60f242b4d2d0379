/*
 * Drives CSSToolBarApplet through AppletHost, which opens a test page with its replies and local
 * HTTP server and keeps a log of every page call and server request. Tests act on the applet in
 * three ways: by dispatching AWT events on the event thread, by calling its scripted methods with
 * callApplet, or by calling its Java members directly. They then wait for expected lines in the
 * log or poll applet properties until they change. The host is kept in a field so that the @After
 * method can close it.
 */
package com.garbeno.applets.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppletHost;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;

public class CSSToolBarAppletTest {

    private AppletHost host;

    private CSSToolBarApplet open(String page) throws Exception {
        host = AppletHost.open(new File(getClass().getResource(page).toURI()));
        return (CSSToolBarApplet) host.applet();
    }

    @After
    public void close() {
        // Some tests never open a page and leave host null.
        if (host != null)
            host.close();
    }

    /** The request line the server printed that contains text. */
    private String request(String text) throws Exception {
        // Waits up to 5 s for any log line containing text. If several lines match, the earliest
        // one is returned.
        assertTrue("no request with " + text, host.waitFor(text, 5000));
        return host.log().stream().filter(l -> l.contains(text)).findFirst().get();
    }

    private void waitUntil(String what, Callable<Boolean> done) throws Exception {
        // Polls at most 100 times, 50 ms apart (about 5 s), then checks once more so that a
        // timeout fails with the message what.
        for (int i = 0; i < 100 && !done.call(); i++)
            Thread.sleep(50);
        assertTrue(what, done.call());
    }

    private String property(String property, String param) throws Exception {
        return (String) host.callApplet("GetProperty", property, param);
    }

    private static void mouse(Component c, int id) throws Exception {
        // invokeAndWait runs the event on the AWT event thread and returns only after its
        // listeners have run. The event is at (2,2) with one click of button 1.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                InputEvent.BUTTON1_MASK, 2, 2, 1, false, MouseEvent.BUTTON1)));
    }

    private static void click(Component c) throws Exception {
        // Entered, then pressed, then released, in the order a real pointer produces them.
        mouse(c, MouseEvent.MOUSE_ENTERED);
        mouse(c, MouseEvent.MOUSE_PRESSED);
        mouse(c, MouseEvent.MOUSE_RELEASED);
    }

    private static Component control(CSSToolBarApplet applet, String name) {
        return applet.getToolBar().getItem(name).getComponent();
    }

    @Test
    public void startUpLaysOutTheControlsAndRunsTheInitCommands() throws Exception {
        CSSToolBarApplet applet = open("/toolbar.html");
        StringBuilder layout = new StringBuilder();
        // Records each toolbar component in order, marking the ones that are not visible.
        for (Component c : applet.getToolBar().getComponents())
            layout.append(c.getClass().getSimpleName()).append(c.isVisible() ? " " : "(hidden) ");
        assertEquals("CSSImageButton CSSImageButton Button CSSSidewayPopup(hidden) CSSToolBarSeparator TextField"
                + " CSSChoice CSSTimerControl CSSImageButton CSSImageButton Label CSSImageButton ", layout.toString());
        // Before the init reply has been applied, Make Call is still Disabled.
        assertEquals("Disabled", property("Make Call", "state"));

        InetAddress local = InetAddress.getLocalHost();
        // The Init request carries the local host name and address. These are followed by the
        // page's session values _sn and SRN, which end the query.
        assertTrue(request("GET /start.swe?SWECmd=Init&").endsWith("?SWECmd=Init&Host=" + local.getCanonicalHostName()
                + "&Addr=" + local.getHostAddress() + "&_sn=abc+1&SRN=7"));
        // The init reply contains an EnableControl command, which runs after the request returns,
        // so the test polls for its effect.
        waitUntil("EnableControl ran", () -> property("Make Call", "state").equals("Enabled"));
        request("GET /start.swe?SWECmd=Wait&refID=1&_sn=abc+1&SRN=7");

        // The second long-poll worker has started. Reflection then reaches the push thread to
        // report the first worker as ended after it was already replaced.
        request("SWECmd=Wait&refID=2&");
        Field push = CSSToolBarApplet.class.getDeclaredField("m_pushThread");
        push.setAccessible(true);
        ((CSSPushThread) push.get(applet)).WorkerHandler(1);
        // The stale report must not start another worker, so no refID=3 request may appear within
        // 500 ms.
        assertFalse("a late report of the older worker starts no new one", host.waitFor("refID=3", 500));
    }

    @Test
    public void clickSendsTheCommandWithTheControlValuesAndRunsTheReply() throws Exception {
        CSSToolBarApplet applet = open("/toolbar.html");
        // Waiting for the first Wait request makes sure the start-up has finished before the
        // click.
        request("SWECmd=Wait&refID=1");
        click(control(applet, "Accept Work"));
        String acc = request("GET /start.swe?SWECmd=Acc&FromCTIToolBar=true&");
        // The Acc request carries the selected text and the focus business component and field,
        // then refID and the session values.
        assertTrue(acc, acc.contains("&SelectedText=sel+text&FocusBusComp=Contact&FocusField=Last+Name&refID=1&_sn=abc+1&SRN=7"));
        // Each command in the Acc reply shows up as its own page call, such as status text, a
        // message, a view, a popup, an alert and a menu update.
        assertTrue(host.waitFor("showStatus(\"Call accepted\")", 5000));
        assertTrue(host.waitFor("window.setMessageText(\"Call accepted\", \"7000\")", 5000));
        assertTrue(host.waitFor("/start.swe?SWECmd=GotoView&_sn=abc+1&SRN=7\")", 5000));
        assertTrue(host.waitFor("window.showPopupBySWE(\"start.swe?SWECmd=Popup&_sn=abc+1&SRN=7\", \"300\", \"400\")", 5000));
        assertTrue(host.waitFor("window.alert(\"Hello\")", 5000));
        assertTrue(host.waitFor("window.UpdateCmdMgrMenu(\"m\", \"v\")", 5000));
        request("GET /start.swe?SWECmd=InvokeMethod&SWEService=HTML+Communication+Client&SWEMethod=CallArrived&");
        assertEquals("555 0100", property("WorkEdit", ""));
        // The displayed time must read one minute and some seconds. A timer counting from zero
        // could not reach 00:01:0x within this 5 s poll, so it must start from the time the server
        // sent.
        waitUntil("timer runs from the server's start", () -> property("WorkingTime", "").startsWith("Time 00:01:0"));

        click(control(applet, "Forward"));
        // Two Fw requests must be logged: the first attempt and one retry.
        waitUntil("retried", () -> host.log().stream().filter(l -> l.startsWith("GET /start.swe?SWECmd=Fw&")).count() == 2);
        waitUntil("toggled", () -> property("Forward", "state").equals("EnabledToggled"));

        click(control(applet, "Make Call"));
        // The sound is fetched from the server and fully read, 1644 bytes, instead of being
        // played.
        assertTrue(host.waitFor("/sounds/ring.wav\") 1644 bytes", 5000));

        click(control(applet, "PSR"));
        String psr = request("GET /start.swe?SWECmd=Psr&");
        // The PSRLog value starts with an encoded "[" (%5B), holds no spaces or raw brackets, and
        // is directly followed by _sn and SRN at the query's end.
        assertTrue(psr, psr.matches(".*&PSRLog=%5B[^ \\[\\]]*&_sn=abc\\+1&SRN=7"));
    }

    @Test
    public void serverPushAndPull() throws Exception {
        open("/toolbar-push.html");
        request("GET /start.swe?SWECmd=Push&refID=1&SRN=7");
        waitUntil("blinks", () -> property("Accept Work", "state").equals("EnabledBlinking"));
        request("GET /start.swe?SWECmd=Push&refID=2&SRN=7");
        // The second push reply disables Accept Work. After that no third push request is sent
        // within 500 ms.
        waitUntil("Error disables", () -> property("Accept Work", "state").startsWith("Disabled"));
        assertFalse(host.waitFor("refID=3", 500));
        // The first host is closed here because the next open replaces the field, and @After only
        // closes the host held there.
        host.close();

        open("/toolbar-pull.html");
        // The pull page polls with its own sequence of refIDs, starting again at 1.
        request("GET /start.swe?SWECmd=Poll&refID=1&SRN=7");
        assertTrue(host.waitFor("showStatus(\"Polled\")", 5000));
        request("GET /start.swe?SWECmd=Poll&refID=2&SRN=7");
    }

    @Test
    public void tooltipsOnHover() throws Exception {
        CSSToolBarApplet applet = open("/toolbar.html");
        request("SWECmd=Wait&refID=1");
        mouse(control(applet, "Make Call"), MouseEvent.MOUSE_ENTERED);
        // Hovering asks the server for the control's tip, sending the control name and
        // FromCTIToolBar.
        request("GET /start.swe?SWECmd=GetTip&ControlName=Make+Call&FromCTIToolBar=true&");
        assertTrue(host.waitFor("showStatus(\"Dial 555\")", 5000));
        // The tip is a visible Frame whose class name contains CSSToolTip. It is kept so the test
        // can check afterwards that leaving the control disposed it, not just hid it.
        Frame tip = Arrays.stream(Frame.getFrames()).filter(f -> f.isVisible() && f.getClass().getName().contains("CSSToolTip")).findFirst().get();
        mouse(control(applet, "Make Call"), MouseEvent.MOUSE_EXITED);
        assertFalse(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isVisible() && f.getClass().getName().contains("CSSToolTip")));
        assertFalse("the hidden tip is disposed", tip.isDisplayable());

        mouse(control(applet, "Release Work"), MouseEvent.MOUSE_ENTERED);
        // A second control's tip comes from its own reply, which is shown as status text.
        assertTrue(host.waitFor("showStatus(\"Release Call\")", 5000));
    }

    @Test
    public void timerStoppedByItsListenerStartsAgain() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        // The one-element array lets the listener reach its own timer, whose value is not yet
        // assigned when the lambda is written.
        Timer[] timer = new Timer[1];
        timer[0] = new Timer(10, () -> {
            ticks.incrementAndGet();
            timer[0].stop();
        });
        timer[0].start();
        // A timer stopped from inside its own listener must report not running after exactly one
        // tick.
        waitUntil("stopped after one tick", () -> ticks.get() == 1 && !timer[0].isRunning());
        // Starting it again must work, giving a second tick.
        timer[0].start();
        waitUntil("ticks again", () -> ticks.get() == 2);
    }

    @Test
    public void narrowWindowScrollsAndOpensTheSidewayPopup() throws Exception {
        CSSToolBarApplet applet = open("/toolbar.html");
        // At a width of 300 the controls no longer fit, so the left scroll panel appears.
        host.callApplet("OnResize", 300);
        assertTrue(applet.getLeftScrollPanel().isVisible());
        Component makeCall = control(applet, "Make Call");
        // Scrolling right once hides Make Call, the first control, and scrolling left shows it
        // again.
        click(applet.getLeftScrollPanel().getRightScrollButton().getComponent());
        assertFalse(makeCall.isVisible());
        click(applet.getLeftScrollPanel().getLeftScrollButton().getComponent());
        assertTrue(makeCall.isVisible());

        // Indexes 2 and 3 are the Button and the CSSSidewayPopup from the start-up layout order.
        Button arrow = (Button) applet.getToolBar().getComponent(2);
        Container popup = (Container) applet.getToolBar().getComponent(3);
        EventQueue.invokeAndWait(() -> arrow.dispatchEvent(new ActionEvent(arrow, ActionEvent.ACTION_PERFORMED, "")));
        assertTrue(popup.isVisible());
        // Clicking the popup's first entry sends FwB and closes the popup.
        click(popup.getComponent(0));
        request("GET /start.swe?SWECmd=FwB&");
        assertFalse(popup.isVisible());
        // A timeout of 0 checks the log as it is now: no page call or request may name the sideway
        // popup.
        assertFalse(host.waitFor("SidewayPopup", 0));
        // GetAllButtonNames returns the names joined by ";". A set is compared, so the order does
        // not matter.
        HashSet<String> names = new HashSet<>(Arrays.asList(((String) host.callApplet("GetAllButtonNames")).split(";")));
        assertEquals(new HashSet<>(Arrays.asList("Make Call", "Forward Blind", "Accept Work", "Release Work", "PSR")), names);
    }

    @Test
    public void htmlToolbarIsDrawnAndDrivenByThePage() throws Exception {
        open("/toolbar-hi.html");
        // request matches any log line, here a page call. The image URL points at the local server
        // whose port differs per run, so only the part after the port is checked.
        assertTrue(request("window.CreateHTMLControl(\"Button\", \"Make Call\", \"\", \"true\", \"http://127.0.0.1:")
                .contains("/images/mk.gif\", \"\", \"0\", \"1\", \"0\")"));
        assertTrue(host.waitFor("window.CreateHTMLToolbar()", 5000));
        assertTrue(host.waitFor("window.UpdateHTMLControl(\"statusBox\", \"msg=CTI Message:\\r\\nReady\")", 5000));
        host.callApplet("InvokeToolbarCommand", "InvokeCommand", "Make Call", "&FromCTIToolBar=true");
        // On this page a toolbar command goes through the page's CallRPC and not as a direct HTTP
        // request. Its query ends with SWERPC=1, and the session value here is abc.
        assertTrue(request("window.CallRPC(\"http://127.0.0.1:")
                .endsWith("/start.swe\", \"SWECmd=MakeCall&FromCTIToolBar=true&_sn=abc&SRN=7&SWERPC=1\", \"0\")"));
        assertTrue(host.waitFor("window.UpdateHTMLControl(\"Accept Work\", \"state=Blinking\")", 5000));
    }

    @Test
    public void automationRecordsPlaysBackAndAnswersQueries() throws Exception {
        open("/toolbar-hi.html");
        assertTrue(host.waitFor("statusBox", 5000));
        host.callApplet("InvokeAutoRequest", "RetrieveTooltip", "Make Call");
        // An automation request is first recorded on the page, then its answer goes to the page
        // and to the applet's own property.
        assertTrue(host.waitFor("window.RecordEvent(\"RetrieveButtonTooltip\", \"Make Call\")", 5000));
        assertTrue(host.waitFor("window.UpdateHTMLControl(\"Make Call\", \"tooltip=Dial 555\")", 5000));
        assertEquals("Dial 555", property("Make Call", "tooltip"));
        assertEquals(new HashSet<>(Arrays.asList("Make Call", "Accept Work")),
                new HashSet<>(Arrays.asList(((String) host.callApplet("GetAllButtonNames")).split(";"))));

        // An automated ButtonClick sends the same Acc command that a mouse click sends, here
        // through CallRPC.
        host.callApplet("InvokeAutoRequest", "ButtonClick", "Accept Work");
        request("\"SWECmd=Acc&FromCTIToolBar=true&");
        waitUntil("blinks", () -> property("Accept Work", "state").equals("EnabledBlinking"));
        // SetWorkEdit sets the work edit field at once, so it is read back without polling.
        host.callApplet("InvokeAutoRequest", "SetWorkEdit", "555");
        assertEquals("555", property("WorkEdit", ""));
    }

    @Test
    public void replyTextIsSplitIntoCommandsAndStatusMessagesCycle() throws Exception {
        CSSToolBarApplet applet = open("/toolbar.html");
        // Text outside the tags is skipped, and the last tag has no closing "/>".
        applet.getToolBar().processCommand("x<command name=\"ShowStatusText\" value=\"one\"/> y <command name=\"ShowStatusText\""
                + " value=\"two\"/><command name=\"ShowPreviousMessage\"/><command name=\"ShowPreviousMessage\"/>"
                + "<command name=\"ShowNextMessage\"/><command name=\"ShowStatusText\" value=\"cut\"");
        Object[] shown = host.log().stream().filter(l -> l.startsWith("window.setMessageText")).toArray();
        // The first argument of every setMessageText is taken. The two status texts appear as
        // "one" and "two". Two ShowPreviousMessage calls give "1. two" and then "0. one", and
        // ShowNextMessage gives "1. two" again. The unclosed "cut" never appears.
        assertEquals(Arrays.asList("one", "two", "1. two", "0. one", "1. two"),
                Arrays.asList(Arrays.stream(shown).map(l -> ((String) l).replaceAll(".*\\(\"(.*)\", .*", "$1")).toArray()));
    }
}
