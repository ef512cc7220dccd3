/*
 * Shows and edits how often the application checks for new software versions, keeping the choice
 * in the application's preferences under "update_interval". The constructor builds the widgets,
 * then reads the stored interval and the last successful check date to set the combo box and
 * status label. "Save" writes the chosen interval in lower case and leaves the dialog open. "Check
 * Now" and "Cancel" set the public updateNow flag and hide the dialog, so a caller that opened it
 * modally reads updateNow after setVisible(true) returns.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.Utility;
import com.qualario.assists.util.UtilityANZ;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * This class provides a GUI for configuring the auto-update feature.
 * It also facilitates manually checking for an update.
 */
public class AutoUpdate extends JDialog {

	/**
	 * Application.instance is read here, so it must be initialized before this dialog is built.
	 */
	public AutoUpdate(Frame parent, boolean modal) {
		super(parent, modal);

		initComponents();

		Utility.setOpacity(this);
		
		// Centering comes after initComponents, whose final pack() gives the dialog the size the
		// centering works from.
		Utility.centerComponent(this);
		
		String udi = Application.instance.getFromPrefs("update_interval");
		
		// With no stored interval the display value "Weekly" is used and the lower-case "weekly"
		// is written, the same form saveBtnActionPerformed stores.
		if (udi == null) {
			udi = "Weekly";
			Application.instance.putIntoPrefs("update_interval", "weekly");
		}
		
		// The match ignores case because stored values are lower case. For example, "monthly"
		// matches "Monthly" at index 3. If nothing matches, the default index 2 (Weekly) from
		// initComponents stays selected.
		for (int i = 0; i < whenCB.getItemCount(); i++)
			if (whenCB.getItemAt(i).toString().equalsIgnoreCase(udi)) {
				whenCB.setSelectedIndex(i);
				break;
			}
		
		String us = Application.instance.getFromPrefs("update_succeeded");
		// The date is parsed only when the preference exists. A missing preference, or a null
		// parse result, makes the label show the not-updated text.
		Date usDate = (us != null) ? UtilityANZ.getTwoDigitYearFromString(us) : null;
		updateLbl.setText(usDate != null ? "Last successful update check: " + UtilityANZ.getDisplayDate(usDate) : "Software has not been updated.");  
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">                          
	private void initComponents() {

		bodyPnl = new JPanel();
		infoTA = new JTextArea();
		whenPnl = new JPanel();
		whenLbl = new JLabel();
		whenCB = new JComboBox();
		nowBtn = new JButton();
		updateLbl = new JLabel();
		saveBtn = new JButton();
		cancelBtn = new JButton();

		setTitle("Check for Software Updates");
		setResizable(false);

		bodyPnl.setBackground(Application.getColor("color_pnl"));
		// An 8-pixel white matte surrounds an empty titled border, framing the panel.
		bodyPnl.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createMatteBorder(8, 8, 8, 8, new Color(255, 255, 255)), javax.swing.BorderFactory.createTitledBorder("")));
		bodyPnl.setMaximumSize(new Dimension(420, 250));
		bodyPnl.setMinimumSize(new Dimension(420, 230));
		bodyPnl.setPreferredSize(new Dimension(420, 250));
		// With a null layout each child is placed by its setBounds call, and the panel's preferred
		// size of 420x250 is what pack() uses for the dialog.
		bodyPnl.setLayout(null);

		infoTA.setEditable(false);
		infoTA.setFont(new Font("Arial", 1, 12));
		infoTA.setLineWrap(true);
		infoTA.setText("Select how often you would like the application to check for new versions of this software.");
		infoTA.setWrapStyleWord(true);
		infoTA.setFocusable(false);
		infoTA.setMargin(new Insets(8, 4, 8, 4));
		infoTA.setMaximumSize(new Dimension(400, 50));
		infoTA.setMinimumSize(new Dimension(100, 50));
		infoTA.setOpaque(false);
		infoTA.setPreferredSize(new Dimension(100, 50));
		infoTA.setRequestFocusEnabled(false);
		bodyPnl.add(infoTA);
		infoTA.setBounds(25, 15, 370, 50);

		whenPnl.setMaximumSize(new Dimension(320, 400));
		whenPnl.setMinimumSize(new Dimension(320, 50));
		whenPnl.setOpaque(false);
		whenPnl.setPreferredSize(new Dimension(3200, 200));
		whenPnl.setRequestFocusEnabled(false);
		whenPnl.setLayout(new BoxLayout(whenPnl, BoxLayout.LINE_AXIS));

		whenLbl.setText("Automatically check for updates: ");
		whenLbl.setFocusable(false);
		whenLbl.setRequestFocusEnabled(false);
		whenLbl.setVerifyInputWhenFocusTarget(false);
		whenPnl.add(whenLbl);

		whenCB.setModel(new DefaultComboBoxModel(new String[] { "Never", "Daily", "Weekly", "Monthly" }));
		// Index 2 is "Weekly", the fallback selection the constructor keeps when no stored value
		// matches.
		whenCB.setSelectedIndex(2);
		whenCB.setDoubleBuffered(true);
		whenCB.setMaximumSize(new Dimension(32767, 21));
		whenCB.setOpaque(false);
		whenCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				whenCBActionPerformed(evt);
			}
		});
		whenPnl.add(whenCB);

		bodyPnl.add(whenPnl);
		whenPnl.setBounds(30, 60, 320, 70);

		nowBtn.setText("Check Now");
		nowBtn.setMargin(new Insets(2, 0, 2, 0));
		nowBtn.setAlignmentX(0.5F);
		nowBtn.setDoubleBuffered(true);
		nowBtn.setHorizontalTextPosition(SwingConstants.CENTER);
		nowBtn.setOpaque(false);
		nowBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				nowBtnActionPerformed(evt);
			}
		});
		bodyPnl.add(nowBtn);
		// The three buttons share row y=140 at x=74, 169 and 264: each is 85 wide with a 10-pixel
		// gap.
		nowBtn.setBounds(74, 140, 85, 23);

		updateLbl.setHorizontalAlignment(SwingConstants.CENTER);
		updateLbl.setText("Software has not been updated.");
		updateLbl.setAlignmentX(0.5F);
		updateLbl.setFocusable(false);
		updateLbl.setMaximumSize(new Dimension(300, 120));
		updateLbl.setMinimumSize(new Dimension(300, 60));
		updateLbl.setPreferredSize(new Dimension(300, 80));
		updateLbl.setRequestFocusEnabled(false);
		updateLbl.setVerifyInputWhenFocusTarget(false);
		bodyPnl.add(updateLbl);
		// The label's 60-pixel height leaves room below the buttons for the last-check text.
		updateLbl.setBounds(55, 170, 310, 60);

		saveBtn.setText("Save");
		saveBtn.setAlignmentX(0.5F);
		saveBtn.setDoubleBuffered(true);
		saveBtn.setHorizontalTextPosition(SwingConstants.CENTER);
		saveBtn.setOpaque(false);
		saveBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveBtnActionPerformed(evt);
			}
		});
		bodyPnl.add(saveBtn);
		saveBtn.setBounds(169, 140, 85, 23);

		cancelBtn.setText("Cancel");
		cancelBtn.setAlignmentX(0.5F);
		cancelBtn.setDoubleBuffered(true);
		cancelBtn.setHorizontalTextPosition(SwingConstants.CENTER);
		cancelBtn.setOpaque(false);
		cancelBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelBtnActionPerformed(evt);
			}
		});
		bodyPnl.add(cancelBtn);
		cancelBtn.setBounds(264, 140, 85, 23);

		getContentPane().add(bodyPnl, BorderLayout.CENTER);

		pack();
	}// </editor-fold>                        

	private void nowBtnActionPerformed(ActionEvent evt) {                                       

		// Hiding the dialog, rather than disposing it, keeps updateNow readable by the caller.
		updateNow = true;
		
		setVisible(false);
	}                                      

	private void whenCBActionPerformed(ActionEvent evt) {                                       

		
	}                                      

	private void saveBtnActionPerformed(ActionEvent evt) {                                        

		// The item is lower-cased, so "Daily" is stored as "daily", and the constructor's
		// case-insensitive match restores it. This does not change updateNow or close the dialog.
		Application.instance.putIntoPrefs("update_interval", whenCB.getSelectedItem().toString().toLowerCase());
	}                                       

	private void cancelBtnActionPerformed(ActionEvent evt) {                                          

		// The flag is reset because the same dialog could be shown again after an earlier "Check
		// Now".
		updateNow = false;
		
		setVisible(false);
	}                                         

	public static void main(String args[]) {
		
		// The dialog is built on the event dispatch thread, with a new, unshown JFrame as its
		// owner.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				AutoUpdate dialog = new AutoUpdate(new javax.swing.JFrame(), true);
				dialog.setVisible(true);
			}
		});
	}

	// Variables declaration                     
	private JPanel bodyPnl;
	private JButton cancelBtn;
	private JTextArea infoTA;
	private JButton nowBtn;
	private JButton saveBtn;
	private JLabel updateLbl;
	/**
	 * The model order Never, Daily, Weekly, Monthly fixes the indexes used by setSelectedIndex(2)
	 * and the constructor's loop.
	 */
	private JComboBox whenCB;
	private JLabel whenLbl;
	private JPanel whenPnl;
	// End of variables declaration                   
	
	public boolean updateNow = false;
}
