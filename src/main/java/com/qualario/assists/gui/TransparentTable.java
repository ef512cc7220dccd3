package com.qualario.assists.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A JTable that paints its background transparent,
 * making the component behind it visible.
 */
public class TransparentTable extends JTable {

  /**
   * Constructor
   */
  public TransparentTable() {
    super();
  }

  /**
   * Prepares the renderer by querying the data model for the value and selection 
   * attributes of the cell at row,column. Returns the Component, and displays 
   * it over the background interface of the table when the row is selected.
   * @param renderer The TableCellRenderer that is used to render the cell value.
   * @param row The row location of the cell.
   * @param column The column location of the cell.
   * @return The Component that has been rendered with the appropriate value and
   * background color.
   */
  public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
    // The renderer component is shared by every cell, so opacity is set on every call in both
    // directions; otherwise a selected cell's opaque setting would stay on later, unselected
    // cells.
    Component retValue = super.prepareRenderer(renderer, row, column);
    if (retValue instanceof JComponent) {
      if (isRowSelected(row)) {
        ((JComponent)retValue).setOpaque(true);
        Color bgColor = ((JComponent)retValue).getBackground();
        // Alpha 128 of 255 lets about half the background show through the selection color; for
        // example (51, 153, 255) becomes (51, 153, 255, 128).
        if (bgColor != null) {
          // Add transparency to the selected color background
          Color newBgColor = new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 128);
          ((JComponent)retValue).setBackground(newBgColor);
        }
      } else {
        ((JComponent)retValue).setOpaque(false);
      }  
    }
    return retValue;
  }

  /**
   * Overrides the parent method to return FALSE, which will cause the background
   * to be transparent.
   * @return FALSE
   */
  public boolean isOpaque() {
    // Returning false makes Swing paint whatever lies behind the table before painting the table
    // itself.
    return false;
  }

  /**
   * Returns the JTableHeader from the parent class after setting its opaque
   * property to FALSE.
   * @return The JTableHeader from the parent class.
   */
  public JTableHeader getTableHeader() {
    JTableHeader retValue = super.getTableHeader();
    // The header is made non-opaque every time it is fetched, so a replaced header is also
    // transparent.
    if (retValue != null) {
      retValue.setOpaque(false);
    }
    return retValue;
  }

  /**
   * Sets the JTableHeader of this JTable after setting its opaque property
   * to FALSE.
   * @param tableHeader The table header to set.
   */
  public void setTableHeader(JTableHeader tableHeader) {
    if (tableHeader != null) {
      tableHeader.setOpaque(false);
    }
    super.setTableHeader(tableHeader);
  }

}
