/*
 * Stand-in for the LDBC library's JDBC driver (no registry serves LDBC): takes the URLs
 * "jdbc:ldbc:<url>" (the program's DBInfo URLs have no "jdbc:" prefix), opens "jdbc:<url>" with the
 * HSQLDB or jTDS (SQL Server) driver and hands out a connection whose statements translate the
 * program's portable SQL into that database's dialect (org.ldbc.parser.Translator). The program uses
 * one connection from several threads; calls on it and on its statements run one at a time, so each
 * statement gets its own result (HSQLDB keeps one update result per connection).
 */
package org.ldbc.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import org.ldbc.parser.Translator;

public class jdbcDriver implements Driver
{
  public static final String PREFIX = "jdbc:ldbc:";

  static
  {
    try
    {
      DriverManager.registerDriver(new jdbcDriver());
    } catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    String target = url.substring(PREFIX.length());
    int dialect = Translator.getDialect(target);
    try
    {
      if (dialect == Translator.HSQLDB)
        Class.forName("org.hsqldb.jdbcDriver");
      else if (dialect == Translator.SQLSERVER)
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
    } catch (ClassNotFoundException e)
    {
      throw new SQLException("No JDBC driver for " + target + ": " + e);
    }
    Connection con = DriverManager.getConnection("jdbc:" + target, info);
    return (Connection) wrap(con, Connection.class, dialect, con);
  }

  /** a proxy of the connection or statement that translates the SQL given to it and holds the connection's lock */
  static Object wrap(final Object target, Class type, final int dialect, final Object lock)
  {
    return Proxy.newProxyInstance(jdbcDriver.class.getClassLoader(), new Class[] { type }, new InvocationHandler()
    {
      public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
      {
        String name = m.getName();
        if (args != null && args.length > 0 && args[0] instanceof String
            && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch") || name.equals("nativeSQL")))
          args[0] = Translator.translate((String) args[0], dialect);
        Object result;
        try
        {
          synchronized (lock)
          {
            result = m.invoke(target, args);
          }
        } catch (InvocationTargetException e)
        {
          throw e.getCause();
        }
        // statements share the connection's lock; plain ones get their SQL only when executed, so
        // they translate it themselves, prepared statements were given theirs (translated) above
        if (result instanceof Statement)
          return wrap(result, result instanceof CallableStatement ? CallableStatement.class
              : result instanceof PreparedStatement ? PreparedStatement.class : Statement.class, dialect, lock);
        return result;
      }
    });
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
