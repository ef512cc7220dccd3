/*
 * Holds one row of the LOGIN table, meaning one user logged in for one product, with the host and
 * a timeout. A Login is either built from a ResultSet row or built empty and then filled through
 * its setters. createTable issues the DDL whose composite key (PRODUCT_ID, USER_ID) allows at most
 * one row per user per product.
 */
package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * 
 * This table keeps track of who is currently logged into the system.  That is
 * which user is logged in for which product.
 *
 */
public class Login
{
    private int productID;
    private int userID;
    /**
     * TIMEOUT is declared NOT NULL in createTable, so a row written from this object needs a
     * non-null value here.
     */
    private Timestamp timeout;
    /**
     * HOST is the only nullable column, so a null host can be stored and read back.
     */
    private String host;

    public Login()
    {}

    /**
     * Reads the columns by name, so the query may list them in any order. The cursor must already
     * sit on a row, for example after next() returned true.
     */
    public Login(ResultSet resultSet)
        throws SQLException
    {
        setProductID(resultSet.getInt("PRODUCT_ID"));
        setUserID(resultSet.getInt("USER_ID"));
        setTimeout(resultSet.getTimestamp("TIMEOUT"));
        setHost(resultSet.getString("HOST"));
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getProductID()
    {
        return productID;
    }
    public void setProductID(int productID)
    {
        this.productID = productID;
    }
    public Timestamp getTimeout()
    {
        return timeout;
    }
    public void setTimeout(Timestamp timeout)
    {
        this.timeout = timeout;
    }
    public int getUserID()
    {
        return userID;
    }
    public void setUserID(int userID)
    {
        this.userID = userID;
    }

    public static void createTable(Connection connection)
        throws SQLException
    {
        // Because of the composite key, a second insert for the same product and user fails. The
        // statement also fails if LOGIN already exists.
        PreparedStatement ps = connection.prepareStatement(
            "CREATE TABLE LOGIN " +
            "(PRODUCT_ID INT NOT NULL, " +
            "USER_ID INT NOT NULL, " +
            "TIMEOUT DATETIME NOT NULL, " +
            "HOST VARCHAR(255), " +
            "PRIMARY KEY (PRODUCT_ID, USER_ID))"
        );
        ps.executeUpdate();
        ps.close();
    }
}
