package com.qualario.assists.database.resources;

import com.melvivik.assists.framework.database.TabbedImporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Scanner;

/**
 * A read-only resource (norms) database: an HSQLDB database built once from data files and then
 * packed on the classpath beside them.
 */
public class ResourceDatabase
{
	/** open connections, one per database, keyed by URL */
	private static HashMap connections = new HashMap();

	/**
	 * Builds the database dbName in the folder classpathFolder under the working folder, replacing
	 * one made there before. Each table is created by the statement in classpathFolder/TABLE.sql
	 * and filled from classpathFolder/TABLE.tab (TabbedImporter format), both read from the
	 * classpath; then the loader runs on the same connection. The database is shut down at the
	 * end, so its files (dbName.properties, dbName.script) can be copied onto the classpath.
	 * Any failure ends in a RuntimeException.
	 */
	public static void loadResourceDatabase(String classpathFolder, String[] tables, String dbName, MiscTableLoader loader)
	{
		File folder = new File(classpathFolder);
		folder.mkdirs();
		File[] old = folder.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
		{
			if (old[i].getName().startsWith(dbName + "."))
			{
				old[i].delete();
			}
		}

		try
		{
			Class.forName("org.hsqldb.jdbcDriver");
			Connection conn = DriverManager.getConnection("jdbc:hsqldb:file:" + new File(folder, dbName).getPath(), "sa", "");
			conn.setAutoCommit(false);
			Statement st = conn.createStatement();
			for (int i = 0; i < tables.length; i++)
			{
				System.out.println("Loading: " + tables[i]);
				st.executeUpdate(readResource(classpathFolder + "/" + tables[i] + ".sql"));
				InputStream in = getResource(classpathFolder + "/" + tables[i] + ".tab");
				try
				{
					TabbedImporter.getTabbedImporter(in).importData(conn);
				}
				finally
				{
					in.close();
				}
			}
			if (loader != null)
			{
				loader.performDatabaseOperation(conn);
			}
			conn.commit();
			st.execute("SHUTDOWN");
			conn.close();
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException("ResourceDatabase.loadResourceDatabase: " + e);
		}
		catch (SQLException e)
		{
			throw new RuntimeException("ResourceDatabase.loadResourceDatabase: " + e);
		}
		catch (IOException e)
		{
			throw new RuntimeException("ResourceDatabase.loadResourceDatabase: " + e);
		}
	}

	/**
	 * Returns the connection to the database dbName packed in classpathFolder on the classpath,
	 * opening it on first use. HSQLDB opens such a database read-only. Callers share the
	 * connection and don't close it.
	 */
	public static synchronized Connection getConnection(String classpathFolder, String dbName) throws SQLException
	{
		String url = "jdbc:hsqldb:res:/" + classpathFolder + "/" + dbName;
		Connection conn = (Connection) connections.get(url);
		if (conn == null || conn.isClosed())
		{
			try
			{
				Class.forName("org.hsqldb.jdbcDriver");
			}
			catch (ClassNotFoundException e)
			{
				throw new SQLException("ResourceDatabase.getConnection: " + e);
			}
			conn = DriverManager.getConnection(url, "sa", "");
			conn.setReadOnly(true);
			connections.put(url, conn);
		}
		return conn;
	}

	private static InputStream getResource(String path) throws IOException
	{
		InputStream in = ResourceDatabase.class.getClassLoader().getResourceAsStream(path);
		if (in == null)
		{
			throw new IOException("not on the classpath: " + path);
		}
		return in;
	}

	private static String readResource(String path) throws IOException
	{
		InputStream in = getResource(path);
		try
		{
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		finally
		{
			in.close();
		}
	}
}
