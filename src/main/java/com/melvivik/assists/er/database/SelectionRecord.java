/*
 * Two independent flags, included and recommended, both false until set, with plain setters and
 * getters and no checks.
 */
package com.melvivik.assists.er.database;

public class SelectionRecord {
	
	private boolean included = false;
	private boolean recommended = false;

	
	public void setIncluded(boolean included) {
		this.included = included;
	}
	
	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}
	
	
	public boolean getIncluded() {
		return included;
	}
	
	public boolean getRecommended() {
		return recommended;
	}

}
