/*
 * Builds and runs the panel where a test administration is entered or edited for the one selected
 * student, then saved and scored. initComponents lays out a header with the student's name, ID and
 * age, then a scrolling form: required test details, optional details, four behavioural ratings,
 * and the Next and Cancel buttons. Each time the panel is shown, init fills the form either from
 * the single selected administration, refreshed from the database, or with defaults for a new
 * record. updateControls works out the student's age from the chosen test date and enables Next
 * only when that age is valid. nextBtnActionPerformed checks the required fields, copies the form
 * into an Admin, checks that it is unique and that the student still exists, then saves, scores
 * and moves to the score summary panel, using origFormTypeId (set by init) to tell whether the
 * form changed.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Age;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.ExaminersDialog;
import com.qualario.assists.gui.NoBeepFormattedTextField;
import com.qualario.assists.gui.keymath.util.TextAreaDocument;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.util.Utility;
import com.qualario.assists.util.UtilityANZ;
import com.melvivik.assists.framework.database.Examiner;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.gui.util.ButtonUtility;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Panel for one test administration. Call init before each use so the examiner list, selected
 * student and field values are current. The Swing handlers below read the widgets directly and
 * write them into an Admin.
 */
public class StudentTest extends ChildPanel {

    private JButton cancelBtn;
    private JLabel diagnosisLbl;
    private JTextField diagnosisTF;
    private JLabel examinerLbl;
    private JLabel formLbl;
    /**
     * The selected index is stored as the grade id, so index 0 of Admin.GRADE_SELECTIONS is grade
     * id 0; -1 means no year is chosen and counts as missing on save.
     */
    private JComboBox<String> gradeCB;
    private JLabel gradeLbl;
    private JLabel idLbl;
    private JLabel inSchoolLbl;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JButton nextBtn;
    private JLabel otherInfoLbl;
    private JLabel privacyLbl;
    private JLabel recordInfoLbl;
    private JLabel reasonLbl;
    private JLabel requiredSymbolLbl1;
    private JLabel requiredSymbolLbl2;
    private JLabel requiredSymbolLbl3;
    private JLabel requiredSymbolLbl4;
    private JLabel requiredSymbolLbl5;
    private JLabel requiredSymbolLbl6;
    private JLabel schoolNameLbl;
    private JTextField schoolNameTF;
    /**
     * Despite the TF suffix this is a label; updateControls rewrites its text and colour from the
     * computed age.
     */
    private JLabel studentAgeTF;
    private JLabel studentNameTF;
    private JLabel testDateLbl;
    private JDateChooser testDateChooser;
    private JPanel scrollContainerPnl;
    private JPanel headerPnl;
    private JPanel requiredPnl;
    private JPanel optionalPnl;
    private JPanel observationsPnl;
    private JPanel buttonPnl;
    private JTextArea reasonTA;
    private JScrollPane reasonSP;
    private JScrollPane otherSP;
    private JPanel innerOptionalPnl;
    private JPanel innerRequiredPnl;
    private JComboBox<String> conscientiousnessCB;
    private JComboBox<String> confidenceCB;
    private JComboBox<String> formCB;
    /**
     * Typed Object because the list mixes two String entries, the "Select Examiner" placeholder at
     * index 0 and "Edit Examiners" last, with Examiner objects between them.
     */
    private JComboBox<Object> examinerCB;
    private JLabel effortTF;
    private JComboBox<String> effortCB;
    private JLabel attentionTF;
    private JComboBox<String> attentionCB;
    private JLabel confidenceTF;
    private JLabel conscientiousnessTF;
    private JTextArea otherTA;

    /**
     * Index 0 is "Yes" and index 1 is "No"; the choice is stored as "Y" or "N" and decides the
     * wording of the grade label and of the missing-year message.
     */
    private JComboBox<String> inSchoolCB;
    /**
     * Both radio buttons share privacyBG, so selecting one clears the other; updateControls forces
     * Private and disables both when the database is private.
     */
    private JRadioButton publicRB;
    private JRadioButton privateRB;
    private JPanel rbPanel;
    private ButtonGroup privacyBG;

    /**
     * Marker value of -99, used both as the starting origFormTypeId and as the site id written
     * onto an administration that is updated in place.
     */
    private static final int DEFAULT = -99;
    /**
     * Form type id of the administration loaded by init. It stays at -99 until an existing record
     * is loaded, so on a fresh panel the save step always sees the form as changed, because real
     * ids are only 1 or 2.
     */
    private int origFormTypeId = DEFAULT;

    /**
     * Builds the components, then applies the settings that depend on the current date and the
     * observation border title.
     */
    public StudentTest() {
        initComponents();

        Calendar c = Calendar.getInstance();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

        // Stops the calendar's year chooser from going past the current year; initComponents also
        // caps the selectable date at the moment of construction.
        testDateChooser.getJCalendar().getYearChooser().setMaximum(c.get(Calendar.YEAR));

        // Replaces the 12-point title border set in initComponents with a 14-point one. init sets
        // the 12-point border again each time the panel is shown, so this one only lasts until the
        // first init.
        observationsPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
                                  getBehavioural() + " Observations During Testing",
                                  TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
                                  new Font("SansSerif", Font.PLAIN, 14),
                                  new Color(0, 0, 0)));

    }

    /**
     * Creates every component first, then configures and adds them one container at a time: the
     * header, then the required, optional, observation and button panels stacked in
     * scrollContainerPnl, which becomes the scroll pane's view. Handlers wired here forward to the
     * private methods below and to updateControls.
     */
    private void initComponents() {

        privacyBG = new ButtonGroup();
        headerPnl = new JPanel();
        recordInfoLbl = new JLabel();
        idLbl = new JLabel();
        studentNameTF = new JLabel();
        studentAgeTF = new JLabel();
        jScrollPane1 = new JScrollPane();
        scrollContainerPnl = new JPanel();
        requiredPnl = new JPanel();
        innerRequiredPnl = new JPanel();
        testDateLbl = new JLabel();
        requiredSymbolLbl1 = new JLabel();
        privacyLbl = new JLabel();
        requiredSymbolLbl2 = new JLabel();
        rbPanel = new JPanel();
        publicRB = new JRadioButton();
        privateRB = new JRadioButton();
        formLbl = new JLabel();
        requiredSymbolLbl3 = new JLabel();
        formCB = new JComboBox<String>();
        examinerLbl = new JLabel();
        requiredSymbolLbl4 = new JLabel();
        examinerCB = new JComboBox<Object>();
        inSchoolLbl = new JLabel();
        requiredSymbolLbl5 = new JLabel();
        inSchoolCB = new JComboBox<String>();
        gradeLbl = new JLabel();
        requiredSymbolLbl6 = new JLabel();
        gradeCB = new JComboBox<String>();
        // The date chooser uses a spinner editor, so the date can be changed by stepping fields as
        // well as through the calendar popup.
        testDateChooser = new JDateChooser(null, null, null, new JSpinnerDateEditor());
        optionalPnl = new JPanel();
        innerOptionalPnl = new JPanel();
        schoolNameLbl = new JLabel();
        // Both text fields take their input rules from formatters supplied by Admin, so the
        // accepted text for school and diagnosis is set there rather than here.
        schoolNameTF = new NoBeepFormattedTextField(Admin.getSchoolNameFormatter());
        diagnosisLbl = new JLabel();
        diagnosisTF = new NoBeepFormattedTextField(Admin.getDiagnosisFormatter());
        reasonLbl = new JLabel();
        reasonSP = new JScrollPane();
        reasonTA = new JTextArea();
        otherInfoLbl = new JLabel();
        otherSP = new JScrollPane();
        otherTA = new JTextArea();
        observationsPnl = new JPanel();
        confidenceTF = new JLabel();
        confidenceCB = new JComboBox<String>();
        attentionTF = new JLabel();
        attentionCB = new JComboBox<String>();
        conscientiousnessCB = new JComboBox<String>();
        conscientiousnessTF = new JLabel();
        effortCB = new JComboBox<String>();
        effortTF = new JLabel();
        buttonPnl = new JPanel();
        jLabel1 = new JLabel();
        nextBtn = new JButton();
        cancelBtn = new JButton();

        setBackground(Application.getColor("color_pnl"));
        setFont(Application.getFont("font_field"));
        setName("student_test"); // NON-NLS

        // The outer grid has the header in row 0 and the scroll pane in row 1; only the scroll
        // pane has vertical weight, so it takes all extra height.
        setLayout(new GridBagLayout());

        headerPnl.setOpaque(false);
        headerPnl.setLayout(new GridBagLayout());

        recordInfoLbl.setFont(Application.getFont("font_h1"));
        recordInfoLbl.setForeground(Application.getColor("color_h1"));
        recordInfoLbl.setText("Test Record: Information");
        // Header grid: the title sits in column 0 spanning rows 0 to 2, while the name, ID and age
        // are stacked in column 1, rows 0, 1 and 2, anchored to the right.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        headerPnl.add(recordInfoLbl, gridBagConstraints);

        idLbl.setFont(Application.getFont("font_field"));
        // Placeholder text only: init replaces it with "ID: " plus the student's ID or hides the
        // label, and updateControls replaces the age text.
        idLbl.setText("ID: ABC123");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        headerPnl.add(idLbl, gridBagConstraints);

        studentNameTF.setFont(Application.getFont("font_h3"));
        studentNameTF.setText("Student Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 1.0;
        // The weightx of 1.0 on the name gives column 1 the spare width, which keeps the name, ID
        // and age against the right edge.
        headerPnl.add(studentNameTF, gridBagConstraints);

        studentAgeTF.setFont(Application.getFont("font_field"));
        studentAgeTF.setText("Age: XX:XX");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        headerPnl.add(studentAgeTF, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(headerPnl, gridBagConstraints);

        jScrollPane1.setBorder(null);

        scrollContainerPnl.setBackground(Application.getColor("color_pnl"));
        scrollContainerPnl.setLayout(new GridBagLayout());

        requiredPnl.setBackground(null);
        requiredPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Test Information", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Application.getFont("font_border"), new Color(0, 0, 0)));
        requiredPnl.setFont(Application.getFont("font_field_label"));
        requiredPnl.setLayout(new BorderLayout());

        // The panel is not opaque, so this background colour is not painted and the titled border
        // panel shows through.
        innerRequiredPnl.setBackground(new Color(158, 190, 217));
        innerRequiredPnl.setFont(Application.getFont("font_field_label"));
        innerRequiredPnl.setMinimumSize(new Dimension(10, 100));
        innerRequiredPnl.setOpaque(false);
        // Required grid: rows 0 and 2 hold labels and rows 1 and 3 hold fields in columns 1, 3 and
        // 5, and each field has its required symbol in the column to its left (0, 2 or 4).
        innerRequiredPnl.setLayout(new GridBagLayout());

        testDateLbl.setFont(requiredPnl.getFont());
        testDateLbl.setText("Test Date"); // NON-NLS
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        innerRequiredPnl.add(testDateLbl, gridBagConstraints);

        // Each required symbol loads the same GIF from the classpath as a separate ImageIcon; the
        // left insets on the symbols in columns 2 and 4 create the gaps between the field columns.
        requiredSymbolLbl1.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif"))); // NON-NLS
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 15, 0, 2);
        innerRequiredPnl.add(requiredSymbolLbl1, gridBagConstraints);

        privacyLbl.setFont(requiredPnl.getFont());
        privacyLbl.setText("Make this record:");
        privacyLbl.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 1, 0, 0);
        innerRequiredPnl.add(privacyLbl, gridBagConstraints);

        requiredSymbolLbl2.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif"))); // NON-NLS
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 90, 0, 2);
        innerRequiredPnl.add(requiredSymbolLbl2, gridBagConstraints);

        rbPanel.setOpaque(false);
        rbPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        // Public is the default here, but init always sets one of the two buttons from the loaded
        // record or the user's setting.
        privacyBG.add(publicRB);
        publicRB.setFont(requiredPnl.getFont());
        publicRB.setSelected(true);
        publicRB.setText("Public");
        publicRB.setToolTipText("All KeyMaths-3 ASSIST users will be able to view this record.");
        publicRB.setVerticalAlignment(SwingConstants.TOP);
        rbPanel.add(publicRB);
        publicRB.getAccessibleContext().setAccessibleName("Available to all users (public)");

        privacyBG.add(privateRB);
        privateRB.setFont(requiredPnl.getFont());
        privateRB.setText( "Private");
        privateRB.setToolTipText("No other KeyMaths-3 ASSIST Basic users will be able to view this record.");
        privateRB.setVerticalAlignment(SwingConstants.TOP);
        rbPanel.add(privateRB);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The negative left inset pulls the radio row three pixels left so that it lines up with
        // the label above it.
        gridBagConstraints.insets = new Insets(0, -3, 0, 0);
        innerRequiredPnl.add(rbPanel, gridBagConstraints);

        formLbl.setFont(requiredPnl.getFont());
        formLbl.setText("Form");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        innerRequiredPnl.add(formLbl, gridBagConstraints);

        requiredSymbolLbl3.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif"))); // NON-NLS
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 90, 0, 2);

        innerRequiredPnl.add(requiredSymbolLbl3, gridBagConstraints);

        // Only two forms are offered; nextBtnActionPerformed stores the index plus one, so A
        // becomes form type id 1 and B becomes 2, and init maps back by subtracting one.
        formCB.setModel(new DefaultComboBoxModel<String>(new String[] {"A", "B"}));
        formCB.setMinimumSize(new Dimension(63, 22));
        formCB.setPreferredSize(new Dimension(63, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        innerRequiredPnl.add(formCB, gridBagConstraints);

        examinerLbl.setFont(requiredPnl.getFont());
        examinerLbl.setText("Examiner");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        innerRequiredPnl.add(examinerLbl, gridBagConstraints);

        requiredSymbolLbl4.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif"))); // NON-NLS
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 12, 2);
        innerRequiredPnl.add(requiredSymbolLbl4, gridBagConstraints);

        examinerCB.setMinimumSize(new Dimension(215, 22));
        examinerCB.setPreferredSize(new Dimension(215, 22));
        // Choosing the last entry opens the examiner editor; any other choice only refreshes the
        // control state.
        examinerCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                examinerCBActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 12, 0);
        innerRequiredPnl.add(examinerCB, gridBagConstraints);

        inSchoolLbl.setFont(requiredPnl.getFont());
        inSchoolLbl.setText("In School?");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        innerRequiredPnl.add(inSchoolLbl, gridBagConstraints);

        requiredSymbolLbl5.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif"))); // NON-NLS
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 12, 2);
        innerRequiredPnl.add(requiredSymbolLbl5, gridBagConstraints);

        // The tool tip explains the Yes/No rule to the user; the index chosen here, not the text,
        // is what the code reads.
        inSchoolCB.setModel(new DefaultComboBoxModel<String>(new String[] { "Yes", "No" }));
        inSchoolCB.setToolTipText("<html> <body style=\"width:300px\"> <p>Choose Yes if the student is currently attending a school programme (preschool, elementary or high school, or higher education). Choose No if the student has not yet entered school (e.g., day care), is on summer break between years, or is no longer enrolled in school.</p> </body> </html>");
        inSchoolCB.setMinimumSize(new Dimension(78, 22));
        inSchoolCB.setPreferredSize(new Dimension(78, 22));
        // Keeps the grade label wording in step with the Yes/No choice.
        inSchoolCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                inSchoolCBActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

        innerRequiredPnl.add(inSchoolCB, gridBagConstraints);

        gradeLbl.setFont(requiredPnl.getFont());
        gradeLbl.setText("Year");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;

        innerRequiredPnl.add(gradeLbl, gridBagConstraints);

        requiredSymbolLbl6.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif"))); // NON-NLS
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 12, 2);
        innerRequiredPnl.add(requiredSymbolLbl6, gridBagConstraints);

        // Width is limited to between 120 and 150 pixels; weightx 1.0 on this last column takes
        // the grid's spare width so the required fields stay packed to the left.
        gradeCB.setModel(new DefaultComboBoxModel<String>(Admin.GRADE_SELECTIONS));
        gradeCB.setMaximumSize(new Dimension(150, 22));
        gradeCB.setMinimumSize(new Dimension(120, 22));
        gradeCB.setPreferredSize(new Dimension(120, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        innerRequiredPnl.add(gradeCB, gridBagConstraints);

        // The display pattern comes from UtilityANZ's four-digit-year format, so typed dates
        // follow the same pattern used elsewhere.
        testDateChooser.setDateFormatString(UtilityANZ.DF_FOUR_DIGIT_YEAR.toPattern());
        testDateChooser.setMaximumSize(new Dimension(150, 22));
        testDateChooser.setMinimumSize(new Dimension(120, 22));
        testDateChooser.setOpaque(false);
        testDateChooser.setPreferredSize(new Dimension(120, 22));
        testDateChooser.getJCalendar().setWeekOfYearVisible(false);
        // The cap is the time at construction, not at each init, so a panel kept open past
        // midnight cannot select the new day.
        testDateChooser.setMaxSelectableDate(new Date());
        // Listens only to the "date" property so that each date change recomputes the age and the
        // enabled state of Next.
        testDateChooser.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateControls();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        innerRequiredPnl.add(testDateChooser, gridBagConstraints);

        requiredPnl.add(innerRequiredPnl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        // scrollContainerPnl is one column: required details in row 0, optional details in row 1,
        // observations in row 2 and buttons in row 3. The two bordered panels stretch across the
        // width, while the observations panel keeps its fixed 485 by 84 size, centred.
        scrollContainerPnl.add(requiredPnl, gridBagConstraints);

        optionalPnl.setBackground(null);
        optionalPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Additional Information", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Application.getFont("font_border"), new Color(0, 0, 0)));
        optionalPnl.setFont(Application.getFont("font_field_label"));
        optionalPnl.setLayout(new BorderLayout());

        innerOptionalPnl.setBackground(new Color(158, 190, 217));
        innerOptionalPnl.setFont(Application.getFont("font_field_label"));
        innerOptionalPnl.setOpaque(false);
        innerOptionalPnl.setLayout(new GridBagLayout());

        schoolNameLbl.setFont(optionalPnl.getFont());
        schoolNameLbl.setText("School");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(5, 15, 0, 0);
        innerOptionalPnl.add(schoolNameLbl, gridBagConstraints);

        // The text field has 20 columns but a preferred width of 248 pixels, so the explicit size
        // decides its width in the grid.
        schoolNameTF.setColumns(20);
        schoolNameTF.setMinimumSize(new Dimension(215, 22));
        schoolNameTF.setPreferredSize(new Dimension(248, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        innerOptionalPnl.add(schoolNameTF, gridBagConstraints);

        diagnosisLbl.setFont(optionalPnl.getFont());
        diagnosisLbl.setText("Classification/Diagnosis");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        innerOptionalPnl.add(diagnosisLbl, gridBagConstraints);

        diagnosisTF.setMinimumSize(new Dimension(300, 22));
        diagnosisTF.setPreferredSize(new Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        innerOptionalPnl.add(diagnosisTF, gridBagConstraints);

        reasonLbl.setFont(optionalPnl.getFont());
        reasonLbl.setText("Reason for testing");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(15, 15, 0, 0);
        innerOptionalPnl.add(reasonLbl, gridBagConstraints);

        reasonSP.setMinimumSize(new Dimension(350, 100));
        reasonSP.setPreferredSize(new Dimension(350, 100));
        reasonTA.setLineWrap(true);
        reasonTA.setWrapStyleWord(true);
        // Each text area gets its own TextAreaDocument built with 100, and the areas wrap at word
        // boundaries inside 350 by 100 scroll panes.
        reasonTA.setDocument(new TextAreaDocument(100));
        reasonSP.setViewportView(reasonTA);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 15, 15, 15);
        innerOptionalPnl.add(reasonSP, gridBagConstraints);

        otherInfoLbl.setFont(optionalPnl.getFont());
        otherInfoLbl.setText("Other tests");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(5, 15, 0, 0);
        innerOptionalPnl.add(otherInfoLbl, gridBagConstraints);

        otherSP.setMinimumSize(new Dimension(350, 100));
        otherSP.setPreferredSize(new Dimension(350, 100));
        otherTA.setLineWrap(true);
        otherTA.setWrapStyleWord(true);
        otherTA.setDocument(new TextAreaDocument(100));
        otherSP.setViewportView(otherTA);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The small weights give this last cell the grid's spare space, which keeps the other
        // cells packed to the upper left.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 15, 15, 15);
        innerOptionalPnl.add(otherSP, gridBagConstraints);

        optionalPnl.add(innerOptionalPnl, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(25, 0, 0, 0);
        scrollContainerPnl.add(optionalPnl, gridBagConstraints);

        observationsPnl.setBackground(Application.getColor("color_pnl"));
        // Built through getBehavioural so that this title, the constructor's and init's all share
        // the same first word.
        observationsPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), getBehavioural() +" Observations During Testing", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("SansSerif", Font.PLAIN, 12), new Color(0, 0, 0))); // NON-NLS
        observationsPnl.setMinimumSize(new Dimension(485, 84));
        observationsPnl.setPreferredSize(new Dimension(485, 84));
        observationsPnl.setLayout(new GridBagLayout());

        confidenceTF.setFont(optionalPnl.getFont());
        confidenceTF.setText("Confidence");
        gridBagConstraints = new GridBagConstraints();
        // The four observation labels leave gridx and gridy at their RELATIVE defaults, so their
        // cells depend on the order in which components are added; reordering these add calls
        // moves the labels.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        observationsPnl.add(confidenceTF, gridBagConstraints);

        confidenceCB.setMaximumRowCount(6);
        // Index 0 is a blank entry meaning no rating, then Poor through Excellent at 1 to 4. The
        // index itself is saved, so Good is stored as 3, and init only restores values from 0 to
        // 4.
        confidenceCB.setModel(new DefaultComboBoxModel<String>(new String[] { "", "Poor", "Marginal", "Good", "Excellent" })); // NON-NLS
        confidenceCB.setMinimumSize(new Dimension(98, 22));
        confidenceCB.setPreferredSize(new Dimension(98, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        observationsPnl.add(confidenceCB, gridBagConstraints);

        attentionTF.setFont(optionalPnl.getFont());
        attentionTF.setText("Attention");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        observationsPnl.add(attentionTF, gridBagConstraints);

        attentionCB.setMaximumRowCount(6);
        attentionCB.setModel(new DefaultComboBoxModel<String>(new String[] { "", "Poor", "Marginal", "Good", "Excellent" })); // NON-NLS
        attentionCB.setMinimumSize(new Dimension(98, 22));
        attentionCB.setPreferredSize(new Dimension(98, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        observationsPnl.add(attentionCB, gridBagConstraints);

        conscientiousnessCB.setMaximumRowCount(6);
        conscientiousnessCB.setModel(new DefaultComboBoxModel<String>(new String[] { "", "Poor", "Marginal", "Good", "Excellent" })); // NON-NLS
        conscientiousnessCB.setMinimumSize(new Dimension(98, 22));
        conscientiousnessCB.setPreferredSize(new Dimension(98, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        observationsPnl.add(conscientiousnessCB, gridBagConstraints);

        conscientiousnessTF.setFont(optionalPnl.getFont());
        conscientiousnessTF.setText("Conscientiousness");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        observationsPnl.add(conscientiousnessTF, gridBagConstraints);

        effortCB.setMaximumRowCount(6);
        effortCB.setModel(new DefaultComboBoxModel<String>(new String[] { "", "Poor", "Marginal", "Good", "Excellent" })); // NON-NLS
        effortCB.setMinimumSize(new Dimension(98, 22));
        effortCB.setPreferredSize(new Dimension(98, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        observationsPnl.add(effortCB, gridBagConstraints);

        effortTF.setFont(optionalPnl.getFont());
        effortTF.setText("Effort");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        observationsPnl.add(effortTF, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        scrollContainerPnl.add(observationsPnl, gridBagConstraints);

        buttonPnl.setOpaque(false);
        buttonPnl.setLayout(new GridBagLayout());

        jLabel1.setFont(new Font("SansSerif", Font.PLAIN, 12));
        jLabel1.setForeground(Color.red);
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif"))); // NON-NLS
        jLabel1.setText("Required");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        // The label's weightx of 1.0 takes the free width on the left, pushing the Cancel and Next
        // buttons toward the right.
        buttonPnl.add(jLabel1, gridBagConstraints);

        nextBtn.setText("Next");
        nextBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                nextBtnActionPerformed(evt);
            }
        });

        // Next is in column 2, to the right of Cancel in column 1; init makes it the root pane's
        // default button, so Enter triggers it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        buttonPnl.add(nextBtn, gridBagConstraints);

        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        buttonPnl.add(cancelBtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        scrollContainerPnl.add(buttonPnl, gridBagConstraints);

        jScrollPane1.setViewportView(scrollContainerPnl);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Filling both ways with all the vertical weight lets the scroll pane use the space the
        // header leaves, and the scroll bars appear when the form is taller than that.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jScrollPane1, gridBagConstraints);

    }

    /**
     * Index 1 ("No") gives "Highest Year Completed" and anything else gives "Current School Year".
     * init's programmatic selections also fire this handler, so the label follows the loaded
     * value.
     */
    private void inSchoolCBActionPerformed(ActionEvent evt) {
        if (inSchoolCB.getSelectedIndex() == 1) {
            gradeLbl.setText("Highest Year Completed");
        } else {
            gradeLbl.setText("Current School Year");
        }
    }

    /**
     * Collects and checks the form, writes it into an existing or new Admin, then checks it, saves
     * it, scores it and moves to the score summary. Each failure shows a dialog and returns,
     * leaving the form as it is so the user can correct it.
     */
    private void nextBtnActionPerformed(ActionEvent evt) {

        // Parallel lists: the names are listed in the error dialog, and the first component gets
        // focus. The order of the checks (date, examiner, year) decides which one that is.
        Vector<JComponent> missingFields = new Vector<JComponent>();
        Vector<String>     missingFieldNames = new Vector<String>();

        // The chooser's date is converted to a java.sql.Date for the database layer; getDate()
        // returns the date set by init or by the user.
        java.sql.Date test_date = new java.sql.Date(testDateChooser.getDate().getTime());
        if (test_date == null) {
            missingFields.add(testDateChooser);
            missingFieldNames.add("Test Date"); // NON-NLS
        }

        int user_id = Application.instance.getUser().getId();

        // init and updateControls work with the same first selected student, and init requires
        // that exactly one student is selected.
        Student student = Application.instance.getSelectedStudent(0);

        // Index 0 ("Yes") is stored as "Y" and every other index as "N", the form
        // Admin.setInSchool takes.
        String inSchool;
        if (inSchoolCB.getSelectedIndex() == 0) {
            inSchool = "Y";
        } else {
            inSchool = "N";
        }

        int formTypeId = formCB.getSelectedIndex() + 1;

        // Rejects index 0, the "Select Examiner" placeholder, and -1 for no selection; a real
        // examiner sits at index 1 or higher.
        int examinerIndex = examinerCB.getSelectedIndex();
        if (examinerIndex < 1 || examinerIndex >= examinerCB.getItemCount()) {
            missingFields.add(examinerCB);
            missingFieldNames.add("Examiner"); // NON-NLS
        }

        // The missing-field wording follows the In School choice: "Current Year" for Yes and
        // "Highest Year Completed" for No.
        if (gradeCB.getSelectedIndex() == -1) {
            missingFields.add(gradeCB);
            if (inSchool.equals("Y")) {
                missingFieldNames.add("Current Year"); // NON-NLS
            } else {
                missingFieldNames.add("Highest Year Completed"); // NON-NLS
            }
        }

        // Values are read before the missing-field check, but they are only used once that check
        // passes. The text areas are trimmed; the two formatted fields are taken as they are.
        String     school                   = schoolNameTF.getText();
        int        grade_id                 = gradeCB.getSelectedIndex();
        String     assessment_reason        = reasonTA.getText().trim();
        String     other_information        = otherTA.getText().trim();
        int        confidence               = confidenceCB.getSelectedIndex();
        int        attention                = attentionCB.getSelectedIndex();
        int        conscientiousness        = conscientiousnessCB.getSelectedIndex();
        int        effort                   = effortCB.getSelectedIndex();
        String     diagnosisClassification  = diagnosisTF.getText();

        // For example, with no examiner and no year while In School is No, the dialog lists "  -
        // Examiner" and "  - Highest Year Completed", and focus moves to the examiner box.
        if (missingFieldNames.size() > 0) {
            StringBuffer message = new StringBuffer();
            message.append("The following required data is missing:        \n"); // NON-NLS
            for (int i = 0; i < missingFieldNames.size(); i++) {
                message.append("  - " + missingFieldNames.elementAt(i) + "\n"); // NON-NLS
            }
            message.append("\nPlease enter this information.\n"); //NON-NLS

            UtilityANZ.displayError(this, "Missing Required Information", 
                                                    message.toString()); // NON-NLS

            if (missingFields.size() > 0) {
                missingFields.elementAt(0).requestFocus();
            }
            return;
        }

        // Only an Examiner entry gives a real id; any String entry in the list leaves examiner_id
        // at -1.
        Examiner examiner = null;
        Object examObj = examinerCB.getSelectedItem();
        if (examObj instanceof Examiner) {
            examiner = (Examiner) examObj;
        }
        int examiner_id = -1;
        if (examiner != null) {
            examiner_id = examiner.getId();
        }
        boolean isPublic = publicRB.isSelected();

        Admin admin = null;
        // The catch below handles any exception from building, checking, saving or scoring: it
        // clears the wait cursor and progress display, re-enables the application's controls and
        // shows the exception text.
        try {

            // With exactly one administration selected, that record is edited in place, and every
            // field is overwritten from the form, including the site id, which is set to DEFAULT.
            if (Application.instance.getNumSelectedAdministrations() == 1) {
                admin = (Admin) Application.instance.getSelectedAdministration(0);

                admin.setStudent(student);
                admin.setTestDate(test_date);
                admin.setUserId(user_id);
                admin.setInSchool(inSchool);
                admin.setSchool(school);
                admin.setGradeId(grade_id);
                admin.setAssessmentReason(assessment_reason);
                admin.setOtherInformation(other_information);
                admin.setConfidence(confidence);
                admin.setAttention(attention);
                admin.setConscientiousness(conscientiousness);
                admin.setEffort(effort);
                admin.setExaminerId(examiner_id);
                admin.setSiteId(DEFAULT);
                admin.setDiagnosis(diagnosisClassification);
                admin.setPublic(isPublic ? 1 : 0);
                admin.setFormTypeId(formTypeId);

            } else {
                // Otherwise a new Admin is built from the same values; the constructor argument
                // order has to match the list given here.
                admin = new Admin(student, test_date, user_id, inSchool, school, grade_id,
                                  assessment_reason, other_information, confidence, attention,
                                  conscientiousness, effort, examiner_id, -1, 
                                  diagnosisClassification, -1, isPublic ? 1 : 0, formTypeId, 0);
            }

            // The wait cursor covers the database checks and the save. Every return from here on
            // hides it first, so the cursor is not left busy.
            Application.showWaitCursor();

            // Refuses to save when isUnique reports another administration, described to the user
            // as one with the same date and form.
            if (!admin.isUnique()) {
                UtilityANZ.displayError(this, "Duplicate Administration", 
                                              "A test administration with the same date and form exists in the database.\n\nDuplicate administrations are not allowed."); // NON-NLS
                Application.hideWaitCursor();
                return;
            }

            // The student row is checked on the live connection, because another user may have
            // deleted the student while this panel was open.
            if (!admin.getStudent().iDExistsInDatabase(Application.instance.database.getConnection())) {
                Application.hideWaitCursor();
                UtilityANZ.displayError(this, "Save Error", 
                                              "Cannot save the test administration. Student has been deleted by another user."); // NON-NLS
                return;
            }

            // True when the chosen form differs from the one loaded by init. For example, a record
            // loaded as form A (1) and saved as B (2) gives true; on a fresh panel origFormTypeId
            // is -99, so this is always true.
            boolean deleteKeymathResponses = (formTypeId != origFormTypeId);
            // When save returns false, the method only clears the cursor and returns, leaving the
            // user on this panel.
            if (!admin.save(deleteKeymathResponses)) {
                Application.hideWaitCursor();
                return;
            }

            // The saved record replaces the selection, so later panels, and a return to this one,
            // work with this administration.
            Application.instance.clearSelectedAdministrations();
            Application.instance.addSelectedAdministration(admin);


            String msg = "Data has been saved."; // NON-NLS
            String title = "Data Saved"; // NON-NLS
            Application.hideWaitCursor();
            // On Windows the info dialog is called with an extra argument of 23.0; on other
            // platforms the three-argument form is used.
            if (Platform.isPlatformWindows()) {
                Utility.displayInfo(this, title, msg, 23.0);
            } else {
                Utility.displayInfo(this, title, msg);
            }

            if (admin != null) {
                // Application controls stay disabled while scoreTest runs against the database and
                // are turned back on before switching to the score summary panel.
                Application.instance.updateControls(false);
                Application.showWaitCursor();

                admin.scoreTest(Application.instance.database);

                Application.instance.updateControls(true);
                Application.hideWaitCursor();
                selectSibling("score_summary"); // NON-NLS
            } else {
                UtilityANZ.displayError(getParent(), "StudentTest.nextBtnActionPerformed()", 
                                                     "Could not construct a valid test administration"); // NON-NLS
            }

        } catch (Exception ex) {
            Application.hideWaitCursor();
            Application.instance.hideIndeterminateProgress();
            Application.instance.updateControls(true);
            ex.printStackTrace();
            UtilityANZ.displayError(getParent(), "StudentTest.nextBtnActionPerformed()", ex.toString()); // NON-NLS
        }

    }

    /**
     * Discards the form's changes by switching to the "student_edit_records" sibling panel without
     * saving anything.
     */
    private void cancelBtnActionPerformed(ActionEvent evt) {
        selectSibling("student_edit_records"); // NON-NLS
    }

    private void examinerCBActionPerformed(ActionEvent evt) {
        // The last entry is "Edit Examiners". The dialog is opened later through invokeLater so
        // that the combo box finishes handling the current selection event first.
        if (examinerCB.getSelectedIndex() == examinerCB.getItemCount() - 1) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    examinerCB.hidePopup();
                    ExaminersDialog ed = new ExaminersDialog(Application.instance, true);
                    ed.setVisible(true);
                    // Rebuilding the list picks up examiners added or changed in the dialog, and
                    // it resets the selection to the "Select Examiner" placeholder, so the user
                    // must choose again.
                    buildExaminerList();

                    ed.dispose();
                    ed = null;
                    // Runs again after the rebuild because the selection changed while the
                    // handler's listeners were detached.
                    updateControls();
                }
            });
        }
        // Runs for every selection, including the one that schedules the dialog.
        updateControls();
    }

    /**
     * Prepares the panel each time it is shown. It rebuilds the examiner list and then fills every
     * field, either from the single selected administration (edit) or with defaults (new), while
     * gradeCB's action listeners are detached. It finishes by updating the control state, button
     * sizes, border and focus.
     */
    @Override
    public void init() {

        // Makes Enter in any field act as a click on Next.
        getRootPane().setDefaultButton(nextBtn);

        // Without an available Application and a logged-in user, the fields keep their current
        // values and only the control state is refreshed.
        if (Application.isAvailable() && Application.instance.getUser() != null) {

            // The list is built before any fields are loaded so that the stored examiner id can be
            // matched against the fresh entries.
            buildExaminerList();

            // The panel needs exactly one selected student, because the header, the age and the
            // save all read student 0.
            if (Application.instance.getNumSelectedStudents() != 1) {
                Utility.displayError(Application.instance, "Bad State Error", 
                                          "Problem - you got to this screen without having selected a student...");
                return;
            }

            // remove gradeCB listeners
            ActionListener[] gal = Utility.removeActionListeners(gradeCB);

            Student student = Application.instance.getSelectedStudent(0);

            studentNameTF.setText(student.getNameFML());

            String id = student.getIdNumber();
            if (id != null && id.length() > 0) {
                idLbl.setText("ID: " + id);
                idLbl.setVisible(true);
            } else {
                idLbl.setText("");
                idLbl.setVisible(false);
            }

            // Edit mode: exactly one administration is selected, and its values are loaded back
            // into the widgets.
            if (Application.instance.getNumSelectedAdministrations() == 1) {
                Admin admin = (Admin) Application.instance.getSelectedAdministration(0);
                try {
                    // A failed refresh is reported, but loading continues with the values already
                    // held in memory.
                    admin.refreshFromDatabase(Application.instance.database);
                } catch (SQLException sqle) {
                    System.err.println(sqle);
                    Utility.displayError(Application.instance, "SQLException",
                                              "StudentTest.init: Error message='" + sqle.getMessage() + 
                                              "', error code=" + sqle.getErrorCode() + 
                                              ", SQL state='" + sqle.getSQLState() + "'");
                }


                testDateChooser.setDate(admin.getTestDate());
                if (admin.isPublic()) {
                    publicRB.setSelected(true);
                } else {
                    privateRB.setSelected(true);
                }

                reasonTA.setText(admin.getAssessmentReason());
                otherTA.setText(admin.getOtherInformation());
                schoolNameTF.setText(admin.getSchool());
                int idx = 0;
                idx = admin.getConfidence();
                // Each rating index is applied only if it lies within 0 to 4, the five entries of
                // the combo box, because JComboBox.setSelectedIndex throws for any other index.
                if (idx >= 0 && idx <= 4) {
                    confidenceCB.setSelectedIndex(idx);
                }

                idx = admin.getAttention();
                if (idx >= 0 && idx <= 4) {
                    attentionCB.setSelectedIndex(idx);
                }

                idx = admin.getConscientiousness();
                if (idx >= 0 && idx <= 4) {
                    conscientiousnessCB.setSelectedIndex(idx);
                }

                idx = admin.getEffort();
                if (idx >= 0 && idx <= 4) {
                    effortCB.setSelectedIndex(idx);
                }

                // Accepts -1, which clears the selection, up to the last item; anything else also
                // clears the selection, so the year is then reported as missing on save.
                int gradeIndex = admin.getGradeId();
                if (gradeIndex >= -1 && gradeIndex < gradeCB.getItemCount()) {
                    gradeCB.setSelectedIndex(admin.getGradeId());
                } else {
                    gradeCB.setSelectedIndex(-1);
                }

                // Maps form type id 1 or 2 to index 0 or 1, and reads back the resulting index
                // plus one as the original form, which the save step compares against.
                int formTypeId = admin.getFormTypeId();
                formCB.setSelectedIndex(formTypeId-1);
                origFormTypeId = formCB.getSelectedIndex() + 1;

                // Setting the In School index here also fires inSchoolCBActionPerformed, which
                // updates the grade label wording.
                if (admin.isInSchool()) {
                    inSchoolCB.setSelectedIndex(0);
                } else {
                    inSchoolCB.setSelectedIndex(1);
                }


                // Starts from the placeholder and then selects the first Examiner whose id matches
                // the stored one; if none matches, the placeholder stays and the examiner counts
                // as missing on save.
                examinerCB.setSelectedIndex(0);
                for (int i = 0; i < examinerCB.getItemCount(); i++) {
                    Object obj = examinerCB.getItemAt(i);
                    if (obj instanceof Examiner) {
                        Examiner exam = (Examiner) obj;
                        if (exam.getId() == admin.getExaminerId()) {
                            examinerCB.setSelectedIndex(i);
                            break;
                        }
                    }
                }

                diagnosisTF.setText(admin.getDiagnosis());
            } else {
                // New record: the date defaults to today and the privacy default comes from the
                // user's public setting; every other field is reset so that values from a previous
                // record do not carry over.
                testDateChooser.setDate(new Date());

                if (Application.instance.getUser().isPublic()) {
                    publicRB.setSelected(true);
                } else {
                    privateRB.setSelected(true);
                }

                formCB.setSelectedIndex(0);

                examinerCB.setSelectedIndex(0);
                gradeCB.setSelectedIndex(-1);
                schoolNameTF.setText("");
                diagnosisTF.setText("");

                inSchoolCB.setSelectedIndex(0);
                attentionCB.setSelectedIndex(0);
                confidenceCB.setSelectedIndex(0);
                conscientiousnessCB.setSelectedIndex(0);
                effortCB.setSelectedIndex(0);

                reasonTA.setText("");
                otherTA.setText("");
            }

            // restore gradeCB listeners
            Utility.addActionListeners(gradeCB, gal);
        }

        // Runs after the date is set, so the age shown in the header and the Next button's state
        // match the loaded or default date.
        updateControls();

        // Gives the buttons in buttonPnl the same size.
        ButtonUtility.setButtonSizesTheSame(buttonPnl);

        // Sets the 12-point observation border again each time, replacing the 14-point one from
        // the constructor.
        observationsPnl.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), getBehavioural() + " Observations During Testing", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("SansSerif", Font.PLAIN, 12), new Color(0, 0, 0))); // NON-NLS

        testDateChooser.requestFocus();

    }

    @Override
    protected void reset() {
    }


    /**
     * Refills the examiner box as the placeholder, then every examiner read for the default
     * product, then the "Edit Examiners" entry, and selects the placeholder. The box's listeners
     * are detached during the rebuild so that the programmatic changes do not reach
     * examinerCBActionPerformed.
     */
    public void buildExaminerList() {

        // The removed listeners are kept in this array and re-attached at the end, after index 0
        // has been selected.
        ActionListener actionListeners[] = UtilityANZ.removeActionListeners(examinerCB);
        examinerCB.removeAllItems();
        examinerCB.addItem("Select Examiner"); // NON-NLS

        try {
            // If the read fails, the error is shown and the list keeps only the placeholder and
            // the edit entry, so the user can still open the examiner editor.
            Vector<?> v = Examiner.readExaminers(Application.instance.database.getConnection(), Application.instance.getDefaultProductId());
            for (int i = 0; i < v.size(); i++) {
                examinerCB.addItem(v.get(i));
            }
        } catch (SQLException sqle) {
            System.err.println(sqle);
            UtilityANZ.displayError(this, "Database Error", 
                                          "Received an error from the database while trying to build a list of examiners.  The error message=" 
                                          + sqle.getMessage() + ", the error code=" 
                                          + sqle.getErrorCode() + ", the SQL state=" 
                                          + sqle.getSQLState());
        }

        // This must stay the last item: examinerCBActionPerformed treats the last index as the
        // request to edit examiners.
        examinerCB.addItem("Edit Examiners"); // NON-NLS
        examinerCB.setSelectedIndex(0);

        UtilityANZ.addActionListeners(examinerCB, actionListeners);
    }

    /**
     * Recomputes the header age and the enabled state of the controls. It is called from init,
     * from the date listener and from the examiner handler. Next is enabled only when the
     * Application is available, a student is selected, a date is set and the resulting age is
     * valid.
     */
    @Override
    public void updateControls() {

        boolean enableControls = false;
        boolean enableNext = false;
        Age age = null;


        // When the Application is not available, both flags stay false, so Next, the examiner box,
        // Cancel and the date chooser are all disabled.
        if (Application.isAvailable()) {

            enableControls = true;
            nextBtn.setEnabled(false);

            Student student = Application.instance.getSelectedStudent(0);
            Date testDate = testDateChooser.getDate();

            // The age runs from the student's birthday to the chosen test date. A valid age is
            // shown in black and enables Next; an invalid one is shown in red with "(invalid)"
            // added and leaves Next disabled.
            if (student != null && testDate != null) {
                age =  new Age(student.getBirthday(), testDate);
                if (age.isValid()) {
                    studentAgeTF.setText("Age: " + age.toString());
                    studentAgeTF.setForeground(Color.BLACK);
                    enableNext = true;
                } else {
                    //TODO: external string
                    studentAgeTF.setText("Age: " + age.toString() + " (invalid)"); // NON-NLS
                    studentAgeTF.setForeground(Color.RED);
                }
            } else {
                //TODO: external string
                studentAgeTF.setText("Age: unknown (error!)"); // NON-NLS
            }
        }

        nextBtn.setEnabled(enableNext);
        examinerCB.setEnabled(enableControls);
        cancelBtn.setEnabled(enableControls);
        testDateChooser.setEnabled(enableControls);

        // A private database forces every record to Private and locks both radio buttons,
        // overriding whatever init or the user selected.
        boolean prvt = com.melvivik.assists.framework.database.Utility.privateDatabase();
        if (prvt)
        {
        	publicRB.setSelected(false);
        	privateRB.setSelected(true);
            
        }
        publicRB.setEnabled(!prvt);
        privateRB.setEnabled(!prvt);
    }

    /**
     * Returns the fixed first word of the observation panel title, so the three places that build
     * that title share one source.
     */
    private static String getBehavioural() {
        return "Behavioural"; // NON-NLS
    }
}
