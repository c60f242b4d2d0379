/*
 * Runs as a background thread that waits 20 seconds for start-up, then calls the page's JavaScript
 * function setMessageText every 100 ms with a rising counter and the fixed string "6500". It keeps
 * going until any exception stops it.
 */
package com.garbeno.applets.toolbar;

import netscape.javascript.JSObject;

public class CSSCSExercise extends Thread {
    private CSSToolBarApplet m_applet;
    /**
     * Loop flag for run. It is set just before the loop and cleared by any exception inside it.
     */
    private boolean m_bAlive = false;

    CSSCSExercise(CSSToolBarApplet applet) {
        m_applet = applet;
    }

    public void run() {
        int tt, num;

        tt = 10;
        num = 0;
        tt = 1;

        if (m_applet == null) {
            System.out.println("CSSCSExercise: invalid applet pointer");
            return;
        }
        // 20 seconds to let toolbar come up
        WaitForAWhile(20);
        System.out.println("CSSCSExercise is ready to run");

        m_bAlive = true;
        while(m_bAlive)
        {
            // The counter runs 1, 2, ..., 10000 and then wraps to 0, since only a value above 9999
            // resets it.
            if(num > 9999)
                num = 0;
            else
                num += 1;

            try {
                sleep((long)100);
                // The browser window is looked up again on each pass rather than cached.
                JSObject jso = JSObject.getWindow(m_applet);
                if(jso != null)
                {
                    String number=(new Integer(num)).toString();
                    String[] jsargs = new String[2];
                    jsargs[0] = number;
                    jsargs[1] = "6500";
                    jso.call("setMessageText", jsargs);
                }
            } catch (Exception e) { System.out.println("CSSCSExercise: thread exception"); m_bAlive = false; }
        }
    }

    private void WaitForAWhile(int nSeconds)
    {
        int sleep_time = 1000;
        for (int i=0; i<nSeconds; i++)
        {
            try { sleep((long)sleep_time); } catch (InterruptedException e) { System.out.println("CSSCSExercise: thread exception"); m_bAlive = false;}
        }
    }

}
