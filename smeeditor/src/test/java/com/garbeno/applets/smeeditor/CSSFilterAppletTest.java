/*
 * Drives the filter applet of filter.html through AppletHost and checks both what it shows and the
 * ordered requests it sends. Setup runs populate() and then picks components by position from the
 * pre-order walk of all(): the first two text areas are the workspace and the inclusion list, and
 * the first two buttons are save and include. Tests dispatch key and mouse events straight to
 * components, or run notifyGeneric on the page, and then compare texts and the list from calls().
 * Each expected edit request is followed by a GetFilterExpression that reads the filter back.
 */
package com.garbeno.applets.smeeditor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppletHost;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextArea;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CSSFilterAppletTest {

    private AppletHost host;
    private TextArea work, incl;
    private Button save, addIncl;

    @Before
    public void start() throws Exception {
        // The page is a classpath resource; if it is missing, getResource gives null and setup
        // fails before any host opens.
        host = AppletHost.open(new File(getClass().getResource("/filter.html").toURI()));
        host.run("populate()");
        List<TextArea> areas = all(host.applet(), TextArea.class);
        work = areas.get(0);
        incl = areas.get(1);
        save = all(host.applet(), Button.class).get(0);
        addIncl = all(host.applet(), Button.class).get(1);
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void startShowsTheServersLabelsAndFilter() throws Exception {
        assertEquals(asList("LoadLocalStringLabels ||", "GetFilterExpression ||Parameter||"), calls());
        assertEquals(asList("Check & Save", "Include", "Exclude"), asList(save.getLabel(), addIncl.getLabel(),
                all(host.applet(), Button.class).get(2).getLabel()));
        assertEquals("[A]\nAND\n[B]\nOR\n[C]", work.getText());
        assertEquals("([D])", incl.getText());
        assertTrue(save.isEnabled());
        // AppletHost unquotes the script argument, so each \n escape becomes a newline and the
        // inclusion value has two lines; the empty Work and Exclusion values clear the first and
        // third areas.
        host.run("notifyGeneric(\"SET_EXPR_DATA\", \"||Work||Inclusion|([D])\\n([E])|Exclusion||ExprDirty|FALSE|\")");
        assertEquals("", work.getText());
        assertEquals("([D])\n([E])", incl.getText());
        assertEquals("", all(host.applet(), TextArea.class).get(2).getText());
    }

    @Test
    public void editsGoToTheServerAndTheFilterIsReadBack() throws Exception {
        work.setCaretPosition(8); // the start of line 3, "[B]"
        // Delete on an operand line is expected to send DeleteLine with its 1-based line number:
        // offset 8 is past "[A]\n" and "AND\n", so the number is 3.
        work.dispatchEvent(new KeyEvent(work, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        assertEquals("[A]\nOR\n[C]", work.getText());
        click(addIncl, 1);
        assertEquals("([D])\n([A] OR [C])", incl.getText());
        incl.setCaretPosition(9); // in group 2, as a double-click leaves it
        // Offset 9 lies past the 6 characters of "([D])\n", so the double-click asks for group 2
        // with GetInclusionGroup.
        click(incl, 2);
        assertEquals("[A]\nOR\n[C]", work.getText());
        click(save, 1);
        assertEquals("Workspace not empty", all(host.applet(), Label.class).get(1).getText());
        work.setCaretPosition(4); // line 2, a joiner: Delete All needs no line
        // the popup opens on the mouse press; its second item is Delete All
        Robot robot = new Robot();
        Point p = work.getLocationOnScreen();
        robot.mouseMove(p.x + 40, p.y + 10);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        robot.waitForIdle();
        Thread.sleep(500);
        robot.mouseMove(p.x + 75, p.y + 50);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The menu action comes through the event queue rather than on this thread, as
        // dispatchEvent calls do, so the log is polled for up to five seconds.
        assertTrue(host.waitFor("DeleteAll", 5000));
        robot.waitForIdle();
        click(save, 1);
        assertFalse(save.isEnabled());
        assertEquals(asList("LoadLocalStringLabels ||", "GetFilterExpression ||Parameter||", "DeleteLine ||Parameter|3|",
                "GetFilterExpression ||Parameter||", "AddToInclusion ||Parameter||", "GetFilterExpression ||Parameter||",
                "GetInclusionGroup ||Parameter|2|", "GetFilterExpression ||Parameter||", "DeleteAll ||Parameter||",
                "GetFilterExpression ||Parameter||", "CallSaveExpression ||Parameter||"), calls());
    }

    @Test
    public void joinerLinesStayAGroupLoadsOnlyIntoAnEmptyWorkspaceAndTypingChangesNothing() throws Exception {
        work.setCaretPosition(4); // the start of line 2, "AND"
        work.dispatchEvent(new KeyEvent(work, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        click(incl, 2);
        for (TextArea area : asList(work, incl)) {
            area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, 'x'));
            area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
        }
        new Robot().waitForIdle();
        assertEquals("[A]\nAND\n[B]\nOR\n[C]", work.getText());
        assertEquals("([D])", incl.getText());
        // Only the two start-up calls remain, so deleting the joiner line, double-clicking with a
        // non-empty workspace and typing each sent nothing.
        assertEquals(2, calls().size());
        host.run("notifyGeneric(\"SET_EXPR_DATA\", \"||Work|[A]\\n\\n[B]|Inclusion|([D])|Exclusion||ExprDirty|FALSE|\")");
        work.setCaretPosition(5); // the start of line 3, "[B]", after a blank line
        work.dispatchEvent(new KeyEvent(work, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        assertEquals(asList("DeleteLine ||Parameter|3|", "GetFilterExpression ||Parameter||"), calls().subList(2, calls().size()));
    }

    private void click(Component c, int count) {
        // dispatchEvent runs the listeners on this thread before it returns, with the click at (5,
        // 5) and the given count.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, count, false));
    }

    /** The applet's calls of its service, as "method encodedInput". */
    private List<String> calls() {
        List<String> calls = new ArrayList<>();
        // The greedy pattern keeps the method and the last argument, so a line ending
        // "DeleteLine", "||Parameter|3|") becomes "DeleteLine ||Parameter|3|".
        for (String line : host.log())
            if (line.startsWith("app.CallService(\"SME Filter Expression\", "))
                calls.add(line.replaceAll(".*\", \"(\\w+)\", \"(.*)\"\\)", "$1 $2"));
        return calls;
    }

    /**
     * Each container is added before its children, so indexes follow a depth-first walk;
     * CSSSegmentAppletTest reuses this.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }
}
