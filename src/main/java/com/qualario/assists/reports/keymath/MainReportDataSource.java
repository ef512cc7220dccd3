/*
 * Drives a master report with one record per test administration and a set of section sub-reports.
 * The constructor reads ReportOptions and creates one data source per section. It stores each
 * source under a name in the parms map, mostly beside a Boolean include flag. Each next() call
 * takes the next Admin from the vector, sets its confidence levels and scores it, then points
 * every section source at that admin. A section source is only updated when the admin has the data
 * that section needs. getFieldValue answers the master layout's header fields from the current
 * admin, so it only works after next() has returned true.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.gui.keymath.Application;
import com.qualario.assists.reports.JasperDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class MainReportDataSource extends JasperDataSource
{
    //include flags
    private ReportOptions reportOptions = null;
    /**
     * Starts at -99 and keeps that value only when the String constructor is used; the full
     * constructor sets it to 0 or 2 before next() hands it to scoreTest.
     */
    private int normGroup = -99;

    /**
     * Section fields come in pairs of a sub-report source and an include flag; the flags only
     * reach the report as Boolean entries in parms, and next() never reads them.
     */
    private JRDataSource coverPageDataSource = null;
    boolean includeCoverPage = false;
    private JRDataSource scoreSummaryDataSource = null;
    boolean includeScoreSummary = false;
    private JRDataSource profileDataSource = null;
    boolean includeProfile = false;
    private JRDataSource itemResponseDataSource = null;
    boolean includeItemResponse = false;
    private JRDataSource itemFunctionalCoverDataSource = null;
    boolean includeItemFunctionalCover = false;
    private JRDataSource itemFunctionalAnalysisDataSource = null;
    boolean includeItemFunctionalAnalysis = false;
    /**
     * Has no include flag of its own; next() fills it in the same block as the supplement source,
     * whenever that source is non-null.
     */
    private JRDataSource instructionalSequenceCoverDataSource = null;
    private JRDataSource itemFunctionalAnalysisSupplementDataSource = null;
    boolean includeItemFunctionalAnalysisSupplement = false;
    private JRDataSource pairwiseComparisonDataSource = null;
    boolean includePairwiseComparison = false;
    private JRDataSource narrativeDataSource = null;
    boolean includeNarrative = false;
    /**
     * The letter, table and conclusion sources together make up the parent section and share the
     * single includeParentLetter flag.
     */
    private JRDataSource parentLetterDataSource = null;
    private JRDataSource parentTableDataSource = null;
    private JRDataSource parentConclusionDataSource = null;
    boolean includeParentLetter = false;

    /**
     * Holds Admin records, cast one at a time in next(); its size sets how many master records the
     * report gets.
     */
    Vector admins = null;

    /**
     * Built once by the full constructor and returned as-is by getParms().
     */
    protected HashMap parms;

    /**
     * Stays "" unless setReportTitle is called, because the constructor never assigns it;
     * getFieldValue returns it for the ReportTitle field.
     */
    private String reportTitle = "";

    /**
     * Every section source is created whatever the preferences say, and the preferences only
     * decide the include flags; so with this constructor the non-null checks in next() always
     * pass, and only the per-admin conditions decide what gets updated.
     */
    public MainReportDataSource( URL xmlURL, Vector adminsIn, ReportOptions reportOptions ) throws SQLException, IOException,
       ClassNotFoundException, JRException
    {
        super( xmlURL );

        admins = adminsIn;
        this.reportOptions = reportOptions;

        // Cover page and score summary are always flagged for inclusion, unlike the other
        // sections, which follow a ReportOptions preference.
        includeCoverPage = true; //TODO: insert computation to base this decision on something
        coverPageDataSource = new com.qualario.assists.reports.keymath.CoverPageDataSource();

        includeScoreSummary = true; //TODO: insert computation to base this decision on something
        scoreSummaryDataSource = new com.qualario.assists.reports.keymath.ScoreSummaryDataSource();

        includeProfile = reportOptions.getProfilePreference();
        profileDataSource = new com.qualario.assists.reports.keymath.ProfileDataSource();

        //for "items" data source:
        includeItemResponse = reportOptions.getItemScoresPreference();
        itemResponseDataSource = new com.qualario.assists.reports.keymath.ItemResponseDataSource();

        // The functional cover, the functional analysis and the supplement all take their flag
        // from the same getFunctionalAnalysisPreference value, so they are switched on and off
        // together.
        includeItemFunctionalCover = reportOptions.getFunctionalAnalysisPreference();
        itemFunctionalCoverDataSource = new NarrativeDataSource();

        //itemFunctionalAnalysisDataSource
        includeItemFunctionalAnalysis = reportOptions.getFunctionalAnalysisPreference();
        itemFunctionalAnalysisDataSource = new com.qualario.assists.reports.keymath.ItemFunctionalAnalysisDataSource();

        //instructionalSequenceCoverDataSource
        instructionalSequenceCoverDataSource = new NarrativeDataSource();

        //itemFunctionalAnalysisSupplementDataSource
        includeItemFunctionalAnalysisSupplement = reportOptions.getFunctionalAnalysisPreference();
        itemFunctionalAnalysisSupplementDataSource = new com.qualario.assists.reports.keymath.ItemFunctionalAnalysisSupplementDataSource();

        //PairwiseComparisonDataSource
        includePairwiseComparison = reportOptions.getAreaComparisonsPreference();
        pairwiseComparisonDataSource = new com.qualario.assists.reports.keymath.PairwiseComparisonDataSource();

        //NarrativeDataSource
        includeNarrative = reportOptions.getNarrativePreference();
        narrativeDataSource = new com.qualario.assists.reports.keymath.NarrativeDataSource();

        //ParentCaregiverLetterDataSource
        includeParentLetter = reportOptions.getParentCaregiverPreference();
        parentLetterDataSource = new com.qualario.assists.reports.keymath.NarrativeDataSource();
        parentTableDataSource = new com.qualario.assists.reports.keymath.ParentTableDataSource();
        parentConclusionDataSource = new com.qualario.assists.reports.keymath.NarrativeNoHeaderDataSource();

        // norm group passed to scoreTest
        normGroup = reportOptions.getSummaryNormGroupPreference() ? 0 : 2;

        // Entries are put under fixed string keys that the report looks up by name, so renaming a
        // key here breaks the matching parameter lookup unless the report is changed to match.
        parms = new HashMap();

        // Flags are boxed into Boolean objects because a parameter map holds objects, not
        // primitives.
        parms.put( "IncludeCoverPage", new Boolean( includeCoverPage ) );
        parms.put( "CoverPageDataSource", coverPageDataSource );

        parms.put( "IncludeScoreSummary", new Boolean( includeScoreSummary ) );
        parms.put( "ScoreSummaryDataSource", scoreSummaryDataSource );

        parms.put( "IncludeProfile", new Boolean( includeProfile ) );
        parms.put( "ProfileDataSource", profileDataSource );

        parms.put( "IncludeItemResponse", new Boolean( includeItemResponse ) );
        parms.put( "ItemResponseDataSource", itemResponseDataSource );

        parms.put( "IncludeItemFunctionalCover", new Boolean( includeItemFunctionalCover ) );
        parms.put( "ItemFunctionalCoverDataSource", itemFunctionalCoverDataSource );

        parms.put( "IncludeItemFunctionalAnalysis", new Boolean( includeItemFunctionalAnalysis ) );
        parms.put( "ItemFunctionalAnalysisDataSource", itemFunctionalAnalysisDataSource );

        // Put into the map with no include flag, so whether it prints is not decided by any entry
        // in parms.
        parms.put( "InstructionalSequenceCoverDataSource", instructionalSequenceCoverDataSource );

        parms.put( "IncludeItemFunctionalAnalysisSupplement", new Boolean( includeItemFunctionalAnalysisSupplement ) );
        parms.put( "ItemFunctionalAnalysisSupplementDataSource", itemFunctionalAnalysisSupplementDataSource );

        parms.put( "IncludePairwiseComparison", new Boolean( includePairwiseComparison ) );
        parms.put( "PairwiseComparisonDataSource", pairwiseComparisonDataSource );

        parms.put( "IncludeNarrative", new Boolean( includeNarrative ) );
        parms.put( "NarrativeDataSource", narrativeDataSource );

        parms.put( "IncludeParentLetter", new Boolean( includeParentLetter ) );
        parms.put( "ParentLetterDataSource", parentLetterDataSource );
        parms.put( "ParentTableDataSource", parentTableDataSource );
        parms.put( "ParentConclusionDataSource", parentConclusionDataSource );
    }

    /**
     * Only calls the superclass constructor; admins, reportOptions and parms stay null, so next()
     * and getParms() need the other constructor.
     */
    public MainReportDataSource( String sd )
    {
        super( sd );
    }

    /**
     * Starts at -1 so that the first next() moves it to 0; nothing resets it, so one instance
     * walks the admins only once.
     */
    int index = -1;
    /**
     * The record currently being reported; it stays null until the first successful next() and
     * after next() runs past the end.
     */
    private Admin admin = null;

    public boolean next() throws JRException
    {
        // Clearing first means that once the admins are used up, getFieldValue sees a null admin
        // and not the last record.
        admin = null;
        // Pre-increment before the bound check: with two admins, the calls return true (index 0),
        // true (index 1), then false (index 2).
        if ( ++index < admins.size() )
        {
            admin = (Admin) admins.elementAt( index ); // Current administration
            try
            {
                // Both confidence levels are copied from the options onto the admin before
                // scoreTest runs, which gets the shared Application.instance database and the
                // chosen normGroup.
                admin.setSubtestConfidenceLevel( reportOptions.getSubtestConfidenceLevel() );
                admin.setAreaConfidenceLevel( reportOptions.getAreaConfidenceLevel() );

                admin.scoreTest( true, Application.instance.database, normGroup );
            }
            catch ( Exception e )
            {
                // Any failure while setting up or scoring is printed with its stack trace and
                // rethrown as a JRException that carries only the exception's text, which stops
                // report filling.
                System.out.println( "next(): admin.scoreTest : e.getStackTrace():" );
                e.printStackTrace();
                throw new JRException( e.toString() );
            }

            // Each section source is pointed at the same admin so that its sub-report shows the
            // current student; the casts assume the concrete types the constructor created.
            if ( coverPageDataSource != null )
            {
                ( (CoverPageDataSource) coverPageDataSource ).setAdmin( admin );
            }

            if ( scoreSummaryDataSource != null )
            {
                ( (ScoreSummaryDataSource) scoreSummaryDataSource ).setAdmin( admin );
            }

            if ( profileDataSource != null )
            {
                ( (ProfileDataSource) profileDataSource ).setAdmin( admin );
            }

            // Item responses are only handed over when items were answered; otherwise this source
            // keeps whatever admin it had before.
            if ( itemResponseDataSource != null && admin.isItemsAnswered() )
            {
                ( (ItemResponseDataSource) itemResponseDataSource ).setAdmin( admin );
            }

            // This block also prepares itemFunctionalCoverDataSource, and it builds a new
            // Narratives from the admin to supply that cover's text and title.
            if ( itemFunctionalAnalysisDataSource != null )
            {
                ( (NarrativeDataSource) itemFunctionalCoverDataSource ).setAdmin( admin );
                ( (NarrativeDataSource) itemFunctionalCoverDataSource ).setNarratives( new Narratives( admin ).getItemFunctionalCoverNarratives() );
                ( (NarrativeDataSource) itemFunctionalCoverDataSource ).setReportTitle( "Item and Functional Range Analysis" );
                ( (ItemFunctionalAnalysisDataSource) itemFunctionalAnalysisDataSource ).setAdmin( admin );
            }

            // Mirrors the block above: the instructional sequence cover gets the admin, its own
            // narrative list and title, and then the supplement source gets the admin.
            if ( itemFunctionalAnalysisSupplementDataSource != null )
            {
                ( (NarrativeDataSource) instructionalSequenceCoverDataSource ).setAdmin( admin );
                ( (NarrativeDataSource) instructionalSequenceCoverDataSource ).setNarratives( new Narratives( admin ).getInstructionalSequenceCoverNarratives() );
                ( (NarrativeDataSource) instructionalSequenceCoverDataSource ).setReportTitle( "Instructional Sequence Report" );
                ( (ItemFunctionalAnalysisSupplementDataSource) itemFunctionalAnalysisSupplementDataSource ).setAdmin( admin );
            }

            // Pairwise data is only set when the admin has a non-null, non-empty comparison list;
            // the includeCompositeComparison check appears only in the ShowPairwiseComparison
            // field.
            if ( pairwiseComparisonDataSource != null && admin.getCompositeComparisons() != null && admin.getCompositeComparisons().size() > 0)
            {
                ( (PairwiseComparisonDataSource) pairwiseComparisonDataSource ).setAdmin( admin );
            }

            // The narrative, the parent letter, the parent table and the parent conclusion are all
            // gated on isAreaAdministered; each narrative block builds its own Narratives
            // instance.
            if ( narrativeDataSource != null && admin.isAreaAdministered() )
            {
                ( (NarrativeDataSource) narrativeDataSource ).setAdmin( admin );
                ( (NarrativeDataSource) narrativeDataSource ).setNarratives( new Narratives( admin ).getNarratives() );
                ( (NarrativeDataSource) narrativeDataSource ).setReportTitle( "Score Summary Narrative" );
            }

            if ( parentLetterDataSource != null && admin.isAreaAdministered() )
            {
                ( (NarrativeDataSource) parentLetterDataSource ).setAdmin( admin );
                ( (NarrativeDataSource) parentLetterDataSource ).setNarratives( new Narratives( admin ).getParentNarratives() );
                ( (NarrativeDataSource) parentLetterDataSource ).setReportTitle( "Parent/Caregiver Letter" );
            }

            if ( parentTableDataSource != null && admin.isAreaAdministered() )
            {
                ( (ParentTableDataSource) parentTableDataSource ).setAdmin( admin );
            }

            if ( parentConclusionDataSource != null && admin.isAreaAdministered() )
            {
                ( (NarrativeNoHeaderDataSource) parentConclusionDataSource ).setAdmin( admin );
                ( (NarrativeNoHeaderDataSource) parentConclusionDataSource ).setNarratives( new Narratives( admin ).getParentConclusion() );
            }

            // Returns true even when some sections were skipped, because one record is produced
            // per admin.
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Matches the requested field name against fixed names and builds the value from the current
     * admin or from Utility; any name that matches nothing returns null.
     */
    public Object getFieldValue( JRField field ) throws JRException
    {
        String fieldName = field.getName();
        Object value = null;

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
                // The admin fields here need a prior successful next(); if admin is null, the
                // resulting exception is turned into a JRException by the catch below.
                value = admin.getStudent().getNameFML();
            }
            else if ( "IDNumber".equals( fieldName ) )
            {
                value = "ID#: " + admin.getStudent().getIdNumber();
            }
            else if ( "Age".equals( fieldName ) )
            {
                // Age and Grade carry <b> markup in their labels, while ID and Test Date use
                // plain-text prefixes.
                value = "<b>Age: </b>" + admin.getAge().toString();
            }
            else if ( "Grade".equals( fieldName ) )
            {
                value = "<b>Year: </b>" + admin.getGradeString();
            }
            else if ( "TestDate".equals( fieldName ) )
            {
                value = "Test Date: " + admin.getTestDateString();
            }
            else if ( "ReportingAdmin".equals( fieldName ) )
            {
                // The zero-based position of the current admin in the admins vector, boxed as an
                // Integer.
                value = new Integer( index );
            }
            else if ( fieldName.equals( "CustomerNameLine" ) )
            {
                value = Utility.getCustomerName();
            }
            else if ( fieldName.equals( "ReportDate" ) )
            {
                value = Utility.getReportDate();
            }
            else if ( fieldName.equals( "ProductVersionLine" ) )
            {
                value = Utility.getProductVersion();
            }
            else if ( fieldName.equals( "CopyRight" ) )
            {
                value = Utility.getCopyRight();
            }
            else if ( fieldName.equals( "ShowItemResponse" ) )
            {
                value = new Boolean( admin.isItemsAnswered() );
            }
            else if ( fieldName.equals( "IsAreaAdministered" ) )
            {
                value = new Boolean( admin.isAreaAdministered() );
            }
            else if (fieldName.equals("ShowPairwiseComparison"))
            {
                // True only when the comparison list exists, is non-empty and the admin's
                // includeCompositeComparison also agrees, which is a stricter test than the one
                // next() uses.
                value = new Boolean( admin.getCompositeComparisons() != null
                        && admin.getCompositeComparisons().size() > 0
                        && admin.includeCompositeComparison() );
            }

            return value;
        }
        catch ( Exception e )
        {
            // Prints fixed text, not the exception's message; the message travels only in the
            // JRException.
            System.out.println( "getFieldValue: e.toString()" );
            throw new JRException( e.toString() );
        }
    }

    @Override
    public InputStream getDesignXmlStream()
    {
        // Loads the master design from the classpath; getResourceAsStream returns null if the
        // resource is absent.
        return this.getClass().getResourceAsStream( "/com/qualario/assists/reports/keymath/xml/MainReport.xml" );
    }

    @Override
    public Map getParms()
    {
        return parms;
    }

    @Override
    public String getReportObjectName()
    {
        // The name returned here for the master report object, paired with the design stream
        // above.
        return "MainReport.object";
    }

    public static void main( String[] args )
    {
        // Only runs the single-argument String constructor, with no admins or options.
        new MainReportDataSource( "com/qualario/assists/reports/keymath/reports" );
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
