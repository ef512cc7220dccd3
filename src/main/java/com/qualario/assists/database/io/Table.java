package com.qualario.assists.database.io;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Table objects define a database table: its columns, its indexes and the
 * references its columns make to other tables.
 */
public class Table extends ColumnList {
	/** the default number of columns in the table */
	public static final int DEFAULT_NUMBER_COLUMNS = 16;

	/** the table name */
	protected String name;

	/** the table indexes (the primary key is kept on the columns) */
	protected Vector indexes = new Vector(Database.DEFAULT_NUMBER_INDEXES, 1);

	/** the name of an auto increment primary key column, or null */
	protected String autoIncPrimaryKey = null;

	/**
	 * constructs an empty table
	 *
	 * @param name
	 *            the table name
	 */
	public Table(String name) throws IOException {
		setName(name);
	}

	/**
	 * constructs a table from the attributes of a table element
	 *
	 * @param atts
	 *            a list of attributes
	 */
	public Table(Attributes atts) throws IOException {
		for (int i = 0; i < atts.getLength(); i++) {
			if (!"NAME".equals(atts.getQName(i).trim().toUpperCase()))
				throw new IOException("Table: Undefined Table Attribute: " + atts.getQName(i));
			setName(atts.getValue(i));
		}
	}

	/**
	 * create a table from its xml definition: a <code>table</code> element with
	 * its <code>column</code> elements, optionally followed by the
	 * <code>index</code> elements of the table
	 *
	 * @param xml
	 *            the xml definition
	 *
	 * @return the table
	 */
	public static Table createTable(String xml) throws IOException {
		if (xml == null)
			throw new IOException("Table.createTable: NULL xml");
		// the definition may hold several elements, so it is parsed inside a root element
		String s = xml.trim();
		if (s.startsWith("<?"))
			s = s.substring(s.indexOf("?>") + 2);
		final Table[] tbl = new Table[1];
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<tables>" + s + "</tables>")),
					new DefaultHandler() {
						Index index = null;

						public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
							try {
								if ("table".equalsIgnoreCase(qName)) {
									if (tbl[0] != null)
										throw new IOException("more than one table");
									tbl[0] = new Table(atts);
								} else if ("index".equalsIgnoreCase(qName))
									index = new Index(atts);
								else if ("column".equalsIgnoreCase(qName)) {
									if (index != null)
										index.addColumn(new Column(atts));
									else if (tbl[0] != null)
										tbl[0].addColumn(new Column(atts));
									else
										throw new IOException("column outside of a table");
								}
							} catch (IOException e) {
								throw new SAXException(e.getMessage());
							}
						}

						public void endElement(String uri, String localName, String qName) {
							if ("index".equalsIgnoreCase(qName) && index != null) {
								tbl[0].addIndex(index);
								index = null;
							}
						}
					});
		} catch (Exception e) {
			throw new IOException("Table.createTable: " + e.getMessage());
		}
		if (tbl[0] == null)
			throw new IOException("Table.createTable: NO table element");
		return tbl[0];
	}

	/**
	 * convenience method for adding a constructed index of this table
	 *
	 * @param index
	 *            the index to add
	 */
	public void addIndex(Index index) {
		indexes.add(index);
	}

	/**
	 * get the table indexes
	 *
	 * @return the table indexes
	 */
	public Index[] getIndexes() {
		Index[] ix = new Index[indexes.size()];
		indexes.copyInto(ix);
		return ix;
	}

	/**
	 * mark a column as the auto increment primary key of the table
	 *
	 * @param colName
	 *            the column name
	 */
	public void setAutoIncPrimaryKey(String colName) {
		autoIncPrimaryKey = colName;
		Column col = getColumn(colName);
		if (col != null)
			col.setPrimary_key(true);
	}

	/**
	 * get the references the table columns make to other tables
	 *
	 * @return the references
	 */
	public Reference[] getReferences() throws IOException {
		Vector refs = new Vector(3, 3);
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			if (col.getReference() != null)
				refs.add(new Reference(col));
		}
		Reference[] r = new Reference[refs.size()];
		refs.copyInto(r);
		return r;
	}

	/**
	 * determine equality with another table: the same name and the same columns
	 * with the same types and primary key (an auto increment integer counts as
	 * an integer)
	 *
	 * @param tbl
	 *            the table to compare
	 * @param honorNullable
	 *            when true, the columns must also agree on being nullable
	 * @param honorReferences
	 *            when true, the columns must also agree on their references
	 * @param honorIndexes
	 *            when true, both tables must have the same indexes
	 *
	 * @return true if and only if the tables are equal
	 */
	public boolean equals(Table tbl, boolean honorNullable, boolean honorReferences, boolean honorIndexes) throws IOException {
		if (tbl == null || !name.equals(tbl.getName()) || columns.size() != tbl.getColumns().length)
			return false;
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			Column other = tbl.getColumn(col.getName());
			if (other == null || col.isPrimaryKey() != other.isPrimaryKey())
				return false;
			String type = col.getType(), otherType = other.getType();
			if (col.getTypeId() == Column.INT_AUTOINCREMENT)
				type = "INT";
			if (other.getTypeId() == Column.INT_AUTOINCREMENT)
				otherType = "INT";
			if (type == null ? otherType != null : !type.equals(otherType))
				return false;
			if (honorNullable && col.isNullable() != other.isNullable())
				return false;
			if (honorReferences && (col.getReference() == null ? other.getReference() != null
					: !col.getReference().equalsIgnoreCase(other.getReference())))
				return false;
		}
		if (honorIndexes) {
			Index[] ix = tbl.getIndexes();
			if (ix.length != indexes.size())
				return false;
			for (int i = 0; i < ix.length; i++) {
				boolean found = false;
				for (int j = 0; j < indexes.size() && !found; j++)
					found = ((Index) indexes.get(j)).equals(ix[i]);
				if (!found)
					return false;
			}
		}
		return true;
	}

	/**
	 * get the reserved words in the table
	 *
	 * @return the reserved words in the table name and its columns
	 */
	public String getReservedWords() {
		String reserved = "";
		for (int i = 0; i < columns.size(); i++)
			reserved += ((Column) columns.get(i)).getReservedWords();
		if (reserved.length() > 0 || Database.isReserved(name))
			reserved = "Table Name: " + name + "  " + reserved;
		return reserved;
	}

	/**
	 * get the table name
	 *
	 * @return the table name
	 */
	public String getName() {
		return name;
	}

	/**
	 * set the table name
	 *
	 * @param value
	 *            the table name
	 */
	public void setName(String value) throws IOException {
		if (value == null || value.trim().length() < 1)
			throw new IOException("Table.setName: INVALID Table Name");
		name = value.trim().toUpperCase();
	}

	/**
	 * get the SQL creating the table (its indexes are created separately)
	 *
	 * @param honorReferences
	 *            when true, the column references are written as foreign keys
	 *
	 * @return the SQL creating the table
	 */
	public String getSQL(boolean honorReferences) throws IOException {
		if (columns.size() < 1)
			throw new IOException("Table.getSQL: NO Table Columns: " + name);
		StringBuffer buff = new StringBuffer(64 + columns.size() * 64);
		StringBuffer keys = new StringBuffer(64);
		buff.append("CREATE TABLE ").append(name).append(" (");
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			buff.append(col.getSQL()).append(", ");
			if (col.isPrimaryKey())
				keys.append(col.getName()).append(", ");
		}
		if (keys.length() > 0) {
			keys.setLength(keys.length() - 2);
			buff.append("PRIMARY KEY(").append(keys).append("), ");
		}
		if (honorReferences) {
			Reference[] refs = getReferences();
			for (int i = 0; i < refs.length; i++)
				buff.append("FOREIGN KEY(").append(refs[i].getColumn()).append(") REFERENCES ").append(refs[i].getTableRef())
						.append("(").append(refs[i].getColumnRef()).append("), ");
		}
		buff.setLength(buff.length() - 2);
		buff.append(")");
		return buff.toString();
	}

	/**
	 * get the XML definition of the table (its indexes are written separately)
	 *
	 * @param encoder
	 *            the <code>Encoder</code> for the column default values, or
	 *            null for the columns' own encoders
	 *
	 * @return the XML definition of the table
	 */
	public String getXML(Encoder encoder) throws IOException {
		StringBuffer buff = new StringBuffer(64 + columns.size() * 128);
		buff.append("\t<table name=\"").append(name).append("\">\r\n");
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			if (encoder != null)
				col.setEncodeType(encoder.type());
			buff.append("\t\t").append(col.getDefinitionXML()).append("\r\n");
		}
		buff.append("\t</table>\r\n");
		return buff.toString();
	}
}
