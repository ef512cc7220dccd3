package com.melvivik.assists.er.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

// -- Class declaration.
//
public class ERTreeNode
   extends DefaultMutableTreeNode
{
   // -- Creates a node without a user object.
   //
   public ERTreeNode () {}

   // -- @param userObject
   //
   public ERTreeNode ( Object userObject )
   {
      super( userObject );
   }

   // -- Constructor that sets whether children are allowed.
   //
   // -- @param userObject
   // -- @param allowsChildren
   //
   public ERTreeNode ( ERNodeInfo userObject, boolean allowsChildren )
   {
      super( userObject, allowsChildren );
   }

   // ************************************************************
   //                        Properties
   // ************************************************************

   // -- Include property.

   private SelectionRecord selectionRecord = new SelectionRecord();
   /**
    * Null is rejected so the include and recommended accessors always have a record.
    */
   public void setSelectionRecord ( SelectionRecord selectionRecord )
   {
      // -- Verify.
      //
      if ( selectionRecord == null )
         throw new IllegalArgumentException( "SelectionRecord.setSelectionRecord: selectionRecord cannot be null." );

      this.selectionRecord = selectionRecord;
   }
   public SelectionRecord getSelectionRecord () { return selectionRecord; }

   /**
    * Listeners are notified on every call, even when the include value does not change.
    */
   public void setInclude ( boolean includeVal )
   {
      selectionRecord.setIncluded( includeVal );

      // -- Notify the listeners of the new include state.
      //
      if ( getInclude() )
         fireIncludeEvent();
      else
         fireUnincludeEvent();
   }

   // -- Actually this is a ERNodeInfo property, but I'm adding it here so it's easier to get.
   
   public ERNodeInfo getNodeInfo ()
   {
      // The cast throws ClassCastException when the Object constructor was given another type. A
      // null user object gives null.
      return (ERNodeInfo)super.getUserObject();
   }
   public boolean getInclude () { return selectionRecord.getIncluded(); }

   // -- Recommended property.

   public void setRecommended ( boolean recommendedVal )
   {
      selectionRecord.setRecommended( recommendedVal );
   }
   public boolean getRecommended () { return selectionRecord.getRecommended(); }

   // ************************************************************
   //                         Methods
   // ************************************************************
   
   // -- Call this method with the node you're checking for auto include, e.g. use the description node
   // -- to see if its sub-nodes should be auto selected to true.
   
   public static void setIncludeOnRelatedNodes ( ERTreeNode treeNode,
                                                 boolean includeNode )
   {
      // -- Quick empty check.
      
      if ( treeNode == null )
         return;
      
      // Children are set first, so on uninclude the parent checks below already see them
      // unincluded. Only included siblings or their subtrees can then hold the parent chain up.
      setCurrentAndChildNodesInclude( treeNode, includeNode );
      // This starts at the parent because the line above already set the node itself. For a root
      // node the parent is null and the call returns at once.
      setCurrentAndParentNodesInclude( (ERTreeNode)treeNode.getParent(), includeNode );
   }
   
   /**
    * Marks treeNode and every descendant recommended. With setIncluded true, each leaf and its
    * chain up to the root is included. With false, no include state is changed.
    */
   public static void setAllRecommended ( ERTreeNode treeNode,
                                          boolean setIncluded )
   {
      // -- Quick empty check.
      
      if ( treeNode == null )
         return;
      
      // -- Set all nodes recommended to true and then recursively check children.
      
      treeNode.setRecommended ( true );
      
      Enumeration allChildren = treeNode.children();
      while ( allChildren.hasMoreElements() )
      {
         ERTreeNode childNode = (ERTreeNode)allChildren.nextElement();
         
         // -- If setIncluded is true then leaf nodes and their parents are included as well.
         // -- Only leaf nodes are passed on, so the include works up from the lowest level.
            
         if ( childNode.isLeaf() && setIncluded )
            setCurrentAndParentNodesInclude( childNode, setIncluded );
         
         setAllRecommended ( childNode, setIncluded );
      }
   }
   
   private static void setCurrentAndParentNodesInclude ( ERTreeNode treeNode,
                                                         boolean setInclude )
   {
      // -- Quick empty check.
      
      if ( treeNode == null )
         return;
      
      // Include always climbs the whole parent chain to the root. Uninclude stops at the first
      // node that still has an included descendant, so that node and every ancestor above it stay
      // included.
      boolean okToSetParentNodes = true;
      
      if ( !setInclude )
      {
         okToSetParentNodes = false;
   
         // -- If a child node has setInclude then this node should have setInclude as well.
         // -- In other words don't uninclude a node that still has included descendants.
         
         if ( !childNodesHaveInclude ( treeNode ) )
            okToSetParentNodes = true;
      }
   
      if ( okToSetParentNodes )
      {
         // -- Set the current node to the incoming setInclude.
   
         treeNode.setInclude( setInclude );
   
         // -- Now recurse up to its parent.
   
         ERTreeNode parentTreeNode = (ERTreeNode)treeNode.getParent();
         setCurrentAndParentNodesInclude( parentTreeNode, setInclude );
      }
   }
   
   private static void setCurrentAndChildNodesInclude ( ERTreeNode treeNode,
                                                        boolean setInclude )
   {
      // -- Quick empty check.
   
      if ( treeNode == null )
         return;   
   
      treeNode.setInclude( setInclude );
   
      Enumeration nodeEnumeration = treeNode.children();
      while ( nodeEnumeration.hasMoreElements() )
      {
         setCurrentAndChildNodesInclude ( (ERTreeNode)nodeEnumeration.nextElement(), setInclude );
      }
   }   
   
   /**
    * Checks all descendants, not only direct children, and stops at the first included one. A leaf
    * has none, so it gives false.
    */
   private static boolean childNodesHaveInclude ( ERTreeNode treeNode )
   {
      // -- Quick empty check.
      
      if ( treeNode == null )
         return false;
      
      boolean childNodeHasInclude = false;
   
      // -- The following method will return a list of all children, children's children, etc of the incoming.
   
      Vector allNodes = getAllNodesOfTheSpecifiedParent( treeNode );   
   
      for ( int i = 0; i < allNodes.size(); i++ )
      {
        // -- Get the node as an ERTreeNode.
        
        ERTreeNode thisNode = (ERTreeNode)allNodes.elementAt( i );
        
        // -- See if it is included.
        
        if ( thisNode.getInclude() )
        {
           childNodeHasInclude = true;
           break;
        }
      }
      
      return childNodeHasInclude;
   }
   
   // -- Display methods.
   
   public TreePath getTreePath ()
   {
      return getTreePath ( true );
   }
   
   public TreePath getTreePath ( boolean removeRootNode )
   {
      List list = new ArrayList();
      
      TreeNode inc = this;
      while ( inc != null )
      {
         list.add( inc );
         
         inc = inc.getParent();
         
         // Stop once the next node to add is the root, so the root is left out. A node directly
         // under the root gives a one-element path, but the root itself still yields [root].
         if ( removeRootNode &&
              inc != null &&
              inc.getParent() == null )
            break;
      }
      
      // Nodes were collected from this node upward, and TreePath needs root-first order. For
      // root→A→B called on B, [B, A] becomes [A, B].
      Collections.reverse( list );

      return new TreePath( list.toArray() );
   }
   
   public String getToolTipText ()
   {
      // Needs a non-null ERNodeInfo user object, or this throws NullPointerException.
      return getNodeInfo().getRollover();
   }
   
   private static int callNum = 0;
 
   /**
    * Returns descendants in pre-order, without treeNode itself. The result is empty for a leaf or
    * for null.
    */
   private static Vector getAllNodesOfTheSpecifiedParent ( ERTreeNode treeNode )
   {
   	Vector childNodes = new Vector();
      
      // -- Quick null check.
      
      if ( treeNode != null )
      {
      	// -- Recursively add children.
   
      	Enumeration nodeEnumeration = treeNode.children();
      	while ( nodeEnumeration.hasMoreElements() )
      	   addNode ( (ERTreeNode)nodeEnumeration.nextElement(), childNodes );
      }
   
      return( childNodes );
   }
   
   private static void addNode ( ERTreeNode treeNode, Vector vect )
   {
   	if ( treeNode != null )
      {
   	   vect.add( treeNode );
   
      	// -- And recursively add all its children.
              
      	Enumeration nodeEnumeration = treeNode.children();      	
      	while ( nodeEnumeration.hasMoreElements() )
      	   addNode ( (ERTreeNode)nodeEnumeration.nextElement(), vect );
      }
   }
   
   // ************************************************************
   //                Event interface implementation
   // ************************************************************
   
   // -- Basic event listening implementation.
   
   protected List listenerList = new ArrayList();
   
   // -- Call to all listeners that object is included.
   
   private synchronized void fireIncludeEvent ()
   {
      // -- Fire an event to every listener.

      IncludeEvent evt = new IncludeEvent( this );
      // Listeners must not add or remove listeners inside their callback. The lock is reentrant,
      // so this ArrayList iteration would throw ConcurrentModificationException.
      Iterator iter = listenerList.iterator();
      while ( iter.hasNext() )
         ( (IncludeListener)iter.next() ).includeAction( evt );
   }
   
   // -- Call to all listeners that object is not included.
   
   private synchronized void fireUnincludeEvent ()
   {
      // -- Fire an event to every listener.

      IncludeEvent evt = new IncludeEvent( this );
      Iterator iter = listenerList.iterator();
      while ( iter.hasNext() )
         ( (IncludeListener)iter.next() ).unincludeAction( evt );
   }
   
   // -- Methods to add and remove listeners.
   
   public synchronized void addIncludeListener ( IncludeListener listener )
   {
      listenerList.add( listener );
   }
   public synchronized void removeIncludeListener ( IncludeListener listener )
   {
      listenerList.remove( listener );
   }
   public synchronized void removeAllIncludeListeners ()
   {
      // Replaces the list instead of clearing it, so an iteration already running keeps the old
      // list.
      listenerList = new ArrayList();
   }
}
