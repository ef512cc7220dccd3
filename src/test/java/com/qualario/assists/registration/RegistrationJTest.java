/*
 * Checks how a registration built from a customer name and activation key reports its expiration:
 * the day count and date from getRegistration, the round trip through setExpirationDate, and the
 * signed day difference from getDaysUntilExpires. Every expected date comes from getDate, so all
 * values are local midnight in the default time zone. checkExpiration bundles the validity,
 * day-count and date checks that testExpiration repeats for each key.
 */
package com.qualario.assists.registration;

import com.melvivik.PearsonTestCase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A test case for registration.
 */
public class RegistrationJTest extends PearsonTestCase {

	/**
	 * Passes the test method name up to the base test case, which uses it to pick the test method
	 * to run.
	 */
	public RegistrationJTest(String name) {
		super(name);
	}

	/**
	 * Tests expiration dates for all levels for the test product.
	 * 
	 * @throws Exception
	 */
	public void testExpiration() throws Exception {
		
		// standard expiration dates
		
		checkExpiration("test", "AWESX-DMQPS-2HCSL", null, 0);
		
		// The key above has zero expiration days and a null date, so only its validity and count
		// are checked; from here on each key also has its date verified.
		checkExpiration("test", "AWESX-DMQQS-2HCSM", "01/02/2000", 1);
		
		checkExpiration("test", "AWESX-DMEAS-2HC3E", "01/01/2001", 366);
		
		// Three consecutive day counts must give three consecutive dates, so one expiration day
		// always maps to one calendar day.
		checkExpiration("test", "AWESX-DKJES-2HAXA", "04/01/2006", 2282);
		checkExpiration("test", "AWESX-DKJFS-2HAXB", "04/02/2006", 2283);
		checkExpiration("test", "AWESX-DKJCS-2HAXG", "04/03/2006", 2284);
		
		checkExpiration("test", "AWESX-DKFGS-2HA4C", "07/04/2006", 2376);
		
		checkExpiration("test", "AWESX-DKCTS-2HA6X", "10/28/2006", 2492);
		checkExpiration("test", "AWESX-DKCUS-2HA6Y", "10/29/2006", 2493);
		checkExpiration("test", "AWESX-DKCRS-2HA6V", "10/30/2006", 2494);
	}

	/***
	 * Verify setExpirationDate sets calendar date properly
	 */
	public void testSetExpirationDateWithNow() {
		Date now = new Date();
		
		// setExpirationDate must drop the time of day: the expected value is the same instant with
		// hour, minute, second and millisecond zeroed in the default calendar, which is local
		// midnight.
		Registration reg = new Registration();
		reg.setExpirationDate(now);

		Calendar midnight = Calendar.getInstance();
		midnight.setTime(now);
		midnight.set(Calendar.MILLISECOND, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		
		assertEquals(midnight.getTime(), reg.getExpirationDate());
	}
	
	/**
	 * Tests number of days until a level expires
	 * @throws Exception 
	 */
	public void testDaysUntilExpire() throws Exception {
		
		// standard test date
		
		Registration reg = Registration.getRegistration("test", "AWESX-DMQPS-2HCSL");
		// This key carries zero expiration days, so getDaysUntilExpires reports Integer.MAX_VALUE
		// for any date instead of a real count.
		assertTrue(reg.isValid());
		assertEquals(Integer.MAX_VALUE, reg.getDaysUntilExpires(new Date()));

		// same dates tested in testExpiration()
		
		reg.setExpirationDate(getDate("07/04/2006"));
		// The result is the expiration date minus the given date in whole days: positive before
		// expiration, zero on the day itself, negative after, so a reference one day later yields
		// -1.
		assertEquals(0, reg.getDaysUntilExpires(getDate("07/04/2006")));
		assertEquals(1, reg.getDaysUntilExpires(getDate("07/03/2006")));
		assertEquals(-1, reg.getDaysUntilExpires(getDate("07/05/2006")));
		assertEquals(365, reg.getDaysUntilExpires(getDate("07/04/2005")));
		assertEquals(-365, reg.getDaysUntilExpires(getDate("07/04/2007")));			
		
		reg.setExpirationDate(getDate("04/01/2006"));
		assertEquals(0, reg.getDaysUntilExpires(getDate("04/01/2006")));
		assertEquals(-1, reg.getDaysUntilExpires(getDate("04/02/2006")));
		assertEquals(-2, reg.getDaysUntilExpires(getDate("04/03/2006")));
		assertEquals(365, reg.getDaysUntilExpires(getDate("04/01/2005")));
		assertEquals(-365, reg.getDaysUntilExpires(getDate("04/01/2007")));			
		// Over several months the difference stays symmetric: swapping the two dates, as in the
		// last assertion of the block that ends with 212, only flips the sign.
		assertEquals(-212, reg.getDaysUntilExpires(getDate("10/30/2006")));

		reg.setExpirationDate(getDate("04/02/2006"));
		assertEquals(1, reg.getDaysUntilExpires(getDate("04/01/2006")));
		assertEquals(0, reg.getDaysUntilExpires(getDate("04/02/2006")));
		assertEquals(-1, reg.getDaysUntilExpires(getDate("04/03/2006")));
		// Moving expiration one day later raises each count by one, so 365 against the date a year
		// earlier becomes 366.
		assertEquals(366, reg.getDaysUntilExpires(getDate("04/01/2005")));
		assertEquals(-364, reg.getDaysUntilExpires(getDate("04/01/2007")));			
		assertEquals(-211, reg.getDaysUntilExpires(getDate("10/30/2006")));
		
		reg.setExpirationDate(getDate("04/03/2006"));
		assertEquals(2, reg.getDaysUntilExpires(getDate("04/01/2006")));
		assertEquals(1, reg.getDaysUntilExpires(getDate("04/02/2006")));
		assertEquals(0, reg.getDaysUntilExpires(getDate("04/03/2006")));
		assertEquals(367, reg.getDaysUntilExpires(getDate("04/01/2005")));
		assertEquals(-363, reg.getDaysUntilExpires(getDate("04/01/2007")));			
		assertEquals(-210, reg.getDaysUntilExpires(getDate("10/30/2006")));

		reg.setExpirationDate(getDate("10/28/2006"));
		assertEquals(0, reg.getDaysUntilExpires(getDate("10/28/2006")));
		assertEquals(-1, reg.getDaysUntilExpires(getDate("10/29/2006")));
		assertEquals(-2, reg.getDaysUntilExpires(getDate("10/30/2006")));
		assertEquals(365, reg.getDaysUntilExpires(getDate("10/28/2005")));
		assertEquals(-365, reg.getDaysUntilExpires(getDate("10/28/2007")));
		assertEquals(210, reg.getDaysUntilExpires(getDate("04/01/2006")));			

		reg.setExpirationDate(getDate("10/29/2006"));
		assertEquals(1, reg.getDaysUntilExpires(getDate("10/28/2006")));
		assertEquals(0, reg.getDaysUntilExpires(getDate("10/29/2006")));
		assertEquals(-1, reg.getDaysUntilExpires(getDate("10/30/2006")));
		assertEquals(366, reg.getDaysUntilExpires(getDate("10/28/2005")));
		assertEquals(-364, reg.getDaysUntilExpires(getDate("10/28/2007")));
		assertEquals(211, reg.getDaysUntilExpires(getDate("04/01/2006")));

		reg.setExpirationDate(getDate("10/30/2006"));
		assertEquals(2, reg.getDaysUntilExpires(getDate("10/28/2006")));
		assertEquals(1, reg.getDaysUntilExpires(getDate("10/29/2006")));
		assertEquals(0, reg.getDaysUntilExpires(getDate("10/30/2006")));
		assertEquals(367, reg.getDaysUntilExpires(getDate("10/28/2005")));
		assertEquals(-363, reg.getDaysUntilExpires(getDate("10/28/2007")));
		assertEquals(212, reg.getDaysUntilExpires(getDate("04/01/2006")));

		// The stored date is truncated to local midnight while now keeps its time of day, yet
		// comparing against the same instant must still give 0.
		Date now = new Date();
		reg.setExpirationDate(now);
		assertEquals(0, reg.getDaysUntilExpires(now));
		// 86400000 milliseconds is 24 hours, so one day after now yields -1 and one day before
		// yields 1.
		assertEquals(-1, reg.getDaysUntilExpires(new Date(now.getTime() + 86400000L)));
		assertEquals(1, reg.getDaysUntilExpires(new Date(now.getTime() - 86400000L)));
	}
	
	/**
	 * Checks expiration dates for a registration.
	 * 
	 * @param customer - customer name
	 * @param code - registration code
	 * @param dateString - original expiration date
	 * @param days - expected number of days
	 * @throws Exception
	 */
	private void checkExpiration(String customer, String code, 
			String dateString, int days) throws Exception {
		
		// get registration
		Registration reg = Registration.getRegistration(customer, code);
		
		// verify registration is valid
		assertTrue("registration is not valid", reg.isValid());

		// verify expiration days
		assertEquals("expiration days from getRegistration()", 
				days, reg.getExpirationDays());

		// verify expiration date
		if (dateString != null) {
			// getRegistration must already report this date; setting it again and reading back
			// both the date and the day count checks that dates and counts convert consistently in
			// both directions.
			Date date = getDate(dateString);			
			assertEquals("expiration date from getRegistration()", 
					date, reg.getExpirationDate());
			reg.setExpirationDate(date);
			assertEquals("expiration date from setExpirationDate()", 
					date, reg.getExpirationDate());
			assertEquals("expiration days from setExpirationDate()", 
					days, reg.getExpirationDays());
		}
	}

	/**
	 * Gets a date from MM/DD/YYYY format.
	 * 
	 * @param dateString - date as MM/DD/YYYY string
	 * @return to corresponding date
	 * @throws Exception
	 */
	private Date getDate(String dateString) throws Exception {
		// A new formatter per call parses in the default time zone and gives local midnight, the
		// same form that setExpirationDate stores.
		return new SimpleDateFormat("MM/dd/yyyy").parse(dateString);
	}	
}
