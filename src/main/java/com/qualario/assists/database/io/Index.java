package com.qualario.assists.database.io;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Index objects define database table index information.
 */
public class Index {
	/** the default number of columns in the index */
	public static final int DEFAULT_NUMBER_COLUMNS = 5;

	/** the default unique value */
	public static final boolean UNIQUE_DEFAULT = false;

	/** the index name */
	protected String name;

	/** the index table */
	protected String table;

	/** the index uniqueness */
	protected boolean unique = UNIQUE_DEFAULT;

	/** the index columns */
	protected Vector columns;

	/**
	 * constucts an index from a attributes
	 *
	 * @param atts
	 *            a list of attributes
	 */
	public Index(Attributes atts) throws IOException {
		super();
		name = null;
		table = null;
		unique = false;
		columns = new Vector(DEFAULT_NUMBER_COLUMNS, DEFAULT_NUMBER_COLUMNS / 2);
		for (int i = 0; i < atts.getLength(); i++)
			setAttribute(atts.getQName(i), atts.getValue(i));
	}

	/**
	 * constucts an empty index
	 *
	 * @param name
	 *            the index name
	 * @param table
	 *            the index table
	 */
	public Index(String name, String table) throws IOException {
		super();
		columns = new Vector(DEFAULT_NUMBER_COLUMNS, DEFAULT_NUMBER_COLUMNS / 2);
		setName(name);
		setTable(table);
	}

	/**
	 * convenience method for adding a constructed column
	 *
	 * @param col
	 *            the column to add
	 */
	public void addColumn(Column col) {
		columns.add(col);
	}

	/**
	 * determine equality with another index
	 *
	 * @param indx
	 *            the index to compare
	 *
	 * @return true if and only if both indexes produce the same SQL
	 */
	public boolean equals(Index indx) throws IOException {
		return getSQL().equals(indx.getSQL());
	}

	/**
	 * get the reserved words in the index columns
	 * 
	 * @return the reserved words in the index columns
	 */
	public String getReservedWords() {
		String reserved = "";
		int len = columns.size();
		for (int i = 0; i < len; i++)
			reserved += ((Column) columns.get(i)).getReservedWords();
		if (reserved.length() > 0 || Database.isReserved(name))
			reserved = "Index Name: " + name + "  " + reserved;
		return reserved;
	}

	Column cols[] = null;

	/**
	 * get the index columns
	 *
	 * @return the index columns
	 */
	public Column[] getColumns() {
		if (cols == null || cols.length != columns.size()) {
			cols = new Column[columns.size()];
			columns.copyInto(cols);
		}
		return cols;
	}

	/**
	 * get the index name
	 *
	 * @return the index name
	 *
	 * @see #setName(java.lang.String)
	 */
	public String getName() {
		return name;
	}

	/**
	 * get the index table
	 *
	 * @return the index table
	 *
	 * @see #setTable(java.lang.String)
	 */
	public String getTable() {
		return table;
	}

	/**
	 * get the index uniqueness
	 *
	 * @return true if this is a unique index, false otherwise
	 *
	 * @see #setUnique(java.lang.String)
	 */
	public boolean isUnique() {
		return unique;
	}

	/**
	 * get the SQL representation of the index
	 *
	 * @return a SQL representation of the index
	 */
	public String getSQL() throws IOException {
		if (name == null || name.length() < 1)
			throw new IOException("Index.getSQL: INVALID Index Name");
		else if (table == null || table.length() < 1)
			throw new IOException("Index.getSQL: INVALID Index Table");
		else if (columns == null || columns.size() < 1)
			throw new IOException("Index.getSQL: NO Index Columns");

		// write the start tag and attributes
		int len = columns.size();
		StringBuffer buff = new StringBuffer(128 + len * 64);
		buff.append(unique ? "CREATE UNIQUE INDEX " : "CREATE INDEX ");
		buff.append(name).append(" ON ").append(table).append(" (");

		// write the columns of the index
		for (int i = 0; i < len; i++)
			buff.append(((Column) columns.get(i)).getName()).append(", ");
		buff.setLength(buff.length() - 2);

		// write the end of the column
		buff.append(")");

		return buff.toString();
	}

	/**
	 * get the XML representation of the index
	 *
	 * @return a XML representation of the index
	 */
	public String getXML() throws IOException {
		if (name == null || name.length() < 1)
			throw new IOException("Index.getXML: INVALID Index Name");
		else if (table == null || table.length() < 1)
			throw new IOException("Index.getXML: INVALID Index Table");
		else if (columns == null || columns.size() < 1)
			throw new IOException("Index.getXML: NO Index Columns");

		// write the start tag and attributes
		int len = columns.size();
		StringBuffer buff = new StringBuffer(256 + len * 128);
		buff.append("\t<index name=\"").append(name).append("\" table=\"").append(table).append("\"");
		if (unique)
			buff.append(" unique=\"").append(unique).append("\"");
		buff.append(">\r\n");

		// write the columns of the index
		for (int i = 0; i < len; i++)
			buff.append("\t\t").append(((Column) columns.get(i)).getXML(null)).append("\r\n");

		// write the end of the column
		buff.append("\t</index>\r\n");

		return buff.toString();
	}

	/**
	 * set index attributes
	 *
	 * @param name
	 *            the attribute name
	 * @param value
	 *            the attribute value
	 *
	 * @exception IOException
	 *                if the attribute has not been defined
	 */
	public void setAttribute(String name, String value) throws IOException {
		if (name == null || value == null)
			throw new IOException("Index.setAttribute: NULL Index Attribute: " + name + "=" + value);
		name = name.trim().toUpperCase();
		if ("NAME".equals(name))
			setName(value);
		else if ("TABLE".equals(name))
			setTable(value);
		else if ("UNIQUE".equals(name))
			setUnique(value);
		else
			throw new IOException("Index.setAttribute: Undefined Index Attribute: " + name);
	}

	/**
	 * set the index name
	 *
	 * @param value
	 *            the index name
	 *
	 * @see #getName
	 */
	public void setName(String value) throws IOException {
		if (value == null || value.trim().length() < 1)
			throw new IOException("Index.setName: INVALID Index Name");
		name = value.trim().toUpperCase();
	}

	/**
	 * set the index table
	 *
	 * @param value
	 *            the index table
	 *
	 * @see #getTable
	 */
	public void setTable(String value) throws IOException {
		if (value == null || value.trim().length() < 1)
			throw new IOException("Index.setTable: INVALID Index Table");
		table = value.trim().toUpperCase();
	}

	/**
	 * set the index uniqueness
	 *
	 * @param value
	 *            the index uniqueness
	 *
	 * @see #isUnique()
	 */
	public void setUnique(String value) {
		if (value == null)
			unique = UNIQUE_DEFAULT;
		else
			setUnique(value.trim().toUpperCase().equals("TRUE"));
	}

	/**
	 * set the index uniqueness
	 *
	 * @param value
	 *            the index uniqueness
	 *
	 * @see #isUnique()
	 */
	public void setUnique(boolean value) {
		unique = value;
	}
}
