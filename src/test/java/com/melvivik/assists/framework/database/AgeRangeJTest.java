/*
 * Exercises AgeRange with both bounds set, with the bounds in the wrong order and with only a
 * start age; containsAge tests each bound through Age.compareTo and skips a null one.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

/**
 * JUnit testing for the AgeRange class.
 */

public class AgeRangeJTest extends PearsonTestCase {
    
    public AgeRangeJTest(String arg0) throws Exception {
        super(arg0);
    }
    
    
    protected void tearDown() throws Exception {
    } // tearDown
    
    
    public void testGettersAndSetters() throws Exception {
        Age startAge = new Age(7,0);
        Age endAge = new Age(9,0);
        Age betweenAge = new Age(8,0);
        
        AgeRange ageRange = new AgeRange();
        ageRange.setStartAge(startAge);
        ageRange.setEndAge(endAge);
        
        assertEquals(ageRange.getStartAge(), startAge);
        assertEquals(ageRange.getEndAge(), endAge);
        
        assertTrue(ageRange.containsAge(betweenAge));
        assertTrue(ageRange.isValid());
        
        startAge = new Age(11, 0);
        endAge = new Age(10, 0);
        betweenAge = new Age(10, 5); 
        
        AgeRange ageRange2 = new AgeRange(startAge);
        ageRange2.setEndAge(endAge);
        
        // Start 11:0 is after end 10:0, so isValid is false, and 10:5 fails the start check, so it
        // is not contained.
        assertFalse(ageRange2.isValid());
        assertFalse(ageRange2.containsAge(betweenAge));
        
        startAge = new Age(13, 0);
        endAge = new Age(15, 0);
        betweenAge = new Age(14, 5); 
        
        AgeRange ageRange3 = new AgeRange(startAge);
        
        // With no end age, isValid returns true and only the 13:0 start bound is checked against
        // 14:5.
        assertTrue(ageRange3.isValid());
        assertTrue(ageRange3.containsAge(betweenAge));
    }
}
