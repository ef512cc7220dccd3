/*
 * Checks TabbedImporter end to end: a tab file is loaded into TABLE_VERSION through the shared
 * connection, and then three rows are read back by NAME and checked column by column. The
 * connection is opened in doInitialSetUp before the test runs, and the import must commit before
 * the queries can see its rows.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TabbedImporterJTest extends PearsonTestCase {
	/**
	 * Static so the connection opened in doInitialSetUp is reused by the test method.
	 */
	private static java.sql.Connection connection = null;
	public TabbedImporterJTest(String arg0) throws Exception {
		super(arg0);
	}

	@Override
	protected void doInitialSetUp() throws Exception {
		connection = connect();
	}

	@Override
	protected void tearDown() throws Exception {
		
	}
	
	/**
	 * This tests reading with a tabbed importer.
	 * A tabbed file for the TABLE_VERSION table is imported.
	 * The import of the data rows is then verified.
	 */
	public void testInsertFromFile () throws Exception {
		
		// Any Exception from opening the file, importing or querying is printed, then turned into
		// a test failure by assertEquals(1,2).
		try {
			// A relative path, so it resolves against the working directory the tests run from.
			String fileName = "AssistsProject/testdatabase/TABLE_VERSION.tab"; 
			File tmpFile = new File(fileName);
			FileInputStream fis = new FileInputStream(tmpFile);
			TabbedImporter ti = null;
			try {
				// getTabbedImporter reads the first line and accepts only version=1; importData
				// then reads the statement line and every data row, and commits.
				ti = TabbedImporter.getTabbedImporter(fis);
				assertNotNull(ti);
				ti.importData (connection);
				assertNotNull(ti);
			} finally {
				// Runs in finally so the stream is closed even when the import throws.
				fis.close();
			}
			// now check to see data is in database.
			PreparedStatement ps = null;
			Connection myConnection = connection;
			// One statement serves all three lookups; only the NAME parameter changes between
			// executions.
			ps = myConnection.prepareStatement("SELECT NAME, VERSION_TABLE, VERSION_DATA, TABLE_XML"+
			" FROM TABLE_VERSION WHERE NAME = ?");
			ps.setString(1, "TABBED_TEST_ONE");
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				assertEquals (rs.getString("NAME"), "TABBED_TEST_ONE");
				assertEquals (rs.getInt("VERSION_TABLE"), 1);
				assertEquals (rs.getInt("VERSION_DATA"), 1);
				// Each expected value must match the matching row of the imported tab file.
				assertEquals (rs.getString("TABLE_XML"), "one");
			} else {
				System.out.println("Tabbed Importer TABBED_TEST_ONE did not return a result set");
				assertEquals(1,2);
			}
			ps.setString(1, "TABBED_TEST_TWO");
			ResultSet rs2 = ps.executeQuery();
			if (rs2.next()) {
				assertEquals (rs2.getString("NAME"), "TABBED_TEST_TWO");
				assertEquals (rs2.getInt("VERSION_TABLE"), 2);
				assertEquals (rs2.getInt("VERSION_DATA"), 2);
				assertEquals (rs2.getString("TABLE_XML"),"two");
			} else {
				System.out.println("Tabbed Importer TABBED_TEST_TWO did not return a result set");
				assertEquals(1,2);
			}
			ps.setString(1, "TABBED_TEST_THREE");
			ResultSet rs3 = ps.executeQuery();
			if (rs3.next()) {
				assertEquals (rs3.getString("NAME"), "TABBED_TEST_THREE");
				assertEquals (rs3.getInt("VERSION_TABLE"), 3);
				assertEquals (rs3.getInt("VERSION_DATA"), 3);
				assertEquals (rs3.getString("TABLE_XML"), "three");
			} else {
				System.out.println("Tabbed Importer TABBED_TEST_THREE did not return a result set");
				assertEquals(1,2);
			}
			ps.close();

		} catch (Exception e) {
			System.out.println("Tabbed Importer error: " + e);
			assertEquals(1,2);
		}
	}
}
