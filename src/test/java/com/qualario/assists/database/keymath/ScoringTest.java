package com.qualario.assists.database.keymath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvivik.assists.framework.database.Student;
import com.qualario.assists.registration.LocalDBInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scoring of a test record saved in a fresh local database, against the norms database the build
 * packs on the classpath (placeholder norms: each expected derived score is read from its row).
 */
public class ScoringTest
{
	static Database db;
	static int students = 0;

	/** NUM: 6-9 correct (basal run), 10 wrong, 11-12 correct, 13-16 wrong (ceiling), rest unanswered */
	static final int[] NUM = { -1, -1, -1, -1, -1, 1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0 };
	/** ALG: no basal run (item 1 wrong), so every item up to the ceiling (11-14 wrong) is answered */
	static final int[] ALG = { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 };

	@BeforeClass
	public static void openDatabase() throws Exception
	{
		// The scoring classes reach the databases through Application.instance.database; the frame
		// itself (and its start-up, login and key check) plays no part in scoring, so the instance
		// is made without running its constructor.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
		com.qualario.assists.gui.keymath.Application app = (com.qualario.assists.gui.keymath.Application) unsafe
				.allocateInstance(com.qualario.assists.gui.keymath.Application.class);
		com.qualario.assists.gui.Application.instance = app;

		File dir = Files.createTempDirectory("scoring").toFile();
		LocalDBInfo dbi = new LocalDBInfo("local", "local", null);
		dbi.setUrl("hsqldb:" + new File(dir, "assists").getPath());
		dbi.setUserName("sa");
		dbi.setPassword("");
		db = new Database(dbi, app);
		app.database = db;
	}

	/** saves a student born on the given date and a form A record tested on 2010-03-15 with the responses */
	static Admin record(GregorianCalendar birthday, int[] num, int[] alg) throws Exception
	{
		Student student = new Student("Doe", "Jane", "", "" + (++students), "F", new java.sql.Date(birthday.getTimeInMillis()));
		student.save(db.getConnection());
		// user -1: the default user of a local database without logins, which has no USER_DATA row
		Admin admin = new Admin(student, new GregorianCalendar(2010, 2, 15).getTime(), -1, "Y", "School", 3, "", "",
				0, 0, 0, 0, 1, 1, "", -1, 1, Admin.FORM_A, 0);
		assertTrue(admin.save());
		admin.populateScales(db);
		respond(admin.getScale(1), num);
		respond(admin.getScale(2), alg);
		Vector subtests = new Vector();
		subtests.add(admin.getScale(1));
		subtests.add(admin.getScale(2));
		assertTrue(admin.saveResponses(db, subtests));
		return admin;
	}

	static void respond(Scale scale, int[] responses)
	{
		scale.setRawScoreEntry(false);
		for (int i = 0; i < responses.length; i++)
			if (responses[i] >= 0)
				((Item) scale.getItems().elementAt(i)).setResponse(responses[i]);
	}

	static int normsRow(int normTypeId, int ageId, int scaleId, int raw) throws Exception
	{
		PreparedStatement ps = db.getResourceConnection().prepareStatement("SELECT DERIVED_SCORE FROM KEYMATH_DERIVED_SCORES"
				+ " WHERE NORM_TYPE_ID = ? AND AGE_GRADE_ID = ? AND SCALE_ID = ? AND MIN_SCORE <= ? AND MAX_SCORE >= ?");
		ps.setInt(1, normTypeId);
		ps.setInt(2, ageId);
		ps.setInt(3, scaleId);
		ps.setInt(4, raw);
		ps.setInt(5, raw);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		return rs.getInt(1);
	}

	@Test
	public void scoresARecordFromItemsAndNorms() throws Exception
	{
		// age 8:2 at testing: age band 8 (8:0-8:5), age norms form A = norm type 3
		Admin admin = record(new GregorianCalendar(2002, 0, 10), NUM, ALG);
		admin.scoreTest(true, db);

		// NUM: basal at item 9, ceiling at item 13: 8 items credited below, 3 of items 9-13 correct
		Scale num = admin.getScale(1);
		assertEquals(11, num.getRawScore());
		assertEquals(normsRow(3, 8, 1, 11), num.getDerivedScore());
		assertTrue(num.getConfidenceIntervalString().length() > 0);
		// ALG: scored from item 1: 9 of items 1-11 correct
		Scale alg = admin.getScale(2);
		assertEquals(9, alg.getRawScore());
		assertEquals(normsRow(3, 8, 2, 9), alg.getDerivedScore());
		// focus items: the functional analysis of raw score 9 lists the wrong items up to item 5
		Vector focus = alg.getFocusItems();
		assertEquals(2, focus.size());
		assertEquals(1, ((Item) focus.elementAt(1)).getItemId());
	}

	@Test
	public void noDerivedScoresOutsideTheNormedAges() throws Exception
	{
		// age 4:5 at testing
		Admin admin = record(new GregorianCalendar(2005, 9, 1), NUM, ALG);
		admin.scoreTest(true, db);

		assertEquals(11, admin.getScale(1).getRawScore());
		assertEquals(Scale.DEFAULT, admin.getScale(1).getDerivedScore());
		assertEquals("", admin.getScale(1).getConfidenceIntervalString());
	}

	@Test
	public void anUnansweredItemBetweenBasalAndCeilingLeavesTheSubtestUnscored() throws Exception
	{
		int[] num = NUM.clone();
		num[9] = -1;
		Admin admin = record(new GregorianCalendar(2002, 0, 10), num, ALG);
		admin.scoreTest(true, db);

		Scale scale = admin.getScale(1);
		assertEquals(Scale.DEFAULT, scale.getRawScore());
		assertEquals(Scale.DEFAULT, scale.getDerivedScore());
		assertTrue(scale.score().elementAt(0).toString().indexOf("unanswered items between the basal and ceiling") > 0);
	}

	@Test
	public void aPositionArrayHoldsTheFirstIndexOfEachPosition()
	{
		Vector positions = new Vector();
		for (int id : new int[] { 1, 1, 2, 4 })
			positions.add(new PositionArray(id));
		assertArrayEquals(new int[] { -99, 0, 2, -99, 3 }, PositionArray.createPositionArray(null, positions, 0));
	}
}
