/*
 * Exercises Examiner against a live database through one connection that is opened in
 * doInitialSetUp and kept in a static field. Each test saves examiners under product ids of its
 * own (56, and 8 through 16), so reads filtered by product look mainly at that test's rows. Most
 * tests then read the rows back and compare them field by field. Beyond plain round trips, the
 * tests pin down column lengths, the shortened display name, duplicate detection, addExaminer and
 * four comparators that must ignore the id.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.Vector;

public class ExaminerJTest extends PearsonTestCase
{
	/**
	 * Static, so the connection opened by doInitialSetUp is shared by every test instance, since
	 * JUnit builds one instance per test method.
	 */
	private static Connection connection;

	public ExaminerJTest(String arg0) throws Exception
	{
		super(arg0);
	}

	protected void doInitialSetUp() throws Exception
	{
		connection = connect();
	}

	protected void tearDown() throws Exception
	{
	}
	
	public void testInsertSave() throws Exception
	{
		boolean active = true;
		String  examinerId = "789";
		String  firstName = "First".toUpperCase();
		int id = -1;
		String  lastName = "Last".toUpperCase();
		String  prefix = "Mr.".toUpperCase();
		int productId = 56;
		String  suffix = "Jr.".toUpperCase();
		
		Examiner exam = new Examiner();
		exam.setActive(active);
		exam.setExaminerId(examinerId);
		exam.setFirstName(firstName);
		// An id of -1 makes save insert a new row, and the test relies on save giving exam its new
		// id, which the reload below uses.
		exam.setId(id);
		exam.setLastName(lastName);
		exam.setPrefix(prefix);
		exam.setProductId(productId);
		exam.setSuffix(suffix);
		
		exam.save( connection);
		
		Examiner exam2 = Examiner.getExaminer( connection, exam.getId());
		// Compares the saved object with the reloaded one as a whole before the field-by-field
		// checks; a reload that returned null also fails here.
		assertTrue( exam.equals( exam2));
		
		assertNotNull( exam2);
		assertEquals(  exam2.isActive(), active);
		assertEquals(  exam2.getExaminerId(), examinerId);
		assertEquals(  exam2.getFirstName(), firstName);
		assertEquals(  exam2.getId(), exam.getId());
		assertEquals(  exam2.getLastName(), lastName);
		assertEquals(  exam2.getPrefix(), prefix);
		assertEquals(  exam2.getProductId(), productId);
		assertEquals(  exam2.getSuffix(), suffix);
	}
	
	public void testLongNames() throws Exception
	{
		int    id              = -1;
		// Each name is 52 characters long, so the reload is expected to hold only the first 20 of
		// them.
		String lastName        = "ZYXWVUTSRQPONMLKJIHGFEDCBAZYXWVUTSRQPONMLKJIHGFEDCBA".toUpperCase();
		String firstName       = "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ".toUpperCase();
		// The prefix is 19 characters and the suffix 20, both cut to 16, giving "A REALLY LON PRE"
		// and "A REALLY LONG SU".
		String prefix          = "A REALLY LON PREFIX".toUpperCase();
		String suffix          = "A REALLY LONG SUFFIX".toUpperCase();
		int    productId       = 8;
		boolean active         = true;
		// This examiner id is 31 characters and is expected back unchanged, so it is not cut the
		// way the names are.
		String examinerId      = "0123456789012345678901234567890";
		
		// The seven-argument constructor takes no examiner id, so it is set separately before the
		// save.
		Examiner exam = new Examiner( id, lastName, firstName, prefix, suffix, productId, active);
		exam.setExaminerId( examinerId);
		exam.save( connection);
		
		Examiner exam2 = Examiner.getExaminer( connection, exam.getId());
		assertNotNull( exam2);
		assertEquals(  exam2.getId(), exam.getId());
		assertEquals(  exam2.getLastName(), lastName.substring(0,20)); // 20 chars max
		assertEquals(  exam2.getFirstName(), firstName.substring(0,20)); // 20 chars max
		assertEquals(  exam2.getProductId(), productId);
		assertEquals(  exam2.getPrefix(), prefix.substring(0,16)); // 16 chars max
		assertEquals(  exam2.getSuffix(), suffix.substring(0,16)); // 16 chars max
		assertEquals(  exam2.isActive(), active);
		assertEquals(  exam2.getExaminerId(), examinerId);
		
		// Saving the reloaded object, whose id is no longer -1, exercises the update path; the
		// truncated values must survive this second write.
		exam2.save( connection); // test update
		Examiner exam3 = Examiner.getExaminer( connection, exam.getId());
		assertNotNull( exam3);
		assertEquals(  exam3.getId(), exam.getId());
		assertEquals(  exam3.getLastName(), lastName.substring(0,20)); // 20 chars max
		assertEquals(  exam3.getFirstName(), firstName.substring(0,20)); // 20 chars max
		assertEquals(  exam3.getProductId(), productId);
		assertEquals(  exam3.getPrefix(), prefix.substring(0,16)); // 16 chars max
		assertEquals(  exam3.getSuffix(), suffix.substring(0,16)); // 16 chars max
		assertEquals(  exam3.isActive(), active);
		assertEquals(  exam3.getExaminerId(), examinerId);

		// The full display name is prefix, first name, last name, then a comma and the suffix: 16
		// + 1 + 20 + 1 + 20 + 2 + 16 = 76 characters.
		String fullName = prefix.substring(0,16) + " " + firstName.substring(0,20) + " " + lastName.substring(0,20) + ", " + suffix.substring(0,16);
		assertEquals(  exam3.getFullDisplayName(), fullName);
		// getDisplayName is expected to keep the first 42 of the 76 characters and append "...",
		// giving 45 characters.
		assertEquals(  exam3.getDisplayName(), fullName.substring(0,42)+"...");
	}
	/**
	 * Test creating an examiner using the full Examiner constructor.
	 */
	public void testConstructor() throws Exception
	{
		int    id              = -1;
		String lastName        = "Simpson";
		String firstName       = "Bart";
		String prefix          = "Mr";
		String suffix          = "Jr";
		int    productId       = 9;
		boolean active         = true;
		String examinerId      = "123";
		
		// The eight-argument constructor also takes the examiner id.
		Examiner exam = new Examiner( id, lastName, firstName, prefix, suffix, productId, active, examinerId);
		exam.save( connection);
			
		// Reads back by product id 9 with true as the last argument and checks element 0, so the
		// examiner saved here must come first among product 9's rows.
		Examiner exam2[] = Examiner.getExaminers( connection, productId, true);
		assertNotNull( exam2);
		assertEquals(  exam2[0].getId(), exam.getId());
		assertEquals(  exam2[0].getLastName(), lastName);
		assertEquals(  exam2[0].getFirstName(), firstName);
		assertEquals(  exam2[0].getProductId(), productId);
		assertEquals(  exam2[0].getPrefix(), prefix);
		assertEquals(  exam2[0].getSuffix(), suffix);
		assertEquals(  exam2[0].isActive(), active);
		assertEquals(  exam2[0].getExaminerId(), examinerId);
	}
	
	/**
	 * Test creating an examiner using the Examiner(ResultSet) constructor.
	 */
	public void testResultSet() throws Exception
	{
		int    id              = -1;
		String lastName        = "Simpson";
		String firstName       = "Lisa";
		String prefix          = "Mrs";
		String suffix          = "II";
		int    productId       = 10;
		// Saved as inactive, so the read back below must keep false.
		boolean active         = false;
		String examinerId      = "1234";
		
		Examiner exam = new Examiner( id, lastName, firstName, prefix, suffix, productId, active, examinerId);
		exam.save( connection);
			
		Connection myConnection = connection;
	    String sqlStatement = "SELECT *  FROM EXAMINER  WHERE PRODUCT_ID = "+productId+" ";
	    PreparedStatement ps2 = null;
        ps2 = myConnection.prepareStatement( sqlStatement);
	    ResultSet rs = ps2.executeQuery();
		
		// Only the first row for product 10 is checked, and it must be the examiner just saved; if
		// no row comes back at all, the test fails.
		if( rs.next())
		{
			// Builds the examiner straight from the current cursor row, the ResultSet constructor
			// under test.
			Examiner exam2 = new Examiner( rs);
			assertNotNull( exam2);
			assertEquals(  exam2.getId(), exam.getId());
			assertEquals(  exam2.getLastName(), lastName);
			assertEquals(  exam2.getFirstName(), firstName);
			assertEquals(  exam2.getProductId(), productId);
			assertEquals(  exam2.getPrefix(), prefix);
			assertEquals(  exam2.getSuffix(), suffix);
			assertEquals(  exam2.isActive(), active);
			assertEquals(  exam2.getExaminerId(), examinerId);

			// This full name is 20 characters long, and display name and toString are expected to
			// return it whole, unlike the 76-character name in testLongNames.
			String fullName = prefix + " " + firstName + " " + lastName + ", " + suffix;
			assertEquals(  exam2.getFullDisplayName(), fullName);
			assertEquals(  exam2.getDisplayName(), fullName);
			assertEquals(  exam2.toString(), fullName);
		}
		else
		{
			System.err.println( "ExaminerJTest.testResultSet: Sql Error.");
			assertTrue(  false);
		}
		ps2.close();
	}
	
	/**
	 * Test Examiner.findDuplicateExaminer
	 */
	public void testFindDup() throws Exception
	{
		int    id;
		String lastName        = "Simpson";
		String firstName       = "Homer";
		String prefix          = "Mr";
		String suffix          = "Sr";
		int    productId       = 11;
		boolean active         = true;
		String examinerId      = "12345";
		
		id = -1;
		Examiner exam = new Examiner( id, lastName, firstName, prefix, suffix, productId, active, examinerId);
		exam.save( connection);
		
		// Right after the save, the examiner must count as unique.
		assertTrue(  exam.isUnique( connection)); // should be unique
		
		Examiner exam2 = Examiner.getExaminer( connection, exam.getId());
		// Giving the reloaded copy id 999 while keeping every other field makes it look like a
		// second examiner with the same details, so isUnique must now return false.
		id = 999;
		exam2.setId( id);
		assertFalse(  exam2.isUnique( connection)); // should be duplicate with different id.
		// findDuplicateExaminer must return the stored original with its real id, not the copy
		// with id 999.
		exam2 = exam2.findDuplicateExaminer( connection);
		assertNotNull( exam2);
		assertEquals(  exam2.getId(), exam.getId());
		assertEquals(  exam2.getLastName(), lastName);
		assertEquals(  exam2.getFirstName(), firstName);
		assertEquals(  exam2.getProductId(), productId);
		assertEquals(  exam2.getPrefix(), prefix);
		assertEquals(  exam2.getSuffix(), suffix);
		assertEquals(  exam2.isActive(), active);
		assertEquals(  exam2.getExaminerId(), examinerId);
	}
	
	/**
	 * Test Examiner.readExaminers
	 */
	public void testReadExam() throws Exception
	{
		int    id;
		String lastName        = "Simpson";
		String firstName       = "Marge";
		String prefix          = "Mrs";
		String suffix          = "II";
		int    productId       = 12;
		boolean active         = true;
		String examinerId      = "123456";
		
		id = -1;
		Examiner exam = new Examiner( id, lastName, firstName, prefix, suffix, productId, active, examinerId);
		exam.save( connection);
		
		// Every element read for product 12 is checked against the one examiner saved here, so any
		// other row with product 12 would fail the loop.
		Vector vect = Examiner.readExaminers( connection, productId);
		assertTrue( vect.size() > 0);
		
		for(int i=0; i< vect.size(); i++)
		{
			Examiner exam3 = (Examiner) vect.elementAt(i);
			assertNotNull( exam3);
			assertEquals(  exam3.getId(), exam.getId());
			assertEquals(  exam3.getLastName(), lastName);
			assertEquals(  exam3.getFirstName(), firstName);
			assertEquals(  exam3.getProductId(), productId);
			assertEquals(  exam3.getPrefix(), prefix);
			assertEquals(  exam3.getSuffix(), suffix);
			assertEquals(  exam3.isActive(), active);
			assertEquals(  exam3.getExaminerId(), examinerId);
		}
	}

	/** 
	 * Test the Examiner.addExaminer static member.
	 */
	public void testAddExam() throws Exception
	{
		int    id;
		String lastName        = "Simpson";
		String firstName       = "Magie";
		String prefix          = "";
		String suffix          = "";
		int    productId       = 13;
		boolean active         = true;
		String examinerId      = "1234567";
		
		id = -1;
		// Prefix and suffix are empty strings and must come back as empty strings.
		Examiner exam = new Examiner( id, lastName, firstName, prefix, suffix, productId, active, examinerId);
		exam.save( connection);
		
		// Adds an examiner with the same details as the one just saved; the read below still
		// expects element 0 to be the saved one, examiner id included.
		Examiner.addExaminer( connection, lastName, firstName, prefix, suffix, productId);
		
		Examiner exam2[] = Examiner.getExaminers( connection, productId, true);
		assertNotNull( exam2);
		assertEquals(  exam2[0].getId(), exam.getId());
		assertEquals(  exam2[0].getLastName(), lastName);
		assertEquals(  exam2[0].getFirstName(), firstName);
		assertEquals(  exam2[0].getProductId(), productId);
		assertEquals(  exam2[0].getPrefix(), prefix);
		assertEquals(  exam2[0].getSuffix(), suffix);
		assertEquals(  exam2[0].isActive(), active);
		assertEquals(  exam2[0].getExaminerId(), examinerId);
		
		firstName = "noOne";
		productId = 14;
		examinerId = "12345678";
		// The read for product 14 expects active to be true, although addExaminer is given no
		// active flag.
		Examiner.addExaminer( connection, lastName, firstName, prefix, suffix, productId);
		Examiner exam3[] = Examiner.getExaminers( connection, productId, true);
		assertNotNull( exam3);
		assertEquals(  exam3[0].getLastName(), lastName);
		assertEquals(  exam3[0].getFirstName(), firstName);
		assertEquals(  exam3[0].getProductId(), productId);
		assertEquals(  exam3[0].getPrefix(), prefix);
		assertEquals(  exam3[0].getSuffix(), suffix);
		assertEquals(  exam3[0].isActive(), active);
		// The two first elements differ in product and first name, so equals must report them as
		// unequal.
		assertFalse(  exam2[0].equals( exam3[0])); // assert NOT equal
	}
	
	/**
	 * Test findExaminer
	 */
	public void testFindExam() throws Exception
	{
		int    id;
		String lastName        = "Find";
		String firstName       = "Exam";
		String prefix          = "";
		String suffix          = "";
		int    productId       = 15;
		boolean active         = true;
		String examinerId      = "";
		
		id = -1;
		// Saved at first with an empty examiner id.
		Examiner exam = new Examiner( id, lastName, firstName, prefix, suffix, productId, active, examinerId);
		exam.save( connection);
		
		// The six-argument findExaminer, which takes no examiner id, must find the examiner saved
		// above.
		Examiner exam2 = Examiner.findExaminer( connection, lastName, firstName, prefix, suffix, productId);
		assertNotNull( exam2);
		assertEquals(  exam2.getId(), exam.getId());
		assertEquals(  exam2.getLastName(), lastName);
		assertEquals(  exam2.getFirstName(), firstName);
		assertEquals(  exam2.getProductId(), productId);
		assertEquals(  exam2.getPrefix(), prefix);
		assertEquals(  exam2.getSuffix(), suffix);
		assertEquals(  exam2.isActive(), active);
		assertEquals(  exam2.getExaminerId(), examinerId);
		
		examinerId = "654";
		exam.setExaminerId( examinerId);
		// exam already holds a real id from the first save, so this save takes the update path and
		// stores the new examiner id 654.
		exam.save( connection);
		// The seven-argument form adds the examiner id between suffix and product id and must
		// match the updated row.
		Examiner exam3 = Examiner.findExaminer( connection, lastName, firstName, prefix, suffix, examinerId, productId);
		assertNotNull( exam3);
		assertEquals(  exam3.getId(), exam.getId());
		assertEquals(  exam3.getLastName(), lastName);
		assertEquals(  exam3.getFirstName(), firstName);
		assertEquals(  exam3.getProductId(), productId);
		assertEquals(  exam3.getPrefix(), prefix);
		assertEquals(  exam3.getSuffix(), suffix);
		assertEquals(  exam3.isActive(), active);
		assertEquals(  exam3.getExaminerId(), examinerId);
		
		// findExaminerByName and findExaminerByIdNumber must each reach the same row, one by names
		// alone and one by examiner id and product.
		Examiner exam4 = Examiner.findExaminerByName( connection, lastName, firstName, prefix, suffix, productId);
		assertNotNull( exam4);
		assertEquals(  exam4.getId(), exam.getId());
		assertEquals(  exam4.getLastName(), lastName);
		assertEquals(  exam4.getFirstName(), firstName);
		assertEquals(  exam4.getProductId(), productId);
		assertEquals(  exam4.getPrefix(), prefix);
		assertEquals(  exam4.getSuffix(), suffix);
		assertEquals(  exam4.isActive(), active);
		assertEquals(  exam4.getExaminerId(), examinerId);
		
		Examiner exam5 = Examiner.findExaminerByIdNumber( connection,  examinerId, productId);
		assertNotNull( exam5);
		assertEquals(  exam5.getId(), exam.getId());
		assertEquals(  exam5.getLastName(), lastName);
		assertEquals(  exam5.getFirstName(), firstName);
		assertEquals(  exam5.getProductId(), productId);
		assertEquals(  exam5.getPrefix(), prefix);
		assertEquals(  exam5.getSuffix(), suffix);
		assertEquals(  exam5.isActive(), active);
		assertEquals(  exam5.getExaminerId(), examinerId);
	}
	
	/**
	 * Test the comparators.
	 */
	public void testComparators() throws Exception
	{
		int    id;
		String lastName        = "Find";
		String firstName       = "Exam";
		String prefix          = "";
		String suffix          = "";
		int    productId       = 16;
		boolean active         = true;
		String examinerId      = "9876";
		int result = 0;
		boolean sortAsc = true;
		
		id = -1;
		Examiner exam = new Examiner( id, lastName, firstName, prefix, suffix, productId, active, examinerId);
		exam.save( connection);
		// exam2 holds the same values but is never saved, so its id stays -1 while exam has a real
		// one; the expected results of 0 mean that each comparator must ignore the id.
		Examiner exam2 = new Examiner( id, lastName, firstName, prefix, suffix, productId, active, examinerId);
		
		// test equal objects
		Comparator comparator = new Examiner.LastNameComparator( sortAsc);
		result = comparator.compare( exam, exam2);
		assertEquals( result, 0);
		
		comparator = new Examiner.FirstNameComparator( sortAsc);
		result = comparator.compare( exam, exam2);
		assertEquals( result, 0);
		
		comparator = new Examiner.PrefixComparator( sortAsc);
		result = comparator.compare( exam, exam2);
		assertEquals( result, 0);
		
		comparator = new Examiner.SuffixComparator( sortAsc);
		result = comparator.compare( exam, exam2);
		assertEquals( result, 0);
		
		// exam3 > than exam : test comparators
		int newId          = -1;
		// Each name of exam3 is the matching name of exam plus "Z", and its prefix and suffix are
		// "Z" against exam's empty ones, so with sortAsc true every comparison of exam against
		// exam3 must be negative.
		String newLastName = "FindZ";
		String newFirstName = "ExamZ";
		String newPrefix    = "Z";
		String newSuffix    = "Z";
		int newProductId    = 16;
		boolean newActive   = true;
		String newExaminerId = "98765";
		Examiner exam3 = new Examiner( newId, newLastName, newFirstName, newPrefix, newSuffix, newProductId, newActive, newExaminerId);
		
		// test compare less than
		comparator = new Examiner.LastNameComparator( sortAsc);
		result = comparator.compare( exam, exam3);
		assertTrue( result < 0);
		
		comparator = new Examiner.FirstNameComparator( sortAsc);
		result = comparator.compare( exam, exam3);
		assertTrue( result < 0);
		
		comparator = new Examiner.PrefixComparator( sortAsc);
		result = comparator.compare( exam, exam3);
		assertTrue( result < 0);
		
		comparator = new Examiner.SuffixComparator( sortAsc);
		result = comparator.compare( exam, exam3);
		assertTrue( result < 0);
	}
}
