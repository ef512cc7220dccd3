/*
 * Builds the main ER screen as a split pane and keeps three things in step: the working tree held
 * by directory, the tree the JTree shows, and the thumbnail pages of the included lessons. setTree
 * replaces the working tree, setIndexTree shows a saved index that clicks cannot change, and
 * displayHomePanel goes back to the working tree and rebuilds the thumbnails. Each rebuild starts
 * a PageCreatorThread and a PageDisplayThread that share a MessageBox. The display thread reports
 * back through setTotalNumberOfPages, addPageToPagesVect and setDone; their results are dropped
 * unless they come from the current thread and still belong to the current pagesVect.
 */
package com.melvivik.assists.er.gui;

import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.er.database.Directory;
import com.melvivik.assists.er.database.ERIndex;
import com.melvivik.assists.er.database.ERTreeNode;
import com.melvivik.assists.er.database.InputType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The main ER screen. On the left the lesson tree (a click includes or leaves out a lesson, a
 * folder with all its lessons); on the right either the thumbnails of the included lessons, four
 * to a page, with Preview (all included lessons in one PDF), or the saved lesson indexes
 * (ERIndexPanel), while the left side then shows the index chosen there and its comments.
 */
public class SelectionPanel extends ChildPanel
{
   /**
    * Public so that SaveERIndexDialog draws its button bar in the same colour.
    */
   public static final Color STANDARD_COLOR = new Color(49, 101, 181);
   /**
    * Passed to GradientPanel together with STANDARD_COLOR for every header and button bar of this
    * panel.
    */
   private static final int PERCENTAGE_CHANGE = 64;
   /**
    * Card names under which the thumbnail panel and the index list are added to rightPnl's
    * CardLayout.
    */
   private static final String HOME_PNL = "home_pnl";
   private static final String USER_SELECTIONS_PNL = "user_selections_pnl";
   /**
    * File types handed to each PageCreatorThread.
    */
   private static final String[] FILE_TYPES = {"pdf"};

   private SummaryPnl summaryPanel = null;
   private com.qualario.assists.gui.Application application = null;

   /** The working selection: its root node is the tree that is saved, previewed and shown. */
   private Directory directory = null;
   /** True while the tree shows a saved index chosen in ERIndexPanel instead of the selection. */
   private boolean indexPreview = false;

   private ToolTipJTree tree;
   private DisplayTreeManager displayTreeManager;
   private JPanel commentsPnl;
   private JTextArea commentsTA;
   private JPanel rightPnl;
   private ERIndexPanel erIndexPanel;
   private JPanel pagePnl;
   private ProgressJSlider pageSlider;
   private JLabel pageLbl;
   private JButton previewBtn;

   // thumbnail pages, filled by the PageDisplayThread
   private DefaultMutableTreeNode displayedTree = null;
   /**
    * Replaced on each rebuild, never cleared, so a queued Runnable can tell by identity whether
    * the pages it was queued for are still current.
    */
   private Vector pagesVect = new Vector();
   private int totalNumberOfPages = 0;
   /**
    * Starts true. It is false from createPages until the display thread calls setDone, and the
    * empty-tree message in showPage waits for it.
    */
   private boolean done = true;
   private PageCreatorThread pageCreatorThread = null;
   private PageDisplayThread pageDisplayThread = null;

   public SelectionPanel(SummaryPnl summaryPanel, com.qualario.assists.gui.Application application)
   {
      this.summaryPanel = summaryPanel;
      this.application = application;
      initComponents();
   }

   private void initComponents()
   {
      setName("selection_panel");
      setLayout(new BorderLayout());

      // left: tree and the comments of a previewed index
      tree = new ToolTipJTree();
      // Drops whatever model the tree is built with, so nothing shows until setTree or
      // setIndexTree supplies one.
      tree.setModel(null);
      tree.setRootVisible(true);
      tree.setCellRenderer(new FileImageCellRenderer(Directory.getPDFRepository()));
      // Renderer tooltips on a JTree appear only once the tree is registered with the
      // ToolTipManager.
      ToolTipManager.sharedInstance().registerComponent(tree);
      // The manager installs its own selection model, so clicks don't select rows; the selection
      // only mirrors the Include settings.
      displayTreeManager = new DisplayTreeManager(tree);
      tree.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent evt)
         {
            TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());
            // A click on empty space gives a null path and is ignored, as is every click while a
            // saved index is previewed. Otherwise Include is toggled and the thumbnails are
            // rebuilt.
            if (path != null && !indexPreview)
            {
               getDisplayTreeManager().mouseClickedHandler(path);
               createPages();
            }
         }
      });

      JPanel leftPnl = new JPanel(new BorderLayout());
      GradientPanel treeHeaderPnl = new GradientPanel(STANDARD_COLOR, PERCENTAGE_CHANGE);
      treeHeaderPnl.setLayout(new FlowLayout(FlowLayout.LEFT, 7, 5));
      JLabel treeLbl = new JLabel("Lessons (click to include)");
      treeLbl.setForeground(Color.WHITE);
      treeHeaderPnl.add(treeLbl);
      leftPnl.add(treeHeaderPnl, BorderLayout.NORTH);
      leftPnl.add(new JScrollPane(tree), BorderLayout.CENTER);

      commentsPnl = new JPanel(new BorderLayout());
      commentsPnl.add(new JLabel("Index Comments"), BorderLayout.NORTH);
      commentsTA = new JTextArea(4, 20);
      commentsTA.setEditable(false);
      commentsTA.setLineWrap(true);
      commentsTA.setWrapStyleWord(true);
      commentsPnl.add(new JScrollPane(commentsTA), BorderLayout.CENTER);
      commentsPnl.setVisible(false);
      leftPnl.add(commentsPnl, BorderLayout.SOUTH);

      // right: thumbnails or saved indexes
      rightPnl = new JPanel(new CardLayout());
      rightPnl.add(createHomePnl(), HOME_PNL);
      erIndexPanel = new ERIndexPanel();
      // The saved indexes are read each time the list is shown.
      erIndexPanel.addComponentListener(new ComponentAdapter()
      {
         // Called when CardLayout makes the index list visible. The table is reloaded, and the
         // comment area on the left appears with it.
         public void componentShown(ComponentEvent evt)
         {
            erIndexPanel.initTable();
            commentsPnl.setVisible(true);
         }

         // Hides the comments again when the thumbnail card replaces the index list.
         public void componentHidden(ComponentEvent evt)
         {
            commentsPnl.setVisible(false);
         }
      });
      rightPnl.add(erIndexPanel, USER_SELECTIONS_PNL);

      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPnl, rightPnl);
      // The left side starts 260 pixels wide.
      splitPane.setDividerLocation(260);
      splitPane.setBorder(null);
      add(splitPane, BorderLayout.CENTER);
   }

   private JPanel createHomePnl()
   {
      JPanel homePnl = new JPanel(new BorderLayout());

      pagePnl = new JPanel(new BorderLayout());
      pagePnl.setBackground(Application.getColor("color_pnl"));
      homePnl.add(pagePnl, BorderLayout.CENTER);

      GradientPanel buttonPnl = new GradientPanel(STANDARD_COLOR, PERCENTAGE_CHANGE);
      buttonPnl.setLayout(new GridBagLayout());
      pageLbl = new JLabel(" ");
      pageLbl.setForeground(Color.WHITE);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0; gbc.gridy = 0;
      gbc.insets = new Insets(5, 7, 5, 5);
      buttonPnl.add(pageLbl, gbc);

      // Minimum and maximum are both 1 until the display thread reports the page count.
      pageSlider = new ProgressJSlider(0);
      pageSlider.setOpaque(false);
      pageSlider.setMinimum(1);
      pageSlider.setMaximum(1);
      pageSlider.setSnapToTicks(true);
      pageSlider.setToolTipText("Page through the included lessons");
      // Fires on every value change, including when setMaximum clamps the value after a smaller
      // page count, so the shown page follows the slider.
      pageSlider.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent evt)
         {
            showPage(pageSlider.getValue());
         }
      });
      gbc = new GridBagConstraints();
      gbc.gridx = 1; gbc.gridy = 0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0;
      gbc.insets = new Insets(5, 5, 5, 5);
      buttonPnl.add(pageSlider, gbc);

      previewBtn = new JButton("Preview");
      previewBtn.setToolTipText("All included lessons in one document");
      previewBtn.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            previewBtnActionPerformed();
         }
      });
      gbc = new GridBagConstraints();
      gbc.gridx = 2; gbc.gridy = 0;
      gbc.insets = new Insets(5, 5, 5, 7);
      buttonPnl.add(previewBtn, gbc);
      homePnl.add(buttonPnl, BorderLayout.SOUTH);
      return homePnl;
   }

   /**
    * The tree is built only by the first call made with a database and a logged-in user; later
    * calls find directory set and change nothing.
    */
   public void init()
   {
      // The ER-only start shows this panel first, with no tree set yet.
      if (directory == null && application.database != null && application.getUser() != null)
      {
         setTree(ERIndex.DEFAULT);
         displayHomePanel();
      }
   }

   protected void reset()
   {
   }

   // ---------------------------------------------------------------------------
   // trees

   public DisplayTreeManager getDisplayTreeManager()
   {
      return displayTreeManager;
   }

   /**
    * The working tree: the one saved as an index and combined by Preview.
    */
   public DefaultMutableTreeNode getRootNode()
   {
      return (directory == null) ? null : directory.getRootNode();
   }

   /**
    * Makes the tree of the given index (ERIndex.DEFAULT: nothing included or recommended) the
    * working tree and shows it.
    */
   public void setTree(int indexId)
   {
      final DefaultMutableTreeNode root;
      try
      {
         // The Directory is made once and kept; later calls only swap its root node.
         if (directory == null)
            directory = new Directory();
         // If building fails, the error is shown and the current trees and thumbnails stay as they
         // were.
         root = Directory.buildRootNode(indexId);
      }
      catch (Exception e)
      {
         System.err.println("SelectionPanel.setTree Exception: " + e.toString());
         e.printStackTrace();
         Utility.displayError(application, "Processing Error", "A problem occured while loading the lessons. Please see log file for details.");
         return;
      }
      // The working tree changes here, possibly off the event thread, and the JTree follows in the
      // Runnable. Thumbnails are not rebuilt here; displayHomePanel or a tree click does that.
      directory.setRootNode(root);
      runOnEventThread(new Runnable()
      {
         public void run()
         {
            // Clearing indexPreview lets clicks through again, and setRoot points click handling
            // at the new working tree.
            indexPreview = false;
            showTree((ERTreeNode) root);
            displayTreeManager.setRoot((ERTreeNode) root);
         }
      });
   }

   /**
    * Shows the tree of a saved index (ERIndex.DEFAULT: the plain tree) without changing the
    * working tree, until displayHomePanel.
    */
   public void setIndexTree(int indexId)
   {
      final DefaultMutableTreeNode root;
      try
      {
         // directory is left untouched, so the working tree survives the preview.
         root = Directory.buildRootNode(indexId);
      }
      catch (Exception e)
      {
         System.err.println("SelectionPanel.setIndexTree Exception: " + e.toString());
         Utility.displayError(application, "Processing Error", "A problem occured while loading the index. Please see log file for details.");
         return;
      }
      runOnEventThread(new Runnable()
      {
         public void run()
         {
            // Makes the click handler ignore clicks, so the previewed index can't be changed.
            indexPreview = true;
            showTree((ERTreeNode) root);
         }
      });
   }

   public void setIndexComments(final String comments)
   {
      runOnEventThread(new Runnable()
      {
         public void run()
         {
            // null is shown as empty text. The caret is moved to 0 so the area scrolls to the
            // start of long comments.
            commentsTA.setText(comments == null ? "" : comments.trim());
            commentsTA.setCaretPosition(0);
         }
      });
   }

   private void showTree(ERTreeNode root)
   {
      // setModelRoot replaces the model and selects the included nodes; expanding afterwards makes
      // every included row visible.
      displayTreeManager.setModelRoot(root);
      Directory.expandAll(tree, true);
   }

   /**
    * Shows the working tree and the thumbnails of its included lessons.
    */
   public void displayHomePanel()
   {
      runOnEventThread(new Runnable()
      {
         public void run()
         {
            // Only a preview needs the working tree put back; otherwise the JTree already shows
            // it.
            if (indexPreview && getRootNode() != null)
            {
               indexPreview = false;
               showTree((ERTreeNode) getRootNode());
            }
            setIndexComments("");
            ((CardLayout) rightPnl.getLayout()).show(rightPnl, HOME_PNL);
            // Rebuilds the thumbnails each time this card is shown, so they match the current
            // Include settings of the working tree.
            createPages();
         }
      });
   }

   /**
    * The CardLayout container of the thumbnails ("home_pnl") and of the saved indexes
    * ("user_selections_pnl").
    */
   public JPanel getRightPnl()
   {
      return rightPnl;
   }

   // ---------------------------------------------------------------------------
   // thumbnail pages

   /**
    * The tree whose lessons the thumbnails show: a copy of the included part of the working tree.
    */
   public DefaultMutableTreeNode getDisplayedTree()
   {
      return displayedTree;
   }

   /**
    * Starts building the thumbnail pages of the included lessons again.
    */
   private void createPages()
   {
      // Old threads are stopped and their pages closed first, even when there is no tree to show.
      stopPageThreads();
      if (directory == null || getRootNode() == null)
         return;

      // The thumbnails come from a copy holding only the included part of the working tree.
      displayedTree = directory.copyPDFDirectoryWithInclude();
      pagesVect = new Vector();
      totalNumberOfPages = 0;
      done = false;
      pageSlider.setProgress(0);
      // With pagesVect empty and done false, this shows the loading panel until the first page
      // arrives.
      showPage(1);

      // Before the panel is laid out its size can be 0 by 0. Anything under 200 pixels on either
      // side falls back to 560 by 480.
      Dimension pageSize = pagePnl.getSize();
      if (pageSize.width < 200 || pageSize.height < 200)
         pageSize = new Dimension(560, 480);

      // Both threads share this MessageBox and optimizer, and the display thread also receives the
      // slider.
      MessageBox messageBox = new MessageBox();
      MessageBoxOptimizer mbo = new MessageBoxOptimizer(MessageBoxOptimizer.CREATE);
      pageCreatorThread = new PageCreatorThread(messageBox, mbo, pageSize, this, FILE_TYPES, true);
      pageDisplayThread = new PageDisplayThread(messageBox, mbo, this, pageSlider);
      pageCreatorThread.start();
      pageDisplayThread.start();
   }

   private void stopPageThreads()
   {
      if (pageCreatorThread != null)
         pageCreatorThread.stopCreatorThread();
      if (pageDisplayThread != null)
         pageDisplayThread.stopDisplayThread();
      pageCreatorThread = null;
      pageDisplayThread = null;

      // Closes each page of the old set and swaps in a new Vector. Queued callbacks for the old
      // set then see a different pagesVect and close or drop what they carry.
      Vector oldPages = pagesVect;
      for (int i = 0; i < oldPages.size(); i++)
         ((ViewPage) oldPages.elementAt(i)).closePage();
      pagesVect = new Vector();
   }

   /** Called by the PageDisplayThread; ignored from a thread that has been replaced. */
   public void setTotalNumberOfPages(final int totalNumberOfPages)
   {
      // Two checks are made. The calling thread must be the current display thread, and then, on
      // the event thread, pagesVect must still be the Vector seen here, because a rebuild may run
      // between invokeLater and run.
      if (Thread.currentThread() != pageDisplayThread)
         return;
      final Vector pages = pagesVect;
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            if (pages != pagesVect)
               return;
            SelectionPanel.this.totalNumberOfPages = totalNumberOfPages;
            // The maximum never drops below the minimum of 1: a count of 0 gives 1.
            pageSlider.setMaximum(Math.max(1, totalNumberOfPages));
            showPage(pageSlider.getValue());
         }
      });
   }

   /** Called by the PageDisplayThread; ignored from a thread that has been replaced. */
   public void addPageToPagesVect(final ViewPage viewPage)
   {
      if (Thread.currentThread() != pageDisplayThread)
      {
         // Pages from a replaced thread are closed rather than kept.
         viewPage.closePage();
         return;
      }
      final Vector pages = pagesVect;
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            if (pages != pagesVect)
            {
               viewPage.closePage();
               return;
            }
            pagesVect.add(viewPage);
            // Shows the new page only when the slider already points at it. With the slider on 3,
            // pages 1 and 2 arrive without a redraw, and page 3 is shown as it lands.
            if (pageSlider.getValue() == pagesVect.size())
               showPage(pageSlider.getValue());
         }
      });
   }

   /** Called by the PageDisplayThread once every page is made. */
   public void setDone(final boolean done)
   {
      if (Thread.currentThread() != pageDisplayThread)
         return;
      final Vector pages = pagesVect;
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            if (pages != pagesVect)
               return;
            SelectionPanel.this.done = done;
            // The progress is set to 100 and the page is shown again, so the empty message can
            // replace the loading panel.
            pageSlider.setProgress(100);
            showPage(pageSlider.getValue());
         }
      });
   }

   private void showPage(int pageNumber)
   {
      pagePnl.removeAll();
      // There are three cases: a page that has arrived; the empty message, once building has
      // finished with a count of 0; and otherwise the loading panel, including for a page that has
      // not arrived yet.
      if (pageNumber >= 1 && pageNumber <= pagesVect.size())
      {
         JPanel holder = new JPanel(new FlowLayout(FlowLayout.CENTER));
         holder.setOpaque(false);
         holder.add((ViewPage) pagesVect.elementAt(pageNumber - 1));
         pagePnl.add(new JScrollPane(holder), BorderLayout.CENTER);
         // Takes the larger count so the label holds while pages outrun the reported total. With
         // no total yet and 2 pages in, page 1 reads "Page 1 of 2".
         pageLbl.setText("Page " + pageNumber + " of " + Math.max(totalNumberOfPages, pagesVect.size()));
      }
      else if (done && totalNumberOfPages == 0)
      {
         JLabel emptyLbl = new JLabel("No lessons are included. Click lessons or folders in the tree to include them.", JLabel.CENTER);
         pagePnl.add(emptyLbl, BorderLayout.CENTER);
         pageLbl.setText(" ");
      }
      else
      {
         pagePnl.add(new LoadingPagePnl(), BorderLayout.CENTER);
         pageLbl.setText(" ");
      }
      pagePnl.revalidate();
      pagePnl.repaint();
   }

   // ---------------------------------------------------------------------------
   // combined preview

   private void previewBtnActionPerformed()
   {
      // When Application.isAvailable returns false, the user is told and no thread starts.
      if (!com.qualario.assists.gui.Application.isAvailable())
      {
         Utility.displayInfo(application, "Application Busy", "The application is currently busy. Please try this operation again.");
         return;
      }

      application.workerThread = new Thread(new Runnable()
      {
         public void run()
         {
            try
            {
               // Combines the included lessons into one PDF off the event thread; null means
               // nothing is included.
               InputType combinedPDF = directory.getCombinedPDF(tree);
               if (combinedPDF == null)
               {
                  // Progress is hidden before the message is shown, and the finally block hides it
                  // again.
                  application.hideIndeterminateProgress();
                  Utility.displayInfo(application, "No Lessons Included", "Include one or more lessons in the tree to preview them.");
               }
               else
               {
                  summaryPanel.openPreview(combinedPDF);
                  selectSibling(summaryPanel.getName());
               }
            }
            catch (Exception e)
            {
               System.err.println("SelectionPanel.previewBtnActionPerformed Exception: " + e.toString());
               e.printStackTrace();
               application.hideIndeterminateProgress();
               Utility.displayError(application, "Preview Error", "A problem occured while combining the lessons. Please see log file for details.");
            }
            finally
            {
               // Runs on every path: it clears workerThread and restores the wait cursor and the
               // controls.
               application.hideIndeterminateProgress();
               com.qualario.assists.gui.Application.hideWaitCursor();
               application.workerThread = null;
               application.updateControls(true);
            }
         }
      });
      // The thread starts before the progress display and the wait cursor are shown.
      application.workerThread.start();
      application.displayIndeterminateProgress("Combining Lessons...");
      com.qualario.assists.gui.Application.showWaitCursor();
   }

   private static void runOnEventThread(Runnable runnable)
   {
      // On the event thread the Runnable runs directly, because SwingUtilities.invokeAndWait
      // throws an Error when called there.
      if (SwingUtilities.isEventDispatchThread())
      {
         runnable.run();
      }
      else
      {
         try
         {
            // Waits for the Runnable, so callers such as setTree return with the tree already
            // shown. An interrupt, or a failure inside the Runnable, is rethrown unchecked.
            SwingUtilities.invokeAndWait(runnable);
         }
         catch (Exception e)
         {
            throw new RuntimeException("SelectionPanel: " + e.toString(), e);
         }
      }
   }
}
