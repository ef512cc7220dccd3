package com.melvivik.assists.framework.database;

/**
 * 
 * This exception is thrown when a MixedCase field is accessed.
 */
public class MixedCaseException
    extends java.lang.Exception
{
    /**
     * Checked exception that carries only a message, with no cause.
     */
    public MixedCaseException(String message)
    {
        super(message);
    }
}
