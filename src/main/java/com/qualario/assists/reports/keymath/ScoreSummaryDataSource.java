package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.gui.keymath.Application;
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
 * Class that implements a JRDataSource as needed for generating the individual
 * student report. This class is responsible for providing the data and any
 * other information that is needed.
 * 
 * 
 */
public class ScoreSummaryDataSource extends JasperDataSource
{
	private Database database = null;

	private Admin admin = null;

	private Vector scales = null;

	public static final String PLUS_MINUS = "\u00b1 ";

	/**
	 * The index starts before the first scale. next() advances it before use, so getFieldValue is
	 * valid only after next() has returned true.
	 */
	private int index = -1;

	/**
	 * This is captured once in setAdmin. When false, every score column below is returned as an
	 * empty string.
	 */
	private boolean isAgeValid = false;
	
	/**
	 * Constructor with one string argument
	 */
	public ScoreSummaryDataSource(String path)
	{
		super(path);
	}

	/**
	 * Constructor with a database and a confidence interval argument
	 */
	public ScoreSummaryDataSource(Database db, int newConfidenceInterval) throws SQLException, IOException, ClassNotFoundException, JRException
	{
		super((URL)null);

		database = db;

		if (database == null)
		{
			throw new JRException("ScoreSummaryDataSource.ScoreSummaryDataSource: Database is null");
		}
	}

	/**
	 * Default Constructor. Gets the database instance from
	 * Application.instance.
	 */
	public ScoreSummaryDataSource() throws SQLException, IOException, ClassNotFoundException, JRException
	{
		super((URL)null);

		database = Application.instance.database;

		if (database == null)
		{
			throw new JRException("CoverPageDataSource.constructor: database instance is null");
		}
	}

	/**
	 * Sets the administration whose scales are reported and resets the
	 * iteration.
	 */
	public void setAdmin(Admin theAdmin)
	{
		// State is cleared before validating, so a rejected admin leaves no earlier admin or
		// scales behind. Until a call succeeds, scales is null and next() must not be called.
		admin = null;
		index = -1;
		scales = null;

		if (theAdmin == null)
			throw new IllegalArgumentException("ScoreSummaryDataSource.setAdmin: theAdmin is null.");

		if (theAdmin.getStudent() == null)
			throw new IllegalArgumentException("ScoreSummaryDataSource.setAdmin: Student object obtained from newAdmin is null.");

		if (theAdmin.getAge() == null)
			throw new IllegalArgumentException("ScoreSummaryDataSource.setAdmin: Age object obtained from newAdmin is null.");

		if (theAdmin.getTestDateString() == null)
			throw new IllegalArgumentException("ScoreSummaryDataSource.setAdmin: TestDateString obtained from newAdmin is null.");

		if (theAdmin.getScales() == null)
			throw new IllegalArgumentException("ScoreSummaryDataSource.setAdmin: theAdmin.getScales() returned null.");

		Vector tempVect = theAdmin.getScales();

		// Every element is checked here so getFieldValue can cast and dereference scales without
		// null tests.
		for (int i = 0; i < tempVect.size(); i++)
		{
			if ((Scale)tempVect.elementAt(i) == null)
			{
				throw new IllegalArgumentException("ScoreSummaryDataSource.setAdmin: At least one scale object is null.");
			}
		}

		scales = tempVect;
		admin = theAdmin;
		this.isAgeValid = theAdmin.getAge().isValid(); 
	}

	/**
	 * Increments the index to use with scales.
	 */
	public boolean next() throws JRException
	{	
		// The pre-increment moves the first call from -1 to 0. With an empty scale list, the first
		// call returns false.
		if( ++index < scales.size() )
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the value of the named field for the current scale. Scores are
	 * left blank when the student's age is not valid.
	 */
	public Object getFieldValue(JRField jRField) throws JRException
	{
		String fieldName = jRField.getName();

		Object value = null;

		// The current scale is read for every field, including header fields, so the index must
		// point at an existing scale.
		int scaleType = ((Scale)scales.elementAt(index)).getTypeId();

		if (fieldName.equals("AppLogo"))
		{
			value = Utility.getSmallAppLogoURL();			
   }

		else if ("AdminID".equals(fieldName))
		{
			return new Integer(1);
		}

		else if ("ScaleType".equals(fieldName))
		{
			value = new Integer(scaleType);
		}
		else if ("ReportTitle".equals(fieldName))
		{
			value = "Score Summary";

		} // StudentNameTitle
		else if ("StudentNameTitle".equals(fieldName))
		{
			value = admin.getStudent().getNameFML();

		} // IDNumber
		else if ("IDNumber".equals(fieldName))
		{
			value = value = "<b>ID#: </b>" + admin.getStudent().getIdNumber();

		} // Age
		else if ("Age".equals(fieldName))
		{
			value = value = "<b>Age: </b>" + admin.getAge().toString();
		}
		// Grade
		else if ("Grade".equals(fieldName))
		{
			value = value = "<b>Year: </b>" + admin.getGradeString();

		} // TestDate
		else if ("TestDate".equals(fieldName))
		{
			value = value = "<b>Test Date: </b>" + admin.getTestDateString();

		} // Norms
		else if ("Norms".equals(fieldName))
		{
			value = value = "<b>Norms Used: </b>" + admin.getNormGroupNameString();
		}

		else if ("ConfidenceInterval".equals(fieldName))
		{
			value = "Confidence\nInterval";

		} // ScaleName
		else if ("ScaleName".equals(fieldName))
		{
			Scale scale = (Scale)scales.elementAt(index);
			// Only type 1 scales get the abbreviation, giving for example "Name (Abbr)".
			String abbrev = (scale.getTypeId() == 1) ? (" (" + scale.getAbbreviatedName() + ")") : "";
			value = scale.getName() + abbrev;

		} // RawScore
		else if ("RawScore".equals(fieldName))
		{
			String rawScoreString = ((Scale)scales.elementAt(index)).getRawScoreString();
			// Types 2 and 3 put "Sum =" on a line above a non-empty raw score. An empty raw score
			// stays empty for every type.
			if ((scaleType == 2) && (rawScoreString.length() > 0))
			{
				value = "Sum =\n" + rawScoreString;
			}
			else if ((scaleType == 3) && (rawScoreString.length() > 0))
			{
				value = "Sum =\n" + rawScoreString;
			}
			else
			{
				value = rawScoreString;
			}
		} // ScaleScore
		else if ("ScaleScore".equals(fieldName))
		{
			// Type 1 scales fill the scale score column and types 2 and 3 the standard score
			// column; the other column stays empty for that row.
			if (this.isAgeValid)
				value = (scaleType == 1) ? ((Scale)scales.elementAt(index)).getDerivedScoreString() : "";
			else 
				value = ""; 				 
		} // StandardScore
		else if ("StandardScore".equals(fieldName))
		{
			if (this.isAgeValid)
				value = ((scaleType == 3) || (scaleType == 2)) ? ((Scale)scales.elementAt(index)).getDerivedScoreString()
					: "";
			else 
				value = ""; 
		} // Band
		else if ("Band".equals(fieldName))
		{
			if (this.isAgeValid)
			{
				String confidenceBand = ((Scale)scales.elementAt(index)).getConfidenceBandString();
				// A blank or whitespace-only band gives an empty cell rather than a lone sign; a
				// band of "4" becomes "± 4".
				value = confidenceBand.trim().equals("") ? "" : PLUS_MINUS + confidenceBand;
			}
			else 
				value = ""; 
		} // Interval
		else if ("Interval".equals(fieldName))
		{
			if (this.isAgeValid)
				value = ((Scale)scales.elementAt(index)).getConfidenceIntervalString();
			else 
				value = ""; 
		} // PercentileRank
		else if ("PercentileRank".equals(fieldName))
		{
			if (this.isAgeValid)
			{
				String percentileRankValue = ((Scale)scales.elementAt(index)).getPercentile();
				// A null percentile is shown as an empty cell.
				value = (percentileRankValue != null) ? percentileRankValue : "";
			}
			else 
				value = ""; 
		} // NCE
		else if ("NCE".equals(fieldName))
		{
			if (this.isAgeValid)
			{
				String NCEValue = ((Scale)scales.elementAt(index)).getPercentile();
				value = (NCEValue != null) ? NCEValue : "";
			}
			else 
				value = ""; 
		} // AgeEquivalent
		else if ("AgeEquivalent".equals(fieldName))
		{
			if (this.isAgeValid)
				value = ((Scale)scales.elementAt(index)).getAgeEquivalent(true);
			else 
				value = ""; 
		} // GradeEquivalent
		else if ("GradeEquivalent".equals(fieldName))
		{
			if (this.isAgeValid)
				value = ((Scale)scales.elementAt(index)).getGradeEquivalent(true);
			else 
				value = ""; 
		} // DescriptiveCategories
		else if ("DescriptiveCategories".equals(fieldName))
		{
			if (this.isAgeValid)
				value = ((Scale)scales.elementAt(index)).getDescriptiveCategory();
			else 
				value = ""; 
		} // PageFooter
		else if ("PageFooter1".equals(fieldName))
		{
			value = getPageFooter();

		}
		// Unrecognised field names fall through and yield null.
		return value;
	}

	/**
	 * Gets Page Footer Numbers.
	 */
	private String getPageFooter()
	{
		// For example, levels 68 and 90 give "Subtest confidence level = 68%. Area and total test
		// confidence level = 90%."
		return "Note: Subtest confidence level = " + admin.getSubtestConfidenceLevel() + "%. Area and total test confidence level = "
				+ admin.getAreaConfidenceLevel() + "%.  Scale score mean = 10 (SD = 3). Standard score  mean = 100 (SD = 15).  N/A = scale score not available.";
	}

	/**
	 * This method is responsible for returning an object that represents a
	 * compiled report.
	 */
	@Override
	public InputStream getDesignXmlStream()
	{
		// This returns null when the resource is not on the classpath.
		return getClass().getResourceAsStream("/com/qualario/assists/reports/keymath/xml/ScoreSummary.xml");
	}

	/**
	 * This method is responsible for returning a map of values that should be
	 * passed as parameters to the object used to design the form. It is up to
	 * the data source to transform all Java specific object parameters into
	 * types that the object designer supports. Should no parameters exist, the
	 * method should return null.
	 */
	@Override
	public Map getParms()
	{
		// Returning null means this report passes no parameters.
		return null;
	} // END getParms()

	/**
	 * This method is responsible for returning the string name of the object to
	 * actually create the report with. Returning null from this function
	 * indicates that the generation of the report will occur based on the
	 * compiled designXmlStream which is returned from getDesignXmlStream().
	 */
	@Override
	public String getReportObjectName()
	{
		return "ScoreSummary.object";
	}

	/**
	 * Testing purposes only
	 */
	public static void main(String[] args)
	{
		new ScoreSummaryDataSource("com/qualario/assists/reports/keymath/reports");
	}

} // END class ScoreSummaryDataSource
