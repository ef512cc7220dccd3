/*
 * Builds one panel with three sections (import, export and merge) and turns the user's choices
 * into a switch to a sibling panel or a background merge. The radio-button handlers and the Browse
 * handler call updateControls, which enables the Continue buttons and the norm and confidence
 * options from the current selections. Continuing an import builds a parser from the chosen file,
 * stores it on the parent ImportExportPanel and shows the import_parse sibling. Export and
 * merge-create show an export sibling and then set its export type. Report settings live in public
 * static fields that init resets to -1, and a merge import runs on a worker thread held by the
 * application.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.io.Database;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.util.ImportFileParser;
import com.qualario.assists.util.Utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

/** Gets input from the user specifying the format of the data to be
 *  imported or exported.  The user must take one of the following
 *  actions: 
 *
 *  <ol>
 *  <li>Click the Browse button to select an import file and then the
 *      <em>Continue</em> button. 
 *  <li> Select one of three export formats and then the <em>Export</em> 
 *       button.
 *  </ol>*/
public class ImportExportType extends ChildPanel {
 
    /**
     * Norm group captured when a derived-score export starts: 0 when Year is selected, 2 when Age
     * is. The value -1 means init has run and no such export has started since. Because the field
     * is static, one value is shared by every instance and can be read without a reference to the
     * panel.
     */
    public static int normGroup = -1;
    /**
     * Subtest confidence percentage captured at export, either 68 or 90, or -1 after init.
     */
    public static int subtestConf = -1;
    /**
     * Area and total test confidence percentage captured at export, either 90 or 95, or -1 after
     * init.
     */
    public static int areaConf = -1;

	/** Creates a new panel.  See class description for details. */
	public ImportExportType() {
		// Only builds the controls. Clearing the import selection, resetting the static settings
		// and setting the focus order are left to init, which is not called here.
		initComponents();
	}

	/** Called from within the constructor to initialize the
	 *  form. */
	private void initComponents() {//GEN-BEGIN:initComponents
		// A fresh GridBagConstraints is created before each add, so settings such as weighty or
		// insets from one component never carry over to the next.
		java.awt.GridBagConstraints gridBagConstraints;

		// Each ButtonGroup makes its radio buttons mutually exclusive. The five groups keep export
		// content, merge direction, norm group and the two confidence levels independent of one
		// another.
		exportWhatBG = new javax.swing.ButtonGroup();
		mergeInOutBG = new javax.swing.ButtonGroup();
		normBG = new javax.swing.ButtonGroup();
		subtestConfBG = new javax.swing.ButtonGroup();
		areaConfBG = new javax.swing.ButtonGroup();
		importExportLbl = new javax.swing.JLabel();
		importPnl = new javax.swing.JPanel();
		pathLbl = new javax.swing.JLabel();
		selectedFileTF = new javax.swing.JTextField();
		selectFileBtn = new javax.swing.JButton();
		continueImportBtn = new javax.swing.JButton();
		exportPnl = new javax.swing.JPanel();
		exportBtn = new javax.swing.JButton();
		exportOptionsPnl = new javax.swing.JPanel();
		exportLbl = new javax.swing.JLabel();
		exportDemographicsRB = new javax.swing.JRadioButton();
		exportScoresRB = new javax.swing.JRadioButton();
		exportResponsesRB = new javax.swing.JRadioButton();
		normPnl = new javax.swing.JPanel();
		normsLbl = new javax.swing.JLabel();
		normsGradeRB = new javax.swing.JRadioButton();
		normsAgeRB = new javax.swing.JRadioButton();
		subtestConfPnl = new javax.swing.JPanel();
		subtestConfLbl = new javax.swing.JLabel();
		subtestConf68RB = new javax.swing.JRadioButton();
		subtestConf90RB = new javax.swing.JRadioButton();
		areaConfPnl = new javax.swing.JPanel();
		areaConfLbl = new javax.swing.JLabel();
		areaConf90RB = new javax.swing.JRadioButton();
		areaConf95RB = new javax.swing.JRadioButton();
		mergePnl = new javax.swing.JPanel();
		mergeLbl = new javax.swing.JLabel();
		importMergeRB = new javax.swing.JRadioButton();
		createMergeRB = new javax.swing.JRadioButton();
		continueMergeBtn = new javax.swing.JButton();
		noteLbl = new javax.swing.JLabel();
		setBackground(Application.getColor("color_pnl"));
		// Both Continue-merge and Export pass this name to setBackPanelName, so changing it
		// changes the back panel name they record.
		setName("import_export_type");
		// The heading, the three titled sections and the note stack top to bottom in the order
		// they are added.
		setLayout(new javax.swing.BoxLayout(this,
				javax.swing.BoxLayout.Y_AXIS));
		importExportLbl.setFont(Application.getFont("font_h1"));
		importExportLbl.setForeground(Application.getColor("color_h1"));
		importExportLbl.setText("Import/Export Data");
		importExportLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		importExportLbl.setAlignmentY(0);
		importExportLbl.setPreferredSize(new java.awt.Dimension(137, 32));
		add(importExportLbl);
		importPnl.setBorder(javax.swing.BorderFactory.createTitledBorder(
				javax.swing.BorderFactory.createEtchedBorder(),
				"Import Examinee Data",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font("SansSerif", 0, 14)));
		// An X and Y alignment of 0 lines up each section's left and top edges inside the vertical
		// BoxLayout.
		importPnl.setAlignmentX(0);
		importPnl.setAlignmentY(0);
		importPnl.setMinimumSize(new java.awt.Dimension(314, 108));
		importPnl.setOpaque(false);
		importPnl.setPreferredSize(new java.awt.Dimension(403, 148));
		importPnl.setVerifyInputWhenFocusTarget(false);
		importPnl.setLayout(new java.awt.GridBagLayout());
		pathLbl.setText("Path and name of selected file:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		// A small vertical weight together with the SOUTHWEST anchor lets the label sit just above
		// the path field instead of floating mid-cell.
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
		importPnl.add(pathLbl, gridBagConstraints);
		// The field is read-only; its text changes only through the Browse handler and init.
		selectedFileTF.setEditable(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		// A horizontal weight of 1.0 gives the field all spare width, which pushes Browse to the
		// right edge of the same row.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(4, 8, 0, 8);
		importPnl.add(selectedFileTF, gridBagConstraints);
		selectFileBtn.setFont(Application.getFont("font_plain_11"));
		selectFileBtn.setText("Browse");
		selectFileBtn.setMargin(new java.awt.Insets(2, 10, 2, 10));
		selectFileBtn.setMaximumSize(new java.awt.Dimension(75, 23));
		selectFileBtn.setMinimumSize(new java.awt.Dimension(75, 23));
		selectFileBtn.setPreferredSize(new java.awt.Dimension(75, 23));
		selectFileBtn
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						selectFileBtnActionPerformed(evt);
					}
				});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 4);
		importPnl.add(selectFileBtn, gridBagConstraints);
		continueImportBtn.setFont(Application.getFont("font_plain_11"));
		continueImportBtn.setText("Continue");
		// Starts disabled; updateControls enables it only once importFile is non-null.
		continueImportBtn.setEnabled(false);
		continueImportBtn
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						continueImportBtnActionPerformed(evt);
					}
				});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 5, 4);
		importPnl.add(continueImportBtn, gridBagConstraints);
		add(importPnl);
		exportPnl.setBorder(javax.swing.BorderFactory.createTitledBorder(
				javax.swing.BorderFactory.createEtchedBorder(),
				"Export Research File",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font("SansSerif", 0, 14)));
		exportPnl.setAlignmentX(0);
		exportPnl.setAlignmentY(0);
		exportPnl.setOpaque(false);
		exportPnl.setPreferredSize(new java.awt.Dimension(245, 168));
		exportPnl.setLayout(new java.awt.GridBagLayout());
		exportBtn.setFont(Application.getFont("font_plain_11"));
		exportBtn.setText("Export");
		exportBtn.setMaximumSize(new java.awt.Dimension(75, 23));
		exportBtn.setMinimumSize(new java.awt.Dimension(75, 23));
		exportBtn.setPreferredSize(new java.awt.Dimension(75, 23));
		exportBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportBtnActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 4);
		exportPnl.add(exportBtn, gridBagConstraints);
		exportOptionsPnl.setMaximumSize(new java.awt.Dimension(650, 155));
		exportOptionsPnl.setMinimumSize(new java.awt.Dimension(650, 155));
		exportOptionsPnl.setOpaque(false);
		exportOptionsPnl.setPreferredSize(new java.awt.Dimension(650, 155));
		// With a null layout, every child below is placed by setBounds in absolute pixels, so the
		// bounds must stay within the 650 by 155 size fixed above.
		exportOptionsPnl.setLayout(null);
		exportLbl.setText("Select the data to be included in the export file:");
		exportOptionsPnl.add(exportLbl);
		exportLbl.setBounds(10, 0, 540, 14);
		exportWhatBG.add(exportDemographicsRB);
		// Demographics is preselected, so the six derived-score radio buttons end up disabled the
		// first time updateControls runs.
		exportDemographicsRB.setSelected(true);
		exportDemographicsRB.setText("Examinee demographics");
		exportDemographicsRB
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						exportDemographicsRBActionPerformed(evt);
					}
				});
		exportOptionsPnl.add(exportDemographicsRB);
		exportDemographicsRB.setBounds(25, 16, 600, 23);
		exportWhatBG.add(exportScoresRB);
		exportScoresRB
				.setText("Examinee demographics and derived scores");
		exportScoresRB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportScoresRBActionPerformed(evt);
			}
		});
		exportOptionsPnl.add(exportScoresRB);
		exportScoresRB.setBounds(25, 38, 610, 23);
		exportWhatBG.add(exportResponsesRB);
		exportResponsesRB
				.setText("Examinee demographics and derived scores with item responses");
		exportResponsesRB
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						exportResponsesRBActionPerformed(evt);
					}
				});
		exportOptionsPnl.add(exportResponsesRB);
		exportResponsesRB.setBounds(25, 60, 610, 23);
		normPnl.setOpaque(false);
		normPnl.setLayout(new java.awt.GridBagLayout());
		normsLbl.setText("Norm Group:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
		normPnl.add(normsLbl, gridBagConstraints);
		normBG.add(normsGradeRB);
		// Year is the default, so an untouched norm choice yields normGroup 0 at export.
		normsGradeRB.setSelected(true);
		normsGradeRB.setText("Year");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
		normPnl.add(normsGradeRB, gridBagConstraints);
		normBG.add(normsAgeRB);
		normsAgeRB.setText("Age");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		normPnl.add(normsAgeRB, gridBagConstraints);
		exportOptionsPnl.add(normPnl);
		// The norm, subtest and area rows sit 80 px in, at y 80, 100 and 120, each 23 px high.
		// They read as sub-options beneath the three content choices.
		normPnl.setBounds(80, 80, 550, 23);
		subtestConfPnl.setOpaque(false);
		subtestConfPnl.setLayout(new java.awt.GridBagLayout());
		subtestConfLbl.setText("Subtest Confidence Level:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
		subtestConfPnl.add(subtestConfLbl, gridBagConstraints);
		subtestConfBG.add(subtestConf68RB);
		// 68% is the default, giving subtestConf 68 if left unchanged.
		subtestConf68RB.setSelected(true);
		subtestConf68RB.setText("68%");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
		subtestConfPnl.add(subtestConf68RB, gridBagConstraints);
		subtestConfBG.add(subtestConf90RB);
		subtestConf90RB.setText("90%");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		subtestConfPnl.add(subtestConf90RB, gridBagConstraints);
		exportOptionsPnl.add(subtestConfPnl);
		subtestConfPnl.setBounds(80, 100, 560, 23);
		areaConfPnl.setOpaque(false);
		areaConfPnl.setLayout(new java.awt.GridBagLayout());
		areaConfLbl.setText("Area and Total Test Confidence Level:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
		areaConfPnl.add(areaConfLbl, gridBagConstraints);
		areaConfBG.add(areaConf90RB);
		// 90% is the default, giving areaConf 90 if left unchanged.
		areaConf90RB.setSelected(true);
		areaConf90RB.setText("90%");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
		areaConfPnl.add(areaConf90RB, gridBagConstraints);
		areaConfBG.add(areaConf95RB);
		areaConf95RB.setText("95%");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		areaConfPnl.add(areaConf95RB, gridBagConstraints);
		exportOptionsPnl.add(areaConfPnl);
		areaConfPnl.setBounds(80, 120, 550, 23);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		// The options panel takes column 0 with all spare width. The Export button sits in column
		// 1, anchored to the south-east of its cell.
		exportPnl.add(exportOptionsPnl, gridBagConstraints);
		add(exportPnl);
		mergePnl.setBorder(javax.swing.BorderFactory.createTitledBorder(
				javax.swing.BorderFactory.createEtchedBorder(),
				"Merge Data",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font("SansSerif", 0, 14)));
		mergePnl.setAlignmentX(0);
		mergePnl.setAlignmentY(0);
		mergePnl.setMinimumSize(new java.awt.Dimension(345, 135));
		mergePnl.setOpaque(false);
		mergePnl.setPreferredSize(new java.awt.Dimension(245, 140));
		mergePnl.setLayout(new java.awt.GridBagLayout());
		mergeLbl.setText("Select one of the following options:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(20, 8, 0, 0);
		mergePnl.add(mergeLbl, gridBagConstraints);
		// Neither merge option is preselected. continueMergeBtn is not disabled here; it becomes
		// disabled only when updateControls runs with neither option selected.
		mergeInOutBG.add(importMergeRB);
		importMergeRB
				.setText("Import a merge file from another copy of the KeyMaths-3 ASSIST software");
		importMergeRB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				importMergeRBActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 0);
		mergePnl.add(importMergeRB, gridBagConstraints);
		mergeInOutBG.add(createMergeRB);
		createMergeRB
				.setText("Create a merge file to be used by another copy of the KeyMaths-3 ASSIST software");
		createMergeRB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				createMergeRBActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 0);
		mergePnl.add(createMergeRB, gridBagConstraints);
		continueMergeBtn.setFont(Application.getFont("font_plain_11"));
		continueMergeBtn.setText("Continue");
		exportBtn.setSize(continueMergeBtn.getSize());
		continueMergeBtn
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						continueMergeBtnActionPerformed(evt);
					}
				});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		// Column 1, row 3 puts Continue to the right of and below the two merge options.
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 4);
		mergePnl.add(continueMergeBtn, gridBagConstraints);
		add(mergePnl);
		noteLbl.setBackground(new java.awt.Color(230, 230, 230));
		noteLbl.setFont(Application.getFont("font_plain_11"));
		noteLbl
				.setText(" Note:  To export test data, you must have read access to examinee's test records. Administrative users can export all test records.");
		// A JLabel paints its background only when opaque, so without this the grey set above
		// would not show.
		noteLbl.setOpaque(true);
		add(noteLbl);
	}//GEN-END:initComponents

	/**
	 * Each of the five radio handlers below only calls updateControls, so all enabling rules live
	 * in one method.
	 */
	private void exportDemographicsRBActionPerformed(
			java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportDemographicsRBActionPerformed
		updateControls();
	}//GEN-LAST:event_exportDemographicsRBActionPerformed

	private void exportResponsesRBActionPerformed(
			java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportResponsesRBActionPerformed
		updateControls();
	}//GEN-LAST:event_exportResponsesRBActionPerformed

	private void exportScoresRBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportScoresRBActionPerformed
		updateControls();
	}//GEN-LAST:event_exportScoresRBActionPerformed

	private void createMergeRBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_createMergeRBActionPerformed
		updateControls();
	}//GEN-LAST:event_createMergeRBActionPerformed

	private void importMergeRBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importMergeRBActionPerformed
		updateControls();
	}//GEN-LAST:event_importMergeRBActionPerformed

	/**
	 * Either lets the user pick a merge file and imports it in the background, or moves to the
	 * admin selection with the merge export type. The back panel name is recorded before either
	 * path.
	 */
	private void continueMergeBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_continueMergeBtnActionPerformed
		// Set the back panel name
		getAppPanel().setBackPanelName(getName());

		if (importMergeRB.isSelected()) {
			// Merge
			JFileChooser chooser = new JFileChooser(defaultFolder);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setDialogTitle("Select a Merge File");
			int rc = chooser.showOpenDialog(Application.instance);
			// If the chooser is cancelled, mergeFile keeps its earlier value. After a completed
			// merge that value is null, so a cancel then starts nothing.
			if (rc == JFileChooser.APPROVE_OPTION) {
				mergeFile = chooser.getSelectedFile();
			}
			if (mergeFile != null) {
				// The folder is shared with the import Browse chooser, so both open where the last
				// file was found.
				defaultFolder = mergeFile.getParentFile();
				merge();
			}
		}
		else {
			// setExportType is applied to whatever getCurrentChild returns. The call therefore has
			// to follow selectSibling and relies on the current child then being an
			// ExportSelectAdmin; any other panel type makes the cast throw ClassCastException.
			selectSibling("export_select_admin");

			// This is a merge file
			((ExportSelectAdmin) getAppPanel().getCurrentChild())
					.setExportType(ExportSelectAdmin.EXPORT_TYPE_MERGE);
		}
	}//GEN-LAST:event_continueMergeBtnActionPerformed

	private void continueImportBtnActionPerformed(
			java.awt.event.ActionEvent evt) {//GEN-FIRST:event_continueImportBtnActionPerformed
		// ImportFileParser.getInstance may throw IOException while opening or examining
		// importFile. In that case no sibling is shown, the panel stays as it is and the user gets
		// an error dialog.
		try {
			// The parser is stored on the parent panel so that the import_parse sibling can reach
			// it after the switch.
			// Create import parser
			((ImportExportPanel) getAppPanel()).importFileParser = ImportFileParser
					.getInstance(importFile);
			
			// Bring up the parser panel
			selectSibling("import_parse");
		}
		catch(java.io.IOException ioe) {
			// The failure is also written to standard error, so the exception text survives after
			// the dialog is closed.
			System.err.println(
					"EmportExportType.continueImportBtnActionPerformed: "
					+ ioe.toString());
			// The two line separators on each side set the exception message apart from the
			// surrounding explanation in the dialog.
			Utility.displayError(Application.instance,
					"Error Opening Import File", 
					"Received an error while trying to open and examine the"
					+ " selected import file.  Here is the error message: "
					+ System.getProperty("line.separator")
					+ System.getProperty("line.separator")
					+ ioe.getMessage() + System.getProperty("line.separator")
					+ System.getProperty("line.separator")
					+ "Please make sure the file that you select is a standard"
					+ " ASCII file that it either TAB or COMMA-QUOTE"
					+ " delimited!");
		}
	}//GEN-LAST:event_continueImportBtnActionPerformed

	private void selectFileBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectFileBtnActionPerformed
		// Opens in the folder remembered from the last import or merge selection, or at the
		// chooser's default directory when that is null.
		JFileChooser chooser = new JFileChooser(defaultFolder);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle("Select an Import File");
		int rc = chooser.showOpenDialog(Application.instance);
	    // On cancel, importFile keeps any earlier choice, and the text field and folder below are
	    // refreshed from that same file.
	    if (rc == JFileChooser.APPROVE_OPTION) {
			importFile = chooser.getSelectedFile();
	    }
		if (importFile != null) {
			defaultFolder = importFile.getParentFile();
			selectedFileTF.setText(importFile.getAbsolutePath());
		}
		else {
			// Reached only when no file has been chosen since init, so the folder memory and path
			// text are cleared together.
			defaultFolder = null;
			selectedFileTF.setText("");
		}
		// Recomputes the enabled states, so Continue becomes usable as soon as importFile is
		// non-null.
		updateControls();
	}//GEN-LAST:event_selectFileBtnActionPerformed

	private void exportBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportBtnActionPerformed
		// Set the back panel name
		getAppPanel().setBackPanelName(getName());

		// A demographics export captures no report settings; the three static fields keep whatever
		// values they already had, which is -1 after init.
		if (exportDemographicsRB.isSelected()) {
			selectSibling("export_student_select");

		}
		// Else we're exporting a report and go to the second step in selecting the admin ID
		else {
			
			// Example: choosing Age, 90% subtest and 95% area gives 2, 90 and 95; leaving the
			// defaults gives 0, 68 and 90.
			normGroup = (normsGradeRB.isSelected() ? 0 : 2);
			subtestConf = (subtestConf68RB.isSelected() ? 68 : 90);
			areaConf = (areaConf90RB.isSelected() ? 90 : 95);
			
			// The static settings are written before the switch, so they already hold this
			// export's values when the admin panel comes up.
			selectSibling("export_select_admin");

			// As in the merge path, the export type is set on the current child after
			// selectSibling. If neither radio button matched, no type would be set.
			if (exportScoresRB.isSelected()) {
				// This is a derived score file
				((ExportSelectAdmin) getAppPanel().getCurrentChild())
						.setExportType(ExportSelectAdmin.EXPORT_TYPE_DERIVED_ONLY);
			}
			else if (exportResponsesRB.isSelected()) {
				// This is a response file
				((ExportSelectAdmin) getAppPanel().getCurrentChild())
						.setExportType(ExportSelectAdmin.EXPORT_TYPE_DERIVED_ITEM);
			}
		}
	}//GEN-LAST:event_exportBtnActionPerformed

	/** Resets the import selection and export options and sets the
	 *  focus order. */
	public void init() {
		// Runs on every init and walks the whole component tree, so buttons added anywhere in the
		// panel get the larger size.
		if (Platform.isPlatformMacintosh()) {
			adjustButtonSize(this);
		}
		// Clears the import choice but not defaultFolder, so Browse reopens in the last folder
		// used. The export and merge radio selections are also left as they were.
		importFile = null;
		selectedFileTF.setText("");
		// Runs after importFile is cleared, so Continue for import is disabled again.
		updateControls();

		// Back to -1, meaning no derived-score export has been configured since this reset.
		normGroup = -1;
		subtestConf = -1;
		areaConf = -1;
		
		// This array is handed to GenericTraversalPolicy and gives the order focus moves through
		// the panel's controls. A new control has to be added here to take part in that order.
		Component[] focusList = new Component[] {
				selectedFileTF,
				selectFileBtn,
				continueImportBtn,
				exportDemographicsRB,
				exportScoresRB,
				exportResponsesRB,
				normsGradeRB,
				normsAgeRB,
				subtestConf68RB,
				subtestConf90RB,
				areaConf90RB,
				areaConf95RB,
				exportBtn,
				importMergeRB,
				createMergeRB,
				continueMergeBtn
			};
		setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
		// A container's own traversal policy is consulted only when it is a focus cycle root, so
		// without this call the policy set above would be ignored.
		setFocusCycleRoot(true);	
		selectFileBtn.requestFocus();
	}

	/**
	 * Walks the container depth-first and gives every JButton an 85 by 29 size, 3/14 margins and a
	 * 12-point plain font. Because a JButton is itself a Container, the button test comes first,
	 * which keeps the walk from descending into button internals; other containers are recursed
	 * into.
	 */
	private void adjustButtonSize(Container container) {
		final Dimension size = new Dimension(85, 29);
		final Insets insets = new Insets(3, 14, 3, 14);
		final Component[] components = container.getComponents();
		if (components != null) {
			for (int i=0; i<components.length; i++) {
				final Component currentComponent = components[i];
				if (currentComponent instanceof JButton) {
					final JButton currentButton = (JButton) currentComponent;
					currentButton.setMaximumSize(size);
					currentButton.setMinimumSize(size);
					currentButton.setPreferredSize(size);
					currentButton.setMargin(insets);
					currentButton.setFont(Application.getFont("font_plain_12"));
					// Marks the button's layout invalid and schedules re-layout, so the new
					// preferred size takes effect.
					currentButton.revalidate();
				}
				else if (currentComponent instanceof Container) {
					adjustButtonSize((Container)currentComponent);
				}
			}
		}
	}

	// Variables declaration//GEN-BEGIN:variables
	private JRadioButton areaConf90RB;
	private JRadioButton areaConf95RB;
	private javax.swing.ButtonGroup areaConfBG;
	private javax.swing.JLabel areaConfLbl;
	private javax.swing.JPanel areaConfPnl;
	private javax.swing.JButton continueImportBtn;
	private javax.swing.JButton continueMergeBtn;
	private javax.swing.JRadioButton createMergeRB;
	private javax.swing.JButton exportBtn;
	private javax.swing.JRadioButton exportDemographicsRB;
	private javax.swing.JLabel exportLbl;
	private javax.swing.JPanel exportOptionsPnl;
	private javax.swing.JPanel exportPnl;
	private javax.swing.JRadioButton exportResponsesRB;
	private javax.swing.JRadioButton exportScoresRB;
	private javax.swing.ButtonGroup exportWhatBG;
	private javax.swing.JLabel importExportLbl;
	private javax.swing.JRadioButton importMergeRB;
	private javax.swing.JPanel importPnl;
	private javax.swing.ButtonGroup mergeInOutBG;
	private javax.swing.JLabel mergeLbl;
	private javax.swing.JPanel mergePnl;
	private javax.swing.ButtonGroup normBG;
	private javax.swing.JPanel normPnl;
	private javax.swing.JRadioButton normsAgeRB;
	private javax.swing.JRadioButton normsGradeRB;
	private javax.swing.JLabel normsLbl;
	private javax.swing.JLabel noteLbl;
	private javax.swing.JLabel pathLbl;
	private javax.swing.JButton selectFileBtn;
	private javax.swing.JTextField selectedFileTF;
	private JRadioButton subtestConf68RB;
	private JRadioButton subtestConf90RB;
	private javax.swing.ButtonGroup subtestConfBG;
	private javax.swing.JLabel subtestConfLbl;
	private javax.swing.JPanel subtestConfPnl;
	// End of variables declaration//GEN-END:variables

	/** File containing the file to be imported. */
	public File importFile = null;

	/** The default folder for browsing.  This is initially null.  After
	 *  selecting a file the folder containing it will be
	 *  remembered. */
	private File defaultFolder = null;

	/** The selected merge file.  This is set when the user selects a
	 *  merge file. */
	protected static File mergeFile = null;
	
	/**
	 * Imports a merge file
	 */
	protected void merge() {
		// Create a worker thread
		Application.instance.workerThread = new Thread(new Runnable() {
			// Shows an indeterminate progress indicator, streams mergeFile into the database, then
			// hides the indicator on success or failure. It then clears mergeFile and the worker
			// reference and re-enables the application controls, whatever the outcome.
			public void run() {
				try {
					Application.instance
							.displayIndeterminateProgress("Merging Test Record(s)...");

					// A missing or unreadable file makes the FileInputStream constructor throw,
					// and that exception is handled by the catch below like any import failure.
					Application.getInstance().getDatabase().importData(
							new FileInputStream(mergeFile));

					Application.instance.hideIndeterminateProgress();
				} catch (Exception e) {
					System.err.println("ImportExport.merge: " + e.toString());
					// Display an error dialog and hide the progress indicator
					Application.instance.hideIndeterminateProgress();
					// A message containing "type mismatch" in any letter case selects the
					// incompatible-file dialog. A null message skips the check and falls through
					// to the general dialog.
					if (e.getMessage() != null
							&& e.getMessage().toLowerCase().indexOf("type mismatch") > -1) {
						Utility.displayError(Application.instance,
								"Merge Error", "The selected Merge File is NOT"
										+ " compatible with this Product.");
					} else {
						// e.toString includes the exception class name along with its message,
						// which helps tell failures apart.
						Utility.displayError(Application.instance,
								"Merge Error", "An Error occurred while trying"
										+ " to merge the selected merge file.\n\n"
										+ "DETAILS: " + e.toString());
					}
				} finally {
					Database.mergeImportClickedFinished();
				}
				Database.mergeImportClickedFinished();

				// Clearing the static mergeFile here is what stops a later cancelled chooser from
				// merging the same file again.
				mergeFile = null;
				// Clean Java objects
				Application.instance.workerThread = null;
				// Pairs with updateControls(false) before the thread starts, restoring controls
				// only after the merge work has ended.
				Application.instance.updateControls(true);
			}
		});

		// Runs on the calling thread before the worker starts; its counterpart
		// mergeImportClickedFinished runs inside the worker.
		Database.mergeImportClicked();

		// Hide the controls and start the worker thread
		Application.instance.updateControls(false);
		// The thread is stored on the application before starting, and the worker sets that
		// reference back to null when it ends.
		Application.instance.workerThread.start();
	}

	/** Not used */
	protected void reset() {
		return;
	}

	/** Enables the continue buttons and the derived score options based
	 *  on the current selections. */
	public void updateControls() {
        boolean continueImportEnabled = false;
        boolean continueMergeEnabled = false;
        // The derived-score options apply only when scores or responses are exported. For example,
        // picking Examinee demographics turns this false and disables all six norm and confidence
        // buttons.
        boolean enableDerivedScoreOptions =
        		exportScoresRB.isSelected() || exportResponsesRB.isSelected(); 

        if (importFile != null) {
        	continueImportEnabled = true;
        }
        
        // A ButtonGroup does not let a click deselect its selected button, so once either merge
        // option is chosen, Continue stays enabled.
        if (importMergeRB.isSelected() || createMergeRB.isSelected()) {
        	continueMergeEnabled = true;
        }
        
        // Disabling a radio button keeps its selected state, so the user's earlier choice shows
        // again when a derived-score export is picked again.
        normsGradeRB.setEnabled(enableDerivedScoreOptions);
        normsAgeRB.setEnabled(enableDerivedScoreOptions);
        subtestConf68RB.setEnabled(enableDerivedScoreOptions);
        subtestConf90RB.setEnabled(enableDerivedScoreOptions);
        areaConf90RB.setEnabled(enableDerivedScoreOptions);
        areaConf95RB.setEnabled(enableDerivedScoreOptions);
        
        continueImportBtn.setEnabled(continueImportEnabled);
        continueMergeBtn.setEnabled(continueMergeEnabled);
	}
}
