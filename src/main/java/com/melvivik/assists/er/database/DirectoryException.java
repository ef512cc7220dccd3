/*
 * Checked exception with only a message, thrown by Directory.createFileRepository when preparing
 * or copying repository files fails.
 */
package com.melvivik.assists.er.database;

public class DirectoryException extends Exception{
	
	public DirectoryException(String err){
		super(err);
	}

}
