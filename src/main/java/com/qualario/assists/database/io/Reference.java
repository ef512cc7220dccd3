package com.qualario.assists.database.io;

/**
 * Reference objects define references between database tables.
 *
 */
public class Reference {
	/** the column name of the reference */
	protected String column;

	/** the column reference table */
	protected String tableRef;

	/** the column reference */
	protected String columnRef;

	/**
	 * constructs a reference from a given column
	 *
	 * @param col
	 *            a column with a reference on the form table/column
	 */
	public Reference(Column col) throws IOException {
		super();
		String ref = col.getReference();
		int i = ref.indexOf('/');
		if (i < 1)
			throw new IOException("Reference: INVALID Reference: " + ref);
		column = col.getName().trim().toUpperCase();
		tableRef = ref.substring(0, i).trim().toUpperCase();
		columnRef = ref.substring(++i).trim().toUpperCase();
	}

	/**
	 * convenience method for getting the column name
	 */
	public String getColumn() {
		return column;
	}

	/**
	 * convenience method for getting the reference table name
	 */
	public String getTableRef() {
		return tableRef;
	}

	/**
	 * convenience method for getting the reference column name
	 */
	public String getColumnRef() {
		return columnRef;
	}

	/**
	 * get a string representation of this reference
	 */
	@Override
	public String toString() {
		return "column=" + column + ", tableRef=" + tableRef + ", columnRef=" + columnRef;
	}
}
