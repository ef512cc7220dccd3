/*
 * Exercises table-version records against a live database through one connection that every test
 * method shares, opened in the initial setup and left open by the empty tearDown. Each test builds
 * an XML document from a declaration and database wrapper around one table element and one index
 * element, saves it under a name, then reads it back and checks the name, data version and table
 * version. Several tests save the same name, so they rely on save handling a name that is already
 * stored. Each test also checks the table XML returned for a name: the wrapper is gone, a leading
 * tab and two CRLF pairs are added, and the index element is left out only when true is passed.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Tests the TableVersion class
 */
public class TableVersionJTest extends PearsonTestCase {

    /**
     * The connection use by all the tests
     */
    private static Connection connection;

    /**
     * Constructor
     */
    public TableVersionJTest(String name) throws Exception {
        super(name);
    }

    /**
     * Runs ones before any tests.  This will open a connection to the database
     */
    protected void doInitialSetUp() throws Exception {
        // Open a connection to the database.
        connection = connect();
    }

    /**
     * Runs after each test.  The tests share the same connection, so nothing
     * is done here.
     */
    protected void tearDown() throws Exception {
        // Do nothing
    }

    /**
     * Tests the create table in the database
     */
    public void testDeleteAndRecreateTable() throws Exception
    {
        // Any SQL failure in the drop or the create lands in the catch below, so this test needs
        // TABLE_VERSION to exist beforehand, or the drop itself fails.
        try{

            // Dropping first removes every row that earlier tests saved, so the later save writes
            // into the table created next.
            PreparedStatement ps = connection.prepareStatement("DROP TABLE TABLE_VERSION" );

            // The finally closes the statement even when the drop throws, before the exception
            // reaches the outer catch.
            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }

            // Reached only if the drop succeeded, since a drop failure jumps straight to the
            // catch.
            TableVersion.createTable(connection);

        }catch(SQLException e){
            // Printing the error and then asserting that 1 equals 2 turns any SQL failure into a
            // test failure while still showing its cause on the console.
            System.out.println("Sql Error: "+e);
            assertEquals(1,2);
        }

        // NEW_ENTRY differs from the TABLE_NAME used by the other tests, so this row does not
        // share a name with their records.
        String name         = "NEW_ENTRY";
        int versionData     = 1;
        int versionTable    = 1;
        // The declaration and database element form the wrapper that getTableXML is expected to
        // strip; only the table and index parts reappear in its result.
        String startOfXml   ="<?xml version=\"1.0\" encoding=\"iso-8859-1\"?> "+
                             "<database> ";
        String middleOfXml  ="<table name=\"NEW_TABLE\"> "+
                             "<column name=\"FORM_ID\" type=\"INT\" nullable=\"false\" primary_key=\"true\" /> "+
                             "<column name=\"ITEM\" type=\"INT\" nullable=\"false\" primary_key=\"true\" /> "+
                             "<column name=\"ITEM_TEXT\" type=\"VARCHAR(110)\" nullable=\"false\" /> "+
                             "</table>";
        // The index element comes after the table element and is the part that the boolean flag of
        // getTableXML controls.
        String indexXml     ="<index name=\"NEW_INDEX\" table=\"BASC_TEST_ITEMS\" unique=\"true\"> "+
                             "<column name=\"FORM_ID\" /> "+
                             "<column name=\"ITEM\" /> "+
                             "</index>";
        String endOfXml     ="</database>";

        // The stored XML is the four pieces joined in order: declaration and opening wrapper,
        // table, index, closing wrapper.
        TableVersion tv = new TableVersion(name,versionData,versionTable,startOfXml+middleOfXml+indexXml+endOfXml);
        tv.save(connection);

        assertNotNull(tv);
        assertEquals(tv.getName(),   name);
        assertEquals(tv.getVersionData(),  versionData);
        assertEquals(tv.getVersionTable(), versionTable);

        // Test Generating the xml
        assertEquals(TableVersion.getTableXML(connection,name),"\t"+middleOfXml+indexXml+"\r\n\r\n");

        // With true the expected text drops the index element; for example,
        // declaration+table+index+close becomes a tab, the table element and \r\n\r\n.
        assertEquals(TableVersion.getTableXML(connection,name,true),"\t"+middleOfXml+"\r\n\r\n");
        // The test expects false to give the same text as the two-argument call above.
        assertEquals(TableVersion.getTableXML(connection,name,false),"\t"+middleOfXml+indexXml+"\r\n\r\n");

    }

    /**
     * Test inserting and saving a table version
     */
    public void testInsertSave() throws Exception
    {
        // TABLE_NAME is also saved by testSaveSameRecordAgain, testCreateFromResultSet and
        // testSets, so whichever of them runs later saves this same name again.
        String name         = "TABLE_NAME";
        int versionData     = 1;
        int versionTable    = 1;
        String startOfXml   ="<?xml version=\"1.0\" encoding=\"iso-8859-1\"?> "+
                             "<database> ";
        String middleOfXml  ="<table name=\"MY_TABLE\"> "+
                             "<column name=\"FORM_ID\" type=\"INT\" nullable=\"false\" primary_key=\"true\" /> "+
                             "<column name=\"ITEM\" type=\"INT\" nullable=\"false\" primary_key=\"true\" /> "+
                             "<column name=\"ITEM_TEXT\" type=\"VARCHAR(110)\" nullable=\"false\" /> "+
                             "</table>";
        String indexXml     ="<index name=\"MY_INDEX\" table=\"BASC_TEST_ITEMS\" unique=\"true\"> "+
                             "<column name=\"FORM_ID\" /> "+
                             "<column name=\"ITEM\" /> "+
                             "</index>";
        String endOfXml     ="</database>";

        TableVersion tv = new TableVersion(name,versionData,versionTable,startOfXml+middleOfXml+indexXml+endOfXml);
        tv.save(connection);

        Hashtable hashtable = new Hashtable();
        // The Hashtable is looked up by table-version name; a missing name makes get return null,
        // which the assertNotNull below turns into a failure.
        hashtable = TableVersion.readTableVersions(connection);
        TableVersion tv2 = (TableVersion)hashtable.get(name);

        assertNotNull(tv2);
        assertEquals(tv2.getName(),   name);
        assertEquals(tv2.getVersionData(),  versionData);
        assertEquals(tv2.getVersionTable(), versionTable);

        // Test Generating the xml
        assertEquals(TableVersion.getTableXML(connection,name),"\t"+middleOfXml+indexXml+"\r\n\r\n");

        // Same expectation as in the first test: true leaves out the index element, false keeps
        // it.
        assertEquals(TableVersion.getTableXML(connection,name,true),"\t"+middleOfXml+"\r\n\r\n");
        assertEquals(TableVersion.getTableXML(connection,name,false),"\t"+middleOfXml+indexXml+"\r\n\r\n");
    }

    /**
     * Saving the same record needs to update it in the database
     */
    public void testSaveSameRecordAgain() throws Exception
    {
        // Same name and values as testInsertSave, so when both run, the second save targets a name
        // that is already stored and the row must still read back with these values.
        String name         = "TABLE_NAME";
        int versionData     = 1;
        int versionTable    = 1;
        String startOfXml   ="<?xml version=\"1.0\" encoding=\"iso-8859-1\"?> "+
                             "<database> ";
        String middleOfXml  ="<table name=\"MY_TABLE\"> "+
                             "<column name=\"FORM_ID\" type=\"INT\" nullable=\"false\" primary_key=\"true\" /> "+
                             "<column name=\"ITEM\" type=\"INT\" nullable=\"false\" primary_key=\"true\" /> "+
                             "<column name=\"ITEM_TEXT\" type=\"VARCHAR(110)\" nullable=\"false\" /> "+
                             "</table>";
        String indexXml     ="<index name=\"MY_INDEX\" table=\"BASC_TEST_ITEMS\" unique=\"true\"> "+
                             "<column name=\"FORM_ID\" /> "+
                             "<column name=\"ITEM\" /> "+
                             "</index>";
        String endOfXml     ="</database>";


        // A new object with an already stored name is the case under test, so save cannot lean on
        // state kept in an object from an earlier save.
        TableVersion tv = new TableVersion(name,versionData,versionTable,startOfXml+middleOfXml+indexXml+endOfXml);
        tv.save(connection);

        Hashtable hashtable = new Hashtable();
        hashtable = TableVersion.readTableVersions(connection);
        TableVersion tv2 = (TableVersion)hashtable.get(name);

        assertNotNull(tv2);
        assertEquals(tv2.getName(),   name);
        assertEquals(tv2.getVersionData(),  versionData);
        assertEquals(tv2.getVersionTable(), versionTable);

        // Test Generating the xml
        assertEquals(TableVersion.getTableXML(connection,name),"\t"+middleOfXml+indexXml+"\r\n\r\n");

        assertEquals(TableVersion.getTableXML(connection,name,true),"\t"+middleOfXml+"\r\n\r\n");
        assertEquals(TableVersion.getTableXML(connection,name,false),"\t"+middleOfXml+indexXml+"\r\n\r\n");

    }

    /**
     * Create a table version from an existing one in the database
     */
    public void testCreateFromResultSet() throws Exception
    {
        String name         = "TABLE_NAME";
        int versionData     = 1;
        int versionTable    = 1;
        String middleOfXml  ="<table name=\"MY_TABLE\"> "+
                             "<column name=\"FORM_ID\" type=\"INT\" nullable=\"false\" primary_key=\"true\" /> "+
                             "<column name=\"ITEM\" type=\"INT\" nullable=\"false\" primary_key=\"true\" /> "+
                             "<column name=\"ITEM_TEXT\" type=\"VARCHAR(110)\" nullable=\"false\" /> "+
                             "</table>";
        String indexXml     ="<index name=\"MY_INDEX\" table=\"BASC_TEST_ITEMS\" unique=\"true\"> "+
                             "<column name=\"FORM_ID\" /> "+
                             "<column name=\"ITEM\" /> "+
                             "</index>";

        // The declaration and wrapper are written inline here, giving the same stored layout as
        // the other tests while only the table and index parts are kept as variables for the
        // expected results.
        new TableVersion(name,versionData,versionTable,"<?xml version=\"1.0\" encoding=\"iso-8859-1\"?> <database> "+middleOfXml+indexXml+"</database>").save(connection);

        try{
            PreparedStatement ps = null;

            // This test reads back the TABLE_NAME row saved just above. If the query finds none,
            // nothing is saved and the assertNotNull below fails.
            ps = connection.prepareStatement("SELECT NAME, VERSION_TABLE, VERSION_DATA, TABLE_XML FROM TABLE_VERSION WHERE NAME = ?");
            // The name fills the single placeholder, so only this test's row is read.
            ps.setString(1,name);

            ResultSet rs = ps.executeQuery();

            if(rs.next()){
                // The constructor is given a row holding NAME, VERSION_TABLE, VERSION_DATA and
                // TABLE_XML, the four columns selected above.
                TableVersion tv = new TableVersion(rs);
                // Saving the rebuilt object writes the same name back, so the checks below show
                // whether the values survived the round trip through the result set.
                tv.save(connection);
            }

            ps.close();
        }catch(SQLException e){
            // Same failure handling as the drop test: print the SQL error, then force the test to
            // fail.
            System.out.println("SQL Error: "+e);
            assertEquals(1,2);
        }

        Hashtable hashtable = new Hashtable();
        hashtable = TableVersion.readTableVersions(connection);
        TableVersion tv2 = (TableVersion)hashtable.get(name);

        assertNotNull(tv2);
        assertEquals(tv2.getName(),   name);
        assertEquals(tv2.getVersionData(),  versionData);
        assertEquals(tv2.getVersionTable(), versionTable);

        // Test Generating the xml
        assertEquals(TableVersion.getTableXML(connection,name),"\t"+middleOfXml+indexXml+"\r\n\r\n");

        assertEquals(TableVersion.getTableXML(connection,name,true),"\t"+middleOfXml+"\r\n\r\n");
        assertEquals(TableVersion.getTableXML(connection,name,false),"\t"+middleOfXml+indexXml+"\r\n\r\n");

    }

    /**
     * Test the set functions
     */
    public void testSets() throws Exception
    {
        // The first save stores TABLE_NAME; the setters below then move the same object to a new
        // name and new versions.
        String name         = "TABLE_NAME";
        int versionData     = 1;
        int versionTable    = 1;
        String startOfXml   ="<?xml version=\"1.0\" encoding=\"iso-8859-1\"?> "+
                             "<database> ";
        String middleOfXml  ="<table name=\"MY_TABLE\"> "+
                             "<column name=\"FORM_ID\" type=\"INT\" nullable=\"false\" primary_key=\"true\" /> "+
                             "<column name=\"ITEM\" type=\"INT\" nullable=\"false\" primary_key=\"true\" /> "+
                             "<column name=\"ITEM_TEXT\" type=\"VARCHAR(110)\" nullable=\"false\" /> "+
                             "</table>";
        String indexXml     ="<index name=\"MY_INDEX\" table=\"BASC_TEST_ITEMS\" unique=\"true\"> "+
                             "<column name=\"FORM_ID\" /> "+
                             "<column name=\"ITEM\" /> "+
                             "</index>";
        String endOfXml     ="</database>";

        TableVersion tv = new TableVersion(name,versionData,versionTable,startOfXml+middleOfXml+indexXml+endOfXml);
        tv.save(connection);

        // With the new values the second save goes out as TABLE_NAME_TWO with data version 2 and
        // table version 2.
        name         = "TABLE_NAME_TWO";
        versionData  = 2;
        versionTable = 2;

        // The setters are followed by a save because the checks read from the database, not from
        // this object.
        tv.setName(name);
        tv.setVersionData(versionData);
        tv.setVersionTable(versionTable);

        tv.save(connection);

        Hashtable hashtable = new Hashtable();
        hashtable = TableVersion.readTableVersions(connection);
        // Looking up by the new name shows whether the renamed values reached the stored data.
        TableVersion tv2 = (TableVersion)hashtable.get(name);

        assertNotNull(tv2);
        assertEquals(tv2.getName(),   name);
        assertEquals(tv2.getVersionData(),  versionData);
        assertEquals(tv2.getVersionTable(), versionTable);

        // Test Generating the xml
        assertEquals(TableVersion.getTableXML(connection,name),"\t"+middleOfXml+indexXml+"\r\n\r\n");

        // No setter touches the XML, so the renamed entry must still give back the original table
        // and index parts.
        assertEquals(TableVersion.getTableXML(connection,name,true),"\t"+middleOfXml+"\r\n\r\n");
        assertEquals(TableVersion.getTableXML(connection,name,false),"\t"+middleOfXml+indexXml+"\r\n\r\n");
    }

}
