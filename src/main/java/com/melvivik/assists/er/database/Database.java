package com.melvivik.assists.er.database;

import com.qualario.assists.registration.DBInfo;
import com.melvivik.assists.framework.database.InvalidProductException;
import com.melvivik.assists.framework.database.MaintenanceException;
import com.melvivik.assists.framework.database.MixedCaseException;
import com.melvivik.assists.framework.database.Product;

import java.sql.SQLException;

/**
 * Data access for the ER product.  Supplies the product identification and the locations of the
 * database XML definitions to the shared ASSISTS database class.
 * @see com.qualario.assists.database.Database
 */
public class Database extends com.qualario.assists.database.Database {
    //The current Product Identifier.
    public static final   int PRODUCT_ID = 20;
    /** the 2 digit version number  */
    public static final String PRODUCT_VERSION = "1.0";
    /** the 3rd version digit - used as a build identifier.  */
    public static final int PRODUCT_BUILD = 1;
    /** the product description stored in the database. */
    public static final String PRODUCT_DESCRIPTION = "ER";
    /**
     * Order is kept as written: the shared ASSISTS XML root comes first, then the ER root.
     */
    private static String[] XML_ROOT = new String[] {"/com/qualario/assists/database/xml/", "/com/melvivik/assists/er/database/xml/" };
    protected String exportEncoderType = "URL";
    public static final int PRODUCT_LICENSE_TYPE = 1;
    public static final int PRODUCT_LICENSE_USERS = 0;



    /** Constructor.  Initializes the parent database class.
     *
     *  @param dbi the database information
     *  @param app the Application object
     *  @see com.qualario.assists.database.Database#Database
     *  @throws InvalidProductException indicating the database contains a non-matching product ID
     *  @throws MaintenanceException if database maintenance is required
     *
     */
    public Database(DBInfo dbi, com.qualario.assists.gui.Application app) throws SQLException, MixedCaseException, InvalidProductException, MaintenanceException {
        // The overrides below read only static constants, so they give the same answers even if
        // called while this constructor is still running.
        super(dbi, app);
    }
    /**
     * returns the data version
     * @return the data version as a string
     */
    @Override
    public String getDataVersionString() {
        // Built from version "1.0" and license type 1, the same values given to the Product row.
        return getDataVersionString(PRODUCT_VERSION, PRODUCT_LICENSE_TYPE);
    }
    /**
     * Indicates the current assists database product id.
     * @return int, the product id of this assists version (ie: public static final PRODUCT_ID)
     */
    @Override
    public int getProductId() {
        return PRODUCT_ID;
    }

    /**
     * Returns an instance of the product table definition that contains all pertinent columns/values needed for the product table.
     * @return Product, product table definition
     */
    @Override
    protected Product getProductObject() {
        // The last three Product fields are passed as null; only id, version, license type and
        // description are supplied.
        return new Product(PRODUCT_ID, PRODUCT_VERSION, PRODUCT_LICENSE_TYPE, PRODUCT_DESCRIPTION, null, null, null);
    }

    /**
     * Returns the root directories to look under for the Database XML files: the shared
     * "/com/qualario/assists/database/xml/" location and the ER specific one.
     * @return the XML root locations
     */
    @Override
    protected String[] getXMLRoots() {
        return XML_ROOT;
    }
}
