/*
 * Swing panel where the user picks either a summary report or a progress report for the selected
 * test administrations and sets that report's options. Each control's action handler writes its
 * state into a shared ReportOptions object and then calls updateControls, which copies every
 * preference back onto the controls and enables only the group that belongs to the chosen report
 * type. init must run before any handler or updateControls, because on first entry it creates the
 * ReportOptions and it fills the student header. Preview either generates the report on a worker
 * thread, when exactly one administration is selected, or moves on to a sibling selection panel.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Age;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.reports.keymath.ProgressReportController;
import com.qualario.assists.reports.keymath.ReportOptions;
import com.qualario.assists.reports.keymath.Utility;
import com.qualario.assists.util.UtilityANZ;
import com.melvivik.assists.framework.database.DateRange;
import com.melvivik.assists.framework.gui.util.ButtonUtility;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;

/**
 *
 * UI for Report Options
 */
public class ReportsSelectOptions extends ChildPanel {


    /**
     * Shared by every instance of this panel because it is static. It is set through setBackPanel,
     * and while it is null the Back button does nothing.
     */
    private static ChildPanel backPanel = null;


    /** Creates new form ReportsSelectOptions */
    public ReportsSelectOptions() {

        // initComponents has to come first, because focusList refers to the controls it creates,
        // which are still null before it runs.
        initComponents();

		// Tab order for the panel. init hands this array to GenericTraversalPolicy and gives focus
		// to its first element, summaryReportRB. coverPageCB, scoreSummaryCB and
		// functionalAnalysisCB are not in it, so they are not passed to the policy.
		focusList = new Component [] {
			summaryReportRB,
			summaryGradeRB,
            summaryAgeRB,
            subtestConfidence68RB,
            subtestConfidence90RB,
            areaConfidence90RB,
            areaConfidence95RB,
            scoreProfileCB,
            areaComparisonsCB,
            narrativeCB,
            itemScoresAndFocusCB,
            caregiverCB,
            progressReportRB,
            progressGradeRB,
            progressAgeRB,
            progressStartDP,
            progressEndDP,
            totalTestChk,
            basicConceptsChk,
            operationsChk,
            applicationsChk,
            previewBtn,
			backBtn
		};
        
    }


    // <editor-fold defaultstate="collapsed" desc=" Generated Code "> 
    private void initComponents() {
                                      
        // Five button groups, each making its radio buttons mutually exclusive: report type,
        // summary norm group, subtest confidence, area and total confidence, and progress norm
        // group.
        reportTypeBG = new javax.swing.ButtonGroup();
        summaryNormsBG = new javax.swing.ButtonGroup();
        subtestConfidenceBG = new javax.swing.ButtonGroup();
        areaAndTotalConfidenceBG = new javax.swing.ButtonGroup();
        progressNormsBG = new javax.swing.ButtonGroup();
        headerPnl = new javax.swing.JPanel();
        reportOptionsLbl = new javax.swing.JLabel();
        studentNameTF = new javax.swing.JLabel();
        idTF = new javax.swing.JLabel();
        studentAgeTF = new javax.swing.JLabel();
        summaryPnl = new javax.swing.JPanel();
        summaryHeaderPnl = new javax.swing.JPanel();
        summaryNormsLbl = new javax.swing.JLabel();
        summaryGradeRB = new javax.swing.JRadioButton();
        summaryAgeRB = new javax.swing.JRadioButton();
        subConfidenceLbl = new javax.swing.JLabel();
        subtestConfidence68RB = new javax.swing.JRadioButton();
        subtestConfidence90RB = new javax.swing.JRadioButton();
        areaConfidenceLbl = new javax.swing.JLabel();
        areaConfidence90RB = new javax.swing.JRadioButton();
        areaConfidence95RB = new javax.swing.JRadioButton();
        coverPageCB = new javax.swing.JCheckBox();
        scoreSummaryCB = new javax.swing.JCheckBox();
        scoreProfileCB = new javax.swing.JCheckBox();
        areaComparisonsCB = new javax.swing.JCheckBox();
        narrativeCB = new javax.swing.JCheckBox();
        itemScoresAndFocusCB = new javax.swing.JCheckBox();
        caregiverCB = new javax.swing.JCheckBox();
        summaryReportRB = new javax.swing.JRadioButton();
        includeLbl = new javax.swing.JLabel();
        progressReportRB = new javax.swing.JRadioButton();
        progressDatesPnl = new javax.swing.JPanel();
        startDateLbl = new javax.swing.JLabel();
        endDateLbl = new javax.swing.JLabel();
        progressAreaSelectPnl = new javax.swing.JPanel();
        areaIncludeLbl = new javax.swing.JLabel();
        basicConceptsChk = new javax.swing.JCheckBox();
        operationsChk = new javax.swing.JCheckBox();
        applicationsChk = new javax.swing.JCheckBox();
        totalTestChk = new javax.swing.JCheckBox();
        // Both choosers start with a null date and edit through a spinner-based editor. init later
        // sets both to the current date and time.
        progressStartDP = new com.toedter.calendar.JDateChooser(null, null,null, new JSpinnerDateEditor());
        progressEndDP = new com.toedter.calendar.JDateChooser(null, null,null, new JSpinnerDateEditor());
        progressHeaderPnl = new javax.swing.JPanel();
        progressNormsLbl = new javax.swing.JLabel();
        progressGradeRB = new javax.swing.JRadioButton();
        progressAgeRB = new javax.swing.JRadioButton();
        functionalAnalysisCB = new javax.swing.JCheckBox();
        fillerPnl = new javax.swing.JPanel();
        buttonPnl = new javax.swing.JPanel();
        backBtn = new javax.swing.JButton();
        previewBtn = new javax.swing.JButton();

        // Colours and fonts are looked up by key from Application rather than fixed here, except
        // for the titled border further down.
        setBackground(Application.getColor("color_pnl"));
        setFont(Application.getFont("font_field"));
        setName("reports_select_options"); // NOI18N
        // Top-level grid: header in row 0, options panel in row 2, filler in row 7 and buttons in
        // row 8. GridBagLayout gives rows with no components zero height, so the gaps in the
        // numbering leave no blank space.
        setLayout(new java.awt.GridBagLayout());

        headerPnl.setOpaque(false);
        headerPnl.setLayout(new java.awt.GridBagLayout());

        reportOptionsLbl.setFont(Application.getFont("font_h1"));
        reportOptionsLbl.setForeground(Application.getColor("color_h1"));
        reportOptionsLbl.setText("Reports");
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The title spans three rows, so the name, ID and age labels stack beside it in rows 0 to
        // 2 of column 1.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        headerPnl.add(reportOptionsLbl, gridBagConstraints);

        studentNameTF.setFont(Application.getFont("font_h3"));
        studentNameTF.setText("Student Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        // weightx 1.0 gives column 1 all spare width, and with the NORTHEAST anchor the student
        // labels sit against the right edge.
        gridBagConstraints.weightx = 1.0;
        headerPnl.add(studentNameTF, gridBagConstraints);

        idTF.setFont(Application.getFont("font_field"));
        idTF.setText("ID:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        headerPnl.add(idTF, gridBagConstraints);

        studentAgeTF.setFont(Application.getFont("font_field"));
        // Placeholder text only. init replaces it with the computed age, or with a single space
        // when more than one administration is selected.
        studentAgeTF.setText("Age: XX:XX");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        headerPnl.add(studentAgeTF, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(headerPnl, gridBagConstraints);

        // The border's font and colour are fixed here and not taken from Application like the
        // other fonts.
        summaryPnl.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Report Options", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("SansSerif", 0, 14), new java.awt.Color(51, 51, 51))); // NOI18N
        summaryPnl.setOpaque(false);
        summaryPnl.setLayout(new java.awt.GridBagLayout());

        summaryHeaderPnl.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        summaryHeaderPnl.setOpaque(false);
        // Norm group and confidence radios sit in one left-to-right row. The horizontal glue added
        // between the groups spreads the spare width evenly between them.
        summaryHeaderPnl.setLayout(new javax.swing.BoxLayout(summaryHeaderPnl, javax.swing.BoxLayout.LINE_AXIS));

        summaryNormsLbl.setFont(Application.getFont("font_field_label"));
        summaryNormsLbl.setText("Norm Group: ");
        summaryHeaderPnl.add(Box.createHorizontalStrut(8));
        summaryHeaderPnl.add(summaryNormsLbl);

        summaryNormsBG.add(summaryGradeRB);
        summaryGradeRB.setFont(Application.getFont("font_field_label"));
        // The initial selections (Year, 68, 90) match what the handlers treat as a true
        // preference. updateControls overwrites all of them from ReportOptions anyway once init
        // runs.
        summaryGradeRB.setSelected(true);
        summaryGradeRB.setText("Year");
        summaryGradeRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                summaryGradeRBActionPerformed(evt);
            }
        });
        summaryHeaderPnl.add(summaryGradeRB);

        summaryNormsBG.add(summaryAgeRB);
        summaryAgeRB.setFont(Application.getFont("font_field_label"));
        summaryAgeRB.setText("Age");
        summaryAgeRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                summaryAgeRBActionPerformed(evt);
            }
        });
        summaryHeaderPnl.add(summaryAgeRB);

        subConfidenceLbl.setFont(Application.getFont("font_field_label"));
        subConfidenceLbl.setText("Subtest Confidence Level:");
        summaryHeaderPnl.add(Box.createHorizontalGlue());
        summaryHeaderPnl.add(subConfidenceLbl);

        subtestConfidenceBG.add(subtestConfidence68RB);
        subtestConfidence68RB.setFont(Application.getFont("font_field_label"));
        // 68 is the selected subtest level at start, which the handlers below record as a true
        // subtest confidence preference.
        subtestConfidence68RB.setSelected(true);
        subtestConfidence68RB.setText("68");
        summaryHeaderPnl.add(Box.createHorizontalStrut(5));
        subtestConfidence68RB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                subtestConfidence68RBActionPerformed(evt);
            }
        });
        summaryHeaderPnl.add(subtestConfidence68RB);

        subtestConfidenceBG.add(subtestConfidence90RB);
        subtestConfidence90RB.setFont(Application.getFont("font_field_label"));
        subtestConfidence90RB.setText("90");
        subtestConfidence90RB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                subtestConfidence90RBActionPerformed(evt);
            }
        });
        summaryHeaderPnl.add(subtestConfidence90RB);

        areaConfidenceLbl.setFont(Application.getFont("font_field_label"));
        areaConfidenceLbl.setText("Area Confidence Level:");
        summaryHeaderPnl.add(Box.createHorizontalGlue());
        summaryHeaderPnl.add(areaConfidenceLbl);

        areaAndTotalConfidenceBG.add(areaConfidence90RB);
        areaConfidence90RB.setFont(Application.getFont("font_field_label"));
        // 90 is the selected area level at start, which the handlers record as a true area
        // confidence preference.
        areaConfidence90RB.setSelected(true);
        areaConfidence90RB.setText("90");
        summaryHeaderPnl.add(Box.createHorizontalStrut(5));
        areaConfidence90RB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                areaConfidence90RBActionPerformed(evt);
            }
        });
        summaryHeaderPnl.add(areaConfidence90RB);

        areaAndTotalConfidenceBG.add(areaConfidence95RB);
        areaConfidence95RB.setFont(Application.getFont("font_field_label"));
        areaConfidence95RB.setText("95");
        areaConfidence95RB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                areaConfidence95RBActionPerformed(evt);
            }
        });
        summaryHeaderPnl.add(areaConfidence95RB);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The norm and confidence header goes in row 6, below the check boxes in rows 2 to 5, and
        // spans both columns.
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 20, 0, 20);
        summaryPnl.add(summaryHeaderPnl, gridBagConstraints);

        // Cover page and score summary start checked and disabled. updateControls disables them
        // again in both report modes, so they stay as their preferences set them.
        coverPageCB.setFont(Application.getFont("font_field_label"));
        coverPageCB.setSelected(true);
        coverPageCB.setText("Cover Page");
        coverPageCB.setEnabled(false);
        coverPageCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                coverPageCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // Column 0 check boxes (rows 2 to 5) are indented 40 pixels, and column 1 check boxes are
        // indented 20 pixels from their column.
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        summaryPnl.add(coverPageCB, gridBagConstraints);

        scoreSummaryCB.setFont(Application.getFont("font_field_label"));
        scoreSummaryCB.setSelected(true);
        scoreSummaryCB.setText("Score Summary");
        scoreSummaryCB.setEnabled(false);
        scoreSummaryCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scoreSummaryCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        summaryPnl.add(scoreSummaryCB, gridBagConstraints);

        scoreProfileCB.setFont(Application.getFont("font_field_label"));
        scoreProfileCB.setSelected(true);
        scoreProfileCB.setText("Score Profile");
        scoreProfileCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scoreProfileCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        summaryPnl.add(scoreProfileCB, gridBagConstraints);

        areaComparisonsCB.setFont(Application.getFont("font_field_label"));
        areaComparisonsCB.setSelected(true);
        areaComparisonsCB.setText("Area Comparisons");
        areaComparisonsCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                areaComparisonsCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        summaryPnl.add(areaComparisonsCB, gridBagConstraints);

        narrativeCB.setFont(Application.getFont("font_field_label"));
        narrativeCB.setSelected(true);
        narrativeCB.setText("Narrative");
        narrativeCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                narrativeCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        summaryPnl.add(narrativeCB, gridBagConstraints);

        itemScoresAndFocusCB.setFont(Application.getFont("font_field_label"));
        itemScoresAndFocusCB.setSelected(true);
        itemScoresAndFocusCB.setText("Item Scores");
        itemScoresAndFocusCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itemScoresAndFocusCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // weightx on this one cell gives column 1 the spare width, which keeps column 0 as narrow
        // as its widest check box.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        summaryPnl.add(itemScoresAndFocusCB, gridBagConstraints);

        caregiverCB.setFont(Application.getFont("font_field_label"));
        caregiverCB.setSelected(true);
        caregiverCB.setText("Parent/Caregiver Letter");
        caregiverCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                caregiverCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        summaryPnl.add(caregiverCB, gridBagConstraints);

        // Summary and Progress share reportTypeBG, so choosing one clears the other. Summary
        // starts selected.
        reportTypeBG.add(summaryReportRB);
        summaryReportRB.setFont(Application.getFont("font_field_label"));
        summaryReportRB.setSelected(true);
        summaryReportRB.setText("Summary");
        summaryReportRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                summaryReportRBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        summaryPnl.add(summaryReportRB, gridBagConstraints);

        includeLbl.setText("Include in report");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        summaryPnl.add(includeLbl, gridBagConstraints);

        reportTypeBG.add(progressReportRB);
        progressReportRB.setFont(Application.getFont("font_field_label"));
        progressReportRB.setText("Progress");
        progressReportRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                progressReportRBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // The 40-pixel top inset separates the progress section from the summary options above it.
        gridBagConstraints.insets = new java.awt.Insets(40, 20, 0, 0);
        summaryPnl.add(progressReportRB, gridBagConstraints);

        progressDatesPnl.setOpaque(false);
        // progressDatesPnl holds the date labels in row 0, the choosers in row 1, and the area
        // selection panel in column 2 spanning both rows.
        progressDatesPnl.setLayout(new java.awt.GridBagLayout());

        startDateLbl.setFont(Application.getFont("font_field_label"));
        startDateLbl.setText("Start Date:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        progressDatesPnl.add(startDateLbl, gridBagConstraints);

        endDateLbl.setFont(Application.getFont("font_field_label"));
        endDateLbl.setText("End Date:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        progressDatesPnl.add(endDateLbl, gridBagConstraints);

        progressAreaSelectPnl.setOpaque(false);
        progressAreaSelectPnl.setLayout(new java.awt.GridBagLayout());

        areaIncludeLbl.setFont(Application.getFont("font_field_label"));
        areaIncludeLbl.setText("Areas to Include:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The label spans four columns above the four area check boxes. Total Test sits in column
        // 0 and the three areas in columns 1 to 3.
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        progressAreaSelectPnl.add(areaIncludeLbl, gridBagConstraints);

        basicConceptsChk.setFont(Application.getFont("font_field_label"));
        basicConceptsChk.setSelected(true);
        basicConceptsChk.setText("Basic Concepts");
        basicConceptsChk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                basicConceptsChkActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        progressAreaSelectPnl.add(basicConceptsChk, gridBagConstraints);

        operationsChk.setFont(Application.getFont("font_field_label"));
        operationsChk.setSelected(true);
        operationsChk.setText("Operations");
        operationsChk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                operationsChkActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        progressAreaSelectPnl.add(operationsChk, gridBagConstraints);

        applicationsChk.setFont(Application.getFont("font_field_label"));
        applicationsChk.setSelected(true);
        applicationsChk.setText("Applications");
        applicationsChk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applicationsChkActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // weightx on the last column takes the spare width, so the four check boxes stay packed to
        // the left.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        progressAreaSelectPnl.add(applicationsChk, gridBagConstraints);

        totalTestChk.setFont(Application.getFont("font_field_label"));
        totalTestChk.setSelected(true);
        totalTestChk.setText("Total Test");
        totalTestChk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                totalTestChkActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        progressAreaSelectPnl.add(totalTestChk, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        // The area selection panel is nested inside the dates panel rather than added to
        // summaryPnl directly.
        progressDatesPnl.add(progressAreaSelectPnl, gridBagConstraints);

        // The display pattern comes from UtilityANZ.DF_FOUR_DIGIT_YEAR, so both choosers show
        // dates the same way as that format.
        progressStartDP.setDateFormatString(UtilityANZ.DF_FOUR_DIGIT_YEAR.toPattern());
        progressStartDP.setMaximumSize(new java.awt.Dimension(150, 20));
        progressStartDP.setMinimumSize(new java.awt.Dimension(120, 20));
        progressStartDP.setOpaque(false);
        progressStartDP.setPreferredSize(new java.awt.Dimension(120, 20));
        progressStartDP.getJCalendar().setWeekOfYearVisible(false);
        // The upper limit is captured once, when the panel is constructed, and is not moved later
        // in this class.
        progressStartDP.setMaxSelectableDate(new Date());
        // A date change only triggers updateControls. The dates themselves are not stored in
        // ReportOptions; getProgressDateRange reads them straight from the choosers when the
        // report is built.
        progressStartDP.addPropertyChangeListener("date", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                updateControls();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        progressDatesPnl.add(progressStartDP, gridBagConstraints);

        progressEndDP.setDateFormatString(UtilityANZ.DF_FOUR_DIGIT_YEAR.toPattern());
        progressEndDP.setMaximumSize(new java.awt.Dimension(150, 20));
        progressEndDP.setMinimumSize(new java.awt.Dimension(120, 20));
        progressEndDP.setOpaque(false);
        progressEndDP.setPreferredSize(new java.awt.Dimension(120, 20));
        progressEndDP.getJCalendar().setWeekOfYearVisible(false);
        progressEndDP.setMaxSelectableDate(new Date());
        // Same listener as on the start chooser, so a change to either date re-runs
        // updateControls.
        progressEndDP.addPropertyChangeListener("date", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                updateControls();
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        progressDatesPnl.add(progressEndDP, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The dates panel sits in row 8 and the progress norm header in row 10. Row 9 is empty and
        // takes no height.
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        summaryPnl.add(progressDatesPnl, gridBagConstraints);

        progressHeaderPnl.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        progressHeaderPnl.setOpaque(false);
        progressHeaderPnl.setLayout(new javax.swing.BoxLayout(progressHeaderPnl, javax.swing.BoxLayout.LINE_AXIS));

        progressNormsLbl.setFont(Application.getFont("font_field_label"));
        progressNormsLbl.setText("Norm Group: ");
        progressHeaderPnl.add(Box.createHorizontalStrut(8));
        progressHeaderPnl.add(progressNormsLbl);

        progressNormsBG.add(progressGradeRB);
        progressGradeRB.setFont(Application.getFont("font_field_label"));
        progressGradeRB.setSelected(true);
        progressGradeRB.setText("Year");
        progressGradeRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                progressGradeRBActionPerformed(evt);
            }
        });
        progressHeaderPnl.add(progressGradeRB);

        progressNormsBG.add(progressAgeRB);
        progressAgeRB.setFont(Application.getFont("font_field_label"));
        progressAgeRB.setText("Age");
        progressAgeRB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                progressAgeRBActionPerformed(evt);
            }
        });
        progressHeaderPnl.add(progressAgeRB);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 15, 20);
        summaryPnl.add(progressHeaderPnl, gridBagConstraints);

        // Sits in column 1 row 4, between Item Scores in row 3 and the caregiver letter in row 5,
        // and belongs to the summary options.
        functionalAnalysisCB.setFont(Application.getFont("font_field_label"));
        functionalAnalysisCB.setSelected(true);
        functionalAnalysisCB.setText("Item and Functional Range Analysis ");
        functionalAnalysisCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                functionalAnalysisCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        summaryPnl.add(functionalAnalysisCB, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(summaryPnl, gridBagConstraints);

        fillerPnl.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        // The filler takes all extra height through weighty 1.0, which keeps the options at the
        // top and the button row at the bottom.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(fillerPnl, gridBagConstraints);

        buttonPnl.setOpaque(false);
        buttonPnl.setLayout(new java.awt.GridBagLayout());

        // The spaces pad the Back label. init also calls ButtonUtility.setButtonSizesTheSame on
        // buttonPnl.
        backBtn.setText("   Back   ");
        backBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        // The small weightx on Back, with its EAST anchor, pushes Back and Preview (column 1)
        // together toward the right.
        gridBagConstraints.weightx = 0.1;
        buttonPnl.add(backBtn, gridBagConstraints);

        previewBtn.setText("Preview");
        previewBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previewBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 1);
        buttonPnl.add(previewBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(buttonPnl, gridBagConstraints);

		        
    }// </editor-fold>

    /**
     * Switches the application to the panel registered through setBackPanel. It uses the name of
     * that panel's app panel and its own name.
     */
    private void backBtnActionPerformed(java.awt.event.ActionEvent evt) {                                        
		if (ReportsSelectOptions.backPanel != null) {
			Application.instance.selectPanel(backPanel.getAppPanel().getName(),
				backPanel.getName());
		}
    }                                       

    /**
     * Each check box and radio handler follows the same order: first record the control's state in
     * reportOptions, then call updateControls so every control is redrawn from the stored
     * preferences.
     */
    private void functionalAnalysisCBActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setFunctionalAnalysisPreference(functionalAnalysisCB.isSelected());
        updateControls();
    }

    private void totalTestChkActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setTotalTestPreference(totalTestChk.isSelected());
        updateControls();
    }

    private void applicationsChkActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setApplicationsPreference(applicationsChk.isSelected());
        updateControls();
    }

    private void operationsChkActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setOperationsPreference(operationsChk.isSelected());
        updateControls();
    }

    private void basicConceptsChkActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setBasicPreference(basicConceptsChk.isSelected());
        updateControls();
    }

    private void progressReportRBActionPerformed(java.awt.event.ActionEvent evt) {
        // The three preferences move together. For example, choosing Progress stores progress
        // true, summary false and the preference set by setErPreference true.
        reportOptions.setProgressPreference(progressReportRB.isSelected());
        reportOptions.setSummaryPreference(!progressReportRB.isSelected());
        reportOptions.setErPreference(progressReportRB.isSelected());
        updateControls();
    }

    private void progressAgeRBActionPerformed(java.awt.event.ActionEvent evt) {
        boolean bit = !progressAgeRB.isSelected(); //because grade is the default, we set the opposite
        // The progress norm group is one boolean: true means Year and false means Age.
        // progressGradeRBActionPerformed stores the same value from the other button.
        reportOptions.setProgressNormGroupPreference(bit);
        updateControls();
    }

    private void progressGradeRBActionPerformed(java.awt.event.ActionEvent evt) {
        boolean bit = progressGradeRB.isSelected(); //because grade is the default, we set it the same
        reportOptions.setProgressNormGroupPreference(bit);
        updateControls();
    }

    private void coverPageCBActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setCoverPreference(coverPageCB.isSelected());
        updateControls();
    }

    private void scoreSummaryCBActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setScoreSummaryPreference(scoreSummaryCB.isSelected());
        updateControls();
    }

    private void summaryReportRBActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setSummaryPreference(summaryReportRB.isSelected());
        reportOptions.setProgressPreference(!summaryReportRB.isSelected());
        reportOptions.setErPreference(!summaryReportRB.isSelected());
        updateControls();
    }

    private void subtestConfidence90RBActionPerformed(java.awt.event.ActionEvent evt) {
        boolean bit = !subtestConfidence90RB.isSelected(); //because .68 is the default, we set the opposite
        // The subtest confidence is one boolean: true means 68 and false means 90.
        reportOptions.setSubtestConfidencePreference(bit);
        updateControls();
    }

    private void subtestConfidence68RBActionPerformed(java.awt.event.ActionEvent evt) {
        boolean bit = subtestConfidence68RB.isSelected(); //because .68 is the default,we set it the same
        reportOptions.setSubtestConfidencePreference(bit);
        updateControls();
    }

    private void caregiverCBActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setParentCaregiverPreference(caregiverCB.isSelected());
        updateControls();
    }

    private void itemScoresAndFocusCBActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setItemScoresPreference(itemScoresAndFocusCB.isSelected());

        updateControls();
    }

    private void summaryGradeRBActionPerformed(java.awt.event.ActionEvent evt) {
        // The summary norm group is one boolean: true means Year and false means Age. Selecting
        // Year stores true.
        boolean bit = summaryGradeRB.isSelected();
        reportOptions.setSummaryNormGroupPreference(bit);
        updateControls();
    }

    private void summaryAgeRBActionPerformed(java.awt.event.ActionEvent evt) {
        // Selecting Age stores false, the same encoding that summaryGradeRBActionPerformed uses.
        boolean bit = !summaryAgeRB.isSelected();
        reportOptions.setSummaryNormGroupPreference(bit);
        updateControls();
    }

    private void areaConfidence95RBActionPerformed(java.awt.event.ActionEvent evt) {
        // The area confidence is one boolean: true means 90 and false means 95. Selecting 95
        // stores false.
        boolean bit = !areaConfidence95RB.isSelected();
        reportOptions.setAreaConfidencePreference(bit);
        updateControls();
    }

    private void areaConfidence90RBActionPerformed(java.awt.event.ActionEvent evt) {
        // Selecting 90 stores true. updateControls then selects areaConfidence90RB from that
        // value.
        boolean bit = areaConfidence90RB.isSelected();
        reportOptions.setAreaConfidencePreference(bit);
        updateControls();
    }

    /**
     * The choice depends only on the number of selected administrations. With exactly one, the
     * report is generated here whatever the report type; otherwise the user is sent on to pick
     * more.
     */
    private void previewBtnActionPerformed(java.awt.event.ActionEvent evt) {
        if (Application.instance.getNumSelectedAdministrations() == 1) {
            // The thread is stored in workerThread before it starts, and its finally block clears
            // it and restores the wait cursor, progress display and application controls.
            Application.instance.workerThread = new Thread() {
                @Override
                public void run() {
                    try {
                        generateReports();
                    } finally {
                    // This cleanup runs once generateReports returns or throws. On the progress path
                    // generateReports catches its own exceptions, so the cleanup also runs after a
                    // failed progress report.
                    Application.instance.workerThread = null;
                    Application.instance.updateControls(true);
                    Application.hideWaitCursor();
                    Application.instance.hideIndeterminateProgress();
                    }
                }
            };
            // Wait cursor, progress display and disabled application controls are set up on the
            // calling thread before the worker starts, so they are in place before generateReports
            // begins.
            Application.showWaitCursor();
            Application.instance.displayIndeterminateProgress("Generating report preview...");
            Application.instance.updateControls(false);
            Application.instance.workerThread.start();
        } else {
            // With zero or several administrations, the progress report goes to the student
            // selection panel and the summary report goes to the administration selection panel.
            if (progressReportRB.isSelected() == true) {
                selectSibling("report_select_student");
            }else{
                selectSibling("report_select_admin");
            }
            
        }
    }

    public DateRange getProgressDateRange() {
        // The start chooser holds a time of day: the range starts at that day's midnight, so a
        // record tested on the first day is in it.
        Date start = progressStartDP.getDate();
        if (start != null) {
            Calendar day = Calendar.getInstance();
            day.setTime(start);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            start = day.getTime();
        }
        // Only the start is moved to midnight. The end keeps the time of day set on its chooser,
        // which init sets to the current time. A null start or end is passed on to DateRange as it
        // is.
        return new DateRange(start, progressEndDP.getDate());
    }

    /**
     * Returns null until init has run for the first time, because the field is only assigned
     * there.
     */
    public ReportOptions getReportOptions(){
        return reportOptions;
    }

    private void narrativeCBActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setNarrativePreference(narrativeCB.isSelected());
        updateControls();
    }

    private void areaComparisonsCBActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setAreaComparisonsPreference(areaComparisonsCB.isSelected());
        updateControls();
    }

    private void scoreProfileCBActionPerformed(java.awt.event.ActionEvent evt) {
        reportOptions.setProfilePreference(scoreProfileCB.isSelected());
        updateControls();
    }


    //--Class Variables-------------------------
    private boolean intialEntry = true;


    // Variables declaration - do not modify
    private javax.swing.JCheckBox applicationsChk;
    private javax.swing.ButtonGroup areaAndTotalConfidenceBG;
    private javax.swing.JCheckBox areaComparisonsCB;
    private javax.swing.JRadioButton areaConfidence90RB;
    private javax.swing.JRadioButton areaConfidence95RB;
    private javax.swing.JLabel areaConfidenceLbl;
    private javax.swing.JLabel areaIncludeLbl;
    private javax.swing.JButton backBtn;
    private javax.swing.JCheckBox basicConceptsChk;
    private javax.swing.JPanel buttonPnl;
    private javax.swing.JCheckBox caregiverCB;
    private javax.swing.JCheckBox coverPageCB;
    private javax.swing.JLabel endDateLbl;
    private javax.swing.JPanel fillerPnl;
    private javax.swing.JCheckBox functionalAnalysisCB;
    private javax.swing.JPanel headerPnl;
    private javax.swing.JLabel idTF;
    private javax.swing.JLabel includeLbl;
    private javax.swing.JCheckBox itemScoresAndFocusCB;
    private javax.swing.JCheckBox narrativeCB;
    private javax.swing.JCheckBox operationsChk;
    private javax.swing.JButton previewBtn;
    private javax.swing.JRadioButton progressAgeRB;
    private javax.swing.JPanel progressAreaSelectPnl;
    private javax.swing.JPanel progressDatesPnl;
    private com.toedter.calendar.JDateChooser progressEndDP;
    private javax.swing.JRadioButton progressGradeRB;
    private javax.swing.JPanel progressHeaderPnl;
    private javax.swing.ButtonGroup progressNormsBG;
    private javax.swing.JLabel progressNormsLbl;
    private javax.swing.JRadioButton progressReportRB;
    private com.toedter.calendar.JDateChooser progressStartDP;
    private javax.swing.JLabel reportOptionsLbl;
    private javax.swing.ButtonGroup reportTypeBG;
    private javax.swing.JCheckBox scoreProfileCB;
    private javax.swing.JCheckBox scoreSummaryCB;
    private javax.swing.JLabel startDateLbl;
    private javax.swing.JLabel studentAgeTF;
    private javax.swing.JLabel studentNameTF;
    private javax.swing.JLabel subConfidenceLbl;
    private javax.swing.JRadioButton subtestConfidence68RB;
    private javax.swing.JRadioButton subtestConfidence90RB;
    private javax.swing.ButtonGroup subtestConfidenceBG;
    private javax.swing.JRadioButton summaryAgeRB;
    private javax.swing.JRadioButton summaryGradeRB;
    private javax.swing.JPanel summaryHeaderPnl;
    private javax.swing.ButtonGroup summaryNormsBG;
    private javax.swing.JLabel summaryNormsLbl;
    private javax.swing.JPanel summaryPnl;
    private javax.swing.JRadioButton summaryReportRB;
    private javax.swing.JCheckBox totalTestChk;
    /**
     * Built in the constructor and handed to the traversal policy in init. Its first element
     * receives focus.
     */
    private Component[] focusList;
    /**
     * The single preference object behind every control. Handlers write to it and updateControls
     * reads from it. It is null until the first init.
     */
    private ReportOptions reportOptions;
    // End of variables declaration         

    /** This method establishes the initial state of the panel.
    *
    */
    @Override
    public void init() {
        // Runs only on the first entry. The user's preferences are refreshed from the database
        // connection first and then passed to the ReportOptions constructor.
        if (intialEntry == true) {
            reportOptions = null;
            Application.instance.getUser().refreshPreferences(Application.instance.database.getConnection());
            reportOptions = new ReportOptions(Application.instance.getUser());
            intialEntry = false;
        }

        // With exactly one administration the header shows that student's name, ID and age.
        // Otherwise the labels are blanked and the button reads Next, because another selection
        // step follows.
        if (Application.instance.getNumSelectedAdministrations() == 1) {
            // The cast assumes the first selected administration is an Admin. A different type
            // would throw ClassCastException here.
            Admin admin = (Admin) Application.instance.getSelectedAdministration(0);
            studentNameTF.setText(admin.getStudent().getNameFML());
            String id = admin.getStudent().getIdNumber();
            // A null or empty ID shows a single space instead of an "ID:" prefix with nothing
            // after it.
            if (id != null && id.length() > 0) {
                idTF.setText("ID: " + id);
            } else {
                idTF.setText(" ");
            }
            settextStudentAgeTF(admin);
            previewBtn.setText("Preview");

        } else {
            studentNameTF.setText(" ");
            idTF.setText(" ");
            studentAgeTF.setText(" ");
            previewBtn.setText("Next");
        }

        //Set the date choosers to today's date
        progressStartDP.setDate(new Date());
        progressEndDP.setDate(new Date());

        // Draws every control from reportOptions, which the first-entry block above has already
        // created.
        updateControls();

//set focus
        setFocusCycleRoot(true);
        // The panel becomes its own focus cycle root, so Tab cycles through focusList inside it.
        setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
        focusList[0].requestFocus();

        // getRootPane() is null until the panel sits in a window, so init has to be called after
        // the panel is shown in one.
        getRootPane().setDefaultButton(previewBtn);
        ButtonUtility.setButtonSizesTheSame(buttonPnl);
    }

    /**
     * Shows the student's age at the administration's test date. The Age object is built from the
     * birthday and the test date.
     */
    private void settextStudentAgeTF(Admin admin) {
        Date testDate = admin.getTestDate();

        if (testDate != null) {
            Age age = new Age(admin.getStudent().getBirthday(), testDate);

            // A valid age is shown in black. An invalid one is still shown, with "(invalid)"
            // appended and the text in red.
            if (age.isValid()) {// normal value
                studentAgeTF.setText("Age: " + age.toString());
                studentAgeTF.setForeground(Color.BLACK);
            } else { // invalid age
                studentAgeTF.setText("Age: " + age.toString() + " (invalid)");
                studentAgeTF.setForeground(Color.RED);
            }
        } else { //error
            // This branch sets no colour, so the label keeps whatever foreground an earlier call
            // left on it.
            studentAgeTF.setText("Age: unknown (error!)");
        }
    }

    /**
     * Required override. Nothing is cleared here; state is set up in init instead.
     */
    @Override
    protected void reset() {
    }

    /**
     * Runs on the worker thread started by previewBtnActionPerformed, and only when exactly one
     * administration is selected.
     */
    private void generateReports() {

        // Summary path: passes a one-element Vector with the selected administration and the
        // current options to Utility.runReport.
        if (summaryReportRB.isSelected() == true) {
            Vector v = new Vector();
            v.add(Application.instance.getSelectedAdministration(0));
            new Utility().runReport(v, getReportOptions());
        } else {
            Vector v = new Vector();
            // Progress path: uses the first selected student rather than the administration, along
            // with the options, the chooser date range and the current user.
            v.add(Application.instance.getSelectedStudent(0));

            ProgressReportController prc = new ProgressReportController(v, getReportOptions(), getProgressDateRange(), Application.instance.getUser());

            try {
                // A false result means no administrations matched the criteria, and the user gets
                // an information message instead of a report.
                boolean b = prc.createProgressReportingAdministrations();
                if (b == false) {
                    // The progress display is hidden before the dialog opens. The worker's finally
                    // block hides it again afterwards.
                    Application.instance.hideIndeterminateProgress();
                    com.qualario.assists.util.Utility.displayInfo(Application.getInstance(), "No Data Found", "There was no data found for the selected criteria");
                } else {
                    prc.generateReport();
                }
            } catch (Exception e) {
                // Any exception from building or generating the progress report is reported in a
                // dialog and printed to standard error. It is not rethrown, so the worker's
                // cleanup still runs normally.
                com.qualario.assists.util.Utility.displayError(Application.getInstance(), "Report Error", "There was an error generating the Progress Report. Please see log file for details.");
                System.err.println("ReportSelectOptions.generateReports(): " + e.toString());
            }

        }
    }

    /**
	 * Sets the correct state of all the controls based on the current state of
	 * the panel
	 */
    @Override
    public void updateControls() {
        // While Application is not available nothing is changed. Otherwise reportOptions has to
        // exist, since every line below reads from it.
        if (Application.isAvailable() == true) {
          
            // Every control is set from its stored preference. setSelected does not fire
            // ActionEvents, so none of the handlers, and no further updateControls call, run from
            // here.
            summaryReportRB.setSelected(reportOptions.getSummaryPreference());
            summaryGradeRB.setSelected(reportOptions.getSummaryNormGroupPreference());
            summaryAgeRB.setSelected(!reportOptions.getSummaryNormGroupPreference());

            subtestConfidence90RB.setSelected(!reportOptions.getSubtestConfidencePreference());
            subtestConfidence68RB.setSelected(reportOptions.getSubtestConfidencePreference());
            areaConfidence95RB.setSelected(!reportOptions.getAreaConfidencePreference());
            areaConfidence90RB.setSelected(reportOptions.getAreaConfidencePreference());
            coverPageCB.setSelected(reportOptions.getCoverPreference());
            scoreSummaryCB.setSelected(reportOptions.getScoreSummaryPreference());
            scoreProfileCB.setSelected(reportOptions.getProfilePreference());
            areaComparisonsCB.setSelected(reportOptions.getAreaComparisonsPreference());
            narrativeCB.setSelected(reportOptions.getNarrativePreference());
            itemScoresAndFocusCB.setSelected(reportOptions.getItemScoresPreference());
            functionalAnalysisCB.setSelected(reportOptions.getFunctionalAnalysisPreference());
            caregiverCB.setSelected(reportOptions.getParentCaregiverPreference());
            progressReportRB.setSelected(reportOptions.getProgressPreference());
            progressGradeRB.setSelected(reportOptions.getProgressNormGroupPreference());
            progressAgeRB.setSelected(!reportOptions.getProgressNormGroupPreference());
            totalTestChk.setSelected(reportOptions.getTotalTestPreference());
            basicConceptsChk.setSelected(reportOptions.getBasicPreference());
            operationsChk.setSelected(reportOptions.getOperationsPreference());
            applicationsChk.setSelected(reportOptions.getApplicationsPreference());


            // Exactly one of the two branches below enables its own group and disables the other.
            // If neither report radio ends up selected, the enabled states are left as they were.
            if (summaryReportRB.isSelected() == true) {
                //build the preview button
                if (Application.instance.getNumSelectedAdministrations() == 1) {
                    previewBtn.setText("Preview");
                }

                //Summary
                includeLbl.setEnabled(true);
                summaryReportRB.setEnabled(true);

                //Options
                summaryNormsLbl.setEnabled(true);
                summaryGradeRB.setEnabled(true);
                summaryAgeRB.setEnabled(true);
                subConfidenceLbl.setEnabled(true);
                subtestConfidence90RB.setEnabled(true);
                subtestConfidence68RB.setEnabled(true);
                areaConfidenceLbl.setEnabled(true);
                areaConfidence95RB.setEnabled(true);
                areaConfidence90RB.setEnabled(true);
                // Cover page and score summary stay disabled even in summary mode, so they keep
                // their stored values.
                coverPageCB.setEnabled(false);
                scoreSummaryCB.setEnabled(false);
                scoreProfileCB.setEnabled(true);
                areaComparisonsCB.setEnabled(true);
                narrativeCB.setEnabled(true);
                itemScoresAndFocusCB.setEnabled(true);
                functionalAnalysisCB.setEnabled(true);
                caregiverCB.setEnabled(true);

                //Progress Report
                progressReportRB.setEnabled(true);
                progressNormsLbl.setEnabled(false);
                progressGradeRB.setEnabled(false);
                progressAgeRB.setEnabled(false);
                startDateLbl.setEnabled(false);
                progressStartDP.setEnabled(false);
                endDateLbl.setEnabled(false);
                progressEndDP.setEnabled(false);
                areaIncludeLbl.setEnabled(false);
                totalTestChk.setEnabled(false);
                basicConceptsChk.setEnabled(false);
                operationsChk.setEnabled(false);
                applicationsChk.setEnabled(false);

            } else if (progressReportRB.isSelected() == true) {
                // In progress mode the button always reads Next, regardless of how many
                // administrations are selected.
                previewBtn.setText("Next");

                //Summary
                includeLbl.setEnabled(false);
                // summaryReportRB stays enabled in progress mode, so the user can switch back to
                // the summary report.
                summaryReportRB.setEnabled(true);


                //Options
                summaryNormsLbl.setEnabled(false);
                summaryGradeRB.setEnabled(false);
                summaryAgeRB.setEnabled(false);
                subConfidenceLbl.setEnabled(false);
                subtestConfidence90RB.setEnabled(false);
                subtestConfidence68RB.setEnabled(false);
                areaConfidenceLbl.setEnabled(false);
                areaConfidence95RB.setEnabled(false);
                areaConfidence90RB.setEnabled(false);
                coverPageCB.setEnabled(false);
                scoreSummaryCB.setEnabled(false);
                scoreProfileCB.setEnabled(false);
                areaComparisonsCB.setEnabled(false);
                narrativeCB.setEnabled(false);
                itemScoresAndFocusCB.setEnabled(false);
                functionalAnalysisCB.setEnabled(false);
                caregiverCB.setEnabled(false);

                //Progress Report
                progressReportRB.setEnabled(true);
                progressNormsLbl.setEnabled(true);
                progressGradeRB.setEnabled(true);
                progressAgeRB.setEnabled(true);
                startDateLbl.setEnabled(true);
                progressStartDP.setEnabled(true);
                endDateLbl.setEnabled(true);
                progressEndDP.setEnabled(true);
                areaIncludeLbl.setEnabled(true);
                totalTestChk.setEnabled(true);
                basicConceptsChk.setEnabled(true);
                operationsChk.setEnabled(true);
                applicationsChk.setEnabled(true);

            }
        }
    }

    /**
     * Static setter, so the back target applies to every instance of this panel until it is set
     * again.
     */
    public static void setBackPanel(ChildPanel cp) {
        backPanel = cp;
    }

}
