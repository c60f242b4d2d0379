/*
 * Stand-in for what the page script and the CRM server answer: the replies file that a page names
 * (<meta name="replies" content="FILE">). Nothing is answered in code; every answer is a line here.
 *
 *   # a comment
 *   KEY = VALUE        the call returns VALUE
 *   KEY -> NAME DATA   during the call the page calls notifyGeneric(NAME, DATA) on the applet,
 *                      on its script thread, and the call returns after it
 *
 * KEY is the called function's name, optionally followed by its first arguments, each after a '|'
 * ("CallService|SWE Locale Service|GetProfile"). The longest KEY that matches a call answers it. A
 * KEY with several lines answers one line a call, in order, and repeats its last line. VALUE is text,
 * or "number:N", "bool:B", "null", "object" (a page object), "throw:TEXT" (the page script fails,
 * as a call of a function the page lacks does), or "@FILE" (the text of a file beside this one);
 * DATA may be "@FILE" too.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Replies {

    /** One call's answer: what it returns and the notification that follows it, either may be absent. */
    public static class Answer {
        public String value;
        public String notifyName, notifyData;
    }

    private final File m_dir;
    private final Map<String, List<String>> m_values = new HashMap<>();
    private final Map<String, List<String[]>> m_notes = new HashMap<>();
    private final Map<String, Integer> m_used = new HashMap<>();

    public Replies(File file) throws IOException {
        m_dir = file == null ? null : file.getParentFile();
        if (file == null)
            return;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            int eq = line.indexOf(" = "), arrow = line.indexOf(" -> ");
            if (arrow >= 0 && (eq < 0 || arrow < eq)) {
                String[] note = line.substring(arrow + 4).split(" ", 2);
                m_notes.computeIfAbsent(line.substring(0, arrow).trim(), k -> new ArrayList<>())
                        .add(new String[] { note[0], note.length > 1 ? text(note[1]) : "" });
            } else if (eq >= 0) {
                m_values.computeIfAbsent(line.substring(0, eq).trim(), k -> new ArrayList<>())
                        .add(line.substring(eq + 3));
            } else {
                throw new IOException("Replies line without ' = ' or ' -> ': " + line);
            }
        }
    }

    /** The answer to a call of fn with args, taken from the longest matching key. */
    public synchronized Answer answer(String fn, Object[] args) {
        StringBuilder key = new StringBuilder(fn);
        List<String> keys = new ArrayList<>();
        keys.add(key.toString());
        if (args != null)
            for (Object arg : args)
                keys.add(0, key.append('|').append(PageObject.plain(arg)).toString());
        Answer answer = new Answer();
        for (String k : keys)
            if (m_values.containsKey(k) || m_notes.containsKey(k)) {
                answer.value = next(k, m_values.get(k));
                String[] note = next(k + " ->", m_notes.get(k));
                if (note != null) {
                    answer.notifyName = note[0];
                    answer.notifyData = note[1];
                }
                break;
            }
        return answer;
    }

    private <T> T next(String key, List<T> list) {
        if (list == null)
            return null;
        int used = m_used.merge(key, 1, Integer::sum);
        return list.get(Math.min(used, list.size()) - 1);
    }

    /** A reply text, read from its file when it is "@FILE". */
    public String text(String s) {
        if (!s.startsWith("@"))
            return s;
        try {
            String t = new String(Files.readAllBytes(new File(m_dir, s.substring(1)).toPath()), StandardCharsets.UTF_8);
            return t.endsWith("\n") ? t.substring(0, t.length() - 1) : t;
        } catch (IOException e) {
            throw new IllegalArgumentException("Replies file not found: " + s, e);
        }
    }
}
