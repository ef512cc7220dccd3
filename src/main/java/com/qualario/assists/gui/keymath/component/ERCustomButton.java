/*
 * Paints a small filled right-pointing triangle near the right edge of a button, on top of the
 * inherited painting. The triangle is black when the button is enabled and neither rolled over nor
 * pressed, and gray otherwise. The model passed in decides rollover, so a model that forces
 * rollover, such as ERButtonModel, keeps the arrow gray.
 */
package com.qualario.assists.gui.keymath.component;

import com.melvivik.assists.framework.gui.components.JCustomButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.swing.ButtonModel;

public class ERCustomButton extends JCustomButton 
{   
    
  //-----------------------------------
  //        PRIVATE FIELDS
  //-----------------------------------
  
  private final int RECTANGLE_LINE_LENGTH = 12;
  
   
  //-----------------------------------
  //          CONSTRUCTORS
  //-----------------------------------
  
  public ERCustomButton( ButtonModel buttonModel )
   {
    setModel(buttonModel);
   } //end constructor( )
  
        
  //-----------------------------------
  //            METHODS
  //-----------------------------------
    
    
  protected void paintComponent( Graphics g )
   {
    super.paintComponent( g );
    Graphics2D g2= null;
    
    // Draws on a copy of the Graphics so the color change does not carry over to later painting;
    // the copy is disposed at the end.
    g2= (Graphics2D)g.create();
     
    Dimension size  = getSize();

    // determine the location of the shape -- the shape is drawn near the right edge of the button
    int locationX = (int)Math.round( size.getWidth() * 0.9f ); 
    int locationY = (int)Math.round( size.getHeight() / 2.0 * 0.9f ) + 2;
    int lineHalf = Math.round( 6.0f ); // half the height of the arrow triangle
   
    // Shifts the triangle left by half its width so that locationX falls near its middle.
    int centerAdjustment = Math.round( lineHalf/2.0f );
   
    // right-pointing arrow
    Polygon triangle= new Polygon();
    // For a 100 by 30 button, locationX is 90 and locationY is round(15 × 0.9 = 13.5) + 2 = 16;
    // with lineHalf 6 and centerAdjustment 3, the points are (87, 10), (93, 16) and (87, 22).
    triangle.addPoint( locationX - centerAdjustment, locationY - lineHalf );
    triangle.addPoint( locationX - centerAdjustment + lineHalf, locationY );
    triangle.addPoint( locationX - centerAdjustment, locationY + lineHalf );
              
    Color shapeColor= Color.GRAY;
      
    if( isEnabled() )
     {
      // Gray while rolled over or pressed gives hover feedback, and black is the resting color.
      if ( getModel().isRollover() || getModel().isPressed() )
       {
        shapeColor = Color.GRAY;
       } 
      else
       {
        shapeColor = Color.BLACK;
       }
     }
    else
     {
      shapeColor = Color.GRAY;
     } //end if enabled

    g2.setColor( shapeColor );
    g2.fill( triangle );

    if( g2!= null )
    {
      g2.dispose();
    }
    
   } //end paintComponent( )

   
}
