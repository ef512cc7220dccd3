/*
 * Shows a dialog listing the PDF reports and subfolders of a starting folder. The user can step
 * into subfolders and back up to that folder, open a report with the platform's PDF command, copy
 * selected items to another folder, or delete them. loadCurrentDirectory rebuilds the list from
 * currentDirectory and is called after every navigation or deletion. It ends with updateControls,
 * which enables buttons from the selection count and from whether the current folder is the
 * starting one. The constructor must install a DefaultListModel before the first load, because
 * loadCurrentDirectory casts the list's model to that class.
 */
package com.qualario.assists.gui;

import com.qualario.assists.platform.Platform;
import com.qualario.assists.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;

public class ReportFolderBrowser extends JDialog {

  /**
   * Root folder fixed at construction; Up is enabled only while currentDirectory's absolute path
   * differs from this one.
   */
  private File reportDirectory;
  /**
   * Folder currently listed; Up moves it to the parent, and Open on a folder moves it into that
   * folder.
   */
  private File currentDirectory;

  /**
   * initComponents must run first so directoryList exists; the model is then replaced before
   * loadCurrentDirectory casts it to DefaultListModel.
   */
  public ReportFolderBrowser(Frame parent, boolean modal, File reportDirectory) {
    super(parent, modal);
    this.reportDirectory=reportDirectory;
    currentDirectory=reportDirectory;
    initComponents();
    Utility.setOpacity(this);
    // initComponents ends with the Close button, so this strut leaves an 8-pixel gap below it.
    buttonPnl.add(Box.createVerticalStrut(8));
    directoryList.setCellRenderer(new FileImageCellRenderer());
    directoryList.setModel(new DefaultListModel<Object>());
    loadCurrentDirectory();
  }

  /**
   * Builds a left column of fixed 90x23 buttons, each preceded by an 8-pixel strut, with the
   * scrolling file list filling the centre.
   */
  private void initComponents() {
    buttonPnl = new JPanel();
    upBtn = new JButton();
    openBtn = new JButton();
    copyToBtn = new JButton();
    deleteBtn = new JButton();
    closeBtn = new JButton();
    directorySP = new JScrollPane();
    directoryList = new JList();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Report Folder Browser");
    setFont(Application.getFont("font_field"));
    setModal(true);
    buttonPnl.setLayout(new BoxLayout(buttonPnl, BoxLayout.Y_AXIS));

    buttonPnl.setBackground(Application.getColor("color_pnl"));
    buttonPnl.setBorder(new LineBorder(new Color(0, 0, 0)));
    buttonPnl.setPreferredSize(new Dimension(100, 101));
    upBtn.setText("Up");
    upBtn.setAlignmentX(0.5F);
    upBtn.setMaximumSize(new Dimension(90, 23));
    upBtn.setMinimumSize(new Dimension(90, 23));
    upBtn.setPreferredSize(new Dimension(90, 23));
    buttonPnl.add(Box.createVerticalStrut(8));
    upBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        upBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(upBtn);
    openBtn.setText("Open");
    openBtn.setAlignmentX(0.5F);
    openBtn.setMaximumSize(new Dimension(90, 23));
    openBtn.setMinimumSize(new Dimension(90, 23));
    openBtn.setPreferredSize(new Dimension(90, 23));
    buttonPnl.add(Box.createVerticalStrut(8));
    openBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        openBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(openBtn);
    copyToBtn.setText("Copy to...");
    copyToBtn.setAlignmentX(0.5F);
    copyToBtn.setMaximumSize(new Dimension(90, 23));
    copyToBtn.setMinimumSize(new Dimension(90, 23));
    copyToBtn.setPreferredSize(new Dimension(90, 23));
    buttonPnl.add(Box.createVerticalStrut(8));
    copyToBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        copyToBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(copyToBtn);
    deleteBtn.setText("Delete");
    deleteBtn.setAlignmentX(0.5F);
    deleteBtn.setMaximumSize(new Dimension(90, 23));
    deleteBtn.setMinimumSize(new Dimension(90, 23));
    deleteBtn.setPreferredSize(new Dimension(90, 23));
    buttonPnl.add(Box.createVerticalStrut(8));
    deleteBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        deleteBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(deleteBtn);
    closeBtn.setText("Close");
    closeBtn.setAlignmentX(0.5F);
    closeBtn.setMaximumSize(new Dimension(90, 23));
    closeBtn.setMinimumSize(new Dimension(90, 23));
    closeBtn.setPreferredSize(new Dimension(90, 23));
    // Glue instead of a strut, so any extra column height goes here and Close sits at the bottom.
    buttonPnl.add(Box.createVerticalGlue());
    closeBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        closeBtnActionPerformed(evt);
      }
    });

    buttonPnl.add(closeBtn);
    getContentPane().add(buttonPnl, BorderLayout.WEST);

    directoryList.setBorder(new LineBorder(new Color(0, 0, 0)));
    directoryList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
        directoryListValueChanged(evt);
      }
    });

    directoryList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        directoryListMouseClicked(evt);
      }
    });

    directorySP.setViewportView(directoryList);
    getContentPane().add(directorySP, BorderLayout.CENTER);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres a 400x400 dialog; on a 1920x1080 screen this gives x=(1920-400)/2=760 and
    // y=(1080-400)/2=340.
    setBounds((screenSize.width-400)/2, (screenSize.height-400)/2, 400, 400);
  }

  /**
   * Asks for confirmation before reading the selection. Items are deleted in selection order, and
   * the first IOException ends the loop, so items deleted before it stay deleted and later ones
   * remain.
   */
  private void deleteBtnActionPerformed(ActionEvent evt) {
    if (Utility.displayYesNo(this, "Delete Confirmation", "Are you sure you want to delete the selected file(s)?")==JOptionPane.YES_OPTION) {
      Object[] objs=directoryList.getSelectedValues();
      if (objs==null || objs.length==0)
        return;
      try {
        for (int i=0; i < objs.length; i++)
          Utility.deleteFile(((FileLabel)objs[i]).getFile());
      }
      catch (IOException ioe) {
        System.err.println("ReportFolderBrowser.deleteBtnActionPerformed: IOException="+ioe.getMessage());
        JOptionPane.showMessageDialog(this, "Unable to delete the selected file(s): "+ioe.getMessage(), "Delete Error", JOptionPane.ERROR_MESSAGE);
      }
      // Reloads after success or a partial failure, so removed entries disappear from the list.
      loadCurrentDirectory();
    }
  }

  /**
   * Copies the selected files or folders into a folder the user picks. For the lifetime of the
   * chooser, its file-name label is swapped for "Location:" through UIManager.
   */
  private void copyToBtnActionPerformed(ActionEvent evt) {
    Object[] objs=directoryList.getSelectedValues();
    if (objs==null || objs.length==0)
      return;
    File files[]=new File[objs.length];
    for (int i=0; i < objs.length; i++)
      files[i]=((FileLabel)objs[i]).getFile();
    // Modify the [default] JFileChooser File Name label to Location.
    Object originalValue=UIManager.get("FileChooser.fileNameLabelText");
    // The label is only overridden when a default exists, so the restore below always has a value
    // to put back.
    if (originalValue!=null)
      UIManager.put("FileChooser.fileNameLabelText", "Location:");
    // Create File Chooser.
    JFileChooser chooser=new JFileChooser(System.getProperty("user.home"));
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int rc=chooser.showDialog(this, "Save to Location");
    if (rc==JFileChooser.APPROVE_OPTION) {
      File selDir=chooser.getSelectedFile();
      try {
        // Passes the same PDF filter that is used to build the list.
        Utility.copyTo(files, selDir, getReportFileFilter());
        Utility.displayInfo(this, "Copy Information", "Copy complete.");
      }
      catch (IOException ioe) {
        // Errors go to the shared error handler with code 353, not to a local message dialog.
        com.qualario.assists.error.Error.handleError(353, "ReportFolderBrowser.copyToBtnActionPerformed", ioe);
      }
    }
    // Return JFileChooser label to its default.
    if (originalValue!=null)
      UIManager.put("FileChooser.fileNameLabelText", originalValue);
  }

  /**
   * A double-click with exactly one item selected behaves like Open. The null event is fine
   * because openBtnActionPerformed never reads its argument.
   */
  private void directoryListMouseClicked(MouseEvent evt) {
    if (evt.getClickCount()==2 && directoryList.getSelectedValues().length==1)
      openBtnActionPerformed(null);
  }

  /**
   * Hides the dialog rather than disposing it; when started from main, the JVM also exits.
   */
  private void closeBtnActionPerformed(ActionEvent evt) {
    setVisible(false);
    if (testingMode)
      System.exit(0);
  }

  /**
   * Up is enabled only away from the starting folder, so through the buttons this stays within
   * that folder's tree.
   */
  private void upBtnActionPerformed(ActionEvent evt) {
    currentDirectory=currentDirectory.getParentFile();
    loadCurrentDirectory();
  }

  /**
   * A non-folder item is launched as a separate process, while a folder becomes the new current
   * folder and is listed.
   */
  private void openBtnActionPerformed(ActionEvent evt) {
    Object obj=directoryList.getSelectedValue();
    if (obj!=null && obj instanceof FileLabel) {
      File file=((FileLabel)obj).getFile();
      if (!file.isDirectory()) {
        Platform platform=null;
        // Without a running Application, for example when started from main, a Platform is built
        // here with fixed arguments.
        if (Application.instance!=null)
          platform=Application.instance.platform;
        else
          platform=Platform.getInstance(2, null, "ags", "test", "reportfolderbrowser");
        String[] pdfCmdPref=platform.getDefaultPdfOpenCommand();
        // Appends the file path after the command prefix; a two-element prefix gives a
        // three-element array with the path at index 2.
        String pdfCmd[]=new String[pdfCmdPref.length+1];
        System.arraycopy(pdfCmdPref, 0, pdfCmd, 0, pdfCmdPref.length);
        pdfCmd[pdfCmd.length-1]=file.getAbsolutePath();
        try {
          // The array form of exec passes each element as its own argument, so spaces in the path
          // do not split it.
          Runtime.getRuntime().exec(pdfCmd);
        }
        catch (IOException x) {
          System.err.println("ReportFolderBrowser.openBtnActionPerformed: IOException="+x.getMessage());
          JOptionPane.showMessageDialog(this, "Unable to open the report: "+x.getMessage(), "Open Error", JOptionPane.ERROR_MESSAGE);
        }
      }
      else {
        currentDirectory=file;
        loadCurrentDirectory();
      }
    }
  }

  private void directoryListValueChanged(ListSelectionEvent evt) {
    updateControls();
  }

  /**
   * Standalone entry point: the user picks a folder, and the browser opens on it with testingMode
   * set so that Close exits. Closing the window disposes it, which fires windowClosed and also
   * exits.
   */
  public static void main(String[] args) {
    JFileChooser chooser=new JFileChooser(System.getProperty("user.home"));
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int rc=chooser.showOpenDialog(null);
    if (rc==JFileChooser.APPROVE_OPTION) {
      File selFolder=chooser.getSelectedFile();
      ReportFolderBrowser browser=new ReportFolderBrowser(null, true, selFolder);
      browser.testingMode=true;
      browser.addWindowListener(new WindowAdapter() {
        public void windowClosed(WindowEvent e) {
          System.exit(0);
        }
      });
      browser.setVisible(true);
    }
    else {
      System.exit(0);
    }
  }

  /**
   * Clears the list and adds the PDF files in the order listFiles returns them, then the
   * non-hidden subfolders sorted newest first. A null or non-folder current folder leaves the list
   * empty.
   */
  private void loadCurrentDirectory() {
    DefaultListModel model=(DefaultListModel)directoryList.getModel();
    model.clear();
    if (currentDirectory!=null && currentDirectory.isDirectory()) {
      File[] files=currentDirectory.listFiles(getReportFileFilter());
      // listFiles returns null when the folder cannot be read, and that case adds nothing.
      if (files!=null && files.length > 0) {
        for (int i=0; i < files.length; i++)
          model.addElement(new FileLabel(files[i]));
      }
      File[] dirs=currentDirectory.listFiles(new FileFilter() {
        public boolean accept(File f) {
          if (f.isDirectory() && !f.getName().startsWith("."))
            return true;
          else
            return false;
        }
      });
      if (dirs!=null && dirs.length > 0) {
        Arrays.sort(dirs, new FileDateComparator());
        for (int i=0; i < dirs.length; i++)
          model.addElement(new FileLabel(dirs[i]));
      }
    }
    // Runs on every reload so the buttons match the new contents and selection.
    updateControls();
  }

  /**
   * List element that wraps a File. The default renderer shows toString, which is the file name;
   * it does not use the JLabel text.
   */
  public final class FileLabel extends JLabel {

    private File file;

    public File getFile() {
      return file;
    }

    public void setFile(File file) {
      this.file=file;
    }

    public FileLabel(File file) {
      super(file.getName());
      this.file=file;
    }

    public String toString() {
      return file.getName();
    }

  }

  /**
   * Up is enabled away from the root, Open for exactly one selected item, and Copy and Delete for
   * one or more. For example, with two items selected Open is disabled while Copy and Delete are
   * enabled.
   */
  private void updateControls() {
    boolean upEna=false;
    boolean openEna=false;
    boolean copyToEna=false;
    boolean deleteEna=false;
    if (!currentDirectory.getAbsolutePath().equals(reportDirectory.getAbsolutePath()))
      upEna=true;
    int selCnt=directoryList.getSelectedValues().length;
    if (selCnt==1)
      openEna=true;
    if (selCnt >= 1) {
      copyToEna=true;
      deleteEna=true;
    }
    upBtn.setEnabled(upEna);
    openBtn.setEnabled(openEna);
    copyToBtn.setEnabled(copyToEna);
    deleteBtn.setEnabled(deleteEna);
  }

  /**
   * Set only by main, so that Close ends the standalone program.
   */
  private boolean testingMode=false;

  private JPanel buttonPnl;
  private JButton closeBtn;
  private JButton copyToBtn;
  private JButton deleteBtn;
  private JList directoryList;
  private JScrollPane directorySP;
  private JButton openBtn;
  private JButton upBtn;

  /**
   * A new filter on each call. It accepts regular files whose names end in lowercase ".pdf" and do
   * not start with "."; because the match is case-sensitive, "A.PDF" is skipped.
   */
  private FileFilter getReportFileFilter() {
    return new FileFilter() {
      public boolean accept(File f) {
        if (f.isFile() && f.getName().endsWith(".pdf") && !f.getName().startsWith("."))
          return true;
        else
          return false;
      }
    };
  }

  /**
   * Sorts newest first by lastModified. If file1 has time 200 and file2 has time 100, compare
   * returns -1, so file1 comes first; equal times return 0.
   */
  private static class FileDateComparator implements Comparator {

    public int compare(Object file1, Object file2) {
      Date dateOne=new Date(((File)file1).lastModified());
      Date dateTwo=new Date(((File)file2).lastModified());
      int returnValue=0;
      if (dateOne.before(dateTwo))
        returnValue=1;
      else if (dateOne.after(dateTwo))
        returnValue=-1;
      return returnValue;
    }

  }

  /**
   * Keeps the default text (the FileLabel's toString) and adds the system icon for each file.
   */
  private class FileImageCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      Component returnValue=super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value instanceof FileLabel) {
        File theFile=((FileLabel)value).getFile();
        setIcon(FileSystemView.getFileSystemView().getSystemIcon(theFile));
      }
      return returnValue;
    }
  }

}
