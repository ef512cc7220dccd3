/*
 * Loads the confidence-band rows for one norm type and age/grade from the resource database into
 * the inherited vector, then builds the inherited position index so lookups can jump to a scale's
 * first row. The constructor fills both the vector and the index before getConfidenceBand can use
 * them. Each ConfidenceBand element holds a scale id with its low and high bound, and
 * getConfidenceBand returns one of those bounds, or -99 when no usable row matches.
 */
package com.qualario.assists.database.keymath.resources;

import com.qualario.assists.database.Database;
import com.qualario.assists.gui.keymath.Application;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConfidenceBands extends DataVector {
	/**
	 * Passed to createPositionArray, whose trace output only prints at levels 2 and 4, so 0 keeps
	 * it silent.
	 */
	static final int DEBUG = 0; 


	// ---------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ---------------------------------------------------------------------------------------------------------
	public ConfidenceBands(Database db, int ageGradeId, int normTypeId) throws SQLException {
		String method_name = "ConfidenceBands(Database db, int ageGradeId, int normTypeId)";
		Connection resourceConnection = db.getResourceConnection();

		// Get data
		String tableName = "KEYMATH_CONFIDENCE_BANDS";
		// ORDER BY SCALE_ID is required because createPositionArray sizes its index from the last
		// element's id and records where each run of equal ids starts; unsorted rows would give a
		// too-short array or wrong start positions.
		String sqlString = " SELECT SCALE_ID, CI_LOW, CI_HIGH"
				+ " FROM "+tableName+" WHERE NORM_TYPE_ID="+normTypeId+" AND AGE_GRADE_ID ="
				+ ageGradeId+" ORDER BY SCALE_ID";
		PreparedStatement ps = resourceConnection.prepareStatement(sqlString);
		ResultSet rs = ps.executeQuery();

		int row = 0;
		while (rs.next()) {
			// Get the data for this scale
			row++;
			int scale_id = rs.getInt("SCALE_ID");
			float conf_lo = rs.getFloat("CI_LOW");
			float conf_hi = rs.getFloat("CI_HIGH");

			// Create a new ConfidenceBand object
			ConfidenceBand confidenceinterval = new ConfidenceBand(scale_id, conf_lo, conf_hi);

			// Add it to the dataVector
			dataVector.add(confidenceinterval);
		}

		// An empty result is turned into an error here; createPositionArray would otherwise fail
		// reading element size()-1 of an empty vector.
		if (row == 0) {
			System.out.println(method_name + " SQLException: No Data Found in ConfidenceBands(). " + sqlString);
			// Under JDBC, closing the statement also closes its ResultSet.
			ps.close();
			throw new SQLException("No Data Found in ConfidenceBands().");
		} 
		
		ps.close();

		// Use the DataVector methods to make a position array
		createPositionArray(DEBUG);
	}


	// ---------------------------------------------------------------------------------------------------------
	// METHODS
	// ---------------------------------------------------------------------------------------------------------
	/*---------------------------------------
	* Get the requested Confidence Band 
	*---------------------------------------
	*       Parameters
	*           Required:  int      -  scaleId
	*           Required: boolean   -  conf_low 
	*       Return
	*           float               -  interval
	*---------------------------------------*/
	public float getConfidenceBand(int scaleId, boolean conf_low) { 
		String method_name = "getConfidenceInterval(int scaleId, int year, int conf_level, int norm)";

		// For a scale id outside the index, getPosition returns 0, not -99, so the loop scans the
		// whole vector. Example: with rows only for scales 1 to 4, asking for scale 5 starts at 0,
		// finds no match and returns -99.
		int startPosition = getPosition(scaleId);
		if (startPosition == DEFAULT) {
			return DEFAULT;
		}

		// Loop through dataVector and find the one I'm looking for.
		ConfidenceBand confidenceInterval;		// one element from dataVector
		// Because rows are sorted, the match is normally at startPosition; scanning onward returns
		// the first non-default row for the scale.
		for (int i = startPosition; i < dataVector.size(); i++) {
			confidenceInterval = (ConfidenceBand) dataVector.elementAt(i);

			// Skip elements that hold default values.
			if (confidenceInterval.isDefault()) {
				continue;		
			}
			
			// Find the right position
			int scale_id = confidenceInterval.getScaleId();
			if (scale_id == scaleId) {
				if(conf_low) {
					return confidenceInterval.getConfLo();			
				} else {
					return confidenceInterval.getConfHi();			
				}
			}
		} 
		
		return DEFAULT;
	}



	private class ConfidenceBand extends DataVectorElement {
		private int scale_id = DEFAULT; 
		private float conf_lo = DEFAULT; 
		private float conf_hi = DEFAULT; 

		// ---------------------------------------------------------------------------------------------------------
		// CONSTRUCTORS
		// ---------------------------------------------------------------------------------------------------------
		public ConfidenceBand(int scaleId, float conf_lo, float conf_hi) {
			// Passing the scale id to super makes it the element id that the position index is
			// keyed on.
			super(scaleId);
			this.scale_id = scaleId;
			this.conf_lo = conf_lo;
			this.conf_hi = conf_hi;
		}

		// ---------------------------------------------------------------------------------------------------------
		// METHODS
		// ---------------------------------------------------------------------------------------------------------
		public boolean isDefault() {
			// An element is default if any field equals -99, so a band stored with CI_LOW of -99
			// is skipped by the lookup.
			if (getConfLo() != DEFAULT &&
					getConfHi() != DEFAULT &&
					getScaleId() != DEFAULT) {
				return false;
			} else {
				return true;
			} 
		}
		public float getConfLo() { return conf_lo; }
		public float getConfHi() { return conf_hi; }
		public int getScaleId() { return scale_id; }
		

	}
	// ---------------------------------------------------------------------------------------------------------
	// SUPPORT FUNCTIONS
	// ---------------------------------------------------------------------------------------------------------
	private static Application getApplication() {
		return (Application) Application.instance;
	}

}
