/*
 * Sets the keyboard focus order of the student selection screen, from quick find through search,
 * table and the action buttons.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.gui.GenericTraversalPolicy;

import java.awt.Component;

public class StudentSelect extends com.qualario.assists.gui.StudentSelect
{

  //-----------------------------------
  //             METHODS
  //-----------------------------------
  
  protected void setTraversalPolicy()
  {
    Component[] focusList= {quickFindTF, searchByCB, childTbl, addBtn, openBtn, deleteBtn, assignBtn };
    setFocusTraversalPolicy(new GenericTraversalPolicy( focusList) );
    // Makes Tab wrap around within this screen.
    setFocusCycleRoot(true);
    quickFindTF.requestFocus();
  } //end setTraversalPolicy( )

  
}
