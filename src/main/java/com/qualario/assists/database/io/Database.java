package com.qualario.assists.database.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import org.ldbc.parser.Translator;

/**
 * Database contains objects describing the database tables, indexes, and
 * references. This class presently allows a rather "one-way" use in that it is
 * intended for getting database information for output. When used with a <code
 * >DatabaseReader</code> on an existing database, you will need the original
 * schema informationas an XML deployment descriptor in order to verify column
 * types once the input schema has been constructed.
 */
public class Database {
	/** the default initial capacity of the tables <code>Vector</code> */
	public static final int DEFAULT_NUMBER_TABLES = 20;

	/** the default initial capacity of the indexes <code>Vector</code> */
	public static final int DEFAULT_NUMBER_INDEXES = 5;

	/** an index into column data returned by metaData.getTables(...) query */
	public static final int RESULT_TABLE = 3;

	/**
	 * an index into the foreign key (<code>PKTABLE_NAME</code>) column data
	 * returned by metaData.getImportedKeys(...) query
	 */
	public static final int PKTABLE_NAME = 3;

	// result types
	/** an index into column data returned by metaData.getColumns(...) query */
	public static final int RESULT_NAME = 4;

	/**
	 * an index into the foreign key (<code>PKCOLUMN_NAME</code>) column data
	 * returned by metaData.getImportedKeys(...) query
	 */
	public static final int PKCOLUMN_NAME = 4;

	/**
	 * an index into the index column (<code>NON_UNIQUE</code>) data returned by
	 * metaData.getIndexInfo query
	 */
	public static final int INDEX_UNIQUE = 4;

	/**
	 * an index into the (primary) key column (<code>KEY_SEQ</code>) data
	 * returned by metaData.getPrimaryKeys() query
	 */
	public static final int KEY_SEQ = 5;

	/** an index into column data returned by metaData.getColumns(...) query */
	public static final int RESULT_TYPE = 6;

	/**
	 * an index into the index column (<code>INDEX_NAME</code>) data returned by
	 * metaData.getIndexInfo query
	 */
	public static final int INDEX_NAME = RESULT_TYPE;

	/** an index into column data returned by metaData.getColumns(...) query */
	public static final int RESULT_LENGTH = 7;

	/** an index into column data returned by metaData.getImportedKeys(...) */
	public static final int FKCOLUMN_NAME = 8;

	/**
	 * an index into the index column (<code>COLUMN_NAME</code>) data returned by
	 * metaData.getIndexInfo query
	 */
	public static final int INDEX_COLUMN = 9;

	/** an index into column data returned by metaData.getColumns(...) query */
	public static final int RESULT_DIGITS = 9;

	/** an index into column data returned by metaData.getColumns(...) query */
	public static final int RESULT_NULLABLE = RESULT_DIGITS + 2;

	/** an index into column data returned by metaData.getColumns(...) query */
	public static final int RESULT_POSITION = RESULT_NULLABLE + 6;

	/** the vector of tables */
	protected Vector tables = null;

	/** the vector of indexes */
	protected Vector indexes = null;

	/** current database connection */
	protected Connection connection = null;

	/** for reserved words */
	protected static HashMap keyWords = null;

	static {
		String k = Translator.getKeywords();
		String[] kws = k.split(",");
		int len = kws.length;
		keyWords = new HashMap(len + 7, 1f);
		for (int i = 0; i < len; i++)
			keyWords.put(kws[i], new Integer(1));
	}

	public static boolean isReserved(String word) {
		return word != null && keyWords.containsKey(word);
	}

	/** construct a database with the given connection */
	public Database(Connection con) throws IOException {
		this(con, null);

	}

	/**
	 * construct a database with the given connection and xml files
	 *
	 * @param con
	 *            connection
	 * @param xmls
	 *            a list of the xml files
	 */
	public Database(Connection con, String[] xmls) throws IOException {
		try {
			// get the database MetaData
			connection = con;
			DatabaseMetaData metaData = con.getMetaData();

			// get the database tables
			String[] tablesNames = getTables(metaData);
			int len = tablesNames.length;
			tables = new Vector(len, len);
			indexes = new Vector(len, len);
			for (int i = 0; i < len; i++) {
				String tableName = tablesNames[i];

				// get the table
				Table tbl = new Table(tableName);
				Column[] cols = getColumns(metaData, tableName);
				for (int j = 0; j < cols.length; j++)
					tbl.addColumn(cols[j]);
				addTable(tbl);

				// get the table indexes
				Index[] ix = getIndexes(metaData, tableName);
				for (int j = 0; j < ix.length; j++) {
					addIndex(ix[j]);
				}
			}

			// make sure default values are in place
			if (xmls != null && xmls.length > 0) {
				for (int i = 0; i < xmls.length; i++) {
					Table xmlTbl = Table.createTable(xmls[i]);
					Table dbTbl = getTable(xmlTbl.getName());
					if (dbTbl == null)
						throw new Exception("xml table not found in database: " + xmlTbl.getName());
					if (!dbTbl.equals(xmlTbl, false, false, false)) {
						System.err.println("xml table not compatible with database table: " + xmlTbl.getName());
						System.err.println("Database Table: " + dbTbl.getSQL(false).replaceAll(" NOT NULL", ""));
						System.err.println("XML Table: " + xmlTbl.getSQL(false).replaceAll(" NOT NULL", ""));
						try {

							throw new Exception("dummy");
						} catch (Exception dummy) {
							dummy.printStackTrace();
							throw new Exception("xml table not compatible with database table: " + xmlTbl.getName());
						}
					}
					Column[] cols = xmlTbl.getColumns();
					for (int j = 0; j < cols.length; j++) {
						Column col = cols[j];
						if (col.getDefaultValue() != null)
							dbTbl.getColumn(col.getName()).setDefaultValue(col.getDefaultValue());
					}
				}
			}
		} catch (Exception e) {
			throw new IOException("Database: " + e.toString());
		}
	}

	/**
	 * convenience method for adding a constructed table. This will also update
	 * the internal <code>HashMap</code> of tables, if it has been built, so the
	 * table will be available as soon as this method returns.
	 *
	 * @param table
	 *            the table to add
	 */
	protected void addTable(Table table) {
		if (table == null)
			throw new NullPointerException("Table cannot be null.");
		tables.add(table);
		if (tableMap != null)
			tableMap.put(table.getName(), table);
	}

	/**
	 * convenience method for adding a constructed index. The table indexed by the
	 * index must already have been defined.
	 *
	 * @param index
	 *            the index to add
	 */
	protected void addIndex(Index index) {
		if (index == null)
			throw new NullPointerException("Index cannot be null.");
		Table table = getTable(index.getTable());
		if (index.getName().equals("PRIMARY_KEY")) {
			// if this is the primary key, then update the table
			Column[] indexCols = index.getColumns(); // for getting the
														// columns in
													// the primary key
			Column[] tableCols = table.getColumns(); // for getting all
														// the table
													// columns
			int indxColsLen = indexCols.length;
			for (int c = 0; c < indxColsLen; c++) {
				Column col = indexCols[c];
				for (int tc = 0; tc < tableCols.length; tc++) {
					Column tblCol = tableCols[tc];
					if (col.getName().equals(tblCol.getName())) {
						tblCol.setPrimary_key(true);
						if (indxColsLen == 1 && tblCol.type_id == Column.INT_AUTOINCREMENT)
							table.setAutoIncPrimaryKey(tblCol.getName());
						break;
					}
				}
			}
		} else {
			// otherwise, treat it as a normal index
			indexes.add(index);
			if (indexMap != null)
				indexMap.put(index.getTable() + "_" + index.getName(), index);
			table.addIndex(index);
		}
	}


	private static boolean mergeClicked = false;


	public static void mergeImportClicked()
	{
	 mergeClicked = true;
	}

	public static void mergeImportClickedFinished()
	{
	 mergeClicked = false;
	}


	/**
	 * get the defined indexes of the given table
	 *
	 * @param metaData
	 *            the database metadata
	 * @param name
	 *            the table name
	 *
	 * @return the table indexes
	 */
	protected Index[] getIndexes(DatabaseMetaData metaData, String name) throws IOException {
		Index[] indx = null;
		try {
			name = name.replaceAll("_", "\\_");
			Vector indxs = new Vector(DEFAULT_NUMBER_INDEXES, DEFAULT_NUMBER_INDEXES / 2);
			if (tableExists(metaData, name)) {
				// get the table index info
				ResultSet rs = metaData.getIndexInfo(null, null, name, false, false);
				try {

				// add the indexes
				Index ix = null;
				boolean merge = false;
				if (mergeClicked)
				{
				    merge = true;
				}
				while (rs.next()) {
					if (rs.getString(RESULT_TABLE).equals(name)) {
						String indexName = rs.getString(INDEX_NAME);
						if (indexName == null)
							continue;
						indexName = indexName.trim().toUpperCase();

						if (!indexName.startsWith("SYS_")) { // distinguish between
																					// constraints
																				// and indexes
							// if new index, add the index collected thus far and
							// start a new index
							boolean newIndex = (ix == null) ? true : !indexName.equals(ix.getName());
							if (newIndex && ix != null)
								indxs.add(ix);
							if (newIndex) {
								ix = new Index(indexName, name);
								ix.setUnique(!rs.getBoolean(INDEX_UNIQUE));
							}
							Column col = null;
							// during a merge import the column is built with the table metadata
							if (merge)
							{
							  col = new Column(rs.getString(INDEX_COLUMN),name,metaData);
                                                        }else
							  col = new Column(rs.getString(INDEX_COLUMN));
							

						  ix.addColumn(col);
						}
					}
				}

				// add the last index and close the result set
				if (ix != null)
					indxs.add(ix);
				} finally {
					rs.close();
				}
			}

			// get the indexes as an array and return it
			indx = new Index[indxs.size()];
			indxs.copyInto(indx);

			return indx;
		} catch (Exception e) {
			throw new IOException("Database.getIndexes: " + e.toString());
		}

	}

	/**
	 * get the defined columns of the given table
	 *
	 * @param metaData
	 *            the database metadata
	 * @param name
	 *            the table name
	 *
	 * @return the table columns
	 */
	protected Column[] getColumns(DatabaseMetaData metaData, String name) throws IOException {
		Column[] cols = null;
		try {
			name = name.replaceAll("_", "\\_");
			Vector columns = new Vector(16, 8);
			if (tableExists(metaData, name)) {
				// get the primary keys
				HashMap keys = getPrimaryKeys(metaData, name);

				// get foreign keys
				HashMap fKeys = getForeignKeys(metaData, name);

				// get the columns
				PreparedStatement dps = connection.prepareStatement("SELECT * FROM " + name + " WHERE 1 = 0");
				try {
				ResultSet rs = dps.executeQuery();
				ResultSetMetaData resMD = rs.getMetaData();
				int columnCount = resMD.getColumnCount();
				for (int i = 1; i <= columnCount; i++) {
					String colName = resMD.getColumnName(i);
					Column col = new Column(colName);
					col.setType(resMD.getColumnTypeName(i));
					if (col.getTypeId() == Column.VARCHAR) {
						col.setType("VARCHAR(" + resMD.getPrecision(i) + ")"); // java.sql.ResultSetMetaData
																						// does
																						// not
																						// distinguish
																						// between
																						// CHAR
																						// and
																						// VARCHAR
					} else if (col.getTypeId() == Column.DECIMAL) {
						col.setType("DECIMAL(" + resMD.getPrecision(i) + ", " + resMD.getScale(i) + ")"); // java.sql.ResultSetMetaData
																															// does
																															// not
																															// output
																															// the
																															// scale
																															// !
					}
					col.setPrimary_key(keys.containsKey(colName));
					col.setNullable(resMD.isNullable(i) == ResultSetMetaData.columnNullable);
					if (fKeys.containsKey(colName))
						col.setReference((String) fKeys.get(colName));

					columns.add(col);
				}
				} finally {
					dps.close();
				}
			}

			// get the columns as an array and return it
			cols = new Column[columns.size()];
			columns.copyInto(cols);

			return cols;
		} catch (Exception e) {
			throw new IOException("Database.getColumns: " + e.toString());
		}

	}

	/** cache for tables */
	HashMap tableMap = null;

	/**
	 * get the table matching the given name
	 *
	 * @param name
	 *            the table name
	 *
	 * @return the table or null if not defined
	 */
	public Table getTable(String name) {
		if (name == null || tables == null)
			return null;
		if (tableMap == null) {
			int len = tables.size();
			tableMap = new HashMap(len + 3, 1f);
			for (int i = 0; i < len; i++) {
				Table tbl = (Table) tables.get(i);
				tableMap.put(tbl.getName(), tbl);
			}
		}
		return (Table) tableMap.get(name);
	}

	/** cache for indexes */
	HashMap indexMap = null;

	/**
	 * get the index matching the given name
	 *
	 * @param tableName
	 *            the table name
	 * @param indexName
	 *            the index name
	 *
	 * @return the index or null if not defined
	 */
	public Index getIndex(String tableName, String indexName) {
		if (tableName == null || indexName == null || indexes == null)
			return null;

		// see if this is in the cache
		if (indexMap == null) {
			int len = indexes.size();
			indexMap = new HashMap(len + 3, 1f);
			for (int i = 0; i < len; i++) {
				Index indx = (Index) indexes.get(i);
				indexMap.put(indx.getTable() + "_" + indx.getName(), indx);
			}
		}
		return (Index) indexMap.get(tableName + "_" + indexName);
	}

	/**
	 * get the defined tables for the given database
	 *
	 * @return the database tables
	 */
	public Table[] getTables() throws IOException {
		// get the tables as an array and return it
		Table[] tbls = new Table[tables.size()];
		tables.copyInto(tbls);
		return tbls;
	}

	/**
	 * get the defined indexes of the given database
	 *
	 * @return the database indexes
	 */
	public Index[] getIndexes() throws IOException {
		// get the indexes as an array and return it
		Index[] indxs = new Index[indexes.size()];
		indexes.copyInto(indxs);
		return indxs;
	}

	/**
	 * get the database defined tables
	 *
	 * @param metaData
	 *            the database metadata
	 *
	 * @return the table names
	 */
	public static String[] getTables(DatabaseMetaData metaData) throws IOException {
		String[] tablesArray = null;
		try {
			Vector tablesNames = new Vector(DEFAULT_NUMBER_TABLES, DEFAULT_NUMBER_TABLES / 2);
			String[] tableType = { "TABLE" };
			ResultSet resultSet = metaData.getTables(null, null, null, tableType);
			while (resultSet.next())
				tablesNames.add(resultSet.getString(RESULT_TABLE));
			resultSet.close();
			tablesArray = new String[tablesNames.size()];
			tablesNames.copyInto(tablesArray);

			return tablesArray;
		} catch (Exception e) {
			throw new IOException("Database.getTables: " + e.toString());
		}

	}

	/**
	 * get the names of the primary key columns for a table
	 *
	 * @param metaData
	 *            the database metadata
	 * @param name
	 *            the table name
	 *
	 * @return the primary key column names
	 */
	public static HashMap getPrimaryKeys(DatabaseMetaData metaData, String name) throws IOException {
		HashMap keys = null;
		try {
			ResultSet rs = metaData.getPrimaryKeys(null, null, name);
			keys = new HashMap(7, 1f);

			// collect the primary key columns
			while (rs.next()) {
				if (rs.getString(RESULT_TABLE).equals(name))
					keys.put(rs.getString(PKCOLUMN_NAME), new Integer(rs.getInt(KEY_SEQ)));
			}
			rs.close();

			return keys;
		} catch (Exception e) {
			throw new IOException("Database.getPrimaryKeys: " + e.toString());
		}

	}

	/**
	 * get the names of the foreign key columns for a table
	 *
	 * @param metaData
	 *            the database metadata
	 * @param name
	 *            the table name
	 *
	 * @return the foreign key column names
	 */
	public static HashMap getForeignKeys(DatabaseMetaData metaData, String name) throws IOException {
		HashMap keys = null;
		try {
			ResultSet rs = metaData.getImportedKeys(null, null, name);
			keys = new HashMap(7, 1f);

			// collect the foreign key columns as table/column references
			while (rs.next())
				keys.put(rs.getString(FKCOLUMN_NAME), rs.getString(PKTABLE_NAME) + "/" + rs.getString(PKCOLUMN_NAME));
			rs.close();

			return keys;
		} catch (Exception e) {
			throw new IOException("Database.getForeignKeys: " + e.toString());
		}

	}

	/**
	 * sort the tables by foreign key constraints
	 *
	 * @param tables
	 *            the unsorted table vector
	 */
	public static Vector sortTables(Vector tables) throws IOException {
		int len = tables.size();
		int lastLen = -1;
		Vector v = new Vector(len); // new sorted vector of
												// tables

		// collect a set of tables and their references to sort
		HashMap tbls = new HashMap(len + 3, 1f);

		while (len > 0) {
			if (len == lastLen) {
				String err = "Database.sortTables: Circular or erroneous reference";
				if (len == 1)
					err += " " + ((Table) tables.get(0)).getName();
				throw new IOException(err);
			}
			lastLen = len;
			for (int i = 0; i < len; i++) {
				Table t = (Table) tables.get(i);
				String tblName = t.getName();
				Reference[] refedTables = t.getReferences();

				boolean ok = refedTables.length < 1;
				if (!ok) {
					ok = true;
					for (int j = 0; j < refedTables.length; j++) {
						String refedTblName = refedTables[j].getTableRef();

						// make sure this reference table exists
						if (refedTblName.equals(tblName) || tbls.containsKey(refedTblName))
							continue;
						ok = false;
						break;
					}
				}

				// add the references to the list
				if (ok) {
					v.add(t); // add the table to the sorted list
					tbls.put(tblName, t); // add this table and its references to
													// the
												// set of existing references
					tables.remove(i); // remove the table from the list
					len--; // decrement the number of tables which need to be
							// referenced
				}
			}

		}
		return v;
	}

	/**
	 * find out if a table exists
	 *
	 * @param metaData
	 *            the database metadata
	 * @param name
	 *            the table name
	 *
	 * @return true if and only if the table exists. This method uses the given db
	 *         connection to determine if a table exists.
	 */
	public static boolean tableExists(DatabaseMetaData metaData, String name) throws IOException {
		boolean found = false;
		try {
			String[] tableType = { "TABLE" };
			ResultSet rs = metaData.getTables(null, null, name, tableType);

			// get the tables
			while (rs.next()) {
				found = rs.getString(RESULT_TABLE).equalsIgnoreCase(name);
				if (found) // stop looking, found it
					break;
			}
			rs.close();
			return found;
		} catch (Exception e) {
			throw new IOException("Database.tableExists: " + e.toString());
		}

	}

	/**
	 * find out if a table exists without having to do a query against the server
	 *
	 * @param name
	 *            the table name
	 *
	 * @return true if and only if the table exists. This method uses this
	 *         database object to determine if a table exists. <B>Entries must
	 *         already exist for the table in this database.</B>
	 */
	public boolean tableExists(String name) {
		return getTable(name) != null;
	}

	/**
	 * find out if a index exists without having to do a query against the server
	 *
	 * @param tableName
	 *            the table name
	 * @param indexName
	 *            the index name
	 *
	 * @return true if and only if the index exists. This method uses this
	 *         database object to determine if a index exists. <B>Entries must
	 *         already exist for the index in this database.</B>
	 */
	public boolean indexExists(String tableName, String indexName) {
		return getIndex(tableName, indexName) != null;
	}

	/**
	 * get the table data as exported xml data
	 *
	 * @param f
	 *            the destination file
	 * @param encoderType
	 *            the desired data encoder
	 */
	public void getExportXML(File f, String encoderType) throws IOException {
		getExportXML(new XMLOutputStream(f), encoderType);
	}

	/**
	 * get the table data as exported xml data
	 *
	 * @param out
	 *            the destination output stream
	 * @param encoderType
	 *            the desired data encoder
	 */
	public void getExportXML(XMLOutputStream out, String encoderType) throws IOException {
		out.write(getDatabaseDefXML());
		getRowExportXML(out, encoderType);
		out.close();
	}

	/**
	 * get the table data as exported xml data
	 *
	 * @param out
	 *            the destination output stream
	 * @param encoderType
	 *            the desired data encoder
	 */
	public void getRowExportXML(XMLOutputStream out, String encoderType) throws IOException {
		Table[] tables = getTables();
		int len = tables.length;
		for (int i = 0; i < len; i++)
			getTableRowExportXML(out, tables[i], encoderType);
	}

	/**
	 * get the table data as exported xml data
	 *
	 * @param out
	 *            the destination output stream
	 * @param tbl
	 *            the table
	 * @param encoderType
	 *            the desired data encoder
	 */
	public void getTableRowExportXML(XMLOutputStream out, Table tbl, String encoderType) throws IOException {
		try {
			String sql = "SELECT * FROM " + tbl.getName();
			Statement st = createStatement();
			try {
				ResultSet rs = st.executeQuery(sql);
				Row.getRows(tbl, rs, out, encoderType);
			} finally {
				st.close();
			}
		} catch (Exception e) {
			throw new IOException("Database.getTableRowExportXML: " + e.toString());
		}
	}

	/**
	 * get the database xml data
	 *
	 * @return the database xml data
	 */
	public String getDatabaseDefXML() throws IOException {
		tables = sortTables(new Vector(tables));
		int len = tables.size() + indexes.size();
		StringBuffer buff = new StringBuffer(len * 16 * 256);
		len = tables.size();
		for (int i = 0; i < len; i++)
			buff.append(((Table) tables.get(i)).getXML(null)).append("\r\n");
		len = indexes.size();
		for (int i = 0; i < len; i++)
			buff.append(((Index) indexes.get(i)).getXML()).append("\r\n");
		return buff.toString();
	}

	/**
	 * get the database xml data
	 *
	 * @return the database xml data
	 */
	public String getXML() throws IOException {
		return "<database>\r\n\r\n" + getDatabaseDefXML() + "</database>\r\n";
	}

	/**
	 * get the database creation SQL data
	 *
	 * @param honorReferences
	 *            when true, references will be included in the SQL
	 *
	 * @return the database creation SQL data
	 */
	public String getSQL(boolean honorReferences) throws IOException {
		tables = sortTables(new Vector(tables));
		int len = tables.size() + indexes.size();
		StringBuffer buff = new StringBuffer(len * 16 * 64);
		len = tables.size();
		for (int i = 0; i < len; i++)
			buff.append(((Table) tables.get(i)).getSQL(honorReferences)).append("\r\n");
		len = indexes.size();
		for (int i = 0; i < len; i++)
			buff.append(((Index) indexes.get(i)).getSQL()).append("\r\n");
		return buff.toString();
	}

	/**
	 * get the reserved words in the database which should be renamed to be used
	 * elsewhere
	 *
	 * @return the reserved words in the database which should be escaped or
	 *         changed
	 */
	public String getReservedWords() {
		String reserved = "";
		int len = tables.size();
		for (int i = 0; i < len; i++)
			reserved += ((Table) tables.get(i)).getReservedWords();
		len = indexes.size();
		for (int i = 0; i < len; i++)
			reserved += ((Index) indexes.get(i)).getReservedWords();
		return reserved;
	}

	/**
	 * create a <code>Statement</code> object from the current connection
	 *
	 * @return the new <code>Statement</code> object
	 *
	 * @exception IOException
	 *                if there was a problem creating the statement
	 */
	public Statement createStatement() throws IOException {
		try {
			return connection.createStatement();
		} catch (Exception e) {
			throw new IOException("Database.createStatement: " + e.toString());
		}
	}

	/**
	 * create a <code>PreparedStatement</code> object from the current connection
	 *
	 * @return the new <code>PreparedStatement</code> object
	 *
	 * @exception IOException
	 *                if there was a problem creating the statement
	 */
	public PreparedStatement prepareStatement(String sql) throws IOException {
		try {
			return connection.prepareStatement(sql);
		} catch (Exception e) {
			throw new IOException("Database.prepareStatement: " + e.toString());
		}
	}

	/**
	 * get a java.lang.Object object from the result set
	 *
	 * @param rs
	 *            result set
	 * @param columnName
	 *            name of the desired column
	 *
	 * @return the object extracted from the resultset
	 *
	 * @exception IOException
	 *                if there was a problem reading the object
	 */
	public static Object getResultSetObject(ResultSet rs, String columnName) throws IOException {
		try {
			int columnIndex = rs.findColumn(columnName);
			return getResultSetObject(rs, columnIndex);
		} catch (SQLException sqle) {
			throw new IOException("Database.getResultSetObject(): " + sqle.toString());
		}
	}

	/**
	 * get a java.lang.Object object from the result set
	 *
	 * @param rs
	 *            result set
	 * @param columnIndex
	 *            index of the desired column
	 *
	 * @return the object extracted from the resultset
	 *
	 * @exception IOException
	 *                if there was a problem reading the object
	 */
	public static Object getResultSetObject(ResultSet rs, int columnIndex) throws IOException {
		Object object = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(rs.getBinaryStream(columnIndex));
			object = ois.readObject();
			ois.close();

			return object;
		} catch (Exception e) {
			throw new IOException("Database.getResultSetObject(): " + e.toString());
		}
	}

	/**
	 * get a blob string representation of the java object
	 *
	 * @param object
	 *            the object for which to get the blob string representation
	 *
	 * @return the BLOB encoded string representation of the object for input to
	 *         a database
	 */
	public static String getBlobString(Object object) throws java.io.IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		oos.flush();
		oos.close();

		return Column.encodeBlobValue(baos.toByteArray());
	}

	protected void removeIndices(String tableName) {
		if (tableName == null)
			throw new NullPointerException("TableName cannot be null.");

		Table table = getTable(tableName);

		if (table != null) {
			Index[] indices = table.getIndexes();
			for (int i = 0; i < indices.length; i++) {
				indexes.remove(indices[i]);

				if (indexMap != null)
					indexMap.remove(table.getName() + "_" + indices[i].getName());
			}
		}
	}

}
