package com.zerog.ia.api.pub;

import java.util.Map;

/**
 * Stand-in for the installer host's part in running one custom-code action: creates the
 * action (by its no-argument constructor, as the host does), sets the installer variables
 * given as NAME=value arguments, calls install and prints the variables the action set.
 *
 * java com.zerog.ia.api.pub.ActionRunner ACTION_CLASS [NAME=value ...]
 */
public class ActionRunner
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println("usage: ActionRunner ACTION_CLASS [NAME=value ...]");
			System.exit(2);
		}
		CustomCodeAction action = (CustomCodeAction) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		InstallerProxy ip = new InstallerProxy();
		for (int i = 1; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			ip.setVariable(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		ip.getVariablesSet().clear();

		System.out.println(action.getInstallStatusMessage());
		action.install(ip);
		for (Map.Entry<String, Object> e : ip.getVariablesSet().entrySet())
			System.out.println("$" + e.getKey() + "$=" + e.getValue());
	}
}
