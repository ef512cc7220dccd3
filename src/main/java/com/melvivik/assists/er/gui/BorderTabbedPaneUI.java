/*
 * Tabbed pane look with custom padding around the tab content area.
 */
package com.melvivik.assists.er.gui;

import java.awt.Insets;

import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class BorderTabbedPaneUI extends  BasicTabbedPaneUI
{
	public static ComponentUI createUI()
	{
		return new BorderTabbedPaneUI();
	}

	// Tweek some elements of the tabbed pane.
	protected void installDefaults()
	{
		super.installDefaults();
		// Set after super, so it replaces the look-and-feel insets: 9 top, 7 sides, 10 bottom.
		this.contentBorderInsets = new Insets(9, 7, 10, 7);
	}
}
