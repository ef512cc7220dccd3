package com.melvivik.assists.er.database;

import com.melvivik.PearsonTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is the ER database test suite.
 */
public class ERDatabaseTests extends PearsonTestCase {

    public ERDatabaseTests(String arg) {
        super(arg);
    }//Constructor

    /**
     * JUnit 3 runners call the static suite() method to collect the tests.
     */
    public static Test suite() {
        // Only ERPDFRepositoryJTest is added; further ER test classes must be added here to run
        // with the suite.
        TestSuite suite = new TestSuite("ER Database Tests");
        //ER specific tests follow.
        suite.addTestSuite(ERPDFRepositoryJTest.class);
        return suite;
    }//suite

}//ERDatabaseTests Class.
