/*
 * Supplies per-item text and background colours read by ColorListCellRenderer.
 */
package com.qualario.assists.gui;

import java.awt.Color;

public interface ColorListItem {

	public Color getForeground();

	public Color getBackground();
}
