/*
 * Builds the prose of a student's maths test reports as lists of Narrative blocks, each a text
 * string tagged as body text or as a centred or left-aligned heading. The constructor takes an
 * Admin and pulls its Student from it, and every sentence then draws the first name, pronouns,
 * dates, norm group and scale scores from those two objects. Each public generator (the main
 * report, the parent letter and its conclusion, and the item-analysis and instructional-sequence
 * cover pages) first replaces the shared narratives field with a fresh Vector, then fills it
 * through private string builders, and returns it. In the main report and the parent percentile
 * example, scales whose derived score is -99 are left out.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Scale;
import com.melvivik.assists.framework.database.Student;

import java.sql.SQLException;
import java.util.Vector;

/**
 * This class gets the narratives.
 */
public class Narratives {
    /**
     * Source of every session value used in the text, such as examiner, form, date, age, ratings,
     * confidence levels and scales. The constructor sets it, and setAdmin can replace it later.
     */
    private Admin admin = null;
    /**
     * Taken from the Admin once, at construction. It supplies the first name and, through its
     * gender code, every pronoun in the text.
     */
    private Student student = null;
    /**
     * Each public generator points this field at a new Vector before filling it, so a Vector
     * returned by an earlier call is never changed by a later one. The private add methods append
     * to whatever Vector the field holds at that moment.
     */
    Vector narratives = null;

    //----------------------------------------------------------------------------
    public Narratives( Admin admin ) {
        // The admin must not be null: the next line calls admin.getStudent(), so a null argument
        // throws a NullPointerException from the constructor.
        setAdmin( admin );
        // The student is read only here. Calling setAdmin later does not refresh it, so names and
        // pronouns keep following this student unless setStudent is also called.
        setStudent( admin.getStudent() );
    }

    //----------------------------------------------------------------------------
    /**
     * Get all narratives.
     */
    //----------------------------------------------------------------------------
    public Vector getNarratives() {
        // The output order is fixed. It is one combined introduction paragraph, then the Total
        // Test heading and paragraph if that scale is scored, then the Area heading and paragraph,
        // then one block per composite, then the Subtest heading and one block per subtest.
        narratives = new Vector();

        //----------------------------------------------------------------------------------------
        // get introductory paragraph
        //----------------------------------------------------------------------------------------
        StringBuffer buf = new StringBuffer();
        // The introduction, the behaviour observations and the confidence-interval explanation are
        // concatenated into a single body paragraph. The observations part adds an empty string
        // when none of the four ratings is above zero.
        buf.append( getIntroduction() );
        buf.append( getObservationsStatement() );
        buf.append( getConfidenceStatement() );

        // The first entry of the returned Vector is always this body paragraph, whatever the
        // scores are.
        narratives.add( new Narrative( buf.toString(), Narrative.TYPE_BODY ) );

        //----------------------------------------------------------------------------------------
        // get area paragraph for Total Test and areas
        //----------------------------------------------------------------------------------------
        buf = new StringBuffer();
        // Both add methods append straight to the narratives field, which is why it had to be
        // replaced with the new Vector at the start. The Total Test call adds nothing at all when
        // scale 14 has a derived score of -99.
        addTotalTestStatement();
        // The Area heading and its paragraph are added unconditionally, even when every composite
        // is skipped later in the loop below.
        addAreaStatement();

        //----------------------------------------------------------------------------------------
        // get areas/composites
        //----------------------------------------------------------------------------------------
        for ( int i=0; i<admin.getComposites().size(); i++ ) {
            // The composites Vector is untyped, so each element is cast to Scale. An element of
            // any other type would throw a ClassCastException and abort the whole report.
            Scale scale = ( Scale )admin.getComposites().elementAt( i );
            // addScaleNarrative checks the -99 score itself, so unscored composites produce
            // neither a heading nor a paragraph.
            addScaleNarrative( scale );
        }

        //----------------------------------------------------------------------------------------
        // get subtests
        //----------------------------------------------------------------------------------------
        narratives.add( new Narrative( getHeading( "Subtest Performance" ), Narrative.TYPE_HEADER_CENTER ) );
        // The Subtest Performance heading is added before this loop runs, so it appears even if
        // every subtest is skipped for a -99 score.
        for ( int i=0; i<admin.getSubtests().size(); i++ ) {
            Scale scale = ( Scale )admin.getSubtests().elementAt( i );
            addScaleNarrative( scale );
        }

        // The caller receives the very Vector object that the field now refers to. A later
        // generator call reassigns the field rather than clearing this list.
        return narratives;
    }

    private String getAgedThroughYears()
    {
    	// Concatenates to "aged 4½ through to 21 years". Both the report introduction and the
    	// parent letter use it, so the age range is defined in one place.
    	return "aged " + "4" + "\u00bd " + "through to " + "21" + " years";
    }
    
    private String getSoftwareShortName()
    {
    	// Every mention of the short name in the report, the parent letter and the cover pages
    	// goes through this method. Changing the literal therefore changes all sections at once.
    	return "KeyMaths\u20133 DA";
    }
    
    //----------------------------------------------------------------------------
    /**
     * Get introduction.
     */
    //----------------------------------------------------------------------------
    private String getIntroduction() {

        // The try covers the whole concatenation because one of the Admin or Student calls inside
        // it declares SQLException. Java would reject the catch below if nothing in the try could
        // throw it.
        try
        {
	        // Paragraph breaks are plain "\n\n" and italics are <i> tags, so the text mixes
	        // newlines with markup. The last paragraph gives the age as whole years and months
	        // from admin.getAge(), and lower-cases the norm group name so it fits mid-sentence.
	        return "\n\n" +
	                "The <i> " +
	                getSoftwareName() +
	                " </i> (" +
	                getSoftwareShortName() +
	                ") is a comprehensive, individually administered measure of essential mathematical concepts and " +
	                "skills. It includes 10 subtests that represent three general areas: Basic Concepts (conceptual " +
	                "knowledge), Operations " +
	                "(computational skills), and Applications (problem solving). " + getSoftwareShortName() +
	                " content covers the full spectrum of maths concepts and skills from early experiences with " +
	                "rote and rational counting through to factoring polynomials and solving linear equations " +
	                "and can be used with individuals " +
	                getAgedThroughYears() +
	                " who are functioning at these " +
	                "instructional levels. " +
	                "\n\n" +
	                "The " +
	                getSoftwareShortName() +
	                " provides several types of derived scores that are useful for interpreting performance and " +
	                "for communicating results to parents and practitioners. Scale scores (mean = 10; " +
	                "<i> SD </i> = 3), confidence intervals, year and age equivalents, and descriptive " +
	                "categories are used to describe subtest performance. Standard scores (mean = 100; " +
	                "<i> SD </i> = 15), confidence intervals, year and age equivalents, percentile ranks, and " +
	                "descriptive categories are used to describe area and Total Test performance. " +
	                "\n\n" +
	                admin.getExaminerName() +
	                " administered " +
	                admin.getFormString() +
	                " of the " +
	                getSoftwareShortName() +
	                " to " +
	                getFirstName() +
	                " on " +
	                admin.getTestDateString() +
	                ". " +
	                getFirstName() +
	                " was " +
	                admin.getAge().getYears() +
	                " years " +
	                admin.getAge().getMonths() +
	                " months old at the time of testing. " +
	                "This narrative report describes " +
	                getFirstName() +
	                "'s maths proficiency in relation to a representative " +
	                "national sample of students of the same " +
	                getAdmin().getNormGroupNameString().toLowerCase() + 
	                ".\n\n";
        }
        catch (SQLException sqle)
        {
        	// Rethrowing as an unchecked exception keeps the method's plain String signature, but
        	// it ends the whole getNarratives call. Only the SQLException's toString text is
        	// carried over, not the exception itself as a cause.
        	throw new RuntimeException("SQLException in Narratives.getIntroduction(): " + sqle.toString());
        }
    }

    //----------------------------------------------------------------------------
    /**
     * Get the full software name.
     */
    //----------------------------------------------------------------------------
    private String getSoftwareName() {
    	// Used in the report introduction, where it is wrapped in italic tags, and in the parent
    	// letter introduction, where it is followed by the short name in brackets.
    	return "KeyMaths\u20133 Diagnostic Assessment - Australian and New Zealand Language Adapted Edition";
    }


    //----------------------------------------------------------------------------
    /**
     * Get observations about effort, attention, confidence, and conscientiousness.
     */
    //----------------------------------------------------------------------------
    private String getObservationsStatement() {
        // Each of the four ratings counts as observed only when it is greater than zero. A rating
        // of zero adds no phrase to the sentence and no name to the caution note.
        int confidence = getAdmin().getConfidence();
        int attention = getAdmin().getAttention();
        int conscientiousness = getAdmin().getConscientiousness();
        int effort = getAdmin().getEffort();

        // With a sum of zero the whole statement is dropped, including its trailing paragraph
        // break. For example, confidence 2, attention 0, conscientiousness 0 and effort 3 give a
        // sum of 5, so building continues.
        if ( confidence + attention + conscientiousness + effort == 0 )
            return "";

        // This list is used twice: first for the observed phrases, and then, after clear(), for
        // the names of the ratings that trigger the caution note.
        Vector strings = new Vector();
        StringBuffer buf = new StringBuffer();
        // The sentence opens with the possessive first name. That is why the confidence phrase
        // starts without a pronoun while the other three phrases start with the lower-cased
        // possessive.
        buf.append( "During the testing session, " + getFirstName() + "'s " );
        if ( confidence > 0 ) strings.add( "confidence was observed to be " + getAdmin().getConfidenceString() );
        if ( attention > 0 ) strings.add( HisHer().toLowerCase() + " attention was " + getAdmin().getAttentionString() );
        if ( conscientiousness > 0 ) strings.add( HisHer().toLowerCase() + " conscientiousness was " + getAdmin().getConscientiousnessString() );
        if ( effort > 0 ) strings.add( HisHer().toLowerCase() + " effort was " + getAdmin().getEffortString() );
        // Utility.commaAnd joins the collected phrases into one series. In the example it receives
        // the confidence phrase and the effort phrase, so the sentence names both, in the fixed
        // order confidence, attention, conscientiousness, effort.
        buf.append( Utility.commaAnd( strings ) + ". " );
        strings.clear();

        // Only ratings of exactly 1 or 2 trigger the caution note. In the example confidence is 2
        // and effort is 3, so the note lists confidence alone.
        if ( confidence == 1 || confidence == 2 ||
             attention == 1 || attention == 2 ||
             conscientiousness == 1 || conscientiousness == 2 ||
             effort == 1 || effort == 2 ) {

            buf.append( "Note that " + HisHer().toLowerCase() + " " );
            if ( confidence == 1 || confidence == 2 ) strings.add( "confidence" );
            if ( attention == 1 || attention == 2 ) strings.add( "attention" );
            if ( conscientiousness == 1 || conscientiousness == 2 ) strings.add( "conscientiousness" );
            if ( effort == 1 || effort == 2 ) strings.add( "effort" );
            // The same joiner is applied to the flagged rating names. Each flagged rating is named
            // once, in the same order as the observation phrases above.
            buf.append( Utility.commaAnd( strings ) );
            buf.append( " may have affected " + HisHer().toLowerCase() + " performance and should be considered when interpreting scores. " );
        }

        // The paragraph break is appended whether or not the caution note was written, so the next
        // text always starts a new paragraph.
        buf.append( "\n\n" );
        return buf.toString();
    }

    //----------------------------------------------------------------------------
    /**
     * Get confidence statement.
     */
    //----------------------------------------------------------------------------
    private String getConfidenceStatement() {
        // Area and Total Test intervals and subtest intervals are introduced with two separate
        // percentages, read from getAreaConfidenceLevel and getSubtestConfidenceLevel. The text
        // ends with a space and no paragraph break.
        return getFirstName() + "'s " +
               getSoftwareShortName() +
               " scores are presented below. Scores correspond to " +
               HisHer().toLowerCase() + " performance with respect to the areas " +
               "and subtests administered. Where an area or Total Test standard score is provided, " +
               "its corresponding " +
               getAdmin().getAreaConfidenceLevel() +
               "% confidence interval is presented in parentheses. Where a subtest scale score is provided, " +
               "its corresponding " +
               getAdmin().getSubtestConfidenceLevel() + "% confidence interval is presented in parentheses. ";
    }

    //----------------------------------------------------------------------------
    /**
     * Add the Total Test narrative.
     */
    //----------------------------------------------------------------------------
    private void addTotalTestStatement() {
        // The scale with id 14 is the one reported under the Total Test heading, here and again in
        // getParentTableDescription.
        Scale scale = admin.getScale( 14 );
        // A derived score of -99 suppresses both the heading and the paragraph, so the report then
        // has no Total Test section at all.
        if ( scale.getDerivedScore() == -99 ) return;

        narratives.add( new Narrative( getHeading( "Total Test Performance" ), Narrative.TYPE_HEADER_CENTER ) );
        // getPercentile(true) is called twice, once for the rank and once for the comparison
        // wording. For a percentile of 75, the text reads "percentile rank of 75" and then "higher
        // than 75%".
        narratives.add( new Narrative(
            getFirstName() +
            "'s Total Test standard score of " +
            scale.getDerivedScore() +
            " (" + scale.getConfidenceIntervalString() + ") summarises " +
            HisHer().toLowerCase() +
            " overall maths proficiency. " +
            "This score is considered " +
            scale.getDescriptiveCategory() +
            " and corresponds to a percentile rank of " +
            scale.getPercentile( true ) +
            ", which indicates that " +
            getFirstName() +
            "'s Total Test standard score is higher than " +
            scale.getPercentile( true ) +
            "% of the same-" +
            admin.getNormGroupNameString().toLowerCase() +
            " population in the norm sample. ",
            Narrative.TYPE_BODY ));
    }

    //----------------------------------------------------------------------------
    /**
     * Add the areas narrative.
     */
    //----------------------------------------------------------------------------
    private void addAreaStatement() {
        // This is written without checking whether any composite has a score, unlike the Total
        // Test block.
        narratives.add( new Narrative( getHeading( "Area Performance" ), Narrative.TYPE_HEADER_CENTER ) );
        narratives.add( new Narrative( getFirstName() +
            "'s performance in each of the " +
            getSoftwareShortName() +
            " areas\u2014Basic Concepts, Operations, and Applications\u2014administered was compared with that of " +
            HisHer().toLowerCase() +
            " same-" +
            admin.getNormGroupNameString().toLowerCase() +
            " peers in the norm sample. The results are presented below. " ,
            Narrative.TYPE_BODY ));
    }

    //----------------------------------------------------------------------------
    /**
     * Add scale narrative.
     */
    //----------------------------------------------------------------------------
    private void addScaleNarrative( Scale scale ) {

        // A score of -99 removes this scale completely, heading included, so there is no empty
        // section for it.
        if ( scale.getDerivedScore() == -99 ) return;

        // subtests get a left-aligned heading, areas a centred one
        int type = ( scale.getTypeId() == 1 ) ? Narrative.TYPE_HEADER_LEFT: Narrative.TYPE_HEADER_CENTER;
        // The heading text is the scale's own name, wrapped by getHeading. Its alignment comes
        // from the type chosen above.
        narratives.add( new Narrative( getHeading( scale.getName() ), type ) );
        // The body is three pieces joined with no separators. The introduction ends mid-sentence
        // with "corresponds to " or " and ", getScaleEquivalentPerformance finishes that sentence,
        // and getAreaPerformance adds a cross-reference only for ids 11 to 13.
        narratives.add( new Narrative(
        		getScaleIntroduction( scale ) +
                getScaleEquivalentPerformance( getAdmin(), scale ) +
                getAreaPerformance( getAdmin(), scale ),
                Narrative.TYPE_BODY ) );
    }


    //----------------------------------------------------------------------------
    /**
     * Get heading.
     */
    //----------------------------------------------------------------------------
    private String getHeading( String heading ) {
        // Both tags are declared here as empty strings. As written, a heading such as "Area
        // Performance" comes out as "\n\n<b>Area Performance</b>".
        String centerTag = "";
        String fontTag = "";

        // Each tag is placed once before the heading text and once after the closing bold tag. The
        // leading "\n\n" separates the heading from whatever came before it.
        return "\n\n<b>" + centerTag + fontTag + heading + "</b>" + centerTag + fontTag;
    }

    //----------------------------------------------------------------------------
    /**
     * Get scale introduction.
     */
    //----------------------------------------------------------------------------
    private String getScaleIntroduction( Scale scale ) {
        // This stays empty for any id outside 1 to 13. In that case the paragraph begins directly
        // with the equivalent sentence from getScaleEquivalentPerformance.
        String rtn = "";
        // ids 1-10 are subtests, 11-13 are areas
        switch( scale.getId() ) {
            // Each subtest case, ids 1 to 10, ends with "which corresponds to " so that
            // getScaleEquivalentPerformance can supply the rest of the sentence.
            case 1:
                rtn = "The Numeration subtest measures an individual's understanding of whole and rational " +
                "numbers. It covers topics such as identifying, representing, comparing, " +
                "and rounding one-, two-, and three-digit numbers as well as fractions, " +
                "decimal values, and percentages. It also covers advanced numeration concepts " +
                "such as exponents, scientific notation, and square roots. " +
                getFirstName() +
                "'s Numeration scale score is " +
                scale.getDerivedScore() +
                ", which corresponds to ";
                break;
            case 2:
                rtn = "The Algebra subtest measures an individual's understanding of pre-algebraic and " +
                "algebraic concepts. It covers topics such as sorting, classifying, and ordering " +
                "by a variety of attributes; recognising and describing patterns and functions; " +
                "working with number sentences, operational properties, variables, expressions, " +
                "equations, proportions, and functions; and representing mathematical relationships.  " +
                getFirstName() +
                "'s Algebra scale score is " +
                scale.getDerivedScore() +
                ", which corresponds to ";
                break;
            case 3:
                rtn = "The Geometry subtest measures an individual's ability to analyse, describe, compare, " +
                "and classify two- and three-dimensional shapes. It also covers topics such as " +
                "spatial relationships and reasoning, coordinates, symmetry, and geometric modelling. " +
                getFirstName() +
                "'s Geometry scale score is " +
                scale.getDerivedScore() +
                ", which corresponds to ";
                break;
            case 4:
                rtn = "The Measurement subtest measures an individual's ability to compare objects on a variety " +
                "of attributes and to use nonstandard and standard units to measure those attributes. It " +
                "also covers topics such as measuring angles, sequencing events, estimating and measuring " +
                "time, counting and working with money (notes and coins), and measuring angles. " +
                getFirstName() +
                "'s Measurement scale score is " +
                scale.getDerivedScore() +
                ", which corresponds to ";
                break;
            case 5:
                rtn = "The Data Analysis and Probability subtest measures an individual's ability to collect, " +
                "display, and interpret data as well as his or her understanding of the concepts " +
                "associated with chance and probability. " +
                getFirstName() +
                "'s Data Analysis and Probability scale score is " +
                scale.getDerivedScore() +
                ", which corresponds to ";
                break;
            case 6:
                rtn = "The Mental Computation and Estimation subtest measures an individual's ability to " +
                "mentally compute answers to given maths problems using addition, subtraction, " +
                "multiplication, and division operations. It covers problems involving one-, two-, " +
                "and three-digit numbers, fractions, decimals, and percentages. " +
                getFirstName() +
                "'s Mental Computation and Estimation scale score is " +
                scale.getDerivedScore() +
                ", which corresponds to ";
                break;
            case 7:
                rtn = "The Addition and Subtraction subtest focuses on written algorithmic procedures and " +
                "concepts. It measures an individual's ability to add and subtract whole and " +
                "rational numbers, including two- and three-digit numbers, fractions, mixed " +
                "numbers, decimal values, and integers. It also measures an individual's ability " +
                "to solve and/or simplify algebraic expressions involving addition and subtraction. " +
                getFirstName() +
                "'s Addition and Subtraction scale score is " +
                scale.getDerivedScore() +
                ", which corresponds to ";
                break;
            case 8:
                rtn = "The Multiplication and Division subtest focuses on written algorithmic procedures and " +
                "concepts. It measures an individual's ability to multiply and divide (using one- and " +
                "two-digit multipliers and divisors) whole and rational numbers, including " +
                "fractions, decimal values, and integers. It also measures an individual's " +
                "ability to solve and/or simplify algebraic expressions involving multiplication " +
                "and division. " +
                getFirstName() +
                "'s Multiplication and Division scale score is " +
                scale.getDerivedScore() +
                ", which corresponds to ";
                break;
            case 9:
                rtn = "The Foundations of Problem Solving subtest measures an individual's ability " +
                "to identify the necessary elements, operations, and strategies required " +
                "to solve maths problems. It places emphasis on the individual's ability " +
                "to explore the procedural elements that facilitate solutions. " +
                getFirstName() +
                "'s Foundations of Problem Solving scale score is " +
                scale.getDerivedScore() +
                ", which corresponds to ";
                break;
            case 10:
                // Among the subtest cases, only this text inserts the short name, in the phrase
                // about the Basic Concepts subtests.
                rtn = "The Applied Problem Solving subtest measures an individual's ability to " +
                "interpret problems set in a context and to apply computational skills and " +
                "conceptual knowledge to produce a solution. Problems address topics included " +
                "in each of the five " +
                getSoftwareShortName() +
                " Basic Concepts subtests. " +
                getFirstName() +
                "'s Applied Problem Solving scale score is " +
                scale.getDerivedScore() +
                ", which corresponds to ";
                break;
            // Area cases add the confidence interval and the percentile rank, then end with " and
            // ". For example, a score of 95 with percentile 37 reads "standard score is 95 (…),
            // which corresponds to a percentile rank of 37 and", followed by the equivalent text.
            case 11:
                rtn = "This area addresses an individual's conceptual understanding with five " +
                "content strands that correspond to the five content standards presented " +
                "in the U.S. National Council of Teachers of Mathematics " +
                "<i> Principles and Standards for Mathematics </i>. It includes the " +
                "following " +
                getSoftwareShortName() +
                " subtests: Numeration, " +
                "Algebra, Geometry, Measurement, and Data Analysis and Probability. " +
                getFirstName() +
                "'s Basic Concepts standard score is " +
                scale.getDerivedScore() +
                " (" + scale.getConfidenceIntervalString() + "), " +
                "which corresponds to a percentile rank of " +
                scale.getPercentile( true ) + " and ";
                break;
            case 12:
                rtn = "This area addresses an individual's written and mental computation skills with respect " +
                "to addition, subtraction, multiplication, and division of whole and rational " +
                "numbers (including variables).  It includes the following " +
                getSoftwareShortName() +
                " subtests: Mental Computation and " +
                "Estimation, Addition and Subtraction, and Multiplication and Division. " +
                getFirstName() +
                "'s Operations standard score is " +
                scale.getDerivedScore() +
                " (" + scale.getConfidenceIntervalString() + "), " +
                "which corresponds to a percentile rank of " +
                scale.getPercentile( true ) + " and ";
                break;
            case 13:
                rtn = "This area addresses an individual's ability to identify the key elements " +
                "of maths problems and the operations and strategies necessary to " +
                "solve problems as well as an individual's ability to apply this " +
                "knowledge to solve story problems. It includes the following " +
                getSoftwareShortName() +
                " " +
                "subtests: Foundations of Problem Solving and Applied " +
                "Problem Solving. " + getFirstName() +
                "'s Applications standard score is " +
                scale.getDerivedScore() +
                " (" + scale.getConfidenceIntervalString() + "), " +
                "which corresponds to a percentile rank of " +
                scale.getPercentile( true ) + " and ";
                break;
        }
        // The returned text is never null, so the concatenation in addScaleNarrative can go ahead
        // for any id.
        return rtn;
    }

    //----------------------------------------------------------------------------
    /**
     * Get scale equivalent performance.
     */
    //----------------------------------------------------------------------------
    private String getScaleEquivalentPerformance( Admin admin, Scale scale ) {

        // This finishes the sentence that getScaleIntroduction began, using a norm-group phrase
        // from Utility, "equivalent of", and Utility.getEquivalent, then gives the descriptive
        // category. The pronoun is capitalised at the start of a sentence and lower-cased in
        // mid-sentence.
        return Utility.getANormGroupNameString( admin ) +
               " equivalent of " +
               Utility.getEquivalent( admin, scale ) +
               ". " +
               HisHer() +
               " performance on this " +
               Utility.getScaleTypeString( scale ) +
               " is considered " +
               scale.getDescriptiveCategory() +
               " for " +
               HisHer().toLowerCase() +
               " " +
               admin.getNormGroupNameString().toLowerCase() +
               ". ";
    }

    //----------------------------------------------------------------------------
    /**
     * Get area performance.
     */
    //----------------------------------------------------------------------------
    private String getAreaPerformance( Admin admin, Scale scale ) {
        // Stays empty for subtests and any other id, so subtest paragraphs end after the
        // equivalent and category sentences.
        String rtn = "";

        switch( scale.getId() ) {
            // The counts in the three area texts, five, three and two, match the subtests that
            // getScaleIntroduction lists under cases 11, 12 and 13.
            case 11:
                rtn = getFirstName() +
                      "'s performance on each of the five Basic Concepts subtests " +
                      "is described in the Subtest Performance section of this report " +
                      "(below). ";
                break;
            case 12:
                rtn = getFirstName() +
                      "'s performance on each of the three Operations subtests " +
                      "is described in the Subtest Performance section of this report " +
                      "(below). ";
                break;
            case 13:
                rtn = getFirstName() +
                      "'s performance on each of the two Applications subtests " +
                      "is described in the Subtest Performance section of this report " +
                      "(below). ";
                break;
        }

        return rtn;
    }

    //----------------------------------------------------------------------------
    /**
     * Get parent introduction.
     */
    //----------------------------------------------------------------------------
    private String getParentIntro() {
        // Opens the parent letter with the salutation and the test date. It reuses the same name,
        // age-range and short-name helpers as the report introduction.
        return "Dear Parent/Caregiver," +
               "\n\n" +
               "On " +
               admin.getTestDateString() +
               ", " +
               getFirstName() +
               " completed the " +
               getSoftwareName() +
               " (" +
               getSoftwareShortName() +
               "). " +
               "The " + getSoftwareShortName() + " measures essential mathematical concepts and skills and is " +
               "intended for individuals " +
               getAgedThroughYears() +
               ". It covers three general " +
               "maths areas: Basic Concepts, Operations, and Applications. Although the " +
               getSoftwareShortName() +
               " includes concepts and skills from simple counting through to Algebra, " +
               getFirstName() +
               " was assessed on only those items that correspond to " +
               HisHer().toLowerCase() + " level of functioning. ";
     }

    //----------------------------------------------------------------------------
    /**
     * Get parent Basic Concepts.
     */
    //----------------------------------------------------------------------------
    private String getParentBasicConcepts() {
        // The bullets are Unicode bullet characters indented with spaces inside one string. The
        // list stays part of the single body paragraph rather than becoming separate Narrative
        // entries.
        return "\n\n" +
                "The Basic Concepts area measures " +
                getFirstName() +
                "'s understanding of\n" +
                "    \u2022 numbers, place value, fractions, decimals, and percentages;\n" +
                "    \u2022 patterns, equations, and algebraic expressions;\n" +
                "    \u2022 shapes, angles, and visual representations;\n" +
                "    \u2022 time, money, area, and volume (using the metric system of measurement); and\n" +
                "    \u2022 data tables, graphs, charts, probability, and statistics. ";
    }

    //----------------------------------------------------------------------------
    /**
     * Get parent Operations.
     */
    //----------------------------------------------------------------------------
    private String getParentOperations() {
        // Despite its name, this text describes both the Operations and the Applications areas,
        // then explains what the results are used for.
        return "\n\n" +
                "The Operations area measures " + getFirstName() +
                "'s skill at adding, subtracting, multiplying, and dividing, both with and " +
                "without pencil and paper. The Applications area measures " + getFirstName() +
                "'s skill at solving maths problems and identifying the strategies and " +
                "operations needed to solve maths problems.  Results are used to identify " +
                getFirstName() +
                "'s level of functioning in each area so that a maths instructional programme " +
                "can be tailored to maximise learning. ";
    }

    //----------------------------------------------------------------------------
    /**
     * Get parent norm comparison.
     */
    //----------------------------------------------------------------------------
    private String getParentNorms() {
        // The sentence is left open here. normGroupText supplies its closing phrase, full stop and
        // trailing space.
        return "\n\n" +
                getFirstName() +
                "'s performance in each of the " +
                getSoftwareShortName() +
                " areas is described here by comparing " +
                HisHer().toLowerCase() +
                " scores with the scores of a large representative sample of individuals " +
                normGroupText();
    }

    //----------------------------------------------------------------------------
    /**
     * Norm group.
     */
    //----------------------------------------------------------------------------
    private String normGroupText() {
        // A norm group value of 2 selects the age-group wording, and any other value selects the
        // year-level wording. getParentPercentile uses the same phrase.
        return ( admin.getNormGroup() == 2 ) ?
                "in " + HisHer().toLowerCase() + " age group. " :
                "at " + HisHer().toLowerCase() + " year level. ";
    }

    //----------------------------------------------------------------------------
    /**
     * Get percentile description.
     */
    //----------------------------------------------------------------------------
    private String getParentPercentile() {
        // The opening sentence stops at "percentile rank of ", to be completed by the first scored
        // composite found in the loop below.
        StringBuffer buf = new StringBuffer();
        buf.append( "Results are presented in terms of percentile ranks. A percentile rank " +
                    "indicates the percentage of individuals who scored at or below a particular " +
                    "score. For example, " + getFirstName() + "'s percentile rank of ");

        int count = 0;
        // The condition count <= 0 ends the loop after the first composite whose score is not -99,
        // so only one area is ever used as the example.
        for ( int i=0; i<admin.getComposites().size() && count <= 0; i++ ) {
            Scale scale = ( Scale )admin.getComposites().elementAt( i );
            if ( scale.getDerivedScore() != -99 ) {
                // A new one-element Vector is built for each pass, so commaAnd always receives a
                // single phrase here.
                Vector strings = new Vector();
                // For a percentile of 62 in an area named Operations, the phrase reads "62 in the
                // Operations area indicates that she scored as high as or higher than 62% of the
                // individuals", before the norm-group ending.
                strings.add( scale.getPercentile( true ) +
                " in the " +
                scale.getName() +
                " area indicates that " +
                HeShe().toLowerCase() +
                " scored as high as or higher than " +
                scale.getPercentile( true ) + 
                "% of the individuals ");
                buf.append( Utility.commaAnd( strings ) );
                count++;
            }
        }

        // When no composite is scored, neither the norm-group phrase nor the table description is
        // appended, and the returned text ends with "percentile rank of ".
        if ( count > 0 ) {
            buf.append( normGroupText() );
            buf.append( getParentTableDescription() );
        }

        return buf.toString();
    }

    //----------------------------------------------------------------------------
    /**
     * Get table description.
     */
    //----------------------------------------------------------------------------
    public String getParentTableDescription() {

        StringBuffer rtn = new StringBuffer();

        // This method is public. Within this class it is called only from getParentPercentile, and
        // only after a scored composite has been found.
        rtn.append( "\n\n" +
                    "The table below shows " +
                    getFirstName() +
                    "'s percentile rank and descriptive category corresponding to each " +
                    "of the ");

        // if there is a TT, mention it
        if ( admin.getScale( 14 ).getDerivedScore() != -99 )
            rtn.append( "three " + getSoftwareShortName() + " areas and the Total Test. " );
        else
            rtn.append( "" + getSoftwareShortName() + " areas administered. " );

        // The closing sentence has no trailing space or paragraph break. The conclusion text
        // begins with its own "\n\n".
        rtn.append( "Information about " +
                     getFirstName() +
                     "'s performance on essential maths skills and concepts can be helpful " +
                     "in adapting instruction to improve learning." );

        return rtn.toString();
    }

    //----------------------------------------------------------------------------
    /**
     * Get parent conclusion.
     */
    //----------------------------------------------------------------------------
    public Vector getParentConclusion() {
        // Like the other generators, this replaces the shared field. The returned Vector holds one
        // body paragraph that ends with the sign-off.
        narratives = new Vector();
        narratives.add( new Narrative( "\n\n" +
                "If you have any questions or concerns about the results presented in this letter, " +
                "please consult the school or organisation that conducted the testing." +
                "\n\n" +
                "Sincerely,",
                Narrative.TYPE_BODY ));

        return narratives;
    }

    //----------------------------------------------------------------------------
    /**
     * Get parent narratives.
     */
    //----------------------------------------------------------------------------
    public Vector getParentNarratives() {
        // All five parent sections go into one body Narrative, in this order: introduction, Basic
        // Concepts, Operations and Applications, norm comparison, percentile example.
        narratives = new Vector();

        StringBuffer buf = new StringBuffer();
        buf.append( getParentIntro() );
        buf.append( getParentBasicConcepts() );
        buf.append( getParentOperations() );
        buf.append( getParentNorms() );
        // The table description comes in through this call, but only when some composite has a
        // derived score other than -99.
        buf.append( getParentPercentile() );

        narratives.add( new Narrative( buf.toString(), Narrative.TYPE_BODY ));

        return narratives;
    }

    //----------------------------------------------------------------------------
    /**
     * Get behavioral.
     */
    //----------------------------------------------------------------------------
    private String getBehavioral() {
        // Both the item-analysis introduction and the lesson-material text use this word, so they
        // share the same spelling.
        return "behavioural";
    }


    //----------------------------------------------------------------------------
    /**
     * Get IFC intro narrative.
     */
    //----------------------------------------------------------------------------
    private String getIFCIntroNarrative() {
    	// The first section of the item-analysis cover page. It ends with a paragraph break so
    	// that the functional-range text starts a new paragraph.
    	return "This report provides an analysis of " + getFirstName() +
    	       "'s " + getSoftwareShortName() +
    	       " item scores by presenting " + getBehavioral() + " objectives " +
    	       "for items in the <i> functional range </i> and <i> focus items " +
    	       "</i> (if applicable) for each subtest administered. It also " +
    	       "presents appropriate lessons contained in the <i> " +
    	       "KeyMaths\u20133 Essential Resources" +
    	       " </i> (" +
    	       "KeyMaths\u20133 ER" +
    	       ") companion " +
    	       "programme.\n\n";
    }

    //----------------------------------------------------------------------------
    /**
     * Get IFC range narrative.
     */
    //----------------------------------------------------------------------------
    private String getIFCRangeNarrative() {
    	return "" +
    		   getSoftwareShortName() +
    		   " items are ordered by difficulty, and the best estimate of an " +
    		   "examinee\u2019s performance on a given subtest is his or her subtest " +
    		   "raw score. As such, an examinee\u2019s functional range is composed " +
    		   "of items that fall near his or her raw score. Items within the " +
    		   "functional range measure concepts and skills the examinee is developing. " +
    		   "Such items, particularly those the examinee answered incorrectly, indicate " +
    		   "where instruction should occur. Items that fall below the functional " +
    		   "range represent maths content that the examinee likely has mastered, " +
    		   "and items that fall above the functional range represent content " +
    		   "that he or she likely will find excessively challenging.\n\n";
    }

    //----------------------------------------------------------------------------
    /**
     * Get IFC item type narrative.
     */
    //----------------------------------------------------------------------------
    private String getIFCItemTypeNarrative() {
    	// The returned text keeps a space before its closing paragraph break.
    	return "The " +
    		   getSoftwareShortName() +
    		   " includes two types of focus items: (a) items to " +
    		   "which an examinee responded incorrectly that fall below his or her " +
    		   "functional range and (b) items to which an examinee responded correctly " +
    		   "that fall above his or her functional range. The first type of focus " +
    		   "item may indicate a specific gap in understanding of prerequisite " +
    		   "skills and concepts that impact subsequent learning. The second " +
    		   "type may indicate an adequate understanding of skills and concepts " +
    		   "that fall above the examinee\u2019s functional range. \n\n";
    }

    //----------------------------------------------------------------------------
    /**
     * Get IFC ER material narrative.
     */
    //----------------------------------------------------------------------------
    private String getIFCERMaterialNarrative() {
    	// Says that a lesson number and title are given for each incorrect item. This class only
    	// writes the explanation, not any per-item listing.
    	return "The " +
    	       "KeyMaths\u20133 ER" +
    	       " presents a comprehensive series of maths " +
    	       "lessons and practice material. Thus, for each item to which " +
    	       getFirstName() +
    	       " provided an incorrect response, this report presents an appropriate " +
    	       "KeyMaths\u20133 ER" +
    	       " lesson number and title that correspond to the " +
    	       "item\u2019s " +
    	       getBehavioral() +
    	       " objective. Practitioners who have not purchased the " +
    	       "KeyMaths\u20133 ER" +
    	       " will not be able to access the lesson content but " +
    	       "can use the lesson titles to inform instruction/programme development.\n\n";
    }

    //----------------------------------------------------------------------------
    /**
     * Get IFC practitioner narrative.
     */
    //----------------------------------------------------------------------------
    private String getIFCPractitionerNarrative() {
    	// The last section of the item-analysis cover page, so it ends without a paragraph break.
    	return "In developing an appropriate instructional programme, practitioners " +
    	       "should pay particular attention to the items to which " +
    	       getFirstName() +
    	       " provided incorrect responses and attempt to identify the concepts " +
    	       "and skills that establish foundation prerequisites for subsequent " +
    	       "learning (e.g., place value is a foundation for constructing, " +
    	       "comparing, and sequencing two- and three-digit numbers). In addition, " +
    	       "practitioners should attempt to identify content patterns among the " +
    	       "items " +
    	       getFirstName() +
    	       " answered correctly. Review activities and/or exercises " +
    	       "should be administered as appropriate.";
    }

    //----------------------------------------------------------------------------
    /**
     * Get IFC analysis cover narratives.
     */
    //----------------------------------------------------------------------------
    public Vector getItemFunctionalCoverNarratives() {
        // The five cover sections are concatenated into one body Narrative, in a fixed reading
        // order, and stored in the shared field.
        narratives = new Vector();
        StringBuffer buf = new StringBuffer();

        buf.append( getIFCIntroNarrative() );
        buf.append( getIFCRangeNarrative() );
        buf.append( getIFCItemTypeNarrative() );
        buf.append( getIFCERMaterialNarrative() );
        buf.append( getIFCPractitionerNarrative() );

        narratives.add( new Narrative( buf.toString(), Narrative.TYPE_BODY ) );

        return narratives;
    }

    //------------------------------------------------------
    /**
     * getISCIntroNarrative()
     */
    //------------------------------------------------------
    private String getISCIntroNarrative() {
    	// The first of the three instructional-sequence sections. It ends with a paragraph break
    	// before the section on teaching order.
    	return "This report presents the Instructional Sequence of suggested " +
    	       "KeyMaths\u20133 ER" +
    	       " lessons based " +
    	       "on incorrect scores of " +
    	       getSoftwareShortName() +
    	       " items in the " +
    	       "functional range and focus items below the functional range. " +
    	       "The report lists the Instructional Sequence, " +
    	       "KeyMaths\u20133 ER" +
    	       " lesson, level, cluster, and lesson with the linked " +
    	       getSoftwareShortName() +
    	       " item appearing below each lesson.\n\n";
    }

    //------------------------------------------------------
    /**
     * getISCIntroNarrative2()
     */
    //------------------------------------------------------
    private String getISCIntroNarrative2() {
    	return "The Instructional Sequence for each level lists the recommended " +
    	       "teaching order of Concept Clusters across instructional strands, " +
    	       "based on the prerequisite mathematical knowledge and skills for " +
    	       "each cluster. The sequence is designed to maximise opportunities " +
    	       "for students to integrate and apply concepts and skills.\n\n";
    }

    //----------------------------------------------------------------------------
    /**
     * getISCIntroNarrative3()
     */
    //----------------------------------------------------------------------------
    private String getISCIntroNarrative3() {
    	// The final section, so the text ends with no trailing paragraph break.
    	return "Some " +
    	       getSoftwareShortName() +
    	       " items present concepts that fall outside the scope " +
    	       "of the " +
    	       "KeyMaths\u20133 ER" +
    	       " programme. These activities are not included in the " +
    	       "Instructional Sequence Analysis, and therefore, do not appear in this report.";
    }

    //----------------------------------------------------------------------------
    /**
     * getInstructionalSequenceCoverNarratives()
     */
    //----------------------------------------------------------------------------
    public Vector getInstructionalSequenceCoverNarratives() {
        // The three introduction sections become one body Narrative, in the same pattern as the
        // item-analysis cover page.
        narratives = new Vector();
        StringBuffer buf = new StringBuffer();

        buf.append( getISCIntroNarrative() );
        buf.append( getISCIntroNarrative2() );
        buf.append( getISCIntroNarrative3() );

        narratives.add( new Narrative( buf.toString(), Narrative.TYPE_BODY ) );

        return narratives;
    }

    //----------------------------------------------------------------------------
    /**
     * His/Her.
     */
    //----------------------------------------------------------------------------
    private String HisHer() {
        // Any gender value other than "m" gives the female form. A null gender throws a
        // NullPointerException, because equals is called on the value itself.
        return ( getStudent().getGender().equals( "m" ) ) ? "His": "Her";
    }

    //----------------------------------------------------------------------------
    /**
     * He/She.
     */
    //----------------------------------------------------------------------------
    private String HeShe() {
        // Follows the same rule as HisHer. It is used only in the parent percentile example.
        return ( getStudent().getGender().equals( "m" ) ) ? "He": "She";
    }

    //----------------------------------------------------------------------------
    /**
     * Get first name.
     */
    //----------------------------------------------------------------------------
    private String getFirstName() {
    	// Reads the field directly, while HisHer and HeShe go through getStudent. Both routes
    	// return the same object.
    	return student.getFirstName();
    }

    //----------------------------------------------------------------------------
    /**
     * Get admin.
     */
    //----------------------------------------------------------------------------
    public Admin getAdmin() {
        return admin;
    }

    //----------------------------------------------------------------------------
    /**
     * Set admin.
     */
    //----------------------------------------------------------------------------
    public void setAdmin( Admin admin ) {
        // Replacing the admin does not update the student field, which still holds the student
        // taken from the admin given to the constructor.
        this.admin = admin;
    }

    //--------------------------------------------------------------------------
    public Student getStudent() {
        return student;
    }
    //--------------------------------------------------------------------------
    public void setStudent( Student student ) {
        // Lets the source of names and pronouns differ from admin.getStudent(). A null student
        // makes every text builder that uses the name throw.
        this.student = student;
    }

}
