/*
 * Keeps an application's preferences under the /com/<company>/<project>/<application> path, in
 * either the user or the system tree of java.util.prefs. The constructor builds the three nested
 * paths, then init reads the "application_domain" key, checking the user tree first and then the
 * system tree, to decide which tree is active. getNode and getRootNode return nodes from the
 * active tree and throw while the domain is unknown. setApplicationDomain switches trees: it
 * copies the old application subtree into the other tree, deletes the old subtree, then writes the
 * new domain key at user or system level.
 */
package com.qualario.assists.util;

import java.util.prefs.BackingStoreException;

/*
Save and restore application preferences.  This just simplifies the process.
*/

public class Preferences
{
	public static final int DOMAIN_SYSTEM = 1;
	public static final int DOMAIN_USER = 2;
	public static final int DOMAIN_UNKNOWN = 0;

	/**
	 * Starts as DOMAIN_UNKNOWN; only init and setApplicationDomain change it, and isValid and
	 * every node lookup depend on it.
	 */
	private int domain = 0;

	private String companyRoot;
	private String projectRoot;
	private String applicationRoot;

	private static final String KEY_APPLICATION_DOMAIN = "application_domain";
	private static final String DOMAIN_SYSTEM_VAL = "system";
	private static final String DOMAIN_USER_VAL = "user";
	
	public static final int NODE_APPLICATION = 2;
	public static final int NODE_PROJECT = 1;
	public static final int NODE_COMPANY = 0;

	public Preferences(String company, String project, String application) throws PreferencesException
	{
		// Example: company "x", project "y" and application "z" give /com/x, /com/x/y and
		// /com/x/y/z, each nested inside the one before.
		this.companyRoot = "/com/" + company;
		this.projectRoot = this.companyRoot + "/" + project;
		this.applicationRoot = this.projectRoot + "/" + application;

		init();
	}

	private void init() throws PreferencesException
	{
			// Get the domain setting
		java.util.prefs.Preferences appRoot = java.util.prefs.Preferences.userRoot().node(applicationRoot);
		// The user tree wins: a domain key stored here hides any domain key in the system tree.
		String val = appRoot.get(KEY_APPLICATION_DOMAIN, null);

		if (val == null)
		{
			appRoot = java.util.prefs.Preferences.systemRoot().node(applicationRoot);
			val = appRoot.get(KEY_APPLICATION_DOMAIN, null);
		}
		
		if (val == null)
		{
			this.domain = DOMAIN_UNKNOWN;
		}
		else if (DOMAIN_USER_VAL.equals(val))
		{
			this.domain = DOMAIN_USER;
		}
		else if (DOMAIN_SYSTEM_VAL.equals(val))
		{
			this.domain = DOMAIN_SYSTEM;
		}
		else
		{
			// Any other stored string is rejected rather than treated as unknown, so the
			// constructor fails.
			throw new PreferencesException(
					"Preferences.init: "
				+	"Have detected an unkown value of key '"
				+	applicationRoot
				+	"/"
				+	KEY_APPLICATION_DOMAIN
				+	"' in the system domain.  "
				+	"This value is '" 
				+	val
				+	"'.  Expected values include either '"
				+	DOMAIN_USER_VAL
				+	"' or '"
				+	DOMAIN_SYSTEM_VAL
				+	"'.  "
				+	"It is possible that this application "
				+	"needs to be updated."
				);
		}
	}

	public boolean isValid()
	{
		return (this.domain != DOMAIN_UNKNOWN);
	}

	public void setApplicationDomain(int domain) throws PreferencesException
	{
		setApplicationDomain(domain, false);
	}
	
	public void setApplicationDomain(int domain, boolean writeAtUserLevel) throws PreferencesException
	{
	
		// The argument is checked before any tree is touched, so a bad value leaves storage
		// unchanged.
		if ((domain != DOMAIN_SYSTEM) && (domain != DOMAIN_USER))
		{
			throw new PreferencesException(
					"Preferences.setApplicationDomain: "
				+	"This method was invoked with an invalid applicationDomain parameter.  "
				+	"It should have a value of either "
				+	"DOMAIN_SYSTEM (" + DOMAIN_SYSTEM + ") or "
				+	"DOMAIN_USER (" + DOMAIN_USER + ").  "
				+	"The value that was specified was "
				+	domain
				+	".  "
				+	"It is possible this application may need to be updated."
				);
		}

			// If there's no change to the domain, we're good. 
		if (domain == this.domain) return; 

			// Copy the existing preferences from their old location to their new location
		try
		{
			boolean needToMovePrefs = false;
			java.util.prefs.Preferences oldPrefsTree = null;
			java.util.prefs.Preferences newPrefsTree = null;

			// When the current domain is unknown, neither branch runs, nothing is moved, and only
			// the domain key is written.
			if (this.domain == DOMAIN_SYSTEM)
			{
				oldPrefsTree = java.util.prefs.Preferences.systemRoot().node(applicationRoot);
				newPrefsTree = java.util.prefs.Preferences.userRoot().node(applicationRoot);
					// Check if we have any children or keys besides the domain key, if we do, we need to move prefs
				if ((oldPrefsTree.childrenNames().length > 0) || (oldPrefsTree.keys().length > (oldPrefsTree.get(KEY_APPLICATION_DOMAIN, null) != null ? 1 : 0))) 
				{
					// Reached when the system node has children, or more keys than the domain key
					// alone; with only the domain key present, 1 > 1 is false and nothing moves.
					needToMovePrefs = true;
				}
			}
			else if (this.domain == DOMAIN_USER)
			{
				oldPrefsTree = java.util.prefs.Preferences.userRoot().node(applicationRoot);
				newPrefsTree = java.util.prefs.Preferences.systemRoot().node(applicationRoot);

					// Check if we have any children or keys, if we do, we need to move prefs
				if ((oldPrefsTree.childrenNames().length > 0) || (oldPrefsTree.keys().length > 0)) 
				{
					needToMovePrefs = true;
				}
			}
			
				// Let's move the data before we change the domain
			if (needToMovePrefs && (oldPrefsTree != null) && (newPrefsTree != null))
			{
				copyTree(oldPrefsTree, newPrefsTree);	
				// copyTree also copied the old domain key, so it is dropped here and the only
				// domain key left is the one written below.
				newPrefsTree.remove(KEY_APPLICATION_DOMAIN);
				// Deletes the old application node with its children and keys, including any
				// domain key it held; if the key is later written to that same tree, the node is
				// recreated.
				oldPrefsTree.removeNode();
			}
			
				// Set the domain -- this doesn't write it out, we write it out in the next step
			this.domain = domain;

				// Store the domain setting at the user or system level


			java.util.prefs.Preferences appRoot = null;
			
			// The location of the key is independent of the chosen domain; because init checks the
			// user tree first, a user-level key overrides a system-level one.
			if (writeAtUserLevel)
			{
				appRoot = java.util.prefs.Preferences.userRoot().node(applicationRoot);	
			}
			else
			{
				appRoot = java.util.prefs.Preferences.systemRoot().node(applicationRoot);	
			}
			appRoot.put(KEY_APPLICATION_DOMAIN, (domain == DOMAIN_SYSTEM ? DOMAIN_SYSTEM_VAL : DOMAIN_USER_VAL));
			// flush forces the change into the backing store, so a failure surfaces here rather
			// than later.
			appRoot.flush();
		}
		catch(Exception ex)
		{
			// The original exception is not attached as a cause, so only its message text
			// survives.
			throw new PreferencesException(
					"Preferences.setApplicationDomain: "
				+	"Received an error while trying to change the location "
				+	"of your application preferences.  "
				+	"Here is the error message: '"
				+	ex.getMessage()
				+	"'.  Please restart the application.  If you get this error again, please contact technical support."
				);
		}
	}
	
	public static void copyTree(java.util.prefs.Preferences sourceTree, java.util.prefs.Preferences destinationTree) throws BackingStoreException
	{
		// Values are copied as strings, then each child is copied recursively by name. Keys
		// already in the destination are overwritten, and other existing keys are kept.
		String[] keys = sourceTree.keys();		
		for (int i = 0; i < keys.length; i++)
		{
			String val = sourceTree.get(keys[i], null);	
			destinationTree.put(keys[i], val);
		}
		
		String[] children = sourceTree.childrenNames();
		for (int i = 0; i < children.length; i++)
		{
			java.util.prefs.Preferences oldNode = sourceTree.node(children[i]);
			java.util.prefs.Preferences newNode = destinationTree.node(children[i]);
			copyTree(oldNode, newNode);
		}

	}

	protected java.util.prefs.Preferences getNode(int nodeLevel) throws PreferencesException
	{
		
			// Make sure we know where to look
		if (!isValid()) throw new PreferencesException("Preferences.getNode: Preferences are not in a valid state");

		// Every level is resolved against the active root, so the company and project nodes sit in
		// the same tree as the application node.
		switch(nodeLevel)
		{
			case NODE_COMPANY:
				return getRootNode().node(companyRoot);
			case(NODE_PROJECT):
				return getRootNode().node(projectRoot);
			case(NODE_APPLICATION):
				return getRootNode().node(applicationRoot);
			default:
				throw new PreferencesException("Preferences.getNode: Invalid nodeLevel (" + nodeLevel + ")");
		}
	}

	protected java.util.prefs.Preferences getRootNode() throws PreferencesException
	{
		if (!isValid()) throw new PreferencesException("Preferences.getRootNode: Preferences are not in a valid state");

		// Any valid domain other than user maps to the system tree.
		if (this.domain == DOMAIN_USER)
		{
			return java.util.prefs.Preferences.userRoot();
		}
		return java.util.prefs.Preferences.systemRoot();
	}

	public java.util.prefs.Preferences getApplicationNode() throws PreferencesException
	{
		return getNode(NODE_APPLICATION);
	}

	public int getApplicationDomain()
	{
		// Returns DOMAIN_UNKNOWN (0) until a domain has been read or set.
		return this.domain;
	}
}
