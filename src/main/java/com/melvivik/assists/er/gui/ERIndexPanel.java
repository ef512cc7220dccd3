package com.melvivik.assists.er.gui;

import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.er.database.ERIndex;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Panel listing the current user's saved ER indexes.
 */
public class ERIndexPanel extends ChildPanel {

    /**
     * Stays null until the first initTable call. getTable depends on it.
     */
    private GenericTableModel tableModel = null;
    private JPanel buttonPnl;
    private JButton deleteBtn;
    private JTable indexTable;
    private JButton openBtn;
    private JLabel quickFindLbl;
    private JPanel quickFindPnl;
    private JTextField quickFindTF;
    private JComboBox searchByCB;
    private JLabel searchByLbl;
    private JPanel tablePnl;
    private JScrollPane tableSP;
    private JLabel titleLbl;
    private JPanel titlePnl;

    /**
     * Creates new ERIndexPanel
     */
    public ERIndexPanel() {
        // initComponents must run first, since init sizes the buttons in buttonPnl and
        // updateControls(null) disables openBtn and deleteBtn.
        initComponents();
        init();
        updateControls();
    }

    /**
     * Leaves both buttons disabled until a row is selected.
     */
    @Override
    public void init() {
        // size all the buttons the same size
        ButtonUtility.setButtonSizesTheSame(buttonPnl);

        // default to having the buttons disabled
        updateControls(null);
    }

    /**
     * Updates control state for index panel
     *
     * @param evt The ListSelectionEvent.
     */
    public void updateControls(ListSelectionEvent evt) {
        // only enable the 'Open', 'Delete' butons and show_indx if a row is selected
        boolean enableButtons = false;
        // A null event always leaves the buttons disabled, which is how init and the constructor
        // start the panel with nothing enabled. A non-null event enables them only once the
        // selection has settled and at least one row is selected. In that case the preview is
        // loaded right here, on the calling thread, before the buttons change.
        if (evt != null && !evt.getValueIsAdjusting() && getTable().getSelectedRowCount() > 0) {
            enableButtons = true;

            // show the selected index
            previewIndex();
        }

        // Enable / Disable buttons
        setEnabledAllButtons(enableButtons);
    }

    /**
     * The first call builds the model on indexTable. Later calls, such as the one after a delete,
     * reload the rows into the existing model. The listener registration comes after this step
     * because getTable needs the model.
     */
    public void initTable() {
        if (getTableModel() == null) {
            tableModel = new IndexTableModel(indexTable);
            addListSelectionListener();
        } else {
            getTableModel().updateData();
        }

        // Only admin-level users see the Delete button. For everyone else it is hidden, even
        // though setEnabledAllButtons still toggles it.
        if (getApplication().getUser().isAdminLevel()) {
            deleteBtn.setVisible(true);
        } else {
            deleteBtn.setVisible(false);
        }
    }

    /**
     * Enable/Disable buttons
     *
     * @param b enableButtons
     */
    private void setEnabledAllButtons(boolean b) {
        openBtn.setEnabled(b);
        // Both buttons always share one enabled state.
        deleteBtn.setEnabled(b);
    }

    /**
     * After selecting a row in the table show the user selections/folder tree
     * and index commments if applicable
     */
    private synchronized void previewIndexController() {
        Thread previewThread = null;

        /* Preview the selected user selection/folder tree and index comments if applicable. */
        Runnable displayRunnable = new Runnable() {
            public void run() {
                try {
                    ERIndex erIndex = (ERIndex) getTableModel().getObject(getTable().getSelectedRow());

                    // get the Erselection panel from the index's application
                    SelectionPanel selPnl = erIndex.getApplication().getERSelectionPanel();

                    // Fill the tree with the selected index
                    selPnl.setIndexTree(erIndex.getId());
                    // Display the index comments
                    selPnl.setIndexComments(erIndex.getComments());

                    getApplication().hideWaitCursor();
                    getApplication().hideIndeterminateProgress();

                    // Clear the worker thread.
                    getApplication().workerThread = null;
                } finally {
                    // Force the application to update the controls.
                    getApplication().updateControls(true);
                    getTable().setEnabled(true);
                }
            }
        };

        // Disable controls while the index loads.
        getApplication().updateControls(false);

        // Display progress.
        getApplication().displayIndeterminateProgress("Loading Index...");

        // Force the wait cursor.
        getApplication().showWaitCursor();

        // disable table for now
        getTable().setEnabled(false);


        // Start worker thread.
        previewThread = new Thread(displayRunnable);
        previewThread.setPriority(Thread.MAX_PRIORITY);
        previewThread.start();
    }

    private void previewIndex() {

        //Disable controls while the index loads.
        getApplication().updateControls(false);

        // Force the wait cursor.
        getApplication().showWaitCursor();

        // Only reached from updateControls after a selection is confirmed, so the selected row is
        // never -1 here.
        ERIndex erIndex = (ERIndex) getTableModel().getObject(getTable().getSelectedRow());

        // get the Erselection panel from the index's application
        SelectionPanel selPnl = erIndex.getApplication().getERSelectionPanel();

        // Fill the tree with the selected index
        selPnl.setIndexTree(erIndex.getId());
        // Display the index comments
        selPnl.setIndexComments(erIndex.getComments());

        getApplication().hideWaitCursor();

        //Force the application to update the controls.
        getApplication().updateControls(true);
    }

    /**
     * Add a ListSelectionListener.
     */
    private void addListSelectionListener() {
        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent evt) {
                // When the selection settles, selected or cleared.
                if (!evt.getValueIsAdjusting()) {
                    updateControls(evt);
                }
            }
        });
    }

    public GenericTableModel getTableModel() {
        return tableModel;
    }

    /**
     * Throws a NullPointerException until initTable has built the model, because the table is
     * reached through the model and not through the indexTable field. Every caller that needs the
     * table must run after initTable.
     */
    public synchronized JTable getTable() {
        return getTableModel().getTable();
    }

    @Override
    public void reset() {
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        titlePnl = new JPanel();
        titleLbl = new JLabel();
        quickFindPnl = new JPanel();
        searchByLbl = new JLabel();
        searchByCB = new JComboBox<>();
        quickFindLbl = new JLabel();
        quickFindTF = new JTextField();
        tablePnl = new JPanel();
        tableSP = new JScrollPane();
        indexTable = new JTable();
        buttonPnl = new JPanel();
        openBtn = new JButton();
        deleteBtn = new JButton();

        setBackground(Application.getColor("color_pnl"));
        setName("user_selections_pnl"); // NOI18N
        setLayout(new GridBagLayout());

        // These panels are set non-opaque, so their background colors are not painted.
        titlePnl.setBackground(new Color(255, 255, 51));
        titlePnl.setMinimumSize(new Dimension(530, 32));
        titlePnl.setOpaque(false);
        titlePnl.setPreferredSize(new Dimension(530, 32));
        titlePnl.setLayout(new GridBagLayout());

        titleLbl.setFont(Application.getFont("font_h20")); // NOI18N
        titleLbl.setForeground(Application.getColor("color_h1")); // NOI18N
        titleLbl.setMaximumSize(new Dimension(206, 14));
        titleLbl.setMinimumSize(new Dimension(206, 14));
        titleLbl.setPreferredSize(new Dimension(206, 14));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 46;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 10, 8, 439);
        titlePnl.add(titleLbl, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 248;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        add(titlePnl, gridBagConstraints);

        quickFindPnl.setBackground(new Color(255, 255, 255));
        quickFindPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Search", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 0))); // NOI18N
        quickFindPnl.setAlignmentY(0.0F);
        quickFindPnl.setMaximumSize(new Dimension(10000, 80));
        quickFindPnl.setMinimumSize(new Dimension(282, 29));
        quickFindPnl.setOpaque(false);
        quickFindPnl.setPreferredSize(new Dimension(522, 29));
        quickFindPnl.setLayout(new GridBagLayout());

        searchByLbl.setFont(Application.getFont("font_plain_11")); // NOI18N
        searchByLbl.setText("Search by:"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        quickFindPnl.add(searchByLbl, gridBagConstraints);

        searchByCB.setBackground(new Color(253, 253, 245));
        searchByCB.setFont(Application.getFont("font_plain_11")); // NOI18N
        // The order of these choices is the column index passed to the table filter.
        searchByCB.setModel(new DefaultComboBoxModel<>(new String[] { "Name","Test Date","Index Save Date" }));
        searchByCB.setMaximumSize(new Dimension(200, 32767));
        searchByCB.setOpaque(false);
        searchByCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchByCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 8);
        quickFindPnl.add(searchByCB, gridBagConstraints);

        quickFindLbl.setFont(Application.getFont("font_plain_11")); // NOI18N
        quickFindLbl.setText("Quick find:"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        quickFindPnl.add(quickFindLbl, gridBagConstraints);

        // Twenty columns sets the field's preferred width, not a limit on how much text it
        // accepts.
        quickFindTF.setColumns(20);
        quickFindTF.setFont(Application.getFont("font_plain_11")); // NOI18N
        quickFindTF.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                quickFindTFKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 8);
        quickFindPnl.add(quickFindTF, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 248;
        gridBagConstraints.ipady = 31;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        add(quickFindPnl, gridBagConstraints);

        tablePnl.setBackground(new Color(102, 255, 51));
        tablePnl.setOpaque(false);
        tablePnl.setPreferredSize(new Dimension(958, 715));
        tablePnl.setLayout(new GridBagLayout());

        // Columns are not rebuilt from this placeholder model. The empty model stands until
        // initTable hands this table to IndexTableModel.
        indexTable.setAutoCreateColumnsFromModel(false);
        indexTable.setModel(new DefaultTableModel(
            new Object[][] {
                
            },
            new String [] {
                
            }
        ));

        // Double click opens the index
        indexTable.addMouseListener(new MouseAdapter() {
            // Every click comes here, but only a double click or more opens the index.
            public void mouseClicked(MouseEvent evt) {
                indexTableMouseClicked(evt);
            }
        });

        tableSP.setViewportView(indexTable);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 497;
        gridBagConstraints.ipady = 293;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 8, 7);
        tablePnl.add(tableSP, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 529;
        gridBagConstraints.ipady = 329;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        add(tablePnl, gridBagConstraints);

        buttonPnl.setBackground(new Color(255, 51, 102));
        buttonPnl.setOpaque(false);
        buttonPnl.setLayout(new GridBagLayout());

        openBtn.setText("Open"); // NOI18N
        openBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPnl.add(openBtn, gridBagConstraints);

        deleteBtn.setText("Delete"); // NOI18N
        deleteBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPnl.add(deleteBtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 248;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 2, 0, 0);
        add(buttonPnl, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Open the selected user selections or folder tree.
     */
    private void openIndexController() {
        Thread openThread = null;

        // The selected row is read when Open is pressed, not when the worker runs.
        final ERIndex erIndex = (ERIndex) getTableModel().getObject(getTable().getSelectedRow());

        // Opens the selected user selections or folder tree.
        Runnable displayRunnable = new Runnable() {

            // Runs on the new worker thread, not on the event dispatch thread.
            public void run() {
                try {
                    final SelectionPanel selPnl = getApplication().getERSelectionPanel();
                    selPnl.setTree(erIndex.getId());

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            selPnl.displayHomePanel();
                        }
                    });
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            getApplication().hideWaitCursor();
                            getApplication().hideIndeterminateProgress();
                            // Force the application to update the controls.
                            getApplication().updateControls(true);
                        }
                    });
                }
            }
        };

        // Disable controls while the index opens.
        getApplication().updateControls(false);

        // Display progress.
        getApplication().displayIndeterminateProgress("Opening Index...");

        // Force the wait cursor.
        getApplication().showWaitCursor();

        // Start worker thread.
        openThread = new Thread(displayRunnable);
        // The worker thread is started at maximum priority, and only after the controls are
        // disabled and the progress and wait cursor are shown.
        openThread.setPriority(Thread.MAX_PRIORITY);
        openThread.start();
    }

    private void openIndex() {
        // Disable controls while the index opens.
        getApplication().updateControls(false);

        // Force the wait cursor.
        getApplication().showWaitCursor();

        SelectionPanel selPnl = getApplication().getERSelectionPanel();
        ERIndex erIndex = (ERIndex) getTableModel().getObject(getTable().getSelectedRow());
        selPnl.setTree(erIndex.getId());

        selPnl.displayHomePanel();
        getApplication().hideWaitCursor();

        // Force the application to update the controls.
        getApplication().updateControls(true);
    }

    private void openBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openBtnActionPerformed
        // Opening always goes through the worker thread, whether it starts from the button or from
        // a double click.
        openIndexController();
    }//GEN-LAST:event_openBtnActionPerformed

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Delete an Er Index for current user.
     */
    private void deleteIndexController() {
        Thread thread = null;

        // Delete the selected index.
        Runnable displayRunnable = new Runnable() {

            public void run() {
                try {
                    deleteIndex();
                } finally {
                    // Force the application to update the controls.
                    getApplication().updateControls(true);
                }
            }
        };

        // Disable controls while the index is deleted.
        getApplication().updateControls(false);

        // Display progress.
        getApplication().displayIndeterminateProgress("Deleting Index...");

        // Force the wait cursor.
        getApplication().showWaitCursor();

        // Start worker thread.
        thread = new Thread(displayRunnable);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    private synchronized void deleteIndex() {
        // Disable controls while the index is deleted.
        getApplication().updateControls(false);

        // Force the wait cursor.
        getApplication().showWaitCursor();

        // User selection panel
        SelectionPanel selPnl = getApplication().getERSelectionPanel();

        // The index to delete is the single selected row, read before the delete is attempted.
        ERIndex erIndex = (ERIndex) getTableModel().getObject(getTable().getSelectedRow());
        try {
            // A failed delete is logged and reported to the user. The tree reset, comment clearing
            // and table reload below still run either way.
            erIndex.delete();
        } catch (Exception e) {
            System.err.println(getClass().getName() + ".deleteBtnActionPerformed Exception: " + e.toString());
            Utility.displayError(getApplication(), "Processing Error", "A problem occured while deleting an Index. If the problem persists, please contact Northwind Techincal Support.");
        }

        /* set the user selection tree to the default */
        selPnl.setIndexTree(ERIndex.DEFAULT);

        /* set the comments area on selPnl to empty string */
        selPnl.setIndexComments("");

        // Show the updated Index table; no row is selected in it any more.
        initTable();
        updateControls(null);

        getApplication().hideWaitCursor();
        getApplication().hideIndeterminateProgress();

        //Force the application to update the controls.
        getApplication().updateControls(true);
    }
    //////////////////////////////////////////////////////////////////////////

    private void indexTableMouseClicked(MouseEvent evt) {
        // Open the highlighted index on double click
        if(evt.getClickCount() > 1) {
            // Any click count above one opens the highlighted index. The null event is acceptable
            // because openBtnActionPerformed never reads it.
            openBtnActionPerformed(null);
        }
    }

    private void deleteBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteBtnActionPerformed
        // Prompt the user warning of the deletion of an er Index.
        String msg = "Are you sure you want to delete the selected lesson index?";

        // The index is deleted only when the user confirms. The deletion then runs directly on the
        // calling thread.
        if (Utility.displayYesNoBoolean(this, "Delete Saved Lesson Index", msg)) {
            deleteIndex();
        }
    }//GEN-LAST:event_deleteBtnActionPerformed

    private void quickFindTFKeyReleased(KeyEvent evt) {//GEN-FIRST:event_quickFindTFKeyReleased
        // Update the list filter.
        updateListFilter();
    }//GEN-LAST:event_quickFindTFKeyReleased

    private void searchByCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_searchByCBActionPerformed
        // Update the list filter.
        updateListFilter();
    }//GEN-LAST:event_searchByCBActionPerformed

    /**
     * Runs on every key release and on every change of the search-by choice. The selected
     * administrations are cleared each time, before the filter is applied.
     */
    private void updateListFilter() {
        // Clear the selected administrations.
        getApplication().clearSelectedAdministrations();

        // Filter the list.
        if (quickFindTF.getText().length() == 0) {
            // Empty text passes column -1 with an empty pattern, which is how this panel asks for
            // the unfiltered list. The combo box choice is ignored in that case.
            tableModel.filter(-1, "");
        } else {
            // The combo box index is used directly as the column index. The combo entries "Name",
            // "Test Date", "Index Save Date" must therefore stay in the same order as
            // COLUMN_NAMES.
            tableModel.filter(searchByCB.getSelectedIndex(), quickFindTF.getText());
        }

    }

    private static class IndexTableModel extends GenericTableModel {

        /**
         * This order is shared by getStringValueAt, getComparator and the search-by combo box.
         * Reordering columns means changing all four together.
         */
        private static final String[] COLUMN_NAMES = {"Name", "Test Date", "Index Save Date"};

        public IndexTableModel(JTable table) {
            super(table);

            // Table constraints.
            table.setRowSelectionAllowed(true);
            // Single selection guarantees that getSelectedRow names the one index to preview, open
            // or delete.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        @Override
        public String[] getColumnNames() {
            return COLUMN_NAMES;
        }

        @Override
        public Comparator getComparator(int columnIndex, boolean sortAsc) {
            // Only columns 0 to 2 have comparators, and any other index returns null.
            // OwnerComparator is never chosen here.
            Comparator comp = null;

            // Build comparator by index.
            switch (columnIndex) {
                case 0:
                    comp = new NameComparator(sortAsc);
                    break;
                case 1:
                    comp = new TestDateComparator(sortAsc);
                    break;
                case 2:
                    comp = new DateComparator(sortAsc);
                    break;
            }

            // Return comparator.
            return comp;
        }

        /**
         * Comparator for name field.
         */
        public static class NameComparator implements Comparator {

            private boolean sortAsc; // Sort order.

            /**
             * Creates new NameComparator.
             *
             * @param sortAsc Sort order.
             */
            public NameComparator(boolean sortAsc) {
                this.sortAsc = sortAsc;
            }

            /**
             * Compare for sort.
             *
             * @param o1 Object one to compare.
             * @param o2 Object two to compare.
             *
             * @return <code>int</code> indicating order.
             */
            public int compare(Object o1, Object o2) {
                // Cast objects.
                ERIndex idx1 = (ERIndex) o1;
                ERIndex idx2 = (ERIndex) o2;

                // Compare objects.
                int rc = Utility.compareStrings(idx1.getName(), idx2.getName());

                // Return result.
                return (sortAsc) ? rc : -rc;
            }
        }

        /**
         * Comparator for index save date field.
         */
        public static class DateComparator implements Comparator {

            private boolean sortAsc; // Sort order.

            /**
             * Creates new DateComparator.
             *
             * @param sortAsc Sort order.
             */
            public DateComparator(boolean sortAsc) {
                this.sortAsc = sortAsc;
            }

            /**
             * Compare for sort.
             *
             * @param o1 Object one to compare.
             * @param o2 Object two to compare.
             *
             * @return <code>int</code> indicating order.
             */
            public int compare(Object o1, Object o2) {
                // Cast objects.
                ERIndex idx1 = (ERIndex) o1;
                ERIndex idx2 = (ERIndex) o2;

                // Compare objects.
                int rc = idx1.getDate().compareTo(idx2.getDate());

                // Return result.
                return (sortAsc) ? rc : -rc;
            }
        }

        /**
         * Comparator for owner name field.
         */
        public static class OwnerComparator implements Comparator {

            private boolean sortAsc; // Sort order.

            /**
             * Creates new OwnerComparator.
             *
             * @param sortAsc Sort order.
             */
            public OwnerComparator(boolean sortAsc) {
                this.sortAsc = sortAsc;
            }

            /**
             * Compare for sort.
             *
             * @param o1 Object one to compare.
             * @param o2 Object two to compare.
             *
             * @return <code>int</code> indicating order.
             */
            public int compare(Object o1, Object o2) {
                // Cast objects.
                ERIndex idx1 = (ERIndex) o1;
                ERIndex idx2 = (ERIndex) o2;

                // Compare objects.
                int rc = Utility.compareStrings(idx1.getOwnerName(), idx2.getOwnerName());

                // Return result.
                return (sortAsc) ? rc : -rc;
            }
        }

        /**
         * Comparator for test date field.
         */
        public static class TestDateComparator implements Comparator {

            private boolean sortAsc; // Sort order.

            /**
             * Creates new TestDateComparator.
             *
             * @param sortAsc Sort order.
             */
            public TestDateComparator(boolean sortAsc) {
                this.sortAsc = sortAsc;
            }

            /**
             * Compare for sort.
             *
             * @param o1 Object one to compare.
             * @param o2 Object two to compare.
             *
             * @return <code>int</code> indicating order.
             */
            public int compare(Object o1, Object o2) {
                // Cast objects.
                ERIndex idx1 = (ERIndex) o1;
                ERIndex idx2 = (ERIndex) o2;

                // Compare objects.
                String testDateStr1 = idx1 == null ? "" : Utility.getDisplayDate(idx1.getTestDate());
                String testDateStr2 = idx2 == null ? "" : Utility.getDisplayDate(idx2.getTestDate());
                int rc = Utility.compareStrings(testDateStr1, testDateStr2);

                // Return result.
                return (sortAsc) ? rc : -rc;
            }
        }

        @Override
        public String getStringValueAt(Vector vector, int rowIndex, int columnIndex) {
            String stringValue = "";
            // rowIndex indexes the vector the model passes in, and every element is an ERIndex.
            ERIndex erIndex = (ERIndex) vector.elementAt(rowIndex);

            switch (columnIndex) {
                case 0:
                    stringValue = erIndex.getName();
                    break;
                case 1:
                    // A missing test date shows as a blank cell instead of being passed to
                    // getDisplayDate.
                    stringValue = erIndex.getTestDate() == null ? "" : Utility.getDisplayDate(erIndex.getTestDate());
                    break;
                case 2:
                    // The save date is passed to getDisplayDate without a null check, unlike the
                    // test date.
                    stringValue = Utility.getDisplayDate(erIndex.getDate());
                    break;
            }

            return stringValue;
        }

        /**
         * Load raw data.
         *
         * @return <code>Vector</code> of the user's indexes.
         */
        @Override
        public Vector loadRawData() {
            // Initialize our return value.
            Vector rtn = new Vector();

            // Attempt to load the raw data.
            try {

                // Loads the indexes owned by the current user, using the application's database
                // connection.
                rtn = ERIndex.getUserIndexes(((ERIndexPanel.getApplication()).database).getConnection(), (ERIndexPanel.getApplication()).getUser().getId());
            } catch (Exception e) {
                System.err.println(getClass().getName() + ".loadRawData Exception: " + e.toString());
                // On failure the error is logged and shown, and the empty vector is returned, so
                // the table shows no rows instead of the exception propagating.
                Utility.displayError(ERIndexPanel.getApplication(), "Processing Error", "A problem occured while loading Indexes. If the problem persists, please contact Northwind Techincal Support.");
            }
            // Return the rtn object.
            return rtn;
        }
    }

    /**
     * Get the instance of the application.
     *
     * @return The keymath <code>Application</code> instance.
     */
    private static com.qualario.assists.gui.keymath.Application getApplication() {
        // Static so that the static nested IndexTableModel can reach the application too. It casts
        // the shared Application instance to the keymath Application type.
        return ((com.qualario.assists.gui.keymath.Application) com.qualario.assists.gui.keymath.Application.instance);
    }
}
