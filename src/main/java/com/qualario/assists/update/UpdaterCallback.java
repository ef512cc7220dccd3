package com.qualario.assists.update;

/**
 * The application using Updater should implement this interface so that it will be
 * notified when the update process is complete.
 */
public interface UpdaterCallback
{
    	/**
	 * This method is called when an auto update has completed.
	 * 
	 * @param auto - Indicates whether the update is a manual or automatic update.
	 * @param returnCode - The return code of the update process.
	 */
	public void autoUpdateComplete(boolean auto, int returnCode);

	/**
	 * This method is called whenever a manual or automatic update is started.
	 * 
	 * @param updateThread - The thread of the updater class doing the processing.
	 */
	public void autoUpdateStarted(Thread updateThread);
	
	/**
	 * Clears the updater thread, together with any objects referencing back to it.
	 */
	public void clearUpdaterThread();
	
	/**
	 * Handle an anticipated quit event.
	 */
	public void handleQuit();

	/**
	 * Handle an anticipated quit event.
	 *
	 * @param afterUpdate - Is this a quit related to an auto-update.
	 */
	public void handleQuit(boolean afterUpdate);
}
