package com.qualario.assists.database.io;

import java.sql.ResultSet;
import java.sql.Timestamp;

import org.xml.sax.Attributes;

/**
 * Row objects hold the column values of one row of a database table, as read
 * from the database or from an exported xml file
 * (<code>&lt;row table="..."&gt;&lt;column name="..." value="..." /&gt;...&lt;/row&gt;</code>).
 */
public class Row extends ColumnList {
	/** the row table */
	protected String table;

	/**
	 * constructs an empty row of the given table
	 *
	 * @param table
	 *            the table name
	 */
	public Row(String table) throws IOException {
		if (table == null || table.trim().length() < 1)
			throw new IOException("Row: INVALID Row Table");
		this.table = table.trim().toUpperCase();
	}

	/**
	 * constructs an empty row from the attributes of a row element
	 *
	 * @param atts
	 *            a list of attributes
	 */
	public Row(Attributes atts) throws IOException {
		this(atts.getValue("table"));
	}

	/**
	 * get the row table
	 *
	 * @return the table name
	 */
	public String getTable() {
		return table;
	}

	/**
	 * take over the values of another row of the same table where this row
	 * has none; the values this row has are kept
	 *
	 * @param row
	 *            the other row
	 *
	 * @return true if and only if this row took over a value
	 */
	public boolean union(Row row) {
		boolean changed = false;
		Column[] cols = row.getColumns();
		for (int i = 0; i < cols.length; i++) {
			if (cols[i].getValue() == null)
				continue;
			Column col = getColumn(cols[i].getName());
			if (col == null)
				continue;
			if (col.getValue() == null) {
				col.setValue(cols[i].getValue());
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * get the XML representation of the row
	 *
	 * @param encoderType
	 *            the value encoder, or null for the columns' own
	 *
	 * @return the XML representation of the row
	 */
	public String getXML(String encoderType) throws IOException {
		StringBuffer buff = new StringBuffer(64 + columns.size() * 64);
		buff.append("\t<row table=\"").append(table).append("\">\r\n");
		for (int i = 0; i < columns.size(); i++) {
			String xml = ((Column) columns.get(i)).getRowXML(encoderType);
			if (xml != null)
				buff.append("\t\t").append(xml).append("\r\n");
		}
		buff.append("\t</row>\r\n");
		return buff.toString();
	}

	/**
	 * write the rows of a result set as xml
	 *
	 * @param tbl
	 *            the table the result set reads
	 * @param rs
	 *            the result set
	 * @param out
	 *            the destination
	 * @param encoderType
	 *            the value encoder
	 *
	 * @return the number of rows written
	 */
	public static int getRows(Table tbl, ResultSet rs, XMLOutputStream out, String encoderType) throws IOException {
		int n = 0;
		try {
			Column[] cols = tbl.getColumns();
			while (rs.next()) {
				Row row = new Row(tbl.getName());
				for (int i = 0; i < cols.length; i++) {
					Column col = new Column(cols[i]);
					String name = col.getName();
					if (col.getTypeId() == Column.DATETIME) {
						Timestamp ts = rs.getTimestamp(name);
						col.setValue(ts == null ? null : ts.toString());
					} else if (col.getTypeId() == Column.BLOB) {
						byte[] b = rs.getBytes(name);
						col.setValue(b == null ? null : Column.bytesToString(b));
					} else
						col.setValue(rs.getString(name));
					row.addColumn(col);
				}
				out.write(row.getXML(encoderType));
				n++;
			}
			rs.close();
		} catch (IOException ioe) {
			throw ioe;
		} catch (Exception e) {
			throw new IOException("Row.getRows: " + e.toString());
		} finally {
			try {
				rs.close();
			} catch (Exception ce) {
			}
		}
		return n;
	}
}
