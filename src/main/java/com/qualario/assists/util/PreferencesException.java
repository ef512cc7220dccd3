/*
 * Checked exception carrying only a message, for preference-storage failures.
 */
package com.qualario.assists.util;

public class PreferencesException extends Exception
{
    public PreferencesException(String message)
    {
		super(message);
    }
}
