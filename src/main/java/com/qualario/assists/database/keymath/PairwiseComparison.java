package com.qualario.assists.database.keymath;

import com.qualario.assists.gui.keymath.Application;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * PairwiseComparison.java
 * 
 * Class to handle manipulations of data structures
 * for pairwise comparison objects. Includes the
 * logic and calls to the db needed for
 * comparisons.
 * 
 */

public class PairwiseComparison
{
    /**
     * Constants 
     */
    public static final int DEFAULT = -99;
    private static final int DEBUG = 0;

    /**
     * Member variables
     */
    private Scale scale1;
    private Scale scale2;
    private String sign = "";
    private String title = "";
    private int difference = DEFAULT;
    private int significance = DEFAULT;
    private int frequency = DEFAULT;
    private int parentId = DEFAULT;

    /**
     * Dash character
     */
    private final String DASH = "-";

    /**
     * Both scales are kept as given. Parent id and title are set only when both scales share a
     * parent id, and the database lookups run only when both derived scores are present.
     */
    public PairwiseComparison(Scale scale1, Scale scale2, int normTypeId, int ageGradeId, boolean setTitle) throws SQLException
    {
        String methodName = "PairwiseComparison(Scale scale1, Scale scale2, int normTypeId, int ageGradeId, boolean setTitle)";
        setScale1(scale1);
        setScale2(scale2);
        // With setTitle false, or with differing parent ids, the title stays "" and the parent id
        // stays DEFAULT unless the next block sets it.
        if (setTitle)
            if (scale1.getParentId() == scale2.getParentId())
            {
                setParentId(scale1.getParentId());
                setTitle(Scale.getName(getParentId()));
            }
        // This runs whether or not setTitle is true, so a shared parent id of 14 is always
        // recorded. Any other shared parent id is recorded only when a title was requested.
        if (scale1.getParentId() == scale2.getParentId())
            if (scale1.getParentId() == 14)
                setParentId(scale1.getParentId());

        // When either derived score is DEFAULT no query runs, and significance and frequency stay
        // DEFAULT.
        if (doComparison())
            lookupData(scale1, scale2, normTypeId, ageGradeId);
    }

    /**
     * Method to do comparison related logic and math. 
     * @return true if system determines comparison is worth continuing.
     */
    private boolean doComparison()
    {
        String methodName = "PairwiseComparison.doComparison()";

        //Determine comparison sign
        if (getScale1().getDerivedScore() != DEFAULT && getScale2().getDerivedScore() != DEFAULT)
        {
            if (getScale1().getDerivedScore() > getScale2().getDerivedScore())
            {
                setSign(">");
                setDifference(getScale1().getDerivedScore() - getScale2().getDerivedScore());
            }
            else if (getScale1().getDerivedScore() < getScale2().getDerivedScore())
            {
                setSign("<");
                setDifference(getScale2().getDerivedScore() - getScale1().getDerivedScore());
            }
            else if (getScale1().getDerivedScore() == getScale2().getDerivedScore())
            {
                setSign("=");
                setDifference(0);
            }
        }
        else
        {
            // A missing score gives a sign that is neither ">" nor "<", so getGreaterScaleName
            // returns "".
            setSign("  ");
            setDifference(DEFAULT);
        }

        // When both scores exist the difference is 0 or more, which is above DEFAULT (-99). This
        // is true exactly when both scores are present.
        if (getDifference() > DEFAULT)
            return true;
        else
            return false;

    }

    /**
     * Method to look up and set the significance and frequency
     * of the comparison.
     * @param scale1
     * @param scale2
     * @param normTypeId
     * @param ageGradeId
     * @throws SQLException
     */
    private void lookupData(Scale scale1, Scale scale2, int normTypeId, int ageGradeId) throws SQLException
    {
        String methodName = "PairwiseComparison.lookupData(Scale scale1, Scale scale2, int normTypeId, int ageGradeId)";

        //Look up comparison significance level
        setSignificance(PairwiseComparison.getSignificance(scale1.getId(), scale2.getId(), normTypeId, ageGradeId, getDifference()));

        //Look up comparison frequency if significance is something
        if (getSignificance() > DEFAULT)
        {
            setFrequency(PairwiseComparison.getFrequency(scale1.getId(), scale2.getId(), normTypeId, ageGradeId, getDifference()));
        }

    }

    /**
     * Get accessor for the name of the greater scale.
     * 
     * @return the greater scale's name, or an empty string if neither is greater.
     */
    public String getGreaterScaleName()
    {
        // Relies on the sign set by doComparison. Both "=" and a missing score give "".
        if (getSign().equals(">"))
            return getScale1().getName();
        else if (getSign().equals("<"))
            return getScale2().getName();
        else
            return "";
    }

    /**
     * GETTERS AND SETTERS
     */
    public Scale getScale1()
    {
        return scale1;
    }

    public Scale getScale2()
    {
        return scale2;
    }

    public String getSign()
    {
        return sign;
    }

    public int getDifference()
    {
        return difference;
    }

    private void setScale1(Scale scale1)
    {
        this.scale1 = scale1;
    }

    private void setScale2(Scale scale2)
    {
        this.scale2 = scale2;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }

    private void setDifference(int difference)
    {
        this.difference = difference;
    }

    public int getSignificance()
    {
        return significance;
    }

    public String getDifferenceString()
    {
        StringBuffer retVal = new StringBuffer("");
        // DEFAULT shows as "-", while a real zero difference shows as "0".
        if (this.difference == DEFAULT)
            retVal.append(this.DASH);
        else
            retVal.append(difference);
        return retVal.toString();
    }

    /**
     * Method to translate integer sig. value to string
     * for display.
     * 
     * @return
     */
    public String getSignificanceString()
    {
        // Only 1 and 5 map to a level. DEFAULT and every other value read "NS", so a skipped
        // lookup looks the same as a non-significant one.
        switch (significance)
        {
        case 1:
            return "<.01";

        case 5:
            return "<.05";

        default:
            return "NS";
        }
    }

    public String getFrequencyString()
    {
        // DEFAULT, or any value not listed, reads ">10%". A skipped or failed lookup therefore
        // displays like the largest band.
        switch (frequency)
        {
        case 1:
            return "<1%";

        case 5:
            return "1-5%";

        case 10:
            return "6-10%";

        default:
            return ">10%";
        }

    }

    private void setSignificance(int significance)
    {
        this.significance = significance;
    }

    public int getFrequency()
    {
        return frequency;
    }

    private void setFrequency(int frequency)
    {
        this.frequency = frequency;
    }

    public int getParentId()
    {
        return parentId;
    }

    private void setParentId(int parentId)
    {
        this.parentId = parentId;
    }

    public String getTitle()
    {
        return this.title;
    }

    private void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Static method to get a specific pairwise-comparison significance level.  
     * @param scale1
     * @param scale2
     * @param normTypeId
     * @param ageGradeId
     * @param diff
     * @return
     */
    public static int getSignificance(int scale1, int scale2, int normTypeId, int ageGradeId, int diff) throws SQLException
    {
        // Matches the row whose range satisfies MIN_DIFF <= diff <= MAX_DIFF. Only the first row
        // returned is used, and without ORDER BY, overlapping ranges give whichever row the
        // database returns first. No row leaves DEFAULT.
        String method_name = "getSignificance(int scale1, int scale2, int normTypeId, int ageGradeId, int diff)";

        /*
         * Initiate a connection to the resource db.
         * Need some lookup data
         */
        Connection resourceConnection = Application.getInstance().getDatabase().getResourceConnection();

        //Search table name.
        String tableName = "KEYMATH_SIGNIFICANCE_DIFF";

        //Return value initiate into a default. (NS)
        int significance = DEFAULT;

        //Set up sql string and prepared statement objects
        String sql_string = " SELECT " + "NORM_TYPE_ID, " + "AGE_GRADE_ID, " + "SCALE1, " + "SCALE2, "
                + "MIN_DIFF, MAX_DIFF, SIGNIFICANCE " + "FROM " + tableName + " "
                + "WHERE NORM_TYPE_ID = ? AND AGE_GRADE_ID = ? AND SCALE1 = ? AND SCALE2 = ? AND MIN_DIFF <= ? AND MAX_DIFF >= ?";

        PreparedStatement preparedStmt = resourceConnection.prepareStatement(sql_string);
        try
        {
        preparedStmt.setInt(1, normTypeId);
        preparedStmt.setInt(2, ageGradeId);
        preparedStmt.setInt(3, scale1);
        preparedStmt.setInt(4, scale2);
        // The same diff is bound to both bounds. Example: diff 7 matches a row with MIN_DIFF 5 and
        // MAX_DIFF 9.
        preparedStmt.setInt(5, diff);
        preparedStmt.setInt(6, diff);

        ResultSet rs = preparedStmt.executeQuery();

        if (rs.next())
            significance = rs.getInt("SIGNIFICANCE");

        }
        finally
        {
            // Under JDBC, closing the statement also closes its ResultSet.
            preparedStmt.close();
        }
        return significance;
    }

    /**
     * 
     * Static method to get a specific item pairwise-comparison frequency.  
     * @param scale1
     * @param scale2
     * @param normTypeId
     * @param ageGradeId
     * @param diff
     * @return
     */
    public static int getFrequency(int scale1, int scale2, int normTypeId, int ageGradeId, int diff) throws SQLException
    {
        String method_name = "getFrequency(int scale1, int scale2, int normTypeId, int ageGradeId, int diff)";

        /*
         * Initiate a connection to the resource db.
         * Need some lookup data
         */
        Connection resourceConnection = Application.getInstance().getDatabase().getResourceConnection();

        //Search table name.
        String tableName = "KEYMATH_FREQUENCY_DIFF";

        /*
         * Need to convert norm_type_ids to the form table group:
         * 1 and 2 map to norm table 5,
         * all other are norm table 6
         */
        int normTypeNoForm = (normTypeId == 1 || normTypeId == 2) ? 5 : 6;

        //Return value initiate into a default.
        int frequency = DEFAULT;

        //Set up sql string and prepared statement objects
        String sql_string = " SELECT " + "NORM_TYPE_ID, " + "AGE_GRADE_ID, " + "SCALE1, " + "SCALE2, "
                + "MIN_DIFF, MAX_DIFF, FREQUENCY " + "FROM " + tableName + " "
                + "WHERE NORM_TYPE_ID = ? AND AGE_GRADE_ID = ? AND SCALE1 = ? AND SCALE2 = ? AND MIN_DIFF <= ? AND MAX_DIFF >= ?";

        PreparedStatement preparedStmt = resourceConnection.prepareStatement(sql_string);
        try
        {
        // The frequency table is keyed by the mapped group, not by the raw norm type id used for
        // significance.
        preparedStmt.setInt(1, normTypeNoForm);
        preparedStmt.setInt(2, ageGradeId);
        preparedStmt.setInt(3, scale1);
        preparedStmt.setInt(4, scale2);
        preparedStmt.setInt(5, diff);
        preparedStmt.setInt(6, diff);

        ResultSet rs = preparedStmt.executeQuery();

        if (rs.next())
            frequency = rs.getInt("FREQUENCY");
        }
        finally
        {
            preparedStmt.close();
        }

        return frequency;
    }

    /**
     * Static app references method. 
     * @return
     */
    private static Application getApplication()
    {
        return (Application)Application.instance;
    }
}
