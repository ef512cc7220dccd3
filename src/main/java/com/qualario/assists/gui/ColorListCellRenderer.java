/*
 * Renders list cells in fixed default and selection colours, letting elements that implement
 * ColorListItem supply their own colours.
 */
package com.qualario.assists.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ColorListCellRenderer extends DefaultListCellRenderer {

	private Color defaultForeColor = Color.BLACK;
	private Color defaultBackColor = Color.WHITE;
	private Color selectedBackColor = new Color(144,255,255);
	private Color selectedForeColor = Color.BLACK;

	public ColorListCellRenderer() {
	}

	/**
	 * Each null argument keeps the matching default, so callers can override only some colours.
	 */
	public ColorListCellRenderer(Color defaultForeColor,Color defaultBackColor,Color selectedBackColor,Color selectedForeColor) {
		if (defaultForeColor != null) {
			this.defaultForeColor = defaultForeColor;
		}
		if (defaultBackColor != null) {
			this.defaultBackColor = defaultBackColor;
		}
		if (selectedBackColor != null) {
			this.selectedBackColor = selectedBackColor;
		}
		if (selectedForeColor != null) {
			this.selectedForeColor = selectedForeColor;
		}
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		Color forColor = defaultForeColor;
		Color backColor = defaultBackColor;

		if (isSelected) {
			forColor = selectedForeColor;
			backColor = selectedBackColor;
		}

		// A negative index, as when a combo box paints its closed display, skips per-item colours;
		// the element is read from the list model rather than from value.
		if (index >= 0) {
			Object element = list.getModel().getElementAt(index);		
			if (element instanceof ColorListItem) {
				ColorListItem cli = (ColorListItem) element;
				if (isSelected) {
					// When selected, the item's background becomes the text colour unless it
					// equals the selection background, where the text would vanish; for example a
					// red item shows red text on (144,255,255).
					if (! selectedBackColor.equals(cli.getBackground())) {
						forColor = cli.getBackground();
					}
				} else {
					forColor = cli.getForeground();
					backColor = cli.getBackground();
				}
			}
		}
		comp.setForeground(forColor);
		comp.setBackground(backColor);

		return comp;
	}
}
