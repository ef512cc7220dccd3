/*
 * Checked exception that carries only an optional message, with no cause or other state.
 */
package com.melvivik.assists.framework.database;

public class MaintenanceException
    extends java.lang.Exception
{
    public MaintenanceException()
    {
        super();
    }

    public MaintenanceException(String msg)
    {
        super(msg);
    }
}
