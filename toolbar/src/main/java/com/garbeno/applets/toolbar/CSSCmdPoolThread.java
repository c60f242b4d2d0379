/*
 * Executes commands that other threads queue through CmdQueueOperate, on this one background
 * thread. Each pass of run takes the head of the fast queue, or of the normal queue if the fast
 * one is empty, and hands it to doCommand. doCommand dispatches on the command's type to a CSSUtil
 * helper and returns its reply string. The head is removed only when that reply is not the retry
 * marker; otherwise the wait before the next pass grows. Both queues are shared with callers: adds
 * and removes go through the synchronized CmdQueueOperate, while run reads the heads directly.
 */
package com.garbeno.applets.toolbar;

import java.util.Vector;

/**
 * Worker that runs queued CSSCommands one at a time, fast queue first; a command stays at the head
 * and is run again until it returns something other than CSSUtil.gRetryStr.
 */
public class CSSCmdPoolThread extends Thread {
    /**
     * When this is null, run logs and returns before any command is executed.
     */
    private CSSToolBarApplet m_applet;
    private Vector cmdQueue = new Vector();
    private Vector cmdFastQueue = new Vector();
    /**
     * Holds the command most recently removed by CmdQueueOperate.
     */
    private CSSCommand prevCommand = null;

    /**
     * Volatile, so a false written by another thread is seen at the loop's next check and the
     * thread ends after its current pass.
     */
    public volatile boolean m_bRun = true;

    public CSSCmdPoolThread(CSSToolBarApplet applet) {
        m_applet = applet;
    }

    public void run()
    {
        int sleeptime;

        CSSUtil.LogMsg("CmdPool Thread STARTED: ");

        if (m_applet == null ) {
            CSSUtil.LogMsg("Error: CSSCmdPoolThread's m_applet is null");
            return;
        }

        // Multiplier of the 200 ms pause, so the loop pauses 200 ms between passes even when both
        // queues are empty.
        sleeptime = 1;
        while (m_bRun)
        {
            try {

                // The fast queue is checked first on every pass, so a normal command waits while
                // any fast command is queued or retrying.
                if (!cmdFastQueue.isEmpty()) {
                    CSSCommand cmd = (CSSCommand)(cmdFastQueue.firstElement());
                    String rc = doCommand(cmd);
                    if(!CSSUtil.gRetryStr.equals(rc))
                    {
                        sleeptime = 1;
                        // Removal goes through the synchronized method, the same one callers use
                        // to add.
                        CmdQueueOperate("remove", null, true);
                    }
                    else
                    {
                        // Each busy reply doubles the wait from 200 ms; it is capped at 128 units,
                        // 25.6 seconds, and one success resets it to 200 ms.
                        sleeptime = sleeptime * 2;
                        CSSUtil.LogMsg("INFO: swe is busy, loop!");
                    }
                }
                else if (!cmdQueue.isEmpty())
                {
                    CSSCommand cmd = (CSSCommand)(cmdQueue.firstElement());
                    String rc = doCommand(cmd);
                    if(!CSSUtil.gRetryStr.equals(rc))
                    {
                        sleeptime = 1;
                        CmdQueueOperate("remove", null, false);
                    }
                    else
                    {
                        sleeptime = sleeptime * 2;
                        CSSUtil.LogMsg("INFO: swe is busy, loop!");
                    }
                }
                // Trace: three busy replies in a row take sleeptime from 1 to 2, 4 and 8, which is
                // a 1600 ms pause.
                if (sleeptime >=128)
                {
                    CSSUtil.LogMsg("INFO: swe is too busy, loop!");
                    sleeptime = 128;
                }
                sleep((long)200*sleeptime);
            } catch (Exception e) {
                // Any exception, including an interrupt during the sleep, ends the thread; setting
                // m_bRun false ends it after the current pass.
                CSSUtil.LogMsg("CSSCmdPoolThread: " + e); break;
            }
        }
        CSSUtil.LogMsg("CmdPool THREAD GONE");
    }

    // put or remove a command from the command Pool (fast queue or normal queue)
    public synchronized void CmdQueueOperate(String cmd, CSSCommand newCmd, boolean ifFast)
    {

        // ifFast selects the queue; an operation other than "add" or "remove" changes nothing but
        // still logs the size. A "remove" on an empty queue throws from firstElement.
        if(ifFast)
        {
            if (cmd.equals("add"))
            {
                cmdFastQueue.addElement(newCmd);
                CSSUtil.LogMsg("CSSCmdPool: add command " + newCmd.m_command);
            }
            else
                if (cmd.equals("remove"))
                {
                    prevCommand = ((CSSCommand)(cmdFastQueue.firstElement()));
                    cmdFastQueue.removeElementAt(0);
                    CSSUtil.LogMsg("CSSCmdPool: remove command " + prevCommand.m_command);
                }

                CSSUtil.LogMsg("CSSCmdPool: Queue size=" + cmdFastQueue.size());

        }
        else
        {

            if (cmd.equals("add"))
            {
                cmdQueue.addElement(newCmd);
                CSSUtil.LogMsg("CSSCmdPool: add command " + newCmd.m_command);
            }
            else
                if (cmd.equals("remove"))
                {
                    prevCommand = ((CSSCommand)(cmdQueue.firstElement()));
                    cmdQueue.removeElementAt(0);
                    CSSUtil.LogMsg("CSSCmdPool: remove command " + prevCommand.m_command);
                }

                CSSUtil.LogMsg("CSSCmdPool: Queue size=" + cmdQueue.size());

        }
    }

    // process a command
    private String doCommand(CSSCommand cmd)
    {
        String rc = "";
        CSSUtil.LogMsg("CSSCmdPool: do command (begin): " + cmd.m_command);
        // Only these five types are executed here; any other type is logged and returns the empty
        // rc.
        switch (cmd.m_type)
        {
            case CSSCommand.SHOWALERT:
                CSSUtil.showAlert(m_applet, cmd.m_message);
                break;

            case CSSCommand.SHOWDOCUMENT:
                // The reply from the helper becomes rc, which run compares with the retry marker
                // to decide whether to keep the command at the head.
                rc = CSSUtil.showDocument(m_applet, cmd.m_url, cmd.m_target, cmd.m_encodedCmd, cmd.m_viewName);
                break;

            case CSSCommand.DOPOPUP:
                rc = CSSUtil.doPopup(m_applet, cmd.m_url, cmd.m_target, cmd.m_toolbar, cmd.m_width, cmd.m_height);
                break;

            case CSSCommand.UPDATEMENU:
                rc = CSSUtil.UpdateCmdMgrMenu(m_applet, cmd.m_control, cmd.m_value);
                break;

            case CSSCommand.DOSWEENCODECMD:
                rc = CSSUtil.doSWEEncodeCmd(m_applet, cmd.m_url);
                break;

            default:
                CSSUtil.LogMsg("CSSCmdPool: doCommand error, not support type:" + cmd.m_type);
                break;
        }
        CSSUtil.LogMsg("CSSCmdPool: do command (end): " + cmd.m_command);
        CSSUtil.LogMsg("CSSCmdPool: do command return " + rc);
        return rc;
    }


}
