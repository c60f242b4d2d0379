/*
 * Stand-in for the page's JavaScript objects that an applet reaches through JSObject: the window,
 * the page's application object, and any object these hand out. Each call is printed on one line
 * and answered from the page's replies file (host.Replies).
 */
package host;

import java.util.Arrays;
import netscape.javascript.JSObject;

public class PageObject extends JSObject {

    protected final AppletHost m_host;
    private final String m_name;

    public PageObject(AppletHost host, String name) {
        m_host = host;
        m_name = name;
    }

    protected AppletHost host() {
        return m_host;
    }

    @Override
    public Object call(String fn, Object[] args) {
        host().print(m_name + "." + fn + "(" + (args == null ? "" : quoteAll(args)) + ")");
        Replies.Answer answer = host().replies().answer(fn, args);
        if (answer.notifyName != null)
            host().notifyNow(answer.notifyName, answer.notifyData);
        return value(answer.value, m_name + "." + fn);
    }

    @Override
    public Object eval(String script) {
        host().print(m_name + ".eval(" + quote(script) + ")");
        if (script.equals(host().getParameter("JSApplicationObj")))
            return host().appObject();
        return value(host().replies().answer("eval", new Object[] { script }).value, script);
    }

    @Override
    public Object getMember(String member) {
        host().print(m_name + "." + member);
        return value(host().replies().answer("member", new Object[] { member }).value, m_name + "." + member);
    }

    private Object value(String v, String name) {
        if (v == null || v.equals("null"))
            return null;
        // A "throw:" reply fails here with a plain RuntimeException. The browser plug-in reports a
        // failed page script as netscape.javascript.JSException, so code that catches only
        // JSException does not see this failure.
        if (v.startsWith("throw:"))
            throw new RuntimeException(v.substring(6));
        if (v.startsWith("number:"))
            return Double.valueOf(v.substring(7));
        if (v.startsWith("bool:"))
            return Boolean.valueOf(v.substring(5));
        if (v.equals("app"))
            return host().appObject();
        if (v.equals("object"))
            return new PageObject(host(), name);
        return host().replies().text(v);
    }

    /** An argument as a replies key reads it: arrays joined by commas. */
    static String plain(Object arg) {
        return arg instanceof Object[] ? String.join(",", Arrays.stream((Object[]) arg).map(String::valueOf).toArray(String[]::new))
                : String.valueOf(arg);
    }

    static String quoteAll(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args)
            sb.append(sb.length() > 0 ? ", " : "").append(arg instanceof Object[] ? "[" + quoteAll((Object[]) arg) + "]" : quote(arg));
        return sb.toString();
    }

    static String quote(Object o) {
        if (!(o instanceof String))
            return String.valueOf(o);
        return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }
}
