package com.qualario.assists.update;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ProgressPanel;
import com.qualario.assists.util.Utility;
import com.qualario.assists.util.UtilityANZ;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;

public class Updater implements Runnable, ActionListener
{
	/** The default auto-update server address. */
	public static final String DEFAULT_UPDATE_URL = "http://www.update-server.example/autoupdate.php";

	/** Constant describing an update task has completed with a failure. */
	public static final int UPDATE_FAIL = 0;
	
	/** Constant describing an update task has completed with a success (manifest obtained successfully). */
	public static final int UPDATE_SUCCEED = 1;
	
	/** Constant describing an update task has completed specifically due to cancellation. */
	public static final int UPDATE_CANCEL = 2;
	
	/** Constant describing that the update task should be checked for later. */
	public static final int UPDATE_LATER = 3;
	
	/** Constant describing the most recent build number should be retrieved. */
	public static final int BUILD_NEWEST = -1;

	/** Constant describing the latest version for the build specified. */
	public static final int VERSION_DEFAULT = -1;

	/** Final destination folder of the files to be updated. */
	protected File updateDir = null;
	
	/** The sub-folder name for this component (product) of the application. */	
	protected String product = "";
	
	/** Progress message panel. */
	protected ProgressPanel progPnl = null;
	
	/** Program to receive the auto-update completed message. */
	protected UpdaterCallback app = null;
	
	/** Product build number. */
	protected int build = BUILD_NEWEST;
	
	/** Product version number (within the build number). */
	protected int version = VERSION_DEFAULT;
	
	/** Parent JFrame of the updater frame */
	private JFrame parent;
	
	/** Flag for canceling the auto-update async. */
	protected volatile boolean canceled = false;

	/**
	 * Constructor
	 * @param product = The sub-folder name for this component (product) of the application.
	 */
	public Updater(JFrame parent, String product, File updateDir)
	{
		this.parent = parent;
		this.updateDir = updateDir;
		this.product = product.toLowerCase();
	}
	
	/** Progress string to display. */
	protected String progress = "";

	/**
	 * Set the progress string to display.
	 * @param progress = The progress string to display.
	 */
	protected void setProgress(String progress)
	{
		this.progress = progress;
		showProgress();
	}

	/**
	 * Display the progress string in the progress panel. 
	 */
	protected void showProgress()
	{
		if(auto == false && this.progress != null && this.progress.length() > 0)
		{
			if(progPnl == null)
			{
				progPnl = new ProgressPanel(parent);
			}

			progPnl.displayMessage("Auto-Update: " + this.progress);
			
			progPnl.setCancelMethod(this);
		}
	}
	
	/**
	 * Hide the progress message.
	 */
	protected void hideProgess()
	{
		if(progPnl != null)
		{
			progPnl.setCancelMethod(null);
			progPnl.hideMessage();
		}
	}
	
	/**
	 * Sets the requested product build number.
	 * 
	 * @param build= The requested product build number.
	 */
	public void setBuild(int build)
	{
		this.build = build;
	}

	/**
	 * Sets the requested product version number within this build number.
	 * 
	 * @param version - The requested product version number.
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}

	/**
	 * The updaters main method. Called from new thread initiated from checkForUpdates() method,
	 * when this method completes, the updater thread ends.  It also notifies the application
	 * that the update process is complete.
	 */
	public void run()
	{
		int status;
		Application app = Application.instance;

		System.out.println("Check for updates.");

		app.putIntoPrefs("update_attempted", UtilityANZ.getTwoDigitYearString(new Date()));

		status = checkForUpdates();

		switch(status)
		{
			case UPDATE_FAIL:
				System.out.println("Check for updates failed.");
				break;
			case UPDATE_SUCCEED:
				System.out.println("Check for updates succeeded.");
				app.putIntoPrefs("update_succeeded", UtilityANZ.getTwoDigitYearString(new Date()));
				break;
			case UPDATE_CANCEL:
				System.out.println("Check for updates canceled.");
				break;
			case UPDATE_LATER:
				System.out.println("Check for updates later.");
				break;
			default:
				break;
		}

		hideProgess();

		Updater.thread = null;
		if(app != null)
		{
			app.autoUpdateComplete(auto, status);
		}
	}

	/**
	 * Check if additional updates are available, beyond those confirmed in checkForUpdates.
	 * @return True if this is so, which it is not for this base class. 
	 */ 
	protected boolean hasAdditionalUpdatesAvailable() throws Exception
	{
		return false;
	}
	
	/**
	 * Returns the size of additional updates available, beyond those in checkForUpdates.
	 * @throws Exception
	 * @return # of bytes available, which is 0 for this base class.
	 */
	protected long getAdditionalUpdatesSize() throws IOException, Exception
	{
		return 0;
	}
	
	/**
	 * Processes and additional updates, beyond those confirmed in checkForUpdates.
	 * @throws Exception
	 * @return The status, UPDATE_SUCCEED for this base class.
	 */
	protected int processAdditionalUpdates() throws FileNotFoundException, IOException, Exception	
	{
		return UPDATE_SUCCEED;
	}
	
	/**
	 * Check for updates.  Retrieve a file list (manifest) from the server and compare it to the local file system.
	 * If updates are needed, download updated files from the server and install them in the update folder.
	 *
	 * @return An integer representing the status of the method.
	 */
	protected int checkForUpdates()
	{
		int status = UPDATE_SUCCEED;
		boolean internetError = false;
		boolean additionalUpdatesAvaliable = false;
		
		try
		{
			String request = "?repository=" + updateRepository + 
					"&product_id=" + product + 
						"&customer=" + user + 
							"&reg_code=" + registration +
								(build == BUILD_NEWEST ? "" : "&build=" + Utility.padZeros(build, 4)) +
									(version == VERSION_DEFAULT ? "" : "&version=" + Utility.padZeros(version, 4)) + 
										"&file_name=";

			setProgress("Connecting to server");
			HttpURLConnection con = getUpdateConnection(updateAddress + request + "manifest.xml", proxy);

			if(canceled)
			{
				return UPDATE_CANCEL;
			}

			BufferedInputStream bin = new BufferedInputStream(con.getInputStream(), 1024);
			Manifest new_manifest = null, old_manifest = null;
			bin.mark(1);
			if(bin.read() > -1)
			{
				bin.reset();
				new_manifest = new Manifest(bin);
			}
			bin.close();
			con.disconnect();
			con = null;
			
			additionalUpdatesAvaliable = hasAdditionalUpdatesAvailable();

			if(canceled)
			{
				return UPDATE_CANCEL;
			}

			if(new_manifest != null)
			{
				if(auto ? !new_manifest.testMessages(Message.ALWAYS) : !new_manifest.displayMessages(Message.ALWAYS))
				{
					Vector msgs = new_manifest.getMessages(Message.ALWAYS);
					for(int i = 0; i < msgs.size(); i++)
						if(((Message)msgs.get(i)).type == Message.TEXT)
							System.out.println("Update Canceled Message " + (i + 1) + ": " + ((Message)msgs.get(i)).text);
					if(msgs.size() == 1 && ((Message)msgs.get(0)).type == Message.TEXT && ((Message)msgs.get(0)).text.toLowerCase().indexOf("no updates") > -1)
						return UPDATE_SUCCEED;
					return UPDATE_CANCEL;
				}
				
				setProgress("Analyzing files");
				old_manifest = new Manifest(product, updateDir);
			}

			if(!Utility.testPermissions(updateDir))
			{
				Utility.displayError(null, "Permissions Error", "Currently you do NOT have sufficient file access privileges to complete the Auto-Update transaction.  Please log into your computer with an administrative account and run Auto-Update again, or ask your network administrator for assistance.");
				return UPDATE_FAIL;
			}

			PackageProcessor.removeUnneededManifestFiles(new_manifest, updateDir, Application.instance);

			if(canceled)
			{
				return UPDATE_CANCEL;
			}
			
			boolean hasUpdate = false;
			
			if(new_manifest != null && Integer.parseInt(new_manifest.getBuild()) >= Application.instance.getProductBuild() && old_manifest.needsUpdating(new_manifest)) hasUpdate = true;
			
			if(hasUpdate || additionalUpdatesAvaliable)
			{
				// Determine the download size of the new update and post that in a prompt for download window.
				System.out.println("hasUpdate: " + hasUpdate + " additionalUpdate: " + additionalUpdatesAvaliable);
				long totalBytes = 0 ;
				if (hasUpdate)
				{
					totalBytes = old_manifest.sizeOfDownloadFiles(new_manifest);
				}
				long additionalUpdatesBytes = getAdditionalUpdatesSize();
				
				long totalBytesIncludingAdditional = totalBytes + additionalUpdatesBytes;
				String downloadSize = totalBytesIncludingAdditional > 0 ? (" (download size " + Manifest.formatFileSize(totalBytesIncludingAdditional) + ")") : "";
				if(!Utility.displayOkCancel("Updates Available", "A newer version of this product is available for download" + downloadSize + ".  Would you like to download it now?", " Now ", "Later", 0, false))
				{
					return UPDATE_LATER;
				}
				else
				{
					if(auto == true)
					{
						this.app.autoUpdateStarted(Updater.thread);
					}
	
					auto = false;

					if (hasUpdate)
					{
						int returnValue;
						if((returnValue = processUpdates(new_manifest, old_manifest, updateDir, totalBytes, updateAddress, request)) != UPDATE_SUCCEED)
						{
							return returnValue;
						}
					}
					if(canceled)
					{
						return UPDATE_CANCEL;
					}
					
					if (additionalUpdatesAvaliable)
					{
						int additionalUpdateResult;
						if((additionalUpdateResult = processAdditionalUpdates()) != UPDATE_SUCCEED)
						{
							return additionalUpdateResult;
						}
					}
					
					if(Utility.displayYesNoBoolean(null, "Auto-Update Complete", "A newer version of this product has been downloaded.  Changes will take effect the next time this product is started.\n\nDo you want to restart now?"))
					{
						this.app.clearUpdaterThread();
						this.app.handleQuit(true);
					}
				}
			}
			else
			{
				hideProgess();

				if(canceled)
				{
					return UPDATE_CANCEL;
				}

				if(build != BUILD_NEWEST)
				{
					String err = "Auto-update failed.  The requested product (build=" + build + 
						((version != VERSION_DEFAULT) ? (" version=" + version + ") was NOT on the update server.") : ") was NOT on the update server.");
					System.err.println(err + "  (" + updateAddress + ")");

					Utility.displayError(null, "Auto-Update Failed", err);
				}
				else
				{
					System.out.println("NO new updates available");
					if(auto == false) Utility.displayInfo(null, "Auto-Update Complete", "No new updates for this product have been found. This is the most recent version.");
				}
			}
		}
		catch(UnknownHostException uhe)
		{
			internetError = true;
		}
		catch(SocketException se)
		{
			internetError = true;
		}
		catch(SocketTimeoutException stoe)
		{
			internetError = true;
		}
		catch(Exception e)
		{
			if(canceled)
			{
				return UPDATE_CANCEL;
			}
			
			hideProgess();

			com.qualario.assists.error.Error.handleError(380, "Updater.checkForUpdates", e);
		
			return UPDATE_FAIL;
		}

		if(canceled)
		{
			return UPDATE_CANCEL;
		}

		if(internetError)
		{
			hideProgess();

			Utility.displayError(null, "Internet Error", "An error occurred while attempting to update this product. Please make sure your computer is connected to the Internet and run the 'Check for Updates' function from the Help menu.");
			status = UPDATE_FAIL;
		}
		
		return(internetError ? UPDATE_FAIL : status);
	}

	/**
	 * At the current time standard updates were confirmed to exist and are ready to be downloaded and processed.
	 * This method downloads and processes those updates.
	 *
	 * @param new_manifest - The newer file manifest.
	 * @param old_manifest - The older existing file manifest.
	 * @param updateDir - The destination directory.
	 * @param totalBytes - Total byte count.
	 * @param updateAddress - The update servers address.
	 * @param request - The service portion of the update servers address.
	 *
	 * @return An integer representing the status of the method.
	 * @throws Exception
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	protected int processUpdates(Manifest new_manifest, Manifest old_manifest, File updateDir, long totalBytes, final String updateAddress, final String request) throws FileNotFoundException, IOException, Exception
	{
		setProgress("Testing Permissions");

		if(!Utility.testPermissions(updateDir))
		{
			Utility.displayError(null, "Permissions Error", "A newer version of this product is available for download.  Currently you do NOT have sufficient file access privileges to complete the Auto-Update transaction.  Please log into your computer with an administrative account and run Auto-Update again, or ask your network administrator for assistance.");
			return UPDATE_FAIL;
		}
		else
		{
			setProgress("Processing Updates");
		}

		if(canceled)
		{
			return UPDATE_CANCEL;
		}

		if(!new_manifest.displayMessages(Message.BEFORE))
		{
			return UPDATE_CANCEL;
		}

		if(canceled)
		{
			return UPDATE_CANCEL;
		}

		File newFile = new File(updateDir, "manifest.xml");

		if(newFile.exists())
		{
			newFile.delete();
		}

		FileOutputStream fos = new FileOutputStream(newFile);

		new_manifest.getXML(fos);
		
		System.out.println("Auto-update: Downloading build " + new_manifest.getBuild());

		if(old_manifest.needsToDeleteFiles(new_manifest))
		{
			Vector delFiles = old_manifest.getFilesNeedingDelete(new_manifest);

			for(int i = 0; i < delFiles.size(); i++)
			{
				System.out.println("Unused file: " + ((String)delFiles.get(i)));
			}
		}
		else
		{
			System.out.println("No unused files found");
		}

		if(old_manifest.needsToDownloadFiles(new_manifest))
		{
			Vector needFiles = old_manifest.getFilesNeedingUpdate(new_manifest);
			byte[] buff = new byte[1024];
			int l;
			long progInterval = Math.max(1, totalBytes / 295);

			progPnl.getProgressBar().setMinimum(0);
			progPnl.getProgressBar().setMaximum(300);
			progPnl.getProgressBar().setValue(0);
			progPnl.getProgressBar().setIndeterminate(false);

			for(int i = 0; i < needFiles.size(); i++)
			{
				if(canceled) return UPDATE_CANCEL;

				FileInfo fi = (FileInfo)needFiles.get(i);

				String fileName = fi.path;
				System.out.println("Auto-update: Downloading file " + fileName);

				newFile = new File(updateDir, fileName + ".new");

				if(!isInsideDirectory(updateDir, newFile))
				{
					throw new IOException("Updater.processUpdates: File path is outside the update folder - " + fileName);
				}

				if(newFile.exists())
				{
					newFile.delete();
				}

				fos = new FileOutputStream(newFile);

				setProgress("Downloading new file " + fileName);

				HttpURLConnection con = getUpdateConnection(updateAddress + request + fileName, proxy);
				InputStream in = con.getInputStream();

				long progress = 0;
				l = in.read(buff);
				while(l > -1 && !canceled)
				{
					fos.write(buff, 0, l);

					progress += l;
					while(progress > progInterval)
					{
						progress -= progInterval;
						progPnl.getProgressBar().setValue(progPnl.getProgressBar().getValue() + 1);
					}

					l = in.read(buff);
				}
				in.close();
				fos.close();
				con.disconnect();
				con = null;

				if(canceled)
				{
					return UPDATE_CANCEL;
				}

				if(fi.replace)
				{
					File replaceFile = Manifest.correctFilePath(updateDir, fileName);
					if(!isInsideDirectory(updateDir, replaceFile))
					{
						throw new IOException("Updater.processUpdates: File path is outside the update folder - " + fileName);
					}
					Utility.moveFile(newFile, replaceFile, true);
				}
			}

			old_manifest = new Manifest(product, updateDir);

			if(old_manifest.needsToDownloadFiles(new_manifest))
			{
				throw new Exception("Updater.checkForUpdates: One or more files failed to download properly");
			}
			
			progPnl.getProgressBar().setValue(300);
		}

		if(canceled)
		{
			return UPDATE_CANCEL;
		}

		setProgress("Complete");
		hideProgess();

		if(!new_manifest.displayMessages(Message.AFTER))
		{
			return UPDATE_CANCEL;
		}
		else return UPDATE_SUCCEED;
	}

	// variables set by thread call
	/** Update server URL */
	protected String updateAddress = "";
	protected String updateRepository = "";
	protected String user = "";
	protected String registration = "";
	protected String proxy = "";
	protected boolean auto = false;
	static Thread thread = null;

	/**
	 * Launches a new Thread and Update task for the specified product.
	 * @param app - The program object to receive a callback.
	 * @param updateAddress - The update servers address.
	 * @param updateRepository - The update repository on the server.
	 * @param proxy - The proxy host and optional port.
	 * @param user - The name of the customer that purchased the product.
	 * @param registration - The off-line registration key.
	 * @param auto - Whether this is an automatically initiated update.
	 * @return - The new thread object.
	 */
	public Thread checkForUpdates(UpdaterCallback app, String updateAddress, String updateRepository, String proxy, String user, String registration, boolean auto)
	{
		if(thread == null)
		{
			this.app = app;
			this.updateAddress = updateAddress;
			this.updateRepository = updateRepository;
			this.proxy = proxy;
			
			try
			{				
				this.user = URLEncoder.encode(user, "UTF-8");
			} catch (Exception e)
			{
				this.user = user;
			}
			
			this.registration = registration;
			this.auto = auto;
			thread = new Thread(this);
			thread.start();
		}
		else
		{
			this.auto = false;
			showProgress();
		}

		return thread;
	}

	/**
	 * Creates an HTTP connection for the given update address and returns it.
	 * @param address = The update address (URL)
	 * @return - The created update HTTPUrlConnection object.
	 */
	public static HttpURLConnection getUpdateConnection(String address, String proxy) throws Exception {
		Properties systemSettings = System.getProperties();

		if(proxy != null && proxy.trim().length() >= 3)
		{
			proxy = proxy.trim();
			int i = proxy.lastIndexOf(":");
			if(i > -1)
			{
				systemSettings.setProperty("http.proxyHost", proxy.substring(0, i));
				systemSettings.setProperty("http.proxyPort", proxy.substring(i + 1));
			}
			else
			{
				systemSettings.setProperty("http.proxyHost", proxy);
				systemSettings.setProperty("http.proxyPort", "80");
			}
		}
		else
		{
			systemSettings.remove("http.proxyHost");
			systemSettings.remove("http.proxyPort");
		}
		System.setProperties(systemSettings);
		
		String host = null;
		int i = address.indexOf("://");
		
		if(i > -1)
		{
			int j = address.indexOf("/", i + 3);
			
			if(j > -1)
			{
				host = address.substring(i + 3, j);
			}
		}
		
		if(host == null)
		{
			throw new IOException("Updater.getUpdateConnection: Unable to determine URL host - " + address);
		}

		URL url = new URL(address);

		HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
		
		httpCon.addRequestProperty("Host", host);
		httpCon.setUseCaches(false);
		httpCon.setRequestMethod("GET");
		
		httpCon.connect();
		
		return httpCon;
	}

	/**
	 * Tests whether a file lies within the given base directory.
	 * @param base - The base directory.
	 * @param file - The file to test.
	 * @return True if the file is located inside the base directory.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Callback method used to implement the ActionListener interface.
	 * Cancels the running update.
	 * 
	 * @param ae The current action event.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		canceled = true;
		progPnl.setCancelMethod(null);
		setProgress("Canceling...");
	}
}
