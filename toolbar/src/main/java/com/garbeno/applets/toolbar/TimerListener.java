/*
 * Callback that a Timer's thread calls after each interval.
 */
package com.garbeno.applets.toolbar;

public interface TimerListener {

	public void timeElapsed();

}
