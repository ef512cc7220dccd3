/*
 * Checked exception that carries only a message string.
 */
package com.melvivik.assists.framework.database;

public class ParameterException
    extends java.lang.Exception
{
    public ParameterException(String message)
    {
        super(message);
    }
}
