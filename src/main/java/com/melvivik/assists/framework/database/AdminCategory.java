/*
 * Maps administrators to categories through a link table of ADMIN_ID and CATEGORY_ID rows, whose
 * name each subclass supplies through getTableName. Instance methods query, insert or delete rows
 * for this object's pair and build result objects through the subclass factory
 * getAdminCategoryInstance, while the static methods take the table name directly. A category id
 * of -1 marks an object with no category: save skips it and updateAdminCategories tolerates that
 * skip. The caller owns the Connection, and none of these methods calls close or commit on it.
 */
package com.melvivik.assists.framework.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public abstract class AdminCategory {

    private int adminId;
    /**
     * Holds -1 when the object has no category; the one-argument constructor sets that value.
     */
    private int categoryId;

    /**
     * Leaves the category at -1, which suits lookups by admin such as getAdminCategories but makes
     * save return false.
     */
    public AdminCategory(int newAdminId) {
        this(newAdminId, -1);
    }

    public AdminCategory(int newAdminId, int newCategoryId) {
        setAdminId(newAdminId);
        setCategoryId(newCategoryId);
    }

    /**
     * The returned name is concatenated into every SQL string instead of being bound as a
     * parameter, so it must be a plain table identifier.
     */
    protected abstract String getTableName();

    /**
     * Factory that lets the query methods return objects of the concrete subclass.
     */
    protected abstract AdminCategory getAdminCategoryInstance(int adminId, int categoryId);

    /**
     * Finds every category linked to this admin and turns each row into a new object holding this
     * admin id and that row's category. On SQLException the message is printed and the rows read
     * so far are returned, so an empty Vector means either no links or a failed query.
     */
    public Vector getAdminCategories(Connection conn) {
        Vector adminCats = new Vector();
        String selectSql = "SELECT CATEGORY_ID FROM "+getTableName()+" WHERE ADMIN_ID = ?";

        try {
            PreparedStatement ps = conn.prepareStatement(selectSql);
            ps.setInt(1, getAdminId());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                adminCats.add(getAdminCategoryInstance(getAdminId(), rs.getInt("CATEGORY_ID")));
            }
            rs.close();
            ps.close();
        }
        catch (SQLException sqle) {
            System.out.println("AdminCategory.getAdminCategories(): " + sqle.getMessage());
        }

        if (adminCats == null) {
            System.out.println("AdminCategory.getAdminCategories(): No Categories found for admin");
        }
        return adminCats;
    }

    /**
     * Mirrors getAdminCategories but is keyed on this object's category id and returns one object
     * per linked admin; with the default -1 it matches only rows whose CATEGORY_ID is -1.
     */
    public Vector getAdminCategoriesByCategoryId(Connection conn) {
        Vector adminCats = new Vector();
        String selectSql = "SELECT ADMIN_ID FROM "+getTableName()+" WHERE CATEGORY_ID = ?";

        try {
            PreparedStatement ps = conn.prepareStatement(selectSql);
            ps.setInt(1, getCategoryId());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                adminCats.add(getAdminCategoryInstance(rs.getInt("ADMIN_ID"), getCategoryId()));
            }
            rs.close();
            ps.close();
        }
        catch (SQLException sqle) {
            System.out.println("AdminCategory.getAdminCategoriesByCategoryId(): " + sqle.getMessage());
        }

        if (adminCats == null) {
            System.out.println("AdminCategory.getAdminCategoriesByCategoryId(): No Categories found for admin");
        }
        return adminCats;
    }

    /**
     * Inserts this pair as one row and returns true. Returns false without touching the database
     * when the category is -1, and false after printing the error when the insert fails; whether
     * duplicate pairs are allowed depends on the table's constraints.
     */
    public boolean save(Connection conn) {
        if (getCategoryId() == -1) {
            return false;
        }
        String insertSql = "INSERT INTO "+getTableName()+"(ADMIN_ID, CATEGORY_ID) VALUES (?,?)";

        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(insertSql);
            ps.setInt(1, getAdminId());
            ps.setInt(2, getCategoryId());
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException sqle) {
            System.err.println("AdminCategory.save: " + sqle.getMessage());
            if (ps != null) {
                try { ps.close(); } catch (SQLException e) { }
            }
            return false;
        }
        return true;
    }

    /**
     * Removes rows matching both ids and returns true even when no row matched, because the update
     * count is not checked; it returns false only when a SQLException is caught.
     */
    public boolean delete(Connection conn) throws SQLException {
        String deleteSql = "DELETE FROM "+getTableName()+" WHERE ADMIN_ID=? and CATEGORY_ID=?";

        try {
            PreparedStatement ps = conn.prepareStatement(deleteSql);
            ps.setInt(1, getAdminId());
            ps.setInt(2, getCategoryId());
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException sqle) {
            System.out.println("AdminCategory.delete: " + sqle.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Replaces the stored links for the admin of the first element: all rows for that admin are
     * deleted, then every element is saved in order. Elements with other admin ids are saved, but
     * their existing rows are not deleted. A null or empty Vector does nothing.
     */
    public static void updateAdminCategories(String adminCategoryTableName, Vector vAdminCats, Connection conn) throws SQLException {
        AdminCategory cAdminCat = null;
        int adminId = 0;

        if (vAdminCats != null) {
            Iterator vi = vAdminCats.iterator();
            if (vi.hasNext()) {
                // Delete all AdminCategories for this admin
                cAdminCat = (AdminCategory)vi.next();
                adminId = cAdminCat.getAdminId();
                if (!deleteAdminCategoriesByAdminId(adminCategoryTableName, adminId, conn)) {
                    throw new SQLException("AdminCategory.updateAdminCategories: delete failed for admin " + adminId);
                }
                
                // A false from save is tolerated only for category -1, so a single element with
                // category -1 clears the admin's categories without adding any.
                if (!cAdminCat.save(conn) && cAdminCat.getCategoryId() != -1) {
                    throw new SQLException("AdminCategory.updateAdminCategories: save failed for admin " + adminId);
                }
                while (vi.hasNext()) {
                    cAdminCat = (AdminCategory)vi.next();
                    if (!cAdminCat.save(conn) && cAdminCat.getCategoryId() != -1) {
                        throw new SQLException("AdminCategory.updateAdminCategories: save failed for admin " + cAdminCat.getAdminId());
                    }
                }
            }
        }
    }
    
    /**
     * Deletes every link row for one admin and returns false only on SQLException, after printing
     * the message and stack trace; updateAdminCategories turns that false into an exception.
     */
    public static boolean deleteAdminCategoriesByAdminId(String adminCategoryTableName, int adminId, Connection conn) {
        String deleteSql = "DELETE FROM " + adminCategoryTableName + " WHERE ADMIN_ID = ?";
        boolean successful = true;
        try {
            PreparedStatement ps = conn.prepareStatement(deleteSql);
            ps.setInt(1,adminId);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException sqle) {
            successful = false;
            System.err.println("AdminCategory.deleteAdminCategoriesByAdminId: " + sqle.getMessage());
            sqle.printStackTrace();
        }
        return successful;
    }
    
    /**
     * Works like deleteAdminCategoriesByAdminId but removes every admin's link to one category.
     */
    public static boolean deleteAdminCategoriesByCategoryId(String adminCategoryTableName, int categoryId, Connection conn) {
        String deleteSql = "DELETE FROM " + adminCategoryTableName + " WHERE CATEGORY_ID = ?";
        boolean successful = true;
        try {
            PreparedStatement ps = conn.prepareStatement(deleteSql);
            ps.setInt(1, categoryId);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException sqle) {
            successful = false;
            System.err.println("AdminCategory.deleteAdminCategoriesByCategoryId: " + sqle.getMessage());
            sqle.printStackTrace();
        }
        return successful;
    }

    public int getAdminId() {
        return this.adminId;
    }

    public void setAdminId(int newAdminId) {
        this.adminId = newAdminId;
    }
    public int getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(int newCategoryId) {
        this.categoryId = newCategoryId;
    }

    /**
     * Maps each admin id in adminIds to the set of its category ids, stored as Integers. Every
     * requested admin gets an entry, which stays empty if the admin has no rows. The whole table
     * is read and rows for other admins are dropped, so the cost grows with the table size rather
     * than the set size. A SQLException here propagates to the caller.
     */
    public static HashMap getCategoriesForAdmins(String adminCategoryTableName, Set adminIds, Connection connection) throws SQLException {
        HashMap categories = new HashMap();
        Iterator adminIdsIt = adminIds.iterator();
        
        // Put in empty Sets for all the admins we care about
        while (adminIdsIt.hasNext()) {
            categories.put(adminIdsIt.next(), new HashSet());
        }

        String selectSql = "SELECT CATEGORY_ID, ADMIN_ID FROM " + adminCategoryTableName;
        PreparedStatement ps = connection.prepareStatement(selectSql);
        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            int adminId = rs.getInt("ADMIN_ID");
            // Lookups wrap the id in Integer, so ids in the set must be Integers for any
            // categories to be collected. For adminIds {7}, rows (7,3), (7,5) and (9,3) give
            // {7=[3,5]}, and the row for admin 9 is skipped.
            if (categories.containsKey(new Integer(adminId))) {
                HashSet catSet = (HashSet)categories.get(new Integer(adminId));
                catSet.add(new Integer(rs.getInt("CATEGORY_ID")));
            }
        }
        rs.close();
        ps.close();
        return categories;
    }
    
}
