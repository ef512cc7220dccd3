/*
 * Feeds a sub-report with one row per Narrative in a Vector and adds student header fields taken
 * from an Admin. setAdmin validates the admin, stores it and rewinds the row cursor. setNarratives
 * supplies the rows, and next() steps through them. MainReportDataSource reuses one instance for
 * every administration, calling setAdmin, setNarratives and setReportTitle each time, so setAdmin
 * must come first to restart the rows for the new student.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.reports.JasperDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class NarrativeDataSource extends JasperDataSource
{

    private Admin admin = null;

    /**
     * Created empty by the no-argument constructor and returned by getParms(), so this sub-report
     * gets no parameters.
     */
    protected HashMap parms;

    private Vector narratives = null;
    
    private String reportTitle = "";
    
    /**
     * Passes a null URL to the superclass, so the design is taken from getDesignXmlStream() and
     * not from a location.
     */
    public NarrativeDataSource() throws SQLException, IOException, ClassNotFoundException, JRException
    {
        super( (URL) null );

        parms = new HashMap();
    }

    public NarrativeDataSource( String sd )
    {
        super( sd );
    }
    
    public void setAdmin( Admin theAdmin )
    {
        // Cleared before validating, so if any check below throws, no admin from an earlier call
        // is left in place.
        admin = null;

        // Rewinding here is what lets the same instance produce rows again for each new
        // administration.
        index = -1;

        if ( theAdmin == null )
        {
            throw new IllegalArgumentException( "NarrativeDataSource.setAdmin: theAdmin is null." );
        }
        if ( theAdmin.getStudent() == null )
        {
            throw new IllegalArgumentException(
               "NarrativeDataSource.setAdmin: Student object obtained from theAdmin is null." );
        }
        if ( theAdmin.getAge() == null )
        {
            throw new IllegalArgumentException(
               "NarrativeDataSource.setAdmin: Age object obtained from theAdmin is null." );
        }
        if ( theAdmin.getTestDateString() == null )
        {
            throw new IllegalArgumentException(
               "NarrativeDataSource.setAdmin: TestDateString obtained from theAdmin is null." );
        }
        if ( theAdmin.getScales() == null )
        {
            throw new IllegalArgumentException(
               "NarrativeDataSource.setAdmin: theAdmin.getScales() returned null." );
        }
        Vector tempVect = theAdmin.getScales();
        // Every scale in the vector is checked, and a single null element rejects the whole admin.
        for ( int i = 0; i < tempVect.size(); i++ )
        {
            if ( (Scale) tempVect.elementAt( i ) == null )
            {
                throw new IllegalArgumentException(
                   "NarrativeDataSource.setAdmin: At least one scale object is null." );
            }
        }
        admin = theAdmin; // "admin" is the private member data and it is
        // guaranteed to be non-null.

    } //end setAdmin

    /**
     * Does not touch index, so a new list only starts from its first row after setAdmin has reset
     * the cursor.
     */
    public void setNarratives( Vector narrativeVector )
    {
        narratives = narrativeVector;
    }
    
    /**
     * -1 means before the first row; next() pre-increments it to the position read by
     * getFieldValue.
     */
    int index = -1;

    public boolean next() throws JRException
    {
        // A null list yields no rows; with three narratives the calls return true for index 0, 1
        // and 2, then false at 3.
        if ( narratives != null && ++index < narratives.size())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public Object getFieldValue( JRField field ) throws JRException
    {
        String fieldName = field.getName();
        Object value = null;
        
        // Read outside the try, so a null list or an out-of-range index raises an unchecked
        // exception here instead of a JRException.
        Narrative narrative = (Narrative) narratives.elementAt( index );
        
        try
        {

            if ( fieldName.equals( "AppLogo" ) )
            {
                value = Utility.getSmallAppLogoURL();
            }
            else if ( "ReportTitle".equals( fieldName ) )
            {
                value = getReportTitle();
            }
            else if ( "StudentNameTitle".equals( fieldName ) )
            {
                value = admin.getStudent().getNameFML();
            }
            else if ( "IDNumber".equals( fieldName ) )
            {
                // Header labels here all carry <b> markup, so the text fields that show them need
                // to render it.
                value = "<b>ID#: </b>" + admin.getStudent().getIdNumber();
            }
            else if ( "Age".equals( fieldName ) )
            {
                value = "<b>Age: </b>" + admin.getAge().toString();
            }
            else if ( "Grade".equals( fieldName ) )
            {
                value = "<b>Year: </b>" + admin.getGradeString();
            }
            else if ( "TestDate".equals( fieldName ) )
            {
                value = "<b>Test Date: </b>" + admin.getTestDateString();
            }
            else if ("Narrative".equals(fieldName))
            {
                // The narrative text goes through Utility.replaceWithNoBreakCharacters before it
                // is returned; Type gives the format code as an Integer.
                value = Utility.replaceWithNoBreakCharacters( narrative.getNarrative() );
            }
            else if ("Type".equals(fieldName))
            {
                value = new Integer( narrative.getType() );
            }

            // Any field name not matched above returns null.
            return value;
        }
        catch ( Exception e )
        {
            System.out.println( "getFieldValue: e.toString()" );
            throw new JRException( e.toString() );
        }
    }

    public static void main( String[] args )
    {
        new NarrativeDataSource( "com/qualario/assists/reports/keymath/reports" );
    }
    
    @Override
    public InputStream getDesignXmlStream()
    {
        // Loads this sub-report's design from the classpath; the result is null if the resource is
        // missing.
        return this.getClass().getResourceAsStream( "/com/qualario/assists/reports/keymath/xml/Narrative.xml" );
    }
    
    @Override
    public Map getParms()
    {
        return parms;
    }

    @Override
    public String getReportObjectName()
    {
        return "Narrative.object";
    }

    public String getReportTitle()
    {
        return reportTitle;
    }

    public void setReportTitle( String reportTitle )
    {
        this.reportTitle = reportTitle;
    }
}
