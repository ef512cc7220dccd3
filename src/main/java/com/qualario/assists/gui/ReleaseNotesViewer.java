/*
 * Shows release notes in two tabs: general notes loaded from a fixed classpath HTML page, and
 * application notes loaded from a URL the caller supplies. The dialog title, tab titles and button
 * text come from the gui resource bundle. The two-argument constructor only builds the empty form,
 * while the three-argument one fills both tabs.
 */
package com.qualario.assists.gui;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JDialog;

/**
 * Release notes viewer.
 */
public class ReleaseNotesViewer
  extends JDialog
{
  /** Creates new form ReleaseNotesViewer */
  public ReleaseNotesViewer(Frame parent,
                            boolean modal)
  {
    super(parent, modal);
    initComponents();
  }

  public ReleaseNotesViewer(Frame parent,
                            boolean modal,
                            java.net.URL     documentURL)
  {
    this(parent,modal);
    // The application tab is loaded first. A failure there is shown in that tab and does not stop
    // the general tab from loading.
    setDocument(documentURL);
    try
    {
      // The leading slash makes the resource path absolute on the class path rather than relative
      // to the class's package.
      generalEP.
      setPage(Application.instance.getClass().getResource("/com/qualario/assists/gui/help/release_notes.html"));
    }
    catch (java.io.IOException tIOE)
    {
      // A load failure leaves this error text in the general tab instead of propagating.
      generalEP.setText("Problem loading general release notes."  +
                        "  Error message="     + tIOE.getMessage());
    }
  }

  /** This method is called from within the constructor to
   * initialize the form. */
  private void initComponents()
  {//GEN-BEGIN:initComponents
    infoTP = new javax.swing.JTabbedPane();
    generalSP = new javax.swing.JScrollPane();
    generalEP = new javax.swing.JEditorPane();
    applicationSP = new javax.swing.JScrollPane();
    applicationEP = new javax.swing.JEditorPane();
    buttonPnl = new javax.swing.JPanel();
    okBtn = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

    // getBundle and getString throw MissingResourceException if the bundle or any key used here is
    // absent, so the form cannot be built without them.
    ResourceBundle bundle =
       ResourceBundle.getBundle("com/qualario/assists/gui/gui");
    this.setTitle(bundle.getString("rnv_title"));

    this.setFont(Application.getFont("font_field"));
    generalSP.setViewportView(generalEP);

    infoTP.addTab(bundle.getString("rnv_generalSP"), generalSP);

    applicationSP.setViewportView(applicationEP);

    infoTP.addTab(bundle.getString("rnv_applicationSP"), applicationSP);

    getContentPane().add(infoTP, java.awt.BorderLayout.CENTER);

    okBtn.setText(bundle.getString("rnv_okBtn"));
    okBtn.setToolTipText(bundle.getString("rnv_okBtn_tt"));
    okBtn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        okBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(okBtn);

    getContentPane().add(buttonPnl, java.awt.BorderLayout.SOUTH);

    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // Centers a 400x400 dialog on the screen.
    setBounds((screenSize.width-400)/2, (screenSize.height-400)/2, 400, 400);
  }//GEN-END:initComponents

  private void okBtnActionPerformed(java.awt.event.ActionEvent evt)
  {//GEN-FIRST:event_okBtnActionPerformed
    // Hides rather than disposes, so the same dialog can be shown again; closing the window
    // disposes it.
    this.setVisible(false);
  }//GEN-LAST:event_okBtnActionPerformed

  /**
  * @param args the command line arguments
  */
  public static void main(String args[])
  {
    java.awt.EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        // Uses the two-argument constructor, so both tabs open empty.
        new ReleaseNotesViewer(new javax.swing.JFrame(), 
                               true).setVisible(true);
      }
    });
  }

  /**
   * Can be called again to replace the application tab's page; an IOException is shown as text in
   * that tab.
   */
  public void setDocument(java.net.URL documentURL)
  {
     try
     {
        applicationEP.setPage(documentURL);
     }
     catch (java.io.IOException tIOE)
     {
        applicationEP.setText("The following error occurred while attempting "  +
                              "to load the release notes:\n"                   + 
                              tIOE.getMessage());
     }
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JEditorPane applicationEP;
  private javax.swing.JScrollPane applicationSP;
  private javax.swing.JPanel buttonPnl;
  private javax.swing.JEditorPane generalEP;
  private javax.swing.JScrollPane generalSP;
  private javax.swing.JTabbedPane infoTP;
  private javax.swing.JButton okBtn;
  // End of variables declaration//GEN-END:variables
  
}
