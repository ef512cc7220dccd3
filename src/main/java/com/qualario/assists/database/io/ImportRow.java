package com.qualario.assists.database.io;

/**
 * ImportRow provides methods for intercepting the data after building it and
 * before insertion.
 * 
 *
 */
public interface ImportRow {

	/**
	 * intercept a newly built row before any data formatting occurs. This can be
	 * used to set a timestamp, a foreign index, or any other information which
	 * needs access to the row as a whole
	 * 
	 * @param row
	 *            the row of data 
	 * 
	 * @return the row to save to the database. This can be a new object which
	 *         simply represents the row being imported. If null is returned,
	 *         then the import for this row should be aborted.
	 */
	public Row interceptRaw(Row row);

	/**
	 * intercept a newly built row right before insertion. This provides access
	 * to the meta data and all data columns must be valid.
	 * 
	 * @param row
	 *            the row of data 
	 * 
	 * @return the row to save to the database. This can be a new object which
	 *         simply represents the row being imported. If null is returned,
	 *         then the import for this row should be aborted.
	 */
	public Row interceptBeforeInsert(Row row);
}
