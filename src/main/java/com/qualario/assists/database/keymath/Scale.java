/*
 * Holds one scale of a test form (a subtest of items, a composite of subtests, or the total
 * composite of composites) and computes its scores. Scale definitions are read once from the
 * KEYMATH_SCALE table into a static map, and the static lookups build fresh Scale objects from
 * those cached rows: subtests load their items, composites load child scales. Scoring runs in a
 * fixed order. score() resets state and computes the raw score, either from a directly entered
 * value, from basal and ceiling rules over item responses, or as the sum of child raw scores.
 * calcDerivedScores then looks up derived scores, equivalents, percentiles and confidence
 * intervals from resource tables. Children must be scored before their parent, because an unscored
 * child leaves the parent's raw score at DEFAULT.
 */
package com.qualario.assists.database.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.resources.ConfidenceBands;
import com.qualario.assists.database.keymath.resources.DerivedScores;
import com.qualario.assists.database.keymath.resources.FunctionalAnalysis;
import com.qualario.assists.database.keymath.resources.GSV;
import com.qualario.assists.gui.keymath.Application;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class maintains data for a scale. That is, it stores the scale metadata,
 * the scale items, and the information gathered and derived from scoring test.
 */
public class Scale {
    /**
     * flag for debug printing
     */
    static final int DEBUG = 0;

    /**
     * Non-established value of all int values.
     */
    public static final int DEFAULT = -99;
    /**
     * Cache of every KEYMATH_SCALE row, shared by all instances and keyed by getKey(formId,
     * scaleId). fillData fills it lazily and does not reload it once it holds entries. Its values
     * are metadata-only Scale objects without items or subscales, and the static factory methods
     * copy them as templates.
     */
    private static HashMap dataMap = null;
    /**
     * Formats subtest confidence values with at least one integer digit and exactly one decimal,
     * so 19f prints as "19.0" and 0.5f as "0.5"; composite values are shown as truncated ints
     * instead.
     */
    private static DecimalFormat decFormat = new DecimalFormat("##0.0");

    /**
     * flag indicating scale that is a subtest.
     */
    public static final int TYPE_SUBTEST = 1;
    /**
     * flag indicating scale that is a composite of subtests.
     */
    public static final int TYPE_COMPOSITE = 2;
    /**
     * flag indicating scale that is a total test composite.
     */
    public static final int TYPE_TOTAL_TEST_COMPOSITE = 3;

    /**
     * flag indicating that BSI is not applicable
     */
    public static final int BSI_NONE = -1;

    /**
     * flag indicating that CSI is not applicable
     */
    public static final int CSI_NONE = -1;

    /**
     * flag indicating Numeration Subtest
     */
    public static final int SCALE_NUMERATION = 1;

    /**
     * flag indicating Algebra Subtest
     */
    public static final int SCALE_ALGEBRA = 2;

    /**
     * flag indicating Geometry Subtest
     */
    public static final int SCALE_GEOMETRY = 3;

    /**
     * flag indicating Measurement Subtest
     */
    public static final int SCALE_MEASUREMENT = 4;

    /**
     * flag indicating Data Analysis and Probability Subtest
     */
    public static final int SCALE_PROBABILITY = 5;

    /**
     * flag indicating Mental Computation and Estimation Subtest
     */
    public static final int SCALE_MENTAL_ESTIMATION = 6;

    /**
     * flag indicating Addition and Subtraction Subtest
     */
    public static final int SCALE_WRITTEN_ADD_SUBTRACT = 7;

    /**
     * flag indicating Multiplication and Division Subtest
     */
    public static final int SCALE_WRITTEN_MULTIPLY_DIVIDE = 8;

    /**
     * flag indicating Foundations of Problem Solving Subtest
     */
    public static final int SCALE_FOUNDATIONS_PROBLEM_SOLVING = 9;

    /**
     * flag indicating Application of Problem Solving Subtest
     */
    public static final int SCALE_APPLIED_PROBLEM_SOLVING = 10;

    /**
     * flag indicating Basic Concept Composite
     */
    public static final int SCALE_BASIC_CONCEPTS_COMPOSITE = 11;

    /**
     * flag indicating Operations Composite
     */
    public static final int SCALE_OPERATIONS_COMPOSITE = 12;

    /**
     * flag indicating Applications Composite
     */
    public static final int SCALE_APPLICATIONS_COMPOSITE = 13;

    /**
     * flag indicating Total Test Composite
     */
    public static final int SCALE_TOTAL_TEST_COMPOSITE = 14;

    /**
     * flag indicating that error vector should be cleared.
     */
    public static final boolean CLEAR_ERRORS = true;

    //////
    // Fields from KEYMATH_SCALE table
    //////
    private int id = DEFAULT;
    private int formId;
    private String name = "";
    private int typeId = DEFAULT;
    private int parentId = DEFAULT;
    private int sortOrder = DEFAULT;

    //////
    // Helper fields
    //////
    private Vector items = null;
    private Vector subscales = null;

    //////
    // Other vars
    //////
    private Vector errorVector = null;
    /**
     * Holds the directly entered raw score of a subtest and is fetched as item 0 of the scale.
     * setRawScore keeps its response in step with rawScore. It stays null for composites;
     * setRawScore, resetRawScore and getRawScoreString check for null, while processRawScore,
     * calcRawScore's entry path and getFocusItems expect a subtest.
     */
    private Item rawScoreItem = null;

    //////
    // Fields that are filled during scoring.
    //////
    private int rawScore = DEFAULT;    // entered by user or calculated
    private int derivedScore = DEFAULT;  // derived score

    /**
     * Selects which stored band and interval the getters return: 68 and 95 pick those, and any
     * other value, including DEFAULT after initData, picks the 90% band.
     */
    private int confidenceLevel = DEFAULT;
    /**
     * Half-widths added to and subtracted from the derived score. Subtests fill the 68 and 90
     * bands, composites fill the 90 and 95 bands, and the unused one stays DEFAULT.
     */
    private float confidenceBand68 = DEFAULT;
    private String confidenceInterval68 = "";
    private float confidenceBand90 = DEFAULT;
    private String confidenceInterval90 = "";
    private float confidenceBand95 = DEFAULT;
    private String confidenceInterval95 = "";

    private String percentile = "";
    private String gradeEquivalent = "";
    private String ageEquivalent = "";
    private int ageEquivMonths = DEFAULT;
    private int maxAgeEquivMonths = DEFAULT;
    /**
     * Highest item id that getFocusItems reports. score() sets it from the functional analysis of
     * a subtest's raw score; it stays DEFAULT otherwise, and then no item qualifies.
     */
    private int maxFocusItem = DEFAULT;
    /**
     * True by default, so a subtest takes its raw score from rawScoreItem rather than from item
     * responses until setRawScoreEntry(false) is called.
     */
    private boolean isRawScoreEntry = true;

    /**
     * Positions in items, with -1 meaning not found. scoreSubtest recomputes them on each run and
     * initData resets them.
     */
    private int basalSetItemIndex = -1;
    private int ceilingSetItemIndex = -1;

    private FunctionalAnalysis functionalAnalysis = null;

    private GSV gsv = null;

    /**
     * Delegates with a null database, which the full constructor replaces with the application's
     * database, so the children load from there.
     */
    public Scale(int formId, int id, String name, int typeId, int parentId, boolean getSubscales, int sortOrder)
            throws SQLException {
        this(formId, id, name, typeId, parentId, getSubscales, null, sortOrder);
    }

    // builds a scale without loading its items or subscales
    public Scale(int formId, int id, String name, int typeId, int parentId, int sortOrder) {
        setFormId(formId);
        setId(id);
        setName(name);
        setTypeId(typeId);
        setParentId(parentId);
        setSortOrder(sortOrder);

        // initData creates errorVector here, so score, clearErrors and initData(false) can run on
        // an instance built this way without loading children.
        initData(CLEAR_ERRORS);
    }

    public Scale(int formId, int id, String name, int typeId, int parentId, boolean getSubscales, Database database,
                 int sortOrder) throws SQLException {
        // A null database falls back to the one held by the application singleton.
        if (database == null) {
            database = Application.getInstance().getDatabase();
        }

        setFormId(formId);
        setId(id);
        setName(name);
        setTypeId(typeId);
        setParentId(parentId);
        setSortOrder(sortOrder);

        initData(CLEAR_ERRORS);

        // Runs after initData so the children load into an instance whose scoring fields are
        // already reset.
        populateItemsAndSubscales(formId, getSubscales, database);
    }

    /**
     * Joins the two ids with a space so the keys cannot collide: form 1 with scale 14 gives "1
     * 14", while form 11 with scale 4 gives "11 4".
     */
    private static String getKey(int formId, int scaleId) {
        return "" + formId + " " + scaleId;
    }

    /**
     * Loads every scale row into dataMap on first use; all static lookups call it before reading
     * the map.
     */
    private static void fillData() throws SQLException {
        String method_name = "Scale.fillData(com.qualario.assists.database.Database db)";

        // Returns early once filled, so the table is queried at most once while loads succeed. A
        // map left empty by a failed load is rebuilt on the next call.
        if ((dataMap != null) && (dataMap.size() > 0))
            return;

        // Reads the database from the application singleton rather than from a parameter, so the
        // cache always comes from that connection.
        Database db = Application.instance.database;
        Connection resourceConnection = db.getResourceConnection();

        dataMap = new HashMap();
        dataMap.clear();

        String sqlString = " SELECT FORM_ID, "
                + "SCALE_ID, "
                + "SCALE_NAME, "
                + "SCALE_TYPE_ID, "
                + "PARENT_ID, "
                + "SORT_ORDER "
                + "FROM KEYMATH_SCALE "
                + "ORDER BY SORT_ORDER";

        // The statement is closed in the finally block even when the no-data exception below is
        // thrown.
        PreparedStatement ps = resourceConnection.prepareStatement(sqlString);
        try {
        ResultSet rs = ps.executeQuery();

        int row = 0;
        while (rs.next()) {
            ++row;

            int formId = rs.getInt("FORM_ID");
            int scaleId = rs.getInt("SCALE_ID");
            String scaleName = rs.getString("SCALE_NAME");
            int typeId = rs.getInt("SCALE_TYPE_ID");
            int parentId = rs.getInt("PARENT_ID");
            int sortOrder = rs.getInt("SORT_ORDER");

            // A later row with the same form and scale key replaces an earlier one. The query
            // orders by SORT_ORDER, but HashMap keeps no order, so the list builders sort again.
            dataMap.put(getKey(formId, scaleId), new Scale(formId, scaleId, scaleName, typeId, parentId, sortOrder));
        }

        // With zero rows the method throws, and dataMap stays empty so the next lookup queries
        // again.
        if (row == 0) {
            System.out.println(method_name + " SQLException: No Data Found in Items(). " + sqlString);
            throw new SQLException("No Data Found in Items().");
        }
        } finally {
            ps.close();
        }
    }

    /**
     * Loads the children that match the scale's type: a subtest gets its items and raw score item,
     * a composite gets the scales whose parent is this scale, and a total composite gets every
     * composite of the form. Other type ids load nothing. When getSubscales is false a composite
     * keeps null subscales, and score() on it then throws from checkVector.
     */
    public void populateItemsAndSubscales(int formId, boolean getSubscales, Database database) throws SQLException {
        switch (getTypeId()) {
            case TYPE_SUBTEST:
                items = new Vector();
                items.clear();
                items = Item.getItems(getFormId(), getId(), database);
                // Item 0 of this scale is kept apart from items as the holder of an entered raw
                // score.
                rawScoreItem = Item.getItem(getId(), 0);
                break;
            case TYPE_COMPOSITE:
                if (getSubscales) {
                    subscales = new Vector();
                    subscales.clear();
                    // getSubscales builds each child with subscales enabled, so the subtests under
                    // this composite load their items as well.
                    subscales = getSubscales(formId, getId());
                }
                break;

            case TYPE_TOTAL_TEST_COMPOSITE:
                if (getSubscales) {
                    subscales = new Vector();
                    subscales.clear();
                    // Each composite from getComposites loads its own subtests, so a total
                    // composite builds a three-level tree.
                    subscales = getComposites(formId);
                }
                break;
        }
    }

    /**
     * Returns the error messages of this run, and an empty vector means the raw score was set. The
     * vector is the scale's own and is cleared by the next call. A scored subtest also takes its
     * focus item limit from the functional analysis of its raw score.
     */
    public Vector score() {
        // Wipes all earlier results, including derived scores and the confidence level, so
        // calcDerivedScores and setConfidenceLevel must be called again after each score().
        initData(CLEAR_ERRORS);

        calcRawScore();

        // On errors, scoring fields are reset a second time but the messages are kept, which
        // discards any raw score calcRawScore summed despite the errors.
        if (errorVector.size() > 0) {
            initData(!CLEAR_ERRORS);
        } else if ((getTypeId() == TYPE_SUBTEST) && (rawScore != DEFAULT)) {
            try {
                // score() declares no checked exception, so a database failure here is rethrown as
                // a RuntimeException.
                setMaxFocusItem(FunctionalAnalysis.getFunctionalAnalysis(getId(), rawScore).getMaxFocusItem());
            } catch (SQLException sqle) {
                throw new RuntimeException("Scale.score: SQLException: " + sqle.toString());
            }
        }

        return errorVector;
    }

    /**
     * Fills derived score, age and grade equivalents, percentile and confidence intervals for the
     * current raw score. Call it after score(); with a DEFAULT raw score it changes nothing.
     * normTypeId and ageGradeId only pass through to the derived score lookup.
     */
    public void calcDerivedScores(ConfidenceBands confidenceBands, int ageGradeId, int normTypeId, Database database)
            throws SQLException {
        // The boolean picks which of the scale's two levels confidenceBands returns: for subtests
        // true gives the 68% band and false the 90% band, and for composites true gives 90% and
        // false 95%.
        boolean lo = true;
        boolean hi = false;

        if (rawScore != DEFAULT) {
            setDerivedScore(DerivedScores.getDerivedScore(normTypeId, ageGradeId, getId(), getRawScore()));
            // Both equivalents come from the same GSV row for this scale, raw score and form.
            setAgeEquivalent(GSV.getGSV(getId(), getRawScore(), getFormId()).getAE());
            setGradeEquivalent(GSV.getGSV(getId(), getRawScore(), getFormId()).getGE());

            if (getTypeId() == TYPE_SUBTEST)
                setFunctionalAnalysis(FunctionalAnalysis.getFunctionalAnalysis(getId(), getRawScore()));

            // Percentile and intervals are only filled when a derived score was found for this raw
            // score; otherwise they keep their empty values.
            if (getDerivedScore() != DEFAULT) {
                // percentiles not used for subtests
                if (getTypeId() != TYPE_SUBTEST)
                    percentile = DerivedScores.getPercentile(getDerivedScore());

                // calc confidence interval
                if (getTypeId() == TYPE_SUBTEST) // Get 68% and 90% intervals
                {
                    // Subtests fill the 68% and 90% interval strings, leaving the 95% ones empty.
                    confidenceBand68 = confidenceBands.getConfidenceBand(getId(), lo);
                    confidenceInterval68 = calcConfidenceInterval(getDerivedScore(), confidenceBand68);
                    confidenceBand90 = confidenceBands.getConfidenceBand(getId(), hi);
                    confidenceInterval90 = calcConfidenceInterval(getDerivedScore(), confidenceBand90);
                } else if ((getTypeId() == TYPE_COMPOSITE) || (getTypeId() == TYPE_TOTAL_TEST_COMPOSITE)) // Get 90% and 95% intervals
                {
                    // Composites fill the 90% and 95% strings. A scale with any other type id gets
                    // no interval.
                    confidenceBand90 = confidenceBands.getConfidenceBand(getId(), lo);
                    confidenceInterval90 = calcConfidenceInterval(getDerivedScore(), confidenceBand90);
                    confidenceBand95 = confidenceBands.getConfidenceBand(getId(), hi);
                    confidenceInterval95 = calcConfidenceInterval(getDerivedScore(), confidenceBand95);
                }
            }
        }
    }

    /**
     * Builds the "low-high" text for a score and band, clamped to 55..145 for composites and 1..19
     * for subtests. For example, a composite score of 100 with band 6.4 gives 93.6 and 106.4,
     * truncated to "93-106". A subtest score of 18 with band 2.5 gives 15.5 and 20.5, and the top
     * is clamped to "15.5-19.0". Either value being DEFAULT yields "".
     */
    private String calcConfidenceInterval(int score, float band) {
        if (score != DEFAULT && band != DEFAULT) {
            float top = (score + band);
            float bottom = (score - band);

            int max = 145;
            int min = 55;
            if (getTypeId() == TYPE_SUBTEST) {
                max = 19;
                min = 1;
            }

            if (top > max)
                top = max;

            if (bottom < min)
                bottom = min;

            // Subtests keep one decimal, while composites truncate each bound with an int cast
            // rather than rounding.
            if (getTypeId() == TYPE_SUBTEST)
                return decFormat.format(bottom) + '-' + decFormat.format(top);
            else
                return (int) bottom + "-" + (int) top;
        } else {
            return "";
        }
    }

    /**
     * Lets the raw score item parse the typed text, then copies whatever response the item now
     * holds into rawScore, even when parsing failed. setRawScore then looks up the GSV row and
     * throws a RuntimeException if a non-DEFAULT score has none. Needs a subtest, since the raw
     * score item is not null-checked here.
     */
    public boolean processRawScore(String responseString) throws SQLException {
        boolean rtn = getRawScoreItem().processResponse(responseString);
        setRawScore(getRawScoreItem().getResponse());

        return rtn;
    }

    /**
     * Picks one of three sources for the raw score: the entered value for a subtest in raw-entry
     * mode, the summed item scores of an administered subtest, or the summed raw scores of child
     * scales.
     */
    private void calcRawScore() {
        // The entry path returns before the errors are cleared or any check runs, so score() sees
        // no errors even when nothing was entered. The raw score then stays DEFAULT and
        // maxFocusItem is skipped.
        if ((getTypeId() == TYPE_SUBTEST) && isRawScoreEntry()) {
            setRawScore(rawScoreItem.getResponse());
            return;
        }

        Vector vect;

        if (getTypeId() == TYPE_SUBTEST) {
            vect = items;
        } else {
            vect = subscales;
        }

        // Clears earlier messages so only the ones from scoreSubtest in this run reach the caller.
        clearErrors();

        // A null vector or an element of the wrong type throws IllegalArgumentException, which is
        // unchecked and propagates out of score().
        checkVector(vect);

        int score = 0;
        int total = 0;
        boolean errors = false;

        // Item scores must be written by scoreSubtest before the loop below sums them.
        if (getTypeId() == TYPE_SUBTEST) {
            // update items with Item Scores
            scoreSubtest();
        }

        for (int i = 0; i < vect.size(); i++) {
            Item item = null;
            Scale scale = null;

            if (getTypeId() == TYPE_SUBTEST) {
                item = (Item) vect.elementAt(i);
                score = getItemPointScore(item);
            } else {
                scale = (Scale) vect.elementAt(i);

                score = scale.getRawScore();
            }

            // One DEFAULT value (an unscored item or an unscored child scale) keeps the raw score
            // at DEFAULT without adding a message. For example, child raw scores 12, 9 and 7 give
            // 28, but 12, 9 and DEFAULT leave it unset.
            if (score != Scale.DEFAULT) {
                total += score;
            } else {
                errors = true;
            }
        }

        if (!errors) {
            setRawScore(total);
        }
    }

    /**
     * Finds the basal index (end of a run of at least three correct responses before any incorrect
     * one) and the ceiling index (lowest start of a run of at least four incorrect responses after
     * the basal). It then scores items below the basal as 1, above the ceiling as 0, and the rest
     * by their response. For example, responses 1,1,1,1,0,1,0,0,0,0 give basal 3 and ceiling 6, so
     * the item scores are 1,1,1,1,0,1,0,0,0,0 and their sum is 5.
     */
    private void scoreSubtest() {
        // Update Response with Item Score based on Rules
        // Rule 1 - item score set based on item response for items within administered set and correct response on first item if below
        // 			administration set (assume that if first response is correct, then all previous items are presumed correct)
        // Rule 2 - once ceiling is met, everything past it is zero, regardless of response
        // Rule 3 - cannot score test if basal and ceiling criteria has not been met

        int count = 0;
        // Once any incorrect response has been seen the basal stops advancing. Any response other
        // than 0 or 1, such as an unanswered item, also breaks the run of correct answers.
        int incorrect = 0;
        basalSetItemIndex = -1;
        ceilingSetItemIndex = -1;

        for (int i = 0; i < items.size(); i++) {
            Item currentItem = (Item) items.get(i);

            int response = currentItem.getResponse();

            if (response == 1) {
                count++;
            } else if (response == 0) {
                count = 0;
                incorrect++;
            } else {
                count = 0;
            }

            // If all prevous in the set are answered correctly then the first must have been correctly answered
            if (count >= 3 && incorrect == 0) {
                basalSetItemIndex = i;
            }
        }

        count = 0;
        // Scans backwards and stops at the basal, so a ceiling run lies entirely above it. Each
        // qualifying position overwrites the last, which leaves the lowest index that starts four
        // or more consecutive zeros.
        for (int i = items.size() - 1; i >= 0; i--) {
            // work backwards through list when looking for the ceiling set. In order
            // for the list to be considered a ceiling set, it has to be after the
            // basal set or be the full set if there is no basal set
            if (i <= basalSetItemIndex)
                break;

            Item currentItem = (Item) items.get(i);

            int response = currentItem.getResponse();

            if (response == 0) {
                count++;
            } else {
                count = 0;
            }

            // A run is counted from i upward, so with zeros at 6..9, count reaches 4 at i = 6, and
            // 6 becomes the ceiling.
            if (count >= 4) {
                ceilingSetItemIndex = i;
            }
        }

        // handle situations where there is not a basal and/or ceiling set
        // Rule 3
        if (basalSetItemIndex == -1) {
            // Without a basal, an answered first item means testing began at the start, so index 0
            // becomes the basal. An unanswered first item stops scoring with a message.
            Item item = (Item) items.get(0);

            if (item.isResponseDefault() == true) {
                if (ceilingSetItemIndex == -1) {
                    errorVector.add(
                            "This subtest cannot be scored because basal and ceiling levels have not been established.");
                } else {
                    errorVector.add("This subtest cannot be scored because a basal level has not been established.");
                }

                // if the subtest basal and ceiling rules are not satisfied then
                // we can exit because we aren't going to score the subtest and the
                // user has already been notified
                return;
            } else {
                // no basal set, must have full set
                basalSetItemIndex = 0;
            }
        }

        // Without a ceiling, every item from the basal to the end must be answered, and the last
        // item then serves as the ceiling.
        if (ceilingSetItemIndex == -1) {
            if (emptyResponsesBetween(basalSetItemIndex, items.size() - 1)) {
                errorVector.add("This subtest cannot be scored because a ceiling level has not been established.");
                return;
            }

            ceilingSetItemIndex = items.size() - 1;
        }

        // Any gap in the inclusive range from basal to ceiling blocks scoring. The method returns
        // before item scores are written, leaving earlier item scores in place.
        if (emptyResponsesBetween(basalSetItemIndex, ceilingSetItemIndex)) {
            errorVector.add(
                    "This subtest cannot be scored because there are unanswered items between the basal and ceiling levels.");
            return;
        }

        // If not errors encountered, then we can now move forward and scoring the subtest.
        // Items will have a score applied based on the rules outlined at top of this method.
        for (int i = 0; i < items.size(); i++) {
            // Each item is rescored on every run, so changing a response and calling score() again
            // cannot leave stale scores inside the scored range.
            Item currentItem = (Item) items.get(i);

            // Items below the basal get credit whatever their response, items above the ceiling
            // get zero, and the range in between keeps its response.
            if (i < basalSetItemIndex) {
                // Rule 1
                currentItem.setItemScore(1);
            } else if ((ceilingSetItemIndex != -1) && (i > ceilingSetItemIndex)) {
                // Rule 2
                currentItem.setItemScore(0);
            } else {
                currentItem.setItemScore(currentItem.getResponse());
            }
        }
    }

    /**
     * Reports whether any item in the inclusive range is unanswered. It always returns false for
     * scales that are not subtests.
     */
    private boolean emptyResponsesBetween(int startIndex, int endIndex) {
        if (getTypeId() != TYPE_SUBTEST) {
            return false;
        }

        // Vector.get throws ArrayIndexOutOfBoundsException for an index outside the vector; that
        // is caught here and reported as no empty response.
        try {
            for (int i = startIndex; i <= endIndex; i++) {
                Item itm = (Item) items.get(i);

                if (itm.isResponseDefault()) {
                    return true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException aoobe) {
            System.out.println("Array out of Bounds: method Scale.unadministeredItemsBetween(int,int)");
            return false;
        }

        return false;
    }

    /**
     * A null item maps to DEFAULT, which calcRawScore treats as unscoreable.
     */
    private int getItemPointScore(Item item) {
        if (item != null) {
            return item.getItemScore();
        } else {
            return DEFAULT;
        }
    }

    /**
     * Requires a non-null vector whose elements are all Items for a subtest, or all Scales for any
     * other type; otherwise it throws IllegalArgumentException.
     */
    private void checkVector(Vector vect) {
        String methodName = "checkVector(Vector vect)";

        if (vect == null) {
            throw new IllegalArgumentException("ScaleScore." + methodName + ": vect is null");
        }

        for (int i = 0; i < vect.size(); i++) {
            if (vect.elementAt(i) == null) {
                throw new IllegalArgumentException("ScaleScore." + methodName
                        + ": At least one element in vect is null");
            }

            if (getTypeId() == TYPE_SUBTEST) {
                if (!(vect.elementAt(i) instanceof Item)) {
                    throw new IllegalArgumentException("ScaleScore." + methodName
                            + ": At least one element of vect is not an Item object.");
                }
            } else {
                if (!(vect.elementAt(i) instanceof Scale)) {
                    throw new IllegalArgumentException("ScaleScore." + methodName
                            + ": At least one element of vect is not an Scale object.");
                }
            }
        }
    }

    public boolean rawScoreIsDefault() {
        return (getRawScore() == DEFAULT);
    }

    public boolean derivedScoreIsDefault() {
        return (getDerivedScore() == DEFAULT);
    }

    /**
     * Clears the response of every loaded item of a subtest. The raw score item, rawScore and item
     * scores are left as they are.
     */
    public void resetResponses() {
        if ((getTypeId() == TYPE_SUBTEST) && (items != null)) {
            for (int i = 0; i < items.size(); i++) {
                Item item = (Item) items.elementAt(i);
                item.resetResponse();
            }
        }
    }

    public void clearErrors() {
        errorVector.clear();
    }

    /**
     * Resets every scoring output to its unset value and clears errors only on request. Items,
     * subscales, the raw score item and the raw-entry flag are kept.
     */
    public void initData(boolean clearErrors) {
        // initialize error vector
        if (errorVector == null) {
            errorVector = new Vector();
        }

        if (clearErrors) {
            errorVector.clear();
        }

        // initialze all derived fields
        rawScore = Scale.DEFAULT;
        // rawScore is assigned directly above instead of through setRawScore, so the raw score
        // item's response and the GSV lookup are untouched.
        setDerivedScore(Scale.DEFAULT);

        // The confidence level is reset too, so after a reset the getters fall back to the 90%
        // band until setConfidenceLevel is called.
        confidenceLevel = Scale.DEFAULT;
        confidenceBand68 = Scale.DEFAULT;
        confidenceBand90 = Scale.DEFAULT;
        confidenceBand95 = Scale.DEFAULT;

        confidenceInterval68 = "";
        confidenceInterval90 = "";
        confidenceInterval95 = "";

        percentile = "";
        ageEquivalent = "";
        gradeEquivalent = "";

        ageEquivMonths = Scale.DEFAULT;
        maxAgeEquivMonths = Scale.DEFAULT;
        maxFocusItem = Scale.DEFAULT;

        basalSetItemIndex = -1;
        ceilingSetItemIndex = -1;

        gsv = null;

        setFunctionalAnalysis(null);
    }


    public String getAbbreviatedName() {
        return getAbbreviatedName(getId());
    }

    /**
     * Maps the fixed scale id constants to short codes without touching the database; any other id
     * gives "UNK".
     */
    public static String getAbbreviatedName(int scaleId) {
        switch (scaleId) {
            case SCALE_NUMERATION:
                return "NUM";

            case SCALE_ALGEBRA:
                return "ALG";

            case SCALE_GEOMETRY:
                return "GEO";

            case SCALE_MEASUREMENT:
                return "MEA";

            case SCALE_PROBABILITY:
                return "DAP";

            case SCALE_MENTAL_ESTIMATION:
                return "MCE";

            case SCALE_WRITTEN_ADD_SUBTRACT:
                return "A&S";

            case SCALE_WRITTEN_MULTIPLY_DIVIDE:
                return "M&D";

            case SCALE_FOUNDATIONS_PROBLEM_SOLVING:
                return "FPS";

            case SCALE_APPLIED_PROBLEM_SOLVING:
                return "APS";

            case SCALE_BASIC_CONCEPTS_COMPOSITE:
                return "BASIC";

            case SCALE_OPERATIONS_COMPOSITE:
                return "OPER";

            case SCALE_APPLICATIONS_COMPOSITE:
                return "APPL";

            case SCALE_TOTAL_TEST_COMPOSITE:
                return "TOTAL";

            default:
                return "UNK";
        }
    }

    /**
     * returns descriptive category of score.
     */
    public String getDescriptiveCategory() {
        // A DEFAULT derived score gives "" before any range is tested.
        if (derivedScoreIsDefault()) return "";

        // Subtest cut points are 4, 5-7, 8-12, 13-15 and 16+, and composite cut points are 70,
        // 71-85, 86-114, 115-129 and 130+. For example, a subtest score of 10 reads "average" and
        // a composite score of 72 reads "below average".
        if (getTypeId() == TYPE_SUBTEST) {
            if (getDerivedScore() <= 4) {
                return getDescriptiveCategory(1);
            } else if ((getDerivedScore() >= 5) && (getDerivedScore() <= 7)) {
                return getDescriptiveCategory(2);
            } else if ((getDerivedScore() >= 8) && (getDerivedScore() <= 12)) {
                return getDescriptiveCategory(3);
            } else if ((getDerivedScore() >= 13) && (getDerivedScore() <= 15)) {
                return getDescriptiveCategory(4);
            } else if (getDerivedScore() >= 16) {
                return getDescriptiveCategory(5);
            }
        } else {
            if (getDerivedScore() <= 70) {
                return getDescriptiveCategory(1);
            } else if ((getDerivedScore() >= 71) && (getDerivedScore() <= 85)) {
                return getDescriptiveCategory(2);
            } else if ((getDerivedScore() >= 86) && (getDerivedScore() <= 114)) {
                return getDescriptiveCategory(3);
            } else if ((getDerivedScore() >= 115) && (getDerivedScore() <= 129)) {
                return getDescriptiveCategory(4);
            } else if (getDerivedScore() >= 130) {
                return getDescriptiveCategory(5);
            }
        }

        return "";
    }

    /**
     * returns if any items have been scored
     */
    public boolean isItemsAnswered() {
        boolean isAnswered = false;
        String methodName = "isItemsAnswered()";

        // Unlike hasItemsAnswered, this does not check items for null, so call it only on
        // subtests.
        Vector tmpItems = getItems();

        for (int itemIdx = 0; itemIdx < tmpItems.size(); itemIdx++) {
            Item item = (Item) tmpItems.elementAt(itemIdx);

            if (!item.isResponseDefault()) {
                isAnswered = true;
            }
        }

        return isAnswered;
    }

    /**
     * returns a vector containing all of the focus items for a subtest. The vector returned will contain the raw score
     * item followed by all of the incorrectly answered items.
     */
    public Vector getFocusItems() {
        // Subtests return the raw score item copy first, followed by incorrectly answered items;
        // other scale types return an empty vector.
        Vector rtn = new Vector();

        // only subtests keep track of focus items
        Vector tmp = new Vector();

        if (getTypeId() != TYPE_SUBTEST)
            return rtn;

        // A new Item is built from the raw score item so the message set below goes onto the copy
        // and not onto the scale's own item.
        Item rawScoreItem = new Item(getRawScoreItem());
        boolean isItemsAnswered = isItemsAnswered();

        // The messages take priority in this order: not administered (raw score unset), no focus
        // items (items answered but none qualify), and raw score entry (no items answered).
        if (getRawScore() == Scale.DEFAULT)
            rawScoreItem.setMessage("\n    This subtest was not administered.");
        else if (isItemsAnswered) {
            for (int i = 0; i < items.size(); i++) {
                Item item = (Item) items.elementAt(i);

                // An item is a focus item when its id is at most maxFocusItem and its response is
                // incorrect. With maxFocusItem at DEFAULT no item qualifies.
                if (item.getItemId() <= getMaxFocusItem() && item.getResponse() == 0)
                    tmp.add(item);
            }

            if (tmp.size() == 0) {
                rawScoreItem.setMessage("\n    There are no focus items to report for this subtest.");
            }
        } else if (isRawScoreEntry) {
            rawScoreItem.setMessage("\n    Raw Score Entry was used for this subtest.");
        }

        rtn.add(rawScoreItem);
        rtn.addAll(tmp);

        return rtn;
    }

    private String getDescriptiveCategory(int categoryId) {
        switch (categoryId) {
            case 1:
                return "well-below average";

            case 2:
                return "below average";

            case 3:
                return "average";

            case 4:
                return "above average";

            case 5:
                return "well-above average";
        }

        return "";
    }

    public String getAdjustedName() {
        return getAdjustedName(20);
    }

    /**
     * Breaks a long name at the last space before the cutoff, and only once. For example,
     * "Foundations of Problem Solving" with cutoff 20 takes the prefix "Foundations of Probl",
     * finds its last space at 14, and returns "Foundations of\nProblem Solving". Names shorter
     * than the cutoff, or with no space after position 0, come back unchanged.
     */
    public String getAdjustedName(int cutoff) {
        String scaleName = getName();

        if (scaleName.length() >= cutoff) {
            int idx = scaleName.substring(0, cutoff).lastIndexOf(" ");

            if (idx > 0)
                scaleName = scaleName.substring(0, idx) + '\n' + scaleName.substring(idx + 1);
        }

        return scaleName;
    }

    /**
     * Builds a one-line dump of metadata and current scores. The band and interval shown follow
     * the current confidence level.
     */
    public String getDataString() {
        return this.getClass().getName() + ".getDataString"
                + " formId=" + getFormId() + " id=" + getId() + " sort=" + getSortOrder() + " name=" + getName()
                + " typeId=" + getTypeId() + " parentId=" + getParentId() + " ptScore=" + rawScore + " drvdScore="
                + getDerivedScore() + " typeId=" + getTypeId() + " confBand=" + getConfidenceBand() + " confInt="
                + getConfidenceIntervalString() + " pctl=" + percentile + " ageEquiv=" + ageEquivalent + " parentId()="
                + getParentId();
    }

    /**
     * Emits a tab-separated row. Row 0 also gets a header line first, so callers pass 0 for the
     * first scale of a listing.
     */
    public String getDataString(int rowNum) {
        String outStr = "";

        if (rowNum == 0) {
            outStr = outStr + this.getClass().getName() + ".getDataString " + "\tformId" + "\tid" + "\tsort"
                    + "\tparent" + "\ttypeId" + "\tPtScr" + "\tDrvdScr" + "\tConfBnd"
                    + "\tConfInt" + "\tPctl" + "\tParent" + "\tAgeEqv" + "\tname" + "\n    ";
        }

        outStr = outStr + this.getClass().getName() + ".getDataString " + "\t" + getFormId() + "\t" + getId() + "\t"
                + getSortOrder() + "\t" + getParentId() + "\t" + getTypeId() + "\t" + rawScore + "\t" + getDerivedScore()
                + "\t" + getConfidenceBand() + "\t" + getConfidenceIntervalString() + "\t" + percentile + "\t"
                + getParentId() + "\t" + ageEquivalent + "\t" + getName();

        return outStr;
    }

    /**
     * returns if any items have been scored.
     */
    public boolean hasItemsAnswered() {
        // Returns true if any loaded item has a response, and false when items is null, as it is
        // for composites.
        boolean answered = false;

        if (items != null) {
            for (int itemIdx = 0; itemIdx < items.size(); itemIdx++) {
                Item item = (Item) items.elementAt(itemIdx);

                if (!item.isResponseDefault()) {
                    answered = true;
                }
            }
        }

        return answered;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getParentId() {
        return parentId;
    }

    public Vector getItems() {
        return items;
    }

    public void setItems(Vector inItems) {
        items = inItems;
    }

    public int getDerivedScore() {
        return derivedScore;
    }

    public String getPercentile() {
        return percentile;
    }

    /**
     * The styled form escapes angle brackets for HTML display, so a value such as "<1" becomes
     * "&lt;1"; the age and grade equivalent getters do the same.
     */
    public String getPercentile(boolean styled) {
        if (styled) {
            return percentile.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        } else {
            return percentile;
        }
    }

    public String getAgeEquivalent() {
        return getAgeEquivalent(false);
    }

    public String getAgeEquivalent(boolean styled) {
        if (styled) {
            return ageEquivalent.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        } else {
            return ageEquivalent;
        }
    }

    public void setAgeEquivalent(String ageEquivalent) {
        this.ageEquivalent = ageEquivalent;
    }

    public void setAgeEquivMonths(int ageEquivMonths) {
        this.ageEquivMonths = ageEquivMonths;
    }

    public void setMaxAgeEquivMonths(int maxAgeEquivMonths) {
        this.maxAgeEquivMonths = maxAgeEquivMonths;
    }

    public int getAgeEquivMonths() {
        return ageEquivMonths;
    }

    public int getMaxAgeEquivMonths() {
        return maxAgeEquivMonths;
    }


    /**
     * flags whether score was entered or scale was administered
     */
    public boolean isRawScoreEntry() {
        return isRawScoreEntry;
    }

    public void setRawScoreEntry(boolean isRawScoreEntry) {
        this.isRawScoreEntry = isRawScoreEntry;
    }

    public Vector getSubscales() {
        return subscales;
    }

    public int getRawScore() {
        return rawScore;
    }

    public String getDerivedScoreString() {
        return (getDerivedScore() == Scale.DEFAULT) ? "N/A" : "" + getDerivedScore();
    }

    public String toString() {
        return getName();
    }

    /**
     * initData resets this value, so set it after each score() and before reading bands or
     * intervals.
     */
    public void setConfidenceLevel(int confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public int getConfidenceLevel() {
        return confidenceLevel;
    }

    /**
     * Any level other than 68 or 95 returns the 90% band, which is also the default when the level
     * is unset.
     */
    public float getConfidenceBand() {
        if (confidenceLevel == 68) {
            return confidenceBand68;
        } else if (confidenceLevel == 95) {
            return confidenceBand95;
        } else {
            return confidenceBand90;
        }
    }

    public String getConfidenceIntervalString() {
        if (confidenceLevel == 68) {
            return confidenceInterval68;
        } else if (confidenceLevel == 95) {
            return confidenceInterval95;
        } else {
            return confidenceInterval90;
        }
    }

    /**
     * Computes a bound from the derived score and the current band. Unlike the stored interval
     * strings it is not clamped to the score range. Composites truncate the band first, so score
     * 100 with band 6.4 gives "94".
     */
    public String getConfidenceIntervalLowString() {
        if (getTypeId() == TYPE_SUBTEST) {
            return decFormat.format(getDerivedScore() - getConfidenceBand());
        } else {
            return "" + (getDerivedScore() - (int) getConfidenceBand());
        }
    }

    public String getConfidenceIntervalHighString() {
        if (getTypeId() == TYPE_SUBTEST) {
            return decFormat.format(getDerivedScore() + getConfidenceBand());
        } else {
            return "" + (getDerivedScore() + (int) getConfidenceBand());
        }
    }

    public String getConfidenceBandString() {
        if (getTypeId() == TYPE_SUBTEST) {
            return decFormat.format(getConfidenceBand());
        } else {
            return "" + (int) getConfidenceBand();
        }
    }

    /**
     * While the raw score is unset, the raw score item's own response text is shown, so an entry
     * that did not yield a score still appears.
     */
    public String getRawScoreString() {
        String rtn = "";

        if (rawScore == Scale.DEFAULT) {
            if (rawScoreItem != null) {
                rtn = rawScoreItem.getResponseString();
            }
        } else {
            rtn = "" + rawScore;
        }

        return rtn;
    }

    /**
     * Looks the scale up under form 1 whatever form is in use. The id must exist there, because a
     * missing key yields a null map value that is then dereferenced.
     */
    public static String getName(int scaleId) throws SQLException {
        fillData();
        String rtn = "";

        if ((dataMap != null) && (dataMap.size() > 0)) {
            Scale s = (Scale) dataMap.get(getKey(1, scaleId));
            rtn = s.getName();
        }

        return rtn;
    }

    public static int getParentId(int scaleId) throws SQLException {
        fillData();
        int rtn = DEFAULT;

        if ((dataMap != null) && (dataMap.size() > 0)) {
            Scale s = (Scale) dataMap.get(getKey(1, scaleId));
            rtn = s.getParentId();
        }

        return rtn;
    }

    public static int getTypeId(int scaleId) throws SQLException {
        fillData();
        int rtn = DEFAULT;

        if ((dataMap != null) && (dataMap.size() > 0)) {
            Scale s = (Scale) dataMap.get(getKey(1, scaleId));
            rtn = s.getTypeId();
        }

        return rtn;
    }

    /**
     * Builds a new Scale from the cached template with subscales enabled, so the whole subtree
     * loads from the application's database. The form and scale pair must exist in the cache.
     */
    public static Scale getScale(int formId, int scaleId) throws SQLException {
        fillData();
        Scale rtn = null;

        if ((dataMap != null) && (dataMap.size() > 0)) {
            Scale scale = (Scale) dataMap.get(getKey(formId, scaleId));
            rtn = new Scale(formId,
                    scale.getId(),
                    scale.getName(),
                    scale.getTypeId(),
                    scale.getParentId(),
                    true,
                    scale.getSortOrder());
        }

        return rtn;
    }

    /**
     * Builds the total composite from its cached template and loads its children. The children are
     * built through getComposites, which loads them from the application's database.
     */
    public static Scale getTotalTestComposite(int formId, Database database) throws SQLException {
        fillData();
        Scale rtn = null;

        if ((dataMap != null) && (dataMap.size() > 0)) {
            Scale scale = (Scale) dataMap.get(getKey(formId, Scale.SCALE_TOTAL_TEST_COMPOSITE));
            rtn = new Scale(formId,
                    scale.getId(),
                    scale.getName(),
                    scale.getTypeId(),
                    scale.getParentId(),
                    scale.getSortOrder());

            rtn.populateItemsAndSubscales(formId, true, database);
        }

        return rtn;
    }

    /**
     * Returns new Scales, each with its own children loaded, for every cached row whose parent and
     * form match. The result is empty when none match.
     */
    public static Vector getSubscales(int formId, int parentId) throws SQLException {
        String method = "getSubscales(int parentId)";
        Vector rtn = new Vector();
        rtn.clear();
        fillData();

        if ((dataMap != null) && (dataMap.size() > 0)) {
            Iterator dataValuesIterator = dataMap.values().iterator();

            while (dataValuesIterator.hasNext()) {
                Scale scale = (Scale) dataValuesIterator.next();
                if (scale.getParentId() == parentId && scale.getFormId() == formId)
                    rtn.add(new Scale(formId,
                            scale.getId(),
                            scale.getName(),
                            scale.getTypeId(),
                            scale.getParentId(),
                            true,
                            scale.getSortOrder()));
            }

            // Sorted with ScaleComparator because HashMap iteration order is unspecified.
            Collections.sort(rtn, new ScaleComparator());
        }

        return rtn;
    }

    /**
     * Collects every composite-type scale of the form regardless of parent, each with its subtests
     * loaded.
     */
    public static Vector getComposites(int formId) throws SQLException {
        Vector rtn = new Vector();
        rtn.clear();
        fillData();

        if ((dataMap != null) && (dataMap.size() > 0)) {
            Iterator dataValuesIterator = dataMap.values().iterator();

            while (dataValuesIterator.hasNext()) {
                Scale scale = (Scale) dataValuesIterator.next();
                if (scale.getTypeId() == TYPE_COMPOSITE && scale.getFormId() == formId)
                    rtn.add(new Scale(formId,
                            scale.getId(),
                            scale.getName(),
                            scale.getTypeId(),
                            scale.getParentId(),
                            true,
                            scale.getSortOrder()));
            }

            Collections.sort(rtn, new ScaleComparator());
        }

        return rtn;
    }

    public Item getRawScoreItem() {
        return rawScoreItem;
    }

    public void setRawScoreItem(Item rawScoreItem) {
        this.rawScoreItem = rawScoreItem;
    }

    public GSV getGSV() {
        return gsv;
    }

    /**
     * Looks up the GSV row only when id, raw score and form are all set. A database error or a
     * missing row throws a RuntimeException, so a raw score outside the table fails at
     * setRawScore.
     */
    private void setGSV() {
        gsv = null;

        if (getId() != Scale.DEFAULT && getRawScore() != Scale.DEFAULT && getFormId() != Scale.DEFAULT) {
            try {
                gsv = GSV.getGSV(getId(), getRawScore(), getFormId());
            } catch (SQLException sqle) {
                throw new RuntimeException("Scale.setGSV: SQLException: " + sqle.toString());
            }

            if (gsv == null) {
                throw new RuntimeException("Scale.setGSV: Could not find GSV.");
            }
        }
    }

    /**
     * Clears the entered response as well as all scoring outputs and errors. Items and their
     * responses stay.
     */
    public void resetRawScore() {
        rawScore = Scale.DEFAULT;

        gsv = null;

        if (rawScoreItem != null) {
            rawScoreItem.resetResponse();
        }

        initData(CLEAR_ERRORS);
    }

    /**
     * Keeps the raw score item's response equal to rawScore and refreshes the GSV row; setting
     * DEFAULT clears gsv without a lookup.
     */
    public void setRawScore(int rawScore) {
        this.rawScore = rawScore;

        if (rawScoreItem != null) {
            rawScoreItem.setResponse(rawScore);
        }

        setGSV();
    }

    private void setDerivedScore(int derivedScore) {
        this.derivedScore = derivedScore;
    }

    public int getFormId() {
        return formId;
    }

    private void setFormId(int formId) {
        this.formId = formId;
    }

    private void setId(int id) {
        this.id = id;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    private void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    private void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getGradeEquivalent() {
        return getGradeEquivalent(false);
    }

    public String getGradeEquivalent(boolean styled) {
        if (styled) {
            return gradeEquivalent.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        } else {
            return gradeEquivalent;
        }
    }

    public void setGradeEquivalent(String gradeEquivalent) {
        this.gradeEquivalent = gradeEquivalent;
    }

    public int getMaxFocusItem() {
        return maxFocusItem;
    }

    public void setMaxFocusItem(int maxFocusItem) {
        this.maxFocusItem = maxFocusItem;
    }

    public int getCeilingSetItemIndex() {
        return ceilingSetItemIndex;
    }

    public void setCeilingSetItemIndex(int ceilingSetItemIndex) {
        this.ceilingSetItemIndex = ceilingSetItemIndex;
    }

    public int getBasalSetItemIndex() {
        return basalSetItemIndex;
    }

    public void setBasalSetItemIndex(int basalSetItemIndex) {
        this.basalSetItemIndex = basalSetItemIndex;
    }

    /**
     * Returns the stored analysis, which calcDerivedScores sets for subtests. Otherwise it queries
     * by id and raw score on every call without keeping the result.
     */
    public FunctionalAnalysis getFunctionalAnalysis() throws SQLException {
        return (functionalAnalysis != null) ? functionalAnalysis : FunctionalAnalysis.getFunctionalAnalysis(id,
                rawScore);
    }

    public void setFunctionalAnalysis(FunctionalAnalysis functionalAnalysis) {
        this.functionalAnalysis = functionalAnalysis;
    }
}
