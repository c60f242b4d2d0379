/*
 * Tests the rules designer applet on an AppletHost page. setup runs populate(), waits for the
 * page's parameter notification, joins the thread that fills the lists, and then calls getValue().
 * Tests find controls by resource id through getControl and drive them with synthetic item, key,
 * mouse, focus and action events on the AWT event thread. They then check the control contents,
 * the script calls counted in the host log, and the replies to automationRequest.
 */
package com.garbeno.applets.rulesdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppletHost;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CSSRulesDesignerAppletTest {

    private AppletHost host;
    private CSSRulesDesignerApplet rd;

    @Before
    public void open() throws Exception {
        host = AppletHost.open(new File(getClass().getResource("/rulesdesigner.html").toURI()));
        rd = (CSSRulesDesignerApplet) host.applet();
        host.run("populate()");
        // This waits up to 20 seconds for the page to send its parameters.
        assertTrue(host.waitFor("notifyGeneric(\"RulesDesignerParams\"", 20000));
        for (Thread t : Thread.getAllStackTraces().keySet()) // populate's thread lays out; AWT calls wait for it
            if (Arrays.toString(t.getStackTrace()).contains("PopulateRun"))
                t.join();
        host.run("getValue()");
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void startFillsTheListsAndTakesThePagesParameters() throws Exception {
        // A zero timeout just checks that the call is already in the log.
        assertTrue(host.waitFor("app.CallService(\"Expression Designer\", \"GetAllElem\", \"||\")", 0));
        assertTrue(host.waitFor("app.InvokeMethod(\"GetInitialParams\", \"||\")", 0));
        assertEquals("[Functions, Dates, My Profile, Visitor Profile, Fields]", items("IDC_CATEGORIES"));
        assertEquals("[<All>, Numeric, Text]", items("IDC_SUBCATEGORIES"));
        assertEquals("[Abs, Left, Round, Upper]", items("IDC_ELEMENTS"));
        assertEquals("Absolute value", text("IDC_DESCRIPTION").getText());
        // The initial expression comes from the parameters the page sent.
        assertEquals("ABS(<value>) > 3", expression());
        // Values travel as "||Key|Value|" pipe pairs, and the RulesDesignerText notification
        // replaces the whole expression.
        host.run("notifyGeneric(\"RulesDesignerText\", \"||Text|LEN(<text>)|\")");
        assertEquals("LEN(<text>)", expression());
    }

    @Test
    public void browseFetchesFieldsOnceAndDescriptionFollowsTheElement() throws Exception {
        // Choosing Fields fetches the field list from the service.
        select("IDC_CATEGORIES", 4);
        assertEquals("[<All>, Single, Multi]", items("IDC_SUBCATEGORIES"));
        assertEquals("[Industry, Revenue, Status]", items("IDC_ELEMENTS"));
        assertEquals("Industries", text("IDC_DESCRIPTION").getText());
        select("IDC_SUBCATEGORIES", 1);
        assertEquals("[Revenue, Status]", items("IDC_ELEMENTS"));
        // Fields are fetched once for each kind (SVF and MVF); changing the subcategory only
        // filters the elements already fetched.
        assertEquals(1, count("GetBCElem\", \"||Mode|BO Comp|Name|Account|Type|SVF|\")"));
        assertEquals(1, count("Type|MVF|"));
        // Typing 's' jumps to Status, and the description follows the new selection.
        key("IDC_ELEMENTS", 's');
        assertEquals("Account status", text("IDC_DESCRIPTION").getText());
        select("IDC_CATEGORIES", 2);
        assertEquals("[Personal]", items("IDC_SUBCATEGORIES"));
        assertEquals("[Age, City]", items("IDC_ELEMENTS"));
        assertEquals("Age in years", text("IDC_DESCRIPTION").getText());
    }

    @Test
    public void elementsAndOperatorsBuildTheExpression() throws Exception {
        setExpression("");
        select("IDC_ELEMENTS", 1);
        action(rd.getControl("IDC_ADDELEMENT"), "Add Element");
        assertEquals("LEFT(<text>)", expression());
        // Position 7 lies inside "<text>", which spans positions 5 to 11 of "LEFT(<text>)".
        onEdt(() -> text("IDC_EXPRESSION").setCaretPosition(7));
        // A click inside a placeholder selects the whole placeholder.
        onEdt(() -> text("IDC_EXPRESSION").dispatchEvent(new MouseEvent(text("IDC_EXPRESSION"), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertEquals("<text>", text("IDC_EXPRESSION").getSelectedText());
        select("IDC_CATEGORIES", 2);
        // Activating an element replaces the selected placeholder with that element's text.
        action(rd.getControl("IDC_ELEMENTS"), "Age");
        assertEquals("LEFT(GetProfileAttr('Age'))", expression());
        action(rd.getControl("IDC_GT"), ">");
        onEdt(() -> text("IDC_EXPRESSION").select(0, 4));
        action(rd.getControl("IDC_BRACKETS"), "()");
        // The brackets wrap the selected "LEFT", while the ">" added before it stays at the end.
        assertEquals("(LEFT)(GetProfileAttr('Age'))>", expression());
        // An empty task runs after any events still queued, so the button states have settled
        // before they are read.
        onEdt(() -> { });
        assertTrue(rd.getControl("IDC_SAVE").isEnabled() && rd.getControl("IDC_VALIDATE").isEnabled());
    }

    @Test
    public void validateShowsErrorsAndSaveSendsOnlyValidText() throws Exception {
        setExpression("[Revenue]");
        action(rd.getControl("IDC_VALIDATE"), "Validate");
        assertEquals("Syntax error", text("IDC_ERRORS").getText());
        action(rd.getControl("IDC_SAVE"), "Save");
        // Saving text that is not valid disables Save and sends no SetText.
        assertFalse(rd.getControl("IDC_SAVE").isEnabled());
        assertEquals(0, count("SetText"));
        setExpression("[Revenue]>1000");
        action(rd.getControl("IDC_SAVE"), "Save");
        assertTrue(host.waitFor("app.InvokeMethod(\"SetText\", \"||Text|[Revenue]>1000|\")", 0));
        // A valid save sends the text and then closes the applet.
        assertEquals(1, count("CloseApplet"));
        action(rd.getControl("IDC_CANCEL"), "Cancel");
        assertEquals(2, count("CloseApplet"));
    }

    @Test
    public void recordedActionsReplayThroughAutomation() throws Exception {
        setExpression("");
        select("IDC_ELEMENTS", 0);
        // Each user action is logged as a recording call with its name and a pipe-encoded
        // argument.
        assertTrue(host.waitFor("\"select_item\", 0, 12, \"JavaApplet\", \"||listboxName|Elements|itemIndex|0|\")", 0));
        action(rd.getControl("IDC_ELEMENTS"), "Abs");
        assertTrue(host.waitFor("\"click_button\", 0, 12, \"JavaApplet\", \"||buttonLabel|Add Element|CategoryIndex|0|SubcategoryIndex|0|ElementIndex|0|\")", 0));
        assertEquals("success", host.run("automationRequest(\"click_button\", \"||buttonLabel|Add Element|\")"));
        // Replaying the recorded click adds a second ABS element.
        assertEquals("ABS(<value>)ABS(<value>)", host.run("automationRequest(\"getexpression\", \"\")"));
        TextArea ta = text("IDC_EXPRESSION");
        onEdt(() -> ta.dispatchEvent(new FocusEvent(ta, FocusEvent.FOCUS_GAINED)));
        setExpression("x");
        onEdt(() -> ta.dispatchEvent(new FocusEvent(ta, FocusEvent.FOCUS_LOST)));
        // An edit made between focus gained and focus lost is recorded as one set_expression call
        // carrying the final text.
        assertTrue(host.waitFor("\"set_expression\", 0, 12, \"JavaApplet\", \"||Expression|x|\")", 0));
        assertEquals("success", host.run("automationRequest(\"set_expression\", \"||Expression|[Revenue]|\")"));
        assertEquals("success", host.run("automationRequest(\"select_item\", \"||listboxName|Subcategories|itemIndex|2|\")"));
        assertEquals("2", host.run("automationRequest(\"itemcount\", \"||listboxName|Elements|\")"));
        assertEquals("Upper case", host.run("automationRequest(\"getdescription\", \"\")"));
        assertEquals("success", host.run("automationRequest(\"click_button\", \"||buttonLabel|Validate|\")"));
        assertEquals("Syntax error", host.run("automationRequest(\"geterrors\", \"\")"));
        assertEquals("true", host.run("automationRequest(\"isbuttonenabled\", \"||buttonLabel|Save|\")"));
    }

    @Test
    public void automationRejectsBadRequestsAndEnumeratesOneItemACall() throws Exception {
        assertEquals("Error: No such method: bogus", host.run("automationRequest(\"bogus\", \"\")"));
        assertEquals("Error: Button label not specified", host.run("automationRequest(\"click_button\", \"\")"));
        assertEquals("Error: No such button: EXISTS", host.run("automationRequest(\"click_button\", \"||buttonLabel|EXISTS|\")"));
        assertEquals("Error: No expression given", host.run("automationRequest(\"set_expression\", \"\")"));
        // Index 4 is out of range because Elements holds only indexes 0 to 3.
        assertEquals("Error: Index is invalid: 4", host.run("automationRequest(\"select_item\", \"||listboxName|Elements|itemIndex|4|\")"));
        assertEquals("Error: No such listbox: Nope", host.run("automationRequest(\"itemcount\", \"||listboxName|Nope|\")"));
        String sub = "automationRequest(\"enumerateitem\", \"||listboxName|Subcategories|reset|";
        assertEquals("Error: Enumeration must be reset first", host.run(sub + "false|\")"));
        assertEquals("<All>", host.run(sub + "true|\")"));
        assertEquals("Numeric", host.run(sub + "false|\")"));
        assertEquals("Text", host.run(sub + "false|\")"));
        // After the last item, enumeration returns an empty string, and the next call asks for a
        // reset again.
        assertEquals("", host.run(sub + "false|\")"));
        assertEquals("Error: Enumeration must be reset first", host.run(sub + "false|\")"));
    }

    @Test
    public void listRules() throws Exception {
        // type-ahead wraps to the first match
        select("IDC_ELEMENTS", 3);
        // From Upper at index 3, 'a' wraps round to Abs at index 0.
        key("IDC_ELEMENTS", 'a');
        assertEquals(0, list("IDC_ELEMENTS").getSelectedIndex());
        key("IDC_ELEMENTS", 'r');
        // 'r' then moves to Round, whose description is "Rounds".
        assertEquals("Rounds", text("IDC_DESCRIPTION").getText());
        // an empty answer is asked for again
        select("IDC_CATEGORIES", 3);
        select("IDC_CATEGORIES", 3);
        // An empty reply is not kept, so choosing the category again asks the service a second
        // time.
        assertEquals(2, count("GetProfileElem\", \"||Person|You|\")"));
        assertEquals("[]", items("IDC_ELEMENTS"));
        // in Application mode no fields are fetched
        host.run("notifyGeneric(\"RulesDesignerParams\", \"||Mode|Application|Text||\")");
        select("IDC_CATEGORIES", 4);
        // In Application mode, choosing Fields makes no GetBCElem call.
        assertEquals(0, count("GetBCElem"));
    }

    @Test
    public void expressionRules() throws Exception {
        // a click after a less-than sign selects nothing
        setExpression("a < b");
        // The caret sits just after the '<', which is not treated as the start of a placeholder.
        onEdt(() -> text("IDC_EXPRESSION").setCaretPosition(3));
        onEdt(() -> text("IDC_EXPRESSION").dispatchEvent(new MouseEvent(text("IDC_EXPRESSION"), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertEquals("", text("IDC_EXPRESSION").getSelectedText());
        // a selection is validated alone; an empty expression is valid without a call
        setExpression("[Revenue]>1000 AND x");
        // The first 14 characters are "[Revenue]>1000", and only this selection is validated.
        onEdt(() -> text("IDC_EXPRESSION").select(0, 14));
        assertEquals("true", host.run("onValidate()"));
        setExpression("");
        assertEquals("true", host.run("onValidate()"));
        // Only the selection needed a Validate call; the empty expression was accepted without
        // one.
        assertEquals(1, count("\"Validate\""));
    }

    private List list(String id) {
        return (List) rd.getControl(id);
    }

    private TextArea text(String id) {
        return (TextArea) rd.getControl(id);
    }

    private String items(String id) {
        return Arrays.toString(list(id).getItems());
    }

    private String expression() {
        return text("IDC_EXPRESSION").getText();
    }

    private void setExpression(String s) throws Exception {
        onEdt(() -> text("IDC_EXPRESSION").setText(s));
    }

    private long count(String s) {
        return host.log().stream().filter(l -> l.contains(s)).count();
    }

    private static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    private void select(String id, int i) throws Exception {
        List l = list(id);
        onEdt(() -> {
            // List.select fires no ItemEvent by itself, so the event is sent by hand to reach the
            // applet's listener.
            l.select(i);
            l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, l.getItem(i), ItemEvent.SELECTED));
        });
    }

    private void key(String id, char c) throws Exception {
        List l = list(id);
        // The key-released event is what triggers the list's type-ahead.
        onEdt(() -> l.dispatchEvent(new KeyEvent(l, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c)));
    }

    private static void action(Component c, String command) throws Exception {
        onEdt(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command)));
    }
}
