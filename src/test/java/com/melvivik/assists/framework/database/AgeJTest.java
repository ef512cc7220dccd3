/*
 * Checks the Age class built from two dates and from a years and months pair, covering the
 * getters, both string forms, equals, compareTo and the isOlderThan and isYoungerThan bounds.
 * stringToDate turns an MM/dd/yyyy string into a Date for the date-based constructor.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * JUnit testing for the Age class.
 */

public class AgeJTest extends PearsonTestCase {
    
    public AgeJTest(String arg0) throws Exception {
        super(arg0);
    }
    
    
    protected void tearDown() throws Exception {
    } // tearDown
    
    
    /**
     * Helper method to convert a date in String format into a java.util.Date
     * used for setting up tests.
     */
	private Date stringToDate(String dateString) {
		
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date tmpDate = new Date();
		try {
			tmpDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			System.out.println("StudentJTest:Could not change the string to a date:"+e);
			// assertEquals(1,2) always fails, so a date that will not parse fails the test instead
			// of going on with the current date.
			assertEquals(1,2);
		}

		return tmpDate;
	} // stringToDate
	
    
    public void testGetters() throws Exception {
        
        Date birthDate = stringToDate("01/01/2000");
        Date testDate = stringToDate("01/01/2007");
        
        Age age = new Age(birthDate, testDate);
        
        assertEquals(age.getMonths(), 0);
        assertEquals(age.getYears(), 7);
        assertEquals(age.getTotalMonths(), 7*12);
        assertEquals(age.monthsOld(), 7*12);
        
        birthDate = stringToDate("01/01/2000");
        testDate = stringToDate("12/31/2006");
        
        // Worked case: 12/31/2006 against 01/01/2000 gives 6 years, 11 months and 30 days; neither
        // days nor months are negative, so the age stays 6:11.
        Age age2 = new Age(birthDate, testDate);
        
        assertEquals(age2.getMonths(), 11);
        assertEquals(age2.getYears(), 6);
        assertEquals(age2.getTotalMonths(), 6*12+11);
        assertEquals(age2.monthsOld(), 6*12+11);

        birthDate = stringToDate("01/01/2000");
        testDate = stringToDate("01/31/2007");
        
        // Thirty extra days do not add a month: 01/31/2007 gives years 7, months 0, days 30, so
        // the age is still 7:0.
        Age age3 = new Age(birthDate, testDate);
        
        assertEquals(age3.getMonths(), 0);
        assertEquals(age3.getYears(), 7);
        assertEquals(age3.getTotalMonths(), 7*12);
        assertEquals(age3.monthsOld(), 7*12);
    }

    public void testOtherConstructor() throws Exception {
        int years = 8;
        int months  = 3;

        Age age = new Age(years, months);
        assertEquals(age.getMonths(), months);
        assertEquals(age.getYears(), years);
        assertEquals(age.getTotalMonths(), years*12+months);
        assertEquals(age.toString(), years+":"+months+"");
        assertEquals(age.toLongString(), years+" years and "+months+" months");

        years = 1;
        months = 0;

        Age age2 = new Age(years, months);
        // With months 0, toLongString drops the months part and uses the singular year, giving "1
        // year".
        assertEquals(age2.toLongString(), years+" year");

        years = 1;
        months = 1;
        Age age3 = new Age(years, months);
        assertEquals(age3.toLongString(), years+" year and "+months+" month");

        assertTrue(age3.isValid());
        Age age4 = new Age(years, months);

        assertTrue(age3.equals(age4));
        assertEquals(age3.compareTo(age4), 0);

        // compareTo orders by years, then months, so 1:1 comes after 1:0 and before 8:3.
        assertTrue(age3.compareTo(age2) > 0);
        assertTrue(age3.compareTo(age) < 0);

        assertTrue(age3.isOlderThan(1,0));
        assertFalse(age3.isOlderThan(1,2));
        // isOlderThan uses >=, so an equal age of 13 months counts, while isYoungerThan below is
        // strict and is false for the same 1,1.
        assertTrue(age3.isOlderThan(1,1));

        assertFalse(age3.isYoungerThan(1,0));
        assertTrue(age3.isYoungerThan(1,2));
        assertFalse(age3.isYoungerThan(1,1));
        
    }
    
}
