/*
 * Offers the installed Swing look-and-feels in a combo box and applies the chosen one to the main
 * application window when Change is pressed. The list is read once in the constructor, before the
 * components are built, so initComponents can fill the combo box from it.
 */
package com.qualario.assists.gui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Look-And-Feel dialog
 */
public class LookAndFeelDialog
    extends JDialog
{

  private javax.swing.UIManager.LookAndFeelInfo[] lnfi;

  public LookAndFeelDialog(Frame parent, boolean modal)
  {
    super(parent, modal);
    try
    {
      // If this lookup throws, lnfi stays null and the combo box keeps its placeholder entry.
      lnfi = javax.swing.UIManager.getInstalledLookAndFeels();
    }
    catch (Exception e)
    {
      System.err.println("Error finding installed Look and Feels");
    }
    initComponents();
    // Overrides the modal argument, so the dialog is always non-modal.
    setModal(false);
  }

  private void initComponents()
  {
    jComboBox1 = new javax.swing.JComboBox<UIManager.LookAndFeelInfo>();
    jButton1 = new javax.swing.JButton();
    getContentPane().setLayout(new FlowLayout());
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setBackground(Color.lightGray);
    setResizable(false);
    // This placeholder model is replaced below whenever the installed list was found.
    jComboBox1.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]
        {
          "No Look And Feel Found"
        }));
    if (lnfi != null)
    {
      javax.swing.DefaultComboBoxModel model = new javax.swing.DefaultComboBoxModel<UIManager.LookAndFeelInfo>(lnfi);
      jComboBox1.setModel(model);
    }
    getContentPane().add(jComboBox1);
    jButton1.setText("Change");
    jButton1.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButton1ActionPerformed(evt);
      }
    });
    getContentPane().add(jButton1);
    pack();
  }

  private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
  {//GEN-FIRST:event_jButton1ActionPerformed
    try
    {
      // Setting the look-and-feel changes the UI defaults, and updateComponentTreeUI then rebuilds
      // the UI delegates of Application.instance and its children so the change shows at once. Any
      // failure is only printed, which leaves the current look in place and the tree not updated.
      UIManager.setLookAndFeel(((UIManager.LookAndFeelInfo)jComboBox1.getSelectedItem()).getClassName());
      SwingUtilities.updateComponentTreeUI(Application.instance);
    }
    catch (InstantiationException ex)
    {
      ex.printStackTrace();
    }
    catch (IllegalAccessException ex)
    {
      ex.printStackTrace();
    }
    catch (ClassNotFoundException ex)
    {
      ex.printStackTrace();
    }
    catch (UnsupportedLookAndFeelException ex)
    {
      ex.printStackTrace();
    }
  }//GEN-LAST:event_jButton1ActionPerformed

  /**
   * @param args the command line arguments
   */
  public static void main(String args[])
  {
    java.awt.EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        // Opens the dialog on its own, owned by a new empty frame; the true modal flag is
        // overridden in the constructor.
        new LookAndFeelDialog(new javax.swing.JFrame(), true).setVisible(true);
      }
    });
  }
  // Variables declaration - do not modify
  private javax.swing.JButton jButton1;
  private javax.swing.JComboBox jComboBox1;
  // End of variables declaration
}
