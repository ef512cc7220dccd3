/*
 * Asks the user for a level name in a dialog whose text field accepts only letters, spaces and a
 * few punctuation marks, up to 20 characters. The constructor builds the widgets, sets a focus
 * cycle over the field and buttons, fills in the title, message and starting name, then packs and
 * centres itself, but it does not show itself. Save copies the field into levelName before
 * closing; Cancel and the window close button close without changing it, so getLevelName returns
 * the starting name in those cases.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.GenericTraversalPolicy;
import com.qualario.assists.gui.NoBeepFormattedTextField;
import com.qualario.assists.gui.RegexPatternFormatter;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.Component;
import java.awt.Frame;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * Dialog for renaming a level
 */
public class LevelDialog extends java.awt.Dialog {
    /**
     * Holds the starting name passed to the constructor, and after Save the text that was typed.
     */
    private String levelName = null;
    /**
     * Tab order for the focus policy; it is filled only after initComponents has created the
     * components it names.
     */
    private final Component[] focusList;
    
    
    /**
     * The order matters: the components must exist before the focus list refers to them, levelName
     * must be set before init copies it into the field, and the final pack happens after the
     * message text is known.
     */
    public LevelDialog(Frame parent, boolean modal, String title, String message, String levelName) {
        super(parent, modal);
        initComponents();
        focusList = generateFocusList();
        if (focusList != null && focusList.length > 0) {
            setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));
            setFocusCycleRoot(true);
        }
        this.levelName = levelName;
        init(title, message);
        
        pack();
        setLocationRelativeTo(parent);
    }
    
    private void init(String title, String message) {
        setTitle(title);
        messageText1TA.setText(message);
        levelNameTF.setText(levelName);
        updateControls();
    }
    
    /**
     * Save is enabled only while the field holds at least one character; this runs at start-up and
     * after each key release.
     */
    private void updateControls() {
        if (levelNameTF.getText().length() > 0)
            saveBtn.setEnabled(true);
        else
            saveBtn.setEnabled(false);
        
        // Called on every key release, so button sizes are equalized again each time.
        ButtonUtility.setButtonSizesTheSame(buttonPnl);
    }
    
    /**
     * Array order sets the traversal order: the name field, then Save, then Cancel, with focus
     * cycling within the dialog.
     */
    protected Component[] generateFocusList() {
        return new Component[] { levelNameTF, saveBtn, cancelBtn };
    }
    
    protected String getLevelName() {
        return levelName;
    }
    
    /**
     * Builds the formatter for levelNameTF; it is called inside initComponents, before the field
     * exists.
     */
    private static DefaultFormatter getNameFormatter() {
        // Allow characters that would be used in a proper name
        final String nameLockdown = "^[A-Za-z ,.'+*()-]{0,20}$";
        Pattern nameFormat = Pattern.compile(nameLockdown);
        
        RegexPatternFormatter fmt = new RegexPatternFormatter(nameFormat, false);
        // Edits that would break the pattern are rejected as they are typed instead of being
        // accepted and flagged later.
        fmt.setAllowsInvalid(false);
        return fmt;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        centerPnl = new javax.swing.JPanel();
        messageText1TA = new javax.swing.JTextArea();
        levelNameTF = new NoBeepFormattedTextField(getNameFormatter());
        buttonPnl = new javax.swing.JPanel();
        saveBtn = new javax.swing.JButton();
        cancelBtn = new javax.swing.JButton();

        setBackground(Application.getColor("color_pnl"));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        centerPnl.setLayout(new java.awt.GridBagLayout());

        messageText1TA.setEditable(false);
        messageText1TA.setFont(Application.getFont("font_plain_11"));
        messageText1TA.setLineWrap(true);
        // This placeholder text is replaced by init with the caller's message.
        messageText1TA.setText("messageText1TA"); // NOI18N
        messageText1TA.setWrapStyleWord(true);
        messageText1TA.setOpaque(false);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 20);
        centerPnl.add(messageText1TA, gridBagConstraints);

        levelNameTF.setPreferredSize(new java.awt.Dimension(350, 20));
        levelNameTF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                levelNameTFKeyReleased(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 20, 0, 20);
        centerPnl.add(levelNameTF, gridBagConstraints);

        add(centerPnl, java.awt.BorderLayout.CENTER);

        buttonPnl.setLayout(new java.awt.GridBagLayout());

        saveBtn.setText("Save");
        saveBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveBtnActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 0.1D;
        gridBagConstraints1.insets = new java.awt.Insets(20, 0, 5, 0);
        buttonPnl.add(saveBtn, gridBagConstraints1);

        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(20, 5, 5, 5);
        buttonPnl.add(cancelBtn, gridBagConstraints1);

        add(buttonPnl, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents
    
    private void levelNameTFKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_levelNameTFKeyReleased
        updateControls();
    }//GEN-LAST:event_levelNameTFKeyReleased
    
    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        // Closes without touching levelName, so the caller keeps the original name.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cancelBtnActionPerformed
    
    private void saveBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveBtnActionPerformed
        // Only Save copies the field back into levelName.
        levelName = levelNameTF.getText();
        setVisible(false);
        dispose();
    }//GEN-LAST:event_saveBtnActionPerformed
    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPnl;
    private javax.swing.JButton cancelBtn;
    private javax.swing.JPanel centerPnl;
    private NoBeepFormattedTextField levelNameTF;
    private javax.swing.JTextArea messageText1TA;
    private javax.swing.JButton saveBtn;
    // End of variables declaration//GEN-END:variables
    
}
