/*
 * Holds rows of the KEYMATH_GRADE_GAIN_MEANGSV table as immutable value objects and serves lookups
 * from them. Single-row and range lookups use a static map that loadData fills from the whole
 * table on first use, keyed by grade, month and subtest. getGradeGainMeanRecords instead queries
 * the database on every call and does not touch the map. reset clears the cache so the next lookup
 * reloads it.
 */
package com.qualario.assists.database.keymath.resources;

import com.qualario.assists.gui.keymath.Application;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class GradeGainMeanGSV
{
	/**
	 * Shared by every caller; null until loadData succeeds, and set back to null after any failed
	 * or empty load.
	 */
	private static HashMap data = null;
	
	/**
	 * Starting value of every field, but the constructor overwrites all five, so a built object
	 * never keeps it.
	 */
	private final int NO_DATA = -1;
	
	private int gradeId = NO_DATA;
	private int monthId = NO_DATA;
	private float gradeValue = NO_DATA;
	private int subtestId = NO_DATA;
	private float meanGSV = NO_DATA;
	
	private static final String US_VERSION_TABLE = "KEYMATH_GRADE_GAIN_MEANGSV";
	
	//*******************************************************
	//**************       Constructor       ***************
	//*******************************************************
	
	public GradeGainMeanGSV(int gradeId, int monthId, float gradeValue, int subtestId, float meanGSV)
	{
		setGradeId(gradeId);
		setMonthId(monthId);
		setGradeValue(gradeValue);
		setSubtestId(subtestId);
		setMeanGSV(meanGSV);
	}
	
	//*******************************************************
	//**************      Accessor Methods   ****************
	//*******************************************************
	
	public int getGradeId()
	{
		return gradeId;
	}
	
	/**
	 * Setters are private, so an object cannot change after the constructor has run.
	 */
	private void setGradeId(int gradeId)
	{
		this.gradeId = gradeId;
	}
	
	public int getMonthId()
	{
		return monthId;
	}
	
	private void setMonthId(int monthId)
	{
		this.monthId = monthId;
	}
	
	public float getGradeValue()
	{
		return gradeValue;
	}
	
	private void setGradeValue(float gradeValue)
	{
		this.gradeValue = gradeValue;
	}
	
	public int getSubtestId()
	{
		return subtestId;
	}
	
	private void setSubtestId(int subtestId)
	{
		this.subtestId = subtestId;
	}
	
	public float getMeanGSV()
	{
		return meanGSV;
	}
	
	private void setMeanGSV(float meanGSV)
	{
		this.meanGSV = meanGSV;
	}
	
	//************************************************************
	//**************      Public Data Methods    *****************
	//************************************************************
	
	public static void reset()
	{
		data = null;
	}
	
	
//--------------------------------------------------------------------------------------
	private static String getKey(int gradeId, int monthId, int subtestId)
	{
		// The space separators keep keys apart that would otherwise run together; grade 1, month
		// 12, subtest 3 gives "1 12 3", while grade 11, month 2, subtest 3 gives "11 2 3".
		return "" + gradeId + " " + monthId + " " + subtestId;
	}
	
	/**
	 * Scans the cached rows for the smallest and largest grade id. With grade ids 2, 5 and 1 it
	 * returns [1, 5]. It returns null when the table is empty.
	 */
	public static Integer[] getMinMaxGradeId() throws SQLException
	{
		loadData();
		
		Integer[] minMaxGradeId = null;
		
		if (data != null && data.size() > 0)
		{
			Collection values = data.values();
			if (values != null)
			{
				Object[] valueArray = values.toArray();
				if (valueArray != null && valueArray.length > 0)
				{
					int min = ((GradeGainMeanGSV) valueArray[0]).getGradeId();
					int max = min;
					int currentGradeId;
					for (int i=1; i<valueArray.length; i++)
					{
						currentGradeId = ((GradeGainMeanGSV) valueArray[i]).getGradeId();
						if (currentGradeId < min) min = currentGradeId;
						if (currentGradeId > max) max = currentGradeId;
					}
					minMaxGradeId = new Integer[2];
					minMaxGradeId[0] = new Integer(min);
					minMaxGradeId[1] = new Integer(max);
				}
			}
		}
		
		return minMaxGradeId;
	}
	

	
	
	public static Vector getGradeGainMeanRecords(int minGradeId, int maxGradeId, int subtestId) throws SQLException
	{		
		// Equal bounds are allowed and select a single grade.
		if (minGradeId > maxGradeId)throw new IllegalArgumentException("AgeGainMeanGSV.getAgeGainMeanRecords: minGradeId must be before (or the same as) maxGradeId");
				
		Vector gradeGainMeanGSVVect = new Vector();
		
		String tableName = US_VERSION_TABLE;  	//set table name
		
		Statement statement = Application.instance.database.getResourceConnection().createStatement();
		ResultSet rs = null;
		try
		{
		// Rows come back ordered by GRADE_VALUE, so the Vector follows grade value rather than
		// grade id or month.
		rs = statement.executeQuery("SELECT GRADE_ID, MONTH_ID, GRADE_VALUE, SUBTEST_ID, MEAN_GSV FROM " + tableName + " WHERE GRADE_ID >= " + minGradeId  + " AND GRADE_ID <= " + maxGradeId + " AND SUBTEST_ID = " + subtestId + " ORDER BY GRADE_VALUE"  );
		
		while (rs.next()) 
		{
			gradeGainMeanGSVVect.add(new GradeGainMeanGSV(	rs.getInt("GRADE_ID"), 	
														rs.getInt("MONTH_ID"),
														rs.getFloat("GRADE_VALUE"),
														rs.getInt("SUBTEST_ID"),
														rs.getFloat("MEAN_GSV") ));
		}
		}
		finally
		{
			// Closing in finally releases the statement even when the query or a getter throws.
			if (rs != null) rs.close();
			statement.close();
		}
		
		// Callers get null, not an empty Vector, when no row matches.
		if (gradeGainMeanGSVVect.size() == 0) gradeGainMeanGSVVect = null;
		
		return gradeGainMeanGSVVect;
		
	}
	
	
//--------------------------------------------------------------------------------------

	public static GradeGainMeanGSV getGradeGainMeanGSV(int gradeId, int monthId, int subtestId)  throws SQLException
	{
		loadData();
		
		GradeGainMeanGSV returnValue = null;
		
		// A missing combination, or a table that loaded no rows, yields null.
		if (data != null) returnValue = (GradeGainMeanGSV) data.get( getKey(gradeId, monthId, subtestId));
		
		return returnValue;
	}
	
//-------------------------------------------------------------------------------------
	private static void loadData() throws SQLException
	{
		// The table is read only when nothing is cached, so it is read once per reset.
		if (data == null || data.size() == 0)
		{
			Statement statement = null;
			ResultSet rs = null;
			try
			{	
				int gradeId, monthId, subtestId;
				float gradeValue, meanGSV;
				
				data = new HashMap( 624 );
				
				String tableName = US_VERSION_TABLE;  	//set table name
				
				statement = Application.instance.database.getResourceConnection().createStatement();
				rs = statement.executeQuery("SELECT GRADE_ID, MONTH_ID, GRADE_VALUE, SUBTEST_ID, MEAN_GSV FROM " + tableName   );
				
				while (rs.next()) 
				{
					gradeId		= rs.getInt("GRADE_ID");
					monthId		= rs.getInt("MONTH_ID");
					gradeValue		= rs.getFloat("GRADE_VALUE");
					subtestId		= rs.getInt("SUBTEST_ID");
					meanGSV		= rs.getFloat("MEAN_GSV");
					
					// HashMap.put returns the earlier value for the same key, so a non-null result
					// means two rows share grade, month and subtest.
					if (data.put(	getKey(gradeId, monthId, subtestId),
								new GradeGainMeanGSV(gradeId, monthId,gradeValue, subtestId, meanGSV)) != null)
					{
						reset();
						rs.close();
						statement.close();
			
						// This RuntimeException is caught just below and rethrown as an
						// SQLException, so callers only ever see SQLException.
						throw new RuntimeException("GradeGainMeanGSV.loadData: duplicate data");
					}
				}
				rs.close();
				statement.close();
				
				// An empty table leaves data null, so the next call queries again.
				if (data == null || data.size() == 0) reset();
			}
			catch (Exception e)
			{
				// Clearing the cache here stops a half-filled map from being served later.
				reset();
				throw new SQLException("GradeGainMeanGSV.loadData Exception: " + e.toString());
			}
			finally
			{
				if (rs != null) rs.close();
				if (statement != null) statement.close();
			}
		}
	}
}
