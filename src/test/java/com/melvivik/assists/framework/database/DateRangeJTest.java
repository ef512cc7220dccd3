/*
 * Checks DateRange with dates parsed from MM/dd/yyyy strings: the setters and getters,
 * containsDate for dates inside and outside a closed range, and isValid for ordered and reversed
 * endpoints. No database connection is used.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRangeJTest extends PearsonTestCase 
{
	public DateRangeJTest(String arg0) 
		throws Exception
	{
		super(arg0);
	}

	protected void tearDown()
		throws Exception
	{
	}

	private Date stringToDate(String dateString)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date tmpDate = new Date();
		// A string that does not parse fails the test through assertEquals(1,2), so the preset
		// current date never reaches a caller.
		try
		{
			tmpDate = dateFormat.parse(dateString);
		}
		catch (ParseException e)
		{
			System.out.println(
				"StudentJTest:Could not change the string to a date:" + e);
			assertEquals(1,2);
		}
		return tmpDate;
	}

	public void testGetters()
		throws Exception
	{
		//set up test data
		//dates
		Date startDate   = stringToDate("01/01/2000");
		Date endDate     = stringToDate("01/01/2007");
		Date betweenDate = stringToDate("01/01/2005");
		Date notBetweenDate  = stringToDate("01/01/2009");

		//Test DateRange using setters and getters
		DateRange dateRange = new DateRange();
		dateRange.setStartDate(startDate);
		dateRange.setEndDate(endDate);
		assertEquals(dateRange.getStartDate(), startDate);
		assertEquals(dateRange.getEndDate(), endDate);
		assertTrue(dateRange.containsDate(betweenDate));
		// 2009 is after the 2007 end, so compareTo is positive and containsDate returns false.
		assertFalse(dateRange.containsDate(notBetweenDate));
		assertTrue(dateRange.isValid());

		DateRange dateRange2 = new DateRange(notBetweenDate);
		dateRange2.setEndDate(endDate);
		// A start of 2009 after an end of 2007 makes compareTo positive, so isValid returns false.
		assertFalse(dateRange2.isValid());

		//Test DateRange two-argument constructor
		DateRange dateRange3 = new DateRange(startDate, endDate);
		assertTrue(dateRange3.isValid());
	}
}
