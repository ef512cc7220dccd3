/*
 * Tests the database layer against HSQLDB: a local database built in a JUnit temporary folder, a
 * network server on a free loopback port, backup and restore, unzipping, the maintenance lock and
 * KeepAlive's login rows. localDBInfo and startServer prepare the stores, and count reads the
 * single number a query returns. Tests that open a keymath Database close it with close(false), in
 * a finally block or at their end, so nothing stays open into the next test.
 */
package com.qualario.assists.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvivik.assists.framework.database.MaintenanceException;
import com.qualario.assists.registration.DBInfo;
import com.qualario.assists.registration.OriginalDBInfo;
import com.qualario.assists.util.KeepAlive;
import com.qualario.assists.util.Maintenance;
import com.qualario.assists.util.Utility;

import java.io.File;
import java.net.ServerSocket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hsqldb.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseTest
{
  /**
   * TemporaryFolder gives every test its own root and deletes it afterwards, so database files
   * from one test never reach another.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** the local database in data/ under the folder, as Application.getDefaultLocalDBInfo makes it */
  private static DBInfo localDBInfo(File folder)
  {
    File data = new File(folder, "data");
    // mkdirs returns false when data/ already exists; that result is ignored here, since either
    // way the folder is there.
    data.mkdirs();
    DBInfo dbi = new OriginalDBInfo(data.getAbsolutePath(), "Local Database", null);
    // The file base "assists" sits inside data/, so a restore can swap the whole data/ folder and
    // the same DBInfo opens the restored copy.
    dbi.setUrl("hsqldb:" + data.getAbsolutePath() + "/assists");
    return dbi;
  }

  /**
   * Reads column 1 of the first row. The query must return a row, as COUNT(*) does; closing the
   * Statement also closes its ResultSet under JDBC.
   */
  private static int count(Database db, String sql) throws Exception
  {
    Statement st = db.createStatement();
    ResultSet rs = st.executeQuery(sql);
    rs.next();
    int n = rs.getInt(1);
    st.close();
    return n;
  }

  @Test
  public void freshDatabaseHasItsTablesAndVersionRows() throws Exception
  {
    Database db = new com.qualario.assists.database.keymath.Database(localDBInfo(tmp.getRoot()), null);
    try
    {
      // Identity is compared, so the constructor is expected to register this very object as the
      // instance getInstance returns.
      assertTrue(Database.getInstance() == db);
      assertEquals(0, count(db, "SELECT COUNT(*) FROM KEYMATH_ADMIN"));
      assertEquals(0, count(db, "SELECT COUNT(*) FROM STUDENT"));
      // Besides its empty tables, a fresh database already holds version bookkeeping rows: exactly
      // one for each of these three checks.
      assertEquals(1, count(db, "SELECT COUNT(*) FROM TABLE_VERSION WHERE NAME = 'KEYMATH_RESPONSE' AND VERSION_TABLE = 1"));
      assertEquals(1, count(db, "SELECT COUNT(*) FROM PRODUCT_TABLE_VERSION WHERE PRODUCT_ID = 15 AND TABLE_VERSION_NAME = 'USER_DATA'"));
      assertEquals(1, count(db, "SELECT COUNT(*) FROM PRODUCT WHERE ID = 15 AND BUILD = 63"));
      // the framework's DDL in the portable dialect went through: MAINTENANCE has INT AUTOINCREMENT
      assertEquals(0, count(db, "SELECT COUNT(*) FROM MAINTENANCE"));
    } finally
    {
      db.close(false);
    }
  }

  /** an HSQLDB server on 127.0.0.1 and a free port, serving the database "assists" kept in the folder */
  public static Server startServer(File folder) throws Exception
  {
    // Port 0 makes the OS choose a free port; the probe is closed so the server can bind that port
    // itself.
    ServerSocket probe = new ServerSocket(0);
    int port = probe.getLocalPort();
    probe.close();
    Server server = new Server();
    server.setAddress("127.0.0.1");
    server.setPort(port);
    // Database slot 0 is served under the alias "assists", the last part of a client's hsql URL;
    // its files live under folder/assists.
    server.setDatabaseName(0, "assists");
    server.setDatabasePath(0, "file:" + new File(folder, "assists").getAbsolutePath());
    server.setSilent(true);
    // Keeps a server shutdown from calling System.exit, which would end the whole JUnit run.
    server.setNoSystemExit(true);
    server.start();
    return server;
  }

  @Test
  public void testConnectReachesAServerAndFailsOnAWrongOne() throws Exception
  {
    Server server = startServer(new File(tmp.getRoot(), "server"));
    int port = server.getPort();
    try
    {
      DBInfo dbi = new OriginalDBInfo("net", "Network", null);
      dbi.setNetworked(true);
      dbi.setUrl("hsqldb:hsql://127.0.0.1:" + port + "/assists");
      assertTrue(Database.testConnect(dbi));
      // Same running server, but an alias it does not serve: testConnect has to answer false
      // rather than throw.
      dbi.setUrl("hsqldb:hsql://127.0.0.1:" + port + "/nosuchdb");
      assertFalse(Database.testConnect(dbi));
    } finally
    {
      server.shutdown();
    }
  }

  @Test
  public void restoringALocalBackupBringsBackAChangedRow() throws Exception
  {
    File home = tmp.getRoot();
    DBInfo dbi = localDBInfo(home);
    Database db = new com.qualario.assists.database.keymath.Database(dbi, null);
    Statement st = db.createStatement();
    st.executeUpdate("INSERT INTO STUDENT (ID, LAST_NAME, FIRST_NAME) VALUES (1, 'Smith', 'Ann')");
    db.commit();
    File backups = new File(home, "backups");
    // The backup is taken after Smith is committed; the later change to Jones is what the restore
    // has to undo.
    assertTrue(db.doBackup(null, false, 2, backups));
    st.executeUpdate("UPDATE STUDENT SET LAST_NAME = 'Jones' WHERE ID = 1");
    db.commit();
    // The database is closed before data/ is moved aside, so no connection holds the files being
    // replaced.
    db.close(false);

    // the steps of BackupRestoreDialog.doRestore for a type 2 backup
    File[] files = backups.listFiles();
    assertEquals(1, files.length);
    // Eight date digits, six time digits, then "_manual_2.jar": one manual backup of type 2, as
    // requested.
    assertTrue(files[0].getName().matches("\\d{8}_\\d{6}_manual_2\\.jar"));
    File data = new File(home, "data");
    // renameTo signals failure by returning false instead of throwing, hence the assert; the old
    // files stay as data.old.
    assertTrue(data.renameTo(new File(home, "data.old")));
    data.mkdirs();
    Utility.unzipFile(data, files[0]);

    db = new com.qualario.assists.database.keymath.Database(dbi, null);
    try
    {
      assertEquals(1, count(db, "SELECT COUNT(*) FROM STUDENT WHERE ID = 1 AND LAST_NAME = 'Smith'"));
    } finally
    {
      db.close(false);
    }
  }

  @Test
  public void unzippingWithoutARootKeepsEntriesInTheWorkingFolder() throws Exception
  {
    File zip = tmp.newFile("climbs.zip");
    java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip));
    // The entry name climbs one level above wherever it is unpacked.
    out.putNextEntry(new java.util.zip.ZipEntry("../climbed.txt"));
    out.write(1);
    out.close();
    File climbed = new File("../climbed.txt");
    try
    {
      // With a null root, the entry is expected to be refused with IOException and nothing written
      // at ../climbed.txt, relative to the working folder.
      Utility.unzipFile(null, zip);
      fail("an entry was written above the working folder");
    } catch (java.io.IOException expected)
    {
      assertFalse(climbed.exists());
    } finally
    {
      // Removes the file whether the test passed or failed.
      climbed.delete();
    }
  }

  @Test
  public void maintenanceKeepsASecondUserOut() throws Exception
  {
    DBInfo dbi = localDBInfo(tmp.getRoot());
    Database db = new com.qualario.assists.database.keymath.Database(dbi, null);
    // While this maintenance runs, opening the same DBInfo a second time has to throw
    // MaintenanceException.
    Maintenance maint = new Maintenance(db, 1, 600, "test");
    try
    {
      new com.qualario.assists.database.keymath.Database(dbi, null);
      fail("a second user got in during maintenance");
    } catch (MaintenanceException expected)
    {
    } finally
    {
      // Stopped in finally so the lock never outlives a failing check.
      maint.stop(0);
    }
    db.close(false);
    // once the maintenance stopped, the next user gets in
    new com.qualario.assists.database.keymath.Database(dbi, null).close(false);
  }

  @Test
  public void keepAliveRefreshFindsItsRowWhileUsersAreCleanedUp() throws Exception
  {
    // KeepAlive's refresh thread and the startup's cleanUpUsers share the program's one connection
    final Database db = new com.qualario.assists.database.keymath.Database(localDBInfo(tmp.getRoot()), null);
    // A one-element array carries the cleaner thread's exception back to the test thread.
    final Exception[] failure = new Exception[1];
    Thread cleaner = new Thread()
    {
      public void run()
      {
        try
        {
          for (int i = 0; i < 20000; i++)
            KeepAlive.cleanUpUsers(db);
        } catch (Exception e)
        {
          failure[0] = e;
        }
      }
    };
    try
    {
      PreparedStatement ps = db.prepareStatement("INSERT INTO LOGIN(PRODUCT_ID, USER_ID, TIMEOUT, HOST) VALUES(21, 1, ?, 'here')");
      // The row gets a fresh timeout, so cleanUpUsers is expected to leave it in place throughout.
      ps.setTimestamp(1, KeepAlive.getTimeout(db, 600));
      ps.executeUpdate();
      db.commit();
      cleaner.start();
      int missed = 0;
      ps = db.prepareStatement("UPDATE LOGIN SET TIMEOUT = ? WHERE PRODUCT_ID = ? AND USER_ID = ?");
      ps.setTimestamp(1, KeepAlive.getTimeout(db, 600));
      ps.setInt(2, 21);
      ps.setInt(3, 1);
      // executeUpdate returns the number of rows changed; any result but 1 means the refresh
      // missed its row during a cleanup and is counted.
      for (int i = 0; i < 20000; i++)
        if (ps.executeUpdate() != 1)
          missed++;
      // join makes the cleaner's writes, failure[0] among them, visible before the asserts read
      // them.
      cleaner.join();
      assertEquals("refreshes that did not find their row", 0, missed);
      assertEquals(null, failure[0]);
    } finally
    {
      db.close(false);
    }
  }
}
