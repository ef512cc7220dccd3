/*
 * Points java.util.prefs' file-based user and system roots at a temporary folder and stores a key
 * under inspected/old/child. Then, on the event thread, it opens PrefsInspector and renames the
 * "old" node to "new" through the tree's cell editor. It checks that the node and its child still
 * wrap NamedPref objects, and that the child's preferences read the stored key under
 * /inspected/new/child.
 */
package com.qualario.assists.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The preferences tool (PrefsInspector): a node renamed in its tree, the way a user edits a label.
 */
public class PrefsInspectorTest
{
	@Test
	public void aRenamedNodeAndItsChildNodesStayUsable() throws Exception
	{
		String root = Files.createTempDirectory("inspector-prefs").toString();
		// These properties only take effect if set before preferences are first used in this JVM.
		System.setProperty("java.util.prefs.userRoot", root);
		System.setProperty("java.util.prefs.systemRoot", root);
		// The system root folder needs its .systemPrefs directory before the preferences code uses
		// it.
		new java.io.File(root, ".systemPrefs").mkdir();
		java.util.prefs.Preferences.userRoot().node("inspected/old/child").put("key", "value");
		// flush writes the node to disk before the inspector reads the tree.
		java.util.prefs.Preferences.userRoot().flush();

		EventQueue.invokeAndWait(() -> {
			PrefsInspector inspector = new PrefsInspector();
			inspector.setVisible(true);
			// The tree must be the view of the scroll pane that is the content pane's first
			// component.
			JTree tree = (JTree) ((JScrollPane) inspector.getContentPane().getComponent(0)).getViewport().getView();
			DefaultMutableTreeNode old = find((DefaultMutableTreeNode) tree.getModel().getRoot(), "old");
			TreePath path = new TreePath(old.getPath());
			tree.setSelectionPath(path);
			tree.startEditingAtPath(path);
			// The point 30 px right and 2 px down of the node's bounds falls on the editor's text
			// field, not the node's icon.
			JTextField editor = (JTextField) javax.swing.SwingUtilities.getDeepestComponentAt(tree, tree.getPathBounds(path).x + 30, tree.getPathBounds(path).y + 2);
			editor.setText("new");
			tree.stopEditing();

			try {
				assertTrue(old.getUserObject() instanceof PrefsInspector.NamedPref);
				assertEquals("new", old.toString());
				PrefsInspector.NamedPref child = (PrefsInspector.NamedPref) ((DefaultMutableTreeNode) old.getChildAt(0)).getUserObject();
				assertEquals("value", child.getPref().get("key", null));
				assertEquals("/inspected/new/child", child.getPref().absolutePath());
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions; assertion errors pass through and
				// reach the caller through invokeAndWait.
				throw new RuntimeException(e);
			} finally {
				inspector.dispose();
			}
		});
	}

	/**
	 * Walks breadth first and returns the first node whose label matches, or null if none does.
	 */
	private static DefaultMutableTreeNode find(DefaultMutableTreeNode top, String name)
	{
		for (Enumeration e = top.breadthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (node.toString().equals(name))
				return node;
		}
		return null;
	}
}
