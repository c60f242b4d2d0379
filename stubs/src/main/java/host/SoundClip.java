/*
 * Stand-in for the sound device behind the plug-in's AudioClip: playing reads the whole clip from its
 * URL, as a player would, and prints what was played instead of sounding it.
 */
package host;

import java.applet.AudioClip;
import java.io.InputStream;
import java.net.URL;

class SoundClip implements AudioClip {

    private final AppletHost m_host;
    private final URL m_url;

    SoundClip(AppletHost host, URL url) {
        m_host = host;
        m_url = url;
    }

    @Override
    public void play() {
        int size = 0;
        try (InputStream in = m_url.openStream()) {
            for (int n; (n = in.read(new byte[4096])) > 0;)
                size += n;
            m_host.print("play(" + PageObject.quote(String.valueOf(m_url)) + ") " + size + " bytes");
        } catch (Exception e) {
            m_host.print("play(" + PageObject.quote(String.valueOf(m_url)) + ") failed: " + e);
        }
    }

    @Override
    public void loop() {
        play();
    }

    @Override
    public void stop() {
    }
}
