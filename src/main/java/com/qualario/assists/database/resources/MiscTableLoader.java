package com.qualario.assists.database.resources;

import java.sql.Connection;

/**
 * Loads the tables of a resource database that have no data file of their own. It runs after
 * every listed table is loaded, on the same connection, and commits its own work.
 */
public abstract class MiscTableLoader
{
	public abstract void performDatabaseOperation(Connection connection);
}
