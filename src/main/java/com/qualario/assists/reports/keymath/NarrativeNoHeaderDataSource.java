/*
 * Gives the same one-row-per-Narrative feed as NarrativeDataSource, for a design with no student
 * header, so only the Narrative and Type fields are answered. setAdmin runs the same checks on the
 * admin but keeps no reference to it. Its effect is to reject an incomplete admin and rewind the
 * row cursor before setNarratives supplies the conclusion text. For that reason it must be called
 * before each new list is iterated.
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

public class NarrativeNoHeaderDataSource extends JasperDataSource
{

    /**
     * An empty map from the no-argument constructor, handed back by getParms().
     */
    protected HashMap parms;

    Vector narratives = null;

    /**
     * A null URL goes to the superclass, and the design comes from getDesignXmlStream().
     */
    public NarrativeNoHeaderDataSource() throws SQLException, IOException, ClassNotFoundException, JRException
    {
        super( (URL) null );

        parms = new HashMap();
    }

    public NarrativeNoHeaderDataSource( String sd )
    {
        super( sd );
    }

    /**
     * Resets index before checking, so the cursor is rewound even when validation then throws.
     */
    public void setAdmin( Admin theAdmin )
    {
        index = -1;

        if ( theAdmin == null )
        {
            throw new IllegalArgumentException( "NarrativeNoHeaderDataSource.setAdmin: theAdmin is null." );
        }
        if ( theAdmin.getStudent() == null )
        {
            throw new IllegalArgumentException(
               "NarrativeNoHeaderDataSource.setAdmin: Student object obtained from theAdmin is null." );
        }
        if ( theAdmin.getAge() == null )
        {
            throw new IllegalArgumentException(
               "NarrativeNoHeaderDataSource.setAdmin: Age object obtained from theAdmin is null." );
        }
        if ( theAdmin.getTestDateString() == null )
        {
            throw new IllegalArgumentException(
               "NarrativeNoHeaderDataSource.setAdmin: TestDateString obtained from theAdmin is null." );
        }
        if ( theAdmin.getScales() == null )
        {
            throw new IllegalArgumentException(
               "NarrativeNoHeaderDataSource.setAdmin: theAdmin.getScales() returned null." );
        }
        // Every scale is checked, and any null entry rejects the admin, as in NarrativeDataSource.
        Vector tempVect = theAdmin.getScales();
        for ( int i = 0; i < tempVect.size(); i++ )
        {
            if ( (Scale) tempVect.elementAt( i ) == null )
            {
                throw new IllegalArgumentException(
                   "NarrativeDataSource.setAdmin: At least one scale object is null." );
            }
        }

    } //end setAdmin

    /**
     * Replaces the row list without rewinding; the rewind only happens in setAdmin.
     */
    public void setNarratives( Vector narrativeVector )
    {
        narratives = narrativeVector;
    }

    int index = -1;

    /**
     * A null list gives no rows; a two-element list yields true, true, then false.
     */
    public boolean next() throws JRException
    {
        if ( narratives != null && ++index < narratives.size() )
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

        // Fetched before the try, so an empty cursor or a null list throws an unchecked exception
        // rather than a JRException.
        Narrative narrative = (Narrative) narratives.elementAt( index );

        try
        {
            // Only these two names are answered; every other field gets null.
            if ( "Narrative".equals( fieldName ) )
            {
                value = Utility.replaceWithNoBreakCharacters( narrative.getNarrative() );
            }
            else if ( "Type".equals( fieldName ) )
            {
                value = new Integer( narrative.getType() );
            }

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
        new NarrativeNoHeaderDataSource(
           "com/qualario/assists/reports/keymath/reports" );
    }

    @Override
    public InputStream getDesignXmlStream()
    {
        // The design is read from the classpath and is null if the resource cannot be found.
        return this.getClass().getResourceAsStream( "/com/qualario/assists/reports/keymath/xml/NarrativeNoHeader.xml" );
    }

    @Override
    public Map getParms()
    {
        return parms;
    }

    @Override
    public String getReportObjectName()
    {
        // Returns the report object name that goes with NarrativeNoHeader.xml.
        return "NarrativeNoHeader.object";
    }
}
