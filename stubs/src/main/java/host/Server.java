/*
 * Stand-in for the CRM web server that an applet talks HTTP to, and that serves its images and
 * sounds. A page names it with <meta name="server" content="FILE">. The host then starts it on
 * 127.0.0.1, on a free port (so pages opened at once never clash), and puts its address,
 * "http://127.0.0.1:PORT", in place of ${server} in the page's <param> values and <applet> attributes:
 *   <applet code=... codebase="${server}/"...>  <param name="URLBase" value="${server}/">
 * Each request is printed as "server: GET /path?query" and answered
 *   - from FILE, a replies file as host.Replies reads it, when a KEY matches: KEY is the path
 *     without its leading '/', then the query's values in order, decoded, each after a '|'
 *     ("start.swe|InvokeMethod|Tb|GetCommand" answers start.swe?SWECmd=InvokeMethod&SWEService=Tb
 *     &SWEMethod=GetCommand&refID=1&...). A VALUE "hold:MS TEXT" is sent MS milliseconds later, as
 *     a long poll is; the TEXT may be empty;
 *   - else with the file at that path in FILE's folder (images, sounds);
 *   - else with 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class Server {

    private final AppletHost m_host;
    private final Replies m_replies;
    private final File m_dir;
    private final HttpServer m_http;
    private final ExecutorService m_threads = Executors.newCachedThreadPool();

    Server(AppletHost host, File replies) throws IOException {
        m_host = host;
        m_replies = new Replies(replies);
        m_dir = replies.getAbsoluteFile().getParentFile();
        m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_http.setExecutor(m_threads);
        m_http.createContext("/", this::answer);
        m_http.start();
    }

    /** What ${server} stands for. */
    String address() {
        return "http://127.0.0.1:" + m_http.getAddress().getPort();
    }

    void stop() {
        m_http.stop(0);
        m_threads.shutdownNow();
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
        m_host.print("server: ", ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        List<String> args = new ArrayList<>();
        if (query != null)
            for (String pair : query.split("&"))
                args.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        String reply = m_replies.answer(path.substring(1), args.toArray()).value;
        File file = new File(m_dir, URLDecoder.decode(path, "UTF-8"));
        byte[] body;
        if (reply != null) {
            if (reply.startsWith("hold:")) {
                int space = (reply + " ").indexOf(' ');
                try {
                    Thread.sleep(Long.parseLong(reply.substring(5, space)));
                } catch (InterruptedException e) {
                    return;
                }
                reply = reply.substring(Math.min(space + 1, reply.length()));
            }
            body = m_replies.text(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
