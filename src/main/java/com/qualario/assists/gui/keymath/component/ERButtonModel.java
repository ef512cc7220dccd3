package com.qualario.assists.gui.keymath.component;

import javax.swing.DefaultButtonModel;

/**
 * Custom button model that can force the button to show its
 * rollover state even when the mouse is not over it.
 */
public class ERButtonModel extends DefaultButtonModel
 {
  
  //-----------------------------------
  //          PRIVATE FIELDS
  //-----------------------------------
  
  /**
   * While true, the button will be forced to show the
   * rollover state.
   */
  private boolean forceRollover = false;
  
    
  //-----------------------------------
  //             METHODS
  //-----------------------------------
  
  /**
   * Returns true if the forceRollover field is true, or if
   * the parent class says we are rolled over.  If neither
   * condition is true, it returns false.
   */ 
  public boolean isRollover()
   {
    // A forced rollover overrides the mouse; when cleared, the normal rollover state applies
    // again.
    if( forceRollover == true )
    {
      return true;
    } //end if forcing rollover
    else
    {
      return super.isRollover();
      
    } //end if not forcing rollover

   } //end isRollover( )
  
  
  /**
   * Call to force the button to show it's rollover state
   * even when the mouse isn't over the button.
   */ 
  public void setForceRollover(boolean value)
   {
    // Fires no change event, so the button shows the new state only at its next repaint.
    forceRollover = value;
   } //end setForceRollover( )

 } //end class ERButtonModel
