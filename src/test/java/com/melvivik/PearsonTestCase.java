package com.melvivik;

import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.database.Utility;
import com.qualario.assists.gui.StartedApplication;
import com.qualario.assists.registration.DBInfo;
import com.qualario.assists.registration.OriginalDBInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.junit.internal.runners.JUnit38ClassRunner;
import org.junit.runner.RunWith;

/**
 * Base class of the program's database tests. Each test class gets a local test database of its own,
 * made new through the program's own schema code (the keymath and ER databases create every table)
 * before its doInitialSetUp, which runs once, before its first test; doSetUp runs before every test.
 * The test methods run in the order they are written (see WrittenOrder).
 */
@RunWith(PearsonTestCase.WrittenOrder.class)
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
		// Application.instance: the program's main window, started just past its activation-key
		// check with its default super user logged in
		StartedApplication.start();
		if (initialized.add(getClass()))
		{
			synchronized (initialized)
			{
				dbInfo = null;
			}
			getDBInfo();
			doInitialSetUp();
		}
		doSetUp();
	}

	/** runs once per test class, before its first test */
	protected void doInitialSetUp() throws Exception
	{
	}

	/** runs before every test */
	protected void doSetUp() throws Exception
	{
	}

	/** the test database of the running test class, as Application.getDefaultLocalDBInfo describes a local one */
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
					// the category tables CategoryJTest hands the framework's Category: another product's
					// (this program keeps none), in the shape Category and AdminCategory read
					Connection c = connect(dbi);
					java.sql.Statement st = c.createStatement();
					st.executeUpdate("CREATE TABLE PPVT_CATEGORY (ID INT NOT NULL, NAME VARCHAR(50), PRIMARY KEY(ID))");
					st.executeUpdate("CREATE TABLE PPVT_ADMIN_CATEGORY (ADMIN_ID INT NOT NULL, CATEGORY_ID INT NOT NULL, PRIMARY KEY(ADMIN_ID, CATEGORY_ID))");
					st.close();
					// a database's first connection saves the application's default super user
					// (Application.connectToDatabase); the tests are written for product 7
					new User(StartedApplication.start().getDefaultSuperUserName(), "safety", 7, 0xFF, 0x00).save(c);
					c.commit();
					c.close();
					dbInfo = dbi;
				} catch (Exception e)
				{
					throw new RuntimeException("PearsonTestCase: test database: " + e, e);
				}
			}
			return dbInfo;
		}
	}

	/**
	 * a new connection to the test database, autocommit off, as the program's Database opens it
	 * (Utility initialized for it)
	 */
	protected Connection connect() throws Exception
	{
		return connect(getDBInfo());
	}

	private static Connection connect(DBInfo dbi) throws Exception
	{
		Class.forName("org.ldbc.jdbc.jdbcDriver");
		Connection c = DriverManager.getConnection("jdbc:ldbc:" + dbi.getUrl(), dbi.getUserName(), dbi.getPassword());
		c.setAutoCommit(false);
		Utility.initialize(c);
		return c;
	}

	/**
	 * Runs a test class's methods in the order they are written, as JUnit 3 did (JUnit 4 orders them
	 * by a hash of their names): the tests of a class build on the rows its earlier tests leave.
	 * The order is that of the methods in the class file, which javac writes in source order.
	 */
	public static class WrittenOrder extends JUnit38ClassRunner
	{
		public WrittenOrder(Class<?> c) throws IOException
		{
			super(suite(c));
		}

		private static TestSuite suite(Class<?> c) throws IOException
		{
			TestSuite suite = new TestSuite(c.getName());
			for (String name : testMethods(c))
				suite.addTest(TestSuite.createTest(c, name));
			return suite;
		}

		/** the public void no-argument test* methods of the class file, in file order */
		private static java.util.List<String> testMethods(Class<?> c) throws IOException
		{
			java.util.List<String> names = new java.util.ArrayList<String>();
			InputStream is = c.getResourceAsStream(c.getName().substring(c.getName().lastIndexOf('.') + 1) + ".class");
			DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(is));
			try
			{
				in.readInt();
				in.readInt();
				int n = in.readUnsignedShort();
				String[] utf8 = new String[n];
				for (int i = 1; i < n; i++)
				{
					int tag = in.readUnsignedByte();
					if (tag == 1)
						utf8[i] = in.readUTF();
					else if (tag == 5 || tag == 6)
					{
						in.readLong();
						i++;
					} else if (tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20)
						in.readUnsignedShort();
					else if (tag == 15)
						in.readNBytes(3);
					else
						in.readInt();
				}
				in.readNBytes(6);
				in.readNBytes(2 * in.readUnsignedShort());
				for (int k = 0; k < 2; k++) // fields, then methods
				{
					int count = in.readUnsignedShort();
					for (int i = 0; i < count; i++)
					{
						int access = in.readUnsignedShort();
						String name = utf8[in.readUnsignedShort()];
						String descriptor = utf8[in.readUnsignedShort()];
						if (k == 1 && (access & 0x0009) == 0x0001 && name.startsWith("test") && descriptor.equals("()V"))
							names.add(name);
						for (int a = in.readUnsignedShort(); a > 0; a--)
						{
							in.readUnsignedShort();
							in.readNBytes(in.readInt());
						}
					}
				}
			} finally
			{
				in.close();
			}
			return names;
		}
	}
}
