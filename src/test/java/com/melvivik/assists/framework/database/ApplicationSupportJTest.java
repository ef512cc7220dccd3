/*
 * Runs ApplicationSupport against a live connection: the constructor, then every check method,
 * then scans the core and auxiliary table-name lists for each expected name. doInitialSetUp stores
 * one connection in a static field shared by the test methods. tearDown is overridden empty, so
 * nothing here closes that connection.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.util.Vector;

public class ApplicationSupportJTest extends PearsonTestCase 
{
	private static Connection connection;

	public ApplicationSupportJTest(String arg0)
		throws Exception
	{
		super(arg0);
	}

	protected void doInitialSetUp()
		throws Exception
	{
		connection = connect();
	}

	protected void tearDown()
		throws Exception
	{
	}

	public void testApplicationSupport()
		throws Exception
	{
		// The constructor already runs all seven checks once. Calling them again on the same
		// connection repeats each one after its table was just handled, so each must cope with
		// that case.
		ApplicationSupport as = new ApplicationSupport(connection);
		assertNotNull(as);
		as.checkLogin(connection);
		as.checkMaintenance(connection);
		as.checkProduct(connection);
		as.checkProductTableVersion(connection);
		as.checkStudentAdmin(connection);
		as.checkStudentProductFilter(connection);
		as.checkTableVersion(connection);

		Vector vect = ApplicationSupport.getTables(connection);
		// Each flag stands for one of the seven core table names. getTables builds its Vector only
		// on the first call and returns that same cached Vector afterwards.
		boolean	loginFound						= false;
		boolean	maintenanceFound				= false;
		boolean productFound					= false;
		boolean productTableVersionFound		= false;
		boolean studentAdminFound				= false;
		boolean studentProdFilterFound			= false;
		boolean tableVersionFound				= false;

		assertTrue(vect.size() > 0);
		for (int i=0; i<vect.size(); i++)
		{
			if (vect.elementAt(i) == "LOGIN")
			{
				loginFound = true;
			}
			if (vect.elementAt(i) == "MAINTENANCE")
			{
				maintenanceFound = true;
			}
			if (vect.elementAt(i) == "PRODUCT")
			{
				productFound = true;
			}
			if (vect.elementAt(i) == "PRODUCT_TABLE_VERSION")
			{
				productTableVersionFound = true;
			}
			if (vect.elementAt(i) == "STUDENT_ADMIN")
			{
				studentAdminFound = true;
			}
			if (vect.elementAt(i) == "STUDENT_PRODUCT_FILTER")
			{
				studentProdFilterFound = true;
			}
			if (vect.elementAt(i) == "TABLE_VERSION")
			{
				tableVersionFound = true;
			}
		}		
		assertTrue(loginFound);
		assertTrue(maintenanceFound);
		assertTrue(productFound);
		assertTrue(productTableVersionFound);
		assertTrue(studentAdminFound);
		assertTrue(studentProdFilterFound);
		assertTrue(tableVersionFound);

		Vector vect2 = ApplicationSupport.getAuxTables(connection);
		boolean found = false;
		assertTrue(vect2.size() > 0);
		for (int i=0; i<vect2.size(); i++)
		{
			if (vect2.elementAt(i) == "KEY_INTEGER")
			{
				found = true;
			}
		}
		assertTrue(found);
	}

}
