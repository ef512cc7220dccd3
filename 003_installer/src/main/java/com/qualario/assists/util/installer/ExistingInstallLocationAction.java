package com.qualario.assists.util.installer;

import com.qualario.assists.platform.Platform;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Installer helper class to determine the existing or most recent installation path.
 */
public class ExistingInstallLocationAction extends CustomCodeAction
{
	private File registryFile = null;
	private boolean isPC = true;
	
	//used for testing only
	private boolean outsideIA = false;
	private String productName = null;
	/**
	 * With outsideIA true, install runs without an InstallerProxy and uses the given productName
	 * instead of reading $PRODUCT_SEARCH_NAME$. The registry file is chosen here, once, from the
	 * platform.
	 */
	public ExistingInstallLocationAction(boolean outsideIA, String productName)
	{
		this.outsideIA = outsideIA;
		this.productName = productName;
		determineOS();
	}
	
	/**
	 * This is the form used inside the installer. The product name comes from the installer
	 * variable when install runs.
	 */
	public ExistingInstallLocationAction()
	{
		this(false, null);
	}
	
	public static void main(String[] args) 
	{
		try
		{
			new ExistingInstallLocationAction(true, "KeyMath-3 DA ASSIST").install(null);
		}
		catch (Exception e)
		{
			System.out.println("Main Exception: " + e.toString());
		}
	}
	/**
	 * Sets $INSTALL_PATH$ to the first registry location that is an existing directory and passes
	 * matchesPattern, or "NONE_FOUND" when none does. $MESSAGE$ gathers notes and exceptions. Both
	 * variables are set only when ip is non-null, so an outsideIA run computes but publishes
	 * nothing.
	 */
	public void install(InstallerProxy ip) throws InstallException 
	{
		MessageContainer message = new MessageContainer();
		String installDirectory = "NONE_FOUND";
		Exception e = null;
		
		// Without a proxy and without the outside flag, the search is skipped and the defaults are
		// published.
		if ((ip != null || outsideIA) && registryFile.exists())
		{
			if (!outsideIA)
			{
				productName = ip.substitute("$PRODUCT_SEARCH_NAME$");
			}
			if (productName != null)
			{
				// The parser throws IllegalArgumentException for a blank name, and that exception
				// is not caught here.
				IARegistryParser iarp = new IARegistryParser(productName);
				Vector locations = null;
				try
				{
					locations = iarp.getProductLocations(registryFile);
					if (locations != null)
					{
						if (locations != null && locations.size() > 1)
						{
							message.addMessage("More than one location was determined. First one matching product criteria will be used.");
						}
						
						File currentFile = null;
						String path = null;
						// Registry order decides which location wins, because the loop stops at
						// the first match.
						for (int i = 0; i < locations.size(); i++)
						{
							path = (String)locations.elementAt(i);
							currentFile = new File(path);
							if (currentFile != null && currentFile.exists() && currentFile.isDirectory())
							{
								boolean matches = matchesPattern(currentFile, productName);
								if (matches)
								{
									installDirectory = path;
									break;
								}
							}
						}
					}
				}
				catch (ParserConfigurationException pce)
				{
					e = pce;
					locations = null;
				}
				catch (SAXException se)
				{
					e = se;
					locations = null;
				}
				catch (IOException ioe)
				{
					e = ioe;
					locations = null;
				}
				// Parse failures are reported in the message rather than thrown, so the installer
				// continues with the default path.
				if (e != null)
				{
					message.addMessage("Exception: " + e.toString());
				}
				if (locations == null)
				{
					message.addMessage("No locations for " + productName + " could be determined.");
				}
			}
			else
			{
				message.addMessage("$PRODUCT_NAME$ could not be determined");
			}
		}
		
		//if no install location is found, set to blank so it can be set by user
		if (installDirectory == null)
		{
			installDirectory = "";
		}
		
		if (ip != null)
		{
			ip.setVariable("$INSTALL_PATH$", installDirectory);
			ip.setVariable("$MESSAGE$", message.getMessage());
			System.out.println("path: " + installDirectory);
			System.out.println("Message: " + message.getMessage());
		}
	}
	
	/**
	 * Determine if a given file is the 'assist' product path that we looking for.  Match the product name
	 * and make sure the related Java resource path exists.
	 * @param file
	 * @param productName
	 * @return true is the file is a product file that we are looking for.  False if not.
	 */
	private boolean matchesPattern(File file, String productName)
	{
		boolean matches = false;
		if (file != null && file.exists() && file.isDirectory() && productName != null)
		{
			//Make sure the file's entire structure contains the product name
			matches = containsName(file, productName) && isAssistApplication(file, productName);
		}
		return matches;
	}
	
	/**
	 * validate the entire directory structure contains the name String
	 * @param file
	 * @param name
	 * @return
	 */
	private boolean containsName(File file, String name)
	{
		boolean returnValue = false;
		if (file != null && name != null)
		{
			//First test if it matches the path ending.
			if (file.getName().toLowerCase().trim().matches(".*" + name.toLowerCase().trim() + ".*"))
			{
				returnValue = true;
			}
			else
			{
				File[] files = file.listFiles();
				if (files != null)
				{
					for (int i = 0; i < files.length; i++)
					{
						returnValue = containsName(files[i], name);
						if (returnValue)
						{
							break;
						}
					}
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Validate that the directory structure contains a leaf whose path matches
	 * contents.resources.java.
	 * @param file
	 * @param name
	 * @return
	 */
	private boolean isAssistApplication(File file, String name)
	{
		boolean isAssistApp = false;
		if (file != null && name != null)
		{
			File[] files = file.listFiles();
			if (files == null || files.length == 0)
			{
				if (file.getAbsolutePath().toLowerCase().trim().matches(".*contents.resources.java.*"))
				{
					isAssistApp = true;
				}
			}
			else if (files != null && files.length >= 0)
			{
				for (int i = 0; i < files.length; i++)
				{
					isAssistApp = isAssistApplication(files[i], name);
					if (isAssistApp)
					{
						break;
					}
				}
			}
		}
		return isAssistApp;
	}

	public void uninstall(UninstallerProxy up) throws InstallException {		
	}
	
	public String getInstallStatusMessage() {
		return "";
	}

	public String getUninstallStatusMessage() {
		return "Determining install location.";
	}
	
	/**
	 * Every platform other than Macintosh is treated as Windows.
	 */
	private void determineOS() {
		isPC = true;
		if (Platform.isPlatformMacintosh()) {
			isPC = false;
		}
		determineRegistryFile();
	}
	
	/**
	 * On Windows the path on drive C is tried first, then the same path from the root of the
	 * current drive. The Macintosh path is fixed and is not checked for existence.
	 */
	private void determineRegistryFile() {
		File regFile = null;
		if (isPC) {
			regFile = new File("C:\\Program Files\\Zero G Registry\\.com.zerog.registry.xml");
			if (regFile == null || !regFile.exists()) {
				// try a different location
				regFile = new File("\\Program Files\\Zero G Registry\\.com.zerog.registry.xml");
			}
		}
		else {
			// the "library/preferences" folders are found at the root level, and are where the
			// registries are located
			regFile = new File("/library/preferences/.com.zerog.registry.xml");
		}
		registryFile = regFile;
	}
}
