/*
 * Gathers the core database JUnit test classes into one suite named Core Database Tests. Each
 * class is added whole with addTestSuite, so all of its test methods are included.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for core database functionality.
 */
public class CoreDatabaseTests extends PearsonTestCase 
{

	public CoreDatabaseTests(String arg0) 
	{
		super(arg0);
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("Core Database Tests");
        
		// JUnit runs the added suites in this listed order. Moving a class changes which tests
		// have already run against the same database before it.
		suite.addTestSuite(TestSiteControllerJTest.class);
		suite.addTestSuite(TestSiteNodeJTest.class);
		suite.addTestSuite(NotAuthorizedJTest.class);
		suite.addTestSuite(LevelJTest.class);
		suite.addTestSuite(TestSiteJTest.class);
		suite.addTestSuite(ProductRegistrationJTest.class);
		suite.addTestSuite(ProductTableVersionJTest.class);
		suite.addTestSuite(TableVersionJTest.class);
		suite.addTestSuite(ProductJTest.class);
		suite.addTestSuite(StudentProductFilterJTest.class);
		suite.addTestSuite(StudentAdminJTest.class);
		suite.addTestSuite(MaintenanceJTest.class);
		suite.addTestSuite(StudentJTest.class);
		suite.addTestSuite(UserJTest.class);
		suite.addTestSuite(AdminJTest.class);
		suite.addTestSuite(AdminCategoryJTest.class);
		suite.addTestSuite(AgeJTest.class);
		suite.addTestSuite(AgeRangeJTest.class);
		suite.addTestSuite(DateRangeJTest.class);
		suite.addTestSuite(CategoryJTest.class);
		suite.addTestSuite(ApplicationSupportJTest.class);
		suite.addTestSuite(LoginJTest.class);
		suite.addTestSuite(GlobalPreferenceJTest.class);
		suite.addTestSuite(ExaminerJTest.class);
		suite.addTestSuite(ResearchFileExporterJTest.class);
 
		return suite;
	}
}
