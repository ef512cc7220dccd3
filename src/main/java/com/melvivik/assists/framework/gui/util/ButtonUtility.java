/*
 * Gives every visible JButton that is a direct child of a panel the width of the widest one, while
 * each keeps its own height. Widths are measured from preferred sizes. Nothing is resized unless
 * at least two visible buttons are found, and the panel is validated in every case.
 */
package com.melvivik.assists.framework.gui.util;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonUtility {

  public static void setButtonSizesTheSame(JPanel jPanel){
    
    
    Component[] components = jPanel.getComponents();
    
    Vector buttonComponents = new Vector();
    
    int maxButtonWidth = 0;
    
    for(int i = 0; i < components.length; i++){
      Component component = components[i];
      
      if(component instanceof JButton){
        
        component.validate();
        if(component.isVisible()){
          buttonComponents.add(component);
          component.setSize(new Dimension(0,0));
          // Resizing to zero and then to the preferred size measures the preferred width. After
          // one pass the preferred size is pinned, so later calls measure the stored width.
          component.setSize(component.getPreferredSize());
          
          if(component.getWidth() > maxButtonWidth){
            maxButtonWidth = component.getWidth();
          }
          
        }
        
        
      }
      
    }
    
    if(buttonComponents.size() > 1){
      for(int i = 0; i < buttonComponents.size(); i++){
        
        JButton button = (JButton)buttonComponents.get(i);
        // Height comes from the size just taken from the preferred size.
        Dimension dimension = new Dimension(maxButtonWidth, button.getHeight());
        button.setSize(dimension);
        button.setPreferredSize(dimension);
      
      }
    }
    
    jPanel.validate();
    
  }
  
  
}
