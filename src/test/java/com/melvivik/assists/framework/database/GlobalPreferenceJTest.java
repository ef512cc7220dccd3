/*
 * Checks GlobalPreference against a connection from the shared test base. One test writes a
 * preference for product 23 and loads it into a second instance. Another test expects
 * IllegalStateException when the write goes to a connection that was closed after loading.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;

public class GlobalPreferenceJTest extends PearsonTestCase
{
    private static Connection connection;
	
	public GlobalPreferenceJTest(String arg0) throws Exception
	{
		super(arg0);
	}

	protected void doInitialSetUp() throws Exception
	{
		GlobalPreferenceJTest.connection = connect();
	}

	protected void tearDown() throws Exception
	{

	}
	
	public void testGlobalPreference() throws Exception
	{
		int productId  = 23;
		String key = "key";
		String value = "value";
		GlobalPreference gp = new GlobalPreference(connection, productId);
		gp.setString(key, value);
		
		GlobalPreference gp2 = new GlobalPreference(connection, productId);
		assertNotNull(gp);
		assertNotNull(gp2);
		// The commit is what makes the delete and insert from setString permanent when the
		// connection does not auto-commit.
		connection.commit();
		
	}

	/** a preference the database did not take is reported as not saved */
	public void testUnsavedPreferenceIsReported() throws Exception
	{
		Connection closed = connect();
		GlobalPreference gp = new GlobalPreference(closed, 23);
		// The connection is closed after the constructor has loaded, so setString's statements
		// fail and the write must be reported as not saved.
		closed.close();
		try
		{
			gp.setString("key", "value");
			fail("a write to a closed connection was taken as saved");
		} catch (IllegalStateException expected)
		{
		}
	}
}
