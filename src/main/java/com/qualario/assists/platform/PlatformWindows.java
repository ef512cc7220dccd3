/*
 * Windows variant of Platform: the data folder comes from a system property, then from native
 * methods in the platform_windows library, then from a folder chooser. Company folders sit
 * directly under that base, with no dot prefix. The environment is read by running the shell's set
 * command and splitting each line at its first '='.
 */
package com.qualario.assists.platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class PlatformWindows extends Platform
{
	protected PlatformWindows(int domain, File appDataFolder, String company, String project, String application)
	{
		super(domain, appDataFolder, company, project, application);
		// Links the native winGetSystemData and winGetUserData; if the library is missing,
		// UnsatisfiedLinkError passes out of getInstance, which has no catch on this path.
		System.loadLibrary("platform_windows");
	}

	public File getAppDataFolder() throws IOException
	{
		String uData;
		String sData;

		if (appDataFolder == null)
		{
			switch(domain)
			{
				case 1:
				{
					// The system.application_data property overrides the native lookup; an empty
					// native result leaves the folder unset.
					sData = System.getProperty("system.application_data", null);
					if (sData != null)
					{
						appDataFolder = new File(sData);
					}
					else
					{
						sData = winGetSystemData();
						if (sData.length() > 0)
						{
							appDataFolder = new File(sData);
						}
					}
					break;
				}
				case 2:
				{
					uData = System.getProperty("user.application_data", null);
					if (uData != null)
					{
						appDataFolder = new File(uData);
					}
					else
					{
						uData = winGetUserData();
						if (uData.length() > 0)
						{
							appDataFolder = new File(uData);
						}
					}
					break;
				}
				default:
					throw new IOException("PlatformWindows.getAppDataFolder: Invalid domain (" + domain + ").  This application may need to be updated.  Please contact technical support.");
			}
		}

		// If the domain lookup gave no folder then we have to ask for it.
		if (appDataFolder == null)
		{
			// Reached when neither the property nor the native call gave a folder; cancelling the
			// chooser leads to the IOException below.
			appDataFolder = Platform.selectFolder(new File(System.getProperty("user.home")), "Please choose the location for your application data", null);
		}
		
		if (appDataFolder == null)
		{
			throw new IOException("PlatformWindows.getAppDataFolder: No valid location for application data has been determined.  Please contact technical support.");
		}

		if (! appDataFolder.exists() )
		{
			appDataFolder.mkdir();
		}
		
		if (appDataFolder.exists() )
		{
			return appDataFolder;
		}
		else
		{
			throw new IOException("PlatformWindows.getAppDataFolder: Unable to create application data folder '" + appDataFolder.getAbsolutePath() + "'.  Please contact technical support.");
		}
	}

	public File getAppDataFolderCompany() throws IOException
	{
		File companyDir;

		companyDir = new File(getAppDataFolder(), company);
		if (!companyDir.exists() )
		{
			companyDir.mkdir();
			if (!companyDir.exists() )
			{
				throw new IOException("PlatformWindows.getAppDataFolderCompany: Unable to create company directory '" + companyDir.getAbsolutePath() + "'.  Please contact technical support");
			}
		}

		return companyDir;
	}

	public native String winGetSystemData();

	public native String winGetUserData();

	public String[] getDefaultPdfOpenCommand()
	{
		// Compares the major part of os.version. Example: "5.1" or "10.0" gives cmd /c, "4.0"
		// gives start.
		String major = System.getProperty("os.version").split("\\.")[0];
		// A major part of two or more digits passes on length, so only a single digit is compared
		// with '5'.
		if (major.length() > 1 || major.charAt(0) >= '5')
		{
		return new String[] {"cmd", "/c"};
		}	
		else
		{
		return new String[] {"start"};
		}
	}

	public String[] getDefaultHtmlOpenCommand()
	{
		return new String[] {"cmd.exe", "/C", "rundll32", "url.dll,FileProtocolHandler"};
	}

	public Properties getEnv()
	{
		Properties props = new Properties();

		try
		{
			String os = System.getProperty( "os.name" ).toLowerCase();
			// Lower-cased, so Windows 95 and Windows 98 use command.com and all other names use
			// cmd.exe.
			if (os.indexOf("windows 9") > -1)
			{
				loadSet(props, "command.com /c set");
			}
			else
			{
				loadSet(props, "cmd.exe /c set");
			}
		}
		catch (IOException ioe)
		{
			System.err.println("Platform.getEnv: IOException=" + ioe.getMessage());
		}

		return props;
	}

	private static void loadSet(Properties props, String command) throws IOException
	{
		Process proc = Runtime.getRuntime().exec(command);
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					// Split at the first '=', so values may contain '=': PATH=a;b=c gives key PATH
					// and value a;b=c. Lines without '=' are skipped, and no escapes are applied,
					// so backslashes survive.
					int eq = line.indexOf('=');
					if (eq >= 0)
					{
						props.setProperty(line.substring(0, eq), line.substring(eq + 1));
					}
				}
			}
			finally
			{
				reader.close();
			}
		}
		finally
		{
			// Runs after the reader is closed, even when reading fails.
			release(proc);
		}
	}
}
