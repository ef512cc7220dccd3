/*
 * Entry point that builds the KeyMath resource database. It passes the listed table names, the
 * data package path, the name "keymath" and a KeyMathMiscTableLoader to
 * ResourceDatabase.loadResourceDatabase.
 */
package com.qualario.assists.database.keymath.resources.data;

import com.qualario.assists.database.resources.ResourceDatabase;

/**
 * Use this to create all Database tables;
 * Everything taken care of automatically.
 */
public class LoadResourceDatabase
{
	public static void main(String[] args) {
		String[] tableNames = {
				"KEYMATH_AGE", 
				"KEYMATH_CONFIDENCE_BANDS", 
				"KEYMATH_DERIVED_SCORES",
				"KEYMATH_FREQUENCY_DIFF",
				"KEYMATH_ITEMS",
				"KEYMATH_SCALE",
				"KEYMATH_SIGNIFICANCE_DIFF",
				"KEYMATH_AEGEGSV", 
				"KEYMATH_GRADE_GAIN_MEANGSV", 
				"KEYMATH_AGE_GAIN_MEANGSV", 
				"KEYMATH_FOCUS_ITEMS", 
				"KEYMATH_FUNCTIONAL_ANALYSIS", 
				"KEYMATH_ER_LESSON_LINK",
				"KEYMATH_ER_LESSON_SEQUENCE",
				"KEYMATH_AGE_SEM",
				"KEYMATH_GRADE_SEM"
		};
		// ER_NODE_INFO is not in the list; it is created through the KeyMathMiscTableLoader passed
		// here.
		ResourceDatabase.loadResourceDatabase("com/qualario/assists/database/keymath/resources/data", tableNames, "keymath", new KeyMathMiscTableLoader());
	}
}
