/*
 * Tests the measures expression builder of measures.html, reaching its controls by resource id
 * through getControl. Setup runs populate() and then getValue(), after which the text area holds
 * the page's expression. Every change to a component goes through EventQueue.invokeAndWait, so it
 * runs on the event thread and has finished before the next assertion. Page notifications are run
 * as script lines on the host.
 */
package com.garbeno.applets.smeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppletHost;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CSSMeasuresExprnBldrTest {

    private AppletHost host;
    private CSSMeasuresExprnBldr me;
    private TextArea ta;

    @Before
    public void open() throws Exception {
        host = AppletHost.open(new File(getClass().getResource("/measures.html").toURI()));
        me = (CSSMeasuresExprnBldr) host.applet();
        host.run("populate()");
        host.run("getValue()");
        ta = (TextArea) me.getControl("IDC_EXPRESSION");
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void startShowsFunctionsCalculatorAndThePagesExpression() throws Exception {
        // A wait of 0 still checks the log once, because the loop in waitFor makes at least one
        // pass.
        assertTrue(host.waitFor("app.CallService(\"Measures Expression Editor\", \"GetAllElem\", \"||\")", 0));
        assertTrue(host.waitFor("app.InvokeMethod(\"GetExpression\", \"\")", 0));
        assertEquals("\"Revenue\" - \"Cost\"", ta.getText());
        assertEquals("[<All>, Aggregate, Math]", Arrays.toString(list("IDC_SUBCATEGORIES").getItems()));
        assertEquals("[Abs, Avg, Sum]", Arrays.toString(list("IDC_ELEMENTS").getItems()));
        assertEquals(Color.red, me.getControl("IDC_SAVE").getForeground());
        assertTrue(me.getControl("IDC_ADD").isShowing() && me.getControl("IDC_BRACKETS").isShowing());
        assertFalse(me.getControl("IDC_CATEGORIES").isShowing());
    }

    @Test
    public void notificationsAddMeasuresReplaceTheTextAndEndTheSave() throws Exception {
        caret(ta.getText().length());
        host.run("notifyGeneric(\"ADD_MEASURE\", \"Gross Margin\")");
        // The added measure goes in at the caret, quoted and padded with spaces.
        assertEquals("\"Revenue\" - \"Cost\" \"Gross Margin\" ", ta.getText());
        assertTrue(me.getControl("IDC_SAVE").isEnabled());
        host.run("notifyGeneric(\"SET_ERROR\", \"Unknown measure\")");
        host.run("notifyGeneric(\"save_success\", \"\")");
        assertFalse(me.getControl("IDC_SAVE").isEnabled());
        host.run("notifyGeneric(\"NEW_EXPRESSION\", \"\\\"Units\\\" * 2\")");
        assertEquals("\"Units\" * 2", ta.getText());
    }

    @Test
    public void functionWrapsTheSelectedMeasure() throws Exception {
        // Offsets 3 to 5 lie inside "Revenue", yet the function is expected to wrap the whole
        // quoted measure.
        onEdt(() -> ta.select(3, 5));
        // Index 2 is "Sum", the third of Abs, Avg and Sum.
        select("IDC_ELEMENTS", 2);
        action(me.getControl("IDC_ELEMENTS"), "Sum");
        assertEquals(" SUM ( \"Revenue\" ) - \"Cost\"", ta.getText());
    }

    @Test
    public void calculatorButtonsAndKeysInsertNumbersAndOperators() throws Exception {
        caret(ta.getText().length());
        action(me.getControl("IDC_MULTIPLY"), "*");
        // Digits and the decimal key count on key release, from the main row and the number pad
        // alike, and join into one number, 12.5; the typed 'x' adds nothing.
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_1, '1');
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_NUMPAD2, '2');
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_DECIMAL, '.');
        key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'x');
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_5, '5');
        assertEquals("\"Revenue\" - \"Cost\" * 12.5", ta.getText());
        // Offsets 21 to 25 cover exactly "12.5": 9 characters for the quoted Revenue, 3 for " - ",
        // 6 for the quoted Cost and 3 for " * ".
        onEdt(() -> ta.select(21, 25));
        action(me.getControl("IDC_BRACKETS"), "( )");
        assertEquals("\"Revenue\" - \"Cost\" * ( 12.5 ) ", ta.getText());
    }

    @Test
    public void backspaceAndDeleteRemoveWholeMeasures() throws Exception {
        caret(ta.getText().length());
        // Backspace at the end takes the whole quoted measure and the space before it, not one
        // character.
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals("\"Revenue\" -", ta.getText());
        caret(4);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_DELETE, (char) 127);
        assertEquals(" -", ta.getText());
    }

    @Test
    public void saveSendsTheEscapedExpression() throws Exception {
        caret(ta.getText().length());
        action(me.getControl("IDC_ADD"), "+");
        action(me.getControl("IDC_SAVE"), "Save");
        // The expected call has every quote of the expression escaped, and the expression ends
        // with the "+ " that the add button put at the caret.
        assertTrue(host.waitFor("app.InvokeMethod(\"SaveExpression\", \"||Expression|\\\\\\\"Revenue\\\\\\\" - \\\\\\\"Cost\\\\\\\" + |\")", 0));
        // getValue() brings the page's answer to the save, after which save is disabled.
        host.run("getValue()");
        assertFalse(me.getControl("IDC_SAVE").isEnabled());
    }

    @Test
    public void digitsJoinIntoNumbersAndBackspaceTakesOneDigit() throws Exception {
        onEdt(() -> ta.setText("12 + \"Cost\""));
        caret(1);
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_3, '3');
        // Inside a number a digit is inserted in place, and Backspace then takes only that digit.
        assertEquals("132 + \"Cost\"", ta.getText());
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals("12 + \"Cost\"", ta.getText());
        // Offset 8 falls inside "Cost", and the operator is expected to go after the whole
        // measure.
        caret(8);
        action(me.getControl("IDC_SUBTRACT"), "-");
        assertEquals("12 + \"Cost\" - ", ta.getText());
    }

    private List list(String id) {
        return (List) me.getControl(id);
    }

    private static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    private void caret(int at) throws Exception {
        onEdt(() -> ta.select(at, at));
    }

    private void select(String id, int i) throws Exception {
        List l = list(id);
        onEdt(() -> {
            l.select(i);
            // The item event is dispatched by hand, so the applet's listener runs as it would for
            // a user's choice.
            l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, l.getItem(i), ItemEvent.SELECTED));
        });
    }

    private void key(int id, int code, char c) throws Exception {
        onEdt(() -> ta.dispatchEvent(new KeyEvent(ta, id, 0, 0, code, c)));
        // This empty task waits until anything the handler queued on the event thread has run.
        onEdt(() -> { });
    }

    private static void action(Component c, String command) throws Exception {
        onEdt(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command)));
    }
}
