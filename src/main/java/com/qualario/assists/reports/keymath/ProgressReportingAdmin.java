/*
 * Gathers one student's test administrations for a progress report after checking that they belong
 * together, and later turns them into ProgressReportingRecord rows. The constructor runs its
 * setters in a fixed order: options first so the norm type is known, then student and date range,
 * then the administrations. Those administrations are scored with that norm type and checked
 * against the student and the range. Rows exist only after createProgressReportingRecords is
 * called; until then getProgressReportingRecords returns null.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.melvivik.assists.framework.database.DateRange;
import com.melvivik.assists.framework.database.Student;

import java.sql.SQLException;
import java.util.Vector;

public class ProgressReportingAdmin
{
	private Student student = null;
	private Vector administrations = null;
	private DateRange dateRange = null;
	private ReportOptions reportOptions = null;  // Tracks selected progress reports report options.
	/**
	 * -1 until setNormType runs in the constructor; afterwards it is 0 or 2.
	 */
	private int normType = -1;
	private Vector progressReportingRecords = null;

	public ProgressReportingAdmin(ReportOptions reportOptions,
								  Student student,
	                              DateRange dateRange,
	                              Vector administrations,
	                              Database database) throws SQLException
	{
        setReportOptions(reportOptions);
        setStudent(student);
		setDateRange(dateRange);
		setAdministrations(administrations, database);
	}

    private void setReportOptions(ReportOptions reportOptions)
    {
        if(reportOptions == null)
        {
            throw new IllegalArgumentException("ProgressReportingAdmin.setReportOptions: " +
                                               "reportOptions cannot be null.");
        }
        this.reportOptions = reportOptions;
        setNormType();
    }

    private ReportOptions getReportOptions()
    {
        return reportOptions;
    }

    /**
     * A true preference gives 0, which ProgressReportDataSource labels as year norms; false gives
     * 2, labelled as age norms.
     */
    private void setNormType()
    {
        if (reportOptions.getProgressNormGroupPreference())
        {
            this.normType = 0;
        } else {
            this.normType = 2;
        }
    }

	public int getNormType()
	{
		return this.normType;
	}

	private void setStudent(Student student)
	{
		if(student == null)
		{
			throw new IllegalArgumentException("ProgressReportingAdmin.setStudent: " +
											 "student cannot be null.");
		}
		this.student = student;
	}

	private void setDateRange(DateRange dateRange)
	{
		if(dateRange == null || dateRange.isValid() == false)
		{
			throw new IllegalArgumentException("ProgressReportingAdmin.setDateRange: " +
											 "dateRange must be valid.");
		}
		this.dateRange = dateRange;
	}

    public Student getStudent()
    {
        return student;
    }

	public DateRange getDateRange()
	{
		return dateRange;
	}

	public Vector getAdministrations()
	{
		return administrations;
	}

	private void setAdministrations(Vector administrations, Database database) throws SQLException
	{
		// Rejects null and empty vectors, so every report has at least one administration.
		if(administrations == null || administrations.size() < 1)
		{
			throw new IllegalArgumentException("ProgressReportingAdmin.setAdministrations: " +
											 "administrations cannot be null and cannot be empty.");
		}
		for(int i = 0; i < administrations.size(); i++)
		{
			Admin currentAdmin = (Admin) administrations.elementAt(i);
			// Each admin is scored before its checks, so admins ahead of a failing one stay scored
			// even though the vector is never stored.
			currentAdmin.scoreTest(true, database, getNormType());
			if(currentAdmin.getStudent().getId() != student.getId())
			{
				throw new RuntimeException("ProgressReportingAdmin.setAdministrations: " +
										   "At least one of the administrations is not for the correct student.");
			}
            // Strict before/after comparisons make the range inclusive: a test dated exactly on
            // the start or end date passes.
            if(currentAdmin.getTestDate().before(dateRange.getStartDate()) ||
               currentAdmin.getTestDate().after(dateRange.getEndDate()))
            {
                throw new RuntimeException("ProgressReportingAdmin.setAdministrations: " +
                                           "At least one of the administrations is not within the expected date range.");
            }
		}
		// Stored only after every element has passed its checks.
		this.administrations = administrations;
	}
    
    /**
     * Checks whether the administrations have all the information needed to create a report.
     * @return true if the administrations are complete for this report.
     */
    public boolean checkForCompleteRecords()
    {
        return ProgressScoring.checkForCompleteRecords(getAdministrations(), getReportOptions());
    }

	/**
	 * Builds rows from the stored options and admins with the same norm type used for scoring;
	 * calling it again replaces the previous vector.
	 */
	public void createProgressReportingRecords() throws SQLException
	{
        ProgressScoring ps = new ProgressScoring();
        progressReportingRecords =
                ps.createProgressReportingRecords(reportOptions, administrations, getNormType());
    }
	
	public Vector getProgressReportingRecords()
	{
	    return progressReportingRecords;
	}
}
