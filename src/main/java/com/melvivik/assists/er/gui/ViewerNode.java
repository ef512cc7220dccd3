/*
 * Builds one thumbnail tile for a leaf file node, stacked top to bottom: a coloured strip with the
 * node's abbreviated info header, an image of the file scaled to fit, and a strip holding an
 * Include check box beside the file name. The check box tracks the node's include state. When the
 * listener is enabled, include events on the node set the box, and clicking the box hands the
 * node's tree path to the selection panel's display tree manager. Double-clicking the tile opens a
 * PDF viewer dialog on a worker thread kept in the application's shared workerThread field. Nodes
 * flagged recommended switch to a yellow scheme and a higher percentage for both strips and the
 * dialog.
 */
package com.melvivik.assists.er.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.er.database.ERTreeNode;
import com.melvivik.assists.er.database.IncludeEvent;
import com.melvivik.assists.er.database.IncludeListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.tree.TreePath;

public class ViewerNode extends JPanel
{
   /**
    * Height in pixels of the header strip that holds the file type label.
    */
   private final int CHECKBOX_HEIGHT = 25;
   private final int CHECKBOX_WIDTH = 100;
   private final Color DEFAULT_COLOR = new Color(49, 101, 181);
   private final Color RECOMMENDED_COLOR = new Color(255, 255, 45);

   private ERTreeNode fileNode = null;
   private JCheckBox userIncludeCB = null;
   private boolean userInclude = true;
   private final int BORDER_THICKNESS = 8;
   private SelectionPanel selectionPanel = null;
   private ViewerNode instance = null;
   private Color viewerColor = DEFAULT_COLOR;
   /**
    * Passed with viewerColor to each gradient strip and to the viewer dialog; init raises it to
    * RECOMMENDED_PERCENTAGE_CHANGE for recommended nodes.
    */
   private int percentageChange = 62;
   private final int RECOMMENDED_PERCENTAGE_CHANGE = 72;

   //================================================================================

   /**
    * Constructor.
    * @param fileNode ERTreeNode the file node corresponding to this viewer node.
    * @param viewerNodeSize Dimension the size of this viewer node.
    * @param selectionPanel SelectionPanel the class that manages the trees displayed to the user.
    * @param enableIncludeListener boolean set to true to add a listener on the file node that cues the user interface to changes in the 'include'
    * setting on the tree node.
    */
   public ViewerNode(ERTreeNode fileNode, Dimension viewerNodeSize, SelectionPanel selectionPanel, boolean enableIncludeListener)
   {
      // The file node must be set first, because both setIncludeListener and init read it.
      setFileNode(fileNode);
      setSelectionPanel(selectionPanel);

      if (enableIncludeListener)
      {
         // The listener writes to userIncludeCB, which only init creates, so it relies on init
         // finishing before any include event arrives.
         setIncludeListener();
      }

      init(viewerNodeSize);
      instance = this;
   }

   //================================================================================

   /**
    * Constructor.
    * @param fileNode ERTreeNode the file node corresponding to this viewer node.
    * @param viewerNodeWidth int the width of the viewer node in pixels.
    * @param viewerNodeHeight int the height of the viewer node in pixels.
    * @param selectionPanel SelectionPanel the class that manages the trees displayed to the user.
    */
   public ViewerNode(ERTreeNode fileNode, int viewerNodeWidth, int viewerNodeHeight, SelectionPanel selectionPanel)
   {
      // Convenience form that wraps the size in a Dimension and never registers the include
      // listener.
      this(fileNode, new Dimension(viewerNodeWidth, viewerNodeHeight), selectionPanel, false);
   }

   //================================================================================

   private void setSelectionPanel(SelectionPanel selectionPanel)
   {
      this.selectionPanel = selectionPanel;
   }

   //================================================================================

   private void setIncludeListener()
   {
      getFileNode().addIncludeListener(new IncludeListener()
      {
         @Override
         public void includeAction(IncludeEvent evt)
         {
            if (evt.getSource() instanceof ERTreeNode)
            {
               ERTreeNode erTreeNode = (ERTreeNode) evt.getSource();

               // Selection is changed only when it differs, so an event that matches the box's
               // current state leaves it untouched.
               if (!userIncludeCB.isSelected())
               {
                  userIncludeCB.setSelected(true);
               }
            }
         }


         //================================================================================

         @Override
         public void unincludeAction(IncludeEvent evt)
         {
            if (evt.getSource() instanceof ERTreeNode)
            {
               ERTreeNode erTreeNode = (ERTreeNode) evt.getSource();

               if (userIncludeCB.isSelected())
               {
                  userIncludeCB.setSelected(false);
               }
            }
         }
      });
   }

   //================================================================================

   public void closeNode()
   {
      // Removes every include listener on the file node, not only the one added here, so the node
      // stops calling back into this tile once it is discarded.
      getFileNode().removeAllIncludeListeners();
   }

   //================================================================================

   private String getFileName(JLabel label)
   {
      String name = "Unknown";

      if (label != null)
      {
         // Works on the label's toString text and cuts it at the first dot, so "report.v2.pdf"
         // gives "report"; a null label or empty text leaves "Unknown".
         String tempName = label.toString();

         if (tempName != null && tempName.length() > 0)
         {
            if (tempName.indexOf(".") != -1)
               name = tempName.substring(0, tempName.indexOf("."));
            else
               name = tempName;
         }
      }

      return name;
   }

   //================================================================================

   private void init(Dimension viewerNodeSize)
   {
      userIncludeCB = new JCheckBox("Include");
      // Starts from the node's stored include flag; later changes reach the box only through the
      // include listener.
      userIncludeCB.setSelected(fileNode.getInclude());

      userIncludeCB.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent evt)
         {
            // Runs on every click of the box; the manager receives the node's path rather than the
            // box's new state.
            TreePath path = fileNode.getTreePath(false);
            selectionPanel.getDisplayTreeManager().mouseClickedHandler(path);
         }
      });

      setPreferredSize(viewerNodeSize);

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setBorder(new LineBorder(Color.BLACK));

      JLabel fileTypeLabel = new JLabel(getFileNode().getNodeInfo().getAbbreviatedInfoHeader());

      // This must run before the strips are built, because they and the double-click dialog read
      // viewerColor and percentageChange.
      if (fileNode.getRecommended())
      {
         userIncludeCB.setBackground(RECOMMENDED_COLOR);
         viewerColor = RECOMMENDED_COLOR;
         percentageChange = RECOMMENDED_PERCENTAGE_CHANGE;
      }

      // The header strip spans the full tile width at a fixed CHECKBOX_HEIGHT.
      GradientPanel fileNamePanel = new ViewerGradientPanel(new Dimension((int) Math.round(viewerNodeSize.getWidth()), CHECKBOX_HEIGHT), viewerColor, percentageChange);
      fileNamePanel.add(fileTypeLabel);

      // BoxLayout on the Y axis places children by their X alignment, so all three parts share 0.1
      // to line up.
      fileNamePanel.setAlignmentX(0.1F);
      fileNamePanel.setAlignmentY(0.1F);
      add(fileNamePanel);
      // Leaves 50 pixels for the two strips, so a 150 by 250 tile gives a 150 by 200 image area.
      Dimension panelSize = new Dimension((int) Math.round(viewerNodeSize.getWidth()), (int) Math.round(viewerNodeSize.getHeight()) - Math.round(50));

      JPanel panel = null;

      try
      {
         panel = getFirstPagePanel(getFileNode().getNodeInfo().getFile(), panelSize);
      }

      catch (FileNotFoundException fnfe)
      {
         // A missing or unreadable file falls back to an empty panel of the same size, so the tile
         // keeps its shape.
         System.err.println("ViewerNode.init FileNotFoundException: " + fnfe.toString());
         panel = new JPanel();
         panel.setPreferredSize(panelSize);
      }

      catch (PDFException pdfe)
      {
         System.err.println("ViewerNode.init PDFException: " + pdfe.toString());
         panel = new JPanel();
         panel.setPreferredSize(panelSize);
      }

      // getFirstPagePanel returns null only when the node has no file; that case is treated as
      // fatal here.
      if (panel == null)
      {
         throw new RuntimeException("ViewerNode.init: panel containing file image is null.");
      }

      panel.setAlignmentX(0.1F);
      panel.setAlignmentY(0.1F);
      add(panel);

      // user include checkbox
      GradientPanel userIncludePanel = new ViewerGradientPanel(new Dimension((int) Math.round(viewerNodeSize.getWidth()), (int) Math.round(userIncludeCB.getPreferredSize().getHeight())), viewerColor, percentageChange);
      userIncludePanel.add(userIncludeCB);

      ERTreeNode parentNode = (ERTreeNode) fileNode.getParent();

      // Shows the stripped name in parentheses, for example "(report)"; the node info is passed to
      // getFileName as its label.
      JLabel fileNameLbl = new JLabel("(" + getFileName(getFileNode().getNodeInfo()) + ")");
      userIncludePanel.add(fileNameLbl);

      userIncludePanel.setAlignmentX(0.1F);
      userIncludePanel.setAlignmentY(0.1F);
      add(userIncludePanel);

      setToolTipText("Double click to view file.");

      addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent evt)
         {
            if (evt.getClickCount() == 2)
            {
               // While the application reports itself busy, the user gets a notice and no viewer
               // thread is started.
               if (!Application.isAvailable())
               {
                  Utility.displayInfo(Application.instance, "Application Busy", "The application is currently busy. Please try this operation again.");
                  return;
               }

               // Building the dialog off the event thread lets the progress display and wait
               // cursor below appear while the preview loads.
               Application.instance.workerThread = new Thread(new Runnable()
               {
                  public void run()
                  {
                     new PDFViewerDlg(Application.instance, true, getUserInclude(), getFileNode(), selectionPanel, viewerColor, percentageChange);
                     // Clears the shared field once the dialog constructor returns, marking this
                     // worker as finished.
                     Application.instance.workerThread = null;
                  }
               });

               Application.instance.workerThread.setPriority(Thread.NORM_PRIORITY);
               Application.instance.workerThread.start();

               Application.instance.displayIndeterminateProgress("Loading Preview...");
               Application.showWaitCursor();
            }
         }
      });
   }

   //================================================================================

   private boolean getUserInclude()
   {
      // Reads the live check box state rather than the node's stored flag.
      return userIncludeCB.isSelected();
   }

   //================================================================================

   private void setFileNode(ERTreeNode fileNode)
   {
      // Only non-null leaf nodes are accepted; anything else throws IllegalArgumentException.
      if (fileNode != null && fileNode.isLeaf())
      {
         this.fileNode = fileNode;
      }

      else
      {
         throw new IllegalArgumentException("ViewerNode.setFileNode: fileNode cannot be null and must be a leaf node.");
      }
   }

   //================================================================================

   public ERTreeNode getFileNode()
   {
      return fileNode;
   }

   //================================================================================

   private static class FirstPageImagePanel extends JPanel
   {
      private final Color PAGE_BACKGROUND = new Color(235, 233, 215);
      private Image image = null;
      private Dimension panelSize = null;

      /**
       * Fixes the preferred, minimum and maximum size to panelSize so the box layout neither
       * stretches nor shrinks the image area.
       */
      public FirstPageImagePanel(Image image, Dimension panelSize)
      {
         this.image = image;
         this.panelSize = panelSize;
         setPreferredSize(panelSize);
         setMaximumSize(panelSize);
         setMinimumSize(panelSize);

         setLayout(new BorderLayout());

         setBorder(new LineBorder(Color.BLACK));
         setAlignmentX(0.1F);
      }

      //================================================================================

      public void paintComponent(Graphics g)
      {
         super.paintComponent(g);
         Graphics2D g2D = (Graphics2D) g.create();

         if (image != null)
         {
            final int BUFFER = 15;

            // Fill in page background
            g2D.setColor(PAGE_BACKGROUND);
            // Paints the page colour across the whole panel before the image frame is drawn on
            // top.
            g2D.fillRect(0, 0, (int) Math.round(panelSize.getWidth()), (int) Math.round(panelSize.getHeight()));

            // Determine ratio of original image
            double ratio = ((double) image.getWidth(this)) / ((double) image.getHeight(this) * 1.0);

            // Determine new height of image
            int newHeight = (int) Math.round(panelSize.getHeight() - BUFFER * 2.0);

            // Calculate new width based on new height
            int newWidth = (int) Math.round((double) newHeight * ratio);

            // Calculate center upper left corner X
            int newXPosition = (int) Math.round((panelSize.getWidth() - newWidth) / 2.0);
            // When the scaled width exceeds the panel width, the offset goes negative; it is
            // pinned to 0 so the image starts at the left edge.
            if (newXPosition < 0) newXPosition = 0;

            // Calculate center upper left corner Y
            int newYPosition = (int) Math.round((panelSize.getHeight() - newHeight) / 2.0);
            if (newYPosition < 0) newYPosition = 0;


            // Draw border around image
            Rectangle2D imageBorderRect = new Rectangle2D.Float(newXPosition - 1, newYPosition - 1, newWidth + 2, newHeight + 2);
            g2D.setColor(Color.WHITE);
            g2D.fill(imageBorderRect);
            g2D.setColor(Color.BLACK);
            g2D.draw(imageBorderRect);


            // Draw image
            g2D.drawImage(image, newXPosition, newYPosition, newWidth, newHeight, this);

            g2D.dispose();
         }
      }
   }

   //================================================================================

   private static PDFViewerBean viewerBean = null;

   private static JPanel getFirstPagePanel(File file, Dimension panelSize) throws FileNotFoundException, PDFException
   {
      if (file == null)
         return null;

      BufferedImage image = null;
      BufferedImage newImage = null;
      Image tempImage;

      try
      {
         // Loads the image with ImageIcon from the file's absolute path after replacing the first
         // match of a regular expression in it. Any exception here is rethrown unchecked.
         tempImage = new ImageIcon(file.getAbsolutePath().replaceFirst("qwertyuiop", "asdfghjkl")).getImage();
      }

      catch (Exception e)
      {
         throw new RuntimeException("ViewerNode.getFirstPagePanel: Exception: " + e);
      }

      // The returned panel keeps the loaded image and draws it on each repaint.
      FirstPageImagePanel panel = new FirstPageImagePanel(tempImage, panelSize);
      image = null;
      newImage = null;
      return panel;
   }
   //================================================================================
}
