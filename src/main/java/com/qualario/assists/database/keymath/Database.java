package com.qualario.assists.database.keymath;

import com.qualario.assists.database.io.IOException;
import com.qualario.assists.database.io.Row;
import com.qualario.assists.gui.Application;
import com.qualario.assists.registration.DBInfo;
import com.melvivik.assists.framework.database.DuplicateRowResolver;
import com.melvivik.assists.framework.database.InvalidProductException;
import com.melvivik.assists.framework.database.MaintenanceException;
import com.melvivik.assists.framework.database.MixedCaseException;
import com.melvivik.assists.framework.database.StudentProductFilter;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 *         Database for connecting to keymath interface tables.
 *         <p>
 *         The Database class extends the general assists database and provides
 *         methods specifically written for use in keymath assists.
 *         </p>
 */
public class Database extends com.qualario.assists.database.Database
{
  /**
   * getXMLRoots returns the shared, the keymath and the ER (saved lesson indexes) resource roots.
   */
  private static String[] XML_ROOT            = {
      "/com/qualario/assists/database/xml/",
      "/com/qualario/assists/database/keymath/xml/",
      "/com/melvivik/assists/er/database/xml/"
  };

  protected String exportEncoderType = "URL";


  /**
   * Constructs a keymath Database instance.
   * 
   * @param dbi
   *          Attribute information about the database
   * @param ownerApp
   *          The owner application object
   * @throws SQLException
   * @throws MixedCaseException
   * @throws InvalidProductException
   * @throws MaintenanceException
   */
  public Database(DBInfo dbi, Application ownerApp) throws SQLException, MixedCaseException, InvalidProductException, MaintenanceException
  {
    super(dbi, ownerApp);
  }

  public static final int PRODUCT_ID = 15;
  public static final String PRODUCT_VERSION = "5.5";
  public static final int PRODUCT_BUILD = 63;
  public static final String PRODUCT_DESCRIPTION = "KeyMaths-3 ASSIST";
  public static final int PRODUCT_LICENSE_TYPE = 1;
  public static final int PRODUCT_LICENSE_USERS = 0;

  /**
   * The order must match the order in which exportAdmins fills its result sets, because exportData
   * receives the names and the result sets as parallel arrays.
   */
  public static String tableNames[] = {
      "STUDENT",
      "TEST_SITE",
      "EXAMINER",
      "KEYMATH_ADMIN",
      "KEYMATH_RESPONSE"
  };


  /**
   * Exports the given administrations, together with their students, test
   * sites, examiners and responses, as xml to the given stream.
   */
  public void exportAdmins(OutputStream os, Admin admin[]) throws IOException
  {
    Statement s[] = null;
    try
    {
      int n, len = admin.length, index = 0;
      // A null stream or an empty array returns without writing anything, not even the root
      // element.
      if ((os == null) || (len < 1))
        return;
      // The map serves as a set that removes duplicate ids. With load factor 1.0 and capacity len
      // + 17 it never rehashes. For example, student ids 7, 7 and 9 give "ID=7 OR ID=9" in
      // whatever order the HashMap yields.
      HashMap map = new HashMap(len + 17, 1.0f);
      Integer dummy = new Integer(0);
      StringBuffer b = new StringBuffer(256 + (len * 16));
      ResultSet r[];
      Integer k[];
      n = tableNames.length;
      s = new Statement[n];
      for (int i = 0; i < n; i++)
        s[i] = createStatement();
      r = new ResultSet[n];
      // Set up student table select where clause
      for (int i = 0; i < len; i++)
        map.put(new Integer(admin[i].getStudentId()), dummy);
      n = map.size();
      k = (Integer[]) map.keySet().toArray(new Integer[n]);
      for (int i = 0; i < n; i++)
        b.append("ID=" + k[i].intValue() + (i < (n - 1) ? " OR " : ""));
      r[index] = s[index++].executeQuery("SELECT * FROM STUDENT WHERE " + b.toString());
      // The id set and the buffer are reset between tables so that one table's ids never reach the
      // next table's clause.
      map.clear();
      b.setLength(0);
      // Set up test site table select where clause
      for (int i = 0; i < len; i++)
        map.put(new Integer(admin[i].getAdministrationSiteId()), dummy);
      n = map.size();
      k = (Integer[]) map.keySet().toArray(new Integer[n]);
      for (int i = 0; i < n; i++)
        b.append("ID=" + k[i].intValue() + (i < (n - 1) ? " OR " : ""));
      r[index] = s[index++].executeQuery("SELECT * FROM TEST_SITE WHERE " + b.toString());
      map.clear();
      b.setLength(0);
      // Set up examiner table select where clause
      for (int i = 0; i < len; i++)
        map.put(new Integer(admin[i].getExaminerId()), dummy);
      n = map.size();
      k = (Integer[]) map.keySet().toArray(new Integer[n]);
      for (int i = 0; i < n; i++)
        b.append("ID=" + k[i].intValue() + (i < (n - 1) ? " OR " : ""));
      r[index] = s[index++].executeQuery("SELECT * FROM EXAMINER WHERE " + b.toString());
      b.setLength(0);
      // Set up keymath_admin table select where clause
      for (int i = 0; i < len; i++)
        b.append(admin[i].getId() + (i < (len - 1) ? "," : ""));
      r[index] = s[index++].executeQuery("SELECT * FROM KEYMATH_ADMIN WHERE ID IN (" + b.toString() + ")");
      // Set up keymath_response table select statement
      r[index] = s[index++]
          .executeQuery("SELECT * FROM KEYMATH_RESPONSE WHERE ADMIN_ID IN (" + b.toString() + ")");
      // Write the file with our select statements
      setExportType("KeyMath");
      setExportVersion(getDataVersionString(PRODUCT_VERSION, PRODUCT_BUILD));
      // close() on the returned object finishes the export before the type and version are
      // cleared.
      exportData(os, tableNames, r, exportEncoderType).close();
      // Clearing the type and version keeps the KeyMath attributes out of later exports.
      setExportType(null);
      setExportVersion(null);
      for (int i = 0; i < s.length; i++)
        s[i].close();
    } catch (IOException ioe)
    {
      throw ioe;
    } catch (Exception e)
    {
      throw new IOException("Database.exportAdmins: " + e.toString());
    } finally
    {
      if (s != null)
        for (int i = 0; i < s.length; i++)
          if (s[i] != null)
            try
            {
              s[i].close();
            } catch (SQLException se)
            {
            }
    }
  }


  public void importData(InputStream is) throws java.io.IOException
  {
    DuplicateRowResolver drr = new ImportDuplicateResolver(this, PRODUCT_ID);
    // Response rows skip the duplicate check. When an admin is a duplicate, its stored responses
    // are deleted by the resolver and the imported ones are inserted.
    String[] skipDupCheck = {"KEYMATH_RESPONSE"};
    super
        .importData(is, drr, "KeyMath", "KEYMATH_ADMIN", getDataVersionString(PRODUCT_VERSION, PRODUCT_BUILD), skipDupCheck);
  }

  public int getProductId()
  {
    return PRODUCT_ID;
  }

  protected com.melvivik.assists.framework.database.Product getProductObject()
  {
    return new com.melvivik.assists.framework.database.Product(PRODUCT_ID, PRODUCT_VERSION, PRODUCT_BUILD, PRODUCT_DESCRIPTION, null, null, null);
  }

  protected String[] getXMLRoots()
  {
    return XML_ROOT;
  }

  class ImportDuplicateResolver extends DuplicateRowResolver
  {
    private com.qualario.assists.database.Database db;
    private int productId;
    private int dupAdmins = 0;


    public ImportDuplicateResolver(com.qualario.assists.database.Database database, int productId)
    {
      db = database;
      this.productId = productId;
    }


    /**
     * Returning importRow lets the import proceed, and returning null keeps the database row
     * untouched. A duplicate admin takes over the stored ID and USER_ID. Its stored responses are
     * deleted and committed first, so the imported responses replace them rather than mixing with
     * them.
     */
    public Row resolveDuplicate(Row importRow, Row databaseRow) throws IOException
    {
      try
      {
        String tableName = importRow.getTable();
        if ("KEYMATH_ADMIN".equals(tableName))
        {
          dupAdmins++;
          // Delete any existing keymath_response rows for existing admin db row
          // use existing admin id
          String dbId = databaseRow.getColumn("ID").getValue();
          importRow.getColumn("ID").setValue(dbId);

          Statement st = db.createStatement();
          try
          {
            st.executeUpdate("DELETE FROM KEYMATH_RESPONSE WHERE ADMIN_ID = " + dbId);
          } finally
          {
            st.close();
          }
          db.commit();

          // use existing user id
          importRow.getColumn("USER_ID").setValue(databaseRow.getColumn("USER_ID").getValue());
          // allow insertion of new admin
          return importRow;
        }
        if ("STUDENT".equals(tableName))
        {
          int student_id = Integer.parseInt(databaseRow.getColumn("ID").getValue());
          // The student's product filter for this product is deleted before the student rows are
          // combined.
          new StudentProductFilter(student_id, productId).delete(db.getConnection());
        } else if ("USER_DATA".equals(tableName))
        {
          return null; // don't import/overlay db record
        }
      } catch (Exception e)
      {
        throw new IOException("ImportDuplicateResolver.resolveDuplicate: " + e.toString());
      }
      // databaseRow is returned only when union reports true, otherwise null.
      return (databaseRow.union(importRow)) ? databaseRow : null; // keep db
                                                                  // values
    }


    public int getDupAdminCount()
    {
      return dupAdmins;
    }

  }

}
