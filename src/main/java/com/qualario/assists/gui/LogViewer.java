/*
 * Lets the user pick a daily log file from a directory and shows its full text. The constructor
 * lists files named as eight characters plus a ".log" extension, wraps each in a LogDay, sorts
 * them by descending file name and fills the combo box. The combo box then drives actionPerformed,
 * and Refresh re-reads the current selection through the same method. LogDay supplies both the
 * combo label and the sort order.
 */
package com.qualario.assists.gui;

import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * An application log file viewer that allows users to view recent log file messages.
 */
public class LogViewer
    extends JDialog
    implements ActionListener
{

  /**
   * Creates new form LogViewer
   */
  public LogViewer(Frame parent, boolean modal, File logsDirectory)
  {
    super(parent, modal);
    initComponents();
    // Drops any items the combo box held before filling it.
    selDateCB.removeAllItems();
    File[] files = logsDirectory.listFiles(new FileFilter()
    {
      public boolean accept(File f)
      {
        // Accepts names with exactly one dot, an extension of "log" in any case and an
        // eight-character base. So "ABCDEFGH.LOG" passes, while "ABCDEFGH.log.bak" and "ABC.log"
        // do not.
        String[] np = f.getName().split("\\.");
        if (np.length == 2 && np[1].equalsIgnoreCase("log")
            && np[0].length() == 8)
        {
          return true;
        }
        return false;
      }
    });
    // listFiles returns null when the path is not a directory or cannot be read; an empty array
    // then leaves the combo box empty.
    if (files == null)
    {
      files = new File[0];
    }
    LogDay[] lDays = new LogDay[files.length];
    for (int i = 0; i < files.length; i++)
    {
      lDays[i] = new LogDay(files[i]);
    }
    Arrays.sort(lDays);
    for (int i = 0; i < lDays.length; i++)
    {
      selDateCB.addItem(lDays[i]);
    }
    // The listener is attached only after all items are added, so filling the box loads nothing.
    // Selecting index 0 afterwards fires it once and shows the first, highest-named file.
    selDateCB.addActionListener(this);
    if (lDays.length > 0)
    {
      selDateCB.setSelectedIndex(0);
    }
    ButtonUtility.setButtonSizesTheSame(controlsPnl);
  }

  /**
   * Appends a message to the log text area.
   *
   * @param msg the message to be shown
   */
  private void appendMessage(String msg)
  {
    // Each line gets the platform line separator, since readLine strips the original line endings.
    logTA.append(msg + System.getProperty("line.separator"));
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()
  {//GEN-BEGIN:initComponents
    logSP = new JScrollPane();
    logTA = new JTextArea();
    controlsPnl = new JPanel();
    selDateCB = new JComboBox<LogDay>();
    refreshBtn = new JButton();
    closeBtn = new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Log Viewer");
    logTA.setEditable(false);
    logTA.setFont(new Font("Monospaced", Font.PLAIN, 12));
    logSP.setViewportView(logTA);

    getContentPane().add(logSP, BorderLayout.CENTER);

    selDateCB.setToolTipText("<html>\n<body style=\"width:300px\">\n<p>\nSelect the date whose logs you wish to view.\n</p>\n</body>\n</html>");
    controlsPnl.add(selDateCB);

    refreshBtn.setText("Refresh");
    refreshBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        refreshBtnActionPerformed(evt);
      }
    });

    controlsPnl.add(refreshBtn);

    closeBtn.setText("Close");
    closeBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        closeBtnActionPerformed(evt);
      }
    });

    controlsPnl.add(closeBtn);

    getContentPane().add(controlsPnl, BorderLayout.SOUTH);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers a 600x400 dialog on the screen.
    setBounds((screenSize.width - 600) / 2, (screenSize.height - 400) / 2, 600, 400);
  }//GEN-END:initComponents

private void refreshBtnActionPerformed(ActionEvent evt)
{//GEN-FIRST:event_refreshBtnActionPerformed
  // Passes null because actionPerformed ignores its event and only reads the current combo
  // selection.
  actionPerformed(null);
}//GEN-LAST:event_refreshBtnActionPerformed

private void closeBtnActionPerformed(ActionEvent evt)
{//GEN-FIRST:event_closeBtnActionPerformed
  // Hides the dialog, unlike closing the window, which disposes it.
  setVisible(false);
}//GEN-LAST:event_closeBtnActionPerformed

  /**
   * Replaces the text area with the whole selected file, line by line, and does nothing if no
   * LogDay is selected. An I/O error is written into the text area instead of thrown, and the wait
   * cursor is always hidden again.
   */
  public void actionPerformed(ActionEvent e)
  {
    Object obj = selDateCB.getSelectedItem();
    if (obj instanceof LogDay)
    {
      LogDay ld = (LogDay)obj;
      try
      {
        Application.showWaitCursor();
        logTA.setText("");
        BufferedReader br = new BufferedReader(new FileReader(ld.getLogFile()));
        try
        {
          String line = br.readLine();
          while (line != null)
          {
            appendMessage(line);
            line = br.readLine();
          }
        }
        finally
        {
          br.close();
        }
      }
      catch (IOException ioe)
      {
        appendMessage("Received an error trying to load the log file named "
            + ld.getLogFile().getName()
            + ".  Error message="
            + ioe.getMessage());
      }
      catch (OutOfMemoryError ome)
      {
        // The message is shown in the text area, then a new OutOfMemoryError carrying it is
        // thrown, so the error still reaches the caller.
        String errMsg = "Ran out of memory while trying to load the log file "
            + ld.getLogFile().getName() + ".";
        appendMessage("\n  " + errMsg);
        throw new OutOfMemoryError(errMsg);
      }
      finally
      {
        Application.hideWaitCursor();
      }
    }
  }

  public class LogDay
      implements Comparable
  {

    private File logFile;

    public LogDay(File logFile)
    {
      this.logFile = logFile;
    }

    public File getLogFile()
    {
      return logFile;
    }

    @Override
    public String toString()
    {
      // Turns an eight-character base name into middle/last/first order, so "AAAABBCC.log"
      // displays as "BB/CC/AAAA"; any other name shows "Unknown".
      String[] np = logFile.getName().split("\\.");
      if (np.length == 2 && np[0].length() == 8)
      {
        return np[0].substring(4, 6) + "/" + np[0].substring(6) + "/"
            + np[0].substring(0, 4);
      }
      else
      {
        return "Unknown";
      }
    }

    public int compareTo(Object o)
    {
      LogDay ld = (LogDay)o;
      // Negated so that higher file names sort first, for example "00000002.log" before
      // "00000001.log".
      return -logFile.getName().compareTo(ld.logFile.getName());
    }
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton closeBtn;
  private JPanel controlsPnl;
  private JScrollPane logSP;
  private JTextArea logTA;
  private JButton refreshBtn;
  /**
   * Holds LogDay items; its selection decides which file actionPerformed loads.
   */
  private JComboBox selDateCB;
  // End of variables declaration//GEN-END:variables

}
