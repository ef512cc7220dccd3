/*
 * Starts the shared main window, points the logs_url preference at a local UpdateServer, then runs
 * the logger's info-log and send steps on the event thread the way the Send Logs command does. It
 * then checks four things in turn: the outcome dialog's title, that the worker thread has cleared,
 * the form fields of the one recorded upload, and the contents of the uploaded zip. The server is
 * stopped in the finally block even when an assertion fails, so its port is not left bound.
 */
package com.qualario.assists.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import updateserver.UpdateServer;

/**
 * Help > Send Log Files past its password: the application's logger zips the log files and posts them
 * to the logs_url preference (here the log-server stand-in).
 */
public class SendLogsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logFilesReachTheLogServer() throws Exception
	{
		// Port 0 lets the server pick a free port, which is read back through getPort when the URL
		// is built.
		UpdateServer server = new UpdateServer(tmp.newFolder("server"), 0, 63);
		server.start();
		try
		{
			StartedApplication app = StartedApplication.start();
			app.putIntoPrefs("logs_url", "http://127.0.0.1:" + server.getPort() + "/uploadlogs.php");
			// The test later expects this line inside today's log file, so it only passes if
			// standard output reaches the logger's files.
			System.out.println("SendLogsTest: a line for the log");

			// what handleSendLogs does once the password is given
			EventQueue.invokeAndWait(() -> {
				app.updateControls(false);
				app.logger.createInfoLog();
				app.logger.sendLogs();
			});
			assertEquals("Send Logs Successful", closeMessage());
			// Polls every 100 ms for at most 10 s for the worker thread to clear; the assertion
			// after the loop turns a timeout into a failure.
			for (long end = System.currentTimeMillis() + 10000; app.workerThread != null && System.currentTimeMillis() < end;)
				Thread.sleep(100);
			assertEquals(null, app.workerThread);

			assertEquals(1, server.getUploads().size());
			UpdateServer.Upload upload = server.getUploads().get(0);
			assertEquals("KeyMaths", upload.fields.get("product_id"));
			assertEquals("Test School", upload.fields.get("customer"));
			assertEquals("upload", upload.fields.get("function"));
			assertEquals("logs.zip", upload.fileName);

			Map<String, String> zipped = new HashMap<String, String>();
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(upload.fileData));
			// Entries are keyed by their base name: lastIndexOf('/') + 1 strips any folder prefix,
			// and a name without a slash keeps its full text because -1 + 1 is 0.
			for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry())
				zipped.put(e.getName().substring(e.getName().lastIndexOf('/') + 1), new String(zin.readAllBytes(), "UTF-8"));
			assertTrue(zipped.keySet().toString(), zipped.get("info.log").contains("Customer: Test School"));
			// Today's log is named with the year, month and day as eight digits, so it is looked
			// up by formatting the current date the same way.
			String log = zipped.get(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".log");
			assertNotNull(zipped.keySet().toString(), log);
			assertTrue(log.contains("SendLogsTest: a line for the log"));
		}
		finally
		{
			server.stop();
		}
	}

	/** waits for the outcome message of the upload, closes it and returns its title */
	private static String closeMessage() throws Exception
	{
		// Checks the open windows every 100 ms for up to 15 s and takes the first showing JDialog
		// whose title starts with "Send Logs"; it is disposed on the event thread, and a timeout
		// returns null, which fails the caller's title check.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith("Send Logs"))
				{
					String title = ((JDialog) w).getTitle();
					EventQueue.invokeAndWait(w::dispose);
					return title;
				}
		return null;
	}
}
