package com.melvivik.assists.er.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.qualario.assists.gui.StartedApplication.dialog;
import static com.qualario.assists.gui.StartedApplication.field;

import com.melvivik.assists.er.database.ERIndex;
import com.melvivik.assists.er.database.ERTreeNode;
import com.melvivik.assists.er.database.InputType;
import com.melvivik.assists.framework.database.Student;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Item;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.gui.StartedApplication;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;

/**
 * The lesson browser (ER) in the main window started just past its activation-key check, with ER
 * levels 1 and 2 registered (StartedApplication), the lesson files of this build's ER_NODE_INFO in
 * ./ERData (the build copies them into the tests' working folder).
 */
public class ERLessonsTest
{
	private StartedApplication app;
	private SelectionPanel selection;

	@Before
	public void openLessons() throws Exception
	{
		app = StartedApplication.start();
		selection = app.getERSelectionPanel();
		// the home screen's "Use Essential Resources": the plain tree, nothing included
		erMenu("withoutTestRecordMI");
	}

	@Test
	public void theCombinedPreviewOfTwoTickedLessonsHasBothLessonsPagesAndBookmarks() throws Exception
	{
		tick("Counting to 10");
		tick("Place Value to 1000");
		press(selection, "Preview");
		waitForWorker();

		InputType combined = field(find(app.getContentPane(), "summary_panel"), "inputType");
		try (PDDocument pdf = PDDocument.load((InputStream) combined.getInput())) {
			// two lessons of two pages each, in tree order
			assertEquals(4, pdf.getNumberOfPages());
			assertTrue(pageText(pdf, 1).contains("Counting to 10"));
			assertTrue(pageText(pdf, 3).contains("Place Value to 1000"));
			// each lesson's bookmarks (its title, its practice page), the second lesson's moved past
			// the first lesson's pages
			List<String> titles = new ArrayList<>();
			List<Integer> pages = new ArrayList<>();
			for (PDOutlineItem item : pdf.getDocumentCatalog().getDocumentOutline().children()) {
				titles.add(item.getTitle());
				pages.add(pdf.getPages().indexOf(item.findDestinationPage(pdf)));
			}
			assertEquals(List.of("Counting to 10", "Practice", "Place Value to 1000", "Practice"), titles);
			assertEquals(List.of(0, 1, 2, 3), pages);
		}
	}

	@Test
	public void anIndexSavedAndReopenedRestoresItsTicks() throws Exception
	{
		tick("Numbers to 20");
		tick("Measuring Length");
		// the toolbar's Save: name the selections and save them
		EventQueue.invokeLater(app::saveBtnCallback);
		JDialog save = dialog("Save User Selections");
		EventQueue.invokeAndWait(() -> ((JTextField) findType(save, JTextField.class)).setText("Two lessons"));
		press(save, "Save");
		press(dialog("User Selections Saved"), "OK");

		// back to the plain tree, then the toolbar's Open: the saved index, opened
		openLessons();
		assertEquals(new TreeSet<>(), included());
		EventQueue.invokeAndWait(app::openBtnCallback);
		JTable indexes = (JTable) findType(selection.getRightPnl(), JTable.class);
		ERTreeNode before = (ERTreeNode) selection.getRootNode();
		select(indexes, 0, "Two lessons");
		press(selection.getRightPnl(), "Open");
		long end = System.currentTimeMillis() + 20000;
		while (selection.getRootNode() == before && System.currentTimeMillis() < end)
			Thread.sleep(50);

		assertEquals(new TreeSet<>(List.of("Measuring Length", "Numbers to 20")), included());
	}

	@Test
	public void anotherUsersSavedIndexIsNotInTheUsersList() throws Exception
	{
		int userId = app.getUser().getId();
		ERIndex others = new ERIndex("Another user's lessons", new java.util.Date(), null, "", userId + 1);
		others.save((ERTreeNode) selection.getRootNode());
		try {
			for (Object index : ERIndex.getUserIndexes(app.database.getConnection(), userId))
				assertEquals(userId, ((ERIndex) index).getUserId());
		} finally {
			others.delete();
		}
	}

	@Test
	public void aLessonAboveTheRegisteredLevelIsNotInTheTree() throws Exception
	{
		TreeSet<Integer> levels = new TreeSet<>();
		for (ERTreeNode lesson : lessons())
			levels.add(lesson.getNodeInfo().getLevel());
		// ER levels 1 and 2 are registered, level 3 is not
		assertEquals(new TreeSet<>(List.of(1, 2)), levels);
		ResultSet rs = app.database.getResourceConnection().createStatement()
				.executeQuery("SELECT COUNT(*) FROM ER_NODE_INFO WHERE LEVEL = 3 AND IS_DIRECTORY = 0");
		assertTrue(rs.next());
		assertTrue("the lesson data has a level 3 lesson", rs.getInt(1) > 0);
	}

	@Test
	public void aSelectedTestRecordRecommendsTheLessonsLinkedToItsMissedItems() throws Exception
	{
		// a record with item entries: NUM item 10 and ALG item 1 are missed below the ceilings
		Student student = new Student("Roe", "Ann", "", "ER1", "F",
				new java.sql.Date(new GregorianCalendar(2002, 0, 10).getTimeInMillis()));
		student.save(app.database.getConnection());
		Admin admin = new Admin(student, new GregorianCalendar(2010, 2, 15).getTime(), app.getUser().getId(), "Y", "School",
				3, "", "", 0, 0, 0, 0, 1, 1, "", -1, 1, Admin.FORM_A, 0);
		assertTrue(admin.save());
		admin.populateScales(app.database);
		respond(admin.getScale(1), -1, -1, -1, -1, -1, 1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0);
		respond(admin.getScale(2), 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0);
		Vector subtests = new Vector();
		subtests.add(admin.getScale(1));
		subtests.add(admin.getScale(2));
		assertTrue(admin.saveResponses(app.database, subtests));

		// the home screen's "with a selected test record": pick the record, Next
		ERTreeNode before = (ERTreeNode) selection.getRootNode();
		erMenu("withTestRecordMI");
		JTable records = (JTable) findType(app.getERSelectAdminPanel(), JTable.class);
		select(records, 1, "ER1");
		press(app.getERSelectAdminPanel(), "Next");
		long end = System.currentTimeMillis() + 30000;
		while (selection.getRootNode() == before && System.currentTimeMillis() < end)
			Thread.sleep(50);

		// the lessons the lesson-link rows name for those items, recommended and included, saved as index 0
		TreeSet<String> recommended = new TreeSet<>();
		for (ERTreeNode lesson : lessons())
			if (lesson.getRecommended() && lesson.getInclude())
				recommended.add(lesson.toString());
		assertEquals(new TreeSet<>(List.of("Place Value to 1000", "Sorting and Patterns")), recommended);
		assertEquals(recommended, included());
		assertNotNull(ERIndex.getERIndex(ERIndex.KEYMATH_AUTOSAVE_INDEX));
	}

	// ---------------------------------------------------------------------------

	private static void respond(Scale scale, int... responses)
	{
		scale.setRawScoreEntry(false);
		for (int i = 0; i < responses.length; i++)
			if (responses[i] >= 0)
				((Item) scale.getItems().elementAt(i)).setResponse(responses[i]);
	}

	/** the lessons (files) of the working tree */
	private List<ERTreeNode> lessons()
	{
		List<ERTreeNode> lessons = new ArrayList<>();
		for (Enumeration e = selection.getRootNode().depthFirstEnumeration(); e.hasMoreElements();) {
			ERTreeNode node = (ERTreeNode) e.nextElement();
			if (!node.getNodeInfo().isDirectory())
				lessons.add(node);
		}
		return lessons;
	}

	private TreeSet<String> included()
	{
		TreeSet<String> names = new TreeSet<>();
		for (ERTreeNode lesson : lessons())
			if (lesson.getInclude())
				names.add(lesson.toString());
		return names;
	}

	/** an item of the home screen's Essential Resources menu, chosen */
	private void erMenu(String item) throws Exception
	{
		AbstractButton menuItem = field(find(app.getContentPane(), "home_panel"), item);
		EventQueue.invokeAndWait(menuItem::doClick);
		EventQueue.invokeAndWait(() -> { });
	}

	/** a click on the lesson in the tree */
	private void tick(String lesson) throws Exception
	{
		for (ERTreeNode node : lessons())
			if (lesson.equals(node.toString())) {
				EventQueue.invokeAndWait(() -> selection.getDisplayTreeManager().mouseClickedHandler(new TreePath(node.getPath())));
				assertTrue(node.getInclude());
				return;
			}
		throw new AssertionError("no lesson " + lesson);
	}

	/** a click on the table's row showing the value in the column (once the list has it) */
	private static void select(JTable table, int column, String value) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			boolean[] found = { false };
			EventQueue.invokeAndWait(() -> {
				for (int row = 0; row < table.getRowCount() && !found[0]; row++)
					if (value.equals(table.getValueAt(row, column))) {
						table.setRowSelectionInterval(row, row);
						found[0] = true;
					}
			});
			if (found[0])
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("no row " + value);
	}

	private void waitForWorker() throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (app.workerThread != null && System.currentTimeMillis() < end)
			Thread.sleep(50);
		EventQueue.invokeAndWait(() -> { });
		assertFalse("worker finished", app.workerThread != null);
	}

	private static String pageText(PDDocument pdf, int page) throws Exception
	{
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setStartPage(page);
		stripper.setEndPage(page);
		return stripper.getText(pdf);
	}

	/** a click on the button with this text (later: it may open a modal dialog) */
	private static void press(Container c, String text) throws Exception
	{
		for (Component b : all(c))
			if (b instanceof AbstractButton && text.equals(((AbstractButton) b).getText()) && b.isShowing()) {
				EventQueue.invokeLater(((AbstractButton) b)::doClick);
				EventQueue.invokeAndWait(() -> { });
				return;
			}
		throw new AssertionError("no button " + text);
	}

	private static Component find(Container c, String name)
	{
		for (Component comp : all(c))
			if (name.equals(comp.getName()))
				return comp;
		throw new AssertionError("no " + name);
	}

	private static Component findType(Container c, Class<?> type)
	{
		for (Component comp : all(c))
			if (type.isInstance(comp))
				return comp;
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static List<Component> all(Container c)
	{
		List<Component> list = new ArrayList<>();
		for (Component comp : c.getComponents()) {
			list.add(comp);
			if (comp instanceof Container)
				list.addAll(all((Container) comp));
		}
		return list;
	}
}
