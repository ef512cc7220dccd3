/*
 * Immutable definition of one error: a numeric code, a severity of MINOR_ERROR or NORMAL_ERROR, a
 * log message, a dialog title and display text; the constructor rejects bad input, so every
 * instance has non-null strings and one of the two known severities.
 */
package com.qualario.assists.error;

public class ErrorCode
{
	private int code;
	private int severity;
	private String message;
	private String title;
	private String display;
	
	public static final int MINOR_ERROR = 1;
	public static final int NORMAL_ERROR = 2;
	
	/**
	 * Error.handleError falls back to code 300 when the requested code has no definition; 200 is
	 * the code it reports when loading definitions fails.
	 */
	public static final int DEFAULT_ERROR_CODE = 300;
	public static final int LOAD_ERROR_CODE = 200;
	
	public ErrorCode(int code, int severity, String message, String title,
		String display)
	{
		if(code <= 0 && code != DEFAULT_ERROR_CODE)
		{
			throw new IllegalArgumentException("ErrorCode: Illegal code");
		}
		// Any other severity value, such as 0 or 3, throws IllegalArgumentException.
		if(severity != MINOR_ERROR && severity != NORMAL_ERROR)
		{
			throw new IllegalArgumentException("ErrorCode: severity level not " +
				"defined");
		}
		if(message == null)
		{
			throw new IllegalArgumentException("ErrorCode: message cannot be " +
				"null");
		}
		if(title == null)
		{
			throw new IllegalArgumentException("ErrorCode: title cannot be " +
				"null");
		}
		if(display == null)
		{
			throw new IllegalArgumentException("ErrorCode: display cannot be " +
				"null");
		}
		this.code = code;
		this.severity = severity;
		this.message = message;
		this.title = title;
		this.display = display;
	}
	
	public int getCode()
	{
		return code;
	}
	
	public int getSeverity()
	{
		return severity;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getDisplay()
	{
		return display;
	}
}
