/*
 * Stand-in for the browser and its Java plug-in. It opens an applet page (an HTML file with one
 * <applet code=... width=... height=...> and its <param> tags, and <meta name="replies" content=FILE>
 * naming the page's answers), makes the applet, gives it this AppletStub and AppletContext, puts it in
 * a visible Frame, calls init(), validates and calls start(). It is also the page's window (a
 * JSObject, see PageObject). Then it reads page-script lines from standard input, each a call of one
 * of the applet's public methods such as  populate()  or  notifyGeneric("Name", "data") , runs it on
 * the page's script thread and prints the result after "=> ". The line "quit" closes the page.
 * A page that names a server (<meta name="server" content=FILE>) gets one: see host.Server.
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost extends PageObject implements AppletStub, AppletContext {

    private static final Pattern TAG = Pattern.compile("<(applet|param|meta|html|body)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private final Map<String, String> m_params = new HashMap<>();
    private final List<String> m_log = Collections.synchronizedList(new ArrayList<>());
    private volatile Thread m_scriptThread;
    private final ExecutorService m_script = Executors.newSingleThreadExecutor(r -> m_scriptThread = new Thread(r, "page script"));
    private final Map<String, InputStream> m_streams = new HashMap<>();
    private final PageObject m_app = new PageObject(this, "app");
    private URL m_documentBase, m_codeBase;
    private Replies m_replies;
    private Server m_server;
    private Applet m_applet;
    private Frame m_frame;

    private AppletHost() {
        super(null, "window");
    }

    @Override
    protected AppletHost host() {
        return this;
    }

    /** Opens the page: makes its applet and shows it in a Frame, initialized and started. */
    public static AppletHost open(File page) throws Exception {
        AppletHost host = new AppletHost();
        host.load(page);
        return host;
    }

    private void load(File page) throws Exception {
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        m_documentBase = page.getAbsoluteFile().toURI().toURL();
        m_codeBase = new URL(m_documentBase, ".");
        String code = null, replies = null, server = null, codeBase = null;
        boolean rtl = false;
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            Map<String, String> attrs = new HashMap<>();
            Matcher a = ATTR.matcher(tag.group(2));
            while (a.find())
                attrs.put(a.group(1).toLowerCase(), unescape(a.group(3) != null ? a.group(3) : a.group(4) != null ? a.group(4) : a.group(5)));
            String name = tag.group(1).toLowerCase();
            rtl |= "rtl".equalsIgnoreCase(attrs.get("dir"));
            if (name.equals("applet")) {
                m_params.putAll(attrs);
                code = attrs.get("code");
                codeBase = attrs.get("codebase");
            } else if (name.equals("param") && attrs.containsKey("name")) {
                m_params.put(attrs.get("name").toLowerCase(), attrs.get("value"));
            } else if (name.equals("meta") && "replies".equals(attrs.get("name"))) {
                replies = attrs.get("content");
            } else if (name.equals("meta") && "server".equals(attrs.get("name"))) {
                server = attrs.get("content");
            }
        }
        if (server != null) {
            m_server = new Server(this, new File(page.getAbsoluteFile().getParentFile(), server));
            m_params.replaceAll((k, v) -> v == null ? null : v.replace("${server}", m_server.address()));
            codeBase = m_params.get("codebase");
        }
        if (codeBase != null)
            m_codeBase = new URL(m_documentBase, codeBase);
        if (code == null)
            throw new IllegalArgumentException("No <applet code=...> in " + page);
        m_replies = new Replies(replies == null ? null : new File(page.getAbsoluteFile().getParentFile(), replies));
        m_applet = (Applet) Class.forName(code.replaceAll("\\.class$", "")).getDeclaredConstructor().newInstance();
        m_applet.setStub(this);
        m_frame = new Frame(page.getName());
        if (rtl)
            m_frame.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        m_frame.add(m_applet);
        m_frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
                System.exit(0);
            }
        });
        appletResize(Integer.parseInt(m_params.getOrDefault("width", "400")), Integer.parseInt(m_params.getOrDefault("height", "300")));
        m_frame.setVisible(true);
        m_applet.init();
        m_frame.validate();
        m_applet.start();
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&amp;", "&");
    }

    public Applet applet() {
        return m_applet;
    }

    Replies replies() {
        return m_replies;
    }

    PageObject appObject() {
        return m_app;
    }

    /** Every line the page printed so far: the applet's calls on the page, and the results. */
    public List<String> log() {
        synchronized (m_log) {
            return new ArrayList<>(m_log);
        }
    }

    /** Waits until a printed line contains text; true when one does. */
    public boolean waitFor(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            for (String line : log())
                if (line.contains(text))
                    return true;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    void print(String line) {
        print("page: ", line);
    }

    void print(String who, String line) {
        m_log.add(line);
        System.out.println(who + line);
    }

    /**
     * The page answers a call during it, as page script does: notifyGeneric(name, data) on the applet,
     * run on the page's script thread; the call returns after it.
     */
    void notifyNow(String name, String data) {
        Callable<Object> note = () -> {
            print("notifyGeneric(" + quote(name) + ", " + quote(data) + ")");
            return invoke("notifyGeneric", name, data);
        };
        try {
            if (Thread.currentThread() == m_scriptThread)
                note.call();
            else
                m_script.submit(note).get();
        } catch (ExecutionException e) {
            e.getCause().printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Calls a public method of the applet on the page's script thread and gives its result. */
    public Object callApplet(String method, Object... args) throws Exception {
        Future<Object> f = m_script.submit(() -> invoke(method, args));
        try {
            return f.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    private Object invoke(String name, Object... args) throws Exception {
        for (Method m : m_applet.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length)
                continue;
            Object[] actual = new Object[args.length];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                String s = String.valueOf(args[i]);
                actual[i] = types[i] == int.class ? (Object) Integer.valueOf(s)
                        : types[i] == boolean.class ? (Object) Boolean.valueOf(s)
                        : types[i] == long.class ? (Object) Long.valueOf(s)
                        : types[i] == double.class ? (Object) Double.valueOf(s) : args[i];
            }
            try {
                return m.invoke(m_applet, actual);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new RuntimeException(e.getCause());
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /** Runs one page-script line:  name("text", 12, true)  ; returns what to print. */
    public String run(String line) throws Exception {
        Matcher m = Pattern.compile("\\s*([\\w$]+)\\s*\\((.*)\\)\\s*;?\\s*").matcher(line);
        if (!m.matches())
            throw new IllegalArgumentException("Not a call: " + line);
        List<String> args = new ArrayList<>();
        String rest = m.group(2).trim();
        Matcher arg = Pattern.compile("\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,\\s]+)\\s*(,|$)").matcher(rest);
        int at = 0;
        while (at < rest.length()) {
            if (!arg.find(at) || arg.start() != at)
                throw new IllegalArgumentException("Bad arguments: " + rest);
            args.add(arg.group(2) != null ? unquote(arg.group(2)) : arg.group(1).equals("null") ? null : arg.group(1));
            at = arg.end();
        }
        Object result = callApplet(m.group(1), args.toArray());
        return String.valueOf(result);
    }

    private static String unquote(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public void close() {
        m_applet.stop();
        m_applet.destroy();
        m_frame.dispose();
        m_script.shutdownNow();
        if (m_server != null)
            m_server.stop();
    }

    public static void main(String[] args) throws Exception {
        AppletHost host = open(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (line.trim().isEmpty() || line.trim().startsWith("//"))
                continue;
            if (line.trim().equals("quit"))
                break;
            try {
                System.out.println("=> " + host.run(line));
            } catch (Exception e) {
                System.out.println("=> error: " + e);
            }
        }
        host.close();
        System.exit(0);
    }

    // ---- AppletStub

    @Override
    public boolean isActive() {
        // Always true here, even before start() and after stop(); in the Java plug-in an applet is
        // active only between start and stop.
        return true;
    }

    @Override
    public URL getDocumentBase() {
        return m_documentBase;
    }

    @Override
    public URL getCodeBase() {
        return m_codeBase;
    }

    @Override
    public String getParameter(String name) {
        return m_params.get(name.toLowerCase());
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    @Override
    public void appletResize(int width, int height) {
        m_frame.addNotify();
        Insets in = m_frame.getInsets();
        m_frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
    }

    // ---- AppletContext

    @Override
    public AudioClip getAudioClip(URL url) {
        return new SoundClip(this, url);
    }

    @Override
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    @Override
    public Applet getApplet(String name) {
        return name.equals(getParameter("name")) ? m_applet : null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(m_applet));
    }

    @Override
    public void showDocument(URL url) {
        // Only logs the request, unlike a browser, which loads the URL in place of the page.
        print("showDocument(" + quote(String.valueOf(url)) + ")");
    }

    @Override
    public void showDocument(URL url, String target) {
        // The target is only logged and no window opens, unlike a browser, which shows the
        // document in the named frame or a new window.
        print("showDocument(" + quote(String.valueOf(url)) + ", " + quote(target) + ")");
    }

    @Override
    public void showStatus(String status) {
        // The text is logged instead of being shown in the browser's status bar.
        print("showStatus(" + quote(status) + ")");
    }

    @Override
    public void setStream(String key, InputStream stream) {
        m_streams.put(key, stream);
    }

    @Override
    public InputStream getStream(String key) {
        return m_streams.get(key);
    }

    @Override
    public Iterator<String> getStreamKeys() {
        return m_streams.keySet().iterator();
    }
}
