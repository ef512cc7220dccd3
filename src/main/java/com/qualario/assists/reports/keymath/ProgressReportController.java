/*
 * Builds and shows a progress report for a list of students. The constructor requires options, a
 * student list, a valid date range and a user. createProgressReportingAdministrations must run
 * first: for each student it loads the test records in the date range, keeps students whose
 * records pass the completeness check, and builds their progress reporting records. It returns
 * whether any student qualified. generateReport then passes that list to the main report data
 * source, opens a viewer sized to the application window, and sends any failure to the
 * application's error handler.
 */
package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.gui.keymath.Application;
import com.qualario.assists.reports.JRExtendedViewer;
import com.qualario.assists.reports.ReportViewer;
import com.melvivik.assists.framework.database.DateRange;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;

import java.sql.SQLException;
import java.util.Vector;

public class ProgressReportController {

	private ReportOptions reportOptions = null;
	private Vector 		students 		= null;
	private DateRange   dateRange		= null;
	private User		user			= null;
	
	/**
	 * Null until createProgressReportingAdministrations runs; generateReport passes whatever value
	 * it holds.
	 */
	Vector progressReportingAdministrations = null;
	
	/**
	 * @param students
	 * @param reportOptions
	 * @param dateRange
	 * @param user
	 */
	public ProgressReportController(Vector students, ReportOptions reportOptions,
									DateRange dateRange, User user) {
		
		setReportOptions(reportOptions);
		setStudents(students);
		setTestDateRange(dateRange);
		setUser(user);
		
	}
	
	
	/**
	 * @param user
	 */
	private void setUser(User user) {
		if (user == null)
			throw new IllegalArgumentException(
				"ProgressReportController.setUser: user cannot be null.");
		this.user = user;
	}


	/**
	 * @param dateRange
	 */
	private void setTestDateRange(DateRange dateRange) {
		
		if (dateRange == null || dateRange.isValid() == false)
			throw new IllegalArgumentException(
				"ProgressReportController.setTestDateRange: dateRange must be valid");
		this.dateRange = dateRange;
		
	}
	/**
	 * @param students
	 */
	private void setStudents(Vector students) {
		
		if (students == null)
			throw new IllegalArgumentException(
				"ProgressReportController.setStudents: students cannot be null.");
		this.students = students;
		
	}
	/**
	 * @param reportOptions
	 */
	private void setReportOptions(ReportOptions reportOptions) {
		
		if (reportOptions == null) 
			throw new IllegalArgumentException(
				"ProgressReportOptions.setReportOptions: reportOptions cannot be null.");
		this.reportOptions = reportOptions;
		
	}
	
	public boolean createProgressReportingAdministrations() throws SQLException {
		
		// A fresh vector on every call keeps repeated calls from accumulating duplicate students.
		progressReportingAdministrations = new Vector(); 
		
		for (int i = 0; i < students.size(); i++) {
			
			Student currentStudent = (Student) students.elementAt(i);
			
			Vector currentStudentTestRecords = getStudentAdmins(currentStudent);
			
			if (currentStudentTestRecords != null && currentStudentTestRecords.size() > 0) {				
				ProgressReportingAdmin progressReportingAdmin = new ProgressReportingAdmin(reportOptions,
						currentStudent, dateRange, currentStudentTestRecords, Application.getInstance().database);
				
				// Records are built only for students whose records are complete; other students
				// are dropped silently.
				if (progressReportingAdmin.checkForCompleteRecords()) {
					
					progressReportingAdmin.createProgressReportingRecords();
					progressReportingAdministrations.add(progressReportingAdmin);
					
				}
			}
		}// end for i
		
		return (progressReportingAdministrations.size() > 0); 
	}

	/**
	 * @param currentStudent
	 */
	private Vector getStudentAdmins(Student currentStudent) throws SQLException {
		
		Vector currentStudentTestRecords = Admin.getStudentAdmins(Application.instance.database, 
				currentStudent.getId(), user, dateRange);
	
		for (int i = 0; i < currentStudentTestRecords.size(); i++) {
			// remove admins that are outside of the date range
			Admin currentTestRecord = (Admin) currentStudentTestRecords.elementAt(i);
			// The comparisons are strict, so tests dated exactly on the start or end date are
			// kept.
			if (currentTestRecord.getTestDate().before(dateRange.getStartDate()) || 
				currentTestRecord.getTestDate().after(dateRange.getEndDate())	) {
				
				currentStudentTestRecords.removeElementAt(i);
				// Removal shifts later elements left, so stepping back keeps the next record from
				// being skipped.
				i--;
			}
		}
		
		return currentStudentTestRecords;
	} // end getStudentAdmins

	/**
	 * generateReport
	 */
	public void generateReport() {
		
		try {
			
			com.qualario.assists.gui.Application.instance
					.displayIndeterminateProgress(
							"Generating display information for selected student"
									+ ((students.size() > 1) ? "s" : "")
									+ "...");			

			JRExtendedViewer.setViewScale(100);
	
			String[] saveFileTypes = { "PDF", "RTF" };
	
			// Loads the compiled main report from the classpath.
			ProgressReportMainDataSource ds = new ProgressReportMainDataSource(
					this.getClass().getResource(
							"/com/qualario/assists/reports/keymath/reports/ProgressMainReport.object"), progressReportingAdministrations);
			
			ReportViewer viewer = ds.getViewer(Application.getInstance().getSoftwareName() + " Report Viewer", saveFileTypes);
			// set viewer size and visible
			viewer.setSize(com.qualario.assists.gui.Application.instance.getSize());
			viewer.setVisible(true);
			com.qualario.assists.gui.Application.instance
					.hideIndeterminateProgress();
		} catch (Exception e) {
			// The progress indicator is hidden on the failure path as well, so it does not stay on
			// screen before the error is reported.
			com.qualario.assists.gui.Application.instance
					.hideIndeterminateProgress();
			com.qualario.assists.error.Error.handleError(320,
					"ProgressReport.generateReport", e);
		}
		
	} // end generateReport

	
} // end of class
