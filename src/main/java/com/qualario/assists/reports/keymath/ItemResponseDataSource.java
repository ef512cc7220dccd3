/*
 * Flattens an administration's item scores into one row list for a grid report. The first 49 rows
 * are labels numbered 1 to 49. Then each subtest appends its items, padded with placeholders up to
 * 49, so the rows fall into consecutive blocks. The value -99 marks synthetic rows: a scale id of
 * -99 marks a label row, and an item id of -99 marks padding. getFieldValue uses these markers to
 * decide what each row shows. setAdmin builds the list, and the report engine then alternates
 * next() with getFieldValue over a shared cursor.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Item;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.gui.keymath.Application;
import com.qualario.assists.reports.JasperDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * This is the data source for the ItemResponse report
 *
 */
public class ItemResponseDataSource extends JasperDataSource { 
    private Database database       =   null;
    private Admin    admin          =   null;
    private Vector   adminItems     =   null;
    /**
     * Rows per block. Subtests with more items than this are not padded, so their block is longer.
     */
    private static int TOTAL_ROWS   =   49;
    /**
     * Row cursor. Starting at -1 means the first next() selects row 0.
     */
    private int index = -1;

    /**
     * Constructor
     * @param dir Directory where compiled reports reside
     */
    public ItemResponseDataSource(String dir) {
        super(dir);
    }
    
    /**
     * Constructor
     * @param db database to use
     */
    public ItemResponseDataSource(Database db) throws SQLException, IOException, ClassNotFoundException, JRException{
        // Passes a null URL to the superclass and rejects a null database.
        super((URL) null);
        database = db;
        if( database == null ){ 
            throw new JRException("ItemResponseDataSource.ItemResponseDataSource: Database is null");
        }
    }
    
    /**
     * Constructor
     */
    public ItemResponseDataSource() throws SQLException, IOException, ClassNotFoundException, JRException {
        super((URL) null);
        // Uses the application singleton's database and fails with JRException when it is absent.
        database = Application.instance.database;
        if(database == null) {
            throw new JRException("CoverPageDataSource.constructor: database instance is null");
        }
    }

    /**
     * @param theAdmin administration to report on
     */
    public void setAdmin(Admin theAdmin) {
        // Clears state before validating, so a rejected administration leaves no earlier rows
        // behind.
        admin = null;
        index = -1;
        adminItems = null;


        // These checks guard values read later for header fields; an empty scale list passes.
        if( theAdmin == null ){
            throw new IllegalArgumentException(
                    "ItemResponseDataSource.setAdmin: theAdmin is null."
            );
        }

        if( theAdmin.getStudent() == null ){
            throw new IllegalArgumentException(
                    "ItemResponseDataSource.setAdmin: "
                    +"Student object obtained from newAdmin is null."
            );
        }

        if( theAdmin.getAge() == null ){
            throw new IllegalArgumentException(
                    "ItemResponseDataSource.setAdmin: "
                    +"Age object obtained from newAdmin is null."
            );
        }

        if( theAdmin.getTestDateString() == null ){
            throw new IllegalArgumentException(
                    "ItemResponseDataSource.setAdmin: "
                    +"TestDateString obtained from newAdmin is null."
            );
        }

        if( theAdmin.getScales() == null ){
            throw new IllegalArgumentException(
                    "ItemResponseDataSource.setAdmin: "
                    +"theAdmin.getScales() returned null."
            );
        }

        Vector tempVect = theAdmin.getScales();
        for (int i=0;i<tempVect.size();i++){
            if( (Scale) tempVect.elementAt(i) == null ){
                throw new IllegalArgumentException(
                        "ItemResponseDataSource.setAdmin: "
                        +"At least one scale object is null."
                );
            }
        }

        admin = theAdmin;
        // The row list is built only after admin is assigned, because getAdminItems reads
        // admin.getSubtests().
        adminItems = getAdminItems();

    }

    /**
     * Advances to the next item row
     * @return boolean
     * @throws JRException
     */
    public boolean next() throws JRException {

        // Pre-increments the cursor; with 49 rows it returns false when index reaches 49.
        if( ++index < adminItems.size() ){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns the value of the given field for the current row
     * @param jRField
     * @return Object
     * @throws JRException
     */
    public Object getFieldValue(JRField jRField) throws JRException {
        String fieldName        =   jRField.getName();
        Object value            =   null;


        // Header fields also read this row, so each call must follow a next() that returned true.
        Item item = (Item) adminItems.elementAt(index);


        if(fieldName.equals("AppLogo")) {
            value = Utility.getSmallAppLogoURL();
        }

        //  -- Student Info ----------------------------------------------------

        else if( "ReportTitle".equals(fieldName)         ){
            value = "Item Scores";
        }

        else if( "StudentNameTitle".equals(fieldName)    ){
            value = admin.getStudent().getNameFML();
        }

        else if( "IDNumber".equals(fieldName)            ){
            value = "<b>ID#: </b>"+admin.getStudent().getIdNumber();
        }

        else if( "Age".equals(fieldName)                 ){
            value = "<b>Age: </b>"+admin.getAge().toString();
        }

        else if( "Grade".equals(fieldName)               ){
            value = "<b>Year: </b>"+admin.getGradeString();
        }

        else if( "TestDate".equals(fieldName)            ){
            value = "<b>Test Date: </b>"+admin.getTestDateString();
        }

        else if( "ScaleName".equals(fieldName)           ){
            // Label rows show "Item #". Every other row, padding included, shows its subtest's
            // abbreviated name through the static lookup.
            if( item.getScaleId() != -99 ){
                value = new String(Scale.getAbbreviatedName(item.getScaleId()));
            }else{
                value = new String("Item #");
            }
        }
        else if( "ScaleId".equals(fieldName)             ){
            // Returns the raw ids, including the -99 markers.
            value = new Integer(item.getScaleId());
        }
        else if( "ItemId".equals(fieldName)              ){
            value = new Integer(item.getItemId());
        }
        else if( "ItemValue".equals(fieldName)           ){
            // Label rows show their row number (1 to 49), padding rows show an empty string, and
            // real items show their score string.
            if( item.getScaleId() == -99 ){
                value = new String(""+item.getItemId());
            }
            else if( item.getItemId() != -99 ){
                value = item.getItemScoreString(true);
            }else{
                value = "";
            }
        }
        else if( "PageFooter1".equals(fieldName) ){
            // The footer text is the same on every row.
            value = getPageFooter();
        }
        return value;
    }

    /**
     * Builds the rows: a column of item numbers, then each subtest's items
     * padded with placeholder items up to TOTAL_ROWS
     * @return rows of the report
     */
    private Vector getAdminItems(){

        // Label rows carry -99 as scale id and numbers 1 to 49 as item ids.
        Vector rtn = new Vector();

        for( int itemId = 1; itemId <= this.TOTAL_ROWS; itemId++ ){
            rtn.add( new Item(-99,-99,itemId,"") );
        }

        Vector scales = admin.getSubtests();
        // Subtests are appended in the order admin.getSubtests() returns them.
        for( int scaleIndex = 0; scaleIndex < scales.size(); scaleIndex++ ){
            Scale scale = (Scale) scales.elementAt( scaleIndex );

            Vector items = scale.getItems();
            int itemIndex = 0;
            for( itemIndex = 0; itemIndex < items.size(); itemIndex++ ){
                Item item = (Item) items.elementAt(itemIndex);
                rtn.add(item);
            }
            // After the loop, itemIndex equals the subtest's item count. With 30 items, padding
            // adds item positions 31 to 49, which is 19 rows. With 49 or more items, no padding is
            // added.
            if( itemIndex < this.TOTAL_ROWS ){
                for( int itemId = itemIndex+1; itemId <= this.TOTAL_ROWS; itemId++ ){
                    // Padding keeps the subtest's scale id but uses -99 as item id, so ItemValue
                    // renders it empty.
                    rtn.add( new Item( -99, scale.getId(), -99,"") );
                }
            }

        }
        return rtn;
    }

    /**
     * Returns the page footer text
     * @return footer text
     */
    private String getPageFooter(){
        return "<i>A dash indicates that no item score was entered. \n"
                +"Values in parentheses are consistent with basal and ceiling guidelines and are used to calculate the subtest raw score.</i>";
            
    }

    //--------------------------------------------------------------------------

    /**
     * Returns the report layout file as a stream
     * @return    The report layout resource stream
     */
    @Override
    public InputStream getDesignXmlStream() {
        // Loads the layout from the classpath; getResourceAsStream returns null if the resource is
        // absent.
        return getClass().getResourceAsStream("/com/qualario/assists/reports/keymath/xml/ItemResponse.xml");
    }

    //--------------------------------------------------------------------------

    /**
     * @return report parameters, none for this report
     */
    @Override
    public Map getParms(){        
        // Returns null rather than an empty map.
        return null;
    }

    //--------------------------------------------------------------------------

    /**
     * @return name of the compiled report object
     */
    @Override
    public String getReportObjectName(){
        return "ItemResponse.object";
    }

    /**
     * 
     * @param args
     */
    public static void main( String[] args ){
        // Only constructs a source with the report directory; no rows are built.
        new ItemResponseDataSource("com/qualario/assists/reports/keymath/reports");
    }

}
