/*
 * Supplies a separate tooltip for each tree row by asking the ERTreeNode under the mouse for its
 * text, and returns null over empty space so no tooltip shows. Every node in the tree must be an
 * ERTreeNode, or the cast fails.
 */
package com.melvivik.assists.er.gui;

import com.melvivik.assists.er.database.ERTreeNode;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class ToolTipJTree extends JTree
{
   public String getToolTipText(MouseEvent evt)
   {
      if (evt != null)
      {
         if (getRowForLocation(evt.getX(), evt.getY()) != -1)
         {
            TreePath curPath = getPathForLocation(evt.getX(), evt.getY());
            return ((ERTreeNode)curPath.getLastPathComponent()).getToolTipText();
            
         }
         else return null;
      }
      else return null;
   }
}
