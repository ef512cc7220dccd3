package com.qualario.assists.database.keymath;

import com.qualario.assists.util.Utility;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <code>ResearchFileExporter</code> handles generating a tab delimited file for research.
 *
 */
public class ResearchFileExporter
{
    /**
     * The writer for the research file
     */
    private BufferedWriter bufferedWriter = null;

    /**
     * The database
     */
    private com.qualario.assists.database.Database database = null;

    /**
     * Default value for a field that has no value.
     */
    private static final String DEFAULT_VALUE = " ";

    /**
     * With 1, only scale data is written. With 2, item scores are added. Any other value behaves
     * like 1.
     */
    private int exportType = 1;

    /**
     * Constructor for <code>ResearchFileExporter</code>
     *
     * @param database the database.
     * @param bufferedWriter the writer used to write the file.
     */
    public ResearchFileExporter(com.qualario.assists.database.Database database, BufferedWriter bufferedWriter)
    {
        super();
        if (bufferedWriter == null || database == null)
        {
            throw new IllegalArgumentException("ResearchFileExporter.constructor: Invalid parameter(s)");
        }
        this.database = database;
        this.bufferedWriter = bufferedWriter;

    }

    /**
     * Generate a research file.
     *
     * @param admins the admins to create the file from.
     * @throws IOException if an IO error occurs while generating the research file.
     * @throws SQLException if an SQL error occurs.
     */
    public void generateResearchFile(Admin[] admins, int normGroup) throws IOException, SQLException
    {
        if (admins == null)
        {
            throw new IllegalArgumentException("ResearchFileExporter.generateResearchFile: admins parameter is null.");
        }
        for (int i = 0; i < admins.length; i++)
        {
            if (admins[i] == null)
            {
                throw new IllegalArgumentException(
                        "ResearchFileExporter.generateResearchFile: At least one admin contained in admins array is null.");
            }
        }
        if (normGroup != 0 && normGroup != 2)
        {
            throw new IllegalArgumentException("ResearchFileExporter.generateResearchFile: Invalid norms parameter.");
        }
        PairLine pairLine = null;
        Vector linePairVect = new Vector();
        boolean oKToContinue = false;
        boolean itemError = false;

        for (int i = 0; i < admins.length; i++)
        {
            // Scoring must run before the add calls, because they read the scales and scores it
            // fills in.
            admins[i].scoreTest(true, database, normGroup); // Populate the score data structures.
            pairLine = new PairLine(admins[i]);

            // add the demographic data
            addStudentInformation(pairLine);

            // add the test data
            addTestDemographicInformation(pairLine);

            // An item error does not stop the loop. It is remembered and later blocks the whole
            // file.
            try
            {
                addScoreData(pairLine);
            }
            catch (ItemNotFoundException infe)
            {
                System.err.println("ResearchFileExporter.generateResearchFile: "  + infe);
                itemError = true;
            }

            linePairVect.add(pairLine);
        }

        //Checking for consistency. All lines should have the same number of columns. Comparing with the first entry. 
        //If inconsistent, content will not be written to the file; all rows will be skipped.
        String standardHeader = "";
        int headerTokenCount = 0;
        // An empty admins array leaves oKToContinue false. Nothing is written, not even a header,
        // and no error is shown.
        if (linePairVect.size() >= 1)
        {   
            oKToContinue = true;
            standardHeader = ((PairLine) linePairVect.elementAt(0)).getHeaderLine();
            headerTokenCount = getFieldCount(standardHeader);
        }
        
        PairLine tmpLine = null;
        String tmpHeaderLine = null;
        String tmpValueLine = null;
        for(int i =0; i< linePairVect.size(); i++) 
        {
            tmpLine = (PairLine) linePairVect.elementAt(i);
            tmpHeaderLine = tmpLine.getHeaderLine();
            tmpValueLine = tmpLine.getValueLine();
            // Any item error fails on the first line. Every header must equal the first one
            // exactly, and both lines must have the same field count, so admins with different
            // scales, confidence levels or items stop the export.
            if(itemError || (!standardHeader.equals(tmpHeaderLine)) || 
                    (headerTokenCount !=  getFieldCount(tmpHeaderLine)) || (headerTokenCount !=  getFieldCount(tmpValueLine)))
            {
                //Abort the write operation. All lines are not consistent.
                oKToContinue = false;
                System.err.println("ResearchFileExporter.generateResearchFile: All pair lines are not consistent. File was not created. itemError: " + itemError 
                        + " standardheader: "+ standardHeader+ "\n headerTokenCount: "+ headerTokenCount + " header: "+ getFieldCount(tmpHeaderLine)+ " value: "+ getFieldCount(tmpValueLine));
                // The break means the dialog is shown at most once.
                Utility.displayError(null, "File Generation Error", "There was an error creating the research file. Please contact Acme Technical Support.");
                break;
            }
        }
            
        // The header comes from the first line; the check above made every header identical to it.
        if (oKToContinue){// Prints only if all the lines are consistent. If one line is inconsistent, no content will be written.
            // write the header
            bufferedWriter.write(((PairLine) linePairVect.elementAt(0)).getHeaderLine());
            bufferedWriter.newLine();

            // write the value
            for (int i = 0; i < linePairVect.size(); i++)
            {
                // Every value line ends with a tab before the newline. The writer is neither
                // flushed nor closed here.
                bufferedWriter.write(((PairLine) linePairVect.elementAt(i)).getValueLine());
                bufferedWriter.newLine();
            }        
        }
    }

    /**
     * Add the demographic student information for the specified student.
     *
     * @throws SQLException if a SQL error occurs.
     */
    private void addStudentInformation(PairLine pairLine) throws SQLException
    {
        // The order of the addToLines calls sets the column order. Header and value are appended
        // in lockstep.
        Admin admin = pairLine.getAdmin();

        pairLine.addToLines("FIRST_NAME", admin.getStudent().getFirstName());
        pairLine.addToLines("MIDDLE_INITIAL", admin.getStudent().getMiddleInitial());
        pairLine.addToLines("LAST_NAME", admin.getStudent().getLastName());
        pairLine.addToLines("ID_NUMBER", admin.getStudent().getIdNumber());
        pairLine.addToLines("SEX", admin.getStudent().getGender());
        pairLine.addToLines("BIRTH_DATE", admin.getStudent().getBirthdayString());
    }

    /**
     * Add the test specific demographic data to the lines
     *
     * @throws SQLException if a SQL error occurs.
     */
    private void addTestDemographicInformation(PairLine pairLine) throws SQLException
    {
        Admin admin = pairLine.getAdmin();

        pairLine.addToLines("TEST_DATE", admin.getTestDateString());
        pairLine.addToLines("AGE", admin.getAge().toString());
        pairLine.addToLines("EXAMINER", admin.getExaminerName());
        pairLine.addToLines("ATTEND_SCHOOL", admin.getAttendingSchool());
        pairLine.addToLines("GRADE", admin.getGradeString());
        pairLine.addToLines("SCHOOL", admin.getSchool());
        pairLine.addToLines("CONFIDENCE", admin.getConfidenceString());
        pairLine.addToLines("ATTENTION", admin.getAttentionString());
        pairLine.addToLines("CONSCIENTIOUSNESS", admin.getConscientiousnessString());
        pairLine.addToLines("EFFORT", admin.getEffortString());
        pairLine.addToLines("FORM", admin.getFormTypeIdString());
        pairLine.addToLines("NORMS", admin.getNormGroupNameString());
    }

    /**
     * Add the score data for all the scales for the admin indicated by pairLine.
     *
     * @param pairLine represents the line(s) being written.
     */
    private void addScoreData(PairLine pairLine) throws ItemNotFoundException
    {
        if (pairLine == null)
        {
            throw new IllegalArgumentException(
                    "ResearchFileExporter.addScaleData: Invalid parameter(s). pairLine: " + "");
        }
        Admin admin = pairLine.getAdmin(); // The admin is initialized in the pairLine
        Scale scale = null;
        Vector scales = null;

        // write top level scales
        scales = admin.getScales();
        for (int i = 0; i < scales.size(); i++)
        {
            scale = (Scale) scales.elementAt(i);
            addScaleData(pairLine, scale);
        }

        if (exportType == 2)
        {
            // get the items
            Vector itemScales = getItemScales(admin);
            for (int i = 0; i < itemScales.size(); i++)
            {
                scale = (Scale) itemScales.elementAt(i);
                addItemScores(pairLine, scale);
            }
        }
    }

    /**
     * add the scale data for the specified scale to the lines.
     *
     * @param scale the scale
     */
    private void addScaleData(PairLine pairLine, Scale scale)
    {
        if (pairLine == null || scale == null)
        {
            throw new IllegalArgumentException(
                    "ResearchFileExporter.addScaleData: Invalid parameter(s). pairLine: " + pairLine + " scale: " + scale);
        }
        String scaleName = scale.getAbbreviatedName();
        String confLvl = String.valueOf(scale.getConfidenceLevel());

        // Type 1 scales write Raw_ and Scaled_ columns, and all others write Std_ and Percentile_.
        // A different type for the same abbreviation changes the header.
        if (scale.getTypeId() == 1)
        {
            pairLine.addToLines("Raw_" + scaleName, scale.getRawScoreString());
            pairLine.addToLines("Scaled_" + scaleName, scale.getDerivedScoreString());
        }
        else
        {
            pairLine.addToLines("Std_" + scaleName, scale.getDerivedScoreString());
            pairLine.addToLines("Percentile_" + scaleName, scale.getPercentile());
        }

        // The confidence level prefixes the column name. Example: level 95 with abbreviation "AB"
        // gives "95ConfVal_AB".
        pairLine.addToLines(confLvl + "ConfVal_" + scaleName, scale.getConfidenceBandString());
        pairLine.addToLines(confLvl + "CIL_" + scaleName, "" + scale.getConfidenceIntervalLowString());
        pairLine.addToLines(confLvl + "CIH_" + scaleName, "" + scale.getConfidenceIntervalHighString());

        pairLine.addToLines("AEQUIV_" + scaleName, scale.getAgeEquivalent(false));
        pairLine.addToLines("GEQUIV_" + scaleName, scale.getGradeEquivalent(false));

    }

    /**
     * Get the item-level scales (subtests) for the admin.
     *
     * @param admin the admin.
     * @return a Vector containing the subtest scales.
     */
    private Vector getItemScales(Admin admin)
    {
        if (admin == null)
        {
            throw new IllegalArgumentException("ResearchFileExporter.getItemScales: Invalid parameter admin: " + admin);
        }
        return admin.getSubtests();
    }

    /**
     * Add the itemscore data for all the items for the scale.
     *
     * @param scale the scale.
     */
    private void addItemScores(PairLine pairLine, Scale scale)
    {
        if (pairLine == null || scale == null)
        {
            throw new IllegalArgumentException(
                    "ResearchFileExporter.addItemScores: Invalid parameter(s). pairLine: " + pairLine + " scale: " + scale);
        }

        String scaleName = scale.getAbbreviatedName();
        Vector items = scale.getItems();
        Item item = null;

        for (int i = 0; i < items.size(); i++)
        {
            item = (Item) items.elementAt(i);
            // One column per item, named abbreviation, "_" and item id, in the order getItems
            // returns them.
            pairLine.addToLines(scaleName + "_" + item.getItemId(), "" + item.getItemScore());
        }
    }

    /**
     * Get a count of the tab delimited fields.
     *
     * @param stringToCheck the string.
     * @return the field count.
     */
    private int getFieldCount(String stringToCheck)
    {
        if (stringToCheck == null)
        {
            throw new IllegalArgumentException("ResearchFileExporter.getFieldCount: stringToCheck is null");
        }
        // split drops trailing empty strings, so the closing tab adds no field. Example: "A\tB\t"
        // counts 2. Values are never empty, so no inner field is lost. A tab inside a value adds a
        // field and fails the consistency check.
        return stringToCheck.split("\t").length;
    }

    /**
     * Set the type of files to export. 2 adds the item scores to the scale data.
     *
     * @param set the type of file to export.
     */
    public void setExportType(int set)
    {
        exportType = set;
    }

    /**
     * Private class to represent a pair of lines that will written to an output stream.
     *
     */
    private static class PairLine
    {
        /**
         * The tab delimited header line.
         */
        private String headerLine = "";

        /**
         * The tab delimited value line.
         */
        private String valueLine = "";

        /**
         * The admin.
         */
        private Admin admin = null;

        /**
         * Constructor for <code>PairLine</code>
         *
         * @param admin the admin to create the line for.
         */
        public PairLine(Admin admin)
        {
            super();
            if (admin == null)
            {
                throw new IllegalArgumentException("ResearchFileExporter.PairLine.constructor: admin is null");
            }
            this.admin = admin;
            headerLine = "";
            valueLine = "";
        }

        /**
         * Add a header field and value to the header and value strings.
         *
         * @param header the header field.
         * @param value the value field.
         */
        public void addToLines(String header, String value)
        {
            // A null header or value becomes "-". A blank header becomes "-", and a blank value
            // becomes a single space, so no field in either line is empty.
            if (header == null)
            {
                header = "-";
            }
            if (value == null)
                value = "-";
                header = header.trim();
                value = value.trim();
                 
                if (header.length() == 0)
                {
                    header = "-";
                }
                if (value.length() == 0)
                {
                    value = DEFAULT_VALUE;
                }
                // Each field is followed by a tab, so both lines end with one.
                headerLine += header + "\t";
                valueLine += value + "\t";
        }

        /**
         * Get accessor for headerLine.
         */
        public String getHeaderLine()
        {
            return headerLine;
        }

        /**
         * Get accessor for the valueLine.
         */
        public String getValueLine()
        {
            return valueLine;
        }

        /**
         * Get accessor for the admin.
         */
        public Admin getAdmin()
        {
            return admin;
        }
    }

    private static class ItemNotFoundException extends Exception
    {
        /**
         * Constructor for <code>ItemNotFoundException</code>
         *
         * @param msg any error message.
         */
        public ItemNotFoundException(String msg)
        {
            super(msg);
        }
    }
}
