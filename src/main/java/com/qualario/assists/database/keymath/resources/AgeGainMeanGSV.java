package com.qualario.assists.database.keymath.resources;

import com.qualario.assists.gui.keymath.Application;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Mean GSV values by age in months and subtest.
 */
public class AgeGainMeanGSV {

	/**
	 * Shared cache for every caller, keyed by getKey(). Null or empty means the next loadData()
	 * call queries the table again.
	 */
	private static HashMap data = null;

	/**
	 * An instance constant, not static; -1 marks a field that has not been set, and meanGSV holds
	 * it as -1.0.
	 */
	private final int NO_DATA = -1; // default, unset field value
	private int ageMonths = NO_DATA;
	private int subtestId = NO_DATA;
	private float meanGSV = NO_DATA;

	private static final String US_VERSION_TABLE = "KEYMATH_AGE_GAIN_MEANGSV";

	/**
	 * Object constructor.
	 *
	 * @param ageMonths
	 *            int
	 * @param subtestId
	 *            int
	 * @param meanGSV
	 *            float
	 */
	public AgeGainMeanGSV(int ageMonths, int subtestId, float meanGSV) {
		setAgeMonths(ageMonths);
		setSubtestId(subtestId);
		setMeanGSV(meanGSV);
	}

	public int getAgeMonths() {
		return ageMonths;
	}

	private void setAgeMonths(int ageMonths) {
		this.ageMonths = ageMonths;
	}

	public int getSubtestId() {
		return subtestId;
	}

	private void setSubtestId(int subtestId) {
		this.subtestId = subtestId;
	}

	public float getMeanGSV() {
		return meanGSV;
	}

	private void setMeanGSV(float meanGSV) {
		this.meanGSV = meanGSV;
	}

	/**
	 * Reset the data.
	 */
	public static void reset() {
		data = null;
	}

	/**
	 * The age in months and the subtest make up the key for each
	 * AgeGainMeanGSV object.
	 *
	 * @param ageMonths
	 *            int
	 * @param subtestId
	 *            int
	 * @return String
	 */
	private static String getKey(int ageMonths, int subtestId) {
		// A space separates the parts so that pairs stay distinct: age 1 with subtest 23 gives "1
		// 23", while age 12 with subtest 3 gives "12 3".
		return ageMonths + " " + subtestId;
	}

	/**
	 * Returns an Integer array containing the min/max ages in years. Sometimes
	 * this is the entire database and some times only a portion of the database
	 * is returned. We don't know until we check.
	 */
	public static Integer[] getMinMaxAgeInYears() throws SQLException {

		// in any event, the data must be loaded for the min/max search to work
		loadData();

		/*
		 * Run through the list of elements and find the minimum & maximum age
		 * in months. Convert them to years.
		 */
		Integer[] minMaxAge = null;
		// When the table is empty, loadData() leaves data null, so the result is null rather than
		// an array.
		if (data != null && data.size() > 0) {
			Collection values = data.values();
			if (values != null) {
				Object[] valueArray = values.toArray();
				if (valueArray != null && valueArray.length > 0) {
					int min = ((AgeGainMeanGSV) valueArray[0]).getAgeMonths();
					int max = min;
					for (int i = 1; i < valueArray.length; i++) {
						int currentAgeMonths = ((AgeGainMeanGSV) valueArray[i]).getAgeMonths();
						if (currentAgeMonths < min) {
							min = currentAgeMonths;
						}
						if (currentAgeMonths > max) {
							max = currentAgeMonths;
						}
					}
					minMaxAge = new Integer[2];
					// Both ends are floored to whole years. For example, 107 months gives 8, so
					// the maximum year may be only partly covered.
					minMaxAge[0] = new Integer( (int) Math.floor(min / 12.0));
					minMaxAge[1] = new Integer( (int) Math.floor(max / 12.0));
				}
			}
		}
		return minMaxAge;

	}

	/**
	 * Retrieve the records from the DB which encompass the ages requested
	 * (minAgeYears .. maxAgeYears) for the subtest ID passed as an argument.
	 * Only the subset that decodes to the records from minAgeYears to
	 * maxAgeYears, inclusive, are returned.
	 *
	 * @param minAgeYears
	 *            int
	 * @param maxAgeYears
	 *            int
	 * @param subtestId
	 *            int
	 * @return Vector or null if no records were found.
	 */
	public static Vector getAgeGainMeanRecords(int minAgeYears, int maxAgeYears, int subtestId) throws SQLException {

		if (minAgeYears > maxAgeYears) {
			throw new IllegalArgumentException(
					"AgeGainMeanGSV.getAgeGainMeanRecords: minAgeYears must be before (or the same as) maxAgeYears");
		}
		Vector ageGainMeanGSVVect = new Vector();
		// convert the input from years to months
		int minMonths = minAgeYears * 12;
		// The upper bound is exclusive, and the extra 12 includes every month of maxAgeYears. For
		// example, years 6..8 give 72 <= AGE_MONTHS < 108.
		int maxMonths = maxAgeYears * 12 + 12;

		// This query goes straight to the database and neither reads nor fills the static cache.
		// Rows come back in ascending age order.
		Statement statement = Application.instance.database.getResourceConnection().createStatement();
		ResultSet rs = null;
		try {

			String tableName = US_VERSION_TABLE;
			rs = statement.executeQuery("SELECT AGE_MONTHS, SUBTEST_ID, MEAN_GSV FROM " + tableName + " WHERE AGE_MONTHS >= "
					+ minMonths + " AND AGE_MONTHS < " + maxMonths + " AND SUBTEST_ID = " + subtestId
					+ " ORDER BY AGE_MONTHS");

			while (rs.next()) {
				ageGainMeanGSVVect.add(new AgeGainMeanGSV(rs.getInt("AGE_MONTHS"), rs.getInt("SUBTEST_ID"), rs.getFloat("MEAN_GSV")));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			statement.close();
		}

		// An empty result is reported as null rather than as an empty Vector.
		if (ageGainMeanGSVVect.size() == 0) {
			ageGainMeanGSVVect = null;
		}
		return ageGainMeanGSVVect;
	}

	/**
	 * Returns the AgeGainMeanGSV object for the given age, in months, and the
	 * given subtest. If no object can be found, return null.
	 *
	 * @param ageMonths
	 *            int
	 * @param subtestId
	 *            int
	 * @return AgeGainMeanGSV
	 */
	public static AgeGainMeanGSV getAgeGainMeanGSV(int ageMonths, int subtestId) throws SQLException {

		loadData();

		AgeGainMeanGSV returnValue = null;
		if (data != null) {
			returnValue = (AgeGainMeanGSV) data.get(getKey(ageMonths, subtestId));
		}

		return returnValue;
	}

	/**
	 * Load the mean GSV table.
	 */
	private static void loadData() throws SQLException {

		// The load runs once and repeats only after reset() or an empty load.
		if (data == null || data.size() == 0) {

			PreparedStatement ps = null;
			ResultSet rs = null;
			try {

				// This value only sets the initial capacity. The map grows past 864 entries if the
				// table is larger.
				data = new HashMap(36 * 24); // initial capacity of 864

				String tableName = US_VERSION_TABLE;
				String sqlString = "SELECT AGE_MONTHS, SUBTEST_ID, MEAN_GSV FROM " + tableName;

				ps = Application.instance.database.getResourceConnection().prepareStatement(sqlString);
				rs = ps.executeQuery();

				while (rs.next()) {

					int ageMonths = rs.getInt("AGE_MONTHS");
					int subtestId = rs.getInt("SUBTEST_ID");
					float meanGSV = rs.getFloat("MEAN_GSV");
					String key = getKey(ageMonths, subtestId);

					// A repeated age/subtest pair clears the cache. The RuntimeException is caught
					// below and rethrown as an SQLException.
					if (data.put(key, new AgeGainMeanGSV(ageMonths, subtestId, meanGSV)) != null) {
						reset();
						rs.close();
						ps.close();
						throw new RuntimeException("AgeGainMeanGSV.loadData: duplicate data");
					}

				}
				rs.close();
				ps.close();

				// An empty table leaves data null, so every later lookup queries again.
				if (data == null || data.size() == 0) {
					reset();
				}

			} catch (Exception e) {
				// Any failure leaves the cache empty. Only the message text of the original
				// exception is kept in the SQLException.
				reset();
				throw new SQLException("AgeGainMeanGSV.loadData Exception: " + e.toString());
			} finally {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			}
		}
	}

}
