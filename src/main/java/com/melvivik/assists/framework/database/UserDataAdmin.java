/*
 * Keeps the USER_DATA_ADMIN link table, where each row ties a user id and a product id to an admin
 * id, through static JDBC methods that work on a Connection the caller passes in. Writes first
 * check for an existing row with userDataAdminExists. Bulk paths (saveAllOwners,
 * giveUserAccessToImportedAdmins) then feed single-row saves. importOwnersFromAdmin fills an empty
 * product's links straight from an admin table. Each write method calls commit itself, so every
 * call ends the connection's current transaction. Read methods return Integer ids in a Vector, a
 * joined name string or an access boolean.
 */
package com.melvivik.assists.framework.database;

import com.qualario.assists.gui.Application;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * @description Has static methods that deal with the connection between admins and users. The table
 * records which users are allowed to access which admins.
 */
public class UserDataAdmin {
    /**
     * Concatenated into every SQL string below, so all methods read and write this one table.
     */
    public static final String USER_DATA_ADMIN_TABLE = "USER_DATA_ADMIN";

    /**
     * @param userId the user id we are looking for
     * @param productId the product id we are looking for
     * @param adminId the admin id we are looking for
     * @return true if a relationship between these ids exists
     */
    public static boolean userDataAdminExists(Connection connection, int userId, int productId, int adminId) throws SQLException {
        boolean recordExists = false;

        // COUNT(*) returns exactly one row, so the next() check below only guards the read;
        // duplicate rows still give true because any count above zero is accepted.
        PreparedStatement ps = connection.prepareStatement(
                "SELECT COUNT(*) " +
                " FROM " + USER_DATA_ADMIN_TABLE +
                " WHERE USER_ID = ? " +
                " AND PRODUCT_ID = ? " +
                " AND ADMIN_ID = ? "
        );
        ps.setInt(1, userId);
        ps.setInt(2, productId);
        ps.setInt(3, adminId);

        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            int count = rs.getInt(1);
            if(count > 0) {
                recordExists = true;
            }
        }

        // Closing the statement also closes its ResultSet, so rs needs no separate close.
        ps.close();

        return(recordExists);
    }

    /**
     * @description Save a DB record unless the user/product/admin combination already exists.
     *
     * @param userId user id
     * @param productId product id
     * @param adminId admin id
     */
    public static void save(Connection connection, int userId, int productId, int adminId, int studentId) throws SQLException {
        // A user id below 1 is ignored without error, while bad product or admin ids throw; for
        // example userId 0 with productId 5 simply returns.
        if (userId < 1) {
            return;
        }

        if (productId < 1 || adminId < 1) {
            throw new SQLException("UserDataAdmin.save: Invalid values to insert: " +
                    "productId = " + productId + " adminId = " + adminId);
        }

        // The existence check keeps a second identical row out. Because the admin-level test comes
        // after it, a row that already exists for an admin-level user is left as it is.
        if (!userDataAdminExists(connection, userId, productId, adminId)) {
            // Do not save if the user is an admin-level user

            User user = User.getUser(connection, userId);
            if (user.isAdminLevel()) {
                return;
            }

            StringBuffer sb = new StringBuffer();
            sb.append("INSERT INTO " + USER_DATA_ADMIN_TABLE + " (USER_ID, PRODUCT_ID, ADMIN_ID) " +
                    " VALUES (?,?,?)");
            PreparedStatement ps = connection.prepareStatement(sb.toString());
            ps.setInt(1, userId);
            ps.setInt(2, productId);
            ps.setInt(3, adminId);
            // A row count other than 1 is only logged, and the commit below still runs.
            if(ps.executeUpdate() != 1) {
                System.err.println("UserDataAdmin.save: SQL modified something other than 1 row.");
            }
            ps.close();
            // Committing here makes the link row durable before the student record step, so a
            // failure there does not undo the insert.
            connection.commit();

            // The user is loaded again after the commit; a student record is created, using the
            // studentId passed in, only when the application reports restricted student access and
            // the reloaded user is not admin-level.
            boolean restrict = Application.instance.studentAccessIsRestricted(false);
            User newUser = User.getUser(connection, userId);
            if (restrict && !newUser.isAdminLevel()) {
                User.createStudentUserRecord(connection, userId, studentId);
            }
        }
    }

    /**
     * @description Deletes the record from the database if it exists
     */
    public static void delete(Connection connection, int userId, int productId, int adminId) throws SQLException {
        // When no matching row exists, nothing is deleted and no commit happens; if duplicates
        // exist, the delete removes them all and the count mismatch is logged.
        if(userDataAdminExists(connection, userId, productId, adminId)) {
            StringBuffer sb = new StringBuffer();
            sb.append("DELETE FROM " + USER_DATA_ADMIN_TABLE +
                    " WHERE USER_ID = ? " +
                    " AND PRODUCT_ID = ? " +
                    " AND ADMIN_ID = ?");
            PreparedStatement ps = connection.prepareStatement(sb.toString());
            ps.setInt(1, userId);
            ps.setInt(2, productId);
            ps.setInt(3, adminId);
            if(ps.executeUpdate() != 1) {
                System.err.println("UserDataAdmin.delete: SQL modified something other than 1 row.");
            }
            ps.close();
            connection.commit();
        }
    }

    /**
     * @description Delete all USER_DATA_ADMIN records for the given admin in the database
     */
    public static void deleteAdminRecords(Connection connection, int productId, int adminId) throws SQLException {
        // Removes the links of every user for this product/admin pair; matching no rows is not an
        // error, and the commit runs either way.
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE FROM " + USER_DATA_ADMIN_TABLE +
                " WHERE PRODUCT_ID = ? " +
                " AND ADMIN_ID = ?");
        PreparedStatement ps = connection.prepareStatement(sb.toString());
        ps.setInt(1, productId);
        ps.setInt(2, adminId);
        ps.executeUpdate();
        ps.close();
        connection.commit();
    }

    /**
     * @description Creates USER_DATA_ADMIN records from the owners stored in the admin table.
     * NOTE: Nothing is imported if any USER_DATA_ADMIN records already exist for the product.
     */
    public static void importOwnersFromAdmin(Connection connection, int productId, String adminTableName) throws SQLException {
        // The link table must exist before anything is counted or inserted, or an SQLException is
        // thrown.
        if(!Utility.tableExists(UserDataAdmin.USER_DATA_ADMIN_TABLE, connection)) {
            throw new SQLException(UserDataAdmin.USER_DATA_ADMIN_TABLE + " does not exist. Cannot import old owners");
        }

        boolean createRecords = true;
        PreparedStatement ps = connection.prepareStatement(
                "SELECT COUNT(*) " +
                " FROM " + USER_DATA_ADMIN_TABLE +
                " WHERE PRODUCT_ID = ? "
        );
        ps.setInt(1, productId);
        ResultSet rs = ps.executeQuery();
        // Import only runs for a product with no links yet; a count of 3, for example, sets
        // createRecords to false and nothing is imported.
        if(rs.next()) {
            if(rs.getInt(1) < 1) {
                createRecords = true;
            }
            else {
                createRecords = false;
            }
        }
        ps.close();

        // The user list is put inside an IN( ) clause below, so an empty list stops the import
        // rather than building an IN with nothing in it.
        String userString = User.getUserList(connection, productId, false);
        if(userString.length() < 1) {
            createRecords = false;
        }

        if(createRecords) {
            if(!Utility.tableExists(adminTableName, connection)) {
                throw new SQLException(adminTableName + " does not exist. Cannot import old owners");
            }
            // Each admin-table row whose USER_ID is among the product's users becomes one link
            // row, with that row's ID used as ADMIN_ID.
            PreparedStatement ps2 = connection.prepareStatement("SELECT ID, USER_ID " +
                    " FROM " + adminTableName +
                    " WHERE USER_ID IN( " + User.getUserList(connection, productId, false) + " ) ");
            ResultSet rs2 = ps2.executeQuery();

            // A single insert statement is reused, and its three parameters are overwritten for
            // each admin row.
            PreparedStatement ps3 = connection.prepareStatement("INSERT INTO " + USER_DATA_ADMIN_TABLE + " (USER_ID, PRODUCT_ID, ADMIN_ID) " +
                    " VALUES (?,?,?)");

            while(rs2.next()) {
                int adminId = rs2.getInt("ID");
                int userId = rs2.getInt("USER_ID");

                ps3.setInt(1, userId);
                ps3.setInt(2, productId);
                ps3.setInt(3, adminId);
                ps3.executeUpdate();
            }

            // All inserted rows are committed together by this one commit after the loop.
            connection.commit();
            ps3.close();
            ps2.close();
        }
    }

    /**
     * @description
     * Get a vector of users for this admin
     */
    public static Vector getUsersForAdmin(Connection connection, int adminId, int productId) throws SQLException {
        // Holds user ids as Integer objects; the Vector is empty when the admin has no links. Row
        // order is whatever the database returns, because the query has no ORDER BY.
        Vector usersVector = new Vector();

        PreparedStatement ps = connection.prepareStatement(
                "SELECT USER_ID " +
                        " FROM " + UserDataAdmin.USER_DATA_ADMIN_TABLE +
                        " WHERE PRODUCT_ID = ? " +
                        " AND ADMIN_ID = ? "
        );
        ps.setInt(1, productId);
        ps.setInt(2, adminId);

        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            usersVector.add(new Integer(rs.getInt("USER_ID")));
        }

        ps.close();

        return(usersVector);
    }

    /**
     * Returns the names of this admin's users, separated by "; "
     */
    public static String getUserNamesString(Connection connection, int adminId, int productId) throws SQLException {
        String userNamesString = "";

        // Each id costs one User.getUser lookup, and names keep the order of the ids.
        Vector userIdsVector = getUsersForAdmin(connection, adminId, productId);
        for (int i=0; i < userIdsVector.size(); i++) {
            User user = User.getUser(connection, ((Integer) userIdsVector.get(i)).intValue());
            userNamesString += user.getName() + "; ";
        }

        if (userNamesString.length() > 0) {
            // Cuts the trailing separator, for example "Ann; Bob; " becomes "Ann; Bob"; with no
            // users the result stays empty.
            userNamesString = userNamesString.substring(0, userNamesString.length()-2);
        }
        else {
            userNamesString = "";
        }

        return(userNamesString);
    }

    /**
     * For each admin, its existing links are deleted and committed first, and then every user is
     * saved against it, giving admins × users calls to save. save may still skip users with id
     * below 1 or admin-level users. The Vectors must hold Admin and User objects, or the casts
     * throw ClassCastException.
     */
    public static void saveAllOwners(Connection connection, int productId, Vector admins, Vector users) throws SQLException {
        for (int i=0; i<admins.size(); i++) {
            Admin admin = (Admin)admins.get(i);
            int studentId = admin.getStudentId();

            UserDataAdmin.deleteAdminRecords(connection, productId, admin.getId());
            for (int j=0; j<users.size(); j++) {
                User user = (User)users.get(j);
                UserDataAdmin.save(connection, user.getId(), productId, admin.getId(), studentId);
            }
        }
    }

    /**
     * @description Adds all admins in adminIds to the user's list of admins
     * @param adminIds to add
     * @param user to add to admins to
     */
    public static void giveUserAccessToImportedAdmins(Connection connection, int productId, Vector adminIds, User user, String adminTableName) throws SQLException {
        if(!Utility.tableExists(adminTableName, connection)) {
            throw new SQLException(adminTableName + " does not exist. Cannot give users access to admins");
        }

        for(int i=0; i<adminIds.size(); i++) {
            // adminIds holds Strings; each is parsed to an int, and a non-numeric entry throws
            // NumberFormatException.
            int adminId = Integer.valueOf(((String)adminIds.get(i)));
            PreparedStatement ps = connection.prepareStatement("SELECT STUDENT_ID FROM " + adminTableName +
                    " WHERE ID = ? ");
            ps.setInt(1, adminId);
            ResultSet rs = ps.executeQuery();
            // An id with no row in the admin table is skipped without error; otherwise that row's
            // STUDENT_ID is passed on to save.
            if(rs.next()) {
                int studentId = rs.getInt(1);
                save(connection, user.getId(), productId, adminId, studentId);
            }
            // A new statement is prepared and closed for each id, so none stay open across
            // iterations.
            ps.close();
        }
    }

    /**
     * Checks to see if the user is allowed to get information for the admin
     */
    public static boolean canAccessAdmin(Connection connection, boolean isPublic, int adminId, int productId, String userList) throws SQLException {
        boolean giveUserAccess = false;
        // A public admin grants access without querying the link table.
        if (isPublic) {
            giveUserAccess = true;
        }
        else {
            StringBuffer stringBuffer = new StringBuffer();
            // userList is placed inside IN ( ) as written, and one linked user is enough; for
            // example, a list of users 4 and 7 where only 7 is linked gives a count of 1, so
            // access is true.
            stringBuffer.append("SELECT COUNT(*) " +
                    " FROM " + UserDataAdmin.USER_DATA_ADMIN_TABLE +
                    " WHERE ADMIN_ID = ? " +
                    " AND PRODUCT_ID = ? " +
                    " AND USER_ID IN (" + userList + ")"
            );

            PreparedStatement ps = connection.prepareStatement(stringBuffer.toString());
            ps.setInt(1, adminId);
            ps.setInt(2, productId);

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                int numOfRecords = rs.getInt(1);
                if (numOfRecords > 0) {
                    giveUserAccess = true;
                }
            }
            ps.close();
        }
        return giveUserAccess;
    }

    /**
     * Get a vector of admins that this user can access
     */
    public static Vector getAdminsIdsForUser(Connection connection, int productId, int userId) throws SQLException {
        // Mirrors getUsersForAdmin with the key reversed: it returns Integer admin ids linked to
        // this user for the product, and an empty Vector when there are none.
        Vector adminIdsVector = new Vector();

        PreparedStatement ps = connection.prepareStatement(
                "SELECT ADMIN_ID " +
                        " FROM " + UserDataAdmin.USER_DATA_ADMIN_TABLE +
                        " WHERE PRODUCT_ID = ? " +
                        " AND USER_ID = ? "
        );
        ps.setInt(1, productId);
        ps.setInt(2, userId);

        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            adminIdsVector.add(new Integer(rs.getInt("ADMIN_ID")));
        }

        ps.close();

        return(adminIdsVector);
    }

}
