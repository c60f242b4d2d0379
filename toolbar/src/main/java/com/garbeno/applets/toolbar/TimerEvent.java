/*
 * AWT event with its own id, whose source is the Timer.
 */
package com.garbeno.applets.toolbar;

import java.awt.AWTEvent;

public class TimerEvent extends AWTEvent{
    public static final int TIMER_EVENT = 7554;

    public TimerEvent(Timer t)
    {
	super (t, TIMER_EVENT);
    }
    

}
