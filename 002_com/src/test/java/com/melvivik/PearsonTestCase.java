package com.melvivik;

import com.qualario.assists.registration.DBInfo;
import com.qualario.assists.registration.OriginalDBInfo;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

/**
 * Base class of the program's database tests. They share one local test database, made once per
 * run through the program's own schema code (the keymath and ER databases create every table), and
 * each test class runs its doInitialSetUp once, before its first test.
 */
public abstract class PearsonTestCase extends TestCase
{
	private static final Set<Class<?>> initialized = new HashSet<Class<?>>();
	private static DBInfo dbInfo;

	public PearsonTestCase(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		getDBInfo();
		if (initialized.add(getClass()))
			doInitialSetUp();
	}

	/** runs once per test class, before its first test */
	protected void doInitialSetUp() throws Exception
	{
	}

	/** the test database, as Application.getDefaultLocalDBInfo describes a local one */
	protected DBInfo getDBInfo()
	{
		synchronized (initialized)
		{
			if (dbInfo == null)
			{
				try
				{
					File data = new File(Files.createTempDirectory("assists-test").toFile(), "data");
					data.mkdirs();
					DBInfo dbi = new OriginalDBInfo(data.getAbsolutePath(), "Local Database", null);
					dbi.setUrl("hsqldb:" + data.getAbsolutePath() + "/assists");
					new com.qualario.assists.database.keymath.Database(dbi, null).getConnection().close();
					new com.melvivik.assists.er.database.Database(dbi, null).getConnection().close();
					dbInfo = dbi;
				} catch (Exception e)
				{
					throw new RuntimeException("PearsonTestCase: test database: " + e, e);
				}
			}
			return dbInfo;
		}
	}

	/** a new connection to the test database, autocommit off, as the program's Database opens it */
	protected Connection connect() throws Exception
	{
		DBInfo dbi = getDBInfo();
		Class.forName("org.ldbc.jdbc.jdbcDriver");
		Connection c = DriverManager.getConnection("jdbc:ldbc:" + dbi.getUrl(), dbi.getUserName(), dbi.getPassword());
		c.setAutoCommit(false);
		return c;
	}
}
