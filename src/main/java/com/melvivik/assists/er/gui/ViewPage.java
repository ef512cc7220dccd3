/*
 * Lays out a page of up to four viewer panels in a FlowLayout with a fixed preferred and minimum
 * size. The constructor checks and stores the node vector, sets the size, then adds each node.
 * closePage closes every node and drops the vector, so getViewerNodes returns null afterwards.
 */
package com.melvivik.assists.er.gui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class ViewPage extends JPanel
{
   public static final int NUM_VIEWERS_PER_PAGE = 4;
   
   private Dimension size = null;
   private Vector viewerNodes = null;
   
   /**
    * Each element must be a JPanel, for display, and a ViewerNode, for closePage. An empty vector
    * is accepted and gives an empty page.
    */
   public ViewPage(Vector viewerNodes, Dimension viewPageSize)
   {
      setViewerNodes(viewerNodes);
      setViewPageSize(viewPageSize);
      display();
   }
   
   private void display()
   {
      setLayout(new FlowLayout());
      setBackground(Application.getColor("color_pnl"));

      for (int i = 0; i < viewerNodes.size(); i++)
      {
         add((JPanel)viewerNodes.elementAt(i));
      }
      revalidate();
   }
   
   
   private void setViewPageSize(Dimension size)
   {
      super.setPreferredSize(size);
      super.setMinimumSize(size);
   }
   
   public void closePage()
   {
      if (viewerNodes != null)
      {
         for (int i = 0; i < viewerNodes.size(); i++)
         {
            ((ViewerNode)viewerNodes.elementAt(i)).closeNode();
         }
      }
      viewerNodes = null;
   }
   
   private void setViewerNodes(Vector viewerNodes)
   {
      if (viewerNodes != null && viewerNodes.size() <= NUM_VIEWERS_PER_PAGE)
      {
         // The caller's Vector is kept as it is, so later changes to it show up through
         // getViewerNodes.
         this.viewerNodes = viewerNodes;
      }
      else throw new IllegalArgumentException("ViewPage.setViewerNodesr: viewerNodess cannot be null or greater than 4");
   }
   
   public Vector getViewerNodes()
   {
      return viewerNodes;
   }
  
   
   /**
    * A case-insensitive substring test. For example, "report.PDF" with {"pdf"} gives true. A null
    * array or a null name gives false.
    */
   private static boolean includeFileType(String[] fileTypesToInclude, String name)
   {
      boolean returnValue = false;
      if (fileTypesToInclude != null && name != null)
      {
         for (int i = 0; i < fileTypesToInclude.length; i++)
         {
            if (name.toUpperCase().indexOf(fileTypesToInclude[i].toUpperCase()) != -1) // a filetype was found in name
            {
               returnValue = true;
               break;
            }
         }
      }
      return returnValue;
   }
}
