/*
 * Provides a Swing panel for reviewing scanned test records before they are imported. A combo box
 * lists the scan groups read from the database. The booklets of the chosen group appear in a list,
 * and a two-column detail table shows and edits the header fields of either the selected booklet
 * or, when no booklet is selected, the group itself. Choosing a group goes through
 * ScanGroupCBModel.setSelectedItem, which saves and unlocks the previous group and locks the new
 * one; ScanBookletCache then supplies that group's booklets, and selecting a booklet first saves
 * the one being left. Every user action ends in updateControls, which refreshes both list models,
 * rebuilds the detail table and sets which buttons are enabled from the shared scanGroups,
 * scanBooklets and scanBooklet fields. init must run before an import, because it is the only
 * place importer is assigned.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.ProgressPanel;
import com.qualario.assists.gui.ScrollingDialog;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.ScanBooklet;
import com.melvivik.assists.framework.database.ScanGroup;
import com.melvivik.assists.framework.scanning.ScanBookletWrapper;
import com.melvivik.assists.framework.scanning.ScanGroupWrapper;
import com.melvivik.assists.framework.scanning.ScanImportHandler;
import com.melvivik.assists.framework.scanning.ScanImporter;
import com.melvivik.assists.framework.scanning.ScanningPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Subclasses supply the group and booklet wrappers, their labels and the ScanImporter. The
 * import-side methods (displayMessage, appendToReport, getProgressBar, finishImport) use the
 * report and progress panel created in startImport, so they only work between startImport and
 * finishImport.
 */
public abstract class ScanEdit extends ChildPanel implements ScanImportHandler
{

    /**
     * Set from the scanning preferences in init().
     */
    protected boolean answersAreRequired = false;

    /**
     * Set from the scanning preferences in init().
     */
    protected boolean doublesAreErrors = true;

    /**
     * Set from the scanning preferences in init().
     */
    protected boolean allowDuplicateStudents = true;

    /**
     * Set from the scanning preferences in init().
     */
    protected boolean warnOnDuplicateStudents = true;

    /**
     * Becomes false when setSelectedItem finds the chosen group already locked by someone else. It
     * controls the delete buttons, whether cells can be edited, and whether the group is saved and
     * unlocked when it is deselected.
     */
    private boolean groupEditable = true;

    /**
     * True once the column selection listener is on the detail table's column model, which is
     * kept across model changes.
     */
    private boolean columnListenerAdded = false;

    /**
     * Groups loaded by reloadData. ScanGroupCBModel reads this list directly, so combo box indices
     * are indices into it. It is replaced as a whole on reload, never merged.
     */
    private List scanGroups;
    /**
     * Booklets of the selected group, kept in the same order as testsList. When they come from the
     * cache, this is the very List object the cache holds, so removing an entry here also changes
     * the cached list.
     */
    private List scanBooklets;

    /**
     * Assigned only in init, from the subclass's getScanImporter.
     */
    protected ScanImporter importer;

    /**
     * A one-shot flag. A popup cancel sets it false, so the next popup close leaves the booklet
     * selection alone and sets it back to true.
     */
    private boolean clearListSelection = true;

    // Currently selected booklet
    private ScanBooklet scanBooklet;

    /**
     * Caches booklet lists by group ID. It is emptied on each reloadData and cleared per group
     * when a group is deleted.
     */
    private ScanBookletCache bookletCache;

    // Progress Panel
    private ProgressPanel progPnl;

    // Report
    private StringBuffer report;

    // Constructor
    public ScanEdit()
    {
        // The components are built before the lists exist. ScanBookletListModel and
        // ScanGroupListRenderer both check for a null list.
        initComponents();
        scanGroups = new ArrayList();
        scanBooklets = new ArrayList();
        scanBooklet = null;

        bookletCache = new ScanBookletCache();
    }

    // /////////// Abstract Methods

    /**
     * Implementation must return a ScanGroupWrapper for a Group
     * 
     * @param group
     *            ScanGroup
     * @return ScanGroupWrapper
     */
    protected abstract ScanGroupWrapper getScanGroupWrapper(ScanGroup group);

    /**
     * Implementation must return a ScanBookletWrapper for a Booklet
     * 
     * @param booklet
     *            ScanBooklet
     * @return ScanBookletWrapper
     */
    protected abstract ScanBookletWrapper getScanBookletWrapper(
            ScanBooklet booklet);

    /**
     * Implementation must return a label to use in the Group ComboBox.
     * 
     * @param wrapper
     *            ScanGroupWrapper
     * @return String
     */
    protected abstract String getScanGroupLabel(ScanGroupWrapper wrapper);

    /**
     * Implementation must return a label to use in the Booklet List.
     * 
     * @param wrapper
     *            ScanBookletWrapper
     * @return String
     */
    protected abstract String getScanBookletLabel(ScanBookletWrapper wrapper);

    // /////////// GUI code

    private void initComponents()
    {
        // Layout: the group panel (combo box above the booklet list, delete buttons to the east)
        // goes north, the detail table in the center, and the import button south.
        GridBagConstraints gridBagConstraints;

        groupPanel = new JPanel();
        groupButtonPanel = new JPanel();
        deleteGroupButton = new JButton();
        deleteTestButton = new JButton();
        groupDataPanel = new JPanel();
        scanGroupCB = new JComboBox();
        testsSP = new JScrollPane();
        testsList = new JList();
        detailPanel = new JPanel();
        detailControlPanel = new JPanel();
        displayLabel = new JLabel();
        displayCB = new JComboBox();
        doubleAnswersLabel = new JLabel();
        detailSP = new JScrollPane();
        detailTable = new JTable();
        controlPanel = new JPanel();
        importButton = new JButton();

        setLayout(new BorderLayout(5, 10));

        groupPanel.setLayout(new BorderLayout());

        groupPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        groupButtonPanel.setLayout(new GridBagLayout());

        deleteGroupButton.setText("Delete Group");
        deleteGroupButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                deleteGroupButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        groupButtonPanel.add(deleteGroupButton, gridBagConstraints);

        deleteTestButton.setText("Delete Test");
        deleteTestButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                deleteTestButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        // The extra vertical weight on the second button takes up all the spare height below it,
        // so both PAGE_START buttons stay at the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        groupButtonPanel.add(deleteTestButton, gridBagConstraints);

        groupPanel.add(groupButtonPanel, BorderLayout.EAST);

        groupDataPanel.setLayout(new BorderLayout());

        // A custom model rather than a default one, because selecting an item must save the group
        // and hand its lock over, and the items must come from scanGroups.
        scanGroupCB.setModel(new ScanGroupCBModel());
        scanGroupCB.setRenderer(new ScanGroupListRenderer());
        scanGroupCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                scanGroupCBActionPerformed(evt);
            }
        });
        // The popup events decide whether closing the combo box clears the booklet selection.
        scanGroupCB.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
            {
            }

            public void popupMenuCanceled(PopupMenuEvent evt)
            {
                scanGroupCBPopupMenuCanceled(evt);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt)
            {
                scanGroupCBPopupMenuWillBecomeInvisible(evt);
            }
        });

        groupDataPanel.add(scanGroupCB, BorderLayout.NORTH);

        testsList.setModel(new ScanBookletListModel());
        testsList.setCellRenderer(new ScanBookletListRenderer());
        testsList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent evt)
            {
                testsListSelectionChanged(evt);
            }
        });

        testsSP.setViewportView(testsList);

        groupDataPanel.add(testsSP, BorderLayout.CENTER);

        groupPanel.add(groupDataPanel, BorderLayout.CENTER);

        add(groupPanel, BorderLayout.NORTH);

        detailPanel.setLayout(new BorderLayout());

        detailPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        detailControlPanel.setLayout(new GridBagLayout());

        displayLabel.setText("Display:");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        detailControlPanel.add(displayLabel, gridBagConstraints);

        // Index 0 ("Errors and warnings") is read in updateDetailTable as the errorsOnly flag. Any
        // other index shows every field.
        displayCB.setModel(new DefaultComboBoxModel(new String[]
        { "Errors and warnings", "Everything" }));
        displayCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                displayCBActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        detailControlPanel.add(displayCB, gridBagConstraints);

        // This text is replaced in init once the double-answer preference is known.
        doubleAnswersLabel.setText("Double answers will not be imported");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        // The horizontal weight makes this label's cell take all the spare width, so the LINE_END
        // anchor pushes the text to the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        detailControlPanel.add(doubleAnswersLabel, gridBagConstraints);

        detailPanel.add(detailControlPanel, BorderLayout.NORTH);

        detailSP.setViewportView(detailTable);

        detailPanel.add(detailSP, BorderLayout.CENTER);

        add(detailPanel, BorderLayout.CENTER);

        controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        importButton.setText("Import");
        importButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                importActionPerformed(evt);
            }
        });

        controlPanel.add(importButton);

        add(controlPanel, BorderLayout.SOUTH);

    }

    /**
     * A normal close clears the booklet selection, so the detail table falls back to showing the
     * group. A close that follows a cancel keeps the selection once and re-arms the flag.
     */
    private void scanGroupCBPopupMenuWillBecomeInvisible(PopupMenuEvent evt)
    {
        if (clearListSelection)
        {
            testsList.clearSelection();
            updateControls();
        }
        else clearListSelection = true;
    }

    private void scanGroupCBPopupMenuCanceled(PopupMenuEvent evt)
    {
        clearListSelection = false;
    }

    private void displayCBActionPerformed(ActionEvent evt)
    {
        updateDetailTable();
    }

    /**
     * Works only when a booklet is selected and the group is not locked elsewhere. Otherwise it
     * just refreshes the controls.
     */
    private void deleteTestButtonActionPerformed(ActionEvent evt)
    {
        if (scanBooklet != null && groupEditable)
        {
            if (Utility
                    .displayYesNoBoolean(
                            this,
                            "Delete Test",
                            "Are you sure you want to permanently delete this test record?\n\nThis can not be undone."))
            {
                try
                {
                    scanBooklet.delete(Application.instance.database
                            .getConnection());
                    // scanBooklets is the cache's own list, so this removal also drops the deleted
                    // booklet from the cached copy, and it will not reappear when the group is
                    // reselected.
                    scanBooklets.remove(scanBooklet);
                    // The field is nulled before the selection is cleared. Otherwise
                    // testsListSelectionChanged would save the record that was just deleted.
                    scanBooklet = null;
                    testsList.clearSelection();
                }
                catch (SQLException ex)
                {
                    com.qualario.assists.error.Error.handleError(314,
                            "ScanEdit.deleteTestButtonActionPerformed", ex);
                }
            }
        }
        // Runs whether the user confirmed, declined or the delete failed, so the list and buttons
        // always match the current state.
        updateControls();
    }

    /**
     * Deletes every booklet of the selected group that has not been imported yet. It then deletes
     * the group, or only marks it processed if some of its tests were imported, and removes it
     * from the combo box.
     */
    private void deleteGroupButtonActionPerformed(ActionEvent evt)
    {
        if (groupEditable)
        {
            if (Utility
                    .displayYesNoBoolean(
                            this,
                            "Delete Scan Group",
                            "Are you sure you want to permanently delete this Scan Group and any associated test records that have not been imported yet?\n\nThis can not be undone."))
            {
                Connection connection = Application.instance.database
                        .getConnection();
                // The index is read before setSelectedIndex(-1) clears the combo box. Clearing the
                // combo box also makes the model save and unlock the old group when it was
                // editable.
                int index = scanGroupCB.getSelectedIndex();
                if (index != -1)
                {
                    // Clearing the booklet selection first saves any open booklet while its group
                    // still exists.
                    testsList.clearSelection();
                    scanGroupCB.setSelectedIndex(-1);
                    ScanGroup group = ((ScanGroup) scanGroups.get(index));
                    try
                    {
                        // The list may come from the cache, so booklets loaded earlier are deleted
                        // as the same objects.
                        List booklets = bookletCache.getScanBooklets(connection,
                                group.getID());
                        // Delete associated Scan Booklets
                        Iterator it = booklets.iterator();
                        // Each booklet is deleted separately on the same connection. An
                        // SQLException stops the loop, and the group is then left in place.
                        while (it.hasNext())
                        {
                            ((ScanBooklet) it.next()).delete(connection);
                        }
                        // Remove the ScanBooklet List from the cache
                        bookletCache.clearRef(group.getID());
                        // Stop the Group Lock
                        group.stopLock();
                        // If no tests in group have been imported, then delete
                        // the group
                        // Otherwise, set processed to true
                        if (ScanBooklet.countProcessed(connection,
                                group.getID()) == 0) group.delete(connection);
                        else
                        {
                            group.setProcessed(true);
                            group.save(connection);
                        }
                        // Remove the group from the list
                        scanGroups.remove(group);

                    }
                    catch (SQLException ex)
                    {
                        com.qualario.assists.error.Error.handleError(314,
                                "ScanEdit.deleteGroupButtonActionPerformed", ex);
                    }

                }
            }
        }
        updateControls();
    }

    /**
     * The booklet being left is saved before scanBooklet is replaced. This handler therefore
     * commits edits whenever the selection changes, including the clears done by reset and by a
     * group change.
     */
    private void testsListSelectionChanged(ListSelectionEvent evt)
    {
        // Save the record the user is leaving
        if (scanBooklet != null)
        {
            try
            {
                scanBooklet.save(Application.instance.database.getConnection());
            }
            catch (SQLException ex)
            {
                com.qualario.assists.error.Error.handleError(312,
                        "ScanHistory.groupsListSelectionChanged:", ex);
            }
        }

        // The list index maps directly into scanBooklets because ScanBookletListModel reads that
        // list.
        int index = testsList.getSelectedIndex();
        if (index == -1)
        {
            scanBooklet = null;
        }
        else
        {
            scanBooklet = (ScanBooklet) scanBooklets.get(index);
        }
        updateControls();
    }

    /**
     * Clearing the booklet selection first saves the current booklet. The booklets of the newly
     * chosen group, or an empty list if none is chosen, then become the list contents.
     */
    private void scanGroupCBActionPerformed(ActionEvent evt)
    {
        testsList.clearSelection();
        int index = scanGroupCB.getSelectedIndex();
        // The size check covers a selection that arrives while the group list is empty, which
        // would otherwise index past its end.
        if (index == -1 || scanGroups.size() == 0)
        {
            scanBooklets = new ArrayList();
        }
        else
        {
            ScanGroup selectedGroup = ((ScanGroup) scanGroups.get(index));

            Connection connection = Application.instance.database
                    .getConnection();
            try
            {
                scanBooklets = bookletCache.getScanBooklets(connection,
                        selectedGroup.getID());
            }
            catch (SQLException ex)
            {
                // On failure an empty list replaces the previous group's list.
                scanBooklets = new ArrayList();
                com.qualario.assists.error.Error.handleError(312,
                        "ScanHistory.groupsListSelectionChanged:", ex);
            }
        }

        updateControls();
    }

    /**
     * reset runs before the import so that the open booklet is saved and the group lock is
     * released through the combo model before the importer reads the groups.
     */
    private void importActionPerformed(ActionEvent evt)
    {
        if (Application.isAvailable())
        {
            reset();
            startImport();
        }
    }

    // /////////// Events
    // ChildPanel Events
    /**
     * Clear the test selection and the group selection.
     */
    protected void reset()
    {
        // Reset Local Data
        testsList.clearSelection();
        // The booklet selection is cleared first so the booklet is saved while its group is still
        // selected. Setting index -1 then saves and unlocks that group.
        scanGroupCB.setSelectedIndex(-1);
    }

    // /////////// Implemented Methods
    // ChildPanel Implemented Methods
    /**
     * Called when the user is leaving for another tab.
     * 
     * @return boolean
     *         <ul>
     *         <li>true if it is ok to leave
     *         <li>false if not OK to leave
     */
    public boolean okToLeave()
    {
        // Reset local fields
        reset();
        // Leaving is never refused. Any pending booklet and group changes are saved by reset
        // before the tab changes.
        return true;
    }

    /**
     * Initialize this ScanEdit.
     */
    public void init()
    {
        // Set Preferences
        answersAreRequired = ScanningPreferences.markUnansweredAsErrors();
        // Each of these four values is read again on every init, so preference changes apply the
        // next time the panel is initialized.
        doublesAreErrors = ScanningPreferences.markDoubleAnswersAsErrors();
        allowDuplicateStudents = ScanningPreferences.allowDuplicateStudents();
        warnOnDuplicateStudents = ScanningPreferences.warnOnDuplicateStudents();

        // Tells the user how double answers will be handled, based on the current doublesAreErrors
        // preference.
        doubleAnswersLabel
                .setText(doublesAreErrors ? "Double answers will not be imported."
                        : "Double answers will be imported as unanswered.");
        // A new importer is taken from the subclass on each init.
        importer = getScanImporter();
        // Refresh Data
        refresh();
    }

    /**
     * Clear UI and reset all fields to default state.
     */
    public void refresh()
    {
        // reset must come first. It sets the combo model's selectedIndex to -1 while the old list
        // is still in place, so that index is never applied to the new scanGroups that reloadData
        // loads.
        reset();
        // Reloading replaces scanGroups. updateControls then fires the model events so the combo
        // box and list redraw against the new data.
        reloadData();
        updateControls();
    }

    // Reload group list
    protected void reloadData()
    {
        // The cache is emptied before the groups are read so that each group's booklets are
        // fetched fresh on next selection. If the read fails, scanGroups keeps its previous list.
        Connection connection = Application.instance.database.getConnection();

        try
        {
            // Get the groups
            bookletCache.empty();
            scanGroups = ScanGroup.getScanGroups(connection, false);

        }
        catch (SQLException ex)
        {
            com.qualario.assists.error.Error.handleError(312, "ScanEdit.reloadData:", ex);
        }
    }

    // ScanEdit Implemented Methods
    /**
     * Update ScanEdit references to reflect the updated data. Enable controls
     * as appropriate.
     */
    public void updateControls()
    {
        // The models are refreshed before the detail table is rebuilt, and the button states are
        // set last from the same fields.
        refreshGroups();
        refreshTests();
        updateDetailTable();

        if (Application.isAvailable())
        {
            // Delete Group needs both a loaded group list and a chosen group. The size test also
            // covers a stale index after the list shrinks.
            if (scanGroups.size() > 0
                    && scanGroupCB.getSelectedIndex() != -1)
            {

                deleteGroupButton.setEnabled(true);
            }
            else
            {

                deleteGroupButton.setEnabled(false);
            }

            // Delete Test is enabled exactly when a booklet is the current record.
            if (scanBooklet != null)
            {
                deleteTestButton.setEnabled(true);
            }
            else deleteTestButton.setEnabled(false);

            // Import and the group chooser depend only on there being groups. Import does not need
            // a selection because it receives the whole list.
            if (scanGroups.size() > 0)
            {

                scanGroupCB.setEnabled(true);
                importButton.setEnabled(true);

            }
            else
            {

                scanGroupCB.setEnabled(false);
                importButton.setEnabled(false);

            }
            displayCB.setEnabled(true);
        }
        else
        {
            // While the application is unavailable, every control is disabled, whatever the
            // selection.
            deleteGroupButton.setEnabled(false);
            deleteTestButton.setEnabled(false);
            displayCB.setEnabled(false);
            importButton.setEnabled(false);
            scanGroupCB.setEnabled(false);
        }
    }

    /**
     * Refresh the GroupCB reference.
     */
    protected void refreshGroups()
    {
        ((ScanEdit.ScanGroupCBModel) scanGroupCB.getModel()).update();
    }

    /**
     * Refresh the Scanned Tests data.
     */
    protected void refreshTests()
    {
        ((ScanEdit.ScanBookletListModel) testsList.getModel()).update();
    }

    /**
     * Update the detailTable with data relevant to the current scanBooklet.
     */
    protected void updateDetailTable()
    {
        // A pending edit is committed into the current model before the model is replaced.
        // stopCellEditing leads to setValueAt on the old controller, so the typed value is not
        // lost.
        if (detailTable.isEditing())
        {
            detailTable.getCellEditor().stopCellEditing();
        }

        // A selected booklet takes precedence over the group. The group's header fields show only
        // when no booklet is selected.
        if (scanBooklet != null)
        {
            // A current ScanBooklet has been selected, so handle it
            ScanBookletTableController tableController = new ScanBookletTableController(
                    scanBooklet, displayCB.getSelectedIndex() == 0);
            detailTable.setModel(tableController);

            // If there is more than one column, then set the renderer and
            // editor
            // for the second column. A single column only holds the
            // no-errors message
            if (detailTable.getColumnCount() > 1)
            {
                // Setting a new model rebuilds the columns, so the renderers and editor must be
                // installed again on each call.
                TableColumn labelCol = detailTable.getColumnModel().getColumn(0);
                labelCol.setCellRenderer(tableController
                        .getLabelCellRenderer());

                TableColumn column = detailTable.getColumnModel().getColumn(1);
                column.setCellRenderer(tableController.getTableCellRenderer());
                column.setCellEditor(tableController.getTableCellEditor());
            }

            // A booklet's detail table has no explanatory tooltip. Only the group view explains
            // why it is read-only.
            detailTable.setToolTipText(null);
        }
        else if (scanGroupCB.getSelectedItem() != null)
        {
            // The combo box returns the ScanGroup itself from getSelectedItem, which is why this
            // cast holds.
            ScanGroup group = (ScanGroup) scanGroupCB.getSelectedItem();
            // A current ScanGroup has been selected, so handle it
            ScanGroupTableController tableController = new ScanGroupTableController(
                    group, displayCB.getSelectedIndex() == 0);
            detailTable.setModel(tableController);

            if (detailTable.getColumnCount() > 1)
            {
                TableColumn labelCol = detailTable.getColumnModel().getColumn(0);
                labelCol.setCellRenderer(tableController
                        .getLabelCellRenderer());

                TableColumn column = detailTable.getColumnModel().getColumn(1);
                column.setCellRenderer(tableController.getTableCellRenderer());
                column.setCellEditor(tableController.getTableCellEditor());
            }

            // The tooltip gives the first reason that applies: a lock held elsewhere before an
            // already-imported group. It matches the conditions in
            // ScanGroupTableController.isCellEditable.
            if (!groupEditable)
                detailTable
                        .setToolTipText("Header info is not editable because the group is in use by another user.");
            else if (!group.isEditable())
                detailTable
                        .setToolTipText("Header info is not editable once tests have been imported.");
            else detailTable.setToolTipText(null);
        }
        else
        {
            // Nothing selected, so show an empty table
            detailTable.setModel(new AbstractTableModel()
            {
                public int getRowCount()
                {
                    return 0;
                }

                public int getColumnCount()
                {
                    return 0;
                }

                public Object getValueAt(int rowIndex, int columnIndex)
                {
                    return null;
                }
            });
        }
        // Single selection is applied on each rebuild along with the other table settings.
        detailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (!columnListenerAdded)
        {
        columnListenerAdded = true;
        detailTable.getColumnModel().addColumnModelListener(
                new TableColumnModelListener()
                {
                    public void columnMarginChanged(ChangeEvent e)
                    {
                    }

                    public void columnMoved(TableColumnModelEvent e)
                    {
                    }

                    public void columnAdded(TableColumnModelEvent e)
                    {
                    }

                    public void columnRemoved(TableColumnModelEvent e)
                    {
                    }

                    // Selecting the label column moves the selection to the value column, so the
                    // focused cell is always the editable one. In the single-column message table
                    // this is skipped.
                    public void columnSelectionChanged(ListSelectionEvent e)
                    {
                        int selection = detailTable.getSelectedColumn();
                        if (selection == 0 && detailTable.getColumnCount() > 1) detailTable
                                .setColumnSelectionInterval(1, 1);
                    }
                });
        }

        // Header values are cleared for every column on each rebuild, because setModel creates new
        // columns.
        Enumeration columns = detailTable.getColumnModel().getColumns();
        while (columns.hasMoreElements())
        {
            ((TableColumn) columns.nextElement()).setHeaderValue(null);
        }
        detailTable.setShowHorizontalLines(false);

        // If this line is not included the tooltips do not display
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        toolTipManager.registerComponent(detailTable);
    }

    // Imports
    /**
     * Returns an instance of a ScanImporter.
     * 
     * @return ScanImporter
     */
    protected abstract ScanImporter getScanImporter();

    /**
     * Initialize the report and the progress panel, and start the
     * ScanImporter with the scan groups.
     */
    protected void startImport()
    {
        // The report starts with a capacity of 1024 characters and collects lines through
        // appendToReport until finishImport shows it.
        Application.showWaitCursor();
        report = new StringBuffer(1024);
        progPnl = new ProgressPanel(Application.instance);
        // The progress panel's cancel action calls stopImport. The panel stays in progPnl until
        // finishImport.
        progPnl.setCancelMethod(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                stopImport();
            }
        });
        displayMessage("Begin Import...");
        // The importer receives the whole current group list, not just the selected group.
        importer.setScanGroups(scanGroups);
        importer.startImport();
    }

    /**
     * Notify the ScanImporter that it should stop processing.
     */
    protected void stopImport()
    {
        // The cancel action is removed after the first request, so the importer is asked to stop
        // once and further clicks do nothing.
        importer.stopImport();
        progPnl.setCancelMethod(null);
        displayMessage("Canceling...");
    }

    /**
     * Display import reports, clear and close the ProgressPanel, re-initialize
     * data & controls.
     */
    protected void finishImport()
    {
        // Update
        Application.hideWaitCursor();
        // The message is hidden before progPnl is dropped. After that, displayMessage and
        // getProgressBar would no longer have a panel to use.
        displayMessage(null);
        progPnl = null;
        new ScrollingDialog("Import Report", report.toString());
        // Have the User re-read the student list
        Application.instance.getUser().resetStudentList();
        // refresh reloads the groups, so groups and booklets handled by the import are re-read
        // from the database.
        refresh();
    }

    /**
     * Display the given message. If the message is null, then hide the message
     * field.
     * 
     * @param message
     *            String
     */
    protected void displayMessage(String message)
    {
        // Requires progPnl, which exists only from startImport until finishImport.
        if (message == null) progPnl.hideMessage();
        else progPnl.displayMessage(message);
    }

    /**
     * Append the message to the report.
     * 
     * @param message
     *            String
     */
    protected void appendToReport(String message)
    {
        // Requires report, which startImport creates. Text is appended as given, with no separator
        // added.
        report.append(message);
    }

    /**
     * Returns the Progress Bar (for modification).
     * 
     * @return javax.swing.JProgressBar
     */
    protected JProgressBar getProgressBar()
    {
        // Valid only while an import is running, for the same reason as displayMessage.
        return progPnl.getProgressBar();
    }

    // Variables declaration - do not modify
    private JPanel controlPanel;
    private JButton deleteGroupButton;
    private JButton deleteTestButton;
    private JPanel detailControlPanel;
    private JPanel detailPanel;
    private JScrollPane detailSP;
    private JTable detailTable;
    private JComboBox displayCB;
    private JLabel displayLabel;
    private JLabel doubleAnswersLabel;
    private JPanel groupButtonPanel;
    private JPanel groupDataPanel;
    private JPanel groupPanel;
    private JButton importButton;
    private JComboBox scanGroupCB;
    private JList testsList;
    private JScrollPane testsSP;

    // End of variables declaration

    // //////////// Classes
    private class ScanGroupCBModel extends AbstractListModel implements
            ComboBoxModel
    {
        /**
         * Index of the selected group in scanGroups, or -1 for none. The model keeps it itself
         * instead of storing the item, and getSelectedItem looks the group up in the current list.
         */
        private int selectedIndex;

        // Constructor
        public ScanGroupCBModel()
        {
            selectedIndex = -1;
        }

        // AbstractListModel Methods
        public int getSize()
        {
            return scanGroups.size();
        }

        public Object getElementAt(int index)
        {
            // Out-of-range indices, including -1, give null. So with no selection getSelectedItem
            // returns null, and the renderer shows its prompt text for it.
            if (index < 0 || index >= getSize()) return null;
            else return scanGroups.get(index);
        }

        // ComboBoxModel Methods
        public void update()
        {
            // Tells the view the whole range changed. It is called after the list is replaced or
            // shrunk.
            fireContentsChanged(this, 0, getSize());
        }

        /**
         * Hands the lock over when the selection changes. For example, moving from group 2 to
         * group 5 saves and unlocks group 2 (if this user held it), then locks group 5 if it was
         * free; if group 5 was locked elsewhere, groupEditable becomes false. An item not in the
         * list gives index -1, which only releases the old group.
         */
        public void setSelectedItem(Object anItem)
        {
            // Get a connection
            Connection connection = Application.instance.database
                    .getConnection();
            // Get the index of the new item
            int index = scanGroups.indexOf(anItem);
            // If the new index does not equal the old index (ie, the selection
            // is changing)
            // then stop the lock on the old item, if there is one, and
            // start a lock on the new item.
            if (index != selectedIndex)
            {
                try
                {
                    // If the old index was not -1 (meaning there was an old
                    // selection),
                    // then release the lock.
                    if (selectedIndex != -1)
                    {
                        ScanGroup selectedGroup = (ScanGroup) scanGroups
                                .get(selectedIndex);
                        // A group that was locked by someone else is neither saved nor unlocked
                        // here, because this user never started that lock.
                        if (groupEditable)
                        {
                            selectedGroup.save(connection);
                            selectedGroup.stopLock();
                        }
                    }
                    // Store the new selected index
                    selectedIndex = index;
                    // If the new index is not -1 (meaning a new item has been
                    // selected)
                    // then set the editable flag and potentially lock the
                    // selected group.
                    if (selectedIndex != -1)
                    {
                        ScanGroup selectedGroup = (ScanGroup) scanGroups
                                .get(selectedIndex);
                        // The lock check and the start of the lock are two separate calls on the
                        // same connection.
                        if (!selectedGroup.isLocked(connection))
                        {
                            selectedGroup.startLock(connection);
                            groupEditable = true;
                        }
                        else groupEditable = false;
                    }
                }
                // Completely unexpected error
                catch (SQLException sqe)
                {
                    // selectedIndex may already hold the new index when this is reached, so a
                    // failure while locking still leaves the new group selected.
                    com.qualario.assists.error.Error.handleError(321,
                            "ScanEdit.ScanGroupCBModel.setSelectedItem", sqe);
                }
            }
            // Update the listeners
            fireContentsChanged(this, 0, getSize());
        }

        public Object getSelectedItem()
        {
            return getElementAt(selectedIndex);
        }

    }

    /**
     * The background colour shows the group's worst status, checked in the order error (red),
     * fatal warning (orange), warning (yellow). Otherwise it is white.
     */
    private class ScanGroupListRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus)
        {
            Color bgColor;
            String label;
            if (value == null)
            {
                // A null value is the "nothing selected" cell, and its text tells an empty group
                // list apart from an unchosen group.
                if (scanGroups == null || scanGroups.size() == 0)
                        value = "There are no unprocessed scan groups.";
                else value = "Select Scan Group";
            }
            if (value instanceof ScanGroup)
            {
                ScanGroupWrapper group = getScanGroupWrapper((ScanGroup) value);
                label = getScanGroupLabel(group);
                if (group.isError()) bgColor = Color.RED;
                else if (group.isWarn_Fatal()) bgColor = Color.ORANGE;
                else if (group.isWarn()) bgColor = Color.YELLOW;
                else bgColor = Color.WHITE;
            }
            else
            {
                label = value.toString();
                bgColor = Color.WHITE;
            }
            // The super method is used with the full label
            Component renderer = super.getListCellRendererComponent(list, label,
                    index, isSelected, cellHasFocus);
            // If the item isn't selected, then set the background color
            if (!isSelected) renderer.setBackground(bgColor);
            // Selected rows keep the look-and-feel selection colours, because the status colour is
            // applied only when the row is not selected.
            return renderer;
        }
    }

    private class ScanBookletListModel extends AbstractListModel
    {
        // Constructor
        public ScanBookletListModel()
        {
        }

        // AbstractListModel
        public int getSize()
        {
            // scanBooklets can be null while the constructor is still running, so an empty size is
            // reported.
            if (scanBooklets == null) return 0;
            return scanBooklets.size();
        }

        public Object getElementAt(int index)
        {
            if (index < 0 || index >= getSize()) return null;
            else return scanBooklets.get(index);
        }

        // ListModel
        public void update()
        {
            // Fired after scanBooklets is replaced or changed, so the list rereads its size and
            // items.
            fireContentsChanged(this, 0, getSize());
        }
    }

    private class ScanBookletListRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus)
        {
            // White is the default when the booklet matches none of the status checks. Validity is
            // tested first, so a valid booklet is always white.
            Color bgColor = Color.WHITE;
            String label;
            if (value instanceof ScanBooklet)
            {
                ScanBookletWrapper booklet = getScanBookletWrapper((ScanBooklet) value);
                label = getScanBookletLabel(booklet);
                // Set Colors
                if (booklet.isValid()) bgColor = Color.WHITE;
                else if (booklet.isError()) bgColor = Color.RED;
                else if (booklet.isWarn_Fatal()) bgColor = Color.ORANGE;
                else if (booklet.isWarn()) bgColor = Color.YELLOW;
            }
            else
            // Shouldn't get here
            label = value.toString();
            // The super method is used with the full label
            Component renderer = super.getListCellRendererComponent(list, label,
                    index, isSelected, cellHasFocus);
            // If the item isn't selected, then set the background color
            if (!isSelected) renderer.setBackground(bgColor);
            return renderer;
        }

    }

    // //// Scan Booklet caching
    protected class ScanBookletCache
    {
        /**
         * Maps each group ID (as an Integer) to a SoftReference to that group's booklet list. The
         * garbage collector may clear these lists under memory pressure, and they are then read
         * again from the database.
         */
        private final Map cache;

        public ScanBookletCache()
        {
            cache = new HashMap();
        }

        /**
         * Get a List of ScanBooklets corresponding to the groupID. The cached
         * List is returned while it is still held; otherwise the booklets are
         * read from the database and cached.
         * 
         * @param groupID
         *            int
         * @return java.util.List
         * @throws java.sql.SQLException
         */
        public List getScanBooklets(Connection connection, int groupID)
                throws SQLException
        {
            // For example, the first call for group 7 reads from the database and caches the
            // result. Later calls return the same List object until the reference is cleared,
            // after which the database is read again and the cache entry replaced.
            SoftReference ref = (SoftReference) cache.get(new Integer(groupID));
            if (ref != null)
            {
                // A present key whose reference has been cleared counts as a miss.
                List booklets = (List) ref.get();
                if (booklets != null) return booklets;
            }
            List booklets = ScanBooklet.getScanBookletsByGroupID(connection,
                    groupID, false);
            // A null result is returned but not cached, so the next call queries again.
            if (booklets != null)
                    cache.put(new Integer(groupID), new SoftReference(booklets));
            return booklets;
        }

        /**
         * Clears the SoftReference on the given groupID.
         * 
         * @param groupID
         *            int
         */
        public void clearRef(int groupID)
        {
            // The entry is removed and its referent cleared, so a later request for this group
            // reads the database.
            SoftReference ref = (SoftReference) cache
                    .remove(new Integer(groupID));
            if (ref != null) ref.clear();
        }

        /**
         * Clears all the SoftReferences.
         */
        public void empty()
        {
            // Entries are removed through the iterator, which is the only way to remove them while
            // iterating the key set without a ConcurrentModificationException.
            Iterator it = cache.keySet().iterator();
            while (it.hasNext())
            {
                Integer groupID = (Integer) it.next();
                SoftReference ref = (SoftReference) cache.get(groupID);
                if (ref != null) ref.clear();
                // Remove the entry after the ref is cleared
                it.remove();
            }
        }
    }

    // //// Detail Table definitions

    private class ScanBookletTableController extends AbstractTableModel
    {
        /**
         * The wrapper and field list are fixed for the life of this controller. updateDetailTable
         * builds a new controller to pick up a different mode or booklet.
         */
        private final ScanBookletWrapper wrapper;
        private final List fields;
        private final boolean errorsOnly;

        public ScanBookletTableController(ScanBooklet booklet,
                boolean errorsOnly)
        {
            // The guard rejects a null booklet in this constructor, before any wrapper is
            // requested.
            if (booklet == null) throw new NullPointerException(
                    "Booklet cannot be null");
            this.errorsOnly = errorsOnly;
            wrapper = getScanBookletWrapper(booklet);
            // In errors-only mode only the fields the wrapper reports as invalid become rows.
            // Otherwise all of its fields do.
            fields = (errorsOnly ? wrapper.getInvalidFields() : wrapper
                    .getFields());
        }

        // AbstractTableModel
        public int getRowCount()
        {
            // If Errors Only is selected and there are no errors, return 1
            if (errorsOnly && fields.size() == 0) return 1;
            // For example, errors-only mode with zero invalid fields gives a 1×1 table holding the
            // message. With three invalid fields it gives a 3×2 table of labels and values.
            return fields.size();
        }

        public int getColumnCount()
        {
            // If Errors only is selected and there are no errors, return 1
            if (errorsOnly && fields.size() == 0) return 1;
            return 2;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Only value cells are editable, and only while this user holds the group, since a
            // booklet belongs to the selected group.
            return columnIndex == 1 && groupEditable;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Bounds are checked against the reported size, so the message table answers only for
            // cell (0,0).
            if (rowIndex < 0 || rowIndex >= getRowCount() || columnIndex < 0
                    || columnIndex >= getColumnCount()) return null;
            // If Errors only is selected and there are no errors, return the
            // message
            if (errorsOnly && fields.size() == 0)
                    return "There are no errors for this record.";
            switch (columnIndex)
            {
                case 0:
                    // Column 0 shows the wrapper's label for the field, followed by ": ".
                    return wrapper.getLabel((String) fields.get(rowIndex))
                            + ": ";
                case 1:
                    return wrapper.getValue((String) fields.get(rowIndex));
            }
            return null;
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            // The bounds use fields.size() rather than getRowCount(), so in the message-only table
            // (zero fields) every write is ignored.
            if (rowIndex < 0 || rowIndex >= fields.size() || columnIndex < 0
                    || columnIndex >= 2) return;
            // Only column 1 is written back. Writes to the label column are dropped.
            switch (columnIndex)
            {
                case 1:
                    wrapper.setValue((String) fields.get(rowIndex),
                            (String) value);
                    break;
            }
        }

        // Controller Methods
        public void update()
        {
            fireTableDataChanged();
        }

        /**
         * A new renderer is made for each call, once each time updateDetailTable installs this
         * controller.
         */
        public TableCellRenderer getLabelCellRenderer()
        {
            return new ScanBookletLabelCellRenderer();
        }

        public TableCellRenderer getTableCellRenderer()
        {
            return new ScanBookletTableCellRenderer();
        }

        public TableCellEditor getTableCellEditor()
        {
            return new ScanBookletTableCellEditor();
        }

        private class ScanBookletLabelCellRenderer extends
                DefaultTableCellRenderer
        {
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column)
            {
                // isSelected is passed as false, so label cells never take the selection highlight
                // and the highlight marks only the value.
                Component renderer = super.getTableCellRendererComponent(table,
                        value, false, hasFocus, row, column);
                if (renderer instanceof JLabel)
                        ((JLabel) renderer).setHorizontalAlignment(SwingConstants.TRAILING);
                return renderer;
            }
        }

        private class ScanBookletTableCellRenderer extends
                DefaultTableCellRenderer
        {
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column)
            {
                Component renderer = super.getTableCellRendererComponent(table,
                        value, isSelected, hasFocus, row, column);
                // Get the field name
                String field = (String) fields.get(row);
                Color bgColor = Color.WHITE;
                // Set Colors
                if (wrapper.isValid(field)) bgColor = Color.WHITE;
                else if (wrapper.isError(field)) bgColor = Color.RED;
                else if (wrapper.isWarn_Fatal(field)) bgColor = Color.ORANGE;
                else if (wrapper.isWarn(field)) bgColor = Color.YELLOW;
                // Use the status color only if the item isn't selected
                if (!isSelected)
                {
                    renderer.setBackground(bgColor);
                    // The foreground is set explicitly in both branches. Otherwise a selected-row
                    // colour set on this shared renderer component would carry over to later
                    // cells.
                    renderer.setForeground(detailTable.getForeground());
                }
                else
                {
                    renderer.setBackground(detailTable.getSelectionBackground());
                    renderer.setForeground(detailTable.getSelectionForeground());
                }
                // Set the tooltip
                if (renderer instanceof JComponent)
                        ((JComponent) renderer).setToolTipText(wrapper
                                .getTooltip(field));
                return renderer;
            }
        }

        private class ScanBookletTableCellEditor extends DefaultCellEditor
                implements CellEditorListener, FocusListener
        {
            /**
             * Editing starts on a single click instead of the default double click.
             */
            public ScanBookletTableCellEditor()
            {
                super(new JTextField());
                this.setClickCountToStart(1);
                // The editor listens to itself. The table adds its own listener later, when
                // editing begins, and AbstractCellEditor notifies the newest listener first, so
                // the table stores the value through setValueAt before editingStopped refreshes
                // the wrapper and redraws the rows.
                addCellEditorListener(this);
            }

            public Component getTableCellEditorComponent(JTable table,
                    Object value, boolean isSelected, int row, int column)
            {
                Component editor = super.getTableCellEditorComponent(table,
                        value, isSelected, row, column);
                // Get the field name
                String field = (String) fields.get(row);
                Color bgColor = Color.WHITE;
                // Set Colors
                if (wrapper.isValid(field)) bgColor = Color.WHITE;
                else if (wrapper.isError(field)) bgColor = Color.RED;
                else if (wrapper.isWarn_Fatal(field)) bgColor = Color.ORANGE;
                else if (wrapper.isWarn(field)) bgColor = Color.YELLOW;
                // Only set the background if the item isn't selected
                if (!isSelected) editor.setBackground(bgColor);
                // Set the tooltip
                if (editor instanceof JComponent)
                        ((JComponent) editor).setToolTipText(wrapper
                                .getTooltip(field));
                // DefaultCellEditor reuses one text field for every cell, so the listener is
                // removed before being added again. This keeps exactly one registration no matter
                // how many cells have been edited.
                editor.removeFocusListener(this);
                editor.addFocusListener(this);
                return editor;
            }

            // Editor Methods
            // CellEditorListener
            public void editingStopped(ChangeEvent e)
            {
                // Re-evaluate the wrapper after the edit
                wrapper.refresh();
                // Update the table with the refreshed data
                update();
            }

            /**
             * A cancelled edit writes nothing, so the wrapper needs no re-evaluation.
             */
            public void editingCanceled(ChangeEvent e)
            {
            }

            // FocusListener
            public void focusGained(FocusEvent e)
            {
            }

            /**
             * Moving focus to a component other than the table commits the edit. This also
             * triggers the wrapper refresh in editingStopped.
             */
            public void focusLost(FocusEvent e)
            {
                // Only stop if the new focus component is not the main table,
                // since
                // the editing was already stopped.
                if (e.getOppositeComponent() != detailTable) fireEditingStopped();
            }
        }
    }

    private class ScanGroupTableController extends AbstractTableModel
    {
        /**
         * The group is kept so isCellEditable can ask whether its tests have already been
         * imported.
         */
        private final ScanGroup group;
        private final ScanGroupWrapper wrapper;
        private final List fields;
        private final boolean errorsOnly;

        public ScanGroupTableController(ScanGroup group, boolean errorsOnly)
        {
            if (group == null) throw new NullPointerException(
                    "Group cannot be null");
            this.group = group;
            this.errorsOnly = errorsOnly;
            // Built from the group passed in, which updateDetailTable takes from the combo box's
            // selected item.
            wrapper = getScanGroupWrapper(group);
            fields = (errorsOnly ? wrapper.getInvalidFields() : wrapper
                    .getFields());
        }

        // AbstractTableModel
        public int getRowCount()
        {
            // If Errors Only is selected and there are no errors, return 1
            if (errorsOnly && fields.size() == 0) return 1;
            // As in the booklet table, errors-only mode with no invalid fields gives a single
            // message row.
            return fields.size();
        }

        public int getColumnCount()
        {
            // If Errors only is selected and there are no errors, return 1
            if (errorsOnly && fields.size() == 0) return 1;
            return 2;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // A value cell is editable only if this user holds the lock and the group itself
            // allows edits. These are the two conditions behind the tooltips in updateDetailTable.
            return columnIndex == 1 && groupEditable && group.isEditable();
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Positions outside the current shape give null. In the message-only table, any
            // position other than (0,0) does.
            if (rowIndex < 0 || rowIndex >= getRowCount() || columnIndex < 0
                    || columnIndex >= getColumnCount()) return null;
            // If Errors only is selected and there are no errors, return the
            // message
            if (errorsOnly && fields.size() == 0)
                    return "There are no errors for this record.";
            switch (columnIndex)
            {
                case 0:
                    // The label text is the wrapper's label for the field with ": " appended,
                    // matching the booklet table.
                    return wrapper.getLabel((String) fields.get(rowIndex))
                            + ": ";
                case 1:
                    return wrapper.getValue((String) fields.get(rowIndex));
            }
            return null;
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            // A check on fields.size() makes writes to the message-only table do nothing.
            if (rowIndex < 0 || rowIndex >= fields.size() || columnIndex < 0
                    || columnIndex >= 2) return;
            switch (columnIndex)
            {
                case 1:
                    // The value is passed to the wrapper as a String, as a JTextField editor
                    // supplies one.
                    wrapper.setValue((String) fields.get(rowIndex),
                            (String) value);
                    break;
            }
        }

        // Controller Methods
        public void update()
        {
            // Fired after an edit so every row redraws with the wrapper's refreshed status colours
            // and tooltips.
            fireTableDataChanged();
        }

        public TableCellRenderer getLabelCellRenderer()
        {
            // Each call returns a new instance, installed on column 0 when this controller becomes
            // the table model.
            return new ScanGroupLabelCellRenderer();
        }

        public TableCellRenderer getTableCellRenderer()
        {
            return new ScanGroupTableCellRenderer();
        }

        public TableCellEditor getTableCellEditor()
        {
            return new ScanGroupTableCellEditor();
        }

        private class ScanGroupLabelCellRenderer extends
                DefaultTableCellRenderer
        {
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column)
            {
                // The label cell ignores selection, so only the value cell shows the highlight.
                Component renderer = super.getTableCellRendererComponent(table,
                        value, false, hasFocus, row, column);
                // Right alignment keeps each label next to its value.
                if (renderer instanceof JLabel)
                        ((JLabel) renderer).setHorizontalAlignment(SwingConstants.TRAILING);
                return renderer;
            }
        }

        private class ScanGroupTableCellRenderer extends
                DefaultTableCellRenderer
        {
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column)
            {
                Component renderer = super.getTableCellRendererComponent(table,
                        value, isSelected, hasFocus, row, column);
                // Get the field name
                String field = (String) fields.get(row);
                Color bgColor = Color.WHITE;
                // Set Colors
                if (wrapper.isValid(field)) bgColor = Color.WHITE;
                else if (wrapper.isError(field)) bgColor = Color.RED;
                else if (wrapper.isWarn_Fatal(field)) bgColor = Color.ORANGE;
                else if (wrapper.isWarn(field)) bgColor = Color.YELLOW;
                // Use the status color only if the item isn't selected
                if (!isSelected)
                {
                    renderer.setBackground(bgColor);
                    // The table's normal foreground is set again here so that selection colours
                    // from an earlier cell do not remain on the reused component.
                    renderer.setForeground(detailTable.getForeground());
                }
                else
                {
                    renderer.setBackground(detailTable.getSelectionBackground());
                    // Selected cells take the table's own selection colours instead of a status
                    // colour.
                    renderer.setForeground(detailTable.getSelectionForeground());
                }
                // Set the tooltip
                if (renderer instanceof JComponent)
                        ((JComponent) renderer).setToolTipText(wrapper
                                .getTooltip(field));
                return renderer;
            }
        }

        private class ScanGroupTableCellEditor extends DefaultCellEditor
                implements CellEditorListener, FocusListener
        {
            public ScanGroupTableCellEditor()
            {
                super(new JTextField());
                // One click is enough to start editing a group field.
                this.setClickCountToStart(1);
                // Registered before the table's listener, so the table's setValueAt runs before
                // the refresh in editingStopped.
                addCellEditorListener(this);
            }

            public Component getTableCellEditorComponent(JTable table,
                    Object value, boolean isSelected, int row, int column)
            {
                Component editor = super.getTableCellEditorComponent(table,
                        value, isSelected, row, column);
                // Get the field name
                String field = (String) fields.get(row);
                Color bgColor = Color.WHITE;
                // Set Colors
                if (wrapper.isValid(field)) bgColor = Color.WHITE;
                else if (wrapper.isError(field)) bgColor = Color.RED;
                else if (wrapper.isWarn_Fatal(field)) bgColor = Color.ORANGE;
                else if (wrapper.isWarn(field)) bgColor = Color.YELLOW;
                // Only set the background if the item isn't selected
                if (!isSelected) editor.setBackground(bgColor);
                // Set the tooltip
                if (editor instanceof JComponent)
                        ((JComponent) editor).setToolTipText(wrapper
                                .getTooltip(field));
                // The shared text field gets at most one registration of this listener.
                editor.removeFocusListener(this);
                editor.addFocusListener(this);
                return editor;
            }

            // Editor Methods
            // CellEditorListener
            public void editingStopped(ChangeEvent e)
            {
                // Re-evaluate the wrapper after the edit
                wrapper.refresh();
                // Update the table with the refreshed data
                update();
            }

            /**
             * A cancel leaves the wrapper and the table unchanged.
             */
            public void editingCanceled(ChangeEvent e)
            {
            }

            // FocusListener
            public void focusGained(FocusEvent e)
            {
            }

            /**
             * Clicking outside the table commits the typed value. A focus move to the table itself
             * is left to the table's own edit handling.
             */
            public void focusLost(FocusEvent e)
            {
                // Only stop if the new focus component is not the main table,
                // since
                // the editing was already stopped.
                if (e.getOppositeComponent() != detailTable) fireEditingStopped();
            }
        }
    }

}
