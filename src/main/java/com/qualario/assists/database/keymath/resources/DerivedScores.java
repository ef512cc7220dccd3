package com.qualario.assists.database.keymath.resources;

import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.gui.keymath.Application;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Only static lookups are used here. The DataVector storage is not filled by this class.
 */
public class DerivedScores extends DataVector {
	public static final int DEBUG = 0;

	/**
	 * The index is the standard score minus 55, so 91 entries cover scores 55..145. For example,
	 * score 100 gives index 45, which is "50", and score 145 gives index 90, which is ">99".
	 */
	private static final String[] percentiles = { "<1", "<1", "<1", "<1", "<1", "<1", 
												  "<1", "1", "1", "1", "1", "1", "1", "2", "2",
												 "2", "3", "3", "4", "4", "5", "5", "6", "7", "8",
									    		 "9", "10", "12", "13", "14", "16", "18", "19",
									    		 "21", "23", "25", "27", "30", "32", "34", "37",
									    		 "39", "42", "45", "47", "50", "53", "55", "58",
									    		 "61", "63", "66", "68", "70", "73", "75", "77",
												 "79", "81", "82", "84", "86", "87", "88", "90",
												 "91", "92", "93", "94", "95", "95", "96", "96",
												 "97", "97", "98", "98", "98", "99", "99", "99",
												 "99", "99", "99", ">99", ">99", ">99", ">99", ">99",
												 ">99", ">99" };
	
	private static final String[] canadianPercentiles =  { "<1", "<1", "<1", "<1", "<1", "<1", 
														   "<1", "1", "1", "1", "1", "1", "1", "2", "2",
															  "2", "3", "3", "4", "4", "5", "5", "6", "7", "8",
																	    		"9", "10", "12", "13", "14", "16", "18", "19",
																	    		"21", "23", "25", "27", "30", "32", "34", "37",
																	    		"39", "42", "45", "47", "50", "53", "55", "58",
																	    		"61", "63", "66", "68", "70", "73", "75", "77",
																				"79", "81", "82", "84", "86", "87", "88", "90",
																				"91", "92", "93", "94", "95", "95", "96", "96",
																				"97", "97", "98", "98", "98", "99", "99", "99",
																				"99", "99", "99", ">99", ">99", ">99", ">99", ">99",
																				">99", ">99" };

	// ---------------------------------------------------------------------------------------------------------
	// METHODS
	// ---------------------------------------------------------------------------------------------------------
	/*---------------------------------------
	 * Get the derived score support using the current norm and age grade tables.
	 * Inquire about the database to see if current subtests has a derived score of 
	 * a given raw score  
	 *---------------------------------------
	 *       Parameters
	 *           Required:  int      -  normTypeId
	 *                                  ageGradeId
	 *                                  scaleId
	 *                                  rawScore
	 *       Return
	 *           int                 -  derived score or -99 if none exists
	 * @throws SQLException 
	*---------------------------------------*/
	public static int getDerivedScore(int normTypeId, int ageGradeId, int scaleId, int rawScore) throws SQLException {
		String method_name = "getDerivedScore(int normTypeId=" + normTypeId + 
								", int ageGradeId=" + ageGradeId + 
								", int scaleId=" + scaleId +", int rawScore=" + rawScore + ")";
		int derivedScore = DEFAULT;
		// If this table does not exist, just exit with a default value
		if (noDerivedScoreForValues(normTypeId, ageGradeId, scaleId)) {
			return derivedScore;
		}

		// Get data
		String tableName = "KEYMATH_DERIVED_SCORES";
		String sqlString = " SELECT DERIVED_SCORE"
				+ " FROM "+tableName+" WHERE NORM_TYPE_ID = " + normTypeId + " AND AGE_GRADE_ID =" + ageGradeId + " AND SCALE_ID =" + scaleId +
											" AND MIN_SCORE <=" + rawScore + " AND MAX_SCORE >=" + rawScore;
		PreparedStatement ps = getApplication().database.getResourceConnection().prepareStatement(sqlString);
		ResultSet rs = ps.executeQuery();

		int row = 0;
		// If several raw-score ranges match, the score from the last row read is kept.
		while (rs.next()) {
			// Read the derived score
			row++;
			derivedScore = rs.getInt("DERIVED_SCORE");
		}

		// Unlike the no-norms case above, a supported combination with no matching range is an
		// error, not -99.
		if (row == 0) {
			System.out.println(method_name + " SQLException: No Data Found in DerivedScores(). " + sqlString);
			ps.close();
			throw new SQLException("No Data Found in DerivedScores().");
		} 
		ps.close();

		return derivedScore;
	}

	/*---------------------------------------
	 * Get the Psycan support using the current norm and age grade tables.
	 * Check whether the current subtest has a psycan 
	 * derived score for the norm type and age grade.
	 *---------------------------------------
	 *       Parameters
	 *           Required:  int      -  normTypeId
	 *                                  ageGradeId
	 *                                  scaleId
	 *       Return
	 *           boolean             -  true if there is no psycan score
	 *                                  false if there is one
	 * @throws SQLException 
	*---------------------------------------*/
	private static boolean noPsycanScoreForValues(int normTypeId, int ageGradeId, int scaleId) throws SQLException {
		boolean noNorms = false;

		if (normTypeId > 2) {
			switch (ageGradeId) {
			case 1: case 2:
				if (scaleId == 2 || Scale.getParentId(scaleId) == 12) {
					noNorms = true;
				}
				break;
			case 3: case 4:
				if (scaleId == 6 || scaleId == 8) {
					noNorms = true;
				}
				break;
			case 5: case 6: case 7: case 8: case 9: case 10:
				if (scaleId == 8) {
					noNorms = true;
				}
				break;
			default: break;
			}
		} else if (normTypeId > 0 && normTypeId <= 2) {
			if (ageGradeId <= 6 && scaleId == 8) {
				noNorms = true;
			} else if (ageGradeId <= 2 && (scaleId == 2 || Scale.getParentId(scaleId) == 12)) {
				noNorms = true;
			}
		}
		return noNorms;

	}
	/*---------------------------------------
	 * Get the derived score support using the current norm and age grade tables.
	 * Check whether the current subtest has a derived score
	 * table.
	 *---------------------------------------
	 *       Parameters
	 *           Required:  int      -  normTypeId
	 *                                  ageGradeId
	 *                                  scaleId
	 *       Return
	 *           boolean             -  true if derived score table does not exist
	 *                                  false if table does exist
	 * @throws SQLException 
	*---------------------------------------*/
	private static boolean noDerivedScoreForValues(int normTypeId, int ageGradeId, int scaleId) throws SQLException {
		boolean noNorms = false;

		// Norm types above 2 use per-age-grade rules, and norm types 1 and 2 use the rules further
		// down. A normTypeId of 0 or below is always treated as having norms.
		if (normTypeId > 2) {
			switch (ageGradeId) {
			case 1: case 2:
				// In age grades 1 and 2, only scales 11, 13 and 14 can have norms. Those three
				// still go through the parent-scale check below.
				if (scaleId != 11 && scaleId != 13 && scaleId != 14) {
					noNorms = true;
					return noNorms;
				}
				break;
			case 3: case 4:
				// Age grades 3 and 4 always fall through to the parent-scale check below.
				break;
			case 5: case 6:
				if (scaleId == 6 || scaleId == 8) {
					noNorms = true;
				}
				return noNorms;
			case 7: case 8: case 9: case 10: case 11: case 12:
				if (scaleId == 8) {
					noNorms = true;
				}
				return noNorms;
			// Age grades outside 1..12 are reported as having norms.
			default: return noNorms;
			}
			// Only age grades 1 to 4 reach this check
			if (scaleId == 2 || Scale.getParentId(scaleId) == 12) {
				noNorms = true;
			}
		} else if (normTypeId > 0 && normTypeId <= 2) {
			// These checks run in order. Scale 8 is excluded through age grade 5, scale 6 through
			// grade 2, and scales 2 and 7 only at grade 1.
			if (ageGradeId <= 5 && scaleId == 8) {
				noNorms = true;
			} else if (ageGradeId <= 2 && scaleId == 6) {
				noNorms = true;
			} else if (ageGradeId == 1 && (scaleId == 2 || scaleId == 7)) {
				noNorms = true;
			}
		}
		return noNorms;

	}

	public static String getPercentile(int score) {
		String[] pctls = percentiles;

		// Scores outside 55..145 give an empty string instead of an index error. Only the
		// percentiles table is used.
		int idx = score - 55;
		if (score < 55 || score > 145 || idx < 0) {
			return "";
		}
		return pctls[idx];
	}


	// ---------------------------------------------------------------------------------------------------------
	// SUPPORT FUNCTIONS
	// ---------------------------------------------------------------------------------------------------------
	private static Application getApplication() {
		return (Application) Application.instance;
	}

}
