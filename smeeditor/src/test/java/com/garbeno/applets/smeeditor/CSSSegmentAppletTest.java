/*
 * Tests the segment applet of segment.html, reading its editor, buttons and popup menu through
 * fields that the package lets it see. Each user action is dispatched as an event, and the applet
 * is expected to forward it as a SEND_MESSAGE call to the "SME Java Expression" service. sent()
 * cuts those log lines down to the event text so the sequence can be compared. Page answers arrive
 * through getValue() or notifyGeneric. The last test uses CSSExpressionImpl without the host and
 * round-trips it through CSSPropertySetEx.
 */
package com.garbeno.applets.smeeditor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbeno.common.shared.CSSPropertySetEx;
import host.AppletHost;
import java.awt.Button;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CSSSegmentAppletTest {

    private AppletHost host;
    private CSSSegmentApplet applet;

    @Before
    public void start() throws Exception {
        host = AppletHost.open(new File(getClass().getResource("/segment.html").toURI()));
        host.run("populate()");
        applet = (CSSSegmentApplet) host.applet();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void startShowsTheExpressionAndReportsAnInitError() throws Exception {
        assertEquals(asList("INIT_EVENT|EVENT_COMMAND|NULL"), sent());
        List<String> labels = new ArrayList<>();
        for (Button b : CSSFilterAppletTest.all(applet, Button.class))
            labels.add(b.getLabel());
        assertEquals(asList("Check & Save", "AND", "OR ", "NOT", "   (   ", "   )   "), labels);
        assertEquals("Remove All", applet.popupMenu.getItem(1).getLabel());
        assertEquals("[A]\nAND\n[B]\n", applet.editorTextArea.getText());
        assertFalse(applet.saveButton.isEnabled());
        // A second populate() is expected to make the applet report an error to the page.
        host.run("populate()");
        assertTrue(host.log().contains("app.InvokeMethod(\"HANDLE_ERROR_EVENT\", \"||EVENT_TYPE|HANDLE_ERROR|\")"));
    }

    @Test
    public void editsShowTheServersTextAndCaret() throws Exception {
        press(applet.orButton);
        assertEquals("[A]\nAND\n[B]\nOR\n", applet.editorTextArea.getText());
        assertEquals(14, applet.editorTextArea.getCaretPosition()); // the end of line 3, "OR"
        assertTrue(applet.saveButton.isEnabled());
        applet.editorTextArea.setCaretPosition(4); // a click at the start of line 1
        applet.editorTextArea.dispatchEvent(new MouseEvent(applet.editorTextArea, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 20, 1, false));
        applet.editorTextArea.dispatchEvent(new KeyEvent(applet.editorTextArea, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        assertEquals("[A]\nAND\n[B]\n", applet.editorTextArea.getText());
        // The caret is expected at 11, the end of "[B]" (3 + 1 + 3 + 1 + 3).
        assertEquals(11, applet.editorTextArea.getCaretPosition());
        // Firing items 0 and 1, Remove and then Remove All, sends DELETE_EVENT and
        // DELETE_ALL_EVENT with the items' commands and empties the editor.
        for (int i = 0; i < 2; i++) {
            MenuItem item = applet.popupMenu.getItem(i);
            item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        }
        assertEquals("", applet.editorTextArea.getText());
        assertEquals(asList("INIT_EVENT|EVENT_COMMAND|NULL", "LOGICAL_EVENT|EVENT_COMMAND|OR ", "LINE_CHANGE_EVENT|EVENT_COMMAND|1",
                "DELETE_EVENT", "DELETE_EVENT|EVENT_COMMAND|Remove", "DELETE_ALL_EVENT|EVENT_COMMAND|Remove All"), sent());
    }

    @Test
    public void saveGoesToThePageAndItsAnswersUpdateTheEditor() throws Exception {
        // The data is a property set: DISPLAY_STRING becomes the editor text, and IS_IN_EDIT_MODE
        // TRUE enables save.
        host.run("notifyGeneric(\"UPDATE_EXPRESSION\", \"||DISPLAY_STRING|[C]\\n|IS_IN_EDIT_MODE|TRUE|\")");
        assertEquals("[C]\n", applet.editorTextArea.getText());
        assertTrue(applet.saveButton.isEnabled());
        press(applet.saveButton);
        host.run("getValue()"); // the page's answer, SAVE_ERROR, has come
        assertTrue(host.log().contains("app.InvokeMethod(\"HANDLE_SAVE_EVENT\", \"||EVENT_TYPE|SAVE_EVENT|EVENT_COMMAND|SAVE|\")"));
        // After the SAVE_ERROR answer save stays enabled; after SAVE_SUCCESS it is disabled.
        assertTrue(applet.saveButton.isEnabled());
        press(applet.saveButton);
        host.run("getValue()"); // SAVE_SUCCESS
        assertFalse(applet.saveButton.isEnabled());
        host.run("notifyGeneric(\"SAVE_RESPONSE\", \"[C] saved\")");
        assertEquals("[C] saved", applet.editorTextArea.getText());
        host.run("notifyGeneric(\"NEW_TREE_DATA\", \"\")");
        assertTrue(applet.saveButton.isEnabled());
    }

    @Test
    public void typingDoesNotEditTheServersText() throws Exception {
        applet.editorTextArea.dispatchEvent(new KeyEvent(applet.editorTextArea, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, 'x'));
        applet.editorTextArea.dispatchEvent(new KeyEvent(applet.editorTextArea, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
        new java.awt.Robot().waitForIdle();
        assertEquals("[A]\nAND\n[B]\n", applet.editorTextArea.getText());
        // Only the INIT event was sent, so typing reached neither the text nor the server.
        assertEquals(1, sent().size());
    }

    @Test
    public void theExpressionReadsBackItsStoredFormAndEditsAtTheCaret() {
        // add takes a node and a caret offset in the display text and returns the new display
        // text, with every line ending in a newline.
        CSSExpressionImpl e = new CSSExpressionImpl();
        e.add(CSSLogicalNode.AND, 0);
        e.add(CSSLogicalNode.NOT, 5);
        // Offset 10 is the end of "AND \nNOT \n" (5 + 5), so the brace is appended as a third
        // line.
        assertEquals("AND \nNOT \n ( \n", e.add(CSSLogicalNode.OPEN_BRACE, 10));
        CSSPropertySetEx stored = new CSSPropertySetEx();
        // Rebuilding from the decoded getBCExpression form must give the same display text.
        stored.decodeFromString(e.getBCExpression());
        CSSExpressionImpl loaded = new CSSExpressionImpl(stored);
        assertEquals("AND \nNOT \n ( \n", loaded.getDisplayExpression());
        assertEquals("AND \nOR \nNOT \n ( \n", loaded.add(CSSLogicalNode.OR, 5)); // at the start of line 2
        // Offset 9 is past "AND \n" and "OR \n" (5 + 4), at the start of the NOT line.
        assertTrue(loaded.delete(9)); // the NOT line
        assertEquals("AND \nOR \n ( \n", loaded.getDisplayExpression());
        assertTrue(e.delete(15)); // the caret at the end takes the last line
        assertEquals("AND \nNOT \n", e.getDisplayExpression());
        CSSPropertySetEx criterion = new CSSPropertySetEx();
        criterion.decodeFromString("||rowSpan|1|expressionType|3|strObjectName|Revenue|strOperator|>|strValue1|10000|nGroupNumber|1|nClauseNumber|1|");
        e.addNode(criterion);
        // The criterion is expected to show as strObjectName, strOperator and strValue1 joined by
        // spaces.
        assertEquals("AND \nNOT \nRevenue > 10000\n", e.add(4)); // negated
    }

    private void press(Button b) {
        // The button's own action command is sent, so handlers that test the command see what a
        // real press gives.
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
    }

    /** The events sent to the server, without the leading "||EVENT_TYPE|" and the closing "|". */
    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (String line : host.log())
            if (line.startsWith("app.CallService(\"SME Java Expression\", \"SEND_MESSAGE\", \"||EVENT_TYPE|"))
                sent.add(line.replaceAll(".*\"\\|\\|EVENT_TYPE\\|(.*)\\|\"\\)", "$1"));
        return sent;
    }
}
