package com.garbeno.common.shared;

import java.applet.Applet;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import netscape.javascript.JSObject;

/**
 * The base of the client's applets. The page's script drives an applet through its public methods
 * (initialize, populate, notifyGeneric, automationRequest and each applet's own), and the applet
 * reaches the page, and through it the server, with the page calls below. They go to the page's
 * application object, which the applet parameter JSApplicationObj names.
 */
public class CSSBaseJavaApplet extends Applet implements KeyListener
{
    public boolean m_bIsHighInteract;
    public boolean m_bUseCookies;
    public String m_strSessionName;
    public String m_strSessionId;
    public String m_strSessionRN;
    public String m_strURLBase;

    private boolean m_bBusy;

    public CSSBaseJavaApplet() { }

    // ----- hooks the page calls; an applet overrides those it answers

    public void initialize() { }

    public void populate() { }

    /** A message from the page or the server; names an applet does not know are ignored. */
    public void notifyGeneric(String name, String data) { }

    public void setValue(String value) { }

    public String getValue() { return ""; }

    public void processPushCommand(String cmd) { }

    public String validateAutomationRequest(String action, CSSPropertySetEx params)
    {
        return "success";
    }

    protected String doAutomationRequest(JSObject js, String action, CSSPropertySetEx params)
    {
        return automationError("Unknown action " + action);
    }

    /**
     * The automation client's request: the action and its parameters as an encoded property set.
     * The request runs only when validateAutomationRequest answers "success"; otherwise its error
     * is the answer.
     */
    public String automationRequest(String action, String encodedParams)
    {
        CSSPropertySetEx params = new CSSPropertySetEx();
        if (encodedParams != null && encodedParams.length() > 0 && !params.decodeFromString(encodedParams))
            return automationError("Malformed parameters " + encodedParams);
        String result = validateAutomationRequest(action, params);
        if (!"success".equals(result))
            return result;
        return doAutomationRequest(null, action, params);
    }

    /** The error text handed back to the automation client. */
    public String automationError(String msg)
    {
        return "Error: " + msg;
    }

    // ----- page calls

    /** The page's application object. */
    public JSObject getJSApplicationObject()
    {
        String path = getParameter("JSApplicationObj");
        return (JSObject) JSObject.getWindow(this).eval(path != null ? path : "_swe._sweapp.S_App");
    }

    /** Sends a request to the server through the page; the page hands its answer to notifyGeneric before this returns. */
    public String invokeMethod(String method, String args)
    {
        return callApp("InvokeMethod", new Object[] { method, args });
    }

    public String invokeMethod(String method, String[] args)
    {
        return callApp("InvokeMethod", new Object[] { method, args });
    }

    /** Calls a method of a business service and fills out with its result set. */
    public void invokeMethod(String service, String method, CSSPropertySetEx in, CSSPropertySetEx out)
    {
        out.decodeFromString(callApp("CallService", new Object[] { service, method, in.encodeAsString() }));
    }

    private String callApp(String fn, Object[] args)
    {
        Object r = getJSApplicationObject().call(fn, args);
        return r == null ? null : r.toString();
    }

    /** True while the page records the user's actions for automation. */
    public boolean isRecording()
    {
        return "true".equals(callApp("IsRecording", null));
    }

    /** Records one user action; event and props are the action and parameters that replay it. */
    public void fireSeblEvent(String object, String event, int i1, int eventId, String kind, CSSPropertySetEx props)
    {
        callApp("FireSeblEvent", new Object[] { object, event, new Integer(i1), new Integer(eventId), kind,
                props.encodeAsString() });
    }

    public CSSStyleSheet composeStyleSheet(CSSStyleSheet parent, String selector)
    {
        return parent != null ? parent : new CSSStyleSheet();
    }

    public void setBusy(boolean busy)
    {
        m_bBusy = busy;
        callApp("SetBusy", new Object[] { Boolean.valueOf(busy) });
    }

    public boolean getBusy()
    {
        return m_bBusy;
    }

    /** The page's menus of a level ("Application" or "Applet"), an encoded set of top menus or items. */
    public String getMenus(String level)
    {
        return callApp("GetMenus", new Object[] { level });
    }

    /** A menu's current command states: the encoded menu with Enabled on its commands; "" keeps it closed. */
    public String canInvokeBatchMenuCommand(String encodedMenu)
    {
        String menu = callApp("CanInvokeBatchMenuCommand", new Object[] { encodedMenu });
        return menu == null ? "" : menu;
    }

    public boolean canOpenMenu()
    {
        return "true".equals(callApp("CanOpenMenu", null));
    }

    public void invokeMenuCommand(String command)
    {
        callApp("InvokeMenuCommand", new Object[] { command });
    }

    /** Lets the page set up the keyboard shortcuts of a level's menu. */
    public void prepareAccelerators(String level)
    {
        callApp("PrepareAccelerators", new Object[] { level });
    }

    /** Waits, up to 30 seconds, until the page's application object exists. */
    public void waitForAppObject()
    {
        for (int i = 0; i < 300; i++)
        {
            try
            {
                if (getJSApplicationObject() != null)
                    return;
            }
            catch (RuntimeException e) { }
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    public void alert(String msg)
    {
        JSObject.getWindow(this).call("alert", new Object[] { msg });
    }

    /** True when the page that holds the applet runs right to left; the applet mirrors its own layout. */
    public boolean isRTL()
    {
        return getParent() != null && !getParent().getComponentOrientation().isLeftToRight();
    }

    // ----- KeyListener: the applet's controls send their keys here

    public void keyPressed(KeyEvent e) { }

    public void keyReleased(KeyEvent e) { }

    public void keyTyped(KeyEvent e) { }
}
