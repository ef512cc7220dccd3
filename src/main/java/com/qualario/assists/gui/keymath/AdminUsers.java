package com.qualario.assists.gui.keymath;

import com.melvivik.assists.framework.database.User;

public class AdminUsers extends com.qualario.assists.gui.AdminUsers {

    /** Creates new form Users.
     * @param app The parent application.
     */
    public AdminUsers(Application app) {
        super(app);
    }

    /** Performs additional operations when deleting a user
     * @param user The current user
     */
    protected void deleteAddition(User user) {
        // A null user is only reported on stderr; otherwise this product does no extra work on
        // delete.
        if (user==null) {
            System.err.println("AdminUsers.deleteAddition: user is null");
            return;
        }
    }

}
