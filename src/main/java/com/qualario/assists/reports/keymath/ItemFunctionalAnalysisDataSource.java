/*
 * Turns one test administration into the rows and field values of an item and functional range
 * analysis report. Construction only obtains a database. setAdmin checks the administration and
 * loads its rows through ErLessonLink.getERLessonLinkItems. The report engine then alternates
 * next(), which moves a shared row cursor, with getFieldValue, which reads the ItemRow under that
 * cursor. Header fields come from the administration. Row fields come from the row's item and its
 * category code, which picks both the section heading and the message shown when a category has no
 * items. setAdmin must succeed before next or getFieldValue is called.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Item;
import com.qualario.assists.database.keymath.ItemRow;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.database.keymath.resources.ErLessonLink;
import com.qualario.assists.database.keymath.resources.FunctionalAnalysis;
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
 * This is the data source for the ItemFunctionalAnalysis report
 *
 */
public class ItemFunctionalAnalysisDataSource extends JasperDataSource { 
    private Database database       =   null;
    private Admin    admin          =   null;
    /**
     * ItemRow objects for the current administration. This is null until setAdmin succeeds.
     */
    private Vector   analysisItems  =   null;
    /**
     * Row cursor. It starts at -1 so that the first next() moves it onto row 0.
     */
    private int      index          =   -1;

    //   Item Categories, used by getItemCategory and getNoItemsMessage
    private static int SCALE_NOT_ADMINISTERED   = 0;
    /**
     * These category codes are compared with ItemRow.getType(). Codes 0 and 1 only produce
     * empty-category messages; codes 2 to 5 also have headings.
     */
    private static int RAW_SCORE_ENTRY          = 1;
    private static int INCORRECT                = 2;
    private static int CORRECT                  = 3;
    private static int FOCUS_BELOW              = 4;
    private static int FOCUS_ABOVE              = 5;

    /**
     * Constructor
     * @param dir Directory where compiled reports reside
     */
    public ItemFunctionalAnalysisDataSource(String dir) {
        // Leaves database null; main uses this form.
        super(dir);
    }
    
    /**
     * Constructor
     * @param db database to use
     * @throws java.sql.SQLException
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     * @throws net.sf.jasperreports.engine.JRException
     */
    public ItemFunctionalAnalysisDataSource(Database db) throws SQLException, IOException, ClassNotFoundException, JRException{
        // Passes a null URL to the superclass, then rejects a null database after storing it.
        super((URL) null);
        database = db;
        if( database == null ){ 
            throw new JRException("ItemFunctionalAnalysisDataSource.ItemFunctionalAnalysisDataSource: Database is null");
        }
    }
    
    /**
     * Constructor
     * @throws java.sql.SQLException
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     * @throws net.sf.jasperreports.engine.JRException
     */
    public ItemFunctionalAnalysisDataSource() throws SQLException, IOException, ClassNotFoundException, JRException {
        super((URL) null);
        // Takes the database from the running application's singleton and fails with JRException
        // when there is none.
        database = Application.instance.database;
        if(database == null) {
            throw new JRException("CoverPageDataSource.constructor: database instance is null");
        }
    }

    /**
     * @param theAdmin administration to report on
     */
    public void setAdmin(Admin theAdmin) {
        // Clears all state before validating, so a rejected administration leaves no rows from an
        // earlier call in place.
        admin = null;
        index = -1;
        analysisItems = null;


        // Each check guards a value that getFieldValue later dereferences for header fields or
        // scale lookups.
        if( theAdmin == null ){
            throw new IllegalArgumentException(
                    "ItemFunctionalAnalysisDataSource.setAdmin: theAdmin is null."
            );
        }

        if( theAdmin.getStudent() == null ){
            throw new IllegalArgumentException(
                    "ItemFunctionalAnalysisDataSource.setAdmin: "
                    +"Student object obtained from newAdmin is null."
            );
        }

        if( theAdmin.getAge() == null ){
            throw new IllegalArgumentException(
                    "ItemFunctionalAnalysisDataSource.setAdmin: "
                    +"Age object obtained from newAdmin is null."
            );
        }

        if( theAdmin.getTestDateString() == null ){
            throw new IllegalArgumentException(
                    "ItemFunctionalAnalysisDataSource.setAdmin: "
                    +"TestDateString obtained from newAdmin is null."
            );
        }

        if( theAdmin.getScales() == null ){
            throw new IllegalArgumentException(
                    "ItemFunctionalAnalysisDataSource.setAdmin: "
                    +"theAdmin.getScales() returned null."
            );
        }

        // Rejects the administration if any scale entry is null; an empty scale list passes.
        Vector tempVect = theAdmin.getScales();
        for (int i=0;i<tempVect.size();i++){
            if( (Scale) tempVect.elementAt(i) == null ){
                throw new IllegalArgumentException(
                        "ItemFunctionalAnalysisDataSource.setAdmin: "
                        +"At least one scale object is null."
                );
            }
        }
        admin = theAdmin;
        // analysisItems must be invoked after admin is assigned!
        analysisItems = ErLessonLink.getERLessonLinkItems( admin );  
    }

    /**
     * Advances to the next analysis row
     * @return boolean
     * @throws JRException
     */
    public boolean next() throws JRException {
        // Pre-increments the cursor. With 3 rows, calls return true at index 0, 1 and 2, and false
        // once index reaches 3.
        if( ++index < analysisItems.size() ){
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
        
        // Every field, header fields included, reads the row at the cursor, so each call must
        // follow a next() that returned true.
        ItemRow itemRow         =   (ItemRow) analysisItems.elementAt(index);
        // A row may have no item; the ItemId and ItemDetail branches handle that case.
        Item item               =   itemRow.getItem();
        
        // Header values repeat on every row and carry inline <b> markup.
        if(fieldName.equals("AppLogo")) {
            value = Utility.getSmallAppLogoURL();
        }
        
        //  -- Student Info ----------------------------------------------------

        else if( "ReportTitle".equals(fieldName)         ){
            value = "Item and Functional Range Analysis";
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

        else if( "ScaleName".equals(fieldName) ){
            // Looks up the row's scale by id. With range 5 and 20 this gives "Name (Functional
            // Range: items 5-20)". A SQLException is rethrown unchecked because this method
            // declares only JRException.
            Scale scale = admin.getScale( itemRow.getScaleId() );
            try {
                FunctionalAnalysis fa = scale.getFunctionalAnalysis();
                value = scale.getName()
                        + " (Functional Range: items "+fa.getFunctRangeMin()
                        + "-" + fa.getFunctRangeMax() + ")";
            } catch (SQLException sqle) {
                throw new RuntimeException(
                    "ItemFunctionalAnalysisDataSource.getFieldValue()"
                    +"(\"ScaleName\".equals(fieldName)) "
                    +sqle.toString()
                );
            }
        }

      //   -- Item Data --------------------------------------------------------

        else if( "ItemId".equals(fieldName)){
            // Rows without an item show an empty ItemId.
            if( item != null ){
                value = ""+ item.getItemId();
            }
            else{
                value = "";
            }
        }

        else if( "ItemCategory".equals(fieldName) ){
            // Unknown category codes give an empty heading.
            value = getItemCategory( itemRow.getType() );
        }

        else if( "ItemDetail".equals(fieldName)){ 
            // Rows with an item get objective and lesson text; rows without one get the
            // empty-category message for their type.
            if( item != null ){
                value = this.getItemDetail( admin.getScale( itemRow.getScaleId() ), item );
            }
            else{
                value = this.getNoItemsMessage( itemRow.getType() );
            }
        }

        else{
            // Unmatched field names render as the underlined name plus the row index, e.g. "Foo3"
            // for field Foo on row 3.
            value = "<u>"+fieldName+((Integer)index).toString()+"</u>";
        }
        
        return value;
    }
    
    /**
     * Spelling of "behavioural" used in the report text
     * @return String
     */
    private String getBehavioral(){
        // Single place for the spelling used in the objective label.
        return "Behavioural";
    }

    /**
     * Get item detail
     * @param scale  scale
     * @param item item
     * @return String
     */
    private String getItemDetail(Scale scale, Item item ){
        // Looks up the lesson links for this scale and item. The first link supplies the objective
        // line, and ER lessons are added only when the item response is 0. Example: two links with
        // response 0 give the objective line, two lesson lines and a trailing newline. With no
        // links and a nonzero response the result is just "\n".
        StringBuffer rtn = new StringBuffer();
        try {
            Vector erLessonLinks = ErLessonLink.getErLessonLinks( scale.getId(), item.getItemId() );
            if( erLessonLinks.size() > 0 ){
                rtn.append("<b>"+getBehavioral()+" Objective:</b> "+((ErLessonLink)erLessonLinks.elementAt(0)).getBehavioralObjective());
            }
            if ( item.getResponse() == 0 ) { // lessons are only listed for items with a zero response
		for( int i=0; i < erLessonLinks.size(); i++ ){
		    rtn.append("\n<b>ER Lesson:</b> "+((ErLessonLink)erLessonLinks.elementAt(i)).getErLesson());
		}
	    }
        } catch (SQLException sqle) {
            throw new RuntimeException(
                    "ItemFunctionalAnalysis.getFieldValue() ( from Scale.getName(item.getScaleId()) )"+sqle.toString()+"\n"
            );
        }
        return rtn.toString()+"\n";
    }

    /**
     *
     * @param type item category
     * @return String
     */
    private String getItemCategory(int type ){
        // Maps codes 2 to 5 to underlined headings; codes 0 and 1 fall to the empty string.
        if( type == this.INCORRECT ){
            return "<u>Items Answered Incorrectly</u>";
        }
        else if( type == this.CORRECT ){
            return "<u>Items Answered Correctly</u>";
        }
        else if( type == this.FOCUS_BELOW ){
            return "<u>Focus Items Below Instructional Range</u>";
        }
        else if( type == this.FOCUS_ABOVE ){
            return "<u>Focus Items Above Instructional Range</u>";
        }
        else{
            return "";
        }
    }

    private String getNoItemsMessage( int type ){
        // Messages for codes 0 and 1 end in a newline; the others do not.
        if( type == this.SCALE_NOT_ADMINISTERED ){
            return "This subtest was not administered.\n";
        }
        else if( type == this.RAW_SCORE_ENTRY ){
            return "Raw Score Entry was used for this subtest.\n";
        }
        else if( type == this.INCORRECT ){
            return "There are no incorrect items in the functional range.";
        }
        else if( type == this.CORRECT ){
            return "There are no correct items in the functional range.";
        }
        else if( type == this.FOCUS_BELOW ){
            return "There are no focus items to report on below the functional level.";
        }
        else if( type == this.FOCUS_ABOVE ){
            return "There are no focus items to report on above the functional level.";
        }
        else{
            return "";
        }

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
        return getClass().getResourceAsStream("/com/qualario/assists/reports/keymath/xml/ItemFunctionalAnalysis.xml");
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
        return "ItemFunctionalAnalysis.object";
    }

    /**
     *
     * @param args
     */
    public static void main( String[] args ){
        // Constructs a source with the report directory and discards it; no administration is set
        // and no rows are built.
        new ItemFunctionalAnalysisDataSource("com/qualario/assists/reports/keymath/reports");
    }

}
