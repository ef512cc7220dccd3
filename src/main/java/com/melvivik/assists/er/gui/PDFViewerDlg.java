package com.melvivik.assists.er.gui;

import com.melvivik.assists.er.database.ERNodeInfo;
import com.melvivik.assists.er.database.ERTreeNode;
import com.melvivik.assists.er.database.IncludeEvent;
import com.melvivik.assists.er.database.IncludeListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

/**
 * A dialog showing one ERTreeNode's PDF. Its Include checkbox is kept in step with the node's
 * include state in both directions.
 */
public class PDFViewerDlg extends javax.swing.JDialog
{
  // ======================== MEMBER VARIABLES ========================
  private ERTreeNode fileNode = null;
  private PDFViewerBean viewerBean = null;
  private SelectionPanel selectionPanel = null;
  private IncludeListener includeListener = null;
  private Color backgroundColor = Color.BLUE;
  private int percentageChange = 0;

  // ========================= CONSTRUCTORS =========================
  /**
   * Creates new PDFViewerDlg.
   */
  public PDFViewerDlg(java.awt.Frame parent, boolean modal, boolean included, 
                      ERTreeNode fileNode, SelectionPanel selectionPanel, 
                      Color backgroundColor, int percentageChange)
  {
    super(parent, modal);

    // The color and percentage must be set before initComponents, which builds the two
    // GradientPanels with them.
    setBackgroundColor(backgroundColor);
    setPercentageChange(percentageChange);

    initComponents();

    // The order matters. initComponents creates the checkbox and labels written here. setFileNode
    // must run before addViewer, completeInit and setFileTypeLabel, which all read fileNode.
    updateIncludeCB(included);
    setFileNode(fileNode);
    setSelectionPanel(selectionPanel);
    addViewer();
    completeInit();
    setFileTypeLabel();

    // The progress indicator and wait cursor are hidden once building is done, before the dialog
    // is shown.
    com.qualario.assists.gui.Application.instance.hideIndeterminateProgress();
    com.qualario.assists.gui.Application.hideWaitCursor();

    // For a modal dialog this blocks until the dialog closes. getIncludePDF can then still be read
    // from the checkbox.
    setVisible(true);
  }

  // =========================== METHODS ===========================
  /**
   * setPercentageChange takes an int as an argument to hold a value between 0
   * and 100.  If the value is outside of that range, the value will not be set.
   * @param percentageChange : (int) stores how much to adjust the color of the
   * gradient panels.
   */
  private void setPercentageChange(int percentageChange)
  {
    // An out-of-range value keeps the current value, 0, which leaves the gradient colors
    // unchanged.
    if(percentageChange >= 0 && percentageChange <= 100)
      this.percentageChange = percentageChange;
  }

  // ---------------------------------------------------------------------------
  /**
   * setBackgroundColor accepts a Color as an argument to review.  If the color
   * is null, then it will not be set.  Else it will be stored to allow the
   * construction of a stylized look for this Dialog.
   * @param c : (Color) a color that will be used on the gradient construction
   * in this.
   */
  private void setBackgroundColor(Color c)
  {
    // A null color keeps the Color.BLUE default.
    if(c != null)
      this.backgroundColor = c;
  }

  // ---------------------------------------------------------------------------
  /**
   * getFileName takes a label as an argument and returns its text, as given by
   * toString(), up to the first period.
   * @param label : (JLabel) to retrieve the name from.  If null or empty,
   * "Unknown" is returned.
   * @return String : representing the file name of the provided label.
   */
  private String getFileName(JLabel label)
  {
    String name = "Unknown";

    if(label != null)
    {
      String tempName = label.toString();

      if(tempName != null && tempName.length() > 0)
      {
        // The text is cut at the first period. "a.b.pdf" gives "a", and text starting with a
        // period gives an empty string rather than "Unknown".
        if(tempName.indexOf(".") != -1)
        { //this is a file
          name = tempName.substring(0, tempName.indexOf("."));
        }
        else
        { //this is a folder, or other object
          name = tempName;
        }
      }
    }

    return name;
  }

  // ---------------------------------------------------------------------------
  private void setFileTypeLabel()
  {
    String type = "";

    // setFileNode runs earlier in the constructor, so fileNode is set by this point.
    if(fileNode != null)
      type = "(" + getFileName(fileNode.getNodeInfo()) + ")";

    fileTypeLbl.setText(type);
  }

  // ---------------------------------------------------------------------------
  /**
   * setSelectionPanel accepts a SelectionPanel as an argument to review.  This
   * argument should not be null, and an exception will be thrown if the
   * argument is null.  This panel will be used to update the tree in the
   * SelectionPanel, if necessary.
   * @param selectionPanel : (SelectionPanel) to manipulate when the Include
   * checkbox on the PDFViewer Dialog is pressed.
   */
  private void setSelectionPanel(SelectionPanel selectionPanel)
  {
    if(selectionPanel == null)
      throw new IllegalArgumentException("PDFViewerDlg.setSelectionPanel: selectionPanel cannot be null.");

    this.selectionPanel = selectionPanel;
  }

  // ---------------------------------------------------------------------------
  /**
   * completeInit takes no arguments.  Its purpose is to locate various
   * operations together that need to be started for this dialog.
   */
  private void completeInit()
  {
    //make the checkbox update the tree when selected
    includeCB.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent evt)
      {
        // This is a mouse listener, not an item listener. The setSelected calls in the include
        // listener therefore do not fire it again. The click is passed to the tree manager with
        // the node's path.
        TreePath path = fileNode.getTreePath(false);
        selectionPanel.getDisplayTreeManager().mouseClickedHandler(path);
      }
    });

    //set the include listener.
    setIncludeListener();
  }

  // ---------------------------------------------------------------------------
  /**
   * addViewer takes no arguments.  The method is meant to be used to create an
   * instance of the PDFViewerBean, so that it can be appropriately added to the
   * Dialog.
   */
  private void addViewer()
  {
    viewerBean = new PDFViewerBean();

    try
    {
      // If the file is missing or cannot be read as a PDF, the error is printed and the empty
      // viewer is still added.
      viewerBean.loadPDF(new FileInputStream(fileNode.getNodeInfo().getFile()));
    }
    catch(FileNotFoundException fnfe)
    {
      System.err.println("PDFViewerDlg.addViewer FileNotFoundException: " + fnfe.toString());
    }
    catch(PDFException pdfe)
    {
      System.err.println("PDFViewerDlg.addViewer PDFException: " + pdfe.toString());
    }

    //set some viewer bean properties
    viewerBean.setScale(80);
    // This hides the button returned by getjbOpen, so the viewer shows only this node's file.
    viewerBean.getToolbar().getjbOpen().setVisible(false);
    viewerBean.setPreferredSize(new java.awt.Dimension(700, 500));
    viewerBean.setMinimumSize(new java.awt.Dimension(400, 300));

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    // Weights on both axes let the viewer take all the space in viewerPnl.
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    viewerPnl.add(viewerBean, gridBagConstraints);
  }

  // ---------------------------------------------------------------------------
  /**
   * setIncludeListener takes no arguments.  This is a method used to intialize
   * the IncludeListener and to define the actions that will be taken when the
   * include event is fired.
   */
  private void setIncludeListener()
  {
    // This keeps the checkbox in step when inclusion changes elsewhere, and only changes it when
    // the state differs. closeBtnActionPerformed removes the listener so a closed dialog is not
    // updated.
    fileNode.addIncludeListener(new IncludeListener()
    {
      public void includeAction(IncludeEvent evt)
      {
        if(evt.getSource() instanceof ERTreeNode)
        {
          ERTreeNode erTreeNode = (ERTreeNode)evt.getSource();

          if(!includeCB.isSelected())
            includeCB.setSelected(true);
        }
      }

      // ---------------------------------------------------------------------------
      public void unincludeAction(IncludeEvent evt)
      {
        if(evt.getSource() instanceof ERTreeNode)
        {
          ERTreeNode erTreeNode = (ERTreeNode)evt.getSource();

          if(includeCB.isSelected())
            includeCB.setSelected(false);
        }
      }
    });
  }

  // ---------------------------------------------------------------------------
  /**
   * setFileNode takes an ERTreeNode as an argument to validate.  This argument
   * cannot be null, and if it is when passed in, an exception will be thrown.
   * An acceptable value will be stored and its abbreviated info header shown
   * in the file name label.
   * @param fileNode : (ERTreeNode) whose file the user can view.
   */
  private void setFileNode(ERTreeNode fileNode)
  {
    if(fileNode == null)
      throw new IllegalArgumentException("PDFViewerDlg.setFileToDisplay: fileNode cannot be null.");

    this.fileNode = fileNode;

    String displayInformation = "";

    ERNodeInfo nodeInfo = fileNode.getNodeInfo();

    if(nodeInfo != null)
      displayInformation = nodeInfo.getAbbreviatedInfoHeader();

    fileNameLbl.setText(displayInformation);
  }

  // ---------------------------------------------------------------------------
  public boolean getIncludePDF()
  {
    return includeCB.isSelected();
  }

  // ---------------------------------------------------------------------------
  /**
   * updateIncludeCB accepts a boolean as an argument and simply updates the
   * checkbox.  No validation is performed on the argument.  The checkbox is
   * selected if the boolean is true, else the checkbox is unselected.
   * @param included : (boolean) to know whether to check the checkbox or not.
   */
  private void updateIncludeCB(boolean included)
  {
    includeCB.setSelected(included);
  }
  
  // ======================== MEMBER VARIABLES ========================

  // Variables declaration - do not modify
  private JButton closeBtn;
  private JCheckBox includeCB;
  private JLabel fileNameLbl;
  private JLabel fileTypeLbl;
  private JPanel buttonPnl;
  private JPanel topPnl;
  private JPanel viewerPnl;
  // End of variables declaration

  // ---------------------------------------------------------------------------
  /**
   * This member method is called from within the constructor to initialize the
   * form.
   */
  private void initComponents()//GEN-BEGIN:initComponents
  {
    topPnl = new GradientPanel(backgroundColor, percentageChange);
    fileNameLbl = new JLabel();
    viewerPnl = new JPanel();
    buttonPnl = new GradientPanel(backgroundColor, percentageChange);
    includeCB = new JCheckBox();
    closeBtn = new JButton();
    fileTypeLbl = new JLabel();

    // With DISPOSE_ON_CLOSE, windowClosing still runs formWindowClosing first, which removes the
    // include listeners.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    // The dialog is not resizable; its bounds are fixed at 710 x 595 below.
    setResizable(false);
    addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowClosing(java.awt.event.WindowEvent evt)
      {
        formWindowClosing(evt);
      }
    });

    getContentPane().setLayout(new GridBagLayout());

    topPnl.setMinimumSize(new java.awt.Dimension(41, 30));
    topPnl.setPreferredSize(new java.awt.Dimension(41, 30));
    topPnl.setLayout(new GridBagLayout());

    fileNameLbl.setForeground(new java.awt.Color(255, 255, 255));
    fileNameLbl.setText("File Name");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // A negative ipadx shrinks the label's minimum width by 12.
    gridBagConstraints.ipadx = -12;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 7, 5, 0);
    topPnl.add(fileNameLbl, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    // topPnl, viewerPnl and buttonPnl take rows 0, 1 and 2 of a single column.
    gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    getContentPane().add(topPnl, gridBagConstraints);

    viewerPnl.setBackground(new java.awt.Color(51, 51, 255));
    viewerPnl.setPreferredSize(new java.awt.Dimension(700, 500));
    viewerPnl.setLayout(new GridBagLayout());

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    getContentPane().add(viewerPnl, gridBagConstraints);

    buttonPnl.setMinimumSize(new java.awt.Dimension(147, 30));
    buttonPnl.setPreferredSize(new java.awt.Dimension(147, 30));
    buttonPnl.setLayout(new GridBagLayout());

    includeCB.setForeground(new java.awt.Color(255, 255, 255));
    includeCB.setText("Include");
    includeCB.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 7, 5, 0);
    buttonPnl.add(includeCB, gridBagConstraints);

    closeBtn.setText("Close");
    closeBtn.setOpaque(false);
    closeBtn.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        closeBtnActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    // Close is in column 2, with fileTypeLbl in column 1 between Include and Close.
    gridBagConstraints.gridx = 2; gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 12;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(5, 0, 5, 7);
    buttonPnl.add(closeBtn, gridBagConstraints);

    fileTypeLbl.setForeground(new java.awt.Color(255, 255, 255));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1; gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(5, 0, 5, 0);
    buttonPnl.add(fileTypeLbl, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    getContentPane().add(buttonPnl, gridBagConstraints);

    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // This centres the dialog. On a 1920 x 1080 screen, x is (1920 - 710) / 2 = 605 and y is (1080
    // - 595) / 2 = 242 after integer division.
    setBounds((screenSize.width-710)/2, (screenSize.height-595)/2, 710, 595);
  }//GEN-END:initComponents

  // ---------------------------------------------------------------------------
  /**
   * formWindowClosing takes WindowEvent as an argument and closes the dialog
   * the same way as the close button does.
   * @param evt : (WindowEvent) the closing event.
   */
  private void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
  {//GEN-HEADEREND:event_formWindowClosing
    // A null event is passed because closeBtnActionPerformed never reads it.
    closeBtnActionPerformed(null); //just call the same method as if the user clicked the close button
  }//GEN-LAST:event_formWindowClosing

  // ---------------------------------------------------------------------------
  /**
   * closeBtnActionPerformed hides the dialog, removes the include listeners
   * from the file node and disposes of the PDFViewer Dialog.
   */
  private void closeBtnActionPerformed(java.awt.event.ActionEvent evt)
  {//GEN-FIRST:event_closeBtnActionPerformed
    setVisible(false);
    // This drops every include listener on fileNode, not only the one this dialog added. The
    // checkbox of a closed dialog is then no longer updated.
    fileNode.removeAllIncludeListeners();
    dispose();
  }//GEN-LAST:event_closeBtnActionPerformed

}
