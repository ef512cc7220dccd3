/*
 * Builds a Swing screen that lists each composite of the selected administration and its subtests,
 * and lets the user pick, per subtest, between item entry (IE), which hands the subtest to an
 * ItemEntry screen, and raw score entry (RSE), typed into a text field. init() reads the
 * administration, rebuilds testPnl as a GridBagLayout grid whose columns are the COL_ constants,
 * and registers each subtest's text field and each composite's sum label in mapRawScore.
 * viewScales() then fills those widgets from the Scale model. Each text field's InputVerifier
 * pushes typed scores into the model through verifyEntry, which redisplays every score. Save and
 * Report both save responses and score the test; Save then rebuilds the grid with init(), while
 * Report moves to the reports screen.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Age;
import com.qualario.assists.database.keymath.Database;
import com.qualario.assists.database.keymath.Item;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Child panel registered under the name score_summary. The fixed frame is built once by the
 * constructor, and the score grid is rebuilt by every call to init().
 */
public class ScoreSummaryPanel extends ChildPanel {
	/** debug setting */
	private static final boolean DEBUG = false;
	private static final String TXT_EMPTY = "";
	private static final String TXT_BLANK = " ";
	/**
	 * TXT_IE and TXT_RSE are at once the button labels, the button action commands and the text of
	 * each row's state label. Because of this, actionEntry detects a change of entry method by
	 * comparing the state label's text with the clicked command.
	 */
	private static final String TXT_IE = "IE";
	private static final String TXT_RSE = "RSE";
	private static final String TXT_STATE_IE = "IE";
	private static final String TXT_STATE_RSE = "RSE";
	/**
	 * Title and text of the yes/no dialog that actionEntry shows before switching methods would
	 * discard a subtest's existing data.
	 */
	private static final String TITLE_STATE_CHANGE = "Entry Method Confirmation";
	private static final String TXT_STATE_CHANGE = "By selecting a different method of score entry, you will lose any data from the previous method of entry for the subtest.  Do you wish to proceed?";
	/**
	 * Base font for the grid. Buttons and state labels use it one point smaller; composite names
	 * and column headings use it bold and one point larger.
	 */
	private static Font FONT_PRIME = Application.getFont("font_field_label");
	/**
	 * Column indices in testPnl. No constant names columns 6 or 7. The leading and trailing filler
	 * columns carry weightx 1, so they split the extra width and keep the grid centred.
	 */
	private static final int COL_FILLER_LEADING = 0;
	private static final int COL_NAME = 1;
	private static final int COL_ITEM_ENTRY = 2;
	private static final int COL_RAW_SCORE_ENTRY = 3;
	private static final int COL_STATE = 4;
	private static final int COL_SCORE_RAW = 5;
	private static final int COL_FILLER_END = 8;
	private static final int COL_FILLER_TRAILING = 9;
	/**
	 * HSPACER_BODY is the left inset between grid columns, and HSPACER_VERTICAL is the top inset
	 * of the heading row.
	 */
	private static final int HSPACER_BODY = 20;
	private static final int HSPACER_VERTICAL = 5;
	/**
	 * Preferred size of every raw score text field.
	 */
	private static final int TF_WIDTH = 40;
	private static final int TF_HEIGHT = 20;
	private static final Insets INS_ZERO = new Insets(0, 0, 0, 0);

	// Entry button padding, adjusted on Macintosh
	private int IPADX_ENTRY_RSE = 0;
	private int IPADX_ENTRY_IE = 0;
	private int IPADY_ENTRY = 0;

	/**
	 * Selected administration, taken in init; every model call and every save goes through it.
	 */
	private Admin admin = null;
	/**
	 * All three maps are keyed by Scale objects. In mapRawScore a subtest maps to its JTextField
	 * and a composite to its sum JLabel, and viewScale casts according to the scale type. Lookups
	 * from viewScales and verifyEntry find a widget only when the scales returned by admin are
	 * equal keys to the ones registered in init. mapComment maps each scale passed to
	 * createNamePanel to that row's empty comment panel.
	 */
	private Map mapRawScore, mapDerivedScore, mapComment;
	private Frame frameParent = null;
	/**
	 * Item entry screen that receives the subtest when IE is chosen; it is supplied through
	 * setItemEntry.
	 */
	private ItemEntry itemEntry = null;
	/**
	 * Focus order shared by GenericTraversalPolicy and focusNextTF. For each subtest row it holds
	 * the IE button, the RSE button and the text field, followed by Back, Save and Report.
	 */
	private Vector focusVector = null;

	/**
	 * Shared by all raw score fields. Any key press in a field sets it, and handling Enter clears
	 * it, so a released Enter moves focus only after a press has been seen by one of these fields.
	 */
	protected boolean keyPressed = false;

	private JLabel ageTextLbl;
	private JPanel buttonPnl;
	private JButton cancelBtn;
	private JLabel formLbl;
	private JPanel headerPnl;
	private JPanel informationPnl;
	private JPanel leftHeaderPnl;
	private JLabel nameTextLbl;
	private JButton reportBtn;
	private JPanel rightHeaderPnl;
	private JButton saveBtn;
	private JLabel scaleNameLbl;
	private JLabel studentIdLbl;
	private JPanel testPnl;
	private JScrollPane testsScrollPane;
	private JLabel titleLbl;
	private JLabel validResponseLbl;

	/**
	 * Only the fixed widgets are built here; the per-subtest grid waits for init(), which needs
	 * the selected administration.
	 */
	public ScoreSummaryPanel(Frame parent) {
		boolean isMac = Platform.isPlatformMacintosh();
		frameParent = parent;
		mapRawScore = new HashMap();
		mapDerivedScore = new HashMap();
		mapComment = new HashMap();
		initComponents();
		IPADX_ENTRY_RSE = isMac ? -13 : 0;
		IPADX_ENTRY_IE = isMac ? -17 : 0;
		IPADY_ENTRY = isMac ? -3 : 0;
	}

	/**
	 * Rebuilds the whole grid and focus order from the current administration, and is called again
	 * by actionSave after scoring. Any exception is reported in an error dialog, and the button
	 * sizes are equalised afterwards in either case.
	 */
	public void init() {
		try {
			// Clears admin and the Scale-keyed maps first, so that widgets from an earlier build
			// or administration cannot be matched by viewScale.
			resetModel();

			// A fresh vector drops the previous build's components from the focus order.
			focusVector = new Vector();

			// The administration is read from selection index 0 of the running application, and
			// this panel's name is recorded there as the back panel.
			if (Application.isAvailable()) {
				admin = (Admin) Application.getInstance()
				                           .getSelectedAdministration(0);
				getAppPanel().setBackPanelName(getName());
			}

			if ((admin != null) && (admin.getStudent() != null)) {
				nameTextLbl.setText(admin.getStudent().getNameFML());
				ageTextLbl.setText("Age: " + admin.getAge().toString());
			} else {
				ageTextLbl.setText("age unknown (error!)");
			}

			String studentIdNumber = (admin.getStudent() != null)
			    ? admin.getStudent().getIdNumber() : null;

			// The ID line is shown only for a non-blank number; an ID of "  " leaves the label
			// empty.
			String idLabel = ((studentIdNumber != null) &&
			                 (studentIdNumber.trim().length() > 0))
			    ? ("ID: " + studentIdNumber) : TXT_EMPTY;
			studentIdLbl.setText(idLabel);

			GridBagConstraints c = new GridBagConstraints();
			// Row 0 is taken by the column headings from createHeaderScore, so body rows start at
			// 1.
			testPnl.removeAll();
			// currentRow is advanced together with c.gridy as rows are added, and its final value
			// sets the heights of the filler panels.
			int currentRow = 1; // this is used to track the rows of the grid bag
			// layout...
			createHeaderScore();

			Vector composites = admin.getComposites();

			formLbl.setText("Form " + admin.getFormTypeIdString());
			validResponseLbl.setText(TXT_BLANK);

			if (composites != null) {
				for (int compIdx = 0; compIdx < composites.size(); compIdx++) {
					// currentRow equals 1 only before the first composite, so the black separator
					// and the following spacer appear once at the top. They take rows 1 and 2, and
					// the first subtest starts at row 3.
					if (currentRow == 1) {
						c.gridx = 1;
						c.gridy = currentRow;
						c.gridwidth = 5;
						c.gridheight = 1;
						c.weightx = 0;
						c.weighty = 0;
						c.anchor = GridBagConstraints.CENTER;
						c.fill = GridBagConstraints.BOTH;
						c.insets = INS_ZERO;
						c.ipadx = 0;
						c.ipady = 0;

						JSeparator jSep = new JSeparator();
						jSep.setForeground(Color.BLACK);
						jSep.setBackground(Color.BLACK);
						testPnl.add(jSep, c);
						currentRow++;
						c.gridy++;
						// A blank-named Scale is used only to get an empty name panel as a
						// vertical spacer; createNamePanel also records it in mapComment.
						testPnl.add(createNamePanel(new Scale(
								    admin.getFormTypeId(), -1, TXT_BLANK, -1,
								    -1, -99)), c);
						currentRow++;
					}

					Scale composite = (Scale) composites.elementAt(compIdx);
					Vector subtests = composite.getSubscales();

					for (int subIdx = 0; subIdx < subtests.size(); subIdx++) {
						Scale subtest = (Scale) subtests.elementAt(subIdx);

						Item scoreItem = subtest.getRawScoreItem();
						// The valid raw score range is 0 to the subtest's item count, so a subtest
						// with 12 items accepts 0 to 12. The same bound appears in
						// validResponseLbl when the field gains focus.
						scoreItem.setMinValidResponse(0);
						scoreItem.setMaxValidResponse(subtest.getItems().size());

						c.gridx = COL_NAME;
						c.gridy = currentRow;
						c.gridwidth = 1;
						c.gridheight = 1;
						c.anchor = GridBagConstraints.CENTER;
						c.fill = GridBagConstraints.BOTH;
						c.insets = INS_ZERO;
						c.ipadx = 0;
						c.ipady = 0;
						testPnl.add(createNamePanel(subtest), c);

						JTextField tfRawScore = createTextFieldRawScore(subtest);
						// The field is registered before viewEntryType and viewScales run, so both
						// can find it.
						mapRawScore.put(subtest, tfRawScore);

						JLabel lblState = new JLabel();
						lblState.setFont(FONT_PRIME.deriveFont(
						        FONT_PRIME.getSize() - 1.0f));

						// Both buttons share this row's state label and text field, so actionEntry
						// can read the current method and update the row.
						JButton btnItemEntry = createButtonEntry(TXT_IE,
						        lblState, tfRawScore, subtest);
						JButton btnRawScoreEntry = createButtonEntry(TXT_RSE,
						        lblState, tfRawScore, subtest);

						// Sets the state label to IE or RSE and enables the text field only for
						// RSE.
						viewEntryType(subtest, lblState, tfRawScore);

						// navigate to item entry screen
						c.gridx = COL_ITEM_ENTRY;
						c.anchor = GridBagConstraints.CENTER;
						c.fill = GridBagConstraints.NONE;
						c.insets = new Insets(0, HSPACER_BODY, 0, 0);
						c.ipadx = IPADX_ENTRY_IE;
						c.ipady = IPADY_ENTRY;
						// Focus order within a row is IE button, RSE button, then the raw score
						// field.
						focusVector.add(btnItemEntry);
						testPnl.add(btnItemEntry, c);

						// edit raw score
						c.gridx = COL_RAW_SCORE_ENTRY;
						c.insets = new Insets(0, HSPACER_BODY, 0, 0);
						c.ipadx = IPADX_ENTRY_RSE;
						c.ipady = IPADY_ENTRY;
						focusVector.add(btnRawScoreEntry);
						testPnl.add(btnRawScoreEntry, c);

						c.gridx = COL_STATE;
						c.insets = new Insets(0, HSPACER_BODY, 0, 0);
						c.ipadx = 0;
						c.ipady = 0;
						testPnl.add(lblState, c);

						// raw_score
						c.gridx = COL_SCORE_RAW;
						focusVector.add(tfRawScore);
						testPnl.add(tfRawScore, c);

						currentRow++;
					}

					// Total raw score
					c.gridx = COL_NAME;
					c.gridy = currentRow;
					c.gridwidth = 2;
					c.gridheight = 1;
					c.anchor = GridBagConstraints.CENTER;
					c.fill = GridBagConstraints.BOTH;
					c.insets = INS_ZERO;
					c.ipadx = 0;
					c.ipady = 0;
					testPnl.add(createNamePanel(composite), c);

					JLabel sumLbl = new JLabel("Sum:");
					sumLbl.setFont(Application.getFont("font_h3"));
					c.gridx = COL_STATE;
					c.gridwidth = 1;
					c.insets = new Insets(0, HSPACER_BODY, 0, 0);
					c.fill = GridBagConstraints.NONE;
					c.anchor = GridBagConstraints.EAST;
					testPnl.add(sumLbl, c);

					// The placeholder S is overwritten by viewScale with the composite's scored
					// raw total.
					JLabel sumValueLbl = new JLabel("S");
					sumValueLbl.setFont(Application.getFont("font_h3"));
					mapRawScore.put(composite, sumValueLbl);
					c.gridx = COL_SCORE_RAW;
					c.anchor = GridBagConstraints.CENTER;
					testPnl.add(sumValueLbl, c);
					currentRow++;

					// Every composite ends with spacer, separator and spacer rows. With the sum at
					// row r, these occupy r+1, r+2 and r+3, and currentRow ends at r+4.
					c.gridx = COL_NAME;
					c.gridwidth = 5;
					c.gridy = currentRow;
					c.anchor = GridBagConstraints.CENTER;
					c.fill = GridBagConstraints.BOTH;
					testPnl.add(
					    createNamePanel(
					        new Scale(admin.getFormTypeId(), -1, TXT_BLANK, -1,
					            -1, -99)), c);
					c.gridy++;
					currentRow++;

					JSeparator jSep = new JSeparator();
					jSep.setForeground(Color.BLACK);
					jSep.setBackground(Color.GRAY);
					testPnl.add(jSep, c);
					currentRow++;

					c.gridy++;
					testPnl.add(
					    createNamePanel(
					        new Scale(admin.getFormTypeId(), -1, TXT_BLANK, -1,
					            -1, -99)), c);
					currentRow++;
				}
			}

			// Filler Panel to help balance the layout by padding at the left
			// end.
			JPanel pnlFillerLeading = new JPanel();
			pnlFillerLeading.setOpaque(false);

			c.gridx = COL_FILLER_LEADING;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = currentRow;
			c.weightx = 1.00;
			c.weighty = 0.00;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.insets = INS_ZERO;
			c.ipadx = 0;
			c.ipady = 0;
			testPnl.add(pnlFillerLeading, c);

			// Filler Panel to help balance the layout by padding at the right
			// end.
			JPanel pnlFillerEnd = new JPanel();
			pnlFillerEnd.setOpaque(false);
			pnlFillerEnd.setMinimumSize(new Dimension(0, 0));

			c.gridx = COL_FILLER_END;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = currentRow - 1;
			c.weightx = 0.00;
			c.weighty = 0.00;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.insets = INS_ZERO;
			c.ipadx = 0;
			c.ipady = 0;
			testPnl.add(pnlFillerEnd, c);

			// Filler Panel to help balance the layout by padding at the right
			// end.
			JPanel pnlFillerTrailing = new JPanel();
			pnlFillerTrailing.setOpaque(false);

			c.gridx = COL_FILLER_TRAILING;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = currentRow;
			c.weightx = 1.00;
			c.weighty = 0.00;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.insets = INS_ZERO;
			c.ipadx = 0;
			c.ipady = 0;
			testPnl.add(pnlFillerTrailing, c);

			// Filler Panel to help balance the layout by padding at the bottom
			JPanel pnlFillerBottom = new JPanel();
			pnlFillerBottom.setOpaque(false);

			c.gridx = 0;
			c.gridy = currentRow + 1;
			c.gridwidth = 10;
			c.gridheight = 1;
			c.weightx = 1.00;
			c.weighty = 1.00;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.insets = INS_ZERO;
			c.ipadx = 0;
			c.ipady = 0;
			testPnl.add(pnlFillerBottom, c);

			// Runs after every field and sum label is registered, so each scale's current score is
			// displayed.
			viewScales();

			// The age is recomputed from birthday and test date, replacing the text set earlier
			// from admin.getAge(). It is shown in red with "(invalid)" when Age reports it as
			// invalid.
			if (admin.getStudent() != null) {
				Age age = new Age(admin.getStudent()
				                       .getBirthday(), admin.getTestDate());

				if (age.isValid()) {
					ageTextLbl.setText("Age: " + age.toString());
					ageTextLbl.setForeground(Color.BLACK);
					ageTextLbl.setForeground(Color.BLACK);
				} else {
					ageTextLbl.setText(age.toString() + " (invalid)");
					ageTextLbl.setForeground(Color.RED);
					ageTextLbl.setForeground(Color.RED);
				}
			}

			// Appends Back, Save and Report after the body rows before installing the policy.
			setFocusTraversalPolicy();

			// set initial textfield focus
			((Component) focusVector.elementAt(0)).requestFocus();
		} catch (Exception ex) {
			ex.printStackTrace();
			Utility.displayError(getParent(),
			    "ScoreSummaryPanel.init()", ex.toString());
		}

		com.melvivik.assists.framework.gui.util.ButtonUtility.setButtonSizesTheSame(buttonPnl);
	}

	/**
	 * Making the panel a focus cycle root keeps Tab traversal inside it. Since init creates a new
	 * vector before each call, the three buttons appear once.
	 */
	private void setFocusTraversalPolicy() {
		this.setFocusCycleRoot(true);
		focusVector.add(cancelBtn);
		focusVector.add(saveBtn);
		focusVector.add(reportBtn);

		setFocusTraversalPolicy(new GenericTraversalPolicy(focusVector));
	}

	private void resetModel() {
		admin = null;
		mapRawScore.clear();
		mapDerivedScore.clear();
		mapComment.clear();
	}

	/**
	 * Handles both entry buttons. The user is asked to confirm only when the method actually
	 * changes and the subtest has data, meaning a non-default raw score or answered items;
	 * declining leaves everything unchanged. Clicking IE while already in IE goes straight to the
	 * item entry screen without resetting data. Switching to RSE sets the raw score flag, resets
	 * the responses and reinitialises the data.
	 */
	private void actionEntry(ActionEvent evt, JLabel lblState,
	    JTextField tfRawScore, Scale subtest) {
		try {
			String cmd = (evt != null) ? evt.getActionCommand() : null;
			String strOriginalState = (lblState != null) ? lblState.getText()
			                                             : null;

			if ((subtest != null) && (cmd != null) &&
			        (cmd.equals(TXT_IE) || cmd.equals(TXT_RSE))) {
				boolean shouldContinue = true;
				boolean clearRawScore = false;

				// Example: with the label at IE and no items answered, clicking RSE with a default
				// raw score skips the dialog. shouldContinue stays true and clearRawScore stays
				// false.
				if ((strOriginalState != null) &&
				        !strOriginalState.equals(cmd) &&
				        (!subtest.rawScoreIsDefault() || subtest.hasItemsAnswered())) {
					// A return value of 0 from displayYesNo is taken as consent.
					shouldContinue = (0 == Utility.displayYesNo(frameParent,
					    TITLE_STATE_CHANGE, TXT_STATE_CHANGE));

					// The field is cleared only when the user confirmed a switch to RSE; a switch
					// made without a dialog keeps the field's text.
					if (shouldContinue && cmd.equals(TXT_RSE)) {
						clearRawScore = true;
					}
				}

				if (shouldContinue) {
					if (cmd.equals(TXT_IE)) {
						if ((strOriginalState != null) &&
						        !strOriginalState.equals(cmd)) {
							subtest.initData(true);
							// Redisplays the score before the state label and field are updated by
							// viewEntryType.
							viewScale(subtest);
						}

						viewEntryType(subtest, lblState, tfRawScore);
						showItemEntry(subtest);
					} else if (cmd.equals(TXT_RSE)) {
						subtest.setRawScoreEntry(true);

						if ((strOriginalState != null) &&
						        !strOriginalState.equals(cmd)) {
							subtest.resetResponses();
							subtest.initData(true);

							viewScale(subtest);
						}

						viewEntryType(subtest, lblState, tfRawScore);

						// clear raw score if the state changed
						if (clearRawScore) {
							tfRawScore.setText(TXT_EMPTY);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Utility.displayError(getParent(),
			    "ScoreSummaryPanel.actionEntry()", ex.toString());
		}
	}

	/**
	 * Save errors are caught separately, so scoring and the rebuild still run after a failed save;
	 * only the message changes. On Windows, a successful save passes an extra 23.0 argument to
	 * displayInfo. scoreTest and then init follow, so the grid shows the rescored model.
	 */
	private void actionSave(ActionEvent evt) {
		try {
			boolean resultSave = false;

			try {
				resultSave = saveRawScoreEntries();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			String msg = "Data has been saved.";
			boolean resize = true;

			if (!resultSave) {
				msg = "The attempt to save data has failed.";
				resize = false;
			}

			if (Platform.isPlatformWindows() && resize) {
				Utility.displayInfo(getParent(), "Save Confirmation",
				    msg, 23.0);
			} else {
				Utility.displayInfo(getParent(), "Save Confirmation", msg);
			}

			scoreTest();
			init();
		} catch (Exception ex) {
			ex.printStackTrace();
			Utility.displayError(getParent(),
			    "ScoreSummaryPanel.actionSave()", ex.toString());
		}
	}

	/**
	 * Follows the same save and score steps as actionSave. It then records the current child panel
	 * as the reports screen's back panel and switches to reports_select_options instead of
	 * rebuilding.
	 */
	private void actionReport(ActionEvent evt) {
		try {
			boolean resultSave = false;

			try {
				resultSave = saveRawScoreEntries();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			String msg = "Data has been saved.";
			boolean resize = true;

			if (!resultSave) {
				msg = "The attempt to save data has failed.";
				resize = false;
			}

			if (Platform.isPlatformWindows() && resize) {
				Utility.displayInfo(getParent(), "Save Confirmation",
				    msg, 23.0);
			} else {
				Utility.displayInfo(getParent(), "Save Confirmation", msg);
			}

			scoreTest();
			com.qualario.assists.gui.keymath.ReportsSelectOptions.setBackPanel(Application.instance.getCurrentChildPanel());
			selectSibling("reports_select_options");
		} catch (Exception ex) {
			ex.printStackTrace();
			Utility.displayError(getParent(),
			    "ScoreSummaryPanel.actionReport()", ex.toString());
		}
	}

	/**
	 * Scores the administration against the application database and joins any returned messages,
	 * with no separator, into one information dialog. Exceptions propagate to the calling action,
	 * which reports them.
	 */
	private void scoreTest()
	    throws Exception {
		Database database = Application.getInstance().getDatabase();
		Collection messages = admin.scoreTest(database, true);

		if ((messages != null) && (messages.size() > 0)) {
			StringBuffer sb = new StringBuffer();
			Iterator it = messages.iterator();

			while (it.hasNext()) {
				sb.append((String) it.next());
			}

			Utility.displayInfo(this, "Scoring Message",
			    sb.toString() + "  \n");
		}
	}

	/**
	 * Returns to the student_test sibling without saving.
	 */
	private void actionBack(ActionEvent evt) {
		try {
			selectSibling("student_test");
		} catch (Exception ex) {
			ex.printStackTrace();
			Utility.displayError(getParent(),
			    "ScoreSummaryPanel.actionBack()", ex.toString());
		}
	}

	/**
	 * Saves the responses of all of admin's subtests, but only while the administration still
	 * exists in the database. Otherwise it shows its own error and returns false, and the caller
	 * then also shows the failure message.
	 */
	private boolean saveRawScoreEntries()
	    throws Exception {
		Database database = Application.getInstance().getDatabase();
		Vector scalesToSave = new Vector();
		scalesToSave.clear();
		scalesToSave = admin.getSubtests();

		if (!admin.adminExistsInDatabase(database.getConnection())) {
			Utility.displayError(this, "Save Error",
			    "Cannot save the responses. Test administration was not found in the database. It may have been deleted.");

			return false;
		} else {
			return admin.saveResponses(database, scalesToSave);
		}
	}

	/**
	 * Called by the field's InputVerifier. The subtest is looked up again through admin by id so
	 * that the administration's own Scale object is updated. Non-blank text is passed to
	 * processRawScore, whose result decides validity; blank text resets the raw score and is
	 * accepted. A valid entry redisplays every scale so the composite sums follow; an invalid one
	 * clears the field and returns false, which keeps focus in the field. On SQLException rtn is
	 * still true, so the scales are redisplayed.
	 */
	private boolean verifyEntry(JComponent input, Scale subtest) {
		boolean rtn = true;

		if (input instanceof JTextComponent) {
			JTextComponent comp = (JTextComponent) input;
			String text = comp.getText();

			try {
				 subtest = admin.getScale(subtest.getId()); // get the model object

				if ((text != null) && (text.trim().length() != 0)) {
					rtn = subtest.processRawScore(text);
				} else {
					subtest.initData(false);
					subtest.resetRawScore();
					rtn = true; // empty text is ok
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
				Utility.displayError(getParent(),
				    "ScoreSummaryPanel.verifyEntry()", ex.toString());
			} finally {
				if (rtn) {
					viewScales();
				} else {
					comp.setText(TXT_EMPTY); // clear the response
				}
			}
		}

		return rtn;
	}

	/**
	 * Refreshes every scale returned by admin.getScalesNoTTC(); scales with no registered widget
	 * are skipped inside viewScale.
	 */
	private void viewScales() {
		try {
			Collection col = admin.getScalesNoTTC();
			assert col != null;

			Iterator it = col.iterator();

			while (it.hasNext()) {
				Object objKey = it.next();

				assert objKey instanceof Scale;

				Scale scale = (Scale) objKey;
				viewScale(scale);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utility.displayError(getParent(),
			    "_viewScales()", e.toString());
		}
	}

	/**
	 * A subtest in item entry is rescored from its item responses, while one in raw score entry
	 * keeps its typed value. A composite is always rescored, so its sum follows its subtests.
	 * Scales of any other type are left alone.
	 */
	private void viewScale(Scale scale) {
		assert mapRawScore != null;

		if (scale.getTypeId() == Scale.TYPE_SUBTEST) {
			JTextField tf = (JTextField) mapRawScore.get(scale);
			String strPointScore = TXT_EMPTY;

			if (tf == null) {
				return;
			}

			if (scale != null) {
				if (!scale.isRawScoreEntry()) {
					scale.score();
				}

				strPointScore = scale.getRawScoreString();
			}

			tf.setText(strPointScore);
		} else if (scale.getTypeId() == Scale.TYPE_COMPOSITE) {
			JLabel lbl = (JLabel) mapRawScore.get(scale);

			if (lbl == null) {
				return;
			}

			scale.score();
			lbl.setText(scale.getRawScoreString());
		}
	}

	/**
	 * In RSE the field is enabled and focused; in IE it is disabled, so the raw score can come
	 * only from item entry. A null subtest changes nothing.
	 */
	private void viewEntryType(Scale subtest, JLabel lblState, JTextField tfRawScore) {
		if (subtest != null) {
			if (subtest.isRawScoreEntry()) {
				if (lblState != null) {
					lblState.setText(TXT_RSE);
				}

				if (tfRawScore != null) {
					tfRawScore.setEnabled(true);
					tfRawScore.requestFocus();
				}
			} else {
				if (lblState != null) {
					lblState.setText(TXT_IE);
				}

				if (tfRawScore != null) {
					tfRawScore.setEnabled(false);
				}
			}
		}
	}

	/**
	 * setItemEntry must have been called first, or this fails on the null itemEntry.
	 */
	private void showItemEntry(Scale subtest) {
		// set the subtest
		itemEntry.setSubtest(subtest);
		selectSibling("item_entry");
	}

	/**
	 * Builds a name label followed by an empty comment panel that takes the remaining width and is
	 * recorded in mapComment. Composite names are bold, one point larger and not indented; other
	 * names are indented 15 pixels.
	 */
	private JPanel createNamePanel(Scale scale) {
		GridBagConstraints c = new GridBagConstraints();
		JPanel pnlName = new JPanel(new GridBagLayout());
		pnlName.setOpaque(false);

		boolean isComposite = (scale.getTypeId() == Scale.TYPE_COMPOSITE);

		JLabel lblName = new JLabel(scale.getName());

		Font fontName = (isComposite)
		    ? FONT_PRIME.deriveFont(Font.BOLD, FONT_PRIME.getSize() + 1.0f)
		    : FONT_PRIME;
		lblName.setFont(fontName);

		// Comment panel...
		JPanel pnlComment = new JPanel(new GridBagLayout());
		pnlComment.setOpaque(false);
		mapComment.put(scale, pnlComment);

		int hSpaceInitial = 15;

		if (isComposite) {
			hSpaceInitial = 0;
		}

		// label/name
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, hSpaceInitial, 0, 3);
		c.ipadx = 0;
		c.ipady = 0;
		pnlName.add(lblName, c);

		c.gridx = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = INS_ZERO;
		pnlName.add(pnlComment, c);

		return pnlName;
	}

	/**
	 * On focus gain, the field shows the subtest name and its valid range in the information panel
	 * and selects all text, so typing replaces the old score. On focus loss the range line is
	 * blanked. Enter moves to the next raw score field, and leaving the field runs verifyEntry.
	 */
	private JTextField createTextFieldRawScore(Scale subtest) {
		JTextField tf = new JTextField();
		tf.setPreferredSize(new Dimension(TF_WIDTH, TF_HEIGHT));
		tf.setHorizontalAlignment(JTextField.CENTER);
		tf.setFont(FONT_PRIME);

		tf.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent evt) {
					scaleNameLbl.setText(subtest.getName());
					validResponseLbl.setText(
					    "Valid Raw Score Range:   0 - " +
					    subtest.getItems().size());

					Component comp = evt.getComponent();
					JTextComponent textComp = (JTextComponent) comp;
					textComp.selectAll();
				}

				public void focusLost(FocusEvent evt) {
					scaleNameLbl.setText(subtest.getName());
					validResponseLbl.setText(TXT_BLANK);
				}
			});

		tf.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					keyPressed = true;
				}

				public void keyReleased(KeyEvent e) {
					// Enter moves focus to the next enabled raw score field
					if ((e.getKeyChar() == '\n') && keyPressed) {
						e.consume();
						focusNextTF();
						keyPressed = false;
					}
				}
			});

		tf.setInputVerifier(new InputVerifier() {
				public boolean verify(JComponent input) {
					return verifyEntry(input, subtest);
				}
			});

		return tf;
	}

	/**
	 * Basic Focus traversal.
	 */
	protected void focusNextTF() {
		if (focusVector != null) {
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			java.awt.Component comp = kfm.getFocusOwner();
			int focusPosition = focusVector.indexOf(comp);

			for (int i = focusPosition + 1; i < focusVector.size(); i++) {
				java.awt.Component c = (Component) focusVector.elementAt(i);

				if (c instanceof JTextField && c.isEnabled()) {
					c.requestFocus();
					break;
				} else if (c.equals(cancelBtn)) {
					cancelBtn.requestFocus();
					break;
				}
			}
		}
	}

	/**
	 * Callers pass only TXT_IE or TXT_RSE, which sets both the label and the action command that
	 * actionEntry compares.
	 */
	private JButton createButtonEntry(String state, JLabel lblState, JTextField tfPointScore, Scale subtest) {
		JButton rtn = null;

		if (TXT_IE.equals(state)) {
			rtn = new JButton(TXT_IE);
			rtn.setActionCommand(TXT_IE);
		} else if (TXT_RSE.equals(state)) {
			rtn = new JButton(TXT_RSE);
			rtn.setActionCommand(TXT_RSE);
		}

		// to resize the font, we have to re-assign the font
		rtn.setFont(FONT_PRIME.deriveFont(FONT_PRIME.getSize() - 1.0f));
		rtn.setOpaque(Application.opaqueButtons);

		rtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					actionEntry(evt, lblState, tfPointScore, subtest);
				}
			});

		return rtn;
	}

	/**
	 * Fills row 0 with non-editable, transparent, two-line text areas as column headings, placed
	 * in the same COL_ columns as the body. Only the name heading has no left inset.
	 */
	private void createHeaderScore() {
		GridBagConstraints c = new GridBagConstraints();
		Font fontScoreHeader = FONT_PRIME.deriveFont(Font.BOLD,
		        FONT_PRIME.getSize() + 1.0f);

		// name
		JTextArea taName = new JTextArea();
		taName.setFont(fontScoreHeader);
		taName.setEditable(false);
		taName.setOpaque(false);
		taName.setText("Area/\nSubtest");
		c.gridx = COL_NAME;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(HSPACER_VERTICAL, 0, 0, 0);
		c.ipadx = 0;
		c.ipady = 0;
		testPnl.add(taName, c);

		// item entry
		JTextArea taIE = new JTextArea();
		taIE.setFont(fontScoreHeader);
		taIE.setEditable(false);
		taIE.setOpaque(false);
		taIE.setText("Item\nEntry (IE)");
		c.gridx = COL_ITEM_ENTRY;
		c.insets = new Insets(HSPACER_VERTICAL, HSPACER_BODY, 0, 0);
		testPnl.add(taIE, c);

		// raw score entry
		JTextArea taRSE = new JTextArea();
		taRSE.setFont(fontScoreHeader);
		taRSE.setEditable(false);
		taRSE.setOpaque(false);
		taRSE.setText("Raw Score\nEntry (RSE)");
		c.gridx = COL_RAW_SCORE_ENTRY;
		testPnl.add(taRSE, c);

		// state
		JTextArea taState = new JTextArea();
		taState.setFont(fontScoreHeader);
		taState.setEditable(false);
		taState.setOpaque(false);
		taState.setText("Entry\nType");
		c.gridx = COL_STATE;
		testPnl.add(taState, c);

		// point score
		JTextArea taPointScore = new JTextArea();
		taPointScore.setFont(fontScoreHeader);
		taPointScore.setEditable(false);
		taPointScore.setOpaque(false);
		taPointScore.setText("Raw\nScore");
		c.gridx = COL_SCORE_RAW;
		c.insets = new Insets(HSPACER_VERTICAL, HSPACER_BODY, 0, 0);
		testPnl.add(taPointScore, c);
	}

	/**
	 * Must be called before an IE button is used, since showItemEntry hands the subtest to this
	 * screen.
	 */
	public void setItemEntry(ItemEntry itemEntry) {
		this.itemEntry = itemEntry;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// Lays out the fixed frame: header in row 0, information panel in row 1, the scrolling
		// grid in row 2 with weighty 1 so it takes the spare height, and buttons in row 3.
		headerPnl = new JPanel();
		leftHeaderPnl = new JPanel();
		titleLbl = new JLabel();
		formLbl = new JLabel();
		rightHeaderPnl = new JPanel();
		nameTextLbl = new JLabel();
		studentIdLbl = new JLabel();
		ageTextLbl = new JLabel();
		informationPnl = new JPanel();
		scaleNameLbl = new JLabel();
		validResponseLbl = new JLabel();
		testsScrollPane = new JScrollPane();
		testPnl = new JPanel();
		buttonPnl = new JPanel();
		cancelBtn = new JButton();
		saveBtn = new JButton();
		reportBtn = new JButton();

		setBackground(Application.getColor("color_pnl"));
		setFont(getFont());
		// This name is what init records through setBackPanelName.
		setName("score_summary");
		setLayout(new GridBagLayout());

		headerPnl.setFont(getFont());
		headerPnl.setOpaque(false);
		headerPnl.setLayout(new GridBagLayout());

		leftHeaderPnl.setOpaque(false);
		leftHeaderPnl.setLayout(new BoxLayout(leftHeaderPnl, BoxLayout.Y_AXIS));

		titleLbl.setFont(Application.getFont("font_h1"));
		titleLbl.setForeground(Application.getColor("color_h1"));
		titleLbl.setText("Test Record: Scores");
		titleLbl.setAlignmentY(1.0F);
		leftHeaderPnl.add(titleLbl);

		formLbl.setFont(Application.getFont("font_h20"));
		formLbl.setForeground(Application.getColor("color_h1"));
		formLbl.setText("FORM");
		leftHeaderPnl.add(formLbl);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weighty = 1.0;
		headerPnl.add(leftHeaderPnl, gridBagConstraints);

		rightHeaderPnl.setOpaque(false);
		rightHeaderPnl.setLayout(new GridBagLayout());

		nameTextLbl.setFont(Application.getFont("font_h3"));
		nameTextLbl.setText("name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		rightHeaderPnl.add(nameTextLbl, gridBagConstraints);

		studentIdLbl.setFont(Application.getFont("font_field"));
		studentIdLbl.setText("ID");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		rightHeaderPnl.add(studentIdLbl, gridBagConstraints);

		ageTextLbl.setFont(Application.getFont("font_field"));
		ageTextLbl.setText("Age");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		rightHeaderPnl.add(ageTextLbl, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		headerPnl.add(rightHeaderPnl, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		add(headerPnl, gridBagConstraints);

		informationPnl.setBackground(Color.white);
		informationPnl.setBorder(BorderFactory.createEtchedBorder());
		informationPnl.setFont(getFont());
		// Fixed 45-pixel height for the panel holding scaleNameLbl and validResponseLbl, so
		// changing their text does not resize the layout.
		informationPnl.setMinimumSize(new Dimension(14, 45));
		informationPnl.setPreferredSize(new Dimension(14, 45));
		informationPnl.setLayout(new GridBagLayout());

		scaleNameLbl.setFont(Application.getFont("font_h16"));
		scaleNameLbl.setForeground(Application.getColor("color_h1"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		informationPnl.add(scaleNameLbl, gridBagConstraints);

		validResponseLbl.setFont(informationPnl.getFont());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		informationPnl.add(validResponseLbl, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		add(informationPnl, gridBagConstraints);

		testPnl.setBackground(Application.getColor("color_pnl"));
		testPnl.setBorder(BorderFactory.createEtchedBorder());
		testPnl.setFont(getFont());
		testPnl.setLayout(new GridBagLayout());

		// testPnl is the viewport content, so a long list of subtests scrolls instead of
		// stretching the window.
		testsScrollPane.setViewportView(testPnl);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(testsScrollPane, gridBagConstraints);

		buttonPnl.setFont(getFont());
		buttonPnl.setOpaque(false);
		buttonPnl.setLayout(new GridBagLayout());

		cancelBtn.setFont(buttonPnl.getFont());
		cancelBtn.setText("Back");
		cancelBtn.setOpaque(false);
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelBtnActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		// The Back button's weightx of 1 with an east anchor pushes all three buttons to the right
		// edge.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		buttonPnl.add(cancelBtn, gridBagConstraints);

		saveBtn.setFont(buttonPnl.getFont());
		saveBtn.setText("Save");
		saveBtn.setOpaque(false);
		saveBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveBtnActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		buttonPnl.add(saveBtn, gridBagConstraints);

		reportBtn.setFont(buttonPnl.getFont());
		reportBtn.setText("Report");
		reportBtn.setOpaque(false);
		reportBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				reportBtnActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		buttonPnl.add(reportBtn, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		add(buttonPnl, gridBagConstraints);
	}

	/**
	 * The three button handlers only delegate to their action methods, which catch and report
	 * errors.
	 */
	private void cancelBtnActionPerformed(ActionEvent evt) {
		actionBack(evt);
	}

	private void reportBtnActionPerformed(ActionEvent evt) {
		actionReport(evt);
	}

	private void saveBtnActionPerformed(ActionEvent evt) {
		actionSave(evt);
	}

	protected void reset() {
	}
}
