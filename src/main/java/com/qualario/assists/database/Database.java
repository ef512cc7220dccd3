package com.qualario.assists.database;

import com.qualario.assists.registration.DBInfo;
import com.melvivik.assists.framework.database.InvalidProductException;
import com.melvivik.assists.framework.database.MaintenanceException;
import com.melvivik.assists.framework.database.MixedCaseException;
import com.melvivik.assists.framework.database.Product;

import com.melvivik.assists.framework.database.ApplicationSupport;
import com.melvivik.assists.framework.database.ProductTableVersion;
import com.melvivik.assists.framework.database.TableVersion;
import com.melvivik.assists.framework.database.Utility;
import com.qualario.assists.database.io.Index;
import com.qualario.assists.database.io.Table;
import com.qualario.assists.database.io.XMLOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The shared ASSISTS user database: the connection to it, the product's tables and versions, and
 * backup. Products extend it with their id, product row and table definition roots.
 */
public abstract class Database
{
  /** the database that was opened last (getInstance without a program) */
  private static Database instance = null;

  protected DBInfo dbInfo;
  protected com.qualario.assists.gui.Application app;
  protected Connection connection;

  public Database(DBInfo dbi, com.qualario.assists.gui.Application app) throws SQLException, MixedCaseException, InvalidProductException, MaintenanceException
  {
    this.dbInfo = dbi;
    this.app = app;
    connection = connect(dbi);
    connection.setAutoCommit(false);
    try
    {
      Utility.initialize(connection);
      new ApplicationSupport(connection);
      // a maintenance run (util.Maintenance) keeps everyone else out until it stops or times out
      com.melvivik.assists.framework.database.Maintenance m = com.melvivik.assists.framework.database.Maintenance.getMaintenance(connection);
      if (m != null)
      {
        String msg = "Database maintenance is in progress (" + m.getReason() + ") until " + m.getTimeout();
        // startupLoop2 only starts over on this refusal: the user is told here why
        if (app != null)
          com.qualario.assists.util.Utility.displayError(app, "Database Maintenance", msg);
        throw new MaintenanceException(msg);
      }
      checkTableNames();
      checkTables();
      Product product = getProductObject();
      product.merge(Product.getProduct(connection, getProductId()));
      product.save(connection);
      connection.commit();
    } catch (Exception e)
    {
      try
      {
        connection.rollback();
        connection.close();
      } catch (SQLException ignore)
      {
      }
      throw e;
    }
    instance = this;
  }

  /** every table of the database must have an upper case name, as the program's SQL writes them */
  protected void checkTableNames() throws SQLException, MixedCaseException
  {
    ResultSet rs = connection.getMetaData().getTables(null, null, null, new String[] { "TABLE" });
    try
    {
      while (rs.next())
      {
        String name = rs.getString(3);
        if (!name.equals(name.toUpperCase()))
          throw new MixedCaseException("Database table name is not upper case: " + name);
      }
    } finally
    {
      rs.close();
    }
  }

  /**
   * creates the product's tables missing from the database, from the definitions under
   * getXMLRoots(): each root lists its tables in tables.txt (file name, table version, data
   * version), and each file holds a table element with its columns and the table's index elements.
   * Each table's versions and definition go into TABLE_VERSION, and PRODUCT_TABLE_VERSION links it
   * to the product.
   */
  protected void checkTables() throws SQLException
  {
    Hashtable versions = TableVersion.readTableVersions(connection);
    String[] roots = getXMLRoots();
    for (int r = 0; r < roots.length; r++)
    {
      String[] list = readLines(roots[r] + "tables.txt");
      for (int i = 0; i < list.length; i++)
      {
        String[] f = list[i].split("\\s+");
        String xml = readResource(roots[r] + f[0]);
        Table table;
        try
        {
          table = Table.createTable(xml);
        } catch (com.qualario.assists.database.io.IOException e)
        {
          throw new SQLException("Database.checkTables: " + roots[r] + f[0] + ": " + e.getMessage());
        }
        String name = table.getName();
        if (!Utility.tableExists(name, connection))
        {
          Statement st = connection.createStatement();
          try
          {
            st.executeUpdate(table.getSQL(false));
            Index[] ix = table.getIndexes();
            for (int j = 0; j < ix.length; j++)
              st.executeUpdate(ix[j].getSQL());
          } catch (com.qualario.assists.database.io.IOException e)
          {
            throw new SQLException("Database.checkTables: " + name + ": " + e.getMessage());
          } finally
          {
            st.close();
          }
          connection.commit();
          versions.remove(name);
        }
        if (!versions.containsKey(name))
          new TableVersion(name, Integer.parseInt(f[1]), Integer.parseInt(f[2]), xml).save(connection);
        new ProductTableVersion(getProductId(), name).save(connection);
      }
    }
  }

  private static String readResource(String path) throws SQLException
  {
    InputStream in = Database.class.getResourceAsStream(path);
    if (in == null)
      throw new SQLException("Database: missing table definition " + path);
    try
    {
      try
      {
        return new String(in.readAllBytes(), "UTF-8");
      } finally
      {
        in.close();
      }
    } catch (IOException e)
    {
      throw new SQLException("Database: reading " + path + ": " + e);
    }
  }

  private static String[] readLines(String path) throws SQLException
  {
    String[] lines = readResource(path).split("\\r?\\n");
    java.util.ArrayList list = new java.util.ArrayList();
    for (int i = 0; i < lines.length; i++)
      if (lines[i].trim().length() > 0 && !lines[i].trim().startsWith("#"))
        list.add(lines[i].trim());
    return (String[]) list.toArray(new String[list.size()]);
  }

  /** the product id of the product using this database */
  public abstract int getProductId();

  /** the PRODUCT row of the product using this database */
  protected abstract Product getProductObject();

  /** the resource folders holding the product's table definitions (*.xml) */
  protected abstract String[] getXMLRoots();

  /**
   * the database the program has open (Application.database: a database opened for a switch and
   * refused is never adopted); without a program, the one opened last
   */
  public static Database getInstance()
  {
    com.qualario.assists.gui.Application a = com.qualario.assists.gui.Application.instance;
    return (a == null) ? instance : a.database;
  }

  /** opens a connection for the given database information */
  protected static Connection connect(DBInfo dbi) throws SQLException
  {
    try
    {
      Class.forName("org.ldbc.jdbc.jdbcDriver");
    } catch (ClassNotFoundException e)
    {
      throw new SQLException("Database.connect: " + e);
    }
    return DriverManager.getConnection("jdbc:ldbc:" + dbi.getUrl(), dbi.getUserName(), dbi.getPassword());
  }

  public Connection getConnection()
  {
    return connection;
  }

  /** the read-only norms database that the build packs on the classpath (LoadResourceDatabase) */
  public Connection getResourceConnection()
  {
    try
    {
      return com.qualario.assists.database.resources.ResourceDatabase.getConnection("com/qualario/assists/database/keymath/resources/data", "keymath");
    } catch (SQLException e)
    {
      throw new RuntimeException("Database.getResourceConnection: " + e);
    }
  }

  public Statement createStatement() throws SQLException
  {
    return connection.createStatement();
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    return connection.prepareStatement(sql);
  }

  public void commit() throws SQLException
  {
    connection.commit();
  }

  public int getIntKey(String table) throws SQLException
  {
    return com.melvivik.assists.framework.database.Utility.getIntKey(table, connection);
  }

  public int getBuild()
  {
    return getProductObject().getBuild();
  }

  public String getDataVersionString()
  {
    Product p = getProductObject();
    return getDataVersionString(p.getVersion(), p.getBuild());
  }

  public String getDataVersionString(String version, int build)
  {
    return version + "." + build;
  }

  /** the day of the date (time of day dropped) */
  public static java.sql.Date getDate(java.util.Date date)
  {
    return (date == null) ? null : java.sql.Date.valueOf(new SimpleDateFormat("yyyy-MM-dd").format(date));
  }

  /** the date as an SQL date literal, ready to be put into a query */
  public static String getDateString(java.util.Date date)
  {
    return "{d '" + new SimpleDateFormat("yyyy-MM-dd").format(date) + "'}";
  }

  /** opens and closes a connection to the given database; true when that worked */
  public static boolean testConnect(DBInfo dbi)
  {
    try
    {
      connect(dbi).close();
      return true;
    } catch (Exception e)
    {
      return false;
    }
  }

  /** commits and closes the connection; a local database is shut down (compacted if asked) */
  public void close(boolean compact) throws SQLException
  {
    connection.commit();
    if (isLocalHSQLDB())
    {
      // a restore renames the data folder right after: the files must be released
      Statement st = connection.createStatement();
      st.execute(compact ? "SHUTDOWN COMPACT" : "SHUTDOWN");
      st.close();
    }
    connection.close();
    if (instance == this)
      instance = null;
  }

  /** true for a database in local files (not through a server) */
  protected boolean isLocalHSQLDB()
  {
    String url = dbInfo.getUrl();
    return dbInfo.isLocal() && url.startsWith("hsqldb:") && !url.startsWith("hsqldb:hsql:") && !url.startsWith("hsqldb:hsqls:")
        && !url.startsWith("hsqldb:http:") && !url.startsWith("hsqldb:https:") && !url.startsWith("hsqldb:mem:");
  }

  /** backs the database up into the given folder; false on failure */
  /**
   * backs the database up into the given folder as <yyyyMMdd>_<HHmmss>_<auto|manual>_<type>.jar
   * (the name BackupRestoreDialog lists): type 2 holds the files of the local database folder,
   * type 1 one entry DATA with the XML export of every table. Returns false on failure.
   */
  public boolean doBackup(com.qualario.assists.gui.Application app, boolean auto, int type, File dir)
  {
    File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + (auto ? "auto" : "manual") + "_" + type + ".jar");
    try
    {
      dir.mkdirs();
      connection.commit();
      ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
      try
      {
        if (type == 2)
        {
          // write everything to the files first
          Statement st = connection.createStatement();
          st.execute("CHECKPOINT");
          st.close();
          File[] files = new File(dbInfo.getPublishedName()).listFiles();
          for (int i = 0; i < files.length; i++)
          {
            if (files[i].isDirectory() || files[i].getName().endsWith(".lck"))
              continue;
            zip.putNextEntry(new ZipEntry(files[i].getName()));
            FileInputStream in = new FileInputStream(files[i]);
            try
            {
              in.transferTo(zip);
            } finally
            {
              in.close();
            }
            zip.closeEntry();
          }
        } else
        {
          zip.putNextEntry(new ZipEntry("DATA"));
          OutputStream keepOpen = new FilterOutputStream(zip)
          {
            public void write(byte[] b, int off, int len) throws IOException
            {
              out.write(b, off, len);
            }

            public void close() throws IOException
            {
              flush();
            }
          };
          new com.qualario.assists.database.io.Database(connection).getExportXML(new XMLOutputStream(keepOpen), "URL");
          zip.closeEntry();
        }
      } finally
      {
        zip.close();
      }
      return true;
    } catch (Exception e)
    {
      e.printStackTrace();
      file.delete();
      return false;
    }
  }

  /** the automatic backup made on quit, into the application's backups folder */
  public void backupDatabase()
  {
    com.qualario.assists.gui.Application a = (app != null) ? app : com.qualario.assists.gui.Application.instance;
    doBackup(a, true, isLocalHSQLDB() ? 2 : 1, a.getBackupsDirectory());
  }

  // ------------------------------------------------------------------------------------------
  // Data exchange: merge files (exportData / importData) and the legacy type-1 restore
  // ------------------------------------------------------------------------------------------

  /** the type and version written into the root element of the next export, or null */
  protected String exportType = null;
  protected String exportVersion = null;

  public void setExportType(String type)
  {
    exportType = type;
  }

  public void setExportVersion(String version)
  {
    exportVersion = version;
  }

  /**
   * Writes the rows of the result sets (rs[i] reads table tables[i]) as xml to os, under a root
   * element carrying the export type and version. Closing the returned stream ends the document.
   */
  public com.qualario.assists.database.io.XMLOutputStream exportData(java.io.OutputStream os, String[] tables, java.sql.ResultSet[] rs, String encoder)
      throws com.qualario.assists.database.io.IOException
  {
    com.qualario.assists.database.io.Database db = new com.qualario.assists.database.io.Database(connection);
    com.qualario.assists.database.io.XMLOutputStream out = new com.qualario.assists.database.io.XMLOutputStream(exportType, exportVersion, os);
    for (int i = 0; i < tables.length; i++)
    {
      com.qualario.assists.database.io.Table tbl = db.getTable(tables[i]);
      if (tbl == null)
        throw new com.qualario.assists.database.io.IOException("Database.exportData: no table " + tables[i]);
      com.qualario.assists.database.io.Row.getRows(tbl, rs[i], out, encoder);
    }
    return out;
  }

  /**
   * Imports an exported file of the given type. Every row of a table with a single integer key
   * gets a new key (getIntKey) and the columns referring to it follow. A row colliding with a
   * database row on a unique key (a primary key that is not given a new value, or a unique index;
   * while a merge import runs, index columns of STUDENT and EXAMINER compare without case) goes to
   * the resolver as (import row, database row): the database row it returns is updated, another
   * row it returns replaces the database row, and null keeps the database row. Tables in
   * skipDupCheck are inserted without the check. The students of adminTable are then recorded for
   * this product and the current user is given access to the imported administrations.
   */
  public void importData(java.io.InputStream is, com.melvivik.assists.framework.database.DuplicateRowResolver drr, String type,
      String adminTable, String version, String[] skipDupCheck) throws java.io.IOException
  {
    try
    {
      ExportFile file = ExportFile.read(is);
      if (type != null && !type.equals(file.type))
        throw new java.io.IOException("Database.importData: type mismatch: the file is of type " + file.type + ", not " + type);
      if (version != null && file.version != null && compareVersions(file.version, version) > 0)
        throw new java.io.IOException("Database.importData: version mismatch: the file is of version " + file.version
            + ", newer than " + version);
      com.qualario.assists.database.io.Database db = new com.qualario.assists.database.io.Database(connection);
      java.sql.DatabaseMetaData md = connection.getMetaData();
      java.util.List skip = java.util.Arrays.asList(skipDupCheck == null ? new String[0] : skipDupCheck);
      java.util.HashMap keyMaps = new java.util.HashMap(); // table -> (file key -> database key)
      java.util.HashMap refMaps = new java.util.HashMap(); // table -> (column -> "TABLE/COLUMN")
      java.util.Vector adminIds = new java.util.Vector();
      for (int r = 0; r < file.rows.size(); r++)
      {
        com.qualario.assists.database.io.Row fileRow = (com.qualario.assists.database.io.Row) file.rows.get(r);
        com.qualario.assists.database.io.Table tbl = db.getTable(fileRow.getTable());
        if (tbl == null)
          throw new java.io.IOException("Database.importData: no table " + fileRow.getTable());
        com.qualario.assists.database.io.Row row = typedRow(tbl, fileRow);

        // references follow the keys given before
        java.util.HashMap refs = (java.util.HashMap) refMaps.get(tbl.getName());
        if (refs == null)
          refMaps.put(tbl.getName(), refs = getReferences(md, tbl.getName()));
        for (java.util.Iterator it = refs.keySet().iterator(); it.hasNext();)
        {
          String colName = (String) it.next();
          String ref = (String) refs.get(colName);
          com.qualario.assists.database.io.Column col = row.getColumn(colName);
          java.util.HashMap keys = (java.util.HashMap) keyMaps.get(ref.substring(0, ref.indexOf('/')));
          if (col != null && col.getValue() != null && keys != null && keys.containsKey(col.getValue()))
            col.setValue((String) keys.get(col.getValue()));
        }

        com.qualario.assists.database.io.Column[] cols = tbl.getColumns();
        java.util.Vector pk = new java.util.Vector();
        for (int i = 0; i < cols.length; i++)
          if (cols[i].isPrimaryKey())
            pk.add(cols[i]);
        com.qualario.assists.database.io.Column key = (pk.size() == 1 && ((com.qualario.assists.database.io.Column) pk.get(0)).getTypeId() == com.qualario.assists.database.io.Column.INT)
            ? row.getColumn(((com.qualario.assists.database.io.Column) pk.get(0)).getName()) : null;
        String fileKey = (key == null) ? null : key.getValue();
        java.util.HashMap keys = (java.util.HashMap) keyMaps.get(tbl.getName());
        if (key != null && keys == null)
          keyMaps.put(tbl.getName(), keys = new java.util.HashMap());

        com.qualario.assists.database.io.Row dbRow = null;
        if (!skip.contains(tbl.getName()))
        {
          java.util.Vector uniques = new java.util.Vector();
          if (key == null && pk.size() > 0)
            uniques.add(pk.toArray(new com.qualario.assists.database.io.Column[pk.size()]));
          com.qualario.assists.database.io.Index[] ix = tbl.getIndexes();
          for (int i = 0; i < ix.length; i++)
            if (ix[i].isUnique())
              uniques.add(ix[i].getColumns());
          for (int i = 0; i < uniques.size() && dbRow == null; i++)
            dbRow = findRow(tbl, row, (com.qualario.assists.database.io.Column[]) uniques.get(i));
        }

        String savedKey = null;
        if (dbRow != null)
        {
          com.qualario.assists.database.io.Row keep = drr.resolveDuplicate(row, dbRow);
          if (key != null)
            keys.put(fileKey, savedKey = dbRow.getColumn(key.getName()).getValue());
          if (keep == dbRow)
          {
            deleteRow(tbl, dbRow);
            insertRow(tbl, dbRow);
          } else if (keep != null)
          {
            deleteRow(tbl, dbRow);
            if (key != null)
              keep.getColumn(key.getName()).setValue(savedKey);
            insertRow(tbl, keep);
            if (key != null)
              keys.put(fileKey, savedKey = keep.getColumn(key.getName()).getValue());
          } else
            savedKey = null;
        } else
        {
          if (key != null)
          {
            key.setValue(getIntKey(tbl.getName()));
            keys.put(fileKey, savedKey = key.getValue());
          }
          insertRow(tbl, row);
        }
        if (savedKey != null && tbl.getName().equals(adminTable))
          adminIds.add(savedKey);
      }
      connection.commit();

      if (adminTable != null)
      {
        com.melvivik.assists.framework.database.StudentAdmin.updateStudentAdmin(connection, adminTable, getProductId());
        com.melvivik.assists.framework.database.User user = (com.qualario.assists.gui.Application.instance == null) ? null
            : com.qualario.assists.gui.Application.instance.getUser();
        if (user != null)
          com.melvivik.assists.framework.database.UserDataAdmin.giveUserAccessToImportedAdmins(connection, getProductId(), adminIds, user, adminTable);
      }
    } catch (java.io.IOException ioe)
    {
      rollback();
      throw ioe;
    } catch (Exception e)
    {
      rollback();
      throw new java.io.IOException("Database.importData: " + e.toString());
    }
  }

  /**
   * Restores a legacy (type 1) backup: zip is positioned at its DATA entry, the xml export of the
   * whole database (table and index definitions, then the rows). Each table of the file is emptied
   * (created, with its indexes, if missing) and its rows are put back with their own keys.
   */
  public void restoreDatabase(java.util.zip.ZipInputStream zip) throws java.io.IOException
  {
    try
    {
      ExportFile file = ExportFile.read(zip);
      com.qualario.assists.database.io.Database db = new com.qualario.assists.database.io.Database(connection);
      Statement st = connection.createStatement();
      try
      {
      for (int i = file.tables.size() - 1; i >= 0; i--)
      {
        com.qualario.assists.database.io.Table tbl = (com.qualario.assists.database.io.Table) file.tables.get(i);
        if (db.getTable(tbl.getName()) != null)
          st.executeUpdate("DELETE FROM " + tbl.getName());
      }
      for (int i = 0; i < file.tables.size(); i++)
      {
        com.qualario.assists.database.io.Table tbl = (com.qualario.assists.database.io.Table) file.tables.get(i);
        if (db.getTable(tbl.getName()) == null)
        {
          st.executeUpdate(tbl.getSQL(false));
          for (int j = 0; j < file.indexes.size(); j++)
          {
            com.qualario.assists.database.io.Index ix = (com.qualario.assists.database.io.Index) file.indexes.get(j);
            if (ix.getTable().equals(tbl.getName()))
              st.executeUpdate(ix.getSQL());
          }
        }
      }
      } finally
      {
        st.close();
      }
      connection.commit();
      db = new com.qualario.assists.database.io.Database(connection);
      for (int r = 0; r < file.rows.size(); r++)
      {
        com.qualario.assists.database.io.Row fileRow = (com.qualario.assists.database.io.Row) file.rows.get(r);
        com.qualario.assists.database.io.Table tbl = db.getTable(fileRow.getTable());
        if (tbl == null)
          throw new java.io.IOException("Database.restoreDatabase: no table " + fileRow.getTable());
        insertRow(tbl, typedRow(tbl, fileRow));
      }
      connection.commit();
    } catch (java.io.IOException ioe)
    {
      rollback();
      throw ioe;
    } catch (Exception e)
    {
      rollback();
      throw new java.io.IOException("Database.restoreDatabase: " + e.toString());
    }
  }

  private void rollback()
  {
    try
    {
      connection.rollback();
    } catch (SQLException sqle)
    {
      System.err.println("Database.rollback: " + sqle.toString());
    }
  }

  /** -1, 0 or 1 as dotted version v1 is older than, the same as or newer than v2 */
  private static int compareVersions(String v1, String v2)
  {
    String[] a = v1.split("\\."), b = v2.split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++)
    {
      String x = (i < a.length) ? a[i] : "0", y = (i < b.length) ? b[i] : "0";
      int c = (x.matches("\\d+") && y.matches("\\d+")) ? Integer.valueOf(x).compareTo(Integer.valueOf(y)) : x.compareToIgnoreCase(y);
      if (c != 0)
        return c < 0 ? -1 : 1;
    }
    return 0;
  }

  /**
   * the references of a table's columns (column -> "TABLE/COLUMN"): the database's foreign keys
   * and the references of the table definition recorded in TABLE_VERSION
   */
  private java.util.HashMap getReferences(java.sql.DatabaseMetaData md, String table) throws Exception
  {
    java.util.HashMap refs = com.qualario.assists.database.io.Database.getForeignKeys(md, table);
    com.qualario.assists.database.io.Reference[] r;
    try
    {
      r = com.qualario.assists.database.io.Table.createTable(
          com.melvivik.assists.framework.database.TableVersion.getTableXML(connection, table, true)).getReferences();
    } catch (Exception noDefinition)
    {
      return refs;
    }
    for (int i = 0; i < r.length; i++)
      refs.put(r[i].getColumn(), r[i].getTableRef() + "/" + r[i].getColumnRef());
    return refs;
  }

  /** the row of a file as a row of the database table: the table's columns, with the file's values */
  private static com.qualario.assists.database.io.Row typedRow(com.qualario.assists.database.io.Table tbl, com.qualario.assists.database.io.Row fileRow)
      throws com.qualario.assists.database.io.IOException
  {
    com.qualario.assists.database.io.Row row = new com.qualario.assists.database.io.Row(tbl.getName());
    com.qualario.assists.database.io.Column[] cols = tbl.getColumns();
    for (int i = 0; i < cols.length; i++)
    {
      com.qualario.assists.database.io.Column col = new com.qualario.assists.database.io.Column(cols[i]);
      com.qualario.assists.database.io.Column fileCol = fileRow.getColumn(col.getName());
      String value = (fileCol == null) ? null : fileCol.getValue();
      if (value != null && col.getTypeId() == com.qualario.assists.database.io.Column.BLOB)
        value = com.qualario.assists.database.io.Column.decodeBlobValue(value);
      col.setValue(value);
      row.addColumn(col);
    }
    return row;
  }

  /** the database row having the row's values in the given columns, or null */
  private com.qualario.assists.database.io.Row findRow(com.qualario.assists.database.io.Table tbl, com.qualario.assists.database.io.Row row,
      com.qualario.assists.database.io.Column[] unique) throws Exception
  {
    StringBuffer sql = new StringBuffer("SELECT * FROM " + tbl.getName() + " WHERE ");
    java.util.Vector params = new java.util.Vector();
    for (int i = 0; i < unique.length; i++)
    {
      com.qualario.assists.database.io.Column col = new com.qualario.assists.database.io.Column(row.getColumn(unique[i].getName()));
      String name = col.getName();
      sql.append(i > 0 ? " AND " : "");
      if (col.getValue() == null)
        sql.append(name).append(" IS NULL");
      else if (!unique[i].honorCase() && col.getTypeId() == com.qualario.assists.database.io.Column.VARCHAR)
      {
        sql.append("UPPER(").append(name).append(") = ?");
        col.setValue(col.getValue().toUpperCase());
        params.add(col);
      } else
      {
        sql.append(name).append(" = ?");
        params.add(col);
      }
    }
    PreparedStatement ps = connection.prepareStatement(sql.toString());
    for (int i = 0; i < params.size(); i++)
    {
      com.qualario.assists.database.io.Column col = (com.qualario.assists.database.io.Column) params.get(i);
      col.setIndex(i + 1);
      col.setPreparedValue(ps);
    }
    java.sql.ResultSet rs = ps.executeQuery();
    com.qualario.assists.database.io.Row dbRow = null;
    if (rs.next())
    {
      dbRow = new com.qualario.assists.database.io.Row(tbl.getName());
      com.qualario.assists.database.io.Column[] cols = tbl.getColumns();
      for (int i = 0; i < cols.length; i++)
      {
        com.qualario.assists.database.io.Column col = new com.qualario.assists.database.io.Column(cols[i]);
        if (col.getTypeId() == com.qualario.assists.database.io.Column.DATETIME)
        {
          java.sql.Timestamp ts = rs.getTimestamp(col.getName());
          col.setValue(ts == null ? null : ts.toString());
        } else if (col.getTypeId() == com.qualario.assists.database.io.Column.BLOB)
        {
          byte[] b = rs.getBytes(col.getName());
          col.setValue(b == null ? null : com.qualario.assists.database.io.Column.bytesToString(b));
        } else
          col.setValue(rs.getString(col.getName()));
        dbRow.addColumn(col);
      }
    }
    ps.close();
    return dbRow;
  }

  /** deletes the database row having the row's primary key */
  private void deleteRow(com.qualario.assists.database.io.Table tbl, com.qualario.assists.database.io.Row row) throws Exception
  {
    StringBuffer sql = new StringBuffer("DELETE FROM " + tbl.getName() + " WHERE ");
    java.util.Vector params = new java.util.Vector();
    com.qualario.assists.database.io.Column[] cols = tbl.getColumns();
    for (int i = 0; i < cols.length; i++)
      if (cols[i].isPrimaryKey())
      {
        sql.append(params.isEmpty() ? "" : " AND ").append(cols[i].getName()).append(" = ?");
        params.add(new com.qualario.assists.database.io.Column(row.getColumn(cols[i].getName())));
      }
    if (params.isEmpty())
      throw new java.io.IOException("Database.deleteRow: no primary key in " + tbl.getName());
    PreparedStatement ps = connection.prepareStatement(sql.toString());
    for (int i = 0; i < params.size(); i++)
    {
      com.qualario.assists.database.io.Column col = (com.qualario.assists.database.io.Column) params.get(i);
      col.setIndex(i + 1);
      col.setPreparedValue(ps);
    }
    ps.executeUpdate();
    ps.close();
  }

  /** inserts the row's columns that have a value */
  private void insertRow(com.qualario.assists.database.io.Table tbl, com.qualario.assists.database.io.Row row) throws Exception
  {
    StringBuffer names = new StringBuffer(), marks = new StringBuffer();
    java.util.Vector params = new java.util.Vector();
    com.qualario.assists.database.io.Column[] cols = row.getColumns();
    for (int i = 0; i < cols.length; i++)
      if (cols[i].getValue() != null)
      {
        names.append(params.isEmpty() ? "" : ", ").append(cols[i].getName());
        marks.append(params.isEmpty() ? "?" : ", ?");
        params.add(cols[i]);
      }
    PreparedStatement ps = connection.prepareStatement("INSERT INTO " + tbl.getName() + " (" + names + ") VALUES (" + marks + ")");
    for (int i = 0; i < params.size(); i++)
    {
      com.qualario.assists.database.io.Column col = (com.qualario.assists.database.io.Column) params.get(i);
      col.setIndex(i + 1);
      col.setPreparedValue(ps);
    }
    ps.executeUpdate();
    ps.close();
  }

  /** an exported xml file: root type and version, table and index definitions, rows */
  static class ExportFile extends org.xml.sax.helpers.DefaultHandler
  {
    String type = null;
    String version = null;
    java.util.Vector tables = new java.util.Vector();
    java.util.Vector indexes = new java.util.Vector();
    java.util.Vector rows = new java.util.Vector();
    private com.qualario.assists.database.io.Table table = null;
    private com.qualario.assists.database.io.Index index = null;
    private com.qualario.assists.database.io.Row row = null;

    static ExportFile read(java.io.InputStream is) throws Exception
    {
      ExportFile file = new ExportFile();
      javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().parse(new org.xml.sax.InputSource(is), file);
      return file;
    }

    /** external DTDs and entities of a file are not loaded */
    public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
    {
      return new org.xml.sax.InputSource(new java.io.StringReader(""));
    }

    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes atts) throws org.xml.sax.SAXException
    {
      try
      {
        if ("database".equals(qName))
        {
          type = atts.getValue("type");
          version = atts.getValue("version");
        } else if ("table".equals(qName))
          tables.add(table = new com.qualario.assists.database.io.Table(atts));
        else if ("index".equals(qName))
          indexes.add(index = new com.qualario.assists.database.io.Index(atts));
        else if ("row".equals(qName))
          rows.add(row = new com.qualario.assists.database.io.Row(atts));
        else if ("column".equals(qName))
        {
          com.qualario.assists.database.io.Column col = new com.qualario.assists.database.io.Column(atts);
          if (row != null)
            row.addColumn(col);
          else if (index != null)
            index.addColumn(col);
          else if (table != null)
            table.addColumn(col);
        }
      } catch (com.qualario.assists.database.io.IOException e)
      {
        throw new org.xml.sax.SAXException(e.getMessage());
      }
    }

    public void endElement(String uri, String localName, String qName)
    {
      if ("table".equals(qName))
        table = null;
      else if ("index".equals(qName))
        index = null;
      else if ("row".equals(qName))
        row = null;
    }
  }
}
