/*
 * Decides where shared PDF data lives during installation and records that choice in the
 * system-wide Java preferences. install first works out a platform default, then reads the $CHECK$
 * flag: a value of "false" stores the user's directory in the preference, and any other value
 * reads a stored directory back instead. Either way, the final directory and any accumulated error
 * text end up in this object's fields and, when an installer proxy is present, in
 * $PDFDATA_DIRECTORY$ and $MESSAGE$. With outsideIA set, the constructor supplies check and
 * userChosenLocation, and callers read the results through the getters.
 */
package com.qualario.assists.util.installer.er;

import com.qualario.assists.platform.Platform;
import com.qualario.assists.util.installer.MessageContainer;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.prefs.Preferences;

public class PDFDataPreferencesAction extends CustomCodeAction
{
	public static final String PREFERENCES_LOCATION = "com/melvivik/keymath_er";
	public static final String PREFERENCES_KEY = "pdf_data_dir";
	
	public static final String DEFAULT_PC_LOCATION = "\\Program Files\\";
	public static final String DEFAULT_MAC_LOCATION = "/Applications/";
	public static final String DEFAULT_CONTAINING_DIRECTORY = "KeyMathERShared";
	
	/**
	 * Set once by determineOS in the constructor, so the platform branch in install never changes
	 * for a given instance.
	 */
	private boolean isPC  = true;
	private boolean outsideIA = false;

	private String check = null;
	private String userChosenLocation = null;
	private String pdfDataDirectoryValue = null;
	private String messageValue = null;
	
	/**
	 * With outsideIA true, install can run with a null proxy and uses the check and
	 * userChosenLocation passed here.
	 */
	public PDFDataPreferencesAction(boolean outsideIA, String check, String userChosenLocation)
	{
		this.outsideIA = outsideIA;
		this.check = check;
		this.userChosenLocation = userChosenLocation;
		determineOS();
	}

	public PDFDataPreferencesAction()
	{
		this(false, null, null);
	}
	
	private void determineOS() 
	{
		isPC = true;
		if (Platform.isPlatformMacintosh())
			isPC = false;
	}

	/**
	 * Lets install add the "C:" prefix only when that drive exists; otherwise the Windows default
	 * stays drive-relative.
	 */
	private boolean hasCDrive()
	{
		boolean returnValue = false;
		File cDrive = new File("C:");
		if (cDrive != null)
		{
			if (cDrive.exists())
				returnValue = true;
		}
		cDrive = null;
		
		return returnValue;
	}
	
	
	
	/**
	 * Fields are reset first so the getters report only this run. A null proxy without outsideIA
	 * throws a RuntimeException before any output is set.
	 */
	public void install(InstallerProxy ip) throws InstallException
	{
		messageValue = null;
		pdfDataDirectoryValue = null;
		MessageContainer message = new MessageContainer();
		
		String dataLocation = DEFAULT_PC_LOCATION + DEFAULT_CONTAINING_DIRECTORY;
		if (isPC)
		{
			dataLocation = DEFAULT_PC_LOCATION + DEFAULT_CONTAINING_DIRECTORY;
			if (hasCDrive())
				dataLocation = "C:" + dataLocation;
		}
		else
			dataLocation = DEFAULT_MAC_LOCATION + DEFAULT_CONTAINING_DIRECTORY;
		

		if (ip != null || outsideIA)
		{
			if (ip != null)
				check = ip.substitute("$CHECK$");
			
			if (check != null)
			{
				boolean checkBoolean = true;
				// Only "false", in any case, selects the write branch; any other non-null text
				// reads the preference.
				if (check.equalsIgnoreCase("false"))
					checkBoolean = false;
				
				String value = null;
				Preferences prefs = null;
				try {
					// The system root usually needs elevated rights, so failures are caught and
					// logged, and the default location is kept.
					prefs = Preferences.systemRoot().node(PREFERENCES_LOCATION);
					value = prefs.get(PREFERENCES_KEY, null);
				} catch (Exception e) {
					prefs = null;
					value = null;
					System.err.println("PDFDataPreferencesAction.install Exception:" +  e.toString());
					message.addMessage("PDFDataPreferencesAction.install Exception:" +  e.toString());
				}
				
				if (checkBoolean) //check if preference is set
				{
					if (value != null)
						dataLocation = value;
				}
				else //set preference using user choice
				{
					if (prefs != null)
					{
						if (ip != null)
							userChosenLocation = ip.substitute("$PDFDATA_DIRECTORY$");
						
						if (userChosenLocation != null && userChosenLocation.length() > 0)
						{
							// For example, "D:\Data" becomes "D:\Data\KeyMathERShared". A path
							// already containing the directory name anywhere is kept as given.
							if (!userChosenLocation.matches(".*" + DEFAULT_CONTAINING_DIRECTORY + ".*"))
								userChosenLocation = new File(userChosenLocation, DEFAULT_CONTAINING_DIRECTORY).getAbsolutePath(); //if path does not contain dir, add dir
						}
						else
						{
							// A null or empty choice stores the platform default.
							userChosenLocation = dataLocation;
							message.addMessage("No user location from installer was found.");
						}
						
						try {
							prefs.put(PREFERENCES_KEY, userChosenLocation);
							prefs.flush();
							// dataLocation changes only after put and flush succeed, so a failed
							// write leaves the default in effect.
							dataLocation = userChosenLocation;
						} catch (Exception e) {
							System.err.println("Cannot set preference to user location: " +  e.toString());
							message.addMessage("Cannot set preference to user location: " +  e.toString());
						}
					}
				}
			}
			else
			{
				System.err.println("Check variable is null.");
				message.addMessage("Check variable is null.");
			}

		}
		else
			throw new RuntimeException("InstallException: install: InstallerProxy is null.");

		// Runs on every path that does not throw, including the null-check case, which still sets
		// the default.
		setPDFDirectoryValue(ip, dataLocation);
		setMessageValue(ip, message.getMessage());
	}
	
	
	private void setPDFDirectoryValue(InstallerProxy ip, String dataLocation)
	{
		pdfDataDirectoryValue = dataLocation;
		
		if (ip != null)
			ip.setVariable("$PDFDATA_DIRECTORY$", dataLocation);
	}

	public String getPDFDirectoryValue()
	{
		return pdfDataDirectoryValue;
	}
	
	
	private void setMessageValue(InstallerProxy ip, String messageValue)
	{
		this.messageValue = messageValue;
		
		if (ip != null)
			ip.setVariable("$MESSAGE$", messageValue);
	}
	
	
	public String getMessageValue()
	{
		return messageValue;
	}
	

	public void uninstall( UninstallerProxy up)
			throws InstallException
	{

	}

	/**
	 * Status text for the installer to show while install runs.
	 */
	public String getInstallStatusMessage()
	{
		return "Working with preferences...";
	}

	public String getUninstallStatusMessage()
	{
		return "";
	}
}
