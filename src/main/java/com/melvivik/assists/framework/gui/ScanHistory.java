/*
 * Shows scan groups in an upper list and the booklets of the selected group in a lower list,
 * leaving the text of each row to subclasses. Both list models read the shared scanGroups and
 * scanBooklets fields, so a caller replaces those fields first and then fires the models' update
 * methods. Selecting a group loads its booklets through a per-group cache of soft references, and
 * reloadData empties that cache before reading the groups again. init also deletes groups older
 * than 30 days along with their booklets, while refresh clears both selections and reloads without
 * deleting anything.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;
import com.melvivik.assists.framework.database.ScanBooklet;
import com.melvivik.assists.framework.database.ScanGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class ScanHistory extends ChildPanel {

    /** Creates new form ScanHistory */
    public ScanHistory() {
        initComponents();
        
        scanGroups = new ArrayList();
        scanBooklets = new ArrayList();
        bookletCache = new ScanBookletCache();
    }
    
    /**
     * Subclasses supply the text for each group row; it is only called for real groups, never for
     * the placeholder row shown when there are none.
     */
    protected abstract String getScanGroupLabel(ScanGroup scanGroup);
    
    protected abstract String getScanBookletLabel(ScanBooklet scanBooklet);
    
    private void initComponents() {
        groupPanel = new JPanel();
        groupsSP = new JScrollPane();
        groupsList = new JList();
        testPanel = new JPanel();
        testsSP = new JScrollPane();
        testsList = new JList();
        spacerPanel = new JPanel();

        setLayout(new BorderLayout());

        groupPanel.setLayout(new BorderLayout());

        groupPanel.setBorder(new TitledBorder(new EtchedBorder(), "Scan Groups", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), Color.BLACK));
        // The group model reports one placeholder row when there are no groups, so this list
        // always has at least one entry.
        groupsList.setModel(new ScanGroupListModel());
        groupsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groupsList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                groupsListSelectionChanged(evt);
            }
        });

        groupsSP.setViewportView(groupsList);

        groupPanel.add(groupsSP, BorderLayout.CENTER);

        add(groupPanel, BorderLayout.NORTH);

        testPanel.setLayout(new BorderLayout());

        testPanel.setBorder(new TitledBorder(new EtchedBorder(), "Test Records", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), Color.BLACK));
        testsList.setModel(new ScanBookletListModel());
        testsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        testsSP.setViewportView(testsList);

        testPanel.add(testsSP, BorderLayout.CENTER);

        add(testPanel, BorderLayout.CENTER);

        spacerPanel.setPreferredSize(new Dimension(100, 50));
        add(spacerPanel, BorderLayout.SOUTH);

    }

    /**
     * Maps the selected row back to scanGroups by index; index -1 (selection cleared) and the
     * placeholder row (index 0 while scanGroups is empty) both give an empty booklet list instead
     * of a lookup.
     */
    private void groupsListSelectionChanged(ListSelectionEvent evt) {
        int index = groupsList.getSelectedIndex();
        if((index == -1 || scanGroups.size() == 0)){
            scanBooklets = new ArrayList();
        } else {
            ScanGroup selectedGroup = (ScanGroup)scanGroups.get(index);
            try {
                scanBooklets = bookletCache.getScanBooklets(Application.instance.database.getConnection(), selectedGroup.getID());
            } catch(SQLException ex) {
                // On a database error the booklet list is emptied, so the lower list never keeps
                // showing the previous group's booklets, and the error goes to the shared handler
                // with code 312.
                scanBooklets = new ArrayList();
                com.qualario.assists.error.Error.handleError(312, "ScanHistory.groupsListSelectionChanged:", ex);
            }
        }
        
        // Runs on every path, including the error path, so the booklet list always redraws from
        // the new scanBooklets.
        updateBooklets();
    }

    /**
     * Clearing the group selection fires the selection listener with index -1, which also empties
     * scanBooklets.
     */
    protected void reset() {
        testsList.clearSelection();
        groupsList.clearSelection();
    }
    
    public void init() {
        // clear scans older than 30 days
        reloadData(true);
        updateGroups();
        updateBooklets();
    }
    
    /**
     * Unlike init, passes false so no old groups are deleted; the selections are cleared first
     * because after the reload the same row index may refer to a different group.
     */
    public void refresh() {
        reset();
        reloadData(false);
        updateGroups();
        updateBooklets();
    }
    
    protected void reloadData(boolean clean) {
        Connection connection = Application.instance.database.getConnection();
        try {
            // The cache is emptied before the groups are read, so booklets come fresh from the
            // database rather than from an earlier load.
            bookletCache.empty();
            scanGroups = ScanGroup.getScanGroups(connection, true);
            if(clean){
                // Thirty days in milliseconds is 1000*60*60*24*30 = 2,592,000,000, above the int
                // maximum of 2,147,483,647, so the long literal 1000l keeps the product from
                // overflowing.
                Date cutoff = new Date(System.currentTimeMillis() - (1000l * 60 * 60 * 24 * 30));
                ListIterator it = scanGroups.listIterator();
                while(it.hasNext()) {
                    ScanGroup group = (ScanGroup)it.next();
                    if(group.getTimeStamp().before(cutoff)) {
                        // Each booklet of the old group is deleted before the group itself, and
                        // it.remove() then drops the group from scanGroups so the list model no
                        // longer shows it.
                        List booklets = bookletCache.getScanBooklets(connection, group.getID());
                        Iterator it2 = booklets.iterator();
                        while(it2.hasNext()) {
                            ((ScanBooklet)it2.next()).delete(connection);
                        }
                        group.delete(connection);
                        it.remove();
                    }
                }
            }
        } catch(SQLException ex) {
            com.qualario.assists.error.Error.handleError(312, "ScanHistory.init:", ex);
        }
    }
    
    protected void updateGroups() {
        ((ScanGroupListModel)groupsList.getModel()).update();
    }
    
    protected void updateBooklets() {
        ((ScanBookletListModel)testsList.getModel()).update();
    }

    private class ScanGroupListModel extends AbstractListModel {
        public Object getElementAt(int index) {
            // Rows outside 0 to getSize()-1 return null; with no groups, row 0 is the placeholder
            // message.
            if(index >= 0 && index < getSize()) {
                if(scanGroups == null || scanGroups.size() == 0) {
                    return "There are no processed scan groups.";
                }
                ScanGroup group = (ScanGroup)scanGroups.get(index);
                return getScanGroupLabel(group);
            } else {
                return null;
            }
        }

        public int getSize() {
            if(scanGroups == null || scanGroups.size() == 0) {
                return 1;
            } else {
                return scanGroups.size();
            }
        }
        
        public void update() {
            fireContentsChanged(this, 0, getSize());
        }
    }
    
    private class ScanBookletListModel extends AbstractListModel{
        public Object getElementAt(int index) {
            if(index >= 0 && index < getSize()) {
                ScanBooklet booklet = (ScanBooklet)scanBooklets.get(index);
                return getScanBookletLabel(booklet);
            } else {
                return null;
            }
        }

        public int getSize() {
            if(scanBooklets == null) {
                return 0;
            } else {
                return scanBooklets.size();
            }
        }
        
        public void update() {
            fireContentsChanged(this, 0, getSize());
        }
    }
    
    /**
     * Holds booklet lists per group ID behind soft references, so the garbage collector may drop a
     * list under memory pressure and the next request for that group reloads it from the database.
     */
    private class ScanBookletCache {
        private final Map cache = new HashMap();
        
        public ScanBookletCache() {
        }
        
        public List getScanBooklets(Connection connection, int groupID) throws SQLException {
            // A missing entry and a reference that has been collected both fall through to a fresh
            // load.
            SoftReference ref = (SoftReference)cache.get(new Integer(groupID));
            if(ref != null) {
                List booklets = (List)ref.get();
                if(booklets != null) {
                    return booklets;
                }
            }
            
            // load
            List booklets = ScanBooklet.getScanBookletsByGroupID(connection, groupID, true);
            // A null result is not stored, so that group is queried again on the next request.
            if(booklets != null) {
                cache.put(new Integer(groupID), new SoftReference(booklets));
            }
            
            return booklets;
        }
        
        public void clearRef(int groupID) {
            SoftReference ref = (SoftReference)cache.remove(new Integer(groupID));
            if(ref != null) {
                ref.clear();
            }
        }
        
        /**
         * Entries are removed through the key iterator, which avoids the
         * ConcurrentModificationException that removing through the map while iterating would
         * cause.
         */
        public void empty() {
            Iterator it = cache.keySet().iterator();
            while(it.hasNext()) {
                Integer groupID = (Integer)it.next();
                
                SoftReference ref = (SoftReference)cache.get(groupID);
                if(ref != null) {
                    ref.clear();
                }
                it.remove();
            }
        }
    }

    private List scanGroups;
    private List scanBooklets;
    private ScanBookletCache bookletCache;
    private JPanel groupPanel;
    private JList groupsList;
    private JScrollPane groupsSP;
    private JPanel spacerPanel;
    private JPanel testPanel;
    private JList testsList;
    private JScrollPane testsSP;
}
