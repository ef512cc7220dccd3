/*
 * Each test starts an UpdateServer over a temporary folder and keeps a separate app/Contents/Java
 * update folder. It fetches a manifest over HTTP with Updater.getUpdateConnection and compares it
 * with a Manifest built from local files. The instance processUpdates downloads the differing
 * files, saving each as "<name>.new". The static Manifest.processUpdates, run as at the next
 * start, replaces the originals and removes the saved manifest. The cases are a program update, a
 * file whose CRC no longer matches, ER lesson updates in two folders, and a manifest written by
 * the ER tool read back.
 */
package com.qualario.assists.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import updateserver.UpdateServer;

/**
 * Software updates against the update-server stand-in: the manifest request, the download of the
 * listed files with their CRC32/size check (Updater), and applying them at the next start
 * (Manifest.processUpdates, as the launcher does).
 */
public class UpdaterTest
{
	/**
	 * Used in the served folder path, in the request query and for the local manifests.
	 */
	private static final String PRODUCT = "keymaths";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private UpdateServer server;
	private File served;
	private File updateDir;
	private String address;
	/**
	 * Ends with file_name=, so address + request + a file name is the full URL for that file.
	 */
	private final String request = "?repository=production&product_id=" + PRODUCT + "&customer=c&reg_code=r&file_name=";

	@Before
	public void startServer() throws Exception
	{
		File root = tmp.newFolder("server");
		served = new File(root, "autoupdate/" + PRODUCT);
		assertTrue(served.mkdirs());
		updateDir = tmp.newFolder("app", "Contents", "Java");
		// The manifest this server serves is later expected to report build "63".
		server = new UpdateServer(root, 0, 63);
		server.start();
		// The port is read back after start, so the address is known only once the server runs.
		address = "http://127.0.0.1:" + server.getPort() + "/autoupdate.php";
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private Manifest serverManifest() throws Exception
	{
		// The stream is closed in finally even if the manifest fails to parse.
		InputStream in = Updater.getUpdateConnection(address + request + Manifest.MANIFEST_FILE, null).getInputStream();
		try
		{
			return new Manifest(in);
		}
		finally
		{
			in.close();
		}
	}

	private static void write(File f, String text) throws Exception
	{
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void listedFileIsDownloadedAndAppliedAtTheNextStart() throws Exception
	{
		write(new File(served, "app.jar"), "build 64");
		// The served and local contents differ, so the two manifests disagree on app.jar.
		write(new File(updateDir, "app.jar"), "build 63");

		Manifest newManifest = serverManifest();
		assertEquals("63", newManifest.getBuild());
		Manifest oldManifest = new Manifest(PRODUCT, updateDir);
		assertTrue(oldManifest.needsUpdating(newManifest));

		Updater updater = new Updater(new JFrame(), "KeyMaths", updateDir);
		// The size argument is the total of the files to download, as computed from the two
		// manifests.
		assertEquals(Updater.UPDATE_SUCCEED, updater.processUpdates(newManifest, oldManifest, updateDir,
				oldManifest.sizeOfDownloadFiles(newManifest), address, request));
		// The download lands beside the original, which still holds "build 63" until the next
		// start.
		assertEquals("build 64", read(new File(updateDir, "app.jar.new")));
		// Request 0 fetched the manifest; request 1 must be the download of app.jar.
		assertTrue(server.getRequests().get(1).endsWith(request + "app.jar"));

		// the next start applies the update saved with the manifest
		Manifest.processUpdates(PRODUCT, updateDir);
		assertEquals("build 64", read(new File(updateDir, "app.jar")));
		assertFalse(new File(updateDir, "app.jar.new").exists());
		assertFalse(new File(updateDir, Manifest.MANIFEST_FILE).exists());
	}

	@Test
	public void fileWhoseCrcDoesNotMatchIsRefused() throws Exception
	{
		// the published manifest lists the file as it was; the file served has changed since
		write(new File(served, "app.jar"), "build 64");
		// The manifest is built from the served file's current contents and published; the file is
		// then overwritten, so its CRC and size no longer match what the manifest lists.
		Manifest published = new Manifest(PRODUCT, served, 0);
		published.setUpdate(true);
		published.getXML(new FileOutputStream(new File(served, Manifest.MANIFEST_FILE)));
		write(new File(served, "app.jar"), "build 64, damaged");
		write(new File(updateDir, "app.jar"), "build 63");

		Manifest newManifest = serverManifest();
		Manifest oldManifest = new Manifest(PRODUCT, updateDir);
		Updater updater = new Updater(new JFrame(), "KeyMaths", updateDir);
		try
		{
			updater.processUpdates(newManifest, oldManifest, updateDir, oldManifest.sizeOfDownloadFiles(newManifest), address, request);
			fail("a file whose CRC doesn't match the manifest was accepted");
		}
		catch (Exception e)
		{
			// The exact message is checked, so a failure other than the download check does not
			// pass.
			assertEquals("Updater.checkForUpdates: One or more files failed to download properly", e.getMessage());
		}
		// the update stays incomplete: the next start would not apply it
		assertTrue(new Manifest(PRODUCT, updateDir).needsToDownloadFiles(newManifest));
		assertEquals("build 63", read(new File(updateDir, "app.jar")));
	}

	@Test
	public void erLessonUpdateInTheRelativeRepositoryIsDownloadedAndApplied() throws Exception
	{
		// the ER repository as er.database.Directory gives it when no pdf_data_dir is set: "ERData" relative
		File erData = new File("ERData-" + System.nanoTime());
		assertTrue(erData.mkdir());
		try
		{
			// er_download/<product> sits beside autoupdate under the server root.
			File erServed = new File(served.getParentFile().getParentFile(), "er_download/" + PRODUCT);
			assertTrue(erServed.mkdirs());
			write(new File(erData, "qwertyuiop.40"), "%PDF-1.4 lesson");
			write(new File(erServed, "qwertyuiop.40"), "%PDF-1.4 lesson, revised");
			// The tool writes ERDataManifest.xml into its second folder, here the served folder
			// itself.
			com.melvivik.assists.er.update.Utility.createERDataManifest(erServed.getPath(), erServed.getPath());
			String erAddress = address.replace("autoupdate.php", "er_download.php");
			InputStream in = Updater.getUpdateConnection(erAddress + request + "ERDataManifest.xml", null).getInputStream();
			Manifest newManifest = new Manifest(in);
			in.close();
			Manifest oldManifest = new Manifest(PRODUCT, erData, 0);

			// what the ER updater's processAdditionalUpdates runs, then the launcher at the next start
			Updater updater = new Updater(new JFrame(), "KeyMaths", updateDir);
			assertEquals(Updater.UPDATE_SUCCEED, updater.processUpdates(newManifest, oldManifest, erData,
					oldManifest.sizeOfDownloadFiles(newManifest), erAddress, request));
			// With a null product, the update saved in erData is applied to that folder.
			Manifest.processUpdates(null, erData, 0);
			assertEquals("%PDF-1.4 lesson, revised", read(new File(erData, "qwertyuiop.40")));
			assertFalse(new File(erData, Manifest.MANIFEST_FILE).exists());
		}
		finally
		{
			// Only direct files are deleted; a subfolder left behind would make the folder's own
			// delete fail.
			for (File f : erData.listFiles())
				f.delete();
			erData.delete();
		}
	}

	@Test
	public void erLessonUpdateAppliedAtTheNextStartLeavesTheFilesAroundItsFolder() throws Exception
	{
		// the ER lesson folder inside the program folder (pdf_data_dir naming it), a program file beside it
		File erData = new File(updateDir, "ERData");
		assertTrue(erData.mkdir());
		write(new File(updateDir, "app.jar"), "build 63");
		write(new File(erData, "qwertyuiop.40"), "%PDF-1.4 lesson");
		File revised = tmp.newFolder("revised");
		write(new File(revised, "qwertyuiop.40"), "%PDF-1.4 lesson, revised");
		com.melvivik.assists.er.update.Utility.createERDataManifest(revised.getPath(), erData.getPath());
		// These steps set up the state a finished download leaves: the manifest under
		// MANIFEST_FILE and the revised lesson saved as .new.
		Files.move(new File(erData, "ERDataManifest.xml").toPath(), new File(erData, Manifest.MANIFEST_FILE).toPath());
		Files.copy(new File(revised, "qwertyuiop.40").toPath(), new File(erData, "qwertyuiop.40.new").toPath());

		// as the launcher's ER step does at the next start
		Manifest.processUpdates(null, erData, 0);
		assertEquals("%PDF-1.4 lesson, revised", read(new File(erData, "qwertyuiop.40")));
		assertEquals("build 63", read(new File(updateDir, "app.jar")));
	}

	@Test
	public void manifestWrittenByFileInfoReadsBack() throws Exception
	{
		File pdfs = tmp.newFolder("pdfs");
		write(new File(pdfs, "lesson1.pdf"), "%PDF-1.4 one");
		write(new File(pdfs, "lesson2.pdf"), "%PDF-1.4 two, longer");
		File dest = tmp.newFolder("dest");

		// the ER content manifest tool
		com.melvivik.assists.er.update.Utility.createERDataManifest(pdfs.getAbsolutePath(), dest.getAbsolutePath());

		// The tool's manifest lists both PDFs and must agree, file by file, with a manifest built
		// from the same folder.
		Manifest written = new Manifest(new FileInputStream(new File(dest, "ERDataManifest.xml")));
		Manifest onDisk = new Manifest(PRODUCT, pdfs, 0);
		assertEquals(2, written.getFiles().length);
		for (FileInfo fi : onDisk.getFiles())
			assertTrue(fi.toString(), fi.equals(written.getFileInfo(fi.path)));
		// Identical manifests need no downloads and no deletions.
		assertFalse(onDisk.needsToDownloadFiles(written));
		assertArrayEquals(new String[0], onDisk.getFilesNeedingDelete(written).toArray(new String[0]));
	}
}
