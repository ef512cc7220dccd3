/*
 * Builds one platform object for the run and uses it to find and create data folders, give default
 * commands for opening PDF and HTML files, and read the process environment. getInstance picks a
 * Macintosh, Windows or generic object from os.name, and the subclasses override the folder lookup
 * and the commands. The folder methods form a chain: getAppDataFolderApplication calls
 * getAppDataFolderProject, which calls getAppDataFolderCompany, which calls getAppDataFolder, and
 * each creates its own level when missing. Static helpers open URLs through the Web Start service,
 * show a folder chooser and find the directory the code was loaded from.
 */
package com.qualario.assists.platform;

import com.qualario.assists.util.Preferences;
import com.qualario.assists.util.PreferencesException;
import com.qualario.assists.util.Utility;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

import javax.swing.JFileChooser;

public class Platform
{
	/**
	 * Cached javax.jnlp reflection results; null means not found yet, and a failed lookup is
	 * retried on the next call.
	 */
	private static Object basicServiceObject = null;
	private static Class basicServiceClass = null;
	private static String archivePath = null;
	private static Platform instance = null;
	
	protected File appDataFolder = null;
	protected String company;
	protected String project;
	protected String application;
	protected int domain;

	protected AboutQuitHandler aboutQuitHandler = null;
	
	private static final String SYSTEM_APP_DATA_FOLDER_PREF = "system_app_data_folder";

	protected Platform(int domain, File appDataFolder, String company, String project, String application)
	{
		this.domain = domain;

		this.company = company;
		this.project = project;
		this.application = application;
	}

	/**
	 * Only the first call builds the instance, and later calls ignore their arguments. If
	 * PlatformMacintosh cannot be built, a dialog is shown and null is returned, so the next call
	 * tries again.
	 */
	public static Platform getInstance(int domain, File appDataFolder, String company, String project, String application)
	{
		if (instance == null)
		{
			if (isPlatformMacintosh() )
			{
				try
				{
					Class maClass;
					// Loading by name gives Platform no compile-time link to PlatformMacintosh and
					// its com.apple.eawt imports.
					maClass = Class.forName("com.qualario.assists.platform.PlatformMacintosh");

					Constructor[] ctors = maClass.getDeclaredConstructors();
					// The single declared constructor is invoked, with the int domain boxed to
					// match it.
					if (ctors.length == 1)
					{
						instance = (Platform)ctors[0].newInstance(new Integer(domain), appDataFolder, company, project, application);
					}
					else
					{
						System.err.println("Platform.getInstance: Invalid constructor count=" + ctors.length);
						Utility.displayError(null, "Platform.getInstance", "Received error while trying to load PlatformMacintosh: Invalid constructor count=" + ctors.length + ".  Please contact technical support.");
					}
				}
				catch(Exception e)
				{
					System.err.println("Platform.getInstance: " + e);
					Utility.displayError(null, "Platform.getInstance", "Received error while trying to load PlatformMacintosh: " + e.getMessage() + ".  Please contact technical support.");
				}
			}
			else if (isPlatformWindows() )
			{
				instance =  new PlatformWindows(domain, appDataFolder, company, project, application);
			}
			else
			{
				instance = new Platform(domain, appDataFolder, company, project, application);
			}
		}

		return instance;
	}

	/**
	 * Returns the root application data folder.  This will be a system
	 * default or user defined location.  This is typically different
	 * than the folder returned by getAppDataFolderProject or
	 * getAppDataFolderApplication.
	 */
	public File getAppDataFolder() throws IOException
	{
		// The folder is resolved once and cached; later calls only recheck that it exists.
		if (appDataFolder == null)
		{
			if (domain == Preferences.DOMAIN_USER)
			{
				appDataFolder = new File(System.getProperty("user.home") );
			}
			else if (domain == Preferences.DOMAIN_SYSTEM)
			{
				Preferences preferences;

				// for system we will check the preferences, and, if that fails, ask the user
				try
				{
					preferences = new Preferences(company, project, application);
					// Invalid preferences are switched to Preferences.DOMAIN_USER before the
					// stored folder is read.
					if (! preferences.isValid() )
					{
						preferences.setApplicationDomain(Preferences.DOMAIN_USER);
					}
					String appDataFolderStr = preferences.getApplicationNode().get(SYSTEM_APP_DATA_FOLDER_PREF, null);
					if (appDataFolderStr != null)
					{
						appDataFolder = new File(appDataFolderStr);
						// A stored path that is gone or is not a directory is discarded, which
						// leads to the chooser below.
						if (! appDataFolder.exists() || ! appDataFolder.isDirectory() )
						{
							appDataFolder = null;
						}
					}
				}
				catch (PreferencesException pe)
				{
					// In the rare chance this occurs we can just continue to ask the user
				}

				if (appDataFolder == null)
				{
					// The chooser opens at the file system root; cancelling leaves null, and the
					// final check throws.
					appDataFolder = selectFolder(new File("/"), "Please select location for application data", null);
					if (appDataFolder != null)
					{
						try
						{
							preferences = new Preferences(company, project, application);
							// The choice is stored and flushed so later runs skip the dialog; if
							// saving fails, only this run keeps the folder.
							preferences.getApplicationNode().put(SYSTEM_APP_DATA_FOLDER_PREF, appDataFolder.getAbsolutePath() );
							preferences.getApplicationNode().flush();
						}
						catch(PreferencesException pe) {}
						catch (BackingStoreException bse) {}
					}
				}
			}
			else
			{
				throw new IOException("Platform.getAppDataFolder: Invalid " + "domain specified (" + domain + ").  This application may " + "need updating.  Please contact technical support.");
			}
		}

		// A cached folder that has since disappeared is not cleared, so every later call throws.
		if (appDataFolder != null && appDataFolder.exists() )
		{
			return appDataFolder;

		}
		else
		{
			throw new IOException("Platform.getAppDataFolder: Root level application data folder '" + (appDataFolder == null ? "" : appDataFolder.getAbsolutePath()) + "' does not exist.");
		}
	}

	/**
	 * Provides the project folder standard in the application data folder.  This should be
	 * provided in the application data folder for the current platform.
	 */
	public File getAppDataFolderProject() throws IOException
	{
		File projectDir = new File(getAppDataFolderCompany(), project);
		if (! projectDir.exists() )
		{
			projectDir.mkdir();
			if (! projectDir.exists() )
			{
				throw new IOException("Platform.getAppDataFolderProject: Unable " + "to create project directory '" + projectDir.getAbsolutePath() + "'.  Please contact " + "technical support");
			}
		}

		return projectDir;
	}

	/**
	 * Provides the application data folder.  This will be a directory underneath the
	 * main application data folder in getAppDataFolderProject.
	 */
	public File getAppDataFolderApplication() throws IOException
	{
		File projectDir = getAppDataFolderProject();
		File appDir = new File(projectDir, application);

		if (! appDir.exists() )
		{
			appDir.mkdir();
			if (! appDir.exists() )
			{
				throw new IOException("Platform.getAppDataFolderApplication: " + "Unablt to create application directory '" + appDir.getAbsolutePath() + "'.  Please contact " + "technical support.");
			}
		}

		return appDir;
	}

	/**
	 * Returns the company level application data folders.
	 */
	public File getAppDataFolderCompany() throws IOException
	{
		File companyDir;
		String companyDirName;

		// The dot gives a hidden folder on Unix-like systems: in the user domain, user.home
		// /home/u with company co, project proj and application app ends at /home/u/.co/proj/app.
		companyDirName = "." + company;
		companyDir = new File(getAppDataFolder(), companyDirName);
		if (!companyDir.exists() )
		{
			// mkdir makes one level only, so the parent must already exist; success is judged by
			// exists(), so a folder created elsewhere in between also counts.
			companyDir.mkdir();
			if (!companyDir.exists() )
			{
				throw new IOException("Platform.getAppDataFolderCompany: Unable to create company directory '" + companyDir.getAbsolutePath() + "'.  Please contact technical support");
			}
		}

		return companyDir;
	}

	/**
	 * Static helper method that can be used to determine on the fly if the current
	 * platform is a Mac OS.
	 */
	public static boolean isPlatformMacintosh()
	{
		return System.getProperty("os.name").contains("OS X");
	}

	/**
	 * Static helper method that can be used to determine on the fly if the current
	 * platform is a Windows platform.
	 */
	public static boolean isPlatformWindows()
	{
		return System.getProperty("os.name").indexOf("Windows") > -1;
	}

	public AboutQuitHandler getAboutQuitHandler()
	{
		return aboutQuitHandler;
	}

	public void setAboutQuitHandler(AboutQuitHandler aboutQuitHandler)
	{
		this.aboutQuitHandler = aboutQuitHandler;
	}

	public String[] getDefaultPdfOpenCommand()
	{
		return new String[] {"/usr/bin/kghostview"};
	}

	/**
	 * Shows the URL in a web browser using the JavaWebStart BasicService.
	 * Returns false if that service is not available or fails.
	 * 
	 * @param url The URL when dereferenced will open a web browser.
	 * @return true if the URL was opened successfully.
	 */
	public static boolean showDocument(URL url)
	{
		// Reflection lets this class load and run without the JNLP library; when the service or
		// class is unavailable, both are null and false is returned.
		Object bso = getBasicServiceObject();
		Class bsc = getBasicServiceClass();
		try
		{
			if (bso != null && bsc != null)
			{
				Method method = bsc.getMethod("showDocument",new Class[] {URL.class});
				// Returns the service's own result; any reflection or invocation failure is
				// printed and reported as false.
				Boolean resultBoolean = (Boolean)method.invoke(bso, new Object[] {url});
				return resultBoolean.booleanValue();
			}
			else
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
			return false;
		}
	}

	public String[] getDefaultHtmlOpenCommand()
	{
		return new String[] {"firefox"};
	}

	public Properties getEnv()
	{
		Properties props = new Properties();
		try
		{
			Process process = Runtime.getRuntime().exec("/usr/bin/env");
			try
			{
				// Properties.load reads the env output as name=value lines in ISO-8859-1, treats
				// backslashes as escapes and skips lines that start with # or !.
				props.load(process.getInputStream());
			}
			finally
			{
				// Runs even if reading fails, so the child process and its streams are released.
				release(process);
			}
		}
		catch (IOException ioe)
		{
			// An I/O failure is only logged, and the caller gets whatever was read, possibly
			// nothing.
			System.err.println("Platform.getEnv: IOException=" + ioe.getMessage());
		}

		return props;
	}

	/** ends a finished helper process and closes its three streams */
	protected static void release(Process process) throws IOException
	{
		process.destroy();
		process.getInputStream().close();
		process.getOutputStream().close();
		process.getErrorStream().close();
	}
	
	public static File selectFolder(File initialDirectory, String dialogTitle, Component dialogParent)
	{
		JFileChooser chooser = new JFileChooser(initialDirectory);
		chooser.setDialogTitle(dialogTitle);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		File selectedFolder = null;
		if (chooser.showOpenDialog(dialogParent) == JFileChooser.APPROVE_OPTION)
		{
			selectedFolder = chooser.getSelectedFile();
		}
		
		return selectedFolder;
	}

	private static Object getBasicServiceObject()
	{
		try
		{
			if (basicServiceObject == null)
			{
				// lookup the javax.jnlp.BasicService object
				Class serviceManagerClass = Class.forName("javax.jnlp.ServiceManager");
				// lookup throws when no service is available; the catch keeps the cache null.
				Method lookupMethod =  serviceManagerClass.getMethod("lookup",new Class[] {String.class});
				basicServiceObject =  lookupMethod.invoke(null, new Object[] {"javax.jnlp.BasicService"});
			}
		}
		catch (Exception ex)
		{
			basicServiceObject = null;
		}

		return basicServiceObject;
	}

	private static Class getBasicServiceClass()
	{
		try
		{
			if (basicServiceClass == null)
			{
				// load the javax.jnlp.BasicService class
				basicServiceClass = Class.forName("javax.jnlp.BasicService");
			}
		}
		catch (Exception ex)
		{
			basicServiceClass = null;
		}

		return basicServiceClass;
	}
	
	public static String getArchivePath()
	{
		System.out.println("Initial archivePath: " + Platform.archivePath);
		if (Platform.archivePath != null)
		{
			return Platform.archivePath;
		}
		// URL path, with %-escapes, of the jar or class folder this class came from.
		Platform.archivePath = Platform.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		System.out.println("Retrieved archivePath: " + Platform.archivePath);
		// Cuts off the last segment: /opt/x/lib/app.jar gives /opt/x/lib. A class folder path
		// ending in '/' loses only that slash, and a path whose only slash is the first character
		// is kept whole.
		int index = Platform.archivePath.lastIndexOf("/");
		if (index > 0)
		{
			Platform.archivePath = Platform.archivePath.substring(0, index);
		}

		System.out.println("Is windows? " + Platform.isPlatformWindows());
		if (Platform.isPlatformWindows() && Platform.archivePath.startsWith("/"))
		{
			// Windows URL paths look like /C:/x, so the leading slash is dropped to give C:/x.
			Platform.archivePath = Platform.archivePath.substring(1, Platform.archivePath.length());
		}

		// URLDecoder turns '+' into a space, so '+' is first escaped as %2B, which decodes back to
		// '+'.
		try
		{
			// Decodes %20 and similar escapes. A literal '+' is kept as '+'.
			Platform.archivePath = URLDecoder.decode(Platform.archivePath.replace("+", "%2B"), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return Platform.archivePath;
	}

	public static String getArchivePathString()
	{
		// C:/My App becomes "C:/My App".
		return "\"" + Platform.getArchivePath() + "\"";
	}

	public static File getArchiveDir()
	{
		return new File(Platform.getArchivePath());
	}

	public static File getAppBaseDir()
	{
		// Two levels above the archive directory: /Apps/X.app/Contents/Java gives /Apps/X.app.
		// Null if the archive directory or its parent is missing.
		File theArchDir = Platform.getArchiveDir();
		if (! theArchDir.exists())
		{
			System.err.println("Archive dir '" + Platform.getArchivePath() + "' not found");
			return null;
		}

		File contentsDir = theArchDir.getParentFile();
		if (contentsDir == null || ! contentsDir.exists())
		{
			System.err.println("Contents dir not found");
			return null;
		}

		File appDir = contentsDir.getParentFile();
		System.out.println("App dir: " + appDir);

		return appDir;
	}


}
