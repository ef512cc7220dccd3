/*
 * Feeds a single-row JasperReports score profile for one assessment record. setAdmin stores the
 * record and resets the cursor, and next() yields exactly one row. getFieldValue then formats the
 * student, age, year and test date with bold HTML labels and renders the graphic profile image.
 * Any exception raised while computing a field is printed and rethrown as a JRException.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.gui.Application;
import com.qualario.assists.reports.JasperDataSource;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProfileDataSource extends JasperDataSource {
	
	//parameters
	protected HashMap parms;
	
	//Admin
	private Admin			admin 	 			= null;

	/**
	 * Constructor
	 */
	public ProfileDataSource() throws SQLException, IOException, ClassNotFoundException, JRException{
		// Only this constructor creates the parameter map; the String constructor leaves parms
		// null, so getParms returns null for instances built that way.
		super((URL)null);
		parms = new HashMap();
		
	}

	public ProfileDataSource(String reportsPath) {
		super(reportsPath);
	}
	
	/**
	 * setAdmin
	 * @param admin
	 */
	public void setAdmin(Admin admin) {
		// Resetting the cursor lets the same instance be filled again for another admin.
		index = -1;	
		this.admin = admin;
	}
	
	/** index - maintains position in list of data source objects */
	int index = -1;
	
	/**
	 * next
	 */
	public boolean next() throws JRException{
		// The index goes from -1 to 0 on the first call, so exactly one row is reported until
		// setAdmin resets it.
		if (++index < 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * getFieldValue
	 */
	public Object getFieldValue(JRField jRField) throws JRException{
		String	fieldName 	= jRField.getName();
		Object	value 		= null;
		try {
			if (fieldName.equals("AppLogo")) {
				value = Utility.getSmallAppLogoURL();
			} else if ("ReportTitle".equals(fieldName)) {
				value = "Score Profile";
			} else if ("StudentNameTitle".equals(fieldName)) {
				value = admin.getStudent().getNameFML();
			} else if ("IDNumber".equals(fieldName)) {
				value = "<b>ID#: </b>" + admin.getStudent().getIdNumber();
			} else if ("Age".equals(fieldName)) {
				value = "<b>Age: </b>" + admin.getAge().toString();
			} else if ("Grade".equals(fieldName)) {
				value = "<b>Year: </b>" + admin.getGradeString();
			} else if ("TestDate".equals(fieldName)) {
				value = "<b>Test Date: </b>" + admin.getTestDateString();
			} else if (fieldName.equals("GraphicProfile")) {
				value = getGraphicProfile();
			}
			return value;
		}catch(Exception e) {
			// Any failure, including a NullPointerException when no admin was set, becomes a
			// JRException carrying only the exception's text.
			System.out.println("getFieldValue-"+fieldName+": "+e.toString());
			throw new JRException(e.toString());
		}
	}
	
	private Image getGraphicProfile() {
		// A new profile image is built from the application's database and the current admin each
		// time this field is requested.
		GraphicProfile gp = new GraphicProfile(
			Application.instance,
			Application.instance.database, admin);
			return gp.getImage();
	}
		
	@Override
	public InputStream getDesignXmlStream() {
		return getClass().getResourceAsStream("/com/qualario/assists/reports/keymath/xml/Profile.xml");
	}
	
	@Override
	public Map getParms() {
		return parms;
	}
	
	@Override
	public String getReportObjectName() {
		return "Profile.object";
	}
	
	public static void main(String[] args) {
		new ProfileDataSource("com/qualario/assists/reports/keymath/reports");
	}
}
