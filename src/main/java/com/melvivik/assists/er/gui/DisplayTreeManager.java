package com.melvivik.assists.er.gui;

import com.melvivik.assists.er.database.ERTreeNode;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Keeps the lesson tree shown by SelectionPanel: a click on a node toggles its Include setting
 * (and that of the related nodes), and the tree's selection always shows the included nodes. The
 * user can't select rows otherwise.
 */
public class DisplayTreeManager
{
   private JTree tree = null;
   private ERTreeNode root = null;
   private IncludeSelectionModel selectionModel = new IncludeSelectionModel();

   public DisplayTreeManager(JTree tree)
   {
      this.tree = tree;
      tree.setSelectionModel(selectionModel);
   }

   /**
    * The tree whose Include settings the clicks change.
    */
   public void setRoot(ERTreeNode root)
   {
      this.root = root;
   }

   public ERTreeNode getRoot()
   {
      return root;
   }

   /**
    * Toggles Include on the node at the end of path. The path may come from a copy of the tree
    * (the thumbnails are made from one), so the node is looked up by its node id.
    */
   public void mouseClickedHandler(TreePath path)
   {
      if (path == null || root == null)
         return;

      ERTreeNode node = findNode((ERTreeNode) path.getLastPathComponent());
      if (node == null)
         return;

      ERTreeNode.setIncludeOnRelatedNodes(node, !node.getInclude());
      showIncludedNodes();
   }

   private ERTreeNode findNode(ERTreeNode clicked)
   {
      if (clicked.getRoot() == root)
         return clicked;

      int nodeId = clicked.getNodeInfo().getNodeId();
      Enumeration nodes = root.breadthFirstEnumeration();
      while (nodes.hasMoreElements())
      {
         ERTreeNode node = (ERTreeNode) nodes.nextElement();
         if (node.getNodeInfo().getNodeId() == nodeId)
            return node;
      }
      return null;
   }

   /**
    * Selects the included nodes of the tree the JTree shows.
    */
   public void showIncludedNodes()
   {
      Vector paths = new Vector();
      Object shownRoot = tree.getModel().getRoot();
      if (shownRoot instanceof ERTreeNode)
      {
         Enumeration nodes = ((ERTreeNode) shownRoot).breadthFirstEnumeration();
         while (nodes.hasMoreElements())
         {
            ERTreeNode node = (ERTreeNode) nodes.nextElement();
            if (node.getInclude())
               paths.add(new TreePath(node.getPath()));
         }
      }
      selectionModel.syncing = true;
      try
      {
         selectionModel.setSelectionPaths((TreePath[]) paths.toArray(new TreePath[paths.size()]));
      }
      finally
      {
         selectionModel.syncing = false;
      }
      tree.repaint();
   }

   /**
    * Lets the tree's model be replaced; the old selection is dropped with it.
    */
   public void setModelRoot(ERTreeNode shownRoot)
   {
      selectionModel.syncing = true;
      try
      {
         tree.setModel(new javax.swing.tree.DefaultTreeModel(shownRoot));
      }
      finally
      {
         selectionModel.syncing = false;
      }
      showIncludedNodes();
   }

   /**
    * Changes the selection only while showIncludedNodes/setModelRoot run.
    */
   private static class IncludeSelectionModel extends DefaultTreeSelectionModel
   {
      boolean syncing = false;

      public void setSelectionPaths(TreePath[] paths)
      {
         if (syncing) super.setSelectionPaths(paths);
      }

      public void addSelectionPaths(TreePath[] paths)
      {
         if (syncing) super.addSelectionPaths(paths);
      }

      public void removeSelectionPaths(TreePath[] paths)
      {
         if (syncing) super.removeSelectionPaths(paths);
      }

      public void clearSelection()
      {
         if (syncing) super.clearSelection();
      }
   }
}
