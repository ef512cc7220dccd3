/*
 * Works out the directory for shared PDF data during an installer custom action and keeps it in
 * the Java system preferences. install first picks a platform default. It then reads the $CHECK$
 * variable, or the constructor's check when run outside the installer. In check mode a stored
 * preference, if present, replaces the default. When check is "false", the chosen location is
 * written as the new preference. The resulting path and any collected messages are pushed to the
 * installer variables $PDFDATA_DIRECTORY$ and $MESSAGE$, and also kept in fields that the getters
 * return.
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

public class PDFDataPreferencesAction extends CustomCodeAction {
	
	public static final String PREFERENCES_LOCATION = "com/melvivik/keymaths_er";
	public static final String PREFERENCES_KEY = "pdf_data_dir";
	
	public static final String DEFAULT_PC_LOCATION = "\\Program Files\\";
	public static final String DEFAULT_MAC_LOCATION = "/Applications/";
	public static final String DEFAULT_CONTAINING_DIRECTORY = "KeyMathsERShared";	
	
	/**
	 * Set once by determineOS in the constructor, and any platform other than Macintosh counts as
	 * PC.
	 */
	private boolean isPC = true;
	private boolean outsideIA = false;

	private String check = null;	
	private String userChosenLocation = null;
	private String pdfDataDirectoryValue = null;
	private String messageValue = null;

	

	/**
	 * With outsideIA true, install accepts a null proxy, and check and userChosenLocation stand in
	 * for the installer variables.
	 */
	public PDFDataPreferencesAction(boolean outsideIA, String check, String userChosenLocation) {
		this.outsideIA = outsideIA;
		this.check = check;
		this.userChosenLocation = userChosenLocation;
		determineOS();
	}
	
	public PDFDataPreferencesAction() {
		this(false, null, null);
	}
	
	
	private void determineOS() {
		isPC = true;
		if (Platform.isPlatformMacintosh()) {
			isPC = false;
		}
	}

	
	/**
	 * Decides whether the PC default gets a drive prefix, for example "C:\Program
	 * Files\KeyMathsERShared" instead of "\Program Files\KeyMathsERShared".
	 */
	private boolean hasCDrive() {
		boolean returnValue = false;
		
		File cDrive = new File("C:");
		
		if (cDrive != null)
			if (cDrive.exists())
				returnValue = true;
		
		cDrive = null;
		
		return returnValue;
	}
	
	
	
	public void install(InstallerProxy ip) throws InstallException {
		
		// Cleared so that the getters reflect only this run.
		messageValue = null;
		pdfDataDirectoryValue = null;

		MessageContainer msgContainer = new MessageContainer();
		
		String defaultLocation = DEFAULT_PC_LOCATION + DEFAULT_CONTAINING_DIRECTORY;
		if (isPC) {
			defaultLocation = DEFAULT_PC_LOCATION + DEFAULT_CONTAINING_DIRECTORY;
			if (hasCDrive()) {
				defaultLocation = "C:" + defaultLocation;
			}
		} else {
			defaultLocation = DEFAULT_MAC_LOCATION + DEFAULT_CONTAINING_DIRECTORY;
		}
		
		
		// A null proxy is allowed only when outsideIA is set; otherwise the else branch throws.
		if (ip != null || outsideIA) {
			if (ip != null) {
				check = ip.substitute("$CHECK$");
			}
			
			if (check != null) {
	
				// Any value other than "false" (case-insensitive), including an empty string,
				// selects read mode.
				boolean checkBoolean = true;
				if (check.equalsIgnoreCase("false"))
					checkBoolean = false;
				
				String preferenceLocation = null;
				
				Preferences prefs = null;
				// If the system node cannot be opened or read, prefs stays null, the write branch
				// is skipped and the platform default is kept.
				try {
					prefs = Preferences.systemRoot().node(PREFERENCES_LOCATION);
					preferenceLocation = prefs.get(PREFERENCES_KEY, null);
				} catch (Exception e) {
					prefs = null;
					preferenceLocation = null;
					System.err.println("PDFDataPreferencesAction.install Exception:" + e.toString());
					msgContainer.addMessage("PDFDataPreferencesAction.install Exception:" + e.toString());
				}
				
				if (checkBoolean) {
					if (preferenceLocation != null)
						defaultLocation = preferenceLocation;
				} else {
					if (prefs != null) { // i.e. the "alternative" scenario and writeable, so write new preference
						if (ip != null)
							userChosenLocation = ip.substitute("$PDFDATA_DIRECTORY$");
						if (userChosenLocation != null && userChosenLocation.length() > 0) {
							// The argument is a regex, so this is a substring test: "D:\Data"
							// becomes "D:\Data\KeyMathsERShared", while "D:\KeyMathsERShared\x" is
							// kept as is.
							if (!userChosenLocation.matches(".*" + DEFAULT_CONTAINING_DIRECTORY + ".*")) // if the location doesnt contain it, add it
								userChosenLocation = new File(userChosenLocation, DEFAULT_CONTAINING_DIRECTORY).getAbsolutePath();
						} else {
							userChosenLocation = defaultLocation;
							msgContainer.addMessage("No user location from installer was found.");
						}
						// defaultLocation takes the new path only after put and flush succeed, so
						// a failed write still reports the platform default.
						try {
							prefs.put(PREFERENCES_KEY, userChosenLocation);
							prefs.flush();
							defaultLocation = userChosenLocation;
						} catch (Exception e) {
							System.err.println("Cannot set preference to user location: " + e.toString());
							msgContainer.addMessage("Cannot set preference to user location: " + e.toString());
						}
					}
				}
			} else {
				System.err.println("Check variable is null.");
				msgContainer.addMessage("Check variable is null.");
			}
			
			// Reached even when check is null, so the installer always receives a directory and
			// the messages.
			setPDFDirectoryValue(ip, defaultLocation);
			setMessageValue(ip, msgContainer.getMessage());

		} else {
			throw new RuntimeException("InstallException: install: InstallerProxy is null.");
		}
		
	}
	
	

	private void setPDFDirectoryValue(InstallerProxy ip, String value) {
		pdfDataDirectoryValue = value;
		if (ip != null)
			ip.setVariable("$PDFDATA_DIRECTORY$", value);
	}
	
	public String getPDFDirectoryValue() {
		return pdfDataDirectoryValue;
	}



	private void setMessageValue(InstallerProxy ip, String value) {
		messageValue = value;
		if (ip != null)
			ip.setVariable("$MESSAGE$", value);
	}
	
	public String getMessageValue() {
		return messageValue;
	}

	
	
	
	
	

	/**
	 * The stored preference is left in place on uninstall.
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {
		// do nothing
	}

	
	
	
	public String getInstallStatusMessage() {
		return "Working with preferences...";
	}

	public String getUninstallStatusMessage() {
		return "";
	}

}
