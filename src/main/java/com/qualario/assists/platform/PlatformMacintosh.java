/*
 * Macintosh variant of Platform: the constructor adds an About menu item and a listener to the
 * com.apple.eawt application object, and that listener forwards Quit and About events to the
 * handler set through setAboutQuitHandler. Data folders live under Library/Application Support,
 * and files and URLs open with /usr/bin/open.
 */
package com.qualario.assists.platform;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.io.File;
import java.io.IOException;

public class PlatformMacintosh extends Platform
{
	protected PlatformMacintosh(int domain, File appDataFolder, String company, String project, String application)
	{
		super(domain, appDataFolder, company, project, application);

		// Register the Mac interface for adding menu items so they show up in the OS X style
		// menu.
		Application app = Application.getApplication();
		app.addAboutMenuItem();
		app.setEnabledAboutMenu(true);
		app.addApplicationListener(new MacAdapter() );
	}

	public File getAppDataFolder() throws IOException
	{
		if (appDataFolder == null)
		{
			switch(domain)
			{
				// Domain 1 uses the shared /Library/Application Support and domain 2 the one under
				// user.home; any other value throws.
				case 1:
					appDataFolder = new File("/Library/Application Support");
					break;
				case 2:
					appDataFolder = new File(new File(System.getProperty("user.home") ), "Library/Application Support");
					break;
				default:
					throw new IOException("PlatformMacintosh.getAppDataFolder: Invalid domain (" + domain + ").  This application may need to be updated.  Please contact technical support.");
			}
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
			throw new IOException("PlatformMacintosh.getAppDataFolder: Unable to create application data folder '" + appDataFolder.getAbsolutePath() + "'.  Please contact technical support.");
		}
	}

	public File getAppDataFolderCompany() throws IOException
	{
		File companyDir;

		// No dot prefix here, unlike the generic version, so the result is Application Support/co.
		companyDir = new File(getAppDataFolder(), company);
		if (!companyDir.exists() )
		{
			companyDir.mkdir();
			if (!companyDir.exists() )
			{
				throw new IOException("PlatformMacintosh.getAppDataFolderCompany: Unable to create company directory '" + companyDir.getAbsolutePath() + "'.  Please contact technical support");
			}
		}

		return companyDir;
	}

	public String[] getDefaultPdfOpenCommand()
	{
		return new String[] {"/usr/bin/open"};
	}

	public String[] getDefaultHtmlOpenCommand()
	{
		return getDefaultPdfOpenCommand();
	}

	/**
	 * An inner class, so each event reads the outer aboutQuitHandler at that moment, and the
	 * handler may be set after construction.
	 */
	public class MacAdapter extends ApplicationAdapter
	{
		public void handleQuit(ApplicationEvent applicationEvent)
		{
			if (aboutQuitHandler != null)
			{
				// The handled flag carries the decision: false from okToQuit cancels the quit, and
				// with no handler the quit goes ahead.
				applicationEvent.setHandled(aboutQuitHandler.okToQuit() );
			}
			else
			{
				applicationEvent.setHandled(true);
			}
		}

		public void handleAbout(ApplicationEvent applicationEvent)
		{
			if (aboutQuitHandler != null)
			{
				aboutQuitHandler.handleAbout();
			}

			applicationEvent.setHandled(true);
		}
	}
}
