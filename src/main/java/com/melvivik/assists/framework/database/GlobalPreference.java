/*
 * Keeps per-product preferences in the GLOBAL_PREFERENCE table as well as in the inherited
 * in-memory properties. The constructor loads the rows for one product into those properties, with
 * keys trimmed and upper-cased. setString puts keys into the same form, updates memory first, and
 * then replaces the row with a delete followed by an insert. A failed write is reported by
 * IllegalStateException, whether it comes from a missing connection or a database error, while a
 * failed load is only printed.
 */
package com.melvivik.assists.framework.database;

import com.talvinex.util.Preference;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A Preference subclass that uses database to store the preference.
 * 
 * Once instantiated, the preference can be used like the normal
 * Preference class except that the set methods also update
 * the database.
 */
public class GlobalPreference extends Preference
{    
    /**
     * Stays null when the constructor was given no connection, which makes every later setString
     * throw.
     */
    private Connection connection;
    private int productId;
    public static final String TABLE_NAME = "GLOBAL_PREFERENCE";

    public GlobalPreference(Connection connection, int productId)
    {

        Properties theProperties = getProperties();

        // Read in from the database.
        try
        {
            // With no connection nothing is loaded, and connection and productId keep their
            // default values.
            if (connection != null)
            {
                this.connection = connection;
                this.productId = productId;
                PreparedStatement ps = connection.prepareStatement("SELECT PREF_KEY, PREF_VALUE FROM GLOBAL_PREFERENCE WHERE PRODUCT_ID = ?");
                try
                {
                    ps.setInt(1, productId);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next())
                    {
                        // Keys are put into the same form that setString uses, so a stored key
                        // "key " and a later setString("Key") both address the property "KEY".
                        theProperties.setProperty(rs.getString(1).trim().toUpperCase(), rs.getString(2));
                    }
                } finally
                {
                    ps.close();
                }
            }

        } catch (SQLException sqle)
        {
            // A load error is printed and swallowed, so any rows read before it stay in the
            // properties and the object is still usable.
            System.err.println("GlobalPreference.ctor: " + sqle.toString());

        }
    }

    @Override
    public void setString(String key, String value)
    {
        if (key == null)
        {
            throw new IllegalArgumentException("GlobalPreference.setString: key == null");
        }
            
        key = key.trim().toUpperCase();
        super.setString(key, value); // will work ok since stored key is already trimmed and upper cased.
        
        boolean saved = false;

        if (connection != null)
        {
            try
            {
                // Deleting first lets one insert serve both new and existing keys, with no
                // separate update statement.
                PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM GLOBAL_PREFERENCE WHERE PRODUCT_ID = ? AND PREF_KEY = ?");
                try
                {
                    ps.setInt(1, productId);
                    ps.setString(2, key);
                    ps.executeUpdate();
                } finally
                {
                    ps.close();
                }
                
                ps = connection.prepareStatement(
                "INSERT INTO GLOBAL_PREFERENCE(PRODUCT_ID, PREF_KEY, PREF_VALUE, USER_ID, TIME_STAMP) VALUES(?, ?, ?, ?, ?)");
                try
                {
                    ps.setInt(1, productId);
                    ps.setString(2, key);
                    ps.setString(3, value);
                    // This method writes USER_ID as -1.
                    ps.setInt(4, -1);
                    ps.setTimestamp(5, Utility.getTimestamp(Utility.getNow(connection)));
                    ps.executeUpdate();
                } finally
                {
                    ps.close();
                }
                // Reached only when both statements ran without an SQLException.
                saved = true;
                
            } catch (SQLException sqle)
            {
            	System.err.println("GlobalPreference.setString: " + sqle.toString());
            }

        }
        // Thrown when there is no connection or the write failed; the in-memory value was already set above.
        if (!saved)
        {
            throw new IllegalStateException ("GlobalPreference.setString: Pref NOT saved");
        }

    }

}
