package com.qualario.assists.gui;

import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Displays a progress panel on the passed in JFrame while it is processing.
 */
public class ProgressPanel
    extends JPanel
    implements Runnable
{

  /**
   * The parent's glass pane must be a JPanel; otherwise run() and hideMessage() change nothing.
   */
  public ProgressPanel(javax.swing.JFrame parent)
  {
    this.parent = parent;
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()
  {//GEN-BEGIN:initComponents
    messageSP = new javax.swing.JScrollPane();
    messageTA = new javax.swing.JTextArea();
    progressPnl = new javax.swing.JPanel();
    messagePB = new javax.swing.JProgressBar();
    cancelBtn = new javax.swing.JButton();

    setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

    setBackground(new java.awt.Color(255, 255, 255));
    setBorder(new javax.swing.border.CompoundBorder(
      new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED),
      new javax.swing.border.TitledBorder("")));
    messageSP.setPreferredSize(new java.awt.Dimension(288, 72));
    messageSP.setOpaque(false);
    messageSP.getViewport().setOpaque(false);
    messageTA.setEditable(false);
    messageTA.setLineWrap(true);
    messageTA.setWrapStyleWord(true);
    messageTA.setDoubleBuffered(true);
    messageTA.setDebugGraphicsOptions(javax.swing.DebugGraphics.NONE_OPTION);
    messageSP.setViewportView(messageTA);

    add(messageSP);

    progressPnl.setLayout(new javax.swing.BoxLayout(progressPnl, javax.swing.BoxLayout.X_AXIS));

    messagePB.setBackground(new java.awt.Color(255, 255, 255));
    messagePB.setIndeterminate(true);
    messagePB.setOpaque(true);
    progressPnl.add(messagePB);

    cancelBtn.setText("Cancel");
    cancelBtn.setAlignmentX(0.5F);
    cancelBtn.setAlignmentY(0.6F);
    cancelBtn.setFocusable(false);
    cancelBtn.setRequestFocusEnabled(false);
    progressPnl.add(Box.createHorizontalStrut(8));
    cancelBtn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        cancelBtnActionPerformed(evt);
      }
    });

    progressPnl.add(cancelBtn);

    add(progressPnl);

  }//GEN-END:initComponents

private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt)
{//GEN-FIRST:event_cancelBtnActionPerformed
  // With no callback the click does nothing. Exceptions from the callback are reported here so they
  // do not escape the button handler.
  if (cancelMethod != null)
  {
    try
    {
      cancelMethod.actionPerformed(evt);
    }
    catch (Exception e)
    {
      Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }
  }
}//GEN-LAST:event_cancelBtnActionPerformed

  /**
   * Adds this panel to the parent's glass pane and shows it. displayMessage calls it on the event
   * dispatch thread; it does nothing if the panel was hidden again before it ran.
   */
  public void run()
  {
    // A null layout lets setSize and setLocation decide placement. On an 800x600 parent this gives
    // x = (800-288)/2 = 256 and y = (600-100)/2 = 250.
    if (thread == null)
    {
      return;
    }
    if (parent.getGlassPane() instanceof JPanel)
    {
      ((JPanel)parent.getGlassPane()).setLayout(null);
      ((JPanel)parent.getGlassPane()).add(this);
      // Defaults Width and height.
      this.setSize(288, 100);
      // Following puts the window to centre of parent window.
      this.setLocation((parent.getWidth() - this.getWidth()) / 2,
          (parent.getHeight() - this.getHeight()) / 2);

      this.validate();

      this.setVisible(true);
      ((JPanel)parent.getGlassPane()).setVisible(true);
    }
  }

  /**
   * Sets the cancel method of this class to the specified callback method.
   *
   * @param cancelCallback the callback method to be executed when the cancel button is pressed
   */
  public void setCancelMethod(ActionListener cancelCallback)
  {
    cancelMethod = cancelCallback;
    // Cancel is clickable only while a callback is set.
    cancelBtn.setEnabled(cancelCallback != null);
  }

  /**
   * Displays the specified message to the user.
   * 
   * @param message message to display
   */
  public void displayMessage(String message)
  {
    messageTA.setText(message);
    // Only the first call after hiding shows the panel; later calls just replace the text. The
    // Thread stored in thread is never started: the field only marks that the panel is shown.
    if (thread == null)
    {
      thread = new Thread(this);
      if (SwingUtilities.isEventDispatchThread())
      {
        run();
      }
      else
      {
        SwingUtilities.invokeLater(this);
      }
    }
  }

  /**
   * Hides the progress panel.
   */
  public void hideMessage()
  {
    this.setVisible(false);
    // Clearing the callback here means every later display needs setCancelMethod again to make
    // Cancel active.
    setCancelMethod(null);

    if (thread != null)
    {
      // The thread marker is cleared only in this branch, so otherwise displayMessage will not
      // show the panel again.
      if (parent.getGlassPane() instanceof JPanel)
      {
        thread = null;
        ((JPanel)parent.getGlassPane()).remove(this);
        ((JPanel)parent.getGlassPane()).setVisible(false);
      }
    }
  }

  /**
   * Returns the progress bar associated with this progress panel.
   * 
   * @return this progress panel's progress bar
   */
  public JProgressBar getProgressBar()
  {
    return messagePB;
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton cancelBtn;
  private javax.swing.JProgressBar messagePB;
  private javax.swing.JScrollPane messageSP;
  private javax.swing.JTextArea messageTA;
  private javax.swing.JPanel progressPnl;
  // End of variables declaration//GEN-END:variables
  protected volatile Thread thread = null;
  protected ActionListener cancelMethod = null;
  private JFrame parent;

}
