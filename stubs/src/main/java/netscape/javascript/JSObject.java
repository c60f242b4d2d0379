/*
 * Stand-in for the browser plug-in's LiveConnect class netscape.javascript.JSObject: a JavaScript
 * object of the page that holds the applet. Only the members the applets call are here. The host
 * (host.AppletHost) makes the page window, which is also the applet's AppletContext, so getWindow
 * hands back that window.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

    public abstract Object call(String methodName, Object[] args);

    public abstract Object eval(String script);

    public abstract Object getMember(String name);

    /** The window of the page that holds the applet. */
    public static JSObject getWindow(Applet applet) {
        return (JSObject) applet.getAppletContext();
    }
}
