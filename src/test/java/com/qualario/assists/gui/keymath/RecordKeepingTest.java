/*
 * Drives the shared, already started main window through record-keeping jobs with
 * StartedApplication's helpers. later queues an action without blocking, which is needed when it
 * opens a modal dialog; settle drains the event queue; dialog polls for a titled dialog; press
 * clicks a button; field reads a private widget by reflection. All tests share one application and
 * one local database. Each test therefore uses its own user or student names and counts only that
 * student's records, and restores the access setting it changes in a finally block. The helpers
 * newRecord, fill and fillRecord chain the new-examinee dialog into a saved test record. type
 * sends real keystrokes through a Robot.
 */
package com.qualario.assists.gui.keymath;

import static com.qualario.assists.gui.StartedApplication.answer;
import static com.qualario.assists.gui.StartedApplication.dialog;
import static com.qualario.assists.gui.StartedApplication.field;
import static com.qualario.assists.gui.StartedApplication.later;
import static com.qualario.assists.gui.StartedApplication.press;
import static com.qualario.assists.gui.StartedApplication.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.StudentSelectScreen;
import com.melvivik.assists.framework.gui.UserSetup;
import com.qualario.assists.database.DatabaseTest;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.gui.AdminPreferences;
import com.qualario.assists.gui.StartedApplication;
import com.qualario.assists.gui.UserPasswordDialog;
import com.qualario.assists.gui.UserPrefsDialog;
import com.qualario.assists.registration.DBInfo;
import com.qualario.assists.registration.OriginalDBInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.hsqldb.Server;
import org.junit.BeforeClass;
import org.junit.Test;

import com.toedter.calendar.JDateChooser;

/**
 * The record-keeping jobs as a user runs them in the main window (started just past the
 * activation-key check, "admin" logged in): users, students, test records, score entry,
 * preferences. Dialogs are answered and fields typed the way a user does; runs under a display.
 */
public class RecordKeepingTest
{
	static StartedApplication app;

	@BeforeClass
	public static void start() throws Exception
	{
		app = StartedApplication.start();
	}

	static Component current()
	{
		// Read only after settle, because panel switches are queued on the event thread.
		return app.getCurrentChildPanel();
	}

	/** Admin button -> UserSetup -> Add: a new user with a supervisor, saved through the dialog */
	@Test
	public void userAddedThroughUserSetupLogsIn() throws Exception
	{
		// Queued with later and then settled, so that current() already returns the UserSetup
		// panel.
		later(app::handleEditUser);
		settle();
		UserSetup setup = (UserSetup) current();
		press(setup, "Add");
		JDialog d = dialog("New User");
		// Widget edits run on the event thread, and press settles first, so these values are in
		// place before Save is clicked.
		later(() -> {
			try {
				((JTextField) field(d, "userNameTF")).setText("teacher");
				((JTextField) field(d, "userPasswordTF")).setText("pw1");
				((JComboBox) field(d, "supervisorCB")).setSelectedIndex(1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		press(d, "Save");
		assertFalse(d.isShowing());

		// Passing false logs in without changing the session; a wrong password returns null, which
		// the check two lines down relies on.
		User teacher = app.login(new User("teacher", "pw1"), app.database, false);
		assertNotNull(teacher);
		assertFalse(teacher.isAdminLevel());
		// The supervisor picked at index 1 must be the admin user the started database was created
		// with.
		assertEquals(User.getUser(app.database.getConnection(), "admin", 15).getId(), teacher.getSupervisorId());
		assertNull(app.login(new User("teacher", "wrong"), app.database, false));

		// Delete: the selected user goes after the confirmation
		JTable users = field(setup, "usersTbl");
		// The row is chosen by name, so other users in the table do not affect which one is
		// deleted.
		later(() -> {
			for (int i = 0; i < users.getRowCount(); i++)
				if ("teacher".equals(users.getValueAt(i, 0)))
					users.setRowSelectionInterval(i, i);
		});
		settle();
		press(setup, "Delete");
		answer("Confirm Deletion", "Yes");
		assertNull(User.getUser(app.database.getConnection(), "teacher", 15));
	}

	/** File > Change Password: the new password logs in, the old one no longer */
	@Test
	public void changedPasswordLogsIn() throws Exception
	{
		// Saved straight to the database so the password dialog opens on an existing user with a
		// known old password.
		User user = new User("assistant", "old", 15, 0, 0);
		user.save(app.database.getConnection());
		// setVisible on a modal dialog blocks until it closes, so it must be queued; running it
		// through invokeAndWait would hang the test.
		later(() -> new UserPasswordDialog(app, app.database, user).setVisible(true));
		JDialog d = dialog("User Password");
		later(() -> {
			try {
				((JTextField) field(d, "pswd1Fld")).setText("new");
				((JTextField) field(d, "pswd2Fld")).setText("new");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		press(d, "Save");
		answer("Password Saved", "OK");
		assertNotNull(app.login(new User("assistant", "new"), app.database, false));
		assertNull(app.login(new User("assistant", "old"), app.database, false));
	}

	/** Add New Examinee: empty required fields are refused, then the saved student is listed */
	@Test
	public void studentAddedThroughTheDialogIsListed() throws Exception
	{
		// The first Save is made with every field empty, so the refusal lists the required fields;
		// answer collects the message labels before pressing OK.
		JDialog d = openNewStudent();
		press(d, "Save");
		String missing = answer("Missing Required Fields", "OK");
		assertTrue(missing, missing.contains("Last Name is a required field."));
		assertTrue(missing, missing.contains("Sex is a required field."));

		fill(d, "Listed", new GregorianCalendar(2003, 4, 6));
		press(d, "Save");
		JDialog choice = dialog("Save Confirmation");
		press(choice, "Return to examinee list");
		press(choice, "OK");
		settle();
		JTable table = field(current(), "childTbl");
		// findRow also selects the row, which is why getSelectedStudent(0) below returns this
		// student.
		assertEquals("Listed", findRow(table, "Listed"));

		// Delete: the selected student goes after the confirmation
		Student s = app.getSelectedStudent(0);
		assertEquals("Listed", s.getLastName());
		press((Container) current(), "Delete");
		answer("Delete Confirmation", "Yes");
		// The deletion runs on the worker thread; polls for at most 10 s (100 × 100 ms) before the
		// list is checked again.
		for (int i = 0; i < 100 && app.workerThread != null; i++)
			Thread.sleep(100);
		settle();
		assertNull(findRow((JTable) field(current(), "childTbl"), "Listed"));
	}

	/**
	 * Selects the first row whose first column equals the name and returns the name, or returns
	 * null when no row matches; callers also rely on the selection it makes.
	 */
	static String findRow(JTable table, String lastName)
	{
		for (int i = 0; i < table.getRowCount(); i++)
			if (lastName.equals(table.getValueAt(i, 0))) {
				table.setRowSelectionInterval(i, i);
				return lastName;
			}
		return null;
	}

	/** restricted student access (UserSetup), then Assign: a user made owner through OwnersDialog */
	@Test
	public void ownerAssignedThroughOwnersDialog() throws Exception
	{
		User owner = new User("owner", "pw", 15, 0, 0);
		owner.save(app.database.getConnection());
		later(app::handleEditUser);
		settle();
		press((Container) current(), "Restrict User Access?");
		answer("Restrict Examinee Access", "Yes");
		// Restricted access is switched back off in finally, so the later tests see the
		// unrestricted examinee list.
		try {
			JDialog d = openNewStudent();
			fill(d, "Owned", new GregorianCalendar(2004, 1, 2));
			press(d, "Save");
			JDialog choice = dialog("Save Confirmation");
			press(choice, "Return to examinee list");
			press(choice, "OK");
			settle();
			// The return value is ignored; only the row selection is needed, for
			// getSelectedStudent and for Assign.
			findRow((JTable) field(current(), "childTbl"), "Owned");
			settle();
			Student student = app.getSelectedStudent(0);
			press((Container) current(), "Assign");
			JDialog owners = dialog("Update Child/Student Owners");
			later(() -> {
				try {
					((javax.swing.JList) field(owners, "usersList")).setSelectedValue("owner", false);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// Add puts the selected user among the owners, and Update saves and closes the dialog,
			// which the next assertion checks.
			press(owners, "Add");
			press(owners, "Update");
			assertFalse(owners.isShowing());
			assertTrue(User.getUsersForStudent(app.database.getConnection(), student.getId()).contains(owner.getId()));
		} finally {
			later(app::handleEditUser);
			settle();
			press((Container) current(), "Restrict User Access?");
			answer("Clear Restrict Examinee Access", "Yes");
		}
	}

	/**
	 * Add New Examinee -> Add test record -> StudentTest (examiner added through ExaminersDialog) ->
	 * score summary; a second record of the same date and form is refused.
	 */
	@Test
	public void testRecordCreatedAndDuplicateRefused() throws Exception
	{
		// newRecord returns with the score summary of the saved record as the current panel.
		StudentTest test = newRecord("Record");
		Admin admin = (Admin) app.getSelectedAdministration(0);
		assertTrue(current() instanceof ScoreSummaryPanel);
		assertEquals(1, Admin.getStudentAdmins(app.getDatabase(), admin.getStudentId(), app.getUser()).size());

		// Back, Cancel and Add lead to a fresh StudentTest for the same student.
		press((Container) current(), "Back");
		press((Container) current(), "Cancel");
		press((Container) current(), "Add");
		assertTrue(current() instanceof StudentTest);
		// fillRecord always enters the same date, examiner and grade, so this second record
		// duplicates the first and must be refused, with the count staying at 1.
		fillRecord(test);
		press(test, "Next");
		String refused = answer("Duplicate Administration", "OK");
		assertTrue(refused, refused.contains("Duplicate administrations are not allowed."));
		assertEquals(1, Admin.getStudentAdmins(app.getDatabase(), admin.getStudentId(), app.getUser()).size());
	}

	/**
	 * Utilities > Switch Databases to a server database, its "NOT configured" question answered No,
	 * then Cancel: the session stays on the local database, and a record saved then goes there
	 */
	@Test
	public void recordSavedAfterARefusedSwitchLandsInTheOpenDatabase() throws Exception
	{
		// A separate HSQLDB server in its own temporary folder; its KEYMATH_ADMIN table is counted
		// at the end to prove nothing was written there.
		Server server = DatabaseTest.startServer(java.nio.file.Files.createTempDirectory("server").toFile());
		int port = server.getPort();
		try {
			DBInfo net = new OriginalDBInfo("net", "Server", null);
			net.setNetworked(true);
			net.setUrl("hsqldb:hsql://127.0.0.1:" + port + "/assists");
			net.setUserName("sa");
			net.setPassword("");
			// Registered as a previous database so that the Select Database card lists it.
			app.putDBInfoIntoPreviousDBs(net);
			// Kept in order to compare identity after the switch is cancelled.
			com.qualario.assists.database.Database local = app.database;

			later(app::handleSwitchDatabases);
			JDialog wizard = dialog("Database Location");
			press(wizard, "Networked Database");
			later(((AbstractButton) field(wizard, "dataLoc_nextBtn"))::doClick); // the first card has a Next too
			JDialog select = dialog("Select Database");
			// Picks the listed row whose URL matches the server's URL, as a click on that row
			// would.
			for (Object row : ((java.util.Map) field(select, "DBs")).values())
				if (net.getUrl().equals(((DBInfo) row).getUrl()))
					later(() -> ((com.qualario.assists.registration.Wizard) select).rowClicked((DBInfo) row, 1));
			press(select, "Connect");
			// Declining the question returns to the Database Location dialog, where Cancel ends
			// the switch without changing the session.
			answer("Authenticate Product", "No");
			press(dialog("Database Location"), "Cancel");
			for (int i = 0; i < 100 && app.workerThread != null; i++)
				Thread.sleep(100);
			// The same Database object, not just an equal one, must still be open.
			assertTrue(app.database == local);

			newRecord("Switched");
			Admin admin = (Admin) app.getSelectedAdministration(0);
			assertEquals(1, Admin.getStudentAdmins(local, admin.getStudentId(), app.getUser()).size());
			// A direct JDBC count on the server confirms that the record saved after the refusal
			// did not land there.
			java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1:" + port + "/assists", "sa", "");
			java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM KEYMATH_ADMIN");
			rs.next();
			assertEquals(0, rs.getInt(1));
			c.close();
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server running.
			server.stop();
		}
	}

	/** Score summary: a typed raw score is saved; Item Entry: 0/1 per item, saved, shows its raw score */
	@Test
	public void rawScoresTypedAndItemsEnteredAreSaved() throws Exception
	{
		newRecord("Scores");
		Admin admin = (Admin) app.getSelectedAdministration(0);
		ScoreSummaryPanel summary = (ScoreSummaryPanel) current();
		// Typed with real keys because the field reacts to key events; the tab moves focus out so
		// the typed value is taken.
		type(rawScoreField(summary, 1), "11\t");
		press(summary, "Save");
		answer("Save Confirmation", "OK");

		settle();
		// the save rebuilt the summary: its IE buttons are new
		later(buttons(summary, "IE", new ArrayList<>()).get(2)::doClick); // Geometry
		settle();
		ItemEntry items = (ItemEntry) current();
		// Nine keystrokes, one 0 or 1 per item; the five 1s are why a raw score of 5 is expected
		// for subtest 3 below.
		type(firstField((Container) field(items, "itemPnl")), "111110000");
		press(items, "Save");
		answer("Save Confirmation", "OK");
		press(items, "Back"); // saved: leaves without asking
		settle();
		assertTrue(current() instanceof ScoreSummaryPanel);
		assertEquals("5", rawScoreField((ScoreSummaryPanel) current(), 3).getText().trim());

		// Reloaded from the database and scored again, so the checks see what was saved rather
		// than what the panels hold.
		Admin saved = (Admin) Admin.getStudentAdmins(app.getDatabase(), admin.getStudentId(), app.getUser()).get(0);
		saved.populateScales(app.getDatabase());
		saved.scoreTest(app.getDatabase());
		assertEquals(11, saved.getScale(1).getRawScore());
		assertEquals(5, saved.getScale(3).getRawScore());
	}

	/** Item Entry, scores entered again to verify: typing in that second pass leaves Save off */
	@Test
	public void secondPassTypingLeavesSaveOff() throws Exception
	{
		newRecord("Verify");
		later(buttons((Container) current(), "IE", new ArrayList<>()).get(2)::doClick); // Geometry
		settle();
		ItemEntry items = (ItemEntry) current();
		type(firstField((Container) field(items, "itemPnl")), "111110000");
		// Scoring entered data asks whether to verify it; Yes starts the second entry pass.
		press(items, "Score");
		answer("Verify Data", "Yes");
		settle();
		type(firstField((Container) field(items, "itemPnl")), "1");
		// Read through the private field, because the button text alone does not show whether it
		// is enabled.
		assertFalse(((AbstractButton) field(items, "saveBtn")).isEnabled());

		press(items, "Verify");
		answer("Verification", "OK");
		press(items, "Back");
		// Answering No to the exit question still leaves the item screen, which the next check
		// confirms by finding the score summary.
		answer("Confirm Exit", "No");
		settle();
		assertTrue(current() instanceof ScoreSummaryPanel);
	}

	/** the Wizard's first-start card: All Users stays chosen once a database location is picked */
	@Test
	public void allUsersStaysChosenWithADatabaseLocation() throws Exception
	{
		com.qualario.assists.registration.Wizard[] w = new com.qualario.assists.registration.Wizard[1];
		// Built on the event thread with the first-run card, and not shown, so press can work on
		// it without blocking.
		java.awt.EventQueue.invokeAndWait(() -> w[0] = new com.qualario.assists.registration.Wizard(app,
				new java.util.Date(), com.qualario.assists.registration.Wizard.FIRST_RUN));
		press(w[0], "All Users");
		press(w[0], "Local Database");
		assertTrue(w[0].isAllUsers());
		// Disposed so that it stays out of the window lists that later dialog lookups search.
		later(w[0]::dispose);
	}

	/** Preferences button (UserPrefsDialog) and Utilities > Local Database Preferences (AdminPreferences) */
	@Test
	public void preferencesAreKept() throws Exception
	{
		later(() -> new UserPrefsDialog(app, app.database, app.getUser()).setVisible(true));
		JDialog d = dialog("User Preferences");
		// The checkbox text includes the product's menu name, so it is built the same way to find
		// the box.
		press(d, "Make all my records available to any " + app.getProductMenuName() + " user.");
		press(d, "Save");
		answer("Preferences Saved", "OK");
		assertTrue(User.getUser(app.database.getConnection(), "admin", 15).isPublic());

		// Read before the click so the check works whichever way the option started; a missing
		// value parses as false.
		String compact = app.getFromPrefs(com.qualario.assists.gui.Application.COMPACT_LOCAL_DATABASE_KEY);
		later(() -> new AdminPreferences(app, app.getUser(), true).setVisible(true));
		JDialog prefs = dialog("Local Database Preferences");
		press(prefs, "Compact local database when shut down");
		press(prefs, "Close");
		assertEquals(String.valueOf(!Boolean.parseBoolean(compact)),
				app.getFromPrefs(com.qualario.assists.gui.Application.COMPACT_LOCAL_DATABASE_KEY));
	}

	// ------------------------------------------------------------------------------------------

	/** the toolbar's Add New Examinee: the student list with its add dialog open */
	static JDialog openNewStudent() throws Exception
	{
		// Opens the examinee list, whose addNewStudent is then queued because it shows a modal
		// dialog.
		later(() -> app.selectPanel("student_panel", "student_select", true));
		settle();
		StudentSelectScreen screen = (StudentSelectScreen) current();
		later(screen::addNewStudent);
		return dialog("New Examinee");
	}

	/**
	 * Sets last name, first name, birth date and the sex entry at index 1, then settles so all
	 * four are in place before the caller presses Save.
	 */
	static void fill(JDialog d, String lastName, GregorianCalendar birthday) throws Exception
	{
		later(() -> {
			try {
				((JTextField) field(d, "lastNameTF")).setText(lastName);
				((JTextField) field(d, "firstNameTF")).setText("Jane");
				((JDateChooser) field(d, "birthDateChooser")).setDate(birthday.getTime());
				((JComboBox) field(d, "sexCB")).setSelectedIndex(1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		settle();
	}

	/** a new student and, through "Add test record", a form A record tested on 2010-03-15 */
	static StudentTest newRecord(String lastName) throws Exception
	{
		JDialog d = openNewStudent();
		fill(d, lastName, new GregorianCalendar(2002, 0, 10));
		press(d, "Save");
		JDialog choice = dialog("Save Confirmation");
		press(choice, "Add test record");
		press(choice, "OK");
		settle();
		StudentTest test = (StudentTest) current();
		JComboBox examiners = field(test, "examinerCB");
		// With fewer than three entries there is no examiner at index 1 apart from the closing
		// Edit Examiners entry, so one is added first; later records reuse it.
		if (examiners.getItemCount() < 3) {
			// the last entry, "Edit Examiners", opens ExaminersDialog
			later(() -> examiners.setSelectedIndex(examiners.getItemCount() - 1));
			JDialog ed = dialog("Examiners");
			later(() -> {
				try {
					((JTextField) field(ed, "firstNameTF")).setText("Ann");
					((JTextField) field(ed, "lastNameTF")).setText("Smith");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			press(ed, "Save");
			press(ed, "Close");
			Thread.sleep(300);
			settle();
		}
		fillRecord(test);
		press(test, "Next");
		// Next saves the record and confirms it; after OK the score summary becomes current.
		answer("Data Saved", "OK");
		settle();
		return test;
	}

	/**
	 * Always the same test date, the examiner at index 1 and the grade at index 3; the
	 * duplicate-refusal test depends on this repeatability.
	 */
	static void fillRecord(StudentTest test) throws Exception
	{
		later(() -> {
			try {
				((JDateChooser) field(test, "testDateChooser")).setDate(new GregorianCalendar(2010, 2, 15).getTime());
				((JComboBox) field(test, "examinerCB")).setSelectedItem(((JComboBox) field(test, "examinerCB")).getItemAt(1));
				((JComboBox) field(test, "gradeCB")).setSelectedIndex(3);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		settle();
	}

	/** the summary's raw score field of a subtest */
	static JTextField rawScoreField(ScoreSummaryPanel summary, int scaleId) throws Exception
	{
		// The summary maps each Scale to its raw score field; the entry is matched by scale id,
		// and the method returns null when none matches.
		for (Object e : ((java.util.Map) field(summary, "mapRawScore")).entrySet())
			if (((com.qualario.assists.database.keymath.Scale) ((java.util.Map.Entry) e).getKey()).getId() == scaleId)
				return (JTextField) ((java.util.Map.Entry) e).getValue();
		return null;
	}

	/**
	 * Collects every button with this text in depth-first component order and does not search
	 * inside a matching button; get(2) in the callers is therefore the third IE button.
	 */
	static List<AbstractButton> buttons(Container c, String text, List<AbstractButton> found)
	{
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText()))
				found.add((AbstractButton) comp);
			else if (comp instanceof Container)
				buttons((Container) comp, text, found);
		}
		return found;
	}

	/**
	 * Depth-first search for the first JTextField; returns null when the container has none.
	 */
	static Component firstField(Container c)
	{
		for (Component comp : c.getComponents()) {
			if (comp instanceof JTextField)
				return comp;
			if (comp instanceof Container) {
				Component f = firstField((Container) comp);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/** clicks into the field and types the keys on the keyboard */
	static void type(Component field, String keys) throws Exception
	{
		// Clicks the centre of the field, waits up to 2 s (40 × 50 ms) for it to gain focus, then
		// sends each key and waits up to 2 s (100 × 20 ms) for its release to be counted before
		// settling.
		Robot robot = new Robot();
		robot.setAutoDelay(40);
		settle();
		Point p = field.getLocationOnScreen();
		robot.mouseMove(p.x + field.getWidth() / 2, p.y + field.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 40 && !field.isFocusOwner(); i++)
			Thread.sleep(50);
		// waits for each key's release to reach the program (Robot.waitForIdle can take 10 s under Xvfb)
		AtomicInteger released = new AtomicInteger();
		AWTEventListener counter = e -> { if (e.getID() == KeyEvent.KEY_RELEASED) released.incrementAndGet(); };
		Toolkit.getDefaultToolkit().addAWTEventListener(counter, AWTEvent.KEY_EVENT_MASK);
		try {
			for (char ch : keys.toCharArray()) {
				// Tab has no printable character, so it is mapped to VK_TAB; digits map through
				// their extended key codes.
				int code = ch == '\t' ? KeyEvent.VK_TAB : KeyEvent.getExtendedKeyCodeForChar(ch);
				int before = released.get();
				robot.keyPress(code);
				robot.keyRelease(code);
				for (int i = 0; i < 100 && released.get() == before; i++)
					Thread.sleep(20);
				settle();
			}
		} finally {
			// Removed in finally so that the counting listener does not stay attached to the
			// toolkit after a failure.
			Toolkit.getDefaultToolkit().removeAWTEventListener(counter);
		}
	}
}


