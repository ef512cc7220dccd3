/*
 * Lets the user pick test records from a searchable table and write them to a chosen file, either
 * as a plain export or as a merge file. Subclasses supply the table model through getTableModel
 * and do the writing in exportAdminsRunnable and exportMergeAdminsRunnable, while this class owns
 * the layout, filtering, selection and file prompt. init must run before the quick-find field is
 * typed in or the search column is changed, because updateListFilter calls tableModel, which is
 * created there on first use. The export itself runs on Application.instance.workerThread while
 * the application's controls are disabled.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Admin;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public abstract class ExportSelectAdmin extends ChildPanel
{
    /**
     * Values for setExportType; EXPORT_TYPE_EXPORT is the default and routes the write to
     * exportAdminsRunnable, EXPORT_TYPE_MERGE to exportMergeAdminsRunnable.
     */
    public static final int EXPORT_TYPE_EXPORT = 0;
    public static final int EXPORT_TYPE_MERGE = 1;
	/**
	 * Read by the worker thread once export is confirmed; a value other than the two constants
	 * skips both writers but still reports completion.
	 */
	private int exportType = EXPORT_TYPE_EXPORT;
	/**
	 * Settings handed to subclasses through getExportProperties; each change made through
	 * setExportProperty also reloads the table data once the model exists.
	 */
	private final Properties exportProperties = new Properties();
	/**
	 * Replaced by the save dialog's choice on each export and read by the worker thread for the
	 * write and the completion message.
	 */
	private File exportFile = null;

	/**
	 * Null until the first init that finds the application available.
	 */
	protected AdminTableModel tableModel = null;

    // Creates new form ExportSelectAdmin
    public ExportSelectAdmin()
    {
        // Components must exist before the focus list below refers to them.
        initComponents();
        
		// Tab order follows the screen from search text to table, then Select All and Export, with
		// Back moved to the end even though it sits first in the button row.
		Component[] focusList =
		{
			quickFindTF,
			searchByCB,
			adminTbl,
			selectAllBtn, exportBtn,
			backBtn
		};
		setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
		// As a focus cycle root the panel keeps Tab cycling through this list instead of leaving
		// the panel.
		setFocusCycleRoot(true);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        titleLbl = new JLabel();
        quickFindPnl = new JPanel();
        searchByLbl = new JLabel();
        searchByCB = new JComboBox<>();
        quickFindLbl = new JLabel();
        quickFindTF = new JTextField();
        tableLbl = new JLabel();
        adminSP = new JScrollPane();
        adminTbl = new JTable();
        buttonPnl = new JPanel();
        backBtn = new JButton();
        selectAllBtn = new JButton();
        exportBtn = new JButton();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setBackground(Application.getColor("color_pnl"));
        setName("export_select_admin");
        titleLbl.setFont(Application.getFont("font_h1"));
        titleLbl.setForeground(Application.getColor("color_h1"));
        titleLbl.setText("Select Test Record(s)");
        titleLbl.setVerticalAlignment(SwingConstants.TOP);
        titleLbl.setPreferredSize(new Dimension(300, 32));
        add(titleLbl);

        quickFindPnl.setLayout(new GridBagLayout());

        quickFindPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Search", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("SansSerif", 0, 14)));
        quickFindPnl.setAlignmentX(0.0F);
        quickFindPnl.setMaximumSize(new Dimension(4000, 500));
        quickFindPnl.setOpaque(false);
        searchByLbl.setFont(new Font("SansSerif", 1, 12));
        searchByLbl.setText("Search By:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Row 0 holds two label and field pairs: Quick Find in columns 0 and 1, Search By in
        // columns 2 and 3.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        quickFindPnl.add(searchByLbl, gridBagConstraints);

        // The position of each entry is the column index passed to tableModel.filter, so
        // reordering them changes what each search matches.
        searchByCB.setModel(new DefaultComboBoxModel<>(new String[]{"Name", "ID", "Sex", "Birth Date", "Test Date", "Model"}));
        searchByCB.setMaximumSize(new Dimension(200, 32767));
        searchByCB.setOpaque(false);
        searchByCB.addActionListener(new ActionListener()
        {
            @Override
			public void actionPerformed(ActionEvent evt)
            {
                searchByCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Weight 1 gives this cell all spare width, and the WEST anchor keeps the combo box
        // against its label.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 8);
        quickFindPnl.add(searchByCB, gridBagConstraints);
        quickFindLbl.setFont(new Font("SansSerif", 1, 12));
        quickFindLbl.setText("Quick Find:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        quickFindPnl.add(quickFindLbl, gridBagConstraints);

        quickFindTF.setColumns(20);
        // Filtering on key release means the field's text already includes the key just typed.
        quickFindTF.addKeyListener(new KeyAdapter()
        {
            @Override
			public void keyReleased(KeyEvent evt)
            {
                quickFindTFKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 8);
        quickFindPnl.add(quickFindTF, gridBagConstraints);
        add(quickFindPnl);

        tableLbl.setText("Select any Test Record(s) you wish to export. ");
        tableLbl.setVerticalAlignment(SwingConstants.BOTTOM);
        tableLbl.setPreferredSize(new Dimension(312, 32));
        add(tableLbl);

        adminSP.setAlignmentX(0.0F);
        // Empty placeholder until init obtains the real model from getTableModel(adminTbl).
        adminTbl.setModel(new DefaultTableModel(new Object[][]{},new String[]{}));
        adminTbl.setAlignmentX(0.0F);
        adminTbl.setAlignmentY(0.0F);
        // Columns are not rebuilt automatically when the model changes.
        adminTbl.setAutoCreateColumnsFromModel(false);
        // Selection changes drive the enabled state of the Export button.
        adminTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
			public void valueChanged(ListSelectionEvent evt)
            {
                adminTblValueChanged(evt);
            }
        });

        adminSP.setViewportView(adminTbl);
        add(adminSP);

        buttonPnl.setLayout(new GridBagLayout());

        buttonPnl.setAlignmentX(0.0F);
        buttonPnl.setMaximumSize(new Dimension(5000, 400));
        buttonPnl.setOpaque(false);
        backBtn.setText("Back");
        backBtn.addActionListener(new ActionListener()
        {
            @Override
			public void actionPerformed(ActionEvent evt)
            {
                backBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // Only the Back cell takes spare width, and its EAST anchor pushes all three buttons
        // together to the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        buttonPnl.add(backBtn, gridBagConstraints);

        selectAllBtn.setText("Select All");
        selectAllBtn.addActionListener(new ActionListener()
        {
            @Override
			public void actionPerformed(ActionEvent evt)
            {
                selectAllBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        buttonPnl.add(selectAllBtn, gridBagConstraints);

        exportBtn.setText("Export Data");
        // Stays disabled until updateControls sees at least one selected row.
        exportBtn.setEnabled(false);
        exportBtn.addActionListener(new ActionListener()
        {
            @Override
			public void actionPerformed(ActionEvent evt)
            {
                exportBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        buttonPnl.add(exportBtn, gridBagConstraints);
        add(buttonPnl);

    }//GEN-END:initComponents

	private void selectAllBtnActionPerformed(ActionEvent evt)//GEN-FIRST:event_selectAllBtnActionPerformed
	{//GEN-HEADEREND:event_selectAllBtnActionPerformed
		// Selecting every row fires a selection event, which enables Export through
		// adminTblValueChanged.
		adminTbl.selectAll();
	}//GEN-LAST:event_selectAllBtnActionPerformed

	private void backBtnActionPerformed(ActionEvent evt)//GEN-FIRST:event_backBtnActionPerformed
	{//GEN-HEADEREND:event_backBtnActionPerformed
		// Returns to the sibling panel named import_export_type.
		selectSibling("import_export_type");
	}//GEN-LAST:event_backBtnActionPerformed

	private void exportBtnActionPerformed(ActionEvent evt)//GEN-FIRST:event_exportBtnActionPerformed
	{//GEN-HEADEREND:event_exportBtnActionPerformed
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Location and Name of " + ((exportType == EXPORT_TYPE_EXPORT) ? "Export" : "Merge") + " File");
		// Any result other than approval aborts before exportFile is replaced.
		int rc = chooser.showSaveDialog(Application.instance);
		if (rc != JFileChooser.APPROVE_OPTION)
		{
			return;
		}

		exportFile = chooser.getSelectedFile();
		if (exportFile == null)
		{
			return;
		}

		// An existing file must be removed first; declining the prompt aborts, and so does a file
		// that is still present after delete.
		if (exportFile.exists())
		{
			boolean delOk = Utility.displayOkCancel("File Exists", "The file '" + exportFile.getAbsolutePath() + "' already exists.  Click OK to overwrite it.", "OK", "Cancel", 1, false);
			if (!delOk)
			{
				return;
			}
			exportFile.delete();
			// Existence is checked again so that a delete that did not take effect is reported
			// instead of exporting into the old file.
			if (exportFile.exists())
			{
				Utility.displayError(Application.instance, "Cannot Delete File", "Unable to delete the selected file.  Please make sure your account on this computer has permission to perform this action, or select a different file.");
				return;
			}
		}

		// The write runs off the event thread; the thread is stored in
		// Application.instance.workerThread and cleared at the end of run on both the success and
		// the error path.
		Application.instance.workerThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Application.instance.displayIndeterminateProgress("Exporting selected Test Record(s)...");
					// The export type picks which subclass writer receives the chosen file.
					if (exportType == EXPORT_TYPE_EXPORT)
					{
						exportAdminsRunnable(exportFile);
					}
					else if (exportType == EXPORT_TYPE_MERGE)
					{
						exportMergeAdminsRunnable(exportFile);
					}
					// Progress is hidden before the result dialog, on both the success and the
					// error path.
					Application.instance.hideIndeterminateProgress();
					Utility.displayInfo(Application.instance, "Export Complete", "The selected test record(s) have been exported to the file '" + exportFile.getAbsolutePath() + "'");
				}
				catch (Exception e)
				{
					// Any exception thrown by a subclass writer ends here, and its message is
					// shown to the user.
					System.err.println(e);
					Application.instance.hideIndeterminateProgress();
					Utility.displayError(Application.instance, "Exporting Error", "Error while attempting to export the selected information.\n\nDETAILS: " + e.getMessage());
				}
				// Reached after either branch, so the application's controls are re-enabled
				// whether or not the export worked.
				Application.instance.workerThread = null;
				Application.instance.updateControls(true);
			}
		});

		// Controls are disabled before the thread starts, so nothing can be clicked until run
		// re-enables them.
		Application.instance.updateControls(false);

		Application.instance.workerThread.start();

	}//GEN-LAST:event_exportBtnActionPerformed

	/**
	 * Runs on the worker thread with a file that does not exist when the call starts; a thrown
	 * exception is shown as an error dialog.
	 */
	protected abstract void exportMergeAdminsRunnable(File file) throws Exception;

	protected abstract void exportAdminsRunnable(File file) throws Exception;

	private void adminTblValueChanged(ListSelectionEvent evt)//GEN-FIRST:event_adminTblValueChanged
	{//GEN-HEADEREND:event_adminTblValueChanged
		// Events that arrive while the selection is still being dragged or extended are skipped;
		// controls update once it settles.
		if (!evt.getValueIsAdjusting())
		{
			updateControls();
		}
	}//GEN-LAST:event_adminTblValueChanged

	private void searchByCBActionPerformed(ActionEvent evt)//GEN-FIRST:event_searchByCBActionPerformed
	{//GEN-HEADEREND:event_searchByCBActionPerformed
		// After re-filtering on the new column, focus goes back to the text field so typing can go
		// on.
		updateListFilter();
		quickFindTF.requestFocus();
	}//GEN-LAST:event_searchByCBActionPerformed

	private void quickFindTFKeyReleased(KeyEvent evt)//GEN-FIRST:event_quickFindTFKeyReleased
	{//GEN-HEADEREND:event_quickFindTFKeyReleased
		updateListFilter();
	}//GEN-LAST:event_quickFindTFKeyReleased

	private void updateListFilter()
	{
		Application.instance.clearSelectedAdministrations();
		// Empty text clears the filter with column -1; otherwise the combo index (0 for Name
		// through 5 for Model) and the raw text are passed, so an ID search for 42 becomes
		// filter(1, "42").
		if (quickFindTF.getText().length() == 0)
		{
			tableModel.filter(-1, "");
		}
		else
		{
			tableModel.filter(searchByCB.getSelectedIndex(), quickFindTF.getText());
		}
	}

	@Override
	public void init()
	{
		// When the application is unavailable nothing is built or reloaded, yet updateControls
		// still runs and leaves Export disabled.
		if (Application.isAvailable())
		{
			Application.instance.clearSelectedAdministrations();

			getAppPanel().setBackPanelName(getName());

			// The model is built once from adminTbl, and later visits only reload its data.
			if (tableModel == null)
			{
				tableModel = getTableModel(adminTbl);
			}
			else
			{
				tableModel.updateData();
			}
		}
		updateControls();
		quickFindTF.requestFocus();

		// Make all the buttons the same size.
		ButtonUtility.setButtonSizesTheSame(buttonPnl);
	}

	@Override
	protected void reset()
	{
	}

	@Override
	public void updateControls()
	{
		// Export is enabled only when the application is available and at least one row is
		// selected.
		boolean enableExport = false;
		if (Application.isAvailable())
		{
			if (adminTbl.getSelectedRowCount() > 0)
			{
				enableExport = true;
			}
		}
		exportBtn.setEnabled(enableExport);
	}

	/**
	 * Called once, by the first init that finds the application available, with this panel's
	 * table.
	 */
	protected abstract AdminTableModel getTableModel(JTable jtbl);

	/**
	 * Changes only the stored type and the texts; a value other than the two constants is stored
	 * but leaves the texts as they were.
	 */
	public void setExportType(int exportType)
	{
		this.exportType = exportType;
		if (exportType == EXPORT_TYPE_EXPORT)
		{
			tableLbl.setText("Select any Test Record(s) you wish to export.");
			exportBtn.setText("Export Data");
		}
		else if (exportType == EXPORT_TYPE_MERGE)
		{
			tableLbl.setText("Select any Test Record(s) you wish to add to the merge file.");
			exportBtn.setText("Continue");
		}
	}

	/**
	 * The returned object is the panel's own Properties, so changes the caller makes to it affect
	 * what later exports see.
	 */
	protected Properties getExportProperties()
	{
		return exportProperties;
	}

	public void setExportProperty(String key, String value)
	{
		// Properties is a Hashtable, so a null key or value throws NullPointerException here.
		exportProperties.put(key, value);

        // Before the first init there is no model, so only the property is stored.
        if(tableModel != null)
        {
		    tableModel.updateData();
        }
	}

	/**
	 * Contract for subclass table models: a GenericTableModel bound to the table, plus lookup of a
	 * record by index and of all selected records.
	 */
	protected abstract class AdminTableModel extends GenericTableModel
	{

		public AdminTableModel(JTable table)
		{
			super(table);
		}

		public abstract Admin getAdmin(int index);

		public abstract Admin[] getSelectedAdmins();
	}

	// Variables declaration
	private JScrollPane adminSP;
	private JTable adminTbl;
	private JButton backBtn;
	private JPanel buttonPnl;
	private JButton exportBtn;
	private JLabel quickFindLbl;
	private JPanel quickFindPnl;
	private JTextField quickFindTF;
	private JComboBox searchByCB;
	private JLabel searchByLbl;
	private JButton selectAllBtn;
	private JLabel tableLbl;
	private JLabel titleLbl;
	// End of variables declaration//GEN-END:variables
}
