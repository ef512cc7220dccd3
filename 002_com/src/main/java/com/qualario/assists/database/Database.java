package com.qualario.assists.database;

import com.qualario.assists.registration.DBInfo;
import com.melvivik.assists.framework.database.InvalidProductException;
import com.melvivik.assists.framework.database.MaintenanceException;
import com.melvivik.assists.framework.database.MixedCaseException;
import com.melvivik.assists.framework.database.Product;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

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
    instance = this;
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

  public static java.sql.Date getDate(java.util.Date date)
  {
    return (date == null) ? null : new java.sql.Date(date.getTime());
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
    connection.close();
  }

  /** backs the database up into the given folder; false on failure */
  public boolean doBackup(com.qualario.assists.gui.Application app, boolean auto, int type, File dir)
  {
    return false;
  }

  /** the automatic backup made on quit */
  public void backupDatabase()
  {
  }
}
