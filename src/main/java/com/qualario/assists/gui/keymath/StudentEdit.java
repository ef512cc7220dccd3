/*
 * Keymath examinee editor that restricts the inherited birth-date picker to years 1900 through the
 * current year.
 */
package com.qualario.assists.gui.keymath;

import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StudentEdit extends com.qualario.assists.gui.StudentEdit
{
	/** Creates a new instance of StudentEdit */
	public StudentEdit()
	{
		Date date = new Date();
		// The current year comes from formatting now with pattern yyyy and parsing that text as an
		// int.
		SimpleDateFormat year = new SimpleDateFormat("yyyy");

		try
		{
			// Each setter has its own try, so a vetoed start year still lets the end year be set.
			birthdateDP.setStartingYear(1900);
		}
		catch (PropertyVetoException e)
		{
			System.err.println("StudentEdit.constructor: " + e.toString());
		}

		try
		{
			birthdateDP.setEndingYear(Integer.parseInt(year.format(date)));
		}
		catch (PropertyVetoException e)
		{
			System.err.println("StudentEdit.constructor: " + e.toString());
		}
	}
}
