package com.qualario.assists.util.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualario.assists.util.installer.er.PDFDataPreferencesAction;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The installer actions run through the installer-host stand-in: the host sets the variables
 * an action reads, calls install and reads back the variables it set.
 */
public class InstallerActionsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File prefsRoot;

	@BeforeClass
	public static void systemPrefsOfOurOwn() throws Exception
	{
		// PDFDataPreferencesAction writes the system preferences: a folder of this run's own
		prefsRoot = Files.createTempDirectory("installer-prefs").toFile();
		new File(prefsRoot, ".systemPrefs").mkdir();
		System.setProperty("java.util.prefs.systemRoot", prefsRoot.getAbsolutePath());
	}

	@AfterClass
	public static void removePrefs() throws Exception
	{
		Preferences node = Preferences.systemRoot().node(PDFDataPreferencesAction.PREFERENCES_LOCATION);
		node.removeNode();
		node.flush();
	}

	@Test
	public void pdfDataDirectoryChosenInTheInstallerIsStoredAndReadBack() throws Exception
	{
		File chosen = tmp.newFolder("data");
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("$CHECK$", "false");
		ip.setVariable("$PDFDATA_DIRECTORY$", chosen.getAbsolutePath());
		new PDFDataPreferencesAction().install(ip);

		String expected = new File(chosen, PDFDataPreferencesAction.DEFAULT_CONTAINING_DIRECTORY).getAbsolutePath();
		assertEquals(expected, ip.getVariable("$PDFDATA_DIRECTORY$"));
		assertEquals("", ip.getVariable("$MESSAGE$"));
		assertEquals(expected, Preferences.systemRoot().node(PDFDataPreferencesAction.PREFERENCES_LOCATION)
				.get(PDFDataPreferencesAction.PREFERENCES_KEY, null));

		// a later install with CHECK true finds the stored folder
		InstallerProxy again = new InstallerProxy();
		again.setVariable("$CHECK$", "true");
		new PDFDataPreferencesAction().install(again);
		assertEquals(expected, again.getVariable("$PDFDATA_DIRECTORY$"));
	}

	@Test
	public void existingInstallIsFoundThroughTheInstallerRegistry() throws Exception
	{
		String product = "Assessment Records";
		File install = new File(tmp.newFolder("apps"), product);
		File java = new File(install, "Contents/Resources/Java");
		assertTrue(java.mkdirs());
		Files.write(new File(java, "app.jar").toPath(), new byte[] { 1 });
		File gone = new File(tmp.getRoot(), "removed/" + product);

		// off Windows the action's registry path is a relative file name, in the working folder
		File registry = new File("C:\\Program Files\\Zero G Registry\\.com.zerog.registry.xml");
		try
		{
			Files.write(registry.toPath(), ("<?xml version=\"1.0\"?>\n<registry><products>\n"
					+ "<product name=\"" + product + "\" location=\"" + gone.getAbsolutePath() + "\"/>\n"
					+ "<product name=\"Other\" location=\"" + tmp.getRoot().getAbsolutePath() + "\"/>\n"
					+ "<product name=\"" + product + "\" location=\"" + install.getAbsolutePath() + "\"/>\n"
					+ "</products></registry>\n").getBytes("UTF-8"));
			InstallerProxy ip = new InstallerProxy();
			ip.setVariable("$PRODUCT_SEARCH_NAME$", product);
			new ExistingInstallLocationAction().install(ip);

			assertEquals(install.getAbsolutePath(), ip.getVariable("$INSTALL_PATH$"));
			assertEquals("- More than one location was determined. First one matching product criteria will be used.\n",
					ip.getVariable("$MESSAGE$"));
		}
		finally
		{
			registry.delete();
		}
	}

	@Test
	public void needJavaActionSetsItsVariable() throws Exception
	{
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("$MIN_JAVA_VERSION$", "1.4.2_08");
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try
		{
			new NeedJavaAction().install(ip);
		}
		finally
		{
			System.setErr(err);
		}
		// "cmd.exe /c java -version" ran (the stand-in in stubs/bin is on the tests' PATH)
		assertEquals("", errors.toString());
		// the action reads only a 'java version "1.x.y_zz"' line; this JDK prints
		// 'openjdk version "17..."', so the action asks for a Java install
		assertEquals("true", ip.getVariable("$NEED_TO_INSTALL_JAVA$"));
	}
}
