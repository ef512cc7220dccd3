/*
 * Collects a name, a test date and a comment, and writes them with the lessons of rootNode through
 * ERIndex.save. The constructor builds the fields in initComponents before copying in the values
 * of an index being edited, so the fields exist when setText runs and pack sizes the window around
 * that text. On Save, the name is checked and the user's saved indexes are searched for a clash.
 * The dialog closes only after a successful save; any failure leaves it open with an error
 * message.
 */
package com.melvivik.assists.er.gui;

import com.qualario.assists.gui.DatePanel;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.er.database.ERIndex;
import com.melvivik.assists.er.database.ERTreeNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Asks for a name, a test date and a comment, and saves the lessons of the given tree (their
 * included and recommended settings) as an ERIndex. A name already used by a saved index replaces
 * that index once the user agrees.
 */
public class SaveERIndexDialog extends JDialog
{
   /**
    * Sizes passed to TextAreaDocument for the name field and the comment area.
    */
   private static final int NAME_SIZE = 64;
   private static final int COMMENT_SIZE = 255;

   private ERTreeNode rootNode = null;
   private ERIndex erIndex = null;
   private Connection connection = null;

   private JTextField nameTF;
   private DatePanel testDateDP;
   private JTextArea commentTA;

   /**
    * @param erIndex the saved index to save over, or null for a new one
    * @param connection the user database, where the saved indexes are looked up by name
    */
   public SaveERIndexDialog(Frame parent, boolean modal, ERTreeNode rootNode, ERIndex erIndex, Connection connection)
   {
      super(parent, modal);
      this.rootNode = rootNode;
      this.erIndex = erIndex;
      this.connection = connection;
      initComponents();
      if (erIndex != null)
      {
         nameTF.setText(erIndex.getName());
         testDateDP.setDate(erIndex.getTestDate());
         commentTA.setText(erIndex.getComments());
      }
      pack();
      setLocationRelativeTo(parent);
   }

   private void initComponents()
   {
      setTitle("Save User Selections");
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      JPanel fieldsPnl = new JPanel(new GridBagLayout());
      fieldsPnl.setBorder(new EmptyBorder(10, 10, 5, 10));

      nameTF = new JTextField(new TextAreaDocument(NAME_SIZE), "", 30);
      testDateDP = new DatePanel();
      commentTA = new JTextArea(new TextAreaDocument(COMMENT_SIZE), "", 5, 30);
      commentTA.setLineWrap(true);
      commentTA.setWrapStyleWord(true);

      addRow(fieldsPnl, 0, "Name:", nameTF);
      addRow(fieldsPnl, 1, "Test Date:", testDateDP);
      addRow(fieldsPnl, 2, "Comment:", new JScrollPane(commentTA));

      // Uses the same colour as the SelectionPanel headers, with 64 passed to GradientPanel as it
      // is there.
      GradientPanel buttonPnl = new GradientPanel(SelectionPanel.STANDARD_COLOR, 64);
      buttonPnl.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 5));
      JButton saveBtn = new JButton("Save");
      saveBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            saveBtnActionPerformed();
         }
      });
      JButton cancelBtn = new JButton("Cancel");
      cancelBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            dispose();
         }
      });
      buttonPnl.add(saveBtn);
      buttonPnl.add(cancelBtn);
      // Enter pressed in the name field triggers Save through the root pane's default button.
      getRootPane().setDefaultButton(saveBtn);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(fieldsPnl, BorderLayout.CENTER);
      getContentPane().add(buttonPnl, BorderLayout.SOUTH);
   }

   /**
    * Fills one row of a two-column grid. The label goes in column 0, anchored top-left so it lines
    * up with the top of a tall field such as the comment area. The field goes in column 1,
    * stretched horizontally and given all extra width through weightx 1.0.
    */
   private static void addRow(JPanel panel, int row, String label, java.awt.Component field)
   {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0; gbc.gridy = row;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets(5, 0, 5, 7);
      panel.add(new JLabel(label), gbc);
      gbc = new GridBagConstraints();
      gbc.gridx = 1; gbc.gridy = row;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      gbc.insets = new Insets(5, 0, 5, 0);
      panel.add(field, gbc);
   }

   private void saveBtnActionPerformed()
   {
      // The name is trimmed before both the empty check and the clash check, so a name made only
      // of spaces counts as empty.
      String name = nameTF.getText().trim();
      if (name.length() == 0)
      {
         Utility.displayError(this, "Name Required", "Please enter a name for the user selections.");
         return;
      }
      // A null tree cannot be saved; in both error cases the dialog stays open.
      if (rootNode == null)
      {
         Utility.displayError(this, "Nothing to Save", "There are no lessons to save.");
         return;
      }

      try
      {
         int userId = com.qualario.assists.gui.Application.instance.getUser().getId();
         // Starts as the edited index, or null for a new one, and may be switched below to a
         // clashing saved index.
         ERIndex index = erIndex;

         // A saved index of the same name is replaced, if the user agrees.
         Vector savedIndexes = ERIndex.getUserIndexes(connection, userId);
         for (int i = 0; i < savedIndexes.size(); i++)
         {
            ERIndex savedIndex = (ERIndex) savedIndexes.elementAt(i);
            // Skips the index being edited (same id) and compares case-insensitively against the
            // trimmed saved name. Only the first match is acted on. Example: while editing id 5,
            // typing "week 1" when id 7 is saved as " Week 1 " asks to replace id 7. A Yes makes
            // id 7 the index overwritten, and id 5 keeps its old contents.
            if ((index == null || savedIndex.getId() != index.getId()) && name.equalsIgnoreCase(savedIndex.getName().trim()))
            {
               if (!Utility.displayYesNoBoolean(this, "Replace User Selections", "User selections named \"" + savedIndex.getName() + "\" already exist. Do you want to replace them?"))
                  return;
               index = savedIndex;
               break;
            }
         }

         // The setters below run for new and existing indexes alike, so a replaced or edited index
         // takes every field from the dialog and its date is reset to now.
         if (index == null)
            index = new ERIndex(name, new Date(), testDateDP.getDate(), commentTA.getText(), userId);
         index.setName(name);
         index.setDate(new Date());
         index.setTestDate(testDateDP.getDate());
         index.setComments(commentTA.getText());
         index.setUserId(userId);
         index.save(rootNode);
      }
      catch (Exception e)
      {
         // After an error the dialog stays open with the entered values kept, so Save can be tried
         // again.
         System.err.println("SaveERIndexDialog.saveBtnActionPerformed Exception: " + e.toString());
         e.printStackTrace();
         Utility.displayError(this, "Save Error", "A problem occured while saving the user selections. Please see log file for details.");
         return;
      }

      Utility.displayInfo(this, "User Selections Saved", "\"" + name + "\" has been saved.");
      dispose();
   }
}
