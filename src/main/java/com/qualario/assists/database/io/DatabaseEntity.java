package com.qualario.assists.database.io;

/**
 * DatabaseEntity objects are database objects (<code>Table</code> or
 * <code>Index</code>).
 *
 *
 */
interface DatabaseEntity {

	/**
	 * gets the name of this entity
	 * 
	 * @return the name of this entity
	 */
	public String getName();

	/**
	 * gets the SQL representation of this entity
	 * 
	 * @return a SQL representation of this entity
	 */
	public String getSQL() throws IOException;

	/**
	 * get the XML data for output to a database
	 * 
	 * @param encoder
	 *            the <code>Encoder</code> to apply
	 * 
	 * @return the xml <code>String</code> representation of this object
	 * @exception IOException
	 *                if there is a problem with the xml data
	 *
	 * @see Encoder
	 */
	public String getXML(Encoder encoder) throws IOException;
}
