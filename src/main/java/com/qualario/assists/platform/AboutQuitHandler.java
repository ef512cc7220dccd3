package com.qualario.assists.platform;

/**
 * Callbacks held by Platform. The Mac adapter calls okToQuit on quit events and handleAbout on
 * About events.
 */
public interface AboutQuitHandler
{
	/**
	 * Asks if it's ok to quit.  Returns true if okay to quit.
	 */
	public boolean okToQuit();

	/**
	 * Called when an About event occurs.
	 */
	public void handleAbout();
}
