/*
 * Runs a repeating timer. start spawns a thread that sleeps for interval milliseconds and then
 * calls the listener's timeElapsed. It repeats for as long as that thread is still the one stored
 * in t. stop clears t and the running flag, so a stop called from inside the callback ends the
 * loop once the callback returns.
 */
package com.garbeno.applets.toolbar;

import java.awt.Component;

public class Timer extends Component implements Runnable{
    private Thread t = null;
    private int interval;
    private TimerListener listener;
    private boolean 	 m_bIsRunning = false;

    public Timer(int i)
    {
    	interval = i;
    }

    public Timer(int i, TimerListener l)
    {
	this(i);
	listener = l;
    }

    public void run()
    {
    	try{
    		while (t == Thread.currentThread()) {
    			try{
    				Thread.sleep(interval);
    			}catch(InterruptedException e){}
    			
    			listener.timeElapsed();
    		}
    	}catch(Exception e){
    		// An exception from the listener, including a missing listener from the one-argument
    		// constructor, ends the loop and clears the running flag if this thread is still the
    		// current one.
    		if (t == Thread.currentThread()) m_bIsRunning = false;
    		String strErr = e.getMessage();
    		System.out.println(strErr);
    	}
    }


    public void start()
    {
    	synchronized(this) {
    		try{
    			if(m_bIsRunning == false){
    				m_bIsRunning = true;
    				t = new Thread(this);
				t.start();
				}
			}catch(java.lang.IllegalThreadStateException ex){
			}
		}
    }

    public void stop()
    {
	// Called from the listener, the timer's own thread ends after the callback returns.
	if (t != null && t.isAlive() && t != Thread.currentThread()) t.stop();
	t = null;
		m_bIsRunning = false;
    }

    public void setInitialDelay(int i) {
    }

    public void setRepeats(boolean b) {
    }

    public boolean isRunning()
    {
	return m_bIsRunning;
    }

    public int getDelay()
    {
	return interval;
    }

    public void setDelay(int i) {
	System.out.println(i);
	interval = i;
    }

}
