/*
 * Supplies one student's progress report rows to JasperReports, one row per
 * ProgressReportingRecord of the ProgressReportingAdmin it is currently bound to. A parent data
 * source calls setReportingAdmin before each student's rows are read, which rewinds the cursor and
 * clears the significance notes. The engine then alternates next() and getFieldValue() for each
 * row. Field values are mostly strings taken from the current record or the student, with a few
 * header labels chosen by norm type. The cursor and the two notes are instance state shared by
 * these calls, so one instance serves one admin at a time.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.reports.JasperDataSource;
import com.qualario.assists.util.UtilityANZ;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProgressReportDataSource extends JasperDataSource
{
	private HashMap parms = null;
    private ProgressReportingAdmin reportingAdmin = null;
    /**
     * Footnote for overall gain significance; once set it stays for the rest of the current
     * admin's rows and is reset only by setReportingAdmin.
     */
    private String gainSignificanceNote = "";
    /**
     * Footnote for change over the previous administration, kept and reset the same way as
     * gainSignificanceNote.
     */
    private String previousAdminGainSignificanceNote = "";
    
    public ProgressReportDataSource(URL xmlURL, Vector vect)throws IOException,ClassNotFoundException,JRException
    {
    	super(xmlURL);
    }

    public ProgressReportDataSource(String sd)
    {
    	super(sd);
    }
    
	/**
	 * Used by ProgressReportMainDataSource; passes a null design URL to the superclass, and the
	 * admin to read is supplied later through setReportingAdmin.
	 */
	public ProgressReportDataSource() throws SQLException,IOException,ClassNotFoundException,JRException
	{
		super((URL) null);
	}
	
	/**
	 * Zero-based position in the current admin's record vector; -1 means before the first row, so
	 * the first next() moves to 0.
	 */
	int index = -1;

    /**
     * Must be called before next(): it rebinds to a new admin, rewinds the cursor to -1 and clears
     * both notes so one student's footnotes don't carry into the next student's rows.
     */
    public void setReportingAdmin(ProgressReportingAdmin reportingAdmin)
    {
        index = -1;
        this.reportingAdmin = reportingAdmin;
        gainSignificanceNote = "";
        previousAdminGainSignificanceNote = "";
    }

    public boolean next() throws JRException
    {
        // Advances first and then tests, so with three records next() returns true for indexes 0,
        // 1 and 2 and false once index reaches 3. The admin's record vector is null until
        // createProgressReportingRecords has run, so that call must come before iteration.
        if(++index < reportingAdmin.getProgressReportingRecords().size())
        {
            return true;
        }
        return false;
    }

    private String getTextDescription(String name)
    {
        // Builds the explanatory paragraphs shown on the report for the given student name.
        return
                "This report depicts "+ name +"'s performance over multiple test " +
                "administrations using the growth scale value (GSV). The GSV is a " +
                "type of developmental scale score that measures progress over the " +
                "full range of KeyMaths-3 DA concept and skills." +

                "\n\n" +

                "The GSV Chart presents a graphical display of " + name +"'s " +
                "progress over administrations. The curved line represents the " +
                "average GSV of the norm group, the solid line connects each of " +

                name + "'s plotted GSV scores, and the dashed line shows " + name +"'s overall growth " +
                "rate averaged across administrations. The table below provides useful data " +
                "for each administration, including a percentile (%ile) rank, a GSV score, " +
                "and the change in GSV score since the first administration (Change over baseline). The table also presents growth rates (in GSV units per year) " +
                "for both " + name + " and the norm group." +

                "\n\n";
    }
	
    public Object getFieldValue(JRField jRField)throws JRException
    {
        String fieldName = jRField.getName();
        Object value = null;

        // Reads the row at the cursor; valid only after next() returned true, otherwise elementAt
        // gets -1 or an index past the end and throws ArrayIndexOutOfBoundsException.
        ProgressReportingRecord currentRecord =
                (ProgressReportingRecord) reportingAdmin.getProgressReportingRecords().elementAt(index);

        if (fieldName.equals("AppLogo"))
        {
        	value = Utility.getSmallAppLogoURL();
        }
        else if (fieldName.equals("ReportTitle"))
        {
            value = new String("Progress Report - " + currentRecord.getIncludedAreaDescription());
        }
        else if (fieldName.equals("NormType"))
        {
            // normType is 0 when the norm preference is on and 2 otherwise, so any value other
            // than 0 is labelled as age norms.
            value = new String(reportingAdmin.getNormType() == 0 ?
                    "Year Norms" : "Age Norms");
        }
        else if (fieldName.equals("StudentNameTitle"))
        {
            value = new String(reportingAdmin.getStudent().getNameFML());
        }
        else if (fieldName.equals("IDNumber"))
        {
            // The bold label markup is part of the string value itself; only the student part
            // varies.
            value = new String("<b>ID#: </b>" + reportingAdmin.getStudent().getIdNumber());
        }
        else if (fieldName.equals("BirthDate"))
        {
            value = new String("<b>Birth Date: </b>" + reportingAdmin.getStudent().getBirthdayString());
        }
        else if (fieldName.equals("Gender"))
        {
            value = new String("<b>Sex: </b>" + reportingAdmin.getStudent().getGenderName());
        }
        else if (fieldName.equals("DescriptionText"))
        {
            // Takes the first name from the student on the record's own admin, while the header
            // fields read reportingAdmin's student; setAdministrations checks that both share the
            // same ID.
            value = getTextDescription(currentRecord.getAdmin().getStudent().getFirstName());
        }
        else if (fieldName.equals("LevelHeading"))
        {
            // Defaults to the age heading and switches to the year heading only for normType 0,
            // matching the NormType field.
            value = "Age\nLevel";
            if (reportingAdmin.getNormType() == 0)
            {
                value = "Year\nLevel";
            }
        }
        else if (fieldName.equals("GSVChart"))
        {
            value = currentRecord.getChartImage();
        }
        else if (fieldName.equals("IncludedArea"))
        {
            value = new Integer(currentRecord.getIncludedArea());
        }
        else if (fieldName.equals("IncludedAreaDescription"))
        {
            // Fixed text for every row, unlike ReportTitle, which uses the record's own area
            // description.
            value = new String("KeyMath Administrations");
        }
        else if (fieldName.equals("TestDate"))
        {
            value = UtilityANZ.getDisplayDate(currentRecord.getTestDate());
        }
        else if (fieldName.equals("AgeLevel"))
        {
            value = new String(currentRecord.getLevel());
        }
        else if (fieldName.equals("Form"))
        {
            value = new String(currentRecord.getForm());
        }
        else if (fieldName.equals("PercentileRank"))
        {
            value = new String(currentRecord.getPercentileRank());
        }
        else if (fieldName.equals("GSV"))
        {
            value = new String(currentRecord.getGsv());
        }
        else if (fieldName.equals("Gain"))
        {
            value = new String(currentRecord.getGain());
        }
        else if (fieldName.equals("OverallGainSignificance"))
        {
            // Only a significance of 1 sets the note. Because the note isn't cleared per row,
            // every row after the first significant one also returns it: significances 3, 1, 3
            // give empty, note, note.
            value = "";
            if (currentRecord.getGainSignificance() == 1)
            {
                gainSignificanceNote = "(*) change over baseline is significant";
            }
            value = gainSignificanceNote;
        }
        else if (fieldName.equals("PreviousAdminGainSignificance"))
        {
        	// Same latching as above, driven by the previous-administration flag and its own note.
        	value = "";
            if (currentRecord.getPreviousAdminGainSignificance() == 1)
            {
            	previousAdminGainSignificanceNote = "(#) change over previous administration is significant";
            }
            value = previousAdminGainSignificanceNote;
        }
        else if (fieldName.equals("IndividualGrowthRate"))
        {
            value = new String(currentRecord.getIndividualGrowthRate());
        }
        else if (fieldName.equals("PopulationGrowthRate"))
        {
            value = new String(currentRecord.getPopulationGrowthRate());
        }

        if (value != null && value instanceof String) {
        	value = ((String)value).replace('<', '<').replace('>', '>');
        }
        return value;
    }

    /**
     * Resolves a chart image bundled on the classpath; Class.getResource returns null if the
     * resource is absent.
     */
    protected URL getGSVChart()
    {
        String path = "/com/qualario/assists/reports/keymath/graphics/GSVChart.JPG";
        return getClass().getResource(path);
    }
    
	public Map getParms()
	{
		return parms;
	}
	
	public String getReportObjectName()
	{
		return "ProgressReport.object";
	}
	
	/**
	 * Loads the report design from the classpath; getResourceAsStream returns null if it isn't
	 * packaged.
	 */
	public InputStream getDesignXmlStream()
	{	
		return getClass().getResourceAsStream("/com/qualario/assists/reports/keymath/xml/ProgressReport.xml");
	}

    /**
     * Only constructs an instance through the String constructor; whatever work happens is done by
     * the JasperDataSource constructor.
     */
    public static void main(String args[])
    {
    	new ProgressReportDataSource("com/qualario/assists/reports/keymath/reports");
    }
}
