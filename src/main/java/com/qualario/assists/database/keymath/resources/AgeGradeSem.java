package com.qualario.assists.database.keymath.resources;

import com.qualario.assists.gui.Application;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Lookup of age and grade equivalent SEM values.
 */
public class AgeGradeSem {

	/**
	 * The query type decides which table and which min/max column pair are searched.
	 */
	private static final int GRADE_QUERY = 1;
	private static final int AGE_QUERY = 2;

	/**
	 * Retrieve the grade equivalent SEM using the formID, an integer value
	 * representing the month of administration (i.e., 100 = age 8 years 4
	 * months) and the subtest.
	 */
	public static String getGradeSem(int formID, int monthID, int subtestID) throws SQLException {
		return getAgeGradeSem(GRADE_QUERY, formID, monthID, subtestID);
	}

	/**
	 * Retrieve the age equivalent SEM using the formID, an integer value
	 * representing the month of administration (i.e., 100 = age 8 years 4
	 * months) and the subtest.
	 */
	public static String getAgeSem(int formID, int monthID, int subtestID) throws SQLException {
		// The age SEM table stores forms 1 and 2 under form IDs 3 and 4. Any other formID is
		// rejected before the query runs.
		int updatedFormID = -1;
		if (formID == 1) {
			updatedFormID = 3;
		} else if (formID == 2) {
			updatedFormID = 4;
		} else {
			throw new IllegalArgumentException("AgeGradeSem.getAgeSem: unexpected formID: " + formID);
		}
		return getAgeGradeSem(AGE_QUERY, updatedFormID, monthID, subtestID);
	}

	/**
	 * Retrieve the specified SEM using the formID, an integer value
	 * representing the month of administration (i.e., 100 = age 8 years 4
	 * months) and the subtest. 
	 *
	 * @param queryType the type of query you wish to make, age or grade
	 */
	private static String getAgeGradeSem(int queryType, int formID, int monthID, int subtestID)	throws SQLException {

		String tableName = "";
		String minColumn = "";
		String maxColumn = "";

		if (queryType == GRADE_QUERY) {
			tableName = "KEYMATH_GRADE_SEM";
			minColumn = "MIN_GRADE";
			maxColumn = "MAX_GRADE";
		} else if (queryType == AGE_QUERY) {
			tableName = "KEYMATH_AGE_SEM";
			minColumn = "MIN_AGE";
			maxColumn = "MAX_AGE";
		} else {
			throw new IllegalArgumentException("AgeGradeSem.getAgeGradeSem: queryType unknown.");
		}
		String sem = null;

		// The month index is floored to whole years; for example, 100 gives 8. The year must lie
		// within the row's min/max range, inclusive at both ends.
		int yearID = (int) Math.floor(monthID / 12.0);

		PreparedStatement preparedStatement = Application.instance.database.getResourceConnection().prepareStatement(
				"SELECT SEM FROM " + tableName + " WHERE FORM_ID = ? AND " + minColumn + " <= ? AND " + maxColumn + " >= ? AND SUBTEST_ID = ? ");
		preparedStatement.setInt(1, formID);
		preparedStatement.setInt(2, yearID);
		preparedStatement.setInt(3, yearID);
		preparedStatement.setInt(4, subtestID);

		ResultSet rs = preparedStatement.executeQuery();
		int count = 0;
		// With no match, sem stays null. With several matches, the last row is kept until the
		// count check below throws.
		while (rs.next()) {
			count++;
			sem = rs.getString("SEM");
		}

		if (rs != null) {
			rs.close();
		}

		if (preparedStatement != null) {
			preparedStatement.close();
		}
		if (count > 1) {
			throw new RuntimeException("AgeGradeSem.getAgeGradeSem: More than one record was retrieved from the resource database " + "for formID: " + formID + " monthID: " + monthID
					+ " yearID:" + yearID + " subtestID: " + subtestID);
		}
		return sem;
	}
}
