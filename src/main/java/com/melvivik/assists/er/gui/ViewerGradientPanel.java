package com.melvivik.assists.er.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * A gradient panel that uses border layout to place the frame 
 * header label and buttons at their appropriate places in a panel.
 */
public class ViewerGradientPanel extends GradientPanel
{
   
   /**
    * Constructor
    *
    * @param size
    * @param backgroundColor
    * @param percentage
    */
   public ViewerGradientPanel(Dimension size, Color backgroundColor, int percentage)
   {
      super(backgroundColor,percentage);
      setLayout(new BorderLayout());
      setPreferredSize(size);
      setMinimumSize(size);
      setAlignmentX((float) 0.1);
      setOpaque(true);
   }
   
   /**
    * Add overridden so the first component is added on the
    * left side of the panel, and later components are added
    * on the right side of the panel.
    *
    * @param comp
    * @return always null
    */
   public Component add(Component comp)
   {
      // The count is read before adding, so it decides placement: 0 puts the component west,
      // anything else east.
      int componentCount = getComponentCount();
      
      // adjust text based on text adjustment requirements
      // for the buttons and label
      if (comp instanceof JLabel)
      {
         // The first label gets a leading space and later labels a trailing one, padding the text
         // from the panel edges.
         if (componentCount == 0)
         {
            ((JLabel)comp).setText( " " + ((JLabel)comp).getText());
         }
         else
         {
            ((JLabel)comp).setText(((JLabel)comp).getText() + " " );
         }
      }
      
      // Clearing opacity lets the gradient show behind the checkbox.
      if (comp instanceof JCheckBox)
      {
         ((JCheckBox)comp).setOpaque(false);
      }
      
      // add the component - by default, the label is
      // added first and is put on the left side of the frame header
      if (componentCount == 0) 
      {
         super.add(comp, BorderLayout.WEST);
      }
      else 
      {
         // BorderLayout lays out one component per region, so only the last component added after
         // the first is shown on the east side.
         super.add(comp, BorderLayout.EAST);
      }
      
      comp.setForeground(Color.WHITE);
      
      // Returns null, not the added component.
      return null;
   }
}
