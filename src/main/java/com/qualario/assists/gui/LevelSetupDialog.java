/*
 * Shows a dialog where the user names the levels of an organizational hierarchy, then writes any
 * new names to the database through the application's hierarchy object. Names live in the levels
 * list, ordered from the bottom row of the display upward. levelPanels holds one row object per
 * displayed level, ordered top to bottom, with a blank entry row first. updateLevels rebuilds rows
 * from levels, and saveLevels reads rows back into levels whenever a field loses focus, Enter is
 * pressed or a row is removed; fixButtons then sets Continue and Add from the resulting count.
 * Continue checks for duplicates, asks for confirmation and saves, while Quit and the window close
 * box both ask before ending the application.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Level;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.DefaultFormatter;

/**
 * A dialog used to create and modify the levels of a organizational hierarchy.
 */
public class LevelSetupDialog extends JDialog {
	private DefaultFormatter nameFormatter;
	/**
	 * Set by makeStatic; switches updateLevels from one blank row to enough blank rows to reach
	 * maximumLevels.
	 */
	private boolean isStatic = false;
	/**
	 * Number of entries at the start of levels that are shown as read-only labels and marked with
	 * an asterisk in the confirmation message.
	 */
	private int staticLevels = 0;
	/**
	 * Level names ordered from the bottom row of the display to the top, so index 0 is the lowest
	 * row.
	 */
	private final List levels = new ArrayList();
	/**
	 * Fixed at 2 here; Continue stays disabled while fewer names are held.
	 */
	private int minimumLevels = 2;
	/**
	 * Can be replaced by the MAXIMUM_LEVELS preference; Add is disabled once levels reaches this
	 * count.
	 */
	private int maximumLevels = 8;
	private String[] defaultLevels = null;
	private String[] requiredLevels = null;
	/**
	 * Count of levels already in the hierarchy when the dialog opened; saveLevelsToDB skips
	 * entries below this index and validateLevels does not test them for duplicates.
	 */
	private int initialLevels = 0;
	private String instructiveText = "";
	/**
	 * Zero-based position in levelPanels of the field that last gained focus, used by Remove; -1
	 * until a field is focused.
	 */
	private int selectedLevelIndex = -1;
	/**
	 * Row objects in display order, top to bottom, not counting the title row.
	 */
	private final List levelPanels = new ArrayList();

	private JButton addButton;
	private JPanel buttonPanel;
	private JPanel buttonPnl;
	private JButton continueButton;
	private JPanel displayPanel;
	private JScrollPane displayScrollPane;
	private JPanel footerPanel;
	private JLabel infoLabel;
	private JPanel instructionPanel;
	private JTextArea instructions;
	private JPanel mainPanel;
	private JPanel notePnl;
	private JPanel outerDisplayPanel;
	private JButton quitButton;
	private JButton removeButton;

	/**
	 * Constructor, creates a new LevelSetupDialog object.
	 * @param prefs The preferences used to configure the dialog.
	 * @param parent A reference to the parent form.
	 * @param modal The modality of the dialog.
	 */
	public LevelSetupDialog(Map prefs, java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// Preferences must be read before initComponents, which puts instructiveText into the
		// instructions area, and the formatter must exist before updateLevels builds the editable
		// fields that use it.
		setPreferences(prefs);
		setNameFormatter(null);
		initComponents();
		getContentPane().setBackground(Application.getColor("color_pnl"));
		Utility.setOpacity(this);
		loadLevels();
		updateLevels();
		// Add starts disabled until a name is typed in the blank row, and Remove until a field
		// gains focus.
		fixButtons(false);
		removeButton.setEnabled(false);
	}

	private void initComponents() {
		mainPanel = new JPanel();
		instructionPanel = new JPanel();
		instructions = new JTextArea();
		displayScrollPane = new JScrollPane();
		outerDisplayPanel = new JPanel();
		displayPanel = new JPanel();
		buttonPanel = new JPanel();
		addButton = new JButton();
		removeButton = new JButton();
		footerPanel = new JPanel();
		notePnl = new JPanel();
		infoLabel = new JLabel();
		buttonPnl = new JPanel();
		continueButton = new JButton();
		quitButton = new JButton();

		// Closing the window goes through closeHandler, so it gets the same exit confirmation as
		// Quit.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Identify Organization Setup");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeHandler(evt);
			}
		});

		mainPanel.setLayout(new BorderLayout());

		mainPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 500));
		mainPanel.setOpaque(false);
		instructionPanel.setLayout(new GridBagLayout());

		instructionPanel.setOpaque(false);
		instructions.setBackground(new Color(181, 197, 209));
		instructions.setEditable(false);
		instructions.setFont(Application.getFont("font_plain_11"));
		instructions.setLineWrap(true);
		instructions.setText(instructiveText);
		instructions.setWrapStyleWord(true);
		instructions.setBorder(new CompoundBorder(new LineBorder(Color.gray, 3, true), new EmptyBorder(new Insets(10, 10, 10, 10))));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		instructionPanel.add(instructions, gridBagConstraints);

		mainPanel.add(instructionPanel, BorderLayout.NORTH);

		displayScrollPane.setBackground(Application.getColor("color_pnl"));
		displayScrollPane.setBorder(null);
		displayScrollPane.setViewportBorder(new EtchedBorder());
		displayScrollPane.setMaximumSize(new Dimension(1000, 500));
		displayScrollPane.setMinimumSize(new Dimension(100, 100));
		displayScrollPane.setOpaque(false);
		displayScrollPane.setPreferredSize(new Dimension(600, 410));
		outerDisplayPanel.setLayout(new GridBagLayout());

		outerDisplayPanel.setBackground(Application.getColor("color_pnl"));
		displayPanel.setLayout(new GridBagLayout());

		displayPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		displayPanel.setOpaque(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.weightx = 1.0;
		// Giving the inner panel all the weight with a top-left anchor keeps the rows pinned to
		// the top-left of the scroll viewport.
		gridBagConstraints.weighty = 1.0;
		outerDisplayPanel.add(displayPanel, gridBagConstraints);

		displayScrollPane.setViewportView(outerDisplayPanel);

		mainPanel.add(displayScrollPane, BorderLayout.CENTER);

		buttonPanel.setOpaque(false);
		addButton.setText("Add");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addLevelHandler(evt);
			}
		});

		buttonPanel.add(addButton);

		removeButton.setText("Remove");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeLevelHandler(evt);
			}
		});

		buttonPanel.add(removeButton);

		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.X_AXIS));

		footerPanel.setOpaque(false);
		notePnl.setLayout(new FlowLayout(FlowLayout.LEFT));

		notePnl.setOpaque(false);
		infoLabel.setFont(Application.getFont("font_plain_11"));
		infoLabel.setForeground(Color.red);
		// The text is built once here from minimumLevels.
		infoLabel.setText("You must have values filled in for at least " + minimumLevels + " levels to continue.");
		notePnl.add(infoLabel);

		footerPanel.add(notePnl);

		buttonPnl.setLayout(new FlowLayout(FlowLayout.RIGHT));

		buttonPnl.setOpaque(false);
		continueButton.setText("Continue");
		continueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				continueButtonHandler(evt);
			}
		});

		buttonPnl.add(continueButton);

		quitButton.setText("Quit");
		quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				quitButtonHandler(evt);
			}
		});

		buttonPnl.add(quitButton);

		footerPanel.add(buttonPnl);

		getContentPane().add(footerPanel, BorderLayout.SOUTH);

		pack();
	}


	private void closeHandler(java.awt.event.WindowEvent evt) {
		quit();
	}


	private void continueButtonHandler(java.awt.event.ActionEvent evt) {
		// validateLevels has already shown its error on failure, so the dialog simply stays open.
		if (!validateLevels()) {
			return;
		}
		StringBuffer message = new StringBuffer();
		message.append("The organizational setup information that you provided is shown below:\n\n");
		boolean containsRequired = false;
		// Walks the list from the end so names appear top to bottom as displayed, skipping blanks.
		// For example, with levels [Company, Division, Team] and staticLevels 1, the lines read
		// Team, Division, Company*.
		for (int i = levels.size(); i > 0; --i) {
			String level = (String)levels.get(i - 1);
			if (!level.equals("")) {
				message.append('\t');
				message.append(level);
				if (i <= staticLevels) {
					message.append('*');
					containsRequired = true;
				}
				message.append('\n');
			}
		}
		if (containsRequired) {
			message.append("\t\t(* required by default)\n");
		}
		message.append("\nIs this organizational setup correct?");
		// Back returns to the dialog without saving; only Yes writes to the database and hides the
		// dialog.
		boolean okToSave = Utility.displayOkCancel("Confirm Organizational Setup", message.toString(), "Yes", "Back", 1, false);
		if (okToSave) {
			saveLevelsToDB();
			setVisible(false);
		}
	}



	private void quitButtonHandler(java.awt.event.ActionEvent evt) {
		quit();
	}


	private void removeLevelHandler(java.awt.event.ActionEvent evt) {
		// Rows come from focusGained, which only editable fields register, so only editable rows
		// can be removed here. The remaining rows are read back into levels and redrawn with new
		// numbers, and Add is re-enabled subject to maximumLevels.
		levelPanels.remove(selectedLevelIndex);
		saveLevels();
		removeButton.setEnabled(false);
		updateLevels();
		fixButtons(true);
	}


	private void addLevelHandler(java.awt.event.ActionEvent evt) {
		// If the blank field lost focus to the button, its text is already in levels, so redrawing
		// keeps it and adds a fresh blank row above; Add stays disabled until that row gets a
		// name.
		updateLevels();
		fixButtons(false);
	}


	/**
	 * Each key is optional, and a missing key keeps the field's initial value. Values are cast
	 * directly, so MAXIMUM_LEVELS must be an Integer, the level lists String arrays and
	 * INSTRUCTIVE_TEXT a String.
	 */
	private void setPreferences(Map prefs) {
		Integer maxLevels = (Integer)prefs.get("MAXIMUM_LEVELS");
		if (maxLevels != null) {
			maximumLevels = maxLevels.intValue();
		}
		String[] requiredLevels = (String[])prefs.get("REQUIRED_LEVELS");
		if (requiredLevels != null) {
			this.requiredLevels = requiredLevels;
		}
		String[] defaultLevels = (String[])prefs.get("DEFAULT_LEVELS");
		if (defaultLevels != null) {
			this.defaultLevels = defaultLevels;
		}
		String instructiveText = (String)prefs.get("INSTRUCTIVE_TEXT");
		if (instructiveText != null) {
			this.instructiveText = instructiveText;
		}
	}

	/**
	 * Existing hierarchy levels come first: they become read-only and count as already saved.
	 * Without them, REQUIRED_LEVELS become read-only, but since initialLevels stays 0 they are
	 * still written to the database on Continue. DEFAULT_LEVELS are appended in both cases as
	 * editable names.
	 */
	private void loadLevels() {
		Level[] levels = Application.instance.hierarchy.getLevels();
		if (levels.length > 0) {
			initialLevels = levels.length;
			staticLevels = levels.length;
			for (int i = 0; i < levels.length; ++i) {
				this.levels.add(levels[i].getName());
			}
		}
		else if (requiredLevels != null && requiredLevels.length > 0) {
			staticLevels = requiredLevels.length;
			for (int i = 0; i < requiredLevels.length; ++i) {
				this.levels.add(requiredLevels[i]);
			}
		}
		else {
			staticLevels = 0;
		}
		if (defaultLevels != null) {
			for (int i = 0; i < defaultLevels.length; ++i) {
				this.levels.add(defaultLevels[i]);
			}
		}
	}

	private void updateLevels() {
		// Every row is rebuilt from levels, so text that saveLevels has not yet copied into levels
		// is not carried over.
		levelPanels.clear();
		displayPanel.removeAll();
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0);
		displayPanel.add(getTitleLabelPanel(), gbc);
		++gbc.gridy;
		int index = 1;
		if (isStatic) {
			// Adds one blank row per missing slot: with maximumLevels 8 and 3 names, 5 blank rows
			// precede the 3 names, and none are added once the list reaches the maximum.
			for (int i = maximumLevels; i > levels.size(); --i) {
				// The last row takes all spare vertical weight so the rows stay packed at the top.
				if (i == 1) {
					gbc.weighty = 1.0;
				}
				LevelPanel levelPanel = new LevelPanel(index++, "", true, false);
				levelPanels.add(levelPanel);
				displayPanel.add(levelPanel.getPanel(), gbc);
				++gbc.gridy;
			}
		}
		else {
			if (levels.size() == 0) {
				gbc.weighty = 1.0;
			}
			LevelPanel levelPanel = new LevelPanel(index++, "", true, false);
			levelPanels.add(levelPanel);
			displayPanel.add(levelPanel.getPanel(), gbc);
			++gbc.gridy;
		}
		for (int i = levels.size(); i > 0; --i) {
			if (i == 1) {
				gbc.weighty = 1.0;
			}
			// A name is editable only above the first staticLevels entries. With staticLevels 1
			// and levels [A, B], rows read Level 1 blank, Level 2 B editable, Level 3 A as a
			// label.
			LevelPanel levelPanel = new LevelPanel(index++, (String)levels.get(i - 1), (i > staticLevels), false);
			levelPanels.add(levelPanel);
			displayPanel.add(levelPanel.getPanel(), gbc);
			++gbc.gridy;
		}
		displayPanel.validate();
		displayPanel.repaint();
		ButtonUtility.setButtonSizesTheSame(buttonPnl);
		ButtonUtility.setButtonSizesTheSame(buttonPanel);
	}

	private void saveLevels() {
		levels.clear();
		// Reads rows bottom to top so the list keeps its bottom-first order; names are trimmed and
		// blank rows dropped, so the blank entry row adds nothing until it is filled.
		for (int i = levelPanels.size(); i > 0; --i) {
			LevelPanel levelPanel = (LevelPanel)levelPanels.get(i - 1);
			String name = levelPanel.getName().trim();
			if (!name.equals("")) {
				levels.add(name);
			}
		}
	}

	private void saveLevelsToDB() {
		try {
			// Only entries from initialLevels onward are new, and they are added in list order,
			// lowest level first.
			for (int i = initialLevels; i < levels.size(); i++) {
				String level = (String)levels.get(i);
				if (!level.equals("")) {
					Application.instance.hierarchy.addLevel(level, Application.instance.database.getConnection());
				}
			}
		}
		catch(SQLException sqe) {
			// On a database error, the error is reported, the application is told to quit and the
			// dialog is disposed.
			com.qualario.assists.error.Error.handleError(313, "LevelSetupDialog.saveLevels", sqe);
			Application.instance.handleQuit(false);
			dispose();
		}
	}

	private boolean validateLevels() {
		boolean valid = true;
		ArrayList usedNames = new ArrayList();
		// New entries are checked against the existing levels and each other, with a
		// case-sensitive comparison. Empty names are never recorded, so several blanks do not
		// count as duplicates.
		for (int i = 0; i < levels.size(); i++) {
			String level = (String)levels.get(i);
			// Stops at the first duplicate with a single message; names below initialLevels are
			// only recorded, so a duplicate among the existing levels is never reported.
			if (i >= initialLevels && usedNames.contains(level)) {
				Utility.displayError(this, "Invalid Levels", "Duplicate level names are not allowed.");
				valid = false;
				break;
			}
			if (!level.equals("")) {
				usedNames.add(level);
			}
		}
		return valid;
	}

	private void fixButtons(boolean addEnabled) {
		// Continue depends only on the count reaching minimumLevels, while Add also needs
		// addEnabled and room below maximumLevels. With maximumLevels 8, a count of 8 disables Add
		// even when addEnabled is true.
		int size = levels.size();
		if (size < minimumLevels) {
			continueButton.setEnabled(false);
			addButton.setEnabled(addEnabled);
		}
		else if (size >= maximumLevels) {
			continueButton.setEnabled(true);
			addButton.setEnabled(false);
		}
		else {
			continueButton.setEnabled(true);
			addButton.setEnabled(addEnabled);
		}
	}

	/**
	 * Makes the list of levels static (i.e. no levels can be added or deleted).
	 */
	public void makeStatic() {
		isStatic = true;
		// With Add and Remove hidden, the pre-filled blank rows are the only place to enter names.
		buttonPanel.setVisible(false);
		updateLevels();
		fixButtons(false);
	}

	/**
	 * Sets the formatter used for the level name fields.
	 * @param formatter The formatter to use, or null for the default one.
	 */
	public void setNameFormatter(DefaultFormatter formatter) {
		// Only rows built after this call use the new formatter, because each field takes it when
		// constructed.
		if (formatter == null) {
			nameFormatter = getDefaultNameFormatter();
		}
		else {
			nameFormatter = formatter;
		}
	}

	private DefaultFormatter getDefaultNameFormatter() {
		// Accepts up to 20 characters drawn from letters, space and , . ' + * ( ) -;
		// setAllowsInvalid(false) asks the formatter to refuse edits that would leave non-matching
		// text.
		Pattern nameFormat = Pattern.compile("^[A-Za-z ,.'+*()-]{0,20}$");
		RegexPatternFormatter fmt = new RegexPatternFormatter(nameFormat, false);
		fmt.setAllowsInvalid(false);
		return fmt;
	}

	private void quit() {
		boolean okToQuit = Utility.displayOkCancel("Exit Program?", "Are you sure you want to exit this program?", "Exit", "Cancel", 1, false);
		// Cancel leaves the dialog open; only Exit quits and hides it.
		if (okToQuit) {
			Application.instance.handleQuit(false);
			setVisible(false);
		}
	}

	/**
	 * Builds the header row that updateLevels places at the top of the display panel.
	 */
	private static JPanel getTitleLabelPanel() {
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		labelPanel.setOpaque(false);
		gbc.gridx = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 0, 0, 10);
		JLabel labelNameLabel = new JLabel("Organization Type", JLabel.CENTER);
		labelNameLabel.setFont(Application.getFont("font_field_label").deriveFont(Font.BOLD, 14f));
		labelPanel.add(labelNameLabel, gbc);
		return labelPanel;
	}

	/**
	 * One displayed row: a label with its 1-based position and either an editable formatted field
	 * or a read-only name label. The same object listens for focus changes and Enter on its field.
	 */
	private class LevelPanel extends FocusAdapter implements ActionListener {
		private int index;
		private boolean editable;
		private JPanel levelPanel;
		private JLabel requiredLabel;
		private JLabel levelLabel;
		private JLabel levelNameLabel;
		private JFormattedTextField levelField;

		public LevelPanel(int index) {
			this(index, "", true, false);
		}

		/**
		 * When required is set, an icon goes before the label, and the label's left inset shrinks
		 * by the icon width plus 10 so labels line up with or without the icon.
		 */
		public LevelPanel(int index, String level, boolean editable, boolean required) {
			this.index = index;
			this.editable = editable;
			levelPanel = new JPanel();
			levelPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			levelPanel.setBorder(BorderFactory.createEtchedBorder());
			levelPanel.setOpaque(false);
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.LINE_END;
			gbc.insets = new Insets(5, 10, 5, 0);
			int iconSize = 0;
			if (required) {
				requiredLabel = new JLabel();
				Icon requiredIcon = new ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/required-symbol.gif"));
				requiredLabel.setIcon(requiredIcon);
				iconSize = requiredIcon.getIconWidth() + 10;
				levelPanel.add(requiredLabel, gbc);
			}
			gbc.gridx = 1;
			gbc.insets = new Insets(5, 30 - iconSize, 5, 10);
			levelLabel = new JLabel();
			levelLabel.setFont(Application.getFont("font_field_label").deriveFont(Font.BOLD));
			levelLabel.setText("Level " + index + ":");
			levelPanel.add(levelLabel, gbc);
			gbc.gridx = 2;
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.insets = new Insets(5, 10, 5, 10);
			if (editable) {
				levelField = new NoBeepFormattedTextField(nameFormatter);
				levelField.setFont(Application.getFont("font_field"));
				levelField.setText(level);
				levelField.setColumns(22);
				// Only editable rows get listeners, so read-only rows never select themselves for
				// removal.
				levelField.addFocusListener(this);
				levelField.addActionListener(this);
				levelPanel.add(levelField, gbc);
			}
			else {
				levelNameLabel = new JLabel(level);
				levelNameLabel.setFont(Application.getFont("font_field_label"));
				levelPanel.add(levelNameLabel, gbc);
			}
		}

		public void setIndex(int index) {
			this.index = index;
			updateNumbering();
		}

		public int getIndex() {
			return index;
		}

		public String getName() {
			// Editable rows return untrimmed text; saveLevels trims it.
			if (editable) {
				return levelField.getText();
			}
			else {
				return levelNameLabel.getText();
			}
		}

		public boolean isEditable() {
			return editable;
		}

		public void updateNumbering() {
			levelLabel.setText("Level " + index + ":");
		}

		public JPanel getPanel() {
			return levelPanel;
		}

		private boolean verifyLevelText() {
			// Trims the field in place and copies all rows into levels, then enables Add only if
			// this field holds a name; returns whether it is non-empty.
			levelField.setText(levelField.getText().trim());
			saveLevels();
			if (!levelField.getText().equals("")) {
				fixButtons(true);
				return true;
			}
			else {
				fixButtons(false);
				return false;
			}
		}

		public void focusGained(FocusEvent event) {
			// index is 1-based and equals the row's position in levelPanels plus one, because
			// updateLevels numbers rows in the order it adds them.
			selectedLevelIndex = index - 1;
			removeButton.setEnabled(true);
		}

		public void focusLost(FocusEvent event) {
			// Remove stays enabled when focus moves to the Remove button, so clicking it still
			// removes this row, and also when the field was left blank.
			if (verifyLevelText() && event.getOppositeComponent() != removeButton) {
				removeButton.setEnabled(false);
			}
		}

		public void actionPerformed(ActionEvent e) {
			// Pressing Enter commits the field the same way leaving it does.
			if (verifyLevelText()) {
				removeButton.setEnabled(false);
			}
		}
	}
}
