package com.qualario.assists.reports.keymath;

import com.qualario.assists.reports.JasperDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProgressReportMainDataSource extends JasperDataSource
{
	private JRDataSource progressReportDataSource = null;
	protected HashMap parms;
    private	Vector progressReportingAdmins = null;
    
    /**
     * Order matters: the child is created before the admins are stored, and the map is built last,
     * so a null vector throws IllegalArgumentException before any map exists.
     */
    public ProgressReportMainDataSource(URL xmlURL, Vector progressReportingAdmins)throws SQLException,IOException,ClassNotFoundException,JRException
	{
		super(xmlURL);
		progressReportDataSource = new ProgressReportDataSource();
        setProgressReportingAdmins(progressReportingAdmins);
		parms = new HashMap();
		// The inner report finds the child under this key; the same instance is reused for every
		// admin.
		parms.put("ProgressReportDataSource", progressReportDataSource);
	}
    
    /**
     * Leaves the admins, the child and the map null, so next() and getParms() aren't usable on an
     * instance built this way.
     */
    public ProgressReportMainDataSource(String sd)
    {
    	super(sd);
    }
    
    private void setProgressReportingAdmins(Vector progressReportingAdmins)
    {
        if(progressReportingAdmins == null)
        {
            throw new IllegalArgumentException("ProgressReportMainDataSource.setReportingAdmins: reportingAdmins cannot be null.");
        }
        this.progressReportingAdmins = progressReportingAdmins;
    }
	
    /**
     * -1 before the first row; the first next() moves to 0.
     */
    private int index = -1;

    public boolean next() throws JRException
    {
        // With two admins, next() binds admin 0, then admin 1, then returns false when index
        // reaches 2.
        if(++index < progressReportingAdmins.size())
        {
            ((ProgressReportDataSource)progressReportDataSource).setReportingAdmin((ProgressReportingAdmin)progressReportingAdmins.elementAt(index));
            return true;
        }
        return false;
    }
    
	public Object getFieldValue(JRField jRField)throws JRException
	{
        String fieldName = jRField.getName();
        Object value = null;
		try
		{
	        if("ReportingAdmin".equals(fieldName))
	        {
	            // Exposes the zero-based cursor, for example 0 for the first admin.
	            value = new Integer(index);
	        }
	        else if (fieldName.equals("CustomerNameLine"))
	        {
	            value = Utility.getCustomerName();
	        }
	        else if (fieldName.equals("ReportDate"))
	        {
	            value = Utility.getReportDate();
	        }
	        else if (fieldName.equals("ProductVersionLine"))
	        {
	            value = Utility.getProductVersion();
	        }
	        else if (fieldName.equals("CopyRight"))
	        {
	            value = Utility.getCopyRight();
	        }
	
	        return value;
		}catch(Exception e)
		{
			// Any failure while building a value is printed to standard output and rethrown as a
			// JRException carrying only the exception text, not the original exception as cause.
			System.out.println("getFieldValue: " + e.toString());
			throw new JRException(e.toString());
		}
	}
	
	public InputStream getDesignXmlStream()
	{	
		return getClass().getResourceAsStream("/com/qualario/assists/reports/keymath/xml/ProgressMainReport.xml");
	}
	
	public Map getParms()
	{
		return parms;
	}
	
	public String getReportObjectName()
	{
		return "ProgressMainReport.object";
	}
    
    public static void main(String args[])
    {
    	new ProgressReportMainDataSource("com/qualario/assists/reports/keymath/reports");
    }
}
