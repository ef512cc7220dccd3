package com.qualario.assists.util.installer;

/**
 * Utility class for other installers to collect messages.
 */
public class MessageContainer 
{
	private StringBuffer message = null;
	
	public MessageContainer()
	{
		message = new StringBuffer();
	}
	
	/**
	 * Add a String to the bottom of the message container.
	 * @param message String to be added.
	 */
	public void addMessage(String message)
	{
		if (message != null)
		{
			this.message.append("- " + message + "\n");
		}
	}
	
	/**
	 * Return the entire container as a String, broken on new lines, each starting with '- '.
	 * @return String with entire container.
	 */
	public String getMessage()
	{
		return message.toString();
	}
}
