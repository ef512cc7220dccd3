/*
 * Reads and replaces rows of the PRODUCT_REGISTRATION table keyed by ID, each holding a customer,
 * a code and a registration date. save writes a flag into the OPTIONS column, 1 when ignore is
 * true and 0 otherwise. getProductRegistration skips flagged rows when all is false.
 */
package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/** 
 * Manages the PRODUCT_REGISTRATION database table.
 */

public class ProductRegistration {
  private int id;
  private String customer;
  private String code;
  private Timestamp date;
  
  public ProductRegistration(int id, String customer, String code, Timestamp date) {
    this.id = id;
    this.customer = customer;
    this.code = code;
    this.date = date;
  }
  
  /**
   * Returns null both when no row matches and when the query throws, since the SQLException is
   * only printed. Example: a row saved with ignore true has OPTIONS 1, so it is found with all
   * true and not with all false.
   */
  public static ProductRegistration getProductRegistration(Connection connection, int id, boolean all) {
    ProductRegistration productRegistration = null;
        
    try {
      String sql = "SELECT CUSTOMER, CODE, REG_DATE FROM PRODUCT_REGISTRATION WHERE ID = ?";
      
      if (!all) {
        sql+=" AND OPTIONS = 0";
      }
      
      PreparedStatement ps = connection.prepareStatement(sql);
      ps.setInt(1, id);
      ps.execute();
      
      ResultSet rs = ps.getResultSet();
      if (rs.next()) {
        String customer = rs.getString(1);
        String code = rs.getString(2);
        Timestamp date = rs.getTimestamp(3);
        
        productRegistration = new ProductRegistration(id, customer, code, date);
      }
      ps.close();
    } catch (SQLException e) {
      System.err.println(e.toString());
    }
    return productRegistration;
  }
  
  /** Save the product registration, replace any previously stored entry.
   */
  public void save(Connection connection, boolean ignore) throws SQLException {
    // The delete and the insert are committed together at the end, which replaces any stored entry
    // for this ID without a key clash.
    PreparedStatement ps = connection.prepareStatement("DELETE FROM PRODUCT_REGISTRATION WHERE ID = ?");
    ps.setInt(1, id);
    ps.executeUpdate();
    ps.close();
    
    ps = connection.prepareStatement("INSERT INTO PRODUCT_REGISTRATION (ID, CUSTOMER, CODE, REG_DATE, OPTIONS) VALUES (?, ?, ?, ?, ?)");
    ps.setInt(1, id);
    ps.setString(2,customer);
    ps.setString(3, code);
    ps.setTimestamp(4, date);
    ps.setInt(5,  ignore? 1 : 0);
    ps.executeUpdate();
    ps.close();
    
    connection.commit();
  }
  
  public String getCustomer()
  {
    return customer;
  }
  
  public int getId()
  {
    return id;
  }
  
  public String getCode()
  {
    return code;
  }
  
  public Timestamp getDate()
  {
    return date;
  }
  
}
