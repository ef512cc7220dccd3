package com.qualario.assists.database.io;

/** 
 * DuplicateRow provides a single method for indicating the row previously
 * reference should be retained.
 * 
 *
 */
public interface DuplicateRow {

/** 
 * given two rows which collide on a unique key, this will resolve which row is
 * the one to be saved to the database
 * @param oldRow the row in the database which will give conflict
 * @param newRow the row to be inserted into the database
 * @return the row to save to the database
 * @throws IOException
 */
	public Row resolveDuplicate(Row oldRow, Row newRow)
		throws IOException;

}
