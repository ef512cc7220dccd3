/*
 * Renders cells with a header look on top of the default renderer. Each call applies a raised
 * bevel border with two pixels of inner left and right padding, the fixed headerColor background
 * and a font one point larger. The background is set after the superclass call, so selection and
 * focus do not change it.
 */
package com.melvivik.assists.framework.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class HeaderTableCellRenderer extends DefaultTableCellRenderer {
  
  private Color headerColor = new Color(254, 254, 175);
  
  
  public HeaderTableCellRenderer() {
    super();
  }

  
  
  public static void main(String[] args) {

  }
  


  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    
    Component retValue 
      = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    
    
    // Opacity must be on for the header background to be filled behind the text.
    if(retValue instanceof JComponent){
      
      ((JComponent)retValue).setBorder(
          new CompoundBorder(
              BorderFactory.createBevelBorder(BevelBorder.RAISED),
              BorderFactory.createEmptyBorder(0,2,0,2)
              )
          );

      
      ((JComponent)retValue).setBackground(headerColor);
      ((JComponent)retValue).setOpaque(true);
      
      
      Font origionalFont = ((JComponent)retValue).getFont();
      // Name and style are kept and only the size grows by one point. For example, a 12-point font
      // is drawn at 13.
      Font newFont = new Font(origionalFont.getName(), origionalFont.getStyle(), origionalFont.getSize() + 1 );
      ((JComponent)retValue).setFont(newFont);
      
      
    }
    
    
    
    return retValue;
  }
  
  
  
}
