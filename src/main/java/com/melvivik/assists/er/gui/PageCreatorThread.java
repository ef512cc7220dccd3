/*
 * Runs on its own thread to turn the nodes checked in the selection panel's displayed tree into
 * pages of viewers, and posts them in order to a shared message box: first the page count as an
 * Integer, then each ViewPage, then a Done marker. Every posting is followed by mbo.V with
 * PAGE_CREATOR_ID. The constructor rejects null for each object argument through its setter, run
 * just calls createPages, and stopCreatorThread lets another thread end the page loop early.
 */
package com.melvivik.assists.er.gui;

import com.melvivik.assists.er.database.Directory;
import com.melvivik.assists.er.database.ERTreeNode;

import java.awt.Dimension;
import java.util.Vector;

public class PageCreatorThread extends Thread
{
    /**
     * Identifier passed to mbo.V after every message this thread posts.
     */
    public static final int PAGE_CREATOR_ID = 1;

    private MessageBox sharedMessageBox = null;
    private MessageBoxOptimizer mbo = null;
    private Directory pdfDirectory = null;
    private Dimension pageSize = null;
    private SelectionPanel selectionPanel = null;
    private String[] fileTypesToInclude = null;

    /**
     * Volatile so that a stop requested from another thread through stopCreatorThread is seen by
     * the page loop without further locking.
     */
    private volatile boolean keepRunning = true;

    private boolean enableViewerNodeListeners = true;

    public PageCreatorThread(MessageBox sharedMessageBox,
                             MessageBoxOptimizer mbo,
                             Dimension pageSize,
                             SelectionPanel selectionPanel,
                             String[] fileTypesToInclude,
                             boolean enableViewerNodeListener)
    {
        setSharedMessageBox(sharedMessageBox);
        setMessageBoxOptimizer(mbo);
        setPageSize(pageSize);
        setSelectionPanel(selectionPanel);
        setFileTypesToInclude(fileTypesToInclude);
        setEnableViewerNodeListener(enableViewerNodeListener);
    }


    private void setEnableViewerNodeListener(boolean enable)
    {
        this.enableViewerNodeListeners = enable;
    }


    private void setMessageBoxOptimizer(MessageBoxOptimizer mbo)
    {
        if ( mbo == null )
            throw new IllegalArgumentException("PageCreatorThread.setMessageBoxOptimizer: mbo cannot be null.");
        this.mbo = mbo;
    }


    private void setFileTypesToInclude(String[] fileTypes)
    {
        if ( fileTypes == null )
            throw new IllegalArgumentException("PageCreatorThread.setFileTypesToInclude: fileTypes cannot be null.");
        this.fileTypesToInclude = fileTypes;
    }

    private void setSelectionPanel(SelectionPanel selectionPanel)
    {
        if ( selectionPanel == null )
            throw new IllegalArgumentException("PageCreatorThread.setSelectionPanel: selectionPanel cannot be null.");
        this.selectionPanel = selectionPanel;
    }

    private void setPageSize(Dimension pageSize)
    {
        if ( pageSize == null )
            throw new IllegalArgumentException("PageCreatorThread.setPageSize: pageSize cannot be null.");
        this.pageSize = pageSize;
    }


    private void setDirectory(Directory directory)
    {
        if ( directory == null )
            throw new IllegalArgumentException("PageCreatorThread.setDirectory: directory cannot be null.");
        this.pdfDirectory = directory;
    }


    private void setSharedMessageBox(MessageBox mb)
    {
        if ( mb == null )
            throw new IllegalArgumentException("PageCreatorThread.setSharedMessageBox: mb cannot be null.");
        this.sharedMessageBox = mb;
    }


    private boolean includeFileType(String[] fileTypesToInclude, String name)
    {
        return true;
    }


    private void createPages()
    {
        double VIEWER_BUFFER = 15;

        // With no file types to include, an empty run is reported: a page count of zero and then
        // Done, each followed by mbo.V, and no tree nodes are read.
        if ( fileTypesToInclude == null ||
             fileTypesToInclude.length == 0 )
        {
            sharedMessageBox.viewPageMessageBox(new Integer(0));
            sharedMessageBox.viewPageMessageBox(new Done());
            mbo.V(PAGE_CREATOR_ID);
            return;
        }


        // Each viewer gets half the page in each dimension minus a 15-pixel buffer; for an 800x600
        // page that is round(400-15) by round(300-15), so 385x285.
        Dimension viewerSize = new Dimension((int) Math.round(pageSize.getWidth () / 2 - VIEWER_BUFFER),
                                             (int) Math.round(pageSize.getHeight() / 2 - VIEWER_BUFFER));

        Vector checkedNodes = Directory.getNodes(selectionPanel.getDisplayedTree(), false);

        Vector viewNodes = new Vector(4);
        viewNodes.clear();

        // The page count is the checked-node count divided by four, rounded up: 5 nodes give 1.25,
        // which Math.round makes 1, and since 1 < 1.25 it becomes 2; 6 nodes give 1.5, which
        // rounds to 2 with no increment. With no checked nodes it stays 0.
        int numOfPages = 0;
        if ( checkedNodes.size() > 0 )
        {
            // This can only occur if at least one node has been checked.
            double tempNumOfPages = checkedNodes.size() / 4d;
            numOfPages = (int) Math.round(tempNumOfPages);
            if ( numOfPages < tempNumOfPages )
                numOfPages++;
        }

        // On both paths the count is the first message posted, ahead of any ViewPage.
        sharedMessageBox.viewPageMessageBox(new Integer(numOfPages));
        mbo.V(PAGE_CREATOR_ID);

        // The stop flag is checked before each node, so a stop takes effect after the node in
        // progress; pages already posted stay posted.
        for ( int i=0; i<checkedNodes.size() && keepRunning; i++ )
        {
            ERTreeNode currentTreeNode = (ERTreeNode) checkedNodes.elementAt(i);
            ERTreeNode currentParent =   (ERTreeNode) currentTreeNode.getParent();

            // A node with no parent is skipped; every other node is wrapped in a ViewerNode sized
            // to viewerSize.
            if ( currentParent != null &&
                 includeFileType(fileTypesToInclude, currentParent.getNodeInfo().toString()) )
            {
                viewNodes.add(new ViewerNode(currentTreeNode, viewerSize, selectionPanel, enableViewerNodeListeners));
            }


            // Once a full page of viewers is collected it is posted, and a new vector is started
            // for the next page instead of reusing the one just posted.
            if ( viewNodes.size() == ViewPage.NUM_VIEWERS_PER_PAGE )
            {
                sharedMessageBox.viewPageMessageBox(new ViewPage(viewNodes, pageSize));
                mbo.V(PAGE_CREATOR_ID);
                viewNodes = new Vector(4);
                viewNodes.clear();
            }
        }

        // Leftover viewers form a final, partly filled page, but only if no stop was requested.
        if ( viewNodes.size() > 0 &&
             keepRunning )
        {
            sharedMessageBox.viewPageMessageBox(new ViewPage(viewNodes, pageSize));
            mbo.V(PAGE_CREATOR_ID);
        }

        viewNodes.clear();
        viewNodes = null;
        System.gc();

        // Done is posted whether the loop ran to the end or was stopped.
        sharedMessageBox.viewPageMessageBox(new Done());
        mbo.V(PAGE_CREATOR_ID);
    }


    /**
     * Only clears the flag; the running thread finishes its current node, skips the trailing
     * partial page and still posts Done.
     */
    public void stopCreatorThread()
    {
        this.keepRunning = false;
    }


    public void run()
    {
        createPages();
    }
}
