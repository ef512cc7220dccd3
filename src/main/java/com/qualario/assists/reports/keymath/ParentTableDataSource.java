package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.reports.JasperDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Report data source that yields one row per composite scale of an admin, plus the total composite
 * when it has a score.
 */
public class ParentTableDataSource extends JasperDataSource {
	
	/** instance variables */
	private Admin			admin 	 			= null;
	private Vector			scales 		 		= null;		
	private boolean			isAgeValid			= false;
	
	//index - maintains position in list of data source objects
	private int index = -1;
	
	/**
	 * Constructor
	 * @param reportsPath
	 */
	public ParentTableDataSource(String reportsPath) {
		super(reportsPath);
	}
	
	/** Constructor */
	public ParentTableDataSource() throws SQLException, IOException, ClassNotFoundException, JRException {
		super((URL)null);
	}
	
	/**
	 * setAdmin
	 * @param newAdmin
	 */
	public void setAdmin(Admin newAdmin) {
		// Reset before validating, so a rejected admin leaves no rows. A null newAdmin throws
		// NullPointerException at the first check.
		admin = null;
		index = -1;
		scales = new Vector(0);
		
		if (newAdmin.getStudent() == null) {
			throw new IllegalArgumentException(
				"ParentTableDataSource.setAdmin: Student object obtained from newAdmin is null.");
		}
		
		if (newAdmin.getAge() == null) {
			throw new IllegalArgumentException(
				"ParentTableDataSource.setAdmin: Age object obtained from newAdmin is null.");
		}
		
		//save admin object
		admin = newAdmin;
		
		//get composite scores
		scales = admin.getComposites();
		
		//add total composite score if appropriate (-99 marks a missing score)
		Scale totalComposite = admin.getScale(14);
		// Scale 14 is appended after the composites, so when present it is always the last row.
		if (totalComposite.getDerivedScore() != -99) {
			scales.add(totalComposite);
		}
		
		//set age/grade indicator - indicates whether age or grade has been specified/established.
		isAgeValid = newAdmin.getAge().isValid();
		
	}//end setAdmin
	
	/**
	* next() is called by the report generation process, so calling it externally will
	* cause skipping of report records.
	*/  
	public boolean next() throws JRException {
		if (++index < scales.size()) {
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
		
		if ("ScaleName".equals(fieldName)) {
			Scale scale = (Scale)scales.elementAt(index);
			// Only scales with type 1 show their abbreviation, as "Name (Abbrev)".
			String abbrev = (scale.getTypeId() == 1) ?
				" (" + scale.getAbbreviatedName() + ")" : "";
			value = scale.getName() + abbrev;
		} else if ("PercentileRank".equals(fieldName)) {
			// Without a valid age, percentile and category print blank for every row.
			if (isAgeValid) {
				String percentileRankValue = ((Scale)scales.elementAt(index)).getPercentile();
				// A missing percentile prints as an empty string rather than null.
				value = (percentileRankValue != null) ? percentileRankValue : "";
			} else {
				value = "";
			}
		} else if ("DescriptiveCategory".equals(fieldName)) {
			if (isAgeValid) {
				value = ((Scale)scales.elementAt(index)).getDescriptiveCategory();
			} else {
				value = "";
			}
		} else if ("PageFooter1".equals(fieldName)) {
			// Constant text that does not depend on the current row.
			value = "<i>Note:</i> NA = not available.";
		}

		return value;

	}//end getFieldValue

	public static void main(String[] args) {
		new ParentTableDataSource("com/qualario/assists/reports/keymath/reports");
	}//end main
	

	@Override
	public Map getParms() {
		return null;
	}//end getParms
	
	@Override
	public InputStream getDesignXmlStream() {
		return getClass().getResourceAsStream("/com/qualario/assists/reports/keymath/xml/ParentTable.xml");
	}//end getDesignXmlStream

	/** 
     * getReportObjectName
     */
	@Override
	public String getReportObjectName() {
    	return "ParentTable.object";
    }//end getReportObjectName
	
}//end class ParentTableDataSource
