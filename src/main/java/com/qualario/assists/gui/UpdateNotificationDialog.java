/*
 * Shows a paged series of HTML pages, each loaded from a URL in the given vector, in a
 * non-editable editor pane with Previous/Next buttons and a page counter. The constructor builds
 * the form, rejects a null or empty vector, then calls updateControls, which clamps currentIndex,
 * sets the buttons and label, and calls updatePage to load the page at currentIndex. Each
 * navigation button moves currentIndex by one within bounds and then calls updateControls again,
 * so currentIndex is the only navigation state. A resize listener keeps the dialog from shrinking
 * below 540 by 400, and Close, the window close box and a failed page load all dispose the dialog.
 */
package com.qualario.assists.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Displays the update notification dialog to the user.
 */
public class UpdateNotificationDialog extends JDialog {

  /**
   * URLs of the pages to show, in display order; every element is cast to URL when shown, so any
   * other type throws ClassCastException.
   */
  private Vector filesVect = null;
  /**
   * Zero-based position in filesVect of the page on screen; the label shows it plus one.
   */
  private int currentIndex = 0;

  /**
   * Smallest width and height the resize handler allows; smaller user sizes are raised to these
   * values.
   */
  private final int MIN_WIDTH = 540;
  private final int MIN_HEIGHT = 400;

  private boolean firstTime = true;

  /**
   * Creates new form UpdateNotificationDialog
   */
  public UpdateNotificationDialog(Frame parent, boolean modal, Vector filesVect) {
    super(parent, modal);
    // Must run first, because the lines after it and updateControls use components that are
    // created only inside initComponents.
    initComponents();

    showWhenNewCB.setVisible(false);
    messageEP.setContentType("text/html");

    getContentPane().setBackground(Application.getColor("color_pnl"));

    // The vector must be set before updateControls, which reads its size and elements and would
    // throw NullPointerException on a null field.
    this.setFilesVect(filesVect);
    updateControls();
  }

  /**
   * Sets the vector of URL's this dialog displays.
   * @param filesVect The vector of URL's.
   */
  private void setFilesVect(Vector filesVect) {
    // Null and size zero are both rejected, so every later method can assume at least one page
    // exists.
    if ((filesVect == null) || (filesVect.size() == 0)) {
      throw new IllegalArgumentException("UpdateNotificationDialog.setFilesVect: filesVect cannot be empty.");
    }
    this.filesVect = filesVect;
  }

  /**
   * Updates the page that the editor pane is displaying.
   */
  private void updatePage() {
    int indexToDisplay = 0;
    if (currentIndex < 0) { 
      indexToDisplay = 0; 
    }
    // An index past the end is pulled back to the last page, so elementAt never gets an index
    // equal to the size.
    if ((currentIndex + 1) > filesVect.size()) { 
      currentIndex = filesVect.size() - 1; 
    }
    try {
      // Loads the URL into the editor pane; resetting the caret to 0 afterwards puts the view at
      // the top of the new page.
      messageEP.setPage((URL)filesVect.elementAt(currentIndex));
      messageEP.setCaretPosition(0);
    } catch (IOException ioe) {
      // If a page cannot be read, the error goes to standard error and the whole dialog is closed
      // rather than showing a blank page.
      System.err.println("UpdateNotificationDialog.updatePage IOException: " + ioe.toString());
      dispose();
    }
  }

  /**
   * Updates the state of the previous and next buttons, based on
   * the current location within the vector of URL's.
   */
  private void updateControls() {
    boolean previousEnabled = false;
    boolean nextEnabled = false;

    // Clamps currentIndex into 0 to size-1 before the buttons and label are computed from it.
    if (currentIndex < 0) { 
      currentIndex=0; 
    }
    if ((currentIndex + 1) > filesVect.size()) {
      currentIndex = filesVect.size() - 1;
    }
    // With 3 pages and currentIndex 0, Previous is disabled, Next is enabled and the label reads
    // "Page: 1 of 3"; at index 2 it is the reverse.
    if (currentIndex > 0) {
      previousEnabled = true;
    }
    if ((currentIndex + 1) < filesVect.size()) {
      nextEnabled = true;
    }
    previousBtn.setEnabled(previousEnabled);
    nextBtn.setEnabled(nextEnabled);
    pageNumLbl.setText("Page: " + (currentIndex + 1) + " of " + filesVect.size());

    // Because empty vectors are rejected, this hides the navigation row only for a single page;
    // the vector never changes afterwards, so the row is never shown again.
    if (filesVect.size() <= 1) {
      navigationPnl.setVisible(false);
    }

    // Loading the page comes last, so the buttons and label are updated even if the load fails and
    // disposes the dialog.
    updatePage();
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    java.awt.GridBagConstraints gridBagConstraints;

    informationPnl = new JPanel();
    messageSP = new JScrollPane();
    messageEP = new JEditorPane();
    navigationPnl = new JPanel();
    previousBtn = new JButton();
    nextBtn = new JButton();
    pageNumLbl = new JLabel();
    buttonPnl = new JPanel();
    showWhenNewCB = new JCheckBox();
    closeBtn = new JButton();
    titlePnl = new JPanel();
    titleLbl = new JLabel();

    getContentPane().setLayout(new GridBagLayout());

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Update Notification");
    setBackground(Application.getColor("color_pnl"));
    addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentResized(java.awt.event.ComponentEvent evt) {
        formComponentResized(evt);
      }
    });

    informationPnl.setLayout(new GridBagLayout());

    informationPnl.setBorder(new EtchedBorder());
    informationPnl.setOpaque(false);
    messageEP.setEditable(false);
    messageEP.setContentType("text/html");
    messageSP.setViewportView(messageEP);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    // Internal padding adds 497 by 317 pixels to the scroll pane's minimum size, so the page area
    // takes most of the dialog.
    gridBagConstraints.ipadx = 497;
    gridBagConstraints.ipady = 317;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    informationPnl.add(messageSP, gridBagConstraints);

    navigationPnl.setLayout(new GridBagLayout());

    navigationPnl.setMinimumSize(new Dimension(189, 32));
    navigationPnl.setOpaque(false);
    navigationPnl.setPreferredSize(new Dimension(189, 32));
    previousBtn.setText("Previous");
    previousBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        previousBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 5;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(0, 0, 7, 2);
    navigationPnl.add(previousBtn, gridBagConstraints);

    nextBtn.setText("Next");
    nextBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        nextBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 15;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(0, 0, 7, 8);
    navigationPnl.add(nextBtn, gridBagConstraints);

    pageNumLbl.setText(" ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 16;
    gridBagConstraints.ipady = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(0, 3, 0, 0);
    navigationPnl.add(pageNumLbl, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(0, 10, 2, 0);
    informationPnl.add(navigationPnl, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    // The negative horizontal padding of -497 cancels the width added to the scroll pane inside,
    // so this cell does not force the content pane wider than the dialog.
    gridBagConstraints.ipadx = -497;
    gridBagConstraints.ipady = 32;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new Insets(1, 5, 0, 5);
    getContentPane().add(informationPnl, gridBagConstraints);

    buttonPnl.setLayout(new GridBagLayout());

    buttonPnl.setMinimumSize(new Dimension(522, 32));
    buttonPnl.setOpaque(false);
    buttonPnl.setPreferredSize(new Dimension(522, 32));
    showWhenNewCB.setSelected(true);
    showWhenNewCB.setText("Show this information window after application updates");
    showWhenNewCB.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 7;
    gridBagConstraints.ipady = -3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 3, 0, 0);
    buttonPnl.add(showWhenNewCB, gridBagConstraints);

    closeBtn.setText("Close");
    closeBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        closeBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.ipadx = 12;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 130, 2, 9);
    buttonPnl.add(closeBtn, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipady = -2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(4, 10, 5, 5);
    getContentPane().add(buttonPnl, gridBagConstraints);

    titlePnl.setLayout(new GridBagLayout());

    titlePnl.setOpaque(false);
    titleLbl.setBackground(new Color(0, 0, 153));
    titleLbl.setFont(Application.getFont("font_h1"));
    titleLbl.setForeground(Application.getColor("color_h1"));
    titleLbl.setText("What's New");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 10;
    gridBagConstraints.ipady = 13;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    // The 430-pixel right inset keeps the title label against the left edge of the title row.
    gridBagConstraints.insets = new Insets(0, 10, 0, 430);
    titlePnl.add(titleLbl, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.1;
    getContentPane().add(titlePnl, gridBagConstraints);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers a 598 by 526 dialog on the screen; on a 1280 by 1024 screen it is placed at (341,
    // 249).
    setBounds((screenSize.width-598)/2, (screenSize.height-526)/2, 598, 526);
  }//GEN-END:initComponents

  private void formComponentResized (java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
    // The current size is read now, but the correction runs later on the event queue, after the
    // resize event has finished being handled.
    final Dimension cd = this.getSize();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        Dimension md = new Dimension(MIN_WIDTH,MIN_HEIGHT);
        if (cd.width < md.width) {
          cd.width = md.width;
        }
        if (cd.height < md.height) {
          cd.height = md.height;
        }
        // Only dimensions below the minimum are changed: a drag to 500 by 450 becomes 540 by 450.
        // Once both dimensions meet the minimum, the call passes back the dimensions the dialog
        // already has.
        UpdateNotificationDialog.this.setSize(cd);
      }
    });
  }//GEN-LAST:event_formComponentResized

  private void closeBtnActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeBtnActionPerformed
    dispose();
  }//GEN-LAST:event_closeBtnActionPerformed

  private void nextBtnActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextBtnActionPerformed
    // Next only steps forward when another page exists, so currentIndex never passes the last
    // page.
    if ((currentIndex + 1) < filesVect.size()) {
      currentIndex++;
    }
    updateControls();
  }//GEN-LAST:event_nextBtnActionPerformed

  private void previousBtnActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_previousBtnActionPerformed
    // Previous never moves below zero; both buttons call updateControls even when the index did
    // not change.
    if (currentIndex > 0) {
      currentIndex--;
    }
    updateControls();
  }//GEN-LAST:event_previousBtnActionPerformed

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JPanel buttonPnl;
  private JButton closeBtn;
  private JPanel informationPnl;
  private JEditorPane messageEP;
  private JScrollPane messageSP;
  private JPanel navigationPnl;
  private JButton nextBtn;
  private JLabel pageNumLbl;
  private JButton previousBtn;
  private JCheckBox showWhenNewCB;
  private JLabel titleLbl;
  private JPanel titlePnl;
  // End of variables declaration//GEN-END:variables

}
