/*
 * Keeps, for one user id, the set of product ids barred for that user. The set is stored in
 * NOT_AUTHORIZED as a single comma-separated string. getNotAuthorized parses that string into the
 * set, and save deletes the user's row and rewrites it, then commits. Between load and save,
 * callers change the set through addProductId and clearProductIds.
 */
package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 
 * Encapsulates an entry from the NOT_AUTHORIZED table.
 */
public class NotAuthorized 
{
    private int id;
    /**
     * Being a set, it keeps a product id only once, so the saved string never repeats an id.
     */
    private Set productIds;

    public NotAuthorized(int id)
    {
        this.id = id;
        productIds = new HashSet();
    }

    /**
     * Never returns null. If no row exists, the result has an empty product set, and only the
     * first row found is read.
     */
    public static NotAuthorized getNotAuthorized(Connection connection, int id)
        throws SQLException
    {
        String sql = "SELECT PRODUCT_IDS FROM NOT_AUTHORIZED WHERE USER_ID = ?";
        PreparedStatement ps = connection.prepareStatement(sql);
        ps.setInt(1, id);
        ps.execute();
        
        ResultSet rs = ps.getResultSet();

        NotAuthorized notAuthorized = new NotAuthorized(id);
        if (rs.next()) {
            String ids = rs.getString(1);
            // Example: "3,x,7" gives the tokens 3, x and 7. The token x throws
            // NumberFormatException and is skipped, leaving {3, 7}. Tokens are not trimmed, so "
            // 7" would be skipped too.
            StringTokenizer tok = new StringTokenizer(ids, ",");
            while (tok.hasMoreTokens()) {
                try {
                    notAuthorized.addProductId(new Integer(tok.nextToken()));
                } catch (NumberFormatException e) {
                    //ignore this number
                }
            }
        }

        ps.close();
        return notAuthorized;
    }

    public void save(Connection connection)
        throws SQLException
    {
        // Deleting first makes save replace the row rather than add to it. With an empty set the
        // user ends with no row, which reads back as an empty set.
        PreparedStatement ps = connection.prepareStatement(
            "DELETE FROM NOT_AUTHORIZED WHERE USER_ID = ?"
        );
        ps.setInt(1, id);
        ps.executeUpdate();
        ps.close();

        if (productIds.size() > 0) {
            StringBuffer ids = new StringBuffer();
            // HashSet order is unspecified, so {5, 2} may be stored as "2,5" or as "5,2".
            for (Iterator iter = productIds.iterator(); iter.hasNext(); ) {
                if (ids.length() > 0) ids.append(",");
                ids.append(iter.next());
            }

            ps = connection.prepareStatement(
                "INSERT INTO NOT_AUTHORIZED (USER_ID, PRODUCT_IDS) " +
                "VALUES (?, ?)"
            );

            try {
                ps.setInt(1, id);
                ps.setString(2, ids.toString());
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        }

        // The delete and the insert become visible as one unit only when auto-commit is off. This
        // commit also ends any other pending work on the connection.
        connection.commit();
    }

    public int getId()
    {
        return id;
    }

    public void addProductId(Integer productId)
    {
        productIds.add(productId);
    }

    public void clearProductIds()
    {
        productIds.clear();
    }

    /**
     * Lookup uses Integer equality, so a different Integer object with the same value still
     * matches.
     */
    public boolean containsProductId(Integer productId)
    {
        return productIds.contains(productId);
    }
    
    public boolean hasProductIds()
    {
        return (productIds.size()>0);
    }
}
