/*
 * Finds the directory of an already installed product by reading the installer's registry XML
 * file, then hands the result to the installer as variables. The constructor picks the registry
 * file path from the operating system, so the path is fixed before install runs. install takes the
 * product name from $PRODUCT_SEARCH_NAME$, or from the constructor in outsideIA mode. It asks
 * IARegistryParser for candidate locations and keeps the first existing directory that passes
 * matchesPattern. Notes and errors collect in a MessageContainer and are published with the path
 * only when a proxy is passed.
 */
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

public class ExistingInstallLocationAction extends CustomCodeAction {
	/**
	 * Chosen once by determineRegistryFile, where every branch assigns a File, so install calls
	 * exists() on it without a null check.
	 */
	private File registryFile = null;

	private boolean isPC = true;

	/**
	 * When true, install runs without an installer proxy and uses the productName given to the
	 * constructor instead of reading the installer variable.
	 */
	private boolean outsideIA = false;

	private String productName = null;

	// constructor
	public ExistingInstallLocationAction(boolean outsideIA, String productName) {
		this.outsideIA = outsideIA;
		this.productName = productName;
		determineOS();
	}

	public ExistingInstallLocationAction() {
		this(false, null);
	}

	public static void main(String[] args) {
		try {
			// The proxy is null here, so the path is worked out but never published; only an
			// exception thrown by install gets printed.
			new ExistingInstallLocationAction(true, "KeyMaths-3 DA ASSIST").install(null);
		}
		catch (Exception e) {
			System.out.println("Main Exception: " + e.toString());
		}
	}

	public void install(InstallerProxy ip) throws InstallException {
		MessageContainer message = new MessageContainer();
		// Stays as the published path when there is no registry file, no product name or no
		// matching directory.
		String installDirectory = "NONE_FOUND";
		Exception e = null;

		// Nothing is searched unless a proxy or outsideIA mode is present and the registry file
		// exists.
		if ((ip != null || outsideIA) && registryFile.exists()) {
			if (!outsideIA) {
				productName = ip.substitute("$PRODUCT_SEARCH_NAME$");
			}

			if (productName != null) {
				IARegistryParser iarp = new IARegistryParser(productName);
				Vector locations = null;
				try {
					locations = iarp.getProductLocations(registryFile);

					if (locations != null) {
						if (locations.size() > 1) {
							message.addMessage("More than one location was determined. " +
									"First one matching product criteria will be used.");
						}

						// Registry order decides the result: the loop stops at the first existing
						// directory that matchesPattern accepts.
						for (int i = 0; i < locations.size(); i++) {
							String path = (String) locations.elementAt(i);
							File currentFile = new File(path);
							if (currentFile != null && currentFile.exists() && currentFile.isDirectory()) {
								if (matchesPattern(currentFile, productName)) {
									installDirectory = path;
									break;
								}
							}
						}
					}
				}
				catch (ParserConfigurationException pce) {
					// Clearing locations on any parse or read failure makes the "No locations"
					// note below follow the exception note.
					locations = null;
					e = pce;
				}
				catch (SAXException se) {
					locations = null;
					e = se;
				}
				catch (IOException ioe) {
					locations = null;
					e = ioe;
				}

				if (e != null) {
					message.addMessage("Exception: " + e.toString());
				}

				if (locations == null) {
					message.addMessage("No locations for " + productName + " could be determined.");
				}
			}
			else {
				message.addMessage("$PRODUCT_NAME$ could not be determined");
			}
		}

		if (installDirectory == null) {
			installDirectory = "";
		}
		if (ip != null) {
			ip.setVariable("$INSTALL_PATH$", installDirectory);
			ip.setVariable("$MESSAGE$", message.getMessage());
			System.out.println("path: " + installDirectory);
			System.out.println("Message: " + message.getMessage());
		}
	}

	/**
	 * Checks whether a directory (or something below it) contains the given name and whether it
	 * holds a leaf entry whose path matches contents.resources.java.
	 * @param file directory to be checked
	 * @param productName product name to look for
	 * @return true if both conditions hold
	 */
	private boolean matchesPattern(File file, String productName) {
		boolean matches = false;
		if (file != null && file.exists() && file.isDirectory()  && productName != null) {
			matches = containsName(file, productName) && isAssistApplication(file, productName);
		}
		return matches;
	}

	private boolean containsName(File file, String name) {
		boolean returnValue = false;
		if (file != null && name != null) {
			// Matches when the lowercased, trimmed name contains the search name anywhere, e.g.
			// "MyApp Assist 2" with "assist"; otherwise entries below are searched depth first,
			// stopping at the first match.
			if (file.getName().toLowerCase().trim().matches(".*" + name.toLowerCase().trim() + ".*")) {
				returnValue = true;
			}
			else {
				File[] files = file.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						returnValue = containsName(files[i], name);
						if (returnValue) {
							break;
						}
					}
				}
			}
		}
		return returnValue;
	}

	private boolean isAssistApplication(File file, String name) {
		boolean isAssistApp = false;
		if (file != null && name != null) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				// Only leaves are tested: plain files, empty directories, or directories that
				// cannot be listed. The dots in the pattern match any character, so a leaf at
				// ".../Contents/Resources/Java/app.jar" qualifies once lowercased.
				if (file.getAbsolutePath().toLowerCase().trim().matches(".*contents.resources.java.*")) {
					isAssistApp = true;
				}
			}
			else {
				if (files != null && files.length >= 0) {
					for (int i = 0; i < files.length; i++) {
						isAssistApp = isAssistApplication(files[i], name);
						if (isAssistApp) {
							break;
						}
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

	private void determineOS() {
		isPC = true;
		if (Platform.isPlatformMacintosh()) {
			isPC = false;
		}

		determineRegistryFile();
	}

	private void determineRegistryFile() {
		File regFile = null;

		if (isPC) {
			regFile = new File("C:\\Program Files\\Zero G Registry\\.com.zerog.registry.xml");
			// Falls back to the same path without a drive letter, which Windows resolves against
			// the root of the current drive.
			if (regFile == null || !regFile.exists()) {
				regFile = new File("\\Program Files\\Zero G Registry\\.com.zerog.registry.xml");
			}
		}
		else {
			regFile = new File("/library/preferences/.com.zerog.registry.xml");
		}

		registryFile = regFile;
	}
}
