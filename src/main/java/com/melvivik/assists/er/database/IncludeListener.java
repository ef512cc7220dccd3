package com.melvivik.assists.er.database;

import java.util.EventListener;

public interface IncludeListener extends EventListener {

	/**
	 * Called with an IncludeEvent when something is included or unincluded.
	 */
	public void includeAction(IncludeEvent ie);
	public void unincludeAction(IncludeEvent ie);
	
}
