/*
 * Shows the Java Preferences store as an editable tree in a window and writes each edit back to
 * the store. PrefsModel walks the system and user roots recursively and wraps every Preferences
 * node and every key in a NamedPref: node rows hold the Preferences object and a null value, key
 * rows hold a null Preferences and the key's string value. That split is how updateControls, the
 * renderer and the handlers tell nodes from keys. Button handlers change both the store and the
 * tree nodes, then call nodeStructureChanged so the JTree redraws; renames come through in-place
 * editing and are applied in editingStopped.
 */
package com.qualario.assists.util;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.prefs.BackingStoreException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Registers itself as tree selection listener and cell editor listener, so valueChanged and
 * editingStopped below are called by the tree and its editor.
 */
public class PrefsInspector extends JFrame implements TreeSelectionListener, CellEditorListener {

    private JButton addKeyBtn;
    private JButton addNodeBtn;
    private JPanel buttonPnl;
    private JPanel buttonsPnl;
    private JButton closeBtn;
    private JButton deleteKeyBtn;
    private JButton deleteNodeBtn;
    private JLabel nodeValueLbl;
    /**
     * Shows the selected row's value; updateControls makes it editable only for key rows, and
     * Enter saves its text to the store.
     */
    private JTextArea nodeValueTA;
    private JScrollPane prefsSP;
    private JTree prefsTree;

    /** Creates new form PrefsInspector */
    public PrefsInspector() {
        initComponents();
        System.out.println("READY");
        // The same renderer instance is handed to the editor, so the icon beside a row being
        // edited matches the one drawn for it.
        PrefsTreeCellRenderer renderer = new PrefsTreeCellRenderer();
        prefsTree.setCellRenderer(renderer);
        // The editor places its text field after an icon; this override picks that icon by the
        // same rules PrefsTreeCellRenderer uses, so the field lines up with the drawn text.
        prefsTree.setCellEditor(new DefaultTreeCellEditor(prefsTree, renderer) {
            protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
                if (renderer != null) {
                    if (leaf) {
                        // leaves backed by a Preferences node are drawn with the folder icon
                        if (value instanceof DefaultMutableTreeNode) {
                            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                            if ((node.getUserObject() != null) && (node.getUserObject() instanceof NamedPref)) {
                                NamedPref np = (NamedPref) node.getUserObject();
                                if (np.getPref() != null) {
                                    editingIcon = renderer.getClosedIcon();
                                } else {
                                    editingIcon = renderer.getLeafIcon();
                                }
                            }
                        } else {
                            editingIcon = renderer.getLeafIcon();
                        }
                    } else if (expanded) {
                        editingIcon = renderer.getOpenIcon();
                    } else {
                        editingIcon = renderer.getClosedIcon();
                    }
                    if (editingIcon != null) {
                        // Example: an icon-text gap of 4 and a 16-pixel icon put the field 20
                        // pixels in from the row's start.
                        offset = renderer.getIconTextGap() + editingIcon.getIconWidth();
                    } else {
                        offset = renderer.getIconTextGap();
                    }
                } else {
                    editingIcon = null;
                    offset = 0;
                }
            }
        });
        // Selection changes go to valueChanged, which fills the value area and sets which buttons
        // are enabled.
        prefsTree.addTreeSelectionListener(this);
        TreeCellEditor tce = prefsTree.getCellEditor();
        // The editor set above is a DefaultTreeCellEditor, so this check passes and editingStopped
        // receives rename events.
        if ((tce != null) && (tce instanceof DefaultTreeCellEditor)) {
            DefaultTreeCellEditor dtce = (DefaultTreeCellEditor) tce;
            dtce.addCellEditorListener(this);
        }
    }

    /**
     * Builds the tree in the center and the value area with a button row below it; the four edit
     * buttons start disabled until a selection enables them.
     */
    private void initComponents() {
        prefsSP = new JScrollPane();
        prefsTree = new JTree();
        buttonsPnl = new JPanel();
        nodeValueLbl = new JLabel();
        nodeValueTA = new JTextArea();
        buttonPnl = new JPanel();
        addNodeBtn = new JButton();
        deleteNodeBtn = new JButton();
        addKeyBtn = new JButton();
        deleteKeyBtn = new JButton();
        closeBtn = new JButton();

        setTitle("Preferences Inspector");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        // Editing is on so rows can be renamed in place; editingStopped applies the new name.
        prefsTree.setEditable(true);
        // Creating PrefsModel reads the whole system and user preference trees right away, so its
        // cost grows with the size of the store.
        prefsTree.setModel(new PrefsModel());
        prefsSP.setViewportView(prefsTree);

        getContentPane().add(prefsSP, java.awt.BorderLayout.CENTER);

        buttonsPnl.setLayout(new javax.swing.BoxLayout(buttonsPnl, javax.swing.BoxLayout.Y_AXIS));

        buttonsPnl.setBorder(new javax.swing.border.SoftBevelBorder(0));
        nodeValueLbl.setText("Node Value:");
        buttonsPnl.add(nodeValueLbl);

        nodeValueTA.setEditable(false);
        nodeValueTA.setLineWrap(true);
        nodeValueTA.setRows(4);
        nodeValueTA.setWrapStyleWord(true);
        nodeValueTA.setAlignmentX(0.0F);
        nodeValueTA.setBorder(new javax.swing.border.EtchedBorder());
        nodeValueTA.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                nodeValueTAKeyPressed(evt);
            }
        });

        buttonsPnl.add(nodeValueTA);

        buttonPnl.setAlignmentX(0.0F);
        addNodeBtn.setText("Add Node");
        addNodeBtn.setEnabled(false);
        addNodeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNodeBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(addNodeBtn);

        deleteNodeBtn.setText("Delete Node");
        deleteNodeBtn.setEnabled(false);
        deleteNodeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteNodeBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(deleteNodeBtn);

        addKeyBtn.setText("Add Key");
        addKeyBtn.setEnabled(false);
        addKeyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addKeyBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(addKeyBtn);

        deleteKeyBtn.setText("Delete Key");
        deleteKeyBtn.setEnabled(false);
        deleteKeyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteKeyBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(deleteKeyBtn);

        closeBtn.setText("Close");
        closeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(closeBtn);

        buttonsPnl.add(buttonPnl);

        getContentPane().add(buttonsPnl, java.awt.BorderLayout.SOUTH);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 600 by 400 window: on a 1920 by 1080 screen it sits at x 660, y 340.
        setBounds((screenSize.width-600)/2, (screenSize.height-400)/2, 600, 400);
    }

    /**
     * Removes the selected key row, then removes the key of that name from the parent node's
     * Preferences and syncs. The button is enabled only for key rows, whose parent row is a node.
     * The row stays removed even if sync throws BackingStoreException, which is ignored.
     */
    private void deleteKeyBtnActionPerformed(java.awt.event.ActionEvent evt) {
        TreePath path = prefsTree.getSelectionPath();
        if (path == null) {
            return;
        }
        TreePath parentPath = path.getParentPath();
        // A null parent path means the root row is selected, which has nothing to delete.
        if (parentPath == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node == null) {
            return;
        }
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
        if (parentNode == null) {
            return;
        }
        parentNode.remove(node);
        Object nodeObj = node.getUserObject();
        Object parNodeObj = parentNode.getUserObject();
        // Both the key row and its parent must hold NamedPrefs; otherwise only the tree row is
        // removed.
        if ((nodeObj != null) && (parNodeObj != null) && (nodeObj instanceof NamedPref) && (parNodeObj instanceof NamedPref)) {
            NamedPref nodeNp = (NamedPref) nodeObj;
            NamedPref parNodeNp = (NamedPref) parNodeObj;
            if (parNodeNp.getPref() != null) {
                try {
                    parNodeNp.getPref().remove(nodeNp.getName());
                    parNodeNp.getPref().sync();
                } catch (BackingStoreException bse) {
                }
            }
        }
        ((PrefsModel) prefsTree.getModel()).nodeStructureChanged(parentNode);
    }

    /**
     * Adds a key named NEW NODE with an empty value to the selected node, both in its Preferences
     * and as a child row. If that key already exists, put resets it to the empty string and the
     * tree gains a second row for it.
     */
    private void addKeyBtnActionPerformed(java.awt.event.ActionEvent evt) {
        TreePath path = prefsTree.getSelectionPath();
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node == null) {
            return;
        }
        NamedPref np = getSelectedNamedPref();
        if (np == null) {
            return;
        }
        // Key rows carry no Preferences, so a key can only be added under a node row.
        if (np.getPref() == null) {
            return;
        }
        String newNodeName = "NEW NODE";
        // The empty, non-null value makes updateControls treat the new row as a key.
        NamedPref newNp = new NamedPref(newNodeName, null, "");
        np.getPref().put(newNp.getName(), newNp.getValue());
        node.add(new DefaultMutableTreeNode(newNp));
        try {
            np.getPref().sync();
        } catch (BackingStoreException e) {
        }
        ((PrefsModel) prefsTree.getModel()).nodeStructureChanged(node);
    }

    /**
     * Removes the selected node row and its whole Preferences subtree through removeNode, then
     * selects and expands the parent so the buttons are recomputed for a row that still exists. A
     * BackingStoreException is ignored and the row stays gone.
     */
    private void deleteNodeBtnActionPerformed(java.awt.event.ActionEvent evt) {
        TreePath path = prefsTree.getSelectionPath();
        if (path == null) {
            return;
        }
        TreePath parentPath = path.getParentPath();
        if (parentPath == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node == null) {
            return;
        }
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
        if (parentNode == null) {
            return;
        }
        parentNode.remove(node);
        Object obj = node.getUserObject();
        if (obj instanceof NamedPref) {
            NamedPref np = (NamedPref) obj;
            if (np.getPref() != null) {
                try {
                    np.getPref().removeNode();
                } catch (BackingStoreException bse) {
                }
            }
        }
        ((PrefsModel) prefsTree.getModel()).nodeStructureChanged(parentNode);
        prefsTree.setSelectionPath(parentPath);
        prefsTree.expandPath(parentPath);
    }

    /**
     * Creates a child Preferences node named NEW NODE under the selected node and adds its row.
     * node(name) returns the existing child when one already has that name, and populate then adds
     * that child's keys and children too, so a second press adds another row for the same node.
     */
    private void addNodeBtnActionPerformed(java.awt.event.ActionEvent evt) {
        TreePath path = prefsTree.getSelectionPath();
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        NamedPref np = getSelectedNamedPref();
        if (np == null) {
            return;
        }
        if (np.getPref() == null) {
            return;
        }
        String newNodeName = "NEW NODE";
        java.util.prefs.Preferences newPref = np.getPref().node(newNodeName);
        PrefsModel pm = (PrefsModel) prefsTree.getModel();
        pm.populate(node, newPref, newNodeName);
        try {
            np.getPref().sync();
        } catch (BackingStoreException e) {
        }
        ((PrefsModel) prefsTree.getModel()).nodeStructureChanged(node);
    }

    /**
     * Enter is consumed so no line break enters the text, then the text is saved as the key's
     * value.
     */
    private void nodeValueTAKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.consume();
            updateKeyValue();
        }
    }

    private void closeBtnActionPerformed(java.awt.event.ActionEvent evt) {
        exitForm(null);
    }

    /** Exit the Application */
    private void exitForm(java.awt.event.WindowEvent evt) {
        // System.exit ends the whole JVM, so both the window's close box and the Close button stop
        // the program, not just this window.
        System.exit(0);
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        new PrefsInspector().setVisible(true);
    }

    /**
     * Fills the value area from e.getPath(), the first path whose selection changed, while
     * updateControls reads the tree's current selection. Node rows show an empty area because
     * their value is null; the root row, a String, leaves the text as it was.
     */
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
        if (node == null) {
            return;
        }
        Object obj = node.getUserObject();
        if (obj instanceof NamedPref) {
            NamedPref np = (NamedPref) obj;
            if (np.getValue() != null) {
                nodeValueTA.setText(np.getValue());
            } else {
                nodeValueTA.setText("");
            }
        }
        updateControls();
    }

    /**
     * Key rows (non-null value) allow only Delete Key and editing the value; node rows allow Add
     * Node, Delete Node and Add Key. With no selection everything is cleared and disabled, and the
     * root row, whose user object is a String, leaves the buttons as they were.
     */
    public void updateControls() {
        TreePath path = prefsTree.getSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node == null) {
                return;
            }
            Object obj = node.getUserObject();
            if (obj instanceof NamedPref) {
                NamedPref np = (NamedPref) obj;
                if (np.getValue() != null) {
                    addNodeBtn.setEnabled(false);
                    deleteNodeBtn.setEnabled(false);
                    addKeyBtn.setEnabled(false);
                    deleteKeyBtn.setEnabled(true);
                    nodeValueTA.setEditable(true);
                } else {
                    addNodeBtn.setEnabled(true);
                    deleteNodeBtn.setEnabled(true);
                    addKeyBtn.setEnabled(true);
                    deleteKeyBtn.setEnabled(false);
                    nodeValueTA.setEditable(false);
                }
            }
        } else {
            nodeValueTA.setText("");
            nodeValueTA.setEditable(false);
            addNodeBtn.setEnabled(false);
            deleteNodeBtn.setEnabled(false);
            addKeyBtn.setEnabled(false);
            deleteKeyBtn.setEnabled(false);
        }
    }

    /**
     * Saves the text area into the selected key: the trimmed text becomes the NamedPref's value
     * and is put into the parent node's Preferences under the key's name, then synced. Example:
     * text " 42 " is stored as "42". Nothing is saved when the parent has no Preferences.
     */
    public void updateKeyValue() {
        NamedPref np = getSelectedNamedPref();
        if (np == null) {
            return;
        }
        TreePath path = prefsTree.getSelectionPath();
        if (path == null) {
            return;
        }
        TreePath parentPath = path.getParentPath();
        if (parentPath == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
        if (node == null) {
            return;
        }
        NamedPref parentNp = (NamedPref) node.getUserObject();
        if (parentNp == null) {
            return;
        }
        if (parentNp.getPref() == null) {
            return;
        }
        // The NamedPref is updated before put, so the row keeps the new value even if sync fails
        // afterward.
        np.setValue(nodeValueTA.getText().trim());
        parentNp.getPref().put(np.getName(), np.getValue());
        try {
            parentNp.getPref().sync();
        } catch (BackingStoreException e) {
        }
    }

    /**
     * Returns null when nothing is selected or the selected row is the root, whose user object is
     * a String rather than a NamedPref.
     */
    public NamedPref getSelectedNamedPref() {
        NamedPref namedPref = null;
        TreePath path = prefsTree.getSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node != null) {
                Object obj = node.getUserObject();
                if (obj instanceof NamedPref) {
                    namedPref = (NamedPref) obj;
                }
            }
        }
        return (namedPref);
    }

    public void editingCanceled(ChangeEvent e) {
    }

    /**
     * Applies an in-place rename of the selected row; the editor value is the typed text, and an
     * unchanged name does nothing. A node is copied to a sibling with the new name, the old node
     * is removed, and its NamedPref and all descendant NamedPrefs are repointed; a key's value is
     * written under the new name and the old key removed. A BackingStoreException ends the rename
     * at the step where it occurred.
     */
    public void editingStopped(ChangeEvent e) {
        NamedPref np = getSelectedNamedPref();
        if (np == null) {
            return;
        }
        Object val = prefsTree.getCellEditor().getCellEditorValue();
        if (val instanceof String) {
            try {
                String newNodeName = (String) val;
                if (newNodeName.equals(np.getName())) {
                    return;
                }
                if (np.getPref() != null) {
                    // renaming a node: copy it under the new name, then drop the old one
                    java.util.prefs.Preferences parPref = np.getPref().parent();
                    // The System and User rows wrap root nodes, whose parent is null, so they
                    // cannot be renamed.
                    if (parPref == null) {
                        return;
                    }
                    java.util.prefs.Preferences newPref = parPref.node(newNodeName);
                    Preferences.copyTree(np.getPref(), newPref);
                    // The old path is read before removeNode so descendant paths can be made
                    // relative to it below.
                    String oldPath = np.getPref().absolutePath();
                    np.getPref().removeNode();
                    np.setName(newNodeName);
                    np.setPref(newPref);
                    // the child tree nodes move to the copies of their removed nodes
                    Enumeration kids = ((DefaultMutableTreeNode) prefsTree.getSelectionPath().getLastPathComponent()).breadthFirstEnumeration();
                    while (kids.hasMoreElements()) {
                        NamedPref kid = (NamedPref) ((DefaultMutableTreeNode) kids.nextElement()).getUserObject();
                        // The enumeration starts with the edited row itself, which already points
                        // at newPref; key rows have no Preferences and are skipped.
                        if ((kid != np) && (kid.getPref() != null)) {
                            // Example: old path /a/b and a child at /a/b/c/d give the relative
                            // path c/d, resolved under the renamed node /a/x to /a/x/c/d.
                            kid.setPref(newPref.node(kid.getPref().absolutePath().substring(oldPath.length() + 1)));
                        }
                    }
                    parPref.sync();
                } else {
                    // A key row: its name lives in the parent node's Preferences, so the rename
                    // happens there.
                    TreePath path = prefsTree.getSelectionPath();
                    if (path == null) {
                        return;
                    }
                    TreePath parPath = path.getParentPath();
                    if (parPath == null) {
                        return;
                    }
                    DefaultMutableTreeNode parNode = (DefaultMutableTreeNode) parPath.getLastPathComponent();
                    if (parNode == null) {
                        return;
                    }
                    Object obj = parNode.getUserObject();
                    if (!(obj instanceof NamedPref)) {
                        return;
                    }
                    NamedPref parNp = (NamedPref) obj;
                    if (parNp.getPref() != null) {
                        // The value goes in under the new name before the old key is removed; an
                        // existing key with the new name is overwritten.
                        parNp.getPref().put(newNodeName, np.getValue());
                        parNp.getPref().remove(np.getName());
                        np.setName(newNodeName);
                        parNp.getPref().sync();
                    }
                }
            } catch (BackingStoreException bse) {
                return;
            }
        }
    }

    /**
     * Tree model whose root is a plain String row with the System and User subtrees beneath it.
     */
    public class PrefsModel extends DefaultTreeModel {

        public PrefsModel() {
            super(new DefaultMutableTreeNode("Java Preferences"));
            populate((DefaultMutableTreeNode) getRoot(),
                    java.util.prefs.Preferences.systemRoot(), "System");
            populate((DefaultMutableTreeNode) getRoot(),
                    java.util.prefs.Preferences.userRoot(), "User");
        }

        /**
         * Adds one row for prefsNode under parentNode, then one leaf per key with its current
         * value, then recurses into each child. Root Preferences nodes have an empty name, so
         * defName gives the label, for example "User" for userRoot. A BackingStoreException stops
         * the walk of this node, keeping the rows already added.
         */
        public void populate(DefaultMutableTreeNode parentNode, java.util.prefs.Preferences prefsNode, String defName) {
            String nName = prefsNode.name();
            if ((nName == null) || (nName.length() == 0)) {
                nName = defName;
            }
            NamedPref np = new NamedPref(nName, prefsNode, null);
            DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(np);
            parentNode.add(dmtn);
            try {
                String[] keys = prefsNode.keys();
                for (int i = 0, c = keys.length; i < c; i++) {
                    // The "" default keeps every key row's value non-null, so key rows stay
                    // distinct from node rows even if a key vanishes between keys() and get.
                    String value = prefsNode.get(keys[i], "");
                    np = new NamedPref(keys[i], null, value);
                    dmtn.add(new DefaultMutableTreeNode(np));
                }
                String[] kids = prefsNode.childrenNames();
                for (int i = 0, c = kids.length; i < c; i++) {
                    populate(dmtn, prefsNode.node(kids[i]), "unknown");
                }
            } catch (BackingStoreException e) {
            }
        }

        /** The node keeps its NamedPref, which editingStopped has already renamed. */
        public void valueForPathChanged(TreePath path, Object newValue) {
            // Repaints the row so the name already stored by editingStopped shows through
            // NamedPref.toString; the inherited behaviour would replace the user object with the
            // typed String.
            nodeChanged((DefaultMutableTreeNode) path.getLastPathComponent());
        }
    }

    /**
     * Data of one row: a name plus either a Preferences node with a null value, or a key value
     * with a null Preferences. Fields are mutable so renames and value edits change the row in
     * place.
     */
    public static class NamedPref {

        private String name;
        private java.util.prefs.Preferences pref;
        private String value;

        public NamedPref(String name, java.util.prefs.Preferences pref, String value) {
            this.name = name;
            this.pref = pref;
            this.value = value;
        }

        /**
         * JTree draws this text for the row, and the default editor starts from it.
         */
        public String toString() {
            return(name);
        }

        public String getName() {
            return(name);
        }

        public void setName(String name) {
            this.name = name;
        }

        public java.util.prefs.Preferences getPref() {
            return(pref);
        }

        public void setPref(java.util.prefs.Preferences pref) {
            this.pref = pref;
        }

        public String getValue() {
            return(value);
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Draws a Preferences node that has no keys or children with the closed-folder icon instead of
     * the leaf icon, so it still looks different from a key.
     */
    public class PrefsTreeCellRenderer extends DefaultTreeCellRenderer {

        public PrefsTreeCellRenderer() {
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            Component retValue = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if (leaf && !expanded && (value instanceof DefaultMutableTreeNode)) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                Object obj = node.getUserObject();
                if ((obj != null) && (obj instanceof NamedPref)) {
                    NamedPref np = (NamedPref) obj;
                    if (leaf && (np.getPref() != null) && (retValue instanceof JLabel)) {
                        JLabel lbl = (JLabel) retValue;
                        // closedIcon is the folder icon field inherited from
                        // DefaultTreeCellRenderer.
                        lbl.setIcon(closedIcon);
                    }
                }
            }
            return(retValue);
        }
    }
}
