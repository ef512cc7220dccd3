/*
 * Maps rows of the PRODUCT table to plain objects and back through JDBC. Each row read by
 * readProducts or getProduct becomes a Product through the ResultSet constructor. save writes an
 * object by deleting any row with its ID, inserting the current fields and then committing.
 * createTable builds the table those statements expect, with ID as primary key. merge fills blank
 * fields from an older copy of the product before a save.
 */
package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;

public class Product {

  /**
   * Stays 0 until set, and save writes whatever value is here, so a product with no ID set is
   * stored under ID 0.
   */
  private int id = 0;
  private String version = null;
  private int build = 0;
  private String description = null;
  private String customer = null;
  private String regCode = null;
  private Timestamp regDate = null;

  public Product(){}
  
  /**
   * Reads columns by name, so the query feeding it must select ID, VERSION, BUILD, DESCRIPTION,
   * CUSTOMER, REG_CODE and REG_DATE; JDBC returns 0 for a NULL ID or BUILD and null for the
   * others.
   */
  public Product(ResultSet resultSet) throws SQLException  {
    setId(resultSet.getInt("ID"));
    setVersion(resultSet.getString("VERSION"));
    setBuild(resultSet.getInt("BUILD"));
    setDescription(resultSet.getString("DESCRIPTION"));
    setCustomer(resultSet.getString("CUSTOMER"));
    setRegCode(resultSet.getString("REG_CODE"));
    setRegDate(resultSet.getTimestamp("REG_DATE"));
  }
  
  public Product(int id, String version, int build, String description, String customer, String regCode, Timestamp regDate) {
    super();
    this.id = id;
    this.version = version;
    this.build = build;
    this.description = description;
    this.customer = customer;
    this.regCode = regCode;
    this.regDate = regDate;
  }
  
  public int getBuild() {
    return build;
  }
  public void setBuild(int build) {
    this.build = build;
  }
  public String getCustomer() {
    return customer;
  }
  public void setCustomer(String customer) {
    this.customer = customer;
  }
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }
  public int getId() {
    return id;
  }
  public void setId(int id) {
    this.id = id;
  }
  public String getRegCode() {
    return regCode;
  }
  public void setRegCode(String regCode) {
    this.regCode = regCode;
  }
  public Timestamp getRegDate() {
    return regDate;
  }
  public void setRegDate(Timestamp regDate) {
    this.regDate = regDate;
  }
  public String getVersion() {
    return version;
  }
  public void setVersion(String version) {
    this.version = version;
  }
  
  /**
   * Returns every stored product keyed by its ID as an Integer, or an empty table when PRODUCT has
   * no rows; ID is the primary key, so no entry overwrites another. The statement is closed in the
   * finally block even when the query throws.
   */
  public static Hashtable readProducts(Connection connection)  throws SQLException  {   
    PreparedStatement ps = connection.prepareStatement(
        "SELECT " +
        "ID, VERSION, BUILD, DESCRIPTION, CUSTOMER, REG_CODE, REG_DATE " +
        " FROM PRODUCT");
    try {
    ResultSet resultSet = ps.executeQuery();
    Hashtable hashtable = new Hashtable();
    while (resultSet.next()) {
      Product product = new Product(resultSet);
      hashtable.put(new Integer(product.getId()),product);
    }
    return hashtable;
    } finally {
      ps.close();
    }
  }
  
  public static void createTable(Connection connection) throws SQLException {
    PreparedStatement ps = connection.prepareStatement(
        "CREATE TABLE PRODUCT " + 
        "(ID INT, " +
        "VERSION VARCHAR(16), " +
        "BUILD INT, " +
        "DESCRIPTION VARCHAR(255), " +
        "CUSTOMER VARCHAR(255), " +
        "REG_CODE VARCHAR(255), " +
        "REG_DATE DATETIME, " +
        "PRIMARY KEY (ID))");
    ps.executeUpdate();
    ps.close();
  }


  /**
   * Returns null when no row has the given ID, otherwise the one matching row.
   */
  public static Product getProduct(Connection connection, int productID) throws SQLException {
    
    PreparedStatement ps = connection.prepareStatement(
        "SELECT " +
        "ID, VERSION, BUILD, DESCRIPTION, CUSTOMER, REG_CODE, REG_DATE " +
        " FROM PRODUCT " +
        " WHERE PRODUCT.ID= ? ");
    ps.setInt(1,productID);
    Product product = null;
    try {
    ResultSet resultSet = ps.executeQuery();
    if (resultSet.next()) {
      product = new Product(resultSet);
    }
    } finally {
      ps.close();
    }
    return product;
  }
  
  /**  saves product to database.
   *   
   * @param connection
   * @throws SQLException
   */
  public void save(Connection connection) throws SQLException {
    
    // At this time do the simple thing and merge is not used in or out of
    // the method.
    PreparedStatement ps = connection.prepareStatement("DELETE FROM PRODUCT WHERE ID = ?");
    // Deleting first turns the insert into a replace, so saving an ID that is already stored does
    // not clash with the primary key; the delete runs outside the try, so only a failed insert
    // reaches the rollback below.
    ps.setInt(1, getId());
    ps.executeUpdate();
    ps.close();
       
    try {
    ps = connection.prepareStatement(
        "INSERT INTO PRODUCT (ID,VERSION,BUILD,DESCRIPTION,CUSTOMER,REG_CODE,REG_DATE) " +
        "VALUES (?,?,?,?,?,?,?)");
    ps.setInt(1, getId());
    ps.setString(2, getVersion());
    ps.setInt(3, getBuild());
    ps.setString(4,getDescription());
    ps.setString(5, getCustomer());
    ps.setString(6,getRegCode());
    ps.setTimestamp(7, getRegDate());
    
    ps.executeUpdate();
    } catch (SQLException e) {
      // With auto-commit off, this also undoes the delete above, so the old row survives before
      // the exception is rethrown.
      connection.rollback();
      throw e;
    } finally {
      ps.close();
    }
    // Makes the delete and insert visible together; JDBC specifies that commit throws when the
    // connection is in auto-commit mode.
    connection.commit();
  }

  /**
   * Fills blanks here from old_product and never overwrites a set value: customer and regCode are
   * copied only when this one is null or empty and the old one is not, regDate only when this one
   * is null, and build keeps the larger of the two, e.g. 0 here and 99 there gives 99. Id, version
   * and description stay as they are, and a null old_product changes nothing.
   */
  public void merge(Product old_product) {
    if (old_product !=null) {
      if (old_product.getCustomer() !=null && old_product.getCustomer().length() >0 && 
          (this.getCustomer() ==null || this.getCustomer().length() <1)) 
        this.setCustomer(old_product.getCustomer());
      if (old_product.getRegCode() !=null && old_product.getRegCode().length() >0 && 
          (this.getRegCode() ==null || this.getRegCode().length() <1))
        this.setRegCode(old_product.getRegCode());
      if (old_product.getRegDate() !=null && this.getRegDate() ==null )
        this.setRegDate(old_product.getRegDate());
      if (old_product.getBuild() > this.getBuild())
        this.setBuild(old_product.getBuild());
    }
  }
  
  /**
   * One name = value pair per line with no trailing newline; ProductJTest compares this exact
   * text.
   */
  public String toString() {
    return
      "id = "+this.id+"\n"+
      "version = "+this.version+"\n"+
      "build = "+this.build+"\n"+
      "description = "+this.description+"\n"+
      "customer = "+this.customer+"\n"+
      "regCode = "+this.regCode+"\n"+
      "regDate = "+this.regDate;
  
  }
}
