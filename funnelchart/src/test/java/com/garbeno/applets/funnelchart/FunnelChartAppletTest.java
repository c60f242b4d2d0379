/*
 * Tests the funnel chart applet by opening a host page, running its script functions and checking
 * the chart's layout, painted pixels, balloon text, automation replies, printing and definition
 * picks. Each test gets a fresh host from open and closes it in close. load runs initialize and
 * then populate, after which the log shows the definition and data requests the page made. paint
 * renders into an image off the screen, while screen captures what is actually shown for the mouse
 * tests. chartDef builds a CSSChartDef straight from property-set text without the host.
 */
package com.garbeno.applets.funnelchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSRect;
import com.garbeno.common.shared.CSSStringRef;
import host.AppletHost;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FunnelChartAppletTest {

    private AppletHost host;
    private CSSFrameFunnelChart chart;

    @Before
    public void open() throws Exception {
        // The page is loaded from the test resources; chart is the applet's funnelChart field,
        // read once per test.
        host = AppletHost.open(new File(getClass().getResource("/funnel.html").toURI()));
        chart = ((FunnelChartApplet) host.applet()).funnelChart;
    }

    @After
    public void close() {
        host.close();
    }

    private void load() throws Exception {
        // initialize must come first: the first test shows populate alone lays out no components.
        host.run("initialize()");
        host.run("populate()");
    }

    /** The chart as paint draws it, on a white image. */
    private BufferedImage paint() throws Exception {
        BufferedImage img = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setBackground(Color.white);
        // invokeAndWait runs paint on the event thread and returns only after it has finished, so
        // the image is complete and paint does not overlap the applet's own painting.
        EventQueue.invokeAndWait(() -> chart.paint(g));
        return img;
    }

    /** The colours down the middle of a section's hit rectangle. */
    private Set<Color> sectionColours(BufferedImage img, int section) {
        // Samples the column at the rectangle's integer midpoint, from top inclusive to bottom
        // exclusive; left 100 and right 301 give x = 200.
        CSSRect r = (CSSRect) chart.m_arrRects.get(section);
        Set<Color> colours = new HashSet<Color>();
        for (int y = r.top; y < r.bottom; y++)
            colours.add(new Color(img.getRGB((r.left + r.right) / 2, y)));
        return colours;
    }

    @Test
    public void pageScriptLoadsTheDefinitionAndDataThenPopulateDrawsTheFunnel() throws Exception {
        host.run("populate()");
        assertEquals("nothing is laid out before both sets arrive", 0, host.applet().getComponentCount());
        load();
        assertTrue(host.log().contains("app.InvokeMethod(\"GetFunnelChartDefn\", \"\")"));
        assertTrue(host.log().contains("app.InvokeMethod(\"GetFunnelChartData\", \"\")"));
        assertEquals(new Rectangle(0, 0, 600, 300), chart.getBounds());
        BufferedImage img = paint();
        // 120% of quota is at or over Maximum, 80% at Minimum, 25% below it
        assertTrue(sectionColours(img, 0).contains(Color.green));
        assertTrue(sectionColours(img, 1).contains(Color.yellow));
        assertTrue(sectionColours(img, 2).contains(Color.red));
        // Checks that the colours differ by section rather than every colour appearing everywhere.
        assertTrue(!sectionColours(img, 2).contains(Color.green) && !sectionColours(img, 0).contains(Color.red));

        // 250 wide leaves each legend text a slot narrower than the text: it is split, and paint goes on
        chart.setRect(new Dimension(250, 300));
        // Only checks that paint completes at the narrow size.
        paint();
    }

    @Test
    public void balloonTextOnMouseOverAndThroughAutomation() throws Exception {
        load();
        chart.repaint(); // populate painted from the page's thread; the screen now shows a paint of its own
        int[] before = screen();
        // The last section's balloon reaches out left of the funnel, over the legend area.
        CSSRect r = (CSSRect) chart.m_arrRects.get(2);
        // The point is at the horizontal centre of the last section, 10 pixels below its top.
        moveMouse((r.left + r.right) / 2, r.top + 10);
        assertTrue(host.log().contains("app.GetLocalString(\"IDS_CHART_STR_OUTOF\")"));
        // The balloon must add more than 2000 white pixels to the baseline capture.
        assertTrue("the balloon is drawn", whitePixels(screen()) > whitePixels(before) + 2000);
        moveMouse(1, 1);
        // Compares every pixel, so any trace of the balloon left behind fails.
        assertArrayEquals("leaving the sections erases it", before, screen());

        // The action name is matched without regard to case, since both Get_BalloonText and
        // get_balloontext are answered; the offset is passed as property-set text and 1 selects
        // the Qualify section.
        assertEquals("Stage: Qualify   Revenue: 80.0  (  40.0 taken out of a quota of 50.0  )",
                host.run("automationRequest(\"Get_BalloonText\", \"||offset|1|\")"));
        assertEquals("3", host.run("automationRequest(\"get_catcount\", \"\")"));
        assertEquals("Error: Missing parameter 'offset'", host.run("automationRequest(\"get_balloontext\", \"\")"));
        // Valid offsets are 0 to 2 for three categories; an offset equal to the count is refused.
        assertEquals("Error: Offset greater than or equal to 3",
                host.run("automationRequest(\"get_balloontext\", \"||offset|3|\")"));
        assertEquals("Error: zoom not a valid action name", host.run("automationRequest(\"zoom\", \"\")"));

        CSSStringRef balloon = new CSSStringRef("");
        // Called directly with 1 and 0, the definition gives a two-line form that differs from the
        // automation reply.
        chart.m_def.GetBalloonText(1, 0, balloon);
        assertEquals("Stage: Qualify\nAmount: 40.0", balloon.getValue());
    }

    /** A chart definition read from its text, as setDefn takes it. */
    private static CSSChartDef chartDef(String defn, String data) {
        CSSChartDef def = new CSSChartDef();
        CSSPropertySetEx ps = new CSSPropertySetEx();
        // The caller's fields are wrapped with fixed X, Y, Y2 and Z axes, so child 0 is the X axis
        // and child 1 the Y axis; the Y axis maps 1 to Low and 2 to High.
        ps.decodeFromString("Defn||{ChartDefinition||" + defn + "{Axis|X|Title|Stage|SortField|Stage|}{Axis|Y|Title|Amount|"
                + "ListOfValues?|1|ListOfValuesArray|Low,1,High,2|}{Axis|Y2|}{Axis|Z|}}");
        def.m_defn = ps.getChild(0);
        ps = new CSSPropertySetEx();
        ps.decodeFromString("Data||{ChartData||CategoriesArray|A|SeriesArray|S|" + data + "}");
        def.m_pData = ps.getChild(0);
        // Runs after both m_defn and m_pData are set, since it needs the definition and the data
        // together.
        def.UpdateDataArrays();
        return def;
    }

    @Test
    public void chartDefinitionPicksTitlesLabelsAndValues() {
        String xFields = "XAxisFieldsXArray|Stage,Sales Stage,Region,Sales Region|";
        CSSChartDef def = chartDef("Title|%1 by %2|Function|Sum|" + xFields, "");
        // The label Sales Region is found in the field,label pairs and gives field Region, which
        // becomes the category and X sort field; the title %1 by %2 is filled with the Y title
        // Amount and the picked label.
        def.PickXAxis("Sales Region");
        assertEquals("Region", def.HaveProperty("CategoryField"));
        assertEquals("Region", def.m_defn.getChild(0).getProperty("SortField"));
        assertEquals("Sales Region", def.m_defn.getChild(0).getProperty("Title"));
        assertEquals("Amount by Sales Region", def.HaveProperty("Title"));

        def = chartDef("Title|Pipeline|Period|Month|PickPeriodsXArray|Month,By Month,Quarter,By Quarter|" + xFields, "");
        // The period pairs are used here, so By Quarter sets Period to Quarter; the title has no
        // %1 or %2 and stays Pipeline.
        def.PickXAxis("By Quarter");
        assertEquals("Quarter", def.HaveProperty("Period"));
        assertEquals("By Quarter", def.m_defn.getChild(0).getProperty("Title"));
        assertEquals("Pipeline", def.HaveProperty("Title"));

        // A single Y field: the pick is a function
        def = chartDef("Function|Sum|PickFunctionsXArray|Count,# Opps,Sum,Revenue|YAxisFieldsXArray|DP,Revenue|", "");
        // Index 0 takes the first function pair, so Function becomes Count and the Y axis title #
        // Opps.
        def.PickYAxis(0);
        assertEquals("Count", def.HaveProperty("Function"));
        assertEquals("# Opps", def.m_defn.getChild(1).getProperty("Title"));
        def = chartDef("Function|Sum|PickFunctionsXArray||YAxisFieldsXArray|DP,Revenue|", "");
        // With an empty function list, Function still reads Sum after picking index 1.
        def.PickYAxis(1);
        assertEquals("Sum", def.HaveProperty("Function"));

        Vector<String> pairs = new Vector<String>(Arrays.asList("Stage", "Sales Stage"));
        CSSStringRef s = new CSSStringRef();
        // The vector holds value,label pairs: the translation maps Stage to Sales Stage and the
        // untranslated form maps it back.
        def.GetStrXlation(pairs, "Stage", s);
        assertEquals("Sales Stage", s.getValue());
        def.GetStrUnxlated(pairs, "Sales Stage", s);
        assertEquals("Stage", s.getValue());

        // The Y axis list of values labels 2 as High; the Y2 data is read with the Y2 function
        def = chartDef("Function|Count|Function2|Sum|", "{Cat|A|{Ser|S|C|3|DP|2|DP2|25|}}");
        assertEquals("High", def.FormatYAxisData(2, false, false));
        assertEquals(3.0, def.GetDataValue(0, 0, false), 0);
        assertEquals(25.0, def.GetDataValue(0, 0, true), 0);
    }

    private void moveMouse(int x, int y) throws Exception {
        // The move is dispatched on the event thread, and the chart handles it before
        // invokeAndWait returns.
        EventQueue.invokeAndWait(() -> chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_MOVED,
                System.currentTimeMillis(), 0, x, y, 0, false)));
    }

    /** The chart's pixels on the screen, once they stop changing. */
    private int[] screen() throws Exception {
        Robot robot = new Robot();
        Rectangle onScreen = new Rectangle(chart.getLocationOnScreen(), chart.getSize());
        int[] last = null;
        // Takes up to 50 captures 100 ms apart and stops when two in a row match. The first
        // comparison is always against null, so at least two captures are taken, and if nothing
        // settles the last capture is returned.
        for (int i = 0; i < 50; i++) {
            robot.waitForIdle();
            Thread.sleep(100);
            BufferedImage img = robot.createScreenCapture(onScreen);
            int[] now = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
            if (Arrays.equals(now, last))
                break;
            last = now;
        }
        return last;
    }

    private static int whitePixels(int[] pixels) {
        int n = 0;
        for (int p : pixels)
            n += p == Color.white.getRGB() ? 1 : 0;
        return n;
    }

    @Test
    public void shiftPAndThePrintActionPrintAndTheRecordingPageGetsTheEvent() throws Exception {
        load();
        // No printer here: the print job is refused once its dialog is closed, and the applet goes on.
        Set<Window> seen = new HashSet<Window>();
        // Polls the windows every 100 ms. seen.add returns false only on a dialog's second
        // sighting, so a dialog is hidden one poll after it first shows, and the hiding is queued
        // on the event thread.
        Thread closer = new Thread(() -> {
            while (!Thread.interrupted()) {
                // A dialog closed as soon as it shows can beat its modal loop, which then never ends.
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && !seen.add(w))
                        EventQueue.invokeLater(() -> w.setVisible(false));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.start();
        try {
            String event = "app.FireSeblEvent(\"Funnel Chart\", \"Print\", 1, 11, \"JavaApplet\", \"||\")";
            EventQueue.invokeAndWait(() -> chart.dispatchEvent(new KeyEvent(chart, KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_P, 'P')));
            // Releasing Shift+P fires exactly one print event, and the Print automation action
            // fires a second.
            assertEquals(1, host.log().stream().filter(event::equals).count());
            assertEquals("OK", host.run("automationRequest(\"Print\", \"\")"));
            assertEquals(2, host.log().stream().filter(event::equals).count());
            // The applet still answers automation after both print attempts.
            assertEquals("3", host.run("automationRequest(\"get_catcount\", \"\")"));
        } finally {
            // The interrupt ends the loop, or the sleep, in the closer thread.
            closer.interrupt();
        }
    }

    @Test
    public void aDefinitionWithoutPickFunctionsEmptyPhasesAndPaddedColoursPaints() throws Exception {
        // The definition and data are handed to the applet directly, skipping the page's
        // initialize.
        host.callApplet("notifyGeneric", "FunnelChartDefn", text("/funnel-defn-plain.txt"));
        host.callApplet("notifyGeneric", "FunnelChartData", text("/funnel-data.txt"));
        host.run("populate()");
        BufferedImage img = paint();
        assertTrue("the padded colour \"0 0 255 \"", sectionColours(img, 0).contains(Color.blue));
        // With no pick functions in this definition, the label before the colon after the stage is
        // empty.
        assertEquals("Stage: Qualify   : 80.0  (  40.0 taken out of a quota of 50.0  )",
                host.run("automationRequest(\"get_balloontext\", \"||offset|1|\")"));

        // The bottom title is drawn in the plain 10 point title font, in its colour (0,0,112).
        int left = img.getWidth(), right = 0;
        // Finds the leftmost and rightmost columns of the title colour in the bottom quarter. If
        // none are found, left stays at the width and right at 0, and the width check fails.
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = img.getHeight() * 3 / 4; y < img.getHeight(); y++)
                if (img.getRGB(x, y) == new Color(0, 0, 112).getRGB()) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
        int expected = img.createGraphics().getFontMetrics(new Font("Verdana", Font.PLAIN, 10)).stringWidth("Stage");
        // Allows up to 3 pixels of difference from the font's measured width of Stage.
        assertTrue(right - left + 1 + " wide, font gives " + expected, Math.abs(right - left + 1 - expected) <= 3);

        chart.setRect(new Dimension(150, 300)); // legend slots narrower than a swatch, and no legend text
        paint();
    }

    private String text(String resource) throws Exception {
        // trim removes the trailing newline from the resource file; the bytes are decoded with the
        // platform default charset.
        return new String(Files.readAllBytes(Paths.get(getClass().getResource(resource).toURI()))).trim();
    }
}
