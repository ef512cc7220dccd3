/*
 * Starts the program once, saves one student and two form A records a year apart with every
 * subtest's raw score typed as 10 and then 14, and checks the reports built from them. The summary
 * and progress data sources are filled into print objects. Their element positions are checked,
 * they are exported to PDF in a temporary folder, and the extracted text is searched. One test
 * drives the report viewer's Save button and file chooser to write RTF, then waits for the
 * application's worker thread to finish. All tests read the static records that records() sets up
 * before any of them runs.
 */
package com.qualario.assists.reports.keymath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvivik.assists.framework.database.DateRange;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;
import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Item;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.StartedApplication;
import com.qualario.assists.reports.ReportViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Summary and progress reports of two scored records, filled through the data sources the report
 * screens use, in the started program (the profile graph is drawn through its shown frame).
 */
public class ReportsTest
{
	/**
	 * Loaded through getResource, so the compiled summary report must be on the test classpath;
	 * the summary and viewer tests both fill it.
	 */
	static final String MAIN = "/com/qualario/assists/reports/keymath/reports/MainReport.object";

	/**
	 * The output folder for the exported PDF and RTF files; nothing here deletes it.
	 */
	static File dir;
	static Database db;
	static User user;
	static Student student;
	static Admin first, second;

	@BeforeClass
	public static void records() throws Exception
	{
		// The database and user come from the started application, so the records are saved where
		// the report data sources read them.
		Application app = StartedApplication.start();
		db = app.database;
		user = app.getUser();
		dir = Files.createTempDirectory("reports").toFile();
		// GregorianCalendar months count from zero: (2002, 0, 10) is 10 January 2002. The student
		// must be saved before record() builds an Admin on it.
		student = new Student("Ames", "Rita", "", "", "F", new java.sql.Date(new GregorianCalendar(2002, 0, 10).getTimeInMillis()));
		student.save(db.getConnection());
		// Month 2 is March: the first record is dated 15 March 2010 with raw 10, the second 15
		// March 2011 with raw 14.
		first = record(new GregorianCalendar(2010, 2, 15), 10);
		second = record(new GregorianCalendar(2011, 2, 15), 14);
	}

	/** a form A record with every subtest's raw score typed in, as the score summary screen takes them */
	static Admin record(GregorianCalendar testDate, int raw) throws Exception
	{
		Admin admin = new Admin(student, testDate.getTime(), user.getId(), "Y", "Hill School", 3, "Maths & reading", "",
				0, 0, 0, 0, 1, 1, "", -1, 1, Admin.FORM_A, 0);
		// A failed save stops the setup here instead of letting scales and responses be stored for
		// an unsaved record.
		assertTrue(admin.save());
		admin.populateScales(db);
		Vector subtests = admin.getSubtests();
		for (int i = 0; i < subtests.size(); i++) {
			Scale scale = (Scale) subtests.elementAt(i);
			// the screen's raw score field takes 0 to the subtest's item count
			Item item = scale.getRawScoreItem();
			item.setMinValidResponse(0);
			// With the range 0 to the item count, a raw score of 10 or 14 above any subtest's item
			// count makes processRawScore return false and fail the setup.
			item.setMaxValidResponse(scale.getItems().size());
			scale.setRawScoreEntry(true);
			assertTrue(scale.processRawScore(String.valueOf(raw)));
		}
		// The responses saved are those of the same Vector whose scales took the raw scores above.
		assertTrue(admin.saveResponses(db, subtests));
		return admin;
	}

	/**
	 * Builds a raw Vector in argument order, the collection type the data sources and the
	 * controller take.
	 */
	static Vector of(Object... items)
	{
		Vector v = new Vector();
		for (Object o : items)
			v.add(o);
		return v;
	}

	/** the text of the report saved as PDF; every page's content keeps the main report's 30 pt margins */
	static String pdfText(net.sf.jasperreports.engine.JasperPrint print, String name) throws Exception
	{
		for (int p = 0; p < print.getPages().size(); p++) // a cached list: its pages come through get
			for (Object e : ((net.sf.jasperreports.engine.JRPrintPage) print.getPages().get(p)).getElements()) {
				net.sf.jasperreports.engine.JRPrintElement element = (net.sf.jasperreports.engine.JRPrintElement) e;
				// Both edges are checked: an element at x 20 fails, and so does one at x 500 with
				// width 80, which ends at 580.
				assertTrue(name + ": content from x = " + element.getX() + " to " + (element.getX() + element.getWidth()),
						element.getX() >= 30 && element.getX() + element.getWidth() <= 565);
			}
		File pdf = new File(dir, name);
		net.sf.jasperreports.engine.JasperExportManager.exportReportToPdfFile(print, pdf.getPath());
		// try-with-resources closes the loaded document once its text is extracted.
		try (PDDocument doc = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(doc);
		}
	}

	@Test
	public void summaryReportFillsAndExportsToPdf() throws Exception
	{
		// The summary covers only the first record, whose raw scores are all 10.
		MainReportDataSource ds = new MainReportDataSource(getClass().getResource(MAIN), of(first), new ReportOptions(user));
		String text = pdfText(ds.getJasperPrint(), "summary.pdf");

		assertTrue(text.contains("Rita Ames"));
		// the score summary row of the first subtest: name, typed raw score, scale score
		Scale num = first.getScale(1);
		// A derived score equal to Scale.DEFAULT would mean no scale score was found for the raw
		// score, and the row check below would prove nothing.
		assertTrue(num.getDerivedScore() != Scale.DEFAULT);
		// The trailing space stops the scale score from matching the start of a longer number.
		assertTrue(text.contains(num.getName() + " (" + num.getAbbreviatedName() + ") 10 " + num.getDerivedScore() + " "));
		// styled text shows "&" as itself, not as entity text
		assertTrue(text.contains("Maths & reading"));
		assertTrue(!text.contains("&amp;") && !text.contains("&lt;") && !text.contains("&gt;"));
	}

	@Test
	public void progressReportFillsForTwoRecordsInRange() throws Exception
	{
		// The range starts on the first record's own date and ends on 1 January 2012, so both
		// records fall inside it.
		DateRange range = new DateRange(new GregorianCalendar(2010, 2, 15).getTime(), new GregorianCalendar(2012, 0, 1).getTime());
		ProgressReportController controller = new ProgressReportController(of(student), new ReportOptions(user), range, user);
		assertTrue(controller.createProgressReportingAdministrations());
		// Element 0 is the entry for the only student passed, and it must hold both
		// administrations.
		assertEquals(2, ((ProgressReportingAdmin) controller.progressReportingAdministrations.elementAt(0)).getAdministrations().size());

		ProgressReportMainDataSource ds = new ProgressReportMainDataSource(
				getClass().getResource("/com/qualario/assists/reports/keymath/reports/ProgressMainReport.object"),
				controller.progressReportingAdministrations);
		String text = pdfText(ds.getJasperPrint(), "progress.pdf");
		assertTrue(text.contains("Rita Ames"));
		assertTrue(text.contains(first.getTestDateString()));
		assertTrue(text.contains(second.getTestDateString()));
	}

	@Test
	public void theErrorReportNormGroupOptionLeavesTheFunctionalAnalysisSection()
	{
		ReportOptions options = new ReportOptions(new User("reader", "pass"));
		options.setErNormGroupPreference(false);
		assertTrue(options.getFunctionalAnalysisPreference());
	}

	@Test
	public void viewerSavesAsRtf() throws Exception
	{
		MainReportDataSource ds = new MainReportDataSource(getClass().getResource(MAIN), of(second), new ReportOptions(user));
		// The viewer is offered PDF and RTF as save formats.
		ReportViewer viewer = ds.getViewer("Report Viewer", new String[] { "PDF", "RTF" });
		EventQueue.invokeAndWait(() -> viewer.setVisible(true));
		// invokeLater, so that if the click opens a modal dialog, this thread is not blocked until
		// the dialog closes.
		EventQueue.invokeLater(() -> ((AbstractButton) find(viewer, AbstractButton.class, "Save")).doClick());

		JFileChooser chooser = null;
		// Polls every 100 ms for up to 20 s over all showing windows; if no chooser appears, c
		// stays null and the lambda below throws.
		for (long end = System.currentTimeMillis() + 20000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isShowing() && chooser == null)
					chooser = (JFileChooser) find(w, JFileChooser.class, null);
		JFileChooser c = chooser;
		EventQueue.invokeAndWait(() -> {
			((JComboBox) find(c.getAccessory(), JComboBox.class, null)).setSelectedItem("RTF");
			c.setSelectedFile(new File(dir, "summary"));
			c.approveSelection();
		});
		File rtf = new File(dir, "summary.rtf");
		// Gives the save time to start before the loop checks workerThread, which may still be
		// null if the save has not begun.
		Thread.sleep(500);
		for (long end = System.currentTimeMillis() + 60000; Application.instance.workerThread != null && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		EventQueue.invokeAndWait(viewer::dispose);

		// ISO-8859-1 maps each byte to one char, so the RTF decodes whatever bytes it holds.
		String text = new String(Files.readAllBytes(rtf.toPath()), "ISO-8859-1");
		assertTrue(text.startsWith("{\\rtf"));
		assertTrue(text.contains("Rita Ames"));
	}

	/** the first component of the type (and text, for buttons) in the container's tree */
	static Component find(Component c, Class type, String text)
	{
		// text is only compared for button types: a non-null text with any other type throws
		// ClassCastException.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
			return c;
		// Children are searched depth first, in order, and the first match found is returned.
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				Component found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}
}
