package com.qualario.assists.database.io;

import java.util.Vector;

/**
 * ColumnList objects hold columns in order and find them by name; a table
 * keeps its column definitions so, a row its column values.
 */
public class ColumnList {
	/** the columns */
	protected Vector columns = new Vector(Table.DEFAULT_NUMBER_COLUMNS, Table.DEFAULT_NUMBER_COLUMNS / 2);

	/**
	 * convenience method for adding a column
	 *
	 * @param col
	 *            the column to add
	 */
	public void addColumn(Column col) {
		columns.add(col);
	}

	/**
	 * get the columns
	 *
	 * @return the columns
	 */
	public Column[] getColumns() {
		Column[] cols = new Column[columns.size()];
		columns.copyInto(cols);
		return cols;
	}

	/**
	 * get the column of the given name
	 *
	 * @param name
	 *            the column name
	 *
	 * @return the column or null if there is no such column
	 */
	public Column getColumn(String name) {
		if (name == null)
			return null;
		name = name.trim().toUpperCase();
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			if (name.equals(col.getName()))
				return col;
		}
		return null;
	}
}
