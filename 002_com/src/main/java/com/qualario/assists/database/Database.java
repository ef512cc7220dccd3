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
  /** the database that was opened last */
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
        throw new MaintenanceException("Database maintenance is in progress (" + m.getReason() + ") until " + m.getTimeout());
      checkTableNames();
      checkTables();
      Product product = getProductObject();
      product.merge(Product.getProduct(connection, getProductId()));
      product.save(connection);
      connection.commit();
    } catch (SQLException | MaintenanceException | MixedCaseException e)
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

  public static Database getInstance()
  {
    return instance;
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
            in.transferTo(zip);
            in.close();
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

}
