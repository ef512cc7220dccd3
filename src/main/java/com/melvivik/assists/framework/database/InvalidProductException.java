package com.melvivik.assists.framework.database;

/**
 * A checked exception holding only a message, with no cause.
 */
public class InvalidProductException extends Exception {

	/** 
	 * message is used to hold (the cause of) this exception;
	 */
	public InvalidProductException( String message)
	{
		super( message);
	}
	
}
