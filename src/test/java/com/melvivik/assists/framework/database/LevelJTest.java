/*
 * Tests Level persistence against a live database: saving a new level built with id -1, loading it
 * by id or by name, updating it, listing all levels, and cutting long names. doInitialSetUp opens
 * the connection and stores it in a static field that every test uses. Each test writes rows with
 * its own names and leaves them in place, so rows build up in the database.
 */
package com.melvivik.assists.framework.database;

import com.melvivik.PearsonTestCase;

import java.sql.Connection;

public class LevelJTest extends PearsonTestCase {
	private static Connection connection;
	
	public LevelJTest(String arg0) throws Exception  {
		super(arg0);
	}
	
	protected void doInitialSetUp() throws Exception {
		connection = connect();
	}

	protected void tearDown() throws Exception {
		// clean up if necessary - remember to close connection
	}

    public void testInsertSave() throws Exception {

        String name = "MySchool";
        int rank = 4;
        // The test then loads the level by l.getId(), so it relies on save replacing the -1 with
        // the id of the stored row.
        Level l = new Level(-1, name, rank);
        l.save(connection);

        Level l2 = Level.getLevel(connection, l.getId());

        assertNotNull(l2);
        assertEquals(l2.getId(), l.getId());
        assertEquals(l2.getName(), name);
        assertEquals(l2.getRank(), rank);
    }

    public void testInsertAndUpdate() throws Exception {

        String name = "UpdateSave";
        int rank = 5;
        Level level = new Level(-1, name, rank);
        level.save(connection);

        // The id check below passes only if this lookup by name returns the row just saved.
        Level level2 = Level.findLevel(connection, name);

        int rank2 = 6;
        String name2 = "NewName";
        level2.setRank(rank2);
        level2.setName(name2);
        // level2 already has an id, so this save is expected to update that row rather than insert
        // a new one.
        level2.save(connection);

        // These asserts read level2 itself after its save. Apart from the id, they confirm the
        // values given to the setters.
        assertNotNull(level2);
        assertEquals(level2.getId(), level.getId());
        assertEquals(level2.getName(), name2);
        assertEquals(level2.getRank(), rank2);
    }

    public void testGetLevel() throws Exception {

        String name = "GetLevel";
        int rank = 7;
        Level level = new Level(-1, name, rank);
        level.save(connection);

        Level level2 = Level.getLevel(connection, level.getId());

        int rank2 = 8;
        String name2 = "NewName3";
        level2.setRank(rank2);
        level2.setName(name2);
        level2.save(connection);

        assertNotNull(level2);
        assertEquals(level2.getId(), level.getId());
        assertEquals(level2.getName(), name2);
        assertEquals(level2.getRank(), rank2);
    }

    public void testGetLevels() throws Exception {

        String name = "GetLevels";
        int rank = 9;
        Level level = new Level(-1, name, rank);
        level.save(connection);

        int rank2 = 10;
        String name2 = "GetLevels2";
        Level level2 = new Level(-1, name2, rank2);
        level2.save(connection);

        Level levels[] = Level.getLevels(connection);
        assertNotNull(levels);
        // Passes only when the number of levels equals the newest id. For example, ids 1 to 10
        // give a length of 10, with level2 holding id 10.
        assertTrue(levels.length == level2.getId());
    }

    public void testLongName() throws Exception {

        // Name is longer than 64 characters.
        String name = "Lets see what should I type here that might be over sixty four characters long.";
        int rank = 11;
        Level l = new Level(-1, name, rank);

        //This makes sure that the trim works.
        l.save(connection);
        // The name is longer than 64 characters, so it is expected to come back as its first 64
        // characters.
        Level l2 = Level.getLevel(connection, l.getId());

        assertNotNull(l2);
        assertEquals(l2.getId(), l.getId());
        assertEquals(l2.getName(), name.substring(0,64));
        assertEquals(l2.getRank(), rank);

    }
}
