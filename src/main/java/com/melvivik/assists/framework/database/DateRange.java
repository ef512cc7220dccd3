package com.melvivik.assists.framework.database;

import java.util.Date;

/** 
 * This class represents a date range with optional start and end dates.
 */
public class DateRange
{
	//default constructor accepts no arguments
	public DateRange()
	{
		this(null, null);
	}

	public DateRange(Date startDate)
	{
		this(startDate, null);
	}

	/**
	 * Constructor.
	 * @param startDate Start of the date range
	 * @param endDate End of the date range
	 */
	public DateRange(Date startDate, Date endDate)
	{
		setStartDate(startDate);
		setEndDate(endDate);
	}

	//setters
	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	//getters
	public Date getStartDate()
	{
		return startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	//other methods

	/**
	 * Returns true if the date is within the date range
	 * @param date Date to search for
	 * @return boolean true if date is included within the date range
	 */
	public boolean containsDate(Date date)
	{
		// A null date is never contained, even in a range that is open at both ends.
		if (date == null)
		{
			return false;
		}

		// Both bounds are inclusive, and a null bound leaves that side open. Example: with
		// 01/01/2000 to 01/01/2007, 01/01/2007 is contained and 01/02/2007 is not.
		boolean contained = true;
		if (startDate != null)
		{
			if (date.compareTo(startDate) < 0)
			{
				contained = false;
			}
		}
		if (endDate != null)
		{
			if (date.compareTo(endDate) > 0)
			{
				contained = false;
			}
		}
		return contained;
	}

	/**
	 * Validates the valid endpoints of the date range.
	 * The starting point cannot be greater than the ending point.
	 * @return boolean True if the date range is valid.
	 */
	public boolean isValid()
	{
		// Validity is checked only when both bounds are set. A start equal to the end is valid. An
		// inverted range contains no date.
		if ((startDate != null) && (endDate != null))
		{
			return (startDate.compareTo(endDate) <= 0);
		}
		return true;
	}

	private Date startDate;
	private Date endDate;

}
