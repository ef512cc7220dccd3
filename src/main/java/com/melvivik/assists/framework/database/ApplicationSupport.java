package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/** 
 * This class provides utility methods that involve multiple database objects.
 */
public class ApplicationSupport 
{
	private static Vector tables = null;
	private static Vector auxTables = null;

	/**
	 * Construction makes sure every core table exists and creates any that are missing. Existing
	 * tables are left as they are, so this can run again on the same database. The first
	 * SQLException stops the remaining checks.
	 */
	public ApplicationSupport(Connection connection)
		throws SQLException
	{
		// The checks run in this order, which is not the order getTables lists the names in.
		checkMaintenance(connection);
		checkProduct(connection);
		checkTableVersion(connection);
		checkProductTableVersion(connection);
		checkLogin(connection);
		checkStudentAdmin(connection);
		checkStudentProductFilter(connection);
	}

	protected void checkProduct(Connection connection)
		throws SQLException
	{
		if (!Utility.tableExists("PRODUCT", connection))
		{
			Product.createTable(connection);
		}
	}

	protected void checkTableVersion(Connection connection)
		throws SQLException
	{
		if (!Utility.tableExists("TABLE_VERSION", connection))
		{
			TableVersion.createTable(connection);
		}
	}

	protected void checkProductTableVersion(Connection connection)
		throws SQLException
	{
		if (!Utility.tableExists("PRODUCT_TABLE_VERSION", connection))
		{
			ProductTableVersion.createTable(connection);
		}
	}

	protected void checkMaintenance(Connection connection)
		throws SQLException
	{
		if (!Utility.tableExists("MAINTENANCE", connection))
		{
			Maintenance.createTable(connection);
		}
	}

	protected void checkLogin(Connection connection)
		throws SQLException
	{
		if (!Utility.tableExists("LOGIN", connection))
		{
			Login.createTable(connection);
		}
	}

	protected void checkStudentAdmin(Connection connection)
		throws SQLException
	{
		if (!Utility.tableExists("STUDENT_ADMIN", connection))
		{
			StudentAdmin.createTable(connection);
		}
	}

	protected void checkStudentProductFilter(Connection connection)
		throws SQLException
	{
		if (!Utility.tableExists("STUDENT_PRODUCT_FILTER", connection))
		{
			StudentProductFilter.createTable(connection);
		}
	}

	/**
	 * Returns a list of all the tablenames that are part of
	 * core functionality.
	 * @param connection Connection to the database
	 * @return Vector of tablenames
	 */
	public static synchronized Vector getTables(Connection connection)
	{
		// The list is built once and kept. Every caller gets the same Vector instance, so a change
		// made by one caller is seen by all.
		if (tables == null)
		{
			// An initial capacity of 8 holds the seven names without growing.
			tables = new Vector(8,1);
			tables.add("PRODUCT");
			tables.add("TABLE_VERSION");
			tables.add("PRODUCT_TABLE_VERSION");
			tables.add("MAINTENANCE");
			tables.add("LOGIN");
			tables.add("STUDENT_ADMIN");
			tables.add("STUDENT_PRODUCT_FILTER");
		}
		return tables;
	}

	/**
	 * Returns a list of all the tablenames that are part of
	 * core process support, but hold no persistent data.
	 * @param connection Connection to the database
	 * @return Vector of tablenames
	 */
	public static synchronized Vector getAuxTables(Connection connection)
	{
		// The list is built once and shared in the same way as getTables.
		if (auxTables == null)
		{
			auxTables = new Vector(1,1);
			auxTables.add("KEY_INTEGER");
		}
		return auxTables;
	}

}
