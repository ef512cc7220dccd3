/*
 * Sets the shared student export panel's Tab order to search field, criterion, table, then
 * buttons, cycling within the panel and starting in the search field.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.gui.GenericTraversalPolicy;

import java.awt.Component;

public class ExportStudentSelect extends com.qualario.assists.gui.ExportStudentSelect {
	
	Component[] focusList;

	protected void setTraversalPolicy() {
		focusList = new Component[] { quickFindTF, searchByCB, childTbl, selectAllBtn, exportBtn, backBtn  };
		
		setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
		setFocusCycleRoot(true);
		focusList[0].requestFocus();
	}
}
