package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's exception thrown by a custom-code action.
 */
@SuppressWarnings("serial")
public class InstallException extends Exception
{
	public InstallException()
	{
		super();
	}

	public InstallException(String message)
	{
		super(message);
	}
}
