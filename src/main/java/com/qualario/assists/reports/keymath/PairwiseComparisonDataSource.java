/*
 * Supplies a JasperReports fill with one row per pairwise composite comparison of an assessment
 * record. setAdmin checks the record, resets the cursor and wraps each of the admin's composite
 * comparisons in a PairwiseRecord tagged with fixed chart, pair and difference titles. The fill
 * engine then alternates next(), which advances the shared index, with getFieldValue(), which
 * reads the record at that index. setAdmin must therefore run before the first next(). The layout
 * comes from a classpath XML resource, and no parameter map is supplied.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.PairwiseComparison;
import com.qualario.assists.reports.JasperDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class PairwiseComparisonDataSource extends JasperDataSource {
	
	//instance variables
	private Admin					admin 	 			= null;
	/**
	 * Holds PairwiseRecord objects in comparison order; it is null until setAdmin runs, so next()
	 * before setAdmin throws NullPointerException.
	 */
	private Vector					pairwiseComparisons = null;
	
	//index - maintains position in list of data source objects
	private int index = -1;
	
	/**
	 * Constructor
	 * @param reportsPath
	 */
	public PairwiseComparisonDataSource(String reportsPath) {
		
		super(reportsPath);
		
	}//end constructor
		
	/** Constructor */
	public PairwiseComparisonDataSource() 
		throws SQLException, IOException, ClassNotFoundException, JRException {
		// The cast selects the superclass's URL overload instead of the String one, passing no
		// URL.
		super((URL)null);
	}
	
	/**
	 * setAdmin
	 * @param newAdmin Admin
	 */
	public void setAdmin(Admin newAdmin) {
		// Fields are cleared before validation, so if either check below throws, next() returns
		// false at once instead of replaying rows from a previous admin; a null newAdmin throws
		// NullPointerException on the next line.
		admin = null;
		index = -1;
		pairwiseComparisons = new Vector(0);
		
		if (newAdmin.getStudent() == null) {
			throw new IllegalArgumentException(
				"PairwiseComparisonDataSource.setAdmin: Student object obtained from newAdmin is null.");
		}
		
		if (newAdmin.getAge() == null) {
			throw new IllegalArgumentException(
				"PairwiseComparisonDataSource.setAdmin: Age object obtained from newAdmin is null.");
		}
		
		//save admin object
		admin = newAdmin;
		
		//create vector of comparison records
		addToPairwiseCompVect(
			"Area Comparisons",
			"Comparison",
			"Standard Score Difference",
			admin.getCompositeComparisons());
	}//end setAdmin
		
	/**
	* next() is called by the report generation process, so calling it externally will
	* cause skipping of report records.
	*/  
	public boolean next() throws JRException {
		// Pre-increment moves the index from -1 to 0 on the first call; with three records the
		// calls return true, true, true, then false, and the index keeps growing on further calls.
		if (++index < pairwiseComparisons.size()) {
			return true;
		} else {
			return false;
		}
	}//end next
	
	/**
  	* getFieldValue
  	*/
	public Object getFieldValue(JRField jRField) throws JRException {
		String	fieldName 	= jRField.getName();
		Object	value 		= null;
		
		// FooterText and Norms do not depend on the current row; every other field reads the
		// record at index, so it is valid only after next() returned true, and unknown field names
		// yield null.
		if ("FooterText".equals(fieldName)) {
			value = "<i>Note:</i>  NS = nonsignificant";
		} else if ("ComparisonPairTitle".equals(fieldName)) {
			value = 
				((PairwiseRecord)pairwiseComparisons.elementAt(index)).getComparisonPairTitle();
		} else if ("DifferenceTitle".equals(fieldName)) {
			value = 
				((PairwiseRecord)pairwiseComparisons.elementAt(index)).getDifferenceTitle();
		} else if ("ComparisonPair".equals(fieldName)) {
			// Joins the first scale name, the comparison sign and the second scale name with
			// single spaces, e.g. scales A and B with sign ">" give "A > B".
			value = ((PairwiseRecord)pairwiseComparisons.elementAt(index)).
						getPairwiseComparison().getScale1().getName() +
					" " +
					((PairwiseRecord)pairwiseComparisons.elementAt(index)).
						getPairwiseComparison().getSign() +
					" " +
					((PairwiseRecord)pairwiseComparisons.elementAt(index)).
						getPairwiseComparison().getScale2().getName();
		} else if ("Difference".equals(fieldName)) {
			value = ((PairwiseRecord)pairwiseComparisons.elementAt(index)).
						getPairwiseComparison().getDifferenceString();
		} else if ("SignificanceLevel".equals(fieldName)) {
			value = ((PairwiseRecord)pairwiseComparisons.elementAt(index)).
						getPairwiseComparison().getSignificanceString();
		} else if ("FrequencyOfDifference".equals(fieldName)) {
			value = ((PairwiseRecord)pairwiseComparisons.elementAt(index)).
						getPairwiseComparison().getFrequencyString();
		} else if ("ChartTitle".equals(fieldName)) {
			value = ((PairwiseRecord)pairwiseComparisons.elementAt(index)).
						getChartTitle();
		} else if ("Norms".equals(fieldName)) {
			value = admin.getNormGroupNameString() + " Norms";
		}
		
		return value;
	}//end getFieldValue

	/** 
  	* addToPairwiseCompVect 
  	*/
	private void addToPairwiseCompVect(String chartTitle,
									   String comparisonPairTitle,
									   String differenceTitle,
									   Vector compVect) {
									   								  	
		// A null vector adds no rows; each element must be a PairwiseComparison or the cast throws
		// ClassCastException.
		if (compVect != null) {
			Iterator iterator = compVect.iterator();
		
			while (iterator.hasNext()) {
				pairwiseComparisons.add(new PairwiseRecord(chartTitle,
														   comparisonPairTitle,
														   differenceTitle,
														   (PairwiseComparison)iterator.next()));
			}
		}											   
	}//end addToPairwiseCompVect

	/** 
  	* PairwiseRecord
  	*/
	private static class PairwiseRecord {
	
		private String 				chartTitle 			= "";
		private String 				differenceTitle		= "";
		private String 				comparisonPairTitle	= "";
		private PairwiseComparison 	pairwiseComp		= null;
		
		/**
		 * Any null argument is rejected with IllegalArgumentException, and the setters trim each
		 * title, so " Comparison " is stored as "Comparison".
		 */
		public PairwiseRecord(
			String chartTitle,
			String comparisonPairTitle,
			String differenceTitle,
			PairwiseComparison pairwiseComp) {
			
			if (chartTitle != null &&
				comparisonPairTitle != null &&
				differenceTitle != null &&
				pairwiseComp != null) {
				setChartTitle(chartTitle);
				setComparisonPairTitle(comparisonPairTitle);
				setDifferenceTitle(differenceTitle);
				setPairwiseComparison(pairwiseComp);
			} else {
				throw new IllegalArgumentException(
					"PairwiseComparisonDataSource.PairwiseRecord.constructor: Invalid parameter(s)");
			}
		}//end constructor
	
		private void setChartTitle(String chartTitle) {
	 		this.chartTitle = chartTitle.trim();
	 	}
	 	private void setComparisonPairTitle(String comparisonPairTitle) {
	 		this.comparisonPairTitle = comparisonPairTitle.trim();
	 	}
	 	private void setDifferenceTitle(String differenceTitle) {
	 		this.differenceTitle = differenceTitle.trim();
	 	}
	 	
	 	private void setPairwiseComparison(PairwiseComparison pairwiseComp) {
	 		this.pairwiseComp = pairwiseComp;
	 	}
	 	public String getChartTitle() {
	 		return chartTitle;
	 	}
	 	public String getComparisonPairTitle() {
	 		return comparisonPairTitle;
	 	}
	 	public String getDifferenceTitle() {
	 		return differenceTitle;
	 	}
	 	public PairwiseComparison getPairwiseComparison() {
	 		return pairwiseComp;
	 	}	 	
	}//end inner class PairwiseRecord


	@Override
	public Map getParms() {
		// No report parameters are supplied for this layout.
		return null;
	}//end getParms
	
	@Override
	public InputStream getDesignXmlStream() {
		return getClass().getResourceAsStream("/com/qualario/assists/reports/keymath/xml/PairwiseComparison.xml");
	}//end getDesignXmlStream
	
	/** 
     * getReportObjectName
     */
	@Override
	public String getReportObjectName() {
    	// Names the compiled report object that pairs with the XML design above.
    	return "PairwiseComparison.object";
    }//end getReportObjectName

	public static void main(String[] args) {
		// Only constructs an instance with a relative reports path; nothing is filled or shown.
		new PairwiseComparisonDataSource("com/qualario/assists/reports/keymath/reports");
	}//end main
	
}//end class PairwiseComparisonDataSource
