/*
 * Renders table cells by letting the default renderer set text, colors and font, then, for
 * unselected cells, replacing the background in alternating five-row bands and giving every cell
 * two pixels of empty padding on the left and right.
 */
package com.melvivik.assists.framework.gui.components;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AlternateRowTableCellRenderer extends DefaultTableCellRenderer {
  
  private Color whiteColor = new Color(254, 254, 254);
  private Color alternateColor = new Color(232, 239, 244);
  
  
  public AlternateRowTableCellRenderer() {
    super();
  }

  
  
  public static void main(String[] args) {

  }
  


  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    
    Component retValue 
      = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    
    
    if(retValue instanceof JComponent){
      
      
      // Selected cells keep the selection background set by the superclass. Worked bands: rows 0
      // to 4 get whiteColor, rows 5 to 9 get alternateColor, and row 12 gives 12 % 10 = 2, so it
      // is white again.
      if(!isSelected){
        // alternate the background in blocks of five rows
        if(row % 10 < 5){
          ((JComponent)retValue).setBackground(whiteColor);
        } else {
          ((JComponent)retValue).setBackground(alternateColor);
        }
      
      }
      
      
      ((JComponent)retValue).setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
      
    }
    
    
    
    return retValue;
  }
  
  
  
}
