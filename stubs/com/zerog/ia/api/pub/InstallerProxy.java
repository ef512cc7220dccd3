package com.zerog.ia.api.pub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the installer host's proxy handed to a custom-code action: the host's
 * installer variables, read with substitute("$NAME$") and written with setVariable.
 */
public class InstallerProxy
{
	private static final Pattern VARIABLE = Pattern.compile("\\$([^$]+)\\$");

	private final Map<String, Object> variables = new LinkedHashMap<String, Object>();

	private final Map<String, Object> set = new LinkedHashMap<String, Object>();

	/**
	 * Replaces each $NAME$ in the text with the variable's value; an unknown variable becomes
	 * empty text, as in the host.
	 */
	public String substitute(String text)
	{
		if (text == null)
			return null;
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			Object value = variables.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Sets a variable; the name may be given as NAME or $NAME$. */
	public void setVariable(String name, Object value)
	{
		variables.put(strip(name), value);
		set.put(strip(name), value);
	}

	public Object getVariable(String name)
	{
		return variables.get(strip(name));
	}

	/** The variables set through setVariable, in the order they were set. */
	public Map<String, Object> getVariablesSet()
	{
		return set;
	}

	private static String strip(String name)
	{
		if (name.length() > 1 && name.startsWith("$") && name.endsWith("$"))
			return name.substring(1, name.length() - 1);
		return name;
	}
}
