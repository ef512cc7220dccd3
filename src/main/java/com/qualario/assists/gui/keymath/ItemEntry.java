/*
 * Lets the user enter a 0 or 1 response for each item of one scale, check it by an optional second
 * entry, score it and save it to the database. init fills the header from the selected
 * administration and builds one text field per item. Key releases in those fields feed
 * Item.processResponse and move focus on. The Score button steps through the phases: first entry,
 * a second entry into fresh copies, a verify pass where items that disagree are shaded red, and
 * finally Scale.score, a modal confirmation dialog and saveResponses. The state field, itemMap,
 * focusVector and the item vectors are shared by all these steps, and setSubtest must be called
 * before init.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Age;
import com.qualario.assists.database.keymath.Item;
import com.qualario.assists.database.keymath.ItemComparator;
import com.qualario.assists.database.keymath.Scale;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.ColumnLayout;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel registered under the name item_entry; Back, and a save after scoring, both return to the
 * sibling named score_summary.
 */
public class ItemEntry extends ChildPanel {
	private static final int DEBUG = 0;
	/**
	 * Base size of the scoring dialog; actionScore enlarges it by 25 and 120 before showing it.
	 */
	private static final int WIDTH_DIALOG_SCORE = 385;
	private static final int HEIGHT_DIALOG_SCORE = 300;
	/**
	 * Item cells per column, used by both the entry grid and the scoring dialog.
	 */
	private static final int ITEMS_PER_COLUMN = 10;
	private static final int ITEM_WIDTH = 100;
	private static final int ITEM_HEIGHT = 19;
	private static final String TITLE_SCORE_ERROR = "Scoring Problems";
	private static final String TITLE_SCORE_CONFIRM = "Score Confirmation";
	private static final String TXT_SCORE_CONFIRM = "The item scores that were entered produced the following results:";
	private static final String TXT_SCORE_CONFIRM_QUESTION = "Do you wish to proceed?";
	private static final String TITLE_EXIT_CONFIRM = "Confirm Exit";
	private static final String TXT_EXIT_CONFIRM = "Would you like to save your current responses?";
	private static final String TXT_EMPTY = "-";
	/**
	 * Entry phases: FIRST edits the scale's own items, SECOND edits copies of them, and VERIFY
	 * shows the merged result with disagreements in red. Every path that returns to the summary
	 * sets the state back to FIRST.
	 */
	private static final int STATE_FIRST_ENTRY = 0;
	private static final int STATE_SECOND_ENTRY = 1;
	private static final int STATE_VERIFY_ENTRY = 2;
	private int state = STATE_FIRST_ENTRY;
	/**
	 * Items of the first entry; this is the very vector the scale returned, so edits made through
	 * it change the scale's items in place.
	 */
	private Vector itemVect0 = null;
	/**
	 * Second-entry copies of itemVect0, made by vectorCopy without setting their responses.
	 */
	private Vector itemVect1 = null;
	/**
	 * Copies of the items with their responses, taken in init, which Back restores when the user
	 * declines to save.
	 */
	private Vector itemsBackup = null;

	/**
	 * Label font for item ids, scores and basal or ceiling marks, read once when the class loads.
	 */
	private static Font FONT_PRIME = Application.getFont("font_field_label");

	private Frame frameParent = null;
	private Admin admin = null;
	/**
	 * The scale being edited; its item vector is swapped through setItems as the phases change.
	 */
	private Scale subtest = null;
	/**
	 * Maps each item text field to the Item it edits, so the focus and key handlers can find the
	 * item from the event's component. Entries are added whenever a field is built and are removed
	 * only by the clear in init.
	 */
	private HashMap itemMap = null;
	private ScoringDialog scoringDialog = null;
	/**
	 * Focus order handed to GenericTraversalPolicy: the editable item fields, then Back, Save and
	 * Score; addToItemPnl gives focus to its first element.
	 */
	private Vector focusVector = new Vector();
	/**
	 * Set by a key press in any item field and cleared on every release, so a release is processed
	 * only when its press was seen by one of these fields.
	 */
	protected boolean keyPressed = false;

	/**
	 * Builds the widgets only; the item content appears when init runs.
	 */
	public ItemEntry(final Frame parent) {
		this.frameParent = parent;
		this.initComponents();
	}

	@Override
	public void init() {
		// reset components
		try {
			Age age = null;
			this.setFocusCycleRoot(true);
			// Save starts disabled; it becomes enabled only when a keystroke changes a response or
			// the verify pass begins.
			this.saveBtn.setEnabled(false);
            // Without a running Application the admin field keeps its previous value, which is
            // null on the first call.
            if(Application.isAvailable()) {
            	this.admin = (Admin) Application.getInstance().getSelectedAdministration(0);
            }
			if (this.admin != null) {
				this.nameTextLbl.setText(this.admin.getStudent().getNameFML());
	            final String studentIdNumber = admin.getStudent().getIdNumber();
	            // A null or blank ID yields an empty label rather than a bare "ID: ".
	            final String idLabel = studentIdNumber == null || studentIdNumber.trim().length() <= 0 ?
	                                "" : "ID: " + studentIdNumber;
	            this.idLbl.setText(idLabel);
				age = new Age(this.admin.getStudent().getBirthday(), this.admin.getTestDate());
			}
			else {
				this.ageTextLbl.setText("Age: unknown (error!)");
			}
			// age stays null when there is no administration, so the age label then keeps the
			// error text set above.
			if (age != null) {
				if (age.isValid()) {
					this.ageTextLbl.setText("Age: " + age.toString());
					this.ageTextLbl.setForeground(Color.BLACK);
				}
				else {
					this.ageTextLbl.setText("Age: " + age.toString() + " (invalid)");
					this.ageTextLbl.setForeground(Color.RED);
				}
			}
			// The map is reused across calls; clearing it drops the fields of the previous grid
			// before new ones are registered.
			if(this.itemMap != null) {
			    this.itemMap.clear();
			}
			else {
			    this.itemMap = new HashMap();
			}
			// For the first entry, getItems returns the scale's own vector, so responses typed in
			// edit the scale's items directly.
			Vector items = this.getItems(STATE_FIRST_ENTRY);
			// The backup copies responses too, so declining to save on Back can restore every
			// response to what it was when the panel opened.
			this.itemsBackup = vectorCopy(items, true);
			// Red flags left over from an earlier verify pass are cleared, so no field starts
			// shaded.
			this.setItemsWhite(items);
			this.subtest.setItems(items);
			this.subtestLbl.setText("Subtest: " + this.subtest.getName());
	        this.scoreBtn.setText("Score");
			// createPnlItems must run before addToItemPnl, because it fills focusVector, whose
			// first element addToItemPnl focuses.
			this.addToItemPnl(this.createPnlItems(items));
			this.state = STATE_FIRST_ENTRY;
			this.getRootPane().setDefaultButton(this.scoreBtn);
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			Utility.displayError(this.frameParent, "ScoreSummaryPanel.init()", ex.toString());
		}
		ButtonUtility.setButtonSizesTheSame(this.btnPnl);
	}

	/**
	 * Clears the red mismatch flag on each item so its field is drawn white.
	 */
	private void setItemsWhite(List items) {
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.get(i);
			item.setRed(false);
		}
	}

	/**
	 * Replaces whatever the item panel held with pnl, stretched to fill it from the top left, then
	 * installs a traversal policy over focusVector and focuses its first element. focusVector must
	 * not be empty; createPnlItems ensures this by always appending the three buttons.
	 */
	private void addToItemPnl(JPanel pnl) {
		this.itemPnl.removeAll();
		this.itemPnl.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 0, 0);
		c.ipadx = 0;
		c.ipady = 0;
		this.itemPnl.add(pnl, c);
		this.setFocusTraversalPolicy(new GenericTraversalPolicy(this.focusVector));
		((Component) this.focusVector.get(0)).requestFocus();
	}

	/**
	 * Builds one label-and-field cell per item, laid out by ColumnLayout with ITEMS_PER_COLUMN,
	 * and rebuilds focusVector in the same order. A single GridBagConstraints is reused, so every
	 * property is set again before each add.
	 */
	private JPanel createPnlItems(List items) {
		GridBagConstraints c = new GridBagConstraints();
		JPanel pnlItems = new JPanel();
		final ColumnLayout columnLayout = new ColumnLayout(5, 5, 0, 0, ITEMS_PER_COLUMN);
		pnlItems.setOpaque(false);
		pnlItems.setFocusable(false);
		pnlItems.setLayout(columnLayout);
		// focusVector is rebuilt from scratch because it must list only the fields of this grid.
		this.focusVector.clear();
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.get(i);
			item.setMinValidResponse(0); // always 0
			item.setMaxValidResponse(1); // Key Math always scored 1/0
			JPanel itemLblAndTextFieldPanel = new JPanel(new GridBagLayout());
			itemLblAndTextFieldPanel.setOpaque(false);
			itemLblAndTextFieldPanel.setFocusable(false);
			final JLabel itemTextLbl = new javax.swing.JLabel(String.valueOf(item.getItemId()) + '.');
			itemTextLbl.setFont(FONT_PRIME);
			itemTextLbl.setFocusable(false);
			final int rightInset = 37;
			// Each cell is 100 by 24 pixels: ITEM_WIDTH wide and ITEM_HEIGHT plus 5 tall, a little
			// taller than the 19-pixel field.
			itemLblAndTextFieldPanel.setPreferredSize(new Dimension(ITEM_WIDTH, ITEM_HEIGHT + 5));
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 1;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			// The label sits 7 pixels in from the left and takes the spare width (weightx 1),
			// which pushes the field to the right.
			c.insets = new Insets(0, 7, 0, 0);
			c.ipadx = 0;
			c.ipady = 0;
			itemLblAndTextFieldPanel.add(itemTextLbl, c);
			JTextField tf = this.createTextFieldForItem(item);
			c.gridx = 1;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			// The 37-pixel right inset keeps the field off the cell's right edge; 100 minus 7, 35
			// and 37 leaves 21 pixels for the label text.
			c.insets = new Insets(0, 0, 0, rightInset);
			c.ipadx = 0;
			c.ipady = 0;
			itemLblAndTextFieldPanel.add(tf, c);
			// In the verify pass only red items are added to focusVector, so the traversal policy
			// built from it is given only the fields that disagree, although every field is still
			// shown.
			if (this.state == STATE_VERIFY_ENTRY) {
				if (item.isRed()) {
					this.focusVector.add(tf);
				}
			}
			else {
				this.focusVector.add(tf);
			}
			pnlItems.add(itemLblAndTextFieldPanel);
		}
		// The buttons come after the items in focusVector; if no item is red during verify,
		// exitBtn is element 0 and receives the first focus.
		this.focusVector.add(this.exitBtn);
		this.focusVector.add(this.saveBtn);
		this.focusVector.add(this.scoreBtn);
		return pnlItems;
	}

	/**
	 * Selects the field's text and shows the item's prompt image, scaled to 280 by 32 pixels,
	 * beside its id. The image is loaded synchronously through MediaTracker, so its width and
	 * height are known before the scale factors are computed.
	 */
	private void actionItemFocusGained(final java.awt.event.FocusEvent evt) {
		try {
			final Component comp = evt.getComponent();
			final javax.swing.text.JTextComponent textComp = (javax.swing.text.JTextComponent) comp;
			textComp.selectAll();
			final Item item = (Item) this.itemMap.get(comp);
			// Clearing first means a failure below leaves the label empty rather than still
			// showing the previous item's prompt.
			this.itemPromptLbl.setIcon(null);
			this.itemPromptLbl.setText("");
			final int IMAGE_WIDTH = 280;
			final int IMAGE_HEIGHT = 32;
			final Image originalImage = Toolkit.getDefaultToolkit().getImage(item.getPromptImage());
			final MediaTracker mediaTracker = new MediaTracker(this);
			mediaTracker.addImage(originalImage, 0);
			try {
				mediaTracker.waitForAll();
			}
			catch (final InterruptedException ie) {
				System.err.println("ItemEntry.actionItemFocusGained InterruptedException: " + ie);
				this.itemPromptLbl.setIcon(new ImageIcon(item.getPromptImage()));
				this.itemPromptLbl.setText(item.getItemId() + ".");
				return;
			}
			final BufferedImage newImage = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
			final Graphics2D g2 = newImage.createGraphics();
			// set rendering hints for scaling
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			// rescale image to the label image size and draw it to graphics
			g2.drawImage(originalImage, AffineTransform.getScaleInstance(newImage.getWidth() / (originalImage.getWidth(this) * 1.0), newImage.getHeight() / (originalImage.getHeight(this) * 1.0)), this);
			this.itemPromptLbl.setIcon(new ImageIcon(newImage));
			g2.dispose();
			this.itemPromptLbl.setText(item.getItemId() + ".");
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			Utility.displayError(this.frameParent, "ItemEntry.actionItemFocusGained()", ex.toString());
		}
	}

	/**
	 * Clears the prompt label; the focus-gained handler of the next item field fills it again.
	 */
	private void actionItemFocusLost(final java.awt.event.FocusEvent evt) {
		this.itemPromptLbl.setText("");
		this.itemPromptLbl.setIcon(null);
	}

	/**
	 * Handles one released key: any character other than newline is passed to
	 * Item.processResponse, the field shows the item's new response string, and focus advances,
	 * while newline only advances focus. The item is found from the event's source component, and
	 * the text is written to the current focus owner.
	 */
	private void actionSingleKeyResponse(final java.awt.event.KeyEvent evt) {
		try {
			// An event already consumed elsewhere is ignored.
			if (evt.isConsumed()) {
				return;
			}
			// get current focus component
			final KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			final Component comp = kfm.getFocusOwner();
			final Item item = (Item) this.itemMap.get(evt.getComponent());
			// Events from components not registered in itemMap are ignored.
			if(item == null) {
			    return;
			}
			final javax.swing.text.JTextComponent textComp = (javax.swing.text.JTextComponent) comp;
			if (evt.getKeyChar() != '\n') {
				final String oldResponse = item.getResponseString();
				item.processResponse(String.valueOf(evt.getKeyChar()));
				// The character is blanked on the event, so listeners that see the event later get
				// no character from it.
				evt.setKeyChar(KeyEvent.CHAR_UNDEFINED);
				// Save is enabled only when the response string actually changes, compared without
				// regard to case, and never during the second entry pass.
				if (!oldResponse.equalsIgnoreCase(item.getResponseString()) && this.state != STATE_SECOND_ENTRY) {
					this.saveBtn.setEnabled(true);
				}
				textComp.setText(item.getResponseString());
				// An Item.DEFAULT response after processing means the key was not accepted. The response
				// is reset and focus stays on this field instead of advancing.
				if (item.getResponse() == Item.DEFAULT) {
					item.resetResponse();
					return;
				}
				// Advance focus
				kfm.focusNextComponent();
			}
			else {
				// Enter is consumed and only moves focus, leaving the response as it was.
				evt.consume();
				kfm.focusNextComponent();
			}
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			Utility.displayError(this.frameParent, "ItemEntry.actionSingleKeyResponse()", ex.toString());
		}
	}

	/**
	 * Leaves for the score summary. With Save disabled it leaves at once; otherwise the user is
	 * first asked whether to save.
	 */
	private void actionExit() {
		if (!this.saveBtn.isEnabled()) {
			this.state = STATE_FIRST_ENTRY;
			this.selectSibling("score_summary");
			return;
		}
		try {
			final int outcome = Utility.displayYesNo(this.frameParent, TITLE_EXIT_CONFIRM, TXT_EXIT_CONFIRM);
			boolean result = false;
			if (outcome == JOptionPane.YES_OPTION) {
				result = this.saveResponses();
			}
			else {
				// Declining restores the responses copied in init and derives the scale's raw
				// score mode again from them before leaving.
				this.subtest.setItems(this.itemsBackup);
				// With no answered items the scale falls back to raw score entry, and in that mode
				// its raw score is taken from the raw score item's response.
				if (!this.subtest.hasItemsAnswered()) {
					this.subtest.setRawScoreEntry(true);
				}
				if (this.subtest.isRawScoreEntry()) {
					this.subtest.setRawScore(this.subtest.getRawScoreItem().getResponse());
				}
				this.selectSibling("score_summary");
			}
			// The state returns to FIRST on both answers, even when the save fails and the panel
			// stays open.
			this.state = STATE_FIRST_ENTRY;
			// A failed save keeps the user on this panel; saveResponses has already shown its
			// failure or error message.
			if (result) {
				this.subtest.resetRawScore();
				this.selectSibling("score_summary");
			}
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			Utility.displayError(this.frameParent, "ItemEntry.actionExit()", ex.toString());
		}
	}

	/**
	 * Returns the item list for a phase. FIRST reads the scale's current vector into itemVect0,
	 * SECOND stores copies of itemVect0 without their responses set into itemVect1, and any other
	 * value returns a new merge of the two. SECOND needs itemVect0 from an earlier FIRST call, and
	 * the merge needs both vectors.
	 */
	private Vector getItems(int state) {
		Vector rtn = new Vector();
		if (state == STATE_FIRST_ENTRY) {
			// Because this reads subtest.getItems() each time, a FIRST call after the verify pass
			// picks up the merged items that actionScore stored in the scale.
			this.itemVect0 = subtest.getItems();
			rtn = this.itemVect0;
		}
		else if (state == STATE_SECOND_ENTRY) {
			this.itemVect1 = vectorCopy(this.itemVect0, false);
			rtn = this.itemVect1;
		}
		else {
			rtn = vectorMerge(this.itemVect0, this.itemVect1);
		}
		return rtn;
	}

	/**
	 * Builds a new vector of new Item(item) copies and sets each copy's response from its source
	 * only when copyResponses is true. The loop only reads from in.
	 */
	private Vector vectorCopy(Vector in, boolean copyResponses) {
		Vector rtn = new Vector();
		rtn.clear();
		for (int i = 0; i < in.size(); i++) {
			Item item = (Item) in.elementAt(i);
			Item newItem = new Item(item);
			if (copyResponses) {
				newItem.setResponse(item.getResponse());
			}
			rtn.add(newItem);
		}
		return rtn;
	}

	/**
	 * Merges two item lists position by position with itemMerge. Lists of different lengths give
	 * an empty vector.
	 */
	private Vector vectorMerge(Vector in1, Vector in2) {
		Vector rtn = new Vector();
		rtn.clear();
		if (in1.size() != in2.size()) {
			return rtn;
		}
		for (int i = 0; i < in1.size(); i++) {
			Item item1 = (Item) in1.elementAt(i);
			Item item2 = (Item) in2.elementAt(i);
			Item newItem = itemMerge(item1, item2);
			rtn.add(newItem);
		}
		return rtn;
	}

	/**
	 * Returns a copy of in1 that carries the shared response with its red flag cleared when both
	 * entries agree, and has red set when they differ. For example, 1 and 1 gives response 1, not
	 * red, while 1 and 0 gives a red copy. If ItemComparator finds the two items different, the
	 * plain copy is returned untouched.
	 */
	private Item itemMerge(final Item in1, final Item in2) {
		final Item rtn = new Item(in1);
		final ItemComparator iComparator = new ItemComparator();
		if (iComparator.compare(in1, in2) != 0) {
			return rtn;
		}
		if (in1.getResponse() == in2.getResponse()) {
			rtn.setResponse(in1.getResponse());
			rtn.setRed(false);
		}
		else {
			rtn.setRed(true);
		}
		return rtn;
	}

	/**
	 * Moves the Score/Verify button through the entry phases, then scores and confirms. From FIRST
	 * the user may choose a second entry, and from SECOND the verify pass is shown. Otherwise, or
	 * when the second entry is declined, the scale is scored.
	 */
	private void actionScore() {
		try {
			if (this.state == STATE_FIRST_ENTRY) {
				// Answering No here falls through to scoring the first entry at once.
				final int dblEntry = JOptionPane.showConfirmDialog(Application.getInstance(), "Enter the scores again to verify?", //message
						"Verify Data", // title
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (dblEntry == JOptionPane.YES_OPTION) {
					// During the second entry Back and Save are disabled, so the only way on is
					// Verify.
					this.state = STATE_SECOND_ENTRY;
					//change to verify
					this.scoreBtn.setText("Verify");
					//disable exit button
					this.exitBtn.setEnabled(false);
					//disable save button
					this.saveBtn.setEnabled(false);
					// The copies are put into the scale, replacing the first-entry vector there;
					// itemVect0 still holds the first responses for the later merge.
					final Vector items = this.getItems(this.state);
					this.addToItemPnl(this.createPnlItems(items));
					this.subtest.setItems(items);
					return;
				}
			}
			else if (this.state == STATE_SECOND_ENTRY) {
				JOptionPane.showMessageDialog(Application.instance, "Any inconsistent responses will be shaded in red.\nEnter correct response and click Score.", "Verification", JOptionPane.INFORMATION_MESSAGE);
				this.state = STATE_VERIFY_ENTRY;
				//change to score
				this.scoreBtn.setText("Score");
				//enable exit button
				this.exitBtn.setEnabled(true);
				//enable save button
				this.saveBtn.setEnabled(true);
				// The merged list becomes the scale's items, so the FIRST lookup at scoring time
				// works on the merged and corrected responses.
				final Vector items = this.getItems(this.state);
				this.addToItemPnl(this.createPnlItems(items));
				this.subtest.setItems(items);
				return;
			}
			// Include item responses and calculate raw score
			final Vector items = getItems(STATE_FIRST_ENTRY);
			this.subtest.setItems(items);
			// Scoring from items turns off raw score entry and clears any earlier raw score before
			// score() runs.
			this.subtest.setRawScoreEntry(false);
			this.subtest.resetRawScore();
			final Collection errors = this.subtest.score();
			// A non-empty error collection stops scoring: each error is listed on its own line and
			// the user stays on this panel to change responses.
			if (errors != null && errors.size() > 0) {
				final boolean plural = errors.size() > 1;
				final StringBuffer scoreErrBuf = new StringBuffer();
				// A type id of Scale.TYPE_SUBTEST is worded as a subtest, any other as a form. The
				// trailing "s" is added only for more than one error.
				if (this.subtest.getTypeId() == Scale.TYPE_SUBTEST) {
					scoreErrBuf.append("This subtest cannot be scored for the following reason");
				}
				else {
					scoreErrBuf.append("This form cannot be scored for the following reason");
				}
				if (plural) {
					scoreErrBuf.append("s");
				}
				scoreErrBuf.append(":\n");
				final StringBuffer sb = new StringBuffer();
				sb.append(scoreErrBuf.toString());
				for (final Iterator it = errors.iterator(); it.hasNext();) {
					final Object obj = it.next();
					sb.append("  - " + obj + "\n");
				}
				JOptionPane.showMessageDialog(this.frameParent, sb.toString() + "  \n", TITLE_SCORE_ERROR, JOptionPane.ERROR_MESSAGE);
			}
			else {
				// score is defined, accept or adjust
				boolean shouldContinue = false;
				// Items are sorted with ItemComparator before the dialog lists them, so the cells
				// appear in that order.
				Collections.sort(this.subtest.getItems(), new ItemComparator());
				this.scoringDialog = new ScoringDialog(this.frameParent);
				// The dialog is resized to 410 by 420, larger than the 385 by 300 minimum set in
				// its constructor.
				this.scoringDialog.setSize(WIDTH_DIALOG_SCORE + 25, HEIGHT_DIALOG_SCORE + 120);
				this.scoringDialog.setLocationRelativeTo(this.frameParent);
				this.scoringDialog.refresh(this.subtest);
				// The dialog is modal, so setVisible blocks until Save, Edit or closing the window
				// hides it, and isApproved is read only after that.
				this.scoringDialog.setVisible(true);
				shouldContinue = this.scoringDialog.isApproved();
				if (shouldContinue) {
					if (this.saveResponses()) {
						this.state = STATE_FIRST_ENTRY;
						this.selectSibling("score_summary");
					}
				}
				else {
					// Choosing Edit or closing the dialog clears the computed raw score and leaves
					// the user here to change responses.
					this.subtest.resetRawScore();
				}
			}
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			Utility.displayError(this.frameParent, "ItemEntry.actionScore()", ex.toString());
		}
	}

	/**
	 * Creates a centred 35 by 19 field showing the item's current response, shaded red for a
	 * verify mismatch, and registers it in itemMap. Responses are written by the key listeners
	 * below rather than by the field's own editing.
	 */
	private JTextField createTextFieldForItem(Item item) {
		final JTextField tf = new JFormattedTextField();
		tf.setPreferredSize(new Dimension(35, ITEM_HEIGHT));
		tf.setMinimumSize(new Dimension(35, ITEM_HEIGHT));
		tf.setFocusable(true);
		tf.setHorizontalAlignment(javax.swing.JFormattedTextField.CENTER);
		tf.setText(item.getResponseString());
		if (item.isRed()) {
			tf.setBackground(Application.BACK_RED);
		}
		else {
			tf.setBackground(Color.white);
		}
		tf.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(final java.awt.event.FocusEvent evt) {
				actionItemFocusGained(evt);
			}

			public void focusLost(final java.awt.event.FocusEvent evt) {
				actionItemFocusLost(evt);
			}
		});
		// keyTyped is consumed so the field never inserts characters itself; its text changes only
		// through setText in actionSingleKeyResponse, which runs on key release.
		tf.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(final KeyEvent evt) {
				keyPressed = true;
			}

			public void keyReleased(final KeyEvent evt) {
				// Releases of keys with no character, such as Shift, and releases with no matching
				// press in an item field are skipped.
				if(evt.getKeyChar() != KeyEvent.CHAR_UNDEFINED
						&& keyPressed) {
					// handle the released key
					actionSingleKeyResponse(evt);
				}
				keyPressed = false;
			}

			public void keyTyped(final KeyEvent evt) {
				evt.consume();
			}
		});
		this.itemMap.put(tf, item);
		return tf;
	}

	/**
	 * Modal confirmation dialog that lists every item with its score and basal or ceiling mark,
	 * plus the raw score. isApproved becomes true only when Save is clicked; Edit sets it false,
	 * and closing the window leaves it false.
	 */
	class ScoringDialog extends JDialog {
		/**
		 * Each item cell in the dialog is 75 by 19 pixels.
		 */
		private Dimension dimUnit = new Dimension(75, ITEM_HEIGHT);
		private boolean isApproved = false;
		private JPanel pnlItem;
		private JLabel lblPointScore;
		private JButton btnYes = null;
		private JButton btnNo = null;

		ScoringDialog(Frame parent) {
			super(parent, true);
			this.setTitle(TITLE_SCORE_CONFIRM);
			this.addWindowListener(new java.awt.event.WindowAdapter() {
				@Override
				public void windowClosing(final java.awt.event.WindowEvent evt) {
					closeDialog(evt);
				}
			});
			final GridBagConstraints c = new GridBagConstraints();
			final JPanel pnlMain = new JPanel(new GridBagLayout());
			pnlMain.setFocusable(false);
			final JPanel pnlHeader = new JPanel(new GridBagLayout());
			pnlHeader.setFocusable(false);
			final JTextArea taConfirm = new JTextArea(TXT_SCORE_CONFIRM);
			taConfirm.setFont(FONT_PRIME);
			taConfirm.setLineWrap(true);
			taConfirm.setWrapStyleWord(true);
			taConfirm.setEditable(false);
			taConfirm.setOpaque(false);
			taConfirm.setFocusable(false);
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 1;
			c.weighty = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(5, 5, 3, 5);
			pnlHeader.add(taConfirm, c);
			JSeparator jSep = new JSeparator();
			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(5, 0, 5, 0);
			c.ipadx = 0;
			c.ipady = 0;
			pnlHeader.add(jSep, c);
			this.pnlItem = new JPanel();
			this.pnlItem.setFocusable(false);
			final ColumnLayout layout = new ColumnLayout(0, 0, 0, 2, ITEMS_PER_COLUMN);
			this.pnlItem.setLayout(layout);
			final JPanel pnlButton = new JPanel(new GridBagLayout());
			pnlButton.setFocusable(false);
			this.lblPointScore = new JLabel();
			this.lblPointScore.setFocusable(false);
			this.lblPointScore.setFont(Application.getFont("font_border"));
			btnYes = new JButton("Save");
			btnYes.setFocusable(true);
			btnYes.setOpaque(Application.opaqueButtons);
			// The action command carries the approval value as text, and the listener parses it
			// back, so Save yields true and Edit false.
			btnYes.setActionCommand((new Boolean(true)).toString());
			btnYes.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent evt) {
					isApproved = Boolean.valueOf(evt.getActionCommand()).booleanValue();
					closeDialog(evt);
				}
			});
			btnNo = new JButton("Edit");
			btnNo.setFocusable(true);
			btnNo.setOpaque(Application.opaqueButtons);
			btnNo.setActionCommand((new Boolean(false)).toString());
			btnNo.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent evt) {
					isApproved = Boolean.valueOf(evt.getActionCommand()).booleanValue();
					closeDialog(evt);
				}
			});
			final JPanel pnlButtonA = new JPanel();
			pnlButtonA.setFocusable(false);
			pnlButtonA.add(btnYes);
			pnlButtonA.add(btnNo);
			final String key = "Values in parentheses are consistent with basal and ceiling guidelines\n" + "and are used to calculate the subtest raw score.\n" + "A dash indicates that no item score was entered. \n";
			final JTextArea taKey = new JTextArea(key);
			taKey.setFocusable(false);
			taKey.setFont(Application.getFont("font_plain_10"));
			taKey.setBackground(null);
			final JLabel lblQuestion = new JLabel(TXT_SCORE_CONFIRM_QUESTION + "  ");
			lblQuestion.setFocusable(false);
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			c.gridheight = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(0, 0, 0, 0);
			c.ipadx = 0;
			c.ipady = 0;
			pnlButton.add(this.lblPointScore, c);
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 2;
			c.gridheight = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(0, 0, 0, 0);
			c.ipadx = 0;
			c.ipady = 0;
			pnlButton.add(pnlButtonA, c);
			JSeparator jSep2 = new JSeparator();
			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 2;
			c.gridheight = 2;
			c.weightx = 1;
			c.weighty = 0;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(0, 0, 5, 0);
			c.ipadx = 0;
			c.ipady = 0;
			pnlButton.add(jSep2, c);
			JLabel lblBasalCeilingKey = new JLabel("B = basal item / C = ceiling item");
			lblBasalCeilingKey.setFocusable(false);
			lblBasalCeilingKey.setForeground(new Color(0, 180, 0));
			c.gridx = 0;
			c.gridy = 3;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(7, 7, 0, 0);
			c.ipadx = 0;
			c.ipady = 0;
			pnlButton.add(lblBasalCeilingKey, c);
			c.gridx = 0;
			c.gridy = 4;
			c.gridwidth = 2;
			c.gridheight = 2;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(4, 7, 0, 0);
			c.ipadx = 0;
			c.ipady = 0;
			pnlButton.add(taKey, c);
			/* order of scoringDialog components */
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 1;
			c.weighty = 0;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(0, 0, 0, 0);
			c.ipadx = 0;
			c.ipady = 0;
			pnlMain.add(pnlHeader, c);
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 1;
			c.weighty = 1;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(0, 5, 0, 5);
			c.ipadx = 0;
			c.ipady = 0;
			pnlMain.add(this.pnlItem, c);
			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 1;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(0, 0, 0, 0);
			c.ipadx = 0;
			c.ipady = 0;
			pnlMain.add(pnlButton, c);
			this.getContentPane().add(pnlMain);
			// Save is the root pane's default button, so Enter in the dialog approves.
			this.getRootPane().setDefaultButton(this.btnYes);
			/* size and location */
			this.setSize(WIDTH_DIALOG_SCORE, HEIGHT_DIALOG_SCORE);
			this.setMinimumSize(new Dimension(WIDTH_DIALOG_SCORE, HEIGHT_DIALOG_SCORE));
		}

		/** reset and setup */
		void refresh(Scale subtest) {
			// Approval is reset before the item cells are rebuilt from the scale's current item
			// order.
			this.isApproved = false;
			this.pnlItem.removeAll();
			Collection items = subtest.getItems();
			assert items != null;
			for (Iterator it = items.iterator(); it.hasNext();) {
				Item item = (Item) it.next();
				this.pnlItem.add(_createItemPanel(subtest, item));
			}
			// rawScoreIsDefault selects TXT_EMPTY, so an unset score reads "Raw Score = -".
			this.lblPointScore.setText("Raw Score = " + (!subtest.rawScoreIsDefault() ? Integer.toString(subtest.getRawScore()) : TXT_EMPTY));
		}

		/**
		 * Cell of three equal columns: the green basal or ceiling mark aligned right, the item id,
		 * and the item's score string.
		 */
		private JPanel _createItemPanel(Scale subtest, Item item) {
			JPanel pnlUnit = new JPanel(new GridLayout(1, 3));
			pnlUnit.setPreferredSize(this.dimUnit);
			String textBasalCeiling = getBasalCeilingText(subtest, item);
			JLabel lblBasalCeiling = new JLabel(textBasalCeiling);
			lblBasalCeiling.setFont(FONT_PRIME);
			lblBasalCeiling.setForeground(new Color(0, 180, 0));
			lblBasalCeiling.setHorizontalAlignment(JLabel.RIGHT);
			/* index */
			JLabel lblIndex = new JLabel(item.getItemId() + ".");
			lblIndex.setFont(FONT_PRIME);
			/* item score */
			String itemScoreString = item.getItemScoreString(false);
			JLabel lblItemScore = new JLabel(itemScoreString);
			lblItemScore.setFont(FONT_PRIME);
			/* add all together */
			pnlUnit.add(lblBasalCeiling);
			pnlUnit.add(lblIndex);
			pnlUnit.add(lblItemScore);
			return pnlUnit;
		}

		/**
		 * Hiding the dialog ends the modal wait in actionScore.
		 */
		private void closeDialog(AWTEvent evt) {
			this.setVisible(false);
			this.dispose();
		}

		boolean isApproved() {
			return this.isApproved;
		}

		/**
		 * Marks an item with B when its id equals the basal number and with C when it equals the
		 * ceiling number. The basal number is the scale's basal set index minus 1, and the ceiling
		 * number is its ceiling set index plus 4; indexes 6 and 12 mark item 5 with B and item 16
		 * with C. The result always ends with a space.
		 */
		private String getBasalCeilingText(Scale subtest, Item item) {
			/* first set the basal */
			int lowItem = 1;
			int basalId = subtest.getBasalSetItemIndex() - 1;
			// The clamp to the first or last item applies only when this item's response and the
			// raw score are both not DEFAULT. Otherwise the out-of-range id matches no item and
			// nothing is marked.
			if (basalId < lowItem) {
				if (item.getResponse() != Item.DEFAULT && subtest.getRawScore() != Scale.DEFAULT) {
					basalId = lowItem;
				}
			}
			/* next set the ceiling */
			int highItem = subtest.getItems().size();
			// With 20 items and a ceiling index of 18, ceilingId is 22, past the last item, and
			// becomes 20 only when the condition below holds.
			int ceilingId = subtest.getCeilingSetItemIndex() + 4;
			if (ceilingId > highItem) {
				if (item.getResponse() != Item.DEFAULT && subtest.getRawScore() != Scale.DEFAULT) {
					ceilingId = highItem;
				}
			}
			/* construct text */
			String rtn = "";
			// When one item is both basal and ceiling, a score of Item.CORRECT shows "B" and anything
			// else shows "C".
			if (item.getItemId() == basalId && item.getItemId() == ceilingId) {
				if (item.getItemScore() == Item.CORRECT) {
					rtn = "B";
				}
				else {
					rtn = "C";
				}
			}
			else if (item.getItemId() == basalId) {
				rtn = "B";
			}
			else if (item.getItemId() == ceilingId) {
				rtn = "C";
			}
			return rtn + " ";
		}
	}

	/**
	 * Sets subtest variable.
	 * @param subtest Scale object to set subtest variable to.
	 */
	public void setSubtest(Scale subtest) {
		// init and every action read this field without a null check, so it must be set before
		// init runs.
		this.subtest = subtest;
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the header, the information bar, the scrolling item area and the button row in
        // rows 0 to 3 of this panel's grid bag; only the item area in row 2 takes extra space.
        headerPnl = new JPanel();
        scoresLbl = new JLabel();
        nameTextLbl = new JLabel();
        ageTextLbl = new JLabel();
        idLbl = new JLabel();
        informationPnl = new JPanel();
        subtestLbl = new JLabel();
        validResponseLbl = new JLabel();
        itemPromptLbl = new JLabel();
        itemScrollPane = new JScrollPane();
        itemPnl = new JPanel();
        jTextArea1 = new JTextArea();
        btnPnl = new JPanel();
        exitBtn = new JButton();
        saveBtn = new JButton();
        scoreBtn = new JButton();
        
        setName("item_entry");
        setOpaque(false);
        setLayout(new GridBagLayout());

        headerPnl.setOpaque(false);
        headerPnl.setLayout(new GridBagLayout());

        scoresLbl.setFont(Application.getFont("font_h1"));
        scoresLbl.setForeground(Application.getColor("color_h1"));
        scoresLbl.setText("Test Record: Item Entry");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        headerPnl.add(scoresLbl, gridBagConstraints);

        nameTextLbl.setFont(Application.getFont("font_h3"));
        nameTextLbl.setText("name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 1);
        headerPnl.add(nameTextLbl, gridBagConstraints);

        ageTextLbl.setFont(Application.getFont("font_field"));
        ageTextLbl.setText("age");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 2, 1);
        headerPnl.add(ageTextLbl, gridBagConstraints);

        idLbl.setFont(Application.getFont("font_field"));
        idLbl.setText("ID: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 1);
        headerPnl.add(idLbl, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(headerPnl, gridBagConstraints);

        informationPnl.setBackground(java.awt.Color.white);
        informationPnl.setBorder(BorderFactory.createEtchedBorder());
        informationPnl.setMinimumSize(new java.awt.Dimension(14, 58));
        informationPnl.setPreferredSize(new java.awt.Dimension(14, 58));
        informationPnl.setLayout(new GridBagLayout());

        subtestLbl.setFont(Application.getFont("font_h2"));
        subtestLbl.setForeground(Application.getColor("color_h1"));
        subtestLbl.setText("Subtest Text");
        subtestLbl.setVerticalTextPosition(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        informationPnl.add(subtestLbl, gridBagConstraints);

        validResponseLbl.setFont(Application.getFont("font_field_label"));
        validResponseLbl.setText("Valid Responses:  1 - Correct, 0 - Incorrect");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 5, 2, 5);
        informationPnl.add(validResponseLbl, gridBagConstraints);

        itemPromptLbl.setFont(new Font("SansSerif", 1, 15));
        itemPromptLbl.setForeground(Application.getColor("color_h1"));
        itemPromptLbl.setText("1)");
        itemPromptLbl.setHorizontalTextPosition(SwingConstants.LEADING);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 6, 0, 5);
        informationPnl.add(itemPromptLbl, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 3, 0);
        add(informationPnl, gridBagConstraints);

        itemPnl.setBackground(Application.getColor("color_pnl"));
        itemPnl.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Item Scores", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, Application.getFont("font_border"), new java.awt.Color(0, 0, 0)));
        // jTextArea1 is dropped by the removeAll in addToItemPnl when init adds the item grid.
        itemPnl.add(jTextArea1);
        itemScrollPane.setViewportView(itemPnl);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(itemScrollPane, gridBagConstraints);

        btnPnl.setOpaque(false);
        btnPnl.setLayout(new GridBagLayout());

        exitBtn.setText("Back");
        exitBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        btnPnl.add(exitBtn, gridBagConstraints);

        saveBtn.setText("Save");
        // Save starts disabled here, and init disables it again on every call.
        saveBtn.setEnabled(false);
        saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        btnPnl.add(saveBtn, gridBagConstraints);

        scoreBtn.setText("Score");
        scoreBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                scoreBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        btnPnl.add(scoreBtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(btnPnl, gridBagConstraints);

    }

	/**
	 * Disabling Save after a successful save lets Back leave without asking again.
	 */
	private void saveBtnActionPerformed(java.awt.event.ActionEvent evt) {
		if (this.saveResponses()) {
			this.saveBtn.setEnabled(false);
		}
	}

	/**
	 * Saves the current scale through the administration and reports the outcome in a dialog. With
	 * answered items, raw score entry is turned off and the raw score reset; with none, the scale
	 * is switched to raw score entry. Returns true only when admin.saveResponses reports success.
	 */
	private boolean saveResponses() {
		boolean result = false;
		try {
			if (this.subtest.hasItemsAnswered()) {
				this.subtest.setRawScoreEntry(false);
				this.subtest.resetRawScore();
			}
			else {
				this.subtest.setRawScoreEntry(true);
			}
			final java.util.Vector scalesToSave = new java.util.Vector();
			scalesToSave.add(this.subtest);
			// If the administration is no longer in the database, an error is shown and false is
			// returned before the message below, so the user sees only that error.
			if (!this.admin.adminExistsInDatabase(Application.getInstance().getDatabase().getConnection())) {
				Utility.displayError(this, "Save Error", "Cannot save the responses. Test administration was not found in the database. It may have been deleted.");
				return false;
			}
			result = this.admin.saveResponses(Application.getInstance().getDatabase(), scalesToSave);
		}
		catch (final Exception ex) {
			// Exceptions are only printed; result stays false, so the failure message follows.
			ex.printStackTrace();
		}
		String msg = "Data has been saved.";
		boolean resize = true;
		if (!result) {
			msg = "The attempt to save data has failed.";
			resize = false;
		}
		// Only a successful save on Windows uses the displayInfo overload with the extra 23.0
		// argument; failures and other platforms use the plain call.
		if (Platform.isPlatformWindows() && resize) {
			Utility.displayInfo(this.frameParent, "Save Confirmation", msg, 23.0);
		}
		else {
			Utility.displayInfo(this.frameParent, "Save Confirmation", msg);
		}
		return result;
	}

	private void exitBtnActionPerformed(java.awt.event.ActionEvent evt) {
		this.actionExit();
	}

	private void scoreBtnActionPerformed(java.awt.event.ActionEvent evt) {
		this.actionScore();
	}

	protected void reset() {
	}

	/**
	 * Widgets created once in initComponents; init and the action methods then update their text,
	 * focus and enabled state.
	 */
	JLabel ageTextLbl;
	JPanel btnPnl;
	JButton exitBtn;
	JPanel headerPnl;
	JLabel idLbl;
	JPanel informationPnl;
	JPanel itemPnl;
	JLabel itemPromptLbl;
	JScrollPane itemScrollPane;
	JTextArea jTextArea1;
	JLabel nameTextLbl;
	JButton saveBtn;
	JButton scoreBtn;
	JLabel scoresLbl;
	JLabel subtestLbl;
	JLabel validResponseLbl;
}
