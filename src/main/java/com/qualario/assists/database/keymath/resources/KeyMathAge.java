/*
 * Maps an age in years and months to an AGE_ID from the KEYMATH_AGE table. fillVector reads every
 * row once into a static Vector, ordered by AGE_ID, and getAgeId scans that Vector for the first
 * range that contains the age.
 */
package com.qualario.assists.database.keymath.resources;

import com.qualario.assists.database.keymath.Age;
import com.qualario.assists.gui.keymath.Application;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class KeyMathAge
{	
	static final int DEBUG = 0;
	
	/**
	 * Marks unset fields and is also what getAgeId returns when no range matches.
	 */
	public static final int DEFAULT = -99;
	
	/**
	 * Filled at most once per run and shared by all callers.
	 */
	private static Vector dataVector = null;
	
	private int minYears    = DEFAULT;
	private int minMonths   = DEFAULT;
	private int maxYears    = DEFAULT;
	private int maxMonths   = DEFAULT;
	
	private int ageId = DEFAULT;
	
	/**
	 * Private, so fillVector is the only place that creates instances.
	 */
	private KeyMathAge(int ageId, int minYears, int minMonths, int maxYears, int maxMonths)
	{
		super();
		
		this.ageId   	= ageId;
       	this.minYears  	= minYears;
       	this.minMonths  = minMonths;
       	this.maxYears 	= maxYears;
       	this.maxMonths 	= maxMonths;
	}
	
	public static int getAgeId(Age age) throws SQLException
	{
		String method_name = "KeyMathAge.getAgeId(int monthsOld)";
		
		int years  = age.getYears();
		int months = age.getMonths();
		
		fillVector();
		KeyMathAge kma;
		int minYears, minMonths, maxYears, maxMonths;

		for(int i=0; i< dataVector.size(); i++){

			kma = (KeyMathAge)dataVector.elementAt(i);
			
			minYears = kma.getMinYears();
			minMonths = kma.getMinMonths();
			maxYears = kma.getMaxYears();
			maxMonths = kma.getMaxMonths();
			
			// Years and months are checked against their bounds separately. For example, an age of
			// 5 years 3 months matches a row with years 5 to 5 and months 0 to 11, and that row's
			// AGE_ID is returned. Because rows are in AGE_ID order, the lowest matching id wins.
			if (years >= minYears && years <= maxYears && months >= minMonths && months <= maxMonths) {
				return kma.getId();
			}
		}
		return DEFAULT;
	}

	private static void fillVector() throws SQLException {
		String method_name = "KeyMathAge.fillVector()";
		// After one successful load, the table is never queried again.
		if (dataVector != null && dataVector.size() > 0) return;
		
		String tableName = "KEYMATH_AGE";
		Vector loaded = new Vector();
		
		String sqlString = "SELECT AGE_ID, YEAR_START, MONTH_START, YEAR_END, MONTH_END FROM " + tableName + " ORDER BY AGE_ID";
		PreparedStatement ps = Application.instance.database.getResourceConnection().prepareStatement(sqlString);
		try {
		ResultSet rs = ps.executeQuery();
		int row = 0;
		int monthStart, yearStart, monthEnd, yearEnd, ageId;
		
		while (rs.next()) {
			monthStart	= rs.getInt("MONTH_START");
			yearStart	= rs.getInt("YEAR_START");
			monthEnd	= rs.getInt("MONTH_END");
			yearEnd		= rs.getInt("YEAR_END");
			ageId       = rs.getInt("AGE_ID");
			
			loaded.add(new KeyMathAge(ageId, yearStart, monthStart, yearEnd, monthEnd));
			row++;
		}
		// An empty table throws and leaves dataVector unfilled, so the next call queries again.
		if (row == 0) {
			if (DEBUG==0)System.out.println(method_name + " SQLException: No Data Found in "+tableName+". "+sqlString);
			throw new SQLException("No Data Found in "+tableName+".");
		}
		// The list is published only after every row has been read, so a failure partway through
		// leaves no partial list.
		dataVector = loaded;
		} finally {
		ps.close();
		}
	}
	
	//********************************************************
	//************       Private Methods       ***************
	//********************************************************
	
	private static Application getApplication()
	{
		return (Application) Application.instance;
	}
	private int getMinYears()
	{
		return minYears;
	}
	private int getMinMonths()
	{
		return minMonths;
	}
	private int getMaxYears()
	{
		return maxYears;
	}
	private int getMaxMonths()
	{
		return maxMonths;
	}
	private int getId() {
		return ageId;
	}
}
