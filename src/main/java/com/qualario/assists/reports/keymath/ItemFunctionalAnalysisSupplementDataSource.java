/*
 * Produces rows for an instructional sequence report, where each row is an ER lesson link tagged
 * with the item category that produced it. setAdmin validates the administration and then runs
 * getAnalysisItems twice, first for incorrectly answered items and then for focus items below
 * range. Each run queries items, fetches their lesson links, sorts the links and appends them
 * wrapped with the category. As a result every incorrect-item row precedes every focus row. The
 * report engine then alternates next(), which advances a shared cursor, with getFieldValue, which
 * reads the tagged link at that cursor.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.database.keymath.resources.ErLessonLink;
import com.qualario.assists.gui.keymath.Application;
import com.qualario.assists.reports.JasperDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * This is the data source for the ItemFunctionalAnalysisSupplement report
 *
 */
public class ItemFunctionalAnalysisSupplementDataSource extends JasperDataSource {

    private Database database = null;
    private Admin admin = null;
    /**
     * Holds ErLessonLinkWithType rows in category order; null until setAdmin runs.
     */
    private Vector analysisItems = null;
    /**
     * Row cursor. Starting at -1 means the first next() lands on row 0.
     */
    private int index = -1;
    //   Item Categories, used by getItemCategory
    private static int INCORRECT = 2;
    /**
     * Only these two categories are gathered. Each is passed to getAnalysisItems and stored on the
     * rows it yields.
     */
    private static int FOCUS_BELOW = 4;

    /**
     * Pairs a link with its source category, since the sorted links alone do not record which
     * query produced them.
     */
    private class ErLessonLinkWithType {

        public int type;
        public ErLessonLink link;

        public ErLessonLinkWithType(ErLessonLink erl, int category) {
            link = erl;
            type = category;
        }
    }

    /**
     * Constructor
     * @param dir Directory where compiled reports reside
     */
    public ItemFunctionalAnalysisSupplementDataSource(String dir) {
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
    public ItemFunctionalAnalysisSupplementDataSource(Database db) throws SQLException, IOException, ClassNotFoundException, JRException {
        // Passes a null URL to the superclass and rejects a null database.
        super((URL) null);
        database = db;
        if (database == null) {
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
    public ItemFunctionalAnalysisSupplementDataSource() throws SQLException, IOException, ClassNotFoundException, JRException {
        super((URL) null);
        // Uses the application singleton's database and fails with JRException when it is absent.
        database = Application.instance.database;
        if (database == null) {
            throw new JRException("CoverPageDataSource.constructor: database instance is null");
        }
    }

    /**
     * @param theAdmin administration to report on
     */
    public void setAdmin(Admin theAdmin) {
        // Clears state first, so a rejected administration leaves no earlier rows behind.
        admin = null;
        index = -1;
        analysisItems = null;


        // These checks guard values that getFieldValue dereferences for header fields; an empty
        // scale list passes.
        if (theAdmin == null) {
            throw new IllegalArgumentException(
                    "ItemFunctionalAnalysisDataSource.setAdmin: theAdmin is null.");
        }

        if (theAdmin.getStudent() == null) {
            throw new IllegalArgumentException(
                    "ItemFunctionalAnalysisDataSource.setAdmin: "
                    + "Student object obtained from newAdmin is null.");
        }

        if (theAdmin.getAge() == null) {
            throw new IllegalArgumentException(
                    "ItemFunctionalAnalysisDataSource.setAdmin: "
                    + "Age object obtained from newAdmin is null.");
        }

        if (theAdmin.getTestDateString() == null) {
            throw new IllegalArgumentException(
                    "ItemFunctionalAnalysisDataSource.setAdmin: "
                    + "TestDateString obtained from newAdmin is null.");
        }

        if (theAdmin.getScales() == null) {
            throw new IllegalArgumentException(
                    "ItemFunctionalAnalysisDataSource.setAdmin: "
                    + "theAdmin.getScales() returned null.");
        }

        Vector tempVect = theAdmin.getScales();
        for (int i = 0; i < tempVect.size(); i++) {
            if ((Scale) tempVect.elementAt(i) == null) {
                throw new IllegalArgumentException(
                        "ItemFunctionalAnalysisDataSource.setAdmin: "
                        + "At least one scale object is null.");
            }
        }

        admin = theAdmin;

        // A new vector is created on each call, and the order of the two following calls fixes the
        // report order: incorrect items first, then focus items.
        analysisItems = new Vector();
        getAnalysisItems(INCORRECT);
        getAnalysisItems(FOCUS_BELOW);
    }

    /**
     * Any type other than INCORRECT runs the second query, whose flag arguments differ from the
     * first.
     */
    private void getAnalysisItems(int type) {
        Vector items = null;
        Vector links = null;
        Vector linksWithType = new Vector();
        try {
            if (type == INCORRECT) {
                items = ErLessonLink.getERLessonLinkItems(admin, true, false, false, false);
            } else {
                items = ErLessonLink.getERLessonLinkItems(admin, false, false, true, false);
            }
            links = ErLessonLink.getErLessonLinks(items, true);
        } catch (SQLException ex) {
            // Logs the failure, then rethrows it with its cause. By then admin is already assigned
            // and analysisItems may hold rows from an earlier call.
            Logger.getLogger(ItemFunctionalAnalysisSupplementDataSource.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(
                    "ItemFunctionalAnalysisSupplementDataSource.getAnalysisItems: "
                    + "lesson link query failed.", ex);
        }
        // Sorts by ErLessonLink's natural ordering within this category only, so the two
        // categories are never interleaved.
        Collections.sort(links);

        for (int i = 0; i < links.size(); i++) {
            linksWithType.add(new ErLessonLinkWithType((ErLessonLink) links.get(i), type));
        }

        // Appends after any rows already present, which keeps the earlier category first.
        analysisItems.addAll(linksWithType);
    }

    /**
     * Advances to the next lesson row
     * @return boolean
     * @throws JRException
     */
    public boolean next() throws JRException {
        // Returns true while the pre-incremented cursor is below the row count; with 4 rows it
        // returns false on the fifth call.
        if (++index < analysisItems.size()) {
            return true;
        } else {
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
        ErLessonLinkWithType erl = null;

        String fieldName = jRField.getName();
        Object value = null;

        // The row is read before the field is chosen, so header fields also need a valid cursor.
        erl = (ErLessonLinkWithType) analysisItems.elementAt(index);

        if (fieldName.equals("AppLogo")) {
            value = Utility.getSmallAppLogoURL();
        } //  -- Student Info ----------------------------------------------------
        else if ("ReportTitle".equals(fieldName)) {
            // Header values are the same on every row.
            value = "Instructional Sequence Report";
        } else if ("StudentNameTitle".equals(fieldName)) {
            value = admin.getStudent().getNameFML();
        } else if ("IDNumber".equals(fieldName)) {
            value = "<b>ID#: </b>" + admin.getStudent().getIdNumber();
        } else if ("Age".equals(fieldName)) {
            value = "<b>Age: </b>" + admin.getAge().toString();
        } else if ("Grade".equals(fieldName)) {
            value = "<b>Year: </b>" + admin.getGradeString();
        } else if ("TestDate".equals(fieldName)) {
            value = "<b>Test Date: </b>" + admin.getTestDateString();


            //  -- ERLesson data --------------------------------------------------

        } else if ("ErLessonInstructionalSequence".equals(fieldName)) {
            // Removes every period from the instructional reference; the regex escape makes the
            // dot literal. For example, "3.2.1" becomes "321".
            value = erl.link.getInstructionalReference().replaceAll("\\.", "");
        } else if ("ErLessonDetail".equals(fieldName)) {
            if (erl != null) {
                value = "ER Lesson: " + erl.link.getErLesson();
            }
        } else if ("ItemCategory".equals(fieldName)) {
            if (erl != null) {
                // Headings here carry no underline markup.
                value = this.getItemCategory(erl.type);
            }
        } else if ("BehavioralObjective".equals(fieldName)) {
            if (erl != null) {
                value = erl.link.getBehavioralObjective();
            }
        } else if ("ScaleAndItem".equals(fieldName)) {
            if (erl != null) {
                // Looks up the scale by the link's scale id, giving e.g. "Name Item #12".
                Scale scale = admin.getScale(erl.link.getScaleId());
                value = scale.getName() + " Item #" + erl.link.getItemId();

            } else {
                value = "ER Lesson Link w/ Type was NULL";
            }


        } else {
            // Unmatched field names render as the underlined name plus the row index.
            value = "<u>" + fieldName + ((Integer) index).toString() + "</u>";
        }


        return value;
    }
    //--------------------------------------------------------------------------

    private String getItemCategory(int type) {
        // Maps codes 2 and 4; any other code gives an empty string.
        if (type == this.INCORRECT) {
            return "Items Answered Incorrectly";
        } else if (type == this.FOCUS_BELOW) {
            return "Focus Items Below Instructional Range";
        } else {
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
        return getClass().getResourceAsStream(
                "/com/qualario/assists/reports/keymath/xml/ItemFunctionalAnalysisSupplement.xml");
    }

    //--------------------------------------------------------------------------

    /**
     * @return report parameters, none for this report
     */
    @Override
    public Map getParms() {
        // Returns null rather than an empty map.
        return null;
    }

    //--------------------------------------------------------------------------

    /**
     * @return name of the compiled report object
     */
    @Override
    public String getReportObjectName() {
        return "ItemFunctionalAnalysisSupplement.object";
    }

    /**
     *
     * @param args
     */
    public static void main(String[] args) {
        // Only constructs a source with the report directory; no rows are built.
        new ItemFunctionalAnalysisSupplementDataSource("com/qualario/assists/reports/keymath/reports");
    }
}
