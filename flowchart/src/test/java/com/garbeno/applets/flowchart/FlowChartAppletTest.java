package com.garbeno.applets.flowchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbeno.common.shared.CSSRect;
import host.AppletHost;
import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** The flow chart applet's jobs, run through the host with the pages in src/test/resources. */
public class FlowChartAppletTest {

    private static final String SENT = "app.InvokeMethod(\"MsgFCNotifyServer\", \"PSFCClientAction||";

    private AppletHost host;
    private CSSFlowChartApplet applet;
    private CSSFCWorkspace ws;

    @After
    public void close() {
        if (host != null)
            host.close();
    }

    /** Opens the page, populates it and waits until the server's chart is built. */
    private void open(String page) throws Exception {
        host = AppletHost.open(new File(getClass().getResource(page).toURI()));
        applet = (CSSFlowChartApplet) host.applet();
        assertEquals("null", host.run("populate()"));
        assertTrue(host.waitFor("notifyGeneric(\"FlowChart\", \"PSFlowChartUI", 10000));
        sync();
        ws = applet.m_flowChartUI.m_workspace;
        EventQueue.invokeAndWait(() -> ws.paint(ws.getGraphics())); // drawn, as the user sees it
    }

    /** Waits until the page has delivered the notifications queued so far. */
    private void sync() throws Exception {
        host.callApplet("getValue");
        EventQueue.invokeAndWait(() -> { });
    }

    private void send(Component c, AWTEvent e) throws Exception {
        EventQueue.invokeAndWait(() -> c.dispatchEvent(e));
        sync();
    }

    private void mouse(Component c, int id, int x, int y, int mods) throws Exception {
        send(c, new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK | mods, x, y, 1, false, MouseEvent.BUTTON1));
    }

    private void click(int x, int y, int mods) throws Exception {
        mouse(ws, MouseEvent.MOUSE_PRESSED, x, y, mods);
        mouse(ws, MouseEvent.MOUSE_RELEASED, x, y, mods);
    }

    private void drag(Component c, int x0, int y0, int x1, int y1) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, x0, y0, 0);
        for (int i = 1; i <= 3; i++)
            mouse(c, MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 3, y0 + (y1 - y0) * i / 3, 0);
        mouse(c, MouseEvent.MOUSE_RELEASED, x1, y1, 0);
    }

    private void key(int code, int mods) throws Exception {
        send(ws, new KeyEvent(ws, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED));
    }

    /** Chooses the item of the right-click menu that runs cmd. */
    private void menu(String cmd) throws Exception {
        java.lang.reflect.Field f = CSSFCWorkspace.class.getDeclaredField("m_popupMenu");
        f.setAccessible(true);
        MenuItem item = find((PopupMenu) f.get(ws), cmd);
        assertNotNull(cmd, item);
        AWTEvent e = item instanceof CheckboxMenuItem
                ? new ItemEvent((CheckboxMenuItem) item, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED)
                : new ActionEvent(item, ActionEvent.ACTION_PERFORMED, cmd);
        EventQueue.invokeAndWait(() -> item.dispatchEvent(e));
        sync();
    }

    private static MenuItem find(Menu m, String cmd) {
        for (int i = 0; i < m.getItemCount(); i++) {
            MenuItem item = m.getItem(i);
            MenuItem found = item instanceof Menu ? find((Menu) item, cmd)
                    : cmd.equals(item instanceof CSSFCMenuItem ? ((CSSFCMenuItem) item).getCommand()
                            : item instanceof CSSFCCheckboxMenuItem ? ((CSSFCCheckboxMenuItem) item).getCommand() : null) ? item : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The client actions sent to the server since the log had n lines. */
    private String sentSince(int n) {
        StringBuilder sb = new StringBuilder();
        List<String> log = host.log();
        for (String line : log.subList(n, log.size()))
            if (line.startsWith(SENT))
                sb.append(line, SENT.length(), line.length() - 2).append('\n');
        return sb.toString();
    }

    private CSSRect rect(String id) {
        CSSFCGraphic g = ws.getGraphic(id);
        return g == null ? null : g.getRect();
    }

    private static String str(CSSRect r) {
        return r.left + " " + r.top + " " + r.right + " " + r.bottom;
    }

    @Test
    public void populateDrawsTheServersChartWithPaletteMenusAndStatusBar() throws Exception {
        java.io.PrintStream stdout = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            open("/flowchart.html");
            for (Thread t : Thread.getAllStackTraces().keySet()) // populate's thread has ended
                if (java.util.Arrays.toString(t.getStackTrace()).contains("PopulateRun"))
                    t.join();
        } finally {
            System.setOut(stdout);
        }
        assertFalse(printed.toString(), printed.toString().contains("Exception:"));
        assertTrue(host.log().contains("app.InvokeMethod(\"MsgFCNotifyServer\", \"PSFCClientAction||action|populate|\")"));
        CSSFlowChartUI ui = applet.m_flowChartUI;
        assertTrue(ui.isEditable());
        assertEquals(8, ws.m_arrGraphics.size());
        assertEquals("60 150 156 198", str(rect("s2")));
        assertEquals("Qualify lead", ws.getGraphic("s2").m_text);
        assertEquals("s1", ((CSSFCConnector) ws.getGraphic("c1")).m_fromID);
        assertEquals(7, ui.m_template.m_arrShapeIDs.size());
        assertEquals(" Decision ", ui.m_template.m_arrStrs.elementAt(2));
        assertEquals(new java.awt.Dimension(800, 560), ui.getPreferredSize());
        assertTrue(ui.isShowing() && ws.isShowing() && ui.m_template.isShowing());
        // the campaign shape's image from beside the page, and its own right-click menu
        CSSFCShape campaign = CSSFCShape.getShape(128);
        assertEquals(48, campaign.m_Image.getWidth(null));
        assertEquals("Open Campaign", campaign.m_popupMenu.getItem(0).getLabel());
        assertFalse(campaign.m_popupMenu.getItem(1).isEnabled());
        // right-click menu from the server, with the view commands local
        menu("ShowGrid");
        assertTrue(ws.m_bShowGrid);
        // hover shows the tooltip in the status bar
        mouse(ws, MouseEvent.MOUSE_MOVED, 108, 174, 0);
        assertEquals("Qualify lead", ((java.awt.Label) ui.getComponent(ui.getComponentCount() - 1)).getText());
        // a chart too short for two rows: the seven shapes take four columns and a second row,
        // and the palette asks for that row's height so that it can be scrolled to
        CSSFCTemplate t = ui.m_template;
        CSSRect last = new CSSRect();
        int[] height = new int[1];
        EventQueue.invokeAndWait(() -> {
            ui.setSize(800, 120);
            height[0] = t.getPreferredSize().height;
            t.getItemRect(6, true, last, false);
        });
        assertTrue(height[0] + " < " + last.bottom, height[0] >= last.bottom);
    }

    @Test
    public void mouseEditsSendTheirActionsAndTheServersAnswerRedraws() throws Exception {
        open("/flowchart.html");
        int n = host.log().size();
        // select, then drag "Qualify lead" by (30, 24): the server moves it
        click(108, 174, 0);
        drag(ws, 108, 174, 138, 198);
        assertTrue(sentSince(n).startsWith("sel|s2|action|selChanged|\npt|30 24|sel|s2|action|move|\n"));
        assertEquals("90 174 186 222", str(rect("s2")));
        // resize it by its bottom right handle
        n = host.log().size();
        drag(ws, 186, 222, 210, 240);
        assertEquals("rect|90 174 210 240|sel|s2|action|resize|\n", sentSince(n));
        // shift click adds "Budget?" to the selection
        n = host.log().size();
        click(288, 174, InputEvent.SHIFT_MASK);
        assertEquals("sel|s2 s3|action|selChanged|\n", sentSince(n));
        // drag the end of connector "yes" onto a connection point: a resize of that point
        click(384, 174, 0);
        n = host.log().size();
        drag(ws, 420, 174, 470, 150);
        assertEquals("pt|468 150|ptPos|1|sel|c3|action|resize|\n", sentSince(n));
        // drop a Process from the palette into the workspace: the server adds it
        CSSFCTemplate t = applet.m_flowChartUI.m_template;
        CSSRect item = new CSSRect();
        assertTrue(t.getItemRect(t.getItemAt(103), true, item, false));
        int paneRight = t.getParent().getParent().getBounds().width;
        n = host.log().size();
        drag(t, item.centerPoint().x, item.centerPoint().y, paneRight + 349, 344);
        assertEquals("shpId|103|frId||rect|301 320 397 368|sel||action|newGfc|\nsel|s5|action|selChanged|\n", sentSince(n));
        assertEquals("301 320 397 368", str(rect("s5")));
    }

    @Test
    public void keysAndMenusSendEditCommandsAndTheServerAnswers() throws Exception {
        open("/flowchart.html");
        click(468, 174, 0);
        int n = host.log().size();
        key(KeyEvent.VK_DELETE, 0);
        assertNull(ws.getGraphic("s4"));
        assertNull(ws.getGraphic("c3"));
        menu("Undo");
        assertNotNull(ws.getGraphic("s4"));
        key(KeyEvent.VK_Y, InputEvent.CTRL_MASK);
        click(84, 64, 0);
        click(288, 174, InputEvent.SHIFT_MASK);
        menu("AlignTops");
        menu("SameSizeBoth");
        key(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK);
        assertEquals("sel|s4|action|Delete|\nsel||action|Undo|\nsel|s4|action|Redo|\nsel|s1|action|selChanged|\n"
                + "sel|s1 s3|action|selChanged|\nsel|s1 s3|action|AlignTops|\nsel|s1 s3|action|SameSizeBoth|\n"
                + "sel|s1 s3|action|MoveRight|\n", sentSince(n));
    }

    @Test
    public void aReadOnlyChartRefusesEdits() throws Exception {
        open("/flowchart-viewer.html");
        assertFalse(applet.m_flowChartUI.isEditable());
        assertNull(applet.m_flowChartUI.m_template);
        int n = host.log().size();
        drag(ws, 108, 174, 138, 198);
        click(108, 174, InputEvent.SHIFT_MASK);
        assertFalse(ws.haveCapture());
        key(KeyEvent.VK_DELETE, 0);
        assertEquals("Error: Flow chart is not editable", host.run("automationRequest(\"Undo\", \"\")"));
        assertEquals("Error: Flow chart is not editable", host.run("automationRequest(\"MoveRight\", \"\")"));
        assertEquals("", sentSince(n));
        assertEquals("60 150 156 198", str(rect("s2")));
        assertFalse(ws.doCommand(CSSFCConsts.ID_FLOWCHART_SHOW_GRID));
        assertEquals("Error: Flow chart is not editable", host.run("automationRequest(\"Delete\", \"||sel|Shp_Close_468_174|\")"));
        assertEquals("success", print()); // a read-only chart still prints
    }

    @Test
    public void viewCommandsZoomGridSnapPointsDefaultSizeAutoSizeAndPrint() throws Exception {
        open("/flowchart.html");
        key(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK);
        assertEquals(1.5, ws.getZoom(), 0);
        menu("Zoom50");
        assertEquals(0.5, ws.getZoom(), 0);
        assertEquals(new java.awt.Dimension(600, 375), ws.getPreferredSize());
        menu("Zoom100");
        menu("SnapToGrid");
        menu("ConnectionPoints");
        assertTrue(ws.m_bSnapToGrid && ws.m_bShowHotSpots);
        int n = host.log().size();
        drag(ws, 108, 174, 138, 198);
        assertTrue(sentSince(n).contains("pt|36 30|sel|s2|action|move|\n")); // onto the 12 x 12 grid
        click(288, 174, 0);
        menu("DefaultSize");
        assertEquals(new java.awt.Dimension(120, 72), applet.m_flowChartUI.m_szStepDefault);
        click(108, 174, 0);
        menu("AutoSizePage");
        assertEquals(new java.awt.Dimension(600, 300), ws.m_szPage);
        // no printer here: the print dialog says so, and the applet goes on
        assertEquals("success", print());
        assertEquals("8", host.run("automationRequest(\"get_objectcount\", \"\")"));
    }

    /** Prints through automation, closing the dialog that tells there is no printer. */
    private String print() throws Exception {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        java.util.Set<Window> seen = new java.util.HashSet<Window>();
        Thread closer = new Thread(() -> {
            while (!done.get()) {
                // A dialog closed as soon as it shows can beat its modal loop, which then never ends.
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && !seen.add(w))
                        EventQueue.invokeLater(w::dispose);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.start();
        try {
            return host.run("automationRequest(\"Print\", \"\")");
        } finally {
            done.set(true);
            closer.join();
        }
    }

    @Test
    public void doubleClickOpensThePagesPopupAndTheEditedTextComesBack() throws Exception {
        open("/flowchart.html");
        click(288, 174, 0);
        send(ws, new MouseEvent(ws, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 288, 174, 2, false, MouseEvent.BUTTON1));
        // the server answers RequestClientCallBack, and the page's popup saves the new text
        assertTrue(host.waitFor("app.OpenPopup(\"edit.html?id=s3\", \"300\", \"400\", \"false\", \"false\")", 5000));
        assertTrue(host.waitFor("txt|Budget approved?|", 5000));
        sync();
        assertEquals("Budget approved?", ws.getGraphic("s3").getText());
    }

    @Test
    public void automationValidatesThenActsAndRecordsWhileThePageRecords() throws Exception {
        open("/flowchart-rtl.html"); // right to left, zoom 2, recording
        assertEquals(2.0, ws.getZoom(), 0);
        assertEquals("8", host.run("automationRequest(\"get_objectcount\", \"\")"));
        assertEquals("Qualify lead", host.run("automationRequest(\"get_text\", \"||objectId|s2|\")"));
        assertEquals("Error: Fly not a valid action name", host.run("automationRequest(\"Fly\", \"\")"));
        assertEquals("Error: Missing parameter 'sel'", host.run("automationRequest(\"Delete\", \"\")"));
        // the user clicks "Close" where it is drawn and presses Del: both are recorded
        Point p = new Point(468, 174);
        ws.toWindowSpace(p);
        click(p.x, p.y, 0);
        int n = host.log().size();
        key(KeyEvent.VK_DELETE, 0);
        String recorded = "app.FireSeblEvent(\"Flow Chart\", \"Delete\", 0, 14, \"JavaApplet\", \"PSFCClientAction||sel|Shp_Close_468_174|\")";
        assertTrue(host.log().subList(n, host.log().size()).contains(recorded));
        // replaying the recorded event does the same
        n = host.log().size();
        assertEquals("s4", host.run("automationRequest(\"Delete\", \"PSFCClientAction||sel|Shp_Close_468_174|\")"));
        assertTrue(host.log().subList(n, host.log().size()).contains(recorded));
        assertEquals("sel|s4|action|Delete|\n", sentSince(n));
        // a connector is hit where it is drawn
        p = new Point(192, 174);
        ws.toWindowSpace(p);
        assertEquals(ws.getGraphicPos(ws.getGraphic("c2")), ws.getGraphicAt(p));
        assertEquals("success", host.run("automationRequest(\"Undo\", \"\")"));
    }

    @Test
    public void hitAreasAreWhatIsDrawn() throws Exception {
        open("/flowchart.html");
        // a step's area is its rect and one pixel of stroke
        assertEquals(ws.getGraphicPos(ws.getGraphic("s1")), ws.getGraphicAt(new Point(59, 64)));
        assertEquals(-1, ws.getGraphicAt(new Point(57, 64)));
        // a sloped connector is hit on and near its line, not off it
        host.callApplet("notifyGeneric", "FlowChart", "PSFCGfx||{Gfc||action|New|id|c9|shpId|0|txt||tooltip||{Props||NPts|2|P0|100 300|P1|200 400|}}");
        sync();
        int c9 = ws.getGraphicPos(ws.getGraphic("c9"));
        assertEquals(c9, ws.getGraphicAt(new Point(150, 350)));
        assertEquals(c9, ws.getGraphicAt(new Point(152, 350)));
        assertEquals(-1, ws.getGraphicAt(new Point(160, 350)));
    }

    @Test
    public void aScaledShapeAndANewGraphicKeepWhatTheyAreGiven() throws Exception {
        open("/flowchart.html");
        // a step scaled and moved into another shape keeps its own points
        CSSFCShape step = new CSSFCShape(100);
        step.m_shapeId = 100;
        Point p1 = new Point(step.m_points[1]);
        CSSFCShape dst = new CSSFCShape();
        assertTrue(step.transform(2f, new Point(10, 5), dst));
        assertEquals(new Point(2 * p1.x - 10, 2 * p1.y - 5), dst.m_points[1]);
        assertEquals(p1, step.m_points[1]);
        // a new graphic takes the properties it is given
        CSSFCShapeProps props = new CSSFCShapeProps();
        props.m_lineColor = java.awt.Color.red;
        CSSFCGraphic g = ws.newGraphic("s9", 103, "New", "New", new CSSRect(300, 300, 396, 348), null, props, null, 0);
        assertEquals(java.awt.Color.red, g.getProps().m_lineColor);
    }

    @Test
    public void aConnectorDroppedOnAConnectionPointStartsThere() throws Exception {
        open("/flowchart.html");
        CSSFCTemplate t = applet.m_flowChartUI.m_template;
        CSSRect item = new CSSRect();
        assertTrue(t.getItemRect(t.getItemAt(0), true, item, false));
        int paneRight = t.getParent().getParent().getBounds().width;
        int n = host.log().size();
        // the default connector is 72 wide and the pointer holds its middle: its start is on the
        // right connection point of "Qualify lead"
        drag(t, item.centerPoint().x, item.centerPoint().y, paneRight + 156 + 36, 174);
        assertTrue(sentSince(n).startsWith("shpId|0|frId|s2|rect|156 174 228 174|sel||action|newGfc|\n"));
        // one whose start is inside "Qualify lead" but on none of its points stays unattached
        n = host.log().size();
        drag(t, item.centerPoint().x, item.centerPoint().y, paneRight + 100 + 36, 174);
        assertTrue(sentSince(n), sentSince(n).startsWith("shpId|0|frId||rect|100 174 172 174|sel||action|newGfc|\n"));
    }

    @Test
    public void changedTextIsWrappedAgainAndAbsentTextStays() throws Exception {
        open("/flowchart.html");
        host.callApplet("notifyGeneric", "FlowChart", "PSFCGfx||{Gfc||action|Changed|id|s3|txt|Budget approved?|tooltip|t|{Props||}}"
                + "{Gfc||action|Changed|id|s2|{Props||}}");
        sync();
        CSSFCGraphic s3 = ws.getGraphic("s3");
        assertEquals(s3.getText(), s3.getTextUnfmt());
        assertEquals("Qualify lead", ws.getGraphic("s2").getText());
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ws.paint(img.getGraphics());
    }
}
