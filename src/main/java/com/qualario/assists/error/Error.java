package com.qualario.assists.error;

import com.qualario.assists.gui.Application;
import com.qualario.assists.util.Utility;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Static registry of error codes. handleError logs every error, and also shows a dialog for
 * NORMAL_ERROR codes when a GUI exists.
 */
public class Error
{
	/**
	 * Maps an Integer code to its ErrorCode. Every method here is static synchronized, so the map
	 * and the shared SimpleDateFormat are only touched under the class lock.
	 */
	private static HashMap errorCodes;
	
	/**
	* The SimpleDateFormat for the current time.  The default format is
	* yyyyMMdd-HHmmss .  The is an example date the format corresponds to:
	* 20060630-153457
	*/
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
	
	/**
	 * Installs codes 200 and 300 before any use, so handleError always has the 300 fallback even
	 * if no file is ever loaded.
	 */
	static
	{
		resetErrorCodes();
	}
	
	/**
	* This method loads the error codes the XML definition file passed.  The file
	* is looked up as a class resource of ErrorCodeLoader.
	*
	* @param errorFile location of file to read.
	*/
	public static synchronized void loadErrorCodes(String errorFile)
	{
		try
		{
			ErrorCodeLoader loader = new ErrorCodeLoader(errorFile);
			Vector codes = loader.getErrorCodes();
			Iterator it = codes.iterator();
			while(it.hasNext())
			{
				ErrorCode errorCode = (ErrorCode)it.next();
				// A loaded code replaces any earlier entry with the same number, including 200 and
				// 300. The whole file is parsed before this loop runs, so a parse failure adds
				// nothing.
				errorCodes.put(new Integer(errorCode.getCode()), errorCode);
			}
		}
		catch(IOException except)
		{
			// Reported through code 200, which resetErrorCodes always defines; as a MINOR_ERROR it
			// is only logged unless a loaded file redefined it.
			handleError(ErrorCode.LOAD_ERROR_CODE, "Error.loadErrorCodes", except);
		}
	}
	
	/**
	* This method will reset the error code definitions to the default set.  The
	* Error Codes class is defaulted ready to use.  This method will clear any
	* custom error codes that you have loaded and return the set of defaulted
	* error codes.<BR><BR>
	*	The default error codes are:
	*	<TABLE>
	*		<TR><TD>Code</TD><TD>Description</TD></TR>
	*   <TR><TD>300</TD><TD>Undefined Error</TD></TR>
	*   <TR><TD>200</TD><TD>Error Loading Error Codes</TD></TR>
	*	</TABLE>
	*/
	public static synchronized void resetErrorCodes()
	{
		// A fresh map, so every loaded code is dropped, not just overwritten.
		errorCodes = new HashMap();
		ErrorCode defaultError = new ErrorCode(ErrorCode.DEFAULT_ERROR_CODE, 
			ErrorCode.NORMAL_ERROR, "Undefined Error", "Error", 
			"There was an internal error in the application.");
		ErrorCode loadError = new ErrorCode(ErrorCode.LOAD_ERROR_CODE, 
			ErrorCode.MINOR_ERROR, "Error Loading Error Codes", "", "");
		errorCodes.put(new Integer(defaultError.getCode()), defaultError);
		errorCodes.put(new Integer(loadError.getCode()), loadError);
	}
	
	/**
	* Handles the error code passed in.  It will go to a minimum insure that
	* a minor error will get the error logged and a major error will get logged
	* and displayed on the screen.  If the error code is not found
	* then the default error code will be processed (code 300).
	*
	* @param error the error code defined
	* @param location the location where the error originated from.  This will
	* be displayed in the log.
	*/
	public static synchronized void handleError(int error, String location)
	{
		handleError(error, location, null);
	}
	
	/**
	* Handles the error code passed in.  It will go to a minimum insure that
	* a minor error will get the error logged and a major error will get logged
	* and displayed on the screen.  If the error code is not found
	* then the default error code will be processed (code 300).
	*
	* @param error the error code defined
	* @param location the location where the error originated from.  This will
	* be displayed in the log.
	* @param e the exception that caused the error to the thrown.  Its message
	* is added to the error description that gets logged.
	*/
	public static synchronized void handleError(int error, String location, Throwable e)
	{
		ErrorCode errorCode = (ErrorCode)errorCodes.get(new Integer(error));
		StringBuffer buff;
		
		if(errorCode == null)
		{
			// Only the message, title and display come from code 300; the number printed and shown
			// is still the one requested.
			errorCode = (ErrorCode)errorCodes.get(new Integer(ErrorCode.DEFAULT_ERROR_CODE));
		}
		
		buff = new StringBuffer();
		buff.append(location);
		// Example log text: "Foo.bar: (42) Undefined Error - Code: 1017 State: 28000 denied".
		buff.append(": (" + error + ") ");
		buff.append(errorCode.getMessage());
		if(e != null)
		{
			buff.append(" - ");
			if(e instanceof SQLException)
			{
				buff.append("Code: " + ((SQLException)e).getErrorCode() + " ");
				buff.append("State: " + ((SQLException)e).getSQLState() + " ");
			}
			buff.append(e.getMessage());
		}
		
		// ErrorCode accepts only these two severities, so every code takes one of the branches.
		switch(errorCode.getSeverity())
		{
			case ErrorCode.MINOR_ERROR :
			{
				System.err.println(timestampFormat.format(new Date()) + " <MINOR> " + buff.toString());
				break;
			}
			case ErrorCode.NORMAL_ERROR :
			{
				System.err.println(timestampFormat.format(new Date()) + " <ERROR> " + buff.toString());
				// Without a GUI instance a NORMAL_ERROR is only logged.
				if(Application.instance != null)
				{
					Utility.displayError(Application.instance, errorCode.getTitle(),
						errorCode.getDisplay() + "\n\nError Code: " + error);
				}
				break;
			}
		}
		// A stack trace is printed for both severities.
		if(e != null)
		{
			e.printStackTrace();
		}
		else
		{
			// print a stack trace showing where the error was reported
			try
			{
				// Throwing and catching here records the current call stack without needing an
				// exception from the caller.
				throw new Exception("Fake Exception");
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}
	}
}
