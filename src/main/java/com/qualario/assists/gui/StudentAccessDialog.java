package com.qualario.assists.gui;

import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.database.UserDataAdmin;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

public class StudentAccessDialog extends JDialog {

    public StudentAccessDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // initComponents sets the title first; only then can the nomenclature be applied to it.
        setTitle(Application.instance.fixStudentNomenclature(getTitle()));
        
        // Must run after initComponents, which creates userTree.
        buildUserTree();
        
        // make the control buttons the same size
        ButtonUtility.setButtonSizesTheSame(buttonPnl);
    }

    protected void buildUserTree() {
        // Build a hashtable that has the user ID as the key and the student count (x) and admin/owner count (y) as the data
        User[] users = User.getUsers(Application.instance.database.getConnection(), Application.instance.getDefaultProductId());
        Hashtable userHT = new Hashtable();
        for (int i=0; i<users.length; i++) {
            // Admin-level users get no count entry and no tree node.
            if (! users[i].isAdminLevel()) {
                userHT.put(new Integer(users[i].getId()), new Point(0,0));
            }
        }

        // Build a StringBuffer list of the students
        StringBuffer ssSb = new StringBuffer();
        for (int i=0; i<Application.instance.getNumSelectedStudents(); i++) {
            if (ssSb.length()>0) {
                ssSb.append(',');
            }

            ssSb.append(Application.instance.getSelectedStudent(i).getId());
        }
        // Remember the students in a simple string
        selectedStudentList = ssSb.toString();
        // release the stuff used to create it
        ssSb = null;
        
        // get the student counts from the database
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = Application.instance.database.createStatement();
            rs = stmt.executeQuery("SELECT USER_ID,COUNT(STUDENT_ID) FROM STUDENT_USER_DATA WHERE STUDENT_ID IN ("+selectedStudentList+") GROUP BY USER_ID");
            while (rs.next()) {
                Integer userIdObj = new Integer(rs.getInt(1));
                int stuCount = rs.getInt(2);
                Point p = (Point)userHT.get(userIdObj);
                // Rows for users missing from the table, such as admin-level users, are ignored.
                if (p != null) {
                    p.x = stuCount;
                    userHT.put(userIdObj,p);
                }
            }
            rs.close();
        }
        catch(SQLException sqlEx) {
            // On failure the student counts stay 0, so boxes start from the admin/owner counts
            // alone, and Save is disabled so those boxes cannot change stored access.
            System.err.println("StudentAccessDialog.buildUserTree: SQLException, message="+sqlEx.getMessage()+", error code="+sqlEx.getErrorCode()+", sql state="+sqlEx.getSQLState());
            saveBtn.setEnabled(false);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch(SQLException closeEx) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException closeEx) {
            }
        }

        // get admin/owner counts for the students
        Point[] adminCounts = Application.instance.getSelectedStudentAdminOwnerCounts();
        for (int i=0; i<adminCounts.length; i++) {
            // Each point carries the user id in x and that user's admin/owner count in y.
            Integer userIdObj = new Integer(adminCounts[i].x);
            int adminCount = adminCounts[i].y;
            Point p = (Point)userHT.get(userIdObj);
            if (p != null) {
                p.y = adminCount;
                userHT.put(userIdObj,p);
            }
        }

        User user = null;
        for (int userIdx=0; userIdx<users.length; userIdx++) {
            user = users[userIdx];
            if (! user.isAdminLevel()) {
                addUserToTree(user, userHT);
            }
        }
        
        userTree.setModel(treeModel);
        userTree.setCellRenderer(new TriStateRenderer());
        // The editor is given the same renderer so editing and display use one component.
        userTree.setCellEditor(new TriStateEditor(userTree,(TriStateRenderer)userTree.getCellRenderer()));
        userTree.setEditable(true);
    }

    protected void addUserToTree(User user, Hashtable userHT) {
        UserNode newUserNode = new UserNode(user, userHT);
        
        int newUserId = user.getId();
        int newSupervisorId = user.getSupervisorId();
        String newUserName = user.getName();
        // first see if any of the root's children should be our children
        // (this can happen if we're added after one of our subordinates)
        int numChildren = rootNode.getChildCount();
        // Walks backwards because removeFromParent shrinks the root's child list, so lower indices
        // stay valid while later ones are removed.
        for (int i=numChildren-1; i>=0; i--) {
            UserNode userNode = (UserNode)rootNode.getChildAt(i);
            if (userNode.getUser().getSupervisorId() == newUserId) {
                userNode.removeFromParent();
                // now insert it into the list of this child's siblings
                // first find a place to insert it
                for (int j=0; j<newUserNode.getChildCount(); j++) {
                    UserNode testNode = (UserNode)newUserNode.getChildAt(j);
                    // Siblings are kept in name order by String.compareTo, which is
                    // case-sensitive, so uppercase names sort before lowercase ones.
                    if (userNode.getUser().getName().compareTo(testNode.getUser().getName())<0) {
                        newUserNode.insert(userNode,j);
                        break;
                    }
                }
                // if it wasn't added, just add it at the end
                if (userNode.getParent() == null) {
                    newUserNode.add(userNode);
                }
            }
        }
        
        // now look for the parent and add it to the parent of the new node,
        // OR just add it to the root if there is no parent
        Enumeration nodeEnum = rootNode.breadthFirstEnumeration();
        // skip over the root node
        nodeEnum.nextElement();
        // Searches the whole tree breadth-first, not just the root's children, because the
        // supervisor may already sit deep under someone else. The new node is not in the tree yet,
        // so it cannot match itself.
        while (nodeEnum.hasMoreElements()) {
            UserNode userNode = (UserNode)nodeEnum.nextElement();
            if (userNode.getUser().getId() == newSupervisorId) {
                // found the supervisor; insert the new node alphabetically
                // into the list of this parent's children.
                // Subordinates that were waiting on the root have already been
                // moved under the new node above.
                
                // first look for our place
                for (int i=0; i<userNode.getChildCount(); i++) {
                    UserNode childNode = (UserNode)userNode.getChildAt(i);
                    String childName = childNode.getUser().getName();
                    if (newUserName.compareTo(childName)<0) {
                        // here is the spot
                        userNode.insert(newUserNode,i);
                        break;
                    }
                }
                // if it's not added yet, just add it at the end
                if (newUserNode.getParent() == null) {
                    userNode.add(newUserNode);
                }
                break;
            }
        }
        
        // No supervisor in the tree yet, or an admin-level supervisor who is never added, leaves
        // the node on the root. If the supervisor is added later, the first loop moves this node
        // under it.
        if (newUserNode.getParent() == null) {
            // the supervisor is not in the tree, so add this node
            // alphabetically to the root
            for (int i=0; i<rootNode.getChildCount(); i++) {
                UserNode childNode = (UserNode)rootNode.getChildAt(i);
                String childName = childNode.getUser().getName();
                if (newUserName.compareTo(childName)<0) {
                    // here is the spot
                    rootNode.insert(newUserNode,i);
                    break;
                }
            }

            // if it's not added yet, just add it at the end
            if (newUserNode.getParent() == null) {
                rootNode.add(newUserNode);
            }
            return;
        }
    }

    protected class UserCheckBox extends TristateCheckBox {
        User user;
        
        public UserCheckBox(User user) {
            super(user.getName(), NOT_SELECTED);
            this.user = user;
        }
        
        public UserCheckBox(User user, State initialState, State[] allowedStates) {
            super(user.getName(), initialState, allowedStates);
            this.user = user;
        }
        
        public User getUser() {
            return user;
        }
    }

    protected class UserNode extends DefaultMutableTreeNode {
        public UserNode(User user, Hashtable userHT) {
            Integer userIntObj = new Integer(user.getId());
            Point p = (Point)userHT.get(userIntObj);
            if (p == null) {
                p = new Point(0,0);
            }
            // to set things up we need to know the student counts (p.x) AND the admin/owner counts (p.y)
            // the student counts are applied first, then the admin/owner count may adjust the result
            // initially we assume nothing
            TristateCheckBox.State initialState = TristateCheckBox.NOT_SELECTED;
            // check the students if all of them, then we are SELECTED, if partial then PARTIAL_SELECTED
            if (p.x == Application.instance.getNumSelectedStudents()) {
                // we have all of them as students
                initialState = TristateCheckBox.SELECTED;
            }
            else if (p.x > 0) {
                // we have some of them as students
                initialState = TristateCheckBox.PARTIAL_SELECTED;
            }
            // if p.y > 0, a NOT_SELECTED state jumps to PARTIAL_SELECTED; SELECTED and
            // PARTIAL_SELECTED are left as they are
            TristateCheckBox.State[] allowedStates = null;
            // Example: p.x of 0 and p.y of 2 give PARTIAL_SELECTED, and the box can only move
            // between PARTIAL_SELECTED and SELECTED.
            if (p.y > 0) {
                // we have at least one admin/owner
                if (initialState == TristateCheckBox.NOT_SELECTED) {
                    initialState = TristateCheckBox.PARTIAL_SELECTED;
                }
                // as long as there is at least one admin/owner, the box cannot be
                // set back to NOT_SELECTED
                allowedStates = new TristateCheckBox.State[] {TristateCheckBox.PARTIAL_SELECTED,TristateCheckBox.SELECTED};
            }
            else {
                // there are no admin/owners, so we can't enable the partial selected state
                allowedStates = new TristateCheckBox.State[] {TristateCheckBox.NOT_SELECTED,TristateCheckBox.SELECTED};
            }
            
            UserCheckBox ucb = new UserCheckBox(user, initialState, allowedStates);
            // Non-opaque so the tree's own background shows behind the check box.
            ucb.setOpaque(false);
            setUserObject(ucb);
        }
        
        public User getUser() {
            return ((UserCheckBox)getUserObject()).getUser();
        }
    }
    
    public final class TriStateRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            // The node's check box is returned as the renderer itself, so the same component also
            // serves as the editor and holds the state Save reads.
            if (userObject instanceof JComponent) {
                return(JComponent)userObject;
            } else {
                return super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
            }
        }
    }
    
    public final class TriStateEditor extends DefaultTreeCellEditor {
        public TriStateEditor(JTree tree, DefaultTreeCellRenderer renderer) {
            super(tree,renderer);
        }
        
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            
            if (userObject instanceof JCheckBox) {
                return(Component)userObject;
            } else {
                return super.getTreeCellEditorComponent(tree,value,isSelected,expanded,leaf,row);
            }
        }
        
        /**
         * Always true, so a single click starts editing and toggles the box instead of waiting for
         * the default edit gesture.
         */
        protected boolean canEditImmediately(EventObject event) {
            return true;
        }
    }
    
    // -----------------------------------------------------------------------
    /** The tree root node. */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    /** The tree model. */
    private DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    /** Maintain the list of selected students as a simple comma delimited string. */
    private String selectedStudentList;
    /** The button panel. */
    private JPanel buttonPnl;
    /** The 'Cancel' button. */
    private JButton cancelBtn;
    /** The center splitpane that holds the user tree and the info editor pane. */
    private JSplitPane centerSP;
    /** The editor pane that displays the instructions. */
    private JEditorPane infoEP;
    /** The scrollpane that allows the viewing of long instructions. */
    private JScrollPane infoSP;
    /** The 'Save' button. */
    private JButton saveBtn;
    /** The scrollpane that allows the viewing of long user lists. */
    private JScrollPane userSP;
    /** The user tree. */
    private JTree userTree;
    
    
    /** Method to initialize GUI-builder components. */
    private void initComponents() {
        centerSP = new JSplitPane();
        userSP = new JScrollPane();
        userTree = new JTree();
        infoSP = new JScrollPane();
        infoEP = new JEditorPane();
        buttonPnl = new JPanel();
        cancelBtn = new JButton();
        saveBtn = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Assign Student Access");
        setFont(Application.getFont("font_field"));
        setModal(true);
        centerSP.setDividerLocation(200);
        userTree.setRootVisible(false);
        userTree.setShowsRootHandles(true);
        userSP.setViewportView(userTree);

        centerSP.setLeftComponent(userSP);

        infoEP.setEditable(false);
        BufferedReader br = null;
        try {
            java.net.URL url = getClass().getResource("/com/qualario/assists/gui/help/student_access_dialog.html");
            br = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuffer buff = new StringBuffer(2048);
            String txt = br.readLine();
            while (txt != null) {
                buff.append(txt).append('\n');
                txt = br.readLine();
            }
            txt = buff.toString();
            // since ASSISTS supports both students and patients, we need to customize the help text
            txt = Application.instance.fixStudentNomenclature(txt);
            // show the information to the user
            infoEP.setContentType("text/html");
            infoEP.setText(txt);
        }
        catch(Exception e) {
            // A missing resource or read error is only logged; the dialog still opens with an
            // empty info pane.
            System.err.println("StudentAccessDialog: help.html error="+e);
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch(Exception closeEx) {
                }
            }
        }

        infoSP.setViewportView(infoEP);

        centerSP.setRightComponent(infoSP);

        getContentPane().add(centerSP, BorderLayout.CENTER);

        buttonPnl.setLayout(new BoxLayout(buttonPnl,BoxLayout.X_AXIS));

        cancelBtn.setText("Cancel");
        buttonPnl.add(Box.createHorizontalGlue());
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(cancelBtn);

        saveBtn.setText("Save");
        saveBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveBtnActionPerformed(evt);
            }
        });

        buttonPnl.add(saveBtn);

        getContentPane().add(buttonPnl, BorderLayout.SOUTH);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 500 by 318 dialog on the screen.
        setBounds((screenSize.width-500)/2, (screenSize.height-318)/2, 500, 318);
    }
    
    /** Handler called when the 'Cancel' button event is triggered. */
    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Only hides the dialog; nothing is written to the database.
        setVisible(false);
    }
    
    /** Handler called when the 'Save' button event is triggered. */
    private void saveBtnActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Enumeration nodeEnum = rootNode.breadthFirstEnumeration();
            // skip over the root node
            nodeEnum.nextElement();
            while (nodeEnum.hasMoreElements()) {
                UserNode userNode = (UserNode)nodeEnum.nextElement();
                UserCheckBox checkBox = (UserCheckBox)userNode.getUserObject();
                User user = checkBox.getUser();
                
                TristateCheckBox.State newState = checkBox.getState();
                // PARTIAL_SELECTED means mixed access, so this user is left exactly as stored.
                if (newState == TristateCheckBox.PARTIAL_SELECTED) {
                    // we want to keep this the way it was, so don't assign or unassign
                    // any students
                    continue;
                }
                
                boolean grant = false;
                
                if (newState == TristateCheckBox.SELECTED) {
                    grant = true;
                }
                // Grants or revokes access for every selected student in one call.
                user.setStudentAccess(selectedStudentList, grant, Application.instance.database.getConnection());
                
                // may need to change the admin/owner setting
                if (newState != TristateCheckBox.PARTIAL_SELECTED) {
                    String[] studentIds = selectedStudentList.split(",");
                    for (int i=0; i<studentIds.length; i++) {
                        // The list holds only the int ids joined in buildUserTree, so each piece
                        // parses back to an int.
                        int studentIdInt = Integer.parseInt(studentIds[i]);
                        Vector adminIds = Student.getStudentsAdminIds(Application.instance.database.getConnection(), studentIdInt + "");
                        for (int j=0; j<adminIds.size(); j++) {
                            int adminId = ((Integer)adminIds.get(j)).intValue();
                            if (newState == TristateCheckBox.SELECTED) {
                                // SELECTED records one row per admin per selected student for this
                                // user.
                                UserDataAdmin.save(Application.instance.database.getConnection(), user.getId(), Application.instance.getDefaultProductId(), adminId, studentIdInt);
                            }
                            else if (newState == TristateCheckBox.NOT_SELECTED) {
                                // NOT_SELECTED removes rows by user, product and admin; no student
                                // id is passed.
                                UserDataAdmin.delete(Application.instance.database.getConnection(), user.getId(), Application.instance.getDefaultProductId(), adminId);
                            }
                        }
                    }
                }
            }
        }
        catch (SQLException sqlEx) {
            // Any SQLException stops the loop, and nodes already handled keep their changes. The
            // dialog then closes anyway.
            com.qualario.assists.error.Error.handleError(314,"StudentAccessDialog.saveBtnActionPerformed", sqlEx);
        }
        
        // done
        setVisible(false);
    }

}
