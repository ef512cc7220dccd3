/*
 * SQLException that carries a reason and, in a public field, the Database it was raised for.
 */
package com.melvivik.assists.framework.database;

import com.qualario.assists.database.Database;

import java.sql.SQLException;

public class IllegalUpdateException extends SQLException
{

	public IllegalUpdateException(String reason, Database database)
	{
		super(reason);
		this.database = database;
	}
	
    public  Database database;	


}
