/*
 * Tests the menu applet through an AppletHost page: it presses the applet's top-level labels or
 * its button with synthetic mouse events and chooses menu items with synthetic action events. It
 * then checks the popup menus built from the page's replies and the script calls recorded in the
 * host log. Each test opens its own page with open, which also stores the applet for the helpers,
 * and close shuts the host after the test.
 */
package com.garbeno.applets.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import host.AppletHost;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;

public class CSSMenuAppletTest {

    private AppletHost host;
    private CSSMenuApplet applet;

    @After
    public void close() {
        // The host is null if a test fails before open runs, and without this check close would
        // throw a NullPointerException that hides the real failure.
        if (host != null)
            host.close();
    }

    @Test
    public void applicationBarOpensATopMenuWithTheRepliedStatesAndSendsTheChosenCommand() throws Exception {
        open("/menu.html");
        // The applet asks for the Application menus as soon as the page loads.
        assertTrue(host.log().contains("app.GetMenus(\"Application\")"));
        Menu file = pressTopMenu("File");
        assertTrue(item(file, "New").isEnabled());
        assertFalse(item(file, "Close").isEnabled());
        // Opening a menu first asks CanOpenMenu, then sets the page busy and clears it again.
        assertTrue(host.log().containsAll(java.util.Arrays.asList("app.CanOpenMenu()", "app.SetBusy(true)", "app.SetBusy(false)")));
        choose(item(file, "New"));
        assertTrue(host.waitFor("app.InvokeMenuCommand(\"NewRecord\")", 5000));
        // A second open is allowed straight away, and CanOpenMenu is asked again each time.
        pressTopMenu("File"); // opens again at once
        assertEquals(2, Collections.frequency(host.log(), "app.CanOpenMenu()"));
    }

    @Test
    public void appletButtonRebuildsItsPopupOnEachPressAndSendsTheChosenCommand() throws Exception {
        open("/menu-button.html");
        host.run("initialize()");
        assertTrue(host.log().contains("app.PrepareAccelerators(\"Applet\")"));
        Component button = applet.getComponent(0);
        // The button is 5 pixels larger than its image in each dimension.
        assertEquals(new Dimension(25, 25), button.getPreferredSize()); // the 20x20 image
        press(button);
        assertEquals(1, applet.m_appletPopupMenu.getItemCount());
        press(button);
        // The second press yields two items where the first yielded one, so the popup is rebuilt
        // from a new reply on each press rather than reused.
        assertEquals(2, applet.m_appletPopupMenu.getItemCount());
        // The page is set busy once for each press.
        assertEquals(2, Collections.frequency(host.log(), "app.SetBusy(true)"));
        choose(item(applet.m_appletPopupMenu, "Save"));
        assertTrue(host.waitFor("app.InvokeMenuCommand(\"SaveRecord\")", 5000));
    }

    @Test
    public void debugMenusAddTheTraceCommandsToTheSecondLastMenu() throws Exception {
        open("/menu.html");
        Menu edit = pressTopMenu("Edit");
        // The Edit menu's six items include the added trace commands.
        assertEquals(6, edit.getItemCount());
        assertTrue(item(edit, "RPC Trace On").isEnabled());
        assertFalse(item(edit, "Copy").isEnabled()); // the reply's first child has no Type
        assertTrue(item((Menu) item(edit, "Find"), "Next").isEnabled());
        choose(item(edit, "RPC Trace On"));
        assertTrue(host.waitFor("app.InvokeMenuCommand(\"DRPCOn\")", 5000));
        // File keeps only its two items, so the trace commands were added to Edit alone.
        assertEquals(2, ((Menu) applet.tblPopupMenu.get("File")).getItemCount());
    }

    @Test
    public void aTopMenuStaysClosedWithoutItsReply() throws Exception {
        open("/menu.html");
        pressTopMenu("Help");
        // With no reply for Help, the menu never opens and CanOpenMenu is not asked.
        assertFalse(host.log().contains("app.CanOpenMenu()"));
    }

    private void open(String page) throws Exception {
        host = AppletHost.open(new File(getClass().getResource(page).toURI()));
        applet = (CSSMenuApplet) host.applet();
    }

    private Menu pressTopMenu(String caption) throws Exception {
        for (Component c : applet.getComponents())
            if (c instanceof Label && ((Label) c).getText().equals(caption)) {
                press(c);
                // The menu is looked up by its caption after the press, and is null if none was
                // built for it.
                return (Menu) applet.tblPopupMenu.get(caption);
            }
        throw new AssertionError("no top menu " + caption);
    }

    /** The user presses the mouse on the component. */
    private static void press(Component c) throws Exception {
        // The press lands at (2, 2) with button 1 and a click count of 1; invokeAndWait returns
        // only after the applet's handlers have run, so the assertions that follow see their
        // effects.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
    }

    /** The user chooses the item in its popup. */
    private static void choose(MenuItem item) throws Exception {
        // The item's own action command goes with the event, as it would with a real selection.
        EventQueue.invokeAndWait(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
    }

    private static MenuItem item(Menu menu, String caption) {
        for (int i = 0; i < menu.getItemCount(); i++)
            if (caption.equals(menu.getItem(i).getLabel()))
                return menu.getItem(i);
        // fail throws an AssertionError, so the return below only satisfies the method's return
        // type.
        fail("no item " + caption);
        return null;
    }
}
